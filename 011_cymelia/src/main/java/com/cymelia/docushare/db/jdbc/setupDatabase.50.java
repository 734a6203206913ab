package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.db.DatabaseException;
import java.io.PrintStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class setupDatabase
{
    /**
     * Adds the 'Failed Login' label and help text for the Activity History operation and raises
     * the stored version to 7595. The version is checked first, so calling this again on an
     * upgraded database only prints a message.
     */
    private static void upgradeTo7595 ( DatabaseJDBC db, int databaseType, int versionNumber, PrintStream printStream )
        throws DatabaseException
    {
        // A null stream falls back to standard output, so every step below can print without
        // checking.
        if ( printStream == null ) printStream = System.out;

        // compare versions
        if ( versionNumber >= 7595 ) {
            printStream.println ( "Upgrade: This database already was at the '7595' level" );
            return;
        }
        printStream.println ( "Upgrade: About to upgrade the database to the '7595' level on " + (new java.util.Date()).toString() );
        printStream.println ( "Upgrade: Adding labels for the Activity History operation called 'Failed Login'" );

        // declare local variables
        java.sql.Connection c = null;
        java.sql.Statement s = null;
        com.cymelia.docushare.db.jdbc.JDBCPropertyBean b = null;

        // upgrade the database
        try {
            // get database connection
            b = ( com.cymelia.docushare.db.jdbc.JDBCPropertyBean ) db.getConfig ( "123" );
            c = db.getRealConnection();
            s = c.createStatement();
            // Auto-commit is turned off so the two label rows and the version bump land in one
            // transaction.
            c.setAutoCommit ( false );

            // add the labels
            try {
                // SQL Server providers get Unicode (N'...') literals
                if ( b.getProviderName().equals("MSDE") || b.getProviderName().equals("SQLServer")) {
                    s.executeUpdate ( "INSERT INTO StringTable VALUES ( 'en', 'accessOp label', '__OpLabels', '30', " + "N'Failed Login' )" );
                    s.executeUpdate ( "INSERT INTO StringTable VALUES ( 'en', 'accessOp help', '__OpLabels', '30', " + "N'The user tried to log in but failed.' )" );
                } else {
                    s.executeUpdate ( "INSERT INTO StringTable VALUES ( 'en', 'accessOp label', '__OpLabels', '30', " + "'Failed Login' )" );
                    s.executeUpdate ( "INSERT INTO StringTable VALUES ( 'en', 'accessOp help', '__OpLabels', '30', " + "'The user tried to log in but failed.' )" );
                }

                // update the version table
                s.executeUpdate ( "UPDATE NextID_table SET next_handle = 7595 WHERE class_name = 'db version'" );

                // commit the changes
                c.commit();
                c.setAutoCommit ( true );
            } catch ( SQLException sqle ) {
                // Rolling back here keeps the labels and the version together. The database never
                // records 7595 without the labels, and a rerun inserts them again from scratch.
                c.rollback();
                c.setAutoCommit ( true );
                // The wrapped DatabaseException is caught by the outer handler below. That handler
                // logs it and wraps it a second time, so callers see the 'Failed step 7595'
                // message with this one as its cause.
                throw new DatabaseException ( 1510, "Upgrade: Failed to update because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
            }


            // finished
            printStream.println ( "Upgrade: Completed step 7595" );
        } catch ( Exception d ) {
            // handle any errors
            printStream.println ( "Upgrade: Failed step 7595 because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage() );
            d.printStackTrace();
            throw new DatabaseException ( 1510, "Upgrade: Failed step 7595", d );
        } finally {
            // do some cleanup
            if ( s != null ) try {
                                 s.close();
                             } catch ( SQLException sqle ) {
                             }
            // The connection comes from getRealConnection and is closed here on every path, so
            // each upgrade step works on its own connection.
            if ( c != null ) try {
                                 c.close();
                             } catch ( SQLException sqle ) {
                             }
        }
    }

    /**
     * This step only moves the stored version to 7613. It has its own method so that the chain of
     * version checks stays uniform.
     */
    private static void upgradeTo7613 ( DatabaseJDBC db, int databaseType, int versionNumber, PrintStream printStream )
        throws DatabaseException
    {
        if ( printStream == null ) printStream = System.out;

        // compare versions
        if ( versionNumber >= 7613 ) {
            printStream.println ( "Upgrade: This database already was at the '7613' level" );
            return;
        }
        printStream.println ( "Upgrade: About to upgrade the database to the '7613' level on " + (new java.util.Date()).toString() );

        // declare local variables
        java.sql.Connection c = null;
        java.sql.Statement s = null;
        com.cymelia.docushare.db.jdbc.JDBCPropertyBean b = null;
        java.sql.ResultSet rs = null;

        // upgrade the database
        try {
            // get database connection
            b = ( com.cymelia.docushare.db.jdbc.JDBCPropertyBean ) db.getConfig ( "123" );
            c = db.getRealConnection();
            s = c.createStatement();
            // Even a single UPDATE is committed explicitly, because auto-commit is off until the
            // next line turns it back on.
            c.setAutoCommit ( false );

            // update the version table
            s.executeUpdate ( "UPDATE NextID_table SET next_handle = 7613 WHERE class_name = 'db version'" );

            // commit the changes
            c.commit();
            c.setAutoCommit ( true );

            // finished
            printStream.println ( "Upgrade: Completed step 7613" );
        } catch ( Exception d ) {
            // handle any errors
            printStream.println ( "Upgrade: Failed step 7613 because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage() );
            d.printStackTrace();
            throw new DatabaseException ( 1510, "Upgrade: Failed step 7613", d );
        } finally {
            // do some cleanup
            if ( s != null ) try {
                                 s.close();
                             } catch ( SQLException sqle ) {
                             }
            if ( c != null ) try {
                                 c.close();
                             } catch ( SQLException sqle ) {
                             }
        }
    }

    /**
     * Moves each distinct event object out of eventTable into eventObjectTable, together with a
     * count of how many eventTable rows pointed at it. It then rebuilds eventTable without the
     * eventObj column. DDL runs with auto-commit on, so each statement takes effect at once, and
     * the method is written to be rerun after a partial failure.
     */
    private static void upgradeTo7614 ( DatabaseJDBC db, int databaseType, int versionNumber, PrintStream printStream )
        throws DatabaseException
    {
        if ( printStream == null ) printStream = System.out;

        // compare versions
        if ( versionNumber >= 7614 ) {
            printStream.println ( "Upgrade: This database already was at the '7614' level" );
            return;
        }
        printStream.println ( "Upgrade: About to upgrade the database to the '7614' level on " + (new java.util.Date()).toString() );

        // declare local variables
        java.sql.Connection c = null;
        java.sql.PreparedStatement ps = null;
        java.sql.Statement s = null;
        com.cymelia.docushare.db.jdbc.JDBCPropertyBean b = null;
        java.sql.ResultSet rs = null;

        // upgrade the database
        try {
            // get database connection
            b = ( com.cymelia.docushare.db.jdbc.JDBCPropertyBean ) db.getConfig ( "123" );
            c = db.getRealConnection();
            s = c.createStatement();

            printStream.println ( "Upgrade: creating the eventObjectTable and populating it with event object data and ref counts" );

            // create the eventObjectTable
            c.setAutoCommit ( true );
            try {
                // A failed DROP is expected when the table does not exist. Ignoring it lets a
                // rerun start from a clean slate after an earlier attempt stopped midway.
                s.executeUpdate ( "DROP TABLE eventObjectTable" );
            } catch ( SQLException sqle ) {
                printStream.println ( "Upgrade: assured that old temp eventObjectTable was not left over from previous attempt" );
            }
            try {
                StringBuilder createStatement = new StringBuilder();

                // provider-specific instructions
                if ( b.getProviderName().equals ( "Oracle" ) || b.getProviderName().equals ( "DB2" ) ) {
                    createStatement.append ( " CREATE TABLE eventObjectTable ( eventObj   CLOB, batchID    VARCHAR( 128 ), " +
                                             "seqNo      NUMERIC( 6 ), refCount   INTEGER )" );

                    if ( b.getProviderName().equals ( "Oracle" ) ) {
                        if ( b.getDataTablespace() != null && b.getDataTablespace().length() > 0 )
                            createStatement.append ( " TABLESPACE " + b.getDataTablespace() );
                    } else if ( b.getProviderName().equals ( "DB2" ) ) {
                        if ( b.getDataTablespace() != null && b.getDataTablespace().length() > 0 )
                            createStatement.append ( " IN " + b.getDataTablespace() );
                        if ( b.getIndexTablespace() != null && b.getIndexTablespace().length() > 0 )
                            createStatement.append ( " INDEX IN " + b.getIndexTablespace() );
                        if ( b.getLargeTablespace() != null && b.getLargeTablespace().length() > 0 )
                            createStatement.append ( " LONG IN " + b.getLargeTablespace() );
                    }
                } else if ( b.getProviderName().equals ( "SQLServer" ) || b.getProviderName().equals ( "MSDE" ) ) {
                    createStatement.append ( "CREATE TABLE eventObjectTable ( eventObj   NTEXT, batchID    VARCHAR( 128 ), " +
                                             "seqNo      NUMERIC( 6 ), refCount   INTEGER )" );
                } else if ( b.getProviderName().equals ( "postgresql" ) ) {
                    createStatement.append ( "CREATE TABLE eventObjectTable ( eventObj   TEXT, batchID    VARCHAR( 128 ), " +
                                             "seqNo      NUMERIC( 6 ), refCount   INTEGER )" );
                } else if ( b.getProviderName().equals ( "MySQL" ) ) {
                    createStatement.append ( "CREATE TABLE eventObjectTable ( eventObj   LONGTEXT, batchID    VARCHAR( 128 ), " +
                                             "seqNo NUMERIC( 6 ), refCount INTEGER )" );
                } else {
                    // An unknown provider name stops the step before any table is created, because
                    // no column types are defined for it.
                    throw new DatabaseException ( 1510, "Upgrade: Unrecognized provider: " + b.getProviderName() );
                }

                // create the table
                printStream.println ( "Upgrade: about to create the eventObjectTable with this SQL: " + createStatement.toString() );
                s.executeUpdate ( createStatement.toString() );
                printStream.println ( "Upgrade: created the eventObjectTable" );

            } catch ( SQLException sqle ) {
                // handle any errors
                throw new DatabaseException ( 1510, "Upgrade: Failed to update (create eventObjectTable) because of this exception: " +sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
            }

            // count the references to each event in the eventTable
            Map<EventID, Integer> eventRefMap = new HashMap<EventID, Integer>();
            rs = s.executeQuery ( "SELECT batchID, seqNo, count(*) AS totalCount FROM eventTable GROUP BY batchID, seqNo" );
            while ( rs.next() ) {
                String batchID = rs.getString ( "batchID" );
                int seqNo = rs.getInt ( "seqNo" );
                int totalCount = rs.getInt ( "totalCount" );
                // Lookups later use a newly built EventID, so they find this entry only if EventID
                // compares by batchID and seqNo.
                eventRefMap.put ( new EventID ( batchID, seqNo ), new Integer ( totalCount ) );
            }
            rs.close();
            rs = null;

            // read in the event objects of the eventTable
            Map<EventID, String> eventObjectMap = new HashMap<EventID, String>();
            // All rows are read, not grouped. When rows share a key, the object from the row read
            // last replaces the earlier ones, so the table keeps one object per key.
            rs = s.executeQuery ( "SELECT batchID, seqNo, eventObj FROM eventTable" );
            while ( rs.next() ) {
                String batchID = rs.getString ( "batchID" );
                int seqNo = rs.getInt ( "seqNo" );
                String eventObj = rs.getString ( "eventObj" );
                eventObjectMap.put ( new EventID ( batchID, seqNo ), eventObj );
            }

            // write the event objects to the table
            ps = c.prepareStatement ( "INSERT INTO eventObjectTable ( eventObj, batchID, seqNo, refCount) VALUES( ?, ?, ?, ? )" );
            // Both maps are filled from the same eventTable rows, so every key found here also has
            // a count in eventRefMap.
            Iterator iter = eventObjectMap.keySet().iterator();
            while ( iter.hasNext() ) {
                EventID nextID = ( EventID ) iter.next();
                int refCount = eventRefMap.get ( nextID ).intValue();
                String eventObj = eventObjectMap.get ( nextID );
                ps.setString ( 1, eventObj );
                ps.setString ( 2, nextID.batchID );
                ps.setInt ( 3, nextID.sequenceNumber );
                ps.setInt ( 4, refCount );
                // All inserts are sent as one batch. The key ('b1', 5) from the example above
                // becomes one eventObjectTable row with refCount 3.
                ps.addBatch();
            }
            ps.executeBatch();

            // drop tables left over from a previous attempt
            try {
                // These two DROPs clear tables a previous attempt may have left behind. If they
                // remained, the CREATE and the rename below would fail on the name already being
                // in use.
                s.executeUpdate ( "DROP TABLE eventTable_temp" );
            } catch ( SQLException sqle ) {
                printStream.println ( "Upgrade: assured that old temp eventTable was not left over from previous attempt" );
            }
            try {
                s.executeUpdate ( "DROP TABLE eventTable_to_be_dropped" );
            } catch ( SQLException sqle ) {
                printStream.println ( "Upgrade: assured that old to-be-dropped eventTable was not left over from previous attempt" );
            }

            // create the eventTable without an eventObj column. First create the new
            // temp table called eventTable_temp
            StringBuilder createStatement = new StringBuilder();
            printStream.println ( "Upgrade: creating a temporary eventTable: " + createStatement.toString() );
            // provider-specific instructions
            if ( b.getProviderName().equals ( "Oracle" ) ) {
                // The new eventTable keeps every column except eventObj. That column now lives in
                // eventObjectTable, keyed by batchID and seqNo.
                createStatement.append ( " CREATE TABLE eventTable_temp ( queueName VARCHAR( 128 ), eventOrder INTEGER, " +
                                         "batchID VARCHAR( 128 ), seqNo NUMERIC( 6 ) )" );
                if ( b.getDataTablespace() != null && b.getDataTablespace().length() > 0 )
                    createStatement.append ( " TABLESPACE " + b.getDataTablespace() );
            } else if ( b.getProviderName().equals( "DB2" ) ) {
                createStatement.append ( " CREATE TABLE eventTable_temp ( queueName VARCHAR( 128 ), eventOrder BIGINT, " +
                                         "batchID VARCHAR( 128 ), seqNo NUMERIC( 6 ) )" );
                if ( b.getDataTablespace() != null && b.getDataTablespace().length() > 0 )
                    createStatement.append ( " IN " + b.getDataTablespace() );
                if ( b.getIndexTablespace() != null && b.getIndexTablespace().length() > 0 )
                    createStatement.append ( " INDEX IN " + b.getIndexTablespace() );
                if ( b.getLargeTablespace() != null && b.getLargeTablespace().length() > 0 )
                    createStatement.append ( " LONG IN " + b.getLargeTablespace() );
            } else if ( b.getProviderName().equals("SQLServer") || b.getProviderName().equals ( "MSDE" ) ) {
                createStatement.append ( "CREATE TABLE eventTable_temp ( queueName VARCHAR( 128 ), eventOrder bigint, " +
                                         "batchID VARCHAR( 128 ), seqNo NUMERIC( 6 ) )" );
            } else if ( b.getProviderName().equals ( "postgresql" ) ||
                        b.getProviderName().equals ( "MySQL" ) ) {
                createStatement.append ( "CREATE TABLE eventTable_temp ( queueName VARCHAR( 128 ), eventOrder bigint, " +
                                         "batchID VARCHAR( 128 ), seqNo NUMERIC( 6 ) )" );
            } else
                throw new DatabaseException ( 1510, "Upgrade: Unrecognized provider: " + b.getProviderName() );

            // Now load up eventTable_temp with the right data
            String insertClause = "INSERT INTO eventTable_temp( queueName, eventOrder, batchID, seqNo ) SELECT queueName, eventOrder, batchID, seqNo FROM eventTable";


            // execute the SQL and populate the table
            try {
                s.executeUpdate ( createStatement.toString() );
            } catch ( SQLException sqle ) {
                printStream.println ( "Upgrade: Failed to create the temporary eventTable using this command: " + createStatement.toString() );
                // The chained exception is printed because drivers often put the real cause of a
                // DDL failure there rather than in the top-level message.
                java.sql.SQLException sqle2 = sqle.getNextException();
                if ( sqle2 != null )
                    printStream.println ( "++++ getNextException says this: " + sqle2.getClass().getName() + " with this message: " + sqle2.getMessage() );
                sqle.printStackTrace();
                throw new DatabaseException ( 1510, "Upgrade: Failed to create the temporary eventTable because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
            }
            try {
                s.executeUpdate ( insertClause );
            } catch ( SQLException sqle ) {
                printStream.println ( "Upgrade: Failed to populate the temporary eventTable using this command: " + insertClause );
                java.sql.SQLException sqle2 = sqle.getNextException();
                if ( sqle2 != null )
                    printStream.println ( "++++ getNextException says this: " + sqle2.getClass().getName() + " with this message: " + sqle2.getMessage() );
                sqle.printStackTrace();
                throw new DatabaseException ( 1510, "Upgrade: Failed to populate the temporary eventTable because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
            }
            printStream.println ( "Upgrade: Successfully populated the temporary eventTable.  Renaming" );

            // rename the old eventTable out of the way, rename the new one to be eventTable, and drop the old one
            try {
                // renameDatabase is handed the provider name, so the rename syntax can differ per
                // database.
                renameDatabase ( s, "eventTable", "eventTable_to_be_dropped", printStream, b.getProviderName() );
            } catch ( SQLException sqle ) {
                printStream.println ( "Upgrade: Failed to rename eventTable to eventTable_to_be_dropped.  Leaving them both in place" );
                printStream.println ( "Upgrade: To complete this step and restore consistency, it will be necessary to rename eventTable to something else, then rename eventTable_temp to eventTable, then drop the something else table.");
                sqle.printStackTrace();
                throw new DatabaseException ( 1510, "Upgrade: Failed to rename eventTable to eventTable_to_be_dropped because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );

            }
            try {
                renameDatabase ( s, "eventTable_temp", "eventTable", printStream, b.getProviderName() );
            } catch ( SQLException sqle ) {
                printStream.println ( "Upgrade: Failed to rename the new eventTable_temp to eventTable.  Leaving them both in place.  The table named eventTable_temp is your good eventTable");
                printStream.println ( "Upgrade: To complete this step and restore consistency, it will be necessary to rename eventTable_temp to eventTable, then drop eventTable_to_be_dropped.");
                sqle.printStackTrace();
                throw new DatabaseException ( 1510, "Upgrade: Failed to rename eventTable_temp to eventTable because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
            }
            try {
                s.executeUpdate ( "DROP TABLE eventTable_to_be_dropped" );
            } catch ( SQLException sqle ) {
                printStream.println ( "Upgrade: Failed to drop table eventTable_to_be_dropped.  It is not needed anymore");
                sqle.printStackTrace();
                throw new DatabaseException ( 1510, "Upgrade: Failed to drop table eventTable_to_be_dropped because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
            }

            // update the version table
            s.executeUpdate ( "UPDATE NextID_table SET next_handle = 7614 WHERE class_name = 'db version'" );

            // finished
            printStream.println ( "Upgrade: Completed step 7614" );
        } catch ( Exception d ) {
            // handle any errors
            printStream.println ( "Upgrade: Failed step 7614 because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage() );
            d.printStackTrace();
            throw new DatabaseException ( 1510, "Upgrade: Failed step 7614", d );
        } finally {
            // do some cleanup
            if ( rs != null ) try {
                                  rs.close();
                              } catch ( SQLException sqle ) {
                              }
            if ( s != null ) try {
                                 s.close();
                             } catch ( SQLException sqle ) {
                             }
            if ( c != null ) try {
                                 c.close();
                             } catch ( SQLException sqle ) {
                             }
        }
    }

    /**
     * Fills the new rootObjectTable with the handle_id of every DSObject_table row where
     * Object_isRootElement is 1, then raises the version to 7615. An index is created with the
     * table and dropped again after the commit.
     */
    private static void upgradeTo7615 ( DatabaseJDBC db, int databaseType, int versionNumber, PrintStream printStream )
        throws DatabaseException
    {
        if ( printStream == null ) printStream = System.out;

        // compare versions
        if ( versionNumber >= 7615 ) {
            printStream.println ( "Upgrade: This database already was at the '7615' level" );
            return;
        }
        printStream.println ( "Upgrade: About to upgrade the database to the '7615' level on " + (new java.util.Date()).toString() );

        // declare local variables
        java.sql.Connection c = null;
        java.sql.PreparedStatement ps = null;
        java.sql.Statement s = null;
        com.cymelia.docushare.db.jdbc.JDBCPropertyBean b = null;

        // upgrade the database
        try {
            // get database connection
            b = ( com.cymelia.docushare.db.jdbc.JDBCPropertyBean ) db.getConfig ( "123" );
            c = db.getRealConnection();
            s = c.createStatement();

            printStream.println ( "Upgrade: creating the rootObjectTable and populating it with root handles" );

            // create the rootObjectTable, and the index on it, too
            c.setAutoCommit ( true );
            try {
                StringBuilder createStatement = new StringBuilder();
                StringBuilder createIndexStatement = new StringBuilder();

                // provider-specific instructions
                if ( b.getProviderName().equals ( "Oracle" ) ) {
                    createStatement.append ( " CREATE TABLE rootObjectTable( handle_id INTEGER NOT NULL )" );
                    createIndexStatement.append ( " CREATE INDEX Root_handle_id ON rootObjectTable ( handle_id )" );

                    // On Oracle the data tablespace is used for both the table and its index. On
                    // DB2 the tablespaces go only on the table.
                    if ( b.getDataTablespace() != null && b.getDataTablespace().length() > 0 ) {
                        createStatement.append ( " TABLESPACE " + b.getDataTablespace() );
                        createIndexStatement.append ( " TABLESPACE " + b.getDataTablespace() );
                    }

                } else if ( b.getProviderName().equals ( "DB2" ) ) {
                    createStatement.append ( " CREATE TABLE rootObjectTable( handle_id BIGINT NOT NULL )" );
                    createIndexStatement.append ( " CREATE INDEX Root_handle_id ON rootObjectTable ( handle_id )" );

                    if ( b.getDataTablespace() != null && b.getDataTablespace().length() > 0 )
                        createStatement.append ( " IN " + b.getDataTablespace() );
                    if ( b.getIndexTablespace() != null && b.getIndexTablespace().length() > 0 )
                        createStatement.append ( " INDEX IN " + b.getIndexTablespace() );
                    if ( b.getLargeTablespace() != null && b.getLargeTablespace().length() > 0 )
                        createStatement.append ( " LONG IN " + b.getLargeTablespace() );
                } else if ( b.getProviderName().equals ( "SQLServer" ) ||
                            b.getProviderName().equals ( "MSDE" ) ) {
                    createStatement.append ( "CREATE TABLE rootObjectTable( handle_id BIGINT NOT NULL )" );
                    createIndexStatement.append ( " CREATE INDEX Root_handle_id ON rootObjectTable ( handle_id )" );
                } else if ( b.getProviderName().equals ( "postgresql" ) ) {
                    createStatement.append ( "CREATE TABLE rootObjectTable( handle_id BIGINT NOT NULL )" );
                    createIndexStatement.append ( " CREATE INDEX Root_handle_id ON rootObjectTable ( handle_id )" );
                } else if ( b.getProviderName().equals ( "MySQL" ) ) {
                    createStatement.append ( "CREATE TABLE rootObjectTable( handle_id BIGINT NOT NULL )" );
                    createIndexStatement.append ( " CREATE INDEX Root_handle_id ON rootObjectTable ( handle_id )" );
                } else {
                    throw new DatabaseException ( 1510, "Upgrade: Unrecognized provider: " + b.getProviderName() );
                }

                // create the table
                printStream.println ( "Upgrade: about to create the rootObjectTable with this SQL: " + createStatement.toString() );
                s.executeUpdate ( createStatement.toString() );
                printStream.println ( "Upgrade: created the rootObjectTable" );
                printStream.println ( "Upgrade: about to create the rootObjectTable index with this SQL: " + createIndexStatement.toString() );
                s.executeUpdate ( createIndexStatement.toString() );
                printStream.println ( "Upgrade: created the rootObjectTable index" );

            } catch ( SQLException sqle ) {
                // handle any errors
                throw new DatabaseException ( 1510, "Upgrade: Failed to update (create rootObjectTable) because of this exception: " +sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
            }

            // map in all the desired handles to the rootObjectTable
            c.setAutoCommit ( false );
            String updateStatement = "INSERT INTO rootObjectTable ( handle_id ) SELECT handle_id FROM DSObject_table WHERE Object_isRootElement = 1";
            printStream.println ( "About to update the rootObjectTable: " + updateStatement );
            s.executeUpdate ( updateStatement );

            // update the version table
            s.executeUpdate ( "UPDATE NextID_table SET next_handle = 7615 WHERE class_name = 'db version'" );

            // commit the changes
            c.commit();
            c.setAutoCommit ( true );

            // finished
            printStream.println ( "Upgrade: Completed the functional parts.  Now dropping the index.  Might not be there..." );
        } catch ( Exception d ) {
            // handle any errors
            printStream.println ( "Upgrade: Failed step 7615 because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage() );
            d.printStackTrace();
            // do some cleanup
            if ( s != null ) try {
                                 s.close();
                             } catch ( SQLException sqle ) {
                             }
            if ( c != null ) try {
                                 c.close();
                             } catch ( SQLException sqle ) {
                             }
            throw new DatabaseException ( 1510, "Upgrade: Failed step 7615", d );
        }
        // The version is already committed when this runs. A failed or missing index drop is only
        // printed and never fails the step.
        try {
            // drop the index again; a failure here is only reported
            String deleteStatement = null;
            if ( b.getProviderName().equals ( "Oracle" ) ) {
                deleteStatement = "DROP INDEX Root_handle_id";
            } else if ( b.getProviderName().equals ( "DB2" ) ) {
                deleteStatement = "DROP INDEX Root_handle_id";
            } else if ( b.getProviderName().equals ( "SQLServer" ) ||
                        b.getProviderName().equals ( "MSDE" ) ) {
                // The DROP INDEX syntax differs per provider. SQL Server and MSDE name the index
                // through its table, MySQL needs an ON clause, and the others use the bare index
                // name.
                deleteStatement = "DROP INDEX rootObjectTable.Root_handle_id";
            } else if ( b.getProviderName().equals ( "postgresql" ) ) {
                deleteStatement = "DROP INDEX Root_handle_id";
            } else if ( b.getProviderName().equals ( "MySQL" ) ) {
                deleteStatement = "DROP INDEX Root_handle_id ON rootObjectTable";
            } else {
                // This exception stays inside the surrounding catch, so an unknown provider here
                // only prints a message.
                throw new DatabaseException ( 1510, "Upgrade: Unrecognized provider: " + b.getProviderName() );
            }
            printStream.println ( "Upgrade: about to drop the unneeded index: " + deleteStatement );
            s.executeUpdate ( deleteStatement );
        } catch ( Exception d ) {
            printStream.println ( "Upgrade: I guess the index isn't there because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage() );
        } finally {
            // do some cleanup
            if ( s != null ) try {
                                 s.close();
                             } catch ( SQLException sqle ) {
                             }
            if ( c != null ) try {
                                 c.close();
                             } catch ( SQLException sqle ) {
                             }
        }
        // This line is reached only when the first block did not throw, so it is printed whether
        // or not the index drop worked.
        printStream.println ( "Upgrade: Completed step 7615" );
    }
}
