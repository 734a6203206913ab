package com.cymelia.docushare.impl.server;
import com.cymelia.docushare.DSApplicationEventDataDescription;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLicenseCodes;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.authentication.AuthenticationService;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.content.ContentStore;
import com.cymelia.docushare.content.ContentStoreFactory;
import com.cymelia.docushare.conversion.ConversionServer;
import com.cymelia.docushare.db.Database;
import com.cymelia.docushare.db.DbClass;
import com.cymelia.docushare.db.DbFactory;
import com.cymelia.docushare.db.DbLinkDesc;
import com.cymelia.docushare.db.DbMembership;
import com.cymelia.docushare.directory.DirectoryService;
import com.cymelia.docushare.directory.DomainTable;
import com.cymelia.docushare.directory.impl.DomainTableImpl;
import com.cymelia.docushare.event.DSListener;
import com.cymelia.docushare.event.impl.JDKEventQImpl;
import com.cymelia.docushare.exporter.DSContentExporter;
import com.cymelia.docushare.impl.BackendServer;
import com.cymelia.docushare.impl.BackendSession;
import com.cymelia.docushare.impl.client.DSClientEventListenerProxyImpl;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.impl.util.EventLogger;
import com.cymelia.docushare.index.IndexServer;
import com.cymelia.docushare.ingester.impl.IngesterServiceImpl;
import com.cymelia.docushare.jobservice.DSBackgroundJobServiceImpl;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.MonitorException;
import com.cymelia.docushare.monitor.MonitorServiceControl;
import com.cymelia.docushare.monitor.ServiceStatus;
import com.cymelia.docushare.nxindexservice.NXIndexService;
import com.cymelia.docushare.property.DSMixinPropset;
import com.cymelia.docushare.recordsmgmt.DSRMEServer;
import com.cymelia.docushare.rmautoclassify.AutoClassifyService;
import com.cymelia.docushare.search.SearchServer;
import com.cymelia.docushare.subscription.impl.SubscriptionSvc;
import java.rmi.Remote;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Category;
import org.apache.log4j.Level;
import com.cymelia.docushare.impl.util.DSLevel;
import com.cymelia.docushare.impl.util.DSLogger;
import org.apache.log4j.Logger;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.authentication.AuthenticationUtilities;
import com.cymelia.docushare.db.DbConnection;
import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import com.cymelia.docushare.DSAuthenticationException;
import com.cymelia.docushare.DSBadStateException;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.conversion.ConversionException;
import com.cymelia.docushare.conversion.ConversionFactory;
import com.cymelia.docushare.conversion.service.ConversionFactorySpiImpl;
import com.cymelia.docushare.db.DbConnectionUsageItem;
import com.cymelia.docushare.db.DbConnectionUsageReport;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.notification.DSResourceEvent;
import com.cymelia.docushare.impl.SessionInfoBean;
import java.util.Locale;
import com.cymelia.docushare.authentication.AuthenticationException;
import com.cymelia.docushare.authentication.AuthenticationFactory;
import com.cymelia.docushare.authentication.AuthenticationServer;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.directory.DirectoryFactory;
import com.cymelia.docushare.directory.DirectoryServer;
import java.util.Iterator;
import com.cymelia.docushare.db.DbOwnedContentItem;
import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAdminPrivilegeException;
import com.cymelia.docushare.DSLicenseException;
import com.cymelia.docushare.db.DbQueueInfo;
import com.cymelia.docushare.event.DSEventBatch;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.impl.client.DSClientEventListenerProxy;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSPropSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import com.cymelia.docushare.event.DSConfigEvent;
import com.cymelia.docushare.event.DSEventTriggerCommand;
import com.cymelia.docushare.event.DSFederationMemberEvent;
import com.cymelia.docushare.event.DSFederationUserEvent;
import com.cymelia.docushare.event.DSLoginEvent;
import com.cymelia.docushare.event.DSObjectEvent;
import com.cymelia.docushare.federated.DSSiteInfo;
import java.rmi.Naming;
import com.cymelia.docushare.db.DbClassLabels;
import com.cymelia.docushare.db.DbSimpleDocClassHelper;
import com.cymelia.docushare.license.DSLicense;
import com.cymelia.docushare.property.DSBooleanPropDesc;
import com.cymelia.docushare.property.DSMenuPropDesc;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import com.cymelia.docushare.DSUserLevels;
import com.cymelia.docushare.event.DSEventRemainingCapacity;
import com.cymelia.docushare.event.DSReceiverStatus;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;
import com.cymelia.docushare.db.DbEventObjEnvelope;
import com.cymelia.docushare.event.DSCustomEvent;
import com.cymelia.docushare.content.ContentStoreStats;
import com.cymelia.docushare.ingester.DSIngesterStats;
import com.cymelia.docushare.property.DSPropTypes;

public class BackendServerImpl extends AbstractBackendImpl implements BackendServer, IConfigurable, DSService, DSListener {

  private static Set<String> uiAppNames = new HashSet<String>(); // configured UI application names

  Database db;				 		// contentobject factory
  ContentStore contentStore;			// contentstore facade
  JDKEventQImpl jdkEventServer;			// event queue
  NXIndexService nxIndexService;		// index service implementation
  IngesterServiceImpl ingesterService;		// handles ingester config
  DSBackgroundJobServiceImpl backgroundJobService; 	// handles background job config
  AutoClassifyService autoClassifyService;        // AutoClasify service config
  SubscriptionSvc subscriptionService;        	// subscription service config

  private static long schemaVersion;

  // server components
  ConversionServer conversionServer = null;
  SearchServer  searchServer = null;
  IndexServer indexServer = null;
  MonitorServiceControl monitor = null;
  DSRMEServer rmeServer = null;

  private static BackendServerImpl theInstance = null;	// singleton server


  // caches holding, metadata about the system, which changes rarely
  public static Map<String, DbClass> classes = null;
  public static Map<String, DbLinkDesc> links = null;
  public static Map<String, DSMixinPropset> mixins = null;

  // server id
  public final DSServerID serverID;

  // user and group handles
  public DSHandle admin_handle = null;
  public DSHandle guest_handle = null;

  public DSHandle site_admin_handle = null;
  public DSHandle content_admin_handle = null;
  public DSHandle account_admin_handle = null;
  public DSHandle all_users_handle = null;
  public DSHandle registered_users_handle = null;
  public DSHandle minimum_users_handle = null;
  public DSHandle all_but_readonly_users_handle = null;

  // session table (weak references)
  private long sessionIDCount;
  private static final java.util.Set<BackendSession> sessionSet = new WeakHashSet();

  // membership cache/buffer
  private Map<DSHandle, DbMembership> memberships =
	  Collections.synchronizedMap(new HashMap<DSHandle, DbMembership>());

  // HashMap to hold (DSHandle(of user), DomainName(of user)) for users
  private HashMap<DSHandle, String> userDomainMap = new HashMap<DSHandle,String>();

  // HashMap to hold (DSHandle(of user), licensingLevel(of user)) for users
  private HashMap<DSHandle, String> userLevelMap = new HashMap<DSHandle,String>();

  // HashMap<String = domainName, HashMap<DSHandle(Guest AccountOfDomain), DSHandle(User AccountOfDomain)>
  private Map<String, Map<DSHandle, DSHandle>> domainPrincipals = new HashMap<String, Map<DSHandle,DSHandle>>();

  // HashMap to hold (DSHandle(of user), active status) for users
  private HashMap<DSHandle, Boolean> userIsActiveMap = new HashMap<DSHandle,Boolean>();

  // login lists
  private List<LongLivedLogin> longLivedLogins = null;
  private List<ShortLivedLogin> shortLivedLogins = null;
  private static Boolean listSynchronizer = new Boolean(true);
  private static final int guestMin = 5; // minimum number of guest users allowed
  private int guestLimit = guestMin;
  private int guestLimitExceeded = 0;

  //failed login tracking
  private Map<String, Integer> failedLoginMap = new HashMap<String, Integer>();
  private static Boolean failedLoginSynchronizer = new Boolean(true);

  // user instance counts
  private String [] userLevelsLicensed = null; // all licensed levels
  private Map<String, Integer> userLevelInstanceCounts = new HashMap<String, Integer>(); // userLevel:count
  private Boolean userInstanceCountSynchronizer = new Boolean(true);


  // user and group owned content (quota tracking)
  private Map<DSHandle, long[]> userOwnedContent = new HashMap<DSHandle, long[]>();
  private Map<DSHandle, long[]> usersEffectiveSizeQuota = new HashMap<DSHandle, long[]>();
  private Map<DSHandle, long[]> usersEffectiveCountQuota = new HashMap<DSHandle, long[]>();
  private Map<DSHandle, long[]> groupsEffectiveSizeQuota = new HashMap<DSHandle, long[]>();
  private Map<DSHandle, long[]> groupsEffectiveCountQuota = new HashMap<DSHandle, long[]>();

  private long totalOwnedContentCount = -1; // tracks all the content that is in docushare
  // -1 means the count is uninitialized

  private DSServerID moderatorID = null;
  public Map<DSServerID, BackendServer> bservers = new HashMap<DSServerID, BackendServer>(); // backend servers this site knows about
  public static Boolean bserversSynchronizer = new Boolean(true);
  public Map<DSServerID, Boolean> remoteSiteStatus = new HashMap<DSServerID, Boolean>(); // 'true' if remote is up
  private List<RemoteServerThread> remoteServerThreads = new ArrayList<RemoteServerThread>();
  private Set<DSServerID> haveRemoteServerThread = new HashSet<DSServerID>(); // serverIDs that we already have a remote server thread for.

  private Set<DSServerID> fedMembers = null; // federation members according to the moderator

  // bookkeepers
  private boolean expired = true;
  private ExpirationWatcher watcher = null;
  private AccessTrackerThread accessTracker = null;
  private AuditTrackerThread auditTracker = null;
  private EventCleanupThread eventCleanup = null;
  private ReceiverHeartbeat receiverHeartbeatThread = null;
  private governorHeartbeat governorHeartbeatThread = null;
  protected ReleaseSessionThread releaseSessionThread = null;
  private Map<String, DSApplicationEventDataDescription> appEventsRegistry = null;

  // property beans
  public DSServerPropertyBean b = new DSServerPropertyBean();
  private DSCommonPropsBean commonPropsBean = new DSCommonPropsBean();
  private MimeTypesBean mimeBean = null;

  // content exporter
  private DSContentExporter contentExporter = null;

  // server logger
  public DSLogger logger = null;

  // whether to log around the event system
  private boolean doEventSystemLogging = true;

  // system feature flags
  private static Set<String> canBeRecord = null;
  private static boolean systemHasRecords = false;
  private static boolean systemHasSpaces = false;
  private static boolean systemHasQuotas = false;
  private static boolean systemHasClassifications = false;
  private static boolean systemHasAutoRoutingIDs = false;

  // some metadata to keep track
  private String state="Unknown";
  private String mode = "ReadWrite";
  public Logger eLogger=null;

  private int licenseLimitPercentageAlert;

  public static synchronized BackendServerImpl getInstance() throws DSException {
    if (theInstance != null) return theInstance;

    try {
      theInstance = new BackendServerImpl();
      return theInstance;
    } catch (Exception e) {
      throw new DSException(DSException.INIT_FAILED, e);
    }
  }

  private BackendServerImpl() throws DSException {

    // set up logging
    logger = DSLogger.getInstance(BackendServerImpl.class);
    logger.setLevel(Level.DEBUG); // log everything until the configured level is applied
    // get root logger
    Category root = Logger.getRoot();
    Enumeration appenders = root.getAllAppenders();
    // if there are no appenders, then set up basic confg
    if (!appenders.hasMoreElements()) {
      BasicConfigurator.configure();
    }

    // check license expiration
    expired = isExpired(null);

    // find configuration location
    if (System.getProperty("com.cymelia.docushare.install") == null) {
      logger.fatal("HOLD THE WORLD!!!!!.  The System property 'com.cymelia.docushare.install' isn't SET!!!!");
      System.exit(-1);
    }

    // session id count
    sessionIDCount = 0;

    // get server id and group handles
    try {
      serverID = new DSServerID(parseServerID(DSConnect.lookup("DSServer", ServiceLocator.OPS)));
      logger.info("This is my serverID: " + serverID);

      admin_handle = new DSHandle("User", 2L, serverID);
      guest_handle = new DSHandle("User", 1L, serverID);

      site_admin_handle = new DSHandle("Group", 1L, serverID);
      content_admin_handle = new DSHandle("Group", 2L, serverID);
      account_admin_handle = new DSHandle("Group", 3L, serverID);
      all_users_handle = new DSHandle("Group", 4L, serverID);
      registered_users_handle = new DSHandle("Group", 5L, serverID);
      minimum_users_handle = new DSHandle("Group", 6L, serverID);
      all_but_readonly_users_handle = new DSHandle("Group", 7L, serverID);

      // now that we're close to having a server up and running... get the licensing watcher thread going
      Date[] range = getEffectiveDate();
      watcher = new ExpirationWatcher(range[0], range[1], this);
      watcher.start();

      // setup login lists
      longLivedLogins = new ArrayList<LongLivedLogin>();
      shortLivedLogins = new ArrayList<ShortLivedLogin>();
      guestLimitExceeded = 0; // haven't exceeded the limit yet
      guestLimit = DSLicenseCodes.LIMIT_VALUE_UNLIMITED;
      if (guestLimit < guestMin) {
        guestLimit = guestMin; // if license is configured to allow fewer than guestMin, go ahead allow gestMin.
      }
      if (logger.isDebugEnabled()) {
        logger.debug("BackendServerImpl initial guest limit = " + guestLimit);
      }

      // licensed user levels
      userLevelsLicensed = getLicensedUserLevels();

      // load config
      String configFileName = DSUtil.getConfigLocation("DSServerProperties.properties");

      // load server properties
      b.load(configFileName);

      // now make sure log4j is configured for the level of loggin requested
      setLogLevel(logger, b.getLogLevel());

      // configure loggin directly to a log file, since it's so often useful we have a special known
      // log file name and log lines will be individually flushed to disk.
      String sLogDirect = b.getLogDirect();
      if ((sLogDirect != null) && (sLogDirect.equalsIgnoreCase("true"))) {
        String sLogFile = b.getLogFileName();
        if (null == sLogFile) { sLogFile = "DSServerDirect.log"; }
        logger.info ("Logging direct to " + sLogFile);
        startupLogging(sLogFile, b.getLogLevel());
      }
      else {
        logger.info ("Not logging direct");
      }

      // setting up Event logging
      if (b.getenableEventsLog()){
        eLogger = new EventLogger(b.getEventLogMaxFileSize(),b.getEventLogMaxBackupIndex()).getLogger();
        logger.info("Event log start");
      }

      // setup commands handled by one client at a time
      String[] runAloneOverrideCommands = b.getRunAloneOverrideCommands();
      for (int i = 0; i < runAloneOverrideCommands.length; i++) {
        com.cymelia.docushare.impl.server.DSAPICommand.addMustRunAlone(runAloneOverrideCommands[i]);
      }

      // configured UI application names
      String[] configuredUIAppNames = b.getUIAppNames();
      for (int i = 0; i < configuredUIAppNames.length; i++) {
        uiAppNames.add(configuredUIAppNames[i]);
      }

      // now propagate the log level up to everything in this server.
      // this one is the catchall that will hit anything in com.cymelia.docushare
      Logger loggerAll = Logger.getLogger("com.cymelia.docushare");
      loggerAll.setLevel(Level.toLevel(b.getLogLevel()));

      // determine whether to do logging around the event system.
      doEventSystemLogging = b.getEnableEventSystemLogging();

      // load commonProps
      String commonConfigFileName = DSUtil.getConfigLocation("DSCommon.properties");
      logger.info("This is my config: " + commonConfigFileName);

      commonPropsBean.configByDomain(isLicensed(DSLicenseCodes.HOSTED_SERVICE));
      String[] beanFiles = getCommonBeanFiles(commonConfigFileName); // multi-aware
      int loaded = 0;
      for (int i = 0; i < beanFiles.length; i++) {
        if (logger.isDebugEnabled()) {
          logger.info("About to load this common props file: " + beanFiles[i]);
        }
        try {
          commonPropsBean.load(beanFiles[i]);
          loaded++;
        } catch (Exception e1) {
          logger.info("Server initialization: Failed loading " + beanFiles[i] + ", continuing to remaining files.");
        }
      }
      if (loaded == 0) {
        logger.fatal("Server init problem, could not load any common props.");
        throw new DSException(DSException.INIT_FAILED, "Could not load any common props.");
      }

      // we need to register admin, guest using system domain
      userDomainMap.put(admin_handle, getSystemDomain());
      userDomainMap.put(guest_handle, getSystemDomain());
      userLevelMap.put(guest_handle, "anonymous");

      // mimetypes
      XMLMimeTypesPropertyDatastoreImpl store = new XMLMimeTypesPropertyDatastoreImpl();
      String mimeConfigFileName = DSUtil.getConfigLocation("MimeTypes.xml");
      mimeBean = store.getMimeTypesBean(mimeConfigFileName);

      // export this server for RMI, on a fixed port in firewall mode
      String sFirewall = System.getProperty("com.cymelia.docushare.rmi.firewall");
      if (sFirewall != null && sFirewall.equalsIgnoreCase("true")) {
        String sPort = System.getProperty("com.cymelia.docushare.rmi.proxyport.backendserver");
        int iPort = Integer.parseInt(sPort);
        System.out.println("**** starting in firewall mode with port " + iPort + " ****");
        UnicastRemoteObject.exportObject(this, iPort);
      } else {
        UnicastRemoteObject.exportObject(this, 0);
      }

      // expose ourself on OPS interface as DSServer
      bindTo("DSServer", 2, this);

      // expose our configurable interface
      CommonPropsIConfigurableImpl commonProps = new CommonPropsIConfigurableImpl(this);
      bindTo("Common", 2, commonProps);

      // expose our mimetypes file interface
      MimeTypesIConfigurableImpl mimeProxy = new MimeTypesIConfigurableImpl(this);
      bindTo("mimetypes", 2, mimeProxy);

      // standby, booting
      state = "Booting";
      bindTo("DSServer", 1, this);


      // content exporter
      try {
        contentExporter = DSContentExporter.getExporter(logger);
        if (logger.isInfoEnabled()) {
          logger.info("Server initialization: Got a content exporter");
        }
      } catch (Exception e) {
        contentExporter = null;
        logger.error("Could not get a content exporter, going on without one.", e);
      }

      // content store, event queue
      contentStore = ContentStoreFactory.getContentStore(this);
      jdkEventServer = new JDKEventQImpl();

      // database
      db = DbFactory.getDatabase(b.getDBClassname());
      db.setServerID(serverID);
      db.setPermissionBitMode(commonPropsBean.getThreePermissionMode());

      // authentication
      if (AuthenticationService.getState().equals("Not Running")) {
        AuthenticationService.initialize();
      }

      // directory
      if (DirectoryService.getState().equals("Not Running")) {
        DirectoryService.initialize();
      }

      // indexing service
      nxIndexService = NXIndexService.getNXServer(this);

      // ingester service
      ingesterService = IngesterServiceImpl.getIngester(this);

      // background job service
      backgroundJobService = DSBackgroundJobServiceImpl.getBackgroundJobService(this);

      // Auto Classify Rule Service
      autoClassifyService = AutoClassifyService.getAutoClassifyServer(this);

      // subscription service
      subscriptionService = com.cymelia.docushare.subscription.impl.SubscriptionSvc.getSubscriptionService(this);

      // propagate constants in
      jdkEventServer.setConstants(commonPropsBean);

      // get a handle to system domain name
      if (commonPropsBean.systemDomainName() == null) {
        if (logger.isInfoEnabled()) {
          logger.info("Common props needs system domain name update.");
        }
        // we need to get what the system domain name is.
        DomainTable dt = new DomainTableImpl();
        // get the set of all domains
        String[] domainNames = getInternalDomainNames();
        // find the system domain.
        for (int i = 0; i < domainNames.length; i++) {
          if (dt.isSystem(domainNames[i])) {
            // this is the system domain name, so update commonProps with it.
            commonPropsBean.updateSystemDomainName(domainNames[i]);
            try {
              this.justUpdateCommonConfig(commonPropsBean);
            } catch (Exception e) {
              throw new DSException(e);
            }
            if (logger.isInfoEnabled()) {
              logger.info("Successfully updated common props with this system domain name: " + commonPropsBean.systemDomainName());
            }

            // done looking for system domain.
            break;
          }
        }
      }

      // percentage threshold for license limit alerts
      licenseLimitPercentageAlert = b.getLlicenseLimitPercentageAlert();

      state = "Initialized";

    } catch (Exception e) {
      logger.fatal("FAILED INITIALIZATION, system could not get started.  Got this exception in BackendServerImpl constructor: " + e.getClass().getName() + " with this message: " + e.getMessage());

      throw new DSException(DSException.INIT_FAILED, e);
    }

  }


    private void bindTo(String server, int type, Remote o) throws DSException {
    try {
      if (logger.isInfoEnabled()) {
        logger.info("Binding this server's >" + server + "< as type >" + ServiceLocator.type(type) +
        "< via DSConnect");
      }
      DSConnect.export(server, type, o);
    } catch (Exception e1) {
      logger.fatal("Server already bound.  Assure that you do no have a configuration error in which the monitor configuration and amber configuration have a mismatch in the area of in-process DSServer");
      throw new DSException(DSException.INIT_FAILED, "Server already bound.  Assure that you do no have a configuration error in which the monitor configuration and amber configuration have a mismatch in the area of in-process DSServer", e1);
    }
  }
  private void bindTo(String url, Remote o) throws DSException {
    try {
      if (logger.isInfoEnabled()) {
        logger.info("Binding this server's url via DSConnect with url >" + url + "<");
      }
      DSConnect.export(url, o);
    } catch (Exception e1) {
      logger.fatal("Server already bound.  Assure that you do no have a configuration error in which the monitor configuration and amber configuration have a mismatch in the area of in-process DSServer");
      throw new DSException(DSException.INIT_FAILED, "Server already bound.  Assure that you do no have a configuration error in which the monitor configuration and amber configuration have a mismatch in the area of in-process DSServer", e1);
    }
  }

  private static String parseServerID(String name) {
    // format is scheme://hostname/objectname
    int pastSlashSlash = name.indexOf("//") + "//".length();
    int slash = name.indexOf("/", pastSlashSlash);
    String candidate = name.substring(pastSlashSlash, slash);

    // strip the default RMI port
    if (candidate.indexOf(":1099") != -1)
      candidate = candidate.substring(0, candidate.indexOf(":1099"));

    return candidate;
  }

  /**
   * Starts the server.  Programmatically getting to the backendserver you
   * bootstrap from "DSServer", type 0.  This will grant you a backendserver
   * instance from which you can start a backend session.
   *
   * @param sPassword System-level password.
   * @param ssStartState Requested start state.
   * @return boolean true when successfully started.
   * @exception DSException When server cannot start up.
   */
  @Override
  public boolean startService(String sPassword,
                              ServiceStatus ssStartState
      ) throws DSException, MonitorException {

    if (!sPassword.equals("123"))
       return false;

    state = "Starting";

    // get everything bound via DSConnect
    try {

      if (logger.isInfoEnabled()) {
        logger.info("Binding this server ops interface via DSConnect with service name >DSServer< type >0<");
      }
      DSConnect.export("DSServer", ServiceLocator.OPS, this);
      if (logger.isInfoEnabled()) {
        logger.info("Binding this server ops interface via DSConnect with service name >DocuShare< type >0<");
      }
      DSConnect.export("DocuShare", ServiceLocator.OPS, this);
    } catch (Exception e) {
      logger.error("Got this exception in 'startService': " + e.getClass().getName() + " with this message: " + e.getMessage());
      return false;
    }

    // application events registry
    appEventsRegistry = new HashMap<String, DSApplicationEventDataDescription>();

    state = "Running";

    mode = ssStartState.getServiceSystemState();
    if ("ReadOnly".equals(mode)) {
      // read-only mode: reset failed login tracking
      failedLoginMap = new HashMap<String, Integer>();

    }

    // automatically update configuration information if appropriate
    if (isLicensed(DSLicenseCodes.NX) && ensureCPXAccessTrackingRequirements(b)) {
      try {
        // load config
        String configFileName = DSUtil.getConfigLocation("DSServerProperties.properties");
        b.store(configFileName);
      } catch (Exception e) {
        logger.error("BackendSessionImpl.startService: trouble updating after turning on access tracking, continuing anyway.  Got this exception: " + e.getClass().getName() + " with this message: " + e.getMessage());
      }
    }

    // guest site access is not allowed when the license disallows guest access
    if (isLicensed(DSLicenseCodes.DISALLOW_GUEST_ACCESS) &&
        commonPropsBean.getSiteAccess().equals("guest")) {
      throw new DSException(8, "Illegal common property setting:  common props set to Guest access, but the license disallows it");
    }

    // start access tracking
    if (b.getEnableAccessDataCapture() && accessTracker == null) {
      accessTracker = new AccessTrackerThread(b.getAccessFlushEveryMS(),
                                              b.getEnabledAccessOps(),
                                              b.getNumberOfAccessDaysToKeep(),
                                              b.getEnableAccessDataCapture(), this);
      accessTracker.start();
      logger.info("Access tracking is enabled for this instance of DocuShare");
    }

    // start governor heartheat thread
    governorHeartbeatThread = new governorHeartbeat(this);
    governorHeartbeatThread.start();

    // give a message
    if (!b.getEnableAccessDataCapture()) {
      logger.info("Access tracking is NOT enabled for this instance of DocuShare");
    }

    // start session killer thread
    releaseSessionThread = new ReleaseSessionThread(this);
    releaseSessionThread.start();

    // does the system have records and spaces in it?  if so then we want to
    // manage spaces and records behaviour.
    systemHasRecords = lookupRecords();
    systemHasSpaces = lookupSpaces();
    systemHasQuotas = lookupQuotas();
    systemHasClassifications = lookupClassifications();
    systemHasAutoRoutingIDs= lookupAutoRouting();
    schemaVersion = lookupSchemaVersion();
    int subscriptionEventMask = getSubscriptionEvents();

    updateSubscriptionEvents(subscriptionEventMask);

    if (logger.isTraceEnabled()) {
      logger.trace("Has records: " + systemHasRecords + ", spaces: " + systemHasSpaces + ", quotas: " + systemHasQuotas + ", classifications: " + systemHasClassifications + ", autorouting: " + systemHasAutoRoutingIDs + ", subscriptions: " + (subscriptionEventMask != 0));
    }

    // clear the current identity to group membership cache.
    clearDbMembershipCache();

    // start the event cleanup thread
    eventCleanup = new EventCleanupThread(this);
    eventCleanup.start();


    // start up jdk event named queues
    startNamedEventQueues();

    // audit tracking is needed for records or when audit capture is enabled
    if (systemHasRecords || b.getEnableAuditDataCapture()) {
      ensureAuditTracking();
    }

    // if I'm in a federation, I should listen to the moderator for federated events
    if (isLicensed(DSLicenseCodes.FEDERATION) && getModeratorID() != null) {
      DSServerID moderatorID = getModeratorID();
      if (isModerator()) {
        DSServerID[] members = getFederationMembers();

        for (int i = 0; i < members.length; i++) {
          if (!members[i].equals(moderatorID)) {
            BackendServer nextServer = null;
            try {
              nextServer = this.getRemoteServer(members[i]);
              if (nextServer != null) {
                nextServer.moderatorIsUp(this.getID()); // just tell the remote guy that we're up.
              }
              logger.trace("Just told this federation member site: " + members[i].toString() + " that I, " + (this.getID()).toString() + ", the moderator am up");
            } catch (Exception e) {
              // the member is likely not up; ignore failure to tell remote site
              logger.debug("Moderator not telling " + members[i].toString() + " that we're up, 'cause he's not up: " + e.getClass().getName() + " with message: " + e.getMessage());
            }
          }
        }
      }
      // listen to the events being emitted by our fed members if there are any.
      DSServerID[] ids = getFederationMembers();

      // sanity check.
      if (ids != null && ids.length > 0) {

        logger.trace("BackendServerImpl.startService: listening for federated events, because I'm a federation member and going operational");
        try {
          if (this.isModerator()) { // if you're moderator, use direct method.
            this.addEventListener(new DSClientEventListenerProxyImpl(this, 0), getFederationQueueNameFromServerID(this.getID()));
          } else { // if you're not moderator, use remote server object method.
            this.getRemoteServer(this.getModeratorID()).addEventListener(new DSClientEventListenerProxyImpl(this, 0), getFederationQueueNameFromServerID(this.getID()));
          }

          logger.trace("BackendServerImpl.startService: got my listener set up.  I guess the moderator was there.");
        } catch (Exception r) {
          logger.debug("BackendServerImpl.startService failed to contact moderator.  Could not install listener.  Proceeding anyway. modId=" + getModeratorID().toString() + ", exception " + r.getClass().getName() + " with message: " + r.getMessage());
        }
      } else {
        logger.trace("BackendServerImpl.startService: NOT listening for federated events, because I'm not in a federation");
      }
    }

      logger.trace("BackendServerImpl.startService: happy with startService and returning.");
    return true;

  }

	@Override
	public boolean startService(String sPassword, ServiceStatus ssStartState, DSCredential dsCredential)
			throws RemoteException, DSException, MonitorException
	{
		return startService(sPassword, ssStartState);
	}
	/**
	 * Clearing these fields makes the next use look the services up again; a bad password returns
	 * false and leaves them as they are.
	 */
	@Override
	public boolean serviceRestarted(String sPassword, String sServiceName)
	{
		try
		{
			if (!AuthenticationUtilities.validateCredential(sPassword))
			{
				return false;
			}
		}
		catch (AuthenticationException e)
		{
			return false;
		}
		// Drop the cached remote services so they get looked up again.
		searchServer = null;
		indexServer = null;
		conversionServer = null;
		if (logger.isInfoEnabled())
		{
			logger.info("This service was restarted: " + sServiceName);
		}
		return true;
	}
	@Override
	public boolean updateConfig(String sPassword, ServiceStatus ssServiceState, String sPreviousConfigDir)
			throws RemoteException, MonitorException, DSException
	{
		if (!AuthenticationUtilities.validateCredential(sPassword))
		{
			logger.warn("BackendServerImpl.updateConfig: Invalid access attempted");
			throw new MonitorException("Invalid access");
		}
		logger.info("BackendServerImpl.updateConfig: upgrading config files from backup at "
				+ (sPreviousConfigDir == null ? "(null)" : sPreviousConfigDir));
		try
		{
			// Each of the three upgrade steps below has its own catch, so a failure in one is
			// logged and the next still runs; only failures outside them, such as reading the
			// backup file here or the licence check, abort with a DSException.
			getCommonBeanFiles(sPreviousConfigDir + File.separator + "DSCommon.properties");
			if (isLicensed(DSLicenseCodes.HOSTED_SERVICE))
			{
				logger.info("Server config upgrade: WARNING: Upgrading only the main DSCommonProperties file and not the domain-specific files.  You will need to look for the old ones in "
						+ sPreviousConfigDir + " and merge by hand.  Sorry about that!");
			}
			String configFileName = DSUtil.getConfigLocation("DSCommon.properties");
			try
			{
				DSCommonPropsBean oldBean = new DSCommonPropsBean();
				String oldBeanFile = sPreviousConfigDir + File.separator + "DSCommon.properties";
				oldBean.load(oldBeanFile);
				DSCommonPropsBean newBean = new DSCommonPropsBean();
				// Build and version data come from the running installation.
				if (commonPropsBean.getBuildNumberLinux() != null)
				{
					newBean.setBuildNumberLinux(commonPropsBean.getBuildNumberLinux());
				}
				if (commonPropsBean.getBuildNumberSolaris() != null)
				{
					newBean.setBuildNumberSolaris(commonPropsBean.getBuildNumberSolaris());
				}
				if (commonPropsBean.getBuildNumberWin32() != null)
				{
					newBean.setBuildNumberWin32(commonPropsBean.getBuildNumberWin32());
				}
				if (commonPropsBean.getVersion() != null)
				{
					newBean.setVersion(commonPropsBean.getVersion());
				}
				if (commonPropsBean.getEdition() != null)
				{
					newBean.setEdition(commonPropsBean.getEdition());
				}
				if (commonPropsBean.getDatabaseCycleCount() != null)
				{
					newBean.setDatabaseCycleCount(commonPropsBean.getDatabaseCycleCount());
				}
				if (commonPropsBean.getPatchesInstalled() != null)
				{
					newBean.setPatchesInstalled(commonPropsBean.getPatchesInstalled());
				}
				newBean.setThreePermissionMode(commonPropsBean.getThreePermissionMode());
				// Site settings are carried over from the backup.
				newBean.setInstanceID(oldBean.getInstanceID());
				newBean.setDSFileOwnerGroup(oldBean.getDSFileOwnerGroup());
				newBean.setDSFileOwnerUser(oldBean.getDSFileOwnerUser());
				newBean.setSMTP_HOST(oldBean.getSMTP_HOST());
				newBean.setSMTP_PORT(oldBean.getSMTP_PORT());
				newBean.setSiteName(oldBean.getSiteName());
				newBean.setSiteDescription(oldBean.getSiteDescription());
				// The props threshold is reset to -1 rather than taken from the backup.
				newBean.setPropsThreshold(-1);
				newBean.setDs22Cookies(oldBean.getDs22Cookies());
				newBean.setDefaultLocale(oldBean.getDefaultLocale());
				newBean.setAccountAuthority(oldBean.getAccountAuthority());
				newBean.setGroupAuthority(oldBean.getGroupAuthority());
				newBean.setTrashExpiration(oldBean.getTrashExpiration());
				newBean.setEnableUndelete(oldBean.getEnableUndelete());
				newBean.setAdminEmail(oldBean.getAdminEmail());
				newBean.setSiteAccess(oldBean.getSiteAccess());
				newBean.setEnableSubscriptions(oldBean.getEnableSubscriptions());
				newBean.setRetainAllRecordVersions(oldBean.getRetainAllRecordVersions());
				newBean.setDefaultRMFilingMode(oldBean.getDefaultRMFilingMode());
				newBean.setRecordPresetPrecedence(oldBean.getRecordPresetPrecedence());
				newBean.setEnableArchiving(oldBean.getEnableArchiving());
				newBean.setEnableContextSearch(oldBean.getEnableContextSearch());
				newBean.setTimeIntervalForInactiveSessions(oldBean.getTimeIntervalForInactiveSessions());
				newBean.setFederationName(oldBean.getFederationName());
				newBean.setFederationDescription(oldBean.getFederationDescription());
				newBean.setFederatedRegistryAccess(oldBean.getFederatedRegistryAccess());
				// The job ticket setting is read and written with a null argument.
				newBean.setEnableJobTicket(oldBean.getEnableJobTicket(null), null);
				newBean.setIdleMinutes(oldBean.getIdleMinutes());
				newBean.setEnableGlyphScan(oldBean.getEnableGlyphScan());
				newBean.setMarket(oldBean.getMarket());
				newBean.setMaxHandlesInEvent(oldBean.getMaxHandlesInEvent());
				newBean.setCompanyBrand(oldBean.getCompanyBrand());
				// The backup's cycle count replaces the one copied from the running installation
				// above, when the backup has one to give.
				newBean.setDatabaseCycleCount(oldBean.getDatabaseCycleCount());
				newBean.setCheckACLOnAbstract(oldBean.getCheckACLOnAbstract());
				newBean.setShowACLOnManageAccess(oldBean.getShowACLOnManageAccess());
				newBean.setDisplayShowAll(oldBean.getDisplayShowAll());
				newBean.setMarket(oldBean.getMarket());
				newBean.setViewThumbnails(oldBean.getViewThumbnails());
				newBean.setViewContentMap(oldBean.getViewContentMap());
				newBean.setIllegalSpaceNameCharacters(oldBean.getIllegalSpaceNameCharacters());
				newBean.setMaxCPXDocumentByteCount(oldBean.getMaxCPXDocumentByteCount());
				newBean.setMaxDocuShareDocumentByteCount(oldBean.getMaxDocuShareDocumentByteCount());
				// High-capacity licences force the personal trashcan view on, whatever the backup
				// says.
				if (isLicensed(DSLicenseCodes.HIGH_CAPACITY))
				{
					newBean.setViewPersonalTrashcan(true);
				}
				else
				{
					newBean.setViewPersonalTrashcan(oldBean.getViewPersonalTrashcan());
				}
				// A null default login domain in the backup leaves the new bean's own default in
				// place.
				if (oldBean.getDefaultLoginDomain() != null)
				{
					newBean.setDefaultLoginDomain(oldBean.getDefaultLoginDomain());
				}
				// The new file is stored before the in-memory bean is swapped, so if storing fails
				// the running server keeps its current common properties and the event queue
				// constants are not touched.
				newBean.store(configFileName);
				commonPropsBean = newBean;
				// The event queue reads its constants from the common properties bean, so it must
				// be handed the new bean or it keeps the old values.
				jdkEventServer.setConstants(commonPropsBean);
				logger.info("BackendServerImpl.updateConfig: upgraded common props config");
			}
			catch (Exception e1)
			{
				logger.info("Server config upgrade: Failed updating " + configFileName + " from " + sPreviousConfigDir
						+ ", continuing after this exception: " + e1.getClass().getName() + " with this message: "
						+ e1.getMessage());
				e1.printStackTrace();
			}
			String serverBeanFileName = DSUtil.getConfigLocation("DSServerProperties.properties");
			try
			{
				DSServerPropertyBean oldServerBean = new DSServerPropertyBean();
				String oldServerBeanFile = sPreviousConfigDir + File.separator + "DSServerProperties.properties";
				oldServerBean.load(oldServerBeanFile);
				DSServerPropertyBean newServerBean = new DSServerPropertyBean();
				newServerBean.setDBClassname(oldServerBean.getDBClassname());
				newServerBean.setGuessFileType(oldServerBean.getGuessFileType());
				newServerBean.setDefaultMimeType(oldServerBean.getDefaultMimeType());
				// A backup log level other than DEBUG (compared ignoring case) is rewritten to
				// TRACE, so only DEBUG survives the upgrade unchanged. A null log level in the
				// backup throws here and abandons the whole server-properties step.
				if (!oldServerBean.getLogLevel().equalsIgnoreCase("DEBUG"))
				{
					newServerBean.setLogLevel("TRACE");
				}
				else
				{
					newServerBean.setLogLevel("DEBUG");
				}
				newServerBean.setAccessTrackInternalAccesses(oldServerBean.getAccessTrackInternalAccesses());
				newServerBean.setNumberOfAccessDaysToKeep(oldServerBean.getNumberOfAccessDaysToKeep());
				newServerBean.setAccessFlushEveryMS(oldServerBean.getAccessFlushEveryMS());
				newServerBean.setRemoteServerPingSleepTime(oldServerBean.getRemoteServerPingSleepTime());
				// Backups older than version 2 get access data capture turned on.
				if (oldServerBean.getVersionNumber() > 1)
				{
					newServerBean.setEnableAccessDataCapture(oldServerBean.getEnableAccessDataCapture());
				}
				else
				{
					newServerBean.setEnableAccessDataCapture(true);
				}
				// The stored file is always stamped version 2, so a second upgrade from it keeps
				// the backup's access data capture setting instead of forcing it on.
				newServerBean.setVersionNumber(2);
				newServerBean.setMinimumPasswordLength(oldServerBean.getMinimumPasswordLength());
				newServerBean.setMustContainAlpha(oldServerBean.getMustContainAlpha());
				newServerBean.setMustContainNumeric(oldServerBean.getMustContainNumeric());
				newServerBean.setMustContainPunctuation(oldServerBean.getMustContainPunctuation());
				newServerBean.setMustContainMixedCase(oldServerBean.getMustContainMixedCase());
				newServerBean.setMayReuseCurrentPassword(oldServerBean.getMayReuseCurrentPassword());
				newServerBean.setMayUseUsernameVariants(oldServerBean.getMayUseUsernameVariants());
				newServerBean.setChangePasswordAtFirstLogin(oldServerBean.getChangePasswordAtFirstLogin());
				newServerBean.setEnablePasswordLoginFailMax(oldServerBean.getEnablePasswordLoginFailMax());
				newServerBean.setFailedLoginMaxTries(oldServerBean.getFailedLoginMaxTries());
				newServerBean.setEnablePasswordAging(oldServerBean.getEnablePasswordAging());
				newServerBean.setPasswordAgeInterval(oldServerBean.getPasswordAgeInterval());
				newServerBean.setEnableAuditDataCapture(oldServerBean.getEnableAuditDataCapture());
				if (oldServerBean.getBeginHLTag() != null)
				{
					newServerBean.setBeginHLTag(oldServerBean.getBeginHLTag());
				}
				if (oldServerBean.getEndHLTag() != null)
				{
					newServerBean.setEndHLTag(oldServerBean.getEndHLTag());
				}
				newServerBean.setEnableRMSupplementalMarkings(oldServerBean.getEnableRMSupplementalMarkings());
				newServerBean.setEnabledAccessOps(oldServerBean.getEnabledAccessOps());
				newServerBean.setEnabledAuditOps(oldServerBean.getEnabledAuditOps());
				newServerBean.setEnableEventSystemLogging(oldServerBean.getEnableEventSystemLogging());
				newServerBean.setLongestBlockingTime(oldServerBean.getLongestBlockingTime());
				newServerBean.setEnableGovernorLogging(oldServerBean.getEnableGovernorLogging());
				newServerBean.setEnableGovernor(oldServerBean.getEnableGovernor());
				newServerBean.setEnableAffectedHandles(oldServerBean.getEnableAffectedHandles());
				newServerBean.setWaitAfterGCms(oldServerBean.getWaitAfterGCms());
				newServerBean.setRequiredPercentFreeMemory(oldServerBean.getRequiredPercentFreeMemory());
				newServerBean.setRegularRunnerThrottle(oldServerBean.getRegularRunnerThrottle());
				newServerBean.setEnableExclusiveWithinSet(oldServerBean.getEnableExclusiveWithinSet());
				newServerBean.setUIPatenceTime(oldServerBean.getUIPatienceTime());
				newServerBean.setGovernorHeartbeat(oldServerBean.getGovernorHeartbeat());
				newServerBean.setGovernorEventFullMargin(oldServerBean.getGovernorEventFullMargin());
				newServerBean.setGovernorEventBlockWriterMargin(oldServerBean.getGovernorEventBlockWriterMargin());
				newServerBean.setCommitEventMaxLatencyMS(oldServerBean.getCommitEventMaxLatencyMS());
				newServerBean.setUserSessionDemotionDuration(oldServerBean.getUserSessionDemotionDuration());
				newServerBean.setEmitAndBlockSleepTime(oldServerBean.getEmitAndBlockSleepTime());
				newServerBean.setEmitAndBlockBlockAtPercentFull(oldServerBean.getEmitAndBlockBlockAtPercentFull());
				// This value is overwritten further down by the backup's own handle count, so the
				// 10000 set here never reaches the stored file.
				newServerBean.setEmitAndBlockBlockAtHandleCount(10000);
				newServerBean.setRunAloneOverrideCommands(oldServerBean.getRunAloneOverrideCommands());
				newServerBean.setUIAppNames(oldServerBean.getUIAppNames());
				newServerBean.setenableEventsLog(oldServerBean.getenableEventsLog());
				newServerBean.setEventLogMaxFileSize(oldServerBean.getEventLogMaxFileSize());
				newServerBean.setEventLogMaxBackupIndex(oldServerBean.getEventLogMaxBackupIndex());
				newServerBean.setGovernorEventFullMargin(oldServerBean.getGovernorEventFullMargin());
				newServerBean.setGovernorEventBlockWriterMargin(oldServerBean.getGovernorEventBlockWriterMargin());
				newServerBean.setUserSessionDemotionDuration(oldServerBean.getUserSessionDemotionDuration());
				newServerBean.setEmitAndBlockSleepTime(oldServerBean.getEmitAndBlockSleepTime());
				newServerBean.setEmitAndBlockBlockAtPercentFull(oldServerBean.getEmitAndBlockBlockAtPercentFull());
				// Several emit-and-block and governor margin settings are copied twice in this
				// block; the later copy wins, which matters only for the handle count above.
				newServerBean.setEmitAndBlockBlockAtHandleCount(oldServerBean.getEmitAndBlockBlockAtHandleCount());
				newServerBean.setAttendedHandleThreshold(oldServerBean.getAttendedHandleThreshold());
				newServerBean.setQueuesNotWantingUnindexedProperties(oldServerBean.getQueuesNotWantingUnindexedProperties());
				newServerBean.setEventReceiverHeartbeat(oldServerBean.getEventReceiverHeartbeat());
				newServerBean.store(serverBeanFileName);
				b = newServerBean;
				// The new run-alone commands and UI application names are added to process-wide
				// sets and nothing here removes entries, so names from the previous config stay
				// registered until restart.
				String[] runAloneOverrideCommands = b.getRunAloneOverrideCommands();
				for (int i = 0; i < runAloneOverrideCommands.length; i++)
				{
					DSAPICommand.addMustRunAlone(runAloneOverrideCommands[i]);
				}
				String[] configuredUIAppNames = b.getUIAppNames();
				for (int i = 0; i < configuredUIAppNames.length; i++)
				{
					uiAppNames.add(configuredUIAppNames[i]);
				}
				logger.info("BackendServerImpl.updateConfig: upgraded DSServer config");
			}
			catch (Exception e2)
			{
				logger.info("Server config upgrade: Failed updating " + serverBeanFileName + " from "
						+ sPreviousConfigDir + ", continuing after this exception: " + e2.getClass().getName()
						+ " with this message: " + e2.getMessage());
				e2.printStackTrace();
			}
			try
			{
				logger.info("BackendServerImpl.updateConfig: about to update contentExporter config");
				// This step logs failures without a stack trace, unlike the two steps above.
				contentExporter.updateConfig(sPreviousConfigDir);
			}
			catch (Exception e3)
			{
				logger.info("Server config upgrade: Failed updating DSContentExporter config, continuing after this exception: "
						+ e3.getClass().getName() + " with this message: " + e3.getMessage());
			}
			// True is returned even when every upgrade step failed, since those failures are only
			// logged.
			return true;
		}
		catch (Exception e)
		{
			logger.error("BackendServerImpl.updateConfig got this exception updating config files from backup: "
					+ e.getClass().getName() + " with this message: " + e.getMessage());
			throw new DSException(e);
		}
	}
	@Override
	public boolean stopService(String sPassword) throws RemoteException, DSException, MonitorException
	{
		if (!AuthenticationUtilities.validateCredential(sPassword))
		{
			return false;
		}
		if (logger.isInfoEnabled())
		{
			logger.info("BackendServerImpl.stopService: called");
		}
		// Each helper thread is shut down and its field cleared, so a repeated stop call skips the
		// ones already stopped.
		if (watcher != null)
		{
			watcher.shutdown();
			watcher = null;
		}
		if (receiverHeartbeatThread != null)
		{
			receiverHeartbeatThread.shutdown();
			receiverHeartbeatThread = null;
		}
		if (accessTracker != null)
		{
			accessTracker.shutdown();
			accessTracker = null;
		}
		if (auditTracker != null)
		{
			auditTracker.shutdown();
			auditTracker = null;
		}
		if (eventCleanup != null)
		{
			eventCleanup.shutdown();
			eventCleanup = null;
		}
		if (governorHeartbeatThread != null)
		{
			governorHeartbeatThread.shutdown();
			governorHeartbeatThread = null;
		}
		BackendServerCleanup besc = new BackendServerCleanup();
		// Remote server threads are told to shut down but stay in the list, so a second stop call
		// shuts them down again.
		for (int i = 0; i < remoteServerThreads.size(); i++)
		{
			remoteServerThreads.get(i).shutdown();
		}
		appEventsRegistry = null;
		// The remaining cleanup runs on its own thread.
		Thread tBESC = new Thread(besc);
		tBESC.start();
		return true;
	}
	/**
	 * Unlike stopService, this only stops four helper threads and then ends the JVM with status
	 * -1; a bad password throws instead of returning false.
	 */
	@Override
	public void killService(String sPassword) throws RemoteException, DSException, MonitorException
	{
		if (!AuthenticationUtilities.validateCredential(sPassword))
		{
			throw new DSException(DSException.INVALID_CREDENTIALS);
		}
		if (logger.isInfoEnabled())
		{
			logger.info("BackendServerImpl.killService: called");
		}
		if (watcher != null)
		{
			watcher.shutdown();
			watcher = null;
		}
		if (accessTracker != null)
		{
			accessTracker.shutdown();
			accessTracker = null;
		}
		if (auditTracker != null)
		{
			auditTracker.shutdown();
			auditTracker = null;
		}
		if (eventCleanup != null)
		{
			eventCleanup.shutdown();
			eventCleanup = null;
		}
		System.exit(-1);
	}
	/**
	 * Pausing is never supported; this always returns false.
	 */
	@Override
	public boolean pauseService(String sPassword) throws RemoteException, DSException, MonitorException
	{
		return false;
	}
	@Override
	public ServiceStatus statusService(String sPassword) throws RemoteException, DSException, MonitorException
	{
		if (!AuthenticationUtilities.validateCredential(sPassword))
		{
			throw new DSException(DSException.INVALID_CREDENTIALS);
		}
		// The status reports the current state and mode fields as they stand, without locking.
		ServiceStatus ssReturn = new ServiceStatus("DSServer", state, mode);
		try
		{
			InetAddress ia = InetAddress.getLocalHost();
			ssReturn.setServiceHostName(ia.getHostName());
			ssReturn.setServiceHostAddress(ia.getHostAddress());
		}
		catch (UnknownHostException e)
		{
			// Status is returned without host data.
		}
		return ssReturn;
	}
	@Override
	public boolean canPause(String sPassword) throws RemoteException, DSException, MonitorException
	{
		return false;
	}
	/**
	 * Sets the mode directly, with no password check, no governor bracketing and no rescheduling,
	 * unlike changeState.
	 */
	public void changeLocalMode(String newMode)
	{
		mode = newMode;
	}
	@Override
	public boolean changeState(String sPassword, ServiceStatus ssNewState) throws RemoteException, DSException,
			MonitorException
	{
		if (!AuthenticationUtilities.validateCredential(sPassword))
		{
			return false;
		}
		try
		{
			// The mode change runs between the governor start and end calls; the finally block
			// ends the change even if the new state throws.
			governorStartChangeState(ssNewState);
			String oldMode = mode;
			mode = ssNewState.getServiceSystemState();
			// Leaving read-only mode clears the failed login counts.
			if (oldMode.equals("ReadOnly") && !mode.equals(oldMode))
			{
				failedLoginMap = new HashMap<>();
			}
		}
		finally
		{
			governorEndChangeState();
		}
		// Run after the governor change has ended, and skipped if the bracketed block throws.
		decideWhoToRun();
		return true;
	}
	@Override
	public DSCredential getCredential(String sPassword) throws RemoteException, DSException, MonitorException
	{
		if (!AuthenticationUtilities.validateCredential(sPassword))
		{
			throw new DSException(DSException.INVALID_CREDENTIALS);
		}
		return createCredential(admin_handle);
	}
	/**
	 * Hash and equality depend only on the server ID, so two instances with the same ID count as
	 * equal.
	 */
	@Override
	public int hashCode()
	{
		return serverID.hashCode();
	}
	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof BackendServerImpl)
		{
			return serverID.equals(((BackendServerImpl) obj).serverID);
		}
		return false;
	}
	/**
	 * Only an exact match on "07.00.00" is accepted; any other client API version, older or newer,
	 * is rejected with code 1120. A null version throws NullPointerException.
	 */
	@Override
	public void assureAPICompatibility(String clientAPIVersion) throws DSException
	{
		if (!clientAPIVersion.equals("07.00.00"))
		{
			throw new DSException(DSException.INCOMPATIBLE_API_RUNTIME,
					new StringBuilder().append("DocuShare server was given an API number of ").append(clientAPIVersion)
					.append(" but it requires an API version of ").append("07.00.00")
					.append(".  You need to recompile your application against the latest API jar files in order to run with this server")
					.toString());
		}
	}
	@Override
	public String getHost() throws DSException
	{
		try
		{
			return InetAddress.getLocalHost().getHostName();
		}
		catch (UnknownHostException e)
		{
			throw new DSException(DSException.HOSTNAME_PROBLEM, e.getMessage(), e);
		}
	}
	@Override
	public DSServerID getID() throws DSException
	{
		return serverID;
	}
	/**
	 * Synchronized so concurrent callers never get the same ID; the first ID handed out is 1, then
	 * 2, and so on.
	 */
	private synchronized long generateSessionID()
	{
		return sessionIDCount += 1L;
	}
	public DbConnection getConnection(String comment) throws DSException
	{
		return db.getConnection(comment);
	}
	public DbConnection getConnection(String comment, long startupTimeoutMS) throws DSException
	{
		return db.getConnection(comment, startupTimeoutMS);
	}
	public DbConnection getUnpooledConnection() throws DSException
	{
		return db.getUnpooledConnection();
	}
	private int releaseCount = 0;
  private int timesISaidThis = 0;
  private boolean emailHasSent = false;
  public DbConnectionUsageItem releaseConnection(DbConnection connection)
      throws DSException {
    // The check runs only on every eleventh release: the counter is compared and then incremented,
    // so it reaches 11 before resetting to 0, and the database limit query is skipped on the other
    // ten calls.
    if (releaseCount++ >= 10) {
      releaseCount = 0;
      double dbCurrentLimit = connection.databaseLimitExceeded();
      // Warns only while the used fraction exceeds 0.95 and at most ten times in the server's
      // life, since timesISaidThis is incremented on each passing check and never reset.
      if ((dbCurrentLimit > 0.95) && (timesISaidThis++ < 10)) {
        // Warn folks that their database is growing too large.
        try {
          DSResourceEvent event =
              new DSResourceEvent(getID(), 134217729, 8, false,
                  "Your DocuShare database has reached its limits",
                  "The DocuShare database has reached a point where it is at 95% of legally usable space.  It may begin to fail soon.  You will not be warned again.");
          // Each event gets a batch ID from the current time in milliseconds, as a batch of one
          // item at index 0.
          event.setBatchIDInfo(Long.toString(System.currentTimeMillis()), 0, 1);
          JDKEventQImpl.emitEvent(event);
        }
        catch (Exception e) {
          logger.error(
              "WARNING: Continuing after failure to send database limit "
                  + "notification message because of this exception: "
                  + e.getClass().getName() + " with this message: "
                  + e.getMessage());
        }
        // Above 0.97 the system is switched to read-only on a separate thread; canSetReadonly lets
        // only one such thread start until resetReadonlyInProgress clears the flag.
        if (dbCurrentLimit > 0.97 && canSetReadonly()) {
          try {
            SetSystemReadonly setReadonly = new SetSystemReadonly(this, 0.97);
            setReadonly.start(); // Set thread off to set readonly
          }
          catch (Exception e) {
            logger.error(
                "WARNING: Continuing after failure to set the system to "
                    + "readonly because of this exception: "
                    + e.getClass().getName() + " with this message: "
                    + e.getMessage());
          }
        }
      }
    }

    // The owned content count is read once and cached; -1 means not yet loaded, and later releases
    // reuse the cached value without re-querying.
    if (totalOwnedContentCount == -1) {
      totalOwnedContentCount = connection.getTotalOwnedContentCount();
    }

    // If using site quota, check if we've hit the limit.
    if (isLicensed(DSLicenseCodes.USE_SITE_QUOTA) && !emailHasSent
        && (totalOwnedContentCount != -1)
        && (getLimit(DSLicenseCodes.SITE_DOCUMENT_COUNT_QUOTA) != DSLicenseCodes.LIMIT_VALUE_UNLIMITED)
        && (totalOwnedContentCount >= ((getLimit(DSLicenseCodes.SITE_DOCUMENT_COUNT_QUOTA)
            * licenseLimitPercentageAlert) / 100))) {
      try {
        // The flag is set before the event is built, so a failure to send still suppresses every
        // later attempt.
        emailHasSent = true;

        DSResourceEvent event =
            new DSResourceEvent(
                getID(),
                134217729,
                8,
                false,
                getErrorCodeString(
                    1551,
                    new Locale(commonPropsBean.getDefaultLocale())),
                licenseLimitPercentageAlert
                    + getErrorCodeString(
                        1552,
                        new Locale(commonPropsBean.getDefaultLocale())));
        event.setBatchIDInfo(Long.toString(System.currentTimeMillis()), 0, 1);
        JDKEventQImpl.emitEvent(event);
      }
      catch (Exception e) {
        logger.error("WARNING: Continuing after failure to send database limit "
            + "notification message because of this exception: "
            + e.getClass().getName() + " with this message: " + e.getMessage());
      }
    }

    // Every caller's connection goes back to the database here, even when the checks above throw
    // nothing and send nothing.
    return db.releaseConnection(connection);
  }
	public void updateServerStats(String comment, long totalTimeRunningMS, long totalTimeSleepingMS) {
		db.updateServerStats(comment, totalTimeRunningMS, totalTimeSleepingMS);
	}
	Boolean settingReadonlyInProgress = new Boolean(false);
	/**
	 * Returns true to exactly one caller while a read-only switch is pending, and false once the
	 * server is already read-only or not running.
	 */
	private boolean canSetReadonly() {
		if(runningAndNotReadonly()) {
			// The lock is on the Boolean object held at that moment. Assigning true replaces that
			// object, so a later caller can lock a different object than an earlier one.
			synchronized(settingReadonlyInProgress) {
				// We only want to fire off the thread once even though we
				// will check the status many times.
				if(!settingReadonlyInProgress) {
					settingReadonlyInProgress = true;
					return true;
				}
				else {
					return false;
				}
			}
		}
		else
			return false;
	}
	protected void resetReadonlyInProgress() {
		synchronized(settingReadonlyInProgress) {
			settingReadonlyInProgress = false;
		}
	}
	public void releaseUnpooledConnection(DbConnection connection)
	throws DSException
	{
		db.releaseUnpooledConnection(connection);
	}
	@Override
	public long getConnectionRequestCount() throws DSException {
		return db.getConnectionRequestCount();
	}
	public DbConnectionUsageReport getConnectionUsageReport() throws DSException {
		return db.getConnectionUsageReport();
	}
	public void storeRepoGuidMapping(int repoID, String guid)
	throws DSException
	{
		DbConnection connection = null;

		try
		{
			connection=getConnection("storeRepoGuidMapping");
			connection.storeRepoGuidMapping(repoID, guid);
		}
		finally
		{
			if(connection != null)
				releaseConnection(connection);
		}
	}
	@Override
	public double[] getMemoryReport() throws DSException {
		// The array order is total, max, then free heap, all in bytes.
		double[] report = new double[3];
		report[0] = Runtime.getRuntime().totalMemory();
		report[1] = Runtime.getRuntime().maxMemory();
		report[2] = Runtime.getRuntime().freeMemory();
		return report;
	}
	@Override
	public void scheduleGC() throws DSException {
		Runtime.getRuntime().gc();
	}
	/**
	 * Any failure while checking counts as having no records. The connection is still released in
	 * finally.
	 */
	private boolean lookupRecords() throws DSException {
		DbConnection connection = null;
		try {
			connection=getConnection("lookupRecords");
			return connection.hasRecords();
		}
		catch (Exception e) {
			return false;
		}
		finally {
			if(connection != null)
				releaseConnection(connection);
		}
	}
	/**
	 * Returns 0 when the version cannot be read, so callers cannot tell a failed lookup from
	 * version 0.
	 */
	private long lookupSchemaVersion() throws DSException {
		DbConnection connection = null;
		try {
			connection=getConnection("lookupSchemaVersion");
			return connection.getSchemaVersion();
		}
		catch (Exception e) {
			return 0;
		}
		finally {
			if(connection != null)
				releaseConnection(connection);
		}
	}
	/**
	 * The static flag is set first, so this server treats records as present even if the database
	 * update that follows throws.
	 */
	public void setHasRecords( DbConnection connection )
	throws DSException{
		systemHasRecords = true;
		connection.setHasRecords();
		connection.setCareAbout("records");
	}
	public boolean careAboutRecords(){
		if( systemHasRecords ){
			// Records already exist, so we always care.
			return true;
		} else {
			// Otherwise care only if records management is enabled.
			return( isEnabled(DSLicenseCodes.RECORDS_MANAGEMENT));
		}
	}
	public boolean hasRecords(){
		return systemHasRecords;
	}
	/**
	 * As with records, the static flag is set before the database write and stays true if that
	 * write fails.
	 */
	public void setHasSpaces() throws DSException{
		systemHasSpaces = true;
		DbConnection connection = null;
		try {
			connection=getConnection("setHasSpaces");
			connection.setHasSpaces();
			connection.setCareAbout("spaces");
		} finally {
			if(connection != null)
				releaseConnection(connection);
		}
	}
	@Override
	public boolean careAboutSpaces(){
		// We only care about spaces if they exist in the system.
		return systemHasSpaces;
	}
  private HashMap<String, HashSet<String>> spacesClassNames = null;
  @Override
  public synchronized HashMap<String, HashSet<String>> getSpacesClassNames() throws DSException{
    if(spacesClassNames==null)
      resetSpacesClassNames();
    return spacesClassNames;
  }
  /**
   * Rebuilds the map of space name to class names using admin membership, so every space is
   * visible. If two spaces share a name, the later one overwrites the earlier entry.
   */
  public synchronized void resetSpacesClassNames() throws DSException {
    DbConnection connection = null;
    try{
      connection = getConnection("resetSpacesClassNames");
      spacesClassNames = new HashMap<String, HashSet<String>>();
      DbResultIterator iter = connection.instancesALL("Space", null, DSSelectSet.NO_PROPERTIES, 4, null, 
          null, getMembership(connection, admin_handle));
      while(iter.hasNext()){
        DSHandle nextSpaceHandle = iter.next().getHandle();
        HashSet<String> classNameSet = new HashSet<String>();
        DbResultItem spaceItem = connection.loadProperties(nextSpaceHandle,
            new DSSelectSet(new String[] {"spaceName","classNames"}) , getMembership(connection,admin_handle));
        String spaceName =  (String) spaceItem.getProperties().get("spaceName");
        String [] classNames = (String []) spaceItem.getProperties().get("classNames");
        // This assumes every space has a classNames value. A space without one would fail here,
        // and the map would be left half built.
        for(int j =0;j< classNames.length;j++){
          classNameSet.add(classNames[j]);
        }
        spacesClassNames.put(spaceName,classNameSet);
      }
    }
    finally {
      if(connection != null)
        releaseConnection(connection);
    }
  }
	/**
	 * Any failure counts as having no spaces.
	 */
	private boolean lookupSpaces() throws DSException {
		DbConnection connection = null;
		try {
			connection=getConnection("hasSpaces");
			return connection.hasSpaces();
		}
		catch (Exception e) {
			return false;
		}
		finally {
			if(connection != null)
				releaseConnection(connection);
		}
	}
	public List<DSHandle> getIngesterRootHandles(String category)
	throws DSException
	{
		return ingesterService.getIngesterRootHandles(category);
	}
	/* ensureAuditTracking
	 * Makes sure audit data capture is enabled in the stored server
	 * properties and that the audit tracker thread is running.
	 */
	void ensureAuditTracking() {
		try {
			// Enabling audit capture also writes the setting back to
			// DSServerProperties.properties, so it is kept after a restart.
			if (b.getEnableAuditDataCapture() == false) {
				// Need to enable
				b.setEnableAuditDataCapture(true);

                // Get the location of the config file
                String configFileName =
                    DSUtil.getConfigLocation("DSServerProperties.properties");
				
				// Then store it.
				b.store(configFileName);
			}
			// At most one tracker thread is started per server. A failure here is only logged, so
			// startup is not blocked.
			if ((auditTracker == null) && (b.getEnableAuditDataCapture())) {
				auditTracker = new AuditTrackerThread(
								b.getEnabledAuditOps(), true, this);

				// Kick it off.
				auditTracker.start();	
			}
		} catch (Exception e) {
			logger.error(
				"BackendSessionImpl.ensureAuditTracking(): trouble with audit tracking - "
				+"got this exception: " + e.getClass().getName() + " with this message: " 
				+ e.getMessage());
		}
	}
	/* ensureCPXAccessTrackingRequirements
	 * Adds to the bean's enabled access ops any op required for CPX that
	 * is missing, and returns whether anything was changed.
	 */
	private boolean ensureCPXAccessTrackingRequirements(DSServerPropertyBean configBean) {
		boolean changedSomething = false;

		try {
			int[] enabledOps = configBean.getEnabledAccessOps();
			int[] requiredOps = configBean.getCPXRequiredAccessOps();				
			List<Integer> missingOps = new ArrayList<Integer>();
			for (int i=0; i < requiredOps.length; i++) {
				boolean found = false;
				for (int j=0; j < enabledOps.length; j++) {
					if (requiredOps[i] == enabledOps[j]) {
						found =  true;
						break;
					}
				}
				if (!found) {
					// An operation that is required by CPX was not present
					// in our configuration.  Record it as being missing.
					missingOps.add(new Integer(requiredOps[i]));	
				}
			}

			if (missingOps.size() > 0) {
				if (logger.isTraceEnabled())
				logger.trace("Adding in one of more missing accessOps required for CPX");
				// We need to add the missing access ops.
				int[] ops = new int[enabledOps.length + missingOps.size()];
				int i = enabledOps.length;
				System.arraycopy(enabledOps, 0, ops, 0, enabledOps.length);

				// Add in the missing values from the CPX-required list
				for (Integer v : missingOps) {
					ops[i++] =  v.intValue();
				}

				// And update the bean property.
				configBean.setEnabledAccessOps(ops);
				changedSomething = true;
			}
		} catch (Exception e) {
			logger.error(
				"BackendSessionImpl.ensureCPXAccessTrackingRequirements(): trouble updating - "
				+"got this exception: " + e.getClass().getName() + " with this message: " 
				+ e.getMessage());
		}
		
		return changedSomething;
	}
	public SearchServer getSearchServer()
	throws DSException
	{
		// The connection is cached after the first success and never cleared here. A failure
		// throws and is retried on the next call.
		if(searchServer == null) {
			try {
				logger.info("Connecting to the Search server via DSConnect with service name >SearchServer< type >0<");
				searchServer = (SearchServer)DSConnect.connect("SearchServer", ServiceLocator.OPS);
			} catch(Exception e) {
				e.printStackTrace();
				throw new DSException(
					DSException.NETWORK_COMMUNICATION_PROBLEM,
					"Can't connect to monitor.  Is it running?", e);
			}
		}
		return searchServer;
	}
	public IndexServer getIndexServer()
	throws DSException
	{
		// The cached connection is kept until resetIndexServerConnection clears it.
		if(indexServer == null) {
			try {
				logger.info("Connecting to the Index server via DSConnect with service name >IndexServer< type >0<");
				indexServer = (IndexServer)DSConnect.connect("IndexServer", ServiceLocator.OPS);
			} catch(Exception e) {
				e.printStackTrace();
				throw new DSException(
					DSException.NETWORK_COMMUNICATION_PROBLEM,
					"Can't connect to monitor.  Is it running?", e);
			}
		}
		return indexServer;
	}
	/**
	 * Drops the cached index server reference so the next call reconnects.
	 */
	public void resetIndexServerConnection() {
		indexServer = null;
	}
	public ConversionServer getConversionServer()
	throws DSException
	{
		// The factory provider is installed before the server is created. A ConversionException is
		// reported with its own detail, and any other failure becomes error 21.
		if(conversionServer == null) {
			try {
                // Install the conversion factory provider
			    ConversionFactory.setConversionFactorySpi(new ConversionFactorySpiImpl());
            }catch (Exception e) {
                if( e instanceof ConversionException ){
                    // Spit out a more detailed error message.
                    throw new DSBadStateException(909,
                                                  "conversion",
                                                  (ConversionException) e );
                } else {
                    throw new DSException(
                                          DSException.INIT_FAILED,
                                          "DS3 can't initialize the "+
                                          "Conversion Factory", e);                    
                }
            }

			conversionServer = ConversionFactory.createServer("localhost");
		}

		return conversionServer;
	}
	public DSBackgroundJobServiceImpl getBackgroundJobServer() {
		return backgroundJobService;
	}
	public MonitorServiceControl getMonitor()
	throws DSException
	{
		if(monitor == null) {
			try {
			    if(logger.isInfoEnabled()) {
				    logger.info("Connecting to the monitor via DSConnect with "
		            + "service name >monitor< type >0<");
				}
				monitor = (MonitorServiceControl)DSConnect.connect(
		            "monitor", ServiceLocator.OPS);
			} catch(Exception e) {
				e.printStackTrace();
				throw new DSException(
					DSException.NETWORK_COMMUNICATION_PROBLEM,
					"Can't connect to monitor.  Is it running?", e);
			}
		}
		return monitor;
	}
	private static Boolean rmeServerSynchronizer = new Boolean(true);
	/**
	 * Returns the DSRME server, connecting to it through DSConnect
	 * when no connection exists yet.
	 */
	public DSRMEServer getRMEServer() throws DSException{
		// The null check is done outside the lock, and the lock is not checked again inside. Two
		// callers racing can therefore both connect, and the last one wins.
		if (rmeServer != null) return rmeServer;
		synchronized (rmeServerSynchronizer) {
			try {
			    if(logger.isInfoEnabled()) {
				    logger.info("Connecting to the DSRME via DSConnect with "
		                + "service name >RecordsMgmt< type >0<");
				}
				this.rmeServer = (DSRMEServer)DSConnect.connect(
		                "RecordsMgmt", ServiceLocator.OPS);
				return this.rmeServer;
			} catch (java.rmi.RemoteException re) {
				logger.error("Failed to connect to DSRME within BackendServerImpl");
				throw new DSException(DSException.REMOTE_INTERFACE_PROBLEM, re.getMessage());
			} catch (DSException dse) {
				logger.error("Failed to connect to DSRME within BackendServerImpl");
				throw new DSException(DSException.REMOTE_INTERFACE_PROBLEM, dse);
			} catch (Exception e) {
				throw new DSException(DSException.REMOTE_INTERFACE_PROBLEM, e);
			}
		}
	}
	@Override
	public SessionInfoBean createSession()
	throws DSException, DSInvalidLicenseException
	{
		return createSession((String)null);
	}
	@Override
	public SessionInfoBean createSession(String applicationName)
	throws DSException, DSInvalidLicenseException
	{
		if (logger.isTraceEnabled())
			logger.trace("createSession - guest");
		// Guest sessions need site access set to guest and no license code that disallows guests.
		// Otherwise error 5 is thrown.
		if (commonPropsBean.getSiteAccess().equalsIgnoreCase("guest")
			&& !isLicensed(DSLicenseCodes.DISALLOW_GUEST_ACCESS))
		{
			long sessionID=generateSessionID();
			addAppSession(sessionID, applicationName, guest_handle);
			// The guest is counted before the session object exists, so a rejected guest leaves no
			// backend session behind. Its app session has already been added, though.
			trackGuest( sessionID );
			// Create the bsession right here for the guest user
			BackendSessionImpl bsession = new BackendSessionImpl(this, sessionID,
			    applicationName, guest_handle, getSystemDomain(), "anonymous");
			userDomainMap.put(guest_handle, getSystemDomain());
			sessionSet.add(bsession);

			// A failure in the login event is only logged and never fails the guest login.
			try {
				emitLoginSucceededEvent(guest_handle);
			} catch(NullPointerException npe) {
				logger.error( "BackendSessionImpl.createSession(): got a null pointer "
					+"exception from a call to emitLoginSucceededEvent");
			} catch(Exception e) {
				logger.error( "BackendSessionImpl.createSession(): got this exception from "
					+"a call to emitLoginSucceededEvent: "+e.getClass().getName()+" "
					+"with this message: " + e.getMessage());
			}
			// The session must be exported before the client receives it. A RemoteException
			// becomes error 28.
			try {
				bsession.exportObject();
			} catch(RemoteException e) {
				throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
			}

			if (logger.isTraceEnabled())
				logger.trace("end createSession");
			return new SessionInfoBean(bsession,
				guest_handle, getSystemDomain(), "anonymous", getMode(), 
				getMembership(guest_handle).getMembership(),
				getMembership(guest_handle).isAnyAdmin(), userLevelsLicensed, glyphScanIsRunning(),
				false, null, schemaVersion, contentStore.getContentWorkingDir());
		}
		throw new DSException(5, "Guest access not allowed.");
	}
	private void trackGuest(long sessionID)
  throws DSException
	{
		// Counting applies only when the guest limit is below the unlimited value. The check and
		// the add share one lock, so concurrent logins cannot both take the last slot.
		if (guestLimit < DSLicenseCodes.LIMIT_VALUE_UNLIMITED) {
			synchronized(listSynchronizer) {
				if (!canAddLogin()) {
					guestLimitExceeded++;
					logger.error("BackendServerImpl.trackGuest: Exceeded limit for concurrent Guest logins.");
					throw new DSInvalidLicenseException(
		        35,
						"Exceeded limit for concurrent Guest logins.");
				}
				longLivedLogins.add(new LongLivedLogin(guest_handle, sessionID));
			}
			if (logger.isDebugEnabled())
				logger.debug("BackendServerImpl.trackGuest: added longLived guest session ("
					+sessionID+"), total: "+longLivedLogins.size());
		}
	}
	// Changes the login principal of an existing session, or falls back to
	// the guest user when no credentials are given.
	public SessionInfoBean changeLogin(
		String domain, String username, String password, BackendSessionImpl bsession)
	throws
		DSException,
		DSAuthenticationException,
		DSInvalidLicenseException
	{
		if (logger.isTraceEnabled())
			logger.trace("changeLogin");

		// If this login is successful and replaces a Guest login, we will need to
		// update our longLivedLogins count.
		DSHandle origLogin = bsession.getLoginPrincipalHandle();

		DSHandle loginPrincipal = null;
		// Only all three values being null means a fall back to guest. Any non-null value is
		// treated as a new login attempt.
		boolean newIdentity = !(domain == null && username == null && password == null);
		boolean changePassword = false;
		Date passwordExpiration = null;
		try
		{
			int accessOp;
			if(newIdentity) {
				boolean isExternal = (new DomainTableImpl()).isExternal(domain);
				// Password rules are checked only for non-external domains, and only when a
				// first-login change, a failure limit or password aging is configured.
				boolean checkPassword = !isExternal && (
					b.getChangePasswordAtFirstLogin() != 2 ||
					b.getEnablePasswordLoginFailMax() ||
					b.getEnablePasswordAging()
				);
	      // Throws exceptions for anything related to login
	      SessionLoginBag bag = createSessionLogin(
          domain, username, password, checkPassword);
				loginPrincipal = bag.handle;
				if(!isExternal) {
					changePassword = bag.changePassword;
					passwordExpiration = bag.passwordExpiration;
				}
				bsession.changeLoginPrincipal(loginPrincipal, domain);
				bsession.updateLastLogin();
				// The app session is re-registered under the new principal, and the old entry is
				// removed first.
				removeAppSession(bsession.getSessionID());
				addAppSession(bsession.getSessionID(),
					bsession.getApplicationName(), loginPrincipal);
				accessOp = 5;
			} else {
				// This is a DE-escalation back to guest user level
				if (commonPropsBean.getSiteAccess().equalsIgnoreCase("guest")
					&& !isLicensed(DSLicenseCodes.DISALLOW_GUEST_ACCESS))
				{
					// We must check that guest sessions can be added.  If not,
					// a DSInvalidLicenseException is raised.
					trackGuest( bsession.getSessionID());
					loginPrincipal = guest_handle;
					accessOp = 500;
				} else {
					throw new DSException(
		        DSException.ACCESS_DENIED,
						"Guest access not allowed.");
				}
			}

			// Adjust counters when replacing Guest session.
			if( origLogin.equals(this.guest_handle )) {
				synchronized(listSynchronizer) {
					removeExistingShortLivedLogin(loginPrincipal, bsession.getSessionID());
					removeExistingLongLivedLogin(loginPrincipal, bsession.getSessionID());
				}
			}

			try {
				emitLoginSucceededEvent(loginPrincipal);
			} catch(NullPointerException npe) {
				logger.error( "BackendSessionImpl.createSession( ... ): got a null pointer "
					+"exception from a call to emitLoginSucceededEvent");
			} catch(Exception e) {
				logger.error( "BackendSessionImpl.createSession( ... ): got this exception from "
					+"a call to emitLoginSucceededEvent: "+e.getClass().getName()+" "
					+"with this message: " + e.getMessage());
			}
			DSHandle[] personHandles = new DSHandle[] { loginPrincipal };
			addAccessData(personHandles, accessOp, "", loginPrincipal);
		}
		catch(DSException e)
		{
			emitLoginFailedEvent(domain, username);
			// Exceptions are sent back to remote client
			throw e;
		}

		if (logger.isTraceEnabled())
			logger.trace("end changeLogin");
		return new SessionInfoBean(bsession,
			loginPrincipal, domain, userLevelMap.get(loginPrincipal), getMode(), 
			getMembership(loginPrincipal).getMembership(),
			getMembership(loginPrincipal).isAnyAdmin(), userLevelsLicensed, glyphScanIsRunning(),
			changePassword, passwordExpiration, schemaVersion, contentStore.getContentWorkingDir());
	}
	@Override
	public SessionInfoBean createSession(String domain, String username, String password)
	throws DSException, DSAuthenticationException, DSInvalidLicenseException
	{
		return createSession(domain, username, password, (String)null);
	}
	@Override
	public SessionInfoBean createSession(String domain, String username, String password, String applicationName) throws DSException,DSAuthenticationException,DSInvalidLicenseException {
		if (logger.isTraceEnabled())
			logger.trace("createSession - login");

		BackendSessionImpl bsession = null;
		DSHandle user = null;
		boolean changePassword = false;
		Date passwordExpiration = null;
		
		try {
			boolean isExternal = new DomainTableImpl().isExternal(domain);
			boolean checkPassword = (!isExternal && (b.getChangePasswordAtFirstLogin() != 2 ||
					 								 b.getEnablePasswordLoginFailMax() ||
					 								 b.getEnablePasswordAging()));
			
			SessionLoginBag bag = createSessionLogin(domain, username,password,checkPassword);
			user = bag.handle;
			if (!isExternal) {
			changePassword = bag.changePassword;
			passwordExpiration = bag.passwordExpiration;
			}
			long sessionID = generateSessionID();
			addAppSession(sessionID, applicationName, user);
			bsession = new BackendSessionImpl(this,sessionID,applicationName,user,domain, userLevelMap.get(user));
			bsession.updateLastLogin();
			sessionSet.add(bsession);
			userDomainMap.put(user, domain);
            // The session is fully constructed before the login event is emitted.
            try {
                emitLoginSucceededEvent(user);
            } catch ( NullPointerException npe ) {
                // Event failures are logged but do not abort the login.
                logger.error("BackendSessionImpl.createSession(...): got a null pointer exception from a call to emitLoginSucceededEvent");
            } catch ( Exception e ) {
                logger.error("BackendSessionImpl.createSession(...): got this exception from a call to emitLoginSucceededEvent: "+e.getClass().getName()+" with this message: "+e.getMessage());
            }
			addAccessData(new DSHandle[] {user}, 5, "", user);
		} catch (DSException de) {
			emitLoginFailedEvent(domain, username);
			throw de;
		}
		
		try {
			bsession.exportObject();
		} catch (RemoteException e) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
		}
		if ( logger.isTraceEnabled() )
			logger.trace("end createSession");

			return new SessionInfoBean(bsession, user, domain, (String)userLevelMap.get(user), getMode(), getMembership(user).getMembership(), getMembership(user).isAnyAdmin(), userLevelsLicensed, glyphScanIsRunning(), changePassword, passwordExpiration, schemaVersion, contentStore.getContentWorkingDir());
			}
	private SessionLoginBag createSessionLogin(String domain, String username,String password,boolean doPasswordCheck) throws DSException,DSAuthenticationException,DSInvalidLicenseException {

		DbConnection connection = null;
		int myFailedLogins = 0;
        DSHandle user = null;
		boolean changePassword = false;
		Date passwordExpiration = null;
        String userLevel = null;
		boolean isActive = true;
		
		try {
			if (username != null) {
				connection = getConnection("lookupUserForLoginCheck");
		        DbResultItem result = connection.lookupUserForLoginCheck(username, domain);
				if ( result == null )
					result = connection.lookupUserForLoginCheck(username.toLowerCase(), domain);
		        if ( result != null ) {
                    user = result.getHandle();
                    userLevel = (String)result.getProperties().get("userLevel");
                    
                    passwordExpiration = (Date)result.getProperties().get("passwordExpiration");
                    if (result.getProperties().get("failedLoginCount") != null) {
                        myFailedLogins = ((Integer) result.getProperties().get("failedLoginCount")).intValue();
                    }
                    if (result.getProperties().get("changePasswordAtLogin") != null) {
                        changePassword = ((Boolean) result.getProperties().get("changePasswordAtLogin")).booleanValue();
                    }
					isActive = ((Boolean) result.getProperties().get("isActive")).booleanValue();
                }
		        releaseConnection(connection);
		        connection = null;
				Integer soFar;
				synchronized(failedLoginSynchronizer) {
					soFar = failedLoginMap.get(username);
				}
				if (soFar != null) {
					myFailedLogins = soFar.intValue();
				}
				if (doPasswordCheck
					&& b.getEnablePasswordLoginFailMax()
					&& myFailedLogins >= b.getFailedLoginMaxTries()) {
					throw new DSException(DSException.TOO_MANY_FAILED_LOGINS, "Too many failed logins.");
				}
				if (myFailedLogins > 0) {
					// Wait longer with each failed login.
			        int loginRetryWaitMultiple = 3; 			// This is in seconds
     		        int loginRetryWaitDoubleEvery = 10;  		// Double wait every 10 tries
			        int sleepTime = myFailedLogins 
							* (loginRetryWaitMultiple * 1000)	// Convert to milliseconds
							* ((myFailedLogins / loginRetryWaitDoubleEvery) + 1);
					try {
						Thread.sleep(sleepTime);	
					} catch (Exception e) {
						// If we are interrupted, do nothing.
					}			
		        }
			}
			
			try {
				// decode password if necessary
			encodeUtility encoder = new encodeUtility();
			password = encoder.decodeThis(password);
            
            AuthenticationServer authServer = AuthenticationFactory.createServer(domain);
			// No authentication server is available for this domain
			if(authServer == null)
				throw new DSAuthenticationException(2,
					                            "Authentication not available. Maybe config problem?");	
            if (!authServer.authenticate(domain, username, password)) {
				addAccessData(new DSHandle[] {user}, 30, "", user);
                myFailedLogins++;
				if (mode.equals("ReadOnly")) {
					// In read-only mode failed logins are only counted in memory
					synchronized(failedLoginSynchronizer) {
						failedLoginMap.put(username, new Integer(myFailedLogins));
					}
				} else {
					if (user != null) {
						connection = getConnection("saveProperties - failedLogin");
						DbMembership beAdminCaller = getMembership(connection, admin_handle);
						Map<String, Integer> props = new HashMap<String, Integer>();
						props.put("failedLoginCount", new Integer(myFailedLogins));
						connection.saveProperties(user, props, beAdminCaller, false, true);
						releaseConnection(connection);
						connection = null;
					}					
				}
                throw new DSAuthenticationException(15, "Login failed 1");
            }
			} catch (AuthenticationException e) {
				throw new DSAuthenticationException(15, "Login failed 2", e);
			}
            
            // 
            // If (user == null && username != null) then we are dealing with an account that exists in the authentication
            // system, but was not found before authenticating.
            // 
            if (user == null && username != null) {
                connection = getConnection("lookupUserForLoginCheck");
    	        DbResultItem result = connection.lookupUserForLoginCheck(username, domain);
    			if ( result == null )
    				result = connection.lookupUserForLoginCheck(username.toLowerCase(), domain);
    	        if ( result != null ) {
                    user = result.getHandle();
                    userLevel = (String)result.getProperties().get("userLevel");
					isActive = ((Boolean) result.getProperties().get("isActive")).booleanValue();												
                    passwordExpiration = null;
                    changePassword = false;
                }
    	        releaseConnection(connection);
    	        connection = null;
    		}
            
    	    if ( user == null ) {
    	    	throw new DSAuthenticationException(15, "Login failed 3, looking up username " + username + " in domain " + domain);
            }
    	    
    	    String access = commonPropsBean.getSiteAccess();

    	    if ( !access.equalsIgnoreCase("guest")  ) {
    	    	if ( username == null ) {
    	    		throw new DSException(DSException.ACCESS_DENIED, "Site is restricted to registered users." );
    	    	} else if ( access.equals("admin") ) {
    		    	DbMembership membership = getMembership(user);
    				if ( !membership.isAnyAdmin() ) {
    					throw new DSException(DSException.ACCESS_DENIED, "Site is restricted to admin access.");
    				}
    	    	}
    	    }
	
    	    // If the caller of this method is asking the server not to perform
			// the check, make sure the other variables will not be interpreted. 
			if ( doPasswordCheck ) {
				if (b.getChangePasswordAtFirstLogin() == 2)
					changePassword = false;
				if (!b.getEnablePasswordAging())
					passwordExpiration = null;
			} else {
				changePassword = false;
				passwordExpiration = null;
			}
		
            userDomainMap.put(user, domain);
            userLevelMap.put(user, userLevel);
			userIsActiveMap.put(user, new Boolean(isActive));
        } finally {
        	if ( connection != null )
        		releaseConnection(connection);
        }

        return new SessionLoginBag(user, changePassword, passwordExpiration);
    }
	 @Override
	 public SessionInfoBean createSession(DSCredential credentials) throws DSException,DSAuthenticationException,DSInvalidLicenseException {
		 return createSession(credentials, (String)null);
	 }
	 @Override
	 public SessionInfoBean createSession(DSCredential credentials, String applicationName) throws DSException,DSAuthenticationException,DSInvalidLicenseException {
		 BackendSessionImpl bsession = null;
		 System.currentTimeMillis();

		 if ( credentials == null || !(credentials instanceof BackendCredential) ) {
			 throw new DSAuthenticationException(16, "Invalid credentials: " + (credentials == null ? "null" : credentials.getClass().getName()));
		 }
		 BackendCredential bcredentials = (BackendCredential) credentials;
		         	
		 if ( logger.isTraceEnabled() )
			 logger.trace("createSession - credential " + bcredentials.getLoginPrincipalHandle());
		 
		 if ( !bcredentials.validServer(serverID) ) {
			 throw new DSAuthenticationException(16, "Invalid credentials");
		 }
		 
		 DSHandle login = bcredentials.getLoginPrincipalHandle();
		 userDomainMap.put(login, bcredentials.getDomain());

		 DbMembership membership = null;
		 DbConnection connection = null;

		 boolean changePassword = false;
		 Date passwordExpiration = null;
		 try	{
			 Exception theException = null;
			 String userLevel = (String)userLevelMap.get(login);
			 boolean isActive = true;
			 Boolean activeValue = (Boolean)userIsActiveMap.get(login);
			 if (activeValue != null)
				 isActive = activeValue.booleanValue();
			 try {
				 if ( userLevel == null || activeValue == null ) {
					 try {
						 // Load the user level and the active flag from the database.
						 connection = getConnection("getUserLevel");
						 DbResultItem resultItem = connection.loadProperties(login, new DSSelectSet(new String[] {"userLevel", "isActive"}), getMembership(connection, admin_handle));
						 userLevel = (String)resultItem.getProperties().get("userLevel");
						 isActive = ((Boolean)resultItem.getProperties().get("isActive")).booleanValue();
						 
						 userLevelMap.put(login, userLevel);
						 userIsActiveMap.put(login, new Boolean(isActive));
					 } catch ( Exception e ) {
						 logger.error("BackendServerImpl.createSession: got this exception trying to get userLevel: "+e.getClass().getName()+" with this message: "+e.getMessage());						 
						 theException = e;
					 }
					 
					 if (userLevel == null || theException != null) {
						 logger.error("BackendServerImpl.createSession: I'm assuming that the user doesn't exist");						 
						 throw new DSException(DSException.USER_DOESNT_EXIST, login.toString());
					 }
				 }
				 
				 if (!isActive) {
					 logger.error("BackendServerImpl.createSession: user account is inactive: "+login.toString());						 
					 throw new DSException(DSException.AUTH_ACCOUNT_INACTIVE, login.toString());
				 }
		 
				 try {
					 // Reuse the connection if one is already open.
					 if ( connection == null )
						 connection = getConnection("getMembership");
					 membership = getMembership(connection, login);
				 } catch ( Exception e ) {
					 logger.error("BackendServerImpl.createSession: got this exception trying to get membership: "+e.getClass().getName()+" with this message: "+e.getMessage());						 
					 theException = e;
				 }

				 if (membership == null || theException != null) {
					 logger.error("BackendServerImpl.createSession: I'm assuming that the user doesn't exist");						 
					 throw new DSException(1113, login.toString());
				 }
		 
				 changePassword = membership.changePasswordAtLogin(connection);
				 passwordExpiration = membership.getPasswordExpiration(connection);
			 } finally {
				 if ( connection != null )
					 releaseConnection(connection);
				 connection = null;
			 }
			 // Stash the domain in the memberships object
			 membership.setDomain(bcredentials.getDomain());
			 synchronized(memberships) {
				 memberships.put(login, membership); 
			 }
			 
			 String access = commonPropsBean.getSiteAccess();
			 if ( !access.equalsIgnoreCase("guest") ) {
				 if ( access.equalsIgnoreCase("admin") ) {

					 if (!membership.isAnyAdmin()) {
						 throw new DSException(DSException.ACCESS_DENIED, "Site is restricted to admin access.");
					 }
				 }
			 }
				
				DomainTable dt = new DomainTableImpl();
				boolean isExternal = dt.isExternal(bcredentials.getDomain());
				if ( changePassword || passwordExpiration != null ) {
					if ( isExternal ) {
						changePassword = false;
						passwordExpiration = null;
					} else {
						if (b.getChangePasswordAtFirstLogin() == 2)
							changePassword = false;
						if (!b.getEnablePasswordAging())
							passwordExpiration = null;
						
					}
				}
			 
			 if ( isExternal ) {
				 DirectoryServer directoryServer = DirectoryFactory.createServer( bcredentials.getDomain() );
				 directoryServer.synchronize( bcredentials.getDomain(), bcredentials.getLoginPrincipalHandle() );
				 directoryServer.close();
			 }
			
				long sessionID = generateSessionID();
				addAppSession(sessionID, applicationName, login);
				// Track concurrent guest logins against the guest limit.
				if ( guestLimit < DSLicenseCodes.LIMIT_VALUE_UNLIMITED && guest_handle.equals(bcredentials.getLoginPrincipalHandle()) ) {
					synchronized ( listSynchronizer ) {	
						int index = getExistingShortLivedLogin(bcredentials); 
						if ( index != -1 ) {
							shortLivedLogins.set( index, new ShortLivedLogin( bcredentials.getLoginPrincipalHandle(),
																		sessionID, 
						                                                bcredentials.hashCode()) ); 
						} else if ( !canAddLogin() ) {
							guestLimitExceeded++;
							logger.error("BackendServerImpl.createSession: Exceeded limit for concurrent Guest logins.");						 
							throw new DSInvalidLicenseException(35, "Exceeded limit for concurrent Guest logins.");
				        } 
				        else {
							shortLivedLogins.add( new ShortLivedLogin(bcredentials.getLoginPrincipalHandle(), 
																		sessionID, 
					                            						bcredentials.hashCode()) );
						}
						if ( logger.isDebugEnabled() )	
							logger.debug("BackendServerImpl.createSession: added/reset shortLived guest session " + "(" + sessionID + ")" + ", total now: "+shortLivedLogins.size());						 
					}
				}
				bsession = new BackendSessionImpl(this,sessionID,applicationName,login,bcredentials.getDomain(),userLevel,bcredentials.forInternalUse());
				sessionSet.add(bsession);
		 } catch (DSException de) {
			 logger.error("Exception in createSession credential, " + de.getClass().getName()+" with this message: "+de.getMessage());						 
			 throw de;
		 }

		try {
			bsession.exportObject();
		} catch (RemoteException e) {
			throw new DSException(28, e);
		}
		if ( logger.isTraceEnabled() )
			logger.trace("end createSession");
		return new SessionInfoBean(bsession, login, bcredentials.getDomain(), (String)userLevelMap.get(login), getMode(), membership.getMembership(), membership.isAnyAdmin(), userLevelsLicensed, glyphScanIsRunning(), changePassword, passwordExpiration, schemaVersion, contentStore.getContentWorkingDir());
	}
	private SessionInfoBean createSession(DSHandle userHandle, String username, String domainName, String userLevel) throws DSException {
		if ( logger.isTraceEnabled() )
			logger.trace("createSession - userHandle on " + userHandle);

		BackendSessionImpl bsession = null;
		System.currentTimeMillis();

		DSHandle login = userHandle;
		userDomainMap.put(userHandle, domainName);

		DbMembership membership = null;
		try	{
			Exception theException = null;
			try {
				membership = getMembership(login);
			} catch ( Exception e ) {
				logger.error("BackendServerImpl.createSession: got this exception trying to get membership: "+e.getClass().getName()+" with this message: "+e.getMessage());						 
				theException = e;
			}

			if (membership == null || theException != null) {
				logger.error("BackendServerImpl.createSession: I'm assuming that the user doesn't exist");						 
				throw new DSException(DSException.USER_DOESNT_EXIST, login.toString());
			}

			// Stash the domain and userLevel in the memberships object
			membership.setDomain(domainName);
			membership.setUserLevel(userLevel);
			synchronized(memberships) {
				memberships.put(login, membership); 
			}
				
			String access = commonPropsBean.getSiteAccess();
			if ( !access.equalsIgnoreCase("guest") ) {
				if ( access.equalsIgnoreCase("admin") ) {
					if (!membership.isAnyAdmin()) {
						throw new DSException(DSException.ACCESS_DENIED, "Site is restricted to admin access.");
					}
				}
			}
			DomainTable dt = new DomainTableImpl();
			if ( dt.isExternal( domainName ) ) {
				DirectoryServer directoryServer = DirectoryFactory.createServer( domainName );
				directoryServer.synchronize( domainName, username );
				directoryServer.close();
			}
			
			bsession = new BackendSessionImpl(this,generateSessionID(),"",login,domainName,userLevel);
			sessionSet.add(bsession);
			
		} catch (DSException de) {
			logger.error("Exception in createSession credential, " + de.getClass().getName());						 
			throw de;
		}

		try {
			bsession.exportObject();
		} catch (RemoteException e) {
			throw new DSException(28, e);
		}
		if ( logger.isTraceEnabled() )
			logger.trace("end createSession");
		return new SessionInfoBean(bsession, login, domainName, userLevel, getMode(), membership.getMembership(), membership.isAnyAdmin(), userLevelsLicensed, glyphScanIsRunning(), false, null, schemaVersion, contentStore.getContentWorkingDir());
	}
	// Looks up the account mapped to userHandle on the target server and creates a session for it.
	// Without a mapped account a guest session is created where guest access is allowed.
	// Requests for other servers are passed on to the remote server.
	@Override
	public SessionInfoBean getBestSession(DSServerID targetServerID, DSHandle userHandle) throws DSException {
		if (targetServerID.equals(getID())) {
			DbConnection connection = null;
			DSHandle mappedHandle = null;
			String domainName = null;
			String userLevel = null;
			String username = null;
			// Local server
			try {
				connection = getConnection("getBestSession");
				DSHandle[] mappedHandles = connection.getMappedHandles(null, userHandle);
				if (mappedHandles != null && mappedHandles.length == 1) {
					mappedHandle = mappedHandles[0];
				}
				if (mappedHandle != null) {
					DbResultItem resultItem = connection.loadProperties(mappedHandle, new DSSelectSet(new String[] {"domain", "username", "userLevel"}), getMembership(connection, admin_handle));
					domainName = (String)resultItem.getProperties().get("domain");
					username = (String)resultItem.getProperties().get("username");
					userLevel = (String)resultItem.getProperties().get("userLevel");
				}
			} catch (DatabaseException e) {
				throw new DSException(e.errorCode, e);
			} finally {
				if ( connection != null )
					releaseConnection(connection);
			}
			
			if (mappedHandle == null) {
				if ( commonPropsBean.getSiteAccess().equalsIgnoreCase("guest") &&
					 !isLicensed(DSLicenseCodes.DISALLOW_GUEST_ACCESS) ) {
					return(createSession());
				} else {
					throw new DSException(5, "No mapped account on site " + targetServerID.toString()+".  Guest access not allowed.");
			   }
			}

			SessionInfoBean sessionInfo = null;
			sessionInfo = createSession(mappedHandle, username, domainName, userLevel);
			return sessionInfo;
		} else {
			// Remote server
			try {
				return (getRemoteServer(targetServerID)).getBestSession(targetServerID, userHandle);
			} catch (RemoteException r) {
				throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, r);
			}
		}		
	}
	// Set up the specific login session for the change password dialog.
	@Override
	public SessionInfoBean createChangePasswordSession(String domain, String username, String password)
		throws DSException,DSAuthenticationException,DSInvalidLicenseException {

		if ( logger.isTraceEnabled() )
			logger.trace("createChangePasswordSession");

		BackendSessionImpl bsession = null;

		DSHandle user = null;
		boolean changePassword = false;
		Date passwordExpiration = null;
		try {
			
			 SessionLoginBag bag = createSessionLogin(domain, username, password,false);
			 user = bag.handle;
			 if (!new DomainTableImpl().isExternal(domain)) {
				changePassword = bag.changePassword;
				passwordExpiration = bag.passwordExpiration;
			 }
		
			 bsession = new BackendSessionImpl(this,generateSessionID(),"Change Password", user, domain, (String)userLevelMap.get(user));
			 sessionSet.add(bsession);
            try {
                emitLoginSucceededEvent(user);
            } catch ( NullPointerException npe ) {
                // Event failures are logged but do not abort the login.
                logger.error("BackendSessionImpl.createChangeLoginSession(...): got a null pointer exception from a call to emitLoginSucceededEvent");
            } catch ( Exception e ) {
                logger.error("BackendSessionImpl.createChangeLoginSession(...): got this exception from a call to emitLoginSucceededEvent: "+e.getClass().getName()+" with this message: "+e.getMessage());

            }
			 try {
					 bsession.exportObject();
			 } catch (RemoteException e) {
					 throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
			 }
         addAccessData(new DSHandle[] {user}, 5, "", user);
	    	} catch (DSException de) {
 			emitLoginFailedEvent(domain, username);
    		throw de;
   	 	}
		 if ( logger.isTraceEnabled() )
			 logger.trace("end createChangePasswordSession");

			return new SessionInfoBean(bsession, user, domain, (String)userLevelMap.get(user), getMode(), getMembership(user).getMembership(), getMembership(user).isAnyAdmin(), userLevelsLicensed, glyphScanIsRunning(), changePassword, passwordExpiration, schemaVersion, contentStore.getContentWorkingDir());
			}
  /**
   * Called by the BackendSession when it has logged out.
   *
   * @param backendSession Session to be released.
   */
  void releaseSession(BackendSession backendSession) throws DSException {
      if ( logger.isTraceEnabled() )
        logger.trace("releaseSession");
    
      // remove it now
      sessionSet.remove(backendSession);

      try {
          // flush any resources associated with this session
          removeAppSession(backendSession.getSessionID());
        
          // Check for guest user.
          DSHandle user = backendSession.getLoginPrincipalHandle();
          // Only guest logins are tracked in the long-lived list. The list is changed under the
          // shared static listSynchronizer so it stays consistent with other users of that lock.
          if (user.equals(guest_handle)) {
              synchronized (listSynchronizer) {
                  removeExistingLongLivedLogin(user, backendSession.getSessionID());
              }
          }

          // hand the session to the release thread for deferred cleanup
          releaseSessionThread.releaseThisSession(backendSession);
      }
      catch (Exception e) {
          // Cleanup failures are logged and swallowed, so callers such as dropGuestSessions go on
          // releasing the remaining sessions.
          logger.info("BackendServerImpl.releaseSession: got this possibly routine exception cleaning up a session: " + e.getClass().getName() +
                      " with this message: " + e.getMessage());
          e.printStackTrace();
      }
  }
  /**
   * Determines the number of connections a guest user can establish.
   */
  private boolean canAddLogin() {
    // Fast path: room remains without pruning. With guestLimit 5 and 1 long plus 3 short logins, 5
    // > 4 returns true at once.
    if (guestLimit > (longLivedLogins.size() + shortLivedLogins.size()))
      return true;

    // Long-lived logins are never pruned here, so if they alone fill the limit, removing expired
    // short-lived entries cannot free a slot.
    if (guestLimit <= longLivedLogins.size())
      return false;

    if (logger.isDebugEnabled())
      logger.debug("Cleaning up shortLivedLogins list.");

    // Expired short-lived logins count against the limit until this pass removes them. With
    // guestLimit 5, 2 long and 3 short logins of which one has expired, the count drops to 4 and
    // the check below returns true.
    Iterator<ShortLivedLogin> iter = shortLivedLogins.iterator();
    while (iter.hasNext()) {
      ShortLivedLogin ll = iter.next();
      if (ll.isExpired()) iter.remove();
    }

    if (logger.isDebugEnabled())
      logger.debug("After cleanup size is " + shortLivedLogins.size());

    return (guestLimit > (longLivedLogins.size() + shortLivedLogins.size()));
  }
  /**
   * Determines if the user has already established a connection.
   */
  private int getExistingShortLivedLogin(BackendCredential credential) {
    // A login matches when its stored credential hash equals this credential's hashCode. The
    // method returns that entry's index, or -1 when none matches.
    for (int i = 0; i < shortLivedLogins.size(); i++) {
      ShortLivedLogin ll = shortLivedLogins.get(i);
      if (ll.getCredentialHash() == credential.hashCode())
        return i;
    }
    return -1;
  }
  /**
   * Removes previous short lived connections for this user.
   */
  private void removeExistingShortLivedLogin(DSHandle userHandle, long sessionID) {
    if (logger.isDebugEnabled())
      logger.debug("removeExistingShortLivedLogin for " + sessionID);

    // Only the first entry with this session id is removed. userHandle does not take part in the
    // match.
    Iterator<ShortLivedLogin> iter = shortLivedLogins.iterator();
    while (iter.hasNext()) {
      ShortLivedLogin ll = iter.next();
      if (ll.getSessionID() == sessionID) {
        iter.remove();
        break;
      }
    }
  }
  /**
   * Removes previous long lived connections for this user.
   */
  private void removeExistingLongLivedLogin(DSHandle userHandle, long sessionID) {
    if (logger.isDebugEnabled())
      logger.debug("removeExistingLongLivedLogin for " + sessionID);

    Iterator<LongLivedLogin> iter = longLivedLogins.iterator();
    while (iter.hasNext()) {
      LongLivedLogin ll = iter.next();
      if (ll.getSessionID() == sessionID) {
        iter.remove();
        break;
      }
    }
  }
  /**
   * This logs only the limit and the two list sizes, without the entries.
   */
  public void showLoginStats() {
    logger.info("Guest login limit: " + guestLimit);
    logger.info("Current SHORTLived sessions(" + shortLivedLogins.size() +
                "):");
    logger.info("Current LONGLived sessions (" + longLivedLogins.size() +
                "):");
  }
  @Override
  public int getActiveGuestCount() throws DSException {
    int shorts = 0;
    Iterator<ShortLivedLogin> iter = shortLivedLogins.iterator();
    while (iter.hasNext()) {
      ShortLivedLogin ll = iter.next();
      // Expired short-lived entries that have not yet been pruned are skipped, so this count can
      // be lower than the list sizes used in canAddLogin.
      if (!ll.isExpired()) shorts++;
    }
    return (longLivedLogins.size() + shorts);
  }
  @Override
  public int getGuestLimitExceededCount() throws DSException {
    return guestLimitExceeded;
  }
  /**
   * Drops sessions that are no longer allowed after a change of site access.
   *
   * @param oldSiteAccess The previous site access setting.
   * @param newSiteAccess The new site access setting.
   */
  private void validateExistingSessions(String oldSiteAccess, String newSiteAccess) throws DSException {
    // Nothing is dropped when the setting is unchanged or becomes "guest". Leaving "guest" drops
    // guest sessions. Switching to "admin" from any other value drops non-admin sessions.
    if (!oldSiteAccess.equals(newSiteAccess) && !newSiteAccess.equals("guest")) {
      if (oldSiteAccess.equals("guest")) {
        dropGuestSessions();
      }
      else if (newSiteAccess.equals("admin")) {
        dropNonAdminSessions();
      }
      return;
    }
  }
  /**
   * Releases all sessions logged in as the guest user.
   */
  private void dropGuestSessions() throws DSException {
    List<BackendSession> guestSessions = new ArrayList<BackendSession>();
    // Sessions are collected first and released afterwards because releaseSession removes each one
    // from sessionSet. Removing them during this iteration would change the set while it is being
    // walked.
    for (BackendSession session : sessionSet) {
      DSHandle login = null;
      try {
        login = session.getLoginPrincipalHandle();
      }
      catch (RemoteException e) {
        throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
      }
      if (login.equals(guest_handle))
        guestSessions.add(session);
    }
    for (int i = 0; i < guestSessions.size(); i++) {
      BackendSession session = guestSessions.get(i);
      releaseSession(session);
    }
  }
  /**
   * Releases all sessions whose login principal is not an administrator.
   */
  private void dropNonAdminSessions() throws DSException {
    List<BackendSession> nonAdminSessions = new ArrayList<BackendSession>();
    // As in dropGuestSessions, sessions are collected before release so sessionSet is not changed
    // during the loop. One RemoteException stops the scan and releases nothing.
    for (BackendSession session : sessionSet) {
      DbMembership membership = null;
      try {
        membership = getMembership(session.getLoginPrincipalHandle());
      }
      catch (RemoteException e) {
        throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
      }
      if (!membership.isAnyAdmin())
        nonAdminSessions.add(session);
    }
    for (int i = 0; i < nonAdminSessions.size(); i++) {
      BackendSession session = nonAdminSessions.get(i);
      releaseSession(session);
    }
  }
  /*****
   * END SESSION MANAGEMENT METHODS
   *****/

  /**
   * Returns the membership for the given user handle
   *
   * @param handle A user DSHandle.
   * @return the membership for the given user handle
   * @exception DSException Thrown for general exceptions.
   */
  public DbMembership getMembership(DSHandle handle) throws DSException {
    DbMembership membership = getMembershipNoLookup(handle);

    if (membership == null) {
      DbConnection connection = null;
      try {
        connection = getConnection("getMembership");
        membership = getMembership(connection, handle);

        // Cached domain and level values are applied on top of the loaded membership. For a
        // non-User handle only the domain is applied.
        String domain = userDomainMap.get(handle);
        if (domain != null)
          membership.setDomain(domain);

        if (handle.getClassName().equals("User")) {
          String userLevel = userLevelMap.get(handle);
          if (userLevel != null)
            membership.setUserLevel(userLevel);
        }
      }
      finally {
        if (connection != null)
          releaseConnection(connection);
      }

      // This stores the same membership again under the handle. The inner getMembership call has
      // already cached it.
      synchronized (memberships) {
        memberships.put(handle, membership);
      }
    }
    return membership;
  }
  /**
   * Returns the membership for the given user handle (no exceptions).
   *
   * @param handle A user DSHandle.
   * @return a DbMembership for the user DSHandle, no exceptions
   */
  private DbMembership getMembershipNoLookup(DSHandle handle) {
    DbMembership membership;
    synchronized (memberships) {
      membership = memberships.get(handle);
    }
    return membership;
  }
  /**
   * Returns the membership for the given user handle
   *
   * @param connection  An active connection to a datbase
   * @param handle A user DSHandle.
   * @return the membership for the given user handle
   * @exception DSException Thrown for general exceptions.
   */
public DbMembership getMembership(DbConnection connection, DSHandle handle)
      throws DSException {

    DbMembership membership = getMembershipNoLookup(handle);
      
    if (membership == null) {
      String domainName = userDomainMap.get(handle);
      String userLevel = null;
      boolean isUser = handle.getClassName().equals("User");
      if (isUser) {
          userLevel = userLevelMap.get(handle);
      }
     
      // A lookup is needed when the domain is not cached, or when a user other than admin has no
      // cached level. The admin user's level is never looked up. The properties are loaded with
      // the admin membership, which this method fetches for itself first and caches under
      // admin_handle.
      if (domainName == null || (isUser && (userLevel == null && !handle.equals(admin_handle)))) {
        // we need to get the domain from the database
        // we will have to spend another query of the db to find out the user level or domain
        // don't look for user level of the admin

          DbResultItem resultItem = connection.loadProperties(handle, new DSSelectSet(new String[]{"domain", "userLevel"}), getMembership(connection, admin_handle));
        if (domainName == null)
          domainName = (String) resultItem.getProperties().get("domain");
        // Every membership needs a domain, and getDomainPrincipalsMap below needs a non-null name.
        if (domainName == null)
          throw new DSException("Internal error in BackendServerImpl.getMembership.  Could not find a domain for user " + handle);
        if (isUser && userLevel == null)
          userLevel = (String) resultItem.getProperties().get("userLevel");
      }

      // The domain's principal map lets the connection resolve the admin, guest and group handles
      // for the user's own domain.
      membership = connection.getMembership(handle, getDomainPrincipalsMap(domainName), userLevel);

      membership.setDomain(domainName);
      if (isUser)
        membership.setUserLevel(userLevel);
      // also save the membership in DBConnection in the same form as
      // we get the membership upon login.
      connection.replaceCachedMembership(handle, membership.getMembership());

      synchronized (memberships) {
        memberships.put(handle, membership);
      }

    }
    return membership;
  }
  /**
   * Returns the fully loadeded membership for the given user handle
   *
   * @param handle A user DSHandle.
   * @return the fully loadeded membership for the given user handle
   * @exception DSException Thrown for general exceptions.
   */
public DbMembership getMembershipLoaded(DSHandle handle) throws DSException {
    DbMembership membership = getMembershipNoLookup(handle);
    // A cached membership that is not fully loaded is rebuilt. The isRMContributor call is made
    // here with the connection open so the membership can load through it before it is cached.
    if (membership == null || !membership.isLoaded()) {
      DbConnection connection = null;
      try {
        connection = getConnection("getMembershipWithEverything");
        membership = getMembership(connection, handle);
        membership.isRMContributor(connection);
      }
      finally {
        if (connection != null) {
          releaseConnection(connection);
        }
      }

      synchronized (memberships) {
        memberships.put(handle, membership);
      }
    }
    return membership;
  }
  /**
   * Returns the membership for the given user handle
   *
   * @param connection  An active connection to a datbase
   * @param handle A user DSHandle.
   * @param domain A domain name.
   * @return the membership for the given user handle
   * @exception DSException Thrown for general exceptions.
   */
  public DbMembership getMembershipForUserGroupCreate(DbConnection connection, DSHandle handle, String domain)
    throws DSException {
    // Unlike getMembership, the result is not cached, since it is computed for a domain that may
    // differ from the handle's own.
    return connection.getMembershipForAlternateDomain(handle, domain, getDomainPrincipalsMap(domain));
  }
  /**
   * Retrieves domain object handles in a given named domain.
   *
   * @param domain A domain name.
   * @return An map containing domain object handles.
   * @exception DSException Thrown for general exceptions.
   */
  public Map<DSHandle, DSHandle> getDomainPrincipalsMap(String domain)
    throws DSException {
    Map<DSHandle, DSHandle> principals = domainPrincipals.get(domain);
    // The system domain maps each global handle to itself and is rebuilt on every call. Only other
    // domains are stored in domainPrincipals, and only after all nine lookups succeed.
    if (principals == null) {
      principals = new HashMap<DSHandle, DSHandle>();

      // domain check, is this the system domain?
      if (domain.equals(getSystemDomain())) {
        // use the global values
        principals.put(guest_handle, guest_handle);
        principals.put(admin_handle, admin_handle);
        principals.put(site_admin_handle, site_admin_handle);
        principals.put(content_admin_handle, content_admin_handle);
        principals.put(account_admin_handle, account_admin_handle);
        principals.put(all_users_handle, all_users_handle);
        principals.put(registered_users_handle, registered_users_handle);
        principals.put(minimum_users_handle, minimum_users_handle);
        principals.put(all_but_readonly_users_handle, all_but_readonly_users_handle);
      }
      else {
        // retrieve values from domainProps
        String h = null;
        // For other domains each global handle is the key to that domain's own principal, built
        // from the id string in the common properties. A missing property surfaces as
        // NullPointerException and a malformed one as IllegalArgumentException. Both become
        // DSException 9.
        try {
          h = commonPropsBean.getGuestUser(domain);
          principals.put(guest_handle, new DSHandle(h, serverID));

          h = commonPropsBean.getAdminUser(domain);
          principals.put(admin_handle, new DSHandle(h, serverID));

          h = commonPropsBean.getDomainAdmins(domain);
          principals.put(site_admin_handle, new DSHandle(h, serverID));

          h = commonPropsBean.getContentAdmins(domain);
          principals.put(content_admin_handle, new DSHandle(h, serverID));

          h = commonPropsBean.getAccountAdmins(domain);
          principals.put(account_admin_handle, new DSHandle(h, serverID));

          h = commonPropsBean.getAllUsers(domain);
          principals.put(all_users_handle, new DSHandle(h, serverID));

          h = commonPropsBean.getRegisteredUsers(domain);
          principals.put(registered_users_handle, new DSHandle(h, serverID));

          h = commonPropsBean.getMinimumUsers(domain);
          principals.put(minimum_users_handle, new DSHandle(h, serverID));

          h = commonPropsBean.getAllButReadonlyUsers(domain);
          principals.put(all_but_readonly_users_handle, new DSHandle(h, serverID));

          domainPrincipals.put(domain, principals);
        }
        catch (NullPointerException e) {
          throw new DSException(DSException.ILLEGAL_VALUE, "Invalid domain principal", e);
        }
        catch (IllegalArgumentException e) {
          throw new DSException(DSException.ILLEGAL_VALUE, "Bad domain name: " + domain, e);
        }
      }
    }

    return principals;
  }
  /**
   * Update the domain cache with new info
   *
   * @param domain A domain name.
   * @param principals An map of new domain admin object handles.
   */
  public void updateDomainPrincipals(String domain, Map<DSHandle, DSHandle> principals) {
    // A null map evicts the domain, so the next getDomainPrincipalsMap call rebuilds it from the
    // common properties.
    if (principals!=null) {
      domainPrincipals.put(domain, principals);
    }
    else {
      domainPrincipals.remove(domain);
    }
  }
  /**
   * Resets the membership cache.
   */
  public void resetMemberships() {
    // Group changes can affect quota lookups, so those caches are reset together with the full
    // membership reset. The per-handle overload below does not touch them.
    memberships.clear();
    groupsChangedResetQuotaCaches();
  }
  /**
   * Removes selected membership cache entries.
   *
   * @param  handles  A list of handles.
   */
  public void resetMemberships(DSHandle[] handles) {
      // Only the given handles are evicted. Quota caches and the connection-side cache are left as
      // they are.
      for (int i = 0; i < handles.length; i++) {
          memberships.remove(handles[i]);
      }
  }
  /**
   * Clears the memberships cached on a db connection; failures are ignored.
   */
  private void clearDbMembershipCache() {
      DbConnection connection = null;
      try {
          connection = getConnection("clearDbMembershipCache");
          // Any failure is ignored, and the connection is still released in the finally block when
          // one was obtained.
          connection.clearCachedMemberships();
      }
      catch (Exception e) {
      }
      finally {
          if (connection != null) {
              try {
                  releaseConnection(connection);
              }
              catch (DSException ignore) {}
          }
      }
  }
  /**
   * Resets membership caches.
   *
   * @param  forTheseUsers  A list of users.
   * @param  newUserLevel  New user level.
   */
  public void resetUserLevels(DSHandle[] forTheseUsers, String newUserLevel) {
    // maintain the mapping of user handles to user levels
    for (int i = 0; i < forTheseUsers.length; i++) {
      // The level is recorded even for users with no cached membership. That way a later
      // getMembership picks it up from userLevelMap.
      userLevelMap.put(forTheseUsers[i], newUserLevel);

      if (logger.isTraceEnabled()) logger.trace("BackendServerImpl.resetUserLevels: resetting user " + forTheseUsers[i] + " to level " + newUserLevel);

      // get any memberships that we might already have around for this handle...
      DbMembership membership = getMembershipNoLookup(forTheseUsers[i]);

      if (membership != null) {
        // someone already has this cached, so update it in place
        if (logger.isTraceEnabled()) logger.trace("BackendServerImpl.resetUserLevels: reset cached membership");
        // An existing cached membership is changed in place, so every holder of that object sees
        // the new level at once.
        membership.setUserLevel(newUserLevel);
      }
    }

    // always map the guest user to anonymous
    userLevelMap.put(guest_handle, "anonymous");
  }
  /**
   * Returns the user level of a user.
   *
   * @param  forThisUser  A user handle.
   * @return A userLevel.
   */
  public String getUserLevel(DSHandle forThisUser) {
    return userLevelMap.get(forThisUser);
  }
  /**
   * Sets the user level of a user.
   *
   * @param  forThisUser  A user handle.
   * @param  level  a userLevel.
   */
  public void setUserLevel(DSHandle forThisUser, String level) {
    userLevelMap.put(forThisUser, level);
    // Unlike resetUserLevels, the cached membership is evicted, so the next lookup rebuilds it
    // with the new level.
    memberships.remove(forThisUser);
  }
  /**
   * Resets a user instance.
   *
   * @param  forThisUser  A user handle.
   * @param newValue New value to set the user.
   */
  public void resetUserIsActive(DSHandle forThisUser, boolean newValue) {
    userIsActiveMap.put(forThisUser, new Boolean(newValue));
  }
  /**
   * Returns the current number of ALive user instances for this user level.
   *
   * @param userLevel A userLevel.
   * @return The current number of ALive user instances in userLevel, or -1 if not set.
   */
  public int getUserCount(String userLevel) {
    synchronized (userInstanceCountSynchronizer) {
      // Returning -1 lets callers tell "never counted" apart from a real count of 0.
      if (userLevelInstanceCounts.containsKey(userLevel))
        return userLevelInstanceCounts.get(userLevel).intValue();
      else
        return -1;
    }
  }
  /**
   * Updates the current number of ALive user instances for this user level.
   *
   * @param userLevel A userLevel.
   * @param count The new value for user level count for a user level.
   */
  public void setUserCount(String userLevel, int count) {
    synchronized (userInstanceCountSynchronizer) {
      userLevelInstanceCounts.put(userLevel, new Integer(count));
    }
  }
  /**
   * Resets the user count cache.  Populate must happen again with
   * setUserCount subsequently.
   */
    public void clearUserCount() {
	synchronized (userInstanceCountSynchronizer) {
	    // A fresh map replaces the old one under the lock. Every level then reads -1 until
	    // setUserCount fills it again.
	    userLevelInstanceCounts = new HashMap<String, Integer>();
	}
    }
  /**
    * @return True if the repository has classifications.
    */
  private boolean lookupClassifications() throws DSException {
    boolean ret = false;
    DbConnection connection = null;
    try {
      connection = getConnection("lookupClassifications");
      // Any failure is swallowed and reported as false, meaning no classifications. The connection
      // is still released.
      ret = connection.lookupClassifications();
    }
    catch (Exception e) {
    }
    finally {
      if (connection != null)
        releaseConnection(connection);
    }
    return ret;
  }
  /**
   * Determines whether or not we care about classifications.
   *
   * @return Returns true if we care about classifications.
   */
  public boolean careAboutClassifications() {
      return systemHasClassifications;
  }
  /**
   * Sets whether we care about classifications in any system-wide cached fashion.
   *
   * @param connection  A valid db connection to use for sql.
   */
  public void setHaveClassifications(DbConnection connection)
      throws DSException {

    // The flag is static and only ever set to true here. The database marker and the auto-classify
    // reset therefore run only the first time per process.
    if (!careAboutClassifications()) {
      systemHasClassifications = true;
      connection.setCareAbout("classifications");
      if (autoClassifyService != null) {
	logger.info("Resetting have classifications...");
	autoClassifyService.resetHaveClassifications();
      }
    }
  }
  /**
   * @return True if the repository has autoRoutingIDs
   */
  private boolean lookupAutoRouting()
      throws DSException {

    DbConnection connection = null;

    boolean ret = false;
    try {
      connection = getConnection("lookupAutoRouting");
      // Failures read as false, meaning no auto-routing IDs.
      ret = connection.lookupAutoRouting();
    }
    catch (Exception e) {
    }
    finally {
      if (connection != null)
        releaseConnection(connection);
    }
    return ret;
  }
  /**
   * @return True if we care about autoRoutingIDs.
   */
  public boolean careAboutAutoRouting() {
    return systemHasAutoRoutingIDs;
  }
  /**
   * Sets whether we care about autoRoutingIDs in any system-wide cached fashion.
   *
   * @param connection  A valid db connection to use for sql.
   */
  public void setHaveAutoRouting(DbConnection connection)
      throws DSException {

    // Like setHaveClassifications, this is a one-way, process-wide switch. Later calls do nothing.
    if (!careAboutAutoRouting()) {
      systemHasAutoRoutingIDs = true;
      connection.setCareAbout("routing");
      if (autoClassifyService != null) {
      	logger.info("Resetting autoRouting...");
      	autoClassifyService.resetHaveAutoRouting();
      }
    }
  }
  /**
   * Returns the value of the feature flag that controls subscription related
   * events.
   *
   * @return Returns a bitmask of subscription queue events, or 0 on failure.
   */
  public int getSubscriptionEvents() throws DSException {
    DbConnection conn = null;
    try {
      conn = getConnection("getSubscriptionEvents");
      // Any exception is swallowed, and the caller gets 0, the empty event mask.
      return conn.getSubscriptionEvents();
    }
    catch (Exception e) {

    }
    finally {
      if (conn != null)
        releaseConnection(conn);
    }
    return 0;
  }
  /**
   * Sets the value of the feature flag that controls subscription related
   * events.  Failures are logged.
   *
   * @param newMask The new subscription event mask.
   */
  public void updateSubscriptionEvents(int newMask) {
    try {
      // Failures are only logged. The caller cannot tell whether the mask was applied.
      subscriptionService.updateSubscriptionEvents(newMask, true);
    }
    catch (DSException e) {
	logger.info("WARNING: could not set subscription event mask " + newMask + " because of this exception: " + e.getClass().getName() +
                    " with this message: " + e.getMessage());
    }
  }
  /**
   * Will set fileStore configurationMode to optimized or not on
   * the repositories passed.
   *
   * @param repoHandles List of repository handles.
   * @param optimized Mode set to optimized or not.
   */
  public void setContentFileStoreOptimized(List<String> repoHandles, boolean optimized)
      throws DSException {
    DbConnection conn = null;
    try {
      conn = getConnection("setContentFileStoreOptimized");
      // The connection is released even when the update throws.
      conn.setContentFileStoreOptimized(repoHandles, optimized);
    }
    finally {
      if (conn != null)
        releaseConnection(conn);
    }
  }
  /**
   * @return True if the repository has quotas defined.
   */
  private boolean lookupQuotas() throws DSException {
    boolean ret = false;
    DbConnection connection = null;
    try {
      connection = getConnection("lookupQuotas");
      // Failures read as false, meaning no quotas.
      ret = connection.lookupQuotas();
    }
    catch (Exception e) {
    }
    finally {
      if (connection != null)
        releaseConnection(connection);
    }
    return ret;
  }
  /**
   * Marks the system as having quotas and records this in the database.
   */
  public void setHasQuotas() throws DSException {
    // The static flag is set before the database write. If the write throws, the flag stays true
    // for this process anyway.
    systemHasQuotas = true;
    DbConnection connection = null;
    try {
      connection = getConnection("setHasQuotas");
      connection.setCareAbout("quotas");
    }
    finally {
      if (connection != null)
        releaseConnection(connection);
    }
  }
  /**
    * Determines whether quotas need to be checked.
    *
    * @return Returns true if quotas were found, are licensed or a maximum
    * document size is configured.
    */
  private boolean careAboutQuotas() throws DSException {
    // Quotas must be checked if any were found, any quota license is present, or either maximum
    // document size is set. A size of -1 means no limit.
    boolean res = (systemHasQuotas) ||
                  (isLicensed(DSLicenseCodes.USE_CPX_QUOTAS)) ||
                  (isLicensed(DSLicenseCodes.USE_DOCUSHARE_QUOTAS)) ||
                  (isLicensed(DSLicenseCodes.USE_SITE_QUOTA)) ||
		  (commonPropsBean.getMaxCPXDocumentByteCount() != -1) ||
                  (commonPropsBean.getMaxDocuShareDocumentByteCount() != -1);
     return res;
  }
  /**
    * Similar to careAboutQuotas, but ignores licensing and size limits.
    */
  private boolean careAboutNonLicensedQuotas() {
      // Only the flag set by setHasQuotas or found in the database counts here. Licenses and size
      // limits are ignored.
      return systemHasQuotas;
  }
  /**
   * Calling this will determine whether we think the user in question
   * has room in their quota domain for whatever they may be trying to do.
   */
  public boolean canUserAddContent(DSHandle userHandle, String userLevel, boolean addingDocument) throws DSException {
      DbConnection connection = null;
      try {
          connection = getConnection("canUserAddContent");
          // The connection is released even when the check throws.
          return canUserAddContent(userHandle, userLevel, addingDocument, connection);
      }
      finally {
          if (connection != null)
              releaseConnection(connection);
      }
  }
    public boolean canUserAddContent(DSHandle userHandle, String userLevel,
                                     boolean addingDocument,
                                     DbConnection connection)
        throws DSException {

        if (!careAboutQuotas()) {
            // no quotas for you!
            return true;
        }

        boolean needCurrentOwnedContent = false;
        boolean needUsersEffectiveQuotas = false;
        // A total of -1 means the site-wide owned count has not been loaded yet.
        boolean needTotalOwnedContentCount = (totalOwnedContentCount == -1);

        // see if we have their quota maintainer cached already, so we don't have to recompute it
        long[] currentOwnedContent = this.userOwnedContent.get(userHandle);
        if (currentOwnedContent == null) {
            needCurrentOwnedContent = true;
        }

        long[] effectiveSizeQuota = this.usersEffectiveSizeQuota.get(userHandle);
        long[] effectiveCountQuota = this.usersEffectiveCountQuota.get(userHandle);
        // A cached -2 means the quota was never resolved, so it is recomputed just as if nothing
        // were cached.
        if ((effectiveSizeQuota == null) || (effectiveSizeQuota[0] == -2) ||
                (effectiveCountQuota == null) || (effectiveCountQuota[0] == -2)) {
            needUsersEffectiveQuotas = true;
        }

        // The count-quota license code depends only on whether userLevel is "cpx"; any other
        // level, including "dsFull", uses the DocuShare code. userLevel must be non-null or this
        // throws.
        long DOCUMENT_COUNT_QUOTA_CODE = (userLevel.equals("cpx")) ? DSLicenseCodes.CPX_DOCUMENT_COUNT_QUOTA : DSLicenseCodes.DOCUSHARE_DOCUMENT_COUNT_QUOTA;
        boolean licensedForQuotas = (userLevel.equals("cpx")) ? isLicensed(DSLicenseCodes.USE_CPX_QUOTAS) : isLicensed(DSLicenseCodes.USE_DOCUSHARE_QUOTAS);

        if (!(needCurrentOwnedContent || needUsersEffectiveQuotas ||
                needTotalOwnedContentCount)) {
            // everything we need was cached.  just answer the question.

            if (logger.isDebugEnabled()) {
                logger.debug("BackendServerImpl.canUserAddContent CACHED: " +
                        "computing effective quota for user " + userHandle +
                        " based on cached owned content size of " +
                        currentOwnedContent[0] +
                        " and cached owned content count of " +
                        currentOwnedContent[1] + " and effectiveSizeQuota of " +
                        effectiveSizeQuota[0] +
                        " and effectiveCountQuota of " +
                        effectiveCountQuota[0] +
                        ".  Are we licensed for quotas?: " + licensedForQuotas);
            }

            // The site-wide document ceiling is checked before any per-user quota, so a full site
            // refuses everyone, even users with an unlimited quota.
            if (isLicensed(DSLicenseCodes.USE_SITE_QUOTA) && totalOwnedContentCount >= getLimit(DSLicenseCodes.SITE_DOCUMENT_COUNT_QUOTA)) {
                return false;
            }

            long effectiveCountQuotaToUse = effectiveCountQuota[0];
            // Quota values use -1 for unlimited and -2 for unset. A licensed user with -1 or a
            // quota above the license limit is clamped to the license limit for this check only;
            // the cached value stays as it was.
            if (licensedForQuotas && ((effectiveCountQuota[0] == -1) || (effectiveCountQuota[0] > getLimit(DOCUMENT_COUNT_QUOTA_CODE)))) {
                // limit user's quota to not claim more docs than the license allows
                effectiveCountQuotaToUse = getLimit(DOCUMENT_COUNT_QUOTA_CODE);
            }
            // Adding a document needs room under both the size and the count quota; other
            // additions only need room under the size quota.
            if (addingDocument) {
                // Size quotas are stored in megabytes and owned content in bytes, so the quota is
                // scaled by 1024 * 1024 before comparing; a quota of 5 allows up to 5242879 bytes.
                // The product is computed in long because the quota array is long[].
                if ((effectiveSizeQuota[0] == -1 || currentOwnedContent[0] < effectiveSizeQuota[0] * 1024 * 1024) &&
                    (effectiveCountQuotaToUse == -1 || currentOwnedContent[1] < effectiveCountQuotaToUse)) {
                    return true;
                }
            } else {
                if (effectiveSizeQuota[0] == -1 || currentOwnedContent[0] < effectiveSizeQuota[0] * 1024 * 1024) {
                    return true;
                }
            }
            return false;
        }

        // The site total is loaded once and from then on kept current by the update methods
        // instead of being reloaded.
        if (needTotalOwnedContentCount) {
            totalOwnedContentCount = connection.getTotalOwnedContentCount();
        }

        // When nothing can impose a limit, this returns before filling the user caches, so later
        // calls come back through this path each time.
        if (!(systemHasQuotas || licensedForQuotas || isLicensed(DSLicenseCodes.USE_SITE_QUOTA) ||
                commonPropsBean.getMaxCPXDocumentByteCount() != -1 ||
                commonPropsBean.getMaxDocuShareDocumentByteCount() != -1)) {
            // no user has quotas and we're not licensed for them, so bail quickly
            return true;
        }

        DSSelectSet ss = new DSSelectSet();

        if (needUsersEffectiveQuotas) {
            if (careAboutNonLicensedQuotas()) {
                // get quota settings for user, and their groups, and compute the effective quota
                ss.add("docCountQuota");
                ss.add("contentSizeMBQuota");
                ArrayList<DSHandle> needThesePrincipalsEffectiveQuotas = new ArrayList<DSHandle>();
                needThesePrincipalsEffectiveQuotas.add(userHandle);

                DbMembership membership = getMembership(connection, userHandle);
                DSHandle[] membershipGroups = membership.getMembership();
                for (int i = 0; i < membershipGroups.length; i++) {
                    if ((this.groupsEffectiveSizeQuota.get(membershipGroups[i]) == null) ||
                            (this.groupsEffectiveCountQuota.get(membershipGroups[i]) == null)) {
                        needThesePrincipalsEffectiveQuotas.add(membershipGroups[i]);
                    }
                }
                // The select set already holds both properties, so these repeated adds only matter
                // if DSSelectSet ignores duplicates.
                if (needThesePrincipalsEffectiveQuotas.size() > 1) {
                    ss.add("docCountQuota");
                    ss.add("contentSizeMBQuota");
                }

                // Only the user and the groups whose quotas are not cached are loaded. Groups
                // already cached keep their cached values.
                DbResultIterator iter = connection.loadProperties(needThesePrincipalsEffectiveQuotas.toArray(new DSHandle[needThesePrincipalsEffectiveQuotas.size()]), ss, membership);
                long userSizeQuota = -2;
                long userCountQuota = -2;
                while (iter.hasNext()) {
                    DbResultItem nextItem = iter.next();
                    if (isTypeOf(nextItem.getHandle().getClassName(), "Group")) {
                        // A missing property is recorded as -2 (unset) so it can be told apart
                        // from -1 (unlimited). A stored value is cast to Integer, so it must be an
                        // Integer.
                        int groupSizeQuota = (nextItem.getProperties().get("contentSizeMBQuota") == null) ? -2 : (Integer) nextItem.getProperties().get("contentSizeMBQuota");
                        int groupCountQuota = (nextItem.getProperties().get("docCountQuota") == null) ? -2 : (Integer) nextItem.getProperties().get("docCountQuota");
                        this.groupsEffectiveSizeQuota.put(nextItem.getHandle(), new long[]{groupSizeQuota});
                        this.groupsEffectiveCountQuota.put(nextItem.getHandle(), new long[]{groupCountQuota});
                    } else {
                        userSizeQuota = (nextItem.getProperties().get("contentSizeMBQuota") == null) ? -2 : (Integer) nextItem.getProperties().get("contentSizeMBQuota");
                        userCountQuota = (nextItem.getProperties().get("docCountQuota") == null) ? -2 : (Integer) nextItem.getProperties().get("docCountQuota");
                    }
                }

                // With no quota of their own, users take the most generous quota among their
                // groups. A single unlimited group makes the user unlimited, and if no group sets
                // a quota the user is also unlimited. For example, groups with 100 and 250 give
                // 250.
                if (userSizeQuota == -2) {
                    // user's size quota wasn't set.  try to inherit his groups' size quota
                    long biggestGroupSizeQuota = -2;
                    for (int i = 0; i < membershipGroups.length; i++) {
                        long[] nextGroupSizeQuota = this.groupsEffectiveSizeQuota.get(membershipGroups[i]);
                        if (nextGroupSizeQuota != null && (nextGroupSizeQuota[0] != -2)) {
                            if (nextGroupSizeQuota[0] == -1) {
                                // any one group is unlimited, all groups are
                                biggestGroupSizeQuota = -1;
                                break;
                            }
                            if (nextGroupSizeQuota[0] > biggestGroupSizeQuota) {
                                biggestGroupSizeQuota = nextGroupSizeQuota[0];
                            }
                        }
                    }
                    // userSizeQuota is always -2 here, so only the first two branches can apply:
                    // -2 or -1 from the groups becomes -1, and otherwise the group maximum is
                    // used.
                    if ((userSizeQuota == -2) && ((biggestGroupSizeQuota == -2) || (biggestGroupSizeQuota == -1))) {
                        // unset or unlimited groups -> unlimited user
                        userSizeQuota = -1;
                    } else if (biggestGroupSizeQuota == -1) {
                        // any unlimited quota causes infinity to win
                        userSizeQuota = -1;
                    } else if (biggestGroupSizeQuota > userSizeQuota) {
                        // take the biggest quota as winner
                        userSizeQuota = biggestGroupSizeQuota;
                    }
                }
                if (userCountQuota == -2) {
                    // user's count quota wasn't set.  try to inherit his groups' count quota
                    long biggestGroupCountQuota = -2;
                    for (int i = 0; i < membershipGroups.length; i++) {
                        long[] nextGroupCountQuota = this.groupsEffectiveCountQuota.get(membershipGroups[i]);
                        if (nextGroupCountQuota != null && (nextGroupCountQuota[0] != -2)) {
                            if (nextGroupCountQuota[0] == -1) {
                                // any one group is unlimited, all groups are
                                biggestGroupCountQuota = -1;
                                break;
                            }
                            if (nextGroupCountQuota[0] > biggestGroupCountQuota) {
                                biggestGroupCountQuota = nextGroupCountQuota[0];
                            }
                        }
                    }
                    if ((userCountQuota == -2) && ((biggestGroupCountQuota == -2) || (biggestGroupCountQuota == -1))) {
                        // unset or unlimited groups -> unlimited user
                        userCountQuota = -1;
                    } else if (biggestGroupCountQuota == -1) {
                        // any unlimited quota causes infinity to win
                        userCountQuota = -1;
                    } else if (biggestGroupCountQuota > userCountQuota) {
                        // take the biggest quota as winner
                        userCountQuota = biggestGroupCountQuota;
                    }
                }

                // now put on the maximum limits based on what license has paid for and any internal maxes
                // First, limit user's countquota to not exceed what's in the license
                if (licensedForQuotas && ((userCountQuota == -1) || (userCountQuota > getLimit(DOCUMENT_COUNT_QUOTA_CODE)))) {
                    // An unlimited or oversized count quota is capped first by the license pool
                    // and then by the site limit, so the stored count quota is never -1 while
                    // either license is in effect.
                    userCountQuota = getLimit(DOCUMENT_COUNT_QUOTA_CODE);
                }
                if (isLicensed(DSLicenseCodes.USE_SITE_QUOTA) && (userCountQuota == -1 || userCountQuota > getLimit(DSLicenseCodes.SITE_DOCUMENT_COUNT_QUOTA))) {
                    userCountQuota = getLimit(DSLicenseCodes.SITE_DOCUMENT_COUNT_QUOTA);
                }

                // if there is a restriction on bytes for cpx or dsFull user in the common props file, apply it here for any user having none
                // or one that exceeds it
                if (userLevel.equals("cpx") && (this.commonPropsBean.getMaxCPXDocumentByteCount() != -1) &&
                        ((userSizeQuota > this.commonPropsBean.getMaxCPXDocumentByteCount()) || (userSizeQuota == -1))) {
                    userSizeQuota = this.commonPropsBean.getMaxCPXDocumentByteCount();
                } else if (userLevel.equals("dsFull") && (this.commonPropsBean.getMaxDocuShareDocumentByteCount() != -1) &&
                        ((userSizeQuota > this.commonPropsBean.getMaxDocuShareDocumentByteCount()) || (userSizeQuota == -1))) {
                    userSizeQuota = this.commonPropsBean.getMaxDocuShareDocumentByteCount();
                }

                // The results are cached as one-element arrays, and each reset method replaces the
                // whole map.
                this.usersEffectiveSizeQuota.put(userHandle, new long[]{userSizeQuota});
                this.usersEffectiveCountQuota.put(userHandle, new long[]{userCountQuota});
            } else {
                // users don't have quotas, therefore their groups can't have quotas either

                if (userLevel.equals("cpx") && (this.commonPropsBean.getMaxCPXDocumentByteCount() != -1)) {
                    this.usersEffectiveSizeQuota.put(userHandle, new long[]{this.commonPropsBean.getMaxCPXDocumentByteCount()});
                } else if (userLevel.equals("dsFull") && (this.commonPropsBean.getMaxDocuShareDocumentByteCount() != -1)) {
                    this.usersEffectiveSizeQuota.put(userHandle, new long[]{this.commonPropsBean.getMaxDocuShareDocumentByteCount()});
                } else {
                    this.usersEffectiveSizeQuota.put(userHandle, new long[]{-1});
                }

                // smallestLicensedCountQuota starts at -1 and is only lowered when a limit is
                // below -1, and it is never stored. The stored count quota is always the license
                // limit for the level.
                long smallestLicensedCountQuota = -1;
                if (licensedForQuotas && (smallestLicensedCountQuota > getLimit(DOCUMENT_COUNT_QUOTA_CODE))) {
                    // the user's effective quota is the pool size set by the license, not theoretical infinity
                    smallestLicensedCountQuota = getLimit(DOCUMENT_COUNT_QUOTA_CODE);
                }
                if (isLicensed(DSLicenseCodes.USE_SITE_QUOTA) && (smallestLicensedCountQuota > getLimit(DSLicenseCodes.SITE_DOCUMENT_COUNT_QUOTA))) {
                    smallestLicensedCountQuota = getLimit(DSLicenseCodes.SITE_DOCUMENT_COUNT_QUOTA);
                }
                this.usersEffectiveCountQuota.put(userHandle, new long[]{getLimit(DOCUMENT_COUNT_QUOTA_CODE)});
            }
        }

        // Owned content is loaded after the quotas, which means a cached quota can be reused while
        // the owned counts are refreshed.
        if (needCurrentOwnedContent) {
            DbOwnedContentItem ownedContentItem = connection.ownedContent(userHandle, true, false, true);
            this.userOwnedContent.put(userHandle, new long[]{ownedContentItem.getByteCount(), ownedContentItem.getDocCount()});
        }

        // now that we have the numbers for sure, gather them

        currentOwnedContent = this.userOwnedContent.get(userHandle);
        effectiveSizeQuota = this.usersEffectiveSizeQuota.get(userHandle);
        effectiveCountQuota = this.usersEffectiveCountQuota.get(userHandle);

        if (logger.isDebugEnabled()) {
            logger.debug("BackendServerImpl.canUserAddContent UNCACHED: " +
                    "computing effective quota for user " + userHandle +
                    " based on cached owned content size of " +
                    currentOwnedContent[0] +
                    " and cached owned content count of " +
                    currentOwnedContent[1] + " and effectiveSizeQuota of " +
                    effectiveSizeQuota[0] +
                    " and effectiveCountQuota of " +
                    effectiveCountQuota[0]);
        }

        // Unlike the cached path, the count quota here is used as stored, without clamping to the
        // license again.
        if (isLicensed(DSLicenseCodes.USE_SITE_QUOTA) && totalOwnedContentCount >= getLimit(DSLicenseCodes.SITE_DOCUMENT_COUNT_QUOTA)) {
            return false;
        }

        if (addingDocument) {
            if ((effectiveSizeQuota[0] == -1 || currentOwnedContent[0] < effectiveSizeQuota[0] * 1024 * 1024) &&
                    (effectiveCountQuota[0] == -1 || currentOwnedContent[1] < effectiveCountQuota[0]))
                    {
                return true;
            }
        } else if (effectiveSizeQuota[0] == -1 || currentOwnedContent[0] < effectiveSizeQuota[0] * 1024 * 1024) {
            return true;
        }
        return false;
    }
    /**
     * This one Boolean object is the monitor for owned-content updates. The reset methods below do
     * not take it.
     */
    private Boolean quotaUpdateSyncFlag = new Boolean(true);
    /**
     * This adds to the owned-content cache rather than clearing it. On a cache miss, the database
     * totals plus the new amounts are stored.
     */
    public void updateQuotaContentStored(DSHandle userHandle,
                                            long contentSize, int numberOfDocs)
        throws DSException {
        if (!careAboutQuotas()) {
            return;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("BackendServerImpl.updateQuotaContentStored: " +
                    "reflecting new content in the cache, " +
                    "for user " + userHandle + ", where they've added " +
                    contentSize + " bytes in " + numberOfDocs + " docs.");
        }

        synchronized (quotaUpdateSyncFlag) {
            // just update the quota canUserAddContent refers to, instead of wiping it out because you know the change
            long[] currentOwnedContent = this.userOwnedContent.get(userHandle);
            if (currentOwnedContent == null) {
                DbConnection connection = null;
                try {
                    // The connection is released in finally, so a failing ownedContent call does
                    // not leak it.
                    connection = getConnection("canUserAddContent");
                    DbOwnedContentItem ownedContentItem = connection.ownedContent(userHandle, true, false, true);
                    this.userOwnedContent.put(userHandle, new long[]{ownedContentItem.getByteCount() + contentSize, ownedContentItem.getDocCount() + numberOfDocs});
                } finally {
                    if (connection != null) {
                        releaseConnection(connection);
                    }
                }
                if (logger.isDebugEnabled()) {
                    logger.debug("BackendServerImpl.updateQuotaContentStored: " +
                            "making first cache entry for " +
                            userHandle + " who just added " +
                            contentSize + " bytes and " +
                            numberOfDocs + " docs ");
                }
            } else {
                this.userOwnedContent.put(userHandle, new long[]{currentOwnedContent[0] + contentSize, currentOwnedContent[1] +  numberOfDocs});
                if (logger.isDebugEnabled()) {
                    logger.debug("BackendServerImpl.updateQuotaContentStored: " +
                            "adding to owned content cache for " +
                            userHandle + " reaching " +
                            (currentOwnedContent[0] + contentSize)
                            + " size and " +
                            (currentOwnedContent[1] + numberOfDocs)
                            + " docs ");
                }
            }

            // The site total is only adjusted once it has been loaded; -1 stays until
            // canUserAddContent fills it.
            if (totalOwnedContentCount != -1) {
                totalOwnedContentCount += (long) numberOfDocs;
            }
        }
    }
    /**
     * Removals do not name a user, so every user's owned-content cache is dropped and reloaded on
     * the next check.
     */
    public void updateQuotaContentRemoved(int numberOfDocsRemoved)
            throws DSException {
        if (!careAboutQuotas()) {
            return;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("BackendServerImpl.updateQuotaContentRemoved: " +
                    "shooting the whole cache indicating what users are holding " +
                    "after " + numberOfDocsRemoved + " file(s) removed ");
        }

        synchronized (quotaUpdateSyncFlag) {
            // take the easy way out, since we can't tell the difference
            this.userOwnedContent = new HashMap<DSHandle,long[]>();
            if (totalOwnedContentCount != -1) {
                totalOwnedContentCount -= (long) numberOfDocsRemoved;
            }
        }

    }
    /**
     * Recording that quotas exist lets canUserAddContent stop taking its no-quota shortcut. When
     * quota licenses are present, all user effective quotas are cleared first.
     */
    public void resetDocCountQuotaCache(DSHandle[] principalHandles,
                                        int docCountQuota)
            throws DSException {
            setHasQuotas();
        if (isLicensed(DSLicenseCodes.USE_CPX_QUOTAS) || isLicensed(DSLicenseCodes.USE_DOCUSHARE_QUOTAS)) {
            resetUserSizeQuotaCache();
        }
        if (logger.isDebugEnabled()) {
            logger.debug("BackendServerImpl.resetDocCountQuotaCache " +
                    "on " + principalHandles.length + " principals," +
                    " changing docCountQuota to " + docCountQuota);
        }

        boolean foundGroups = false;
        for (int i = 0; i < principalHandles.length; i++) {
            if (isTypeOf(principalHandles[i].getClassName(), "Group")) {
                foundGroups = true;
                this.groupsEffectiveCountQuota.put(principalHandles[i], new long[]{docCountQuota});
            }
        }
        // A group change can alter what any member inherits, so all users' cached count quotas are
        // dropped instead of being patched.
        if (foundGroups) {
            // we got a group, so every user has to recheck inheritance status due to this change
            this.usersEffectiveCountQuota = new HashMap<DSHandle, long[]>();
            return;
        }
        // we only got users, so they shouldn't have to recheck inheritance, when the inherited quota isn't the one changing
        for (int i = 0; i < principalHandles.length; i++) {
            if (!isTypeOf(principalHandles[i].getClassName(), "Group")) {
                this.usersEffectiveCountQuota.put(principalHandles[i], new long[]{docCountQuota});
            }
        }
    }
    /**
     * Unlike the count reset, this does not clear the user caches on license grounds before
     * applying the change.
     */
    public void resetContentSizeQuotaCache(DSHandle[] principalHandles,
                                           int contentSizeQuota)
            throws DSException {
            setHasQuotas();
        if (logger.isDebugEnabled()) {
            logger.debug("BackendServerImpl.resetContentSizeQuotaCache " +
                    "on " + principalHandles.length + " principals," +
                    " changing contentSizeQuota to " + contentSizeQuota);
        }

        boolean foundGroups = false;
        for (int i = 0; i < principalHandles.length; i++) {
            if (isTypeOf(principalHandles[i].getClassName(), "Group")) {
                foundGroups = true;
                this.groupsEffectiveSizeQuota.put(principalHandles[i], new long[]{contentSizeQuota});
            }
        }
        if (foundGroups) {
            // we got a group, so every user has to recheck inheritance status due to this change
            this.usersEffectiveSizeQuota = new HashMap<DSHandle, long[]>();
            return;
        }

        // we only got users, so they shouldn't have to recheck inheritance, when the inherited quota isn't the one changing
        for (int i = 0; i < principalHandles.length; i++) {
            if (!isTypeOf(principalHandles[i].getClassName(), "Group")) {
                this.usersEffectiveSizeQuota.put(principalHandles[i], new long[]{contentSizeQuota});
            }
        }
    }
    /**
     * A change of ownership moves content between users in ways not tracked here, so all
     * owned-content figures are reloaded.
     */
    public void resetUserQuotaSettingsOwnerChanged() throws DSException {

        if (!careAboutQuotas()) {
            return;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("BackendServerImpl.resetUserQuotaSettingsOwnerChanged: " +
                    "ownership change.  " +
                    "Wiping the cache saying how much any user holds.");
        }

        this.userOwnedContent = new HashMap<DSHandle, long[]>();
    }
    /**
     * Membership changes affect inheritance for both users and groups, so all four quota maps are
     * replaced.
     */
    public void groupsChangedResetQuotaCaches() {
        if (logger.isDebugEnabled()) {
            logger.debug("BackendServerImpl.groupsChangedResetQuotaCaches " +
                    "resetting quota caches...");
        }
        this.usersEffectiveSizeQuota = new HashMap<DSHandle, long[]>();
        this.usersEffectiveCountQuota = new HashMap<DSHandle, long[]>();
        this.groupsEffectiveSizeQuota = new HashMap<DSHandle, long[]>();
        this.groupsEffectiveCountQuota = new HashMap<DSHandle, long[]>();
    }
    /**
     * Despite its name, this also clears the count quotas.
     */
    public void resetUserSizeQuotaCache() {
        // clears the cached effective count and size quotas of all users
        if (logger.isDebugEnabled()) {
            logger.debug("BackendServerImpl.licenseChangedResetUserSizeQuotaCache " +
                    "resetting quota cache...");
        }
        this.usersEffectiveCountQuota = new HashMap<DSHandle, long[]>();
        this.usersEffectiveSizeQuota = new HashMap<DSHandle, long[]>();
    }
    /**
     * The three-argument call fills the user's cache entry, and the value is read afterward.
     * Returns -1 when quotas are not in use.
     */
    public long getEffectiveDocCountQuota(DSHandle userHandle, String userLevel) throws DSException {
        if (!careAboutQuotas()) {
            return -1;
        }
        // fills the quota caches as a side effect
        canUserAddContent(userHandle, userLevel, true);
        return (this.usersEffectiveCountQuota.get(userHandle))[0];
    }
    /**
     * The result is in megabytes, as stored in the size quota cache.
     */
    public long getEffectiveContentSizeMBQuota(DSHandle userHandle, String userLevel) throws DSException {
        if (!careAboutQuotas()) {
            return -1;
        }
        // fills the quota caches as a side effect
        canUserAddContent(userHandle, userLevel, true);
        return (this.usersEffectiveSizeQuota.get(userHandle))[0];
    }
    @Override
    public String getSystemDomain() throws DSException {
        return commonPropsBean.systemDomainName();
    }
    /**
     * This does nothing until theInstance has been assigned.
     */
    public static void renameSystemDomain(String name) throws DSException {
        if (theInstance != null) {
            theInstance.reallyRenameSystemDomain(name);
        }
    }
    /**
     * The renamed domain is written into the bean before it is saved, so if the save fails the
     * in-memory name has already changed. Any failure is wrapped in DSException.
     */
    private void reallyRenameSystemDomain(String name)
        throws DSException {
        commonPropsBean.updateSystemDomainName(name);
        try {
            setCommonConfig(commonPropsBean, "123");
        } catch (Exception e) {
            throw new DSException(e);
        }
    }
    @Override
    public String [] getDomainNames(boolean bEnabled) throws DSException {
        DomainTable dt = new DomainTableImpl();
        if(bEnabled)
            return dt.listDomainsEnabled();
        return dt.listDomains();
    }
    @Override
    public String [] getInternalDomainNames() throws DSException {
        DomainTable dt = new DomainTableImpl();
        return dt.listDomainsInternal();
    }
    @Override
    public String getConfigLocation(String key) throws DSException {
        try {
            // Lookup mode 2 is used for configuration locations and mode 0 for RMI addresses.
            return DSConnect.lookup(key, ServiceLocator.CONFIG);
        } catch (Exception e) {
            throw new DSException(DSException.CONFIG_NOT_ACCESSIBLE, e);
        }
    }
    @Override
    public String getRMIAddress(String key) throws DSException {
        String address = null;
        try {
            address = DSConnect.lookup(key, ServiceLocator.OPS);
        } catch (Exception e) {
            String errmsg = "Cannot find a service locator entry for "
                    + "the operational interface given this key: " + key;
            throw new DSException(DSException.CONFIG_NOT_ACCESSIBLE, errmsg, e);
        }
        // A lookup that succeeds but finds no entry is reported with a separate error code, 29,
        // distinct from a lookup failure.
        if (address == null) {
            throw new DSException(DSException.REMOTE_INTERFACE_PROBLEM,
                    "Missing entry for " + key);
        }
        return address;
    }
    @Override
    public Date getMachineTime() throws DSException {
        return new Date();
    }
   // ReadWrite, ReadOnly, Admin are allowed values



	/**
	 *  Query the last time that schemas were changed.
	 *
	 *  @exception DSException if there is a problem querying the database.
	 *  @return date of last schema change.
	 */
	@Override
	public Date getLastSchemaChangeTime() throws DSException {
		DbConnection connection = null;
		try {
			connection = getConnection("getLastSchemaChangeTime");
			// The connection is released only if it was actually obtained, so a failure in
			// getConnection does not lead to a release of null.
			return connection.getLastSchemaChangeTime();
		} finally {
			if (connection != null)
				releaseConnection(connection);
		}

	}
	/**
	 *  Query the last time that labels were changed.
	 *
	 *  @exception DSException if there is a problem querying the database.
	 *  @return date of last label change.
	 */
	@Override
	public Date getLastLabelChangeTime() throws DSException {
		DbConnection connection = null;
		try {
			connection = getConnection("getLastLabelChangeTime");
			return connection.getLastLabelChangeTime();
		} finally {
			if (connection != null)
				releaseConnection(connection);
		}
	}
	/**
	 *  Record a new schema version of the database.
	 */
	public void updateSchemaVersion(long sv)
	{
		schemaVersion = sv;
	}
	///////////////////////////////////////////////////////////////////////////////////////////
	//  Event listener state and methods
	///////////////////////////////////////////////////////////////////////////////////////////


	/**
	 *  This is the set of emit-queues for events.  Each receiver/listener gets its own
	 *  queue, keyed by a name for that receiver.  For Listeners, the name is automatically generated
	 *  by BackendServerImpl.  For Receivers, a prefix for the name can be supplied by the caller.
	 *  Synchronize on emitters when adding or removing emitters from these data structures to
	 *  prevent a strange state.
	 */
	Map <String, DSBlockingQueueEmitter> emitters = new ConcurrentHashMap <String, DSBlockingQueueEmitter>();
	/**
	 * These two maps are plain HashMaps and rely on the emitters lock for every change.
	 */
	Map <String, DSBlockingQueueDispatcher> dispatchers = new HashMap <String, DSBlockingQueueDispatcher>();
	Map <DSClientEventListenerProxy, String> proxyToName = new HashMap <DSClientEventListenerProxy, String>();
  // for Listeners
	Map <String, Integer> queuesEventMasks = new ConcurrentHashMap<String, Integer>();
 // event masks by queue name
	Set <String> persistableQueues = new CopyOnWriteArraySet<String>();
    // persistable queue names


	/**
	 *  Wrapper to add a new emitter.
	 *  Synchronize it as noted elsewhere.
	 *  This is better than passing this sync requirement to the calling code.
	 *  @param queueName = name to use for the new emitter
	 *  @param newEmitter = new emitter that is being added
	 */
	private void addEmitter (String queueName, DSBlockingQueueEmitter newEmitter)
	{
		synchronized (emitters)
		{
			// The mask and persistable set are updated under the same lock, so readers that take
			// the lock see all three tables agree for a given queue.
			emitters.put (queueName,  newEmitter);   // all receivers/listeners get one of these
			queuesEventMasks.put (queueName, new Integer (newEmitter.getTypes()));
			if (newEmitter.isNamedQueue())
				persistableQueues.add (queueName);
		}
	}
	/**
	 *  Wrapper to remove an emitter.
	 *  Synchronize it as noted elsewhere.
	 *  This is better than passing this synch requirement to the calling code.
	 *  @param queueName = name of emitter to remove
	 */
	private void removeEmitter (String queueName)
	{
		synchronized (emitters)
		{
			emitters.remove (queueName);
			queuesEventMasks.remove (queueName);
			persistableQueues.remove (queueName);
		}
	}
	/**
	 * Test to see if we have the supplied EventReceiver/Listener.
	 * Synchronized because of removeEmitter.
	 */
	private boolean haveEmitter (String queueName)
	{
		synchronized (emitters)  // removeEmitter can change this one
		{
			// The map is concurrent, but the lock makes this check wait for any add or remove
			// already in progress to finish.
			return emitters.keySet().contains (queueName);
		}
	}
	/**
	 * Counter appended to generated queue names ("prefix.N") to make them unique.
	 */
	int nameUniqueness = 1;
	/**
	 *  Adds an event Listener.
	 *  Creates an Emitter with specified event mask and a Dispatcher that pushes
	 *   its events to the Listener.  Each Listener gets a separate emitter queue,
	 *   which also lets events pile up if one Listener becomes stuck.
	 *
	 *  @param theRemoteListener = proxy to a remote listener, can comm back to client
	 *  @param emitMask = mask of event types that client wants to receive
	 *  @param emitPrefix = prefix of the unique ID that will be assigned to this listener.
	 *          If null, current time is used.
	 */
	@Override
	public void addEventListener (final DSClientEventListenerProxy theRemoteListener, final int emitMask, String emitPrefix )
		throws DSException, DSAdminPrivilegeException, DSInvalidLicenseException
	{
		DSBlockingQueueDispatcher dispatcher = null;
		synchronized (emitters)   // prevent Listeners from ever accidentally disappearing...
		{
			// The counter is bumped inside the lock so that two callers using the same prefix
			// still get different names. Example: prefix "app" gives "app.1", then "app.2".
			String newQueueName = (emitPrefix != null ? emitPrefix : Long.toString (System.currentTimeMillis()))
									+ "." + Integer.toString (nameUniqueness++);    // combine input with a unique number
			// The proxy is recorded so that removeEventListener can find the queue again from the
			// proxy alone.
			proxyToName.put (theRemoteListener, newQueueName);       // we'll need this later, if the Listener drops
			DSBlockingQueueEmitter emitter = new DSBlockingQueueEmitter (this, newQueueName, emitMask, getQueueSize());   // new emitter
			addEmitter (newQueueName, emitter);
			dispatcher = new DSBlockingQueueDispatcher (emitter, theRemoteListener, this);      // manage it
			dispatchers.put (newQueueName, dispatcher);
			// The dispatcher is started while the lock is held, so it cannot run before its map
			// entries exist.
			dispatcher.startIt();    // so easy to miss this
		}
	}
	/**
	 *  Adds an event-Listener with an emitter that already exists.
	 *
	 *  @param theRemoteListener = proxy to a remote listener, can comm back to client
	 *  @param queueId = id of the emitter queue
	 *  @exception DSException if the queue doesn't exist or already has a live Listener
	 */
	@Override
	public void addEventListener (final DSClientEventListenerProxy theRemoteListener, String queueId )
		throws DSException, DSAdminPrivilegeException, DSInvalidLicenseException
	{
		DSBlockingQueueEmitter emitter = null;
		DSBlockingQueueDispatcher dispatcher = null;
		synchronized (emitters)
		{
			emitter = emitters.get (queueId);
			dispatcher = dispatchers.get (queueId);
		}

		if (emitter == null)
			throw new DSException (DSException.NO_SUCH_EVENT_QUEUE, "No such queue: " + queueId);

		// The ping runs outside the lock because it is a remote call that may be slow or may hang.
		// That is why the state has to be checked again under the lock further down.
		if (dispatcher != null)      // there is already a Listener.  See if this old proxy is still alive...
		{
			try {
				// If ping returns normally the old listener is alive. The DSException thrown next
				// is not a RemoteException, so it passes through the catch below and reaches the
				// caller.
				dispatcher.getProxy().ping();    // To see if listener still alive.  ping() throws exception if listener is dead
				logger.info ("Listener already exists for " + queueId);
				throw new DSException (DSException.EVENT_LISTENER_PROBLEM, "Listener already exists for " + queueId);
			} catch (RemoteException e) {    // old listener is unreachable
				logger.info ("Unreachable Listener exists for " + queueId + ", shutting old one down before going ahead with the add.");
				try {
					// This removal goes through the normal path. If this is a named queue, the
					// emitter survives, which this method relies on to reattach.
					removeEventListener(dispatcher.getProxy());
				} catch (DSException e2) {
					logger.trace ("addEventListener: remove of existing listener failed, queue " + queueId +
							".  This exception: " + e2.getClass().getName() + " with message: " + e2.getMessage());
				}
			}
		}

		// Potential for a race condition above means that I need to check again,
		// to be sure that there isn't now a new listener where there wasn't before.
		synchronized (emitters)
		{
			// Another thread may have registered this same proxy, or a new dispatcher for this
			// queue, while the ping was running unlocked. Either case is rejected instead of
			// replacing the live entry.
			if (proxyToName.get (theRemoteListener) != null)
				throw new DSException (1111, "Listener already exists for " + queueId + " (race occurred)");
			if (dispatchers.get(queueId) != null)
				throw new DSException (DSException.EVENT_LISTENER_PROBLEM, "Listener already exists for " + queueId + " (race 2 occurred)");

			proxyToName.put (theRemoteListener, queueId);         // we'll need this later, if the Listener drops
			dispatcher = new DSBlockingQueueDispatcher (emitter, theRemoteListener, this);      // manage it
			dispatchers.put (queueId, dispatcher);
			dispatcher.startIt();    // so easy to miss this
		}


	}
	/**
	 * Removes an event Listener from BackendServerImpl context.
	 *
	 * @param proxy = proxy to address call to an event Listener
	 */
	@Override
	public void removeEventListener (final DSClientEventListenerProxy proxy)
		throws DSException, DSAdminPrivilegeException, DSInvalidLicenseException
	{
		synchronized (emitters)
		{
			String queueName = proxyToName.get (proxy);
			if (queueName == null)    // We don't know (or no longer know) this listener
				return;
			DSBlockingQueueDispatcher dispatcher = dispatchers.get (queueName);
			if (dispatcher == null)  // don't have it
				return;
			if (!dispatcher.getProxy().equals (proxy) )
			{
				logger.info ("BackendServerImpl.removeEventListener:  Impossible case:  removing listener on this queue: " + queueName +
							 " but it wasn't my proxy.  Almost removed a different listener");
				return;   // don't even try to shutdown...this is a weird bug
			}
				// The dispatcher is shut down before it is dropped from the map, so no running
				// dispatcher is left without an entry through which it could later be found and
				// stopped.
				dispatcher.shutdown();
				dispatchers.remove (queueName);
				// Every queue that has a dispatcher was given an emitter when it was created, so
				// the emitter is not checked for null.
				DSBlockingQueueEmitter emitter = emitters.get (queueName);   // this is the emitter that corresponds to <code>proxy</code>
				// A named queue keeps its emitter and its proxy mapping after the listener goes.
				// Its events go on being collected, and a later addEventListener by queue id can
				// attach to it again. Only ad hoc queues are fully torn down here.
				if (!emitter.isNamedQueue())   // but don't clean up a named queue
				{
					removeEmitter (queueName);
					proxyToName.remove (proxy);
				}
				return;
		}
	}
    // removeEventListener


	/**
	 *  Adds an event receiver.  This creates an event-Emitter, which emits events into a queue
	 *  which is limited in size, and registers it with the heartbeat thread.
	 *  @param eventMask = type of event that client wants to receive.
	 *  @param emitPrefix = prefix of the unique ID that will be assigned to this receiver.
	 *          If null, current time is used.
	 *  @return the name of the new queue
	 */
	@Override
	public String addEventReceiver (final int eventMask, String emitPrefix) throws DSException
	{
		String newQueueName = null;
		DSBlockingQueueEmitter emitter = null;
		synchronized (emitters)   // prevent Listeners from ever accidentally disappearing...
		{
			// The name uses the same scheme and the same counter as listener queues, so receiver
			// and listener names never collide within one server run.
			newQueueName = (emitPrefix != null ? emitPrefix : Long.toString (System.currentTimeMillis()))   // if client doesn't know the queue
								+ "." + Integer.toString (nameUniqueness++);    // combine input with a unique number
			emitter = new DSBlockingQueueEmitter (this, newQueueName, eventMask, getQueueSize());   // new emitter
			addEmitter (newQueueName, emitter);
		}

		// Start up the heartbeat thread
		if (receiverHeartbeatThread == null)
		{
			if (logger.isTraceEnabled())
				logger.trace ("Starting receiverHeartbeat thread");
			receiverHeartbeatThread = new ReceiverHeartbeat (this);
			receiverHeartbeatThread.start();
		}
		// Only receivers are registered for heartbeat. Listener queues are drained by their own
		// dispatcher thread.
		receiverHeartbeatThread.register (emitter);

		return newQueueName;    // that's the only way that the client can get the queue
	}
	/**
	 *  Removes an event receiver from the BackendServerImpl context
	 *
	 * @param listenerKey = key that identifies this receiver's queue.
	 */
	@Override
	public void removeEventReceiver (String listenerKey) throws DSException
	{
		removeEmitter (listenerKey);
	}
	/**
	 *  Create a named receiver queue, which will persist when it's not connected to anything.
	 *  If the queue already exists, only its event mask is changed.
	 *  @param queueName = name of this new receiver.
	 *  @param types     = event types to associate with the new receiver.
	 *  @return true if a new queue was created
	 */
	@Override
	public boolean createNamedEventQueue (String  queueName, int types)
			throws DSException, DSAdminPrivilegeException, DSInvalidLicenseException
	{
		// This cast assumes that any existing queue under this name was made as a named queue. An
		// ad hoc queue using the same name would fail the cast here.
		DSNamedBlockingQueueEmitter emitter = (DSNamedBlockingQueueEmitter) emitters.get (queueName);
		if (emitter != null)    // already have this queue
		{
			if (emitter.getTypes() == types)     // easy case
				return false;

			// Gotta change the event mask
			DbConnection connection = null;
			try {
				connection = getConnection("changeEventMask");
				// The database mask is changed before the in-memory emitter. If the database call
				// throws, the emitter keeps its old mask and the two still agree.
				connection.changeEventMask (queueName, types);
			} finally {
				if (connection != null)
					releaseConnection(connection);
			}
			emitter.setTypes (types);      // set the new types for the emitter
			queuesEventMasks.put (queueName, new Integer (types));
			return false;    // we're done here
		}
		// else need to create whole new named entry
		emitter = new DSNamedBlockingQueueEmitter (this, queueName, types, getQueueSize(queueName) ); // new emitter
		// The emitter is visible before its database row exists. If createNewQueue throws, the
		// in-memory queue stays registered with no row behind it.
		addEmitter (queueName, emitter);
		DbConnection connection = null;
		try {
			connection = getConnection("createNamedEventQueue");
			connection.createNewQueue (queueName, types);
		} finally {
			if (connection != null)
				releaseConnection(connection);
		}
		return true;
	}
	public Map <String, Integer> getQueuesEventMasks() { return queuesEventMasks; }
	public Set <String> getPersistableQueueNames() { return persistableQueues; }
	/**
	 *  Get the default size of the event queue.
	 *  This size governs the number of queued event records possible
	 *   before the source of events becomes blocked.
	 */
	public int getQueueSize()
	{
		int queueSize = 1000;
		try {
			// If the property is not set, the default of 1000 events is used. A value that does
			// not parse also falls back to 1000, and the error is logged.
			if (System.getProperty ("com.cymelia.docushare.event.queuesize.default") == null)
				return queueSize;
			return Integer.parseInt (System.getProperty ("com.cymelia.docushare.event.queuesize.default"));
		}
		catch (NumberFormatException e) {
			logger.error ("BackendSessionImpl.getQueueSize:  Got the java.lang.NumberFormatException on an ad hoc queue");
			e.printStackTrace();
			return queueSize;
		}
	}
	/**
	 *  Get the size of a specific queue, falling back to the default size.
	 */
	public int getQueueSize (String queueName)
	{
		int queueSize = 1000;
		try {
			// A size set for this queue by name takes precedence over the default property. If the
			// named value does not parse, the method falls back to 1000, not to the default
			// property.
			if (System.getProperty ("com.cymelia.docushare.event.queuesize." + queueName) != null)
				return Integer.parseInt (System.getProperty ("com.cymelia.docushare.event.queuesize." + queueName));
			if (System.getProperty ("com.cymelia.docushare.event.queuesize.default") == null)
				return queueSize;
			return Integer.parseInt (System.getProperty ("com.cymelia.docushare.event.queuesize.default"));
		}
		catch (NumberFormatException e) {
			logger.error ("BackendSessionImpl.getQueueSize:  Got the java.lang.NumberFormatException on queue: " + queueName);
			e.printStackTrace();
			return queueSize;
		}
	}
	/**
	 *  Called at startup to recreate the queues which should be persistable.
	 *  Note that very little checking is done for duplicate names.
	 */
	private void startNamedEventQueues() throws DSException
	{
		DbConnection connection = null;
		try {
			connection = getConnection("startNamedEventQueues");
			ArrayList<DbQueueInfo> queueInfo = connection.getQueueInfo();
			// When no queues are persisted there is nothing to rebuild, and the finally block
			// still releases the connection.
			if (queueInfo.size() == 0)
				return;

			for (int i=0; i < queueInfo.size(); i++)
			{
				int queueSize = getQueueSize (queueInfo.get(i).queueName);   // the queue's own size, or the default size
				logger.info ("startNamedEventQueues: " + queueInfo.get(i).queueName + " queueSize " + queueSize + ", events " + queueInfo.get(i).numberOfEvents);
				// Must be guaranteed to fit the existing rows, because if less then the queue will be prematurely full and the records won't come out
				if (queueSize < queueInfo.get(i).numberOfEvents)
					queueSize = queueInfo.get(i).numberOfEvents + 50;

				DSNamedBlockingQueueEmitter emitter = new DSNamedBlockingQueueEmitter (this, queueInfo.get(i).queueName,
						                                                      queueInfo.get(i).types, queueSize);
				emitter.init (connection);     // build up the queue
				// The emitter is registered only after init has loaded its stored events, so
				// receivers never see a half-filled queue.
				addEmitter (queueInfo.get(i).queueName, emitter);
			}
		} finally {
			if (connection != null)
				releaseConnection(connection);
		}

	}
      // startNamedEventQueues




	/**
	 *  Destroy a receiver queue, shutting down its dispatcher if any.
	 *  For a named queue, the persisted queue is also removed.
	 *  @param queueName = name of receiver previously created with createNamedEventQueue
	 */
	@Override
	public void destroyNamedEventQueue (String queueName) throws DSException, DSAdminPrivilegeException, DSInvalidLicenseException
	{

		// These map reads run without the emitters lock, unlike the listener paths that change
		// these maps.
		DSBlockingQueueDispatcher dispatcher = dispatchers.get (queueName);   // get the thing that does the dispatching
		if (dispatcher != null)
		{
			dispatcher.shutdown();
			proxyToName.remove (dispatcher.getProxy());
			dispatchers.remove (queueName);
		}

		DSBlockingQueueEmitter emitter = emitters.get (queueName);   // might not exist
		if (emitter == null)
			throw new  DSException (DSException.NO_SUCH_EVENT_QUEUE, "No such queue: " + queueName);

		// The emitter is removed from memory before the database row. If destroyNamedQueue then
		// throws, the queue comes back at the next startup from its persisted row.
		removeEmitter (queueName);    // this includes synch and removing the various combos from tables
		if (!emitter.isNamedQueue())   // just an emitter, but not persistent...done now
			return;

		// removing persistence info
		DbConnection connection = null;
		try {
			connection = getConnection("destroyNamedEventQueue");
			connection.destroyNamedQueue (queueName);
		} finally {
			if (connection != null)
				releaseConnection(connection);
		}
	}
	/**
	 *  Reset a named queue: stop any emitters blocked on the current queue, drop it,
	 *   and rebuild it from the persisted state in the database.
	 */
	private void resetNamedEventQueue (String queueName) throws DSException
	{
		// The whole rebuild, including the database read, runs under the emitters lock. This way
		// no add, remove or lookup that takes the lock can see the gap between dropping the old
		// emitter and adding the new one.
		synchronized (emitters)   // very important lock
		{
			DSBlockingQueueEmitter emitterToRemove = emitters.get (queueName);
			if (emitterToRemove != null)
				emitterToRemove.stopAnyBlockedEmitters();   // don't want excess events piling up
			// The old emitter is taken out directly, not through removeEmitter, so its mask and
			// persistable entries stay in place until addEmitter below overwrites them. If the
			// name is no longer in the database, those entries remain with no emitter behind them.
			emitters.remove (queueName);    // prevent other from seeing it...important

			// Create new emitter
			DbConnection connection = null;
			try {
				connection = getConnection("startNamedEventQueues");
				ArrayList<DbQueueInfo> queueInfo = connection.getQueueInfo();

				for (int i=0; i < queueInfo.size(); i++)
				{
					if (!queueInfo.get(i).queueName.equals (queueName))
						continue;
					int queueSize = getQueueSize (queueInfo.get(i).queueName);
					// Have to make sure that it will fit all of the persisted events, or they might be lost
					if (queueSize < queueInfo.get(i).numberOfEvents)
						queueSize = queueInfo.get(i).numberOfEvents + 50;

					DSNamedBlockingQueueEmitter emitter = new DSNamedBlockingQueueEmitter (this, queueInfo.get(i).queueName,
																				  queueInfo.get(i).types, queueSize);
					emitter.init (connection);     // build up the queue
					addEmitter (queueInfo.get(i).queueName, emitter);
				}
			} finally {
				if (connection != null)
					releaseConnection(connection);
			}
		}  // synchronized (emitters)
	}
   // resetNamedEventQueue



	/**
	 *  Check that a receiver can attach to an existing queue, and optionally reload
	 *   a named queue from its persisted contents.
	 *  @param queueName = name of the existing queue
	 *  @param reloadQueue = set true if the Named Queue needs to be reset on the server side.
	 *  @exception DSException if the queue doesn't exist or already has a dispatcher
	 */
	public void addEventReceiver (String  queueName, boolean reloadQueue) throws DSException
	{
		// These checks do not hold the lock, so a dispatcher could attach between this check and
		// the reset below.
		if (emitters.get (queueName) == null)
				throw new DSException (DSException.NO_SUCH_EVENT_QUEUE, queueName);
		if (dispatchers.get (queueName) != null)
				throw new DSException (DSException.ALREADY_RECEIVING, queueName);
		if (reloadQueue)
			resetNamedEventQueue (queueName);
	}
   // addEventReceiver



	public int getQueuedEventCount (String queueName) throws DSException
	{
		DSBlockingQueueEmitter emitter = emitters.get (queueName);
		// An unknown queue counts as zero events, not as an error.
		return ((emitter == null) ? 0 : emitter.getQueuedEventCount());
	}
	/**
	 *  Return events from the Emitter queue.
	 *  <code>queueName</code> is the id of the queue associated with the Receiver object.
	 *  @param queueName = id of emitter queue in the Server app
	 *  @param handleCount = maximum number of handles desired in events
	 *  @param eventCount = maximum number of events to return
	 *  @param blockThisManyMilliseconds = maximum amount of time to wait on an empty
	 *                  event queue before returning with an empty event array.
	 */
	@Override
	public DSEventObj[] receiveEvents (String queueName, int handleCount, int eventCount,
									   long blockThisManyMilliseconds) throws DSException
	{
		DSBlockingQueueEmitter emitter = emitters.get (queueName);
		if (emitter == null)
			throw new DSException (1163, "Receiver is not present");

		return emitter.receiveEvents (handleCount, eventCount, blockThisManyMilliseconds);

	}
  // receiveEvents


	/**
	 * Return an array of event-batches from the Emitter.
	 * @param maxEventCount          = the desired maximum number of events
	 * @param elapsedTimeSinceLastBatchEvent = if an Event has been queued longer than this time ago, then don't wait in this method
	 * @param returnAfterThisLong    = if the queue is empty, don't wait any longer before returning an emptyish set of DSEventBatch objects
	 */
	public DSEventBatch[] getBatches (String queueName, int maxEventCount,
			long elapsedTimeSinceLastBatchEvent, long returnAfterThisLong) throws DSException
	{
		DSBlockingQueueEmitter emitter = emitters.get (queueName);
		// An unknown queue name gives a null emitter here as well. Unlike receiveEvents, there is
		// no "Receiver is not present" check.
		return emitter.getBatches (maxEventCount,
				   elapsedTimeSinceLastBatchEvent, returnAfterThisLong);
	}
	/**
	 * Commit delivered events through the event cleanup thread.
	 */
	public void commitEvent (String queueName, String[] batchIDs, int[] sequenceNumbers) throws DSException
	{
		eventCleanup.commitEvent (queueName, batchIDs, sequenceNumbers);
	}
	public void commitEventInternal (String queueName, String[] batchIDs, int[] sequenceNumbers)
			throws InterruptedException
	{
		// This variant can be interrupted, where commitEvent reports problems as DSException.
		eventCleanup.commitEventInternal (queueName, batchIDs, sequenceNumbers);
	}
	/**
	 *  Client calls this to close the connection.  Only named queues may be closed;
	 *   the queue itself is persistent.
	 * @param queueName = id of emitter queue in the Server app
	 */
	public void closeEventReceiver (String queueName) throws DSException
	{
		DSBlockingQueueEmitter emitter = emitters.get (queueName);
		// An unknown name gives a null emitter, and a NullPointerException here, not a
		// DSException.
		if (emitter.isNamedQueue())
			return;  // it's fully closed now
		// Closing a non-named queue is not supported
		else {
			logger.error ("BackendServerImpl.closeEventReceiver: attempt to close a non-named queue: " + queueName);
			throw new DSException (DSException.NO_SUCH_EVENT_QUEUE, queueName);
		}
	}
  // closeEventReceiver


		/**
		 * Are all emitter queues with exactly this event mask empty?
		 * @param eventMask = event mask of the queues to check
		 * @return true if all of the queues are empty (or didn't have any to compare)
		 */
	public boolean areTheseQueuesEmpty (int eventMask)
	{
		boolean thisOne = true;
		synchronized (emitters)
		{
			// The lock keeps queues from being added or removed during the scan. Only queues whose
			// mask matches exactly count, not queues that share some of its bits.
			for (DSBlockingQueueEmitter nextEmitter : emitters.values())
			{
				if ((nextEmitter.getTypes() == eventMask) && (nextEmitter.size() != 0))
				{
					thisOne = false;     // that queue is not empty -- no need to keep looking
					break;
				}
			}
		}
		// This is true when no queue has this mask.
		return thisOne;
	}
   // areTheseQueuesEmpty





	/**
	 *  Current mode of the system.
	 */
	public String getMode() { return mode; }
	/**
	 *  True if running in Admin mode.
	 *  Throws now if expired is flagged
	 */
	public boolean adminModeNeeded() throws DSException
	{
		// While the flag is set, every call that needs admin or write mode throws. readModeNeeded
		// and runningAndNotReadonly skip this check.
		if (expired)
			  licenseExpired();
		return (state.equals("Running") && mode.equals("Admin"));
	}
	/**
	 *  Throws now if expired is flagged
	 * @return
	 *  false only if state is not "Running"
	 *  false also if mode is not ReadWrite
	 *  true should allow updates to DS
	 * @throws DSException
	 */
	public boolean readWriteModeNeeded() throws DSException
	{
		if (expired)
			  licenseExpired();
		return (state.equals("Running") && mode.equals("ReadWrite"));
	}
	/**
	 *  True if running in ReadWrite or ReadOnly mode.
	 */
	public boolean readModeNeeded()
	{
		return (state.equals("Running") && (mode.equals("ReadWrite") || mode.equals("ReadOnly")));
	}
	/**
	 * True if running and not in ReadOnly mode.
	 */
	public boolean runningAndNotReadonly()
	{
		return (state.equals("Running") && !mode.equals("ReadOnly"));
	}
	/**
	 *  Throw an exception with the correct error code.
	 *
	 * @exception DSLicenseException always
	 */
	private void licenseExpired() throws DSException
	{
		String date  = null;
		int errcode = 0;
		try
		{
			Date[] effectiveRange = getEffectiveDate();
			Date now = new Date();
			// Index 1 is taken as the end of the effective range and index 0 as the start. When
			// the current time lies inside the range, both are left as null and 0 and the
			// exception still goes out with code 0.
			if (now.compareTo (effectiveRange[1]) > 0)
			{
				date = effectiveRange[1].toString();
				errcode = 58;
			} else if ( now.compareTo (effectiveRange[0]) < 0 ) {
				date = effectiveRange[0].toString();
				errcode = 59;
			}
		}  // try getting the effective date, hopefully without any exceptions thrown
		catch (Exception e)
		{
			// Any failure while reading the range, including a null or short array, is reported as
			// the general out-of-range license error.
			throw new DSLicenseException (34, "Current time is outside license effective dates, Exception was "
					  + e.getClass().getName() + ", with this message: " + e.getMessage());
		}
		// This line always throws, so callers can treat a call to licenseExpired as ending the
		// path.
		throw new DSLicenseException (errcode, date);
	}
    // licenseExpired




	/**
	 *  Flag whether the license has expired.
	 */
	public void setExpired (boolean val)
	{
		expired = val;
	}
	/**
	 *  Get the label data for all of the operations.
	 *   Finding out the current locale is outside the scope of this function.
	 *  @param locale = Locale to use, e.g. fr-CA
	 *  @return a Map of operation labels in the locale
	 */
	@Override
	public java.util.Map getOpLabels (Locale locale) throws DSException
	{
		if (logger.isDebugEnabled())
		logger.debug ("BackendServerImpl.getOpLabels: doing this locale: " + locale);
		DbConnection connection = null;
		try
		{
			connection = getConnection("getOpLabels");
			return connection.getOpLabels (locale);
		}
		catch (DatabaseException e) {
			// Database errors keep their own error code when rewrapped.
			throw new DSException (e.errorCode, e);
		}
		finally {
			if (connection != null)
				releaseConnection(connection);
		}
	}
	///////////////////////////////////////////////////////////////////////////////////////////////
	//  Access/Audit Data.
	///////////////////////////////////////////////////////////////////////////////////////////////



	public void addAccessData (DSHandle[] h, int op, String comment, DSHandle where)
	{
		// Events are dropped without notice when capture is off, when there are no handles, or
		// before the tracker exists.
		if (!b.getEnableAccessDataCapture()
			 || h == null || h.length == 0 || accessTracker == null )
			   return;

		accessTracker.addAccessData (
				// The DSHandle array this request is addressed to, with null entries removed.
				sanitizeAccessHandles("1", h, op, comment, where),
					   // The operation
				op,
					   // the optional comment
				comment,
					   // always null
				null,
					   // always null
				null,
					   // always null
				null,
					   // always null
				null,
					   // always null
				null,
					   // always null
				null,
					   // the user whose account is acting
				where,
				null);

		return;    // it went fine, if no throwable
	}
	public void addAccessData (DSHandle[] h, int op, String comment, Map<String, Object> propMap,
							   DSPropDesc[] calcPropDesc, DSAclEntry[] addAce, DSAclEntry[] removeAce,
							   DSAclEntry[] replaceAce, DSHandle[] addL, DSHandle where)
	{
		if (!b.getEnableAccessDataCapture()
			 || h == null || h.length == 0 || accessTracker == null )
			   return;

		accessTracker.addAccessData (
				// The DSHandle array this request is addressed to, with null entries removed.
				sanitizeAccessHandles("2", h, op, comment, where),
					   // The operation
				op,
					   // the optional comment
				comment,
					   // properties which were involved in the logging operation
				propMap,
					   // property descriptors
				calcPropDesc,
					   // ACEs that were added
				addAce,
					   // ACEs that were removed
				removeAce,
					   // ACEs that were changed
				replaceAce,
					   // handles that were dropped
				addL,
					   // the user whose account is acting
				where,
				null);

		return;    // it went fine, if no throwable
	}
	public void addAccessData (DSHandle[] h, int op, String comment, DSPropSet prop, DSHandle where)
	{
		if (!b.getEnableAccessDataCapture()
			 || h == null || h.length == 0 || accessTracker == null )
			   return;

		accessTracker.addAccessData (
				// The DSHandle array this request is addressed to, with null entries removed.
				sanitizeAccessHandles("3", h, op, comment, where),
					   // The operation
				op,
					   // the optional comment
				comment,
					   // the properties involved in this request
				prop,
					   // the user whose account is acting
				where,
				null );

		return;    // it went fine, if no throwable
	}
	@Override
	public void addAccessData(DSHandle[] h, int op, String comment, DSHandle where, Date when)
	{
		if (!b.getEnableAccessDataCapture()
			  || h == null || h.length == 0 || accessTracker == null )
				return;

		accessTracker.addAccessData (
				// The DSHandle array this request is addressed to, with null entries removed.
				sanitizeAccessHandles("4", h, op, comment, where),
					   // The operation
				op,
					   // the optional comment
				comment,
					   // always null
				null,
					   // always null
				null,
					   // always null
				null,
					   // always null
				null,
					   // always null
				null,
					   // always null
				null,
					   // the user whose account is acting
				where,
					   // the provided when data
				when );

		return;    // it went fine, if no throwable
    }
	@Override
	public void addAccessData(DSHandle[] h, int op, String comment, DSPropSet prop, DSHandle where, Date when)
	{
		if (!b.getEnableAccessDataCapture()
			   || h == null || h.length == 0 || accessTracker == null )
				return;

		accessTracker.addAccessData (
				// The DSHandle array this request is addressed to, with null entries removed.
				sanitizeAccessHandles("5", h, op, comment, where),
					   // The operation
				op,
					   // the optional comment
				comment,
					   // the properties involved in this request
				prop,
					   // the user whose account is acting
				where,
					   // the provided when data
				when );

		return;    // it went fine, if no throwable
    }
	@Override
	public void addAccessData (DSHandle[] h, int op, String comment, Map<String, Object> propMap,
							   DSPropDesc[] desc, DSAclEntry[] addAce, DSAclEntry[] removeAce,
		                       DSAclEntry[] replaceAce, DSHandle[] addL, DSHandle where, Date when)
	{
		if (!b.getEnableAccessDataCapture()
			   || h == null || h.length == 0 || accessTracker == null )
				return;

		accessTracker.addAccessData (
				// The DSHandle array this request is addressed to, with null entries removed.
				sanitizeAccessHandles("6", h, op, comment, where),
					   // The operation
				op,
					   // the optional comment
				comment,
					   // properties which were involved in the logging operation
				propMap,
					   // property descriptors
				desc,
					   // ACEs that were added
				addAce,
					   // ACEs that were removed
				removeAce,
					   // ACEs that were changed
				replaceAce,
					   // handles that were dropped
				addL,
					   // the user whose account is acting
				where,
					   // the provided when data
				when );

		return;    // it went fine, if no throwable
    }
	/**
	 *  Return true iff the outside world wants this log record.
	 */
	public boolean wantAuditData (int opId)
	{
		if (!careAboutRecords())
			return false;

		if (!b.getEnableAuditDataCapture())
			return false;

		// Operation id 1 is never audited, whatever the list of enabled operations says.
		if (opId == 1)
			return false;

		int[] ops = b.getEnabledAuditOps();
		boolean result = false;
		// A linear scan is enough here, and an empty list means no operation is audited.
		for (int i=0; i < ops.length; i++)
		{
			if (ops[i] == opId)
			{
				result = true;
				break;
			}
		}

		return result;
	}
  // wantAuditData



    /**
	 * Get the non-null entries out of the handle array, logging a warning with a
	 * backtrace when any null entries are found.
	 */
	private DSHandle[] sanitizeAccessHandles (String message, DSHandle[] handles, int op, String comment, DSHandle userHandle)
	{
		int nullHandleCount = 0;         // determine how many null handles
		for (DSHandle h : handles)
			if (h == null) nullHandleCount++;

		// When no entry is null the caller's own array is passed on unchanged, so the tracker sees
		// the same array object the caller holds.
		if (nullHandleCount == 0)     // Nice and clean
			return handles;

		int origLength = handles.length;
		// The copy is sized from the null count taken in the pass above, so both passes must apply
		// the same null test or the fill loop overruns or leaves trailing nulls. Example: four
		// handles with one null give a new array of three.
		DSHandle newHandles[] = new DSHandle[origLength - nullHandleCount];
		int i = 0;
		for (DSHandle h : handles)
			if (h != null) newHandles[i++] = h;

		// The format arguments are passed as length then op, while the text labels the first value
		// as the op number and the second as the array size. Anyone reading these warnings must
		// take the two numbers in swapped order.
		logger.warn (String.format ("addAccessData(%d) got null handle in array of %d, comment: %s, user: %s",
				  origLength, op, (comment == null ? "(empty)" : comment), (userHandle == null ? "(empty)" : userHandle.toString())),
				  new Throwable ("Backtrace"));   // just need to know who's doing this

		return newHandles;
	}
	public void addAuditData(DSHandle handle, int auditOp, String commentText, DSHandle userHandle, String[] rmInstanceHandles) {
		if(! b.getEnableAuditDataCapture()) return;
		if( auditOp == 1) return;
		try {
			if( canBeRecord.contains( handle.getClassName() ) )
				auditTracker.addAuditData(handle, auditOp, commentText, userHandle, rmInstanceHandles);
		} catch( Exception e ) {
			logger.info( "Got this exception trying to add audit data: "
			 + e.getClass().getName() + " with this message: "
			 + e.getMessage());
		}
	}
 // addAuditData
	
	/**
	 * get the configuration data for this service.  The configuration data
	 * will contain everything necessary to configure or reconfigure the service.
	 * Note that this is NOT just the data that needs to persist, but rather
	 * everything: the persisted data read from the URI, plus data needed
	 * to set it up operationally (such as the implementation class name).  The
	 * credential, which might be a cookie or an username, password pair
	 * or something else less transient than the Java credential, could be used to
	 * determine what exactly to send back.
	 * 
	 * @param credential some type of credential or proof of stuff or something
	 *  (type is not specifially defined, but could be a cookie, an object, whatever)
	 * @exception Exception if anything bad happens.
	 */
	@Override
	public Object getConfig( Object credential ) throws Exception
	{
		return b;
	}
 //getConfig

	/**
	 * set the configuration data for this service.  When you call this, any
	 * changeable properties which cause the service to change its behavior
	 * dramatically must be examined to see if they have truly changed.  If so,
	 * the service may need to shut and restart itself, in order to adapt to the
	 * new configuration data.  The credential parameter could be, among other
	 * things, a session, to verify that it is still authority to setConfig.
	 * 
	 * @param configData the configuration data necessary to set the service.
	 * @param credential some type of credential or proof of stuff or something
	 *  (type is not specifially defined, but could be a cookie, an object, wahtever)
	 * @exception Exception if anything bad happens.
	 */
	@Override
	public void setConfig( Object configData, Object credential ) throws Exception
	{
		if(!readWriteModeNeeded()) throw new DSBadStateException(24, "Operation failed because system is not in read-write mode");
		if( logger.isTraceEnabled() ) logger.trace( "BackendServerImpl.setConfig" );
			
		DSServerPropertyBean newB = (DSServerPropertyBean)configData;
		if(b.getMinimumPasswordLength()!=newB.getMinimumPasswordLength() ||
				b.getMustContainAlpha()!=newB.getMustContainAlpha() ||
				b.getMustContainNumeric()!=newB.getMustContainNumeric() ||
				b.getMustContainPunctuation()!=newB.getMustContainPunctuation() ||
				b.getMustContainMixedCase()!=newB.getMustContainMixedCase() ||
				b.getMayReuseCurrentPassword()!=newB.getMayReuseCurrentPassword() ||
				b.getMayUseUsernameVariants()!=newB.getMayUseUsernameVariants() ) {
			PasswordPolicy pp = new PasswordPolicy();
			pp.checkConfig((DSServerPropertyBean)configData);	
		}
		
		// audit capture cannot be switched off once there are audit records
		if( ! b.getEnableAuditDataCapture() &&  systemHasRecords ) {
			newB.setEnableAuditDataCapture(true);
			if( logger.isTraceEnabled() ) logger.trace( "BackendServerImpl.setConfig - overriding off value for enableAuditDataCapture since there are records" );
		}
		if( isLicensed(DSLicenseCodes.NX) ) 
			ensureCPXAccessTrackingRequirements(newB);
		boolean accessTrackingSettingsChanged = false;
		if(b.getEnableAccessDataCapture()!=newB.getEnableAccessDataCapture()) accessTrackingSettingsChanged=true;
		else {
			if(b.getEnabledAccessOps().length==newB.getEnabledAccessOps().length) {
				Set<Integer> oldOps = new HashSet<Integer>();
				int i;
				for(i=0; i<b.getEnabledAccessOps().length; i++) oldOps.add(new Integer(b.getEnabledAccessOps()[i]));
				for(i=0; i<newB.getEnabledAccessOps().length; i++) {
					if(!oldOps.contains(new Integer(newB.getEnabledAccessOps()[i]))) {
						accessTrackingSettingsChanged = true;
						break;
					}
				}
			} else accessTrackingSettingsChanged = true;
		}
		
		b = newB;

		//store the changes in the file system

		String configFileName = DSUtil.getConfigLocation("DSServerProperties.properties");
		b.store(configFileName);		// This will save it to the file.
		if( logger.isTraceEnabled() ) logger.trace( "BackendServerImpl.setConfig - stored config" );
		
		// set the loglevel in this service's category
		setLogLevel(logger, b.getLogLevel());
		
		// and in the whole "com.cymelia.docushare" category
		
		Logger loggerAll = Logger.getLogger("com.cymelia.docushare");
		loggerAll.setLevel(Level.toLevel(b.getLogLevel()));
		
		if(accessTracker!=null) accessTracker.resetConfigData(b.getAccessFlushEveryMS(), b.getEnabledAccessOps(), b.getNumberOfAccessDaysToKeep(), b.getEnableAccessDataCapture());
		if(auditTracker!=null) auditTracker.resetConfigData(b.getEnabledAuditOps(), b.getEnableAuditDataCapture());
		if(b.getEnableAuditDataCapture() && auditTracker == null ) {
			auditTracker = new AuditTrackerThread(b.getEnabledAuditOps(), true, this);
			auditTracker.start();
			logger.info("Starting Audit tracking");
		}
		if(b.getEnableAccessDataCapture() &&  accessTracker == null) {
			accessTracker = new AccessTrackerThread(b.getAccessFlushEveryMS(), b.getEnabledAccessOps(), b.getNumberOfAccessDaysToKeep(), b.getEnableAccessDataCapture(), this);
			accessTracker.start();
			logger.info("Starting Access tracking");
		}
		
		emitConfigChangedEvent("DSServer");
		if(accessTrackingSettingsChanged) {
			StringBuilder enabledOpsString = new StringBuilder();
			int[] enabledOps = b.getEnabledAccessOps();
			int i;
			for(i=0; i<enabledOps.length; i++) {
				if(i>0) enabledOpsString.append(", ");
				enabledOpsString.append(new Integer(enabledOps[i]).toString());
			}
			addAccessData(new DSHandle[]{admin_handle}, 26, enabledOpsString.toString(), null, null, null, null, null, null, admin_handle);
		}
		decideWhoToRun();
		
	}
 //setConfig

	/**
	 * test a configuration data for this service.  This throws an exception
	 * if the credential is not valid.
	 * 
	 * @param credential some type of credential or proof of stuff or something
	 *  (type is not specifially defined, but could be a cookie, an object, wahtever)
	 * @exception Exception if anything bad happens.
	 */
	@Override
	public boolean testConfig( Object configData, Object credential )
		 throws Exception
	{
		// the credential has to be exactly "123"
		if( !"123".equals( credential ) )
		{
			throw new Exception( "Invalid credential" );
		}

		return true;
	}
 //testConfig

	/**
	 * determine if this service allows for the testConfiguration() method to be
	 * performed on it.
	 * 
	 * @param credential some type of credential or proof of stuff or something
	 *  (type is not specifially defined, but could be a cookie, an object, wahtever)
	 * @exception Exception if anything bad happens.
	 */
	@Override
	public boolean canTestConfig( Object credential ) throws Exception
	{
		if( !"123".equals( credential ) )
		{
			throw new Exception( "Invalid credential" );
		}

		return false;
		
	}
 //canTestConfig


	/**
	 * get the common configuration data.  The credential is not checked.
	 * 
	 * @param credential some type of credential or proof of stuff or something
	 *  (type is not specifially defined, but could be a cookie, an object, whatever)
	 * @exception DSException if anything bad happens.
	 */
	public DSCommonPropsBean getCommonConfig( Object credential )
		throws DSException
	{
		return commonPropsBean;

	}
 //getCommonConfig

	/**
	 * set the common configuration data: checks and stores it, then emits a
	 * config changed event and validates the existing sessions against the
	 * new site access.
	 * 
	 * @param configData the configuration data necessary to set the service.
	 * @param credential some type of credential or proof of stuff or something
	 *  (type is not specifially defined, but could be a cookie, an object, whatever)
	 * @exception Exception if anything bad happens.
	 */
	public void setCommonConfig( DSCommonPropsBean configData, Object credential )
		throws Exception
	{
		if( logger.isTraceEnabled() ) logger.trace( "BackendServerImpl.setCommonConfig" );

		//guest access must be allowed by the license, and the permission mode
		//cannot be switched back to 3-bit
		if ((configData.getSiteAccess().equals("guest"))&&isLicensed(DSLicenseCodes.DISALLOW_GUEST_ACCESS))
			throw new IllegalArgumentException("Cannot change the site access to 'guest' because license disallows guest");
		if (configData.getThreePermissionMode()&&!commonPropsBean.getThreePermissionMode())
			throw new IllegalArgumentException("Cannot change the site from 7-bit permission mode BACK to 3-bit permission mode.");
		db.setPermissionBitMode(configData.getThreePermissionMode());
		String oldSiteAccess = commonPropsBean.getSiteAccess();
		if( commonPropsBean.getMaxCPXDocumentByteCount() != configData.getMaxCPXDocumentByteCount()
				|| commonPropsBean.getMaxDocuShareDocumentByteCount() != configData.getMaxDocuShareDocumentByteCount())
			resetUserSizeQuotaCache();

		//check and store the new properties
		justUpdateCommonConfig(configData);
		
		configData.configByDomain(isLicensed(DSLicenseCodes.HOSTED_SERVICE));
		
		this.commonPropsBean = configData;
		
		emitConfigChangedEvent("Common");
		validateExistingSessions(oldSiteAccess, commonPropsBean.getSiteAccess());
		
	}
 //setCommonConfig

	/**
	 * test a configuration data for this service.  This throws an exception
	 * if the credential is not valid.
	 * 
	 * @param configData The configuration data being tested
	 * @param credential some type of credential or proof of stuff or something
	 *  (type is not specifially defined, but could be a cookie, an object, wahtever)
	 * @exception Exception if anything bad happens.
	 */
	public boolean testCommonConfig( Object configData, Object credential )
		 throws Exception
	{
		// the credential has to be exactly "123"
		if( !"123".equals( credential ) )
		{
			throw new Exception( "Invalid credential" );
		}
      
		return true;
	}
 //testCommonConfig

	/**
	 * determine if this service allows for the testConfiguration() method to be
	 * performed on it.
	 * 
	 * @param credential some type of credential or proof of stuff or something
	 *  (type is not specifially defined, but could be a cookie, an object, wahtever)
	 * @exception Exception if anything bad happens.
	 */
	public boolean canTestCommonConfig( Object credential ) throws Exception
	{
		if( !"123".equals( credential ) )
		{
			throw new Exception( "Invalid credential" );
		}

		return false;
		
	}
 //canTestCommonConfig

	/**
	 * private helperMethod for checking the config, storing it and setting
	 * the JDKService constants.
	 */
	private void justUpdateCommonConfig( DSCommonPropsBean configData )
	throws Exception
	{
		if( logger.isDebugEnabled() ) logger.info( "About to check the common properties" );
		
		configData.checkConfig();

		if( logger.isDebugEnabled() ) logger.info( "About to store the common properties" );
		try
		{
		    String configFileName = DSUtil.getConfigLocation("DSCommon.properties");
		    configData.store(configFileName);
			jdkEventServer.setConstants(commonPropsBean);
		}
		catch( Exception e1 )
		{
			logger.info( "Server initialization: Failed storing the common properties.  Storing nothing." );
		}
	}
 //justupdate
  

	/**
	 * with the hosted service, all property files in the base file's directory
	 * whose names start like the base file's name; otherwise just the base file
	 */
	private String[] getCommonBeanFiles(String baseFilepath)
	{     
		if(!isEnabled(DSLicenseCodes.HOSTED_SERVICE))
		{
			return new String[]{baseFilepath};
		}                  
		List<String> beanFiles = new ArrayList<String>();
		//Build the rule
		File base = new File(baseFilepath);
		String justName = base.getName();
		String filenamePrefix = justName.substring(0,justName.indexOf("."));
		//Read files in the directory
		String dirpath = base.getParent();
		File dir = new File(dirpath);
		String[] dirContents = dir.list();               
		//Add files to list
		int i;
		for(i=0;i<dirContents.length;i++)
		{     
		    if(dirContents[i].startsWith(filenamePrefix) && dirContents[i].endsWith(".properties"))
		    {
		        beanFiles.add(dirpath+File.separator+dirContents[i]);
		    }
		}
		return beanFiles.toArray(new String[beanFiles.size()]);
	}
	/**
	 * get the mime types configuration data.  The credential is not checked.
	 * 
	 * @param credential some type of credential or proof of stuff or something
	 *  (type is not specifially defined, but could be a cookie, an object, whatever)
	 * @exception Exception if anything bad happens.
	 */
	public MimeTypesBean getMimeTypesConfig( Object credential )
		throws Exception
	{

		return mimeBean;

	}
 //getMimeTypesConfig


	/**
	 * set the mime types configuration data: stores it in MimeTypes.xml and
	 * emits a config changed event.
	 * 
	 * @param configData the configuration data necessary to set the service.
	 * @param credential some type of credential or proof of stuff or something
	 *  (type is not specifially defined, but could be a cookie, an object, whatever)
	 * @exception Exception if anything bad happens.
	 */
	public void setMimeTypesConfig( MimeTypesBean configData, Object credential )
	   throws Exception
	{
		if(!readWriteModeNeeded()) throw new DSBadStateException(24, "Operation failed because system is not in read-write mode");
		if( logger.isTraceEnabled() ) logger.trace( "BackendServerImpl.setMimeTypesConfig" );

		XMLMimeTypesPropertyDatastoreImpl store = new XMLMimeTypesPropertyDatastoreImpl();
		store.setMimeTypesBean(DSUtil.getConfigLocation("MimeTypes.xml"), configData );

		emitConfigChangedEvent("mimetypes");
		
		mimeBean = configData;

	}
 //setMimeTypesConfig

	/**
	 * test a configuration data for this service.  This throws an exception
	 * if the credential is not valid.
	 * 
	 * @param configData The configuration data being tested
	 * @param credential some type of credential or proof of stuff or something
	 *  (type is not specifially defined, but could be a cookie, an object, wahtever)
	 * @exception Exception if anything bad happens.
	 */
	public boolean testMimeTypesConfig( Object configData, Object credential )
		 throws Exception
	{
		// the credential has to be exactly "123"
		if( !"123".equals( credential ) )
		{
			throw new Exception( "Invalid credential" );
		}
      
		return true;
	}
 //testMimeTypesConfig

	/**
	 * determine if this service allows for the testConfiguration() method to be
	 * performed on it.
	 * 
	 * @param credential some type of credential or proof of stuff or something
	 *  (type is not specifially defined, but could be a cookie, an object, whatever)
	 * @exception Exception if anything bad happens.
	 */
	public boolean canTestMimeTypesConfig( Object credential ) throws Exception
	{
		if( !"123".equals( credential ) )
		{
			throw new Exception( "Invalid credential" );
		}

		return false;
		
	}
 //canTestMimeTypesConfig

	/**
	 * fire a login to an event queue
	 */
	private void emitLoginSucceededEvent( DSHandle principal) throws DSException
	{
		persistAndEmitEvent(new DSLoginEvent( getID(), 1, principal),
				DSEventTriggerCommand.LOGIN,
				principal, null);
	}
	/**
	 * fire a failed login to an event queue
	 */
	private void emitLoginFailedEvent( String domain, String user )
		throws DSException
	{
		persistAndEmitEvent(new DSLoginEvent( getID(), 2, domain, user),
				DSEventTriggerCommand.LOGIN,
				admin_handle, null);
	}
	/**
	 * fire a config changed event to an event queue
	 */
	private void emitConfigChangedEvent( String description ) throws DSException
	{
		persistAndEmitEvent(new DSConfigEvent(getID(), 32768, admin_handle, description ),
				   				DSEventTriggerCommand.CONFIG_CHANGED,
				   				admin_handle, null);
	}
	/**
	 * fire an event to indicate that a new federation member
	 * has been added to the system.
	 * @param moderatorID the ID of the moderator
	 * @param newMemberID the ID of the new member
	 * @throws DSException On any error condition
	 */
	private void emitFedMemberAddedEvent( DSServerID moderatorID,
										 DSServerID newMemberID ) 
												throws DSException
	{
		persistAndEmitEvent(new DSFederationMemberEvent(getID(), 2097152, admin_handle, moderatorID, newMemberID ),
				   			 DSEventTriggerCommand.FEDERATION,
				   			 admin_handle, null );
		
	}
 //emitMemberAddedEvent

	

	/**
	 * fire an event to indicate that a federation member
	 * has been removed from the system.
	 * @param moderatorID the ID of the moderator
	 * @param removedMemberID the ID of the removed member
	 * @throws DSException On any error condition
	 */
	private void emitFedMemberRemovedEvent( DSServerID moderatorID,
										 DSServerID removedMemberID ) 
												throws DSException
	{
		persistAndEmitEvent(new DSFederationMemberEvent(getID(), 4194304, admin_handle, moderatorID, removedMemberID ),
				   			 DSEventTriggerCommand.FEDERATION,
				   			 admin_handle, null );
		
	}
 //emitMemberRemovedEvent


	/**
	 * Fire an event when a federation mapping is created
	 */
	private void emitFedMappingAddedEvent( DSHandle server0UserHandle, DSHandle remoteUserHandle ) throws DSException
	{
		DSFederationUserEvent fedEvent = new DSFederationUserEvent(getID(), 8388608, admin_handle, server0UserHandle, remoteUserHandle);
		try
		{
			fedEvent.setMapToList(server0UserHandle);
		}
		catch (DSException de)
		{
			de.printStackTrace();
		}
		persistAndEmitEvent(fedEvent, DSEventTriggerCommand.FEDERATION, admin_handle, null );
	}
	/**
	 * Fire an event when a federation mapping is deleted
	 */
	private void emitFedMappingRemovedEvent( DSHandle server0UserHandle, DSHandle remoteUserHandle ) throws DSException
	{
		DSFederationUserEvent fedEvent = new DSFederationUserEvent(getID(), 16777216, admin_handle, server0UserHandle, remoteUserHandle);
		try
		{
			fedEvent.setMapToList(server0UserHandle);
		}
		catch (DSException de)
		{
			de.printStackTrace();
		}
		persistAndEmitEvent(fedEvent, DSEventTriggerCommand.FEDERATION, admin_handle, null );
	}
	/**
	 * Given an event we've just constructed, persist it AND emit it.
	 */
	private void persistAndEmitEvent( DSEventObj _event,
								DSEventTriggerCommand triggerCommand, 
								DSHandle loginPrincipalHandle,
								Locale locale )
			throws DSException
	{
		DbConnection connection = null;

	    BackendEventBatchMaker ebm = new BackendEventBatchMaker( triggerCommand,
	    												getQueuesEventMasks(),
	    												getID(),
	    												loginPrincipalHandle,
	    												locale,
	    												null, //no cache
	                                                    getCommonConfig("123").getMaxHandlesInEvent(),
														this);

		try
		{
			connection = getConnection(triggerCommand.toString());

		      ebm.addEvent(_event);

			  connection.beginTransaction();
		      connection.persistEvents( ebm, getPersistableQueueNames(), b.getEnableEventSystemLogging() );
		      connection.commit();
		    }
		    catch (DatabaseException de)
		    {
				logger.error("BackendSessionImpl.persistAndEmitEvent: caught exception " + de.getClass().getName() + " with message: " + de.getMessage());
		      	connection.rollback();
		      	throw new DSException(de.errorCode, de);
		    } finally {
		    	if (null != connection) releaseConnection(connection);
		    }
		    emitEvents( ebm );
	}
 //persistAndEmit


	public void persistAndEmitBatch(BackendEventBatchMaker ebm) throws DSException {
		DbConnection connection = null;
		try
		{
			connection = getConnection(ebm.getTriggerCommand().toString());
			connection.beginTransaction();
			connection.persistEvents( ebm, getPersistableQueueNames(), b.getEnableEventSystemLogging() );
			connection.commit();
		}
		catch (DatabaseException dex)
		{
			logger.error("BackendSessionImpl.persistAndEmitBatch: got this exception " + dex.getClass().getName() + " with message: " + dex.getMessage());
			connection.rollback();
			throw new DSException(dex.errorCode, dex);
		} finally {
			if (null != connection) releaseConnection(connection);
		}
		emitEvents(ebm);
	}
	/**
	 * given a BackendEventBatchMaker, find the events for each queue and ask
	 * each DSBlockingQueueEmitter to emit them.  The events were already
	 * persisted, so there is nothing more to do but copy them to the queues.
	 */
	public void emitEvents( BackendEventBatchMaker ebm ) throws DSException
	{
		for(DSBlockingQueueEmitter nextEmitter : emitters.values()) {
			DSEventObj[] events = ebm.getEvents(nextEmitter.getQueueName());
			if(events.length>0) nextEmitter.emitEvents(events);
		}
	}
	/**
	 * this does the same thing as emitEvents, except that the emitters block
	 * while their queues are too full, using the emitAndBlock settings.
	 */
	public void emitAndBlock( BackendEventBatchMaker ebm) throws DSException
	{
		for(DSBlockingQueueEmitter nextEmitter : emitters.values()) {
			ArrayList<DSEventObj> eventsToEmit = new ArrayList<DSEventObj>();
			for(DSEventObj next : ebm.getEvents(nextEmitter.getQueueName()))
				eventsToEmit.add(next);
			if (!eventsToEmit.isEmpty())
				nextEmitter.emitAndBlock(eventsToEmit, b.getEmitAndBlockSleepTime(), b.getEmitAndBlockBlockAtPercentFull(), b.getEmitAndBlockBlockAtHandleCount());
		}
	}
	/**
	 * decide whether an object update event can be skipped for the given queue.
	 * Returns true only for a queue that does not want unindexed properties,
	 * when the event names its properties and none of them is searchable;
	 * a property without a description counts as searchable.
	 */
	public boolean skipThisEvent( String queueName, DSEventObj event )
							throws DSException
	{

		if( event.getType() !=  DSEventObj.OBJECT_PROP_CHANGED )
		{
			//this is not a object update event, so it has no properties to evaluate
			return false;
		}
		
		String[] nextQueueName = b.getQueuesNotWantingUnindexedProperties();
		for(int i=0; i<nextQueueName.length; i++) if(nextQueueName[i].equals(queueName)) {
			String[] propertyNames = ((DSObjectEvent)event).getPropertyNames();
			String targetClassName = ((DSObjectEvent)event).getObjectHandle().getClassName();
			if( propertyNames == null )
			{
				//that means that the event pertains to all properties
				//so don't remove it from the queue
				return false;
			}
			
			boolean atLeastOnePropertyIsSearchable = false;
			for(String propertyName: propertyNames)
			{
				DSPropDesc propDesc = getPropDesc(targetClassName, propertyName);
				if ((propDesc == null)||((propDesc!=null)&&propDesc.isSearchable()))
				{
					atLeastOnePropertyIsSearchable = true;
					break; //foreach property
				}
			}
			if (atLeastOnePropertyIsSearchable)
			{
				return false;
			}
			else
			{
				//none of the properties is searchable, so the indexer
				//won't bother with it
				return true;
			}
		} // nextQueueName
			
		
		//the queue wants all events, so don't skip
		return false;
		
	}
	boolean containsLinkDesc(String linkType) throws DSException
	{
		DbConnection connection = null;

		try
		{
			connection = getConnection("containsLinkDesc");
			DbLinkDesc[] linkDescs = connection.loadLinkDescs();
			for(int i=0; i<linkDescs.length; i++)
			{
				if (linkType.equals(linkDescs[i].linkType))
					return true;
			}
			return false;
		}
		catch (DatabaseException e)
		{
			throw new DSException(e.errorCode, e);
		}
		finally
		{
			if (connection != null)
				releaseConnection(connection);
		}
	}
	@Override
	public DbLinkDesc[] getLinkDescs() throws DSException
	{
		if(links!=null)
		{
			return links.values().toArray(new DbLinkDesc[links.size()]);
		}
		DbConnection connection = null;

		try
		{
			connection = getConnection("getLinkDescs");
			DbLinkDesc[] linksArray = connection.loadLinkDescs();
			links = new HashMap<String, DbLinkDesc>();
			for(int i=0; i<linksArray.length; i++)
			{
				links.put(linksArray[i].linkType, linksArray[i]);
			}
			return linksArray;
		}
		catch (DatabaseException e)
		{
			throw new DSException(e.errorCode, e);
		}
		finally
		{
			if (connection != null)
				releaseConnection(connection);
		}
	}
	public DbLinkDesc getLinkDesc(String linkType) throws DSException
	{
		if(links==null)
			getLinkDescs();
		return links.get(linkType);
	}
   /**
    * returns a <linktypeString, localizedString> pairing for the given locale
    */
   @Override
   public Map getLinkLabels(Locale locale) throws DSException
   {
	   if( logger.isDebugEnabled() ) logger.debug("BackendServerImpl.getLinkLabels: doing this locale: " + locale);
	   DbConnection connection = null;
	   try
	   {
		   connection = getConnection("getLinkLabels");
	   
		   return connection.getLinkLabels(locale);
	   }
	   catch (DatabaseException e)
	   {
		   throw new DSException( e.errorCode, e );
	   }
	   finally
	   {
		   if(connection!= null)
			   releaseConnection(connection);
	   }
   }
   /**
    * get all of the federation members for this server
    */
   public DSServerID[] getFederationMembers( ) throws DSException {
		if(fedMembers==null) {
			DbConnection c = null;
			String[] svrStrings = null;
			try {
				c = getConnection("getFederationMembers");
				svrStrings = c.getFederationMembers();
				if(moderatorID==null) moderatorID = getModeratorID();
			} catch(Exception e) {
				throw new DSException(DSException.UNSPECIFIED_DATABASE_PROBLEM, "Got this exception getting federation members: "
					+ e.getClass().getName() + " with this message: "
					+ e.getMessage() );
			} finally {
				if(c!=null) releaseConnection(c);
			}
			fedMembers = new HashSet<DSServerID>();
			for(int i=0; i<svrStrings.length; i++) fedMembers.add(new DSServerID(svrStrings[i]));
		}
		return fedMembers.toArray(new DSServerID[fedMembers.size()]);

  }
 //getFederationMembers


   /**
    * clear the cached federation members and moderator
    */
   public void resetFederationMembership( DSServerID removeThis, DSServerID addThis ) throws DSException {
		fedMembers=null; // reload on next call
		moderatorID=null; // this also reset the moderator
  }
 //resetFederationMembership

    @Override
    public boolean isModerator() throws DSException {
      return serverID.equals( getModeratorID() );
    }
   /**
    * get the moderator, which might be this server.
    */
   @Override
   public DSServerID getModeratorID() throws DSException {
		if(moderatorID==null &&(fedMembers==null || fedMembers.size()>0)) {
			DbConnection c = null;
			try {
				c = getConnection("getModeratorID");
				moderatorID = c.getModeratorID();
			} catch(Exception e) {
				throw new DSException(DSException.UNSPECIFIED_DATABASE_PROBLEM, "Got this exception getting moderatorID: "
					+ e.getClass().getName() + " with this message: "
					+ e.getMessage() );
			} finally {
				if(c!=null) releaseConnection(c);
			}
		}
		return moderatorID;
  }
	// BEGIN FEDERATED SUPPORT
	
	// ----- Federated Helper Methods -----

	/**
	 * Return instance of the remote BackendServer connection.
	 * 
	 * @param id
	 *            The <code>DSServerID</code> of the remote server we are
	 *            seeking to look up and verify.
	 * @return the remote <code>BackendServer</code>
	 */
	@Override
	public BackendServer getRemoteServer(DSServerID id) throws DSException {
		if (logger.isDebugEnabled()) {
			logger.debug("BackendServerImpl.getRemoteServer - looking for " + id.toString());
		}
		if (remoteSiteStatus.get(id) != null) {
			Boolean available = remoteSiteStatus.get(id);
			if (!available) {
				if (logger.isDebugEnabled()) {
					logger.debug("BackendServerImpl.getRemoteServer: " + id.toString() + " didn't respond, marking temporarily unavailable.");
				}

				throw new DSException(DSException.FEDERATION_MEMBER_UNAVAILABLE, "This site HAS BEEN MARKED as not available because it failed to respond: " + id.toString() + ".  It will not be touched for at most another " + b.getRemoteServerPingSleepTime() + " minutes");
			}
		}
		BackendServer remoteServer = null;
		synchronized (bserversSynchronizer) {
			remoteServer = bservers.get(id);
		}
		if (remoteServer == null) { // Get lookups cached as well..
			Boolean siteIsGoodOrBad = new Boolean(false);
			try {
				// first build the remote server name to connect to via rmi
				String serverIDString = id.toString();
				if (serverIDString.indexOf(":") == -1) {
					serverIDString = serverIDString + ":" + "1099";
				}
				
				//Pick the context name from ServiceLocator
				String bindName = "//" + serverIDString + "/DocuShare." + ServiceLocator.TYPES[0];
				if (logger.isDebugEnabled()) {
					logger.debug("BackendServerImpl.getRemoteServer: not cached, looking up " + bindName);
				}

				if (logger.isInfoEnabled()) {
					logger.info("BackendServerImpl.getRemoteServer: not cached, looking up via DSConnect >" + bindName + "<");
				}

				remoteServer = (BackendServer) Naming.lookup(bindName);

				// see if this remote server appears to actually have the same id
				// that we showed it (as opposed to responding on the wrong port)
				if (!remoteServer.getID().equals(id)) {
					if (logger.isDebugEnabled()) {
						logger.debug("BackendServerImpl.getRemoteServer: got this from the lookup: " + remoteServer.getID().toString() + ", against id: " + id.toString());
					}
					throw new DSException(DSException.SITE_NOT_AVAILABLE, "This site is not available: " + bindName);
				}

				synchronized (bserversSynchronizer) {
					bservers.put(id, remoteServer);
				}
				siteIsGoodOrBad = new Boolean(true);
			} catch (RemoteException r) {
				throw new DSException(DSException.SITE_NOT_AVAILABLE, r);
			} catch (Exception e) {
				if (e instanceof DSException) {
					throw (DSException) e;
				}
				throw new DSException(e);
			} finally {
				remoteSiteStatus.put(id, siteIsGoodOrBad);
				// set a daemon Thread to continuously verify the state of this
				// server remoteServer available/unavailable state...
				if (haveRemoteServerThread.contains(id)) {
					return bservers.get(id);
				}
				RemoteServerThread remoteServerThread = new RemoteServerThread(remoteServer, id, this);
				remoteServerThread.start();
				remoteServerThreads.add(remoteServerThread);
				haveRemoteServerThread.add(id);
			}
		}

		return remoteServer;
	}
	@Override
	public void ping(String msg) throws DSException {
		if (logger.isDebugEnabled()) {
			if (msg != null) {
				logger.debug("Ping: " + msg);
			}
		}
	}
	private String getFederationQueueNameFromServerID(DSServerID id) {
		return "DSFed_" + id.toString();
	}
	@Override
	public void storeUserMapping(DSHandle localHandle, DSHandle remoteHandle) throws DSException {
		storeUserMapping(localHandle, remoteHandle, true);
	}
	private void storeUserMapping(DSHandle localHandle, DSHandle remoteHandle, boolean emitEventAtEnd) throws DSException {
		if (localHandle.equals(guest_handle) || remoteHandle.equals(guest_handle)) {
			throw new DSException(	DSException.FEDERATION_CANNOT_MAP_TO_GUEST, "You cannot create a Federation user mapping to guest");
		}
		logger.trace("BackendServerImpl.storeUserMapping: I'm storing this user mapping: " + localHandle.toLongString() + " to " + remoteHandle.toLongString() + ".  Should I emit an event?: " + emitEventAtEnd);
		DbConnection connection = null;
		try {
			connection = getConnection("storeUserMapping");
			connection.beginTransaction();
			connection.storeUserMapping(localHandle, remoteHandle);
			connection.commit();
		} catch (DatabaseException e) {
			connection.rollback();
			throw new DSException(e.errorCode, e);
		} finally {
			if (connection != null) {
				releaseConnection(connection);
			}
		}

		// we have mapped this user to another user on another site
		if (emitEventAtEnd) {
			try {
				BackendServer moderator = getRemoteServer(getModeratorID());
				moderator.tellModeratorMemberMappingChange(localHandle, remoteHandle, true);
			} catch (RemoteException r) {
				throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, r);
			}
		}
	}
	@Override
	public void removeUserMapping(DSHandle localHandle, DSHandle remoteHandle) throws DSException {
		removeUserMapping(localHandle, remoteHandle, true);
	}
	private void removeUserMapping(DSHandle localHandle, DSHandle remoteHandle,	boolean emitEventAtEnd) throws DSException {
		logger.trace("BackendServerImpl.removeUserMapping: I'm removing this user mapping: " + localHandle.toLongString() + " to " + remoteHandle.toLongString() + ".  Should I emit an event?: " + emitEventAtEnd);		DbConnection connection = null;

		try {
			connection = getConnection("removeUserMapping");
			connection.removeUserMapping(localHandle, remoteHandle, remoteHandle.getServerID());
		} catch (DatabaseException e) {
			throw new DSException(e.errorCode, e);
		} finally {
			if (connection != null) {
				releaseConnection(connection);
			}
		}

		// we have removed the mapping of this user to a user on another site
		if (emitEventAtEnd) {
			try {
				BackendServer moderator = getRemoteServer(getModeratorID());
				moderator.tellModeratorMemberMappingChange(localHandle, remoteHandle, false);
			} catch (RemoteException r) {
				throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, r);
			}
		}
	}
	// not on the remote interface
	public void mapRemoteUserTo(DSHandle localUserHandle, DSHandle remoteUserHandle, DSServerID id) throws DSException, DSAdminPrivilegeException {
		if (localUserHandle.equals(guest_handle) || remoteUserHandle.equals(guest_handle)) {
			throw new DSException(	DSException.FEDERATION_CANNOT_MAP_TO_GUEST, "You cannot create a Federation user mapping to guest");
		}
		getRemoteServer(getModeratorID());
		// we are allowed to create a user mapping between a user at this site,
		// and another user at that site
		// first, get the remote serverID's backend server
		BackendServer remoteSite = getRemoteServer(id);
		try {

			// tell the remote site what I think the mapping is
			// and then store it locally as well

			if (localUserHandle.getServerID() == null) {
				localUserHandle = new DSHandle(	localUserHandle.getClassName(), localUserHandle.getIndex(),	serverID);
			}
			if (remoteUserHandle.getServerID() == null) {
				remoteUserHandle = new DSHandle(remoteUserHandle.getClassName(), remoteUserHandle.getIndex(), id);
			}

			remoteSite.storeUserMapping(remoteUserHandle, localUserHandle);
			this.storeUserMapping(localUserHandle, remoteUserHandle);
		} catch (RemoteException r) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, "BackendServerImpl.mapUserTo, calling remoteServer " + id.toString(), r);
		}
	}
	// not on the remote interface
	public void unmapRemoteUserFrom(DSHandle localUserHandle, DSHandle remoteUserHandle, DSServerID id) throws DSException, DSAdminPrivilegeException {
		getRemoteServer(getModeratorID());
		BackendServer remoteSite = getRemoteServer(id);
		try {
			if (localUserHandle.getServerID() == null) {
				localUserHandle = new DSHandle(	localUserHandle.getClassName(), localUserHandle.getIndex(),	serverID);
			}
			if (remoteUserHandle.getServerID() == null) {
				remoteUserHandle = new DSHandle(remoteUserHandle.getClassName(), remoteUserHandle.getIndex(), id);
			}

			remoteSite.removeUserMapping(remoteUserHandle, localUserHandle);
			removeUserMapping(localUserHandle, remoteUserHandle);
		} catch (RemoteException r) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, "BackendServerImpl.mapUserTo, calling remoteServer " + id.toString(), r);
		}
	}
	//getMappableUsers() filters propertyFilter to users at/mapped to siteWantMappableUsersTo  on siteToAsk
	@Override
	@SuppressWarnings("unchecked")
	public Map getMappableUsers(DSServerID siteToAsk, DSServerID siteWantMappableUsersTo, Map propertyFilter) throws DSException {
		if (siteToAsk.equals(serverID)) {
			DbConnection connection = null;
			try {
				connection = getConnection("getMappableUsers");
				return connection.getMappableUsers(siteWantMappableUsersTo, propertyFilter);
			} catch (DatabaseException e) {
				throw new DSException(e.errorCode, e);
			} finally {
				if (connection != null) {
					releaseConnection(connection);
				}
			}
		}

		BackendServer remoteServer = getRemoteServer(siteToAsk);
		try {
			return remoteServer.getMappableUsers(siteToAsk, siteWantMappableUsersTo, propertyFilter);
		} catch (RemoteException r) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, r);
		}
	}
	@Override
	@SuppressWarnings("unchecked")
	public Map getAdminContact(DSServerID forThisSite) throws DSException {
		if (forThisSite.equals(serverID)) {
			DbConnection connection = null;
			DbResultItem resultItem = null;
			DSSelectSet selectList = new DSSelectSet(new String[] { "domain", "username", "first_name", "last_name", "email", "userLevel" });
			try {
				connection = getConnection("getAdminContact");
				resultItem = connection.loadProperties(admin_handle, selectList,	getMembership(connection, admin_handle));
				return resultItem.getProperties();
			} catch (DatabaseException e) {
				throw new DSException(e.errorCode, e);
			} finally {
				if (connection != null) {
					releaseConnection(connection);
				}
			}
		}

		BackendServer remoteServer = getRemoteServer(forThisSite);
		try {
			return remoteServer.getAdminContact(forThisSite);
		} catch (RemoteException r) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, r);
		}
	}
	@Override
	public void joinFederation(DSServerID moderatorID, String passcode) throws DSException {
		if (moderatorID == null || passcode == null) {
			throw new IllegalArgumentException("Empty parameter");
		}
		if (getModeratorID() != null) {
			throw new DSException(DSException.ALREADY_FEDERATED, "This site already belongs to a federation.");
		}

		BackendServer moderator = getRemoteServer(moderatorID);

		DSServerID[] allMembers = null;
		try {
			if (moderator.getModeratorID() == null) {
				throw new DSException(DSException.FEDERATION_NOT_A_MODERATOR, "Provided moderatorID is not a moderator. (2)");
			} else if (!moderator.getModeratorID().equals(moderator.getID())) {
				throw new DSException(DSException.FEDERATION_NOT_A_MODERATOR, "Provided moderatorID is not a moderator.");
			}
			// Update federation table at moderator to add us to list of
			// members and get a roster of current membership
			allMembers = moderator.addEnabledNode(serverID, passcode);
		} catch (RemoteException r) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, "BackendServerImpl.joinFederation, calling remoteServer " + moderatorID.toString(), r);
		}

		// Add appropriate records to the quorum table
		DbConnection connection = null;
		try { // now record every other member's existence, including the moderator
			connection = getConnection("joinFederation");
			connection.beginTransaction();
			connection.addSite(moderatorID, moderatorID);
			resetFederationMembership(null, moderatorID);

			for (int i = 0; i < allMembers.length; i++) {
				if (!allMembers[i].equals(moderatorID)) {
					connection.addSite(allMembers[i], moderatorID);
					resetFederationMembership(null, allMembers[i]);
				}
			}
			connection.commit();
		} catch (Exception e) {
			connection.rollback();
			e.printStackTrace();
			throw new DSException(DSException.FEDERATION_ADD_MEMBER_FAILED, "Unsuccessful setting up federation data for member", e);
		} finally {
			if (connection != null) {
				releaseConnection(connection);
			}
		}

		try {
			BackendServer moderatorForEvent = getRemoteServer(getModeratorID());
			moderatorForEvent.tellModeratorMemberListChange(serverID, true);
		} catch (RemoteException r) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, r);
		}

		logger.trace("BackendServerImpl.joinFederation: registering a federated listener, since I'm not a member");

		// register the first listener for the bus queue so the new member will
		// listen to the queue of the moderator-site.
		try {
			int size = 30 * 1024 * 1024;
			moderator.createNamedEventQueue(getFederationQueueNameFromServerID(getID()), size);
			moderator.addEventListener(new DSClientEventListenerProxyImpl(this, 0), getFederationQueueNameFromServerID(getID()));
			logger.trace("BackendServerImpl.joinFederation: after registering a federated listener");
		} catch (RemoteException r) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, "BackendServerImpl.joinFederation, calling remoteServer " + moderatorID.toString(), r);
		}
	}
	// Adds a foreign member site record in a single transaction.
	@Override
	public void addForeignMemberSite(DSSiteInfo siteInfo) throws DSException, DSAdminPrivilegeException {
		DbConnection connection = null;
		try {
			connection = getConnection("addForeignMemberSite");
			connection.beginTransaction();
			connection.addForeignMemberSite(siteInfo);
			connection.commit();
		} catch (DSException dsException) {
			connection.rollback();
			dsException.printStackTrace();
			throw dsException;
		} catch (Exception e) {
			connection.rollback();
			e.printStackTrace();
			throw new DSException(DSException.FEDERATION_ADD_MEMBER_FAILED, "Unsuccessful new member add at moderator site.", e);
		} finally {
			if (connection != null) {
				releaseConnection(connection);
			}
		}
	}
	// Removes a foreign member site record in a single transaction.
	@Override
	public void removeForeignMemberSite(String serverIDString) throws DSException, DSAdminPrivilegeException {
		DbConnection connection = null;
		try {
			connection = getConnection("removeForeignMemberSite");
			connection.beginTransaction();
			connection.removeForeignMemberSite(serverIDString);
			connection.commit();
		} catch (DSException dsException) {
			connection.rollback();
			dsException.printStackTrace();
			throw dsException;
		} catch (Exception e) {
			connection.rollback();
			e.printStackTrace();
			throw new DSException(DSException.FEDERATION_ADD_MEMBER_FAILED, "Unsuccessful removing foreign member at moderator site.", e);
		} finally {
			if (connection != null) {
				releaseConnection(connection);
			}
		}
	}
	@Override
	public DSServerID[] addEnabledNode(DSServerID newNode, String passcode)	throws DSException {
		// This method can be called only at the moderator site
		if (!serverID.equals(getModeratorID())) {
			throw new DSException(DSException.INVALID_REQUEST, "Only moderator may add federation nodes.");
		}

		// newSiteID must have applied to the federation first
		// If the applicant is on the list move it to the membership
		DbConnection connection = null;
		try {
			connection = getConnection("addEnabledNode");
			DSServerID[] currentApplicants = connection.getApplicants(serverID);

			if (currentApplicants == null || currentApplicants.length == 0) {
				throw new DSException(DSException.FEDERATION_NOT_AN_APPLICANT, "This server did not apply to the federation before attempting to join: " + newNode.toString());
			} else {
				boolean foundIt = false;
				for (int i = 0; i < currentApplicants.length; i++) {
					if (currentApplicants[i].equals(newNode)) {
						foundIt = true;
						break;
					}
				}

				if (!foundIt) {
					throw new DSException(DSException.FEDERATION_NOT_AN_APPLICANT, "This server did not apply to the federation before attempting to join (2): " + newNode.toString());
				}
			}

			connection.beginTransaction();
			if (connection.removeApplicant(newNode, getModeratorID(), passcode) == false) {
				throw new DSException(DSException.FEDERATION_APPLICANT_PASSCODE_WRONG, "Wrong passcode.");
			}

			connection.addSite(newNode, serverID);

			connection.commit();
		} catch (DSException dsException) {
			connection.rollback();
			dsException.printStackTrace();
			throw dsException;
		} catch (Exception e) {
			connection.rollback();
			e.printStackTrace();
			throw new DSException(DSException.FEDERATION_ADD_MEMBER_FAILED,
					"Unsuccessful new member add at moderator site.", e);
		} finally {
			if (connection != null) {
				releaseConnection(connection);
			}
		}
		resetFederationMembership(null, newNode);
		return getFederationMembers();
	}
	public void leaveFederation() throws DSException {
		if (serverID.equals(getModeratorID())) {
			throw new DSException(DSException.INVALID_REQUEST,
					"Moderater is not allowed to drop out.");
		}

		DbConnection connection = null;
		try {
			if (getModeratorID() != null) {
				BackendServer remoteServer = getRemoteServer(getModeratorID());
				try {
					remoteServer.removeFederationMember(serverID);
				} catch (RemoteException r) {
					throw new DSException(DSException.SITE_NOT_AVAILABLE, "Couldn't contact the moderator.", r);
				}
			}
			connection = getConnection("leaveFederation");
			try {
				connection.beginTransaction();

				connection.removeUserMapping(null, null, null); // drop all user mappings
				connection.removeSite(null, getModeratorID()); // remove all membership records

				connection.commit();
			} catch (Exception e) {
				logger.error("BackendServerImpl.leaveFederation got this exception: " + e.getClass().getName() + " with this message: " + e.getMessage());
				connection.rollback();
			}
			resetFederationMembership(serverID, null);
			moderatorID = null;
		} catch (Exception e) {
			throw new DSException(DSException.FEDERATION_REMOVE_MEMBER_FAILED, "Unsuccessful leaveFederation because of this exception:  " + e.getClass().getName() + " with this message: " + e.getMessage(), e);
		} finally {
			if (connection != null) {
				releaseConnection(connection);
			}
		}
	}
	@Override
	public void removeFederationMember(DSServerID droppedServerID) throws DSException {
		boolean removingMyself = droppedServerID.equals(serverID);
		if (getModeratorID() != null && !removingMyself && serverID.equals(getModeratorID()) == false) {
			throw new DSException(DSException.INVALID_REQUEST, "Only moderator may drop other members.");
		}

		DbConnection connection = null;
		logger.info("BackendServerImpl.removeFederationMember() will drop " + droppedServerID.toString());
		try {
			connection = getConnection("removeFederationMember");
			try {
				connection.beginTransaction();
				connection.removeUserMapping(null, null, droppedServerID); // drop all user mappings involving the dropped site
				connection.removeSite(droppedServerID, getModeratorID());

				connection.commit();
			} catch (Exception e) {
				logger.error("BackendServerImpl.removeFederationMember got this exception: " + e.getClass().getName() + " with this message: " + e.getMessage());
				connection.rollback();
			}
			logger.info("call resetFederationMembership() to drop " + droppedServerID.toString());
			resetFederationMembership(droppedServerID, null);

			// Let moderator know that remote member has been dropped
			if (!removingMyself) {
				tellModeratorMemberListChange(droppedServerID, false);
			}

			DSBlockingQueueEmitter emitter = emitters.get(getFederationQueueNameFromServerID(droppedServerID));
			if (emitter == null) {
				return;
			}

			// see that it isn't processing events anymore, and then blow it
			// away!
			int tries = 10;
			while (emitter.getQueuedEventCount() != 0	&& --tries > 0) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}

			destroyNamedEventQueue(getFederationQueueNameFromServerID(droppedServerID));
		} catch (Exception e) {
			throw new DSException(DSException.FEDERATION_REMOVE_MEMBER_FAILED,
					"Unsuccessful removeFederationMember because of this exception:  " + e.getClass().getName() + " with this message: " + e.getMessage(), e);
		} finally {
			if (connection != null) {
				releaseConnection(connection);
			}
		}
	}
	// For testing purposes
	@Override
	public boolean fedTestFederationDoProcess(DSEventObj event) 
	throws Exception, RemoteException {
		return federationDoProcess(event);
	}
	// DSListener callback
	@Override
	public boolean doProcess(DSEventObj event) throws Exception {
		return federationDoProcess(event);
	}
    @Override
    public boolean federationDoProcess(DSEventObj event) throws Exception {
        logger.trace("BackendServerImpl.federationDoProcess: processing this event type: " + DSEventObj.parseType(event.getType()));
        switch (event.getType()) {
            // Member-added: if the ID is already among the known federation members the event is
            // ignored, so a repeated notification never inserts the site twice.
            case DSEventObj.FEDERATION_MEMBER_ADDED: { // federation member added
                DSFederationMemberEvent memberEvent = (DSFederationMemberEvent) event;
                DSServerID[] members = getFederationMembers();
                for (int i = 0; i < members.length; i++) {
                    if (members[i].equals(memberEvent.getMemberID())) {
                        logger.trace("BackendServerImpl.federationDoProcess: I already knew that this site was in the federation: " + memberEvent.getMemberID());
                        return true;
                    }
                }
                DbConnection connection = null;
                // The site row and the membership reset share one transaction; any failure rolls
                // both back and is rethrown as a DSException, so the caller never sees a
                // half-added member.
                try {
                    connection = getConnection("DSEventObj.FEDERATION_MEMBER_ADDED");
                    connection.beginTransaction();
                    connection.addSite(memberEvent.getMemberID(), memberEvent.getFederationID());
                    resetFederationMembership(null, memberEvent.getMemberID());
                    logger.trace("BackendServerImpl.federationDoProcess: added this new site to my local tables: " + memberEvent.getMemberID().toString());
                    connection.commit();
                } catch (Exception e) {
                    if (connection != null) connection.rollback();
                    e.printStackTrace();
                    throw new DSException(DSException.FEDERATION_ADD_MEMBER_FAILED, "Unsuccessful removal of member at notification", e);
                } finally {
                    if (connection != null) releaseConnection(connection);
                }
                logger.trace("federationDoProcess: Added this site: " + memberEvent.getMemberID().toString() + " to this federation: " + memberEvent.getFederationID().toString());
                break;
            }
            case DSEventObj.FEDERATION_MEMBER_DROPPED: { // federation member dropped
                DSFederationMemberEvent memberEvent = (DSFederationMemberEvent) event;
                DbConnection connection = null;
                try {
                    connection = getConnection("DSEventObj.FEDERATION_MEMBER_DROPPED");
                    connection.beginTransaction();
                    // When the dropped member is this server, all user mappings and every site
                    // under the moderator are removed, which takes this server out of the
                    // federation entirely; otherwise only the named site is removed.
                    if (memberEvent.getMemberID().equals(serverID)) {
                        connection.removeUserMapping(null, null, null);
                        connection.removeSite(null, getModeratorID());
                        logger.trace("BackendServerImpl.federationDoProcess: dropped out of the federation, because I got dumped by the moderator");
                    } else {
                        connection.removeSite(memberEvent.getMemberID(), memberEvent.getFederationID());
                        logger.trace("BackendServerImpl.federationDoProcess: dropped this site from my local tables: " + memberEvent.getMemberID().toString());
                    }
                    // moderatorID is cleared on every drop, including when another site is
                    // dropped, so the next getModeratorID() call must supply it again.
                    resetFederationMembership(memberEvent.getMemberID(), null);
                    moderatorID = null;
                    connection.commit();
                } catch (Exception e) {
                    if (connection != null) connection.rollback();
                    e.printStackTrace();
                    throw new DSException(DSException.FEDERATION_ADD_MEMBER_FAILED, "Unsuccessful removal of member at notification", e);
                } finally {
                    if (connection != null) releaseConnection(connection);
                }
                logger.trace("federationDoProcess: Removed this site: " + memberEvent.getMemberID().toString() + " from this federation: " + memberEvent.getFederationID().toString());
                break;
            }
            case DSEventObj.USER_MAPPING_ADDED: { // user mapping added
                DSFederationUserEvent userEvent = (DSFederationUserEvent) event;
                // A mapping whose 'from' handle belongs to this server originated here, so it is
                // not processed a second time.
                if (userEvent.getUserMappedFrom().getServerID().equals(getID())) {
                    logger.trace("federationDoProcess: doing nothing, because the 'from' handle is one of mine: " + userEvent.getUserMappedFrom().toLongString());
                    break;
                }
                if (logger.isDebugEnabled()) {
                    logger.debug("******************USER_MAPPING_ADDED event received");
                }
                List<DSHandle> mapToList = userEvent.getMapToList();
                // A null or empty target list ends processing with nothing stored.
                if (null == mapToList || mapToList.size() == 0) break;
                for (DSHandle mapTo : mapToList) {
                    if (logger.isDebugEnabled())
                        logger.debug("******************mapping from " + userEvent.getUserMappedFrom().toLongString() +
                                " to " + mapTo.toLongString());
                    // should I ignore?
                    if (mapTo.getServerID().equals(getID())) {
                        logger.trace("federationDoProcess: doing nothing, because the 'to' handle is one of mine: " + mapTo.toLongString());
                    }
                    // if X and Y are mapped and both are remote, map X to Y and Y to X
                    else if (!userEvent.getUserMappedFrom().equals(mapTo)) {
                        // Both directions are processed so that each remote user ends up mapped to
                        // the other; a handle mapped to itself is skipped by the test above.
                        processUserMappingAdded(userEvent.getUserMappedFrom(), mapTo);
                        processUserMappingAdded(mapTo, userEvent.getUserMappedFrom());
                    }
                }
                break;
            }
            case DSEventObj.USER_MAPPING_DROPPED: { // user mapping removed; only logged
                DSFederationUserEvent userEvent = (DSFederationUserEvent) event;
                logger.trace("federationDoProcess: doing nothing, though I've been notified that user " +
                        userEvent.getUserMappedFrom().toLongString() + " has been unmapped from " + userEvent.getUserMappedTo().toLongString());
                break;
            }
            // Event types not handled here are still reported as processed.
            default:
                return true;
        }
        return true;
    }
    /**
     * Looks up the handles already mapped to toHandle and, if there are any, maps the first of
     * them to fromHandle. Nothing is stored when toHandle has no mappings or the first mapping is
     * already fromHandle.
     */
    private void processUserMappingAdded(DSHandle fromHandle, DSHandle toHandle) throws Exception {
        DbConnection connection = null;
        DSHandle[] localMappings = null;
        try {
            connection = getConnection("DSEventObj.FEDERATION_MEMBER_DROPPED");
            // look up the handles already mapped to toHandle
            localMappings = connection.getMappedHandles(null, toHandle);
        } catch (Exception e) {
            e.printStackTrace();
            throw new DSException(DSException.FEDERATION_ADD_MEMBER_FAILED, "Unsuccessful removal of member at notification", e);
        } finally {
            if (connection != null) releaseConnection(connection);
        }
        // Only localMappings[0] is used; any further entries are ignored.
        if (localMappings == null || localMappings.length == 0) {
            logger.trace("processUserMappingAdded: didn't find a remote mapping for " + toHandle.toLongString() +
                    " so I didn't make a local mapping from any of our people to " + fromHandle.toLongString());
        } else {
            if (localMappings[0].equals(fromHandle)) {
                logger.trace("processUserMappingAdded: I already have a mapping betwee fromHandle " + fromHandle.toLongString() +
                        " and toHandle " + toHandle.toLongString() +
                        " so I didn't make a local mapping from any of our people to " + fromHandle.toLongString());
            } else {
                // store which local handle maps to which remote handle and emit an event so more machines can store it
                try {
                    // use localMappings[0] as the local handle and fromHandle as the remote handle
                    storeUserMapping(localMappings[0], fromHandle, true);
                    logger.trace("processUserMappingAdded: just stored a mapping from " + localMappings[0].toLongString() +
                            " to " + fromHandle.toLongString());
                } catch (DSException de) {
                    logger.trace("processUserMappingAdded 2: I already have a mapping betwee fromHandle " + fromHandle.toLongString() +
                            " and toHandle " + toHandle.toLongString() +
                            " so I didn't make a local mapping from any of our people to " + fromHandle.toLongString());
                }
            }
        }
    }
    /**
     * Called from another server when the remote moderator just established a connection with this server
     *
     * @param moderatorID is the DSServerID assigned to the remote site that is my moderator
     * @throws DSException  if it can't find the remote moderator's server
     * @throws RemoteException  is a java RMI error
     */
    @Override
    public void moderatorIsUp(DSServerID moderatorID) throws DSException, RemoteException {
        logger.trace("BackendServerImpl.moderatorIsUp: registering a federated listener because the moderator just told me that she is up");
        // bservers is guarded by the shared static lock; the moderator is entered with a null
        // server so that a later lookup can fill it in.
        synchronized (bserversSynchronizer) {
            bservers.put(moderatorID, null);
        }
        remoteSiteStatus.put(moderatorID, new Boolean(true));
        // The listener is attached to the moderator's queue named after this server's ID, so
        // federation events addressed to this site reach federationDoProcess.
        getRemoteServer(moderatorID).addEventListener(new DSClientEventListenerProxyImpl(this, 0), getFederationQueueNameFromServerID(getID()));
    }
    /**
     * Creates this server's own federation queue and listens on it, for use when this server has
     * just been made moderator.
     */
    public void registerNewModerator() throws DSException {
        // always gonna register the new listener on myself
        try {
            logger.trace("BackendServerImpl.registerNewModerator: registering me, the moderator for the first time, because I was just made a moderator");
            createNamedEventQueue(getFederationQueueNameFromServerID(getID()), 31457280);
            addEventListener(new DSClientEventListenerProxyImpl(this, 0), getFederationQueueNameFromServerID(getID()));
        } catch (RemoteException re) {
            // not expected, since these calls address this server locally
        }
    }
    private BackendFederationListener federationListener = null;
    /**
     * Tells the moderator about a mapping change; the requesting server passes in the handles
     * that are mapped.
     *
     * @param fromHandle   The DSHandle that maps to toHandle
     * @param toHandle     The DSHandle that is mapped to by fromHandle
     * @param mappingWasAdded     If true, this is an event based upon the addition of the mapping; if
     *                     false, the event is based upon the remobal of a local mapping
     * @throws DSException     either because this method was sent to a non-moderator, or if it wasn't possible to emit the event
     */
    @Override
    public void tellModeratorMemberMappingChange(DSHandle fromHandle, DSHandle toHandle, boolean mappingWasAdded) throws DSException {
        logger.trace("BackendServerImpl.tellModeratorMemberMappingChange: telling moderator about " + fromHandle + " to " + toHandle
                + " mapping was added: " + mappingWasAdded);
        // Only the moderator may broadcast mapping changes; any other server rejects the call with
        // error 1131.
        if (!isModerator()) {
            throw new DSException(DSException.FEDERATION_METHOD_MEANT_FOR_MODERATOR, serverID.toString());
        }
        if (mappingWasAdded) {
            emitFedMappingAddedEvent(fromHandle, toHandle);
        } else {
            emitFedMappingRemovedEvent(fromHandle, toHandle);
        }
    }
    @Override
    public void tellModeratorMemberListChange(DSServerID memberID, boolean memberAdded) throws DSException {
        logger.trace("BackendServerImpl.tellModeratorMemberListChange: telling moderator about " + memberID +
                " member was " + (memberAdded ? "added." : "dropped."));
        // Member list changes are also moderator-only; the events carry this server's ID as the
        // federation ID.
        if (!isModerator()) {
            throw new DSException(DSException.FEDERATION_METHOD_MEANT_FOR_MODERATOR, serverID.toString());
        }
        if (memberAdded) {
            emitFedMemberAddedEvent(getID(), memberID);
        } else {
            emitFedMemberRemovedEvent(getID(), memberID);
        }
    }
    /*****************************
     * EXPORTER SERVICE
     *****************************/
    @Override
    public String[] getExportTargetNames()
            throws DSException {
        return getContentExporter().getTargetNames();
    }
    /**
     * Creates the exporter lazily on first use; if creation fails the field stays null, so the
     * next call tries again.
     */
    public DSContentExporter getContentExporter()
            throws DSException {
        if (contentExporter == null) {
            try {
                contentExporter = DSContentExporter.getExporter(logger);
            } catch (Exception ex) {
                throw new DSException(DSException.INIT_FAILED, "Can't get a content exporter", ex);
            }
        }
        return contentExporter;
    }
    /*****************************
     * APPLICATION EVENTS SERVICE
     *****************************/
    @Override
    public void registerApplicationEvent(DSApplicationEventDataDescription desc)
            throws DSException {
        // The registry is created on first registration. Registering an event type again for the
        // same application replaces its description; registering it for a different application is
        // rejected with error 1144.
        if (appEventsRegistry == null) appEventsRegistry = new HashMap<String, DSApplicationEventDataDescription>();
        String eventType = desc.getEventType();
        if (appEventsRegistry.containsKey(eventType)) {
            DSApplicationEventDataDescription thereNow = appEventsRegistry.get(eventType);
            if (!thereNow.getApplicationName().equals(desc.getApplicationName()))
                throw new DSException(DSException.EVENT_ALREADY_REGISTERED,
                        "Event type " + eventType + " is already registered for application " + thereNow.getApplicationName());
        }
        appEventsRegistry.put(desc.getEventType(), desc);
        if (logger.isDebugEnabled())
            logger.debug("BackendServerImpl.registerApplicationEvent registered " + desc.getEventType() + " for " + desc.getApplicationName());
    }
    @Override
    public void unregisterApplicationEvent(String applicationName, String eventType)
            throws DSException {
        boolean foundIt = false;
        if (appEventsRegistry != null) {
            // The loop breaks right after remove(), which keeps the key-set iteration from failing
            // once the map has been changed.
            for (String thisType : appEventsRegistry.keySet()) {
                if (eventType.equals(thisType)) {
                    DSApplicationEventDataDescription desc = appEventsRegistry.get(eventType);
                    if (applicationName.equals(desc.getApplicationName())) {
                        foundIt = true;
                        appEventsRegistry.remove(eventType);
                        if (logger.isDebugEnabled())
                            logger.debug("BackendServerImpl.unregisterApplicationEvent unregistered " + desc.getEventType() + " for " + desc.getApplicationName());
                        break;
                    }
                }
            }
        }
        // Throws 1145 when the type is absent or belongs to a different application, including
        // when nothing was ever registered.
        if (!foundIt) throw new DSException(DSException.NO_SUCH_EVENT_TYPE, "Didn't find " + eventType + " for " + applicationName);
    }
    @Override
    public String[] getEventApplicationNames() {
        if (appEventsRegistry == null) return new String[0];
        Set<String> names = new HashSet<String>();
        for (String eventType : appEventsRegistry.keySet()) {
            DSApplicationEventDataDescription desc = appEventsRegistry.get(eventType);
            names.add(desc.getApplicationName());
        }
        return names.toArray(new String[names.size()]);
    }
    @Override
    public String[] getEventTypes(String applicationName) {
        if (appEventsRegistry == null) return new String[0];
        Set<String> types;
        // With a null application name the live key set is returned as an array of every
        // registered type.
        if (applicationName == null) types = appEventsRegistry.keySet();
        else {
            types = new HashSet<String>();
            for (String eventType : appEventsRegistry.keySet()) {
                DSApplicationEventDataDescription desc = appEventsRegistry.get(eventType);
                if (applicationName.equals(desc.getApplicationName())) types.add(desc.getEventType());
            }
        }
        return types.toArray(new String[types.size()]);
    }
    @Override
    public String getEventApplicationLabel(String applicationName, java.util.Locale locale)
            throws DSException {
        // Returns the label of the first registered description for the application, in map
        // iteration order; a missing application or label is reported as an exception.
        if (appEventsRegistry == null) throw new DSException(DSException.NO_SUCH_APPLICATION, "No such application: " + applicationName);
        String label = null;
        for (String eventType : appEventsRegistry.keySet()) {
            DSApplicationEventDataDescription desc = appEventsRegistry.get(eventType);
            if (applicationName.equals(desc.getApplicationName())) {
                label = desc.getApplicationLabel(locale);
                break;
            }
        }
        if (label == null)
            throw new DSException(DSException.NOT_AVAILABLE, "No label for " + applicationName + " in locale " + locale);
        return label;
    }
    @Override
    public String getEventApplicationLabel(String applicationName, List<Locale> orderedLocales)
            throws DSException {
        if (appEventsRegistry == null) throw new DSException(DSException.NO_SUCH_APPLICATION, "No such application: " + applicationName);
        String label = null;
        for (String eventType : appEventsRegistry.keySet()) {
            DSApplicationEventDataDescription desc = appEventsRegistry.get(eventType);
            if (applicationName.equals(desc.getApplicationName())) {
                // Locales are tried in the given order and the first non-null label wins; if no
                // locale yields a label, the application name is used instead.
                for (Locale locale : orderedLocales) {
                    label = desc.getApplicationLabel(locale);
                    if (label != null) break;
                }
                // as a 'last chance', return the application name as the label
                if (label == null) {
                    if (logger.isDebugEnabled())
                        logger.debug("No label found for application " + applicationName + ", using application name");
                    label = applicationName;
                }
            }
        }
        // Unlike the single-locale overload, an unregistered application does not throw here and
        // simply gets its own name as the label.
        if (label == null) {
            if (logger.isDebugEnabled())
                logger.debug("Not registered: " + applicationName + ", returning application name");
            label = applicationName;
        }
        return label;
    }
    @Override
    public DSApplicationEventDataDescription getApplicationEventDataDescription(String eventType)
            throws DSException {
        DSApplicationEventDataDescription desc = null;
        if (appEventsRegistry != null) {
            desc = appEventsRegistry.get(eventType);
        }
        return desc;
    }
    /**
     * Reports whether the "GlyphScan_Socket" ingester socket is enabled; an RMI failure counts as
     * not running.
     */
    private boolean glyphScanIsRunning() throws DSException {
        boolean status;
        try {
            String[] enabledSockets = ingesterService.getEnabledSockets();
            status = false;
            for (int i = 0; i < enabledSockets.length; i++) {
                if (enabledSockets[i].equals("GlyphScan_Socket")) {
                    status = true;
                    break;
                }
            }
        } catch (java.rmi.RemoteException re) {
            status = false;
        }
        return status;
    }
    /**
     * Clears the static class, mixin and record caches before reloading, so every instance sees
     * the reloaded definitions.
     */
    public void resetClasses(DbConnection connection) throws DSException {
        classes = null;
        mixins = null;
        canBeRecord = null;
        getDSClasses(connection);
    }
    @Override
    public DbClass[] getDSClasses() throws DSException {
        DbConnection connection = null;

        // not catching exceptions here
        if (classes != null)
            return classes.values().toArray(new DbClass[classes.size()]);

        try {
            connection = getConnection("getDSClasses");
            return getDSClasses(connection);
        } finally {
            if (connection != null)
                releaseConnection(connection);
        }
    }
    private static Boolean getClassesSynchronizer = new Boolean(true);
  /**
   * Returns all the classes that DocuShare knows about.
   *
   * This includes the names of user-defined classes and any metadata
   * describing classes.
   *
   * @return DbClass[]  An array of all classes known to DocuShare.
   * @throws DSException  the request failed for some reason.
   */
  @Override
  public DbClass[] getDSClasses(DbConnection connection) throws DSException {
    // Classes and mixins are loaded once and kept in static maps shared by every instance; later
    // calls return the cached values without touching the connection. The lock object is static
    // too, so all instances serialize on it while the cache is built.
    synchronized (getClassesSynchronizer) {
      if (classes != null)
        return classes.values().toArray(new DbClass[classes.size()]);

      try {
        DbClassLabels classLabels;

        DbClass[] classArray = connection.loadClasses();

        // The static maps are assigned before they are filled, so a failure part way leaves
        // classes non-null and holding a partial set; later calls then return that partial set
        // instead of reloading.
        classes = new HashMap<String, DbClass>();
        canBeRecord = new HashSet<String>();

        for (int i = 0; i < classArray.length; i++) {
          classes.put(classArray[i].name, classArray[i]);
          // A class goes into canBeRecord only when records management is licensed and the class
          // itself allows it. isEnabled turns any license error into false, so an unreadable
          // license leaves the set empty rather than failing the load.
          if (isEnabled(DSLicenseCodes.RECORDS_MANAGEMENT) &&
              classArray[i].canBeRecord)
            canBeRecord.add(classArray[i].name);
        }

        Map<String, DSMixinPropset> mixinMap = connection.getMixins();
        List<DSMixinPropset> mixinList = new ArrayList<DSMixinPropset>();
        // The mixins are copied into a list first and then keyed by each propset's own getName(),
        // not by the key the connection returned.
        for (String nextMixin : mixinMap.keySet()) {
          mixinList.add(mixinMap.get(nextMixin));
        }
        mixins = new HashMap<String, DSMixinPropset>();

        for (DSMixinPropset nextMixin: mixinList)
          mixins.put(nextMixin.getName(), nextMixin);


        String[] labelLanguages = connection.getLabelLanguages();

        for (int i = 0; i < labelLanguages.length; i++) {
          String language = null;
          String country = null;

         // For a label language such as "en_US" or "fr-CA" the tokenizer splits on '_' or '-',
         // giving language "en" and country "US"; "de" alone gives country "". Only the first two
         // tokens are used, so "zh_Hant_TW" becomes language "zh" and country "Hant".
         try {
          StringTokenizer token = new StringTokenizer(labelLanguages[i], "_-");

          language = token.nextToken();

          if (token.hasMoreTokens())
            country = token.nextToken();
          else
            country = "";
         }
         catch (Exception e) { }	// Ignored; the locale is built from whatever was parsed.

          // If the language string was empty, nextToken threw and both parts are still null when
          // the Locale is built here.
          Locale nextLocale = new Locale(language, country);

          // Labels are loaded from the connection once per class for each language, so the total
          // number of lookups is languages times classes.
          for (int j = 0; j < classArray.length; j++) {
            classLabels = connection.getLabels(classArray[j].name, nextLocale);

            for (int k = 0; k < classArray[j].propDescs.length; k++) {
              DSPropDesc nextPropDesc = classArray[j].propDescs[k];
              String labelKey = null;

              labelKey = nextPropDesc.getFullName();

              // Each label lookup is caught on its own, so a missing label is only logged at debug
              // level and the other labels for the same property are still set.
              try {
                nextPropDesc.setPropLabel(classLabels.getPropertyLabel(labelKey), nextLocale);
              } catch (DSException dse) {
                if (logger.isDebugEnabled()) {
                  logger.debug("BackendServerImpl.getDSClasses: failed to find property label for property "
                      +                     labelKey
                      +                 ", locale " + nextLocale.toString()
                      +                 " because of this exception: " + dse.getClass().getName()
                      +                 " with this message: " + dse.getMessage());
                }
              }

              try {
                nextPropDesc.setPropHelpText(classLabels.getPropertyHelp(labelKey), nextLocale);
              } catch (DSException dse) {
                if (logger.isDebugEnabled()) {
                  logger.debug("BackendServerImpl.getDSClasses: failed to find property help text for property "
                      +                     labelKey
                      +                 ", locale " + nextLocale.toString()
                      +                 " because of this exception: " + dse.getClass().getName()
                      +                 " with this message: " + dse.getMessage());
                }
              }

              // Set the true and false labels for boolean type (3) property descriptors.
              if (nextPropDesc.getType() == DSPropTypes.BOOLEAN) {
                try {
                  ((DSBooleanPropDesc)nextPropDesc).setTrueLabel(classLabels.getPropertyLabel(labelKey + ".true"), nextLocale);
                } catch (DSException dse) {
                  if (logger.isDebugEnabled()) {
                    logger.debug("BackendServerImpl.getDSClasses: failed to find the true label for property "
                        +                       labelKey
                        +                   ", locale " + nextLocale.toString()
                        +                   " because of this exception: " + dse.getClass().getName()
                        +                   " with this message: " + dse.getMessage());
                  }
                }

                try {
                  ((DSBooleanPropDesc)nextPropDesc).setFalseLabel(classLabels.getPropertyLabel(labelKey + ".false"), nextLocale);
                } catch (DSException dse) {
                  if (logger.isDebugEnabled()) {
                    logger.debug("BackendServerImpl.getDSClasses: failed to find the false label for property "
                        +                       labelKey
                        +                   ", locale " + nextLocale.toString()
                        +                   " because of this exception: " + dse.getClass().getName()
                        +                   " with this message: " + dse.getMessage());
                  }
                }
              }
              // Set the labels for menu type (20) property descriptors.
              else if (nextPropDesc.getType() == DSPropTypes.MENU) {
                DSMenuPropDesc menuDesc = (DSMenuPropDesc) nextPropDesc;
                String[] menuItems = menuDesc.getMenuItems();
                String menuLabelKey;
                // Menu labels for a mixin property are keyed by the short name; other properties
                // use the full name. For a full name "Document.status" with item "open" the key is
                // "Document.status.open".
                if (menuDesc.isMixinProp())
                  menuLabelKey =  menuDesc.getName();
                else
                  menuLabelKey =  menuDesc.getFullName();

                for (int item = 0; item < menuItems.length; item++) {
                  try {
                    menuDesc.setMenuDescLabel(menuItems[item],
                        classLabels.getPropertyLabel(menuLabelKey + "." + menuItems[item]), nextLocale);
                  } catch (DSException dse) {
                    if (logger.isDebugEnabled()) {
                      logger.debug("BackendServerImpl.getDSClasses: failed to find the menu item label for property "
                          +                         menuLabelKey
                          +                     ", locale " + nextLocale.toString()
                          +                     " because of this exception: " + dse.getClass().getName()
                          +                     " with this message: " + dse.getMessage());
                    }
                  }
                }
              }
            } // for k, each property
          } // for j, each class

          // Now look for any label entries for each mixin property,
          // and add them to each property's label map.
          for (String mixinName : mixins.keySet()) {
            classLabels = connection.getLabels(mixinName, nextLocale);
            for (int j = 0; j < classArray.length; j++) {
              DbClass nextClass = classArray[j];

              // Make sure this class uses this mixin before getting labels for it.
              if (nextClass.mixinNames.contains(mixinName)) {
                for (DSPropDesc nextPropDesc : mixins.get(mixinName).getPropDescs()) {
                  try {
                    nextPropDesc.setPropLabel(classLabels.getPropertyLabel(nextPropDesc.getFullName()), nextLocale);
                  } catch (DSException dse) {
                    if (logger.isDebugEnabled()) {
                      logger.debug("BackendServerImpl.getDSClasses: failed to find property label for mixin property "
                          +                         nextPropDesc.getFullName()
                          +                     ", locale " + nextLocale.toString()
                          +                     " because of this exception: " + dse.getClass().getName()
                          +                     " with this message: " + dse.getMessage());
                    }
                  }

                  try {
                    nextPropDesc.setPropHelpText(classLabels.getPropertyHelp(nextPropDesc.getFullName()), nextLocale);
                  } catch (DSException dse) {
                    if (logger.isDebugEnabled()) {
                      logger.debug("BackendServerImpl.getDSClasses: failed to find property help text for mixin property "
                          +                         nextPropDesc.getFullName()
                          +                     ", locale " + nextLocale.toString()
                          +                     " because of this exception: " + dse.getClass().getName()
                          +                     " with this message: " + dse.getMessage());
                    }
                  }

                  // Set the true and false labels for boolean type (3) property descriptors.
                  if (nextPropDesc.getType() == DSPropTypes.BOOLEAN) {
                    try {
                      ((DSBooleanPropDesc)nextPropDesc).setTrueLabel(classLabels.getPropertyLabel(nextPropDesc.getFullName() + ".true"), nextLocale);
                    } catch (DSException dse) {
                      if (logger.isDebugEnabled()) {
                        logger.debug("BackendServerImpl.getDSClasses: failed to find the true label for mixin property "
                            +                           nextPropDesc.getFullName()
                            +                       ", locale " + nextLocale.toString()
                            +                       " because of this exception: " + dse.getClass().getName()
                            +                       " with this message: " + dse.getMessage());
                      }
                    }

                    try {
                      ((DSBooleanPropDesc)nextPropDesc).setFalseLabel(classLabels.getPropertyLabel(nextPropDesc.getFullName()+ ".false"), nextLocale);
                    } catch (DSException dse) {
                      if (logger.isDebugEnabled()) {
                        logger.debug("BackendServerImpl.getDSClasses: failed to find the false label for mixin property "
                            +                           nextPropDesc.getFullName()
                            +                       ", locale " + nextLocale.toString()
                            +                       " because of this exception: " + dse.getClass().getName()
                            +                       " with this message: " + dse.getMessage());
                      }
                    }
                  }
                  // Set the labels for menu type (20) property descriptors.
                  else if (nextPropDesc.getType() == DSPropTypes.MENU) {
                    DSMenuPropDesc menuDesc = (DSMenuPropDesc) nextPropDesc;
                    String[] menuItems = menuDesc.getMenuItems();
                    for (int item = 0; item < menuItems.length; item++) {
                      try {
                        // Unlike the class pass above, mixin menu items here are always keyed by
                        // the full name, even for mixin properties.
                        menuDesc.setMenuDescLabel(menuItems[item],
                            classLabels.getPropertyLabel(menuDesc.getFullName() + "." + menuItems[item]), nextLocale);
                      } catch (DSException dse) {
                        if (logger.isDebugEnabled()) {
                          logger.debug("BackendServerImpl.getDSClasses: failed to find the menu item label for mixin property "
                              +                             nextPropDesc.getFullName()
                              +                         ", locale " + nextLocale.toString()
                              +                         " because of this exception: " + dse.getClass().getName()
                              +                         " with this message: " + dse.getMessage());
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        } // for each label language

        // The first load returns the freshly loaded array, in load order. Later calls return the
        // map values, whose order is not defined.
        return classArray;
      } catch (DatabaseException e) {
        // Database failures are rethrown as DSException with the same error code. Failures to find
        // a label never reach this point because each one is caught above.
        throw new DSException(e.errorCode, e);
      }
     } // synchronized
  }
  public DbClass getDSClass(String className) throws DSException {
    if (classes == null)
      getDSClasses();  // fills the class cache

    return classes.get(className);
  }
  public DSPropDesc getPropDesc(String className, String propertyName)
   throws DSException
  {
    DbClass classDef = getDSClass(className);
    if (classDef == null)
      return null;

    // Returns the first property whose short name matches, or null when the class is unknown or
    // has no such property.
    for (DSPropDesc nextPropDesc : getDSClass(className).propDescs) {
     if (nextPropDesc.getName().equals(propertyName))
      return nextPropDesc;
    }

    return null;
  }
  @Override
  public Map<String, DSMixinPropset> getMixins() throws DSException {
    // Loading the classes fills mixins as a side effect. The connection is released even if
    // loading throws.
    if (mixins == null) {
      DbConnection connection = null;

      try {
        connection = getConnection("getDSClasses");
        getDSClasses(connection);  // fills mixins as a side effect
      } finally {
        if (connection != null)
          releaseConnection(connection);
      }
    }

    return mixins;
  }
  @Override
  public DbSimpleDocClassHelper getSimpleDocClassHelper() throws DSException {
    DbConnection connection = null;

    try {
      connection = getConnection("getSimpleDocClassHelper");
      return connection.getSimpleDocClassHelper();
    } catch (DatabaseException e) {
      throw new DSException(e.errorCode, e);
    } finally {
      if (connection != null)
        releaseConnection(connection);
    }
  }
  /**
   * Returns the labels for a class.
   *
   * Clients use this method to learn about the class labels of a class.
   * The labels are filled in the DbClassLabels database object.
   *
   * @param className The name of the class for which to return labels.
   * @param locale  The language for which to return the labels.
   * @return DbClassLabels  The class labels on the object with the given
   *   language code.
   * @throws DSException  the request failed for some reason.
   */
  @Override
  public DbClassLabels getLabels(String className, Locale locale) throws DSException {
    if (logger.isDebugEnabled())
      logger.debug("BackendServerImpl.getLabels: doing this class: "
          +             className + " with this locale: " + locale);

    DbConnection connection = null;

    try {
      connection = getConnection("getLabels");
      return connection.getLabels(className, locale);
    } catch (DatabaseException e) {
      throw new DSException(e.errorCode, e);
    } finally {
      if (connection != null)
        releaseConnection(connection);
    }
  }
  String getOriginalClassNameOf(String className) throws DSException {
    DbConnection connection = null;
    DbClass dbclass;
    try {
      connection = getConnection("getOriginalClassNameOf");
      dbclass = connection.getClass(className);
    } catch (DatabaseException e) {
      throw new DSException(e.errorCode, e);
    } finally {
      if (connection != null)
        releaseConnection(connection);
    }

    // Returns null when the connection finds no class of that name.
    if (dbclass == null)
      return null;
    else
      return dbclass.originalName;
  }
  // only the admin handle gets a credential here
  public BackendCredential createCredential(DSHandle loginPrincipalHandle) throws DSException {
    // Any handle other than the admin handle is rejected. The returned credential carries a copy
    // of the handle re-bound to this serverID in the system domain.
    if (loginPrincipalHandle.equals(admin_handle))
      return new BackendCredential(new DSHandle(loginPrincipalHandle.getClassName(),
                                                loginPrincipalHandle.getIndex(),
                                                serverID),
                                   getSystemDomain(),
                                   serverID,
                                   true);
    else
      throw new DSException("Internal error: an internal subsystem is trying to get a " +
                            "non-Admin credential in call to " +
                            "BackendServerImpl.createCredential( DSHandle ).  " +
                            "Handle passed: " + loginPrincipalHandle);
  }
 // createCredential( DSHandle )

  public BackendCredential createCredential(DSHandle loginPrincipalHandle, long sessionID)
                                                                  throws DSException {
    String domainName = null;
    BackendCredential credential = null;

    // let's check the cache.
    domainName = userDomainMap.get(loginPrincipalHandle);

    DomainTable dt = new DomainTableImpl();

    // Domains that are external are always looked up again, even when cached, so a change to the
    // user's domain is picked up on the next login.
    if (domainName == null || dt.isExternal(domainName)) {
      // get the domain property off of loginPrincipalHandle
      DbConnection connection = null;
      DbResultItem resultItem = null;
      DbMembership membership = null;
      try {
        connection = getConnection("getObject");
        membership = getMembership(connection, loginPrincipalHandle);
        // The membership is fetched twice here; the first result in the local variable is not
        // used.
        resultItem =
          connection.loadProperties(loginPrincipalHandle,
                                    new DSSelectSet(new String[] {"domain"}),
                                    getMembership(connection, loginPrincipalHandle));

      } catch (DSException e) {
        logger.error("BackendServerImpl.createCredential: "
            +     "got this exception fetching user data: " + e.getClass().getName()
            +     " with this message: " + e.getMessage());
        throw e;
      } catch (Exception e2) {
        logger.error("BackendServerImpl.createCredential: "
            +     "got this exception fetching user data: " + e2.getClass().getName()
            +     " with this message: " + e2.getMessage());
        throw new DSException (e2);
      }
      finally {
        if (connection != null)
            releaseConnection(connection);
      }
      // If the loaded properties have no "domain" entry, null is stored as the domain in both the
      // credential and the cache.
      domainName = (String) resultItem.getProperties().get("domain");
      credential = new BackendCredential(loginPrincipalHandle, domainName, serverID);
      // update cache
      userDomainMap.put(loginPrincipalHandle, domainName);
    } else {
      // it's there and cached, so create a new Credential
      credential = new BackendCredential(loginPrincipalHandle, domainName, serverID);
    }

    // keep track of guest sessions
    if ((loginPrincipalHandle.equals(guest_handle)) && (sessionID > 0)) {
      synchronized (listSynchronizer) {
        removeExistingLongLivedLogin(loginPrincipalHandle, sessionID);
        shortLivedLogins.add(
            new ShortLivedLogin(loginPrincipalHandle, sessionID, credential.hashCode()));
      }
      if (logger.isDebugEnabled()) {
        logger.debug("BackendServerImpl.createCredential: promoted longLived ("
          +                 sessionID + " to shortLived guest session, total: "
          +                 shortLivedLogins.size());
      }
    }

    return credential;
  }
 // createCredential

  /**
   * Converts an integer error code into a natural-language message
   * describing the error, using the specified locale.
   *
   * This method is stateless because it does not need any login information.
   * Implementors should return an error message of "No_error_code_" if the
   * getString fails for any reason.
   *
   * @param errorCode the int to be converted.
   * @param locale  the <code>Locale</code> of the error message.
   * @return the natural-language message describing the error.
   * @throws RemoteException  thrown if an error receiving a remote
   *     method call.
   */
  @Override
  public String getErrorCodeString(int errorCode, Locale locale)
                              throws DSException, RemoteException {
    try {
      ResourceBundle rb = ResourceBundle.getBundle("com.cymelia.docushare.APIErrorCodeMessages",
                                                   locale);
      // The message keys have the form "Error_" plus the code, for example "Error_42". If the
      // bundle or key is missing for the requested locale, the lookup is tried again with
      // Locale.US.
      return rb.getString("Error_" + errorCode);
    } catch (MissingResourceException mer) {
      // if we can't get it with this locale, fall back to US.
      try {
        ResourceBundle rb = ResourceBundle.getBundle("com.cymelia.docushare.APIErrorCodeMessages",
                                                     Locale.US);
        return rb.getString("Error_" + errorCode);
      } catch (Exception e) {
        logger.error("Caught this Exception getting error code string: "
            +                             e.getClass().getName()
            +                             " with this message: " + e.getMessage()
            +                             " when using this locale: " + Locale.US
            +                             ".  We were passed locale " + locale);
      }
    }
    // Reached only when the US lookup also fails; the placeholder is "No_error_code_" plus the
    // code, for example "No_error_code_42".
    return "No_error_code_" + errorCode;
  }
  /**
   * Converts an integer error code into a natural-language message
   * describing the error, using the specified locale.
   *
   * This honors a list of ordered locale preferences instead of just one locale.
   *
   * This method is stateless because it does not need any login information.
   * Implementors should return an error message of "No_error_code_" if the
   * getString fails for any reason.
   *
   * @param errorCode the int to be converted.
   * @param orderedLocales  the ordered list of Locale preferences to attempt.
   * @return the natural-language message describing the error.
   * @throws RemoteException  thrown if an error receiving a remote
   *     method call.
   */
  @Override
  public String getErrorCodeString(int errorCode, List<Locale>orderedLocales)
                              throws RemoteException {
    try {
      // Locales are tried in list order and the first hit wins. A null list, or a failure other
      // than a missing resource, skips to the outer catch and the placeholder without trying US.
      for (Locale nextLocale : orderedLocales) {
        try {
          ResourceBundle rb = ResourceBundle.getBundle("com.cymelia.docushare.APIErrorCodeMessages",
                                                       nextLocale);
          return rb.getString("Error_" + errorCode);
        } catch (MissingResourceException mer) {
          // The requested locale's string was not found.
          if (logger.isDebugEnabled())
            logger.debug("getErrorCodeString failed for " + errorCode + ", locale " + nextLocale.toString() + ", trying next");
        }
      }

      // none of the requested locales worked, fall back to US.
      ResourceBundle rb = ResourceBundle.getBundle("com.cymelia.docushare.APIErrorCodeMessages",
                                                   Locale.US);
      return rb.getString("Error_" + errorCode);
    } catch (Exception e) {
       logger.error("Caught this Exception getting error code string: "
           +                           e.getClass().getName()
           +                           " with this message: " + e.getMessage()
           +                           " when using this locale: " + Locale.US);
    }

    return "No_error_code_" + errorCode;
  }
  /**
   * Any license failure is treated as not licensed, so callers can use this as a plain check
   * without handling exceptions.
   */
  private boolean isEnabled(long moduleCode) {
    try {
      return isLicensed(moduleCode);
    } catch (Exception e) {
      return false;
    }
  }
  /**
   * Return true if the desired module is licensed in the system.
   *
   * Otherwise return false.
   *
   * @param moduleCode long
   * @return boolean
   * @exception com.cymelia.docushare.DSInvalidLicenseException
   *            the system encountered a problem
   *            reading the license information.
   */
  @Override
  public boolean isLicensed(long moduleCode)
           throws DSInvalidLicenseException {
    try {
      DSLicense dslLicense = DSLicense.getLicense();
      return  dslLicense.isLicensed((long) moduleCode);
    } catch (Exception e) {
      throw new DSInvalidLicenseException(e);
    }
  }
  /**
   * Return max number value corresponding to the moduleCode
   * parameter.
   *
   * @param moduleCode long
   * @return int
   * @exception com.cymelia.docushare.DSInvalidLicenseException
   *            the system encountered a problem
   *            reading the license information.
   */
  @Override
  public int getLimit(long moduleCode)
            throws DSInvalidLicenseException {
    try {
      DSLicense dslLicense = DSLicense.getLicense();
      // Quota limits are stored scaled down in the license. A stored 5 gives 500 documents for the
      // CPX and DocuShare quotas, and 5000 for the site quota. The value -1 means the matching
      // quota-use module is not licensed. The int multiply can overflow for very large stored
      // values.
      int licensedLimit = dslLicense.getLimit((long) moduleCode);
      // Scale quota values up (by 100, or by 1000 for the site quota)
      if (moduleCode == DSLicenseCodes.CPX_DOCUMENT_COUNT_QUOTA) {
            if ( isLicensed( DSLicenseCodes.USE_CPX_QUOTAS ))
               return licensedLimit * 100;
            else
               return -1;
      } else if (moduleCode == DSLicenseCodes.DOCUSHARE_DOCUMENT_COUNT_QUOTA) {
            if ( isLicensed( DSLicenseCodes.USE_DOCUSHARE_QUOTAS ))
               return licensedLimit * 100;
            else
               return -1;
      } else if (moduleCode == DSLicenseCodes.SITE_DOCUMENT_COUNT_QUOTA) {
            if ( isLicensed( DSLicenseCodes.USE_SITE_QUOTA ))
               return licensedLimit * 1000;
            else
               return -1;
      } else {
            return licensedLimit;
      }
    } catch (Exception e) {
          throw new DSInvalidLicenseException(e);
    }
  }
  /**
   * Return the start and end date of effectiveness for this license.
   *
   * @return Date[]  the start and end dates.  The 0-index
   *     is for the starting date; the 1-index is for the
   *     ending date.
   *
   * @exception DSInvalidLicenseException
   *            the system encountered a problem
   *            reading the license.
   */
  @Override
  public Date[] getEffectiveDate()
                        throws DSInvalidLicenseException {
    Date[] dates = null;

    try {
      DSLicense dslLicense = DSLicense.getLicense();
      dates = dslLicense.getEffectiveDate();
    } catch (Exception e) {
      // On any license error the result is two epoch dates rather than an exception, even though
      // one is declared.
      dates = new Date[2];
      dates[0] = new Date(0);
      dates[1] = new Date(0);
    }
    return dates;
  }
  /**
   * Returns the effective version of this product for this license.
   *
   * @return  the version.
   * @exception DSInvalidLicenseException
   *            the system encountered a problem
   *            reading the license.
   */
  @Override
  public String getEffectiveVersion()
            throws DSInvalidLicenseException {
    try {
      DSLicense dslLicense = DSLicense.getLicense();
      return dslLicense.getEffectiveVersion();
    } catch (Exception e) {
      throw new DSInvalidLicenseException(e);
    }
  }
  /**
   * Check to make sure the license is valid.
   *
   * @return                A True result means the license is
   *              good.
   *
   * @exception DSInvalidLicenseException
   *              Indicates an invalid license or a
   *              problem reading the license.
   *
   * @exception DSException
   *              Indicates a Docushare problem.
   *
   * @exception RemoteException
   *              Indicate and RMI connectivity problem.
   */
  @Override
  public boolean isLicenseValid() throws
                DSException,
                RemoteException{
    try {
      DSLicense dslLicense = DSLicense.getLicense();
        return dslLicense.isValid();
    } catch (Exception e) {
      throw new DSInvalidLicenseException(e);
    }
  }
  /**
   * Returns a license bean for this server instance.
   *
   * @return                  the DSLicenseBean for this Server
   * @exception DSException
   *              the operation failed because of a
   *              problem with the client or the server
   * @exception RemoteException
   *              thrown if an error receiving an remote
   *              method call
   */
  @Override
  public DSLicenseBean getLicenseBean() throws DSException, RemoteException {
    try {
      return new DSLicenseBean(DSLicense.getLicense());
    } catch (Exception e) {
      throw new DSInvalidLicenseException(e);
    }
  }
    /**
     * Reloads the license range and modifies various trackers and server attributes
     * based on the new license info.
     */
    public void licenseChanged() {
        try {
            Date [] range = getEffectiveDate();
            // Each block below catches its own exceptions, so a failure in one step does not stop
            // the later steps or the user level reset at the end.
            watcher.setRange(range[0],range[1]);

            // The guest limit is kept at a floor of 5 after each license change.
            if (guestLimit < 5) {
                guestLimit = 5;
            }

            // fall through, not fatal

        } catch (Exception e) {
            logger.error("Caught this Exception updating range in watcher: " +
                         e.getClass().getName() + " with this message: " + e.getMessage() +
                         ", continuing.");
        }

        // See if their license caused domain based config option state to change.  If so,
        // reset it.  Ignore errors and keep going.

        try {
            commonPropsBean.configByDomain(isLicensed(DSLicenseCodes.HOSTED_SERVICE));
        } catch (Exception e) {
            logger.error("Caught this Exception updating common props config setting: " +
                         e.getClass().getName() + " with this message: " + e.getMessage() +
                         ", continuing.");
        }

        // And, access tracking
        try {

            if (isLicensed(DSLicenseCodes.NX)) {

                // When the requirements check reports a change, the server properties are written
                // back to DSServerProperties.properties before the tracker settings are read.
                if (ensureCPXAccessTrackingRequirements(b)) {
                    String configFileName = DSUtil.getConfigLocation("DSServerProperties.properties");
                    b.store(configFileName);
                }

                // The null check keeps repeated license changes from starting a second access
                // tracker; once started it is not stopped here even if the license later lapses.
                if (b.getEnableAccessDataCapture() && accessTracker == null) {
                    accessTracker = new AccessTrackerThread(b.getAccessFlushEveryMS(),
                                                            b.getEnabledAccessOps(),
                                                            b.getNumberOfAccessDaysToKeep(),
                                                            b.getEnableAccessDataCapture(),
                                                            this
                            );

                    accessTracker.start();

                    logger.info("Starting Access tracking");
                }
            }

            // fall through, not fatal

        } catch (Exception e) {
            logger.error("Caught this Exception checking access tracking: " +
                         e.getClass().getName() + " with this message: " + e.getMessage() +
                         ", continuing.");
        }

        // And, audit tracking.
        if (systemHasRecords && auditTracker == null) {
            auditTracker = new AuditTrackerThread(
                    b.getEnabledAuditOps(),
                    true,
                    this);
            auditTracker.start();
        }

        // And, disallow guest may have changed the site access.

        try {
            if (isLicensed(DSLicenseCodes.DISALLOW_GUEST_ACCESS)) {

                // Only a site access of exactly "guest" is downgraded to "user"; the new value is
                // persisted and guest sessions are then dropped, each step failing on its own
                // without undoing the other.
                if (commonPropsBean.getSiteAccess().equals("guest")) {

                    commonPropsBean.setSiteAccess("user");

                    logger.info("BackendServerImpl.licenseChanged - changing siteAccess value to 'user' since license disallows guest");

                    // Persist the changed site access to the common properties file.

                    try {
                        String configFileName = DSUtil.getConfigLocation("DSCommon.properties");
                        commonPropsBean.store(configFileName);
                    } catch (Exception e) {
                        logger.error("BackendSessionImpl.licenseChanged: trouble updating config after resetting site access, continuing anyway.  Got this exception: " + e.getClass().getName() + " with this message: " + e.getMessage());
                    }

                    try {
                        dropGuestSessions();
                    } catch (Exception e) {
                        logger.error("BackendSessionImpl.licenseChanged: trouble dropping guest sessions after resetting site access, continuing anyway.  Got this exception: " + e.getClass().getName() + " with this message: " + e.getMessage());
                    }
                }
            }

            // fall through, not fatal

        } catch (Exception e) {
            logger.error("Caught this Exception checking for disallow guest: " +
                         e.getClass().getName() + " with this message: " + e.getMessage() +
                         ", continuing.");
        }

        try {
            contentStore.licenseChanged();
        }catch (Exception e) {
            logger.error("Caught this Exception telling ContentStore that the license changed: "
                    + e.getClass().getName() + " with this message: " + e.getMessage()
                    + ", continuing.");
        }

        // reset the user levels
        userLevelsLicensed = getLicensedUserLevels();
    }
    public boolean isExpired(Date [] range){
        // With no range given, the effective date is looked up; if that throws or yields null, the
        // license is treated as expired.
        if(range == null) {
            try {
                range = getEffectiveDate();
            } catch (DSException e) {
                // falls through by design, will just return true
            }
            if(range == null) {
                // there still is no valid range, so true should be returned
                return true;
            }
        }

        // if we make it here, there is a valid range,
        // we just have to figure out if now is within the range
        Date now = new Date();
        // Expired when now is before range[0] or after range[1]; a moment equal to either bound
        // counts as within the range.
        return (( now.compareTo(range[0]) < 0 ) || ( now.compareTo(range[1]) > 0 ));
    }
    private void setLogLevel( Logger logger, String theLogLevel ) {
        logger.setLevel( Level.toLevel(theLogLevel) );
    }
    public boolean logEventSystem(){
        return this.doEventSystemLogging;
    }
    public long userLevelToLicenseCode(String userLevel) {
        if (userLevel.equals("minimum")) {
            return DSLicenseCodes.MINIMUM_LEVEL;
        } else if (userLevel.equals("imageManager")) {
            return DSLicenseCodes.IMAGESTORE_LIMITED_LEVEL;
        } else if (userLevel.equals("dsLimited")) {
            return DSLicenseCodes.DS_LIMITED_LEVEL;
        } else if (userLevel.equals("dsFull")) {
            return DSLicenseCodes.DS_FULL_LEVEL;
        } else if (userLevel.equals("cpx")) {
            return DSLicenseCodes.CPX_LEVEL;
        } else {
            // Unrecognized user level names return -1 rather than throwing.
            return -1;
        }
    }
    /**
     * Retrieves an array of licensed user levels based on the current user level licenses.
     */
    @Override
    public String[] getLicensedUserLevels() {
        String[] allLevels = DSUserLevels.getUserLevels();
        try {
            // An invalid license returns every user level unfiltered, and any exception while
            // filtering also leaves the full list.
            if (!(isLicenseValid()))
                return allLevels;

            List<String> licensed = new ArrayList<String>();
            for (int i=0; i<allLevels.length; i++) {
                // "anonymous" is always kept; other levels stay only when their license code has a
                // limit above zero. Unknown level names map to -1 in userLevelToLicenseCode.
                if (allLevels[i].equals("anonymous") ||
                    getLimit(userLevelToLicenseCode(allLevels[i])) > 0) {
                    licensed.add(allLevels[i]);
                }
            }
            allLevels = licensed.toArray(new String[licensed.size()]);
        } catch (Exception e) {
            // we will return the full list
        }
        return allLevels;
    }
    public boolean isTypeOf(String className, String originalName) throws DSException{
        DbClass dbclass = getDSClass(className);
        if (dbclass == null) {
            return false;
        }
        // A class name with no entry in the class map is not a type of anything.
        return dbclass.originalName.equals(originalName);
    }
    public static void main(String[] args){
        try{
            // Startup happens through getInstance; any exception prints its stack trace and exits
            // with status 1.
            BackendServerImpl.getInstance();

            System.out.println("The server is up and running");
        }catch(Exception e){
            e.printStackTrace();
            System.exit(1);
        }
    }
    /** Starts file logging. */
    private void startupLogging ( String sDefaultLog, String sLevel )
        throws DSException {

        logger.debug ( "BackendServerImpl.startupLogging: start" );
        logger.debug ( "BackendServerImpl.startupLogging: default log output file is >" + sDefaultLog + "<" );

        // The level name is compared case insensitively; an unrecognized name leaves the level at
        // INFO.
        String logLevel = sLevel.toUpperCase();

        DSLevel level = DSLevel.INFO;

        if (logLevel.equals ( "DEBUG" ) ) {
            level = DSLevel.DEBUG;
        } else if (logLevel.equals ( "TRACE" ) ) {
            level = DSLevel.TRACE;
        } else if (logLevel.equals ( "INFO" ) ) {
            level = DSLevel.INFO;
        } else if (logLevel.equals ( "WARN" ) ) {
            level = DSLevel.WARN;
        } else if (logLevel.equals ( "ERROR" ) ) {
            level = DSLevel.ERROR;
        } else if (logLevel.equals ( "FATAL" ) ) {
            level = DSLevel.FATAL;
        }

        try {
            sDefaultLog = DSUtil.startupLogging ( sDefaultLog, "com.cymelia.docushare.monitor", level, logger );

            logger.debug ( "BackendServerImpl.startupLogging: log file >" + sDefaultLog + "<" );

        } catch ( DSException dse ) {
            logger.error ( "BackendServerImpl.startupLogging: failed to start file logging" );
        }

        logger.debug ( "BackendServerImpl.startupLogging: end" );

        return;
    }
    public DSReceiverStatus getReceiverStatus(String queueName) throws DSException{
        // Dispatchers take precedence; emitters are only checked when no dispatcher is registered
        // under this queue name.
        DSBlockingQueueDispatcher dispatcher = this.dispatchers.get(queueName);
        if (dispatcher != null) {
            // Elapsed time is only reported while a dispatch is in progress, shown by a nonzero
            // start time and a current event; otherwise an empty status is returned.
            if (dispatcher.dispatchStartTime != 0 &&
                dispatcher.currentEvent != null) {
                long length = System.currentTimeMillis() - dispatcher.dispatchStartTime;
                return new DSReceiverStatus(length,dispatcher.currentEvent);
            }
            else {
                return new DSReceiverStatus();
            }
        } else {
            // no Dispatcher for this queue, so look for an Emitter
            DSBlockingQueueEmitter emitter = this.emitters.get(queueName);
            if ( emitter == null ) {
                // neither a Dispatcher nor an Emitter exists for this queue
                throw new DSException("No such queue: "+ queueName);
            }
            // A receiver that was once present but never got events reports zero counts and a null
            // event, while one that got events reports the count, the milliseconds since the last
            // return and its top event.
            if (emitter.receiverWasOncePresent) {
                // there is no receiver now, but at some time there was one
                if (emitter.timeWeLastReturnedEvents == 0){
                    // no events have been returned to the receiver yet
                    return new DSReceiverStatus(0,0L,null);
                } else {
                    return new DSReceiverStatus(
                            emitter.numberOfReceivedEvents,
                            System.currentTimeMillis() - emitter.timeWeLastReturnedEvents,
                            emitter.receiversTopEvent);
                }
            }
            // a receiver was never present
            return new DSReceiverStatus(false);
        }
    }
    public DSEventRemainingCapacity[] getEventRemainingCapacity()
            throws DSException {

        List<DSEventRemainingCapacity> remainingCapacity
                = new ArrayList<DSEventRemainingCapacity>();

        for (DSBlockingQueueEmitter nextEmitter : emitters.values()) {
               remainingCapacity.add(
                       new DSEventRemainingCapacity(nextEmitter.getQueueName(),
                                                    nextEmitter.remainingCapacity(),
                                                    emitters.get(nextEmitter.getQueueName()).getQueueLimit(),
                                                    nextEmitter.getTotalHandleCount()
                                                    )
                       );
           }
        return remainingCapacity.toArray(
                new DSEventRemainingCapacity[remainingCapacity.size()]
        );
    }
    /**
     * Returns the total number of handles that the queues are waiting for.
     */
    protected int getTotalEventHandleCount() throws DSException {
        // Sums the pending handle counts across all emitters; queues handled only by dispatchers
        // are not included.
        DSEventRemainingCapacity [] events = getEventRemainingCapacity();

        int total = 0;
        for (DSEventRemainingCapacity next : events) {
            total += next.getTotalHandleCount();
        }

        return total;
    }
    public int dropEvents( String queueName, int count )
        throws DSException
    {
        DSBlockingQueueEmitter emitter = this.emitters.get(queueName);

        // An unknown queue name drops nothing and returns 0 instead of throwing, unlike
        // getReceiverStatus.
        if ( emitter == null ) {
            return(0);
        }

        int numDropped = 0;

        // a count of -1 drops every queued event
        do {
            // Polling removes the event from the emitter queue before it is committed.
            DSEventObj event = emitter.poll();

            if ( event == null ) {
                break;
            }

            // Each dropped event is committed through the cleanup thread by its batch ID and
            // sequence number, so it is treated as handled rather than left pending.
            eventCleanup.commitEvent( queueName, 
                                      new String[] { event.getBatchID() },
                                      new int[]    { event.getSequenceNumber() }
                                      );

            numDropped++;

        } while( count == -1 || numDropped != count );

        return(numDropped);
    }
    // used by Emitters and Dispatchers to send events
    class DSBlockingQueueEmitter extends ArrayBlockingQueue<DSEventObj>
    {

		private static final long serialVersionUID = -1L;
		protected BackendServerImpl bserver;
		protected int types;
    	protected boolean isToast;
    	private boolean allowBlockedEmitters = true;
    	protected String queueName;
		private int throttlingSize;
    	
		public DSBlockingQueueEmitter(BackendServerImpl bserver, String queueName, int types, int throttlingSize) {

			super(throttlingSize, true);
			
			this.bserver = bserver;
			this.queueName = queueName;
			this.types = types;
			this.throttlingSize = throttlingSize;
			receiverLastActive = System.currentTimeMillis();
		}
		
		public int getTypes() {
			
			return types;
		}
		
		public void setTypes(int types) {
			
			this.types = types;
		}
		
		public boolean isNamedQueue() {
			
			return false;
		}
		
		public String getQueueName() {
			
			return queueName;
		}
		
		public int getQueueLimit() {
			
			return throttlingSize;
		}
		
		public void stopAnyBlockedEmitters() {
			bserver.logger.trace("DSBlockingQueueEmitter.stopAnyBlockedEmitters: clearing the queue to get rid of "
					+ "hung callers to emitEvents, and to leave room for a possible poison pill (see DSBlockingQueueDispatcher.shutdown())");
			// This flag is cleared before the queue is emptied, so emitters loop-testing it stop
			// rather than refill the freed space.
			allowBlockedEmitters = false;
			// frees room so that callers blocked in put() can finish
			clear(); 
		}
		
	    private long timeLastEventWasEmitted = 0;
		public synchronized void emitEvents(DSEventObj[] events) throws DSException
        {
			timeLastEventWasEmitted = System.currentTimeMillis();
			// Once blocked emitters are disallowed, the loop stops as soon as the queue is full,
			// so put() is never entered without room. While they are allowed, put() may block
			// until a receiver drains the queue.
			for (int i = 0; i < events.length && (allowBlockedEmitters || remainingCapacity() != 0); i++) {
                try {
					if(null!=eLogger)
					{
						eLogger.info(getQueueName()+":\t"+events[i].toString());
					}
                    put(events[i]);
                } catch (InterruptedException e1) {
                	// try again
					try {
						put(events[i]);
					} catch (InterruptedException e) {
	                	bserver.logger.error("Timed out pushing an event onto an ad hoc queue (" + queueName + ")");
						throw new DSException("Timed out pushing an event onto an ad hoc queue (" + queueName + "): ", e);
					}
                }
			}
        }
		
		// emits events without overflowing the queue, and without exceeding the total
		// number of handles allowed in memory at one time
		public void emitAndBlock(ArrayList<DSEventObj> events, long emitAndBlockSleepTime, int emitAndBlockBlockAtPercentFull, int emitAndBlockBlockAtHandleCount)
																						throws DSException {
			
			// The loop ends at once when stopAnyBlockedEmitters() clears allowBlockedEmitters or
			// this queue's emitter is no longer registered. The remaining events are then dropped
			// without being emitted.
			while (events.size() > 0 && allowBlockedEmitters && bserver.haveEmitter(getQueueName())) { // this will exit quickly if stopAnyBlockedEmitters() is called
				
				int numberOfFreeHandleSlots = emitAndBlockBlockAtHandleCount - bserver.getTotalEventHandleCount();
				
				// Percent of the fair queue's fixed capacity in use, truncated to an int. Example:
				// capacity 200 with 150 remaining gives 50 / 200 * 100 = 25.
				int percentFull = ( (new Float( new Float(throttlingSize - this.remainingCapacity()).floatValue() / new Float(throttlingSize).floatValue() * 100.0)) ).intValue();
				
				// An event is emitted only while the queue has room, handle slots are free and the
				// fill level is under the threshold. An event whose own handle count reaches the
				// total limit is still let through, so one oversized event cannot block the
				// emitter forever.
				if (this.remainingCapacity() > 0 && numberOfFreeHandleSlots > 0 && 
												( (events.get(0).getHandleCount() <= numberOfFreeHandleSlots) ||
												  (events.get(0).getHandleCount() >= emitAndBlockBlockAtHandleCount)
												) &&
												percentFull < emitAndBlockBlockAtPercentFull) {
					this.emitEvents(new DSEventObj[]{events.get(0)}); // can send event(s) to the queue
					events.remove(0);
					
					
				}
				else // sleep, then retest
				{
					bserver.logger.trace("DSBlockingQueueEmitter.emitAndBlock: on queue " + getQueueName() + ": sleeping with " + events.size() + 
							" remaining events to emit, given numberOfFreeHandleSlots of " + numberOfFreeHandleSlots + ", Remaining Capacity() of " + 
							this.remainingCapacity() + ", percent full at " + percentFull + ", and " + events.get(0).getHandleCount() + " total handles on my zeroth event");
					
					// A timed wait rather than a plain sleep, so wakeupBlockedEmitters() can end
					// the wait early through notifyAll(). An interrupt only causes the conditions
					// to be tested again.
					synchronized(this) { // let a new receiver instruct us to wake up and retest
						try {
							this.wait(emitAndBlockSleepTime);
						} catch (InterruptedException e) {
							; // might let an interrupting get past, so don't complain, just try again
						}
					}
				}
			}
		
		}
		
		public void wakeupBlockedEmitters() {
			
			synchronized(this) { // let a new receiver instruct us to wake up and retest
				this.notifyAll();
			}
		}
		
        public int getQueuedEventCount()
        {
            return size();
        }
        
        public int getTotalHandleCount()
        {
        	int handleCount = 0;
        	Iterator<DSEventObj> iter = this.iterator();
        	while (iter.hasNext()) {
        		DSEventObj eventObj = iter.next();
        		handleCount += eventObj.getHandleCount();
        	}
        	return handleCount;
        }
        
        
        public boolean receiverWasOncePresent = false;
        public long timeWeLastReturnedEvents = 0;
        public int numberOfReceivedEvents = 0;
        public DSEventObj receiversTopEvent = null;
        public DSEventObj[] receiveEvents(int handleCount, int eventCount, long blockThisManyMilliseconds) throws DSException
        {
			// Receivers must call back within the heartbeat period, because stillActive() derives
			// the timeout from this block time.
			if (blockThisManyMilliseconds > b.getEventReceiverHeartbeat())
				throw new DSException(1164, "Value for blockThisManyMilliseconds may not exceed the configured DSServerProperties.eventReceiverHeartbeat time.");
        	
        	receiverWasOncePresent = true;
        	receiverLastActive = System.currentTimeMillis();
        	receiveBlockTime = blockThisManyMilliseconds;
            
        	timeWeLastReturnedEvents = 0;
            numberOfReceivedEvents = 0;
            receiversTopEvent = null;
            int gottenHandleCount = 0;
            List<DSEventObj> allEvents = null;
            List<DSEventObj> returnThese = null;
            try
            {
            	
                DSEventObj nextEvent = null;
                // A block time of zero drains up to eventCount events without waiting. It stops
                // early once the handle limit is met, and a handle limit of -1 means no handle
                // limit.
                if (blockThisManyMilliseconds == 0)
                {
                	// if 0, then don't block, just return what is queued right now
                	allEvents = new ArrayList<DSEventObj>();
                	for (int i = 0; i < eventCount; i++)
                	{
	                    nextEvent = poll();
	                    if (nextEvent == null)
	                    	break;
	                    
	                    allEvents.add(nextEvent);
	                    
	                    gottenHandleCount += nextEvent.getHandleCount();
						// The event that crosses the handle limit is kept, so the returned handle
						// total may exceed handleCount.
						if (handleCount != -1 && gottenHandleCount >= handleCount)
							break;
                    }
                	
                    timeWeLastReturnedEvents = System.currentTimeMillis();
                	numberOfReceivedEvents = allEvents.size();
                	
                    if (allEvents.size() == 0)
                    	return new DSEventObj[0]; // nothing in queue
                    
                    DSEventObj[] returnToCaller = allEvents.toArray(new DSEventObj[allEvents.size()]);
                    
    				receiversTopEvent = returnToCaller[0];

                    return returnToCaller;
                }
                
                returnThese = new ArrayList<DSEventObj>();
                int next = 0;
                long remainingDuration = blockThisManyMilliseconds;
                // Each pass waits only for the time still left, so the total wait stays close to
                // blockThisManyMilliseconds. A negative block time returns an empty array without
                // polling.
                while (remainingDuration > 0 && returnThese.size() < eventCount)
                {
                	// poll for at most the time still left, until enough events or handles are gotten
                	
                	long pollStartTime = System.currentTimeMillis();
                	
                    nextEvent = poll(remainingDuration, TimeUnit.MILLISECONDS);
    
                    if(nextEvent != null)  {
                    	returnThese.add(nextEvent);
                    	
						gottenHandleCount += nextEvent.getHandleCount();
						if (handleCount != -1 && gottenHandleCount >= handleCount) {
							break;
						}
					}
                    remainingDuration -= (System.currentTimeMillis() - pollStartTime);
                }
                
                DSEventObj[] events = returnThese.toArray(new DSEventObj[returnThese.size()]);

                timeWeLastReturnedEvents = System.currentTimeMillis();
                receiverLastActive = timeWeLastReturnedEvents;
                numberOfReceivedEvents = events.length;
                if (events.length > 0) {
                	receiversTopEvent = events[0];
                }
                
                return events;
            }
            catch(Throwable e)
            {
                // events already taken off the queue won't reach the caller, so log and commit them
            	
            	int totalOrphaned = (allEvents != null ? allEvents.size() : 0) +
            						(returnThese != null ? returnThese.size() : 0);

            	if (totalOrphaned > 0) {
            		bserver.logger.error("receiveEvents: missing " + totalOrphaned + 
            						" events due to this exception: " + e.getClass().getName() + 
            						" with this message: " + e.getMessage());

            		if (allEvents != null) {
            			cleanupMissedEvents(allEvents.toArray(new DSEventObj[allEvents.size()]));
            		}
            		if (returnThese != null) {
            			cleanupMissedEvents(returnThese.toArray(new DSEventObj[returnThese.size()]));
            		}
            	}
            	
                if(e instanceof InterruptedException)
                    throw new DSException(DSException.QUEUE_TIMED_OUT, "receiveEvents: timed out on " + queueName, e);
                else
                    throw new DSException(DSException.INTERNAL_ERROR, "receiveEvents: trouble with " + queueName, e);
            }
       
        }

        
        public long receiverLastActive = 0;
        private long receiveBlockTime = 1 * 60 * 1000;
        public boolean stillActive() {
        	
        	// A receiver counts as alive for ten times its last requested block time since it was
        	// last active. Example: with the default of one minute, it is dropped after ten idle
        	// minutes.
        	if(System.currentTimeMillis() < (receiverLastActive + (receiveBlockTime * 10)))
        		return true;
        	
        	// else, this receiver is dead, so unhook
			try {
				bserver.removeEventReceiver(queueName);
			} catch (DSException e) {
            	bserver.logger.error("DSBlockingQueueEmitter.stillActive could not remove event receiver for " + queueName + ", just continuing after this exception: " + e.toString());
			}
        	return false;
        }

		private void cleanupMissedEvents(DSEventObj[] events) {

			if(events == null || events.length == 0)
				return;

			// log the missed events, then commit them so that they won't be delivered again
			try {
				String[] batchIDs = new String[events.length];
				int[] sequenceNumbers = new int[events.length];
				for (int i = 0; i < events.length; i++)
				{
	                try {
	                	// Each event's toString() may itself throw. A placeholder is logged
	                	// instead so the commit can still go ahead.
	                	bserver.logger.error("  getBatches missed event: " + events[i].toString());
	                }
	                catch (Exception e2) {
	                	bserver.logger.error("  getBatches missed event: " + "(fail)");
	                }
					batchIDs[i] = events[i].getBatchID();
					sequenceNumbers[i] = events[i].getSequenceNumber();
				}
				
				// Committing marks these events as handled for this queue even though no receiver
				// saw them.
				commitEvent(queueName, batchIDs, sequenceNumbers);
			}
			catch(Throwable t)
			{
        		bserver.logger.error("cleanupMissedEvents: trouble trying to commit, got this exception: " + t.getClass().getName() + 
						" with this message: " + t.getMessage());
			}
			
		}
		
		
        public DSEventBatch[] getBatches(int eventCount, long extraMillisecondsIfIncompleteBatch, long blockThisManyMilliseconds) throws DSException
        {
    	
        	receiverWasOncePresent = true;
        	receiversTopEvent = null;
        	
        	// sleep remainingDuration milliseconds, then if there are
        	// incomplete batches, resleep for up to extra milliseconds 
        	// from the last time we wake up
        	long remainingDuration = blockThisManyMilliseconds;
        	long pollWait = blockThisManyMilliseconds;
        	
        	
        	int numberOfEvents = 0;
        	List<DSEventBatch> batches = new ArrayList<DSEventBatch>();
    		
        	// two structures needed to handle the fact that complete batches
        	// can be returned even if there is a single incomplete batch, 
        	// once the maximum time to poll has been reached
    		HashMap<String, ArrayList<DSEventObj>> batchesInProgress = new HashMap<String, ArrayList<DSEventObj>>();
    		// The map gives lookup by batch ID, and this list keeps the order in which batches
    		// started, so incomplete batches are returned in arrival order.
    		List<String> inProgressIDsInOrder = new ArrayList<String>();
    		
    		collect: {
            try {
        			
        		do {
	            	
        			DSEventObj nextEvent = null;
		        	
	        		long pollStartTime = System.currentTimeMillis();
	        		
	        		if(BackendServerImpl.this.logEventSystem()) 
	        			bserver.logger.info("++**--- before poll at " + pollStartTime + ", remaining " + remainingDuration);
	        		
                    nextEvent = poll(pollWait, TimeUnit.MILLISECONDS);
	        		
	        		if (nextEvent != null)
	        		{
		        		ArrayList<DSEventObj> eventsForThisBatch = batchesInProgress.get(nextEvent.getBatchID());
		        		if (eventsForThisBatch == null)
		        		{
		        			eventsForThisBatch = new ArrayList<DSEventObj>();
		        			
		        			batchesInProgress.put(nextEvent.getBatchID(), eventsForThisBatch);
		        			inProgressIDsInOrder.add(nextEvent.getBatchID());
		        			
		        			if (bserver.logger.isDebugEnabled() && batchesInProgress.size() > 1) {
		        				bserver.logger.debug("++ starting new batch " + 
		        						nextEvent.getBatchID() + " when batchesInProgress count is " + 
		        						batchesInProgress.size());
		        			}
		        		}
		        		eventsForThisBatch.add(nextEvent);
		        		numberOfEvents++;
			        	
		        		if(BackendServerImpl.this.logEventSystem())
		        			bserver.logger.info("++** poll got evt# " + numberOfEvents + " at " + System.currentTimeMillis() +
								" size=" + eventsForThisBatch.size() + " nextCount=" + nextEvent.getEventsCount());

	                    receiversTopEvent = nextEvent;
	                    
	                    // A batch is complete when the count of collected events equals the events
	                    // count carried on its events.
	                    if (eventsForThisBatch.size() == nextEvent.getEventsCount()) // this batch has ended
	                    {
	                    	batches.add(new DSEventBatch(nextEvent.getTriggerCommand(), eventsForThisBatch.toArray(new DSEventObj[eventsForThisBatch.size()]))); 
	                    	batchesInProgress.remove(nextEvent.getBatchID());
		        			inProgressIDsInOrder.remove(nextEvent.getBatchID());
	                    }
				    }
					
					// The call returns early only when the quota is met and no batch is partly
					// collected, so batches are not split needlessly.
					if (numberOfEvents >= eventCount && batchesInProgress.size() == 0){ 
						if(BackendServerImpl.this.logEventSystem()) 
							bserver.logger.info("++**1 filled quota");
						break collect;
					}
					
					remainingDuration -= (System.currentTimeMillis() - pollStartTime);
					// After the main time runs out, each further poll waits the extra time. This
					// wait restarts after every event, so a batch that keeps arriving can extend
					// the call.
					pollWait = remainingDuration > 0 ? remainingDuration : extraMillisecondsIfIncompleteBatch;
					
					if(remainingDuration <= 0 && batchesInProgress.size() == 0) {
						if(BackendServerImpl.this.logEventSystem()) 
							bserver.logger.info("++**2 passed max time, remainingDuration = " + remainingDuration);
						break collect;
					}
					
        		} while (remainingDuration + extraMillisecondsIfIncompleteBatch > 0);

				// and if any events from an incomplete batch exist,
				// do to the extra max time setting, then at least
				// send the partial batch, so the receiver doesn't 
				// just think it never comes
        		
        		for (String nextBatchID : inProgressIDsInOrder) {
        			ArrayList<DSEventObj> eventsForThisBatch = batchesInProgress.get(nextBatchID);
					DSEventObj firstEvent = eventsForThisBatch.get(0);
					batches.add(new DSEventBatch(firstEvent.getTriggerCommand(), eventsForThisBatch.toArray(new DSEventObj[eventsForThisBatch.size()])));
                	
					bserver.logger.info("getBatches: +++ returning incomplete batch " + nextBatchID + ", " + firstEvent.getTriggerCommand());
					
					if(BackendServerImpl.this.logEventSystem()) 
						bserver.logger.info("++3 incomplete batch " + nextBatchID + ", type " + firstEvent.getType() + ", handles " + 
									firstEvent.getHandleCount() + ", got " + eventsForThisBatch.size() + " of " + firstEvent.getEventsCount());
                }
        		
				if(BackendServerImpl.this.logEventSystem()) 
					bserver.logger.info("++**3 passed max time + extra for incomplete");
                
        	}
        	catch (Throwable e) { // events already taken off the queue won't reach the caller, so log and commit them
            	
            	// This counts batches, not events, despite the log wording. All collected events,
            	// whole or partial, are committed as missed.
            	int totalOrphaned = batches.size() + batchesInProgress.size();
            	if (totalOrphaned > 0) {

            		bserver.logger.error("getBatches: WARNING will miss " + totalOrphaned + 
            				" events due to this exception: " + e.getClass().getName() + 
            				" with this message: " + e.getMessage());

            		for (DSEventBatch batch : batches) {
            			cleanupMissedEvents(batch.getEvents());
            		}
            		for (ArrayList<DSEventObj> nextIncomplete : batchesInProgress.values()) {
            			cleanupMissedEvents(nextIncomplete.toArray(new DSEventObj[nextIncomplete.size()]));
            		}
            	}
            	
                if(e instanceof InterruptedException)
                    throw new DSException(DSException.QUEUE_TIMED_OUT, "getBatches: timed out on " + queueName, e);
                else
                    throw new DSException(DSException.INTERNAL_ERROR, "getBatches: trouble with " + queueName, e);
            }
    		}
        	
        	timeWeLastReturnedEvents = System.currentTimeMillis();
        	numberOfReceivedEvents = numberOfEvents;
        	
			if (logEventSystem())
                bserver.logger.info("++** returning " + batches.size());

            return batches.toArray(new DSEventBatch[batches.size()]);   
        }
    }
    // a queue whose name is known, so its pending events are read back from the database on init
    class DSNamedBlockingQueueEmitter extends DSBlockingQueueEmitter
    {

		private static final long serialVersionUID = -1L;

		public DSNamedBlockingQueueEmitter(BackendServerImpl bserver, String queueName, int types, int numberOfEvents) {

			super(bserver, queueName, types, numberOfEvents);
		}
		
		@Override
		public boolean isNamedQueue() {
			
			return true;
		}
		
		public void init(DbConnection connection) throws DSException {
			
			ArrayList<DSEventObj> unprocessedEvents = connection.getQueuedEvents(queueName);
			try {
				for (int j = 0; j < unprocessedEvents.size(); j++) {
					put(unprocessedEvents.get(j));
				}
			} catch (InterruptedException e) {
				bserver.logger.error("DSNamedBlockingQueueEmitter.init: Trouble reading in persisted events for "
						+ getQueueName() + ". Got this exception: " + e.getClass().getName() + " with this message: "
						+ e.getMessage());
			}
		}
		
		@Override
		public void put(DSEventObj o) throws InterruptedException {
			// clear any pending interrupt before blocking
			Thread.interrupted();
			super.put(o);
		}
		
		@Override
		public DSEventObj take() throws InterruptedException {
			// clear any pending interrupt before blocking
			Thread.interrupted();
			return super.take();
		}
		
		boolean inReadWriteMode() {
			try {
				return bserver.readWriteModeNeeded();
			} catch (DSException e) {
				return false;
			}
		}
    }
    // periodically unhooks unnamed queue receivers that have stopped asking for events
    class ReceiverHeartbeat extends Thread {
    	
    	private BackendServerImpl bserver = null;
    	private long heartbeatMillis = 0;
    	/**
    	 * A copy-on-write set lets register and unregister run while run() iterates without a
    	 * ConcurrentModificationException.
    	 */
    	private Set<DSBlockingQueueEmitter> unnamedQueueReceivers = new CopyOnWriteArraySet<DSBlockingQueueEmitter>();
    	private boolean keepGoing = true;
    	
    	ReceiverHeartbeat(BackendServerImpl bserver) {
    		
    		this.bserver = bserver;
    		heartbeatMillis = bserver.b.getEventReceiverHeartbeat();
    	}
    	
    	public void register(DSBlockingQueueEmitter emitter) {
    		
    		unnamedQueueReceivers.add(emitter);
    	}
    	
    	public void unregister(String queueName) {
    		
    		DSBlockingQueueEmitter removee = null;
    		for (DSBlockingQueueEmitter emitter : unnamedQueueReceivers) {
    			try {
    				if (emitter.getQueueName().equals(queueName)) {
    					removee = emitter;
    					break;
    				}
    			} catch (Exception e) {
    				if (bserver.logger.isDebugEnabled())
    					bserver.logger.debug("ReceiverHeartbeat.unregister: continuing after this exception: " + e.toString());
    			}
    		}
    		
    		if (removee != null)
    			unnamedQueueReceivers.remove(removee);
    		else if (bserver.logger.isDebugEnabled())
    			bserver.logger.debug("ReceiverHeartbeat.unregister: no receiver found for " + queueName + ", just continuing");
    	}
    	
    	public void shutdown() {
    		
    		keepGoing = false;
    	}
    	
    	@Override
    	public void run() {
    		
    		try {
    			// Reset on start, so a shutdown() called before run() begins is overridden.
    			keepGoing = true;
    			while (keepGoing) {
    				try {
    					try {
    						Thread.sleep(heartbeatMillis);
    					} catch (InterruptedException e) {
    						; // just check again
    					}
    					
    					// Rechecked after sleeping so that shutdown() during the sleep ends the
    					// thread without another sweep.
    					if (!keepGoing)
    						return;
    					
    					ArrayList<DSBlockingQueueEmitter> gone = new ArrayList<DSBlockingQueueEmitter>();
    					for (DSBlockingQueueEmitter emitter : unnamedQueueReceivers) {
    						boolean ok = true;
    						try {
    							// A receiver whose liveness check throws is treated as gone.
    							// stillActive() itself removes a dead receiver from the server
    							// before it is dropped here.
    							ok = emitter.stillActive();
    						} catch (Exception exc) {
    							ok = false;
    						}
    						if (!ok)
    							gone.add(emitter);
    					}
    					
    					if (gone.size() > 0)
    						unnamedQueueReceivers.removeAll(gone);
    				}
    				catch (OutOfMemoryError oom) {
    					try {
    						try {
    							Thread.sleep(1000);
    						} catch (InterruptedException e) {
    							;
    						}
    						bserver.logger.error("ReceiverHeartbeat.run: got OutOfMemoryError, just try again");
    					} catch (Throwable e) {
    						;
    					}
    				}
    				catch (Throwable e2) {
    					bserver.logger.error("ReceiverHeartbeat.run: got this exception in loop: " + e2.toString() + ".  Continuing.");
    					e2.printStackTrace();
    				}
    			}
    			return;
    		}
    		catch (Exception e) {
    			bserver.logger.error("ReceiverHeartbeat.run: got this exception outside loop: " + e.getClass().getName() + 
    					" with this message: " + e.getMessage());
    			e.printStackTrace();
    			return;
    		}
    		finally {
    			bserver.logger.trace("ReceiverHeartbeat.run: done, outta here");
    		}
    	}
    }
    //handles dispatching of DSEventObjs from a single queue
    class DSBlockingQueueDispatcher extends Thread {

        /**
         * Constructor
         *
         * @param q   the DSBlockingQueueEmitter queue feeding this beast
         * @param proxy  the client-side proxy to call
         * @param bserver  the server that owns the queue
         */
        DSBlockingQueueDispatcher(DSBlockingQueueEmitter q, DSClientEventListenerProxy proxy, BackendServerImpl bserver) {
            queue = q;
            this.proxy = proxy;
            this.bserver = bserver;
        }

        /**
         * starts the thread running.
         */
        public synchronized void startIt() {
            start();
            while (running == false) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    //just keep spinning
                }
            }

        }

        /**
         * Shut it down
         */
        public void shutdown() throws DSException {
            // Set before the pill is queued, so that whichever event wakes the run loop next makes
            // it exit.
            allDone = true;
            bserver.logger.trace("DSBlockingQueueDispatcher: shutdown called for " + queue.getQueueName());

            //feed my run loop a poison pill (i.e., break out of the 'while (not allDone)' loop by sending in an event
            try {
                bserver.logger.trace("DSBlockingQueueDispatcher.shutdown: feeding my queue, "
                                             + queue.getQueueName() + ", buddy a poison pill to shut him down.  "
                                             + "He's got: "
                                             + queue.size()
                                             + " events with a remaining capacity of "
                                             + queue.remainingCapacity());

                // A named queue keeps its events for a later dispatcher, so instead of a poison
                // pill the event this dispatcher failed to deliver goes back in front of the rest.
                if (queue.isNamedQueue()) {
                    // put the unprocessed event back at the head of the queue
                    if (null != notProcessedEvent) {
                        // Rebuilds the queue as notProcessedEvent followed by everything still
                        // queued, in the same order. For example, a failed E1 with E2 and E3
                        // waiting ends up as E1, E2, E3.
                        ArrayList<DSEventObj> temp = new ArrayList<DSEventObj>();
                        temp.add(notProcessedEvent);
                        // Holding the queue's lock while draining and refilling keeps other code
                        // that also locks the queue from slipping an event into the middle of the
                        // rebuild.
                        synchronized(queue){
                            DSEventObj item;
                            while( null != (item = queue.poll())){
                                temp.add(item);
                            }

                            queue.addAll(temp);
                        }
                        bserver.logger.trace("DSBlockingQueueDispatcher.shutdown for named Queue: notProcessedEvent size: "+queue.size() );
                    }
                }
                else {
                    //allDone makes us exit the run() loop,
                    //feed this poison pill as our next event
                    queue.stopAnyBlockedEmitters();
                    // The pill only makes the blocked poll() in run() return. run() sees allDone
                    // right after the poll and leaves, so the pill itself is never dispatched or
                    // committed.
                    queue.emitEvents(new DSEventObj[]{
                            new DSCustomEvent(getID(),
                                              33554432,
                                              new DSHandle("User-2"),
                                              "DS_POISON_PILL",
                                              "Stop!!!")});
                }
            } catch (Exception e) { e.printStackTrace(); //should never happen
                bserver.logger.trace("DSBlockingQueueDispatcher.shutdown: got this exception feeding my run() loop a poison pill: "
                                             + e.getClass().getName() + ", with message: "+e.getMessage());
                // Any failure while re-queueing or feeding the pill reaches the caller as a
                // DSException.
                throw new DSException("DSBlockingQueueDispatcher.shutdown", e);
            }

        }

        /**
         * Return proxy that is wrapped
         *
         * @return the DSClientEventListenerProxy that we're proxying for
         */
        DSClientEventListenerProxy getProxy() {
            return proxy;
        }

        /**
         * Asks the server whether admin mode is needed; while it is, dispatching waits.
         */
        boolean inAdminMode() {
            // An error from the server counts as not in admin mode, so dispatching goes on rather
            // than waiting forever.
            boolean inAdminMode;
            try {
                inAdminMode = bserver.adminModeNeeded();
            } catch (DSException e) {    //would not expect any of these
                inAdminMode = false;
            }
            return inAdminMode;
        }

        /**
         * Sets running under this object's monitor and wakes startIt(), which cannot return until
         * this point, so a dispatcher is never handed back before its loop has begun.
         */
        @Override
        public void run() {
            //set the running boolean
            synchronized (this) {
                running = true;
                notifyAll();
            }

            while (!allDone) {

                //get event
                DSEventObj eventObject = null;
                try {
                    //wait up to 10 minutes for an event; on timeout we ping the client instead, so that a
                    //client that went away is noticed even when the queue is quiet
                    eventObject = queue.poll(600L, TimeUnit.SECONDS);

                    //if allDone, we've got a poison pill, just get outta here
                    if (allDone) break;

                } catch (InterruptedException ex) {
                    //either way, go back to the top of the loop; if we're done the loop ends there

                    if (allDone) {
                        bserver.logger.trace("DSBlockingQueueDispatcher: got the InterruptedException.  Shutting down "+queue.getQueueName()+", bye. ");
                        // Both branches go back to the loop test. allDone decides whether the loop
                        // ends, and nothing is dispatched for an interrupted poll.
                        continue;
                    }
                    else
                    {
                        bserver.logger.trace("DSBlockingQueueDispatcher: got the InterruptedException on queue "+queue.getQueueName()+".  For now, I'll keep trying " );
                        continue;
                    }
                }
                //do the external dispatch.  This is in an enclosing retry loop because the event dispatch
                //may fail due to temporary networking problems and we want to recover if that happens.
                int tries = 5;
                boolean failedDispatch = false;
                while (tries-- > 0) {
                    try {
                        //if we're in admin mode, we block here, slowly waiting for the admin mode flag to go away
                        while (inAdminMode() && !allDone) {
                            //chill, waiting for admin mode to go
                            try {
                                // Admin mode is polled every 2 seconds and does not use up any of
                                // the 5 attempts. Setting allDone ends the wait.
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                            }
                        }
                        if (!allDone) {
                            if (eventObject != null) {
                                //normal dispatch case
                                dispatch(eventObject);
                            } else {
                                //time out case.  We still want to ping over the wire just to make sure the other side
                                //of this connection hasn't died with 'dispatched' but unprocessed events
                                ping();
                            }
                        }

                    } catch (RemoteException e) {
                        failedDispatch = true;
                        if ((logEventSystem())) {
                            bserver.logger.info("DSBlockingQueueDispatcher: Dispatch failed, queue "+queue.getQueueName()+".  We'll give it another try.  This remote exception: " + e.getClass().getName() + " with message: "+e.getMessage());
                        }
                        //sleep a bit
                        try { Thread.sleep(1000); } catch (InterruptedException e1) { }
                        //then try the dispatch again
                        continue;
                    }
                    catch (Exception e) {
                        //if it's not a RemoteException, then don't worry -- something else, unrecoverable, has happened
                        bserver.logger.trace("DSBlockingQueueDispatcher: Dispatch failed, queue "+queue.getQueueName()+".  This exception: " + e.getClass().getName() + " with message: "+e.getMessage());
                        //fall through, the listener will get the next event in the list
                    }
                    // Reached after a success or a non-remote failure. Only a RemoteException
                    // skips this break and goes around again.
                    break;  //if we got here, then we got either great success, or a non-recoverable failure, so break out of loop
                }

                // Once the listener is taken to be gone, the event is kept in notProcessedEvent
                // and is not committed. That lets shutdown() put it back on a named queue.
                if (failedDispatch) {
                    //if we had failed, then get out of main dispatch loop
                    notProcessedEvent = eventObject;
                    bserver.logger.info("DSBlockingQueueDispatcher: Listener seems to be gone, disconnecting it now.  It was queue "+queue.getQueueName());
                    allDone = true;
                    // The thread returns straight afterwards, so nothing further is read from this
                    // queue by this dispatcher.
                    try { bserver.removeEventListener(proxy); }
                    catch (DSException e) {
                        bserver.logger.trace("DSBlockingQueueDispatcher: removeEventListener failed, queue "+queue.getQueueName()+".  This exception: " + e.getClass().getName() + " with message: "+e.getMessage());
                    }
                    return;
                }

                //cleanup the event from the database
                try {
                    if (eventObject != null) {
                        // The event is committed only after it was handed to the listener; a
                        // timeout (null event) has nothing to commit.
                        bserver.commitEventInternal(queue.getQueueName(), new String[]{eventObject.getBatchID()}, new int[]{eventObject.getSequenceNumber()});
                    }
                } catch (InterruptedException ex) {
                    if (allDone) {
                        bserver.logger.trace("DSBlockingQueueDispatcher: got the InterruptedException.  Shutting down "+queue.getQueueName()+", bye. ");
                        continue;
                    }
                    else
                    {
                        bserver.logger.trace("DSBlockingQueueDispatcher: got the InterruptedException trying to commit on queue "+queue.getQueueName()+".  For now, I'll keep trying " );
                    }
                }
            }
            if (bserver.logger.isTraceEnabled()) {
                bserver.logger.trace("DSBlockingQueueDispatcher: shutting down now.");
            }
        }

        /**
         * Does the actual dispatch of the event to the listener
         */
        private void dispatch(Object x) throws Exception {
            // currentEvent and dispatchStartTime describe the delivery now in progress and are
            // reset to null and 0 once the proxy call returns.
            currentEvent = (DSEventObj) x;
            dispatchStartTime = System.currentTimeMillis();
            proxy.doProcessProxy((DSEventObj) x);
            dispatchStartTime = 0;
            currentEvent = null;
        }

        /**
         * If the wait for an event timed out (likely because the queue is quiet), send a ping to the client
         */
        private void ping() throws Exception {
            proxy.ping();
        }

        private final DSBlockingQueueEmitter queue;
        private DSClientEventListenerProxy proxy;
        private BackendServerImpl bserver;
        private boolean allDone = false;
        private boolean running = false;

        public DSEventObj currentEvent = null;
        public DSEventObj notProcessedEvent = null;
        public long dispatchStartTime = 0;

    }
    /**
     * Keeps event tables clean.
     */
    class EventCleanupThread extends Thread {

        /**
         * Constructor.
         */
        public EventCleanupThread(BackendServerImpl bserver) {
            super("EventCleanupThread");
            this.bserver = bserver;
        }

        /**
         * Shut it down
         */
        public void shutdown() {
            keepGoing = false;
            bserver.logger.trace("EventCleanupThread: shutdown called");
            //interrupt this thread, in case we happen to be waiting on an empty events queue
            runThread.interrupt();

        }

        /**
         * Puts an event on a queue to have an eventually async commit.  Events of non-persistent queues
         * are not queued.  This blocks in case the queue is full.
         *
         * @param queueName       the name of the queue the event is going on
         * @param batchIDs        the event's batchID
         * @param sequenceNumbers the event's sequence number
         */
        public void commitEvent(String queueName, String[] batchIDs, int[] sequenceNumbers) throws DSException {
            try {
                commitEventInternal(queueName, batchIDs, sequenceNumbers);
            }
            catch (InterruptedException e) {
                bserver.logger.error("InterruptedException in commitEvent, throwing QUEUE_TIMED_OUT: "+e.getClass().getName() + " with this message: "+e.getMessage());
                throw new DSException(DSException.QUEUE_TIMED_OUT, e);
            }
        }

        /**
         * Queues the event for removal if its queue is persistable.  If the put is interrupted, it is tried once
         * more; a second interruption is only logged.
         * @param queueName       the name of the queue the event is to go on
         * @param batchIDs        the event's batchID
         * @param sequenceNumbers the event's sequence number
         */
        public void commitEventInternal(String queueName, String[] batchIDs, int[] sequenceNumbers) throws InterruptedException {
            try {
                if (bserver.getPersistableQueueNames().contains(queueName)) {
                    // put() blocks while removeThese holds 1000 envelopes, which pushes back on
                    // committers until the cleanup thread drains it.
                    removeThese.put(new DbEventObjEnvelope(queueName, batchIDs, sequenceNumbers));
                }
            } catch (InterruptedException e){
                try {
                    removeThese.put(new DbEventObjEnvelope(queueName, batchIDs, sequenceNumbers));
                } catch (InterruptedException e2) {
                    // After a second interruption the envelope is given up, and its event stays in
                    // the database. The log names only the first batchID.
                    bserver.logger.error("Got InterruptedException trying to cleanup event " + queueName + ", " + batchIDs[0]);
                }
            }
        }

        /**
         * Checks back with BackendServerImpl to see if it's OK to keep cleaning up events.
         *
         * @return true if I'm allowed to cleanup.
         */
        boolean inReadWriteMode() {
            boolean inReadWriteMode;
            try {
                inReadWriteMode = bserver.readWriteModeNeeded();
            } catch (DSException e) {//would not expect any of these
                inReadWriteMode = false;
            }
            return inReadWriteMode;
        }

        @Override
        public void run() {
            bserver.logger.trace("Starting EventCleanupThread run");
            runThread = Thread.currentThread();
            //prepare the connection
            boolean gotConnection = false;
            // Counting the failures: the give-up test runs after each failed attempt, so up to 11
            // attempts are made, about one second apart, before the thread gives up.
            int retries = 10;

            //try to get a connection, retrying once a second.  If we still can't get one after 10 retries,
            //we give up -- this probably reflects a bad situation that needs administrative attention
            while (gotConnection == false) {
                try {
                    connection = bserver.getUnpooledConnection();
                    gotConnection = true;
                } catch (Exception e) {
                    if (retries-- <= 0) {
                        bserver.logger.error("Failed to get a connection for the event cleanup thread after retries, Giving up now.");
                        //we can't get one.  Skip the cleanup loop.
                        keepGoing = false;
                        // With keepGoing false the cleanup loop below is skipped, but leaked-event
                        // removal is still attempted only if a connection exists.
                        break;
                    } else {
                        bserver.logger.info("Failed to get a connection for the event cleanup thread. Keep trying...");
                        //wait a second, then try again
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e1) {
                            // Try again
                        }
                    }
                }
            }
            try {
            //at this point, we've got a connection in hand (or we can't get one and we're outta here).
            //The loop collects committed events for up to the configured latency and then removes them
            //from the database in one batch.

            //remove events left over in the event storage
            if (connection != null) {
                try {
                    bserver.logger.info("EventCleanupThread: startup check: event storage");
                    // Clears events left in storage from earlier runs before new removals are
                    // batched.
                    int leakedEventCount = connection.removeLeakedEvents();
                    bserver.logger.info("EventCleanupThread: startup check event storage id (zero expected): " + leakedEventCount);
                }
                catch (DatabaseException de) {
                    bserver.logger.error("EventCleanup: Caught this error removing leaked events: " + de.getClass().getName() + " with this message: " + de.getMessage() + ".  Just going on.");
                    de.printStackTrace();
                }
            }

            ArrayList<DbEventObjEnvelope> env = new ArrayList<DbEventObjEnvelope>();

            long now = System.currentTimeMillis();

            //the clean-up loop
            while (keepGoing) {

                try {
                    //if we're not in readwrite mode, we block here, slowly waiting for readwrite mode
                    while (!inReadWriteMode()) {
                        //chill, waiting for readwrite mode
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                        }
                    }

                    DbEventObjEnvelope nextEnv = null;
                    long start = System.currentTimeMillis();
                    do {
                        try {
                            //clear a stray interrupt unless we are shutting down
                            if (Thread.currentThread().isInterrupted() && keepGoing) {
                                Thread.interrupted();
                            }
                            // Time left in this collection window. For example, with a 500 ms
                            // latency and 120 ms already gone, the poll waits at most 380 ms.
                            // Envelopes keep going into env until the window closes.
                            long delta = BackendServerImpl.this.b.getCommitEventMaxLatencyMS() - (System.currentTimeMillis() - start);
                            if (delta > 0) {
                                nextEnv = removeThese.poll(delta, TimeUnit.MILLISECONDS);
                                if (nextEnv != null) {
                                    env.add(nextEnv);
                                }
                            }
                        } catch (InterruptedException e) {}
                    } while ((System.currentTimeMillis() - start) < BackendServerImpl.this.b.getCommitEventMaxLatencyMS());

                    // The pre-decrement allows 5 removal attempts per batch. env is cleared only
                    // on success, so a batch that still fails stays in env and goes out with the
                    // next window's batch.
                    int removeTries = 5;
                    while (env.size() > 0 && --removeTries >= 0) {

                        try {
                            long startTime = System.currentTimeMillis();
                            connection.removeEvents(env, bserver.b.getEnableEventSystemLogging());
                            //and update the stopwatch...
                            long endTime = System.currentTimeMillis();
                            bserver.updateServerStats("removeEvents", (endTime - startTime), 0);
                            env.clear();
                        } catch (Exception ex) {
                            // see if the connection itself has failed, in which case we get a new one
                            boolean stillThere = true;
                            try {
                                // The connection is replaced only when a ping says it is dead;
                                // otherwise the failure is logged and the same batch is retried.
                                stillThere = connection.pingConnection(false);
                            } catch (Exception excp) {
                                stillThere = false;
                            }

                            if (stillThere == false) {
                                bserver.logger.error("EventCleanupThread.run, connection went bad, so we'll get a new one and keep going. Got this exception: " + ex.getClass().getName() + " with this message: " + ex.getMessage());
                                try {
                                    bserver.releaseConnection(connection);
                                } catch (DSException ex2) { // take a shot, going down anyway
                                    bserver.logger.error("EventCleanupThread.run, failed releasing connection. Going on after this exception: " + ex2.getClass().getName() + " with this message: " + ex2.getMessage());
                                    ex2.printStackTrace();
                                }
                                boolean keepTrying = true;
                                // New connections are retried every 5 seconds for up to 30
                                // minutes, after which removeTries is set to 0 to end this batch's
                                // attempts.
                                long bailAfterThisTime = System.currentTimeMillis() + (30 * 60 * 1000); // 30 minutes to get a new connection, then give up
                                while (keepTrying) {
                                    try {
                                        connection = bserver.getConnection("EventCleanupThread");
                                        keepTrying = false;
                                    } catch (DSException ex3) {
                                        if (System.currentTimeMillis() > bailAfterThisTime) {
                                            bserver.logger.error("EventCleanupThread.run, failed getting new connection. GIVING UP after this exception: " + ex3.getClass().getName() + " with this message: " + ex3.getMessage());
                                            ex3.printStackTrace();
                                            removeTries = 0;
                                            break;
                                        } else {
                                            bserver.logger.error("EventCleanupThread.run, failed getting new connection but RETRYING after this exception: " + ex3.getClass().getName() + " with this message: " + ex3.getMessage());
                                        }
                                        try {
                                            Thread.sleep(5000);
                                        } catch (InterruptedException e) {
                                        }
                                    }
                                }
                            } else {
                                bserver.logger.error("EventCleanupThread.run, doing removeEvent: Got this exception: " + ex.getClass().getName() + " with this message: " + ex.getMessage());
                                ex.printStackTrace();
                            }//end of if stillThere==false
                        }
                    }
                } catch (Exception e) {
                    bserver.logger.error("EventCleanup: Caught this error: " + e.getClass().getName() + " with this message: " + e.getMessage() + ".  Just going on.");
                }
            }//while keepGoing

            }
            finally {
                // Runs however the loop ends, so the connection held at exit is always handed
                // back.
                if (connection != null) {
                    try {
                        bserver.releaseUnpooledConnection(connection);
                        connection = null;
                    } catch (DSException ex) {
                        bserver.logger.error("EventCleanupThread.run, trying to release my connection.  Got this exception: " + ex.getClass().getName() + " with this message: " + ex.getMessage());
                    }
                }
            }
            bserver.logger.error("EventCleanup: exiting EventCleanupThread.run.");
        }//end of the thread run method

        private BackendServerImpl bserver = null;
        private boolean keepGoing = true;

        private DbConnection connection = null;

        private Thread runThread = null;

        private ArrayBlockingQueue<DbEventObjEnvelope> removeThese =
                new ArrayBlockingQueue<DbEventObjEnvelope>(1000, true);
        //this is like a small event queue, where commitEvent adds events, to be drained by eventCleanupThread,
        //so the emitters dont have to block waiting for the db txn
    }
    /**************************** BEGIN GOVERNOR CODE *****************************/
    private List<governedThreadInfo> governedWaiters = new ArrayList<governedThreadInfo>();
    private List<governedThreadInfo> governedRunners = new ArrayList<governedThreadInfo>();
    private Map<String,Map<String,Integer>> blockedCommandReport = new HashMap<String,Map<String,Integer>>();
    private boolean governModes = true;
    /**
     * Same as the five-argument form, with no affected principals.
     */
    public long govern(final String commandName, final long sessionID,
            final HashSet<DSHandle> affectedHandlesRead, final HashSet<DSHandle> affectedHandlesWrite) throws DSException {
        return govern(commandName, sessionID, affectedHandlesRead, affectedHandlesWrite, new HashSet<DSHandle>());
    }
    /**
     * Returns the milliseconds this command waited to be let run; 0 when the governor is off or
     * the command may run at once.
     */
    public long govern(final String commandName, final long sessionID,
            final HashSet<DSHandle> affectedHandlesRead, final HashSet<DSHandle> affectedHandlesWrite, final HashSet<DSHandle> affectedPrincipals) throws DSException {

        // With the governor off, nothing is tracked, and unGovern() likewise returns at once.
        if (b.getEnableGovernor() == false) return 0;

        //just wait here
        long startTime = System.currentTimeMillis();

        if (b.getEnableGovernorLogging()) {
            logger.trace("BackendServerImpl.govern: starting this command: " +
                    commandName + " on this sessionID: " +
                    sessionID + " with " + affectedHandlesRead.size() + " read handles, and " +
                    affectedHandlesWrite.size() + " write handles, at " + startTime);
        }

        //unless the session and memory checks let this command go on, bail
        if (!((!userSession(sessionID) && !longLivedSession(sessionID)) || !worryAboutMemory())) throw new DSException(DSException.MEMORY_TOO_LOW_TO_RUN, commandName);

        //save who we want to wait for
        governedThreadInfo thisGovernedThread = new governedThreadInfo(commandName, sessionID,
                affectedHandlesRead, affectedHandlesWrite, affectedPrincipals, Thread.currentThread(), startTime);

        // governedWaiters is the one lock guarding the waiters, the runners and the
        // blocked-command report; govern, unGovern and decideWhoToRun all take it.
        synchronized (governedWaiters) {
            //put thisGovernedThread on the waiters list in case we have to wait
            governedWaiters.add(thisGovernedThread);

            //get diagnostics
            HashSet<Thread> allWaiters = new HashSet<Thread>();
            // Only diagnostic: the same thread listed twice as a waiter is logged, and nothing is
            // removed.
            for (int i = 0; i < governedWaiters.size(); i++) {
                governedThreadInfo nextThreadInfo = governedWaiters.get(i);
                if (allWaiters.contains(nextThreadInfo.theThread)) {

                    //get match
                    governedThreadInfo matchingOne = null;
                    for (int j=0; j<governedWaiters.size(); j++){
                        if (governedWaiters.get(j).theThread.equals(nextThreadInfo.theThread)) {
                            matchingOne = governedWaiters.get(j);
                            break;
                        }
                    }
                    logger.error("DUPLICATE GOVERNORSHIP:  This command: " + nextThreadInfo.commandName +
                            " is same thread as " + (matchingOne != null ? matchingOne.commandName : "Not sure") +
                            " and the threadID is " + nextThreadInfo.theThread.getName());

                } else allWaiters.add(nextThreadInfo.theThread);
            }

            //see if we can run this thread right now
            if (shouldIRunThis(Thread.currentThread().getName())) {
                //yes, just go run
                return 0;
            }

            //maintain the report of why commands are blocked, as a human-readable summary
            Map<String,Integer> reasonsAndCounts = blockedCommandReport.get(commandName);
            if (b.getEnableGovernorLogging()) {
                logger.trace("BackendServerImpl.govern: command " +
                        commandName + " on sessionID " +
                        sessionID + " blocked for this reason: " +
                        thisGovernedThread.reasonForBlockage);
            }
            if (reasonsAndCounts == null) {
                reasonsAndCounts = new HashMap<String,Integer>();
                reasonsAndCounts.put(thisGovernedThread.reasonForBlockage, new Integer(1));
                blockedCommandReport.put(commandName, reasonsAndCounts);
            }
            else if (reasonsAndCounts.containsKey(thisGovernedThread.reasonForBlockage)){
                reasonsAndCounts.put(thisGovernedThread.reasonForBlockage, new Integer(reasonsAndCounts.get(thisGovernedThread.reasonForBlockage).intValue()+1));
            }
            else {
                reasonsAndCounts.put(thisGovernedThread.reasonForBlockage, new Integer(1));
            }

            //otherwise, if governedRunners does NOT contain thisGovernedThread, just wait
            while (!governedRunners.contains(thisGovernedThread)) {
                try { governedWaiters.wait(); }
                catch (InterruptedException e) {}
            }
        } //release the governedWaiters lock here

        if (b.getEnableGovernorLogging()) {
            logger.trace("BackendServerImpl.govern:  command " +
                    commandName + " on sessionID " +
                    sessionID + " is free to run");
        }

        //check again after waiting; unless the checks still let this command go on, bail
        if (!((!userSession(sessionID) && !longLivedSession(sessionID)) || !worryAboutMemory())) throw new DSException(DSException.MEMORY_TOO_LOW_TO_RUN, commandName);
        return System.currentTimeMillis()-startTime;
    }
    /**
     * Removes only the first runner whose thread has this name, then lets decideWhoToRun() release
     * any waiters that can now go. The result is that count.
     */
    public int unGovern(String threadName) throws DSException {

        if (b.getEnableGovernor() == false) return 0;

        synchronized (governedWaiters) {
            //who's finished running?...
            for (int i = 0; i < governedRunners.size(); i++){
                governedThreadInfo nextInfo = governedRunners.get(i);
                if (nextInfo.theThread.getName().equals(threadName)) {

                    //if they're a user session, remember this as the last time that a user finished
                    if (userSession(nextInfo.sessionID)) {
                        // Records when a user session last finished, and only for user sessions.
                        registerUserCompleteTime(nextInfo.sessionID, System.currentTimeMillis());
                    }

                    //get rid of that guy from the runners list
                    governedRunners.remove(i);
                    break;
                }
            }

            //see who else can run
            return decideWhoToRun();
        }
    }
    //wakes the waiters once shouldIRunThis lets one of them run, e.g. after a thread has finished and
    //freed its slot; returns how many were let run
    public int decideWhoToRun() throws DSException {
        synchronized (governedWaiters) {
            int countWhoRan = 0;

            //see who can run (could be nobody), then notify
            if (governedWaiters.size() > 0) {
                int i = 0;
                while (i < governedWaiters.size()) {
                    //just ask 'shouldIRunThis' to do all the work...
                    governedThreadInfo nextThreadInfo = governedWaiters.get(i);
                    Thread nextThread = nextThreadInfo.theThread;

                    if (shouldIRunThis(nextThread.getName())) {
                        //time to run

                        //wake the waiters; each one waiting in govern() checks whether it is now on the
                        //governedRunners list before coming out

                        //tell 'em and be off
                        governedWaiters.notifyAll();
                        countWhoRan += 1;
                        // i is not advanced, so the same index is tried again. That relies on
                        // shouldIRunThis having taken the admitted entry off governedWaiters; an
                        // entry left in place would be admitted over and over.
                        continue;
                    }

                    //if we got here, then this waiting thread really should wait
                    i++;
                }
            }

            return countWhoRan;
        }
    }
    /**
     * Human-readable reasons used as keys in blockedCommandReport; the leading numbers order them
     * in that report.
     */
    private static String BLOCKED_FOR_READONLY = "#1. System is in readonly mode, and the command needs read-write mode";
    private static String BLOCKED_FOR_ADMIN = "#2. System is in admin mode, and this command can't run in admin mode";
    private static String BLOCKED_FOR_HANDLE = "#3. This command uses a handle that is in use by another operation";
    private static String BLOCKED_FOR_USER = "#4. This command is a background or long-running app and was blocked to favor a UI app";
    private static String BLOCKED_FOR_EXCLUSIVITY = "#5. Another command that needs exclusive access is already running";
    private static String BLOCKED_FOR_CHANGE_STATE = "#6. System is changing mode (e.g., readonly, admin, readwrite) and can't run new requests";
    private static String BLOCKED_FOR_EVENT_QUEUE = "#7. This command needs to wait because the event queue is at the configured limit to block unattended apps.";
    private static String BLOCKED_FOR_BACKGROUND = "#8. This command is a background app that was blocked to favor a background app";
    private static String BLOCKED_FOR_MEMORY = "#9. The system is too low on memory to run this request at this time";
    private static String BLOCKED_FOR_ONE_AT_A_TIME = "#10. This command is a 'one-at-a-time' command and another one-at-a-time command is running right now";
    private static String PRINCIPAL_IN_USE = "#11. This command applies to a user or group that is currently undergoing a change that will cause data inconsistency if this change is allowed at the same time";
	/**
	 * Decides whether the waiting thread named threadName may start its command now. Checks run in
	 * a fixed order, and the first one that fails records its reason on the waiter's entry and
	 * returns false. On success the entry moves from governedWaiters to governedRunners in the
	 * same locked block, so no other thread sees it in both lists or in neither. The caller must
	 * have put an entry for threadName into governedWaiters first, because later checks read
	 * fields of that entry.
	 */
	private boolean shouldIRunThis(String threadName) throws DSException{
		// All governor state, including the session maps, is guarded by the governedWaiters
		// monitor.
		synchronized(this.governedWaiters){
			governedThreadInfo thisThreadInfo = null;
			int thisThreadsWaiterIndex = 0;
			for(int i=0;i<this.governedWaiters.size();i++){
				if(this.governedWaiters.get(i).theThread.getName().equals(threadName)){
					thisThreadInfo = this.governedWaiters.get(i);
					thisThreadsWaiterIndex = i;
					break;
				}
			}
			// check memory before anything else
			if(this.worryAboutMemory()){
				thisThreadInfo.reasonForBlockage = BLOCKED_FOR_MEMORY;
				return false;
			}
			// keep all requests waiting while the system is changing mode
			if(inChangeState() && this.governModes){
				thisThreadInfo.reasonForBlockage = BLOCKED_FOR_CHANGE_STATE;
				return false;
			}
			// If in R/O mode, don't allow any write activity
			if (inReadMode()) {
                if(commandDoesWrites(thisThreadInfo.commandName)){
                	// it's a command that does some writing
                	thisThreadInfo.reasonForBlockage = BLOCKED_FOR_READONLY;
                	return false;
                }
            }
						
			// In admin mode only commands flagged as needing admin mode pass. This check and the
			// change-state check are skipped when governModes is false.
			if(inAdminMode() && (!commandNeedsAdminMode(thisThreadInfo.commandName)) && this.governModes){
                	// it's a command that doesn't need admin mode
                	thisThreadInfo.reasonForBlockage = BLOCKED_FOR_ADMIN;
                	return false;
            }			
		
			// if the command wants access to a handle that's already in use, don't let it run
			if(this.b.getEnableAffectedHandles()){
				Set<DSHandle>myAffectedHandlesRead = thisThreadInfo.affectedHandlesRead;
				Set<DSHandle>myAffectedHandlesWrite = thisThreadInfo.affectedHandlesWrite;
				// Handle exclusion applies only when the command has declared both a non-empty
				// read set and a non-empty write set.
				if((myAffectedHandlesRead!= null) && (!myAffectedHandlesRead.isEmpty()) &&
					(myAffectedHandlesWrite != null) && (!myAffectedHandlesWrite.isEmpty())){
					if(commandDoesWrites(thisThreadInfo.commandName)){
						// a writer is blocked by any runner that writes what it reads,
						// or that reads or writes what it writes
						for(int i=0;i<this.governedRunners.size();i++){
							governedThreadInfo nextThread = this.governedRunners.get(i);
							Iterator readIter = myAffectedHandlesRead.iterator();
							while(readIter.hasNext()){
								DSHandle nextHandle = (DSHandle)(readIter.next());
								if(nextThread.affectedHandlesWrite.contains(nextHandle)){
									thisThreadInfo.reasonForBlockage = BLOCKED_FOR_HANDLE;
									return false;
								}
							}
							for(DSHandle nextHandle : myAffectedHandlesWrite){
								if(nextThread.affectedHandlesRead.contains(nextHandle) ||
									nextThread.affectedHandlesWrite.contains(nextHandle)){
									thisThreadInfo.reasonForBlockage = BLOCKED_FOR_HANDLE;
									return false;
								}
							}
						}
					}
					else{
						// we only read.  So it's okay if some runners want to read, but not if they write
						for(int i=0;i<this.governedRunners.size();i++){
							governedThreadInfo nextThread = this.governedRunners.get(i);
							if(commandDoesWrites(nextThread.commandName)){
								// we don't care if these are reading, so we only need to search for whether they'll write
								Iterator readIter = myAffectedHandlesRead.iterator();
								while(readIter.hasNext()){
									DSHandle h = (DSHandle)(readIter.next());
									if(nextThread.affectedHandlesWrite.contains(h)){
										thisThreadInfo.reasonForBlockage = BLOCKED_FOR_HANDLE;
 										return false;
									}
								} // For All Handles that this Waiter Intends to Read...
							} // If a particular thread will write...
						} // For all governedRunners...
					} // If we're only going to read...
				} // If we've declared what we'll be affecting...
			} // If we're going to consider handle use
			// --------------End HANDLE EXCLUSION CHECKS-----------------------------------
	        					
			
			// if this command must run alone and it's not the only runner...
			if(!mustRunAlone(thisThreadInfo.commandName)){
				for(int i=0;i<this.governedRunners.size();i++){
					governedThreadInfo nextThread = this.governedRunners.get(i);
					if(mustRunAlone(nextThread.commandName) && (!eventQueueIsFull())){
						// not allowed to run because someone must run alone
						thisThreadInfo.reasonForBlockage = BLOCKED_FOR_EXCLUSIVITY;
						return false;
					}
				}
			} // end if this thread doesn't need to run alone
			else{
				// thisThreadInfo's command needs to run alone
				// the only time you'd let it run is if nothing else is running
				if(eventQueueIsFull()){
					thisThreadInfo.reasonForBlockage = BLOCKED_FOR_EVENT_QUEUE;
					return false;
				}
				if(this.governedRunners.size()>0){
					// there's something running, so we'd better not let something that needs to run alone run now
					thisThreadInfo.reasonForBlockage = BLOCKED_FOR_EXCLUSIVITY;
					return false;
				}
			}

			// only one command of each one-at-a-time set may run at once
			ArrayList<HashSet<String>> oneAtATimeCommandSets = DSAPICommand.getOneAtATimeCommandSets();
			for(HashSet<String> oneAtATimeCommands : oneAtATimeCommandSets){
				if(oneAtATimeCommands.contains(thisThreadInfo.commandName)){
					for(int i=0;i<this.governedRunners.size();i++){
						governedThreadInfo nextThread = this.governedRunners.get(i);
						if(oneAtATimeCommands.contains(nextThread.commandName)
								&& nextThread.theThread != thisThreadInfo.theThread){
							thisThreadInfo.reasonForBlockage = BLOCKED_FOR_ONE_AT_A_TIME;
							return false;
						}
					}
				}
			}

			// don't let two commands change the same user or group at once
			if(thisThreadInfo.affectedPrincipals != null && !thisThreadInfo.affectedPrincipals.isEmpty()){
				for(int i=0;i<this.governedRunners.size();i++){
					governedThreadInfo nextThread = this.governedRunners.get(i);
					Iterator principalIter = thisThreadInfo.affectedPrincipals.iterator();
					while(principalIter.hasNext()){
						DSHandle nextAffectedPrincipal = (DSHandle)(principalIter.next());
						if(nextThread.affectedPrincipals.contains(nextAffectedPrincipal)){
							thisThreadInfo.reasonForBlockage = PRINCIPAL_IN_USE;
							return false;
						}
					}
				}
			}

			// UI and long-lived sessions, and event consumers while the event queue is full, skip the checks below
			if(!this.userSession(thisThreadInfo.sessionID) &&
                   (!this.longLivedSession(thisThreadInfo.sessionID)) &&
                   (!eventQueueIsFull() || !isEventConsumerSession(thisThreadInfo.sessionID))){
				// keep commands that load the event consumers waiting while the event queue is filling
				if(!this.userSession(thisThreadInfo.sessionID) &&
	                   (!this.longLivedSession(thisThreadInfo.sessionID)) &&
	                   (!isEventConsumerSession(thisThreadInfo.sessionID)) &&
						(this.commandStressesEventConsumers(thisThreadInfo.commandName) || this.commandTriggersEvents(thisThreadInfo.commandName))
								&& eventQueueIsFilling()
				){
					thisThreadInfo.reasonForBlockage = BLOCKED_FOR_EVENT_QUEUE;
					return false;				
				}
				
				// These checks apply only while a UI session counts as active. The first holds
				// when regular runners reach the throttle: with a throttle of 3, a fourth regular
				// command waits once 3 are running. The second holds a command until it has waited
				// getLongestBlockingTime ms since its startTime.
				if(
				  (userSessionsThatCount() && /* if there are any UI connected that might be using the server... */ 
						(this.regularSessionCount() > this.b.getRegularRunnerThrottle() - 1) /* and we've exceeded the throttle */
				  ) /* ... or ... */
					||
	   			  (userSessionsThatCount() && /* if there are any UI connected that might be using the server... */
	   					(System.currentTimeMillis() - thisThreadInfo.startTime < this.b.getLongestBlockingTime()) /* and this command hasn't waited its longest blocking time yet */
	   			  )
	   			) { /* ... then wait until your command's turn */
						thisThreadInfo.reasonForBlockage = BLOCKED_FOR_USER;
						return false;						
				}

				// if this is a background app thread and there are other background app threads running already, block it
				if(!this.backgroundSession(thisThreadInfo.sessionID) && this.backgroundSessionCount() > 0){
					thisThreadInfo.reasonForBlockage = BLOCKED_FOR_BACKGROUND;
					return false;
				}
			}
			
			// The index is still valid here because the waiter list cannot change while the lock
			// is held.
			governedWaiters.remove(thisThreadsWaiterIndex);
			thisThreadInfo.threadMayRun = true;
			// Clear any reason left from an earlier failed attempt, so reports do not show a stale
			// blockage for a runner.
			thisThreadInfo.reasonForBlockage = "";
			this.governedRunners.add(thisThreadInfo);
			
			return true;
		}
	}
	private boolean doingChangeState = false;
    /**
     * Sets the change-state flag first, so no new command is admitted. It then polls every 100 ms
     * until the runners drain. One exception applies: when the target state is "Admin", a single
     * runner whose command needs admin mode may stay, so the admin command that asked for the
     * change is not waited on forever. With governModes false it returns immediately. The flag
     * stays set until governorEndChangeState is called.
     */
    private void governorStartChangeState(ServiceStatus ssNewState){
    	// we always need to let admin run.
    	// If we want to change state to a new state, and the requested new state is 'admin', then it's okay
		this.doingChangeState = true;
		while(
			// as long as we're governing modes AND
			this.governModes &&   
			// as long as there's something running governed commands AND
			(this.governedRunners.size()!= 0) &&  
			// ( the number of running things isn't 1 or we're trying to change to a state other than admin or
			//   a command other than admin is running)
			(
				(this.governedRunners.size()!=1)
				|| (!ssNewState.getServiceSystemState().equals("Admin"))
				|| (!commandNeedsAdminMode(this.governedRunners.get(0).commandName))
			)
		){
			try{
				Thread.sleep(100);
			}
			catch(Exception ignore){}
		}
    }
    private void governorEndChangeState(){
		this.doingChangeState = false;
    }
    private boolean inChangeState(){
    	return this.doingChangeState;
    }
    private memoryChecker memCheckThread = null;
	/**
	 * The checker thread is created and started on the first call only. Its free-memory percentage
	 * and post-GC wait are read from the bean at that moment, and later changes to the bean do not
	 * reach it.
	 */
	private boolean worryAboutMemory(){
	    // if there isn't a memory checking thread, start one
		if(memCheckThread == null){
			memCheckThread = new memoryChecker(this,
					this.b.getRequiredPercentFreeMemory(),
					this.b.getWaitAfterGCms());
			memCheckThread.start();
		}
        return memCheckThread.worryAboutMemory();
	}
	private boolean commandDoesWrites(String commandName){
		return(DSAPICommand.commandDoesWrites(commandName));
	}
	private boolean commandTriggersEvents(String commandName){
		return(DSAPICommand.commandTriggersEvents(commandName));
	}
	private boolean commandStressesEventConsumers(String commandName){
		return(DSAPICommand.commandStressesEventConsumers(commandName));
	}
	private boolean commandNeedsAdminMode(String commandName){
		return(DSAPICommand.commandNeedsAdminMode(commandName));		
	}
	private boolean mustRunAlone(String commandName){
		return(DSAPICommand.mustRunAlone(commandName));
	}
	public static ArrayList<HashSet<String>> getOneAtATimeCommandSets(){
	    return DSAPICommand.getOneAtATimeCommandSets();
	}
    static{
        uiAppNames.add("Amber");
        uiAppNames.add("AttendedApp");
	}
    private static Set<String> longLivedAppNames = new HashSet<String>();
    static{
        longLivedAppNames.add("Amber-Long-Lived");
        longLivedAppNames.add("DSServer-Long-Lived");
    }
    private static Set<String> eventConsumerAppNames = new HashSet<String>();
    static{
        eventConsumerAppNames.add("NXIndexService");
        eventConsumerAppNames.add("AutoClassifyService");
        eventConsumerAppNames.add("Subscription");        
        eventConsumerAppNames.add("IndexServer");       
        eventConsumerAppNames.add("Event-Consumer");       
    }
    private Map<Long,Long> activeUISessions = new HashMap<Long,Long>();
    private Map<Long,DSHandle> activeSessionUsers = new HashMap<Long,DSHandle>();
    private Map<Long,Long> activeSessionStartTimes = new HashMap<Long,Long>();
    private Set<Long> longLivedSessions = new HashSet<Long>();
    private Set<Long> eventConsumerSessions = new HashSet<Long>();
	/**
	 * Every session is recorded in activeSessionUsers. It is also classed by the first name set
	 * that holds applicationName, checked in the order UI, long-lived, event consumer. Names must
	 * match exactly, and a null name joins no class.
	 */
	private void addAppSession(long sessionID, String applicationName, DSHandle userHandle){
        Long id = new Long(sessionID);
		synchronized(this.governedWaiters){
            this.activeSessionUsers.put(id,userHandle);
            if((applicationName != null) && uiAppNames.contains(applicationName)){
                // The start time also seeds the last-activity time, so a new UI session counts as
                // active right away.
                this.activeUISessions.put(id,new Long(System.currentTimeMillis()));
                this.activeSessionStartTimes.put(id,new Long(System.currentTimeMillis()));
                		if(this.b.getEnableGovernorLogging()){
                    logger.debug("BackendServerImpl.addAppSession: add this user " + userHandle +
                                " as this sessionID " + sessionID + " on behalf of this application: " + applicationName);
                		}
            }
            else if((applicationName != null) && longLivedAppNames.contains(applicationName)){
                this.longLivedSessions.add(id);
                if(this.b.getEnableGovernorLogging()){
                    logger.debug("BackendServerImpl.addAppSession: add this long-lived user " + userHandle +
                            " as this sessionID " + sessionID + " on behalf of this application: " + applicationName);
                }
            }
            else if((applicationName != null) && eventConsumerAppNames.contains(applicationName)){
                this.eventConsumerSessions.add(id);
                if(this.b.getEnableGovernorLogging()){
                    logger.debug("BackendServerImpl.addAppSession: add this event consumer user " + userHandle +
                            " as this sessionID " + sessionID + " on behalf of this application: " + applicationName);
                }
            }
            else{
                if(this.b.getEnableGovernorLogging()){
                    logger.debug("BackendServerImpl.addAppSession: Didn't add this anonymous user " + userHandle +
                            " as this sessionID " + sessionID + " on behalf of this application: " + applicationName);
                }
            } // if this isn't a UI user
		} //synchronized
	}
	/**
	 * When a UI session leaves, the governor re-evaluates waiters, since commands held for UI
	 * users may now run. Other session kinds do not trigger this.
	 */
	private void removeAppSession(long sessionID)throws DSException{
        Long id = new Long(sessionID);
	    synchronized(this.governedWaiters){
            if(this.b.getEnableGovernorLogging()){
                logger.debug("BackendServerImpl.removeAppSession: removing this user " + this.activeSessionUsers.get(new Long(sessionID)) + " of this sessionID " + sessionID);
            }
			this.activeSessionUsers.remove(id);
			if(this.activeUISessions.containsKey(id)){
				this.activeUISessions.remove(id);
				this.activeSessionStartTimes.remove(id);
                this.decideWhoToRun();	
			}
			else if(this.longLivedSessions.remove(id)) {
                if(this.b.getEnableGovernorLogging()){
                    logger.debug("BackendServerImpl.removeAppSession: removing this long-lived sessionID " + sessionID);
                }
			}
			else if(this.eventConsumerSessions.remove(id)) {
				if(this.b.getEnableGovernorLogging()){
					logger.debug("BackendServerImpl.removeAppSession: removing this event-generating sessionID " + sessionID);
				}
			}
			else{
                if(this.b.getEnableGovernorLogging()){
                    logger.debug("BackendServerImpl.removeAppSession: didn't need to remove this non-UI, non-long-lived, non-event-consumer sessionID " + sessionID);
                }				
			}
		} // synchronized
	}
    private boolean isEventConsumerSession(long sessionID){
        return eventConsumerSessions.contains(new Long(sessionID));
    }
	/**
	 * This reads activeUISessions without taking the lock itself. Callers in the governor already
	 * hold it.
	 */
	protected boolean userSession(long sessionID){
		return activeUISessions.containsKey(new Long(sessionID));
	}
	private boolean userSessionsThatCount(){
		// A quick empty check before taking the lock. It avoids locking on the common path with no
		// UI users.
		if(this.activeUISessions.size() == 0){
		    return false;
        }
        synchronized(this.governedWaiters){
            long currentTime = System.currentTimeMillis();
            // A UI session counts if it finished a command within getUIPatienceTime ms. It also
            // counts if one of its commands has been running for less than
            // getUserSessionDemotionDuration ms. After that it is treated like other sessions.
            for (Long lastTimeItRanL : this.activeUISessions.values()) {
                if ((currentTime - lastTimeItRanL) < this.b.getUIPatienceTime()) {
                    return true;
                }
            }
            for(int i=0;i<this.governedRunners.size();i++){
                // did a UI session start a command recently?
                governedThreadInfo nextThreadInfo = this.governedRunners.get(i);
                if(!this.userSession(nextThreadInfo.sessionID)){
                    continue;
                }
                if((currentTime - nextThreadInfo.startTime) < this.b.getUserSessionDemotionDuration()){
                    return true;
                }
            }
            return false;
        }
	}
	/**
	 * Counts runners that are neither UI nor background sessions. This is the count compared
	 * against the regular-runner throttle.
	 */
	private int regularSessionCount() {
		synchronized(this.governedWaiters){
			int regular = 0;
			for (int i = 0; i < this.governedRunners.size(); i++) {
				governedThreadInfo nextThreadInfo = this.governedRunners.get(i);
                if((!this.userSession(nextThreadInfo.sessionID)) &&
                        (!this.backgroundSession(nextThreadInfo.sessionID))){
                    regular++;
                }
			}
			return regular;
		}
	}
    /**
     * Refreshes the last-activity time that userSessionsThatCount compares against the patience
     * time.
     */
    private void registerUserCompleteTime(long sessionID,long currentTime){
        synchronized(this.governedWaiters){
            this.activeUISessions.put(new Long(sessionID),new Long(currentTime));
        }
    }
	private boolean longLivedSession(long sessionID){
		synchronized(this.governedWaiters){
			return longLivedSessions.contains(new Long(sessionID));			
		}
		
	}
	private int backgroundSessionCount(){
		return 0;
	}
	private boolean backgroundSession(long sessionID){
		return false;
	}
	private boolean inReadMode() {
		return this.state.equals("Running")
				&& this.mode.equals("ReadOnly");
	}
	private boolean inReadWriteMode() {
		return this.state.equals("Running")
				&& this.mode.equals("ReadWrite");
	}
	private boolean inAdminMode() {
		return this.state.equals("Running")
				&& this.mode.equals("Admin");
	}
	/**
	 * The queue counts as full when any emitter's queued count plus the full margin exceeds its
	 * limit. For example, 95 queued, a margin of 10 and a limit of 100 gives 105 > 100, so the
	 * queue is full. Iterating the emitters is retried up to 5 times if it throws. After 5
	 * failures the emitters are treated as not full, but the held-handle count below is still
	 * checked.
	 */
	private boolean eventQueueIsFull(){
		int gotAllExceptions = 5;
		Exception iWentCrazy = null;
		while(gotAllExceptions != 0){
			try{
			    for(DSBlockingQueueEmitter nextEmitter : this.emitters.values()){
				    if((nextEmitter.getQueuedEventCount() + this.b.getGovernorEventFullMargin()) > nextEmitter.getQueueLimit()){
				        return true;
				    }
			    }
				break;
			}
			catch(Exception ie){
				logger.info("eventQueueIsFull: got this exception seeing if an event queue is full.  This is completely recoverable 5 times, so this logging line is just information and not reason to report a problem: " + ie.getClass().getName() + " with message " + ie.getMessage());
			    gotAllExceptions--;
			    iWentCrazy = ie;
			}
		}
		if(gotAllExceptions == 0){
			logger.info("eventQueueIsFull: This may really be a problem with the event emitters: " + iWentCrazy.getClass().getName() + " with message " + iWentCrazy.getMessage());
			logger.info("eventQueueIsFull: I'm going to pretend that the queue is okay and let this command run");
		}
		// the queue also counts as full when the events hold too many handles
		int totalHandleCount = 0;
		try{
			totalHandleCount = this.getTotalEventHandleCount();
		}
		catch(DSException ex){
			logger.info("eventQueueIsFull: got this exception computing the event queue's held handle count: " + ex.getClass().getName() + " with this message: " + ex.getMessage());
			ex.printStackTrace();				
		}
		// If the handle count cannot be read, it stays 0. The queue then counts as full only when
		// the bean's block-at count is 0 or less.
		return (totalHandleCount >= this.b.getEmitAndBlockBlockAtHandleCount());
	}
	/**
	 * Same retry logic as eventQueueIsFull, but it uses the block-writer margin. The result is
	 * false whenever no emitter exceeds its limit or all 5 attempts fail.
	 */
	private boolean eventQueueIsFilling(){
		int gotAllExceptions = 5;
		Exception iWentCrazy = null;
		while(gotAllExceptions != 0){
			try{
			    for(DSBlockingQueueEmitter nextEmitter : this.emitters.values()){
				    if((nextEmitter.getQueuedEventCount() + this.b.getGovernorEventBlockWriterMargin()) > nextEmitter.getQueueLimit()){
				        return true;
				    }
				}
				break;
			}
			catch(Exception ie){
				logger.info("eventQueueIsFilling: got this exception seeing if an event queue is full.  This is completely recoverable 5 times, so this logging line is just information and not reason to report a problem: " + ie.getClass().getName() + " with message " + ie.getMessage());
			    gotAllExceptions--;
				iWentCrazy = ie;
			}
		}
		if(gotAllExceptions == 0){
			logger.info("eventQueueIsFilling: This may really be a problem with the event emitters: " + iWentCrazy.getClass().getName() + " with message " + iWentCrazy.getMessage());
			logger.info("eventQueueIsFilling: I'm going to pretend that the queue is okay and let this command run");
		}
		// there's no check for too many held handles here
		return false;
	}
	@Override
	public governorDiagnosticReport getGovernorDiagnosticReport() throws DSException{
		// The report is built from the governor's own collections, not under the governor lock.
		return new governorDiagnosticReport(this.blockedCommandReport,
				this.governedWaiters,
				this.governedRunners,
				this.activeUISessions,
				this.activeSessionUsers,
				this.activeSessionStartTimes);
		
	}
	@Override
	public DSIngesterStats getIngesterStats()throws DSException{
	    return this.ingesterService.getIngesterStats();
	}
	public ContentStoreStats getContentStoreStats()throws DSException{
	    return this.contentStore.getStats();
	}
	public String getContentStoreSizes()throws DSException{
		return this.contentStore.getContentStoreSizes();
	}
}
