package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.db.DatabaseException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;

/**
 * Holds schema upgrade steps. Each step checks the prior version, applies its changes in one
 * transaction and then sets the 'db version' row in NextID_table to its own number.
 */
public class setupDatabase {

    /**
     * Adds the Wiki and WikiPage classes and the wikiPage link. It also lets Weblog be contained
     * in a Workspace and lets URL take annotations. Rows are queued first and then sent as one
     * JDBC batch.
     */
    private static void upgradeTo7057(
            final DatabaseJDBC theDatabase,
            final int theDatabaseType,
            final int thePriorVersion,
            PrintStream ps) throws DatabaseException {

        if (ps == null) ps = System.out;     // default to stdout if not provided

        // Running this step on a database already at 7057 or above does nothing, so repeated
        // upgrade runs are harmless.
        if (thePriorVersion >= 7057) {
            ps.println("Upgrade: This database already was at the '7057' level");
            return;
        }
        ps.println("Upgrade: About to upgrade the database to the '7057' level on " +
                   (new Date()).toString());
        ps.println("Upgrade: Adding classes Wiki and WikiPage, link wikiPage");
        ps.println("Upgrade: Enabling Weblog to be contained in a Workspace and URL to be a legal annotation");

        Connection con = null;
        Statement stmt = null;
        JDBCPropertyBean theConfig = null;
        ResultSet theResults = null;

        try {
            con  = theDatabase.getRealConnection();
            stmt = con.createStatement();

            theConfig = (JDBCPropertyBean)theDatabase.getConfig("123");
            // With auto-commit off, the batch and the version bump take effect only at the commit
            // below.
            con.setAutoCommit(false);

            // Next, Map of clone links
            getCloneMap(stmt, theConfig.getProviderName());

            // Next, Map of class names
            setupClassIDMapper(stmt, theConfig.getProviderName());

            // Next, Map of link names
            setupLinkIDMapper(stmt, theConfig.getProviderName());

            // next, get the latest class id allocated
            int lastLegalClass = getHighestClassID(stmt, theConfig.getProviderName());
            // New class ids continue from the highest id in use. For example, a highest id of 40
            // gives Wiki 41 and WikiPage 42. The mappers above must be loaded before these values
            // and LinkIDMapper lookups are used.
            int wikiClassID = lastLegalClass + 1;
            int wikiPageClassID = wikiClassID + 1;

            // finally, get the latest link id allocated
            int lastLinkID = getHighestLinkID(stmt, theConfig.getProviderName());
            // This id is placed into the Wiki and WikiPage link lists below, so it must be
            // computed before those strings are built.
            int wikiPageID = lastLinkID + 1;

            ArrayList updateStrings = new ArrayList();

            // first add a new link wikiPage, note sourceLinkTypes and destLinkTypes, and containerLinkTypes change
            updateStrings.add("INSERT INTO Linkdesc_table VALUES( 'wikiPage',          28, 1, 1, 0, 0, 1, '', 1, 1, 0, 1, 1, 1, 2, 4, 0 )");

            // next, extend allowed link types for some classes
            theResults = stmt.executeQuery("SELECT class_name, originalName, sourceLinkTypes, destinationLinkTypes, containerLinkTypes FROM Class_Def_Table");
            // The loop only queues UPDATE strings. Nothing runs on stmt while this ResultSet is
            // open, because running another statement on it would close the results.
            while (theResults.next()) {
                String class_name = theResults.getString("class_name");
                String originalClassName = theResults.getString("originalName");
                theResults.getString("sourceLinkTypes");
                String destinationLinkTypes = theResults.getString("destinationLinkTypes");
                String containerLinkTypes = theResults.getString("containerLinkTypes");
                // skip base class
                if (class_name.equals("Object")) continue;
                // Link lists are comma-separated ids. Appending turns "1,5" into "1,5,<annotation
                // id>".
                if (originalClassName.equals("URL")) {
                    destinationLinkTypes += "," + LinkIDMapper.fromLinkName("annotation");
                } else if (originalClassName.equals("Weblog")) {
                    destinationLinkTypes += "," + LinkIDMapper.fromLinkName("workspace");
                    containerLinkTypes += "," + LinkIDMapper.fromLinkName("workspace");
                }
                StringBuilder thisString = new StringBuilder("UPDATE Class_Def_Table SET ");
                boolean didOne = false;
                // A class whose lists are both empty gets no UPDATE. For every other class, the
                // lists it already has are written back unchanged, and only URL and Weblog gain
                // new ids.
                if (destinationLinkTypes.length() > 0) {
                    thisString.append("destinationLinkTypes = '");
                    thisString.append(destinationLinkTypes);
                    thisString.append("'");
                    didOne = true;
                }
                // containerLinkTypes may be null in a row, unlike destinationLinkTypes, which is
                // used without a check.
                if (containerLinkTypes != null && containerLinkTypes.length() > 0) {
                    if (didOne) thisString.append(",");
                    thisString.append("containerLinkTypes = '");
                    thisString.append(containerLinkTypes);
                    thisString.append("'");
                    didOne = true;
                }
                if (didOne) {
                    thisString.append(" WHERE class_name = '");
                    thisString.append(class_name);
                    thisString.append("'");
                    updateStrings.add(thisString.toString());
                }
            }
            // The results are closed before stmt is reused for the batch.
            theResults.close();
            theResults = null;

            // add Wiki and WikiPage classes

            String sourceLinks = "'6,11,12," + LinkIDMapper.fromLinkName("annotation") + "," + wikiPageID + "'";
            // Wiki accepts the new wikiPage link as a source. This is how wiki pages are attached
            // to a wiki.
            String destLinks = "'1," + LinkIDMapper.fromLinkName("favorite") + "," + LinkIDMapper.fromLinkName("workspace") + "'";
            String containerLinks = "'1," + LinkIDMapper.fromLinkName("workspace") + "'";
            updateStrings.add("INSERT INTO Class_Def_Table VALUES( 'Wiki', " + wikiClassID + ", 'Wiki', 'Wiki', 1, 1, 1, " + sourceLinks + ", " + destLinks + ", " + containerLinks + ", 0 )");

            sourceLinks = "'6,11,12'";
            destLinks = "'" + LinkIDMapper.fromLinkName("favorite") + "," + wikiPageID + "'";
            // WikiPage lists only the wikiPage link as a container link.
            containerLinks = "'" + wikiPageID + "'";
            updateStrings.add("INSERT INTO Class_Def_Table VALUES( 'WikiPage', " + wikiPageClassID + ", 'WikiPage', 'WikiPage', 1, 1, 1, " + sourceLinks + ", " + destLinks + ", " + containerLinks + ", 0 )");

            // add NextID table entries for new classes
            updateStrings.add("INSERT INTO NextID_table VALUES( 'Wiki', 10 )");
            // Per-class handle counters for the new classes start at 10.
            updateStrings.add("INSERT INTO NextID_table VALUES( 'WikiPage', 10 )");

            // finally, add new properties to Wiki, WikiPage
            updateStrings.add("INSERT INTO Propdesc_table VALUES( 'xmlFields',          21, 'Wiki',         1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0,   '', '', '', '', 1 )");
            updateStrings.add("INSERT INTO Propdesc_table VALUES( 'xmlTemplates',       21, 'Wiki',         1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0,   '', '', '', '', 1 )");
            updateStrings.add("INSERT INTO Propdesc_table VALUES( 'xmlFields',          21, 'WikiPage',     1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0,   '', '', '', '', 1 )");

            // The new properties store their data in columns that already exist, as named here, so
            // no table is altered.
            updateStrings.add("INSERT INTO PropColumnMap VALUES( 'Wiki', 'xmlFields', 'SavedQuery_query_string' )");
            updateStrings.add("INSERT INTO PropColumnMap VALUES( 'Wiki', 'xmlTemplates', 'User_routingIDs' )");
            updateStrings.add("INSERT INTO PropColumnMap VALUES( 'WikiPage', 'xmlFields', 'SavedQuery_query_string' )");

            // SQL Server and MSDE get N'...' literals so the display strings are stored as
            // Unicode. The text is otherwise identical in both branches, so a change to one branch
            // must be made to the other as well.
            if (theConfig.getProviderName().equals("SQLServer") ||
                theConfig.getProviderName().equals("MSDE")) {
                // class names
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'class name', 'Wiki', 'Wiki', N'Wiki' )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'class name plural', 'Wiki', 'Wiki', N'Wikis' )");

                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'class name', 'WikiPage', 'WikiPage', N'WikiPage' )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'class name plural', 'WikiPage', 'WikiPage', N'WikiPages' )");

                // link names
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'link type name', '', 'wikiPage', N'wikiPage' )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'link source name', '', 'wikiPage', N'Appears In' )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'link destination name', '', 'wikiPage', N'Contains' )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'link source help', '', 'wikiPage', N'The wiki, which may hold wiki pages' )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'link destination help', '', 'wikiPage', N'The page in a wiki' )");

                // property names and help
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'property name', 'Wiki', 'Wiki.xmlFields', N'XML Fields' )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'property help', 'Wiki', 'Wiki.xmlFields', N'A specification of the fields of the wiki display, in XML format' )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'property name', 'Wiki', 'Wiki.xmlTemplates', N'XML Templates' )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'property help', 'Wiki', 'Wiki.xmlTemplates', N'Initial start templates' )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'property name', 'WikiPage', 'WikiPage.xmlFields', N'XML Fields' )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'property help', 'WikiPage', 'WikiPage.xmlFields', N'A specification of the fields of the wiki page display, in XML format' )");
            } else {
                // class names
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'class name', 'Wiki', 'Wiki', 'Wiki' )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'class name plural', 'Wiki', 'Wiki', 'Wikis' )");

                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'class name', 'WikiPage', 'WikiPage', 'WikiPage' )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'class name plural', 'WikiPage', 'WikiPage', 'WikiPages' )");

                // link names
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'link type name', '', 'wikiPage', 'wikiPage' )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'link source name', '', 'wikiPage', 'Appears In' )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'link destination name', '', 'wikiPage', 'Contains' )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'link source help', '', 'wikiPage', 'The wiki, which may hold wiki pages' )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'link destination help', '', 'wikiPage', 'The page in a wiki' )");

                // property names and help
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'property name', 'Wiki', 'Wiki.xmlFields', 'XML Fields' )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'property help', 'Wiki', 'Wiki.xmlFields', 'A specification of the fields of the wiki display, in XML format' )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'property name', 'Wiki', 'Wiki.xmlTemplates', 'XML Templates' )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'property help', 'Wiki', 'Wiki.xmlTemplates', 'Initial start templates' )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'property name', 'WikiPage', 'WikiPage.xmlFields', 'XML Fields' )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'property help', 'WikiPage', 'WikiPage.xmlFields', 'A specification of the fields of the wiki page display, in XML format' )");
            }

            // Every statement is logged before it is queued, so a failed batch can be traced from
            // the log.
            for (int i = 0; i < updateStrings.size(); ++i) {
                String nextUpdate = (String)updateStrings.get(i);
                ps.println("Upgrade: adding this batch: " + nextUpdate);
                stmt.addBatch(nextUpdate);
            }
            // The whole batch is sent in one call, after all rows are queued.
            stmt.executeBatch();
            ps.println("Upgrade: Successfully executed the batch.");
            // The version bump comes after the batch and shares its transaction, so a failed batch
            // leaves the version unchanged once the transaction is not committed.
            stmt.executeUpdate("UPDATE NextID_table SET next_handle = 7057 WHERE class_name = 'db version'");

            con.commit();
            // Auto-commit is restored only on success.
            con.setAutoCommit(true);
            ps.println("Upgrade: Completed step 7057");
        } catch (java.sql.SQLException sqlexc) {
            ps.println("Upgrade: Failed step 7057 because of this exception: " +
                       sqlexc.getClass().getName() + " with this message: " + sqlexc.getMessage());
            sqlexc.printStackTrace();
            // Every failure is reported to callers as DatabaseException 1510, with the cause
            // attached.
            throw new DatabaseException(1510, "Upgrade: Failed step 7057", sqlexc);
        } catch (Exception exc) {
            ps.println("Upgrade: Failed step 7057 because of this exception: " +
                       exc.getClass().getName() + " with this message: " + exc.getMessage());
            exc.printStackTrace();
            throw new DatabaseException(1510, "Upgrade: Failed step 7057", exc);
        } finally {
            // Close errors are ignored so that they do not hide the exception being thrown.
            if (theResults != null) try {
                    theResults.close();
                } catch (SQLException sqle) {;}
            if (stmt != null) try {
                    stmt.close();
                } catch (SQLException sqle2) {;}
            if (con != null) try {
                    con.close();
                } catch (SQLException sqle3) {;}
        }
    }

    /**
     * Adds the Rendition property rendition_detail, which stores its data in an existing
     * DSObject_table column, so no table is altered.
     */
    private static void upgradeTo7058(
            final DatabaseJDBC theDatabase,
            final int theDatabaseType,
            final int thePriorVersion,
            PrintStream ps) throws DatabaseException {

        if (ps == null) ps = System.out;     // default to stdout if not provided

        // Running this step on a database already at 7058 or above does nothing.
        if (thePriorVersion >= 7058) {
            ps.println("Upgrade: This database already was at the '7058' level");
            return;
        }
        ps.println("Upgrade: About to upgrade the database to the '7058' level on " +
                   (new Date()).toString());
        ps.println("Upgrade: Adding the new Rendition property 'rendition_detail' to the property description table, using an existing column for the data in the DSObject_table.");

        Connection con = null;
        Statement stmt = null;
        JDBCPropertyBean theConfig = null;
        ResultSet theResults = null;

        try {
            con  = theDatabase.getRealConnection();
            stmt = con.createStatement();

            theConfig = (JDBCPropertyBean)theDatabase.getConfig("123");
            con.setAutoCommit(false);

            // The three statements run one at a time inside the same transaction, so none of them
            // is visible until the commit.
            stmt.executeUpdate("INSERT INTO Propdesc_table VALUES( 'rendition_detail',   10, 'Rendition',     1, 0, 0, 0, 1, 0, 1, 0, 0, 1, 1, 1024, '', '', '', '', 0 )");

            stmt.executeUpdate("INSERT INTO PropColumnMap VALUES( 'Rendition', 'rendition_detail', 'Version_revision_comments' )");

            // The version is raised only after both property rows have been inserted.
            stmt.executeUpdate("UPDATE NextID_table SET next_handle = 7058 WHERE class_name = 'db version'");

            con.commit();
            con.setAutoCommit(true);
            ps.println("Upgrade: Completed step 7058");
        } catch (java.sql.SQLException sqlexc) {
            // The rollback drops any rows already inserted, so a failed run can be retried from
            // 7057. Errors during the rollback are ignored so that the original failure is still
            // reported.
            if (con != null) try {
                con.rollback();
            } catch (SQLException sqle) {;}
            ps.println("Upgrade: Failed step 7058 because of this exception: " +
                       sqlexc.getClass().getName() + " with this message: " + sqlexc.getMessage());
            sqlexc.printStackTrace();
            throw new DatabaseException(1510, "Upgrade: Failed step 7058", sqlexc);
        } catch (Exception exc) {
            if (con != null) try {
                con.rollback();
            } catch (SQLException sqle) {;}
            ps.println("Upgrade: Failed step 7058 because of this exception: " +
                       exc.getClass().getName() + " with this message: " + exc.getMessage());
            exc.printStackTrace();
            throw new DatabaseException(1510, "Upgrade: Failed step 7058", exc);
        }
    }
}
