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

public class setupDatabase {

    /**
     * Step 2055 adds a MailMessage counter to NextID_table and then records version 2055; steps
     * are skipped when the stored version is already at or past their level.
     */
    private static void upgradeTo2055( DatabaseJDBC db, int databaseType, int databaseVersion, PrintStream ps )
      throws DatabaseException {
        if ( ps == null )
            ps = System.out;

        // The version check makes a rerun a no-op after success, but the INSERT below is not
        // guarded, so a rerun after a partial failure can hit a duplicate row.
        if ( databaseVersion >= 2055 ) {
            ps.println( "Upgrade: This database already was at the '2055' level" );
            return;
        }

        ps.println( "Upgrade: About to upgrade the database to the '2055' level on " + 
                    new Date().toString() );
        ps.println( "Upgrade: initializing nextID table for mail messages." );
        Connection c = null;
        Statement s = null;
        JDBCPropertyBean b = null;
        ResultSet rs = null;

        try {
            c = db.getRealConnection();
            s = c.createStatement();
            b = (JDBCPropertyBean)db.getConfig( "123" );
            // With autocommit on, each statement commits alone; if the version update fails, the
            // MailMessage row stays in place.
            c.setAutoCommit( true );
            s.executeUpdate( "INSERT INTO NextID_table VALUES( 'MailMessage', 10 )" );
            s.executeUpdate( "UPDATE NextID_table SET next_handle = 2055 WHERE class_name = 'db version'" );
            ps.println( "Upgrade: Completed step 2055" );
            return;
        } catch ( SQLException d ) {
            ps.println( "Upgrade: Failed step 2055 because of this exception: " + 
                        d.getClass().getName() + " with this message: " + d.getMessage() );
            d.printStackTrace();
            throw new DatabaseException( 1510, "Upgrade: Failed step 2055", d );
        } catch ( Exception e ) {
            ps.println( "Upgrade: Failed step 2055 because of this exception: " + 
                        e.getClass().getName() + " with this message: " + e.getMessage() );
            e.printStackTrace();
            throw new DatabaseException( 1510, "Upgrade: Failed step 2055", e );
        }
    }

    /**
     * Step 2056 rebuilds Class_def_table through a temp table: copy, convert link names to ids,
     * add new link types, add MailMessage, then swap by renaming and record version 2056.
     */
    private static void upgradeTo2056( DatabaseJDBC db, int databaseType, int databaseVersion, PrintStream ps )
      throws DatabaseException {
        if ( ps == null )
            ps = System.out;

        if ( databaseVersion >= 2056 ) {
            ps.println( "Upgrade: This database already was at the '2056' level" );
            return;
        }

        // Indexes are dropped before the rebuild, and this runs before the try, so its failures
        // are not wrapped in the step's DatabaseException.
        dropAllKnownIndexesForPG( db, ps, databaseVersion );

        ps.println( "Upgrade: About to upgrade the database to the '2056' level on " + 
                    new Date().toString() );
        ps.println( "Upgrade: Completing the new entries in the class definition table" );
        Connection c = null;
        Statement s = null;
        JDBCPropertyBean b = null;
        ResultSet rs = null;

        try {
            c = db.getRealConnection();
            s = c.createStatement();
            b = (JDBCPropertyBean)db.getConfig( "123" );
            c.setAutoCommit( true );

            // These ids are written into the link type columns as numbers, so they must match the
            // literal ids used below and in sourceLinks, destLinks and containerLinks.
            LinkIDMapper.addLinkMapping( "containment", 1 );
            LinkIDMapper.addLinkMapping( "draftContainment", 2 );
            LinkIDMapper.addLinkMapping( "bulletin", 3 );
            LinkIDMapper.addLinkMapping( "event", 4 );
            LinkIDMapper.addLinkMapping( "membership", 5 );
            LinkIDMapper.addLinkMapping( "subscription", 6 );
            LinkIDMapper.addLinkMapping( "subscriber", 7 );
            LinkIDMapper.addLinkMapping( "version", 8 );
            LinkIDMapper.addLinkMapping( "draftVersion", 9 );
            LinkIDMapper.addLinkMapping( "rendition", 10 );
            LinkIDMapper.addLinkMapping( "owner", 11 );
            LinkIDMapper.addLinkMapping( "modifiedBy", 12 );
            LinkIDMapper.addLinkMapping( "lockedBy", 13 );
            LinkIDMapper.addLinkMapping( "preferredVersion", 14 );
            LinkIDMapper.addLinkMapping( "preferredRendition", 15 );
            LinkIDMapper.addLinkMapping( "originalRendition", 16 );
            LinkIDMapper.addLinkMapping( "attachment", 17 );
            LinkIDMapper.addLinkMapping( "nativeMessage", 18 );
            LinkIDMapper.addLinkMapping( "messageThread", 19 );
            LinkIDMapper.addLinkMapping( "favorite", 20 );
            LinkIDMapper.addLinkMapping( "associatedCollection", 21 );
            // cloneMap is keyed by base class name and each value is a list of class names, which
            // the record update below walks.
            Map cloneMap = getCloneMap( s, b.getProviderName() );

            // These literals repeat the ids just registered with LinkIDMapper; changing one
            // mapping without its literal writes wrong link numbers.
            int bulletinID = 3;
            int attachmentID = 17;
            int nativeMessageID = 18;
            int threadID = 19;
            int favoriteID = 20;
            int associatedCollectionID = 21;

            // The new MailMessage class takes topClass+1 as its class_id, so this must be read
            // before any row is inserted into the temp table.
            int topClass = getHighestClassID( s, b.getProviderName() );

            try {
                // Both drops run in one try, so if the temp table is missing the second drop is
                // skipped; a leftover Class_def_table_to_be_dropped would then make the later
                // rename fail.
                s.executeUpdate( "DROP TABLE Class_def_table_temp" );
                s.executeUpdate( "DROP TABLE Class_def_table_to_be_dropped" );
            } catch ( SQLException sqle ) {
                ps.println( "Upgrade: assured that old temp Class_def table was not left over from previous attempt" );
            }

            // The temp table adds canBeRecord to the old column set; the copy below leaves it out,
            // so it stays null until the two canBeRecord updates run.
            StringBuilder createStatement = 
                new StringBuilder( "CREATE TABLE Class_Def_Table_temp( " + 
                                   "class_name VARCHAR( 64 ), class_id INTEGER, " + 
                                   "originalName VARCHAR( 64 ), instantiable INTEGER, " + 
                                   "system INTEGER, cloneable INTEGER, sourceLinkTypes VARCHAR( 2048 )," + 
                                   "destinationLinkTypes VARCHAR( 2048 )," + 
                                   "containerLinkTypes VARCHAR( 2048 ),canBeRecord INTEGER )" );

            // Take care of placement under Oracle tablespaces if needed
            if ( b.getProviderName().equals( "Oracle" ) ) { // Oracle
                // A null or empty tablespace leaves the table in the default tablespace.
                if ( b.getDataTablespace() != null && b.getDataTablespace().length() > 0 ) {
                    createStatement.append( " TABLESPACE " );
                    createStatement.append( b.getDataTablespace() );
                }
            }
            ps.println( "Upgrade: creating a temporary Class_Def table: " + createStatement );

            try {
                s.executeUpdate( createStatement.toString() );
            } catch ( SQLException sqle ) {
                ps.println( "Upgrade: Failed to create the temporary " + 
                            "Class_Def table using this command: " + createStatement );
                sqle.printStackTrace();
                throw new DatabaseException( 1510,
                                             "Upgrade: Failed to create the temporary " + 
                                             "Class_Def table because of this exception: " + 
                                             sqle.getClass().getName() + " with this message: " + 
                                             sqle.getMessage() );
            }

            String copyDataStatement = "INSERT INTO Class_Def_Table_temp( class_name, class_id, " + 
                "originalName, instantiable, system, cloneable, sourceLinkTypes, destinationLinkTypes, " + 
                "containerLinkTypes ) SELECT class_name, class_id, originalName, instantiable, system, " + 
                "cloneable, sourceLinkTypes, destinationLinkTypes, containerLinkTypes FROM Class_def_table";
            ps.println( "Upgrade: populating the temporary class def table: " + copyDataStatement );

            try {
                s.executeUpdate( copyDataStatement );
            } catch ( SQLException sqle ) {
                ps.println( "Upgrade: Failed to copy to the temporary " + 
                            "Class_Def table using this command: " + copyDataStatement );
                sqle.printStackTrace();
                throw new DatabaseException( 1510,
                                             "Upgrade: Failed to create the temporary " + 
                                             "Class_Def table because of this exception: " + 
                                             sqle.getClass().getName() + " with this message: " + 
                                             sqle.getMessage() );
            }

            // A single IN clause update marks every class name that can be a record
            StringBuilder recordUpdate = 
                new StringBuilder( "UPDATE Class_Def_Table_temp SET canBeRecord = 1 " + 
                                   "WHERE class_name IN (" );
            // didOne keeps commas only between quoted names. If no listed base name is in cloneMap
            // the statement ends as "IN ()", which most databases reject.
            boolean didOne = false;

            for ( Iterator iter=cloneMap.keySet().iterator(); iter.hasNext(); ) {
                String nextBaseName = (String)iter.next();

                // Only these base classes and their clones are allowed to be records; every other
                // class keeps canBeRecord = 0.
                if ( nextBaseName.equals( "Bulletin" ) || 
                     nextBaseName.equals( "Document" ) || 
                     nextBaseName.equals( "Version" ) || 
                     nextBaseName.equals( "Rendition" ) || 
                     nextBaseName.equals( "Calendar" ) || 
                     nextBaseName.equals( "Event" ) || 
                     nextBaseName.equals( "BulletinBoard" ) || 
                     nextBaseName.equals( "MailMessage" ) ) {
                    ArrayList baseAndClass = (ArrayList)cloneMap.get( nextBaseName );
                    for ( int i=0; i<baseAndClass.size(); i++ ) {
                        String nextClassName = (String)baseAndClass.get( i );
                        if ( didOne )
                            recordUpdate.append( "," );
                        didOne = true;
                        recordUpdate.append( "'" );
                        recordUpdate.append( nextClassName );
                        recordUpdate.append( "'" );
                    }                    
                }
            }
            recordUpdate.append( ")" );
            ps.println( "Upgrade: enabling records with this update: " + recordUpdate.toString() );

            // Reset all values to 0 so that the records can then be set to 1 using IN
            s.executeUpdate( "UPDATE Class_Def_Table_temp SET canBeRecord = 0" );
            s.executeUpdate( recordUpdate.toString() );

            ps.println( "Upgrade: Updated other class definition data" );

            ArrayList updateStrings = new ArrayList();
            // Link names are read from the old table while the new values go to the temp table, so
            // rows added to the temp table are never read back here.
            rs = s.executeQuery( "SELECT class_name, originalName, sourceLinkTypes, " + 
                                 "destinationLinkTypes, containerLinkTypes FROM Class_Def_Table" );
            while ( rs.next() ) {
                String class_name = rs.getString( "class_name" );
                String originalClassName = rs.getString( "originalName" );
                String sourceLinkTypes = rs.getString( "sourceLinkTypes" );
                String destinationLinkTypes = rs.getString( "destinationLinkTypes" );
                String containerLinkTypes = rs.getString( "containerLinkTypes" );

                // Each result is a comma separated id list, and it may be empty when a class has
                // no links of that kind.
                String sourceLinkNumbers = linkNameStringToIDString( sourceLinkTypes );
                String destLinkNumbers = linkNameStringToIDString( destinationLinkTypes );
                String containerLinkNumbers = linkNameStringToIDString( containerLinkTypes );

                // Matching is on originalName, so cloned classes get the same additions as their
                // base class. Each addition starts with a comma, so an empty list becomes e.g.
                // ",17,18,20".
                if ( originalClassName.equals( "Document" ) ) {
                    // Documents can be destinations for an attachment,
                    // a native message or a favorite
                    destLinkNumbers += "," + attachmentID + "," + nativeMessageID + "," + favoriteID;

                    // Documents can be contained as an attachment or a native message
                    containerLinkNumbers += "," + attachmentID + "," + nativeMessageID;
                } else if ( originalClassName.equals( "Collection" ) ) {
                    // Collections can be favorited and associated with a group
                    destLinkNumbers += "," + favoriteID + "," + associatedCollectionID;
                } else if ( originalClassName.equals( "User" ) ) {
                    // Users can favorite objects, have associated collections and be favorited
                    sourceLinkNumbers += "," + favoriteID + "," + associatedCollectionID;
                    destLinkNumbers += "," + favoriteID;
                } else if ( originalClassName.equals( "Group" ) ) {
                    // Groups can have associated collections and be favorited
                    sourceLinkNumbers += "," + associatedCollectionID;
                    destLinkNumbers += "," + favoriteID;
                } else if ( originalClassName.equals( "Version" ) ) {
                    // Versions can be favorited
                    destLinkNumbers += "," + favoriteID;
                } else if ( originalClassName.equals( "Rendition" ) ) {
                    // Renditions can be favorited
                    destLinkNumbers += "," + favoriteID;
                } else if ( originalClassName.equals( "Calendar" ) ) {
                    // Calendars can be favorited
                    destLinkNumbers += "," + favoriteID;
                } else if ( originalClassName.equals( "Event" ) ) {
                    // Events can be favorited
                    destLinkNumbers += "," + favoriteID;
                } else if ( originalClassName.equals( "SavedQuery" ) ) {
                    // Saved queries can be favorited
                    destLinkNumbers += "," + favoriteID;
                } else if ( originalClassName.equals( "BulletinBoard" ) ) {
                    // Bulletin boards can be favorited
                    destLinkNumbers += "," + favoriteID;
                } else if ( originalClassName.equals( "Bulletin" ) ) {
                    // Bulletins can be the source of bulletin links
                    sourceLinkNumbers += "," + bulletinID;

                    // Bulletins can be favorited like any other object
                    destLinkNumbers += "," + favoriteID;
                } else if ( originalClassName.equals( "URL" ) ) {
                    // URLs can be favorited
                    destLinkNumbers += "," + favoriteID;
                }

                // The column order in the update is destination, container, source; a class with
                // all three lists empty gets no update and keeps the link names copied from the
                // old table.
                StringBuilder updateStatement = new StringBuilder( "UPDATE Class_Def_Table_temp SET " );
                didOne = false;

                if ( destLinkNumbers.length() > 0 ) {
                    updateStatement.append( "destinationLinkTypes = '" );
                    updateStatement.append( destLinkNumbers );
                    updateStatement.append( "'" );
                    didOne = true;
                }

                if ( containerLinkNumbers.length() > 0 ) {
                    if ( didOne )
                        updateStatement.append( "," );
                    updateStatement.append( "containerLinkTypes = '" );
                    updateStatement.append( containerLinkNumbers );
                    updateStatement.append( "'" );
                    didOne = true;
                }

                if ( sourceLinkNumbers.length() > 0 ) {
                    if ( didOne )
                        updateStatement.append( "," );
                    updateStatement.append( "sourceLinkTypes = '" );
                    updateStatement.append( sourceLinkNumbers );
                    updateStatement.append( "'" );
                    didOne = true;
                }

                // The WHERE clause uses class_name, not originalName, so each update touches only
                // its own row.
                if ( didOne ) {
                    updateStatement.append( " WHERE class_name = '" );
                    updateStatement.append( class_name );
                    updateStatement.append( "'" );
                    updateStrings.add( updateStatement.toString() );
                }
            } // end while ResultSet
            rs.close();
            rs = null;

            // MailMessage link ids: source 6,11,12,17,18,19, destination 1,17,19,20, container
            // 1,17. These must stay in line with the mappings above.
            String sourceLinks = "'6,11,12," + attachmentID + "," + nativeMessageID + "," + 
                threadID + "'";
            String destLinks = "'1," + attachmentID + "," + threadID + "," + favoriteID + "'";
            String containerLinks = "'1," + attachmentID + "'";

            // Add the class definition for MailMessage
            updateStrings.add( "INSERT INTO Class_Def_Table_temp VALUES( 'MailMessage', " + 
                               (topClass+1) + ", 'MailMessage', 1, 1, 1, " + sourceLinks + ", " + 
                               destLinks + ", " + containerLinks + ", 1 )" );

            // Versions and Renditions have no container link types
            updateStrings.add( "UPDATE Class_Def_Table_temp SET containerLinkTypes = '' " + 
                               "WHERE class_name IN ( 'Version', 'Rendition' )" );

            // Mark these classes as non-cloneable
            updateStrings.add( "UPDATE Class_Def_Table_temp SET cloneable = 0 " + 
                               "WHERE class_name IN ( 'User', 'Group', 'Version', 'Rendition', 'Subscription' )" );

            ps.println( "Upgrade: updating class_def_table information to the temp table" );
            // Updates run in list order, and the order matters: per class updates first, then the
            // MailMessage insert, then the two overrides.
            for ( int i=0; i<updateStrings.size(); i++ ) {
                String nextUpdate = (String)updateStrings.get( i );
                ps.println( "Upgrade: running this update: " + nextUpdate );
                s.executeUpdate( nextUpdate );
            }

            ps.println( "Upgrade: Successfully populated the temporary Class_def_table.  Renaming" );

            try {
                // The old table is renamed out of the way first so the temp table can take its
                // name; if this fails, both tables are still there and the original is unchanged.
                renameDatabase( s, "Class_def_table", "Class_def_table_to_be_dropped", ps, b.getProviderName() );
            } catch ( SQLException sqle ) {
                ps.println( "Upgrade: Failed to rename Class_def_table to Class_def_table_to_be_dropped.  " + 
                            "Leaving them both in place" );
                sqle.printStackTrace();
                throw new DatabaseException( 1510,
                                             "Upgrade: Failed to rename Class_def_table to " + 
                                             "Class_def_table_to_be_dropped because of this " + 
                                             "exception: " + sqle.getClass().getName() + 
                                             " with this message: " + sqle.getMessage() );
            }

            try {
                // If this fails, the old data sits under Class_def_table_to_be_dropped and no
                // table is named Class_def_table.
                renameDatabase( s, "Class_def_table_temp", "Class_def_table", ps, b.getProviderName() );
            } catch ( SQLException sqle ) {
                ps.println( "Upgrade: Failed to rename the new Class_def_table_temp to Class_def_table.  " + 
                            "Leaving them both in place.  The table named Link_table_to_be_dropped is " + 
                            "your good DS 3.x link table" );
                sqle.printStackTrace();
                throw new DatabaseException( 1510,
                                             "Upgrade: Failed to rename Class_def_table_temp to " + 
                                             "Class_def_table because of this exception: " + 
                                             sqle.getClass().getName() + " with this message: " + 
                                             sqle.getMessage() );
            }

            ps.println( "Upgrade: Successfully named the new DS 4.0 Class_def table to 'Class_def_table'.  " + 
                        "Dropping Class_def_table_to_be_dropped" );
            try {
                // The old table is dropped only after the new one holds the name. A failed drop
                // still fails the step before the version is updated, so the next run repeats the
                // whole step.
                s.executeUpdate( "DROP TABLE Class_def_table_to_be_dropped" );
            } catch ( SQLException sqle ) {
                ps.println( "Upgrade: Failed to drop table Class_def_table_to_be_dropped.  It is not needed anymore" );
                sqle.printStackTrace();
                throw new DatabaseException( 1510,
                                             "Upgrade: Failed to drop table Class_def_table_to_be_dropped " + 
                                             "because of this exception: " + sqle.getClass().getName() + 
                                             " with this message: " + sqle.getMessage() );
            }
            // The version is recorded last, so any earlier failure leaves it below 2056 and the
            // step runs again.
            s.executeUpdate( "UPDATE NextID_table SET next_handle = 2056 WHERE class_name = 'db version'" );
            ps.println( "Upgrade: Completed step 2056" );
            return;
        } catch ( SQLException d ) {
            ps.println( "Upgrade: Failed step 2056 because of this exception: " + 
                        d.getClass().getName() + " with this message: " + d.getMessage() );
            d.printStackTrace();
            throw new DatabaseException( 1510, "Upgrade: Failed step 2056", d );
        } catch ( Exception e ) {
            ps.println( "Upgrade: Failed step 2056 because of this exception: " + 
                        e.getClass().getName() + " with this message: " + e.getMessage() );
            e.printStackTrace();
            throw new DatabaseException( 1510, "Upgrade: Failed step 2056", e );
        }
    }
}
