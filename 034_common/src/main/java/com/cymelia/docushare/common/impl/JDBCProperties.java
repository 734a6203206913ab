/*
 * Keeps database connection settings in step with the JDBCPropertyBean.properties file in the home
 * directory's config folder. The fourteen-argument constructor records install values. update()
 * then has parseJDBCConfig load the file into a JDBCPropertyBean, set provider name, chunk sizes,
 * credentials, tablespaces and log level, build a per-type URL and driver class, and store the
 * bean back. The one-argument constructor goes the other way: init() and loadJDBCConfig read the
 * file, keep the bean in _jdbcBean and split its URL into the host, port, SID and instance that
 * the getters return. Because that bean sits in a shared static field, loading before update()
 * makes the write carry the loaded values and keep the stored URL unless setForceDatabaseURL(true)
 * was called.
 */
package com.cymelia.docushare.common.impl;

import com.cymelia.docushare.db.jdbc.JDBCPropertyBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * All fields are static, so every instance reads and writes one shared set of values. A new
 * instance built with either constructor overwrites what an earlier one stored, and the settings
 * outlive the instance that set them.
 */
public class JDBCProperties
{


  // -----------------------------------------------------------------
  // BEGIN Instance (Every instance needs to define these variables.)
  // -----------------------------------------------------------------

  private static String _sHome = null;
  /**
   * Install type compared against "Oracle", "SQLServer", "MSDE", "PostgreSQL", "MySQL" and "DB2".
   * parseJDBCConfig and updateProvider both call equals on it, so the long constructor must set it
   * first: a null type throws out of update() but only makes updateProvider return false.
   */
  private static String _sDataBaseType = null;
  /**
   * Set only by the long constructor; written to the bean through setDatabase and used in the DB2,
   * PostgreSQL and MySQL URLs.
   */
  private static String _sDataBaseName = null;
  /**
   * Port as text; the SQL Server path with the _sMicroSoftJDBCDriver class calls equals on it, so
   * that path needs it non-null.
   */
  private static String _sDataBasePort = null;
  /**
   * Driver class requested at install; it picks the URL form for the Oracle and SQL Server types.
   * loadJDBCConfig replaces it with the driver stored in the file.
   */
  private static String _sDataBaseClass = null;
  /**
   * Named instance for the SQL Server types; null or "default" leaves the instance out of the URL.
   */
  private static String _sDataBaseInstance = null;
  private static String _sDataBaseSID = null;
  /**
   * These three are written to the bean only when non-null, so a null leaves the file's value in
   * place.
   */
  private static String _sDataBaseTablespace = null;
  private static String _sDataBaseLargeTablespace = null;
  private static String _sDataBaseIndexspace = null;
  private static String _sDataBaseHost = null;
  private static String _sDataBaseUser = null;
  private static String _sDataBasePassword = null;
  /**
   * Defaults to "info". The long constructor keeps the current value when passed null, while
   * loadJDBCConfig replaces it with whatever the file holds.
   */
  private static String _sDataBaseLogging = "info";

  // -----------------------------------------------------------------
  // END Instance
  // -----------------------------------------------------------------

  // -----------------------------------------------------------------
  // BEGIN Local Singlton (these variables are local to the singleton only!)
  // -----------------------------------------------------------------

  private static String _sLocalDataBaseType = null;
  /**
   * The _sLocal fields hold what loadJDBCConfig read back from the file and are what the getters
   * return; nothing on the update() path writes them.
   */
  private static String _sLocalDataBaseName = null;
  /**
   * Bean loaded by loadJDBCConfig. While it is null, parseJDBCConfig treats a write as a first
   * setup; once it is set, its value map is carried into the next write and its URL is kept.
   */
  private static JDBCPropertyBean _jdbcBean = null;
  /**
   * When true, parseJDBCConfig rebuilds URL and driver even though a loaded bean exists.
   */
  private static boolean _bForceDatabaseURL = false;

  // The following are set from the _jdbcBean.

  private static String _sLocalDataBasePort = null;
  private static String _sLocalDataBaseSID = null;
  private static String _sLocalDataBaseInstance = null;
  private static String _sLocalDataBaseHost = null;
  private static String _sLocalDataBaseUser = null;
  private static String _sLocalDataBasePassword = null;
  private static String _sLocalDataBaseTablespace = null;
  private static String _sLocalDataBaseLargeTablespace = null;
  private static String _sLocalDataBaseIndexspace = null;

  /**
   * Middle segment of every Oracle URL, e.g. "thin" gives "jdbc:oracle:thin:...";
   * makeOracleDriverURL reads it too.
   */
  private static String _sLocalOracleType = "thin";
  /**
   * No method here changes it, so the native-Oracle path of parseJDBCConfig builds the
   * parenthesised descriptor URL and never the colon-joined form.
   */
  private static boolean _bLocalOracleNet8 = true;

  /**
   * -1 means no pool size was given; only a first-install write passes any other value to the
   * bean.
   */
  private static int _iPoolSize = -1;

  /**
   * Used for a write only when bInstall is false and no bean was loaded. A first install takes the
   * bean's per-type default instead, and init() overwrites this with the stored value.
   */
  private static int _iLinkChunkSize = 0;

  /**
   * Follows the same rules as the link chunk size above.
   */
  private static int _iSearchResultChunkSize = 0;



  // INFO types (provider names)

  // Oracle
  // SQLServer
  // MSDE


  // Here we find Strings we use a lot...

  // To make something debug just add -Dcom.xerox.docushare.install.debug=true
  // to the command line...
  private static boolean _bDebug = false;

  /**
   * Driver class names that parseJDBCConfig writes to the bean for each database type.
   */
  private static String _sMySQLClass = "com.mysql.jdbc.Driver";
  private static String _sOracleClass = "oracle.jdbc.driver.OracleDriver";
  private static String _sDB2Class = "com.ibm.db2.jcc.DB2Driver";
  /**
   * Used both as a prefix test against the requested class and as the stem of the driver names
   * built for the Oracle and SQL Server fallback paths, e.g. with ".oracle.OracleDriver" appended.
   */
  private static String _sDataDirectClass = "com.cymelia.docushare.jdbc";
  private static String _sSQLServerClass = "com.inet.tds.TdsDriver";
  private static String _sPostgresClass = "org.postgresql.Driver";
  private static String _sMicroSoftDefaultPort = "1433";
  /**
   * Exact class names, compared with equals to choose the SQL Server URL form.
   */
  private static final String _sMicroSoftJDBCDriver =
    "com.microsoft.jdbc.sqlserver.SQLServerDriver";
  private static final String _sDDSQLJDBCDriver =
    "com.cymelia.docushare.jdbc.sqlserver.SQLServerDriver";


  // ---------------------------------------------------------------------
  // BEGIN config file constants. (Warning: When these change so does the code.)
  // ---------------------------------------------------------------------

  private static final String _sConfigFile = "JDBCPropertyBean.properties";
  /**
   * Read only by getXMLProvider; every other method uses the properties file named above.
   */
  private static final String _sConfigXMLFile = "JDBCPropertyBean.xml";

  // END config file constants.

  // ---------------------------------------------------------------------
  // BEGIN URL constants. (Warning: When these change so does the code.)
  // ---------------------------------------------------------------------

  private static final String _sPostgresURL = "jdbc:postgresql://";
  /**
   * loadJDBCConfig uses the lengths of these prefixes to find where the host starts: 18 characters
   * for the PostgreSQL prefix and 13 for the MySQL one.
   */
  private static final String _sMySQLURL = "jdbc:mysql://";
  private static final String _sPostgresProvider = "postgresql";

  /**
   * loadJDBCConfig skips its 14 characters to reach the host.
   */
  private static final String _SQLServerINETURL = "jdbc:inetdae7:";

  private static final String _SQLServerMSURL = "jdbc:sqlserver://";

  /**
   * Its 11 characters are the offset loadJDBCConfig uses for "jdbc:db2" URLs; parseJDBCConfig
   * writes the same text as a literal.
   */
  private static final String _DB2URL = "jdbc:db2://";

  // Note the standard Oracle URL usage is...
  // jdbc:oracle:<driver type>:@<database>

  private static final String _sOracleURLOne     = "jdbc:oracle:";
  /**
   * The pieces join as One + driver type + Two + host + Three + port + Four + SID + Five, e.g.
   * "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(HOST=dbhost)(PROTOCOL=tcp)(PORT=1521))(CONNECT_DATA=(SID=ORCL)))".
   */
  private static final String _sOracleURLTwo     = ":@(DESCRIPTION=(ADDRESS=(HOST=";
  private static final String _sOracleURLThree    = ")(PROTOCOL=tcp)(PORT=";
  private static final String _sOracleURLFour = "))(CONNECT_DATA=(SID=";
  private static final String _sOracleURLFive = ")))";

  /**
   * Prefix of the URLs built for the _sDataDirectClass drivers; loadJDBCConfig recognises these
   * URLs by this prefix's middle word followed by the type.
   */
  private static final String _sDataDirect = "jdbc:docushare:";

  // END URL constants



  // -----------------------------------------------------------------
  // END Local Singlton
  // -----------------------------------------------------------------

  // -----------------------------------------------------------------
  // BEGIN Set/Get properites
  // -----------------------------------------------------------------

  public void setForceDatabaseURL(boolean bForceDatabaseURL)
  {
    // Read only by parseJDBCConfig, so it must be set before update() to take effect.
    _bForceDatabaseURL = bForceDatabaseURL;
  }

  public boolean getForceDatabaseURL()
  {
    return _bForceDatabaseURL;
  }

  public void setDebug(boolean bDebug)
  {
    // update() and init() overwrite this whenever the install debug system property is set, so a
    // value set here lasts only while that property is absent.
    _bDebug = bDebug;
  }

  public boolean getDebug()
  {
    return _bDebug;
  }

  public void setJDBCPropertyBean(JDBCPropertyBean jdbcBean)
  {
    // A non-null bean here makes the next update() carry its value map and keep its URL, just as
    // after init().
    _jdbcBean = jdbcBean;
  }

  public JDBCPropertyBean getJDBCPropertyBean()
  {
    return _jdbcBean;
  }

  public void setLinkChunkSize(int iLinkChunkSize)
  {
    // The next init() overwrites this with the stored value.
    _iLinkChunkSize = iLinkChunkSize;
  }

  public int getLinkChunkSize()
  {
    return _iLinkChunkSize;
  }

  public String getDatabaseClass()
  {
    // Returns the install-time class until init() runs, and the driver stored in the file after
    // that.
    return _sDataBaseClass;
  }

  public void setSearchResultChunkSize(int iSearchResultChunkSize)
  {
    _iSearchResultChunkSize = iSearchResultChunkSize;
  }

  public void setPoolSize(int iPoolSize)
  {
    // Takes effect only on a first-install write, that is with bInstall true and no bean loaded.
    _iPoolSize = iPoolSize;
  }

  public int getSearchResultChunkSize()
  {
    return _iSearchResultChunkSize;
  }

  // -----------------------------------------------------------------
  // END Set/Get
  // -----------------------------------------------------------------

  // -----------------------------------------------------------------
  // BEGIN Constructors.
  // -----------------------------------------------------------------

  /**
  * Stores the database settings that update() later writes to the config file.
  */
  public JDBCProperties(
    String sHome,
    String sDataBaseType,
    String sDataBaseName,
    String sDataBasePort,
    String sDataBaseSID,
    String sDataBaseTablespace,
    String sDataBaseLargeTablespace,
    String sDataBaseIndexspace,
    String sDataBaseClass,
    String sDataBaseInstance,
    String sDataBaseHost,
    String sDataBaseUser,
    String sDataBasePassword,
    String sDataBaseLogging)
  {
    // Neither _jdbcBean nor the _sLocal fields are reset, so a bean from an earlier init() still
    // steers parseJDBCConfig.
    _sHome = sHome;
    _sDataBaseType = sDataBaseType;
    _sDataBaseName = sDataBaseName;
    _sDataBasePort = sDataBasePort;
    _sDataBaseClass = sDataBaseClass;
    _sDataBaseInstance = sDataBaseInstance;
    _sDataBaseSID = sDataBaseSID;
    _sDataBaseTablespace = sDataBaseTablespace;
    _sDataBaseLargeTablespace = sDataBaseLargeTablespace;
    _sDataBaseIndexspace = sDataBaseIndexspace;
    _sDataBaseHost = sDataBaseHost;
    _sDataBaseUser = sDataBaseUser;
    _sDataBasePassword = sDataBasePassword;
    // A null level keeps the current value, which is "info" unless init() already replaced it.
    if (sDataBaseLogging != null)
    {
      _sDataBaseLogging = sDataBaseLogging;
    }
  }

  /**
  * OK here we init everything from the existing config file.
  */
  public JDBCProperties(
    String sHome)
  {
    _sHome = sHome;
    // The result of init() is dropped, so a missing or unreadable file leaves the getters
    // returning whatever the shared fields held before.
    init();
  }

  // -----------------------------------------------------------------
  // END Constructors
  // -----------------------------------------------------------------

  // -----------------------------------------------------------------
  // BEGIN update
  // -----------------------------------------------------------------

  public boolean update(
    boolean bInstall)
  {
    String sFile = _sHome + File.separator + "config" + File.separator + _sConfigFile;
    String sDebug = System.getProperty("com.cymelia.docushare.install.debug");
    if (sDebug != null)
    {
      // new Boolean(String) is true only for "true" in any letter case, so any other value of the
      // property turns debug off.
      _bDebug = new Boolean(sDebug).booleanValue();
    }
    if (_bDebug == true)
    {
      System.out.println("JDBCProperties.update: about to call parseJDBCConfig");
    }
    // Returns false when the file can't be loaded or stored, and true once the bean is stored.
    boolean bResult = parseJDBCConfig(sFile, bInstall);
    if (_bDebug == true)
    {
      System.out.println("JDBCProperties.update: called parseJDBCConfig");
    }
    return bResult;
  }

  public boolean updateProvider()
  {
    if (_bDebug == true)
    {
      System.out.println("JDBCProperties.updateProvider: start");
    }
    try
    {
      String sFile = _sHome + File.separator + "config" + File.separator + _sConfigFile;
      if (_bDebug == true)
      {
        System.out.println("JDBCProperties.updateProvider: sFile >" + sFile + "<");
      }
      if (_bDebug == true)
      {
        System.out.println("JDBCProperties.updateProvider: start. begin update db provider.");
      }
      // Every key is read so the whole set can be written back with only providerName changed.
      Properties valueMap = new Properties();
      FileInputStream is = new FileInputStream(new File(sFile));
      valueMap.load(is);
      is.close();
      String providerNameString = "";

      // INFO types (provider names)
      //
      // Oracle
      // SQLServer
      // MSDE

      if (_sDataBaseType.equals("Oracle") == true)
      {
        // These names match those parseJDBCConfig gives the bean, including the lower-case
        // "postgresql".
        providerNameString = "Oracle";
      }
      else if (_sDataBaseType.equals("SQLServer") == true)
      {
        providerNameString = "SQLServer";
      }
      else if (_sDataBaseType.equals("MSDE") == true)
      {
        providerNameString = "MSDE";
      }
      else if (_sDataBaseType.equals("PostgreSQL") == true)
      {
        providerNameString = "postgresql";
      }
      else if (_sDataBaseType.equals("MySQL") == true)
      {
        providerNameString = "MySQL";
      }
      else if (_sDataBaseType.equals("DB2") == true)
      {
        providerNameString = "DB2";
      }
      else
      {
        providerNameString = "UNKOWN";
      }
      valueMap.setProperty("providerName", providerNameString);
      // Properties.store rewrites the whole file from the map, so comments and key order from the
      // original file are not kept.
      FileOutputStream os = new FileOutputStream(new File(sFile));
      valueMap.store(os, "");
      if (_bDebug == true)
      {
        System.out.println("JDBCProperties.updateProvider: start. end update db provider.");
      }
      return true;
    }
    catch (Exception e)
    {
      // Any failure, a missing file included, is printed and reported as false.
      System.out.println("JDBCProperties.updateProvider: update db provider met exception: " + e.getMessage());
      return false;
    }
  }

  public String getProvider()
  {
    if (_bDebug == true)
    {
      System.out.println("JDBCProperties.getProvider: start");
    }
    try
    {
      String sFile = _sHome + File.separator + "config" + File.separator + _sConfigFile;
      if (_bDebug == true)
      {
        System.out.println("JDBCProperties.getProvider: sFile >" + sFile + "<");
      }
      if (_bDebug == true)
      {
        System.out.println("JDBCProperties.getProvider: start. begin update db provider.");
      }
      Properties valueMap = new Properties();
      FileInputStream is = new FileInputStream(new File(sFile));
      valueMap.load(is);
      is.close();
      // Null when the key is absent. Any exception also yields null, so a caller can't tell a
      // missing key from an unreadable file.
      String providerNameString = valueMap.getProperty("providerName");
      if (_bDebug == true)
      {
        System.out.println("JDBCProperties.getProvider: end with " + providerNameString);
      }
      return providerNameString;
    }
    catch (Exception e)
    {
      System.out.println("JDBCProperties.getProvider: update db provider met exception: " + e.getMessage());
      return null;
    }
  }

  public String getXMLProvider()
  {
    if (_bDebug == true)
    {
      System.out.println("JDBCProperties.getXMLProvider: start");
    }
    try
    {
      String sFile = _sHome + File.separator + "config" + File.separator + _sConfigXMLFile;
      if (_bDebug == true)
      {
        System.out.println("JDBCProperties.getXMLProvider: sFile >" + sFile + "<");
      }
      if (_bDebug == true)
      {
        System.out.println("JDBCProperties.getXMLProvider: start. begin update db provider.");
      }
      FileInputStream is = new FileInputStream(new File(sFile));
      // A fresh bean is used only as a reader; the shared _jdbcBean is not touched.
      JDBCPropertyBean jdbc = new JDBCPropertyBean();
      String providerNameString = jdbc.getXMLProvider(is);
      is.close();
      if (_bDebug == true)
      {
        System.out.println("JDBCProperties.getXMLProvider: end with " + providerNameString);
      }
      return providerNameString;
    }
    catch (Exception e)
    {
      System.out.println("JDBCProperties.getXMLProvider: update db provider met exception: " + e.getMessage());
      return null;
    }
  }

  // -----------------------------------------------------------------
  // END update
  // -----------------------------------------------------------------

  // -----------------------------------------------------------------
  // BEGIN parseJDBCConfig
  // -----------------------------------------------------------------

  private boolean parseJDBCConfig(String sFile, boolean bInstall)
  {

    if (_bDebug == true)
    {
      System.out.println("JDBCProperties.parseJDBCConfig: start");
    }

    // Open the config file, if it is not there then quit...


    if (_bDebug == true)
    {
      System.out.println("JDBCProperties.parseJDBCConfig: first let's create a jdbcBean");
    }
    // A new bean is loaded from the file on each call, so the values set below are applied to the
    // file's current contents.
    JDBCPropertyBean jdbc = new JDBCPropertyBean();

    if (_bDebug == true)
    {
      System.out.println("JDBCProperties.parseJDBCConfig: now let's load it from the disk");
    }
    try
    {
      if (_bDebug == true)
      {
        System.out.println("JDBCProperties.parseJDBCConfig: load data");
      }
      jdbc.load(sFile);
      if (_bDebug == true)
      {
        System.out.println("JDBCProperties.parseJDBCConfig: loaded data");
      }
    }
    catch (FileNotFoundException fnfe)
    {
      // A missing or unreadable file ends the method with false before anything is written.
      return false;
    }
    catch (IOException ioe)
    {
      return false;
    }

    // _jdbcBean is non-null only after init() or setJDBCPropertyBean. This decides the rest of the
    // method: whether defaults are applied and whether the URL is rebuilt.
    if (_jdbcBean == null)
    {
      if (_bDebug == true)
      {
        System.out.println("JDBCProperties.parseJDBCConfig: jdbc == null so use it and move forward");
      }
      if (_bDebug == true)
      {
        System.out.println("JDBCProperties.parseJDBCConfig: created JDBCPropertyBean, sFile=" + sFile + " bInstall=" + bInstall);
      }
    }
    else
    {
      if (_bDebug == true)
      {
        System.out.println("JDBCProperties.parseJDBCConfig: jdbc != null so move the valueMap");
      }
      // The value map of the bean held in memory replaces the one just read from disk. It comes
      // before the setters below so that their values go on top of it.
      jdbc.setValueMap(_jdbcBean.getValueMap());
      if (_bDebug == true)
      {
        System.out.println("JDBCProperties.parseJDBCConfig: created JDBCPropertyBean, sFile=" + sFile + " bInstall=" + bInstall);
      }
      if (_bDebug == true)
      {
        System.out.println("JDBCProperties.parseJDBCConfig: created JDBCPropertyBean with previous valueMap");
      }
    }

    if (_bDebug == true)
    {
      System.out.println("JDBCProperties.parseJDBCConfig: set database name to >" + _sDataBaseName + "<");
    }
    // The name is set on every path, even when null.
    jdbc.setDatabase(_sDataBaseName);
    if (_bDebug == true)
    {
      System.out.println("JDBCProperties.parseJDBCConfig: database name set to >" + _sDataBaseName + "<");
    }

    // See, if this is a new installation. Then you need to set up the values for the config file....
    // Otherwise you have already created...

    if (bInstall == true && _jdbcBean == null)
    {

      // Reset the type based on the install type...
      // INFO types (provider names)
      //
      // Oracle
      // SQLServer
      // MSDE
      //
      // The numbers are the database type codes passed to JDBCPropertyBean.

      if (_sDataBaseType.equals("Oracle") == true)
      {
        // First install only: the provider name, plus the bean's default chunk sizes for the
        // numeric type code passed in.
        jdbc.setProviderName("Oracle");
        int iTemp = jdbc.getLinkChunkSizeDefault(1);
        jdbc.setLinkChunkSize(iTemp);
        iTemp = jdbc.getSearchResultChunkSizeDefault(1);
        jdbc.setSearchResultChunkSize(iTemp);
      }
      else if (_sDataBaseType.equals("SQLServer") == true)
      {
        jdbc.setProviderName("SQLServer");
        int iTemp = jdbc.getLinkChunkSizeDefault(4);
        jdbc.setLinkChunkSize(iTemp);
        iTemp = jdbc.getSearchResultChunkSizeDefault(4);
        jdbc.setSearchResultChunkSize(iTemp);
      }
      else if (_sDataBaseType.equals("MSDE") == true)
      {
        jdbc.setProviderName("MSDE");
        int iTemp = jdbc.getLinkChunkSizeDefault(5);
        jdbc.setLinkChunkSize(iTemp);
        iTemp = jdbc.getSearchResultChunkSizeDefault(5);
        jdbc.setSearchResultChunkSize(iTemp);
      }
      else if (_sDataBaseType.equals("PostgreSQL") == true)
      {
        jdbc.setProviderName("postgresql");
        int iTemp = jdbc.getLinkChunkSizeDefault(7);
        jdbc.setLinkChunkSize(iTemp);
        iTemp = jdbc.getSearchResultChunkSizeDefault(7);
        jdbc.setSearchResultChunkSize(iTemp);
      }
      else if (_sDataBaseType.equals("MySQL") == true)
      {
        jdbc.setProviderName("MySQL");
        int iTemp = jdbc.getLinkChunkSizeDefault(9);
        jdbc.setLinkChunkSize(iTemp);
        iTemp = jdbc.getSearchResultChunkSizeDefault(9);
        jdbc.setSearchResultChunkSize(iTemp);
      }
      else if (_sDataBaseType.equals("DB2") == true)
      {
        jdbc.setProviderName("DB2");
        int iTemp = jdbc.getLinkChunkSizeDefault(8);
        jdbc.setLinkChunkSize(iTemp);
        iTemp = jdbc.getSearchResultChunkSizeDefault(8);
        jdbc.setSearchResultChunkSize(iTemp);
      }
      else
      {
        // An unrecognised type gets a provider name but no chunk sizes.
        jdbc.setProviderName("UNKOWN");
      }

      // Now, set the pool size if it is not default...
      if (_iPoolSize != -1)
      {
        // The pool size is passed on only here, on a first install with a size set.
        jdbc.setPoolSize(_iPoolSize);
      }
    }
    else
    {
      // Reset the type based on the install type...
      // INFO types (provider names)
      //
      // Oracle
      // SQLServer
      // MSDE

      if (_sDataBaseType.equals("Oracle") == true)
      {
        // The provider name is reset on every other write too, so a changed install type changes
        // the stored provider.
        jdbc.setProviderName("Oracle");
      }
      else if (_sDataBaseType.equals("SQLServer") == true)
      {
        jdbc.setProviderName("SQLServer");
      }
      else if (_sDataBaseType.equals("MSDE") == true)
      {
        jdbc.setProviderName("MSDE");
      }
      else if (_sDataBaseType.equals("PostgreSQL") == true)
      {
        jdbc.setProviderName("postgresql");
      }
      else if (_sDataBaseType.equals("MySQL") == true)
      {
        jdbc.setProviderName("MySQL");
      }
      else if (_sDataBaseType.equals("DB2") == true)
      {
        jdbc.setProviderName("DB2");
      }
      else
      {
        jdbc.setProviderName("UNKOWN");
      }

      // With a previous JDBCPropertyBean this data already exists,
      // so we do not want to overwrite any custom values...

      if (_jdbcBean == null)
      {
        // Reached with bInstall false and no loaded bean; the fields hold 0 unless set, so 0 is
        // stored in that case.
        jdbc.setLinkChunkSize(_iLinkChunkSize);
        jdbc.setSearchResultChunkSize(_iSearchResultChunkSize);
      }
    }

    // Set the common info on both paths through here...

    if (_bDebug == true)
    {
      System.out.println("JDBCProperties.parseJDBCConfig: set database user to >" + _sDataBaseUser + "<");
    }
    // User and password are always written, nulls included; the tablespaces and log level below
    // are written only when non-null.
    jdbc.setUser(_sDataBaseUser);
    if (_bDebug == true)
    {
      System.out.println("JDBCProperties.parseJDBCConfig: database user set to >" + _sDataBaseUser + "<");
    }
    jdbc.setPassword(_sDataBasePassword);
    if (_sDataBaseTablespace != null)
    {
      jdbc.setDataTablespace(_sDataBaseTablespace);
    }
    if (_sDataBaseLargeTablespace != null)
    {
      jdbc.setLargeTablespace(_sDataBaseLargeTablespace);
    }
    if (_sDataBaseIndexspace != null)
    {
      jdbc.setIndexTablespace(_sDataBaseIndexspace);
    }
    if (_sDataBaseLogging != null)
    {
      jdbc.setLogLevel(_sDataBaseLogging);
    }

    // After init() without setForceDatabaseURL(true), this is skipped and the URL and driver stay
    // as they were loaded.
    if (_jdbcBean == null || _bForceDatabaseURL == true)
    {

      // INFO types (provider names)
      //
      // Oracle
      // SQLServer
      // MSDE


      if (_sDataBaseType.equals("Oracle") == true)
      {
        String sOracleURL = null;

        // If this is a native driver then use the following cooked code...
        // otherwise use the DataDirect cooked code.

        if (_sDataBaseClass != null
         && _sDataBaseClass.startsWith(_sDataDirectClass) == false)
        {

          // A non-null class outside _sDataDirectClass takes this native branch; a null class
          // falls to the else branch below.
          if (_bLocalOracleNet8 == true)
          {
            sOracleURL = _sOracleURLOne + _sLocalOracleType + _sOracleURLTwo
                       + _sDataBaseHost + _sOracleURLThree;
            sOracleURL = sOracleURL   + _sDataBasePort + _sOracleURLFour
                       + _sDataBaseSID + _sOracleURLFive;
            jdbc.setDriver(_sOracleClass);
          }
          else
          {
            // Colon-joined form, with each null part skipped: host dbhost, port 1521 and SID ORCL
            // give "jdbc:oracle:thin:dbhost:1521:ORCL".
            sOracleURL = _sOracleURLOne + _sLocalOracleType;
            if (_sDataBaseHost != null)
            {
              sOracleURL = sOracleURL + ":" + _sDataBaseHost;
            }
            if (_sDataBasePort != null)
            {
              sOracleURL = sOracleURL + ":" + _sDataBasePort;
            }
            if (_sDataBaseSID != null)
            {
              sOracleURL = sOracleURL + ":" + _sDataBaseSID;
            }
            jdbc.setDriver(_sOracleClass);
          }
        }
        else
        {
          sOracleURL = _sDataDirect + "oracle://"
                     + _sDataBaseHost + ":" + _sDataBasePort
                     + ";SID=" + _sDataBaseSID;
          jdbc.setDriver(_sDataDirectClass + ".oracle.OracleDriver");
        }

        jdbc.setUrl(sOracleURL);
      }
      else if (_sDataBaseType.equals("DB2") == true)
      {
        jdbc.setUrl("jdbc:db2://" + _sDataBaseHost + ":" + _sDataBasePort + "/" + _sDataBaseName);
        jdbc.setDriver(_sDB2Class);
      }
      else if (_sDataBaseType.equals("SQLServer") == true
            || _sDataBaseType.equals("MSDE") == true)
      {

        if (_bDebug == true)
        {
          System.out.println("JDBCProperties.parseJDBCConfig: setting up mssql");
        }

        // Here we are in the SQLServer type, now let's determine the URL from the driver class....

        if (_bDebug == true)
        {
          System.out.println("JDBCProperties.parseJDBCConfig: _sDataBaseClass   >" + _sDataBaseClass + "<");
        }
        // The driver class decides the URL shape, and a null or unmatched class falls to the last
        // branch.
        if (_sDataBaseClass != null
         && _sDataBaseClass.equals(_sMicroSoftJDBCDriver) == true)
        {

          if (_bDebug == true)
          {
            System.out.println("JDBCProperties.parseJDBCConfig: setting up mssql with microsoft driver");
          }
          if (_bDebug == true)
          {
            System.out.println("JDBCProperties.parseJDBCConfig: _sDataBaseInstance >" + _sDataBaseInstance + "<");
          }
          if (_bDebug == true)
          {
            System.out.println("JDBCProperties.parseJDBCConfig: _SQLServerMSURL    >" + _SQLServerMSURL + "<");
          }
          if (_bDebug == true)
          {
            System.out.println("JDBCProperties.parseJDBCConfig: _sDataBaseHost     >" + _sDataBaseHost + "<");
          }
          if (_bDebug == true)
          {
            System.out.println("JDBCProperties.parseJDBCConfig: _sDataBaseInstance >" + _sDataBaseInstance + "<");
          }
          if (_bDebug == true)
          {
            System.out.println("JDBCProperties.parseJDBCConfig: _sDataBasePort     >" + _sDataBasePort + "<");
          }
          if (_sDataBaseInstance == null)
          {
            if (_sDataBasePort.equals(_sMicroSoftDefaultPort) == true)
            {
              jdbc.setUrl(_SQLServerMSURL + _sDataBaseHost);
            }
            else
            {
              jdbc.setUrl(_SQLServerMSURL + _sDataBaseHost + ":" + _sDataBasePort);
            }
          }
          else if (_sDataBaseInstance.equals("default") == true)
          {
            if (_sDataBasePort.equals(_sMicroSoftDefaultPort) == true)
            {
              jdbc.setUrl(_SQLServerMSURL + _sDataBaseHost);
            }
            else
            {
              jdbc.setUrl(_SQLServerMSURL + _sDataBaseHost + ":" + _sDataBasePort);
            }
          }
          else
          {
            if (_sDataBasePort.equals(_sMicroSoftDefaultPort) == true)
            {
              jdbc.setUrl(_SQLServerMSURL + _sDataBaseHost + "\\" + _sDataBaseInstance);
            }
            else
            {
              jdbc.setUrl(_SQLServerMSURL + _sDataBaseHost + "\\" + _sDataBaseInstance + ":" + _sDataBasePort);
            }
          }

          jdbc.setDriver(_sMicroSoftJDBCDriver);
          if (_bDebug == true)
          {
            System.out.println("JDBCProperties.parseJDBCConfig: jdbc.getUrl        >" + jdbc.getUrl() + "<");
          }
          if (_bDebug == true)
          {
            System.out.println("JDBCProperties.parseJDBCConfig: jdbc.getDriver     >" + jdbc.getDriver() + "<");
          }
        }
        else if (_sDataBaseClass != null
          && _sDataBaseClass.equals(_sDDSQLJDBCDriver) == true)
        {

          if (_bDebug == true)
          {
            System.out.println("JDBCProperties.parseJDBCConfig: setting up mssql with data direct driver");
          }

          if (_bDebug == true)
          {
            System.out.println("JDBCProperties.parseJDBCConfig: _sDataBaseInstance >" + _sDataBaseInstance + "<");
          }
          if (_bDebug == true)
          {
            System.out.println("JDBCProperties.parseJDBCConfig: _SQLServerMSURL    >" + _SQLServerMSURL + "<");
          }
          if (_bDebug == true)
          {
            System.out.println("JDBCProperties.parseJDBCConfig: _sDataBaseHost     >" + _sDataBaseHost + "<");
          }
          if (_bDebug == true)
          {
            System.out.println("JDBCProperties.parseJDBCConfig: _sDataBaseInstance >" + _sDataBaseInstance + "<");
          }
          if (_bDebug == true)
          {
            System.out.println("JDBCProperties.parseJDBCConfig: _sDataBasePort     >" + _sDataBasePort + "<");
          }
          if (_sDataBaseInstance == null)
          {
            jdbc.setUrl(_sDataDirect + "sqlserver://"
                      + _sDataBaseHost + ":" + _sDataBasePort);
          }
          else if (_sDataBaseInstance.equals("default") == true)
          {
            jdbc.setUrl(_sDataDirect + "sqlserver://"
                      + _sDataBaseHost + ":" + _sDataBasePort);
          }
          else
          {
            jdbc.setUrl(_sDataDirect + "sqlserver://"
                      + _sDataBaseHost + "\\"
                      + _sDataBaseInstance + ":" + _sDataBasePort);
          }

          jdbc.setDriver(_sDDSQLJDBCDriver);
          if (_bDebug == true)
          {
            System.out.println("JDBCProperties.parseJDBCConfig: jdbc.getUrl        >" + jdbc.getUrl() + "<");
          }
          if (_bDebug == true)
          {
            System.out.println("JDBCProperties.parseJDBCConfig: jdbc.getDriver     >" + jdbc.getDriver() + "<");
          }
        }
        else if (_sDataBaseClass != null
               && _sDataBaseClass.equals(_sSQLServerClass) == true)
        {
          // Gives e.g. "jdbc:inetdae7:dbhost:1433", which loadJDBCConfig splits after its
          // 14-character prefix.
          jdbc.setUrl(_SQLServerINETURL + _sDataBaseHost + ":" + _sDataBasePort);
          jdbc.setDriver(_sSQLServerClass);
        }
        else
        {
          // Fallback for any other class, null included.
          jdbc.setUrl(_sDataDirect + "sqlserver://"
                    + _sDataBaseHost + ":" + _sDataBasePort);
          jdbc.setDriver(_sDataDirectClass + ".sqlserver.SQLServerDriver");
        }
      }
      else if (_sDataBaseType.equals("PostgreSQL") == true)
      {
        // A "/" and the name are always appended, and loadJDBCConfig relies on that "/" to find
        // where the port ends.
        jdbc.setUrl(_sPostgresURL + _sDataBaseHost + ":" + _sDataBasePort + "/" + _sDataBaseName);
        jdbc.setDriver(_sPostgresClass);
      }
      else if (_sDataBaseType.equals("MySQL") == true)
      {
        jdbc.setUrl(_sMySQLURL + _sDataBaseHost + ":" + _sDataBasePort + ((_sDataBaseName != null && _sDataBaseName.length() > 0)? "/" : "") + (_sDataBaseName != null?_sDataBaseName : ""));
        jdbc.setDriver(_sMySQLClass);
      }
      else
      {
        // An unknown type stores "UNKOWN" as both URL and driver.
        jdbc.setUrl("UNKOWN");
        jdbc.setDriver("UNKOWN");
      }
    }
    else
    {
      if (_bDebug == true)
      {
        System.out.println("JDBCProperties.parseJDBCConfig: have databaes url of >" + _jdbcBean.getUrl() + "< so use it");
      }
    }

    if (_bDebug == true)
    {
      System.out.println("JDBCProperties.parseJDBCConfig: retry to save the data");
    }
    try
    {
      if (_bDebug == true)
      {
        System.out.println("JDBCProperties.parseJDBCConfig: save data");
      }
      // The values gathered above reach the disk only here. A store failure is printed and
      // returned as false.
      jdbc.store(sFile);
      if (_bDebug == true)
      {
        System.out.println("JDBCProperties.parseJDBCConfig: saved data");
      }
      return true;
    }
    catch (FileNotFoundException fnfe)
    {
      System.out.println("JDBCProperties.parseJDBCConfig: caught a FileNotFoundException");
      return false;
    }
    catch (IOException ioe)
    {
      System.out.println("JDBCProperties.parseJDBCConfig: caught a IOException");
      return false;
    }
  }

  // -----------------------------------------------------------------
  // END parseJDBCConfig
  // -----------------------------------------------------------------


  // -----------------------------------------------------------------
  // BEGIN Methods
  // -----------------------------------------------------------------

  public boolean init()
  {
    // Debug handling is the same as in update(). This call reads the file and fills the _sLocal
    // fields, _sDataBaseClass, _sDataBaseLogging, the chunk sizes and _jdbcBean.
    String sFile = _sHome + File.separator + "config" + File.separator + _sConfigFile;
    String sDebug = System.getProperty("com.cymelia.docushare.install.debug");
    if (sDebug != null)
    {
      _bDebug = new Boolean(sDebug).booleanValue();
    }
    // Returns false only when the file can't be loaded. A URL that doesn't fit the shape its
    // branch expects throws from loadJDBCConfig instead.
    return loadJDBCConfig(sFile);
  }

  public String getHostName()
  {
    // Each getter below returns the value last read by init(); before any init() it returns null
    // or the field's default.
    return _sLocalDataBaseHost;
  }

  public String getTablespace()
  {
    // getTablespace and getDataBaseTablespace return the same field, as do getIndexspace and
    // getDataBaseIndexspace.
    return _sLocalDataBaseTablespace;
  }

  public String getLargeTablespace()
  {
    return _sLocalDataBaseLargeTablespace;
  }

  public String getIndexspace()
  {
    return _sLocalDataBaseIndexspace;
  }

  public String getUser()
  {
    return _sLocalDataBaseUser;
  }

  public String getPassword()
  {
    return _sLocalDataBasePassword;
  }

  public String getPort()
  {
    return _sLocalDataBasePort;
  }

  public String getType()
  {
    return _sLocalDataBaseType;
  }

  public String getSID()
  {
    return _sLocalDataBaseSID;
  }

  public String getDataBaseTablespace()
  {
    return _sLocalDataBaseTablespace;
  }

  public String getDataBaseIndexspace()
  {
    return _sLocalDataBaseIndexspace;
  }

  public String getOracleDriverType()
  {
    return _sLocalOracleType;
  }

  public void setOracleDriverType(String sOracleDriverType)
  {
    // Changes the driver type in every Oracle URL built afterwards by parseJDBCConfig and
    // makeOracleDriverURL; it reaches the file only as part of such a URL.
    _sLocalOracleType = sOracleDriverType;
  }

  public String getDataBaseName()
  {
    return _sLocalDataBaseName;
  }

  public String getInstance()
  {
    return _sLocalDataBaseInstance;
  }

  public String getLogging()
  {
    // Unlike the other getters, this returns a field that both constructors write, so before
    // init() it is the install value or "info".
    return _sDataBaseLogging;
  }




  // -----------------------------------------------------------------
  // END Methods
  // -----------------------------------------------------------------

  // -----------------------------------------------------------------
  // BEGIN loadJDBCConfig
  // -----------------------------------------------------------------

  private boolean loadJDBCConfig(String sFile)
  {

    // Open the config file, if it is not there then quit...

    JDBCPropertyBean jdbc = new JDBCPropertyBean();

    try
    {
      jdbc.load(sFile);

    }
    catch (FileNotFoundException fnfe)
    {
      // Nothing shared is changed when the load fails.
      return false;
    }
    catch (IOException ioe)
    {
      return false;
    }

    // Set the common info...

    _sLocalDataBaseName = jdbc.getDatabase();
    if (_bDebug == true)
    {
      System.out.println("JDBCProperties.loadJDBCConfig: _sLocalDataBaseName             >" + _sLocalDataBaseName + "<");
    }
    // This holds the provider name that parseJDBCConfig and updateProvider write, e.g.
    // "postgresql" for the "PostgreSQL" type, so getType() can differ in case from the install
    // type.
    _sLocalDataBaseType = jdbc.getProviderName();

    if (_bDebug == true)
    {
      System.out.println("JDBCProperties.loadJDBCConfig: _sLocalDataBaseType             >" + _sLocalDataBaseType + "<");
    }
    _sLocalDataBaseUser = jdbc.getUser();
    if (_bDebug == true)
    {
      System.out.println("JDBCProperties.loadJDBCConfig: _sLocalDataBaseType             >" + _sLocalDataBaseType + "<");
    }
    _sLocalDataBasePassword = jdbc.getPassword();
    if (_bDebug == true)
    {
      // The password is printed only as asterisks, or null when absent.
      System.out.println("JDBCProperties.loadJDBCConfig: _sLocalDataBasePassword         >" + (_sLocalDataBasePassword != null ? "********" : null) + "<");
    }

    _iLinkChunkSize = jdbc.getLinkChunkSize();
    if (_bDebug == true)
    {
      System.out.println("JDBCProperties.loadJDBCConfig: _iLinkChunkSize                 >" + _iLinkChunkSize + "<");
    }

    _iSearchResultChunkSize = jdbc.getSearchResultChunkSize();
    if (_bDebug == true)
    {
      System.out.println("JDBCProperties.loadJDBCConfig: _iSearchResultChunkSize         >" + _iSearchResultChunkSize + "<");
    }

    // Replaces the install-time class, which changes how a later update() picks the Oracle and SQL
    // Server URL forms.
    _sDataBaseClass = jdbc.getDriver();
    if (_bDebug == true)
    {
      System.out.println("JDBCProperties.loadJDBCConfig: _sDataBaseClass                 >" + _sDataBaseClass + "<");
    }

    _sDataBaseLogging = jdbc.getLogLevel();
    if (_bDebug == true)
    {
      System.out.println("JDBCProperties.loadJDBCConfig: _sDataBaseLogging               >" + _sDataBaseLogging + "<");
    }

    _sLocalDataBaseTablespace = jdbc.getDataTablespace();
    if (_bDebug == true)
    {
      System.out.println("JDBCProperties.loadJDBCConfig: _sLocalDataBaseTablespace       >" + _sLocalDataBaseTablespace + "<");
    }

    _sLocalDataBaseLargeTablespace = jdbc.getLargeTablespace();
    if (_bDebug == true)
    {
      System.out.println("JDBCProperties.loadJDBCConfig: _sLocalDataBaseLargeTablespace  >" + _sLocalDataBaseLargeTablespace + "<");
    }

    _sLocalDataBaseIndexspace = jdbc.getIndexTablespace();
    if (_bDebug == true)
    {
      System.out.println("JDBCProperties.loadJDBCConfig: _sLocalDataBaseIndexspace       >" + _sLocalDataBaseIndexspace + "<");
    }

    // The indexOf tests below need a non-null URL; a file without one throws there.
    String sUrl = jdbc.getUrl();
    if (_bDebug == true)
    {
      System.out.println("JDBCProperties.loadJDBCConfig: sUrl                            >" + sUrl + "<");
    }

    // Now parse the URL based on the Installation type....

    // Store the local values.

    _jdbcBean = jdbc;

    // INFO types (provider names)
    //
    // Oracle
    // SQLServer
    // MSDE

    if (sUrl.indexOf("docushare:oracle") != -1)
    {
      // jdbc:docushare:oracle://<host>:<port>;SID=<sid>
      try
      {
        _sLocalDataBaseInstance = null;
        StringTokenizer st = new StringTokenizer(sUrl, ":");
        String sJDBC = st.nextToken();
        String sDocuShare = st.nextToken();
        String sOracle = st.nextToken();
        String sHost = st.nextToken();
        String sPortSID = st.nextToken();
        st = new StringTokenizer(sPortSID, ";");
        String sPort = st.nextToken();
        String sSID = st.nextToken();
        String sSIDTest = sSID.toUpperCase();
        // Drops the leading "//" from the host and the "SID=" label, matched in any case, from the
        // SID, giving dbhost and ORCL.
        if (sHost.indexOf("//") != -1)
        {
          sHost = sHost.substring(2);
        }
        if (sSIDTest.indexOf("SID=") != -1)
        {
          sSID = sSID.substring(4);
        }
        if (_bDebug == true)
        {
          System.out.println("JDBCProperties.loadJDBCConfig: parsed sJDBC >" + sJDBC + "< for docushare:oracle");
        }
        if (_bDebug == true)
        {
          System.out.println("JDBCProperties.loadJDBCConfig: parsed sDocuShare >" + sDocuShare + "< for docushare:oracle");
        }
        if (_bDebug == true)
        {
          System.out.println("JDBCProperties.loadJDBCConfig: parsed sOracle >" + sOracle + "< for docushare:oracle");
        }
        _sLocalDataBaseHost = sHost;
        _sLocalDataBasePort = sPort;
        _sLocalDataBaseSID = sSID;
      }
      catch (Exception e)
      {
        // A URL with too few parts makes nextToken throw, and all three values become empty
        // strings.
        _sLocalDataBaseHost = "";
        _sLocalDataBasePort = "";
        _sLocalDataBaseSID = "";
      }
    }
    else if (sUrl.indexOf("oracle") != -1)
    {
      // Each branch that reads no instance clears it, so an earlier value doesn't linger.
      _sLocalDataBaseInstance = null;

      // Two forms: a parenthesised connect descriptor, or host:port:sid tokens.

      StringTokenizer st = new StringTokenizer(sUrl, ":");
      // The split is on ':', so the fourth token runs up to the next colon; a descriptor with no
      // colon inside comes back whole. This branch has no catch, so fewer than four tokens throw
      // out of init().
      String sJDBC = st.nextToken();
      String sDatabase = st.nextToken();
      String sJDBCType = st.nextToken();
      String sConnectionString = st.nextToken();
      if (_bDebug == true)
      {
        System.out.println("JDBCProperties.loadJDBCConfig: parsed sJDBC >" + sJDBC + "< for oracle");
      }
      if (_bDebug == true)
      {
        System.out.println("JDBCProperties.loadJDBCConfig: parsed sDatabase >" + sDatabase + "< for oracle");
      }
      if (_bDebug == true)
      {
        System.out.println("JDBCProperties.loadJDBCConfig: parsed sJDBCType >" + sJDBCType + "< for oracle");
      }
      if (_bDebug == true)
      {
        System.out.println("JDBCProperties.loadJDBCConfig: parsed sConnectionString >" + sConnectionString + "< for oracle");
      }

      if (sConnectionString.indexOf("(") != -1)
      {
        // Values are pulled out by key and come back lower-cased, so HOST=DBHost gives dbhost;
        // when no SID key exists, the instance_name key is tried.
        _sLocalDataBaseHost = oracleURLGrab(sConnectionString, "host=");
        _sLocalDataBasePort = oracleURLGrab(sConnectionString, "port=");
        _sLocalDataBaseSID = oracleURLGrab(sConnectionString, "sid=");
        if (_sLocalDataBaseSID == null)
        {
          _sLocalDataBaseSID = oracleURLGrab(sConnectionString, "instance_name=");
        }
      }
      else
      {
        // No connect descriptor, so the connection string is the host; read the remaining port
        // and SID tokens...

        _sLocalDataBaseHost = sConnectionString;

        // "jdbc:oracle:thin:dbhost:1521:ORCL" gives host dbhost, port 1521 and SID ORCL, and each
        // missing trailing token gives null.
        if (st.hasMoreTokens() == true)
        {
          _sLocalDataBasePort = st.nextToken();
        }
        else
        {
          _sLocalDataBasePort = null;
        }

        if (st.hasMoreTokens() == true)
        {
          _sLocalDataBaseSID = st.nextToken();
        }
        else
        {
          _sLocalDataBaseSID = null;
        }
      }
    }
    else if (sUrl.indexOf("postgresql") != -1)
    {
      String sEnd = sUrl.substring(_sPostgresURL.length());
      int iColon = sEnd.indexOf(":");
      int iSlash = sEnd.indexOf("/");
      _sLocalDataBaseHost = sEnd.substring(0, iColon);
      _sLocalDataBasePort = sEnd.substring(iColon + 1, iSlash);
      _sLocalDataBaseSID = null;
      _sLocalDataBaseInstance = null;
    }
    else if (sUrl.indexOf("mysql") != -1)
    {
      // The MySQL URL written by parseJDBCConfig leaves out "/" when there is no database name,
      // and then the port runs to the end of the URL.
      String sEnd = sUrl.substring(_sMySQLURL.length());
      int iColon = sEnd.indexOf(":");
      int iSlash = sEnd.indexOf("/");
      _sLocalDataBaseHost = sEnd.substring(0, iColon);
      _sLocalDataBasePort = (iSlash != -1) ? sEnd.substring(iColon + 1, iSlash) : sEnd.substring(iColon + 1);
      _sLocalDataBaseSID = null;
      _sLocalDataBaseInstance = null;
    }
    else if (sUrl.indexOf("jdbc:db2") != -1)
    {
      String sEnd = sUrl.substring(11);
      int iColon = sEnd.indexOf(":");
      int iSlash = sEnd.indexOf("/");
      _sLocalDataBaseHost = sEnd.substring(0, iColon);
      _sLocalDataBasePort = sEnd.substring(iColon + 1, iSlash);
      _sLocalDataBaseSID = null;
      _sLocalDataBaseInstance = null;
    }
    else if (sUrl.indexOf("docushare:db2") != -1)
    {


      if (_bDebug == true)
      {
        System.out.println("JDBCProperties.loadJDBCConfig: database is DB2 with DD driver");
      }

      // "jdbc:docushare:db2://localhost:50000;DatabaseName=DOCUSDB"


      String sEnd = sUrl.substring(21);

      if (_bDebug == true)
      {
        System.out.println("JDBCProperties.loadJDBCConfig: sEnd                    >" + sEnd + "<");
      }

      int iColon = sEnd.indexOf(":");

      if (_bDebug == true)
      {
        System.out.println("JDBCProperties.loadJDBCConfig: iColon                  >" + new Integer(iColon).toString() + "<");
      }

      int iSlash = sEnd.indexOf(";");

      if (_bDebug == true)
      {
        System.out.println("JDBCProperties.loadJDBCConfig: iSlash                  >" + new Integer(iSlash).toString() + "<");
      }

      _sLocalDataBaseHost = sEnd.substring(0, iColon);
      if (_bDebug == true)
      {
        System.out.println("JDBCProperties.loadJDBCConfig: _sLocalDataBaseHost     >" + _sLocalDataBaseHost + "<");
      }

      _sLocalDataBasePort = sEnd.substring(iColon + 1, iSlash);
      if (_bDebug == true)
      {
        System.out.println("JDBCProperties.loadJDBCConfig: _sLocalDataBasePort     >" + _sLocalDataBasePort + "<");
      }

      _sLocalDataBaseSID = null;
      if (_bDebug == true)
      {
        System.out.println("JDBCProperties.loadJDBCConfig: _sLocalDataBaseSID      >" + _sLocalDataBaseSID + "<");
      }

      _sLocalDataBaseInstance = null;
      if (_bDebug == true)
      {
        System.out.println("JDBCProperties.loadJDBCConfig: _sLocalDataBaseInstance >" + _sLocalDataBaseInstance + "<");
      }
    }
    else if (sUrl.indexOf("inetdae7") != -1)
    {
      // 14 skips "jdbc:inetdae7:". "jdbc:inetdae7:dbhost:1433" gives host dbhost and port 1433,
      // and a host written as "//dbhost" loses its slashes.
      String sEnd = sUrl.substring(14);
      int iColon = sEnd.indexOf(":");
      _sLocalDataBaseHost = sEnd.substring(0, iColon);
      if (_sLocalDataBaseHost.startsWith("//"))
      {
        _sLocalDataBaseHost = _sLocalDataBaseHost.substring(2);
      }
      _sLocalDataBasePort = sEnd.substring(iColon + 1);
      _sLocalDataBaseSID = null;
      _sLocalDataBaseInstance = null;
    }
    else if (sUrl.indexOf("microsoft") != -1)
    {
      // if (Host,\Instance)
      // jdbc:microsoft:sqlserver://<host>:<port>

      String sEnd = sUrl.substring(25);
      // 25 skips three prefix words and their colons, so sEnd starts with "//" and the host is
      // read from index 2. "//dbhost\INST:1433" gives host dbhost, instance INST and port 1433;
      // the first colon is taken to follow the instance.
      if (sEnd.indexOf("\\") != -1)
      {
        int iColon = sEnd.indexOf(":");
        int iSlash = sEnd.indexOf("\\");
        _sLocalDataBaseHost = sEnd.substring(2, iSlash);
        if (_sLocalDataBaseHost.startsWith("//"))
        {
          _sLocalDataBaseHost = _sLocalDataBaseHost.substring(2);
        }
        _sLocalDataBaseInstance = sEnd.substring(iSlash + 1, iColon);
        _sLocalDataBasePort = sEnd.substring(iColon + 1);
        _sLocalDataBaseSID = null;
      }
      else
      {
        // Without an instance, "//dbhost:1433" gives host dbhost and port 1433, with the port
        // running to the end of the URL.
        int iColon = sEnd.indexOf(":");
        _sLocalDataBaseHost = sEnd.substring(2, iColon);
        _sLocalDataBasePort = sEnd.substring(iColon + 1);
        _sLocalDataBaseSID = null;
        _sLocalDataBaseInstance = null;
      }
    }
    else if (sUrl.indexOf("docushare:sqlserver") != -1)
    {
      // if (Host,\Instance)
      // jdbc:docushare:sqlserver://<host>:<port>
      // jdbc:docushare:sqlserver://<host>:<port>;DatabaseName=<database>

      String sEnd = sUrl.substring(25);
      // Uses the same offsets as the branch above, since both prefixes are 25 characters long.
      if (sEnd.indexOf("\\") != -1)
      {
        int iColon = sEnd.indexOf(":");
        int iSlash = sEnd.indexOf("\\");
        _sLocalDataBaseHost = sEnd.substring(2, iSlash);
        if (_sLocalDataBaseHost.startsWith("//"))
        {
          _sLocalDataBaseHost = _sLocalDataBaseHost.substring(2);
        }
        _sLocalDataBaseInstance = sEnd.substring(iSlash + 1, iColon);
        _sLocalDataBasePort = sEnd.substring(iColon + 1);
        _sLocalDataBaseSID = null;
      }
      else
      {
        int iColon = sEnd.indexOf(":");
        _sLocalDataBaseHost = sEnd.substring(2, iColon);
        _sLocalDataBasePort = sEnd.substring(iColon + 1);
        _sLocalDataBaseSID = null;
        _sLocalDataBaseInstance = null;
      }
    }
    else
    {
      // Any other URL leaves host and port as empty strings rather than null.
      _sLocalDataBaseHost = "";
      _sLocalDataBasePort = "";
      _sLocalDataBaseInstance = null;
      _sLocalDataBaseSID = null;
    }
    // True once the file has loaded, whichever branch ran.
    return true;
  }

  // -----------------------------------------------------------------
  // END loadJDBCConfig
  // -----------------------------------------------------------------

  // -----------------------------------------------------------------
  // BEGIN oracleURLProcess
  // -----------------------------------------------------------------

  private String oracleURLGrab(String sConnectionString, String sGrab)
  {
    String sResult = null;
    // The whole string is lower-cased so keys match in any case, which lower-cases the result as
    // well.
    sConnectionString = sConnectionString.toLowerCase();
    if (sConnectionString.indexOf(sGrab) != -1)
    {
      // Takes the text after the first match of the key up to the next ')', trimmed: key "port="
      // in "(host=dbhost)(port= 1521)" gives "1521". The result is null when the key is absent.
      int iStart = sConnectionString.indexOf(sGrab);
      String sTemp = sConnectionString.substring(iStart);
      int iEnd = sTemp.indexOf(")");
      sResult = sTemp.substring(sGrab.length(), iEnd);
      sResult = sResult.trim();
    }
    return sResult;
  }

  // -----------------------------------------------------------------
  // END oracleURLProcess
  // -----------------------------------------------------------------

  // -----------------------------------------------------------------
  // BEGIN makeOracleDriverURL
  // -----------------------------------------------------------------


  /**
  * Use this to make the oracle driver URL.
  */
  public String makeOracleDriverURL(String sHost, String sSID, String sPort)
  {
    // Always builds the descriptor form with the current driver type. The parameters come as host,
    // SID, port, but the URL places them as host, port, SID: ("dbhost", "ORCL", "1521") gives the
    // URL shown with the constants above.
    String sOracleURL = null;
    sOracleURL = _sOracleURLOne + _sLocalOracleType + _sOracleURLTwo
               + sHost + _sOracleURLThree;
    sOracleURL = sOracleURL   + sPort + _sOracleURLFour
               + sSID + _sOracleURLFive;
    return sOracleURL;
  }

  // -----------------------------------------------------------------
  // END makeOracleDriverURL
  // -----------------------------------------------------------------

}
