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

/**
 * Holds schema upgrade steps. Each upgradeToNNNN method is one step, guarded by its own version
 * number, so a caller can run the steps in order and each one skips itself when the database is
 * already at or past its level.
 */
public class setupDatabase {

    // --- Schema Upgrade Code ----------------------------------------

    private static void upgradeTo7068( DatabaseJDBC db, int databaseType, int versionNumber, PrintStream printStream )
      throws DatabaseException {

      if( printStream == null ) printStream = System.out;

      // This is the idempotence guard. When the stored version is already 7068 or higher, nothing
      // touches the database and no connection is opened.
      if( versionNumber >= 7068 ) {
        printStream.println( "Upgrade: This database already was at the '7068' level" );
        return;
      }

      printStream.println( "Upgrade: About to upgrade the database to the '7068' level on " + new java.util.Date().toString() );
      printStream.println( "Upgrade: Adding Subscriptions properties rulesEnabled and rulesStarts." );
      Connection c = null;
      Statement s = null;
      JDBCPropertyBean b = null;
      ResultSet rs = null;

      try {
        c = db.getRealConnection();
        s = c.createStatement();
        b = (JDBCPropertyBean)db.getConfig( "123" );
        // With autocommit off, every insert and update below and the version bump at the end
        // commit or roll back as one unit. A failed run therefore leaves the database at its old
        // version, and the step runs again next time.
        c.setAutoCommit( false ); // begin the big transaction

        // set up class ID mapper
        setupClassIDMapper( s, b.getProviderName() );

        // set up to walk clone map

        Map cloneMap = getCloneMap( s, b.getProviderName() );

        // This is the list of class names in the Subscription line from the clone map. Every class
        // in it gets the two new properties and their strings.
        ArrayList subscriptionClasses = (ArrayList)cloneMap.get( "Subscription" );

        // gather up Updates
        ArrayList updateStrings = new ArrayList();

        for (int i = 0; i < subscriptionClasses.size(); i++) {
          String className = (String)subscriptionClasses.get( i );
          // This maps the new rulesEnabled property onto the existing URL_displayInNewWindow
          // column of DSObject_table, so no new column is added.
          updateStrings.add( "INSERT INTO PropColumnMap VALUES( '" + className + "', 'rulesEnabled', 'URL_displayInNewWindow' )" );

          // SQL Server and MSDE take N'' literals
          if (b.getProviderName().equals( "SQLServer" )||b.getProviderName().equals( "MSDE" )) {
            updateStrings.add( "INSERT INTO Propdesc_table VALUES( 'rulesEnabled',        3, '" + className + "', 1, 0, 0, 0, 1, 0, 1, 0, 0, 0, 1, 0,   N'true', '', '', '', 0,0,0,0 )" );
            updateStrings.add( "INSERT INTO Propdesc_table VALUES( 'rulesStarts',         4, '" + className + "', 1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0,   '', '', '', '', 0,0,0,0 )" );

            updateStrings.add( "INSERT INTO StringTable VALUES ( 'en', 'property name', '" + className + "', '" + className +
                               ".rulesEnabled', N'Content Rules' )" );
            updateStrings.add( "INSERT INTO StringTable VALUES ( 'en', 'property name', '" + className + "', '" + className +
                               ".rulesEnabled.true', N'Enabled' )" );
            updateStrings.add( "INSERT INTO StringTable VALUES ( 'en', 'property name', '" + className + "', '" + className +
                               ".rulesEnabled.false', N'Disabled' )" );

            updateStrings.add( "INSERT INTO StringTable VALUES ( 'en', 'property help', '" + className + "', '" + className +
                               ".rulesEnabled', N'Indicates whether content rules on this subscription" + " are enabled to run.' )" );

            updateStrings.add( "INSERT INTO StringTable VALUES ( 'en', 'property name', '" + className + "', '" + className +
                               ".rulesStarts', N'Content Rule Recent Starts' )" );
            updateStrings.add( "INSERT INTO StringTable VALUES ( 'en', 'property help', '" + className + "', '" + className +
                               ".rulesStarts', N'The most recent starting times for content rules run by" + " this subscription.' )" );

          } else {
            updateStrings.add( "INSERT INTO Propdesc_table VALUES( 'rulesEnabled',        3, '" + className + "', 1, 0, 0, 0, 1, 0, 1, 0, 0, 0, 1, 0,   'true', '', '', '', 0,0,0,0 )" );
            updateStrings.add( "INSERT INTO Propdesc_table VALUES( 'rulesStarts',         4, '" + className + "', 1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0,   '', '', '', '', 0,0,0,0 )" );

            updateStrings.add( "INSERT INTO StringTable VALUES ( 'en', 'property name', '" + className + "', '" + className +
                               ".rulesEnabled', 'Content Rules' )" );
            updateStrings.add( "INSERT INTO StringTable VALUES ( 'en', 'property name', '" + className + "', '" + className +
                               ".rulesEnabled.true', 'Enabled' )" );
            updateStrings.add( "INSERT INTO StringTable VALUES ( 'en', 'property name', '" + className + "', '" + className +
                               ".rulesEnabled.false', 'Disabled' )" );

            updateStrings.add( "INSERT INTO StringTable VALUES ( 'en', 'property help', '" + className + "', '" + className +
                               ".rulesEnabled', 'Indicates whether content rules on this subscription" + " are enabled to run.' )" );

            updateStrings.add( "INSERT INTO StringTable VALUES ( 'en', 'property name', '" + className + "', '" + className +
                               ".rulesStarts', 'Content Rule Recent Starts' )" );
            updateStrings.add( "INSERT INTO StringTable VALUES ( 'en', 'property help', '" + className + "', '" + className +
                               ".rulesStarts', 'The most recent starting times for content rules run by" + " this subscription.' )" );
          }

          // Existing objects of this class get that column set to 1. This matches the 'true'
          // default given to rulesEnabled in Propdesc_table, so old subscriptions start with rules
          // enabled. ClassIDMapper only works after setupClassIDMapper has run above.
          updateStrings.add( "UPDATE DSObject_table SET URL_displayInNewWindow = 1 WHERE handle_class = " +
                            ClassIDMapper.fromClassName( className ) );
        }

        // then walk through Updates
        for (int i = 0; i < updateStrings.size(); i++) {
          String nextUpdate = (String)updateStrings.get( i );
          printStream.println( "Upgrade: adding this batch: " + nextUpdate );
          // Statements are only logged and queued here. None of them reaches the database until
          // executeBatch, so the log shows the full batch even when it later fails.
          s.addBatch( nextUpdate );
        }

        s.executeBatch();

        printStream.println( "Upgrade: Successfully executed the batch." );

        // The version row is written inside the same transaction as the schema changes. If it were
        // moved after the commit, a crash between the two would make the step rerun and insert
        // duplicate rows.
        s.executeUpdate( "UPDATE NextID_table SET next_handle = 7068 WHERE class_name = 'db version'" );

        c.commit();
        // This restores the default autocommit mode before the connection is closed.
        c.setAutoCommit( true );
        printStream.println( "Upgrade: Completed step 7068" );
        return;

      } catch( SQLException d ) {
        // A failed rollback is ignored so that the original exception, not the rollback one, is
        // reported and wrapped.
        try { c.rollback(); } catch( SQLException xxx ) { }
        printStream.println( "Upgrade: Failed step 7068 because of this exception: " + d.getClass().getName() +
          " with this message: " + d.getMessage() );

        d.printStackTrace();
        throw( new DatabaseException( 1510, "Upgrade: Failed step 7068", d ) );
      } catch( Exception e ) {
        try { c.rollback(); } catch( SQLException xxx ) { }
        printStream.println( "Upgrade: Failed step 7068 because of this exception: " + e.getClass().getName() +
          " with this message: " + e.getMessage() );

        e.printStackTrace();
        throw( new DatabaseException( 1510, "Upgrade: Failed step 7068", e ) );

      } finally {
        // The statement and connection are closed on every path, including the early return after
        // commit.
        if(s!=null) { try {s.close();} catch(SQLException sqle) {} }
        if(c!=null) { try {c.close();} catch(SQLException sqle) {} }
      }
    }

    private static void upgradeTo7069( DatabaseJDBC db, int databaseType, int versionNumber, PrintStream printStream )
      throws DatabaseException {

      if( printStream == null ) printStream = System.out;

      if( versionNumber >= 7069 ) {
        printStream.println( "Upgrade: This database already was at the '7069' level" );
        return;
      }

      printStream.println( "Upgrade: About to upgrade the database to the '7069' level on " + new java.util.Date().toString() );
      printStream.println( "Upgrade: Setting the Document.canAddVersions property to readOnly." );
      printStream.println( "Upgrade: Setting the workspace link autoDelete link rule on." );
      Connection c = null;
      Statement s = null;
      JDBCPropertyBean b = null;
      ResultSet rs = null;

      try {
        c = db.getRealConnection();
        s = c.createStatement();
        b = (JDBCPropertyBean)db.getConfig( "123" );
        c.setAutoCommit( false ); // begin the big transaction

        // set up class ID mapper
        setupClassIDMapper( s, b.getProviderName() );

        // set up to walk clone map

        Map cloneMap = getCloneMap( s, b.getProviderName() );

        ArrayList documentClasses = (ArrayList)cloneMap.get( "Document" );

        for (int i = 0; i < documentClasses.size(); i++) {
          String className = (String)documentClasses.get( i );

          // Each Document-line class is updated directly rather than batched. Only the
          // canAddVersions property row of that class is marked read only.
          s.executeUpdate( "UPDATE Propdesc_table SET readOnly = 1 WHERE name = 'canAddVersions' AND className = '" + className + "'" );
          printStream.println( "Upgrade: Updated " + className );
        }

        // This matches every Linkdesc_table row named 'workspace', not one row per class.
        s.executeUpdate( "UPDATE Linkdesc_table SET autoDeleteDestinations = 1 WHERE name = 'workspace'" );
          printStream.println( "Upgrade: Updated workspace link");

        s.executeUpdate( "UPDATE NextID_table SET next_handle = 7069 WHERE class_name = 'db version'" );

        c.commit();
        c.setAutoCommit( true );
        printStream.println( "Upgrade: Completed step 7069" );
        return;

      } catch( SQLException d ) {
        try { c.rollback(); } catch( SQLException xxx ) { }
        printStream.println( "Upgrade: Failed step 7069 because of this exception: " + d.getClass().getName() +
          " with this message: " + d.getMessage() );

        d.printStackTrace();
        throw( new DatabaseException( 1510, "Upgrade: Failed step 7069", d ) );
      } catch( Exception e ) {
        try { c.rollback(); } catch( SQLException xxx ) { }
        printStream.println( "Upgrade: Failed step 7069 because of this exception: " + e.getClass().getName() +
          " with this message: " + e.getMessage() );

        e.printStackTrace();
        throw( new DatabaseException( 1510, "Upgrade: Failed step 7069", e ) );

      } finally {
        if(s!=null) { try {s.close();} catch(SQLException sqle) {} }
        if(c!=null) { try {c.close();} catch(SQLException sqle) {} }
      }
    }

    private static void upgradeTo7070( DatabaseJDBC db, int databaseType, int versionNumber, PrintStream printStream )
      throws DatabaseException {

      if( printStream == null ) printStream = System.out;

      if( versionNumber >= 7070 ) {
        printStream.println( "Upgrade: This database already was at the '7070' level" );
        return;
      }

      printStream.println( "Upgrade: About to upgrade the database to the '7070' level on " + new java.util.Date().toString() );
      printStream.println( "Upgrade: Adding annotation to legal destinations for WeblogEntry." );

      Connection c = null;
      Statement s = null;
      JDBCPropertyBean b = null;
      ResultSet rs = null;

      try {
        c = db.getRealConnection();
        s = c.createStatement();
        b = (JDBCPropertyBean)db.getConfig( "123" );
        c.setAutoCommit( false ); // begin the big transaction

        // set up link ID mapper
        setupLinkIDMapper( s, b.getProviderName() );

        // walk the WeblogEntry line

        rs = s.executeQuery( "SELECT class_name, destinationLinkTypes FROM Class_Def_Table WHERE originalName = 'WeblogEntry'" );

        ArrayList updateStrings = new ArrayList();

        // The updates are collected into a list first and run only after the result set is closed.
        // Under JDBC, executing another statement on the same Statement closes its open ResultSet,
        // which would end this loop early.
        while( rs.next() ) {
          String class_name = rs.getString( "class_name" );
          String destinationLinkTypes = rs.getString( "destinationLinkTypes" );
          // The annotation link id is appended to the existing comma-separated list. For example,
          // "3,5" with an id of 12 becomes "3,5,12".
          destinationLinkTypes = destinationLinkTypes + "," + LinkIDMapper.fromLinkName( "annotation" );
          StringBuilder thisString = new StringBuilder( "UPDATE Class_Def_Table SET destinationLinkTypes = '" );
          thisString.append( destinationLinkTypes );
          thisString.append( "' WHERE class_name = '" + class_name + "'" );

          updateStrings.add( thisString.toString() );
        }

        rs.close();
        rs = null;

        // then walk through Updates
        for (int i = 0; i < updateStrings.size(); i++) {
          String nextUpdate = (String)updateStrings.get( i );
          printStream.println( "Upgrade: adding this batch: " + nextUpdate );
          s.addBatch( nextUpdate );
        }

        s.executeBatch();

        printStream.println( "Upgrade: Successfully executed the batch." );

        s.executeUpdate( "UPDATE NextID_table SET next_handle = 7070 WHERE class_name = 'db version'" );

        c.commit();
        c.setAutoCommit( true );
        printStream.println( "Upgrade: Completed step 7070" );
        return;

      } catch( SQLException d ) {
        try { c.rollback(); } catch( SQLException xxx ) { }
        printStream.println( "Upgrade: Failed step 7070 because of this exception: " + d.getClass().getName() +
          " with this message: " + d.getMessage() );

        d.printStackTrace();
        throw( new DatabaseException( 1510, "Upgrade: Failed step 7070", d ) );
      } catch( Exception e ) {
        try { c.rollback(); } catch( SQLException xxx ) { }
        printStream.println( "Upgrade: Failed step 7070 because of this exception: " + e.getClass().getName() +
          " with this message: " + e.getMessage() );

        e.printStackTrace();
        throw( new DatabaseException( 1510, "Upgrade: Failed step 7070", e ) );

      } finally {
        if(s!=null) { try {s.close();} catch(SQLException sqle) {} }
        if(c!=null) { try {c.close();} catch(SQLException sqle) {} }
      }
    }


    /**
    * Prettifies some labels and messages and renames the associatedGroup link to membershipGroup.
    */
    private static void upgradeTo7071( DatabaseJDBC db, int databaseType, int versionNumber, PrintStream printStream )
      throws DatabaseException {

      if( printStream == null ) printStream = System.out;

      if( versionNumber >= 7071 ) {
        printStream.println( "Upgrade: This database already was at the '7071' level" );
        return;
      }

      printStream.println( "Upgrade: About to upgrade the database to the '7071' level on " + new java.util.Date().toString() );
      printStream.println( "Upgrade: Label and message prettification." );
      Connection c = null;
      Statement s = null;
      JDBCPropertyBean b = null;
      ResultSet rs = null;

      try {
        c = db.getRealConnection();
        s = c.createStatement();
        b = (JDBCPropertyBean)db.getConfig( "123" );
        c.setAutoCommit( false ); // begin the big transaction

        int link_id = 0;

        // PHASE ONE: prettify associatedGroup link name and help

        // 1) See if we have an associatedGroup in Linkdesc_table.
        // If so, record its link id number and replace it

        rs = s.executeQuery( "SELECT link_id FROM Linkdesc_table where name = 'associatedGroup'" );

        // If several rows match, the last one's link_id is kept. A value of 0 afterwards means no
        // associatedGroup link was found.
        while( rs.next() ) {
          link_id = rs.getInt("link_id");
        }
        rs.close();
        rs = null;

        // see if there are any references to it as an id in Stringtable
        int appearancesOfAssGroup = 0;

        rs = s.executeQuery( "SELECT count(*) AS uses FROM StringTable where stringKey = 'associatedGroup'" );

        while( rs.next() ) {
          appearancesOfAssGroup = rs.getInt("uses");
        }
        rs.close();
        rs = null;

        if( link_id != 0 ) { // if this was found
          // The row is deleted and reinserted under the new name with the same link_id. Stored
          // references to the link by id therefore stay valid after the rename.
          s.executeUpdate( "DELETE FROM Linkdesc_table WHERE name = 'associatedGroup'" );
          s.executeUpdate( "INSERT INTO Linkdesc_table VALUES( 'membershipGroup',   " + link_id + ", 1, 0, 1, 1, 0, '', 0, 0, 14, 0, 1, 1, 2, 4, 0 )" );
        }

        // The old string rows are replaced only if any existed. A database with no associatedGroup
        // strings gets no membershipGroup strings from this step.
        if( appearancesOfAssGroup > 0 ) {
          s.executeUpdate( "DELETE FROM StringTable WHERE stringKey = 'associatedGroup'" );

          // SQL Server and MSDE take N'' literals
          if (b.getProviderName().equals( "SQLServer" )||b.getProviderName().equals( "MSDE" )) {
            s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'link type name', '', 'membershipGroup', N'membershipGroup' )" );
            s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'link source name', '', 'membershipGroup', N'Membership Group' )" );
            s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'link destination name', '', 'membershipGroup', N'Membership Group For' )" );
            s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'link source help', '', 'membershipGroup', N'The object which holds a membership group' )" );
            s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'link destination help', '', 'membershipGroup', N'The group which is membership group for a particular object' )" );
          } else {
            s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'link type name', '', 'membershipGroup', 'membershipGroup' )" );
            s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'link source name', '', 'membershipGroup', 'Membership Group' )" );
            s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'link destination name', '', 'membershipGroup', 'Membership Group For' )" );
            s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'link source help', '', 'membershipGroup', 'The object which holds a membership group' )" );
            s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'link destination help', '', 'membershipGroup', 'The group which is membership group for a particular object' )" );
          }
        }

        // 2) prettify various property names and help
        // SQL Server and MSDE take N'' literals
        if (b.getProviderName().equals( "SQLServer" )||b.getProviderName().equals( "MSDE" )) {
          // These updates match on stringType and stringKey only, so they change the label for
          // every language row with that key, not just 'en'.
          s.executeUpdate( "UPDATE StringTable SET stringValue = N'Appears on Home Page' WHERE stringType = 'property name' AND stringKey = 'Object.isRoot'" );
          s.executeUpdate( "UPDATE StringTable SET stringValue = N'Suppress Notification Messages' WHERE stringType = 'property name' AND stringKey = 'User.noSubscriptionNotifyFor'" );
          s.executeUpdate( "UPDATE StringTable SET stringValue = N'The DocuShare notifications for which email messages to this user should be suppressed.' WHERE stringType = 'property help' AND stringKey = 'User.noSubscriptionNotifyFor'" );
          s.executeUpdate( "UPDATE StringTable SET stringValue = N'Notification Applies To' WHERE stringType = 'property name' AND stringKey = 'Subscription.subscription_scope'" );
          // Doubled single quotes inside the literal are SQL's escape for one apostrophe, as in
          // collection's.
          s.executeUpdate( "UPDATE StringTable SET stringValue = N'Specifies how to apply the notification to the collection and its contents. " +
                           "<b>This container and all levels of contents</b> applies the notification to the collection and all of the objects " +
                           "under it. When the subscribed-to change occurs to any one of the collection''s objects, DocuShare performs the notification''s " +
                           "chosen action, sending email, running a script, or initiating a workflow. " +
                           "<b>This container and immediate contents</b> applies the notification to the collection and only its first nested level of " +
                           "objects. For example, if a collection contains several objects and a subcollection, DocuShare performs the notification action " +
                           "when a change occurs to any of the objects and the subcollection; it does not when a change occurs to an object in the subcollection.' " +
                           "WHERE stringType = 'property help' AND stringKey = 'Subscription.subscription_scope'" );
        } else {
          s.executeUpdate( "UPDATE StringTable SET stringValue = 'Appears on Home Page' WHERE stringType = 'property name' AND stringKey = 'Object.isRoot'" );
          s.executeUpdate( "UPDATE StringTable SET stringValue = 'Suppress Notification Messages' WHERE stringType = 'property name' AND stringKey = 'User.noSubscriptionNotifyFor'" );
          s.executeUpdate( "UPDATE StringTable SET stringValue = 'The DocuShare notifications for which email messages to this user should be suppressed.' WHERE stringType = 'property help' AND stringKey = 'User.noSubscriptionNotifyFor'" );
          s.executeUpdate( "UPDATE StringTable SET stringValue = 'Notification Applies To' WHERE stringType = 'property name' AND stringKey = 'Subscription.subscription_scope'" );
          s.executeUpdate( "UPDATE StringTable SET stringValue = 'Specifies how to apply the notification to the collection and its contents. " +
                           "<b>This container and all levels of contents</b> applies the notification to the collection and all of the objects " +
                           "under it. When the subscribed-to change occurs to any one of the collection''s objects, DocuShare performs the notification''s " +
                           "chosen action, sending email, running a script, or initiating a workflow. " +
                           "<b>This container and immediate contents</b> applies the notification to the collection and only its first nested level of " +
                           "objects. For example, if a collection contains several objects and a subcollection, DocuShare performs the notification action " +
                           "when a change occurs to any of the objects and the subcollection; it does not when a change occurs to an object in the subcollection.' " +
                           "WHERE stringType = 'property help' AND stringKey = 'Subscription.subscription_scope'" );
        }

        // As in the other steps, the version bump commits together with the rename and label
        // changes, so a partial 7071 is never recorded as done.
        s.executeUpdate( "UPDATE NextID_table SET next_handle = 7071 WHERE class_name = 'db version'" );

        c.commit();
        c.setAutoCommit( true );
        printStream.println( "Upgrade: Completed step 7071" );
        return;

      } catch( SQLException d ) {
        try { c.rollback(); } catch( SQLException xxx ) { }
        printStream.println( "Upgrade: Failed step 7071 because of this exception: " + d.getClass().getName() +
          " with this message: " + d.getMessage() );

        d.printStackTrace();
        throw( new DatabaseException( 1510, "Upgrade: Failed step 7071", d ) );
      } catch( Exception e ) {
        try { c.rollback(); } catch( SQLException xxx ) { }
        printStream.println( "Upgrade: Failed step 7071 because of this exception: " + e.getClass().getName() +
          " with this message: " + e.getMessage() );

        e.printStackTrace();
        throw( new DatabaseException( 1510, "Upgrade: Failed step 7071", e ) );

      } finally {
        if(s!=null) { try {s.close();} catch(SQLException sqle) {} }
        if(c!=null) { try {c.close();} catch(SQLException sqle) {} }
      }
    }


}
