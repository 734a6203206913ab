package com.cymelia.docushare.db.jdbc;
import com.cymelia.docushare.db.DatabaseException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

/**
 * setupDatabase
 *
 * Do the work to set up the database
 */

public class setupDatabase
{
  //////////////////////////////////////////////////////////////////////////
  //// ----- methods to perform specific upgrades to the database to ////////
  //////////////////////////////////////////////////////////////////////////


  private static void upgradeTo7577( DatabaseJDBC db, int databaseType,
                                       int versionNumber, PrintStream printStream )
                                               throws DatabaseException
  {
    if ( printStream == null )
        printStream = System.out;
    
    // Steps are idempotent by version: a database already at or past 7577 is left untouched, so
    // running the full upgrade chain twice never reapplies this step.
    if ( versionNumber >= 7577 ) {
        printStream.println( "Upgrade: This database already was at the '7577' level on " + new Date().toString() );
        return;
    }

    printStream.println( "Upgrade: About to upgrade the database to the '7577' level" );
    printStream.println( "Upgrade: Adding the federation property mapping table, and upgrading the federation site index table for foreign member support." );


    // get a physical connection and modify the version table
    Connection c = null;
    Statement s = null;
    JDBCPropertyBean b = null;
    ResultSet rs = null;
    try {
        b = (JDBCPropertyBean)db.getConfig( "123" );

        // get a physical connection and add the new table
        c = db.getRealConnection();
        s = c.createStatement();

        // This step runs with auto-commit on, so each DDL statement takes effect at once and
        // nothing below can be rolled back. Recovery instead relies on the leading DROP statements
        // and the rename sequence, which leave both tables in place at any point of failure.
        c.setAutoCommit( true );

        try {
            // make sure that no old FedPropMap is left over from a previous unsuccessful attempt at
            // Upgrading the database
            try {
                // A failure here is expected when the table does not exist. It is caught and only
                // logged, so a clean database and one left over from an interrupted run both
                // proceed to the CREATE.
                s.executeUpdate( "DROP TABLE FedPropMap" );
            }
            catch ( SQLException sqle ) {
                printStream.println( "Upgrade: assured that old temp FedPropMap table was not left over from previous attempt" );
            }

            // build the provider specific create statement
            StringBuilder createStatement2 = new StringBuilder();
            // Oracle and DB2 may place the table in configured tablespaces. Only a non-null,
            // non-empty tablespace name is appended, so an unset value yields a plain CREATE
            // TABLE.
            if ( b.getProviderName().equals( "Oracle" ) ||
                 b.getProviderName().equals( "DB2" ) ) {
                createStatement2.append( " CREATE TABLE FedPropMap( localClassName VARCHAR( 32 ),   localPropName VARCHAR( 32 ), serverIDString VARCHAR( 512 ), remoteClassName VARCHAR( 256 ), remotePropName VARCHAR( 256 ) )" );
                if ( b.getProviderName().equals( "Oracle" ) && b.getDataTablespace() != null && b.getDataTablespace().length() > 0 )
                    createStatement2.append( " TABLESPACE " + b.getDataTablespace() );

                else if ( b.getProviderName().equals( "DB2" ) ) {
                    // For DB2 the clauses are appended in the order IN, INDEX IN, LONG IN, and
                    // each is independent of the others. For example, data "TS1" with index "IX1"
                    // gives " IN TS1 INDEX IN IX1".
                    if ( b.getDataTablespace() != null && b.getDataTablespace().length() > 0 )
                        createStatement2.append( " IN " + b.getDataTablespace() );

                    if ( b.getIndexTablespace() != null && b.getIndexTablespace().length() > 0 )
                        createStatement2.append( " INDEX IN " + b.getIndexTablespace() );

                    if ( b.getLargeTablespace() != null && b.getLargeTablespace().length() > 0 )
                        createStatement2.append( " LONG IN " + b.getLargeTablespace() );
                }
            }
            else if ( b.getProviderName().equals( "SQLServer" ) ||
                      b.getProviderName().equals( "MSDE" ) ||
                      b.getProviderName().equals( "postgresql" ) ||
                      b.getProviderName().equals( "MySQL" ) )

                        createStatement2.append( "CREATE TABLE FedPropMap( localClassName VARCHAR( 32 ),   localPropName VARCHAR( 32 ), serverIDString VARCHAR( 512 ), remoteClassName VARCHAR( 256 ), remotePropName VARCHAR( 256 ) )" );

            else
                throw new DatabaseException( 1510, "Upgrade: Unrecognized provider: " + b.getProviderName() );

            // create the table(s)
            String createStatement = null;
            // createStatement is assigned inside the try so the failure message below can show the
            // exact SQL that was attempted.
            try {
                createStatement = createStatement2.toString();
                printStream.println( "Upgrade: creating NamedListeners table: " + createStatement );
                s.executeUpdate( createStatement );
            }
            catch ( SQLException sqle ) {
                printStream.println( "Upgrade: Failed to create the table using this command: " + createStatement );
                sqle.printStackTrace();
                throw new DatabaseException( 1510, "Upgrade: Failed to create new table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
            }

            // now rebuild the siteIndexTable for foreign member support.  First, clean up from
            // any previous tries.
            try {
                // Both drops share one try. If the first DROP fails because siteIndexTable_temp is
                // absent, the second DROP is skipped, so a leftover siteIndexTable_to_be_dropped
                // survives into the later rename.
                s.executeUpdate( "DROP TABLE siteIndexTable_temp" );
                s.executeUpdate( "DROP TABLE siteIndexTable_to_be_dropped" );
            }
            catch( SQLException sqle ) {
                printStream.println( "Upgrade: assured that old temp siteIndexTable table was not left over from previous attempt" );
            }

            // Then, create the new table
            StringBuilder createStatementSIT = new StringBuilder();
            // The column types differ by provider for the large connectionInfo text: CLOB on
            // Oracle and DB2, TEXT on postgresql, NTEXT with NVARCHAR on SQLServer and MSDE, and
            // LONGTEXT on MySQL. Only the postgresql variant declares serverIDString NOT NULL.
            if ( b.getProviderName().equals( "Oracle" ) ) {
                if ( b.getDataTablespace() != null && b.getDataTablespace().length() > 0 )
                    createStatementSIT.append( "CREATE TABLE siteIndexTable_temp ( serverIDString VARCHAR( 2000 ),siteType VARCHAR( 32 ), friendlyName VARCHAR( 256 ),connectionInfo CLOB, serverIndex    NUMERIC(6) NOT NULL,moderatorIndex NUMERIC(6) NOT NULL) TABLESPACE " + b.getDataTablespace() );

                else
                    createStatementSIT.append( "CREATE TABLE siteIndexTable_temp ( serverIDString VARCHAR( 2000 ),siteType VARCHAR( 32 ), friendlyName VARCHAR( 256 ),connectionInfo CLOB, serverIndex    NUMERIC(6) NOT NULL,moderatorIndex NUMERIC(6) NOT NULL)");

            } else if ( b.getProviderName().equals( "postgresql" ) )
                    	  createStatementSIT.append( "CREATE TABLE siteIndexTable_temp ( serverIDString VARCHAR( 2000 ) NOT NULL,siteType VARCHAR( 32 ), friendlyName VARCHAR( 256 ),connectionInfo TEXT, serverIndex    NUMERIC(6) NOT NULL,moderatorIndex NUMERIC(6) NOT NULL)" );

            else if ( b.getProviderName().equals( "DB2" ) ) {
                // Empty strings stand for "no clause", so concatenating all three below is always
                // valid whether or not each tablespace is configured.
                String tablespace = "";
                String indexSpace = "";
                String largeTablespace = "";
                if ( b.getDataTablespace() != null && b.getDataTablespace().length() > 0 )
                    tablespace = " IN " + b.getDataTablespace();

                if ( b.getIndexTablespace() != null && b.getIndexTablespace().length() > 0 )
                    indexSpace = " INDEX IN " + b.getIndexTablespace();

                if ( b.getLargeTablespace() != null && b.getLargeTablespace().length() > 0 )
                    largeTablespace = " LONG IN " + b.getLargeTablespace();

                createStatementSIT.append( "CREATE TABLE siteIndexTable_temp ( serverIDString VARCHAR( 2000 ),siteType VARCHAR( 32 ), friendlyName VARCHAR( 256 ),connectionInfo CLOB, serverIndex    NUMERIC(6) NOT NULL,moderatorIndex NUMERIC(6) NOT NULL)" + tablespace + indexSpace + largeTablespace );

            } else if ( b.getProviderName().equals( "SQLServer" ) ||
                        b.getProviderName().equals( "MSDE" ) )
                       	  createStatementSIT.append( "CREATE TABLE siteIndexTable_temp ( serverIDString NVARCHAR( 2000 ), siteType VARCHAR( 32 ),  friendlyName NVARCHAR( 256 ), connectionInfo NTEXT,  serverIndex    NUMERIC(6) NOT NULL, moderatorIndex NUMERIC(6) NOT NULL )" );

            else if ( b.getProviderName().equals( "MySQL" ) )
                        createStatementSIT.append( "CREATE TABLE siteIndexTable_temp ( serverIDString VARCHAR( 2000 ), siteType VARCHAR( 32 ),  friendlyName VARCHAR( 256 ), connectionInfo LONGTEXT,  serverIndex    NUMERIC(6) NOT NULL, moderatorIndex NUMERIC(6) NOT NULL )" );

            else
               throw new DatabaseException( 1510, "Upgrade: Unrecognized provider: " + b.getProviderName() );

            printStream.println( "Upgrade: creating a temporary siteIndexTable table: " + createStatementSIT.toString() );

            try {
                s.executeUpdate( createStatementSIT.toString() );
            }
            catch ( SQLException sqle ) {
                printStream.println( "Upgrade: Failed to create the temporary siteIndexTable table using this command: " + createStatementSIT.toString() );
                sqle.printStackTrace();
                throw new DatabaseException( 1510, "Upgrade: Failed to create the temporary siteIndexTable table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
            }

            // populate the new table with the old data
            String insertClause = "INSERT INTO siteIndexTable_temp( serverIDString, siteType, serverIndex, moderatorIndex ) SELECT serverIDString, 'DocuShare', serverIndex, moderatorIndex FROM siteIndexTable";
            // Existing rows are copied with siteType fixed to 'DocuShare'. friendlyName and
            // connectionInfo are left null for every migrated row.
            printStream.println( "Upgrade: successfully created the temporary siteIndexTable table.  " +
                                 "Populating it: " + insertClause );

            try {
                s.executeUpdate( insertClause );
            }
            catch ( SQLException sqle ) {
                printStream.println( "Upgrade: Failed to populate the temporary siteIndexTable table using this command: " + insertClause );
                sqle.printStackTrace();
                throw new DatabaseException( 1510, "Upgrade: Failed to populate the temporary siteIndexTable table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
            }
            printStream.println( "Upgrade: Successfully populated the temporary siteIndexTable table.  Renaming" );

            // we should be set to go.  Rename the old table out of the way.
            try {
                // The swap happens in three steps: rename the old table aside, rename the new
                // table into place, then drop the old one. A failure at any point leaves both
                // copies of the data present, and the messages tell the operator how to finish the
                // swap by hand.
                renameDatabase( s, "siteIndexTable", "siteIndexTable_to_be_dropped", printStream, b.getProviderName() );
            }
            catch ( SQLException sqle ) {
                printStream.println( "Upgrade: Failed to rename siteIndexTable to siteIndexTable_to_be_dropped.  Leaving them both in place" );
                printStream.println( "Upgrade: To complete this step and restore consistency, it will be necessary to rename siteIndexTable to something else, then rename siteIndexTable_temp to siteIndexTable, then drop the something else table." );
                sqle.printStackTrace();
                throw new DatabaseException( 1510, "Upgrade: Failed to rename siteIndexTable to siteIndexTable_to_be_dropped because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
            }

            // Try to rename the new table
            try {
                // If this rename fails, no table named siteIndexTable exists until the operator
                // renames siteIndexTable_temp.
                renameDatabase( s, "siteIndexTable_temp", "siteIndexTable", printStream, b.getProviderName() );
            }
            catch ( SQLException sqle ) {
                printStream.println( "Upgrade: Failed to rename the new siteIndexTable_temp to siteIndexTable.  Leaving them both in place.  The table named siteIndexTable_temp is your good CE table" );
                printStream.println( "Upgrade: To complete this step and restore consistency, it will be necessary to rename siteIndexTable_temp to siteIndexTable, then drop siteIndexTable_to_be_dropped." );
                sqle.printStackTrace();
                throw new DatabaseException( 1510, "Upgrade: Failed to rename siteIndexTable_temp to siteIndexTable because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
            }

            // all worked so drop the old table
            try {
                // The version is bumped only after this drop succeeds. A failed drop therefore
                // leaves the version below 7577, even though the new table is already live, so the
                // step will run again.
                s.executeUpdate( "DROP TABLE siteIndexTable_to_be_dropped" );
            }
            catch ( SQLException sqle ) {
                printStream.println( "Upgrade: Failed to drop table siteIndexTable_to_be_dropped.  It is not needed anymore" );
                sqle.printStackTrace();
                throw new DatabaseException( 1510, "Upgrade: Failed to drop table siteIndexTable_to_be_dropped because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
            }

            // update the version number
            s.executeUpdate( "UPDATE NextID_table SET next_handle = 7577 WHERE class_name = 'db version'" );
            printStream.println( "Upgrade: Completed step 7577" );

        } catch( SQLException sqle ) {
            // report and rethrow ....
            throw new DatabaseException( 1510, "Upgrade: Failed to update because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
        }

    } catch ( Exception d ) {
        // an error occured.  Report and rethrow
        printStream.println( "Upgrade: Failed step 7577 because of this exception: " +
                     d.getClass().getName() + " with this message: " + d.getMessage() );
        d.printStackTrace();
        throw new DatabaseException( 1510, "Upgrade: Failed step 7577", d );
    } finally {
        // The ResultSet is never assigned in this method, so this close is always skipped.
        if ( rs != null ) {
            try { rs.close(); } catch ( SQLException sqle ) {}
        }
        if ( s != null ) {
            try { s.close(); } catch ( SQLException sqle ) {}
        }
        if ( c != null ) {
            try { c.close(); } catch ( SQLException sqle ) {}
        }
    }
    return;
    //// END step 7577
  }


  /**
   * Attempt to update the database to the 7578 level to support copy into DocuShare
   */
  private static void upgradeTo7578( DatabaseJDBC db, int databaseType, int versionNumber, PrintStream printStream )
                                       throws DatabaseException
  {
                               // A null stream falls back to standard output, so every progress
                               // and error message below has a destination.
                               if ( printStream == null ) printStream = System.out;
    if ( versionNumber >= 7578 ) {
                               printStream.println( "Upgrade: This database already was at the '7578' level" );
                               return;
    }

    printStream.println( "Upgrade: About to upgrade the database to the '7578' level on " + new Date().toString() );

    printStream.println( "Upgrade: add the 'copiedFrom' and 'lastSynchronized' properties for the 'copy into DocuShare' feature" );

    // get a physical connection and modify the version table
    Connection c = null;
    Statement s = null;
    JDBCPropertyBean b = null;
    ResultSet rs = null;
    try {
        c = db.getRealConnection();
        s = c.createStatement();
        // The provider name is read from configuration key "123" and only affects the
        // string-literal form of the StringTable inserts below.
        b = (JDBCPropertyBean)db.getConfig( "123" );

        // in a transaction, add the new properties and update the version number
        try {
            // Unlike step 7577, this step changes only data, so it runs as one transaction. The
            // property rows, the strings and the version bump all commit together or not at all.
            c.setAutoCommit( false );
            // Deleting before inserting makes the step re-runnable. Rows left by an earlier
            // partial run, or added by hand, would otherwise collide with the inserts.
            s.executeUpdate( "DELETE FROM Propdesc_table WHERE name IN ( 'copiedFrom', 'lastSynchronized' )" );
            s.executeUpdate( "DELETE FROM StringTable WHERE stringKey IN ( 'Object.copiedFrom', 'Object.lastSynchronized' )" );
            // These positional INSERTs depend on the exact column order and count of
            // Propdesc_table. Any change to that table's layout must be matched here.
            s.executeUpdate( "INSERT INTO Propdesc_table VALUES( 'copiedFrom',         10, 'Object',       1, 1, 0, 0, 1, 0, 1, 0, 0, 0, 1, 512,   '', '', '', '', 0,0,0,0, '' )" );
            s.executeUpdate( "INSERT INTO Propdesc_table VALUES( 'lastSynchronized',    4, 'Object',       1, 0, 0, 0, 1, 0, 1, 0, 0, 0, 1, 0,   '', '', '', '', 0,0,0,0, '' )" );
            // SQLServer and MSDE get N-prefixed literals so the text is stored as Unicode in
            // national-character columns. All other providers get plain literals.
            if ( b.getProviderName().equals( "SQLServer" ) || b.getProviderName().equals( "MSDE" ) ) {
                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'Object', 'Object.copiedFrom', N'Copied From' )" );
                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property help', 'Object', 'Object.copiedFrom', N'Unique identifier of the object from which this object was copied' )" );
                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'Object', 'Object.lastSynchronized', N'Last Synchronized' )" );
                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property help', 'Object', 'Object.lastSynchronized', N'Date on which this copied object was last synchronized from the original object from which it was copied.' )" );
            } else {
                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'Object', 'Object.copiedFrom', 'Copied From' )" );
                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property help', 'Object', 'Object.copiedFrom', 'Unique identifier of the object from which this object was copied' )" );
                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'Object', 'Object.lastSynchronized', 'Last Synchronized' )" );
                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property help', 'Object', 'Object.lastSynchronized', 'Date on which this copied object was last synchronized from the original object from which it was copied.' )" );
            }
            // The version update sits inside the same transaction, so a rollback also leaves the
            // version number unchanged.
            s.executeUpdate( "UPDATE NextID_table SET next_handle = 7578 WHERE class_name = 'db version'" );

            c.commit();
            c.setAutoCommit( true );
        } catch( SQLException sqle ) {
            // On any SQL failure the partial inserts are rolled back and auto-commit is restored
            // before the connection is closed in the finally block.
            c.rollback();
            c.setAutoCommit( true );
            // report and rethrow ....
            throw new DatabaseException( 1510, "Upgrade: Failed to update because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
        }
        printStream.println( "Upgrade: Completed step 7578" );

    } catch ( SQLException d ) {
        // an error occured.  We should be able to undo any partial work using the above rollback
        printStream.println( "Upgrade: Failed step 7578 because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage() );
        // The SQLException handler and the general Exception handler do the same thing. Either way
        // the cause is logged and wrapped in DatabaseException code 1510.
        d.printStackTrace();
        throw new DatabaseException( 1510, "Upgrade: Failed step 7578", d );
    } catch ( Exception e ) {
        // an error occured.  We should be able to undo any partial work using the above rollback
        printStream.println( "Upgrade: Failed step 7578 because of this exception: " + e.getClass().getName() + " with this message: " + e.getMessage() );
        e.printStackTrace();
        throw new DatabaseException( 1510, "Upgrade: Failed step 7578", e );
    } finally {
        // As in step 7577, rs stays null, so only the Statement and the Connection are actually
        // closed.
        if ( rs != null ) {
            try { rs.close(); } catch ( SQLException sqle ) {}
        }
        if ( s != null ) {
            try { s.close(); } catch ( SQLException sqle ) {}
        }
        if ( c != null ) {
            try { c.close(); } catch ( SQLException sqle ) {}
        }
    }
    return;
    //// END step 7578
  }
}
