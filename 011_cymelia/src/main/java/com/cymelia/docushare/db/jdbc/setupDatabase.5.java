package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.db.DatabaseException;
import java.io.PrintStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class setupDatabase {
  /**
   * Turns "a, b" into a string of link IDs such as "3,7", keeping the order of the names; null or
   * empty input gives "".
   */
  private static String linkNameStringToIDString (String linkNameString) throws DatabaseException {
    String[] linkNameArray = parseCommaString(linkNameString);
    StringBuilder linkIDs = new StringBuilder();

    for (int i = 0; i < linkNameArray.length; i++) {
      if (i > 0) {
        linkIDs.append(",");
      }
      // LinkIDMapper has to be filled first by setupLinkIDMapper, or the names cannot be resolved.
      linkIDs.append(Integer.toString(LinkIDMapper.fromLinkName(linkNameArray[i])));
    }

    return linkIDs.toString();
  }
  
  /**
   * Blank items are dropped because StringTokenizer skips empty tokens, so "a,,b" gives two
   * entries, each trimmed.
   */
  private static String[] parseCommaString(String commaString) {
    if (commaString == null) {
      return new String[0];
    }

    ArrayList strings = new ArrayList();
    StringTokenizer tokenizer = new StringTokenizer(commaString, ",");
    
    while (tokenizer.hasMoreTokens()) {
      strings.add(tokenizer.nextToken().trim());
    }

    return (String[])strings.toArray(new String[strings.size()]);
  }
  
  
  /**
   * Maps each originalName to every class_name cloned from it, in the order the rows come back; a
   * null originalName is kept as its own key.
   */
  private static Map getCloneMap(Statement s, String providerName) 
    throws SQLException {

    HashMap cloneMap = new HashMap();
    ResultSet rs = null;
    try {
      rs = s.executeQuery("SELECT class_name, originalName FROM Class_Def_Table");

      while (rs.next()) {
        String className = rs.getString("class_name");
        String originalName = rs.getString("originalName");

        ArrayList thisList = (ArrayList)cloneMap.get(originalName);
        if (thisList == null) {
          thisList = new ArrayList();
          thisList.add(className);
          cloneMap.put(originalName, thisList);
        } else {
          thisList.add(className);
        }
      }  
    } finally {
        try {
        if (rs != null) {
          rs.close();
        }
      } catch (SQLException e) {/*ignore*/}
    }
    
    return cloneMap;
  }
  
  
  
  /**
   * The result set is read without checking next(), and getInt turns SQL NULL into 0, so an empty
   * table gives 0.
   */
  private static int getHighestLinkID(Statement s, String provider) 
    throws DSException, SQLException {
    int topLink;

    ResultSet rs = null;
    try {
      rs = s.executeQuery("SELECT max(link_id) FROM Linkdesc_table");
      rs.next();
      topLink = rs.getInt(1);
    } finally {
      try {
        if (rs != null) {
          rs.close();
        }
      } catch (SQLException e) {/*ignore*/}
    }
    return topLink;
  }

  /**
   * As with links, an empty table gives 0 rather than an error.
   */
  private static int getHighestClassID(Statement s, String provider) 
    throws DSException, SQLException {
    int topClass;

    ResultSet rs = null;
    try {
      rs = s.executeQuery("select max(class_id) from class_def_table");
      rs.next();
      topClass = rs.getInt(1);
    } finally {
      try {
        if (rs != null) {
          rs.close();
        }
      } catch (SQLException e) {/*ignore*/}
    }
    return topClass;
  }

  /**
   * Each row is added to LinkIDMapper as it is read, so an error partway leaves the earlier
   * mappings in place.
   */
  private static void setupLinkIDMapper(Statement s, String provider) 
    throws DSException, SQLException {

    ResultSet rs = null;
    try {
      rs = s.executeQuery("SELECT name, link_id FROM Linkdesc_table");

      while (rs.next()) {
          String name = rs.getString("name");
          int link_id = rs.getInt("link_id");
          LinkIDMapper.addLinkMapping(name, link_id);
      }

      // Closing here and setting rs to null means the finally block only closes when the loop
      // threw.
      rs.close();
      rs = null;
    } finally {
      try {
        if (rs != null) {
          rs.close();
        }
      } catch (SQLException e) {/*ignore*/}
    }
  }
  
  /**
   * Fills ClassIDMapper from every row in Class_Def_Table.
   */
  private static void setupClassIDMapper(Statement s, String provider) 
    throws DSException, SQLException {  

    ResultSet rs = null;
    try {
      rs = s.executeQuery("SELECT class_name, class_id FROM Class_Def_Table");

      while (rs.next()) {
          String class_name = rs.getString("class_name");
          int class_id = rs.getInt("class_id");
          ClassIDMapper.addClassMapping(class_name, class_id);
      }

      rs.close();
      rs = null;
    } finally {
      try {
        if (rs != null) {
          rs.close();
        }
      } catch (SQLException e) {/*ignore*/}
    }
  }


  /**
   * Only the old TDS driver is changed, to the Microsoft driver; any other driver is left alone.
   */
  private static void upgradeDbConfig(DatabaseJDBC db, PrintStream printStream) 
    throws DatabaseException {
    try {
      JDBCPropertyBean b = (JDBCPropertyBean) db.getConfig("123");
      if (b.getDriver().equals("com.inet.tds.TdsDriver")) {
        // upgrade to the real microsoft driver
        b.setDriver("com.microsoft.sqlserver.jdbc.SQLServerDriver");
        String url = b.getUrl();
        // 14 is the length of "jdbc:inetdae7:", so the default keeps everything after the prefix.
        int index = 14;
        // The driver is changed on the bean before this check, but the bean is stored only when
        // the URL can be rewritten, so an untranslatable URL leaves the saved config as it was.
        if (url.startsWith("jdbc:inetdae7:")) {
          // test to see if the character was a slash or not
          if (url.charAt(index) == '/') {
             // it was a slash, we want the info beyond the inetdae7
             // and the two slashes for the new url
            index = 16;
          }
          String newURL = "jdbc:sqlserver://" + url.substring(index);
          b.setUrl(newURL);
          printStream.println("Upgrade: Setting to JDBC driver to this: com.microsoft.sqlserver.jdbc.SQLServerDriver and the url to this: " + newURL);
          db.setConfig(b, "123");
          printStream.println("Upgrade: converted the JDBCProperty config file to use the new SQL Server driver");
        } else {
          // upgrade failed, the url isn't right.
          printStream.println("Upgrade: WARNING: though the JDBC configuration file claims to be the old TDS driver, the url can't be translated");
        }
      }
    } catch (Exception e) {
      printStream.println("Upgrade: failed upgrade the SQL Server driver (if necessary) because of this exception " + e.getClass().getName() + " with this message: " + e.getMessage());
      throw new DatabaseException(1510,"failed upgrade the SQL Server driver (if necessary) because of this exception " + e.getClass().getName() + " with this message: " + e.getMessage());
    }
  }

  /**
   * Moves the TDS, both Microsoft SQL Server drivers and the Oracle thin driver onto the bundled
   * driver classes; other drivers are left untouched.
   */
  private static void setDataDirectDriver(DatabaseJDBC db, PrintStream printStream)
    throws DatabaseException {
    try {
      JDBCPropertyBean b = (JDBCPropertyBean) db.getConfig("123");
      if (b.getDriver().equals("com.inet.tds.TdsDriver")) {
        // switch the old TDS driver to the datadirect driver
        b.setDriver("com.cymelia.docushare.jdbc.sqlserver.SQLServerDriver");
        String url = b.getUrl();
        int index = 14;
        if (url.startsWith("jdbc:inetdae7:")) {
          // test to see if the character was a slash or not
          if (url.charAt(index) == '/') {
             // it was a slash, we want the info beyond the inetdae7
             // and the two slashes for the new url
            index = 16;
          }
          String newURL = "jdbc:docushare:sqlserver://" + url.substring(index);
          b.setUrl(newURL);
          // The message names the Microsoft driver class even though the driver set above is the
          // DataDirect one.
          printStream.println("Upgrade: Setting to JDBC driver to this: com.microsoft.sqlserver.jdbc.SQLServerDriver and the url to this: " + newURL);
          db.setConfig(b, "123");
          printStream.println("Upgrade: converted the JDBCProperty config file to use the new SQL Server driver");
        } else {
          // upgrade failed, the url isn't right.
          printStream.println("Upgrade: WARNING: though the JDBC configuration file claims to be the old TDS driver, the url can't be translated");
        }
      } else if (b.getDriver().equals("com.microsoft.jdbc.sqlserver.SQLServerDriver")) {
        b.setDriver("com.cymelia.docushare.jdbc.sqlserver.SQLServerDriver");
        String url = b.getUrl();
        if (url.startsWith("jdbc:microsoft:sqlserver://")) {
          String newURL = "jdbc:docushare:sqlserver://" + url.substring(27);
          b.setUrl(newURL);
          printStream.println("Upgrade: Setting to JDBC driver to this: com.cymelia.docushare.jdbc.sqlserver.SQLServerDriver and the url to this: " + newURL);
          db.setConfig(b, "123");
          printStream.println("Upgrade: converted the JDBCProperty config file to use the new datadirect driver for SQL Server/MSDE");
        } else if (url.startsWith("jdbc:sqlserver://")) {
          String newURL = "jdbc:docushare:sqlserver://" + url.substring(17);
          b.setUrl(newURL);
          printStream.println("Upgrade: Setting to JDBC driver to this: com.cymelia.docushare.jdbc.sqlserver.SQLServerDriver and the url to this: " + newURL);
          db.setConfig(b, "123");
          printStream.println("Upgrade: converted the JDBCProperty config file to use the new datadirect driver for SQL Server/MSDE");
        } else {
          // upgrade failed, the url isn't right.
          printStream.println("Upgrade: WARNING: though the JDBC configuration file claims to be the microsoft SQL Server driver, the url can't be translated");
        }
      } else if (b.getDriver().equals("com.microsoft.sqlserver.jdbc.SQLServerDriver")) {
        b.setDriver("com.cymelia.docushare.jdbc.sqlserver.SQLServerDriver");
        String url = b.getUrl();
        if (url.startsWith("jdbc:microsoft:sqlserver://")) {
          String newURL = "jdbc:docushare:sqlserver://" + url.substring(27);
          b.setUrl(newURL);
          printStream.println("Upgrade: Setting to JDBC driver to this: com.cymelia.docushare.jdbc.sqlserver.SQLServerDriver and the url to this: " + newURL);
          db.setConfig(b, "123");
          printStream.println("Upgrade: converted the JDBCProperty config file to use the new datadirect driver for SQL Server/MSDE");
        } else if (url.startsWith("jdbc:sqlserver://")) {
          String newURL = "jdbc:docushare:sqlserver://" + url.substring(17);
          b.setUrl(newURL);
          printStream.println("Upgrade: Setting to JDBC driver to this: com.cymelia.docushare.jdbc.sqlserver.SQLServerDriver and the url to this: " + newURL);
          db.setConfig(b, "123");
          printStream.println("Upgrade: converted the JDBCProperty config file to use the new datadirect driver for SQL Server/MSDE");
        } else {
          // upgrade failed, the url isn't right.
          printStream.println("Upgrade: WARNING: though the JDBC configuration file claims to be the microsoft SQL Server driver, the url can't be translated");
        }
      } else if (b.getDriver().equals("oracle.jdbc.driver.OracleDriver")) {
        // old Oracle driver
        b.setDriver("com.cymelia.docushare.jdbc.oracle.OracleDriver");
        String url = b.getUrl();
        // need to parse out the bits from the URL:
        // pull HOST, PORT and SID out of the descriptor URL
        // and put them back in like this:
        // jdbc:docushare:oracle://hostname:portnum;SID=sid
        String hostname = null;
        String sid = null;
        String portnum = null;
        int count = 0;
        if (url.startsWith("jdbc:oracle:thin:@(DESCRIPTION")) {
          // The character class holds '(', '*', '\' and ')', so the descriptor splits on
          // parentheses into tokens such as "HOST=db1", "PORT=1521" and "SID=orcl".
          String[] tokens = url.split("[\\(*\\)]");
          // The scan stops after three matches, so only the first HOST, PORT or SID seen counts,
          // and a second entry for an earlier key can keep a later key from being read.
          for (int i = 0; i < tokens.length && count < 3; i++) {
            if (tokens[i].startsWith("HOST=")) {
              hostname = tokens[i].substring(5);
              count++;
            } else if (tokens[i].startsWith("SID=")) {
              sid = tokens[i].substring(4);
              count++;
            } else if (tokens[i].startsWith("PORT=")) {
              portnum = tokens[i].substring(5);
              count++;
            }
          }
          // A key missing from the descriptor is appended as the text "null"; no check stops the
          // config from being saved with it.
          String newURL = "jdbc:docushare:oracle://" + hostname + ":" + portnum + ";SID=" + sid;
          b.setUrl(newURL);
          printStream.println("Upgrade: Setting to JDBC driver to this: com.cymelia.docushare.jdbc.oracle.OracleDriver and the url to this: " + newURL);
          db.setConfig(b, "123");
          printStream.println("Upgrade: converted the JDBCProperty config file to use the new datadirect driver for Oracle");
        } else {
          // upgrade failed. Unknown URL format for oracle.
          printStream.println("Upgrade: WARNING: though the JDBC configuration file claims to be the Oracle driver, the url can't be translated");
        }         
      }
    } catch (Exception e) {
      printStream.println("Upgrade: failed upgrade the SQL Server driver (if necessary) because of this exception " + e.getClass().getName() + " with this message: " + e.getMessage());
      throw new DatabaseException(1510,"failed upgrade the SQL Server driver (if necessary) because of this exception " + e.getClass().getName() + " with this message: " + e.getMessage());
    }
  }
}
