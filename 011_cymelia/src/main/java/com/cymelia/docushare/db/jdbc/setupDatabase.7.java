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
import java.util.Iterator;

public class setupDatabase
{
  private static void upgradeTo2047( DatabaseJDBC db, int databaseType, int versionNumber, PrintStream printStream )
    throws DatabaseException
  {
    if ( printStream == null )
    {
      printStream = System.out;
    }

    // Runs only below level 2047, so a second call on an upgraded database prints a notice and
    // changes nothing.
    if ( versionNumber >= 2047 )
    {
      printStream.println( "Upgrade: This database already was at the '2047' level");
      return;
    }

    printStream.println( "Upgrade: About to upgrade the database to the '2047' level on " + new Date().toString() );
    printStream.println( "Upgrade: Doing upgrade optimizations on the DSObject table" );

    Connection c = null;
    Statement s = null;
    JDBCPropertyBean b = null;
    ResultSet rs = null;

    try
    {
      // Works on the real connection with autocommit on, so each DDL step below is permanent as
      // soon as it runs. Only the PropColumnMap inserts and the version update near the end are
      // grouped into one transaction.
      c = db.getRealConnection();
      s = c.createStatement();
      b = (JDBCPropertyBean)db.getConfig( "123" );

      // Change default autocommit mode for now
      c.setAutoCommit( true );

      // The DSObject indexes are dropped before the table copy and added back after the rename, so
      // the rebuilt table gets fresh indexes under the old name.
      dropJustDSObject_tableIndexes( s, b, printStream, versionNumber );

      try
      {
        // Both leftover tables from an earlier run are dropped here. If the first DROP fails
        // because the temp table is absent, the second DROP is skipped, and the catch treats
        // either failure as "nothing left over".
        s.executeUpdate( "DROP TABLE DSObject_table_temp" );
        s.executeUpdate( "DROP TABLE DSObject_table_to_be_dropped" );
      }
      catch( SQLException sqle )
      {
        // Don't worry about an exception here
        printStream.println( "Upgrade: assured that old temp DSObject table was not left over from previous attempt" );
      }

      // Create the temporary DSObject_table_temp table
      // -----------------------------------------------------------------------------------------
      StringBuilder createStatement = new StringBuilder();

      createStatement.append( "CREATE TABLE DSObject_table_temp ( " );
      createStatement.append( "handle_class NUMERIC(6) NOT NULL, " );
      createStatement.append( "handle_index INTEGER NOT NULL, " );

      // Only Oracle gets INTEGER for handle_id; every other provider gets BIGINT. The value stored
      // later is handle_index * 10000 + handle_class, which passes the 32-bit range once
      // handle_index exceeds about 214748.
      if ( b.getProviderName().equals( "Oracle" ) )
        createStatement.append( "handle_id INTEGER NOT NULL, " );

      // Support all the other DBMSes
      else
      {
        createStatement.append( "handle_id BIGINT NOT NULL, " );
      }

      createStatement.append( "Object_isDeleted NUMERIC(1), " );
      createStatement.append( "Object_isSystemObj NUMERIC(1), " );

      // This query will get us the columns we need to add based on the column definitions in
      // the propDesc_table.
      // -----------------------------------------------------------------------------------------
      rs = s.executeQuery( "SELECT propColumnMap.columnName, propColumnMap.propDescName, " +
                           "PropDesc_table.type, PropDesc_table.maxSize " +
                           "FROM propColumnMap, PropDesc_table " +
                           "WHERE propDesc_table.className = propColumnMap.className " +
                           "AND propDesc_table.name = propColumnMap.propDescName " +
                           "AND propDesc_table.multiValued = 0" );

      HashSet columnNames = new HashSet();

      // Every single-valued mapped property becomes a column of the new table. Columns whose
      // properties are multi-valued are left out, so they are dropped by the rebuild.
      while ( rs.next() )
      {
        String columnName = rs.getString( "columnName" );
        rs.getString( "propDescName" );
        int type = rs.getInt( "type" );
        int maxSize = rs.getInt( "maxSize" );

        // Make sure to build only one statement per column.
        // -------------------------------------------------------------------------------------
        if ( columnNames.add( columnName.toLowerCase() ) )
        {
          createStatement.append( columnName );
          createStatement.append( " " );
          // The SQL type comes from the property type and maxSize and is chosen per provider.
          // Every entry ends with ", " because the fixed columns below always follow.
          createStatement.append( DbConnectionJDBC.typeMapper( type, maxSize, 0, 0, b.getProviderName() ) );
          createStatement.append( ", " );
        }
      }

      rs.close();
      rs = null;

 
      // CAUTION.  The columns added below to PropColumnMap need to be added
      // to the PropColumnMap insert statements below.
      
      // In the SQLServer conditional below, the "n" indicates that this type
      // is a 16-bit, multibyte type
      if ( b.getProviderName().equals( "SQLServer" ) ||
           b.getProviderName().equals( "MSDE" ) )
      {
        createStatement.append( "MailMessage_from NVARCHAR( 256 )," );
        createStatement.append( "MailMessage_subject NVARCHAR( 256 )," );
        createStatement.append( "MailMessage_body ntext," );
        createStatement.append( "MailMessage_postedDate DATETIME," );
        createStatement.append( "MailMessage_received DATETIME," );
        createStatement.append( "MailMessage_messageID NVARCHAR( 256 )," );
        createStatement.append( "MailMessage_contentType NVARCHAR( 128 )," );

        createStatement.append( "User_pagingIncrement INTEGER, " );

        createStatement.append( "User_javascriptOn NUMERIC(1), " );

        createStatement.append( "Document_canAddVersions NUMERIC(1)," );

        createStatement.append( "User_attachmentAsURL NUMERIC(1)," );

        createStatement.append( "BulletinBoard_showHierarchy NUMERIC(1)," );

        createStatement.append( "URL_displayInNewWindow NUMERIC(1)," );

        createStatement.append( "Group_replyToGroup NUMERIC(1)," );

        createStatement.append( "Group_confirmEmailReceipt NUMERIC(1)," );

        createStatement.append( "Group_emailAlias NVARCHAR(128)," );

        createStatement.append( "Document_isInteract NUMERIC(1)," );

        createStatement.append( "Object_isRecord NUMERIC(1)," );

        createStatement.append( "User_isInteractEnabled NUMERIC(1)," );

        createStatement.append( "User_isRMEnabled NUMERIC(1)," );
        
        createStatement.append( "MailMessage_inReplyTo NVARCHAR(256)," );
        
        // On SQL Server and MSDE the last column has no trailing comma because no PRIMARY KEY
        // clause follows. On Oracle and postgresql the last column keeps its comma so the PRIMARY
        // KEY clause can follow it.
        createStatement.append( "Docum_autoMovePreferredVersion NUMERIC(1) " );
      }

      else if ( b.getProviderName().equals( "Oracle" ) )
      {
        createStatement.append( "MailMessage_from VARCHAR( 256 )," );
        createStatement.append( "MailMessage_subject VARCHAR( 256 )," );
        createStatement.append( "MailMessage_body CLOB," );
        createStatement.append( "MailMessage_postedDate DATE," );
        createStatement.append( "MailMessage_received DATE,"  );
        createStatement.append( "MailMessage_messageID VARCHAR( 256 )," );
        createStatement.append( "MailMessage_contentType VARCHAR( 128 )," );
        createStatement.append( "User_pagingIncrement INTEGER, " );
        createStatement.append( "User_javascriptOn NUMERIC(1), " );
        createStatement.append( "Document_canAddVersions NUMERIC(1)," );
        createStatement.append( "User_attachmentAsURL NUMERIC(1)," );
        createStatement.append( "BulletinBoard_showHierarchy NUMERIC(1)," );
        createStatement.append( "URL_displayInNewWindow NUMERIC(1)," );
        createStatement.append( "Group_replyToGroup NUMERIC(1)," );
        createStatement.append( "Group_confirmEmailReceipt NUMERIC(1)," );
        createStatement.append( "Group_emailAlias VARCHAR(128)," );
        createStatement.append( "Document_isInteract NUMERIC(1)," );
        createStatement.append( "Object_isRecord NUMERIC(1)," );
        createStatement.append( "User_isInteractEnabled NUMERIC(1)," );
        createStatement.append( "User_isRMEnabled NUMERIC(1)," );
        createStatement.append( "MailMessage_inReplyTo VARCHAR(256)," );
        createStatement.append( "Docum_autoMovePreferredVersion NUMERIC(1)," );
      }

      else if ( b.getProviderName().equals( "postgresql" ) )
      {
        createStatement.append( "MailMessage_from VARCHAR( 256 )," );
        createStatement.append( "MailMessage_subject VARCHAR( 256 )," );
        createStatement.append( "MailMessage_body text," );
        createStatement.append( "MailMessage_postedDate TIMESTAMP," );
        createStatement.append( "MailMessage_received TIMESTAMP,"  );
        createStatement.append( "MailMessage_messageID VARCHAR( 256 )," );
        createStatement.append( "MailMessage_contentType VARCHAR( 128 )," );
        createStatement.append( "User_pagingIncrement INTEGER, " );
        createStatement.append( "User_javascriptOn NUMERIC(1), " );
        createStatement.append( "Document_canAddVersions NUMERIC(1)," );
        createStatement.append( "User_attachmentAsURL NUMERIC(1)," );
        createStatement.append( "BulletinBoard_showHierarchy NUMERIC(1)," );
        createStatement.append( "URL_displayInNewWindow NUMERIC(1)," );
        createStatement.append( "Group_replyToGroup NUMERIC(1)," );
        createStatement.append( "Group_confirmEmailReceipt NUMERIC(1)," );
        createStatement.append( "Group_emailAlias VARCHAR(128)," );
        createStatement.append( "Document_isInteract NUMERIC(1)," );
        createStatement.append( "Object_isRecord NUMERIC(1)," );
        createStatement.append( "User_isInteractEnabled NUMERIC(1)," );
        createStatement.append( "User_isRMEnabled NUMERIC(1)," );
        createStatement.append( "MailMessage_inReplyTo VARCHAR(256)," );
        createStatement.append( "Docum_autoMovePreferredVersion NUMERIC(1)," );
      }

      // Place a primary key on the first two columns (class, index), except on SQL Server
      // -----------------------------------------------------------------------------------------
      if ( b.getProviderName().equals( "SQLServer" ) ||
           b.getProviderName().equals( "MSDE" ) )
      {
      	createStatement.append( " ) " );
      }
      else
      {
        createStatement.append( " PRIMARY KEY ( handle_class, handle_index ) )" );
      }

      // The TABLESPACE clause is added only on Oracle, and only when a non-empty data tablespace
      // is configured.
      if ( b.getProviderName().equals( "Oracle" ) )
        if ( b.getDataTablespace() != null && b.getDataTablespace().length() > 0 )
        {
          createStatement.append( " TABLESPACE " );
          createStatement.append( b.getDataTablespace() );
        }

      printStream.println( "Upgrade: creating a temporary DSObject table: " + createStatement.toString() );

      try
      {
        // Create the temporary DSObject_table_temp table
        s.executeUpdate( createStatement.toString() );
      }
      catch( SQLException sqle )
      {
        printStream.println( "Upgrade: Failed to create the temporary DSObject table using this command: " +
                             createStatement.toString() );
        sqle.printStackTrace();

        throw new DatabaseException( 1510,
                                     "Upgrade: Failed to create the temporary DSObject table because of " +
                                     "this exception: " +
                                     sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
      }

      String docClassIDs = null;
      String urlClassIDs = null;
      String bbClassIDs = null;
      ArrayList bbClassNames = new ArrayList();
      ArrayList urlClassNames = new ArrayList();
      ArrayList docClassNames = new ArrayList();

      rs = s.executeQuery( "SELECT class_name, class_id, originalName FROM Class_Def_Table" );

      // Collects, for each base class (Document, URL, BulletinBoard), the class_ids as a comma
      // list for the IN clauses below, and the class names for the PropColumnMap rows. For
      // example, Document-based classes with ids 5 and 12 give "5,12".
      while( rs.next() )
      {
        String name = rs.getString( "class_name" );
        String originalName = rs.getString( "originalName" );

        // originalName is compared directly, so a null originalName throws and ends the whole
        // upgrade.
        if ( originalName.equals( "Document" ) ) docClassNames.add( name );
        if ( originalName.equals( "URL" ) ) urlClassNames.add( name );
        if ( originalName.equals( "BulletinBoard" ) ) bbClassNames.add( name );

        if ( originalName.equals( "Document" ) )
        {
          if ( docClassIDs == null )
            docClassIDs = rs.getInt( "class_id" ) + "";
          else
            docClassIDs += "," + rs.getInt( "class_id" );
        }
        else if ( originalName.equals( "URL" ) )
        {
          if ( urlClassIDs == null )
            urlClassIDs = rs.getInt( "class_id" ) + "";
          else
            urlClassIDs += "," + rs.getInt( "class_id" );
        }
        else if ( originalName.equals( "BulletinBoard" ) )
        {
          if ( bbClassIDs == null )
            bbClassIDs = rs.getInt( "class_id" ) + "";
          else
            bbClassIDs += "," + rs.getInt( "class_id" );
        }
      }

      rs.close();
      rs = null;

      // Load the data from DSObject_table into the new DSObject_table_temp table, leaving out
      // the columns we want to drop
      // -----------------------------------------------------------------------------------------
      StringBuilder insertClause = new StringBuilder( "INSERT INTO DSObject_table_temp( handle_class, " +
                                                      "handle_index, handle_id, Object_isDeleted, Object_isSystemObj, " );
      StringBuilder selectClause = null;

      // In conversion to DS 4.0 handle_id is this: (index * 10000) + class
      if ( b.getProviderName().equals( "Oracle" ) )
      {
        selectClause = new StringBuilder( "SELECT handle_class, handle_index, " +
                                           "( handle_index * cast(10000 as integer) ) + handle_class, " +
                                           "Object_isDeleted, Object_isSystemObj, " );
      }
      // In conversion to DS 4.0 handle_id is this: (index * 10000) + class
      else if ( b.getProviderName().equals( "SQLServer" ) ||
                b.getProviderName().equals( "MSDE" ) )
      {
        selectClause = new StringBuilder( "SELECT handle_class, handle_index, " +
                                           "( convert( decimal(19,0), handle_index ) * 10000 ) + handle_class, " +
                                           "Object_isDeleted, Object_isSystemObj, " );
      }
      // Assume that all other db providers take decimal of 64 bit length for handle_id
      else
      {
        selectClause = new StringBuilder( "SELECT handle_class, handle_index, " +
                                          "( cast( handle_index as bigint ) * cast(10000 as bigint) ) + handle_class, " +
                                          "Object_isDeleted, Object_isSystemObj, " );
      }

      int count = 0;

      // Copies only the collected mapped columns, in set order. The fixed columns stay out of this
      // list, so they start as NULL and get their defaults from the updates below. The comma is
      // left off after the last name.
      for ( Iterator iter = columnNames.iterator(); iter.hasNext(); )
      {
        String columnName = (String)iter.next();

        insertClause.append( columnName );
        selectClause.append( columnName );

        count++;

        // With no mapped columns, this loop adds nothing and the INSERT and SELECT lists end in a
        // dangling ", ".
        if ( count < columnNames.size() )
        {
          insertClause.append( "," );
          selectClause.append( "," );
        }
      }

      insertClause.append( " ) " );
      selectClause.append( " FROM DSObject_table " );

      printStream.println( "Upgrade: successfully created the temporary DSObject table.  Populating it: " +
                           insertClause.toString() + selectClause.toString() );

      try
      {
        // Load the existing data into the new table
        s.executeUpdate( insertClause.toString() + selectClause.toString() );
      }
      catch( SQLException sqle )
      {
        printStream.println( "Upgrade: Failed to populate the temporary DSObject table using this command: " +
                             insertClause.toString() + selectClause.toString() );
        sqle.printStackTrace();

        throw new DatabaseException( 1510,
                                     "Upgrade: Failed to populate the temporary DSObject table because of " +
                                     "this exception: " +
                                     sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
      }

      // Set default values for the newly added columns
      // ---------------------------------------------------------
      printStream.println( "Upgrade: setting default value to Document_canAddVersions" );
      // If no class of a base type exists, its id list stays null, the SQL reads "IN ( null )",
      // and the statement fails. Because autocommit is on, every step before it stays applied.
      s.executeUpdate( "UPDATE DSObject_table_temp SET Document_canAddVersions = 1 " +
                       "WHERE handle_class IN ( " + docClassIDs + " )" );

      printStream.println( "Upgrade: setting default value to Document_isInteract" );
      s.executeUpdate( "UPDATE DSObject_table_temp SET Document_isInteract = 0 " +
                       "WHERE handle_class IN ( " + docClassIDs + " )" );

      printStream.println( "Upgrade: setting default value to Docum_autoMovePreferredVersion" );
      s.executeUpdate( "UPDATE DSObject_table_temp SET Docum_autoMovePreferredVersion = 1 " +
                       "WHERE handle_class IN ( " + docClassIDs + " )" );

      printStream.println( "Upgrade: setting default value to URL_displayInNewWindow" );
      s.executeUpdate( "UPDATE DSObject_table_temp SET URL_displayInNewWindow = 0 " +
                       "WHERE handle_class IN ( " + urlClassIDs + " )" );

      printStream.println( "Upgrade: setting default value to BulletinBoard_showHierarchy" );
      s.executeUpdate( "UPDATE DSObject_table_temp SET BulletinBoard_showHierarchy = 1 " +
                       "WHERE handle_class IN ( " + bbClassIDs + " )" );

      printStream.println( "Upgrade: setting default value to User_attachmentAsURL" );
      // Users are matched by handle_class 3 and groups by handle_class 4, fixed class ids rather
      // than ids looked up from Class_Def_Table.
      s.executeUpdate( "UPDATE DSObject_table_temp SET User_attachmentAsURL = 0 " +
                       "WHERE handle_class = 3" );

      printStream.println( "Upgrade: setting default value to Group_replyToGroup" );
      s.executeUpdate( "UPDATE DSObject_table_temp SET Group_replyToGroup = 0, " +
                       "Group_confirmEmailReceipt = 0 WHERE handle_class = 4" );

      printStream.println( "Upgrade: setting default value to User_pagingIncrement" );
      s.executeUpdate( "UPDATE DSObject_table_temp SET User_pagingIncrement = 20, User_javascriptOn = 1 " +
			  							 "WHERE handle_class = 3" );

      printStream.println( "Upgrade: setting default value to Object_isRecord" );
      // Object_isRecord is set to 0 on every row, not only on rows of one class.
      s.executeUpdate( "UPDATE DSObject_table_temp SET Object_isRecord = 0");

      printStream.println( "Upgrade: done setting default values" );

      printStream.println( "Upgrade: Successfully populated the temporary DSObject table.  Renaming" );

      try
      {
        // The swap has three steps: the old table is moved aside, the new one takes its name, then
        // the old one is dropped. A failure after the first rename leaves the data in
        // DSObject_table_to_be_dropped.
        renameDatabase( s, "DSObject_table", "DSObject_table_to_be_dropped", printStream, b.getProviderName() );
      }
      catch( SQLException sqle )
      {
        printStream.println( "Upgrade: Failed to rename DSObject_table to DSObject_table_to_be_dropped.  Leaving them both in place" );
        sqle.printStackTrace();

        throw new DatabaseException( 1510,
                                     "Upgrade: Failed to rename DSObject_table to DSObject_table_to_be_dropped because " +
                                     "of this exception: " +
                                     sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
      }

      try
      {
        // If this rename fails, DSObject_table no longer exists under that name. The old data is
        // in DSObject_table_to_be_dropped and the new data is in DSObject_table_temp.
        renameDatabase( s, "DSObject_table_temp", "DSObject_table", printStream, b.getProviderName() );
      }
      catch( SQLException sqle )
      {
        printStream.println( "Upgrade: Failed to rename the new DSObject_table_temp to DSObject_table.  Leaving them " +
                             "both in place.  The table named DSObject_table_to_be_dropped is your good DS 4 DSObject table" );
        sqle.printStackTrace();

        throw new DatabaseException( 1510,
                                     "Upgrade: Failed to rename DSObject_table_temp to DSObject_table because of this " +
                                     "exception: " +
                                     sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
      }

      printStream.println( "Upgrade: Successfully named the new DS 4.0 DSObject table to 'DSObject_table'.  " +
                           "Dropping DSObject_table_to_be_dropped" );

      try
      {
        s.executeUpdate( "DROP TABLE DSObject_table_to_be_dropped" );
      }
      catch( SQLException sqle )
      {
        printStream.println( "Upgrade: Failed to drop table DSObject_table_to_be_dropped.  It is not needed anymore" );
        sqle.printStackTrace();

        throw new DatabaseException( 1510,
                                     "Upgrade: Failed to drop table DSObject_table_to_be_dropped because of this " +
                                     "exception: " +
                                     sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
      }

      // Indexes are added only after the rename so they are built on the table that now carries
      // the DSObject_table name.
      addJustDSObject_tableIndexes( s, b.getProviderName(), printStream, versionNumber );

      try
      {
        // From here to the commit, all steps form one transaction. The new mappings and the
        // version number become visible together, or not at all.
        c.setAutoCommit( false );

        // Add propColumnMap entries
        s.executeUpdate( "INSERT INTO PropColumnMap VALUES( 'MailMessage', 'from', 'MailMessage_from' )" );
        s.executeUpdate( "INSERT INTO PropColumnMap VALUES( 'MailMessage', 'subject', 'MailMessage_subject' )" );
        s.executeUpdate( "INSERT INTO PropColumnMap VALUES( 'MailMessage', 'body', 'MailMessage_body' )" );
        s.executeUpdate( "INSERT INTO PropColumnMap VALUES( 'MailMessage', 'postedDate', 'MailMessage_postedDate' )" );
        s.executeUpdate( "INSERT INTO PropColumnMap VALUES( 'MailMessage', 'received', 'MailMessage_received' )" );
        s.executeUpdate( "INSERT INTO PropColumnMap VALUES( 'MailMessage', 'messageID', 'MailMessage_messageID' )" );
        s.executeUpdate( "INSERT INTO PropColumnMap VALUES( 'MailMessage', 'contentType', 'MailMessage_contentType' )" );
        // MailMessage size maps to the existing content_size column rather than to a new
        // MailMessage_ column.
        s.executeUpdate( "INSERT INTO PropColumnMap VALUES( 'MailMessage', 'size', 'content_size' )" );
        s.executeUpdate( "INSERT INTO PropColumnMap VALUES( 'User', 'pagingIncrement', 'User_pagingIncrement' )" );
        s.executeUpdate( "INSERT INTO PropColumnMap VALUES( 'User', 'javascriptOn', 'User_javascriptOn' )" );
        s.executeUpdate( "INSERT INTO PropColumnMap VALUES( 'Group', 'emailAlias', 'Group_emailAlias' )" );
        s.executeUpdate( "INSERT INTO PropColumnMap VALUES( 'Group', 'replyToGroup', 'Group_replyToGroup' )" );
        s.executeUpdate( "INSERT INTO PropColumnMap VALUES( 'Group', 'confirmEmailReceipt', 'Group_confirmEmailReceipt' )" );
        s.executeUpdate( "INSERT INTO PropColumnMap VALUES( 'User', 'attachmentAsURL', 'User_attachmentAsURL' )" );
        s.executeUpdate( "INSERT INTO PropColumnMap VALUES( 'Object', 'isRecord', 'Object_isRecord' )" );
        s.executeUpdate( "INSERT INTO PropColumnMap VALUES( 'User', 'isInteractEnabled', 'User_isInteractEnabled' )" );
        s.executeUpdate( "INSERT INTO PropColumnMap VALUES( 'User', 'isRMEnabled', 'User_isRMEnabled' )" );
        s.executeUpdate( "INSERT INTO PropColumnMap VALUES( 'MailMessage', 'inReplyTo', 'MailMessage_inReplyTo' )" );
        

        // Class names are escaped so that a quote in a name cannot break the statement
        for( int i = 0; i < docClassNames.size(); i++ )
        {
          String className = String.valueOf( docClassNames.get( i ) ).replace( "'", "''" );
          s.executeUpdate( "INSERT INTO PropColumnMap VALUES( '" + className +
                           "', 'autoMovePreferredVersion', 'Docum_autoMovePreferredVersion' )" );
          s.executeUpdate( "INSERT INTO PropColumnMap VALUES( '" + className +
                           "', 'canAddVersions', 'Document_canAddVersions' )" );
          s.executeUpdate( "INSERT INTO PropColumnMap VALUES( '" + className +
                           "', 'isInteract', 'Document_isInteract' )" );
        }

        for( int i = 0; i < urlClassNames.size(); i++ )
        {
          s.executeUpdate( "INSERT INTO PropColumnMap VALUES( '" +
                           String.valueOf( urlClassNames.get( i ) ).replace( "'", "''" ) +
                           "', 'displayInNewWindow', 'URL_displayInNewWindow' )" );
        }

        for( int i = 0; i < bbClassNames.size(); i++ )
        {
          s.executeUpdate( "INSERT INTO PropColumnMap VALUES( '" +
                           String.valueOf( bbClassNames.get( i ) ).replace( "'", "''" ) +
                           "', 'showHierarchy', 'BulletinBoard_showHierarchy' )" );
        }

        // Record the new database version
        s.executeUpdate( "UPDATE NextID_table SET next_handle = 2047 WHERE class_name = 'db version'" );

        printStream.println( "Upgrade: Completed step 2047" );
        c.commit();
        c.setAutoCommit( true );
      }
      catch( SQLException sqle )
      {
        try
        {
          // The rollback undoes only the mapping inserts and the version update. The table rebuild
          // above is already committed.
          c.rollback();
          c.setAutoCommit( true );
        }
        catch( SQLException sqle2 )
        {
          printStream.println( "Failed to roll back step 2047 because of exception" );
        }

        printStream.println( "Upgrade: Failed step 2047 because of this exception: " +
                             sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
        sqle.printStackTrace();
        throw new DatabaseException( 1510, "Upgrade: Failed step " + "2047", sqle );
      }
    }
    catch( Exception d )
    {
      printStream.println( "Upgrade: Failed step 2047 because of this exception: " +
                           d.getClass().getName() + " with this message: " + d.getMessage() );
      d.printStackTrace();
      throw new DatabaseException( 1510, "Upgrade: Failed step " + "2047", d );
    }
  }
}
