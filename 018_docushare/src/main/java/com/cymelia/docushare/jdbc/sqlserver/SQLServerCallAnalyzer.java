/*
 * Finds each EXEC or EXECUTE procedure call in a statement's SQL text and copies the server's type
 * description of its output and return parameters onto the caller's parameter list.
 * describeOuputParams walks the scanner's tokens through a state machine, where st_ is the current
 * state and act_ the action to run after each transition. Actions call
 * queryBackendForParamDescriptions, which runs a catalog procedure for the collected name and
 * leaves its reply open in the shared request field. skipRow, setParamTypePre2005 and setParamType
 * then read that reply one row per argument position. They must only run after a query has set
 * request.
 */
package com.cymelia.docushare.jdbc.sqlserver;

import com.cymelia.docushare.jdbc.sqlserver.tds.TDSConnection;
import com.cymelia.docushare.jdbc.sqlserver.tds.TDSExecuteRequest;
import com.cymelia.docushare.jdbc.sqlserver.tds.TDSRPCParameter;
import com.cymelia.docushare.jdbc.db2base.BaseExceptions;
import com.cymelia.docushare.jdbc.db2base.BaseSQL;
import com.cymelia.docushare.jdbc.db2base.BaseSQLScanner;
import com.cymelia.docushare.jdbc.db2base.BaseSQLToken;
import com.cymelia.docushare.db2util.UtilVectorUnsynced;

import java.sql.SQLException;

// JDBC driver for SQL Server
public class SQLServerCallAnalyzer 
{
    static private String footprint = "$Revision:   3.6.1.1  $";
    /**
     * Source of the SQLException that describeOuputParams throws when any step of the scan or
     * catalog query fails.
     */
    public BaseExceptions exceptions;
    private BaseSQL sql;
    /**
     * Caller's parameters, read as TDSRPCParameter and indexed by ordinal - 1, so ordinal 1 is
     * element 0.
     */
    UtilVectorUnsynced userParameters;    
    /**
     * When true, a leading return-value marker takes no ordinal and its description row is
     * skipped, not applied.
     */
    boolean ignoreReturnParam;
    TDSConnection conn;
    SQLServerByteOrderedDataReader reader;
    SQLServerByteOrderedDataWriter writer;
    /**
     * Reply of the latest catalog query; it is discarded and nulled before the next query and
     * after the scan, so rows are never read from an older reply.
     */
    TDSExecuteRequest request;
    
    // SQL Parameter types
    static final int SQL_PARAM_TYPE_UNKNOWN = 0;
    /**
     * Parameter-kind codes compared against the kind column of each described row; the type
     * setters act only on SQL_PARAM_TYPE_OUTPUT (2) and SQL_RETURN_VALUE (5).
     */
    static final int SQL_PARAM_TYPE_INPUT = 1;
    static final int SQL_PARAM_TYPE_OUTPUT = 2;
    static final int SQL_RESULT_COL = 3;
    static final int SQL_PARAM_OUTPUT = 4;
    static final int SQL_RETURN_VALUE = 5;    
    
    /**
     * Only stores its arguments; no request exists until describeOuputParams issues a catalog
     * query.
     */
    public SQLServerCallAnalyzer(BaseExceptions exceptions, 
    								TDSConnection conn, 
    								SQLServerByteOrderedDataReader reader, 
    								SQLServerByteOrderedDataWriter writer, 
    								BaseSQL sql, 
    								UtilVectorUnsynced userParameters, 
    								boolean ignoreReturnParam) 
    {
        this.exceptions = exceptions;
    	this.conn = conn;
    	this.reader = reader;
    	this.writer = writer;   	
        this.sql = sql;
        this.userParameters = userParameters;
        this.ignoreReturnParam = ignoreReturnParam;
    }
      
    /**
     * Entry point: scans sql.getFormatted() once from the start; ordinal counts argument positions
     * across every call in the batch and is never reset between calls.
     */
    protected void describeOuputParams () throws SQLException
    {
        String procName="";
        BaseSQLToken token;
        BaseSQLScanner scanner;
        // st_ 1 discards tokens until a call keyword; states 11 and 12 end the loop. act_ 10
        // matches no case of the action switch, so it does nothing.
        int st_, act_;
        
        // scanner ここから
        st_ = 1;
        act_ = 10;
        
        // 1-based position of the most recent parameter marker; it matches the index into
        // userParameters plus one.
        int ordinal = 0;
        boolean returnParam = false;
        
        try
        {
            scanner = new BaseSQLScanner();
                       
            scanner.setup (sql.getFormatted(), '\'', '"');
            
            // State 11 is reached on a token that does not fit the call syntax, and state 12 on a
            // type-6 token; either stops the scan.
            while (st_!= 12 && st_ != 11) 
            {
                token = scanner.getNextToken();
            
                // Comment.not interested in those
                if (token.type == 17)
                    continue;
              
                // Recognise assorted sequences of tokens into states (st_)
                switch (st_)
                {
                    // Discard all tokens until the exec (procedure call) 
                    // keyword is recognized
                    case 1:
                        // The keyword is matched case-insensitively, so "Exec" and "EXECUTE" both
                        // start a call and reset the per-call state through action 1.
                        if (token.type == 9 && (token.value.equalsIgnoreCase("execute") ||
                                                token.value.equalsIgnoreCase("exec")) ) 
                        {
                            act_ = 1;
                            st_ = 2;
                            break;
                        }
                        else if (token.type == 9 && token.value.equalsIgnoreCase("dd_exec"))
                        {
                            // 'dd_exec' is treated as 'exec'
                            token.value = "exec";
                            act_ = 1;
                            st_ = 2;
                            break;
                        }
                        else if (token.type == 8)
                        {
                            // A marker before any call keyword still takes an ordinal (action 5),
                            // so later markers keep their positions in userParameters.
                            act_ = 5;
                            st_ = 1;
                            break;
                        }
                        else if (token.type == 6)
                        {
                            act_ = 10;
                            st_ = 12;
                            break;
                        }
                        else 
                        {
                            act_ = 10;
                            st_ = 1;
                            break;
                        }
                        
                    case 2:
                        // After the keyword, a name token starts the procedure name. A type-8
                        // token instead means a return-value marker, which must be followed by a
                        // type-7 token (state 3) and then the name (state 4).
                        if (token.type == 4 || token.type == 9) 
                        {
                            act_ = 8;
                            st_ = 5;
                            break;
                        }
                        else if (token.type == 8)
                        {
                            act_ = 6;
                            st_ = 3;
                            break;
                        }
                        else 
                        {
                            act_ = 10;
                            st_ = 11;
                            break;
                        }
                        
                    case 3:
                        if (token.type == 7)
                        {
                            act_ = 10;
                            st_ = 4;
                            break;
                        }
                        else
                        {
                            act_ = 10;
                            st_ = 11;
                            break;
                        }   
                        
                    case 4:
                        if (token.type == 9 || token.type == 4)
                        {
                            act_ = 8;
                            st_ = 5;
                            break;
                        }
                        else
                        {
                            act_ = 10;
                            st_ = 11;
                            break;
                        }
                        
                    case 5:
                        // A type-15 token is kept in the name and must be followed by a type-16
                        // token that parses as an integer (state 7, action 7). A type-5 token is
                        // also appended and expects another name part (state 6).
                        if (token.type == 15) 
                        {
                            act_ = 8;
                            st_ = 7;
                            break;
                        }
                        else if (token.type == 5)
                        {
                            act_ = 8;
                            st_ = 6;
                            break;
                        }
                        else if (token.type == 9 && (token.value.equalsIgnoreCase("execute") ||
                                                     token.value.equalsIgnoreCase("exec")) )
                        {
                            // A new call keyword directly after a name ends the previous call:
                            // action 2 describes it before state 2 starts collecting the next
                            // name.
                            act_ = 2;
                            st_ = 2;
                            break;
                        }
                        else if (token.type == 8)
                        {
                            act_ = 4;
                            st_ = 9;
                            break;
                        }
                        else if (token.type == 6)
                        {
                            act_ = 3;
                            st_ = 12;
                            break;
                        }
                        else if (token.type == 14 || token.type == 16)
                        {
                            // A type-14 or type-16 argument right after the name both describes
                            // the call and consumes that argument's row (action 11), keeping rows
                            // aligned with argument positions.
                            act_ = 11;
                            st_ = 10;
                            break;
                        }
                        // for everything else, the procedure name is complete
                        else 
                        {
                            // Any other token completes the name; action 3 describes the call and
                            // consumes only the return-value row.
                            act_ = 3;
                            st_ = 10;
                            break;
                        }
                        
                    case 6:
                        if (token.type == 4 || token.type == 9) 
                        {
                            act_ = 8;
                            st_ = 5;
                            break;
                        }
                        else if (token.type == 5)
                        {
                            act_ = 8;
                            st_ = 6;
                            break;
                        }
                        else
                        {
                            act_ = 10;
                            st_ = 11;
                            break;
                        }
                        
                    case 7:
                        if (token.type == 16) 
                        {
                            act_ = 7;
                            st_ = 8;
                            break;
                        }
                        else
                        {
                            act_ = 10;
                            st_ = 11;
                            break;
                        }
                        
                    // State 8 follows the numeric name suffix and acts like state 5: it ends,
                    // describes or moves on to the arguments.
                    case 8:
                        if (token.type == 9 && (token.value.equalsIgnoreCase("execute") ||
                                                token.value.equalsIgnoreCase("exec")) ) 
                        {
                            act_ = 2;
                            st_ = 2;
                            break;
                        }
                        else if (token.type == 6)
                        {
                            act_ = 3;
                            st_ = 12;
                            break;
                        }
                        else if (token.type == 8)
                        {
                            act_ = 4;
                            st_ = 9;
                            break;
                        }
                        else 
                        {
                            act_ = 3;
                            st_ = 10;
                            break;
                        }
                   
                    // State 9 follows a marker; any token other than a call keyword or a type-6
                    // token moves to state 10 without reading a row.
                    case 9:
                        if (token.type == 9 && (token.value.equalsIgnoreCase("execute") ||
                                                token.value.equalsIgnoreCase("exec")) ) 
                        {
                            act_ = 1;
                            st_ = 2;
                            break;
                        }
                        else if (token.type == 6)
                        {
                            act_ = 10;
                            st_ = 12;
                            break;
                        }
                        else 
                        {
                            act_ = 10;
                            st_ = 10;
                            break;
                        }

                    // State 10 is the argument list: each later marker sets the type from its row
                    // (action 9), and each type-14 or type-16 argument only consumes its row
                    // (action 12).
                    case 10:
                        if (token.type == 9 && (token.value.equalsIgnoreCase("execute") ||
                                                token.value.equalsIgnoreCase("exec")) ) 
                        {
                            act_ = 1;
                            st_ = 2;
                            break;
                        }
                        else if (token.type == 8)
                        {
                            act_ = 9;
                            st_ = 9;
                            break;
                        }
                        else if (token.type == 6)
                        {
                            act_ = 10; 
                            st_ = 12;
                            break;
                        }
                        else if (token.type == 14 || token.type == 16)
                        {
                            act_ = 12;
                            st_ = 10;
                            break;
                        }
                        else
                        {
                            act_ = 10; 
                            st_ = 10;
                            break;
                        }
                }
                
                // perform the actual required action on transition as discovered in above switch
                switch(act_) 
                {
                    case 1:
                        // Start of a procedure call
                        returnParam = false;
                        procName = "";
                        // Pending bytes from the previous call's catalog reply are dropped so the
                        // next query's rows are read from the start.
                        if(request != null){
                        	request.discardReplyBytes();
                        	request = null;
                        }
                        break;
                    case 7:
                        // Numeric part of the procedure name
                        try
                        {
                            // parseInt only checks that the suffix is numeric; on failure the
                            // state is set to 11, the loop stops and no query is made for this
                            // name.
                            Integer.parseInt(token.value);
                            procName += token.value;
                        }
                        catch (Exception e)
                        {
                            st_ = 11;
                        }
                        break;
                    case 8:
                        // Procedure name
                        procName +=token.value;
                        break;
                    case 2:
                        // Next call in the batch: describe the previous procedure
                        queryBackendForParamDescriptions(procName);
                        // The catalog reply's first row describes the return value. It is applied
                        // to the return-value ordinal only when a marker for it was seen and not
                        // ignored; otherwise it is read and dropped.
                        if (!ignoreReturnParam && returnParam)
                        {
                            // TDS version below 3 is matched with the 7-column sp_sproc_columns
                            // layout; later versions use the 16-column layout of
                            // sys.sp_procedure_params_managed.
                            if(conn.getTDSVersion() < 3)
                            	setParamTypePre2005(ordinal);
                            else
                            	setParamType(ordinal);
                        } else{
                            skipRow(); // skip data for return value produced by RPC (@RETURN_VALUE)
                        }
                        // Reset for the next call in the batch
                        procName ="";
                        if(request != null){
                        	request.discardReplyBytes();
                        	request = null;
                        }
                        break;
                    case 3:
                        // Last statement processing
                        queryBackendForParamDescriptions(procName);
                        if (!ignoreReturnParam && returnParam)
                        {
                            if(conn.getTDSVersion() < 3)
                            	setParamTypePre2005(ordinal);
                            else
                            	setParamType(ordinal);
                        } else {
                            skipRow(); // skip data for return value produced by RPC (@RETURN_VALUE)
                        }
                        break;
                    case 4:
                        // Parameter marker after the procedure name
                        queryBackendForParamDescriptions(procName);
                        // Example, EXEC ? = p ? with return values not ignored: the first marker
                        // set ordinal 1 and returnParam, so row one goes to parameter 1, ordinal
                        // becomes 2 and row two goes to parameter 2.
                        if (!ignoreReturnParam && returnParam)
                        {
                            if(conn.getTDSVersion() < 3)
                            	setParamTypePre2005(ordinal);
                            else
                            	setParamType(ordinal);
                        } else {
                            skipRow(); // skip data for return value produced by RPC (@RETURN_VALUE)
                        }
                        
                        ordinal++;
                        
                        // To avoid the case where the parameter is unused, set the 
                        // native type here. If this parameter is in fact used, this 
                        // may get overwritten later.
                        if (conn.getTDSVersion() < 3)
                            setParamTypePre2005(ordinal);
                        else
                            setParamType(ordinal);
                        break;
                    case 9:
                        // Got a parameter marker
                        ordinal++;
                        
                        // Each further marker reads the next row of the same reply, so the n-th
                        // argument of the call takes the n-th described parameter.
                        if (conn.getTDSVersion() < 3)
                            setParamTypePre2005(ordinal);
                        else
                            setParamType(ordinal);
                        break;
                    case 5:
                        // Got a parameter marker before the procedure call
                        // Increment param list
                        ordinal++;
                        break;
                    case 6:
                        // Return value processing
                        if (!ignoreReturnParam)
                            ordinal++;
                        returnParam = true;
                        break;
                    case 11:
                        // Last statement processing, with one more row to skip
                        queryBackendForParamDescriptions(procName);
                        if (!ignoreReturnParam && returnParam)
                        {
                            if(conn.getTDSVersion() < 3)
                            	setParamTypePre2005(ordinal);
                            else
                            	setParamType(ordinal);
                        } else {
                            skipRow(); // skip data for return value produced by RPC (@RETURN_VALUE)
                        }
                        // This second read consumes the row of the literal argument that triggered
                        // the description.
                        skipRow();
                        break;
                    case 12:
                        // Data we can skip
                        skipRow();
                        break;
                }
                
            }
            // Discard the remaining reply of the last executed query
            if(request != null){
            	request.discardReplyBytes();
            	request = null;
            }
        }
        catch (SQLException se)
        {
            // The procedure name collected so far is passed as the single message argument of
            // error 7021, wrapping the original SQLException.
            String loc[] = new String[1];
            loc[0] = procName;
            throw exceptions.getException(se, 0, 7021, loc);
        }
    }

    private void queryBackendForParamDescriptions (String procName)
            throws SQLException 
    {
        // Replaces the shared request; callers discard any earlier request first so its reply is
        // not left unread.
        request = new TDSExecuteRequest(conn, reader, writer);
        String sql; 
        //There are two different calls to derive the parameter information
        //depending on the version of sql server.
        if (conn.getTDSVersion() < 3){	
	        sql = "sp_sproc_columns @procedure_name = '";
	        sql += procName;
	        sql += "'";
        } else {
        	// Name splitting examples: "p" gives lastDot -1 and name "p"; "dbo.p" has equal dots,
        	// so schema "dbo"; "db.dbo.p" gives schema "dbo" from between the first and last dot;
        	// "db..p" has adjacent dots, so only "p" is sent.
        	int lastDot = procName.lastIndexOf('.');
        	int firstDot = procName.indexOf('.');
        	if ((lastDot == -1) || (lastDot == (firstDot + 1))){
        		// No dot, or no schema between two adjacent dots
	        	sql = "sys.sp_procedure_params_managed @procedure_name = '";
	        	// With lastDot at -1, substring(0) keeps the whole name.
	        	sql += procName.substring(lastDot + 1);
	        	sql += "'";
        	} else {
        		if (lastDot == firstDot){
        			// Assume that it is just [schema].[procname]
        			firstDot = -1;
        		}
        		sql = "sys.sp_procedure_params_managed @procedure_name = '";
        		sql += procName.substring(lastDot + 1);
        		sql += "',@procedure_schema = '";
        		sql += procName.substring(firstDot + 1,lastDot);
        		sql += "'";        		
        	}
        }
        // The reply is submitted and its first part processed here, so the row readers can call
        // getRow right away.
        request.setSQL(sql);
        request.submitRequest(null);
        request.processReply(1, null);
    }

    // Read a row of the results and ignore it
    private void skipRow() throws SQLException
    {
    	// A missing row is not an error here; the result of getRow is ignored.
    	request.getRow(null);
    }
    
    private void setParamTypePre2005(int ordinal) throws SQLException
    {    
    	// When the reply has no further row, the parameter is left unchanged.
    	if(request.getRow(null)){
    		// Parameter type is the 5th out of 7 results
    		request.getColumnDataForRow(7,10);
    		// Input and other parameter kinds are passed over, so only output and return-value
    		// parameters receive a server type name.
    		int reportedSQLType = request.getColumn(5).data.getIntegerNoConvert();
    		if (reportedSQLType == SQL_RETURN_VALUE || reportedSQLType == SQL_PARAM_TYPE_OUTPUT)
    		{
    			// Parameter's native type is the 7th out of 7 results
	    		String reportedTypeName = request.getColumn(7).data.getStringNoConvert();
	    		// The cast assumes userParameters holds TDSRPCParameter objects at least as long
	    		// as the highest ordinal used.
	    		TDSRPCParameter param = (TDSRPCParameter)userParameters.get(ordinal - 1);
	    		param.serverReportedNativeType = reportedTypeName;
    		}
    	}
    }
    
    private void setParamType(int ordinal) throws SQLException
    {    
    	if(request.getRow(null)){
    		// Parameter type is the 6th out of 16 results
    		request.getColumnDataForRow(16,10);
    		int reportedSQLType = request.getColumn(6).data.getIntegerNoConvert();
    		// Precision is read before the kind check because every row is decoded in full before
    		// its columns are used.
    		int precision = request.getColumn(12).data.getIntegerNoConvert(); // Precision: 12th out of 16 results
    		if (reportedSQLType == SQL_RETURN_VALUE || reportedSQLType == SQL_PARAM_TYPE_OUTPUT)
    		{
	    		// Parameter's native type is the 16th out of 16 results
	    		String reportedTypeName = request.getColumn(16).data.getStringNoConvert();
	    		TDSRPCParameter param = (TDSRPCParameter)userParameters.get(ordinal - 1);
	    		param.serverReportedNativeType = reportedTypeName;
	    		// A precision of -1 marks the unbounded form: for example "varchar" becomes
	    		// "varchar(max)" with maxLength 65535; the same applies to nvarchar and varbinary,
	    		// and other types keep the reported name.
	    		if (precision == -1){
                    if (param.serverReportedNativeType.equalsIgnoreCase("varchar")) {
                        param.serverReportedNativeType += "(max)";
                        param.maxLength = 65535; //Populate maximum length to 65535
                    } 
                    else if (param.serverReportedNativeType.equalsIgnoreCase("nvarchar")) {
                        param.serverReportedNativeType += "(max)";
                        param.maxLength = 65535; //Populate maximum length to 65535
                    }
                    else if (param.serverReportedNativeType.equalsIgnoreCase("varbinary")) {
                        param.serverReportedNativeType += "(max)";
                        param.maxLength = 65535; //Populate maximum length to 65535
                    }
                } 
    		}
    	}
    }
    
    /**
     * Plain holder bundling a parameter's return flag, server type name, call ordinal and call
     * name.
     */
    class ParameterInfo
    {
        // Is this a return param
        public boolean returnParameter;
        // Native type name reported by the server 
        public String nativeTypeName;
        // The ordinal of this parameter in the set of parameters 
        // provided for the procedure call
        public int callOrdinal;
        // The name of this parameter from the procedure call
        public String callName;
        
        /**
         * Copies the four arguments into the public fields unchanged.
         */
        public ParameterInfo(boolean returnParameter, String nativeTypeName, 
                             int callOrdinal, String callName)
        {
            this.returnParameter = returnParameter;
            this.nativeTypeName = nativeTypeName;
            this.callOrdinal = callOrdinal;
            this.callName = callName;
        }
    }
}
