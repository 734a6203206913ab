package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.db.DatabaseException;
import java.io.PrintStream;

public class setupDatabase {
  //-------------------------------------------------------------------------
  // Private Methods
  //-------------------------------------------------------------------------

  private static void upgradeTo2050(DatabaseJDBC db, int whatProvider, int currentVer, PrintStream p)
                                    throws DatabaseException
  {
    // A null stream falls back to System.out, so every later println has a target.
    if (p == null) {
      p = System.out;
    }

    // The version guard makes this step a no-op on a database that is already at or past this
    // level. That lets the steps be called in sequence on any database.
    if (currentVer >= 2050) {
      p.println("Upgrade: This database already was at the '2050' level");
      return;
    }
    p.println("Upgrade: About to upgrade the database to the '2050' level on " + (new java.util.Date()).toString());

    java.sql.Connection c = null;
    java.sql.Statement s = null;
    JDBCPropertyBean b = null;
    java.sql.ResultSet rs = null;

    try {
      c = db.getRealConnection();
      s = c.createStatement();
      b = (JDBCPropertyBean)db.getConfig("123");

      // Be sure auto commit is off so that I can roll back any
      // changes if I fail in the middle
      c.setAutoCommit( false );

      //
      //
      // Create the Class_Display_Sequence table
      //
      p.println("Upgrade: Creating the Display Sequence table");
      StringBuilder createStatement = new StringBuilder("CREATE TABLE Class_Display_Sequence( " +
                                               "class_name    VARCHAR( 64 ), " +
                                               " display_name  VARCHAR( 64 ), " +
                                               " sequenceNumber INTEGER," +
                                               "isLinkType    INTEGER, " +
                                               "isDestination INTEGER, " +
                                               "linkPropName  VARCHAR( 64 ) )");
      // Only Oracle gets a TABLESPACE clause, and only when a data tablespace is set and
      // non-empty. Other providers would reject the clause, so it must stay inside this provider
      // check.
      if ( b.getProviderName().equals("Oracle")
        && ( b.getDataTablespace() != null )
        && ( b.getDataTablespace().length() > 0 ) ) {
        createStatement.append( " TABLESPACE ");
        createStatement.append(b.getDataTablespace());
      }
      s.executeUpdate( createStatement.toString() );

      // Update the DS DB version number so that we know we are at this version
      s.executeUpdate("UPDATE NextID_table SET next_handle = " + 2050 +
        " WHERE class_name = 'db version'");

      // If everthing worked, then commit the transaction
      c.commit();
      c.setAutoCommit( true );

      p.println("Upgrade: Completed step 2050");

    } catch (java.sql.SQLException d) {
      try {
        // Get rid of any new stuff that I did that didn't work
        c.rollback();
        c.setAutoCommit( true );
      } catch (java.sql.SQLException e) {
        p.println("Failed to roll back step 2050 because of exception");
      }
      p.println("Upgrade: Failed step 2050 because of this exception: " +
         d.getClass().getName() + " with this message: " + d.getMessage());
      d.printStackTrace();
      // Both catch blocks wrap the cause in DatabaseException 1510, so callers see one error type
      // for any failed step.
      throw new DatabaseException(1510,
        "Upgrade: Failed step 2050", d);
    } catch (java.lang.Exception e) {
      p.println("Upgrade: Failed step 2050 because of this exception: " +
         e.getClass().getName() + " with this message: " + e.getMessage());
      e.printStackTrace();
      throw new DatabaseException(1510,
        "Upgrade: Failed step 2050", e);
    }
  }

  private static void upgradeTo2051(DatabaseJDBC db, int whatProvider, int currentVer, PrintStream p)
                                    throws DatabaseException
  {
    if (p == null) {
      p = System.out;
    }

    // This step is skipped at 2051 or above. The version is written only after the tables are
    // swapped and the indexes are rebuilt.
    if (currentVer >= 2051) {
      p.println("Upgrade: This database already was at the '2051' level.");
      return;
    }
    p.println("Upgrade: About to upgrade the database to the '2051' level on " + (new java.util.Date()).toString());
    p.println("Upgrade: Doing upgrade optimizations on the link table");

    java.sql.Connection c = null;
    java.sql.Statement s = null;
    JDBCPropertyBean b = null;
    java.sql.ResultSet rs = null;

    try {
      c = db.getRealConnection();
      s =  c.createStatement();
      b = (JDBCPropertyBean)db.getConfig("123");

      // Autocommit is on here, so every DDL and data step is committed as soon as it runs. A
      // failure part way through cannot be rolled back, which is why each stage logs which tables
      // are left in place.
      c.setAutoCommit( true );

      //
      //
      // Create the new Link_table_temp table
      //

      // Drop any left over table from my previous attempt
      try {
        // This clears leftovers from an earlier interrupted run. An error here, such as the table
        // not existing, is expected and only logged. A second run of this step then starts from a
        // clean state.
        s.executeUpdate("DROP TABLE Link_table_temp");
        s.executeUpdate("DROP TABLE Link_table_to_be_dropped");
      } catch (java.sql.SQLException sqle) {
        p.println("Upgrade: assured that old temp link table was not left over from previous attempt");
      }

      // then recreate the table
      StringBuilder createLinkTemp = null;
      if ( b.getProviderName().equals("Oracle") ) {
        // The Oracle layout uses INTEGER for the id columns, while the other branch uses BIGINT.
        // The INSERT below computes the ids in a matching type for each provider.
        createLinkTemp = new StringBuilder("CREATE TABLE Link_table_temp ( "+
            "source_class      NUMERIC(6) NOT NULL, "+
            "source_index      INTEGER NOT NULL, "+
            "source_id\t\t\tINTEGER NOT NULL, "+
            "source_isDeleted  NUMERIC(1) NOT NULL, "+
            "linkType          NUMERIC(6) NOT NULL, "+
            "destination_class NUMERIC(6) NOT NULL, "+
            "destination_index INTEGER NOT NULL, "+
            "destination_id\tINTEGER NOT NULL, "+
            "destination_isDeleted NUMERIC(1) NOT NULL )");
      } else {
        createLinkTemp = new StringBuilder("CREATE TABLE Link_table_temp ( "+
            "source_class      NUMERIC(6) NOT NULL,"+
            "source_index      INTEGER NOT NULL,"+
            "source_id\t\t\tBIGINT NOT NULL,"+
            "source_isDeleted  NUMERIC(1) NOT NULL,"+
            "linkType          NUMERIC(6) NOT NULL,"+
            "destination_class NUMERIC(6) NOT NULL,"+
            "destination_index INTEGER NOT NULL,"+
            "destination_id\tBIGINT NOT NULL,"+
            "destination_isDeleted NUMERIC(1) NOT NULL)");
      }
      if ( b.getProviderName().equals("Oracle")
        && ( b.getDataTablespace() != null )
        && ( b.getDataTablespace().length() > 0 ) ) {
        createLinkTemp.append( " TABLESPACE ");
        createLinkTemp.append(b.getDataTablespace());
      }

      p.println("Upgrade: creating a temporary link table: " + createLinkTemp);

      try {
        // The create is wrapped on its own so that the log shows the exact statement that failed.
        s.executeUpdate(createLinkTemp.toString());
      } catch (java.sql.SQLException sqle) {
        p.println("Upgrade: Failed to create the temporary link table using this "+
         "command: " + createLinkTemp);
        sqle.printStackTrace();
        throw new DatabaseException(1510,
          "Upgrade: Failed to create the temporary link table because of "+
          "this exception: " + sqle.getClass().getName() + " with this message: " +
          sqle.getMessage());
      }

      //
      //
      // Move the data from the old Link_table into the new one, optimizing in the process.
      // Generate the source_id and destination_id columns
      //
      String updateCommand = null;

      if ( b.getProviderName().equals("Oracle") ) {
        updateCommand = "INSERT INTO Link_table_temp( source_class, source_index, source_id, "+
          "source_isDeleted, linkType, destination_class, destination_index, "+
          "destination_id, destination_isDeleted )"+
          " SELECT source_class, source_index, ( source_index * cast(10000 as integer) ) + source_class, 0, "+
          "linkType, destination_class, destination_index, ( destination_index * cast(10000 as integer) ) + "+
          "destination_class, 0 FROM Link_table";
      } else if (b.getProviderName().equals("SQLServer") ||
                 b.getProviderName().equals("MSDE")) {
        updateCommand = "INSERT INTO Link_table_temp( source_class, source_index, source_id, "+
          "source_isDeleted, linkType, destination_class, destination_index, "+
          "destination_id, destination_isDeleted )"+
          " SELECT source_class, source_index, ( convert( decimal(19,0), source_index ) * 10000 ) + "+
          "source_class, 0, "+
          "linkType, destination_class, destination_index, ( convert( decimal(19,0), destination_index ) * "+
          "10000 ) + "+
          "destination_class, 0 FROM Link_table";
      } else {
        updateCommand = "INSERT INTO Link_table_temp( source_class, source_index, source_id, "+
          "source_isDeleted, linkType, destination_class, destination_index, "+
          "destination_id, destination_isDeleted )"+
          " SELECT source_class, source_index, ( source_index * cast(10000 as bigint) ) + source_class, 0, "+
          "linkType, destination_class, destination_index, ( destination_index * cast(10000 as bigint) ) + "+
          "destination_class, 0 FROM Link_table";
      }

      p.println("Upgrade: successfully created the temporary link table."+
        "  Populating it: " + updateCommand);

      try {
        // The isDeleted columns are filled with 0 here. Step 2052 later sets their real values
        // from DSObject_table.
        s.executeUpdate(updateCommand);
      } catch (java.sql.SQLException sqle) {
        p.println("Upgrade: Failed to populate the temporary link table using this "+
         "command: " + updateCommand);
        sqle.printStackTrace();
        throw new DatabaseException(1510,
          "Upgrade: Failed to populate the temporary link table because of "+
          "this exception: " + sqle.getClass().getName() + " with this message: " +
          sqle.getMessage());
      }

      //
      //
      // Rename the Link_table to Link_table_to_be_dropped
      //
      p.println("Upgrade: Successfully populated the temporary link table.  Renaming");

      try {
        // The old table is renamed first so the name Link_table is free for the new table. If this
        // rename fails, the original table is still untouched.
        renameDatabase(s, "Link_table", "Link_table_to_be_dropped", p, b.getProviderName());
      } catch (java.sql.SQLException sqle) {
        // if I got here, I didn't drop or modify any DS 3.x tables or data.
        p.println("Upgrade: Failed to rename Link_table to Link_table_to_be_dropped." +
          "  Leaving them both in place");
        sqle.printStackTrace();
        throw new DatabaseException(1510,
          "Upgrade: Failed to rename Link_table to Link_table_to_be_dropped because of "+
          "this exception: " + sqle.getClass().getName() + " with this message: " +
          sqle.getMessage());
      }

      //
      //
      // Rename the Link_table_temp to Link_table
      //
      try {
        // If this rename fails, the original data survives under Link_table_to_be_dropped, and the
        // message tells the operator so.
        renameDatabase(s, "Link_table_temp", "Link_table", p, b.getProviderName());
      } catch (java.sql.SQLException sqle) {
        // if I got here, then the 3.x data is renamed weird, but the data is still there
        p.println("Upgrade: Failed to rename the new Link_table_temp to Link_table.  " +
          "Leaving them both in place.  The table named Link_table_to_be_dropped is your good " +
          "DS 3.x link table");
        sqle.printStackTrace();
        throw new DatabaseException(1510,
          "Upgrade: Failed to rename Link_table_temp to Link_table because of "+
          "this exception: " + sqle.getClass().getName() + " with this message: " +
          sqle.getMessage());
      }

      p.println("Upgrade: Successfully named the new DS 4.0 link table to "+
        "'Link_table'.  Dropping Link_table_to_be_dropped");

      //
      //
      // Drop the old Link_table_to_be_dropped table
      //
      try {
        // On postgresql, CASCADE also drops objects that depend on the old table. Without it, such
        // dependencies make the drop fail.
        if (b.getProviderName().equals("postgresql"))
          s.executeUpdate("DROP TABLE Link_table_to_be_dropped CASCADE");
        else
          s.executeUpdate("DROP TABLE Link_table_to_be_dropped");
      } catch (java.sql.SQLException sqle) {
        // I have my DS 4.0 link table.  I just can't drop my old DS 3.x Link table
        p.println("Upgrade: Failed to drop table Link_table_to_be_dropped.  " +
          "It is not needed anymore");
        sqle.printStackTrace();
        throw new DatabaseException(1510,
          "Upgrade: Failed to drop table Link_table_to_be_dropped because of "+
          "this exception: " + sqle.getClass().getName() + " with this message: " +
          sqle.getMessage());
      }

      //
      //
      // re-create all of the indexes
      //
      addAllIndexes(s, b, p, currentVer);

      // Update the DS DB version number so that we know we are at this version
      s.executeUpdate("UPDATE NextID_table SET next_handle = " + 2051 +
        " WHERE class_name = 'db version'");

      p.println("Upgrade: Completed step 2051");

    } catch (java.sql.SQLException d) {
      p.println("Upgrade: Failed step 2051 because of this exception: " +
        d.getClass().getName() + " with this message: " + d.getMessage());
      d.printStackTrace();
      throw new DatabaseException(1510,
        "Upgrade: Failed step 2051", d);
    } catch (java.lang.Exception e) {
      p.println("Upgrade: Failed step 2051 because of this exception: " +
        e.getClass().getName() + " with this message: " + e.getMessage());
      e.printStackTrace();
      throw new DatabaseException(1510,
        "Upgrade: Failed step 2051", e);
    }
  }


  private static void upgradeTo2052(DatabaseJDBC db, int whatProvider, int currentVer, PrintStream p)
                                    throws DatabaseException
  {
    if (p == null) {
      p = System.out;
    }

    // This step is skipped at 2052 or above. It changes only column values and creates no tables.
    if (currentVer >= 2052) {
      p.println("Upgrade: This database already was at the '2052' level");
      return;
    }
    p.println("Upgrade: About to upgrade the database to the '2052' level on " + (new java.util.Date()).toString());
    p.println("Upgrade: Doing upgrade optimizations on the link table "+
      "(populate handle_ids and isdeletes in Link_table)");

    java.sql.Connection c = null;
    java.sql.Statement s = null;

    try {
      c = db.getRealConnection();
      s =  c.createStatement();

      // Each UPDATE commits by itself. If this step fails, it can be rerun because the first pass
      // of each pair resets the column.
      c.setAutoCommit( true );

      //
      //
      // Set the source_isDeleted column for all rows in the link_table
      //

      // Set them to NOT DELETED
      p.println("Upgrade: setting source_isDeleted column");
      // Every row is reset to 0 first, so rows whose objects are not deleted end up at 0 even if
      // they held another value. Only then are deleted objects set to 1.
      s.executeUpdate( "UPDATE Link_table SET source_isDeleted = 0" );

      // then set only the deleted rows to IS DELETED
      s.executeUpdate( "UPDATE Link_table SET source_isDeleted = 1 "+
        "WHERE source_id IN ( "+
        "SELECT handle_id FROM DSObject_table where Object_isDeleted = 1 )");

      //
      //
      // Set the destination_isDeleted column for all rows in the link_table
      //

      // Set them to NOT DELETED
      p.println("Upgrade: setting destination_isDeleted column");
      s.executeUpdate( "UPDATE Link_table SET destination_isDeleted = 0" );

      // then set only the deleted rows to IS DELETED
      s.executeUpdate( "UPDATE Link_table SET destination_isDeleted = 1 "+
        "WHERE destination_id IN ( "+
        "SELECT handle_id FROM DSObject_table where Object_isDeleted = 1 )");
      p.println("Upgrade: done setting destination_isDeleted column");

      //
      //
      // Set the db version number
      //

      // Update the DS DB version number so that we know we are at this version
      s.executeUpdate("UPDATE NextID_table SET next_handle = " + 2052 +
        " WHERE class_name = 'db version'");

      p.println("Upgrade: Completed step 2052");

    } catch (java.sql.SQLException d) {
      p.println("Upgrade: Failed step 2052 because of this exception: " +
        d.getClass().getName() + " with this message: " + d.getMessage());
      d.printStackTrace();
      throw new DatabaseException(1510,
        "Upgrade: Failed step 2052", d);
    } catch (java.lang.Exception e) {
      p.println("Upgrade: Failed step 2052 because of this exception: " +
        e.getClass().getName() + " with this message: " + e.getMessage());
      e.printStackTrace();
      throw new DatabaseException(1510,
        "Upgrade: Failed step 2052", e);
    }
  }


  private static void upgradeTo2053(DatabaseJDBC db, int whatProvider, int currentVer, PrintStream p)
                                    throws DatabaseException
  {
    if (p == null) {
      p = System.out;
    }

    // This step is skipped at 2053 or above. It rebuilds ACL_table the same way step 2051 rebuilds
    // Link_table.
    if (currentVer >= 2053) {
      p.println("Upgrade: This database already was at the '2053' level");
      return;
    }
    p.println("Upgrade: About to upgrade the database to the '2053' level on " + (new java.util.Date()).toString());
    p.println("Upgrade: Doing upgrade optimizations on the acl table");

    java.sql.Connection c = null;
    java.sql.Statement s = null;
    JDBCPropertyBean b = null;

    try {
      c = db.getRealConnection();
      s =  c.createStatement();
      b = (JDBCPropertyBean)db.getConfig("123");

      c.setAutoCommit( true );

      //
      //
      // Create the new ACL_table_temp table
      //

      // Drop any left over table from my previous attempt
      try {
        // Leftover temporary ACL tables from an earlier run are dropped. An error here is expected
        // when none exist and is only logged.
        s.executeUpdate("DROP TABLE ACL_table_temp");
        s.executeUpdate("DROP TABLE ACL_table_to_be_dropped");
      } catch (java.sql.SQLException sqle) {
        p.println("Upgrade: assured that old temp acl table was not left over from previous attempt");
      }

      // then recreate the table
      StringBuilder createACLTemp = null;
      if ( b.getProviderName().equals("Oracle") ) {
        // The Oracle layout again uses INTEGER for handle_id, and the other providers use BIGINT,
        // as in the link table step.
        createACLTemp = new StringBuilder("CREATE TABLE ACL_table_temp ( "+
            "handle_class       NUMERIC(6) NOT NULL,"+
            "handle_index       INTEGER NOT NULL,"+
            "handle_id\t\t\tINTEGER NOT NULL,"+
            "Object_isDeleted   NUMERIC(1) NOT NULL,"+
            "user_group_class   NUMERIC(6) NOT NULL,"+
            "user_group_index   INTEGER NOT NULL,"+
            "searcher           INTEGER NOT NULL,"+
            "reader             INTEGER NOT NULL,"+
            "writer             INTEGER NOT NULL,"+
            "manager            INTEGER NOT NULL,"+
            "customPermissions  INTEGER )");
      } else {
        createACLTemp = new StringBuilder("CREATE TABLE ACL_table_temp ( "+
            "handle_class       NUMERIC(6) NOT NULL,"+
            "handle_index       INTEGER NOT NULL,"+
            "handle_id\t\t\tBIGINT NOT NULL,"+
            "Object_isDeleted   NUMERIC(1) NOT NULL,"+
            "user_group_class   NUMERIC(6) NOT NULL,"+
            "user_group_index   INTEGER NOT NULL,"+
            "searcher           INTEGER NOT NULL,"+
            "reader             INTEGER NOT NULL,"+
            "writer             INTEGER NOT NULL,"+
            "manager            INTEGER NOT NULL,"+
            "customPermissions  INTEGER )");
      }
      if ( b.getProviderName().equals("Oracle")
        && ( b.getDataTablespace() != null )
        && ( b.getDataTablespace().length() > 0 ) ) {
        createACLTemp.append( " TABLESPACE ");
        createACLTemp.append(b.getDataTablespace());
      }

      p.println("Upgrade: creating a temporary ACLable: " + createACLTemp);

      try {
        s.executeUpdate(createACLTemp.toString());
      } catch (java.sql.SQLException sqle) {
        p.println("Upgrade: Failed to create the temporary ACL table using this "+
         "command: " + createACLTemp);
        sqle.printStackTrace();
        throw new DatabaseException(1510,
          "Upgrade: Failed to create the temporary ACL table because of "+
          "this exception: " + sqle.getClass().getName() + " with this message: " +
          sqle.getMessage());
      }

      //
      //
      // Move the data from the old ACL_table into the new one, optimizing in the process.
      // Generate the handle_id column
      //
      String updateCommand = null;

      if ( b.getProviderName().equals("Oracle") ) {
        updateCommand = "INSERT INTO ACL_table_temp( handle_class, handle_index, handle_id, "+
          "Object_isDeleted, user_group_class, user_group_index, "+
          "searcher, reader, writer, manager, customPermissions )"+
          " SELECT handle_class, handle_index, ( handle_index * cast(10000 as integer) ) + handle_class, 0, "+
          "user_group_class, user_group_index, searcher, reader, writer, manager, customPermissions "+
          "FROM ACL_table";
      } else if (b.getProviderName().equals("SQLServer") ||
                 b.getProviderName().equals("MSDE")) {
        updateCommand = "INSERT INTO ACL_table_temp( handle_class, handle_index, handle_id, "+
          "Object_isDeleted, user_group_class, user_group_index, "+
          "searcher, reader, writer, manager, customPermissions )"+
          " SELECT handle_class, handle_index, ( convert( decimal(19,0), handle_index ) * 10000 ) + handle_class, 0, "+
          "user_group_class, user_group_index, searcher, reader, writer, manager, customPermissions "+
          "FROM ACL_table";
      } else {
        updateCommand = "INSERT INTO ACL_table_temp( handle_class, handle_index, handle_id, "+
          "Object_isDeleted, user_group_class, user_group_index, "+
          "searcher, reader, writer, manager, customPermissions )"+
          " SELECT handle_class, handle_index, ( handle_index * cast(10000 as bigint) ) + handle_class, 0, "+
          "user_group_class, user_group_index, searcher, reader, writer, manager, customPermissions "+
          "FROM ACL_table";
      }

      p.println("Upgrade: successfully created the temporary ACL table."+
        "  Populating it: " + updateCommand);

      try {
        s.executeUpdate(updateCommand);
      } catch (java.sql.SQLException sqle) {
        p.println("Upgrade: Failed to populate the temporary ACL table using this "+
         "command: " + updateCommand);
        sqle.printStackTrace();
        throw new DatabaseException(1510,
          "Upgrade: Failed to populate the temporary ACL table because of "+
          "this exception: " + sqle.getClass().getName() + " with this message: " +
          sqle.getMessage());
      }

      //
      //
      // Rename the ACL_table to ACL_table_to_be_dropped
      //
      p.println("Upgrade: Successfully populated the temporary ACL table.  Renaming");

      try {
        // The old ACL table is renamed first to free its name, and it is kept until the new table
        // has taken the name ACL_table.
        renameDatabase(s, "ACL_table", "ACL_table_to_be_dropped", p, b.getProviderName());
      } catch (java.sql.SQLException sqle) {
        // if I got here, I didn't drop or modify any DS 3.x tables or data.
        p.println("Upgrade: Failed to rename ACL_table to ACL_table_to_be_dropped." +
          "  Leaving them both in place");
        sqle.printStackTrace();
        throw new DatabaseException(1510,
          "Upgrade: Failed to rename ACL_table to ACL_table_to_be_dropped because of "+
          "this exception: " + sqle.getClass().getName() + " with this message: " +
          sqle.getMessage());
      }

      //
      //
      // Rename the ACL_table_temp to ACL_table
      //
      try {
        // If this rename fails, ACL_table_to_be_dropped still holds the original ACL data.
        renameDatabase(s, "ACL_table_temp", "ACL_table", p, b.getProviderName());
      } catch (java.sql.SQLException sqle) {
        // if I got here, then the 3.x data is renamed weird, but the data is still there
        p.println("Upgrade: Failed to rename the new ACL_table_temp to Link_table.  " +
          "Leaving them both in place.  The table named ACL_table_to_be_dropped is your good " +
          "DS 3.x ACL table");
        sqle.printStackTrace();
        throw new DatabaseException(1510,
          "Upgrade: Failed to rename ACL_table_temp to ACL_table because of "+
          "this exception: " + sqle.getClass().getName() + " with this message: " +
          sqle.getMessage());
      }

      p.println("Upgrade: Successfully named the new DS 4.0 ACL table to "+
        "'ACL_table'.  Dropping ACL_table_to_be_dropped");

      //
      //
      // Drop the old ACL_table_to_be_dropped table
      //
      try {
        // On postgresql, CASCADE removes objects that depend on the old ACL table so that the drop
        // can succeed.
        if (b.getProviderName().equals("postgresql"))
          s.executeUpdate("DROP TABLE ACL_table_to_be_dropped CASCADE");
        else
          s.executeUpdate("DROP TABLE ACL_table_to_be_dropped");
      } catch (java.sql.SQLException sqle) {
        // I have my DS 4.0 ACL table.  I just can't drop my old DS 3.x ACL table
        p.println("Upgrade: Failed to drop table ACL_table_to_be_dropped.  " +
          "It is not needed anymore");
        sqle.printStackTrace();
        throw new DatabaseException(1510,
          "Upgrade: Failed to drop table ACL_table_to_be_dropped because of "+
          "this exception: " + sqle.getClass().getName() + " with this message: " +
          sqle.getMessage());
      }

      //
      //
      // re-create all of the indexes
      //
      addAllIndexes(s, b, p, currentVer);

      // Update the DS DB version number so that we know we are at this version
      s.executeUpdate("UPDATE NextID_table SET next_handle = " + 2053 +
        " WHERE class_name = 'db version'");

      p.println("Upgrade: Completed step 2053");

    } catch (java.sql.SQLException d) {
      p.println("Upgrade: Failed step 2053 because of this exception: " +
        d.getClass().getName() + " with this message: " + d.getMessage());
      d.printStackTrace();
      throw new DatabaseException(1510,
        "Upgrade: Failed step 2053", d);
    } catch (java.lang.Exception e) {
      p.println("Upgrade: Failed step 2053 because of this exception: " +
        e.getClass().getName() + " with this message: " + e.getMessage());
      e.printStackTrace();
      throw new DatabaseException(1510,
        "Upgrade: Failed step 2053", e);
    }
  }


  private static void upgradeTo2054(DatabaseJDBC db, int whatProvider, int currentVer, PrintStream p)
                                    throws DatabaseException
  {
    if (p == null) {
      p = System.out;
    }

    // This step is skipped at 2054 or above. It fills the ACL_table Object_isDeleted column that
    // step 2053 set to 0.
    if (currentVer >= 2054) {
      p.println("Upgrade: This database already was at the '2054' level");
      return;
    }
    p.println("Upgrade: About to upgrade the database to the '2054' level on " + (new java.util.Date()).toString());
    p.println("Upgrade: Doing upgrade optimizations on the ACL table "+
      "(populate handle_id and isdelete in ACL_table)");

    java.sql.Connection c = null;
    java.sql.Statement s = null;
    JDBCPropertyBean b = null;
    java.sql.ResultSet rs = null;

    try {
      c = db.getRealConnection();
      s =  c.createStatement();
      b = (JDBCPropertyBean)db.getConfig("123");

      c.setAutoCommit( true );

      //
      //
      // Set the Object_isDeleted column for all rows in the ACL_table
      //

      // Set them to NOT DELETED
      p.println("Upgrade: setting Object_isDeleted column in ACL_table");
      // All rows are first reset to 0, so only rows whose object is marked deleted end up at 1.
      s.executeUpdate( "UPDATE ACL_table SET Object_isDeleted = 0" );

      // then set only the deleted rows to IS DELETED
      s.executeUpdate( "UPDATE ACL_table SET Object_isDeleted = 1 WHERE EXISTS" +
        " (SELECT 1 FROM DSObject_table WHERE DSObject_table.Object_isDeleted = 1" +
        " AND DSObject_table.handle_index = Acl_table.handle_index"+
        " AND DSObject_table.handle_class=Acl_table.handle_class)");

      p.println("Upgrade: done setting Object_isDeleted column in ACL_table");

      //
      //
      // Set the db version number
      //

      // Update the DS DB version number so that we know we are at this version
      s.executeUpdate("UPDATE NextID_table SET next_handle = " + 2054 +
        " WHERE class_name = 'db version'");

      p.println("Upgrade: Completed step 2054");

    } catch (java.sql.SQLException d) {
      p.println("Upgrade: Failed step 2054 because of this exception: " +
        d.getClass().getName() + " with this message: " + d.getMessage());
      d.printStackTrace();
      throw new DatabaseException(1510,
        "Upgrade: Failed step 2054", d);
    } catch (java.lang.Exception e) {
      p.println("Upgrade: Failed step 2054 because of this exception: " +
        e.getClass().getName() + " with this message: " + e.getMessage());
      e.printStackTrace();
      throw new DatabaseException(1510,
        "Upgrade: Failed step 2054", e);
    }
  }


}
