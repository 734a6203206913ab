package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.db.DatabaseException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

/**
 * Schema upgrade steps for the JDBC store. Each step is skipped when the stored version is already
 * at or past its number; otherwise it records its number in NextID_table under 'db version' as its
 * last database action, so a step that fails partway leaves the version unchanged and runs again
 * on the next upgrade.
 */
public class setupDatabase
{
    /**
     * Adds the docCountQuota and contentSizeMBQuota properties for User and Group. It registers
     * their descriptors and localized labels, then gives every object of handle class 3 or 4 a row
     * for each. All inserts run in one transaction, so a failure leaves none of them behind.
     */
    private static void upgradeTo7583( DatabaseJDBC db,
                                       int databaseType,
                                       int versionNumber,
                                       PrintStream printStream )
        throws DatabaseException
    {
        if ( printStream == null ) {
            printStream = System.out;
        }
        // Guard against running twice. The inserts below have no existence check, so running them
        // again on a database already at 7583 would add a second copy of every row.
        if ( versionNumber >= 7583 ) {
            printStream.println( "Upgrade: This database already was at the '7583' level" );
            return;
        }
        printStream.println( "Upgrade: About to upgrade the database to the '7583' level on " + new Date().toString() );
        printStream.println( "Upgrade: Adding quota properties" );

        Connection c = null;
        Statement s = null;
        JDBCPropertyBean b = null;
        ResultSet rs = null;

        try {
            //----------------------------------------------------------------
            // Get a connection.
            //----------------------------------------------------------------
            c = db.getRealConnection();
            s = c.createStatement();
            // The provider name read from this config chooses the SQL dialect. Each
            // getProviderName() comparison is case-sensitive and exact.
            b = (JDBCPropertyBean) db.getConfig( "123" );

            try {
                // Autocommit is turned off so that the descriptor, string and property inserts and
                // the version bump all commit together or roll back together.
                c.setAutoCommit( false );

                /********************************
                 *  PROPDESC table changes
                 ********************************/
              	s.executeUpdate( "INSERT INTO Propdesc_table VALUES( 'docCountQuota',       1, 'User',         1, 0, 0, 0, 1, 1, 1, 0, 0, 1, 1, 0,   '-1', '-1', '', '', 0,0,0,0, '' )" );
              	s.executeUpdate( "INSERT INTO Propdesc_table VALUES( 'contentSizeMBQuota',  1, 'User',         1, 0, 0, 0, 1, 1, 1, 0, 0, 1, 1, 0,   '-1', '-1', '', '', 0,0,0,0, '' )" );
              	s.executeUpdate( "INSERT INTO Propdesc_table VALUES( 'docCountQuota',       1, 'Group',        1, 0, 0, 0, 1, 1, 1, 0, 0, 1, 1, 0,   '-1', '-1', '', '', 0,0,0,0, '' )" );
              	s.executeUpdate( "INSERT INTO Propdesc_table VALUES( 'contentSizeMBQuota',  1, 'Group',        1, 0, 0, 0, 1, 1, 1, 0, 0, 1, 1, 0,   '-1', '-1', '', '', 0,0,0,0, '' )" );
              	// SQL Server and MSDE get N'...' literals so the text is stored as national
              	// (Unicode) strings. The two branches insert the same eight rows and must be kept
              	// in step when the wording changes.
              	if(b.getProviderName().equals( "SQLServer" ) || b.getProviderName().equals( "MSDE" ))
              	{
              		s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.docCountQuota', N'Document Count Quota' )" );
              		s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property help', 'User', 'User.docCountQuota', N'The maximum number of documents this user can own. The number includes email attachments and documents attached to wiki pages.' )" );
              		s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.contentSizeMBQuota', N'Document Content Size Quota (MB)' )" );
              		s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property help', 'User', 'User.contentSizeMBQuota', N'The maximum size, in megabytes, of document content owned by this user. Document content size includes content in all renditions of all versions of documents.' )" );
              		s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'Group', 'Group.docCountQuota', N'Document Count Quota' )" );
              		s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property help', 'Group', 'Group.docCountQuota', N'The maximum number of documents a member of this group can own. The number includes email attachments and documents attached to wiki pages. This limit applies if the user does not have an explicit quota defined. If the user belongs to more than one group with a quota, the highest group quota applies.' )" );
              		s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'Group', 'Group.contentSizeMBQuota', N'Document Content Size Quota (MB)' )" );
              		s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property help', 'Group', 'Group.contentSizeMBQuota', N'The maximum size, in megabytes, of document content owned by any member of this group. Document content size includes content in all renditions of all versions of documents. This limit applies if the user does not have an explicit quota defined. If the user belongs to more than one group with a quota, the highest group quota applies.' )" );
              	}
              	else
              	{
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.docCountQuota', 'Document Count Quota' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property help', 'User', 'User.docCountQuota', 'The maximum number of documents this user can own. The number includes email attachments and documents attached to wiki pages.' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.contentSizeMBQuota', 'Document Content Size Quota (MB)' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property help', 'User', 'User.contentSizeMBQuota', 'The maximum size, in megabytes, of document content owned by this user. Document content size includes content in all renditions of all versions of documents.' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'Group', 'Group.docCountQuota', 'Document Count Quota' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property help', 'Group', 'Group.docCountQuota', 'The maximum number of documents a member of this group can own. The number includes email attachments and documents attached to wiki pages. This limit applies if the user does not have an explicit quota defined. If the user belongs to more than one group with a quota, the highest group quota applies.' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'Group', 'Group.contentSizeMBQuota', 'Document Content Size Quota (MB)' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property help', 'Group', 'Group.contentSizeMBQuota', 'The maximum size, in megabytes, of document content owned by any member of this group. Document content size includes content in all renditions of all versions of documents. This limit applies if the user does not have an explicit quota defined. If the user belongs to more than one group with a quota, the highest group quota applies.' )" );
              	}

                  
            /********************************
             *  DSPROP table changes
             *
             * populate the property tables with default values
             ********************************/
            // insert the quota properties for every object of handle class 3 or 4
              StringBuilder insertStatement1 = new StringBuilder( "INSERT INTO DSProp_table( handle_class, handle_index, handle_id, isPrivate, propName, type, propdesc_ID, ordering, intBoolVal )" );
              // Copies every class 3 and 4 object into DSProp_table with intBoolVal -1. That
              // matches the '-1' default given in the Propdesc rows above. An object that already
              // has a docCountQuota row gets a second one, because the insert filters on nothing
              // but handle_class.
              insertStatement1.append( " SELECT handle_class, handle_index, handle_id, 0, 'docCountQuota', 1, 0, 0, -1 FROM DSObject_table WHERE handle_class IN (3,4)" );
              StringBuilder insertStatement2 = new StringBuilder( "INSERT INTO DSProp_table( handle_class, handle_index, handle_id, isPrivate, propName, type, propdesc_ID, ordering, intBoolVal )" );
              insertStatement2.append( " SELECT handle_class, handle_index, handle_id, 0, 'contentSizeMBQuota', 1, 0, 0, -1 FROM DSObject_table WHERE handle_class IN (3,4)" );
              s.executeUpdate( insertStatement1.toString() );
              s.executeUpdate( insertStatement2.toString() );
              // the object with handle_id 10003 gets quota values of 0
              s.executeUpdate("UPDATE DSProp_table SET intBoolVal = 0 WHERE propName IN ( 'docCountQuota', 'contentSizeMBQuota' ) AND handle_id = 10003");

              printStream.println( "Upgrade: Successfully added quota properties." );
              // The version bump sits inside the same transaction as the data, so the recorded
              // version moves to 7583 only if every insert succeeded.
              s.executeUpdate( "UPDATE NextID_table SET next_handle = 7583 WHERE class_name = 'db version'" );
              c.commit();
              // Autocommit is restored before the connection is closed in the finally block, so
              // the connection is not returned with autocommit off.
              c.setAutoCommit( true );
            } catch (SQLException sqle) {
                // Rollback and the restored autocommit can throw SQLException themselves. If they
                // do, that exception replaces the original one and is caught by the outer handler
                // below.
                c.rollback();
                c.setAutoCommit( true );
                throw new DatabaseException( 1510, "Upgrade: Failed to update because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
            }

            printStream.println( "Upgrade: Completed step 7583" );

        } catch ( SQLException d ) {
            printStream.println( "Upgrade: Failed step 7583 because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage() );
            d.printStackTrace();
            throw new DatabaseException( 1510, "Upgrade: Failed step 7583", d );
        } catch( Exception e ) {
            printStream.println( "Upgrade: Failed step 7583 because of this exception: " + e.getClass().getName() + " with this message: " + e.getMessage() );
            e.printStackTrace();
            throw new DatabaseException( 1510, "Upgrade: Failed step 7583", e );
        } finally {

            if ( rs != null) {
                try {
                    rs.close();
                } catch ( SQLException sqle ){
                }
            }

            if ( s != null ) {
                try {
                    s.close();
                } catch ( SQLException sqle ){
                }
            }

            if ( c != null ) {
                try {
                    c.close();
                } catch ( SQLException sqle ){
                }
            }
        }
    }

    /**
     * Adds a ce_owner_index column to CE_table by building a copy of the table. It creates
     * CE_table_temp with the new column, copies the rows in, fills the owner from Link_table,
     * swaps the names and drops the old table. This runs with autocommit on, so each statement is
     * permanent as soon as it runs. The failure messages therefore spell out how to finish the
     * swap by hand.
     */
    private static void upgradeTo7584( DatabaseJDBC db,
                                       int databaseType,
                                       int versionNumber,
                                       PrintStream printStream )
        throws DatabaseException
    {
        if ( printStream == null ) {
            printStream = System.out;
        }
        if ( versionNumber >= 7584 ) {
            printStream.println( "Upgrade: This database already was at the '7584' level" );
            return;
        }
        //----------------------------------------------------------------
        // Drop all the indexes that might be in the way.
        //----------------------------------------------------------------
        dropAllKnownIndexesForPG( db, printStream, versionNumber );

        printStream.println( "Upgrade: About to upgrade the database to the '7584' level on " + new Date().toString() );
        printStream.println( "Upgrade: Adding ce_owner_index column to the CE_table" );

        Connection c = null;
        Statement s = null;
        JDBCPropertyBean b = null;
        ResultSet rs = null;
        StringBuilder createStatement = null;
        String insertClause = "";
        String updateClause = "";
        try {
            //----------------------------------------------------------------
            // Get a connection.
            //----------------------------------------------------------------
            c = db.getRealConnection();
            s = c.createStatement();
            b = (JDBCPropertyBean) db.getConfig( "123" );

            c.setAutoCommit( true );

            // On Oracle the owner update below uses a scalar subquery with no row limit, so more
            // than one owner link for the same rendition would make the UPDATE fail partway. The
            // check stops the step before any table is created. The DB2 and SQL Server updates
            // pick one row instead, so they are not checked.
            if ( b.getProviderName().equals( "Oracle" ) ) {
                String checkStatement = "SELECT count(*) AS dupeOwners " +
                    "FROM ( SELECT source_id, linkType, destination_id, count (*) AS duplicate_count " +
                    "FROM Link_table " +
                    " WHERE Link_table.source_class = 6 AND Link_table.LinkType = 11 " +
                    "GROUP BY source_id, linkType, destination_id HAVING count(*) > 1 )";
                try {
                    int dupes = 0;
                    rs = s.executeQuery( checkStatement );
                    while ( rs.next() ) {
                        dupes = rs.getInt( "dupeOwners" );
                    }
                    rs.close();
                    rs = null;
                    // This exception is a DatabaseException, not a SQLException, so it passes
                    // through the inner catch and is wrapped by the outer catch as a failure of
                    // step 7584.
                    if ( dupes > 0 ) {
                        printStream.println( "Upgrade: PROBLEM - This database has a duplicate owner row for a Rendition object.  The duplicate must be resolved before upgrade step 7584 can run.  Please contact Support for assistance." );
                        throw new DatabaseException( 1510, "Upgrade: Failed Oracle duplicate owner check.  Please resolve duplicate and rerun upgrade." );
                    }
                } catch (SQLException sqle) {
                    printStream.println( "Upgrade: Failed Oracle duplicate check using this command: " + checkStatement );
                    sqle.printStackTrace();
                    throw new DatabaseException( 1510, "Upgrade: Failed Oracle duplicate check because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
                }
            }

            // Clears leftovers from an earlier failed attempt. Both drops share one try block, so
            // if CE_table_temp is missing, the drop of CE_table_to_be_dropped never runs. A stale
            // copy of that table would then make the later rename fail.
            try {
                s.executeUpdate( "DROP TABLE CE_table_temp" );
                s.executeUpdate( "DROP TABLE CE_table_to_be_dropped" );
            } catch (SQLException sqle) {
                printStream.println( "Upgrade: assured that old temp CE table was not left over from previous attempt" );
            }

            createStatement = new StringBuilder();
            // On Oracle and DB2 the table is placed in the configured tablespaces. A null or empty
            // setting leaves the clause off and uses the database default.
            if ( b.getProviderName().equals( "Oracle" ) ) {
                if ((b.getDataTablespace() != null) &&
                    (b.getDataTablespace().length() > 0)) {
                    createStatement.append( "CREATE TABLE CE_table_temp ( " +
                                            "ce_key INTEGER, " +
                                            "ce_order INTEGER, " +
                                            "originalName VARCHAR( 512 ), " +
                                            "contentRepoHandle VARCHAR( 128 ), " +
                                            "bucketID VARCHAR( 128 ), " +
                                            "content_size INTEGER, " +
                                            "repoID INTEGER, " +
                                            "ce_owner_index INTEGER, "+
                                            "constraint CE_table3_PK PRIMARY KEY ( ce_key, ce_order ) ) TABLESPACE "+
                                            b.getDataTablespace() );
                } else {
                    createStatement.append( "CREATE TABLE CE_table_temp ( " +
                                            "ce_key INTEGER, " +
                                            "ce_order INTEGER, " +
                                            "originalName VARCHAR( 512 ), " +
                                            "contentRepoHandle VARCHAR( 128 ), " +
                                            "bucketID VARCHAR( 128 ), " +
                                            "content_size INTEGER, " +
                                            "repoID INTEGER, " +
                                            "ce_owner_index INTEGER, "+
                                            "constraint CE_table3_PK PRIMARY KEY ( ce_key, ce_order ) )" );
                }
            } else if ( b.getProviderName().equals( "postgresql") ) {
                createStatement.append( "CREATE TABLE CE_table_temp ( " +
                                        "ce_key INTEGER, " +
                                        "ce_order INTEGER, " +
                                        "originalName VARCHAR( 512 ), " +
                                        "contentRepoHandle VARCHAR( 128 ), " +
                                        "bucketID VARCHAR( 128 ), " +
                                        "content_size INTEGER, " +
                                        "repoID INTEGER, " +
                                        "ce_owner_index INTEGER, "+
                                        "constraint CE_table3_PK PRIMARY KEY ( ce_key, ce_order ) )" );
            } else if ( b.getProviderName().equals( "DB2" ) ) {
                // DB2 puts data, index and long data in separate tablespaces. Each clause is added
                // only when its setting is non-empty, so any combination of the three may appear.
                String tablespace = "";
                String indexSpace = "";
                String largeTablespace = "";

                if ((b.getDataTablespace() != null) &&
                    (b.getDataTablespace().length() > 0)) {
                    tablespace = " IN "+b.getDataTablespace();
                }

                if ((b.getIndexTablespace() != null) &&
                    (b.getIndexTablespace().length() > 0)) {
                    indexSpace = " INDEX IN "+b.getIndexTablespace();
                }

                if ((b.getLargeTablespace() != null) &&
                    (b.getLargeTablespace().length() > 0)) {
                    largeTablespace = " LONG IN "+b.getLargeTablespace();
                }

                createStatement.append( "CREATE TABLE CE_table_temp ( ce_key INTEGER NOT NULL, "+
                                        "ce_order INTEGER NOT NULL, "+
                                        "originalName VARCHAR( 512 ), "+
                                        "contentRepoHandle VARCHAR( 128 ), "+
                                        "bucketID VARCHAR( 128 ), "+
                                        "content_size INTEGER, "+
                                        "repoID INTEGER, "+
                                        "ce_owner_index INTEGER, "+
                                        "Constraint CE_table3_PK PRIMARY KEY ( ce_key, ce_order ) )"+
                                        tablespace+indexSpace+largeTablespace );
            } else if ( b.getProviderName().equals( "SQLServer" ) || b.getProviderName().equals( "MSDE" )) {
                // SQL Server and MSDE use NVARCHAR for the two name columns, so non-ASCII text
                // copied from CE_table is kept. bucketID stays VARCHAR.
                createStatement.append( "CREATE TABLE CE_table_temp ( " +
                                        "ce_key INTEGER, " +
                                        "ce_order INTEGER, " +
                                        "originalName NVARCHAR( 512 ), " +
                                        "contentRepoHandle NVARCHAR( 128 ), " +
                                        "bucketID VARCHAR( 128 ), " +
                                        "content_size INTEGER, " +
                                        "repoID INTEGER, " +
                                        "ce_owner_index INTEGER, "+
                                        "constraint CE_table3_PK PRIMARY KEY ( ce_key, ce_order ) )" );
            } else if ( b.getProviderName().equals( "MySQL" ) ) {
                createStatement.append( "CREATE TABLE CE_table_temp ( " +
                                        "ce_key INTEGER, " +
                                        "ce_order INTEGER, " +
                                        "originalName VARCHAR( 512 ), " +
                                        "contentRepoHandle VARCHAR( 128 ), " +
                                        "bucketID VARCHAR( 128 ), " +
                                        "content_size INTEGER, " +
                                        "repoID INTEGER, " +
                                        "ce_owner_index INTEGER, "+
                                        "constraint CE_table2_PK PRIMARY KEY ( ce_key, ce_order ) )" );
            } else {
                // Any provider not listed above fails here, before any table is created. This
                // keeps createStatement from ever being empty when it runs.
                throw new DatabaseException( 1510, "Upgrade: Unrecognized provider: " + b.getProviderName() );
            }
            printStream.println( "Upgrade: creating a temporary CE table: " + createStatement.toString() );

            try {
                s.executeUpdate( createStatement.toString() );
            } catch (SQLException sqle) {
                printStream.println( "Upgrade: Failed to create the temporary CE table using this command: " + createStatement.toString() );
                sqle.printStackTrace();
                throw new DatabaseException( 1510, "Upgrade: Failed to create the temporary CE table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
            }
            // ce_owner_index is left out of the copy, so it stays NULL until the update below
            // fills it.
            insertClause = "INSERT INTO CE_table_TEMP( ce_key, ce_order, originalName, contentRepoHandle, bucketID, content_size, repoID ) " +
                "SELECT ce_key, ce_order, originalName, contentRepoHandle, bucketID, content_size, repoID " +
                "FROM CE_table";
            printStream.println( "Upgrade: successfully created the temporary CE table.  Populating it: " + insertClause );
            try {
                s.executeUpdate( insertClause );
            } catch (SQLException sqle) {
                printStream.println( "Upgrade: Failed to populate the temporary CE table using this command: " + insertClause );
                // The driver can chain more than one exception to a single failure. Only the first
                // chained exception is printed here.
                SQLException sqle2 = sqle.getNextException();
                if ( sqle2 != null ) {
                    printStream.println( "++++ getNextException says this: " + sqle2.getClass().getName() + " with this message: " + sqle2.getMessage() );
                }
                sqle.printStackTrace();
                throw new DatabaseException( 1510, "Upgrade: Failed to populate the temporary CE table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
            }

            // Each provider needs its own UPDATE syntax to join CE_table_TEMP with Link_table. A
            // row with no matching link keeps a NULL owner.
            updateClause = null;
            if ( b.getProviderName().equals( "postgresql" ) ) {
                updateClause = "UPDATE CE_table_TEMP SET ce_owner_index = " +
                    "Link_table.destination_index " +
                    "FROM Link_table " +
                    "WHERE CE_table_TEMP.ce_key = Link_table.source_index " +
                    "AND Link_table.source_class = 6 AND Link_table.LinkType = 11";
            } else if ( b.getProviderName().equals( "MySQL" ) ) {
                updateClause = "UPDATE CE_table_TEMP, Link_table " +
                    "SET CE_table_TEMP.ce_owner_index = Link_table.destination_index " +
                    "WHERE CE_table_TEMP.ce_key = Link_table.source_index " +
                    "AND Link_table.source_class = 6 AND Link_table.LinkType = 11";
            } else if ( b.getProviderName().equals( "DB2" ) ) {
                // FETCH FIRST 1 ROWS ONLY keeps the subquery to one row when there is more than
                // one owner link; which link is used is not defined. TOP 1 on SQL Server does the
                // same.
                updateClause = "UPDATE CE_table_TEMP " +
                    "SET CE_table_TEMP.ce_owner_index = ( " +
                    "SELECT Link_table.destination_index " +
                    "FROM link_table " +
                    "WHERE CE_table_TEMP.ce_key = Link_table.source_index " +
                    "AND Link_table.source_class = 6 AND Link_table.LinkType = 11 FETCH FIRST 1 ROWS ONLY )";
            } else if ( b.getProviderName().equals( "SQLServer" ) || b.getProviderName().equals( "MSDE" )) {
                updateClause = "UPDATE CE_table_TEMP " +
                    "SET ce_owner_index = ( SELECT TOP 1 "+
                    "Link_table.destination_index "+
                    "FROM Link_table WHERE Link_table.source_index = CE_table_TEMP.ce_key AND "+
                    "Link_table.source_class = 6 AND Link_table.LinkType = 11 )";
            } else if ( b.getProviderName().equals( "Oracle" ) ) {
                updateClause = "UPDATE CE_table_TEMP " +
                    "SET ce_owner_index = ( " +
                    "SELECT Link_table.destination_index " +
                    "FROM Link_table " +
                    "WHERE Link_table.source_index = CE_table_TEMP.ce_key " +
                    "AND Link_table.source_class = 6 AND Link_table.LinkType = 11 )";
            }
            printStream.println( "Upgrade: Successfully populated the temporary CE table.  Setting owner_index: " + updateClause );
            try {
                s.executeUpdate( updateClause );
            } catch (SQLException sqle) {
                printStream.println( "Upgrade: Failed to populate the temporary CE table using this command: " + updateClause );
                SQLException sqle2 = sqle.getNextException();
                if ( sqle2 != null ) {
                    printStream.println( "++++ getNextException says this: " + sqle2.getClass().getName() + " with this message: " + sqle2.getMessage() );
                }
                sqle.printStackTrace();
                throw new DatabaseException( 1510, "Upgrade: Failed to populate the temporary CE table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
            }
            printStream.println( "Upgrade: Successfully set owner_index.  Renaming" );
            try {
                // The old table is renamed aside instead of dropped, so the data still exists if
                // the second rename fails.
                renameDatabase( s, "CE_table", "CE_table_to_be_dropped", printStream, b.getProviderName() );
            } catch ( SQLException sqle ) {
                printStream.println( "Upgrade: Failed to rename CE_table to CE_table_to_be_dropped.  Leaving them both in place" );
                printStream.println( "Upgrade: To complete this step and restore consistency, it will be necessary to rename CE_table to something else, then rename CE_table_temp to CE_table, then drop the something else table." );
                sqle.printStackTrace();
                throw new DatabaseException( 1510, "Upgrade: Failed to rename CE_table to CE_table_to_be_dropped because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
            }
            try {
                // When this rename fails, the rows exist only as CE_table_temp and
                // CE_table_to_be_dropped. No table is named CE_table until the rename is done by
                // hand, as the message below explains.
                renameDatabase( s, "CE_table_temp", "CE_table", printStream, b.getProviderName() );
            } catch ( SQLException sqle ) {
                printStream.println( "Upgrade: Failed to rename the new CE_table_temp to CE_table.  Leaving them both in place.  The table named CE_table_temp is your good CE table" );
                printStream.println( "Upgrade: To complete this step and restore consistency, it will be necessary to rename CE_table_temp to CE_table, then drop CE_table_to_be_dropped." );
                sqle.printStackTrace();
                throw new DatabaseException( 1510, "Upgrade: Failed to rename CE_table_temp to CE_table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
            }
            try {
                // A failure here stops the step before the version bump, even though the new
                // CE_table is already in place. On the next run the step starts from the
                // beginning, and the cleanup at the top removes the leftover table.
                s.executeUpdate( "DROP TABLE CE_table_to_be_dropped" );
            } catch (SQLException sqle) {
                printStream.println( "Upgrade: Failed to drop table CE_table_to_be_dropped.  It is not needed anymore" );
                sqle.printStackTrace();
                throw new DatabaseException( 1510, "Upgrade: Failed to drop table CE_table_to_be_dropped because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
            }
            // The version is written only after the swap has finished. With autocommit on, it
            // commits on its own.
            s.executeUpdate( "UPDATE NextID_table SET next_handle = 7584 WHERE class_name = 'db version'" );
            printStream.println( "Upgrade: Completed step 7584" );

        } catch ( Exception d ) {
            printStream.println( "Upgrade: Failed step 7584 because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage() );
            d.printStackTrace();
            throw new DatabaseException( 1510, "Upgrade: Failed step 7584", d );
        } finally {

            if ( rs != null) {
                try {
                    rs.close();
                } catch ( SQLException sqle ){
                }
            }

            if ( s != null ) {
                try {
                    s.close();
                } catch ( SQLException sqle ){
                }
            }

            if ( c != null ) {
                try {
                    c.close();
                } catch ( SQLException sqle ){
                }
            }
        }
    }

}
