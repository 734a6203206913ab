package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.db.DatabaseException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class setupDatabase {

    /**
     * Moves the schema from level 2045 straight to 2060 inside one transaction. It fixes property
     * choices, help texts and bulletin board labels, then records the new level.
     */
    private static void upgradeFrom2045(DatabaseJDBC db,
            int providerType, int versionNumber, PrintStream out)
            throws DatabaseException {
        if (out == null) {
            out = System.out;
        }
        out.println("Upgrade: About to upgrade the database from 2045 to 2060 in one step");
        Connection c = null;
        Statement s = null;
        JDBCPropertyBean configData = null;
        ResultSet rs = null;
        try {
            c = db.getRealConnection();
            s = c.createStatement();
            configData = (JDBCPropertyBean) db.getConfig("123");
            // Auto-commit is off from here, so every statement up to the commit below succeeds or
            // rolls back as a unit. A failure partway leaves the database at 2045.
            c.setAutoCommit(false);
            // Maps a base class name to an ArrayList of class names that includes its clones. The
            // loops below take the "Document", "BulletinBoard" and "Collection" entries and apply
            // each change to every class listed.
            Map cloneMap = getCloneMap(s, configData.getProviderName());
            // update repeat property
            s.executeUpdate("UPDATE Propdesc_table SET possibleValues = 'None,Daily,Weekly,Every_2_Weeks,Monthly_By_Date,Yearly' "
                    + "WHERE name = 'repeat' AND className = 'Event'");
            // update the sort order values of collections
            s.executeUpdate("UPDATE Propdesc_table SET possibleValues = 'TypeAndTitle,TypeAndDate,Date,Title,TitleReversed,DateAscending' "
                    + "WHERE name = 'sort_order' AND className = 'Collection'");
            // mark isInteract as a basic property of documents and update the abstract help
            String className;
            // Each base class looked up here must have an entry, or the cast result is null and
            // size() throws. That exception is caught below and the work is rolled back.
            ArrayList docClasses = (ArrayList) cloneMap.get("Document");
            for (int i = 0; i < docClasses.size(); i++) {
                className = (String) docClasses.get(i);
                s.executeUpdate("UPDATE Propdesc_table SET basic = 1 WHERE name = 'isInteract' "
                        + "AND className = '" + className + "'");
                // SQL Server and MSDE get N'...' literals so the text is stored as Unicode. Every
                // other provider gets a plain literal with the same text.
                if (configData.getProviderName().equals("SQLServer") || configData.getProviderName().equals("MSDE")) {
                    // This update does not depend on className. It runs once per document class
                    // and writes the same row with the same value each time.
                    s.executeUpdate("UPDATE StringTable SET stringValue = N'For non-image documents, a summary of the document content. The abstract is generated and added immediately after the document is indexed.' "
                            + "WHERE locale = 'en_US' AND stringType = 'property help' AND stringKey = 'Document.abstract'");
                } else {
                    s.executeUpdate("UPDATE StringTable SET stringValue = 'For non-image documents, a summary of the document content. The abstract is generated and added immediately after the document is indexed.' "
                            + "WHERE locale = 'en_US' AND stringType = 'property help' AND stringKey = 'Document.abstract'");
                }
            }
            // replace the "Display One Level" property with the "Display Hierarchy" property for bulletin boards
            ArrayList bbClasses = (ArrayList) cloneMap.get("BulletinBoard");
            for (int i = 0; i < bbClasses.size(); i++) {
                className = (String) bbClasses.get(i);
                // Old labels and the column mapping are deleted before the new ones are inserted.
                // This keeps a class from carrying both displayOneLevel and showHierarchy entries.
                s.executeUpdate("DELETE FROM StringTable WHERE locale = 'en_US' AND applicableClass = '" + className + "' AND "
                        + "stringKey IN ('" + className + ".displayOneLevel', '" + className + ".displayOneLevel.true', '" + className + ".displayOneLevel.false')");
                s.executeUpdate("DELETE FROM PropColumnMap WHERE className = '" + className + "' AND propDescName = 'displayOneLevel'");
                // Every bulletin board class, clones included, maps showHierarchy to the one
                // shared column BulletinBoard_showHierarchy.
                s.executeUpdate("INSERT INTO PropColumnMap VALUES( '" + className + "', 'showHierarchy', 'BulletinBoard_showHierarchy' )");
                if (configData.getProviderName().equals("SQLServer") || configData.getProviderName().equals("MSDE")) {
                    // These INSERTs list no column names, so the value order must match
                    // StringTable's column order: locale, type, class, key, text.
                    s.executeUpdate("INSERT INTO StringTable VALUES ( 'en_US', 'property name', '" + className + "', '" + className + ".showHierarchy', N'Display Hierarchy' )");
                    s.executeUpdate("INSERT INTO StringTable VALUES ( 'en_US', 'property name', '" + className + "', '" + className + ".showHierarchy.true', N'Indented' )");
                    s.executeUpdate("INSERT INTO StringTable VALUES ( 'en_US', 'property name', '" + className + "', '" + className + ".showHierarchy.false', N'Flat' )");
                    s.executeUpdate("INSERT INTO StringTable VALUES ( 'en_US', 'property help', '" + className + "', '" + className + ".showHierarchy', N'Specifies how topic threads are displayed in the discussion. <b>Indented</b> indents each reply to a topic or reply. <b>Flat</b> displays all topics and replies at the same level.' )");
                } else {
                    s.executeUpdate("INSERT INTO StringTable VALUES ( 'en_US', 'property name', '" + className + "', '" + className + ".showHierarchy', 'Display Hierarchy' )");
                    s.executeUpdate("INSERT INTO StringTable VALUES ( 'en_US', 'property name', '" + className + "', '" + className + ".showHierarchy.true', 'Indented' )");
                    s.executeUpdate("INSERT INTO StringTable VALUES ( 'en_US', 'property name', '" + className + "', '" + className + ".showHierarchy.false', 'Flat' )");
                    s.executeUpdate("INSERT INTO StringTable VALUES ( 'en_US', 'property help', '" + className + "', '" + className + ".showHierarchy', 'Specifies how topic threads are displayed in the discussion. <b>Indented</b> indents each reply to a topic or reply. <b>Flat</b> displays all topics and replies at the same level.' )");
                }
            }
            // add the name of the new sort order to each Collection class
            ArrayList colClasses = (ArrayList) cloneMap.get("Collection");
            for (int i = 0; i < colClasses.size(); i++) {
                className = (String) colClasses.get(i);
                if (configData.getProviderName().equals("SQLServer") || configData.getProviderName().equals("MSDE")) {
                    // Gives a display name to the DateAscending choice added to sort_order above.
                    // Without it the new choice has no en_US label.
                    s.executeUpdate("INSERT INTO StringTable VALUES ( 'en_US', 'property name', '" + className + "', '" + className + ".sort_order.DateAscending', N'Date Ascending' )");
                } else {
                    s.executeUpdate("INSERT INTO StringTable VALUES ( 'en_US', 'property name', '" + className + "', '" + className + ".sort_order.DateAscending', 'Date Ascending' )");
                }
            }
            // From here on the two branches hold the same texts. Only the N prefix differs, so an
            // edit to one branch must be repeated in the other.
            if (configData.getProviderName().equals("SQLServer") || configData.getProviderName().equals("MSDE")) {
                s.executeUpdate("UPDATE StringTable SET stringValue = N'Content-Type Header' "
                        + "WHERE locale = 'en_US' AND stringType = 'property name' AND stringKey = 'MailMessage.contentType'");
                // Inside a SQL literal, a doubled quote ('') stands for one apostrophe. Keep it
                // that way when editing these texts.
                s.executeUpdate("UPDATE StringTable SET stringValue = N'The password used to log into DocuShare.  The password can be any non-zero length, though it is stored as a fixed length encryped value.' "
                        + "WHERE locale = 'en_US' AND stringType = 'property help' AND stringKey = 'User.password'");
                // replace subscription scope help
                s.executeUpdate("UPDATE StringTable SET stringValue = N'Specifies how to apply the subscription to the collection and its contents. <b>This container and all levels of contents</b> applies the subscription to the collection and all of the objects under it. When the subscribed-to change occurs to any one of the collection''s objects, DocuShare performs the subscription''s chosen action, email notification or running a script. <b>This container and immediate contents</b> applies the subscription to the collection and only its first nested level of objects. For example, if a collection contains several objects and a subcollection, DocuShare sends performs the subscription action when a change occurs to any of the objects and the subcollection; it does not when a change occurs to an object in the subcollection.' "
                        + "WHERE locale = 'en_US' AND stringType = 'property help' AND stringKey = 'Subscription.subscription_scope'");
                // javascriptOn changes
                s.executeUpdate("UPDATE StringTable SET stringValue = N'Enables DocuShare to use Javascript to enhance the performance and appearance of DocuShare web pages. When disabled, DocuShare displays pages using HTML. <b>Yes</b> to enable, <b>No</b> to disable. For 508C compliance, set to disable.' "
                        + "WHERE locale = 'en_US' AND stringType = 'property help' AND stringKey = 'User.javascriptOn'");
                // home_page help
                s.executeUpdate("UPDATE StringTable SET stringValue = N'The URL of the user''s home page, if one is available.  This home page is different from the personal home page provided through My DocuShare.' "
                        + "WHERE locale = 'en_US' AND stringType = 'property help' AND stringKey = 'User.home_page'");
                // pagingIncrement help
                s.executeUpdate("UPDATE StringTable SET stringValue = N'For paged displays such as favorites, collection contents, and search results, the maximum number of lines to display per page.' "
                        + "WHERE locale = 'en_US' AND stringType = 'property help' AND stringKey = 'User.pagingIncrement'");
                // versionNumber help
                s.executeUpdate("UPDATE StringTable SET stringValue = N'The number assigned to the document version.' "
                        + "WHERE locale = 'en_US' AND stringType = 'property help' AND stringKey = 'Version.version_number'");
                // revision_comments help
                s.executeUpdate("UPDATE StringTable SET stringValue = N'A description associated with this version, commonly a short description of the changes.' "
                        + "WHERE locale = 'en_US' AND stringType = 'property help' AND stringKey = 'Version.revision_comments'");
                // abstract help
                s.executeUpdate("UPDATE StringTable SET stringValue = N'For non-image documents, a summary of the document content. The abstract is generated and added immediately after the document is indexed.' "
                        + "WHERE locale = 'en_US' AND stringType = 'property help' AND stringKey = 'Version.abstract'");
                // generated help
                s.executeUpdate("UPDATE StringTable SET stringValue = N'Indicates whether or not DocuShare generated the rendition. For example, clicking the <b>View</b> icon generates an HTML rendition of a document.' "
                        + "WHERE locale = 'en_US' AND stringType = 'property help' AND stringKey = 'Rendition.generated'");
                // rendition_type help
                s.executeUpdate("UPDATE StringTable SET stringValue = N'The version''s display format as specified by its MIME Type. For example, a Microsoft Word document maps to the MIME Type application/msword.' "
                        + "WHERE locale = 'en_US' AND stringType = 'property help' AND stringKey = 'Rendition.rendition_type'");
            } else {
                s.executeUpdate("UPDATE StringTable SET stringValue = 'Content-Type Header' "
                        + "WHERE locale = 'en_US' AND stringType = 'property name' AND stringKey = 'MailMessage.contentType'");
                s.executeUpdate("UPDATE StringTable SET stringValue = 'The password used to log into DocuShare.  The password can be any non-zero length, though it is stored as a fixed length encryped value.' "
                        + "WHERE locale = 'en_US' AND stringType = 'property help' AND stringKey = 'User.password'");
                // replace subscription scope help
                s.executeUpdate("UPDATE StringTable SET stringValue = 'Specifies how to apply the subscription to the collection and its contents. <b>This container and all levels of contents</b> applies the subscription to the collection and all of the objects under it. When the subscribed-to change occurs to any one of the collection''s objects, DocuShare performs the subscription''s chosen action, email notification or running a script. <b>This container and immediate contents</b> applies the subscription to the collection and only its first nested level of objects. For example, if a collection contains several objects and a subcollection, DocuShare sends performs the subscription action when a change occurs to any of the objects and the subcollection; it does not when a change occurs to an object in the subcollection.' "
                        + "WHERE locale = 'en_US' AND stringType = 'property help' AND stringKey = 'Subscription.subscription_scope'");
                // javascriptOn changes
                s.executeUpdate("UPDATE StringTable SET stringValue = 'Enables DocuShare to use Javascript to enhance the performance and appearance of DocuShare web pages. When disabled, DocuShare displays pages using HTML. <b>Yes</b> to enable, <b>No</b> to disable. For 508C compliance, set to disable.' "
                        + "WHERE locale = 'en_US' AND stringType = 'property help' AND stringKey = 'User.javascriptOn'");
                // home_page help
                s.executeUpdate("UPDATE StringTable SET stringValue = 'The URL of the user''s home page, if one is available.  This home page is different from the personal home page provided through My DocuShare.' "
                        + "WHERE locale = 'en_US' AND stringType = 'property help' AND stringKey = 'User.home_page'");
                // pagingIncrement help
                s.executeUpdate("UPDATE StringTable SET stringValue = 'For paged displays such as favorites, collection contents, and search results, the maximum number of lines to display per page.' "
                        + "WHERE locale = 'en_US' AND stringType = 'property help' AND stringKey = 'User.pagingIncrement'");
                // versionNumber help
                s.executeUpdate("UPDATE StringTable SET stringValue = 'The number assigned to the document version.' "
                        + "WHERE locale = 'en_US' AND stringType = 'property help' AND stringKey = 'Version.version_number'");
                // revision_comments help
                s.executeUpdate("UPDATE StringTable SET stringValue = 'A description associated with this version, commonly a short description of the changes.' "
                        + "WHERE locale = 'en_US' AND stringType = 'property help' AND stringKey = 'Version.revision_comments'");
                // abstract help
                s.executeUpdate("UPDATE StringTable SET stringValue = 'For non-image documents, a summary of the document content. The abstract is generated and added immediately after the document is indexed.' "
                        + "WHERE locale = 'en_US' AND stringType = 'property help' AND stringKey = 'Version.abstract'");
                // generated help
                s.executeUpdate("UPDATE StringTable SET stringValue = 'Indicates whether or not DocuShare generated the rendition. For example, clicking the <b>View</b> icon generates an HTML rendition of a document.' "
                        + "WHERE locale = 'en_US' AND stringType = 'property help' AND stringKey = 'Rendition.generated'");
                // rendition_type help
                s.executeUpdate("UPDATE StringTable SET stringValue = 'The version''s display format as specified by its MIME Type. For example, a Microsoft Word document maps to the MIME Type application/msword.' "
                        + "WHERE locale = 'en_US' AND stringType = 'property help' AND stringKey = 'Rendition.rendition_type'");

            }

            // update the database version to be 2060
            s.executeUpdate("UPDATE NextID_table SET next_handle = 2060 WHERE class_name = 'db version'");
            // The version row is written just before the commit, so it only reads 2060 if every
            // change above was committed.
            c.commit();
            c.setAutoCommit(true);
        } catch (SQLException sqle) {
            try {
                // Undoes every statement run since auto-commit was turned off, then puts the
                // connection back in auto-commit mode.
                c.rollback();
                c.setAutoCommit(true);
            } catch (SQLException sqle2) {
                // what can you do when the roll back fails?
                out.println("Failed to roll back step 2045 because of exception");
            }
            out.println("Upgrade: failed to do the multi-valued updates because of this exception: "
                    + sqle.getClass().getName()
                    + " with this message: "
                    + sqle.getMessage());
            // Any failure reaches the caller as DatabaseException 1510, carrying the class and
            // message of the original exception.
            throw new DatabaseException(1510,
                "Upgrade: failed to do the multi-valued updates because of this exception: "
                    + sqle.getClass().getName()
                    + " with this message: "
                    + sqle.getMessage());
        } catch (Exception e) {
            try {
                c.rollback();
                c.setAutoCommit(true);
            } catch (SQLException sqle) {
                // what can you do when the roll back fails?
                out.println("Failed to roll back step 2045 because of exception");
            }
            out.println("Upgrade: failed to do the multi-valued updates because of this exception: "
                    + e.getClass().getName()
                    + " with this message: "
                    + e.getMessage());
            throw new DatabaseException(1510,
                            "Upgrade: failed to do the multi-valued updates because of this exception: "
                    + e.getClass().getName()
                    + " with this message: "
                    + e.getMessage());
        }
        // Closes in reverse order of opening: result set, then statement, then connection. Close
        // errors are ignored.
        out.println("Upgrade: successfully upgraded the database to level 2060.");
        // Clean up
        try {
            if (rs != null) {
                rs.close();
            }
            if (s != null) {
                s.close();
            }
            if (c != null) {
                c.close();
            }
        } catch (SQLException e) {
        }
    }

        /**
         * Creates DSProp_table and copies each multi-valued property out of its DSObject_table
         * column into one row per value. It then drops those columns from propColumnMap and sets
         * the level to 2046.
         */
        private static void upgradeTo2046(DatabaseJDBC db,
            int providerType, int versionNumber, PrintStream out)
            throws DatabaseException {
        if (out == null) {
            out = System.out;
        }
        // The step is skipped when the database is already at level 2046 or higher, so running it
        // again does nothing.
        if (versionNumber >= 2046) {
            out.println("Upgrade: This database already was at the '2046' level.  This step is done.");
            return;
        }
        out.println("Upgrade: About to upgrade the database to the '2046' level on " + new Date().toString());
        out.println("Upgrade: Adding DSProp_table and copying the multi-valued properties from the DSObject_table");
        Connection c = null;
        Statement s = null;
        JDBCPropertyBean configData = null;
        ResultSet rs = null;
        try {
            c = db.getRealConnection();
            s = c.createStatement();
            configData = (JDBCPropertyBean) db.getConfig("123");
            // clean up in case a previous attempt to upgrade failed
            try {
                // The DROP runs outside a transaction and is expected to fail when the table does
                // not exist. That failure is caught and only logged.
                s.executeUpdate("DROP TABLE DSProp_table");
            } catch (SQLException sqle) {
                out.println("Upgrade: assured that old DSProp_table table was not left over from previous attempt");
            }
            out.println("Upgrade: Adding DSProp_table");
            // The column types differ per provider: ntext/NVARCHAR(3500) for SQL Server and MSDE,
            // text/VARCHAR(4000) for PostgreSQL, and CLOB/VARCHAR(4000) for Oracle.
            if (configData.getProviderName().equals("SQLServer") || configData.getProviderName().equals("MSDE")) {
                s.executeUpdate("CREATE TABLE DSProp_table"
                        + "( handle_class NUMERIC(6), handle_index INTEGER, isPrivate NUMERIC(1), user_handle_class NUMERIC(6), "
                        + "user_handle_index INTEGER, propName VARCHAR( 32 ), type NUMERIC(4), ordering INTEGER, intBoolVal INTEGER, "
                        + "textVal ntext, floatVal FLOAT, dateVal DATETIME, stringVal NVARCHAR( 3500 ) )");
            } else if (configData.getProviderName().equals("postgresql")) {
                s.executeUpdate("CREATE TABLE DSProp_table"
                        + "( handle_class NUMERIC(6), handle_index INTEGER, isPrivate NUMERIC(1), user_handle_class NUMERIC(6), "
                        + "user_handle_index INTEGER, propName VARCHAR( 32 ), type NUMERIC(4), ordering INTEGER, intBoolVal INTEGER, "
                        + "textVal text, floatVal FLOAT, dateVal TIMESTAMP, stringVal VARCHAR( 4000 ) )");
            } else if (configData.getProviderName().equals("Oracle")) {
                // On Oracle the table goes into the configured data tablespace, but only when one
                // is set to a non-empty name.
                if ((configData.getDataTablespace() != null) && (configData.getDataTablespace().length() > 0)) {
                    s.executeUpdate("CREATE TABLE DSProp_table"
                            + "( handle_class NUMERIC(6), handle_index INTEGER, isPrivate NUMERIC(1), user_handle_class NUMERIC(6), "
                            + "user_handle_index INTEGER, propName VARCHAR( 32 ), type NUMERIC(4), ordering INTEGER, intBoolVal INTEGER, "
                            + "textVal CLOB, floatVal FLOAT, dateVal DATE, stringVal VARCHAR( 4000 ) ) TABLESPACE " + configData.getDataTablespace());
                } else {
                    s.executeUpdate("CREATE TABLE DSProp_table"
                            + "( handle_class NUMERIC(6), handle_index INTEGER, isPrivate NUMERIC(1), user_handle_class NUMERIC(6), "
                            + "user_handle_index INTEGER, propName VARCHAR( 32 ), type NUMERIC(4), ordering INTEGER, intBoolVal INTEGER, "
                            + "textVal CLOB, floatVal FLOAT, dateVal DATE, stringVal VARCHAR( 4000 ) )");
                }
            }
            out.println("Upgrade: Successfully added the DSProp_table");
            // get a list of all of the multi-valued property column names
            ArrayList mvColumnNames = new ArrayList();
            // These three lists run in parallel. Entry i of each describes the same column, class
            // id and property name.
            ArrayList mvClassIDs = new ArrayList();
            ArrayList propDescName = new ArrayList();
            out.println("Upgrade: getting the list of all multi-valued property column names");
            // Joins propColumnMap to PropDesc_table and class_def_table to find every column that
            // holds a property with multiValued = 1, along with its class id.
            rs = s.executeQuery("SELECT propColumnMap.columnName, class_def_table.class_id, propColumnMap.propDescName "
                    + "FROM propColumnMap, PropDesc_table, class_def_table "
                    + "WHERE propDesc_table.className = propColumnMap.className AND propDesc_table.name = propColumnMap.propDescName "
                    + "AND propDesc_table.className = class_def_table.class_name "
                    + "AND propDesc_table.multiValued = 1");
            while (rs.next()) {
                String columnName = rs.getString(1);
                int classID = rs.getInt(2);
                String propName = rs.getString(3);
                mvColumnNames.add(columnName);
                mvClassIDs.add(new Integer(classID));
                propDescName.add(propName);
            }
            // The result set is closed before the Statement runs its next query, because the same
            // Statement is reused throughout.
            rs.close();
            rs = null;
            // collect all updates into one batch that runs in a single transaction
            c.setAutoCommit(false);
            out.println("Update: constructing batches to copy the following multi-valued property columns: ");
            // Sets the provider that Utils works with, before values are escaped into the INSERT
            // texts below.
            Utils.setProviderName(configData.getProviderName());
            ArrayList updateStrings = new ArrayList();
            for (int i = 0; i < mvColumnNames.size(); i++) {
                String columnName = (String) mvColumnNames.get(i);
                Integer classID = (Integer) mvClassIDs.get(i);
                String propName = (String) propDescName.get(i);
                out.println("  " + columnName + ", which is property " + propName);
                // remove the column from the property map
                updateStrings.add("DELETE FROM propColumnMap WHERE columnName = '" + columnName + "'");
                // process the column, one object at a time.
                rs = s.executeQuery("SELECT handle_class, handle_index, " + columnName + " FROM DSObject_table "
                        + "WHERE handle_class = " + classID + " AND " + columnName + " IS NOT NULL");
                while (rs.next()) {
                    int handle_class = rs.getInt("handle_class");
                    int handle_index = rs.getInt("handle_index");
                    String value = rs.getString(columnName);
                    // if the value is null or empty, skip it.
                    if ((value != null) && (value.length() != 0)) {
                        // Each element returned becomes its own DSProp_table row. The rows share
                        // the object's handle_class and handle_index.
                        String mvValues[] = parseCommaString(value);
                        // one insert per value
                        for (int j = 0; j < mvValues.length; j++) {
                            StringBuilder updateString = new StringBuilder();
                            // Every copied row is written with isPrivate 0, type 10 and the value
                            // in stringVal. user_handle and ordering are left unset.
                            updateString.append("INSERT INTO DSProp_table( handle_class, handle_index, isPrivate, propName, "
                                    + "type, stringVal ) VALUES( ");
                            updateString.append(Integer.toString(handle_class));
                            updateString.append(",");
                            updateString.append(Integer.toString(handle_index));
                            updateString.append(",0,'");
                            updateString.append(propName);
                            updateString.append("',10,'");
                            updateString.append(Utils.escapePropValue(mvValues[j]));
                            updateString.append("' )");
                            updateStrings.add(updateString.toString());
                        }
                    }
                }
                rs.close();
                rs = null;
            }
            out.println("Upgrade: about to run the batch to copy data to the DSProp_table, remove from the propColumnMap, and update the nextID value");
            // and only NOW update the database version number
            updateStrings.add("UPDATE NextID_table SET next_handle = 2046 WHERE class_name = 'db version'");
            // and perform all of the updates as a single unit
            for (int i = 0; i < updateStrings.size(); i++) {
                out.println("Next batch update: " + updateStrings.get(i));
                s.addBatch((String) updateStrings.get(i));
            }
            // All statements collected above run in list order as one batch on this Statement.
            s.executeBatch();
            out.println("Upgrade: sucessfully ran the batch.  Committing all changes.");
            // The commit makes the new rows, the propColumnMap deletions and the version change
            // visible together.
            c.commit();
            c.setAutoCommit(true);
        } catch (SQLException sqle) {
            out.println("Upgrade: failed to do the multi-valued updates because of this exception: "
                    + sqle.getClass().getName()
                    + " with this message: "
                    + sqle.getMessage());
            // Any failure reaches the caller as DatabaseException 1510, carrying the class and
            // message of the original exception.
            throw new DatabaseException(1510,
                "Upgrade: failed to do the multi-valued updates because of this exception: "
                    + sqle.getClass().getName()
                    + " with this message: "
                    + sqle.getMessage());
        } catch (Exception e) {
            out.println("Upgrade: failed to do the multi-valued updates because of this exception: "
                    + e.getClass().getName()
                    + " with this message: "
                    + e.getMessage());
            throw new DatabaseException(1510,
                            "Upgrade: failed to do the multi-valued updates because of this exception: "
                    + e.getClass().getName()
                    + " with this message: "
                    + e.getMessage());
        }
        out.println("Upgrade: successfully upgraded the database to level 2046.");
        // Clean up
        try {
            if (rs != null) {
                rs.close();
            }
            if (s != null) {
                s.close();
            }
            if (c != null) {
                c.close();
            }
        } catch (SQLException e) {
        }
    }

    /**
     * Renames a table using the syntax of the given provider. Provider names are compared exactly,
     * including case.
     */
    public static void renameDatabase(Statement s, String oldName, String newName,
        PrintStream out, String providerName) throws SQLException {
        out.println("Upgrade: attempting to rename the table '" + oldName + "' to the name '" + newName + "'");
        // Oracle and DB2 take RENAME. PostgreSQL needs ALTER TABLE ... RENAME TO, MySQL takes
        // RENAME TABLE, and SQL Server and MSDE use the sp_rename procedure.
        if (providerName.equals("Oracle") || providerName.equals("DB2")) {
            s.executeUpdate("RENAME " + oldName + " TO " + newName);
        } else if (providerName.equals("postgresql")) {
            s.executeUpdate("ALTER TABLE " + oldName + " RENAME TO " + newName);
        } else if (providerName.equals("MySQL")) {
            s.executeUpdate("RENAME TABLE " + oldName + " TO " + newName);
        } else if (providerName.equals("SQLServer") || providerName.equals("MSDE")) {
            s.executeUpdate("sp_rename '" + oldName + "', '" + newName + "'");
        } else {
            // Any other provider name is rejected and nothing is renamed.
            throw new SQLException("No such database provider");
        }
        out.println("Upgrade: successfully renamed the table '" + oldName + "' to the name '" + newName + "'");
    }

}
