package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.impl.util.DSLogger;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.TreeMap;
import java.util.List;
import java.util.Arrays;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSEventBatch;
import com.cymelia.docushare.event.DSSubscribedBatch;
import com.cymelia.docushare.event.DSDeferredEventInfo;
import com.cymelia.docushare.event.DSEventTriggerCommand;
import com.cymelia.docushare.property.DSMixinPropset;
import com.cymelia.docushare.property.DSMixinPropsetFactory;
import com.cymelia.docushare.db.DbQueueInfo;
import com.cymelia.docushare.db.DbEventObjEnvelope;
import com.cymelia.docushare.impl.server.BackendEventBatchMaker;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.db.DbMembership;
import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.db.DbClass;
import com.cymelia.docushare.db.DbProperties;
import com.cymelia.docushare.license.DSLicense;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.property.DSPropDesc;
import java.util.Date;
import java.util.Iterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DbLinkDesc;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.db.DbResultExtendedItem;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.impl.DbSelectSetFH;
import com.cymelia.docushare.property.DSLinkTuple;
import java.util.HashSet;
import com.cymelia.docushare.db.DbInstancesIterator;
import java.util.Set;
import com.cymelia.docushare.db.DbNoSuchObjectException;
import com.cymelia.docushare.db.DbOrderedResultIterator;
import com.cymelia.docushare.db.DbInstancePropertyInfo;
import java.io.StringReader;
import java.sql.Types;
import java.util.Locale;
import com.cymelia.docushare.db.DbOwnedContentItem;
import java.util.AbstractCollection;
import java.util.Enumeration;
import java.util.Vector;
import com.cymelia.docushare.query.DSQuery;
import java.util.StringTokenizer;
import com.cymelia.docushare.property.DSBooleanPropDesc;
import com.cymelia.docushare.property.DSDatePropDesc;
import com.cymelia.docushare.property.DSFloatPropDesc;
import com.cymelia.docushare.property.DSIntegerPropDesc;
import com.cymelia.docushare.property.DSPropertyFactory;
import com.cymelia.docushare.property.DSStringPropDesc;
import java.sql.Clob;
import com.cymelia.docushare.db.DbClassLabels;
import com.cymelia.docushare.property.DSDisplaySequence;
import java.util.Collections;
import com.cymelia.docushare.db.DbLinkLabels;
import com.cymelia.docushare.DSBadStateException;
import com.cymelia.docushare.property.DSModifySchemaDetails;
import com.cymelia.docushare.property.DSModifySchemaReport;
import com.cymelia.docushare.db.DbContentElementInfo;
import com.cymelia.docushare.impl.client.DSAccessItemImpl;
import java.io.IOException;
import java.io.Writer;
import oracle.sql.CLOB;

/**
 * This is a JDBC-backed DbConnection. The provider, logger, bean, class map and version check are
 * shared statically by all instances, while each instance keeps its own connection and its own
 * prepared query strings.
 */
public class DbConnectionJDBC implements DbConnection
{
        /**
         * This is shared by all connections. A value of 0 means the database version has not been
         * read yet.
         */
        static int versionNumber = 0;
        /** The database version that this version of the code works with. */
        public static final int expectedDbVersionNumber = 7812;

        /** Replaces all the access entries of one object, one row per principal. */
        private static final String ACL_SUBSTITUTE_INSERT =
                "INSERT INTO ACL_table ( handle_class, handle_index, handle_id, Object_isDeleted, user_group_class, user_group_index, searcher, reader, writer, manager, writeLinked, readLinked, readHistory ) VALUES ( ?, ?, ?, 0, ?, ?, ?, ?, ?, ?, ?, ?, ? )";

        /**
         * The permission bits 16 (write linked), 32 (read linked) and 64 (read history) of an
         * ACL_table row; suffix picks the aliased columns of a self join.
         */
        private static int linkedAndHistoryBits(ResultSet rs, String suffix) throws SQLException {
                int bits = 0;
                if (rs.getInt("writeLinked" + suffix) != 0) bits |= 16;
                if (rs.getInt("readLinked" + suffix) != 0) bits |= 32;
                if (rs.getInt("readHistory" + suffix) != 0) bits |= 64;
                return bits;
        }
        private DSServerID serverID = null;
        public static Map columnMap = null;
        private static Map classes = null;
        private static Map links = null;

        private static Map legalLinkSources = new HashMap();
        private static Map legalLinkDests = new HashMap();

        private static String providerName = "";
        private static JDBCPropertyBean b;
        private static DSLogger logger = null;
        private static boolean connectionPingTrace = false;

        private static String[] xautoDeleteLinks = null;
        private static String[] xrequiredLinks = null;
        private static String[] xdeleteAndRequiredLinks = null;
        private static String[] xcascadeTraverseLinks = null;
        private static String[] xautoDeleteNotContainerLinks = null;
        private static String[] xdeleteAndRequiredNotContainerLinks = null;
        private static String[] xcontainerLinks = null;
        private static String[] xancestorLinks = null;
        private static String[] xdocumentMailLinks = null;

        /**
         * This is the JDBC connection that all statements of this instance are created on.
         */
        private Connection c;
        /**
         * This starts at -1 for every new connection.
         */
        private int threshold = -1;

        // only created when checkingStatements is set
        private ArrayList myStatements = null;
        private boolean checkingStatements = false;

        private PreparedStatement deleteObjectCountPS = null;
        private String deleteObjectCountPSQuery = null;
        private PreparedStatement instanceCountAllPS = null;
        private String instanceCountAllPSQuery = null;
        private PreparedStatement instanceCountAllPS_excludeDeleted = null;
        private String instanceCountAllPS_excludeDeletedQuery = null;
        private PreparedStatement instanceCountClassPS = null;
        private String instanceCountClassPSQuery = null;
        private PreparedStatement instanceCountClassPS_excludeDeleted = null;
        private String instanceCountClassPS_excludeDeletedQuery = null;
        private PreparedStatement lookupUserPS = null;
        private String lookupUserPSQuery = null;
        private PreparedStatement getAclEntriesPS = null;
        private String getAclEntriesPSQuery = null;
        private PreparedStatement getAclEntriesPS_anyDeleteState = null;
        private String getAclEntriesPS_anyDeleteStateQuery = null;
        private PreparedStatement getLinkDestinationCountPS = null;
        private String getLinkDestinationCountPSQuery = null;
        private PreparedStatement getLinkSourceCountPS = null;
        private String getLinkSourceCountPSQuery = null;
        private PreparedStatement isLinkedPS = null;
        private String isLinkedPSQuery = null;
        private PreparedStatement addContentElementInfoPS = null;
        private String addContentElementInfoPSQuery = null;
        private PreparedStatement getContentElementInfoPS = null;
        private String getContentElementInfoPSQuery = null;
        private PreparedStatement getLabelsPS = null;
        private String getLabelsPSQuery = null;

        private PreparedStatement getLinkLabelsPS = null;
        private String getLinkLabelsOraclePSQuery = null;
        private String getLinkLabelsPSQuery = null;
        private PreparedStatement getStringTableStringPS = null;
        private String getStringTableStringPSQuery = null;
        private PreparedStatement getDocRenditionPS = null;
        private String getDocRenditionPSQuery = null;
        private PreparedStatement ownedContentPS = null;
        private String ownedContentPSQuery = null;
        private PreparedStatement ownedContentFileCountPS = null;
        private String ownedContentFileCountPSQuery = null;
        private PreparedStatement bulkOwnedContentFileCountPS = null;
        private String bulkOwnedContentFileCountPSQuery = null;
        private PreparedStatement bulkOwnedContentByteCountPS = null;
        private String bulkOwnedContentByteCountPSQuery = null;
        private PreparedStatement bulkOwnedContentByteCountPS_SServer = null;
        private String bulkOwnedContentByteCountPS_SServerQuery = null;
        private PreparedStatement updateNextID = null;
        private String updateNextIDQuery = null;
        private PreparedStatement getNextID = null;
        private String getNextIDQuery = null;
        private PreparedStatement getLabelLanguagesPS = null;
        private String getLabelLanguagesPSQuery = null;
        private PreparedStatement getLinkSourceInstancesPS = null;
        private String getLinkSourceInstancesPSQuery = null;
        private PreparedStatement getLinkDestInstancesPS = null;
        private String getLinkDestInstancesPSQuery = null;

        private Map textPropUpdateMap = null;
        /**
         * This is true initially, so the text property update map is treated as needing a reset
         * before its first use.
         */
        private boolean textPropUpdateMap_NeedsReset = true;

        /**
         * This is overwritten before each statement is run, so after a failure it holds the SQL
         * that was being run.
         */
        public String currentQuery = null;

        /**
         * Creates a connection of the server with the given ID.
         *
         * @param conn the JDBC connection
         * @param logger the logger to use
         * @param b the JDBC property bean
         * @param serverID the ID of this server
         * @throws DatabaseException
         */
        public DbConnectionJDBC(Connection conn, DSLogger logger, JDBCPropertyBean b, DSServerID serverID) throws DatabaseException {
                this(conn, logger, b);
                this.serverID = serverID;
        }

        /**
         * Sets up the connection, checks the database version once and builds
         * the prepared statement queries.
         *
         * @param conn the JDBC connection
         * @param logger the logger shared by all connections
         * @param b the JDBC property bean
         * @throws DatabaseException
         */
        public DbConnectionJDBC(Connection conn, DSLogger logger, JDBCPropertyBean b) throws DatabaseException {
                this.c = conn;
                // Do we have to populate the static properties?
                if ((providerName == null) || (providerName.length() == 0)) {
                        providerName = b.getProviderName();

                        Utils.setProviderName(providerName);
                        Utils.setPropertyBean(b);

                }

                // This runs for every new connection, so the last connection built decides the
                // non-normalized-fields setting for everything that reads it through Utils.
                Utils.setUseNonNormalizedFields(b.getUseNonNormalizedFields());

                // The logger is a static field, so the first logger handed in is kept and shared
                // with Utils. The logging in this constructor uses the logger passed as a
                // parameter instead.
                if (this.logger == null) {
                        this.logger = logger;
                        Utils.shareLogger(logger);
                }

                // The static bean keeps the first connection's bean. The query strings below are
                // built from the parameter b, so their SQL hints come from this connection's bean.
                if (this.b == null) {
                        // first connection
                        this.b = b;
                }

                // This is overwritten by every new connection, so the latest bean's ping trace
                // setting applies to all connections.
                DbConnectionJDBC.connectionPingTrace = b.getConnectionPingTrace();

                logger.info("Next connection established, targetted to " + providerName);

                if (checkingStatements) {
                        myStatements = new ArrayList();
                }

                // A versionNumber of 0 means the check has not run yet. Once it holds a value,
                // later connections skip this block, including the session date format statements
                // inside it.
                if (versionNumber == 0)
                {
                        // first, check the DB version
                        Statement s = null;
                        ResultSet rs = null;
                        // This starts empty so the error message below shows which statement was
                        // being tried. If getting the statement fails, that message shows nothing.
                        String theSQL = "";

                        try
                        {
                                s = getStatement();

                                theSQL = "select next_handle from NextID_table where class_name = 'db version'";
                                // currentQuery is public and holds the last SQL text this
                                // connection sent.
                                currentQuery = theSQL;

                                rs = s.executeQuery(theSQL);
                                // A missing 'db version' row is rejected with code 1527 before any
                                // other check runs.
                                if (!rs.next())
                                {
                                        throw new DatabaseException(1527, "Couldn't read the database version indicator.  This either means that the DocuShare database config file can't access the database, or that the database is made for a very old version of DocuShare.  Or that you forgot the commit.");
                                }
                                else
                                {
                                        versionNumber = rs.getInt("next_handle");

                                        // These known older versions get their own message. This
                                        // check runs before the exact-match test so that they are
                                        // not reported as unknown.
                                        if ((versionNumber == 1031) || (versionNumber == 1032) || (versionNumber == 2061))
                                        {
                                                throw new DatabaseException(1527,
                                                                "This is AN OLD database version, and it needs to be upgraded before DocuShare can run on it: " + versionNumber);
                                        }

                                        // Any value other than 7812, the level setupDatabase builds and
                                        // upgrades to, is rejected.
                                        if (versionNumber != expectedDbVersionNumber)
                                        {
                                                throw new DatabaseException(1527,
                                                                "Unknown internal database version: " + versionNumber + ", I expected " + expectedDbVersionNumber + ".");
                                        }

                                        // print out the version number
                                        logger.info("Db version " + versionNumber);

                                        // set the session's date format: US style on postgreSQL, mdy on all but Oracle
                                        if (providerName.equals("postgresql") == true)
                                        {
                                                theSQL = "SET DateStyle TO 'US'";
                                                currentQuery = theSQL;
                                                s.executeUpdate(theSQL);

                                        }
                                        else if (providerName.equals("Oracle") == false)
                                        {
                                                theSQL = "SET DATEFORMAT mdy";
                                                currentQuery = theSQL;
                                                s.executeUpdate(theSQL);
                                        }

                                }
                        }
                        catch (SQLException e3)
                        {
                                // Every SQLException from the version check is rethrown with code
                                // 1527, together with the SQL text being run and the driver's
                                // message.
                                throw new DatabaseException(1527,
                                                "Trying to do this SQL: " + theSQL + ", got " + e3.getClass().getName() + ", with this message: " + e3.getMessage(), e3);
                        } finally {
                                // Close errors are ignored so they cannot replace an exception
                                // that is already being thrown. The statement is still closed
                                // after a failed result set close.
                                try {
                                        if (rs != null) {
                                                rs.close();
                                        }
                                } catch (SQLException sqle) {
                                }

                                closeStatement(s);
                        }
                }

                // if the classes map hasn't been initialized, initialize it now
                try
                {
                        // The classes map is loaded only while it is null, and Utils receives the
                        // map right after getClasses. The order matters: Utils must not get the
                        // map before it is filled.
                        if (classes == null)
                        {
                                getClasses();
                                Utils.setClasses(classes);
                        }
                }
                catch (Exception e)
                {
                        logger.error("Yikes!  Got this exception while initializing classes: " + e.getClass().getName()+
                                        " with this message: " + e.getMessage());
                        e.printStackTrace();
                        throw new DatabaseException(1512, "Error while initializing classes", e);
                }
                try
                {
                        // Each query starts with a comment naming it, followed by the bean's hint
                        // for that same name. The name passed to sqlHint is the key the bean must
                        // use to supply a hint.
                        this.deleteObjectCountPSQuery = "SELECT /* deleteObjectCountPS */ " + b.sqlHint("deleteObjectCountPS") +
                                        " count(Object_isDeleted) AS totalCount FROM DSObject_table WHERE Object_isDeleted = 1";
                        this.instanceCountAllPSQuery = "SELECT /* instanceCountAllPS */ " + b.sqlHint("instanceCountAllPS") +
                                        " count(*) AS totalCount FROM DSObject_table";
                        this.instanceCountAllPS_excludeDeletedQuery = "SELECT /* instanceCountAllPS_excludeDeleted */ " + b.sqlHint("instanceCountAllPS_excludeDeleted") +
                                        " count(*) AS totalCount FROM DSObject_table WHERE Object_isDeleted = 0";
                        this.instanceCountClassPSQuery = "SELECT /* instanceCountClassPS */ " + b.sqlHint("instanceCountClassPS") +
                                        " count(handle_class) AS totalCount FROM DSObject_table WHERE handle_class = ?";
                        this.instanceCountClassPS_excludeDeletedQuery = "SELECT /* instanceCountClassPS_excludeDeleted */ " + b.sqlHint("instanceCountClassPS_excludeDeleted") +
                                        " count(*) AS totalCount FROM DSObject_table WHERE handle_class = ? AND Object_isDeleted = 0";

                        this.lookupUserPSQuery = "SELECT /* lookupUserPS */ " + b.sqlHint("lookupUserPS") +
                                        " handle_class, handle_index from DSObject_table WHERE domain_name = ? AND User_username = ?";

                        this.getAclEntriesPSQuery = "SELECT /*getAclEntriesPS */ " + b.sqlHint("getAclEntriesPS") +
                                        " ACL_table.user_group_class, ACL_table.user_group_index, ACL_table.searcher," +
                                        " ACL_table.reader, ACL_table.writer, ACL_table.manager, ACL_table.writeLinked, ACL_table.readLinked, ACL_table.readHistory FROM" +
                                        " ACL_table WHERE handle_class = ? AND handle_index = ? AND Object_isDeleted = 0";

                        this.getAclEntriesPS_anyDeleteStateQuery = "SELECT /* getAclEntriesPS_anyDeleteState */ " + b.sqlHint("getAclEntriesPS_anyDeleteState") +
                                        " user_group_class, user_group_index, searcher," +
                                        " reader, writer, manager, writeLinked, readLinked, readHistory FROM" +
                                        " ACL_table WHERE handle_class = ? AND handle_index = ?";

                        this.getLinkDestinationCountPSQuery = "SELECT /* getLinkDestinationCountPS */ " + b.sqlHint("getLinkDestinationCountPS") +
                                        " count(*) as totalCount FROM DSObject_table, Link_table WHERE " +
                                        "DSObject_table.handle_index = Link_table.destination_index AND DSObject_table.handle_class = Link_table.destination_class AND" +
                                        " ( Link_table.linkType = ? ) AND ( ( Link_table.source_index = ? AND Link_table.source_class = ? ) ) AND DSObject_table.Object_isDeleted = 0";
                        this.getLinkSourceCountPSQuery =  "SELECT /* getLinkSourceCountPS */ " + b.sqlHint("getLinkSourceCountPS") +
                                        " count(*) as totalCount FROM DSObject_table, Link_table WHERE" +
                                        " DSObject_table.handle_index = Link_table.source_index " +
                                        "  AND DSObject_table.handle_class = Link_table.source_class " +
                                        "  AND ( Link_table.linkType = ? ) " +
                                        "  AND ( ( Link_table.destination_index = ? AND Link_table.destination_class = ? ) )" +
                                        " AND DSObject_table.Object_isDeleted = 0 ";
                        this.isLinkedPSQuery = "SELECT /* isLinkedPS */ " + b.sqlHint("isLinkedPS") + " count(*) AS totalCount FROM Link_table WHERE " +
                                        " Link_table.source_index = ? AND Link_table.source_class = ?" +
                                        " AND Link_table.destination_index = ? AND Link_table.destination_class = ?" +
                                        " AND Link_table.linkType = ? ";
                        // This insert has no hint and lists no columns. Its four parameters are
                        // bound in CE_table's column order.
                        this.addContentElementInfoPSQuery = "INSERT INTO CE_table VALUES( ?, ?, ?, ? )";
                        this.getContentElementInfoPSQuery = "SELECT /* getContentElementInfoPS */ " + b.sqlHint("getContentElementInfoPS") +
                                        " * FROM CE_table WHERE ce_key = ? ";
                        this.getLabelsPSQuery = "SELECT /* getLabelsPS */ " + b.sqlHint("getLabelsPS") +
                                        " stringType, stringKey, stringValue FROM StringTable WHERE applicableClass = ? AND locale = ?";

                        // link labels have no applicable class: Oracle stores it as NULL, the others as ''
                        this.getLinkLabelsOraclePSQuery = "SELECT /* getLabelsPS1 */ " + b.sqlHint("getLabelsPS1") +
                                        " stringType, stringKey, stringValue FROM StringTable WHERE applicableClass IS NULL AND locale = ?";
                        // This is the non-Oracle form, which matches link labels stored with an
                        // empty applicableClass.
                        this.getLinkLabelsPSQuery = "SELECT /* getLabelsPS2 */ " + b.sqlHint("getLabelsPS2") +
                                        " stringType, stringKey, stringValue FROM StringTable WHERE applicableClass = '' AND locale = ?";
                        this.getStringTableStringPSQuery = "SELECT /* getStringTableStringPS */ " + b.sqlHint("getStringTableStringPS") +
                                        " stringValue FROM StringTable WHERE stringKey = ? AND stringType = ? AND locale = ?";
                        // The subquery is compared with "=", so it must return at most one row.
                        // The SQL fails if a source has more than one link of type 14.
                        this.getDocRenditionPSQuery = "SELECT /* getDocRenditionPS */ " + b.sqlHint("getDocRenditionPS") +
                                        " Link_table.destination_index FROM Link_table WHERE Link_table.source_index = (" +
                                        " SELECT Link_table.destination_index FROM Link_table WHERE Link_table.source_class = ? AND" +
                                        " Link_table.source_index = ? AND" +
                                        " Link_table.linkType = 14 )" +
                                        " AND" +
                                        " Link_table.linkType = 15" +
                                        " AND Link_table.source_class = 5 ";
                        // Rows whose Object_isDeleted is NULL count as not deleted. When nothing
                        // matches, sum returns NULL rather than 0.
                        this.ownedContentPSQuery = "SELECT /* ownedContentPS */ " + b.sqlHint("ownedContentPS") +
                                        " sum(DSObject_table.content_size) as sumTotal FROM DSObject_table, Link_table" +
                                        " WHERE Link_table.linkType = 11" +
                                        " AND DSObject_table.handle_class = 6" +
                                        " AND DSObject_table.handle_class = Link_table.source_class" +
                                        " AND DSObject_table.handle_index = Link_table.source_index" +
                                        " AND Link_table.destination_class = ? AND Link_table.destination_index = ?" +
                                        " AND ( DSObject_table.Object_isDeleted <> 1 OR DSObject_table.Object_isDeleted IS NULL )";
                        // Because of the GROUP BY, this returns one row per destination. It
                        // returns no row at all when nothing matches, not a zero count.
                        this.ownedContentFileCountPSQuery = "SELECT /* ownedContentFileCountPS */ " + b.sqlHint("ownedContentFileCountPS") +
                                        " Link_table.destination_class, Link_table.destination_index, "
                                        + " count( CE_table.ce_key) as FileCount"
                                        + " FROM  DSObject_table, Link_table, CE_table"
                                        + " WHERE DSObject_table.handle_class = Link_table.source_class"
                                        + " AND DSObject_table.handle_index = Link_table.source_index"
                                        + " AND CE_table.ce_key = Link_table.source_id"
                                        + " AND Link_table.linkType = 11"
                                        + " AND DSObject_table.handle_class = 6"
                                        + " AND Link_table.destination_class = ? AND Link_table.destination_index = ?"
                                        + " AND ( DSObject_table.Object_isDeleted <> 1 OR DSObject_table.Object_isDeleted IS NULL )"
                                        + " GROUP BY Link_table.destination_class, Link_table.destination_index";
                        // The hint key here is "bulkdOwnedContentFileCount", spelled as written,
                        // and that exact key must be used in the bean. The destination class is
                        // fixed to 3, so this counts files for every class-3 object in one query.
                        this.bulkOwnedContentFileCountPSQuery = "SELECT /* bulkdOwnedContentFileCount */ " + b.sqlHint("bulkdOwnedContentFileCount") +
                                        " Link_table.destination_class, Link_table.destination_index,"
                                        + " count( CE_table.ce_key) as FileCount"
                                        + " FROM  DSObject_table, Link_table, CE_table"
                                        + " WHERE DSObject_table.handle_class = Link_table.source_class"
                                        + " AND DSObject_table.handle_index = Link_table.source_index"
                                        + " AND CE_table.ce_key = Link_table.source_id"
                                        + " AND Link_table.linkType = 11"
                                        + " AND DSObject_table.handle_class = 6"
                                        + " AND Link_table.destination_class = 3"
                                        + " AND ( DSObject_table.Object_isDeleted <> 1 OR DSObject_table.Object_isDeleted IS NULL )"
                                        + " AND Link_table.destination_index IN ( SELECT handle_index FROM DSObject_table WHERE handle_class = "
                                        + "3 )"
                                        + " GROUP BY Link_table.destination_class, Link_table.destination_index";
                        // The sum is taken in the column's own type. The SQL Server variant below
                        // differs only in converting each size to decimal(19,0) before summing.
                        this.bulkOwnedContentByteCountPSQuery = "SELECT /* bulkOwnedContentPS */ " + b.sqlHint("bulkOwnedContentPS") +
                                        " Link_table.destination_class, Link_table.destination_index,"
                                        + " sum( DSObject_table.content_size ) as ByteCount"
                                        + " FROM  DSObject_table, Link_table"
                                        + " WHERE DSObject_table.handle_class = Link_table.source_class"
                                        + " AND DSObject_table.handle_index = Link_table.source_index"
                                        + " AND Link_table.linkType = 11"
                                        + " AND DSObject_table.handle_class = 6"
                                        + " AND Link_table.destination_class = 3"
                                        + " AND ( DSObject_table.Object_isDeleted <> 1 OR DSObject_table.Object_isDeleted IS NULL )"
                                        + " AND Link_table.destination_index IN ( SELECT handle_index FROM DSObject_table WHERE handle_class = "
                                        + "3 )"
                                        + " GROUP BY Link_table.destination_class, Link_table.destination_index";
                        // SQL Server variant: the sizes are summed as decimal(19,0)
                        this.bulkOwnedContentByteCountPS_SServerQuery = "SELECT /* bulkOwnedContentPS_SServer */ " + b.sqlHint("bulkOwnedContentPS_SServer") +
                                        " Link_table.destination_class, Link_table.destination_index,"
                                        + " sum( convert( decimal(19,0), DSObject_table.content_size )) as ByteCount"
                                        + " FROM  DSObject_table, Link_table"
                                        + " WHERE DSObject_table.handle_class = Link_table.source_class"
                                        + " AND DSObject_table.handle_index = Link_table.source_index"
                                        + " AND Link_table.linkType = 11"
                                        + " AND DSObject_table.handle_class = 6"
                                        + " AND Link_table.destination_class = 3"
                                        + " AND ( DSObject_table.Object_isDeleted <> 1 OR DSObject_table.Object_isDeleted IS NULL )"
                                        + " AND Link_table.destination_index IN ( SELECT handle_index FROM DSObject_table WHERE handle_class = "
                                        + "3 )"
                                        + " GROUP BY Link_table.destination_class, Link_table.destination_index";
                        // The increment and the read of next_handle are separate statements. The
                        // value read back is only this connection's own value if no other
                        // increment commits in between.
                        this.updateNextIDQuery = "UPDATE NextID_table SET next_handle = next_handle + 1 WHERE class_name = ?";
                        this.getNextIDQuery = "SELECT /* getNextID */ " + b.sqlHint("getNextID") +
                                        " next_handle FROM NextID_table WHERE class_name = ?";
                        // This is the only query that does not ask the bean for a hint.
                        this.getLabelLanguagesPSQuery = "SELECT /* getLabelLanguagesPS */ DISTINCT locale from StringTable";
                        this.getLinkSourceInstancesPSQuery = "SELECT /* getLinkSourceInstancesPS */ " + b.sqlHint("getLinkSourceInstancesPS") +
                                        " source_class, source_index FROM Link_table WHERE linkType = ?";
                        this.getLinkDestInstancesPSQuery = "SELECT /* getLinkDestInstancesPS */ " + b.sqlHint("getLinkDestInstancesPS") +
                                        " destination_class, destination_index FROM Link_table WHERE linkType = ?";


                        // This must run after every query string above is assigned, because the
                        // prepared statements are built from those strings.
                        this.initPreparedStatements();
                }
                catch (Exception e)
                {
                        logger.error("Got this exception while initializing prepared statements: " + e.getClass().getName()+
                                        " with this message: " + e.getMessage());
                        e.printStackTrace();
                        throw new DatabaseException(1512, "Error while initializing prepared statements", e);
                }
        }

        /**
         * Closes the prepared statements used by this connection.
         */
        public void cleanup()
        {
                // Errors while closing prepared statements are logged and not rethrown, so cleanup
                // always returns normally. The JDBC connection itself is not closed here.
                try
                {
                        this.closeUsedPreparedStatements();
                }
                catch (Exception e)
                {
                        logger.error("Got this exception while closing prepared statements: " + e.getClass().getName()+
                                        " with this message: " + e.getMessage());
                        e.printStackTrace();
                }

        }

    /**
     * Ping the database connection.
     *
     * For SQLServer, MSDE and postgresql a trivial query is executed against
     * the database, if that ping is enabled. For all other providers the
     * connection is checked by switching auto-commit on.
     *
     * @return <code>true</code> if the database is connected and working
     * <code>false</code> otherwise
     */
    public boolean pingConnection() {
        // When pinging is disabled, the connection is reported as working without touching the
        // database.
        if (b.getConnectionPingDisable())
            return true;

        try {
            if ((b.getProviderName().equals("SQLServer"))
                    || (b.getProviderName().equals("MSDE"))  
                    || (b.getProviderName().equals("postgresql"))) {
                // For these three providers, the query runs only when getSQLServerPingEnable is
                // set. Otherwise true is returned without any check.
                if (!b.getSQLServerPingEnable())
                    return true;

                // SQL Server gets the heavyweight query
                if (connectionPingTrace)
                    logger.info(
                        "DbConnectionJDBC.pingConnection: checking SQLServer connection");

                long t1 = System.currentTimeMillis();
                final String theQuery = "SELECT count(*) FROM nextID_table";
                Statement s = null;
                ResultSet rs = null;
                try {
                    s = c.createStatement();
                    currentQuery = theQuery;
                    // currentQuery records the last SQL issued on this connection, so a failing
                    // statement can be identified.
                    rs = s.executeQuery(theQuery);
                    if (rs != null) {
                        // Reading every row makes sure the query actually finished on the server
                        // and did not just start.
                        while (rs.next()) {
                            rs.getInt(1);
                        }
                    }
                } catch (Exception e) {
                    logger.error(
                        "DbConnectionJDBC.pingConnection: failed, SQL Server connection apparently lost, taking " + (System.currentTimeMillis() - t1) + " ms");
                    return false;
                } finally {
                    // Close failures are ignored, so they never change the ping result.
                    try {
                        if (rs != null)
                            rs.close();
                        if (s != null)
                            s.close();
                    } catch (Exception ce) {
                    }
                }
                if (connectionPingTrace)
                    logger.info(
                        "DbConnectionJDBC.pingConnection: SQL Server connection ok, taking " + (System.currentTimeMillis() - t1) + " ms");
            } else {
                // all other DBMS providers
                if (connectionPingTrace)
                    logger.info(
                        "DbConnectionJDBC.pingConnection: checking connection");
                // Under JDBC, switching auto-commit on while a transaction is open commits that
                // transaction. A ping on a connection with pending work therefore also commits
                // that work.
                c.setAutoCommit(true);
                if (connectionPingTrace)
                    logger.info("DbConnectionJDBC.pingConnection: connection ok");
            }

        } catch (Exception e) {
            logger.error("DbConnectionJDBC.pingConnection: failed, connection apparently lost.");
            return false;
        }

        return true;
    }
    /**
     * Returns the JDBC Connection object that this DbConnection uses.
     *
     * @return The JDBC Connection.
     */
    public Connection getConnection() {
        return c;
    }
    /**
     * Starts a transaction by switching auto-commit off. This method should
     * be called once before any changes are made that will be written to the
     * database by calling <code>commit()</code>.
     * <code>rollback()</code> should like-wise be called once if the
     * transaction is to be rolled-back.
     *
     * @exception DatabaseException Thrown if the transaction cannot be
     * started
     */
    public void beginTransaction() throws DatabaseException {
    	// Makes ten attempts in all, because tries counts down from 9 to 0. The logged number is
    	// the count of attempts still left. SQLException and NullPointerException are retried
    	// after a 1 ms pause. Any other exception ends the loop at once with code 1503. Running
    	// out of attempts gives code 1500.
    	for (int tries = 10; tries-- > 0;) {
    	   try {        
        	  c.setAutoCommit(false);
    		  return;
    	   } catch (SQLException sqle) {
    		  logger.error("Got this SQL exception on try # "+tries+
    				       " in beginTransaction: "+sqle.getClass().getName()+
    				       " with this message: "+sqle.getMessage());	
    		  try { Thread.currentThread().sleep(1); } catch (InterruptedException ie) {}
    		  logger.error("Trying again after sleep");
    	   } catch (NullPointerException npe) {
    		  logger.error("Got this NULL POINTER EXCEPTION on try # "+tries+
				           " in beginTransaction: "+npe.getClass().getName()+
				           " with this message: "+npe.getMessage());	
   		      try { Thread.currentThread().sleep(1); } catch (InterruptedException ie) {}
   		      logger.error("Trying NULL POINTER EXCEPTION again after sleep");
    	   } catch (Exception e) {
    		  logger.error("DbConnection.beginTransaction: caught exception "+e.getClass().getName()+
    				       " with message: "+e.getMessage());
    		  throw new DatabaseException(1503,
    				                      "Could not begin transaction because of the following SQLException",
    				                      e);
    	   }
    	}
    	logger.error("Bailed after retries");
        throw new DatabaseException(1500, 
        		                    "Failed to start a transaction");
    }
   /**
    * Checks to see if the provider (Microsoft Desktop Engine) maximum database size has been
    * exceeded.
    */
   public double databaseLimitExceeded() throws DatabaseException {
	  // Only MSDE is checked. Every other provider returns false. An SQLException during the check
	  // becomes code 1500.
	  if (b.getProviderName().equals("MSDE")) {
		  try {
		      return msdeUsedFraction(b.getDatabase());
		  } catch (SQLException sqle) {
		      logger.error("Got this exception in databaseLimitExceeded: "+sqle.getClass().getName()+
		    		       " with this message: "+sqle.getMessage()); 
            throw new DatabaseException(1500, 
   		                                "Trouble checking database limits");
  	     }
      }
  	  return 0.0;
   }
    /**
     * Get a numeric value using the Microsoft Desktop Engine (MSDE) notation.
     */
   public static double parseMSDEValue(String numberString) throws NumberFormatException {
	  // The problem with MSDE is that the query returns numbers with the unit name after 
	  // them, which means we have to separate out the number and then use Double.parseDouble
	  // on only the numeric portion.
	  String digitsOnly = numberString.substring(0, numberString.indexOf(" "));
	  String suffix = numberString.substring(numberString.indexOf(" ")+1);
	  double sizeValue = Double.parseDouble(digitsOnly);
	  if (suffix.equals("KB")) {
         sizeValue = sizeValue * 1000;
	  } else if (suffix.equals("MB")) {
		 sizeValue = sizeValue * 1000000;
	  } else if (suffix.equals("GB")) {
		 sizeValue = sizeValue * 1000000000;
	  }
	  return sizeValue;
   }
   /**
    * @param databaseName which DocuShare database name to check.
    * @return  the fraction (0..1) of the MSDE size limit this database uses.
    */
   private double msdeUsedFraction(String databaseName) throws SQLException, DatabaseException {
	  Statement s = getStatement();
	  String aQuery = "sp_helpfile";
      currentQuery = aQuery;
      ResultSet rs = s.executeQuery(aQuery);
      try {
         while (rs.next()) {
        	String name = rs.getString("name");
            // A row matches either the data file named databaseName + "_Data" or a file named
            // after the database itself. The comparison trims the name and ignores case. The first
            // matching row decides the result.
            if ((name.trim().equalsIgnoreCase(databaseName+"_Data")) ||
        	    (name.trim().equalsIgnoreCase(databaseName))) {
        	
        	   String maxsize = rs.getString("maxsize");
	    	   String size = rs.getString("size");
	    	   // This default stays in force only when maxsize fails Double.parseDouble.
	    	   double maxSizeValue = 2000000000; // If MSDE doesn't specify a max size, assume the max, which is 2GB.
	    	   boolean maxSizeIsANumber = true;
	    	   try { maxSizeValue = Double.parseDouble(maxsize); } catch (NumberFormatException nfe) { maxSizeIsANumber = false; }
	
	    	   if (maxSizeIsANumber)
	    	      maxSizeValue = parseMSDEValue(maxsize);
	    	
	           double sizeValue = parseMSDEValue(size);
    
	           // Reports true once size passes 95% of the maximum. With the default maximum of
	           // 2000000000, the cut-off is 1900000000, so a size of "1950 MB" counts as maxed.
	           return maxSizeValue > 0 ? sizeValue / maxSizeValue : 0.0;
             }
         }
         // If no row names this database, the limit is treated as not reached.
         return 0.0; // If we can't find this database, assume no problems.
      } finally {
    	     // rs is closed before the statement it came from. closeStatement runs even when the
    	     // loop returns early.
    	     if (rs != null)
    	        rs.close();
    	     if (s != null)
    	     	closeStatement(s);
      }
   }
    /**
     * Commits and ends a transaction started with a
     * <code>beginTransaction()</code> call.
     *
     * @exception DatabaseException thrown if the transaction cannot be committed
     */
    public void commit() throws DatabaseException {
       // Uses the same ten-attempt retry as beginTransaction. The commit comes before the return
       // to auto-commit mode, so a retry after a failed setAutoCommit commits again.
       for (int tries = 10; tries-- > 0;) {
          try {        
             c.commit();
             c.setAutoCommit(true);
    		  return;
    	   } catch (SQLException sqle) {
    		  logger.error("Got this SQL exception on try # "+tries+
    				       " in commit: "+sqle.getClass().getName()+
    				       " with this message: "+sqle.getMessage());	
    		  try { Thread.currentThread().sleep(1); } catch (InterruptedException ie) {}
    		  logger.error("Trying again after sleep");
    	   } catch (NullPointerException npe) {
    		  logger.error("Got this NULL POINTER EXCEPTION on try # "+tries+
			               " in commit: "+npe.getClass().getName()+
			               " with this message: "+npe.getMessage());	
   		      try { Thread.currentThread().sleep(1); } catch (InterruptedException ie) {}
   		      logger.error("Trying NULL POINTER EXCEPTION again after sleep");
    	  } catch (Exception e) {
     		 logger.error("DbConnection.commit: caught exception "+e.getClass().getName()+
     				      " with message: "+e.getMessage());
    		 throw new DatabaseException(1503,
    		                             "Could not commit transaction because of the following SQLException",
    		                             e);
    	  }
       }
       logger.error("Bailed after retries");
       throw new DatabaseException(1500, 
                                   "Failed to commit a transaction");
    }
    /**
     * Rollback and end a transaction started with a
     * <code>beginTransaction()</code> call.
     *
     * @exception DatabaseException thrown if the transaction cannot be rolled back
     */
    public void rollback() throws DatabaseException {
       // Uses the same ten-attempt retry as beginTransaction. The rollback comes before the return
       // to auto-commit mode.
       for (int tries = 10; tries-- > 0;) {
          try {        
             c.rollback();
             c.setAutoCommit(true);
    		  return;
    	   } catch (SQLException sqle) {
    		  logger.error("Got this SQL exception on try # "+tries+
    				       " in rollback: "+sqle.getClass().getName()+
    				       " with this message: "+sqle.getMessage());	
    		  try { Thread.currentThread().sleep(1); } catch (InterruptedException ie) {}
    		  logger.error("Trying again after sleep");
    	   } catch (NullPointerException npe) {
    		  logger.error("Got this NULL POINTER EXCEPTION on try # "+tries+
			               " in rollback: "+npe.getClass().getName()+
			               " with this message: "+npe.getMessage());	
   		      try { Thread.currentThread().sleep(1); } catch (InterruptedException ie) {}
   		      logger.error("Trying NULL POINTER EXCEPTION again after sleep");
    	  } catch (Exception e) {
     		 logger.error("DbConnection.rollback: caught exception "+e.getClass().getName()+
     				      " with message: "+e.getMessage());
    		 throw new DatabaseException(1503,
    		                             "Could not roll back transaction because of the following SQLException",
    		                             e);
    	  }
       }
       logger.error("Bailed after retries");
       throw new DatabaseException(1500, 
                                   "Failed to rollback a transaction");
    }
    /**
     * Prepares this instance to be placed back in the Connection Pool at the
     * end of a database method call.
     *
     * @exception DatabaseException database error.
     */
    public void resetForRelease() throws DatabaseException {

        // Sets the threshold back to -1 before checkStatements runs. Any limit set through
        // setThreshold lasts only until the connection goes back to the pool.
        threshold = -1;
        checkStatements();

        // Used prepared statements are closed here only for the Oracle provider.
        if (b.getProviderName().equals("Oracle")) {
            // only close the used ones
            closeUsedPreparedStatements();
        }

    }
    /**
     * Sets the threshold for open Statements on this connection;
     * <code>resetForRelease()</code> sets it back to -1.
     *
     * @param threshold Set the release threshold.
     */
    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }
    /**
     * Lock that serializes handle allocation and reservation.
     */
    private static Boolean uniqueID = new Boolean(true);
    static public final String classNameString = "class name";
    static public final String classNamePluralString = "class name plural";
    static public final String linkTypeName = "link type name";
    static public final String linkSourceName = "link source name";
    static public final String linkDestinationName = "link destination name";
    static public final String linkSourceHelp = "link source help";
    static public final String linkDestinationHelp = "link destination help";
    static public final String propertyName = "property name";
    static public final String propertyHelp = "property help";
    /**
     * Reserve the handle index in the database.
     * @param handle the handle to reserve
     * @exception DatabaseException Thrown on any database error.  Also thrown if the index to be
     * reserved is already taken.
     */
    public void reserveHandle(DSHandle handle) throws DatabaseException {
    	// uniqueID is static, so this lock serializes handle reservation and allocation across
    	// every DbConnectionJDBC instance in the JVM. It does not cover other processes that share
    	// the database.
    	synchronized (uniqueID) {
           Statement s = null;
           ResultSet rs = null;
           try {
        	  beginTransaction();
              s = getStatement();
              long nextIndex = handle.getIndex();
              String className = handle.getClassName();
              // Indices above Integer.MAX_VALUE are refused with code 1514. allocateHandle reads
              // next_handle back as an int.
              if (nextIndex > Integer.MAX_VALUE) {
                  throw new DatabaseException(1514,
                		  new StringBuilder("Handle index is too big: ").append(handle).toString());
              }
          
              StringBuilder query = new StringBuilder("SELECT /* reserveHandle */ ");
              query.append(b.sqlHint("reserveHandle"));
              query.append(" COUNT(handle_index) as gotOne FROM DSObject_table WHERE handle_index = ");
              query.append(nextIndex).append(" AND handle_class = ");
              query.append(ClassIDMapper.fromClassName(className));
              
              if (logger.isDebugEnabled()) {
            	 logger.debug(" reserveHandle existence query: "+query.toString());
              }
          
              rs = retryableExecuteQuery(s, query.toString()); // Check for availability of the handle, exception if the index is in use.
              int gotOne = 0;
              if (rs.next()) {
            	 gotOne = rs.getInt("gotOne");
              }
              // A non-zero count means an object with this index and class already exists. That
              // throws code 4, which the catch below rewraps as 1514 after rolling back.
              if (gotOne != 0) {
            	 throw new DatabaseException(4, "Attempt to reserve handle that is already taken: "+handle);
              }
        	  
              StringBuilder update = new StringBuilder("UPDATE NextID_table SET next_handle = ");
              update.append(nextIndex);
              update.append(" WHERE class_name = '").append(className).append("'");
              // The "next_handle <" condition means this update only ever raises next_handle and
              // never lowers it. Reserving index 50 when next_handle is 80 changes nothing. When
              // next_handle is 20, it becomes 50, so later allocations go past the reserved index.
              // Zero rows updated is not an error here.
              update.append("AND next_handle < ").append(nextIndex);
              if (logger.isDebugEnabled()) {
            	logger.debug(" reserveHandle update SQL: "+update.toString());
              }
              retryableUpdate(s, update.toString());

              commit();
           } catch (Exception e) {
              rollback();
              logger.error("Got this exception reserving the handle index: "+e.getClass().getName()+
            		       " with this message: "+e.getMessage());
              e.printStackTrace();
              throw new DatabaseException(1514, e);
           } finally {
        	  // A close failure on the result set is ignored, so closeStatement still runs.
        	  try { if (rs != null) rs.close(); } catch (SQLException sqe) {}
              closeStatement(s);
           }
        }
     }
    /**
     * Allocate the next sequential index number based on the table name.
     * @return  the allocated DSHandle
     * @param className The handle class
     * @exception DatabaseException Thrown on any database error
     */
    public DSHandle allocateHandle(String className)
        throws DatabaseException {
        int handle_index = -1;
        synchronized(uniqueID) {
        	ResultSet rs = null;
        	try {
                beginTransaction();
                // Exactly one NextID_table row must change for this class. Zero rows, for example
                // an unknown class name, throws 1513.
                if (executeUpdateNextID(className) != 1) {
              	   throw new DatabaseException(
                      1513,
                      "Unable to get next index.");
                }
        		// The read follows the increment inside the same transaction and under the same
        		// lock. The value returned is therefore the one this call just claimed.
        		rs = executeGetNextID(className);
        		// The boolean result is not checked. If no row comes back, getInt throws, and the
        		// catch turns that into a rollback and code 1513.
        		rs.next();
        		handle_index = rs.getInt("next_handle");
                commit();

        	} catch (Exception e) {
        		rollback();
        		logger.error("Got this exception getting the handle index: "+e.getClass().getName()+
        				     " with this message: "+e.getMessage());  
                e.printStackTrace();
        		throw new DatabaseException(1513, e);
        	}  finally {
        	   try { if (rs != null) rs.close(); } catch (SQLException sqe) {}
        	}
        }
        return new DSHandle(className, handle_index);
    }
    /*
     * Use the underlying SQL database to find the highest_version_used, increment it while adding
     * count and then return the old value of highest_version_used + 1.  This runs without
     * beginTransaction and commit.
     */
    public int allocateNextVersionNumbers(DSHandle handle, int count, DbMembership caller)
      throws DatabaseException, DSAuthorizationException {
      Statement s = null;
      ResultSet rs = null;
      int nextVersion = 0;
      try {
         s = getStatement();
         // The column name comes from Utils.columnName for the handle's class. The same name is
         // used in the SELECT, the getInt and the UPDATE.
         String highestVersionColumnName = Utils.columnName("highest_version_used", handle.getClassName(), getClasses());
         StringBuilder queryString = new StringBuilder("SELECT /* allocateNextVersionNumbers */ ");
         queryString.append(b.sqlHint("allocateNextVersionNumbers"));
         queryString.append(" ");
         queryString.append(highestVersionColumnName);
         queryString.append(" FROM DSObject_table WHERE handle_index = ");
         queryString.append(handle.getIndex());
         queryString.append(" AND handle_class = ");
         queryString.append(ClassIDMapper.fromClassName(handle.getClassName()));
         
         rs = retryableExecuteQuery(s, queryString.toString());
         rs.next();
         nextVersion = rs.getInt(highestVersionColumnName)+1; // return this as the first integer in the block
         StringBuilder buf = new StringBuilder("UPDATE DSObject_table SET ");
         buf.append(highestVersionColumnName);
         buf.append(" = ");
         buf.append(highestVersionColumnName);
         buf.append(" + ");
         buf.append(count);
         buf.append(" WHERE handle_index = ");
         buf.append(handle.getIndex());
         buf.append(" AND handle_class = ");
         buf.append(ClassIDMapper.fromClassName(handle.getClassName()));         
         // The update must touch exactly one row. Otherwise code 5 is thrown and then rewrapped
         // with that same code by the DSException catch.
         if (retryableUpdate(s, buf.toString()) != 1) {
             throw new DatabaseException(5,
                 "Unable to update highest_version_used.");
         }
      } catch (DSException dse1) {
          rollback();
          logger.error("Got this exception getting the handle index: "+dse1.getClass().getName()+
    				   " with this message: "+dse1.getMessage());  
          dse1.printStackTrace(); 
    	  throw new DatabaseException(dse1.errorCode, dse1);
      } catch (Exception e) {
          rollback();
          logger.error("Got this exception getting the handle index: "+e.getClass().getName()+
				       " with this message: "+e.getMessage());  
          e.printStackTrace();
		  throw new DatabaseException(1500, e);
      } finally {
       	 try { if (rs != null) rs.close(); } catch (SQLException sqe) {}
    	 closeStatement(s);
      }
      return nextVersion;
    }
    /* Doesn't do transactions */
    /* Throws DatabaseException with error code 4 if the Version with the given version number exists */
    public boolean reserveVersionNumber(DSHandle handle, int versionNumber, DbMembership caller)
    throws DatabaseException, DSAuthorizationException {
       Statement s = null;
       ResultSet rs = null;
       int highestVersionUsed = 0;
       try {
    	  s = getStatement();
          long index = handle.getIndex();
          int classID = ClassIDMapper.fromClassName(handle.getClassName());
          String highestVersionColumnName = Utils.columnName("highest_version_used", handle.getClassName(), getClasses());
          String versionNumberColumnName = Utils.columnName("version_number", "Version", getClasses());
          StringBuilder queryString = new StringBuilder("SELECT /* reserveVersionNumber */ ");
          queryString.append(b.sqlHint("reserveVersionNumber"));
          queryString.append(" count(*) AS totalCount FROM DSObject_table, Link_table ");
          queryString.append(" WHERE ( Link_table.source_index = ").append(index);
          queryString.append(" AND Link_table.source_class = ").append(classID).append(" ) ");
          queryString.append(" AND linkType IN (8,9) AND ( ");
          queryString.append(" ( Link_table.source_index = DSObject_table.handle_index ) ");
          queryString.append(" AND ( Link_table.source_class = DSObject_table.handle_class ) )");
          queryString.append(" AND ").append(versionNumberColumnName).append(" = ").append(versionNumber);
          
          if (logger.isDebugEnabled())
        	  logger.debug(" Here's the query for reserveVersionNumber: "+queryString.toString());
          
          rs = retryableExecuteQuery(s, queryString.toString());
          rs.next();
          int totalCount = rs.getInt("totalCount"); 
          // The result set is closed early so the same Statement can run the update. The finally
          // block closes it a second time.
          rs.close();

          // An existing match throws code 4. The DSException catch preserves that code after
          // rolling back.
          if (totalCount > 0) {
        	 // There is already a version with the same version number, so we can't reserve the version number
             // throw DatabaseException(4) and let the client deal with it.
             throw new DatabaseException(4,
        		                         "Attempt to recreate version with a version number which has already been used for this document.");
          }
      
          StringBuilder update = new StringBuilder("UPDATE DSObject_table SET ");
          update.append(highestVersionColumnName + " = " + versionNumber);
          update.append(" WHERE DSObject_table.handle_index = " + index);
          update.append(" AND DSObject_table.handle_class = " + classID);
          // This update only raises highest_version_used and never lowers it. Reserving version 3
          // when the column is already 7 leaves it at 7.
          update.append(" AND " + highestVersionColumnName + " < " + versionNumber);
          if (logger.isDebugEnabled())
        	  logger.debug(" Here's the updatequery for reserveVersionNumber: "+update.toString());
          retryableUpdate(s, update.toString());
       
          // totalCount is always 0 here, so a normal return is always true.
          return (totalCount == 0);
       }  catch (DSException dse1) {
    	   rollback();
           logger.error("Got this exception in reserveVersionNumber: "+dse1.getClass().getName()+
           				       " with this message: "+dse1.getMessage());  
           dse1.printStackTrace();
    	   throw new DatabaseException(dse1.errorCode, dse1);
       } catch (Exception e) {
    	   rollback();
           logger.error("Got this exception in reserveVersionNumber: "+e.getClass().getName()+
                		" with this message: "+e.getMessage());
           e.printStackTrace();
    	   throw new DatabaseException(1500, e);
       } finally {
    	  try { if (rs != null) rs.close(); } catch (SQLException sqe) {}
	      closeStatement(s);
       }
    }
	@Override
	public void createObject(DSHandle handle, DbProperties prototype, DSHandle owner, DSAclEntry[] acl, DSHandle parent, String parentLinkType, int newState, DbMembership caller) throws DatabaseException, DSAuthorizationException {

		if (newState == 2) {
			throw new DatabaseException(1534, "Cannot recreate an object as deleted, because of difficulties in setting the Link_table.source_isDeleted value, given that it was require a round trip to find out");
		}

		// step zero: drop the properties of the prototype that are set to null,
		// unless they are of type 4.

		String classname = handle.getClassName();
		DbClass thisClass = (DbClass) classes.get(classname);
		Iterator iter = prototype.propertyMap.keySet().iterator();
		while (iter.hasNext()) {
			String propName = (String) iter.next();
			if (prototype.propertyMap.get(propName) == null) {
				for (int i = 0; i < thisClass.propDescs.length; i++) {
					if (thisClass.propDescs[i].getName().equals(propName) && thisClass.propDescs[i].getType() != 4) {
						iter.remove();
						break;
					}
				}
			}
		}

		// SQLServer and Oracle databases need a license
		if (providerName.equals("SQLServer") || providerName.equals("Oracle")) {
			boolean isLicensed = false;
			try {
				isLicensed = DSLicense.getLicense().isLicensed(30L);
			} catch (Exception e) {}
			if (!isLicensed) {
				throw new DatabaseException(34, "Not licensed for " + providerName);
			}
		}

		long handle_index = handle.getIndex();
		int handle_class = ClassIDMapper.fromClassName(handle.getClassName());

		Statement s = getStatement();

		try {
			DSHandle sharedOwner = null;
			boolean creatingUser = isTypeOf(prototype.className, "User");

			// a new user owns itself, so no owner may be given for it
			if (creatingUser) {
				if (owner != null) {
					throw new DatabaseException(9, "Can't set the owner when creating a User");
				}
				sharedOwner = new DSHandle(prototype.className, handle_index);
			} else {
				if (owner == null) {
					sharedOwner = caller.getPrincipalHandle();
				} else {
					sharedOwner = owner;
				}
				if (sharedOwner.equals(DSUser.guest_handle)) {
					throw new DatabaseException(40, "Guest can't create or own objects.");
				}
			}

			if (acl == null) {
				throw new DatabaseException(9, "ACL List may not be null on createObject");
			}

			DSAclEntry[] addThese;

			if (creatingUser || isTypeOf(prototype.className, "Group")) {
				addThese =
				new DSAclEntry[] { new DSAclEntry(sharedOwner, 15), new DSAclEntry(DSGroup.content_admin_handle, 15), new DSAclEntry(DSGroup.account_admin_handle, 15)};
			} else { // creating anything else
				addThese =
				new DSAclEntry[] { new DSAclEntry(sharedOwner, 15), new DSAclEntry(DSGroup.content_admin_handle, 15)};
			}

			DSAclEntry[] noDups = Utils.aclNukeDups(acl);
			DSAclEntry[] finalACL = Utils.addToACL(noDups, addThese);

			// newState 0 means a newly created object, whose create and modified
			// dates are set here; otherwise the object is being re-created and
			// must already carry both dates.
			if (newState == 0) {
				Date now = new Date();
				prototype.propertyMap.put("create_date", now);
				prototype.propertyMap.put("modified_date", now);
			} else {
				if (!prototype.propertyMap.containsKey("create_date") || !prototype.propertyMap.containsKey("modified_date")) {
					throw new DatabaseException(12, "Attempt to recreate object without required system properties.");
				}
			}

			try {
					// step one: figure out what is what in the prototype:

					// we have to set aside all of the properties that can be handled
					// in one lump.

					Map nonTextProps = new HashMap();
					Map textProps = new HashMap();
					Map maybeInstanceProperties = new HashMap();

					Iterator propNameIter = prototype.propertyMap.keySet().iterator();
					while (propNameIter.hasNext()) {
						String nextPropName = (String) propNameIter.next();
						for(int i = 0; i< thisClass.propDescs.length; i++){
							DSPropDesc nextPropDesc = thisClass.propDescs[i];
							if (nextPropDesc.getName().equals(nextPropName) || nextPropDesc.getFullName().equals(nextPropName)) {
								if (nextPropDesc.isMultiValued()) {
									if (hasInstanceValues(prototype.propertyMap.get(nextPropName), nextPropDesc)) {
										maybeInstanceProperties.put(nextPropName, prototype.propertyMap.get(nextPropName));
									}
								} else if (nextPropDesc.getType() == 11) {
									textProps.put(nextPropDesc.getFullName(), prototype.propertyMap.get(nextPropName));
								} else {
									nonTextProps.put(nextPropName, prototype.propertyMap.get(nextPropName));
								}
							}
						}
					}

					ArrayList batchStrings = new ArrayList();

					// for Oracle, we have to set any CLOB (textProps) to ' '
					StringBuilder batch =
					new StringBuilder("INSERT INTO DSObject_table( handle_class, handle_index, handle_id, Object_isDeleted, Object_isSystemObj ");
					Iterator nameIterator = nonTextProps.keySet().iterator();
					while (nameIterator.hasNext()) {
						String nextPropName = (String) nameIterator.next();
						batch.append(", ");
						batch.append(Utils.columnName(nextPropName, prototype.className, getClasses()));
					}
					if (providerName.equals("Oracle")) {
						nameIterator = textProps.keySet().iterator();
						while (nameIterator.hasNext()) {
							String nextPropName = (String) nameIterator.next();
							batch.append(", ");
							batch.append(Utils.columnName(nextPropName, prototype.className, getClasses()));
						}
					}

					batch.append(" ) VALUES( ");
					batch.append(handle_class);
					batch.append(", ");
					batch.append(handle_index);
					batch.append(", ");

					batch.append(HandleHelper.getIDFromComponents(handle_class, handle_index));

					int iDeleted = newState == 2 ? 1 : 0;
					batch.append(", " + iDeleted);

					batch.append(", 0");
					nameIterator = nonTextProps.keySet().iterator();
					while (nameIterator.hasNext()) {
						String nextPropName = (String) nameIterator.next();
						batch.append(", ");
						String shortName = Utils.getShortName(nextPropName);
						DSPropDesc propDesc = Utils.getPropDesc(thisClass, shortName);
						batch.append(Utils.prepValueForSQL(nonTextProps.get(shortName), propDesc, providerName));
					}
					if (providerName.equals("Oracle")) {
						nameIterator = textProps.keySet().iterator();
						while (nameIterator.hasNext()) {
							String nextPropName = (String) nameIterator.next();
							batch.append(", ' '");
						}
					}
					batch.append(")");

					if (logger.isDebugEnabled()) {
						logger.debug(" Here's the batch statement for DSObject stuff: " + batch.toString());
					}
					batchStrings.add(batch.toString());

					if (parent != null) {
						batch =
						new StringBuilder("INSERT INTO Link_table( source_class, source_index, source_id, source_isDeleted, linkType, destination_class, destination_index, destination_id, destination_isDeleted ) VALUES ( ");
						batch.append(ClassIDMapper.fromClassName(parent.getClassName()));
						batch.append(", ");
						batch.append(parent.getIndex());
						batch.append(", ");

						batch.append(HandleHelper.idFromHandle(parent));

						batch.append(",0, ");
						batch.append(LinkIDMapper.fromLinkName(parentLinkType));
						batch.append(", ");
						batch.append(handle_class);
						batch.append(", ");
						batch.append(handle_index);
						batch.append(", ");

						batch.append(HandleHelper.getIDFromComponents(handle_class, handle_index));

						batch.append(",0)");
						if (logger.isDebugEnabled()) {
							logger.debug(" Here's the batch statement for Link stuff: " + batch.toString());
						}
						batchStrings.add(batch.toString());
					}

					// this is the owner link
					batch =
					new StringBuilder(
					"INSERT INTO Link_table( source_class, source_index, source_id, source_isDeleted, linkType, destination_class, destination_index, destination_id, destination_isDeleted ) VALUES ( ");
					batch.append(handle_class);
					batch.append(", ");
					batch.append(handle_index);
					batch.append(", '");

					batch.append(HandleHelper.getIDFromComponents(handle_class, handle_index));

					batch.append("','0', '");


					batch.append(LinkIDMapper.fromLinkName("owner"));
					batch.append("', ");
					batch.append(ClassIDMapper.fromClassName(sharedOwner.getClassName()));
					batch.append(", ");
					batch.append(sharedOwner.getIndex());
					batch.append(", ");

					batch.append(HandleHelper.idFromHandle(sharedOwner));

					batch.append(", 0");
					batch.append(")");

					if (logger.isDebugEnabled()) {
						logger.debug("CREATEOBJECT: ******* Making " + sharedOwner + " the owner of " + handle_class + "/" + handle_index);
					}

					if (logger.isDebugEnabled()) {
						logger.debug(batch.toString());
					}
					batchStrings.add(batch.toString());



					// set up access controls
					Utils.getAddACLString(handle_class, handle_index, finalACL, batchStrings);

					// and insert the junk
					retryableExecuteBatch(s, batchStrings);

					// the text fields are written once the batch has run
					Iterator textIter = textProps.keySet().iterator();
					while (textIter.hasNext()) {
						String fullPropName = (String) textIter.next();
						String textValue = (String) textProps.get(fullPropName);
						updateTextField(handle, fullPropName, textValue, s);
					}

					if (maybeInstanceProperties.size() > 0) { // if there's anything worth creating...
						storeInstanceProperties(handle, thisClass, maybeInstanceProperties, null, null, caller, s);
					}
			} catch (Exception e) {
				logger.error("Got this exception creating: " + e.getClass().getName() + " with this message: " + e.getMessage());
				e.printStackTrace();
				throw new DatabaseException(1501, "Creating object", e);
			}
		} finally {
			closeStatement(s);
		}
	}
	private boolean hasInstanceValues(Object theValue, DSPropDesc nextPropDesc) {
		if (theValue == null) {
			return false;
		}
		if (!nextPropDesc.isMultiValued()) { // singlevalued, as long as it's there...
			return true;
		}
		// multi-valued, check that the length is > 0;
		return ((Object[])theValue).length > 0;
	}
    public void changeObjectClass(DSHandle newHandle, DSHandle oldHandle, DbProperties prototype, DbMembership caller)
		throws DatabaseException, DSException, DSAuthorizationException {

		Statement statement = getStatement();
        ResultSet rs = null;
        try {
			int outcome = Utils.hasPermission( oldHandle, caller, 1, statement, 0, 0 );
			if ( outcome != 1 ) {
				if ( outcome == 2 ) {
					throw new DatabaseException( 3, oldHandle.toString() );
				} else if ( outcome == 0 ) {
					throw new DSAuthorizationException( 5, "must have manage permission" );
				} else if ( outcome == 3 ) {
					throw new DatabaseException( 6, "Can't change the class of a system object" );
				}
			}

			ArrayList losingSourceLinkTypes = new ArrayList();
			ArrayList losingDestLinkTypes = new ArrayList();
			ArrayList losingRequiredLinkTypes = new ArrayList();
			DbClass oldClass = (DbClass) classes.get( oldHandle.getClassName() );
			DbClass newClass = (DbClass) classes.get( newHandle.getClassName() );
		
			for (int i = 0; i < oldClass.sourceLinkTypes.length; i++) {
				boolean foundIt = false;
				for (int j = 0; j < newClass.sourceLinkTypes.length; j++) {
					if (oldClass.sourceLinkTypes[i].equals(newClass.sourceLinkTypes[j])) {
						foundIt = true;
						break;
					}
				}
				if (!foundIt) {
					DbLinkDesc losingLinkDesc = (DbLinkDesc) getLinks().get(oldClass.sourceLinkTypes[i]);
					if (losingLinkDesc.isRequiredBySource()) {
						losingRequiredLinkTypes.add(oldClass.sourceLinkTypes[i]);
					} else {
						losingSourceLinkTypes.add(oldClass.sourceLinkTypes[i]);
					}
				}
			}

			for (int i = 0; i < oldClass.destinationLinkTypes.length; i++) {
				boolean foundIt = false;
				for (int j = 0; j < newClass.destinationLinkTypes.length; j++) {
					if (oldClass.destinationLinkTypes[i].equals(newClass.destinationLinkTypes[j])) {
						foundIt = true;
						break;
					}
				}
				if (!foundIt) {
					losingDestLinkTypes.add(oldClass.destinationLinkTypes[i]);
				}
			}

			if (losingRequiredLinkTypes.size() > 0) {
				StringBuilder loserQuery = new StringBuilder("SELECT /* changeObjectClass */ "+b.sqlHint("changeObjectClass")+" count(*) FROM Link_table WHERE source_class = ");
				loserQuery.append(ClassIDMapper.fromClassName(oldHandle.getClassName()));
				loserQuery.append(" AND source_index = ");
				loserQuery.append(oldHandle.getIndex());
				loserQuery.append("  AND linkType IN (");
				for (int i = 0; i < losingRequiredLinkTypes.size(); i++) {
					if (i > 0) {
						loserQuery.append(", ");
					}

					loserQuery.append("'");
					loserQuery.append((String) losingRequiredLinkTypes.get(i));
					loserQuery.append("'");
				}
				loserQuery.append(")");
				if (logger.isDebugEnabled()) {
					logger.debug("Here's the changeObjectClass loser query string: " + loserQuery.toString());
				}
                currentQuery = loserQuery.toString();
				rs = statement.executeQuery(loserQuery.toString());
				while (rs.next()) {
					int count = rs.getInt(1);
					if (count > 0) {
						throw new DatabaseException(6, "Cannot change the type of this class because it is not possible to provide support for one of these link types in the target class: "+DSMenuPropDesc.composeMenuItemsString( (String[]) losingRequiredLinkTypes.toArray(new String[losingRequiredLinkTypes.size()])));
					}
				}
				rs.close();
			}
		
			ArrayList batchStrings = new ArrayList();
			Date now = new Date();
	
			// stamp the modification time
			prototype.propertyMap.put( "modified_date", now );
			
			// sort the prototype's properties by how they are stored
			Map nonTextProps = new HashMap();
			Map textProps = new HashMap();
			Map maybeInstanceProperties = new HashMap();
			for ( Iterator propNameIter = prototype.propertyMap.keySet().iterator(); propNameIter.hasNext(); ) {
				String nextPropName = (String)propNameIter.next();
				for ( int i=0; i<newClass.propDescs.length; i++) {
					DSPropDesc nextPropDesc = newClass.propDescs[i];
					if ( nextPropDesc.getName().equals( nextPropName ) || nextPropDesc.getFullName().equals( nextPropName ) ) {
						if ( nextPropDesc.isMultiValued() ) {
							if ( prototype.propertyMap.get( nextPropName ) != null &&
								( (Object[])prototype.propertyMap.get( nextPropName ) ).length > 0 ) {
									maybeInstanceProperties.put( nextPropName, prototype.propertyMap.get( nextPropName ) );
							}
						} else if ( nextPropDesc.getType() == 11 ) {
							textProps.put( nextPropDesc.getFullName(), prototype.propertyMap.get( nextPropName ) );
						} else {
							nonTextProps.put( nextPropName, prototype.propertyMap.get( nextPropName ) );
						}
					}
				}	
			}
			
			// load from the old handle the properties that both classes share and that
			// the prototype doesn't supply, so they can be saved on the new handle.
			DSSelectSet commonPropsNotInPrototype = new DSSelectSet();
			for( int i=0; i < oldClass.propDescs.length; i++ ) {
				String nextPropName = oldClass.propDescs[i].getName();
				if ( newClass.getPropDesc( nextPropName    ) != null && // it's in the new class
					prototype.propertyMap.get( nextPropName  ) == null //  it's not in the prototype
				) {
					commonPropsNotInPrototype.add( nextPropName );
				}
			}
			DbResultItem propValuesFromOldGuy = loadProperties( oldHandle, commonPropsNotInPrototype, caller);



			// first setup insertion into DSObject table.
			StringBuilder batch = new StringBuilder( "INSERT INTO DSObject_table( handle_class, handle_index, handle_id, Object_isDeleted, Object_isSystemObj " );
			for (Iterator nameIterator = nonTextProps.keySet().iterator(); nameIterator.hasNext();) {
				String nextPropName = (String)nameIterator.next();
				batch.append(", ");
				batch.append(Utils.columnName(nextPropName, prototype.className, getClasses()));
			}

			// on Oracle the text columns are part of the insert; their values are written later by updateTextField
			if ( providerName.equals("Oracle") ) {
				for (Iterator nameIterator = textProps.keySet().iterator(); nameIterator.hasNext();) {
					String nextPropName = (String)nameIterator.next();
					batch.append(", ");
					batch.append(Utils.columnName(nextPropName, prototype.className, getClasses()));
				}
			}

			batch.append( " ) VALUES( " );
			batch.append(ClassIDMapper.fromClassName(newHandle.getClassName()));
			batch.append(", ");
			batch.append(newHandle.getIndex());
			batch.append(", ");
			batch.append(HandleHelper.idFromHandle(newHandle));
			batch.append(", 0, 0");

			for (Iterator nameIterator = nonTextProps.keySet().iterator(); nameIterator.hasNext();) {
				String nextPropName = (String)nameIterator.next();
				batch.append(", ");
				String shortName = Utils.getShortName(nextPropName);
				DSPropDesc propDesc = Utils.getPropDesc(newClass, shortName);
				batch.append(Utils.prepValueForSQL(nonTextProps.get(shortName), propDesc, providerName));
			}

			// placeholder values for the Oracle text columns
			if (providerName.equals("Oracle")) {
				for ( Iterator nameIterator = textProps.keySet().iterator(); nameIterator.hasNext(); ) {
					String nextPropName = (String)nameIterator.next();
					batch.append(", ' '");
				}
			}

			batch.append(")");

			if (logger.isDebugEnabled()) {
				logger.debug(" Here's the batch statement for changeObjectType's DSObject stuff: " + batch.toString());
			}
			batchStrings.add( batch.toString() );

			
			// delete old guy from DSObject table.
			batch = new StringBuilder( "DELETE FROM DSObject_table WHERE handle_class = " );
			batch.append( ClassIDMapper.fromClassName( oldHandle.getClassName() ) );
			batch.append( " AND handle_index = " );
			batch.append( oldHandle.getIndex() );
			if ( logger.isDebugEnabled() ) {
				logger.debug( " Here's the batch statement for changeObjectType to delete the old handle: " + batch.toString() );
			}
			batchStrings.add( batch.toString() );
					
			// delete instance props of the old guy that have no equivalent prop in the new class.
			for ( int i=0; i < oldClass.propDescs.length; i++) {
				if ( newClass.getPropDesc( oldClass.propDescs[i].getName() ) == null ) {
					batch = new StringBuilder( "DELETE FROM " );
					batch.append( "DSProp_table" );	
					batch.append( " WHERE handle_class = " );
					batch.append( ClassIDMapper.fromClassName( oldHandle.getClassName() ) );
					batch.append( " AND handle_index = " );
					batch.append( oldHandle.getIndex() );
					batch.append( " AND propName = '" );
					batch.append( oldClass.propDescs[i].getName()  );
					batch.append( "'" );
					if ( logger.isDebugEnabled() ) {
						logger.debug( " Here's the batch statement for changeObjectType's step to remove non-existent instance properties from DSProp_table because the new class doesn't have them and the old class did: " + batch.toString() );
					}
					batchStrings.add( batch.toString() );
				}
			}



			// update DSProp table
			batch = new StringBuilder( "UPDATE DSProp_table SET handle_class = " );
			batch.append( ClassIDMapper.fromClassName( newHandle.getClassName() ) );
			batch.append( ", handle_index = " );
			batch.append( newHandle.getIndex() );
			batch.append( " WHERE handle_class = " );
			batch.append( ClassIDMapper.fromClassName( oldHandle.getClassName() ) );
			batch.append( " AND handle_index = " );
			batch.append( oldHandle.getIndex() );
			if ( logger.isDebugEnabled() ) {
				logger.debug( " Here's the batch statement for changeObjectType's DSProp_table update: " + batch.toString() );
			}
			batchStrings.add( batch.toString() );

			// update InstanceStringTable
			batch = new StringBuilder( "UPDATE InstanceStringTable SET handle_id = " );
			batch.append( HandleHelper.idFromHandle( newHandle ) );
			batch.append( " WHERE handle_id = " );
			batch.append( HandleHelper.idFromHandle( oldHandle ) );
			if ( logger.isDebugEnabled() ) {
				logger.debug( " Here's the batch statement for changeObjectType's instance string table update: " + batch.toString() );
			}

			// update Link_table (source_id)
			batch = new StringBuilder( "UPDATE Link_table SET source_id = " );
			batch.append( HandleHelper.idFromHandle( newHandle ) );
			batch.append( " WHERE source_class = " );
			batch.append( ClassIDMapper.fromClassName( oldHandle.getClassName() ) );
			batch.append( " AND source_index = " );
			batch.append( oldHandle.getIndex() );
			if ( logger.isDebugEnabled() ) {
				logger.debug( " Here's the batch statement for changeObjectType's source_id link update: " + batch.toString() );
			}
			batchStrings.add( batch.toString() );

			// update link_table (destination_id)
			batch = new StringBuilder( "UPDATE Link_table SET destination_id = " );
			batch.append( HandleHelper.idFromHandle( newHandle ) );
			batch.append( " WHERE destination_class = " );
			batch.append( ClassIDMapper.fromClassName( oldHandle.getClassName() ) );
			batch.append( " AND destination_index = " );
			batch.append( oldHandle.getIndex() );
			if ( logger.isDebugEnabled() ) {
				logger.debug( " Here's the batch statement for changeObjectType's destinationid link update: " + batch.toString() );
			}
			batchStrings.add( batch.toString() );
			
			// update link_table (source handle)
			batch = new StringBuilder( "UPDATE Link_table SET source_class = " );
			batch.append( ClassIDMapper.fromClassName( newHandle.getClassName() ) );
			batch.append( ", source_index = " );
			batch.append( newHandle.getIndex() );
			batch.append( " WHERE source_class = " );
			batch.append( ClassIDMapper.fromClassName( oldHandle.getClassName() ) );
			batch.append( " AND source_index = " );
			batch.append( oldHandle.getIndex() );
			if ( logger.isDebugEnabled() ) {
				logger.debug( " Here's the batch statement for changeObjectType's source link update: " + batch.toString() );
			}
			batchStrings.add( batch.toString() );
			
			// update link_table (destination handle)
			batch = new StringBuilder( "UPDATE Link_table SET destination_class = " );
			batch.append( ClassIDMapper.fromClassName( newHandle.getClassName() ) );
			batch.append( ", destination_index = " );
			batch.append( newHandle.getIndex() );
			batch.append( " WHERE destination_class = " );
			batch.append( ClassIDMapper.fromClassName( oldHandle.getClassName() ) );
			batch.append(" AND destination_index = " );
			batch.append( oldHandle.getIndex() );
			if ( logger.isDebugEnabled() ) {
				logger.debug( " Here's the batch statement for changeObjectType's destination link update: " + batch.toString() );
			}
			batchStrings.add( batch.toString() );


			// ACL
			// update handle_id 
			batch = new StringBuilder( "UPDATE ACL_table SET handle_id = " );
			batch.append( HandleHelper.idFromHandle( newHandle ) );
			batch.append( " WHERE handle_class = " );
			batch.append( ClassIDMapper.fromClassName( oldHandle.getClassName() ) );
			batch.append( " AND handle_index = " );
			batch.append( oldHandle.getIndex() );
			if ( logger.isDebugEnabled() ) {
				logger.debug( " Here's the batch statement for changeObjectType's ACL handle_id update: " + batch.toString() );
			}
			batchStrings.add( batch.toString() );

			// update handle
			batch = new StringBuilder( "UPDATE ACL_table SET handle_class = " );
			batch.append( ClassIDMapper.fromClassName( newHandle.getClassName() ) );
			batch.append( ", handle_index = " );
			batch.append( newHandle.getIndex() );
			batch.append( " WHERE handle_class = " );
			batch.append( ClassIDMapper.fromClassName( oldHandle.getClassName() ) );
			batch.append( " AND handle_index = " );
			batch.append( oldHandle.getIndex() );
			if ( logger.isDebugEnabled() ) {
				logger.debug( " Here's the batch statement for changeObjectType's ACL handle update: " + batch.toString() );
			}
			batchStrings.add( batch.toString() );

			// update user_group handle
			batch = new StringBuilder( "UPDATE ACL_table SET user_group_class = " );
			batch.append( ClassIDMapper.fromClassName( newHandle.getClassName() ) );
			batch.append( ", user_group_index = " );
			batch.append( newHandle.getIndex() );
			batch.append( " WHERE user_group_class = " );
			batch.append( ClassIDMapper.fromClassName( oldHandle.getClassName() ) );
			batch.append( " AND user_group_index = " );
			batch.append( oldHandle.getIndex() );
			if ( logger.isDebugEnabled() ) {
				logger.debug( " Here's the batch statement for changeObjectType's ACL principal update: " + batch.toString() );
			}
			batchStrings.add( batch.toString() );

			// handle the modified_by stuff
			batch = new StringBuilder( "DELETE FROM Link_table WHERE source_class = ");
			batch.append(ClassIDMapper.fromClassName(newHandle.getClassName()));
			batch.append(" AND source_index = ");
			batch.append(newHandle.getIndex());
			batch.append( " AND linkType = 12 ");
			if ( logger.isDebugEnabled() ) {
				logger.debug( " Here's the batch statement for changeObjectType to get rid of old modified_by: " + batch.toString() );
			}
			batchStrings.add( batch.toString() );

			batch = new StringBuilder( "INSERT INTO Link_table ( source_class, source_index, source_id, source_isDeleted, linkType, destination_class, destination_index, destination_id, destination_isDeleted ) VALUES ( ");
			batch.append( ClassIDMapper.fromClassName( newHandle.getClassName() ) );
			batch.append( "," );
			batch.append( newHandle.getIndex() );
			batch.append( ", " );
			batch.append( HandleHelper.idFromHandle( newHandle ) );
			batch.append( ",0,12," );
			batch.append( ClassIDMapper.fromClassName( caller.getPrincipalHandle().getClassName() ) );
			batch.append( "," );
			batch.append( caller.getPrincipalHandle().getIndex() );
			batch.append( "," );
			batch.append( HandleHelper.idFromHandle( caller.getPrincipalHandle() ) );
			batch.append( ",0)" );
			if ( logger.isDebugEnabled() ) {
				logger.debug( " Here's the batch statement for changeObjectType to set the new modified_by: " + batch.toString() );
			}
			batchStrings.add( batch.toString() );
			
			
			retryableExecuteBatch( statement, batchStrings );


			for ( Iterator textIter = textProps.keySet().iterator(); textIter.hasNext(); ) {
				String fullPropName = (String)textIter.next();
				String textValue = (String)textProps.get( fullPropName );
				updateTextField( newHandle, fullPropName, textValue, statement );
			}

			if ( maybeInstanceProperties.size() > 0 ) {
				storeInstanceProperties( newHandle, newClass, maybeInstanceProperties, null, null, caller, statement );
			}
			
			
			saveProperties( newHandle, propValuesFromOldGuy.getProperties(), caller, false );


        } catch ( SQLException e ) {
			logger.error("Got this exception: "+e.getClass().getName()+" with this message: "+e.getMessage()+" while running one of the 'changeObjectType' batch updates");
			throw new DatabaseException( 1500, "Database trouble doing changeObjectClass" );
        } finally {
			if ( rs != null ) {
				try {
					rs.close();
				} catch ( SQLException e ) { }
            }
            closeStatement(statement);
        }
    }
  // delete methods *****************************************************************************

  /**
   * Marks the given handles and their auto-delete descendants deleted. Returns the deleted
   * items and the skipped items.
   */
  public DbResultIterator[] deleteObjects(DSHandle[] handles, DbSelectSetFH selectListDeleted,
      DSSelectSet selectListNotDeleted, boolean alsoDeleteChildren, DbMembership caller)
      throws DatabaseException, DSException, DSAuthorizationException {

    // make sure you don't pass dupes...
    HashSet handlesSet = new HashSet();
    for (int i = 0; i < handles.length; i++) {
      handlesSet.add(handles[i]);
    }
    if (handlesSet.size() != handles.length) {
      handles = (DSHandle[])handlesSet.toArray(new DSHandle[handlesSet.size()]);
    }

    // get actual select list (which must include deleted)
    DSSelectSet selectList = selectListDeleted.getPropsSelectSet();

    //Lets put in null handling for selectLists
    selectList = Utils.fixNullSelectList(selectList, handles, getClasses(), false);
    selectListNotDeleted = Utils.fixNullSelectList(selectListNotDeleted, handles,
                                                   getClasses(), false);

    //Add all fields from selectListNotDeleted.
    Iterator iter = selectListNotDeleted.iterator();
    while (iter.hasNext()) {
      selectList.add((String)iter.next());
    }

    // carry out work with one statement
    Statement s = getStatement();

    DbResultIterator[] results = new DbResultIterator[2];

    try {

      // check permissions
      int outcome = Utils.hasPermission(handles, caller, 1,
                                        s, 0, 0);
      if (outcome != 1) {
        if (outcome == 2)
        {
          results[0] = new DbResultIterator();
          results[1] = new DbResultIterator();
          return results;
        }
        else if (outcome == 0)
          throw new DSAuthorizationException(5,
                                             "Must have manage permission on all objects.");
        else if (outcome == 5)
          throw new DatabaseException(6,
                                      "List of handles to delete can't include both deleted "
                                      + "and undeleted objects at this time.");
        else if (outcome == -1)
          throw new DatabaseException(3,
                                      "One or more invalid handles");
        else if (outcome == 3)
          throw new DatabaseException(6,
                                      "Can't delete a system object");
        else if (outcome == 4)
          throw new DatabaseException(6,
                                      "Can't delete an object which has been declared a record.");
        else
          throw new DatabaseException(6,
                                      "One or more objects is deleted, system object, or record.");
      }

      // based on whether deleting all children as well, get list of parents and properties
      String[] deleteLinks = null;
      String[] deleteAndRequired = null;

      if (alsoDeleteChildren) {
        deleteLinks = autoDeleteLinks();
        deleteAndRequired = deleteAndRequiredLinks();
      }
      else {
        deleteLinks = autoDeleteNotContainerLinks();
        deleteAndRequired = deleteAndRequiredNotContainerLinks();
      }

      // get the handles candidates to be marked deleted with the current user set
      HashSet candidates = Utils.getDeleteCandidates(handlesSet,
                                                     deleteLinks,
                                                     0,
                                                     true, 1,
                                                     caller,
                                                     s,
                                                     b.getLinkChunkSize(),
                                                     getClasses(), false, null);

      DSHandle[] candidatesArray = (DSHandle[])candidates.toArray(new DSHandle[candidates.size()]);

      HandleLinkTuple[] candidatesWithParents =
               Utils.getLinkParents(candidatesArray,
                                    deleteAndRequired,
                                    selectList,
                                    0,
                                    getClasses(),
                                    s,
                                    providerName,
                                    b.getLinkChunkSize(),
                                    -1);

      // special case if user specifies handle with no parents
      candidatesWithParents = getPropsIfNoParents(handles, candidatesWithParents, selectList, s);

      // Filter out all the candidates that have required parents that are not included
      // in the delete candidate list.  These are the skipped items.
      ArrayList skipList = Utils.filterDeleteCandidates(handlesSet,
                                                        requiredLinks(),
                                                        candidates,
                                                        candidatesWithParents);

      // Create XR for the candidates that are to be deleted
      results[0] =
        makeExtendedResultIterator(handlesSet, candidates,
                                   candidatesWithParents, selectListDeleted, false);

      // Create XR iter for candidates that are not to be deleted
      // Beyond the threshold only the handles are sent back.
      DbResultIterator skippedItems = new DbResultIterator();
      for (int i=0; i<skipList.size(); i++)
      {
        HandleLinkTuple skipItem = (HandleLinkTuple)skipList.get(i);
        if (threshold != -1 && i > threshold)
        {
          HashMap addMap = new HashMap();
          skippedItems.add(new DbResultItem(skipItem.getChild(), addMap));
        }
        else
        {
          skippedItems.add(new DbResultItem(skipItem.getChild(),
                                            Utils.extractSelected(selectListNotDeleted,
                                                                  skipItem.getProperties())));
        }
      }
      results[1] = skippedItems;

      if (candidates.size() > 0) {

        // handle any object marked as a record: require expunge
        if (Utils.careAboutRecords(candidates, getClasses())) {
          assureNoRecords(candidates, s);
        }

        //Batch up the sql and execute it all at once.
        ArrayList batchStrings = new ArrayList();
        // mark any remaining candidates as deleted
        Utils.getMarkDeleteRestoreSQL(candidates,
                                 1,
                                 caller.getPrincipalHandle(),
                                 providerName,
                                 b.getTermsChunkSize(),
                                 batchStrings, null);

        int[] updateCounts = new int[] {0, 0};

        try {
          // Add the existing properties to the result here.  Then start
          // the transaction and execute the batch.
          Utils.addPropertiesToResult(results[0], selectList, s,
                                      caller.getPrincipalHandle(), getClasses(), instancePropDescs,
                                      b.getBulkLoadChunkSize());
          Utils.addPropertiesToResult(results[1], selectListNotDeleted, s,
                                      caller.getPrincipalHandle(), getClasses(), instancePropDescs,
                                      b.getBulkLoadChunkSize());
          beginTransaction();
          System.currentTimeMillis();
          updateCounts = retryableExecuteBatch(s, batchStrings);
          commit();
        }
        catch (Exception e)
        {
          rollback();
          logger.error("Got this exception doing the deleteObject set deleted: " +
                       e.getClass().getName() + " with this message: " + e.getMessage());
          e.printStackTrace();
        }

        if (updateCounts[0] == 0) {
          throw new DSAuthorizationException(1510,
                                             "can't write or doesn't exist ");
        }
      }
    }
    finally {
      closeStatement(s);
    }

    return results;
  }
  /**
   * Generates the result from a handle list.
   *
   * @param roots The handles the delete was requested for; their ancestors are reported.
   * @param candidates The handles to report.
   * @param candidatesWithParents The candidates with their properties.
   * @param selectList The select list of the deleted items.
   * @param expungedOnlyDeleted If true, we only report items that were already deleted because
   *     we expunged only part of a deleted object tree.
   * @exception DatabaseException If the result cannot be constructed.
   */
  private DbResultIterator makeExtendedResultIterator(
                    HashSet roots,
                    HashSet candidates,
                    HandleLinkTuple[] candidatesWithParents,
                    DbSelectSetFH selectList,
                    boolean expungedOnlyDeleted)
  throws DatabaseException {

    DbResultIterator deleteItems = new DbResultIterator();

    try {
      // get the map out of the return list
      HashMap propsMap = new HashMap();
      for (int i = 0; i < candidatesWithParents.length; i++) {
        DSHandle candidate = candidatesWithParents[i].getChild();
        propsMap.put(candidate, candidatesWithParents[i].getProperties());
      }

      // make result entries
      Iterator propsIter = propsMap.entrySet().iterator();
      while (propsIter.hasNext()) {

        Map.Entry nextEntry = (Map.Entry)propsIter.next();

        // extract information
        DSHandle candidate = (DSHandle)nextEntry.getKey();
        Map props = (Map)nextEntry.getValue();

        //Skip non-candidates.
        if (candidates.contains( candidate ) )
        {
          if(logger.isDebugEnabled())
          {
            logger.debug("Making item for " + candidate);
          }
          DSHandle[] ancestors = null;
          DSAclEntry[] acl = null;
          DSLinkTuple[] candidateLinks = null;

          // return ACLs of deleted objects
          acl = getAclEntriesInternal(candidate);
          // get the ancestors of the delete
          if (roots.contains(candidate)) { // get your parents
            DbResultIterator iter = getParentsOfDeleted(candidate,
                                                        ancestorLinks(),
                                                        true,
                                                        DSSelectSet.NO_PROPERTIES,
                                                        null);

            ancestors = new DSHandle[iter.size()];
            int j = 0;
            while (iter.hasNext()) {
              ancestors[j++] = iter.next().getHandle();
              if(logger.isDebugEnabled())
              {
                logger.debug("  ancestor: " + ancestors[j-1]);
              }
            }
          }
          // construct result object
          deleteItems.add(new DbResultExtendedItem(
              candidate, props,
              ancestors,
              candidateLinks,
              acl,
              expungedOnlyDeleted
              ));
        }
      }
      return deleteItems;

    } catch (DSException e) {
      logger.error("Got this exception making the delete/expunge objects iterator: " +
                   e.getClass().getName() + " with this message: " + e.getMessage());
      e.printStackTrace();
      throw new DatabaseException(e.errorCode,
                                  "Trouble constructing delete information.");
    } catch (Exception e) {
      logger.error("Got this exception making the delete/expunge objects iterator: " +
                   e.getClass().getName() + " with this message: " + e.getMessage());
      e.printStackTrace();
      throw new DatabaseException(1500,
                                  "Trouble constructing delete information.");
    }
  }
  /**
   * Helper method to deal with special case of user specifying a handle or
   * handles with no parents.  They never show up when you ask for the parents, so
   * the response is based on the given handles instead of what comes back with
   * links.
   */
  private HandleLinkTuple[] getPropsIfNoParents(DSHandle[] handles,
                                                HandleLinkTuple[] candidatesWithParents,
                                                DSSelectSet selectList,
                                                Statement s)
  throws DatabaseException, DSException, DSAuthorizationException
  {
    // load up candidates into hashtable
    HashMap candidateHash = new HashMap();
    for (int i=0; i < candidatesWithParents.length; i++)
    {
      candidateHash.put(candidatesWithParents[i].getChild(),
                        candidatesWithParents[i]);
    }

    // see if any given handle isn't in there.
    ArrayList adds = new ArrayList();
    for (int i=0; i < handles.length; i++)
    {
      if (candidateHash.get(handles[i]) == null)
        adds.add(handles[i]);
    }

    //if not, get the properties and add the item to the list
    if (adds.size() > 0)
    {
      // Make the new result array (a copy with extra spots).
      HandleLinkTuple[] newOne =
        new HandleLinkTuple[candidatesWithParents.length + adds.size()];

      System.arraycopy(candidatesWithParents,
                       0, newOne, 0, candidatesWithParents.length);

      // now add in the new HandleLinkTuples.
      int i = candidatesWithParents.length;
      DbResultIterator iter;

      iter = loadPropertiesInner((DSHandle[])adds.toArray(new DSHandle[adds.size()]),
                                 selectList, s);

      DbResultItem item = null;
      while (iter.hasNext() )
      {
        item = iter.next();
        newOne[i++] = new HandleLinkTuple(item.getHandle(),null,
                                          item.getProperties(),null,false);
      }
      return newOne;
    }
    else
    {//Did not need to add any, just return the one we were given.
      return candidatesWithParents;
    }
  }
  /**
   * Given an object, it returns an iterator of its parents. If allAncestors==true,
   * then all ancestors along the path defined by the links are returned, else only
   * the immediate parents are returned.
   *
   * @param thisObject The object that needs it parents.
   * @param linkTypes The links names that define a path to the top of the object space.
   * @param allAncestors True to get all ancestors, false to just get the immediate
   *     parents.
   * @param selectList The properties to add to result objects.
   * @param caller The caller, may be null.
   * @return An iterator of parents
   * @exception DatabaseException If the objects cannot be found or some other problem occurs.
   * @exception DSAuthorizationException If the current user doesn't have the right to read
   *     an object.
   */
  private DbResultIterator getParentsOfDeleted(DSHandle thisObject,
                                             String[] linkTypes,
                                             boolean allAncestors,
                                             DSSelectSet selectList,
                                             DbMembership caller)
  throws DatabaseException, DSAuthorizationException
  {
    DbResultIterator nextPass, finalList;

    Statement s = getStatement();

    try {
      DSHandle[] handleArray = new DSHandle[] {thisObject};
      finalList = new DbResultIterator();

      do {
        nextPass = getNextLinkSources(handleArray, linkTypes, null, selectList, -1, false,
                                      0, s, caller);

        // merge the parents into the final list and continue with the ones it returns
        handleArray = finalList.addUnique(nextPass, false, false);

      } while (handleArray.length != 0 && allAncestors);
    } finally {
      closeStatement(s);
    }

    return finalList;
  }
    public DbResultIterator[] expungeObjects(DSHandle[] handles,
                                             DbSelectSetFH selectListExpunged,
                                             DSSelectSet selectListNotExpunged,
                                             boolean alsoDeleteChildren,
                                             DbMembership caller)
        throws DatabaseException, DSException, DSAuthorizationException
    {

        // remove handles that appear more than once
        HashSet handlesSet = new HashSet();
        boolean deletingUser = false;
        for(int i=0; i<handles.length; i++) {
            handlesSet.add(handles[i]);
            // A single User handle anywhere in the list turns on the owned-object handover further
            // down.
            if(isTypeOf(handles[i].getClassName(), "User")) {
                deletingUser = true;
            }

        }

        // The array is rebuilt only when duplicates were found. The set's iteration order then
        // decides the order of the handles from here on.
        if(handlesSet.size() != handles.length) {
            handles = (DSHandle[])handlesSet.toArray(new DSHandle[handlesSet.size()]);
        }

        DSSelectSet selectList = null;
        // The working select list always starts from null and gets its defaults here. The
        // not-expunged list is then merged into it, so links and props fetched below cover both
        // result lists.
        selectList = Utils.fixNullSelectList(selectList, handles, getClasses(), false);
        selectListNotExpunged =
            Utils.fixNullSelectList(selectListNotExpunged, handles, getClasses(),
                             false);
        // merge the not-expunged select list into the working select list
        Iterator iter = selectListNotExpunged.iterator();
        while(iter.hasNext()) {
            selectList.add((String)iter.next());
        }


        // make sure we have permission to delete
        // call with integer version of isDeleted - want to get ALL objects to delete
        // even if they are already deleted
        Statement stmt = getStatement();
        DbResultIterator[] results = {null, null};
        try {
            // A state of -1 asks for objects whatever their deleted state is. The outcome values
            // are mapped to errors below, and any value not listed falls to the last branch.
            int outcome = Utils.hasPermission(handles, caller,
                                           1,
                                           stmt, -1, 0);
            if(outcome != 1) {
                if(outcome == 0) {
                    throw new DSAuthorizationException(5,
                                                       "Must have manage permission on all objects.");
                }
                else if(outcome == 5) {
                    throw new DatabaseException(6,
                                                       "List of handles to delete can't include both deleted and" +
                                                " undeleted objects at this time.");
                }
                else if(outcome == -1) {
                    throw new DatabaseException(3,
                                                       "List of handles to delete can't include both deleted and" +
                                                " undeleted objects at this time.");
                }
                else if(outcome == 3) {
                    throw new DatabaseException(6, "Can't expunge a system object");
                }
                else if(outcome == 4) {
                    throw new DatabaseException(6, "Can't delete an object which" +
                                " has been declared a record.");
                }
                else {   // system object or record
                    throw new DatabaseException(6, "One or more objects is system object, or record.");
                }

            }

            // deleteOrRequired links -- all parents other than my delete parent, what I really have to have

            String[] deleteLinks = null;
            String[] deleteAndRequired = null;
            // Without alsoDeleteChildren, container links are left out, so the contents of a
            // container are not pulled into the expunge.
            if(alsoDeleteChildren)  {
                deleteLinks = autoDeleteLinks();
                deleteAndRequired = deleteAndRequiredLinks();
            }
            else {
                deleteLinks = autoDeleteNotContainerLinks();
                deleteAndRequired = deleteAndRequiredNotContainerLinks();
            }

            // get delete state

            int deleteState;
            ResultSet rs = null;
            try {
                StringBuilder query = new StringBuilder("SELECT /* expungeObjects */ "+b.sqlHint("expungeObjects")+" count(Object_isDeleted) AS count_deleted FROM DSObject_table WHERE ( ");
                Utils.appendHandleIDList(query, handles, 0, handles.length, "handle_id");
                query.append(" ) AND Object_isDeleted = 1");
                rs = retryableExecuteQuery(stmt,query.toString());
                rs.next();
                int count_deleted = rs.getInt("count_deleted");
                // All handles must be in the same state: either every one is deleted or none is. A
                // mixed list is rejected here, after the permission check, which also looks for a
                // similar mix.
                if(count_deleted != handles.length && count_deleted != 0) {
                    throw new DatabaseException(6,
                                                "List of handles to expunge can't include both deleted and" +
                                                " undeleted objects at this time.");

                }
                else if(count_deleted == 0) {
                    // deleteState keeps the integer form used by the candidate and link queries:
                    // -1 means none are deleted and 1 means all are deleted.
                    deleteState = -1;
                }
                else {
                    deleteState = 1;
                }
            }
            catch (SQLException e) {
                logger.error("Got this exception: "+e.getClass().getName()
                             +" with this message: "+e.getMessage());
                throw new DatabaseException(1500,
                                            "Trouble getting delete state");
            }
            finally {
                try {
                    if(rs != null) {
                        rs.close();
                    }
                }
                catch (SQLException sqle) {
                }
            }

            // include self in delete candidates to report skipped items
            HashSet candidates = Utils.getDeleteCandidates(handlesSet, deleteLinks, deleteState, true, 1,
                                                      caller, stmt, b.getLinkChunkSize(),
                                                      getClasses(), false, null);

            HandleLinkTuple[] candidatesWithParents = Utils.getLinkParents((DSHandle[])candidates.toArray(new DSHandle[candidates.size()]),
                                                                     deleteAndRequired,  selectList,  -1,
                                                                     getClasses(), stmt, providerName, b.getLinkChunkSize(), -1);

            DSHandle[] ownedDeleted = new DSHandle[0];
            HashMap ownedPropsMap = new HashMap();
            if(deletingUser) {
                // if a user is being deleted, the deleted objects it owns are kept
                // and handed over to another owner with full permissions
                ownedDeleted = Utils.findOwnedDeleted(candidatesWithParents, stmt);
                // Objects that are kept lose their parent link here, which means
                // filterDeleteCandidates treats them like the other candidates.
                if(ownedDeleted.length > 0) {
                    // we are going to act as if these objects are NOT being deleted
                    // so we first remove "have parents" connection
                    candidatesWithParents = Utils.removeTheseParents(ownedDeleted,
                                                               candidatesWithParents);
                }
            }

            // for items that have no parents at all, get the properties
            candidatesWithParents = getPropsIfNoParents(handles, candidatesWithParents, selectList, stmt);

            ArrayList skipList = Utils.filterDeleteCandidates(handlesSet, requiredLinks(),
                                                        candidates, candidatesWithParents);

            DbResultItem[] expungeItems = new DbResultItem[candidates.size()];

            // The expunged results are built before the batch deletes run. If a delete batch fails
            // afterwards, the thrown exception replaces these results.
            results[0] = makeExtendedResultIterator(handlesSet, candidates, candidatesWithParents,
                                                    selectListExpunged, (deleteState == 1)); // deleteState is int but method takes boolean

            DbResultIterator skippedItems = new DbResultIterator();
            for(int i=0; i<skipList.size(); i++) {
                HandleLinkTuple skipItem = (HandleLinkTuple)skipList.get(i);
                // Past the threshold, skipped items are reported with an empty property map so the
                // result stays small. A threshold of -1 turns this limit off.
                if(threshold != -1 && i > threshold) {
                    skippedItems.add(new DbResultItem(skipItem.getChild(), new HashMap()));
                }
                else {
                    skippedItems.add(new DbResultItem(skipItem.getChild(), Utils.extractSelected(selectListNotExpunged, skipItem.getProperties())));
                }
            }
            results[1] = skippedItems;

            if(candidates.size() > 0) {
                // Some classes can hold records. In that case assureNoRecords is asked to check
                // the candidates again before any row is deleted.
                if(Utils.careAboutRecords(candidates, getClasses())) {
                    assureNoRecords(candidates, stmt);
                }

                try {
                    // each element in this ArrayList should be a string
                    ArrayList batchStrings = new ArrayList();
                    int batchSize = b.getBatchSize();
                    int limit;

                    Iterator candidatesIter = candidates.iterator();

                    // build StatementBatch objects

                    // one for object_table
                    StringBuilder objectBatch = new StringBuilder("DELETE FROM DSObject_table WHERE handle_id =?");

                    // one for DSProp_table
                    StringBuilder propTableBatch = new StringBuilder("DELETE FROM DSProp_table WHERE handle_class = ? and handle_index=?");

                    // one for InstanceStringTable
                    StringBuilder instanceStringBatch = new StringBuilder("DELETE FROM InstanceStringTable WHERE handle_id=?");

                    // one for ACL_table
                    StringBuilder aclBatch = new StringBuilder("DELETE FROM ACL_table WHERE (handle_id = ?)");
                    // The second clause also removes ACL entries in which the deleted object is
                    // itself the grantee, such as a user or group being expunged. It matches on
                    // index and class rather than on the combined id.
                    aclBatch.append(" OR (user_group_index = ? AND user_group_class = ?)");

                    // one for Link_table
                    StringBuilder linkBatch = new StringBuilder("DELETE FROM Link_table WHERE source_id = ? OR destination_id = ?");

                    // one for isDeleted_table
                    StringBuilder isDeletedBatch = new StringBuilder("DELETE FROM isDeleted_table WHERE handle_id = ?");

                    PreparedStatement objectPstmt = getPreparedStatement(objectBatch.toString());
                    PreparedStatement propTablePstmt = getPreparedStatement(propTableBatch.toString());
                    PreparedStatement instanceStringPstmt = getPreparedStatement(instanceStringBatch.toString());
                    PreparedStatement aclPstmt = getPreparedStatement(aclBatch.toString());
                    PreparedStatement linkPstmt = getPreparedStatement(linkBatch.toString());
                    PreparedStatement isDeletedPstmt = getPreparedStatement(isDeletedBatch.toString());

                    int soFar = 0;
                    while(soFar < candidates.size()) {
                        if(soFar+batchSize > candidates.size()) {
                            limit = candidates.size();
                        }
                        else {
                            limit = soFar+batchSize;
                        }

                        for(int i=soFar; i<limit; i++) {
                            // candidatesIter is shared across all batches and is never reset. It
                            // stays aligned with soFar only because each batch consumes exactly
                            // limit - soFar handles.
                            DSHandle h = (DSHandle)candidatesIter.next();
                            long h_index = h.getIndex();
                            int h_class = ClassIDMapper.fromClassName(h.getClassName());

                            // populate batch with objects to delete
                            try {
                                // object table delete
                                objectPstmt.setLong(1, HandleHelper.getIDFromComponents(h_class, h_index));
                                objectPstmt.addBatch();

                                // propTable delete
                                propTablePstmt.setLong(1, h_class);
                                propTablePstmt.setLong(2, h_index);
                                propTablePstmt.addBatch();

                                // instanceStringTable delete
                                instanceStringPstmt.setLong(1, HandleHelper.idFromHandle(h));
                                instanceStringPstmt.addBatch();

                                // ACL delete
                                aclPstmt.setLong(1, HandleHelper.getIDFromComponents(h_class, h_index));
                                aclPstmt.setLong(2, h_index);
                                aclPstmt.setLong(3, h_class);
                                aclPstmt.addBatch();


                                // link table delete
                                linkPstmt.setLong(1, HandleHelper.getIDFromComponents(h_class, h_index));
                                linkPstmt.setLong(2, HandleHelper.getIDFromComponents(h_class, h_index));
                                linkPstmt.addBatch();

                                // isDeleted_table delete
                                isDeletedPstmt.setLong(1, HandleHelper.idFromHandle(h));
                                isDeletedPstmt.addBatch();
                            }
                            catch (SQLException sqle) {
                                logger.error("Error setting preparedStatement parameters: "+sqle.getClass().getName()+" with this message: "+sqle.getMessage());
                            }
                        }

                        try {
                            beginTransaction();

                            // batchStrings is never filled in this method, so this plain-statement
                            // batch is skipped here.
                            if(batchStrings.size() > 0) {
                                retryableExecuteBatch(stmt, batchStrings);
                            }

                            if(logger.isDebugEnabled()) {
                                logger.debug(" processing Batch: "+objectBatch.toString());

                            }

                            retryableExecuteBatch(objectPstmt, objectBatch.toString());
                            if(logger.isDebugEnabled()) {
                                logger.debug(" processing Batch: "+propTableBatch.toString());

                            }

                            retryableExecuteBatch(propTablePstmt, propTableBatch.toString());

                            if(logger.isDebugEnabled()) {
                                logger.debug(" processing Batch: "+instanceStringBatch.toString());

                            }

                            retryableExecuteBatch(instanceStringPstmt, instanceStringBatch.toString());

                            if(logger.isDebugEnabled()) {
                                logger.debug(" processing Batch: "+aclBatch.toString());

                            }

                            retryableExecuteBatch(aclPstmt, aclBatch.toString());

                            if(logger.isDebugEnabled()) {
                                logger.debug(" processing Batch: "+linkBatch.toString());

                            }

                            retryableExecuteBatch(linkPstmt, linkBatch.toString());

                            if(logger.isDebugEnabled()) {
                                logger.debug(" processing Batch: "+isDeletedBatch.toString());

                            }
                            retryableExecuteBatch(isDeletedPstmt, isDeletedBatch.toString());

                            commit();
                            // soFar moves forward by batchSize even on the last, shorter batch.
                            // Example: with 7 candidates and batchSize 3, soFar goes 0, 3, 6, 9,
                            // and the loop ends once soFar is at least candidates.size().
                            soFar += batchSize;
                        }
                        catch (Exception e) {
                            rollback();
                            closeThisPreparedStatement(objectPstmt);
                            closeThisPreparedStatement(propTablePstmt);
                            closeThisPreparedStatement(instanceStringPstmt);
                            closeThisPreparedStatement(aclPstmt);
                            closeThisPreparedStatement(linkPstmt);
                            closeThisPreparedStatement(isDeletedPstmt);

                            throw e;
                        }

                    }
                    closeThisPreparedStatement(objectPstmt);
                    closeThisPreparedStatement(propTablePstmt);
                    closeThisPreparedStatement(instanceStringPstmt);
                    closeThisPreparedStatement(aclPstmt);
                    closeThisPreparedStatement(linkPstmt);
                    closeThisPreparedStatement(isDeletedPstmt);


                    // Properties are reloaded only when owned deleted objects were kept. Before
                    // this, only the items without parents received properties through
                    // getPropsIfNoParents.
                    if(ownedDeleted.length > 0) {
                        Utils.addPropertiesToResult(results[0], selectList, stmt, caller.getPrincipalHandle(), getClasses(), instancePropDescs, b.getBulkLoadChunkSize());
                        Utils.addPropertiesToResult(results[1], selectListNotExpunged, stmt, caller.getPrincipalHandle(), getClasses(), instancePropDescs, b.getBulkLoadChunkSize());
                    }

                    // This second phase runs only after every delete batch has committed. It hands
                    // each owned deleted object to a fixed principal, with class 3 and index 2 in
                    // the link and ACL statements below.
                    StringBuilder aclBatch2 = new StringBuilder("DELETE FROM ACL_table WHERE handle_id = ?");
                    // The existing ACL row for that principal is removed first, so the insert
                    // below does not duplicate it.
                    aclBatch2.append(" AND user_group_index = 2 AND user_group_class = 3");

                    // adds an owner link from each owned deleted object to the new owner
                    StringBuilder linkBatch2 = new StringBuilder("INSERT INTO Link_table( source_class, source_index, source_id, source_isDeleted, linkType, destination_class, destination_index, destination_id, destination_isDeleted )");
                    // Only the source columns and the link type are bound. The owner destination
                    // and both isDeleted flags are literals.
                    linkBatch2.append("VALUES(?,?,?,1,?,3,2,20003,0)");

                    StringBuilder insertAcl = new StringBuilder("INSERT INTO ACL_table ( handle_class, handle_index, handle_id, Object_isDeleted, user_group_class, user_group_index, searcher, reader, writer, manager, writeLinked, readLinked, readHistory )");

		    // The fixed principal gets searcher, reader, writer and manager rights on each kept
		    // object, with none of the linked or history rights. Object_isDeleted stays 1.
		    insertAcl.append("VALUES(?,?,?,1,3,2,1,1,1,1,0,0,0)");


                    PreparedStatement deleteAclPstmt = getPreparedStatement(aclBatch2.toString());
                    PreparedStatement updateLinkPstmt = getPreparedStatement(linkBatch2.toString());
                    PreparedStatement insertAclPstmt = getPreparedStatement(insertAcl.toString());

                    soFar = 0;
                    // This uses the same batch-per-transaction pattern as the deletes. When
                    // ownedDeleted is empty, the statements are prepared and closed without
                    // running.
                    while(soFar < ownedDeleted.length) {
                        if(soFar+batchSize > ownedDeleted.length) {
                            limit = ownedDeleted.length;
                        }
                        else {
                            limit = soFar+batchSize;
                        }

                        for(int i=soFar; i<limit; i++) {
                            // hand each owned deleted object over to the new owner
                            long odIndx = ownedDeleted[i].getIndex();
                            int odCls = ClassIDMapper.fromClassName(ownedDeleted[i].getClassName());
                            deleteAclPstmt.setLong(1, HandleHelper.getIDFromComponents(odCls, odIndx));

                            deleteAclPstmt.addBatch();

                            updateLinkPstmt.setLong(1, odCls);
                            updateLinkPstmt.setLong(2, odIndx);
                            updateLinkPstmt.setLong(3, HandleHelper.getIDFromComponents(odCls, odIndx));
                            updateLinkPstmt.setLong(4, LinkIDMapper.fromLinkName("owner"));
                            updateLinkPstmt.addBatch();

                            insertAclPstmt.setLong(1, odCls);
                            insertAclPstmt.setLong(2, odIndx);
                            insertAclPstmt.setLong(3, HandleHelper.getIDFromComponents(odCls, odIndx));
                            insertAclPstmt.addBatch();


                        }

                        try {
                            beginTransaction();
                            if(logger.isDebugEnabled()) {
                                logger.debug(" processing Batch: "+aclBatch2.toString());
                            }
                            retryableExecuteBatch(deleteAclPstmt, aclBatch2.toString());
                            if(logger.isDebugEnabled()) {
                                logger.debug(" processing Batch: "+linkBatch2.toString());
                            }
                            retryableExecuteBatch(updateLinkPstmt, linkBatch2.toString());
                            if(logger.isDebugEnabled()) {
                                logger.debug(" processing Batch: "+insertAcl.toString());
                            }
                            retryableExecuteBatch(insertAclPstmt, insertAcl.toString());
                            commit();
                            soFar += batchSize;
                        }
                        catch (Exception e) {
                            rollback();
                            closeThisPreparedStatement(deleteAclPstmt);
                            closeThisPreparedStatement(updateLinkPstmt);
                            closeThisPreparedStatement(insertAclPstmt);
                            throw e;
                        }
                    }
                    closeThisPreparedStatement(deleteAclPstmt);
                    closeThisPreparedStatement(updateLinkPstmt);
                    closeThisPreparedStatement(insertAclPstmt);
                }
                catch (Exception e) {
                    logger.error("Got this exception on expunge: "+e.getClass().getName()+" with this message: "+e.getMessage());
                    e.printStackTrace();
                    // Every failure during the delete phases, including authorization errors
                    // thrown from assureNoRecords, comes out as a DatabaseException with code
                    // 1510.
                    throw new DatabaseException(1510, "expunge", e);
                }
            }


        }
        finally {
            // The shared statement is closed on every path, including when an early permission
            // exception is thrown.
            closeStatement(stmt);
        }
        return results;
    }
    public DbResultIterator getDeleteContainees(DSHandle handle,
						DSSelectSet selectList,
						DbMembership caller)
	throws DatabaseException, DSException , DSAuthorizationException
    {
        Statement stmt = getStatement();
        try {
            // delete objects that would be deleted plus objects that have no parents other than the
            // link we are deleting over

            int outcome = Utils.hasPermission(handle, caller,
                                              1,
                                              stmt, 0, 0);
            // Outcomes other than 1, 2, 0 and 3 raise no error here, and the method goes on as if
            // permission was granted.
            if(outcome != 1) {
                if(outcome == 2) {
                    // empty iterator
                    return new DbResultIterator();
                }
                else if(outcome == 0) {
                    throw new DSAuthorizationException(0,
                                                       "lacking delete permission");
                }
                else if(outcome == 3) {
                    throw new DatabaseException(6, "Can't delete a system object");
                }
            }

            HashSet handleSet = new HashSet(1);
            handleSet.add(handle);
            // A delete state of 0 is passed here, while expungeObjects passes -1 or 1. Container
            // links are always followed in this method.
            HashSet candidates = Utils.getDeleteCandidates(handleSet, autoDeleteLinks(), 0,
                                                      true, 1, caller, stmt, b.getLinkChunkSize(), getClasses(), false, null);
            DSHandle[] candidatesArray = (DSHandle[])candidates.toArray(new DSHandle[candidates.size()]);
            HandleLinkTuple[] candidatesWithParents = Utils.getLinkParents(candidatesArray, deleteAndRequiredLinks(),
                                                                     selectList, 0,
                                                                     getClasses(), stmt, providerName, b.getLinkChunkSize(), threshold);

            // for items that have no parents at all, get the properties
            candidatesWithParents = getPropsIfNoParents(new DSHandle[]{handle}, candidatesWithParents, selectList, stmt);
            // The returned skip list is ignored. The call is kept for its effect on candidates,
            // which the loop below reads to choose what to report.
            Utils.filterDeleteCandidates(handleSet, requiredLinks(), candidates, candidatesWithParents);

            DbResultIterator candidateItems = new DbResultIterator();
            for(int i=0; i<candidatesWithParents.length; i++) {
                DSHandle candidate = candidatesWithParents[i].getChild();
                if(candidates.contains(candidate)) {
                    candidateItems.add(new DbResultItem(candidate, candidatesWithParents[i].getProperties()));
                }
            }
            // The rows fetched for the candidates are then filled in with the properties the
            // caller asked for.
            Utils.addPropertiesToResult(candidateItems, selectList, stmt, caller.getPrincipalHandle(), getClasses(), instancePropDescs, b.getBulkLoadChunkSize());

            return candidateItems;
        }
        finally {
            closeStatement(stmt);
        }
    }
    public int[] deleteContaineesCount(DSHandle handle,
				       DbMembership caller)
	throws DatabaseException, DSException , DSAuthorizationException {

        Statement stmt = getStatement();
        try {
            // delete objects that would be deleted plus objects that have no parents other than the
            // link we are deleting over

            int outcome = Utils.hasPermission(handle, caller,
                                           1,
                                           stmt, 0, 0);
            if(outcome != 1) {
                if(outcome == 2) {
                    // nothing to delete
                    return new int[]{0, 0};
                }
                else if(outcome == 0) {
                    throw new DSAuthorizationException(0,
                                                       "lacking delete permission");
                }
                else if(outcome == 3) {
                    throw new DatabaseException(6, "Can't delete a system object");
                }
            }


            HashSet handleSet = new HashSet(1);
            handleSet.add(handle);

            HashSet candidates = Utils.getDeleteCandidates(handleSet, autoDeleteLinks(), 0,
                                                      true, 1, caller, stmt, b.getLinkChunkSize(), getClasses(), false, null);
            DSHandle[] candidatesArray = (DSHandle[])candidates.toArray(new DSHandle[candidates.size()]);
            // No properties are requested, because only the counts are needed.
            HandleLinkTuple[] candidatesWithParents = Utils.getLinkParents(candidatesArray, deleteAndRequiredLinks(),
                                                                     DSSelectSet.NO_PROPERTIES, 0,
                                                                     getClasses(), stmt, providerName, b.getLinkChunkSize(), threshold);

            ArrayList skipList = Utils.filterDeleteCandidates(handleSet, requiredLinks(), candidates, candidatesWithParents);
            // The first number is how many objects would be deleted after filtering, and the
            // second is how many would be skipped.
            return new int[]{candidates.size(), skipList.size()};
        }
        finally {
            closeStatement(stmt);
        }
    }
    /**
     * Get all of the objects in the repository that are marked deleted and
     * are readable.
     * 
     * @param selectList      SelectList indicating properties to load
     * @param caller          Calling session
     * @return                the deleted objects
     */
    public DbResultIterator deletedObjects(DSSelectSet selectList, DbMembership caller) throws DatabaseException {
        selectList = Utils.fixNullSelectList(selectList, (String[]) null, getClasses(), false);

        StringBuilder query = new StringBuilder();
        query.append("SELECT ");
        query.append(Utils.generateSelect(selectList, getClasses(), true, null));
        query.append("FROM DSObject_table, isDeleted_table ");
        query.append("WHERE DSObject_table.handle_id = isDeleted_table.handle_id ");

        if (logger.isDebugEnabled()) {
            logger.debug("Here's the deletedObjects query string: " + query.toString());
        }

        Statement s = getStatement();
        ResultSet rs = null;

        try {
            // do the big query
            try {
                rs = retryableExecuteQuery(s, query.toString());
            } catch (Exception e) {
                logger.error("Got this exception doing the deletedObjects query: " + e.getClass().getName() + " with this message: " + e.getMessage());
                e.printStackTrace();
                throw new DatabaseException(1501, "Error doing the deletedObjects query", e);
            }

            // put all the results into the temp object list
            Map resultsMap = null;
            try {
                // The results are keyed by DSHandle, which is what allows filtering by handle
                // afterwards.
                resultsMap = Utils.retrieveResults(rs, selectList, getClasses(), providerName, 0, threshold, false);
            } catch (SQLException e) {
                logger.error("DbConnection.deletedObjects: caught exception " + e.getClass().getName() + " with message: " + e.getMessage() + ", while retrieving results from this query: " + query.toString());
                throw new DatabaseException(1502, "Error enumerating SQL result", e);
            }

            // keep only the objects the caller may read
            DSHandle[] handles = (DSHandle[]) resultsMap.keySet().toArray(new DSHandle[resultsMap.size()]);
            // Content admins see every deleted object. Everyone else gets only the handles that
            // pass canReadOrSearchAll.
            DSHandle[] canReadThese = handles;

            if (!caller.isContentAdmin()) {
                canReadThese = Utils.canReadOrSearchAll(handles, 1, b.getLinkChunkSize(), caller, s, providerName, 4, true);
            }

            DbResultIterator results = new DbResultIterator();

            // Results keep the order of canReadThese. Every handle in it came from resultsMap's
            // keys, so each lookup returns the item loaded for that handle.
            for (int i = 0; i < canReadThese.length; i++) {
                results.add((DbResultItem) resultsMap.get(canReadThese[i]));
            }

            // Extra properties are loaded after filtering, so unreadable objects are never bulk
            // loaded.
            Utils.addPropertiesToResult(results, selectList, s, caller.getPrincipalHandle(), getClasses(), instancePropDescs, b.getBulkLoadChunkSize());

            return results;
        } finally {
            try {
                // The result set is closed before its statement. Errors while closing are ignored
                // so the original exception is kept.
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException sqle) {
            }

            closeStatement(s);
        }
    }
    public DbResultIterator deletedObjectsJOINED(DSSelectSet selectList, DbMembership caller) throws DatabaseException {
        selectList = Utils.fixNullSelectList(selectList, (String[]) null, getClasses(), false);

        StringBuilder query = new StringBuilder();

        // don't send this hint if text values will be loaded
        if (Utils.hasTextFields(selectList, classes)) {
            query.append("SELECT ");
        } else {
            query.append("SELECT /* deletedObjects */ " + b.sqlHint("deletedObjects") + " DISTINCT ");
        }

        query.append(Utils.generateSelect(selectList, getClasses(), true, null));
        query.append("FROM DSObject_table, ACL_table ");

        query.append("WHERE DSObject_table.handle_index = ACL_table.handle_index AND ");
        query.append("      DSObject_table.handle_class = ACL_table.handle_class AND ");
        // Unlike deletedObjects, this variant checks the Object_isDeleted flag and filters by ACL
        // membership in SQL instead of filtering the handles afterwards.
        query.append("( DSObject_table.Object_isDeleted = 1 ) ");

        // where clause with membership stuff
        query.append("AND ( ");
        query.append(Utils.appendMembership(caller, 4));
        query.append(" )");

        if (logger.isDebugEnabled()) {
            logger.debug("Here's the deletedObjects query string: " + query.toString());
        }

        Statement s = getStatement();
        ResultSet rs = null;

        try {
            // do the big query
            try {
                rs = retryableExecuteQuery(s, query.toString());
            } catch (Exception e) {
                logger.error("Got this exception doing the deletedObjects query: " + e.getClass().getName() + " with this message: " + e.getMessage());
                e.printStackTrace();
                throw new DatabaseException(1501, "Error doing the deletedObjects query", e);
            }

            DbResultIterator results = new DbResultIterator();
            try {
                // Properties are added inside the same try block, so an SQLException from either
                // step is reported as error 1502.
                Utils.retrieveResults(rs, selectList, results, getClasses(), providerName, 0, threshold, false);
                Utils.addPropertiesToResult(results, selectList, s, caller.getPrincipalHandle(), getClasses(), instancePropDescs, b.getBulkLoadChunkSize());
            } catch (SQLException e) {
                logger.error("DbConnection.deletedObjects: caught exception " + e.getClass().getName() + " with message: " + e.getMessage() + ", while retrieving results from this query: " + query.toString());
                throw new DatabaseException(1502, "Error enumerating SQL result", e);
            }

            return results;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException sqle) {
            }

            closeStatement(s);
        }
    }
    /**
     * Get all objects owned by this object
     * 
     * @param owner           DSHandle to get owned objects from
     * @param selectList      SelectList indicating properties to load
     * @param caller          Calling session
     * @return                HandleLink (HandleLink iterator)
     */
    public DbResultIterator getOwnedObjects(DSHandle owner, DSSelectSet selectList, DbMembership caller) throws DatabaseException, DSException {
        HashSet docCloneClasses = new HashSet();
        Iterator classIter = classes.keySet().iterator();

        while (classIter.hasNext()) {
            DbClass theClass = (DbClass) classes.get((String) classIter.next());

            // Every class whose originalName is "Document" counts as a document clone. Their IDs
            // are kept as Integer so the contains() test below can match them.
            if (theClass.originalName.equals("Document")) {
                docCloneClasses.add(new Integer(ClassIDMapper.fromClassName(theClass.name)));
            }
        }

        ArrayList owned = new ArrayList();
        HashSet ownedDocsAndDocParts = new HashSet();
        HashSet ownedUnderlings = new HashSet();
        int versionClassID = 5;
        int renditionClassID = 6;

        // This call only collects the handles of objects linked through "owner". No properties are
        // loaded until the end.
        DbResultIterator ownedIter = getLinkSources(owner, new String[] { "owner" }, false, DSSelectSet.NO_PROPERTIES, caller);

        //  segregate all owned objects 
        while (ownedIter.hasNext()) {
            DSHandle h = ownedIter.next().getHandle();
            int classID = ClassIDMapper.fromClassName(h.getClassName());

            // Versions and Renditions are held back here, so that whether each one is included can
            // be decided from its parents below.
            if ((classID == versionClassID) || (classID == renditionClassID)) {
                ownedUnderlings.add(h);
            } else if (docCloneClasses.contains(new Integer(classID))) {
                ownedDocsAndDocParts.add(h);
            } else {
                owned.add(h);
            }
        }

        Statement s = null;

        try {
            s = getStatement();

            //  are there owned objects of the type Version or Rendition 
            if (ownedUnderlings.size() > 0) {
                DbResultIterator parentIter = getLinkSourcesLinkPairsInner(
                        (DSHandle[]) ownedUnderlings.toArray(new DSHandle[ownedUnderlings.size()]),
                        new String[] { "version", "draftVersion", "rendition" },
                        false, null, DSSelectSet.NO_PROPERTIES,
                        0,
                        s, caller);

                HashMap vParentMap = new HashMap();
                HashMap rParentMap = new HashMap();

                while (parentIter.hasNext()) {
                    DbResultItem nextItem = parentIter.next();
                    DSHandle child = nextItem.getLinkedFrom();
                    DSHandle parent = nextItem.getHandle();

                    if (child.getClassName().equals("Version")) {
                        vParentMap.put(child, parent);

                        // A Version is added only when its parent document is not already owned,
                        // so it is not loaded a second time alongside that parent. The handle
                        // added here is the child, since getLinkedFrom() is the Version.
                        if (!ownedDocsAndDocParts.contains(parent)) {
                            ownedDocsAndDocParts.add(nextItem.getLinkedFrom());
                        }
                    } else {
                        rParentMap.put(child, parent);
                    }
                }

                // for Renditions, we have to look 1 level higher for ownership
                Iterator iter = rParentMap.entrySet().iterator();

                while (iter.hasNext()) {
                    Map.Entry nextEntry = (Map.Entry) iter.next();
                    DSHandle rend = (DSHandle) nextEntry.getKey();
                    DSHandle ver = (DSHandle) nextEntry.getValue();

                    // This must run after the loop above, because that loop fills
                    // ownedDocsAndDocParts with Versions. A Rendition is dropped when its Version,
                    // or that Version's parent, is already in the set.
                    if (
                        (!ownedDocsAndDocParts.contains(ver)) &&
                            (!ownedDocsAndDocParts.contains((DSHandle) vParentMap.get(ver)))
                    ) {
                        ownedDocsAndDocParts.add(rend);
                    }
                }
            }

            // Plain owned objects come first, followed by documents, versions and renditions.
            // Within the second group the order is whatever the HashSet gives.
            DSHandle[] all = new DSHandle[owned.size() + ownedDocsAndDocParts.size()];
            System.arraycopy(owned.toArray(), 0, all, 0, owned.size());
            System.arraycopy(ownedDocsAndDocParts.toArray(), 0, all, owned.size(), ownedDocsAndDocParts.size());

            DbResultIterator results = null;

            // Properties are loaded only when something is owned; otherwise an empty iterator is
            // returned.
            if (all.length > 0) {
                results = loadPropertiesInner(all, selectList, s);
            } else {
                results = new DbResultIterator();
            }

            return results;
        } finally {
            if (s != null) {
                closeStatement(s);
            }
        }
    }
    /**
     * Get the link destinations of a deleted object, or the top level deleted
     * objects when no handle is given
     * 
     * @param handle          DSHandle to get link destinations for, or null
     * @param linkTypes       Type of links to follow
     * @param selectList      SelectList indicating properties to load
     * @param caller          Calling session
     * @return                HandleLink (HandleLink iterator)
     */
    public DbResultIterator getLinkDestinationsDeleted(
        DSHandle handle, String[] linkTypes, DSSelectSet selectList,
        DbMembership caller) throws DatabaseException, DSAuthorizationException, DSException {
        selectList = Utils.fixNullSelectList(selectList, getAllLegalLinkDestinations(linkTypes), getClasses(), false);

        Statement s = getStatement();
        DbResultIterator finalList = new DbResultIterator();

        try {
            // A null handle means "list the top-level deleted objects". The null is passed on
            // unchanged.
            if (handle == null) {
                // find top level deleted objects
                DbResultIterator dests = getTopLevelDeleted(handle, linkTypes, selectList, caller, s);
                finalList.addUnique(dests, false, false);
            } else {
                // the handle must be a deleted object the caller may access
                int outcome = Utils.hasPermission(handle, caller, 4, s, 1, -1);

                switch (outcome) {
                case 0:
                    throw new DSAuthorizationException(5, "Access denied.");

                case 2:
                    throw new DatabaseException(1515, "Not a deleted object.");

                default:

                    // finalList is still empty here, so the offset passed in is 0.
                    DbResultIterator dests = getNextLinkDestinations(new DSHandle[] { handle }, linkTypes, selectList, 1, false, null, finalList.size(), s, caller);
                    finalList.addUnique(dests, false, false);

                    break;
                }
            }

            Utils.addPropertiesToResult(finalList, selectList, s, caller.getPrincipalHandle(), getClasses(), instancePropDescs, b.getBulkLoadChunkSize());

            return finalList;
        } finally {
            closeStatement(s);
        }
    }
    // Returns the deleted objects that are not reached through an auto-delete link from another deleted object.
    private DbResultIterator getTopLevelDeleted(DSHandle handle, String[] linkTypes, DSSelectSet selectList, DbMembership caller, Statement s) throws DSException, DatabaseException {
        // This runs its own query and permission filter, and opens and closes a statement of its
        // own alongside s.
        DbResultIterator allDeletedObjects = deletedObjects(selectList, caller);

        DSHandle[] deletedHandles = new DSHandle[allDeletedObjects.size()];
        Map allDeletedMap = new HashMap();
        int i = 0;
        // our next goal is to eliminate all deleted objects that have a parent of
        // a deleted auto-deleted type

        while (allDeletedObjects.hasNext()) {
            DbResultItem nextItem = allDeletedObjects.next();
            DSHandle nextHandle = nextItem.getHandle();
            deletedHandles[i++] = nextHandle;
            allDeletedMap.put(nextHandle, nextItem);
        }

        // The iterator was used up filling the array and map, so it is rewound for any later
        // reader.
        allDeletedObjects.reset();

        DbResultIterator linkPairIter = getLinkSourcesLinkPairsDeleted(deletedHandles, autoDeleteLinks(), false, 1, null, DSSelectSet.NO_PROPERTIES, caller);

        DbResultIterator returnThese = new DbResultIterator();

        while (linkPairIter.hasNext()) {
            DbResultItem linkPairItem = linkPairIter.next();
            DSHandle nextPairHandle = linkPairItem.getLinkedFrom();
            // Any deleted object that is the source side of an auto-delete link pair is removed,
            // leaving only the top-level ones.
            allDeletedMap.remove(nextPairHandle);
        }

        // return an iterator containing all deleted objects that are not autodeleted
        Iterator iter = allDeletedMap.values().iterator();

        while (iter.hasNext()) {
            returnThese.add((DbResultItem) iter.next());
        }

        return returnThese;
    }
    /**
     * Get all link/destination pairs for the given set of links to destinations
     * or destinations to sources
     * 
     * @param sources         DSHandle to get link destinations for
     * @param linkTypes       Type of links to follow
     * @param depth           How deep to search
     * @param deleted         Whether to search deleted or non-deleted objects
     * @param targetClasses   Classes of objects to consider
     * @param selectList      SelectList indicating properties to load
     * @param caller          Calling session
     * @return                HandleLinkPair (HandleLinkPair iterator)
     */
    public DbResultIterator getLinkDestinationsLinkPairsDeleted(
        DSHandle[] sources, String[] linkTypes, int depth, int deleted,
        String[] targetClasses, DSSelectSet selectList, DbMembership caller) throws DatabaseException, DSException, DSAuthorizationException {
        // Null or empty input returns early, before a statement is opened.
        if ((sources == null) || (sources.length == 0)) {
            return new DbResultIterator();
        }

        selectList = Utils.fixNullSelectList(selectList, getAllLegalLinkDestinations(linkTypes), getClasses());

        Statement s = getStatement();

        // filter input by canRead
        DSHandle[] filteredSources = Utils.canReadOrSearchAll(sources, 1, b.getLinkChunkSize(), caller, s, providerName, 12, false);

        // The statement is closed here by hand, because this return comes before the try/finally
        // that would otherwise close it.
        if (filteredSources.length == 0) {
            closeStatement(s);

            return new DbResultIterator();
        }

        try {
            DbResultIterator results = getLinkDestinationsLinkPairsInner(filteredSources, linkTypes, depth, targetClasses, selectList,
                                                                         deleted, s, caller);
            Utils.addPropertiesToResult(results, selectList, s, caller.getPrincipalHandle(), getClasses(), instancePropDescs, b.getBulkLoadChunkSize());

            return results;
        } finally {
            closeStatement(s);
        }
    }
    /**
     * Get all the link sources of a deleted destination (useful for finding
     * out what folder an object is in)
     * 
     * @param handle          Get the sources of this linked object
     * @param linkTypes       Type of links to follow
     * @param selectList      SelectList indicating properties to load
     * @param caller          Calling session
     * @return                HandleLink (HandleLink iterator)
     */
    public DbResultIterator getLinkSourcesDeleted(
        DSHandle handle, String[] linkTypes, DSSelectSet selectList,
        DbMembership caller) throws DatabaseException, DSAuthorizationException {
        selectList = Utils.fixNullSelectList(selectList, getAllLegalLinkDestinations(linkTypes), getClasses(), false);

        Statement s = getStatement();

        DbResultIterator finalList = new DbResultIterator();

        try {
            // indicate deleted objects in the hasPermission call
            int outcome = Utils.hasPermission(handle, caller, 4, s, 1, -1);

            switch (outcome) {
            case 0:
                throw new DSAuthorizationException(5, "Access denied.");

            case 2:
                throw new DatabaseException(1515, "Not a deleted object.");

            default:

                DbResultIterator sources = null;

                // Sources are looked up for the one given handle, with an offset of 0.
                sources = getNextLinkSources(new DSHandle[] { handle }, linkTypes, null, selectList, 1, false, 0, s, caller);

                // add the results to the return list
                finalList.addUnique(sources, false, false);

                Utils.addPropertiesToResult(finalList, selectList, s, caller.getPrincipalHandle(), getClasses(), instancePropDescs, b.getBulkLoadChunkSize());

                break;
            }
        } finally {
            closeStatement(s);
        }

        return finalList;
    }
    /**
     * Get all link/source pairs for the given set of links to destinations
     * or destinations to sources
     * 
     * @param destinations    DSHandle to get link sources for
     * @param linkTypes       Type of links to follow
     * @param allAncestors    Whether to go the furthest depth possible (even if
     *                        an object is owner of another as well as DOCPARTS,
     *                        do both)
     * @param deleted         Whether to search deleted or non-deleted objects
     * @param targetClasses   Classes of objects to consider
     * @param selectList      SelectList indicating properties to load
     * @param caller          Calling session
     * @return                HandleLinkPair (HandleLinkPair iterator)
     */
    public DbResultIterator getLinkSourcesLinkPairsDeleted(
        DSHandle[] destinations, String[] linkTypes, boolean allAncestors,
        int deleted, String[] targetClasses, DSSelectSet selectList, DbMembership caller)
        throws DatabaseException, DSException, DSAuthorizationException {
        // Only linkTypes[0] decides the legal source classes, so linkTypes must be non-null and
        // non-empty.
        selectList = Utils.fixNullSelectList(selectList, getLegalLinkSources(linkTypes[0]), getClasses(), false);

        Statement s = getStatement();

        DSHandle[] filteredDestinations = destinations;

        // Content admins skip the read filter on the destinations.
        if (!caller.isContentAdmin()) {
            // filter input by canRead
            filteredDestinations = Utils.canReadOrSearchAll(destinations, 1, b.getLinkChunkSize(), caller, s, providerName, 12, false);
        }

        // As above, this early return has to close the statement itself.
        if (filteredDestinations.length == 0) {
            closeStatement(s);

            return new DbResultIterator();
        }

        try {
            DbResultIterator results = getLinkSourcesLinkPairsInner(filteredDestinations, linkTypes, allAncestors, targetClasses, selectList, deleted, s, caller);
            Utils.addPropertiesToResult(results, selectList, s, caller.getPrincipalHandle(), getClasses(), instancePropDescs, b.getBulkLoadChunkSize());

            return results;
        } finally {
            closeStatement(s);
        }
    }
    /**
     * Get a count of the number of deleted objects in the repository.
     * 
     * @return                                Number of deleted objects
     * @throws DatabaseException              when database exception occurs
     */
    public int getDeletedObjectCount() throws DatabaseException {
        if (logger.isDebugEnabled()) {
            logger.debug("getDeletedObjectCount running prepared statement");
        }
        ResultSet rs = null;

        // do the big query
        try {
            // The query must return a row with a totalCount column. The int in that first row is
            // returned as it stands.
            rs = executeDeleteObjectCountPS();
            rs.next();

            return rs.getInt("totalCount");
        } catch (SQLException e) {
            logger.error("DbConnection.getDeletedObjectCount: caught exception " + e.getClass().getName() + " with message: " + e.getMessage());
            throw new DatabaseException(
                1502,
                "Error enumerating SQL result", e
            );
        } finally {
            // close out the ResultSet ASAP
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException sqle) {
            }
        }
    }
    /**
     * Answer the question: is "testThis" deleted?
     * 
     * @param testThis                        DSHandle to test
     * @param caller                          Calling session
     * @return boolean
     * @throws DatabaseException              when database exception occurs
     * @throws DSAuthorizationException       when caller doesn't have the permissions
     */
    public boolean isDeleted(DSHandle testThis, DbMembership caller) throws DatabaseException, DSAuthorizationException {
        StringBuilder query = new StringBuilder("SELECT /* isDeleted */ " + b.sqlHint("isDeleted") + " DSObject_table.Object_isDeleted ");

        query.append("FROM DSObject_table, ACL_table ");

        query.append("WHERE DSObject_table.handle_index = ACL_table.handle_index AND DSObject_table.handle_class = ACL_table.handle_class AND ");
        query.append("( DSObject_table.handle_class = ");
        // The class ID and index are written into the SQL as numbers, not bound as parameters.
        query.append(ClassIDMapper.fromClassName(testThis.getClassName()));
        query.append(" AND DSObject_table.handle_index = ");
        query.append(testThis.getIndex());
        query.append(" ) AND ( ");
        // The ACL membership clause makes a row come back only when the caller passes; otherwise
        // the query returns no rows.
        query.append(Utils.appendMembership(caller, 4));
        query.append(" )");

        Statement s = getStatement();
        ResultSet rs = null;

        try {
            // do the big query
            try {
                rs = retryableExecuteQuery(s, query.toString());
            } catch (Exception e) {
                logger.error("Got this exception doing the isDeleted query: " + e.getClass().getName() + " with this message: " + e.getMessage());
                e.printStackTrace();
                throw new DatabaseException(1501, "Error doing the isDeleted query", e);
            }

            int objDeleted = 0;

            try {
                // Getting no row cannot tell "no access" apart from "no such handle", so both
                // raise the same exception, as does an SQLException.
                if (rs.next()) {
                    objDeleted = rs.getInt("Object_isDeleted");
                } else {
                    throw new DSAuthorizationException(5, "no access or bad handle " + testThis.toString());
                }
            } catch (SQLException e) {
                throw new DSAuthorizationException(5, "no access or bad handle " + testThis.toString());
            }

            // Only the value 1 counts as deleted.
            return (objDeleted == 1);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException sqle) {
            }

            closeStatement(s);
        }
    }
    /**
     * Restore deleted objects including the objects deleted along with them.
     * 
     * @param handles                         List of DSHandles to restore
     * @param caller                          Calling session
     * @return DSHandle[]
     * @throws DatabaseException              when database exception occurs
     */
    public DSHandle[] restoreObjects(DSHandle[] handles, DbMembership caller)
        throws DatabaseException, DSException, DSAuthorizationException {
        // Be sure that we don't process duplicate handles.
        HashSet handlesSet = new HashSet();

        // Duplicates are removed before the permission check. The array is rebuilt only when a
        // duplicate was found, and the rebuilt order follows the HashSet, not the caller's order.
        for (int i = 0; i < handles.length; i++) {
            handlesSet.add(handles[i]);
        }

        if (handlesSet.size() != handles.length) {
            handles = (DSHandle[]) handlesSet.toArray(new DSHandle[handlesSet.size()]);
        }

        Statement s = getStatement();

        try {
            // check "restore" permission on all handles
            int outcome = Utils.hasPermission(handles, caller, 1, s, 1, -1);

            // Outcome 1 is the only one that continues. Outcome 2 returns an empty array rather
            // than throwing, and any value not handled by name becomes "Not restorable."
            if (outcome != 1) {
                if (outcome == 2) {
                    // nothing to restore, just return immediately!
                    return new DSHandle[0];
                } else if (outcome == 5) {
                    throw new DatabaseException(6, "List of handles to restore can't include both deleted and undeleted objects at this time.");
                } else if (outcome == 0) {
                    throw new DSAuthorizationException(5, "must have manage permission");
                } else if (outcome == -1) {
                    throw new DatabaseException(3, "Invalid handle(s)");
                } else {
                    throw new DatabaseException(6, "Not restorable.");
                }
            }
            // end hasPermission check

            // collect the objects reached through auto-delete links and filter them by their parents
            HashSet candidates = Utils.getDeleteCandidates(handlesSet, autoDeleteLinks(), 1, true, 1, caller, s, b.getLinkChunkSize(), getClasses(), false, null);

            DSHandle[] candidatesArray = (DSHandle[]) candidates.toArray(new DSHandle[candidates.size()]);
            // Parents are looked up over both delete and required links, and the filter below
            // checks them against requiredLinks().
            HandleLinkTuple[] candidatesWithParents = Utils.getLinkParents(candidatesArray, deleteAndRequiredLinks(), DSSelectSet.NO_PROPERTIES, 1, getClasses(), s, providerName, b.getLinkChunkSize(), threshold);

            // The candidates set as it stands after this call is what gets marked restored and
            // what is returned.
            Utils.filterDeleteCandidates(handlesSet, requiredLinks(), candidates, candidatesWithParents);

            ArrayList batchStrings = new ArrayList();
            Utils.getMarkDeleteRestoreSQL(candidates, 0, caller.getPrincipalHandle(), providerName, b.getTermsChunkSize(), batchStrings, null);

            // This default matters. If the transaction fails, the exception is logged and rolled
            // back but not rethrown, so this zero is what makes the check below throw.
            int[] updateCounts = { 0, 0 };

            try {
                beginTransaction();
                updateCounts = retryableExecuteBatch(s, batchStrings);
                commit();
            } catch (Exception e) {
                rollback();
                logger.error("Got this exception doing the restoreObject clear deleted: " + e.getClass().getName() + " with this message: " + e.getMessage());
                e.printStackTrace();
            }

            if (logger.isDebugEnabled()) {
                logger.debug("Update count is " + updateCounts[0]);
            }

            // A zero count for the first batch entry is treated as a failed restore and reported
            // as no access or a bad handle. This also covers a batch that threw, because
            // updateCounts then keeps its { 0, 0 } default.
            if (updateCounts[0] == 0) {
                throw new DSAuthorizationException(1510, "no access or bad handle (setting deleted) ");
            }

            return (DSHandle[]) candidates.toArray(new DSHandle[candidates.size()]);
        } finally {
            closeStatement(s);
        }
    }
	public int getInstanceCount (String className, boolean excludeDeleted,
					    boolean filterAgainstACL,
					    DbMembership caller) throws DatabaseException {
	   // Without ACL filtering the count comes from prepared statements; with filtering it is
	   // built as literal SQL below with the membership clause inlined.
	   if(!filterAgainstACL){
	  if(logger.isDebugEnabled()) logger.debug("getInstanceCount running prepared statement");
	   
	   ResultSet rs = null;
		 try{
			if(className != null) {
			   rs = executeInstanceCountClassPS(className , excludeDeleted);
			   
			}
		 else{
			   rs = executeInstanceCountAllPS(excludeDeleted);
		 }
		 // The result of next() is not checked, so a count query returning no rows raises
		 // SQLException here and is reported as error 1502.
		 rs.next();
		 int totalCount = rs.getInt("totalCount");
		if(logger.isDebugEnabled()) logger.debug("getInstanceCount got this: " + totalCount + " for class " + className);
		return totalCount;
	     }
		 
	     catch (SQLException e) {
		logger.error("DbConnection.getInstanceCount: caught exception " + e.getClass().getName() +
			     " with message: " + e.getMessage());
		throw new DatabaseException(1502, "Error enumerating SQL result", e);
	     }
	finally
	{   try {
		if (rs != null) 
		rs.close();
		} catch (SQLException sqle) {}
	}
	   }
	   
	   
		  StringBuilder query = new StringBuilder(
			"SELECT /* getInstanceCount3 */ " +
			  b.sqlHint("getInstanceCount3") +
			  " COUNT( handle_id ) FROM DSObject_table WHERE " +
			  "DSObject_table.handle_class = ");
	   // This branch uses className directly, so it expects a non-null name unlike the unfiltered
	   // branch above.
	   query.append(ClassIDMapper.fromClassName(className));    
	   if(excludeDeleted){
	      query.append(" AND DSObject_table.Object_isDeleted = 0 ");     
	   }
	   
	   query.append(" AND ");
	   query.append(" EXISTS ( SELECT 1 FROM ACL_table WHERE (");
	   // Permission value 4 is passed here regardless of the caller, and the EXISTS subquery
	   // carries no handle join of its own.
	   query.append(Utils.appendMembership (caller, 4));
	   query.append(" ))");


		   if(logger.isDebugEnabled()) logger.debug("Here's the getInstanceCount 3 query: " + query.toString());
		
		   Statement s = getStatement();
			ResultSet rs = null;
			try
			{
				rs = retryableExecuteQuery(s, query.toString());
				if(rs.next())
				{
					return rs.getInt(1);
				}
				// Returns -1 when the count query yields no row.
				return -1; // bad!
			}
			catch (SQLException e)
			{
				logger.error("DbConnection.getInstanceCount: caught exception " + e.getClass().getName() +
					" with message: " + e.getMessage());
				throw new DatabaseException(1502, "Error enumerating SQL result", e);
			}
			finally
			{
				try
				{
					if (rs != null)
					{
						rs.close();
					}
				}
				catch (SQLException sqle)
				{
					// Swallow this here. If the original code threw an exception we want the original
					// one to percolate
				}
				// Statement is closed even when the query throws; rs is closed first because it
				// belongs to s.
				closeStatement(s);
			}
	}
	/**
	 * Returns the non-deleted instances of the given class, one chunk at a time starting after
	 * the given handle index.
	 */
	 public DbInstancesIterator instances(String classname,
					      String space,
					      DSSelectSet selectList,
					      int permissions,
					      int size, long offset,
					      DbMembership caller)
	  throws DatabaseException {

	   return instances(classname, space, selectList, permissions, null, null, size, offset, caller);
	  }
	 /**
	  * One chunk of the instances after the handle index offset; space, when given, keeps the
	  * instances of that space, and filterValues the ones whose filter property has one of them.
	  */
	 public DbInstancesIterator instances(String classname,
					      String space,
					      DSSelectSet selectList,
					      int permissions,
					      String filterPropname,
					      Object[] filterValues,
					      int size, long offset,
					      DbMembership caller)
	  throws DatabaseException {

	   // Falls back to instancesALL when size is negative or a non-empty filter property is given;
	   // chunked paging is only used for unfiltered requests.
	   if (!((size >= 0) && ((filterPropname == null) || (filterPropname.length() <= 0)))) {
	      return instancesALL(classname, space, selectList, permissions, filterPropname, filterValues, caller);
	   }
	   Object filterValue = null;
	   List<Object> filterParams = new ArrayList<Object>();
	   String filterClause = instancesFilter(classname, space, null, null, filterParams);
	   if(size == 0){
		   size = b.getInstancesChunkSize();//Chunk size configuration
	   }
	   selectList = Utils.fixNullSelectList(selectList, new String[] {classname}, getClasses());

	   StringBuilder query = new StringBuilder();
	   query.append(" SELECT /* instances1 */ ");
	   query.append(b.sqlHint("instances1"));

	   // SQLServer and MSDE cap the chunk with TOP; Oracle and postgresql cap it with the
	   // handle_index upper bound added further down, and any other provider gets no cap at all.
	   if (providerName.equals("SQLServer") || providerName.equals("MSDE")) {
	      query.append(" TOP ");
	      query.append(size);
	      query.append(" ");
	   }
	   query.append(Utils.generateSelect(selectList, getClasses(), true, null));
	   query.append(" FROM DSObject_table  ");
	   query.append(" WHERE DSObject_table.handle_class = ?");
	   query.append(" AND DSObject_table.Object_isDeleted = 0 ");
	   query.append(" AND ");
	   // Paging is keyed on handle_index, so each chunk must start strictly after the highest
	   // index already returned; the ORDER BY below keeps TOP on SQLServer taking the lowest
	   // indexes first.
	   query.append("DSObject_table.handle_index > ?");
	   if (providerName.equals("Oracle") || providerName.equals("postgresql")) {
	      query.append(" AND ");
	      query.append("DSObject_table.handle_index < ?");//This is the criteria that will limit the number of objects brought into memory.
	   }
	   // Content administrators skip the ACL subquery entirely and see every non-deleted instance
	   // of the class.
	   if(!caller.isContentAdmin()){
	   query.append(" AND EXISTS (SELECT 1 FROM ACL_table WHERE ");
	   query.append(Utils.appendMembership (caller, permissions));
	   query.append(" AND DSObject_table.handle_index = ACL_table.handle_index ");
	   query.append(" AND DSObject_table.handle_class = ACL_table.handle_class) ");
	   }
	   
	   query.append(filterClause);


	  query.append(" ORDER BY DSObject_table.handle_index ");

	   if(logger.isDebugEnabled()) logger.debug("Here's the new instances query string: {{query}}:" + query.toString());
	   if(logger.isDebugEnabled()) logger.debug("Handle_class=" + ClassIDMapper.fromClassName(classname) + " and handle_index > " + offset);
	   if(logger.isDebugEnabled()) {
	      if (providerName.equals("Oracle") || providerName.equals("postgresql")) {
		 logger.debug(" and handle_index < " + (offset + size + 1));
	      }
	   }

	   Statement s = getStatement();
	   PreparedStatement ps = getPreparedStatement(query.toString());
	   ResultSet rs = null;
	   try {
	      try {
		 ps.setInt(1, ClassIDMapper.fromClassName(classname));
	    	 //Setting values on the defined indices
		 ps.setLong(2, offset);
		 // Parameter 3 exists only when the upper-bound clause was appended above; the two
		 // provider checks must stay in step or the parameter count will not match the SQL.
		 if (providerName.equals("Oracle") || providerName.equals("postgresql")) {
		    // Upper bound is offset + size + 1, so with offset 100 and size 50 the window is
		    // handle_index 101 through 150, matching the TOP 50 limit used for SQLServer and MSDE.
		    ps.setLong(3, offset + size + 1);
		 }
		 int next = (providerName.equals("Oracle") || providerName.equals("postgresql")) ? 4 : 3;
		 for (Object param : filterParams) {
		    ps.setObject(next++, param);
		 }
		 rs = retryableExecuteQuery(ps, query.toString());

	      } catch(Exception e) {
		 logger.error("Got this exception doing the instances query: " + e.getClass().getName() +
			      " with this message: " + e.getMessage());
		 e.printStackTrace();
		 throw new DatabaseException(1501, "Error doing the instances query", e);
	      } // doing the query

	      Map resultsMap = null;

	      long highestHandleIndex = -1;
	      long classNextID = 0;

	      try {
		 // Results arrive keyed by handle, so the insertion loop below does not rely on SQL order.
		 resultsMap = Utils.retrieveResults(rs, selectList, getClasses(), providerName, 0, threshold, false);
		 rs.close();

	      } catch (SQLException e) {
		logger.error("DbConnection.instances: caught exception " + e.getClass().getName() +
			     " with message: " + e.getMessage() +
			     ", while retrieving from this query: " + query.toString());
		 throw new DatabaseException(1502, "Error enumerating SQL result", e);
	      }

	      // this is in a try/catch because it's now a call to the jdbc driver
	      try {
		 // Read after the results are consumed, using the plain statement s rather than ps.
		 classNextID = getNextClassID(classname, s);
	      } catch (SQLException e) {
		 logger.error("DbConnection.instances: caught exception " + e.getClass().getName() +
			      " with message: " + e.getMessage() +
			      ", while retrieving from this query: " + query.toString());
		 throw new DatabaseException(1502, "Error getting next id in instances call", e);
	      }


	      // Construct the result iterator from the Map we got back.

	      DbInstancesIterator returnThis = new DbInstancesIterator(classname,
								       selectList, permissions,
								       highestHandleIndex,
								       filterPropname, filterValue,
								       classNextID,
								       b.getInstancesChunkSize());


	      // loop over retrieved instances and set them into returnThis
	      Iterator handleIter = resultsMap.keySet().iterator();
	      DSHandle nextHandle;
	      long nextIndex;
	      while (handleIter.hasNext()) {
		 nextHandle = (DSHandle)handleIter.next();
		 nextIndex = nextHandle.getIndex();
		 if (nextIndex > highestHandleIndex) {
		    highestHandleIndex = nextIndex;
		 }
		 returnThis.add((DbResultItem)resultsMap.get(nextHandle));
	      }
	      // highestHandle is derived from the keys actually returned, not from offset + size, so
	      // the next chunk resumes after the last object the caller could see; it stays -1 when
	      // nothing came back.
	      returnThis.highestHandle = highestHandleIndex;

	      Utils.addPropertiesToResult(returnThis, selectList, s, caller.getPrincipalHandle(), getClasses(), instancePropDescs, b.getBulkLoadChunkSize());

	      return returnThis;


	   } finally {
	      // Closes both statements here; rs was already closed after retrieval on the success
	      // path.
	      closeThisPreparedStatement(ps);
	      closeStatement(s);
	   }

	}
	/**
	 * Returns all non-deleted instances of the given class that the caller may access,
	 * optionally filtered by a single-valued property.
	 */
 public DbInstancesIterator instancesALL(String classname,
					      String space,
					      DSSelectSet selectList,
					      int permissions,
					      String filterPropname,
					      Object[] filterValues,
					      int maxResults,
					      DbMembership caller)
	  throws DatabaseException {
	  DbInstancesIterator all = instancesALL(classname, space, selectList, permissions, filterPropname, filterValues, caller);
	  if (maxResults <= 0 || all.size() <= maxResults) {
	     return all;
	  }
	  DbInstancesIterator some = new DbInstancesIterator(all.classname, all.selectList, all.permissions,
							     all.highestHandle, all.filterPropname, all.filterValue,
							     all.classNextID, all.instancesChunkSize);
	  for (int i = 0; i < maxResults && all.hasNext(); i++) {
	     some.add(all.next());
	  }
	  return some;
	 }

	 /**
	  * The " AND ..." conditions for the space and the filter values, with their values added
	  * to params in order.
	  */
	 private String instancesFilter(String classname, String space, String filterPropname, Object[] filterValues,
					List<Object> params) throws DatabaseException {
	    StringBuilder clause = new StringBuilder();
	    if (space != null) {
	       clause.append(" AND DSObject_table.").append(Utils.columnName("space", classname, getClasses())).append(" = ?");
	       params.add(space);
	    }
	    if (filterPropname != null && filterPropname.length() > 0) {
	       String column = "DSObject_table." + Utils.columnName(filterPropname, classname, getClasses());
	       List<Object> values = new ArrayList<Object>();
	       for (int i = 0; filterValues != null && i < filterValues.length; i++) {
	          Object v = filterValues[i];
	          if (v == null) {
	             continue;
	          }
	          if (v instanceof Date) {
	             v = new Timestamp(((Date) v).getTime());
	          } else if (v instanceof Boolean) {
	             v = Integer.valueOf(((Boolean) v).booleanValue() ? 1 : 0);
	          } else if (v instanceof DSHandle) {
	             v = ((DSHandle) v).toString();
	          }
	          values.add(v);
	       }
	       if (values.isEmpty()) {
	          clause.append(" AND ").append(column).append(" IS NULL");
	       } else {
	          clause.append(" AND ").append(column).append(" IN ( ").append(marks(values.size())).append(" )");
	          params.addAll(values);
	       }
	    }
	    return clause.toString();
	 }

	 private ResultSet runInstancesQuery(String query, List<Object> params, PreparedStatement[] holder) throws SQLException {
	    PreparedStatement ps = c.prepareStatement(query);
	    holder[0] = ps;
	    for (int i = 0; i < params.size(); i++) {
	       ps.setObject(i + 1, params.get(i));
	    }
	    return retryableExecuteQuery(ps, query);
	 }

	 /**
	  * All the instances of the class that the caller may reach with the permissions; space
	  * and the filter values narrow them as in instances.
	  */
	 public DbInstancesIterator instancesALL(String classname,
					      String space,
					      DSSelectSet selectList,
					      int permissions,
					      String filterPropname,
					      Object[] filterValues,
					      DbMembership caller)
	  throws DatabaseException {
	  Object filterValue = (filterValues == null || filterValues.length == 0) ? null : filterValues[0];
	  List<Object> filterParams = new ArrayList<Object>();
	  PreparedStatement[] filterStatement = new PreparedStatement[1];
      
	    
	  // The filter property must exist on the class and be single-valued; checked before any SQL
	  // runs so bad input fails with 1106 or 1536.
	  if ((classname != null) && (filterPropname != null)) {
	     DbClass theClass = (DbClass)getClasses().get(classname);
	     DSPropDesc thePropDesc = theClass.getPropDesc(filterPropname);
	     if (thePropDesc == null) {
		throw new DatabaseException(1106, filterPropname);
	     }

	     // Multi-valued properties can't be used as the filter.
	     if (thePropDesc.isMultiValued()) {
		throw new DatabaseException(1536, filterPropname);
	     }
	  }

	  // Oracle, SQLServer and MSDE fetch all rows first and apply ACL checks in chunks; other
	  // providers join ACL_table in one query and rely on DISTINCT to collapse duplicate ACL rows.
	  if (b.getProviderName().equals("Oracle") || 
	      b.getProviderName().equals("SQLServer") || 
	      b.getProviderName().equals("MSDE")) {
	     return instancesALLPiecemeal(classname, space, selectList, permissions, filterPropname, filterValues, caller);
	  }

	  selectList = Utils.fixNullSelectList(selectList, new String[] {classname}, getClasses());

	  StringBuilder query = new StringBuilder();
	  query.append("SELECT /* instancesALL1 */ DISTINCT ");
	  query.append(b.sqlHint("instancesALL1"));
	  query.append(" ");
	   
	  query.append(Utils.generateSelect(selectList, getClasses(), true, null));
	  query.append("FROM DSObject_table, ACL_table ");
	  query.append("WHERE DSObject_table.handle_index = ACL_table.handle_index AND ");
	  query.append("      DSObject_table.handle_class = ACL_table.handle_class AND ");
	  query.append("      DSObject_table.handle_class = ");
	  query.append(ClassIDMapper.fromClassName(classname));
	  query.append(" AND ");

	  query.append("( ");
	  query.append(Utils.appendMembership(caller, permissions));
	  query.append(") AND ");

	  query.append("DSObject_table.Object_isDeleted = 0");

	  query.append(instancesFilter(classname, space, filterPropname, filterValues, filterParams));

	  if (logger.isDebugEnabled()) logger.debug("Here's the instances query string: " + query.toString());


	  Statement s = getStatement();
	  ResultSet rs = null;
	  try {

	     long classNextID = 0;
	     try {
		// The next class ID is read before the main query, unlike the chunked path, which reads it
		// afterwards.
		classNextID = getNextClassID(classname, s);
	     } catch (SQLException e) {
		logger.error("DbConnection.instances: caught exception " + e.getClass().getName() +
			     " with message: " + e.getMessage() +
			     ", while retrieving from this query: " + query.toString());
		throw new DatabaseException(1502, "Error getting next id in instances call", e);
	     }

	     // this next part is retryable statements. in other words, if the sql server is cycled after the driver loads
	     // (or for any number of reasons), the requested statement will be run one more time.
	     try {
		rs = runInstancesQuery(query.toString(), filterParams, filterStatement);
	     } catch(Exception e) {
		logger.error("Got this exception doing the instances query: " + e.getClass().getName() +
			     " with this message: " + e.getMessage());
		e.printStackTrace();
		throw new DatabaseException(1501, "Error doing the instances query", e);
	     } // doing the query


	     long highestHandleIndex = -1;

	     // Construct the result iterator and fill it from the result set.

	     DbInstancesIterator returnThis = new DbInstancesIterator(classname,
								      selectList, permissions,
								      highestHandleIndex,
								      filterPropname, filterValue,
								      classNextID,
								      b.getInstancesChunkSize());
	     try {
		// This overload fills returnThis directly instead of returning a map.
		Utils.retrieveResults(rs, selectList, returnThis, getClasses(), providerName, 0, threshold, false);

	     } catch (SQLException e) {
		logger.error("DbConnection.instances: caught exception " + e.getClass().getName() +
			     " with message: " + e.getMessage() +
			     ", while retrieving from this query: " + query.toString());
		throw new DatabaseException(1502, "Error enumerating SQL result", e);
	     }

	     // Extra properties are loaded on the same statement s, so it must stay open until this
	     // returns.
	     Utils.addPropertiesToResult(returnThis, selectList, s, caller.getPrincipalHandle(), getClasses(), instancePropDescs, b.getBulkLoadChunkSize());

	     return returnThis;
	  } 
	  finally {
	     try {
		if (rs != null)
		   rs.close();
	     } catch (SQLException sqle) {
		// Swallow this here. If the original code threw an exception we want the original
		// one to percolate
	     } 

	     closePrepared(filterStatement[0]);
	     closeStatement(s);
	  } //   finally
	}
	 /**
	  * The query has no ACL condition; access is filtered afterwards in Java by
	  * canReadOrSearchAll, processed in chunks of the link chunk size.
	  */
	 private DbInstancesIterator instancesALLPiecemeal(String classname,
							   String space,
							   DSSelectSet selectList,
							   int permissions,
							   String filterPropname,
							   Object[] filterValues,
							   DbMembership caller)
	  throws DatabaseException 
	 {
	    Object filterValue = (filterValues == null || filterValues.length == 0) ? null : filterValues[0];
	    List<Object> filterParams = new ArrayList<Object>();
	    PreparedStatement[] filterStatement = new PreparedStatement[1];


	    selectList = Utils.fixNullSelectList(selectList, new String[] {classname}, getClasses());

	    StringBuilder query = new StringBuilder();
	    query.append("SELECT /* instancesALLPiecemeal */ DISTINCT ");
	    query.append(b.sqlHint("instancesALLPiecemeal"));
	    query.append(" ");

	    query.append(Utils.generateSelect(selectList, getClasses(), true, null));
	    query.append("FROM DSObject_table ");
	    query.append("WHERE DSObject_table.handle_class = ");
	    query.append(ClassIDMapper.fromClassName(classname));
	    query.append(" AND DSObject_table.Object_isDeleted = 0");

	    query.append(instancesFilter(classname, space, filterPropname, filterValues, filterParams));

	    if (logger.isDebugEnabled()) logger.debug("Here's the instancesALLPiecemeal step #1 query string: " + query.toString());


	    Statement s = getStatement();
	    ResultSet rs = null;
	    try {

	       Map resultsMap = null; // map<handle,DbResultItem>
	       try {
		  rs = runInstancesQuery(query.toString(), filterParams, filterStatement);
	       } catch(Exception e) {
		  logger.error("Got this exception doing the instancesALLPiecemeal query: " + e.getClass().getName() +
			       " with this message: " + e.getMessage());
		  e.printStackTrace();
		  throw new DatabaseException(1501, "Error doing the instances query", e);
	       } // doing the query

	       long highestHandleIndex = -1;
	       long classNextID = 0;
	       try {
		  resultsMap = Utils.retrieveResults(rs, selectList, getClasses(), providerName, 0, threshold, false);
		  rs.close();

	       } catch (SQLException e) {
		  logger.error("DbConnection.instances: caught exception " + e.getClass().getName() +
			       " with message: " + e.getMessage() +
			       ", while retrieving from this query: " + query.toString());
		  throw new DatabaseException(1502, "Error enumerating SQL result", e);
	       }

	       // this is in a try/catch because it's now a call to the jdbc driver
	       try {
		  classNextID = getNextClassID(classname, s);
	       } catch (SQLException e) {
		  logger.error("DbConnection.instances: caught exception " + e.getClass().getName() +
			       " with message: " + e.getMessage() +
			       ", while retrieving from this query: " + query.toString());
		  throw new DatabaseException(1502, "Error getting next id in instances call", e);
	       }


	       // Construct the result iterator from the Map we got back.

	       DbInstancesIterator returnThis = new DbInstancesIterator(classname,
                                selectList, permissions,
                                highestHandleIndex,
                                filterPropname, filterValue,
                                classNextID,
                                b.getInstancesChunkSize());


	       // If there's a caller, the user is not a system administrator and needs to have read permission...
	       if ((caller != null) && (!caller.isContentAdmin())) {


		  long t1 = System.currentTimeMillis();
		  Set handleSet = resultsMap.keySet();
		  DSHandle [] instanceHandles = (DSHandle[])handleSet.toArray(new DSHandle[handleSet.size()]);
		  if (logger.isDebugEnabled()) logger.debug("DANG, instancesALLPiecemeal, took " + (System.currentTimeMillis()-t1) + " just to make the array of " + instanceHandles.length + " elements ");
		  

		  DSHandle [] winners = Utils.canReadOrSearchAll(instanceHandles, 0, b.getLinkChunkSize(), caller, s, b.getProviderName(), permissions, true);

		  DbResultItem nextWinner = null;
		  // Only handles that pass the permission check are added; order follows the winners
		  // array, not handle_index.
		  for (int i = 0; (i < winners.length); i++) {
		     nextWinner = (DbResultItem)resultsMap.get(winners[i]);
		     returnThis.add(nextWinner);		    
		  }
	       } else {
		  Iterator iter = resultsMap.values().iterator();
		  while (iter.hasNext()) { 
		     returnThis.add((DbResultItem) iter.next());
		  }
	       }


	       return returnThis;
	    } finally {
	       try {
		  if (rs != null) 
		     rs.close();
	       } catch (SQLException sqle) {
	       }

	       closePrepared(filterStatement[0]);
	       closeStatement(s);
	    } // nested try/catch
	 }
	private long getNextClassID(String classname, Statement s)
			throws java.sql.SQLException {
		long classID = 0;
		// single quotes are doubled so the class name stays a literal
		String theQuery = "SELECT /* getNextClassID" + " */ " + b.sqlHint("getNextClassID") + " next_handle FROM NextID_table WHERE class_name = '" + String.valueOf(classname).replace("'", "''") + "'";
		currentQuery = theQuery; // debug or exception info ...
		ResultSet rs = s.executeQuery(theQuery);
		while (rs.next()) {
			classID = rs.getLong("next_handle");
		}
		rs.close();
		return classID;
	}
	public DbResultIterator orphanObjects(DSSelectSet selectList, DbMembership caller)
	  throws DatabaseException, DSException{
	  // When non-normalized fields are off, the work is delegated to the handle-ID variant.
	  if (!b.getUseNonNormalizedFields()) {
	    return orphanObjects_HANDLE_ID(selectList, caller);
	  }

	  selectList = Utils.fixNullSelectList(selectList, (String [])null, getClasses());
	  Map classes = getClasses();
	  // The IN list always contains the two fixed link types, so it stays valid even when
	  // containerLinks() is empty; the closing parenthesis is appended only inside the loop,
	  // though, so an empty array leaves it unclosed.
	  StringBuilder containmentClause = new StringBuilder("linkType IN ( ");
	  containmentClause.append(LinkIDMapper.fromLinkName("associatedCollection"));
	  containmentClause.append(",");
	  containmentClause.append(LinkIDMapper.fromLinkName("favorite"));
	  containmentClause.append(",");
	  String[] clinks = containerLinks();
	  for(int i = 0; i< clinks.length; i++)
	  	{
		  containmentClause.append(LinkIDMapper.fromLinkName(clinks[i]));
		  if (i < clinks.length-1)
		  {
			  containmentClause.append(",");
		  }
		  else containmentClause.append(" ) ");
	  }
	  StringBuilder skipClause = new StringBuilder("handle_class NOT IN( ");

	  boolean didOne = false; // cheesy little flag
	  DbClass theClass;
	  Iterator classIter = classes.keySet().iterator();
	  while (classIter.hasNext()) {
	     theClass = (DbClass)classes.get((String)classIter.next());

	     // Classes that cannot be contained, plus Object, Version and Rendition, are excluded from
	     // orphan detection; if none match, the NOT IN list is empty.
	     if ((theClass.name.equals("Object")) ||
		 (theClass.originalName.equals("Version")) ||
		 (theClass.originalName.equals("Rendition")) ||
		 (theClass.containerLinkTypes == null) ||
		 (theClass.containerLinkTypes.length == 0)) {
		if (didOne) {
		   skipClause.append(",");
		}
		skipClause.append(ClassIDMapper.fromClassName(theClass.name));
		didOne = true;
	     }
	  }

	  skipClause.append(")");

	  StringBuilder query = new StringBuilder("SELECT /* orphanObjects */ ");
	  query.append(b.sqlHint("orphanObjects"));
	  query.append(" handle_id FROM DSObject_table ");
	  query.append("WHERE Object_isDeleted = 0 ");
	  // Root elements are never orphans; a NULL flag counts as not root.
	  query.append(" AND (Object_isRootElement=0 OR Object_isRootElement IS NULL) AND ");
	  query.append(skipClause.toString());
	  query.append(" AND NOT EXISTS (SELECT 1 FROM link_table WHERE ");
	  query.append(containmentClause.toString());
	  // An object is an orphan only when no non-deleted source holds it through a containment
	  // link.
	  query.append(" AND source_isdeleted=0 AND destination_id=handle_id)");

	  if (logger.isDebugEnabled()) logger.debug("Here's the #1 orphan query: ");
	  if (logger.isDebugEnabled()) logger.debug(query.toString());


	  Statement s = getStatement();
	  ResultSet rs = null;
	  // A HashSet drops duplicate handle IDs before the property load.
	  Set handleSet = new HashSet();
	  try {
	     try {
	        rs = retryableExecuteQuery(s, query.toString());

	        DSHandle handle;
	        long handle_id;
	     
	        while (rs.next()) {
	           handle_id = rs.getLong("handle_id");
		   handle = HandleHelper.handleFromID(handle_id);
		
		   handleSet.add(handle);
	        }
	        rs.close();
	        // Set to null so the finally block does not close it a second time.
	        rs = null;

	     } catch (SQLException e) {
	        logger.error("DbConnection.orphanObjects: caught exception " + e.getClass().getName() +
			     " with message: " + e.getMessage());
	        throw new DatabaseException(1501, "orphanObjects query 1", e);

	     } catch (DSException e2) {
	        logger.error("DbConnection.orphanObjects: caught exception " + e2.getClass().getName() +
			     " with message: " + e2.getMessage());
	        throw new DatabaseException(e2.errorCode, "orphanObjects getting props", e2);
	     }
   
	     DSHandle [] candidates = (DSHandle[])handleSet.toArray(new DSHandle[handleSet.size()]);

	     // Candidates are narrowed to the objects the caller can read before their properties are
	     // added.
	     DbResultIterator listFinalists = loadPropertiesReadableObjects(candidates, selectList, caller);

	    
	    Utils.addPropertiesToResult((DbResultIterator)listFinalists, selectList, s, caller.getPrincipalHandle(), getClasses(), instancePropDescs,b.getBulkLoadChunkSize());
	    return listFinalists;

	  } finally {
	    
	     try {
		if (rs != null) 
		   rs.close();
	     } catch (SQLException sqle) {
		// Swallow this here. If the original code threw an exception we want the original
		// one to percolate
	     } 
	    
	     closeStatement(s);
	  }
	  
	}
    public DbResultIterator orphanObjects_HANDLE_ID(DSSelectSet selectList, DbMembership caller)
					throws DatabaseException {

		// The select list is normalized against all known classes before any query, since property
		// loading below depends on a non-null list.
		selectList = Utils.fixNullSelectList(selectList, (String[])null, getClasses());
		Map classes = getClasses();

		// result iterator we will end up returning...
		DbResultIterator listFinalists = new DbResultIterator();

		// what should an object's links be pointing at?
		StringBuilder containmentClause = new StringBuilder("linkType IN ( ");
		String[] clinks = containerLinks();
		for(int i=0; i<clinks.length; i++) {
			containmentClause.append(LinkIDMapper.fromLinkName(clinks[i]));

			if(i < (clinks.length-1))
				containmentClause.append(",");
			else
				containmentClause.append(" ) ");
		}

		// Each class is handled independently with its own statement. Properties are added to the
		// accumulating listFinalists inside the loop, so earlier classes' results pass through
		// addPropertiesToResult again on each later iteration.
		Iterator classIter = classes.keySet().iterator();
		while(classIter.hasNext()) {
			DbClass theClass = (DbClass)classes.get((String)classIter.next());

			// Skip the Object class.
			// Skip the Version pseudo-class.
			// Skip the Rendition pseudo-class.
			if(theClass.name.equals("Object")
						||
				theClass.originalName.equals("Version")
						||
				theClass.originalName.equals("Rendition")) {

				continue;
			}else if(theClass.containerLinkTypes == null
					 ||
				 theClass.containerLinkTypes.length == 0) {

				continue;
			}

			int classID = ClassIDMapper.fromClassName(theClass.name);

			// >> query #1
			// select the handles of all non-deleted objects of one class that
			// DO NOT point to a directly containing object.
			StringBuilder query = new StringBuilder("SELECT /* orphanObjects */ ");
			query.append(b.sqlHint("orphanObjects"));
			query.append(" DSObject_table.handle_class, DSObject_table.handle_index ");
			query.append("FROM DSObject_table ");
			query.append(" WHERE DSObject_table.handle_class = "+classID);
			query.append(" AND DSObject_table.Object_isDeleted = 0 ");
			// Root elements are never orphans; a NULL flag is treated as not a root element.
			query.append(" AND ( DSObject_table.Object_isRootElement <> 1"+
				" OR DSObject_table.Object_isRootElement IS NULL ) ");

			// A correlated subquery keeps only objects of this class that are the destination of
			// no containment link.
			query.append(" AND DSObject_table.handle_index NOT IN "+
				"( SELECT destination_index FROM Link_table WHERE ( "+
				containmentClause.toString()+
				" AND destination_class = DSObject_table.handle_class "+
				" AND DSObject_table.handle_class = "+classID+" ) )");

			if(logger.isDebugEnabled()) logger.debug("Here's the #1 orphan query: ");
			if(logger.isDebugEnabled()) logger.debug(query.toString());

			Statement statement = getStatement();
			ResultSet resultSet = null;
			DbResultIterator firstRows = new DbResultIterator();
			try {
				try {
					// go get the live ones without parents...
					resultSet = retryableExecuteQuery(statement, query.toString());
					// Query #1 results are plain handles; readable properties are loaded
					// afterwards, and unreadable objects are left out instead of causing an
					// exception.
					ArrayList list1Handles = new ArrayList();
					while(resultSet.next()) {
						int handle_class = resultSet.getInt("handle_class");
						int handle_index = resultSet.getInt("handle_index");

						DSHandle handle = new DSHandle(
							ClassIDMapper.toClassName(handle_class), handle_index);
						list1Handles.add(handle);
					}

					resultSet.close();
					resultSet = null;

					// Get each object's property list for the
					// live objects with no parent
					firstRows = loadPropertiesReadableObjects(
						(DSHandle[])list1Handles.toArray(
							new DSHandle[list1Handles.size()]),
						selectList, caller);


					listFinalists.add(firstRows);

				} catch(SQLException e) {
					logger.error(
						"DbConnection.orphanObjects: caught exception "
						+e.getClass().getName()
						+" with message: "
						+e.getMessage());
					throw new DatabaseException(
						1501, "orphanObjects query 1", e);

				} catch(DSException dsException) {
					logger.error("DbConnection.orphanObjects: caught exception "+
						dsException.getClass().getName()+" with message: "+
						dsException.getMessage());
					throw new DatabaseException(
						dsException.errorCode, "orphanObjects getting props",
						dsException);
				}

				// >> query #2
				// select the handles of all non-deleted objects of one class that
				// DO point to an already-deleted containing object.

				query = new StringBuilder(
					"SELECT /* orphanObjects2 */ "+b.sqlHint("orphanObjects2")+" ");

				query.append("DSObject_table.handle_class, DSObject_table.handle_index ");
				query.append(" FROM Link_table, DSObject_table, DSObject_table DSObj2 WHERE ");

				query.append(" DSObject_table.handle_class = "+classID);
				query.append(" AND DSObject_table.handle_index = Link_table.destination_index "+
					"AND DSObject_table.handle_class = Link_table.destination_class "+
					"AND DSObject_table.Object_isDeleted = 0 ");

				query.append(" AND "+containmentClause.toString());

				query.append(" AND DSObj2.handle_index = Link_table.source_index "+
					"AND DSObj2.handle_class = Link_table.source_class ");

				query.append(" AND DSObj2.Object_isDeleted = 1 ");

				if(logger.isDebugEnabled()) logger.debug("Here's the #2 orphan query: ");
				if(logger.isDebugEnabled()) logger.debug(query.toString());

				DSHandle[] handles;

				// A set, because one object may have several containment links to deleted sources
				// and would otherwise appear more than once.
				HashSet list2map = new HashSet();
				try {
					resultSet = retryableExecuteQuery(statement, query.toString());

					while(resultSet.next()) {
						int handle_class = resultSet.getInt("handle_class");
						int handle_index = resultSet.getInt("handle_index");

						DSHandle handle = new DSHandle(
							ClassIDMapper.toClassName(handle_class), handle_index);
						list2map.add(handle);
					}
					resultSet.close();
					resultSet = null;

				} catch(SQLException e) {
					logger.error(
						"DbConnection.orphanObjects - find deleted parents: caught exception "+
						e.getClass().getName()+" with message: "+
						e.getMessage());
					throw new DatabaseException(1501, "orphanObjects #2", e);
				}

				handles = (DSHandle[])list2map.toArray(new DSHandle[list2map.size()]);
				DbResultIterator parentLinks = null;
				try {
					// Looks for containment links from sources that are still live. Any handle
					// that turns up as a linked-from result still has a live parent and is removed
					// below.
					parentLinks = getNextLinkSources(handles, containerLinks(),
						null, DSSelectSet.NO_PROPERTIES, 0, false, 0, statement, caller);

				} catch(DSException e) {
					logger.error(
						"DbConnection.orphanObjects - get UNdeleted parents: caught exception "+
						e.getClass().getName()+" with message: "+
						e.getMessage());
					throw new DatabaseException(e.errorCode, e);
				}

				// prune the list of handles down to objects with *no*
				// live parent.  Add to the finalists what comes back
				// from loadProperties.
				while(parentLinks.hasNext()) {
					DbResultItem item = parentLinks.next();
					DSHandle hasLiveParent = item.getLinkedFrom();
					list2map.remove(hasLiveParent);
				}

				try {
					DbResultIterator deletedRows =
						loadPropertiesReadableObjects(
							(DSHandle[])list2map.toArray(new DSHandle[list2map.size()]),
						selectList, caller);
					listFinalists.add(deletedRows);

				} catch(DSException e) {
					logger.error(
						"DbConnection.orphanObjects - getProps: caught exception "+
						e.getClass().getName()+" with message: "+
						e.getMessage());
					throw new DatabaseException(e.errorCode, e);
				}

				// Runs with the same statement before the finally block closes it.
				Utils.addPropertiesToResult(listFinalists, selectList,
					statement, caller.getPrincipalHandle(), getClasses(), instancePropDescs,
					b.getBulkLoadChunkSize());

			} finally {
				// The result set is only non-null here when a query or read failed midway; close
				// errors are ignored so the statement close still runs.
				try { if(resultSet != null) resultSet.close(); }
				catch(SQLException sqle) { /* ignore */ }
				closeStatement(statement);
			}
		}
		return listFinalists;
	}
	/**
	 * Returns the orphaned objects among objects of the desired class.
	 * Not implemented yet; always throws a DatabaseException.
	 *
	 * @param classname the classname to search for orphans
	 * @param linkTypes the link types that decide whether an object is an orphan
	 * @param selectList the set of property names to select for the result.
	 * @param caller the caller on behalf of whom this thread is operating
	 */
	public DbResultIterator orphanObjects(String classname,
				String[] linkTypes, DSSelectSet selectList, DbMembership
				caller) throws DatabaseException {
		throw new DatabaseException(1,
			"coming soon...");
	}
	/**
	 * Same as orphanObjects, but only returns a count.
	 *
	 * @param caller the caller on behalf of whom this thread is operating
	 */
	public int getOrphanObjectCount(DbMembership caller) throws
			DatabaseException, DSException {
		// Counting loads every orphan with no properties; the cost grows with the number of
		// orphans.
		DbResultIterator results = orphanObjects(DSSelectSet.NO_PROPERTIES, caller);
		return results.size();
	}
	/**
	 * Same as orphanObjects, but only returns a count.
	 * Not implemented yet; always throws a DatabaseException.
	 *
	 * @param classname the classname to search for orphans
	 * @param linkTypes the link types that decide whether an object is an orphan
	 * @param caller the caller on behalf of whom this thread is operating
	 */
	public int getOrphanObjectCount(String classname, String[]
				linkTypes, DbMembership caller) throws
				DatabaseException {
		throw new DatabaseException(1,
			"coming soon...");
	}
	/**
	 * Loads the properties of a single object.  Returns null for a
	 * null handle.
	 *
	 * @param handle the object to load
	 * @param selectList the set of property names to select for the result.
	 * @param caller the caller on behalf of whom this thread is operating
	 * @return the DbResultItem of the object
	 */

	public DbResultItem loadProperties(DSHandle handle,
			DSSelectSet selectList, DbMembership caller)
				throws DatabaseException, DSException, DSAuthorizationException {

		// A null handle returns null without a query. Otherwise next() takes the single item; a
		// missing or unreadable object throws inside the load instead.
		if(handle == null) return null;

		return loadProperties(new DSHandle[] { handle }, selectList,
			caller, true, 0).next();
	}
	/**
	 * Loads the properties of the given undeleted objects.  Throws an
	 * exception when an expected object is missing or can't be read.
	 * server-side only.
	 *
	 * @param handles a list of DSHandles
	 * @param selectList the set of property names to select for the result.
	 * @param caller the caller on behalf of whom this thread is operating
	 * @return a list of DbResultItems
	 */

	public DbResultIterator loadProperties(DSHandle[] handles,
			DSSelectSet selectList, DbMembership caller)
				throws DatabaseException, DSException, DSAuthorizationException {

		return loadProperties(handles, selectList, caller, true, 0);
	}
	/**
	 * Loads the properties of the given undeleted objects, returning
	 * just the ones the caller can read instead of throwing for the
	 * others. server-side only.
	 *
	 * @param handles a list of DSHandles
	 * @param selectList the set of property names to select for the result.
	 * @param caller the caller on behalf of whom this thread is operating
	 * @return a list of DbResultItems
	 */

	public DbResultIterator loadPropertiesReadableObjects(DSHandle[] handles,
		DSSelectSet selectList, DbMembership caller)
		throws DatabaseException, DSException, DSAuthorizationException {

		// The same loader with ACL failures filtered out instead of thrown. Both public variants
		// pass deleted=0, so only undeleted objects are returned.
		return loadProperties(handles, selectList, caller, false, 0);
	}
	/**
	 * Returns the properties for all objects in handles that are either
	 * undeleted (if deleted == 0) or deleted (if deleted == 1).  A -1
	 * deleted value selects both.  The objects are loaded in chunks of
	 * the bulk load chunk size.
	 *
	 * @param handles a list of objects for which user wants to load the
	 *        selected properties
	 * @param selectList a list of defined properties to load.
	 * @param caller the principal who is loading the properties
	 * @param wantExceptionOnACLFailure set this to false if you want load to
	 *        just return nothing to caller
	 * @return a list of DbResultItems
	 */
	private DbResultIterator loadProperties(DSHandle[] handles,
			DSSelectSet selectList, DbMembership caller,
			boolean wantExceptionOnACLFailure, int deleted)
				throws DatabaseException, DSException, DSAuthorizationException {

		// Null or empty input returns an empty iterator without opening a statement.
		if(handles == null
			||
			handles.length == 0) {

			return new DbResultIterator();
		}

		selectList = Utils.fixNullSelectList(selectList, handles, getClasses(), false);

		DbResultIterator results = new DbResultIterator();
		Statement statement = null;
		try {
			statement = getStatement();

			// Walks the handles in steps of the bulk load chunk size; the inner loop stops at the
			// array end, so the last chunk may be short. With 250 handles and a chunk size of 100,
			// the chunks hold 100, 100 and 50 handles.
			for(int i=0; i < handles.length; i = i + b.getBulkLoadChunkSize()) {
				ArrayList objects = new ArrayList(b.getBulkLoadChunkSize());
				for(int j=i; j < i + b.getBulkLoadChunkSize() && j != handles.length; j++) {
					objects.add(handles[j]);
				}
				loadPropertiesNextChunk(objects, selectList, caller,
					wantExceptionOnACLFailure, deleted, statement, results);
			}

			// Extra properties are added once, after all chunks are in results, using the same
			// statement.
			Utils.addPropertiesToResult(results, selectList,
				statement, caller.getPrincipalHandle(), getClasses(), instancePropDescs,
				b.getBulkLoadChunkSize());

		}finally {
			closeStatement(statement);
		}

		return results;
	}
	private void loadPropertiesNextChunk(ArrayList handleArrayList,
				DSSelectSet selectList, DbMembership caller,
				boolean wantExceptionOnACLFailure, int deleted,
				Statement statement, DbResultIterator results)
				throws DatabaseException, DSException, DSAuthorizationException {

		if(handleArrayList == null
			||
			handleArrayList.size() == 0) {

			return;
		}

		// drop duplicate handles
		HashSet handleSet = new HashSet();
		for(int i=0; i < handleArrayList.size(); i++) {
			handleSet.add(handleArrayList.get(i));
		}

		DSHandle[] handles = (DSHandle[])handleSet.toArray(
			new DSHandle[handleSet.size()]);

		StringBuilder query = new StringBuilder();
		query.append("SELECT /* loadPropertiesNextChunk */ ");
		query.append(b.sqlHint("loadPropertiesNextChunk")+" ");
		query.append(Utils.generateSelect(selectList, getClasses(), true, null));

		// The ACL table is joined on the from-list when the caller
		// is not a content admin.
		if(caller != null && !caller.isContentAdmin()) {
			query.append(" FROM  DSObject_table, ACL_table ");
			query.append(" WHERE DSObject_table.handle_index = "
				+"ACL_table.handle_index AND "
				+"DSObject_table.handle_class = "
				+"ACL_table.handle_class AND (");
		}else {
			query.append(" FROM  DSObject_table ");
			query.append(" WHERE ( ");
		}

		// The handle list part is an OR list of handles where
		// the parts of each handle are ANDed.
		Utils.appendHandleList(query, handles,
			"DSObject_table.handle_class", "DSObject_table.handle_index");

		// ACL check for non content admins
		if(!caller.isContentAdmin()) {
			// The mask value 4 is also used for the permission check in reportPossibleACLError.
			query.append(" ) AND ( "+Utils.appendMembership(
				caller, 4));
		}

		query.append(" )");

		// 1 = deleted only, 0 = undeleted only, -1 = don't care.
		if(deleted != -1) {
			query.append(" AND " +
				" DSObject_table.Object_isDeleted = "+deleted);
		}

		if(logger.isDebugEnabled())
			logger.debug(
				"Here's the loadPropertiesNextChunk query string: " +
				query.toString());

		// Execute and retrieve it...
		ResultSet resultSet = null;
		try {
			try {
				// Execute the statement
				resultSet = retryableExecuteQuery(statement, query.toString());

			} catch(Exception e) {
				logger.error("Got this exception doing the loadProperties query: "
					+e.getClass().getName()
					+" with this message: "+e.getMessage());
				e.printStackTrace();
				throw new DatabaseException(1501,
					"Error doing the loadProperties query", e);
			}

			try {
				Utils.retrieveResults(resultSet, selectList, results,
					getClasses(), providerName, 0, threshold, false);

				resultSet.close();
				resultSet = null;

			} catch(SQLException e) {
				logger.error(
					"DbConnection.loadProperties: caught exception "+
					e.getClass().getName()+" with message: "+
					e.getMessage()+", while retrieving from this query: "+
					query.toString());
				throw new DatabaseException(1502,
					"Error enumerating SQL result", e);
			}

			// check whether I got all the objects I wanted.  if I did
			// not, find out why.  This is the SLOW PATH

			// for now we require single handle calls...

			if(wantExceptionOnACLFailure
				&&
				 results.size() != handles.length
				 &&
				 handles.length == 1) {

				for(int i=0; i < handles.length; i++) {

					int decision =
						Utils.decideProblem(new DSHandle[] { handles[i] },
							0, -1, statement, getClasses(), false);

					// A decision of 2 from decideProblem becomes DatabaseException code 3 naming
					// the handle.
					if(decision == 2) {
						throw new DatabaseException(
							3, handles[i].toString());
					}
				}

				// throws the matching exception if this is a permission problem
				reportPossibleACLError(handles, caller,
					4);

				DatabaseException exception =
					new DatabaseException(
						1502, "Missing expected results");
				throw exception;
			}

		}finally {
			// Close the resultset...
			try { if(resultSet != null) resultSet.close(); }
			catch(SQLException sqle) { /* ignore */ }
		}
	}
	/**
	 * Loads properties with no ACL join and no deleted filter, on a statement the caller owns and
	 * must close.
	 */
	private DbResultIterator loadPropertiesInner(
		DSHandle[] handles, DSSelectSet selectList, Statement statement)
		throws DatabaseException, DSException, DSAuthorizationException {

		selectList = Utils.fixNullSelectList(selectList, handles, getClasses(), false);

		StringBuilder query = new StringBuilder("SELECT /* loadPropertiesInner */ ");
		query.append(b.sqlHint("loadPropertiesInner")+" ");
		query.append(Utils.generateSelect(selectList, getClasses(), true, null));
		query.append(" FROM  DSObject_table WHERE ( ");

		// The handle list part is an OR list of handles where
		// the parts of each handle are ANDed.
		Utils.appendHandleList(query, handles,
			"DSObject_table.handle_class", "DSObject_table.handle_index");

		query.append(") ");

		if(logger.isDebugEnabled())
			logger.debug("Here is the loadProperties propload query: " + query.toString());

		DbResultIterator results = new DbResultIterator();

		// Execute and retrieve it...
		ResultSet resultSet = null;
		try {
			try {
				// Execute the statement
				resultSet = retryableExecuteQuery(statement, query.toString());

			} catch(Exception e) {
				logger.error("Got this exception doing the loadProperties query: "
					+e.getClass().getName()
					+" with this message: "+e.getMessage());
				e.printStackTrace();
				throw new DatabaseException(1502,
					"Error doing the loadProperties query", e);
			}

			try {
				Utils.retrieveResults(resultSet, selectList,
					results, getClasses(), providerName, 0, threshold, false);

			} catch(SQLException e) {
				logger.error(
					"DbConnection.loadProperties: caught exception "+
					e.getClass().getName() + " with message: "+
					e.getMessage()+", while retrieving from this query: "+
					query.toString());
				throw new DatabaseException(1502,
					"Error enumerating SQL result", e);
			}

		}finally {
			// Close the resultset...
			try { if(resultSet != null) resultSet.close(); }
			catch(SQLException sqle) { /* ignore */ }
		}

		return results;
	}
	/**
	 * Always ends in an exception: authorization (code 5) for the first unreadable handle,
	 * DbNoSuchObjectException rethrown unchanged, or DSException 14 when every handle passes the
	 * check.
	 */
	private void reportPossibleACLError(DSHandle[] handles, DbMembership caller,
			int permissionMask) throws DSException, DSAuthorizationException,
			DatabaseException {

		// Assumes the missing results come from an ACL problem and
		// looks for the right exception to throw.

		if(logger.isDebugEnabled())
			logger.debug("reportPossibleACLError: Looking for these handles and got nothing.  ACL?:");

		for(int i = 0; i < handles.length; i++) {
			if(logger.isDebugEnabled()) logger.debug("  " + handles[i]);
		}

		for(int i = 0; i < handles.length; i++) {
			try {
				if(logger.isDebugEnabled()) logger.debug(
						"reportPossibleACLError: about to check permissions on "+handles[i]);

				if(checkPermissions(handles[i], caller, permissionMask)) {
					// readable; go on with the next handle

				} else {
					if(logger.isDebugEnabled()) logger.debug(
							"reportPossibleACLError: Darn.  Can't read it.  Sending access denied...");
					throw new DSAuthorizationException(5,
						"The caller who can't read is this: "+
						caller.getPrincipalHandle()+
						" and the handle she can't read is this: "+
						handles[i]);
				}

			}catch(DbNoSuchObjectException e) {
				// be careful not to throw an DSAuthorization exception for these cases
				if(logger.isDebugEnabled()) logger.debug(
						"The caller who can't read is this: "
						+caller.getPrincipalHandle()
						+" and the handle she can't read, because it doesn't exist, is this: "
						+handles[i]);
				throw e;
			}
		}

		// every handle passed the permission check, so report an invalid handle
		if(logger.isDebugEnabled()) logger.debug("reportPossibleACLError: fell thru. doing invalid handle");
		throw new DSException(14,
			"This object doesn't exist (and maybe more in the list): "
			+ handles[0]);
		}
	public DbOrderedResultIterator loadPropertiesFiltered(ArrayList theseObjects, DSSelectSet
					selectList, DbMembership caller) throws DatabaseException, DSException,
					DSAuthorizationException {

		if(theseObjects == null
			||
				 theseObjects.size() == 0) {

			return new DbOrderedResultIterator();
		}

		// objects the caller can't read still get their basic properties
		DSSelectSet fullSelectList = Utils.fixNullSelectList(selectList, theseObjects, getClasses(),
				false);
		DSSelectSet filteredSelectList = makeBasicSelectSet(fullSelectList);

		DbOrderedResultIterator results = new DbOrderedResultIterator();

		// Chunks by the search result chunk size, not the bulk load size. Each chunk is loaded
		// fully first and loaded again with only basic properties when some objects are missing
		// from the full load.
		for(int i=0; i < theseObjects.size(); i = i + b.getSearchResultChunkSize()) {

			ArrayList objects = new ArrayList(b.getSearchResultChunkSize());
			for(int j=i; j < i + b.getSearchResultChunkSize() && j != theseObjects.size();
				j++) {
				objects.add(theseObjects.get(j));
			}

			// get only objects that the caller can read
			Map fullSet = loadPropertiesFilteredChunk(objects, fullSelectList, caller, true);

			// we don't have to go back twice if all the fullLoads have succeeded
			Map filteredSet = null;
			// A full set smaller than the chunk means the caller can't read some objects (or
			// duplicates collapsed). Only then is the second, basic-properties-only query run.
			if(fullSet.size() != objects.size()) {

				// get the basic properties of the objects, readable or not
				filteredSet = loadPropertiesFilteredChunk(objects, filteredSelectList, caller,
						false);

				// add null properties where caller can't read attributes
				Iterator iter = filteredSet.entrySet().iterator();
				while(iter.hasNext()) {
					Map.Entry nextEntry = (Map.Entry)iter.next();
					DbResultItem nextItem = (DbResultItem)nextEntry.getValue();
					 Iterator selIter = fullSelectList.iterator();
					while(selIter.hasNext()) {
						String nextPropName = (String)selIter.next();
						String shortPropName;
						// A select name may be qualified as "Class.prop". The short name is the
						// part after the first dot, so "Document.title" gives "title".
						if(nextPropName.indexOf(".") == -1) {
							shortPropName = nextPropName;
						}else {
							shortPropName = nextPropName.substring(nextPropName.indexOf(".")+1);
						}

						// A property counts as present under either its full or its short name.
						// Only when both are absent is a null placeholder added under the short
						// name, so every selected property appears in the item.
						if(nextItem.getProperties().get(nextPropName) == null
							&&
							nextItem.getProperties().get(shortPropName) == null) {

							nextItem.getProperties().put(shortPropName, null);
						}
					}

					// set it as search only
					nextItem.setSearchOnly();
				}

			}else {
				// the caller can read every object in this chunk
				filteredSet = new HashMap();
			}

			// add results in the order of the given objects
			for(int j=0; j < objects.size(); j++) {
				DSHandle nextHandle = (DSHandle)objects.get(j);
				DbResultItem nextItem = (DbResultItem)fullSet.get(nextHandle);

				if(nextItem != null) {
					results.add(nextItem);

				}else {
					nextItem = (DbResultItem)filteredSet.get(nextHandle);
					if(nextItem != null)
						results.add(nextItem);
				}
			}
		}

		// Add properties to the results
		Statement statement = null;
		try {
			statement = getStatement();
			// Uses the caller's original selectList, not the normalized fullSelectList.
			Utils.addPropertiesToResult(results, selectList,
				statement, caller.getPrincipalHandle(), getClasses(), instancePropDescs,
				b.getBulkLoadChunkSize());

		}finally {
			closeStatement(statement);
		}

		return results;
	}
	private DSSelectSet makeBasicSelectSet(DSSelectSet selectList) throws
					DatabaseException, DSException {

		DSSelectSet returnThis = new DSSelectSet();

		// Goes through every known class. A property enters the basic set only if it is a basic
		// identifier and is selected by its short or full name, and it is always added by full
		// name.
		Iterator classIter = getClasses().keySet().iterator();
		while(classIter.hasNext()) {
			DbClass nextClass = (DbClass) classes.get((String)classIter.next());
			for(int i = 0; i < nextClass.propDescs.length; i++) {
				DSPropDesc desc = nextClass.propDescs[i];

				if(desc.isBasicIdentifier()
					&&
					 (selectList.contains(desc.getName())
					  ||
					 selectList.contains(desc.getFullName()))) {

					returnThis.add(desc.getFullName());
				}
			}
		}

		return returnThis;
	}
  /**
   * Loads the properties of one chunk of handles, restricted to the objects
   * the caller has read access to (or right 8 when not readableOnly).
   */
  private Map loadPropertiesFilteredChunk( ArrayList handles,
                                           DSSelectSet selectList,
                                           DbMembership caller,
                                           boolean readableOnly ) throws DatabaseException, DSException {

    // An empty chunk returns early and runs no query, because an empty handle list would leave the
    // OR group empty and the SQL invalid.
    if ( handles.size() == 0 ) {
        return new HashMap();
    }

    StringBuilder query = new StringBuilder();
    query.append("SELECT /* loadPropertiesFilteredChunk */ ");

    query.append(b.sqlHint("loadPropertiesFilteredChunk")+" ");

    query.append( Utils.generateSelect( selectList, getClasses(), true , null));

    query.append(" FROM ");

      query.append(" DSObject_table, ACL_table ");

    query.append(" WHERE DSObject_table.handle_index = ACL_table.handle_index AND ");
    query.append(" DSObject_table.handle_class = ACL_table.handle_class AND (");

      Utils.appendHandleList( query, handles, 0, handles.size(), "DSObject_table.handle_class", "DSObject_table.handle_index" );

    query.append(" ) AND ( ");

    // readableOnly checks right 4 with the flag true, and otherwise right 8 with the flag false.
    if ( readableOnly )
      query.append( Utils.appendMembership( caller, 4));
    else
      query.append( Utils.appendMembership( caller, 8));

    // Deleted objects are left out of the result even when the ACL would allow them.
    query.append(") AND DSObject_table.Object_isDeleted = 0");

    if ( logger.isDebugEnabled() )
      logger.debug("Here's the loadPropertiesFilteredChunk query string: "+query.toString());


    Statement s = getStatement();
    ResultSet rs = null;

    try {

      try {
        rs = retryableExecuteQuery( s, query.toString() );
      } catch ( Exception e ) {
        logger.error("Got this exception doing the loadPropertiesFilteredChunk query: "+e.getClass().getName()+" with this message: "+e.getMessage());
        e.printStackTrace();
        throw new DatabaseException( 1501, "Error doing the loadPropertiesFilteredChunk query", e );
      }

      try {
        // Rows are read before the ResultSet is closed; setting rs to null afterwards keeps the
        // finally block from closing it a second time.
        Map results = Utils.retrieveResults( rs, selectList, getClasses(), providerName, 0, threshold , false);
        rs.close();
        rs = null;
        return results;
      } catch ( SQLException e ) {
        logger.error("DbConnection.loadProperties: caught exception " + e.getClass().getName() + " with message: " + e.getMessage() + ", while retrieving from this query: " + query.toString());
        throw new DatabaseException( 1502, "Error enumerating SQL result", e);
      }
    } finally {
        try {
            if (rs != null) rs.close();
        } catch (SQLException sqle) { }
        closeStatement(s);
    }
  }
  /**
   * Loads properties for a deleted dsObject.
   */
  public DbResultItem loadPropertiesDeleted( DSHandle theObject, DSSelectSet selectList, DbMembership caller ) throws DatabaseException, DSException, DSAuthorizationException {
    if (theObject == null) return null;

    // The final true and 1 are passed in the same way by the array overload above; only the first
    // item of the result is returned.
    return (loadProperties(new DSHandle[]{theObject}, selectList, caller, true, 1)).next();
  }
  /**
   * Load properties for a collection of deleted dsObjects
   */
  public DbResultIterator loadPropertiesDeleted( DSHandle[] handles,
                                                 DSSelectSet selectList,
                                                 DbMembership caller )
    throws DatabaseException, DSException, DSAuthorizationException {

    return loadProperties( handles, selectList, caller, true, 1 );
  }
  /**
   * Load properties for a collection of deleted dsObjects, without an
   * exception on ACL failure
   */
  public DbResultIterator loadPropertiesDeletedReadableObjects( DSHandle[] handles,
                                                 DSSelectSet selectList,
                                                 DbMembership caller )
    throws DatabaseException, DSException, DSAuthorizationException {

    return loadProperties( handles, selectList, caller, false, 1 );
  }
  /**
   * Saves the given properties of an object.
   */
  public void saveProperties( DSHandle thisObject, Map theseProperties, DbMembership caller, boolean setModifiedBy )
      throws DSException, DatabaseException, DSAuthorizationException {
      saveProperties(thisObject, theseProperties, null, null, caller, setModifiedBy);
  }
  /**
   * Saves the given properties of an object, together with its instance properties.
   *
   * @param setModifiedBy <code>true</code> when this is a modification to
   * content or properties (we'll set the modified date and by user info for
   * this object), otherwise the modifiedby and modifieddate info for this
   * specific object is left alone.
   */
  public void saveProperties(DSHandle thisObject,
                             Map theseProperties,
                             DbInstancePropertyInfo[] newInstanceProperties,
                             String[] toBeRemovedInstanceProperties,
                             DbMembership caller,
                             boolean setModifiedBy)
            throws DSException, DatabaseException, DSAuthorizationException {
    if ( logger.isDebugEnabled())
      logger.debug("getting this for 'summary': "+Utils.columnName("summary", thisObject.getClassName(), getClasses()));

    long startTime = System.currentTimeMillis();

    if (setModifiedBy) {

      // Set modified date to now
      Date now = new Date();
      // This changes the map the caller passed in, so the caller sees the added modified_date
      // entry.
      theseProperties.put("modified_date", now);
    }

    Map nonTextProps = new HashMap();
    Map textProps = new HashMap();
    Map maybeInstanceProperties = new HashMap();
    boolean savedSomeProperties = false;
    boolean careAboutRecords = Utils.careAboutRecords(new DSHandle[]{thisObject}, getClasses());

    // figure out which of the given properties are actually standard
    // properties and which ones we need to treat as instance properties
    String classname = thisObject.getClassName();
    // The class has to be registered in classes; otherwise thisClass is null and the loop below
    // fails.
    DbClass thisClass = (DbClass)classes.get(classname);
    Iterator propNameIter = theseProperties.keySet().iterator();
    while (propNameIter.hasNext()) {
        String nextPropName =(String)propNameIter.next();
        boolean foundPropDesc = false;
        for (int i = 0; i < thisClass.propDescs.length; i++) {
            DSPropDesc nextPropDesc = thisClass.propDescs[i];

            // The property can be given by its short name or its full name
            if (nextPropDesc.getName().equals(nextPropName)
                || nextPropDesc.getFullName().equals(nextPropName)) {

                foundPropDesc = true;

                // If this is a multi-valued property, we have to treat it
                // as an instance property.
                if (nextPropDesc.isMultiValued())
                    maybeInstanceProperties.put(nextPropName, theseProperties.get(nextPropName));

                // Text property, keyed by its full name
                else if (nextPropDesc.getType() == 11)
                    textProps.put(nextPropDesc.getFullName(), theseProperties.get(nextPropName));

                // Other standard property
                else
                    nonTextProps.put(nextPropName, theseProperties.get(nextPropName));

                // break out of this inner loop (over property descriptors)
                break;
            }
        }

        // A property that is not a standard one is treated as an instance property
        if (!foundPropDesc)
            maybeInstanceProperties.put(nextPropName, theseProperties.get(nextPropName));
    }


    Statement s = getStatement();
    ArrayList batchStrings = new ArrayList();

    try {

      StringBuilder update = null;
      // Only update DSObject_table when non-text properties are saved,
      // except on Oracle, where the update is always run.
      if (!nonTextProps.isEmpty() || (providerName.equals("Oracle"))) {
          update = new StringBuilder("UPDATE DSObject_table SET ");

          Iterator iter = nonTextProps.keySet().iterator();
          String appendThis = "";
          while ( iter.hasNext() ) {
            String propName = (String)iter.next();
            Object propValue = nonTextProps.get(propName);

            update.append(appendThis);
            update.append(getPropEqualsSQL(propName, propValue, thisClass, classname, providerName, false));

            appendThis = ", ";
          }

          // On Oracle, the text properties are also set to a blank in this update
          if (providerName.equals("Oracle")) {
          iter = textProps.keySet().iterator();
          while ( iter.hasNext() ) {
            String propName = (String)iter.next();
            String propValue = " ";

            update.append(appendThis);
            update.append(getPropEqualsSQL(propName, propValue, thisClass, classname, providerName, false));

            appendThis = ", ";
          }

          }

          update.append( " WHERE handle_class = " );
          update.append( ClassIDMapper.fromClassName(thisObject.getClassName()) );
          update.append( " AND DSObject_table.handle_index = " );
          update.append( thisObject.getIndex() );

            // Rows flagged as records match neither branch of the condition and are left
            // unchanged; a NULL flag counts as a non-record.
            if ( careAboutRecords ) {// records are not updated
                update.append(" AND ( ");
                update.append(Utils.columnName("isRecord", null, getClasses()));
                update.append(" <> 1 OR ");
                update.append(Utils.columnName("isRecord", null, getClasses()));
                update.append(" IS NULL ) ");
            }

          if ( logger.isDebugEnabled())
            logger.debug("Here's the saveProperty string: "+update.toString());

        batchStrings.add(update.toString());
        savedSomeProperties = true;
      }


      // Batch up the modified_by property update, if required.
      int[] updateCounts = null;
      if (setModifiedBy) {
        Utils.getModifiedByOnlySQL(thisObject, caller.getPrincipalHandle(), providerName, batchStrings);
      }

      updateCounts = retryableExecuteBatch( s, batchStrings );


      // An empty result is only an error when the DSObject_table update was part of the batch; a
      // batch that holds only the modified-by statement is not checked this way.
      if (updateCounts == null || updateCounts.length == 0) {
          if ( update != null ) {// we tried to do the update
              logger.error("Trouble doing update.  saveProperty string was: "+update.toString());
              throw new DatabaseException( 1510, "update failed" );
          }
      }
      else {
          if ( logger.isDebugEnabled())
              logger.debug("Update count is "+updateCounts[0]);

          // Only the first count is checked, and that is the DSObject_table update when one was
          // built. Zero rows can mean no access, a record, or a missing object, so decideProblem
          // is asked to tell these apart.
          if (updateCounts[0] == 0) {// no updates.  Let's grill the user.
              // check for no access or a record...
              int result = Utils.decideProblem( new DSHandle[]{thisObject}, 0, -1, s, getClasses(), careAboutRecords );
              if ((result != -1) && (result != 2)) {
                  if (result == 4) {
                      throw new DatabaseException( 1533, thisObject.toString());
                  }
                  throw new DSAuthorizationException( 5, "no access or illegal");
              }

              // now it's some kind of object non-existence really.  Throw an
              // accurate exception.
              throw new DatabaseException( 3, thisObject.toString());
          }
      }


      // When the main update did not run, its record guard did not apply either, so records are
      // checked for separately before any text or instance values get written.
      if ( !savedSomeProperties && careAboutRecords)
        assureNoRecords( new DSHandle[]{thisObject}, s );

        // Process any text properties that we need to save
        Iterator textIter = textProps.keySet().iterator();
        while ( textIter.hasNext() ) {
            // NOTE - use full names for consistency
            String fullPropName = (String)textIter.next();
            String textValue = (String)textProps.get( fullPropName );
            updateTextField( thisObject, fullPropName, textValue, s );
        }

        // Now process the instance properties
        storeInstanceProperties(thisObject,
                                thisClass,
                                maybeInstanceProperties,
                                newInstanceProperties,
                                toBeRemovedInstanceProperties,
                                caller,
                                s);
    } catch ( SQLException e ) {
      logger.error("Got this exception doing the saveProperties update: "+e.getClass().getName()+" with this message: "+e.getMessage());
      throw new DatabaseException( 1501, "saveProperties", e );
    } finally {
      closeStatement(s);
    }
    if ( logger.isDebugEnabled())
      logger.debug("Total time to do saveProperties is "+(System.currentTimeMillis()-startTime)+" ms");
  }
    // Store the instance properties for an object when its properties
    // are being saved
    private void storeInstanceProperties(DSHandle thisObject,
                                         DbClass thisClass,
                                         Map maybeInstanceProperties,
                                         DbInstancePropertyInfo[] newInstanceProperties,
                                         String[] toBeRemovedInstanceProperties,
                                         DbMembership caller,
                                         Statement s)
                throws SQLException, DatabaseException, DSException {

        // Descriptors of the instance property values that will be inserted
        ArrayList instanceUpdateInfo = new ArrayList();

        // The caller might be trying to update the values of existing
        // private/non-private instance properties. So we retrieve the
        // instance property descriptors to find out which ones they are.

        // These are the instance property descriptors that could possibly
        // match what the caller has passed in
        DSPropDesc[] instancePropDescs = null;

        // Every given property must be a standard property, an existing
        // instance property or a newly created one; otherwise this is an error
        if (maybeInstanceProperties.size() > 0) {
            instancePropDescs = getInstancePropDescs(thisObject, caller.getPrincipalHandle(), false, caller);

            Iterator iter = maybeInstanceProperties.keySet().iterator();

            while (iter.hasNext()) {
                String nextInstancePropName = (String)iter.next();

                // Try to figure out if this property belongs to the standard class property set.
                boolean foundIt = false;
                for (int i = 0; i < thisClass.propDescs.length; i++) {
                    DSPropDesc nextPropDesc = thisClass.propDescs[i];
                    if (nextPropDesc.getName().equals(nextInstancePropName)
                            || nextPropDesc.getFullName().equals(nextInstancePropName)) {
                        // Multi-valued standard properties reach this point too, because
                        // saveProperties routes them here; they are then stored as instance rows.
                        foundIt = true;
                        instanceUpdateInfo.add(new DbInstancePropertyInfo(nextPropDesc, false, null));
                        break;
                    }
                }


                // Perhaps this WAS an instance property
                if (!foundIt) {
                    // instancePropDescs is only filled when maybeInstanceProperties is not empty,
                    // and this loop only runs in that case.
                    for (int i = 0; i < instancePropDescs.length; i++) {
                        if (instancePropDescs[i].getName().equals(nextInstancePropName)) {
                            foundIt = true;
                            // An existing private instance property is stored with the caller as
                            // its owner; a shared one gets no owner.
                            instanceUpdateInfo.add(new DbInstancePropertyInfo(instancePropDescs[i], instancePropDescs[i].isPrivate(), instancePropDescs[i].isPrivate() ? caller.getPrincipalHandle() : null));
                            break;
                        }
                    }
                }

                // Perhaps it should be in the list of new instances
                if (!foundIt) {
                    if (newInstanceProperties != null) {
                        for (int i = 0; i < newInstanceProperties.length; i++) {
                            if (newInstanceProperties[i].getPropDesc().getName().equals(nextInstancePropName)) {
                                foundIt = true;
                                break;
                            }
                        }
                    }

                    if (!foundIt)
                        throw new DSException(1106, "This property: " + nextInstancePropName + " is neither a built-in nor an instance property on this object: " + thisObject + ".  Cannot save properties");

                }
            }
        }

        ArrayList nukeBatch = new ArrayList();
        if (toBeRemovedInstanceProperties != null) {
            for (int i = 0; i < toBeRemovedInstanceProperties.length; i++) {
                nukeBatch.add(
                        "DELETE FROM DSProp_table" +
                        " WHERE handle_class = " + ClassIDMapper.fromClassName(thisObject.getClassName())
                        + " AND handle_index = " + thisObject.getIndex()
                        + " AND propName = '" + String.valueOf(toBeRemovedInstanceProperties[i]).replace("'", "''") + "'"
                        + " AND ( ( isPrivate = 1 AND user_handle_class = " + ClassIDMapper.fromClassName(caller.getPrincipalHandle().getClassName()) + " AND user_handle_index = " + caller.getPrincipalHandle().getIndex() + " ) OR ( isPrivate = 0 ) )");

                // Also remove the rows from the InstanceStringTable corresponding to this stuff
                nukeBatch.add(
                        "DELETE FROM InstanceStringTable" +
                        " WHERE handle_id = " + HandleHelper.idFromHandle(thisObject)
                        + " AND stringKey = '" + String.valueOf(toBeRemovedInstanceProperties[i]).replace("'", "''") + "'"
                        + " AND ( ( isPrivate = 1 AND user_handle_id = " + HandleHelper.idFromHandle(caller.getPrincipalHandle()) + " ) OR ( isPrivate = 0 ) )");
            }
        }

        Iterator iter = maybeInstanceProperties.keySet().iterator();
        while (iter.hasNext()) {
            String nextPropName =(String)iter.next();

            // The old values of the given properties are removed,
            // because the new values will be inserted a bit later.
            nukeBatch.add (
                    "DELETE FROM DSProp_table" +
                    " WHERE handle_class = " + ClassIDMapper.fromClassName(thisObject.getClassName())
                    + " AND handle_index = " + thisObject.getIndex()
                    + " AND propName = '" + String.valueOf(nextPropName).replace("'", "''") + "'"
                    + " AND ( ( isPrivate = 1 AND user_handle_class = " + ClassIDMapper.fromClassName(caller.getPrincipalHandle().getClassName()) + "  AND user_handle_index = " + caller.getPrincipalHandle().getIndex() + " ) OR ( isPrivate = 0 ) )")
                 ;

        }

        // do the remove batch
        if ( logger.isDebugEnabled()) {
            if (nukeBatch.size() == 0)
                logger.debug("Saveproperties:  no instance properties to remove");
       else
                for (int i =0; i < nukeBatch.size(); i++)
                    logger.debug("SaveProperties: Next instance delete batch: "+nukeBatch.get(i));
        }

        // The deletes have to run before the inserts below, or a property that is being rewritten
        // would end up with both its old and its new value rows.
        if (nukeBatch.size() > 0)
            retryableExecuteBatch(s, nukeBatch);

        // Inserts run after the deletions
        ArrayList insertBatch = new ArrayList();

        // Text property instances are not batched; they are inserted
        // one by one with a prepared statement
        ArrayList textInstances = new ArrayList();

        // Label and help text rows for the InstanceStringTable, inserted
        // with a prepared statement
        ArrayList stringRows = new ArrayList();

        // We have to store labels and help values
        if (newInstanceProperties != null) {
            for (int i = 0; i < newInstanceProperties.length; i++) {

                // Add to the instance property info list, whose values are inserted below
                instanceUpdateInfo.add(newInstanceProperties[i]);

                // Store the label and help text for this property in the
                // InstanceStringTable, one row for each locale
                DSPropDesc nextDesc = newInstanceProperties[i].getPropDesc();
                Locale[] locales = nextDesc.getLabelLanguages();
                // One row is written per locale and per kind of text; for example, two label
                // languages that both have a label and help text give four rows for one new
                // property.
                for (int j = 0; j < locales.length; j++) {
                    // Property labels
                    String label = nextDesc.getPropLabel(locales[j]);
                    if (label != null) {
                        stringRows.add(new String[] {
                                locales[j].toString(),
                                "property name",
                                (nextDesc.isPrivate() ? "1" : "0"),
                                String.valueOf(nextDesc.getName()),
                                label });
                    }


                    // Property help text
                    String helpText = nextDesc.getPropHelpText(locales[j]);
                    if (helpText != null) {
                        stringRows.add(new String[] {
                                locales[j].toString(),
                                "property help",
                                (nextDesc.isPrivate() ? "1" : "0"),
                                String.valueOf(nextDesc.getName()),
                                helpText });
                    }
                }
            }
        }

        // Insert the label and help text rows
        if (stringRows.size() > 0) {
            // Labels and help text are bound as parameters and not pasted into the SQL, so quotes
            // in free text need no escaping.
            String stringInsert = "INSERT INTO InstanceStringTable ( locale, stringType, handle_id, isPrivate, user_handle_id, stringKey, stringValue ) VALUES ( ?, ?, ?, ?, ?, ?, ? )";
            PreparedStatement sp = c.prepareStatement( stringInsert );
            currentQuery = stringInsert;
            try {
                for (int i = 0; i < stringRows.size(); i++) {
                    String[] row = (String[])stringRows.get(i);
                    sp.setString(1, row[0]);
                    sp.setString(2, row[1]);
                    // handle_id is bound as a string, while user_handle_id is bound as a long just
                    // below.
                    sp.setString(3, Long.toString(HandleHelper.idFromHandle(thisObject)));
                    sp.setString(4, row[2]);
                    // Only private rows name an owner; for shared rows user_handle_id is set to
                    // SQL NULL, so the removal statements that match on isPrivate = 0 still reach
                    // them.
                    if ("1".equals(row[2]))
                        sp.setLong(5, HandleHelper.idFromHandle(caller.getPrincipalHandle()));
                    else
                        sp.setNull(5, Types.BIGINT);
                    sp.setString(6, row[3]);
                    sp.setString(7, row[4]);
                    sp.executeUpdate();
                }
            } finally {
                sp.close();
            }
        }

        // Now process each property and see where it should go
        for (int i = 0; i < instanceUpdateInfo.size(); i++) {
            DbInstancePropertyInfo propInfo = (DbInstancePropertyInfo)instanceUpdateInfo.get(i);
            // The rows name their description by ID so the readers know its type and arity.
            if (propInfo.getPropDescID() == 0) {
                allocatePropDescID(propInfo);
            }

            // Text properties are kept aside; the others are added to the insert batch
            if (propInfo.getPropDesc().getType() == 11)
                textInstances.add(propInfo);
            else {
                generateInstancesInsert(insertBatch, thisObject, propInfo, maybeInstanceProperties, caller);
            }
        }

        // do the insert batch
        if ( logger.isDebugEnabled()) {
            if (insertBatch.size() == 0)
                logger.debug("Saveproperties:  no instance properties to insert");
            else
                for (int i =0; i < insertBatch.size(); i++)
                    logger.debug("SaveProperties: Next instance insert batch: "+insertBatch.get(i));
        }

        if (insertBatch.size() > 0)
            retryableExecuteBatch(s, insertBatch);

        // Insert the text property instances
        for (int i = 0; i < textInstances.size(); i++) {
            DbInstancePropertyInfo nextInfo = (DbInstancePropertyInfo)textInstances.get(i);

            // Take the value from the property list we were given.  See if it's an array.
            //If it is not an array, stick it in one.
            Object maybeValue = maybeInstanceProperties.get(nextInfo.getPropDesc().getName());
            String[] values = null;
            // A value of any type other than String or String[] fails this cast with a
            // ClassCastException.
            if (maybeValue instanceof String[])
                values = (String[])maybeValue;
            else
                values = new String[] {(String)maybeValue};

            // set up the prepared statement here
            String insertString = null;
            PreparedStatement p = null;
            // The ordering field is always set to 0
            if (nextInfo.getPropDesc().isPrivate())
                insertString = "INSERT INTO DSProp_table( handle_class, handle_index, isPrivate, user_handle_class, user_handle_index, propName, type, ordering, textVal, propdesc_ID, handle_id ) VALUES( ?, ?, 1, ?, ?, ?, 11, ?, ?, " + nextInfo.getPropDescID() + ", " + HandleHelper.idFromHandle(thisObject) + " )";
            else
                insertString = "INSERT INTO DSProp_table( handle_class, handle_index, isPrivate, propName, type, ordering, textVal, propdesc_ID, handle_id ) VALUES( ?, ?, 0, ?, 11, ?, ?, " + nextInfo.getPropDescID() + ", " + HandleHelper.idFromHandle(thisObject) + " )";
            p = c.prepareStatement( insertString );
            currentQuery = insertString;

            // Just insert each one
            for (int j = 0; j < values.length; j++) {
                // Bound on every pass because the same prepared statement is reused for each
                // value; for private properties the user handle fills slots 3 and 4, which shifts
                // name, ordering and text to 5, 6 and 7.
                p.setInt(1, ClassIDMapper.fromClassName(thisObject.getClassName()));
                p.setLong(2, thisObject.getIndex());

                if (nextInfo.getPropDesc().isPrivate()) {
                    p.setInt( 3, ClassIDMapper.fromClassName( caller.getPrincipalHandle().getClassName() ) );
                    p.setLong( 4, caller.getPrincipalHandle().getIndex() );
                    p.setString( 5, nextInfo.getPropDesc().getName() );
                    p.setInt( 6, 0 );
                    StringReader valueWriter = new StringReader(values[j]);
                    // The declared stream length is the character count of the value, so the
                    // driver reads exactly the whole string.
                    p.setCharacterStream(7, valueWriter, values[j].length());
                } else {
                    p.setString(3, nextInfo.getPropDesc().getName());
                    p.setInt( 4, 0 );
                    StringReader valueWriter = new StringReader(values[j]);
                    p.setCharacterStream(5, valueWriter, values[j].length());
                }

                p.executeUpdate();
            }

            p.close();
        }

    }
  private void generateInstancesInsert( ArrayList insertBatch, DSHandle thisObject, DbInstancePropertyInfo propInfo, Map theseProperties, DbMembership caller ) throws DSException {
    Object value = theseProperties.get( propInfo.getPropDesc().getName() );
    // one row per value of a multi-valued property
    int numberOfValues = Utils.getMVValueCount( propInfo.getPropDesc(), value );
    for ( int i = 0; i < numberOfValues; i++ ) {
      // The optional user columns must be added in the same place in both the column list and the
      // VALUES list, or the values would land in the wrong columns.
      StringBuilder insertBuffer = new StringBuilder( "INSERT INTO DSProp_table( handle_class, handle_index, handle_id, isPrivate, " );
      if ( propInfo.getPropDesc().isPrivate() ) {
        insertBuffer.append( "user_handle_class, user_handle_index," );
      }
      insertBuffer.append( "propName, type, ordering, propdesc_ID," );
      insertBuffer.append( Utils.getInstancesColumnName(propInfo.getPropDesc().getType()) );
      insertBuffer.append( ") VALUES (" );
      insertBuffer.append( ClassIDMapper.fromClassName( thisObject.getClassName() ) );
      insertBuffer.append( "," );
      insertBuffer.append( thisObject.getIndex() );
      insertBuffer.append( "," );
      insertBuffer.append( HandleHelper.idFromHandle( thisObject ) );
      if ( propInfo.getPropDesc().isPrivate() ) {
        // isPrivate is 1 for private properties, which also store the caller's principal as the
        // row's owner. It is 0 for shared ones.
        insertBuffer.append( ",1," );
        insertBuffer.append( ClassIDMapper.fromClassName( caller.getPrincipalHandle().getClassName() ) );
        insertBuffer.append( "," );
        insertBuffer.append( caller.getPrincipalHandle().getIndex() );
        insertBuffer.append( "," );
      } else {
        insertBuffer.append( ",0," );
      }
      insertBuffer.append( "'" );
      insertBuffer.append( propInfo.getPropDesc().getName() );
      insertBuffer.append( "'," );
      insertBuffer.append( "'" );
      insertBuffer.append( propInfo.getPropDesc().getType() );
      insertBuffer.append( "'," );        // index of this prop in MV prop
      insertBuffer.append( "'" );
      // The value index i is stored as ordering. For example, a three-valued property writes rows
      // with ordering 0, 1 and 2.
      insertBuffer.append( i );
      insertBuffer.append( "'," );
      insertBuffer.append( propInfo.getPropDescID() );
      insertBuffer.append( "," );

      // The value column depends on the property type, and the i-th value is formatted for the
      // configured provider.
      insertBuffer.append( Utils.prepValueForSQL(value, propInfo.getPropDesc(), b.getProviderName(), i) );
      insertBuffer.append( ")" );
      // Statements are only collected here. Running them is left to whoever owns insertBatch.
      insertBatch.add( insertBuffer.toString() );
    }
  }
  private String getPropEqualsSQL( String propName, Object propValue, DbClass thisClass, String classname, String providerName, boolean get ) throws DatabaseException {
    String shortName = Utils.getShortName(propName);
    DSPropDesc propDesc = Utils.getPropDesc(thisClass, shortName);
    StringBuilder s = new StringBuilder(Utils.columnName(propName, classname, getClasses()));
    // on a get, properties of type 11 are matched with LIKE
    if (get && propDesc.getType() == 11) {
      s.append(" LIKE ");
    } else {
      s.append(" = ");
    }
    // The value is formatted without a position, unlike the per-value form used for inserts.
    s.append(Utils.prepValueForSQL(propValue, propDesc, providerName));

    return s.toString();
  }
  /**
  Assure that there are no records in this AbstractCollection.
  @param handles an AbstractCollection handles to check
  @param s the Statement to use
  @exception DatabaseException if there is a problem
  */
  private void assureNoRecords( AbstractCollection handles, Statement s ) throws DatabaseException {
    // Converts the collection to an array so both entry points share the chunked check.
    assureNoRecords( (DSHandle[])handles.toArray( new DSHandle[ handles.size() ] ), s );
  }
  /**
  Assure that there are no records in this array of handles.
  @param handles an array handles to check
  @param s the Statement to use
  @exception DatabaseException if there is a problem
  */
  private void assureNoRecords( DSHandle[] handles, Statement s ) throws DatabaseException {
    // Returns quietly for a null or empty array, so callers with nothing to change need no guard.
    if ( handles == null || handles.length == 0 ) return;
    // Handles are checked in chunks of bulk load chunk size per query. For example, a chunk size
    // of 100 and 250 handles give three queries, starting at offsets 0, 100 and 200.
    for ( int i = 0; i < handles.length; i += b.getBulkLoadChunkSize() ) {

        StringBuilder query = new StringBuilder(new StringBuilder( "SELECT /* assureNoRecords */ " ).append( b.sqlHint("assureNoRecords") ).append( " count( handle_id ) FROM DSObject_table WHERE ( " ).toString() );
        Utils.appendHandleIDList( query, handles, i, b.getBulkLoadChunkSize(), "handle_id" );
        query.append( " ) AND " );
        query.append( Utils.columnName( "isRecord", null, getClasses() ) );
        query.append( " = 1 " );

        if ( logger.isDebugEnabled() ) logger.debug( new StringBuilder( "Here's the next chunk's assureNoRecords query: " ).append( query.toString() ).toString() );

        ResultSet rs = null;
        try {
          rs = retryableExecuteQuery(s, query.toString());

          // A count query always returns one row, so a missing row is treated like a record being
          // found. Both cases raise error 1533.
          if ( !rs.next() ) {
            throw new DatabaseException( 1533, "cannot change the ownership, ACL, properties, versions of a record" );
          }
          int count = rs.getInt( 1 );
          // Any record among the chunk's handles rejects the whole request, even if the other
          // handles are ordinary objects.
          if ( count > 0 ) {
            throw new DatabaseException( 1533, "cannot change the ownership, ACL, properties, versions of a record" );
          }

        } catch ( SQLException e ) {
          logger.error( new StringBuilder( "DbConnection.assureNoRecords: caught exception " ).append( e.getClass().getName() ).append( " with message: " ).append( e.getMessage() ).toString() );
          throw new DatabaseException( 1502, "Error enumerating SQL result", e );

        } finally {
          try {
            if ( rs != null ) rs.close();
          } catch ( SQLException sqle ) { }
        }
    }
  }
 // assureNoRecords()


  /**
  A little helper class so that we can create a Vector of titles,
  handles and parent handles during a resolvedObjects method call.
  */
  private class Resolvable {
    public String title;
    public DSHandle handle;
    public DSHandle parent;

    public Resolvable( String title, DSHandle handle, DSHandle parent ) {
      this.title = title;
      this.handle = handle;
      this.parent = parent;
    }

    /**
     * No hashCode override accompanies this equals. Only Vector.contains depends on it here.
     */
    public boolean equals( Object obj ) {
      if ( obj == null ) return false;
      if ( !(obj instanceof Resolvable) ) return false;
      Resolvable otherObject = (Resolvable) obj;
      return (
        otherObject.title.equals( this.title ) &&
        otherObject.handle.equals( this.handle ) &&
        otherObject.parent.equals( this.parent ) )
      ;
    }

  }
 // Resolvable class

  /**
  Get the children of the Vector of DSHandle parameter.
  @param childrenOfThese the DSHandles whose children we want to find
  @param resolvables the Vector of Resolvables used during a resolvedObjects run
  @param namedThis the title the children must have
  @return a Vector with children that match
  */
  private Vector getChildrenOf( Vector childrenOfThese, Vector resolvables, String namedThis ) {
    // Parents are compared with Vector.contains, so membership uses DSHandle.equals. Hits come
    // back in resolvables order, and one handle may appear more than once.
    Vector hitHandles = new Vector();

    Enumeration resolvableEnum = resolvables.elements();
    while ( resolvableEnum.hasMoreElements() ) {
      Resolvable nextResolvable = (Resolvable) resolvableEnum.nextElement();
      if ( !nextResolvable.title.equals( namedThis ) ) continue;

      if ( childrenOfThese.contains( nextResolvable.parent ) ) {
        hitHandles.add( nextResolvable.handle );
          continue;
      }
    }
    return hitHandles;

  }
  /**
  Efficiently return a DbResultIterator of resolved objects based on a
  list of hierarchical paths. This is used to get a list of DSHandles given
  a list of titles (from an associated collection), or just one title (from
  a root collection).
  @param propertyName   the name of the property to match on
  @param titles         a String[] of objects to match with their parents
  @param selectList     the names of the properties to include
  @param caller         the DbMembership of whatever user is searching for a match
  @return a DbResultIterator for all of the objects that match
  */
  public DbResultIterator resolvedObjects( String propertyName, String[] titles, DSSelectSet selectList, DbMembership caller ) throws DatabaseException {

    selectList  = Utils.fixNullSelectList( selectList, (String[]) null, getClasses() );

    // get collections and associated matches up front
    DbResultIterator roots = rootObjects( new DSSelectSet( new String[] { propertyName } ), caller );
    try {
      DbResultIterator assCollections = getLinkDestinations( caller.getPrincipalHandle(), new String[] { "associatedCollection" }, 1, new DSSelectSet( new String[] { propertyName } ), caller );
      roots.add( assCollections );
    } catch ( DSAuthorizationException e ) {
      logger.error( new StringBuilder( "DbConnection.resolvedObjects: caught exception getting the assoc. collection" ).append( e.getClass().getName() ).append( " with message: " ).append( e.getMessage() ).toString() );
      throw new DatabaseException( e.errorCode, "This is a very serious internal error in resolvedObjects, getting the associated collection", e );
    }
    DSHandle rootHandle = null;
    // we want the property's short name
    String shortPropertyName = propertyName.substring( propertyName.indexOf( "." ) + 1 );
    String className = null;
    if ( propertyName.indexOf( "." ) != -1 ) {
      className = propertyName.substring( 0, propertyName.indexOf( "." ) );
    }
    DSPropDesc thePropDesc = null;
    // With no class prefix every class is scanned, and the break only leaves the inner loop. So
    // the descriptor kept is the one from the last class in map order that declares the short
    // name. thePropDesc stays null if no class declares it.
    Iterator classIter = classes.keySet().iterator();
    while( classIter.hasNext() ) {
      String nextClassName = (String) classIter.next();
      if ( className != null && !nextClassName.equals( className ) ) continue;
      DbClass theClass = (DbClass) classes.get( nextClassName );
      DSPropDesc[] propDescs = theClass.propDescs;
      for( int j=0; j<propDescs.length; j++ ) {
        if ( propDescs[ j ].getName().equals( shortPropertyName ) ) {
          thePropDesc = propDescs[ j ];
          break;
        }
      }
    }
    while ( roots.hasNext() ) {
      DbResultItem nextItem = roots.next();
      if ( logger.isDebugEnabled() ) logger.debug( new StringBuilder( "nextItem is " ).append( nextItem ).toString() );
      if ( logger.isDebugEnabled() ) logger.debug( new StringBuilder( "nextItem.getProperties() is " ).append( nextItem.getProperties() ).toString() );
      if ( logger.isDebugEnabled() ) logger.debug( new StringBuilder( "nextItem.getProperties().get( shortPropertyName ) is " ).append( nextItem.getProperties().get( shortPropertyName ) ).toString() );
      // Roots are plain root objects plus the caller's associated collections. Only the first one
      // in iterator order whose title equals titles[0] is used as the path's root.
      if ( !nextItem.getProperties().get( shortPropertyName ).equals( titles[ 0 ] ) ) continue;

      // A one-element path is satisfied by the root itself, so no SQL query is needed.
      if ( titles.length == 1 ) {
        DbResultIterator returnThis = new DbResultIterator();
        returnThis.add( nextItem );
        return returnThis;
      }

      // we're here because there are at least two titles, and we've matched the root
      rootHandle = nextItem.getHandle();
      break;
    }

    // a single title that matched no root: nothing found
    if ( titles.length == 1 ) return new DbResultIterator();

    StringBuilder query = new StringBuilder();
    query.append( "SELECT /* resolvedObjects */ " );
    query.append( b.sqlHint("resolvedObjects") );
    query.append( " DSObject_table.handle_class, DSObject_table.handle_index, " );
    query.append( Utils.columnName( propertyName, null, getClasses() ) );
    query.append( " AS title, Link_table.source_class, Link_table.source_index " );
    query.append( "FROM DSObject_table, ACL_table, Link_table " );
    query.append( "WHERE DSObject_table.handle_index = ACL_table.handle_index AND " );
    query.append( "      DSObject_table.handle_class = ACL_table.handle_class AND " );
    query.append( "      DSObject_table.handle_index = Link_table.destination_index  AND " );
    query.append( "      DSObject_table.handle_class = Link_table.destination_class  AND " );
    // the title matches one of the remaining titles
    query.append( "      ( " );
    // One OR term per remaining title. For example, titles {"A","B","C"} produce "title = 'B' OR
    // title = 'C'". titles[0] is handled by the root match, not by this query.
    for ( int i=1; i<titles.length; i++ ) {
      query.append( Utils.columnName( propertyName, null, getClasses() ) );
      query.append( " = " );
      query.append( Utils.prepValueForSQL( titles[ i ], thePropDesc, providerName ) );
      if ( i == titles.length -1 ) {
        query.append( " " );
      } else {
        query.append( " OR " );
      }
    }
    // Link type 1 is the link whose source becomes the Resolvable's parent, so each row is a child
    // with its containing object.
    query.append( "       ) AND Link_table.linkType = 1 AND " );
    boolean didOneClass = false;
    // and the object is either a collection or a document
    query.append( " ( " );
    // Only classes whose originalName is Collection or Document take part, so other object kinds
    // are never path steps.
    Iterator iter = classes.values().iterator();
    while( iter.hasNext() ) {
      DbClass nextClass = (DbClass) iter.next();
      if ( !nextClass.originalName.equals( "Collection" ) && !nextClass.originalName.equals( "Document" ) ) continue;
      if ( didOneClass ) query.append( " OR " );
      didOneClass = true;
      query.append( " DSObject_table.handle_class = " );
      query.append( ClassIDMapper.fromClassName( nextClass.name ) );
    }
    // and the permissions are okay
    query.append( "   )   AND ( " );
    // The caller's membership is checked with access level 4 against ACL_table. Objects the caller
    // cannot reach drop out of the path here.
    query.append( Utils.appendMembership( caller, 4) );
    query.append( "      ) AND DSObject_table.Object_isDeleted = 0" );
    if ( logger.isDebugEnabled() ) logger.debug( new StringBuilder( "Here's the resolvedObjects query: " ).append( query.toString() ).toString() );

    Statement s = getStatement();
    ResultSet rs = null;
    try {
      Vector resolvables = new Vector();
      // The root goes in with a null parent, so getChildrenOf can never return it as anyone's
      // child. It can still seed the first level of hitHandles.
      Resolvable first = new Resolvable( titles[ 0 ], rootHandle, null );
      resolvables.add( first );

      try {
        rs = retryableExecuteQuery(s, query.toString());

        // collect a Resolvable for each matching object and its parent
        while ( rs.next() ) {
          int handle_class = rs.getInt( "handle_class" );
          int handle_index = rs.getInt( "handle_index" );
          DSHandle handle = new DSHandle( ClassIDMapper.toClassName( handle_class ), handle_index );

          String title = rs.getString( "title" );
          // A row with a null title ends the whole lookup with an empty result, not just that row.
          if ( title == null ) { rs.close(); rs = null; return new DbResultIterator(); }

          int source_class = rs.getInt( "source_class" );
          int source_index = rs.getInt( "source_index" );

          DSHandle parent = new DSHandle( ClassIDMapper.toClassName( source_class ), source_index );
          Resolvable next = new Resolvable( title, handle, parent );
          if ( logger.isDebugEnabled() ) logger.debug( new StringBuilder( "making a new Resolvable: " ).append( title ).append( ", " ).append( handle ).append( ", " ).append( parent ).toString() );
          // Resolvable.equals compares title, handle and parent. Because of this, the same object
          // reached through the same parent is kept once, while one linked under two parents gives
          // two entries.
          if ( !resolvables.contains( next ) ) {
            if ( logger.isDebugEnabled() ) logger.debug( new StringBuilder( "In ResultSet processing, we're adding this one: " ).append( next.title ).append( " / " ).append( next.handle ).toString() );
            resolvables.add( next );
          }
        }

        rs.close(); rs = null;

      } catch ( DSException e ) {
        logger.error( new StringBuilder( "Got this exception doing the lookupUser query: " ).append(  e.getClass().getName() ).append( " with this message: " ).append( e.getMessage() ).toString() );
        e.printStackTrace();
        throw new DatabaseException( e.errorCode, "resolvedObjects result set enumeration", e );
      } catch ( Exception e ) {
        logger.error( new StringBuilder( "Got this exception doing the lookupUser query: " ).append(  e.getClass().getName() ).append( " with this message: " ).append( e.getMessage() ).toString() );
        e.printStackTrace();
        throw new DatabaseException( 1500, "resolvedObjects result set enumeration", e );
      }

      if ( logger.isDebugEnabled() ) logger.debug( "" );
      if ( logger.isDebugEnabled() ) logger.debug( new StringBuilder( "We've got " ).append( resolvables.size() ).append( " resolvables, and titles[ 0 ] is " ).append( titles[ 0 ] ).toString() );

      // we've got a list of Resolved objects, and we want to find which ones match the relative
      // path given in titles. So create a Vector of handles, and find any that have titles that match titles[ 0 ]
      Vector hitHandles = new Vector();
      // The first level is every Resolvable titled titles[0]. This includes the root and any
      // queried object that happens to carry that title.
      Enumeration resolvableEnum = resolvables.elements();
      while ( resolvableEnum.hasMoreElements() ) {
        Resolvable nextResolvable = (Resolvable) resolvableEnum.nextElement();
        if ( nextResolvable.title.equals( titles[ 0 ] ) ) {
          if ( logger.isDebugEnabled() ) logger.debug( new StringBuilder( "adding this: " ).append( nextResolvable.handle ).append( " to the hitHandles because it matches this title: " ).append( titles[ 0 ] ).toString() );
          hitHandles.add( nextResolvable.handle );
        }
      }

      // and get the next hitHandles if there are any
      for ( int i=1; i<titles.length; i++ ) {
        hitHandles = getChildrenOf( hitHandles, resolvables, titles[ i ] );
      }

      // An empty final level means the path did not resolve, so an empty iterator is returned
      // without loading properties.
      if ( hitHandles.size() == 0 ) return new DbResultIterator();

      // now loadPropertiesInner into a DbResultIterator
      try {
        // Properties are loaded on the same statement s that ran the path query, and the finally
        // block closes it afterwards.
        DbResultIterator results = this.loadPropertiesInner( (DSHandle[]) hitHandles.toArray( new DSHandle[ hitHandles.size() ] ), selectList, s );
        Utils.addPropertiesToResult( results, selectList, s, caller.getPrincipalHandle(), getClasses(), instancePropDescs, b.getBulkLoadChunkSize() );
        return results;
      } catch ( DSAuthorizationException e ) {
        logger.error( new StringBuilder( "DbConnection.resolvedObjects: caught exception " ).append( e.getClass().getName() ).append( " with message: " ).append( e.getMessage() ).toString() );
        throw new DatabaseException( e.errorCode, "This is a very serious internal error in resolvedObjects", e );
      } catch ( DSException e ) {
        logger.error( new StringBuilder( "DbConnection.resolvedObjects: caught exception " ).append( e.getClass().getName() ).append( " with message: " ).append( e.getMessage() ).toString() );
        throw new DatabaseException( e.errorCode, "Retrieving properties for resolvedObjects", e );
      }
    } finally {
      try {
        if ( rs != null ) rs.close();
      } catch ( SQLException sqle ) { }

      closeStatement( s );
    }
  }
  /**
  Get the DSHandle of the User with this username and this domain.
  @param username the name of the user to match
  @param domainName the name of the domain to match
  @return the DSHandle with this name and domain, or null if there's no match
  @exception DatabaseException on error
  */
  public DSHandle lookupUser( String username, String domainName ) throws DatabaseException {
    if (logger.isDebugEnabled()) logger.debug( "Trying the query in lookupUser using a prepared statement" );
    ResultSet rs = null;
    try {
      rs = executeLookupUserPS(username, domainName);
      while ( rs.next() ) {
        int handle_class = rs.getInt( "handle_class" );
        int handle_index = rs.getInt( "handle_index" );
        String className = ClassIDMapper.toClassName( handle_class );
        DbClass thisClass = (DbClass) getClasses().get( className );
        // The same username and domain may match other classes derived from the same rows. Only a
        // class whose originalName is User is returned, and the first such row wins.
        if ( !thisClass.originalName.equals( "User" ) ) continue;
        DSHandle handle = new DSHandle( className, handle_index );
        if ( logger.isDebugEnabled() ) logger.debug( new StringBuilder( "Got this handle: " ).append( handle ).append( " for this user: " ).append( username ).toString() );
        return handle;
      }
    } catch ( SQLException e ) {
      DatabaseException throwThis = new DatabaseException( 1502, "Error enumerating SQL result", e );
      logger.error( new StringBuilder( "DbConnection.lookupUser: caught exception " ).append( e.getClass().getName() ).append( " with message: " ).append( e.getMessage() ).toString() );
      logger.error( "DbConnection.lookupUser: Here's the stack trace: " );
      logger.error( new StringBuilder( "DbConnection.lookupUser: " ).append( throwThis.getFullStackTraceString() ).toString() );
      throw throwThis;

    } finally {
      try {
        if( rs != null ) rs.close();
      } catch( SQLException sqle ) { }
    }

    // Null means no User matched, as distinct from a DatabaseException on SQL failure.
    return null;
  }
  /**
  Get the size of an information tree.
  @param handle the information tree to get an overall size for
  @exception DatabaseException on error
  @return the file count and the size in bytes of this information tree
  */
  public DbOwnedContentItem ownedContent( DSHandle handle ) throws DatabaseException {

    ResultSet rs = null;
    try {

      rs = executeOwnedContentPS(handle);
      if ( rs.next() ) {
        // Only the first row's sum is used.
        long byteCount = rs.getLong( "sumTotal" ); // ignores multiple rows of input set
        rs.close(); rs = null;

        // The byte-count result set is closed first so rs always refers to the single open result.
        rs = executeOwnedContentFileCountPS(handle);

        if (rs.next()) {
        	int fileCount = rs.getInt( "fileCount" );
        	return new DbOwnedContentItem(fileCount, byteCount);
        } else {
        	// A tree with bytes but no file-count row reports zero files and drops the byte count
        	// too.
        	return new DbOwnedContentItem(0, (long)0);
        }

      } else {
    	  return new DbOwnedContentItem(0, (long)0);
      }
    } catch ( SQLException e ) {
		logger.error( new StringBuilder( "DbConnection.ownedContentSize: caught exception " ).append( e.getClass().getName() ).append( " with message: " ).append( e.getMessage() ).toString() );
		throw new DatabaseException( 1502, "Error enumerating SQL result", e );

    } finally {
      if ( rs != null ) {
        try {
          rs.close();
        } catch( SQLException sqle ) { }
      }
    }
  }
  /**
  Get the size of the information tree owned by all users.
  @param domainName the name of the DocuShare User's domain to use, or null for all domains
  @return a DbResultIterator with principal items that include size information
  @exception DatabaseException on database error
  */
  public DbResultIterator ownedContent( String domainName, DSSelectSet selectList, DbMembership caller ) throws DatabaseException {
	  
	long t1 = System.currentTimeMillis();

    // First, grab all users matching this domainName
    DbInstancesIterator allUsers = null;
    // A null domain selects users from every domain. Otherwise only users whose domain property
    // equals domainName are included.
    if (domainName == null) {
      allUsers = instancesALL("User", null, selectList, 4, null, null, caller);
    } else {
      allUsers = instancesALL("User", null, selectList, 4, "domain", new Object[] {domainName}, caller);
    }

    // Stick the handles in a hash map
    HashMap allUserMap = new HashMap();
    while (allUsers.hasNext()) {
      DbResultItem nextItem = allUsers.next();
      allUserMap.put(nextItem.getHandle(), nextItem);
    }

    // Reset the DbInstancesIterator
    allUsers.reset();


    ResultSet rs = null;
    Statement s = null;
    try {

      // get all users and their content size in bytes
      t1 = System.currentTimeMillis();
      if (domainName == null) {
        rs = executeBulkOwnedContentByteCountPS();
      } else {
        // Only the domain variants need a statement from this connection, and the same one serves
        // both queries. In the other case s stays null.
        s = getStatement();
        rs = doBulkOwnedContentByteCountDomain(domainName, s);
      }
      while ( rs.next() ) {

        int destination_class = rs.getInt( "destination_class" );
        int destination_index = rs.getInt( "destination_index" );

        DSHandle handle = new DSHandle( ClassIDMapper.toClassName( destination_class ), destination_index );
        long byteCount = rs.getLong( "ByteCount" );
        DbResultItem handlesItem = (DbResultItem) allUserMap.get(handle);
        // Rows for owners outside the selected user set are ignored. Users with no row keep
        // whatever count their item already had.
        if (handlesItem != null) {
          handlesItem.setByteCount(byteCount);
        }
      }
      rs.close();
      rs = null;

      // Get all users and their file counts
      if (domainName == null) {
        rs = executeBulkOwnedContentFileCountPS();
      } else {
        rs = doBulkOwnedContentFileCountDomain(domainName, s);
      }
      while ( rs.next() ) {
        int destination_class = rs.getInt( "destination_class" );
        int destination_index = rs.getInt( "destination_index" );

        DSHandle handle = new DSHandle( ClassIDMapper.toClassName( destination_class ), destination_index );
        int fileCount = rs.getInt( "FileCount" );
        DbResultItem handlesItem = (DbResultItem) allUserMap.get(handle);
        if (handlesItem != null) {
          handlesItem.setFileCount(fileCount);
        }
      }
    } catch ( SQLException e ) {
      logger.error( new StringBuilder( "DbConnection.ownedContentSize: caught exception " ).append( e.getClass().getName() ).append( " with message: " ).append( e.getMessage() ).toString() );
      throw new DatabaseException( 1502, "Error enumerating SQL result", e );

    } finally {
      try {
        if ( rs != null ) {
          rs.close();
        }
      } catch( SQLException sqle ) { }
      closeStatement( s );
    }

    return allUsers;

  }
    /**
     * Retrieve the total owned-content byte counts for all users in a particular domain,
     * one row per user.
     *
     * @return JDBC result set with the columns destination_class, destination_index and ByteCount
     */
    private ResultSet doBulkOwnedContentByteCountDomain ( String domainName, Statement statement ) 
    throws
    	SQLException,
    	DatabaseException
    	{
    	StringBuilder query 	= new StringBuilder ( "SELECT " );
    	 query.append ( "Link_table.destination_class, Link_table.destination_index, sum( DSObject_table.content_size ) as ByteCount " );
    	 query.append ( "FROM  DSObject_table, Link_table " );
    	 query.append ( "WHERE DSObject_table.handle_class = Link_table.source_class " );
    	 query.append ( "AND DSObject_table.handle_index = Link_table.source_index " );
    	 // Only non-deleted objects of class 6 count toward the total, with ownership coming
    	 // through link type 11 to users of class 3. A NULL isDeleted counts as not deleted.
    	 query.append ( "AND Link_table.linkType = 11 " );
    	 query.append ( "AND DSObject_table.handle_class = 6 " );
    	 query.append ( "AND Link_table.destination_class = 3 " );
    	 query.append ( "AND ( DSObject_table.Object_isDeleted <> 1 " );
    	 query.append ( "OR DSObject_table.Object_isDeleted IS NULL ) " );
    	 query.append ( "AND Link_table.destination_index IN ( " );
    	 query.append ( "SELECT handle_index FROM DSObject_table WHERE handle_class = 3 AND " );
    	 query.append ( Utils.getColumnMapping ("User.domain"));
    	 query.append ( "= '" );
    	 // The domain name goes into a quoted SQL literal, so it must pass through
    	 // escapePropValue.
    	 query.append ( Utils.escapePropValue(domainName));
    	 query.append ( "' ) " );
    	 query.append ( "GROUP BY Link_table.destination_class, Link_table.destination_index" );

    	 if (logger.isDebugEnabled()) logger.debug ("doBulkOwnedContentByteCountDomain.  Here is the query: " + query.toString());
         // currentQuery keeps the last SQL text sent. Because it is a single shared field, it is
         // overwritten on each call.
         currentQuery = query.toString();
         return statement.executeQuery(query.toString());
        }
    /**
     * Retrieve the total owned-content file counts for all users in a particular domain,
     * one row per user.
     *
     * @return JDBC result set with the columns destination_class, destination_index and FileCount
     */
    private ResultSet doBulkOwnedContentFileCountDomain ( String domainName, Statement statement ) 
    throws
    	SQLException,
    	DatabaseException
    	{
    	 StringBuilder query = new StringBuilder ( "SELECT " );
    	 query.append("Link_table.destination_class, Link_table.destination_index," );
    	 query.append("count( CE_table.ce_key) as FileCount " );
    	 query.append ("FROM  DSObject_table, Link_table, CE_table " );
    	 query.append ( "WHERE DSObject_table.handle_class = Link_table.source_class " );
    	 query.append ( "AND DSObject_table.handle_index = Link_table.source_index " );
    	 // CE_table is joined on the source index alone, so the count is the number of CE_table
    	 // rows per owned object.
    	 query.append ( "AND CE_table.ce_key = Link_table.source_id " );
    	 query.append ( "AND Link_table.linkType = 11 " );
    	 query.append ( "AND DSObject_table.handle_class = 6 " );
    	 query.append ( "AND Link_table.destination_class = 3 " );
    	 query.append ( "AND ( DSObject_table.Object_isDeleted <> 1 " );
    	 query.append ( "OR DSObject_table.Object_isDeleted IS NULL ) " );
    	 query.append ( "AND Link_table.destination_index IN ( " );
    	 query.append ( "SELECT handle_index FROM DSObject_table WHERE handle_class = 3 " );
    	 query.append ( " AND ");
    	 query.append ( Utils.getColumnMapping ("User.domain"));
    	 query.append ( "= '" );
    	 query.append (Utils.escapePropValue(domainName));
    	 query.append ( "' ) " );
    	 query.append ( "GROUP BY Link_table.destination_class, Link_table.destination_index" );

    	 if (logger.isDebugEnabled()) logger.debug ("doBulkOwnedContentFileCountDomain.  Here is the query: " + query.toString());
         currentQuery = query.toString();
         return statement.executeQuery(query.toString());
        }
    /**
     * Moves the ACL entries and links of one user over to another user.
     * @return the changed links and the handles whose ACLs may have changed, for notification
     */
    public ChangeUserEventInfo changeUser (DSHandle fromUserHandle, DSHandle toUserHandle, DbMembership caller) 
    throws
        DatabaseException,
        DSException,
        DSAuthorizationException {
        Statement statement = null;
        ResultSet rs = null; 
        ArrayList eventInfo = new ArrayList();
        HashSet aclChangedHandles = new HashSet(); // we use this to notify about _possible_ ACL changes, we might not end up changing many
        ChangeUserEventInfo info;
        
        // The notification rows have to be read before anything changes, because afterwards the
        // from-user no longer appears in Link_table.
        try {
        	// For notification purposes we need to collect some info before we start
        	// changing ACLs and Links
        	statement 			= this.getStatement();
        	StringBuilder notifBuffer 	= new StringBuilder();
        	notifBuffer.append("SELECT /* changeUser1 */ " + b.sqlHint("changeUser1") + " DISTINCT Link_table.destination_class, Link_table.destination_index, Link_table.source_class, Link_table.source_index, Link_table.linkType " +			
        		"FROM DSObject_table, Link_table " +
				"WHERE DSObject_table.handle_index = Link_table.destination_index  " +
				"AND DSObject_table.handle_class = Link_table.destination_class  " +
				"AND  ( Link_table.destination_index = ");
			notifBuffer.append(fromUserHandle.getIndex());
			notifBuffer.append(" AND Link_table.destination_class = ");
			notifBuffer.append(ClassIDMapper.fromClassName(fromUserHandle.getClassName()));
			notifBuffer.append(" OR " +
				"Link_table.source_index = ");
			notifBuffer.append(fromUserHandle.getIndex());
			notifBuffer.append(" AND Link_table.source_class = ");
			notifBuffer.append(ClassIDMapper.fromClassName(fromUserHandle.getClassName()));
			notifBuffer.append(" ) AND DSObject_table.Object_isDeleted = 0");
			if (logger.isDebugEnabled()) logger.debug("Here's the notif setup query: " + notifBuffer.toString());
			rs = retryableExecuteQuery(statement, notifBuffer.toString());
			while (rs.next()) {
				int destination_class = rs.getInt("destination_class");
				int destination_index = rs.getInt("destination_index");
				DSHandle childHandle = new DSHandle(ClassIDMapper.toClassName(destination_class), destination_index);
				int source_class = rs.getInt("source_class");
				int source_index = rs.getInt("source_index");
				DSHandle parentHandle = new DSHandle(ClassIDMapper.toClassName(source_class), source_index);
				String linkType = LinkIDMapper.toLinkName(rs.getInt("linkType"));
				// A link from the user to itself is never rewritten by steps #2 and #3, so it is
				// not reported.
				if (childHandle.equals(fromUserHandle) && parentHandle.equals(fromUserHandle)) continue; // who cares about links to itself
				DSHandle theHandle = childHandle;
				// The event records the other end of the link, whichever side the from-user is on.
				if (theHandle.equals(fromUserHandle)) theHandle = parentHandle;
				if (logger.isDebugEnabled()) logger.debug("Notif, this handle: " + theHandle + " changed on this link: " + linkType);
				eventInfo.add(new ChangeUserLinkInfo(theHandle, linkType));
			}
			rs.close();
			rs = null;

			// the follow-on changes in this routine take place in a single jdbc batch
			// 
			// STEP #0: find the objects whose ACLs hold both users
			StringBuilder queryBuffer = new StringBuilder( new StringBuilder().append("SELECT /* changeUser2 */ ")
            		.append(b.sqlHint("changeUser2"))
            		.append(" ACL_table.handle_class, ACL_table.handle_index, ACL_table.searcher, ACL_table.reader, ACL_table.writer, ACL_table.manager, ACL_table.writeLinked, ACL_table.readLinked, ACL_table.readHistory, ACL_table2.searcher AS searcher2, ACL_table2.reader AS reader2, ACL_table2.writer AS writer2, ACL_table2.manager AS manager2, ACL_table2.writeLinked AS writeLinked2, ACL_table2.readLinked AS readLinked2, ACL_table2.readHistory AS readHistory2 from ACL_table, ACL_table ACL_table2 WHERE ACL_table.user_group_index = ")
	   				.toString());
			queryBuffer.append(toUserHandle.getIndex());
			queryBuffer.append(" AND ACL_table.user_group_class = ");
			queryBuffer.append(ClassIDMapper.fromClassName(toUserHandle.getClassName()));
			queryBuffer.append(" AND ACL_table2.user_group_index = ");
			queryBuffer.append(fromUserHandle.getIndex());
			queryBuffer.append(" AND ACL_table2.user_group_class = ");
			queryBuffer.append(ClassIDMapper.fromClassName(fromUserHandle.getClassName()));
			queryBuffer.append(" AND ACL_table.handle_index = ACL_table2.handle_index ");
		    queryBuffer.append(" AND ACL_table.handle_class = ACL_table2.handle_class ");
			if (logger.isDebugEnabled()) logger.debug("Here's the #0 changeUser query to find dups: " + queryBuffer.toString());
			rs = retryableExecuteQuery(statement, queryBuffer.toString());

			ArrayList removeFromTheseACLs = new ArrayList();
			HashMap newPermissions = new HashMap();
			while (rs.next()) {
				int handle_class = rs.getInt("handle_class");
				int handle_index = rs.getInt("handle_index");
				DSHandle affectedHandle = new DSHandle(ClassIDMapper.toClassName(handle_class), handle_index);
				aclChangedHandles.add(affectedHandle);
				
				int toPermissions = 0;
				// The flags are packed into a 4-bit mask: searcher 8, reader 4, writer 2, manager
				// 1. For example, searcher and reader set with the others clear gives 8 + 4 = 12.
				toPermissions = (rs.getInt("searcher") == 1) ? toPermissions + 8 : toPermissions;
				toPermissions = (rs.getInt("reader") == 1) ? toPermissions + 4: toPermissions;
				toPermissions = (rs.getInt("writer") == 1) ? toPermissions + 2: toPermissions;
				toPermissions = (rs.getInt("manager") == 1) ? toPermissions + 1: toPermissions;
				toPermissions |= linkedAndHistoryBits(rs, "");
				int fromPermissions = 0;
				fromPermissions = (rs.getInt("searcher2") == 1) ?fromPermissions + 8: fromPermissions;
				fromPermissions = (rs.getInt("reader2") == 1) ? fromPermissions + 4: fromPermissions;
				fromPermissions = (rs.getInt("writer2") == 1) ? fromPermissions + 2: fromPermissions;
				fromPermissions = (rs.getInt("manager2") == 1) ? fromPermissions + 1: fromPermissions;
				fromPermissions |= linkedAndHistoryBits(rs, "2");
				// Now OR toPermissions and fromPermissions and UPDATE the to-user's permissions on that handle
				if (!affectedHandle.equals(fromUserHandle)) {
					removeFromTheseACLs.add(affectedHandle);
				}
				if (toPermissions != fromPermissions) {
					// This row is written only when the two masks differ, and it gets their union.
					// For example, to-user 12 and from-user 3 become 12 | 3 = 15. When the masks
					// are equal, the to-user entry already holds that value.
					newPermissions.put(affectedHandle, new Integer(toPermissions | fromPermissions));
				}
			}
			rs.close();
			rs = null;

			// now perform a bulk delete/manipulation of the ACLs
			ArrayList batchStrings = new ArrayList(3);
			// The DELETE is added only when there are handles to list; an empty OR list would make
			// invalid SQL.
			if (removeFromTheseACLs.size() > 0)  {
                StringBuilder update = new StringBuilder("DELETE FROM ACL_table WHERE ( ");
                for (int i = 0; i < removeFromTheseACLs.size(); i++) {
                    DSHandle nextHandle = (DSHandle) removeFromTheseACLs.get(i);
                    if (i > 0) {
                        update.append(" OR  ");
                    }
                    update.append(" ( handle_class = ");
                    update.append(ClassIDMapper.fromClassName(nextHandle.getClassName()));
                    update.append(" AND handle_index = ");
                    update.append(nextHandle.getIndex());
                    update.append(" ) ");
                }
                update.append(" ) AND  user_group_class = ");
                update.append(ClassIDMapper.fromClassName(fromUserHandle.getClassName()));
                update.append(" AND user_group_index = ");
                update.append(fromUserHandle.getIndex());

                if (logger.isDebugEnabled()) logger.debug ( "Here's the 'removeFromTheseACLs update: " + update.toString());
                batchStrings.add (update.toString());
			}
			if (newPermissions.size() > 0) {
				Iterator iter = newPermissions.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry nextEntry = (Map.Entry) iter.next();
					DSHandle nextAffectedHandle = (DSHandle) nextEntry.getKey();
					int permission = ((Integer) nextEntry.getValue()).intValue();
					StringBuilder update = new StringBuilder // update the toUser on that handle with the above determined permissions
					(" UPDATE ACL_table SET searcher = ");
					update.append((permission & 8) == 8 ? "1, " : "0, ");
					update.append(" reader = ");
					update.append((permission & 4) == 4 ? "1, " : "0, ");
					update.append(" writer = ");
					update.append((permission & 2) == 2 ? "1, " : "0, ");
					update.append(" manager = ");
					update.append((permission & 1) == 1 ? "1, " : "0, ");
					update.append(" writeLinked = ");
					update.append((permission & 16) == 16 ? "1, " : "0, ");
					update.append(" readLinked = ");
					update.append((permission & 32) == 32 ? "1, " : "0, ");
					update.append(" readHistory = ");
					update.append((permission & 64) == 64 ? "1 " : "0 ");
					update.append("WHERE handle_class = ");
					update.append(ClassIDMapper.fromClassName(nextAffectedHandle.getClassName()));
					update.append(" AND handle_index = ");
					update.append(nextAffectedHandle.getIndex());
					update.append(" AND  user_group_class = ");
					update.append(ClassIDMapper.fromClassName(toUserHandle.getClassName()));
					update.append(" AND user_group_index = ");
					update.append(toUserHandle.getIndex());
					if (logger.isDebugEnabled()) logger.debug ( "Here's the 'newPermissions update: " + update.toString());
					batchStrings.add (update.toString());
				}
			}

			// ok, we still need to notify for EVERY handle that we changed the ACL on, find them, and
			// rubberstamp every one of them in the notification
            queryBuffer = new StringBuilder();
            queryBuffer.append("SELECT handle_id FROM ACL_table WHERE user_group_class = ");
            queryBuffer.append(ClassIDMapper.fromClassName(fromUserHandle.getClassName()));
            queryBuffer.append(" AND user_group_index = ");
            queryBuffer.append(fromUserHandle.getIndex());
            if (logger.isDebugEnabled()) logger.debug ( "Here's the changeUser query to get ACL event info: " + queryBuffer.toString());
            rs = retryableExecuteQuery(statement, queryBuffer.toString());
            while (rs.next()) {
                long handle_id = rs.getLong("handle_id");
                DSHandle h = HandleHelper.handleFromID(handle_id);
                aclChangedHandles.add(h);
            }
            rs.close();
            rs = null;

            // STEP#1:  the batch way of changing it
			StringBuilder updateBuffer = new StringBuilder();
			updateBuffer.append("UPDATE ACL_table ");
			updateBuffer.append(" SET user_group_class = ");
			updateBuffer.append(ClassIDMapper.fromClassName(toUserHandle.getClassName()));
			updateBuffer.append(" , user_group_index = ");
			updateBuffer.append(toUserHandle.getIndex());
			updateBuffer.append(" WHERE ( user_group_index = ");
			updateBuffer.append(fromUserHandle.getIndex());
			updateBuffer.append(" AND user_group_class = ");
			updateBuffer.append(ClassIDMapper.fromClassName(fromUserHandle.getClassName()));
			// The from-user's own ACL entry on its own object stays with it. Only entries on other
			// objects are rewritten.
			updateBuffer.append(" ) AND NOT ");
			updateBuffer.append(" ( handle_index = ");
			updateBuffer.append(fromUserHandle.getIndex());
			updateBuffer.append(" AND handle_class = ");
			updateBuffer.append(ClassIDMapper.fromClassName(fromUserHandle.getClassName()));
			updateBuffer.append(" )");
			if (logger.isDebugEnabled()) logger.debug ( "Here's the #1 changeUser query: " + updateBuffer.toString());
            batchStrings.add (updateBuffer.toString());


            // STEP#2:
			updateBuffer = new StringBuilder();
			updateBuffer.append(" UPDATE Link_table ");
			updateBuffer.append(" SET destination_class = ");
			updateBuffer.append(ClassIDMapper.fromClassName(toUserHandle.getClassName()));
			updateBuffer.append(",  destination_index = ");
			updateBuffer.append(toUserHandle.getIndex());
			updateBuffer.append(", destination_id = ");
			updateBuffer.append(HandleHelper.idFromHandle(toUserHandle));
			updateBuffer.append(" WHERE ( destination_index = ");
			updateBuffer.append(fromUserHandle.getIndex());
			updateBuffer.append(" AND destination_class = ");
			updateBuffer.append(ClassIDMapper.fromClassName(fromUserHandle.getClassName()));
			// This excludes a link whose source is also the from-user. Without it, a self-link
			// would be half rewritten here, and step #3 would then no longer match it.
			updateBuffer.append(") AND NOT ");
			updateBuffer.append(" ( source_index = ");
			updateBuffer.append(fromUserHandle.getIndex());
			updateBuffer.append(" AND source_class = ");
			updateBuffer.append(ClassIDMapper.fromClassName(fromUserHandle.getClassName()));
			updateBuffer.append(" )");
			if (logger.isDebugEnabled()) logger.debug ( "Here's the #2 changeUser query: " + updateBuffer.toString());
            batchStrings.add (updateBuffer.toString());


			// STEP#3:
			updateBuffer = new StringBuilder();
			updateBuffer.append(" UPDATE Link_table ");
			updateBuffer.append(" SET source_class = ");
			updateBuffer.append(ClassIDMapper.fromClassName(toUserHandle.getClassName()));
			updateBuffer.append(", source_index = ");
			updateBuffer.append(toUserHandle.getIndex());
			updateBuffer.append(", source_id = ");
			updateBuffer.append(HandleHelper.idFromHandle(toUserHandle));
			updateBuffer.append(" WHERE ( source_index = ");
			updateBuffer.append(fromUserHandle.getIndex());
			updateBuffer.append(" AND source_class = ");
			updateBuffer.append(ClassIDMapper.fromClassName(fromUserHandle.getClassName()));
			// This is the mirror of step #2's exclusion, so links from the from-user to itself
			// stay untouched.
			updateBuffer.append(" ) AND NOT ");
			updateBuffer.append(" ( destination_index = ");
			updateBuffer.append(fromUserHandle.getIndex());
			updateBuffer.append(" AND destination_class = ");
			updateBuffer.append(ClassIDMapper.fromClassName(fromUserHandle.getClassName()));
			updateBuffer.append(" )");
			if (logger.isDebugEnabled()) logger.debug ( "Here's the #3 changeUser query: " + updateBuffer.toString());
            batchStrings.add (updateBuffer.toString());


            // Any check on record-bearing handles is done before the transaction opens, so a
            // failure here never leaves partial changes behind.
            if (Utils.careAboutRecords(aclChangedHandles, getClasses())) {
                assureNoRecords(aclChangedHandles, statement);
            }

			// Every ACL and Link change runs inside one transaction; if any statement fails,
			// rollback undoes all of them, so a user is never left half moved.
			try {
				beginTransaction();
				retryableExecuteBatch(statement, batchStrings);
				commit();
                info = new ChangeUserEventInfo((ChangeUserLinkInfo[]) eventInfo.toArray (new ChangeUserLinkInfo[eventInfo.size()]), (DSHandle []) aclChangedHandles.toArray(new DSHandle [aclChangedHandles.size()]));
            } catch (Exception e) {
				rollback();
                throw e;
            }
        } catch (DSException e) {
            logger.error("Got this exception in changeUser: " + e.getClass().getName() + " with this message: "  + e.getMessage());
            e.printStackTrace();
            throw new DatabaseException(e.errorCode, "changeUser", e);
        } catch (Exception e) {
            logger.error("Got this exception in changeUser: " + e.getClass().getName() + " with this message: "  + e.getMessage());
            e.printStackTrace();
            throw new DatabaseException(1500, "changeUser", e);
        } finally {
        	try {
        		if (rs != null) rs.close();
        	}
        	catch (SQLException sqle) {}
            closeStatement(statement);
        }
        // The method reaches this line only after a successful commit, which is what assigns info.
        return info;
    }
    /**
     * Get an array of the ACL entries for an object
     *
     * @param forThisObject the object to get the ACL for
     * @param caller the caller, who needs reader permission on the ACL or gets an exception
     * @return DSAclEntry[] the ACL entries read from the db
     */
    public DSAclEntry[] getAclEntries (DSHandle forThisObject, DbMembership caller) 
    throws 
  		DatabaseException,
  		DSAuthorizationException {

		if (logger.isDebugEnabled()) logger.debug("\nRunning the getAclEntries query using a prepared statement");
		ResultSet rs = null;
		DSAclEntry[] entries;

		HashSet aclEntrySet = new HashSet();
		try {
			// One shared budget of 10 tries covers both retries on empty results and retries on
			// SQLException.
			int tries = 10;
			while (true) // retry loop
			{
				try {
					rs = executeGetAclEntriesPS (forThisObject);
					while (rs.next()) {
						int pclass = rs.getInt("user_group_class");
						int pindex = rs.getInt("user_group_index");
						DSHandle principal = new DSHandle(ClassIDMapper.toClassName(pclass), pindex);
						int permissions = 0;
						int searcher = rs.getInt("searcher");
						int reader = rs.getInt("reader");
						int writer = rs.getInt("writer");
						int manager = rs.getInt("manager");
						// Any non-zero flag counts as set here, while changeUser only counts a
						// value of exactly 1.
						if (searcher != 0)
							permissions = permissions | 8;
						if (reader != 0)
							permissions = permissions | 4;
						if (writer != 0)
							permissions = permissions | 2;
						if (manager != 0)
							permissions = permissions | 1;
						permissions |= linkedAndHistoryBits(rs, "");
						DSAclEntry entry = new DSAclEntry(principal, permissions);
						aclEntrySet.add(entry);
					}
					// because of the SS bug this function has a checkpoint to give it another
					// try if we got nothing we think we should have gotten
					if (aclEntrySet.size()==0) {
						logger.error("getAclEntries: There's that possible SS bug where we read zero entries for ACL on object "+ forThisObject + ".  Trying again in try #" + tries);
						if (--tries == 0) {
							throw new DatabaseException(1502,"getAclEntries got zero entries for " + forThisObject);
						}
					} else {
						break; // OK, didn't get a zero row result
					}
				} catch  (SQLException sqle) {
					// check for deadlock retryable exception first
					if (--tries==0) {
						logger.error("getAclEntries: giving up after (10) deadlock retries");
						throw sqle;
					} else {
						if (rs != null) try { rs.close(); } catch (SQLException eee) {} // close open result set
						rs = null;
						// Rows from a failed attempt are thrown away, so a partial read never
						// mixes with the next try.
						aclEntrySet = new HashSet(); // flush set and try again
						logger.debug("getAclEntries: RETRYING #" + tries );
					}
				}
			} // end retry loop
		} catch (Exception e) {
			logger.error("DbConnection.getACLEntries: caught exception " + e.getClass().getName() + " with message: " + e.getMessage());
			throw new DatabaseException(1501, "Unable to get ACL", e );
		} finally {
			try {
				if (rs != null) rs.close();
			} catch (SQLException sqle) {
			}
		}	
		if (aclEntrySet.size() == 0) {
			entries= new DSAclEntry[0];
		} else {
			entries = (DSAclEntry[]) aclEntrySet.toArray(new DSAclEntry[aclEntrySet.size()]);
		}
		// The permission check runs on the entries just read, so a caller without reader (4) on
		// this ACL sees nothing and gets an authorization exception.
		if (!Utils.assureACLPermission (entries, caller, 4 )) { // 4 is reader
			throw new DSAuthorizationException(5, "getAclEntries");
		}
		return entries;
	}
  /**
   * The list of DSAclEntries for the given object.
   * @param forThisObject object identifier
   */
  public DSAclEntry[] getAclEntriesInternal( DSHandle forThisObject )
  throws DatabaseException, DSAuthorizationException {
    ResultSet rs = null;
    ArrayList entryList = new ArrayList();
    try {
      // Rows are read whatever the delete state of the object.
      rs = executeGetAclEntriesPS_anyDeleteState(forThisObject);

      while (rs.next()) {
        int pclass = rs.getInt("user_group_class");
        int pindex = rs.getInt("user_group_index");
        DSHandle principal = new DSHandle( ClassIDMapper.toClassName(pclass), pindex);
        // The permission bits are searcher 8, reader 4, writer 2 and manager 1. For example,
        // reader and writer set gives 6, and all four give 15, which means full permissions.
        int permissions = 0;
        int searcher = rs.getInt("searcher");
        int reader = rs.getInt("reader");
        int writer = rs.getInt("writer");
        int manager = rs.getInt("manager");
        if (searcher != 0) {
          permissions = permissions | 8;
        }
        if (reader != 0) {
          permissions = permissions | 4;
        }
        if (writer != 0) {
          permissions = permissions | 2;
        }
        if (manager != 0) {
          permissions = permissions | 1;
        }
        permissions |= linkedAndHistoryBits(rs, "");
        DSAclEntry entry = new DSAclEntry(principal, permissions);
        entryList.add(entry);
      }
    } catch (Exception e) {
      logger.error("DbConnection.getACLEntriesInternal: caught exception " + e.getClass().getName() + " with message: " + e.getMessage());
      throw new DatabaseException(1501, "Unable to get ACL", e);
    } finally {
      try {
        if (rs != null) {
          rs.close();
        }
      } catch (SQLException sqle) {}
    }

    DSAclEntry[] entries;
    // An object with no ACL rows gives an empty array, never null.
    if (entryList.size() == 0) {
      entries = new DSAclEntry[0];
    } else {
      entries = (DSAclEntry[]) entryList.toArray(new DSAclEntry[entryList.size()]);
    }
    return entries;
  }
  public DSHandle[] replaceAclEntries( DSHandle forThisObject,
                                       DSAclEntry[] newEntries,
                                       boolean cascade,
                                       boolean strictHierarchy,
                                       DbMembership caller)
    throws DatabaseException, DSAuthorizationException {
    // A null list means "no explicit entries". The object still gets the forced admin and owner
    // entries below.
    if (newEntries == null) {
      newEntries = new DSAclEntry[0];
    }

    Statement s = getStatement();
    try {
      // Changing an ACL needs manager permission (bit 1) on the target object itself.
      if (Utils.hasPermission( forThisObject, caller, 1, s, 0, -1) != 1) {
        throw new DSAuthorizationException(5, "insufficient permission to change ACL");
      }
      this.validatePrincipals(newEntries, s);

      String thisObjClass = forThisObject.getClassName();
      boolean isUserGroup = isTypeOf(thisObjClass, "User") || isTypeOf(thisObjClass, "Group");

      // Entries are keyed by principal, so if a principal appears twice the last entry wins. The
      // content admin is always forced to 15 after that, and so is the account admin on User and
      // Group objects, so a caller can never lower or drop them.
      HashMap newNewEntries = new HashMap();
      for (int i = 0; i < newEntries.length; ++i) {
        newNewEntries.put(newEntries[i].principal, newEntries[i]);
      }
      newNewEntries.put( DSGroup.content_admin_handle, new DSAclEntry(DSGroup.content_admin_handle, 15) );
      if (isUserGroup) {
        newNewEntries.put( DSGroup.account_admin_handle, new DSAclEntry(DSGroup.account_admin_handle, 15) );
      }

      newEntries = (DSAclEntry[]) newNewEntries.values().toArray(new DSAclEntry[newNewEntries.size()]);

      HashSet candidates = new HashSet();
      HandleLinkTuple[] candidatesWithParents = null;

      if (cascade) {
        HashSet handleSet = new HashSet(1);
        handleSet.add(forThisObject);
        candidates = Utils.getDeleteCandidates(handleSet,
                                               cascadeTraverseLinks(),
                                               0,
                                               false, 1,
                                               caller,
                                               s,
                                               b.getLinkChunkSize(),
                                               this.getClasses(), false, null);
        // The parent links are needed to work out inherited ACL entries.
        candidatesWithParents = Utils.getLinkParents((DSHandle[]) candidates.toArray(new DSHandle[candidates.size()]),
                                                     cascadeTraverseLinks(),
                                                     DSSelectSet.NO_PROPERTIES,
                                                     0,
                                                     this.getClasses(),
                                                     s,
                                                     providerName,
                                                     b.getLinkChunkSize(),
                                                     threshold);
        // With strictHierarchy, candidates are narrowed using the owner link and the parent links
        // fetched above.
        if (strictHierarchy) {
          Utils.filterDeleteCandidates(handleSet, new String[]{"owner"}, candidates, candidatesWithParents);
        }
      } else {
        candidates.add(forThisObject);
        candidatesWithParents = Utils.getLinkParents(new DSHandle[]{forThisObject},
                                                     cascadeTraverseLinks(),
                                                     DSSelectSet.NO_PROPERTIES,
                                                     0,
                                                     this.getClasses(),
                                                     s,
                                                     providerName,
                                                     b.getLinkChunkSize(),
                                                     threshold);
      }

      // Can't do an update on a record handle
      if (Utils.careAboutRecords((DSHandle[])candidates.toArray(new DSHandle[candidates.size()]), this.getClasses())) {
        DSHandle[] recordHandles = Utils.getRecordHandles(candidates, this.getClasses());
        this.assureNoRecords(recordHandles, s);
      }

      // Now we need to find out what owner each candidate has.
      DbResultIterator allOwners = this.getLinkDestinationsLinkPairsInner((DSHandle[])candidates.toArray(new DSHandle[candidates.size()]),
                                                                          new String[]{"owner"},
                                                                          1,
                                                                          null,
                                                                          DSSelectSet.NO_PROPERTIES,
                                                                          0,
                                                                          s,
                                                                          caller);

      // Each candidate gets the new entries, with its owner given full permissions.
      Map parents = new HashMap();
      // Only candidates that come back with an owner link get an entry in parents. A candidate
      // with no owner gets no ACL here, and the insert loop below cannot handle it.
      while (allOwners.hasNext()) {
        DbResultItem item = allOwners.next();
        DSHandle owner = item.getHandle();
        DSHandle candidate = item.getLinkedFrom();
        // A fresh array is taken for every candidate, so raising the owner to 15 below changes
        // only that candidate's copy and never newNewEntries.
        DSAclEntry[] myACL = (DSAclEntry[]) newNewEntries.values().toArray(new DSAclEntry[newNewEntries.size()]);

        // If the owner is already in the requested entries, its entry is raised to full
        // permissions (15) instead of being added a second time.
        if (newNewEntries.containsKey(owner)) {
          for (int i = 0; i < myACL.length; ++i) {
            if (owner.equals(myACL[i].principal)) {
              if (myACL[i].permissions != 15) {
                // Let's just make that right...
                myACL[i] = new DSAclEntry(myACL[i].principal, 15);
              }
              break;
            }
          }
        } else {
          myACL = Utils.addToACL(myACL, new DSAclEntry[]{new DSAclEntry(owner, 15)});
        }
        parents.put(candidate, myACL);
      }

      // Add the entries inherited from parents over auto-inheriting links.
      if (cascade) {
        for (int i = 0; i < candidatesWithParents.length; ++i) {
          DSHandle candidate = candidatesWithParents[i].getChild();
          // Parent links that lead to objects outside the candidate set are skipped; only
          // candidates are rewritten.
          if (candidates.contains(candidate)) {
            DbLinkDesc linkDesc = (DbLinkDesc)this.getLinks().get(candidatesWithParents[i].getLinkType());
            int autoInheritSet = linkDesc.getAutoInheritPermissions();

            // 0 means "not applicable". Not zero means we should take those bits
            // at face value.
            if (autoInheritSet != 0) {
              DSAclEntry[] parentACL = (DSAclEntry[]) parents.get(candidatesWithParents[i].getParent());
              // A parent that is not itself a candidate has no computed ACL in parents, so it
              // passes nothing on.
              if (parentACL != null) {
                ArrayList parentACLinherits = new ArrayList();
                for (int j = 0; j < parentACL.length; ++j) {
                  if ( (parentACL[j].permissions & autoInheritSet) > 0) {
                    parentACLinherits.add(new DSAclEntry(parentACL[j].principal, parentACL[j].permissions & autoInheritSet));
                  }
                }
                parents.put(candidate, Utils.addToACL((DSAclEntry[]) parents.get(candidate), (DSAclEntry[]) parentACLinherits.toArray(new DSAclEntry[parentACLinherits.size()])));
              }
            }
          }
        }
      }

      DSHandle[] handleSet = (DSHandle[]) candidates.toArray(new DSHandle[candidates.size()]);

      b.getACLChunkSize();

      String deleteAcl = new String("DELETE FROM ACL_table WHERE handle_id=?");
      String insertAcl = new String("INSERT INTO ACL_table(handle_class,handle_index, handle_id, Object_isDeleted, user_group_class, user_group_index,searcher,reader,writer,manager,writeLinked,readLinked,readHistory) VALUES (?,?,?,0,?,?, ?,?,?,?, ?,?,?)");
      PreparedStatement deletePs;
      PreparedStatement insertPs;

      deletePs = getPreparedStatement(deleteAcl);
      insertPs = getPreparedStatement(insertAcl);

      if (logger.isDebugEnabled()) {
        logger.debug("DbC.replaceAclEntries: adding data, given this many handles: " + handleSet.length);
      }
      for (int i = 0; i < handleSet.length;) {
        long h_index = handleSet[i].getIndex();
        int h_class = ClassIDMapper.fromClassName( handleSet[i].getClassName());
        deletePs.setLong(1, HandleHelper.idFromHandle(handleSet[i]));
        deletePs.addBatch();

        DSAclEntry[] newSet = (DSAclEntry[]) parents.get(handleSet[i]);
        for (int j = 0; j < newSet.length; j++) {
          insertPs.setInt(1, h_class);
          insertPs.setLong(2, h_index);
          insertPs.setLong(3, HandleHelper.idFromHandle(handleSet[i]));
          insertPs.setInt(4, ClassIDMapper.fromClassName(newSet[j].principal.getClassName()));
          insertPs.setLong(5, newSet[j].principal.getIndex());
          insertPs.setInt(6, ( ((newSet[j].permissions & 8) == 8) ? 1 : 0));
          insertPs.setInt(7, ( ((newSet[j].permissions & 4) == 4) ? 1 : 0 ));
          insertPs.setInt(8, ( ((newSet[j].permissions & 2) == 2) ? 1 : 0 ));
          insertPs.setInt(9, ( ((newSet[j].permissions & 1) == 1) ? 1 : 0 ));
          insertPs.setInt(10, ( ((newSet[j].permissions & 16) == 16) ? 1 : 0 ));
          insertPs.setInt(11, ( ((newSet[j].permissions & 32) == 32) ? 1 : 0 ));
          insertPs.setInt(12, ( ((newSet[j].permissions & 64) == 64) ? 1 : 0 ));

          insertPs.addBatch();
        }
        ++i;
      }
      // Both batches run in one transaction, so a failure rolls back the deletes as well and no
      // object is left with an empty ACL. An SQLException retries the whole transaction up to 10
      // times with 500 ms pauses; any other exception rolls back and is rethrown at once.
      int tries = 10;
      while (true) {
        try {
          beginTransaction();
          if (logger.isDebugEnabled()) {
            logger.debug("Processing replaceAclEntries Batch: "+deleteAcl);
          }
          retryableExecuteBatch(deletePs, deleteAcl);
          if (logger.isDebugEnabled()) {
            logger.debug("Processing replaceAclEntries Batch: "+insertAcl);
          }
          retryableExecuteBatch(insertPs, insertAcl);
          commit();
        } catch (SQLException e) {
          rollback();
          --tries;
          if (tries == 0) {
            closeThisPreparedStatement(deletePs);
            closeThisPreparedStatement(insertPs);
            // On the tenth SQLException the statements are closed and the exception goes to the
            // outer catch, which wraps it as DatabaseException 1500.
            throw e;
          }
          logger.error("replaceAclEntries: RETRYING!!!! Attempt #" + tries);
          try {
            Thread.currentThread().sleep(500);
          } catch (InterruptedException ie) {}
          continue;
        } catch (Exception e) {
          rollback();
          closeThisPreparedStatement(deletePs);
          closeThisPreparedStatement(insertPs);
          throw e;
        }
        break;
      }
      closeThisPreparedStatement(deletePs);
      closeThisPreparedStatement(insertPs);

      return handleSet;
    } catch (DSException e) {
      logger.error("Got this exception doing replaceAclEntries: " + e.getClass().getName() + " with this message: " + e.getMessage());
      e.printStackTrace();
      throw new DatabaseException(e.errorCode, "replaceAclEntries", e);
    } catch (Exception e) {
      logger.error("Got this exception doing the ACL executeBatch: " + e.getClass().getName() + " with this message: " + e.getMessage());
      e.printStackTrace();
      throw new DatabaseException(1500, "replaceAclEntries", e);
    } finally {
      closeStatement(s);
    }
  }
  /**
   * Holds one permission value for one principal on one target.
   */
  private class ACLTuple {
    public DSHandle target;
    public DSHandle principal;
    public int permissions;

    public ACLTuple(DSHandle target, DSHandle principal, int permissions) {
      this.target = target;
      this.principal = principal;
      this.permissions = permissions;
    }
  }
  /**
   * The ACL change is built by modifyAclEntriesGuts, and its batches are then run here in a single
   * transaction, so either every candidate changes or none does. All prepared statements are
   * closed in every case, including when building them fails.
   */
  public DSHandle[] modifyAclEntries(DSHandle forThisObject,
                                 DSAclEntry[] addThese, DSAclEntry[] removeThese,
                                 boolean cascade,
                                 boolean strictHierarchy,
                                 DbMembership caller)
    throws DatabaseException, DSException, DSAuthorizationException {
    Statement s = null;
    ArrayList ps = new ArrayList();
    try {
      s = getStatement();
      DSHandle[] candidates = modifyAclEntriesGuts(forThisObject, addThese, removeThese, cascade, strictHierarchy, caller, ps, s, cascadeTraverseLinks());
      try {
        this.beginTransaction();
        for (int i = 0; i < ps.size(); ++i) {
          // The batches run in the order modifyAclEntriesGuts added them.
          retryableExecuteBatch((PreparedStatement) ps.get(i));
        }
        this.commit();
        return candidates;
      } catch (SQLException sqle) {
        this.rollback();
        logger.error("Got this exception executing the modifyAclEntries batches: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage());
        sqle.printStackTrace();
        throw new DatabaseException(1500, "modifyAclEntries", sqle);
      } catch (DSException e) {
        this.rollback();
        logger.error("Got this exception 2 executing the modifyAclEntries batches: " + e.getClass().getName() + " with this message: " + e.getMessage());
        throw e;
      }
    } finally {
      this.closeStatement(s);
      if (ps.size() > 0) {
        for (int i = 0; i < ps.size();++i) {
          try {
            ((PreparedStatement) ps.get(i)).close();
          } catch (SQLException sqle) {}
        }
      }
    }
  }
  /**
   * This builds the batched statements for an incremental ACL change and adds them to ps without
   * running them. The caller must execute them inside a transaction and close them. It returns the
   * handles whose ACLs change. If both lists are empty or null, it returns an empty array and adds
   * nothing.
   */
  public DSHandle[] modifyAclEntriesGuts(DSHandle forThisObject,
                                         DSAclEntry[] addThese,
                                         DSAclEntry[] removeThese,
                                         boolean cascade,
                                         boolean strictHierarchy,
                                         DbMembership caller,
                                         ArrayList ps,
                                         Statement s,
                                         String[] linksToTraverse)
    throws DatabaseException, DSException, DSAuthorizationException {
    System.currentTimeMillis();
    try {
      if ( Utils.hasPermission( forThisObject, caller, 1, s, 0, -1) != 1) {
        throw new DSAuthorizationException(5, "insufficient permission to change ACL");
      }

      if (addThese == null) {
        addThese = new DSAclEntry[0];
      } else {
        this.validatePrincipals(addThese,s);
      }
      if (removeThese == null) {
        removeThese = new DSAclEntry[0];
      } else {
        this.validatePrincipals(removeThese,s);
      }
      // Nothing to add or remove means no permission check beyond the one above, and no database
      // work.
      if (addThese.length == 0 && removeThese.length == 0) {
        return new DSHandle[0];
      }

      // handles whose ACLs change
      HashSet candidates = new HashSet();

      if (cascade) {
        HashSet handleSet = new HashSet(1);
        handleSet.add(forThisObject);
        candidates = Utils.getDeleteCandidates(handleSet,
                                               linksToTraverse,
                                               0,
                                               false, 1,
                                               caller,
                                               s,
                                               b.getLinkChunkSize(),
                                               this.getClasses(), false, null);

        if (strictHierarchy) {
          DSHandle[] candidatesArray = (DSHandle[])candidates.toArray(new DSHandle[candidates.size()]);
          HandleLinkTuple[] candidatesWithParents = Utils.getLinkParents(candidatesArray,
                                                                         this.cascadeTraverseLinks(),
                                                                         DSSelectSet.NO_PROPERTIES,
                                                                         0,
                                                                         this.getClasses(),
                                                                         s,
                                                                         providerName,
                                                                         b.getLinkChunkSize(),
                                                                         threshold);
          Utils.filterDeleteCandidates(handleSet, new String[]{"owner"}, candidates, candidatesWithParents);
        }
      } else {
        candidates.add(forThisObject);
      }

      // Can't do the update on a record handle; must be the document handle
      if (Utils.careAboutRecords((DSHandle[])candidates.toArray(new DSHandle[candidates.size()]), this.getClasses())) {
        DSHandle[] recordHandles = Utils.getRecordHandles(candidates, this.getClasses());
        this.assureNoRecords(recordHandles, s);
      }

      // If any candidate is a User or Group, the account admin's entries are protected as well.
      boolean hasUserGroup = false;
      Iterator candidateIter = candidates.iterator();
      while (candidateIter.hasNext()) {
        DSHandle nextCandidate = (DSHandle)candidateIter.next();
        if (this.isTypeOf(nextCandidate.getClassName(), "User") ||
        this.isTypeOf(nextCandidate.getClassName(), "Group")) {
          hasUserGroup = true;
          break;
        }
      }

      // Current ACLs are loaded for every candidate in chunks. The owner lookup below is keyed on
      // the handles in this map.
      Map bulkACL = Utils.retryableGetBulkACL(candidates, b.getACLChunkSize(), s);

      // Now we need to find out what owner each candidate has.
      DbResultIterator allOwners = this.getLinkDestinationsLinkPairsInner((DSHandle[])bulkACL.keySet().toArray(new DSHandle[bulkACL.size()]),
                                                            new String[]{"owner"},
                                                            1,
                                                            new String[]{"User"},
                                                            DSSelectSet.NO_PROPERTIES,
                                                            0,
                                                            s,
                                                            caller);

      // Map each target to its owner, and remember the owner of the root object.
      Map ownerMap = new HashMap();
      DSHandle rootOwner = null;
      while (allOwners.hasNext()) {
        DbResultItem item = allOwners.next();
        DSHandle owner = item.getHandle();
        DSHandle target = item.getLinkedFrom();
        ownerMap.put(target, owner);
        // The owner check below uses only the root object's owner. Owners of cascaded children are
        // passed on through ownerMap.
        if (target.equals(forThisObject)) {
          rootOwner = owner;
        }
      }

      // The owner's and the admins' entries must keep full permissions.
      for (int i = 0; i < addThese.length; ++i) {
        if (addThese[i].principal.equals(rootOwner) && ((addThese[i].permissions & 0xf) != 15)) {
          throw new DSException(1516, "Can't change owner's ACL entries");
        }
        if ( ( addThese[i].principal.equals(DSGroup.content_admin_handle) ||
           (hasUserGroup && addThese[i].principal.equals(DSGroup.account_admin_handle)) ) &&
           (addThese[i].permissions & 0xf) != 15) {
          throw new DSException(1516, "Can't change admin's ACL entries");
        }
      }
      for (int i = 0; i < removeThese.length; ++i) {
        if (removeThese[i].principal.equals(rootOwner) && ((removeThese[i].permissions &
           0xf) != 15)) {
          throw new DSException(1516, "Can't change owner's ACL entries");
        }
        if ( ( removeThese[i].principal.equals(DSGroup.content_admin_handle) ||
               (hasUserGroup && removeThese[i].principal.equals(DSGroup.account_admin_handle)) ) &&
             (removeThese[i].permissions & 0xf) != 15) {
          throw new DSException(1516, "Can't change admin's ACL entries");
        }
      }

      try {
        PreparedStatement[] substPSs = prepACLSubstituteBatches(candidates,
                                                                          bulkACL,
                                                                          addThese,
                                                                          removeThese,
                                                                          ownerMap,
                                                                          null);

        // The batches are executed by the caller.
        for (int i = 0; i < substPSs.length; ++i) {
          ps.add(substPSs[i]);
        }

        return (DSHandle[]) candidates.toArray(new DSHandle[candidates.size()]);
      } catch (Exception e) {
        throw e;
      }
    } catch (DSException e) {
      logger.error("Got this exception doing the modifyAclEntries executeBatch: " + e.getClass().getName() + " with this message: " + e.getMessage());
      e.printStackTrace();
      throw new DatabaseException(e.errorCode, "modifyAclEntries", e);
    } catch (Exception e) {
      logger.error("Got this exception doing the modifyAclEntries executeBatch: " + e.getClass().getName() + " with this message: " + e.getMessage());
      e.printStackTrace();
      throw new DatabaseException(1500, "modifyAclEntries", e);
    }
  }
  /**
  Construct two batches: one for deleting the ACLs of all of the
  target objects and then another for writing in the new ACLs.
  The new ACLs are determined based on adding the argument addThese
  and removing the argument removeThese.  This method
  prevents the owner's ACL from being modified.

  Return the PreparedStatements without calling executeBatch. You must
  call executeBatch yourself

  @param ownerMap a Map of DSHandles to DSHandles of the owners of the objects.  May be null.
  @param aclChangedHandles if not null, all of the modified handles will be added to this set.
  */
  private PreparedStatement[] prepACLSubstituteBatches(HashSet candidates, Map bulkACL, DSAclEntry[] addThese, DSAclEntry[] removeThese, Map ownerMap, HashSet aclChangedHandles) throws DatabaseException, SQLException {
    // start building and filling the batch.
    // first, go through all of the handles we've gathered
    // and generate the proposed resulting ACLs.
    ArrayList finalTuples = new ArrayList();

    for (Iterator bulkIter = bulkACL.entrySet().iterator(); bulkIter.hasNext(); ) {
      Map.Entry next = (Map.Entry)bulkIter.next();
      DSHandle targetObject = (DSHandle)next.getKey();
      ArrayList aclEntries = (ArrayList)next.getValue();
      
      DSHandle targetOwner = null;
      if (ownerMap != null) {
        targetOwner = (DSHandle)ownerMap.get(targetObject);
      }

      // do any removal
      for (int i = 0; i < removeThese.length; i++) {
        for (int j = 0; j < aclEntries.size(); j++) {
          DSAclEntry nextACL = (DSAclEntry)aclEntries.get(j);
          
          // The owner check is inside the entry loop, so an owner principal is skipped only when
          // the ACL list has at least one entry; with an empty list the loop body never runs
          // anyway.
          if (removeThese[i].principal.equals(targetOwner)) {
            // do nothing!
            break;
          } else if (removeThese[i].principal.equals(nextACL.principal)) {
            // remove the permissions from this ACL entry by doing a binary AND with
            // the permissions.
            int newPermissions = nextACL.permissions  & (~removeThese[i].permissions);
            DSAclEntry replacementACLEntry = new DSAclEntry(nextACL.principal, newPermissions);
            aclEntries.set(j, replacementACLEntry);
          }
        }
      }

      // do any adding
      for (int i = 0; i < addThese.length; i++) {
        // search the current ACLs for entries for this guy
        boolean foundOne = false;
        for (int j = 0; j < aclEntries.size(); j++) {
          DSAclEntry nextACL = (DSAclEntry)aclEntries.get(j);
          
          // When the principal is the owner, foundOne is set so no new tuple is made either; the
          // owner's permissions are never widened here.
          if (addThese[i].principal.equals(targetOwner)) {
            // do nothing!
            foundOne = true;
            break;
          } else if (addThese[i].principal.equals(nextACL.principal)) {
            // we've got to replace this AclEntry because we're
            // going to be adding into a slot.
            int newPermissions = nextACL.permissions  | addThese[i].permissions;
            DSAclEntry replacementACLEntry = new DSAclEntry(nextACL.principal, newPermissions);
            aclEntries.set(j, replacementACLEntry);

            // note that we found one
            foundOne = true;
          }        
        }

        // if we don't have this one, create a new entry for it
        if (!foundOne) {
          // A new tuple is queued for each add that matched no entry, so two adds for the same
          // absent principal give two rows for it.
          ACLTuple newTuple = new ACLTuple(targetObject, addThese[i].principal, addThese[i].permissions);
          finalTuples.add(newTuple);
        }
      }

      // now, add the (possibly modified) ACLEntries to the final tuples list
      for (int i = 0; i < aclEntries.size(); i++) {
        DSAclEntry nextACL = (DSAclEntry)aclEntries.get(i);
        ACLTuple newTuple = new ACLTuple(targetObject, nextACL.principal, nextACL.permissions);
        finalTuples.add(newTuple);

        if (aclChangedHandles != null) {
          aclChangedHandles.add(targetObject);
        }
      }
    }

    // OK, now we've got our list of desired tuples.  Add a delete statement in the batch for each
    // candidate so that we can rebuild the whole list of ACLs.
    PreparedStatement deletePS = c.prepareStatement("DELETE FROM ACL_table WHERE handle_id = ?");
    if (logger.isDebugEnabled()) {
      logger.debug("prepACLSubstituteBatches: preparing a batch of this: 'DELETE FROM ACL_table WHERE handle_id = ?'");
    }
    // Deletes are keyed by candidates, while inserts come from bulkACL, so a candidate missing
    // from bulkACL ends up with no ACL rows at all.
    for (Iterator iter = candidates.iterator(); iter.hasNext(); ) {
      DSHandle nextHandle = (DSHandle)iter.next();

      deletePS.setLong(1, HandleHelper.idFromHandle(nextHandle));

      if (logger.isDebugEnabled()) {
        logger.debug("   prepACLSubstituteBatches: setting this handle into the above delete batch: "+nextHandle);
      }
      
      deletePS.addBatch();
    }
    
    // OK and now go through and write in the insert statements for all of the
    // tuples.
    PreparedStatement insertPS = c.prepareStatement(ACL_SUBSTITUTE_INSERT);
    if (logger.isDebugEnabled()) {
      logger.debug("prepACLSubstituteBatches: preparing a batch of this: " + ACL_SUBSTITUTE_INSERT);
    }
    for (int i = 0; i < finalTuples.size(); i++) {
      ACLTuple nextTuple = (ACLTuple)finalTuples.get(i);
      
      insertPS.setInt(1, ClassIDMapper.fromClassName(nextTuple.target.getClassName()));
      insertPS.setLong(2, nextTuple.target.getIndex());
      insertPS.setLong(3, HandleHelper.idFromHandle(nextTuple.target));
      insertPS.setInt(4, ClassIDMapper.fromClassName(nextTuple.principal.getClassName()));
      insertPS.setLong(5, nextTuple.principal.getIndex());
      // Bit 0x08 fills the first permission column after the principal and 0x01 the fourth, so the
      // four flags are written highest bit first; the column order in the INSERT must keep that
      // mapping.
      insertPS.setInt(6, ((nextTuple.permissions & 0x08) == 0x08) ? 1 : 0);
      insertPS.setInt(7, ((nextTuple.permissions & 0x04) == 0x04) ? 1 : 0);
      insertPS.setInt(8, ((nextTuple.permissions & 0x02) == 0x02) ? 1 : 0);
      insertPS.setInt(9, ((nextTuple.permissions & 0x01) == 0x01) ? 1 : 0);
      insertPS.setInt(10, ((nextTuple.permissions & 0x10) == 0x10) ? 1 : 0);
      insertPS.setInt(11, ((nextTuple.permissions & 0x20) == 0x20) ? 1 : 0);
      insertPS.setInt(12, ((nextTuple.permissions & 0x40) == 0x40) ? 1 : 0);

      if (logger.isDebugEnabled()) {
        logger.debug("   prepACLSubstituteBatches: targetting this handle "+nextTuple.target+" to this principal "+nextTuple.principal+" into the above insert batch: ");
      }

      insertPS.addBatch();
    }

    // Only records the text for diagnostics; the two statements are still unexecuted.
    currentQuery = "DELETE FROM ACL_table WHERE handle_id = ? \n " + ACL_SUBSTITUTE_INSERT;
    
    // Deletes must run before inserts, or the new rows for each handle would be wiped along with
    // the old ones.
    return new PreparedStatement[] { deletePS, insertPS };
  }
  /**
  Adds in insert and delete statements to batchStrings to change the acls of this
  particular object.  Having these in insert and delete batch strings instead of
  actual batch statements means that none of the inserts or deletes will actually
  happen until the batch strings are executed!
  
  @param candidates a HashSet of DSHandles.
  @param bulkACL a Map of DSHandles to ArrayLists of DSAclEntries.
  @param addThese a set of DSAclEntries to add.  Do not modify.
  @param removeThese a set of DSAclEntries to remove.  Do not modify.
  @param ownerMap a Map of DSHandles to DSHandles of the owners of the objects.  May be null.
  @param aclChangedHandles if not null, all of the modified handles will be added to this set.
  */
  private void addACLSubstituteBatches(HashSet candidates, Map bulkACL, DSAclEntry[] addThese, DSAclEntry[] removeThese, Map ownerMap, ArrayList batchStrings, HashSet aclChangedHandles) throws DatabaseException, SQLException {
    // start building and filling the batch.
    // first, go through all of the handles we've gathered
    // and generate the proposed resulting ACLs.
    ArrayList finalTuples = new ArrayList();

    for (Iterator bulkIter = bulkACL.entrySet().iterator(); bulkIter.hasNext(); ) {
      Map.Entry next = (Map.Entry)bulkIter.next();
      DSHandle targetObject = (DSHandle)next.getKey();
      ArrayList aclEntries = (ArrayList)next.getValue();
      
      DSHandle targetOwner = null;
      if (ownerMap != null) {
        targetOwner = (DSHandle)ownerMap.get(targetObject);
      }

      // do any removal
      for (int i = 0; i < removeThese.length; i++) {
        for (int j = 0; j < aclEntries.size(); j++) {
          DSAclEntry nextACL = (DSAclEntry)aclEntries.get(j);
          
          if (removeThese[i].principal.equals(targetOwner)) {
            // do nothing!
            break;
          } else if (removeThese[i].principal.equals(nextACL.principal)) {
            // remove the permissions from this ACL entry by doing a binary AND with
            // the permissions.
            int newPermissions = nextACL.permissions  & (~removeThese[i].permissions);
            DSAclEntry replacementACLEntry = new DSAclEntry(nextACL.principal, newPermissions);
            aclEntries.set(j, replacementACLEntry);
          }
        }
      }

      // do any adding
      for (int i = 0; i < addThese.length; i++) {
        // search the current ACLs for entries for this guy
        boolean foundOne = false;
        for (int j = 0; j < aclEntries.size(); j++) {
          DSAclEntry nextACL = (DSAclEntry)aclEntries.get(j);
          
          if (addThese[i].principal.equals(targetOwner)) {
            // do nothing!
            foundOne = true;
            break;
          } else if (addThese[i].principal.equals(nextACL.principal)) {
            // we've got to replace this AclEntry because we're
            // going to be adding into a slot.
            int newPermissions = nextACL.permissions  | addThese[i].permissions;
            DSAclEntry replacementACLEntry = new DSAclEntry(nextACL.principal, newPermissions);
            aclEntries.set(j, replacementACLEntry);

            // note that we found one
            foundOne = true;
          }        
        }

        // if we don't have this one, create a new entry for it
        if (!foundOne) {
          ACLTuple newTuple = new ACLTuple(targetObject, addThese[i].principal, addThese[i].permissions);
          finalTuples.add(newTuple);
        }
      }

      // now, add the (possibly modified) ACLEntries to the final tuples list
      for (int i = 0; i < aclEntries.size(); i++) {
        DSAclEntry nextACL = (DSAclEntry)aclEntries.get(i);
        ACLTuple newTuple = new ACLTuple(targetObject, nextACL.principal, nextACL.permissions);
        finalTuples.add(newTuple);

        if (aclChangedHandles != null) {
          aclChangedHandles.add(targetObject);
        }
      }
    }

    // OK, now we've got our list of desired tuples.  Add a delete statement in the batch for each
    // chunk of candidates so that we can rebuild the whole list of ACLs.
    int chunkSize = b.getTermsChunkSize();
    // chunkSize is shrunk only for the last partial chunk, so with 25 candidates and a chunk size
    // of 10 the deletes cover 10, 10 and then 5 handles. A chunk size of zero or less would never
    // advance the loop.
    for (int i = 0; i < candidates.size(); i += chunkSize) {
      StringBuilder deleteBuffer = new StringBuilder(" DELETE FROM ACL_table WHERE ");
      
      // if the chunk size is too big, make it smaller.
      if (chunkSize > candidates.size() - i) {
        chunkSize = candidates.size() - i;
      }
      Utils.appendHandleList(deleteBuffer, candidates, i, chunkSize, "handle_class", "handle_index"); 

      if (logger.isDebugEnabled()) {
        logger.debug("Adding this delete batch to the addACLSubstituteBatches buffer: "+deleteBuffer.toString());
      }
      
      // The delete strings are queued ahead of all insert strings so the old rows go before the
      // new ones are written.
      batchStrings.add(deleteBuffer.toString());
    }
    
    // OK and now go through and write in the insert statements for all of the
    // tuples.
    for (int i = 0; i < finalTuples.size(); i++) {
      ACLTuple nextTuple = (ACLTuple)finalTuples.get(i);

      StringBuilder insertBuffer = new StringBuilder();
      // Unlike the prepared form, this names each column, so it does not depend on the table's
      // column order.
      insertBuffer.append(" INSERT INTO ACL_table ( handle_class, handle_index, handle_id, Object_isDeleted, user_group_class, user_group_index, searcher, reader, writer, manager, writeLinked, readLinked, readHistory ) VALUES ( ");
      
      insertBuffer.append(ClassIDMapper.fromClassName(nextTuple.target.getClassName()));
      insertBuffer.append(", ");
      insertBuffer.append(nextTuple.target.getIndex());
      insertBuffer.append(", ");
      insertBuffer.append(HandleHelper.idFromHandle(nextTuple.target));
      insertBuffer.append(",0, ");
      insertBuffer.append(ClassIDMapper.fromClassName(nextTuple.principal.getClassName()));
      insertBuffer.append(", ");
      insertBuffer.append(nextTuple.principal.getIndex());
      // Flags are written highest bit first to match the column list above: 0x08 to searcher, 0x04
      // to reader, 0x02 to writer, 0x01 to manager. Permissions 0x0A, for example, give
      // searcher=1, reader=0, writer=1, manager=0.
      insertBuffer.append(((nextTuple.permissions & 0x08) == 0x08) ? ",1" : ",0");
      insertBuffer.append(((nextTuple.permissions & 0x04) == 0x04) ? ",1" : ",0");
      insertBuffer.append(((nextTuple.permissions & 0x02) == 0x02) ? ",1" : ",0");
      insertBuffer.append(((nextTuple.permissions & 0x01) == 0x01) ? ",1" : ",0");
      insertBuffer.append(((nextTuple.permissions & 0x10) == 0x10) ? ",1" : ",0");
      insertBuffer.append(((nextTuple.permissions & 0x20) == 0x20) ? ",1" : ",0");
      insertBuffer.append(((nextTuple.permissions & 0x40) == 0x40) ? ",1" : ",0");
      insertBuffer.append(")");

      if (logger.isDebugEnabled()) {
        logger.debug("Adding this insert batch to the addACLSubstituteBatches buffer: "+insertBuffer.toString());
      }
      
      batchStrings.add(insertBuffer.toString());
    }
  }
  /**
  Remove the ACL entries of the given principals from this DSHandle. If cascade
  is true then remove them from the handle's contained objects too.

  @param forThisObject the DSHandle from which to remove the ACL entries.
  @param principals the principals whose ACL entries are removed from this DSHandle.
  @param cascade if true then follow and remove from all contained objects.
  @param strictHierarchy if true then filter the contained objects by their link parents
  before removing.
  @return the set of updated DSHandles.
  */
  public DSHandle[]
  removeAclEntries(DSHandle   forThisObject,
                   DSHandle[] principals,
                   boolean    cascade,
                   boolean    strictHierarchy,
                   DbMembership caller)
     throws DatabaseException, DSException, DSAuthorizationException
  {
    String thisObjClass   = forThisObject.getClassName();
    boolean isUserGroup   = thisObjClass.equals("User") || thisObjClass.equals("Group");

    // Done before any database work: content admin can never be removed, and account admin cannot
    // be removed from users or groups.
    for (int i = 0; i < principals.length; i++) {
      if (principals[i].equals(DSGroup.content_admin_handle)
       || isUserGroup & principals[i].equals(DSGroup.account_admin_handle)) {
           throw new DatabaseException(1516, "Can't remove admin's ACL entries");
      }
    }

    Statement s = getStatement();
    PreparedStatement deletePS = null;
    try 
    {
      // Requires permission code 1 on the target itself; descendants reached by cascade are not
      // checked one by one here.
      if (Utils.hasPermission(forThisObject, caller, 1, s, 0, -1) != 1) {
        throw new DSAuthorizationException(5, "insufficient permission to change ACL");
      }

      // Validate the principals.
      validateHandlesInner(principals, new DSHandle[0], 0, s);

      // Get all of the descendants of the target handle.
      HashSet candidates = new HashSet();
      if (cascade) {
        // get the contained objects.
        HashSet handleSet = new HashSet(1);
        handleSet.add(forThisObject);

        candidates = Utils.getDeleteCandidates(handleSet, 
                                         cascadeTraverseLinks(),
                                         0,
                                         false, 1,
                                         caller,
                                         s,
                                         b.getLinkChunkSize(),
                                         getClasses(), false, null);

        // With strictHierarchy, descendants are narrowed by their owner-link parents through
        // filterDeleteCandidates before any ACL is touched.
        if (strictHierarchy) {
          DSHandle[] candidatesArray = (DSHandle[])candidates.toArray(new DSHandle[candidates.size()]);
          HandleLinkTuple[] candidatesWithParents = Utils.getLinkParents(candidatesArray,cascadeTraverseLinks(),DSSelectSet.NO_PROPERTIES,0,getClasses(),s,providerName,b.getLinkChunkSize(),threshold);
          Utils.filterDeleteCandidates(handleSet,new String[]{"owner"},candidates,candidatesWithParents);
        }
      } else {
        candidates.add(forThisObject);
      }

      // generate the affected record list and remove if necessary.
      if (Utils.careAboutRecords((DSHandle[])candidates.toArray(new DSHandle[candidates.size()]), getClasses())) {
        DSHandle[] recordHandles = Utils.getRecordHandles(candidates, getClasses());
        // Fails the whole call if any affected handle is a record, before any delete is queued.
        assureNoRecords(recordHandles, s);
      }

      // OK, now that we've got all the candidates, we need to determine who the owners are.
      DbResultIterator allOwners = getLinkDestinationsLinkPairsInner((DSHandle[])(candidates.toArray(new DSHandle[candidates.size()])),new String[]{"owner"},1,new String[]{"User"},DSSelectSet.NO_PROPERTIES, 0, s, caller);
      HashMap targetOwnerMap = new HashMap();
      // Each target keeps only the last owner seen if several are returned.
      while (allOwners.hasNext()) {
        DbResultItem item = allOwners.next();
        DSHandle targetHandle = item.getLinkedFrom();
        DSHandle ownerHandle = item.getHandle();
        targetOwnerMap.put(targetHandle, ownerHandle);
      }

      // create a batch of delete statements.
      String batchString = "DELETE FROM ACL_table WHERE handle_class = ? AND handle_index = ? AND user_group_class = ? AND user_group_index = ?";
      deletePS = c.prepareStatement(batchString);
      for (Iterator candidateIter = candidates.iterator(); candidateIter.hasNext(); ) {
        DSHandle targetHandle = (DSHandle)candidateIter.next();
        for (int i = 0; i < principals.length; i++) {
          // A candidate with no owner entry gives null here and throws a NullPointerException,
          // which ends up wrapped as error 1500.
          if (targetOwnerMap.get(targetHandle).equals(principals[i])) {
            // The owner's own entry is kept on descendants without complaint, but asking to remove
            // it from the target itself fails the call.
            if (targetHandle.equals(forThisObject)) {
              throw new DSException(1516, "Can't remove owner's ACL");
            }
          } else {
            deletePS.setInt(1, ClassIDMapper.fromClassName(targetHandle.getClassName()));
            deletePS.setLong(2, targetHandle.getIndex());     
            deletePS.setInt(3, ClassIDMapper.fromClassName(principals[i].getClassName()));
            deletePS.setLong(4, principals[i].getIndex());    
            
            deletePS.addBatch();
          }
        }
      }

      try {
        // All queued deletes are committed together, so a failure rolls back every removal, not
        // just part of them.
        beginTransaction();

        retryableExecuteBatch(deletePS, batchString);

        commit();
      } catch (Exception e) {
        rollback();
        throw e;
      }

      return (DSHandle[])candidates.toArray(new DSHandle[candidates.size()]);
    } 
    catch (DSException e) 
    {
      logger.error("Got this exception doing removeAclEntries: "+e.getClass().getName()+" with this message: "+e.getMessage());
      e.printStackTrace();
      throw new DatabaseException(e.errorCode, "removeAclEntries", e);
    } 
    catch (Exception e) 
    {
      logger.error("Got this exception doing removeAclEntries: "+e.getClass().getName()+" with this message: "+e.getMessage());
      e.printStackTrace();
      throw new DatabaseException(1500, "removeAclEntries", e);
    } 
    finally 
    {
      closeStatement(s);
      if (deletePS != null)
      {
        try {
          deletePS.close();
        } catch (SQLException sqle) {
        }
      }
    }
  }
  /**
  Copy the source ACL entries, masked by permission, to dest
  
  @param source The handle from which to inherit permissions.
  @param dest The handle which inherits the ACL.
  @param permission the permission mask applied to the source ACL entries.
  */
  private void addAutoInheritACLBatch(DSHandle source,
                                 DSHandle dest,
                                 int      permission,
                                 Statement s,
                                 ArrayList batchStrings,
                                 HashSet aclChangedHandles) throws DatabaseException, SQLException {
    HashSet sources = new HashSet(1);
    sources.add(source);
    Map sourceACL = Utils.retryableGetBulkACL(sources, b.getACLChunkSize(), s);
    ArrayList sourceEntries = (ArrayList)sourceACL.get(source);
    ArrayList addThese = new ArrayList(sourceEntries.size());

    if (logger.isDebugEnabled()) {
      logger.debug("addAutoInheritACLBatch: Starting ACL for source ("+source+"):");
    }
    for (int i = 0; i < sourceEntries.size(); i++) {
      if (logger.isDebugEnabled()) {
        logger.debug("  "+sourceEntries.get(i).toString());
      }
      
      // Only entries that keep at least one bit after masking are copied. With source permissions
      // 0x0C and mask 0x04, the dest gets 0x04; with mask 0x03 nothing is added.
      if ((((DSAclEntry)sourceEntries.get(i)).permissions & permission) > 0) {
        addThese.add(new DSAclEntry(((DSAclEntry)sourceEntries.get(i)).principal,
                                    ((DSAclEntry)sourceEntries.get(i)).permissions & permission));
      }
    }

    if (logger.isDebugEnabled()) {
      logger.debug("Adding these:");
      for (int i = 0; i < addThese.size(); i++) {
        logger.debug("  "+addThese.get(i));
      }
    }    
    
    if (addThese.size() > 0) {
      HashSet dests = new HashSet(1);
      dests.add(dest);
      
      // dest is flagged as changed even when its ACL was empty, which addACLSubstituteBatches
      // would not record by itself.
      if (aclChangedHandles != null) {
        aclChangedHandles.add(dest);
      }
      
      Map destACL = Utils.retryableGetBulkACL(dests, b.getACLChunkSize(), s);

      // ownerMap is null, so no owner protection applies and removeThese is empty: inherited
      // permissions are only ORed into dest.
      addACLSubstituteBatches(dests, destACL, (DSAclEntry[])addThese.toArray(new DSAclEntry[addThese.size()]), new DSAclEntry[0], null, batchStrings, aclChangedHandles);
    }
  }
  /**
  Add only a new acl entry for dest to the source handle.
  
  @param source The handle whose ACL receives the new entry.
  @param dest The principal of the new ACL entry.
  @param permission the new permission to add to the source ACL.
  */
  private void addAddToSourceACLBatch(DSHandle source,
                                 DSHandle dest,
                                 int      permission,
                                 Statement s,
                                 ArrayList batchStrings,
                                 HashSet aclChangedHandles) throws DatabaseException, SQLException {
    HashSet sources = new HashSet(1);
    sources.add(source);
    Map sourceACL = Utils.retryableGetBulkACL(sources, b.getACLChunkSize(), s);
    DSAclEntry[] addThese = new DSAclEntry[] { new DSAclEntry(dest, permission) };
    
    if (logger.isDebugEnabled()) {
      logger.debug("isolation level is "+c.getTransactionIsolation());
      logger.debug("addAddToSourceACLBatch: Initial source ACL: ");
      logger.debug("  "+sourceACL.get(source).toString());
      logger.debug("Adding these:");
      for (int i = 0; i < addThese.length; i++) {
        logger.debug("  "+addThese[i]);
      }
    }
    
    // Rewrites the whole ACL of source: its delete string is followed by inserts for every
    // existing entry plus the new or merged one.
    addACLSubstituteBatches(sources, sourceACL, addThese, new DSAclEntry[0], null, batchStrings, aclChangedHandles);
  }
  public DbResultIterator
  getLinkDestinations(DSHandle    thisObject,
                      String[]    linkTypes,
                      int         depth,
                      DSSelectSet selectList,
                      DbMembership caller)
    throws DatabaseException, DSAuthorizationException
  {
    selectList = Utils.fixNullSelectList(selectList, getAllLegalLinkDestinations(linkTypes), getClasses());
    Statement s = getStatement();
    try
    {
      if (Utils.hasPermission(thisObject, caller, 4, s, 0, -1) != 1) {
        throw new DSAuthorizationException(5, "linkType-specific permissions or deleted");
      }

      // Depth 1 takes a direct path; here the permission check and the closing of s in finally
      // still apply.
      if (depth == 1) {
        return getLinkDestinationsDepthOne(thisObject, linkTypes, selectList, caller, s);
      }

      // follow the links level by level until nothing new turns up or the depth is used up.
      DbResultIterator finalList = new DbResultIterator();
      DSHandle[] handleArray = new DSHandle[] { thisObject };
      do {
        // Each pass starts from only the handles new in the last pass, so cycles end once nothing
        // new is found.
        DbResultIterator nextPass = getNextLinkDestinations(handleArray, linkTypes, selectList, 0, false, null, finalList.size(), s, caller);
        handleArray = finalList.addUnique(nextPass, false, false);
      } while (handleArray.length != 0 && --depth != 0);

      // Properties are loaded once for the whole collected set, not per pass.
      Utils.addPropertiesToResult(finalList,
                                  selectList,
                                  s,
                                  caller.getPrincipalHandle(),
                                  getClasses(), instancePropDescs,
                                  b.getBulkLoadChunkSize());
      return finalList;
    }
    finally
    {
      closeStatement(s);
    }
  }
    /**
     * Get results from a next link (depth one) query
     */
    private DbResultIterator getLinkDestinationsDepthOne(DSHandle thisObject,
							 String[] linkTypes,
							 DSSelectSet selectList,
							 DbMembership caller, Statement st)
	throws DatabaseException {
	ArrayList aList = new ArrayList();
	aList.add(thisObject);
	// Returns an empty iterator when this object cannot be the source of any requested link type,
	// so no SQL is built or run.
	if (Utils.getValidSourcesFor(aList, linkTypes, getClasses()).size() == 0) {
	    return new DbResultIterator();
	}

	// Only link types legal for this source are kept; if none remain, an empty " OR " list would
	// produce malformed SQL, hence the early return.
	linkTypes = Utils.filterLegalSourceLinks(linkTypes, aList, getClasses());
	if (linkTypes.length == 0) {
	    return new DbResultIterator();
	}

	StringBuilder query = new StringBuilder();
	query.append
	    (new StringBuilder().append("SELECT /* getLinkDestinationsDepthOne */ ").append
	     (b.sqlHint("getLinkDestinationsDepthOne")).append
	     (" DISTINCT Link_table.source_index, Link_table.source_class, Link_table.linkType, ").toString());
	query.append(Utils.generateSelect(selectList, getClasses(), true, null));

	// Content admins skip the ACL join; everyone else is restricted to rows matched by their
	// membership clause appended below.
	if (caller.isContentAdmin()) {
	    query.append("FROM DSObject_table, Link_table ");
	    query.append("WHERE     DSObject_table.handle_index = Link_table.destination_index ");
	    query.append("AND DSObject_table.handle_class = Link_table.destination_class ");
	    query.append("AND ( ");
	} else { // caller is not content admin and needs ACL res
	    query.append("FROM DSObject_table, Link_table, ACL_table ");
	    query.append("WHERE     DSObject_table.handle_index = Link_table.destination_index ");
	    query.append("AND DSObject_table.handle_class = Link_table.destination_class ");
	    query.append("AND DSObject_table.handle_index = ACL_table.handle_index ");
	    query.append("AND DSObject_table.handle_class = ACL_table.handle_class ");
	    query.append("AND ( ");
	}

	for (int i = 0; i < linkTypes.length; i++) {
	    if (i != 0) {
		query.append(" OR ");
	    }
	    query.append(" Link_table.linkType = '");
	    query.append(LinkIDMapper.fromLinkName(linkTypes[i]));
	    query.append("' ");
	}

	query.append(" ) AND ( ");
	query.append(" Link_table.source_index = ");
	query.append(thisObject.getIndex());
	query.append(" AND Link_table.source_class = ");
	query.append(ClassIDMapper.fromClassName(thisObject.getClassName()));
	query.append(" )  ");

	if (!caller.isContentAdmin()) {
	    query.append(" AND ");
	    query.append(Utils.appendMembership(caller, 4));
	}

	// Deleted destinations are always excluded here, whatever the caller asks for.
	query.append(" AND DSObject_table.Object_isDeleted = 0");

	if (logger.isDebugEnabled()) {
	    logger.debug(new StringBuilder().append("Here's the getLinkDestinationsDepthOne query: ").
                         append("{{query}}:").append(query.toString()).toString());
	}

	ResultSet rs = null;
	try {
	    // run the query!
	    try {
		// If the query throws, the error is only logged and rs stays null, which is then handed to
		// retrieveResults.
		rs = retryableExecuteQuery(st, query.toString());
	    } catch (Exception e) {
		logger.error(new StringBuilder().append
                               ("Got this exception doing the getLinkDestinationsDepthOne query: ").append
                               (e.getClass().getName()).append(" with this message: ").append(e.getMessage()).toString());
		e.printStackTrace();
	    }

	    DbResultIterator results = new DbResultIterator();
	    try {
		Utils.retrieveResults(rs, selectList, results, getClasses(),
				providerName, 0, threshold, false);
	    } catch (SQLException e) {
		logger.error(new StringBuilder().append
                               ("DbConnection.getLinkDestinationsDepthOne: caught exception ").append
                               (e.getClass().getName()).append(" with message: ").append(e.getMessage()).append
                               (", while retrieving from this query: ").append(query.toString()).toString());
		throw new DatabaseException
		    (1502, 
		     "Error enumerating SQL result",e);
	    }

	    // Properties are loaded in bulk after the link rows are read, in chunks of the configured
	    // bulk-load size.
	    Utils.addPropertiesToResult(results, selectList, st,
			       	caller.getPrincipalHandle(), getClasses(), instancePropDescs,
				b.getBulkLoadChunkSize());

	    return results;
	} finally {
	    try {
		if (rs != null) rs.close();
	    } catch (SQLException sqle) {
	    }
	}

    }
    /**
     * Get results from a depth n link query
     */
    private DbResultIterator getNextLinkDestinations(DSHandle[] theseObjects,
							    String[] linkTypes,
							    DSSelectSet selectList,
							    int deleted,
							    boolean includeLinkType,
							    String[] restrictToTheseClasses,
							    int numberSoFar, Statement st, DbMembership caller)
	throws DatabaseException, DSAuthorizationException {

	long startTime = System.currentTimeMillis();

	if (theseObjects.length == 0) {
	    return new DbResultIterator();
	}

	DbResultIterator results = new DbResultIterator();
	// hand the objects on in chunks of the configured link chunk size
	for (int i = 0; i < theseObjects.length; i += b.getLinkChunkSize()) {
	    ArrayList objects = new ArrayList(b.getLinkChunkSize());
	    // The j != length test stops the last, shorter chunk at the end of the array.
	    for (int j = i; ((j < i + b.getLinkChunkSize()) && (j != theseObjects.length)); j++) {
		objects.add(theseObjects[j]);
	    }
	    // numberSoFar plus the results gathered so far is passed on, so the property threshold
	    // applies to the whole traversal rather than restarting with each chunk.
	    getNextLinkDestinationsChunks(results, objects, linkTypes, selectList, deleted, includeLinkType, restrictToTheseClasses, (numberSoFar + results.size()), st, caller);
	}
	return results;

    }
    /**
     * Process a chunk of a next link query
     */
    private void getNextLinkDestinationsChunks(DbResultIterator results, ArrayList theseObjects,
							    String[] linkTypes,
							    DSSelectSet selectList,
							    int deleted,
							    boolean includeLinkType,
							    String[] restrictToTheseClasses,
							    int numberSoFar, Statement st, DbMembership caller)

	throws DatabaseException, DSAuthorizationException {

	long startTime = System.currentTimeMillis();

	// With no caller and no selected properties, neither ACL filtering nor property fetching is
	// needed, so a single join query stands in for the three-pass path below.
	if (caller == null && selectList.size() == 0) {
	    getNextLinkDestinationJOIN(results, theseObjects, linkTypes, deleted, includeLinkType, restrictToTheseClasses, numberSoFar, st);
	    return;
	}
	// Sources that cannot hold any of the link types are removed first, so the query lists only
	// handles that can match.
	theseObjects = Utils.getValidSourcesFor(theseObjects, linkTypes, getClasses());
	if (theseObjects.size() == 0) {
	    return;
	}

	linkTypes = Utils.filterLegalSourceLinks(linkTypes, theseObjects, getClasses());
	if (linkTypes.length == 0) {
	    return;
	}

	// the first query only reads the links; properties are fetched afterwards

	StringBuilder query = new StringBuilder();
	query.append(new StringBuilder().append("SELECT /* getNextLinkDestinationsChunks1 */ ").append
	    (b.sqlHint("getNextLinkDestinationsChunks1")).append
	    (" destination_index, destination_class, source_index, source_class, linkType FROM Link_table WHERE ( ").toString());

	ArrayList doTheseHandles = new ArrayList();
	DSHandle nextHandle;
	for (int i=0; i < theseObjects.size(); i++) {
	    nextHandle = (DSHandle) theseObjects.get(i);
	    // This second filter is checked per handle against the already narrowed link types;
	    // handles that fail it are left out of the source list.
	    if (Utils.isValidSourceFor(nextHandle, linkTypes, classes)) {
		doTheseHandles.add(nextHandle);
	    }
	}
	int handleCount =
	    Utils.appendHandleList(query, doTheseHandles, 0,
                                   doTheseHandles.size(),
                                   "Link_table.source_class",
                                   "Link_table.source_index");

	// if there aren't any objects to work with, we are done
	if (handleCount == 0) {
	    return;
	}

	query.append(" ) ");

	// add linkTypes
	if (linkTypes != null && linkTypes.length > 0) {
	    query.append(" AND ( ");
	    for (int i = 0; i < linkTypes.length; i++) {
		if (i != 0) query.append(" OR ");
		query.append(" Link_table.linkType = '");
		query.append(LinkIDMapper.fromLinkName(linkTypes[i]));
		query.append("' ");
	    }
	    query.append(" ) ");
	}

	// add restrictToTheseClasses
	if (restrictToTheseClasses != null && restrictToTheseClasses.length > 0) {
	    query.append(" AND ( ");
	    for (int i = 0; i < restrictToTheseClasses.length; i++) {
		query.append(" Link_table.destination_class = ");
		query.append(ClassIDMapper.fromClassName(restrictToTheseClasses[i]));
		// append an OR as long as we haven't hit the end
		if (i != restrictToTheseClasses.length - 1) {
		    query.append(" OR ");
		}
	    }
	    query.append(" ) ");
	}

	// just query off link_table

	if (logger.isDebugEnabled()) {
	    logger.debug(new StringBuilder().append("getNextLinkDestinationsChunks: here's the first query: ").append(query.toString()).toString());
	}


	ResultSet rs = null;
	ArrayList firstPassResults = new ArrayList();
	try {
	// run the query!
	try {
	    rs = retryableExecuteQuery(st, query.toString());
	} catch (Exception e) {
	    logger.error(new StringBuilder().append("Got this exception doing the #1 getNextLinkDestinationsChunks query: ").append(e.getClass().getName()).append(" with this message: ").append(e.getMessage()).toString());
	    e.printStackTrace();
	    throw new DatabaseException(1502, "Error getting destinations",e);
	}

	// enumerate the results and save 'em
	try {
	    while (rs.next()) {
		int destination_index = rs.getInt("destination_index");
		int destination_class = rs.getInt("destination_class");
		DSHandle destinationHandle = new DSHandle(ClassIDMapper.toClassName(destination_class), destination_index);

		int source_index = rs.getInt("source_index");
		int source_class = rs.getInt("source_class");
		DSHandle sourceHandle = new DSHandle(ClassIDMapper.toClassName(source_class), source_index);

		String linkType = LinkIDMapper.toLinkName(rs.getInt("linkType"));
		// keep the link info; properties are filled in later
		firstPassResults.add(new DbResultItem(destinationHandle, new HashMap(),
			    0, sourceHandle, linkType, 4));
	    }
	    // close resultset
	    rs.close();
	    // Setting rs to null after closing keeps the finally block from closing it a second time.
	    rs = null;
	} catch (SQLException e) {

	    logger.error(new StringBuilder().append("DbConnection.getNextLinkDestinationsChunks: caught exception ").append(e.getClass().getName()).append(" with message: ").append(e.getMessage()).append(", while retrieving from this query: ").append(query.toString()).toString());
	    throw new DatabaseException
		(1502, 
		 "Internal error enumerating SQL result",e);
	}

	// No links found means there is nothing to ACL-check or fill in, so the later passes are
	// skipped.
	if (firstPassResults.size() == 0) {
	    if (logger.isDebugEnabled()) {
		logger.debug(new StringBuilder().append("DbC.getNextLinkDestinations step #1 took ").append(System.currentTimeMillis() - startTime).append(" to get no-thangs ").toString());
	    }
	    return;
	}

	if (logger.isDebugEnabled()) {
	    logger.debug(new StringBuilder().append("DbC.getNextLinkDestinations step #1 took ").append(System.currentTimeMillis() - startTime).append(" to get ").append(firstPassResults.size()).append(" thangs ").toString());
	}
	startTime = System.currentTimeMillis();

	int takeThisOut_Passes = 0;

	// chunk the first pass results and add in property info

	for (int resultsStart = 0;
	     resultsStart < firstPassResults.size();
	     resultsStart = resultsStart + b.getLinkChunkSize()) {

	    int resultsEnd = resultsStart + b.getLinkChunkSize();
	    if (resultsEnd > firstPassResults.size()) {
		resultsEnd = firstPassResults.size();
	    }

	    ArrayList survivors = new ArrayList();

	    // A null caller can reach here only with a non-empty selectList, and like a content admin
	    // it sees every linked object.
	    if (caller == null || caller.isContentAdmin()) {
		// no ACL check needed
		for (int i = resultsStart; i < resultsEnd; i++) {
		    survivors.add(firstPassResults.get(i));
		}
	    } else {

		// get caller ACL info

		query = new
		    StringBuilder(new StringBuilder().append("SELECT /* getNextLinkDestinationsChunks2 */ ").append
		     (b.sqlHint("getNextLinkDestinationsChunks2")).append
		     (" DISTINCT handle_class, handle_index FROM ACL_table WHERE ( ").toString());

		for (int i = resultsStart; i < resultsEnd; i++) {
		    nextHandle = ((DbResultItem) firstPassResults.get(i)).getHandle();
		    // The OR goes before every entry but the first, so the group always opens with a
		    // handle test.
		    if (i != resultsStart) { // if they're after the first, add an OR
			query.append(" OR ");
		    }
		    query.append("( handle_class = ");
		    query.append(ClassIDMapper.fromClassName(nextHandle.getClassName()));
		    query.append(" AND handle_index = ");
		    query.append(nextHandle.getIndex());
		    query.append(" ) ");
		}

		query.append(" ) AND ");

		query.append(Utils.appendMembership(caller, 4));

		if (logger.isDebugEnabled()) {
		    logger.debug(new StringBuilder().append("getNextLinkDestinationsChunks: here's the #2 query: ").append(query.toString()).toString());
		}


		try {
		    rs = retryableExecuteQuery(st, query.toString());
		} catch (Exception e) {
		    logger.error(new StringBuilder().append("Got this exception doing the #2 getNextLinkDestinationsChunks query: ").append(e.getClass().getName()).append(" with this message: ").append(e.getMessage()).toString());
		    e.printStackTrace();
		    throw new DatabaseException(1502, "Error checking ACL",e);
		}

		try {
		    while (rs.next()) {
			int handle_class = rs.getInt("handle_class");
			int handle_index = rs.getInt("handle_index");
			DSHandle handle = new DSHandle(ClassIDMapper.toClassName(handle_class), handle_index);
			// One handle can be reached by several links, so every matching first-pass item
			// survives, each keeping its own source and link type.
			for (int i = resultsStart; i < resultsEnd; i++) {
			    if (((DbResultItem) firstPassResults.get(i)).getHandle().equals(handle)) {
				survivors.add(firstPassResults.get(i));
			    }
			}
		    }

		    rs.close();
		    rs = null;
		} catch (Exception e) {
		    logger.error(new StringBuilder().append("Got this exception doing the #2 results retrieval: ").append(e.getClass().getName()).append(" with this message: ").append(e.getMessage()).toString());
		    e.printStackTrace();
		    throw new DatabaseException(1502, "Error checking ACL results",e);
		}

		//  survivors now holds the items that are visible to
		//  the caller

		// don't waste time in this pass if we don't have any 
		// good ACLs
		if (survivors.size() == 0) {
		    continue;
		}

	   }
    
	    if (logger.isDebugEnabled()) {
		logger.debug(new StringBuilder().append("DbC.getNextLinkDestinations step #2, pass ").append(++takeThisOut_Passes).append(" took ").append(System.currentTimeMillis() - startTime).append(" to filter to ").append(survivors.size()).append(" thangs ").toString());
	    }

	    startTime = System.currentTimeMillis();

	    // use the good ACLs
	    query = new StringBuilder("SELECT /* getNextLinkDestinationsChunks3 */ ");

	    query.append(new StringBuilder().append(b.sqlHint("getNextLinkDestinationsChunks3")).append(" ").toString());

	    query.append(Utils.generateSelect(selectList, getClasses(), true, null));

	    query.append(" FROM  DSObject_table WHERE ( ");

	    // A set is used because several surviving links can point to the same destination, and
	    // each handle should appear only once in the property query.
	    HashSet didTheseHandles = new HashSet();
	    Iterator iter = survivors.iterator();
	    while (iter.hasNext()) {
		DbResultItem nextItem = (DbResultItem) iter.next();
		nextHandle = nextItem.getHandle();
		didTheseHandles.add(nextHandle);
	    }
	    Utils.appendHandleIDList(query, didTheseHandles, 0,
		         	     didTheseHandles.size(), "handle_id");


	    query.append(" ) AND Object_isDeleted = ");
	    // Unlike the other queries, the deleted flag comes from the caller here, so deleted
	    // objects can be returned on request.
	    query.append(deleted);

	    if (logger.isDebugEnabled()) {
		logger.debug(new StringBuilder().append("getNextLinkDestinationsChunks: here's the #3 query: ").append(query.toString()).toString());
	    }

	    try {
		rs = retryableExecuteQuery(st, query.toString());
	    } catch (Exception e) {
		logger.error(new StringBuilder().append("Got this exception doing the #3 getNextLinkDestinationsChunks query: ").append(e.getClass().getName()).append(" with this message: ").append(e.getMessage()).toString());
		e.printStackTrace();
		throw new DatabaseException(1502, "Error fetching properties",e);
	    }

	    try {
		while (rs.next()) {
		    int handle_class = rs.getInt("handle_class");
		    int handle_index = rs.getInt("handle_index");
		    DSHandle handle = new DSHandle(ClassIDMapper.toClassName(handle_class), handle_index);

		    Map properties = null;
		    // Once threshold is set, rows past it keep their handle and link data but get an empty
		    // property map; numberSoFar counts across chunks because the caller passes in the
		    // running total.
		    if (threshold != -1 && numberSoFar++ > threshold) {
			properties = new HashMap();
		    } else {
			properties = Utils.retrieveOneResult
			    (handle, rs, selectList, classes, providerName);
		    }

		    // Each fetched property row is copied onto every surviving link to that handle, so one
		    // object reached twice gives two result items that share one property map.
		    for(int i=0; i < survivors.size(); i++) {
			DbResultItem itemWithLinkStuff = (DbResultItem) 
				survivors.get(i);
			if (!itemWithLinkStuff.getHandle().equals(handle))
				continue;
			results.add(
			   new DbResultItem
                      	    (handle, properties, 0, itemWithLinkStuff.getLinkedFrom(),
                      	     itemWithLinkStuff.getLinkType(), 4));
		    }

		}

		rs.close();
		rs = null;
	    } catch (Exception e) {
		logger.error(new StringBuilder().append("Got this exception doing the #3 results retrieval: ").append(e.getClass().getName()).append(" with this message: ").append(e.getMessage()).toString());
		e.printStackTrace();
		throw new DatabaseException(1502, "Error checking ACL results #3",e);
	    }

	    if (logger.isDebugEnabled()) {
		logger.debug(new StringBuilder().append("DbC.getNextLinkDestinations step #3, pass ").append(takeThisOut_Passes).append(" took ").append(System.currentTimeMillis() - startTime).toString());
	    }
	    startTime = System.currentTimeMillis();
	}
	} finally {
	    try {
		if (rs != null) rs.close();
	    } catch (SQLException sqle) {
	    }
	}

	return;

    }
    /**
     * Process a chunk of a next link query via the link_table
     */
    private void getNextLinkDestinationJOIN(DbResultIterator results, ArrayList theseObjects,
							    String[] linkTypes,
							    int deleted,
							    boolean includeLinkType,
							    String[] restrictToTheseClasses,
							    int numberSoFar, Statement st)
	throws DatabaseException, DSAuthorizationException {

	long startTime = System.currentTimeMillis();

	// The join path applies the same source and link-type filtering as the chunked path, so empty
	// inputs return before any SQL is built.
	theseObjects = Utils.getValidSourcesFor(theseObjects, linkTypes, getClasses());
	if (theseObjects.size() == 0) {
	    return;
	}

	linkTypes = Utils.filterLegalSourceLinks(linkTypes, theseObjects, getClasses());
	if (linkTypes.length == 0) {
	    return;
	}

	StringBuilder query = new StringBuilder();

	// Destination columns are aliased to handle_index and handle_class so the shared result reader
	// can treat them as the item handle.
	query.append(new StringBuilder().append(" SELECT /* getNextLinkDestinationJOIN */ ").append(b.sqlHint("getNextLinkDestinationJOIN")).append(" Link_table.destination_index as handle_index, Link_table.destination_class as handle_class, Link_table.source_index, Link_table.source_class, Link_table.linkType FROM DSObject_table, Link_table WHERE ").toString());


	// The join to DSObject_table is only there so deleted destinations can be filtered out; no
	// object properties are selected.
	query.append(" Link_table.destination_index = DSObject_table.handle_index AND ");
	query.append(" Link_table.destination_class = DSObject_table.handle_class AND ");
			
	query.append("( ");
	for (int i = 0; i < linkTypes.length; i++) {
	    if (i != 0) query.append(" OR ");
	    query.append(" Link_table.linkType = '");
	    query.append(LinkIDMapper.fromLinkName(linkTypes[i]));
	    query.append("' ");
	}
	query.append(" ) AND ( ");


	DSHandle nextHandle;

	ArrayList doTheseHandles = new ArrayList();
	for (int i=0; i < theseObjects.size(); i++) {
	    nextHandle = (DSHandle) theseObjects.get(i);
	    if (Utils.isValidSourceFor(nextHandle, linkTypes, classes)) {
		doTheseHandles.add(nextHandle);
	    }
	}

	int handleCount =
	    Utils.appendHandleList(query, doTheseHandles, 0,
                                   doTheseHandles.size(),
                                   "Link_table.source_class",
                                   "Link_table.source_index");


       // if there aren't any objects to work with, we are done
	if (handleCount == 0) {
	    return;
	}

	query.append(" ) ");

	// add restrictToTheseClasses
	if (restrictToTheseClasses != null && restrictToTheseClasses.length > 0) {
	    query.append(" AND ( ");
	    for (int i = 0; i < restrictToTheseClasses.length; i++) {
		query.append(" Link_table.destination_class = ");
		query.append(ClassIDMapper.fromClassName(restrictToTheseClasses[i]));
		// append an OR as long as we haven't hit the end
		if (i != restrictToTheseClasses.length - 1) {
		    query.append(" OR ");
		}
	    }
	    query.append(" ) ");
	}

	query.append(" AND DSObject_table.Object_isDeleted = 0");

	if (logger.isDebugEnabled()) {	
	    logger.debug(new StringBuilder().append("getNextLinkDestinationJOIN: here's the query: ").append("{{query}}:").append(query.toString()).toString());
	}


	ResultSet rs = null;
	ArrayList firstPassResults = new ArrayList();
	try {
	// run the query!
	try {

	    rs = retryableExecuteQuery(st, query.toString());
	} catch (Exception e) {

	    logger.error(new StringBuilder().append("Got this exception doing the getNextLinkDestinationJOIN query: ").append(e.getClass().getName()).append(" with this message: ").append(e.getMessage()).toString());
	       e.printStackTrace();
	    throw new DatabaseException(1502, "Error getting destinations",e);
	}

	try {
	    // No properties are read here; rows past the threshold are counted starting from
	    // numberSoFar.
	    Utils.retrieveResultsWithLink(rs, DSSelectSet.NO_PROPERTIES, 
			includeLinkType, true, "handle_class", "handle_index", results, getClasses(),
			    providerName, numberSoFar, threshold, false);
	} catch (SQLException e) {

	  logger.error(new StringBuilder().append("DbConnection.getNextLinkDestinationJOIN: caught exception ").append(e.getClass().getName()).append(" with message: ").append(e.getMessage()).append(", while retrieving from this query: ").append(query.toString()).toString());
	    throw new DatabaseException
		(1502, 
		 "Internal error enumerating SQL result",e);
	}
	} finally {
	    try {
		if (rs != null) rs.close();
	    } catch (SQLException sqle) {
	    }
	}

	return;

    }
    public DbResultIterator getLinkDestinationsLinkPairs(DSHandle sources[],
            String linkTypes[], int depth, String targetClasses[],
            DSSelectSet selectList, DbMembership caller)
            throws DatabaseException, DSException, DSAuthorizationException {
        DSHandle sourcesCanRead[];
        // Null or empty sources give an empty result without touching the database.
        if ((sources == null) || (sources.length == 0)) {
            return new DbResultIterator();
        }
        selectList = Utils.fixNullSelectList(selectList,
                getAllLegalLinkDestinations(linkTypes), getClasses(), false);
        Statement s = getStatement();
        // filter out handles we cannot read, search, or view.
        sourcesCanRead = Utils.canReadOrSearchAll(sources, 0, b
                .getLinkChunkSize(), caller, s, providerName,
                12, false);
        // if no handles pass, return empty result set.
        if (sourcesCanRead.length == 0) {
            closeStatement(s);
            return new DbResultIterator();
        }
        // otherwise recurse and get links.
        try {
            DbResultIterator result = getLinkDestinationsLinkPairsInner(
                    sourcesCanRead, linkTypes, depth, targetClasses,
                    selectList, 0, s, caller);

            // Properties are loaded in one bulk step after the whole walk, in chunks of the bulk
            // load size, instead of once per level.
            Utils.addPropertiesToResult(result, selectList, s, caller
                    .getPrincipalHandle(), getClasses(), instancePropDescs, b
                    .getBulkLoadChunkSize());
            return result;
        } finally {
            closeStatement(s);
        }
    }
    private DbResultIterator getLinkDestinationsLinkPairsInner(
            DSHandle[] sources, String[] linkTypes, int depth,
            String[] targetClasses, DSSelectSet selectList, int deleted,
            Statement s, DbMembership caller) throws DatabaseException,
            DSException, DSAuthorizationException {

        // calculate the complete set of classes that could be source
        // classes.

        HashSet allClassesToDo = new HashSet();
        for (int i = 0; i < linkTypes.length; ++i) {
            String[] sourceClasses = getLegalLinkSources(linkTypes[i]);
            if (sourceClasses != null) {
                for (int j = 0; j < sourceClasses.length; ++j) {
                    allClassesToDo.add(sourceClasses[j]);
                }
            }
        }

        DbResultIterator finalList = new DbResultIterator();

        DSHandle validSources[];
        // Breadth-first walk, one link level per pass. Sources whose class can't be the source of
        // any requested link type are dropped before querying. depth counts down to 0, so a depth
        // of 0 or below never hits 0 after the first decrement and walks until no new destinations
        // appear. Example: depth 2 gives two passes unless the first pass finds nothing new.
        do {

            ArrayList nextPassSources = new ArrayList();
            for (int i = 0; i < sources.length; ++i) {
                if (allClassesToDo.contains(sources[i].getClassName()) == true) {
                    nextPassSources.add(sources[i]);
                }
            }
            validSources = (DSHandle[]) nextPassSources
                    .toArray(new DSHandle[nextPassSources.size()]);

            // finalList.size() is passed so new results can be numbered after those already
            // collected.
            DbResultIterator nextPass = getNextLinkDestinations(validSources,
                    linkTypes, selectList, deleted, true, targetClasses,
                    finalList.size(), s, caller);

            // the newly found destinations are the sources of the next level
            sources = finalList.addUnique(nextPass, true, true);

            --depth;
        } while ((sources.length != 0) && (depth != 0));
        return finalList;
    }
    public int getLinkDestinationCount(DSHandle thisObject, String linkType,
            int depth, DbMembership caller) throws DatabaseException,
            DSAuthorizationException {
        if (logger.isDebugEnabled()) {
            logger
                    .debug("Running the query for getLinkDestinationCount as a prepared statement, on handle "
                            + thisObject + ", with link type " + linkType);
        }
        try {

            // Depth 1 is answered by one count query. Any other depth runs the full walk with no
            // properties and counts the rows, so its cost grows with the result.
            if (depth == 1) {
                return executeGetLinkDestinationCountPS(linkType, thisObject);
            } else {
                // fetches every destination just to count them.
                DbResultIterator result = getLinkDestinations(thisObject,
                        new String[] { linkType }, depth,
                        DSSelectSet.NO_PROPERTIES, caller);
                return result.size();
            }
        } catch (SQLException sqlException) {
            logger
                    .error("DbConnection.getLinkDestinationCount: caught exception "
                            + sqlException.getClass().getName()
                            + " with message: " + sqlException.getMessage());
            throw new DatabaseException(
                    1502,
                    "Error enumerating SQL result in getLinkDestinationCount",
                    sqlException);
        }
    }
    // get destination counts
    public Map getDestinationCounts(DSHandle handles[], String[] linkTypes)
            throws DatabaseException, DSException {
        return getDestinationCountsInternal(handles, linkTypes,
                0);
    }
    public Map getDestinationCountsDeleted(DSHandle handles[],
            String[] linkTypes) throws DatabaseException, DSException {
        return getDestinationCountsInternal(handles, linkTypes,
                1);
    }
    /**
     * deleted 0 counts live destinations, 1 deleted ones, and -1 counts both.
     */
    public Map getDestinationCountsInternal(DSHandle handles[],
            String[] linkTypes, int deleted) throws DatabaseException,
            DSException {
        Map returnMap = new HashMap();

        // Handles are split into chunks of the link chunk size so each IN-style handle list stays
        // bounded. Example: 250 handles with chunk size 100 give chunks of 100, 100 and 50. All
        // chunks write into the same map.
        for (int i = 0; i < handles.length; i += b.getLinkChunkSize()) {
            ArrayList handleArrayList = new ArrayList();

            // j != handles.length stops the last, short chunk at the array end.
            for (int j = i; (j < (i + b.getLinkChunkSize()))
                    && (j != handles.length); ++j) {
                handleArrayList.add(handles[j]);
            }
            getDestinationCountsInternalChunked(handleArrayList, linkTypes,
                    deleted, returnMap);
        }
        return returnMap;
    }
    // get destination counts
    private void getDestinationCountsInternalChunked(ArrayList handles,
            String[] linkTypes, int deleted, Map returnMap)
            throws DatabaseException, DSException {

        // From all of these use those that are valid sources
        // for this link.
        handles = Utils.getValidSourcesFor(handles, linkTypes, getClasses());
        // Handles that can't be a source of any of the link types never get an entry in the map,
        // not even 0.
        if (handles.size() == 0) {
            // no handles passed.
            return;
        }
        // Take this to mean that none of the handles are
        // allowed to specify this link type (based on sources).
        linkTypes = Utils.filterLegalSourceLinks(linkTypes, handles,
                getClasses());
        if (linkTypes.length == 0) {
            // no link types passed.
            return;
        }
        StringBuilder query = new StringBuilder();
        query.append("SELECT /* getDestinationCountsInternalChunked */ "
                + b
                        .sqlHint("getDestinationCountsInternalChunked")
                + " source_id, count(destination_id) AS linkCount ");
        query.append(" FROM Link_table ");
        query.append(" WHERE ( ");
        for (int i = 0; i < linkTypes.length; ++i) {
            if (i != 0) {
                query.append(" OR ");
            }
            // Link names are mapped to stored ids before being put in the SQL text.
            query.append(" Link_table.linkType = '"
                    + LinkIDMapper.fromLinkName(linkTypes[i]) + "' ");
        }

        query.append(" ) AND ( ");
        Utils.appendHandleIDList(query, (DSHandle[]) handles
                .toArray(new DSHandle[handles.size()]), 0, handles.size(),
                "source_id");
        query.append(" ) ");

        if (deleted != -1) {
            query.append(" AND destination_isDeleted = " + deleted);
        }

        query.append(" GROUP BY source_id");
        if (logger.isDebugEnabled()) {
            logger.debug("Here's the getDestinationCounts query: "
                    + query.toString());
        }
        Statement s = null;
        try {
            s = getStatement();
            ResultSet rs = null;
            try {
                rs = retryableExecuteQuery(s, query.toString());
            } catch (Exception e) {
                logger
                        .error("Got this exception doing the getDestinationCounts query: "
                                + e.getClass().getName()
                                + " with this message: " + e.getMessage());
                e.printStackTrace();
                throw new DatabaseException(
                        1502,
                        "Error executing query to get counts", e);
            }
            try {
                DSHandle handle;
                long source_id;
                int linkCount;
                while (rs.next()) {
                    source_id = rs.getLong("source_id");
                    handle = HandleHelper.handleFromID(source_id);
                    linkCount = rs.getInt("linkCount");
                    returnMap.put(handle, new Integer(linkCount));
                }
                // GROUP BY returns no row for a source without links, so each valid handle in the
                // chunk is filled in with 0. This relies on handleFromID giving a handle equal to
                // the one passed in.
                for (int i = 0; i < handles.size(); ++i) {
                    if (returnMap.get(handles.get(i)) == null) {
                        returnMap.put(handles.get(i), new Integer(0));
                    }
                }
            } catch (SQLException e) {
                logger
                        .error("DbConnection.getDestinationCounts: caught exception "
                                + e.getClass().getName()
                                + " with message: "
                                + e.getMessage()
                                + ", while retrieving from this query: "
                                + query.toString());
                throw new DatabaseException(
                        1502,
                        "Error enumerating SQL result", e);
            } finally {
                // Close failures are ignored so they don't hide the real outcome; the statement is
                // still closed in the outer finally.
                try {
                    if (rs != null)
                        rs.close();
                } catch (SQLException sqle) {
                }
            }
        } finally {
            closeStatement(s);
        }
    }
    // ---------------------------------------------------------------
    // Links
    public DbResultIterator getLinkDestinationsLinkedOutsideTree(
            DSHandle thisObject, String linkType, int depth,
            DSSelectSet selectList, DbMembership caller)
            throws DatabaseException, DSAuthorizationException {
        throw new DatabaseException(1,
                "not implemented");
    }
    public DSHandle[] addLinkDestinations(DSHandle toThisObject,
            DSHandle[] destinations, String linkType, DbMembership caller)
            throws DatabaseException, DSAuthorizationException {

        // get link desc.
        DbLinkDesc parentLinkDesc = (DbLinkDesc) getLinks().get(linkType);

        // enforce multiplicity. (Just check having exactly one
        // destination here.)
        if (destinations.length > 1 && parentLinkDesc.hasMultiDestinations() == false) {
            throw new DatabaseException(
                    1519,
                    "invalid link parameters.");
        }

        Statement s = null;

        HashSet aclChangedHandles = new HashSet();
        try {
            s = getStatement();
            // ---------------------------------------------------------

            validateLinkParams(new DSHandle[] { toThisObject }, destinations,
                    linkType, s);

            // check if the link already exists
            if (Utils.linkOneToManyExists(toThisObject, linkType,
                    destinations, b.getLinkChunkSize(), s)) {
                throw new DatabaseException(
                        1519,
                        "link already exists.");
            }
            // ---------------------------------------------------------
            // now, check authorizations.
            if (linkType.equals("membership")
            && Utils.isAdminGroup(toThisObject, caller)) {
                // only the admin user and principals below the admin group
                // can add to the admin group.

                if (caller.getPrincipalHandle().equals(DSUser.admin_handle) == false
                        && isAncestor(toThisObject, caller
                                .getPrincipalHandle(),
                                "membership", caller) == false) {
                    throw new DSAuthorizationException(
                            5,
                            "insufficient access for admin group");
                }
            } else {
                // the normal case: check the link type's source permission.
                int permissions = parentLinkDesc.getSourcePermissions();
                if (logger.isDebugEnabled()) {
                    logger.debug("Got this permission: " + permissions);
                }

                // hasPermission must return exactly 1; any other value, including for a deleted
                // source, is treated as a denial.
                if (Utils.hasPermission(toThisObject, caller, permissions, s,
                        0, -1) != 1) {
                    throw new DSAuthorizationException(
                            5,
                            "linkType-specific permissions or deleted");
                }
            }
            try {
                int inherits = parentLinkDesc.getAutoInheritPermissions();

                int addToSource = parentLinkDesc.getAddToSourceACL();

                // When the link adds to the source ACL, the source itself is modified, so it must
                // not be a record.
                if (addToSource != 0) {
                    if (Utils.careAboutRecords(
                            new DSHandle[] { toThisObject }, getClasses()) == true) {
                        this.assureNoRecords(
                                new DSHandle[] { toThisObject }, s);
                    }
                }

                ArrayList batchStrings = new ArrayList();
                for (int i = 0; i < destinations.length; ++i) {
                    // Auto-inherit takes precedence; a link type with both settings only gets the
                    // inherited ACL on each destination.
                    if (inherits != 0) {
                        addAutoInheritACLBatch(toThisObject, destinations[i],
                                inherits, s, batchStrings, aclChangedHandles);
                    } else if (addToSource != 0) {
                        addAddToSourceACLBatch(toThisObject, destinations[i],
                                addToSource, s, batchStrings, aclChangedHandles);
                    }
                }
                // add the link rows to the batch
                Utils.makeAddLinkBatches(toThisObject, linkType,
                        destinations, batchStrings);

                // Handles whose ACL changes, plus the source when the link sets modified, must not
                // be records. They are checked before any write runs.
                HashSet cantBeRecords = new HashSet(aclChangedHandles);
                if (parentLinkDesc.setsModified()) {
                    Utils.addModifiedBatch(toThisObject, caller
                            .getPrincipalHandle(), providerName, batchStrings);
                    cantBeRecords.add(toThisObject);
                }
                if (cantBeRecords.size() > 0) {
                    if (Utils.careAboutRecords(cantBeRecords, getClasses()) == true) {
                        this.assureNoRecords(cantBeRecords, s);
                    }
                }
                // The transaction opens only after every check and every batch string is built, so
                // a failed permission or records check leaves nothing to roll back. ACL rows, link
                // rows and the modified update commit together or not at all.
                beginTransaction();
                retryableExecuteBatch(s, batchStrings);
                commit();
            } catch (SQLException se) {
                rollback();
                logger
                        .error("Got this SQL exception adding link destinations: "
                                + se.getClass().getName()
                                + " with this message: " + se.getMessage());
                se.printStackTrace();
                throw new DatabaseException(
                        1500,
                        "addLinkDestinations", se);
            } catch (DSException e) {
                rollback();
                logger.error("Got this exception adding link destinations: "
                        + e.getClass().getName() + " with this message: "
                        + e.getMessage());
                e.printStackTrace();
                // Rewrapped with the original error code and message, but the cause is not
                // attached.
                throw new DatabaseException(e.getErrorCode(), e.getMessage());
            }
        } finally {
            closeStatement(s);
        }
        // Returns every handle whose ACL the batch changed, so the caller can refresh them. The
        // array is empty when neither ACL setting applies.
        DSHandle[] results = new DSHandle[aclChangedHandles.size()];
        return (DSHandle[]) aclChangedHandles.toArray(results);
    }
    /**
     * Writes only the link rows: no multiplicity, duplicate, permission, ACL or modified handling,
     * and no explicit transaction.
     */
    public void addLinkDestinationsNoCheck(DSHandle toThisObject,
            DSHandle[] destinations, String linkType) throws DatabaseException {
        Statement s = null;
        try {
            s = getStatement();
            // ---------------------------------------------------------
            ArrayList batchStrings = new ArrayList();
            Utils.makeAddLinkBatches(toThisObject, linkType, destinations,
                    batchStrings);
            retryableExecuteBatch(s, batchStrings);
        } catch (DSException e) {
            logger.error("Got this exception adding link destinations: "
                    + e.getClass().getName() + " with this message: "
                    + e.getMessage());
            e.printStackTrace();
            throw new DatabaseException(e.errorCode, "addLinkDestinationsNoCheck", e);
        } catch (SQLException e) {
            logger.error("Got this exception adding link destinations: "
                    + e.getClass().getName() + " with this message: "
                    + e.getMessage());
            e.printStackTrace();

            throw new DatabaseException(1500, "addLinkDestinationsNoCheck", e);
        } finally {
            if (s != null) {
                closeStatement(s);
            }
        }
    }
    public void removeLinkDestinations(DSHandle fromThisObject,
            DSHandle[] destinations, String linkType, DbMembership caller)
            throws DatabaseException, DSAuthorizationException {
        // get link desc.
        DbLinkDesc parentLinkDesc = (DbLinkDesc) getLinks().get(linkType);

        // Required links can never be removed through this method, whatever the caller's rights.
        if (parentLinkDesc.isRequiredBySource() == true) {
            // this destination is required by the source of the DS link
            // therefore it cannot be removed this way
            throw new DatabaseException(
                    1520,
                    "Can't remove required link.");

        }

        Statement s = null;
        try {
            s = getStatement();
            if (linkType.equals("membership")
                    && Utils.isAdminGroup(fromThisObject, caller)) {
                // only the admin user and principals below the admin group
                // can remove elements from the admin group.

                if (caller.getPrincipalHandle().equals(DSUser.admin_handle) == false
                        && isAncestor(fromThisObject, caller
                                .getPrincipalHandle(),
                                "membership", caller) == false) {
                    throw new DSAuthorizationException(
                            5,
                            "insufficient access for admin group");
                }
                // With a null destinations array the admin check is skipped; what a null list
                // removes is left to makeRemoveLinkBatches.
                if (destinations != null
                        && Utils.containsAdmin(destinations, caller) == true) {
                    // can't remove the admin directly
                    throw new DatabaseException(
                            6,
                            "Can't remove admin from system group.");
                }

            } else {
                // the normal case: check the link type's source permission.
                int permissions = parentLinkDesc.getSourcePermissions();
                if (logger.isDebugEnabled()) {
                    logger.debug("Got this permission: " + permissions);
                }

                if (Utils.hasPermission(fromThisObject, caller, permissions, s,
                        0, -1) != 1) {
                    throw new DSAuthorizationException(
                            5,
                            "linkType-specific permissions or deleted");
                }
            }

            int results[];
            try {
                ArrayList batchStrings = new ArrayList();
                Utils.makeRemoveLinkBatches(fromThisObject, linkType,
                        destinations, batchStrings);
                if (parentLinkDesc.setsModified()) {
                    Utils.addModifiedBatch(fromThisObject, caller
                            .getPrincipalHandle(), providerName, batchStrings);

                    DSHandle handleArray[] = { fromThisObject };
                    if (Utils.careAboutRecords(handleArray, getClasses()) == true) {
                        this.assureNoRecords(handleArray, s);
                    }
                }
                beginTransaction();
                results = retryableExecuteBatch(s, batchStrings);
                commit();
            } catch (DatabaseException e) {
                rollback();
                logger
                        .error("Got this exception removing a link: "
                                + e.getClass().getName()
                                + " with this message: " + e.getMessage());
                e.printStackTrace();
                throw e;
            } catch (SQLException se) {
                rollback();
                logger
                        .error("Got this SQL exception removing a link: "
                                + se.getClass().getName()
                                + " with this message: " + se.getMessage());
                se.printStackTrace();
                throw new DatabaseException(
                        1500,
                        "removeLinkDestinations", se);
            }
            if (logger.isDebugEnabled()) {
                logger.debug("Update counts: ");
            }
            for (int i = 0; i < results.length; ++i) {
                if (logger.isDebugEnabled()) {
                    logger.debug("  " + results[i]);
                }
            }
            // results[0] is the update count of the first batch entry, assumed to be the delete of
            // the link rows. Unequal to destinations.length means some link was missing, but the
            // transaction has already committed, so the rows that did match stay deleted.
            if ((destinations != null) && (results[0] != destinations.length)) {
                throw new DatabaseException(
                        1519,
                        "Could not remove a link.");
            }
        } finally {
            if (s != null) {
                closeStatement(s);
            }
        }
    }
    public void removeLinkDestinationsNoCheck(DSHandle fromThisObject,
            DSHandle[] destinations, String linkType, DbMembership caller)
            throws DatabaseException {
        Statement s = null;
        try {
            // The descriptor is fetched before the admin check but used only for setsModified. An
            // unknown linkType throws NullPointerException there.
            DbLinkDesc parentLinkDesc = (DbLinkDesc) getLinks()
                    .get(linkType);
            // The NoCheck variant skips permission checks but still refuses to drop admin from the
            // admin group.
            if (linkType.equals("membership") && destinations != null
                    && Utils.isAdminGroup(fromThisObject, caller)
                    && Utils.containsAdmin(destinations, caller) == true) {
                throw new DatabaseException(
                        6,
                        "Can't remove admin from system group.");
            }

            s = getStatement();
            int results[];
            try {
                ArrayList batchStrings = new ArrayList();
                Utils.makeRemoveLinkBatches(fromThisObject, linkType,
                        destinations, batchStrings);
                if (parentLinkDesc.setsModified()) {
                    Utils.addModifiedBatch(fromThisObject, caller
                            .getPrincipalHandle(), providerName, batchStrings);

                    DSHandle handleArray[] = { fromThisObject };
                    if (Utils.careAboutRecords(handleArray, getClasses()) == true) {
                        this.assureNoRecords(handleArray, s);
                    }
                }
                results = retryableExecuteBatch(s, batchStrings);
            } catch (DatabaseException e) {
                logger
                        .error("Got this exception removing a link: "
                                + e.getClass().getName()
                                + " with this message: " + e.getMessage());
                e.printStackTrace();
                throw e;
            } catch (SQLException se) {
                logger.error("Got this SQL exception removing a link: "
                        + se.getClass().getName() + " with this message: "
                        + se.getMessage());
                se.printStackTrace();
                throw new DatabaseException(
                        1500,
                        "removeLinkDestinations", se);
            }
            if (logger.isDebugEnabled()) {
                logger.debug("Update counts: ");
            }
            for (int i = 0; i < results.length; ++i) {
                if (logger.isDebugEnabled()) {
                    logger.debug("  " + results[i]);
                }
            }
            // Same check as removeLinkDestinations, but nothing wraps the batch in a transaction
            // here, so a short count is reported only after every statement in the batch has run.
            if ((destinations != null) && (results[0] != destinations.length)) {
                throw new DatabaseException(
                        1519,
                        "Could not remove a link.");
            }
        } finally {
            if (s != null) {
                closeStatement(s);
            }
        }
    }
	public DSHandle[] replaceLinkDestinations(DSHandle source, DSHandle[] destinations, 
											  String linkType, DbMembership caller) 
		throws DatabaseException, DSException, DSAuthorizationException {
		
		// The link type must be a known link; the descriptor is used without a null check.
		DbLinkDesc parentLinkDesc = (DbLinkDesc) getLinks().get(linkType);
		// Read-only links can't be replaced, and a single-destination link accepts at most one
		// destination.
		if (parentLinkDesc.isReadOnly() || (destinations.length > 1 && ! parentLinkDesc.hasMultiDestinations()))
			throw new DatabaseException(1519, "replaceLinkDestinations: invalid link parameters.");
		if (linkType.equals("owner")) {
			// guests can't be owners.
			//
			if (destinations[0].equals(DSUser.guest_handle))
				throw new DatabaseException(6, "Guest can't be owner.");
			// A User object must own itself, so its owner link can only point back at the source.
			if (isTypeOf(source.getClassName(), "User") && ! destinations[0].equals(source))
   				throw new DatabaseException(6, "User owner must be User itself.");
		} else if (linkType.equals("version") ||
				   // version and rendition links can't be replaced.
				   linkType.equals("rendition") ||
				   linkType.equals("originalRendition")) {
			throw new DatabaseException(6, 
										"Can't replace this link: "+linkType);
		}
			
		// The statement is created inside the outer try so the finally always closes it, on every
		// exit path.
		Statement s = null;
		HashSet aclChangedHandles = new HashSet();
		try {
			s = getStatement();
			validateLinkParams(new DSHandle[]{ source}, destinations, linkType, s);
			// Changing the admin group's membership needs the admin user or an
			// admin group member, and the admin user must stay in the group.
			//	

                        if (linkType.equals("membership") && 
				Utils.isAdminGroup(source, caller)) {
                           // Only the admin user or someone already in the admin group may change
                           // it; the new member list must still contain admin.
                           if (!caller.getPrincipalHandle().equals(DSUser.admin_handle) && 
                                !isAncestor(source,caller.getPrincipalHandle(),"membership",caller))
				throw new DSAuthorizationException(5, 
				"insufficient access for admin group");
			   if (!Utils.containsAdmin(destinations, caller))
			   	throw new DatabaseException(
                                   	  6,
			                   "Can't remove admin from system group.");
		} else {
			// Nope, it's not the admin group.
                        int permissions = parentLinkDesc.getSourcePermissions();
			// Owner links are checked with 0 as the last argument, all
			// other links with -1.
			//
			int outcome = Utils.hasPermission(source, caller, permissions, s, 
					  0,
					  (linkType.equals("owner") ? 
					       0 : 
					      -1));
			// An outcome of 3 means a system object whose owner can't change; any other outcome
			// but 1 is an access failure.
			if (outcome != 1) {
				if (3 == outcome){
					throw new DatabaseException(6,
								    "Can't change owner on system object.");
				}
				throw new DSAuthorizationException(5, 
							    "linkType-specific permissions or deleted");
			}
		}
		try {
			ArrayList batchStrings = new ArrayList();
			HashSet cantBeRecords = new HashSet();

			int inherits = parentLinkDesc.getAutoInheritPermissions();
			int addToSource = parentLinkDesc.getAddToSourceACL();

			// Adding to the source's ACL changes the source itself, so it must not be a record
			// before any batch is built.
			if (addToSource != 0 && (Utils.careAboutRecords(new DSHandle[]{source},getClasses()))) {
				assureNoRecords(new DSHandle[]{source}, s);
			}

			// A link either pushes inherited permissions to each destination or adds the
			// destination to the source's ACL, never both; inheritance wins when both are set.
			for (int i = 0; i < destinations.length; i++) {
				if (inherits != 0) {
					addAutoInheritACLBatch(source, destinations[i], inherits, s, 
							batchStrings, aclChangedHandles);
					// aclChangedHandles accumulates across the loop, so cantBeRecords ends up
					// holding every handle touched so far.
					cantBeRecords.addAll(aclChangedHandles);
				} else if (addToSource != 0) {						
					addAddToSourceACLBatch(source, destinations[i], addToSource, s,
							batchStrings, aclChangedHandles);
					cantBeRecords.addAll(aclChangedHandles);
				}
			}
			// remove the link we're replacing with a new one
                        Utils.makeRemoveLinkBatches(source, linkType, null, batchStrings);


			// Removal is queued before the add, so the batch first deletes all existing
			// destinations and then inserts the new ones in that order.
			Utils.makeAddLinkBatches(source, linkType, destinations, batchStrings);
							// add the new link we've replaced it with
			if (parentLinkDesc.setsModified()) {
				Utils.addModifiedBatch(source, caller.getPrincipalHandle(), providerName, batchStrings);
				cantBeRecords.add(source);
			}
			// Checked only after the ACL batches were built: cantBeRecords holds every handle
			// whose ACL or modified stamp will change, so none of them may be a record before
			// anything is written.
			if (cantBeRecords.size() > 0 && 
		    		(Utils.careAboutRecords(cantBeRecords,getClasses()))) {
					assureNoRecords(cantBeRecords, s);
			}
			ArrayList ownerAclPS = new ArrayList();
			// An owner change also grants the new owner full rights (15) on the source; these
			// updates run as prepared statements inside the same transaction as the link batch.
			if (linkType.equals("owner")) {

                                // Give the new owner full rights; the ACL updates are
                                // collected as prepared statements in ownerAclPS.
				DSAclEntry[] addThese = { new DSAclEntry(destinations[0], 15) };
				DSHandle[] changeCascadeHandles = modifyAclEntriesGuts(source, 
												       addThese, 
												       null, 
												       true, 
												       true, 
												       caller, 
												       ownerAclPS,
												       s,
                                                                                                       documentMailLinks());
				for (int i = 0; i < changeCascadeHandles.length; i++) 
					aclChangedHandles.add(changeCascadeHandles[i]);
			}
			// The whole batch plus the owner ACL statements run in one transaction, retried up to
			// 10 times on SQLException with a 500 ms pause and a rollback before each retry, so a
			// partial replace is never left committed.
			int tries = 10;
			while (true) {
				try {
					beginTransaction();
					retryableExecuteBatch(s, batchStrings);
					for (int i = 0; i < ownerAclPS.size(); i++) {
						retryableExecuteBatch((PreparedStatement)ownerAclPS.get(i));
					}
					commit();
					break;
				} catch (SQLException sqle) {
					rollback();
					// Counts down from 10; on the tenth failure the SQLException is rethrown and
					// turned into DatabaseException 1500 by the outer handler.
					if (--tries == 0) {
						logger.error("Got this exception replacing link destinations after (10) tries: "+sqle.getClass().getName()+" with this message: "+sqle.getMessage());
						sqle.printStackTrace();
						throw sqle;
					} else {
						try {
							Thread.currentThread().sleep(500);
						} catch (InterruptedException ie) {
						}
					}
				} catch (DSException e) {
					// A DSException is not retried; the transaction is rolled back and the
					// exception goes out at once.
					rollback();
					logger.error("Got this exception replacing link destinations: "+e.getClass().getName()+" with this message: "+e.getMessage());
					throw e;
				}
			} // while true...
		} catch (DSException e) {
			logger.error("Got this exception replacing link destinations: "+e.getClass().getName()+" with this message: "+e.getMessage());
			e.printStackTrace();
			throw e;
		}
		catch (SQLException e) {
			logger.error("Got this SQL exception replacing link destinations: "+e.getClass().getName()+" with this message: "+e.getMessage());
			e.printStackTrace();
			throw new DatabaseException(1500, "replaceLinkDestinations",e);
		} 
		} finally {
			closeStatement(s);
		}
		// Returns every handle whose ACL changed through inheritance, add-to-source or the owner
		// cascade; empty when the link carries no ACL effects.
		return (DSHandle[]) aclChangedHandles.toArray(new DSHandle[aclChangedHandles.size()]);
	}
	// Replaces all existing destinations of the link, without any
	// permission checks.
	//
	public void replaceLinkDestinationsNoCheck(DSHandle source, DSHandle[] destinations, 
					    String linkType, DbMembership caller)
		throws DatabaseException, DSException {
            // Unlike replaceLinkDestinations, this skips the permission, admin-group and read-only
            // checks and runs the batch once, with no retry loop.
            Statement s = getStatement();
		DbLinkDesc parentLinkDesc = (DbLinkDesc)(getLinks().get(linkType));
	    try {
                ArrayList batchStrings = new ArrayList();
                // remove the existing links first
                //
                Utils.makeRemoveLinkBatches(source, linkType, null, batchStrings);

                Utils.makeAddLinkBatches(source, linkType, destinations, batchStrings);
                // add the new link we've replaced it with
                if (parentLinkDesc.setsModified()) {
                        Utils.addModifiedBatch(source, caller.getPrincipalHandle(), providerName, batchStrings);
			DSHandle[] handleArray = new DSHandle[]{ source };

			// The source is checked for records only when its modified stamp is touched.
			if (Utils.careAboutRecords(handleArray,getClasses())) {
				assureNoRecords(handleArray, s);
			}
                }
                retryableExecuteBatch(s, batchStrings);
	    } catch (DatabaseException e){
		logger.error("Got this exception replacing links: "+e.getClass().getName()+" with this message: "+e.getMessage());
		e.printStackTrace();
		throw e;
	    } catch (SQLException se){
		rollback();
		logger.error("Got this SQL exception replacing links: "+se.getClass().getName()+" with this message: "+se.getMessage());
		se.printStackTrace();
		throw new DatabaseException(1500, "replaceLinkDestinationsNoCheck",se);
            } finally {
            	closeStatement(s);
            }
	}
	public DbResultIterator getLinkSources(DSHandle thisObject, String[] linkTypes, 
					       boolean allAncestors, 
					       DSSelectSet selectList, 
					       DbMembership caller) 
		throws DatabaseException, DSAuthorizationException {

		// The select list defaults from the first link type only.
		selectList = Utils.fixNullSelectList(selectList,getLegalLinkSources(linkTypes[0]),getClasses());
                Statement s = getStatement();
	    try { // so we can finallize the statement...
		// The caller needs read permission (4) on the object itself before any sources are listed.
		if (Utils.hasPermission(thisObject, caller, 
					4, s, 0,-1)
		    != 1) {
			if (logger.isDebugEnabled())
			    logger.debug("Can't read this object: "+thisObject+" with this membership: ");
			DSHandle[] handles = caller.getMembership();
			for (int i = 0; i < handles.length; i++)
				if (logger.isDebugEnabled())
					logger.debug("  "+handles[i]);
			throw new DSAuthorizationException(5, 
							   "permissions or delete state");
		}
		boolean doMembership = false;
		for (int i = 0; i < linkTypes.length; i++) {
			if (linkTypes[i].equals("membership")) {
				doMembership = true;
				break;
			}
		}
		// A user's memberships also come through the all users group,
		// and, unless it's the guest, the registered users group.
		DSHandle[] handleArray = null;
		// A user's membership sources include the all users group, plus the registered users group
		// unless it is the guest.
		if (doMembership && isTypeOf(thisObject.getClassName(), "User")) {
			if (thisObject.equals(DSUser.guest_handle)) {
				handleArray = new DSHandle[]{ thisObject, 
							            DSGroup.all_users_handle };
			} else
				handleArray = new DSHandle[] { thisObject, 
							       DSGroup.all_users_handle,
							       DSGroup.registered_users_handle  };
		}
		else
			handleArray = new DSHandle[]{ thisObject };

		// A membership-only lookup only wants users and groups as sources.
		String[] targetClasses = null;
		// With membership as the only link type, sources are limited to users and groups.
		if (doMembership && linkTypes.length == 1) {
			targetClasses = new String[] { "User", "Group" };
		}
		DbResultIterator finalList = new DbResultIterator();		
		while (true) {
			DbResultIterator nextPass = getNextLinkSources(handleArray, 
							linkTypes, 
							targetClasses, 
							selectList, 
							0, 
							false, 0,
							s, caller);
			// keep climbing from the newly added sources only when all
			// ancestors are wanted.
			//
			handleArray = finalList.addUnique(nextPass,false,false);
			// addUnique returns only handles not seen before, so climbing stops on cycles as well
			// as at the top.
			if (handleArray.length == 0 || ! allAncestors) 
				break;
		}
                Utils.addPropertiesToResult(finalList, selectList, s, caller.getPrincipalHandle(), getClasses(), instancePropDescs, b.getBulkLoadChunkSize());
		return finalList;
	    } finally {
	    	closeStatement(s);
	    }
	}
	// Finds the sources linking to the given objects with any of the given
	// link types, querying the link table chunk by chunk.
	// 
	private DbResultIterator getNextLinkSources(DSHandle[] theseObjects, String[]
						    linkTypes, 
						    String[] targetClasses, 
						    DSSelectSet selectList, 
						    int deleted, 
						    boolean includeLinkType, int numberSoFar,
						    Statement s,
						    DbMembership caller) 
		throws DatabaseException, DSAuthorizationException {
						       
		// Empty input or no legal destinations or link types give an empty result without a query.
		if (theseObjects.length == 0)
			return new DbResultIterator();
		if (deleted == 1)
		       selectList = Utils.fixNullSelectList(selectList,getAllLegalLinkDestinations(linkTypes), getClasses(),false);
		else
		       selectList = Utils.fixNullSelectList(selectList,getAllLegalLinkDestinations(linkTypes), getClasses());

		// prefilter to find the valid handles to continue on with
		//
		ArrayList validDestHandles = Utils.getValidDestinationsFor(theseObjects, linkTypes, getClasses());
		theseObjects = (DSHandle[])validDestHandles.toArray(new DSHandle[validDestHandles.size()]);
		if (validDestHandles.size() == 0)
			return new DbResultIterator();

		linkTypes = Utils.filterLegalDestinationLinks(linkTypes, validDestHandles,getClasses());
		if (linkTypes.length == 0){
			return new DbResultIterator();
		}
	    	boolean isMembershipOnly = (linkTypes != null && linkTypes.length == 1 && linkTypes[0].equals("membership"));
		DbResultIterator finalResults = new DbResultIterator();
		// The handles are queried in chunks of getLinkChunkSize so each IN-style handle list stays
		// bounded; e.g. 250 handles with chunk size 100 give three queries.
		for (int j = 0; j < theseObjects.length; j += b.getLinkChunkSize()) {
		    int startIndex = j;
		    int thisMany = b.getLinkChunkSize();
		
		    // throw in the destination class...
		    StringBuilder query = new StringBuilder();
		    query.append("SELECT /* getNextLinkSources */ "+b.sqlHint("getNextLinkSources")+ " l.destination_index, l.destination_class, l.destination_class, l.linktype, l.source_class AS handle_class, l.source_index AS handle_index");
		    if (!selectList.isEmpty()) {
			    // the generated select uses the alias 'o'...
			    query.append(",");
			    query.append(Utils.generateSelect(selectList, getClasses(), true, "o"));
			    query.append(" FROM dsobject_table o, link_table l ");
			    query.append(" WHERE o.handle_index = l.source_index ");
			    query.append(" AND o.handle_class = l.source_class ");
			    query.append(" AND ( ");
		    } else {
			    query.append(" FROM link_table l ");
			    query.append(" WHERE ( ");
		    }
		    Utils.appendHandleList(query, theseObjects, startIndex, thisMany, "l.destination_class", "l.destination_index");
		    query.append(" ) ");
		    // On Oracle the source class is not filtered in SQL; the results
		    // are filtered by class below in any case.
		    if ( targetClasses !=null && targetClasses.length > 0 &&
			 !b.getProviderName().equals("Oracle")) {
			    query.append(" AND ( ");
			    for (int i = 0; i < targetClasses.length; i++) {
				    if (i > 0)
					    query.append(" OR ");
				    query.append(" l.source_class = ");
				    query.append(ClassIDMapper.fromClassName(targetClasses[i]));
			    }
			    query.append (" )  ");
		    }
		    query.append(" AND ( ");
		    for (int i = 0; i < linkTypes.length; i++) {
			    if (i != 0)
				    query.append(" OR ");
		            query.append(" l.linkType = '");
			    query.append(LinkIDMapper.fromLinkName(linkTypes[i]));
			    query.append("' ");
		    }
		    query.append(" ) ");

		    // A deleted value of -1 means no filter on deleted state; membership-only lookups also
		    // skip it.
		    if (!isMembershipOnly && deleted != -1) {
			    query.append(" AND l.source_isdeleted = "+Integer.toString(deleted));
		    }

		    // Content admins see every source; everyone else only gets sources where their
		    // membership has read permission (4) in the ACL table.
		    if (caller != null && !caller.isContentAdmin()) {
		        // Callers other than content admins only get sources they can read.
		        //
			query.append(" AND exists (select 'x' from acl_table a where a.handle_index = l.source_index AND  a.handle_class = l.source_class ");
			query.append(" AND ");
			query.append(Utils.appendMembership(caller,4, "a"));
			query.append(" ) ");
		    }
                    if (logger.isDebugEnabled()) {logger.debug("Here's the getLinkSources query: {{query}}:"+query.toString());};
		    ResultSet rs = null;
		    try {
		    	try {
				rs = retryableExecuteQuery(s,query.toString());
		    	} catch (Exception e) {
				logger.error("Got this exception doing the getLinkSources query: "+e.getClass().getName()+" with this message: "+e.getMessage());
				e.printStackTrace();
				throw new DatabaseException(1501, "Error doing the getLinkSources query", e);
			}		
			try {
				Utils.retrieveResultsWithLink(rs, 
							selectList, 
							includeLinkType, 
							false, "handle_class", "handle_index", 
							finalResults,
							getClasses(),
							providerName,
							numberSoFar+finalResults.size(),
                            threshold, false);
					       
			} catch (SQLException e) {
				logger.error("DbConnection.getLinkSources: caught exception "+e.getClass().getName()+" with message: "+e.getMessage()+", while retrieving from this query: "+query.toString());
				throw new DatabaseException(1502, "Error enumerating SQL result", e);
			}
		    } finally {
			try { if (rs != null) rs.close(); } catch (SQLException sqle) { }
		    }
		} // for each chunk
		// Filtering by class is repeated here because the SQL filter is skipped on Oracle.
		if (targetClasses != null && targetClasses.length > 0) {
			DbResultIterator classFilteredResults = new DbResultIterator();
			// keep only the results of the target classes
			while (finalResults.hasNext()) {
				DbResultItem resultItem = finalResults.next();
				for (int i = 0; i < targetClasses.length; i++) {
					if (resultItem.getHandle().getClassName().equals(targetClasses[i])) {
						classFilteredResults.add(resultItem);
						break;
					}
				}
			}
			return classFilteredResults;
		}
		else
			return finalResults;				
	}
	public DbResultIterator getLinkSourcesLinkPairs(DSHandle[] destinations, 
							String[] linkTypes, 
                                                        boolean allAncestors, 
							String[] targetClasses, 
                                                        DSSelectSet selectList, 
							DbMembership caller) 
		throws DatabaseException, DSException, DSAuthorizationException {

		selectList = Utils.fixNullSelectList(selectList,getLegalLinkSources(linkTypes[0]), getClasses());
                Statement s = getStatement();
		// Destinations the caller can neither read nor search are dropped first; if none remain,
		// the statement is closed and an empty result returned.
		destinations = Utils.canReadOrSearchAll(destinations, 
							0, 
							b.getLinkChunkSize(),
							caller, 
							s, 
							providerName,
							12,
							false);
        if (destinations.length == 0) {
        	closeStatement(s);
            return new DbResultIterator();
        }
	    try { // so we can finallize it..
		DbResultIterator results = getLinkSourcesLinkPairsInner(destinations, 
									linkTypes, 
									allAncestors, 
									targetClasses, 
									selectList,
									0, s, caller);
		Utils.addPropertiesToResult(results, 
					    selectList, 
					    s,
					    caller.getPrincipalHandle(),
					    getClasses(), instancePropDescs,
					    b.getBulkLoadChunkSize());
		return results;
	    } finally {
	    	closeStatement(s);
	    }
	}
	// Collects the link sources pass by pass, climbing further only when
	// all ancestors are wanted.
	//
	private DbResultIterator getLinkSourcesLinkPairsInner(DSHandle[] destinations, 
							      String[] linkTypes, 
							      boolean allAncestors, 
                                                              String[] targetClasses, 
							      DSSelectSet selectList, 
							      int deleted, 
							      Statement s,
							      DbMembership caller)
		throws DatabaseException, DSException, DSAuthorizationException {

		DbResultIterator finalList = new DbResultIterator();
		while (true) {
			DbResultIterator nextPass = getNextLinkSources(destinations, 
							linkTypes, 
							targetClasses, 
							selectList,
							deleted, 
							true, finalList.size(), s, caller);
			// Results are numbered from finalList.size() so the threshold counts across all
			// passes.
			destinations = finalList.addUnique(nextPass, true,true);
			if (destinations.length == 0 || ! allAncestors)
				break;
		}
		return finalList;			
	}
	public DbResultIterator getAncestorLinkSources(DSHandle thisObject, String linkType, 
						       DSSelectSet selectList, DbMembership caller)
		throws DatabaseException, DSAuthorizationException {
	    
            selectList = Utils.fixNullSelectList(selectList,getLegalLinkSources(linkType), getClasses());	    
	    Statement s = getStatement();
	    try {
		    if (Utils.hasPermission(thisObject, caller, 
					    4, s, 0,-1)
			!= 1) {
			    throw new DSAuthorizationException(5, 
							       "permissions or delete state");
		    }
		    DbResultIterator finalList = new DbResultIterator();
		    ArrayList tryThese = new ArrayList();
		    // Climbs the ancestor links level by level and stops at the first level that holds a
		    // link of the wanted type, or when no more ancestors exist.
		    for (tryThese.add(thisObject); 
			 finalList.size() == 0 && tryThese.size() != 0;) {
			    DbResultIterator nextPass = getNextLinkSources((DSHandle[])tryThese.toArray(new DSHandle[tryThese.size()]), 
							    ancestorLinks(), 
							    null, 
							    selectList, 
							    0, 
							    true, finalList.size(), s, caller);
			    tryThese = new ArrayList();
			    while (nextPass.hasNext()) {
				    DbResultItem item = nextPass.next();
				    tryThese.add(item.getHandle());
				    if (item.getLinkType().equals(linkType))
					    finalList.add(item);
			    }
		    }
                    Utils.addPropertiesToResult(finalList, selectList, s,caller.getPrincipalHandle(), getClasses(), instancePropDescs, b.getBulkLoadChunkSize());
		    return finalList;
	    } finally {
	    	closeStatement(s);
	    }
	}
	public int getLinkSourceCount(DSHandle thisObject, String linkType, 
				      boolean allAncestors, DbMembership caller)
		throws DatabaseException, DSAuthorizationException {
		if (logger.isDebugEnabled()) logger.debug("Running the query for getLinkSourceCount as a prepared statement, on handle "+thisObject+", with link type "+linkType);
		int rc = 0;
		try {
			// Counting all ancestors needs the full walk; a direct count uses a single prepared
			// statement.
			if(allAncestors) {
				rc = getLinkSources(thisObject,new String[]{linkType}, 
							     allAncestors,
							     DSSelectSet.NO_PROPERTIES,caller).size();
			} else {
				rc = executeGetLinkSourceCountPS(linkType,thisObject);
			}
		} catch (SQLException e2){
			logger.error("DbConnection.getLinkSourceCount: caught exception "+e2.getClass().getName()+" with message: "+e2.getMessage());
			throw new DatabaseException(1502, "Error enumerating SQL result in getLinkSourceCount", e2);
		}
		return rc;
	}
    /**
     * Add the identified sources to the linkType link of the indicated
     * handle.
     *
     */
    public DSHandle[] addLinkSources(DSHandle toThisObject,
            DSHandle[] sources, String linkType,
            DbMembership caller)
        throws DatabaseException, DSAuthorizationException {
           
        DbLinkDesc parentLinkDesc =
            (DbLinkDesc)getLinks().get(linkType);
            
        // A link type without multiple destinations accepts only one source per call. A single
        // source is let through even if a link already exists, and the existence check below then
        // catches it.
        if (sources.length > 1 && ! parentLinkDesc.hasMultiDestinations()) {
            throw new DatabaseException(1519, "invalid link parameters.");
        }
        Statement s = null;
        HashSet aclChangedHandles = new HashSet();
        try {
            s = getStatement();
            validateLinkParams(sources, new DSHandle[]{toThisObject},
                linkType, s);
            
            if (Utils.linkManyToOneExists(sources, linkType, toThisObject, s)) {
                throw new DatabaseException(1519, "link already exists.");
            }
            
            // Counts the sources that are admin groups the caller may manage. The caller may
            // manage one as the admin user or as a member found through isAncestor along
            // "membership". If every source passes this check, the link-type permission check
            // below is skipped.
            int membershipCheck = 0;
            if(linkType.equals("membership")) {
                for (int i = 0; i < sources.length; i++) {
                    //Need to check source membership against the group
                    //to make this check.
                    if (Utils.isAdminGroup(sources[i], caller)) {
                        if (caller.getPrincipalHandle().equals(DSUser.admin_handle) ||
                                isAncestor(sources[i], caller.getPrincipalHandle(),
                                        "membership", caller)) {
                            membershipCheck++;
                        }
                        else {
                            // Any admin group the caller cannot manage rejects the whole call,
                            // before anything is written.
                            throw new DSAuthorizationException(5,
                                "insufficient access for admin group");
                        }
                    }
                }
            }
            
            // The link-type source permission is checked on the destination object once, and only
            // when at least one source was not cleared by the admin-group rule. hasPermission must
            // return exactly 1 to pass.
            if (sources.length > membershipCheck) {                                          
                int permissions =
                    parentLinkDesc.getSourcePermissions();
                if (Utils.hasPermission(toThisObject, caller, 
                        permissions, s,
                        0, -1) != 1) {

                    throw new DSAuthorizationException(5, 
                        "linkType-specific permissions or deleted");
                }
            }

            int inherits =
                parentLinkDesc.getAutoInheritPermissions();
            int addToSource = 
                parentLinkDesc.getAddToSourceACL();
            ArrayList batchStrings = new ArrayList();            

            // Auto-inherit and add-to-source ACL updates are exclusive. Add-to-source is used only
            // when the link type inherits nothing. Both add ACL statements to batchStrings and
            // record each touched handle in aclChangedHandles, which is also what the method
            // returns.
            if (inherits != 0) {
                for (int i = 0; i < sources.length; i++) {
                    addAutoInheritACLBatch(sources[i],
                            toThisObject,
                            inherits, s, batchStrings, aclChangedHandles);
                }
            }
            else {
                if (addToSource != 0) {
                    // The add-to-source path checks records before the ACL statements are built.
                    // The auto-inherit path relies on the cantBeRecords check further down.
                    if (Utils.careAboutRecords(sources, getClasses()))
                        assureNoRecords(sources, s);
                    for (int i = 0; i < sources.length; i++) {
                        addAddToSourceACLBatch(sources[i],
                                toThisObject, addToSource, s, batchStrings,
                                aclChangedHandles);
                    }
                }
            }  
                        
            // Starts from every handle whose ACL will change, then adds each source whose modified
            // stamp will change. All of these are checked against records in one pass before the
            // transaction.
            HashSet cantBeRecords = new HashSet(aclChangedHandles);
            for (int i = 0; i < sources.length; i++) {
                StringBuilder batch =
                    new StringBuilder
                    ("INSERT INTO Link_table( ");

                batch.append("source_class, ");
                batch.append("source_index, ");
                batch.append("source_id, ");
                batch.append("source_isDeleted, ");
                batch.append("linkType, ");

                batch.append("destination_class, ");
                batch.append("destination_index, ");
                batch.append("destination_id, ");
                batch.append("destination_isDeleted )");

                batch.append("VALUES( ");
                batch.append(ClassIDMapper.fromClassName(
                    sources[i].getClassName()));
                batch.append(", ");
                batch.append(sources[i].getIndex());
                batch.append(", ");
                batch.append(HandleHelper.idFromHandle(sources[i]));
                // Both isDeleted columns are written as 0, so a new link is always live at both
                // ends.
                batch.append(", 0,");
                batch.append(LinkIDMapper.fromLinkName(
                    linkType));
                batch.append(", ");

                batch.append(ClassIDMapper.fromClassName(
                    toThisObject.getClassName()));
                batch.append(", ");
                batch.append(toThisObject.getIndex());
                batch.append(", ");
                batch.append(HandleHelper.idFromHandle(toThisObject));
                batch.append(", 0)");
        
                if (logger.isDebugEnabled()) {
                    logger.debug("Next batch: " + batch.toString());
                }

                
                batchStrings.add(batch.toString());            

                // When the link type sets modified, a modified-stamp statement for the source,
                // credited to the caller's principal, joins the same batch as the insert.
                if (parentLinkDesc.setsModified()) {
                    Utils.addModifiedBatch(sources[i], 
                            caller.getPrincipalHandle(), 
                            providerName, batchStrings);
                    cantBeRecords.add(sources[i]);
                }
            }

            if (cantBeRecords.size() > 0 &&
                Utils.careAboutRecords(cantBeRecords, getClasses())) {
                assureNoRecords(cantBeRecords, s);
            }

            // ACL, insert and modified statements run as one transaction. A failure rolls all of
            // them back, so no link is left without its ACL change.
            try {
                beginTransaction();
                retryableExecuteBatch(s, batchStrings);
                commit();
            }
            catch (DatabaseException e) {
                rollback();
                throw e; 
            }
            catch (SQLException se) {
                rollback();
                logger.error("Got this SQL exception adding link sources: " +
                    se.getClass().getName() +
                    " with this message: " + se.getMessage());
                se.printStackTrace();
                throw new DatabaseException
                    (1500,
                    "addLinkSources", se);    
            }
                
        } catch (DatabaseException e) {
            logger.error("Got this exception adding link sources: " +
                e.getClass().getName() +
                " with this message: " + e.getMessage());
            e.printStackTrace();
            throw e;
        } catch (SQLException se) {
            logger.error("Got this SQL exception adding link sources: " +
                se.getClass().getName() +
                " with this message: " + se.getMessage());
            se.printStackTrace();
            throw new DatabaseException
                (1500,
                "addLinkSources", se);    
        } finally {
            if (s != null) {
                closeStatement(s);
            }
        }
        // Returns only the handles whose ACL was changed, not the sources that were linked. The
        // array is empty when the link type neither inherits nor adds to the source ACL.
        return (DSHandle[])aclChangedHandles.toArray
            (new DSHandle[aclChangedHandles.size()]);
    }
    /**
      * Remove the indicated sources from the linkType link from the
      * indicated object.
      *
      */
    public void removeLinkSources(DSHandle fromThisObject,
            DSHandle[] sources, String linkType,
            DbMembership caller)
        throws DatabaseException, DSAuthorizationException {
            
        DbLinkDesc parentLinkDesc =
            (DbLinkDesc)getLinks().get(linkType);
        // A link required by its source can never be removed here. This is checked before any
        // statement is opened.
        if (parentLinkDesc.isRequiredBySource()) {
            throw new DatabaseException(1520,
                "Can't remove required link.");
        }

        Statement s = getStatement();
        try {
            int membershipCheck = 0;

            if (linkType.equals("membership")) {
                for (int i = 0; i < sources.length; i++) {
                    if (Utils.isAdminGroup(sources[i], caller)) {
                        if (caller.getPrincipalHandle().equals(DSUser.admin_handle) ||
                                isAncestor(sources[i], caller.getPrincipalHandle(),
                                "membership", caller)) {
                            membershipCheck++;
                            
                            // Even a caller cleared for the admin group cannot take the admin user
                            // out of it.
                            if(fromThisObject.equals(DSUser.admin_handle))
                                throw new DatabaseException(6,
                                        "Can't remove admin from system group.");               
                        }
                        else {
                            throw new DSAuthorizationException(5,
                                "insufficient access for admin group");
                        }
                    }
                }
            }
            // As in addLinkSources, the link-type permission is checked only when some source is
            // not an admin group cleared above.
            if (sources.length > membershipCheck) {
                int permissions =
                    parentLinkDesc.getSourcePermissions();
                if (Utils.hasPermission(fromThisObject, caller, permissions, s,
                        0, -1) != 1) {

                    throw new DSAuthorizationException(5, 
                        "linkType-specific permissions or deleted");
                }
            }
            
            HashSet cantBeRecords = new HashSet();
            int[] results;
            try {
                ArrayList batchStrings = new ArrayList();
                StringBuilder updateBuffer = new StringBuilder();
                updateBuffer.append("DELETE FROM Link_table ");
                updateBuffer.append("WHERE linkType = '");
                updateBuffer.append
                    (LinkIDMapper.fromLinkName(linkType));
                updateBuffer.append
                    ("' AND destination_index = ");
                updateBuffer.append(fromThisObject.getIndex());
                updateBuffer.append
                    (" AND destination_class = ");
                updateBuffer.append(ClassIDMapper.
                    fromClassName(fromThisObject.getClassName()));
                // One DELETE removes all requested sources at once through OR-joined
                // (source_index, source_class) pairs. With a null sources array the WHERE clause
                // matches every link of this type into the object.
                if (sources != null) {
                    updateBuffer.append(" AND ( ");

                    for (int i = 0; i < sources.length; i++) {
                         // Modified-stamp statements are added before the DELETE, so the DELETE is
                         // always the last entry in the batch.
                         if (parentLinkDesc.setsModified()) {
                        	Utils.addModifiedBatch(sources[i],
                            	caller.getPrincipalHandle(),
                            	providerName, batchStrings);
                            cantBeRecords.add(sources[i]);
                        }
                        updateBuffer.append( " ( source_index = ");
                        updateBuffer.append(sources[i].getIndex());
                        updateBuffer.append(" AND source_class = ");
                        updateBuffer.append(ClassIDMapper.
                            fromClassName(sources[i].getClassName()));
                        if (i == sources.length - 1) {
                            updateBuffer.append(")");
                        }
                        else {
                            updateBuffer.append(") OR ");
                        }
                    }
                    updateBuffer.append(" )");
                }
                
                if (cantBeRecords.size() > 0 &&
                    Utils.careAboutRecords(cantBeRecords, getClasses())) {
                    assureNoRecords(cantBeRecords, s);
                }
                
                if (logger.isDebugEnabled()) {
                    logger.debug("Here's the removeLinkSources update string: " +
                        updateBuffer.toString());
                }
                batchStrings.add(updateBuffer.toString());
                try {
                    beginTransaction();
                    results =
                        retryableExecuteBatch(s, batchStrings);
                    // Every statement in the batch must affect at least one row. A zero count, for
                    // example when a link was already gone, aborts and rolls back the whole batch
                    // with 1533.
                    for (int i = 0; i < results.length; i++) {
                        if (results[i] == 0) {
                            throw new DatabaseException
                                (1533,
                                "removing a link");
                        }
                    }
                    commit();
                }
                catch (DatabaseException e) {
                    rollback();
                    throw e; 
                }
                catch (SQLException se) {
                    rollback();
                    logger.error("Got this SQL exception removing a link: " +
                        se.getClass().getName() +
                        " with this message: " + se.getMessage());
                    se.printStackTrace();
                    throw new DatabaseException
                        (1500,
                        "removeLinkDestinations", se);    
                }
            }
            catch (DatabaseException e) {
                logger.error("Got this exception removing a link: " +
                    e.getClass().getName() +
                    " with this message: " + e.getMessage());
                e.printStackTrace();
                throw e;
            }


            // By this point every count in results is non-zero, because the loop inside the
            // transaction already threw on any zero.
            if (sources != null) {
                for (int i = 0; i < results.length; i++) {
                    if (results[i] == 0) {
                        throw new DatabaseException
                            (1519,
                            "Could not remove a link.");
                    }
                }
            }
        } finally {
            if (s != null) {
                closeStatement(s);
            }
        }        
    }
    /**
     * Changes the "owner" link destination of the onThisObject
     * to newOwner.  Cascades the ownership change to the link types
     * specified in the cascadeLinkTypes array.
     *
     */
    public DSHandle[] replaceOwner(DSHandle onThisObject,
            DSHandle newOwner,
            String[] cascadeLinkTypes, boolean sameOwnerOnly,
            DbMembership caller)
        throws DatabaseException, DSException, DSAuthorizationException {
            
        Statement s = null;
        HashSet aclChangedHandles = new HashSet();

        // The new owner must be a User type, and neither a User nor guest can have its owner
        // replaced. These checks run before any database work.
        if (! isTypeOf(newOwner.getClassName(), "User")) {
            throw new DatabaseException(6,
                    "Owner must be User.");
        }
        if (isTypeOf(onThisObject.getClassName(), "User")) {
            throw new DatabaseException(6,
                    "Can't change owner of a User.");
        }
        if (newOwner.equals(DSUser.guest_handle)) {
            throw new DatabaseException(6,
                    "Guest can't be owner.");
        }
        
        try {
            
            
            s = getStatement();
            // Permission level 1 on the root object is required, even when ownership cascades to
            // other objects.
            if (Utils.hasPermission(onThisObject, caller, 1, s,
                        0, -1) != 1) {
                throw new DSAuthorizationException(5, 
                        "insufficient permission to change ACL");
            }
            
            HashSet roots = new HashSet();
            roots.add(onThisObject);
            
            HashSet candidates = new HashSet();
            // With cascade link types, candidates are all objects reached from the root along
            // those links, the root included. Without them, only the root is changed.
            if(cascadeLinkTypes != null && cascadeLinkTypes.length > 0) {
                    candidates = Utils.getDeleteCandidates(roots,
                        cascadeLinkTypes, 0,
                        false, 1, caller, s, b.getLinkChunkSize(),
                        getClasses(), false, null);
            }
            else {
                candidates.add(onThisObject);
            }
            // Keeps only candidates whose current owner equals the root's owner. dumpOiter.next()
            // is called without hasNext, so the root must have an owner link.
            if (sameOwnerOnly) {
                //Okay we really only want to replace the owner of
                //the handles which have the same owner as onThisObject
                
                //First, we really want to get the owner of onThisObject
                
                DbResultIterator dumpOiter = 
                    getNextLinkDestinations(new DSHandle[] {onThisObject}, 
                        new String[] {"owner"}, 
                        DSSelectSet.NO_PROPERTIES,
                        0,
                        false, null, 0, s, caller);
                
                DSHandle ownerToGo = dumpOiter.next().getHandle();
                DbResultIterator ownerIter = 
                    getNextLinkDestinations((DSHandle[])candidates.toArray(
                        new DSHandle[candidates.size()]), 
                        new String[] {"owner"},
                        DSSelectSet.NO_PROPERTIES, 
                        0,
                        false, null, 0, s, caller);
                        
                                            
                
                while (ownerIter.hasNext()) {
                    DbResultItem nextItem = ownerIter.next();
                    DSHandle thisOwner = nextItem.getHandle();
                    // getLinkedFrom is the candidate that owns thisOwner, so the candidate itself
                    // is dropped, not its owner.
                    if (!thisOwner.equals(ownerToGo))
                        candidates.remove(nextItem.getLinkedFrom());
                }                
            }
            
            if(candidates.size() > 0 &&
                Utils.careAboutRecords(candidates, getClasses())) {
                assureNoRecords(candidates, s);
            }
            ArrayList batchStrings = new ArrayList();
            int addToSourcePerm = ((DbLinkDesc)getLinks().get(
                    "owner")).getAddToSourceACL();
            DSHandle[] sources =
                (DSHandle[])candidates.toArray(new DSHandle[candidates.size()]);
            // Batch order per call: ACL entries and modified stamps for each candidate, then
            // removal of every old owner link, then the new owner links. The removal must come
            // before the add so that each candidate ends with exactly one owner.
            for (int i = 0; i < sources.length; i++) {
                addAddToSourceACLBatch(sources[i], 
                    newOwner, addToSourcePerm, s, batchStrings, aclChangedHandles);
                Utils.addModifiedBatch(sources[i], 
                        caller.getPrincipalHandle(), 
                        providerName, batchStrings);
            }
            
            Utils.makeRemoveLinkBatches(sources, "owner", null, batchStrings);
            Utils.makeAddLinkBatches(sources, "owner", 
                newOwner, batchStrings);
            
            /*
                Everything happens in one transaction; if it fails
                with an SQL error it is retried, up to 10 times.
             */
            int tries = 10;
            // Only SQLException is retried, up to 10 attempts with a 500 ms sleep after each
            // rollback. An interrupt during the sleep is swallowed and the loop continues. A
            // DSException rolls back and is rethrown at once, without a retry.
            while (true) {
                try {
                    beginTransaction();
                    retryableExecuteBatch(s, batchStrings);
                    commit();
                    break;
                }
                catch (SQLException sqle) {
                    rollback();
                    if (--tries == 0) {
                        logger.error("Got this exception replacing owner after " +
                            "(" + 10 + ") tries: " + sqle.getClass().getName() +
                            " with this message: " + sqle.getMessage());
                            throw sqle;
                    }
                    try {
                        Thread.currentThread().sleep(500);
                    }
                    catch (InterruptedException ie) {
                    }
                }
                catch (DSException e) {
                    rollback();
                    logger.error("Got this exception replacing owner: " +
                            e.getClass().getName() +
                            " with this message: " + e.getMessage());
                    throw e;
                }
            }                        
        }
        catch (SQLException se) {
            logger.error("Got this SQL exception replacing owner: " +
                se.getClass().getName() +
                " with this message: " + se.getMessage());
            se.printStackTrace();
            throw new DatabaseException
                (1500,
                "replaceOwner", se);    
        } catch (DSException e) {
            logger.error("Got this exception replacing owner: " +
                e.getClass().getName() +
                " with this message: " + e.getMessage());
            e.printStackTrace();
            throw e;
        } finally {
            closeStatement(s);
        }
        // Returns the candidates whose ACL changed because of the new owner's add-to-source
        // permission.
        return (DSHandle[])aclChangedHandles.toArray
            (new DSHandle[aclChangedHandles.size()]);
    }
    /**
     * returns whether one object is on the other end of the
     * linkType link from the other.
     *
     */
    public boolean isLinked(DSHandle source, DSHandle destination,
            String linkType, DbMembership caller)
            throws DatabaseException, DSAuthorizationException {
        Statement s = null;
        try {
            s = getStatement();
            // The caller needs permission level 4 on both ends. A failure reports the handle in
            // the exception message.
            if (Utils.hasPermission(source, caller, 
                    4, s,
                    0, -1)
                        != 1) {
                throw new DSAuthorizationException(5, source.toString());
            }
            if (Utils.hasPermission(destination, caller, 
                    4, s,
                    0, -1)
                        != 1) {
                throw new DSAuthorizationException(5, destination.toString());
            }
            // Built-in groups are answered without a query. Everyone belongs to all users, and
            // everyone except guest belongs to registered users. These answers hold even with no
            // membership row.
            if (linkType.equals("membership")) {
                if (source.equals(DSGroup.all_users_handle)) {
                    return true;
                }
                if (source.equals(DSGroup.registered_users_handle)) {
                    if (! destination.equals(DSUser.guest_handle)) {
                        return true;
                    }
                    else {
                        return false;
                    }
                }
            }
        } finally {
            // The statement is closed before the prepared query runs. The query does not use it.
            closeStatement(s);
        }
        ResultSet rs = null;
        try {
            rs = executeIsLinkedPS(source, destination, linkType);
            if (rs.next()) {
                int totalCount = rs.getInt("totalCount");
                // A result row with totalCount 0 and no row at all both mean "not linked".
                if (totalCount == 0) {
                    return false;
                }
                else {
                    rs.close();
                    rs = null;
                    return true;
                }
            }
            else {
                return false;
            }
        } catch (Exception e) {
            logger.error("Got this exception doing the isLinked query: " +
                e.getClass().getName() +
                " with this message: " + e.getMessage());
            e.printStackTrace();
            throw new DatabaseException(1501,
                "Error doing the isLinked query", e);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            }
            catch (SQLException sqle) {
                //burn ...
            }
        }
    }
    /**
     * returns the instances for the specified linkType
     *
     */
    public DbResultIterator linkSourceInstances
            (String linkType, DSSelectSet selectList,
            DbMembership caller)
            throws DatabaseException, DSException { 
                
                ResultSet rs = null;
                // Sources are collected in a set because one object can be the source of many
                // links of this type. Only readable objects are returned by
                // loadPropertiesReadableObjects.
                HashSet handles = new HashSet();
                try {
            
            if (logger.isDebugEnabled()) {
                logger.debug("Doing the linkSourceInstances query for " +
                    linkType);
            }
            rs = executeGetLinkSourceInstancesPS(linkType);
            
            while (rs.next()) {
                int handle_class = rs.getInt("source_class");
                int handle_index = rs.getInt("source_index");
                handles.add(new DSHandle(ClassIDMapper.toClassName(handle_class), handle_index));
            }
        } catch (SQLException e) {
            // some exception happens
            logger.error("DbConnection.linkSourceInstances: caught " +
                "exception " + e.getClass().getName() + " with message: " +
                e.getMessage());
            throw new DatabaseException(1502,
                "Error enumerating SQL result", e);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            }
            catch (SQLException sqle) {
                //burn ...
            }
            
        }
        if (logger.isDebugEnabled()) {
            logger.debug("Got this many handles: " + handles.size());
        }
        return loadPropertiesReadableObjects
            ((DSHandle[])handles.toArray(new DSHandle[handles.size()]),
            selectList,
            caller);
            
    }
    /**
     * returns the instances for the destinations of the the specified linkType.
     *
     */
    public DbResultIterator linkDestinationInstances(String linkType, 
        DSSelectSet selectList, DbMembership caller) 
        throws DatabaseException, DSException { 
                
        ResultSet rs = null;
        // Destinations are deduplicated in a set, as for sources, before loading readable objects.
        HashSet handles = new HashSet();
        try {
            
            if (logger.isDebugEnabled()) {
                logger.debug("Doing the linkDestInstances query for " +
                    linkType);
            }
            rs = executeGetLinkDestInstancesPS(linkType);
            
            while (rs.next()) {
                int handle_class = rs.getInt("destination_class");
                int handle_index = rs.getInt("destination_index");
                handles.add(new DSHandle(ClassIDMapper.toClassName(handle_class), 
                        handle_index));
            }
        } catch (SQLException e) {
            // some exception happens
            logger.error("DbConnection.linkDestInstances: caught " +
                "exception " + e.getClass().getName() + " with message: " +
                e.getMessage());
            throw new DatabaseException(1502,
                "Error enumerating SQL result", e);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            }
            catch (SQLException sqle) {
                //burn ...
            }
            
        }
        if (logger.isDebugEnabled()) {
            logger.debug("Got this many handles: " + handles.size());
        }
        return loadPropertiesReadableObjects
            ((DSHandle[])handles.toArray(new DSHandle[handles.size()]),
            selectList,
            caller);
        
    }
    /**
     * Indicates whether lookingFor is an ancestor of fromHere along
     * the specified link type.
     * @param lookingFor handle to find in the list of ancestors of fromHere
     * @param fromHere handle to search for the ancestors of
     * @param linkType type of link along which to search
     * @param caller the authenticated caller making the request
     * @throws DatabaseException if there's an underlying database exception
     */    
    private boolean isAncestor
            (DSHandle lookingFor, DSHandle fromHere, String linkType, DbMembership caller)
            throws DatabaseException {


            ResultSet rs = null;
            try {
            // Searches the link sources of fromHere along linkType and compares each one with
            // lookingFor. The call is passed true as its third argument.
            DbResultIterator iter = getLinkSources
                (
                fromHere,
                new String[]{linkType},
                true,
                DSSelectSet.NO_PROPERTIES,
                caller
                );

            while(iter.hasNext()) {
                DbResultItem resultItem =
                        iter.next();
                if (lookingFor.equals(resultItem.getHandle())) {
                    return true;
                }
            }
            return false;
        } catch (DSException e) {
            // some exception happens
            logger.error("DbConnection.isAncestor: caught " +
                "exception " + e.getClass().getName() + " with message: " +
                e.getMessage());
            // Keeps the original error code so callers see the same failure class.
            throw new DatabaseException(e.errorCode,
                "isAncestor: trouble getting ancestors: ", e);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            }
            catch (SQLException sqle) {
                //burn ...
            }
        }
    }
    /**
     * Retrieves the rendition of a Doc
     */
   
    public DSHandle getDocRendition(DSHandle docHandle,
            DbMembership caller) throws DatabaseException, DSException, DSAuthorizationException {
             if (logger.isDebugEnabled()) {
                logger.debug("Doing the getDocRendition query as a prepared statement");
            }
            // Read permission, level 4, on the Doc is required before the lookup.
            if (! checkPermissions(docHandle, caller, 4)) {
                throw new DSAuthorizationException(5, docHandle.toString());
            }
            ResultSet rs = null;
            DSHandle renditionHandle = null;
            try {
            rs = executeGetDocRenditionPS(docHandle);
            
            // If several rows come back, the last one wins. With no row, renditionHandle stays
            // null.
            while (rs.next()) {
                renditionHandle = new DSHandle("Rendition", rs.getLong("destination_index"));
                if (logger.isDebugEnabled()) {
                    logger.debug("getDocRendition: given this doc handle: " + docHandle + ", got this rendition handle: " + renditionHandle);
                }
            }
        } catch (SQLException e) {
            // some exception happens
            logger.error("Got this SQL exception in getDocRendition: " + e.getMessage());
            throw new DatabaseException(1501,
                "getDocRendition", e);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            }
            catch (SQLException sqle) {
                //burn ...
            }
            
        }
        // Content admins skip the read check on the rendition itself. Everyone else needs level 4
        // on it as well.
        if (! caller.isContentAdmin()) {
            if (! checkPermissions(renditionHandle, caller, 4)) {
                throw new DSAuthorizationException(5, renditionHandle.toString());
                
            }
        }
        return renditionHandle;
        
    }
    /**
     * Generic sanity checker of link parameters
     *
     */
    private void validateLinkParams(DSHandle[] sources,
        DSHandle[] dests,
        String linkType,
        Statement s)
        throws DatabaseException {
        // Checks the handles first, then that the link type allows each source and each
        // destination class.
        validateHandlesInner(sources, dests, 0, s);
        checkLegalEnds(getLegalLinkSources(linkType), sources);
        checkLegalEnds(getLegalLinkDestinations(linkType), dests);      
    }
    // Legality checker
    //
    private void checkLegalEnds(final String[] legals, final DSHandle[] handles) throws DatabaseException {
        for (int i = 0; i < handles.length; i++) {
            String hclass = handles[i].getClassName();
            boolean found = false;
            for (int j = 0; j < legals.length; j++) {
                if (hclass.equals(legals[j].toString())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                throw new DatabaseException(1519, "Illegal link: " + handles[i]);
            }
        }
    }
    /**
     * Returns true when theHit links, through the gathered link pairs, to one of the scope
     * handles. Each pair maps a linked-from handle to its container handle. When doAncestors is
     * set it recurses up through containers; alreadyVisited must be mutable and is filled as
     * handles are entered.
     */
    private boolean findHitInScope(final DSHandle theHit, final DbResultItem[] linkPairs, final DSHandle[] scopeHandles, final HashSet alreadyVisited, final boolean doAncestors) {
        for (int i = 0; i < linkPairs.length; i++) {
            if (linkPairs[i].getLinkedFrom().equals(theHit)) {
                // Is this the collection we are looking for?
                for (int j = 0; j < scopeHandles.length; j++) {
                    if (linkPairs[i].getHandle().equals(scopeHandles[j])) {
                        return true;
                    }
                }
                // If we are not in a Collection, maybe we are in an ancestor.
                // Recurse up the tree, but NOT if doAncestors is false!
                // The "already visited" set keeps us out of infinite loops.
                if ((!alreadyVisited.contains(linkPairs[i].getHandle())) && doAncestors) {
                    alreadyVisited.add(linkPairs[i].getHandle()); // This puts this handle on the "already visited" list.
                    if (findHitInScope(linkPairs[i].getHandle(), linkPairs, scopeHandles, alreadyVisited, doAncestors)) {
                        return true;
                    }
                }
            }
        }
        // If we make it all the way here, then we are not in any of the specified scopes!
        return false;
    }
    public DSHandle[] filterSearchResult(final DSHandle[] hits, final DSQuery query, final long[] durationReport, final DbMembership caller)
            throws DatabaseException, DSException {
        DSHandle[] filteredHits = null;
        Statement statement = getStatement();
        try {
            long t1 = System.currentTimeMillis();
            // Drops hits the caller cannot read or search before any scope work, so later scope
            // queries only touch visible objects. durationReport needs at least two slots: [0]
            // holds the time spent on this check, [1] the time for scope filtering.
            filteredHits = Utils.canReadOrSearchAll(hits, 0, b.getLinkChunkSize(), caller,
                                  statement, providerName, 12, false);
            durationReport[0] = System.currentTimeMillis() - t1;
            // Cleared first so the early returns below report zero scope time.
            durationReport[1] = 0L;
            long t2 = System.currentTimeMillis();
            if (filteredHits.length == 0) {
                return new DSHandle[0];
            }
            // Now check to see if they are in the scope property.
            if (query.getCollectionScope() == null) {
                return filteredHits;
            }

            DSHandle[] scopeHandles = query.getCollectionScope().getCollections();
            ArrayList destinations = new ArrayList();
            for (int i = 0; i < filteredHits.length; i++) {
                destinations.add(filteredHits[i]);
            }
            
            HashSet targetClassSet = new HashSet();
            HashSet linkTypeSet = new HashSet();
            Iterator nextClassIter;
            Iterator nextContainer;
            
            // This is done on a class-by-class basis.
            // If the source class/destination class combination cannot have the scope
            // link type between them, that destination class is omitted from the query.
            
            Map theClasses = getClasses();
            String[] queryLinkTypes = query.getCollectionScope().getLinkTypes();
            // Special case: Check to see if there are two, one named containment and the other named
            // draftContainment. If so, handle them specially:
            if (queryLinkTypes.length == 2 && 
                  ((queryLinkTypes[0].equals("containment") && queryLinkTypes[1].equals("draftContainment")) ||
                  (queryLinkTypes[1].equals("containment") && queryLinkTypes[0].equals("draftContainment")))) {
                // The query is for the list of containers for these two link types

                Iterator iter = theClasses.values().iterator();
                while (iter.hasNext()) {
                    DbClass dbClass = (DbClass)iter.next();
                    // Matches on originalName, so every class whose original name is Collection,
                    // under any current name, is a target.
                    if (dbClass.originalName.equals("Collection")) {
                        targetClassSet.add(dbClass.name);
                    }
                }
                for (int i = 0; i < queryLinkTypes.length; i++) {
                    linkTypeSet.add(queryLinkTypes[i]);
                }
                String[] classScope = query.getClassScopes();
                //There are two ways to generate the list of containers to go walk up...
                nextClassIter = theClasses.values().iterator();
                while (nextClassIter.hasNext()) {
                    DbClass dbClass = (DbClass)nextClassIter.next();
                    // With no class scope, every class's container link types are added to the
                    // walk; with one, only those of classes named in the scope.
                    if (classScope == null || classScope.length <= 0) {
                        // No scope AT ALL... maximum gigundo query!
                        String[] containers = dbClass.containerLinkTypes;
                        if (containers != null) {
                            for (int i = 0; i < containers.length; i++) {
                                linkTypeSet.add(containers[i]);
                            }
                        }
                    } else {
                        // Only do those linkTypes indicated by the class scope(s)
                        for(int j = 0; j < classScope.length; j++) {
                            if (classScope[j].equals(dbClass.name)) {
                                String[] containers = dbClass.containerLinkTypes;
                                if (containers != null) {
                                    for (int k = 0; k < containers.length; k++) {
                                        linkTypeSet.add(containers[k]);
                                    }
                                }
                            }
                        }
                    }
                }
                // The class scope check is repeated here to choose how target classes are found:
                // by matching container source types to destination link types, or by matching the
                // scoped classes' container link types to source link types.
                if (classScope == null || classScope.length == 0) {
                    // No class scope: for every class, get the set of containerSourceTypes
                    // and find the classes whose destination link types match them!
                    nextClassIter = theClasses.values().iterator();
                    while (nextClassIter.hasNext()) {
                        DbClass dbClass = (DbClass)nextClassIter.next();
                        String[] containerSourceTypes = dbClass.containerSourceTypes;
                        if (containerSourceTypes != null) {
                            for (int i = 0; i < containerSourceTypes.length; i++) {
                                nextContainer = theClasses.values().iterator();
                                while (nextContainer.hasNext()) {
                                    DbClass nextContainerClass = (DbClass)nextContainer.next();
                                    String[] destTypes = nextContainerClass.destinationLinkTypes;
                                    if (destTypes != null) {
                                        for (int j = 0; j < destTypes.length; j++) {
                                            if (destTypes[j].equals(containerSourceTypes[i])) {
                                                targetClassSet.add(nextContainerClass.name);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // There is a class scope.
                    // Go get the containerLinkTypes from the class scope
                    // It is not guaranteed to exist if the class does not
                    // have a link type, like DSObject!
                    for(int scopeIndex = 0; scopeIndex < classScope.length; scopeIndex++) {
                        String scopeClassName = classScope[scopeIndex];
                        Iterator classIter = theClasses.values().iterator();
                        while (classIter.hasNext()) {
                            DbClass dbClass = (DbClass)classIter.next();
                            if (dbClass.name.equals(scopeClassName)) {
                                // If we search on "DSObject" or the "ContentObject" class,
                                // then we will have a null containerLinkTypes.
                                String[] containerLinkTypes = dbClass.containerLinkTypes;
                                if (containerLinkTypes != null) {
                                    // Now, find out which classes have source link types
                                    // matching these linkType(s)
                                    for (int i = 0; i < containerLinkTypes.length; i++) {
                                        nextContainer = theClasses.values().iterator();
                                        while (nextContainer.hasNext()) {
                                            DbClass nextContainerClass = (DbClass)nextContainer.next();
                                            String[] sourceLinkTypes = nextContainerClass.sourceLinkTypes;
                                            if (sourceLinkTypes != null) {
                                                for (int j = 0; j < sourceLinkTypes.length; j++) {
                                                    if (sourceLinkTypes[j].equals(containerLinkTypes[i])) {
                                                        targetClassSet.add(nextContainerClass.name);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // Only one class should match the scope class name.
                                break;
                            }   
                        }
                    }
                }
            } else {
                // General case: a class is a target if any of its source link types is among the
                // query's link types, and the walk follows only those link types.
                Iterator iter = theClasses.values().iterator();
                while (iter.hasNext()) {
                    DbClass dbClass = (DbClass)iter.next();
                    String[] sourceLinkTypes = dbClass.sourceLinkTypes;
                    if (sourceLinkTypes != null) {
                        for (int i = 0; i < queryLinkTypes.length; i++) {
                            for (int j = 0; j < sourceLinkTypes.length; j++) {
                                if (sourceLinkTypes[j].equals(queryLinkTypes[i])) {
                                    targetClassSet.add(dbClass.name);
                                }
                            }
                        }
                    }
                }
                for (int i = 0; i < queryLinkTypes.length; i++) {
                    linkTypeSet.add(queryLinkTypes[i]);
                }
            }
 
            String[] targetClasses = null;
            if (targetClassSet.size() > 0) {
                targetClasses = (String[])targetClassSet.toArray(new String[targetClassSet.size()]);
            }
            String[] linkTypes = (String[])linkTypeSet.toArray(new String[linkTypeSet.size()]);

            DbResultIterator finalList = new DbResultIterator();
            do {
                // Each pass asks for the link sources of the current destinations, limited to the
                // chosen link types and target classes. A null targetClasses (empty set) means no
                // class restriction. finalList.size() is passed so results from this pass are
                // numbered after those already gathered.
                DbResultIterator nextPass = getNextLinkSources((DSHandle[])destinations.toArray(new DSHandle[destinations.size()]), linkTypes, targetClasses, DSSelectSet.NO_PROPERTIES, -1, false, finalList.size(), statement, null);
                // addUniqueList returns only the newly added sources, which become the next pass's
                // destinations; sources already in finalList are not walked again, which ends the
                // loop on cyclic links.
                destinations = finalList.addUniqueList(nextPass, true, true);
                // Do not walk further up from the scope collections themselves.
                for (int i = 0; i < scopeHandles.length; i++) {
                    Iterator iter = destinations.iterator();
                    while (iter.hasNext()) {
                        DSHandle nextDestHandle = (DSHandle)iter.next();
                        if (nextDestHandle.equals(scopeHandles[i])) {
                            iter.remove();
                        }
                    }
                }
            } while ((destinations.size() != 0) && (query.getCollectionScope().allAncestors() == true));

            // Keep only the hits that have a link path to one of the scope collections.
            ArrayList returnHits = new ArrayList();
            DbResultItem[] finalArray = finalList.toArray();
            for (int i = 0; i < filteredHits.length; i++) {
                // A fresh visited set per hit, so one hit's walk does not hide shared ancestors
                // from the next hit. The doAncestors flag matches the loop above: without it, a
                // hit must link directly to a scope collection.
                if (findHitInScope(filteredHits[i], finalArray, scopeHandles, new HashSet(), query.getCollectionScope().allAncestors())) {
                    returnHits.add(filteredHits[i]);
                }
            }
            durationReport[1] = System.currentTimeMillis() - t2;
            return (DSHandle[])returnHits.toArray(new DSHandle[returnHits.size()]);
        } finally {
            closeStatement(statement);
        }
    }
    /**
     *  Every group is a member of "AllUsers"
     *  So is every User
     *  But, if the User is NOT "Guest", we include the "Registered_users" group
     *  
     *  So, now we need to find all the groups he is a member of
     *  start at his principal, and go upwards to groups and stop!
     *     
     */
    public DbMembership getMembership(final DSHandle principal)
        throws DatabaseException {
            
        DbResultIterator iterator = null;
        DbMembershipJDBC fakeAdmin = new DbMembershipJDBC(this, DSUser.admin_handle, null,
                                             new DSHandle[]{
                                                 DSGroup.content_admin_handle,
                                                 DSGroup.all_users_handle,
                                                 DSGroup.registered_users_handle
                                             });
        try {
           iterator = getLinkSources(principal, new String[]{"membership"}, true, DSSelectSet.NO_PROPERTIES, fakeAdmin);
        } catch (DSAuthorizationException e) {
            logger.error("DbConnection.getMembership: caught exception " + e.getClass().getName() + " with message: " + e.getMessage());
            // Wraps the authorization failure in a DatabaseException with the same error code; the
            // lookup runs as fakeAdmin, so a failure here is reported as internal, not as a
            // permission problem for the caller.
            throw new DatabaseException(e.errorCode, "getMembership: Really bad INTERNAL error: ", e);
        }
        int extra;
        DSHandle[] groups;
        // Guest gets only AllUsers in front of the found groups; every other principal also gets
        // Registered_users. The extra slots come first, so the found groups start at index extra.
        // For example, 3 linked groups for a non-guest give an array of 5 with the found groups at
        // 2..4.
        if (principal.equals(DSUser.guest_handle)) {
            extra = 1;
            groups = new DSHandle[iterator.size() + extra];
            groups[0] = DSGroup.all_users_handle;
        } else {
            extra = 2;
            groups = new DSHandle[iterator.size() + extra];
            groups[0] = DSGroup.all_users_handle;
            groups[1] = DSGroup.registered_users_handle;
        }
        // Relies on next() returning exactly size() items; the loop does not check hasNext.
        for (int i = 0;i < iterator.size(); i++)  {
            DbResultItem nextGroup = iterator.next();
            groups[i + extra] = nextGroup.getHandle();
        }
        
        return new DbMembershipJDBC(this, principal, null, groups);
    }
    public void recreateModifyData(DSHandle handle, Date originalDate, DSHandle originalModifier) throws DatabaseException {
        Statement statement = getStatement();
        ArrayList batchStrings = new ArrayList();
        try {
            // Restores the modified date on the row picked by both handle index and mapped class
            // id, since an index on its own is not enough to pick the row.
            StringBuilder batch = new StringBuilder("UPDATE DSObject_table SET Object_modified_date = ");
            batch.append(Utils.prepDateValue(originalDate, providerName));
            
            batch.append(" WHERE handle_index = ");
            batch.append(handle.getIndex());
            
            batch.append(" AND handle_class = ");
            batch.append(ClassIDMapper.fromClassName(handle.getClassName()));
            
            if (logger.isDebugEnabled()) {
                logger.debug("Batch for modified_date: " + batch.toString());
            }
            batchStrings.add(batch.toString());

            // A null originalModifier deletes the modified-by data instead of setting it. Both
            // statements go in one batch, so they are sent together.
            if (originalModifier != null) {
                Utils.getModifiedByOnlySQL(handle, originalModifier, providerName, batchStrings);
            } else {
                String modby = Utils.getModifiedDeleteSQL(handle);
                if (logger.isDebugEnabled()) {
                    logger.debug("Batch for modifiedBy: " + modby);
                }
                batchStrings.add(modby);
            }
            retryableExecuteBatch(statement, batchStrings);
        } catch (SQLException e) {
            logger.error("Got this exception doing the recreateModifyData update: " + e.getClass().getName() + " with this message: " + e.getMessage());
            throw new DatabaseException(1501, "recreateModifyData", e);
        } finally {
            closeStatement(statement);
        }
    }
    /**
     * Null gives an empty array. Tokens are trimmed, and empty tokens from repeated commas are
     * skipped by StringTokenizer; for example, "a, ,b" gives ["a", "", "b"] but "a,,b" gives ["a",
     * "b"].
     */
    private String[] parseCommaString(final String commaString) {
        if (commaString == null) {
            return new String[0];
        }
        ArrayList strings = new ArrayList();
        StringTokenizer tokenizer = new StringTokenizer(commaString, ",");

        while(tokenizer.hasMoreTokens()) {
            strings.add(tokenizer.nextToken().trim());
        }
        return (String[])strings.toArray(new String[strings.size()]);
    }
    /**
     * Null or empty input gives ""; elements are joined without trimming or escaping, so a value
     * holding a comma will not split back the same way.
     */
    public String composeCommaString(final String[] strings) {
        if (strings == null || strings.length == 0) {
            return "";
        }
        String theString = strings[0];
        for(int i = 1; i < strings.length; i++) {
            theString = theString + "," + strings[i];
        }
        return theString;
    }
    String[] linkIDStringsToNames(final String commaIDString)
        throws DatabaseException {
        String[] linkIDStrings = parseCommaString(commaIDString);
        String[] returnLinkNames = new String[linkIDStrings.length];
        for(int i = 0; i < linkIDStrings.length; i++) {
            // Each token must be a decimal integer, or Integer.parseInt throws
            // NumberFormatException, which is not a DatabaseException.
            returnLinkNames[i] = LinkIDMapper.toLinkName(Integer.parseInt(linkIDStrings[i]));
        }
        
        return returnLinkNames;
    }
    /**
     * The reverse of linkIDStringsToNames; for example, two names mapped to ids 3 and 7 give
     * "3,7".
     */
    String linkNamesToIDString(final String[] linkNames)
             throws DatabaseException {
        if (linkNames == null || linkNames.length == 0) {
            return "";
        }
        StringBuilder linkIDs = new StringBuilder();
        for(int i = 0; i < linkNames.length; i++) {
            if (i > 0) {
                linkIDs.append(",");
            }
            linkIDs.append(Integer.toString(
                (LinkIDMapper.fromLinkName(linkNames[i]))));
        }
        return linkIDs.toString();
     }
    /** Reads the property descriptions of a class in one query
    * and adds them to the given list.
    * @param   class_name   name of class of which we want props
    * @param   propDescList list to which we should add the propdescs
    * @param   statement    JDBC statement to do work with
    * @throws  DatabaseException for any error
    */
    private void readPropsForClass(String class_name, ArrayList propDescList, Statement statement)
            throws DatabaseException {
        ResultSet rs            = null;
        PreparedStatement ps    = null;
        DSPropDesc propDesc     = null;

        try {
            ps = statement.getConnection().prepareStatement(
                    "SELECT name, type, className, system, readOnly, multiValued, required, searchable, basic, visible, isExternal, isExternalReadonly, copyOnChangeClass, useDefinedOrder, maxSize, defaultValue, possibleValues, minValue, maxValue FROM Propdesc_table WHERE className = ?");
            ps.setString(1, class_name);
            rs = ps.executeQuery();

            while (rs.next()) {
                String  name              = rs.getString("name");
                int     type              = rs.getInt("type");
                String  className         = rs.getString("className");
                boolean system            = ((rs.getInt("system") == 1) ? true : false);
                boolean readOnly          = ((rs.getInt("readOnly") == 1) ? true : false);
                boolean multiValued       = ((rs.getInt("multiValued") == 1) ? true : false);
                boolean required          = ((rs.getInt("required") == 1) ? true : false);
                boolean searchable        = ((rs.getInt("searchable") == 1) ? true : false);
                boolean basic             = ((rs.getInt("basic") == 1) ? true : false);
                boolean visible           = ((rs.getInt("visible") == 1) ? true : false);
                boolean isExternal        = ((rs.getInt("isExternal") == 1) ? true : false);
                boolean isExternalReadonly = ((rs.getInt("isExternalReadonly") == 1) ? true : false);
                boolean copyOnChangeClass = ((rs.getInt("copyOnChangeClass") == 1) ? true : false);
                boolean useDefinedOrder   = ((rs.getInt("useDefinedOrder") == 1) ? true : false);
                int maxSize                = rs.getInt("maxSize");

                String defaultValueString = null;
                // On Oracle the default value is read as a CLOB and copied out in full; other
                // providers return it as a plain string. A null CLOB leaves the default unset.
                if (providerName.equals("Oracle")) {
                    Clob defaultValueClob = rs.getClob("defaultValue");
                    if (defaultValueClob != null) {// may be empty on get
                        // The CLOB length is cast to int, so getSubString(1, len) reads from the
                        // first character (CLOB positions are 1-based) up to that length.
                        int len = (int) defaultValueClob.length();
                        defaultValueString = defaultValueClob.getSubString(1, len);
                    }
                } else {
                    defaultValueString = rs.getString("defaultValue");
                }

                propDesc = null;

                // The numeric type codes select the descriptor kind: 1 integer, 2 float, 3
                // boolean, 4 date, 10 and 11 to 16 string, 20 menu. Any other code aborts the
                // whole read with error 1504.
                switch (type) {
                case 1:
                    String minValueString = rs.getString("minValue");
                    String maxValueString = rs.getString("maxValue");

                    if (logger.isDebugEnabled()) {
                        logger.debug("ReadPropsForClass: for this integer property: " + name
                                + " here's STRING minValue: >" + minValueString + "< and here's STRING maxValue: >"
                                + maxValueString + "<");
                    }

                    int minValue_int;
                    // A null or empty bound means unbounded, so the integer range falls back to
                    // the full int range. A non-numeric bound throws NumberFormatException, which
                    // is not caught here and escapes the method unwrapped.
                    if ((minValueString == null) || (minValueString.length() == 0)) {
                        minValue_int = Integer.MIN_VALUE;
                    } else {
                        minValue_int = Integer.parseInt(minValueString);
                    }

                    int maxValue_int;
                    if ((maxValueString == null) || (maxValueString.length() == 0)) {
                        maxValue_int = Integer.MAX_VALUE;
                    } else {
                        maxValue_int = Integer.parseInt(maxValueString);
                    }

                    if (logger.isDebugEnabled()) {
                        logger.debug("ReadPropsForClass: for this integer property: " + name
                                + " here's minValue: " + minValue_int + " and here's maxValue: " + maxValue_int);
                    }

                    propDesc = new DSIntegerPropDesc(
                            name, className, system, readOnly, required, searchable, basic,
                            visible, isExternal, isExternalReadonly, minValue_int, maxValue_int,
                            null, copyOnChangeClass, useDefinedOrder);

                    // Blank defaults are skipped: null, empty, a single space, and for integers
                    // also a single NUL character. Any other text must parse as an integer or the
                    // read fails with DatabaseException 10.
                    if ((defaultValueString != null) && (defaultValueString.length() > 0)
                            && !defaultValueString.equals(" ")
                            && !defaultValueString.equals("\0")) {
                        try {
                            propDesc.setDefaultValue(new Integer(defaultValueString));
                        } catch (NumberFormatException e) {
                            logger.error("DbConnection.readPropsForClass: caught exception "
                                    + e.getClass().getName() + " with message: " + e.getMessage());
                            throw new DatabaseException(10, e);
                        }
                    }
                    break;

                case 2:
                    float    fMinValue         = 0.0f;
                    float    fMaxValue         = 0.0f;
                    String   sValue            = rs.getString("minValue");

                    if ( (sValue == null) || (sValue.length() == 0) ) {
                        // The missing lower bound becomes negative infinity while the missing
                        // upper bound becomes Float.MAX_VALUE, not positive infinity, so the two
                        // ends are not symmetric.
                        fMinValue = Float.NEGATIVE_INFINITY;
                    } else {
                        fMinValue = Float.parseFloat(sValue);
                    }

                    sValue = rs.getString("maxValue");
                    if ( (sValue == null) || (sValue.length() == 0) ) {
                        fMaxValue = Float.MAX_VALUE;
                    } else {
                        fMaxValue = Float.parseFloat(sValue);
                    }

                    propDesc = new DSFloatPropDesc(name, className, system, readOnly, required,
                                                   searchable, basic, visible, isExternal,
                                                   isExternalReadonly, fMinValue, fMaxValue,
                                                   null, copyOnChangeClass, useDefinedOrder);

                    // Unlike the integer case, a single NUL default is not filtered here and would
                    // reach new Float and fail with error 10.
                    if ( (defaultValueString != null) && (defaultValueString.length() > 0)
                            && !defaultValueString.equals(" ")) {
                        try {
                            propDesc.setDefaultValue(new Float(defaultValueString));
                        } catch (NumberFormatException e) {
                            logger.error("DbConnection.readPropsForClass: caught exception "
                                    + e.getClass().getName() + " with message: " + e.getMessage());
                            throw new DatabaseException(10, e);
                        }
                    }
                    break;

                case 3:
                    propDesc = new DSBooleanPropDesc(name, className, system, readOnly, required,
                                                     searchable, basic, visible, isExternal,
                                                     isExternalReadonly, null, copyOnChangeClass,
                                                     useDefinedOrder);
                    if ((defaultValueString != null) && (defaultValueString.length() > 0)
                            && !defaultValueString.equals(" ")) {
                        // new Boolean treats only "true", in any case, as true; any other
                        // non-blank text gives a false default rather than an error.
                        propDesc.setDefaultValue(new Boolean(defaultValueString));
                    }
                    break;

                case 4:
                    propDesc = new DSDatePropDesc(name, className, system, readOnly, required,
                                                  searchable, basic, visible, isExternal,
                                                  isExternalReadonly, null, copyOnChangeClass,
                                                  useDefinedOrder);
                    if ( (defaultValueString != null) && (defaultValueString.length() > 0)
                            && !defaultValueString.equals(" ")) {
                        long                  timeNumber = 0L;
                        try {
                            // A date default is stored as milliseconds since the epoch, e.g.
                            // "86400000" becomes one day after 1970-01-01 UTC. Non-numeric text
                            // fails with error 10.
                            timeNumber = Long.parseLong(defaultValueString);
                        } catch (NumberFormatException e) {
                            logger.error("DbConnection.readPropsForClass: caught exception "
                                    + e.getClass().getName() + " with message: " + e.getMessage());
                            throw new DatabaseException(10, e);
                        }

                        propDesc.setDefaultValue(new Date(timeNumber));
                    }
                    break;

                case 10:
                    propDesc = new DSStringPropDesc(type, name, className, system, readOnly,
                                                    multiValued, required, searchable, basic,
                                                    visible, isExternal, isExternalReadonly,
                                                    maxSize, null, copyOnChangeClass, useDefinedOrder);
                    if ((defaultValueString != null) && (defaultValueString.length() > 0)
                            && !defaultValueString.equals(" ")) {
                        // For a multi-valued string property a single stored default is wrapped in
                        // a one-element array, so the descriptor always receives the shape
                        // matching its arity.
                        if (multiValued) {
                            propDesc.setDefaultValue(new String[] {defaultValueString});
                        } else {
                            propDesc.setDefaultValue(defaultValueString);
                        }
                    }
                    break;

                // Types 11 to 16 build the same string descriptor as type 10 but always store the
                // default as a single string, even when multiValued is set.
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                    propDesc = new DSStringPropDesc(type, name, className, system, readOnly,
                                                    multiValued, required, searchable, basic,
                                                    visible, isExternal, isExternalReadonly,
                                                    maxSize, null, copyOnChangeClass, useDefinedOrder);
                    if ((defaultValueString != null) && (defaultValueString.length() > 0)
                            && !defaultValueString.equals(" ")) {
                        propDesc.setDefaultValue(defaultValueString);
                    }
                    break;

                case 20:
                    String[] possibleValues;
                    // Menu items follow the same provider split as the default value: a CLOB on
                    // Oracle, a string elsewhere, both passed to parseMenuItemsString.
                    if (providerName.equals("Oracle")) {
                        Clob possibleValueClob = rs.getClob("possibleValues");
                        possibleValues = null;
                        if (possibleValueClob != null) {// may be empty on get
                            int    len1 = (int) possibleValueClob.length();
                            String possibleValueString = possibleValueClob.getSubString(1, len1);
                            possibleValues = DSMenuPropDesc.parseMenuItemsString(possibleValueString);
                        }
                    } else {
                        possibleValues = DSMenuPropDesc.parseMenuItemsString(rs.getString("possibleValues"));
                    }

                    propDesc = new DSMenuPropDesc(name, className, possibleValues, system,
                                                  readOnly, multiValued, required, searchable,
                                                  basic, visible, isExternal, isExternalReadonly,
                                                  null, copyOnChangeClass, useDefinedOrder);
                    if ((defaultValueString != null) && (defaultValueString.length() > 0)
                            && !defaultValueString.equals(" ")) {
                        if (multiValued) {
                            propDesc.setDefaultValue(new String[] {defaultValueString});
                        } else {
                            propDesc.setDefaultValue(defaultValueString);
                        }
                    }
                    break;

                default:
                    throw new DatabaseException(1504,
                            "Internal error: Found a propdesc type I never heard of: " + type);
                } // end switch

                // Each row adds exactly one descriptor; the default branch throws before this
                // point, so null is never added.
                propDescList.add(propDesc);
            } // while there are more property descrs
        } // end try
        catch (SQLException e) {
            logger.error("Got this SQL exception in readPropsForClass: " + e.getMessage());
            throw new DatabaseException(1501, "readPropsForClass", e);
        } finally {
            // Result set and statement are closed separately so that a failure closing one does
            // not stop the other from closing; close errors are ignored.
            try {
                if (rs != null) {
                     rs.close();
                     rs = null;
                }
            } catch (SQLException sqle) {}
            try {
                if (ps != null) {
                     ps.close();
                     ps = null;
                }
            } catch (SQLException sqle) {}
        }
    }
    /** Returns the description of the class with the given name. */
     public DbClass getClass(String className) throws DatabaseException {
        // Returns null when no class of that name is loaded.
        return (DbClass) getClasses().get(className);
    }
    /** THIS INTERFACE IS NOT EXPOSED TO THE CLIENT.  It can be called only from
     *  server-side code.  It is used to read the instance property descriptions
     *  for a particular handle: the public ones and the private ones of the
     *  given user.  Properties that are defined by the handle's class are skipped.
     *
     * @param  handle the handle for which property descriptions are required.
     * @param  userHandle the handle of the user requesting property descriptions.
     * @param  wantLabels should be true if getLabel/getHelpText need to be defined.
     *                    This is typically not necessary.
     * @param  caller should be a valid DbMembership for this DbConnection.  If the
     *         caller does not have read permission on the underlying object,
     *         a DSAuthorizationException is thrown.
     *
     *<br>@see com.cymelia.docushare.db.DbConnection#getInstancePropDescs
     *
     * @return an array of property descriptions.  If no property descriptions
     *         can be found, the result is an empty array.
     *
     */
    public DSPropDesc[] getInstancePropDescs( DSHandle handle, DSHandle userHandle, boolean wantLabels,
            DbMembership caller) throws DSException, DatabaseException, DSAuthorizationException {
        ResultSet         rs    = null;
        StringBuilder      query;

        Statement statement = getStatement();

        try {
            // permission check -- throws exception if not allowed
            if (Utils.hasPermission(handle, caller, 4, statement,
                                    0, -1) != 1) {
                throw new DSAuthorizationException(5,
                        "Cannot read this object or it doesn't exist: " + handle);
            }

            // retrieve user's property descriptions
            query = new StringBuilder(   "SELECT /* getInstancePropDescs */ "
                                      + b.sqlHint("getInstancePropDescs")
                                      + " propName, type, isPrivate FROM DSProp_table WHERE ( handle_class = ");
            // Handle and user values come from class IDs and integer indexes appended directly
            // into the SQL text.
            query.append(ClassIDMapper.fromClassName(handle.getClassName()));
            query.append(" AND handle_index = ");
            query.append(handle.getIndex());
            query.append(" ) AND ( ( isPrivate = 1 AND user_handle_class = ");
            query.append(ClassIDMapper.fromClassName(userHandle.getClassName()));
            query.append("  AND user_handle_index = ");
            query.append(userHandle.getIndex());
            // Rows are either public to everyone or private to the requesting user; other users'
            // private properties are excluded.
            query.append("  ) OR ( isPrivate = 0 ) )");

            if (logger.isDebugEnabled()) {
                logger.debug("Here's the getInstancePropDescs query: " + query.toString());
            }

            rs = retryableExecuteQuery(statement, query.toString());
            HashMap instancePropFactories = new HashMap();

            while (rs.next()) {
                String propName = rs.getString("propName");
                int type = rs.getInt("type");
                int isPrivate = rs.getInt("isPrivate");

                // dbcx is looked up again for every row; if the handle's class is not loaded this
                // throws NullPointerException.
                DbClass dbcx = (DbClass) getClasses().get(handle.getClassName());
                if (dbcx.getPropDesc(propName) != null) {
                    // This property is a class property, not an instance one.
                    // Ignore it.
                } else {
                    DSPropertyFactory nextFactory = (DSPropertyFactory) instancePropFactories.get(propName);
                    // The table holds one row per value, so a second row with the same name marks
                    // the property multi-valued. Privacy and type are taken from the first row
                    // seen only.
                    if (nextFactory == null) {
                       nextFactory = new DSPropertyFactory(propName, handle.getClassName(), type);
                        nextFactory.setIsInstanceProperty(true);
                        nextFactory.setIsPrivate(isPrivate != 0);
                        instancePropFactories.put(propName, nextFactory);
                    } else {// This is a multi-valued instance property.
                        nextFactory.setIsMultiValued(true);
                    }
                }
            }
            // The array order follows HashMap key order, so callers must not rely on any ordering
            // of the result.
            DSPropDesc[] returnThese = new DSPropDesc[instancePropFactories.size()];

            int next = 0;
            Iterator iter = instancePropFactories.keySet().iterator();

            while (iter.hasNext()) {
                String              nextName = (String) iter.next();
                DSPropertyFactory nextFactory = (DSPropertyFactory) instancePropFactories.get(nextName);
                returnThese[next++] = nextFactory.getPropDesc();
            }

            // Close this resultset now.
            rs.close();
            rs = null;

            // Without labels the method returns after one query; the help text query runs only
            // when wantLabels is true.
            if (!wantLabels) {
                return returnThese;
            }
            query = new StringBuilder(   "SELECT /* getInstancePropDescs_help_text */ "
                      + b.sqlHint("getInstancePropDescs_help_text")
                      + " locale, stringType, stringKey, stringValue FROM InstanceStringTable WHERE ( handle_id = ");
            // The label query identifies objects by a single handle id rather than the class and
            // index pair used above.
            query.append(HandleHelper.idFromHandle(handle));
            query.append(" ) AND ( ( isPrivate = 1 AND user_handle_id = ");
            query.append(HandleHelper.idFromHandle(userHandle));
            query.append("  ) OR ( isPrivate = 0 ) )");

            if (logger.isDebugEnabled()) {
                logger.debug("Here's the getInstancePropDescs label query: " + query.toString());
            }
            rs = retryableExecuteQuery(statement, query.toString());

            String              localeString;
            String              stringType;
            String              propName;
            String              propertyText;

            while (rs.next()) {
                localeString = rs.getString("locale");
                stringType   = rs.getString("stringType");
                propName     = rs.getString("stringKey");
                propertyText = rs.getString("stringValue");

                // Build a locale from its string representation
                String language = null;
                String country = null;
                // Locales are written with "_" or "-" between language and country, e.g. "en_US"
                // or "en-US". A locale with no separator gets an empty country.
                try {
                    StringTokenizer token = new StringTokenizer( localeString, "_-");
                    language = token.nextToken();
                    if ( token.hasMoreTokens() ) {
                        country = token.nextToken();
                    } else {
                        country = "";
                    }
                } catch (Exception e) {
                    // ignore.
                }

                Locale nextLocale = new Locale(language, country);

                for (int i = 0; i < returnThese.length; i++) {
                    // A label row matches a descriptor by either its short or its full name. Any
                    // stringType other than "property name" is treated as help text.
                    if ((returnThese[i].getName().equals(propName)) || returnThese[i].getFullName().equals(propName)) {
                        if (stringType.equals("property name")) {
                            returnThese[i].setPropLabel(propertyText, nextLocale);
                        } else {
                            returnThese[i].setPropHelpText(propertyText, nextLocale);
                        }
                    }
                }
            }
            return returnThese;
        } catch (SQLException e) {
            logger.error("DbConnection.getInstancePropDescs: caught exception " + e.getClass().getName()
                    + " with message: " + e.getMessage());
            throw new DatabaseException(1501,
                    "Reading property descriptions from DSProp_table table: ", e);
        } finally {
            try {
                if (rs != null) {
                     rs.close();
                     rs = null;
                }
                // The statement is closed in every outcome, including the early return when labels
                // are not wanted; closing the result set first keeps that order.
                closeStatement(statement);
            } catch (SQLException sqle) {
                // ignore
            }
        }
    }
    /**
     * Retrieves the handles of all users that have private instance properties
     * on the given object.
     */
    public DSHandle[] getPrivateInstancePropUsers( DSHandle handleOfInstance, DbMembership caller)
            throws DSAuthorizationException, DSException {
        ResultSet          rs               = null;
        StringBuilder       query;

        // Each private row adds a handle, so a user with several private values on the object
        // appears more than once; the list is not deduplicated.
        ArrayList userHandleList = new ArrayList();
        Statement statement = getStatement();

        try {
            // retrieve the users owning private properties on this object
            query = new StringBuilder(    "SELECT /* getPrivateInstancePropUsers */ "
                                       + b.sqlHint("getPrivateInstancePropUsers")
                                       + " user_handle_class, user_handle_index FROM DSProp_table WHERE ( handle_class =  ");
            query.append(ClassIDMapper.fromClassName(handleOfInstance.getClassName()));
            query.append(" AND handle_index = ");
            query.append(handleOfInstance.getIndex());
            query.append(" ) AND isPrivate = 1 ");

            if (logger.isDebugEnabled()) {
                logger.debug("Here's the getPrivateInstancePropUsers query: " + query.toString());
            }

            rs = retryableExecuteQuery(statement, query.toString());
            HashMap instancePropFactories = new HashMap();
            while (rs.next()) {
                int handle_class   = rs.getInt("user_handle_class");
                int handle_index   = rs.getInt("user_handle_index");

                // Class IDs are mapped back to class names so the returned handles match those
                // built elsewhere from class names.
                DSHandle userHandle = new DSHandle( ClassIDMapper.toClassName(handle_class), handle_index);
                userHandleList.add(userHandle);
            }

            // Close this resultset now.
            rs.close();
            rs = null;

            return (DSHandle[]) userHandleList.toArray( new DSHandle[userHandleList.size() ]);

        } catch (SQLException e) {
            logger.error("DbConnection.getPrivateInstancePropUsers: caught exception " + e.getClass().getName()
                    + " with message: " + e.getMessage());
            throw new DatabaseException(1501,
                    "Reading user handles from DSProp_table table: ", e);
        } finally {
            try {
                if (rs != null) {
                     rs.close();
                     rs = null;
                }
                closeStatement(statement);
            } catch (SQLException sqle) {
                // ignore
            }
        }
    }
    public DbClass[] loadClasses() throws DatabaseException {
        // Reloading replaces the shared static class map used by every connection, so all later
        // lookups in getClass and getInstancePropDescs see the new classes.
        classes = _loadClasses();
        loadInstancePropDescs();
        return (DbClass[]) classes.values().toArray(new DbClass[classes.size()]);
    }
  //*************************************************************************
  //* CLASS METHODS
  //*************************************************************************


  /**
   * Load the class descriptions from the database and
   * return a list of them
   * @returns Map A Map with classes and all their attributes
   * @throws DatabaseException 
   */
  private synchronized Map _loadClasses() throws DatabaseException {
    // Class rows store link types as ID strings, so link descriptors and their ID mappings must be
    // loaded before the ID strings can be turned into names.
    if (links == null) {
      loadLinkDescs();
    }
  
    //* Put it all in this Map
    Map classes = new HashMap();
    // Statements and ResultSets
    Statement classStatement = null;
    ResultSet classRS = null;
  
    if (logger.isDebugEnabled()) { logger.debug("In loadClasses()"); }
  
    classStatement = getStatement();
    if (logger.isDebugEnabled()) { logger.debug("Got this statement: " + classStatement); }
    
    try {
      //* Count the rows of Class_Def_Table
      classRS = retryableExecuteQuery(classStatement, "SELECT count(*) as totalCount FROM Class_Def_Table");
  
      //* Check the count to make sure something is returned
      if (!classRS.next()) {
        //* Yikes, no classes
        logger.fatal("HEY!!!! YOU'VE GOT THAT PROBLEM AGAIN WHERE YOU FORGOT TO COMMIT THE SQL*PLUS CREATES!!!");
      }

      // Reusing classStatement closes the count ResultSet automatically.
      classRS = retryableExecuteQuery(classStatement, "SELECT * FROM Class_Def_Table");
        		  
      while (classRS.next()) {
        //* Set up the components of a class
        String   class_name;
        int      class_id;
        String   originalName;
        String   clonedFrom;
        boolean  instantiable;
        boolean  system;
        boolean  cloneable;
        String[] sourceLinkTypes;
        String[] destinationLinkTypes;
        String[] containerLinkTypes;
        boolean  canBeRecord;
        	
        //* Get the values
        class_name = classRS.getString("class_name");
        class_id = classRS.getInt("class_id");
	if (logger.isDebugEnabled()) { logger.debug("loadClasses adding the mapping from this name: " + class_name + " to this ID: " + class_id); }
        // The name-to-ID mapping is registered as each row is read, before the DbClass is built.
        ClassIDMapper.addClassMapping(class_name, class_id);
        originalName = classRS.getString("originalName");
        clonedFrom = classRS.getString("clonedFrom");
  
        //* Set booleans using ints
        instantiable = classRS.getInt("instantiable") == 1;
        system = classRS.getInt("system") == 1;
        cloneable = classRS.getInt("cloneable") == 1;
  
        sourceLinkTypes = linkIDStringsToNames(classRS.getString("sourceLinkTypes"));
        destinationLinkTypes = linkIDStringsToNames(classRS.getString("destinationLinkTypes"));
	
        String containerLinkTypeString = classRS.getString("containerLinkTypes");
        // A null column leaves an empty array rather than null, so later loops can always iterate
        // over it.
        containerLinkTypes = new String[0];
        canBeRecord = classRS.getInt("canBeRecord") == 1;

	if (containerLinkTypeString != null) {
          if (logger.isDebugEnabled()) { logger.debug("_loadClasses got this containerLinkTypeString: " + containerLinkTypeString + " for class " + class_name); }
	  containerLinkTypes = linkIDStringsToNames(containerLinkTypeString);
	} else {
          if (logger.isDebugEnabled()) { logger.debug("_loadClasses got a null containerLinkTypeString for class " + class_name); }
	}

        //* Create a new DbClass object
        DbClass c = new DbClass(class_name, originalName, clonedFrom, instantiable, 
  			    system, cloneable, null, sourceLinkTypes, 
  			    destinationLinkTypes, containerLinkTypes, null, canBeRecord);
	
        //* Plunk it in the Map
        classes.put(class_name, c);
      }
      classRS.close();
      classRS = null;
  
      //* Now that the classes are initialized, we can get the props,
      //* display sequences and container source types
      Iterator iter = null;
    
      //* Read the props for each class
      iter = classes.keySet().iterator();
      while (iter.hasNext()) {
        DbClass c = (DbClass) classes.get(iter.next());
        ArrayList v = new ArrayList();
    
        readPropsForClass(c.name, v, classStatement);
    
        //* Also get props for Object unless the current class *is* Object
        if (!c.name.equals("Object")) {
          readPropsForClass("Object", v, classStatement);
        }
        if (logger.isDebugEnabled()) {
          logger.debug("DbConnectionJDBC._loadClasses: done reading the props for class " + c.name);
        }
  
        //* Turn it into an array and set it on the class
        DSPropDesc[] propDescs = (DSPropDesc[]) v.toArray(new DSPropDesc[v.size()]);
        c.propDescs = propDescs;
      }
      
      // Runs after the per-class prop reads and before the display sequences, on the same
      // Statement. Executing it closes the previous ResultSet of that Statement.
      loadPropMap(classStatement);
  
      //* Read the display sequences for each class
      iter = classes.keySet().iterator();
      while (iter.hasNext()) {
        DbClass c = (DbClass) classes.get(iter.next());
        readDisplaySequence(c, classStatement);	      
      }
        
      //* Now loop through all the classes and calculate which link types
      //* indicate that a type is a container for those objects
      iter = classes.values().iterator();

      while (iter.hasNext()) {
        DbClass thisClass = (DbClass)iter.next();

        //* Get this class's source link types
        String[] thisSourceLinkTypes = thisClass.sourceLinkTypes;
        if (thisSourceLinkTypes == null) {
          continue;
        }

        //* Find all the classes that accept this link type as a destination
        //* and take the intersection of the list with the current class's
        //* source link types
        ArrayList containerSourceFor = new ArrayList();
        
        Iterator inner = classes.values().iterator();
        while (inner.hasNext()) {
          DbClass nextClass = (DbClass)inner.next();
          String[] dests = nextClass.containerDestinationFor();
          if (dests == null) {
            continue;
          }
          
          //* Do a quick intersect check using an ArrayList
          //* We could probably do something fancier with hash maps to
	  //* do this faster.
          for (int i=0; i<dests.length; i++) {
            for (int j=0; j<thisSourceLinkTypes.length; j++) {
              if (dests[i].equals(thisSourceLinkTypes[j])) {
                if (!containerSourceFor.contains(thisSourceLinkTypes[j])) {
                  containerSourceFor.add(thisSourceLinkTypes[j]);
	        }
              }
            }
          }
        }

        //* Put the intersection in the thisClass's container source types
        thisClass.setContainerSourceTypes((String[])containerSourceFor.toArray(new String[containerSourceFor.size()]));
      }
    
      //* Clear the legal link source and dest maps so they will be rebuilt
      //* with the new classes when accessed.
      legalLinkSources = new HashMap();
      legalLinkDests = new HashMap();


      if (logger.isDebugEnabled()) { logger.debug("DbConnectionJDBC._loadClasses: all done.  Returning this: " + classes); }
    } catch (SQLException e) {
      logger.error("DbConnection._loadClasses: caught exception " + e.getClass().getName() + 
		   " with message: " + e.getMessage());
      throw new DatabaseException(1501,
		      "Reading classes from class table: ", e);
    } finally {
  	    try {
	    if (classRS != null) classRS.close();
	    closeStatement(classStatement);
	    } catch (SQLException sqle) {}
      }
    
    
    //* Return the Map of classes
    return classes;
  }
  private void loadPropMap(Statement st) throws DatabaseException {
    ResultSet rs = null;
    
    try {
      rs = retryableExecuteQuery(st, "SELECT * FROM PropColumnMap");
      	      
      while (rs.next()) {
        //* Get the values
      	String className = rs.getString("className");
      	String propDescName = rs.getString("propDescName");
      	String columnName = rs.getString("columnName");
      
      	// The map is created lazily and is never cleared, so a reload adds to or overwrites the
      	// old entries and never drops stale ones. Keys have the form "className.propDescName", for
      	// example "Document.title".
      	if (columnMap == null) {
      	  columnMap = Collections.synchronizedMap(new HashMap());
      	}
      	
      	columnMap.put(className + "." + propDescName, columnName);
      }
      
      //* Share this map with the Utils class
      Utils.shareColumnMap(columnMap);
    } catch (SQLException e) {
      logger.error("DbConnection.readPropsForClass: caught exception " + e.getClass().getName() + 
		   " with message: " + e.getMessage());
      throw new DatabaseException(1501,
		      "Reading prop map: ", e);
    } finally {
      try {
	  if (rs != null) rs.close();
      } catch (SQLException sqle) {}
    }
  }
  private void readDisplaySequence(DbClass dbClass, Statement s) throws DatabaseException {
    ResultSet rs = null;

    try {
      StringBuilder queryString = new StringBuilder();
      queryString.append("SELECT display_name, isLinkType, isDestination, linkPropName FROM Class_Display_Sequence WHERE class_name = '");
      //* Double any quotes so the name stays inside the SQL literal
      queryString.append(dbClass.name.replace("'", "''"));
      queryString.append("' ORDER BY sequenceNumber");
      rs = retryableExecuteQuery(s, queryString.toString());
      	      
      ArrayList sequenceList = new ArrayList();
      
      while (rs.next()) {
        //* Get the values
        String name = rs.getString("display_name");
        boolean isLinkType = rs.getInt("isLinkType") == 1;
	boolean isDestination = rs.getInt("isDestination") == 1;
	String linkPropName = rs.getString("linkPropName");

	//* Normalize an empty link prop name to null
	if (linkPropName == null || linkPropName.length() == 0) {
	  linkPropName = null;
	}
	
        sequenceList.add(new DSDisplaySequence(name, isLinkType, isDestination, linkPropName));
      }

      // With no rows, displaySequence keeps whatever value the class already had.
      if (sequenceList.size() > 0) {
        //* Turn it into an array and set it on the class
        dbClass.displaySequence = (DSDisplaySequence[])sequenceList.toArray(new DSDisplaySequence[sequenceList.size()]);
      }
    } catch (SQLException e) {
      logger.error("DbConnection.readDisplaySequence: caught exception " + e.getClass().getName() + 
		   " with message: " + e.getMessage());
      throw new DatabaseException(1501,
		      "Reading display sequence: ", e);
    } finally {
      try {
	if (rs != null) rs.close();
      } catch (SQLException sqle) {}
    }
  }
/**
 * Reloads link descriptors and clears every cached link list, because those lists are built from
 * the old descriptors. The static map is replaced wholesale, so readers see either the old or the
 * new map and never a half-filled one.
 */
public DbLinkDesc[] loadLinkDescs() throws DatabaseException {
  links = _loadLinkDescs();
  invalidateLinkLists();
  return (DbLinkDesc[])links.values().toArray(new DbLinkDesc[links.size()]);
}
private synchronized Map
_loadLinkDescs() throws DatabaseException {
  Map linkds = new HashMap();

  Statement s = getStatement();
  ResultSet rs = null;

  try {	
    // Unlike the class loader, this returns an empty map when the count query gives no row.
    rs =  retryableExecuteQuery(s, "SELECT count(*) as totalCount FROM Linkdesc_table");
    
    //* Check the count to make sure something is returned
    if (!rs.next()) {
      logger.fatal("No link descriptors");
      return linkds;
    }
    
    if (logger.isDebugEnabled()) { 
      logger.debug("Found " + rs.getInt("totalCount") + " links");
    }

    rs = retryableExecuteQuery(s, "SELECT * FROM Linkdesc_table");
    while (rs.next()) {
      String linkType = rs.getString("name");
      int link_id = rs.getInt("link_id");
      if (logger.isDebugEnabled()) { logger.debug("loadLinkDescs adding the mapping from this name: " + linkType + " to this ID: " + link_id); }
      // Every link name is registered with its ID here, so linkIDStringsToNames can resolve class
      // rows that are loaded later.
      LinkIDMapper.addLinkMapping(linkType, link_id);

      boolean system = rs.getInt("system") == 1;
      boolean readOnly = rs.getInt("readOnly") == 1;
      boolean requiredBySource = rs.getInt("requiredBySource") == 1;
      boolean multiSources = rs.getInt("multiSources") == 1;
      boolean multiDestinations = rs.getInt("multiDestinations") == 1;
      String[] indexablePropNames = parseCommaString(rs.getString("indexablePropNames"));
      boolean autoDeleteDestinations = rs.getInt("autoDeleteDestinations") == 1;
      int autoInheritPermissions = rs.getInt("autoInheritPermissions");
      int addToSourceACL = rs.getInt("addToSourceACL");
      boolean cascadeTraverse = rs.getInt("cascadeTraverse") == 1;
      boolean export = rs.getInt("export") == 1;
      boolean setsModified = rs.getInt("setsModified") == 1;
      int sourcePermissions = rs.getInt("sourcePermissions");
      int destinationPermissions = rs.getInt("destinationPermissions");
      boolean includeInRecord = rs.getInt("includeInRecord") == 1;
	
      DbLinkDesc desc = new DbLinkDesc(linkType, system, readOnly, requiredBySource,
					   multiSources, multiDestinations, indexablePropNames,
					   autoDeleteDestinations, autoInheritPermissions, 
					   addToSourceACL, cascadeTraverse, export, setsModified,
					   sourcePermissions, destinationPermissions, includeInRecord);
	
      linkds.put(linkType, desc);
    }
    
    if (logger.isDebugEnabled()) { logger.debug("DbConnectionJDBC._loadLinkDescs: all done.  Returning this: " + linkds); }
  } catch (SQLException e) {
    logger.error("DbConnection._loadLinkDescs: caught exception " + e.getClass().getName() + 
		 " with message: " + e.getMessage());
      throw new DatabaseException(1501,
		      "Reading links from linkdesc table: ", e);
  } finally {
    try {
      if (rs != null) rs.close();
      if (s != null) closeStatement(s);
    } catch (SQLException sqle) {}
  }

  return linkds;
}
/**
 * Results are cached in legalLinkSources for each link type. Duplicate class names collapse in the
 * set, and an unused type caches an empty array. This assumes every class has a non-null
 * sourceLinkTypes array.
 */
private void loadLegalLinkSources(String linkType) throws DatabaseException {
  HashSet list = new HashSet();
  
  Iterator iter = classes.entrySet().iterator();
  while (iter.hasNext()) {
    Map.Entry nextEntry = (Map.Entry)iter.next();
    DbClass dbclass = (DbClass)nextEntry.getValue();
    String classname = (String)nextEntry.getKey();
    String[] sourceLinkTypes = dbclass.sourceLinkTypes;
    for (int i=0; i<sourceLinkTypes.length; i++) {
      if (sourceLinkTypes[i].equals(linkType)) {
        list.add(classname);
      }
    }
  }

  legalLinkSources.put(linkType, list.toArray(new String[list.size()]));
}
/**
 * This mirrors loadLegalLinkSources but uses destinationLinkTypes. Its results are cached in
 * legalLinkDests.
 */
private void loadLegalLinkDests(String linkType) throws DatabaseException {
  HashSet list = new HashSet();
  
  Iterator iter = classes.entrySet().iterator();
  while (iter.hasNext()) {
    Map.Entry nextEntry = (Map.Entry)iter.next();
    DbClass dbclass = (DbClass)nextEntry.getValue();
    String classname = (String)nextEntry.getKey();
    String[] destLinkTypes = dbclass.destinationLinkTypes;
    for (int i=0; i<destLinkTypes.length; i++) {
      if (destLinkTypes[i].equals(linkType)) {
        list.add(classname);
      }
    }
  }

  legalLinkDests.put(linkType, list.toArray(new String[list.size()]));
}
/**
 * Rebuilds all nine cached arrays together, so any accessor that finds its array null refreshes
 * them all. It needs both the link descriptors and the class map to be loaded.
 */
private void initLinkLists() throws DatabaseException {
  if (logger.isDebugEnabled()) { logger.debug("Initializing link lists"); }

  Map linkdescs = getLinks();

  HashSet autoDeleteLinksHash = new HashSet();
  HashSet deleteAndRequiredLinksHash = new HashSet();
  HashSet requiredLinksHash = new HashSet();
  HashSet cascadeTraverseLinksHash = new HashSet();
  HashSet autoDeleteNotContainerLinksHash = new HashSet();
  HashSet deleteAndRequiredNotContainerLinksHash = new HashSet();
  HashSet ancestorLinksHash = new HashSet();
  HashSet containerTypesHash = new HashSet();
  HashSet docLinksHash = new HashSet();

  Iterator linkIter = linkdescs.values().iterator();
  while (linkIter.hasNext()) {
    DbLinkDesc desc = (DbLinkDesc)linkIter.next();
    if (desc.isAutoDeleteDestinations()) {
      autoDeleteLinksHash.add(desc.getLinkType());
    }
    if (desc.isRequiredBySource()) {
      requiredLinksHash.add(desc.getLinkType());
    }
  }

  xautoDeleteLinks = (String[])autoDeleteLinksHash.toArray(new String[autoDeleteLinksHash.size()]);
  xrequiredLinks = (String[])requiredLinksHash.toArray(new String[requiredLinksHash.size()]);

  // Union of the auto-delete and required link types, without duplicates.
  deleteAndRequiredLinksHash.addAll(autoDeleteLinksHash);
  deleteAndRequiredLinksHash.addAll(requiredLinksHash);
  xdeleteAndRequiredLinks = (String[])deleteAndRequiredLinksHash.toArray(new String[deleteAndRequiredLinksHash.size()]);

  docLinksHash.add("version");
  docLinksHash.add("rendition");

  //* Build container links array
  Iterator classIter = classes.entrySet().iterator();
  while (classIter.hasNext()) {
    Map.Entry nextEntry = (Map.Entry)classIter.next();
    DbClass dbclass = (DbClass)nextEntry.getValue();
    String classname = (String)nextEntry.getKey();
    String[] containerLinkTypes = dbclass.containerLinkTypes;
    if (containerLinkTypes != null) {
      for (int i=0; i<containerLinkTypes.length; i++) {
        containerTypesHash.add(containerLinkTypes[i]);
      }
    }
  }
  //* Version and rendition links shouldn't be considered container links
  containerTypesHash.removeAll(docLinksHash);
  xcontainerLinks = (String[])containerTypesHash.toArray(new String[containerTypesHash.size()]);

  //* Add containers links and doc links to cascade traverse
  cascadeTraverseLinksHash.addAll(containerTypesHash);
  cascadeTraverseLinksHash.addAll(docLinksHash);
  //* But never draft container or draft version
  cascadeTraverseLinksHash.remove("draftContainment");
  cascadeTraverseLinksHash.remove("draftVersion");
  xcascadeTraverseLinks = (String[])cascadeTraverseLinksHash.toArray(new String[cascadeTraverseLinksHash.size()]);

  //*  Add up the non-container links
  autoDeleteNotContainerLinksHash.addAll(autoDeleteLinksHash);
  autoDeleteNotContainerLinksHash.removeAll(containerTypesHash);
  xautoDeleteNotContainerLinks = (String[])autoDeleteNotContainerLinksHash.toArray(new String[autoDeleteNotContainerLinksHash.size()]);

  //* Add up the delete and required non-container links
  deleteAndRequiredNotContainerLinksHash.addAll(deleteAndRequiredLinksHash);
  deleteAndRequiredNotContainerLinksHash.removeAll(containerTypesHash);
  xdeleteAndRequiredNotContainerLinks = (String[])deleteAndRequiredNotContainerLinksHash.toArray(new String[deleteAndRequiredNotContainerLinksHash.size()]);

  //* Add up ancestor links
  ancestorLinksHash.addAll(containerTypesHash);
  ancestorLinksHash.addAll(docLinksHash);
  //* Draft links count as ancestor links too
  ancestorLinksHash.add("draftContainment");
  ancestorLinksHash.add("draftVersion");
  xancestorLinks = (String[])ancestorLinksHash.toArray(new String[ancestorLinksHash.size()]);

  //* Explicitly list all of the Document Mail links
  xdocumentMailLinks = new String[] {"version",
 				     "draftVersion",
 				     "rendition",
 				     "attachment",
 				     "nativeMessage"};
}
/**
 * Nulling these arrays forces the next accessor call to rebuild every list through initLinkLists.
 */
private void invalidateLinkLists() {
  if (logger.isDebugEnabled()) { logger.debug("Invalidating link lists"); }
  xautoDeleteLinks = null;
  xrequiredLinks = null;
  xdeleteAndRequiredLinks = null;
  xcascadeTraverseLinks = null;
  xautoDeleteNotContainerLinks = null;
  xdeleteAndRequiredNotContainerLinks = null;
  xcontainerLinks = null;
  xancestorLinks = null;
  xdocumentMailLinks = null;
}
/**
 * Every accessor below builds the lists lazily and returns the shared array directly, so callers
 * must not modify it.
 */
private String[] autoDeleteLinks() throws DatabaseException {
  if (xautoDeleteLinks == null) {
    initLinkLists();
  }
  return xautoDeleteLinks;
}
private String[] requiredLinks() throws DatabaseException {
  if (xrequiredLinks == null) {
    initLinkLists();
  }
  return xrequiredLinks;
}
private String[] deleteAndRequiredLinks() throws DatabaseException {
  if (xdeleteAndRequiredLinks == null) {
    initLinkLists();
  }
  return xdeleteAndRequiredLinks;
}
private String[] cascadeTraverseLinks() throws DatabaseException {
  if (xcascadeTraverseLinks == null) {
    initLinkLists();
  }
  return xcascadeTraverseLinks;
}
private String[] autoDeleteNotContainerLinks() throws DatabaseException {
  if (xautoDeleteNotContainerLinks == null) {
    initLinkLists();
  }
  return xautoDeleteNotContainerLinks;
}
private String[] deleteAndRequiredNotContainerLinks() throws DatabaseException {
  if (xdeleteAndRequiredNotContainerLinks == null) {
    initLinkLists();
  }
  return xdeleteAndRequiredNotContainerLinks;
}
private String[] containerLinks() throws DatabaseException {
  if (xcontainerLinks == null) {
    initLinkLists();
  }
  return xcontainerLinks;
}
private String[] ancestorLinks() throws DatabaseException {
  if (xancestorLinks == null) {
    initLinkLists();
  }
  return xancestorLinks;
}
private String[] documentMailLinks()  throws DatabaseException {
  if (xdocumentMailLinks == null) {
    initLinkLists();
  }
  return xdocumentMailLinks;
}
/**
 * Fills labelObject from the string table for this class and locale. Rows with an unrecognized
 * stringType are ignored. Any failure, including a null stringType, is wrapped in error 1524.
 */
private void getLabels(String className, Locale locale, DbClassLabels labelObject)
throws DatabaseException, DSException {
  ResultSet rs = null;

  try {
    if (logger.isDebugEnabled()) { logger.debug("Doing the string table query string as a prepared statement"); }
    rs = executeGetLabelsPS(className, locale);
    
    // No rows leaves labelObject unchanged. gotOne is set but never read.
    boolean gotOne = false;
    while (rs.next()) {
      gotOne = true;

      String stringType = rs.getString("stringType");
      String stringKey = rs.getString("stringKey");
      String stringValue = rs.getString("stringValue");
      
      if (stringType.equals("class name")) {
        labelObject.setClassName(stringValue);
      } else if (stringType.equals("class name plural")) {
        labelObject.setClassNamePlural(stringValue);
      } else if (stringType.equals("property name")) {
        labelObject.addPropertyLabel(stringKey, stringValue);
      } else if (stringType.equals("property help")) {
	labelObject.addPropertyHelp(stringKey, stringValue);
      }
    }

  } catch (Exception e) {
    logger.error("DbConnection.getLabels: caught exception " + e.getClass().getName() +
      " with message: " + e.getMessage());
    throw new DatabaseException(1524,
		      "getLabels ", e);
  } finally {
    try {
      if (rs != null) {
        rs.close();
      }
    } catch (SQLException sqle) {}
  }
}
    /**
     * Collects the labels of the given class, followed by those of "Object".
     * @throws DSException 
     * @throws DatabaseException  
     */
    public DbClassLabels getLabels(String className, Locale locale) throws DatabaseException,
            DSException {
        // Class labels are read first and "Object" labels second into one DbClassLabels, so what
        // the class defines is collected ahead of the inherited base labels.
        DbClassLabels labelObject = new DbClassLabels();
        getLabels(className, locale, labelObject);
        getLabels("Object", locale, labelObject);
        return labelObject;
    }
    /**
     * @throws DSException 
     * @throws DatabaseException 
     */
    public Map getLinkLabels(Locale locale) throws DatabaseException, DSException {
        Map linkLabels;
        ResultSet rs = null;
        try {
            linkLabels = new HashMap();
            // Every known link type gets an empty DbLinkLabels first, so string-table rows whose
            // key is a known link find an object to fill.
            Iterator linksIter = getLinks().keySet().iterator();
            while (linksIter.hasNext()) {
                linkLabels.put(linksIter.next(), new DbLinkLabels());
            }
            //query the string table for the links
            if (logger.isDebugEnabled()) {
                logger.debug("Doing the string table query string for links as a prepared statement");
            }
            rs = executeGetLinkLabelsPS(locale);
            while (rs.next()) {
                String stringType = rs.getString("stringType");
                String stringKey = rs.getString("stringKey");
                String stringValue = rs.getString("stringValue");
                // A stringKey that is not among getLinks() gives null here, and the setter below
                // then throws, which ends up as DatabaseException 1524.
                DbLinkLabels labelObj = (DbLinkLabels) linkLabels.get(stringKey);
                if (stringType.equals("link type name")) {
                    labelObj.setLinkName(stringValue);
                } else if (stringType.equals("link source name")) {
                    labelObj.addLinkSourceLabel(stringValue);
                } else if (stringType.equals("link source help")) {
                    labelObj.addLinkSourceHelp(stringValue);
                } else if (stringType.equals("link destination name")) {
                    labelObj.addLinkDestinationLabel(stringValue);
                } else if (stringType.equals("link destination help")) {
                    labelObj.addLinkDestinationHelp(stringValue);
                } else {
                    logger.info("WARNING: got something else while looking for link labels: " + stringType);
                }
                // Re-putting the same object under the same key leaves the map unchanged; it only
                // keeps the entry in place.
                linkLabels.put(stringKey, labelObj);
            }
            return linkLabels;
        } catch (Exception e) {
            logger.error("DbConnection.getLinkLabels: caught exception "
                    + e.getClass().getName() + " with message: " + e.getMessage());
            throw new DatabaseException(1524, "getLinkLabels ", e);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException sqle) {}
        }
    }
    /**
     * @throws DatabaseException 
     */
    private String getStringTableString(String stringType, String stringKey,
            String applicableClass, Locale locale) throws DatabaseException {
        //Note:  StringKeys can only be 64 characters, so shorten it if necessary
        if (stringKey.length() > 64) {
            stringKey = Integer.toString(stringKey.hashCode());
        }
        if (logger.isDebugEnabled()) {
            logger.debug("Doing the getStringTableString query string as a prepared statement");
        }
        ResultSet rs = null;
        try {
            rs = executeGetStringTableStringPS(stringKey,stringType,locale);
            if (rs.next()) {
                return rs.getString("stringValue");
            } else // no match
            {
                return null;
            }
        } catch (Exception e) {
            logger.error("DbConnection.getStringTableString: caught exception "
                    + e.getClass().getName() + " with message: " + e.getMessage());
            throw new DatabaseException(1500, "getStringTableString ", e);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException sqle) {}
        }
    }
    /**
     * @throws DSAuthorizationException 
     * @throws DatabaseException 
     */
    private void setStringTableString(String stringType, String stringKey,
            String applicableClass, Locale locale, String value, DbMembership caller) throws DatabaseException, DSAuthorizationException {
		//Note:  StringKeys can only be 64 characters, so shorten it if necessary
		if( stringKey.length() > 64 ) {
			stringKey = Integer.toString( stringKey.hashCode() );
		}
        Statement st = getStatement();
		ArrayList batchStrings = new ArrayList();
        try {
            // first, does the string exist?
            boolean stringExists = false;
            // The existence check only decides whether a DELETE is queued ahead of the INSERT; a
            // lookup failure is swallowed and treated as "not there", so only the INSERT runs.
            try {
                stringExists = getStringTableString( stringType, stringKey,
                                                     applicableClass, locale ) != null;
            } catch( Exception e ) {
                // a failed lookup counts as not existing
            }
            if( logger.isDebugEnabled() ) {
                logger.debug( "does the string exist? " + stringExists );
            }

            // The DELETE is queued before the INSERT in the same batch, so the old row is gone
            // before the new one is added; reversing the order would remove the value just
            // written.
            if( stringExists ) {
                //if so, delete that string entry
                StringBuilder delete = new StringBuilder();
                delete.append( "DELETE FROM StringTable " );
                delete.append( "WHERE ( locale = '" );
                delete.append( Utils.escapePropValue( String.valueOf( locale ) ) );
                delete.append( "' AND stringType = '" );
                delete.append( Utils.escapePropValue( stringType ) );
                delete.append( "' AND stringKey = '" );
                delete.append( Utils.escapePropValue( stringKey ) );
                delete.append( "' AND applicableClass = '" );
                delete.append( Utils.escapePropValue( applicableClass ) );
                delete.append( "' )" );
                if( logger.isDebugEnabled() ) {
                    logger.debug( "Here's the setStringTableString DELETE statement: " + delete.toString() );
                }
                try {
                    batchStrings.add( delete.toString() );
                } catch( Exception e ) {
                    logger.error( "double rats.  Got an exception: " + e.getClass().getName() + " with this message: " + e.getMessage() );
                    throw new DatabaseException( 1510, "unable to remove - setStringTableString/insert",
                                                 e );
                }
            }

            //now to make an insert statement
            StringBuilder update = new StringBuilder();

            // Insert the label into the String table
            update.append( "INSERT INTO StringTable VALUES ( '" );
            update.append( Utils.escapePropValue( String.valueOf( locale ) ) );
            update.append( "', '" );
            update.append( Utils.escapePropValue( stringType ) );
            update.append( "', '" );
            update.append( Utils.escapePropValue( applicableClass ) );
            update.append( "', '" );
            update.append( Utils.escapePropValue( stringKey ) );
            // SQLServer and MSDE get an N'' literal so the value is sent as Unicode, matching the
            // NVARCHAR columns typeMapper produces for those providers.
            if( providerName.equals( "SQLServer" ) || providerName.equals( "MSDE" ) ) {
                update.append( "', N'" );
            } else {
                update.append( "', '" );
            }
            update.append( Utils.escapePropValue( value ) );
            update.append( "' )" );
            if( logger.isDebugEnabled() ) {
                logger.debug( "Here's the setStringTableString UPDATE string: " + update.toString() );
            }
            try {
                batchStrings.add( update.toString() );
				// Both statements go through one retryable batch call; any failure is reported as
				// DatabaseException 1510 and the statement is closed in the finally block.
				retryableExecuteBatch( st, batchStrings );
            } catch( Exception e ) {
                logger.error( "rats.  Got an exception: " + e.getClass().getName() + " with this message: " + e.getMessage() );
                throw new DatabaseException( 1510, "unable to insert - setStringTableString/update", e );
            }
        } finally {
            try {
                st.close();
            } catch (SQLException sqle) {}
        }
    }
    /**
     * @throws DSAuthorizationException 
     * @throws DatabaseException 
     */
    public void setClassLabel(String className, String label, Locale locale, DbMembership caller) throws DatabaseException, DSAuthorizationException {
        //if it already exists in the string table, replace it
        //otherwise, insert a new label into the string table
        setStringTableString("class name", className, className, locale, label, caller);
    }
    /**
     * @throws DSAuthorizationException 
     * @throws DatabaseException 
     */
    public void setClassLabelPlural(String className, String label, Locale locale, DbMembership caller)  throws DatabaseException, DSAuthorizationException {
        //if it already exists in the string table, replace it
        //otherwise, insert a new label into the string table
        setStringTableString("class name plural", className, className, locale, label, caller);
    }
    /**
     * @throws DSAuthorizationException 
     * @throws DatabaseException 
     */
    public void setLinkTypeLabel(String linkType, String label, Locale locale, DbMembership caller)  throws DatabaseException, DSAuthorizationException {
        //if it already exists in the string table, replace it
        //otherwise, insert a new label into the string table
        setStringTableString("link type name", linkType, "", locale, label, caller);
    }
    /**
     * @throws DSAuthorizationException 
     * @throws DatabaseException 
     */
    public void setLinkSourceLabel(String linkType, String label, Locale locale, DbMembership caller)  throws DatabaseException, DSAuthorizationException {
        //if it already exists in the string table, replace it
        //otherwise, insert a new label into the string table
        setStringTableString("link source name", linkType, "", locale, label, caller);
    }
    /**
     * @throws DSAuthorizationException 
     * @throws DatabaseException 
     */
    public void setLinkSourceHelp(String linkType, String help, Locale locale, DbMembership caller)  throws DatabaseException, DSAuthorizationException {
        //if it already exists in the string table, replace it
        //otherwise, insert a new label into the string table
        setStringTableString("link source help", linkType, "", locale, help, caller);
    }
    /**
     * @throws DSAuthorizationException 
     * @throws DatabaseException 
     */
    public void setLinkDestinationLabel(String linkType, String label, Locale locale, DbMembership caller)  throws DatabaseException, DSAuthorizationException {
        //if it already exists in the string table, replace it
        //otherwise, insert a new label into the string table
        setStringTableString("link destination name", linkType, "", locale, label, caller);
    }
    /**
     * @throws DSAuthorizationException 
     * @throws DatabaseException 
     */
    public void setLinkDestinationHelp(String linkType, String help, Locale locale, DbMembership caller)  throws DatabaseException, DSAuthorizationException {
        //if it already exists in the string table, replace it
        //otherwise, insert a new label into the string table
        setStringTableString("link destination help", linkType, "", locale, help, caller);
    }
    /**
     * @throws DSAuthorizationException 
     * @throws DatabaseException 
     * note:  propDescFullName will be something like RichTextContent.richTextVersion
     */
    public void setPropDescLabel(String propDescFullName, String label, Locale locale, DbMembership caller)  throws DatabaseException, DSAuthorizationException {
        //if it already exists in the string table, replace it
        //otherwise, insert a new label into the string table
        String className = propDescFullName.substring( 0,
                propDescFullName.indexOf( "." ) );
        setStringTableString( "property name", propDescFullName, className,
                locale, label, caller );
    }
    /**
     * @throws DSAuthorizationException 
     * @throws DatabaseException 
     * note:  propDescFullName will be something like RichTextContent.richTextVersion
     */
    public void setPropDescHelp(String propDescFullName, String help, Locale locale, DbMembership caller)  throws DatabaseException, DSAuthorizationException {
        //if it already exists in the string table, replace it
        //otherwise, insert a new label into the string table
        String className = propDescFullName.substring( 0,
                propDescFullName.indexOf( "." ) );
        setStringTableString( "property help", propDescFullName, className,
                locale, help, caller );
    }
    /**
     * @throws DSException 
     */
    public String[] getLabelLanguages() throws DSException {
        String[] languages;
        ResultSet rs = null;
        try {
            rs = executeGetLabelLanguagesPS();
            ArrayList labels = new ArrayList();
            while (rs.next()) {
                labels.add(rs.getString("locale"));
            }
            languages = (String[]) labels.toArray(new String[labels.size()]);
            return languages;
        } catch (SQLException e) {
            logger.error("DbConnection.ownedContentSize: caught exception "
                    + e.getClass().getName() + " with message: " + e.getMessage());
            throw new DatabaseException(1502, "Error enumerating SQL result",
                    e);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException sqle) {}
        }
    }
    /**
     * Variables for getUniqueColumnName
     */
    private static int LEGAL_COLUMN_NAME_LENGTH = 30;
    /**
     * private helper method for getUniqueColumnName.
     * It receives a class name and a property name to mash
     * together to make a column name.  That combo, separated
     * by an underbar, may be longer than 30 characters though,
     * which is illegal in many relational DBMS's.
     *
     * This method shrinks things so that the full mashup
     * still fits within those limits.
     */

    private String makeColumnNameLegalLength( String className,
                                             String propName ) {
        String theClass = className;
        String theProp = propName;
        int truncateClassHere = theClass.length();
        int truncatePropHere = theProp.length();

        // The class part is cut one character at a time until it is a single character; only then
        // is the property part cut. With the limit of 30, "VeryLongClassNameForTesting" + "_" +
        // "title" (33 chars) becomes "VeryLongClassNameForTest_title" (30 chars).
        while( (theClass + "_" + theProp).length() > LEGAL_COLUMN_NAME_LENGTH ) {
            if( theClass.length() > 1 ) {
                truncateClassHere--;
                theClass = theClass.substring( 0, truncateClassHere );
            } else {
                truncatePropHere--;
                theProp = theProp.substring( 0, truncatePropHere );
            }
        }
        return (theClass + "_" + theProp);
    }
    /**
     * @param finalColumns - Class/Propdesc name pairs against final database col names.
     * @param className - Class whose final database column this is.
     * @param propName - Property whose final database column this is.
     * @param currentColumnName - This is the current column name, if any.
     *                            if this isn't null, then check to see that it is still
     *                            valid.  If this is the right column name, just return it.
     * @return - something which ends up with a value which you can plug as a database
     *           column name and which is derived from a combo of the classname and property
     *           name.  These are sensitive to collisions, case, and length.
     */
    private String getUniqueColumnName( Map finalColumns, String className,
                                        String propName, String currentColumnName ) {
        // An existing column name is kept when it has no underbar, or when the text before its
        // first underbar is not a prefix of the class name, i.e. it was not built from this class.
        if( currentColumnName != null ) {
            //if the current column name is unprefixed or does not have the className in it
            //send back the current column name
            int underbarIndex = currentColumnName.indexOf( "_" );
            if( underbarIndex == -1 ) {
                return currentColumnName;
            } else {
                String couldBeClassName = currentColumnName.substring( 0, underbarIndex );
                // startsWith is used because makeColumnNameLegalLength may have shortened the
                // class part, e.g. column "Doc_title" still belongs to class "Document".
                if( !className.startsWith( couldBeClassName ) ) {
                    return currentColumnName;
                }
            }
        }

          //otherwise, find a new, unique one.
          String longPropName = className + "." + propName;
          boolean keepTrying;

          // Builds first candidate column name:
          String columnName = makeColumnNameLegalLength( className, propName );

          // When a column name collision occurs, I'll try making new column names
          // by prefixing some other character combination to make things unique.
          // First, I'll prefix the property name with the number 2
          int tries = 2;

          while( true ) {
              keepTrying = false;
              Iterator iter = finalColumns.entrySet().iterator();
              while( iter.hasNext() ) {
                  Map.Entry nextEntry = (Map.Entry) iter.next();
                  // A match counts as a collision only when it belongs to a different
                  // Class.Property key, so a property that already owns this column name gets it
                  // back.
                  if( nextEntry.getValue().equals( columnName ) &&
                          !nextEntry.getKey().equals( longPropName ) ) {
                      keepTrying = true;
                      break;
                  }
              }
              if( !keepTrying ) {
                  return columnName;
              }

              //concatenate number "tries" with the label and truncate it to 30 characters
              columnName = makeColumnNameLegalLength( className,
                      Integer.toString( tries++ ) + propName );
          }
    }
    /**
     * This method is a wrapper for the other typeMapper
     * method.  It breaks a PropDesc up into its two relevant
     * fields, type and size.
     *
     * Returns the SQL data type that this PropDesc's .class
     * would map to with the given vendor.  This value should
     * be something like "VARCHAR( 1000 )".
     */
     private String typeMapper( DSPropDesc propDesc ) {
        int size = 0;

         // These six types are the string-like ones (see isStringLike) and are cast to
         // DSStringPropDesc to read their size; the other types pass size 0, which typeMapper
         // ignores.
         if( ( ( propDesc.getType() == 10 ) ||
                 ( propDesc.getType() == 12 ) ||
                 ( propDesc.getType() == 13 ) ||
                 ( propDesc.getType() == 16 ) ||
                 ( propDesc.getType() == 15 ) ||
                 ( propDesc.getType() == 14 ) ) ) {
             size = ((DSStringPropDesc) propDesc).size();
         }
         return typeMapper(propDesc.getType(), size, providerName);
     }
    /**
     * Returns the SQL data type that this PropDesc type
     * would map to with the given vendor.  This value should
     * be something like "VARCHAR( 1000 )".
     *
     * If the type is string-like then size is used
     * to size the containing column, and it is ignored otherwise.
     */
     public static String typeMapper( int type, int size, String theProviderName ) {
         // Unknown types return the text "BAD DATA TYPE" rather than throwing, so callers get a
         // string that the database will reject in DDL.
         switch( type ) {

             case 10:
             case 12:
             case 13:
             case 16:
             case 14:
             case 15:
                 // SQLServer and MSDE use NVARCHAR for Unicode storage; all other providers get
                 // VARCHAR of the same size.
                 if( theProviderName.equals( "SQLServer" ) ||
                         theProviderName.equals( "MSDE" ) ) {
                     return "NVARCHAR( " + Integer.toString(size) + " )";
                 } else {
                     return "VARCHAR( " + Integer.toString(size) + " )";
                 }

             case 11:
                 if( theProviderName.equals( "SQLServer" ) ||
                         theProviderName.equals( "MSDE" ) ) {
                     return "ntext";
                 } else if( theProviderName.equals( "Oracle" ) ) {
                     return "CLOB";
                 } else
                     return "text";

             case 1:
                 return "INTEGER";

             // Type 20 is the menu type (cast to DSMenuPropDesc in getRemovedPropStrings) and is
             // always stored as a 2000-character string column.
             case 20:
                 if( theProviderName.equals( "SQLServer" ) ||
                         theProviderName.equals( "MSDE" ) ) {
                     return "NVARCHAR( 2000 )";
                 } else {
                     return "VARCHAR( 2000 )";
                 }

             case 2:
                 return "FLOAT";

             case 3:
                 return "NUMERIC(1)";

             case 4:
                 if( theProviderName.equals( "Oracle" ) ) {
                     return "DATE";
                 } else if( theProviderName.equals( "SQLServer" ) ||
                     theProviderName.equals( "MSDE" ) ) {
                     return "DATETIME";
                 } else {
                     return "TIMESTAMP";
                 }

             default:
                 return "BAD DATA TYPE";
         }
     }
    /**
     * The object removedDesc is about to be lost, so prepare to
     * remove its corresponding string table entries.
     * Adds a {class name, string key} pair to losingStrings for the
     * property itself and for its second-level entries, such as
     * boolean words or menu items.
     */

    private void getRemovedPropStrings( ArrayList losingStrings,
                                        DbClass removedClass,
                                        DSPropDesc removedDesc ) {
        //get the ones concerned with just the property
        losingStrings.add( new String[]{ removedClass.name,
                                         removedDesc.getFullName() } );
        //get any bools if it is a bool
        if( removedDesc.getType() == 3 ) {
            losingStrings.add( new String[]{ removedClass.name,
                                             removedDesc.getFullName() + ".true" } );
            losingStrings.add( new String[]{ removedClass.name,
                                             removedDesc.getFullName() + ".false" } );
        } else if( removedDesc.getType() == 20 ) {
            //if it is a menu type, remove stringtable entries like
            //     GeneralParam.paramType.Text - paramType is a menu with Text as one of its values
            String[] menuItems = ((DSMenuPropDesc)removedDesc).getMenuItems();
            for( int i = 0; i < menuItems.length; i++ ) {
                losingStrings.add( new String[]{ removedClass.name,
                                                 removedDesc.getFullName() + "." + menuItems[ i ] } );
            }
        }

    }
	/**
	 * Repairs data after a schema change: values of removed menu items are replaced
	 * with the default value (or deleted for multi-valued properties without a default),
	 * and values outside new min and max bounds are set to those bounds.
	 */
	 private boolean fixupErrantMenus( Statement st, ArrayList missingMenuPropValues,
											ArrayList minChanges,
											ArrayList maxChanges, String tableName ) throws DatabaseException {
		boolean somethingChanged = false;
		 for (int i = 0; i < missingMenuPropValues.size(); i++) {
			String missingMenuValue = (String)missingMenuPropValues.get( i );

			// Each entry is "Class.prop.menuValue.default", split at the first three dots; the
			// default is everything after the third dot, so it may itself contain dots, but the
			// menu value may not.
			int dot1At = missingMenuValue.indexOf( "." );
			String className = missingMenuValue.substring( 0, dot1At );
			int dot2At = missingMenuValue.indexOf( ".", dot1At + 1 );
			String propName = missingMenuValue.substring( dot1At + 1, dot2At );
			int dot3At = missingMenuValue.indexOf( ".", dot2At + 1 );
			String menuValue = missingMenuValue.substring( dot2At + 1, dot3At );
			String defaultValue = missingMenuValue.substring( dot3At + 1 );
 			// An empty default becomes the SQL literal null; otherwise it is quoted and escaped.
 			if( defaultValue.equals( "" ) ) {
				defaultValue = "null";
			} else {
				defaultValue = "'" + Utils.escapePropValue( defaultValue ) + "'";
			}

			// Properties with their own column are updated in the class table; the rest live as
			// rows in DSProp_table, where a missing default deletes the rows instead of setting
			// them to null.
			if( Utils.hasColumnMapping( className + "." + propName, className, null, getClasses() ) ) {
				String columnName = Utils.columnName( className + "." + propName, className, getClasses() );
				String query = "UPDATE " + tableName + " SET " + columnName + " = " + defaultValue +
							   " WHERE " + columnName + " = '" + Utils.escapePropValue( menuValue ) + "'";
				if( logger.isDebugEnabled() ) {
					logger.debug( "Here's a modifySchema SV missing menu update: " + query );
				}
				try {
					currentQuery = query;
					st.executeUpdate( query );
					somethingChanged = true;
				} catch (SQLException e) {
					logger.error("DbConnection.modifySchema: caught exception " +
								  e.getClass().getName() + " with message: " + e.getMessage() +
								  ", on this update: " + query );
					throw new DatabaseException( 1501, "Error updating for missing SV menus", e);
				}
			} else {
				StringBuilder update = new StringBuilder();
				if( defaultValue.equals( "null" ) ) {
					//It's a delete.
					update.append( "DELETE FROM DSProp_table WHERE handle_class = " );
					update.append( ClassIDMapper.fromClassName( className ) );
					update.append( " AND propName = '" );
					update.append( Utils.escapePropValue( propName ) );
					update.append( "' AND stringVal = '" );
					update.append( Utils.escapePropValue( menuValue ) );
					update.append( "'" );
				} else {
					// update
					update.append( "UPDATE DSProp_table SET stringVal = " );
					update.append( defaultValue );
					update.append( " WHERE handle_class = " );
					update.append( ClassIDMapper.fromClassName( className ) );
					update.append( " AND propName = '" );
					update.append( Utils.escapePropValue( propName ) );
					update.append( "' AND stringVal = '" );
					update.append( Utils.escapePropValue( menuValue ) );
					update.append( "'" );
				}
				if( logger.isDebugEnabled() ) {
					logger.debug( "Here's a modifySchema MV missing menu update: " + update.toString() );
				}
				try {
					currentQuery = update.toString();
					st.executeUpdate( update.toString() );
					somethingChanged = true;
				} catch (SQLException e) {
					logger.error("DbConnection.modifySchema: caught exception " +
								  e.getClass().getName() + " with message: " + e.getMessage() +
								  ", on this update: " + update.toString() );
					throw new DatabaseException( 1501, "Error updating for missing MV menus", e);
				}
			}
		 }
		 //clamp values to the new Min and Max Values
		 for (int i = 0; i < minChanges.size(); i++) {
			String minChange = (String)minChanges.get( i );

			// Min and max entries are comma separated: "Class,prop,oldValue,newValue"; oldValue is
			// parsed but not used in the update.
			int dot1At = minChange.indexOf( "," );
			String className = minChange.substring( 0, dot1At );
			int dot2At = minChange.indexOf( ",", dot1At + 1 );
			String propName = minChange.substring( dot1At + 1, dot2At );
			int dot3At = minChange.indexOf( ",", dot2At + 1 );
			String oldValue = minChange.substring( dot2At + 1, dot3At );
			String newValue = minChange.substring( dot3At + 1 );

			String columnName = Utils.columnName( className + "." + propName, className, getClasses() );
			// The bound is compared as a quoted literal, so the database applies its own
			// comparison and conversion for the column type.
			String query = "UPDATE " + tableName + " SET " + columnName +
					" = '" + Utils.escapePropValue( newValue ) + "' WHERE " + columnName + " < '" + Utils.escapePropValue( newValue ) + "'";
			if( logger.isDebugEnabled() ) {
				logger.debug( "Here's a modifySchema busted MIN value update: " + query );
			}

			try {
				currentQuery = query;
				st.executeUpdate( query );
				somethingChanged = true;
			} catch (SQLException e) {
				logger.error("DbConnection.modifySchema: caught exception " +
							  e.getClass().getName() + " with message: " + e.getMessage() +
							  " on this update: " + query );
				throw new DatabaseException( 1501, "Error querying for bad min values", e);
			}
		 }

		 for (int i = 0; i < maxChanges.size(); i++) {
			String maxChange = (String)maxChanges.get( i );

			int dot1At = maxChange.indexOf( "," );
			String className = maxChange.substring( 0, dot1At );
			int dot2At = maxChange.indexOf( ",", dot1At + 1 );
			String propName = maxChange.substring( dot1At + 1, dot2At );
			int dot3At = maxChange.indexOf( ",", dot2At + 1 );
			String oldValue = maxChange.substring( dot2At + 1, dot3At );
			String newValue = maxChange.substring( dot3At + 1 );
			String columnName = Utils.columnName( className + "." + propName, className, getClasses() );
			String query = "UPDATE " + tableName + " SET " + columnName +
					" = '" + Utils.escapePropValue( newValue ) + "' WHERE " + columnName + " > '" + Utils.escapePropValue( newValue ) + "'";

			if( logger.isDebugEnabled() ) {
				logger.debug( "Here's a modifySchema busted MAX value query: " + query );
			}
			try {
				currentQuery = query;
				st.executeUpdate( query );
				somethingChanged = true;
			} catch (SQLException e) {
				logger.error("DbConnection.modifySchema: caught exception " +
							  e.getClass().getName() + " with message: " + e.getMessage() +
							  ", on this update: " + query );
				throw new DatabaseException( 1501, "Error querying for bad max values", e);
			}
		 }
		// True when at least one statement ran, even if it matched no rows.
		return somethingChanged;
    }
	/**
	 * Whether the given property type is stored like a sized string.
	 */
	 private boolean isStringLike( int propDescType ) {
		return ( ( propDescType == 16 ) ||
				 ( propDescType == 12  ) ||
				 ( propDescType == 13 ) ||
				 ( propDescType == 14 ) ||
				 ( propDescType == 10 ) ||              
				 ( propDescType == 15 ) );
    }
	/**
	 * helper method.  Checks the given columnMap to see if any of its values matches the given
	 * columnName.
	 */
	 private static boolean haveColumn( Map columnMap, final String columnName ) {
		// Only the map's values are compared, so this checks whether any property already uses
		// columnName, whatever its key.
		Iterator iter = columnMap.values().iterator();
		while ( iter.hasNext() ) {
			String nextValue = (String) iter.next();
			if( nextValue.equals( columnName ) ) {
				return true;
			}
		}
		return false;
    }
    /**
     * Applies a batch of schema changes. Change types: 1 create class, 2 remove class, 3 edit
     * class, 4 edit property descriptors, 5 create link, 6 remove link, 7 edit link. All
     * cross-change checks run before anything is written, so a conflicting batch fails with
     * nothing applied.
     */
    public DSModifySchemaReport modifySchema(
            DbConnection.SchemaChangeElement[] changes,
            DbMembership caller,
            boolean systemInAdminMode)
            throws DatabaseException, DSAuthorizationException, DSBadStateException {
        // Is this just a linkDesc change?  If so, there's much less to do.
        boolean doingClassOrPropChange = false;
        // Link-only batches never force a main table rebuild; this flag decides whether link data
        // is saved and reloaded.
        boolean doingLinkChange = false;

        // validate the requested changes against each other before applying any of them
        for (int i = 0; i < changes.length; ++i) {
            // class create: the name must be short enough, unused, not the "File" alias,
            // and not created twice or otherwise changed in the same request
            if (changes[i].changeType == 1) {
                // Class names longer than 32 characters are rejected with code 1530 before any
                // other check.
                if ((changes[i].newClass.name).length() > 32) {
                    throw new DatabaseException(
                            1530,
                            "This name exceeds 32 characters: " + changes[i].newClass.name);
                }
                doingClassOrPropChange = true;
                // Checked against the currently loaded classes, so a name removed earlier in the
                // same batch still counts as existing.
                if (getClasses().get(changes[i].newClass.name) != null) {
                    throw new DatabaseException(
                            1506,
                            "Can't create this class because it exists already: " + changes[i].newClass.name);
                }
                // "File" is reserved as an alias of the Document class
                if (changes[i].newClass.name.equals("File")) {
                    throw new DatabaseException(
                            1506, "File is already used as an alias for the Document class.");
                }
                // check for duplicate creates, or creates and other changes to the same class
                for (int j = 0; j < changes.length; ++j) {
                    // A class created in this batch may not appear in any other change of the
                    // batch, whether as a create or as the target of a remove or edit.
                    if (j != i) {
                        if (changes[j].changeType == 1
                                && changes[j].newClass.name.equals(changes[i].newClass.name)) {
                            throw new DatabaseException(
                                    1505, "Duplicate creates: " + changes[j].newClass.name);
                        }
                        if (changes[j].changeType != 1
                                && changes[j].className.equals(changes[i].newClass.name)) {
                            throw new DatabaseException(
                                    1507,
                                    "Cannot create and modify a class at the same time: " + changes[i].newClass.name);
                        }
                    }
                }
            }
            // class remove: no other change may touch the same class
            if (changes[i].changeType == 2) {
                doingClassOrPropChange = true;
                for (int j = 0; j < changes.length; ++j) {
                    // Any other change naming this class, of any type, conflicts with its removal.
                    if (j != i && changes[j].className.equals(changes[i].className)) {
                        throw new DatabaseException(
                                1507, "Cannot remove and also edit a class: " + changes[i].className);
                    }
                }
            }
            // class edit: the same class can't be edited twice
            if (changes[i].changeType == 3) {
                doingClassOrPropChange = true;
                for (int j = 0; j < changes.length; ++j) {
                    if (j != i
                            && changes[j].changeType == 3
                            && changes[j].className.equals(changes[i].className)) {
                        throw new DatabaseException(
                                1507, "Cannot submit two changes to the same class: " + changes[i].className);
                    }
                }

            }
            // property edit: no property may appear twice among the modify, add and remove lists
            if (changes[i].changeType == 4) {
                // Names from modify, add and remove share one list, so a property may appear only
                // once across all three arrays of this change.
                doingClassOrPropChange = true;
                // ArrayList of strings
                ArrayList containsTester = new ArrayList();
                // check for duplicate modifys
                if (changes[i].modify != null) {
                    for (int j = 0; j < changes[i].modify.length; ++j) {
                        if (containsTester.contains(changes[i].modify[j].getName())) {
                            throw new DatabaseException(
                                    1507,
                                    "Prop Desc editing cannot edit the same property in two places: "
                                            + changes[i].modify[j].getName());
                        }

                        // Type 1 is treated as an integer descriptor here; the cast depends on
                        // that.
                        if (changes[i].modify[j].getType() == 1) {
                            DSIntegerPropDesc ipd = (DSIntegerPropDesc) changes[i].modify[j];
                            if (logger.isDebugEnabled()) {
                                logger.debug(
                                        "Here's the name of an integer property to be modified: "
                                                + ipd.getName()
                                                + " and here's its min: "
                                                + ipd.getMinValue()
                                                + " and here's its max: "
                                                + ipd.getMaxValue());
                            }
                        }

                        containsTester.add(changes[i].modify[j].getName());
                    }
                }
                // check for duplicate adds
                if (changes[i].add != null) {
                    for (int j = 0; j < changes[i].add.length; ++j) {
                        if (containsTester.contains(changes[i].add[j].getName())) {
                            throw new DatabaseException(
                                    1507,
                                    "Prop Desc editing cannot edit the same property in two places: "
                                            + changes[i].add[j].getName());
                        }
                        containsTester.add(changes[i].add[j].getName());
                    }
                }
                // check for duplicate removes
                if (changes[i].remove != null) {
                    for (int j = 0; j < changes[i].remove.length; ++j) {
                        // Remove entries are compared as given, so "Class.prop" and "prop" for the
                        // same property are not caught as duplicates here.
                        if (containsTester.contains(changes[i].remove[j])) {
                            throw new DatabaseException(
                                    1507,
                                    "Prop Desc editing cannot edit the same property in two places: "
                                            + changes[i].remove[j]);
                        }
                        containsTester.add(changes[i].remove[j]);
                    }
                }
            }
            // link create: make sure it doesn't already exist.
            if (changes[i].changeType == 5) {
                doingLinkChange = true;
                // Existing link types are checked against the loaded links; a duplicate create
                // within the batch is caught by the loop below.
                if (getLinks().get(changes[i].newLinkDesc.linkType) != null) {
                    throw new DatabaseException(
                            1531,
                            "Can't create this linkType because it exists already: " + changes[i].newLinkDesc.linkType);
                }
                // check for duplicate creates, or creates and other changes to the same link
                for (int j = 0; j < changes.length; ++j) {
                    if (j != i) {
                        if (changes[j].changeType == 5
                                && changes[j].newLinkDesc.linkType.equals(changes[i].newLinkDesc.linkType)) {
                            throw new DatabaseException(
                                    1505, "Duplicate creates: " + changes[j].newLinkDesc.linkType);
                        }
                        // A link created in this batch may not also be removed (6) or edited (7)
                        // in the same batch.
                        if ((changes[j].changeType == 6
                                        || changes[j].changeType == 7)
                                && changes[j].linkType.equals(changes[i].newLinkDesc.linkType)) {
                            throw new DatabaseException(
                                    1507,
                                    "Cannot create and modify or remove a linkDescriptor at the same time: "
                                            + changes[i].newLinkDesc.linkType);
                        }
                    }
                }
            }
            // link remove: the same link can't also be edited
            if (changes[i].changeType == 6) {
                doingLinkChange = true;
                for (int j = 0; j < changes.length; ++j) {
                    // Only edits conflict with a remove; a second remove of the same link is not
                    // rejected here.
                    if (j != i
                            && changes[j].changeType == 7
                            && changes[j].linkType.equals(changes[i].linkType)) {
                        throw new DatabaseException(
                                1507, "Cannot remove and also edit a linkDescriptor: " + changes[i].linkType);
                    }

                }
            }
            // link edit: the same link can't be edited twice
            if (changes[i].changeType == 7) {
                doingLinkChange = true;
                for (int j = 0; j < changes.length; ++j) {
                    if (j != i
                            && changes[j].changeType == 7
                            && changes[j].linkType.equals(changes[i].linkType)) {
                        throw new DatabaseException(
                                1507,
                                "Cannot submit two changes to the same linkDescriptor: " + changes[i].linkType);
                    }
                }
            }
        }

        // Working copy of the schema. Changes are applied to it in memory and only written out
        // after every database check passes.
        Map finalClasses = _loadClasses();
        // keeping a list of classes to be added for the NextId
        ArrayList addedTheseClasses = new ArrayList();
        // these are classes that are physically removed
        ArrayList removedTheseClasses = new ArrayList();

        // names of the classes whose instances must not be records, because their
        // columns are dropped or change type
        HashSet recordAffectedClasses = new HashSet();
        // we'll use the winners and newbees lists to see what makes it over to the new table
        ArrayList winners = new ArrayList();
        // Fully qualified "Class.prop" names of new properties; each gets a fresh column in the
        // rebuilt table.
        ArrayList newbees = new ArrayList();
        // new list of those strings to delete from the stringTable
        ArrayList losingStrings = new ArrayList();
        // new list of those strings to clone - ArrayList of string triplets
        ArrayList clonedStrings = new ArrayList();
        // menu values dropped from menu properties - changingClass    changingProp    changingValue
        ArrayList losingSVMenuValues = new ArrayList();
        // Each entry holds { className, propName, menuValue } for menu values dropped from a
        // multi-valued menu property.
        ArrayList losingMVMenuValues = new ArrayList();
        // new aggregator : final link list
        Map finalLinkDescs = _loadLinkDescs();
        // list of removed linkType names
        ArrayList removedTheseLinks = new ArrayList();
        // Set by any change that adds, removes or resizes a column. When true, DSObject_table is
        // rebuilt through a temporary table, and admin mode is required.
        boolean doMainTableChange = false;

        // Fully qualified names whose DSProp_table rows are deleted once the new table is built.
        ArrayList losingMVProperties = new ArrayList();
        // Existing properties changed from optional to required; instances with no value get the
        // default.
        ArrayList newlyRequiredProps = new ArrayList();
        // Newly added properties that are required; every existing instance of the class is
        // affected.
        ArrayList newRequiredProps = new ArrayList();
        // iterate over the classes, and the propDescs and if it's the declaredClassName, add it to the winners list
        for (Iterator iter = finalClasses.values().iterator(); iter.hasNext(); ) {
            DbClass nextClass = (DbClass) iter.next();
            for (int i = 0; i < nextClass.propDescs.length; ++i) {
                // Only a property's declaring class contributes it, so an inherited property is
                // counted once, as a column of its declaring class.
                if (nextClass.name.equals(nextClass.propDescs[i].getDeclaredClassName())) {
                    winners.add(nextClass.name + "." + nextClass.propDescs[i].getName());
                }
            }
        }

        for (int i = 0; i < changes.length; ++i) {
            if (logger.isDebugEnabled()) {
                logger.debug("DbConnection.modifySchema: doing change #" + changes[i].changeType);
            }
            switch (changes[i].changeType) {
                // edit class
                case 3 :
                    {
	                    // Edits the class-level settings and keeps the current propDescs.
	                    // Instantiable, link types and canBeRecord always take the requested
	                    // values; cloneable and displaySequence keep their current values unless
	                    // the change asks otherwise.
	                    DbClass classToChange = (DbClass) finalClasses.get(changes[i].className);
	                    boolean cloneable =
	                            (changes[i].careAboutCloneable ? changes[i].cloneable : classToChange.cloneable);
	                    DSDisplaySequence[] displaySequence = classToChange.displaySequence;
	                    if (changes[i].careAboutDisplaySequence) {
	                        if (changes[i].removeDisplaySequence) {
	                            displaySequence = null;
	                        } else {
	                            // With careAboutDisplaySequence set but no removal and no sequence
	                            // given, the current sequence is kept.
	                            if (changes[i].displaySequence != null) {
	                                displaySequence = changes[i].displaySequence;
	                            }
	                        }
	                    }
	                    DbClass replacementClass =
	                            new DbClass(
	                                    classToChange.name,
	                                    classToChange.originalName,
	                                    classToChange.clonedFrom,
	                                    changes[i].instantiable,
	                                    classToChange.system,
	                                    cloneable,
	                                    classToChange.propDescs,
	                                    changes[i].sourceLinkTypes,
	                                    changes[i].destinationLinkTypes,
	                                    changes[i].containerLinkTypes,
	                                    displaySequence,
	                                    changes[i].canBeRecord);
	                    // Replaces the entry in the working map only; nothing is written yet.
	                    finalClasses.put(changes[i].className, replacementClass);                	
                    }
                    break;
                    
                // edit the property descriptors of a class
                case 4 :
                    // first modify the ones the user says are changing.
                    if (changes[i].modify != null && changes[i].modify.length > 0) {
                        for (int j = 0; j < changes[i].modify.length; ++j) {
                            // The class is looked up on every pass because earlier passes in this
                            // change may have replaced its propDescs array.
                            DbClass classToChange = (DbClass) finalClasses.get(changes[i].className);

                            // make sure the thing is what they say
                            DSPropDesc currentPropDesc = null;
                            int currentPropDescIndex = 0;
                            // The last match wins if two descriptors share a name.
                            for (int k = 0; k < classToChange.propDescs.length; ++k) {
                                if (classToChange
                                        .propDescs[k]
                                        .getName()
                                        .equals(changes[i].modify[j].getName())) {
                                    currentPropDescIndex = k;
                                    currentPropDesc = classToChange.propDescs[k];
                                }
                            }

                            // A modify may only name a property the class already has (code 1507).
                            if (currentPropDesc == null) {
                                throw new DatabaseException(
                                        1507,
                                        "Can't modify this property: "
                                                + changes[i].modify[j].getName()
                                                + " because it's not in this class: "
                                                + changes[i].className);
                            }

                            // if you're trying to change the size of a string property, it must not be making
                            // it smaller, or storing records will fail.
                            if (isStringLike(currentPropDesc.getType())
                                    && ((DSStringPropDesc) currentPropDesc).size()
                                            > ((DSStringPropDesc) changes[i].modify[j]).size()) {
                                throw new DatabaseException(
                                        1507,
                                        "Can't modify a string property and make it shorter, "
                                                + "as in this attempted property change: "
                                                + changes[i].modify[j].getName());
                            }

                            // if the datatype and multivaluedness stay the same, we can just modify it,
                            // otherwise we have to turn it into an add and a remove.
                            if (currentPropDesc.getType() == changes[i].modify[j].getType()
                                    && currentPropDesc.isMultiValued()
                                            == changes[i].modify[j].isMultiValued()) {
                                // a string-like property that gets bigger needs the main table rebuilt
                                if (isStringLike(currentPropDesc.getType())
                                        && ((DSStringPropDesc) currentPropDesc).size()
                                                < ((DSStringPropDesc) changes[i].modify[j]).size()) {
                                    // I just have to set something to force the MainTableChange
                                    doMainTableChange = true;
                                    // You just have to create a new propDesc from the old one and the
                                    // new size
                                    DSStringPropDesc replacementDesc =
                                            new DSStringPropDesc(
                                                    currentPropDesc.getType(),
                                                    currentPropDesc.getName(),
                                                    currentPropDesc.getDeclaredClassName(),
                                                    currentPropDesc.isSystem(),
                                                    currentPropDesc.isReadOnly(),
                                                    currentPropDesc.isMultiValued(),
                                                    currentPropDesc.isRequired(),
                                                    currentPropDesc.isSearchable(),
                                                    currentPropDesc.isBasicIdentifier(),
                                                    currentPropDesc.isVisible(),
                                                    currentPropDesc.isExternal(),
                                                    currentPropDesc.isExternalReadonly(),
                                                    ((DSStringPropDesc) changes[i].modify[j]).size());
                                    // A modify with no default keeps the current default.
                                    if (changes[i].modify[j].getDefaultValue() == null) {
                                        replacementDesc.setDefaultValue(
                                                currentPropDesc.getDefaultValue());
                                    } else {
                                        replacementDesc.setDefaultValue(
                                                changes[i].modify[j].getDefaultValue());
                                    }
                                    // trying to replace the old one with the new one.
                                    DSPropDesc[] propDescs =
                                            new DSPropDesc[classToChange.propDescs.length];
                                    for (int m = 0; m < classToChange.propDescs.length; ++m) {
                                        if (m != currentPropDescIndex) {
                                            propDescs[m] = classToChange.propDescs[m];
                                        } else {
                                            propDescs[m] = replacementDesc;
                                        }
                                    }
                                    // A new array is assigned, so other holders of the old array
                                    // do not see the replacement.
                                    classToChange.propDescs = propDescs;
                                } else {
                                    // it really is trivial so just do the thing
                                    if (logger.isDebugEnabled()) {
                                        logger.debug(
                                                "Trivial EDIT_CLASS_PROPDESCS modify: "
                                                        + changes[
                                                                i].modify[
                                                                j]
                                                                .getName());
                                    }
                                    // A trivial modify writes straight into the existing array.
                                    classToChange.propDescs[currentPropDescIndex] = changes[i].modify[j];
                                }
                            } else {
                                // it's not trivial, so add it to the add/remove list
                                if (logger.isDebugEnabled()) {
                                    logger.debug(
                                            "NON-Trivial EDIT_CLASS_PROPDESCS modify: "
                                                    + changes[i].modify[j].getName());
                                }
                                // Changing a property's type or multi-valuedness rebuilds its
                                // column, so records of the class would change.
                                recordAffectedClasses.add(classToChange.name);
                                
                                // extend the add list with this property
                                ArrayList newAddList = new ArrayList();
                                // The add and remove arrays of this change are rebuilt to include
                                // this property. The remove and add branches further down then
                                // process it as a removal followed by an addition.
                                if (changes[i].add != null) {
                                    for (int k = 0; k < changes[i].add.length; ++k) {
                                        newAddList.add(changes[i].add[k]);
                                    }
                                }
                                newAddList.add(changes[i].modify[j]);

                                // update the remove list as well - add this one
                                ArrayList newRemoveList = new ArrayList();
                                if (changes[i].remove != null) {
                                    for (int k = 0; k < changes[i].remove.length; ++k) {
                                        newRemoveList.add(changes[i].remove[k]);
                                    }
                                }
                                // use the full name so you don't affect other classes
                                newRemoveList.add(changes[i].modify[j].getFullName());
                                // finally redo the add and remove lists
                                changes[i].add =
                                        (DSPropDesc[])
                                                (newAddList.toArray(
                                                        new DSPropDesc[newAddList.size()]));
                                changes[i].remove =
                                        (String[])
                                                (newRemoveList.toArray(
                                                        new String[newRemoveList.size()]));                              	
                            } // this handles the non-trivial 'copy' to the add/remove list
                            
                            // note the menu values that a menu property without a default loses
                            if (currentPropDesc.getType() == 20
                                    && changes[i].modify[j].getDefaultValue() == null) {
                                String[] currentMenuItems =
                                        ((DSMenuPropDesc) currentPropDesc).getMenuItems();
                                String[] newMenuItems =
                                        ((DSMenuPropDesc) changes[i].modify[j]).getMenuItems();

                                // Example: current items {a, b, c} and new items {a, c} record "b"
                                // as a losing value.
                                for (int curr = 0; curr < currentMenuItems.length; ++curr) {
                                    // run through the current ones, and note those not in the new list
                                    boolean foundIt = false;
                                    for (int next = 0; next < newMenuItems.length; ++next) {
                                        if (currentMenuItems[curr].equals(newMenuItems[next])) {
                                            foundIt = true;
                                            break;
                                        }
                                    }

                                    if (!foundIt) {
                                        // the MV case
                                        if (changes[i].modify[j].isMultiValued()) {
                                            losingMVMenuValues.add(
                                                    new String[] {
                                                        changes[i].className,
                                                        changes[i].modify[j].getName(),
                                                        currentMenuItems[curr] });
                                        } else {
                                            // the SV case
                                            losingSVMenuValues.add(
                                                    new String[] {
                                                        changes[i].className,
                                                        changes[i].modify[j].getName(),
                                                        currentMenuItems[curr] });
                                        }
                                    }
                                } // for each current menuitem...
                            } // if menuchangecase and no default value

                            // If it's going from not-required to required, throw the property on the list
                            if (!currentPropDesc.isRequired() && changes[i].modify[j].isRequired()) {
                                newlyRequiredProps.add(changes[i].modify[j]);
                            }                            
                        } // for each of the properties in this modify
                    } // if modify isn't empty


                    // Removal runs before addition, so a non-trivial modify drops the old
                    // descriptor before the new one with the same name is added.
                    if (changes[i].remove != null && changes[i].remove.length > 0) {
                        // I just have to set something to force the MainTableChange
                        doMainTableChange = true;
                        DbClass removedClass = (DbClass) finalClasses.get(changes[i].className);
                        for (int j = 0; j < changes[i].remove.length; ++j) {
                            // remove from the winners and add to the recordAffectedClasses list
                            String removeLongName = (changes[i].remove[j]);
                            // Short names are qualified with this change's class; e.g. "title"
                            // under class "Report" becomes "Report.title".
                            if (removeLongName.indexOf(".") == -1) {
                                removeLongName =
                                        (changes[i].className + "." + changes[i].remove[j]);
                            }
                            // A name not in winners gives indexOf -1, and ArrayList.remove(-1)
                            // then throws IndexOutOfBoundsException, so every removed name must be
                            // a property this class declares.
                            winners.remove(winners.indexOf(removeLongName));
                            if (logger.isDebugEnabled()) {
                                logger.debug(
                                        "Next EDIT_CLASS_PROPDESCS, removing "
                                                + changes[i].remove[j]);
                            }
                            recordAffectedClasses.add(removedClass.name);
                        }
                    
                        // now make a new list with those pieces remaining
                        // and change the changed class entry
                        ArrayList newPropDescs = new ArrayList();
                        DbClass classToChange = (DbClass) finalClasses.get(changes[i].className);
                        for (int j = 0; j < classToChange.propDescs.length; ++j) {
                            // keep only the not found ones
                            boolean keepThisOne = true;
                            for (int k = 0; k < changes[i].remove.length; ++k) {
                                // Matches either the qualified or the short form of the name.
                                if (changes[i].remove[k].equals(
                                                changes[i].className
                                                        + "."
                                                        + classToChange.propDescs[j].getName())
                                        || changes[i].remove[k].equals(
                                                classToChange.propDescs[j].getName())) {
                                    
                                    // Make sure this isn't one of the system props
                                    if (classToChange.propDescs[j].isSystem()) {
                                        throw new DatabaseException(
                                                1101,
                                                "Cannot remove a system property: "
                                                        + classToChange.propDescs[j].getName());
                                    }
                                    
                                    // Take notice that we found it
                                    keepThisOne = false;
                                    
                                    // MV losers have to be removed from the DSProp table
                                    if (classToChange.propDescs[j].isMultiValued()) {
                                        // Multi-valued values live in DSProp_table rather than in
                                        // a column, so their rows are deleted separately.
                                        losingMVProperties.add(
                                                classToChange.name
                                                        + "."
                                                        + classToChange.propDescs[j].getName());
                                    }
                                } // if we found a winner to remove
                            } // for the removes

                            if (keepThisOne) {
                                newPropDescs.add(classToChange.propDescs[j]);
                            } else {
                                // the property didn't survive, so its strings can go
                                getRemovedPropStrings(
                                        losingStrings, classToChange, classToChange.propDescs[j]);
                                recordAffectedClasses.add(removedClass.name);
                            }
                        } // for each propdesc in the class to change            		
            
                        // trying to replace the old one with the new one.
                        DSPropDesc[] propDescsAfterRemove =
                                ((DSPropDesc[])
                                        (newPropDescs.toArray(new DSPropDesc[newPropDescs.size()])));
                        // A fresh DbClass carries the reduced propDescs; all other class settings
                        // are kept.
                        DbClass changedClass =
                                new DbClass(
                                        classToChange.name,
                                        classToChange.originalName,
                                        classToChange.clonedFrom,
                                        classToChange.instantiable,
                                        classToChange.system,
                                        classToChange.cloneable,
                                        propDescsAfterRemove,
                                        classToChange.sourceLinkTypes,
                                        classToChange.destinationLinkTypes,
                                        classToChange.containerLinkTypes,
                                        classToChange.displaySequence,
                                        classToChange.canBeRecord);

                        finalClasses.put(changedClass.name, changedClass);
                    } // if remove isn't empty


                    // Additions are checked against the class after this change's removals, so a
                    // non-trivial modify's re-add does not clash with its own old descriptor.
                    if (changes[i].add != null && changes[i].add.length > 0) {
                        // make sure that it's not already there
                        DbClass classToChange = (DbClass) finalClasses.get(changes[i].className);
                        for (int j = 0; j < changes[i].add.length; ++j) {
                            // Adding a name the class already has fails with code 1539.
                            if (classToChange.getPropDesc(changes[i].add[j].getName()) != null) {
                                throw new DatabaseException(
                                        1539, changes[i].add[j].getName());
                            }
                        }

                        // I just have to set something to force the MainTableChange
                        doMainTableChange = true;
                        // add it to the newbees list
                        for (int j = 0; j < changes[i].add.length; ++j) {
                            newbees.add(changes[i].className + "." + changes[i].add[j].getName());
                            // if it's required, add it to the newRequiredProps list
                            if (changes[i].add[j].isRequired()) {
                                newRequiredProps.add(changes[i].add[j]);
                            }
                        }

                        // create a list that includes the new propdescs
                        DSPropDesc[] propDescsAfterAdd =
                                new DSPropDesc[classToChange.propDescs.length + changes[i].add.length];
                        int j;
                        for (j = 0; j < classToChange.propDescs.length; ++j) {
                            propDescsAfterAdd[j] = classToChange.propDescs[j];
                        }

                        // add the new ones to this extra-sized array
                        for (int k = 0; k < changes[i].add.length; ++k) {
                            propDescsAfterAdd[j++] = changes[i].add[k];
                            if (logger.isDebugEnabled()) {
                                logger.debug(
                                        "Next EDIT_CLASS_PROPDESCS, adding " + changes[i].add[k].getName());
                            }
                        }

                        // change the changed class entry
                        DbClass changedClass =
                                new DbClass(
                                        classToChange.name,
                                        classToChange.originalName,
                                        classToChange.clonedFrom,
                                        classToChange.instantiable,
                                        classToChange.system,
                                        classToChange.cloneable,
                                        propDescsAfterAdd,
                                        classToChange.sourceLinkTypes,
                                        classToChange.destinationLinkTypes,
                                        classToChange.containerLinkTypes,
                                        classToChange.displaySequence,
                                        classToChange.canBeRecord);
                        finalClasses.put(changedClass.name, changedClass);
                    } // if there are new ones to add
                    break;                    
                    
                // create class
                case 1 :
                    // The new class is placed in the working map as given; its properties all
                    // become newbees, so each gets a column.
                    finalClasses.put(changes[i].newClass.name, changes[i].newClass);
                    addedTheseClasses.add(changes[i].newClass.name);
                    // add all the props to the newbees list
                    DSPropDesc[] newPropDescs = changes[i].newClass.propDescs;
                    for (int j = 0; j < newPropDescs.length; ++j) {
                        newbees.add(changes[i].newClass.name + "." + newPropDescs[j].getName());
                    }
                    // set main table change flag
                    doMainTableChange = true;
                    // the new class gets the strings of the properties it shares with the class it was cloned from:
                    // clonedStrings.add( new String[] { originalClassName, propertyName, newClassName} );
                    String originalClassName = changes[i].newClass.clonedFrom;
                    // Looks up clonedFrom among the current classes; the loop below dereferences
                    // it, so every created class must name an existing class to clone from.
                    DbClass originalClass = (DbClass) (getClasses().get(originalClassName));
                    for (int j = 0; j < newPropDescs.length; ++j) {
                        for (int k = 0; k < originalClass.propDescs.length; ++k) {
                            // for each prop that is the same for the original and the new one
                            if (originalClass
                                    .propDescs[k]
                                    .getName()
                                    .equals(newPropDescs[j].getName())) {
                                // add the prop name string
                                clonedStrings.add(
                                        new String[] {
                                            originalClassName,
                                            newPropDescs[j].getName(),
                                            changes[i].newClass.name
                                        });
                                // add the value strings of a cloned boolean
                                if (originalClass.propDescs[k].getType() == 3) {
                                    clonedStrings.add(
                                            new String[] {
                                                originalClassName,
                                                newPropDescs[j].getName() + ".true",
                                                changes[i].newClass.name
                                            });
                                    clonedStrings.add(
                                            new String[] {
                                                originalClassName,
                                                newPropDescs[j].getName() + ".false",
                                                changes[i].newClass.name
                                            });
                                }
                                // add any menu values for cloned menus
                                if (originalClass.propDescs[k].getType() == 20) {
                                    String[] menuItems =
                                            ((DSMenuPropDesc) originalClass.propDescs[k])
                                                    .getMenuItems();
                                    for (int m = 0; m < menuItems.length; ++m) {
                                        clonedStrings.add(
                                                new String[] {
                                                    originalClassName,
                                                    newPropDescs[j].getName() + "." + menuItems[m],
                                                    changes[i].newClass.name
                                                });
                                    }
                                }
                            }
                        }
                    }
                    break;
                // remove class
                case 2 :
                    // add it to the removed class list and add that class to the recordAffectedClasses list
                    removedTheseClasses.add(changes[i].className);
                    recordAffectedClasses.add(changes[i].className);
                    DbClass removedClass = (DbClass) finalClasses.get(changes[i].className);
                    if (removedClass == null) {
                        throw new DatabaseException(1105, "Class does not exist");
                    }
                    // disallow base class drop
                    if (removedClass.name.equals(removedClass.originalName)) {
                        throw new DatabaseException(1101, "Can't remove a base class");
                    }

                    // the class's own strings go as well
                    losingStrings.add(new String[] { changes[i].className, changes[i].className });
                    finalClasses.remove(changes[i].className);
                    if (logger.isDebugEnabled()) {
                        logger.debug(
                                "ModifySchema: removing this class: " + changes[i].className);
                    }

                    // remove all that class's string table entries and all props from the winners list
                    for (int j = 0; j < removedClass.propDescs.length; ++j) {
                        // this is a class-specific prop
                        if (removedClass.name.equals(removedClass.propDescs[j].getDeclaredClassName())) {
                            if (logger.isDebugEnabled()) {
                                logger.debug(
                                        "removing " + removedClass.propDescs[j].getName());
                            } 
                            
                            winners.remove(
                                    winners.indexOf(
                                            removedClass.name
                                                    + "."
                                                    + removedClass.propDescs[j].getName()));
                            // remove all strings for this property from the stringTable
                            getRemovedPropStrings(losingStrings, removedClass, removedClass.propDescs[j]);
                            
                            // the MV losers have to be removed from the DSProp table
                            if (removedClass.propDescs[j].isMultiValued()) {
                                losingMVProperties.add(
                                        removedClass.name + "." + removedClass.propDescs[j].getName());
                            }
                        }
                    }

                    doMainTableChange = true;
                    break;
                // create link
                case 5 :
                    // No existence check here; the validation pass already rejected a link type
                    // that exists or is created twice.
                    finalLinkDescs.put(changes[i].newLinkDesc.linkType, changes[i].newLinkDesc);
                    if (logger.isDebugEnabled()) {
                        logger.debug(
                                "ModifySchema: adding this link: " + changes[i].linkType);
                    }
                    break;
                // remove link
                case 6 :
                    // add it to the removed linkType List
                    removedTheseLinks.add(changes[i].linkType);
                    // Looked up in the working map, so a link created earlier in the same batch
                    // would be found here.
                    DbLinkDesc removedLink = (DbLinkDesc) finalLinkDescs.get(changes[i].linkType);
                    if (removedLink == null) {
                        throw new DatabaseException(
                                1116, "Link does not exist: " + changes[i].linkType);
                    }
                    // System link types can be neither removed nor edited (code 1101).
                    if (removedLink.isSystem()) {
                        throw new DatabaseException(
                                1101, "Can't remove a system link: " + changes[i].linkType);
                    }
                    finalLinkDescs.remove(changes[i].linkType);
                    if (logger.isDebugEnabled()) {
                        logger.debug(
                                "ModifySchema: removing this link: " + changes[i].linkType);
                    }
                    break;
                // edit link
                case 7 :
                    // if there's a change, make sure the linkDesc exists
                    DbLinkDesc currentLinkDesc =
                            (DbLinkDesc) finalLinkDescs.get(changes[i].linkType);
                    if (currentLinkDesc == null) {
                        throw new DatabaseException(
                                1116, "Link does not exist: " + changes[i].linkType);
                    }
                    // don't edit the system objects
                    if (currentLinkDesc.isSystem()) {
                        throw new DatabaseException(
                                1101, "Can't edit a system link: " + changes[i].linkType);
                    }
                    // if that's cool, then create the replacement descriptor
                    DbLinkDesc replacementLinkDesc =
                            new DbLinkDesc(
                                    currentLinkDesc.linkType,
                                    currentLinkDesc.system,
                                    changes[i].readOnly,
                                    currentLinkDesc.requiredBySource,
                                    changes[i].multiSources,
                                    changes[i].multiDestinations,
                                    changes[i].indexablePropNames,
                                    changes[i].autoDeleteDestinations,
                                    changes[i].autoInheritPermissions,
                                    currentLinkDesc.addToSourceACL,
                                    currentLinkDesc.cascadeTraverse,
                                    changes[i].export,
                                    changes[i].setsModified,
                                    changes[i].sourcePermissions,
                                    changes[i].destinationPermissions,
                                    changes[i].includeInRecord);
                    finalLinkDescs.put(changes[i].linkType, replacementLinkDesc);
                    if (logger.isDebugEnabled()) {
                        logger.debug(
                                "ModifySchema: editing this link: " + changes[i].linkType);
                    }
                    break;
            }
        }


        // before we go any farther, verify that no text fields have defaults of 4000 characters or more
        for (Iterator iter = finalClasses.keySet().iterator(); iter.hasNext(); ) {
            // Type 11 is a text field. A default of 4000 characters or more is rejected (code
            // 1500), including defaults carried over unchanged.
            DbClass nextClass = (DbClass) finalClasses.get((String) iter.next());
            // check each propDesc individually
            DSPropDesc[] propDescs = nextClass.propDescs;
            for (int i = 0; i < propDescs.length; ++i) {
                if (propDescs[i].getType() == 11) {
                    // make sure that you don't exceed the max
                    String defaultValue = (String) propDescs[i].getDefaultValue();
                    if (defaultValue != null
                            && defaultValue.length() >= 4000) {
                        throw new DatabaseException(
                                1500,
                                "The default value of a a text field cannot exceed 4,000 characters.  "
                                        + "Property name is: "
                                        + propDescs[i].getFullName());
                    }
                }
            }
        }


        // Every database check and write below uses this statement; the outer finally closes it
        // and any open result set.
        Statement st = getStatement();
        ResultSet rs = null;
        ArrayList missingMenuPropValues = new ArrayList();
        ArrayList minChanges = new ArrayList();
        ArrayList maxChanges = new ArrayList();
        ArrayList modifySchemaDetails = new ArrayList();
        ArrayList userIndexNames = new ArrayList();

        try {
            // search the link table for any remaining links of the just-dropped
            // removedTheseLinks linkTypes
            for (int i = 0; i < removedTheseLinks.size(); ++i) {
                // A link type can only be dropped once no Link_table rows use it (code 1532).
                int gotOne = 0;
                String removedLinkName = (String) removedTheseLinks.get(i);
                try {
                    // The link name is mapped to its stored id before it is put in the SQL.
                    rs =
                            retryableExecuteQuery(
                                    st,
                                    "SELECT /* modifySchema_linkCount */ "
                                            + b.sqlHint("modifySchema_linkCount") 
                                            + " count(linkType) as linkCount FROM Link_table "
                                            + "WHERE linkType = '"
                                            + LinkIDMapper.fromLinkName(removedLinkName)
                                            + "'");
                    if (rs.next()) {
                        gotOne = rs.getInt("linkCount");
                    }                        
                    // and close it
                    rs.close();
                    rs = null;
                    // if any are left, the link type can't go
                    if (gotOne != 0) {
                        throw new DatabaseException(
                                1532,
                                "There are still links of type " + removedLinkName);
                    }
                } catch (SQLException sqle) {
                    logger.error(
                            "DbConnection.modifySchema: caught exception "
                                    + sqle.getClass().getName()
                                    + " with message: "
                                    + sqle.getMessage());
                    throw new DatabaseException(
                            1502,
                            "Error: trying to see if there were any instances of " + removedLinkName,
                            sqle);
                }
            }

            // have to check for pairs of menus, one in the current list and one in old list
            // if the new list doesn't contain the old item, remember it
            for (Iterator iter = finalClasses.keySet().iterator(); iter.hasNext(); ) {
                // Compares every working class with its loaded version to find menu items that
                // disappeared, whatever change caused it.
                String className = (String) iter.next();
                DbClass newClass = (DbClass) finalClasses.get(className);
                DbClass oldClass = (DbClass) (getClasses().get(className));
                // it could be the newbee case
                if (oldClass == null) {
                    continue;
                }
                for (int i = 0; i < newClass.propDescs.length; ++i) {
                    String propName = newClass.propDescs[i].getName();
                    for (int j = 0; j < oldClass.propDescs.length; ++j) {
                        if (oldClass.propDescs[j].getName().equals(propName)) {
                            // Both sides must be menus; a type change to or from menu is not
                            // compared here.
                            if (newClass.propDescs[i].getType() == 20) {
                                // only compare when both are menus, so the casts can't fail
                                if (oldClass.propDescs[j].getType() != 20) {
                                    break;
                                }
                                DSMenuPropDesc oldMenuPropDesc = (DSMenuPropDesc) oldClass.propDescs[j];
                                DSMenuPropDesc newMenuPropDesc = (DSMenuPropDesc) newClass.propDescs[i];

                                String[] oldMenuItems = oldMenuPropDesc.getMenuItems();
                                String[] newMenuItems = newMenuPropDesc.getMenuItems();

                                for (int k = 0; k < oldMenuItems.length; ++k) {
                                    // run through the old ones, and note those not in the new list
                                    boolean foundMatch = false;
                                    for (int l = 0; l < newMenuItems.length; ++l) {
                                        if (newMenuItems[l].equals(oldMenuItems[k])) {
                                            foundMatch = true;
                                            break;
                                        }
                                    }

                                    // the old item was dropped; remember it along with the default value
                                    if (!foundMatch) {
                                        // Only the first element of a multi-valued default is
                                        // used; an empty array or a null default gives "".
                                        Object defaultValue = newMenuPropDesc.getDefaultValue();
                                        String defaultStringValue = "";
                                        if (defaultValue != null) {
                                            if (newMenuPropDesc.isMultiValued()) {
                                                String[] stringArray = (String[]) defaultValue;
                                                if (stringArray.length > 0) {
                                                    defaultStringValue = stringArray[0];
                                                }
                                            } else {
                                                defaultStringValue = (String) defaultValue;
                                            }
                                        }

                                        // Packed as "class.prop.menuValue.default" and split on
                                        // dots later, so a dot in the class, property or menu
                                        // value would misplace the fields.
                                        missingMenuPropValues.add(
                                                className
                                                        + "."
                                                        + propName
                                                        + "."
                                                        + oldMenuItems[k]
                                                        + "."
                                                        + defaultStringValue);
                                    }
                                } // for each oldMenuItem
                            } // if it's a new menu
                        } // if it's the same property
                    } // for each old property
                } // for each new property                
            } // for each class


            if (logger.isDebugEnabled()) {
                logger.debug("Have this many loser SV menu values: " + losingSVMenuValues);
            }
            if (logger.isDebugEnabled()) {
                logger.debug("Have this many loser MV menu values: " + losingMVMenuValues);
            }
            // check for any losing SV menu values, and verify that they aren't in use
            for (int i = 0; i < losingSVMenuValues.size(); ++i) {
                String[] loser = (String[]) losingSVMenuValues.get(i);
                if (logger.isDebugEnabled()) {
                    logger.debug(
                            "Dealing with next loser SV menu property: "
                                    + loser[0]
                                    + "."
                                    + loser[1]
                                    + "."
                                    + loser[2]);
                }
                StringBuilder query =
                        new StringBuilder("SELECT count( handle_id ) FROM DSObject_table WHERE ");
                // The column comes from the current mapping, since the new table does not exist
                // yet.
                query.append(
                        Utils.columnName(loser[0] + "." + loser[1], null, getClasses()));
                query.append(" = ?");

                if (logger.isDebugEnabled()) {
                    logger.debug(
                            "Running this query to find the next loser SV menu property: {{query}}:"
                                    + query.toString());
                }
                PreparedStatement psLoser = null;
                try {
                    currentQuery = query.toString();
                    psLoser = c.prepareStatement(query.toString());
                    psLoser.setString(1, loser[2]);
                    rs = psLoser.executeQuery();
                    while (rs.next()) {
                        int totalCount = rs.getInt(1);
                        // the value is still in use, so it can't be dropped
                        if (totalCount > 0) {
                            throw new DatabaseException(
                                    1535,
                                    "Cannot drop a single-valued menu value that is currently "
                                            + "used by an instance of an object: "
                                            + loser[0]
                                            + "."
                                            + loser[1]
                                            + "."
                                            + loser[2]);
                        }
                    }
                } catch (SQLException e) {
                    logger.error(
                            "DbConnection.modifySchema: caught exception "
                                    + e.getClass().getName()
                                    + " with message: "
                                    + e.getMessage()
                                    + " on this query: "
                                    + query.toString());
                    throw new DatabaseException(
                            1501,
                            "Error querying for losing single-valued menu items",
                            e);
                } finally {
                    if (rs != null) {
                        try {
                            rs.close();
                        } catch (SQLException sqle) {
                        }
                    }
                    if (psLoser != null) {
                        try {
                            psLoser.close();
                        } catch (SQLException sqle) {
                        }
                    }
                }
            }
            
            // check for any losing MV menu values, and verify that they aren't in use
            for (int i = 0; i < losingMVMenuValues.size(); ++i) {
                // Multi-valued values are searched in DSProp_table by short property name only, so
                // a match in another class with the same property name also blocks the drop.
                String[] loser = (String[]) losingMVMenuValues.get(i);
                if (logger.isDebugEnabled()) {
                    logger.debug(
                            "Dealing with next loser MV menu property: "
                                    + loser[0]
                                    + "."
                                    + loser[1]
                                    + "."
                                    + loser[2]);
                }
                StringBuilder query =
                        new StringBuilder(
                                "SELECT count(*) FROM DSProp_table WHERE propName = ? AND stringVal = ?");

                if (logger.isDebugEnabled()) {
                    logger.debug(
                            "Running this query to find the next loser MV menu property: {{query}}:"
                                    + query.toString());
                }
                PreparedStatement psLoser = null;
                try {
                    currentQuery = query.toString();
                    psLoser = c.prepareStatement(query.toString());
                    psLoser.setString(1, loser[1]);
                    psLoser.setString(2, loser[2]);
                    rs = psLoser.executeQuery();
                    while (rs.next()) {
                        int totalCount = rs.getInt(1);
                        // the value is still in use, so it can't be dropped
                        if (totalCount > 0) {
                            throw new DatabaseException(
                                    1535,
                                    "Cannot drop a multi-valued menu value that is currently "
                                            + "used by an instance of an object: "
                                            + loser[0]
                                            + "."
                                            + loser[1]
                                            + "."
                                            + loser[2]);
                        }
                    }
                } catch (SQLException e) {
                    logger.error(
                            "DbConnection.modifySchema: caught exception "
                                    + e.getClass().getName()
                                    + " with message: "
                                    + e.getMessage()
                                    + " on this query: "
                                    + query.toString());
                    throw new DatabaseException(
                            1501,
                            "Error querying for losing multi-valued menu items",
                            e);
                } finally {
                    if (rs != null) {
                        try {
                            rs.close();
                        } catch (SQLException sqle) {
                        }
                    }
                    if (psLoser != null) {
                        try {
                            psLoser.close();
                        } catch (SQLException sqle) {
                        }
                    }
                }
            } // for each losing MV menu value to verify

            // find the instances that still use a dropped menu value
            for (int i = 0; i < missingMenuPropValues.size(); ++i) {
                // className.propName.menuValue.defaultValue
                String missingMenuValue = (String) missingMenuPropValues.get(i);

                // Splits "class.prop.menuValue.default"; the default is everything after the third
                // dot and may itself contain dots.
                int dot1At = missingMenuValue.indexOf(".");
                String className = missingMenuValue.substring(0, dot1At);
                int dot2At = missingMenuValue.indexOf(".", dot1At + 1);
                String propName = missingMenuValue.substring(dot1At + 1, dot2At);
                int dot3At = missingMenuValue.indexOf(".", dot2At + 1);
                String menuValue = missingMenuValue.substring(dot2At + 1, dot3At);
                String defaultValue = missingMenuValue.substring(dot3At + 1);

                // the menu property is a single-valued property which has a column
                // mapping
                if (Utils.hasColumnMapping(
                        className + "." + propName, className, null, getClasses())) {
                    String columnName =
                            Utils.columnName(className + "." + propName, className, getClasses());
                    String recordColumnName = Utils.columnName("isRecord", null, getClasses());
                    String query;
                    // The two branches build the same SQL and differ only in the hint name.
                    if (providerName.equals("SQLServer") || providerName.equals("MSDE")) {
                        query =
                                "SELECT /* modifySchema1 */ " 
                                        + b.sqlHint("modifySchema1") + " handle_class, handle_index," 
                                        + recordColumnName + " FROM DSObject_table where " 
                                        + columnName + " = ?";
                    } else {
                        query =
                                "SELECT /* modifySchema2 */ " + b.sqlHint("modifySchema2") + " handle_class, handle_index"
                                        + "," + recordColumnName
                                        + " FROM DSObject_table where "
                                        + columnName
                                        + " = ?";
                    }
                    // and run it
                    if (logger.isDebugEnabled()) {
                        logger.debug(
                                "Here's a modifySchema missing SV menu query: {{query}}:" + query);
                    }
                    PreparedStatement psMenu = null;
                    try {
                        currentQuery = query;
                        psMenu = c.prepareStatement(query);
                        psMenu.setString(1, menuValue);
                        rs = psMenu.executeQuery();
                        // records may not change; every other affected instance is reported in the details
                        while (rs.next()) {
                            int handle_class = rs.getInt("handle_class");
                            int handle_index = rs.getInt("handle_index");
                            int isRecord = rs.getInt(recordColumnName);
                            DSHandle nextHandle =
                                    new DSHandle(
                                            ClassIDMapper.toClassName(handle_class), handle_index);
                            if (isRecord == 1) {
                                throw new DatabaseException(
                                        1533,
                                        "This record would change: "
                                                + nextHandle
                                                + " because this menu property changed: "
                                                + propName);
                            }
                            modifySchemaDetails.add(
                                    new DSModifySchemaDetails(
                                            nextHandle,
                                            className + "." + propName,
                                            menuValue));
                        }
                    } catch (SQLException e) {
                        logger.error(
                                "DbConnection.modifySchema: caught exception "
                                        + e.getClass().getName()
                                        + " with message: "
                                        + e.getMessage()
                                        + " on this query: "
                                        + query);
                        throw new DatabaseException(
                                1501, "Error querying for missing menus", e);
                    } finally {
                        if (rs != null) {
                            try {
                                rs.close();
                            } catch (SQLException sqle) {
                            }
                        }
                        if (psMenu != null) {
                            try {
                                psMenu.close();
                            } catch (SQLException sqle) {
                            }
                        }
                    }
                } else {
                    // no column mapping: the values live in DSProp_table, so join it with DSObject_table
                    String recordColumnName = Utils.columnName("isRecord", null, getClasses());
                    // The record column name is hard-coded in the SELECT, while the read below
                    // uses the mapped name, so the two must match.
                    StringBuilder query =
                            new StringBuilder(
                                    "SELECT DSObject_table.Object_isRecord, "
                                            + "DSObject_table.handle_class, DSObject_table.handle_index FROM DSObject_table, "
                                            + "DSProp_table WHERE DSObject_table.handle_class = "
                                            + "DSProp_table.handle_class AND DSObject_table.handle_index = "
                                            + "DSProp_table.handle_index AND DSProp_table.propName = ? "
                                            + "AND DSProp_table.stringVal = ?");

                    if (logger.isDebugEnabled()) {
                        logger.debug(
                                "Here's a modifySchema missing MV menu query: {{query}}:"
                                        + query.toString());
                    }
                    PreparedStatement psMenu = null;
                    try {
                        currentQuery = query.toString();
                        psMenu = c.prepareStatement(query.toString());
                        psMenu.setString(1, propName);
                        psMenu.setString(2, menuValue);
                        rs = psMenu.executeQuery();

                        while (rs.next()) {
                            int handle_class = rs.getInt("handle_class");
                            int handle_index = rs.getInt("handle_index");
                            int isRecord = rs.getInt(recordColumnName);
                            DSHandle nextHandle =
                                    new DSHandle(
                                            ClassIDMapper.toClassName(handle_class), handle_index);
                            if (isRecord == 1) {
                                throw new DatabaseException(
                                        1533,
                                        "This record would change: "
                                                + nextHandle
                                                + " because this menu property changed: "
                                                + propName);
                            }

                            modifySchemaDetails.add(
                                    new DSModifySchemaDetails(
                                            nextHandle,
                                            className + "." + propName,
                                            menuValue));
                        }
                    } catch (SQLException e) {
                        logger.error(
                                "DbConnection.modifySchema: caught exception "
                                        + e.getClass().getName()
                                        + " with message: "
                                        + e.getMessage()
                                        + " on this query: "
                                        + query);
                        throw new DatabaseException(
                                1501, "Error querying for missing menus", e);
                    } finally {
                        if (rs != null) {
                            try {
                                rs.close();
                            } catch (SQLException sqle) {
                            }
                        }
                        if (psMenu != null) {
                            try {
                                psMenu.close();
                            } catch (SQLException sqle) {
                            }
                        }
                    }
                }
            } // for each missing menu value

            // if there are ANY instances of ANY class that is affected,
            // then they mustn't be records
            if (recordAffectedClasses.size() > 0) {
                StringBuilder recordQuery =
                        new StringBuilder(
                                "SELECT count( handle_id ) AS totalCount "
                                        + "FROM DSObject_table WHERE handle_class IN (");
                boolean didOne = false;
                for (Iterator iter = recordAffectedClasses.iterator(); iter.hasNext(); ) {
                    if (didOne) {
                        recordQuery.append(",");
                    }
                    didOne = true;
                    String className = (String) iter.next();
                    // Class ids are numeric, so they are appended unquoted.
                    recordQuery.append(Integer.toString(ClassIDMapper.fromClassName(className)));
                }
                recordQuery.append(") AND ");
                recordQuery.append(Utils.columnName("isRecord", null, getClasses()));
                recordQuery.append(" = 1 ");

                if (logger.isDebugEnabled()) {
                    logger.debug(
                            "Here's the modifySchema query that looks for records in "
                                    + "'affected' classes: {{query}}:"
                                    + recordQuery.toString());
                }

                try {
                    currentQuery = recordQuery.toString();
                    rs = st.executeQuery(recordQuery.toString());
                    while (rs.next()) {
                        int totalCount = rs.getInt("totalCount");
                        if (totalCount > 0) {
                            throw new DatabaseException(
                                    1533,
                                    "Cannot drop a class or drop a property of a class or "
                                            + "change the data type of a property of a class "
                                            + "or change the multi-valued-ness of a property "
                                            + "of a class if there are any instances of that "
                                            + "class that are records");
                        }
                    }
                } catch (SQLException e) {
                    logger.error(
                            "DbConnection.modifySchema: caught exception "
                                    + e.getClass().getName()
                                    + " with message: "
                                    + e.getMessage()
                                    + " on this query: "
                                    + recordQuery.toString());
                    throw new DatabaseException(
                            1501, "Error querying for affected classes", e);
                } finally {
                    if (rs != null) {
                        try {
                            rs.close();
                        } catch (SQLException sqle) {
                        }
                    }
                }
            }

            // collect the integer and float properties whose min went up or whose max went down
            for (Iterator iter = finalClasses.keySet().iterator(); iter.hasNext(); ) {
                String className = (String) iter.next();
                DbClass newClass = (DbClass) finalClasses.get(className);
                DbClass oldClass = (DbClass) (getClasses().get(className));
                // it could be the newbee case
                if (oldClass == null) {
                    continue;
                }
                for (int i = 0; i < newClass.propDescs.length; ++i) {
                    String propName = newClass.propDescs[i].getName();
                    for (int j = 0; j < oldClass.propDescs.length; ++j) {
                        if (oldClass.propDescs[j].getName().equals(propName)) {
                            if (newClass.propDescs[i].getType() == 1) {
                                // only compare when both are integers, so the casts can't fail
                                if (oldClass.propDescs[j].getType() != 1) {
                                    break;
                                }
                                DSIntegerPropDesc oldIntegerPropDesc =
                                        (DSIntegerPropDesc) oldClass.propDescs[j];
                                DSIntegerPropDesc newIntegerPropDesc =
                                        (DSIntegerPropDesc) newClass.propDescs[i];
                                if (newIntegerPropDesc.getMinValue()
                                        > oldIntegerPropDesc.getMinValue()) {
                                    // Packed as "class,prop,oldValue,newValue"; e.g. an integer
                                    // min raised from 0 to 5 on Report.pages gives
                                    // "Report,pages,0,5".
                                    minChanges.add(
                                            className
                                                    + ","
                                                    + propName
                                                    + ","
                                                    + Integer.toString(
                                                            oldIntegerPropDesc.getMinValue())
                                                    + ","
                                                    + Integer.toString(
                                                            newIntegerPropDesc.getMinValue()));
                                }
                                if (newIntegerPropDesc.getMaxValue()
                                        < oldIntegerPropDesc.getMaxValue()) {
                                    maxChanges.add(
                                            className
                                                    + ","
                                                    + propName
                                                    + ","
                                                    + Integer.toString(
                                                            oldIntegerPropDesc.getMaxValue())
                                                    + ","
                                                    + Integer.toString(
                                                            newIntegerPropDesc.getMaxValue()));
                                }
                            } // if it's an integer
                            if (newClass.propDescs[i].getType() == 2) {
                                // only compare when both are floats, so the casts can't fail
                                if (oldClass.propDescs[j].getType() != 2) {
                                    break;
                                }
                                DSFloatPropDesc oldFloatPropDesc =
                                        (DSFloatPropDesc) oldClass.propDescs[j];
                                DSFloatPropDesc newFloatPropDesc =
                                        (DSFloatPropDesc) newClass.propDescs[i];
                                if (newFloatPropDesc.getMinValue()
                                        > oldFloatPropDesc.getMinValue()) {
                                    minChanges.add(
                                            className
                                                    + ","
                                                    + propName
                                                    + ","
                                                    + Float.toString(
                                                            oldFloatPropDesc.getMinValue())
                                                    + ","
                                                    + Float.toString(
                                                            newFloatPropDesc.getMinValue()));
                                }
                                if (newFloatPropDesc.getMaxValue()
                                        < oldFloatPropDesc.getMaxValue()) {
                                    maxChanges.add(
                                            className
                                                    + ","
                                                    + propName
                                                    + ","
                                                    + Float.toString(
                                                            oldFloatPropDesc.getMaxValue())
                                                    + ","
                                                    + Float.toString(
                                                            newFloatPropDesc.getMaxValue()));
                                }
                            } // if it's a float
                        } // if it's the same property
                    } // for each old property
                } // for each new property
            } // for each class


            // if there were any changes to the min and max, run the query looking for records
            // that were outside the new min/max range
            for (int i = 0; i < minChanges.size(); ++i) {
                // className,propName,oldValue,newValue
                String minChange = (String) minChanges.get(i);
                // index of the first comma
                int dot1At = minChange.indexOf(",");
                // The variables are named for dots, but the fields are split on commas.
                String className = minChange.substring(0, dot1At);
                int dot2At = minChange.indexOf(",", dot1At + 1);
                String propName = minChange.substring(dot1At + 1, dot2At);
                int dot3At = minChange.indexOf(",", dot2At + 1);
                String oldValue = minChange.substring(dot2At + 1, dot3At);
                String newValue = minChange.substring(dot3At + 1);
                // get the column name
                String columnName =
                        Utils.columnName(className + "." + propName, className, getClasses());
                String recordColumnName = Utils.columnName("isRecord", null, getClasses());
                // The new bound is compared as a quoted literal, so the comparison depends on the
                // database converting it to the column's type.
                String query =
                        "SELECT /* modifySchema3 */ " 
                                + b.sqlHint("modifySchema3") + " handle_class, handle_index, " 
                                + columnName + "," + recordColumnName + " FROM DSObject_table "
                                + "WHERE " + columnName + " < '" + newValue + "'";

                if (logger.isDebugEnabled()) {
                    logger.debug(
                            "Here's a modifySchema busted MIN value query: {{query}}:" + query);
                }
                try {
                    currentQuery = query;
                    rs = st.executeQuery(query);
                    while (rs.next()) {
                        int handle_class = rs.getInt("handle_class");
                        int handle_index = rs.getInt("handle_index");
                        // Read with getInt even for float properties, so a float value reported in
                        // the details is truncated.
                        int oldMinValue = rs.getInt(columnName);
                        int isRecord = rs.getInt(recordColumnName);
                        DSHandle nextHandle =
                                new DSHandle(ClassIDMapper.toClassName(handle_class), handle_index);
                        // A record outside the new range fails the batch; other instances are
                        // reported so they can be adjusted.
                        if (isRecord == 1) {
                            throw new DatabaseException(
                                    1533,
                                    "This record would change: "
                                            + nextHandle
                                            + " because the minimum value of this property changed: "
                                            + propName);
                        }
                        modifySchemaDetails.add(
                                new DSModifySchemaDetails(
                                        nextHandle,
                                        className + "." + propName,
                                        new Integer(oldMinValue)));
                    } // while there are more results
                } catch (SQLException e) {
                    logger.error(
                            "DbConnection.modifySchema: caught exception "
                                    + e.getClass().getName()
                                    + " with message: "
                                    + e.getMessage()
                                    + " on this query: "
                                    + query);
                    throw new DatabaseException(
                            1501, "Error querying for bad min values", e);
                } finally {
                    if (rs != null) {
                        try {
                            rs.close();
                        } catch (SQLException sqle) {
                        }
                    }
                }
            }

            // run the portion of the query that looks for busted max values
            for (int i = 0; i < maxChanges.size(); ++i) {
                // className,propName,oldValue,newValue
                String maxChange = (String) maxChanges.get(i);
                // index of the first comma
                int dot1At = maxChange.indexOf(",");
                String className = maxChange.substring(0, dot1At);
                int dot2At = maxChange.indexOf(",", dot1At + 1);
                String propName = maxChange.substring(dot1At + 1, dot2At);
                int dot3At = maxChange.indexOf(",", dot2At + 1);
                String oldValue = maxChange.substring(dot2At + 1, dot3At);
                String newValue = maxChange.substring(dot3At + 1);
                // get the column name
                String columnName =
                        Utils.columnName(className + "." + propName, className, getClasses());
                String recordColumnName = Utils.columnName("isRecord", null, getClasses());
                String query =
                        "SELECT /* modifySchema_busted_MAX_value_query */ " 
                                + b.sqlHint("modifySchema_busted_MAX_value_query") + " "
                                + "handle_class, handle_index, " 
                                + columnName + "," + recordColumnName 
                                + " FROM DSObject_table WHERE " 
                                + columnName + " > '" + newValue + "'";

                if (logger.isDebugEnabled()) {
                    logger.debug(
                            "Here's a modifySchema busted MAX value query: {{query}}:" + query);
                }
                try {
                    currentQuery = query;
                    rs = st.executeQuery(query);
                    while (rs.next()) {
                        int handle_class = rs.getInt("handle_class");
                        int handle_index = rs.getInt("handle_index");
                        int oldMaxValue = rs.getInt(columnName);
                        int isRecord = rs.getInt(recordColumnName);
                        DSHandle nextHandle =
                                new DSHandle(ClassIDMapper.toClassName(handle_class), handle_index);
                        if (isRecord == 1) {
                            throw new DatabaseException(
                                    1533,
                                    "This record would change: "
                                            + nextHandle
                                            + " because the maximum value of this property changed: "
                                            + propName);
                        }
                        modifySchemaDetails.add(
                                new DSModifySchemaDetails(
                                        nextHandle,
                                        className + "." + propName,
                                        new Integer(oldMaxValue)));
                    } // while there are more results
                } catch (SQLException e) {
                    logger.error(
                            "DbConnection.modifySchema: caught exception "
                                    + e.getClass().getName()
                                    + " with message: "
                                    + e.getMessage()
                                    + " on this query: "
                                    + query);
                    throw new DatabaseException(
                            1501, "Error querying for bad max values", e);
                } finally {
                    if (rs != null) {
                        try {
                            rs.close();
                        } catch (SQLException sqle) {
                        }
                    }
                }
            }
       
            // a multi-valued property may not become single-valued
            for (Iterator iter = finalClasses.keySet().iterator(); iter.hasNext(); ) {
                String className = (String) iter.next();
                DbClass newClass = (DbClass) finalClasses.get(className);
                DbClass oldClass = (DbClass) (getClasses().get(className));
                // it could be the newbee case
                if (oldClass == null) {
                    continue;
                }
                for (int i = 0; i < newClass.propDescs.length; ++i) {
                    String propName = newClass.propDescs[i].getName();
                    for (int j = 0; j < oldClass.propDescs.length; ++j) {
                        if (oldClass.propDescs[j].getName().equals(propName)) {
                            // if the what-it-was was MV and the new one is SV, that's not good
                            if (!newClass.propDescs[i].isMultiValued()
                                    && oldClass.propDescs[j].isMultiValued()) {
                                throw new DatabaseException(
                                        1507,
                                        "The property "
                                                + className
                                                + "."
                                                + propName
                                                + " can't be changed from multi-valued to "
                                                + "single valued");
                            }
                        }
                    } // for each old property
                } // for each new property
            } // for each class


            // drop the string table entries of the removed menu items
            if (missingMenuPropValues.size() > 0) {
                ArrayList batchStrings = new ArrayList();
                try {
                    for (int i = 0; i < missingMenuPropValues.size(); ++i) {
                        String propValueString = (String) missingMenuPropValues.get(i);
                        // className.propName.menuValue.defaultValue
                        int dot1At = propValueString.indexOf(".");
                        String className = propValueString.substring(0, dot1At);
                        int dot2At = propValueString.indexOf(".", dot1At + 1);
                        String propName = propValueString.substring(dot1At + 1, dot2At);
                        int dot3At = propValueString.indexOf(".", dot2At + 1);
                        String menuValue = propValueString.substring(dot2At + 1, dot3At);
                        // delete from stringtable where applicableClass = and stringkey = this
                        String key = className + "." + propName + "." + menuValue;
                        // The key is "class.prop.menuValue", the same form that cloning writes.
                        String queryString =
                                "DELETE FROM StringTable WHERE applicableClass = '"
                                        + Utils.escapePropValue(className)
                                        + "' AND stringKey = '"
                                        + Utils.escapePropValue(key)
                                        + "'";
                        if (logger.isDebugEnabled()) {
                            logger.debug(
                                    "DbConnection.modifySchema: Next next delete menu item batch: {{query}}:"
                                            + queryString);
                        }
                        batchStrings.add(queryString);
                    }
                    if (logger.isDebugEnabled()) {
                        logger.debug(
                                "DbConnection.modifySchema: doing those delete menu item batches");
                    }
                    retryableExecuteBatch(st, batchStrings);
                } catch (SQLException sqle) {
                    logger.error(
                            "DbConnection.modifySchema: caught exception "
                                    + sqle.getClass().getName()
                                    + " with message: "
                                    + sqle.getMessage());
                    throw new DatabaseException(
                            1501,
                            "Trying to remove deleted menu item's strings",
                            sqle);
                }
            }

            // drop the link types that no longer exist from each class, and the display sequence
            // entries whose property or link type is gone
            for (Iterator cIter = finalClasses.keySet().iterator(); cIter.hasNext(); ) {
                DbClass nextClass = (DbClass) finalClasses.get((String) cIter.next());
                String[] sources = nextClass.sourceLinkTypes;
                ArrayList dumpThese = new ArrayList();
                // if there's a source-linkType that's not in the linkTypes list, dump it from the class
                if (sources != null) {
                    for (int i = 0; i < sources.length; ++i) {
                        if (finalLinkDescs.get(sources[i]) == null) {
                            dumpThese.add(sources[i]);
                        }
                    }
                    if (dumpThese.size() > 0) {
                        // The copy's size is the original length minus the dropped ones; this
                        // assumes each dropped type appears once in the source array.
                        String[] newCopy = new String[sources.length - dumpThese.size()];
                        int next = 0;
                        for (int i = 0; i < sources.length; ++i) {
                            if (dumpThese.contains(sources[i])) {
                                if (logger.isDebugEnabled()) {
                                    logger.debug(
                                            "REMOVING " + sources[i] + " from sourceLinkTypes for " + nextClass.name);
                                }
                            } else {
                                newCopy[next++] = sources[i];
                            }
                        }
                        nextClass.sourceLinkTypes = newCopy;
                        doingClassOrPropChange = true;
                    }
                }

                String[] dests = nextClass.destinationLinkTypes;
                dumpThese.clear();
                // if there's a destination-linkType that's not in the linkTypes list, dump it from the class
                if (dests != null) {
                    for (int i = 0; i < dests.length; ++i) {
                        if (finalLinkDescs.get(dests[i]) == null) {
                            dumpThese.add(dests[i]);
                        }
                    }
                    if (dumpThese.size() > 0) {
                        String[] newCopy = new String[dests.length - dumpThese.size()];
                        int next = 0;
                        for (int i = 0; i < dests.length; ++i) {
                            if (dumpThese.contains(dests[i])) {
                                if (logger.isDebugEnabled()) {
                                    logger.debug(
                                            "REMOVING "
                                                    + dests[i]
                                                    + " from destinationLinkTypes for "
                                                    + nextClass.name);
                                }
                            } else {
                                newCopy[next++] = dests[i];
                            }
                        }
                        nextClass.destinationLinkTypes = newCopy;
                        doingClassOrPropChange = true;
                    }
                }

                String[] containers = nextClass.containerLinkTypes;
                dumpThese.clear();
                // if there's a container-linkType that's not in the linkTypes list, dump it from the class
                if (containers != null) {
                    for (int i = 0; i < containers.length; ++i) {
                        if (finalLinkDescs.get(containers[i]) == null) {
                            dumpThese.add(containers[i]);
                        }
                    }
                    if (dumpThese.size() > 0) {
                        String[] newCopy = new String[containers.length - dumpThese.size()];
                        int next = 0;
                        for (int i = 0; i < containers.length; ++i) {
                            if (dumpThese.contains(containers[i])) {
                                if (logger.isDebugEnabled()) {
                                    logger.debug(
                                            "REMOVING "
                                                    + containers[i]
                                                    + " from containerLinkTypes for "
                                                    + nextClass.name);
                                }
                            } else {
                                newCopy[next++] = containers[i];
                            }
                        }
                        nextClass.containerLinkTypes = newCopy;
                        doingClassOrPropChange = true;
                    }
                }

                // if there's nothing to display then that's cool
                if (nextClass.displaySequence == null) {
                    continue;
                }

                // a display sequence holds either a link type or a property name;
                // drop the entries whose property or link type no longer exists
                ArrayList removeThese = new ArrayList();
                for (int i = 0; i < nextClass.displaySequence.length; ++i) {
                    if (!nextClass.displaySequence[i].isLinkType()) {
                        // it's a property; does it exist?
                        boolean foundIt = false;
                        for (int j = 0; j < nextClass.propDescs.length; ++j) {
                            if (nextClass.propDescs[j].getName().equals(nextClass.displaySequence[i].getName())) {
                                foundIt = true;
                                break;
                            }
                        }
                        if (!foundIt) {
                            removeThese.add(nextClass.displaySequence[i]);
                        }
                    } else {
                        // it's a link type, and if the link is gone, the entry goes too
                        if (finalLinkDescs.get(nextClass.displaySequence[i].getName()) == null) {
                            removeThese.add(nextClass.displaySequence[i]);
                        }
                    }
                }
                if (removeThese.size() > 0) {
                    DSDisplaySequence[] newDisplaySequence =
                            new DSDisplaySequence[nextClass.displaySequence.length - removeThese.size()];
                    int next = 0;
                    for (int i = 0; i < nextClass.displaySequence.length; ++i) {
                        if (!removeThese.contains(nextClass.displaySequence[i])) {
                            newDisplaySequence[next++] = nextClass.displaySequence[i];
                        }
                    }
                    nextClass.displaySequence = newDisplaySequence;
                }
            }

            // properties that became required: instances without a value get the default,
            // unless there is no default or some of them are records
            for (int i = 0; i < newlyRequiredProps.size(); ++i) {
                DSPropDesc nextPropDesc = (DSPropDesc) newlyRequiredProps.get(i);
                String longPropName = nextPropDesc.getFullName();
                String className = nextPropDesc.getDeclaredClassName();
                Object defaultValue = nextPropDesc.getDefaultValue();
                
                // a multi-valued property that becomes required needs a non-empty default
                if (nextPropDesc.isMultiValued() && (defaultValue == null || (((Object [])defaultValue).length == 0) )) {
                    throw new DatabaseException( 1537, longPropName );
                }

                // find all instances of that class that have null values for that property
                String recordColumnName = Utils.columnName("isRecord", "Object", getClasses());
                String columnName = Utils.columnName(longPropName, null, getClasses());
                String query =
                        "SELECT /* modifySchema_newlyRequired_query */ " 
                                + b.sqlHint("modifySchema_newlyRequired_query") + " handle_class, handle_index, "
                                + recordColumnName + "," + columnName + " "
                                + "FROM DSObject_table "
                                + "WHERE handle_class = " + ClassIDMapper.fromClassName(className) + " AND "
                                + columnName + " IS NULL ";
                if (logger.isDebugEnabled()) {
                    logger.debug(
                            "Here's a modifySchema newlyRequired query: {{query}}:" + query);
                }
                ArrayList handlesThatGetDefault = new ArrayList();
                // Selects just this property so retrieveOneResult reads its value from the current
                // row.
                DSSelectSet selectSet = new DSSelectSet(longPropName);
                boolean haveRecords = false;
                try {
                    currentQuery = query;
                    rs = st.executeQuery(query);
                    while (rs.next()) {
                        int handle_class = rs.getInt("handle_class");
                        int handle_index = rs.getInt("handle_index");
                        int isRecord = rs.getInt(recordColumnName);
                        if (isRecord == 1) {
                            haveRecords = true;
                        }
                        DSHandle nextHandle =
                                new DSHandle(ClassIDMapper.toClassName(handle_class), handle_index);
                        // read the instance's value of the property from this row
                        Map valueMap =
                                Utils.retrieveOneResult(
                                        nextHandle, rs, selectSet, getClasses(), b.getProviderName());
                        Object instanceValue = valueMap.get(longPropName);
                        // Only instances still lacking a value after the read are defaulted and
                        // reported.
                        if (instanceValue == null) {
                            // add it to the handlesThatGetDefault list and the modifySchemaDetails
                            modifySchemaDetails.add(
                                    new DSModifySchemaDetails(
                                            nextHandle,
                                            longPropName,
                                            null));
                            handlesThatGetDefault.add(nextHandle);
                        }
                        // once there are both records and instances to default, the outcome is decided
                        if (haveRecords && handlesThatGetDefault.size() > 0) {
                            break;
                        }
                    }
                } catch (SQLException e) {
                    logger.error(
                            "DbConnection.modifySchema: caught exception "
                                    + e.getClass().getName()
                                    + " with message: "
                                    + e.getMessage()
                                    + " on this query: "
                                    + query);
                    throw new DatabaseException(
                            1501,
                            "Error querying for default values on newly required properties",
                            e);
                } finally {
                    if (rs != null) {
                        try {
                            rs.close();
                        } catch (SQLException sqle) {
                        }
                    }
                }
                
                if (handlesThatGetDefault.size() > 0) {
                    // we have handles that get a default value
                    // So throw a 1537 if we're not allowed to do a default
                    if (defaultValue == null) {
                        throw new DatabaseException(1537, longPropName);
                    }

                    // records can't be given the default
                    if (haveRecords) {
                        throw new DatabaseException(1533, longPropName);
                    } else {
                        // set the default value on all those non-record instances
                        PreparedStatement psUpdate = null;
                        // The default is inlined as SQL text; only the handle id is bound per
                        // batch entry.
                        String updateString =
                                "UPDATE DSObject_table SET "
                                        + columnName
                                        + " = "
                                        + Utils.prepValueForSQL(
                                                defaultValue, nextPropDesc, b.getProviderName())
                                        + " WHERE handle_id = ?";
                        try {
                            psUpdate = c.prepareStatement(updateString);
                            // one batch entry for each of those in handlesThatGetDefault
                            for (int j = 0; j < handlesThatGetDefault.size(); ++j) {
                                DSHandle nextHandle = (DSHandle) handlesThatGetDefault.get(j);
                                // Each instance is addressed by the id derived from its handle.
                                psUpdate.setLong(
                                        1, HandleHelper.idFromHandle(nextHandle));
                                psUpdate.addBatch();
                            }
                            // go execute the batch
                            currentQuery = updateString;
                            psUpdate.executeBatch();
                        } catch (SQLException e) {
                            logger.error(
                                    "DbConnection.modifySchema: caught exception updating handles that get default "
                                            + e.getClass().getName()
                                            + " with message: "
                                            + e.getMessage()
                                            + " on this query: "
                                            + updateString);
                            throw new DatabaseException(
                                    1501,
                                    "Error updating defaults for newly required properties",
                                    e);
                        } finally {
                            if (psUpdate != null) {
                                try {
                                    psUpdate.close();
                                } catch (SQLException sqle) {
                                }
                            }
                        }
                    }
                }
            }

            // built-in objects may lack a required property that has no default
            DSHandle[] builtinHandles = {
                new DSHandle("Collection-10"),
                new DSHandle("Collection-11"),
                new DSHandle("Collection-12"),
                new DSHandle("Collection-13"),
                DSUser.guest_handle,
                DSUser.admin_handle,
                DSGroup.account_admin_handle,
                DSGroup.all_users_handle,
                DSGroup.registered_users_handle,
                DSGroup.site_admin_handle };
            // added required properties: every existing instance of the class is affected
            for (int i = 0; i < newRequiredProps.size(); ++i) {
                DSPropDesc nextPropDesc = (DSPropDesc) newRequiredProps.get(i);
                String longPropName = nextPropDesc.getFullName();
                String className = nextPropDesc.getDeclaredClassName();
                Object defaultValue = nextPropDesc.getDefaultValue();
                String recordColumnName = Utils.columnName("isRecord", "Object", getClasses());
                String query =
                        "SELECT /* modifySchema_newRequired_query */ " 
                                + b.sqlHint("modifySchema_newRequired_query") + " handle_class, handle_index, " 
                                + recordColumnName + " "
                                + "FROM DSObject_table "
                                + "WHERE handle_class = " + ClassIDMapper.fromClassName(className);
                if (logger.isDebugEnabled()) {
                    logger.debug(
                            "Here's a modifySchema newRequired query: {{query}}:" + query);
                }
                boolean haveRecords = false;
                int instanceCount = 0;
                try {
                    currentQuery = query;
                    rs = st.executeQuery(query);
                    while (rs.next()) {
                        int handle_class = rs.getInt("handle_class");
                        int handle_index = rs.getInt("handle_index");
                        int isRecord = rs.getInt(recordColumnName);
                        if (isRecord == 1) {
                            haveRecords = true;
                        }
                        DSHandle nextHandle =
                                new DSHandle(ClassIDMapper.toClassName(handle_class), handle_index);

                        // without a default value, built-in objects are only logged and skipped
                        if (defaultValue == null) {
                            boolean thisIsBuiltinHandle = false;
                            for (int j = 0; j < builtinHandles.length; ++j) {
                                if (nextHandle.equals(builtinHandles[j])) {
                                    thisIsBuiltinHandle = true;
                                    break;
                                }
                            }
                            if (thisIsBuiltinHandle) {
                                if (logger.isDebugEnabled()) {
                                    logger.debug(
                                            "WARNING: There is a required property called "
                                                    + longPropName
                                                    + " that appears on the built-in object "
                                                    + nextHandle
                                                    + " without a default value.  Because this is builtin object, this is allowed.");
                                }
                                continue;
                            }
                        }

                        modifySchemaDetails.add(
                                new DSModifySchemaDetails(nextHandle, longPropName, null));
                        instanceCount++;
                        // with a default, finding a record already decides the outcome
                        if (haveRecords && defaultValue != null) {
                            break;
                        }
                    }
                } catch (SQLException e) {
                    logger.error(
                            "DbConnection.modifySchema: caught exception "
                                    + e.getClass().getName()
                                    + " with message: "
                                    + e.getMessage()
                                    + " on this query: "
                                    + query);
                    throw new DatabaseException(
                            1501,
                            "Error querying for default values on newly required properties",
                            e);
                } finally {
                    if (rs != null) {
                        try {
                            rs.close();
                        } catch (SQLException sqle) {
                        }
                    }
                }
                
                // if there's no default, then die if there are instances
                // if there's a default, fail only if records exist
                if (defaultValue == null) {
                    if (instanceCount > 0) {
                        throw new DatabaseException(1538, longPropName);
                    }
                } else if (haveRecords) {
                    throw new DatabaseException(1533, longPropName);
                }
            }

            // without a main table change, only the menus, links and class data are updated
            if (!doMainTableChange) {
                boolean somethingChanged =
                        fixupErrantMenus(st, missingMenuPropValues, minChanges, maxChanges, "DSObject_table");
                if (doingLinkChange) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("doing link change - no main table change");
                    }
                    saveLinkData(finalLinkDescs, st);
                    loadLinkDescs();
                }
                if (doingClassOrPropChange) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("doing class change - no main table change");
                    }
                    saveClassData(finalClasses, st);
                    loadClasses();
                }
                DSModifySchemaDetails[] details =
                        (DSModifySchemaDetails[])
                                (modifySchemaDetails.toArray(
                                        new DSModifySchemaDetails[modifySchemaDetails.size()]));
                return new DSModifySchemaReport(details, null, somethingChanged);
            }

            // Only the rebuild path needs admin mode; the in-place path above returns without this
            // check.
            if (!systemInAdminMode) {
                throw new DSBadStateException(24, "Modify schema needs admin mode");
            }

            if (logger.isDebugEnabled()) {
                logger.debug("Here are the winners: ");
            }
            for (int i = 0; i < winners.size(); ++i) {
                if (logger.isDebugEnabled()) {
                    logger.debug("  " + (String) winners.get(i));
                }
            }
            if (logger.isDebugEnabled()) {
                logger.debug("Here are the newbees: ");
            }
            for (int i = 0; i < newbees.size(); ++i) {
                if (logger.isDebugEnabled()) {
                    logger.debug("  " + (String) newbees.get(i));
                }
            }
            if (logger.isDebugEnabled()) {
                logger.debug("addedTheseClasses: ");
            }
            for (int i = 0; i < addedTheseClasses.size(); ++i) {
                if (logger.isDebugEnabled()) {
                    logger.debug("  " + addedTheseClasses.get(i));
                }
            }
            if (logger.isDebugEnabled()) {
                logger.debug("finalClasses: ");
            }
            for (Iterator iter = finalClasses.keySet().iterator(); iter.hasNext(); ) {
                DbClass nextClass = (DbClass) finalClasses.get((String) iter.next());
                if (logger.isDebugEnabled()) {
                    logger.debug("DbConnection.modifySchema: next final class: " + nextClass.name);
                }
            }
            // Used only for the debug listing below, which assumes a "User" class is always
            // present.
            DbClass userClass = (DbClass) finalClasses.get("User");
            if (logger.isDebugEnabled()) {
                logger.debug("Prop Descs for User: ");
            }
            for (int i = 0; i < userClass.propDescs.length; ++i) {
                if (logger.isDebugEnabled()) {
                    logger.debug(
                            "   name: "
                                    + userClass.propDescs[i].getName()
                                    + "  type: "
                                    + userClass.propDescs[i].getType());
                }
            }

            // a class can only be removed if it has no instances
            for (int i = 0; i < removedTheseClasses.size(); ++i) {
                String removedClassName = (String) removedTheseClasses.get(i);
                int gotOne = 0;
                try {
                    rs =
                            retryableExecuteQuery(
                                    st,
                                    "SELECT /* modifySchema_instanceCount */ "
                                            + b.sqlHint("modifySchema_instanceCount")
                                            + " count(handle_class) as instanceCount FROM DSObject_table WHERE handle_class = '"
                                            + ClassIDMapper.fromClassName(removedClassName)
                                            + "'");
                    if (rs.next()) {
                        gotOne = rs.getInt("instanceCount");
                    }
                    rs.close();
                    rs = null;
                    if (gotOne != 0) {
                        throw new DatabaseException(1526, "instances exist of " + removedClassName);
                    }
                } catch (SQLException sqle) {
                    logger.error(
                            "DbConnection.modifySchema: caught exception "
                                    + sqle.getClass().getName()
                                    + " with message: "
                                    + sqle.getMessage());
                    throw new DatabaseException(
                            1502,
                            "Error: trying to see if there were any instances of " + removedClassName,
                            sqle);
                }
            }

            // collect the indexes on DSObject_table that were not created by the product itself
            try {
                if (!providerName.equals("postgresql")) {
                    String fetchThis = null;
                    if (providerName.equals("Oracle")) {
                        rs =
                                retryableExecuteQuery(
                                        st,
                                        "select INDEX_NAME from user_indexes where table_name = 'DSOBJECT_TABLE' AND GENERATED = 'N'");
                        fetchThis = "INDEX_NAME";
                    } else if (providerName.equals("SQLServer") || providerName.equals("MSDE")) {
                        // sp_helpindex is the SQL Server and MSDE way to list a table's indexes.
                        rs = retryableExecuteQuery(st, "sp_helpindex @objname='DSObject_table'");
                        fetchThis = "index_name";
                    }
                    // An index counts as the product's own when its name appears anywhere in one
                    // of the product's create-index statements.
                    String[] createIndexes = sqlConstants.createDSObjectIndexSQL(providerName, versionNumber);
                    // For a provider other than Oracle, SQLServer, MSDE or postgresql, rs is still
                    // null or left over from an earlier query here.
                    while (rs.next()) {
                        String nextIndexName = rs.getString(fetchThis);
                        boolean foundIt = false;
                        for (int i = 0; i < createIndexes.length; ++i) {
                            if (createIndexes[i].toLowerCase().indexOf(nextIndexName.toLowerCase()) != -1) {
                                foundIt = true;
                                break;
                            }
                        }
                        if (!foundIt) {
                            userIndexNames.add(nextIndexName);
                        }
                    }
                    rs.close();
                    rs = null;
                }
            } catch (SQLException sqle) {
                logger.error(
                        "DbConnection.modifySchema: caught exception trying to get index names.  Just not returning that data.  Continuing"
                                + sqle.getClass().getName()
                                + " with message: "
                                + sqle.getMessage());
            }

            // the class names that already have a NextID entry
            ArrayList allNextIDNames = new ArrayList();
            // Classes already in NextID_table are not inserted again when the class is created.
            try {
                rs =
                        retryableExecuteQuery(
                                st,
                                "SELECT /* modifySchema_class_name */ "
                                        + b.sqlHint("modifySchema_class_name")
                                        + " class_name FROM NextID_table");
                while (rs.next()) {
                    allNextIDNames.add(rs.getString("class_name"));
                }
                rs.close();
                rs = null;
            } catch (SQLException sqle) {
                logger.error(
                        "DbConnection.modifySchema: caught exception "
                                + sqle.getClass().getName()
                                + " with message: "
                                + sqle.getMessage());
                throw new DatabaseException(1502, "Error: trying to get existing classnames", sqle);
            }

            // build the new main table: kept single-valued properties first, then the new ones
            Map finalColumns = new HashMap();
            try {
                StringBuilder createStatement = new StringBuilder();
                createStatement.append("CREATE TABLE DSObject_TEMP_CHANGE ( ");
                // Fixed bookkeeping columns come first; the insert below copies the same five
                // columns by name.
                createStatement.append("handle_class NUMERIC(6) NOT NULL, ");
                createStatement.append("handle_index INTEGER NOT NULL, ");
                if (b.getProviderName().equals("Oracle")) {
                    createStatement.append("handle_id INTEGER NOT NULL, ");
                } else {
                    createStatement.append("handle_id BIGINT NOT NULL, ");
                }
                createStatement.append("Object_isDeleted NUMERIC(1), ");
                createStatement.append("Object_isSystemObj NUMERIC(1), ");
                ArrayList columnsUsed = new ArrayList();
                for (int i = 0; i < winners.size(); ++i) {
                    String nextWinner = (String) winners.get(i);
                    int dotAt = nextWinner.indexOf(".");
                    String nextClassName = nextWinner.substring(0, dotAt);
                    String nextPropName = nextWinner.substring(dotAt + 1);
                    DbClass winnersClass = (DbClass) finalClasses.get(nextClassName);
                    DSPropDesc winnerDesc = null;
                    for (int j = 0; j < winnersClass.propDescs.length; ++j) {
                        if (winnersClass.propDescs[j].getName().equals(nextPropName)) {
                            winnerDesc = winnersClass.propDescs[j];
                        }
                    }
                    // Kept properties keep their current column names, so the copy below can
                    // select old columns straight into the new ones.
                    if (!winnerDesc.isMultiValued()) {
                        String columnName = Utils.getColumnMapping(nextWinner);
                        finalColumns.put(nextWinner, columnName);
                        if (logger.isDebugEnabled()) {
                            logger.debug("Mapping property " + nextWinner + " with column " + columnName);
                        }
                        // Column names are compared in lower case, so two properties that map to
                        // the same column create it once.
                        if (!columnsUsed.contains(columnName.toLowerCase())) {
                            createStatement.append(columnName);
                            createStatement.append(" ");
                            createStatement.append(typeMapper(winnerDesc));
                            columnsUsed.add(columnName.toLowerCase());
                            createStatement.append(", ");
                        }
                    } else if (logger.isDebugEnabled()) {
                        logger.debug("Not Mapping property " + nextWinner + " because it's multi-valued");
                    }
                }
                for (int i = 0; i < newbees.size(); ++i) {
                    boolean putNewbeeIn = false;
                    String nextNewbee = (String) newbees.get(i);
                    int dotAt = nextNewbee.indexOf(".");
                    String nextClassName = nextNewbee.substring(0, dotAt);
                    String nextPropName = nextNewbee.substring(dotAt + 1);
                    DbClass newbeesClass = (DbClass) finalClasses.get(nextClassName);
                    DSPropDesc newbeeDesc = null;
                    for (int j = 0; j < newbeesClass.propDescs.length; ++j) {
                        if (newbeesClass.propDescs[j].getName().equals(nextPropName)) {
                            newbeeDesc = newbeesClass.propDescs[j];
                        }
                    }
                    if (!newbeeDesc.isMultiValued()) {
                        // New properties get a name not yet used in finalColumns.
                        String columnName = getUniqueColumnName(finalColumns, nextClassName, nextPropName, null);
                        if (logger.isDebugEnabled()) {
                            logger.debug(
                                    "Mapping newbee property "
                                            + nextNewbee
                                            + " with column "
                                            + columnName
                                            + " and is the name used?: "
                                            + columnsUsed.contains(columnName.toLowerCase()));
                        }
                        finalColumns.put(nextNewbee, columnName);
                        if (!columnsUsed.contains(columnName.toLowerCase())) {
                            putNewbeeIn = true;
                            createStatement.append(columnName);
                            createStatement.append(" ");
                            createStatement.append(typeMapper(newbeeDesc));
                            columnsUsed.add(columnName.toLowerCase());
                            if (putNewbeeIn) {
                                createStatement.append(", ");
                            }
                        }
                    } else if (logger.isDebugEnabled()) {
                        logger.debug("Not Mapping newbee property " + nextNewbee + " because it's multi-valued");
                    }
                }
                // postgresql gets a spare column and no primary key, SQL Server and MSDE only
                // close the column list, and other providers get a primary key on (handle_class,
                // handle_index).
                if (providerName.equals("postgresql")) {
                    createStatement.append(" spare_b231 INTEGER )");
                } else if (!providerName.equals("SQLServer") && !providerName.equals("MSDE")) {
                    createStatement.append(" PRIMARY KEY ( handle_class, handle_index ) )");
                } else {
                    createStatement.append(" ) ");
                }
                // Oracle puts the table in the configured data tablespace when one is set.
                if (providerName.equals("Oracle")
                        && b.getDataTablespace() != null
                        && b.getDataTablespace().length() > 0) {
                    createStatement.append(" TABLESPACE ");
                    createStatement.append(b.getDataTablespace());
                }
                if (logger.isDebugEnabled()) {
                    logger.debug("DbConnection.modifySchema Create Statement: ");
                }
                if (logger.isDebugEnabled()) {
                    logger.debug("{{query}}:" + createStatement.toString());
                }
                retryableUpdate(st, createStatement.toString());
            } catch (Exception e) {
                logger.error(
                        "DbConnection.modifySchema: caught exception "
                                + e.getClass().getName()
                                + " with message: "
                                + e.getMessage());
                throw new DatabaseException(1508, "Failed to create temporary table for modifySchema", e);
            }

            // copy the data over, update the related tables, and move the old table aside
            try {
                StringBuilder insertClause =
                        new StringBuilder(
                                "INSERT INTO DSObject_TEMP_CHANGE( handle_class, handle_index, handle_id, Object_isDeleted, Object_isSystemObj");
                // Copies only the kept single-valued columns; new columns start null until
                // defaults are set below.
                StringBuilder selectClause =
                        new StringBuilder(
                                "SELECT handle_class, handle_index, handle_id, Object_isDeleted, Object_isSystemObj");
                ArrayList columnsUsed = new ArrayList();
                for (int i = 0; i < winners.size(); ++i) {
                    String nextWinner = (String) winners.get(i);
                    String nextClassName = nextWinner.substring(0, nextWinner.indexOf("."));
                    DbClass winnersClass = (DbClass) finalClasses.get(nextClassName);
                    // getPropDesc is given the qualified "Class.prop" name here, unlike the short
                    // names used elsewhere.
                    if (!winnersClass.getPropDesc(nextWinner).isMultiValued()) {
                        String destinationColumnName = (String) finalColumns.get(nextWinner);
                        String sourceColumnName = Utils.getColumnMapping(nextWinner);
                        if (!columnsUsed.contains(destinationColumnName.toLowerCase())) {
                            insertClause.append(", ");
                            selectClause.append(", ");
                            insertClause.append(destinationColumnName);
                            selectClause.append(sourceColumnName);
                            columnsUsed.add(destinationColumnName.toLowerCase());
                        }
                    }
                }
                insertClause.append(" ) ");
                selectClause.append(" FROM DSObject_table ");
                if (logger.isDebugEnabled()) {
                    logger.debug(
                            "DbConnection.modifySchema About to do this copy: {{query}}:"
                                    + insertClause.toString()
                                    + selectClause.toString());
                }
                retryableUpdate(st, insertClause.toString() + selectClause.toString());
                // Fixes menu and range values in the new table, after the copy, so the old table
                // is left unchanged until the rename.
                fixupErrantMenus(st, missingMenuPropValues, minChanges, maxChanges, "DSObject_TEMP_CHANGE");

                // values of dropped multi-valued properties leave the DSProp_table
                for (int i = 0; i < losingMVProperties.size(); ++i) {
                    String longPropName = (String) losingMVProperties.get(i);
                    // Rows are deleted by short name within the class id, matching how
                    // DSProp_table stores them.
                    String shortPropName = Utils.getShortName(longPropName);
                    String className = longPropName.substring(0, longPropName.indexOf("."));
                    int classID = ClassIDMapper.fromClassName(className);
                    String update =
                            "DELETE FROM DSProp_table WHERE propName = '"
                                    + Utils.escapePropValue(shortPropName)
                                    + "' AND handle_class = "
                                    + Integer.toString(classID);
                    if (logger.isDebugEnabled()) {
                        logger.debug(
                                "DbConnection.modifySchema: running this update to nuke dropped MV prop values from the DSProp_table: {{query}}:"
                                        + update);
                    }
                    retryableUpdate(st, update);
                }
                if (logger.isDebugEnabled()) {
                    logger.debug("DbConnection.modifySchema saving this many classes: " + finalClasses.size());
                }
                // Class data is saved before the table swap, so a failed rename leaves saved class
                // data that no longer matches DSObject_table.
                saveClassData(finalClasses, st);

                // rewrite the property to column mapping
                if (logger.isDebugEnabled()) {
                    logger.debug("DbConnection.modifySchema: doing this sequence: {{query}}:'DELETE FROM PropColumnMap'");
                }
                // The mapping is rewritten in full from finalColumns.
                retryableUpdate(st, "DELETE FROM PropColumnMap");
                ArrayList batchStrings2 = new ArrayList();
                for (Iterator iter = finalColumns.keySet().iterator(); iter.hasNext(); ) {
                    String nextFinal = (String) iter.next();
                    int dotAt = nextFinal.indexOf(".");
                    String nextClassName = nextFinal.substring(0, dotAt);
                    String nextPropName = nextFinal.substring(dotAt + 1);
                    String nextColumnName = (String) finalColumns.get(nextFinal);
                    if (logger.isDebugEnabled()) {
                        logger.debug(
                                "DbConnection.modifySchema: adding this batch: {{query}}:INSERT INTO PropColumnMap VALUES( '"
                                        + nextClassName
                                        + "', '"
                                        + nextPropName
                                        + "', '"
                                        + nextColumnName
                                        + "' )");
                    }
                    batchStrings2.add(
                            "INSERT INTO PropColumnMap VALUES( '"
                                    + Utils.escapePropValue(nextClassName)
                                    + "', '"
                                    + Utils.escapePropValue(nextPropName)
                                    + "', '"
                                    + Utils.escapePropValue(nextColumnName)
                                    + "' )");
                    if (logger.isDebugEnabled()) {
                        logger.debug(
                                "{{query}}:INSERT INTO PropColumnMap VALUES( '"
                                        + nextClassName
                                        + "', '"
                                        + nextPropName
                                        + "', '"
                                        + nextColumnName
                                        + "' )");
                    }
                }
                retryableExecuteBatch(st, batchStrings2);

                // copy the strings of cloned properties to the new class
                if (clonedStrings.size() > 0) {
                    ArrayList batches = new ArrayList();
                    for (int i = 0; i < clonedStrings.size(); ++i) {
                        String[] clonedStringInfo = (String[]) clonedStrings.get(i);
                        String originalClassName = clonedStringInfo[0];
                        String shortPropName = clonedStringInfo[1];
                        String newClassName = clonedStringInfo[2];
                        if (logger.isDebugEnabled()) {
                            logger.debug(
                                    "DbConnection.modifySchema: doing this query: {{query}}:SELECT /* modifySchema_stringtable */ "
                                            + b.sqlHint("modifySchema_stringtable")
                                            + " * FROM StringTable WHERE applicableClass = '"
                                            + originalClassName
                                            + "' AND stringKey = '"
                                            + originalClassName
                                            + "."
                                            + shortPropName
                                            + "' AND StringType != 'class name' AND StringType != 'class name plural'");
                        }
                        // The class name and plural strings are excluded, so the new class keeps
                        // its own names.
                        rs =
                                retryableExecuteQuery(
                                        st,
                                        "SELECT /* modifySchema_stringtable */ "
                                                + b.sqlHint("modifySchema_stringtable")
                                                + " * FROM StringTable WHERE applicableClass = '"
                                                + Utils.escapePropValue(originalClassName)
                                                + "' AND stringKey = '"
                                                + Utils.escapePropValue(originalClassName + "." + shortPropName)
                                                + "' AND StringType != 'class name' AND StringType != 'class name plural'");
                        while (rs.next()) {
                            String locale = rs.getString("locale");
                            String stringType = rs.getString("stringType");
                            String stringValue = rs.getString("stringValue");
                            // A null string value is copied as an empty string.
                            if (stringValue == null) {
                                stringValue = "";
                            }
                            String insertString;
                            // SQL Server and MSDE get an N'' literal so the value is stored as
                            // Unicode.
                            if (!providerName.equals("SQLServer") && !providerName.equals("MSDE")) {
                                insertString =
                                        "INSERT INTO StringTable VALUES( '"
                                                + Utils.escapePropValue(locale)
                                                + "','"
                                                + Utils.escapePropValue(stringType)
                                                + "','"
                                                + Utils.escapePropValue(newClassName)
                                                + "','"
                                                + Utils.escapePropValue(newClassName)
                                                + "."
                                                + Utils.escapePropValue(shortPropName)
                                                + "','"
                                                + Utils.escapePropValue(stringValue)
                                                + "')";
                            } else {
                                insertString =
                                        "INSERT INTO StringTable VALUES( '"
                                                + Utils.escapePropValue(locale)
                                                + "','"
                                                + Utils.escapePropValue(stringType)
                                                + "','"
                                                + Utils.escapePropValue(newClassName)
                                                + "','"
                                                + Utils.escapePropValue(newClassName)
                                                + "."
                                                + Utils.escapePropValue(shortPropName)
                                                + "',N'"
                                                + Utils.escapePropValue(stringValue)
                                                + "')";
                            }
                            if (logger.isDebugEnabled()) {
                                logger.debug("DbConnection.modifySchema: adding this batch: {{query}}:" + insertString);
                            }
                            batches.add(insertString);
                        }
                        rs.close();
                        rs = null;
                    }
                    if (batches.size() > 0) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("DbConnection.modifySchema: About to run these clone batches:");
                            for (int i = 0; i < batches.size(); ++i) {
                                logger.debug(
                                        "DbConnection.modifySchema: Next clone string batch: {{query}}:"
                                                + (String) batches.get(i));
                            }
                        }
                        retryableExecuteBatch(st, batches);
                    }
                }

                // delete the strings of removed classes and properties
                if (losingStrings.size() > 0) {
                    ArrayList batchStringsLosing = new ArrayList(losingStrings.size());
                    for (int i = 0; i < losingStrings.size(); ++i) {
                        String[] columnNames = (String[]) losingStrings.get(i);
                        batchStringsLosing.add(
                                "DELETE FROM StringTable WHERE applicableClass = '"
                                        + Utils.escapePropValue(columnNames[0])
                                        + "' AND stringKey = '"
                                        + Utils.escapePropValue(columnNames[1])
                                        + "'");
                        if (logger.isDebugEnabled()) {
                            logger.debug(
                                    "DbConnection.modifySchema: Next next delete batch: {{query}}:DELETE FROM StringTable WHERE applicableClass = '"
                                            + columnNames[0]
                                            + "' AND stringKey = '"
                                            + columnNames[1]
                                            + "'");
                        }
                    }
                    if (logger.isDebugEnabled()) {
                        logger.debug("DbConnection.modifySchema: doing those delete batches");
                    }
                    retryableExecuteBatch(st, batchStringsLosing);
                }

                // set the default values of added required properties
                ArrayList batchStringsNewbees = new ArrayList();
                // Each added required property is set to its default for every row of its class in
                // the new table.
                for (int i = 0; i < newRequiredProps.size(); ++i) {
                    DSPropDesc nextPropDesc = (DSPropDesc) newRequiredProps.get(i);
                    String nextLongPropName = nextPropDesc.getFullName();
                    // The returned name is not used.
                    nextPropDesc.getName();
                    String className = nextPropDesc.getDeclaredClassName();
                    Object defaultValue = nextPropDesc.getDefaultValue();
                    String query =
                            "UPDATE DSObject_TEMP_CHANGE SET "
                                    + (String) finalColumns.get(nextLongPropName)
                                    + " = "
                                    + Utils.prepValueForSQL(defaultValue, nextPropDesc, providerName)
                                    + " WHERE handle_class = "
                                    + Integer.toString(ClassIDMapper.fromClassName(className));
                    if (logger.isDebugEnabled()) {
                        logger.debug(
                                "DbConnection.modifySchema: adding this batch to set the default value for the new property '"
                                        + nextLongPropName
                                        + "': "
                                        + query);
                    }
                    batchStringsNewbees.add(query);
                }
                if (batchStringsNewbees.size() > 0) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("DbConnection.modifySchema: executing the new prop default value batch");
                    }
                    retryableExecuteBatch(st, batchStringsNewbees);
                    if (logger.isDebugEnabled()) {
                        logger.debug("DbConnection.modifySchema: done executing the new prop default value batch");
                    }
                }

                // added classes get a NextID entry unless they already have one
                if (addedTheseClasses.size() > 0) {
                    ArrayList addThese = new ArrayList();
                    for (Iterator iter = addedTheseClasses.iterator(); iter.hasNext(); ) {
                        String nextClassName = (String) iter.next();
                        if (!allNextIDNames.contains(nextClassName) && !addThese.contains(nextClassName)) {
                            addThese.add(nextClassName);
                        }
                    }
                    ArrayList batchStringsAdd = new ArrayList(addThese.size());
                    for (Iterator iter = addThese.iterator(); iter.hasNext(); ) {
                        // New classes start their NextID counter at 10.
                        String s = "INSERT INTO NextID_table VALUES( '" + Utils.escapePropValue((String) iter.next()) + "', 10 )";
                        if (logger.isDebugEnabled()) {
                            logger.debug("DbConnection.modifySchema: adding this batch: {{query}}:" + s);
                        }
                        batchStringsAdd.add(s);
                    }
                    if (logger.isDebugEnabled()) {
                        logger.debug("DbConnection.modifySchema: executing xxx batch");
                    }
                    retryableExecuteBatch(st, batchStringsAdd);
                    if (logger.isDebugEnabled()) {
                        logger.debug("DbConnection.modifySchema: done executing xxx batch");
                    }
                }
                if (logger.isDebugEnabled()) {
                    logger.debug("DbConnection.modifySchema: about to do the rename 6");
                }
                // The old table is moved aside before the new one takes its name. Each provider
                // has its own rename syntax.
                if (providerName.equals("Oracle")) {
                    retryableUpdate(st, "RENAME DSObject_table to DSObject_to_be_dropped");
                } else if (providerName.equals("postgresql")) {
                    retryableUpdate(st, "ALTER TABLE DSObject_table RENAME TO DSObject_to_be_dropped");
                } else {
                    retryableUpdate(st, "sp_rename 'DSObject_table', 'DSObject_to_be_dropped'");
                }
                if (logger.isDebugEnabled()) {
                    logger.debug("DbConnection.modifySchema: done with the rename 6");
                }
            } catch (Exception e) {
                // Any failure while copying drops the temporary table; DSObject_table itself was
                // not yet renamed unless the rename above was the failing step.
                try {
                    retryableUpdate(st, "DROP TABLE DSObject_TEMP_CHANGE");
                    logger.error("DbConnection.modifySchema: dropped temp table.");
                } catch (SQLException sqle) {
                    logger.error(
                            "DbConnection.modifySchema: trying to drop temp table/index, caught exception "
                                    + e.getClass().getName()
                                    + " with message: "
                                    + e.getMessage());
                }
                logger.error(
                        "DbConnection.modifySchema: caught exception "
                                + e.getClass().getName()
                                + " with message: "
                                + e.getMessage());
                e.printStackTrace();
                throw new DatabaseException(1511, "Failed to copy data to the temporary table for modifySchema", e);
            }

            // the new table takes the place of the old one; on failure the old one is put back
            try {
                if (logger.isDebugEnabled()) {
                    logger.debug("DbConnection.modifySchema: about to do the rename 7");
                }
                if (providerName.equals("Oracle")) {
                    retryableUpdate(st, "RENAME DSObject_TEMP_CHANGE to DSObject_table");
                } else if (providerName.equals("postgresql")) {
                    retryableUpdate(st, "ALTER TABLE DSObject_TEMP_CHANGE RENAME TO DSObject_table");
                } else {
                    retryableUpdate(st, "sp_rename 'DSObject_TEMP_CHANGE', 'DSObject_table'");
                }
                if (logger.isDebugEnabled()) {
                    logger.debug("DbConnection.modifySchema: about to do the rename 7");
                }
            } catch (Exception e) {
                if (logger.isDebugEnabled()) {
                    logger.debug("DbConnection.modifySchema: about to do the rename 8");
                }
                // If the new table cannot take the name, the old table is renamed back; errors
                // during this rollback are ignored.
                if (providerName.equals("Oracle")) {
                    try {
                        retryableUpdate(st, "RENAME DSObject_to_be_dropped TO DSObject_table");
                    } catch (SQLException sqle) {
                    }
                } else if (providerName.equals("postgresql")) {
                    try {
                        retryableUpdate(st, "ALTER TABLE DSObject_to_be_dropped RENAME TO DSObject_table");
                    } catch (SQLException sqle) {
                    }
                } else {
                    try {
                        retryableUpdate(st, "sp_rename 'DSObject_to_be_dropped', 'DSObject_table'");
                    } catch (SQLException sqle) {
                    }
                }
                if (logger.isDebugEnabled()) {
                    logger.debug("DbConnection.modifySchema: about to do the rename 8");
                }
                throw new DatabaseException(1511, "Failed to rename the temp table to the permanent table", e);
            }

            // finally drop the old table
            try {
                if (logger.isDebugEnabled()) {
                    logger.debug("DbConnection.modifySchema: about to drop");
                }
                // Only the old copy is dropped here; a failure reports code 1511 though everything
                // else succeeded.
                retryableUpdate(st, "DROP TABLE DSObject_to_be_dropped");
                if (logger.isDebugEnabled()) {
                    logger.debug("DbConnection.modifySchema: dropped");
                }
                if (providerName.equals("postgresql")) {
                }
            } catch (SQLException e) {
                logger.error(
                        "DbConnection.modifySchema: caught exception "
                                + e.getClass().getName()
                                + " with message: "
                                + e.getMessage());
                throw new DatabaseException(
                        1511, "Failed to drop temp table TABLE DSObject_to_be_dropped. All else succeeded", e);
            } catch (Exception eDang) {
                if (logger.isDebugEnabled()) {
                    logger.debug(
                            "Hot dang.  Got it. Got this exception dropping table 'DSObject_to_be_dropped': "
                                    + eDang.getClass().getName()
                                    + " with this message: "
                                    + eDang.getMessage());
                }
                if (logger.isDebugEnabled()) {
                    logger.debug("Keep trying, I guess...");
                }
            }
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (st != null) {
                    st.close();
                }
            } catch (SQLException sqle) {
            }
        }

        // Links are reloaded only when a link changed; classes are always reloaded after a
        // rebuild.
        if (doingLinkChange) {
            if (logger.isDebugEnabled()) {
                logger.debug("DbConnection.modifySchema: loading links");
            }
            loadLinkDescs();
            if (logger.isDebugEnabled()) {
                logger.debug("DbConnection.modifySchema: done loading links");
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug("DbConnection.modifySchema: loading new classes");
        }
        loadClasses();
        if (logger.isDebugEnabled()) {
            logger.debug("DbConnection.modifySchema: done loading new classes");
        }

        DSModifySchemaDetails[] details =
                (DSModifySchemaDetails[])
                        (modifySchemaDetails.toArray(
                                new DSModifySchemaDetails[modifySchemaDetails.size()]));
        String[] userIndexNameArray =
                (String[]) (userIndexNames.toArray(new String[userIndexNames.size()]));
        // The report also lists the indexes that were not carried over to the new table, and is
        // always marked as changed.
        return new DSModifySchemaReport(details, userIndexNameArray, true);
    }
    /**
	 * Drops the DSObject indexes and creates them again. Failures on single
	 * indexes are logged and skipped.
	 */
	@Override
    public void resetIndexes() throws DatabaseException {
        Statement st = null;
		String indexTablespace = null;

        try {
            st = getStatement();

			if (logger.isDebugEnabled()) {
                logger
                        .debug("DbConnection.resetIndexes: dropping indices");
			}
			String[] dropIndexes = sqlConstants
                    .dropDSObjectIndexSQL(providerName, versionNumber);
			for (int ci = 0; ci < dropIndexes.length; ci++) {
				if (logger.isDebugEnabled()) {
					logger
                            .debug(
                                    "DbConnection.resetIndexes: dropping this index: "
                                            + dropIndexes[ci]);
				}
				// A failed drop is logged and the loop moves on, so an index that does not exist
				// yet does not stop the rest from being dropped or recreated.
				try {
					retryableUpdate(st, dropIndexes[ci]);
				} catch (SQLException e) {
                    logger
                            .error("Note: Couldn't drop index "
                                    + dropIndexes[ci]
                                    + "; assuming okay, trying the next");
				}
			}
			if (logger.isDebugEnabled()) {
                logger
                        .debug("DbConnection.resetIndexes: done dropping indices");
			}

			if (logger.isDebugEnabled()) {
                logger
                        .debug("DbConnection.resetIndexes: creating indices");
			}
			String[] createIndexes = sqlConstants
                    .createDSObjectIndexSQL(providerName, versionNumber);
			// check if we have tablespace for indexes, if so, use it:
			if (providerName.equals("Oracle")) {
				indexTablespace = b.getIndexTablespace();
			}
			// Each statement gets its own tablespace clause only when the provider is Oracle and a
			// non-empty index tablespace is configured; the suffix is appended to the array
			// element itself, so the returned strings are changed in place.
			for (int ci = 0; ci < createIndexes.length; ci++) {
				if ((indexTablespace != null) && (indexTablespace.length() > 0)) {
					createIndexes[ci] += " TABLESPACE " + indexTablespace;
				}
				if (logger.isDebugEnabled()) {
					logger
                            .debug(
                                    "DbConnection.resetIndexes: putting in this index: "
                                            + createIndexes[ci]);
				}
				// Create failures are likewise logged and skipped; the method only throws if
				// getting the statement itself fails, so callers cannot tell from success that
				// every index exists.
				try {
					retryableUpdate(st, createIndexes[ci]);
				} catch (SQLException e) {
                    logger
                            .error("Note: Couldn't create index "
                                    + createIndexes[ci]
                                    + " but continuing");
				}
			}
			if (logger.isDebugEnabled()) {
                logger
                        .debug("DbConnection.resetIndexes: done creating indices");
			}
		} finally {
			// Closing is attempted even when a drop or create throws something other than
			// SQLException, and a failed close is ignored so it cannot hide the original
			// exception.
			try {
                if (st != null) {
                    st.close();
                }
			} catch (SQLException sqle) {
			}
		}
	}
    /**
     * Rewrites the class, propdesc and display sequence tables from finalClasses as one batch. The
     * three DELETEs are queued first, so a batch that runs through leaves only the classes in the
     * map; the statement is left open for the caller.
     */
    private void saveClassData(Map finalClasses, Statement s)
            throws DatabaseException {
        HashMap newClassIDMap = ClassIDMapper.getClassIDMap();

		try {
            ArrayList batchStrings = new ArrayList();

			// first clear out classes and propdescs table
            batchStrings.add("DELETE FROM Class_Def_Table");
            batchStrings.add("DELETE FROM Propdesc_table");
            batchStrings.add("DELETE FROM Class_Display_Sequence");

			// go through all the classes
            Iterator classIter = finalClasses.keySet().iterator();
			while (classIter.hasNext()) {
                DbClass nextClass = (DbClass) finalClasses
                        .get((String)classIter.next());

				if (logger.isDebugEnabled()) {
                    logger.debug("DbConnection.saveClassData: next class: "
                            + nextClass.name);
				}
				int cid = 0;
				Integer classID = (Integer) newClassIDMap.get(nextClass.name);

				// A class already in the ID map keeps its ID, so rows in other tables that refer
				// to it stay valid across saves.
				if (classID != null) {
                    cid = (classID).intValue();
				} else {
					// need to get an ID.
					int highest = -1;
					// find the highest numbered id. we may leave gaps
					Iterator iter = newClassIDMap.values().iterator();
					// New IDs are one more than the highest ID in the map, e.g. IDs {0, 1, 5} give
					// 6; gaps are never reused. An empty map gives 0. The new ID is put back in
					// the map so a later new class in the same pass gets the next number.
					while (iter.hasNext()) {
						int nextValue = ((Integer) iter.next()).intValue();

						if (nextValue > highest) {
							highest = nextValue;
						}
					}
					cid = highest + 1;
					newClassIDMap.put(nextClass.name, new Integer(cid));
				}

				StringBuilder batch = new StringBuilder();

                batch.append("INSERT INTO Class_Def_Table VALUES( '");
                batch.append(Utils.escapePropValue(nextClass.name));
				batch.append("', ");
				batch.append(cid);
				batch.append(", '");
                batch.append(Utils.escapePropValue(nextClass.originalName));
				batch.append("', '");
                batch.append(Utils.escapePropValue(nextClass.clonedFrom));

				batch.append("', ");

                batch.append((nextClass.instantiable ? "1" : "0"));
				batch.append(", ");
                batch.append((nextClass.system ? "1" : "0"));
				batch.append(", ");
                batch.append((nextClass.cloneable ? "1" : "0"));
				batch.append(", '");

				//at this point we need to convert the linkType strings to ID's

                batch.append(linkNamesToIDString(nextClass.sourceLinkTypes));
                batch.append("', '");

                batch
                        .append(linkNamesToIDString(nextClass.destinationLinkTypes));
                batch.append("', '");

                batch.append(linkNamesToIDString(nextClass.containerLinkTypes));
				batch.append("', ");

                batch.append((nextClass.canBeRecord ? "1" : "0"));
                batch.append(" )");

                if (logger.isDebugEnabled()) {
                    logger.debug("SaveClassData batch: " + batch.toString());
				}
                batchStrings.add(batch.toString());

				// now deal with the propdescs
				DSPropDesc[] propDescs = nextClass.propDescs;

				for (int i = 0; i < propDescs.length; i++) {
                    // Properties declared on Object are stored only under Object itself, so
                    // subclasses do not get duplicate rows for inherited Object properties.
                    if (!propDescs[i].getDeclaredClassName()
                            .equals("Object")
                            || nextClass.name.equals("Object")) {
						batch = new StringBuilder();

                        batch
                                .append("INSERT INTO Propdesc_table ( name, type, className, system, readOnly, multiValued, required, searchable, basic, visible, isExternal, isExternalReadonly, copyOnChangeClass, useDefinedOrder, maxSize, defaultValue, minValue, maxValue, possibleValues ) VALUES( '");
                        batch.append(Utils.escapePropValue(propDescs[i]
                                .getName()));
						batch.append("', ");
						batch.append(propDescs[i].getType());
						batch.append(", '");
                        batch.append(Utils.escapePropValue(nextClass.name));
						batch.append("', ");

                        batch.append((propDescs[i].isSystem() ? "1" : "0"));
						batch.append(", ");

                        batch
                                .append((propDescs[i].isReadOnly() ? "1"
                                        : "0"));
						batch.append(", ");

                        batch.append((propDescs[i].isMultiValued() ? "1"
                                : "0"));

                        batch.append(", ");

                        batch.append((propDescs[i].isRequired() ? "1" : "0"));
						batch.append(", ");

                        batch.append((propDescs[i].isSearchable() ? "1"
                                : "0"));
						batch.append(", ");

                        batch.append((propDescs[i].isBasicIdentifier() ? "1"
                                : "0"));
						batch.append(", ");

                        batch.append((propDescs[i].isVisible() ? "1" : "0"));
						batch.append(", ");

                        batch.append((propDescs[i].isExternal() ? "1" : "0"));
						batch.append(", ");

                        batch.append((propDescs[i].isExternalReadonly() ? "1"
                                : "0"));
						batch.append(", ");

                        batch
                                .append((propDescs[i].isCopyOnChangeClass() ? "1"
                                        : "0"));
                        batch.append(", ");

                        batch.append((propDescs[i].useDefinedOrder() ? "1"
                                : "0"));
						batch.append(", ");

						// add size for stringProp-type types
                        if ((propDescs[i].getType() == 10)
                                || (propDescs[i].getType() == 12)
                                || (propDescs[i].getType() == 13)
                                || (propDescs[i].getType() == 14)
                                || (propDescs[i].getType() == 15)
                                || (propDescs[i].getType() == 16)) {
                            DSStringPropDesc propDesc = (DSStringPropDesc) propDescs[i];
                            batch.append(Integer.toString(propDesc.size()));
                            batch.append(",");
						} else {
                            batch.append("0,");
						}

                        // SQL Server and MSDE get an N'' literal so the default value is passed as
                        // a Unicode string.
                        if (providerName.equals("SQLServer")
                                || providerName.equals("MSDE")) {
                            batch.append(" N'");
						} else {
                            batch.append(" '");
						}

                        if (propDescs[i].getDefaultValue() != null) {
                            // Type 4 defaults are read raw as a Date and stored as epoch
                            // milliseconds, e.g. a default one second after the epoch is stored as
                            // '1000', not as formatted text.
                            if (propDescs[i].getType() != 4) {
                                Object defValue = propDescs[i]
                                        .getDefaultValue();

                                // Only the first value of a multi-valued default is stored; an
                                // empty array stores an empty string.
                                if (propDescs[i].isMultiValued()) {
                                    Object[] vals = (Object[]) defValue;

                                    if (vals.length == 0) {
                                        batch.append("");
									} else {
										// use the first one
                                        batch.append(Utils
                                                .escapePropValue(vals[0]
                                                        .toString()));
									}
								} else {
                                    batch.append(Utils
                                            .escapePropValue(propDescs[i]
                                                    .getDefaultValue()
                                                    .toString()));
								}
							} else {
	                            Date dateDefaultValue = (Date)((DSDatePropDesc)propDescs[i]).getRawDefaultValue();
	                            long timeNumber = dateDefaultValue.getTime();
								String dateNumberString = Long.toString(timeNumber);
	                            batch.append(dateNumberString);
							}
						}

                        batch.append("', '");

                        // minValue and maxValue are filled only for integer (1) and float (2)
                        // properties; every other type gets two empty strings so the column count
                        // stays the same.
                        if (propDescs[i].getType() == 1) // int prop
	                    {
	                        if (logger.isDebugEnabled()) {
	                            logger.debug("Here I am, appending the min and max value of this integer prop: " + //$NON-NLS-1$
	                    		        propDescs[i].getName() + " to these values: " + //$NON-NLS-1$
	                    		        ((DSIntegerPropDesc)propDescs[i]).getMinValue() + " and " + //$NON-NLS-1$ 
	                    		        ((DSIntegerPropDesc)propDescs[i]).getMaxValue());
	                        }
	                        batch.append(Integer.toString(((DSIntegerPropDesc) propDescs[i])
                                    .getMinValue()));
                            batch.append("', '");

                            batch.append(Integer.toString(((DSIntegerPropDesc) propDescs[i])
                                    .getMaxValue()));
                            batch.append("', ");

                        } else if (propDescs[i].getType() == 2) // float prop
                        {
                            batch.append(Float.toString(((DSFloatPropDesc) propDescs[i])
                                    .getMinValue()));
                            batch.append("', '");

                            batch.append(Float.toString(((DSFloatPropDesc) propDescs[i])
                                    .getMaxValue()));
                            batch.append("', ");
                        } else {
                            batch.append("', '', ");
                        }

                        if (providerName.equals("SQLServer")
                                || providerName.equals("MSDE")) {
                            batch.append("N'");
						} else {
                            batch.append("'");
						}

						// menu prop
						if (propDescs[i].getType() == 20
								&& ((DSMenuPropDesc) propDescs[i]).getMenuItems() != null) {
							batch.append(DSMenuPropDesc
									.composeMenuItemsString(((DSMenuPropDesc) propDescs[i])
											.getMenuItems()));
						}
                        batch.append("' )");

						if (logger.isDebugEnabled()) {
                            logger.debug("Prop SaveClassData batch: "
                                    + batch.toString());
						}

                        batchStrings.add(batch.toString());
					}
				} // end loop on class propdescs

				// The loop index i is stored as the position, so the order of displaySequence is
				// the display order. A null sequence writes no rows for the class.
				if (nextClass.displaySequence != null) {
                    for (int i = 0; i < nextClass.displaySequence.length; i++) {
						batch = new StringBuilder();
                        batch.append("INSERT INTO Class_Display_Sequence VALUES( '");
                        batch.append(Utils.escapePropValue(nextClass.name));
                        batch.append("','");
                        batch.append(Utils.escapePropValue(nextClass.displaySequence[i].getName()));
                        batch.append("','");
                        batch.append(Integer.toString(i));
                        batch.append("','");
                        batch
                                .append(nextClass.displaySequence[i].isLinkType() ? "1', '"
                                        : "0', '");
                        batch
                                .append(nextClass.displaySequence[i].isDestination() ? "1', "
                                        : "0', ");
                        batch.append("'");

                        if (nextClass.displaySequence[i].getLinkPropName() != null) {
                            batch.append(Utils.escapePropValue(nextClass.displaySequence[i]
                                    .getLinkPropName()));
                        }
                        batch.append("')");

						if (logger.isDebugEnabled()) {
                            logger.debug("Display sequence batch: "
                                    + batch.toString());
						}
                        batchStrings.add(batch.toString());
					}
				} else {
					if (logger.isDebugEnabled()) {
                        logger
                                .debug("Not doing a sequence batch for class: "
                                        + nextClass.name);
					}
				}
			} // end loop on classes

            // Every row for every class goes in one batch, after the DELETEs. Any exception while
            // building or running it becomes DatabaseException 1510.
            retryableExecuteBatch(s, batchStrings);
		} catch (Exception e) {
            logger.error("Got this exception saving class table data: "
                    + e.getClass().getName() + " with this message: "
                    + e.getMessage());
			e.printStackTrace();
			throw new DatabaseException(
                    1510,
                    "unable to update class_def or propdesc table", e);
		}

		// leaving this statement open
	}
    /**
     * Rewrites LinkDesc_table from finalLinkDescs as one batch that starts with a DELETE. Link IDs
     * follow the same rule as class IDs: existing names keep their ID and new ones get the highest
     * plus one. The statement is left open for the caller.
     */
    private void saveLinkData(Map finalLinkDescs, Statement s)
            throws DatabaseException {
        HashMap newLinkIDMap = LinkIDMapper.getLinkIDMap();

		try {
            ArrayList batchStrings = new ArrayList();

			// first clear out linkdesc table
            batchStrings.add("DELETE FROM LinkDesc_table");

			// go through all the links
            Iterator linkIter = finalLinkDescs.keySet().iterator();
			while (linkIter.hasNext()) {
                DbLinkDesc nextLink = (DbLinkDesc) finalLinkDescs
                        .get((String)linkIter.next());

				if (logger.isDebugEnabled()) {
                    logger.debug("DbConnection.saveLinkData: next link: "
                            + nextLink.linkType);
				}
				int lid = 0;
				Integer linkID = (Integer) newLinkIDMap
                        .get(nextLink.linkType);

				if (linkID != null) {
                    lid = linkID.intValue();
				} else {
					// need to get an ID.
					int highest = -1;
					// find the highest numbered id. we may leave gaps
					Iterator iter = newLinkIDMap.values().iterator();
					while (iter.hasNext()) {
						int nextValue = ((Integer) iter.next()).intValue();

						if (nextValue > highest) {
							highest = nextValue;
						}
					}
					lid = highest + 1;
					newLinkIDMap.put(nextLink.linkType, new Integer(lid));
				}

				StringBuilder batch = new StringBuilder();

                batch.append("INSERT INTO LinkDesc_table VALUES( '");
                batch.append(Utils.escapePropValue(nextLink.linkType));
				batch.append("', ");
				batch.append(lid);
				batch.append(", ");

                batch.append((nextLink.system ? "1" : "0"));
				batch.append(", ");

                batch.append((nextLink.readOnly ? "1" : "0"));
				batch.append(", ");

                batch.append((nextLink.requiredBySource ? "1" : "0"));
				batch.append(", ");

                batch.append((nextLink.multiSources ? "1" : "0"));
				batch.append(", ");

                batch.append((nextLink.multiDestinations ? "1" : "0"));
				batch.append(", ");

				// composeCommaString
				if (nextLink.indexablePropNames.length == 0) {
                    batch.append("''");
				} else {
                    batch.append("'"
                            + composeCommaString(nextLink.indexablePropNames)
                            + "'");
				}
                batch.append(", ");

                batch.append((nextLink.autoDeleteDestinations ? "1" : "0"));
				batch.append(", ");

				// autoInheritPermissions, addToSourceACL and the two permission fields are
				// appended as their raw values, not mapped to 1/0 like the boolean flags.
				batch.append(nextLink.autoInheritPermissions);
				batch.append(", ");

				batch.append(nextLink.addToSourceACL);
				batch.append(", ");

                batch.append((nextLink.cascadeTraverse ? "1" : "0"));
				batch.append(", ");

                batch.append((nextLink.export ? "1" : "0"));
				batch.append(", ");

                batch.append((nextLink.setsModified ? "1" : "0"));
				batch.append(", ");

				batch.append(nextLink.sourcePermissions);
				batch.append(", ");

				batch.append(nextLink.destinationPermissions);
				batch.append(", ");

                batch.append((nextLink.includeInRecord ? "1" : "0"));

                batch.append(" )");

				if (logger.isDebugEnabled()) {
                    logger.debug("SaveLinkData batch: " + batch.toString());
				}

                batchStrings.add(batch.toString());
			}

			// now go off and do the batch
            retryableExecuteBatch(s, batchStrings);
		} catch (Exception e) {
            logger.error("Got this exception saving link table data: "
                    + e.getClass().getName() + " with this message: "
                    + e.getMessage());
			e.printStackTrace();
			throw new DatabaseException(
                    1510,
                    "unable to update linkdesc table", e);
		}

		// leaving this statement open
	}
    /**
     * Write the operation to the access table for each of the passed in
     * objects
     * 
     * @param data
     *            The operation's data.
     */
    @Override
    public void addAccessData(DbConnection.TrackerAccessData[] data)
            throws DatabaseException {
        // Builds one INSERT for every handle in every entry, all with the same current time per
        // row, and runs them as one batch.
        ArrayList batchStrings = new ArrayList();

		// make an update statement
        for (int i = 0; i < data.length; i++) {
            DbConnection.TrackerAccessData nextAccess = data[i];

            for (int j = 0; j < nextAccess.handle.length; j++) {
                StringBuilder update = new StringBuilder();

                update.append("INSERT /* addAccessData */ ");
                update.append(b.sqlHint("addAccessData"));
                update.append(" INTO accessTable VALUES( ");
                update.append(HandleHelper.idFromHandle(nextAccess.handle[j]));
                update.append(",");
                update.append(HandleHelper
                        .idFromHandle(nextAccess.userHandle));
                update.append(",");
                update.append(nextAccess.operation);
                update.append(",");
                update.append(Utils.prepDateValue(new Date(), providerName));
                update.append(",'");
                update.append(Utils.escapePropValue(nextAccess.commentText));
                update.append("')");

				if (logger.isDebugEnabled()) {
                    logger
                            .debug(" Here's the batch statement for addAccessData: "
                                    + update.toString());
				}
                batchStrings.add(update.toString());
			}
		}

		// If there are no handles at all, the method returns without opening a statement.
		if (batchStrings.size() == 0) {
            return; // bail out
		}

		Statement s = null;

		try {
            s = getStatement();
            retryableExecuteBatch(s, batchStrings);
		} catch (SQLException e) {
            logger.error("Got this exception in databaseLimitExceeded: "
                    + e.getClass().getName() + " with this message: "
                    + e.getMessage());
			throw new DatabaseException(
                    1500,
                    "exception in databaseLimitExceeded");
		} finally {
            closeStatement(s);
		}
	}
    /**
     * Returns the handles that have accesses for op, most-accessed first. Handles with no matching
     * rows are left out, so the result can be shorter than the input.
     */
    @Override
    public DSHandle[] sortByAccess(DSHandle[] handles, int op,
            DbMembership caller) throws DatabaseException {
        // An empty IN () list would not be valid SQL, so null or empty input returns an empty
        // array before any query is built.
        if ((handles == null) || (handles.length == 0)) {
            return new DSHandle[0];
        }

        // count the accesses per handle, most accessed first
        StringBuilder query = new StringBuilder("SELECT /* sortByAccess */ ");

        query.append(b.sqlHint("sortByAccess"));
        query.append(" handle_id, count(*) AS totalCount FROM accessTable WHERE op = ");
        query.append(Integer.toString(op));
        query.append(" AND handle_id IN ( ");
		// The IN list is built from numeric IDs with commas only between items, e.g. three handles
		// give "( 4,9,12)".
		for (int i = 0; i < handles.length; i++) {
			if (i > 0) {
                query.append(",");
			}
            query.append(HandleHelper.idFromHandle(handles[i]));
		}
        query.append(") GROUP BY handle_id ORDER BY totalCount DESC");

		if (logger.isDebugEnabled()) {
            logger.debug(" Here's the query for sortByAccess: "
                    + query.toString());
		}

		// collect the results
		Statement s = null;
		ResultSet rs = null;
		ArrayList finalHandles = new ArrayList();

		try {
            s = getStatement();

            rs = retryableExecuteQuery(s, query.toString());

            // The order of the rows is kept: ties in count come back in whatever order the
            // database returns them.
            while (rs.next()) {
                long handle_id = rs.getLong("handle_id");
                DSHandle nextHandle = HandleHelper.handleFromID(handle_id);

                finalHandles.add(nextHandle);
			}
            rs.close();
			rs = null;
		} catch (Exception e) {
            logger.error("Got this exception doing getAccessDataWithin: "
                    + e.getClass().getName() + " with this message: "
                    + e.getMessage());
			e.printStackTrace();
			throw new DatabaseException(
                    1514, e);
		} finally {
			// The result set is closed again here only if the try block failed before closing it;
			// a failed close is ignored and the statement is always closed.
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException sqlException) {
			}
            closeStatement(s);
			s = null;
			rs = null;
		}

		// convert these into an array of handles and we are done
        return (DSHandle[]) finalHandles.toArray(new DSHandle[finalHandles
                .size()]);
	}
    public DSAccessItemImpl[] getAccessDataWithin(
        DSHandle[] targetHandles,
        DSHandle[] userHandles,
        int[] ops,
        Date afterThis,
        Date beforeThis,
        int cutoff,
        DbMembership caller
    ) throws DatabaseException, DSException {
        // A cutoff of -1 means no limit. Any other value caps how many rows are read, not how many
        // items are finally returned, because the deleted and readable filtering further down can
        // drop some of them.
        String query =
            "SELECT /* getAccessDataWithin */ "
            + b.sqlHint("getAccessDataWithin")
            + " * FROM accessTABLE "
            + makeAccessWithinQuery(
                targetHandles,
                userHandles,
                ops,
                afterThis,
                beforeThis);
        // newest first, so the cutoff keeps the most recent entries
        if(cutoff != -1)
            query = query + " ORDER BY opDate DESC ";
        if (logger.isDebugEnabled())
            logger.debug(
                " Here's the query for getAccessDataWithin: "
                    + query.toString());

        Statement statement = null;
        ResultSet rs = null;
        ArrayList accessItems = new ArrayList();
        // This set collects each distinct target handle once, so each object's state is loaded
        // only once below, no matter how many access rows it has.
        HashSet handleSet = new HashSet();

        try {
            statement = getStatement();
            rs = retryableExecuteQuery(statement, query.toString());
            DSHandle nextHandle = null;
            int count = 0;
            while (rs.next()) {
                long handle_id = rs.getLong("handle_id");
                long user_id = rs.getLong("user_id");
                int op = rs.getInt("op");
                java.util.Date opDate = rs.getDate("opDate");
                String commentText = rs.getString("commentText");
                nextHandle = HandleHelper.handleFromID(handle_id);

                accessItems.add(
                    new DSAccessItemImpl(
                        nextHandle,
                        HandleHelper.handleFromID(user_id),
                        op,
                        opDate,
                        commentText,
                        false));

                handleSet.add(nextHandle);
                count++;
                // The check runs after the row has been added, so with a cutoff of 5 exactly 5
                // items are collected, provided that many rows exist.
                if(cutoff != -1 && count >= cutoff)
                    break;
            }

            rs.close();
            rs = null;
        } catch (Exception e) {
            logger.error(
                "Got this exception doing getAccessDataWithin: "
                    + e.getClass().getName()
                    + " with this message: "
                    + e.getMessage());
            e.printStackTrace();
            // Any failure during the query or the row reading surfaces as a DatabaseException with
            // code 1514, the same code the count query uses.
            throw new DatabaseException(1514, e);
        } finally {
            try {
                if (rs != null)
                    rs.close();
            } catch (SQLException sqlException) {}
            closeStatement(statement);
            statement = null;
            rs = null;
        }

        // This call and the next differ only in the last argument, 1 here and 0 below. That
        // argument picks the deleted or the non-deleted state, so each call returns only handles
        // in that state that the caller may see.
        DbResultIterator deletedIter =
            loadProperties(
                (DSHandle[]) handleSet.toArray(new DSHandle[handleSet.size()]),
                DSSelectSet.NO_PROPERTIES,
                caller,
                false,
                1);
        DbResultIterator nonDeletedIter =
            loadProperties(
                (DSHandle[]) handleSet.toArray(new DSHandle[handleSet.size()]),
                DSSelectSet.NO_PROPERTIES,
                caller,
                false,
                0);

        HashSet deletedHandles = new HashSet();
        HashSet nonDeletedHandles = new HashSet();

        while (deletedIter.hasNext()) {
            deletedHandles.add(deletedIter.next().getHandle());
        }

        while (nonDeletedIter.hasNext()) {
            nonDeletedHandles.add(nonDeletedIter.next().getHandle());
        }

        ArrayList returnThese = new ArrayList();
        // This keeps the original row order, newest first when a cutoff is set. An item whose
        // handle appears in neither set is dropped. Such a handle is missing or not visible to the
        // caller.
        for (int i = 0; i < accessItems.size(); i++) {
            DSAccessItemImpl nextAccessItem = (DSAccessItemImpl) accessItems.get(i);
            if (deletedHandles.contains(nextAccessItem.getHandle())) {
                // This flag is set on the same object that gets returned, so callers can tell
                // entries for deleted objects apart from the rest.
                nextAccessItem.setIsDeleted(true);
                returnThese.add(nextAccessItem);
            }
            if (nonDeletedHandles.contains(nextAccessItem.getHandle())) {
                returnThese.add(nextAccessItem);
            }
        }

        return (DSAccessItemImpl[]) returnThese.toArray(
            new DSAccessItemImpl[returnThese.size()]);
    }
    public int getAccessCountWithin(
        DSHandle[] targetHandles,
        DSHandle[] userHandles,
        int[] ops,
        Date afterThis,
        Date beforeThis,
        DbMembership caller)
        throws DatabaseException {
        String query =
            "SELECT /* getAccessCountWithin */ "
            + b.sqlHint("getAccessCountWithin")
            + " count( handle_id ) FROM accessTABLE "
                + makeAccessWithinQuery(
                    targetHandles,
                    userHandles,
                    ops,
                    afterThis,
                    beforeThis);
        if (logger.isDebugEnabled())
            logger.debug(
                " Here's the query for getAccessCountWithin: "
                    + query.toString());

        Statement statement = null;
        ResultSet rs = null;

        try {
            statement = getStatement();
            rs = retryableExecuteQuery(statement, query.toString());
            // A count query normally yields one row. If there is none, the result is treated as
            // zero.
            if (rs.next()) {
                return rs.getInt(1);
            } else {
                return 0;
            }
        } catch (Exception e) {
            logger.error(
                "Got this exception doing getAccessCountWithin: "
                    + e.getClass().getName()
                    + " with this message: "
                    + e.getMessage());
            e.printStackTrace();
            throw new DatabaseException(1514, e);
        } finally {
            try {
                if (rs != null)
                    rs.close();
            } catch (SQLException sqlException) {}
            closeStatement(statement);
        }
    }
    /**
     * This builds the WHERE clause shared by the access list and count queries. It returns an
     * empty string when every filter is null or empty, so the query then covers the whole table.
     * Null and empty arrays are treated the same way.
     */
    private String makeAccessWithinQuery(
        DSHandle[] targetHandles,
        DSHandle[] userHandles,
        int[] ops,
        Date afterThis,
        Date beforeThis)
        throws DatabaseException {
        if (((targetHandles != null) && (targetHandles.length != 0))
            || ((userHandles != null) && (userHandles.length != 0))
            || ((ops != null) && (ops.length != 0))
            || (afterThis != null)
            || (beforeThis != null)) {
            StringBuilder query = new StringBuilder(" WHERE ");
            // Only the first term goes in without " AND ". For example, ops {1,2} with only
            // afterThis set produce " WHERE  op IN ( 1,2) AND  opDate > <date>".
            boolean didATerm = false;

            if ((ops != null) && (ops.length > 0)) {
                if (didATerm)
                    query.append(" AND ");
                didATerm = true;
                query.append(" op IN ( ");

                for (int i = 0; i < ops.length; i++) {
                    if (i > 0)
                        query.append(",");
                    query.append(Integer.toString(ops[i]));
                }
                query.append(")");
            }
            if ((targetHandles != null) && (targetHandles.length > 0)) {
                if (didATerm)
                    query.append(" AND ");
                didATerm = true;
                query.append(" handle_id IN ( ");

                for (int i = 0; i < targetHandles.length; i++) {
                    if (i > 0)
                        query.append(",");
                    query.append(HandleHelper.idFromHandle(targetHandles[i]));
                }
                query.append(")");
            }
            if ((userHandles != null) && (userHandles.length > 0)) {
                if (didATerm)
                    query.append(" AND ");
                didATerm = true;

                query.append(" user_id IN ( ");
                for (int i = 0; i < userHandles.length; i++) {
                    if (i > 0)
                        query.append(",");
                    query.append(HandleHelper.idFromHandle(userHandles[i]));
                }
                query.append(")");
            }

            if (afterThis != null) {
                if (didATerm)
                    query.append(" AND ");
                didATerm = true;
                // Both date bounds are exclusive. An entry dated exactly afterThis or beforeThis
                // is not matched.
                query.append(" opDate > ");
                // The date literal is formatted for the configured provider, because date syntax
                // differs between databases.
                query.append(Utils.prepDateValue(afterThis, providerName));
            }
            if (beforeThis != null) {
                if (didATerm)
                    query.append(" AND ");
                didATerm = true;
                query.append(" opDate < ");
                query.append(Utils.prepDateValue(beforeThis, providerName));
            }
            return query.toString();
        } else {
            return "";
        }
    }
    public void trimAccessBefore(Date date) throws DatabaseException {
        Statement statement = null;
        try {
            statement = getStatement();

            String query =
                "DELETE FROM accessTable WHERE opDate < " + Utils.prepDateValue(
                    date,
                    providerName);

            if (logger.isDebugEnabled())
                logger.debug("Here's the trimAccessBefore query: " + query);

            retryableUpdate(statement, query);
        } catch (SQLException e) {
            logger.error(
                "Got this exception in trimAccessBefore: "
                    + e.getClass().getName()
                    + " with this message: "
                    + e.getMessage());
            throw new DatabaseException(
                1500,
                "exception in trimAccessBefore");
        } finally {
            closeStatement(statement);
        }
    }
    /**
     * Only licence codes 32 and 34 are supported. Each maps to a boolean User property, and any
     * other code is rejected before the database is touched.
     */
    public void setUserLicenseEnable(
        long licenseCode,
        int limit,
        DSHandle[] onTheseUsers,
        boolean enabled,
        DbMembership caller)
        throws DatabaseException {
        String propertyName;
        if (licenseCode == 32L)
            propertyName = "User.isInteractEnabled";
        else if (licenseCode == 34L)
            propertyName = "User.isRMEnabled";
        else {
            throw new DatabaseException(
                6,
                "not supported enable property");
        }

        // There is no finally covering this whole method, so every early exit below closes this
        // statement itself before throwing.
        Statement statement = getStatement();

        // This counts every object with the property already set, across the whole table. Users in
        // onTheseUsers who are already enabled are counted a second time in the seat check below.
        String query =
            "SELECT count( handle_index ) FROM DSObject_table WHERE "
                + Utils.columnName(propertyName, null, getClasses())
                + " = 1 ";

        ResultSet rs = null;
        int alreadyEnabled = 0;

        try {
            rs = retryableExecuteQuery(statement, query);
            if (rs.next())
                alreadyEnabled = rs.getInt(1);
        } catch (SQLException e) {
            logger.error(
                "DbConnection.setUserLicenseEnable: caught exception "
                    + e.getClass().getName()
                    + " with message: "
                    + e.getMessage());
            closeStatement(statement);
            throw new DatabaseException(
                1502,
                "Error getting license enable count",
                e);
        } finally {
            try {
                if (rs != null)
                    rs.close();
            } catch (SQLException sqle) {}
        }

        // For example, with limit 10, 8 already enabled and 3 requested, 8 + 3 = 11 exceeds 10 and
        // nothing is written. The check runs the same way when enabled is false.
        if ((limit < (alreadyEnabled + onTheseUsers.length))) {
            closeStatement(statement);
            throw new DatabaseException(
                34,
                "Exceeds licensed seat limit.");
        }

        // The batch holds one UPDATE covering all the given users, followed by one modified-by
        // statement per user from the caller's principal. All of them run together in a single
        // batch.
        ArrayList batchStrings = new ArrayList();

        StringBuilder update = new StringBuilder("UPDATE DSObject_table SET ");
        update.append(
            getPropEqualsSQL(
                propertyName,
                new Boolean(enabled),
                (DbClass) classes.get("User"),
                "User",
                providerName,
                false));
        update.append(",");
        update.append(
            getPropEqualsSQL(
                "modified_date",
                new Date(),
                (DbClass) classes.get("User"),
                "User",
                providerName,
                false));
        update.append(" WHERE ");
        // This appends the condition that matches every handle in onTheseUsers, from index 0 to
        // the end of the array.
        Utils.appendHandleIDList(update, onTheseUsers, 0,
                onTheseUsers.length, "handle_id");

        batchStrings.add(update.toString());
        if (logger.isDebugEnabled())
            logger.debug(
                "Here's the user license enable string: "
                    + update.toString());
        for (int i = 0; i < onTheseUsers.length; i++)
            Utils.getModifiedByOnlySQL(onTheseUsers[i],
                    caller.getPrincipalHandle(), providerName, batchStrings);

        try {
            retryableExecuteBatch(statement, batchStrings);
        } catch (Exception e) {
            logger.error(
                "Got this exception removing content elements: "
                    + e.getClass().getName()
                    + " with this message: "
                    + e.getMessage());
            e.printStackTrace();
            throw new DatabaseException(
                1500,
                "unable to remove content element info",
                e);
        } finally {
            closeStatement(statement);
        }

    }
    /**
     * Utils.hasPermission returns 1 for granted and 0 for denied. Any other status is reported as
     * a missing object rather than a refusal.
     */
    public boolean checkPermissions(
        DSHandle checkThis,
        DbMembership principal,
        int permissions)
        throws DatabaseException {
        Statement statement = getStatement();
        try {
            int returnStatus =
                Utils.hasPermission(
                    checkThis,
                    principal,
                    permissions,
                    statement,
                    0,
                    -1);

            if (returnStatus == 1)
                return true;
            else if (returnStatus == 0)
                return false;
            else
                throw new DbNoSuchObjectException(
                    3,
                    checkThis.toString());
        } finally {
            closeStatement(statement);
        }
    }
    /**
     * Unlike checkPermissions, this passes the raw status through, so the caller must interpret
     * codes other than 0 and 1 itself.
     */
    public int hasAccess(
        DSHandle handle,
        DbMembership principal,
        int permissions,
        int deleteState,
        int systemObjState)
        throws DatabaseException {
        Statement statement = getStatement();
        try {
            return Utils.hasPermission(
                handle,
                principal,
                permissions,
                statement,
                deleteState,
                systemObjState);
        } catch (DatabaseException e) {
            throw e;
        } finally {
            closeStatement(statement);
        }
    }
    public boolean isRootObject(DSHandle handle, DbMembership caller)
        throws DatabaseException, DSAuthorizationException {
        StringBuilder query =
            new StringBuilder(
                "SELECT /* isRootObject */ "
                + b.sqlHint("isRootObject")
                + " DSObject_table.Object_isRootElement ");

        query.append("FROM DSObject_table, ACL_table ");
        // The ACL join, together with the membership condition for permission 4, limits the answer
        // to objects the caller holds that permission on. Deleted objects are excluded.
        query.append(
            "WHERE DSObject_table.handle_index = ACL_table.handle_index AND DSObject_table.handle_class = ACL_table.handle_class AND ");
        query.append("( DSObject_table.handle_class = ");
        query.append(ClassIDMapper.fromClassName(handle.getClassName()));
        query.append(" AND DSObject_table.handle_index = ");
        query.append(handle.getIndex());
        query.append(" ) AND ( ");
        query.append(Utils.appendMembership(caller, 4));
        query.append(" ) AND DSObject_table.Object_isDeleted = 0");

        Statement statement = getStatement();
        ResultSet rs = null;
        try {
            try {
                rs = retryableExecuteQuery(statement, query.toString());
            } catch (Exception e) {
                logger.error(
                    "Got this exception doing the isRootObject query: "
                        + e.getClass().getName()
                        + " with this message: "
                        + e.getMessage());
                e.printStackTrace();
                throw new DatabaseException(
                    1501,
                    "Error doing the isRootObject query",
                    e);
            }

            int isRoot = 0;
            try {
                // Only the first row is read. Several matching ACL rows for the same object all
                // carry the same flag value.
                if (rs.next()) {
                    isRoot = rs.getInt("Object_isRootElement");
                    return (isRoot == 1);
                }
            } catch (SQLException e) {}

            // no row means the object is missing, deleted or not readable by the caller
            throw new DSAuthorizationException(
                5,
                handle.toString());
        } finally {
            try {
                if (rs != null)
                    rs.close();
            } catch (SQLException sqle) {}
            closeStatement(statement);
        }
    }
    /**
     * This counts by walking the full rootObjects result, with no properties selected. Its cost
     * grows with the number of visible root objects.
     */
    public int getRootObjectCount(DbMembership caller)
        throws DatabaseException {
        DbResultIterator iterator = rootObjects(DSSelectSet.NO_PROPERTIES, caller);
        int count = 0;
        while(iterator.hasNext()){
            iterator.next();
            count++;
        }
        return count;
    }
    public DbResultIterator rootObjects(
        DSSelectSet selectList,
        DbMembership caller)
        throws DatabaseException {
        selectList = Utils.fixNullSelectList(selectList, (String[]) null, getClasses());
        StringBuilder query = new StringBuilder();

        query.append(
            "SELECT /* rootObjects */ "
            + b.sqlHint("rootObjects"));
        query.append(Utils.generateSelect(selectList, getClasses(), true, null));
        // Only a flag value of exactly 1 counts as root. removeRootObject sets the flag to null,
        // which this test does not match.
        query.append(
            "FROM DSObject_table WHERE Object_isRootElement = 1 AND DSObject_table.Object_isDeleted = 0 ");
        // EXISTS is used instead of a join so that each object appears once, even when several ACL
        // rows match the caller's membership.
        query.append(
            "AND EXISTS ( SELECT 1 FROM ACL_Table WHERE ");
        query.append(
            "DSObject_table.handle_index = ACL_table.handle_index AND ");
        query.append(
            "DSObject_table.handle_class = ACL_table.handle_class AND ");
        query.append(Utils.appendMembership(caller, 4));
        query.append(" )");

        if (logger.isDebugEnabled())
            logger.debug("Here's the rootObjects query: " + query);

        Statement statement = getStatement();
        ResultSet rs = null;
        try {
            try {
                rs = retryableExecuteQuery(statement, query.toString());
            } catch (Exception e) {
                logger.error(
                    "Got this exception doing the rootObjects query: "
                        + e.getClass().getName()
                        + " with this message: "
                        + e.getMessage());
                e.printStackTrace();
                throw new DatabaseException(
                    1501,
                    "Error doing the rootObjects query",
                    e);
            }

            DbResultIterator results = new DbResultIterator();
            try {
                Utils.retrieveResults(
                    rs,
                    selectList,
                    results,
                    getClasses(),
                    providerName, 0, threshold, false);
            } catch (SQLException e) {
                logger.error(
                    "DbConnection.isRootObject: caught exception "
                        + e.getClass().getName()
                        + " with message: "
                        + e.getMessage());
                throw new DatabaseException(
                    1501,
                    "Error enumerating SQL result",
                    e);
            }
            // Requested properties are added after the main result set has been read, in chunks
            // sized by the bulk load setting.
            Utils.addPropertiesToResult(results, selectList, statement, caller.getPrincipalHandle(), getClasses(), instancePropDescs, b.getBulkLoadChunkSize());

            return results;
        } finally {
            try {
                if (rs != null)
                    rs.close();
            } catch (SQLException sqle) {}
            closeStatement(statement);
        }
    }
    public void addRootObject(DSHandle object, DbMembership caller)
        throws DatabaseException {
        String update =
            "UPDATE DSObject_table SET Object_isRootElement = 1 WHERE handle_class = "
                + ClassIDMapper.fromClassName(object.getClassName())
                + " AND handle_index = "
                + object.getIndex();

        if (logger.isDebugEnabled())
            logger.debug("Here's the addRootObject SQL: " + update);

        Statement statement = getStatement();
        try {
            // Exactly one row must change. Zero rows means no object has this class and index. The
            // DatabaseException thrown for this is caught by the catch below and wrapped again
            // with the same code.
            int count = retryableUpdate(statement, update);
            if (count != 1)
                throw new DatabaseException(
                    1510,
                    "Failed to update the database while setting the root-ness of "
                        + object);
        } catch (Exception e) {
            logger.error(
                "DbConnection.addRootObject: caught exception "
                    + e.getClass().getName()
                    + " with message: "
                    + e.getMessage());
            throw new DatabaseException(
                1510,
                "Trying to update the database while setting the root-ness of "
                    + object,
                e);
        } finally {
            closeStatement(statement);
        }
    }
    public void removeRootObject(DSHandle object, DbMembership caller)
        throws DatabaseException {
        // The flag is set to null rather than 0, and root queries match only the value 1.
        String update =
            "UPDATE DSObject_table SET Object_isRootElement = null WHERE handle_class = "
            + ClassIDMapper.fromClassName(object.getClassName())
            + " AND handle_index = "
            + object.getIndex();

        if (logger.isDebugEnabled())
            logger.debug("Here's the removeRootObject SQL: " + update);

        Statement statement = getStatement();
        try {
            int count = retryableUpdate(statement, update);
            if (count != 1)
                throw new DatabaseException(
                    1510,
                    "Failed to update the database while setting the root-ness of "
                        + object);
        } catch (Exception e) {
            logger.error(
                "DbConnection.removeRootObject: caught exception "
                    + e.getClass().getName()
                    + " with message: "
                    + e.getMessage());
            throw new DatabaseException(
                1510,
                "Trying to update the database while setting the root-ness of "
                    + object,
                e);
        } finally {
            closeStatement(statement);
        }
    }
    public java.util.Map getBulkAclEntries(
        DSHandle[] handles,
        DbMembership caller)
        throws DatabaseException, DSException {
        // Handles the caller cannot read are removed first, so ACL entries are fetched only for
        // readable objects. Duplicate handles collapse into the set.
        DbResultIterator handleIter =
            loadPropertiesReadableObjects(handles, DSSelectSet.NO_PROPERTIES, caller);
        HashSet handleSet = new HashSet();
        while (handleIter.hasNext())
            handleSet.add(handleIter.next().getHandle());

        Statement statement = getStatement();
        try {
            // ACLs are fetched in chunks of the configured ACL chunk size to keep each query's
            // handle list bounded.
            return Utils.retryableGetBulkACL(
                handleSet,
                b.getACLChunkSize(),
                statement);
        } finally {
            closeStatement(statement);
        }
    }
    public void addContentElementInfo(
        String key,
        DbContentElementInfo[] info)
        throws DatabaseException {
        // SQLServer and MSDE go without prepared statements
        if(providerName.equals("SQLServer") || providerName.equals("MSDE")){
            addContentElementInfoNoPS(key, info);
        } else {
        // The numeric part is taken from after the first "-" in the key. For example,
        // "Document-42" gives 42. If the key has no "-", the whole key is parsed. If the part is
        // not numeric, parseInt throws NumberFormatException, which is raised here before the try.
        int integerPart =
            Integer.parseInt(key.substring(key.indexOf("-") + 1));
        try {
            // Each element is written separately. If a later element fails, the elements written
            // before it are not undone by this method.
            for (int i = 0; i < info.length; i++) {
                updateAddContentElementInfoPS(
                    integerPart,
                    info[i].getOrder(),
                    info[i].getOriginalName(),
                    info[i].getContentRepoHandle());
                if (logger.isDebugEnabled())
                    logger.debug(
                        "Here's the preparedStatement data for addContentElementInfo: "
                            + integerPart
                            + ", "
                            + info[i].getOrder()
                            + ", "
                            + info[i].getOriginalName()
                            + ", "
                            + info[i].getContentRepoHandle());
            }
        } catch (Exception e) {
            logger.error(
                "Got this exception adding content elements: "
                    + e.getClass().getName()
                    + " with this message: "
                    + e.getMessage());
            e.printStackTrace();
            throw new DatabaseException(
                1510,
                "unable to add content element info",
                e);
        }
        } // not SQLServer or MSDE
    }
	//
	// adds and removes a list of content element infos

	private void addContentElementInfoNoPS(String key, DbContentElementInfo[] info) throws DatabaseException {

		// The key's integer part is the text after the first '-'. For example, "Rendition-42"
		// gives 42. A key with no '-' is parsed whole, and non-numeric text throws
		// NumberFormatException, which is not inside the try.
		int integerPart = Integer.parseInt(key.substring(key.indexOf('-') + 1));
		PreparedStatement s = null;
		try {

			s = getPreparedStatement("INSERT INTO CE_table VALUES( ?, ?, ?, ? )");

			StringBuilder buff = new StringBuilder();

			for (int i = 0; i < info.length; i++) {
				s.setInt(1, integerPart);
				s.setInt(2, info[i].getOrder());
				s.setString(3, info[i].getOriginalName());
				s.setString(4, info[i].getContentRepoHandle());
				StringBuilder sb = new StringBuilder("INSERT INTO CE_table VALUES( ?, ?, ?, ? ) [");
				sb.append(Integer.toString(integerPart));
				sb.append(", ");
				sb.append(Integer.toString(info[i].getOrder()));
				sb.append(", ");
				sb.append(info[i].getOriginalName());
				sb.append(", ");
				sb.append(info[i].getContentRepoHandle());
				sb.append("]");
				if (logger.isDebugEnabled()) {
					logger.debug(
							"adding this to the batch strings for addContentElementInfo: " + sb.toString());
				}
				buff.append(sb);
				buff.append("\n");
				s.addBatch();
			}
			// Holds every batched row as text, one per line, so the statement that failed can be
			// inspected after an error.
			currentQuery = buff.toString();
			s.executeBatch();
		} catch (Exception e2) {
			logger.error("Got this exception adding content elements: " + e2.getClass().getName()
					+ " with this message: " + e2.getMessage());
			e2.printStackTrace();
			throw new DatabaseException(1510,
					"unable to add content element info", e2);
		} finally {
			try {
				if (s != null)
					s.close();
			} catch (SQLException xxx) {
			}
		}
	}
	public DbContentElementInfo[] getContentElementInfo(String key) throws DatabaseException {

		// Uses the same key parsing as addContentElementInfoNoPS. A parse failure is thrown before
		// the try, so it is not wrapped as a DatabaseException.
		int integerPart = Integer.parseInt(key.substring(key.indexOf('-') + 1));

		ResultSet rs = null;
		try {
			rs = executeGetContentElementInfoPS(integerPart);
			ArrayList v = new ArrayList();
			while (rs.next()) {
				String old_key =
						"Rendition-" + (new Integer(rs.getInt("ce_key"))).toString(); // unused
				int ce_order = rs.getInt("ce_order");
				String originalName = rs.getString("originalName");
				String contentRepoHandle = rs.getString("contentRepoHandle");
				v.add(new DbContentElementInfo(ce_order, originalName, contentRepoHandle));
			}
			return (DbContentElementInfo[]) v.toArray(new DbContentElementInfo[v.size()]);
		} catch (Exception e2) {
			logger.error("Got this exception getting content elements: " + e2.getClass().getName()
					+ " with this message: " + e2.getMessage());
			e2.printStackTrace();
			throw new DatabaseException(1500, "getContentElementInfo",
					e2);
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (SQLException sqle) {
			}
		}

	}
	public void removeContentElementInfo(String[] key) throws DatabaseException {
		Statement s = null;
		ArrayList batchStrings = new ArrayList(key.length);

		try {
			s = getStatement();

			for (int i = 0; i < key.length; i++) {
				// Unlike the add path, the text after '-' is not parsed as a number. It is escaped
				// and quoted into the SQL text, with one DELETE per key.
				String integerPart = key[i].substring(key[i].indexOf('-') + 1);
				StringBuilder batch = new StringBuilder("DELETE FROM CE_table WHERE ce_key ='");
				batch.append(Utils.escapePropValue(integerPart));
				batch.append("' ");
				batchStrings.add(batch.toString());
			}

			// All deletes for the given keys run together as a single batch.
			retryableExecuteBatch(s, batchStrings);
		} catch (Exception e) {
			logger.error("Got this exception removing content elements: " + e.getClass().getName()
					+ " with this message: " + e.getMessage());
			e.printStackTrace();
			throw new DatabaseException(1500,
					"unable to remove content element info", e);
		} finally {
			closeStatement(s);
		}
	}
	/**
	 * Creates a statement, retrying up to ten times.
	 */
	private Statement getStatement() throws DatabaseException {
		if (c == null) {
			throw new DatabaseException(1500,
					"CONNECTION IS NULL !!!!! AHHHHH!");
		}

		int tries = 10;
		// Counts down from ten, so the logged try number runs from 9 to 0. Only SQLException and
		// NullPointerException lead to another try; any other exception is rethrown at once as a
		// DatabaseException.
		while (tries-- > 0) {
			try {
				Statement s = null;
				// Both branches call the same createStatement(), so the provider and driver check
				// has no effect on the result.
				if ((b.getProviderName().equals("SQLServer") || b.getProviderName().equals("MSDE"))
						&& b.getDriver().equals("com.microsoft.jdbc.sqlserver.SQLServerDriver")) {
					s = c.createStatement();
				} else {
					s = c.createStatement();
				}

				// When statement checking is on, every created statement is tracked so that
				// closeStatement can drop it and checkStatements can report any left open.
				if (checkingStatements) {
					myStatements.add(s);
				}

				return s;
			} catch (SQLException sqle) {
				logger.error("Got this SQL exception on try # " + tries + " creating the statement: "
						+ sqle.getClass().getName() + " with this message: " + sqle.getMessage());
				try {
					Thread.currentThread().sleep(1);
				} catch (InterruptedException ie) {
				}
				logger.error("Trying again after sleep");
			} catch (NullPointerException npe) {
				logger.error("Got this NULL POINTER EXCEPTION on try # " + tries
						+ " creating the statement: " + npe.getClass().getName()
						+ " with this message: " + npe.getMessage());
				try {
					Thread.currentThread().sleep(1);
				} catch (InterruptedException ie) {
				}
				logger.error("Trying NULL POINTER EXCEPTION again after sleep");
			} catch (Exception e) {
				logger.error("Got this exception creating the statement: " + e.getClass().getName()
						+ " with this message: " + e.getMessage());
				e.printStackTrace();
				throw new DatabaseException(1500,
						"Failed to create a statement", e);
			}
		}
		logger.error("Bailed after retries");
		throw new DatabaseException(1500,
				"REALLY, REALLY Failed to create a statement");
	}
	/**
	 * Prepares a statement, retrying up to ten times.
	 */
	private PreparedStatement getPreparedStatement(String s) throws DatabaseException {
		if (c == null) {
			throw new DatabaseException(1500,
					"CONNECTION IS NULL !!!!! AHHHHH!");
		}

		int tries = 10;
		while (tries-- > 0) {
			// Each try first decrements the counter, so at most ten prepares are attempted with a
			// 1 ms pause between them. SQL and null-pointer failures retry, while any other
			// exception fails at once without retrying.
			try {
				PreparedStatement ps = c.prepareStatement(s);
				return ps;
			} catch (SQLException sqle) {
				logger.error("Got this SQL exception on try # " + tries + " creating the statement: "
						+ sqle.getClass().getName() + " with this message: " + sqle.getMessage());
				try {
					Thread.currentThread().sleep(1);
				} catch (InterruptedException ie) {
				}
				logger.error("Trying again after sleep");
			} catch (NullPointerException npe) {
				logger.error("Got this NULL POINTER EXCEPTION on try # " + tries
						+ " creating the statement: " + npe.getClass().getName()
						+ " with this message: " + npe.getMessage());
				try {
					Thread.currentThread().sleep(1);
				} catch (InterruptedException ie) {
				}
				logger.error("Trying NULL POINTER EXCEPTION again after sleep");
			} catch (Exception e) {
				logger.error("Got this exception creating the statement: " + e.getClass().getName()
						+ " with this message: " + e.getMessage());
				e.printStackTrace();
				throw new DatabaseException(1500,
						"Failed to create a statement", e);
			}
		}
		logger.error("Bailed after retries");
		throw new DatabaseException(1500,
				"REALLY, REALLY Failed to create a statement");
	}
	private void closeStatement(Statement s) {
		if (s == null) {
			return;
		}

		try {
			s.close();
		} catch (SQLException e) {
		}

		if (checkingStatements) {
			boolean foundIt = false;
			for (int i = 0; i < myStatements.size(); i++) {
				// Matches by identity rather than equals, so only the exact tracked instance is
				// removed.
				if (s == myStatements.get(i)) {
					foundIt = true;
					myStatements.remove(i);
					break;
				}
			}
			if (!foundIt) {
				logger.info("*** ?!? Closing Statement we never opened?");
			}
		}
	}
	private void checkStatements() {
		if (!checkingStatements) {
			return;
		}

		// At most one statement is expected to be open at a check point. If more are tracked,
		// every tracked statement is force-closed, and the list is cleared either way.
		if (myStatements.size() > 1) {
			logger.info("E*V*I*L   E*V*I*L   E*V*I*L   E*V*I*L   E*V*I*L   size = "
					+ myStatements.size());

			for (int i = 0; i < myStatements.size(); i++) {
				try {
					((Statement) myStatements.get(i)).close();
					logger.info("Closed " + i);
				} catch (Exception e) {
					logger.info("Couldn't close " + i);
				}
			}
		}

		myStatements.clear();
	}
	private String[] getLegalLinkSources(String linkType) throws DatabaseException {
		// load into the cache if missing
		if (!legalLinkSources.containsKey(linkType)) {
			loadLegalLinkSources(linkType);
		}

		return (String[]) legalLinkSources.get(linkType);
	}
	private String[] getLegalLinkDestinations(String linkType) throws DatabaseException {
		// load into the cache if missing
		if (!legalLinkDests.containsKey(linkType)) {
			loadLegalLinkDests(linkType);
		}

		return (String[]) legalLinkDests.get(linkType);
	}
	private String[] getAllLegalLinkDestinations(String[] linkTypes) throws DatabaseException {
		// Null or empty input gives an empty array, never null.
		if (linkTypes == null || linkTypes.length == 0) {
			return new String[0];
		}

		HashSet finalList = new HashSet();
		// The HashSet merges class names that appear for more than one link type, so the result
		// has no duplicates and no fixed order.
		for (int i = 0; i < linkTypes.length; i++) {
			String[] classNames = getLegalLinkDestinations(linkTypes[i]);
			if (classNames != null) {
				for (int j = 0; j < classNames.length; j++) {
					finalList.add(classNames[j]);
				}
			}
		}

		return (String[]) finalList.toArray(new String[finalList.size()]);
	}
	private void validatePrincipals(DSAclEntry[] aclEntries, Statement s)
			throws DatabaseException {
		ArrayList handles = new ArrayList(aclEntries.length);
		for (int i = 0; i < aclEntries.length; i++) {
			DSHandle h = aclEntries[i].principal;
			String classname = h.getClassName();
			// Every principal must be a class whose original name is User or Group. An unknown
			// class name also fails here with error 9.
			if (!isTypeOf(classname, "User") && !isTypeOf(classname, "Group")) {
				throw new DatabaseException(9, "Not a User or Group");
			}
			handles.add(h);
		}
		// A deleteState of 0 means only principals whose Object_isDeleted is 0 count as existing.
		validateHandlesInner((DSHandle[]) handles.toArray(new DSHandle[handles.size()]),
				new DSHandle[0], 0, s);
	}
	public void validateHandles(DSHandle[] handles, int deleteState) throws DatabaseException {
		Statement s = getStatement();
		try {
			validateHandlesInner(handles, new DSHandle[0], deleteState, s);
		} finally {
			closeStatement(s);
		}
	}
	private void validateHandlesInner(DSHandle[] handles, DSHandle[] handles2, int deleteState,
			Statement s) throws DatabaseException {
		HashSet handleSet = new HashSet(handles.length);
		for (int i = 0; i < handles.length; i++) {
			handleSet.add(handles[i]);
		}
		// A duplicate in the first array would make the count query return fewer rows than
		// handles.length, so duplicates are rejected up front with error 8.
		if (handles.length != handleSet.size()) {
			throw new DatabaseException(8, "Duplicate handle");
		}

		HashSet handleSet2 = new HashSet(handles2.length);
		for (int i = 0; i < handles2.length; i++) {
			// The second-array handles join the set used in the query, but the final count is
			// still compared only to handles.length.
			handleSet.add(handles2[i]);
			handleSet2.add(handles2[i]);
		}

		// With nothing to validate, no query is built. An empty OR list would otherwise produce
		// "WHERE ( )".
		if (handleSet.size() == 0 && handleSet2.size() == 0) {
			return;
		}

		if (handles2.length != handleSet2.size()) {
			throw new DatabaseException(8, "Duplicate handle 2");
		}

		// check all handles at once with a single count query
		StringBuilder buf = new StringBuilder(" SELECT /* validateHandlesInner */ "
				+ b.sqlHint("validateHandlesInner")
				+ " count(*) as totalCount FROM DSObject_table WHERE ");

		// -1 means the deleted state is not checked
		if (deleteState != -1) {
			buf.append(" Object_isDeleted = " + deleteState + " AND ");
		}
		buf.append(" ( ");
		// Only handles.length entries are appended starting at index 0. This is the same count the
		// result is later compared against.
		Utils.appendHandleList(buf, handleSet, 0, handles.length, "handle_class", "handle_index");
		buf.append(" ) ");

		int totalCount = 0;
		ResultSet rs = null;
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("Here's the validateHandles query: " + buf.toString());
			}
			rs = retryableExecuteQuery(s, buf.toString());

			if (rs.next()) {
				totalCount = rs.getInt("totalCount");
			}
		} catch (Exception e) {
			logger.error("Got this exception doing the validateHandles: " + e.getClass().getName()
					+ " with this message: " + e.getMessage());
			throw new DatabaseException(1500, "validateHandles", e);
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (SQLException sqle) {
			}
		}

		// Any missing handle makes the count fall short. With deleteState set, a handle whose
		// deleted state differs also falls short. For example, 3 handles with 2 matching rows
		// raises error 14.
		if (totalCount != handles.length) {
			throw new DatabaseException(14,
					"A handle in an ACL or link parameter does not exist");
		}
	}
	private Map getClasses() throws DatabaseException {
		// The classes and links caches are static and are loaded lazily on first use, then shared
		// by all connections.
		if (classes == null) {
			loadClasses();
		}

		return classes;
	}
	public Map getLinks() throws DatabaseException {
		if (links == null) {
			loadLinkDescs();
		}

		return links;
	}
	// compares the original name of the named class
	private boolean isTypeOf(String className, String originalName) throws DatabaseException {
		DbClass dbclass = (DbClass) getClasses().get(className);

		// An unknown class name is treated as not matching, rather than as an error.
		if (dbclass == null) {
			return false;
		} else {
			return (dbclass.originalName.equals(originalName));
		}
	}
	// 
	// A few utility methods for dealing with PreparedStatements
	//

	/**
	 * initPreparedStatements() builds the text PreparedStatements if they need a reset.
	 */
	private void initPreparedStatements() throws SQLException, DatabaseException {
		if (textPropUpdateMap_NeedsReset) {
			initTextPreparedStatements();
		}
	}
	/**
	 * initTextPreparedStatements() prepares one UPDATE statement on the DSObject_table for each
	 * text property (type 11) of all classes.
	 */
	private void initTextPreparedStatements() throws SQLException, DatabaseException {
		textPropUpdateMap = new HashMap();
		// The reset flag is cleared before the statements are prepared. If a prepare throws, the
		// map stays partly filled and is not rebuilt on the next call.
		textPropUpdateMap_NeedsReset = false;

		// iterate over each DbClass and find all text properties
		Map allClasses = getClasses();
		for (Iterator iter = allClasses.values().iterator(); iter.hasNext();) {
			DbClass nextClass = (DbClass) iter.next();

			DSPropDesc[] propDescs = nextClass.propDescs;

			for (int i = 0; i < propDescs.length; i++) {
				// Only properties of type 11 get a statement. A full name shared by several
				// classes is prepared only once.
				if (propDescs[i].getType() == 11
						&& textPropUpdateMap.get(propDescs[i].getFullName()) == null) {
					String fullName = propDescs[i].getFullName();
					PreparedStatement ps = c.prepareStatement("UPDATE DSObject_table SET "
							+ Utils.getColumnMapping(fullName)
							+ " = ? WHERE handle_class = ? and handle_index = ?");
					textPropUpdateMap.put(fullName, ps);
				}
			}
		}
	}
	private void closeThisPreparedStatement(PreparedStatement s) {
		// Tries the close twice at most. Because tries is already decremented, tries > 1 is never
		// true inside the loop, so no sleep happens between the two attempts.
		int tries = 2;
		while (tries-- > 0) {
			try {
				s.close();
				return;
			} catch (SQLException sqle) {
				logger.error("Got this SQL exception on try # " + tries
						+ " in closeThisPreparedStatement: " + sqle.getClass().getName()
						+ " with this message: " + sqle.getMessage());
				if (tries > 1) {
					try {
						Thread.currentThread().sleep(1);
					} catch (InterruptedException ie) {
					}
					logger.error("Trying again after sleep");
				}
			} catch (NullPointerException npe) {
				logger.error("Got this NULL POINTER EXCEPTION on try # " + tries
						+ " in closeThisPreparedStatement: " + npe.getClass().getName()
						+ " with this message: " + npe.getMessage());
				if (tries > 1) {
					try {
						Thread.currentThread().sleep(1);
					} catch (InterruptedException ie) {
					}
					logger.error("Trying NULL POINTER EXCEPTION again after sleep");
				}
			}

		}
		// Reached only when both close attempts threw. The failure is logged but not raised, so
		// callers keep going.
		logger.error("Failed to close prepared statement, continuing anyway.");
	}
	/**
	 * closeTextPreparedStatements() closes every PreparedStatement in the text property update
	 * map.
	 */
	private void closeTextPreparedStatements() throws SQLException {
		// Closes the statements but leaves them in the map and does not set the reset flag.
		for (Iterator iter = textPropUpdateMap.keySet().iterator(); iter.hasNext();) {
			String key = (String) iter.next();

			if (logger.isDebugEnabled()) {
				logger.debug("Closing PreparedStatement for " + key);
			}

			closeThisPreparedStatement((PreparedStatement) textPropUpdateMap.get(key));

		}
	}
    /**
     * Closes every cached prepared statement that is open and sets its field to null. The execute
     * methods prepare a statement lazily whenever its field is null, so nulling here makes the
     * next call prepare a fresh statement on the current connection. Any SQLException is wrapped
     * in a DatabaseException with code 1500.
     */
    private void closeUsedPreparedStatements() throws DatabaseException
    {
        try
        {
         if (deleteObjectCountPS != null)
         {
            closeThisPreparedStatement(deleteObjectCountPS);
            deleteObjectCountPS = null;
         }

         if (instanceCountAllPS != null)
         {
            closeThisPreparedStatement(instanceCountAllPS);
            instanceCountAllPS = null;
         }

         if (instanceCountAllPS_excludeDeleted != null)
         {
            closeThisPreparedStatement(instanceCountAllPS_excludeDeleted);
            instanceCountAllPS_excludeDeleted = null;
         }

         if (instanceCountClassPS != null)
         {
            closeThisPreparedStatement(instanceCountClassPS);
            instanceCountClassPS = null;
         }

         if (instanceCountClassPS_excludeDeleted != null)
         {
            closeThisPreparedStatement(instanceCountClassPS_excludeDeleted);
            instanceCountClassPS_excludeDeleted = null;
         }

         if (lookupUserPS != null)
         {
            closeThisPreparedStatement(lookupUserPS);
            lookupUserPS = null;
         }

         if (getAclEntriesPS != null)
         {
            closeThisPreparedStatement(getAclEntriesPS);
            getAclEntriesPS = null;
         }

         if (getAclEntriesPS_anyDeleteState != null)
         {
            closeThisPreparedStatement(getAclEntriesPS_anyDeleteState);
            getAclEntriesPS_anyDeleteState = null;
         }

         if (getLinkDestinationCountPS != null)
         {
            closeThisPreparedStatement(getLinkDestinationCountPS);
            getLinkDestinationCountPS = null;
         }

         if (getLinkSourceCountPS != null)
         {
            closeThisPreparedStatement(getLinkSourceCountPS);
            getLinkSourceCountPS = null;
         }

         if (isLinkedPS != null)
         {
            closeThisPreparedStatement(isLinkedPS);
            isLinkedPS = null;
         }

         if (addContentElementInfoPS != null)
         {
            closeThisPreparedStatement(addContentElementInfoPS);
            addContentElementInfoPS = null;
         }

         if (getContentElementInfoPS != null)
         {
            closeThisPreparedStatement(getContentElementInfoPS);
            getContentElementInfoPS = null;
         }

         if (getLabelsPS != null)
         {
            closeThisPreparedStatement(getLabelsPS);
            getLabelsPS = null;
         }

         if (getLinkLabelsPS != null)
         {
            closeThisPreparedStatement(getLinkLabelsPS);
            getLinkLabelsPS = null;
         }

         if (getStringTableStringPS != null)
         {
            closeThisPreparedStatement(getStringTableStringPS);
            getStringTableStringPS = null;
         }

         if (getDocRenditionPS != null)
         {
            closeThisPreparedStatement(getDocRenditionPS);
            getDocRenditionPS = null;
         }

         if(ownedContentPS != null)
         {
            closeThisPreparedStatement(ownedContentPS);
            ownedContentPS = null;
         }

         if(ownedContentFileCountPS != null)
         {
            closeThisPreparedStatement(ownedContentFileCountPS);
            ownedContentFileCountPS = null;
         }

         if(bulkOwnedContentByteCountPS != null)
         {
            closeThisPreparedStatement(bulkOwnedContentByteCountPS);
            bulkOwnedContentByteCountPS = null;
         }

         if(bulkOwnedContentByteCountPS_SServer != null)
         {
            closeThisPreparedStatement(bulkOwnedContentByteCountPS_SServer);
            bulkOwnedContentByteCountPS_SServer = null;
         }

         if(bulkOwnedContentFileCountPS != null)
         {
            closeThisPreparedStatement(bulkOwnedContentFileCountPS);
            bulkOwnedContentFileCountPS = null;
         }

          if (updateNextID != null)
          {
              closeThisPreparedStatement(updateNextID);
              updateNextID = null;
          }

          if (getNextID != null)
          {
              closeThisPreparedStatement(getNextID);
              getNextID = null;
          }

             if(getLabelLanguagesPS != null)
             {
              closeThisPreparedStatement(getLabelLanguagesPS);
              getLabelLanguagesPS = null;
             }

             if(getLinkSourceInstancesPS != null)
             {
                 closeThisPreparedStatement(getLinkSourceInstancesPS);
                 getLinkSourceInstancesPS = null;
             }

             if(getLinkDestInstancesPS != null)
             {
                 closeThisPreparedStatement(getLinkDestInstancesPS);
                 getLinkDestInstancesPS = null;
             }

          // The text-property statements are closed only while the reset flag is set. When the
          // flag is clear, they stay open across this reset.
          if(textPropUpdateMap_NeedsReset)
          {
              closeTextPreparedStatements();
          }

        // This call runs last, after all cached statements have been closed and nulled, so that
        // the re-created statements are not closed again by the steps above.
        initPreparedStatements();   // re-create the prepared statements

        } // try
        catch( java.sql.SQLException e)
        {
          throw new DatabaseException(1500,
            "Resetting prepared statements", e);
        }
    }
 // method closeUsedPreparedStatements


    /**
     * Runs the delete-object count query, which takes no parameters. The statement is prepared on
     * first use and reused after that.
     */
    private ResultSet executeDeleteObjectCountPS() throws SQLException
    {
              if(deleteObjectCountPS == null)
                 deleteObjectCountPS = c.prepareStatement(deleteObjectCountPSQuery);

              if (logger.isDebugEnabled()) logger.debug("executeDeleteObjectCountPS: executing this ps: "+ deleteObjectCountPSQuery);

           return retryableExecuteQuery(deleteObjectCountPS, deleteObjectCountPSQuery);
    }
    /**
     * excludeDeleted picks between two separately cached statements. Each one is prepared on first
     * use of its own branch.
     */
    private ResultSet executeInstanceCountAllPS( boolean excludeDeleted) throws SQLException
    {
        if( excludeDeleted )
        {
            if(instanceCountAllPS_excludeDeleted == null)
               instanceCountAllPS_excludeDeleted = c.prepareStatement(instanceCountAllPS_excludeDeletedQuery);

            if (logger.isDebugEnabled()) logger.debug("executeInstanceCountAllPS: executing this ps: "+ instanceCountAllPS_excludeDeletedQuery);

            return retryableExecuteQuery(instanceCountAllPS_excludeDeleted, instanceCountAllPS_excludeDeletedQuery);
        }
        else
        {
            if(instanceCountAllPS == null)
               instanceCountAllPS = c.prepareStatement(instanceCountAllPSQuery);

            return retryableExecuteQuery(instanceCountAllPS, instanceCountAllPSQuery);
        }
    }
    /**
     * The class name is turned into a numeric class ID before binding, so the query filters on
     * that ID rather than on the name.
     */
    private ResultSet executeInstanceCountClassPS( String className, boolean excludeDeleted) throws SQLException, DatabaseException
    {
        if (logger.isDebugEnabled()) logger.debug("executeInstanceCountClassPS: doing this class name: "+ className);

        if( excludeDeleted )
        {
          if(instanceCountClassPS_excludeDeleted == null)
            instanceCountClassPS_excludeDeleted = c.prepareStatement(instanceCountClassPS_excludeDeletedQuery);

          if (logger.isDebugEnabled()) logger.debug("executeInstanceCountClassPS: executing this ps: "+ instanceCountClassPS_excludeDeletedQuery);

          // This bit uses the 'usual' in parameter
          instanceCountClassPS_excludeDeleted.setInt(1, ClassIDMapper.fromClassName(className));

          return retryableExecuteQuery(instanceCountClassPS_excludeDeleted, instanceCountClassPS_excludeDeletedQuery);
        }
        else
        {
          if(instanceCountClassPS == null)
            instanceCountClassPS = c.prepareStatement(instanceCountClassPSQuery);

          // This bit uses the 'usual' in parameter
          instanceCountClassPS.setInt(1, ClassIDMapper.fromClassName(className));

          return retryableExecuteQuery(instanceCountClassPS, instanceCountClassPSQuery);
        }
    }
	/**
	 * Parameter order matters: the domain name is bound to position 1 and the user name to
	 * position 2, the reverse of the argument order.
	 */
	private ResultSet executeLookupUserPS(String username, String domainName) throws SQLException
	{
          if(lookupUserPS == null)
            lookupUserPS = c.prepareStatement(lookupUserPSQuery);

          if (logger.isDebugEnabled()) logger.debug("executeLookupUserPS: doing this user: "+ username + " in this domain: "+ domainName);

          if (logger.isDebugEnabled()) logger.debug("executeLookupUserPS: executing this ps: "+ lookupUserPSQuery);

          // This bit uses the 'usual' in parameters
          lookupUserPS.setString(1, domainName);
          lookupUserPS.setString(2, username);

          return retryableExecuteQuery(lookupUserPS, lookupUserPSQuery);
    }
    /**
     * Binds the handle's class ID first and its index second. The query text must expect its
     * parameters in that order.
     */
    private ResultSet executeGetAclEntriesPS( com.cymelia.docushare.DSHandle handle ) throws SQLException, DatabaseException
    {
               if(getAclEntriesPS == null)
                  getAclEntriesPS = c.prepareStatement(getAclEntriesPSQuery);

               if (logger.isDebugEnabled()) logger.debug("executeGetAclEntriesPS: doing this handle: "+ handle);

               if (logger.isDebugEnabled()) logger.debug("executeGetAclEntriesPS: executing this ps: "+ getAclEntriesPSQuery);

               // This bit uses the 'usual' in parameters
               getAclEntriesPS.setInt(1, ClassIDMapper.fromClassName(handle.getClassName()));
               getAclEntriesPS.setLong(2, handle.getIndex());

               return retryableExecuteQuery(getAclEntriesPS, getAclEntriesPSQuery);
    }
    /**
     * Takes the same parameters, in the same order, as executeGetAclEntriesPS but uses its own
     * cached statement and query.
     */
    private ResultSet executeGetAclEntriesPS_anyDeleteState( com.cymelia.docushare.DSHandle handle ) throws SQLException, DatabaseException
    {
               if(getAclEntriesPS_anyDeleteState == null)
                  getAclEntriesPS_anyDeleteState = c.prepareStatement(getAclEntriesPS_anyDeleteStateQuery);

               if (logger.isDebugEnabled()) logger.debug("executeGetAclEntriesAnyDeleteStatePS: doing this handle: "+ handle);

               if (logger.isDebugEnabled()) logger.debug("executeGetAclEntriesPS_anyDeleteState: executing this ps: "+ getAclEntriesPS_anyDeleteStateQuery);

               // This bit uses the 'usual' in parameters
               getAclEntriesPS_anyDeleteState.setInt(1, ClassIDMapper.fromClassName(handle.getClassName()));
               getAclEntriesPS_anyDeleteState.setLong(2, handle.getIndex());

               return retryableExecuteQuery(getAclEntriesPS_anyDeleteState, getAclEntriesPS_anyDeleteStateQuery);
    }
	/**
	 * Binds the link ID, the handle index, and the handle class ID, in that order. The result is
	 * read from the first row's "totalCount" column, and the result set is closed before the count
	 * is returned.
	 */
	private int executeGetLinkDestinationCountPS( String linkType, com.cymelia.docushare.DSHandle handle) throws SQLException, DatabaseException
	{
                if(getLinkDestinationCountPS == null)
                   getLinkDestinationCountPS = c.prepareStatement(getLinkDestinationCountPSQuery);

                if (logger.isDebugEnabled()) logger.debug("executeGetLinkDestinationCountPS: doing this linkType: "+ linkType +" with this handle: "+ handle);

                if (logger.isDebugEnabled()) logger.debug("executeGetLinkDestinationCountPS: executing this ps: "+ getLinkDestinationCountPSQuery);

                // This bit uses the 'usual' in parameters
                getLinkDestinationCountPS.setInt(1, LinkIDMapper.fromLinkName(linkType));
                getLinkDestinationCountPS.setLong(2, handle.getIndex());
                getLinkDestinationCountPS.setInt(3, ClassIDMapper.fromClassName(handle.getClassName()));

                ResultSet rs = retryableExecuteQuery(getLinkDestinationCountPS, getLinkDestinationCountPSQuery);

                rs.next();
                int totalCount = rs.getInt("totalCount");
                rs.close();

                return totalCount;
    }
    /**
     * Binds in the same order as the destination count (link ID, index, class ID) but runs the
     * source-count query.
     */
    private int executeGetLinkSourceCountPS( String linkType, com.cymelia.docushare.DSHandle handle) throws SQLException, DatabaseException
    {
             if(getLinkSourceCountPS == null)
                getLinkSourceCountPS = c.prepareStatement(getLinkSourceCountPSQuery);

             if (logger.isDebugEnabled()) logger.debug("executeGetLinkSourceCountPS: doing this linkType: "+ linkType +" with this handle: "+ handle);

             if (logger.isDebugEnabled()) logger.debug("executeGetLinkSourceCountPS: executing this ps: "+ getLinkSourceCountPSQuery);

             // This bit uses the 'usual' in parameters
             getLinkSourceCountPS.setInt(1, LinkIDMapper.fromLinkName(linkType));
             getLinkSourceCountPS.setLong(2, handle.getIndex());
             getLinkSourceCountPS.setInt(3, ClassIDMapper.fromClassName(handle.getClassName()));

             ResultSet rs = retryableExecuteQuery(getLinkSourceCountPS, getLinkSourceCountPSQuery);

             rs.next();
             int totalCount = rs.getInt("totalCount");
             rs.close();

             return totalCount;
    }
    /**
     * The five parameters go in this order: source index, source class ID, destination index,
     * destination class ID, link ID. The caller reads the returned result set and is responsible
     * for closing it.
     */
    private ResultSet executeIsLinkedPS( com.cymelia.docushare.DSHandle source, com.cymelia.docushare.DSHandle destination, String linkType) throws SQLException, DatabaseException
    {
                if(isLinkedPS == null)
                  isLinkedPS = c.prepareStatement(isLinkedPSQuery);

                if (logger.isDebugEnabled()) logger.debug("executeIsLinkedPS: doing this source: "+ source +" with this dest: "+ destination + " + with this linkType: "+ linkType);

                if (logger.isDebugEnabled()) logger.debug("executeIsLinkedPS: executing this ps: "+ isLinkedPSQuery);

                // This bit uses the 'usual' in parameters
                isLinkedPS.setLong(1, source.getIndex());
                isLinkedPS.setInt(2, ClassIDMapper.fromClassName(source.getClassName()));
                isLinkedPS.setLong(3, destination.getIndex());
                isLinkedPS.setInt(4, ClassIDMapper.fromClassName(destination.getClassName()));
                isLinkedPS.setInt(5, LinkIDMapper.fromLinkName(linkType));

                return retryableExecuteQuery(isLinkedPS, isLinkedPSQuery);
    }
    /**
     * Returns the row count reported by executeUpdate. Unlike the query methods, this call is not
     * routed through retryableExecuteQuery.
     */
    private int updateAddContentElementInfoPS( int key, int order, String origName, String repoHandle) throws SQLException
    {
                int rowCount = 0;
                if(addContentElementInfoPS == null)
                  addContentElementInfoPS = c.prepareStatement(addContentElementInfoPSQuery);

                if (logger.isDebugEnabled()) logger.debug("updateAddContentElementInfoPS: doing this key: "+ key +" with this order: "+ order + " with this origName: "+ origName + " with this repoHandle: "+ repoHandle);

                if (logger.isDebugEnabled()) logger.debug("updateAddContentElementInfoPS: executing this ps: "+ addContentElementInfoPSQuery);

                // This bit uses the 'usual' in parameters
                addContentElementInfoPS.setInt(1, key);
                addContentElementInfoPS.setInt(2, order);
                addContentElementInfoPS.setString(3, origName);
                addContentElementInfoPS.setString(4, repoHandle);

                // This is set before executing, so currentQuery already names this insert if
                // executeUpdate throws.
                currentQuery = addContentElementInfoPSQuery;
                rowCount = addContentElementInfoPS.executeUpdate();

                return rowCount;
    }
    private ResultSet executeGetContentElementInfoPS( int key ) throws SQLException
    {
                if(getContentElementInfoPS == null)
                   getContentElementInfoPS = c.prepareStatement(getContentElementInfoPSQuery);

                if (logger.isDebugEnabled()) logger.debug("executeGetContentElementInfoPS: doing this key: "+ key);

                if (logger.isDebugEnabled()) logger.debug("executeGetContentElementInfoPS: executing this ps: "+ getContentElementInfoPSQuery);

                // This bit uses the 'usual' in parameters
                getContentElementInfoPS.setInt(1, key);

                return retryableExecuteQuery(getContentElementInfoPS, getContentElementInfoPSQuery);
    }
        /**
         * The class name is bound as a string here, not mapped to an ID. The locale is bound
         * through Locale.toString, so for example "en_US" must match the stored form.
         */
        private ResultSet executeGetLabelsPS( String className, Locale locale ) throws SQLException
        {
                if(getLabelsPS == null)
                 getLabelsPS = c.prepareStatement(getLabelsPSQuery);

             // This bit uses the 'usual' in parameters
			getLabelsPS.setString(1, className);
			getLabelsPS.setString(2, locale.toString());

			return retryableExecuteQuery(getLabelsPS, getLabelsPSQuery);
        }
    /**
     * Only the locale string is bound. The query variant depends on providerName at the time the
     * statement is first prepared.
     */
    private ResultSet executeGetLinkLabelsPS( Locale locale ) throws SQLException
    {

    	String queryString = null;

          if (providerName.equals("Oracle"))   // Oracle needs its own variant of the query
              queryString = getLinkLabelsOraclePSQuery;
          else
              queryString = getLinkLabelsPSQuery;

                // The statement is prepared only once, with whichever query variant providerName
                // selected on that first call. A later change to providerName has no effect until
                // closeUsedPreparedStatements nulls this field and the statement is prepared
                // again.
                if(getLinkLabelsPS == null)
                  getLinkLabelsPS = c.prepareStatement(queryString);

             if (logger.isDebugEnabled()) logger.debug("executeGetLinkLabelsPS: with this locale: "+ locale);

             if (logger.isDebugEnabled()) logger.debug("executeGetLinkLabelsPS: executing this ps: "+ queryString);

             // This bit uses the 'usual' in parameters
			 getLinkLabelsPS.setString(1, locale.toString());

			return retryableExecuteQuery(getLinkLabelsPS, queryString);
    }
   /**
    * Parameters go in the order key, type, locale. The locale is bound through Locale.toString.
    */
   private ResultSet executeGetStringTableStringPS( String stringKey, String stringType, Locale locale ) throws SQLException
    {
                if(getStringTableStringPS == null)
                   getStringTableStringPS = c.prepareStatement(getStringTableStringPSQuery);


                if (logger.isDebugEnabled()) logger.debug("executeGetStringTableStringPS: doing this stringKey: "+ stringKey +" with this type: "+ stringType + " with this locale: "+ locale);

                if (logger.isDebugEnabled()) logger.debug("executeGetStringTableStringPS: executing this ps: "+ getStringTableStringPSQuery);

                // This bit uses the 'usual' in parameters
				getStringTableStringPS.setString(1, stringKey);
				getStringTableStringPS.setString(2, stringType);
				getStringTableStringPS.setString(3, locale.toString());

				return retryableExecuteQuery(getStringTableStringPS, getStringTableStringPSQuery);
    }
   /**
    * Binds the document handle's class ID and then its index, in the same order as the ACL
    * lookups.
    */
   private ResultSet executeGetDocRenditionPS( com.cymelia.docushare.DSHandle docHandle ) throws SQLException, DatabaseException
   {

                 if(getDocRenditionPS == null)
                    getDocRenditionPS= c.prepareStatement(getDocRenditionPSQuery);

                 if (logger.isDebugEnabled()) logger.debug("executeGetDocRenditionPS: doing this handle: "+ docHandle);

                 if (logger.isDebugEnabled()) logger.debug("executeGetDocRenditionPS: executing this ps: "+ getDocRenditionPSQuery);

                 // This bit uses the 'usual' in parameters
                 getDocRenditionPS.setInt(1, ClassIDMapper.fromClassName(docHandle.getClassName()));
                 getDocRenditionPS.setLong(2, docHandle.getIndex());

                 return retryableExecuteQuery(getDocRenditionPS, getDocRenditionPSQuery);
   }
	/**
	 * Execute the owned content query after setting up the PreparedStatement
	 */
	private ResultSet executeOwnedContentPS(DSHandle userHandle)
			throws SQLException, DatabaseException {

		// Statements are prepared on first use and cached in the field for the life of this
		// connection.
		if (ownedContentPS == null) {
			ownedContentPS = c.prepareStatement(ownedContentPSQuery);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("executeOwnedContentPS: doing this handle: "
					+ userHandle);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("executeOwnedContentPS: executing this ps: "
					+ ownedContentPSQuery);
		}

		// Parameter 1 is the numeric class id that ClassIDMapper gives for the handle's class
		// name, and parameter 2 is the handle index. The query must use the same order.
		ownedContentPS.setInt(1, ClassIDMapper.fromClassName(userHandle
				.getClassName()));

		ownedContentPS.setLong(2, userHandle.getIndex());

		ResultSet results=retryableExecuteQuery(ownedContentPS,
				ownedContentPSQuery);

		return results;
	}
	/**
	 * Execute the owned content file count query after setting up the
	 * PreparedStatement
	 */
	private ResultSet executeOwnedContentFileCountPS(DSHandle userHandle)
			throws SQLException, DatabaseException {

		if (ownedContentFileCountPS == null) {
			ownedContentFileCountPS = c
					.prepareStatement(ownedContentFileCountPSQuery);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("executeOwnedContentFileCountPS: doing this handle: "
					+ userHandle);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("executeOwnedContentFileCountPS: executing this ps: "
					+ ownedContentFileCountPSQuery);
		}

		// Binds the same class id and handle index pair as executeOwnedContentPS.
		ownedContentFileCountPS.setInt(1, ClassIDMapper.fromClassName(userHandle
				.getClassName()));

		ownedContentFileCountPS.setLong(2, userHandle.getIndex());

		return retryableExecuteQuery(ownedContentFileCountPS,
				ownedContentFileCountPSQuery);
	}
	/**
	 * Execute the bulk version of the owned content byte count query after
	 * setting up the PreparedStatement
	 */
	private ResultSet executeBulkOwnedContentByteCountPS() throws SQLException,
			DatabaseException {
		// SQLServer and MSDE use their own statement. Each statement is prepared lazily, the first
		// time its provider's branch is reached, and then kept for reuse on this connection.
		if (bulkOwnedContentByteCountPS == null
				&& !b.getProviderName().equals("SQLServer")
				&& !b.getProviderName().equals("MSDE")) {
			bulkOwnedContentByteCountPS = c
					.prepareStatement(bulkOwnedContentByteCountPSQuery);
		} else if ((b.getProviderName().equals("SQLServer") || b
				.getProviderName().equals("MSDE"))
				&& bulkOwnedContentByteCountPS_SServer == null) {
			bulkOwnedContentByteCountPS_SServer = c
					.prepareStatement(bulkOwnedContentByteCountPS_SServerQuery);

		}

		// Picks the statement by the same provider test as above, so the statement prepared there
		// is the one executed here.
		if (!b.getProviderName().equals("SQLServer")
				&& !b.getProviderName().equals("MSDE")) {
			if (logger.isDebugEnabled()) {
				logger.debug("executeBulkOwnedContentByteCountPS: going...");
			}

			if (logger.isDebugEnabled()) {
				logger.debug("executeBulkOwnedContentByteCountPS: executing this ps: "
						+ bulkOwnedContentByteCountPSQuery);
			}

			return retryableExecuteQuery(bulkOwnedContentByteCountPS,
					bulkOwnedContentByteCountPSQuery);
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug("executeBulkOwnedContentByteCountPS 1: going...");
			}

			if (logger.isDebugEnabled()) {
				logger
						.debug("executeBulkOwnedContentByteCountPS: executing this ps: "
								+ bulkOwnedContentByteCountPS_SServerQuery);
			}

			return retryableExecuteQuery(bulkOwnedContentByteCountPS_SServer,
					bulkOwnedContentByteCountPS_SServerQuery);
		}
	}
	/**
	 * Execute the bulk version of the owned content file count query after
	 * setting up the PreparedStatement
	 */
	private ResultSet executeBulkOwnedContentFileCountPS() throws SQLException,
			DatabaseException {
		if (bulkOwnedContentFileCountPS == null) {
			bulkOwnedContentFileCountPS = c
					.prepareStatement(bulkOwnedContentFileCountPSQuery);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("executeBulkOwnedContentFileCountPS: going...");
		}

		if (logger.isDebugEnabled()) {
			logger.debug("executeBulkOwnedContentFileCountPS: executing this ps: "
					+ bulkOwnedContentFileCountPSQuery);
		}

		return retryableExecuteQuery(bulkOwnedContentFileCountPS,
				bulkOwnedContentFileCountPSQuery);
	}
	/**
	 * Execute the nextID update for the given class name
	 */
	private int executeUpdateNextID(String className) throws SQLException {
		if (updateNextID == null) {
			updateNextID = c.prepareStatement(updateNextIDQuery);
		}

		// The class name is bound as text, with no ClassIDMapper lookup.
		updateNextID.setString(1, className);

		if (logger.isDebugEnabled()) {
			logger.debug("executeUpdateNextID: executing this ps: "
					+ updateNextIDQuery);
		}

		// This update does not go through the retry helpers, so one SQLException is passed
		// straight to the caller.
		currentQuery = updateNextIDQuery;
		// Returns the affected row count unchanged; the caller decides what a count of 0 means.
		int rowCount = updateNextID.executeUpdate();

		return rowCount;
	}
	/**
	 * Execute the nextID query for the given class name
	 */
	private ResultSet executeGetNextID(String className) throws SQLException {
		if (getNextID == null) {
			getNextID = c.prepareStatement(getNextIDQuery);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("executeGetNextID: executing this ps: "
					+ getNextIDQuery);
		}

		getNextID.setString(1, className);
		return retryableExecuteQuery(getNextID, getNextIDQuery);
	}
	/**
	 * Execute the label languages query
	 */
	private ResultSet executeGetLabelLanguagesPS() throws SQLException {
		if (getLabelLanguagesPS == null) {
			getLabelLanguagesPS = c.prepareStatement(getLabelLanguagesPSQuery);
		}
		return retryableExecuteQuery(getLabelLanguagesPS,
				getLabelLanguagesPSQuery);
	}
	/**
	 * Execute the getLinkSourceInstances query
	 */
	private ResultSet executeGetLinkSourceInstancesPS(String linkType)
			throws SQLException, DatabaseException {
		if (getLinkSourceInstancesPS == null) {
			getLinkSourceInstancesPS = c
					.prepareStatement(getLinkSourceInstancesPSQuery);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("executeGetLinkSourceInstancesPS: executing this ps: "
					+ getLinkSourceInstancesPSQuery);
		}

		// The link type name is turned into a numeric id by LinkIDMapper before it is bound.
		getLinkSourceInstancesPS.setInt(1, LinkIDMapper.fromLinkName(linkType));

		return retryableExecuteQuery(getLinkSourceInstancesPS,
				getLinkSourceInstancesPSQuery);
	}
	/**
	 * Execute the getLinkDestInstances query
	 */
	private ResultSet executeGetLinkDestInstancesPS(String linkType)
			throws SQLException, DatabaseException {
		if (getLinkDestInstancesPS == null) {
			getLinkDestInstancesPS = c
					.prepareStatement(getLinkDestInstancesPSQuery);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("executeGetLinkDestInstancesPS: executing this ps: "
					+ getLinkDestInstancesPSQuery);
		}

		getLinkDestInstancesPS.setInt(1, LinkIDMapper.fromLinkName(linkType));

		return retryableExecuteQuery(getLinkDestInstancesPS,
				getLinkDestInstancesPSQuery);
	}
	private int updateTextField(DSHandle handle, String fieldLongName,
			String textValue, Statement s) throws SQLException,
			DatabaseException {
		if (logger.isDebugEnabled()) {
			logger.debug("updateTextField: " + "doing the prepared statement"
					+ " for property " + fieldLongName + " on handle "
					+ handle);
		}
		// A null value writes nothing and reports 0 rows; an empty string still goes on to be
		// written.
		if (textValue == null) {
			return 0;
		}
		// Only the Oracle provider using oracle.jdbc.driver.OracleDriver takes this path; every
		// other setup uses the cached statements in textPropUpdateMap. The cast to oracle.sql.CLOB
		// below depends on that driver.
		if (providerName.equals("Oracle")
				&& b.getDriver().equals("oracle.jdbc.driver.OracleDriver")) {
			// with the Oracle driver the CLOB column is selected for update
			// and written through its character stream
			ResultSet rs = null;
			String query = null;
			query = "SELECT /*updateTextField*/ " + b.sqlHint("updateTextField")
					+ " " + Utils.getColumnMapping(fieldLongName)
					+ " FROM DSObject_table WHERE handle_class = "
					+ ClassIDMapper.fromClassName(handle.getClassName())
					+ " AND handle_index = " + handle.getIndex() + " FOR UPDATE";

			try {
				currentQuery = query;
				rs = s.executeQuery(query);
				if (rs.next()) {
					CLOB clob = (CLOB) rs
							.getClob(Utils.getColumnMapping(fieldLongName));
					Writer writer = null;
					try {
						writer = clob.getCharacterOutputStream();
						writer.write(textValue);
						writer.flush();
						writer.close();
					} catch (IOException e2) {
						throw new DatabaseException(1500,
                                e2);
					}
				}
				// Returns 1 even when no row matched the handle and nothing was written.
				return 1;
			} finally {
				if (rs != null) {
					rs.close();
				}
			}
		}
		// default: not the Oracle driver case.
		PreparedStatement ps = (PreparedStatement) textPropUpdateMap
				.get(fieldLongName);
		if (ps == null) {
			throw new DatabaseException(1500,
                    "This text field missing from prepared "
                            + "statement list: " + fieldLongName);
		}
		// Marks the map's statements as used, so they need a reset before they are reused.
		textPropUpdateMap_NeedsReset = true;

		StringReader valueWriter = new StringReader(textValue);
		// The parameter order is text, class id, handle index, so the update statement in the map
		// must use its placeholders in that order.
		ps.setCharacterStream(1, valueWriter, textValue.length());
		ps.setInt(2, ClassIDMapper.fromClassName(handle.getClassName()));
		ps.setLong(3, handle.getIndex());
		// This stores the field name rather than SQL text, since the statement's query string is
		// not kept here.
		currentQuery = fieldLongName;
		return ps.executeUpdate();
	}
	/**
	 * Houses the guts of executing a query with retry. This should be called
	 * anytime a executeQuery is needed.
	 */
	private ResultSet retryableExecuteQuery(Statement s, String queryString)
			throws SQLException {
		// Up to 10 attempts in all, 500 ms apart, so a query that keeps failing blocks for about
		// 4.5 seconds before the last exception is rethrown.
		int tries = 10;
		currentQuery = queryString;
		while (true) {
			try {
				return s.executeQuery(queryString);
			} catch (SQLException e) {
				// Retries happen only when Utils.isMicrosoft() is true; on any other database the
				// first SQLException is logged and rethrown at once. The tries-reached-zero check
				// runs first, so the retry count in the debug line below counts down from 9.
				if (--tries == 0 || !Utils.isMicrosoft()) {
					logger.error("DbConnectionJDBC.retryableExecuteQuery: "
							+ "given up retrying on this statement: "
							+ queryString + " because of this exception: "
							+ e.getClass().getName()
							+ " with this message: " + e.getMessage());
					throw e;
				} else {
					if (logger.isDebugEnabled()) {
						logger.debug("DbConnection.retryableExecuteQuery: "
								+ "RETRYING!!!!!.  Retry #" + tries);
					}
					if (logger.isDebugEnabled()) {
						logger.debug("DbConnection.retryableExecuteQuery: got "
								+ "this exception: " + e.getClass().getName()
								+ " with this message: " + e.getMessage());
					}
					if (logger.isDebugEnabled()) {
						logger.debug("DbConnection.retryableExecuteQuery: I "
								+ "was trying this query: " + queryString);
					}
					try {
						// An interrupt during the pause is swallowed and the interrupted status is
						// not restored, so the loop goes on to the next attempt.
						Thread.currentThread().sleep(500);
					} catch (InterruptedException ie) {
					}
				}
			}
		}
	}
	/**
	 * Houses the guts of executing a query with retry. This should be called
	 * anytime a executeQuery is needed.
	 */
	private ResultSet retryableExecuteQuery(PreparedStatement ps,
			String theQuery) throws SQLException {
		// Same retry rule as the Statement overload: 10 attempts, 500 ms apart, and retries only
		// when Utils.isMicrosoft() is true. The parameters already bound on ps stay in place, so
		// every attempt runs with the same values.
		int tries = 10;
		currentQuery = theQuery;
		while (true) {
			try {
				return ps.executeQuery();
			} catch (SQLException e) {
				if (--tries == 0 || !Utils.isMicrosoft()) {
					logger.error("DbConnectionJDBC.retryableExecuteQuery: "
							+ "given up retrying on this statement: "
							+ "(prepared): " + theQuery + ", because of this "
							+ "exception: " + e.getClass().getName()
							+ " with this message: " + e.getMessage());
					throw e;
				} else {
					if (logger.isDebugEnabled()) {
						logger.debug("DbConnection.retryableExecuteQuery: "
								+ "PS RETRYING!!!!!.  Retry #" + tries);
					}
					if (logger.isDebugEnabled()) {
						logger.debug("DbConnection.retryableExecuteQuery: PS "
								+ "got this exception: " + e.getClass().getName()
								+ " with this message: " + e.getMessage());
					}
					if (logger.isDebugEnabled()) {
						logger.debug("DbConnection.retryableExecuteQuery: PS "
								+ "I was trying this query: " + theQuery);
					}
					try {
						Thread.currentThread().sleep(500);
					} catch (InterruptedException ie) {
					}
				}
			}
		}
	}
	/**
	 * Adds the given statements to the batch and executes it.
	 */
	private int[] retryableExecuteBatch(Statement s, ArrayList batchStrings)
			throws SQLException {
		// Every string is added to the batch before anything executes. currentQuery then holds all
		// of them joined by newlines, so a failure can report the whole batch.
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < batchStrings.size(); i++) {
			s.addBatch((String) batchStrings.get(i));
			buf.append((String) batchStrings.get(i));
			buf.append("\n");
		}
		currentQuery = buf.toString();
		try {
			// Unlike the query and update helpers, a failed batch is never retried, whatever the
			// database. The error is logged with each statement on its own line and then rethrown.
			return s.executeBatch();
		} catch (SQLException e) {
			logger.error("DbConnectionJDBC.retryableExecuteBatch: "
					+ "given up retrying on the following statements because "
					+ "of this exception: " + e.getClass().getName()
					+ " with this message: " + e.getMessage() + ": ");
			for (int i = 0; i < batchStrings.size(); i++) {
				logger.error("   " + batchStrings.get(i));
			}
			throw e;
		}
	}
	private int[] retryableExecuteBatch(PreparedStatement ps)
			throws SQLException {

		// No retry here either, and currentQuery is left unchanged, so it still names whatever ran
		// before.
		try {
			return ps.executeBatch();
		} catch (SQLException e) {
			logger.error("DbConnectionJDBC.retryableExecuteBatch: "
					+ "given up retrying on the following statements because "
					+ "of this exception: " + e.getClass().getName()
					+ " with this message: " + e.getMessage());
			throw e;
		}
	}
	/**
	 * Executes the batch, recording the given query as the current one
	 * 
	 * @param ps
	 *            The PreparedStatement to execute the batch on
	 * @param batchString
	 *            The actual query
	 */
	private int[] retryableExecuteBatch(PreparedStatement ps, String batchString)
			throws SQLException {

		try {
			currentQuery = batchString;
			return ps.executeBatch();
		} catch (SQLException e) {
			logger.error("DbConnectionJDBC.retryableExecuteBatch: "
					+ "given up retrying on the following statements because "
					+ "of this exception: " + e.getClass().getName()
					+ " with this message: " + e.getMessage());
			throw e;
		}
	}
	/**
	 * Houses the guts of executing an update with retry. This should be called
	 * anytime a execute update (i.e. insert, update, delete) is needed.
	 */
	private int retryableUpdate(Statement s, String sqlString)
			throws SQLException {
		// Same retry rule as retryableExecuteQuery. Each retry reissues the whole update string,
		// so a partly applied failure may be applied again.
		int tries = 10;
		while (true) {
			try {
				currentQuery = sqlString;
				return s.executeUpdate(sqlString);
			} catch (SQLException e) {
				if (--tries == 0 || !Utils.isMicrosoft()) {
					logger.error("DbConnectionJDBC.retryableUpdate: given up "
							+ "retrying on this statement: " + sqlString
							+ " because of this exception: "
							+ e.getClass().getName()
							+ " with this message: " + e.getMessage());
					throw e;
				} else {
					if (logger.isDebugEnabled()) {
						logger.debug("DbConnection.retryableUpdate: "
								+ "RETRYING!!!!!.  Retry #" + tries);
					}
					try {
						Thread.currentThread().sleep(500);
					} catch (InterruptedException ie) {
					}
				}
			}
		}
	}


    ///////////////////////////////////////////////////////////////////////////
    // Parameterised SQL for the tables of the newer schema
    ///////////////////////////////////////////////////////////////////////////

    /**
     * The descriptions of the instance properties, by their propdesc_ID in Propdesc_table.
     */
    public static Map instancePropDescs = new HashMap();

    /**
     * Properties that the queries of this class name directly; they must keep their columns.
     */
    public static final String[] propsUsedInQueries = new String[] {
        "title", "owner", "create_date", "modified_date", "isRecord", "summary", "version_number",
        "highest_version_used", "username", "domain", "userLevel", "space", "spaceName",
        "isDeleted", "isSystemObj", "rendition_type", "size", "content_type", "rm_instance_handle"
    };

    private static DatabaseException dbException(DSException e) {
        if (e instanceof DatabaseException) {
            return (DatabaseException) e;
        }
        return new DatabaseException(e.errorCode, e.getMessage(), e);
    }

    private PreparedStatement prepareWith(String sql, Object[] params) throws SQLException {
        PreparedStatement ps = c.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            Object p = params[i];
            if (p == null) {
                ps.setNull(i + 1, Types.VARCHAR);
            } else if (p instanceof java.util.Date) {
                ps.setTimestamp(i + 1, new Timestamp(((java.util.Date) p).getTime()));
            } else if (p instanceof Boolean) {
                ps.setInt(i + 1, ((Boolean) p).booleanValue() ? 1 : 0);
            } else {
                ps.setObject(i + 1, p);
            }
        }
        return ps;
    }

    /**
     * Runs an INSERT, UPDATE or DELETE with the values as parameters; returns the row count.
     */
    private int update(String sql, Object... params) throws DatabaseException {
        PreparedStatement ps = null;
        try {
            ps = prepareWith(sql, params);
            return ps.executeUpdate();
        } catch (SQLException e) {
            logger.error("DbConnectionJDBC.update: " + sql + " failed: " + e.getMessage());
            throw new DatabaseException(1500, sql, e);
        } finally {
            closePrepared(ps);
        }
    }

    /**
     * Runs a query with the values as parameters; returns the rows with their columns in order.
     */
    private List<Object[]> select(String sql, Object... params) throws DatabaseException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = prepareWith(sql, params);
            rs = ps.executeQuery();
            int columns = rs.getMetaData().getColumnCount();
            List<Object[]> rows = new ArrayList<Object[]>();
            while (rs.next()) {
                Object[] row = new Object[columns];
                for (int i = 0; i < columns; i++) {
                    row[i] = rs.getObject(i + 1);
                    if (row[i] instanceof Clob) {
                        Clob clob = (Clob) row[i];
                        row[i] = clob.getSubString(1, (int) clob.length());
                    }
                }
                rows.add(row);
            }
            return rows;
        } catch (SQLException e) {
            logger.error("DbConnectionJDBC.select: " + sql + " failed: " + e.getMessage());
            throw new DatabaseException(1500, sql, e);
        } finally {
            if (rs != null) {
                try { rs.close(); } catch (SQLException e) { }
            }
            closePrepared(ps);
        }
    }

    private static void closePrepared(PreparedStatement ps) {
        if (ps != null) {
            try { ps.close(); } catch (SQLException e) { }
        }
    }

    private static long asLong(Object o) {
        return (o == null) ? 0 : ((Number) o).longValue();
    }

    private static int asInt(Object o) {
        return (o == null) ? 0 : ((Number) o).intValue();
    }

    private static String asString(Object o) {
        return (o == null) ? null : o.toString();
    }

    /**
     * "?, ?, ?" for n parameters.
     */
    private static String marks(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append((i == 0) ? "?" : ", ?");
        }
        return sb.toString();
    }

    private static long hid(DSHandle h) throws DatabaseException {
        return HandleHelper.idFromHandle(h);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Connection, versions and handles
    ///////////////////////////////////////////////////////////////////////////

    public boolean pingConnection(boolean logError) {
        try {
            select("SELECT next_handle FROM NextID_table WHERE class_name = ?", "db version");
            return true;
        } catch (DatabaseException e) {
            if (logError) {
                logger.error("DbConnectionJDBC.pingConnection: the connection failed: " + e.getMessage());
            }
            return false;
        }
    }

    /**
     * The version of the database schema, as the upgrades left it.
     */
    public long getSchemaVersion() throws DatabaseException {
        List<Object[]> rows = select("SELECT next_handle FROM NextID_table WHERE class_name = ?", "db version");
        return rows.isEmpty() ? 0 : asLong(rows.get(0)[0]);
    }

    public Map<String, DSHandle> allocateHandles(List<String> classNames) throws DatabaseException {
        Map<String, DSHandle> handles = new HashMap<String, DSHandle>();
        for (String className : classNames) {
            if (!handles.containsKey(className)) {
                handles.put(className, allocateHandle(className));
            }
        }
        return handles;
    }

    /**
     * Gives the instance property an ID in Propdesc_table, sharing the row of an equal
     * property and counting its users.
     */
    public synchronized void allocatePropDescID(DbInstancePropertyInfo pInfo) throws DatabaseException {
        DSPropDesc desc = pInfo.getPropDesc();
        List<Object[]> rows = select("SELECT propdesc_ID FROM Propdesc_table WHERE name = ? AND className = ? AND type = ? AND multiValued = ? AND isInstanceProperty = 1",
                                     desc.getName(), desc.getDeclaredClassName(), Integer.valueOf(desc.getType()),
                                     Boolean.valueOf(desc.isMultiValued()));
        if (!rows.isEmpty()) {
            int id = asInt(rows.get(0)[0]);
            update("UPDATE Propdesc_table SET propdesc_ID_refCount = propdesc_ID_refCount + 1 WHERE propdesc_ID = ?",
                   Integer.valueOf(id));
            pInfo.setPropDescID(id);
            return;
        }
        // The IDs come from the 'propdesc ID' row of NextID_table, as the upgrade that
        // introduced instance descriptions left it.
        int id;
        synchronized (DbConnectionJDBC.class) {
            List<Object[]> next = select("SELECT next_handle FROM NextID_table WHERE class_name = ?", "propdesc ID");
            if (next.isEmpty()) {
                id = 1;
                update("INSERT INTO NextID_table ( class_name, next_handle ) VALUES ( ?, ? )", "propdesc ID", Integer.valueOf(id));
            } else {
                id = asInt(next.get(0)[0]) + 1;
                update("UPDATE NextID_table SET next_handle = ? WHERE class_name = ?", Integer.valueOf(id), "propdesc ID");
            }
        }
        int maxSize = (desc instanceof DSStringPropDesc) ? ((DSStringPropDesc) desc).size() : 0;
        update("INSERT INTO Propdesc_table ( name, type, className, system, readOnly, multiValued, required, searchable, basic, visible, isExternal, isExternalReadonly, copyOnChangeClass, useDefinedOrder, maxSize, propdesc_ID, isInstanceProperty, propdesc_ID_refCount ) VALUES ( ?, ?, ?, 0, 0, ?, 0, ?, 0, 1, 0, 0, 0, 0, ?, ?, 1, 1 )",
               desc.getName(), Integer.valueOf(desc.getType()), desc.getDeclaredClassName(),
               Boolean.valueOf(desc.isMultiValued()), Boolean.valueOf(desc.isSearchable()),
               Integer.valueOf(maxSize), Integer.valueOf(id));
        pInfo.setPropDescID(id);
        instancePropDescs.put(Integer.valueOf(id), desc);
    }

    /**
     * Lowers the use counts of the instance properties (ID to number of uses dropped) and drops
     * the descriptions nothing uses any more.
     */
    public synchronized void decrementPropDescRefCount(Map overallList) throws DatabaseException {
        for (Iterator it = overallList.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            Integer id = Integer.valueOf(((Number) entry.getKey()).intValue());
            int uses = ((Number) entry.getValue()).intValue();
            update("UPDATE Propdesc_table SET propdesc_ID_refCount = propdesc_ID_refCount - ? WHERE propdesc_ID = ? AND isInstanceProperty = 1",
                   Integer.valueOf(uses), id);
            if (update("DELETE FROM Propdesc_table WHERE propdesc_ID = ? AND isInstanceProperty = 1 AND propdesc_ID_refCount <= 0", id) > 0) {
                instancePropDescs.remove(id);
            }
        }
    }

    /**
     * Reads the descriptions of the instance properties into instancePropDescs.
     */
    private void loadInstancePropDescs() throws DatabaseException {
        Map loaded = new HashMap();
        for (Object[] row : select("SELECT propdesc_ID, name, className, type, multiValued, searchable FROM Propdesc_table WHERE isInstanceProperty = 1")) {
            try {
                DSPropertyFactory factory = new DSPropertyFactory(asString(row[1]), asString(row[2]), asInt(row[3]));
                factory.setIsInstanceProperty(true);
                factory.setIsMultiValued(asInt(row[4]) == 1);
                factory.setIsSearchable(asInt(row[5]) == 1);
                loaded.put(Integer.valueOf(asInt(row[0])), factory.getPropDesc());
            } catch (DSException e) {
                throw dbException(e);
            }
        }
        instancePropDescs = loaded;
    }

    /**
     * The mixin property sets: property descriptions stored under a name that is no class.
     */
    public Map<String, DSMixinPropset> getMixins() throws DatabaseException {
        Map<String, DSMixinPropset> mixins = new HashMap<String, DSMixinPropset>();
        List<Object[]> names = select("SELECT DISTINCT className FROM Propdesc_table WHERE (isInstanceProperty IS NULL OR isInstanceProperty = 0) AND className NOT IN ( SELECT class_name FROM Class_Def_Table )");
        Statement statement = getStatement();
        try {
            for (Object[] row : names) {
                ArrayList propDescList = new ArrayList();
                readPropsForClass(asString(row[0]), propDescList, statement);
                DSMixinPropsetFactory factory = new DSMixinPropsetFactory(asString(row[0]));
                factory.addPropDescs(propDescList);
                mixins.put(asString(row[0]), factory.getMixinPropset());
            }
        } finally {
            closeStatement(statement);
        }
        return mixins;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Feature flags
    ///////////////////////////////////////////////////////////////////////////

    private boolean careAbout(String feature) throws DatabaseException {
        List<Object[]> rows = select("SELECT active FROM careAboutTable WHERE feature = ?", feature);
        return !rows.isEmpty() && asInt(rows.get(0)[0]) == 1;
    }

    /**
     * Notes that the feature is in use, so the server looks for it from now on.
     */
    public void setCareAbout(String feature) throws DatabaseException {
        if (update("UPDATE careAboutTable SET active = 1 WHERE feature = ?", feature) == 0) {
            update("INSERT INTO careAboutTable ( feature, active ) VALUES ( ?, 1 )", feature);
        }
    }

    public boolean hasRecords() throws DatabaseException {
        return careAbout("records");
    }

    public void setHasRecords() {
        try {
            setCareAbout("records");
        } catch (DatabaseException e) {
            // The flag only spares lookups; without it the records are still looked for.
            logger.error("setHasRecords: could not note that records exist: " + e.getMessage());
        }
    }

    public boolean hasSpaces() throws DatabaseException {
        return careAbout("spaces");
    }

    public void setHasSpaces() throws DatabaseException {
        setCareAbout("spaces");
    }

    public boolean lookupQuotas() throws DatabaseException {
        return careAbout("quotas");
    }

    public boolean lookupClassifications() throws DatabaseException {
        return careAbout("classifications");
    }

    public boolean lookupAutoRouting() throws DatabaseException {
        return careAbout("routing");
    }

    /**
     * The event types that some subscription waits for.
     */
    public int getSubscriptionEvents() throws DatabaseException {
        int mask = 0;
        for (Object[] row : select("SELECT DISTINCT eventTypes FROM subscription_table")) {
            mask |= asInt(row[0]);
        }
        return mask;
    }

    public void setAllowSocialComputing(boolean allow) throws DatabaseException {
        if (allow) {
            setCareAbout("socialComputing");
        } else {
            update("UPDATE careAboutTable SET active = 0 WHERE feature = ?", "socialComputing");
        }
    }

    public void storeRepoGuidMapping(int repoID, String repoGUID) throws DatabaseException {
        if (update("UPDATE CE_guid_Mapping SET guid = ? WHERE repoID = ?", repoGUID, Integer.valueOf(repoID)) == 0) {
            update("INSERT INTO CE_guid_Mapping ( repoID, guid ) VALUES ( ?, ? )", Integer.valueOf(repoID), repoGUID);
        }
    }

    public Date getLastSchemaChangeTime() throws DatabaseException {
        return timeStamp("schema change");
    }

    public Date getLastLabelChangeTime() throws DatabaseException {
        return timeStamp("label change");
    }

    /**
     * The time kept in NextID_table under the name, as milliseconds; the epoch when never set.
     */
    private Date timeStamp(String name) throws DatabaseException {
        List<Object[]> rows = select("SELECT next_handle FROM NextID_table WHERE class_name = ?", name);
        return new Date(rows.isEmpty() ? 0 : asLong(rows.get(0)[0]));
    }

    /**
     * Records now as the time of the named change.
     */
    private void touchTimeStamp(String name) throws DatabaseException {
        Long now = Long.valueOf(System.currentTimeMillis());
        if (update("UPDATE NextID_table SET next_handle = ? WHERE class_name = ?", now, name) == 0) {
            update("INSERT INTO NextID_table ( class_name, next_handle ) VALUES ( ?, ? )", name, now);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Named event queues and their events
    ///////////////////////////////////////////////////////////////////////////

    /**
     * The order of the last event written, shared by the connections of the server.
     */
    private static long lastEventOrder = -1;

    private synchronized long nextEventOrder() throws DatabaseException {
        synchronized (DbConnectionJDBC.class) {
            if (lastEventOrder < 0) {
                List<Object[]> rows = select("SELECT MAX(eventOrder) FROM eventTable");
                lastEventOrder = (rows.isEmpty() || rows.get(0)[0] == null) ? 0 : asLong(rows.get(0)[0]);
            }
            return ++lastEventOrder;
        }
    }

    public void createNewQueue(String queueName, int eventMask) throws DatabaseException {
        update("DELETE FROM NamedListeners WHERE queueName = ?", queueName);
        update("INSERT INTO NamedListeners ( queueName, eventTypes ) VALUES ( ?, ? )", queueName, Integer.valueOf(eventMask));
    }

    public void changeEventMask(String queueName, int eventMask) throws DatabaseException {
        update("UPDATE NamedListeners SET eventTypes = ? WHERE queueName = ?", Integer.valueOf(eventMask), queueName);
    }

    public void destroyNamedQueue(String queueName) throws DatabaseException {
        for (Object[] row : select("SELECT batchID, seqNo FROM eventTable WHERE queueName = ?", queueName)) {
            releaseEventObject(asString(row[0]), asInt(row[1]));
        }
        update("DELETE FROM eventTable WHERE queueName = ?", queueName);
        update("DELETE FROM NamedListeners WHERE queueName = ?", queueName);
    }

    /**
     * Drops one reference to the stored event and the event once nothing refers to it.
     */
    private void releaseEventObject(String batchID, int seqNo) throws DatabaseException {
        update("UPDATE eventObjectTable SET refCount = refCount - 1 WHERE batchID = ? AND seqNo = ?",
               batchID, Integer.valueOf(seqNo));
        update("DELETE FROM eventObjectTable WHERE batchID = ? AND seqNo = ? AND refCount <= 0",
               batchID, Integer.valueOf(seqNo));
    }

    public ArrayList<DbQueueInfo> getQueueInfo() throws DatabaseException {
        ArrayList<DbQueueInfo> info = new ArrayList<DbQueueInfo>();
        for (Object[] row : select("SELECT queueName, eventTypes FROM NamedListeners")) {
            List<Object[]> count = select("SELECT COUNT(*) FROM eventTable WHERE queueName = ?", row[0]);
            info.add(new DbQueueInfo(asString(row[0]), asInt(row[1]), asInt(count.get(0)[0])));
        }
        return info;
    }

    public ArrayList<DSEventObj> getQueuedEvents(String queueName) throws DatabaseException {
        ArrayList<DSEventObj> events = new ArrayList<DSEventObj>();
        for (Object[] row : select("SELECT o.eventObj, e.batchID, e.seqNo FROM eventTable e, eventObjectTable o WHERE e.queueName = ? AND e.batchID = o.batchID AND e.seqNo = o.seqNo ORDER BY e.eventOrder",
                                   queueName)) {
            events.add(toEvent(asString(row[0])));
        }
        return events;
    }

    private static DSEventObj toEvent(String xml) throws DatabaseException {
        try {
            return DSEventObj.fromXML(xml);
        } catch (DSException e) {
            throw dbException(e);
        }
    }

    private static String toXML(DSEventObj event) throws DatabaseException {
        try {
            return event.toXML();
        } catch (DSException e) {
            throw dbException(e);
        }
    }

    /**
     * Stores the events of the batch for every named queue that keeps its events, each event
     * once with a count of the queues that hold it.
     */
    public void persistEvents(BackendEventBatchMaker batchMaker, Set<String> persistableQueues, boolean logEvents)
        throws DatabaseException
    {
        Map<String, Integer> refCounts = new HashMap<String, Integer>();
        Map<String, DSEventObj> byKey = new HashMap<String, DSEventObj>();
        for (String queueName : persistableQueues) {
            DSEventObj[] events = batchMaker.getEvents(queueName);
            for (int i = 0; i < events.length; i++) {
                String key = events[i].getBatchID() + "/" + events[i].getSequenceNumber();
                byKey.put(key, events[i]);
                refCounts.put(key, Integer.valueOf(refCounts.containsKey(key) ? refCounts.get(key).intValue() + 1 : 1));
                update("INSERT INTO eventTable ( queueName, eventOrder, batchID, seqNo ) VALUES ( ?, ?, ?, ? )",
                       queueName, Long.valueOf(nextEventOrder()), events[i].getBatchID(),
                       Integer.valueOf(events[i].getSequenceNumber()));
                if (logEvents) {
                    logger.info("persistEvents: queue " + queueName + " gets " + events[i]);
                }
            }
        }
        for (Map.Entry<String, DSEventObj> entry : byKey.entrySet()) {
            DSEventObj event = entry.getValue();
            update("INSERT INTO eventObjectTable ( eventObj, batchID, seqNo, refCount ) VALUES ( ?, ?, ?, ? )",
                   toXML(event), event.getBatchID(), Integer.valueOf(event.getSequenceNumber()),
                   refCounts.get(entry.getKey()));
        }
    }

    /**
     * Deletes the consumed events from their queues.
     */
    public void removeEvents(ArrayList<DbEventObjEnvelope> eventsConsumed, boolean logEvents) throws DatabaseException {
        for (DbEventObjEnvelope envelope : eventsConsumed) {
            for (int i = 0; envelope.batchIDs != null && i < envelope.batchIDs.length; i++) {
                int removed = update("DELETE FROM eventTable WHERE queueName = ? AND batchID = ? AND seqNo = ?",
                                     envelope.queueName, envelope.batchIDs[i], Integer.valueOf(envelope.sequenceNumbers[i]));
                if (removed > 0) {
                    releaseEventObject(envelope.batchIDs[i], envelope.sequenceNumbers[i]);
                }
                if (logEvents) {
                    logger.info("removeEvents: queue " + envelope.queueName + " consumed " + envelope.batchIDs[i]
                                + "/" + envelope.sequenceNumbers[i]);
                }
            }
        }
    }

    /**
     * Deletes the stored events that no queue refers to any more; returns how many.
     */
    public int removeLeakedEvents() throws DatabaseException {
        return update("DELETE FROM eventObjectTable WHERE NOT EXISTS ( SELECT 1 FROM eventTable e WHERE e.batchID = eventObjectTable.batchID AND e.seqNo = eventObjectTable.seqNo )");
    }

    ///////////////////////////////////////////////////////////////////////////
    // Forwarded events and subscribed batches
    ///////////////////////////////////////////////////////////////////////////

    public void persistForwardedEvents(String queueName, DSEventObj[] events, boolean logEvents) throws DatabaseException {
        for (int i = 0; events != null && i < events.length; i++) {
            update("INSERT INTO forwardedEventTable ( queueName, eventObj, eventOrder, batchID, seqNo ) VALUES ( ?, ?, ?, ?, ? )",
                   queueName, toXML(events[i]), Long.valueOf(nextEventOrder()), events[i].getBatchID(),
                   Integer.valueOf(events[i].getSequenceNumber()));
            if (logEvents) {
                logger.info("persistForwardedEvents: queue " + queueName + " gets " + events[i]);
            }
        }
    }

    public DSEventObj[] receiveForwardedEvents(String queueName, int maxEvents) throws DatabaseException {
        ArrayList<DSEventObj> events = new ArrayList<DSEventObj>();
        for (Object[] row : select("SELECT eventObj FROM forwardedEventTable WHERE queueName = ? AND NOT EXISTS ( SELECT 1 FROM forwardedSubsTable s WHERE s.queueName = forwardedEventTable.queueName AND s.batchID = forwardedEventTable.batchID ) ORDER BY eventOrder",
                                   queueName)) {
            if (maxEvents > 0 && events.size() >= maxEvents) {
                break;
            }
            events.add(toEvent(asString(row[0])));
        }
        return events.toArray(new DSEventObj[events.size()]);
    }

    /**
     * Deletes the processed forwarded events; the batch IDs and sequence numbers go in pairs.
     */
    public void commitForwardedEvents(String queueName, String[] batchIDs, int[] sequenceNumbers) throws DatabaseException {
        for (int i = 0; batchIDs != null && i < batchIDs.length; i++) {
            update("DELETE FROM forwardedEventTable WHERE queueName = ? AND batchID = ? AND seqNo = ?",
                   queueName, batchIDs[i], Integer.valueOf(sequenceNumbers[i]));
        }
    }

    /**
     * Stores the batches with the subscriptions they are for; isDaily marks those the daily
     * digest collects.
     */
    public void persistForwardedBatches(String queueName, List<DSSubscribedBatch> batches, boolean isDaily,
                                        boolean logEvents)
        throws DatabaseException
    {
        for (DSSubscribedBatch batch : batches) {
            DSEventObj[] events = batch.getBatch().getEvents();
            String batchID = (events.length > 0) ? events[0].getBatchID() : Long.toString(nextEventOrder());
            if (select("SELECT 1 FROM forwardedEventTable WHERE queueName = ? AND batchID = ?", queueName, batchID).isEmpty()) {
                for (int i = 0; i < events.length; i++) {
                    update("INSERT INTO forwardedEventTable ( queueName, eventObj, eventOrder, batchID, seqNo ) VALUES ( ?, ?, ?, ?, ? )",
                           queueName, toXML(events[i]), Long.valueOf(nextEventOrder()), batchID,
                           Integer.valueOf(events[i].getSequenceNumber()));
                }
            }
            for (DSHandle subscription : batch.getApplicableSubscriptions()) {
                update("INSERT INTO forwardedSubsTable ( queueName, batchID, subscription_id, isDaily ) VALUES ( ?, ?, ?, ? )",
                       queueName, batchID, Long.valueOf(hid(subscription)), Boolean.valueOf(isDaily));
            }
            if (logEvents) {
                logger.info("persistForwardedBatches: queue " + queueName + " gets batch " + batchID);
            }
        }
    }

    public List<DSSubscribedBatch> receiveSubscribedBatches(String queueName, int maxBatches, boolean isDaily)
        throws DatabaseException
    {
        List<DSSubscribedBatch> batches = new ArrayList<DSSubscribedBatch>();
        List<Object[]> ids = select("SELECT DISTINCT batchID FROM forwardedSubsTable WHERE queueName = ? AND isDaily = ?",
                                    queueName, Boolean.valueOf(isDaily));
        for (Object[] id : ids) {
            if (maxBatches > 0 && batches.size() >= maxBatches) {
                break;
            }
            ArrayList<DSEventObj> events = new ArrayList<DSEventObj>();
            for (Object[] row : select("SELECT eventObj FROM forwardedEventTable WHERE queueName = ? AND batchID = ? ORDER BY seqNo",
                                       queueName, id[0])) {
                events.add(toEvent(asString(row[0])));
            }
            List<DSHandle> subscriptions = new ArrayList<DSHandle>();
            for (Object[] row : select("SELECT subscription_id FROM forwardedSubsTable WHERE queueName = ? AND batchID = ? AND isDaily = ?",
                                       queueName, id[0], Boolean.valueOf(isDaily))) {
                subscriptions.add(HandleHelper.handleFromID(asLong(row[0])));
            }
            DSEventTriggerCommand command = events.isEmpty() ? DSEventTriggerCommand.COMMAND_UNKNOWN
                                                             : events.get(0).getTriggerCommand();
            batches.add(new DSSubscribedBatch(new DSEventBatch(command, events.toArray(new DSEventObj[events.size()])),
                                              subscriptions));
        }
        return batches;
    }

    /**
     * Deletes the processed batches of the kind; their events go once no subscription is
     * left for them.
     */
    public void commitForwardedBatches(String queueName, String[] batchIDs, boolean isDaily) throws DatabaseException {
        for (int i = 0; batchIDs != null && i < batchIDs.length; i++) {
            update("DELETE FROM forwardedSubsTable WHERE queueName = ? AND batchID = ? AND isDaily = ?",
                   queueName, batchIDs[i], Boolean.valueOf(isDaily));
            if (select("SELECT 1 FROM forwardedSubsTable WHERE queueName = ? AND batchID = ?", queueName, batchIDs[i]).isEmpty()) {
                update("DELETE FROM forwardedEventTable WHERE queueName = ? AND batchID = ?", queueName, batchIDs[i]);
            }
        }
    }

    /**
     * Counts the forwarded events waiting in the queue for subscriptions of the kind.
     */
    public int getForwardedEventCount(String queueName, boolean isDaily) throws DatabaseException {
        List<Object[]> rows = select("SELECT COUNT(*) FROM forwardedEventTable e WHERE e.queueName = ? AND EXISTS ( SELECT 1 FROM forwardedSubsTable s WHERE s.queueName = e.queueName AND s.batchID = e.batchID AND s.isDaily = ? )",
                                     queueName, Boolean.valueOf(isDaily));
        return asInt(rows.get(0)[0]);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Deferred events
    ///////////////////////////////////////////////////////////////////////////

    /**
     * The sequence number after which the deferred events are handed out next, and the highest
     * one committed; shared by the server's connections.
     */
    private static long nextDeferredAfter = 0;
    private static long lastCommittedDeferred = 0;

    public void deferEvent(String detail, DSHandle handle) throws DatabaseException {
        synchronized (DbConnectionJDBC.class) {
            List<Object[]> max = select("SELECT MAX(sequenceNumber) FROM deferredEventTable");
            long next = ((max.isEmpty() || max.get(0)[0] == null) ? lastCommittedDeferred : asLong(max.get(0)[0])) + 1;
            // A later deferral of the same object for the same detail moves it to the end.
            if (update("UPDATE deferredEventTable SET sequenceNumber = ? WHERE detail = ? AND handle_id = ?",
                       Long.valueOf(next), detail, Long.valueOf(hid(handle))) == 0) {
                update("INSERT INTO deferredEventTable ( detail, handle_id, sequenceNumber ) VALUES ( ?, ?, ? )",
                       detail, Long.valueOf(hid(handle)), Long.valueOf(next));
            }
        }
    }

    private String detailFilter(String[] details, List<Object> params) {
        if (details == null || details.length == 0) {
            return "";
        }
        params.addAll(Arrays.asList((Object[]) details));
        return " AND detail IN ( " + marks(details.length) + " )";
    }

    public List<DSDeferredEventInfo> receiveDeferredEventInfo(String[] details, int count, boolean logEvents)
        throws DatabaseException
    {
        List<Object> params = new ArrayList<Object>();
        synchronized (DbConnectionJDBC.class) {
            params.add(Long.valueOf(nextDeferredAfter));
            String filter = detailFilter(details, params);
            List<DSDeferredEventInfo> infos = new ArrayList<DSDeferredEventInfo>();
            for (Object[] row : select("SELECT detail, handle_id, sequenceNumber FROM deferredEventTable WHERE sequenceNumber > ?" + filter + " ORDER BY sequenceNumber",
                                       params.toArray())) {
                if (count > 0 && infos.size() >= count) {
                    break;
                }
                infos.add(new DSDeferredEventInfo(asString(row[0]), HandleHelper.handleFromID(asLong(row[1])), asLong(row[2])));
                nextDeferredAfter = Math.max(nextDeferredAfter, asLong(row[2]));
            }
            if (logEvents && !infos.isEmpty()) {
                logger.info("receiveDeferredEventInfo: handed out " + infos.size() + " deferred events");
            }
            return infos;
        }
    }

    /**
     * Tells whether the object waits for one of the details, after the sequence number when
     * findLaterInstance is set.
     */
    public boolean deferredPeek(String[] details, DSHandle handle, long sequenceNumber, boolean findLaterInstance)
        throws DatabaseException
    {
        List<Object> params = new ArrayList<Object>();
        params.add(Long.valueOf(hid(handle)));
        String later = "";
        if (findLaterInstance) {
            params.add(Long.valueOf(sequenceNumber));
            later = " AND sequenceNumber > ?";
        }
        String filter = detailFilter(details, params);
        return !select("SELECT 1 FROM deferredEventTable WHERE handle_id = ?" + later + filter, params.toArray()).isEmpty();
    }

    public void commitDeferredEvent(List<DSDeferredEventInfo> eventsProcessed) throws DatabaseException {
        synchronized (DbConnectionJDBC.class) {
            for (DSDeferredEventInfo info : eventsProcessed) {
                // A later deferral of the same object has a higher number and stays.
                update("DELETE FROM deferredEventTable WHERE detail = ? AND handle_id = ? AND sequenceNumber <= ?",
                       info.detail, Long.valueOf(hid(info.handle)), Long.valueOf(info.sequenceNumber));
                lastCommittedDeferred = Math.max(lastCommittedDeferred, info.sequenceNumber);
            }
        }
    }

    /**
     * Hands out the deferred events again from the first one not committed.
     */
    public void resetNextDeferredEvent() throws DatabaseException {
        synchronized (DbConnectionJDBC.class) {
            nextDeferredAfter = 0;
        }
    }

    public List<String> getDetailList() throws DSException {
        List<String> details = new ArrayList<String>();
        for (Object[] row : select("SELECT DISTINCT detail FROM deferredEventTable")) {
            details.add(asString(row[0]));
        }
        return details;
    }

    public int getDetailCount(List<String> details) throws DSException {
        List<Object> params = new ArrayList<Object>();
        String filter = detailFilter((details == null) ? null : details.toArray(new String[details.size()]), params);
        return asInt(select("SELECT COUNT(*) FROM deferredEventTable WHERE 1 = 1" + filter, params.toArray()).get(0)[0]);
    }

    public void deleteEventsByDetail(List<String> details) throws DSException {
        for (String detail : details) {
            update("DELETE FROM deferredEventTable WHERE detail = ?", detail);
        }
    }

    public void deleteEventsByHandle(List<DSHandle> handles) throws DSException {
        for (DSHandle handle : handles) {
            update("DELETE FROM deferredEventTable WHERE handle_id = ?", Long.valueOf(hid(handle)));
        }
    }

    /**
     * The objects waiting for the details after the sequence number, by sequence number, at
     * most handleCount of them.
     */
    public Map<Long, ArrayList<DSHandle>> getDeferredEventDetailHandles(List<String> details, long afterSequence,
                                                                        int handleCount)
        throws DSException
    {
        List<Object> params = new ArrayList<Object>();
        params.add(Long.valueOf(afterSequence));
        String filter = detailFilter((details == null) ? null : details.toArray(new String[details.size()]), params);
        Map<Long, ArrayList<DSHandle>> result = new TreeMap<Long, ArrayList<DSHandle>>();
        int n = 0;
        for (Object[] row : select("SELECT sequenceNumber, handle_id FROM deferredEventTable WHERE sequenceNumber > ?" + filter + " ORDER BY sequenceNumber",
                                   params.toArray())) {
            if (handleCount > 0 && n++ >= handleCount) {
                break;
            }
            Long key = Long.valueOf(asLong(row[0]));
            if (!result.containsKey(key)) {
                result.put(key, new ArrayList<DSHandle>());
            }
            result.get(key).add(HandleHelper.handleFromID(asLong(row[1])));
        }
        return result;
    }

    public Map<Long, ArrayList<DSHandle>> getDeferredEventDetailHandles(long afterSequence, int handleCount)
        throws DSException
    {
        return getDeferredEventDetailHandles(null, afterSequence, handleCount);
    }

    public long getLastCommittedSequenceNumber() throws DSException {
        return lastCommittedDeferred;
    }

    public long getLastWrittenSequenceNumber() throws DSException {
        List<Object[]> max = select("SELECT MAX(sequenceNumber) FROM deferredEventTable");
        return (max.isEmpty() || max.get(0)[0] == null) ? lastCommittedDeferred : asLong(max.get(0)[0]);
    }

}
