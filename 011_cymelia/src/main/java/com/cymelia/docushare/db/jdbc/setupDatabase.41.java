package com.cymelia.docushare.db.jdbc;
import com.cymelia.docushare.db.DatabaseException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * This class contains code that is dedicated to the creation and setup of the
 * database. The upgrade steps handle Oracle, PostgreSQL, DB2, Microsoft SQLServer and MSDE.
 */
public class setupDatabase {

    /**
     * Renames the English user-level labels, renames group 60004, adds the group "All Users Except
     * Read-Only" with its link and ACL rows, makes userLevel editable, and raises the version to
     * 7303.
     */
    private static void upgradeTo7303(DatabaseJDBC db, int dbType, int ver, PrintStream err) throws DatabaseException {
        // When no stream is given, progress and errors are written to standard output.
        if (err == null) {
            err = System.out;
        }
        // Each step is skipped when the stored version is already at or above its target, so the
        // steps can be called in sequence on a database of any level.
        if (ver >= 7303) {
            err.println("Upgrade: This database already was at the '7303' level");
            return;
        }
        err.println("Upgrade: About to upgrade the database to the '7303' level on " + (new Date().toString()));
        err.println("Upgrade: Changing names for user levels and minimum group");
        err.println("Upgrade: Adding All Users Except Read-Only group");
        err.println("Upgrade: Making the userLevel property not readonly");

        Connection con = null;
        Statement s = null;
        JDBCPropertyBean propertyBean = null;
        ResultSet rs = null;

        try {
            con = db.getRealConnection();
            s = con.createStatement();
            propertyBean = (JDBCPropertyBean) db.getConfig("123");
            // All statements of this step share one transaction. Autocommit is restored only after
            // a successful commit.
            con.setAutoCommit(false);

            Calendar cal = Calendar.getInstance();
            // This is a fixed timestamp rather than the current time, so every upgraded database
            // gets the same create and modified dates for the new group. Calendar months are
            // zero-based, so 0 means January. The milliseconds field is not reset and keeps
            // whatever value the current time had.
            cal.set(2007, 0, 29, 8, 10, 0);

            // The date is formatted as an SQL literal suited to the provider, because the INSERT
            // below builds its SQL by string concatenation.
            String modifiedDateVal = Utils.prepDateValue(cal.getTime(), propertyBean.getProviderName());

            // Fix the general names:
            if (propertyBean.getProviderName().equals("SQLServer") || propertyBean.getProviderName().equals("MSDE")) {
                // SQL Server string literals are prefixed with N so that they are sent as Unicode
                s.executeUpdate("UPDATE StringTable SET stringValue = N'Guest' WHERE locale = 'en' AND stringType = 'property name' AND applicableClass = 'User' AND stringKey = 'User.userLevel.anonymous'");
                s.executeUpdate("UPDATE StringTable SET stringValue = N'Read-Only' WHERE locale = 'en' AND stringType = 'property name' AND applicableClass = 'User' AND stringKey = 'User.userLevel.minimum'");
                s.executeUpdate("UPDATE StringTable SET stringValue = N'DocuShare Limited' WHERE locale = 'en' AND stringType = 'property name' AND applicableClass = 'User' AND stringKey = 'User.userLevel.dsLimited'");
                s.executeUpdate("UPDATE StringTable SET stringValue = N'Image Manager' WHERE locale = 'en' AND stringType = 'property name' AND applicableClass = 'User' AND stringKey = 'User.userLevel.imageManager'");
                s.executeUpdate("UPDATE StringTable SET stringValue = N'DocuShare' WHERE locale = 'en' AND stringType = 'property name' AND applicableClass = 'User' AND stringKey = 'User.userLevel.dsFull'");
                s.executeUpdate("UPDATE StringTable SET stringValue = N'CPX' WHERE locale = 'en' AND stringType = 'property name' AND applicableClass = 'User' AND stringKey = 'User.userLevel.cpx'");

                s.executeUpdate("UPDATE StringTable SET stringValue = N'The level of user, for example, Guest, Read-Only, DocuShare Limited, Image Manager, DocuShare, or CPX.' WHERE locale = 'en' AND stringType = 'property help' AND applicableClass = 'User' AND stringKey = 'User.userLevel'");
                // Object 60004 is renamed here, while a new object 70004 is added. The update
                // touches an existing row; the insert would fail on a duplicate key if it were run
                // twice.
                s.executeUpdate("UPDATE DSObject_table set Object_title = N'Read-Only Users' WHERE handle_id = 60004");
                // The new group row uses handle id 70004. The Link_table and ACL_table rows
                // inserted below refer to that same id, so all of them must change together.
                s.executeUpdate("INSERT INTO DSObject_table( handle_class,handle_index,handle_id,Object_create_date,Object_modified_date,Object_Locale,Object_title,Object_isSystemObj,Object_isDeleted,Object_isRecord,domain_name ) VALUES(4,7,70004," + modifiedDateVal + "," + modifiedDateVal + ",N'en',N'All Users Except Read-Only',1,0,0,N'DocuShare' )");
            } else {
                s.executeUpdate("UPDATE StringTable SET stringValue = 'Guest' WHERE locale = 'en' AND stringType = 'property name' AND applicableClass = 'User' AND stringKey = 'User.userLevel.anonymous'");
                s.executeUpdate("UPDATE StringTable SET stringValue = 'Read-Only' WHERE locale = 'en' AND stringType = 'property name' AND applicableClass = 'User' AND stringKey = 'User.userLevel.minimum'");
                s.executeUpdate("UPDATE StringTable SET stringValue = 'DocuShare Limited' WHERE locale = 'en' AND stringType = 'property name' AND applicableClass = 'User' AND stringKey = 'User.userLevel.dsLimited'");
                s.executeUpdate("UPDATE StringTable SET stringValue = 'Image Manager' WHERE locale = 'en' AND stringType = 'property name' AND applicableClass = 'User' AND stringKey = 'User.userLevel.imageManager'");
                s.executeUpdate("UPDATE StringTable SET stringValue = 'DocuShare' WHERE locale = 'en' AND stringType = 'property name' AND applicableClass = 'User' AND stringKey = 'User.userLevel.dsFull'");
                s.executeUpdate("UPDATE StringTable SET stringValue = 'CPX' WHERE locale = 'en' AND stringType = 'property name' AND applicableClass = 'User' AND stringKey = 'User.userLevel.cpx'");

                s.executeUpdate("UPDATE StringTable SET stringValue = 'The level of user, for example, Guest, Read-Only, DocuShare Limited, Image Manager, DocuShare, or CPX.' WHERE locale = 'en' AND stringType = 'property help' AND applicableClass = 'User' AND stringKey = 'User.userLevel'");
                s.executeUpdate("UPDATE DSObject_table set Object_title = 'Read-Only Users' WHERE handle_id = 60004");
                s.executeUpdate("INSERT INTO DSObject_table( handle_class,handle_index,handle_id,Object_create_date,Object_modified_date,Object_Locale,Object_title,Object_isSystemObj,Object_isDeleted,Object_isRecord,domain_name ) VALUES(4,7,70004," + modifiedDateVal + "," + modifiedDateVal + ",'en','All Users Except Read-Only',1,0,0,'DocuShare' )");
            }

            // These inserts are shared by all providers because they hold only numbers and no text
            // that needs a Unicode prefix.
            s.executeUpdate("INSERT INTO Link_table VALUES( 4, 7, 70004, 0, 11, 3, 2, 20003, 0 )");
            s.executeUpdate("INSERT INTO ACL_table VALUES ( 4,7,70004,0,  3,2, 1,1,1,1,0 )");
            s.executeUpdate("INSERT INTO ACL_table VALUES ( 4,7,70004,0,  4,2, 1,1,1,1,0 )");
            s.executeUpdate("INSERT INTO ACL_table VALUES ( 4,7,70004,0,  4,3, 1,1,1,1,0 )");
            s.executeUpdate("INSERT INTO ACL_table VALUES ( 4,7,70004,0,  4,4, 1,1,0,0,0 )");
            // Clearing the readOnly flag lets the userLevel property of User be edited.
            s.executeUpdate("UPDATE Propdesc_table SET readOnly = 0 WHERE name = 'userLevel' AND className = 'User'");

            // The version is recorded last and commits in the same transaction as the data
            // changes. A failed step leaves the old level, so the step is retried on the next
            // upgrade.
            s.executeUpdate("UPDATE NextID_table SET next_handle = 7303 WHERE class_name = 'db version'");

            con.commit();
            con.setAutoCommit(true);
            err.println("Upgrade: Completed step 7303");
        } catch (Exception ex) {
            try {
                // The rollback undoes any partial string, group and ACL changes, so the database
                // stays at its previous version.
                con.rollback();
            } catch (SQLException xxx) {
            }
            err.println("Upgrade: Failed step 7303 because of this exception: " + ex.getClass().getName() + " with this message: " + ex.getMessage());
            ex.printStackTrace();
            throw new DatabaseException(1510, "Upgrade: Failed step 7303", ex);
        }

    }

    /**
     * Adds the "attach" link type between WikiPage and Document classes, together with its English
     * labels, and raises the version to 7304.
     */
    private static void upgradeTo7304(DatabaseJDBC db, int dbType, int ver, PrintStream err) throws DatabaseException {
        if (err == null) {
            err = System.out;
        }
        if (ver >= 7304) {
            err.println("Upgrade: This database already was at the '7304' level");
            return;
        }
        err.println("Upgrade: About to upgrade the database to the '7304' level on " + (new Date().toString()));
        err.println("Upgrade: Adding new link - attach");

        Connection con = null;
        Statement s = null;
        JDBCPropertyBean propertyBean = null;
        ResultSet rs = null;

        try {
            con = db.getRealConnection();
            s = con.createStatement();
            propertyBean = (JDBCPropertyBean) db.getConfig("123");

            // These mapper calls run before getHighestLinkID on the same statement, so the link id
            // lookup sees the current class and link mappings.
            setupClassIDMapper(s, propertyBean.getProviderName());
            getCloneMap(s, propertyBean.getProviderName());
            setupLinkIDMapper(s, propertyBean.getProviderName());

            // The new link type takes the next free id above the highest existing one. For
            // example, if the highest link id is 41, "attach" becomes 42. The same value is
            // appended to the class link lists below and stored in Linkdesc_table, so all of them
            // must use this single number.
            int attach = getHighestLinkID(s, propertyBean.getProviderName()) + 1;

            rs = s.executeQuery("SELECT class_name, originalName, sourceLinkTypes, destinationLinkTypes, containerLinkTypes FROM Class_Def_Table WHERE originalName IN ( 'Document', 'WikiPage' )");

            // The updates are collected first and run only after the result set is closed, because
            // they share the statement that produced it.
            ArrayList updateStrings = new ArrayList();
            while (rs.next()) {
                String class_name = rs.getString("class_name");
                String originalClassName = rs.getString("originalName");
                String sourceLinkTypes = rs.getString("sourceLinkTypes");
                String destinationLinkTypes = rs.getString("destinationLinkTypes");
                String containerLinkTypes = rs.getString("containerLinkTypes");

                // WikiPage gains "attach" as a source link type. Document gains it as both a
                // destination and a container link type, so a page can hold attachments that are
                // documents.
                if (originalClassName.equals("WikiPage")) {
                    // The link lists are comma-separated strings. Appending ",id" assumes the
                    // stored list is already non-empty, or the result would begin with a comma.
                    // Running this step twice would append the id a second time, and only the
                    // version check at the top prevents that.
                    sourceLinkTypes = sourceLinkTypes + "," + attach;
                    updateStrings.add("UPDATE Class_Def_Table SET sourceLinkTypes = '" + sourceLinkTypes + "' WHERE class_name = '" + class_name + "'");
                } else if (originalClassName.equals("Document")) {
                    destinationLinkTypes = destinationLinkTypes + "," + attach;
                    updateStrings.add("UPDATE Class_Def_Table SET destinationLinkTypes = '" + destinationLinkTypes + "' WHERE class_name = '" + class_name + "'");
                    containerLinkTypes = containerLinkTypes + "," + attach;
                    updateStrings.add("UPDATE Class_Def_Table SET containerLinkTypes = '" + containerLinkTypes + "' WHERE class_name = '" + class_name + "'");
                }
            }

            rs.close();
            rs = null;

            updateStrings.add("INSERT INTO Linkdesc_table VALUES( 'attach'," + attach + ", 1, 0, 0, 1, 1, '', 1, 1, 0, 0, 1, 1, 2, 4, 0, '3,5,6' )");

            if (propertyBean.getProviderName().equals("SQLServer") || propertyBean.getProviderName().equals("MSDE")) {
                // Note no N prefix for Oracle, must be prefixed for SQLServer to support Unicode:
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'link type name', '', 'attach', N'attach' )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'link source name', '', 'attach', N'Attached to' )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'link destination name', '', 'attach', N'Attach links' )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'link source help', '', 'attach', N'The object to which this object is attached' )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'link destination help', '', 'attach', N'Objects attached to this object' )");
                // Clarify the help text of cfCopyID and cfSpecialWords
                updateStrings.add("update stringtable set stringValue = N'Unique ID used by the TrueMatch application.' where StringType = 'property help'  and stringKey = 'Document.cfCopyID' ");
                updateStrings.add("update stringtable set stringValue = N'Words used by the TrueMatch application duplicate detection.' where StringType = 'property help'  and stringKey = 'Document.cfSpecialWords' ");
            } else {
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'link type name', '', 'attach', 'attach' )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'link source name', '', 'attach', 'Attached to' )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'link destination name', '', 'attach', 'Attach links' )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'link source help', '', 'attach', 'The object to which this object is attached' )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'link destination help', '', 'attach', 'Objects attached to this object' )");
                // Clarify the help text of cfCopyID and cfSpecialWords
                updateStrings.add("update stringtable set stringValue = 'Unique ID used by the TrueMatch application.' where StringType = 'property help'  and stringKey = 'Document.cfCopyID' ");
                updateStrings.add("update stringtable set stringValue = 'Words used by the TrueMatch application duplicate detection.' where StringType = 'property help'  and stringKey = 'Document.cfSpecialWords' ");
            }
            // The version row is the last statement in the batch, so the stored level moves to
            // 7304 only together with the schema changes.
            updateStrings.add("UPDATE NextID_table SET next_handle = 7304 WHERE class_name = 'db version'");

            // Now, build the batch:
            for (int i = 0; i < updateStrings.size(); i++) {
                String nextUpdate = (String) updateStrings.get(i);
                err.println("Upgrade: adding this batch: " + nextUpdate);
                s.addBatch(nextUpdate);
            }

            // Now, start the transaction and run the batch:
            con.setAutoCommit(false);
            s.executeBatch();

            con.commit();
            con.setAutoCommit(true);
            err.println("Upgrade: Completed step 7304");
        } catch (Exception ex) {
            err.println("Upgrade: Failed step 7304 because of this exception: " + ex.getClass().getName() + " with this message: " + ex.getMessage());
            ex.printStackTrace();
            throw new DatabaseException(1510, "Upgrade: Failed step 7304", ex);
        } finally {
            if (s != null) {
                try {
                    s.close();
                } catch (SQLException xxx) {
                }
            }
            if (con != null) {
                try {
                    con.close();
                } catch (SQLException xxx) {
                }
            }
        }

    }

    /**
     * Raises the stored version to 7305 in its own transaction.
     */
    private static void upgradeTo7305(DatabaseJDBC db, int dbType, int ver, PrintStream err) throws DatabaseException {
        if (err == null) {
            err = System.out;
        }
        if (ver >= 7305) {
            err.println("Upgrade: This database already was at the '7305' level");
            return;
        }
        err.println("Upgrade: About to upgrade the database to the '7305' level on " + (new Date().toString()));
        err.println("Upgrade: Adding two new indexes");

        Connection con = null;
        Statement s = null;
        JDBCPropertyBean propertyBean = null;
        ResultSet rs = null;

        try {
            propertyBean = (JDBCPropertyBean) db.getConfig("123");
            con = db.getRealConnection();
            s = con.createStatement();

            con.setAutoCommit(false);

            // This step changes only the stored version number.
            s.executeUpdate("UPDATE NextID_table SET next_handle = 7305 WHERE class_name = 'db version'");

            con.commit();
            con.setAutoCommit(true);
            err.println("Upgrade: Completed step 7305");
        } catch (Exception ex) {
            err.println("Upgrade: Failed step 7305 because of this exception: " + ex.getClass().getName() + " with this message: " + ex.getMessage());
            ex.printStackTrace();
            throw new DatabaseException(1510, "Upgrade: Failed step 7305", ex);
        } finally {
            if (s != null) {
                try {
                    s.close();
                } catch (SQLException xxx) {
                }
            }
            if (con != null) {
                try {
                    con.close();
                } catch (SQLException xxx) {
                }
            }
        }

    }

    /**
     * Adds the English label and help text for access operation 504 and raises the version to
     * 7306.
     */
    private static void upgradeTo7306(DatabaseJDBC db, int dbType, int ver, PrintStream err) throws DatabaseException {
        if (err == null) {
            err = System.out;
        }
        if (ver >= 7306) {
            err.println("Upgrade: This database already was at the '7306' level");
            return;
        }
        err.println("Upgrade: About to upgrade the database to the '7306' level on " + (new Date().toString()));
        err.println("Upgrade: Adding 'access op' labels and help text for the new Workflow access tracking operation");

        Connection con = null;
        Statement s = null;
        JDBCPropertyBean propertyBean = null;
        ResultSet rs = null;

        try {
            propertyBean = (JDBCPropertyBean) db.getConfig("123");
            con = db.getRealConnection();
            s = con.createStatement();

            con.setAutoCommit(false);

            // The string literals use the N prefix only for SQLServer and MSDE, matching the
            // earlier steps, so the labels are stored as Unicode there.
            if (propertyBean.getProviderName().equals("MSDE") || propertyBean.getProviderName().equals("SQLServer")) {
                s.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'accessOp label', '__OpLabels', '504', N'Workflow Changed' )");
                s.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'accessOp help', '__OpLabels', '504', N'The tracking operation performed when a workflow is changed or deleted.' )");
            } else {
                s.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'accessOp label', '__OpLabels', '504', 'Workflow Changed' )");
                s.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'accessOp help', '__OpLabels', '504', 'The tracking operation performed when a workflow is changed or deleted.' )");
            }

            s.executeUpdate("UPDATE NextID_table SET next_handle = 7306 WHERE class_name = 'db version'");

            con.commit();
            con.setAutoCommit(true);
            err.println("Upgrade: Completed step 7306");
        } catch (Exception ex) {
            err.println("Upgrade: Failed step 7306 because of this exception: " + ex.getClass().getName() + " with this message: " + ex.getMessage());
            ex.printStackTrace();
            throw new DatabaseException(1510, "Upgrade: Failed step 7306", ex);
        } finally {
            if (s != null) {
                try {
                    s.close();
                } catch (SQLException xxx) {
                }
            }
            if (con != null) {
                try {
                    con.close();
                } catch (SQLException xxx) {
                }
            }
        }

    }

    /**
     * Recreates Ingester_Recovery with a refCount column, using provider-specific storage clauses,
     * and raises the version to 7307.
     */
    private static void upgradeTo7307(DatabaseJDBC db, int dbType, int ver, PrintStream err) throws DatabaseException {
        if (err == null) {
            err = System.out;
        }
        if (ver >= 7307) {
            err.println("Upgrade: This database already was at the '7307' level");
            return;
        }
        err.println("Upgrade: About to upgrade the database to the '7307' level on " + (new Date().toString()));
        err.println("Upgrade: Assuring that the recovery table has the refCount column");

        Connection con = null;
        Statement s = null;
        JDBCPropertyBean propertyBean = null;
        ResultSet rs = null;

        try {
            propertyBean = (JDBCPropertyBean) db.getConfig("123");
            con = db.getRealConnection();
            s = con.createStatement();

            con.setAutoCommit(false);

            String sql = null;

            if (propertyBean.getProviderName().equals("Oracle")) {
                // A null or empty tablespace means the Oracle table goes into the user's default
                // tablespace. Otherwise a TABLESPACE clause is appended.
                if (propertyBean.getDataTablespace() == null || propertyBean.getDataTablespace().length() <= 0) {
                    sql = "CREATE TABLE Ingester_Recovery( name VARCHAR( 1024 ), batchID VARCHAR( 1024 ), uniqueID VARCHAR( 1024 ), refCount INTEGER )";
                } else {
                    sql = "CREATE TABLE Ingester_Recovery( name VARCHAR( 1024 ), batchID VARCHAR( 1024 ), uniqueID VARCHAR( 1024 ), refCount INTEGER ) TABLESPACE " + propertyBean.getDataTablespace();
                }
            } else if (propertyBean.getProviderName().equals("postgresql")) {
                sql = "CREATE TABLE Ingester_Recovery( name VARCHAR( 1024 ), batchID VARCHAR( 1024 ), uniqueID VARCHAR( 1024 ), refCount INTEGER )";
            } else if (propertyBean.getProviderName().equals("DB2")) {
                String dataTablespace = "";
                String indexTablespace = "";
                String largeTablespace = "";
                // Each DB2 storage clause is added only when its tablespace is configured. The
                // clauses go in the order IN, INDEX IN, LONG IN after the column list.
                if (propertyBean.getDataTablespace() != null && propertyBean.getDataTablespace().length() > 0) {
                    dataTablespace = " IN " + propertyBean.getDataTablespace();
                }
                if (propertyBean.getIndexTablespace() != null && propertyBean.getIndexTablespace().length() > 0) {
                    indexTablespace = " INDEX IN " + propertyBean.getIndexTablespace();
                }
                if (propertyBean.getLargeTablespace() != null && propertyBean.getLargeTablespace().length() > 0) {
                    largeTablespace = " LONG IN " + propertyBean.getLargeTablespace();
                }
                sql = "CREATE TABLE Ingester_Recovery( name VARCHAR( 1024 ), batchID VARCHAR( 1024 ), uniqueID VARCHAR( 1024 ), refCount INTEGER )" + dataTablespace + indexTablespace + largeTablespace;
            } else if (propertyBean.getProviderName().equals("SQLServer") || propertyBean.getProviderName().equals("MSDE")) {
                sql = "CREATE TABLE Ingester_Recovery( name VARCHAR( 1024 ), batchID VARCHAR( 1024 ), uniqueID VARCHAR( 1024 ), refCount INTEGER )";
            } else {
                // An unknown provider fails before the DROP runs, so the existing table is left
                // untouched.
                throw new DatabaseException(1510, "Upgrade: Unrecognized provider: " + propertyBean.getProviderName());
            }
            
            // Dropping and recreating the table, rather than altering it, makes the result the
            // same whether or not an older table lacked the refCount column; any rows it held are
            // discarded. Both statements run inside the step's transaction, but whether the DDL is
            // rolled back on failure depends on the database.
            s.executeUpdate( "DROP TABLE Ingester_Recovery" );
            s.executeUpdate( sql );

            s.executeUpdate("UPDATE NextID_table SET next_handle = 7307 WHERE class_name = 'db version'");

            con.commit();
            con.setAutoCommit(true);
            err.println("Upgrade: Completed step 7307");
        } catch (Exception ex) {
            err.println("Upgrade: Failed step 7307 because of this exception: " + ex.getClass().getName() + " with this message: " + ex.getMessage());
            ex.printStackTrace();
            throw new DatabaseException(1510, "Upgrade: Failed step 7307", ex);
        } finally {
            if (s != null) {
                try {
                    s.close();
                } catch (SQLException xxx) {
                }
            }
            if (con != null) {
                try {
                    con.close();
                } catch (SQLException xxx) {
                }
            }
        }
    }
}
