/*
 * Reads and writes Kolvir objects, events, walks, preferences and records through one JDBC
 * connection, choosing the SQL dialect by provider name: Oracle, SQL Server, or a third dialect
 * that uses nextval(...). The schema is parsed into a static SchemaState that all connectors share
 * and that a load replaces as a whole; the connection itself is the only database state of each
 * connector. An object write turns the request elements into Object_table columns (RowValues),
 * multi-valued value lists and mixin rows, writes them, then brings scope_table up to date and
 * passes the effective ACL and owner down to the objects that inherit them. Event triggers queue
 * rows in per-listener tables, and collection walks keep their pending objects in work tables made
 * for the purpose. Schema changes, search and preferences are handed to helper classes, each made
 * fresh for the call with this connector.
 */
package com.cymelia.elf.kolvir.dbc.impl;

import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.elf.kolvir.KVException;
import com.cymelia.elf.kolvir.dbc.DbC;
import com.cymelia.elf.kolvir.dbc.DbMembership;
import com.cymelia.elf.kolvir.dbc.ElfWalkerContext;
import com.cymelia.elf.kolvir.dbc.SideEffectContext;
import com.cymelia.elf.kolvir.property.KVClass;
import com.cymelia.elf.kolvir.property.KVMixin;
import com.cymelia.elf.kolvir.property.KVPropDesc;
import com.cymelia.elf.kolvir.property.KVPropTypes;

import java.io.InputStream;
import java.net.URI;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

/**
 * The JDBC implementation of a Kolvir database connector. DatabaseImpl keeps a pool of these, one
 * for each JDBC connection.
 *
 * The data layout is the one that modifySchema builds: every object has a row in Object_table
 * (handle, handle_class, effective_acl, acl_parent, effective_owner, owner_parent, one flag column
 * per mixin and one column per single-valued property), each multi-valued property has a table of
 * its own (handle plus value) and so has each multi-valued mixin (handle plus its properties).
 * scope_table holds, for the reference properties that carry a scope table key, every ancestor
 * (scope) of every object (handle). The schema itself is the latest schema_table document, with the
 * storage of its classes, mixins and properties in Class_Def_Table88, mixin_def_table and
 * Propdesc_table88.
 */
public class DbCImpl implements DbC
{
    /**
     * Static, and set by every constructor, so the last connector made decides where all of them
     * log; the logging calls here check it for null first.
     */
    public static Logger logger = null;
    /** The database configuration, shared by every connector of the pool. */
    public static DatabasePropertyBean b = null;

    /** How far modifySchema goes with a change list. */
    public enum ChangeLevel { doModify, validateChangeList, validateChangeListForSite }

    /**
     * Names of the classes and mixins that the code looks up by name; when the loaded schema lacks
     * one, propDesc, getMixin or getClass gives null and each caller has its own fallback.
     */
    private static final String ACCESS_CONTROLLED = "com.cymelia.xcm.elf.AccessControlled";
    private static final String OWNED = "com.cymelia.xcm.elf.Owned";
    private static final String PRINCIPALS = "com.cymelia.xcm.elf.Principals";
    private static final String USER = "com.cymelia.xcm.elf.User";
    private static final String BASE_PROPS = "com.cymelia.xcm.elf.BaseProps";
    private static final String SYSTEM_INVARIANT = "com.cymelia.xcm.elf.SystemInvariant";
    private static final String PERMISSION_SET = "com.cymelia.xcm.elf.PermissionSet";
    private static final String EVENT_FILTER = "com.cymelia.xcm.elf.EventFilter";
    private static final String TIMER_EVENT = "com.cymelia.xcm.elf.TimerEvent";
    private static final String TIMER_EVENT_TYPE = "com.cymelia.dsbu.events.elf.TimerEvent";

    /**
     * Sequence names. The content slot name gets the store root's id appended, so root 3 uses
     * nextContentSlotSequence3.
     */
    private static final String HANDLE_SEQUENCE = "allocateHandleSequence";
    private static final String DISASTER_SEQUENCE = "disasterid_seq";
    private static final String CONTENT_SLOT_SEQUENCE = "nextContentSlotSequence";

    /** Actions whose walk takes in everything below the starting objects. */
    private static final Set<String> RECURSIVE_ACTIONS = new HashSet<String>();
    /** Actions that work from the leaves up. */
    private static final Set<String> LEAVES_FIRST_ACTIONS = new HashSet<String>();
    static {
        // discoverForAction follows references down only for these actions; for the two also added
        // to LEAVES_FIRST_ACTIONS, nextChunkForAction hands out the deepest objects first, so
        // children come before their parents.
        RECURSIVE_ACTIONS.add(ARCHIVE_ACTION);
        RECURSIVE_ACTIONS.add(DEEPCOPY_ACTION);
        RECURSIVE_ACTIONS.add(DELETE_ACTION);
        RECURSIVE_ACTIONS.add(EXPUNGE_ACTION);
        RECURSIVE_ACTIONS.add(RESTORE_ACTION);
        RECURSIVE_ACTIONS.add(EXPORT_ACTION);
        RECURSIVE_ACTIONS.add(SHRINKWRAP_ACTION);
        LEAVES_FIRST_ACTIONS.add(DELETE_ACTION);
        LEAVES_FIRST_ACTIONS.add(EXPUNGE_ACTION);
    }

    /**
     * The schema currently loaded, shared by all connectors and replaced as a whole on reload.
     */
    private static class SchemaState
    {
        /**
         * A null doc means no schema has been loaded; ensureCurrentSchema relies on that to decide
         * whether to load.
         */
        Document doc = null;
        long id = 0;
        String date = null;
        int docVersion = 0;
        /**
         * classesByID is keyed by the class id as decimal text, which is how handle_class comes
         * back from getString.
         */
        Map<String, KVClass> classes = new HashMap<String, KVClass>();
        Map<String, KVClass> classesByID = new HashMap<String, KVClass>();
        Map<String, KVMixin> mixins = new HashMap<String, KVMixin>();
        /**
         * Keyed by class or mixin name; each map is the one the KVClass or KVMixin returned while
         * loading, and loadSchemaFromDb adds the storage details to the descriptors found through
         * it.
         */
        Map<String, Map<String, KVPropDesc>> propertySets = new HashMap<String, Map<String, KVPropDesc>>();
        /**
         * Synchronized because addToPermissionColumnMap may add while other connectors read;
         * iterating it still needs the map's own lock, as getDefinedPermissions takes.
         */
        Map<String, String> permissionColumns = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    }

    /**
     * Volatile, so a connector reads either the old or the new SchemaState whole: loadSchemaFromDb
     * fills a new state and assigns it only once it is complete.
     */
    private static volatile SchemaState schema = new SchemaState();
    /**
     * Set to one past the highest stored class id on each load; it is static, so every connector
     * draws from the same counter.
     */
    private static final AtomicInteger nextClassID = new AtomicInteger(1);
    /**
     * Numbers the walks that getWalkerContext() opens without a name.
     */
    private static final AtomicInteger walkerCount = new AtomicInteger(0);

    private Connection connection;
    /**
     * Set by wantTransaction, and cleared by commit, rollback and resetForRelease.
     */
    private boolean transactionWanted = false;

    /**
     * Besides keeping the connection, this overwrites the static logger and configuration that
     * every connector of the pool uses.
     */
    public DbCImpl(Connection connection, Logger logger, DatabasePropertyBean config)
    {
        this.connection = connection;
        DbCImpl.logger = logger;
        DbCImpl.b = config;
    }

    // ------------------------------------------------------------------------------------------
    // The JDBC connection and its statements
    // ------------------------------------------------------------------------------------------

    public Connection getConnection()
    {
        return connection;
    }

    /** The JDBC connection this connector works on. */
    public Connection getRealConnection()
    {
        return connection;
    }

    public DatabasePropertyBean getConfig()
    {
        return b;
    }

    /**
     * Compared with ORACLE and SQLSERVER to choose a dialect; any other name gets the third
     * dialect.
     */
    private String provider()
    {
        return b.getProviderName();
    }

    /** Closes the JDBC connection; the connector is not used again. */
    public void close()
    {
        // A failure to close is only logged, so callers of close never see an exception.
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException e) {
                if (logger != null) {
                    logger.error("DbCImpl.close: closing the connection failed: " + e.getMessage());
                }
            }
        }
    }

    /**
     * @param logProblem whether a failed check is logged
     * @return whether the connection still answers a query
     */
    public boolean pingConnection(boolean logProblem)
    {
        Statement s = null;
        try {
            // A missing or closed connection is reported as false without running a query, so
            // nothing is logged in that case.
            if (connection == null || connection.isClosed()) {
                return false;
            }
            s = connection.createStatement();
            // Oracle needs FROM dual for a bare select. The result set is closed at once, and the
            // statement in the finally block.
            s.executeQuery(provider().equals(ORACLE) ? "SELECT 1 FROM dual" : "SELECT 1").close();
            return true;
        } catch (SQLException e) {
            if (logProblem && logger != null) {
                logger.error("DbCImpl.pingConnection failed: " + e.getMessage());
            }
            return false;
        } finally {
            closeStatement(s);
        }
    }

    /**
     * Readies the connector to go back into the pool. A transaction still open is left as it is,
     * so that the pool sees it and closes the connection.
     */
    public void resetForRelease()
    {
        transactionWanted = false;
    }

    /** The following calls run in one transaction until commit or rollback. */
    public void wantTransaction() throws KVException
    {
        transactionWanted = true;
        // The flag is set before beginTransaction, so it stays set even when turning auto-commit
        // off fails.
        beginTransaction();
    }

    @Override
    public void beginTransaction() throws KVException
    {
        try {
            // With auto-commit off, every statement on this connection belongs to one transaction
            // until commit or rollback turns it back on.
            connection.setAutoCommit(false);
        } catch (SQLException e) {
            throw new KVException(1003, "beginTransaction failed", e);
        }
    }

    @Override
    public void commit() throws KVException
    {
        try {
            // With auto-commit already on there is no transaction, so this does nothing; turning
            // auto-commit back on after the commit ends transaction mode, and the finally block
            // clears the flag even when the commit fails.
            if (!connection.getAutoCommit()) {
                connection.commit();
                connection.setAutoCommit(true);
            }
        } catch (SQLException e) {
            throw new KVException(1003, "commit failed", e);
        } finally {
            transactionWanted = false;
        }
    }

    @Override
    public void rollback() throws KVException
    {
        try {
            // As in commit: this does nothing outside a transaction, and restores auto-commit
            // after undoing the work.
            if (!connection.getAutoCommit()) {
                connection.rollback();
                connection.setAutoCommit(true);
            }
        } catch (SQLException e) {
            throw new KVException(1003, "rollback failed", e);
        } finally {
            transactionWanted = false;
        }
    }

    public Statement getStatement() throws KVException
    {
        try {
            return connection.createStatement();
        } catch (SQLException e) {
            // Every SQL failure in this class is reported through sqlProblem as a KVException with
            // code 1003.
            throw sqlProblem("getStatement", e);
        }
    }

    public void closeStatement(Statement s)
    {
        if (s != null) {
            try {
                // Errors from closing are dropped, so a close in a finally block never hides the
                // exception already on its way out.
                s.close();
            } catch (SQLException e) {
                // nothing more to do with it
            }
        }
    }

    public void closeThisPreparedStatement(PreparedStatement ps)
    {
        closeStatement(ps);
    }

    public int executeUpdate(Statement s, String sql) throws SQLException
    {
        // Only statements run from SQL text are logged, at debug level; prepared statements go
        // through the other overloads unlogged.
        if (logger != null && logger.isDebugEnabled()) {
            logger.debug("DbCImpl.executeUpdate: " + sql);
        }
        return s.executeUpdate(sql);
    }

    public int executeUpdate(PreparedStatement ps) throws SQLException
    {
        return ps.executeUpdate();
    }

    public int[] executeBatch(PreparedStatement ps) throws SQLException
    {
        return ps.executeBatch();
    }

    private static void close(ResultSet rs)
    {
        if (rs != null) {
            try {
                rs.close();
            } catch (SQLException e) {
                // nothing more to do with it
            }
        }
    }

    /**
     * The message names the operation, for example "getMembership failed: " followed by the
     * driver's message, and the SQLException is kept as the cause.
     */
    private static KVException sqlProblem(String where, SQLException e)
    {
        return new KVException(1003, where + " failed: " + e.getMessage(), e);
    }

    // ------------------------------------------------------------------------------------------
    // Sequences
    // ------------------------------------------------------------------------------------------

    private long nextSequenceValue(String sequenceName) throws SQLException
    {
        // The sequence name becomes part of the SQL text; on Oracle the handle sequence gives
        // SELECT allocateHandleSequence.NEXTVAL FROM dual.
        String sql;
        if (provider().equals(ORACLE)) {
            sql = "SELECT " + sequenceName + ".NEXTVAL FROM dual";
        } else if (provider().equals(SQLSERVER)) {
            sql = "SELECT NEXT VALUE FOR " + sequenceName;
        } else {
            sql = "SELECT nextval('" + sequenceName + "')";
        }
        Statement s = getStatement();
        ResultSet rs = null;
        try {
            rs = s.executeQuery(sql);
            // A sequence select yields a single row, whose first column is the new value.
            rs.next();
            return rs.getLong(1);
        } finally {
            close(rs);
            closeStatement(s);
        }
    }

    /**
     * Each dialect matches names without regard to case: Oracle against the upper-cased name, SQL
     * Server by lower-casing both sides, the third dialect against the lower-cased name. Any row
     * found means the sequence exists.
     */
    private boolean sequenceExists(String sequenceName) throws SQLException
    {
        String sql;
        if (provider().equals(ORACLE)) {
            sql = "SELECT 1 FROM user_sequences WHERE sequence_name = UPPER(?)";
        } else if (provider().equals(SQLSERVER)) {
            sql = "SELECT 1 FROM sys.sequences WHERE LOWER(name) = LOWER(?)";
        } else {
            sql = "SELECT 1 FROM pg_class WHERE relkind = 'S' AND relname = LOWER(?)";
        }
        PreparedStatement ps = connection.prepareStatement(sql);
        ResultSet rs = null;
        try {
            ps.setString(1, sequenceName);
            rs = ps.executeQuery();
            return rs.next();
        } finally {
            close(rs);
            closeStatement(ps);
        }
    }

    /** Whether the content slot sequence of the content store root exists. */
    public boolean checkContentSlotSequence(int rootID) throws KVException
    {
        try {
            // Only existence is checked; the sequence's current value is not read.
            return sequenceExists(CONTENT_SLOT_SEQUENCE + rootID);
        } catch (SQLException e) {
            throw sqlProblem("checkContentSlotSequence", e);
        }
    }

    /** Creates the content slot sequence of the content store root, starting at the given value. */
    public void createContentSlotSequence(int rootID, int startWith) throws KVException
    {
        Statement s = null;
        try {
            s = getStatement();
            // Root 2 with startWith 100 makes nextContentSlotSequence2, whose first
            // getNextContentSlot value is 100 and each later one is 1 higher.
            executeUpdate(s, "CREATE SEQUENCE " + CONTENT_SLOT_SEQUENCE + rootID + " START WITH " + startWith
                          + " INCREMENT BY 1");
        } catch (SQLException e) {
            throw sqlProblem("createContentSlotSequence", e);
        } finally {
            closeStatement(s);
        }
    }

    /** The next free content slot of the content store root. */
    public long getNextContentSlot(int rootID) throws KVException
    {
        try {
            // Each call takes the next value of that root's sequence, so checkContentSlotSequence
            // or createContentSlotSequence must have made it first.
            return nextSequenceValue(CONTENT_SLOT_SEQUENCE + rootID);
        } catch (SQLException e) {
            throw sqlProblem("getNextContentSlot", e);
        }
    }

    // ------------------------------------------------------------------------------------------
    // The schema
    // ------------------------------------------------------------------------------------------

    /**
     * Loads the schema when none is loaded yet or when another connector has stored a newer one.
     */
    public void ensureCurrentSchema() throws KVException
    {
        Statement s = null;
        ResultSet rs = null;
        try {
            s = getStatement();
            // MAX over an empty table gives one row holding NULL, which getLong reads as 0.
            rs = s.executeQuery("SELECT MAX(schema_id) FROM schema_table");
            long latest = rs.next() ? rs.getLong(1) : 0;
            close(rs);
            rs = null;
            // Loads when nothing is loaded or when another connector has stored a schema with a
            // different id; with an empty schema_table, doc stays null and every call loads again.
            if (schema.doc == null || latest != schema.id) {
                // The same statement serves both queries; its first result set was closed above,
                // before loadSchemaFromDb opens its own.
                loadSchemaFromDb(s);
            }
        } catch (SQLException e) {
            throw sqlProblem("ensureCurrentSchema", e);
        } finally {
            close(rs);
            closeStatement(s);
        }
    }

    /** Loads the schema again from the database. */
    public void reloadCurrentSchema() throws KVException
    {
        Statement s = null;
        try {
            s = getStatement();
            // Loads whatever the stored id, and the statement is closed whether or not the load
            // succeeds.
            loadSchemaFromDb(s);
        } finally {
            closeStatement(s);
        }
    }

    /**
     * Reads the latest schema document and the storage of its classes, mixins and properties, and
     * makes it the schema of every connector.
     */
    public void loadSchemaFromDb(Statement s) throws KVException
    {
        // Everything is read into a new state, and schema is replaced only at the end, so a failed
        // load leaves the previous schema in place.
        SchemaState state = new SchemaState();
        ResultSet rs = null;
        try {
            // Ordered newest first, and only the first row is read.
            rs = s.executeQuery("SELECT schema_id, schema_date, schema_xml FROM schema_table ORDER BY schema_id DESC");
            if (rs.next()) {
                state.id = rs.getLong(1);
                Timestamp date = rs.getTimestamp(2);
                // The date is kept as ISO text, null when the row has no timestamp.
                state.date = (date == null) ? null : KVPropDesc.getIsoDate(date, KVPropTypes.DATETIME);
                state.doc = JDOMUtil.jdomParse(rs.getString(3));
            }
            close(rs);
            rs = null;
            if (state.doc != null) {
                Element root = state.doc.getRootElement();
                String version = root.getAttributeValue("schemaDocVersion");
                // A missing or empty schemaDocVersion counts as 0; text that is not a number makes
                // parseInt throw, which is reported as code 1001.
                state.docVersion = (version == null || version.length() == 0) ? 0 : Integer.parseInt(version.trim());
                // propertySets gets one map per class and then one per mixin, each under its name.
                for (Element classElement : JDOMUtil.getElementChildren(root, "class")) {
                    KVClass kvClass = new KVClass(classElement);
                    state.classes.put(kvClass.getName(), kvClass);
                    state.propertySets.put(kvClass.getName(), kvClass.getPropDescs());
                }
                for (Element mixinElement : JDOMUtil.getElementChildren(root, "mixin")) {
                    KVMixin mixin = new KVMixin(mixinElement);
                    state.mixins.put(mixin.getName(), mixin);
                    state.propertySets.put(mixin.getName(), mixin.getPropDescs());
                }

                // Every row raises the maximum, including rows of classes the document no longer
                // has, so ids 1, 2 and 7 make the next class id 8 and none already in the table is
                // handed out.
                int highestClassID = 0;
                rs = s.executeQuery("SELECT class_name, class_id FROM Class_Def_Table88");
                while (rs.next()) {
                    KVClass kvClass = state.classes.get(rs.getString(1));
                    int id = rs.getInt(2);
                    highestClassID = Math.max(highestClassID, id);
                    // Rows naming classes absent from the document get no KVClass, but their ids
                    // still count above.
                    if (kvClass != null) {
                        kvClass.setClassID(id);
                        state.classesByID.put(String.valueOf(id), kvClass);
                    }
                }
                close(rs);
                rs = null;
                nextClassID.set(highestClassID + 1);

                // A mixin stores its flag column and, when multi-valued, its table; rows for
                // unknown mixins are ignored.
                rs = s.executeQuery("SELECT mixin_name, inTable, inColumn FROM mixin_def_table");
                while (rs.next()) {
                    KVMixin mixin = state.mixins.get(rs.getString(1));
                    if (mixin != null) {
                        mixin.addTableInfo(rs.getString(2), rs.getString(3));
                    }
                }
                close(rs);
                rs = null;

                // Each stored property is matched by the set it is defined in (a class or mixin
                // name) and its own name, and gets its table, column, sequence and scope table
                // key.
                rs = s.executeQuery("SELECT name, definedIn, inTable, inColumn, sequenceName, scopeTableKey FROM Propdesc_table88");
                while (rs.next()) {
                    Map<String, KVPropDesc> set = state.propertySets.get(rs.getString(2));
                    KVPropDesc pd = (set == null) ? null : set.get(rs.getString(1));
                    if (pd != null) {
                        pd.addTableInfo(rs.getString(3), rs.getString(4), rs.getString(5), rs.getInt(6));
                    }
                }
                close(rs);
                rs = null;

                // Every boolean property of PermissionSet becomes a permission held in a column of
                // the same name; with no PermissionSet class there are no permissions at all.
                KVClass permissionSet = state.classes.get(PERMISSION_SET);
                if (permissionSet != null) {
                    for (KVPropDesc pd : permissionSet.getPropDescs().values()) {
                        if (pd.getType() == KVPropTypes.BOOLEAN) {
                            state.permissionColumns.put(pd.getName(), pd.getName());
                        }
                    }
                }
            }
            // The one assignment that makes the new schema visible to every connector.
            schema = state;
        } catch (KVException e) {
            // KVExceptions pass through as they are; every other failure, SQL or parsing, becomes
            // code 1001 below.
            throw e;
        } catch (Exception e) {
            throw new KVException(1001, "loadSchemaFromDb failed: " + e.getMessage(), e);
        } finally {
            close(rs);
        }
    }

    @Override
    public Map<String, Map<String, KVPropDesc>> getPropertySets() throws KVException
    {
        // These getters return the live maps of the state current at the call; a later load makes
        // new maps, so a map already handed out keeps the old schema.
        return schema.propertySets;
    }

    @Override
    public Map<String, KVPropDesc> getPropertySet(String setName) throws KVException
    {
        return schema.propertySets.get(setName);
    }

    @Override
    public Map<String, KVClass> getClasses() throws KVException
    {
        return schema.classes;
    }

    @Override
    public Map<String, KVMixin> getMixins() throws KVException
    {
        return schema.mixins;
    }

    @Override
    public List<String> getMixinNames() throws KVException
    {
        // A copy, so callers may change it; its order is the HashMap's.
        return new ArrayList<String>(schema.mixins.keySet());
    }

    public KVMixin getMixin(String mixinName)
    {
        return schema.mixins.get(mixinName);
    }

    public KVClass getClass(String className)
    {
        return schema.classes.get(className);
    }

    /** The class whose class id is given, as a decimal string. */
    public KVClass getClassByID(String classID) throws KVException
    {
        // The id is trimmed, so " 7" finds class 7; an unknown or null id fails with code 1009.
        KVClass kvClass = schema.classesByID.get(classID == null ? null : classID.trim());
        if (kvClass == null) {
            throw new KVException(1009, "no class with id " + classID);
        }
        return kvClass;
    }

    /** A class id not yet given to any class. */
    public int getNextClassID()
    {
        // Atomic, so connectors in this process never get the same id twice; a later load resets
        // the counter to one past the highest stored id.
        return nextClassID.getAndIncrement();
    }

    @Override
    public long getSchemaID()
    {
        return schema.id;
    }

    @Override
    public String getSchemaDate()
    {
        return schema.date;
    }

    @Override
    public int getSchemaDocVersion()
    {
        return schema.docVersion;
    }

    @Override
    public Document getSchema()
    {
        return schema.doc;
    }

    /** The java.sql.Types value of a column holding values of the Kolvir property type. */
    public int getSqlType(int kvPropType)
    {
        // Gives the type used for setNull. Booleans are stored as numbers 0 and 1, and CONTENT,
        // STRING and any other type fall to VARCHAR.
        switch (kvPropType) {
        case KVPropTypes.INTEGER:
            return Types.INTEGER;
        case KVPropTypes.FLOAT:
            return Types.DOUBLE;
        case KVPropTypes.BOOLEAN:
            return Types.NUMERIC;
        case KVPropTypes.DATE:
        case KVPropTypes.DATETIME:
            return Types.TIMESTAMP;
        case KVPropTypes.TEXT:
        case KVPropTypes.XML:
            return Types.CLOB;
        case KVPropTypes.BIGDECIMAL:
            return Types.DECIMAL;
        case KVPropTypes.LONG:
        case KVPropTypes.REFERENCE:
            return Types.BIGINT;
        default:
            return Types.VARCHAR;
        }
    }

    /** The permissions are the boolean properties of the PermissionSet class. */
    public List<String> getDefinedPermissions()
    {
        // The lock is needed because copying the key set iterates the synchronized map.
        synchronized (schema.permissionColumns) {
            return new ArrayList<String>(schema.permissionColumns.keySet());
        }
    }

    public boolean isDefinedPermission(String permission)
    {
        return schema.permissionColumns.containsKey(permission);
    }

    /** The aclID_table88 column that holds the permission. */
    public String getPermissionColumn(String permission) throws KVException
    {
        // For permissions taken from the schema the column is the permission's own name;
        // addToPermissionColumnMap can map a permission to another column.
        String column = schema.permissionColumns.get(permission);
        if (column == null) {
            throw new KVException(1013, "no such permission: " + permission);
        }
        return column;
    }

    public void addToPermissionColumnMap(String permission, String column)
    {
        schema.permissionColumns.put(permission, column);
    }

    /** The Object_table columns of the single-valued references that lead to an ancestor. */
    public HashSet<String> getAncestorReferencePropertyColumns() throws KVException
    {
        // discoverForAction uses these columns to find children: the objects whose column holds a
        // handle already found.
        HashSet<String> columns = new HashSet<String>();
        for (Map<String, KVPropDesc> set : schema.propertySets.values()) {
            for (KVPropDesc pd : set.values()) {
                if (pd.isAncestor() && pd.getType() == KVPropTypes.REFERENCE && !pd.isMultiValued()
                    && !pd.isInMVMixin() && "Object_table".equalsIgnoreCase(pd.getTable())) {
                    columns.add(pd.getColumn());
                }
            }
        }
        return columns;
    }

    private KVPropDesc propDesc(String setName, String propName)
    {
        // Null when either the set or the property is unknown; callers take null to mean the
        // schema lacks that feature.
        Map<String, KVPropDesc> set = schema.propertySets.get(setName);
        return (set == null) ? null : set.get(propName);
    }

    /** Scope table keys of the single-valued references, by Object_table column. */
    private Map<String, String> scopeKeysByColumn(boolean aclConferringOnly) throws KVException
    {
        // Columns are lower-cased so that lookups from isAllScopeTableColumns and
        // generateScopeTableThingyString ignore case. A null key or the key "0" means no scope
        // rows are kept for the property, and with aclConferringOnly only the ACL-conferring
        // references count.
        Map<String, String> keys = new HashMap<String, String>();
        for (Map<String, KVPropDesc> set : schema.propertySets.values()) {
            for (KVPropDesc pd : set.values()) {
                if (pd.getType() != KVPropTypes.REFERENCE || pd.isMultiValued() || pd.isInMVMixin()) {
                    continue;
                }
                // getScopeTableKey throws for a property whose storage is not recorded yet; such a
                // property simply gets no key.
                try {
                    String key = pd.getScopeTableKey();
                    if (key != null && !key.equals("0") && (!aclConferringOnly || pd.isAclConferring())) {
                        // When two properties share a column, the one met later in the iteration
                        // wins.
                        keys.put(pd.getColumn().toLowerCase(), key);
                    }
                } catch (KVException e) {
                    // a property not stored yet has no key
                }
            }
        }
        return keys;
    }

    // ------------------------------------------------------------------------------------------
    // Schema changes, done by ModifySchemaImpl
    // ------------------------------------------------------------------------------------------

    @Override
    public boolean requiresSingleUserModifySchema(Document schemaChanges) throws KVException
    {
        // Each call makes a new ModifySchemaImpl and passes this connector, so the schema work
        // runs on this connection and in any transaction it holds.
        return new ModifySchemaImpl().requiresSingleUserModifySchema(schemaChanges, this);
    }

    @Override
    public void validateSchemaChangesForSite(Document schemaChanges) throws KVException
    {
        // Both validations go through modifySchema with singleUser false; the ChangeLevel decides
        // how far the change list is taken.
        new ModifySchemaImpl().modifySchema(schemaChanges, ChangeLevel.validateChangeListForSite, false, this);
    }

    @Override
    public void validateSchemaChangesList(Document schemaChanges) throws KVException
    {
        new ModifySchemaImpl().modifySchema(schemaChanges, ChangeLevel.validateChangeList, false, this);
    }

    @Override
    @Deprecated
    public Document modifySchema(Document schemaDoc) throws KVException
    {
        // This form works out from the change document itself whether single-user mode is needed.
        return modifySchema(schemaDoc, requiresSingleUserModifySchema(schemaDoc));
    }

    @Override
    public Document modifySchema(Document schemaDoc, boolean singleUser) throws KVException
    {
        return new ModifySchemaImpl().modifySchema(schemaDoc, ChangeLevel.doModify, singleUser, this);
    }

    @Override
    public Document isCompatibleSchema(Document schemaDoc) throws KVException
    {
        return new ModifySchemaImpl().isCompatibleSchema(schemaDoc, this);
    }

    @Override
    public Document upgradeSchemaDocumentFormat(Document schemaDoc) throws KVException
    {
        return new ModifySchemaImpl().upgradeSchemaDocumentFormat(schemaDoc, this);
    }

    /** Drops and makes again the indexes of the schema. */
    public void resetIndexes(Document doc) throws KVException
    {
        new ModifySchemaImpl().resetIndexes(doc, this);
    }

    // ------------------------------------------------------------------------------------------
    // Search, done by sparqlGen
    // ------------------------------------------------------------------------------------------

    @Override
    public Document search(InputStream queryStream, DbMembership securityContext) throws KVException
    {
        // Both plain search forms ask for prefixes; the third form lets the caller choose.
        return new sparqlGen(this, logger, b, securityContext).search(queryStream, true);
    }

    @Override
    public Document search(String queryString, DbMembership securityContext) throws KVException
    {
        return new sparqlGen(this, logger, b, securityContext).search(queryString, true);
    }

    /**
     * @param wantPrefixes whether the result names properties through prefixes
     */
    @Override
    public Document search(String queryString, boolean wantPrefixes, DbMembership userHandle) throws KVException
    {
        return new sparqlGen(this, logger, b, userHandle).search(queryString, wantPrefixes);
    }

    // ------------------------------------------------------------------------------------------
    // Values in SQL and back
    // ------------------------------------------------------------------------------------------

    /** Doubles the single quotes, for a value put between quotes in SQL text. */
    public String escapePropValue(String value)
    {
        // Only single quotes are doubled, so O'Brien becomes O''Brien; null stays null.
        return (value == null) ? null : value.replace("'", "''");
    }

    @Override
    public String prepValueForSQL(String pVal, KVPropDesc pDesc) throws KVException
    {
        // Both a null value and the text "null" become SQL NULL.
        if (pVal == null || pVal.equals("null")) {
            return "null";
        }
        try {
            switch (pDesc.getType()) {
            case KVPropTypes.INTEGER:
            case KVPropTypes.LONG:
                // Parsed and printed again, so " 42 " gives 42 and "4x" fails with code 1008
                // below.
                return Long.toString(Long.parseLong(pVal.trim()));
            case KVPropTypes.FLOAT:
                return Double.toString(Double.parseDouble(pVal.trim()));
            case KVPropTypes.BIGDECIMAL:
                return new java.math.BigDecimal(pVal.trim()).toPlainString();
            case KVPropTypes.REFERENCE:
                // A reference is written as the numeric id of its handle.
                return Long.toString(KVHandleHelper.idFromHandleString(pVal.trim()));
            case KVPropTypes.BOOLEAN:
                // Booleans are stored as 1 and 0.
                return JDOMUtil.parseBoolean(pVal.trim()) ? "1" : "0";
            case KVPropTypes.DATE:
            case KVPropTypes.DATETIME:
                return prepDateValue(pVal, pDesc.getType());
            default:
                // Every other type is quoted, so a'b gives 'a''b'.
                return "'" + escapePropValue(pVal) + "'";
            }
        } catch (NumberFormatException e) {
            // Only NumberFormatException is turned into code 1008; other parsing failures
            // propagate unchanged.
            throw new KVException(1008, "not a valid " + KVPropTypes.propTypesToString(pDesc.getType())
                                  + " value for " + pDesc.getQualifiedName() + ": " + pVal);
        }
    }

    /** An SQL date or timestamp literal for the ISO 8601 value. */
    public String prepDateValue(String isoDate, int kvPropType) throws KVException
    {
        // The ISO text is parsed for its type first, then written by the Date overload.
        return prepDateValue(KVPropDesc.toDate(isoDate, kvPropType), kvPropType);
    }

    /** An SQL date or timestamp literal; timestamps are kept in UTC. */
    public String prepDateValue(Date date, int kvPropType)
    {
        if (date == null) {
            return "null";
        }
        // A DATE keeps only the day, formatted in the JVM's default time zone; Oracle gets
        // TO_DATE, the others a quoted day.
        if (kvPropType == KVPropTypes.DATE) {
            String day = new SimpleDateFormat("yyyy-MM-dd").format(date);
            return provider().equals(ORACLE) ? "TO_DATE('" + day + "', 'YYYY-MM-DD')" : "'" + day + "'";
        }
        // Timestamps are formatted in UTC with milliseconds, and SQL Server gets a T between day
        // and time; half past noon UTC gives the time part 12:30:00.000, which Oracle wraps in
        // TO_TIMESTAMP with the matching mask.
        SimpleDateFormat format = new SimpleDateFormat(provider().equals(SQLSERVER) ? "yyyy-MM-dd'T'HH:mm:ss.SSS"
                                                                                     : "yyyy-MM-dd HH:mm:ss.SSS");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String time = format.format(date);
        return provider().equals(ORACLE) ? "TO_TIMESTAMP('" + time + "', 'YYYY-MM-DD HH24:MI:SS.FF3')" : "'" + time + "'";
    }

    private static Calendar utc()
    {
        // A new calendar on every call, handed to JDBC so that timestamps are read and written as
        // UTC.
        return Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    }

    /** The value of the column as the property's text: ISO 8601 dates, true/false booleans. */
    public String prepReturnValue(ResultSet rs, String column, KVPropDesc pd, DbMembership caller)
        throws SQLException, KVException
    {
        // A null descriptor reads the column as plain text.
        int type = (pd == null) ? KVPropTypes.STRING : pd.getType();
        switch (type) {
        case KVPropTypes.DATE: {
            java.sql.Date day = rs.getDate(column);
            // A DATE is read without a calendar and formatted in the default time zone, just as
            // prepDateValue writes it.
            return (day == null) ? null : new SimpleDateFormat("yyyy-MM-dd").format(day);
        }
        case KVPropTypes.DATETIME: {
            // A DATETIME is read with a UTC calendar, matching bind and prepDateValue, so the
            // stored instant comes back unchanged.
            Timestamp time = rs.getTimestamp(column, utc());
            return (time == null) ? null : KVPropDesc.getIsoDate(time, KVPropTypes.DATETIME);
        }
        case KVPropTypes.BOOLEAN: {
            String value = rs.getString(column);
            if (value == null) {
                return null;
            }
            // "1" or "true" in any letter case gives true, and any other stored text gives false;
            // NULL stays null.
            return (value.equals("1") || value.equalsIgnoreCase("true")) ? "true" : "false";
        }
        default:
            return rs.getString(column);
        }
    }

    /**
     * Matches a value ending in a time followed by Z or an offset, such as T10:15:00Z or a space,
     * 10:15 and +02:00; a value without a time or without a zone does not match.
     */
    private static final Pattern ZONED = Pattern.compile(".*[T ]\\d\\d(:?\\d\\d(:?\\d\\d(\\.\\d+)?)?)?(Z|[-+]\\d\\d(:?\\d\\d)?)$");

    /**
     * A date and time without a time zone is taken to be in the caller's time zone (the timezone
     * property of the user, else UTC), which is then written into the value.
     */
    public String addTimeZoneIfNeeded(String value, int kvPropType, DbMembership caller) throws KVException
    {
        // Only DATETIME values that lack a zone are changed; null, other types and zoned values
        // are returned as they are.
        if (value == null || kvPropType != KVPropTypes.DATETIME || ZONED.matcher(value.trim()).matches()) {
            return value;
        }
        String local = value.trim();
        // Ten characters or fewer is taken as a day alone and given midnight.
        if (local.length() <= 10) {
            local = local + "T00:00:00";
        }
        TimeZone zone = TimeZone.getTimeZone(userTimeZone(caller));
        // The pattern with milliseconds is chosen when the text has a dot; a time without seconds,
        // such as T10:15, fails to parse and gives code 1008.
        SimpleDateFormat parse = new SimpleDateFormat(local.indexOf('.') > 0 ? "yyyy-MM-dd'T'HH:mm:ss.SSS"
                                                                           : "yyyy-MM-dd'T'HH:mm:ss");
        parse.setTimeZone(zone);
        try {
            // A space separator is turned into T so both forms parse; the local time read in the
            // user's zone is written back out by getIsoDate.
            Date instant = parse.parse(local.replace(' ', 'T'));
            return KVPropDesc.getIsoDate(instant, KVPropTypes.DATETIME);
        } catch (java.text.ParseException e) {
            throw new KVException(1008, "Invalid ISO 8601 date format: " + value);
        }
    }

    private String userTimeZone(DbMembership caller) throws KVException
    {
        // Without a caller, a principal or a User timezone property, the zone is UTC, as it is
        // when the stored value is blank; an unknown zone id is treated by TimeZone as GMT.
        KVPropDesc pd = propDesc(USER, "timezone");
        if (caller == null || caller.getPrincipalHandle() == null || pd == null) {
            return "UTC";
        }
        String zone = readColumn(pd, caller.getPrincipalHandle());
        return (zone == null || zone.trim().length() == 0) ? "UTC" : zone.trim();
    }

    /** Midnight at the start of the day of the date. */
    public Date adjustToStartOfDay(Date date)
    {
        // Works in the JVM's default time zone, unlike the UTC handling of stored timestamps.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /** The date moved by an ISO 8601 duration such as P3D or -P1M. */
    public Date adjustTimeForDuration(Date date, String isoDuration) throws KVException
    {
        try {
            Date result = new Date(date.getTime());
            // The duration is added to a copy, so the caller's Date is left as it was; P3D moves
            // three days on, -P1M one month back, and any failure, a null duration included, gives
            // code 1008.
            javax.xml.datatype.DatatypeFactory.newInstance().newDuration(isoDuration.trim()).addTo(result);
            return result;
        } catch (Exception e) {
            throw new KVException(1008, "Invalid ISO 8601 duration: " + isoDuration, e);
        }
    }

    /** The text of a property element; an XML property keeps its markup. */
    private static String valueText(Element propElement, KVPropDesc pd)
    {
        // An XML property with child elements keeps its markup as text; otherwise the element's
        // plain text is used.
        if (pd.getType() == KVPropTypes.XML && !propElement.getChildren().isEmpty()) {
            return JDOMUtil.jdomOutputElementContentString(propElement);
        }
        String text = propElement.getText();
        // Blank text means no value, except for STRING and TEXT, which keep their text as given,
        // spaces included; other types are trimmed, so INTEGER " 5 " gives "5" and "  " gives
        // null.
        if (text == null || (text.trim().length() == 0 && pd.getType() != KVPropTypes.STRING
                             && pd.getType() != KVPropTypes.TEXT)) {
            return null;
        }
        return (pd.getType() == KVPropTypes.STRING || pd.getType() == KVPropTypes.TEXT) ? text : text.trim();
    }

    /** Binds the property's text value to a statement parameter, as the column type wants it. */
    private void bind(PreparedStatement ps, int index, KVPropDesc pd, String value) throws SQLException, KVException
    {
        int type = (pd == null) ? KVPropTypes.STRING : pd.getType();
        // A null value is bound as a typed NULL of the column's SQL type.
        if (value == null) {
            ps.setNull(index, getSqlType(type));
            return;
        }
        try {
            switch (type) {
            case KVPropTypes.INTEGER:
                ps.setInt(index, Integer.parseInt(value.trim()));
                break;
            case KVPropTypes.FLOAT:
                ps.setDouble(index, Double.parseDouble(value.trim()));
                break;
            case KVPropTypes.BOOLEAN:
                // Booleans are bound as 1 or 0, matching prepValueForSQL.
                ps.setInt(index, JDOMUtil.parseBoolean(value.trim()) ? 1 : 0);
                break;
            case KVPropTypes.DATE:
                // A DATE is bound without a calendar and a DATETIME with the UTC calendar, which
                // is how prepReturnValue reads them back.
                ps.setTimestamp(index, new Timestamp(KVPropDesc.toDate(value, KVPropTypes.DATE).getTime()));
                break;
            case KVPropTypes.DATETIME:
                ps.setTimestamp(index, new Timestamp(KVPropDesc.toDate(value, KVPropTypes.DATETIME).getTime()), utc());
                break;
            case KVPropTypes.BIGDECIMAL:
                ps.setBigDecimal(index, new java.math.BigDecimal(value.trim()));
                break;
            case KVPropTypes.LONG:
                ps.setLong(index, Long.parseLong(value.trim()));
                break;
            case KVPropTypes.REFERENCE:
                ps.setLong(index, KVHandleHelper.idFromHandleString(value.trim()));
                break;
            default:
                ps.setString(index, value);
            }
        } catch (NumberFormatException e) {
            throw new KVException(1008, "not a valid " + KVPropTypes.propTypesToString(type) + " value for "
                                  + pd.getQualifiedName() + ": " + value);
        }
    }

    private static String handleText(String handle) throws KVException
    {
        // Turns a handle into the decimal text of its id; handles are compared and put into SQL in
        // this form.
        return Long.toString(KVHandleHelper.idFromHandleString(handle));
    }

    /** Reads one single-valued property of an object, as text. */
    private String readColumn(KVPropDesc pd, String handle) throws KVException
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Only the first row is read; no row gives null, and the value comes back in
            // prepReturnValue's text form.
            ps = connection.prepareStatement("SELECT " + pd.getColumn() + " FROM " + pd.getTable() + " WHERE handle = ?");
            ps.setLong(1, KVHandleHelper.idFromHandleString(handle));
            rs = ps.executeQuery();
            return rs.next() ? prepReturnValue(rs, pd.getColumn(), pd, null) : null;
        } catch (SQLException e) {
            throw sqlProblem("reading " + pd.getQualifiedName(), e);
        } finally {
            close(rs);
            closeStatement(ps);
        }
    }

    /** Reads the values of a multi-valued property of an object, as text. */
    private List<String> readValues(KVPropDesc pd, String handle) throws KVException
    {
        // NULL values are skipped, and the values come back in whatever order the database returns
        // them.
        List<String> values = new ArrayList<String>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = connection.prepareStatement("SELECT " + pd.getColumn() + " FROM " + pd.getTable() + " WHERE handle = ?");
            ps.setLong(1, KVHandleHelper.idFromHandleString(handle));
            rs = ps.executeQuery();
            while (rs.next()) {
                String value = prepReturnValue(rs, pd.getColumn(), pd, null);
                if (value != null) {
                    values.add(value);
                }
            }
            return values;
        } catch (SQLException e) {
            throw sqlProblem("reading " + pd.getQualifiedName(), e);
        } finally {
            close(rs);
            closeStatement(ps);
        }
    }

    // ------------------------------------------------------------------------------------------
    // Users, membership and access
    // ------------------------------------------------------------------------------------------

    @Override
    public String lookupUser(String userName) throws KVException
    {
        KVPropDesc pd = propDesc(USER, "username");
        if (pd == null || userName == null) {
            return null;
        }
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // The username is matched exactly, as the database compares text, and the first
            // matching handle wins.
            ps = connection.prepareStatement("SELECT handle FROM Object_table WHERE " + pd.getColumn() + " = ?");
            ps.setString(1, userName);
            rs = ps.executeQuery();
            // The handle is returned as decimal text.
            return rs.next() ? Long.toString(rs.getLong(1)) : null;
        } catch (SQLException e) {
            throw sqlProblem("lookupUser", e);
        } finally {
            close(rs);
            closeStatement(ps);
        }
    }

    /**
     * The principal itself followed by every group it belongs to, directly or through other groups.
     */
    @Override
    public List<String> getMembership(String clientId) throws KVException
    {
        // A breadth-first walk up memberOf: user 10 in group 20, and 20 in group 30, gives [10,
        // 20, 30], the principal itself always first.
        List<String> membership = new ArrayList<String>();
        if (clientId == null) {
            return membership;
        }
        String self = handleText(clientId);
        membership.add(self);
        KVPropDesc memberOf = propDesc(PRINCIPALS, "memberOf");
        if (memberOf == null) {
            return membership;
        }
        // seen ends the walk when groups contain each other: with A in B and B in A, B's lookup
        // finds A already seen and adds nothing.
        Set<String> seen = new HashSet<String>(membership);
        List<String> frontier = new ArrayList<String>(membership);
        Statement s = null;
        ResultSet rs = null;
        try {
            s = getStatement();
            while (!frontier.isEmpty()) {
                // One query each round, for the whole frontier at once.
                rs = s.executeQuery("SELECT " + memberOf.getColumn() + " FROM " + memberOf.getTable()
                                    + " WHERE handle IN( " + joinNumbers(frontier) + " )");
                List<String> next = new ArrayList<String>();
                while (rs.next()) {
                    long group = rs.getLong(1);
                    // NULL memberOf values are dropped, and seen.add is false for a group already
                    // found.
                    if (!rs.wasNull() && seen.add(Long.toString(group))) {
                        next.add(Long.toString(group));
                    }
                }
                close(rs);
                rs = null;
                membership.addAll(next);
                frontier = next;
            }
            return membership;
        } catch (SQLException e) {
            throw sqlProblem("getMembership", e);
        } finally {
            close(rs);
            closeStatement(s);
        }
    }

    /** Handles, checked to be numbers, joined for an SQL IN list. */
    private static String joinNumbers(java.util.Collection<String> handles) throws KVException
    {
        // Each handle is turned into its numeric id, so ["7", "12"] gives "7, 12"; an empty
        // collection gives an empty string.
        StringBuilder list = new StringBuilder();
        for (String handle : handles) {
            if (list.length() > 0) {
                list.append(", ");
            }
            list.append(KVHandleHelper.idFromHandleString(handle));
        }
        return list.toString();
    }

    @Override
    public boolean isUserMemberOf(String userName, String groupHandle) throws KVException
    {
        String user = lookupUser(userName);
        // An unknown user gives false; the group handle is normalized before the check, and the
        // membership list includes the user, so the user's own handle counts as a group it belongs
        // to.
        return user != null && getMembership(user).contains(handleText(groupHandle));
    }

    /**
     * The ACLs that give the principal (or one of its groups) any of the permissions.
     */
    @Override
    public List<String> getACLs(String principalHandle, List<String> permittedPermissions, DbMembership userHandle)
        throws KVException
    {
        // The principal's full membership is worked out first, so ACLs given to any of its groups
        // are found too.
        DbMembership principal = new DbMembership(handleText(principalHandle), getMembership(principalHandle));
        return new ArrayList<String>(getMembershipACLIds(principal, new HashSet<String>(permittedPermissions)));
    }

    /** The ids of the ACLs that give the member, or one of its groups, any of the permissions. */
    public HashSet<String> getMembershipACLIds(DbMembership member, HashSet<String> permissions) throws KVException
    {
        HashSet<String> aclIds = new HashSet<String>();
        // With no members or no permissions the answer is empty and no query runs, since the IN
        // list and the permission test would be empty.
        if (member == null || member.getMembership() == null || member.getMembership().isEmpty()
            || permissions == null || permissions.isEmpty()) {
            return aclIds;
        }
        Statement s = null;
        ResultSet rs = null;
        try {
            s = getStatement();
            // DISTINCT, because several principals or rows can grant the same ACL.
            rs = s.executeQuery("SELECT DISTINCT acl_id FROM aclID_table88 WHERE principal_id IN( "
                                + joinNumbers(member.getMembership()) + " ) AND ( " + permissionTest("", permissions) + " )");
            while (rs.next()) {
                aclIds.add(Long.toString(rs.getLong(1)));
            }
            return aclIds;
        } catch (SQLException e) {
            throw sqlProblem("getMembershipACLIds", e);
        } finally {
            close(rs);
            closeStatement(s);
        }
    }

    private String permissionTest(String alias, Set<String> permissions) throws KVException
    {
        // Permissions read and write give "read = 1 OR write = 1", using each permission's column;
        // an unknown permission fails with code 1013, and the set's order decides the order of the
        // terms.
        StringBuilder test = new StringBuilder();
        for (String permission : permissions) {
            if (test.length() > 0) {
                test.append(" OR ");
            }
            test.append(alias).append(getPermissionColumn(permission)).append(" = 1");
        }
        return test.toString();
    }

    /**
     * An SQL condition on the alias's object: owned by the member, or its effective ACL gives the
     * member one of the permissions.
     */
    public String appendMembership(String alias, DbMembership member, HashSet<String> permissions) throws KVException
    {
        // Alias o, principal 10, membership [10, 20] and permission read give ( o.effective_owner
        // = 10 OR o.effective_acl IN( SELECT acl_id FROM aclID_table88 WHERE principal_id IN( 10,
        // 20 ) AND ( read = 1 ) ) ).
        StringBuilder clause = new StringBuilder("( ");
        String principal = member.getPrincipalHandle();
        if (principal != null) {
            clause.append(alias).append(".effective_owner = ").append(KVHandleHelper.idFromHandleString(principal))
                  .append(" OR ");
        }
        clause.append(alias).append(".effective_acl IN( SELECT acl_id FROM aclID_table88 WHERE principal_id IN( ");
        List<String> membership = member.getMembership();
        // An empty membership writes -1, which keeps the IN list well formed.
        clause.append((membership == null || membership.isEmpty()) ? "-1" : joinNumbers(membership));
        clause.append(" ) AND ( ").append(permissionTest("", permissions)).append(" ) ) )");
        return clause.toString();
    }

    /**
     * Answers are kept per connector under the normalized principal, for the life of the
     * connector.
     */
    private final Map<String, Boolean> serviceAccounts = new HashMap<String, Boolean>();

    /** A service account is a user that has the SystemInvariant mixin. */
    public boolean isServiceAccount(DbMembership member) throws KVException
    {
        Statement s = getStatement();
        try {
            return isServiceAccount(s, member);
        } catch (SQLException e) {
            throw sqlProblem("isServiceAccount", e);
        } finally {
            closeStatement(s);
        }
    }

    public boolean isServiceAccount(Statement s, DbMembership member) throws KVException, SQLException
    {
        if (member == null || member.getPrincipalHandle() == null) {
            return false;
        }
        String principal = handleText(member.getPrincipalHandle());
        // A remembered answer, true or false, is returned without a query.
        Boolean known = serviceAccounts.get(principal);
        if (known != null) {
            return known.booleanValue();
        }
        // Without the SystemInvariant mixin or the User class in the schema, no one is a service
        // account.
        KVMixin invariant = getMixin(SYSTEM_INVARIANT);
        KVClass user = getClass(USER);
        boolean result = false;
        if (invariant != null && user != null) {
            ResultSet rs = s.executeQuery("SELECT handle_class, " + invariant.getColumn()
                                          + " FROM Object_table WHERE handle = " + principal);
            try {
                // The object's class must be exactly User and its SystemInvariant flag 1; a
                // missing object gives false.
                result = rs.next() && rs.getLong(1) == user.getClassID() && rs.getInt(2) == 1;
            } finally {
                close(rs);
            }
        }
        // A false answer is remembered too.
        serviceAccounts.put(principal, Boolean.valueOf(result));
        return result;
    }

    // ------------------------------------------------------------------------------------------
    // Walking references
    // ------------------------------------------------------------------------------------------

    /**
     * The SQL for a view of the objects reached from the start object by following the reference
     * columns down (to the objects that point at it) or up (to the objects it points at), the
     * start object included. PostgreSQL and SQL Server get a WITH clause that defines the view;
     * Oracle gets the query itself, which its callers wrap.
     */
    public String generateTreeView(String viewName, String table, String keyColumn, HashSet<String> columns,
                                   boolean traverseDown, String providerName, String startValue, int level)
        throws KVException
    {
        // On Oracle, CONNECT BY NOCYCLE does the walk; LEVEL - 1 + level numbers the start object
        // with level and each step below it one higher.
        long start = KVHandleHelper.idFromHandleString(startValue);
        if (providerName.equals(ORACLE)) {
            StringBuilder connect = new StringBuilder();
            for (String column : columns) {
                if (connect.length() > 0) {
                    connect.append(" OR ");
                }
                // Going down, a row follows its prior when one of its columns holds the prior's
                // key; going up, a row follows when its key is held in one of the prior's columns.
                connect.append(traverseDown ? "PRIOR " + keyColumn + " = " + column
                                            : keyColumn + " = PRIOR " + column);
            }
            return "SELECT " + keyColumn + " handle, LEVEL - 1 + " + level + " lvl FROM " + table
                   + " START WITH " + keyColumn + " = " + start + " CONNECT BY NOCYCLE " + connect;
        }
        StringBuilder join = new StringBuilder();
        for (String column : columns) {
            if (join.length() > 0) {
                join.append(" OR ");
            }
            // Going down, a table row t joins when one of its columns points at a row v already
            // found; going up, row p is the found row and t the row that p's column points at.
            join.append(traverseDown ? "t." + column + " = v.handle" : "t." + keyColumn + " = p." + column);
        }
        StringBuilder view = new StringBuilder("WITH ");
        // SQL Server's WITH has no RECURSIVE keyword.
        if (!providerName.equals(SQLSERVER)) {
            view.append("RECURSIVE ");
        }
        view.append(viewName).append(" (handle, lvl) AS ( SELECT ").append(keyColumn).append(", ").append(level)
            .append(" FROM ").append(table).append(" WHERE ").append(keyColumn).append(" = ").append(start)
            .append(" UNION ALL SELECT t.").append(keyColumn).append(", v.lvl + 1 FROM ");
        if (traverseDown) {
            view.append(table).append(" t, ").append(viewName).append(" v WHERE ( ").append(join).append(" )");
        } else {
            view.append(table).append(" p INNER JOIN ").append(viewName).append(" v ON( p.").append(keyColumn)
                .append(" = v.handle ) INNER JOIN ").append(table).append(" t ON( ").append(join).append(" ) WHERE 1 = 1");
        }
        // Both branches end in a WHERE, the upward one through WHERE 1 = 1, so this AND always
        // attaches; starting from level 0, rows are added only while v.lvl is below 1000, which
        // also ends a walk round a cycle.
        view.append(" AND v.lvl < ").append(level + 1000).append(" ) ");
        return view.toString();
    }

    /** Whether every column is a reference whose ancestors scope_table holds. */
    public boolean isAllScopeTableColumns(HashSet<String> columns) throws KVException
    {
        // An empty set of columns gives false.
        Map<String, String> keys = scopeKeysByColumn(false);
        for (String column : columns) {
            if (!keys.containsKey(column.toLowerCase())) {
                return false;
            }
        }
        // Any column without a scope table key has already returned false above.
        return !columns.isEmpty();
    }

    /**
     * A query for the handles below (traverseDown) or above the object through the columns, the
     * object included, read from scope_table.
     */
    public String generateScopeTableThingyString(HashSet<String> columns, boolean traverseDown, String value)
        throws KVException
    {
        // Going down from object 5 with keys 3 and 4 gives SELECT handle FROM scope_table WHERE
        // scope = 5 AND propertyKey IN( 3, 4 ) UNION SELECT handle FROM Object_table WHERE handle
        // = 5.
        Map<String, String> keys = scopeKeysByColumn(false);
        StringBuilder keyList = new StringBuilder();
        for (String column : columns) {
            String key = keys.get(column.toLowerCase());
            if (key == null) {
                throw new KVException(1005, "no scope table key for column " + column);
            }
            if (keyList.length() > 0) {
                keyList.append(", ");
            }
            keyList.append(key);
        }
        long handle = KVHandleHelper.idFromHandleString(value);
        // The UNION adds the object itself, since updateScopes never stores an object as its own
        // scope.
        return (traverseDown ? "SELECT handle FROM scope_table WHERE scope = " : "SELECT scope FROM scope_table WHERE handle = ")
               + handle + " AND propertyKey IN( " + keyList + " ) UNION SELECT handle FROM Object_table WHERE handle = "
               + handle;
    }

    // ------------------------------------------------------------------------------------------
    // Objects: create, save, change class type, expunge
    // ------------------------------------------------------------------------------------------

    /** Single-valued columns of Object_table to write, with the property describing each. */
    private static class RowValues
    {
        /**
         * The LinkedHashMap keeps columns in the order they were first put, which is the order of
         * their markers and binds; putting a column again replaces its value but keeps its place.
         * A null descriptor marks a mixin flag, bound as an int.
         */
        final Map<String, String> values = new LinkedHashMap<String, String>();
        final Map<String, KVPropDesc> propDescs = new HashMap<String, KVPropDesc>();

        void put(String column, KVPropDesc pd, String value)
        {
            values.put(column, value);
            propDescs.put(column, pd);
        }
    }

    /** The property set (class or mixin) that an element of an object names. */
    private Map<String, KVPropDesc> propSetFor(Element mixinOrClass) throws KVException
    {
        // The element's name must be the name of a class or a mixin, or the request fails with
        // code 1009.
        Map<String, KVPropDesc> set = schema.propertySets.get(mixinOrClass.getName());
        if (set == null) {
            throw new KVException(1009, "no such class or mixin: " + mixinOrClass.getName());
        }
        return set;
    }

    private KVPropDesc propFor(Map<String, KVPropDesc> set, Element mixinOrClass, Element propElement)
        throws KVException
    {
        // Each child element is named after a property of the set; an unknown one fails with code
        // 1013, naming set/property.
        KVPropDesc pd = set.get(propElement.getName());
        if (pd == null) {
            throw new KVException(1013, mixinOrClass.getName() + "/" + propElement.getName());
        }
        return pd;
    }

    /** The objects of a request document: /request/objects/object, or /request/object. */
    private static List<Element> requestObjects(Document doc)
    {
        // Accepts both request layouts; a document with neither gives an empty list, and the
        // callers then do nothing.
        List<Element> objects = JDOMUtil.selectElements(doc, "/request/objects/object");
        if (objects.isEmpty()) {
            objects = JDOMUtil.selectElements(doc, "/request/object");
        }
        return objects;
    }

    @Override
    public List<String> createObjects(Document createDoc, DbMembership userHandle) throws KVException
    {
        // Objects are made one at a time, in document order; a failure stops the rest, and the
        // earlier inserts stay unless the caller rolls back.
        List<String> handles = new ArrayList<String>();
        try {
            for (Element object : requestObjects(createDoc)) {
                handles.add(createObject(object, userHandle));
            }
        } catch (SQLException e) {
            throw sqlProblem("createObjects", e);
        }
        return handles;
    }

    private String createObject(Element object, DbMembership caller) throws KVException, SQLException
    {
        // The class attribute is required; a missing or unknown class fails with code 1009.
        String className = object.getAttributeValue("class");
        KVClass kvClass = (className == null) ? null : getClass(className);
        if (kvClass == null) {
            throw new KVException(1009, "no such class: " + className);
        }
        String given = object.getAttributeValue("handle");
        // A handle given in the request is used as it is; otherwise the next value of the handle
        // sequence becomes the handle.
        long handle = (given != null && given.length() > 0) ? KVHandleHelper.idFromHandleString(given)
                                                             : nextSequenceValue(HANDLE_SEQUENCE);
        String handleString = Long.toString(handle);

        // The mixins of the object: those its class requires and those the request names.
        Set<String> enabled = new LinkedHashSet<String>();
        // The enabled mixins are the class's required ones plus every child element not named
        // after the class; an unknown name fails with code 1009.
        for (String mixinName : kvClass.getMixinNames()) {
            if (kvClass.isRequiredMixin(mixinName)) {
                enabled.add(mixinName);
            }
        }
        // Every child but the class's own element names a mixin to enable.
        for (Element child : JDOMUtil.getElementChildren(object)) {
            if (!child.getName().equals(className)) {
                if (getMixin(child.getName()) == null) {
                    throw new KVException(1009, "no such class or mixin: " + child.getName());
                }
                enabled.add(child.getName());
            }
        }

        RowValues row = new RowValues();
        Map<KVPropDesc, List<String>> multiValues = new LinkedHashMap<KVPropDesc, List<String>>();
        Map<KVMixin, List<Element>> mixinRows = new LinkedHashMap<KVMixin, List<Element>>();
        // Each mixin of the class gets its flag column set to 1 or 0, so the new row states all of
        // them: with mixin A required and B optional, and nothing named, A is 1 and B is 0.
        for (String mixinName : kvClass.getMixinNames()) {
            KVMixin mixin = getMixin(mixinName);
            if (mixin != null) {
                row.put(mixin.getColumn(), null, enabled.contains(mixinName) ? "1" : "0");
            }
        }
        // A mixin that the request enables but the class does not list still gets its flag set to
        // 1.
        for (String mixinName : enabled) {
            KVMixin mixin = getMixin(mixinName);
            if (mixin != null && !row.values.containsKey(mixin.getColumn())) {
                row.put(mixin.getColumn(), null, "1");
            }
        }
        // Multi-valued mixin elements are kept whole for insertMixinRows; the properties of the
        // other elements go to single columns or to value lists.
        for (Element child : JDOMUtil.getElementChildren(object)) {
            Map<String, KVPropDesc> set = propSetFor(child);
            KVMixin mixin = getMixin(child.getName());
            if (mixin != null && mixin.isMultiValued()) {
                if (!mixinRows.containsKey(mixin)) {
                    mixinRows.put(mixin, new ArrayList<Element>());
                }
                mixinRows.get(mixin).add(child);
                continue;
            }
            for (Element propElement : JDOMUtil.getElementChildren(child)) {
                KVPropDesc pd = propFor(set, child, propElement);
                String value = valueText(propElement, pd);
                if (pd.isMultiValued()) {
                    if (!multiValues.containsKey(pd)) {
                        multiValues.put(pd, new ArrayList<String>());
                    }
                    // A multi-valued property named with an empty value keeps an empty list, so it
                    // gets no rows.
                    if (value != null) {
                        multiValues.get(pd).add(value);
                    }
                } else {
                    row.put(pd.getColumn(), pd, value);
                }
            }
        }

        // Defaults, sequence numbers and the creation date for what the request leaves out.
        List<Map<String, KVPropDesc>> sets = new ArrayList<Map<String, KVPropDesc>>();
        // The class and the enabled single-valued mixins supply the defaults.
        sets.add(kvClass.getPropDescs());
        for (String mixinName : enabled) {
            KVMixin mixin = getMixin(mixinName);
            if (mixin != null && !mixin.isMultiValued()) {
                sets.add(mixin.getPropDescs());
            }
        }
        // One timestamp serves both dates, so create_date and modified_date start out equal.
        String now = KVPropDesc.getIsoDate(new Date(), KVPropTypes.DATETIME);
        // For each property the request left out: the next value of its sequence when it is
        // auto-increment, the creation time for the BaseProps create_date and modified_date, else
        // its default value; a property with none of these stays out of the INSERT.
        for (Map<String, KVPropDesc> set : sets) {
            for (KVPropDesc pd : set.values()) {
                if (pd.isMultiValued() || row.values.containsKey(pd.getColumn())) {
                    continue;
                }
                if (pd.isAutoIncrement() && pd.getSequenceName() != null) {
                    row.put(pd.getColumn(), pd, Long.toString(nextSequenceValue(pd.getSequenceName())));
                } else if (BASE_PROPS.equals(pd.getDefinedIn())
                           && (pd.getName().equals("create_date") || pd.getName().equals("modified_date"))) {
                    row.put(pd.getColumn(), pd, now);
                } else if (pd.getDefaultValue() != null) {
                    row.put(pd.getColumn(), pd, pd.getDefaultValue().toString());
                }
            }
        }

        // The ACL and the owner: the object's own, else those of the object it is placed in.
        String[] acl = inherited(handleString, row, ACCESS_CONTROLLED, "aclId", "effective_acl", "acl_parent");
        String[] owner = inherited(handleString, row, OWNED, "owner", "effective_owner", "owner_parent");

        // The six fixed columns come first and then the RowValues columns in order, so binding
        // from index 7 on follows the same order.
        StringBuilder columns = new StringBuilder("handle, handle_class, effective_acl, acl_parent, effective_owner, owner_parent");
        StringBuilder marks = new StringBuilder("?, ?, ?, ?, ?, ?");
        for (String column : row.values.keySet()) {
            columns.append(", ").append(column);
            marks.append(", ?");
        }
        PreparedStatement ps = connection.prepareStatement("INSERT /* createObjects */ INTO Object_table( " + columns
                                                           + " ) VALUES( " + marks + " )");
        try {
            ps.setLong(1, handle);
            ps.setLong(2, kvClass.getClassID());
            bindHandle(ps, 3, acl[0]);
            bindHandle(ps, 4, acl[1]);
            bindHandle(ps, 5, owner[0]);
            bindHandle(ps, 6, owner[1]);
            int index = 7;
            for (Map.Entry<String, String> value : row.values.entrySet()) {
                KVPropDesc pd = row.propDescs.get(value.getKey());
                if (pd == null) {
                    // A null descriptor is a mixin flag whose value is "1" or "0".
                    ps.setInt(index++, Integer.parseInt(value.getValue()));
                } else {
                    bind(ps, index++, pd, value.getValue());
                }
            }
            executeUpdate(ps);
        } finally {
            closeThisPreparedStatement(ps);
        }
        // Value rows and mixin rows are written after the Object_table row exists.
        for (Map.Entry<KVPropDesc, List<String>> values : multiValues.entrySet()) {
            insertValues(handle, values.getKey(), values.getValue());
        }
        for (Map.Entry<KVMixin, List<Element>> rows : mixinRows.entrySet()) {
            insertMixinRows(handle, rows.getKey(), rows.getValue());
        }
        // Scope rows come last; isNew skips reading old rows and descendants, since a new object
        // has neither.
        updateScopes(handleString, true);
        return handleString;
    }

    private static void bindHandle(PreparedStatement ps, int index, String handle) throws SQLException, KVException
    {
        // Null or empty gives a NULL BIGINT; anything else is bound as the handle's numeric id.
        if (handle == null || handle.length() == 0) {
            ps.setNull(index, Types.BIGINT);
        } else {
            ps.setLong(index, KVHandleHelper.idFromHandleString(handle));
        }
    }

    /**
     * The effective value and its source for a new object: its own value of mixin/prop, else the
     * effective value and source of the object its ACL-conferring reference points at.
     */
    private String[] inherited(String handle, RowValues row, String mixinName, String propName,
                               String effectiveColumn, String parentColumn) throws KVException, SQLException
    {
        // An object 50 that carries its own aclId 7 gets {"7", "50"}, being its own source.
        KVPropDesc own = propDesc(mixinName, propName);
        if (own != null && row.values.get(own.getColumn()) != null) {
            return new String[] { handleText(row.values.get(own.getColumn())), handle };
        }
        // Otherwise the first ACL-conferring reference with a value, in RowValues order, is
        // followed: a reference to 40 copies 40's effective value and source, so the new object
        // shares 40's source; with none the result is {null, null}.
        for (Map.Entry<String, String> value : row.values.entrySet()) {
            KVPropDesc pd = row.propDescs.get(value.getKey());
            if (pd != null && value.getValue() != null && pd.isAclConferring()) {
                return readInherited(handleText(value.getValue()), effectiveColumn, parentColumn);
            }
        }
        return new String[] { null, null };
    }

    private String[] readInherited(String from, String effectiveColumn, String parentColumn) throws SQLException
    {
        Statement s = getStatement();
        ResultSet rs = null;
        try {
            // from is already numeric text. The stored values come back as text, and a missing row
            // gives {null, null}.
            rs = s.executeQuery("SELECT " + effectiveColumn + ", " + parentColumn + " FROM Object_table WHERE handle = " + from);
            if (rs.next()) {
                return new String[] { rs.getString(1), rs.getString(2) };
            }
            return new String[] { null, null };
        } finally {
            close(rs);
            closeStatement(s);
        }
    }

    private void insertValues(long handle, KVPropDesc pd, List<String> values) throws SQLException, KVException
    {
        // The statement is prepared even for an empty list, but a batch runs only when there are
        // values.
        PreparedStatement ps = connection.prepareStatement("INSERT INTO " + pd.getTable() + "( handle, " + pd.getColumn()
                                                           + " ) VALUES( ?, ? )");
        try {
            for (String value : values) {
                ps.setLong(1, handle);
                bind(ps, 2, pd, value);
                ps.addBatch();
            }
            // Running an empty batch is skipped.
            if (!values.isEmpty()) {
                executeBatch(ps);
            }
        } finally {
            closeThisPreparedStatement(ps);
        }
    }

    /** Each element of a multi-valued mixin becomes one row of the mixin's table, in order. */
    private void insertMixinRows(long handle, KVMixin mixin, List<Element> elements) throws SQLException, KVException
    {
        // Rows are numbered 0, 1, 2 in element order in the ordering column.
        int ordering = 0;
        for (Element element : elements) {
            RowValues row = new RowValues();
            for (Element propElement : JDOMUtil.getElementChildren(element)) {
                KVPropDesc pd = propFor(mixin.getPropDescs(), element, propElement);
                row.put(pd.getColumn(), pd, valueText(propElement, pd));
            }
            StringBuilder columns = new StringBuilder("handle, ordering");
            StringBuilder marks = new StringBuilder("?, ?");
            for (String column : row.values.keySet()) {
                columns.append(", ").append(column);
                marks.append(", ?");
            }
            // Each element gets its own INSERT, because elements may name different properties.
            PreparedStatement ps = connection.prepareStatement("INSERT INTO " + mixin.getTable() + "( " + columns
                                                               + " ) VALUES( " + marks + " )");
            try {
                ps.setLong(1, handle);
                ps.setInt(2, ordering++);
                int index = 3;
                for (Map.Entry<String, String> value : row.values.entrySet()) {
                    bind(ps, index++, row.propDescs.get(value.getKey()), value.getValue());
                }
                executeUpdate(ps);
            } finally {
                closeThisPreparedStatement(ps);
            }
        }
    }

    private void deleteRows(String table, long handle) throws SQLException
    {
        // Deletes every row of the object in the table; no rows is not an error.
        PreparedStatement ps = connection.prepareStatement("DELETE FROM " + table + " WHERE handle = ?");
        try {
            ps.setLong(1, handle);
            executeUpdate(ps);
        } finally {
            closeThisPreparedStatement(ps);
        }
    }

    /** The class of the object, or an error if there is no such object. */
    private KVClass classOf(long handle) throws KVException, SQLException
    {
        Statement s = getStatement();
        ResultSet rs = null;
        try {
            // A missing object fails with code 3; a stored class id unknown to the schema fails
            // with code 1009 in getClassByID.
            rs = s.executeQuery("SELECT handle_class FROM Object_table WHERE handle = " + handle);
            if (!rs.next()) {
                throw new KVException(3, "no such object: " + handle);
            }
            return getClassByID(rs.getString(1));
        } finally {
            close(rs);
            closeStatement(s);
        }
    }

    /**
     * Throws unless the member may change these properties of the object: it owns the object, is
     * a service account, or the object's effective ACL gives it each write restriction.
     */
    private void checkWriteAccess(long handle, KVClass kvClass, Set<KVPropDesc> changed, DbMembership member)
        throws KVException, SQLException
    {
        // No check is made without a member or principal, for classes not subject to an ACL, or
        // for service accounts.
        if (member == null || member.getPrincipalHandle() == null || !kvClass.isSubjectToACL()
            || isServiceAccount(member)) {
            return;
        }
        // Here the second column read is effective_owner, so effective[1] is the owner and not a
        // source; the owner may change anything.
        String[] effective = readInherited(Long.toString(handle), "effective_acl", "effective_owner");
        if (effective[1] != null && effective[1].equals(handleText(member.getPrincipalHandle()))) {
            return;
        }
        for (KVPropDesc pd : changed) {
            for (String permission : pd.getWriteRestrictionPermissions(kvClass.getName())) {
                HashSet<String> wanted = new HashSet<String>();
                wanted.add(permission);
                // One ACL query per permission. For a changed property that needs write, the ACL
                // ids that give the member write must include the object's effective ACL; an
                // object without an effective ACL refuses everyone but the owner.
                if (effective[0] == null || !getMembershipACLIds(member, wanted).contains(effective[0])) {
                    throw new KVException(5, "access denied: " + permission + " is needed to change "
                                          + pd.getQualifiedName() + " on " + handle);
                }
            }
        }
    }

    @Override
    public HashSet<URI> saveProperties(Document changesDoc, long modifiedTime, boolean allValuesAreTheSame,
                                       DbMembership userHandle) throws KVException
    {
        // For each object, in this order: the context is taken before the save, the object is
        // saved, then the side effects are applied, so they can compare the old sources with the
        // new values.
        HashSet<URI> replaced = new HashSet<URI>();
        try {
            for (Element object : requestObjects(changesDoc)) {
                String handle = object.getAttributeValue("handle");
                // The request's handle attribute is used as it is; a missing object fails with
                // code 3.
                SideEffectContext before = getSideEffectContext(handle, userHandle);
                replaced.addAll(saveObject(object, modifiedTime, userHandle));
                applySideEffects(handle, before, 0, -1);
            }
        } catch (SQLException e) {
            throw sqlProblem("saveProperties", e);
        }
        return replaced;
    }

    @Override
    public HashSet<URI> savePropertiesOnly(Document changesDoc, SideEffectContext sect, DbMembership userHandle)
        throws KVException
    {
        HashSet<URI> replaced = new HashSet<URI>();
        try {
            for (Element object : requestObjects(changesDoc)) {
                // Only saves, stamping the time now; the caller applies the side effects later
                // through savePropertySideEffects with a context it took.
                replaced.addAll(saveObject(object, System.currentTimeMillis(), userHandle));
            }
        } catch (SQLException e) {
            throw sqlProblem("savePropertiesOnly", e);
        }
        return replaced;
    }

    /**
     * Writes the properties of one object of a request. Every mixin named is enabled; each
     * multi-valued property or mixin named gets exactly the values given. Returns the content
     * URIs that the object no longer holds.
     */
    private HashSet<URI> saveObject(Element object, long modifiedTime, DbMembership member)
        throws KVException, SQLException
    {
        String handleAttribute = object.getAttributeValue("handle");
        // A missing handle fails with code 14; an unknown object fails with code 3 in classOf.
        if (handleAttribute == null) {
            throw new KVException(14, "object without a handle");
        }
        long handle = KVHandleHelper.idFromHandleString(handleAttribute);
        KVClass kvClass = classOf(handle);
        HashSet<URI> replaced = new HashSet<URI>();
        RowValues row = new RowValues();
        Set<KVPropDesc> changed = new HashSet<KVPropDesc>();
        Map<KVPropDesc, List<String>> multiValues = new LinkedHashMap<KVPropDesc, List<String>>();
        Map<KVMixin, List<Element>> mixinRows = new LinkedHashMap<KVMixin, List<Element>>();
        for (Element child : JDOMUtil.getElementChildren(object)) {
            Map<String, KVPropDesc> set = propSetFor(child);
            KVMixin mixin = getMixin(child.getName());
            // Naming a mixin enables it, even with no properties given. For a multi-valued mixin
            // all its properties count as changed, since its rows are replaced whole.
            if (mixin != null) {
                row.put(mixin.getColumn(), null, "1");
                if (mixin.isMultiValued()) {
                    if (!mixinRows.containsKey(mixin)) {
                        mixinRows.put(mixin, new ArrayList<Element>());
                    }
                    mixinRows.get(mixin).add(child);
                    changed.addAll(set.values());
                    continue;
                }
            }
            for (Element propElement : JDOMUtil.getElementChildren(child)) {
                KVPropDesc pd = propFor(set, child, propElement);
                String value = valueText(propElement, pd);
                // Every property named counts as changed, even when the value it gets is the one
                // it had.
                changed.add(pd);
                if (pd.isMultiValued()) {
                    if (!multiValues.containsKey(pd)) {
                        multiValues.put(pd, new ArrayList<String>());
                    }
                    if (value != null) {
                        multiValues.get(pd).add(value);
                    }
                } else {
                    row.put(pd.getColumn(), pd, value);
                }
            }
        }
        checkWriteAccess(handle, kvClass, changed, member);

        // modified_date is set only when a changed property does not skip it, the class has
        // BaseProps, and the request did not give modified_date itself.
        boolean touchesModifiedDate = false;
        for (KVPropDesc pd : changed) {
            if (!pd.skipModifiedDate()) {
                touchesModifiedDate = true;
            }
        }
        KVPropDesc modified = propDesc(BASE_PROPS, "modified_date");
        // modified_date is skipped when BaseProps has no such property.
        if (touchesModifiedDate && modified != null && !row.values.containsKey(modified.getColumn())
            && kvClass.getMixinNames().contains(BASE_PROPS)) {
            row.put(modified.getColumn(), modified, KVPropDesc.getIsoDate(new Date(modifiedTime), KVPropTypes.DATETIME));
        }

        // content that the new values replace
        for (Map.Entry<String, String> value : row.values.entrySet()) {
            // For single-valued content, the stored value is compared with the new one; an old
            // value that differs, including one now set to null, is reported as replaced.
            KVPropDesc pd = row.propDescs.get(value.getKey());
            if (pd != null && pd.getType() == KVPropTypes.CONTENT) {
                String old = readColumn(pd, Long.toString(handle));
                if (old != null && !old.equals(value.getValue())) {
                    replaced.add(toURI(old));
                }
            }
        }
        if (!row.values.isEmpty()) {
            // Only the columns in RowValues are set; every other column of the row keeps its
            // value.
            StringBuilder update = new StringBuilder("UPDATE /* saveProperties */ Object_table SET ");
            boolean first = true;
            for (String column : row.values.keySet()) {
                update.append(first ? "" : ", ").append(column).append(" = ?");
                first = false;
            }
            update.append(" WHERE handle = ?");
            PreparedStatement ps = connection.prepareStatement(update.toString());
            try {
                int index = 1;
                for (Map.Entry<String, String> value : row.values.entrySet()) {
                    KVPropDesc pd = row.propDescs.get(value.getKey());
                    if (pd == null) {
                        ps.setInt(index++, Integer.parseInt(value.getValue()));
                    } else {
                        bind(ps, index++, pd, value.getValue());
                    }
                }
                // The handle is bound after all the column values, at the last marker.
                ps.setLong(index, handle);
                executeUpdate(ps);
            } finally {
                closeThisPreparedStatement(ps);
            }
        }
        for (Map.Entry<KVPropDesc, List<String>> values : multiValues.entrySet()) {
            KVPropDesc pd = values.getKey();
            // The old content values not among the new ones are reported before the rows go.
            if (pd.getType() == KVPropTypes.CONTENT) {
                for (String old : readValues(pd, Long.toString(handle))) {
                    if (!values.getValue().contains(old)) {
                        replaced.add(toURI(old));
                    }
                }
            }
            // A multi-valued property is replaced whole: all rows deleted, then the given values
            // inserted, so an empty list clears it.
            deleteRows(pd.getTable(), handle);
            insertValues(handle, pd, values.getValue());
        }
        for (Map.Entry<KVMixin, List<Element>> rows : mixinRows.entrySet()) {
            // The content held before, less the content held after, is what the new mixin rows
            // replaced.
            HashSet<URI> oldContent = mixinContent(rows.getKey(), handle);
            deleteRows(rows.getKey().getTable(), handle);
            insertMixinRows(handle, rows.getKey(), rows.getValue());
            oldContent.removeAll(mixinContent(rows.getKey(), handle));
            replaced.addAll(oldContent);
        }
        return replaced;
    }

    private static URI toURI(String value) throws KVException
    {
        // Every stored content value must parse as a URI, or the save fails with code 1008.
        try {
            return new URI(value);
        } catch (java.net.URISyntaxException e) {
            throw new KVException(1008, "not a content URI: " + value);
        }
    }

    /** The content URIs held in the multi-valued mixin's rows of the object. */
    private HashSet<URI> mixinContent(KVMixin mixin, long handle) throws KVException
    {
        HashSet<URI> content = new HashSet<URI>();
        for (KVPropDesc pd : mixin.getPropDescs().values()) {
            if (pd.getType() == KVPropTypes.CONTENT) {
                for (String value : readValues(pd, Long.toString(handle))) {
                    content.add(toURI(value));
                }
            }
        }
        return content;
    }

    @Override
    public SideEffectContext getSideEffectContext(String handle, DbMembership userHandle) throws KVException
    {
        // The object's own aclId and owner columns are read only when the schema has them; a
        // missing object fails with code 3.
        KVPropDesc aclId = propDesc(ACCESS_CONTROLLED, "aclId");
        KVPropDesc owner = propDesc(OWNED, "owner");
        Statement s = null;
        ResultSet rs = null;
        try {
            s = getStatement();
            rs = s.executeQuery("SELECT acl_parent, effective_acl, owner_parent, effective_owner"
                                + (aclId == null ? "" : ", " + aclId.getColumn())
                                + (owner == null ? "" : ", " + owner.getColumn())
                                + " FROM Object_table WHERE handle = " + handleText(handle));
            if (!rs.next()) {
                throw new KVException(3, "no such object: " + handle);
            }
            // The values follow the constructor's order: own ACL, ACL source, effective ACL, own
            // owner, owner source, effective owner; NULLs become empty strings.
            return new SideEffectContext(aclId == null ? "" : text(rs.getString(aclId.getColumn())),
                                         text(rs.getString("acl_parent")), text(rs.getString("effective_acl")),
                                         owner == null ? "" : text(rs.getString(owner.getColumn())),
                                         text(rs.getString("owner_parent")), text(rs.getString("effective_owner")));
        } catch (SQLException e) {
            throw sqlProblem("getSideEffectContext", e);
        } finally {
            close(rs);
            closeStatement(s);
        }
    }

    private static String text(String value)
    {
        return (value == null) ? "" : value;
    }

    /**
     * Turns the empty strings made by text() back into null.
     */
    private static String orNull(String value)
    {
        return (value == null || value.length() == 0) ? null : value;
    }

    @Override
    public void savePropertySideEffectsPaged(Document propDoc, SideEffectContext sect, int pagestart, int pagesize,
                                             DbMembership userHandle) throws KVException
    {
        try {
            // Each object of the document gets the same context and the same page.
            for (Element object : requestObjects(propDoc)) {
                applySideEffects(object.getAttributeValue("handle"), sect, pagestart, pagesize);
            }
        } catch (SQLException e) {
            throw sqlProblem("savePropertySideEffectsPaged", e);
        }
    }

    @Override
    public void savePropertySideEffects(Document changesDoc, SideEffectContext sect, DbMembership userHandle)
        throws KVException
    {
        // A pagesize of -1 means every object below in one pass.
        savePropertySideEffectsPaged(changesDoc, sect, 0, -1, userHandle);
    }

    /**
     * After the object's properties changed: its ancestors in scope_table, its effective ACL and
     * owner, and those of the objects below it that took theirs through it. Only the objects
     * below it from pagestart on, pagesize of them (all when pagesize < 0), are changed; the
     * object itself and its ancestors are done with the first page.
     */
    private void applySideEffects(String handleString, SideEffectContext before, int pagestart, int pagesize)
        throws KVException, SQLException
    {
        String handle = handleText(handleString);
        // The object's ancestors change only with the first page, so later pages do not repeat
        // them.
        if (pagestart == 0) {
            updateScopes(handle, false);
        }
        // own gathers what inherited() needs, read back from the database so that values just
        // saved count: the object's aclId, its owner, and each ACL-conferring single-valued
        // reference that has a value.
        RowValues own = new RowValues();
        KVPropDesc aclId = propDesc(ACCESS_CONTROLLED, "aclId");
        KVPropDesc owner = propDesc(OWNED, "owner");
        if (aclId != null) {
            own.put(aclId.getColumn(), aclId, readColumn(aclId, handle));
        }
        if (owner != null) {
            own.put(owner.getColumn(), owner, readColumn(owner, handle));
        }
        // Only the scope keys of ACL-conferring references lead to the objects that inherit from
        // this one.
        Map<String, String> keys = scopeKeysByColumn(true);
        for (Map<String, KVPropDesc> set : schema.propertySets.values()) {
            for (KVPropDesc pd : set.values()) {
                if (pd.isAclConferring() && pd.getType() == KVPropTypes.REFERENCE && !pd.isMultiValued()
                    && !pd.isInMVMixin()) {
                    String value = readColumn(pd, handle);
                    if (value != null) {
                        own.put(pd.getColumn(), pd, value);
                    }
                }
            }
        }
        // The same rule as for a new object: the object's own value first, else what its reference
        // inherits.
        String[] acl = inherited(handle, own, ACCESS_CONTROLLED, "aclId", "effective_acl", "acl_parent");
        String[] ownerNow = inherited(handle, own, OWNED, "owner", "effective_owner", "owner_parent");
        // The object's own four columns are written only with the first page.
        if (pagestart == 0) {
            PreparedStatement ps = connection.prepareStatement(
                "UPDATE /* sideEffects */ Object_table SET effective_acl = ?, acl_parent = ?, effective_owner = ?, owner_parent = ? WHERE handle = ?");
            try {
                bindHandle(ps, 1, acl[0]);
                bindHandle(ps, 2, acl[1]);
                bindHandle(ps, 3, ownerNow[0]);
                bindHandle(ps, 4, ownerNow[1]);
                ps.setLong(5, Long.parseLong(handle));
                executeUpdate(ps);
            } finally {
                closeThisPreparedStatement(ps);
            }
        }
        // Without ACL-conferring scope keys, no object can inherit through this one.
        if (keys.isEmpty()) {
            return;
        }
        // Handle order makes the pages fall the same way on each call: page start 100 with size
        // 100 covers the 101st to the 200th handle below.
        List<String> below = descendants(handle, keys.values());
        // A start past the end gives an empty page, and the method returns.
        if (pagesize >= 0) {
            below = below.subList(Math.min(pagestart, below.size()), Math.min(pagestart + pagesize, below.size()));
        }
        if (below.isEmpty()) {
            return;
        }
        // Objects below whose source equals the object's old source now take its new pair: with
        // the object inheriting from 10 before, each object below with acl_parent 10 gets the new
        // values, while one with an ACL of its own keeps itself as its source.
        propagate(below, "effective_acl", "acl_parent", orNull(before.currentACLParent), acl);
        propagate(below, "effective_owner", "owner_parent", orNull(before.currentOwnerParent), ownerNow);
    }

    /** The objects that took their value from the old source now take the new one. */
    private void propagate(List<String> handles, String effectiveColumn, String parentColumn, String oldSource,
                           String[] now) throws SQLException, KVException
    {
        // When the object had no source before, nothing below can have taken its value through it.
        if (oldSource == null) {
            return;
        }
        // At most 500 handles are put in each UPDATE's IN list.
        for (int from = 0; from < handles.size(); from += 500) {
            List<String> part = handles.subList(from, Math.min(from + 500, handles.size()));
            PreparedStatement ps = connection.prepareStatement("UPDATE /* sideEffects */ Object_table SET "
                + effectiveColumn + " = ?, " + parentColumn + " = ? WHERE " + parentColumn + " = ? AND handle IN( "
                + joinNumbers(part) + " )");
            try {
                bindHandle(ps, 1, now[0]);
                bindHandle(ps, 2, now[1]);
                ps.setLong(3, Long.parseLong(oldSource));
                executeUpdate(ps);
            } finally {
                closeThisPreparedStatement(ps);
            }
        }
    }

    /** The objects below the object through the scope keys, in handle order. */
    private List<String> descendants(String handle, java.util.Collection<String> keys) throws SQLException
    {
        // No keys gives an empty list without a query.
        List<String> below = new ArrayList<String>();
        if (keys.isEmpty()) {
            return below;
        }
        Statement s = getStatement();
        ResultSet rs = null;
        try {
            // DISTINCT, because an object can lie below through several keys.
            rs = s.executeQuery("SELECT DISTINCT handle FROM scope_table WHERE scope = " + handle
                                + " AND propertyKey IN( " + String.join(", ", new HashSet<String>(keys))
                                + " ) ORDER BY handle");
            while (rs.next()) {
                below.add(Long.toString(rs.getLong(1)));
            }
            return below;
        } finally {
            close(rs);
            closeStatement(s);
        }
    }

    /**
     * Brings the object's rows of scope_table, and those of the objects below it, in line with
     * the values of its scoped references. A reference that would make the object its own
     * ancestor is refused.
     */
    private void updateScopes(String handle, boolean isNew) throws KVException, SQLException
    {
        // Each scoped reference is handled on its own. The new ancestors are the parent and the
        // parent's ancestors for that key: when 40 lies under 10 and object 50 now points at 40,
        // the new set is {40, 10}; with an old set of {30, 10}, 30 is removed and 40 added.
        Map<String, String> keys = scopeKeysByColumn(false);
        for (Map.Entry<String, String> key : keys.entrySet()) {
            String parent = null;
            Statement s = getStatement();
            ResultSet rs = null;
            Set<String> oldAncestors = new HashSet<String>();
            Set<String> newAncestors = new LinkedHashSet<String>();
            try {
                // The key's column is read from the object's own row; a NULL value or a missing
                // row means no parent.
                rs = s.executeQuery("SELECT " + key.getKey() + " FROM Object_table WHERE handle = " + handle);
                if (rs.next()) {
                    long value = rs.getLong(1);
                    parent = rs.wasNull() ? null : Long.toString(value);
                }
                close(rs);
                rs = null;
                // A new object has no scope rows yet, so its old set stays empty.
                if (!isNew) {
                    rs = s.executeQuery("SELECT scope FROM scope_table WHERE handle = " + handle + " AND propertyKey = " + key.getValue());
                    while (rs.next()) {
                        oldAncestors.add(Long.toString(rs.getLong(1)));
                    }
                    close(rs);
                    rs = null;
                }
                // No parent leaves the new set empty, so every old ancestor is removed.
                if (parent != null) {
                    newAncestors.add(parent);
                    rs = s.executeQuery("SELECT scope FROM scope_table WHERE handle = " + parent + " AND propertyKey = " + key.getValue());
                    while (rs.next()) {
                        newAncestors.add(Long.toString(rs.getLong(1)));
                    }
                    close(rs);
                    rs = null;
                }
            } finally {
                close(rs);
                closeStatement(s);
            }
            // An unchanged set needs no rows changed.
            if (oldAncestors.equals(newAncestors)) {
                continue;
            }
            // Pointing 10 at 50 while 50 lies under 10 makes the new set {50, …, 10}, which holds
            // 10 itself, so code 1015 is thrown before any change.
            if (newAncestors.contains(handle)) {
                throw new KVException(1015, "reference " + key.getKey() + " of " + handle + " would make a cycle");
            }
            // The objects below are found through the old rows before anything changes, and they
            // move along with the object.
            List<String> subtree = new ArrayList<String>();
            subtree.add(handle);
            if (!isNew) {
                subtree.addAll(descendants(handle, Collections.singleton(key.getValue())));
            }
            // The key goes into the SQL text; the handle and the scope are bound.
            PreparedStatement delete = connection.prepareStatement(
                "DELETE FROM scope_table WHERE handle = ? AND scope = ? AND propertyKey = " + key.getValue());
            PreparedStatement insert = connection.prepareStatement(
                "INSERT INTO scope_table( handle, scope, propertyKey ) VALUES( ?, ?, " + key.getValue() + " )");
            try {
                for (String member : subtree) {
                    // Each member of the subtree loses the old ancestors and gains the new ones,
                    // while the rows between a member and this object stay untouched, since they
                    // lie in neither set.
                    for (String ancestor : oldAncestors) {
                        if (!newAncestors.contains(ancestor)) {
                            delete.setLong(1, Long.parseLong(member));
                            delete.setLong(2, Long.parseLong(ancestor));
                            delete.addBatch();
                        }
                    }
                    for (String ancestor : newAncestors) {
                        if (!oldAncestors.contains(ancestor)) {
                            insert.setLong(1, Long.parseLong(member));
                            insert.setLong(2, Long.parseLong(ancestor));
                            insert.addBatch();
                        }
                    }
                }
                // The deletes run before the inserts; an empty batch is run as well.
                executeBatch(delete);
                executeBatch(insert);
            } finally {
                closeThisPreparedStatement(delete);
                closeThisPreparedStatement(insert);
            }
        }
    }

    /**
     * Changes the class type of the objects: the mixins of the old class type that the new one
     * lacks are dropped with their values, those the new one requires are enabled, and the values
     * in the request are saved.
     */
    @Override
    public HashSet<URI> changeClassType(Document changesDoc, long modifiedTime, DbMembership userHandle)
        throws KVException
    {
        HashSet<URI> dropped = new HashSet<URI>();
        // Without the BaseClassType classType property in the schema, the change fails with code
        // 1013 before any object is read.
        KVPropDesc classTypeProp = propDesc("com.cymelia.xcm.elf.BaseClassType", "classType");
        if (classTypeProp == null) {
            throw new KVException(1013, "com.cymelia.xcm.elf.BaseClassType/classType");
        }
        try {
            for (Element object : requestObjects(changesDoc)) {
                String handle = handleText(object.getAttributeValue("handle"));
                long id = Long.parseLong(handle);
                KVClass kvClass = classOf(id);
                // The new type is taken from the request; an object without it fails with code 6.
                Element newTypeElement = JDOMUtil.selectElement(object, "com.cymelia.xcm.elf.BaseClassType/classType");
                if (newTypeElement == null) {
                    throw new KVException(6, "changeClassType: no new class type for " + handle);
                }
                String oldType = readColumn(classTypeProp, handle);
                String newType = newTypeElement.getTextTrim();
                // An object with no stored type has no old mixins, so none are dropped.
                List<String> oldMixins = (oldType == null) ? new ArrayList<String>() : kvClass.getMixinNamesForClassType(oldType);
                List<String> newMixins = kvClass.getMixinNamesForClassType(newType);
                SideEffectContext before = getSideEffectContext(handle, userHandle);
                // The context is taken before any change, and the write check covers only the
                // classType property.
                checkWriteAccess(id, kvClass, Collections.singleton(classTypeProp), userHandle);
                for (String mixinName : oldMixins) {
                    // A mixin of the old type is dropped when the new type lacks it and the class
                    // does not require it; the content it held is reported.
                    if (!newMixins.contains(mixinName) && !kvClass.isRequiredMixin(mixinName)) {
                        dropped.addAll(dropMixin(id, getMixin(mixinName)));
                    }
                }
                for (String mixinName : newMixins) {
                    // A mixin the new type requires but the request does not name gets an empty
                    // element added to the request, so saveObject enables it; the caller's
                    // document is changed.
                    KVMixin mixin = getMixin(mixinName);
                    if (mixin != null && kvClass.isRequiredMixin(newType, mixinName)
                        && JDOMUtil.selectElement(object, mixinName) == null) {
                        object.addContent(new Element(mixinName));
                    }
                }
                // saveObject also writes the new classType value, since the request holds its
                // element.
                dropped.addAll(saveObject(object, modifiedTime, userHandle));
                applySideEffects(handle, before, 0, -1);
            }
        } catch (SQLException e) {
            throw sqlProblem("changeClassType", e);
        }
        return dropped;
    }

    /** Turns the mixin off on the object and removes its values; returns the content they held. */
    private HashSet<URI> dropMixin(long handle, KVMixin mixin) throws KVException, SQLException
    {
        // A null mixin drops nothing.
        HashSet<URI> dropped = new HashSet<URI>();
        if (mixin == null) {
            return dropped;
        }
        // The flag and the single-valued columns are cleared in one UPDATE, run after the value
        // rows are gone.
        StringBuilder update = new StringBuilder("UPDATE Object_table SET " + mixin.getColumn() + " = 0");
        for (KVPropDesc pd : mixin.getPropDescs().values()) {
            if (pd.getType() == KVPropTypes.CONTENT) {
                // Content values are collected before their rows or columns are cleared.
                if (pd.isMultiValued() || pd.isInMVMixin()) {
                    for (String value : readValues(pd, Long.toString(handle))) {
                        dropped.add(toURI(value));
                    }
                } else {
                    String value = readColumn(pd, Long.toString(handle));
                    if (value != null) {
                        dropped.add(toURI(value));
                    }
                }
            }
            // A multi-valued property loses its rows; a property inside a multi-valued mixin goes
            // with the mixin's table below.
            if (pd.isMultiValued()) {
                deleteRows(pd.getTable(), handle);
            } else if (!pd.isInMVMixin()) {
                update.append(", ").append(pd.getColumn()).append(" = NULL");
            }
        }
        // A multi-valued mixin loses all its rows for the object.
        if (mixin.isMultiValued()) {
            deleteRows(mixin.getTable(), handle);
        }
        Statement s = getStatement();
        try {
            executeUpdate(s, update.append(" WHERE handle = ").append(handle).toString());
        } finally {
            closeStatement(s);
        }
        return dropped;
    }

    @Override
    public HashSet<URI> directExpunge(List<String> handles, DbMembership userHandle) throws KVException
    {
        try {
            // Every object is checked before any is removed, so one failure leaves them all.
            for (String handle : handles) {
                long id = KVHandleHelper.idFromHandleString(handle);
                KVClass kvClass = classOf(id);
                if (!kvClass.isDirectExpungeEligible()) {
                    throw new KVException(7, "objects of class " + kvClass.getName() + " cannot be expunged directly");
                }
                // The same exemptions as checkWriteAccess; otherwise the owner passes, or the
                // member needs the class's delete restriction through the object's effective ACL,
                // else code 5.
                if (userHandle != null && userHandle.getPrincipalHandle() != null && kvClass.isSubjectToACL()
                    && !isServiceAccount(userHandle)) {
                    String[] effective = readInherited(Long.toString(id), "effective_acl", "effective_owner");
                    HashSet<String> wanted = new HashSet<String>();
                    wanted.add(kvClass.getDeleteRestriction());
                    boolean owner = effective[1] != null && effective[1].equals(handleText(userHandle.getPrincipalHandle()));
                    if (!owner && (effective[0] == null || !getMembershipACLIds(userHandle, wanted).contains(effective[0]))) {
                        throw new KVException(5, "access denied: " + kvClass.getDeleteRestriction() + " is needed to expunge " + id);
                    }
                }
            }
        } catch (SQLException e) {
            throw sqlProblem("directExpunge", e);
        }
        // The whole list is removed together once every check has passed.
        return expungeObjects2(handles);
    }

    /**
     * Removes the objects and all their values; returns the content URIs they held.
     */
    @Override
    public HashSet<URI> expungeObjects2(List<String> handles) throws KVException
    {
        // The value tables and the content properties are gathered once, before the objects are
        // visited.
        HashSet<URI> content = new HashSet<URI>();
        Set<String> tables = new HashSet<String>();
        List<KVPropDesc> contentProps = new ArrayList<KVPropDesc>();
        // A property whose storage is not recorded yet throws here, and is skipped since it holds
        // nothing.
        for (Map<String, KVPropDesc> set : schema.propertySets.values()) {
            for (KVPropDesc pd : set.values()) {
                try {
                    if (pd.isMultiValued() || pd.isInMVMixin()) {
                        tables.add(pd.getTable());
                    }
                    if (pd.getType() == KVPropTypes.CONTENT) {
                        contentProps.add(pd);
                    }
                } catch (KVException e) {
                    // a property not stored yet holds nothing
                }
            }
        }
        Statement s = null;
        try {
            s = getStatement();
            for (String handleString : handles) {
                String handle = handleText(handleString);
                // Content is read before any row is removed.
                for (KVPropDesc pd : contentProps) {
                    if (pd.isMultiValued() || pd.isInMVMixin()) {
                        for (String value : readValues(pd, handle)) {
                            content.add(toURI(value));
                        }
                    } else {
                        String value = readColumn(pd, handle);
                        if (value != null) {
                            content.add(toURI(value));
                        }
                    }
                }
                // Every value table loses the object's rows, whichever property or mixin they
                // belong to.
                for (String table : tables) {
                    executeUpdate(s, "DELETE /* expunge */ FROM " + table + " WHERE handle = " + handle);
                }
                // Rows are removed where the object lies below or above; objects below lose this
                // ancestor but keep their other rows.
                executeUpdate(s, "DELETE /* expunge */ FROM scope_table WHERE handle = " + handle + " OR scope = " + handle);
                // Object_table goes last. No access check is made here.
                executeUpdate(s, "DELETE /* expunge */ FROM Object_table WHERE handle = " + handle);
            }
        } catch (SQLException e) {
            throw sqlProblem("expungeObjects", e);
        } finally {
            closeStatement(s);
        }
        return content;
    }

    @Override
    public HashSet<URI> getUnreferencedURIs(HashSet<URI> uris) throws KVException
    {
        // Each URI is looked for in the table and column of every content property.
        HashSet<URI> unreferenced = new HashSet<URI>();
        List<KVPropDesc> contentProps = new ArrayList<KVPropDesc>();
        for (Map<String, KVPropDesc> set : schema.propertySets.values()) {
            for (KVPropDesc pd : set.values()) {
                if (pd.getType() == KVPropTypes.CONTENT) {
                    contentProps.add(pd);
                }
            }
        }
        try {
            for (URI uri : uris) {
                boolean referenced = false;
                // One query per URI per property; the search stops at the first property that
                // references the URI, so a URI held by the second of two properties costs two
                // queries.
                for (KVPropDesc pd : contentProps) {
                    PreparedStatement ps = connection.prepareStatement("SELECT 1 FROM " + pd.getTable() + " WHERE "
                                                                       + pd.getColumn() + " = ?");
                    ResultSet rs = null;
                    try {
                        ps.setString(1, uri.toString());
                        rs = ps.executeQuery();
                        referenced = rs.next();
                    } finally {
                        close(rs);
                        closeThisPreparedStatement(ps);
                    }
                    // A URI found nowhere is reported as unreferenced.
                    if (referenced) {
                        break;
                    }
                }
                if (!referenced) {
                    unreferenced.add(uri);
                }
            }
        } catch (SQLException e) {
            throw sqlProblem("getUnreferencedURIs", e);
        }
        return unreferenced;
    }

    // ------------------------------------------------------------------------------------------
    // Events: each listener (a class with the EventFilter mixin) has its own queue table, named
    // in listenerMap; the enabled instances of the listener class are the filters that decide
    // which events go into it.
    // ------------------------------------------------------------------------------------------

    /** The queue table and sequence of the listener, or an error if it has none. */
    private String[] queueOf(String listenerName) throws KVException
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // A listener without a listenerMap row fails with code 1009; otherwise the result is
            // {queue table, sequence}.
            ps = connection.prepareStatement("SELECT tableName, sequenceName FROM listenerMap WHERE listenerName = ?");
            ps.setString(1, listenerName);
            rs = ps.executeQuery();
            if (!rs.next()) {
                throw new KVException(1009, "no event queue for " + listenerName);
            }
            return new String[] { rs.getString(1), rs.getString(2) };
        } catch (SQLException e) {
            throw sqlProblem("finding the event queue " + listenerName, e);
        } finally {
            close(rs);
            closeStatement(ps);
        }
    }

    /** The handles of the enabled event filters that listen for the event type. */
    private List<String> filtersFor(String eventType) throws KVException, SQLException
    {
        List<String> filters = new ArrayList<String>();
        KVMixin eventFilter = getMixin(EVENT_FILTER);
        KVPropDesc enabled = propDesc(EVENT_FILTER, "enabled");
        KVPropDesc types = propDesc(EVENT_FILTER, "triggerEventTypes");
        // Without the EventFilter mixin or its triggerEventTypes property there are no filters at
        // all; the enabled test is added only when the property exists.
        if (eventFilter == null || types == null) {
            return filters;
        }
        // An object qualifies when its EventFilter flag is 1, it is enabled, and one of its
        // triggerEventTypes rows equals the event type.
        PreparedStatement ps = connection.prepareStatement("SELECT DISTINCT o.handle FROM Object_table o, " + types.getTable()
            + " t WHERE t.handle = o.handle AND o." + eventFilter.getColumn() + " = 1"
            + (enabled == null ? "" : " AND o." + enabled.getColumn() + " = 1") + " AND t." + types.getColumn() + " = ?");
        ResultSet rs = null;
        try {
            ps.setString(1, eventType);
            rs = ps.executeQuery();
            while (rs.next()) {
                filters.add(Long.toString(rs.getLong(1)));
            }
            return filters;
        } finally {
            close(rs);
            closeThisPreparedStatement(ps);
        }
    }

    /** The class name and the enabled mixins of the object. */
    private Set<String> classAndMixins(String handle) throws KVException, SQLException
    {
        // The query has handle_class first and then one flag column per mixin, in list order, so
        // column i + 2 belongs to mixin i.
        Set<String> names = new HashSet<String>();
        StringBuilder query = new StringBuilder("SELECT handle_class");
        List<KVMixin> all = new ArrayList<KVMixin>(schema.mixins.values());
        for (KVMixin mixin : all) {
            query.append(", ").append(mixin.getColumn());
        }
        Statement s = getStatement();
        ResultSet rs = null;
        try {
            rs = s.executeQuery(query.append(" FROM Object_table WHERE handle = ").append(handle).toString());
            if (rs.next()) {
                names.add(getClassByID(rs.getString(1)).getName());
                for (int i = 0; i < all.size(); i++) {
                    // A flag of 1 counts as enabled; a missing object gives an empty set.
                    if (rs.getInt(i + 2) == 1) {
                        names.add(all.get(i).getName());
                    }
                }
            }
            return names;
        } finally {
            close(rs);
            closeStatement(s);
        }
    }

    /** The ancestors of the object through every scoped reference. */
    private Set<String> ancestors(String handle) throws SQLException
    {
        Set<String> above = new HashSet<String>();
        Statement s = getStatement();
        ResultSet rs = null;
        try {
            // The ancestors through every scope key together.
            rs = s.executeQuery("SELECT scope FROM scope_table WHERE handle = " + handle);
            while (rs.next()) {
                above.add(Long.toString(rs.getLong(1)));
            }
            return above;
        } finally {
            close(rs);
            closeStatement(s);
        }
    }

    /** Whether the filter takes an event on the object (null: an event on no object). */
    private boolean filterMatches(String filter, String handle) throws KVException, SQLException
    {
        KVPropDesc filterOn = propDesc(EVENT_FILTER, "filterOn");
        KVPropDesc hierarchy = propDesc(EVENT_FILTER, "hierarchySetting");
        KVPropDesc excluded = propDesc(EVENT_FILTER, "excludedClassesOrMixins");
        KVPropDesc triggering = propDesc(EVENT_FILTER, "triggeringClassesOrMixins");
        // filterOn is the object the filter watches, or null when it watches everything.
        String on = (filterOn == null) ? null : readColumn(filterOn, filter);
        // An event on no object matches only a filter that watches nothing in particular or
        // watches itself.
        if (handle == null) {
            return on == null || on.equals(filter);
        }
        // A filter that watches another object takes the event only when the object lies below the
        // watched one, and never when it is set to triggerOnObjectOnly.
        if (on != null && !on.equals(handle)) {
            String setting = (hierarchy == null) ? null : readColumn(hierarchy, filter);
            if ("triggerOnObjectOnly".equals(setting) || !ancestors(handle).contains(on)) {
                return false;
            }
        }
        Set<String> names = classAndMixins(handle);
        // Any excluded class or mixin that the object has rules it out.
        if (excluded != null) {
            for (String name : readValues(excluded, filter)) {
                if (names.contains(name)) {
                    return false;
                }
            }
        }
        // An empty triggering list takes any object; otherwise the object must have one of the
        // listed classes or mixins.
        if (triggering != null) {
            List<String> wanted = readValues(triggering, filter);
            if (!wanted.isEmpty() && Collections.disjoint(wanted, names)) {
                return false;
            }
        }
        return true;
    }

    private void queueEvent(String filter, String eventType, String triggeringUser, String onBehalfOf,
                            Document eventDoc) throws KVException, SQLException
    {
        KVPropDesc listenerName = propDesc(EVENT_FILTER, "eventListenerName");
        // The queue is the filter's eventListenerName when set, else the name of the filter's
        // class.
        String listener = (listenerName == null) ? null : readColumn(listenerName, filter);
        if (listener == null) {
            listener = classOf(Long.parseLong(filter)).getName();
        }
        String[] queue = queueOf(listener);
        PreparedStatement ps = connection.prepareStatement("INSERT /* triggerEvents */ INTO " + queue[0]
            + "( eventID, eventFilter, eventType, triggerTime, triggeringUser, runningOnBehalfOf, eventDocument )"
            + " VALUES( ?, ?, ?, ?, ?, ?, ? )");
        try {
            // The event id is the next value of the listener's own sequence.
            ps.setLong(1, nextSequenceValue(queue[1]));
            ps.setLong(2, Long.parseLong(filter));
            ps.setString(3, eventType);
            // The trigger time is now, stored as UTC.
            ps.setTimestamp(4, new Timestamp(System.currentTimeMillis()), utc());
            bindHandle(ps, 5, triggeringUser);
            ps.setString(6, onBehalfOf);
            ps.setString(7, JDOMUtil.jdomToString(eventDoc));
            executeUpdate(ps);
        } finally {
            closeThisPreparedStatement(ps);
        }
    }

    /**
     * Queues the event with every listener whose enabled filters take it.
     *
     * @param triggerHandles the objects the event happened to (may be empty)
     * @param triggeringUser the user who caused it
     * @param onBehalfOf the service token the user acted through
     * @param triggeringFilter the filter whose processing raised this event; it does not get it
     */
    @Override
    public void triggerEvents(List<String> triggerHandles, String eventType, String triggeringUser, String onBehalfOf,
                              Document eventDoc, String triggeringFilter, DbMembership creationRequestor)
        throws KVException
    {
        try {
            for (String filter : filtersFor(eventType)) {
                // The filter whose processing raised the event is skipped.
                if (filter.equals(triggeringFilter)) {
                    continue;
                }
                boolean matches = false;
                // No handles means an event on no object.
                if (triggerHandles == null || triggerHandles.isEmpty()) {
                    matches = filterMatches(filter, null);
                } else {
                    // The first handle that matches is enough; the filter gets one row however
                    // many handles match.
                    for (String handle : triggerHandles) {
                        if (filterMatches(filter, handleText(handle))) {
                            matches = true;
                            break;
                        }
                    }
                }
                if (matches) {
                    queueEvent(filter, eventType, triggeringUser, onBehalfOf, eventDoc);
                }
            }
        } catch (SQLException e) {
            throw sqlProblem("triggerEvents", e);
        }
    }

    /**
     * At most maxEvents of the queue's events, oldest first, after the event id eventCutoff.
     */
    @Override
    public Document getEvents(String queueName, int maxEvents, int eventCutoff, DbMembership userHandle)
        throws KVException
    {
        String[] queue = queueOf(queueName);
        Element events = new Element("events");
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // eventCutoff is exclusive, so a cutoff of 10 starts from event 11, oldest first.
            ps = connection.prepareStatement("SELECT eventID, eventFilter, eventType, triggerTime, triggeringUser, "
                + "runningOnBehalfOf, eventDocument FROM " + queue[0] + " WHERE eventID > ? ORDER BY eventID");
            ps.setLong(1, eventCutoff);
            // A maxEvents of 0 or less returns every event after the cutoff.
            if (maxEvents > 0) {
                ps.setMaxRows(maxEvents);
            }
            rs = ps.executeQuery();
            while (rs.next()) {
                Element event = new Element("event");
                event.addContent(new Element("eventID").setText(Long.toString(rs.getLong(1))));
                event.addContent(new Element("eventFilterHandle").setText(Long.toString(rs.getLong(2))));
                event.addContent(new Element("eventType").setText(text(rs.getString(3))));
                Timestamp time = rs.getTimestamp(4, utc());
                event.addContent(new Element("triggerTime").setText(time == null ? "" : KVPropDesc.getIsoDate(time)));
                event.addContent(new Element("triggeringUser").setText(text(rs.getString(5))));
                event.addContent(new Element("runningOnBehalfOf").setText(text(rs.getString(6))));
                Element data = new Element("eventData");
                String stored = rs.getString(7);
                if (stored != null && stored.length() > 0) {
                    // The stored root's attributes and content move into eventData; the root's own
                    // name is dropped.
                    Element root = JDOMUtil.jdomParse(stored).getRootElement();
                    for (Attribute attribute : JDOMUtil.getAttributes(root)) {
                        data.setAttribute((Attribute) attribute.clone());
                    }
                    data.addContent(root.removeContent());
                }
                event.addContent(data);
                events.addContent(event);
            }
            return new Document(events);
        } catch (SQLException e) {
            throw sqlProblem("getEvents", e);
        } catch (Exception e) {
            // A stored document that fails to parse gives code 1006.
            throw new KVException(1006, "getEvents: an event document could not be read", e);
        } finally {
            close(rs);
            closeStatement(ps);
        }
    }

    /** Removes from the queue the events whose ids the document lists; returns how many. */
    @Override
    public int commitEvents(String queueName, Document changesDoc, DbMembership userHandle) throws KVException
    {
        String[] queue = queueOf(queueName);
        int committed = 0;
        PreparedStatement ps = null;
        try {
            // One DELETE per eventID element found anywhere in the document.
            ps = connection.prepareStatement("DELETE /* commitEvents */ FROM " + queue[0] + " WHERE eventID = ?");
            // The count is the rows actually deleted, so an id that is no longer queued adds 0.
            for (Element id : JDOMUtil.selectElements(changesDoc, "//eventID")) {
                ps.setLong(1, Long.parseLong(id.getTextTrim()));
                committed += executeUpdate(ps);
            }
            return committed;
        } catch (SQLException e) {
            throw sqlProblem("commitEvents", e);
        } catch (NumberFormatException e) {
            // An id that is not a number gives code 1008, after the earlier ids have already been
            // deleted.
            throw new KVException(1008, "commitEvents: not an event id", e);
        } finally {
            closeThisPreparedStatement(ps);
        }
    }

    /**
     * Whether the queue holds an event that concerns the object: one of the subtree events on the
     * object or on one of its ancestors, or one of the other events on the object itself.
     */
    @Override
    public boolean haveEventsOnAncestor(String queueName, String objHandle, Set<String> subtreeEventNames,
                                        Set<String> nonSubtreeEventNames) throws KVException
    {
        String[] queue = queueOf(queueName);
        String handle;
        Set<String> above;
        Statement s = null;
        ResultSet rs = null;
        try {
            handle = handleText(objHandle);
            // The ancestors are read once, before the queue is scanned.
            above = ancestors(handle);
            s = getStatement();
            // Every event of the queue is read.
            rs = s.executeQuery("SELECT eventType, eventDocument FROM " + queue[0]);
            while (rs.next()) {
                String type = rs.getString(1);
                // A type in both sets is treated as a subtree event.
                boolean subtree = subtreeEventNames != null && subtreeEventNames.contains(type);
                boolean own = nonSubtreeEventNames != null && nonSubtreeEventNames.contains(type);
                if (!subtree && !own) {
                    continue;
                }
                String stored = rs.getString(2);
                if (stored == null || stored.length() == 0) {
                    continue;
                }
                // Only the handle attributes of triggeredObject elements directly under the root
                // are checked.
                for (Attribute trigger : JDOMUtil.selectAttributes(JDOMUtil.jdomParse(stored), "/*/triggeredObject/@handle")) {
                    String on = handleText(trigger.getValue());
                    // A subtree event counts on the object or on any of its ancestors, another
                    // event only on the object itself.
                    if (on.equals(handle) || (subtree && above.contains(on))) {
                        return true;
                    }
                }
            }
            return false;
        } catch (SQLException e) {
            throw sqlProblem("haveEventsOnAncestor", e);
        } catch (KVException e) {
            throw e;
        } catch (Exception e) {
            throw new KVException(1006, "haveEventsOnAncestor: an event document could not be read", e);
        } finally {
            close(rs);
            closeStatement(s);
        }
    }

    /**
     * Fires the timer event of each enabled timer filter whose schedule falls in the hour of the
     * given time (now when none is given).
     */
    @Override
    public void simulatableTimedEvent(String isoDateTime, Document timerEvent, DbMembership userHandle)
        throws KVException
    {
        // A missing or blank time means now.
        Date when = (isoDateTime == null || isoDateTime.trim().length() == 0) ? new Date()
                    : KVPropDesc.toDate(isoDateTime.trim(), KVPropTypes.DATETIME);
        try {
            for (String filter : filtersFor(TIMER_EVENT_TYPE)) {
                if (timerIsDue(filter, when)) {
                    fireTimer(filter, when, timerEvent, userHandle);
                }
            }
        } catch (SQLException e) {
            throw sqlProblem("simulatableTimedEvent", e);
        }
    }

    /** Fires the timer event of the timer filter now, whatever its schedule. */
    @Override
    public void manuallyTriggerTimedEvent(String filterHandle, Document timerEvent, DbMembership userHandle)
        throws KVException
    {
        try {
            fireTimer(handleText(filterHandle), new Date(), timerEvent, userHandle);
        } catch (SQLException e) {
            throw sqlProblem("manuallyTriggerTimedEvent", e);
        }
    }

    private void fireTimer(String filter, Date when, Document timerEvent, DbMembership userHandle)
        throws KVException, SQLException
    {
        // The template is cloned, so the caller's document stays unchanged for the next filter.
        Document event = (Document) timerEvent.clone();
        // The filter itself is named as the triggered object, along with the firing time.
        event.getRootElement().addContent(new Element("triggeredObject").setAttribute("handle", filter));
        event.getRootElement().addContent(new Element("timerTime").setText(KVPropDesc.getIsoDate(when)));
        // Timer events carry no onBehalfOf.
        queueEvent(filter, TIMER_EVENT_TYPE, userHandle == null ? null : userHandle.getPrincipalHandle(), null, event);
    }

    /**
     * A timer fires at hourToFire, from startOfRecurrence on, every skipCycle periods (hours,
     * days or weeks), or once (period oneTime) on the day it starts.
     */
    private boolean timerIsDue(String filter, Date when) throws KVException
    {
        KVPropDesc hourProp = propDesc(TIMER_EVENT, "hourToFire");
        KVPropDesc startProp = propDesc(TIMER_EVENT, "startOfRecurrence");
        KVPropDesc skipProp = propDesc(TIMER_EVENT, "skipCycle");
        KVPropDesc periodProp = propDesc(TIMER_EVENT, "period");
        // Without these properties, or later without a start or a period, no timer is due.
        if (hourProp == null || startProp == null || periodProp == null) {
            return false;
        }
        String startText = readColumn(startProp, filter);
        String hourText = readColumn(hourProp, filter);
        String period = readColumn(periodProp, filter);
        String skipText = (skipProp == null) ? null : readColumn(skipProp, filter);
        if (startText == null || period == null) {
            return false;
        }
        Calendar start = utc();
        start.setTime(KVPropDesc.toDate(startText, startProp.getType()));
        Calendar now = utc();
        now.setTime(when);
        // Nothing fires before the start.
        if (now.before(start)) {
            return false;
        }
        // skipCycle counts as 1 when absent or below 1.
        int skip = Math.max(1, (skipText == null) ? 1 : Integer.parseInt(skipText.trim()));
        // Whole hours since the start, rounded down: a start at 08:30 and a time of 11:45 give 3,
        // so with skip 3 an hourly timer fires, whatever hourToFire says.
        long hours = (now.getTimeInMillis() - start.getTimeInMillis()) / 3600000L;
        if (period.equals("hourly")) {
            return hours % skip == 0;
        }
        // Every other period fires only during hourToFire, UTC, 0 when unset.
        int hour = (hourText == null) ? 0 : Integer.parseInt(hourText.trim());
        if (now.get(Calendar.HOUR_OF_DAY) != hour) {
            return false;
        }
        // Days are counted from the midnight before the start.
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        // A start at 08:30 on day 0, with daily, skip 2 and hour 9: 09:10 on day 4 is 4 days and 9
        // hours after that midnight, so 4 days, and 4 % 2 = 0 fires.
        long days = (now.getTimeInMillis() - start.getTimeInMillis()) / 86400000L;
        if (period.equals("daily")) {
            return days % skip == 0;
        }
        if (period.equals("weekly")) {
            // Weekly fires every 7 × skip days.
            return days % (7L * skip) == 0;
        }
        // Any other period, oneTime among them, fires only on the day it starts.
        return days == 0;
    }

    // ------------------------------------------------------------------------------------------
    // Walking collections: a work table holds the objects an action has still to do.
    // ------------------------------------------------------------------------------------------

    /**
     * The walk of the action (or of the event) has a work table of its own, made on first use and
     * found again by later calls with the same name until cleanupForAction drops it.
     */
    @Override
    public ElfWalkerContext getWalkerContext(String action) throws KVException
    {
        // Letters and digits only, lower-cased, keeping the last 20: Delete-Objects gives
        // w_deleteobjects_walk, and actions with the same tag share one table.
        String tag = (action == null) ? "" : action.replaceAll("[^A-Za-z0-9]", "").toLowerCase();
        if (tag.length() > 20) {
            tag = tag.substring(tag.length() - 20);
        }
        String table = "w_" + tag + "_walk";
        Statement s = null;
        ResultSet rs = null;
        try {
            java.sql.DatabaseMetaData meta = connection.getMetaData();
            // Both letter cases are tried, since some databases report unquoted names in upper
            // case.
            for (String name : new String[] { table, table.toUpperCase() }) {
                rs = meta.getTables(null, null, name, null);
                if (rs.next()) {
                    return new ElfWalkerContext(table);
                }
                close(rs);
                rs = null;
            }
            s = getStatement();
            // The work table holds each handle with the depth at which it was found.
            executeUpdate(s, "CREATE TABLE " + table + "( handle " + (provider().equals(ORACLE) ? "NUMBER(20)" : "BIGINT")
                          + " NOT NULL, depth INTEGER )");
            return new ElfWalkerContext(table);
        } catch (SQLException e) {
            throw sqlProblem("getWalkerContext", e);
        } finally {
            close(rs);
            closeStatement(s);
        }
    }

    @Override
    public ElfWalkerContext getWalkerContext() throws KVException
    {
        // An unnamed walk is tagged with a counter and the time in milliseconds modulo 100000,
        // such as walk3x41234; the counter keeps names apart within this process.
        return getWalkerContext("walk" + walkerCount.incrementAndGet() + "x" + System.currentTimeMillis() % 100000);
    }

    /**
     * @param objectOrQuery a handle, or a SPARQL query whose results are the starting objects
     */
    @Override
    public void discoverForAction(String action, ElfWalkerContext ctx, String objectOrQuery, DbMembership userHandle)
        throws KVException
    {
        List<String> start = new ArrayList<String>();
        // A single word ending in digits, such as 12345 or abc-123, is taken as a handle; anything
        // else is run as a query without prefixes.
        if (objectOrQuery.trim().matches("[^ ]*-?\\d+")) {
            start.add(objectOrQuery.trim());
        } else {
            start.addAll(KVHandleHelper.getHandlesFromDocument(search(objectOrQuery, false, userHandle)));
        }
        discoverForAction(action, ctx, start, new ArrayList<String>(), userHandle);
    }

    /**
     * Puts the objects, and for the recursive actions everything below them, in the work table.
     * An object with one of the skipped mixins enabled is left out with all below it.
     */
    @Override
    public void discoverForAction(String action, ElfWalkerContext ctx, List<String> initialHandles,
                                  List<String> skipEnabledMixins, DbMembership userHandle) throws KVException
    {
        // Each skipped mixin adds a test that its flag is NULL or not 1; since children are found
        // only from the objects kept, what lies below a skipped object is left out too.
        StringBuilder skipTest = new StringBuilder();
        for (String mixinName : skipEnabledMixins) {
            KVMixin mixin = getMixin(mixinName);
            if (mixin != null) {
                skipTest.append(" AND ( ").append(mixin.getColumn()).append(" IS NULL OR ").append(mixin.getColumn())
                        .append(" <> 1 )");
            }
        }
        // Only recursive actions follow references down; the others take just the starting
        // objects.
        HashSet<String> children = RECURSIVE_ACTIONS.contains(action) ? getAncestorReferencePropertyColumns()
                                                                       : new HashSet<String>();
        Statement s = null;
        ResultSet rs = null;
        PreparedStatement insert = null;
        try {
            s = getStatement();
            // Handles already in the table count as done, so calling again with the same objects
            // adds nothing twice.
            Set<String> done = new HashSet<String>();
            rs = s.executeQuery("SELECT handle FROM " + ctx.getTableName());
            while (rs.next()) {
                done.add(Long.toString(rs.getLong(1)));
            }
            close(rs);
            rs = null;
            insert = connection.prepareStatement("INSERT INTO " + ctx.getTableName() + "( handle, depth ) VALUES( ?, ? )");
            List<String> level = new ArrayList<String>();
            for (String handle : initialHandles) {
                level.add(handleText(handle));
            }
            // Breadth-first, one level per pass: the starting objects get depth 0, their children
            // depth 1, and so on.
            for (int depth = 0; !level.isEmpty(); depth++) {
                List<String> kept = new ArrayList<String>();
                // At most 500 handles per IN list.
                for (int from = 0; from < level.size(); from += 500) {
                    List<String> part = level.subList(from, Math.min(from + 500, level.size()));
                    // Handles with no Object_table row, or with a skipped mixin, fall out here.
                    rs = s.executeQuery("SELECT handle FROM Object_table WHERE handle IN( " + joinNumbers(part) + " )" + skipTest);
                    while (rs.next()) {
                        String handle = Long.toString(rs.getLong(1));
                        // done.add is false for a handle seen before, which also ends walks round
                        // cycles.
                        if (done.add(handle)) {
                            kept.add(handle);
                            insert.setLong(1, Long.parseLong(handle));
                            insert.setInt(2, depth);
                            insert.addBatch();
                        }
                    }
                    close(rs);
                    rs = null;
                }
                // The level's rows are inserted in one batch, even when it is empty.
                executeBatch(insert);
                List<String> next = new ArrayList<String>();
                if (!children.isEmpty()) {
                    for (int from = 0; from < kept.size(); from += 500) {
                        String list = joinNumbers(kept.subList(from, Math.min(from + 500, kept.size())));
                        StringBuilder query = new StringBuilder("SELECT handle FROM Object_table WHERE ");
                        boolean first = true;
                        for (String column : children) {
                            query.append(first ? "" : " OR ").append(column).append(" IN( ").append(list).append(" )");
                            first = false;
                        }
                        rs = s.executeQuery(query.toString());
                        while (rs.next()) {
                            String child = Long.toString(rs.getLong(1));
                            // Children already done are not looked at again.
                            if (!done.contains(child)) {
                                next.add(child);
                            }
                        }
                        close(rs);
                        rs = null;
                    }
                }
                // When no children are found, next is empty and the walk ends.
                level = next;
            }
        } catch (SQLException e) {
            throw sqlProblem("discoverForAction", e);
        } finally {
            close(rs);
            closeStatement(s);
            closeThisPreparedStatement(insert);
        }
    }

    /** The next objects to do: the deepest first for deletes and expunges, else the shallowest. */
    @Override
    public List<String> nextChunkForAction(String action, ElfWalkerContext ctx, int maxChunkSize, DbMembership userHandle)
        throws KVException
    {
        List<String> chunk = new ArrayList<String>();
        Statement s = null;
        ResultSet rs = null;
        try {
            s = getStatement();
            // A maxChunkSize of 0 or less returns the whole table.
            if (maxChunkSize > 0) {
                s.setMaxRows(maxChunkSize);
            }
            // Nothing is removed here; the caller must call removeChunkForAction, or the next call
            // returns the same handles.
            rs = s.executeQuery("SELECT handle FROM " + ctx.getTableName() + " ORDER BY depth "
                                + (LEAVES_FIRST_ACTIONS.contains(action) ? "DESC" : "ASC") + ", handle");
            while (rs.next()) {
                chunk.add(Long.toString(rs.getLong(1)));
            }
            return chunk;
        } catch (SQLException e) {
            throw sqlProblem("nextChunkForAction", e);
        } finally {
            close(rs);
            closeStatement(s);
        }
    }

    @Override
    public void removeChunkForAction(String action, ElfWalkerContext ctx, List<String> handles, DbMembership userHandle)
        throws KVException
    {
        // An empty or null list does nothing.
        if (handles == null || handles.isEmpty()) {
            return;
        }
        Statement s = null;
        try {
            s = getStatement();
            // At most 500 handles per DELETE.
            for (int from = 0; from < handles.size(); from += 500) {
                executeUpdate(s, "DELETE FROM " + ctx.getTableName() + " WHERE handle IN( "
                              + joinNumbers(handles.subList(from, Math.min(from + 500, handles.size()))) + " )");
            }
        } catch (SQLException e) {
            throw sqlProblem("removeChunkForAction", e);
        } finally {
            closeStatement(s);
        }
    }

    @Override
    public void cleanupForAction(String action, ElfWalkerContext ctx, DbMembership userHandle) throws KVException
    {
        Statement s = null;
        try {
            s = getStatement();
            // Once the table is dropped, getWalkerContext with the same action makes a new, empty
            // one.
            executeUpdate(s, "DROP TABLE " + ctx.getTableName());
        } catch (SQLException e) {
            throw sqlProblem("cleanupForAction", e);
        } finally {
            closeStatement(s);
        }
    }

    /** The shrink-wrap (packaging) operations on this connection, for the member. */
    public shrinkWrapDbc getShrinkWrapDbc(DbMembership member)
    {
        // A new object on each call, bound to this connector and the member.
        return new shrinkWrapDbc(this, member);
    }

    // ------------------------------------------------------------------------------------------
    // Preferences, kept by PreferencesImpl
    // ------------------------------------------------------------------------------------------

    @Override
    public String getObjectPreferenceByPrecedence(String applicationName, String prefName, String instanceHandle,
                                                  DbMembership userHandle) throws KVException
    {
        // Each preference call makes a new PreferencesImpl and passes this connector.
        return new PreferencesImpl().getObjectPreferenceByPrecedence(applicationName, prefName, instanceHandle, userHandle, this);
    }

    @Override
    public String getClassPreferenceByPrecedence(String applicationName, String prefName, String className,
                                                 String classType, DbMembership userHandle) throws KVException
    {
        return new PreferencesImpl().getClassPreferenceByPrecedence(applicationName, prefName, className, classType,
                                                                   userHandle, this);
    }

    @Override
    public String getSitePreferenceByPrecedence(String applicationName, String prefName, DbMembership userHandle)
        throws KVException
    {
        return new PreferencesImpl().getSitePreferenceByPrecedence(applicationName, prefName, userHandle, this);
    }

    @Override
    public String getPreference(String applicationName, String prefName, String className, String classType,
                                String instanceHandle, boolean wantPrivate, DbMembership user) throws KVException
    {
        return new PreferencesImpl().getPreference(applicationName, prefName, className, classType, instanceHandle,
                                                   wantPrivate, user, this);
    }

    @Override
    public void setPreference(String applicationName, String prefName, String className, String classType,
                              String instanceHandle, String preferencesValue, boolean wantPrivate, DbMembership user)
        throws KVException
    {
        // Note the argument order: here wantPrivate comes before preferencesValue.
        new PreferencesImpl().setPreference(applicationName, prefName, className, classType, instanceHandle, wantPrivate,
                                            preferencesValue, user, this);
    }

    @Override
    public void removePreference(String applicationName, String prefName, String className, String classType,
                                 String instanceHandle, boolean wantPrivate, DbMembership user) throws KVException
    {
        new PreferencesImpl().removePreference(applicationName, prefName, className, classType, instanceHandle,
                                               wantPrivate, user, this);
    }

    @Override
    public void removeAllPreferences(String applicationName, String prefName, String className, String classType,
                                     String instanceHandle, String userHandle, DbMembership user) throws KVException
    {
        new PreferencesImpl().removeAllPreferences(applicationName, prefName, className, classType, instanceHandle,
                                                   userHandle, user, this);
    }

    // ------------------------------------------------------------------------------------------
    // Disaster records, configuration, CIM recovery
    // ------------------------------------------------------------------------------------------

    @Override
    public void addDisasterRecord(String subsystem, String severity, Document disasterInfo, DbMembership user)
        throws KVException
    {
        PreparedStatement ps = null;
        try {
            // Each record gets the next value of disasterid_seq as its id.
            ps = connection.prepareStatement("INSERT /* addDisasterRecord */ INTO disaster_table( disaster_id, disasterTime, "
                                             + "user_id, subsystem, severity, disasterInfo ) VALUES( ?, ?, ?, ?, ?, ? )");
            // The id is taken before the insert runs.
            ps.setLong(1, nextSequenceValue(DISASTER_SEQUENCE));
            ps.setTimestamp(2, new Timestamp(System.currentTimeMillis()), utc());
            // The time is now, stored as UTC; the user is the principal's id, or NULL without a
            // user.
            bindHandle(ps, 3, (user == null) ? null : user.getPrincipalHandle());
            ps.setString(4, subsystem);
            ps.setString(5, severity);
            ps.setString(6, JDOMUtil.jdomToString(disasterInfo));
            executeUpdate(ps);
        } catch (SQLException e) {
            throw sqlProblem("addDisasterRecord", e);
        } finally {
            closeThisPreparedStatement(ps);
        }
    }

    /**
     * The records of the subsystem and severity (each when not empty), from the record firstID
     * on (when above 0), oldest first when forward, at most maxResults of them (when above 0).
     */
    @Override
    public Document getDisasterRecords(String subsystem, String severity, String firstID, boolean forward,
                                       long maxResults, DbMembership user) throws KVException
    {
        // WHERE 1 = 1 lets every filter start with AND; the values are bound in the order they
        // were added.
        StringBuilder query = new StringBuilder("SELECT disaster_id, disasterTime, user_id, subsystem, severity, "
                                                + "disasterInfo FROM disaster_table WHERE 1 = 1");
        List<Object> params = new ArrayList<Object>();
        // An empty or null subsystem or severity adds no filter.
        if (subsystem != null && subsystem.length() > 0) {
            query.append(" AND subsystem = ?");
            params.add(subsystem);
        }
        if (severity != null && severity.length() > 0) {
            query.append(" AND severity = ?");
            params.add(severity);
        }
        // A missing or blank firstID counts as 0, meaning no starting point.
        long first = (firstID == null || firstID.trim().length() == 0) ? 0 : Long.parseLong(firstID.trim());
        if (first > 0) {
            // firstID is inclusive: with 50, forward gives 50 and up in ascending order, backward
            // gives 50 and down in descending order.
            query.append(forward ? " AND disaster_id >= ?" : " AND disaster_id <= ?");
            params.add(Long.valueOf(first));
        }
        query.append(" ORDER BY disaster_id ").append(forward ? "ASC" : "DESC");
        Element records = new Element("disasterRecords");
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = connection.prepareStatement(query.toString());
            for (int i = 0; i < params.size(); i++) {
                ps.setObject(i + 1, params.get(i));
            }
            if (maxResults > 0) {
                // maxResults is capped at Integer.MAX_VALUE to fit setMaxRows.
                ps.setMaxRows((int) Math.min(maxResults, Integer.MAX_VALUE));
            }
            rs = ps.executeQuery();
            while (rs.next()) {
                Element record = new Element("disaster").setAttribute("id", Long.toString(rs.getLong(1)));
                Timestamp time = rs.getTimestamp(2, utc());
                record.addContent(new Element("disasterTime").setText(time == null ? "" : KVPropDesc.getIsoDate(time)));
                record.addContent(new Element("user_id").setText(text(rs.getString(3))));
                record.addContent(new Element("subsystem").setText(text(rs.getString(4))));
                record.addContent(new Element("severity").setText(text(rs.getString(5))));
                Element info = new Element("disasterInfo");
                String stored = rs.getString(6);
                if (stored != null && stored.length() > 0) {
                    // The stored info's root element moves whole into disasterInfo.
                    info.addContent(JDOMUtil.jdomParse(stored).detachRootElement());
                }
                record.addContent(info);
                records.addContent(record);
            }
            return new Document(records);
        } catch (SQLException e) {
            throw sqlProblem("getDisasterRecords", e);
        } catch (Exception e) {
            throw new KVException(1006, "getDisasterRecords: a record could not be read", e);
        } finally {
            close(rs);
            closeThisPreparedStatement(ps);
        }
    }

    @Override
    public void deleteDisasterRecords(List<String> ids, DbMembership user) throws KVException
    {
        PreparedStatement ps = null;
        try {
            // One DELETE per id; an id with no record is ignored.
            ps = connection.prepareStatement("DELETE FROM disaster_table WHERE disaster_id = ?");
            for (String id : ids) {
                // An id that is not a number gives code 1008, after the earlier ids have been
                // deleted.
                ps.setLong(1, Long.parseLong(id.trim()));
                executeUpdate(ps);
            }
        } catch (SQLException e) {
            throw sqlProblem("deleteDisasterRecords", e);
        } catch (NumberFormatException e) {
            throw new KVException(1008, "deleteDisasterRecords: not a record id", e);
        } finally {
            closeThisPreparedStatement(ps);
        }
    }

    @Override
    public String getConfig(String key) throws KVException
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // The key is matched against the applicationName column; no row gives null.
            ps = connection.prepareStatement("SELECT configValue FROM config_table WHERE applicationName = ?");
            ps.setString(1, key);
            rs = ps.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        } catch (SQLException e) {
            throw sqlProblem("getConfig", e);
        } finally {
            close(rs);
            closeThisPreparedStatement(ps);
        }
    }

    @Override
    public void setConfig(String key, String value) throws KVException
    {
        // A key can be set only once; an existing value fails with code 4 and must be removed
        // first.
        if (getConfig(key) != null) {
            throw new KVException(4, "configuration " + key + " is already set");
        }
        PreparedStatement ps = null;
        try {
            ps = connection.prepareStatement("INSERT INTO config_table( applicationName, configValue ) VALUES( ?, ? )");
            ps.setString(1, key);
            ps.setString(2, value);
            executeUpdate(ps);
        } catch (SQLException e) {
            throw sqlProblem("setConfig", e);
        } finally {
            closeThisPreparedStatement(ps);
        }
    }

    @Override
    public int removeConfig(String key) throws KVException
    {
        PreparedStatement ps = null;
        try {
            ps = connection.prepareStatement("DELETE FROM config_table WHERE applicationName = ?");
            ps.setString(1, key);
            // Returns the number of rows removed, 0 when the key was not set.
            return executeUpdate(ps);
        } catch (SQLException e) {
            throw sqlProblem("removeConfig", e);
        } finally {
            closeThisPreparedStatement(ps);
        }
    }

    @Override
    public Set<String> getCompletedCIMTasks(String batchName) throws KVException
    {
        Set<String> tasks = new HashSet<String>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Every task recorded for the batch, as a set, so the order is not kept.
            ps = connection.prepareStatement("SELECT taskName FROM CIMRecovery WHERE batchName = ?");
            ps.setString(1, batchName);
            rs = ps.executeQuery();
            while (rs.next()) {
                tasks.add(rs.getString(1));
            }
            return tasks;
        } catch (SQLException e) {
            throw sqlProblem("getCompletedCIMTasks", e);
        } finally {
            close(rs);
            closeThisPreparedStatement(ps);
        }
    }

    @Override
    public void addCompletedCIMTask(String batchName, String taskName) throws KVException
    {
        PreparedStatement ps = null;
        try {
            // One row per call for the batch and task.
            ps = connection.prepareStatement("INSERT INTO CIMRecovery( batchName, taskName ) VALUES( ?, ? )");
            ps.setString(1, batchName);
            ps.setString(2, taskName);
            executeUpdate(ps);
        } catch (SQLException e) {
            throw sqlProblem("addCompletedCIMTask", e);
        } finally {
            closeThisPreparedStatement(ps);
        }
    }

    @Override
    public void removeCIMTasks(String batchName) throws KVException
    {
        PreparedStatement ps = null;
        try {
            // Removes every task recorded for the batch.
            ps = connection.prepareStatement("DELETE FROM CIMRecovery WHERE batchName = ?");
            ps.setString(1, batchName);
            executeUpdate(ps);
        } catch (SQLException e) {
            throw sqlProblem("removeCIMTasks", e);
        } finally {
            closeThisPreparedStatement(ps);
        }
    }
}
