package com.cymelia.docushare.jdbc.db2base;

import com.cymelia.docushare.db2util.UtilDebug;
import com.cymelia.docushare.db2util.UtilException;
import com.cymelia.docushare.db2util.UtilLocalMessages;
import com.cymelia.docushare.db2util.UtilResource;

import java.io.IOException;
import java.sql.SQLException;

/**
 * The BaseExceptions class is responsible for obtaining localized
 * messages from the resource bundle and creating a SQLExcepion with
 * the message, SQLState and native error code.
 **/
public class BaseExceptions {
	private static final String footprint = "$Revision:   3.16.2.0  $";
		
	/** The SQLState returned when no other is determined to be appropriate. **/
	public static final String generalErrorSqlState = "HY000";

    /** Use to indicate a UtilException does not have a reason code. **/
    public static final int NO_REASON_KEY = -1;

    /** The messages associated with exceptions. **/
    protected BaseMessages baseMessages;

    /** Indicates whether subclasses should return vendor specific error codes in exceptions. **/
    private boolean returnVendorCode = false;

    /** Whether exceptions are returned as BaseSQLException for unsynchronized logging. **/
    protected boolean useUnsyncLogging = false;

    /** 
     * Used by connection to note if session has died - indicated if 
     * we're losing connection.
     **/
    private BaseConnection connection = null;

    /** Message text of the socket I/O error, used to recognize socket IOExceptions. **/
    private static String IOSocketErrorMessage = null;

    /**
	 * Used to initialize BaseExceptions.
	 **/	
	public BaseExceptions() {}


    /** 
	 * Used to initialize BaseExceptions.
     *
     * @param vendorProperty - a word used to locate properties in one or more
     * resource bundles. For example, a value of "db2" would include 
     * db2.properties in the list of bundles to be searched for properties.
     *
     * @throws SQLException - if there is a problem locating the properties.
	 **/	
    public BaseExceptions(String vendorProperty) 
		throws SQLException {
		// Delegates to init so a pooled or reused instance can be re-initialized the same way a
		// new one is built.
		init(vendorProperty);
	}

    /** 
	 * Used to initialize BaseExceptions.
     *
     * @param baseMessages - the msg strings used to generate exception text
     * @param retVendorCode - whether vendor specific error codes are returned.
     *
     * @throws SQLException - if there is a problem locating the properties.
	 **/	
    public BaseExceptions(BaseMessages baseMessages, boolean retVendorCode) 
		throws SQLException {
		// Uses the supplied messages and flag as given; no properties file is read on this path.
		init(baseMessages, retVendorCode);
	}

    /** 
	 * The method that does the heavy lifting for the BaseExceptions constructor.
     *
     * @param vendorProperty - a word used to locate properties in one or more
     * resource bundles. For example, a value of "db2" would include 
     * db2.properties in the list of bundles to be searched for properties.
     * @throws SQLException - if there is a problem locating the properties.
	 **/	
    public void init(String vendorProperty) 
		throws SQLException {
        // Both fields are reset so a reused instance does not keep the unsync mode or a connection
        // from its previous use.
        useUnsyncLogging = false;
        connection = null;
		baseMessages = new BaseMessages(vendorProperty);
        // Must follow the BaseMessages assignment: if the driver properties cannot be read,
        // returnVendorCode reports it through getException, which formats text with baseMessages.
        returnVendorCode = returnVendorCode(vendorProperty);
	}

    /** 
	 * The method that does the heavy lifting for the BaseExceptions constructor.
     *
     * @param baseMessages - the msg strings used to generate exception text
     * @param retVendorCode - whether vendor specific error codes are returned.
     *
     * @throws SQLException - if there is a problem locating the properties.
	 **/	
    public void init(BaseMessages baseMessages, boolean retVendorCode) 
		throws SQLException {
        useUnsyncLogging = false;
        connection = null;
		this.baseMessages = baseMessages;
		this.returnVendorCode = retVendorCode;
	}

	/**
	 * Returns the BaseMessages in use.
	 *
	 * @return BaseMessages The BaseMessages object in use.
	 **/	
	public final BaseMessages getMessages() {
		return baseMessages;
	}


	/**
	 * Inspects the value of the returnVendorCode property.
	 *
	 * @return boolean The value of the returnVendorCode property.
	 **/	
	public final boolean getReturnVendorCode() {
		return returnVendorCode;
	}

	/**
		 * Makes note of BaseConnection.  Used to note if session has died -
		 * i.e. indicated if we're losing connection.
		 *
		 * @param conn BaseConnection that we're under.
		 **/
	public final void setConnection(BaseConnection conn) {
		// Once set, any exception built with a SQLState starting with "08" marks this connection's
		// implementation as failed.
		connection = conn;
	}

    /** 
	 * The value indicating WHERE to chain an exception in the construction
     * of the exception call.
	 **/	
    public static final int ADD_AT_BEGINNING = 0;
    /**
     * Any value other than these two trips the assertion in chainExceptions and is then treated as
     * ADD_AT_END.
     */
    public static final int ADD_AT_END       = 1;

    /**
	 * Returns an exception with the error message based on an integer.
     *
     * It is up to the caller to then throw the exception.
     *
     * @param chainAt - the exception to chain the new one with, or null.
     * @param chainWhere - either ADD_AT_BEGINNING or ADD_AT_END
     * @param errorCode - the key in the message bundle for the correct
     * exception text.
     * @param replacementTokens - the tokens substituted into the message text.
     * @param sqlState - the SQLState for this exception.
     * @param nativeErrorCode - the vendor error code for this exception.
     *
     * @return SQLException - the new exception.
	 **/	
    public SQLException getException(
        SQLException chainAt,
        int chainWhere,
		int errorCode, 
		String[] replacementTokens,
		String  sqlState, 
		int nativeErrorCode) {
		// This form always passes the caller's native error code, whatever returnVendorCode says,
		// and asks getMessage for the variant flagged true.
		return chainExceptions(
			chainAt,
			createException(
				errorCode, 
				baseMessages.getMessage(errorCode, 
                                   replacementTokens, 
								   true),
				sqlState, 
				nativeErrorCode),
			chainWhere);

    }

    /**
     * The vendor code is the message key itself, and it is attached only when returnVendorCode is
     * set.
     */
    public SQLException getException(
        SQLException chainAt,
        int chainWhere,
		int errorCode, 
		String[] replacementTokens,
		String sqlState)
	{
		String errMsg
			=baseMessages.getMessage(
				errorCode, 
                replacementTokens, 
                false);
        SQLException e; 
	    if (returnVendorCode) {
			e = createException(errorCode, errMsg, sqlState, errorCode);
	    } else {
			e = createException(errorCode, errMsg, sqlState); 
	    }

		return chainExceptions(chainAt, e, chainWhere);
    }
    
    public SQLException getException(
        SQLException chainAt,
        int chainWhere,
		int errorCode, 
		String sqlState)
	{
		String errMsg
			=baseMessages.getMessage(errorCode, null, false);
        SQLException e; 
	    if (returnVendorCode) {
			e = createException(errorCode, errMsg, sqlState, errorCode);
	    } else {
			e = createException(errorCode, errMsg, sqlState); 
	    }

		return chainExceptions(chainAt, e, chainWhere);
    }
    
    /**
     * With no SQLState given, generalErrorSqlState "HY000" is used.
     */
    public SQLException getException(
        SQLException chainAt,
        int chainWhere,
		int errorCode, 
		String[] replacementTokens) 
    {
		String errMsg
			=baseMessages.getMessage(errorCode, replacementTokens, false);
        SQLException e; 
	    if (returnVendorCode) {
			e = createException(
				 errorCode, 
				 errMsg, 
				 generalErrorSqlState, 
				 errorCode);
	    } else {
			e = createException(
				errorCode, 
				errMsg, 
				generalErrorSqlState);
	    }

		return chainExceptions(chainAt, e, chainWhere);
    }
    
    public SQLException getException(
        SQLException chainAt,
        int chainWhere,
		int errorCode) 
    {
		String errMsg
			=baseMessages.getMessage(errorCode, null, false);
        SQLException e; 
	    if (returnVendorCode){
			e = createException(
				errorCode, 
				errMsg, 
				generalErrorSqlState, 
				errorCode);
	    } else {
			e = createException(
				errorCode, 
				errMsg, 
				generalErrorSqlState);
	    }

		return chainExceptions(chainAt, e, chainWhere);
    }

	
	/**
	 * The forms without chainWhere put the new exception at the head, so it is reported first and
	 * the passed one follows it.
	 */
	public SQLException getException(
		SQLException chainAt, 
		int errorCode, 
		String[] replacementTokens,
		String  sqlState, 
		int nativeErrorCode) 
	{
        return getException(chainAt, 
                            ADD_AT_BEGINNING, 
                            errorCode,
                            replacementTokens,
                            sqlState,
                            nativeErrorCode);
    }
    
    public SQLException getException(
		SQLException chainAt, 
		int errorCode, 
		String[] replacementTokens,
		String  sqlState) 
	{
		return getException(chainAt, 
                            ADD_AT_BEGINNING,
                            errorCode, 
                            replacementTokens, 
                            sqlState);
    }
	
	public SQLException getException(
		SQLException chainAt, 
		int errorCode,
		String sqlState) 
	{
		return getException(chainAt, 
                            ADD_AT_BEGINNING,
                            errorCode, 
                            sqlState);
	}
	
	public SQLException getException(
		SQLException chainAt,
		int errorCode,
		String[] replacementTokens) 
	{
		return getException(chainAt, 
                            ADD_AT_BEGINNING,
                            errorCode, 
                            replacementTokens);
	}
	
	public SQLException getException(
		SQLException chainAt,
		int errorCode) 
	{
		return getException(chainAt, 
                            ADD_AT_BEGINNING,
                            errorCode);
	}

	/**
	 * Unchained form that always carries nativeErrorCode, as in the chained variant above.
	 */
	public SQLException getException(
			int errorCode, 
			String[] replacementTokens, 
			String  sqlState, 
			int nativeErrorCode)
	{
		return createException(
				errorCode, 
				baseMessages.getMessage(
					errorCode, 
					replacementTokens, 
					true),
				sqlState, 
				nativeErrorCode);
	}
	
	public SQLException getException(
		int errorCode, 
		String[] replacementTokens,
		String  sqlState)
	{
		SQLException e;
		String errMsg
			=baseMessages.getMessage(errorCode, replacementTokens, false);
		if ( returnVendorCode )
			e = createException(errorCode,errMsg,sqlState,errorCode);
		else e = createException(errorCode,errMsg,sqlState);
		return e;
	}


	public SQLException getException(
		int errorCode, 
		String sqlState)
	{
		String errMsg
			=baseMessages.getMessage(errorCode, null, false);
		SQLException e;
		if ( returnVendorCode )
			e = createException(errorCode,errMsg,sqlState,errorCode);
		else e = createException(errorCode,errMsg,sqlState);
		return e;
	}

    public SQLException getException(
		int errorCode, 
		String[] replacementTokens) 
    {
		String errMsg
			=baseMessages.getMessage(errorCode, replacementTokens, false);
		SQLException e;
		if ( returnVendorCode )
			e = createException(errorCode,errMsg,generalErrorSqlState,errorCode);
		else e = createException(errorCode,errMsg,generalErrorSqlState);
		return e;
	}
	
	public SQLException getException(int errorCode) {
		String errMsg = baseMessages.getMessage(errorCode, null, false);

		SQLException e;

		if (returnVendorCode)
			e = createException(errorCode, errMsg, BaseExceptions.generalErrorSqlState, errorCode);
		else
			e = createException(errorCode, errMsg, BaseExceptions.generalErrorSqlState);
		return e;
	}

	/**
	 * Maps a low-level exception to a SQLState: COMMUNICATION_LINK_FAILURE and socket errors give
	 * "08S01", NO_MORE_DATA_TO_READ gives "08006", SOCKET_READ_TIMED_OUT gives a BaseSQLException
	 * built from "SOCKETTIMEOUT" with no message lookup, and all others give "HY000".
	 */
	public SQLException getException(Exception utilExcept) {
        int reason = NO_REASON_KEY;
        boolean socketErr = false;
        boolean fromUtilException = false;

        //determine whether we have a UtilException with reason
        if (utilExcept instanceof UtilException) {
            fromUtilException = true;
			// A UtilException can report both a reason and a socket origin; the IOException check
			// below may still set socketErr afterwards.
			reason = ((UtilException) utilExcept).getReason();
            socketErr = ((UtilException)utilExcept).wasSocketGenerated();
		}
        
        // An IOException counts as a socket error only when its message equals, word for word, the
        // text UtilException gives for reason 1046.
        if (utilExcept instanceof IOException) {
			//compare with the message of a socket I/O error
			if (IOSocketErrorMessage == null) {
				// The reference text is built once and kept in a static field shared by every
				// instance; concurrent first calls just compute the same text.
				UtilException ioerr =
					new UtilException(UtilLocalMessages.SOCKET_IO_ERROR, "");
				IOSocketErrorMessage = ioerr.getMessage();
			}
		    // A null message is never treated as a socket error.
		    socketErr = utilExcept.getMessage() != null
		    		&& utilExcept.getMessage().equals(IOSocketErrorMessage);
		} //end of handling IO
        
        SQLException e;
		// The reason checks come before socketErr, so a UtilException with reason NO_MORE_DATA_TO_READ gets
		// "08006" even if it was socket generated.
		if (reason==UtilLocalMessages.COMMUNICATION_LINK_FAILURE) {
			
			e = getException(utilExcept, 
					"08S01");
		
        } else if (reason==UtilLocalMessages.NO_MORE_DATA_TO_READ) {
			e = getException(utilExcept, 
						"08006");
		} else if (reason==UtilLocalMessages.SOCKET_READ_TIMED_OUT) {
			// socket timeout
			return new BaseSQLException("SOCKETTIMEOUT");
		} else if (socketErr) {
			e = getException(utilExcept, 
					"08S01");
		} else {            
			//      UtilException, return corresponding error
			if (fromUtilException && (returnVendorCode == true)) {
			    // The vendor code here is the UtilException reason, not a message key; the message
			    // text is reformatted with no replacement tokens.
			    e = createException(NO_REASON_KEY,
                        baseMessages.formatMessage(utilExcept.getMessage(), null, false),
						generalErrorSqlState,
						((UtilException)utilExcept).getReason());
            } else {
			    e = createException(NO_REASON_KEY,
                        baseMessages.formatMessage(utilExcept.getMessage(), null, false),
						generalErrorSqlState);
			}
		} //done checking UtilException and IOException attributes

		return e;
	}
	
	// If the sqlState is known ahead of time it takes precedence
	// over the logic that determines the exception.
	public SQLException getException(Exception utilExcept,
				String sqlstate)  {
        boolean socketErr = false;
        boolean fromUtilException = false;
        int reason = NO_REASON_KEY;


		if (utilExcept instanceof UtilException) {
            fromUtilException = true;
			reason = ((UtilException) utilExcept).getReason();
            socketErr = ((UtilException)utilExcept).wasSocketGenerated();
        }
		
		if (reason == UtilLocalMessages.SOCKET_READ_TIMED_OUT)
			return new BaseSQLException("SOCKETTIMEOUT");

        SQLException e;        
		if (socketErr) {
            e = createException(NO_REASON_KEY,
					baseMessages.formatMessage(utilExcept.getMessage(), null, false),
				    "08S01");
        } else if (fromUtilException && (returnVendorCode == true)) {
		    e = createException(NO_REASON_KEY,
				    baseMessages.formatMessage(utilExcept.getMessage(), null, false),
                       sqlstate, 
				((UtilException)utilExcept).getReason());
        } else {
            e = createException(NO_REASON_KEY,
				baseMessages.formatMessage(utilExcept.getMessage(), null, false),
                sqlstate);
        }

		return e;
	}
	
    // If the sqlState is known ahead of time it takes precedence
    // over the logic that determines the exception.
    public SQLException getException(Exception utilExcept, 
                 String sqlstate, int nativeErrorCode ) {

      SQLException e;
      boolean fromUtilException = false;
      int reason = NO_REASON_KEY;

      if (utilExcept instanceof UtilException) {
          fromUtilException = true;
          reason = ((UtilException)utilExcept).getReason();

  } 
      if (reason == UtilLocalMessages.SOCKET_READ_TIMED_OUT)
        return new BaseSQLException("SOCKETTIMEOUT");

      e = createException(NO_REASON_KEY, 
          baseMessages.formatMessage(utilExcept.getMessage(), null, false),
                         sqlstate, nativeErrorCode);
      
      return e;
  }

	/**
	 * Set up mode of BaseException:  alternative to returning BaseSQLException.
	 * 
	 * @param doUnsync  boolean true means return BaseSQLException to allow for 
	 *                  unsynchronized formatting of message
	 **/
	 public void setUnsyncLogExceptions(boolean doUnsync){
		 useUnsyncLogging = doUnsync;
	 }
	 
	 public boolean getUnsyncLogExceptions() {
		 return useUnsyncLogging;
	 }

     /**
      * Returns the head of the chain: toAdd for ADD_AT_BEGINNING, otherwise base. A null base
      * returns toAdd alone.
      */
     private SQLException chainExceptions(
         SQLException base, SQLException toAdd, int chainWhere){
         SQLException retVal = toAdd;

         if (base != null) {
             if (chainWhere == BaseExceptions.ADD_AT_BEGINNING) {
                 // setNextException appends at the end of toAdd's existing chain, so base and its
                 // followers come after it.
                 toAdd.setNextException(base);
                 retVal = toAdd;
             } else {
                 UtilDebug.ElleFen_assert("Bad chain value specified",
                                       chainWhere == BaseExceptions.ADD_AT_END);
                 base.setNextException(toAdd);
                 retVal = base;
             }
         }

         return retVal;
     }

	 
	private SQLException createException(int reasonKey, String errMsg, String sqlState,
			int nativeErrorCode) {
		// Class "08" SQLStates are connection errors, so the connection status is set to 1 before
		// the exception leaves. sqlState must not be null here.
		if (connection != null && sqlState.startsWith("08")) {
			BaseImplConnection implConn = connection.implConnection;
			// mark the connection as failed
			if (implConn != null) implConn.setConnectionStatus(1);
		}
		// In unsync mode createSQLException is bypassed, so subclass overrides such as the JDBC
		// 4.0 typed exceptions are not used.
		if(useUnsyncLogging) {
			return new BaseSQLException(errMsg, sqlState, nativeErrorCode);
		} else {
			return createSQLException(reasonKey, errMsg, sqlState, nativeErrorCode);
		}
	 }
	 
	private SQLException createException(int reasonKey, String errMsg, String sqlState) {
		if (connection != null && sqlState.startsWith("08")) {
			BaseImplConnection implConn = connection.implConnection;
			// mark the connection as failed
			if (implConn != null) implConn.setConnectionStatus(1);
		}
		if(useUnsyncLogging) {
			return new BaseSQLException(errMsg, sqlState);
		} else {
			return createSQLException(reasonKey, errMsg, sqlState);
		}
	 }
    /**
	 * Used to create a new instance of SQLException.
	 *
	 * @param reasonKey The reason code from UtilException or BaseMesasge.
	 * @param errMsg The error message for the SQLException.
	 * @param sqlState The SQLState
	 * @return A SQLException
	 **/
	public SQLException createSQLException(int reasonKey, String errMsg, String sqlState) {
		return new SQLException(errMsg, sqlState);
	}
	
	/**
	 * Used to create a new instance of SQLException.
	 *
	 * @param reasonKey The reason code from UtilException or BaseMesasge.
	 * @param errMsg The error message for the SQLException.
	 * @param sqlState The SQLState
	 * @param vendorCode The vendor specific error code.
	 *
	 * @return A SQLException
	 **/
	public SQLException createSQLException(int reasonKey, String errMsg, String sqlState, int vendorCode) {
		return new SQLException(errMsg, sqlState, vendorCode);
	}
	
	    /**
     * Find out whether the subclass is to return vendor specific error codes
     * in the SQLException. The property returnVendorCode is looked for in
     * the vendor's properties file.
     *
     * @param vendorProperty - a word used to locate properties in one or more
     * resource bundles. For example, a value of "db2" would include 
     * db2.properties in the list of bundles to be searched for properties.
     * @return boolean - true if the subclass is to return vendor specific 
     * error codes, false otherwise.
     **/
    private boolean returnVendorCode(String vendorProperty) 
        throws SQLException
    {
        boolean returnCode = false;
        // The package is the lower-cased name, but the class name keeps the original case. For
        // example, "Db2" loads com.cymelia.docushare.jdbc.db2.Db2Driver and db2.properties.
        String drivName = vendorProperty.toLowerCase();
		String propertyValue = null;
        try {
            propertyValue = 
                (new UtilResource(
                		Class.forName("com.cymelia.docushare.jdbc."+
                                          drivName+
                                          "."+
                                          vendorProperty+
                                          "Driver"),
                                  drivName+
                                  ".properties")
                    ).getAsProperties().getProperty("returnVendorCode", "false");
            // Only "true" in any case enables vendor codes; a missing key or any other value
            // leaves them off.
            if(propertyValue.equalsIgnoreCase("true")) returnCode = true;
        } catch (UtilException errorException) {
            // This runs during init, after baseMessages is set, so the message text can be built.
            throw getException(errorException);
        } catch (ClassNotFoundException errorException) {
        }

        return returnCode;
    }

}
