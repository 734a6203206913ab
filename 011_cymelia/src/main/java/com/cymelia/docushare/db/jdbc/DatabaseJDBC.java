/*
 * Loads a JDBC property bean from the configuration location, registers this object as a remote
 * configurable and monitored service, and, once the monitor starts it, runs a pool of JDBC
 * connections for callers. startService checks the configuration, loads the driver, fills the
 * pool, runs the startup SQL commands and starts a ConnectionPoolManager. getConnection hands out
 * a free pool entry, grows the pool when pool management allows it, or queues the calling thread
 * in sleeperList. releaseConnection frees the entry and passes it straight to the first queued
 * thread through releasedToSleeper and an interrupt, and these three shared collections are
 * guarded by synchronizing on thePool. updateConfig rebuilds the stored configuration on upgrade,
 * carrying old settings forward and adding index definitions step by step according to the
 * configuration's XML version.
 */
package com.cymelia.docushare.db.jdbc;

import com.ellefen.jdbc.extensions.ExtEmbeddedConnection;
import com.cymelia.docushare.DSBadStateException;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.db.Database;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.db.DbCallStats;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbConnectionUsageItem;
import com.cymelia.docushare.db.DbConnectionUsageReport;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSPriority;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.license.DSLicense;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.MonitorException;
import com.cymelia.docushare.monitor.ServiceStatus;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * <p>Description: The class is used to connect to databases using JDBC
 * calls.
 *
 */
public class DatabaseJDBC
  extends UnicastRemoteObject
  implements Database, IConfigurable, DSService, DiagJDBC
{

  /**
   * Lifecycle state reported by statusService. getConnection, getUnpooledConnection and both
   * release methods refuse to work unless it is exactly "Running", and only a successful
   * startService sets that value.
   */
  private String state = "Unknown";

  /**
   * System mode received from the monitor, such as "ReadWrite", "ReadOnly" or "Admin". changeState
   * compares the old and new values to decide whether to rebuild the pool, and setConfig forces it
   * to "Admin" while it reconfigures, then restores the saved value.
   */
  private String mode = "ReadWrite";

  /**
   * Service name placed into the ServiceStatus that statusService returns.
   */
  private String name = "Database_JDBC";

  /**
   * Gate for new connection requests. shutdown clears it while it waits for and closes
   * connections, then sets it again at the end. Meanwhile getConnection sleeps in two-second steps
   * with no upper bound, and getUnpooledConnection throws at once.
   */
  private boolean allowConnections = true; 

  /**
   * The active configuration. The constructors load it from file, setConfig and updateConfig
   * replace it with a new bean, and nearly every method reads pool sizes, timeouts and connection
   * details from it on each call, so a replacement takes effect on the next read.
   */
  JDBCPropertyBean b = new JDBCPropertyBean();
  /**
   * Path resolved at construction. setConfig and updateConfig write the configuration back to this
   * same file.
   */
  String configFileName = null;

  /**
   * Stays null after the minimal constructor. For that reason the logThis helpers return quietly,
   * and many branches check for null and print to standard output instead.
   */
  protected DSLogger logger = null;

  /**
   * Counts getConnection calls since the last startService reset it to zero. It is not incremented
   * under the pool lock, and it appears in timeout trace dumps and in the usage report.
   */
  private long connectionRequests = 0;
  
  /**
   * Created and started at the end of startService. changeState, setConfig and stopService pause,
   * continue, reconfigure or stop it, and each checks for null because it doesn't exist before
   * startup or after a failed start.
   */
  private ConnectionPoolManager connectionPoolManager = null;
  
  /**
   * Keyed by the comment string a caller passed to getConnection. Each value is a DbCallStats that
   * updateServerStats accumulates when the connection is released.
   */
  private Map connectionUsageMap = new HashMap();

  /**
   * Incremented once each time a thread waiting in getConnection gives up without a connection.
   * The usage report includes it.
   */
  private long numberOfTimedOutWaiters = 0;
  /**
   * Incremented once each time a thread joins sleeperList in getConnection, whether it later gets
   * a connection or times out.
   */
  private long numberOfWaiters = 0;

  /*
   * Password used to unlock embedded driver connections.
   */
  private final static String ddPassword = "interdoc";

  /**
   * Passed to every DbConnectionJDBC this class creates. It stays null until setServerID is
   * called, so connections made before then receive null.
   */
  DSServerID serverID = null;

  /**
   * Full constructor, run in two phases. The first phase loads the configuration, sets up logging
   * and checks the partitioning license. Any exception there, including the licence
   * DatabaseException, is wrapped as CONFIG_NOT_ACCESSIBLE with the config-file message and the
   * original exception as cause. The second phase exports the service roles, and its failures
   * become INIT_FAILED.
   */
  public DatabaseJDBC()
    throws DatabaseException, RemoteException
  {
    try
    {
      // Resolves the configuration path by file name. The same path is stored in configFileName
      // for later writes.
      configFileName = DSUtil.getConfigLocation("JDBCPropertyBean.properties");
      b.load(configFileName);
      logger = DSLogger.getInstance(DatabaseJDBC.class);
      // Must come after getInstance, because setLogLevel calls setLevel on the logger it is given.
      setLogLevel(logger, b.getLogLevel() );
      logThisInfo("DatabaseJDBC logging has been initialized");
      
      // The high-capacity check applies only when the license is valid and DSObject_table has a
      // non-empty partition suffix. In that case license feature 80 must be present. If the
      // license is invalid or no suffix is set, the check is skipped entirely.
      if ((DSLicense.getLicense().isValid()) &&
            ((b.getPartitionSuffix("DSObject_table") != null) &&
             (b.getPartitionSuffix("DSObject_table").length() > 0)))
        {
          // The DatabaseException thrown here doesn't reach the caller as it is. The catch below
          // wraps it, so the caller sees the config-file message with this exception as its cause.
          if (!DSLicense.getLicense().isLicensed(80L))
            {
              throw new DatabaseException(34,
              "Not licensed for high capacity kit, yet configuration indicates partitioning");
            }
        }
    }
    catch(Exception e)
    {
      // logger is still null if the failure happened before getInstance, for example when the
      // configuration file could not be loaded. The message then goes to standard output.
      if(logger != null)
      {
        logThisError("Can't find a JDBC config file, JDBCPropertyBean.properties or JDBCPropertyBean.xml.  Bailing out now.");
      }
      else
      {
        System.out.println(
            "Can't find a JDBC config file, JDBCPropertyBean.properties or JDBCPropertyBean.xml.  Bailing out now.");

      }

      throw new DatabaseException(DSException.CONFIG_NOT_ACCESSIBLE,
          "Can't find a JDBC config file, JDBCPropertyBean.properties or JDBCPropertyBean.xml.  Bailing out now.",
          e);
    }
    // Perform the binding services.
    // Bind the IConfigurable.
    try
    {
      // State moves through "Booting" to "Initialized" here. Only startService moves it to
      // "Running", so pooled requests are refused until the monitor starts the service.
      state = "Booting";
      logger.info("Binding the DatabaseJDBC's IConfigurable under this name: Database_JDBC2");
      // The same object is exported twice under the same name, once in the configuration category
      // and once in the monitored-service category. Remote callers therefore reach both roles on
      // this one instance.
      DSConnect.export("Database_JDBC", ServiceLocator.CONFIG, this);

      // Bind the DSService.
      logger.info("Binding the DatabaseJDBC's DSService impl under this name: Database_JDBC1");
      DSConnect.export("Database_JDBC", ServiceLocator.DSSERVICE, this);

      // Set only after both exports succeed. An export failure leaves state at "Booting" and the
      // constructor throws.
      this.state = "Initialized";
    }
    catch(Exception e1)
    {
      throw new DatabaseException(DSException.INIT_FAILED,
          "DatabaseJDBC couldn't bind its IConfigurable or bind its DSService",
          e1);
    }
  }
  
  /**
   * Returns the configured provider name, or null when b has been set to null.
   */
  public String getDatabaseProvider()
  {
      if (b == null)
        {
          return null;
        }
      return b.getProviderName();
  }
  
  /**
   * Basic constructor. This is used by tools and other programs that need
   * the properties bean, but don't want to make a full DB connection.
   */
  public DatabaseJDBC(boolean minimal)
    throws DatabaseException, RemoteException
  {
    // Minimal constructor: it only loads the configuration. It creates no logger and exports
    // nothing, and state stays "Unknown", so pooled and unpooled connection requests are refused
    // and the logThis helpers do nothing. getRealConnection() and checkConfig still work from the
    // loaded bean.
    try
    {
      configFileName = DSUtil.getConfigLocation("JDBCPropertyBean.properties");
      b.load(configFileName);
    }
    catch(Exception e)
    {
      System.out.println(
          "Can't find a JDBC config file, JDBCPropertyBean.properties or JDBCPropertyBean.xml.  Bailing out now.");

      throw new DatabaseException(DSException.CONFIG_NOT_ACCESSIBLE,
          "Can't find a JDBC config file, JDBCPropertyBean.properties or JDBCPropertyBean.xml.  Bailing out now.",
          e);
    }
  }

  public void setServerID(DSServerID serverID)
  {
    // Takes effect only for connections created after this call. Entries already in the pool keep
    // the serverID they were built with.
    this.serverID = serverID;
  }

  public void setPermissionBitMode(boolean nowInThreeBitMode)
    {
      // Forwards the flag to a static method of DbConnectionJDBC. Nothing is stored on this
      // instance.
      DbConnectionJDBC.setPermissionBitMode(nowInThreeBitMode);
      return;
    }


  /**
   * Start the drivers and set the class name into the Driver Manager.
   */
  public void startDrivers()
    throws DSException
  {
    // Accepts six provider strings, compared case-sensitively, so "postgresql" passes but
    // "PostgreSQL" is rejected with INIT_FAILED. The list matches the providers checkConfig
    // accepts.
    String providerName = b.getProviderName();
    if(providerName.equals("SQLServer") ||
        providerName.equals("MySQL") ||
        providerName.equals("Oracle") ||
        providerName.equals("MSDE") ||
        providerName.equals("postgresql") ||
        providerName.equals("DB2"))
    {
      try
      {
        // Loads the driver class by name, then opens one real connection only to read its metadata
        // for the log. Any exception here, including one from getRealConnection or getMetaData,
        // becomes INIT_FAILED with the driver-not-found message.
        Class.forName(b.getDriver());
        Connection c = getRealConnection();
        DatabaseMetaData meta = c.getMetaData();

        // With a null logger the metadata is fetched but nothing is logged. The connection is
        // still closed below.
        if(logger != null)
        {
          logThisInfo("JDBC driver version is " +
              meta.getDriverVersion());
          logThisInfo("The driver class is " + b.getDriver());
          logThisInfo("Database product name is " +
              meta.getDatabaseProductName());
          logThisInfo("Database product version is " +
              meta.getDatabaseProductVersion());
          logThisInfo("JDBC driver name is " +
              meta.getDriverName());
          logThisInfo("URL is " + meta.getURL());
          logThisInfo("JDBC driver version is " +
              meta.getDriverVersion());
          logThisInfo("Java vm Version is " +
              (java.lang.System.getProperties()).getProperty("java.vm.version"));
          logThisInfo("Java vm name is " +
              (java.lang.System.getProperties()).getProperty("java.vm.name"));
          logThisInfo("Java runtime version is " +
              (java.lang.System.getProperties()).getProperty("java.runtime.version"));
        }
        // The probe connection never joins the pool. setupPool opens the pooled connections
        // separately.
        c.close();
      }
      catch(Exception e)
      {
        throw new
            DatabaseException(
            DSException.INIT_FAILED,
            "Can't find database driver under " + b.getDriver(),
            e);
      }
    }
    else
    {
      throw new DatabaseException(DSException.INIT_FAILED,"Provider Name >" +
          b.getProviderName() + "< not within scope");
    }
  }

  /**
   * Tell the service that it has been restarted.
   * @param sPassword String
   * @return boolean
   */
  public boolean serviceRestarted(String sPassword, String sServiceName)
  {
    // Compares the supplied password with the fixed literal shared by all the monitor entry
    // points. A match returns true and changes nothing else.
    if(!sPassword.equals("123"))
    {
      return false;
    }
    return true;
  }

  /**
   * This is how the monitor starts up the db when the system is coming up.
   * If you need to call db APIs before running this, use the other constructor
   * with a flag.
   * @param sPassword String
   * @param ssStartState ServiceStatus
   * @throws RemoteException
   * @throws DSException
   * @throws MonitorException
   * @return boolean
   */
  public boolean startService(String sPassword, ServiceStatus ssStartState)
    throws RemoteException, DSException, MonitorException
  {
    // A wrong password returns false without changing state. A right one runs the startup steps in
    // a fixed order.
    if(!sPassword.equals("123"))
    {
      return false;
    }

    try
    {
      // checkConfig must come first: it loads the driver class, and for Oracle registers it, then
      // opens and closes a test connection. startDrivers then logs metadata, and setupPool opens
      // the pooled connections. If any step throws, state becomes "Not Running" and the caller
      // gets DATABASE_INIT_FAILURE.
      checkConfig(b);
      startDrivers();
      setupPool();
      // Runs after the pool is filled and before the pool manager starts. Its own failures are
      // only logged, so they never stop startup.
      runStartupDatabaseCommands();
      // The manager receives this instance and four pool settings read from b at this moment.
      // setConfig later pushes changed values to it through setPoolManagerConfig.
      connectionPoolManager = new ConnectionPoolManager(this,
                                                        b.getEnablePoolManagement(),
                                                        b.getMinPoolSize(),
                                                        b.getPoolCheckFrequency(),
                                                        b.getDeactivateInactiveAfter());
      connectionPoolManager.start();
      // "Running" is set only after every step above succeeds. Until then getConnection and
      // releaseConnection throw DSBadStateException.
      state = "Running";
      mode = ssStartState.getServiceSystemState();
      // Resets the request counter so that later reports count from this start.
      connectionRequests = 0;
    }
    catch(Exception e)
    {
      state = "Not Running";
      throw new DSException(DSException.DATABASE_INIT_FAILURE,
                            "Unable to get connections set up.", e);
    }

    // The settings are written through the error channel, so they appear whenever error-level
    // logging is on, and the first entry marks them as informational. The password entry logs a
    // fixed phrase instead of the value.
    logThisError("*** The following 'setting' lines are NOT errors, just info via the error channel. ***");
    logThisError("NOT AN ERROR - DatabaseJDBC setting 'providerName': " +
               b.getProviderName());
    logThisError("NOT AN ERROR - DatabaseJDBC setting 'driver': " +
               b.getDriver());
    logThisError("NOT AN ERROR - DatabaseJDBC setting 'user': " +
               b.getUser());
    logThisError("NOT AN ERROR - DatabaseJDBC setting 'url': " +
               b.getUrl());
    logThisError("NOT AN ERROR - DatabaseJDBC setting 'password': I'm not telling!!!!");
    logThisError("NOT AN ERROR - DatabaseJDBC setting 'database': " +
                 b.getDatabase());
    logThisError("NOT AN ERROR - DatabaseJDBC setting 'waitMS': " +
               b.getWaitMS());
    logThisError("NOT AN ERROR - DatabaseJDBC setting 'poolSize': " +
               b.getPoolSize());
    logThisError("NOT AN ERROR - DatabaseJDBC setting 'sleepTime': " +
               b.getSleepTime());
    logThisError("NOT AN ERROR - DatabaseJDBC setting 'logLevel': " +
               b.getLogLevel());
    logThisError("NOT AN ERROR - DatabaseJDBC setting 'linkChunkSize': " +
               b.getLinkChunkSize());
    logThisError("NOT AN ERROR - DatabaseJDBC setting 'bulkLoadChunkSize': " +
               b.getBulkLoadChunkSize());
    logThisError("NOT AN ERROR - DatabaseJDBC setting 'searchResultChunkSize': " +
               b.getSearchResultChunkSize());
    logThisError("NOT AN ERROR - DatabaseJDBC setting 'instancesChunkSize': " +
               b.getInstancesChunkSize());
    logThisError("NOT AN ERROR - DatabaseJDBC setting 'termsChunkSize': " +
               b.getTermsChunkSize());
    logThisError("NOT AN ERROR - DatabaseJDBC setting 'aclChunkSize': " +
                 b.getACLChunkSize());
    logThisError("NOT AN ERROR - DatabaseJDBC setting 'connectionPingTrace': " +
                 b.getConnectionPingTrace());
    logThisError("NOT AN ERROR - DatabaseJDBC setting 'connectionPingDisable': " +
                 b.getConnectionPingDisable());
    logThisError("NOT AN ERROR - DatabaseJDBC setting 'SQLServerPingEnable': " +
                 b.getSQLServerPingEnable());
    logThisError("NOT AN ERROR - DatabaseJDBC setting 'useNonNormalizedFields': " +
                 b.getUseNonNormalizedFields());
    logThisError("NOT AN ERROR - DatabaseJDBC setting 'handleListThreshold': " +
        b.getHandleListThreshold());
    logThisError("NOT AN ERROR - DatabaseJDBC setting '(sql hint dump)': " +
                 b.getSqlHints());
    logThisError("NOT AN ERROR - DatabaseJDBC setting 'enablePoolManagement': " +
                 b.getEnablePoolManagement());
    logThisError("NOT AN ERROR - DatabaseJDBC setting 'minPoolSize': " +
                 b.getMinPoolSize());
    logThisError("NOT AN ERROR - DatabaseJDBC setting 'poolCheckFrequency': " +
                 b.getPoolCheckFrequency());
    logThisError("NOT AN ERROR - DatabaseJDBC setting 'deactivateInactiveAfter': " +
                 b.getDeactivateInactiveAfter());
    return true;
  }

  /**
   * This is how the monitor starts up the db when the system is coming up.
   * @param sPassword String
   * @param ssStartState ServiceStatus
   * @param dsCredential DSCredential - not used
   * @throws RemoteException
   * @throws DSException
   * @throws MonitorException
   * @return boolean
   */
  public boolean startService(String sPassword, ServiceStatus ssStartState,
      DSCredential dsCredential)
    throws RemoteException, DSException, MonitorException
  {
    // Same behaviour as the two-argument form. The credential is ignored.
    return startService(sPassword, ssStartState);
  }

  /**
   * This is how the monitor updates the db when the software has been
   * updated.
   * @param sPassword String, the monitor password.
   * @param ssServiceState ServiceStatus - the state that we're in at call time.
   * @param sPreviousConfigDir String - where the old config files are.  This
   * new config must contain any new entries, but any old settings must be kept
   * to those found in the older version.
   * @throws RemoteException
   * @throws MonitorException
   * @throws DSException
   * @return boolean
   */
  public boolean updateConfig(String sPassword,
                              ServiceStatus ssServiceState,
                              String sPreviousConfigDir)
    throws RemoteException, MonitorException, DSException
  {
    // Placeholder so the failure message in the catch has a value even if the exception comes
    // before the old path is built.
    String oldBeanFile = "(not set yet)";
    try
    {
      JDBCPropertyBean oldBean = new JDBCPropertyBean();
      // The old file is always read as JDBCPropertyBean.properties from sPreviousConfigDir.
      oldBeanFile = sPreviousConfigDir + File.separator +
                                    "JDBCPropertyBean.properties";
      if (logger != null)
      {
        logThisInfo("DatabaseJDBC.updateConfig: about to load old bean from " +
            oldBeanFile);
      }
      else
      {
       System.out.println("DatabaseJDBC.updateConfig: about to load old bean from " +
            oldBeanFile);
      }
      oldBean.load(oldBeanFile, true);

      // Fresh bean that receives each scalar setting from the old file one by one. Any field not
      // copied below keeps whatever a newly constructed JDBCPropertyBean holds.
      JDBCPropertyBean newBean = new JDBCPropertyBean();
      newBean.setProviderName(oldBean.getProviderName());
      newBean.setDriver(oldBean.getDriver());
      newBean.setUser(oldBean.getUser());
      newBean.setUrl(oldBean.getUrl());
      newBean.setDataTablespace(oldBean.getDataTablespace());
      newBean.setLargeTablespace(oldBean.getLargeTablespace());
      newBean.setIndexTablespace(oldBean.getIndexTablespace());
      newBean.setTempTablespace(oldBean.getTempTablespace());
      newBean.setPassword(oldBean.getPassword());
      newBean.setWaitMS(oldBean.getWaitMS());
      newBean.setPoolSize(oldBean.getPoolSize());
      newBean.setSleepTime(oldBean.getSleepTime());
      newBean.setLogLevel(oldBean.getLogLevel());
      newBean.setLinkChunkSize(oldBean.getLinkChunkSize());
      newBean.setBulkLoadChunkSize(oldBean.getBulkLoadChunkSize());
      newBean.setSearchResultChunkSize(oldBean.getSearchResultChunkSize());
      newBean.setInstancesChunkSize(oldBean.getInstancesChunkSize());
      newBean.setTermsChunkSize(oldBean.getTermsChunkSize());
      newBean.setACLChunkSize(oldBean.getACLChunkSize());
      newBean.setModifyACLForJobRetrieveChunkSize(oldBean.getModifyACLForJobRetrieveChunkSize());
      newBean.setModifyACLForJobTransactionChunkSize(oldBean.getModifyACLForJobTransactionChunkSize());
      newBean.setReplaceOwnerTransactionChunkSize(oldBean.getReplaceOwnerTransactionChunkSize());
      newBean.setReplaceOwnerRetrieveChunkSize(oldBean.getReplaceOwnerRetrieveChunkSize());
      newBean.setDeleteObjectsTransactionChunkSize(oldBean.getDeleteObjectsTransactionChunkSize());
      newBean.setDeleteObjectsRetrieveChunkSize(oldBean.getDeleteObjectsRetrieveChunkSize());
      newBean.setTreeCachedTransactionChunkSize(oldBean.getTreeCachedTransactionChunkSize());
      newBean.setTreeCachedRetrieveChunkSize(oldBean.getTreeCachedRetrieveChunkSize());
      newBean.setPrincipalsWithPermissionChunkSize(oldBean.getPrincipalsWithPermissionChunkSize());
      newBean.setBatchSize(oldBean.getBatchSize());
      newBean.setDeleteUserTransactionBatchSize(oldBean.getDeleteUserTransactionBatchSize());
      newBean.setConnectionPingTrace(oldBean.getConnectionPingTrace());
      newBean.setConnectionPingDisable(oldBean.getConnectionPingDisable());
      newBean.setSQLServerPingEnable(oldBean.getSQLServerPingEnable());
      newBean.setUseNonNormalizedFields(oldBean.getUseNonNormalizedFields());
      newBean.setHandleListThreshold(oldBean.getHandleListThreshold());
      newBean.setEnablePoolManagement(oldBean.getEnablePoolManagement());
      newBean.setMinPoolSize(oldBean.getMinPoolSize());
      newBean.setPoolCheckFrequency(oldBean.getPoolCheckFrequency());
      newBean.setDeactivateInactiveAfter(oldBean.getDeactivateInactiveAfter());
      newBean.setAclJobStepSize(oldBean.getAclJobStepSize());
      newBean.setDeleteJobStepSize(oldBean.getDeleteJobStepSize());
      newBean.setConfiguredAccessTrackingLimit(oldBean.getConfiguredAccessTrackingLimit());
      newBean.setSqlHints(oldBean.getSqlHints());
      newBean.setDatabase(oldBean.getDatabase());
      newBean.setPropStorageType(oldBean.getPropStorageType());
      newBean.setPostgresUseHandleID(oldBean.postgresUseHandleID());

      /*
       * Next, we want to get the partition names and index text from the
       * old config and apply it to the new one.  If the old config has no
       * tables, use the current one.
       */
      JDBCPropertyBean sourceBean = oldBean;
      // Per-table data normally comes from the old configuration. When the old file lists no
      // tables, the current bean b becomes the source for the table list, every per-table value
      // and the XML version.
      List<String> tables = oldBean.getTableNames();
      if (tables.size() == 0)
      {
        sourceBean = b;
        tables = b.getTableNames();
      }

      /* if xml config version >= 1, we've already got the change, so
       * don't make it again.
       */
      String versionString = sourceBean.getXMLVersion();
      // An empty version string counts as 0, which runs every upgrade step below. For example, "3"
      // gives 3, so only the steps guarded by "< 4" and "< 5" run. A non-numeric string throws
      // NumberFormatException, which the outer catch logs, and then nothing is stored and b is
      // unchanged.
      int xmlversion = versionString.length() > 0 ?
                           (new Integer(versionString ).intValue()) : 0;

      if (logger != null)
      {
        logThisInfo("DatabaseJDBC.updateConfig: source bean XML version: " +
                                    xmlversion);
      }
      else
      {
        System.out.println("DatabaseJDBC.updateConfig: source bean XML version: " +
                                    xmlversion);
      }
      // For each table, copies the partition suffix, the constraint texts and all three index
      // families from the source bean into the new one.
      Iterator<String> iter = tables.iterator();
      while (iter.hasNext())
      {
        String tableName = iter.next();
        newBean.setPartitionSuffix(tableName,
            sourceBean.getPartitionSuffix(tableName));
        newBean.setAlterAddConstraint(tableName,
            sourceBean.getAlterAddConstraint(tableName));

        String add = sourceBean.getAlterAddConstraint(tableName);
        if (add != null)
        {
          newBean.setAlterAddConstraint(tableName, add);
        }

        // The drop-constraint text is copied only when the source has one. A null leaves the new
        // bean's own value in place.
        String drop = sourceBean.getAlterDropConstraint(tableName);
        if (drop != null)
        {
          newBean.setAlterDropConstraint(tableName, drop);
        }

        /*
         * Copy the index text and index suffixes for each kind of index.
         */
        String[] indexes = sourceBean.getIndexNames(tableName);
        // Copies plain indexes with their create and drop text, looked up by index name, together
        // with their create suffix.
        for (int i = 0; i < indexes.length; i++)
        {
          String addCons = sourceBean.getCreateIndexTextByName(indexes[i]);
          String dropCons = sourceBean.getDropIndexTextByName(indexes[i]);
          newBean.addIndex(tableName, indexes[i], addCons, dropCons);
          newBean.setCreateIndexSuffix(indexes[i],
               sourceBean.getCreateIndexSuffix(indexes[i]));
        }

        // Conditional indexes are copied the same way but registered through addConditionalIndex,
        // so they stay in their own family in the new bean.
        String[] cindexes = sourceBean.getConditionalIndexNames(tableName);
        for (int i = 0; i < cindexes.length; i++)
        {
          String addText = sourceBean.getCreateIndexTextByName(cindexes[i]);
          String dropText = sourceBean.getDropIndexTextByName(cindexes[i]);

          newBean.addConditionalIndex(tableName, cindexes[i], addText,
                                      dropText);
          newBean.setCreateIndexSuffix(cindexes[i],
                                       sourceBean.getCreateIndexSuffix(cindexes[i]));
        }
        // Third index family, copied with the same name-based lookups and registered through
        // addDralaIndex.
        String[] dindexes = sourceBean.getDralaIndexNames(tableName);
        for (int i = 0; i < dindexes.length; i++)
        {
          String addText = sourceBean.getCreateIndexTextByName(dindexes[i]);
          String dropText = sourceBean.getDropIndexTextByName(dindexes[i]);
          newBean.addDralaIndex(tableName, dindexes[i], addText, dropText);
          newBean.setCreateIndexSuffix(dindexes[i],
               sourceBean.getCreateIndexSuffix(dindexes[i]));
        }
      } // next table

      /*
       * Insert any new specific upgrade-related changes.  We'll always
       * guarantee that prior changes are in place.
       */
      if (xmlversion < 1)
      {
        if (logger != null)
        {
          logThisInfo("DatabaseJDBC.updateConfig: about to add changes for xml version 1");
        }
        else
        {
          System.out.println("DatabaseJDBC.updateConfig: about to add changes for xml version 1");
        }
        String providerName = newBean.getProviderName();

        /*
         * SQL Server and MSDE get the eventObjectTable index.
         */
        if (providerName.equals("SQLServer") ||
            providerName.equals("MSDE"))
        {
          String addText =
              newBean.getCreateIndexTextByName("eventObjectTable_idx");
          String dropText =
              "eventObjectTable.eventObjectTable_idx";
          newBean.addIndex("eventObjectTable", "eventObjectTable_idx",
                           addText, dropText);
        }

        /*
         * Index on Link_table that contains source_id and other columns.
         */
        String addText = "CREATE INDEX link_source_id ON Link_table ( source_id, linktype, destination_isDeleted, destination_id )";
        String dropText = newBean.getDropIndexTextByName("link_source_id");
        newBean.addIndex("Link_table", "link_source_id", addText, dropText);

        /*
         * Conditional index on Remote_DN.
         */
        addText = "CREATE INDEX DSObj_RemoteDN ON DSObject_table( Remote_DN )";
        // Drop syntax depends on the provider. SQLServer and MSDE qualify the index with its table
        // ("DROP INDEX t.i"), MySQL names the table after ON ("DROP INDEX i ON t"), and every
        // other provider uses the bare name. The same three-way choice is repeated for each index
        // added below.
        if ((providerName.equals("SQLServer")) ||
            (providerName.equals("MSDE")))
        {
          dropText = "DROP INDEX DSObject_table.DSObj_RemoteDN";
        }
        else if (providerName.equals("MySQL"))
        {
          dropText = "DROP INDEX DSObj_RemoteDN ON DSObject_table";
        }
        else
        {
          dropText = "DROP INDEX DSObj_RemoteDN";
        }
        newBean.addConditionalIndex("DSObject_table", "DSObj_RemoteDN",
                                    addText,
                                    dropText);

        /*
         * Replace the isDeleted_table handle_id index.
         */
        addText = "CREATE INDEX isDel_handle_id ON isDeleted_table( handle_id )";
        if ((providerName.equals("SQLServer")) ||
            (providerName.equals("MSDE")))
        {
          dropText = "DROP INDEX isDeleted_table.isDel_handle_id";
        }
        else if (providerName.equals("MySQL"))
        {
          dropText = "DROP INDEX isDel_handle_id ON isDeleted_table";
        }
        else
        {
          dropText = "DROP INDEX isDel_handle_id";
        }
        newBean.addIndex("isDeleted_table", "isDel_handle_id", addText,
                         dropText);

        // Each step updates versionString, so it ends at the highest step applied. When the source
        // is already at 5 or above, no step runs and the original string is kept.
        versionString = "1";
      }
      // Version 2 adds indexes on target_id, levelNumber and internal_objects_parent to the temp
      // tables: foreground and BG tables for delete, expunge, restore, replaceACL and
      // replaceOwner, plus the foreground modifyACL table. That is 33 index definitions in all.
      if(xmlversion < 2)
      {
        if (logger != null)
        {
          logThisInfo("DatabaseJDBC.updateConfig: about to add changes for xml version 2");
        }
        else
        {
          System.out.println("DatabaseJDBC.updateConfig: about to add changes for xml version 2");
        }
        String providerName = newBean.getProviderName();
        String addText = null;
        String dropText = null;

       // Delete-object temp table, target_id column. With provider MySQL the drop text becomes
       // "DROP INDEX deleteObjectTempData1_idx ON deleteObjectTempData".
       addText = "CREATE INDEX deleteObjectTempData1_idx ON deleteObjectTempData( target_id )";
       if ((providerName.equals("SQLServer")) ||
           (providerName.equals("MSDE")))
       {
         dropText = "DROP INDEX deleteObjectTempData.deleteObjectTempData1_idx";
       }
       else if (providerName.equals("MySQL"))
       {
         dropText = "DROP INDEX deleteObjectTempData1_idx ON deleteObjectTempData";
       }
       else
       {
         dropText = "DROP INDEX deleteObjectTempData1_idx";
       }
       newBean.addIndex("deleteObjectTempData", "deleteObjectTempData1_idx",
                        addText,
                        dropText);
       addText = "CREATE INDEX deleteObjectTempData2_idx ON deleteObjectTempData( levelNumber )";
       if ((providerName.equals("SQLServer")) ||
           (providerName.equals("MSDE")))
       {
         dropText = "DROP INDEX deleteObjectTempData.deleteObjectTempData2_idx";
       }
       else if (providerName.equals("MySQL"))
       {
         dropText = "DROP INDEX deleteObjectTempData2_idx ON deleteObjectTempData";
       }
       else
       {
         dropText = "DROP INDEX deleteObjectTempData2_idx";
       }
       newBean.addIndex("deleteObjectTempData", "deleteObjectTempData2_idx",
                        addText,
                        dropText);
       addText = "CREATE INDEX deleteObjectTempData3_idx ON deleteObjectTempData( internal_objects_parent )";
       if ((providerName.equals("SQLServer")) ||
           (providerName.equals("MSDE")))
       {
         dropText = "DROP INDEX deleteObjectTempData.deleteObjectTempData3_idx";
       }
       else if (providerName.equals("MySQL"))
       {
         dropText = "DROP INDEX deleteObjectTempData3_idx ON deleteObjectTempData";
       }
       else
       {
         dropText = "DROP INDEX deleteObjectTempData3_idx";
       }
       newBean.addIndex("deleteObjectTempData", "deleteObjectTempData3_idx",
                        addText,
                        dropText);
       // The BG copy of the delete temp table gets the same three columns under names carrying the
       // BG suffix.
       addText = "CREATE INDEX deleteObjectTempDataBG1_idx ON deleteObjectTempDataBG( target_id )";
       if ((providerName.equals("SQLServer")) ||
           (providerName.equals("MSDE")))
       {
         dropText = "DROP INDEX deleteObjectTempDataBG.deleteObjectTempDataBG1_idx";
       }
       else if (providerName.equals("MySQL"))
       {
         dropText = "DROP INDEX deleteObjectTempDataBG1_idx ON deleteObjectTempDataBG";
       }
       else
       {
         dropText = "DROP INDEX deleteObjectTempDataBG1_idx";
       }
       newBean.addIndex("deleteObjectTempDataBG", "deleteObjectTempDataBG1_idx",
                        addText,
                        dropText);
       addText = "CREATE INDEX deleteObjectTempDataBG2_idx ON deleteObjectTempDataBG( levelNumber )";
       if ((providerName.equals("SQLServer")) ||
           (providerName.equals("MSDE")))
       {
         dropText = "DROP INDEX deleteObjectTempDataBG.deleteObjectTempDataBG2_idx";
       }
       else if (providerName.equals("MySQL"))
       {
         dropText = "DROP INDEX deleteObjectTempDataBG2_idx ON deleteObjectTempDataBG";
       }
       else
       {
         dropText = "DROP INDEX deleteObjectTempDataBG2_idx";
       }
       newBean.addIndex("deleteObjectTempDataBG", "deleteObjectTempDataBG2_idx",
                        addText,
                        dropText);
       addText = "CREATE INDEX deleteObjectTempDataBG3_idx ON deleteObjectTempDataBG( internal_objects_parent )";
       if ((providerName.equals("SQLServer")) ||
           (providerName.equals("MSDE")))
       {
         dropText = "DROP INDEX deleteObjectTempDataBG.deleteObjectTempDataBG3_idx";
       }
       else if (providerName.equals("MySQL"))
       {
         dropText = "DROP INDEX deleteObjectTempDataBG3_idx ON deleteObjectTempDataBG";
       }
       else
       {
         dropText = "DROP INDEX deleteObjectTempDataBG3_idx";
       }
       newBean.addIndex("deleteObjectTempDataBG", "deleteObjectTempDataBG3_idx",
                        addText,
                        dropText);
       // Expunge temp tables follow the same pattern: target_id, then levelNumber, then
       // internal_objects_parent.
       addText = "CREATE INDEX expungeObjectTempData1_idx ON expungeObjectTempData( target_id )";
       if ((providerName.equals("SQLServer")) ||
           (providerName.equals("MSDE")))
       {
         dropText = "DROP INDEX expungeObjectTempData.expungeObjectTempData1_idx";
       }
       else if (providerName.equals("MySQL"))
       {
         dropText = "DROP INDEX expungeObjectTempData1_idx ON expungeObjectTempData";
       }
       else
       {
         dropText = "DROP INDEX expungeObjectTempData1_idx";
       }
       newBean.addIndex("expungeObjectTempData", "expungeObjectTempData1_idx",
                        addText,
                        dropText);
       addText = "CREATE INDEX expungeObjectTempData2_idx ON expungeObjectTempData( levelNumber )";
       if ((providerName.equals("SQLServer")) ||
           (providerName.equals("MSDE")))
       {
         dropText = "DROP INDEX expungeObjectTempData.expungeObjectTempData2_idx";
       }
       else if (providerName.equals("MySQL"))
       {
         dropText = "DROP INDEX expungeObjectTempData2_idx ON expungeObjectTempData";
       }
       else
       {
         dropText = "DROP INDEX expungeObjectTempData2_idx";
       }
       newBean.addIndex("expungeObjectTempData", "expungeObjectTempData2_idx",
                        addText,
                        dropText);
       addText = "CREATE INDEX expungeObjectTempData3_idx ON expungeObjectTempData( internal_objects_parent )";
       if ((providerName.equals("SQLServer")) ||
           (providerName.equals("MSDE")))
       {
         dropText = "DROP INDEX expungeObjectTempData.expungeObjectTempData3_idx";
       }
       else if (providerName.equals("MySQL"))
       {
         dropText = "DROP INDEX expungeObjectTempData3_idx ON expungeObjectTempData";
       }
       else
       {
         dropText = "DROP INDEX expungeObjectTempData3_idx";
       }
       newBean.addIndex("expungeObjectTempData", "expungeObjectTempData3_idx",
                        addText,
                        dropText);
       addText = "CREATE INDEX expungeObjectTempDataBG1_idx ON expungeObjectTempDataBG( target_id )";
       if ((providerName.equals("SQLServer")) ||
           (providerName.equals("MSDE")))
       {
         dropText = "DROP INDEX expungeObjectTempDataBG.expungeObjectTempDataBG1_idx";
       }
       else if (providerName.equals("MySQL"))
       {
         dropText = "DROP INDEX expungeObjectTempDataBG1_idx ON expungeObjectTempDataBG";
       }
       else
       {
         dropText = "DROP INDEX expungeObjectTempDataBG1_idx";
       }
       newBean.addIndex("expungeObjectTempDataBG", "expungeObjectTempDataBG1_idx",
                        addText,
                        dropText);
       addText = "CREATE INDEX expungeObjectTempDataBG2_idx ON expungeObjectTempDataBG( levelNumber )";
       if ((providerName.equals("SQLServer")) ||
           (providerName.equals("MSDE")))
       {
         dropText = "DROP INDEX expungeObjectTempDataBG.expungeObjectTempDataBG2_idx";
       }
       else if (providerName.equals("MySQL"))
       {
         dropText = "DROP INDEX expungeObjectTempDataBG2_idx ON expungeObjectTempDataBG";
       }
       else
       {
         dropText = "DROP INDEX expungeObjectTempDataBG2_idx";
       }
       newBean.addIndex("expungeObjectTempDataBG", "expungeObjectTempDataBG2_idx",
                        addText,
                        dropText);
       addText = "CREATE INDEX expungeObjectTempDataBG3_idx ON expungeObjectTempDataBG( internal_objects_parent )";
       if ((providerName.equals("SQLServer")) ||
           (providerName.equals("MSDE")))
       {
         dropText = "DROP INDEX expungeObjectTempDataBG.expungeObjectTempDataBG3_idx";
       }
       else if (providerName.equals("MySQL"))
       {
         dropText = "DROP INDEX expungeObjectTempDataBG3_idx ON expungeObjectTempDataBG";
       }
       else
       {
         dropText = "DROP INDEX expungeObjectTempDataBG3_idx";
       }
       newBean.addIndex("expungeObjectTempDataBG", "expungeObjectTempDataBG3_idx",
                        addText,
                        dropText);
       // Restore temp tables, foreground first, then BG, each with the same three indexed columns.
       addText = "CREATE INDEX restoreObjectTempData1_idx ON restoreObjectTempData( target_id )";
       if ((providerName.equals("SQLServer")) ||
           (providerName.equals("MSDE")))
       {
         dropText = "DROP INDEX restoreObjectTempData.restoreObjectTempData1_idx";
       }
       else if (providerName.equals("MySQL"))
       {
         dropText = "DROP INDEX restoreObjectTempData1_idx ON restoreObjectTempData";
       }
       else
       {
         dropText = "DROP INDEX restoreObjectTempData1_idx";
       }
       newBean.addIndex("restoreObjectTempData", "restoreObjectTempData1_idx",
                        addText,
                        dropText);
       addText = "CREATE INDEX restoreObjectTempData2_idx ON restoreObjectTempData( levelNumber )";
       if ((providerName.equals("SQLServer")) ||
           (providerName.equals("MSDE")))
       {
         dropText = "DROP INDEX restoreObjectTempData.restoreObjectTempData2_idx";
       }
       else if (providerName.equals("MySQL"))
       {
         dropText = "DROP INDEX restoreObjectTempData2_idx ON restoreObjectTempData";
       }
       else
       {
         dropText = "DROP INDEX restoreObjectTempData2_idx";
       }
       newBean.addIndex("restoreObjectTempData", "restoreObjectTempData2_idx",
                        addText,
                        dropText);
       addText = "CREATE INDEX restoreObjectTempData3_idx ON restoreObjectTempData( internal_objects_parent )";
       if ((providerName.equals("SQLServer")) ||
           (providerName.equals("MSDE")))
       {
         dropText = "DROP INDEX restoreObjectTempData.restoreObjectTempData3_idx";
       }
       else if (providerName.equals("MySQL"))
       {
         dropText = "DROP INDEX restoreObjectTempData3_idx ON restoreObjectTempData";
       }
       else
       {
         dropText = "DROP INDEX restoreObjectTempData3_idx";
       }
       newBean.addIndex("restoreObjectTempData", "restoreObjectTempData3_idx",
                        addText,
                        dropText);
       addText = "CREATE INDEX restoreObjectTempDataBG1_idx ON restoreObjectTempDataBG( target_id )";
       if ((providerName.equals("SQLServer")) ||
           (providerName.equals("MSDE")))
       {
         dropText = "DROP INDEX restoreObjectTempDataBG.restoreObjectTempDataBG1_idx";
       }
       else if (providerName.equals("MySQL"))
       {
         dropText = "DROP INDEX restoreObjectTempDataBG1_idx ON restoreObjectTempDataBG";
       }
       else
       {
         dropText = "DROP INDEX restoreObjectTempDataBG1_idx";
       }
       newBean.addIndex("restoreObjectTempDataBG", "restoreObjectTempDataBG1_idx",
                        addText,
                        dropText);
       addText = "CREATE INDEX restoreObjectTempDataBG2_idx ON restoreObjectTempDataBG( levelNumber )";
       if ((providerName.equals("SQLServer")) ||
           (providerName.equals("MSDE")))
       {
         dropText = "DROP INDEX restoreObjectTempDataBG.restoreObjectTempDataBG2_idx";
       }
       else if (providerName.equals("MySQL"))
       {
         dropText = "DROP INDEX restoreObjectTempDataBG2_idx ON restoreObjectTempDataBG";
       }
       else
       {
         dropText = "DROP INDEX restoreObjectTempDataBG2_idx";
       }
       newBean.addIndex("restoreObjectTempDataBG", "restoreObjectTempDataBG2_idx",
                        addText,
                        dropText);
       addText = "CREATE INDEX restoreObjectTempDataBG3_idx ON restoreObjectTempDataBG( internal_objects_parent )";
       if ((providerName.equals("SQLServer")) ||
           (providerName.equals("MSDE")))
       {
         dropText = "DROP INDEX restoreObjectTempDataBG.restoreObjectTempDataBG3_idx";
       }
       else if (providerName.equals("MySQL"))
       {
         dropText = "DROP INDEX restoreObjectTempDataBG3_idx ON restoreObjectTempDataBG";
       }
       else
       {
         dropText = "DROP INDEX restoreObjectTempDataBG3_idx";
       }
       newBean.addIndex("restoreObjectTempDataBG", "restoreObjectTempDataBG3_idx",
                        addText,
                        dropText);
       // replaceACL temp tables, foreground and BG, using the same column set and drop-syntax
       // choice.
       addText = "CREATE INDEX replaceACLTempData1_idx ON replaceACLTempData( target_id )";
       if ((providerName.equals("SQLServer")) ||
           (providerName.equals("MSDE")))
       {
         dropText = "DROP INDEX replaceACLTempData.replaceACLTempData1_idx";
       }
       else if (providerName.equals("MySQL"))
       {
         dropText = "DROP INDEX replaceACLTempData1_idx ON replaceACLTempData";
       }
       else
       {
         dropText = "DROP INDEX replaceACLTempData1_idx";
       }
       newBean.addIndex("replaceACLTempData", "replaceACLTempData1_idx",
                        addText,
                        dropText);
       addText = "CREATE INDEX replaceACLTempData2_idx ON replaceACLTempData( levelNumber )";
       if ((providerName.equals("SQLServer")) ||
           (providerName.equals("MSDE")))
       {
         dropText = "DROP INDEX replaceACLTempData.replaceACLTempData2_idx";
       }
       else if (providerName.equals("MySQL"))
       {
         dropText = "DROP INDEX replaceACLTempData2_idx ON replaceACLTempData";
       }
       else
       {
         dropText = "DROP INDEX replaceACLTempData2_idx";
       }
       newBean.addIndex("replaceACLTempData", "replaceACLTempData2_idx",
                        addText,
                        dropText);
       addText = "CREATE INDEX replaceACLTempData3_idx ON replaceACLTempData( internal_objects_parent )";
       if ((providerName.equals("SQLServer")) ||
           (providerName.equals("MSDE")))
       {
         dropText = "DROP INDEX replaceACLTempData.replaceACLTempData3_idx";
       }
       else if (providerName.equals("MySQL"))
       {
         dropText = "DROP INDEX replaceACLTempData3_idx ON replaceACLTempData";
       }
       else
       {
         dropText = "DROP INDEX replaceACLTempData3_idx";
       }
       newBean.addIndex("replaceACLTempData", "replaceACLTempData3_idx",
                        addText,
                        dropText);
       addText = "CREATE INDEX replaceACLTempDataBG1_idx ON replaceACLTempDataBG( target_id )";
       if ((providerName.equals("SQLServer")) ||
           (providerName.equals("MSDE")))
       {
         dropText = "DROP INDEX replaceACLTempDataBG.replaceACLTempDataBG1_idx";
       }
       else if (providerName.equals("MySQL"))
       {
         dropText = "DROP INDEX replaceACLTempDataBG1_idx ON replaceACLTempDataBG";
       }
       else
       {
         dropText = "DROP INDEX replaceACLTempDataBG1_idx";
       }
       newBean.addIndex("replaceACLTempDataBG", "replaceACLTempDataBG1_idx",
                        addText,
                        dropText);
       addText = "CREATE INDEX replaceACLTempDataBG2_idx ON replaceACLTempDataBG( levelNumber )";
       if ((providerName.equals("SQLServer")) ||
           (providerName.equals("MSDE")))
       {
         dropText = "DROP INDEX replaceACLTempDataBG.replaceACLTempDataBG2_idx";
       }
       else if (providerName.equals("MySQL"))
       {
         dropText = "DROP INDEX replaceACLTempDataBG2_idx ON replaceACLTempDataBG";
       }
       else
       {
         dropText = "DROP INDEX replaceACLTempDataBG2_idx";
       }
       newBean.addIndex("replaceACLTempDataBG", "replaceACLTempDataBG2_idx",
                        addText,
                        dropText);
       addText = "CREATE INDEX replaceACLTempDataBG3_idx ON replaceACLTempDataBG( internal_objects_parent )";
       if ((providerName.equals("SQLServer")) ||
           (providerName.equals("MSDE")))
       {
         dropText = "DROP INDEX replaceACLTempDataBG.replaceACLTempDataBG3_idx";
       }
       else if (providerName.equals("MySQL"))
       {
         dropText = "DROP INDEX replaceACLTempDataBG3_idx ON replaceACLTempDataBG";
       }
       else
       {
         dropText = "DROP INDEX replaceACLTempDataBG3_idx";
       }
       newBean.addIndex("replaceACLTempDataBG", "replaceACLTempDataBG3_idx",
                        addText,
                        dropText);
       // replaceOwner temp tables, foreground and BG.
       addText = "CREATE INDEX replaceOwnerTempData1_idx ON replaceOwnerTempData( target_id )";
       if ((providerName.equals("SQLServer")) ||
           (providerName.equals("MSDE")))
       {
         dropText = "DROP INDEX replaceOwnerTempData.replaceOwnerTempData1_idx";
       }
       else if (providerName.equals("MySQL"))
       {
         dropText = "DROP INDEX replaceOwnerTempData1_idx ON replaceOwnerTempData";
       }
       else
       {
         dropText = "DROP INDEX replaceOwnerTempData1_idx";
       }
       newBean.addIndex("replaceOwnerTempData", "replaceOwnerTempData1_idx",
                        addText,
                        dropText);
       addText = "CREATE INDEX replaceOwnerTempData2_idx ON replaceOwnerTempData( levelNumber )";
       if ((providerName.equals("SQLServer")) ||
           (providerName.equals("MSDE")))
       {
         dropText = "DROP INDEX replaceOwnerTempData.replaceOwnerTempData2_idx";
       }
       else if (providerName.equals("MySQL"))
       {
         dropText = "DROP INDEX replaceOwnerTempData2_idx ON replaceOwnerTempData";
       }
       else
       {
         dropText = "DROP INDEX replaceOwnerTempData2_idx";
       }
       newBean.addIndex("replaceOwnerTempData", "replaceOwnerTempData2_idx",
                        addText,
                        dropText);
       addText = "CREATE INDEX replaceOwnerTempData3_idx ON replaceOwnerTempData( internal_objects_parent )";
       if ((providerName.equals("SQLServer")) ||
           (providerName.equals("MSDE")))
       {
         dropText = "DROP INDEX replaceOwnerTempData.replaceOwnerTempData3_idx";
       }
       else if (providerName.equals("MySQL"))
       {
         dropText = "DROP INDEX replaceOwnerTempData3_idx ON replaceOwnerTempData";
       }
       else
       {
         dropText = "DROP INDEX replaceOwnerTempData3_idx";
       }
       newBean.addIndex("replaceOwnerTempData", "replaceOwnerTempData3_idx",
                        addText,
                        dropText);
       addText = "CREATE INDEX replaceOwnerTempDataBG1_idx ON replaceOwnerTempDataBG( target_id )";
       if ((providerName.equals("SQLServer")) ||
           (providerName.equals("MSDE")))
       {
         dropText = "DROP INDEX replaceOwnerTempDataBG.replaceOwnerTempDataBG1_idx";
       }
       else if (providerName.equals("MySQL"))
       {
         dropText = "DROP INDEX replaceOwnerTempDataBG1_idx ON replaceOwnerTempDataBG";
       }
       else
       {
         dropText = "DROP INDEX replaceOwnerTempDataBG1_idx";
       }
       newBean.addIndex("replaceOwnerTempDataBG", "replaceOwnerTempDataBG1_idx",
                        addText,
                        dropText);
       addText = "CREATE INDEX replaceOwnerTempDataBG2_idx ON replaceOwnerTempDataBG( levelNumber )";
       if ((providerName.equals("SQLServer")) ||
           (providerName.equals("MSDE")))
       {
         dropText = "DROP INDEX replaceOwnerTempDataBG.replaceOwnerTempDataBG2_idx";
       }
       else if (providerName.equals("MySQL"))
       {
         dropText = "DROP INDEX replaceOwnerTempDataBG2_idx ON replaceOwnerTempDataBG";
       }
       else
       {
         dropText = "DROP INDEX replaceOwnerTempDataBG2_idx";
       }
       newBean.addIndex("replaceOwnerTempDataBG", "replaceOwnerTempDataBG2_idx",
                        addText,
                        dropText);
       addText = "CREATE INDEX replaceOwnerTempDataBG3_idx ON replaceOwnerTempDataBG( internal_objects_parent )";
       if ((providerName.equals("SQLServer")) ||
           (providerName.equals("MSDE")))
       {
         dropText = "DROP INDEX replaceOwnerTempDataBG.replaceOwnerTempDataBG3_idx";
       }
       else if (providerName.equals("MySQL"))
       {
         dropText = "DROP INDEX replaceOwnerTempDataBG3_idx ON replaceOwnerTempDataBG";
       }
       else
       {
         dropText = "DROP INDEX replaceOwnerTempDataBG3_idx";
       }
       newBean.addIndex("replaceOwnerTempDataBG", "replaceOwnerTempDataBG3_idx",
                        addText,
                        dropText);
       // modifyACL has only the foreground temp table in this step. No modifyACL BG index is
       // added.
       addText = "CREATE INDEX modifyACLTempData1_idx ON modifyACLTempData( target_id )";
       if ((providerName.equals("SQLServer")) ||
           (providerName.equals("MSDE")))
       {
         dropText = "DROP INDEX modifyACLTempData.modifyACLTempData1_idx";
       }
       else if (providerName.equals("MySQL"))
       {
         dropText = "DROP INDEX modifyACLTempData1_idx ON modifyACLTempData";
       }
       else
       {
         dropText = "DROP INDEX modifyACLTempData1_idx";
       }
       newBean.addIndex("modifyACLTempData", "modifyACLTempData1_idx",
                        addText,
                        dropText);
       addText = "CREATE INDEX modifyACLTempData2_idx ON modifyACLTempData( levelNumber )";
       if ((providerName.equals("SQLServer")) ||
           (providerName.equals("MSDE")))
       {
         dropText = "DROP INDEX modifyACLTempData.modifyACLTempData2_idx";
       }
       else if (providerName.equals("MySQL"))
       {
         dropText = "DROP INDEX modifyACLTempData2_idx ON modifyACLTempData";
       }
       else
       {
         dropText = "DROP INDEX modifyACLTempData2_idx";
       }
       newBean.addIndex("modifyACLTempData", "modifyACLTempData2_idx",
                        addText,
                        dropText);
       addText = "CREATE INDEX modifyACLTempData3_idx ON modifyACLTempData( internal_objects_parent )";
       if ((providerName.equals("SQLServer")) ||
           (providerName.equals("MSDE")))
       {
         dropText = "DROP INDEX modifyACLTempData.modifyACLTempData3_idx";
       }
       else if (providerName.equals("MySQL"))
       {
         dropText = "DROP INDEX modifyACLTempData3_idx ON modifyACLTempData";
       }
       else
       {
         dropText = "DROP INDEX modifyACLTempData3_idx";
       }
       newBean.addIndex("modifyACLTempData", "modifyACLTempData3_idx",
           addText,
           dropText);
       versionString = "2";
      }
      // Version 3 indexes skip_id and pass on seven skip tables. Four of them, delete, expunge,
      // replaceACL and modifyACL, have foreground tables, and three, delete, expunge and
      // replaceACL, have BG tables, giving 14 indexes.
      if(xmlversion < 3)
      {
        if (logger != null)
        {
          logThisInfo("DatabaseJDBC.updateConfig: about to add changes for xml version 3");
        }
        else
        {
          System.out.println("DatabaseJDBC.updateConfig: about to add changes for xml version 3");
        }
        String providerName = newBean.getProviderName();
        String addText = null;
        String dropText = null;
        // BG delete skip table. Index 1 covers skip_id and index 2 covers pass, and the other skip
        // tables use the same numbering.
        addText = "CREATE INDEX deleteObjectSkipDataBG1_idx ON deleteObjectSkipDataBG( skip_id )";
        if ((providerName.equals("SQLServer")) ||
            (providerName.equals("MSDE")))
        {
          dropText = "DROP INDEX deleteObjectSkipDataBG.deleteObjectSkipDataBG1_idx";
        }
        else if (providerName.equals("MySQL"))
        {
          dropText = "DROP INDEX deleteObjectSkipDataBG1_idx ON deleteObjectSkipDataBG";
        }
        else
        {
          dropText = "DROP INDEX deleteObjectSkipDataBG1_idx";
        }
        newBean.addIndex("deleteObjectSkipDataBG", "deleteObjectSkipDataBG1_idx",
                         addText,
                         dropText);
        addText = "CREATE INDEX deleteObjectSkipDataBG2_idx ON deleteObjectSkipDataBG( pass )";
        if ((providerName.equals("SQLServer")) ||
            (providerName.equals("MSDE")))
        {
          dropText = "DROP INDEX deleteObjectSkipDataBG.deleteObjectSkipDataBG2_idx";
        }
        else if (providerName.equals("MySQL"))
        {
          dropText = "DROP INDEX deleteObjectSkipDataBG2_idx ON deleteObjectSkipDataBG";
        }
        else
        {
          dropText = "DROP INDEX deleteObjectSkipDataBG2_idx";
        }
        newBean.addIndex("deleteObjectSkipDataBG", "deleteObjectSkipDataBG2_idx",
                         addText,
                         dropText);
        addText = "CREATE INDEX expungeObjectSkipDataBG1_idx ON expungeObjectSkipDataBG( skip_id )";
        if ((providerName.equals("SQLServer")) ||
            (providerName.equals("MSDE")))
        {
          dropText = "DROP INDEX expungeObjectSkipDataBG.expungeObjectSkipDataBG1_idx";
        }
        else if (providerName.equals("MySQL"))
        {
          dropText = "DROP INDEX expungeObjectSkipDataBG1_idx ON expungeObjectSkipDataBG";
        }
        else
        {
          dropText = "DROP INDEX expungeObjectSkipDataBG1_idx";
        }
        newBean.addIndex("expungeObjectSkipDataBG", "expungeObjectSkipDataBG1_idx",
                         addText,
                         dropText);
        addText = "CREATE INDEX expungeObjectSkipDataBG2_idx ON expungeObjectSkipDataBG( pass )";
        if ((providerName.equals("SQLServer")) ||
            (providerName.equals("MSDE")))
        {
          dropText = "DROP INDEX expungeObjectSkipDataBG.expungeObjectSkipDataBG2_idx";
        }
        else if (providerName.equals("MySQL"))
        {
          dropText = "DROP INDEX expungeObjectSkipDataBG2_idx ON expungeObjectSkipDataBG";
        }
        else
        {
          dropText = "DROP INDEX expungeObjectSkipDataBG2_idx";
        }
        newBean.addIndex("expungeObjectSkipDataBG", "expungeObjectSkipDataBG2_idx",
                         addText,
                         dropText);
        addText = "CREATE INDEX replaceACLSkipDataBG1_idx ON replaceACLSkipDataBG( skip_id )";
        if ((providerName.equals("SQLServer")) ||
            (providerName.equals("MSDE")))
        {
          dropText = "DROP INDEX replaceACLSkipDataBG.replaceACLSkipDataBG1_idx";
        }
        else if (providerName.equals("MySQL"))
        {
          dropText = "DROP INDEX replaceACLSkipDataBG1_idx ON replaceACLSkipDataBG";
        }
        else
        {
          dropText = "DROP INDEX replaceACLSkipDataBG1_idx";
        }
        newBean.addIndex("replaceACLSkipDataBG", "replaceACLSkipDataBG1_idx",
                         addText,
                         dropText);
        addText = "CREATE INDEX replaceACLSkipDataBG2_idx ON replaceACLSkipDataBG( pass )";
        if ((providerName.equals("SQLServer")) ||
            (providerName.equals("MSDE")))
        {
          dropText = "DROP INDEX replaceACLSkipDataBG.replaceACLSkipDataBG2_idx";
        }
        else if (providerName.equals("MySQL"))
        {
          dropText = "DROP INDEX replaceACLSkipDataBG2_idx ON replaceACLSkipDataBG";
        }
        else
        {
          dropText = "DROP INDEX replaceACLSkipDataBG2_idx";
        }
        newBean.addIndex("replaceACLSkipDataBG", "replaceACLSkipDataBG2_idx",
                         addText,
                         dropText);
        // The foreground skip tables come after the BG ones and use the same two columns.
        addText = "CREATE INDEX deleteObjectSkipData1_idx ON deleteObjectSkipData( skip_id )";
        if ((providerName.equals("SQLServer")) ||
            (providerName.equals("MSDE")))
        {
          dropText = "DROP INDEX deleteObjectSkipData.deleteObjectSkipData1_idx";
        }
        else if (providerName.equals("MySQL"))
        {
          dropText = "DROP INDEX deleteObjectSkipData1_idx ON deleteObjectSkipData";
        }
        else
        {
          dropText = "DROP INDEX deleteObjectSkipData1_idx";
        }
        newBean.addIndex("deleteObjectSkipData", "deleteObjectSkipData1_idx",
                         addText,
                         dropText);
        addText = "CREATE INDEX deleteObjectSkipData2_idx ON deleteObjectSkipData( pass )";
        if ((providerName.equals("SQLServer")) ||
            (providerName.equals("MSDE")))
        {
          dropText = "DROP INDEX deleteObjectSkipData.deleteObjectSkipData2_idx";
        }
        else if (providerName.equals("MySQL"))
        {
          dropText = "DROP INDEX deleteObjectSkipData2_idx ON deleteObjectSkipData";
        }
        else
        {
          dropText = "DROP INDEX deleteObjectSkipData2_idx";
        }
        newBean.addIndex("deleteObjectSkipData", "deleteObjectSkipData2_idx",
                         addText,
                         dropText);
        addText = "CREATE INDEX expungeObjectSkipData1_idx ON expungeObjectSkipData( skip_id )";
        if ((providerName.equals("SQLServer")) ||
            (providerName.equals("MSDE")))
        {
          dropText = "DROP INDEX expungeObjectSkipData.expungeObjectSkipData1_idx";
        }
        else if (providerName.equals("MySQL"))
        {
          dropText = "DROP INDEX expungeObjectSkipData1_idx ON expungeObjectSkipData";
        }
        else
        {
          dropText = "DROP INDEX expungeObjectSkipData1_idx";
        }
        newBean.addIndex("expungeObjectSkipData", "expungeObjectSkipData1_idx",
                         addText,
                         dropText);
        addText = "CREATE INDEX expungeObjectSkipData2_idx ON expungeObjectSkipData( pass )";
        if ((providerName.equals("SQLServer")) ||
            (providerName.equals("MSDE")))
        {
          dropText = "DROP INDEX expungeObjectSkipData.expungeObjectSkipData2_idx";
        }
        else if (providerName.equals("MySQL"))
        {
          dropText = "DROP INDEX expungeObjectSkipData2_idx ON expungeObjectSkipData";
        }
        else
        {
          dropText = "DROP INDEX expungeObjectSkipData2_idx";
        }
        newBean.addIndex("expungeObjectSkipData", "expungeObjectSkipData2_idx",
                         addText,
                         dropText);
        addText = "CREATE INDEX replaceACLSkipData1_idx ON replaceACLSkipData( skip_id )";
        if ((providerName.equals("SQLServer")) ||
            (providerName.equals("MSDE")))
        {
          dropText = "DROP INDEX replaceACLSkipData.replaceACLSkipData1_idx";
        }
        else if (providerName.equals("MySQL"))
        {
          dropText = "DROP INDEX replaceACLSkipData1_idx ON replaceACLSkipData";
        }
        else
        {
          dropText = "DROP INDEX replaceACLSkipData1_idx";
        }
        newBean.addIndex("replaceACLSkipData", "replaceACLSkipData1_idx",
                         addText,
                         dropText);
        addText = "CREATE INDEX replaceACLSkipData2_idx ON replaceACLSkipData( pass )";
        if ((providerName.equals("SQLServer")) ||
            (providerName.equals("MSDE")))
        {
          dropText = "DROP INDEX replaceACLSkipData.replaceACLSkipData2_idx";
        }
        else if (providerName.equals("MySQL"))
        {
          dropText = "DROP INDEX replaceACLSkipData2_idx ON replaceACLSkipData";
        }
        else
        {
          dropText = "DROP INDEX replaceACLSkipData2_idx";
        }
        newBean.addIndex("replaceACLSkipData", "replaceACLSkipData2_idx",
                         addText,
                         dropText);
        addText = "CREATE INDEX modifyACLSkipData1_idx ON modifyACLSkipData( skip_id )";
        if ((providerName.equals("SQLServer")) ||
            (providerName.equals("MSDE")))
        {
          dropText = "DROP INDEX modifyACLSkipData.modifyACLSkipData1_idx";
        }
        else if (providerName.equals("MySQL"))
        {
          dropText = "DROP INDEX modifyACLSkipData1_idx ON modifyACLSkipData";
        }
        else
        {
          dropText = "DROP INDEX modifyACLSkipData1_idx";
        }
        newBean.addIndex("modifyACLSkipData", "modifyACLSkipData1_idx",
                         addText,
                         dropText);
       addText = "CREATE INDEX modifyACLSkipData2_idx ON modifyACLSkipData( pass )";
       if ((providerName.equals("SQLServer")) ||
           (providerName.equals("MSDE")))
       {
         dropText = "DROP INDEX modifyACLSkipData.modifyACLSkipData2_idx";
       }
       else if (providerName.equals("MySQL"))
       {
         dropText = "DROP INDEX modifyACLSkipData2_idx ON modifyACLSkipData";
       }
       else
       {
         dropText = "DROP INDEX modifyACLSkipData2_idx";
       }
       newBean.addIndex("modifyACLSkipData", "modifyACLSkipData2_idx",
                        addText,
                        dropText);

       // For SQLServer and MSDE, this step also queues two ALTER DATABASE commands. They keep the
       // "+database+" placeholder, which runStartupDatabaseCommands replaces at startup; with
       // database "sales" the first becomes "ALTER DATABASE sales SET ALLOW_SNAPSHOT_ISOLATION
       // ON".
       if ((providerName.equals("SQLServer")) ||
           (providerName.equals("MSDE")))
       {
         newBean.addStartupDatabaseCommand("ALTER DATABASE +database+ SET ALLOW_SNAPSHOT_ISOLATION ON");
         newBean.addStartupDatabaseCommand(
         "ALTER DATABASE +database+ SET READ_COMMITTED_SNAPSHOT ON WITH ROLLBACK IMMEDIATE");
       }

       versionString = "3";
      } // xml version < 3
      // Version 4 replaces the DSObj_handle_id definition. It is dropped from the new bean and
      // then re-added with a wider create text chosen by provider.
      if (xmlversion < 4)
      {
        if (logger != null)
        {
          logThisInfo("DatabaseJDBC.updateConfig: about to add changes for xml version 4");
        }
        else
        {
          System.out.println("DatabaseJDBC.updateConfig: about to add changes for xml version 4");
        }
        String providerName = newBean.getProviderName();
        String addText = null;
        String dropText = null;
        /*
         * Rebuild the handle_id index so it covers the handle columns.
         */
        newBean.dropIndex("DSObject_table", "DSObj_handle_id");

        // SQLServer and MSDE key on handle_id and Object_isDeleted and carry the other three
        // columns in an INCLUDE clause. The other branches put all five columns in the key.
        if ((providerName.equals("SQLServer")) ||
            (providerName.equals("MSDE")))
        {
          addText = "CREATE INDEX DSObj_handle_id ON DSObject_table(handle_id,Object_isDeleted)INCLUDE( handle_class,handle_index,Object_title)";
          dropText = "DROP INDEX DSObject_table.DSObj_handle_id";
        }
        else if ( (providerName.equals("Oracle")) || (providerName.equals("postgresql") )  )
        {
          addText = "CREATE INDEX DSObj_handle_id ON DSObject_table( handle_id, Object_isDeleted, handle_class, handle_index, Object_title )";
          dropText = "DROP INDEX DSObj_handle_id";
        }
      else if (b.getProviderName().equals("DB2"))
        {
          addText = "CREATE INDEX DSObj_handle_id ON DSObject_table( handle_id, Object_isDeleted, handle_class, handle_index, Object_title )";
          dropText = "DROP INDEX DSObj_handle_id";
        }
    else if (b.getProviderName().equals("MySQL"))
      {
        addText = "CREATE INDEX DSObj_handle_id ON DSObject_table( handle_id, Object_isDeleted, handle_class, handle_index, Object_title )";
        dropText = "DROP INDEX DSObj_handle_id ON DSObject_table";
      }
       newBean.addIndex("DSObject_table", "DSObj_handle_id",
                        addText,
                        dropText);
       versionString = "4";
      } // xml version < 4
      // Version 5 adds a refCount index on eventObjectTable. Every provider accepted by
      // checkConfig falls into one of the two branches, which differ only in drop syntax.
      if (xmlversion < 5)
      {
        if (logger != null)
        {
          logThisInfo("DatabaseJDBC.updateConfig: about to add changes for xml version 5");
        }
        else
        {
          System.out.println("DatabaseJDBC.updateConfig: about to add changes for xml version 5");
        }
        String providerName = newBean.getProviderName();
        String addText = null;
        String dropText = null;

        if ((providerName.equals("SQLServer")) ||
            (providerName.equals("MSDE")))
        {
          addText = "CREATE INDEX eventObjectTable_refcount_idx ON eventObjectTable( refCount )";
          dropText = "DROP INDEX eventObjectTable.eventObjectTable_refcount_idx";
        }
        else if ( (providerName.equals("Oracle")) || (providerName.equals("postgresql") ) || (providerName.equals("DB2") )  || (providerName.equals("MySQL") )  )
        {
          addText = "CREATE INDEX eventObjectTable_refcount_idx ON eventObjectTable( refCount )";
          dropText = "DROP INDEX eventObjectTable_refcount_idx";
        }
       newBean.addIndex("eventObjectTable", "eventObjectTable_refcount_idx",
                        addText,
                        dropText);
       versionString = "5";
      } // xml version < 5
      // Records the version reached, so a later upgrade that reads this file skips the steps
      // already applied.
      newBean.setXMLVersion(versionString);
      /*
       * Store the updated config.
       */
      if (logger != null)
      {
        logThisInfo("DatabaseJDBC.updateConfig: storing up-to-date config to " +
            configFileName);
      }
      else
      {
        System.out.println("DatabaseJDBC.updateConfig: storing up-to-date config to " +
                         configFileName);
      }
      // The file is written before b is switched. If store throws, b keeps the previous bean. The
      // pool isn't rebuilt here, so the new settings take effect only where later code reads b.
      newBean.store(configFileName);
      b = newBean;
    }
    catch(Exception e1)
    {
      // A failure anywhere above is logged and printed, and the method still returns true. The
      // monitor carries on with whatever configuration file and bean are in place.
      logger.info("Server config upgrade: Failed updating " + configFileName +
                  " using " + oldBeanFile + ", continuing after this exception: " +
                  e1.getClass().getName() + " with this message: " +
                  e1.getMessage());
      e1.printStackTrace();
    }
    return true;
  }

  /**
   * Stop the service.
   * @param sPassword String
   * @throws RemoteException
   * @throws DSException
   * @throws MonitorException
   * @return boolean
   */
  public boolean stopService(String sPassword)
    throws RemoteException, DSException, MonitorException
  {
    // Stops the pool manager before shutdown closes the connections. The boolean result of
    // shutdown is ignored, and state is left unchanged.
    if(!sPassword.equals("123"))
    {
      return false;
    }
    logThisTrace("DatabaseJDBC stopService called");
    if (connectionPoolManager != null)
    {
      connectionPoolManager.stopPoolManager();
    }
    shutdown(true);

    return true;
  }

  /**
   * Kill the service.  Unsupported.
   * @param sPassword String
   * @throws RemoteException
   * @throws DSException
   * @throws MonitorException
   */
  public void killService(String sPassword)
    throws RemoteException, DSException, MonitorException
  {
    // Only writes a trace entry. The pool and state are untouched.
    logThisTrace("DatabaseJDBC killService called");
  }

  /**
   * Pause the service.  Unsupported.
   * @param sPassword String
   * @throws RemoteException
   * @throws DSException
   * @throws MonitorException
   * @return boolean
   */
  public boolean pauseService(String sPassword)
    throws RemoteException, DSException, MonitorException
  {
    // Always false, so the monitor can't pause this service.
    return false;
  }

  /**
   * Return the db status.
   * @param sPassword String
   * @throws RemoteException
   * @throws DSException
   * @throws MonitorException
   * @return ServiceStatus
   */
  public ServiceStatus statusService(String sPassword)
    throws RemoteException, DSException, MonitorException
  {
    // Unlike the other monitor entry points, a wrong password throws INVALID_CREDENTIALS here
    // instead of returning false.
    if(!sPassword.equals("123"))
    {
      throw new DSException(DSException.INVALID_CREDENTIALS);
    }
    ServiceStatus ssReturn = new ServiceStatus(name, state, mode);
    // If the local host can't be resolved, the host name and address stay unset, but the status is
    // still returned.
    try
    {
      InetAddress ia = InetAddress.getLocalHost();
      ssReturn.setServiceHostName(ia.getHostName());
      ssReturn.setServiceHostAddress(ia.getHostAddress());
    }
    catch(UnknownHostException uhe)
    {
    }
    return ssReturn;
  }

  /**
   * Whether the service can be paused.  Unsupported.
   * @param sPassword String
   * @throws RemoteException
   * @throws DSException
   * @throws MonitorException
   * @return boolean
   */
  public boolean canPause(String sPassword)
    throws RemoteException, DSException, MonitorException
  {
    // Always false, matching pauseService.
    return false;
  }

  /**
   * This is used by the monitor to move the service to and from admin mode.
   * At this time, only admin and readwrite are supported, and readonly
   * produces the same results as readwrite.
   * @param sPassword String
   * @param ssNewState ServiceStatus
   * @throws RemoteException
   * @throws DSException
   * @throws MonitorException
   * @return boolean
   */
  public boolean changeState(String sPassword, ServiceStatus ssNewState)
    throws RemoteException, DSException, MonitorException
  {
    // Handles three mode transitions. Entering Admin shrinks the pool to one connection, leaving
    // Admin restores a full pool, and going from ReadWrite to ReadOnly rebuilds the pool. Any
    // other pair, such as ReadOnly to ReadWrite, only records the new mode.
    if(!sPassword.equals("123"))
    {
      return false;
    }
    // Entering Admin requires shutdown to wait out every busy connection. If it times out, the
    // method throws DSBadStateException before mode is assigned, so the service stays in its
    // previous mode.
    if(!mode.equals("Admin") &&
       ssNewState.getServiceSystemState().equals("Admin"))
    {
      /*
       * If we can't recycle all the connections, throw a bad state
       * exception so the monitors know we're not in admin mode.
       */
      if (!shutdown(true))
      {
        if(logger != null)
        {
          logThisInfo("DatabaseJDBC.changeState:  the pool shutdown timed out.  Dump: ");
        }
        else
        {
          System.out.println(
              "DatabaseJDBC.changeState:  the pool shutdown timed out.  Dump: ");
        }

        for (int i = 0; i < thePool.size(); i++)
              {
                PoolObject nextObject = (PoolObject)thePool.get(i);
                if(logger != null)
                {
                  logThisInfo("    next pool object: " +
                                nextObject.comment + " and I've been sleeping for " +
                                nextObject.totalTimeSleepingMS + " and holder is " +
                                nextObject.holder);
                }
                else
                {
                  System.out.println("    next pool object: " +
                                nextObject.comment + " and I've been sleeping for " +
                                nextObject.totalTimeSleepingMS + " and holder is " +
                                nextObject.holder);
                }
              }
        throw new DSBadStateException(
              24,
              "A connection is still busy, even after waiting, so system can't go to admin mode.");
      }
      // Pauses the pool manager so it doesn't work on the pool while in Admin mode.
      // continuePoolManager resumes it when leaving Admin.
      if (connectionPoolManager != null)
        {
          connectionPoolManager.pausePoolManager();
        }
      // Opens exactly one connection: the fill loop in setupPool stops when the count reaches 1.
      setupPool(1);
    }
    else if(mode.equals("Admin") &&
       !ssNewState.getServiceSystemState().equals("Admin"))
    {
      // Shutdown, so all the connections come back.
      shutdown(true);
      // Get a full set of connections.
      setupPool();
      if (connectionPoolManager != null)
      {
        connectionPoolManager.continuePoolManager();
      }
    }
    else if(mode.equals("ReadWrite") && ssNewState.getServiceSystemState().equals("ReadOnly"))
    {
      // ReadOnly is served by the same kind of pool as ReadWrite, so the pool is rebuilt without
      // any change in size.
      shutdown(true);
      setupPool();
    }

    // Assigned last, so a throw from any step above leaves the mode as it was.
    mode = ssNewState.getServiceSystemState();
    return true;
  }

  /**
   * Return the db's credentials.  unsupported.  Never call this.
   * @param sPassword String
   * @throws RemoteException
   * @throws DSException
   * @throws MonitorException
   * @return DSCredential
   */
  public DSCredential getCredential(String sPassword)
    throws RemoteException, DSException, MonitorException
  {
    // Always throws, whatever the password.
    throw new DSException(
        "Internal error - DSService.getCredential in JDBC subsystem should never be called");
  }

  /**
   * This is called by the config panels to get the db configuration.
   * @param credential Object
   * @throws Exception
   * @return Object
   */
  public Object getConfig(Object credential)
    throws Exception
  {
    // Credential check shared by all the configuration entry points. On success the current bean b
    // is returned.
    if(!"123".equals(credential))
    {
      throw new Exception("Invalid credential");
    }
    return b;
  }


  /**
   * Validates a candidate configuration without touching the pool. It loads the driver class for
   * the named provider, opens a real test connection, checks for MSDE misconfiguration, then
   * closes the connection. An unknown provider string fails before any connection is tried.
   */
  public void checkConfig(JDBCPropertyBean configData)
    throws DSException
  {
    Connection connection = null;
    String providerName = configData.getProviderName();

    if(providerName.equals("postgresql"))
    {
      try
    {
      Class.forName(configData.getDriver());
    }
    catch(Exception e)
    {
      throw new DatabaseException(DSException.INIT_FAILED,
                                  "Can't find the postgres driver under " +
                                  configData.getDriver(), e);
    }
  }
    else if(providerName.equals("SQLServer") ||
        providerName.equals("MSDE"))
    {
      try
      {
        Class.forName(configData.getDriver());
      }
      catch(Exception e)
      {
        throw new DatabaseException(DSException.INIT_FAILED,
                                    "Can't find the SQL Server driver under " +
                                    configData.getDriver(), e);
      }
    }
    else if(providerName.equals("Oracle"))
    {
      try
      {
        // Oracle is the only provider whose driver is instantiated and registered with
        // DriverManager explicitly. The others rely on loading the class by name.
        Driver theDriver = (Driver) Class.forName(configData.getDriver()).
            newInstance();
        DriverManager.registerDriver(theDriver);
      }
      catch(Exception e)
      {
        throw new DatabaseException(DSException.INIT_FAILED,
                                    "Can't find the Oracle driver under " +
                                    configData.getDriver(), e);
      }
    }
    else if (providerName.equals("DB2"))
    {
      try
      {
        Class.forName(configData.getDriver());
      }
      catch(Exception e)
        {
          throw new DatabaseException(DSException.INIT_FAILED,
                                      "Can't find the DB2 Server driver under " +
                                      configData.getDriver(), e);
        }
    }
    else if (providerName.equals("MySQL"))
    {
      try
      {
        Class.forName(configData.getDriver());
      }
      catch(Exception e)
        {
          throw new DatabaseException(DSException.INIT_FAILED,
                                      "Can't find the MySQL driver under " +
                                      configData.getDriver(), e);
        }
    }
    else
    {
      throw new DatabaseException(DSException.INIT_FAILED,
          "BAD CONFIG: Bad Provider Name: " + configData.getProviderName());
    }

    /*
     * Try the connection as well.
     */
    try
    {
      // Unknown providers were already rejected above, so a null here can only come from the
      // provider branch in getRealConnection. Any exception is printed and wrapped as INIT_FAILED.
      connection = getRealConnection(configData);
    }
    catch(Exception e)
    {
      e.printStackTrace();
      throw new DatabaseException(DSException.INIT_FAILED,
          "BAD CONFIG: trying to connect", e);
    }

    if (connection == null)
    {
      throw new DatabaseException(DSException.INIT_FAILED,
        "BAD CONFIG: got null connection");
    }
    /*
     * See if we're configured as MSDE, but the server is really
     * full SQL Server.
     */
    if (providerName.equals("MSDE"))
    {
      Statement s = null;
      ResultSet rs = null;
      try
      {
        s = connection.createStatement();
        rs = s.executeQuery("Select @@VERSION");
        rs.next();
        String versionString = rs.getString(1);
        if (versionString != null)
        {
          // Rejected when the lowercased text contains neither "desktop" nor "msde", and also
          // lacks "sql server" or "express". For example, text naming SQL Server Express Edition
          // passes, text containing "msde" passes, and text naming SQL Server Enterprise Edition
          // throws INIT_FAILED.
          if (
              ((versionString.toLowerCase().indexOf("desktop") == -1) &&
               (versionString.toLowerCase().indexOf("msde") == -1)) &&
              ((versionString.toLowerCase().indexOf("sql server") == -1) ||
               (versionString.toLowerCase().indexOf("express") == -1))
             )
          {
            throw new DatabaseException(DSException.INIT_FAILED,
"BAD CONFIG: the provider name setting in the database configuration indicates that this database is MSDE but it's really SQL Server.  providerName setting should be set to 'SQLServer'");
          }
        }
      }
      catch ( SQLException se1)
      {
        // Fall through and drop it.  Everything's okay.
      }
      finally
      {
        try
          {

           if (rs != null)
           {
             rs.close();
           }

           if (s != null)
           {
             s.close();
           }
          }
        catch (SQLException sqle)
        {
          //ignore
        }
      }
    }
    /*
     * Close the test connection.
     */
    try
    {
      // Closing the test connection is part of the check. A failure here is reported as
      // INIT_FAILED.
      connection.close();
    }
    catch(SQLException se)
    {
      throw new DatabaseException(DSException.INIT_FAILED,
          "Bad Connection at CONFIG check time", se);
    }
  }


  /**
   * This is where all db configuration changes are made.
   * @param configData Object - contains a valid db config.
   * @param credential Object - must be the config credential.
   * @throws Exception
   */
  public void setConfig(Object configData, Object credential)
    throws Exception
  {
    // Applies a new configuration. A log-level-only change is stored without touching the pool.
    // Any other change is first validated and licence-checked, then the bean is stored and the
    // pool rebuilt, with mode held at "Admin" during the work and restored afterwards.
    if(!"123".equals(credential))
    {
      throw new Exception("Invalid credential");
    }
    /*
     * First, if the new set is only for the log level, we can just set that
     * and then return.  If the log level hasn't changed, the full
     * reconfiguration is done.
     */
    JDBCPropertyBean newBean = (JDBCPropertyBean)configData;

    /*
     * Storage params can't be changed after the system is in place.
     */
    if (
        (!newBean.getDataTablespace().equals(b.getDataTablespace())) ||
         (!newBean.getLargeTablespace().equals(b.getLargeTablespace())) ||
         (!newBean.getIndexTablespace().equals(b.getIndexTablespace())) ||
         (!newBean.getTempTablespace().equals(b.getTempTablespace())) ||
         (!newBean.getStorageEngine().equals(b.getStorageEngine()))
       )
    {
        throw new DSException(DSException.CONFIG_CANNOT_BE_SET,
                              "Cannot set database storage params after install.");
    }

    // Fast path: every listed field must be equal and only the log level may differ. For example,
    // INFO to DEBUG alone takes this branch. If the poolSize also changed, or nothing at all
    // changed, the full reconfiguration branch runs instead.
    if(
        (newBean.getProviderName().equals(b.getProviderName())) &&
        (newBean.getDriver().equals(b.getDriver())) &&
        (newBean.getUser().equals(b.getUser())) &&
        (newBean.getUrl().equals(b.getUrl())) &&
        (newBean.getDataTablespace().equals(b.getDataTablespace())) &&
        (newBean.getLargeTablespace().equals(b.getLargeTablespace())) &&
        (newBean.getIndexTablespace().equals(b.getIndexTablespace())) &&
        (newBean.getTempTablespace().equals(b.getTempTablespace())) &&
        (newBean.getStorageEngine().equals(b.getStorageEngine())) &&
        (newBean.getPassword().equals(b.getPassword())) &&
       (newBean.getWaitMS() == b.getWaitMS()) &&
       (newBean.getPoolSize() == b.getPoolSize()) &&
       (newBean.getSleepTime() == b.getSleepTime()) &&
       (newBean.getLinkChunkSize() == b.getLinkChunkSize()) &&
       (newBean.getBulkLoadChunkSize() == b.getBulkLoadChunkSize()) &&
       (newBean.getSearchResultChunkSize()==b.getSearchResultChunkSize()) &&
       (newBean.getInstancesChunkSize() == b.getInstancesChunkSize()) &&
       (newBean.getTermsChunkSize() == b.getTermsChunkSize()) &&
       (newBean.getACLChunkSize() == b.getACLChunkSize()) &&
       (newBean.getBatchSize() == b.getBatchSize()) &&
       (newBean.getConnectionPingTrace() == b.getConnectionPingTrace()) &&
       (newBean.getConnectionPingDisable() == b.getConnectionPingDisable()) &&
       (newBean.getSQLServerPingEnable() == b.getSQLServerPingEnable()) &&
       (newBean.getUseNonNormalizedFields() == b.getUseNonNormalizedFields()) &&
       (newBean.getHandleListThreshold() == b.getHandleListThreshold()) &&
       (newBean.getEnablePoolManagement() == b.getEnablePoolManagement()) &&
       (newBean.getMinPoolSize() == b.getMinPoolSize()) &&
       (newBean.getPoolCheckFrequency() == b.getPoolCheckFrequency()) &&
       (newBean.getDeactivateInactiveAfter() == b.getDeactivateInactiveAfter()) &&
       (newBean.getAclJobStepSize() == b.getAclJobStepSize()) &&
       (newBean.getDeleteJobStepSize() == b.getDeleteJobStepSize()) &&
       (newBean.getConfiguredAccessTrackingLimit() == b.getConfiguredAccessTrackingLimit()) &&
       (newBean.getSqlHints().equals(b.getSqlHints())) &&
       (newBean.getDatabase().equals(b.getDatabase())) &&
       (newBean.getPropStorageType() == b.getPropStorageType()) &&
       (!newBean.getLogLevel().equals(b.getLogLevel())))
    {
      // Only the log level is copied into the live bean, which is then written back to
      // configFileName.
      b.setLogLevel(newBean.getLogLevel());
      if(logger != null)
      {
        setLogLevel(logger, b.getLogLevel());
      }
      b.store(configFileName);
      if (logger != null)
      {
        logThisInfo("DatabaseJDBC.setConfig: This was a simple logging level change, where we changed to " +
            b.getLogLevel() + ", and now we're returning.");
      }
      else
      {
        System.out.println("DatabaseJDBC.setConfig: This was a simple logging level change, where we changed to " +
                           b.getLogLevel() + ", and now we're returning.");
      }
    }
    else
    {
      /*
       * Else, there's more changing here than just the log level.  We need
       * to go into admin mode temporarily, put in the new params, test 'em,
       * and then come back into the pre-existing mode.
       */
      if (logger != null)
      {
        logThisInfo("DatabaseJDBC.setConfig: more than just the log level has changed here.  The current mode is " + mode +
                           " and we're going into admin mode for this process only");
      }
      else
      {
        System.out.println("DatabaseJDBC.setConfig: more than just the log level has changed here.  The current mode is " + mode +
                           " and we're going into admin mode for this process only");
      }
      // Saved so the finally block can restore it on every path, whether the reconfiguration
      // succeeds or throws.
      String modeCopy = mode;  // we'll restore it on exit.
      try
      {
        // With mode at "Admin", every queued thread is interrupted. A woken thread finds no entry
        // assigned to it in releasedToSleeper and sleeps again until it times out and removes
        // itself from sleeperList.
        mode = "Admin";
        /*
         * Wake all the sleepers up here, so they'll see that we're in a
         * conversion.
         */
        for (int i = 0; i < sleeperList.size(); i++)
        {
          ((Thread)sleeperList.get(i)).interrupt();
        }
        /*
         * Wait for the sleepers to leave the list.
         */
        while (sleeperList.size() != 0)
        {
          // Polls every tenth of waitMS until sleeperList empties. With waitMS 30000 that is every
          // 3000 ms, and the wait lasts until the last queued thread has been served or has timed
          // out.
          try
          {
            Thread.currentThread().sleep(b.getWaitMS() / 10);
          }
          catch ( InterruptedException ie)
          {
            // don't worry about it.
          }
        }
        /*
         * Check for SQL Server, Oracle, DB2 and MySQL license.
         */
        String providerName = ((JDBCPropertyBean)configData).getProviderName();
        // SQLServer, Oracle, DB2 and MySQL require license feature 30. postgresql and MSDE skip
        // the check. A license lookup that throws counts as unlicensed.
        if(providerName.equals("SQLServer") ||
            providerName.equals("Oracle") ||
            providerName.equals("DB2") ||
            providerName.equals("MySQL"))
        {
          boolean isLicensed = false;
          try
          {
            isLicensed = DSLicense.getLicense().isLicensed(30L);
          }
          catch (Exception fie)
          {
            // ignore
          }

          if (!isLicensed)
          {
            mode = modeCopy;
            throw new DSInvalidLicenseException(20,
                                                "Not licensed for that provider.");
          }
        }
        /*
         * Do the usual checks for a valid config.
         */
        checkConfig( (JDBCPropertyBean) configData);
        /*
         * Update config and store it.
         */
        b = (JDBCPropertyBean) configData;
        // The new bean is written to disk before the pool is rebuilt, so it is kept even if the
        // rebuild fails.
        b.store(configFileName);

        if (logger != null)
        {
          setLogLevel(logger, b.getLogLevel());
        }
        /*
         * The new parms were good, so shut down and build up a new pool.
         */
        if (logger != null)
        {
          // The pool is rebuilt only when a logger exists, that is, in an instance built by the
          // full constructor. It closes every connection and opens a new set with the new
          // settings.
          shutdown(true);
          setupPool();
        }
        mode = modeCopy;
        if (connectionPoolManager != null)
        {
          // Passes the new pool-management settings to the running manager, when one exists.
          connectionPoolManager.setPoolManagerConfig(b.getEnablePoolManagement(),
                                                     b.getMinPoolSize(),
                                                     b.getPoolCheckFrequency(),
                                                     b.getDeactivateInactiveAfter());
        }
      }
      catch (Exception e)
      {
        if (logger != null)
        {
          logThisError("DatabaseJDBC.setConfig: got this exception in setConfig: " + e.getClass().getName() +
              " with this message: " + e.getMessage());
        }
        else
        {
          System.out.println("DatabaseJDBC.setConfig: got this exception in setConfig: " + e.getClass().getName() +
              " with this message: " + e.getMessage());
        }
        e.printStackTrace();
        // The exception is logged and rethrown unchanged, and the finally block still restores the
        // mode.
        throw e;
      }
      finally
      {
        /*
         * For any path through the try block, set the mode back to the
         * copy that we saved away earlier.
         */
        if (logger != null)
        {
          logThisError("DatabaseJDBC.setConfig: in finally.  The mode is currently " +
              mode + ".  Regardless, resetting it to " + modeCopy);
        }
        else
        {
          System.out.println("DatabaseJDBC.setConfig: in finally.  The mode is currently " +
                             mode + ".  Regardless, resetting it to " + modeCopy);
        }
        mode = modeCopy;
      }
    }
  }

  /**
   * Test the db config data.
   * @param configData Object
   * @param credential Object
   * @throws Exception
   * @return boolean
   */
  public boolean testConfig(Object configData, Object credential)
    throws Exception
  {
    // Only the credential is checked. configData isn't examined, and a valid credential always
    // gives true.
    if(!"123".equals(credential))
    {
      throw new Exception("Invalid credential");
    }
    return true;
  }

  /**
   * Whether a testConfig can be performed.
   * @param credential Object
   * @throws Exception
   * @return boolean
   */
  public boolean canTestConfig(Object credential)
    throws Exception
  {
    // Always false after a valid credential, so callers are told no test is available.
    if(!"123".equals(credential))
    {
      throw new Exception("Invalid credential");
    }
    return false;
  }

  /**
   * This is a pool of connection objects.  All access here should be
   * within a thePool protected block.
   */
  protected List thePool = new ArrayList();

  /**
   * The threads that want connections, but have not yet gotten them.  This
   * is a pool of java.lang.Thread objects.
   */
  private List sleeperList = new ArrayList();

  /**
   * Maps thread names to pool objects.  We use this when we've
   * awakened a sleeper to return a particular pool object for it to
   * use.  All access here should be within a thePool protected block.
   */
  private Map releasedToSleeper = new HashMap();

  /**
   * This acquires a new JDBC connection to the database.
   * @return DbConnection
   * @param comment String
   * @throws DatabaseException
   * @throws DSBadStateException
   * @throws DSInvalidLicenseException
   */
  public DbConnection getConnection(String comment)
    throws DatabaseException, DSBadStateException,
      DSInvalidLicenseException
  {
    // -1 tells the two-argument form to use the configured waitMS as its timeout.
    return getConnection(comment, -1);
  }

  /**
   * This acquires a new JDBC connection to the database.
   * @param comment String
   * @param startupTimeoutMS long
   * @throws DatabaseException
   * @throws DSBadStateException
   * @throws DSInvalidLicenseException
   * @return DbConnection
   */

  public DbConnection getConnection(String comment, long startupTimeoutMS)
    throws DatabaseException, DSBadStateException,
      DSInvalidLicenseException
  {
    // Only -1 is replaced by waitMS. Any other value is used as given, and 0 makes the wait loop
    // below skip straight to the timeout path unless the thread's interrupt flag is set.
    if (startupTimeoutMS == -1)
    {
      startupTimeoutMS = b.getWaitMS();
    }
    if(!state.equals("Running"))
    {
      throw new DSBadStateException(24,
                                    "Operation failed because system is not in read-write mode");
    }

    // Blocks here while shutdown is closing connections. The request proceeds once
    // allowConnections is set again.
    while (!allowConnections)
    {
      try
      {
        Thread.currentThread().sleep(2000);
      }
      catch (Exception e)
      {
        // just ignore this, sleep failed.
      }
    }

    // Counted before the pool is examined, so requests that later time out are included.
    connectionRequests++;
    /*
     * Check here for dropped connections.  If we have a null object here,
     * we want to replace it with a real one.
     */
    int lostSouls = 0;
    synchronized(thePool)
    {
      /*
       * If assignment has been made to sleepers, skip over the
       * ensureValidConnection call here and lie in wait.
       * First, see if there are any already available connections
       * and return one if so.
       */
      if (sleeperList.size() == 0)
      {
        for(int i = 0; i < thePool.size(); i++)
        {
          PoolObject nextObject = (PoolObject)thePool.get(i);
          if( !nextObject.isAllocated)
          {
            // ensureValidConnection may replace a dropped connection in place. The first entry
            // that validates is claimed, and entries that can't be revalidated are marked "LOST
            // CONNECTION" and counted.
            if (ensureValidConnection(nextObject))
            {
              nextObject.isAllocated = true;
              nextObject.holder = Thread.currentThread().getName();
              nextObject.startTime = System.currentTimeMillis();
              nextObject.comment = comment;
              nextObject.totalTimeSleepingMS = 0;
              // currentQuery is copied from the connection so the pool entry reflects what that
              // connection last recorded.
              nextObject.currentQuery = nextObject.theConnection.currentQuery;
              return (nextObject.theConnection);
            }
            else
            {
                nextObject.holder = "LOST CONNECTION";
                lostSouls++;
            }
          }
        }
      }
      else
      {
        /*
         * Sleepers are waiting, but assignments have already been made.
         * A connection assigned to a sleeper and held longer than a sleeper
         * would wait is released back into the pool here.
         */
        for(int i = 0; i < thePool.size(); i++)
        {
            // With threads queued, this scan looks for entries assigned to a sleeper that never
            // claimed them. A claimed entry has had its "#assigned" comment replaced by the
            // caller's comment.
            PoolObject nextObject = (PoolObject)thePool.get(i);
            if (nextObject.isAllocated)
            {
              if (nextObject.comment.equals("#assigned"))
              {
                // An assignment older than twice the timeout is released again, which passes it to
                // the next queued thread. With a 30000 ms timeout the cut-off is 60000 ms.
                // releaseConnection's own lock on thePool is reentrant, so calling it here doesn't
                // block.
                if ((System.currentTimeMillis() - nextObject.startTime) > (startupTimeoutMS * 2))
                {
                  releaseConnection(nextObject.theConnection);
                }
              }
            }
        }
      }
      /*
       * If we make it here, we have not yet been able to acquire a
       * connection.  If the pool management is enabled, we can try
       * to grow the pool here.
       */
      if (b.getEnablePoolManagement())
      {
        // The pool grows only when pool management is enabled and the pool is still below
        // poolSize. A failed connection attempt is logged as fatal, and the caller falls through
        // to queuing.
        if (thePool.size() < b.getPoolSize())
        {
          /*
           * Get a new connection in the pool and return it.
           */
          Connection nextConnection = null;
          try
          {
            nextConnection = getRealConnection(b);
          }
          catch(Exception e)
          {
            logThisFatal("DatabaseJDBC.setPool has failed to establish a connection (grow), getting this exception: " +
                     e.getClass().getName() + " with this message: " + e.getMessage());
          }
          if(nextConnection != null)
          {
            // The new entry is added already allocated to the caller, so no other thread can take
            // it between adding and returning.
            PoolObject newPoolObject = new PoolObject(new DbConnectionJDBC(nextConnection, logger, b, serverID));
            thePool.add(newPoolObject);
            newPoolObject.isAllocated = true;
            newPoolObject.holder = Thread.currentThread().getName();
            newPoolObject.startTime = System.currentTimeMillis();
            newPoolObject.comment = comment;
            newPoolObject.totalTimeSleepingMS = 0;
            newPoolObject.currentQuery = newPoolObject.theConnection.currentQuery;
            if (isLogTraceLevel())
            {
              logThisTrace("DatabaseJDBC.getConnection: grew the pool to accomodate a request, when pool was full");
            }
            return (newPoolObject.theConnection);
          }
        }
      }
      // else fall through, adding to the sleeperList.

      if (isLogTraceLevel())
      {
        logThisTrace("DatabaseJDBC.getConnection: Failed to get one.  ADDING TO LIST at " +
                           sleeperList.size() + " for thread " +
                           Thread.currentThread().getName() + ", waiting to do command " + comment);
      }
      // The queuing notice goes to standard error even when trace logging is off.
      System.err.println("DatabaseJDBC.getConnection: Failed to get one.  ADDING TO LIST at " +
                         sleeperList.size() + " for thread " + Thread.currentThread().getName() +
                         ", waiting to do command " + comment);
      /*
       * Assign this guy to sleeperList.  releaseConnection takes the first
       * sleeper, assigns it a pool object and wakes it up.
       */
      sleeperList.add(Thread.currentThread());
      numberOfWaiters++;
    } // end of sync block, critical section over.
    // Warns when every pool entry failed revalidation on the fast path. For example, a pool of 5
    // whose 5 reconnects all fail gives lostSouls 5, which triggers the warning.
    if (lostSouls == thePool.size())
    {
      logThisInfo("DatabaseJDBC.getConnection: WARNING !! WARNING !! WARNING - All connections are shut down.  Continuing waiting for DB to respond.");
      System.err.println("DatabaseJDBC.getConnection: WARNING !! WARNING !! WARNING - All connections are shut down.  Continuing waiting for DB to respond.");
    }

    /*
     *  We didn't get one that time, so go around and see if one frees up.
     *  After a predetermined length of time, give up and throw an exception.
     */
    long totalTimeToWait = startupTimeoutMS;
    // Counts actual elapsed time per sleep, so a sleep cut short by an interrupt adds only the
    // time really spent. With sleepTime 500 and a 30000 ms timeout, an unwoken thread makes about
    // 60 passes.
    long waitedSoFar = 0;

    // The isInterrupted term covers a handoff interrupt that arrives after the last sleep but
    // before this check. The flag keeps the loop going, the next sleep throws at once, and the
    // assignment is picked up.
    while( (waitedSoFar < totalTimeToWait) || (Thread.currentThread().isInterrupted() ))
    {
      /* Hear shalt thou wait. */
      long sleepStartTime = System.currentTimeMillis();
      try
      {
        Thread.currentThread().sleep(b.getSleepTime());
      }
      catch (java.lang.InterruptedException ie)
      {
        // If we're interrupted, a connection may have been handed to us.
      }
      waitedSoFar += (System.currentTimeMillis() - sleepStartTime);

      synchronized(thePool)
      {

        /*
         * See if releaseConnection has assigned a pool object to this thread.
         */
        PoolObject nextObject = (PoolObject)releasedToSleeper.get(Thread.currentThread().getName());

        if (nextObject == null)
        {
          // we're not really ready yet.  this could be a drop after sleeping.
          continue;
        }
        /*
         * Cleanup the map that brought this guy his connection.
         */
        releasedToSleeper.remove(Thread.currentThread().getName());
        // Replacing "#assigned" with the caller's comment ties the usage statistics to this caller
        // and keeps the stale-assignment scan from releasing the entry. startTime stays at the
        // assignment time that releaseConnection set.
        nextObject.comment = comment;
        nextObject.totalTimeSleepingMS = waitedSoFar;
        if (isLogTraceLevel())
        {
          logThisTrace("DatabaseJDBC.getConnection: GOT ONE AFTER SLEEPING for thread " +
                       Thread.currentThread().getName() + ", waiting to do command " + comment);
        }
        // Clear the interrupted flag so that future sleeps work.
        Thread.currentThread().interrupted();

        return (nextObject.theConnection);
      }
    } // While we're waiting for an available connection...

    synchronized(thePool)
    {
      /*
       * If we MUST get out, take this thread out of the list of sleepers.
       */
      for(int i=0; i<sleeperList.size(); i++)
      {
        // On timeout the thread removes only itself from the queue, under the pool lock, so
        // releaseConnection won't pick it afterwards.
        if(((Thread)sleeperList.get(i)).equals(Thread.currentThread()))
        {
          sleeperList.remove(i);
          break;
        }
      }

      if(isLogTraceLevel())
      {
        logThisTrace("Connection Pool (" + connectionRequests +
                     " requests since start) at timeout on thread " +
                     Thread.currentThread().getName());

        for(int i = 0; i < thePool.size(); i++)
        {
          PoolObject nextObject = (PoolObject)thePool.get(i);
          logThisTrace(i + ": " +
                             nextObject.holder + ", held " +
                             (System.currentTimeMillis() - nextObject.startTime) +
                             "ms, doing command " + nextObject.comment );
          /*
           * Check here for a database that may have wedged its connections,
           * not honoring a drop.
           */
          if (
              (nextObject.isAllocated == false) &&
              (nextObject.theConnection != null)
             )
          {
            // A free entry that still has a connection is flagged in the timeout trace, since a
            // queued thread gave up while that entry was free.
            logThisTrace("*** yikes, that one does not think it is allocated or dropped, held by " +
                         nextObject.holder);
          }
        }
      }
      // Counted under the lock together with the queue removal. The usage report later reads it.
      numberOfTimedOutWaiters++;
    } // end sync block

    if(logger != null)
    {
      logThisInfo("DatabaseJDBC.getConnection: GIVING UP TOTALLY for thread " +
                  Thread.currentThread().getName());
    }
    else
    {
      System.out.println("DatabaseJDBC.getConnection: GIVING UP TOTALLY for thread " +
                         Thread.currentThread().getName());
    }
    // Time-out
    throw new DatabaseException(DSException.NO_CONNECTIONS,
                                "Timed out waiting for a connection, waiting to do command " + comment);

  }

  /**
   * Get a new connection that is not part of the pool.
   * @throws DatabaseException
   * @throws DSBadStateException
   * @throws DSInvalidLicenseException
   * @return DbConnection
   */
  public DbConnection getUnpooledConnection()
    throws DatabaseException, DSBadStateException,
      DSInvalidLicenseException
  {

    // Refused unless running. Unlike getConnection, it fails at once during a shutdown instead of
    // waiting for connections to be allowed again.
    if(!state.equals("Running"))
    {
      throw new DSBadStateException(24,
                                    "Operation failed because system is not running");
    }
    if (!allowConnections)
    {
      throw new DSBadStateException(24,
                                    "Connections not allowed because the system is in a state transition");
    }

    Connection c = null;
    try
    {
      c = getRealConnection(b);
    }
    catch(Exception e)
    {
      logThisError("DatabaseJDBC.getUnpooledException has failed to establish a connection, getting this exception: " +
                   e.getClass().getName() + " with this message: " + e.getMessage());
      throw new DatabaseException(DSException.UNSPECIFIED_DATABASE_PROBLEM, "Could not get unpooled connection", e);
    }
    // The connection isn't tracked in thePool. The caller owns it and must hand it to
    // releaseUnpooledConnection, which rejects pooled connections.
    return (new DbConnectionJDBC(c, logger, b, serverID));
  }


  public PoolObject[] getPoolObjects()
    throws Exception
  {
     // Takes the array snapshot without locking thePool. The elements are the live PoolObject
     // entries, so their fields can change after the snapshot is taken.
     PoolObject[] poolObjectArray =
         (PoolObject[])thePool.toArray(new PoolObject[thePool.size()]);
     return poolObjectArray;
  }

  /**
   * Used for pool usage triggers in connection pool.
   * @throws Exception if anything goes wrong
   * @return int[] - in use, pool size, number of waiters
   */
  public int[] getPoolSizes()
    throws Exception
  {
    // Counts without locking, so the three numbers may come from slightly different moments. For
    // example, 3 of 5 entries allocated with 2 threads queued gives {3, 5, 2}.
    int numberInUse = 0;
    for(int i = 0; i < thePool.size(); i++)
      {
        PoolObject nextObject = (PoolObject)thePool.get(i);
        if( nextObject.isAllocated)
    {
      numberInUse++;
          }
      }
    return new int[] {numberInUse, thePool.size(), sleeperList.size()};
  }

  public long getConnectionRequestCount()
  {
    return connectionRequests;
  }

  public DbConnectionUsageReport getConnectionUsageReport()
    throws DatabaseException
  {
    // Builds the report from the live statistics map and the three counters.
    return new DbConnectionUsageReport(connectionUsageMap,
        numberOfTimedOutWaiters, connectionRequests, numberOfWaiters);
  }

  /**
   * We've got a dbConnection.  Make sure its valid.
   * If you have a bad connection, we'll just get rid of the old one and
   * get a new one.  The pool size remains the same.
   *
   * @return boolean - false if no valid connection could be obtained.
   */
  protected boolean ensureValidConnection( PoolObject p)
  {
    // Replaces the connection only when it is missing or its ping fails. The entry keeps its place
    // in the pool, so the pool size is unchanged.
    boolean retval = true;

      if( (p.theConnection==null) || (!p.theConnection.pingConnection()) )
    {
      try
      {
        if (p.theConnection != null)
        {
          // The old connection is closed and cleared first. A failed close is logged and the
          // replacement attempt still goes ahead.
          p.theConnection.close();
          p.theConnection = null;
        }
      }
      catch (Exception e2)
      {
        logThisError("DatabaseJDBC.ensureValidConnection: Pressing on after shutdown of dropped connection failed: " +
                           e2.getClass().getName() + " with this message: " + e2.getMessage());
        System.err.println("DatabaseJDBC.ensureValidConnection: Pressing on after shutdown of dropped connection failed: " +
                           e2.getClass().getName() + " with this message: " + e2.getMessage());
      }
      try
      {
        // Opening the replacement uses the current b. Both callers hold the thePool lock, so a
        // slow connect delays every other pool operation.
        Connection c = getRealConnection(b);
        if (c != null)
        {
          p.theConnection = new DbConnectionJDBC(c, logger, b, serverID);
          if (isLogTraceLevel())
        {
          logThisTrace("DatabaseJDBC.ensureValidConnection: Replaced connection, going on.");
            }
        }
        else
        {
          logThisError("DatabaseJDBC.ensureValidConnection: Could not get a db connection.");
          System.err.println("DatabaseJDBC.ensureValidConnection: Could not get a db connection.");
          // A null or failed reconnect leaves theConnection null and returns false. The next
          // validation of this entry sees the null and tries again.
          p.theConnection = null;
        retval = false;
        }
      }
      catch (Exception e2)
      {
        logThisError("DatabaseJDBC.ensureValidConnection: Pressing on after failed to get new connection object: " +
                       e2.getClass().getName() + " with this message: " + e2.getMessage());
        System.err.println("DatabaseJDBC.ensureValidConnection: Pressing on after failed to get new connection " +
                           "object: " + e2.getClass().getName() + " with this message: " + e2.getMessage());
        p.theConnection = null;
      retval = false;
    }
    }
    return retval;
  }


  public DbConnectionUsageItem updateServerStats(String comment,
                                            long totalTimeRunningMS,
                                            long totalTimeSleepingMS)
  {
    /*
     * Collect stats for this type of connection.
     */
    DbConnectionUsageItem usageItem = new DbConnectionUsageItem();
    // The returned item describes just this call. The map entry for the comment accumulates totals
    // across calls.
    usageItem.totalTimeRunningMS = totalTimeRunningMS;
    usageItem.totalTimeSleepingMS = totalTimeSleepingMS;
    usageItem.commandName = comment;
    DbCallStats stats = (DbCallStats) connectionUsageMap.get(comment);
    if (stats == null)
    {
      stats = new DbCallStats();
      stats.numberOfCalls = 1;
      stats.totalTimeRunningMS = totalTimeRunningMS;
      stats.totalTimeSleepingMS = totalTimeSleepingMS;
      // A new entry is seeded with the first run time in slot 0 of both arrays. The other highest
      // slots start at -1 and the other lowest slots at Long.MAX_VALUE, so any later time can fill
      // them.
      stats.highest = new long[] {totalTimeRunningMS, -1, -1, -1};
      stats.lowest = new long[] {totalTimeRunningMS, Long.MAX_VALUE,
          Long.MAX_VALUE, Long.MAX_VALUE};
      connectionUsageMap.put(comment, stats);
    } else
    {
      stats.numberOfCalls++;
      stats.totalTimeRunningMS += totalTimeRunningMS;
      stats.totalTimeSleepingMS += totalTimeSleepingMS;
      // A new value goes into the first slot it beats, without shifting the others down, so the
      // arrays aren't sorted top-four lists. With runs 100, 50, 200, highest becomes {200, 50, -1,
      // -1} and lowest becomes {50, 200, MAX, MAX}: 200 replaced 100, which is lost.
      if (totalTimeRunningMS > stats.highest[0])
        stats.highest[0] = totalTimeRunningMS;
      else if (totalTimeRunningMS > stats.highest[1])
        stats.highest[1] = totalTimeRunningMS;
      else if (totalTimeRunningMS > stats.highest[2])
        stats.highest[2] = totalTimeRunningMS;
      else if (totalTimeRunningMS > stats.highest[3])
        stats.highest[3] = totalTimeRunningMS;
      if (totalTimeRunningMS < stats.lowest[0])
        stats.lowest[0] = totalTimeRunningMS;
      else if (totalTimeRunningMS < stats.lowest[1])
        stats.lowest[1] = totalTimeRunningMS;
      else if (totalTimeRunningMS < stats.lowest[2])
        stats.lowest[2] = totalTimeRunningMS;
      else if (totalTimeRunningMS < stats.lowest[3])
        stats.lowest[3] = totalTimeRunningMS;
    }
    return usageItem;
  }


  public DbConnectionUsageItem releaseConnection(DbConnection releaseThis)
    throws DatabaseException, DSBadStateException
  {
    // Refused unless running, so connections still held when the state leaves "Running" can't be
    // returned through here.
    if(!state.equals("Running"))
    {
      throw new DSBadStateException(24,
                                    "Operation failed because system is not in read-write mode");
    }

    ((DbConnectionJDBC)releaseThis).resetForRelease();
    DbConnectionUsageItem usageItem = null;

    // The entry is found by object identity with the released connection. If no entry matches,
    // nothing changes and null is returned.
    synchronized(thePool)
    {
      long currentTime = System.currentTimeMillis();
      for(int i = 0; i < thePool.size(); i++)
      {
        PoolObject nextObject= (PoolObject)thePool.get(i);
        if(nextObject.theConnection == (DbConnectionJDBC)releaseThis)
        {
          long totalTimeRunningMS = currentTime - nextObject.startTime;
          long totalTimeSleepingMS = nextObject.totalTimeSleepingMS;
          // Running time counts from startTime, which for a handed-off entry is the assignment
          // time. The sleep time is the value getConnection recorded.
          usageItem = updateServerStats(nextObject.comment, totalTimeRunningMS, totalTimeSleepingMS);

          boolean cleanTransaction = false;
          try {
            // Warnings are listed only when the system property is exactly "true". They are
            // cleared on every release either way, so they don't carry over to the next holder.
            if (System.getProperty("com.cymelia.docushare.db.EnableConnectionWarnings") != null && System.getProperty("com.cymelia.docushare.db.EnableConnectionWarnings").equals("true")) {
              SQLWarning w = ((DbConnectionJDBC)releaseThis).getConnection().getWarnings();
              int warningCountOnThisConnection = 0;
              while (w != null) {
                logger.info("DatabaseJDBC.releaseConnection on connection " + ((DbConnectionJDBC)releaseThis).getConnection() + ": " + w + ".  Message: " + w.getMessage() + ", errorCode: " + w.getErrorCode() + ", sqlState: " + w.getSQLState());
                warningCountOnThisConnection++;
                w = w.getNextWarning();
              }
              logger.info("DatabaseJDBC.releaseConnection on connection " + ((DbConnectionJDBC)releaseThis).getConnection() + ": This connection held " + warningCountOnThisConnection + " warnings.");
            }
            ((DbConnectionJDBC)releaseThis).getConnection().clearWarnings();
          } catch (SQLException we) {
            logger.info("DatabaseJDBC.releaseConnection: got this exception enumerating warnings: " +  we.getClass().getName() + " with message " + we.getMessage());
          }
          // get autoCommit to see if we can reset the connection instead of closing it
          // based on transactions open that did not get committed
          try {
            // cleanTransaction stays false if getAutoCommit throws, so an unreadable connection is
            // treated like one with an open transaction and dropped.
            cleanTransaction = ( (DbConnectionJDBC) releaseThis).getConnection().getAutoCommit();
          }
          catch (SQLException sqle) {
          }

          if (!cleanTransaction) {
            // Up to 10 close attempts with 500 ms between them; the sleep is skipped on the last
            // two attempts. At worst that is 8 sleeps, 4000 ms, all while holding the pool lock.
            int tries = 10;
            long sleeptime = 500;
              logThisError("DatabaseJDBC.releaseConnection: Closing connection with incomplete transaction, holder=" +  nextObject.holder + ", comment=" + nextObject.comment);
              // The connection is detached from the entry before closing, so it is never handed
              // out again. The next ensureValidConnection on this entry opens a replacement.
              nextObject.theConnection = null;
              nextObject.comment = "(dropped uncommitted connection)";
              while (tries-- > 0) {
                try {
                  ( (DbConnectionJDBC) releaseThis).close();
                  break;
                }
                catch (Exception e2) {
                  logThisError(
                      "Got this Exception on try # " + tries +
                      " in releaseConnection: " + e2.getClass().getName() +
                      " with this message: " + e2.getMessage());
                  if (tries > 1) {
                    try {
                              Thread.currentThread().sleep(sleeptime);
                    }
                    catch (InterruptedException e) {}
                  }
                  else {
                    logThisError(
                        "Failed to close connection with incomplete transaction, continuing anyway.");
                  }
                }
              }
          }
          else {
            nextObject.comment = "(unknown caller)";
          }

          nextObject.holder = "nobody";
          nextObject.isAllocated = false;
          // startTime now marks the release time, which the timeout trace uses when it reports how
          // long an entry has been in its current state.
          nextObject.startTime = currentTime;
          nextObject.currentQuery = null;
          /*
           * Tell someone else about our vacancy if we have one.
           */
          if ((sleeperList.size() > 0) && (!nextObject.isAllocated))
          {
            /*
             * Make sure the connection is valid, set it up for the first
             * sleeper and wake the sleeper.
             */
            if (ensureValidConnection(nextObject))
            {
              Thread firstSleeper = (Thread) sleeperList.get(0);

              nextObject.isAllocated = true;
              nextObject.startTime = currentTime;
              nextObject.comment = "#assigned";
              nextObject.currentQuery = nextObject.theConnection.currentQuery;
              nextObject.holder = firstSleeper.getName();
              nextObject.totalTimeSleepingMS = 0;
              if (isLogTraceLevel())
              {
                logThisTrace("DatabaseJDBC.releaseConnection: AWAKENING sleeper thread " +
                                 firstSleeper.getName());
              }
              // Remove this guy from the list of sleepers.
              sleeperList.remove(0);
              /*
               * Set the pool object for that sleeper to find when he wakes.
               */
              releasedToSleeper.put(firstSleeper.getName(), nextObject);
              firstSleeper.interrupt();
            }
            else
            {
              // If revalidation fails, the entry stays free and is marked "LOST CONNECTION". The
              // queued thread stays queued until another release, a retry or its own timeout.
              nextObject.holder = "LOST CONNECTION";
              if (isLogTraceLevel())
              {
                logThisTrace("DatabaseJDBC.getConnection: Release found the connection dropped, marking it and going on.");
              }
              System.err.println("DatabaseJDBC.getConnection: Release found the connection dropped, marking it and going on.");
            }
          }
        } // If pool object and connection are the same.
      }  // Looking for the connection in the pool.
    } // the synch block.
    // null when the connection was not found in the pool.
    return usageItem;
  }

  /**
   * This gets rid of it.
   * @param releaseThis DbConnection - the object to release.
   * @throws DatabaseException
   * @throws DSBadStateException
   */
  public void releaseUnpooledConnection(DbConnection releaseThis)
    throws DatabaseException, DSBadStateException
  {
    // Closes a connection obtained through getUnpooledConnection. A pooled connection passed here
    // is detected by identity and refused with INVALID_REQUEST before anything is closed.
    if(!state.equals("Running"))
    {
      throw new DSBadStateException(24,
                                    "Operation failed because system is not running");
    }

    ((DbConnectionJDBC)releaseThis).resetForRelease();

    /*
     * Refuse to release a pooled connection as an unpooled one.
     */
    if (thePool != null)
    {
      synchronized(thePool)
      {
        for(int i = 0; i < thePool.size(); i++)
        {
          PoolObject nextObject= (PoolObject)thePool.get(i);
          if(nextObject.theConnection == (DbConnectionJDBC)releaseThis)
          {
            throw new DatabaseException(DSException.INVALID_REQUEST,
                "Trying to release a pooled connection with the unpooled release.");
          }
        }
      }
    }

    // Closes the underlying JDBC connection directly. A close failure is logged and not rethrown.
    try
    {
      ((DbConnectionJDBC)releaseThis).getConnection().close();
    }
    catch (Exception e)
    {
      logThisError("Continuing after close failed for unpooled connection: " + e.getClass().getName() +
                         " with this message: " + e.getMessage());
    }
  }

  /**
   * Routine to dump out the pool for debugging purposes.
   */
  private void poolDumper()
  {
    if(logger != null)
    {
      // The header goes through the logger when one exists, but the entry lines always go to
      // standard output, and only allocated entries are listed.
      logThisInfo("++++ DatabaseJDBC.poolDumper: here are the " + thePool.size() +
                        " elements in pool: ++++++++++++++++++++++");
    }
    else
    {
      System.out.println("++++ DatabaseJDBC.poolDumper: here are the " + thePool.size() +
                         " elements in pool: ++++++++++++++++++++++");
    }

    for (int i = 0; i < thePool.size(); i++)
  {
    PoolObject p = (PoolObject)thePool.get(i);
    if (p.isAllocated == true)
    {
        System.out.println("  " + p.holder + ", " + p.startTime + ", " + p.comment);
      }
    }

      return;
    }

  /**
   * Routine to dump out the sleeperList for debugging purposes.
   */
  private void sleeperDumper()
  {
    if(logger != null)
    {
      // Lists queued threads by name in the order releaseConnection will serve them.
      logThisInfo("++++ DatabaseJDBC.sleeperDumper: here are the " +
                        sleeperList.size() +
                        " elements in sleeperList: ++++++++++++++++++++++");
    }
    else
    {
      System.out.println("++++ DatabaseJDBC.sleeperDumper: here are the " + sleeperList.size() +
                         " elements in sleeperList: ++++++++++++++++++++++");
    }


    for (int i = 0; i < sleeperList.size(); i++)
    {
      if(logger != null)
      {
        logThisInfo( "  " + ((Thread)sleeperList.get(i)).getName());
      }
      else
      {
        System.out.println( "  " + ((Thread)sleeperList.get(i)).getName());
      }
    }

    return;
  }

  /**
   * This sets up the pool of database connections.
   * @throws DatabaseException
   * @throws DSInvalidLicenseException
   */
  private void setupPool()
    throws DatabaseException, DSInvalidLicenseException
  {
    int poolSize;
    // Without pool management the pool is filled to poolSize at once. With it, filling starts at
    // minPoolSize, and getConnection grows the pool on demand up to poolSize.
    if (!b.getEnablePoolManagement())
    {
      poolSize = b.getPoolSize();
    }
    else
    {
      poolSize = b.getMinPoolSize();
    }
    setupPool(poolSize);
    return;
  }

  /*
   * Sets up the pool with the given number of connections; 0 means as many
   * as can be had.  Non-fatal if we can't get any at all.
   */
  private void setupPool(int poolSize)
    throws DatabaseException, DSInvalidLicenseException
  {

    // First of all, the pool should be empty.  We check.
    if (thePool.size() != 0 )
    {
      // A non-empty pool is reported as fatal, but filling still goes on, and new entries are
      // appended after the existing ones.
      logThisFatal("DatabaseJDBC.setupPool found a non-empty pool!  Quit before we get in deeper.");
    }

    /*
     * Prevent any changes in the pool while we fill it.
     */
    synchronized(thePool)
    {
      int gotThisMany = 0;
      // Fills under the pool lock until poolSize connections exist. 0 means keep going until a
      // connection fails. The first failure or null ends the fill without an exception: with
      // poolSize 5 and a failure on the third attempt, the pool holds 2 entries.
      while (true)
      {
        Connection nextConnection = null;
        try
        {
          nextConnection = getRealConnection(b);
        }
        catch(Exception e)
        {
          logThisError("DatabaseJDBC.setPool has failed to establish a connection, getting this exception: " +
                       e.getClass().getName() + " with this message: " + e.getMessage() +
                       ".  setupPool successfully got this many, leading up to this: " + gotThisMany +
                       ".  Continuing with what we got.");
        }
        if(nextConnection == null)
        {
          return;
        }
        thePool.add(new PoolObject(new DbConnectionJDBC(nextConnection, logger, b, serverID)));

        gotThisMany++;
        if (poolSize != 0)
        {
        if (gotThisMany == poolSize)
        {
          break;
        }
      }
      }
    } // sync
      return;
    }

  /**
   * Run commands placed onto the db startupDatabaseCommands list within the
   * db props bean.
   */
  private void runStartupDatabaseCommands()
  {
     String[] commands = b.getStartupDatabaseCommands();
     // Nothing runs when the list is empty or its first entry is null or empty. Otherwise every
     // command is run in order on one fresh connection.
     if (!((commands.length != 0 && commands[0] != null) &&
        commands[0].length() != 0))
     {
       // nothing to run.
       return;
     }
     Connection c = null;
     Statement s = null;
     String substitutedCommand = null;
     try
     {
       c = getRealConnection(b);
       s = c.createStatement();
       for (String command : commands)
       {
         // Every literal "+database+" is replaced with the configured database name before
         // execution.
         substitutedCommand = command.replace("+database+", b.getDatabase());
         logThisInfo("DatabaseJDBC.runStartupDatabaseCommands: about to run this command: >" +
                        substitutedCommand + "<, having substituted '" + b.getDatabase() +
                        "' for '+database+'");
         s.executeUpdate(substitutedCommand);
         logThisInfo("DatabaseJDBC.runStartupDatabaseCommands: Completed running this command: >" +
             substitutedCommand + "<");
       }
     }
     catch(Exception e)
     {
       // The first failing command stops the rest, is logged with its substituted text, and is
       // swallowed. The statement and connection are closed in the finally block.
       logThisError("DatabaseJDBC.runStartupDatabaseCommands got this problem running " +
                      "this command: " +  substitutedCommand);
       e.printStackTrace();
     }
     finally
     {
       if (s != null)
       {
         try
         {
           s.close();
         }
         catch (SQLException sqle)
         {
           //ignore
         }
       }

       if (c != null)
       {
         try
         {
           c.close();
         }
         catch (SQLException sqle)
         {
           //ignore
         }
       }
     }
  }


  protected Connection getRealConnection(JDBCPropertyBean props) throws Exception
  {
    // Builds a connection from the bean's provider, driver, URL, database, user and password.
    return getRealConnection(props.getProviderName(), props.getDriver(),props.getUrl(),props.getDatabase(),
        props.getUser(),props.getPassword());
  }

  /**
   * Get a connection to the database.
   * @return Connection, or null for an unknown provider
   * @throws Exception
   */

  protected static Connection getRealConnection(String provider, String driver, String url, String databaseName,
                                                String username, String password)
                                                throws Exception
  {
    // Chooses how to connect by provider string. postgresql and MySQL connect with URL, user and
    // password only. An unrecognised provider returns null without throwing.
    if (provider.equals("postgresql"))
  {
    return DriverManager.getConnection(url,username,password);
  }
    else if (provider.equals("MySQL"))
  {
    Connection conn = DriverManager.getConnection(url,username,password);

    return conn;
  }
  else if (provider.equals("SQLServer") ||
           provider.equals("MSDE"))
    {
      Connection conn = null;
      // For this driver class name, the credentials go in a Properties object together with a
      // SelectMethod of "Cursor". The other SQLServer and MSDE drivers use the plain
      // three-argument call.
      if (driver.equals("com.microsoft.jdbc.sqlserver.SQLServerDriver"))
      {
        Properties connectionProps = new Properties();
        connectionProps.setProperty("User", username);
        connectionProps.setProperty("Password", password);
        connectionProps.setProperty("SelectMethod","Cursor");
        conn = DriverManager.getConnection(url, connectionProps);
      }
      else if (driver.equals("com.microsoft.jdbc.sqlserver.SQLServerDriver"))
      {
        Properties connectionProps = new Properties();
        connectionProps.setProperty("User", username);
        connectionProps.setProperty("Password", password);
        connectionProps.setProperty("SelectMethod","Cursor");
        conn = DriverManager.getConnection(url, connectionProps);
      }
      else if (driver.equals("com.cymelia.docushare.jdbc.sqlserver.SQLServerDriver"))
      {
        conn = DriverManager.getConnection(url, username, password);
      }
      else
      {
        conn = DriverManager.getConnection(url, username, password);
      }
      // Connections of the embedded-driver type are unlocked with the class constant before use.
      // The Oracle and DB2 branches do the same.
      if (conn instanceof ExtEmbeddedConnection )
      {
        ExtEmbeddedConnection embeddedCon = (ExtEmbeddedConnection)conn;
        embeddedCon.unlock(ddPassword);
      }
      if (conn != null)
      {
        // Only SQLServer and MSDE switch to databaseName by setCatalog. For the other providers
        // the URL alone decides which database is used.
        conn.setCatalog(databaseName);
      }
    return conn;
  }
    else if (provider.equals("Oracle"))
  {
    Connection conn = null;
    conn = DriverManager.getConnection(url,username,password);
      /*
       * Unlock embedded driver connections.
       */
      if( conn instanceof ExtEmbeddedConnection )
    {
      ExtEmbeddedConnection embeddedCon = (ExtEmbeddedConnection)conn;
      embeddedCon.unlock( ddPassword );
    }
    return conn;
  }
  else if (provider.equals("DB2"))
  {
    Connection conn = null;
    conn = DriverManager.getConnection(url,username,password);
/*
 * Unlock embedded driver connections.
 */
    if( conn instanceof ExtEmbeddedConnection )
  {
    ExtEmbeddedConnection embeddedCon = (ExtEmbeddedConnection)conn;
    embeddedCon.unlock( ddPassword );
  }
    return conn;
  }
  else
  {
    return null;
  }
  }

    /**
     * Get a connection to the database using the current config.
     * @return Connection
     * @throws Exception
     */
    public Connection getRealConnection()
    throws Exception
    {
       // Uses the current b, so it reflects the latest setConfig or updateConfig.
       return (getRealConnection(b));
    }

  /**
   * This is used by the MonitorAdapter to shut down the pool, closing all
   * the connections to the database.
   * @param forced boolean - not used.
   * @return boolean - false if a connection stayed busy until the wait
   * ran out.
   */
  public boolean shutdown(boolean forced)
  {

    // Blocks new getConnection requests while entries are drained. Queued threads are left in
    // sleeperList.
    allowConnections = false;

    // One wait budget, waitMS times 10, is shared by all entries and reduced by sleepTime on each
    // poll. With waitMS 30000 and sleepTime 500, at most 600 polls happen in total.
    int totalWaitTime = b.getWaitMS() * 10;
    int sleepTime = b.getSleepTime();

    boolean shutdownAll = true;
    for( int i = 0; i < thePool.size(); i++ )
  {
      PoolObject releaseThis = (PoolObject)thePool.get(i);
    if(releaseThis == null)
    {
        logThisError("Skipping empty pool object #" + i );
        continue;
      }

    /*
     * Wait for the connection to be released, up to the total wait time.
         */
    while( releaseThis.isAllocated && ( totalWaitTime > 0 ) )
  {
    try
        {
            Thread.currentThread().sleep(sleepTime);
        }
    catch (java.lang.InterruptedException ie)
    {
          // We either got interrupted or timed out, or we left.  Let the
          // clients take care of themselves.
        }
      totalWaitTime -= sleepTime;
    }

      /*
       * If we timed out above, stop here rather than closing connections
       * that are still in use.
         */
      if( releaseThis.isAllocated )
  {
            logThisFatal("DatabaseJDBC.shutdown: During shutdown, I timed out, waiting to shut " +
                            "something down");
                    shutdownAll = false;
        break;
    }

    /*
     * The connection may be null if setupPool never got all the way up.
         */
    if( (releaseThis.theConnection != null) &&
      (releaseThis.theConnection.getConnection() != null) )
    {
      try
            {
                releaseThis.theConnection.getConnection().close();
            }
        catch (Exception e)
          {
                logThisError("Continuing after close failed for connection #" + i + e.getClass().getName() +
                                 " with this message: " + e.getMessage());
        }
      }
    else
    {
        logThisError("Skipping close on empty connection, #" + i );
      }
    }

    synchronized(thePool)
  {
    // The pool is emptied under the lock on both the success and timeout paths. allowConnections
    // is then restored, so a following setupPool starts from an empty pool.
    thePool.clear();
    }

    allowConnections = true;
    return shutdownAll;
  }

      /**
       * This set the log level of the component.
       * @param logger DSLogger
       * @param theLogLevel String
       */


      private void setLogLevel(DSLogger logger, String theLogLevel)
      {
          // Matches level names without regard to case, so "debug" and "DEBUG" both set DEBUG. An
          // unrecognised name leaves the logger's level unchanged.
          String logLevel = theLogLevel.toUpperCase();
          if (logLevel.equals("DEBUG"))
          {
            logger.setLevel(DSPriority.DEBUG);
          }
          else if (logLevel.equals("TRACE"))
          {
            logger.setLevel(DSPriority.TRACE);
          }
          else if (logLevel.equals("INFO"))
          {
            logger.setLevel(DSPriority.INFO);
          }
          else if (logLevel.equals("WARN"))
          {
            logger.setLevel(DSPriority.WARN);
          }
          else if (logLevel.equals("ERROR"))
          {
            logger.setLevel(DSPriority.ERROR);
          }
          else if (logLevel.equals("FATAL"))
          {
            logger.setLevel(DSPriority.FATAL);
          }
          else if (logLevel.equals("LETHAL"))
          {
            logger.setLevel(DSPriority.LETHAL);
          }
      }

  /**
   * Each logThis helper returns without effect when no logger exists, as after the minimal
   * constructor.
   */
  private void logThisError( String outputString)
    {
      if (logger == null)
      {
        return;
      }
      logger.error(outputString);
      return;
    }

    private void logThisInfo( String outputString)
      {
        if (logger == null)
        {
          return;
        }
        logger.info(outputString);
        return;
      }


  private void logThisTrace( String outputString)
    {
      if (logger == null)
      {
        return;
      }
      logger.trace(outputString);
      return;
    }

  private void logThisDebug( String outputString)
      {
        if (logger == null)
        {
          return;
        }
        logger.debug(outputString);
        return;
      }


    protected void logThisFatal( String outputString)
      {
        if (logger == null)
        {
          return;
        }
        logger.fatal(outputString);
        return;
      }

    /**
     * Returns false without a logger, so callers skip building trace messages.
     */
    private boolean isLogTraceLevel ()
      {
        if (logger == null)
        {
          return false;
        }
        return logger.isTraceEnabled();
    }

    /**
     * Same pattern as isLogTraceLevel, for the debug level.
     */
    private boolean isLogDebugLevel ()
    {
      if (logger == null)
      {
        return false;
      }
      return logger.isDebugEnabled();
    }

}
