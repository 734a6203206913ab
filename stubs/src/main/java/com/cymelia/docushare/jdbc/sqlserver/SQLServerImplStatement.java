/*
 * Stand-in for SQLServerImplStatement of the bundled SQL Server driver: the protocol side of a
 * statement, which runs its requests over the TDS wire protocol. That protocol is not shipped
 * (TDSConnection refuses to connect); this holds only the members the driver calls: the cancel
 * state the requests consult, and a refusal for reading a cancel reply.
 */
package com.cymelia.docushare.jdbc.sqlserver;

import com.cymelia.docushare.db2util.UtilException;
import com.cymelia.docushare.jdbc.db2base.BaseExceptions;
import com.cymelia.docushare.jdbc.db2base.BaseImplStatement;
import com.cymelia.docushare.jdbc.sqlserver.tds.TDSConnection;

import java.sql.SQLException;

public class SQLServerImplStatement extends BaseImplStatement {

    protected final TDSConnection conn;
    protected final int resultSetType;
    protected final int resultSetConcurrency;
    protected final BaseExceptions exceptions;
    /** A cancel was asked for while no work was on the wire: the next read cancels instead. */
    private boolean cancelOnNextRead;
    /** Work of this statement is on the wire, so a cancel must reach the server. */
    private boolean cancelableWork;

    public SQLServerImplStatement(TDSConnection conn, int resultSetType, int resultSetConcurrency, BaseExceptions exceptions) {
        this.conn = conn;
        this.resultSetType = resultSetType;
        this.resultSetConcurrency = resultSetConcurrency;
        this.exceptions = exceptions;
    }

    public synchronized boolean getCancelOnNextRead() {
        return cancelOnNextRead;
    }

    public synchronized void setCancelOnNextRead(boolean value) {
        cancelOnNextRead = value;
    }

    public synchronized void setCancelableWork(boolean value) {
        cancelableWork = value;
    }

    /** Reads the server's acknowledgement of a cancel sent earlier. */
    public void processAnyCancelReply() throws SQLException {
        throw UtilException.sqlNotShipped();
    }
}
