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

public class setupDatabase
{

  /* on 7063, fix the access table and set group membership permission           */
  private static void upgradeTo7063( DatabaseJDBC currentDB, int providerCode, int previousLevel, PrintStream printStream )
    throws DatabaseException
  {
    // A null stream falls back to standard output, so every println below can assume a non-null
    // stream.
    if ( printStream == null ) printStream = System.out;

    // Any level at or above 7063 makes this step a no-op that only logs and returns.
    if ( previousLevel >= 7063 )
    {
      printStream.println("Upgrade: This database already was at the '7063' level");
      return;
    }

    // The timestamp in the log marks when this step started, which helps match the output to
    // database logs if the step fails.
    printStream.println("Upgrade: About to upgrade the database to the '7063' level on " + new Date().toString() );
    printStream.println("Upgrade: Adding changeData column to the access table.");
    printStream.println("Upgrade: Changing source permissions for the groupMembership link to manage.");

    Connection c = null;
    Statement s = null;
    JDBCPropertyBean b = null;
    ResultSet rs = null;

    try
    {
      c = currentDB.getRealConnection();
      s = c.createStatement();

      b = (JDBCPropertyBean)currentDB.getConfig("123");

				/* change the access table */
      c.setAutoCommit(true);
				/* but first, make sure we don't have any leftovers */
      try
      {
			  // Both drops share one try block. If the first drop fails (usually because the table
			  // is absent), the second drop is never attempted. Either way, the failure is only
			  // reported and the upgrade continues.
			  s.executeUpdate("DROP TABLE accessTable_temp");
			  s.executeUpdate("DROP TABLE accessTable_to_be_dropped");
      }
	     catch ( SQLException sqle )
      {
			  printStream.println("Upgrade: assured that old temp access table was not left over from previous attempt");
      }
      StringBuilder createStatement = new StringBuilder();
      // Provider names are compared exactly and are case sensitive. A provider outside these four
      // leaves the builder empty. Executing that empty command then fails and is reported as
      // DatabaseException 1510 by the catch below.
      if ( b.getProviderName().equals("SQLServer") ||
           b.getProviderName().equals("MSDE"))
      {
        createStatement.append(  "CREATE TABLE accessTable_temp( " +
                   "handle_id BIGINT, " +
                   "user_id BIGINT, " +
                   "op NUMERIC(4), " +
                   "opDate DATETIME, " +
                   "commentText TEXT, " +
                   "changeData TEXT " +
                   ") " );
      }
      else if ( b.getProviderName().equals("DB2") )
      {
        createStatement.append(  "CREATE TABLE accessTable_temp( " +
                   "handle_id BIGINT, " +
                   "user_id BIGINT, " +
                   "op NUMERIC(4), " +
                   "opDate TIMESTAMP, " +
                   "commentText CLOB, " +
                   "changeData CLOB " +
                   ") " );
        // Each DB2 tablespace clause is added only when it is non-null and non-empty, in the order
        // IN, INDEX IN, LONG IN. With all three empty, the table goes to the default tablespace.
        if( b.getDataTablespace() != null && b.getDataTablespace().length() > 0 )
        {
          createStatement.append( " IN " + b.getDataTablespace() );
        }
        if( b.getIndexTablespace() != null && b.getIndexTablespace().length() > 0 )
        {
          createStatement.append( " INDEX IN " + b.getIndexTablespace() );
        }
        if( b.getLargeTablespace() != null && b.getLargeTablespace().length() > 0 )
        {
          createStatement.append( " LONG IN " + b.getLargeTablespace() );
        }
      }
      else if ( b.getProviderName().equals("Oracle") )
      {
				  // The Oracle variant uses INTEGER for the ids and DATE for opDate where the
				  // other databases use BIGINT and a timestamp type. Only the data tablespace is
				  // configurable here.
				  createStatement.append( "CREATE TABLE accessTable_temp( " +
				  "handle_id INTEGER, " +
				  "user_id INTEGER, " +
				  "op NUMERIC(4), " +
				  "opDate DATE, " +
				  "commentText CLOB, " +
				  "changeData CLOB " +
				   ") " );
        if( b.getDataTablespace() != null && b.getDataTablespace().length() > 0 )
        {
          createStatement.append( " TABLESPACE " + b.getDataTablespace() );
        }
      }
      else if ( b.getProviderName().equals("postgresql") )
      {
        createStatement.append(  "CREATE TABLE accessTable_temp( " +
                   "handle_id BIGINT, " +
                   "user_id BIGINT, " +
                   "op NUMERIC(4), " +
                   "opDate TIMESTAMP, " +
                   "commentText TEXT, " +
                   "changeData TEXT " +
                   ") " );
      }
      try
      {
		  			s.executeUpdate( createStatement.toString() );
      }
	     catch( SQLException sqle )
      {
			  printStream.println("Upgrade: Failed to create the temporary access table using this command: " + createStatement.toString() );
			  sqle.printStackTrace();
        throw new DatabaseException( 1510,
															   "Upgrade: Failed to create the temporary access table because of this exception: " +
															   sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
      }
      printStream.println("Upgrade: successfully created the temporary access table.  Populating it.");
      try
      {
			  // The column list leaves out changeData, so copied rows get no value there. The next
			  // statement sets it to an empty string for every row. Without that step, existing
			  // rows would hold null in changeData rather than ''.
			  s.executeUpdate( "INSERT INTO accessTable_temp( handle_id, user_id, op, opDate, commentText ) " +
						  "SELECT handle_id, user_id, op, opDate, commentText FROM accessTable " );
	  			s.executeUpdate( "UPDATE accessTable_temp SET changeData = ''" );
      }
	     catch( SQLException sqle )
      {
			  printStream.println("Upgrade: Failed to populate the temporary access table" );
			  sqle.printStackTrace();
        throw new DatabaseException( 1510,
															   "Upgrade: Failed to populate the temporary access table because of this exception: " +
															   sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
      }
      printStream.println("Upgrade: Successfully populated the temporary access table.  Ready to swap tables.");
				/* the link permission change is committed on its own before the tables are swapped */
      c.setAutoCommit(false);
				/* change the source permissions for group membership */
      s.executeUpdate( "UPDATE Linkdesc_table SET sourcePermissions = 1 WHERE name = 'membershipGroup'" );
      c.commit();
      c.setAutoCommit(true);
      try
      {
        // The old table is renamed out of the way first, and only then is the temp table renamed
        // into its place. If the first rename fails, accessTable is still the original table. If
        // the second fails, the data lives only in accessTable_temp. Each catch prints the manual
        // steps that match that state.
        renameDatabase( s, "accessTable", "accessTable_to_be_dropped", printStream, b.getProviderName() );
      }
	     catch( SQLException sqle )
      {
			  printStream.println("Upgrade: Failed to rename accessTable to accessTable_to_be_dropped.  Leaving them both in place" );
			  printStream.println("Upgrade: To complete this step and restore consistency, it will be necessary to rename accessTable to something else, " +
														"then rename accessTable_temp to accessTable, then drop the something else table." );
			  sqle.printStackTrace();
        throw new DatabaseException( 1510,
															   "Upgrade: Failed to rename accessTable to accessTable_to_be_dropped because of this exception: " +
															   sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
        }
      try
      {
        renameDatabase( s, "accessTable_temp", "accessTable", printStream, b.getProviderName() );
      }
	     catch( SQLException sqle )
      {
			  printStream.println("Upgrade: Failed to rename the new accessTable_temp to accessTable.  Leaving them both in place.  " +
			  "The table named accessTable_temp is your good accessTable");
			  printStream.println("Upgrade: To complete this step and restore consistency, it will be necessary to rename accessTable_temp to accessTable, " +
			  "then drop accessTable_to_be_dropped.");
			  sqle.printStackTrace();
        throw new DatabaseException( 1510,
															   "Upgrade: Failed to rename accessTable_temp to accessTable because of this exception: " +
															   sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
      }
      try
      {
        // By this point the swap has succeeded, yet a failure to drop the old copy still throws.
        // In that case the version row below is not updated, and the database stays below 7063.
        s.executeUpdate( "DROP TABLE accessTable_to_be_dropped" );
      }
	     catch( SQLException sqle )
      {
			  printStream.println("Upgrade: Failed to drop table accessTable_to_be_dropped.  " +
			  "It is not needed anymore");
			  sqle.printStackTrace();
        throw new DatabaseException( 1510,
															   "Upgrade: Failed to drop table accessTable_to_be_dropped because of this exception: " +
															   sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
      }
				/* change the db version number */
      s.executeUpdate("UPDATE NextID_table SET next_handle = 7063 WHERE class_name = 'db version'");
      printStream.println( "Upgrade: Completed step 7063" );
    }
    catch ( SQLException d )
    {
      try { c.rollback(); }
      catch ( SQLException xxx )
      {
      }

      printStream.println("Upgrade: Failed step 7063 because of this exception: " +
				  d.getClass().getName() + " with this message: " + d.getMessage() );
      d.printStackTrace();
      throw new DatabaseException( 1510, "Upgrade: Failed step 7063", d );
    }
    catch ( Exception e )
    {
      try { c.rollback(); }
      catch ( SQLException xxx )
      {
      }

      printStream.println("Upgrade: Failed step 7063 because of this exception: " +
				  e.getClass().getName() + " with this message: " + e.getMessage() );
      e.printStackTrace();
      throw new DatabaseException( 1510, "Upgrade: Failed step 7063", e );
    }
    finally
    {
      if ( rs != null )
      {
        try
        {
	  			rs.close();
        }
	       catch ( SQLException sqle )
        {
        }
      }
      if ( s != null )
      {
        try
        {
	  			s.close();
        }
	       catch ( SQLException sqle )
        {
        }
      }
      if ( c != null )
      {
        try
        {
	  			c.close();
        }
	       catch ( SQLException sqle )
        {
        }
      }
    }
  }

  /* on 7064, add group and collection spam props, property descriptions, labels and help strings	          */
  private static void upgradeTo7064( DatabaseJDBC currentDB, int providerCode, int previousLevel, PrintStream printStream )
    throws DatabaseException
  {
    if ( printStream == null ) printStream = System.out;

    if ( previousLevel >= 7064 )
    {
      printStream.println("Upgrade: This database already was at the '7064' level");
      return;
    }

    printStream.println("Upgrade: About to upgrade the database to the '7064' level on " + new Date().toString() );
    printStream.println("Upgrade: Adding the new Group property 'spamControl' to the property description table, using an existing column for the data in the DSObject_table.");
    printStream.println("Upgrade: Adding the new Collection property 'spamControl' to the property description table, using an existing column for the data in the DSObject_table.");
    printStream.println("Upgrade: Adding label and help strings for the rendition_details property.");

    Connection c = null;
    Statement s = null;
    JDBCPropertyBean b = null;
    ResultSet rs = null;

    try
    {
      c = currentDB.getRealConnection();
      s = c.createStatement();

      b = (JDBCPropertyBean)currentDB.getConfig("123");
      // From here to the commit below, all the work runs in one transaction. The property rows,
      // string rows, data updates and version number are either committed together or rolled back
      // together by the catch blocks.
      c.setAutoCommit(false);

      // The class id mapper is set up before the loops below call ClassIDMapper.fromClassName to
      // build each handle_class filter.
      setupClassIDMapper( s, b.getProviderName() );
      Map cloneMap = getCloneMap( s, b.getProviderName() );
      // If the clone map has no "Collection" entry, get returns null and the size() call below
      // throws a NullPointerException. The general Exception handler catches it, rolls back and
      // reports DatabaseException 1510.
      ArrayList collectionClasses = (ArrayList)cloneMap.get("Collection");

				/* go over each Collection subclass, creating an SQL script suited to the database */
      ArrayList updateStrings = new ArrayList();

				/* put in the backward mapping for user group spam, which is the same for all databases */
      updateStrings.add( "INSERT INTO PropColumnMap VALUES( 'Group', 'spamControl', 'User_routing_choice' )" );

      /* add the property for Group routing choice: */
      if ( b.getProviderName().equals("SQLServer") || b.getProviderName().equals("MSDE") )
      {
        // On SQL Server and MSDE the string literals carry the N prefix so they are stored as
        // national (Unicode) strings. The else branch below inserts the same rows without the
        // prefix.
        updateStrings.add( "INSERT INTO Propdesc_table VALUES( 'spamControl',        20, 'Group',        1, 0, 0, 1, 1, 0, 1, 0, 0, 0, 1, 0,   N'anyone', '', '', N'anyone,onlyDSUser,onlyGroupMember', 0,0,0,0 )" );
        updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'property name', 'Rendition', 'Rendition.rendition_detail', N'Rendition Detail' )");
        updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'property help', 'Rendition', 'Rendition.rendition_detail', N'Additional characteristics about the rendition.  " +
                          "Characteristics kept may differ according to the application creating the rendition, or according to rendition type.  " +
                          "Renditions of the same MIME type may have different values for the Rendition Detail property.' )");

			  updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'property name', 'Group', 'Group.spamControl', N'Spam Control' )");
			  updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'property help', 'Group', 'Group.spamControl', N'Indicates who may send email to the Group email alias.' )");

			  updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'property name', 'Group', 'Group.spamControl.anyone', N'No Restriction' )");

			  updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'property name', 'Group', 'Group.spamControl.onlyDSUser', N'Registered Users Only' )");
			  updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'property name', 'Group', 'Group.spamControl.onlyGroupMember', N'Group Members Only' )");
				/* set values for existing groups */
			  updateStrings.add("UPDATE DSObject_table SET User_routing_choice = N'anyone' WHERE handle_class = 4" );

				 // Each Collection subclass gets its own property row, column mapping, name, help
				 // and choice labels. It also gets an update setting its existing objects to
				 // 'anyone'. Collections offer only the anyone and onlyDSUser choices, while Group
				 // also has onlyGroupMember.
				 for ( int i = 0; i < collectionClasses.size(); i ++ )
        {
          String className = (String)collectionClasses.get(i);
          // The class name is placed directly inside the quoted SQL literal. A name containing a
          // quote character would break the statement and fail the whole batch.
          updateStrings.add("INSERT INTO Propdesc_table VALUES( " +
                            "'spamControl',        20, " + "'" + className + "',   1, 0, 0, 0, 1, 0, 1, 0, 0, 0, 1, 0,   N'anyone', '', '', N'anyone,onlyDSUser', 0,0,0,0 )" );
          updateStrings.add("INSERT INTO PropColumnMap VALUES( '" + className + "', 'spamControl', 'User_routing_choice' )");
				/* add in the labels and help strings */
          updateStrings.add("INSERT INTO StringTable VALUES ( " +
                            "'en', 'property name', '" + className + "', '" + className + ".spamControl', N'Spam Control' )");
          updateStrings.add("INSERT INTO StringTable VALUES ( " +
                            "'en', 'property help', '" + className + "', '" + className + ".spamControl', N'Indicates who may send email to the Collection email alias.' )");
          updateStrings.add("INSERT INTO StringTable VALUES ( " +
                            "'en', 'property name', '" + className + "', '" + className + ".spamControl.anyone', N'No Restriction' )");
          updateStrings.add("INSERT INTO StringTable VALUES ( " +
                            "'en', 'property name', '" + className + "', '" + className + ".spamControl.onlyDSUser', N'Registered Users Only' )");

				/* set values for existing instances */
          updateStrings.add("UPDATE DSObject_table SET User_routing_choice = N'anyone' WHERE handle_class = " +
                            ClassIDMapper.fromClassName(className) );
        }
      }
      else
      {
        updateStrings.add( "INSERT INTO Propdesc_table VALUES( 'spamControl',        20, 'Group',        1, 0, 0, 1, 1, 0, 1, 0, 0, 0, 1, 0,   'anyone', '', '', 'anyone,onlyDSUser,onlyGroupMember', 0,0,0,0 )" );
        updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'property name', 'Rendition', 'Rendition.rendition_detail', 'Rendition Detail' )");
        updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'property help', 'Rendition', 'Rendition.rendition_detail', 'Additional characteristics about the rendition.  " +
                          "Characteristics kept may differ according to the application creating the rendition, or according to rendition type.  " +
                          "Renditions of the same MIME type may have different values for the Rendition Detail property.' )");

			  updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'property name', 'Group', 'Group.spamControl', 'Spam Control' )");
			  updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'property help', 'Group', 'Group.spamControl', 'Indicates who may send email to the Group email alias.' )");

			  updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'property name', 'Group', 'Group.spamControl.anyone', 'No Restriction' )");

			  updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'property name', 'Group', 'Group.spamControl.onlyDSUser', 'Registered Users Only' )");
			  updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'property name', 'Group', 'Group.spamControl.onlyGroupMember', 'Group Members Only' )");
				/* set values for existing groups */
			  updateStrings.add("UPDATE DSObject_table SET User_routing_choice = 'anyone' WHERE handle_class = 4" );

				 for ( int i = 0; i < collectionClasses.size(); i ++ )
        {
          String className = (String)collectionClasses.get(i);
          updateStrings.add("INSERT INTO Propdesc_table VALUES( " +
                            "'spamControl',        20, " + "'" + className + "',   1, 0, 0, 1, 1, 0, 1, 0, 0, 0, 1, 0,   'anyone', '', '', 'anyone,onlyDSUser', 0,0,0,0 )" );
          updateStrings.add("INSERT INTO PropColumnMap VALUES( '" + className + "', 'spamControl', 'User_routing_choice' )");
				/* add in the labels and help strings */
          updateStrings.add("INSERT INTO StringTable VALUES ( " +
                            "'en', 'property name', '" + className + "', '" + className + ".spamControl', 'Spam Control' )");
          updateStrings.add("INSERT INTO StringTable VALUES ( " +
                            "'en', 'property help', '" + className + "', '" + className + ".spamControl', 'Indicates who may send email to the Collection email alias.' )");
          updateStrings.add("INSERT INTO StringTable VALUES ( " +
                            "'en', 'property name', '" + className + "', '" + className + ".spamControl.anyone', 'No Restriction' )");
          updateStrings.add("INSERT INTO StringTable VALUES ( " +
                            "'en', 'property name', '" + className + "', '" + className + ".spamControl.onlyDSUser', 'Registered Users Only' )");

				/* set values for existing instances */
          updateStrings.add("UPDATE DSObject_table SET User_routing_choice = 'anyone' WHERE handle_class = " +
                            ClassIDMapper.fromClassName(className) );
        }
      }
				/* before running the batch, create an index on DSObject_table.handle_class */
      try
      {
        printStream.println("Upgrade: creating temporary index");
        // The index on handle_class is there to support the per-class UPDATE statements in the
        // batch. Its creation is optional: a failure is logged and the batch still runs, just
        // without it.
        s.executeUpdate("CREATE INDEX DSObject_temp1 ON DSObject_table( handle_class )");
      }
      catch ( SQLException sqle )
      {
        printStream.println("Upgrade: Failed to create the temp index because of this exception: " +
			    sqle.getClass().getName() + " with this message: " + sqle.getMessage());
        printStream.println("Never mind, going on without it.");
      }
      // Every statement is logged before it is queued, so the output shows the full script even if
      // the batch fails.
      for ( int i = 0; i < updateStrings.size(); i ++ )
      {
        String nextUpdate = (String)updateStrings.get(i);
        printStream.println("Upgrade: adding this batch: " + nextUpdate);
        s.addBatch( nextUpdate );
      }
      // The queued statements run in list order. If any of them fails, an SQLException is thrown,
      // the catch rolls back the uncommitted work, and the version stays below 7064.
      s.executeBatch();
      printStream.println("Upgrade: Successfully executed the batch, dropping the temp index.");
      try
      {
        // SQL Server and MSDE name the index through its table (table.index) when dropping it,
        // while the other databases take the bare index name. A failure here is tolerated and
        // leaves the temp index in place.
        if ( b.getProviderName().equals("SQLServer") || b.getProviderName().equals("MSDE") )
          s.executeUpdate("DROP INDEX DSObject_table.DSObject_temp1");
        else
				  s.executeUpdate( "DROP INDEX DSObject_temp1" );
      }
      catch ( SQLException sqle )
      {
        printStream.println("Upgrade: Failed to drop the temp index because of this exception: " +
				  sqle.getClass().getName() + " with this message: " + sqle.getMessage());
        printStream.println("Never mind, just keep going.");
      }

				/* change the db version number */
      s.executeUpdate("UPDATE NextID_table SET next_handle = 7064 WHERE class_name = 'db version'");
      c.commit();
      c.setAutoCommit(true);
      printStream.println( "Upgrade: Completed step 7064" );
    }
    catch ( SQLException d )
    {
      try { c.rollback(); }
      catch ( SQLException xxx )
      {
      }

      printStream.println("Upgrade: Failed step 7064 because of this exception: " +
				  d.getClass().getName() + " with this message: " + d.getMessage() );
      d.printStackTrace();
      throw new DatabaseException( 1510, "Upgrade: Failed step 7064", d );
    }
    catch ( Exception e )
    {
      try { c.rollback(); }
      catch ( SQLException xxx )
      {
      }

      printStream.println("Upgrade: Failed step 7064 because of this exception: " +
				  e.getClass().getName() + " with this message: " + e.getMessage() );
      e.printStackTrace();
      throw new DatabaseException( 1510, "Upgrade: Failed step 7064", e );
    }

  }

  /* on 7065, add job table to manage background operations			                                  */
  private static void upgradeTo7065( DatabaseJDBC currentDB, int providerCode, int previousLevel, PrintStream printStream )
    throws DatabaseException
  {
    if ( printStream == null ) printStream = System.out;

    if ( previousLevel >= 7065 )
    {
      printStream.println("Upgrade: This database already was at the '7065' level");
      return;
    }

    printStream.println("Upgrade: About to upgrade the database to the '7065' level on " + new Date().toString() );
    printStream.println("Upgrade: Adding the job table to manage background operations.");

    Connection c = null;
    Statement s = null;
    JDBCPropertyBean b = null;
    ResultSet rs = null;

    try
    {
      c = currentDB.getRealConnection();
      s = c.createStatement();

      b = (JDBCPropertyBean)currentDB.getConfig("123");

      // This step runs entirely in auto-commit mode, and its catch blocks do not roll back. Each
      // statement that succeeds stays applied even if a later one fails.
      c.setAutoCommit(true);

      printStream.println("Upgrade: Creating background table");
				/* but first, make sure we don't have any leftovers */
      try
      {
			  // An existing backgroundJob_table is dropped together with its rows before the table
			  // is recreated, so a rerun always starts from an empty table.
			  s.executeUpdate("DROP TABLE backgroundJob_table");
      }
	     catch ( SQLException sqle )
      {
			  printStream.println("Upgrade: assured that any unneeded 'backgroundJob_table' was not left over from previous attempt");
      }
      StringBuilder createStatement = new StringBuilder();
      // The same four provider groups as in step 7063 are recognised. Any other provider leaves
      // the command empty, and its execution fails with DatabaseException 1510.
      if ( b.getProviderName().equals("Oracle") )
      {
				  createStatement.append("CREATE TABLE backgroundJob_table( " +
				  "JobID INTEGER, " +
				  "JobParameters CLOB, " +
				  "createTime DATE, " +
				  "stateTime DATE, " +
				  "lastException CLOB, " +
				  "state INTEGER, " +
				  "jobType INTEGER, " +
				  "description CLOB, " +
				  "userHandle INTEGER " + ")" );
        if( b.getDataTablespace() != null && b.getDataTablespace().length() > 0 )
        {
          createStatement.append( " TABLESPACE " + b.getDataTablespace() );
        }
      }
      else if ( b.getProviderName().equals("DB2") )
      {
				  createStatement.append("CREATE TABLE backgroundJob_table( " +
				  "JobID BIGINT, " +
				  "JobParameters CLOB, " +
				  " createTime TIMESTAMP, " +
				  "stateTime TIMESTAMP, " +
				  "lastException CLOB, " +
				  "state INTEGER, " +
				  "jobType INTEGER," +
				  "description CLOB, " +
				  "userHandle BIGINT " + ")"  );
        // As for the access table, each DB2 tablespace clause is appended only when its setting is
        // non-null and non-empty.
        if( b.getDataTablespace() != null && b.getDataTablespace().length() > 0 )
        {
          createStatement.append( " IN " + b.getDataTablespace() );
        }
        if( b.getIndexTablespace() != null && b.getIndexTablespace().length() > 0 )
        {
          createStatement.append( " INDEX IN " + b.getIndexTablespace() );
        }
        if( b.getLargeTablespace() != null && b.getLargeTablespace().length() > 0 )
        {
          createStatement.append( " LONG IN " + b.getLargeTablespace() );
        }
      }
      else if ( b.getProviderName().equals("postgresql") )
      {
				  createStatement.append("CREATE TABLE backgroundJob_table( " +
				  "JobID BIGINT, " +
				  "JobParameters text, " +
				  "createTime TIMESTAMP, " +
				  "stateTime TIMESTAMP, " +
				  "lastException text, " +
				  "state INTEGER, " +
				  "jobType INTEGER, " +
				  "description text, " +
				  "userHandle BIGINT " + ")" );
      }
      else if ( b.getProviderName().equals("SQLServer") || b.getProviderName().equals("MSDE") )
      {
				  // SQL Server and MSDE use ntext for the long text columns, while postgresql uses
				  // text and Oracle and DB2 use CLOB.
				  createStatement.append("CREATE TABLE backgroundJob_table( " +
        "JobID BIGINT, " +
        "JobParameters ntext, " +
        "createTime DATETIME, " +
        "stateTime DATETIME, " +
        "lastException ntext, " +
        "state INTEGER, " +
        "jobType INTEGER, " +
        "description ntext," +
        "userHandle BIGINT " + ")" );
      }
      printStream.println("About to create the backgroundJob_table ");
      try
      {
		  			s.executeUpdate( createStatement.toString() );
      }
	     catch( SQLException sqle )
      {
			  printStream.println("Upgrade: Failed to create the backgroundJob_table using this command: " + createStatement.toString() );
			  sqle.printStackTrace();
        throw new DatabaseException( 1510,
															   "Upgrade: Failed to create the backgroundJob_table because of this exception: " +
															   sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
      }
      printStream.println("Upgrade: successfully created the backgroundJob_table.");
      // This seeds the job id counter at 0 under the name 'Job ID', alongside the version row kept
      // in the same table.
      s.executeUpdate("INSERT INTO NextID_table VALUES( 'Job ID', 0 )");
				/* change the db version number */
      s.executeUpdate("UPDATE NextID_table SET next_handle = 7065 WHERE class_name = 'db version'");
      printStream.println("Upgrade: Completed step 7065");
    }
    catch ( SQLException d )
    {
      printStream.println("Upgrade: Failed step 7065 because of this exception: " +
			    d.getClass().getName() + " with this message: " + d.getMessage() );
      d.printStackTrace();
      throw new DatabaseException( 1510, "Upgrade: Failed step 7065", d );
    }
    catch ( Exception e )
    {
      printStream.println("Upgrade: Failed step 7065 because of this exception: " +
			    e.getClass().getName() + " with this message: " + e.getMessage() );
      e.printStackTrace();
      throw new DatabaseException( 1510, "Upgrade: Failed step 7065", e );
    }
    finally
    {
      if ( s != null )
      {
        try
        {
	  			s.close();
        }
	       catch ( SQLException sqle )
        {
        }
      }
      if ( c != null )
      {
        try
        {
	  			c.close();
        }
	       catch ( SQLException sqle )
        {
        }
      }
    }
  }

}
