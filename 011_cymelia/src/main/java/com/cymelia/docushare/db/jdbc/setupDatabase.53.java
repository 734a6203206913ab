package com.cymelia.docushare.db.jdbc;
import com.cymelia.docushare.db.DatabaseException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashSet;

// This file is an excerpt of a larger class. It holds the upgrade steps for database
// versions 7618 through 7622, which add or alter tables and rows and then record the new version.
// Members used here but declared elsewhere in the class:
//   public static void renameDatabase(Statement s, String oldName, String newName, PrintStream printStream, String providerName) throws SQLException
//   private static String getColumnMapping(Connection c, String classname, String propname) throws DatabaseException
public class setupDatabase {

    /**
     * Do the upgrade to the '7618' level of the database schema ...
     */
    private static void upgradeTo7618(DatabaseJDBC db, int databaseType, int versionNumber, PrintStream printStream) throws DatabaseException {
        // if no stream was passed in for output, make one which points to System.out
        if (printStream == null) {
            printStream = System.out;
        }

        // make sure that the database was at the proper level before running this particular upgrade
        if (versionNumber >= 7618 ) {
            printStream.println("Upgrade: This database already was at the '7618' level");
            return;
        } else {
            // the database is at the appropriate level for this upgrade
            printStream.println("Upgrade: About to upgrade the database to the '7618' level on " + new Date().toString());
        }

        // open a real connection, bypassing the connection pooler
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        Statement statement = null;
        JDBCPropertyBean config = null;
        try {
            // The configuration supplies the provider name and tablespaces that choose the SQL
            // dialect for every statement in this step.
            config = (JDBCPropertyBean) db.getConfig("123");
            // A real, unpooled connection is used. The finally block below is its only close path,
            // and it runs on every exit.
            connection = db.getRealConnection();
            statement = connection.createStatement();

            // make sure we are starting fresh before trying to create the table
            try {
                // Both the temporary and the final table are dropped first. A previous partial run
                // may have reached or passed the rename, and either table left in place would make
                // the CREATE or the rename fail.
                statement.executeUpdate("DROP TABLE userInfo_table_temp");
            } catch (SQLException sqle) {
                printStream.println("Upgrade: assured that old temp user info table was not left over from previous attempt");
            }
            try {
                // This drop is ignored if it fails, which is the normal case on a first run.
                statement.executeUpdate("DROP TABLE userInfo_table");
            } catch (SQLException sqle) {
                printStream.println("Upgrade: assured that old user info table was not left over from previous attempt");
            }

            printStream.println("Upgrade: adding the temporary userInfo_table");

            // make the statement which will build the table
            StringBuilder createStatement = new StringBuilder();
            // The provider name must match one of these strings exactly and with the same case.
            // Any other value, including a differently cased name, reaches the final else and
            // fails the step.
            if (((JDBCPropertyBean) config).getProviderName().equals("Oracle")) {
                // The TABLESPACE clause is added only for a non-null, non-empty tablespace,
                // because an empty name would produce invalid SQL.
                if (((JDBCPropertyBean) config).getDataTablespace() != null && ((JDBCPropertyBean) config).getDataTablespace().length() > 0) {
                    createStatement.append("CREATE TABLE userInfo_table_temp( " + "handle_id INTEGER NOT NULL, " + "username VARCHAR( 128 ) NOT NULL, " + "domain VARCHAR( 128 ) NOT NULL, " + "userLevel VARCHAR( 32 ) NOT NULL, " + "isActive NUMERIC(1) ) " + "TABLESPACE " + ((JDBCPropertyBean) config).getDataTablespace());
                } else {
                    createStatement.append("CREATE TABLE userInfo_table_temp( " + "handle_id INTEGER NOT NULL, " + "username VARCHAR( 128 ) NOT NULL, " + "domain VARCHAR( 128 ) NOT NULL, " + "userLevel VARCHAR( 32 ) NOT NULL, " + "isActive NUMERIC(1) )");
                }
            } else if (((JDBCPropertyBean) config).getProviderName().equals("postgresql")) {
                // Every provider except Oracle uses BIGINT for handle_id, and Oracle uses INTEGER.
                // The columns match the INSERT ... SELECT below, so any column change must be made
                // in every branch and in the insert.
                createStatement.append("CREATE TABLE userInfo_table_temp( " + "handle_id BIGINT NOT NULL, " + "username VARCHAR( 128 ) NOT NULL, " + "domain VARCHAR( 128 ) NOT NULL, " + "userLevel VARCHAR( 32 ) NOT NULL, " + "isActive NUMERIC(1) )");
            } else if (((JDBCPropertyBean) config).getProviderName().equals("DB2")) {
                // need to add on the tablespace specifications
                String tablespace = "";
                String indexSpace = "";
                String largeTablespace = "";

                // only alter each bit if it isn't null AND its length is larger than 0
                if (((JDBCPropertyBean) config).getDataTablespace() != null && ((JDBCPropertyBean) config).getDataTablespace().length() > 0) {
                    // Each DB2 clause starts with a space, so empty strings can be concatenated
                    // without leaving stray text.
                    tablespace = " IN " + ((JDBCPropertyBean) config).getDataTablespace();
                }
                if (((JDBCPropertyBean) config).getIndexTablespace() != null && ((JDBCPropertyBean) config).getIndexTablespace().length() > 0) {
                    indexSpace = " INDEX IN " + ((JDBCPropertyBean) config).getIndexTablespace();
                }
                if (((JDBCPropertyBean) config).getLargeTablespace() != null && ((JDBCPropertyBean) config).getLargeTablespace().length() > 0) {
                    largeTablespace = " LONG IN " + ((JDBCPropertyBean) config).getLargeTablespace();
                }

                createStatement.append("CREATE TABLE userInfo_table_temp( " + "handle_id BIGINT NOT NULL, " + "username VARCHAR( 128 ) NOT NULL, " + "domain VARCHAR( 128 ) NOT NULL, " + "userLevel VARCHAR( 32 ) NOT NULL, " + "isActive NUMERIC(1) )" + tablespace + indexSpace + largeTablespace);
            } else if (((JDBCPropertyBean) config).getProviderName().equals("SQLServer") || ((JDBCPropertyBean) config).getProviderName().equals("MSDE")) {
                // SQL Server and MSDE use NVARCHAR, so usernames and domains keep Unicode
                // characters. The other providers use VARCHAR.
                createStatement.append("CREATE TABLE userInfo_table_temp( " + "handle_id BIGINT NOT NULL, " + "username NVARCHAR( 128 ) NOT NULL, " + "domain NVARCHAR( 128 ) NOT NULL, " + "userLevel NVARCHAR( 32 ) NOT NULL," + "isActive NUMERIC(1) )");
            } else if (((JDBCPropertyBean) config).getProviderName().equals("MySQL")) {
                createStatement.append("CREATE TABLE userInfo_table_temp( " + "handle_id BIGINT NOT NULL, " + "username VARCHAR( 128 ) NOT NULL, " + "domain VARCHAR( 128 ) NOT NULL, " + "userLevel VARCHAR( 32 ) NOT NULL, " + "isActive NUMERIC(1) )");
            } else {
                throw new DatabaseException(1510, "Upgrade: Unrecognized provider: " + ((JDBCPropertyBean) config).getProviderName());
            }

            printStream.println("Upgrade: creating the temporary user info table: " + createStatement.toString());

            // try to create the table
            try {
                statement.executeUpdate(createStatement.toString());
            } catch (SQLException sqle) {
                printStream.println("Upgrade: Failed to create the temporary user info table using this command: " + createStatement.toString());
                sqle.printStackTrace();
                throw new DatabaseException(1510, "Upgrade: Failed to create the temporary user info table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage());
            }

            // at this point, we have successfully created the table.  Find the proper
            // names to query against.
            String userLevelCol = getColumnMapping(connection, "User", "userLevel");

            // populate it!
            String insertClause = "INSERT INTO userInfo_table_temp " + "( handle_id, username, domain, userLevel, isActive ) " + "SELECT handle_id, User_username, domain_name, " + userLevelCol + ", User_isActive " + "FROM DSObject_table where handle_class = 3";
            printStream.println("Upgrade: successfully created the table and indexes.  Populating it: " + insertClause);
            try {
                statement.executeUpdate(insertClause);
            } catch (SQLException sqle) {
                printStream.println("Upgrade: Failed to populate the new table using this command: " + insertClause);
                sqle.printStackTrace();
                throw new DatabaseException(1510, "Upgrade: Failed to populate the new table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage());
            }

            // rename the new table to userInfo_table
            printStream.println("Upgrade: Successfully populated the new table.  Renaming");

            try {
                // The table is built and filled under the temporary name first, so userInfo_table
                // only appears once it is fully populated.
                renameDatabase(statement, "userInfo_table_temp", "userInfo_table", printStream, ((JDBCPropertyBean) config).getProviderName());
            } catch (SQLException sqle) {
                // If the rename fails, the temporary table is left in place. The drops at the
                // start of this step remove it on the next run.
                printStream.println("Upgrade: Failed to rename userInfo_table_temp to userInfo_table.  Leaving them both in place");
                printStream.println("Upgrade: To complete this step and restore consistency, it will be necessary to drop userInfo_table_temp.");
                sqle.printStackTrace();
                throw new DatabaseException(1510, "Upgrade: Failed to rename userInfo_table_temp to userInfo_table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage());
            }

            // drop the old indexes out of the DSObject_table; a failure here is tolerated
            try {
                printStream.println("Upgrade: dropping index DROP INDEX DSObj_lookupUser");
                // Both index drops share one try block, so if the first drop fails the second is
                // not attempted. Either way the step continues.
                statement.executeUpdate("DROP INDEX DSObj_lookupUser");
                printStream.println("Upgrade: dropping index DROP INDEX DSObject_table.DSObj_userLevel");
                statement.executeUpdate("DROP INDEX DSObject_table.DSObj_userLevel");
            } catch (SQLException sqle) {
                printStream.println("Upgrade: Failed to drop an index.  Soldiering on.");
            }

            // make the indexes for this table ...
            String[] indexes = new String[] { "CREATE INDEX userInfo_handle_id ON userInfo_table ( handle_id )", "CREATE INDEX userInfo_lookupUser ON userInfo_table ( username, domain )", "CREATE INDEX userInfo_userLevel ON userInfo_table( userLevel, isActive )" };

            // The indexes are created on the renamed table, so this loop must stay after the
            // rename. Any index failure aborts the step before the version is updated.
            for (int i = 0; i < indexes.length; i++) {
                printStream.println("Upgrade: about to create this index: " + indexes[i]);
                try {
                    statement.executeUpdate(indexes[i]);
                } catch (SQLException sqle) {
                    printStream.println("Upgrade: Failed to create an index");
                    sqle.printStackTrace();
                    throw new DatabaseException(1510, "Upgrade: Failed to create an index because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage());
                }
            }

            // we successfully created the temporary table and renamed it
            statement.executeUpdate("UPDATE NextID_table SET next_handle = 7618 WHERE class_name = 'db version'");
        } catch (Exception ex) {
            printStream.println("Upgrade: Failed step 7618 because of this exception: " + ex.getClass().getName() + " with this message: " + ex.getMessage());
            ex.printStackTrace();
            throw new DatabaseException(1510, "Upgrade: Failed step 7618", ex);
        } finally {
            // Close failures are ignored so they cannot hide the exception that caused the step to
            // fail.
            if (statement != null) {
                try { statement.close(); } catch (SQLException sqle) { /* ignore */ }
            }
            if (connection != null) {
                try { connection.close(); } catch (SQLException sqle) { /* ignore */ }
            }
        }
        printStream.println("Upgrade: Completed step 7618");
    }

    /**
     * Do the upgrade to the '7619' level of the database schema ...
     */
    private static void upgradeTo7619(DatabaseJDBC db, int databaseType, int versionNumber, PrintStream printStream) throws DatabaseException {
        // if no stream was passed in for output, make one which points to System.out
        if (printStream == null) {
            printStream = System.out;
        }

        // make sure that the database was at the proper level before running this particular upgrade
        if (versionNumber >= 7619 ) {
            printStream.println("Upgrade: This database already was at the '7619' level");
            return;
        } else {
            // the database is at the appropriate level for this upgrade
            printStream.println("Upgrade: About to upgrade the database to the '7619' level on " + new Date().toString());
            printStream.println("Upgrade: Be sure there is a mapping for Group.domain");
        }

        // open a real connection, bypassing the connection pooler
        Connection connection = null;
        Statement statement = null;
        ResultSet resultSet = null;
        JDBCPropertyBean config = null;
        try {
            config = (JDBCPropertyBean) db.getConfig("123");
            connection = db.getRealConnection();
            statement = connection.createStatement();

            // check whether the Group.domain mapping already exists
            try {
                int howMany = 0;
                // The mapping is counted first so a rerun does not insert a duplicate Group.domain
                // row into PropColumnMap.
                resultSet = statement.executeQuery("SELECT count(*) AS howMany FROM PropColumnMap WHERE className = 'Group' AND propDescName = 'domain'");
                if (resultSet.next()) {
                    howMany = resultSet.getInt("howMany");
                }
                // if howMany is 0, then we have not yet mapped this.
                if (howMany == 0) {
                    // insert the mapping for the Group.domain property
                    statement.executeUpdate("INSERT INTO PropColumnMap ( className, propDescName, columnName ) VALUES( 'Group', 'domain', 'domain_name' )");
                    printStream.println("Upgrade: Added mapping for Group.domain.");
                }
            } catch (SQLException sqle) {
                printStream.println("Upgrade: Failed to get or update mapping.");
                throw new DatabaseException(1510, "Upgrade: Failed to get or update mapping because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage());
            }

            // the mapping is in place
            statement.executeUpdate("UPDATE NextID_table SET next_handle = 7619 WHERE class_name = 'db version'");
        } catch (Exception ex) {
            printStream.println("Upgrade: Failed step 7619 because of this exception: " + ex.getClass().getName() + " with this message: " + ex.getMessage());
            ex.printStackTrace();
            throw new DatabaseException(1510, "Upgrade: Failed step 7619", ex);
        } finally {
            if (resultSet != null) {
                try { resultSet.close(); } catch (SQLException sqle) { /* ignore */ }
            }
            if (statement != null) {
                try { statement.close(); } catch (SQLException sqle) { /* ignore */ }
            }
            if (connection != null) {
                try { connection.close(); } catch (SQLException sqle) { /* ignore */ }
            }
        }
        printStream.println("Upgrade: Completed step 7619");
    }


    /**
     * Do the upgrade to the '7620' level of the database schema ...  The
     * task of this step is to add a new column to the propDesc_table.
     */
    private static void upgradeTo7620(DatabaseJDBC db, int databaseType, int versionNumber, PrintStream printStream) throws DatabaseException {
        // if no stream was passed in for output, make one which points to System.out
        if (printStream == null) {
            printStream = System.out;
        }

        // make sure that the database was at the proper level before running this particular upgrade
        if (versionNumber >= 7620) {
            printStream.println("Upgrade: This database already was at the '7620' level");
            return;
        } else {
            // the database is at the appropriate level for this upgrade
            printStream.println("Upgrade: About to upgrade the database to the '7620' level on " + new Date().toString());
            printStream.println("Upgrade: add and populate the isPrivate column in the propdesc_table");
        }

        // open a real connection, bypassing the connection pooler
        Connection connection = null;
        Statement statement = null;
        JDBCPropertyBean config = null;
        try {
            config = (JDBCPropertyBean) db.getConfig("123");
            connection = db.getRealConnection();
            statement = connection.createStatement();

            // see if it is necessary to add the column to the table.
            boolean haveColumn = false;
            ResultSet resultSet = null;
            try {
                if (!config.getProviderName().equals("DB2")) {
                    DatabaseMetaData metaData = connection.getMetaData();

                    // Oracle is queried with the user as the schema
                    if (config.getProviderName().equals("Oracle")) {
                        // Oracle metadata is filtered by schema, and the configured user is used
                        // as the schema name, so columns of another user's table with the same
                        // name are not matched.
                        resultSet = metaData.getColumns(connection.getCatalog(), ((JDBCPropertyBean) config).getUser(), "Propdesc_table", null);
                    } else {
                        resultSet = metaData.getColumns(connection.getCatalog(), null, "Propdesc_table", null);
                    }

                    while (resultSet.next()) {
                        // compare the column names case-insensitively
                        if (resultSet.getString("COLUMN_NAME").toLowerCase().equals("isprivate")) {
                            haveColumn = true;
                            break;
                        }
                    }
                } else {
                    // DB2 is treated as a special case
                    try {
                        // try to read a value from this column in the DB.  If it fails, there is no such column.
                        resultSet = statement.executeQuery("SELECT isprivate FROM PropDesc_table");
                        if (resultSet.next()) {
                            haveColumn = true;
                        }
                    } catch (Exception ex) {
                        // this means that the column does not exist
                        haveColumn = false;
                    }
                }
            } catch (SQLException sqle) {
                printStream.println("Upgrade: Failed to find out if we already have the column we want.");
                throw new DatabaseException(1510, "Upgrade: Failed to find out if we already have the column we want because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage());
            } finally {
                // always close the resultset object
                if (resultSet != null) {
                    try { resultSet.close(); } catch (SQLException sqle) { /* ignore */ }
                }
            }

            // now we are ready to add the column if necessary ...
            if (!haveColumn) {
                // the database already had this table, so it is necessary to add the column we need ...
                String query = null;

                // vendor-specific ...
                if (config.getProviderName().equals("SQLServer") ||
                    config.getProviderName().equals("MSDE") ||
                    config.getProviderName().equals("DB2")) {
                    query = "ALTER TABLE PropDesc_table ADD isPrivate INTEGER";
                } else if (config.getProviderName().equals("postgresql") || config.getProviderName().equals("MySQL")) {
                    query = "ALTER TABLE PropDesc_table ADD COLUMN isPrivate INTEGER";
                } else if (config.getProviderName().equals("Oracle")) {
                    query = "ALTER TABLE PropDesc_table ADD ( isPrivate INTEGER )";
                }

                printStream.println("Upgrade: about to run this to add the column to the propdesc table: " + query);

                statement.executeUpdate(query);

                // initialize it
                String update = "UPDATE Propdesc_table SET isPrivate = 0";
                printStream.println("Upgrade:  initializing the new column: " + update);
                statement.executeUpdate(update);
            }

            // now, populate the column with the proper values
            String updatePrivate = "UPDATE Propdesc_table SET isPrivate = 1 WHERE propDesc_ID IN ( SELECT propDesc_ID FROM DSProp_table WHERE isPrivate = 1 )";
            printStream.println("Update:  setting the 'isPrivate' field for instance properties: " + updatePrivate);
            statement.executeUpdate(updatePrivate);

            // update the version table to be current
            statement.executeUpdate("UPDATE NextID_table SET next_handle = 7620 WHERE class_name = 'db version'");
        } catch (Exception ex) {
            printStream.println("Upgrade: Failed step 7620 because of this exception: " + ex.getClass().getName() + " with this message: " + ex.getMessage());
            ex.printStackTrace();
            throw new DatabaseException(1510, "Upgrade: Failed step 7620", ex);
        } finally {
            if (statement != null) {
                try { statement.close(); } catch (SQLException sqle) { /* ignore */ }
            }
            if (connection != null) {
                try { connection.close(); } catch (SQLException sqle) { /* ignore */ }
            }
        }
        printStream.println("Upgrade: Completed step 7620");
    }

    /**
     * Do the upgrade to the '7621' level of the database schema ...
     */
    private static void upgradeTo7621(DatabaseJDBC db, int databaseType, int versionNumber, PrintStream printStream) throws DatabaseException {
        // if no stream was passed in for output, make one which points to System.out
        if (printStream == null) {
            printStream = System.out;
        }

        // make sure that the database was at the proper level before running this particular upgrade
        if (versionNumber >= 7621) {
            printStream.println("Upgrade: This database already was at the '7621' level");
            return;
        } else {
            // the database is at the appropriate level for this upgrade
            printStream.println("Upgrade: About to upgrade the database to the '7621' level on " + new Date().toString());
            printStream.println("Upgrade: Adding the indexRecovery table, for recovering from search indexing issues");
        }

        // open a real connection, bypassing the connection pooler
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        Statement statement = null;
        JDBCPropertyBean config = null;
        try {
            config = (JDBCPropertyBean) db.getConfig("123");
            connection = db.getRealConnection();
            statement = connection.createStatement();

            // make sure we are starting fresh before trying to create the table
            try {
                // The table is dropped first so a partial earlier run cannot make the CREATE fail.
                // On a fresh database the drop fails and is ignored.
                statement.executeUpdate("DROP TABLE indexRecovery");
            } catch (SQLException sqle) {
                printStream.println("Upgrade: assured that old indexRecovery table was not left over from previous attempt");
            }

            printStream.println("Upgrade: adding the indexRecovery");

            // make the statement which will build the table
            String createStatement = null;
            if (((JDBCPropertyBean) config).getProviderName().equals("Oracle")) {
                // Oracle stores longDate as INTEGER and the other providers use BIGINT. Any
                // provider not listed here stops the step before anything is created.
                createStatement = "CREATE TABLE indexRecovery( " + "handleString VARCHAR( 120 ), " + "messageString VARCHAR( 1024 ), " + "stackTraceString VARCHAR( 1024 ), " + "longDate INTEGER )";
            } else if (((JDBCPropertyBean) config).getProviderName().equals("postgresql") || ((JDBCPropertyBean) config).getProviderName().equals("DB2") || ((JDBCPropertyBean) config).getProviderName().equals("SQLServer") || ((JDBCPropertyBean) config).getProviderName().equals("MSDE") || ((JDBCPropertyBean) config).getProviderName().equals("MySQL")) {
                createStatement = "CREATE TABLE indexRecovery( " + "handleString VARCHAR( 120 ), " + "messageString VARCHAR( 1024 ), " + "stackTraceString VARCHAR( 1024 ), " + "longDate BIGINT )";
            } else {
                throw new DatabaseException(1510, "Upgrade: Unrecognized provider: " + ((JDBCPropertyBean) config).getProviderName());
            }

            // add the vendor-specific suffix
            createStatement += config.getCreateTableSuffix("indexRecovery");

            printStream.println("Upgrade: creating the recovery table: " + createStatement);

            // try to create the table
            try {
                statement.executeUpdate(createStatement);
            } catch (SQLException sqle) {
                printStream.println("Upgrade: Failed to create the recoverytable using this command: " + createStatement);
                sqle.printStackTrace();
                throw new DatabaseException(1510, "Upgrade: Failed to create the recovery table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage());
            }

            // we successfully created the table
            statement.executeUpdate("UPDATE NextID_table SET next_handle = 7621 WHERE class_name = 'db version'");
        } catch (Exception ex) {
            printStream.println("Upgrade: Failed step 7621 because of this exception: " + ex.getClass().getName() + " with this message: " + ex.getMessage());
            ex.printStackTrace();
            throw new DatabaseException(1510, "Upgrade: Failed step 7621", ex);
        } finally {
            if (statement != null) {
                try { statement.close(); } catch (SQLException sqle) { /* ignore */ }
            }
            if (connection != null) {
                try { connection.close(); } catch (SQLException sqle) { /* ignore */ }
            }
        }
        printStream.println("Upgrade: Completed step 7621");
    }


    /**
     * Do the upgrade to the '7622' level of the database schema ...
     */
    private static void upgradeTo7622(DatabaseJDBC db, int databaseType, int versionNumber, PrintStream printStream) throws DatabaseException {
        // if no stream was passed in for output, make one which points to System.out
        if (printStream == null) {
            printStream = System.out;
        }

        // make sure that the database was at the proper level before running this particular upgrade
        if (versionNumber >= 7622) {
            printStream.println("Upgrade: This database already was at the '7622' level");
            return;
        } else {
            // the database is at the appropriate level for this upgrade
            printStream.println("Upgrade: About to upgrade the database to the '7622' level on " + new Date().toString());
            printStream.println("Upgrade: Adding the simpleDocClassMappings table, for supporting the more efficient 'simple document'");
        }

        // open a real connection, bypassing the connection pooler
        Connection connection = null;
        Statement statement = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        JDBCPropertyBean config = null;
        try {
            config = (JDBCPropertyBean) db.getConfig("123");
            connection = db.getRealConnection();
            statement = connection.createStatement();

            // make sure we are starting fresh before trying to create the table
            try {
                // A failed drop is the normal case on a first run because the table does not exist
                // yet. It is logged and ignored.
                statement.executeUpdate("DROP TABLE simpleDocClassMappings");
            } catch (SQLException sqle) {
                printStream.println("Upgrade: assured that old simpleDocClassMappings table was not left over from previous attempt");
            }

            printStream.println("Upgrade: adding the simpleDocClassMappings");

            // make the statement which will build the table

            String createStatement = "CREATE TABLE simpleDocClassMappings( " +
            "docClassName VARCHAR( 32 ), " +
            "simpleVersionClassName VARCHAR( 64 ), " +
            "simpleRenditionClassName VARCHAR( 64 ) )";

            // add the vendor-specific suffix
            createStatement += config.getCreateTableSuffix("simpleDocClassMappings");

            printStream.println("Upgrade: creating the simpleDocClassMappings table: " + createStatement);

            // try to create the table
            try {
                statement.executeUpdate(createStatement);
            } catch (SQLException sqle) {
                printStream.println("Upgrade: Failed to create the simpleDocClassMappings using this command: " + createStatement);
                sqle.printStackTrace();
                throw new DatabaseException(1510, "Upgrade: Failed to create the simpleDocClassMappings table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage());
            }

            // Now, we must remember classes and their names so we know what to call simple docs ...
            HashSet<String> allClassNames = new HashSet<String>();
            HashSet<String> allDocClassNames = new HashSet<String>();

            // need to look in the class_def table for this information
            resultSet = statement.executeQuery("select class_name, originalName from class_def_table");
            while (resultSet.next()) {
                String nextClassName = resultSet.getString("class_name");
                allClassNames.add(nextClassName);

                // if the original name is Document, then keep the class name ...
                if (resultSet.getString("originalName").equals("Document")) {
                    allDocClassNames.add(nextClassName);
                }
            }

            // Close this result set before preparing the insert, because the same connection is
            // used next.
            resultSet.close();
            resultSet = null;

            // construct the 'insert' statement which we will use to populate
            preparedStatement = connection.prepareStatement("INSERT INTO simpleDocClassMappings( docClassName, simpleVersionClassName, simpleRenditionClassName ) VALUES ( ?, ?, ? )");

            // now, loop over all the classes ...
            for (String nextDocClassName : allDocClassNames) {
                String vCandidate = "v_" + nextDocClassName;
                // add an 'X' until it is into a space which has not been taken ...
                while (allClassNames.contains(vCandidate)) {
                    vCandidate = vCandidate + "X";
                }
                // Record the chosen name before picking the rendition name, so the version and
                // rendition names of this class and of every later class never match each other.
                allClassNames.add(vCandidate);

                String rCandidate = "r_" + nextDocClassName;
                // add an 'X' until it is into a space which has not been taken ...
                while (allClassNames.contains(rCandidate)) {
                    rCandidate = rCandidate + "X";
                }
                // A HashSet gives no fixed iteration order, so when two generated names would
                // collide, which document class gets the extra 'X' can differ from one run to the
                // next.
                allClassNames.add(rCandidate);

                // now, we have our names so add them to the batch ...
                preparedStatement.setString(1, nextDocClassName);
                preparedStatement.setString(2, vCandidate);
                preparedStatement.setString(3, rCandidate);
                preparedStatement.addBatch();
            }

            // execute all of the batched inserts ...
            preparedStatement.executeBatch();

            // we successfully created the table
            statement.executeUpdate("UPDATE NextID_table SET next_handle = 7622 WHERE class_name = 'db version'");
        } catch (Exception ex) {
            printStream.println("Upgrade: Failed step 7622 because of this exception: " + ex.getClass().getName() + " with this message: " + ex.getMessage());
            ex.printStackTrace();
            throw new DatabaseException(1510, "Upgrade: Failed step 7622", ex);
        } finally {
            // The result set is non-null here only if the step failed before its explicit close
            // above.
            if (resultSet != null) {
                try { resultSet.close(); } catch (SQLException sqle) { /* ignore */ }
            }
            if (statement != null) {
                try { statement.close(); } catch (SQLException sqle) { /* ignore */ }
            }
            if (preparedStatement != null) {
                try { preparedStatement.close(); } catch (SQLException sqle) { /* ignore */ }
            }
            if (connection != null) {
                try { connection.close(); } catch (SQLException sqle) { /* ignore */ }
            }
        }
        printStream.println("Upgrade: Completed step 7622");
    }
}
