/*
 * Stand-in for OracleImplStatement of the bundled Oracle driver's implementation layer, which speaks the Net8/TTC
 * wire protocol. That protocol is not shipped, so the driver refuses to connect; this holds only
 * the members the driver calls.
 */
package com.cymelia.docushare.jdbc.oracle;

import com.cymelia.docushare.jdbc.db2base.BaseBatchUpdateException;
import com.cymelia.docushare.jdbc.db2base.BaseImplStatement;
import com.cymelia.docushare.jdbc.db2base.BaseSQL;
import com.cymelia.docushare.jdbc.oracle.net8.OracleNet8Communication;
import com.cymelia.docushare.jdbc.oracle.net8.TTIOERDataPacket;

import java.sql.SQLException;

/** The protocol side of an Oracle statement. */
public class OracleImplStatement extends BaseImplStatement {

    public OracleImplConnection implConn;
    public OracleNet8Communication comm;
    /** The end-of-call status of the statement's calls. */
    public TTIOERDataPacket gTTIoer;
    /** The failures of the rows of a parameter batch, chained in order. */
    private BaseBatchUpdateException batchUpdateException;

    public OracleImplStatement(OracleImplConnection implConn) {
        this.implConn = implConn;
        this.comm = implConn.comm;
        this.gTTIoer = new TTIOERDataPacket(implConn);
    }

    public BaseSQL getSQL() {
        return sql;
    }

    /** Adds the failure of one row of a parameter batch to the batch's exception. */
    public void generateBatchUpdateException(SQLException e) {
        if (batchUpdateException == null) {
            batchUpdateException = new BaseBatchUpdateException(comm.exceptions);
        }
        batchUpdateException.setNextException(e);
    }
}
