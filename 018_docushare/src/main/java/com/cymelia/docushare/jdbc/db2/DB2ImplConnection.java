/*
 * Turns connection properties into a live database session built from DRDA request and reply
 * objects, and carries out the connection-level operations on that session. open() first copies
 * and validates the properties into fields. login() then builds the DRDACommunication, a
 * big-endian reader and writer, and the login and transaction requests. After that, open() reads
 * server info and sets session special registers with one-off statements. Those statements, like
 * every statement made by createImplStatement, are recorded in implStatements, which endUnitOfWork
 * walks to free package sections and mark cursors closed. Most methods dereference comm, so open()
 * must complete before they are called.
 */
package com.cymelia.docushare.jdbc.db2;

import com.cymelia.docushare.db2util.UtilException;
import com.cymelia.docushare.jdbc.db2.drda.DRDAByteOrderedDataReader;
import com.cymelia.docushare.jdbc.db2.drda.DRDAByteOrderedDataWriter;
import com.cymelia.docushare.jdbc.db2.drda.DRDACancelRequest;
import com.cymelia.docushare.jdbc.db2.drda.DRDACommunication;
import com.cymelia.docushare.jdbc.db2.drda.DRDAConstants;
import com.cymelia.docushare.jdbc.db2.drda.DRDALoginRequest;
import com.cymelia.docushare.jdbc.db2.drda.DRDATransactionRequest;
import com.cymelia.docushare.jdbc.db2base.BaseClassUtility;
import com.cymelia.docushare.jdbc.db2base.BaseDriverPropertyInfos;
import com.cymelia.docushare.jdbc.db2base.BaseEscapeTranslator;
import com.cymelia.docushare.jdbc.db2base.BaseImplConnection;
import com.cymelia.docushare.jdbc.db2base.BaseImplDatabaseMetaData;
import com.cymelia.docushare.jdbc.db2base.BaseImplResultSet;
import com.cymelia.docushare.jdbc.db2base.BaseImplStatement;
import com.cymelia.docushare.jdbc.db2base.BaseSQL;

import java.net.Socket;
import java.net.SocketException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.LinkedList;
import java.util.Properties;

/**
 * Most state lives in public fields. This instance is handed to every DB2ImplStatement, DRDA
 * request and metadata object it creates, so those objects can reach the fields directly.
 */
public class DB2ImplConnection extends BaseImplConnection {
    static private String footprint = "$Revision:   3.101.2.0  $";

    // Variables for connected Host
    public DRDAByteOrderedDataWriter dataWriter;
    /**
     * Together with dataWriter above, the reader for the connection's own requests. login()
     * replaces both on every attempt with big-endian instances built on the new comm, and close()
     * closes them.
     */
    public DRDAByteOrderedDataReader dataReader;
    /**
     * Session to host and port. login() creates a new one on each attempt, so a retry in open()
     * simply replaces the earlier instance. The server facts that later methods branch on
     * (serverOS, serverType, supportsXA, SQLAMLevel, packageManager) are read from it.
     */
    public DRDACommunication comm;
    /**
     * Defaults to false and changes only through setIsUDBCompatible and unsetIsUDBCompatible;
     * within this class only isUDBCompatible() reads it.
     */
    private boolean isUDBCompatible;
    /**
     * Set to true by open(). On an XA connection, commitTransaction and rollbackTransaction
     * contact the server only while this is true.
     */
    public boolean inLocalTransaction;
    /**
     * Copy of the inherited isXAConnection, taken in open(); the methods here test isXAConnection
     * itself.
     */
    public boolean isXAImplConn;

    // Variables cancel requests
    DRDACancelRequest cancelRequest;
    public byte[] cancelToken;

    // Variables for Statements created from this connection
    LinkedList implStatements;

    // User-specified Properties
    public String cancelHost;
    /**
     * cancelHost and cancelPort are copied from host and port while properties are read, so
     * setUpCancelRequest opens its second session to the same address.
     */
    public String cancelPort;
    public String databaseName;
    public String addToCreateTable;
    public String collectionId;
    public String packageCollection;
    public String dynSectionsString;
    /**
     * Reset to TRANSACTION_READ_COMMITTED by open(). setTransactionIsolation only stores a
     * validated level here and sends nothing to the server.
     */
    public int transactionIsolationLevel;
    public String grantee;
    public String grantExecute;
    public String replacePackage;
    public String packageOwner;
    public String defaultQualifier;
    public String user;
    public String password;
    public String host;
    public String port;
    /**
     * Raw withholdcursors property text. createImplStatement hands it to each statement through
     * Boolean.valueOf, so null or anything other than "true" in any case yields false.
     * holdCursorsOverCommit is derived from it separately.
     */
    public String holdCursor;
    public String stripNewlines;
    public String alternateID;

    /**
     * True unless exposeCtsIncompatibleOptions() lets the withholdcursors property be read, in
     * which case it follows that property.
     */
    public boolean holdCursorsOverCommit;

    public boolean catalogIncludesSynonyms;
    public String codePageOverride;
    /**
     * Forced to false unless exposeCtsIncompatibleOptions() is true, in which case it comes from
     * the batchPerformanceWorkaround property.
     */
    public boolean batchPerformanceWorkaround;
    /**
     * After property processing this holds the mechanism that login() passes to the login request.
     * When the two properties differ and this one was ClearText, it takes authenticationMethod's
     * value.
     */
    public String securityMechanism;
    public String authenticationMethod;

    public String charSetFor65535;
    public String catalogSchema;
    public boolean useCurrentSchema;
    // cleared in open() for server types that do not get client info
    private boolean sendClientInfo = true;
    public boolean allowImplicitResultSetCloseForXA;
    /**
     * Parsed with Integer.parseInt during open(), so a missing or non-numeric
     * resultsetMetaDataOptions value makes open() fail with NumberFormatException.
     */
    public int resultSetMetaDataOptions = 0;
    public boolean enableCancelTimeout;
    /**
     * Stays true unless the AutoCommitResults property is present; in that case only "true" in any
     * case keeps it true.
     */
    public boolean autoCommitResults = true;
    public String servicePrincipalName;
    public boolean isKerberosConnection;
    /**
     * Stays false unless skipConnectionChecks is present and reads "true" in any case.
     */
    public boolean skipConnectionChecks;
    public String encryptionMethod;
    /**
     * Held within 32767 to 2097152; an absent property gives the maximum. For example, 1000
     * becomes 32767, 65536 is kept, and 4000000 becomes 2097152.
     */
    public int queryBlockSize;
    // JDBC type code used to describe XML columns: BLOB, CLOB, or SQLXML
    public int xmlDescribeType;

    // keystore, truststore
    public String keyPassword;
    public String keyStore;
    public String keyStorePassword;
    public String trustStore;
    public String trustStorePassword;
    /**
     * The initializer is overwritten when properties are read. new Boolean gives true only for the
     * text "true" in any case, so any other value, or none, turns validation off.
     */
    public boolean validateServerCertificate = true;
    public String hostNameInCertificate;

    public String currentFunctionPath;
    /**
     * When non-empty, it is padded with '0' characters or cut so that it is exactly 8 characters
     * long.
     */
    public String clientProgramID;

    // Various
    public String clientAppName;
    /**
     * True after open(). startManualTransactionMode clears it without a server call, and
     * stopManualTransactionMode sets it again only after its commit succeeds.
     */
    public boolean inAutoCommit;
    /**
     * Built in login() on the same reader and writer as the login request, and reused by
     * commitTransaction and the no-argument rollbackTransaction.
     */
    protected DRDATransactionRequest transactionRequest;
    public DRDALoginRequest loginRequest;
    /**
     * Value of CURRENT SCHEMA, read once just before setCurrentUser first changes the schema, so
     * resetUser can restore it. It stays null, and resetUser skips the schema, if no switch ever
     * changed it. It is never cleared, so later switches restore the first captured value.
     */
    private String origSchema = null;
    /**
     * Same pattern for CURRENT PATH: captured once by setCurrentUser before its first SET PATH,
     * and restored by resetUser.
     */
    private String origPath = null;
    /**
     * The last path value setCurrentUser sent, starting from origPath. The next user switch edits
     * this string rather than reading the path from the server again.
     */
    private String currentPath = null;
    /**
     * Created lazily and shared by createImplDatabaseMetaData and getCurrentUser, so both use one
     * instance.
     */
    DB2ImplDatabaseMetaData databaseMetaData;

    /**
     * The single quote set here is the quoting character passed into every BaseSQL this class
     * builds, matching the doubled '' escaping in its generated SQL literals; implStatements
     * starts empty.
     */
    public DB2ImplConnection() {
        quotingChar = '\'';
        implStatements = new LinkedList();
    }

    /**
     * Registers each connection property as a name, a description, a default and an optional array
     * of allowed values. readAndProcessConnectionProperties later reads the chosen values through
     * connectProps.
     */
    protected void getImplPropertyInfo(BaseDriverPropertyInfos baseDriverPropertyInfos) {
        baseDriverPropertyInfos.put("databaseName", "Database name, Used for connections to UDB", null, null,
                false);
        baseDriverPropertyInfos.put("portNumber", "Port number", "50000", null, false);
        baseDriverPropertyInfos.put("locationName", "Location Name, Used for connections to OS/390, zOS, and AS/400",
                null, null, false);
        baseDriverPropertyInfos.put("password", "Login Password", "", null, false);
        baseDriverPropertyInfos.put("user", "User name", "", null, false);
        baseDriverPropertyInfos.put("ServerName", "Name of server to connect to", null, null, false);
        baseDriverPropertyInfos.put("packageCollection", "Collection where the system packages reside",
                DRDAConstants.DEFAULT_COLLECTION_ID_PROP, null, false);
        baseDriverPropertyInfos.put("createDefaultPackage", "Creates DB2 JDBC Default Package.",
                DRDAConstants.DEFAULT_NEGATIVE_PROP, null, false);
        baseDriverPropertyInfos.put("dynamicSections", "Specifies the number of statements\tthat the the DB2 "
                + "driver package can\tprepare for a single user.",
                DRDAConstants.DEFAULT_DYNAMIC_SECTIONS_STRING, null, false);
        baseDriverPropertyInfos.put("grantee", "The userId to GRANT execute privileges to",
                DRDAConstants.DEFAULT_GRANTEE_PROP, null, false);
        baseDriverPropertyInfos.put("grantExecute", "Performs GRANT execute privileges to the specified grantee",
                DRDAConstants.DEFAULT_AFFIRMATIVE_PROP, null, false);
        baseDriverPropertyInfos.put("packageOwner", "Owner of the package.", null, null, false);
        baseDriverPropertyInfos.put("replacePackage", "Replace Existing Package",
                DRDAConstants.DEFAULT_NEGATIVE_PROP, null, false);
        baseDriverPropertyInfos.put("allowImplicitResultSetCloseForXA",
                "Allows server to implicitly close resultSets", DRDAConstants.DEFAULT_AFFIRMATIVE_PROP, null, false);
        baseDriverPropertyInfos.put("catalogSchema",
                "Allows user to specify alternate catalog for catalog functions", null, null, false);
        baseDriverPropertyInfos.put("useCurrentSchema",
                "Restricts unqualified catalog queries and wildcard queries to the current schema",
                DRDAConstants.DEFAULT_NEGATIVE_PROP, null, false);
        baseDriverPropertyInfos.put("enableCancelTimeout",
                "Subjects cancel requests to same query timeout value as the statement",
                DRDAConstants.DEFAULT_NEGATIVE_PROP, null, false);

        baseDriverPropertyInfos.put("charSetFor65535", "Specifies charset for translating binary data", "", null,
                false);

        baseDriverPropertyInfos.put("addtoCreateTable", "Specifies the String to append to each CREATE statement.",
                null, null, false);

        // Strip Newline Chars from SQL String
        baseDriverPropertyInfos.put("stripNewlines", "Strips newline characters from SQL statements before prepare.",
                DRDAConstants.DEFAULT_NEGATIVE_PROP, null, false);
        baseDriverPropertyInfos.put("alternateID", "Alternate Schema for qualifying database objects.", null, null,
                false);
        baseDriverPropertyInfos.put("codePageOverride", "Code page override", null, null, false);
        // One value array serves both securityMechanism and authenticationMethod, which share the
        // ClearText default. readAndProcessConnectionProperties rejects a pair that differs unless
        // one side is ClearText.
        final String[] valueSet = { "None", "ClearText", "EncryptedPassword", "EncryptedUIDPassword", "Client",
                "Kerberos" };
        baseDriverPropertyInfos.put("securityMechanism", "Specifies securityMechanism for db connection", "ClearText",
                valueSet, false);
        baseDriverPropertyInfos.put("authenticationMethod", "Authentication method used to connect", "ClearText",
                valueSet, false);

        // type of encryption for the connection
        baseDriverPropertyInfos.put("encryptionMethod", "Type of encryption to use for the connection",
                "noEncryption", new String[] { "noEncryption", "DBEncryption", "requestDBEncryption", "SSL" }, false);

        // The allowed-values array limits XMLDescribeType to BLOB, CLOB or the empty default.
        // readAndProcessConnectionProperties compares the value ignoring case, so lower-case
        // spellings select the same type.
        baseDriverPropertyInfos.put("XMLDescribeType", "Specify whether the driver describes XML columns as BLOB "
                + "or CLOB", "", new String[] { "BLOB", "CLOB", "" }, false);

        // properties needed for SSL connection
        baseDriverPropertyInfos.put("keyStore", "The location of the key store used for SSL client authentication",
                "", null, false);
        baseDriverPropertyInfos.put("keyStorePassword", "The password needed to access the contents of the key store",
                "", null, false);
        baseDriverPropertyInfos
                .put(
                        "keyPassword",
                        "The password of the key in the key store used for SSL client authentication",
                        "",
                        null,
                        false);
        baseDriverPropertyInfos.put("trustStore", "The location of the trust store used for SSL server authentication",
                "", null, false);
        baseDriverPropertyInfos.put("trustStorePassword", "The password needed to access the contents of the"
                + " trust store", "", null, false);
        baseDriverPropertyInfos
                .put(
                        "validateServerCertificate",
                        "Specifies whether the driver will validate the server certificate returned" + " by the database server.", "true", null, false);
        baseDriverPropertyInfos
                .put(
                        "hostNameInCertificate",
                        "Specifies the name the driver will use to compare with the Common Name in the certificate returned"
                                + " by the database server during the SSL session establishment.", "", null, false);
        baseDriverPropertyInfos
                .put(
                        "currentFunctionPath",
                        "A comma separated list of schema names which identify the path to use when resolving unqualified"
                                + " function, data type, and stored procedure references.", "", null, false);

        // The same exposeCtsIncompatibleOptions() flag decides, in
        // readAndProcessConnectionProperties, whether withholdcursors and
        // batchPerformanceWorkaround are read at all, so this listing matches the behaviour.
        if (BaseClassUtility.exposeCtsIncompatibleOptions()) {
            baseDriverPropertyInfos.put("withholdcursors", "Hold Cursors Over Commit",
                    DRDAConstants.DEFAULT_AFFIRMATIVE_PROP, null, false);
            baseDriverPropertyInfos
                    .put(
                            "sendStreamAsBlob",
                            "Limits binary streams to the BLOB" + " datatype",
                            DRDAConstants.DEFAULT_NEGATIVE_PROP,
                            null, false);
        }
        // All of the following properties are "deprecated".

        baseDriverPropertyInfos.put("collectionId", "Deprecated.", null, null, false);
        // Although listed as deprecated, collectionId and defaultQualifier are still read into
        // fields, and an explicit collectionId can override packageCollection.
        baseDriverPropertyInfos.put("defaultQualifier", "Deprecated.", null, null, false);
        baseDriverPropertyInfos.put("packageName", "Deprecated.", DRDAConstants.DEFAULT_PACKAGE_NAME, null, false);
        baseDriverPropertyInfos.put("versionName", "Deprecated.", DRDAConstants.DEFAULT_VERNAME_PROP, null, false);
        baseDriverPropertyInfos.put("isolationLevel", "Deprecated.", DRDAConstants.DEFAULT_ISOLATION_LEVEL_PROP,
                null, false);
        baseDriverPropertyInfos.put("dropDefaultPackage", "Deprecated.", DRDAConstants.DEFAULT_NEGATIVE_PROP, null,
                false);
        baseDriverPropertyInfos.put("forceFixRow", "Deprecated.", DRDAConstants.DEFAULT_NEGATIVE_PROP, null, false);
    }

    /**
     * Returns one metadata object per connection, created on first use. getCurrentUser fills the
     * same field, so whichever runs first creates it.
     */
    public BaseImplDatabaseMetaData createImplDatabaseMetaData() throws SQLException {
        if (databaseMetaData == null) {
            databaseMetaData = new DB2ImplDatabaseMetaData(this);
        }
        return databaseMetaData;
    }

    /**
     * Unlike the metadata object, a new translator is made on every call.
     */
    public BaseEscapeTranslator createEscapeTranslator() throws SQLException {
        return new DB2EscapeTranslator(this);
    }

    /**
     * Exposes the main session's socket. comm is null until login() runs, so this needs a
     * completed open().
     */
    public Socket getQueryTimeoutSocket() {
        return comm.socket;
    }

    /**
     * Connects in a fixed order: reset local state, read properties, log in with fallbacks, read
     * server info and reject XA on servers without it, prepare the package manager, then set the
     * optional special registers and the application name. An exception that is not tolerated
     * along the way propagates out of open().
     */
    public void open() throws SQLException {
        // These defaults hold until the application changes them: auto-commit on, READ COMMITTED,
        // and a local transaction assumed.
        inAutoCommit = true;
        transactionIsolationLevel = Connection.TRANSACTION_READ_COMMITTED;
        inLocalTransaction = true;
        isXAImplConn = isXAConnection;

        // Must precede login(): host, port, securityMechanism and encryptionMethod are only set
        // here, and invalid combinations throw before any network traffic.
        readAndProcessConnectionProperties();

        // The first attempt keeps comm's default client code page. A failure is retried at most
        // once, by one of the two rules below, and the retry's own failure propagates.
        try {
            // -1 keeps the default client code page
            login(-1);
        } catch (SQLException e) {
            // First fallback: if the login request recorded that the security mechanism was not
            // supported and requestDBEncryption was asked for, encryption is dropped and login()
            // runs again with a new comm. setConnectionStatus(2) is called before the retry,
            // encryptionMethod stays noEncryption afterwards, and the original exception is
            // discarded when the retry succeeds.
            if ((loginRequest != null) && loginRequest.secMecNotSupported &&
                    encryptionMethod.equalsIgnoreCase("requestDBEncryption")) {
                // retry the connection with no data encryption
                encryptionMethod = "noEncryption";
                loginRequest.setSecurityMechanism(securityMechanism, encryptionMethod);
                setConnectionStatus(2);
                login(-1);
            }

            // if the connection failed with this exception then
            // retry login with code page 1208
            else if (e.getMessage().indexOf("0x119c") != -1) {
                // Second fallback: when the error message contains "0x119c", login is repeated
                // with 1208 passed as clientSBCS, replacing comm's default.
                login(1208);
            } else {
                // Any other login failure is rethrown unchanged.
                throw e;
            }
        }
        // Reached only after a successful login. Server info is set up before the XA check and
        // before the serverOS and serverType branches below. The package manager is initialised
        // with the loginRequest of the attempt that succeeded.
        comm.setServerInfo();
        // An XA connection to a server without XA support fails here with error 7094, even though
        // the login succeeded.
        if (isXAConnection && !comm.supportsXA) {
            // fatal XA datasources not supported on server
            throw comm.exceptions.getException(7094);
        }

        // Fix SQLAM level
        comm.fixSQLAMLevels();

        // Initialize the package manager with the login request.
        comm.packageManager.initialize(loginRequest);

        // Sets the CURRENT SQLID or CURRENT SCHEMA special register, only sent when specified.
        if (alternateID != null) {
            // alternateID is uppercased and its single quotes doubled before it goes into a
            // literal; for example, o'hara becomes 'O''HARA'. Servers with serverOS 3 get SET
            // CURRENT SQLID and all others get SET CURRENT SCHEMA. A failure here propagates and
            // fails open().
            String sql;
            DB2ImplStatement statement;
            if (comm.serverOS == 3) {
                sql = new String("SET CURRENT SQLID = '" + alternateID.toUpperCase().replace("'", "''") + "'");
                // Created through createImplStatement like any application statement, so it is
                // also added to implStatements.
                statement = (DB2ImplStatement) createImplStatement(1000, 1003);
                statement.setup(this, warnings);
                statement.setSQL(new BaseSQL(sql, 0, quotingChar, intoIsOptional, new DB2EscapeTranslator(this),
                        exceptions));
                statement.execute();
                statement.getNextResultType();
                statement.close();
            } else {
                sql = new String("SET CURRENT SCHEMA = '" + alternateID.toUpperCase().replace("'", "''") + "'");
                statement = (DB2ImplStatement) createImplStatement(1000, 1003);
                statement.setup(this, warnings);
                statement.setSQL(new BaseSQL(sql, 0, quotingChar, intoIsOptional, new DB2EscapeTranslator(this),
                        exceptions));
                statement.execute();
                statement.getNextResultType();
                statement.close();
            }
        }

        // set the function path special register
        if (currentFunctionPath != null && !currentFunctionPath.isEmpty()) {
            // The property text goes into SET PATH unquoted, so it must already be valid path
            // syntax, such as a comma-separated schema list. A failure is recorded as a warning
            // and open() carries on.
            try {
                String sql;
                DB2ImplStatement statement;
                sql = new String("SET PATH = " + currentFunctionPath);
                statement = (DB2ImplStatement) createImplStatement(1000, 1003);
                statement.setup(this, warnings);
                statement.setSQL(new BaseSQL(sql, 0, quotingChar, intoIsOptional, new DB2EscapeTranslator(this),
                        exceptions));
                statement.execute();
                statement.getNextResultType();
                statement.close();
            } catch (SQLException e) {
                // do not throw an exception if there was a set path error
                warnings.addExceptionAsWarning(e);
            }
        }

        // Don't send Application info on servers that don't support it.
        if (comm.serverType == 5 || comm.serverType == 2 || comm.serverType == 3 || comm.serverType == 1
                || comm.serverType == 5 || comm.serverType == 8) {
            // Only this line clears the flag and nothing sets it again. These server types
            // therefore never receive client information from setClientApplicationName,
            // setClientHostName, setClientUser or setClientAccountingInfo for the rest of the
            // connection.
            sendClientInfo = false;
        }

        // set the application name on the server
        if (sendClientInfo && clientAppName.length() > 0) {
            // Only a non-empty applicationName is sent; clientAppName must be non-null here
            // because its length is read.
            this.setClientApplicationName(clientAppName);
        }
    }

    /**
     * Builds a complete new session for one login attempt: comm, the big-endian writer and reader,
     * and the transaction and login requests, which share that reader and writer. A clientSBCS of
     * -1 keeps comm's default; any other value replaces it.
     */
    private void login(int clientSBCS) throws SQLException {
        comm = new DRDACommunication(this, host, port, exceptions);

        if (clientSBCS != -1) {
            comm.clientSBCS = clientSBCS;
        }
        // clientSBCS is assigned before this call and before the writer takes
        // comm.defaultCCSIDTransliterator, so any override is already set when both run.
        comm.setClientSideTransliteration();
        dataWriter = new DRDAByteOrderedDataWriter(comm, comm.defaultCCSIDTransliterator);
        dataWriter.setToBigEndian();
        dataReader = comm.createReader();
        dataReader.interpretAsBigEndian = true;
        transactionRequest = new DRDATransactionRequest(this, comm, dataReader, dataWriter);
        loginRequest = new DRDALoginRequest(this, comm, dataReader, dataWriter);
        // Uses securityMechanism after readAndProcessConnectionProperties has reconciled it with
        // authenticationMethod.
        loginRequest.setSecurityMechanism(securityMechanism, encryptionMethod);
        if (isXAConnection) {
            loginRequest.useTXNMGR = true;
        }
        try {
            loginRequest.submitRequest();
            loginRequest.processReply(warnings);
        } catch (SQLException e) {
            try {
                // Applies only to XA connections whose server lacks XA. With SQLAMLevel 7 or
                // higher and a release level that is null or starts with none of the listed
                // prefixes, the original error is rethrown; otherwise error 7094 replaces it. For
                // example, SQLAMLevel 6 gives 7094, and SQLAMLevel 8 with an unlisted release
                // rethrows the original.
                if (isXAConnection && (!comm.supportsXA)) {
                    // Report XA as not supported only for older server levels;
                    // otherwise rethrow the original error.
                    if (comm.SQLAMLevel >= 7
                            && (comm.ServerReleaseLevel == null || (!comm.ServerReleaseLevel.startsWith("SQL07")
                                    && !comm.ServerReleaseLevel.startsWith("DSN07")
                                    && !comm.ServerReleaseLevel.startsWith("V05R01")
                                    && !comm.ServerReleaseLevel.startsWith("V05R02") && !comm.ServerReleaseLevel
                                    .startsWith("V05R03")))) {
                        throw e;
                    } else {
                        throw comm.exceptions.getException(7094);
                    }
                }
                // Non-XA failures, and XA failures where supportsXA is true, keep their original
                // exception. A NullPointerException while inspecting comm is also turned back into
                // the original error.
                throw e;
            } catch (java.lang.NullPointerException ex) {
                // in case any object is null, then just throw the original
                throw e;
            }
        }
    }

    /**
     * Copies each connection property into its field, then normalises and checks the values: XML
     * type, program ID, query block size, collection ID, security mechanism, credentials and
     * database name. It throws before any network access when the security pair conflicts, when
     * user or password is missing for a mechanism that needs them, or when no database or location
     * name is given.
     */
    private void readAndProcessConnectionProperties() throws SQLException {
        collectionId = connectProps.get("collectionId");
        packageCollection = connectProps.get("packageCollection");
        databaseName = connectProps.get("databaseName");
        addToCreateTable = connectProps.get("addtoCreateTable");
        dynSectionsString = connectProps.get("dynamicSections");
        grantee = connectProps.get("grantee");
        grantExecute = connectProps.get("grantExecute");
        replacePackage = connectProps.get("replacePackage");
        packageOwner = connectProps.get("packageOwner");
        defaultQualifier = connectProps.get("defaultQualifier");
        user = connectProps.get("user");
        password = connectProps.get("password");
        host = connectProps.get("serverName");
        port = connectProps.get("portNumber");
        // The cancel session targets the same host and port as the main session.
        cancelHost = host;
        cancelPort = port;
        holdCursor = connectProps.get("withholdcursors");
        stripNewlines = connectProps.get("stripNewlines");
        alternateID = connectProps.get("alternateID");
        securityMechanism = connectProps.get("securityMechanism");
        encryptionMethod = connectProps.get("encryptionMethod");
        authenticationMethod = connectProps.get("authenticationMethod");
        charSetFor65535 = connectProps.get("charSetFor65535");
        // new Boolean(String) is true only for "true" ignoring case, so a missing or different
        // value gives false, here and in the similar lines below.
        catalogIncludesSynonyms = new Boolean(connectProps.get("catalogIncludesSynonyms")).booleanValue();
        codePageOverride = connectProps.get("codePageOverride");
        catalogSchema = connectProps.get("catalogSchema");
        useCurrentSchema = new Boolean(connectProps.get("useCurrentSchema")).booleanValue();
        enableCancelTimeout = new Boolean(connectProps.get("enableCancelTimeout")).booleanValue();
        allowImplicitResultSetCloseForXA = new Boolean(connectProps.get("allowImplicitResultSetCloseForXA"))
                .booleanValue();
        servicePrincipalName = connectProps.get("servicePrincipalName");
        // Integer.parseInt throws NumberFormatException for a missing or non-numeric value, which
        // fails open().
        resultSetMetaDataOptions = Integer.parseInt(connectProps.get("resultsetMetaDataOptions"));

        keyStore = connectProps.get("keyStore");
        keyStorePassword = connectProps.get("keyStorePassword");
        keyPassword = connectProps.get("keyPassword");
        trustStore = connectProps.get("trustStore");
        trustStorePassword = connectProps.get("trustStorePassword");
        validateServerCertificate = (new Boolean(connectProps.get("validateServerCertificate"))).booleanValue();
        hostNameInCertificate = connectProps.get("hostNameInCertificate");

        currentFunctionPath = connectProps.get("currentFunctionPath");

        clientProgramID = connectProps.get("programID");
        clientAppName = connectProps.get("applicationName");

        // The value must be present, since equalsIgnoreCase is called on it.
        String xmlType = connectProps.get("XMLDescribeType");
        if (xmlType.equalsIgnoreCase("BLOB")) {
            xmlDescribeType = Types.BLOB;
        } else if (xmlType.equalsIgnoreCase("CLOB")) {
            xmlDescribeType = Types.CLOB;
        } else {
            // The fallback type depends on the parent connection's JDBC 3 types setting: CLOB with
            // it, SQLXML without it.
            if (connection.getUseJDBC3Types()) {
                String typeName = "CLOB";
                xmlDescribeType = Types.CLOB;
            } else {
                String typeName = "SQLXML";
                xmlDescribeType = Types.SQLXML;
            }
        }
        // program id is padded or truncated to 8 characters
        if (clientProgramID != null && clientProgramID.length() != 0) {
            // expand to 8 characters
            while (clientProgramID.length() < 8) {
                // Example: "ABC" is padded to "ABC00000", while "PAYROLL123" skips the loop and is
                // then cut to "PAYROLL1". An empty or absent value is left as it is.
                clientProgramID = clientProgramID.concat("0");
            }
            // truncate to 8 characters
            clientProgramID = clientProgramID.substring(0, 8);
        }

        // get the query block size
        String blockSize = connectProps.get("queryBlockSize");
        // An absent value means the maximum. A present value must parse as an int and is then
        // clamped into range.
        if (blockSize != null) {
            queryBlockSize = Integer.parseInt(blockSize);
            // min size is 32767
            if (queryBlockSize < 32767) {
                queryBlockSize = 32767;
            }
            // max size is 2 MB
            else if (queryBlockSize > 2097152) {
                queryBlockSize = 2097152;
            }
        } else {
            queryBlockSize = 2097152;
        }
        String skipChecks = connectProps.get("skipConnectionChecks");
        if (skipChecks != null) {
            skipConnectionChecks = (new Boolean(skipChecks)).booleanValue();
        }

        String autoCommit = connectProps.get("AutoCommitResults");
        if (autoCommit != null) {
            autoCommitResults = (new Boolean(autoCommit)).booleanValue();
        }

        // An explicitly given collectionId overrides the default
        // packageCollection; otherwise packageCollection is used.
        if (collectionId == null) {
            // Examples: with no collectionId, packageCollection is uppercased and used.
            // collectionId "myColl" with packageCollection equal to
            // DRDAConstants.DEFAULT_COLLECTION_ID_PROP gives "MYCOLL". The same collectionId with
            // packageCollection "pkgs" gives "PKGS", because a non-default packageCollection wins.
            // packageCollection must be non-null in every branch.
            collectionId = packageCollection.toUpperCase();
        }
        else if (packageCollection.equalsIgnoreCase(DRDAConstants.DEFAULT_COLLECTION_ID_PROP) && collectionId != null
                && !collectionId.equalsIgnoreCase(DRDAConstants.DEFAULT_COLLECTION_ID_PROP)) {
            collectionId = collectionId.toUpperCase();
        } else {
            collectionId = packageCollection.toUpperCase();
        }

        if (BaseClassUtility.exposeCtsIncompatibleOptions()) {
            batchPerformanceWorkaround = (new Boolean(
                    connectProps.get("batchPerformanceWorkaround"))).booleanValue();
            holdCursorsOverCommit = (new Boolean(holdCursor)).booleanValue();
        } else {
            batchPerformanceWorkaround = false;
            holdCursorsOverCommit = true;
        }

        if (addToCreateTable != null) {
            addToCreateTable.toUpperCase();
        }

        // if one is clear text, allow the mismatch and set the security mechanism
        if (!securityMechanism.equalsIgnoreCase(authenticationMethod)) {
            // Examples: securityMechanism ClearText with authenticationMethod Kerberos becomes
            // Kerberos; Kerberos with ClearText stays Kerberos; Kerberos with EncryptedPassword
            // throws error 7116. Both values must be non-null.
            if (securityMechanism.equalsIgnoreCase("ClearText")) {
                securityMechanism = authenticationMethod;
            } else if (!authenticationMethod.equalsIgnoreCase("ClearText")) {
                throw exceptions.getException(7116);
            }
        }
        // Derived after reconciliation, so it reflects the mechanism login() actually passes on.
        isKerberosConnection = securityMechanism.equalsIgnoreCase("kerberos");
        // Null and empty are treated alike. Only the kerberos and client mechanisms, in any case,
        // may omit the user, and the password check below follows the same rule.
        if (user == null || user.length() == 0) {
            // allow null user for kerberos and client security
            if (!isKerberosConnection && !securityMechanism.equalsIgnoreCase("client")) {
                throw exceptions.getException(7091);
            }
        }
        if (password == null || password.length() == 0) {
            // allow null pwd for kerberos and client security
            if (!isKerberosConnection && !securityMechanism.equalsIgnoreCase("client")) {
                throw exceptions.getException(7092);
            }
        }

        // databaseName takes priority over locationName. Whichever is used is uppercased, and when
        // neither is given the connection fails with 7083.
        if (databaseName != null) {
            databaseName = databaseName.toUpperCase();
        } else {
            // Try LocationName
            databaseName = connectProps.get("locationName");
            if (databaseName != null) {
                databaseName = databaseName.toUpperCase();
            }
            if (databaseName == null) // If connectProp for locationName is not present the throw error
            {
                // property value not specified
                throw exceptions.getException(7083);
            }
        }
    }

    /**
     * Prepares a separate session to cancelHost and cancelPort with its own big-endian reader and
     * writer, stored in cancelRequest so that close() can release them. It does not touch comm
     * unless enableCancelTimeout is set, in which case the main socket must already exist. A
     * repeated call replaces cancelRequest.
     */
    public void setUpCancelRequest() throws SQLException {
        DRDACommunication cancelComm = new DRDACommunication(this, cancelHost, cancelPort, exceptions);
        cancelComm.setClientSideTransliteration();
        DRDAByteOrderedDataWriter dataWriter = new DRDAByteOrderedDataWriter(cancelComm,
                cancelComm.defaultCCSIDTransliterator);
        dataWriter.setToBigEndian();
        DRDAByteOrderedDataReader dataReader = cancelComm.createReader();
        dataReader.interpretAsBigEndian = true;
        cancelRequest = new DRDACancelRequest(this, cancelComm, dataReader, dataWriter);
        if (enableCancelTimeout) {
            // Copies the main socket's current read timeout, so reads on the cancel session time
            // out after the same interval. A SocketException is converted into an SQLException.
            try {
                // set cancel comm socket timeout to same as connection comm socket timeout
                cancelComm.getSocket().setSoTimeout(comm.getSocket().getSoTimeout());
            } catch (SocketException ex) {
                throw exceptions.getException(ex);
            }
        }

    }

    //Start a manual transaction mode.
    protected void startManualTransactionMode() throws SQLException {
        // Only the flag changes; nothing is sent to the server.
        inAutoCommit = false;
    }

    //Stop a manual transaction mode and commit the transaction
    protected void stopManualTransactionMode() throws SQLException {
        // The commit runs first, so if it throws, the connection stays in manual mode.
        commitTransaction();
        inAutoCommit = true;
    }

    //Tell the server to commit a local transaction
    protected void commitTransaction() throws SQLException {
        // Three cases. An XA connection inside a local transaction commits through commitXA when
        // comm.useBetaXAImplementation is set, and with request code 1 otherwise. A non-XA
        // connection commits with code 1. An XA connection outside a local transaction sends
        // nothing. Package sections are updated in every case, including when nothing was sent.
        if (isXAConnection && inLocalTransaction) {
            if (comm.useBetaXAImplementation) {
                transactionRequest.commitXA();
                transactionRequest.submitRequest();
                transactionRequest.processReply(warnings);
            } else {
                transactionRequest.submitRequest(1);
                transactionRequest.processReply(warnings);
            }
        } else if (!isXAConnection) {
            transactionRequest.submitRequest(1);
            transactionRequest.processReply(warnings);
        }
        comm.packageManager.updatePackageSections();
    }

    //Tell the server to roll back a local transaction
    protected void rollbackTransaction() throws SQLException {
        // Mirrors commitTransaction, using rollBackXA and request code 2; an XA connection outside
        // a local transaction again sends nothing, but package sections are still updated.
        if (isXAConnection && inLocalTransaction) {
            if (comm.useBetaXAImplementation) {
                transactionRequest.rollBackXA();
                transactionRequest.submitRequest();
                transactionRequest.processReply(warnings);
            } else {
                transactionRequest.submitRequest(2);
                transactionRequest.processReply(warnings);
            }
        } else if (!isXAConnection) {
            transactionRequest.submitRequest(2);
            transactionRequest.processReply(warnings);
        }
        comm.packageManager.updatePackageSections();
    }

    //Call this method when we have committed or rolled back a
    //transaction.  It goes through all of the statements associated with
    //the connection, frees their section numbers if they are no longer
    //needed, and marks cursors that are not held over commit as closed.
    public void endUnitOfWork(int transactionEnd) throws SQLException {
        // Visits statements newest first, because createImplStatement adds them at the head of the
        // list. Does nothing when implStatements is null.
        if (implStatements != null) {
            DB2ImplStatement implStatement = null;
            int length = implStatements.size();
            for (int i = 0; i < length; i++) {
                implStatement = (DB2ImplStatement) implStatements.get(i);

                // Only statements that are neither cursor selects nor stored procedures and have
                // no queued parameter sets give up their section. The token's sectionNumber is
                // then set to 0; when the token is null, only the free call is made.
                if ((!implStatement.isCursorSelect) && (!implStatement.isStoredProc)
                        && (implStatement.isParameterSetsEmpty()))
                {

                    comm.packageManager.freeThisSectionNumber(implStatement.packageConsistencyToken);
                    if (implStatement.packageConsistencyToken != null) {
                        implStatement.packageConsistencyToken.sectionNumber = 0;
                    }
                }

                //Set Cursor is Held indicator(Hold Cursor over Commit).
                if (implStatement.request != null) {
                    if (implStatement.request.isCursorHeldOpen) {
                        //Do nothing.
                    } else {
                        // In this branch isCursorHeldOpen is false, so copying it sets
                        // isCursorOpen and moreData to false. This is done on the statement's
                        // request, then on its single result set or on the first numResultSets
                        // entries of resultSetArray.
                        implStatement.request.isCursorOpen = implStatement.request.isCursorHeldOpen;
                        implStatement.request.moreData = implStatement.request.isCursorHeldOpen;
                        if (implStatement.resultSet != null) {
                            implStatement.resultSet.request.isCursorOpen = implStatement.resultSet.request.isCursorHeldOpen;
                            implStatement.resultSet.request.moreData = implStatement.resultSet.request.isCursorHeldOpen;
                        } else if (implStatement.resultSetArray != null) {
                            // resultSetArray must hold at least numResultSets non-null entries, or
                            // this loop throws.
                            for (int j = 0; j < implStatement.request.numResultSets; j++) {
                                implStatement.resultSetArray[j].request.isCursorOpen = implStatement.resultSetArray[j].request.isCursorHeldOpen;
                                implStatement.resultSetArray[j].request.moreData = implStatement.resultSetArray[j].request.isCursorHeldOpen;
                            }
                        }
                    }
                }

                // For server type 5 a rollback closes all cursors, held or not.
                if (comm.serverType == 5 && transactionEnd == 2) {
                    // Runs after the hold check, so for server type 5 with transactionEnd 2 it
                    // also closes cursors that were held.
                    if (implStatement.request != null) {
                        implStatement.request.isCursorOpen = false;
                        implStatement.request.moreData = false;
                        if (implStatement.resultSet != null) {
                            implStatement.resultSet.request.isCursorOpen = false;
                            implStatement.resultSet.request.moreData = false;
                        } else if (implStatement.resultSetArray != null) {
                            for (int j = 0; j < implStatement.request.numResultSets; j++) {
                                implStatement.resultSetArray[j].request.isCursorOpen = false;
                                implStatement.resultSetArray[j].request.moreData = false;
                            }
                        }
                    }
                }

            }
        }

    }

    //Create a Statement Implementation
    protected BaseImplStatement createImplStatement(int resultSetType, int resultSetConcurrency)
            throws SQLException {
        // Each statement gets its own big-endian reader from comm but shares the connection's
        // single dataWriter. Holdability is passed as Boolean.valueOf of the raw holdCursor text,
        // so it is true only for "true" in any case. addFirst puts the newest statement at the
        // head of implStatements.
        DB2ImplStatement implStmt = new DB2ImplStatement(this, resultSetType, resultSetConcurrency, exceptions);
        //Set the values.
        implStmt.setCursorHoldability(Boolean.valueOf(holdCursor));

        //Configuration stuff from the Driver.
        implStmt.setAddToCreateTable(addToCreateTable);
        DRDAByteOrderedDataReader dataReader = comm.createReader();
        dataReader.interpretAsBigEndian = true;
        implStmt.setReader(dataReader);
        implStmt.setWriter(dataWriter);
        implStatements.addFirst(implStmt);
        return implStmt;
    }

    protected int getTransactionIsolation() throws SQLException {
        return transactionIsolationLevel;
    }

    /**
     * Stores the level locally without contacting the server. TRANSACTION_NONE is accepted only
     * when comm.serverOS is 8. Otherwise it, like any unknown level, throws 7072 with the level as
     * the message argument and leaves the stored level unchanged. The four standard levels are
     * stored as given.
     */
    protected void setTransactionIsolation(int level) throws SQLException {
        switch (level) {
        case Connection.TRANSACTION_NONE:
            if (comm.serverOS != 8) {
                String strVal[] = { new String(Integer.toString(level)) };
                throw exceptions.getException(7072, strVal);
            } else {
                transactionIsolationLevel = level;
            }
            break;

        case Connection.TRANSACTION_READ_UNCOMMITTED:
        case Connection.TRANSACTION_READ_COMMITTED:
        case Connection.TRANSACTION_REPEATABLE_READ:
        case Connection.TRANSACTION_SERIALIZABLE:
            transactionIsolationLevel = level;
            break;

        default:
            String strVal[] = { new String(Integer.toString(level)) };
            throw exceptions.getException(7072, strVal);

        }

    }

    /**
     * Closes the connection's reader and writer, then those of the cancel and login requests when
     * present, and finally comm. A UtilException from any of these closes becomes an SQLException.
     */
    public void close() throws SQLException {
        try {
            if (dataReader != null)
                dataReader.close();
            if (dataWriter != null)
                dataWriter.close();
            if (cancelRequest != null) {
                if (cancelRequest.reader != null)
                    cancelRequest.reader.close();
                if (cancelRequest.writer != null)
                    cancelRequest.writer.close();
            }
            if (loginRequest != null) {
                if (loginRequest.reader != null)
                    loginRequest.reader.close();
                if (loginRequest.writer != null)
                    loginRequest.writer.close();
            }
        } catch (UtilException ex) {
            throw exceptions.getException(ex);
        }
        // The main session is closed only after the readers and writers of the main, cancel and
        // login paths.
        comm.close();
    }

    /**
     * Commits any open work and resets comm's transliterator pool; the session itself stays open.
     */
    public void reset() throws SQLException {
        commitTransaction();
        comm.transliteratorPool.reset();
    }

    public boolean isUDBCompatible() {
        return isUDBCompatible;
    }

    public void setIsUDBCompatible() {
        isUDBCompatible = true;
    }

    public void unsetIsUDBCompatible() {
        isUDBCompatible = false;
    }

    /**
     * The name is inserted verbatim into the SAVEPOINT statement, so it must be a valid
     * identifier. No escape translator is passed, unlike the statements that open() builds.
     */
    protected void setSavepoint(String name) throws SQLException {
        String sql = new String("SAVEPOINT " + name + " ON ROLLBACK RETAIN CURSORS");
        DB2ImplStatement implStatement = (DB2ImplStatement) this.createImplStatement(1000, 1003);
        implStatement.setup(this, warnings);
        implStatement.setSQL(new BaseSQL(sql, 0, quotingChar, intoIsOptional, null, exceptions));
        implStatement.execute();
        implStatement.getNextResultType();
        implStatement.close();
    }

    // The savepoint is released explicitly only for server type 9.
    protected void implicitReleaseSavepoint(String name) throws SQLException {
        // For any other server type this method does nothing.
        if (comm.serverType == 9) {
            String sql = new String("RELEASE SAVEPOINT " + name);
            DB2ImplStatement implStatement = (DB2ImplStatement) this.createImplStatement(1000, 1003);
            implStatement.setup(this, warnings);
            implStatement.setSQL(new BaseSQL(sql, 0, quotingChar, intoIsOptional, null, exceptions));
            implStatement.execute();
            implStatement.getNextResultType();
            implStatement.close();
        }
    }

    /**
     * Unlike implicitReleaseSavepoint, this sends the release for every server type.
     */
    protected void releaseSavepoint(String name) throws SQLException {
        String sql = new String("RELEASE SAVEPOINT " + name);
        DB2ImplStatement implStatement = (DB2ImplStatement) this.createImplStatement(1000, 1003);
        implStatement.setup(this, warnings);
        implStatement.setSQL(new BaseSQL(sql, 0, quotingChar, intoIsOptional, null, exceptions));
        implStatement.execute();
        implStatement.getNextResultType();
        implStatement.close();
    }

    /**
     * Rolls back to a named savepoint. Unlike the no-argument rollbackTransaction, it does not go
     * through transactionRequest or update package sections.
     */
    protected void rollbackTransaction(String name) throws SQLException {
        String sql = new String("ROLLBACK TO SAVEPOINT " + name);
        DB2ImplStatement implStatement = (DB2ImplStatement) this.createImplStatement(1000, 1003);
        implStatement.setup(this, warnings);
        implStatement.setSQL(new BaseSQL(sql, 0, quotingChar, intoIsOptional, null, exceptions));
        implStatement.execute();
        implStatement.getNextResultType();
        implStatement.close();
    }

    /**
     * Once properties are processed, databaseName is non-null and already uppercase, so this
     * returns it in upper case; it must not run before open().
     */
    public String getCatalog() throws SQLException {
        return databaseName.toUpperCase();
    }

    /**
     * Read from comm, so it is valid only after login.
     */
    public boolean supportsCancel() {
        return comm.supportsCancel;
    }

    public boolean supportsSelectStarCommaColumn() {
        return false;
    }

    public int getEmptyRowInsertSyntax() {
        return 4;
    }

    public boolean supportsQueryTimeout() {
        return false;
    }

    // Query the system catalogs to see if a column is an autoincrement column
    // Returns True if the column is an autoincrement column
    protected boolean getAutoIncrementAttribute(String tableName, String columnName) throws SQLException {
        // Returns true only when the catalog row marks the column as generated. Servers with
        // serverOS 3 are queried for DEFAULT and accept A, D or Y; other servers are queried for
        // GENERATED and accept A or D. A null table name, serverOS 8, or no matching row returns
        // false. Names are uppercased and their quotes doubled; for example, table o'rders becomes
        // 'O''RDERS'.
        String sql;
        DB2ImplStatement implStatement;
        BaseImplResultSet implResultSet;
        String generatedType = "";
        if ((tableName != null) && (comm.serverOS != 8)) {
            if (comm.serverOS == 3) {
                sql = new StringBuffer().append("SELECT DEFAULT FROM SYSIBM.SYSCOLUMNS").append(" WHERE ")
                        .append("TBNAME='").append(tableName.toUpperCase().replace("'", "''")).append("'")
                        .append("AND NAME='").append(columnName.toUpperCase().replace("'", "''")).append("'")
                        .toString();
                implStatement = (DB2ImplStatement) this.createImplStatement(1000, 1003);
                implStatement.setup(this, warnings);
                implStatement.setSQL(new BaseSQL(sql, 0, quotingChar, intoIsOptional, new DB2EscapeTranslator(this),
                        exceptions));
                implStatement.execute();
                implStatement.getNextResultType();
                implResultSet = implStatement.getNextResultSet();
                implResultSet.setImplStatement(implStatement);
                implResultSet.setWarnings(warnings);
                // Only the first row is read. With no row, generatedType stays empty and the
                // method returns false.
                if (implResultSet.fetchAtPosition(0)) {
                    generatedType = implResultSet.getData(1, 1).getString(-1, exceptions);
                }
                implResultSet.close();
                implStatement.close();
                if (generatedType.equalsIgnoreCase("A") || generatedType.equalsIgnoreCase("D")
                        || generatedType.equalsIgnoreCase("Y")) {
                    return true;
                }

            } else {
                // Get the Generated value for this column
                sql = new StringBuffer().append("SELECT GENERATED FROM SYSIBM.SYSCOLUMNS").append(" WHERE ").append(
                        "TBNAME='").append(tableName.toUpperCase().replace("'", "''")).append("'")
                        .append("AND NAME='").append(columnName.toUpperCase().replace("'", "''")).append("'")
                        .toString();
                implStatement = (DB2ImplStatement) this.createImplStatement(1000, 1003);
                implStatement.setup(this, warnings);
                implStatement.setSQL(new BaseSQL(sql, 0, quotingChar, intoIsOptional, new DB2EscapeTranslator(this),
                        exceptions));
                implStatement.execute();
                implStatement.getNextResultType();
                implResultSet = implStatement.getNextResultSet();
                implResultSet.setImplStatement(implStatement);
                implResultSet.setWarnings(warnings);
                if (implResultSet.fetchAtPosition(0)) {
                    generatedType = implResultSet.getData(1, 1).getString(-1, exceptions);
                }
                implResultSet.close();
                implStatement.close();
                if (generatedType.equalsIgnoreCase("A") || generatedType.equalsIgnoreCase("D")) {
                    return true;
                }
            }
        }
        return false;
    }

    protected String setClientApplicationName(String name) throws SQLException {
        String sql;
        DB2ImplStatement implStatement;

        // keep track of if we start the WLM call, for the exception handler.
        boolean luwStarted = false;

        // truncate string to max server supports
        if (name.length() > 255) {
            // Values longer than 255 characters are cut to their first 255. The method returns
            // this truncated name, without the quote doubling added below.
            name = name.substring(0, 255);
        }
        // single quotes doubled for use inside an SQL string literal
        String quotedName = name.replace("'", "''");

        // Nothing is sent when open() cleared sendClientInfo, but the truncated name is still
        // returned.
        if (sendClientInfo == true) {
            try {
                // Newer servers get the name as the third argument of SYSPROC.WLM_SET_CLIENT_INFO;
                // luwStarted is set first so that the catch below knows this path was taken. Other
                // servers use SET CLIENT APPLNAME, with settingSpecialRegister set on the
                // statement.
                if (comm.isLUW95orLater()) {
                    luwStarted = true;
                    sql = new String("CALL SYSPROC.WLM_SET_CLIENT_INFO(NULL,NULL,'" + quotedName + "',NULL,NULL)");
                    implStatement = (DB2ImplStatement) this.createImplStatement(1000, 1003);
                    implStatement.setup(this, warnings);
                    implStatement.setSQL(new BaseSQL(sql, 0, quotingChar, intoIsOptional, null, exceptions));
                    implStatement.execute();
                    implStatement.getNextResultType();
                    implStatement.close();
                } else {
                    sql = new String("SET CLIENT APPLNAME '" + quotedName + "'");
                    implStatement = (DB2ImplStatement) this.createImplStatement(1000, 1003);
                    implStatement.setup(this, warnings);

                    // we are setting the special register here
                    implStatement.settingSpecialRegister = true;
                    implStatement.setSQL(new BaseSQL(sql, 0, quotingChar, intoIsOptional, null, exceptions));
                    implStatement.execute();
                    implStatement.getNextResultType();
                    implStatement.close();
                }
            } catch (SQLException e) {
                // if the WLM call failed, fall back to SET CLIENT APPLNAME;
                // otherwise the error is ignored.
                if (luwStarted) {
                    // Fallback after a failed procedure call; if this statement also fails, its
                    // SQLException propagates. A failure on the direct SET CLIENT APPLNAME path is
                    // silently ignored.
                    sql = new String("SET CLIENT APPLNAME '" + quotedName + "'");
                    implStatement = (DB2ImplStatement) this.createImplStatement(1000, 1003);
                    implStatement.setup(this, warnings);
                    // we are setting the special register here
                    implStatement.settingSpecialRegister = true;
                    implStatement.setSQL(new BaseSQL(sql, 0, quotingChar, intoIsOptional, null, exceptions));
                    implStatement.execute();
                    implStatement.getNextResultType();
                    implStatement.close();
                }
            }
        }
        return name;
    }

    // set the client host name
    protected String setClientHostName(String name) throws SQLException {
        // truncate string to max server support
        if (name.length() > 255) {
            // Same 255-character cut as for the application name; the truncated value is returned
            // whether or not it was sent.
            name = name.substring(0, 255);
        }

        // Sends SET CLIENT WRKSTNNAME with quotes doubled. There is no procedure path here, and
        // any SQLException is ignored.
        if (sendClientInfo == true) {
            try {
                String sql;
                DB2ImplStatement implStatement;
                sql = new String("SET CLIENT WRKSTNNAME '" + name.replace("'", "''") + "'");
                implStatement = (DB2ImplStatement) this.createImplStatement(1000, 1003);
                implStatement.setup(this, warnings);

                // we are setting the special register here
                implStatement.settingSpecialRegister = true;
                implStatement.setSQL(new BaseSQL(sql, 0, quotingChar, intoIsOptional, null, exceptions));
                implStatement.execute();
                implStatement.getNextResultType();
                implStatement.close();
            } catch (SQLException e) {
                // ignore error
            }
        }
        return name;
    }

    // set the client user name
    protected String setClientUser(String name) throws SQLException {
        // truncate string to max server support
        if (name.length() > 255) {
            name = name.substring(0, 255);
        }

        // Sends SET CLIENT USERID with the name's quotes doubled. Any SQLException is ignored, and
        // the truncated name is returned.
        if (sendClientInfo == true) {
            try {
                String sql;
                DB2ImplStatement implStatement;
                sql = new String("SET CLIENT USERID '" + name.replace("'", "''") + "'");
                implStatement = (DB2ImplStatement) this.createImplStatement(1000, 1003);
                implStatement.setup(this, warnings);

                // we are setting the special register here
                implStatement.settingSpecialRegister = true;
                implStatement.setSQL(new BaseSQL(sql, 0, quotingChar, intoIsOptional, null, exceptions));
                implStatement.execute();
                implStatement.getNextResultType();
                implStatement.close();
            } catch (SQLException e) {
                // ignore error
            }
        }
        return name;
    }

    /**
     * Follows setClientApplicationName: a 255-character cut, doubled quotes, a procedure call on
     * newer servers with the accounting string as the fourth argument, and a fallback to SET
     * CLIENT ACCTNG only when that call fails. The SET CLIENT ACCTNG form sends
     * comm.ProductReleaseLevel as the first value and the accounting string as the second.
     */
    protected String setClientAccountingInfo(String accountingString) throws SQLException {
        String sql = "";
        DB2ImplStatement implStatement = null;

        // keep track of if we start the WLM call, for the exception handler.
        boolean luwStarted = false;

        // truncate string to max server supports
        if (accountingString.length() > 255) {
            accountingString = accountingString.substring(0, 255);
        }
        // single quotes doubled for use inside an SQL string literal
        String quotedAccounting = accountingString.replace("'", "''");

        if (sendClientInfo == true) {

            try {
                // If on LUW and it is 95 or later -- use SYSPROC.WLM_SET_CLIENT_INFO
                if (comm.isLUW95orLater()) {
                    luwStarted = true;
                    sql = new String("CALL SYSPROC.WLM_SET_CLIENT_INFO(NULL,NULL,NULL,'" + quotedAccounting
                            + "',NULL)");
                    implStatement = (DB2ImplStatement) this.createImplStatement(1000, 1003);
                    implStatement.setup(this, warnings);
                    implStatement.setSQL(new BaseSQL(sql, 0, quotingChar, intoIsOptional, null, exceptions));
                    implStatement.execute();
                    implStatement.getNextResultType();
                    implStatement.close();
                } else {
                    // the server's product release level is sent along with the accounting string
                    sql = new String("SET CLIENT ACCTNG '" + comm.ProductReleaseLevel + "','" + quotedAccounting
                            + "'");
                    implStatement = (DB2ImplStatement) this.createImplStatement(1000, 1003);
                    implStatement.setup(this, warnings);

                    // we are setting the special register here
                    implStatement.settingSpecialRegister = true;
                    implStatement.setSQL(new BaseSQL(sql, 0, quotingChar, intoIsOptional, null, exceptions));
                    implStatement.execute();
                    implStatement.getNextResultType();
                    implStatement.close();
                }
            } catch (SQLException e) {

                // if the WLM call failed, fall back to SET CLIENT ACCTNG;
                // otherwise the error is ignored.
                if (luwStarted) {
                    // A failure of this fallback propagates, whereas a failure on the direct SET
                    // CLIENT ACCTNG path is ignored.
                    sql = new String("SET CLIENT ACCTNG '" + comm.ProductReleaseLevel + "','" + quotedAccounting
                            + "'");
                    implStatement = (DB2ImplStatement) this.createImplStatement(1000, 1003);
                    implStatement.setup(this, warnings);

                    // we are setting the special register here
                    implStatement.settingSpecialRegister = true;
                    implStatement.setSQL(new BaseSQL(sql, 0, quotingChar, intoIsOptional, null, exceptions));
                    implStatement.execute();
                    implStatement.getNextResultType();
                    implStatement.close();
                }
            }
        }
        return accountingString;
    }

    // Override the BaseConnection method
    public boolean supportsIntegratedSecurity() {
        // Consistent with readAndProcessConnectionProperties, which lets the kerberos and client
        // mechanisms connect without a user or password.
        return true;
    }

    // Override the BaseConnection method
    public boolean requiresUserId() {
        return false;
    }

    // Whether or not the connection can be re-authenticated by the
    // connection pooling manager.
    protected boolean supportsReauthentication() {
        // True only for server types 0x09 and 0x0D.
        if (comm.serverType != 0x09 && comm.serverType != 0x0D)
            return false;
        return true;
    }

    // Retrieve the user name of the current connection.
    protected String getCurrentUser() throws SQLException {
        // Fills the shared databaseMetaData field when needed, so later createImplDatabaseMetaData
        // calls return the same object.
        if (databaseMetaData == null) {
            databaseMetaData = new DB2ImplDatabaseMetaData(this);
        }
        return databaseMetaData.getUserName();    // leave logic in the metadata.
    }

    // Re-authenticate the current connection with the provided user name.
    protected void setCurrentUser(String user,
            Properties cspProperties) throws SQLException {
        // Switches the session to another user, then adjusts CURRENT SCHEMA and CURRENT PATH from
        // the CURRENT_SCHEMA and CURRENT_PATH entries of cspProperties. A null properties object,
        // a missing entry or the marker "#USER#" means the new user is used; an empty entry leaves
        // that register unchanged. The original schema and path are read from the server before
        // their first change so that resetUser can restore them.
        DB2ImplStatement stmt;
        String sql;
        BaseImplResultSet rs;

        String schema = null;
        String afterPath = null;
        int setsch = 0;
        int setpath = 0;

        if (cspProperties != null) {
            schema = cspProperties.getProperty("CURRENT_SCHEMA");
            afterPath = cspProperties.getProperty("CURRENT_PATH");
        }

        // The authorization ID is uppercased and its quotes doubled; for example, dev'1 becomes
        // 'DEV''1'. Because this statement runs first, an exception here stops the switch before
        // schema or path are touched.
        String sqlAuth = new StringBuffer().append("set session authorization '")
                .append(user.toUpperCase().replace("'", "''")).append("'").toString();

        stmt = (DB2ImplStatement) this.createImplStatement(1000, 1003);
        stmt.setup(this, warnings);
        stmt.setSQL(new BaseSQL(sqlAuth, 0, quotingChar, intoIsOptional, null, exceptions));
        stmt.execute();
        stmt.getNextResultType();
        stmt.close();

        // A schema taken from the user keeps the argument's original case, unlike the
        // authorization ID above.
        if (schema == null || schema.equals("#USER#")) {
            schema = user;
            setsch = 1;
        } else {
            if (!schema.equals("")) setsch = 1;
        }

        if (setsch == 1) {

            // Read once per connection, just before the first schema change, using the column
            // value without conversion.
            if (origSchema == null) {
                sql = "select current_schema from sysibm.sysdummy1";
                stmt = (DB2ImplStatement) this.createImplStatement(1000, 1003);
                stmt.setup(this, warnings);
                stmt.setSQL(new BaseSQL(sql, 0, quotingChar, intoIsOptional, null, exceptions));
                stmt.execute();
                stmt.getNextResultType();
                rs = stmt.getNextResultSet();
                rs.fetchAtPosition(0);
                origSchema = rs.getData(1, 10).getStringNoConvert();
                stmt.close();
            }

            sql = new StringBuffer().append("SET CURRENT SCHEMA = '").append(schema.replace("'", "''")).append("'")
                    .toString();

            stmt = (DB2ImplStatement) this.createImplStatement(1000, 1003);
            stmt.setup(this, warnings);
            stmt.setSQL(new BaseSQL(sql, 0, quotingChar, intoIsOptional, null, exceptions));
            stmt.execute();
            stmt.getNextResultType();
            stmt.close();
        }

        // For a user-derived path, the current path text is edited: the first occurrence of
        // connection.currentUser is replaced by the new user, or the new user is appended after a
        // comma. Example: currentPath "SYSIBM,SYSFUN,U1", connection.currentUser "U1" and new user
        // "U2" give "SYSIBM,SYSFUN,U2"; if "U1" is absent, the result is "SYSIBM,SYSFUN,U1,U2".
        if (afterPath == null || afterPath.equals("#USER#")) {
            afterPath = user;
            setpath = 1;

            if (origPath == null) {
                sql = "select current_path from sysibm.sysdummy1";
                stmt = (DB2ImplStatement) this.createImplStatement(1000, 1003);
                stmt.setup(this, warnings);
                stmt.setSQL(new BaseSQL(sql, 0, quotingChar, intoIsOptional, null, exceptions));
                stmt.execute();
                stmt.getNextResultType();
                rs = stmt.getNextResultSet();
                rs.fetchAtPosition(0);
                origPath = rs.getData(1, 10).getStringNoConvert();
                currentPath = origPath;
                stmt.close();
            }
            // replace the current user in the path with the new user, or append it
            user = connection.currentUser;
            // From here on, user holds connection.currentUser rather than the method argument; the
            // new user is already in afterPath.
            StringBuffer fixPath = new StringBuffer(currentPath);

            int pos = fixPath.indexOf(user);
            if (pos != -1) {
                afterPath = fixPath.replace(pos, pos + user.length(), afterPath).toString();
            } else {
                fixPath.append(",");
                fixPath.append(afterPath);
                afterPath = fixPath.toString();
            }
        } else {
            // An explicit non-empty path is used verbatim, and an empty one leaves the path
            // unchanged.
            if (!afterPath.equals("")) setpath = 1;
        }

        if (setpath == 1) {
            // Needed when an explicit path is given on a connection that has not yet captured the
            // original path.
            if (origPath == null) {
                sql = "select current_path from sysibm.sysdummy1";
                stmt = (DB2ImplStatement) this.createImplStatement(1000, 1003);
                stmt.setup(this, warnings);
                stmt.setSQL(new BaseSQL(sql, 0, quotingChar, intoIsOptional, null, exceptions));
                stmt.execute();
                stmt.getNextResultType();
                rs = stmt.getNextResultSet();
                rs.fetchAtPosition(0);
                origPath = rs.getData(1, 10).getStringNoConvert();
                currentPath = origPath;
                stmt.close();
            }

            // afterPath is inserted unquoted, so it must already be valid path syntax.
            sql = new StringBuffer().append("SET PATH = ").append(afterPath).toString();

            stmt = (DB2ImplStatement) this.createImplStatement(1000, 1003);
            stmt.setup(this, warnings);
            stmt.setSQL(new BaseSQL(sql, 0, quotingChar, intoIsOptional, null, exceptions));
            stmt.execute();
            stmt.getNextResultType();
            stmt.close();
            // Recorded so that the next user switch edits this value.
            currentPath = afterPath;
        }

    }

    /**
     * Returns the session to connection.origUser, uppercased and with quotes doubled, then
     * restores schema and path only if setCurrentUser captured them. origSchema and origPath are
     * kept, so a later switch reuses the first captured values.
     */
    protected void resetUser() throws SQLException {
        String sqlAuth = new StringBuffer().append("set session authorization '").append(
                connection.origUser.toUpperCase().replace("'", "''")).append("'").toString();
        DB2ImplStatement stmt = (DB2ImplStatement) this.createImplStatement(1000, 1003);
        stmt.setup(this, warnings);
        stmt.setSQL(new BaseSQL(sqlAuth, 0, quotingChar, intoIsOptional, null, exceptions));
        stmt.execute();
        stmt.getNextResultType();
        stmt.close();

        if (origSchema != null) {
            String sql = new StringBuffer().append("SET CURRENT SCHEMA = '").append(origSchema.replace("'", "''"))
                    .append("'").toString();
            stmt = (DB2ImplStatement) this.createImplStatement(1000, 1003);
            stmt.setup(this, warnings);
            stmt.setSQL(new BaseSQL(sql, 0, quotingChar, intoIsOptional, null, exceptions));
            stmt.execute();
            stmt.getNextResultType();
            stmt.close();
        }
        if (origPath != null) {
            String sql = new StringBuffer().append("SET PATH = ").append(origPath).toString();
            stmt = (DB2ImplStatement) this.createImplStatement(1000, 1003);
            stmt.setup(this, warnings);
            stmt.setSQL(new BaseSQL(sql, 0, quotingChar, intoIsOptional, null, exceptions));
            stmt.execute();
            stmt.getNextResultType();
            stmt.close();
        }
    }

}
