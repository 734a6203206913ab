package com.cymelia.docushare.db.jdbc;
import com.cymelia.docushare.db.DatabaseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Date;
import java.util.StringTokenizer;

/**
 ** DocuShare utility class for DBA work--methods to update,
 ** initialize, or recreate a database.
 **/
public class setupDatabase
{

  private static String siteType = null;
  private static String userLevelDefault = null;

  /**
   ** Update the labels from the given file, using the platform's default encoding.
   **/
  public static void updateLabels( String masterLabelsFilePath, PrintStream printStream)
  throws DatabaseException
  {
    updateLabels(masterLabelsFilePath, null, printStream);
  }

  /**
   ** Run the SQL statements of the given file against the database, using the
   ** platform's default encoding.
   **/
  public static void updateDatabase(String fileName, PrintStream printStream) throws DatabaseException
  {
    updateDatabase(fileName, null, printStream);
  }

  /**
   ** Run the SQL statements of the given file against the database.  Messages
   ** go to the supplied PrintStream, or to System.out if it is null.
   **/
  public static void updateDatabase(String fileName, String encoding, PrintStream printStream)
  throws DatabaseException
  {
    if ( printStream == null )
    {
      printStream = System.out;
    }
    createTables(fileName, encoding, printStream);
  }

  /**
   ** Create database tables from the given file, using the platform's default
   ** encoding.
   ** @see #createTables(String, String, PrintStream)
   **/
  public static void createTables(String fileName, PrintStream printStream) throws DatabaseException
  {
    createTables(fileName, null, printStream);
  }

  /**
   ** Create database tables, suitable for initialization or recreation (the
   ** caller is responsible for deleting anything that is there before).  Write
   ** messages to the supplied PrintStream (System.out is used if it is null).
   ** <p>
   ** Every statement in the file is run one at a time in the order found.
   ** The first whitespace-separated words of a statement are taken as its
   ** keyword; the statement ends at a semicolon followed by a line break.
   ** CREATE TABLE statements get the configured table suffix (and the storage
   ** engine on MySQL), followed by the configured indexes and constraints for
   ** the table.  CREATE FULLTEXT statements are only run on SQL Server 2005
   ** and later with full-text installed, and are skipped otherwise.
   ** <p>
   ** If encoding is null, the platform's default encoding is used.
   **/
  public static void createTables(String fileName, String encoding, PrintStream printStream) throws DatabaseException
  {
    if ( printStream == null )
    {
      printStream = System.out;
    }
    DatabaseJDBC db = null;
    JDBCPropertyBean b = null;
    Connection c = null;
    Statement s = null;
    int dbMajorVersion = 0;
    boolean ssFullTextIsInstalled = false;
    try
    {
      // Setup failures are reported as code 1512 before any file is read. Statement failures later
      // use code 1510.
      db = new DatabaseJDBC(true);
      db.startDrivers();
      b = (JDBCPropertyBean)db.getConfig("123");
    }
    catch (Exception e)
    {
      printStream.println("Can't load and init the Database because of this exception: " + e.getClass().getName() + " with this message: " + e.getMessage());
      throw new DatabaseException(1512, "Can't load and init the Database", e);
    }

    // pulls the ddl statements from the ddl file
    // trailing semicolons are stripped before a statement is run
    FileInputStream fis = null;
    try
    {
      fis = new FileInputStream(new File(fileName));
    }
    catch (FileNotFoundException e)
    {
      printStream.println("Can't open the file " + fileName + " because of this exception: " + e.getMessage());
      throw new DatabaseException(1512, "Can't open the file " + fileName, e);
    }

    StringBuilder buf = new StringBuilder();
    try
    {
      stuffFileToBuffer(buf, encoding, fis);
    }
    catch (IOException e)
    {
      printStream.println("Caught this IOException: " + e.getClass().getName() + " with this message: " + e.getMessage());
      throw new DatabaseException(1512, "Got this IOException accessing this file after successfully opening it: " + fileName, e);
    }

    // Create the tables one SQL statement at a time.
    // Yes, this is a remarkably ugly way to do the syntax rules for
    // this.
    try
    {
      try
      {
        c = db.getRealConnection();
        // Each statement commits on its own, so a failure leaves everything before it in the
        // database. The caller must clear the database before running the script again.
        c.setAutoCommit(true);
        s = c.createStatement();
      }
      catch (Exception e)
      {
        printStream.println("Got exception trying to get a connection: " + e.getClass().getName() + " with message " + e.getMessage());
        e.printStackTrace();
        throw new DatabaseException(1512, "Got exception trying to get a connection", e);
      }
      // Whitespace characters are returned as tokens of their own so the exact spacing and line
      // breaks of each statement reach the database unchanged.
      StringTokenizer tokenizer = new StringTokenizer(buf.toString(), " \t\n\r\f", true);
      int keywordCount = 0;
      while ( tokenizer.hasMoreElements() )
      {
        String nextToken = null;
        // skip whitespace at the beginning of the statement
        int tokenCount = 0;
        while ( tokenizer.hasMoreElements() )
        {
          nextToken = tokenizer.nextToken(" \t\n\r\f");
          if (!nextToken.equals(" ") && !nextToken.equals("\t") &&
              !nextToken.equals("\n") && !nextToken.equals("\r") &&
              !nextToken.equals("\f") )
          {
            break;
          }
        }

        // final LF/CR signals end of script
        if ( !tokenizer.hasMoreElements() )
        {
          break;
        }
        // roll the tokens into one string to use for keywords
        StringBuilder keywordBuffer = new StringBuilder(nextToken);
        while ( tokenizer.hasMoreElements() )
        {
          nextToken = tokenizer.nextToken(" \t\n\r\f");
          // The keyword takes the first word plus every token up to the first whitespace after at
          // least two more tokens. For "CREATE TABLE Foo (", the tokens "CREATE", " " and "TABLE"
          // are joined, the next " " stops the loop, and the keyword is "CREATE TABLE". A one-word
          // statement therefore swallows the following whitespace and word into its keyword.
          if (tokenCount>1 && (nextToken.equals(" ") ||
                               nextToken.equals("\t") || nextToken.equals("\n") ||
                               nextToken.equals("\r") || nextToken.equals("\f")) )
          {
            break;
          }
          keywordBuffer.append(nextToken);
          tokenCount++;
        }
        String keyword = keywordBuffer.toString();
        keywordCount++;

        // Read tokens up to a semicolon followed by a line break.
        StringBuilder nextOutputLine = new StringBuilder(keyword);
        // The whitespace token that ended the keyword loop is not yet in the keyword, so it is
        // added here to keep the statement text whole.
        nextOutputLine.append(nextToken);
        boolean gotSemicolon = false;
        while ( tokenizer.hasMoreElements() )
        {
          // The delimiters switch to ";\r\n\f" here, so spaces and tabs stay inside the
          // surrounding text. A statement ends only when a ";" token is directly followed by a
          // line-break token. "x;\n" ends it, but "x; \n" does not, because " \n" is read as
          // separate tokens and the space resets the flag.
          nextToken = tokenizer.nextToken(";\r\n\f");
          nextOutputLine.append(nextToken);
          if (gotSemicolon && (nextToken.equals("\r") || nextToken.equals("\n") ||
                               nextToken.equals("\f")) )
          {
            break;
          }
          // The flag is set again on every token, so only a semicolon that immediately precedes
          // the line break counts.
          gotSemicolon = nextToken.equals(";");
        }

        // Run this statement against the database
        StringBuilder sqlStatement = new StringBuilder(nextOutputLine.toString());
        // trim trailing line breaks and semicolons
        String createTablename = null;
        // Every trailing run of line breaks and semicolons is removed, not just one. For "DROP
        // x;;\r\n" the text sent is "DROP x".
        while ( sqlStatement.toString().endsWith("\r") || sqlStatement.toString().endsWith("\n") ||
                sqlStatement.toString().endsWith("\f") || sqlStatement.toString().endsWith(";") )
        {
          sqlStatement.deleteCharAt(sqlStatement.length()-1);
        }
        if (keyword.startsWith("CREATE TABLE"))
        {
          // The table name is the text between "CREATE TABLE" and the first "(" in the statement,
          // trimmed. A CREATE TABLE without "(" makes substring throw, and that ends the whole
          // run.
          createTablename = sqlStatement.substring(sqlStatement.indexOf("CREATE TABLE") + "CREATE TABLE".length(), sqlStatement.indexOf("(")).trim();
          // The suffix is appended after the closing parenthesis of the statement, so it must be
          // valid table-level DDL for the configured provider.
          sqlStatement.append( " " + b.getCreateTableSuffix( createTablename ));
          if (b.getProviderName().equals("MySQL") )
          {
            String engine = b.getStorageEngine();
            // On MySQL, only InnoDB is accepted. Any other configured engine stops the script
            // before this table is created, and the tables already created stay in place.
            if (engine.equalsIgnoreCase("InnoDB"))
            {
              sqlStatement.append(" ENGINE = " + engine);
            }
            else
            {
              throw new DatabaseException(1508, "Unsupported storage engine: " + engine);
            }
          }
        }
        if (keyword.startsWith("CREATE FULLTEXT"))
        {
          // Full-text statements run only when both conditions hold. Otherwise they are logged and
          // skipped, and the script goes on.
          if(dbMajorVersion > 8 && ssFullTextIsInstalled)
          {
            printStream.println("About to run this full-text command (" + new Date().toString() + "): " + sqlStatement.toString());
            try
            {
              s.executeUpdate(sqlStatement.toString());
              printStream.println("Done running this full-text command (" + new Date().toString() + "): " + sqlStatement.toString());
            }
            catch (Exception e)
            {
              printStream.println("Error on this full-text statement: " + sqlStatement.toString());
              throw new DatabaseException(1510, "Failed to update the database on this statement: >" + sqlStatement.toString() + "<", e);
            }
          }
          else
          {
            printStream.println("Statement ignored: " + sqlStatement);
            printStream.println("Needs SQLServer2005(version 9) and later with fulltext enabled. Current Version: " + dbMajorVersion);
          }
        }
        else
        {
          try
          {
            printStream.println("About to run this (" + new Date().toString() + "): " + sqlStatement.toString());
            s.executeUpdate(sqlStatement.toString());
            printStream.println("Done running this (" + new Date().toString() + "): " + sqlStatement.toString());
            // Indexes and the ALTER TABLE constraint run only after their CREATE TABLE succeeded,
            // and in this order. A failure in any of them ends the run, with earlier statements
            // already committed because autocommit is on.
            if (createTablename != null && createTablename.length() > 0)
            {
              String[] indexes = b.getCreateIndexTextForTable( createTablename );
              for (int i=0; i<indexes.length; i++)
              {
                sqlStatement = new StringBuilder(indexes[i]);
                printStream.println("About to run this (" + new Date().toString() + "): " + sqlStatement.toString());
                s.executeUpdate(sqlStatement.toString());
                printStream.println("Done running this (" + new Date().toString() + "): " + sqlStatement.toString());
              }
              String constraint = b.getAlterAddConstraint( createTablename );
              if (constraint != null && constraint.length() > 0)
              {
                sqlStatement = new StringBuilder("ALTER TABLE " + createTablename + " " + constraint);
                printStream.println("About to run this (" + new Date().toString() + "): " + sqlStatement.toString());
                s.executeUpdate(sqlStatement.toString());
                printStream.println("Done running this (" + new Date().toString() + "): " + sqlStatement.toString());
              }
            }
          }
          catch (Exception e)
          {
            printStream.println("Error on this statement: " + sqlStatement);
            printStream.println("That error was exception " + e.getClass().getName() + " with message " + e.getMessage());
            e.printStackTrace();
            throw new DatabaseException(1510, "Failed to update the database on this statement: >" + sqlStatement + "<", e);
          }
        }
      }
    }

    finally
    {
      try
      {
        if (s != null)
        {
          s.close();
        }
        if (c != null)
        {
          c.close();
        }
      }
      catch (Exception ignore)
      { // Ignore cleanup error
      }
    }

    // All initialized at this point
    if ((siteType != null) || (userLevelDefault != null))
    {
      printStream.println("About to set user level information");
      printStream.println("Using site type " + ((siteType == null) ? "(null)" : siteType));
      printStream.println("Got this for User Level default value: " + ((userLevelDefault == null) ? "(null)" : userLevelDefault));
      setUserLevels(db, printStream);
    }

    // Handle three-bit mode if required
    if (threeBitMode)
    {
      fixupThreeBitPermissionMode(db, printStream);
    }
  }

  /**
   * When no default is set, it is derived from the site type with the same mapping setUserLevels
   * uses for the administrator. siteType must not be null here.
   */
  private static void initDefaultUserLevelFromSiteType(PrintStream printStream)
  {

    if ( userLevelDefault == null )
    {
      if ( siteType.equals("CPX") )
        userLevelDefault = "cpx";
      else
      if ( siteType.equals("ImageManager") )
        userLevelDefault = "imageManager";
      else
        userLevelDefault = "dsFull";
    }
  }

  /**
   ** Set the User Level of the administrator from the site type, and the
   ** default User Level of Users, in one transaction.
   ** Write messages to the supplied PrintStream (System.out is used if it
   ** is null).
   ** @param db DatabaseJDBC Database to operate against
   ** @param printStream Print stream for unilluminating chatter
   **/
  public static void setUserLevels(DatabaseJDBC db, PrintStream printStream)
  throws DatabaseException
  {
    if ( printStream == null )
    {
      printStream = System.out;
    }

    Connection c=null;
    Statement st=null;
    String sqlStatement="";
    try
    {
      c = db.getRealConnection();
      c.setAutoCommit(false);
      st = c.createStatement();
      String adminUserLevel = null;

      // Set the User Level on the administrator
      if ( siteType != null )
      {
        if ( siteType.equals("CPX") )
        {
          adminUserLevel = "cpx";
        }
        else if ( siteType.equals("ImageManager") )
        {
          adminUserLevel = "imageManager";
        }
        else
        {
          adminUserLevel = "dsFull";
        }
        String columnName = getColumnMapping(c, "User", "userLevel");
        // When "userLevel" has no mapped column, the value is stored as a row in the generic
        // property table instead.
        if ( columnName != null )
        {
          sqlStatement = "UPDATE DSObject_table SET " + columnName + " = '" + adminUserLevel + "' WHERE handle_id = 20003";
        }
        else
        {
          sqlStatement = "UPDATE DSProp_table SET stringVal = '" + adminUserLevel + "' WHERE handle_id = 20003 AND propName = 'userLevel'";
        }
        printStream.println("About to run this: " + sqlStatement.toString());
        st.executeUpdate(sqlStatement);
        printStream.println("Done running this: " + sqlStatement.toString());
        // Also set the User Level in the user info table.
        sqlStatement = "UPDATE userInfo_table SET userLevel = '" + adminUserLevel + "' WHERE handle_id = 20003";
        printStream.println("About to run this: " + sqlStatement.toString());
        st.executeUpdate(sqlStatement);
        printStream.println("Done running this: " + sqlStatement.toString());
      }

      // Set the default User Level of Users
      if ( userLevelDefault != null )
      {
        sqlStatement = "UPDATE Propdesc_table SET defaultValue = '" + userLevelDefault + "' WHERE name = 'userLevel' AND className = 'User'";
        printStream.println("About to run this: " + sqlStatement.toString());
        st.executeUpdate(sqlStatement);
        printStream.println("Done running this: " + sqlStatement.toString());
      }

      // Autocommit is turned back on only after commit. On failure the rollback leaves it off, and
      // the connection is closed anyway.
      c.commit();
      c.setAutoCommit(true);
      // When we get here, we're all done, just need to clean up
    }
    catch (Exception e)
    {
      // Rollback is attempted even if the failure happened before a connection existed. The
      // resulting exception is ignored, and the original one is rethrown.
      try
      {
        c.rollback();
      }
      catch (Exception e2)
      {
        // Expected if the DBMS borked it
      }
      if ( sqlStatement == null )
      {
        sqlStatement = "(no sql statement)";
      }
      printStream.println("Got exception running this statement: " + sqlStatement + ", exception: " + e.getClass().getName() + " with message " + e.getMessage());
      e.printStackTrace();
      throw new DatabaseException(1510, "Failed to update the database on this statement: >" + sqlStatement + "<", e);
    }
    finally
    {
      try
      {
        st.close();
        c.close();
      }
      catch (Exception ignore)
      { // Ignore cleanup error
      }
    }
  }

  /**
   ** One-off initialization to set ALL content to three-bit
   ** permissions.  This is *not* data-driven--all content is updated.<br/>
   ** WARNING: This sets all Objects on the database given to be three-
   ** bit Objects.
   **/
  private static void initToThreeBitPermissions(PrintStream printStream)
  throws DatabaseException
  {
    if ( printStream == null )
    {
      printStream = System.out;
    }

    DatabaseJDBC db = null;
    try
    {
      db = new DatabaseJDBC(true);
      db.startDrivers();
    }
    catch (Exception e)
    {
      throw new DatabaseException(1512, "Can't load and init the Database", e);
    }

    printStream.println("Warning: This will set ALL content to 'three bit' permissions.");

    fixupThreeBitPermissionMode(db, printStream);
  }

  /**
   * All three updates copy rights for every ACL row, with no WHERE clause, and commit together or
   * not at all.
   */
  private static void fixupThreeBitPermissionMode(DatabaseJDBC db, PrintStream printStream)
  throws DatabaseException
  {
    if ( printStream == null )
    {
      printStream = System.out;
    }

    Connection c=null;
    Statement st=null;
    String sqlStatement="";
    try
    {
      c = db.getRealConnection();
      c.setAutoCommit(false);
      st = c.createStatement();

      // Copy the reader and writer rights into the linked and history rights
      sqlStatement = "UPDATE ACL_table SET readLinked = reader";
      printStream.println("About to run this: " + sqlStatement.toString());
      st.executeUpdate(sqlStatement);
      printStream.println("Done running this: " + sqlStatement.toString());
      sqlStatement = "UPDATE ACL_table SET readHistory = reader";
      printStream.println("About to run this: " + sqlStatement.toString());
      st.executeUpdate(sqlStatement);
      printStream.println("Done running this: " + sqlStatement.toString());
      sqlStatement = "UPDATE ACL_table SET writeLinked = writer";
      printStream.println("About to run this: " + sqlStatement.toString());
      st.executeUpdate(sqlStatement);
      printStream.println("Done running this: " + sqlStatement.toString());
      c.commit();
      c.setAutoCommit(true);
      // When we get here, we're all done, just need to clean up

    }
    catch (Exception e)
    {
      try
      {
        c.rollback();
      }
      catch (Exception e2)
      {
        // Expected if the DBMS borked it
      }
      if ( sqlStatement == null )
      {
        sqlStatement = "(no sql statement)";
      }
      printStream.println("Got exception running this statement: " + sqlStatement + ", exception: " + e.getClass().getName() + " with message " + e.getMessage());
      e.printStackTrace();
      throw new DatabaseException(1510, "Failed to update the database on this statement: >" + sqlStatement + "<", e);
    }
    finally
    {
      try
      {
        st.close();
        c.close();
      }
      catch (Exception ignore)
      { // Ignore cleanup error
      }
    }
  }

  /**
   ** One-off fix of the Activity History permissions: the read-history right
   ** is removed from the entries of groups 4 and 5, so that only admins and
   ** the User herself can read a User's Activity History.
   ** This is *not* data-driven--all history content is updated.
   ** @param printStream Print stream for unilluminating chatter
   **/
  private static void fixupActivityHistory(PrintStream printStream)
  throws DatabaseException
  {
    if ( printStream == null )
    {
      printStream = System.out;
    }

    DatabaseJDBC db = null;
    try
    {
      db = new DatabaseJDBC(true);
      db.startDrivers();
    }
    catch (Exception e)
    {
      throw new DatabaseException(1512, "Can't load and init the Database", e);
    }

    printStream.println("Fixing database so only admins and the user herself can read a user's Activity History.");

    Connection c=null;
    Statement st=null;
    String sqlStatement="";
    try
    {
      c = db.getRealConnection();
      c.setAutoCommit(false);
      st = c.createStatement();

      // Only history-class rows for the group entries with index 4 or 5 lose the read-history
      // right. The row count is printed so an operator can see how many entries changed.
      sqlStatement = "UPDATE ACL_table SET readHistory = 0 WHERE handle_class = 3 AND user_group_class = 4 AND ( user_group_index IN ( 4,5 ) )";
      printStream.println("About to run this: " + sqlStatement.toString());
      int rowCount = st.executeUpdate(sqlStatement);
      printStream.println("Done running this: " + sqlStatement.toString());
      printStream.println("Updated " + rowCount + " database rows");
      c.commit();
      c.setAutoCommit(true);
      // When we get here, we're all done, just need to clean up

    }
    catch (Exception e)
    {
      try
      {
        c.rollback();
      }
      catch (Exception e2)
      {
        // Expected if the DBMS borked it
      }
      if ( sqlStatement == null )
      {
        sqlStatement = "(no sql statement)";
      }
      printStream.println("Got exception running this statement: " + sqlStatement + ", exception: " + e.getClass().getName() + " with message " + e.getMessage());
      e.printStackTrace();
      throw new DatabaseException(1510, "Failed to update the database on this statement: >" + sqlStatement + "<", e);
    }
    finally
    {
      try
      {
        st.close();
        c.close();
      }
      catch (Exception ignore)
      { // Ignore cleanup error
      }
    }
  }

  /**
   ** Apply the site type and the default User Level to the database, if
   ** either of them is set.
   **/
  public static void siteUserLevelsInit(PrintStream printStream)
  throws DatabaseException
  {
    if ( printStream == null )
    {
      printStream = System.out;
    }

    DatabaseJDBC db = null;
    JDBCPropertyBean b = null;
    Connection c = null;
    printStream.println("Got this for site type: " + ((siteType == null) ? "(null)" : siteType));
    printStream.println("Got this for User Level default value: " + ((userLevelDefault == null) ? "(null)" : userLevelDefault));
    // Nothing is opened when both values are null. The database is started only to apply the user
    // levels.
    if ((siteType != null) || (userLevelDefault != null))
    {
      try
      {
        db = new DatabaseJDBC(true);
        db.startDrivers();
        b = (JDBCPropertyBean)db.getConfig("123");
      }
      catch (Exception e)
      {
        throw new DatabaseException(1512, "Can't load and init the Database", e);
      }
      setUserLevels(db, printStream);
    }
  }

  /**
   * This is read by createTables after the script has run. It must be set before createTables is
   * called to have any effect.
   */
  private static boolean threeBitMode = false;
  public static void setPermissionMode( boolean threeBitModeValue, PrintStream printStream )
  throws DatabaseException
  {
    if ( printStream == null )
    {
      printStream = System.out;
    }
    printStream.println("Got this for threeBitMode: " + threeBitModeValue);
    threeBitMode = threeBitModeValue;
  }

  /**
   ** Stuff the file into a buffer.  Characters before the first letter
   ** (such as a byte order mark) are skipped.
   ** If encoding is null, the platform's default encoding is used.
   ** @param buf a StringBuilder to write characters into.
   ** @param encoding String with the encoding of the file being read.
   ** @param fis stream to read the file from.
   ** @exception IOException thrown if any file error occurs.
   **/
  private static void stuffFileToBuffer(StringBuilder buf, String encoding, FileInputStream fis)
  throws IOException
  {
    InputStreamReader isr = null;
    // With a null encoding the reader uses the platform default charset, so the same file can
    // parse differently on different hosts.
    if (encoding == null)
      isr = new InputStreamReader (fis);
    else
      isr = new InputStreamReader(fis, encoding);
    boolean readBOM = true;
    // Every character before the first letter is dropped, not only a byte order mark. Leading
    // whitespace, digits or a "--" comment line before the first keyword never reach the buffer.
    for (int theChar = isr.read(); theChar != -1; theChar = isr.read() )
    {
      if (readBOM)
      {
        if (Character.isLetter((char)theChar))
          readBOM = false;
        else
          continue;
      }
      buf.append((char)theChar);
    }
  }

  /**
   ** Execute the single SQL statement with or without database transactions.
   ** @param sqlStatement String containing exactly one SQL statement
   ** @param useTransaction true if should be done in a transaction, false otherwise.
   ** @param printStream onto which chatty messages should be sent.
   **/
  public static void executeUpdate(String sqlStatement, boolean useTransaction, PrintStream printStream)
  throws DatabaseException
  {
    if ( printStream == null )
    {
      printStream = System.out;
    }
    DatabaseJDBC db = null;
    Connection c=null;
    Statement st=null;
    try
    {
      db = new DatabaseJDBC(true);
      db.startDrivers();
    }
    catch (Exception e)
    {
      throw new DatabaseException(1512, "Can't load and init the Database", e);
    }
    try
    {
      c = db.getRealConnection();
      // Without a transaction the statement commits on its own. With one, autocommit is restored
      // after commit or rollback, so the connection is returned in autocommit mode.
      if ( useTransaction )
      {
        c.setAutoCommit(false);
      }
      st = c.createStatement();
      st.executeUpdate(sqlStatement);
      if ( useTransaction )
      {
        c.commit();
        c.setAutoCommit(true);
      }
      // When we get here, we're all done, just need to clean up
    }
    catch (Exception e)
    {
      if ( useTransaction )
      {
        try
        {
          c.rollback();
          c.setAutoCommit(true);
        }
        catch (Exception e2)
        {
          // Expected if the DBMS borked it
        }
      }
      // Any failure, including one from commit, is reported with the statement text. The
      // connection is still closed in the finally block.
      throw new DatabaseException(1510, "Failed to execute this statement: " + sqlStatement, e);
    }
    finally
    {
      try
      {
        if (st != null)
        {
          st.close();
        }
        if ( c != null )
        {
          c.close();
        }
      }
      catch (Exception ignore)
      { // Ignore cleanup error
      }
    }
  }

}
