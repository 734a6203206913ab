package com.cymelia.docushare.db.jdbc;
import com.cymelia.docushare.db.DatabaseException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class setupDatabase {

    //==================
    //  Upgrade methods
    //==================

   /**
   * Step 7712: move the Remote_DN values from DSProp_table into a new
   * Remote_DN column of DSObject_table.
   */
   private static void upgradeTo7712( DatabaseJDBC db,
       int crtDatabaseType, int thisDBDataVersionNumber,
       PrintStream out )
   throws DatabaseException {

      if ( out == null )
         out = System.out;

      // Each upgradeTo method is skipped when the stored version is already at or past its number,
      // so steps can be called in order against any starting version.
      if ( thisDBDataVersionNumber >= 7712 ) {
         out.println( "Upgrade: This database already was at "
                     + "the '7712' level" );

      } else {

         out.println(
           "Upgrade: About to upgrade the database to the '7712' level on "
              + new Date().toString() );
         out.println( "Upgrade: Move the Remote_DN column to DSObject_table");


         Connection conn = null;
         Statement stmt = null;
         JDBCPropertyBean conf = null;
         try {
            // The argument "123" is passed as given; the result must be a JDBCPropertyBean or the
            // cast throws, and that is reported as a failed step.
            conf = ( JDBCPropertyBean )db.getConfig("123");
            conn = db.getRealConnection();
            stmt = conn.createStatement();


            /*
            * If PropColumnMap already maps remote_DN to the Remote_DN column,
            * this step has already run.
            */
            conn.setAutoCommit( true );
            boolean haveColumn = false;
            ResultSet rs = null;
            // Any error in this probe, such as a missing PropColumnMap table, counts as "not yet
            // done" and the migration goes ahead.
            try {
               String query = "SELECT * FROM PropColumnMap WHERE className = 'User' AND propDescName = 'remote_DN' AND columnName = 'Remote_DN'";
               rs = stmt.executeQuery( query );
               if ( rs.next() ) {
                  haveColumn = true;
               }
            } catch ( Exception ex ) {
               haveColumn = false;
            } finally {
               if ( rs != null )
                  try { rs.close(); } catch ( SQLException ex ) { /*ignore*/ }
            }

            if ( haveColumn ) { //==================================================
               out.println(
                 "Upgrade: It's already there, no action.");

            } else { //==================================================

               /*
               * FIRST STEP: Add the new column to the DSObject_table.
               * No data being moved yet.  Driver dependent.
               */
               String query = null;
               // Provider names are compared case-sensitively; a provider outside these six leaves
               // query null, and executeUpdate(null) then throws, failing the whole step.
               if ( conf.getProviderName().equals("SQLServer") ||
                    conf.getProviderName().equals("MSDE") ) {
                  query = "ALTER TABLE DSObject_table ADD Remote_DN NVARCHAR( 256 )";

               } else if ( conf.getProviderName().equals("postgresql") ||
                    conf.getProviderName().equals("DB2") ||
                    conf.getProviderName().equals("MySQL") ) {
                  query = "ALTER TABLE DSObject_table ADD COLUMN Remote_DN VARCHAR( 256 )";

               } else if ( conf.getProviderName().equals("Oracle") ) {
                  query = "ALTER TABLE DSObject_table ADD ( Remote_DN VARCHAR2( 256 CHAR ) )";
               }
               out.println( "Upgrade: about to run this to add the column to the dsobject table: " + query );
               stmt.executeUpdate( query );


               /*
               * 2ND STEP: Add temporary indexes to speed up the move,
               * dropping any left over from a previous attempt first.
               */
               out.println( "Upgrade: about to add two temporary indexes" );
               try {
                  if ( conf.getProviderName().equals("SQLServer") ||
                       conf.getProviderName().equals("MSDE") ) {
                     stmt.executeUpdate( "DROP INDEX DSProp_table.DSProp_temp1" );
                  } else if ( conf.getProviderName().equals("MySQL") ) {
                     stmt.executeUpdate( "DROP INDEX DSProp_temp1 ON DSProp_table" );
                  } else {
                     stmt.executeUpdate( "DROP INDEX DSProp_temp1" );
                  }
               } catch ( SQLException sqle ) {
                  // A failed DROP INDEX here is expected on a first run, because the index is only
                  // left over from an earlier failed attempt; the statement and connection are
                  // replaced so the next statement starts on a fresh connection.
                  stmt.close();
                  conn.close();
                  conn = db.getRealConnection();
                  stmt = conn.createStatement();
               }
               try {
                  if ( conf.getProviderName().equals("SQLServer") ||
                       conf.getProviderName().equals("MSDE") ) {
                     stmt.executeUpdate( "DROP INDEX DSProp_table.DSProp_temp2" );
                  } else if ( conf.getProviderName().equals("MySQL") ) {
                     stmt.executeUpdate( "DROP INDEX DSProp_temp2 ON DSProp_table" );
                  } else {
                     stmt.executeUpdate( "DROP INDEX DSProp_temp2" );
                  }
               } catch ( SQLException sqle ) {
                  stmt.close();
                  conn.close();
                  conn = db.getRealConnection();
                  stmt = conn.createStatement();
               }
               try {
                  // The indexes on handle_id and propName serve the correlated subquery and the
                  // DELETE below; without them the move still runs, only slower, so a failure here
                  // is only reported.
                  stmt.executeUpdate( "CREATE INDEX DSProp_temp1 ON DSProp_table( handle_id )" );
                  stmt.executeUpdate( "CREATE INDEX DSProp_temp2 ON DSProp_table( propName )" );
               } catch ( SQLException sqle ) {
                  out.println( "Upgrade: Failed to create the temp indexes because of this exception: "
                               + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
                  out.println( "Never mind, going on without it." );
                  stmt.close();
                  conn.close();
                  conn = db.getRealConnection();
                  stmt = conn.createStatement();
               }
               out.println( "Upgrade: finished creating temporary indexes" );


               /*
               * 3RD STEP: Map the property to the new column, move the old
               * field data into it and delete it from DSProp_table.
               */
               try {
                  // The two PropColumnMap rows, the copy and the delete commit together, so a
                  // failure leaves remote_DN in DSProp_table and no mapping row; the haveColumn
                  // check then sees nothing and a rerun repeats the whole step, including the
                  // column add.
                  conn.setAutoCommit( false );
                  stmt.executeUpdate( "INSERT INTO PropColumnMap VALUES( 'User', 'remote_DN', 'Remote_DN' )" );
                  stmt.executeUpdate( "INSERT INTO PropColumnMap VALUES( 'Group', 'remote_DN', 'Remote_DN' )" );
                  // The correlated subquery sets Remote_DN to NULL for every DSObject_table row
                  // without a remote_DN property, and the UPDATE fails if one handle_id has more
                  // than one remote_DN row.
                  query = "UPDATE DSObject_table SET Remote_DN = "
                                            + "( SELECT DSProp_table.stringVal FROM DSProp_table "
                                            + "WHERE DSObject_table.handle_id = DSProp_table.handle_id "
                                            + "AND DSProp_table.propName = 'remote_DN' )";
                  out.println( "Update:  moving the values of the 'Remote_DN' field : " + query );
                  stmt.executeUpdate( query );
                  stmt.executeUpdate( "DELETE FROM DSProp_table WHERE propName = 'remote_DN'" );
                  conn.commit();
                  conn.setAutoCommit( true );
               } catch ( SQLException sqle ) {
                  // Rollback undoes only this transaction; the ALTER TABLE and the temporary
                  // indexes were already run with autocommit on and stay, so a rerun of the column
                  // add may fail against the existing column.
                  conn.rollback();
                  conn.setAutoCommit( true );
                  throw sqle;
               }


               /*
               * 4TH STEP: Drop the temporary indexes again.
               */
               out.println( "Upgrade: about to drop temporary indexes." );
               // Failing to drop the temporary indexes does not fail the step; they stay in
               // DSProp_table until a later attempt's step 2 drops them.
               try {
                  if ( conf.getProviderName().equals("SQLServer") ||
                       conf.getProviderName().equals("MSDE") ) {
                     stmt.executeUpdate( "DROP INDEX DSProp_table.DSProp_temp1" );
                  } else if ( conf.getProviderName().equals("MySQL") ) {
                     stmt.executeUpdate( "DROP INDEX DSProp_temp1 ON DSProp_table" );
                  } else {
                     stmt.executeUpdate( "DROP INDEX DSProp_temp1" );
                  }
               } catch ( SQLException sqle ) {
                  out.println( "Upgrade: Failed to drop the index because of this exception: "
                               + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
                  out.println( "Never mind, just keep going." );
                  stmt.close();
                  conn.close();
                  conn = db.getRealConnection();
                  stmt = conn.createStatement();
               }
               try {
                  if ( conf.getProviderName().equals("SQLServer") ||
                       conf.getProviderName().equals("MSDE") ) {
                     stmt.executeUpdate( "DROP INDEX DSProp_table.DSProp_temp2" );
                  } else if ( conf.getProviderName().equals("MySQL") ) {
                     stmt.executeUpdate( "DROP INDEX DSProp_temp2 ON DSProp_table" );
                  } else {
                     stmt.executeUpdate( "DROP INDEX DSProp_temp2" );
                  }
               } catch ( SQLException sqle ) {
                  out.println( "Upgrade: Failed to drop the index because of this exception: "
                               + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
                  out.println( "Never mind, just keep going." );
                  stmt.close();
                  conn.close();
                  conn = db.getRealConnection();
                  stmt = conn.createStatement();
               }
               out.println( "Upgrade: finished dropping temporary indexes." );
            }

            // Recording 7712 in NextID_table runs on both branches, so a rerun that finds the
            // mapping already present still raises the stored version; it happens outside the
            // step-3 transaction, on whatever connection is current after any reconnects.
            stmt.executeUpdate( "UPDATE NextID_table SET next_handle = 7712 WHERE class_name = 'db version'" );

         } catch (Exception e) {
            out.println( "Upgrade: Failed step 7712 because of this exception: " + e.getClass().getName()
                               + " with this message: " + e.getMessage() );
            e.printStackTrace();
            throw new DatabaseException( 1510,
                     "Upgrade: Failed step 7712", e);
         } finally {
            if ( stmt != null ) {
               try { stmt.close(); } catch ( SQLException sqle ) { /*ignore*/ }
            }
            if ( conn != null ) {
               try { conn.close(); } catch ( SQLException sqle ) { /*ignore*/ }
            }
         }
         out.println( "Upgrade: Completed step 7712" );
      }
   } // method


   /** Step 7713: adjust indexes.
    */
   private static void upgradeTo7713( DatabaseJDBC db, int crtDatabaseType,
        int thisDBDataVersionNumber, PrintStream out,
        List<String> delayedIndexes )
   throws DatabaseException {

      if ( out == null )
         out = System.out;

      if ( thisDBDataVersionNumber >= 7713 ) {
         out.println( "Upgrade: This database already was at "
                     + "the '7713' level" );
      } else {
         out.println(
           "Upgrade: About to upgrade the database to the '7713' level on "
             + new Date().toString() );
         out.println( "Upgrade: Adding index changes.");

         Connection conn = null;
         Statement stmt = null;
         JDBCPropertyBean conf = null;
         try {
            conf = ( JDBCPropertyBean )db.getConfig( "123" );
            conn = db.getRealConnection();
            stmt = conn.createStatement();


            // The link_source_id index is dropped and re-created with the
            // columns ( source_id, linktype, destination_isDeleted, destination_id ).
            // Both statements are only queued here; they run at the end of the upgrade.

            conn.setAutoCommit( true );
            String query = null;
            if ( conf.getProviderName().equals("SQLServer") ||
                 conf.getProviderName().equals("MSDE") ) {
               query = "DROP INDEX Link_table.link_source_id";

            } else if ( conf.getProviderName().equals("MySQL") ) {
               query = "DROP INDEX link_source_id ON Link_table";

            } else {
               query = "DROP INDEX link_source_id";
            }
            out.println( "Upgrade: about to revise definition of the Link_table.link_source_id index - add will be done at the end of the upgrade." );
            out.println( "Upgrade: adding this drop: " + query );
            // The drop and re-create of link_source_id are only appended to delayedIndexes and not
            // run here, so the caller must run them in list order, drop before create, or the
            // create fails on the existing name.
            delayedIndexes.add( query );

            query = "CREATE INDEX link_source_id ON Link_table ( source_id, linktype, destination_isDeleted, destination_id )";
            out.println( "Upgrade: replacing with this definition: " + query );
            delayedIndexes.add( query );

            // This index is added right away; a failure is only reported.
            try {
               // Unlike link_source_id, this index is created at once; a failure, such as the
               // index already existing on a rerun, does not stop the version from being raised to
               // 7713.
               query = "CREATE INDEX isDel_handle_id ON isDeleted_table( handle_id )";
               out.println( "Upgrade: about to add new index isDeleted_table.isDel_handle_id." );
               stmt.executeUpdate( query );
               out.println( "Upgrade: finished adding isDeleted_table.isDel_handle_id" );
            } catch ( SQLException sqle ) {
               out.println( "Upgrade: Failed to add isDel_handle_id because of this exception: "
                               + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
               out.println( "Just keep going.  You will need to add the index by hand, or run resetIndexes" );
            }

            // The version is raised even if isDel_handle_id could not be created, and before the
            // delayed link_source_id statements have run.
            query = "UPDATE NextID_table SET next_handle = 7713 WHERE class_name = 'db version'";
            stmt.executeUpdate( query );

         } catch ( Exception e ) {
            out.println( "Upgrade: Failed step 7713 because of this exception: " + e.getClass().getName()
                            + " with this message: " + e.getMessage() );
            e.printStackTrace();
            throw new DatabaseException( 1510,
                  "Upgrade: Failed step 7713", e);
         } finally {
            if ( stmt != null ) {
               try { stmt.close(); } catch ( SQLException sqle ) { /*ignore*/ }
            }
            if ( conn != null ) {
               try { conn.close(); } catch ( SQLException sqle ) { /*ignore*/ }
            }
         }
         out.println( "Upgrade: Completed step 7713" );
      }
   } // method



   /** Step 7714: add temporary tables
    * and indexes to the temporary tables.
    */
   private static void upgradeTo7714( DatabaseJDBC db,
       int crtDatabaseType, int thisDBDataVersionNumber,
       PrintStream out )
   throws DatabaseException {

      if ( out == null )
         out = System.out;

      if ( thisDBDataVersionNumber >= 7714 ) {
         out.println( "Upgrade: This database already was at "
                     + "the '7714' level" );
      } else {
         out.println(
           "Upgrade: About to upgrade the database to the '7714' level on "
              + new Date().toString() );
         out.println( "Upgrade: Adding temp tables and their indexes.");


         Connection conn = null;
         Statement stmt = null;
         JDBCPropertyBean conf = null;
         try {
            conf = ( JDBCPropertyBean )db.getConfig("123");
            conn = db.getRealConnection();
            stmt = conn.createStatement();


            String[] tableNames = new String[] {
                                  "deleteObjectTempData",
                                  "expungeObjectTempData",
                                  "restoreObjectTempData",
                                  "replaceACLTempData",
                                  "replaceOwnerTempData",
                                  "modifyACLTempData",

                                  // and bg versions
                                  "deleteObjectTempDataBG",
                                  "expungeObjectTempDataBG",
                                  "restoreObjectTempDataBG",
                                  "replaceACLTempDataBG",
                                  "replaceOwnerTempDataBG",

                                  };
            // Each table is dropped and recreated, so any rows left from an earlier run are
            // discarded; this makes the step repeatable after a partial failure.
            for ( int i = 0; i < tableNames.length; i++ ) {
               String globalTableName = tableNames[i];

               /*
               * FIRST STEP: Drop the tables, if there, then start over
               * on a fresh connection.
               */
               try {
                  stmt.executeUpdate( "DROP TABLE " + globalTableName );
               } catch ( SQLException sqle ) {
                  //in case it wasn't there...
                  out.println( "Upgrade: assured that old table "
                     + globalTableName + " was not left over from previous attempt" );
               }

               // The connection is replaced after every drop attempt, successful or not, so a
               // failed DROP cannot affect the CREATE statements that follow.
               stmt.close();
               conn.close();
               conn = db.getRealConnection();
               stmt = conn.createStatement();


               /*
               * SECOND STEP: Create the tables, according to the type.
               */
               String query = null;
               // The three ACL tables carry an extra owner column; all tables share target_id,
               // internal_objects_parent and levelNumber, which the three indexes below rely on.
               if ( globalTableName.equals( "modifyACLTempData" ) ||
                    globalTableName.equals( "replaceACLTempData" ) ||
                    globalTableName.equals( "replaceACLTempDataBG" ) ) {

                  // For an unlisted provider query stays null and the step fails at executeUpdate;
                  // Oracle uses INTEGER columns and leaves target_id nullable.
                  if ( conf.getProviderName().equals("SQLServer") ||
                       conf.getProviderName().equals("MSDE") ) {
                     query = "CREATE TABLE " + globalTableName
                       + "( target_id BIGINT NOT NULL, owner BIGINT, internal_objects_parent BIGINT, levelNumber INTEGER )";

                  } else if ( conf.getProviderName().equals("postgresql") ||
                       conf.getProviderName().equals("DB2") ||
                       conf.getProviderName().equals("MySQL") ) {
                     query = "CREATE TABLE " + globalTableName
                       + "( target_id BIGINT NOT NULL, owner BIGINT, internal_objects_parent BIGINT, levelNumber INTEGER )";

                  } else if ( conf.getProviderName().equals("Oracle") ) {
                     query = "CREATE TABLE " + globalTableName
                       + "( target_id INTEGER, owner INTEGER, internal_objects_parent INTEGER, levelNumber INTEGER )";
                  }

               } else {
                  // Case for everything but the ACL tables...

                  if ( conf.getProviderName().equals("SQLServer") ||
                       conf.getProviderName().equals("MSDE") ) {
                     query = "CREATE TABLE " + globalTableName
                       + "( target_id BIGINT NOT NULL, internal_objects_parent BIGINT, levelNumber INTEGER )";

                  } else if ( conf.getProviderName().equals("postgresql") ||
                       conf.getProviderName().equals("DB2") ||
                       conf.getProviderName().equals("MySQL") ) {
                     query = "CREATE TABLE " + globalTableName
                       + "( target_id BIGINT NOT NULL, internal_objects_parent BIGINT, levelNumber INTEGER )";

                  } else if ( conf.getProviderName().equals("Oracle") ) {
                     query = "CREATE TABLE " + globalTableName
                       + "( target_id INTEGER, internal_objects_parent INTEGER, levelNumber INTEGER )";
                  }
               }
               out.println( "About to create this table: " + query );
               stmt.executeUpdate( query );
               out.println( "Created this table: " + query );



               /*
               * NEXT STEP: Create the three indexes on each table.
               */
               // target_id
               query = "CREATE INDEX " + globalTableName + "1_idx ON " + globalTableName + "( target_id )";
               out.println( "About to create this index: " + query );
               stmt.executeUpdate( query );
               out.println( "Created this index: " + query );

               // levelNumber
               query = "CREATE INDEX " + globalTableName + "2_idx ON " + globalTableName + "( levelNumber )";
               out.println( "About to create this index: " + query );
               stmt.executeUpdate( query );
               out.println( "Created this index: " + query );

               // internal_objects_parent
               query = "CREATE INDEX " + globalTableName + "3_idx ON " + globalTableName + "( internal_objects_parent )";
               out.println( "About to create this index: " + query );
               stmt.executeUpdate( query );
               out.println( "Created this index: " + query );
            }


            // The version is written only after all 11 tables and their 33 indexes exist, since
            // any failure above throws before this line.
            String query = "UPDATE NextID_table SET next_handle = 7714 WHERE class_name = 'db version'";
            stmt.executeUpdate( query );

         } catch ( Exception e ) {
            out.println( "Upgrade: Failed step 7714 because of this exception: " + e.getClass().getName()
                            + " with this message: " + e.getMessage() );
            e.printStackTrace();
            throw new DatabaseException( 1510,
                  "Upgrade: Failed step 7714", e);
         } finally {
            if ( stmt != null ) {
               try { stmt.close(); } catch ( SQLException sqle ) { /*ignore*/ }
            }
            if ( conn != null ) {
               try { conn.close(); } catch ( SQLException sqle ) { /*ignore*/ }
            }
         }
         out.println( "Upgrade: Completed step 7714" );
      }
   } // method



   /**
   * Step 7715: make Subscription.rulesEnabled a non-visible property.
   */
   private static void upgradeTo7715( DatabaseJDBC db,
       int crtDatabaseType, int thisDBDataVersionNumber,
       PrintStream out )
   throws DatabaseException {

      if ( out == null )
         out = System.out;

      if ( thisDBDataVersionNumber >= 7715 ) {
         out.println( "Upgrade: This database already was at "
                     + "the '7715' level" );

      } else {

         out.println(
           "Upgrade: About to upgrade the database to the '7715' level on "
              + new Date().toString() );
         out.println( "Upgrade: Making DSSubscription.rulesEnabled "
             + "into a non-visible property.");


         Connection conn = null;
         Statement stmt = null;
         JDBCPropertyBean conf = null;
         try {
            conf = ( JDBCPropertyBean )db.getConfig( "123" );
            conn = db.getRealConnection();
            stmt = conn.createStatement();


            // Hiding the property and raising the version to 7715 commit as one unit, so a failure
            // leaves the version unchanged and the step can be rerun.
            conn.setAutoCommit( false );
            String query = null;
            query = "UPDATE propdesc_table SET visible = 0 "
                                + "WHERE classname = 'Subscription' AND name = 'rulesEnabled'";
            stmt.executeUpdate( query );

            query = "UPDATE NextID_table SET next_handle = 7715 WHERE class_name = 'db version'";
            stmt.executeUpdate( query );

            conn.commit();
            conn.setAutoCommit( true );


         } catch ( Exception e ) {
            try {
               // conn is non-null here unless getConfig or getRealConnection threw; a
               // NullPointerException from conn at this point would replace the original
               // exception.
               conn.rollback();
               conn.setAutoCommit( true );
            } catch ( SQLException sqle ) { /*ignore*/ }
            out.println( "Upgrade: Failed step 7715 because of this exception: " + e.getClass().getName()
                            + " with this message: " + e.getMessage() );
            e.printStackTrace();
            throw new DatabaseException( 1510,
                     "Upgrade: Failed step 7715", e);
         } finally {
            if ( stmt != null ) {
               try { stmt.close(); } catch ( SQLException sqle ) { /*ignore*/ }
            }
            if ( conn != null ) {
               try { conn.close(); } catch ( SQLException sqle ) { /*ignore*/ }
            }
         }
         out.println( "Upgrade: Completed step 7715" );
      }
   } // method


   /**
   * Step 7716: for subscriptions that aren't addVersionOnly and include
   * the create event (mask 4), also set the 0x800 event flag.
   */
   private static void upgradeTo7716( DatabaseJDBC db,
       int crtDatabaseType, int thisDBDataVersionNumber,
       PrintStream out )
   throws DatabaseException {

      if ( out == null )
         out = System.out;

      if ( thisDBDataVersionNumber >= 7716 ) {
         out.println( "Upgrade: This database already was at "
                     + "the '7716' level" );

      } else {

         out.println(
           "Upgrade: About to upgrade the database to the '7716' level on "
              + new Date().toString() );
         out.println( "Upgrade: Updating event mask for Something Added subscriptions.");


         Connection conn = null;
         Statement stmt = null;
         JDBCPropertyBean conf = null;
         ResultSet rs = null;
         PreparedStatement ps = null;
         try {
            conf = ( JDBCPropertyBean )db.getConfig( "123" );
            conn = db.getRealConnection();


            /*
            * Collect the new event masks first, keyed by subscription,
            * then write them back in batches.
            */
            HashMap updateMap =
               new HashMap();
            long createsMask = 4L;
            stmt = conn.createStatement();
            conn.setAutoCommit( true );
            try {
               String query = "SELECT subscription, eventTypes FROM subscription_table WHERE addVersionOnly = 0";
               rs = stmt.executeQuery( query );
               while ( rs.next() ) {
                  long crtEvents = rs.getLong( "eventTypes" );
                  // Rows qualify only with bit 4 set and 0x800 clear; for example, eventTypes 5
                  // becomes 5 | 0x800 = 2053, while 2053 is skipped, so rerunning changes nothing.
                  if ( ( crtEvents & createsMask ) == 0 )
                     continue;
                  if ( ( crtEvents & 0x800L ) != 0 )
                     continue;
                  long newEvents = crtEvents | 0x800L;
                  long sub = rs.getLong( "subscription" );
                  updateMap.put( new Long( sub ), new Long( newEvents ) );
                  out.println( "Upgrade: Updating this: " + sub + ", " + crtEvents + ", " + newEvents );
               }
            } catch ( Exception e ) {
               out.println( "Upgrade: Problem reading subscription table because of this exception: "
                           + e.getClass().getName() + " with this message: " + e.getMessage() );
               e.printStackTrace();
               throw new DatabaseException( 1510,
                           "Problem reading subscription table", e );

            } finally {
               if ( rs != null )
                  try { rs.close(); } catch ( SQLException ex ) { /*ignore*/ }
            }

            // With nothing to change, no transaction is opened and only the version row is
            // updated.
            if ( updateMap.size() > 0 ) {
               ps = conn.prepareStatement( "UPDATE subscription_table SET eventTypes = ? WHERE subscription = ?" );
               try {
                  int chunkCount = 0;
                  conn.setAutoCommit( false );
                  Iterator iter = updateMap.keySet().iterator();
                  while ( iter.hasNext() ) {
                     Long sub = ( Long )iter.next();
                     long newMask = ( ( Long )updateMap.get( sub ) ).longValue();
                     ps.setLong( 1, newMask );
                     ps.setLong( 2, sub.longValue() );
                     ps.addBatch();
                     chunkCount++;

                     // A batch runs each time conf.getBatchSize() rows have been queued; for
                     // example, 250 entries with a batch size of 100 give batches of 100, 100 and
                     // 50. A batch size of 0 or less never matches, so everything runs in the
                     // final batch.
                     if ( chunkCount == conf.getBatchSize() ) {
                        out.println( "Upgrade: doing batch of " + chunkCount + " updates" );
                        ps.executeBatch();
                        out.println( "Upgrade: Successfully executed the batch." );
                        chunkCount = 0;
                     }
                  }
                  if ( chunkCount > 0 ) {
                     out.println( "Upgrade: doing batch of " + chunkCount + " updates" );
                     ps.executeBatch();
                     out.println( "Upgrade: Successfully executed the batch." );
                  }
                  // All batches commit together, so on a failure rollback leaves no event mask
                  // changed.
                  conn.commit();
                  conn.setAutoCommit( true );
               } catch ( Exception e ) {
                  try {
                     conn.rollback();
                     conn.setAutoCommit( true );
                  } catch ( SQLException sqle ) { /*ignore*/ }
                  out.println( "Upgrade: Problem updating subscription table because of this exception: "
                               + e.getClass().getName() + " with this message: " + e.getMessage() );
                  e.printStackTrace();
                  throw new DatabaseException( 1510,
                               "Problem updating subscription table", e );
               }
            }


            // This runs with autocommit back on, after the mask transaction has committed, so the
            // version only moves once the masks are stored.
            String query = "UPDATE NextID_table SET next_handle = 7716 WHERE class_name = 'db version'";
            stmt.executeUpdate( query );

         } catch ( Exception e ) {
            out.println( "Upgrade: Failed step 7716 because of this exception: " + e.getClass().getName()
                            + " with this message: " + e.getMessage() );
            e.printStackTrace();
            throw new DatabaseException( 1510,
                     "Upgrade: Failed step 7716", e);
         } finally {
            if ( ps != null ) {
               try { ps.close(); } catch ( SQLException sqle ) { /*ignore*/ }
            }
            if ( stmt != null ) {
               try { stmt.close(); } catch ( SQLException sqle ) { /*ignore*/ }
            }
            if ( conn != null ) {
               try { conn.close(); } catch ( SQLException sqle ) { /*ignore*/ }
            }
         }
         out.println( "Upgrade: Completed step 7716" );
      }
   } // method

} // class
