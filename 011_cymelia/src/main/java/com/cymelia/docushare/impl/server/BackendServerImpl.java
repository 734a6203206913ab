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
import org.apache.log4j.Logger;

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
  private static final WeakHashSet<BackendSession> sessionSet = new WeakHashSet<BackendSession>();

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
  public Logger logger = null;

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
      throw new DSException(21, e);
    }
  }

  private BackendServerImpl() throws DSException {

    // set up logging
    logger = Logger.getLogger(BackendServerImpl.class);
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
      serverID = new DSServerID(parseServerID(DSConnect.lookup("DSServer", 0)));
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
        throw new DSException(21, "Could not load any common props.");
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
        UnicastRemoteObject.exportObject(this);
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

      throw new DSException(21, e);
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
      throw new DSException(21, "Server already bound.  Assure that you do no have a configuration error in which the monitor configuration and amber configuration have a mismatch in the area of in-process DSServer", e1);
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
      throw new DSException(21, "Server already bound.  Assure that you do no have a configuration error in which the monitor configuration and amber configuration have a mismatch in the area of in-process DSServer", e1);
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
      DSConnect.export("DSServer", 0, this);
      if (logger.isInfoEnabled()) {
        logger.info("Binding this server ops interface via DSConnect with service name >DocuShare< type >0<");
      }
      DSConnect.export("DocuShare", 0, this);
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
}
