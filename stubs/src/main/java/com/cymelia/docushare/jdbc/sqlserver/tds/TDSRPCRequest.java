/*
 * Stand-in for TDSRPCRequest of the bundled SQL Server driver: the TDS remote-procedure-call request
 * (a batch of RPCs with their parameters, encoded for the wire). That protocol is not shipped
 * (TDSConnection refuses to connect); this keeps the parameters its subclass hands over and refuses
 * each wire operation with a clear SQLException.
 */
package com.cymelia.docushare.jdbc.sqlserver.tds;

import com.cymelia.docushare.db2util.UtilException;
import com.cymelia.docushare.db2util.UtilVectorUnsynced;
import com.cymelia.docushare.jdbc.sqlserver.SQLServerByteOrderedDataReader;
import com.cymelia.docushare.jdbc.sqlserver.SQLServerByteOrderedDataWriter;
import com.cymelia.docushare.jdbc.sqlserver.SQLServerImplStatement;

import java.sql.SQLException;

/** An RPC request: the TDS message of type 3. */
public class TDSRPCRequest extends TDSRequest {

    /** The parameter sets of the call, one BaseParameters each. */
    protected UtilVectorUnsynced baseParamSets;
    protected int maxPrecision;
    protected boolean sendStringParametersAsUnicode;
    protected int receiveStringParameterType;
    /** The TDSRPCParameter of each user parameter, in order. */
    protected final UtilVectorUnsynced userParameters = new UtilVectorUnsynced();

    public TDSRPCRequest(TDSConnection connection, SQLServerByteOrderedDataReader reader, SQLServerByteOrderedDataWriter writer) {
        super(connection, reader, writer, 3);
    }

    protected void addUserParameter(TDSRPCParameter parameter) {
        userParameters.add(parameter);
    }

    protected void reset() throws SQLException { throw UtilException.sqlNotShipped(); }
    protected void addRPCToBatch(String procName, int options) throws SQLException { throw UtilException.sqlNotShipped(); }
    protected void addUserParametersToRPC() throws SQLException { throw UtilException.sqlNotShipped(); }
    protected void encodeRPCCall(boolean first) throws SQLException { throw UtilException.sqlNotShipped(); }
    protected void removeLastRPCFromBatch() throws SQLException { throw UtilException.sqlNotShipped(); }
    protected void submitRequest(SQLServerImplStatement stmt) throws SQLException { throw UtilException.sqlNotShipped(); }
}
