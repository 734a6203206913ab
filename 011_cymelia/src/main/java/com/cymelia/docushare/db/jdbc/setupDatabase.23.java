package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.db.DatabaseException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class setupDatabase {

    /**
     * Upgrade step to db version 6053.
     * Repairs is deleted table, adds direct delete column.
     */
    private static void upgradeTo6053(DatabaseJDBC db, int mode,
        int startVersion, PrintStream printStream) throws DatabaseException
    {
        final int versionNumber = 6053;

        if( printStream == null ) {
            printStream = System.out;
        }
        // Returning early makes the step safe to call for any starting version. Only databases
        // below 6053 are changed, and nothing is touched or recorded for the rest.
        if (startVersion >= versionNumber) {
            printStream.println("Upgrade: This database already was at the '" +
                                versionNumber + "' level");
            return;
        }

        printStream.println( "Upgrade: About to upgrade the database to the '"
            + versionNumber + "' level on " + (new Date()).toString() );
        printStream.println( "Upgrade: Adding the directDelete column to the " +
            "isDeleted_table, expand StringTable applicableClass field, " +
            "tweak some text." );

        //
        // Make sure known indexes are dropped before the tables are swapped.
        //
        dropAllKnownIndexesForPG( db, printStream, startVersion );

        Connection c = null;
        Statement s = null;

        JDBCPropertyBean b = null;
        ResultSet rs = null;
        try {
            c = db.getRealConnection();
            s = c.createStatement();
            b = (JDBCPropertyBean) db.getConfig("123");
            Utils.setPropertyBean( b );
            Utils.setProviderName( b.getProviderName() );

            // With auto-commit on, every statement commits by itself. A failure partway leaves the
            // earlier statements applied, which is why the step starts by dropping the temp tables
            // a previous run may have left behind.
            c.setAutoCommit( true );

            Map cloneMap = getCloneMap( s, b.getProviderName() );

            try {
                //
                // No matter where we were in the process, we have to be sure the
                // temp table is deleted if it's there from a previous failed
                // attempt at this upgrade step.  It doesn't matter which upgrade step
                // failed
                //
                s.executeUpdate( "DROP TABLE isDeleted_table_temp" );
                // Both drops share one try block, so a failure of the first drop skips the second.
                // Either failure is taken to mean there was nothing left over, and the upgrade
                // carries on.
                s.executeUpdate( "DROP TABLE isDeleted_table_to_be_dropped" );
            }
            catch ( SQLException sqle ) {
                printStream.println( "Upgrade: assured that old temp isDeleted table was not left over from previous attempt" );
            }

            //
            // ---- Make isDeleted table -----
            //
            StringBuilder createStatement = new StringBuilder( );
            if ( b.getProviderName().equals("SQLServer") ||
                b.getProviderName().equals("MSDE") ||
                b.getProviderName().equals("postgresql") )
            {
                createStatement.append( "CREATE TABLE isDeleted_table_temp( handle_id    BIGINT NOT NULL, ");
                createStatement.append( "  directDelete NUMERIC(1) ) " );

            } else if ( b.getProviderName().equals("DB2") ) {
                createStatement.append( "CREATE TABLE isDeleted_table_temp( handle_id INTEGER NOT NULL, " );
                createStatement.append( "  directDelete NUMERIC(1) )" );

            } else if ( b.getProviderName().equals("Oracle") ) {
                createStatement.append( "CREATE TABLE isDeleted_table_temp( handle_id    INTEGER NOT NULL, " );
                createStatement.append( "  directDelete NUMERIC(1) ) " );
            }

            // Oracle and DB2 place the table into the configured tablespaces, if any.
            if ( b.getProviderName().equals("Oracle") && b.getDataTablespace() != null && b.getDataTablespace().length() > 0 ) {
                createStatement.append( " TABLESPACE ");
                createStatement.append( b.getDataTablespace() );
            }
            else if ( b.getProviderName().equals("DB2") ) {
                if ( b.getDataTablespace() != null && b.getDataTablespace().length() > 0 ) {
                    createStatement.append( " IN " + b.getDataTablespace() );
                }
                if ( b.getIndexTablespace() != null && b.getIndexTablespace().length() > 0 ) {
                    createStatement.append( " INDEX IN " + b.getIndexTablespace() );
                }
                if ( b.getLargeTablespace() != null && b.getLargeTablespace().length() > 0 ) {
                    createStatement.append( " LONG IN " + b.getLargeTablespace() );
                }
            }

            printStream.println( "Upgrade: creating a temporary isDeleted table: " + createStatement.toString() );
            try {
                s.executeUpdate( createStatement.toString() );
            }
            catch( SQLException sqle ) {
                printStream.println( "Upgrade: Failed to create the temporary isDeleted table using this command: " +
                    createStatement.toString() );
                sqle.printStackTrace();
                throw( new DatabaseException( 1510 ,
                    "Upgrade: Failed to create the temporary isDeleted table because of this exception: " +
                    sqle.getClass().getName() + " with this message: " +
                    sqle.getMessage()) );
            }

            printStream.println("Upgrade: successfully created the temporary isDeleted table.  Populating it.");

            //
            // ---- Populate isDeleted table -----
            //

            //
            // Find the duplicate rows of the original table.
            // If we just copy them, then we'll generate a PK constraint failure.
            // This deletes the dupes and re-inserts the rows once, signifying
            // that they still are in isDeleted_table.
            //

            String dupeQuery = "SELECT handle_id, count (*) AS dupe FROM isDeleted_table GROUP BY handle_id HAVING count(*) > 1";
            // Each duplicated handle gets a DELETE and then a single INSERT, and that order
            // matters. For example, if handle 42 appears 3 times, the DELETE removes all 3 rows
            // and the INSERT puts back exactly 1. Copying into the temp table then yields one row
            // per handle. The INSERT supplies a single value, so it relies on isDeleted_table
            // having only the handle_id column.
            ArrayList fixBatches = new ArrayList();
            rs = s.executeQuery( dupeQuery );
            while ( rs.next() ) {
                long handle_id = rs.getLong( "handle_id" );
                fixBatches.add( "DELETE FROM isDeleted_table WHERE handle_id = " + handle_id );
                fixBatches.add( "INSERT INTO isDeleted_table VALUES( " + handle_id + " )" );
            }
            // The result set is closed before the same Statement is reused for the batch. The
            // duplicate list is collected in memory first so the query results are fully read
            // before any DELETE runs.
            rs.close();
            rs = null;



            // When there are no duplicates, no batch is built or executed.
            if ( fixBatches.size() > 0 ) {
                printStream.println( "Upgrade: first suppressing duplicate rows." );
                for ( int i=0; i<fixBatches.size(); i++ ) {
                    s.addBatch( (String)fixBatches.get(i) );
                }
                s.executeBatch();
                printStream.println( "Upgrade: finished suppressing duplicate rows." );
            }

            try {
                // Only handle_id is copied, so every new row starts with directDelete unset until
                // one of the branches below fills it in.
                s.executeUpdate( "INSERT INTO isDeleted_table_temp( handle_id ) SELECT handle_id FROM isDeleted_table " );
                //
                // now update the directly deleted ones
                //

                //
                // With skipTopTrashDiscovery every row is simply marked as directly
                // deleted, avoiding the long discovery on a very large database.
                //
                if ( b.skipTopTrashDiscovery() ) {
                    // This is the fast path. Every row is marked as a direct delete, and the link
                    // table is never read.
                    s.executeUpdate( "UPDATE isDeleted_table_temp SET directDelete = 1" );
                }
                else {
                    // This is the slow path. It reads the whole isDeleted_table into memory and
                    // checks it against Link_table.
                    markDirectDeleted( s, "isDeleted_table_temp", b.getLinkChunkSize(), printStream );
                }
            }
            catch( SQLException sqle ) {
                printStream.println( "Upgrade: Failed to populate the temporary isDeleted table" );
                SQLException sqle2 = sqle.getNextException();
                if ( sqle2 != null ) {
                    printStream.println( "++++ getNextException says this: " +
                                         sqle2.getClass().getName() + " with this message: " +
                                         sqle2.getMessage() );
                }
                sqle.printStackTrace();
                throw( new DatabaseException( 1510 ,
                    "Upgrade: Failed to populate the temporary isDeleted table because of this exception: " +
                    sqle.getClass().getName() + " with this message: " +
                    sqle.getMessage()) );
            }

            printStream.println( "Upgrade: Successfully populated the temporary isDeleted table.  Will swap it in a little later" );


            //
            // ----- Remove temporary StringTable_temp if any since we might have been here before -----
            //

            try {
                // This clears leftovers from an earlier failed attempt in the same way as the
                // isDeleted temp tables. A failed drop only means the table was not there.
                s.executeUpdate( "DROP TABLE StringTable_temp" );
                s.executeUpdate( "DROP TABLE StringTable_to_be_dropped" );
            }
            catch ( SQLException sqle ) {
                printStream.println( "Upgrade: assured that old temp StringTable was not left over from previous attempt" );
            }

            //
            // ----- Make new StringTable_temp -----
            //

            createStatement = new StringBuilder( );
            if ( b.getProviderName().equals("SQLServer") ||
                b.getProviderName().equals("MSDE") )
            {
                createStatement.append( " CREATE TABLE StringTable_temp ( locale           VARCHAR( 32 ), ");
                createStatement.append( "  stringType       VARCHAR( 32 ), ");
                createStatement.append( "  applicableClass  VARCHAR( 64 ), ");
                createStatement.append( "  stringKey        VARCHAR( 128 ), ");
                createStatement.append( "  stringValue      NVARCHAR( 3850 ) ) ");

            }
            else {
                createStatement.append( " CREATE TABLE StringTable_temp ( locale           VARCHAR( 32 ), ");
                createStatement.append( "  stringType       VARCHAR( 32 ), ");
                createStatement.append( "  applicableClass  VARCHAR( 64 ), ");
                createStatement.append( "  stringKey        VARCHAR( 128 ), ");
                createStatement.append( "  stringValue      VARCHAR( 3850 ) ) ");
            }

            // Oracle and DB2 place the table into the configured tablespaces, if any.
            if ( b.getProviderName().equals("Oracle") && b.getDataTablespace() != null && b.getDataTablespace().length() > 0 ) {
                createStatement.append( " TABLESPACE ");
                createStatement.append( b.getDataTablespace() );
            }
            else if ( b.getProviderName().equals("DB2") ) {
                if ( b.getDataTablespace() != null && b.getDataTablespace().length() > 0 ) {
                    createStatement.append( " IN " + b.getDataTablespace() );
                }
                if ( b.getIndexTablespace() != null && b.getIndexTablespace().length() > 0 ) {
                    createStatement.append( " INDEX IN " + b.getIndexTablespace() );
                }
                if ( b.getLargeTablespace() != null && b.getLargeTablespace().length() > 0 ) {
                    createStatement.append( " LONG IN " + b.getLargeTablespace() );
                }
            }

            printStream.println( "Upgrade: creating a temporary StringTable: " + createStatement.toString() );
            try {
                s.executeUpdate( createStatement.toString() );
            }
            catch( SQLException sqle ) {
                printStream.println( "Upgrade: Failed to create the temporary StringTable using this command: " +
                    createStatement.toString() );
                sqle.printStackTrace();
                throw( new DatabaseException( 1510 ,
                    "Upgrade: Failed to create the temporary StringTable because of this exception: " +
                    sqle.getClass().getName() + " with this message: " +
                    sqle.getMessage()) );
            }

            printStream.println("Upgrade: successfully created the temporary StringTable.  Populating it. ");

            //
            // ---- Populate StringTable_temp -----
            //

            String insertClause = "INSERT INTO StringTable_temp( locale, stringType, applicableClass, stringKey, stringValue ) SELECT locale, stringType, applicableClass, stringKey, stringValue FROM StringTable";
            try {
                s.executeUpdate( insertClause );
            }
            catch( SQLException sqle ) {
                printStream.println( "Upgrade: Failed to populate the temporary StringTable using this command: " +
                    insertClause );
                sqle.printStackTrace();
                throw( new DatabaseException( 1510 ,
                    "Upgrade: Failed to create the temporary StringTable because of this exception: " +
                    sqle.getClass().getName() + " with this message: " +
                    sqle.getMessage()) );
            }

            printStream.println( "Upgrade: Successfully populated the temporary StringTable.  Will swap it in a little later" );


            //
            // ---- Update Strings -----
            //
            // This has to be AFTER we set up the string table.

            ArrayList collectionClasses = (ArrayList)cloneMap.get("Collection");
            ArrayList stringTableUpdates = new ArrayList();

            // SQLServer and MSDE store stringValue as NVARCHAR, so their literals carry the N
            // prefix. The other providers use plain literals against VARCHAR.
            if ( b.getProviderName().equals("SQLServer") ||
                 b.getProviderName().equals("MSDE") )
            {
                // The doubled quote in user''s is the SQL escape for a single apostrophe inside
                // the literal.
                stringTableUpdates.add( "UPDATE StringTable_temp SET stringValue = N'The user''s preferred display language. This is available for anything which needs to provide user-visible display, though browser applications normally use the browser language settings.' WHERE locale = 'en' AND stringType = 'property help' AND applicableClass = 'User' AND stringKey = 'User.language'");
                stringTableUpdates.add( "UPDATE StringTable_temp SET stringValue = N'Suppress Subscription Messages' WHERE locale = 'en' AND stringType = 'property name' AND applicableClass = 'User' AND stringKey = 'User.noSubscriptionNotifyFor'");
                stringTableUpdates.add( "UPDATE StringTable_temp SET stringValue = N'Suppress Email Agent Messages' WHERE locale = 'en' AND stringType = 'property name' AND applicableClass = 'User' AND stringKey = 'User.noEmailAgentNotifyFor'");

                // Class names are pasted straight into both applicableClass and the stringKey
                // prefix. For a class named Foo, the key matched is Foo.view_format.
                for ( int i=0; i<collectionClasses.size(); i++ ) {
                    String className = (String)collectionClasses.get(i);
                    stringTableUpdates.add( "UPDATE StringTable_temp SET stringValue = N'The format in which objects are displayed in the collection. Detailed Listing displays objects in a list. Images displays image files as thumbnails and all other object types as large icons. Email displays the properties associated with mail messages.' WHERE locale = 'en' AND stringType = 'property help' AND applicableClass = '" + className + "' AND stringKey = '" + className + ".view_format'");
                }
            }
            else {
                stringTableUpdates.add( "UPDATE StringTable_temp SET stringValue = 'The user''s preferred display language. This is available for anything which needs to provide user-visible display, though browser applications normally use the browser language settings.' WHERE locale = 'en' AND stringType = 'property help' AND applicableClass = 'User' AND stringKey = 'User.language'");
                stringTableUpdates.add( "UPDATE StringTable_temp SET stringValue = 'Suppress Subscription Messages' WHERE locale = 'en' AND stringType = 'property name' AND applicableClass = 'User' AND stringKey = 'User.noSubscriptionNotifyFor'");
                stringTableUpdates.add( "UPDATE StringTable_temp SET stringValue = 'Suppress Email Agent Messages' WHERE locale = 'en' AND stringType = 'property name' AND applicableClass = 'User' AND stringKey = 'User.noEmailAgentNotifyFor'");

                for ( int i=0; i<collectionClasses.size(); i++ ) {
                    String className = (String)collectionClasses.get(i);
                    stringTableUpdates.add( "UPDATE StringTable_temp SET stringValue = 'The format in which objects are displayed in the collection. Detailed Listing displays objects in a list. Images displays image files as thumbnails and all other object types as large icons. Email displays the properties associated with mail messages.' WHERE locale = 'en' AND stringType = 'property help' AND applicableClass = '" + className + "' AND stringKey = '" + className + ".view_format'");
                }
            }

            try {
                // The string updates run against StringTable_temp before the swap, so the live
                // StringTable is only replaced once the new text is in place. An UPDATE that
                // matches no row changes nothing and raises no error.
                for ( int i=0; i<stringTableUpdates.size(); i++ ) {
                    s.executeUpdate( (String)stringTableUpdates.get(i) );
                }
            }
            catch( SQLException sqle ) {
                sqle.printStackTrace();
                throw( new DatabaseException( 1510 ,
                    "Upgrade: Failed to update strings because of this exception: " +
                    sqle.getClass().getName() + " with this message: " +
                    sqle.getMessage()) );
            }


            //
            // ----- Swap in the new table, get rid of the old one -----
            //

            try {
                // The old table is renamed away first to free its name for the temp table. If the
                // second rename then fails, both tables exist, and the messages below say which
                // one holds the good data.
                renameDatabase( s, "isDeleted_table", "isDeleted_table_to_be_dropped", printStream, b.getProviderName() );
            }
            catch( SQLException sqle ) {
                printStream.println( "Upgrade: Failed to rename isDeleted_table to isDeleted_table_to_be_dropped.  Leaving them both in place" );
                printStream.println( "Upgrade: To complete this step and restore consistency, it will be necessary to rename isDeleted_table to something else, then rename isDeleted_table_temp to isDeleted_table, then drop the something else table." );
                sqle.printStackTrace();
                throw( new DatabaseException( 1510 ,
                    "Upgrade: Failed to rename isDeleted_table to isDeleted_table_to_be_dropped because of this exception: " +
                    sqle.getClass().getName() + " with this message: " +
                    sqle.getMessage()) );
            }
            try {
                renameDatabase( s, "isDeleted_table_temp", "isDeleted_table", printStream, b.getProviderName() );
            }
            catch( SQLException sqle ) {
                printStream.println( "Upgrade: Failed to rename the new isDeleted_table_temp to isDeleted_table.  Leaving them both in place.  The table named isDeleted_table_temp is your good isDeleted_table" );
                printStream.println( "Upgrade: To complete this step and restore consistency, it will be necessary to rename isDeleted_table_temp to isDeleted_table, then drop isDeleted_table_to_be_dropped." );
                sqle.printStackTrace();
                throw( new DatabaseException( 1510 ,
                    "Upgrade: Failed to rename isDeleted_table_temp to isDeleted_table because of this exception: " +
                    sqle.getClass().getName() + " with this message: " +
                    sqle.getMessage()) );
            }
            try {
                // The old table is only dropped after the new one already carries the live name,
                // so at no point is the data held in neither table.
                s.executeUpdate( "DROP TABLE isDeleted_table_to_be_dropped" );
            }
            catch ( SQLException sqle ) {
                printStream.println( "Upgrade: Failed to drop table isDeleted_table_to_be_dropped.  It is not needed anymore" );
                sqle.printStackTrace();
                throw( new DatabaseException( 1510 ,
                    "Upgrade: Failed to drop table isDeleted_table_to_be_dropped because of this exception: " +
                    sqle.getClass().getName() + " with this message: " +
                    sqle.getMessage()) );
            }

            // Once isDeleted_table is swapped, finish the swap on StringTable;
            // the logic here is the same as for isDeleted

            try {
                // StringTable is swapped only after isDeleted_table has been fully swapped. A
                // failure here therefore leaves isDeleted_table already upgraded while the version
                // number is not yet raised.
                renameDatabase( s, "StringTable", "StringTable_to_be_dropped", printStream, b.getProviderName() );
            }
            catch( SQLException sqle ) {
                printStream.println( "Upgrade: Failed to rename StringTable to StringTable_to_be_dropped.  Leaving them both in place" );
                printStream.println( "Upgrade: To complete this step and restore consistency, it will be necessary to rename StringTable to something else, then rename StringTable_temp to StringTable, then drop the something else table." );
                sqle.printStackTrace();
                throw( new DatabaseException( 1510 ,
                    "Upgrade: Failed to rename StringTable to StringTable_to_be_dropped because of this exception: " +
                    sqle.getClass().getName() + " with this message: " +
                    sqle.getMessage()) );
            }
            try {
                renameDatabase( s, "StringTable_temp", "StringTable", printStream, b.getProviderName() );
            }
            catch( SQLException sqle ) {
                printStream.println( "Upgrade: Failed to rename the new StringTable_temp to StringTable.  Leaving them both in place.  The table named StringTable_temp is your good StringTable table" );
                printStream.println( "Upgrade: To complete this step and restore consistency, it will be necessary to rename StringTable_temp to StringTable, then drop StringTable_to_be_dropped." );
                sqle.printStackTrace();
                throw( new DatabaseException( 1510 ,
                    "Upgrade: Failed to rename StringTable_temp to StringTable because of this exception: " +
                    sqle.getClass().getName() + " with this message: " +
                    sqle.getMessage()) );
            }
            try {
                s.executeUpdate( "DROP TABLE StringTable_to_be_dropped" );
            }
            catch ( SQLException sqle ) {
                printStream.println( "Upgrade: Failed to drop table StringTable_to_be_dropped.  It is not needed anymore" );
                sqle.printStackTrace();
                throw( new DatabaseException( 1510 ,
                    "Upgrade: Failed to drop table StringTable_to_be_dropped because of this exception: " +
                    sqle.getClass().getName() + " with this message: " +
                    sqle.getMessage()) );
            }
            //
            // ----- Record the new database version -----
            //

            s.executeUpdate( "UPDATE NextID_table SET next_handle = " + versionNumber + " WHERE class_name = 'db version'" );

            printStream.println( "Upgrade: Completed step " + versionNumber );
        }
        catch (Exception d) {
            // This catch also receives the DatabaseExceptions thrown by the inner handlers and
            // wraps them once more, with the original kept as the cause.
            printStream.println( "Upgrade: Failed step " + versionNumber + " because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage() );
            d.printStackTrace();
            throw( new DatabaseException( 1510 , "Upgrade: Failed step " + versionNumber, d ) );
        }

        return;
    }



    /**
     * Sets directDelete on isDeleted_table_temp: 1 for the IDs in isDeleted_table
     * that are not reached through an automatically deleting link from a deleted
     * source, 0 for all others.
     */
    public static void markDirectDeleted( Statement s, String tableName, int chunkSize, PrintStream printStream ) throws DatabaseException {
        // The set holds Long values, so a handle reached through several auto-deleting links is
        // removed only once and causes no error.
        Set deletedIDs = new HashSet();
        ResultSet rs = null;
        StringBuilder stmt = new StringBuilder();

        printStream.println("Warning: discovery of top level deleted objects may take a very long time.  This upgrade is intended to make it the very last very long time for this, if that makes you feel any better.");
        try {
            // Every deleted handle starts as a direct-delete candidate and is struck off below if
            // a deleted source reaches it.
            stmt = new StringBuilder( "SELECT handle_id FROM isDeleted_table" );
            rs = s.executeQuery( stmt.toString() );
            while ( rs.next() ) {
                deletedIDs.add( new Long( rs.getLong( "handle_id" ) ) );
            }
            rs.close();
            rs = null;

            //
            // Now remove anything which is the destination of an automatically
            // deleting link from a deleted source
            //

            // Hard code the linktypes for automatic deletion
            String autoDeleteLinkIDs = "1,2,3,4,6,8,9,10";
            
            // A handle is indirectly deleted when it is the destination of a link whose source is
            // itself deleted and whose linkType is in the auto-delete list.
            stmt = new StringBuilder( "SELECT handle_id FROM isDeleted_table, Link_table WHERE isDeleted_table.handle_id = Link_table.destination_id " );
            stmt.append( "AND Link_table.source_isDeleted = 1 AND Link_table.linkType IN (" +
                autoDeleteLinkIDs + ")" );


            rs = s.executeQuery( stmt.toString() );
            while ( rs.next() ) {
                deletedIDs.remove( new Long( rs.getLong( "handle_id" ) ) );
            }
            rs.close();
            rs = null;


            //
            // Before adding our positive updates, let's set everyone to be negative
            //
            stmt = new StringBuilder( "UPDATE isDeleted_table_temp SET directDelete = 0" );
            // The reset to 0 is added to the batch first, so it runs before the chunked updates to
            // 1. Reversing that order would wipe out every positive mark.
            s.addBatch( stmt.toString() );

            // If the set is empty, no chunk updates are added, and the batch only sets every row
            // to 0.
            Long[] ids = (Long [])(Long[])deletedIDs.toArray( new Long[deletedIDs.size()] );

            // chunkSize must be above zero for the loop to advance. For example, 2500 ids with a
            // chunk size of 1000 give starts 0, 1000 and 2000, so three UPDATE statements are
            // added, and the last one covers 500 ids.
            for( int startChunk = 0; startChunk < ids.length; startChunk += chunkSize )
            {
                stmt = new StringBuilder( "UPDATE isDeleted_table_temp SET directDelete = 1 WHERE " );
                Utils.reallyAppendHandleIDListGivenIDs( stmt, ids, startChunk, chunkSize, "handle_id" );
                // Each chunk's full statement is printed, so the log grows with the number of
                // deleted handles.
                printStream.println( "Upgrade: adding this batch: " + stmt.toString() );

                s.addBatch( stmt.toString() );

            }
            // All the updates run as one batch on the caller's Statement, in the order they were
            // added.
            s.executeBatch();

            printStream.println( "Upgrade: Successfully updated the " + tableName + " table." );
        }
        catch( DatabaseException e ) {
            // stmt holds the last statement that was built, which is not necessarily the one that
            // failed inside the batch.
            printStream.println( "Upgrade: Failed to update the " + tableName + " table on this statement: " +
                stmt.toString() );
            e.printStackTrace();
            throw( new DatabaseException( 1510 ,
                "Upgrade: Failed to update the " + tableName + " table because of this exception: " + e.getClass().getName() +
                " with this message: " + e.getMessage(), e ) );
        }
        catch( SQLException sqle ) {
            printStream.println( "Upgrade: Failed to update the " + tableName + " table on this statement: " +
                stmt.toString() );
            sqle.printStackTrace();
            throw( new DatabaseException( 1510 ,
                "Upgrade: Failed to update the " + tableName + " table because of this exception: " + sqle.getClass().getName() +
                " with this message: " + sqle.getMessage() ) );
        }
        finally {
            // The finally block closes any result set that is still open when a query fails
            // partway through reading.
            if ( rs != null ) {
                try {
                    rs.close();
                }
                catch( SQLException sqle ) {
                    // Errors during cleanup go to System.out rather than printStream, and they are
                    // not rethrown.
                    System.out.println( "Got this closing up: " + sqle.getClass().getName() + ", " + sqle.getMessage() );
                }
            }
            rs = null;
        }

    }

}
