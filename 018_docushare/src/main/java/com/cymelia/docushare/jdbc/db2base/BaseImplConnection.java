package com.cymelia.docushare.jdbc.db2base;

import com.cymelia.docushare.db2util.UtilDebug;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Properties;

public abstract class BaseImplConnection
{
	/**
	 * Revision marker string, not read by any code in this class.
	 */
	private static String footprint = "$Revision:   3.45.1.0  $";

	public BaseConnection connection;

	// Empty row insert syntax options
	public static final int ERIS_NOT_SUPPORTED = 0;
	public static final int ERIS_SQL_92 = 1;
	public static final int ERIS_EMPTY_VALUES_LIST = 2;
	public static final int ERIS_DEFAULT_VALUES_LIST = 3;
	public static final int ERIS_NULL_VALUES_LIST = 4;

	// Status levels for logical connections
	public static final int CONNECTION_ENTACT = 0;
	public static final int CONNECTION_LOST = 1;
	public static final int CONNECTION_UNKNOWN = 2;

	// Default connection status to UNKNOWN
	public int connectionStatus = CONNECTION_UNKNOWN;

	public BaseConnectionProperties connectProps;

	protected boolean readOnlyMode;

	public BaseWarnings warnings;

	public BaseExceptions exceptions;

	public UtilDebug debug;

	// the special quotation mark produced by the backend if some reserved
	// keyword or lowercase-character column is quoted with "..."
	public char quotingChar = '"';

	// does the INTO keyword become optional if the resultset is the same as
	// what the backend returns?
	public boolean intoIsOptional = false;

	/**
	 * When false, the backend is treated as not returning results from DML statements; subclasses
	 * override this field.
	 */
	public boolean supportsDMLWithResults = false;

	// does backend sort Ascii the same as frontend?
	public boolean useASCIISort = false;

	// Whether or not this connection was registered to participate in an XA
	// transaction at some point.
	protected boolean isXAConnection;

	// The number of implementation resultset types.
	protected int numImplResultSetTypes = 1;

	// The maximum number of BaseImplResultSets in each implementation
	// resultset cache.
	private final int IMPL_RESULT_SET_CACHE_SIZE = 32;

	// The array of caches of the various impl resultset types.
	// These caches are maintained to eliminate the re-creation of the
	// impl resultsets.
	private BaseImplResultSet implResultSetCache[][];

	// The indices of the next available entries in the various caches.
	private int implResultSetCacheNextIndices[];

	// Constant denoting the internal socket timeout property
	public static final String INTERNAL_SOCKET_TIMEOUT = "SOCKETTIMEOUT";

	// Flag denoting that a cancel is pending but has not yet been acted upon
	public boolean cancelPending;

	// Support for cancel, including cancel with timeout
	// Connections use the following to remember:
	//   statement that has been cancelled
	//   cancel timeout
	//   logical connection for which the cancel was pending
	private BaseImplStatement cancelPendingStatement;
	private int cancelPendingTimeout;
	private BaseConnection cancelPendingConnection;

	protected final void setup(
		BaseConnection connection,
		BaseConnectionProperties connectProps,
		BaseWarnings warnings,
		BaseExceptions exceptions,
		UtilDebug debug)
	{
		this.connection = connection;
		this.connectProps = connectProps;
		this.warnings = warnings;
		this.exceptions = exceptions;
		this.debug = debug;

		// Every setup starts read-write, with the connection status unknown until the backend is
		// reached.
		this.readOnlyMode = false;
		connectionStatus = CONNECTION_UNKNOWN;

		// One cache row per result set type. Subclasses must set numImplResultSetTypes before
		// setup runs, because the arrays are sized from it here.
		implResultSetCache =
			new BaseImplResultSet[numImplResultSetTypes][];
		implResultSetCacheNextIndices = new int[numImplResultSetTypes];
		for (int i = 0; i < numImplResultSetTypes; i++)
		{
			implResultSetCache[i] = new BaseImplResultSet[IMPL_RESULT_SET_CACHE_SIZE];
		}
	}

	public void setReadOnly(boolean readOnly)
	{
		this.readOnlyMode = readOnly;
	}

	public void addWarning(int messageType, String errorMsg, int severity)
	{
		warnings.add(messageType, errorMsg, severity);
	}

	protected abstract BaseImplDatabaseMetaData createImplDatabaseMetaData()
		throws SQLException;

	protected abstract void getImplPropertyInfo(BaseDriverPropertyInfos pis);

	public boolean getBatchIsJDBCCompliant()
	{
		return true;
	}

	public BaseEscapeTranslator createEscapeTranslator() throws SQLException
	{
		return null;
	}

	public void modifyUserSpecifiedConnectProperties(
		BaseConnectionProperties userProperties,
		BaseConnection connection,
		BaseExceptions exceptions)
		throws SQLException
	{
	}
	/**
	 * Opens the physical link to the backend; subclasses decide how.
	 */
	public abstract void open() throws SQLException;

	/**
	 * Add elements in the source (alternate) set of properties to the
	 * target set, overwriting present properties if necessary.
	 *
	 * @param source The set of properties that is to be used to overwrite
	 * properties in the target.
	 * @param target The (BaseConnectionProperties) set that is to be used
	 * to start the merge process.  At the end of the process, the target will
	 * contain not only combined elements of the previous contents and the
	 * source elements, but also in the case of intersecting property names
	 * will hold the values from the source, not the starting target.
	 */
	public void mergeAlternateConnectProps(
		BaseConnectionProperties source,
		BaseConnectionProperties target)
		throws SQLException
	{
		// The target is changed in place. When both sets hold the same key, the source value
		// replaces the target value.
		Enumeration e;
		e = source.propertyNames();
		while (e.hasMoreElements())
		{
			String key = (String) e.nextElement();
			target.put(key, source.get(key));
		}
	}
	public abstract void close() throws SQLException;
	public void reset() throws SQLException
	{
	}

	protected abstract void startManualTransactionMode() throws SQLException;
	protected abstract void rollbackTransaction() throws SQLException;
	protected abstract void commitTransaction() throws SQLException;
	/**
	 * The savepoint and transaction-isolation hooks below do nothing by default. A backend without
	 * savepoint support simply ignores these calls.
	 */
	protected void setSavepoint(String name) throws SQLException
	{
	}
	protected void releaseSavepoint(String name) throws SQLException
	{
	}
	protected void implicitReleaseSavepoint(String name) throws SQLException
	{
	}
	protected void rollbackTransaction(String name) throws SQLException
	{
	}
	protected void setCatalog(String s) throws SQLException
	{
	};
	protected String getCatalog() throws SQLException
	{
		return null;
	};
	/**
	 * Zero matches Connection.TRANSACTION_NONE.
	 */
	protected int getTransactionIsolation() throws SQLException
	{
		return 0;
	};
	protected void setTransactionIsolation(int level) throws SQLException
	{
	};

	protected abstract void stopManualTransactionMode() throws SQLException;
	protected abstract BaseImplStatement createImplStatement(
		int resultSetType,
		int resultSetConcurrency)
		throws SQLException;

	/**
	 * Delegates to the class creator so derived drivers can supply their own metadata type.
	 */
	protected BaseResultSetMetaData createResultSetMetaData(
		Object implColumns,
		BaseExceptions exceptions)
	{
		return BaseClassUtility.classCreator.createResultSetMetaData(
			implColumns,
			exceptions);
	}

	// Maps the driver's internal java type codes to java.sql.Types values
	public static int mapJavaTypeToSQLType(int javaType)
	{
		// Codes with no case here, including 14 to 18, map to Types.NULL.
		switch (javaType)
		{
			case 1 :
				return Types.TINYINT;
			case 2 :
				return Types.BINARY;
			case 3 :
				return Types.SMALLINT;
			case 4 :
				return Types.INTEGER;
			case 5 :
				return Types.BIGINT;
			case 6 :
				return Types.REAL;
			case 7 :
				return Types.DOUBLE;
			case 8 :
				return Types.NUMERIC;
			case 9 :
				return Types.BIT;
			case 10 :
				return Types.CHAR;
			case 11 :
				return Types.DATE;
			case 12 :
				return Types.TIME;
			case 13 :
				return Types.TIMESTAMP;
			case 19 :
				return Types.BLOB;
			case 20 :
				return Types.CLOB;
			default :
				return Types.NULL;
		}
	}

/**
 * Returns true if the backend can process "SELECT * , COL5, COL6...".
 */
	public boolean supportsSelectStarCommaColumn()
	{
		return true;
	}

	/**
	 * Returns true if the dervied driver supports native bulk load.
	 */
	public boolean supportsNativeBulkLoad()
	{
		return false;
	}

	/**
	 * Default implementation of bulk load.  Override this method
	 * to provide some other impl.
	 */
	public BaseImplDDBulkLoad createImplBulkLoad()
	{
		return new BaseImplDDBulkLoad(connection);
	}

	/**
	 * The SQL syntax to use when inserting a row where every column is
	 * a NULL value.  The possible values are:
	 *
	 *    - ERIS_NOT_SUPPORTED
	 *    - ERIS_SQL_92
	 *    - ERIS_EMPTY_VALUES_LIST
	 *    - ERIS_DEFAULT_VALUES_LIST
	 *    - ERIS_NULL_VALUES_LIST
	 *
	 */
	public int getEmptyRowInsertSyntax()
	{
		return ERIS_NOT_SUPPORTED;
	}

	/**
	 * Flag indicating whether enabling/disabling statement per connection guard
	 * is enabled for the dataSource
	 */
	public boolean enableStatementPerConnectionGuarding()
	{
		return true;
	}

	/**
	 * Whether this connection supports cancel.
	 */
	public boolean supportsCancel()
	{
		return false;
	}
	public boolean supportsQueryTimeout()
	{
		return false;
	}

	/**
	 * Return the socket associated with this connection that is to be
	 * used on this connection for cancel/query timeout purposes
	 */
	public Socket getQueryTimeoutSocket()
	{
		return null;
	}

	/**
	 * This connection now participates in an XA transaction
	 */
	protected void prepareForXA()
	{
		isXAConnection = true;
	}

	protected boolean shouldExposeGetSetUnicodeStream()
	{
		return false;
	}

	/**
	 * The size of the data in bytes of a long varx field that will be cached
	 * per result set.
	 */
	protected int getMaxLongDataFieldCacheSize()
	{
		return 0;
	}

	/** Whether or not we should use empty result sets for DatabaseMetaData
	 *  methods
	 */
	protected boolean exposeEmptyDBMDResultSetOnExecutionError()
	{
		return true;
	}

	/**
	 * Whether or not this backend supports the ROWID concept.
	 */
	protected boolean supportsRowId()
	{
		return false;
	}

	/**
	 * Returns a list of aggregate functions supported by this backend.
	 */
	protected String[] getAggregateFunctions()
	{
		return null;
	}

	/**
	 * Returns true if an auto increment column, false if not.
	 * @param tableName String name of table to be searched.
	 * @param columnName String name of column which is being tested.
	 */
	protected boolean getAutoIncrementAttribute(
		String tableName,
		String columnName)
		throws SQLException
	{
		return false;
	}

	/**
	 * Set the current status of the logical connection with the backend.
	 * The value of connectionStatus will be one of 3 values: CONNECTION_ENTACT,
	 * CONNECTION_LOST, or CONNECTION_UNKNOWN. The logical connection status
	 * is by default set to CONNECTION_UNKNOWN.
	 */
	public void setConnectionStatus(int status)
	{
		this.connectionStatus = status;
	}

	/**
	 * Whether or not to use PKT_XLOB code
	 */
	protected boolean enableXlobOnLongVarX()
	{
		return false;
	}

	/*
	 * Get cached implementation resultset of the specified type.
	 * Return null if the cache is empty.
	 *
	 * @param type The type of the resultset obtained from the cache.
	 *
	 * @return The implementation resultset obtained from the cache.
	 */
	public BaseImplResultSet getCachedImplResultSet(int type)
	{
		// The implResultSet to be obtained from the  cache.
		BaseImplResultSet implResultSet = null;
		BaseImplResultSet[] cache = implResultSetCache[type];
		int current = implResultSetCacheNextIndices[type];
		// Works as a stack. The index points at the last stored entry, and -1 means empty. The
		// index array starts at 0, so the first get on a fresh cache returns the null in slot 0
		// and moves the index to -1.
		if (current >= 0)
		{
			int newi = current - 1;
			implResultSet = cache[current];
			// Update the index of the next entry in the cache.
			implResultSetCacheNextIndices[type] = newi;
		}
		return implResultSet;
	}

	/*
	 * Put implementation resultset in the cache.
	 * Do not do anything if cache is full.
	 *
	 * @param implResultSet The implementation resultset to be stored in
	 *                      the cache.
	 *
	 */
	public void cacheImplResultSet(BaseImplResultSet implResultSet)
	{
		BaseImplResultSet[] cache = implResultSetCache[implResultSet.type];
		int current = implResultSetCacheNextIndices[implResultSet.type];
		// Stops once index 31 holds an entry, which is 32 entries in all. After that, further
		// result sets are dropped instead of cached.
		if (current < IMPL_RESULT_SET_CACHE_SIZE - 1)
		{
			int newi = current + 1;
			// Put the impl resultset in the next available entry
			// in the cache.
			cache[newi] = implResultSet;
			// Update the index of the next entry in the cache.
			implResultSetCacheNextIndices[implResultSet.type] = newi;
		}
	}

	// Defaults to false; drivers that expect column description info
	// for generated keys override this.
	public boolean requiresColDescriptionsForGeneratedKeys()
	{
		return false;
	}

	// Whether a user id is required for a connection attempt.
	// Defaults to true.
	public boolean requiresUserId()
	{
		return true;
	}

	/**
	 * Records everything socketActivityPostCancel needs later. The flag is set last, after the
	 * statement, connection and timeout it depends on are stored.
	 */
	void setCancelResponsePending(
		BaseConnection conn,
		BaseImplStatement stmt,
		int timeout)
	{
		cancelPendingConnection = conn;
		cancelPendingStatement = stmt;
		cancelPendingTimeout = timeout;

		cancelPending = true;
	}

	/**
	 * Deal with a pending cancel response.
	 */
	public void socketActivityPostCancel() throws SQLException
	{
		// Cleared before any work, so a failure below does not leave the cancel pending and make
		// it run again.
		cancelPending = false;
		Socket cancelTimeoutSocket = null;
		int saveTimeout = 0;
		try
		{
			// A timeout of zero or less means the cancel response is read with the socket's
			// current timeout left as it is.
			if (cancelPendingTimeout > 0)
			{
				cancelTimeoutSocket = this.getQueryTimeoutSocket();
				saveTimeout = cancelTimeoutSocket.getSoTimeout();
				// The stored timeout is in seconds and setSoTimeout takes milliseconds, so 5
				// becomes 5000. The previous value is kept in saveTimeout and put back in the
				// finally block.
				cancelTimeoutSocket.setSoTimeout(cancelPendingTimeout * 1000);
			}
			cancelPendingStatement.processCancelResponse();
		}
		catch (Exception ex)
		{
			if (ex instanceof SQLException)
			{
				SQLException sqlEx = (SQLException) ex;

				// Check for the internal socket timeout
				// 'SOCKETTIMEOUT' in the error message
				if (sqlEx.getMessage().indexOf(INTERNAL_SOCKET_TIMEOUT) != -1)
				{
					try
					{
						cancelTimeoutSocket.close();
					}
					catch (IOException ignored)
					{
					} // OK for conn to already be broken in this case
					// Detaches this implementation from the logical connection that had the
					// pending cancel, so that connection no longer uses this broken link.
					cancelPendingConnection.implConnection = null;

					// Report the connection as lost
					throw exceptions.getException(6106, "08S01");
				}
				else
				{
					throw sqlEx;
				}
			}
		}
		finally
		{
			try
			{
				// The socket is only set when a positive timeout was applied, so only then is its
				// original timeout restored.
				if (cancelTimeoutSocket != null)
				{
					cancelTimeoutSocket.setSoTimeout(saveTimeout);
				}
			}
			catch (SocketException ignored)
			{
			}
		}
	}

	/**
	 * These hooks return the value actually applied. By default that is the value passed in, with
	 * no backend call.
	 */
	protected String setClientApplicationName(String clientApplicationName)
		throws SQLException
	{
		return clientApplicationName;
	}

	protected String setApplicationName(String applicationName)
		throws SQLException
	{
		return applicationName;
	}

	protected String setClientHostName(String clientHostName)
		throws SQLException
	{
		return clientHostName;
	}

	protected String setClientUser(String clientUser) throws SQLException
	{
		return clientUser;
	}

	protected String setClientAccountingInfo(String clientAccountingInfo)
		throws SQLException
	{
		return clientAccountingInfo;
	}

	protected String setAccountingInfo(String accountingInfo)
		throws SQLException
	{
		return accountingInfo;
	}

	protected String setClientProgramID(String clientProgramID)
		throws SQLException
	{
		return clientProgramID;
	}

	protected String setProgramID(String programID) throws SQLException
	{
		return programID;
	}

	protected void processClientMonitoringProperties() throws SQLException
	{
		String clientApplicationName =
			connectProps.get("applicationName");

		String clientUser = connectProps.get("clientUser");

		String clientHostName =
			connectProps.get("clientHostName");

		String clientAccountingInfo =
			connectProps.get("accountingInfo");

		String clientProgramID =
			connectProps.get("programID");

		// Failover is turned off while the client-information properties are sent, and the
		// caller's mode is restored in the finally block even if a send throws.
		int saveFailoverMode = connection.failoverMode;
		connection.failoverMode = 0;
		try
		{
			// A null or empty property is never sent to the backend.
			if (clientApplicationName != null && clientApplicationName.length() != 0)
			{
				try
				{
					connection.setClientApplicationName(
						clientApplicationName);
				}
				catch (SQLException e)
				{
					// SQLState class 08 means a connection exception, which must fail the connect.
					// Any other failure is kept as a warning and the remaining properties are
					// still sent.
					if (e.getSQLState().startsWith("08"))
					{
						// Need to throw up a failure
						throw e;
					}

					warnings.addExceptionAsWarning(e);
				}
			}

			if (clientUser != null && clientUser.length() != 0)
			{
				try
				{
					connection.setClientUser(clientUser);
				}
				catch (SQLException e)
				{
					if (e.getSQLState().startsWith("08"))
					{
						// Need to throw up a failure
						throw e;
					}

					warnings.addExceptionAsWarning(e);
				}
			}

			if (clientHostName != null && clientHostName.length() != 0)
			{
				try
				{
					connection.setClientHostName(clientHostName);
				}
				catch (SQLException e)
				{
					if (e.getSQLState().startsWith("08"))
					{
						// Need to throw up a failure
						throw e;
					}

					warnings.addExceptionAsWarning(e);
				}
			}

			if (clientAccountingInfo != null && clientAccountingInfo.length() != 0)
			{
				try
				{
					connection.setClientAccountingInfo(clientAccountingInfo);
				}
				catch (SQLException e)
				{
					if (e.getSQLState().startsWith("08"))
					{
						// Need to throw up a failure
						throw e;
					}

					warnings.addExceptionAsWarning(e);
				}
			}

			if (clientProgramID != null && clientProgramID.length() != 0)
			{
				try
				{
					connection.setClientProgramID(clientProgramID);
				}
				catch (SQLException e)
				{
					if (e.getSQLState().startsWith("08"))
					{
						// Need to throw up a failure
						throw e;
					}

					warnings.addExceptionAsWarning(e);
				}
			}
		}
		finally
		{
			connection.failoverMode = saveFailoverMode;
		}
	}

	/**
	 * Default implementations for drivers that don't override them.
	 */
	protected int getHoldability()
	{
		// Returns -1 if the metadata lookup fails, because the SQLException is swallowed.
		try
		{
			return connection
				.getMetaData()
				.getResultSetHoldability();
		}
		catch (SQLException ignored)
		{
		}
		return -1;
	}

	protected boolean supportsReauthentication()
	{
		return false;
	}

	protected String getCurrentUser() throws SQLException
	{
		// An empty string here means the current user is not tracked.
		return "";
	}

	protected void setCurrentUser(String user, Properties info)
		throws SQLException
	{
	}

	protected void resetUser() throws SQLException
	{
	}

	public int getCancelPendingTimeout()
	{
		return cancelPendingTimeout;
	}

	public String getDatabaseName()
	{
		// Null when the property was never set.
		return connectProps.get("databaseName");
	}

	public String getServerCharsetAsCsvEncoding()
	{
		return null;
	}
}
