/*
 * Implements the shared part of a JDBC Statement on top of a driver-supplied BaseImplStatement.
 * preProcessSQL picks concurrency and scrolling strategies, rewrites the select list when a
 * framework strategy needs it and hands the SQL to the implementation. commonExecute then runs the
 * SQL and moves the statement through the unprepared, prepared, executed and closed states. Each
 * result set is wrapped by chainInServiceImplResultSets in client-side layers for filtering,
 * sorting, scrolling, updating and failover, and a failed execution is retried with downgraded
 * strategies. Setter calls and execution events are recorded so the connection can rebuild,
 * re-execute and reposition the statement after a failover.
 */
package com.cymelia.docushare.jdbc.db2base;

import com.cymelia.docushare.db2util.UtilVectorUnsynced;
import com.cymelia.docushare.jdbc.extensions.ExtStatement;

import java.net.Socket;
import java.net.SocketException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Stack;

/**
 * All database work is delegated to implStatement. The no-argument constructor leaves connection
 * and implStatement null, so init must run before any other method, as the three-argument
 * constructor does.
 */
public abstract class BaseStatement implements Statement, ExtStatement {
    private static final String footprint = "$Revision:   3.124.1.0  $";

    // Reference to the enclosing connection
    BaseConnection connection;

    // Indicates if the batch is executed through the underlying driver's
    // native batch support rather than through batch emulation.
    protected boolean nativeBatchExecute = false;

    // Accumulated batch statements
    protected BaseSQL batchSQL;

    /**
     * This statement's implementation, created and set up by the
     * underlying driver.
     * 
     * @see BaseImplStatement
     */
    protected BaseImplStatement implStatement;

    // Escape translator for this object to reuse
    protected BaseEscapeTranslator escapeTranslator;

    // States this statement can be in.
    protected static final int STATE_UNPREPARED = 1;

    /**
     * In this class it is entered from prepareSQL(sql, true), expandSelectStar and
     * rePrepareStmtForFailover. Moving from STATE_EXECUTED to this state closes the open result
     * sets, but keeps the column description unless several results were returned.
     */
    protected static final int STATE_PREPARED = 2;

    protected static final int STATE_EXECUTED = 3;

    /**
     * Final state. The transition here normally nulls implStatement, and the checks for
     * implStatement == null are what make a closed statement reject most calls with exception
     * 6009.
     */
    protected static final int STATE_CLOSED = 4;

    // Current state of this object
    protected volatile int state = STATE_UNPREPARED;

    // Execution states needed for cancel() to work correctly.
    protected static final int EXECUTE_STATE_IDLE = 1;

    /**
     * Set by preImplExecute and cleared by postImplExecute. sendCancelRequest reads it to choose
     * between sending a cancel to the implementation and, for a user cancel on an idle statement,
     * draining the remaining results.
     */
    protected static final int EXECUTE_STATE_EXECUTING = 2;

    protected int executeState = EXECUTE_STATE_IDLE;

    // Concurrency strategies. If the chosen strategy cannot be supported,
    // it is downgraded (CS_NATIVE -> CS_FRWK_ADD_ROWID ->
    // CS_FRWK_ALL_COLUMNS_IN_BASE_TABLE -> CS_READONLY).
    protected static final int CS_NOT_SET = 0;

    protected static final int CS_READONLY = 1;

    /**
     * Tried first for updatable concurrency. determineConcurrencyStrategy keeps it only if
     * implStatement.supportsUpdates() is true, and otherwise moves on to CS_FRWK_ADD_ROWID.
     */
    protected static final int CS_NATIVE = 2;

    /**
     * Appends the implementation's row id column to the select list, so it needs
     * getRowIdColumnName() to be non-null.
     */
    protected static final int CS_FRWK_ADD_ROWID = 3;

    /**
     * Appends the base table's searchable columns to the select list and marks them as the key.
     * numberOfColumnsInBaseTable records how many were appended.
     */
    protected static final int CS_FRWK_ALL_COLUMNS_IN_BASE_TABLE = 4;

    /**
     * Reset to CS_NOT_SET by commonTransitionToUnpreparedState(true) and by
     * rePrepareStmtForFailover, so the next preProcessSQL chooses again from resultSetConcurrency.
     * Retries pass false to keep a downgraded value.
     */
    protected int concurrencyStrategy = CS_NOT_SET;

    // Scrolling strategies. If the chosen strategy cannot be supported,
    // it is downgraded (see downgradeScrolling()).
    protected static final int SS_NOT_SET = 0;

    protected static final int SS_FORWARD_ONLY = 1;

    protected static final int SS_FRWK_INSENSITIVE = 2;

    protected static final int SS_NATIVE_INSENSITIVE = 3;

    /**
     * The select list is replaced by the row id column alone.
     * setupScrollingNoAlteringExposedMetaData switches to SS_FRWK_SENSITIVE_ADD_ROWID when the
     * query has an ORDER BY.
     */
    protected static final int SS_FRWK_SENSITIVE_REPLACE_WITH_ROWID = 4;

    protected static final int SS_FRWK_SENSITIVE_ADD_ROWID = 5;

    /**
     * Starting point for TYPE_SCROLL_SENSITIVE. It is kept only when
     * implStatement.supportsScrolling reports native sensitive scrolling.
     */
    protected static final int SS_NATIVE_SENSITIVE = 6;

    /**
     * Reset to SS_NOT_SET before a fresh choice, like concurrencyStrategy.
     * chainInServiceImplResultSets may still lower it to SS_FRWK_INSENSITIVE once the actual
     * scroll type of the implementation result set is known.
     */
    protected int scrollingStrategy = SS_NOT_SET;

    // Number of columns of the base table added to the select list for the
    // CS_FRWK_ALL_COLUMNS_IN_BASE_TABLE concurrency strategy; 0 otherwise.
    private int numberOfColumnsInBaseTable = 0;

    // Table specification used for the framework scrolling and concurrency
    // strategies.
    private String tableSpecification;

    /**
     * The same single table, read with getSingleTableFromSpecification(false) rather than true. It
     * is passed only to the updatable result set emulation.
     */
    private String tableSpecificationForUpdatableRSEmulation;

    // Original select list as entered by the user.
    private String originalSelectList;

    /**
     * The scroll type the caller asked for. Result sets whose type differs add warning 6046, and
     * getResultSetType returns this requested value, not the type actually delivered.
     */
    int resultSetScrollType;

    /**
     * Requested concurrency. A result set with a different concurrency adds warning 6047.
     */
    int resultSetConcurrency;

    // Current fetch size in effect.
    int resultSetFetchSize = 0;

    // Current fetch direction in effect.
    int fetchDirection = ResultSet.FETCH_UNKNOWN;

    // Current max rows in effect.
    int maxRows = 0;

    // Type of the result being processed: 0 - none, 1 - no more results,
    // 2 - result set, 3 - update count.
    int currentResultType = 1;

    // Special values for getUpdateCount().
    final int ROWS_AFFECTED_UNINITIALIZED = -2;

    /**
     * The JDBC value for no update count. executeUpdateInternal turns it into 0 before returning.
     */
    final int ROWS_AFFECTED_NONE = -1;

    /**
     * Cache for getUpdateCount. The implementation is asked only while the value is
     * ROWS_AFFECTED_UNINITIALIZED, so repeated calls for one update count return the same number;
     * closeCurrentResults resets it.
     */
    int currentRowsAffectedCount = ROWS_AFFECTED_UNINITIALIZED;

    // Result sets associated with this statement; the current one is on top.
    Stack currentResultSets = new Stack();

    // Columns for the current select
    BaseColumns currentColumns;

    // Set when more than one result was returned by an execution.
    private boolean multipleResultsReturned = false;

    // Kind of DatabaseMetaData result set this statement produces; 0 if the
    // statement is not used for DatabaseMetaData.
    private int databaseMetaDataResultSet = 0;

    // When set, an empty result set is generated instead of asking the
    // implementation for one.
    private boolean generateEmptyDatabaseMetaDataResultSet = false;

    // Information supplied by DatabaseMetaData used to build emulated
    // result sets.
    private Object databaseMetaDataResultSetInfo;

    // Maximum field size as requested by the user.
    private int maxFieldSize = 0;

    // Result set filter and sorter (from DatabaseMetaData).
    protected BaseResultSetFilterDescriptor filterDescriptor;

    /**
     * Like filterDescriptor, set only by executeDatabaseMetaDataQuery. An unsatisfied sort adds a
     * caching layer with a sorter on top in chainInServiceImplResultSets.
     */
    protected BaseResultSetSortDescriptor sortDescriptor;

    // Timeout, in seconds, for queries on this statement.
    private int queryTimeout = 0;

    // Maximum length of long data field that must be cached.
    private int longDataCacheSize;

    // Enforces query timeouts when the connection has no timeout socket.
    BaseQueryTimeoutEnforcer queryTimeoutEnforcer;

    // Socket whose read timeout is used to enforce query timeouts.
    Socket queryTimeoutSocket;

    // Set when the execution was canceled because of a timeout expiration.
    boolean timeoutEnforcerCanceledExecution = false;

    // Warnings object for this statement.
    protected BaseWarnings warnings;

    // Exceptions object shared with the connection.
    protected BaseExceptions exceptions;

    // Object to lock on with synchronized methods.
    protected Object synchronizer;

    /**
     * Guards isCancelPending separately from synchronizer, so cancel() can mark a request while
     * another thread holds the connection lock for an execution.
     */
    Object cancelSyncObject = this;

    /**
     * True while sendCancelRequest runs. A second cancel arriving in that window returns false
     * without sending anything.
     */
    boolean isCancelPending = false;

    // When true, the statement is closed on finalization.
    public boolean cleanUpDuringFinalization = true;

    // Manual transaction state at the beginning of an execution.
    private boolean preExecuteManualTxnWorkStarted;

    // Setter calls on this statement, replayed after a failover.
    LinkedList statementSetMethodsList = null;

    // Set while setters are being replayed by failover, so they are not
    // recorded again.
    boolean setMethodsCalledByFailover = false;

    // Flag to identify a statement created internally by the connection
    public boolean isInternalCreatedStatement = false;

    // Event in the connection's event list that represents the creation
    // of this statement.
    Object refToStmtCreationEvent = null;

    // Event in the connection's event list that represents the last
    // execution of this statement.
    Object refToStmtLastExecutionEvent = null;

    // Statement state before going on failover.
    int statePreFailover = STATE_UNPREPARED;

    // Last column accessed on the result set when a failover happened.
    int lastColumnAccessedPreFailover = 0;

    // Exception raised during failover for this statement
    SQLException exceptionDuringFailover = null;

    // Indicates if the failover exception was already posted to the user.
    boolean exceptionDuringFailoverPosted = false;

    // Row checksums used to compare rows re-fetched after a failover.
    LinkedList checksumListPreFailover;

    // Tells the statement to behave in Keep Alive Only Mode
    private boolean keepAliveOnlyMode = false;

    /**
     * Default constructor. Necessary for class construction by class name.
     */
    public BaseStatement() {
    }

    /**
     * Equivalent to the no-argument constructor followed by init with the same arguments.
     */
    public BaseStatement(BaseConnection connection, int resultSetScrollType,
            int resultSetConcurrency) throws SQLException {
        init(connection, resultSetScrollType, resultSetConcurrency);
    }

    /**
     * Initialize instance variables and set up the statement.
     */
    public void init(BaseConnection connection, int resultSetScrollType,
            int resultSetConcurrency) throws SQLException {
        // These fields must be set before setupImplStatement, which reads resultSetScrollType and
        // resultSetConcurrency to create the implementation.
        this.connection = connection;
        this.resultSetScrollType = resultSetScrollType;
        this.resultSetConcurrency = resultSetConcurrency;

        // exceptions is set first because BaseWarnings is built from its messages, and warnings
        // must exist before setupImplStatement passes it to implStatement.setup.
        exceptions = connection.exceptions;
        warnings = new BaseWarnings(exceptions.getMessages());

        setupImplStatement();
        // Statements synchronize on their connection
        synchronizer = connection;

        // Add statement to the connection's statement list, if it keeps one
        if(this.connection.statementsList != null)
            this.connection.statementsList.add(this);

        // The creation event is recorded only when the connection keeps an event list and failover
        // is on. The array reference is kept in refToStmtCreationEvent so close() can remove
        // exactly this entry.
        if(this.connection.connectionEventList != null &&
           this.connection.failoverMode != 0)
        {
            // Create an event to keep track of this statement.
            Object[] tempObj = new Object[2];
            // Event entries are two-element arrays: a label string followed by the statement.
            tempObj[0] = new String("Create Statement");
            tempObj[1] = this;
            this.connection.connectionEventList.add(tempObj);
            refToStmtCreationEvent = tempObj;
        }

        // Setter calls are recorded only when failover is enabled
        if(this.connection.failoverMode != 0)
            statementSetMethodsList = new LinkedList();

        // Application failover keeps track of the rows fetched
        if(connection.failoverMode == 2)
            implStatement.rowsFetchedPreFailoverList = new LinkedList();

        // The queryTimeout connect property must hold a decimal integer, or Integer.parseInt
        // throws NumberFormatException and init stops here. A positive value goes through
        // setQueryTimeout, which also records it for failover replay, and zero means no timeout. A
        // negative value such as -1 is stored as is, and setQueryTimeout then returns early on
        // every later call.
        queryTimeout =
            Integer.parseInt(connection.connectProps.get("queryTimeout"));
        if (queryTimeout > 0) {
           setQueryTimeout(queryTimeout);
        }

        // The statement starts with the connection's cache size. setLongDataCacheSize can later
        // replace it through connection.determineLongDataCacheSize.
        longDataCacheSize = connection.getLongDataCacheSize();
        implStatement.setLongDataCacheSize(longDataCacheSize);

        exceptionDuringFailover = null;
        exceptionDuringFailoverPosted = false;
    } // end init()

    /**
     * Get a handle to the underlying implementation statement object.
     */
    public BaseImplStatement getImplStatement() {
        return implStatement;
    }

    /**
     * Called from the DatabaseMetaData methods that return result sets.
     * Not thread safe; the callers are.
     */
    final ResultSet executeDatabaseMetaDataQuery(String original,
            BaseColumns columns, int resultSetType,
            BaseResultSetFilterDescriptor filterInfo,
            BaseResultSetSortDescriptor sortInfo,
            Object serverSideReturnValue) throws SQLException {
        // The metadata context is stored before preProcessSQL and execution so that
        // describeColumns, getNextImplResultSet and chainInServiceImplResultSets see the supplied
        // columns, kind, filter, sort and emulation info. A non-zero databaseMetaDataResultSet
        // also makes resultSetClosed close this statement together with its result set.
        currentColumns = columns;
        databaseMetaDataResultSet = resultSetType;
        filterDescriptor = filterInfo;
        sortDescriptor = sortInfo;
        databaseMetaDataResultSetInfo = serverSideReturnValue;
        implStatement.setupDatabaseMetaDataResultSet(
            databaseMetaDataResultSet, filterDescriptor, sortDescriptor);
        // With a null original no SQL is processed, and commonExecute calls the implementation
        // only when emulatedDatabaseMetaDataResultSet() is false.
        if (original != null) {
            preProcessSQL(original);
        }
        return executeQueryInternal();
    } // end executeDatabaseMetaDataQuery()

    /**
     * Close this statement on finalization if requested.
     */
    protected void finalize()
            throws Throwable {
        // A null implStatement means close() already ran or init never set up the implementation,
        // so there is nothing to release. super.finalize runs on both paths.
        if (implStatement == null) {
            super.finalize();
            return;
        }
        try {
            if (cleanUpDuringFinalization) close();
        } finally {
            super.finalize();
        }

    }

    /**
     * Moves the statement into the unprepared state.
     */
    protected final void commonTransitionToUnpreparedState(
            boolean reChooseStrategy)
            throws SQLException {
        // From STATE_EXECUTED the result sets are closed and the result type is cleared, then
        // control falls into the STATE_PREPARED cleanup. An unprepared or closed statement skips
        // both. Because this cleanup clears the generated-key request fields, the execute and
        // executeUpdate variants that ask for keys set those fields only after the transition.
        switch(state) {
        case STATE_EXECUTED:
            closeCurrentResults(Statement.CLOSE_ALL_RESULTS,
                true);
            currentResultType = 0;
            // Intentional fall through to cleanup code
        case STATE_PREPARED:
            currentColumns = null;
            timeoutEnforcerCanceledExecution = false;
            nativeBatchExecute = false;
            implStatement.autoGeneratedKeysRequested = false;
            implStatement.requestedKeyColumns = null;
            implStatement.requestedKeyColumnDescriptions = null;
            break;
        default:
            break;
        }
        // Retries after a downgrade pass false so the downgraded strategies survive. Passing true
        // makes the next preProcessSQL start again from the requested scroll type and concurrency.
        if (reChooseStrategy) {
            concurrencyStrategy = CS_NOT_SET;
            scrollingStrategy = SS_NOT_SET;
        }
        state = STATE_UNPREPARED;
    } // end commonTransitionToUnpreparedState

    /**
     * Performs the state transition work that is common to all statements.
     */
    protected final void commonTransitionToState(int nextState)
            throws SQLException {
        // The labeled switch lets an inner case skip the rest of its outer case with break
        // transition while still reaching the state assignment. For example, moving from
        // STATE_EXECUTED to STATE_EXECUTED skips reading the next result type but still leaves
        // state at STATE_EXECUTED.
        try {
            transition:
            switch(nextState) {
            case STATE_UNPREPARED:
                commonTransitionToUnpreparedState(true);
                break;
            case STATE_PREPARED:
                switch(state) {
                case STATE_EXECUTED:
                    // Columns are discarded only after multiple results. A single-result statement
                    // executed again from the prepared state therefore keeps its column
                    // description for describeColumns.
                    closeCurrentResults(Statement.CLOSE_ALL_RESULTS,
                        multipleResultsReturned);
                    timeoutEnforcerCanceledExecution = false;
                    nativeBatchExecute = false;
                    multipleResultsReturned = false;
                    break;
                default:
                    break;
                }
                break;
            case STATE_EXECUTED:
                switch(state) {
                case STATE_UNPREPARED:
                    // A metadata query keeps the columns supplied by executeDatabaseMetaDataQuery.
                    // Any other statement drops them so describeColumns asks the implementation.
                    if(databaseMetaDataResultSet == 0) {
                        currentColumns = null;
                    }
                    break;
                case STATE_PREPARED:
                    break;
                default:
                    // When the statement is already executed or closed, no result type is read,
                    // but the state is still assigned below.
                    break transition;
                }
                // This reads the first result of the execution into currentResultType.
                // prepareExecuteMode goes back to 0 after setupScrollingMayAlterExposedMetaData
                // set it to 1 for this execution.
                currentResultType = implStatement.getNextResultType();
                implStatement.prepareExecuteMode = 0;
                break;
            case STATE_CLOSED:
                switch (state) {
                case STATE_UNPREPARED:
                case STATE_PREPARED:
                    break;
                case STATE_EXECUTED:
                    closeCurrentResults(Statement.CLOSE_ALL_RESULTS, true);
                    break;
                default:
                    // Already closed
                    break transition;
                }
                // The timeout is cleared while implStatement still exists, since setQueryTimeout
                // may call implStatement.setQueryTimeout. With an enforcer, this also calls its
                // exit().
                if(queryTimeout > 0) {
                    setQueryTimeout(0);
                }
                // When the implementation close fails and the connection reports that a failover
                // can happen, the connection recovers using this statement instead of the
                // exception being thrown. The outer finally marks the statement closed either way.
                try {
                    implStatement.close();
                } catch(SQLException sqle) {
                    if(connection.doFailoverConnectAnyTime(sqle) == true)
                    {
                        connection.recoverAfterFailover(this);
                    }
                    else throw sqle;
                }
                
                implStatement = null;
                break;
            default:
                break;
            }
            state = nextState;
        } finally {
            // A statement being closed stays closed even if the transition
            // failed.
            if(nextState == STATE_CLOSED)
                state = STATE_CLOSED;
        }
    } // end commonTransitionToState

    /**
     * Return the connection object back to the caller.
     */
    public Connection getConnection()
            throws SQLException {
        return connection;
    } // end getConnection

    public int getFetchSize()
            throws SQLException {
        return resultSetFetchSize;
    } // end getFetchSize

    public void setFetchSize(int resultSetFetchSize)
            throws SQLException {
        synchronized(synchronizer) {
            // A statement counts as closed when implStatement is null, when the connection has no
            // implementation, or when its connectionStatus is 1. Each case raises exception 6009,
            // and the same test opens most public methods.
            if(implStatement == null ||
               connection.implConnection == null ||
               connection.implConnection.connectionStatus == 1)
                throw exceptions.getException(6009);
        
            // Saves the method in the LinkedList
            if((connection.failoverMode != 0) &&
               (setMethodsCalledByFailover == false)) {
                // Setter calls are stored as a method name plus a boxed argument and replayed in
                // order by setStatementAttrsForFailover, which dispatches on this exact string;
                // the two must stay in step. The flag test keeps the replay itself from adding
                // entries.
                Object[] tempObj = new Object[2];
                tempObj[0] = new String("setFetchSize");
                tempObj[1] = new Integer(resultSetFetchSize);
                statementSetMethodsList.add(tempObj);
            }
            validateNotNegativeParameter("Statement.setFetchSize",
                resultSetFetchSize);
            // The implementation is updated before the cached field, so if it throws, getFetchSize
            // still reports the previous value.
            implStatement.setFetchSize(resultSetFetchSize);
            this.resultSetFetchSize = resultSetFetchSize;
        }
    } // end setFetchSize

    public int getMaxFieldSize()
            throws SQLException {
        return maxFieldSize;
    }

    public void setMaxFieldSize(int fieldSize)
            throws SQLException {
        // maxFieldSize is also pushed to every new result set in commonGetNextResultSet. It serves
        // as the long-data cache limit of client-side caches when the connection reports a maximum
        // of 0.
        synchronized(synchronizer) {
            if(implStatement == null ||
               connection.implConnection == null ||
               connection.implConnection.connectionStatus == 1)
                throw exceptions.getException(6009);

            // Saves the method in the LinkedList
            if((connection.failoverMode != 0) &&
               (setMethodsCalledByFailover == false)) {
                Object[] tempObj = new Object[2];
                tempObj[0] = new String("setMaxFieldSize");
                tempObj[1] = new Integer(fieldSize);
                statementSetMethodsList.add(tempObj);
            }
            validateNotNegativeParameter("Statement.setMaxFieldSize",
                fieldSize);
            implStatement.setMaxFieldSize(fieldSize);
            maxFieldSize = fieldSize;
        }
    }

    public int getMaxRows()
            throws SQLException {
        return maxRows;
    } // end getMaxRows

    /**
     * The limit is enforced by the implementation; the field only answers getMaxRows.
     */
    public void setMaxRows(int maxRows)
            throws SQLException {
        synchronized(synchronizer) {
            if(implStatement == null ||
               connection.implConnection == null ||
               connection.implConnection.connectionStatus == 1)
                throw exceptions.getException(6009);

            // Saves the method in the LinkedList
            if((connection.failoverMode != 0) &&
               (setMethodsCalledByFailover == false)) {
                Object[] tempObj = new Object[2];
                tempObj[0] = new String("setMaxRows");
                tempObj[1] = new Integer(maxRows);
                statementSetMethodsList.add(tempObj);
            }
            validateNotNegativeParameter("Statement.setMaxRows", maxRows);
            implStatement.setMaxRows(maxRows);
            this.maxRows = maxRows;
        }
    } // end setMaxRows

    public int getQueryTimeout()
            throws SQLException {
        return queryTimeout;
    }

    /**
     * Set the number of seconds a query can take; zero means no limit.
     */
    public void setQueryTimeout(int queryTimeout)
            throws SQLException {
        // Unlike the other setters there is no closed check; connection.implConnection and, on the
        // native path, implStatement are used directly. Worked case: if init stored -1 from the
        // queryTimeout property, setQueryTimeout(30) is still recorded for failover but returns at
        // the -1 test, leaving the timeout at -1.
        synchronized(synchronizer) {
            // Saves the method in the LinkedList
            if((connection.failoverMode != 0) &&
               (setMethodsCalledByFailover == false)) {
                Object[] tempObj = new Object[2];
                tempObj[0] = new String("setQueryTimeout");
                tempObj[1] = new Integer(queryTimeout);
                statementSetMethodsList.add(tempObj);
            }
            // A value of -1 disables query timeouts
            if(this.queryTimeout == -1)
                return;
            // Native support wins: the implementation enforces the timeout, and no socket or
            // enforcer is involved.
            if(connection.implConnection.supportsQueryTimeout()) {
                validateNotNegativeParameter("Statement.setQueryTimeout",
                    queryTimeout);
                this.queryTimeout = queryTimeout;
                implStatement.setQueryTimeout(this.queryTimeout);
            } else if(connection.implConnection.supportsCancel()) {
                // Without native timeouts, cancel support is used instead. Either the connection's
                // timeout socket gets a read timeout during execution, or a
                // BaseQueryTimeoutEnforcer is started by preImplExecute.
                validateNotNegativeParameter("Statement.setQueryTimeout",
                    queryTimeout);
                this.queryTimeout = queryTimeout;
                // When a socket is returned, preImplExecute sets its read timeout to queryTimeout
                // * 1000 ms, so 30 seconds becomes 30000. postImplExecute afterwards restores
                // connection.m_networkTimeout.
                queryTimeoutSocket =
                    connection.implConnection.getQueryTimeoutSocket();
                if(queryTimeoutSocket != null) {
                    // The socket read timeout enforces the query timeout
                    if(this.queryTimeout == 0) {
                        // With a zero timeout the socket reference is dropped, so preImplExecute
                        // and postImplExecute leave the socket's timeout untouched.
                        queryTimeoutSocket = null;
                    }
                } else {
                    // No socket; a timeout enforcer is used instead.
                    if(this.queryTimeout == 0) {
                        // Turning the timeout off ends the enforcer with exit() and drops it; a
                        // later positive value creates a new one.
                        if(queryTimeoutEnforcer != null) {
                            queryTimeoutEnforcer.exit();
                            queryTimeoutEnforcer = null;
                        }
                    } else {
                        if(queryTimeoutEnforcer == null) {
                            // The enforcer is created once per statement, inside
                            // AccessController.doPrivileged. Under a security manager its creation
                            // therefore runs with this code's permissions rather than the
                            // caller's.
                            queryTimeoutEnforcer =
                                (BaseQueryTimeoutEnforcer)AccessController.doPrivileged
                                    (new PrivilegedAction() {
                                        public Object run() {
                                            return
                                                new BaseQueryTimeoutEnforcer();
                                        }
                                    });
                        }
                    }
                }
            } else {
                // Neither query timeout nor cancel is supported.
                String[] args = new String[1];
                // Exception 6003 carries the method name as its argument, as in cancel() and the
                // generated-key variants.
                args[0] = "Statement.setQueryTimeout";
                throw connection.exceptions.getException(6003, args);
            }
        }
    } // end setQueryTimeout()

    /**
     * Retrieve the current result set or null if there isn't any.
     */
    public ResultSet getResultSet()
            throws SQLException {
        // getResultSet and executeQuery share the stack of result sets. The first call after an
        // execution builds the result set; because commonGetNextResultSet then sets
        // currentResultType to 0, later calls return the same top entry instead of building
        // another.
        synchronized(synchronizer) {
            if(implStatement == null ||
               connection.implConnection == null ||
               connection.implConnection.connectionStatus == 1)
                throw exceptions.getException(6009);

            // Before execution there is no result, so null is returned rather than an exception.
            if(state != STATE_EXECUTED)
                return null;
            commonGetNextResultSet();
            if(!currentResultSets.empty()) {
                return(ResultSet)currentResultSets.peek();
            }
            return null;
        }
    } // end getResultSet

    public void setCursorName(String name)
            throws SQLException {
        synchronized(synchronizer) {
            if(implStatement == null ||
               connection.implConnection == null ||
               connection.implConnection.connectionStatus == 1)
                throw exceptions.getException(6009);

            // Saves the method in the LinkedList
            if((connection.failoverMode != 0) &&
               (setMethodsCalledByFailover == false)) {
                Object[] tempObj = new Object[2];
                tempObj[0] = new String("setCursorName");
                tempObj[1] = new String(name);
                statementSetMethodsList.add(tempObj);
            }
            // The cursor name is kept only by the implementation, so after a failover it comes
            // back only through the recorded call.
            implStatement.setCursorName(name);
        }
    }

    /**
     * Escape processing cannot be turned off; this method does nothing.
     */
    public void setEscapeProcessing(boolean enable)
            throws SQLException {
    } // end setEscapeProcessing

    public int getFetchDirection()
            throws SQLException {
        return fetchDirection;
    } // end getFetchDirection

    /**
     * Stores the hint only, with no lock and no closed check. The implementation is never told, so
     * getFetchDirection simply returns the stored value.
     */
    public void setFetchDirection(int fetchDirection)
            throws SQLException {
        // Saves the method in the LinkedList
        if((connection.failoverMode != 0) &&
           (setMethodsCalledByFailover == false)) {
            Object[] tempObj = new Object[2];
            tempObj[0] = new String("setFetchDirection");
            tempObj[1] = new Integer(fetchDirection);
            statementSetMethodsList.add(tempObj);
        }

        // Only the three ResultSet fetch constants are accepted. Anything else raises exception
        // 6002 naming the method, after the call has already been recorded for replay.
        switch(fetchDirection) {
        case ResultSet.FETCH_FORWARD:
        case ResultSet.FETCH_REVERSE:
        case ResultSet.FETCH_UNKNOWN:
            this.fetchDirection = fetchDirection;
            break;
        default:
            String[] args = new String[1];
            args[0] = "setFetchDirection";
            throw exceptions.getException(6002, args);
        }
    } // end setFetchDirection

    /**
     * Returns the requested type, not the delivered one. A downgraded result set is reported
     * through warning 6046 instead.
     */
    public int getResultSetType()
            throws SQLException {
        synchronized(synchronizer) {
            if(implStatement == null ||
               connection.implConnection == null ||
               connection.implConnection.connectionStatus == 1)
                throw exceptions.getException(6009);

            return resultSetScrollType;
        }
    } // end getResultSetType()

    public int getResultSetConcurrency()
            throws SQLException {
        synchronized(synchronizer) {
            if(implStatement == null ||
               connection.implConnection == null ||
               connection.implConnection.connectionStatus == 1)
                throw exceptions.getException(6009);

            return resultSetConcurrency;
        }
    } // end getResultSetConcurrency

    /**
     * Set the max length of long data fields that should be cached.
     */
    public void setLongDataCacheSize(int size)
            throws SQLException {
        // Saves the method in the LinkedList
        if((connection.failoverMode != 0) &&
           (setMethodsCalledByFailover == false)) {
            Object[] tempObj = new Object[2];
            tempObj[0] = new String("setLongDataCacheSize");
            tempObj[1] = new Integer(size);
            statementSetMethodsList.add(tempObj);
        }

        // The effective size is computed by connection.determineLongDataCacheSize from the
        // requested size and the connection's own size, then passed straight to the
        // implementation.
        longDataCacheSize =
            connection.determineLongDataCacheSize(
                size,
                connection.getLongDataCacheSize());
        implStatement.setLongDataCacheSize(longDataCacheSize);
    } // end setLongDataCacheSize()

    public int getLongDataCacheSize()
            throws SQLException {
        return longDataCacheSize;
    } // end getLongDataCacheSize()

    public SQLWarning getWarnings()
            throws SQLException {
        synchronized(synchronizer) {
            if(implStatement == null ||
               connection.implConnection == null ||
               connection.implConnection.connectionStatus == 1)
               throw exceptions.getException(6009);

            // preImplExecute clears the warnings at the start of each execution, so this returns
            // only what the latest execution and the building of its result sets added.
            return warnings.get();
        }
    } // end getWarnings

    public void clearWarnings()
            throws SQLException {
        synchronized(synchronizer) {
            // There is no closed check, so clearing also works after close.
            warnings.clear();
        }
    } // end clearWarnings

    /**
     * Close this statement, implicitly closing any result set that may be
     * associated with this statement.
     */
    public void close()
            throws SQLException {
        // A Keep Alive Only statement loses only its result sets; its state and implStatement
        // stay, so it can run the next keep-alive check. In both modes the statement then leaves
        // the connection's statement list and event list and drops its failover records.
        synchronized(synchronizer) {
        if(keepAliveOnlyMode == true)
        {
            // Keep Alive Only Mode keeps the implementation statement
            closeCurrentResults(Statement.CLOSE_ALL_RESULTS, true);
        }
        else
        {
            commonTransitionToState(STATE_CLOSED);
        }
        if(connection.statementsList != null)
            connection.statementsList.remove(this);

        // Both event entries are removed by the array references saved in init and in
        // executeInternal or executeQueryInternal.
        if(connection.connectionEventList != null) {
            connection.connectionEventList.remove(refToStmtCreationEvent);
            connection.connectionEventList.remove(refToStmtLastExecutionEvent);
        }

            exceptionDuringFailover = null;
            exceptionDuringFailoverPosted = false;
        statementSetMethodsList = null;
        } // synchronized
    } // end close

    /**
     * Throws if the parameter value is negative.
     */
    final void validateNotNegativeParameter(String apiName,
            int parameterValue)
            throws SQLException {
        // Shared by the setters. Exception 6002 names the API passed in apiName.
        if(parameterValue < 0) {
            String[] args = new String[1];
            args[0] = apiName;
            throw exceptions.getException(6002, args);
        }
    } // end validateNotNegativeParameter

    /**
     * Raises exception 6014 for any state other than executed.
     */
    final void validateInExecutedState()
            throws SQLException {
        if(state != STATE_EXECUTED) {
            throw exceptions.getException(6014);
        }
    }

    public boolean execute(String sql)
            throws SQLException {
        synchronized(synchronizer) {
            if(implStatement == null ||
               connection.implConnection == null ||
               connection.implConnection.connectionStatus == 1)
                throw exceptions.getException(6009);

            // The move to the unprepared state closes the previous result sets and resets the
            // strategies before the new SQL is validated, so a call with null SQL still discards
            // the earlier results.
            commonTransitionToState(STATE_UNPREPARED);
            commonValidateSQL(sql);
        
            preProcessSQL(sql);
            return executeInternal();
        }
    } // end execute

    /**
     * Common execution for the execute methods. Not synchronized; only
     * called from synchronized methods.
     */
    protected final boolean executeInternal()
            throws SQLException {
        // Save the last execution done on this statement
        if ((connection.connectionEventList != null) &&
            (isInternalCreatedStatement == false)) {
            // The previous execution entry is removed before the new one is added, so the
            // connection's list keeps only the latest execution of this statement. Statements the
            // connection created itself are not recorded.
            Object[] tempObj = new Object[2];
            tempObj[0] = new String("Execute Statement");
            tempObj[1] = this;
            connection.connectionEventList.remove(refToStmtLastExecutionEvent);
            connection.connectionEventList.add(tempObj);
            refToStmtLastExecutionEvent = tempObj;
        }

        // Pending addBatch entries are dropped, so a plain execution between addBatch and
        // executeBatch discards the batch.
        clearBatchInternal();
        try {
            // A Keep Alive Only statement only checks that the connection
            // is alive
            if(keepAliveOnlyMode == true)
            {
                // With keep-alive SQL enabled, only the connection check runs and true is returned
                // for the empty one-column result. Otherwise the mode is switched off and the SQL
                // runs normally.
                if(connection.isKeepAliveSQLEnabled == true)
                {
                    execKeepAliveOnlyMode();
                    return true;
                }
                resetKeepAliveOnlyMode();
                generateEmptyDatabaseMetaDataResultSet = false;
            }
            commonExecute();

        } catch(SQLException sqlException) {
            // Without failover the exception is post-processed, which may replace it with a
            // timeout, closed-connection or metadata exception, and the execution is retried with
            // downgraded strategies. downgradeAndRetryExecute rethrows the original exception once
            // nothing is left to downgrade.
            if((connection.doFailoverConnectAnyTime(sqlException)) == false)
            {
                postProcessExceptionFromCommonExecute(sqlException);
                return ((Boolean)downgradeAndRetryExecute(sqlException, 0)[0]).booleanValue();
            }
            // After recovery the SQL runs once more; a failure of this second attempt propagates
            // unchanged.
            connection.recoverAfterFailover(this);
            commonExecute();
        }
        // True only for a result set; an update count or the end of results gives false.
        return currentResultType == 2;
    }

    /**
     * Handles an exception thrown from commonExecute().
     * 
     * @return true if an empty DatabaseMetaData result set is exposed
     * instead, false if the execution may be retried with downgraded
     * strategies.
     */
    protected boolean postProcessExceptionFromCommonExecute(
            SQLException sqlException)
            throws SQLException {
        try {
            // A message containing SOCKETTIMEOUT is treated as an expired query timeout. A cancel
            // with reason 1 is sent, and if the implementation reports it sent, the connection is
            // told a cancel response is pending. The caller always gets exception 6085 with
            // SQLSTATE HYT00.
            if(sqlException.getMessage().indexOf("SOCKETTIMEOUT") != -1) {
                if(sendCancelRequest(1) == true) {
                    // The pending-response wait gets the statement's timeout only when
                    // enableCancelTimeout is set to something other than false. For example, an
                    // absent property gives 0, while "true" with a 30 second timeout gives 30.
                    int queryTimeoutTemp = queryTimeout;
                    String cancelTimeoutEnabled =
                        connection.connectProps.get("enableCancelTimeout");
                    if ((cancelTimeoutEnabled == null) ||
                        (cancelTimeoutEnabled.equalsIgnoreCase("false") == true)) {
                        queryTimeoutTemp = 0;
                    }
                    connection.implConnection.setCancelResponsePending(
                        connection, implStatement, queryTimeoutTemp);
                }
                throw exceptions.getException(6085, "HYT00");
            }
            // A message containing ELLEFEN1 closes the whole connection, marks this statement
            // closed and raises exception 6099 with SQLSTATE 08000.
            if(sqlException.getMessage().indexOf("ELLEFEN1") != -1) {
                connection.close();
                state = STATE_CLOSED;
                throw exceptions.getException(6099, "08000");
            }
            // HYT00 is rethrown without retry. HY008 is rethrown as well, and becomes exception
            // 6085 with HYT00 only when timeoutEnforcerCanceledExecution is set.
            if(sqlException.getSQLState().equals("HYT00")) {
                throw sqlException;
            }
            if(sqlException.getSQLState().equals("HY008")) {
                if(timeoutEnforcerCanceledExecution) {
                    sqlException = exceptions.getException(6085, "HYT00");
                }
                throw sqlException;
            }
            // Restore the manual transaction state from before the execution
            if(preExecuteManualTxnWorkStarted == false) {
                // If no manual transaction work had started before this execution, the connection
                // flag is put back to false, so the failed statement does not count as transaction
                // work.
                connection.manualTxnWorkStarted = false;
            }
            boolean attemptRetry =
                sqlException.getSQLState().equals("TMPDIR");

            // Ordinary statements return false here, which lets the caller retry with downgraded
            // strategies.
            if(databaseMetaDataResultSet == 0) {
                return false;
            }
            // For metadata queries the exception is rethrown with SQLSTATE HY000, keeping its
            // message and next exception, when the state was TMPDIR or the implementation refuses
            // empty results. Otherwise an empty result set is exposed instead of an error.
            if(attemptRetry == true ||
               connection.implConnection.
                   exposeEmptyDBMDResultSetOnExecutionError() == false) {
                SQLException sqlException2 = sqlException.getNextException();
                SQLException sqlException3 = 
                    new SQLException(sqlException.getLocalizedMessage(),
                                     "HY000");
                sqlException3.setNextException(sqlException2);
                throw sqlException3;
            }
            generateEmptyDatabaseMetaDataResultSet = true;
            currentResultType = 2;
            return true;
        } finally {
            // Runs on every path, including the thrown ones. It sets executeState back to idle and
            // undoes the socket or enforcer timeout without changing the statement state.
            postImplExecute(false);
        }
    } // end postProcessExceptionFromCommonExecute

    /**
     * Downgrades scrolling or, failing that, concurrency and executes again.
     * 
     * @param callerExpectedResultType
     *            0 for execute, 1 for executeQuery.
     * @return one-element array holding either a Boolean or a result set.
     */
    private Object[] downgradeAndRetryExecute(SQLException sqlException,
            int callerExpectedResultType)
            throws SQLException {
        // Scrolling is lowered first; only when it is already forward only is concurrency lowered,
        // after which scrolling is chosen again from the requested type. For example, an updatable
        // sensitive request at SS_FORWARD_ONLY and CS_FRWK_ADD_ROWID moves to
        // CS_FRWK_ALL_COLUMNS_IN_BASE_TABLE with fresh scrolling. The retry may land here again,
        // and it ends when neither strategy can go lower and the exception is rethrown.
        if(downgradeScrolling() == false) {
            if(downgradeConcurrency() == false) {
                throw sqlException;
            }
            scrollingStrategy = SS_NOT_SET;
            determineScrollingStrategy();
        }
        // false keeps the strategies just downgraded. The original SQL text is processed again
        // because the previous pass may have rewritten the select list.
        commonTransitionToUnpreparedState(false);
        preProcessSQL(implStatement.sql.getOriginal());
        // The result travels in a one-element array: a Boolean for execute, a ResultSet for
        // executeQuery. Any other caller code leaves the element null.
        Object[] parameterValues = new Object[1];
        switch(callerExpectedResultType) {
        case 0:
            parameterValues[0] = new Boolean(executeInternal());
            break;
        case 1:
            parameterValues[0] = executeQueryInternal();
            break;
        default:
            break;
        }
        return parameterValues;
    } // end downgradeAndRetryExecute

    /**
     * Only the two framework strategies can be lowered: CS_FRWK_ADD_ROWID to
     * CS_FRWK_ALL_COLUMNS_IN_BASE_TABLE, then to CS_READONLY. CS_NATIVE and CS_READONLY return
     * false; the step from CS_NATIVE to CS_FRWK_ADD_ROWID happens only in
     * determineConcurrencyStrategy.
     */
    protected final boolean downgradeConcurrency() {
        boolean downgraded = false;
        switch(concurrencyStrategy) {
        case CS_FRWK_ADD_ROWID:
            concurrencyStrategy = CS_FRWK_ALL_COLUMNS_IN_BASE_TABLE;
            downgraded = true;
            break;
        case CS_FRWK_ALL_COLUMNS_IN_BASE_TABLE:
            concurrencyStrategy = CS_READONLY;
            downgraded = true;
            break;
        default:
            break;
        }
        return downgraded;
    }

    /**
     * Chooses the strategies and prepares the SQL for execution. On failure
     * the strategies are downgraded and the SQL is processed again.
     */
    final void preProcessSQL(String sql)
            throws SQLException {
        try {
            // Values left by a previous pass are cleared so that describeColumns and the
            // concurrency setup see only this SQL.
            numberOfColumnsInBaseTable = 0;
            tableSpecification = null;
            determineConcurrencyStrategy();
            determineScrollingStrategy();
            BaseSQL baseSQL;
            if(!implStatement.autoGeneratedKeysRequested &&
               implStatement.requestedKeyColumns == null) {
                // Without a key request the processing level comes from getRequiredSQLProcessing.
                // A key request forces level 4 so that isStatementSuitableForAutoGeneratedKeys can
                // inspect the statement.
                baseSQL = new BaseSQL(sql, getRequiredSQLProcessing(sql),
                    connection.implConnection.quotingChar,
                    connection.implConnection.intoIsOptional,
                    getEscapeTranslator(sql), exceptions);
            } else {
                baseSQL = new BaseSQL(sql, 4,
                    connection.implConnection.quotingChar,
                    connection.implConnection.intoIsOptional,
                    getEscapeTranslator(sql), exceptions);
                // An unsuitable statement drops the key request without an error, so a later
                // getGeneratedKeys raises exception 6093.
                if(!baseSQL.isStatementSuitableForAutoGeneratedKeys()) {
                    implStatement.autoGeneratedKeysRequested = false;
                    implStatement.requestedKeyColumns = null;
                }
            }
            // The order matters. Concurrency may append columns to the select list, scrolling then
            // checks the same BaseSQL, the SQL is handed over, and only then may the select list
            // be replaced by the row id, after the user's columns have been described.
            setupConcurrency(baseSQL);
            setupScrollingNoAlteringExposedMetaData(baseSQL);
            prepareSQL(baseSQL, false);
            setupScrollingMayAlterExposedMetaData(baseSQL);
        } catch(SQLException sqlException) {
            // A failure in any of these steps lowers scrolling or, failing that, concurrency, and
            // processes the SQL again from the start. Each retry lowers one strategy, and when
            // neither can go lower the exception is thrown.
            if(!downgradeScrolling()) {
                if(!downgradeConcurrency()) {
                    throw sqlException;
                }
                scrollingStrategy = SS_NOT_SET;
                determineScrollingStrategy();
            }
            preProcessSQL(sql);
        }
    } // end preProcessSQL

    /**
     * With prepare true, the implementation prepares the SQL and the statement becomes prepared.
     * With false, the SQL is only handed over and is prepared as part of execution.
     */
    void prepareSQL(BaseSQL sql, boolean prepare)
            throws SQLException {
        if(prepare) {
            commonTransitionToUnpreparedState(false);
            implStatement.setSQL(sql);
            implStatement.prepare(null);
            commonTransitionToState(STATE_PREPARED);
        } else {
            implStatement.setSQL(sql);
        }
    }

    /**
     * Walks from the starting strategy until one is supported. Worked case: CONCUR_UPDATABLE on an
     * implementation without updates and without a row id column goes CS_NATIVE,
     * CS_FRWK_ADD_ROWID, CS_FRWK_ALL_COLUMNS_IN_BASE_TABLE, where the loop stops; that strategy is
     * checked only later, in setupConcurrency.
     */
    private void determineConcurrencyStrategy()
            throws SQLException {
        boolean searching = true;
        if(concurrencyStrategy == CS_NOT_SET) {
            if(resultSetConcurrency == ResultSet.CONCUR_READ_ONLY) {
                concurrencyStrategy = CS_READONLY;
                searching = false;
            } else {
                concurrencyStrategy = CS_NATIVE;
            }
        }
        while(searching) {
            switch(concurrencyStrategy) {
            case CS_READONLY:
            case CS_FRWK_ALL_COLUMNS_IN_BASE_TABLE:
                searching = false;
                break;
            case CS_NATIVE:
                if(implStatement.supportsUpdates()) {
                    searching = false;
                } else {
                    concurrencyStrategy = CS_FRWK_ADD_ROWID;
                }
                break;
            case CS_FRWK_ADD_ROWID:
                if(implStatement.getRowIdColumnName() != null) {
                    searching = false;
                } else {
                    concurrencyStrategy = CS_FRWK_ALL_COLUMNS_IN_BASE_TABLE;
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * The requested type sets the starting strategy, and each unsupported one is replaced through
     * downgradeScrolling. Worked case: TYPE_SCROLL_SENSITIVE without native sensitive scrolling
     * and without a row id goes 6, 4, 3. If native insensitive scrolling is also missing, it goes
     * on to 2, SS_FRWK_INSENSITIVE, which needs no support.
     */
    private void determineScrollingStrategy()
            throws SQLException {
        boolean searching = true;
        if(scrollingStrategy == SS_NOT_SET) {
            if(resultSetScrollType == ResultSet.TYPE_FORWARD_ONLY) {
                scrollingStrategy = SS_FORWARD_ONLY;
            } else if(resultSetScrollType == ResultSet.TYPE_SCROLL_INSENSITIVE) {
                scrollingStrategy = SS_NATIVE_INSENSITIVE;
            } else if(resultSetScrollType == ResultSet.TYPE_SCROLL_SENSITIVE) {
                scrollingStrategy = SS_NATIVE_SENSITIVE;
            }
        }
        while(searching) {
            switch(scrollingStrategy) {
            case SS_FORWARD_ONLY:
            case SS_FRWK_INSENSITIVE:
                searching = false;
                break;
            case SS_NATIVE_INSENSITIVE:
                if(implStatement.supportsScrolling(ResultSet.TYPE_SCROLL_INSENSITIVE)) {
                    searching = false;
                }
                break;
            case SS_FRWK_SENSITIVE_REPLACE_WITH_ROWID:
            case SS_FRWK_SENSITIVE_ADD_ROWID:
                if(implStatement.getRowIdColumnName() != null) {
                    searching = false;
                }
                break;
            case SS_NATIVE_SENSITIVE:
                if(implStatement.supportsScrolling(ResultSet.TYPE_SCROLL_SENSITIVE)) {
                    searching = false;
                }
                break;
            default:
                break;
            }
            if(searching) {
                downgradeScrolling();
            }
        }
    }

    /**
     * @return false if scrolling is already forward only.
     */
    private boolean downgradeScrolling() {
        // Both framework sensitive strategies fall to native insensitive rather than to each
        // other, so a sensitive request can step through 6, 4, 3, 2, 1. false means nothing was
        // lowered.
        boolean downgraded = true;
        switch(scrollingStrategy) {
        case SS_FORWARD_ONLY:
            downgraded = false;
            break;
        case SS_FRWK_INSENSITIVE:
            scrollingStrategy = SS_FORWARD_ONLY;
            break;
        case SS_NATIVE_INSENSITIVE:
            scrollingStrategy = SS_FRWK_INSENSITIVE;
            break;
        case SS_FRWK_SENSITIVE_REPLACE_WITH_ROWID:
        case SS_FRWK_SENSITIVE_ADD_ROWID:
            scrollingStrategy = SS_NATIVE_INSENSITIVE;
            break;
        case SS_NATIVE_SENSITIVE:
            scrollingStrategy = SS_FRWK_SENSITIVE_REPLACE_WITH_ROWID;
            break;
        default:
            break;
        }
        return downgraded;
    }

    private int getRequiredSQLProcessing(String sql)
            throws SQLException {
        // Framework concurrency and framework sensitive scrolling force level 4 because their
        // setup reads the table and select list out of the BaseSQL. Otherwise the implementation
        // chooses the level for this SQL.
        int requiredProcessing;
        switch(concurrencyStrategy) {
        case CS_FRWK_ADD_ROWID:
        case CS_FRWK_ALL_COLUMNS_IN_BASE_TABLE:
            requiredProcessing = 4;
            break;
        default:
            requiredProcessing = implStatement.getRequiredSQLProcessing(sql);
            break;
        }
        // The framework sensitive strategies need the full processing too
        if(requiredProcessing != 4) {
            switch(scrollingStrategy) {
            case SS_FRWK_SENSITIVE_REPLACE_WITH_ROWID:
            case SS_FRWK_SENSITIVE_ADD_ROWID:
                requiredProcessing = 4;
                break;
            default:
                break;
            }
        }
        return requiredProcessing;
    }

    private void setupConcurrency(BaseSQL sql)
            throws SQLException {
        // A framework strategy is kept only for a single-table select with no aggregate or
        // parameter in the select list and no GROUP BY, HAVING, set operation or DISTINCT. Any of
        // these makes the result read-only.
        if(concurrencyStrategy == CS_FRWK_ADD_ROWID ||
           concurrencyStrategy == CS_FRWK_ALL_COLUMNS_IN_BASE_TABLE) {
            tableSpecification = sql.getSingleTableFromSpecification(true);
            tableSpecificationForUpdatableRSEmulation =
                sql.getSingleTableFromSpecification(false);
            if(tableSpecification != null &&
               !sql.hasAggregateOrParameterInSelectList(
                   connection.implConnection.getAggregateFunctions()) &&
               !sql.hasGroupBy() && !sql.hasHaving() &&
               !sql.hasSetOperation() && !sql.hasSelectDistinct()) {
                if(concurrencyStrategy == CS_FRWK_ADD_ROWID) {
                    addRowIdToSelectList(sql);
                } else if(concurrencyStrategy == CS_FRWK_ALL_COLUMNS_IN_BASE_TABLE) {
                    addAllSearchableColumnsToSelectList(sql);
                }
            } else {
                // The select cannot be made updatable by the framework
                concurrencyStrategy = CS_READONLY;
            }
        }
    }

    private boolean addAllSearchableColumnsToSelectList(BaseSQL sql)
            throws SQLException {
        // When the select list contains *, nothing is appended and false is returned;
        // numberOfColumnsInBaseTable stays 0, so describeColumns marks keys from the first column.
        // Otherwise the elements of the last select column specification are joined as they are,
        // followed by a comma and the quoted searchable columns of the base table.
        boolean added = false;
        int lastSpecification = sql.getSelectColumnSpecificationCount() - 1;
        UtilVectorUnsynced selectColumnSpecification =
            sql.getSelectColumnSpecification(lastSpecification);
        if(!sql.selectColumnSpecificationContainsValue(selectColumnSpecification, "*")) {
            int size = selectColumnSpecification.size();
            StringBuffer selectList = new StringBuffer();
            for(int index = 0; index < size; index++) {
                selectList.append((String)selectColumnSpecification.elementAt(index));
            }
            selectList.append(", ");
            selectList.append(getColumnList(tableSpecification, sql, true).toString());
            sql.setSelectColumnSpecification(lastSpecification, selectList.toString());
            added = true;
        }
        return added;
    }

    private void addRowIdToSelectList(BaseSQL sql)
            throws SQLException {
        // A lone * select list on an implementation that rejects a star followed by a column is
        // replaced by the table's quoted column list plus the row id; otherwise the row id is
        // appended. With row id column rid, elements joining to "a, b" give "a, b, rid", and *
        // gives either "*, rid" or the quoted names followed by ", rid".
        String rowIdColumnName = implStatement.getRowIdColumnName();
        int lastSpecification = sql.getSelectColumnSpecificationCount() - 1;
        UtilVectorUnsynced selectColumnSpecification =
            sql.getSelectColumnSpecification(lastSpecification);
        if(lastSpecification == 0 &&
           sql.selectColumnSpecificationContainsValue(selectColumnSpecification, "*") &&
           !connection.implConnection.supportsSelectStarCommaColumn()) {
            // "*, rowid" is not supported; list the columns explicitly
            sql.setSelectColumnSpecification(lastSpecification,
                new StringBuffer().append(getColumnList(tableSpecification, sql, false).toString())
                    .append(", ").append(rowIdColumnName).toString());
        } else {
            int size = selectColumnSpecification.size();
            StringBuffer selectList = new StringBuffer();
            for(int index = 0; index < size; index++) {
                selectList.append((String)selectColumnSpecification.elementAt(index));
            }
            selectList.append(", ");
            selectList.append(rowIdColumnName);
            sql.setSelectColumnSpecification(lastSpecification, selectList.toString());
        }
    }

    private void setupScrollingNoAlteringExposedMetaData(BaseSQL sql)
            throws SQLException {
        // With all-base-table-columns concurrency, the replace-with-row-id scrolling is lowered at
        // once, since replacing the select list would drop the appended base table columns.
        if(concurrencyStrategy == CS_FRWK_ALL_COLUMNS_IN_BASE_TABLE &&
           scrollingStrategy == SS_FRWK_SENSITIVE_REPLACE_WITH_ROWID) {
            downgradeScrolling();
            determineScrollingStrategy();
        } else if(scrollingStrategy == SS_FRWK_SENSITIVE_REPLACE_WITH_ROWID) {
            // The replace strategy needs the same single-table, non-aggregated shape as framework
            // concurrency. With ORDER BY the row id is added to the list instead of replacing it,
            // and it is not added twice when framework concurrency already appended it.
            tableSpecification = sql.getSingleTableFromSpecification(true);
            originalSelectList = sql.getSelectList();
            if(tableSpecification != null && originalSelectList != null &&
               !sql.hasAggregateOrParameterInSelectList(
                   connection.implConnection.getAggregateFunctions()) &&
               !sql.hasGroupBy() && !sql.hasHaving() &&
               !sql.hasSetOperation() && !sql.hasSelectDistinct()) {
                if(sql.hasOrderBy()) {
                    if(concurrencyStrategy != CS_FRWK_ADD_ROWID) {
                        addRowIdToSelectList(sql);
                    }
                    scrollingStrategy = SS_FRWK_SENSITIVE_ADD_ROWID;
                }
            } else {
                // An unsuitable query lowers scrolling and lets determineScrollingStrategy find
                // the next supported strategy.
                downgradeScrolling();
                determineScrollingStrategy();
            }
        }
    }

    private void setupScrollingMayAlterExposedMetaData(BaseSQL sql)
            throws SQLException {
        // The user's columns are described while the select list is still intact; the list is then
        // saved, replaced by the row id column alone, and the reduced statement is prepared and
        // described for the implementation. prepareExecuteMode 1 is cleared again when the
        // statement reaches the executed state.
        if(scrollingStrategy == SS_FRWK_SENSITIVE_REPLACE_WITH_ROWID) {
            if(state == STATE_UNPREPARED) {
                prepareSQL(sql, true);
            }
            // Describe the user's columns before the select list is
            // replaced with the row id
            describeColumns();
            originalSelectList = sql.getSelectList();
            sql.replaceSelectListWithString(implStatement.getRowIdColumnName());
            implStatement.setSQL(sql);
            implStatement.prepare(null);
            implStatement.describeColumns(null);
            implStatement.prepareExecuteMode = 1;
        }
    }

    private boolean expandSelectStar(BaseSQL sql)
            throws SQLException {
        // Prepares the statement, reads the described column names and writes them, comma
        // separated, into the first select column specification. On success the statement is left
        // prepared; any SQLException makes the method return false.
        try {
            implStatement.setSQL(sql);
            implStatement.prepare(null);
            commonTransitionToState(STATE_PREPARED);
            BaseColumns columns = implStatement.describeColumns(null);
            int count = columns.count(1);
            StringBuffer selectList = new StringBuffer();
            for(int index = 1; index <= count; index++) {
                if(index != 1) {
                    selectList.append(", ");
                }
                selectList.append(columns.get(index).name);
            }
            sql.setSelectColumnSpecification(0, selectList.toString());
            return true;
        } catch(SQLException sqlException) {
            return false;
        }
    }

    /**
     * Builds the quoted column list of the given table, optionally only
     * the searchable columns.
     */
    private StringBuffer getColumnList(String table, BaseSQL sql,
            boolean searchableOnly)
            throws SQLException {
        // The query "select * from <table> where 0=1" returns no rows and is run only to describe
        // the table's columns. It borrows implStatement, so the finally block closes the result
        // set and hands the caller's SQL back to the implementation.
        BaseSQL columnsSQL = new BaseSQL(new StringBuffer().append("select * from ")
            .append(table).append(" where 0=1").toString(), sql);
        BaseImplResultSet implResultSet = null;
        try {
            implStatement.setSQL(columnsSQL);
            implStatement.execute();
            implStatement.getNextResultType();
            implResultSet = implStatement.getNextResultSet();
            implResultSet.setImplStatement(implStatement);
            BaseColumns columns = implStatement.describeColumns(null);
            int count = columns.count(1);
            StringBuffer columnList = new StringBuffer();
            int columnsAdded = 0;
            for(int index = 1; index <= count; index++) {
                BaseColumn column = columns.get(index);
                // With searchableOnly, only columns whose isSearchable is 4 or 3 are kept. Each
                // name is wrapped in the identifier quote string, and numberOfColumnsInBaseTable
                // records how many were added; for example, three kept columns set it to 3.
                if(!searchableOnly || column.isSearchable == 4 || column.isSearchable == 3) {
                    if(columnsAdded > 0) {
                        columnList.append(", ");
                    }
                    columnList.append(connection.getMetaData().getIdentifierQuoteString());
                    columnList.append(columns.get(index).name);
                    columnList.append(connection.getMetaData().getIdentifierQuoteString());
                    columnsAdded++;
                }
            }
            numberOfColumnsInBaseTable = columnsAdded;
            return columnList;
        } finally {
            if(implResultSet != null) {
                implResultSet.close();
            }
            implStatement.setSQL(sql);
        }
    }

    /**
     * Executes the current SQL, or produces an emulated DatabaseMetaData
     * result.
     */
    final void commonExecute()
            throws SQLException {
        // An emulated metadata result needs no implementation call: the result type is set to a
        // result set and the state is not changed. Otherwise the timeout is armed, the SQL or the
        // native batch runs, and postImplExecute moves to the executed state. If the
        // implementation throws, postImplExecute is skipped here; on the non-failover error paths
        // the finally in postProcessExceptionFromCommonExecute does that work.
        if (emulatedDatabaseMetaDataResultSet() == true) {
            currentResultType = 2;
        } else {
            preImplExecute();
            if (nativeBatchExecute == true) {
                implStatement.executeBatch();
            } else {
                implStatement.execute();
            }
            postImplExecute(true);
        }
    } // end commonExecute

    /**
     * Sets up the state needed for an execution, including the query
     * timeout.
     */
    void preImplExecute()
            throws SQLException {
        // Warnings are cleared so each execution reports only its own. The result of
        // finalizeTxnMode is saved so a failed execution can restore the manual transaction flag.
        warnings.clear();
        preExecuteManualTxnWorkStarted =
            connection.finalizeTxnMode(true);

        // Must be set before the implementation runs, because sendCancelRequest sends a real
        // cancel only while the statement is executing.
        executeState = EXECUTE_STATE_EXECUTING;
        if(queryTimeout != 0) {
            if(queryTimeoutSocket != null) {
                try {
                    // When an earlier cancel is still pending, the implementation handles the
                    // socket before the read timeout is armed.
                    if(connection.implConnection.cancelPending == true)
                    {
                        connection.implConnection.socketActivityPostCancel();
                    }
                    // The timeout is held in seconds and the socket takes milliseconds, so 30
                    // becomes 30000. A failure raises exception 6105 with SQLSTATE 08001.
                    queryTimeoutSocket.setSoTimeout(queryTimeout * 1000);
                } catch(SocketException se) {
                    String[] args = new String[1];
                    args[0] = se.getMessage();
                    throw exceptions.getException(6105,
                          args,
                          "08001");
                }
            } else if (queryTimeoutEnforcer != null) {
                // The enforcer receives this statement and the timeout in seconds.
                queryTimeoutEnforcer.startTimeoutPeriod(this, queryTimeout);
            }
        }
    }

    /**
     * Finishes an execution (success or failure) and resets the query
     * timeout.
     */
    void postImplExecute(boolean transitionState)
            throws SQLException {
        if(transitionState) {
            // The transition reads the first result type from the implementation. It is skipped
            // when called from error handling, where the statement did not finish executing.
            commonTransitionToState(STATE_EXECUTED);
        }
        executeState = EXECUTE_STATE_IDLE;
        if(queryTimeout != 0) {
            if(queryTimeoutSocket != null) {
                try {
                    // The socket goes back to the connection's network timeout. A failure is
                    // ignored because the execution has already finished.
                    queryTimeoutSocket.
                        setSoTimeout(connection.m_networkTimeout);
                } catch(SocketException se) {
                    // Ignored
                }
            } else if (queryTimeoutEnforcer != null) {
                queryTimeoutEnforcer.resetTimeoutPeriod();
            }
        }
    } // end postImplExecute

    /**
     * Closes the current result set, keeps it usable while moving to the
     * next result, or closes all result sets.
     * 
     * @param current
     *            one of the Statement CLOSE_/KEEP_ constants
     * @param clearColumns
     *            whether to discard the current column information
     */
    protected final void closeCurrentResults(int current,
            boolean clearColumns)
            throws SQLException {
        // The cached update count is discarded in every mode, so the next getUpdateCount asks the
        // implementation again.
        currentRowsAffectedCount = ROWS_AFFECTED_UNINITIALIZED;
        try {
            if(!currentResultSets.empty()) {
                switch(current) {
                // CLOSE_CURRENT_RESULT closes only the top result set.
                case Statement.CLOSE_CURRENT_RESULT:
                    ((BaseResultSet)currentResultSets.peek()).close();
                    break;
                case Statement.KEEP_CURRENT_RESULT: {
                    BaseResultSet rs = (BaseResultSet)currentResultSets.peek();
                    BaseImplResultSet exRs = rs.implResultSet;
                    
                    // The last accessed column is passed on only when the implementation result
                    // set reports column access mode 1 or no column was accessed yet (-1);
                    // otherwise 0 is passed.
                    int resultSetColumnAccessed = 0;
                    if (exRs.getColumnAccess() == 1 ||
                        rs.lastColumnAccessed == -1) {
                        resultSetColumnAccessed = rs.lastColumnAccessed;
                    }
                    // If the implementation cannot keep the result set usable while the next
                    // result is read, it is wrapped in a client-side insensitive cache. The cache
                    // takes its place inside the same gateway result set, so the application's
                    // reference stays valid. The cache limit is the connection's maximum long data
                    // field size, or maxFieldSize when that maximum is 0.
                    if(!exRs.setupForNextResultSetInMultipleResult(resultSetColumnAccessed)) {
                        // The implementation cannot keep the result set
                        // open; cache it on the client side instead.
                        BaseImplResultSetClientSideInsensitive exRsCachedResult =
                            new BaseImplResultSetClientSideInsensitive(connection);
                        exRsCachedResult.setImplStatement(implStatement);
                        exRsCachedResult.setSubResultSet(exRs);
                        exRsCachedResult.setColumns(currentColumns);
                        int maxLongDataFieldCacheSize =
                            connection.implConnection.getMaxLongDataFieldCacheSize();
                        exRsCachedResult.setMaxLongDataFieldCacheSize(
                            maxLongDataFieldCacheSize != 0 ?
                            maxLongDataFieldCacheSize :
                            maxFieldSize);
                        ((BaseResultSet)currentResultSets.peek()).implResultSet =
                            exRsCachedResult;

                        exRsCachedResult.setWarnings(
                            ((BaseResultSet)currentResultSets.peek()).warnings);

                        exRsCachedResult.setupForNextResultSetInMultipleResult(
                            resultSetColumnAccessed);
                    }
                    break;
                }
                case Statement.CLOSE_ALL_RESULTS:
                    // resultSetClosed takes each closed result set off the stack, and the loop
                    // ends once the stack is empty.
                    while(!currentResultSets.empty()) {
                        ((BaseResultSet)currentResultSets.peek()).close();
                    }
                    break;
                default:
                    break;
                }
            }
        } finally {
            // Columns are cleared even when a close throws, so a later describe does not reuse
            // them.
            if(clearColumns) {
                currentColumns = null;
            }
        }
    } // end closeCurrentResults

    /**
     * Builds a result set for the current result and pushes it on the stack
     * of current result sets.
     */
    private void commonGetNextResultSet()
            throws SQLException {
        // Acts only when the current result is a result set. The implementation result set is
        // described before wrapping, so currentColumns matches it. The empty result used for
        // failed metadata and keep-alive executions keeps the columns already set.
        if(currentResultType == 2) {
            BaseImplResultSet impl;
            if(generateEmptyDatabaseMetaDataResultSet == true) {
                impl = new BaseImplResultSetClientSideEmpty();
            } else {
                impl = getNextImplResultSet();
                if (impl != null) {
                    describeColumns();
                }
            }

            // Chain in as many service impl result sets as are necessary to
            // satisfy the requested scrolling and concurrency.
            BaseImplResultSet finalImplResultSet =
                chainInServiceImplResultSets(impl);
            // If building the gateway fails, the exception gets the same handling as a failed
            // execution. When postProcessExceptionFromCommonExecute returns false, the execution
            // is retried with downgraded strategies and the retried result set is pushed instead.
            try {
                currentResultSets.
                    push(BaseClassUtility.classCreator.
                        createResultSet(this, currentColumns,
                                        finalImplResultSet));
            } catch(SQLException sqlException) {
                if (postProcessExceptionFromCommonExecute(sqlException) == false) {
                    Object[] parameterValues =
                        downgradeAndRetryExecute(sqlException, 1);
                    currentResultSets.push(parameterValues[0]);
                }
            } finally {
                // The result type is cleared in every case, so repeated getResultSet calls return
                // the pushed result set instead of building another.
                currentResultType = 0;
            }
            BaseResultSet currentResultSet =
                (BaseResultSet)currentResultSets.peek();
            // Every new result set gets maxFieldSize. The comparisons below report a downgrade
            // even when no exception was raised.
            currentResultSet.setMaxFieldSize(maxFieldSize);
            // Warn if the result set differs from the requested one
            if(currentResultSet.getConcurrency() != resultSetConcurrency) {
                warnings.add(6047);
            }
            if(currentResultSet.getType() != resultSetScrollType) {
                warnings.add(6046);
            }
        }
    } // end commonGetNextResultSet

    /**
     * Re-initializes the existing result set with the result of the
     * re-execution after a failover.
     */
    private void commonGetNextResultSetForFailover()
            throws SQLException {
        if(currentResultType == 2) {
            // Builds the result in the same steps as commonGetNextResultSet, but re-initialises
            // the result set already on top of the stack with init. The object the application
            // holds therefore gets the re-executed rows; nothing is pushed and the result type is
            // left as it is.
            BaseImplResultSet impl;
            if(generateEmptyDatabaseMetaDataResultSet == true) {
                impl = new BaseImplResultSetClientSideEmpty();
            } else {
                impl = getNextImplResultSet();
                if (impl != null) {
                    describeColumns();
                }
            }

            BaseImplResultSet finalImplResultSet =
                chainInServiceImplResultSets(impl);

            BaseResultSet tempResultSet =
                (BaseResultSet)currentResultSets.peek();

            tempResultSet.init(this, currentColumns, finalImplResultSet);
            tempResultSet.setMaxFieldSize(maxFieldSize);
            if(tempResultSet.getConcurrency() != resultSetConcurrency) {
                warnings.add(6047);
            }
            if(tempResultSet.getType() != resultSetScrollType) {
                warnings.add(6046);
            }
        }
    } // end commonGetNextResultSetForFailover

    /**
     * Wraps the implementation result set in the service result sets needed
     * for filtering, sorting, scrolling, updatability and failover.
     */
    private BaseImplResultSet chainInServiceImplResultSets(BaseImplResultSet impl)
            throws SQLException {
        BaseImplResultSet finalImplResultSet = impl;
        BaseImplResultSetService cachedResultSet = null;

        // The empty result is returned unwrapped, so no filter, sort, scroll, update or failover
        // layer applies to it.
        if(finalImplResultSet instanceof BaseImplResultSetClientSideEmpty) {
            return finalImplResultSet;
        }

        // Layers are added from the inside out: filter, then a cache with a sorter on top, then
        // scrolling, then updatability, and failover outermost. Each layer gets the previous one
        // as its sub result set.
        if((filterDescriptor != null) &&
           !filterDescriptor.allRestrictionsSatified()) {
            BaseImplResultSetClientSideFilter filterResultSet =
                new BaseImplResultSetClientSideFilter();
            filterResultSet.setImplStatement(implStatement);
            filterResultSet.setSubResultSet(finalImplResultSet);
            filterResultSet.setColumns(currentColumns);
            filterResultSet.setFilterCriteria(filterDescriptor);
            finalImplResultSet = filterResultSet;
        }
        // The sorter works on a cache, and that same cache also serves as the insensitive
        // scrolling layer below. Its long-data limit is set at the end.
        if((sortDescriptor != null) &&
           !sortDescriptor.getSatisfied()) {
            // The sorter works on a cached copy of the rows
            cachedResultSet = new BaseImplResultSetClientSideInsensitive(connection);
            cachedResultSet.setImplStatement(implStatement);
            cachedResultSet.setSubResultSet(finalImplResultSet);
            cachedResultSet.setColumns(currentColumns);
            BaseImplResultSetService savedImplResultSet = cachedResultSet;

            BaseImplResultSetClientSideSorter sorterResultSet =
                new BaseImplResultSetClientSideSorter();
            sorterResultSet.setImplStatement(implStatement);
            sorterResultSet.setSubResultSet(savedImplResultSet);
            sorterResultSet.setColumns(currentColumns);
            sorterResultSet.setSortCriteria(sortDescriptor);
            finalImplResultSet = sorterResultSet;
        }

        // A native sensitive request that the implementation did not honour falls back to the
        // framework insensitive cache with warning 6046. commonGetNextResultSet can add the same
        // warning again when it compares types.
        if(scrollingStrategy == SS_NATIVE_SENSITIVE &&
           impl.getScrollType() != ResultSet.TYPE_SCROLL_SENSITIVE) {
            warnings.add(6046);
            scrollingStrategy = SS_FRWK_INSENSITIVE;
        }

        // A native insensitive request that came back forward only is cached on the client without
        // a warning here.
        if(scrollingStrategy == SS_NATIVE_INSENSITIVE &&
           impl.getScrollType() == ResultSet.TYPE_FORWARD_ONLY) {
            scrollingStrategy = SS_FRWK_INSENSITIVE;
        }

        if(scrollingStrategy == SS_FRWK_INSENSITIVE) {
            if(cachedResultSet == null) {
                // insensitiveResultSetBufferSize must be a decimal integer. A negative value keeps
                // every row in memory; zero or more is passed as the buffer size to
                // BaseImplResultSetClientSideInsensitive.
                int bufferSize =
                    Integer.parseInt(connection.connectProps.
                        get("insensitiveResultSetBufferSize"));
                if(bufferSize < 0) {
                    cachedResultSet = new BaseImplResultSetClientSideInsensitiveMemory();
                } else {
                    cachedResultSet = new BaseImplResultSetClientSideInsensitive(bufferSize, connection);
                }
                cachedResultSet.setImplStatement(implStatement);
                cachedResultSet.setSubResultSet(finalImplResultSet);
                cachedResultSet.setColumns(currentColumns);
                finalImplResultSet = cachedResultSet;
            }
        } else if((scrollingStrategy == SS_FRWK_SENSITIVE_REPLACE_WITH_ROWID) ||
                  (scrollingStrategy == SS_FRWK_SENSITIVE_ADD_ROWID)) {
            // The last argument is 1 when the select list was replaced by the row id alone, and
            // otherwise currentColumns.count(0), the position describeColumns marks as key when
            // the row id was appended.
            BaseImplResultSetClientSideSensitive sensitiveResultSet =
                new BaseImplResultSetClientSideSensitive(connection,
                    tableSpecification,
                    originalSelectList,
                    implStatement.getRowIdColumnName(),
                    ((scrollingStrategy ==
                      SS_FRWK_SENSITIVE_REPLACE_WITH_ROWID) ?
                        1 : currentColumns.count(0)));
            sensitiveResultSet.setImplStatement(implStatement);
            sensitiveResultSet.setSubResultSet(finalImplResultSet);
            sensitiveResultSet.setColumns(currentColumns);
            finalImplResultSet = sensitiveResultSet;
        }

        // Framework concurrency gets an updatable layer built from
        // tableSpecificationForUpdatableRSEmulation, the described columns and the identifier
        // quote string.
        if(concurrencyStrategy == CS_FRWK_ADD_ROWID ||
           concurrencyStrategy == CS_FRWK_ALL_COLUMNS_IN_BASE_TABLE) {
            // Emulate updatable result sets
            BaseImplResultSetClientSideUpdatable updatableResultSet =
                new BaseImplResultSetClientSideUpdatable(connection,
                    tableSpecificationForUpdatableRSEmulation,
                    currentColumns,
                    connection.getMetaData().getIdentifierQuoteString());
            updatableResultSet.setImplStatement(implStatement);
            updatableResultSet.setSubResultSet(finalImplResultSet);
            finalImplResultSet = updatableResultSet;
        }

        if(cachedResultSet != null) {
            // A limit of 0 from the connection means maxFieldSize is used; for example, with
            // maxFieldSize 4096 the cache limit is 4096.
            int maxLongDataFieldCacheSize =
                connection.implConnection.getMaxLongDataFieldCacheSize();
            cachedResultSet.setMaxLongDataFieldCacheSize(
                maxLongDataFieldCacheSize != 0 ?
                maxLongDataFieldCacheSize :
                maxFieldSize);
        }

        // Application failover needs rows that can be compared after a
        // re-execution
        if(connection.failoverMode == 2 &&
           isInternalCreatedStatement == false &&
           implStatement.sql != null &&
           implStatement.sql.isStatementSuitableForApplicationFailover()) {
            // Internal statements, statements without SQL, and SQL that
            // isStatementSuitableForApplicationFailover rejects get no failover layer. Its
            // checksumList is what rePrepareStmtForFailover saves.
            BaseImplResultSetForFailover fResultSet =
                new BaseImplResultSetForFailover();
            fResultSet.setImplStatement(implStatement);
            fResultSet.setSubResultSet(finalImplResultSet);
            fResultSet.setColumns(currentColumns);
            finalImplResultSet = fResultSet;
        }

        return finalImplResultSet;
    } // end chainInServiceImplResultSets

    /**
     * Describes the columns of the current result and marks the key columns
     * added by the framework strategies.
     */
    protected final void describeColumns()
            throws SQLException {
        // Existing columns are kept for a metadata query, or for SQL of type 1, when the
        // implementation does not ask for a fresh description; a non-emulated metadata query still
        // has the implementation fill them in. Otherwise the columns are described anew and the
        // keys added by the framework are marked.
        if(currentColumns != null &&
           (databaseMetaDataResultSet != 0 ||
            implStatement.sql.getType() == 1) &&
           !implStatement.redescribeColumns()) {
            if(databaseMetaDataResultSet != 0 &&
               emulatedDatabaseMetaDataResultSet() == false) {
                currentColumns = implStatement.describeColumns(currentColumns);
            }
        } else {
            currentColumns = implStatement.describeColumns(null);
            if(currentColumns != null) {
                // The appended row id sits after the user's columns, so marking starts at
                // currentColumns.count(0).
                if((concurrencyStrategy == CS_FRWK_ADD_ROWID) ||
                   (scrollingStrategy == SS_FRWK_SENSITIVE_ADD_ROWID)) {
                    // The row id added to the select list is the key
                    currentColumns.
                        markColumnsAsKeyStartingAt(currentColumns.count(0), true);
                } else {
                    // Worked case: count(1) of 5 with 2 appended base columns gives a start of 5 -
                    // 2 + 1 = 4, so columns 4 and 5 are the keys. With none appended, because the
                    // list used *, marking starts at column 1 with false.
                    if(concurrencyStrategy == CS_FRWK_ALL_COLUMNS_IN_BASE_TABLE) {
                        if(numberOfColumnsInBaseTable == 0) {
                            currentColumns.markColumnsAsKeyStartingAt(1, false);
                        } else {
                            currentColumns.
                                markColumnsAsKeyStartingAt(currentColumns.count(1) - numberOfColumnsInBaseTable + 1,
                                                           true);
                        }
                    }
                }
            }
        }
    } // end describeColumns()

    public int executeUpdate(String sql)
            throws SQLException {
        synchronized(synchronizer) {
            if(implStatement == null ||
               connection.implConnection == null ||
               connection.implConnection.connectionStatus == 1)
                throw exceptions.getException(6009);

            // Same order as execute: the previous results are closed first, then the SQL is
            // validated, processed and run.
            commonTransitionToState(STATE_UNPREPARED);
            commonValidateSQL(sql);
            preProcessSQL(sql);
            return executeUpdateInternal();
        }
    } // end executeUpdate

    /**
     * Common execution for the executeUpdate methods.
     */
    protected int executeUpdateInternal()
            throws SQLException {
        // Unlike executeInternal, this records no execution event, ignores Keep Alive Only mode
        // and makes no downgrade retry. After post-processing, which can throw its own exception,
        // the original exception is rethrown.
        int returnValue = ROWS_AFFECTED_NONE;
        boolean mustThrowExceptionAtEnd = false;
        clearBatchInternal();
        try {
            commonExecute();
        } catch(SQLException sqlException) {
            if((connection.doFailoverConnectAnyTime(sqlException)) == false)
            {
                postProcessExceptionFromCommonExecute(sqlException);
                throw sqlException;
            } else {
                connection.recoverAfterFailover(this);
                commonExecute();
            }
        }
        // Skip result sets until an update count or the end of the results
        while(currentResultType != 3 &&
              currentResultType != 1) {
            // Result sets ahead of an update count add warning 6083 each and are skipped. Worked
            // cases: a lone count of 5 returns 5; a result set then a count of 3 returns 3 with a
            // warning; only a result set raises exception 6013; no result at all returns 0.
            mustThrowExceptionAtEnd = true;
            warnings.add(6083);
            getNextResultType();
        }
        if(currentResultType == 3) {
            returnValue = commonGetUpdateCount();
        } else {
            if(mustThrowExceptionAtEnd) {
                throw exceptions.getException(6013);
            }
        }

        // -1 means no count was available and is returned as 0.
        if(returnValue == ROWS_AFFECTED_NONE) {
            returnValue = 0;
        }
        return returnValue;
    } // end executeUpdateInternal

    public int getUpdateCount()
            throws SQLException {
        synchronized(synchronizer) {
            // This test comes before the closed test, so a closed or unexecuted statement returns
            // -1 instead of throwing. Result sets and the end of results give -1; an update count
            // is fetched once and cached.
            if(state != STATE_EXECUTED)
                return -1;
            if(implStatement == null ||
               connection.implConnection == null ||
               connection.implConnection.connectionStatus == 1)
                throw exceptions.getException(6009);

            switch(currentResultType) {
            case 0:
            case 1:
            case 2:
                currentRowsAffectedCount = ROWS_AFFECTED_NONE;
                break;
            case 3:
                if(currentRowsAffectedCount == ROWS_AFFECTED_UNINITIALIZED) {
                    currentRowsAffectedCount =
                        commonGetUpdateCount();
                }
                break;
            default:
                break;
            }
            return currentRowsAffectedCount;
        }
    } // end getUpdateCount

    private int commonGetUpdateCount()
            throws SQLException {
        // Only an update count (type 3) is asked from the implementation; every other type gives
        // -1.
        int rowsAffected = ROWS_AFFECTED_NONE;
        switch(currentResultType) {
        case 1:
        case 2:
            rowsAffected = ROWS_AFFECTED_NONE;
            break;
        case 3:
            rowsAffected = implStatement.getNextRowsAffectedCount();
            break;
        default:
            break;
        }
        return rowsAffected;
    } // end commonGetUpdateCount

    public int[] executeBatch()
            throws SQLException {
        int[] updateCounts;

        synchronized(synchronizer) {
            try {
                if(implStatement == null ||
                   connection.implConnection == null ||
                   connection.implConnection.connectionStatus == 1)
                    throw exceptions.getException(6009);

                // Previous results are closed first. Leaving the executed or prepared state this
                // way also resets nativeBatchExecute from an earlier native batch.
                commonTransitionToState(STATE_UNPREPARED);

                // An empty or never-created batch returns an empty array; the finally block still
                // runs clearBatchInternal.
                if(batchSQL == null || batchSQL.batchSize() == 0) {
                    return new int[0];
                }

                // The native path hands the whole batch to the implementation. nativeBatchExecute
                // makes commonExecute call implStatement.executeBatch, and the counts come from
                // getBatchRowsAffectedCount.
                if(implStatement.supportsBatchStatements() &&
                   overrideNativeBatchSupport() == false) {
                    implStatement.setSQL(batchSQL);
                    nativeBatchExecute = true;
                    try {
                        commonExecute();
                    } catch(SQLException sqlException) {
                        if((connection.doFailoverConnectAnyTime(sqlException)) == false)
                        {
                            postProcessExceptionFromCommonExecute(sqlException);
                            throw sqlException;
                        } else {
                            connection.recoverAfterFailover(this);
                            commonExecute();
                        }

                    }
                    updateCounts = implStatement.getBatchRowsAffectedCount();
                } else {
                    updateCounts = executeBatchEmulation(null);
                }
            } catch(SQLException exception) {
                // A BatchUpdateException from emulation keeps its partial counts; any other
                // SQLException is wrapped with an empty count array.
                if(exception instanceof BatchUpdateException) {
                    throw exception;
                }
                throw new BaseBatchUpdateException(exception,
                    new int[] {});
            } finally {
                clearBatchInternal();
            }
        }
        // A null array from the implementation is reported as exception 6090 inside a batch update
        // exception with no counts.
        if (updateCounts == null) {
            throw new BaseBatchUpdateException(
                exceptions.getException(6090),
                new int[] {});

        }
        return updateCounts;
    } // end executeBatch

    /**
     * Check whether the driver's native batch support should be bypassed in
     * favour of the (JDBC compliant) batch emulation.
     */
    protected boolean overrideNativeBatchSupport() {
        // Only a non-compliant native batch can be bypassed. When
        // BaseClassUtility.exposeCtsIncompatibleOptions() is false, emulation is used; otherwise
        // emulation is used only when batchPerformanceWorkaround equals "false" in any letter
        // case. A compliant native batch is never bypassed.
        boolean mechanismNotSupported = false;
        if(!connection.implConnection.getBatchIsJDBCCompliant()) {
            if(!BaseClassUtility.exposeCtsIncompatibleOptions()) {
                return true;
            }
            String explicitFlag =
                connection.connectProps.get("batchPerformanceWorkaround");
            if(explicitFlag != null &&
               explicitFlag.equalsIgnoreCase("false")) {
                mechanismNotSupported = true;
            }
        }
        return mechanismNotSupported;
    } // end overrideNativeBatchSupport

    /**
     * Emulates batch execution either by concatenating the statements or by
     * executing them one at a time.
     */
    protected final int[] executeBatchEmulation(UtilVectorUnsynced batchStatements)
            throws SQLException {
        // The implementation decides, from the given statements (null when called from
        // executeBatch), whether one concatenated execution replaces separate ones.
        if(implStatement.
            useStatementConcatenationForBatchEmulation(batchStatements)) {
            return executeAllStatementsAtOnce();
        } else {
            return executeOneStatementAtATime();
        }
    } // end executeBatchEmulation

    /**
     * Execute each of the batch statements one at a time. On failure, the
     * update counts gathered so far are reported in the batch update
     * exception.
     */
    protected int[] executeOneStatementAtATime()
            throws SQLException {
        // Each statement is made current in batchSQL, handed to the implementation and run from
        // the unprepared state. Counts follow the result type: -2 for type 0, 0 at the end of
        // results, the row count for an update count, and exception 6053 for a result set.
        int batchIndex = 0;
        int batchSize = batchSQL.batchSize();
        int[] batchSideUpdateCounts = new int[batchSize];
        try {
            for(; batchIndex < batchSize; batchIndex++) {
                batchSQL.nextBatchStatement();
                implStatement.setSQL(batchSQL);
                commonTransitionToState(STATE_UNPREPARED);
                try {
                    commonExecute();
                } catch(SQLException sqlException) {
                    if((connection.doFailoverConnectAnyTime(sqlException)) == false)
                    {
                        postProcessExceptionFromCommonExecute(sqlException);
                        throw sqlException;
                    } else {
                        connection.recoverAfterFailover(this);
                        commonExecute();
                    }
                }
                switch(currentResultType) {
                case 0:
                    batchSideUpdateCounts[batchIndex] = -2;
                    break;
                case 1:
                    batchSideUpdateCounts[batchIndex] = 0;
                    break;
                case 2:
                    // Result sets are not allowed in a batch
                    throw exceptions.getException(6053);
                case 3:
                    batchSideUpdateCounts[batchIndex] =
                        implStatement.getNextRowsAffectedCount();
                    break;
                default:
                    break;
                }
            }
            return batchSideUpdateCounts;
        } catch(SQLException sqlException1) {
            // Only the statements that finished are reported. If the second of three fails, the
            // exception carries an array of length 1 holding the first count.
            int[] updateCounts = new int[batchIndex];
            for(int index = 0; index < batchIndex; index++) {
                updateCounts[index] = batchSideUpdateCounts[index];
            }
            throw new BaseBatchUpdateException(sqlException1,
                updateCounts);
        }
    } // end executeOneStatementAtATime()

    /**
     * Execute all the statements in this batch concatenated together.
     */
    protected int[] executeAllStatementsAtOnce()
            throws SQLException {
        // Statements are joined with the implementation's separator. The combined text uses the
        // connection's escape translator, not the statement's.
        int batchIndex, batchSize = batchSQL.batchSize();
        if(batchSize == 0) {
            return new int[0];
        }

        StringBuffer batchStatement = new StringBuffer();
        for(batchIndex = 0; batchIndex < batchSize; batchIndex++) {
            batchSQL.nextBatchStatement();
            if(batchIndex != 0) {
                batchStatement.append(implStatement.getStatementSeparator());
            }
            batchStatement.append(batchSQL.getFormatted());
        }
        String st = batchStatement.toString();
        // The transition closes previous results before the combined SQL is set. The result type
        // is then read by the move to the executed state and walked by constructUpdateCountArray.
        commonTransitionToState(STATE_UNPREPARED);
        BaseSQL allInOneBatch =
            new BaseSQL(st,
                             implStatement.getRequiredSQLProcessing(st),
                             connection.implConnection.quotingChar,
                             connection.implConnection.intoIsOptional,
                             connection.getEscapeTranslator(),
                             exceptions);

        implStatement.setSQL(allInOneBatch);
        try {
            commonExecute();
        } catch(SQLException sqlException) {
            if((connection.doFailoverConnectAnyTime(sqlException)) == false)
            {
                postProcessExceptionFromCommonExecute(sqlException);
                throw sqlException;
            } else {
                connection.recoverAfterFailover(this);
                commonExecute();
            }
        }

        return constructUpdateCountArray(batchSize);
    } // end executeAllStatementsAtOnce

    /**
     * Collects the update counts of a concatenated batch execution. If more
     * update counts than statements come back, every count is reported as
     * -2.
     */
    protected final int[] constructUpdateCountArray(int batchLimit)
            throws BaseBatchUpdateException {
        // Reads results until the end, each update count filling the next slot. Fewer counts than
        // statements leave the remaining slots at 0: three statements and two counts give the two
        // counts followed by 0. A result set anywhere raises 6053, wrapped with no counts.
        int[] updateCounts = new int[batchLimit];
        int currentIndex = 0;
        boolean idleBatch = false;
        while(currentResultType != 1) {
            try {
                switch(currentResultType) {
                case 2:
                    throw exceptions.getException(6053);
                case 3:
                    if(currentIndex < batchLimit) {
                        updateCounts[currentIndex++] =
                            implStatement.getNextRowsAffectedCount();
                        break;
                    }
                    idleBatch = true;
                    break;
                default:
                    break;
                }
                currentResultType = implStatement.getNextResultType();
            } catch(SQLException sqlException1) {
                throw new BaseBatchUpdateException(sqlException1, new int[] {});
            }
        }
        if(idleBatch) {
            for(int x = 0; x < batchLimit; x++) {
                updateCounts[x] = ROWS_AFFECTED_UNINITIALIZED;
            }
        }
        return updateCounts;
    } // end constructUpdateCountArray

    public boolean getMoreResults()
            throws SQLException {
        // Closes every open result set before moving on.
        return getMoreResults(Statement.CLOSE_ALL_RESULTS);
    }

    public void addBatch(String sql)
            throws SQLException {
        synchronized(synchronizer) {
            if(implStatement == null ||
               connection.implConnection == null ||
               connection.implConnection.connectionStatus == 1)
                throw exceptions.getException(6009);

            // The batch holder is created lazily without an escape translator. The statement's
            // translator is attached once getEscapeTranslator has created it, which happens the
            // first time an SQL text contains '{'. Each entry keeps the processing level the
            // implementation requires for it.
            if(batchSQL == null) {
                batchSQL = new BaseSQL(connection.implConnection.quotingChar,
                    connection.implConnection.intoIsOptional,
                    null,
                    exceptions);
            }
            BaseEscapeTranslator batchEscapeTranslator =
                getEscapeTranslator(sql);
            if(batchEscapeTranslator != null) {
                batchSQL.setEscapeTranslator(batchEscapeTranslator);
            }

            batchSQL.addToBatch(sql,
                implStatement.getRequiredSQLProcessing(sql));
        }
    } // end addBatch

    public void clearBatch()
            throws SQLException {
        synchronized(synchronizer) {
            if(implStatement == null ||
               connection.implConnection == null ||
               connection.implConnection.connectionStatus == 1)
                throw exceptions.getException(6009);

            clearBatchInternal();
        }
    }

    void clearBatchInternal()
            throws SQLException {
        // Called at the start of executeInternal, executeQueryInternal, executeUpdateInternal and
        // reExecuteSelectForFailover and in the finally block of executeBatch, so each of those
        // executions empties the pending batch.
        if(batchSQL != null) {
            batchSQL.clearBatch();
        }
    }

    /**
     * Attempt to cancel the executing query.
     */
    public void cancel()
            throws SQLException {
        // Takes no lock, so it can run while another thread executes under the connection lock. A
        // missing connection or implementation, or connectionStatus 1, raises exception 6009.
        if(connection != null) {
            if(connection.implConnection != null) {
                if(connection.implConnection.connectionStatus == 1)
                    throw exceptions.getException(6009);
            }
            else
                throw exceptions.getException(6009);
        }
        else 
            throw exceptions.getException(6009);
        
        if(!connection.implConnection.supportsCancel()) {
            String[] args = new String[1];
            args[0] = "Statement.cancel";
            throw connection.exceptions.getException(6003, args);
        }
        
        try {
            sendCancelRequest(0);
        } catch(SQLException sqlException) {
            // Here the message must equal SOCKETTIMEOUT exactly, unlike the substring test in
            // postProcessExceptionFromCommonExecute. It becomes exception 6107 with SQLSTATE
            // 08S01.
            if(sqlException.getMessage().compareTo("SOCKETTIMEOUT") ==
               0) {
                sqlException = 
                    exceptions.getException(6107,
                        "08S01");
            }
            throw sqlException;
        }
    } // end cancel()

    /**
     * Sends a cancel request unless one is already pending.
     * 
     * @param reason
     *            0 for a user cancel, 1 for a timeout
     * @return the status returned by the implementation's cancel, false if
     * no cancel was sent.
     */
    private boolean sendCancelRequest(int reason)
            throws SQLException {
        // The pending flag is tested and set under cancelSyncObject, so of two concurrent cancels
        // only one goes on; the other returns false.
        synchronized(cancelSyncObject) {
            if(isCancelPending) {
                return false;
            }
            isCancelPending = true;
        }
        boolean supported = false;
        try {
        if(state != STATE_CLOSED &&
           connection.implConnection != null) {
            // During an execution, the implementation's cancelWithStatus gives the result. On an
            // idle statement a timeout cancel does nothing, while a user cancel with
            // cancelBehavior "1" takes the connection lock and reads away every remaining result,
            // stopping when there is no result set and the update count is -1.
            if(executeState == EXECUTE_STATE_EXECUTING) {
                supported = implStatement.cancelWithStatus(reason);
            } else {
                // When nothing is executing, a user cancel may consume all
                // remaining results, depending on the cancelBehavior
                // property.
                if(reason == 0) {
                    String cancelBehaviorFlag =
                        connection.connectProps.get("cancelBehavior");
                    if(cancelBehaviorFlag != null &&
                       cancelBehaviorFlag.equals("1")) {
                        synchronized(synchronizer) {
                            while(getMoreResults() ||
                                  getUpdateCount() != ROWS_AFFECTED_NONE) {
                            }
                        }
                    }
                }
            }
        }
        } finally {
            // The pending flag is always cleared so that later cancels are accepted.
            synchronized(cancelSyncObject) {
                isCancelPending = false;
            }
        }
        // false when the statement was closed or idle, or when the implementation returned false.
        return supported;
    } // end sendCancelRequest()

    /**
     * Creates and sets up the implementation statement.
     */
    private final void setupImplStatement()
            throws SQLException {
        // The implementation is created with the requested scroll type and concurrency and
        // receives this statement's warnings, so its warnings show up in getWarnings. When called
        // from init, fetch size, max field size and max rows are still 0.
        implStatement =
            connection.implConnection.
                createImplStatement(resultSetScrollType, resultSetConcurrency);
        implStatement.setup(connection.implConnection, warnings);
        implStatement.setFetchSize(resultSetFetchSize);
        implStatement.setMaxFieldSize(maxFieldSize);
        implStatement.setMaxRows(maxRows);
    } // end setupImplStatement

    /**
     * Returns this statement's escape translator, creating it the first time
     * the SQL contains an escape.
     */
    private BaseEscapeTranslator getEscapeTranslator(String sql)
            throws SQLException {
        // The translator is fetched from the connection only the first time an SQL text contains
        // '{'; from then on it is reset and pointed at implStatement for every later SQL, with or
        // without braces. Until then, SQL without braces gets null, and if the connection returned
        // null the next SQL with a brace asks again.
        if(escapeTranslator == null) {
            if(sql.indexOf('{') != -1) {
                escapeTranslator = connection.getEscapeTranslator();
                if(escapeTranslator != null) {
                    escapeTranslator.setWarnings(warnings);
                    escapeTranslator.setExceptions(exceptions);
                }
                implStatement.setEscapeTranslator(escapeTranslator);
            }
        }
        if(escapeTranslator != null) {
            escapeTranslator.reset();
            escapeTranslator.setImplStatement(implStatement);
        }
        return escapeTranslator;
    } // end getEscapeTranslator

    /**
     * Retrieve the next implementation result set, using a cached one when
     * the implementation connection has it.
     */
    public final BaseImplResultSet getNextImplResultSet()
            throws SQLException {
        BaseImplResultSet doneImplResultSet;
        if(emulatedDatabaseMetaDataResultSet()) {
            doneImplResultSet = getEmulatedDatabaseMetaDataImplResultSet();
        } else {
            // The connection may hold a cached implementation result set for the next result set
            // type. A cached one is set up by implStatement.setupNextResultSet; otherwise the
            // implementation builds a new one.
            int nextResultSetType = implStatement.getNextResultSetType();
            doneImplResultSet =
                implStatement.implConnection.
                    getCachedImplResultSet(nextResultSetType);
            if(doneImplResultSet == null) {
                doneImplResultSet =
                    implStatement.getNextResultSet(nextResultSetType);
            } else {
                implStatement.setupNextResultSet(nextResultSetType,
                    doneImplResultSet);
            }
        }
        if(doneImplResultSet != null) {
            doneImplResultSet.setImplStatement(implStatement);
        }
        return doneImplResultSet;
    } // end getNextImplResultSet

    /**
     * Called from a result set when it gets closed. Statements used for
     * DatabaseMetaData are closed along with their result set.
     */
    protected final void resultSetClosed(BaseResultSet gatewayResultSet) {
        // The result set is removed from the stack first, so the close() that follows deals only
        // with the remaining result sets. Exceptions from that close are discarded.
        currentResultSets.removeElement(gatewayResultSet);
        if(databaseMetaDataResultSet != 0) {
            try {
                close();
            } catch(SQLException sqlException) {
                // Ignored
            }
        }
    } // end resultSetClosed

    /**
     * Builds the implementation result set for an emulated
     * DatabaseMetaData result.
     */
    private BaseImplResultSet getEmulatedDatabaseMetaDataImplResultSet()
            throws SQLException {
        BaseImplResultSet returnValue;
        // Kinds 3, 4 and 22 wrap the info object in their own result set classes, and kinds 17,
        // 19, 20 and 21 give an empty result. Any other kind expects the info to be an
        // implementation result set already; the cast throws ClassCastException otherwise.
        switch(databaseMetaDataResultSet) {
        case 3:
            returnValue =
                new BaseTypeInfoImplResultSet((BaseTypeInfos)databaseMetaDataResultSetInfo);
            break;
        case 4:
            returnValue =
                new BaseTableTypesImplResultSet((BaseTableTypes)databaseMetaDataResultSetInfo);
            break;
        case 17:
        case 19:
        case 20:
        case 21:
            returnValue = new BaseImplResultSetClientSideEmpty();
            break;
        case 22:
            returnValue =
                new BaseClientInfoImplResultSet((BaseClientInfos)databaseMetaDataResultSetInfo);
            break;
        default:
            // The information is the implementation result set itself
            returnValue =
                ((BaseImplResultSet)databaseMetaDataResultSetInfo);
            break;
        }
        returnValue.setImplStatement(implStatement);
        return returnValue;
    } // end getEmulatedDatabaseMetaDataImplResultSet

    /**
     * @return true if the result is an emulated DatabaseMetaData result
     */
    private boolean emulatedDatabaseMetaDataResultSet() {
        // True when info was supplied, or when the kind is one of the four that produce an empty
        // result.
        if(databaseMetaDataResultSetInfo != null ||
           databaseMetaDataResultSet == 17 ||
           databaseMetaDataResultSet == 19 ||
           databaseMetaDataResultSet == 20 ||
           databaseMetaDataResultSet == 21) {
            return true;
        } else {
            return false;
        }
    } // end emulatedDatabaseMetaDataResultSet

    public boolean getMoreResults(int current)
            throws SQLException {
        synchronized(synchronizer) {
            // This test comes before the closed test, so an unexecuted or closed statement simply
            // returns false.
            if(state != STATE_EXECUTED)
                return false;
            if(implStatement == null ||
               connection.implConnection == null ||
               connection.implConnection.connectionStatus == 1)
                throw exceptions.getException(6009);

            // The columns belong to the old result. A further result sets multipleResultsReturned,
            // which later makes the move back to the prepared state discard the column
            // description.
            closeCurrentResults(current, true);
            currentColumns = null;
            boolean returnValue = getNextResultType();
            if(currentResultType != 1) {
                multipleResultsReturned = true;
            }
            return returnValue;
        }
    } // end getMoreResults

    public ResultSet getGeneratedKeys()
            throws SQLException {
        // Takes no lock. Keys must have been requested by an execute or executeUpdate variant,
        // otherwise exception 6093 names the method. Column descriptions supplied at execution are
        // used first, then the implementation's own; with neither, an empty result set with no
        // columns is returned.
        if(implStatement == null ||
           connection.implConnection == null ||
           connection.implConnection.connectionStatus == 1)
            throw exceptions.getException(6009);

        ResultSet returnValue = null;
        if(implStatement.autoGeneratedKeysRequested == false &&
           implStatement.requestedKeyColumns == null) {
            String[] args = new String[1];
            args[0] = "Statement.getGeneratedKeys";
            throw exceptions.getException(6093, args);
        }
        BaseColumns columnMetaData =
            implStatement.requestedKeyColumnDescriptions;
        if(columnMetaData == null) {
            columnMetaData = implStatement.describeAutoGeneratedKeyColumns();
        }
        BaseImplResultSet dBResultSet;
        if(columnMetaData != null) {
            dBResultSet = implStatement.getAutoGeneratedKeyResultSet();
        } else {
            // No key columns; return an empty result set
            columnMetaData = new BaseColumns();
            dBResultSet = new BaseImplResultSetClientSideEmpty();
        }
        if(dBResultSet != null) {
            returnValue =
                BaseClassUtility.classCreator.createResultSet(this,
                    columnMetaData, dBResultSet);
        }
        // A null key result set from the implementation also raises exception 6093.
        if(returnValue == null) {
            throw exceptions.getException(6093);
        }
        return returnValue;
    } // end getGeneratedKeys

    public int executeUpdate(String sql, int autoGeneratedKeys)
            throws java.sql.SQLException {
        int returnValue = ROWS_AFFECTED_NONE;
        if(implStatement == null ||
           connection.implConnection == null ||
           connection.implConnection.connectionStatus == 1)
            throw exceptions.getException(6009);

        // Key requests need metadata support. The flag is set after the transition, which clears
        // it, and before preProcessSQL, which checks that the statement can return keys. Unlike
        // executeUpdate(String), this path takes no lock. Any value other than the two Statement
        // constants raises exception 6069.
        if(autoGeneratedKeys == Statement.RETURN_GENERATED_KEYS) {
            if(connection.getMetaData().supportsGetGeneratedKeys()) {
                commonTransitionToState(STATE_UNPREPARED);
                implStatement.autoGeneratedKeysRequested = true;
                commonValidateSQL(sql);
                preProcessSQL(sql);
                returnValue = executeUpdateInternal();
            } else {
                String[] args = new String[1];
                args[0] = "Statement.executeUpdate";
                throw exceptions.getException(6003, args);
            }
        } else if(autoGeneratedKeys == Statement.NO_GENERATED_KEYS) {
            returnValue = executeUpdate(sql);
        } else {
            String[] args = new String[1];
            args[0] = "Statement.executeUpdate";
            throw exceptions.getException(6069, args);
        }
        return returnValue;
    } // end executeUpdate

    public int executeUpdate(String sql, int columnIndexes[])
            throws java.sql.SQLException {
        if(implStatement == null ||
           connection.implConnection == null ||
               connection.implConnection.connectionStatus == 1)
            throw exceptions.getException(6009);

        int returnValue = ROWS_AFFECTED_NONE;
        // Implementations that return DML results get each index mapped, through the connection
        // and the SQL, to a column name and description before execution. A null or empty array
        // raises 6069.
        if(connection.implConnection.supportsDMLWithResults) {
            if(columnIndexes == null || columnIndexes.length == 0) {
                String[] args = new String[1];
                args[0] = "Statement.executeUpdate";
                throw exceptions.getException(6069, args);
            }
            commonTransitionToState(STATE_UNPREPARED);

            implStatement.requestedKeyColumnDescriptions =
                new BaseColumns();
            implStatement.requestedKeyColumns = 
                new String[columnIndexes.length];
            connection.mapKeyColumnIndexesToColumnNamesAndDescriptions(sql,
                columnIndexes,
                implStatement.requestedKeyColumns,
                implStatement.requestedKeyColumnDescriptions);
            commonValidateSQL(sql);

            preProcessSQL(sql);
            returnValue = executeUpdateInternal();
        } else if(connection.getMetaData().supportsGetGeneratedKeys() &&
                  ((connection.workarounds & 1) > 0)) {
            // Only a single generated key column can be returned
            if(columnIndexes == null) {
                String[] args = new String[1];
                args[0] = "Statement.executeUpdate(String, int[])";
                throw exceptions.getException(6069, args);
            } else if(columnIndexes.length == 1) {
                // With workaround bit 1 only one key column is possible, so a single index becomes
                // a plain key request and its value is not used. For example, {2} behaves like
                // RETURN_GENERATED_KEYS, while {1, 2} or an empty array raises exception 6118.
                returnValue =
                    executeUpdate(sql, Statement.RETURN_GENERATED_KEYS);
            } else {
                String[] args = new String[1];
                args[0] = "indexes";
                throw exceptions.getException(6118, args);
            }
        } else {
            String[] args = new String[1];
            args[0] = "Statement.executeUpdate(String, int[])";
            throw exceptions.getException(6003, args);
        }
        return returnValue;
    } // end executeUpdate

    public int executeUpdate(String sql, String columnNames[])
            throws java.sql.SQLException {
        if(implStatement == null ||
           connection.implConnection == null ||
           connection.implConnection.connectionStatus == 1)
            throw exceptions.getException(6009);

        int returnValue = ROWS_AFFECTED_NONE;
        if(connection.implConnection.supportsDMLWithResults) {
            if(columnNames == null || columnNames.length == 0) {
                String[] args = new String[1];
                args[0] = "Statement.executeUpdate";
                throw exceptions.getException(6069, args);
            }
            commonTransitionToState(STATE_UNPREPARED);

            // The names are kept as given. Descriptions are built from the SQL only when the
            // implementation needs them and are otherwise cleared, in which case getGeneratedKeys
            // asks the implementation.
            implStatement.requestedKeyColumns = columnNames;
            if(connection.implConnection.requiresColDescriptionsForGeneratedKeys()) {
                implStatement.requestedKeyColumnDescriptions = 
                    new BaseColumns();
                connection.mapKeyColumnNamesToColumnDescriptions(sql,
                    columnNames,
                    implStatement.requestedKeyColumnDescriptions);
            } else {
                implStatement.requestedKeyColumnDescriptions = null;
            }
            commonValidateSQL(sql);

            preProcessSQL(sql);
            returnValue = executeUpdateInternal();
        } else if(connection.getMetaData().supportsGetGeneratedKeys() &&
                  ((connection.workarounds & 1) > 0)) {
            // Only a single generated key column can be returned
            if(columnNames == null) {
                String[] args = new String[1];
                args[0] = "Statement.executeUpdate(String, String[])";
                throw exceptions.getException(6069, args);
            } else if(columnNames.length == 1) {
                // Same single-column workaround as the index variant: one name becomes a plain key
                // request, and an empty or longer array raises 6118.
                returnValue =
                    executeUpdate(sql, Statement.RETURN_GENERATED_KEYS);
            } else {
                String[] args = new String[1];
                args[0] = "names";
                throw exceptions.getException(6118, args);
            }
        } else {
            String[] args = new String[1];
            args[0] = "Statement.executeUpdate(String, String[])";
            throw exceptions.getException(6003, args);
        }
        return returnValue;
    } // end executeUpdate

    public boolean execute(String sql, int autoGeneratedKeys)
            throws java.sql.SQLException {
        boolean returnValue;
        if(implStatement == null ||
           connection.implConnection == null ||
           connection.implConnection.connectionStatus == 1)
            throw exceptions.getException(6009);

        // Mirrors executeUpdate(String, int) but returns whether the first result is a result set.
        if(autoGeneratedKeys == Statement.RETURN_GENERATED_KEYS) {
            if(connection.getMetaData().supportsGetGeneratedKeys()) {
                commonTransitionToState(STATE_UNPREPARED);
                implStatement.autoGeneratedKeysRequested = true;
                commonValidateSQL(sql);
                preProcessSQL(sql);
                returnValue = executeInternal();
            } else {
                String[] args = new String[1];
                args[0] = "Statement.execute";
                throw exceptions.getException(6003, args);
            }
        } else if(autoGeneratedKeys == Statement.NO_GENERATED_KEYS) {
            returnValue = execute(sql);
        } else {
            String[] args = new String[1];
            args[0] = "Statement.execute";
            throw exceptions.getException(6069, args);
        }
        return returnValue;
    } // end execute

    public boolean execute(String sql, int columnIndexes[])
            throws java.sql.SQLException {
        boolean returnValue;
        if(implStatement == null ||
           connection.implConnection == null ||
           connection.implConnection.connectionStatus == 1)
            throw exceptions.getException(6009);

        // Mirrors executeUpdate(String, int[]) but runs through executeInternal, so result sets
        // are allowed.
        if(connection.implConnection.supportsDMLWithResults) {
            if(columnIndexes == null || columnIndexes.length == 0) {
                String[] args = new String[1];
                args[0] = "Statement.executeUpdate";
                throw exceptions.getException(6069, args);
            }
            commonTransitionToState(STATE_UNPREPARED);

            implStatement.requestedKeyColumnDescriptions =
                new BaseColumns();
            implStatement.requestedKeyColumns = 
                new String[columnIndexes.length];
            connection.mapKeyColumnIndexesToColumnNamesAndDescriptions(sql,
                columnIndexes,
                implStatement.requestedKeyColumns, 
                implStatement.requestedKeyColumnDescriptions);
            commonValidateSQL(sql);

            preProcessSQL(sql);
            returnValue = executeInternal();
        } else if(connection.getMetaData().supportsGetGeneratedKeys() &&
                  ((connection.workarounds & 1) > 0)) {
            // Only a single generated key column can be returned
            if(columnIndexes == null) {
                String[] args = new String[1];
                args[0] = "Statement.execute(String, int[])";
                throw exceptions.getException(6069, args);
            } else if(columnIndexes.length == 1) {
                returnValue = execute(sql, Statement.RETURN_GENERATED_KEYS);
            } else {
                String[] args = new String[1];
                args[0] = "indexes";
                throw exceptions.getException(6118, args);
            }
        } else {
            String[] args = new String[1];
            args[0] = "Statement.execute(String, int[])";
            throw exceptions.getException(6003, args);
        }
        return returnValue;
    } // end execute

    public boolean execute(String sql, String columnNames[])
            throws java.sql.SQLException {
        boolean returnValue;
        if(implStatement == null ||
           connection.implConnection == null ||
           connection.implConnection.connectionStatus == 1)
            throw exceptions.getException(6009);

        // Mirrors executeUpdate(String, String[]) but runs through executeInternal.
        if(connection.implConnection.supportsDMLWithResults) {
            if(columnNames == null || columnNames.length == 0) {
                String[] args = new String[1];
                args[0] = "Statement.executeUpdate";
                throw exceptions.getException(6069, args);
            }
            commonTransitionToState(STATE_UNPREPARED);

            implStatement.requestedKeyColumns = columnNames;
            if(connection.implConnection.requiresColDescriptionsForGeneratedKeys() == true) {
                implStatement.requestedKeyColumnDescriptions = 
                    new BaseColumns();
                connection.mapKeyColumnNamesToColumnDescriptions(sql,
                    columnNames, 
                    implStatement.requestedKeyColumnDescriptions);
            } else {
                implStatement.requestedKeyColumnDescriptions = null;
            }

            commonValidateSQL(sql);

            preProcessSQL(sql);
            returnValue = executeInternal();
        } else if(connection.getMetaData().supportsGetGeneratedKeys() &&
                  ((connection.workarounds & 1) > 0)) {
            // Only a single generated key column can be returned
            if(columnNames == null) {
                String[] args = new String[1];
                args[0] = "Statement.execute(String, String[])";
                throw exceptions.getException(6069, args);
            } else if(columnNames.length == 1) {
                returnValue = execute(sql, Statement.RETURN_GENERATED_KEYS);
            } else {
                String[] args = new String[1];
                args[0] = "names";
                throw exceptions.getException(6118, args);
            }
        } else {
            String[] args = new String[1];
            args[0] = "Statement.execute(String, String[])";
            throw exceptions.getException(6003, args);
        }
        return returnValue;
    } // end execute

    /**
     * Validates that the statement text is neither null nor empty.
     */
    protected final void commonValidateSQL(String sql)
            throws SQLException {
        if(sql == null) {
            throw exceptions.getException(6018);
        }
        // Only null and the empty string are rejected; text holding only whitespace passes on to
        // preProcessSQL. The empty case raises 6036 with three "0" arguments and SQLSTATE 42000.
        if(sql.equals("")) {
            String[] args = new String[3];
            args[0] = "0";
            args[1] = "0";
            args[2] = "0";
            throw exceptions.getException(6036,
                args,
                "42000");
        }
    } // end commonValidateSQL

    /**
     * Moves to the next result of the execution.
     * 
     * @return true if the next result is a result set.
     */
    boolean getNextResultType()
            throws SQLException {
        boolean returnValue = false;
        // Advances the implementation to its next result. At the end of results the cached count
        // becomes -1 so getUpdateCount reports the end; an update count leaves the cache for
        // getUpdateCount to fill.
        currentResultType = implStatement.getNextResultType();
        switch(currentResultType) {
        case 1:
            currentRowsAffectedCount = ROWS_AFFECTED_NONE;
            returnValue = false;
            break;
        case 2:
            returnValue = true;
            break;
        case 3:
            returnValue = false;
            break;
        default:
            break;
        }
        return returnValue;
    } // end getNextResultType

    public ResultSet executeQuery(String sql)
            throws SQLException {
        synchronized(synchronizer) {
            if(implStatement == null ||
               connection.implConnection == null ||
               connection.implConnection.connectionStatus == 1)
                throw exceptions.getException(6009);

            // Same order as execute, ending in executeQueryInternal.
            commonTransitionToState(STATE_UNPREPARED);
            commonValidateSQL(sql);
        
            preProcessSQL(sql);
            return executeQueryInternal();
        }
    } // end executeQuery

    /**
     * Common execution for the executeQuery methods. Not synchronized; only
     * called from synchronized methods.
     */
    protected final ResultSet executeQueryInternal()
            throws SQLException {
        // Save the last execution done on this statement
        if ((connection.connectionEventList != null) &&
            (isInternalCreatedStatement == false)) {
            Object[] tempObj = new Object[2];
            tempObj[0] = new String("Execute Statement");
            tempObj[1] = this;
            connection.connectionEventList.remove(refToStmtLastExecutionEvent);
            connection.connectionEventList.add(tempObj);
            refToStmtLastExecutionEvent = tempObj;
        }

        clearBatchInternal();
        try {
            // A Keep Alive Only statement only checks that the connection
            // is alive
            if(keepAliveOnlyMode == true)
            {
                // Unlike executeInternal there is no early return here. After the connection
                // check, currentResultType is 2, and the empty one-column result set is built
                // below like any other.
                if(connection.isKeepAliveSQLEnabled == true)
                {
                    execKeepAliveOnlyMode();
                }
                else
                {
                    generateEmptyDatabaseMetaDataResultSet = false;
                    resetKeepAliveOnlyMode();
                    commonExecute();
                }
            }
            else
                commonExecute();

        } catch(SQLException sqlException) {
            // Here failover is checked before post-processing. After recovery the SQL runs once
            // more and its result is read below.
            if((connection.doFailoverConnectAnyTime(sqlException)) == true)
            {
                connection.recoverAfterFailover(this);
                commonExecute();
            } else if(postProcessExceptionFromCommonExecute(sqlException) == false) {
                // When postProcessExceptionFromCommonExecute returned true, the empty metadata
                // result is built below instead. Otherwise the downgraded retry supplies the
                // result set directly.
                Object[] parameterValues =
                    downgradeAndRetryExecute(sqlException, 1);
                return(ResultSet)parameterValues[0];
            }
        }
        // Skip any update counts before the result set
        while(currentResultType == 3) {
            // Leading update counts are skipped with warning 6084 each. Reaching the end without a
            // result set raises exception 6012.
            warnings.add(6084);
            getNextResultType();
        }
        switch(currentResultType) {
        case 1:
            throw exceptions.getException(6012);
        case 2:
            commonGetNextResultSet();
            break;
        default:
            break;
        }
        if(!currentResultSets.empty()) {
            if(databaseMetaDataResultSet != 0) {
                ((BaseResultSet)currentResultSets.peek()).
                    databaseMetaDataResultSet = true;
            }
            return (ResultSet)currentResultSets.peek();
        }
        return null;
    } // end executeQueryInternal

    public int getResultSetHoldability()
            throws SQLException {
        return connection.getHoldability();
    }

    /**
     * Prepares the statement again after a failover, saving the cursor
     * position of an open result set so it can be restored.
     */
    void rePrepareStmtForFailover()
            throws SQLException {
        // Only a statement executed before the failover has a cursor to restore. For forward-only
        // result sets the cursor position and last column are saved because the rows must be
        // replayed with next(); row checksums are saved when the failover layer was present.
        if(statePreFailover == STATE_EXECUTED) {
            if(!currentResultSets.empty()) {
                BaseResultSet currentResultSetTemp =
                    (BaseResultSet)currentResultSets.peek();
                BaseImplResultSet implResultSet = currentResultSetTemp.implResultSet;

                if(currentResultSetTemp.getType() == ResultSet.TYPE_FORWARD_ONLY)
                {
                    implStatement.cursorPositionPreFailover = 
                        implResultSet.getCursorPosition();
                    lastColumnAccessedPreFailover = 
                        currentResultSetTemp.lastColumnAccessed;
                }

                // Keep the row checksums to compare them with the rows of
                // the re-executed result set.
                if(implResultSet instanceof BaseImplResultSetForFailover)
                {
                    checksumListPreFailover =
                       ((BaseImplResultSetForFailover)implResultSet).
                            checksumList;
                }

                // The old implementation result set is closed and detached, but the gateway stays
                // on the stack for reuse. With failoverMode 1 or auto-commit off, the gateway is
                // dropped from the stack instead and is not restored.
                implResultSet.closeForFailover();
                currentResultSetTemp.implResultSet = null;

                if ((connection.failoverMode == 1) ||
                    (connection.exposedAutoCommitMode == false))
                    resultSetClosed(currentResultSetTemp);
            }
            else
                statePreFailover = STATE_PREPARED;
        }

        // The result and strategy fields are reset directly rather than through a transition, so
        // nothing is closed. The original SQL is processed again with fresh strategies, and the
        // statement ends up prepared whatever statePreFailover was; an executed statement without
        // result sets was recorded as prepared above.
        currentResultType = 0;
        currentRowsAffectedCount = ROWS_AFFECTED_UNINITIALIZED;
        concurrencyStrategy = CS_NOT_SET;
        scrollingStrategy = SS_NOT_SET;
        currentColumns = null;
        state = STATE_UNPREPARED;
        if(implStatement.sql != null) {
            preProcessSQL(implStatement.sql.getOriginal());
        }
        state = STATE_PREPARED;
    } // end rePrepareStmtForFailover()

    /**
     * Re-executes the statement after a failover if it was executed before.
     */
    void reExecuteSelectForFailover()
            throws SQLException {
        // After rePrepareStmtForFailover the state is STATE_PREPARED, so a statement whose
        // statePreFailover is also prepared is not run again. When the re-execution yields no
        // result, exception 6012 is raised.
        if(state == statePreFailover) {
            return;
        }
        clearBatchInternal();
        commonExecute();

        switch(currentResultType) {
        case 1:
            throw exceptions.getException(6012);
        case 2:
            // A result set still on the stack is reused so the application keeps the same object;
            // otherwise a new one is built and pushed.
            if (currentResultSets.empty())
            {
                commonGetNextResultSet();
            }
            else
            {
                // Reuse the existing result set object
                commonGetNextResultSetForFailover();
            }
            break;
        default:
            break;
        }
    } // end reExecuteSelectForFailover()

    /**
     * Moves the cursor of the re-executed result set back to where it was
     * before the failover, comparing row checksums when they are available.
     */
    void rePositionCursorForFailover()
            throws SQLException {
        BaseResultSet currentResultSetTemp = null;
        // Only statements executed before the failover are repositioned.
        if(statePreFailover != STATE_EXECUTED) {
            return;
        }
        if(!currentResultSets.empty()) {
            currentResultSetTemp = (BaseResultSet)currentResultSets.peek();
        }
        BaseImplResultSet implResultSet = currentResultSetTemp.implResultSet;

        int rsType = currentResultSetTemp.getType();

        Iterator checksumIterator = null;
        if (checksumListPreFailover != null)
            checksumIterator = checksumListPreFailover.iterator();

        // Forward-only results are replayed from the start with next(). With checksums and a
        // granularity other than 3, one row is read per saved checksum, and any mismatch closes
        // the result set and raises exception 6146. Otherwise next() is called until
        // getCursorPosition reaches the saved position.
        if (rsType == ResultSet.TYPE_FORWARD_ONLY)
        {
            // Failover granularity 3 does not compare rows
            if ((connection.failoverGranularity != 3) &&
                (checksumIterator != null))
            {
                while (checksumIterator.hasNext()) {
                    currentResultSetTemp.next();
                    if ((implResultSet instanceof BaseImplResultSetForFailover) &&
                        ((Long)checksumIterator.next()).longValue() !=
                        ((BaseImplResultSetForFailover)implResultSet).checksumPerRow) {
                        currentResultSetTemp.close();
                        throw exceptions.getException(6146);
                    }
                }
            }
            else 
            {
                while (implStatement.cursorPositionPreFailover > 
                       implResultSet.getCursorPosition())
                {
                    currentResultSetTemp.next();
                }
            }
        }
        else
        {
            // Revisit every row fetched before the failover, in order
            for (Integer currentPos : (LinkedList<Integer>)implStatement.rowsFetchedPreFailoverList)
            {
                // Scrollable results jump with absolute() to every row position recorded before
                // the failover, in the same order. Each row's checksum is compared when checksums
                // are kept and the granularity is not 3.
                currentResultSetTemp.absolute(currentPos.intValue());

                if ((connection.failoverGranularity != 3) &&
                    (checksumIterator != null) &&
                    (implResultSet instanceof BaseImplResultSetForFailover) &&
                    ((Long)checksumIterator.next()).longValue() !=
                    ((BaseImplResultSetForFailover)implResultSet).checksumPerRow)
                {
                    currentResultSetTemp.close();
                    throw exceptions.getException(6146);
                }
            }
        }
    } // end rePositionCursorForFailover()

    /**
     * Replays the recorded setter calls on the statement after a failover.
     */
    void setStatementAttrsForFailover()
            throws SQLException {
        Object inputArguments[];
        // The flag stops the replayed setters from appending to statementSetMethodsList while it
        // is being iterated. An append there would also make the LinkedList iterator throw
        // ConcurrentModificationException.
        setMethodsCalledByFailover = true;

        Iterator statLinkListIT = statementSetMethodsList.iterator();
        try
        {
            while (statLinkListIT.hasNext())
            {
                // Entries replay in recording order, so for repeated calls to one setter the last
                // value wins. Names not matched here are skipped.
                inputArguments = (Object[])statLinkListIT.next();
                if (((String)inputArguments[0]).equals("setCursorName"))
                    setCursorName((String)inputArguments[1]);
                else
                if (((String)inputArguments[0]).equals("setFetchDirection"))
                    setFetchDirection(((Integer)inputArguments[1]).intValue());
                else
                if (((String)inputArguments[0]).equals("setFetchSize"))
                    setFetchSize(((Integer)inputArguments[1]).intValue());
                else
                if (((String)inputArguments[0]).equals("setMaxFieldSize"))
                    setMaxFieldSize(((Integer)inputArguments[1]).intValue());
                else
                if (((String)inputArguments[0]).equals("setMaxRows"))
                    setMaxRows(((Integer)inputArguments[1]).intValue());
                else
                if (((String)inputArguments[0]).equals("setQueryTimeout"))
                    setQueryTimeout(((Integer)inputArguments[1]).intValue());
                else
                if (((String)inputArguments[0]).equals("setPoolable"))
                    setPoolable(((Boolean)inputArguments[1]).booleanValue());
            }
        }
        catch(SQLException sqle)
        {
            throw sqle;
        }
        finally
        {
            // The flag is cleared even when a setter throws, so later user calls are recorded
            // again.
            setMethodsCalledByFailover = false;
        }
    } // end setStatementAttrsForFailover()

    /**
     * Throws the exception raised during failover, once.
     */
    void postFailoverExceptions()
            throws SQLException {
        // The stored exception is thrown only the first time; later calls return normally until a
        // new exception is stored and the posted flag is reset.
        if (exceptionDuringFailover != null) {
            if (exceptionDuringFailoverPosted == false)
            {
                exceptionDuringFailoverPosted = true;
                throw exceptionDuringFailover;
            }
            else
                return;
        }
    } // end postFailoverExceptions()

    void cleanFailoverExceptions()
            throws SQLException {
        // Only the exception is cleared; exceptionDuringFailoverPosted keeps its value.
        exceptionDuringFailover = null;
    } // end cleanFailoverExceptions()

    /**
     * Returns true if the statement or its connection is closed.
     */
    public boolean isClosed()
            throws SQLException {
        boolean returnValue;
        // Never throws: STATE_CLOSED, or any of the closed conditions the other methods test,
        // gives true.
        if(state == STATE_CLOSED ||
           implStatement == null ||
           connection.implConnection == null ||
           connection.implConnection.connectionStatus == 1)
            returnValue = true;
        else
            returnValue = false;
        return returnValue;
    } // end isClosed()

    /**
     * The poolable hint is not stored; after the closed check nothing happens, and isPoolable
     * always answers false.
     */
    public void setPoolable(boolean poolable)
            throws SQLException {
        // If Connection is closed then Statement is closed too
        if(implStatement == null ||
           connection.implConnection == null ||
           connection.implConnection.connectionStatus == 1)
            throw exceptions.getException(6009);

    }

    public boolean isPoolable()
            throws SQLException {
        // If Connection is closed then Statement is closed too
        if(implStatement == null ||
           connection.implConnection == null ||
           connection.implConnection.connectionStatus == 1)
            throw exceptions.getException(6009);

        return false;
    }

    /**
     * Sets the statement to Keep Alive Only Mode, in which executing it only
     * checks that the connection is alive.
     */
    public void setKeepAliveOnlyMode()
    {
        // While set, executeInternal and executeQueryInternal only check the connection when
        // keep-alive SQL is enabled, and close() keeps the statement usable.
        keepAliveOnlyMode = true;
    }

    public void resetKeepAliveOnlyMode()
    {
        keepAliveOnlyMode = false;
    }

    /**
     * Checks the connection through isValid with a one-second limit, then marks the statement
     * executed with a single read-only column whose name and label are empty and whose display
     * size is 1. generateEmptyDatabaseMetaDataResultSet makes commonGetNextResultSet produce an
     * empty result set for it. The state is set directly, so no transition closes or reads
     * anything.
     */
    private void execKeepAliveOnlyMode()
            throws SQLException 
    {
        // Check that the connection is valid
        connection.isValid(1);

        currentResultType = 2;

        // Expose an empty result set with a single column
        BaseColumn col = new BaseColumn(4);

        col.label = "";
        col.name = "";
        col.displaySize = 1;
        col.isSigned = false;
        col.isWritable = false;
        col.isDefinitelyWritable = false;
        col.isReadOnly = true;
        col.isSearchable = 1;

        currentColumns = new BaseColumns();
        currentColumns.add(col);

        generateEmptyDatabaseMetaDataResultSet = true;

        state = STATE_EXECUTED;
    }

    // JDBC 4.1: closing the statement with its last result set is not offered.
    public void closeOnCompletion() throws SQLException {
        // Always throws SQLFeatureNotSupportedException, and isCloseOnCompletion answers false to
        // match.
        throw new java.sql.SQLFeatureNotSupportedException("closeOnCompletion");
    }

    public boolean isCloseOnCompletion() throws SQLException {
        return false;
    }
}
