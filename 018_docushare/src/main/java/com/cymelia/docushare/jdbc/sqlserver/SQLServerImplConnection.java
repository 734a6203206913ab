/*
 * Implements the server-specific side of a JDBC connection over the TDS protocol. open() reads the
 * connect properties into fields, builds a TDSConnection and takes its shared writer and reader,
 * logs in, and then queries the server's major version and maximum precision. The methods that
 * start, commit or roll back transactions, set isolation, switch catalogs, set savepoints or
 * impersonate a login each build a TDSExecuteRequest over that same conn, reader and writer. Each
 * one submits a single SQL batch, processes the reply and discards what is left of it. open() must
 * run before any of them, because they all use conn. Two small LIFO caches let result-set objects
 * be reused, and a static table maps native error numbers to SQLSTATE strings.
 */
package com.cymelia.docushare.jdbc.sqlserver;

import com.cymelia.docushare.jdbc.sqlserver.tds.TDSConnection;
import com.cymelia.docushare.jdbc.sqlserver.tds.TDSDTCRequest;
import com.cymelia.docushare.jdbc.sqlserver.tds.TDSExecuteRequest;
import com.cymelia.docushare.jdbc.sqlserver.tds.TDSLoginRequest;
import com.cymelia.docushare.jdbc.db2base.BaseDriverPropertyInfos;
import com.cymelia.docushare.jdbc.db2base.BaseEscapeTranslator;
import com.cymelia.docushare.jdbc.db2base.BaseImplConnection;
import com.cymelia.docushare.jdbc.db2base.BaseImplDatabaseMetaData;
import com.cymelia.docushare.jdbc.db2base.BaseImplStatement;

import java.net.Socket;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.LinkedList;
import java.util.Properties;

/**
 * Final subclass of BaseImplConnection. Most public fields are filled by open() and read by other
 * classes of the driver that hold this connection.
 */
public final class SQLServerImplConnection extends BaseImplConnection {
	private static String footprint = "$Revision:   3.76.1.4  $";

    // JDBC type used to describe XML columns
    public short xmlDescribeType;
    
    // Version of the TDS protocol in use
    public int protocolVersion;

    // Default scale for decimal or numeric output parameters
    public int defaultScale;

    // Indicates if each reply is processed fully
    public boolean fullyProcessReply;

    // Report the new date time types by default
    boolean reportDateTimeTypes;

    // Truncate/round fractional seconds etc to have at most 3 fractional seconds by default
    public boolean truncateFractionalSeconds;

    // Allow TIME values with fractional seconds to be retrieved as TIME
    public boolean fetchTWFSasTime;

    // Allow DATETIMEOFFSET values to be retrieved as TIMESTAMP
    public boolean fetchTSWTZasTimestamp;

    /** Connection to database used by this object. */
    TDSConnection conn;

    /** Indicates if a server-side cursor is to be used for result sets. */
    boolean useServerSideCursor;
    /** Indicates if implicit transactions are used when autocommit is off. */
    boolean useImplicitTransactions;

    /** Indicates if a describe parameter request should be send before sending the actual 
      * request. 
      */
    boolean describeParameters;

    /** Indicates if ODBC compatible names are computed for unnamed columns. */
    public boolean useODBCCompatibleComputeColumnNames;


    /** Contains the maximum number of rows to return for the next result set. */
    int maxRows;
    /** Contains the maximum size in bytes of a column for the next result set. */
    int maxFieldSize;
    /** Default value for max field size. */
    public static int defaultMaxFieldSize = Integer.MAX_VALUE;
    /** Maximum precision supported by the underlying server. */
    int maxPrecision = -1;      // lazy initialization

    /**
     * Both are taken from conn in open() and passed, together with conn, to every
     * TDSExecuteRequest and TDSDTCRequest built here, so they are null until open() runs.
     */
    public SQLServerByteOrderedDataWriter writer;
    public SQLServerByteOrderedDataReader reader;

    /**
     * Assigned only when the useServerSideUpdatableCursors property is present; otherwise it keeps
     * the Java default false.
     */
    public boolean useServerSideUpdatableCursors;
    /**
     * Holds PESSIMISTIC_CONCURRENCY unless the lockingMode property equals "optimistic", ignoring
     * case.
     */
    public int lockingModeConcurrency;

    /** Pessimistic concurrency lock type. */
    public static final int PESSIMISTIC_CONCURRENCY = 0;
    /** Optimistic concurrency lock type. */
    public static final int OPTIMISTIC_CONCURRENCY = 1;

    /** Indicates if preparedStatements send strings as NVARCHAR or VARCHAR. */
    boolean sendStringParametersAsUnicode;

    // Enables returning of trigger rowcount results
    boolean alwaysReportTriggerResults;

    /** States that define how string parameters are sent to the underlying server. */
    public int receiveStringParameterType;
    /**
     * Values for receiveStringParameterType, chosen in open() from the property of the same name.
     */
    public final static int NVARCHAR = 0;
    public final static int VARCHAR = 1;
    public final static int DESCRIBE = 2;

    /** Counter for the number of setCurrentUser calls */
    private int numOfSetCurrentUser = 0;

    /** Current database */
    private String currentDatabase;

    /** Original database */
    private String origDatabase;

    /** List of databases */
    private LinkedList databaseList = null;

    /** Maximum packet size used to communicated with the server */
    private static int MAX_PACKET_SIZE = 32767;

    /** 
     *  Creates a new SQLServerImplConnection object.
     */
    public SQLServerImplConnection() {
        // The single quote is the literal quoting character. maxFieldSize starts at the static
        // default, which is Integer.MAX_VALUE unless code assigns another value to
        // defaultMaxFieldSize before construction.
        quotingChar = '\'';
        intoIsOptional = true;
        maxFieldSize = defaultMaxFieldSize;
    }


    /**
     * Registers each supported connect property with its description, default text, allowed
     * choices (null when free-form) and a final flag that is true only for serverName. Several
     * defaults match the fallbacks open() applies when a property is absent, such as packetSize
     * "-1", defaultScale "4", transactionMode "implicit" and describeParameters "noDescribe".
     */
    protected void getImplPropertyInfo( BaseDriverPropertyInfos infos) {
        infos.put( "user", "Login ID", "", null, false);
        infos.put( "password", "Login Password", "", null, false);
        infos.put( "databaseName", "Database name", "", null, false);
        infos.put( "serverName", "Server name", "", null, true);
        infos.put( "portNumber", "Port number", "1433", null, false);
        infos.put( "selectMethod", "Select Method", "direct", new String[] { "cursor", "direct"}, false);
        infos.put( "sendStringParametersAsUnicode", "Send UCS2 String Parameters As Unicode", "true", new String[] { "false", "true"}, false);
        infos.put( "useServerSideUpdatableCursors", "Use SQLServer native cursors for result set updatabality", "false", new String[] { "false", "true"}, false);
        infos.put( "programName", "Name of the application program", "", null, false);
        infos.put( "hostProcess", "Workstation process ID number", "0", null, false);
        infos.put( "netAddress", "Workstation's network interface card address", "000000000000", null, false);
        infos.put( "WSID", "Workstation's ID", "", null, false);
        infos.put( "codePageOverride", "Code page override", "", null, false);
        infos.put( "alwaysReportTriggerResults", "Always Report Trigger Results", "false", new String[] { "false", "true"}, false);
        infos.put( "receiveStringParameterType", "Receive string parameter type", "nvarchar", new String[] { "varchar", "nvarchar", "describe"}, false);
		infos.put( "authenticationMethod", "Authentication method used to connect", "auto", new String[] { "auto", "Kerberos", "NTLM", "UserIdPassword", "type4","type2","none" }, false);
        infos.put( "packetSize", "Packet size", "-1", null, false);
        infos.put( "enableCancelTimeout", "Enable Cancel Timeout", "false", null, false);
        infos.put( "snapshotSerializable", "Determines the meaning of the TRANSACTION_SERIALIZABLE transaction isolation level", "false", null, false);
        infos.put( "transactionMode", "Transaction mode when autocommit is off", "implicit", new String[] {"implicit", "explicit"}, false);
        infos.put( "describeParameters", "Determines how string parameters are sent to the server", "noDescribe", new String[] {"describeIfString", "noDescribe"}, false);
        infos.put( "encryptionMethod", "Specifies the driver encryption method. The encryption method determines whether the driver encrypts and decrypts the data sent between the driver and the database server.", "NoEncryption", new String[] {"NoEncryption", "SSL", "RequestSSL", "LoginSSL"}, false);
        infos.put( "trustStore", "An override of javax.net.ssl.trustStore", "", null, false);
        infos.put( "trustStorePassword", "An override of javax.net.ssl.trustStorePassword", "", null, false);
        infos.put( "validateServerCertificate", "Specifies whether the driver will validate the server certificate returned by the database server.", "true", null, false);
        infos.put( "hostNameInCertificate", "Specifies the name the driver will use to compare with the Common Name in the certificate returned by the database server during the SSL session establishment.", "", null, false);
        infos.put("XMLDescribeType", "Specify whether the driver describes XML columns as LONGVARCHAR or LONGVARBINARY", "", new String[] { "LONGVARCHAR", "LONGVARBINARY", ""}, false);
        infos.put("longDataCacheSize", "Specifies the maximum amount of memory, in kilobytes, the driver will use to buffer long data", "2048", null, false); 
        infos.put("defaultScale", "Specifies the default scale for decimal or numeric output parameters", "4", null, false);
        infos.put("fetchTWFSasTime", "Allows column values with the TIME with fractional seconds (TWFS) data type (SQL Server 2008 or higher) to be returned as a JDBC TIME data type.", "false", new String[] { "false", "true"}, false);
        infos.put("fetchTSWTZasTimestamp", "Allows column values with the DATETIMEOFFSET data type (SQL Server 2008 or higher) to be returned as a JDBC TIMESTAMP data type.", "false", new String[] { "false", "true"}, false);
        infos.put("truncateFractionalSeconds", "Determines whether the driver will truncate literal and parameterized timestamp values to have only 3 fractional seconds.", "true", new String[] { "false", "true"}, false);

    }


    /**
     *  Connection interface implementation method: createDatabaseMetaData.
     */
    public BaseImplDatabaseMetaData createImplDatabaseMetaData() throws SQLException {
        return new SQLServerImplDatabaseMetaData();
    }

    /**
     * The translator is built on the owning connection object inherited from the base class, not
     * on the TDS connection.
     */
    public BaseEscapeTranslator createEscapeTranslator() throws SQLException {
        return new SQLServerEscapeTranslator(connection);
    }

    /**
     * Reuses the same conn, reader and writer as all other requests, so it is only usable after
     * open().
     */
    public TDSDTCRequest createTDSDTCRequest(){
        return new TDSDTCRequest(conn, reader, writer);
    }


    /** Top index of the ResultSet cache */
    private int implResultSetCacheIndex = -1;

    /** Top index of the Server-Side Cursor ResultSet cache */
    private int implResultSetServerSideCursorCacheIndex = -1;

    /** ResultSet cache size */
    private final int IMPL_RESULT_SET_CACHE_SIZE = 32;
    /**
     * Two fixed stacks of 32 slots each. The matching index fields point at the top entry and hold
     * -1 when a stack is empty.
     */
    private SQLServerImplResultSet[] implResultSetCache = new SQLServerImplResultSet[IMPL_RESULT_SET_CACHE_SIZE];
    private SQLServerImplResultSetServerSideCursor[] implResultSetServerSideCursorCache = 
        new SQLServerImplResultSetServerSideCursor[IMPL_RESULT_SET_CACHE_SIZE];

    /**
     * One scratch buffer per connection object, created with capacity 50 and exposed publicly for
     * conversion code to reuse.
     */
    public StringBuffer stringBufferForConversion = new StringBuffer(50);

    public boolean distributedTransactionCompleted = false;


    /** Get ResultSet from cache */
    public SQLServerImplResultSet getImplResultSet() {
        SQLServerImplResultSet implResultSet = null;

        // Pops the top entry, or returns null when the index is -1. For example, with the index at
        // 0, slot 0 is returned and the index becomes -1. The slot is not cleared, so the object
        // stays referenced by the array until a later push overwrites it.
        if (implResultSetCacheIndex >= 0)
            implResultSet = implResultSetCache[implResultSetCacheIndex--];

        return implResultSet;
    }

    /** Put ResultSet into cache */
    public void putImplResultSet(SQLServerImplResultSet implResultSet) {
        // Pushes only while there is room. At index 31 the stack is full and the object is
        // dropped. A pushed object may be handed out again by the next get, so callers must push
        // only objects they no longer use.
        if (implResultSetCacheIndex < (IMPL_RESULT_SET_CACHE_SIZE - 1))
            implResultSetCache[++implResultSetCacheIndex] = implResultSet;
    }

    /** Get Server-Side Cursor ResultSet from cache */
    public SQLServerImplResultSetServerSideCursor getImplResultSetServerSideCursor() {
        SQLServerImplResultSetServerSideCursor implResultSetServerSideCursor = null;

        // Same LIFO pop for server-side cursor result sets, kept in a separate stack so the two
        // types never mix. Returns null when the stack is empty.
        if (implResultSetServerSideCursorCacheIndex >= 0)
            implResultSetServerSideCursor = implResultSetServerSideCursorCache[implResultSetServerSideCursorCacheIndex--];

        return implResultSetServerSideCursor;
    }

    /** Put Server-Side Cursor ResultSet into cache */
    public void putImplResultSetServerSideCursor(SQLServerImplResultSetServerSideCursor implResultSetServerSideCursor) {
        // Same bounded push; once all 32 slots are filled, further objects are dropped.
        if (implResultSetServerSideCursorCacheIndex < (IMPL_RESULT_SET_CACHE_SIZE - 1))
            implResultSetServerSideCursorCache[++implResultSetServerSideCursorCacheIndex] = implResultSetServerSideCursor;
    }

    /** Open the connection */
    public void open() throws SQLException {
        // Now check to see how to deterimne how to send java string to underlying server
        String pType = connectProps.get("receiveStringParameterType");
        if (pType == null) {
        	// Default setting is to send strings as NVARCHAR
        	receiveStringParameterType = NVARCHAR;
        }
        else if (pType.equalsIgnoreCase("nvarchar")) {
        	// If the user has specified NVARCHAR, then we send strings as NVARCHAR
        	receiveStringParameterType = NVARCHAR;
        }
        else if (pType.equalsIgnoreCase("varchar")) {
        	// If the user has specified VARCHAR, then we send strings as VARCHAR
        	receiveStringParameterType = VARCHAR;
        } else if (pType.equalsIgnoreCase("describe")) {
        	// we send strings using describe
        	receiveStringParameterType = DESCRIBE;
        }
        else {
        	// If the user has specified anything else, then we assume NVARCHAR
        	receiveStringParameterType = NVARCHAR;
        }


        // Read the alwaysReportTriggerResults property
        String t = connectProps.get("alwaysReportTriggerResults");
        // Only the text "true", in any case, enables trigger results; an absent property or any
        // other text leaves them off.
        if ((t != null) && (t.equalsIgnoreCase("true"))) {
            alwaysReportTriggerResults = true;
        }
        else {
            alwaysReportTriggerResults = false;
        }

        //Check to see if a code page override string has been specified.  If so, then 
        //we send java string parameters as VARCHAR values
        String codePageOverride = connectProps.get("codePageOverride");

        String s = connectProps.get("sendStringParametersAsUnicode");

        
        // Outcomes: an absent property gives true, and "false" gives false. Any other value gives
        // true unless codePageOverride is non-empty, in which case warning 7016 naming this
        // property is added and false is used. An absent property still gives true even when a
        // code page override is set.
        if (s == null) {
            // If the user has not specified this property, we default to true
            sendStringParametersAsUnicode = true;
        } else {
            if (s.equalsIgnoreCase("false")) {
                // If the user has specified false, then we really shold send strings as VARCHARs
                sendStringParametersAsUnicode = false;
            }
            else
            {
                // If the user has specified true, we allow this only if a code page override has not
                // been explicitly provided
                if ((codePageOverride != null) && (codePageOverride.length() != 0))
                {
                    String str[] = new String[1];
                    str[0] = new String("sendStringParametersAsUnicode");
                    warnings.add(7016, str);
                    sendStringParametersAsUnicode = false;
                }
                else
                    sendStringParametersAsUnicode = true;
            }
        }

        String replyBufferSizeProp = connectProps.get("replyBufferSize");
        int replyBufferSize = 0;
        // A missing or unparsable replyBufferSize leaves 0, which is passed to TDSConnection
        // unchanged.
        if (replyBufferSizeProp != null)
            try { replyBufferSize = Integer.parseInt(replyBufferSizeProp); } catch (Exception e) {}

        // The packetSize property: -1 or any value above 63 uses the maximum packet size,
        // 0 means to not request a specific packet size and 1-63 specifies a requested
        // packet size in 512 byte increments.
        String packetSizeProp = connectProps.get("packetSize");
        // Worked values: "8" gives 8*512 = 4096 bytes, "0" gives 0, and "-1" or "64" gives 32767.
        // Text that fails to parse throws inside the try and keeps the 32767 set here.
        int packetSize = MAX_PACKET_SIZE;
        if (packetSizeProp != null) {
            try {
                int packetSizeCount = Integer.parseInt(packetSizeProp);
                if (packetSizeCount == -1 || packetSizeCount > 63)
                    packetSize = MAX_PACKET_SIZE;
                else if (packetSizeCount == 0)
                    packetSize = 0;
                else
                    packetSize = packetSizeCount * 512;
            } catch (Exception e) {}
        }

        // The long-data cache size comes from the owning connection object, not directly from
        // connectProps.
        int longDataCacheSize = connection.getLongDataCacheSize();

        // The value is dereferenced without a null check, so selectMethod must be present. Only
        // "cursor", ignoring case, turns server-side cursors on.
        useServerSideCursor = connectProps.get("selectMethod").equalsIgnoreCase("cursor");

        String mode = connectProps.get("transactionMode");
        // Implicit transactions are the default. Any transactionMode text other than "implicit"
        // selects explicit BEGIN TRAN handling in the transaction methods below.
        useImplicitTransactions = true;
        if (mode != null)
            useImplicitTransactions = mode.equalsIgnoreCase("implicit");

        mode = connectProps.get("describeParameters");
        // Only "describeIfString" turns parameter describing on; an absent property or any other
        // text leaves it off.
        describeParameters = false;
        if (mode != null)
            describeParameters = mode.equalsIgnoreCase("describeIfString");

        mode = connectProps.get("computeColumnNames");
        // ODBC-compatible names stay on unless computeColumnNames is exactly "false", ignoring
        // case.
        useODBCCompatibleComputeColumnNames = true;
        if (mode != null && mode.equalsIgnoreCase("false"))
            useODBCCompatibleComputeColumnNames = false;

        mode = connectProps.get("useServerSideUpdatableCursors");
        if (mode != null)
            useServerSideUpdatableCursors = mode.equalsIgnoreCase("true");

        // Processed XMLDescribeType
        String xmlDescribeTypeStr = connectProps.get("XMLDescribeType");
        // The value is dereferenced without a null check, so XMLDescribeType must be present. An
        // explicit LONGVARCHAR or LONGVARBINARY wins; anything else, including the empty default,
        // is decided by the connection's JDBC 3 types setting.
        if (xmlDescribeTypeStr.equalsIgnoreCase("LONGVARCHAR"))
            xmlDescribeType = Types.LONGVARCHAR;
        else if (xmlDescribeTypeStr.equalsIgnoreCase("LONGVARBINARY"))
            xmlDescribeType = Types.LONGVARBINARY;
        else {
            // Default is "LONGVARCHAR" when JDBC 3 types are used, "SQLXML" otherwise
            if (connection.getUseJDBC3Types()) {
                String xmlTypeName = "LONGVARCHAR";
                xmlDescribeType = Types.LONGVARCHAR;
            } else {
                String xmlTypeName = "SQLXML";
                xmlDescribeType = java.sql.Types.SQLXML;
            }
        }

        // Process TDS Protocol version
        String protocolVersionStr = connectProps.get("protocolVersion");
        // An absent value, or any text other than "7.0" or "7.1", gives 72. For example, "7.1"
        // gives 71 and "8.0" gives 72.
        if (null == protocolVersionStr)
            protocolVersion = 72;
        else {
            if (protocolVersionStr.equals("7.0") || protocolVersionStr.equals("7.1"))
                protocolVersion = 71;
            else
                protocolVersion = 72;
        }

        // Process default scale for output parameters
        String defaultScaleStr = connectProps.get("defaultScale");
        // Worked values: "6" gives 6 and "-2" is reset to 4. For "abc", parseInt throws before the
        // assignment, so 4 stays.
        defaultScale = 4;
        if (null != defaultScaleStr) {
            try {
                defaultScale = Integer.parseInt(defaultScaleStr);
                if (defaultScale < 0) defaultScale = 4;
            } catch (Exception e) {}
        }

        String fullyProcessReplyProp = connectProps.get("fullyProcessReply");
        // Only "true" enables full reply processing; absent or other text disables it.
        if (null != fullyProcessReplyProp &&
                fullyProcessReplyProp.equalsIgnoreCase("true"))
            fullyProcessReply = true;
        else
            fullyProcessReply = false;

        String reportDateTimeTypesProp = connectProps.get("reportDateTimeTypes");
        // The default is reversed here: only "false" disables date-time type reporting, and absent
        // or other text keeps it on.
        if (null != reportDateTimeTypesProp &&
                reportDateTimeTypesProp.equalsIgnoreCase("false"))
            reportDateTimeTypes = false;
        else
            reportDateTimeTypes = true;

        // Client connection properties sent with the login request.
        // A non-empty clientHostName overrides whatever was specified for WSID.

        String appName = connectProps.get("applicationName");
        String progID = connectProps.get("programID");
        String netAddr = connectProps.get("netAddress");
        String wsID = connectProps.get("WSID");
        String clientHostNameProp = connectProps.get("clientHostName");
        // Example: WSID "ws1" with clientHostName "hostA" sends "hostA", while an empty
        // clientHostName keeps "ws1".
        if( (clientHostNameProp != null) && (clientHostNameProp.length() != 0))
            wsID = clientHostNameProp;

        // Processed fetchTWFSasTime
        String fetchTWFSasTimeStr = connectProps.get("fetchTWFSasTime");
        // Like the next property, only the text "true" enables it; absent or other text gives
        // false.
        if (null != fetchTWFSasTimeStr && fetchTWFSasTimeStr.equalsIgnoreCase("true"))
            fetchTWFSasTime = true;
        else
            fetchTWFSasTime = false;
        
        // Processed fetchTSWTZasTimestamp
        String fetchTSWTZasTimestampStr = connectProps.get("fetchTSWTZasTimestamp");
        if (null != fetchTSWTZasTimestampStr && fetchTSWTZasTimestampStr.equalsIgnoreCase("true"))
            fetchTSWTZasTimestamp = true;
        else
            fetchTSWTZasTimestamp = false;

        // Processed truncateFractionalSeconds
        String truncateFractionalSecondsStr = connectProps.get("truncateFractionalSeconds");
        // Only "false" turns truncation off; absent or other text keeps it on.
        if (null != truncateFractionalSecondsStr && truncateFractionalSecondsStr.equalsIgnoreCase("false"))
            truncateFractionalSeconds = false;
        else
            truncateFractionalSeconds = true;

        // Create the TDS Connection
        conn = new TDSConnection(
        		connectProps.get("serverName"),
        		connectProps.get("portNumber"),
        		connectProps.get("user"),
        		connectProps.get("authenticationMethod"),     
        		connectProps.get("encryptionMethod"), 
        		replyBufferSize, packetSize, longDataCacheSize, codePageOverride,
        		connectProps, warnings, exceptions, connection
        		);

        // The writer and reader come from the new TDSConnection and must exist before the login
        // request, which is built on them.
        writer = conn.getWriter();
        reader = conn.createReader();

        // Now send the login request
        TDSLoginRequest loginReq = new TDSLoginRequest(conn, reader, writer, warnings,
                                                       conn.getUsername(), connectProps.get("password"), connectProps.get("databaseName"),
                                                       appName, progID, netAddr, wsID);
        // The login sends conn.getUsername() rather than the raw user property, so whatever name
        // TDSConnection settled on is used. Everything after this call sends requests over the
        // session that the login establishes, so this order must be kept.
        loginReq.submitRequest(null);

        TDSConnection temp;

        // Once the login is done, determine the major version of the server
        int majorVersionNumber = conn.getDatabaseMajorVersion();
        temp = conn;

        // Set the features supported by the server
        if (majorVersionNumber >= 9) {
            // A server with major version 9 or higher enables supportsDMLWithResults. The same
            // threshold gates snapshot isolation and reauthentication further down.
            supportsDMLWithResults = true;
        }

        // Must follow the login because it sends a query. Its fallback value means open() does not
        // fail if that query fails.
        cacheMaxPrecision();

        lockingModeConcurrency = PESSIMISTIC_CONCURRENCY;
        // Only "optimistic", ignoring case, switches to OPTIMISTIC_CONCURRENCY; anything else, or
        // an absent property, stays pessimistic.
        mode = connectProps.get("lockingMode");
        if (mode != null) {
            try {
                if (mode.equalsIgnoreCase("optimistic"))
                    lockingModeConcurrency = OPTIMISTIC_CONCURRENCY;
            } catch (Exception e) {}
        }
    }

    /**
     * Delegates to the TDS connection, which exists only after open().
     */
    public void close() throws SQLException {
        conn.close();
    }

    /**
     * Each statement gets the TDS connection and this object's exception factory, but not the
     * shared reader and writer.
     */
    protected BaseImplStatement createImplStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        return new SQLServerImplStatement( conn, resultSetType, resultSetConcurrency, exceptions);
    }

    public int getEmptyRowInsertSyntax() {
        return 1;
    }

    /**
     * Implicit mode sends SET IMPLICIT_TRANSACTIONS ON, while explicit mode opens a transaction at
     * once with BEGIN TRAN. This method and the other transaction methods follow the same
     * sequence: set the SQL, submit, process the reply while collecting warnings, then discard the
     * remaining reply bytes before returning.
     */
    protected void startManualTransactionMode() throws SQLException {
        TDSExecuteRequest request = new TDSExecuteRequest( conn, reader, writer );

        // In explicit mode a BEGIN TRAN is issued, otherwise implicit
        // transactions are switched on.

        if (useImplicitTransactions)
            request.setSQL("SET IMPLICIT_TRANSACTIONS ON");
        else
            request.setSQL("BEGIN TRAN");
        request.submitRequest(null);
        request.processReply(3, warnings);
        request.discardReplyBytes();

        // The flag on the shared TDS connection is set only after the reply is processed, so a
        // request that throws leaves it unchanged; explicit mode never sets it.
        if (useImplicitTransactions)
            conn.isTransactionImplicitOn = true;
    }

    /**
     * In implicit mode the server opens the next transaction with the next statement, so a guarded
     * COMMIT is enough. In explicit mode the IF covers only COMMIT TRAN, and the trailing BEGIN
     * TRAN always runs, so the connection stays inside a transaction after each commit.
     */
    protected void commitTransaction() throws SQLException {
        TDSExecuteRequest request = new TDSExecuteRequest( conn, reader, writer );
        if (useImplicitTransactions)
            request.setSQL("IF @@TRANCOUNT > 0 COMMIT TRAN");
        else
            request.setSQL("IF @@TRANCOUNT > 0 COMMIT TRAN BEGIN TRAN");
        request.submitRequest(null);
        request.processReply(3, warnings);
        request.discardReplyBytes();
    }

    protected void rollbackTransaction() throws SQLException {

        TDSExecuteRequest request = new TDSExecuteRequest( conn, reader, writer );
        // we put the rollback in its own batch so that no exception is thrown
        // if there is no transaction.
        request.setSQL(
                       "IF @@TRANCOUNT > 0 ROLLBACK TRAN");
        request.submitRequest(null);
        request.processReply(3, warnings);
        request.discardReplyBytes();
    }

    /**
     * Rolls back only to the named savepoint, leaving the enclosing transaction open. The guard
     * skips the statement when no transaction is active.
     */
    protected void rollbackTransaction(String savepointName) throws SQLException {

        TDSExecuteRequest request = new TDSExecuteRequest( conn, reader, writer );
        request.setSQL(
					   "IF @@TRANCOUNT > 0 ROLLBACK TRAN " + savepointName);
		request.submitRequest(null);
		request.processReply(3, warnings);
		request.discardReplyBytes();

    }

    protected void setSavepoint(String savepointName) throws SQLException {

        TDSExecuteRequest request = new TDSExecuteRequest( conn, reader, writer );
        
		if( (useImplicitTransactions) &&
		((connection.workarounds & 2) > 0 )) {
			request.setSQL(
						   "IF @@TRANCOUNT = 0 BEGIN BEGIN TRAN COMMIT END; SAVE TRAN " + savepointName);
			request.submitRequest(null);
			request.processReply(3, warnings);
			request.discardReplyBytes();
		}
		else{
			request.setSQL(
						   "IF @@TRANCOUNT = 0 BEGIN TRAN " +";" + " SAVE TRAN " + savepointName);
			request.submitRequest(null);
			request.processReply(3, warnings);
			request.discardReplyBytes();
		}
    }


    /**
     * Sends the commit and SET IMPLICIT_TRANSACTIONS OFF in both modes; in explicit mode the
     * second statement only restores the setting. Afterwards it clears the shared flag that
     * startManualTransactionMode sets.
     */
    protected void stopManualTransactionMode() throws SQLException {
        TDSExecuteRequest request = new TDSExecuteRequest( conn, reader, writer );
        // we put the commit in its own batch so that no exception is thrown
        // if there is no transaction.
        request.setSQL(
                       "IF @@TRANCOUNT > 0 COMMIT TRAN " +
                       "SET IMPLICIT_TRANSACTIONS OFF");
        request.submitRequest(null);
        request.processReply(3, warnings);
        request.discardReplyBytes();

        conn.isTransactionImplicitOn = false;
    }


    /**
     * Reports READ_COMMITTED without querying the server.
     */
    protected int getTransactionIsolation() throws SQLException {
        return Connection.TRANSACTION_READ_COMMITTED;
    }

    /**
     * Builds one SET TRANSACTION ISOLATION LEVEL statement from the JDBC level. With
     * snapshotSerializable set to "true", TRANSACTION_SERIALIZABLE is sent as SNAPSHOT. That case
     * and the level value 16 both throw exception 7023 on servers with major version below 9,
     * before anything is sent.
     */
    protected void setTransactionIsolation(int level) throws SQLException {
        String sql = new String("SET TRANSACTION ISOLATION LEVEL ");
        switch (level) {
        case Connection.TRANSACTION_READ_UNCOMMITTED:
            sql += "READ UNCOMMITTED";
            break;

        case Connection.TRANSACTION_READ_COMMITTED:
            sql += "READ COMMITTED";
            break;

        case Connection.TRANSACTION_REPEATABLE_READ:
            sql += "REPEATABLE READ";
            break;

        case Connection.TRANSACTION_SERIALIZABLE:
            String s = connectProps.get("snapshotSerializable");
            if (s == null || !s.equalsIgnoreCase("true"))
                sql += "SERIALIZABLE";
            else
	            if (conn.getDatabaseMajorVersion() < 9)
                    throw exceptions.getException(7023);
                else
                    sql += "SNAPSHOT";
            break;

        case 16:
            if (conn.getDatabaseMajorVersion() < 9)
                throw exceptions.getException(7023);
            else
                sql += "SNAPSHOT";
            break;

        default:
            break;

        };

        TDSExecuteRequest request = new TDSExecuteRequest( conn, reader, writer );
        request.setSQL(sql);
        request.submitRequest(null);
        request.processReply(3, warnings);
        request.discardReplyBytes();
    }

    /**
     * Returns the catalog as tracked by the TDS connection; no query is issued here.
     */
    protected String getCatalog() throws SQLException {
        return conn.getCatalog();
    }

    /**
     * Switches database with USE, quoting the name in brackets with each ']' doubled. For example,
     * "a]b" is sent as USE [a]]b].
     */
    protected void setCatalog(String catalog) throws SQLException {
        TDSExecuteRequest request = new TDSExecuteRequest( conn, reader, writer);
        request.setSQL("USE [" + escapeBracketName(catalog) + "]");
        request.submitRequest(null);
        request.processReply(3, warnings);
        request.discardReplyBytes();
    }

    /** Escapes a name for use inside square brackets. */
    private static String escapeBracketName(String name) {
        // Null passes through as null. Otherwise each ']' becomes "]]", so a bracket inside the
        // name stays part of the name.
        return name == null ? null : name.replace("]", "]]");
    }


    private void cacheMaxPrecision() {
        if (maxPrecision < 0) {
            try {
                TDSExecuteRequest execReq = new TDSExecuteRequest(conn, reader, writer);
                execReq.setSQL("select @@MAX_PRECISION");
                execReq.submitRequest(null);
                execReq.processReply(1, null);
                execReq.getRow(null);
                execReq.getColumnDataForRow(1, 4);
                maxPrecision = execReq.getColumn(1).data.getIntegerNoConvert();
                execReq.discardReplyBytes();
            }
            catch (SQLException ex) {
                maxPrecision = 28;
            }
        }
    }

    /**
     * Maps a native server error number to a five-character SQLSTATE, with grouped cases sharing
     * one state. For example, 2627 gives "23000" and 1205 gives "40001". Any number not listed,
     * including 0 or a negative value, gives "HY000".
     */
    public static String mapNativeErrorToSQLState(int nativeError) {
        switch (nativeError) {
        case 109:
        case 110:
        case 213:
            return "21S01";

        case 120:
        case 121:
            return "07008";

        case 168:
        case 220:
        case 232:
        case 236:
        case 237:
        case 238:
        case 240:
        case 244:
        case 246:
        case 248:
        case 535:
        case 1007:
            return "22003";

        case 170:
        case 229:
        case 230:
            return "42000";

        case 206:
        case 235:
        case 245:
        case 247:
        case 249:
        case 256:
        case 305:
        case 409:
        case 518:
        case 529:
            return "22018";

        case 207:
        case 1911:
            return "42S22";

        case 208:
        case 239:
        case 267:
        case 1906:
        case 2501:
        case 2706:
        case 3701:
        case 4401:
        case 4701:
        case 4902:
        case 4924:
            return "42S02";

        case 210:
        case 211:
        case 241:
        case 242:
        case 295:
        case 296:
        case 517:
            return "22007";

        case 221:
        case 233:
        case 234:
        case 272:
        case 273:
        case 515:
        case 544:
        case 547:
        case 1505:
        case 1508:
        case 2601:
        case 2615:
        case 2627:
        case 3604:
        case 3605:
        case 8101:
            return "23000";

        case 266:
        case 628:
        case 3902:
        case 3903:
        case 3906:
        case 3908:
        case 6401:
            return "25000";

        case 310:
            return "22025";

        case 512:
            return "21000";

        case 550:
            return "44000";

        case 919:
        case 926:
        case 3606:
        case 3607:
        case 3622:
        case 5701:
        case 5703:
            return "01000";

        case 1010:
            return "22019";

        case 1205:
        case 1211:
        case 7112:
            return "40001";

        case 1913:
            return "42S11";

        case 2705:
        case 2727:
        case 4506:
            return "42S21";

        case 2714:
            return "42S01";

        case 3718:
            return "42S12";

        case 4002:
        case 18456:
        case 18459:
            return "28000";

        case 4019:
        case 17809:
        case 18450:
        case 18458:
            return "08004";

        case 4060:
            return "08001";

        case 4409:
        case 4501:
        case 4502:
            return "21S02";

        case 8115:
        case 8152:
            return "22001";

        case 8134:
            return "22012";

        case 8153:
            return "01003";

        case 16902:
            return "HY109";

        case 16916:
            return "34000";

        case 16930:
        case 16931:
            return "24000";

        case 16934:
        case 16947:
            return "01001";

        default:
            return "HY000";
        }
    }

    /**
     * Fixed capability answers for the base class: cancel is supported, query timeout is not, no
     * user id is required, and XLOB handling on long var types is enabled.
     */
    public boolean supportsCancel() {
        return true;
    }

    public boolean supportsQueryTimeout() {
        return false;
    }

    public boolean requiresUserId() {
        return false;
    }

    protected boolean enableXlobOnLongVarX() {
        return true;
    }

    /**
     * Delegates to conn, so it is valid only after open().
     */
    public int getTDSVersion() {
        return conn.getTDSVersion();
    }

    /**
     * Only resets the TDS connection's transliterator pool; transaction, catalog and impersonation
     * state here are unchanged.
     */
    public void reset() throws SQLException {
        conn.resetTransliteratorPool();
    }

    /**
     * Returns the TDS connection's socket directly, so it is non-null only once conn exists.
     */
    public Socket getQueryTimeoutSocket() {
        return conn.socket;
    }

    /**
     * Uses the same major-version-9 threshold that open() applies to supportsDMLWithResults.
     */
    protected boolean supportsReauthentication() {

        int majorVersionServer = conn.getDatabaseMajorVersion();
        if(majorVersionServer >= 9)
            return true;
        else
            return false;
    }

    /** 
     * Returns the login name of the current user.
     */
        
    protected String getCurrentUser() throws SQLException {
        String user;
        TDSExecuteRequest req;

        // Sends select suser_sname() and reads column 1 of the single row as a string, then
        // discards the rest of the reply. No warnings collection is passed to processReply.
        req = new TDSExecuteRequest(conn, reader, writer);
        req.setSQL("select suser_sname()");
        req.submitRequest(null);
        req.processReply(1, null);
        req.getRow(null);
        req.getColumnDataForRow(1, 10);
        user = req.getColumn(1).data.getStringNoConvert();
        req.discardReplyBytes();
        return user;
    }


    /**
     * Switches the session to EXECUTE AS LOGIN for newUser in one batch. Unless props sets
     * REVERT_USER to "false", every earlier impersonation made by this method is first undone with
     * REVERT, restoring each level's database along the way. CURRENT_DATABASE in props may name a
     * database to switch to afterwards. On success the counter and the database stack each grow by
     * one, so calling repeatedly without reverting stacks impersonations.
     */
    protected void setCurrentUser(String newUser, Properties props) throws SQLException {

        String sqlStr = "";
        String actualNewDatabase = null;
        String actualRevertUser = null;
        int newDBTemp = 0;  // The variable takes three values, 
                            // (i)    0: no USE statement is needed
                            // (ii)   1: the database in use before this call is restored
                            // (iii)  2: the requested new database is switched to
        int revertOption = 1;

        // The first call records the starting catalog and puts it at the bottom of databaseList.
        // After each completed call, the list holds numOfSetCurrentUser + 1 entries, with
        // currentDatabase on top.
        if (null == origDatabase)
            origDatabase = currentDatabase = getCatalog();

        // The database in use at entry, kept to decide after the revert loop whether to switch
        // back to it.
        String tempCurrentDatabase = currentDatabase;

        if (null == databaseList) {
            databaseList = new LinkedList<String>();
            databaseList.add(origDatabase);
        }

        if (null != props) {
            actualNewDatabase = props.getProperty("CURRENT_DATABASE");
            actualRevertUser  = props.getProperty("REVERT_USER");
        }

        if (null != actualRevertUser && actualRevertUser.equalsIgnoreCase("false"))
            revertOption = 0;

        if (1 == revertOption) {
            String intermDB;

            // Unwinds from the most recent level: pop that level's database, compare it with the
            // one beneath, emit USE only when they differ, then REVERT. For example, list [A, B]
            // with a count of 1 yields "USE [A];REVERT;" and leaves the list as [A] with a count
            // of 0.
            while (numOfSetCurrentUser > 0) {
                currentDatabase = (String)databaseList.removeLast(); 
                intermDB = (String)databaseList.getLast(); 

                if (!currentDatabase.equalsIgnoreCase(intermDB)) {
                    sqlStr += "USE [" + escapeBracketName(intermDB) + "];";
                    currentDatabase = intermDB;
                }

                sqlStr += "REVERT;";

                numOfSetCurrentUser--;
            }
        }

        // Single quotes in the login name are doubled so it stays inside the literal; for example,
        // a'b is sent as 'a''b'.
        sqlStr += "Execute AS LOGIN = '" + (newUser == null ? null : newUser.replace("'", "''")) + "';"; 

        // When no new database is specified but reverting changed the database,
        // switch back to the database in use before this call
        if ((null == actualNewDatabase || actualNewDatabase.length() == 0) && !tempCurrentDatabase.equalsIgnoreCase(currentDatabase)) {
            // Continuing the example, a call that started in B with no CURRENT_DATABASE, and whose
            // revert loop moved to A, appends "USE [B];" and records B again.
            newDBTemp = 1;
            sqlStr += "USE [" + escapeBracketName(tempCurrentDatabase) + "];";
            actualNewDatabase = tempCurrentDatabase;
        }
        else if (null == actualNewDatabase || actualNewDatabase.length() == 0 || actualNewDatabase.equalsIgnoreCase(currentDatabase)) {
            // No USE is needed when no database was requested or the requested one is already
            // current, ignoring case.
            newDBTemp = 0;
        }
        else {
            newDBTemp = 2;
            sqlStr += "USE [" + escapeBracketName(actualNewDatabase) + "];";
        }

        TDSExecuteRequest request = new TDSExecuteRequest( conn, reader, writer);
        request.setSQL(sqlStr);
        request.submitRequest(null);
        request.processReply(3, warnings);
        request.discardReplyBytes();

        // Bookkeeping runs only after the reply is processed. currentDatabase changes only when a
        // USE was appended, and the resulting database is pushed so a later unwind knows which
        // database this level was in.
        numOfSetCurrentUser++;
        
        // Set the new database name
        if (0 != newDBTemp) 
            currentDatabase = actualNewDatabase;

        databaseList.add(currentDatabase);
    }   

    protected void resetUser() throws SQLException {
        String sqlStr = "";
        String intermDB;

        // Runs the same unwinding as setCurrentUser without a new EXECUTE AS, leaving only the
        // original database in the list and the counter at 0. For example, list [A, B, B] with a
        // count of 2 produces "REVERT;USE [A];REVERT;".
        while (numOfSetCurrentUser > 0) {
            currentDatabase = (String)databaseList.removeLast(); 
            intermDB = (String)databaseList.getLast(); 

            if (!currentDatabase.equalsIgnoreCase(intermDB)) {
                sqlStr += "USE [" + escapeBracketName(intermDB) + "];";
                currentDatabase = intermDB;
            }

            sqlStr += "REVERT;";

            numOfSetCurrentUser--;
        }

        TDSExecuteRequest request = new TDSExecuteRequest( conn, reader, writer);
        request.setSQL(sqlStr);
        request.submitRequest(null);
        request.processReply(3, warnings);
        request.discardReplyBytes();
    }



    /**
     * Exposes the underlying TDS connection, which is null until open() runs.
     */
    public TDSConnection getTDSConnection() {
        return conn;
    }

    /**
     * Set in open() and true unless the reportDateTimeTypes property is "false".
     */
    public boolean getReportDateTimeTypes() {
        return reportDateTimeTypes;
    }
}
