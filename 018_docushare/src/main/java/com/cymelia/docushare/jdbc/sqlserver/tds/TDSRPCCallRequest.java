package com.cymelia.docushare.jdbc.sqlserver.tds;

import com.cymelia.docushare.jdbc.sqlserver.SQLServerByteOrderedDataReader;
import com.cymelia.docushare.jdbc.sqlserver.SQLServerByteOrderedDataWriter;
import com.cymelia.docushare.jdbc.sqlserver.SQLServerImplStatement;
import com.cymelia.docushare.jdbc.db2base.BaseParameter;
import com.cymelia.docushare.jdbc.db2base.BaseParameters;
import com.cymelia.docushare.jdbc.db2base.BaseWarnings;
import com.cymelia.docushare.db2util.UtilVectorUnsynced;

import java.sql.SQLException;

/**
 * This class extends TDSRPCRequest to add additional implementation Specific
 * to driver functions via JDBC
 */
public class TDSRPCCallRequest extends TDSRPCRequest {
    private static String footprint = "$Revision:   3.6.2.0  $";
    private String procName;
    private boolean callHasReturnParam;


    // This request object is used to call a stored procedure or a user defined function 
    // that has a return parameter and therefore must have return parameter processed
    // differently from a "standard" stored procedure call.
    public TDSRPCCallRequest(
        TDSConnection connection,
        SQLServerByteOrderedDataReader reader,
        SQLServerByteOrderedDataWriter writer,
        String procName,
        boolean callHasReturnParam) 
    {
        super(connection, reader, writer);
        this.procName = procName;
        this.callHasReturnParam = callHasReturnParam;
    }

    /**
     * Creates one TDSRPCParameter per parameter of the first set, minus the return parameter at
     * position 1, so three parameters with a return parameter give two. The settings are stored
     * even when baseParamSets is null, in which case nothing is created.
     */
    public void createUserParameters(UtilVectorUnsynced baseParamSets, int maxPrecision, boolean sendStringParametersAsUnicode, int receiveStringParameterType) {
        
        // Note, we can have parameters for this sort of call.
        this.baseParamSets = baseParamSets;
        this.maxPrecision = maxPrecision;
        this.sendStringParametersAsUnicode = sendStringParametersAsUnicode;
        this.receiveStringParameterType = receiveStringParameterType;

        if (baseParamSets == null) return;
        // Only the first set's count is used, so every set is expected to have the same number of
        // parameters.
        int nParams = ((BaseParameters)baseParamSets.get(0)).count();
        for (int i = 1; i <= nParams; i++) {
            // the first (and must be the first) parameter is the return parameter. We
            // do nothing with it for now
            if (i != 1 || !callHasReturnParam)
            addUserParameter(new TDSRPCParameter(conn, maxPrecision));
        }
    }

    /**
     * With more than one set, each set becomes its own RPC in one batch built under the connection
     * lock, and only the first is encoded with true. If a set fails, only its own RPC is removed
     * before rethrowing. With zero or one set, a single RPC is added and encodeRPCCall is not
     * called here.
     */
    public void execute(SQLServerImplStatement stmt, BaseWarnings warnings) throws SQLException {
        reset();
        if (baseParamSets != null && baseParamSets.size() > 1) {
            synchronized (conn) {
                for (int i=0; i<baseParamSets.size(); i++) {
                    addRPCToBatch(procName, 0);
                    try {
                        processUserParameters((BaseParameters)baseParamSets.get(i));
                        addUserParametersToRPC();
                        encodeRPCCall(i == 0);
                    } catch (SQLException e) {
                        removeLastRPCFromBatch();
                        throw e;
                    }
                }
            }
        } else {
            addRPCToBatch(procName, 0);
            if (baseParamSets != null) {
                processUserParameters((BaseParameters)baseParamSets.get(0));
            }
            addUserParametersToRPC();
        }
        submitRequest(stmt);
    }

    private void processUserParameters(BaseParameters params) throws SQLException {
        if (params == null) {
            return;
        } // not a parameterized statement
        
        int nParams = params.count();
        boolean foundReturn = false;
        
        // With parameterOrder 2 the return parameter is taken to be position 1. Otherwise it is
        // found by the name @RETURN_VALUE in any case and may sit at any position.
        if (params.parameterOrder == 2) {
            for (int i = 1; i <= nParams; i++) {
                // the first (and must be the first) parameter is the return parameter. We
                // do nothing with it for now
                if (i != 1 || !callHasReturnParam) {
                    TDSRPCParameter rpcParam;
                    // Skipping the return parameter shifts the index by one more: parameter 2 uses
                    // userParameters[0] and parameter 3 uses userParameters[1].
                    if (callHasReturnParam)
                        rpcParam = (TDSRPCParameter)userParameters.get(i-2);
                    else
                        rpcParam = (TDSRPCParameter)userParameters.get(i-1);

                    rpcParam.initializeUserParam(
                        i,
                        params,
                        sendStringParametersAsUnicode,
                        receiveStringParameterType);
                }
            }
        } else {
            for (int i=1; i<=nParams; i++) {
                // need to find out if there is a return param, and get to the nth non-return value param
                if (callHasReturnParam && !foundReturn) {
                    // Tries get(i, 1) and then get(i, 2), so the name is found under either
                    // lookup.
                    BaseParameter p = params.get(i, 1);
                    if (p == null) {
                        p = params.get(i, 2);
                    }
                    if (p != null && p.name.equalsIgnoreCase("@RETURN_VALUE")) {
                        foundReturn = true;
                        continue;
                    }
                }

                TDSRPCParameter rpcParam;
                // Positions after the return parameter shift down by one, because no
                // TDSRPCParameter was created for it. Only the first matching parameter is
                // skipped.
                if (foundReturn)
                    rpcParam = (TDSRPCParameter)userParameters.get(i-2);
                else
                    rpcParam = (TDSRPCParameter)userParameters.get(i-1);

                rpcParam.initializeUserParam(
                    i,
                    params,
                    sendStringParametersAsUnicode,
                    receiveStringParameterType);
            }
        }
    }
}
