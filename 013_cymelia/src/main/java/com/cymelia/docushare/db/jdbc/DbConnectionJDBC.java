package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.impl.util.DSLogger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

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

                                        // Any value other than 3047 is rejected, so this
                                        // connection only accepts that single schema version.
                                        if (versionNumber != 3047)
                                        {
                                                throw new DatabaseException(1527,
                                                                "Unknown internal database version: " + versionNumber + ", I expected 3047.");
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
                                        " ACL_table.reader, ACL_table.writer, ACL_table.manager, ACL_table.customPermissions FROM" +
                                        " ACL_table WHERE handle_class = ? AND handle_index = ? AND Object_isDeleted = 0";

                        this.getAclEntriesPS_anyDeleteStateQuery = "SELECT /* getAclEntriesPS_anyDeleteState */ " + b.sqlHint("getAclEntriesPS_anyDeleteState") +
                                        " user_group_class, user_group_index, searcher," +
                                        " reader, writer, manager, customPermissions FROM" +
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
                                        + " AND CE_table.ce_key = Link_table.source_index"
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
                                        + " AND CE_table.ce_key = Link_table.source_index"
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

}
