package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.db.DatabaseException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * Upgrade steps for database versions 3044 through 3047, which add record support,
 * the deleted object table, the includeInRecord link rule, and help text and
 * root-value cleanup.
 */
public class setupDatabase {

    /////////////////////////////////////////////////////////////////
    // private methods
    /////////////////////////////////////////////////////////////////
    private static void upgradeTo3044( DatabaseJDBC db, int databaseType, int versionNumber, PrintStream printStream ) throws DatabaseException {
        // A null stream falls back to System.out. Every step below prints its progress and
        // failures to this stream.
        if( printStream == null ) printStream = System.out;

        // The version check makes the step a no-op on a database already at or past 3044, so steps
        // can be called in sequence regardless of the starting level.
        if( versionNumber >= 3044 ) {
            printStream.println( "Upgrade: This database already was at the '3044' level" );
            return;
        }

        printStream.println( "Upgrade: About to upgrade the database to the '3044' level on " + ( new Date() ).toString() );

        Connection c = null;
        Statement s = null;
        JDBCPropertyBean b = null;
        ResultSet rs = null;

        try {
            c = db.getRealConnection();
            s = c.createStatement();
            b = ( JDBCPropertyBean ) db.getConfig( "123" );

            Map cloneMap = getCloneMap( s, b.getProviderName() );

            // create the record property and link and corresponding string table entries
            // put all this in a transaction to ensure all or nothing
            try {
                // Step 3044 runs with autocommit off, so the link, property, string and class
                // definition rows and the version bump are committed together or rolled back
                // together.
                c.setAutoCommit( false );

                // need the highest link type so we can add 1 to it and make it recordSuccessor
                int topLink = getHighestLinkID( s, b.getProviderName() );
                // The new link ID is one past the current highest. For example, if the highest
                // link_id is 57, recordSuccessor becomes 58. This must be read inside the
                // transaction, before the link row is inserted, so the value used below is the one
                // the new row gets.
                int recordSuccessorID = topLink + 1;

                printStream.println( "Upgrade: Adding a new Record property and recordSuccessor link" );
                s.executeUpdate( "INSERT INTO Linkdesc_table VALUES( 'recordSuccessor',   " + recordSuccessorID + ", 1, 1, 0, 0, 0, '', 0, 0, 0, 0, 0, 0, 4, 2 )" );
                // SQL Server and MSDE get N'' literals so the text is stored as Unicode. Both
                // branches must insert the same rows with the same values and differ only in that
                // prefix.
                if( b.getProviderName().equals( "SQLServer" ) || b.getProviderName().equals( "MSDE" ) ) {
                    s.executeUpdate( "INSERT INTO Propdesc_table ( name, type, className, system, readOnly, multiValued, required, searchable, basic, visible, " +
                                     "isExternal, isExternalReadonly, copyOnChangeClass, useDefinedOrder, maxSize, defaultValue, minValue, maxValue, possibleValues ) " +
                                     "VALUES( 'rm_instance_handle', 10, 'Object',        1, 0, 1, 0, 0, 0, 0, 0, 0, 1, 1, 1024, N'', '', '', N'') " );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'Object', 'Object.rm_instance_handle', N'Record Instance Handle' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property help', 'Object', 'Object.rm_instance_handle', " +
                                     "N'Used internally by DocuShare to handle data for DS Objects that have been declared to be records.' )" );

                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'link type name', '', 'recordSuccessor', N'recordSuccessor' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'link source name', '', 'recordSuccessor', N'Record Predecessor' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'link destination name', '', 'recordSuccessor', N'Record Successor' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'link source help', '', 'recordSuccessor', N'The predecessor object in a record successor link' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'link destination help', '', 'recordSuccessor', N'The successor object in a record successor link' )" );

                } else {
                    s.executeUpdate( "INSERT INTO Propdesc_table ( name, type, className, system, readOnly, multiValued, required, searchable, basic, visible, " +
                                     "isExternal, isExternalReadonly, copyOnChangeClass, useDefinedOrder, maxSize, defaultValue, minValue, maxValue, possibleValues ) " +
                                     "VALUES( 'rm_instance_handle', 10, 'Object',        1, 0, 1, 0, 0, 0, 0, 0, 0, 1, 1, 1024, '', '', '', '') " );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'Object', 'Object.rm_instance_handle', 'Record Instance Handle' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property help', 'Object', 'Object.rm_instance_handle', " +
                                     "'Used internally by DocuShare to handle data for DS Objects that have been declared to be records.' )" );

                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'link type name', '', 'recordSuccessor', 'recordSuccessor' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'link source name', '', 'recordSuccessor', 'Record Predecessor' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'link destination name', '', 'recordSuccessor', 'Record Successor' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'link source help', '', 'recordSuccessor', 'The predecessor object in a record successor link' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'link destination help', '', 'recordSuccessor', 'The successor object in a record successor link' )" );
                }

                printStream.println( "Upgrade: Updating class defs" );

                // let's batch all the class def rows to be updated and then update them all at the end
                StringBuilder recordUpdate = new StringBuilder( "UPDATE Class_Def_Table SET canBeRecord = 0 WHERE class_name IN (" );
                boolean didOne = false;

                // set canBeRecord to false for the Bulletin, Calendar, Event and BulletinBoard classes and their clones
                Iterator iter = cloneMap.keySet().iterator();
                while( iter.hasNext() ) {
                    String nextBaseName = ( String ) iter.next();
                    if( nextBaseName.equals( "Bulletin" ) || nextBaseName.equals( "Calendar" ) || nextBaseName.equals( "Event" ) ||
                        nextBaseName.equals( "BulletinBoard" ) ) {
                        ArrayList baseAndClass = ( ArrayList ) cloneMap.get( nextBaseName );

                        for( int i = 0; i < baseAndClass.size(); i++ ) {
                            String nextClassName = ( String ) baseAndClass.get( i );
                            if( didOne ) recordUpdate.append( "," );
                            didOne = true;
                            recordUpdate.append( "'" );
                            recordUpdate.append( nextClassName );
                            recordUpdate.append( "'" );
                        }
                    }
                }

                recordUpdate.append( ")" );
                s.executeUpdate( recordUpdate.toString() );

                // now, add the recordSuccessor link to the Document and MailMessage classes and their clones
                rs = s.executeQuery( "SELECT class_name, originalName, sourceLinkTypes, destinationLinkTypes FROM " +
                                     "Class_Def_Table WHERE originalName IN ('Document', 'MailMessage')" );

                // The updates are collected first and run only after the result set is closed,
                // because each UPDATE is sent on the same Statement. Executing on that Statement
                // would close the open ResultSet and end the loop early.
                ArrayList updateStrings = new ArrayList();

                while( rs.next() ) {
                    String class_name = rs.getString( "class_name" );
                    rs.getString( "originalName" );
                    String sourceLinkTypes = rs.getString( "sourceLinkTypes" );
                    String destinationLinkTypes = rs.getString( "destinationLinkTypes" );

                    // Link types are kept as a comma-separated list of IDs, and the new ID is
                    // appended. For example, "3,7" with recordSuccessorID 58 becomes "3,7,58".
                    sourceLinkTypes = sourceLinkTypes + "," + recordSuccessorID;
                    destinationLinkTypes = destinationLinkTypes + "," + recordSuccessorID;

                    StringBuilder updateStatement = new StringBuilder( "UPDATE Class_Def_Table SET sourceLinkTypes = '" );
                    updateStatement.append( sourceLinkTypes );
                    updateStatement.append( "', destinationLinkTypes = '" );
                    updateStatement.append( destinationLinkTypes );
                    updateStatement.append( "' WHERE class_name = '" );
                    updateStatement.append( class_name );
                    updateStatement.append( "'" );
                    updateStrings.add( updateStatement.toString() );
                }

                rs.close();
                rs = null;

                for( int i = 0; i < updateStrings.size(); i++ ) {
                    String nextUpdate = ( String ) updateStrings.get( i );
                    printStream.println( "Upgrade: running this update: " + nextUpdate );
                    s.executeUpdate( nextUpdate );
                }

                // that's it for the class def updates...
                printStream.println( "Upgrade: Updated class definition data" );

                // The version row is bumped inside the same transaction, so a rolled-back step
                // leaves the database at its previous level and the step can be run again.
                s.executeUpdate( "UPDATE NextID_table SET next_handle = 3044 WHERE class_name = 'db version'" );
                printStream.println( "Upgrade: Completed step 3044" );
                printStream.println( "Upgrade: Successfully populated the property desc, link desc, class def, and string tables. " );
                c.commit();
                // Autocommit is restored after commit or rollback so that later steps on this
                // connection start in their usual mode.
                c.setAutoCommit( true );
            } catch( SQLException sqle ) {
                // If the rollback itself fails, that is only reported, and the original
                // SQLException is still the one that is rethrown.
                try {
                    c.rollback();
                    c.setAutoCommit( true );
                } catch( SQLException e ) {
                    printStream.println( "Failed to roll back step 3044 because of exception" );
                }
                printStream.println( "Upgrade: Failed step 3044 because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
                sqle.printStackTrace();
                // DatabaseException from this block is also an Exception, so the outer catch below
                // reports it a second time and wraps it again.
                throw new DatabaseException( 1510, "Upgrade: Failed step 3044", sqle );
            }
        } catch( Exception d ) {
            printStream.println( "Upgrade: Failed step 3044 because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage() );
            d.printStackTrace();
            throw new DatabaseException( 1510, "Upgrade: Failed step 3044", d );
        }
    }

    /**
     * Adds isDeleted_table, which holds the handle IDs of deleted objects and is filled from
     * DSObject_table.
     */
    private static void upgradeTo3045( DatabaseJDBC db, int databaseType, int versionNumber, PrintStream printStream ) throws DatabaseException {
        if( printStream == null ) printStream = System.out;

        if( versionNumber >= 3045 ) {
            printStream.println( "Upgrade: This database already was at the '3045' level" );
            return;
        }

        printStream.println( "Upgrade: About to upgrade the database to the '3045' level on " + ( new Date() ).toString() );
        printStream.println( "Upgrade: Adding the deleted object table" );

        Connection c = null;
        Statement s = null;
        JDBCPropertyBean b = null;
        ResultSet rs = null;

        try {
            c = db.getRealConnection();
            s = c.createStatement();
            b = ( JDBCPropertyBean ) db.getConfig( "123" );

            try {
                // make sure there's no deleted objects table already
                try {
                    // Any earlier isDeleted_table is dropped first so the CREATE below does not
                    // fail on a rerun. An SQLException here is expected when the table is absent
                    // and is only logged.
                    s.executeUpdate( "DROP TABLE isDeleted_table" );
                } catch( SQLException sqle ) {
                    printStream.println( "Upgrade: made sure that there wasn't an isDeleted table..." );
                }

                // now create a table that will hold just the IDs of deleted objects
                if( b.getProviderName().equals( "Oracle" ) ) {
                    if( b.getDataTablespace() != null && b.getDataTablespace().length() > 0 )
                        s.executeUpdate( "CREATE TABLE isDeleted_table( handle_id INTEGER ) TABLESPACE " + b.getDataTablespace() );
                    else
                        s.executeUpdate( "CREATE TABLE isDeleted_table( handle_id INTEGER )" );
                } else {
                    // On providers other than Oracle, handle_id is declared BIGINT. On Oracle it
                    // is declared INTEGER.
                    s.executeUpdate( "CREATE TABLE isDeleted_table( handle_id BIGINT )" );
                }

                printStream.println( "Upgrade: created the isDeleted table.  Now populating it..." );

                // now populate the table.
                s.executeUpdate( "INSERT INTO isDeleted_table( handle_id ) SELECT handle_id FROM DSObject_table WHERE Object_isDeleted = 1" );

                printStream.println( "Upgrade: Successfully populated the isDeleted table.  " );
            } catch( SQLException sqle ) {
                printStream.println( "Upgrade: Failed step 3045 because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
                // Some drivers chain the underlying cause, so the next exception, if any, is
                // printed alongside the first.
                SQLException sqle2 = sqle.getNextException();

                if( sqle2 != null ) {
                    printStream.println( "++++ getNextException says this: " + sqle2.getClass().getName() + " with this message: " + sqle2.getMessage() );
                }

                sqle.printStackTrace();
                throw new DatabaseException( 1510, "Upgrade: Failed step 3045", sqle );
            }
        } catch( Exception d ) {
            printStream.println( "Upgrade: Failed step 3045 because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage() );
            d.printStackTrace();
            throw new DatabaseException( 1510, "Upgrade: Failed step 3045", d );
        }
    }

    /**
     * Rebuilds Linkdesc_table with an added includeInRecord column by copying it into a new table
     * and swapping the names.
     */
    private static void upgradeTo3046( DatabaseJDBC db, int databaseType, int versionNumber, PrintStream printStream ) throws DatabaseException {
        if( printStream == null ) printStream = System.out;

        if( versionNumber >= 3046 ) {
            printStream.println( "Upgrade: This database already was at the '3046' level" );
            return;
        }
        // Runs before the version check message. It is only reached when the database is below
        // 3046.
        dropAllKnownIndexesForPG( db, printStream, versionNumber );

        printStream.println( "Upgrade: About to upgrade the database to the '3046' level on " + ( new Date() ).toString() );
        printStream.println( "Upgrade: Adding the includeInRecord link rule." );

        Connection c = null;
        Statement s = null;
        JDBCPropertyBean b = null;
        ResultSet rs = null;

        try {
            c = db.getRealConnection();
            s = c.createStatement();
            b = ( JDBCPropertyBean ) db.getConfig( "123" );

            // Step 3046 runs in autocommit mode, so each DDL and DML statement is committed as it
            // runs. A failure partway through leaves the earlier statements in effect.
            c.setAutoCommit( true );

            try {
                // silently drop these tables if they are here
                s.executeUpdate( "DROP TABLE Linkdesc_table_temp" );
                s.executeUpdate( "DROP TABLE Linkdesc_table_to_be_dropped" );
            } catch( SQLException sqle ) {
                printStream.println( "Upgrade: assured that old temp Linkdesc table was not left over from previous attempt" );
            }

            // statement to create a copy of the linkdesc table with the new includeInRecord column
            StringBuilder createStatement = new StringBuilder( "CREATE TABLE Linkdesc_table_temp( name VARCHAR( 64 ), link_id INTEGER, system INTEGER, readOnly INTEGER, requiredBySource INTEGER, multiSources INTEGER, multiDestinations INTEGER, indexablePropNames VARCHAR( 64 ), autoDeleteDestinations INTEGER, autoInheritPermissions INTEGER, addToSourceACL INTEGER, cascadeTraverse INTEGER, export INTEGER, setsModified INTEGER, sourcePermissions INTEGER, destinationPermissions INTEGER, includeInRecord INTEGER )" );

            // The tablespace suffix is added only for Oracle and only when a non-empty tablespace
            // is configured.
            if( b.getProviderName().equals( "Oracle" ) && b.getDataTablespace() != null && b.getDataTablespace().length() > 0 ) {
                createStatement.append( " TABLESPACE " );
                createStatement.append( b.getDataTablespace() );
            }

            printStream.println( "Upgrade: creating a temporary Linkdesc table: " + createStatement );

            try {
                s.executeUpdate( createStatement.toString() );
            } catch( SQLException sqle ) {
                printStream.println( "Upgrade: Failed to create the temporary Linkdesc table using this command: " + createStatement );
                sqle.printStackTrace();
                throw new DatabaseException( 1510, "Upgrade: Failed to create the temporary Linkdesc table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
            }

            // statement to copy the data
            String copyDataStatement = "INSERT INTO Linkdesc_table_temp( name, link_id, system, readOnly, requiredBySource, multiSources, multiDestinations, indexablePropNames, autoDeleteDestinations, autoInheritPermissions, addToSourceACL, cascadeTraverse, export, setsModified, sourcePermissions, destinationPermissions) SELECT name, link_id, system, readOnly, requiredBySource, multiSources, multiDestinations, indexablePropNames, autoDeleteDestinations, autoInheritPermissions, addToSourceACL, cascadeTraverse, export, setsModified, sourcePermissions, destinationPermissions FROM Linkdesc_table";

            printStream.println( "Upgrade: populating the temporary linkdesc table: " + copyDataStatement );

            try {
                s.executeUpdate( copyDataStatement );
            } catch( SQLException sqle ) {
                printStream.println( "Upgrade: Failed to copy to the temporary linkdesc table using this command: " + copyDataStatement );
                sqle.printStackTrace();
                throw new DatabaseException( 1510, "Upgrade: Failed to create the temporary linkdesc table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
            }

            // set includeInRecord false everywhere, then true for version, rendition, attachment and nativeMessage
            String updateStatement = "UPDATE Linkdesc_table_temp SET includeInRecord = 0";

            printStream.println( "Upgrade: populating the includeInRecord attribute: " + updateStatement );

            try {
                s.executeUpdate( updateStatement );
            } catch( SQLException sqle ) {
                printStream.println( "Upgrade: Failed to populate the includeInRecord attribute using this command: " + updateStatement );
                sqle.printStackTrace();
                throw new DatabaseException( 1510, "Upgrade: Failed to populate the includeInRecord attribute because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
            }

            // Only these four link names are set to 1. Rows with any other name stay at 0.
            updateStatement = "UPDATE Linkdesc_table_temp SET includeInRecord = 1 WHERE name IN ('version', 'rendition', 'attachment', 'nativeMessage')";

            printStream.println( "Upgrade: setting the includeInRecord attribute trues: " + updateStatement );

            try {
                s.executeUpdate( updateStatement );
            } catch( SQLException sqle ) {
                printStream.println( "Upgrade: Failed to set the includeInRecord trues using this command: " + updateStatement );
                sqle.printStackTrace();
                throw new DatabaseException( 1510, "Upgrade: Failed to set the includeInRecord trues because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
            }

            printStream.println( "Upgrade: Successfully populated the temporary Linkdesc_table.  Renaming" );

            // now, rename the old linkdesc table to Linkdesc_table_to_be_dropped,
            // rename the new Linkdesc_table_temp to Linkdesc_table,
            // and then drop the Linkdesc_table_to_be_dropped
            try {
                // The swap is done by renaming rather than altering the table. The old table is
                // moved aside first so that the temp table can take its name.
                renameDatabase( s, "Linkdesc_table", "Linkdesc_table_to_be_dropped", printStream, b.getProviderName() );
            } catch( SQLException sqle ) {
                printStream.println( "Upgrade: Failed to rename Linkdesc_table to Linkdesc_table_to_be_dropped.  Leaving them both in place" );
                sqle.printStackTrace();
                throw new DatabaseException( 1510, "Upgrade: Failed to rename Linkdesc_table to Linkdesc_table_to_be_dropped because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
            }

            try {
                // If this rename fails, the original data sits in Linkdesc_table_to_be_dropped and
                // the new data stays in Linkdesc_table_temp.
                renameDatabase( s, "Linkdesc_table_temp", "Linkdesc_table", printStream, b.getProviderName() );
            } catch( SQLException sqle ) {
                printStream.println( "Upgrade: Failed to rename the new Linkdesc_table_temp to Linkdesc_table.  Leaving them both in place.  The table named Link_table_to_be_dropped is your good DS 3.x link table" );
                sqle.printStackTrace();
                throw new DatabaseException( 1510, "Upgrade: Failed to rename Linkdesc_table_temp to Linkdesc_table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
            }

            printStream.println( "Upgrade: Successfully named the updated temporary Linkdesc table to 'Linkdesc_table'.  Dropping Linkdesc_table_to_be_dropped" );

            try {
                // The old table is dropped only after the new one has the Linkdesc_table name.
                s.executeUpdate( "DROP TABLE Linkdesc_table_to_be_dropped" );
            } catch( SQLException sqle ) {
                printStream.println( "Upgrade: Failed to drop table Linkdesc_table_to_be_dropped.  It is not needed anymore" );
                sqle.printStackTrace();
                throw new DatabaseException( 1510, "Upgrade: Failed to drop table Linkdesc_table_to_be_dropped because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
            }

            // The version is bumped only after the swap and drop have succeeded, so any earlier
            // failure leaves the level at 3045 and the step runs again.
            s.executeUpdate( "UPDATE NextID_table SET next_handle = 3046 WHERE class_name = 'db version'" );

            printStream.println( "Upgrade: Completed step 3046" );
            printStream.println( "Upgrade: Successfully added the includeInRecord attribute to the linkdesc table. " );
        } catch( Exception d ) {
            printStream.println( "Upgrade: Failed step 3046 because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage() );
            d.printStackTrace();
            throw new DatabaseException( 1510, "Upgrade: Failed step 3046", d );
        }
    }

    /**
     * Rewrites the English help strings for the associatedCollection link and replaces zero
     * Object_isRootElement values with NULL.
     */
    private static void upgradeTo3047( DatabaseJDBC db, int databaseType, int versionNumber, PrintStream printStream ) throws DatabaseException {
        if( printStream == null )
            printStream = System.out;

        if( versionNumber >= 3047 ) {
            printStream.println( "Upgrade: This database already was at the '3047' level" );
            return;
        }

        printStream.println( "Upgrade: About to upgrade the database to the '3047' level on " + ( new Date() ).toString() );
        printStream.println( "Upgrade: Updating associatedCollection help strings and cleaning up 0 root values." );

        Connection c = null;
        Statement s = null;
        JDBCPropertyBean b = null;
        ResultSet rs = null;

        try {
            c = db.getRealConnection();
            s = c.createStatement();
            b = ( JDBCPropertyBean ) db.getConfig( "123" );

            // wrap this all in a transaction
            c.setAutoCommit( false );

            try {
                // The two branches carry the same text and differ only in the N prefix. The
                // doubled quote in user''s is SQL escaping for a single apostrophe.
                if( b.getProviderName().equals( "SQLServer" ) || b.getProviderName().equals( "MSDE" ) ) {
                    s.executeUpdate( "UPDATE StringTable SET stringValue = " +
                                     "N'The user or group with which this collection is associated.' WHERE locale = 'en' AND stringType = 'link source help' AND stringKey = 'associatedCollection'" );
                    s.executeUpdate( "UPDATE StringTable SET stringValue = " +
                                     "N'The collection that is linked to a group or a user. " +
                                     "For a collection linked to a group, it is the collection into which the DocuShare email application copies email messages sent to the group members.  " +
                                     "For a collection linked to a user, it is the user''s personal collection, displayed in the DocuShare web UI in My DocuShare.' " +
                                     "WHERE locale = 'en' AND stringType = 'link destination help' AND stringKey = 'associatedCollection'" );
                } else {
                    s.executeUpdate( "UPDATE StringTable SET stringValue = " +
                                     "'The user or group with which this collection is associated.' WHERE locale = 'en' AND stringType = 'link source help' AND stringKey = 'associatedCollection'" );
                    s.executeUpdate( "UPDATE StringTable SET stringValue = " +
                                     "'The collection that is linked to a group or a user. " +
                                     "For a collection linked to a group, it is the collection into which the DocuShare email application copies email messages sent to the group members.  " +
                                     "For a collection linked to a user, it is the user''s personal collection, displayed in the DocuShare web UI in My DocuShare.' " +
                                     "WHERE locale = 'en' AND stringType = 'link destination help' AND stringKey = 'associatedCollection'" );
                }
            } catch( SQLException sqle ) {
                printStream.println( "Upgrade: unable to update help for associatedCollection." );
                sqle.printStackTrace();
                throw new DatabaseException( 1510, "Upgrade: Failed to update help text because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
            }

            try {
                // Stored zeros are turned into NULL, so that after this step a non-root element is
                // represented by NULL rather than 0.
                s.executeUpdate( "UPDATE DSObject_table SET Object_isRootElement = null WHERE Object_isRootElement = 0" );
            } catch( SQLException sqle ) {
                printStream.println( "Upgrade: problem cleaning up isRootElement 0 values." );
                sqle.printStackTrace();
                throw new DatabaseException( 1510, "Upgrade: Failed to clean up isRootElement 0 values because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
            }

            // update the db version
            s.executeUpdate( "UPDATE NextID_table SET next_handle = 3047 WHERE class_name = 'db version'" );
            // Commit follows the version update, so the new level is recorded only together with
            // the data changes.
            c.commit();
            c.setAutoCommit( true );

            printStream.println( "Upgrade: Completed step 3047" );
            printStream.println( "Upgrade: Successfully upgraded help and 0 root values. " );
        } catch( Exception d ) {
            printStream.println( "Upgrade: Failed step 3047 because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage() );
            d.printStackTrace();
            throw new DatabaseException( 1510, "Upgrade: Failed step 3047", d );
        }
    }

}
    // class setupDatabase
