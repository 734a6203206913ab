package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.db.DatabaseException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

public class setupDatabase {

  /**Upgrade to database version 5046 if possible.
  */
  private static void upgradeTo5046(DatabaseJDBC db,  int databaseType, int versionNumber, PrintStream printStream ) throws DatabaseException
  {
    // A null stream falls back to System.out, so callers may pass null.
    if (printStream==null)
      printStream = System.out;
    // Returns at once when the version is already 5046 or higher, so calling this on an upgraded
    // database changes nothing.
    if (versionNumber >= 5046)
    {
      printStream.println("Upgrade: This database already was at the '5046' level");
      return;
    }
    // Indexes are dropped before the copy, so the rebuilt table starts without them and this has
    // to happen before the rename.
    dropAllKnownIndexesForPG( db, printStream, versionNumber );
    printStream.println("Upgrade: About to upgrade the database to the '5046' level on " + (new Date()).toString());
    printStream.println("Upgrade: Adding User properties changePasswordAtLogin, failedLoginCount, and passwordExpiration.");
    String sqlCommand=null;
    Connection c=null;
    Statement s=null;
    JDBCPropertyBean b = null;
    ResultSet rs = null;
    try {
      c = db.getRealConnection();
      s = c.createStatement();
      b = (JDBCPropertyBean)db.getConfig("123");
      c.setAutoCommit(true);

      // for idempotency, drop these temp table if they exist from previous attempt
      try {
        sqlCommand = "DROP TABLE DSObject_table_temp";
        s.executeUpdate( sqlCommand );
        sqlCommand = "DROP TABLE DSObject_table_to_be_dropped";
        s.executeUpdate( sqlCommand );
      }
      catch ( SQLException sqle ) {
        printStream.println("Upgrade: assured that old temp DSObject table was not left over from previous attempt");
      }
      
      // Creat a temp DSObjet_table with the new columns
      StringBuilder createStatement = new StringBuilder();
      createStatement.append("CREATE TABLE DSObject_table_temp ( ");
      createStatement.append("handle_class NUMERIC(6) NOT NULL, ");
      createStatement.append("handle_index INTEGER NOT NULL, ");
      if ( b.getProviderName().equals("Oracle") )
        createStatement.append("handle_id INTEGER NOT NULL, ");
      else
        createStatement.append("handle_id BIGINT NOT NULL, ");
      createStatement.append("Object_isDeleted NUMERIC(1), ");
      createStatement.append("Object_isSystemObj NUMERIC(1), ");
      // get all the prop descs and fill in the column names now
      rs = s.executeQuery("SELECT propColumnMap.columnName, propColumnMap.propDescName, PropDesc_table.type, PropDesc_table.maxSize FROM propColumnMap, PropDesc_table WHERE propDesc_table.className = propColumnMap.className AND propDesc_table.name = propColumnMap.propDescName AND propDesc_table.multiValued = 0");
      String columnName = null;
      int type = -1;
      int maxSize = -1;
      HashSet columnNames = new HashSet();
      while( rs.next() ) {
        columnName = rs.getString( "columnName" );
        // The value is read but not used; only columnName, type and maxSize go into the table
        // definition.
        rs.getString( "propDescName" );
        type = rs.getInt( "type" );
        maxSize = rs.getInt( "maxSize" );
        // Column names are deduplicated case-insensitively, because several properties can map to
        // one column and a repeated column would make the CREATE TABLE fail. The set keeps the
        // lowercased name, and that form is reused in the INSERT...SELECT column lists.
        if ( columnNames.add( columnName.toLowerCase() ) ) {
          createStatement.append( columnName );
          createStatement.append( " " );
          createStatement.append( DbConnectionJDBC.typeMapper( type, maxSize, 0, 0, b.getProviderName() ) );
          createStatement.append( ", " );
        }
      }
      rs.close();
      rs = null;
      // add new properties
      createStatement.append( "User_changePasswordAtLogin NUMERIC(1)," );
      createStatement.append( "User_failedLoginCount INTEGER, " );
      if ( b.getProviderName().equals("Oracle") )
        createStatement.append( "User_passwordExpiration DATE, " );
      else if ( b.getProviderName().equals("SQLServer") || b.getProviderName().equals("MSDE") )
        createStatement.append( "User_passwordExpiration DATETIME, " );
      else if ( b.getProviderName().equals("postgresql") )
        createStatement.append( "User_passwordExpiration TIMESTAMP, " );
      // primary key
      if ( b.getProviderName().equals("SQLServer") || b.getProviderName().equals("MSDE") )
        createStatement.append(" ) ");
      else 
        createStatement.append(" PRIMARY KEY ( handle_class, handle_index ) )");
      // tablespace
      if ( b.getProviderName().equals("Oracle") && b.getDataTablespace()!=null && b.getDataTablespace().length()>0) {
        createStatement.append(" TABLESPACE ");
        createStatement.append(b.getDataTablespace());
      }
      printStream.println("Upgrade: creating a temporary DSObject table: " + createStatement.toString() ); 
      try {
        s.executeUpdate( createStatement.toString() );
      }
      catch (SQLException sqle ) {
        printStream.println("Upgrade: Failed to create the temporary DSObject table using this command: " + createStatement.toString() );
        sqle.printStackTrace();
        throw( new DatabaseException( 1510, "Upgrade: Failed to create the temporary DSObject table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() ) );
      }
      // populate it, leaving out new props
      StringBuilder insertClause = new StringBuilder("INSERT INTO DSObject_table_temp( handle_class, handle_index, handle_id, Object_isDeleted, Object_isSystemObj, ");
      StringBuilder selectClause = new StringBuilder("SELECT handle_class, handle_index, handle_id, Object_isDeleted, Object_isSystemObj, ");
      int count = 0;
      // Each name is followed by a comma except the last, so with three columns count reaches 3 on
      // the last one and no trailing comma is written. An empty set leaves a trailing comma after
      // Object_isSystemObj.
      Iterator iter = columnNames.iterator();
      String aCol = null;
      while( iter.hasNext() ) {
        aCol = (String)iter.next();
        insertClause.append( aCol );
        selectClause.append( aCol );
        if ( ++count < columnNames.size() ) {
          insertClause.append( "," );
          selectClause.append( "," );
        }
      }
      insertClause.append(" ) ");
      selectClause.append(" FROM DSObject_table ");
      printStream.println("Upgrade: successfully created the temporary DSObject table.  Populating it: " + insertClause.toString() + selectClause.toString() );
      try {
        s.executeUpdate( insertClause.toString() + selectClause.toString() );
      }
      catch (SQLException sqle ) {
        printStream.println("Upgrade: Failed to populate the temporary DSObject table using this command: " + insertClause.toString() + selectClause.toString() );
        sqle.printStackTrace();
        throw( new DatabaseException( 1510, "Upgrade: Failed to populate the temporary DSObject table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() ) );
      }
      // update the new DSObject table with initial values
      printStream.println("Upgrade: setting default value for the new properties.");
      // This sets only the login flag and the failure count. passwordExpiration stays NULL for
      // every copied row.
      sqlCommand = new String("UPDATE DSObject_table_temp SET User_changePasswordAtLogin = 0, User_failedLoginCount = 0");
      s.executeUpdate( sqlCommand );
      printStream.println("Upgrade: done setting default values");
      printStream.println("Upgrade: Successfully populated the temporary DSObject table.  Waiting to rename until after the other table updates");
      // Autocommit was on until here, so the temp table create, copy and default update are
      // already durable; only the metadata inserts below are transactional. Rerunning after a
      // failure relies on the drop at the top of this method to clear the temp table.
      c.setAutoCommit(false);
      try 
      {
	    // Add the new props into propColumnMap
        sqlCommand = new String("INSERT INTO PropColumnMap VALUES( 'User', 'changePasswordAtLogin', 'User_changePasswordAtLogin' )");
        s.executeUpdate( sqlCommand );
        sqlCommand = new String("INSERT INTO PropColumnMap VALUES( 'User', 'failedLoginCount', 'User_failedLoginCount' )");
        s.executeUpdate( sqlCommand );
        sqlCommand = new String("INSERT INTO PropColumnMap VALUES( 'User', 'passwordExpiration', 'User_passwordExpiration' )");
        s.executeUpdate( sqlCommand );
	    // add new prop descs
        if ( b.getProviderName().equals("SQLServer") || b.getProviderName().equals("MSDE") ) 
          sqlCommand = new String("INSERT INTO Propdesc_table (name,type,className,system,readOnly,multiValued,required,searchable,basic,visible,isExternal,isExternalReadonly,copyOnChangeClass,useDefinedOrder,maxSize,defaultValue,minValue,maxValue,possibleValues) VALUES( 'changePasswordAtLogin',   3, 'User',        1, 1, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0,  N'false', '', '', '' )");
        else 
          sqlCommand = new String("INSERT INTO Propdesc_table (name,type,className,system,readOnly,multiValued,required,searchable,basic,visible,isExternal,isExternalReadonly,copyOnChangeClass,useDefinedOrder,maxSize,defaultValue,minValue,maxValue,possibleValues) VALUES( 'changePasswordAtLogin',   3, 'User',        1, 1, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0,  'false', '', '', '' )");
        s.executeUpdate( sqlCommand );
        sqlCommand = new String("INSERT INTO Propdesc_table (name,type,className,system,readOnly,multiValued,required,searchable,basic,visible,isExternal,isExternalReadonly,copyOnChangeClass,useDefinedOrder,maxSize,defaultValue,minValue,maxValue,possibleValues) VALUES( 'failedLoginCount',        1, 'User',        1, 1, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, '0', '0', '', '' )");
        s.executeUpdate( sqlCommand );
        sqlCommand = new String("INSERT INTO Propdesc_table (name,type,className,system,readOnly,multiValued,required,searchable,basic,visible,isExternal,isExternalReadonly,copyOnChangeClass,useDefinedOrder,maxSize,defaultValue,minValue,maxValue,possibleValues) VALUES( 'passwordExpiration',      4, 'User',        1, 1, 0, 0, 1, 0, 1, 0, 0, 1, 1, 0,  '', '', '', '' )");
        s.executeUpdate( sqlCommand );
	    // add string table entries
        if ( b.getProviderName().equals("SQLServer") || b.getProviderName().equals("MSDE") ) {
          sqlCommand = new String("INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.changePasswordAtLogin', N'Must Change Password at Login' )");
          s.executeUpdate( sqlCommand );
          sqlCommand = new String("INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.changePasswordAtLogin.true', N'Yes' )");
          s.executeUpdate( sqlCommand );
          sqlCommand = new String("INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.changePasswordAtLogin.false', N'No' )");
          s.executeUpdate( sqlCommand );
          sqlCommand = new String("INSERT INTO StringTable VALUES ( 'en', 'property help', 'User', 'User.changePasswordAtLogin', N'Indicates that the system will require the password to be changed at next login.' )");
          s.executeUpdate( sqlCommand );
          sqlCommand = new String("INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.failedLoginCount', N'Failed Login Count' )");
          s.executeUpdate( sqlCommand );
          sqlCommand = new String("INSERT INTO StringTable VALUES ( 'en', 'property help', 'User', 'User.failedLoginCount', N'Internal property which tracks the number of failed logins since the last successful login, or user create.' )");
          s.executeUpdate( sqlCommand );
          sqlCommand = new String("INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.passwordExpiration', N'Password Expire Date' )");
          s.executeUpdate( sqlCommand );
          sqlCommand = new String("INSERT INTO StringTable VALUES ( 'en', 'property help', 'User', 'User.passwordExpiration', N'The date on which the current password will no longer be valid and must be changed.' )");
          s.executeUpdate( sqlCommand );
        }
        else {
          sqlCommand = new String("INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.changePasswordAtLogin', 'Must Change Password at Login' )");
          s.executeUpdate( sqlCommand );
          sqlCommand = new String("INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.changePasswordAtLogin.true', 'Yes' )");
          s.executeUpdate( sqlCommand );
          sqlCommand = new String("INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.changePasswordAtLogin.false', 'No' )");
          s.executeUpdate( sqlCommand );
          sqlCommand = new String("INSERT INTO StringTable VALUES ( 'en', 'property help', 'User', 'User.changePasswordAtLogin', 'Indicates that the system will require the password to be changed at next login.' )");
          s.executeUpdate( sqlCommand );
          sqlCommand = new String("INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.failedLoginCount', 'Failed Login Count' )");
          s.executeUpdate( sqlCommand );
          sqlCommand = new String("INSERT INTO StringTable VALUES ( 'en', 'property help', 'User', 'User.failedLoginCount', 'Internal property which tracks the number of failed logins since the last successful login, or user create.' )");
          s.executeUpdate( sqlCommand );
          sqlCommand = new String("INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.passwordExpiration', 'Password Expire Date' )");
          s.executeUpdate( sqlCommand );
          sqlCommand = new String("INSERT INTO StringTable VALUES ( 'en', 'property help', 'User', 'User.passwordExpiration', 'The date on which the current password will no longer be valid and must be changed.' )");
          s.executeUpdate( sqlCommand );
	    }
	  }
      catch ( SQLException sqle ) {
        sqle.printStackTrace();
        try { c.rollback(); c.setAutoCommit(true); } catch (SQLException x) { }
        throw( new DatabaseException( 1510, "Upgrade: Failed to update propdescs, prop map, or strings because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() ) );
      }
      
      // update nextID during transaction that included table updates.
      sqlCommand = new String("UPDATE NextID_table SET next_handle = 5046 WHERE class_name = 'db version'");
      s.executeUpdate( sqlCommand );
      c.commit();
      c.setAutoCommit(true);

      c.setAutoCommit(true);
      // now rename tables.
      printStream.println("Upgrade: Successfully populated the temporary DSObject table.  Renaming");
      try {
        // The rename order matters: the old table must be moved aside before the temp table can
        // take its name, and the version row is already committed at 5046, so a failure from here
        // on is not retried by this method and the printed steps must be done by hand.
        renameDatabase( s, "DSObject_table", "DSObject_table_to_be_dropped", printStream, b.getProviderName() );
      }
      catch ( SQLException sqle ) {
        printStream.println("Upgrade: Failed to rename DSObject_table to DSObject_table_to_be_dropped.  Leaving them both in place");
        printStream.println("Upgrade: To complete this step and restore consistency, it will be necessary to rename DSObject_table to something else, then rename DSObject_table_temp to DSObject_table, then drop the something else table.");
        sqle.printStackTrace();
        throw( new DatabaseException( 1510, "Upgrade: Failed to rename DSObject_table to DSObject_table_to_be_dropped because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() ) );
      }
      try {
        renameDatabase( s, "DSObject_table_temp", "DSObject_table", printStream, b.getProviderName() );
      }
      catch ( SQLException sqle ) { 
        printStream.println("Upgrade: Failed to rename the new DSObject_table_temp to DSObject_table.  Leaving them both in place.  The table named DSObject_table_temp is your good DSObject table");        
        printStream.println("Upgrade: To complete this step and restore consistency, it will be necessary to rename DSObject_table_temp to DSObject_table, then drop DSObject_table_to_be_dropped.");        
        sqle.printStackTrace();
        throw( new DatabaseException( 1510, "Upgrade: Failed to rename DSObject_table_temp to DSObject_table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() ) );
      }
      try {
        sqlCommand = "DROP TABLE DSObject_table_to_be_dropped";
        s.executeUpdate( sqlCommand );
      }
      catch ( SQLException sqle ) {
        printStream.println("Upgrade: Failed to drop table DSObject_table_to_be_dropped.  It is not needed anymore");
        sqle.printStackTrace();
        throw( new DatabaseException( 1510, "Upgrade: Failed to drop table DSObject_table_to_be_dropped because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() ) );
      }
      
      printStream.println("Upgrade: Completed step 5046");
      return;
    }
    catch ( Exception d  ) {
      printStream.println("Upgrade: Failed step 5046 because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage() );
      d.printStackTrace();
      throw( new DatabaseException ( 1510, "Upgrade: Failed step 5046", d ) );
    }
  }

  /**Upgrade to database version 5047 if possible.
  */
  private static void upgradeTo5047(DatabaseJDBC db,  int databaseType, int versionNumber, PrintStream printStream ) throws DatabaseException
  {
    if (printStream==null)
      printStream = System.out;
    if (versionNumber >= 5047)
    {
      printStream.println("Upgrade: This database already was at the '5047' level");
      return;
    }
    printStream.println("Upgrade: About to upgrade the database to the '5047' level on " + (new Date()).toString());
    printStream.println("Upgrade: Setting isRMFooEnabled and canDeclareIfContributor to visible.");
    printStream.println("Upgrade: Setting isRecord to searchable and rm_instance_handle to not searchable.");
    printStream.println("Upgrade: Adding Email option to Collection.view_format.");
    String sqlCommand=null;
    Connection c=null;
    Statement s=null;
    JDBCPropertyBean b = null;
    ResultSet rs = null;
    try {
      c = db.getRealConnection();
      s = c.createStatement();
      b = (JDBCPropertyBean)db.getConfig("123");
      c.setAutoCommit(false);
      try {
	    // update Propdescs
        sqlCommand = new String("UPDATE Propdesc_table SET visible = 1 WHERE className = 'User' AND name IN ('isRMContributorEnabled', 'isRMCoordinatorEnabled', 'isRMAdminEnabled', 'canDeclareIfContributor' )");
        s.executeUpdate( sqlCommand );
        sqlCommand = new String("UPDATE Propdesc_table SET searchable = 1 WHERE className = 'Object' AND name = 'isRecord'");
        s.executeUpdate( sqlCommand );
        sqlCommand = new String("UPDATE Propdesc_table SET searchable = 0 WHERE className = 'Object' AND name = 'rm_instance_handle'");
        s.executeUpdate( sqlCommand );
        // SQL Server and MSDE get N-prefixed literals so the stored strings are
        // national-character; the statements are otherwise the same.
        if ( b.getProviderName().equals("SQLServer") || b.getProviderName().equals("MSDE") ) {
          sqlCommand = new String("UPDATE Propdesc_table SET possibleValues = N'DetailedListing,Images,Email' WHERE className = 'Collection' AND name = 'view_format'");
          s.executeUpdate( sqlCommand );
	      // add new string table entry
          sqlCommand = new String("INSERT INTO StringTable VALUES ( 'en', 'property name', 'Collection', 'Collection.view_format.Email', N'Email' )");
          s.executeUpdate( sqlCommand );
        } else {
          sqlCommand = new String("UPDATE Propdesc_table SET possibleValues = 'DetailedListing,Images,Email' WHERE className = 'Collection' AND name = 'view_format'");
          s.executeUpdate( sqlCommand );
	      // add new string table entry
          sqlCommand = new String("INSERT INTO StringTable VALUES ( 'en', 'property name', 'Collection', 'Collection.view_format.Email', 'Email' )");
          s.executeUpdate( sqlCommand );
        }
      }
      catch ( SQLException sqle ) {
        sqle.printStackTrace();
        // Rollback errors are ignored so that the original SQLException is the one reported.
        try { c.rollback(); c.setAutoCommit(true); } catch (SQLException x) { }
        throw( new DatabaseException( 1510, "Upgrade: Failed to update propdescs because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() ) );
      }
      // update nextID and commit
      sqlCommand = new String("UPDATE NextID_table SET next_handle = 5047 WHERE class_name = 'db version'");
      s.executeUpdate( sqlCommand );
      c.commit();
      c.setAutoCommit(true);
      printStream.println("Upgrade: Completed step 5047");
      return;
    }
    catch ( Exception d  ) {
      printStream.println("Upgrade: Failed step 5047 because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage() );
      d.printStackTrace();
      throw( new DatabaseException ( 1510, "Upgrade: Failed step 5047", d ) );
    }
  }

  /**Upgrade to database version 5048 if possible.
  */
  private static void upgradeTo5048(DatabaseJDBC db,  int databaseType, int versionNumber, PrintStream printStream ) throws DatabaseException
  {
    if (printStream==null)
      printStream = System.out;
    if (versionNumber >= 5048)
    {
      printStream.println("Upgrade: This database already was at the '5048' level");
      return;
    }
    printStream.println("Upgrade: About to upgrade the database to the '5048' level on " + (new Date()).toString());
    printStream.println("Upgrade: Setting the 'property name' for two false labels on Mail Message objects.");
    printStream.println("Upgrade: making rm_instance_handle writable for non-record successors-in-progress.");
    String sqlCommand=null;
    Connection c=null;
    Statement s=null;
    JDBCPropertyBean b = null;
    ResultSet rs = null;
    try {
      c = db.getRealConnection();
      s = c.createStatement();
      b = (JDBCPropertyBean)db.getConfig("123");
      c.setAutoCommit(false);
      try {
        sqlCommand = new String("UPDATE StringTable SET stringType = 'property name' WHERE applicableClass = 'MailMessage' AND stringType = 'property help' AND stringKey IN ( 'MailMessage.originally_signed.false', 'MailMessage.originally_encrypted.false' )");
        s.executeUpdate( sqlCommand );
        // There is no className filter, so every Propdesc_table row named rm_instance_handle is
        // changed.
        sqlCommand = new String("UPDATE propDesc_table SET readOnly = 0 WHERE name = 'rm_instance_handle'");
        s.executeUpdate( sqlCommand );
      }
      catch ( SQLException sqle ) {
        sqle.printStackTrace();
        try { c.rollback(); c.setAutoCommit(true); } catch (SQLException x) { }
        throw( new DatabaseException( 1510, "Upgrade: Failed to update StringTable because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() ) );
      }
      // update nextID and commit
      sqlCommand = new String("UPDATE NextID_table SET next_handle = 5048 WHERE class_name = 'db version'");
      s.executeUpdate( sqlCommand );
      c.commit();
      c.setAutoCommit(true);
      printStream.println("Upgrade: Completed step 5048");
      return;
    }
    catch ( Exception d  ) {
      printStream.println("Upgrade: Failed step 5048 because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage() );
      d.printStackTrace();
      throw( new DatabaseException ( 1510, "Upgrade: Failed step 5048", d ) );
    }
  }
  
  /**
   * Adds 1000 to a stored version of 4043 through 4048, so 4045 becomes 5045. Any other value,
   * including a missing row that leaves version at 0, returns with no change.
   */
  private static void bumpBy1000Hack( PrintStream printStream ) throws DatabaseException
  {
    if (printStream==null)
      printStream = System.out;
    DatabaseJDBC db = null;
    int version = 0;
    String sqlCommand=null;
    Connection c=null;
    Statement s=null;
    JDBCPropertyBean b = null;
    ResultSet rs = null;
    try {
      // This opens its own DatabaseJDBC and starts the drivers rather than taking one from the
      // caller.
      db = new DatabaseJDBC(true);
      db.startDrivers();
      c = db.getRealConnection();
      s = c.createStatement();
      b = (JDBCPropertyBean)db.getConfig("123");
      rs = s.executeQuery( "select next_handle from nextID_table where class_name = 'db version'" );                            
      if (rs.next())
        version = rs.getInt( 1 );
      rs.close();
      if ( version < 4043 || version > 4048 )
        return; // only bump in short range.        
      version += 1000;
      c.setAutoCommit(false);    
      // The number is written as a quoted string literal, which relies on the database converting
      // it for the next_handle column.
      sqlCommand = new String("UPDATE NextID_table SET next_handle = '" + Integer.toString( version ) + "' WHERE class_name = 'db version'");    
      s.executeUpdate( sqlCommand );    
      c.commit();
      c.setAutoCommit(true);
      return;
    }
    catch ( Exception d  ) {
      printStream.println("Upgrade: Failed HACK TO 5048 because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage() );
      // If the failure came before the connection was set, c is null; the resulting exception is
      // swallowed here along with any rollback error.
      try { c.rollback(); c.setAutoCommit(true); } catch (Exception e) { }
      d.printStackTrace();
      throw( new DatabaseException ( 1510, "Upgrade: Failed HACK TO 5048", d ) );
    }
  }
}
