/*
 * Stand-in for DRDARequest of the bundled DB2 driver's DRDA wire protocol, which is not shipped; this holds
 * only the members the driver calls. Requests are never sent: no connection is ever opened.
 */
package com.cymelia.docushare.jdbc.db2.drda;

import com.cymelia.docushare.db2util.UtilException;
import com.cymelia.docushare.jdbc.db2.DB2ImplConnection;
import com.cymelia.docushare.jdbc.db2base.BaseWarnings;

import java.sql.SQLException;

/** A DRDA request: written to the server through the writer, its reply read through the reader. */
public class DRDARequest {

    public DB2ImplConnection implConn;
    public DRDACommunication comm;
    public DRDAByteOrderedDataReader reader;
    public DRDAByteOrderedDataWriter writer;
    public DRDAUtil drdaUtil;
    /** The error the reply reported, thrown once the reply is processed. */
    public SQLException exception;
    public int severityCode;
    /** The code point of the reply object being processed, and its length. */
    public int codePoint;
    public int codePointLength;

    public DRDARequest(DB2ImplConnection implConn, DRDACommunication comm, DRDAByteOrderedDataReader reader,
            DRDAByteOrderedDataWriter writer) {
        this.implConn = implConn;
        this.comm = comm;
        this.reader = reader;
        this.writer = writer;
        this.drdaUtil = comm == null ? null : comm.drdaUtil;
    }

    public void clearExceptions() {
        exception = null;
    }

    /**
     * Throws without reaching the server, so no reply ever sets exception, severityCode or
     * codePoint.
     */
    public void submitRequest() throws SQLException {
        throw UtilException.sqlNotShipped();
    }

    public void processReply(BaseWarnings warnings) throws SQLException {
        throw UtilException.sqlNotShipped();
    }

    public void clearReplyChannel() throws SQLException {
        throw UtilException.sqlNotShipped();
    }

    /** Processes one reply object; false when the reply is complete. */
    public boolean processCodePoint(int length, int codePoint, BaseWarnings warnings) throws SQLException {
        throw UtilException.sqlNotShipped();
    }

    public void processSQLCA(BaseWarnings warnings) throws SQLException {
        throw UtilException.sqlNotShipped();
    }
}
