/*
 * Runs the server side as a single shared instance. Construction loads the server, common and MIME
 * settings, starts an expiry watcher and an access tracker, and binds this object and two config
 * proxies into the RMI registry. It then connects content storage, notification, the database,
 * authentication and directory services, and leaves the state at "Initialized". The monitor must
 * then call startService to bind the operational address and reach "Running". The state and mode
 * fields decide which config writes are allowed, and the session factories share the session set,
 * the guest-login lists and a membership cache, while class and link descriptors are cached in
 * static maps.
 */
package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.DSAdminPrivilegeException;
import com.cymelia.docushare.DSAuthenticationException;
import com.cymelia.docushare.DSBadStateException;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSLicenseException;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.authentication.AuthenticationException;
import com.cymelia.docushare.authentication.AuthenticationFactory;
import com.cymelia.docushare.authentication.AuthenticationServer;
import com.cymelia.docushare.authentication.AuthenticationService;
import com.cymelia.docushare.config.ConfigLocatorFactory;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.content.ContentStore;
import com.cymelia.docushare.content.ContentStoreFactory;
import com.cymelia.docushare.conversion.ConversionException;
import com.cymelia.docushare.conversion.ConversionFactory;
import com.cymelia.docushare.conversion.ConversionServer;
import com.cymelia.docushare.db.Database;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.db.DbClass;
import com.cymelia.docushare.db.DbClassLabels;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbFactory;
import com.cymelia.docushare.db.DbLinkDesc;
import com.cymelia.docushare.db.DbMembership;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.directory.DirectoryFactory;
import com.cymelia.docushare.directory.DirectoryServer;
import com.cymelia.docushare.directory.DirectoryService;
import com.cymelia.docushare.directory.DomainTable;
import com.cymelia.docushare.directory.impl.DomainTableImpl;
import com.cymelia.docushare.event.DSConfigEvent;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSLoginEvent;
import com.cymelia.docushare.event.impl.DSEventAdapter;
import com.cymelia.docushare.event.impl.DSEventListener;
import com.cymelia.docushare.impl.BackendServer;
import com.cymelia.docushare.impl.BackendSession;
import com.cymelia.docushare.impl.util.DSCategory;
import com.cymelia.docushare.impl.util.DSHostID;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSPriority;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.license.DSLicense;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.MonitorException;
import com.cymelia.docushare.monitor.MonitorServiceControl;
import com.cymelia.docushare.monitor.ServiceStatus;
import com.cymelia.docushare.notification.DSResourceEvent;
import com.cymelia.docushare.notification.NotificationException;
import com.cymelia.docushare.notification.NotificationFactory;
import com.cymelia.docushare.notification.NotificationServer;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.property.DSBooleanPropDesc;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.search.SearchFactory;
import com.cymelia.docushare.search.SearchServer;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.Naming;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Category;
import org.apache.log4j.Priority;

/**
 * Serves three roles through one object: the remote backend server, the IConfigurable that edits
 * server properties, and the DSService the monitor drives. All three are bound in the constructor,
 * and the operational binding happens later in startService.
 */
public class BackendServerImpl
    extends AbstractBackendImpl
    implements BackendServer, IConfigurable, DSService
{
    /**
     * The <code>Database</code> handle the server uses for database operations
     */
    Database db;

    /**
     * The <code>ContentStore</code> handle the server uses for content storage operations
     */
    ContentStore contentStore;

    /**
     * The <code>NotificationServer</code> for notification
     */
    NotificationServer notificationServer;

    /**
     * The <code>ConversionServer</code> for server conversions
     */
    ConversionServer conversionServer = null;

    /**
     * The <code>SearchServer</code> for searching
     */
    SearchServer searchServer = null;

    /** The <code>MonitorServiceControl</code> to the monitor */
    MonitorServiceControl monitor = null;

    /** A <code>Map</code> of the classes in the database. */
    public static Map classes = null;

    /** A <code>Map</code> of the links in the database. */
    public static Map links = null;

    /**
     * Built from the host ID in the constructor. It drives equals and hashCode, and
     * createSession(DSCredential) checks it so that it only accepts credentials issued by this
     * server.
     */
    private final DSServerID serverID;

    /** Record of sessions this server manages */
    private static final WeakHashSet sessionSet = new WeakHashSet();
    /**
     * Caches each principal's membership by handle. Entries are added lazily by getMembership and
     * are dropped only by resetMemberships, so a cached entry outlives any change made to the
     * database.
     */
    private Map memberships = Collections.synchronizedMap(new HashMap());

    /**
     * Guest sessions opened by the no-argument createSession. An entry is removed when its session
     * is released or when createCredential moves it to the short-lived list.
     */
    private ArrayList longLivedLogins = null;
    /**
     * Guest entries keyed by credential hash, which can expire. canAddLogin purges expired entries
     * only when the cheap size checks cannot decide.
     */
    private ArrayList shortLivedLogins = null;
    /**
     * Static lock that every change to either guest list takes, so both lists are guarded
     * together.
     */
    private static Boolean listSynchronizer = new Boolean(true);
    /**
     * Floor for guestLimit, applied whenever the license limit is read.
     */
    private static final int guestMin = 5;
    /**
     * Concurrent guest-login limit taken from the license. A value of 65535 or more turns off
     * guest tracking in both guest paths of createSession.
     */
    private int guestLimit = guestMin;
    /**
     * Counts guest logins refused for lack of room. getGuestLimitExceededCount reports it, and
     * nothing resets it.
     */
    private int guestLimitExceeded = 0;

    /**
     * True when the system has expired - that the license has run out
     */
    private boolean expired = true;

    /**
     * Watches the time for expiration and shutdown of system.
     */
    private ExpirationWatcher watcher = null;

    /**
     * The access data tracker.
     */
    private AccessTrackerThread accessTracker = null;

    /**
     * Server properties.
     */
    private DSServerPropertyBean b = new DSServerPropertyBean();

    /**
     * Common properties.
     */
    private DSCommonPropsBean commonPropsBean = new DSCommonPropsBean();

    /**
     * Mime types.
     */
    private MimeTypesBean mimeBean = null;

    /**
     * Created in the constructor at DEBUG level, then re-levelled from the server properties once
     * they load.
     */
    public DSLogger logger = null;

    /**
     * Singleton set by getInstance. Static helpers such as renameSystemDomain act on it, and
     * getSearchServer passes it to the search factory.
     */
    private static BackendServerImpl theInstance;

    /**
     * Used to keep up with service behavior
     */
    private String state = "Unknown";
    /**
     * Operating mode that startService and changeState copy from a ServiceStatus. The strings
     * "ReadWrite", "ReadOnly" and "Admin" select which operations the mode checks allow.
     */
    private String mode = "ReadWrite";

    /**
     * Counts releaseConnection calls. The check `releaseCount++ >= 10` first passes on the 11th
     * call, then the counter resets to 0, so the database-limit check runs once per 11 releases.
     */
    private int releaseCount = 0;
    /**
     * Caps the database-limit warning. It only increments when the limit is exceeded, because of
     * the short-circuit, and the warning fires while it reads 0 through 9, so at most 10 warnings
     * are sent.
     */
    private int timesISaidThis = 0;
   
    /**
     * Creates the singleton lazily under the class lock. If construction throws, theInstance stays
     * null and the failure surfaces as code 21, so a later call attempts construction again.
     */
    public static synchronized BackendServerImpl getInstance()
	throws DSException
    {
	if (theInstance != null) {
	    return theInstance;
	}
	else {
	    try {
		theInstance = new BackendServerImpl();
		return theInstance;
	    } 
	    catch( Exception e ) {
		throw new DSException( 21, e );
	    }
	}
    }

    /**
     * Create a third-tier server for the application, and start rmi.
     */
    private BackendServerImpl()
        throws DSException
    {
	// Starts at DEBUG so the start-up steps are logged before the configured level is known.
	// setLogLevel applies the property value after the server properties load.
	logger = (DSLogger) DSLogger.getInstance( BackendServerImpl.class );
	logger.setLevel( DSPriority.DEBUG );
	Category root = logger.getRoot();
	Enumeration appenders = root.getAllAppenders();
	// If the root logger has no appenders, log4j's basic console setup is installed so the
	// messages go somewhere.
	if ( !appenders.hasMoreElements() ) {
	    BasicConfigurator.configure();
	}
     
	// A null range makes isExpired read the license dates. The mode checks then use this flag
	// until setExpired changes it.
	expired = isExpired(null);
	// The install system property is required, and without it the process exits with status -1
	// before any service is bound.
	if ( System.getProperty( "com.cymelia.docushare.install" ) == null ) {
	    logger.fatal("HOLD THE WORLD!!!!!.  The System property 'com.cymelia.docushare.install' isn't SET!!!!");
	    System.exit(-1);
	}
	    
	DSHostID idObj = new DSHostID();
	String idString = idObj.getHostID();
	serverID = new BackendServerID( idString );

	    
        try {

	    // The watcher receives the license's effective range and a reference to this server.
	    // licenseChanged later updates that range in place.
	    Date[] range = getEffectiveDate();
	    watcher = new ExpirationWatcher(range[0],range[1], this);
	    watcher.start();
  	    longLivedLogins = new ArrayList();
	    shortLivedLogins = new ArrayList();
	    guestLimitExceeded = 0;
	    // The license limit is raised to the floor if needed. For example, a license limit of 2
	    // gives 5, and a limit of 100 stays 100.
	    guestLimit = getLimit(18L);
	    if (guestLimit < guestMin)
		guestLimit = guestMin;
	    if (logger.isDebugEnabled())
		logger.debug("BackendServerImpl initial guest limit = "+guestLimit);
	    
            String configFileName
		= DSUtil.getConfigLocation( "DSServerProperties.properties" );

	    // Load individual system props
            b.load(configFileName);
	    // I need to set this in the logger, irrespective of the common props.
	    setLogLevel(logger,b.getLogLevel());
	    // The package-wide category gets the same level as this logger, so other loggers under the
	    // package follow the server property.
	    DSCategory loggerAll = (DSCategory)DSCategory.getInstance("com.cymelia.docushare");
	    loggerAll.setPriority(Priority.toPriority(b.getLogLevel()));


	    // Load system's common props
	    String commonConfigFileName = DSUtil.getConfigLocation( "DSCommon.properties" );
	    // Returns one file, or with the licensed module several matching files. Each file loads
	    // into the same bean, and a file that fails is logged and skipped. Start-up aborts only if
	    // none of the files loaded.
	    String[] beanFiles = getCommonBeanFiles(commonConfigFileName);
	    int loaded=0;
	    for (int i=0; i < beanFiles.length; i++) {
		if (logger.isDebugEnabled())
		    logger.info("About to load this common props file: "+beanFiles[i]);
		try {
		    commonPropsBean.load(beanFiles[i]);
		    loaded++;
		}
		catch (Exception e1) {
		    logger.info("Server initialization: Failed loading "+beanFiles[i]+", continuing to remaining files.");
		}
	    }
	    if (loaded == 0) {
		logger.fatal("Server init problem, could not load any common props.");
		throw new DSException(
			      21,
			      "Could not load any common props.");
	    }


	    // Load mime types
	    String className = "com.cymelia.docushare.impl.server.XMLMimeTypesPropertyDatastoreImpl";
	    // The MIME store implementation is created by reflection from its class name, and the same
	    // construction is repeated in setMimeTypesConfig.
	    IMimeTypesPropertyDatastore store
		= (IMimeTypesPropertyDatastore)Class.forName(className).newInstance();
	    String mimeConfigFileName = DSUtil.getConfigLocation( "MimeTypes.xml" );
	    mimeBean = store.getMimeTypesBean( mimeConfigFileName );


	    // The tracker takes its flush interval, enabled operations, retention days and capture
	    // switch from the server properties. setConfig pushes new values to it later.
	    accessTracker = new AccessTrackerThread(b.getAccessFlushEveryMS(),
						    b.getEnabledAccessOps(),
						    b.getNumberOfAccessDaysToKeep(),
						    b.getEnableAccessDataCapture(), this);
	    accessTracker.start();


	    // This object is exported before any Naming.bind below publishes it.
	    this.exportObject();
	    // Get the ServiceLocator.  This will give us the address we need for binding.
	    ServiceLocator serviceLocator
		= ConfigLocatorFactory.createServiceLocator( new Properties() );

	    // Bind myself under my IConfigurable address
	    String configURL
		= serviceLocator.getAddress( "DSServer",
					     2 );
	    if ( logger.isInfoEnabled() ) {
	      logger.info( "Binding this server's IConfigurable under this name: "+configURL );
	    }
	    // Naming.bind fails when the name is already taken, and that failure is turned into a
	    // fatal DSException with code 21.
	    try {	    
		Naming.bind( configURL , this );
	    }
	    catch (Exception e) {
		logger.fatal("Server already bound.  Assure that you do no have a configuration error in which the monitor configuration and amber configuration have a mismatch in the area of in-process DSServer");
		throw new   DSException(
					21,
					"Server already bound.  Assure that you do no have a configuration error in which the monitor configuration and amber configuration have a mismatch in the area of in-process DSServer",
					e);
	    }

	    // I am now binding my Common Config IConfigurable so that it will be exported.
	    CommonPropsIConfigurableImpl commonProps = new CommonPropsIConfigurableImpl( this );
	    String commonConfigURL	= serviceLocator.getAddress( "Common", 2 );
	    if ( logger.isInfoEnabled() ) {
		logger.info(
			    "Binding the common config's IConfigurable under this name: "+commonConfigURL );
	    }

	    try {
		Naming.bind( commonConfigURL , commonProps );
	    }
	    catch (Exception e) {
		logger.fatal("Server already bound.  Assure that you do no have a configuration error in which the monitor configuration and amber configuration have a mismatch in the area of in-process DSServer");
		throw new DSException(
				      21,
				      "Server already bound.  Assure that you do no have a configuration error in which the monitor configuration and amber configuration have a mismatch in the area of in-process DSServer",
				      e);
	    }

	    // I am now binding my MimeTypes Config IConfigurable so that it will be exported.
	    MimeTypesIConfigurableImpl mimeProxy = new MimeTypesIConfigurableImpl( this );
	    String mimeConfigURL	= serviceLocator.getAddress( "mimetypes", 2 );
	    if ( logger.isInfoEnabled() ) {
		logger.info(
			    "Binding the Mime config's IConfigurable under this name: "+mimeConfigURL );
	    }
	    try {
		Naming.bind( mimeConfigURL , mimeProxy );
	    }
	    catch (Exception e) {
		logger.fatal("Server already bound.  Assure that you do no have a configuration error in which the monitor configuration and amber configuration have a mismatch in the area of in-process DSServer");
		throw new DSException(
				      21,
				      "Server already bound.  Assure that you do no have a configuration error in which the monitor configuration and amber configuration have a mismatch in the area of in-process DSServer",
				      e);
	    }

	    // "Booting" marks that the config interfaces are reachable but the server is not yet
	    // operational.
	    this.state="Booting";

	
	    // I am now binding my DSService object
	    String dsserviceURL = serviceLocator.getAddress( "DSServer", 1 );
	    if ( logger.isInfoEnabled() ) {
		logger.info( "Binding the main server's DSService impl under this name: "+dsserviceURL );
	    }
	    try {
	     Naming.bind( dsserviceURL , this );
	    }
	    catch (Exception e) {
		logger.fatal("Server already bound.  Assure that you do no have a configuration error in which the monitor configuration and amber configuration have a mismatch in the area of in-process DSServer");
		throw new DSException(
				      21,
				      "Server already bound.  Assure that you do not have a configuration error in which the monitor configuration and amber configuration have a mismatch in the area of in-process DSServer",
				      e);
	    }

	    // The notification server must exist before any login, config or database-limit event is
	    // emitted. The database is chosen by the class name in the server properties.
	    contentStore = ContentStoreFactory.getContentStore();
	    notificationServer = NotificationFactory.createServer(this.getHost());

	    this.db = DbFactory.getDatabase(b.getDBClassname());

	    // Start the authentication service.
	    if (AuthenticationService.getState().equals("Not Running"))
			AuthenticationService.initialize();
	
	    // Start the directory service
	    if (DirectoryService.getState().equals("Not Running"))
	        DirectoryService.initialize();

	    // If no system domain is recorded, the first internal domain that the domain table marks
	    // as system is saved. justUpdateCommonConfig is used here because setCommonConfig needs
	    // "Running" and read-write mode, and the state is still "Booting".
	    if (commonPropsBean.systemDomainName() == null) {
		if (logger.isInfoEnabled())
		    logger.info("Common props needs system domain name update.");
		// Lets update this value.
		DomainTable dt = new DomainTableImpl();
		String[] domainNames = this.getInternalDomainNames();
		for (int i=0; i < domainNames.length; i++) {
		    if (dt.isSystem(domainNames[i])) {
			commonPropsBean.updateSystemDomainName(domainNames[i]);
			try {
			    this.justUpdateCommonConfig(commonPropsBean);
			}
			catch(Exception e) {
			    throw new DSException(e);
			}
			if (logger.isInfoEnabled())
			    logger.info("Successfully updated common props with this system domain name: "+commonPropsBean.systemDomainName());
			// Only the first matching domain is stored, and if none matches the field stays null.
			break;
		    }
		}
	    }

	    // Construction ends at "Initialized", and only startService moves the state to "Running".
	    state="Initialized";

	}
	catch (Exception e) {
	    // Every failure, including the DSExceptions thrown above, is wrapped again with code 21.
	    logger.fatal("Got this exception in BackendServerImpl constructor: "+e.getClass().getName()+" with this message: "+e.getMessage());
	    throw new DSException( 21, e );
	}
    }


    //
    // ServiceControl methods
    //

 
    public boolean startService(String sPassword, ServiceStatus ssStartState)
	throws DSException, MonitorException
    {	
	// A wrong password returns false instead of throwing, and state and mode stay unchanged.
	if (!sPassword.equals( "123" )) {
	    return false;
	}
	
	state="Starting";


	try {
	    // Rebind this server under its operational address.
	    ServiceLocator serviceLocator
		= ConfigLocatorFactory.createServiceLocator( new Properties() );
	    // Naming.rebind replaces any existing entry, so a second startService call binds again
	    // without error.
	    String exportUrl = serviceLocator.getAddress( "DSServer",
							  0 );
	    
	    if ( logger.isInfoEnabled() ) {
		logger.info( "Binding this server under this name: "+exportUrl);
	    }
	    Naming.rebind( exportUrl, this );

	}
	catch( Exception e ) {
	    logger.error("Got this exception in 'startService': "+e.getClass().getName()+" with this message: "+e.getMessage());
	    // On failure the state stays at "Starting" and the mode is not changed.
	    return false; // if this fails, we fail
	}

	// The state is set to "Running" before the mode is taken from the start state, and both are
	// needed for readWriteModeNeeded and adminModeNeeded to return true.
	state="Running";
	mode = ssStartState.getServiceSystemState();
	
	return true;
    }

    public boolean startService(String sPassword, ServiceStatus ssStartState, DSCredential dsCredential )
	throws java.rmi.RemoteException, 
	       com.cymelia.docushare.DSException, 
	       com.cymelia.docushare.monitor.MonitorException {

	//Note that this RMI startService does not care about the credential at this time.
	return startService(sPassword, ssStartState);

    }

    /**
     * Both cached handles are cleared whichever service restarted, and sServiceName is only
     * logged. getSearchServer and getConversionServer rebuild the handles on their next call.
     */
    public boolean serviceRestarted(String sPassword, String sServiceName)
    {
	if (!sPassword.equals("123")) {
	    return false;
	}

	// If the Search Server or the Conversion Server restart, we need to null out our handles so that they
	// get recreated when they are next called.

	searchServer = null;
	conversionServer = null;

	if (logger.isInfoEnabled())
	    logger.info("This service was restarted: "+sServiceName);
	return true;
    }

    /**
     * Returns true as soon as the cleanup thread starts, so completion of the cleanup is not
     * reported to the caller.
     */
    public boolean stopService(String sPassword)
	throws java.rmi.RemoteException, com.cymelia.docushare.DSException,
	       com.cymelia.docushare.monitor.MonitorException {

	if (!sPassword.equals("123"))
	    return false;

	if (logger.isInfoEnabled())
	    logger.info("BackendServerImpl.stopService: called");
	
	// The cleanup runs on its own thread so this call returns right away.
	BackendServerCleanup besc = new BackendServerCleanup();
	Thread tBESC = new Thread(besc);
	tBESC.start();

	return true;
    }        

    /**
     * Unlike startService, a wrong password here throws code 16. The watcher and tracker are shut
     * down before the process exits with -1.
     */
    public void killService(String sPassword) 
	throws java.rmi.RemoteException, com.cymelia.docushare.DSException,
	       com.cymelia.docushare.monitor.MonitorException {

	if (!sPassword.equals("123")) {
	    throw new DSException( 16 );
	}


	// shut down non daemon threads, then exit.

	watcher.shutdown();
	accessTracker.shutdown();
	System.exit(-1);
    }


    /**
     * Pausing is not supported, and canPause reports the same.
     */
    public boolean pauseService(String sPassword)
	throws java.rmi.RemoteException, com.cymelia.docushare.DSException,
	       com.cymelia.docushare.monitor.MonitorException {

	return false;
    }

    /**
     * Reports the current state and mode fields as they stand, whatever they are at the moment of
     * the call.
     */
    public ServiceStatus statusService(String sPassword)
	throws java.rmi.RemoteException, com.cymelia.docushare.DSException,
	       com.cymelia.docushare.monitor.MonitorException {

	if (!sPassword.equals("123")) {
	    throw new DSException( 16 );
	}

	//Assume this server is up as soon as we're asked, thereby validating
	//that the machine is up.
	return new ServiceStatus("DSServer",
				 state,
				 mode);

    }


    public boolean canPause(String sPassword)
	throws java.rmi.RemoteException, com.cymelia.docushare.DSException,
	       com.cymelia.docushare.monitor.MonitorException {

	return false;
    }


    /**
     * Changes only the mode, and the lifecycle state is left as it is.
     */
    public boolean changeState(String sPassword, ServiceStatus ssNewState)
	throws java.rmi.RemoteException, 
	       com.cymelia.docushare.DSException,
	       com.cymelia.docushare.monitor.MonitorException {

	if (!sPassword.equals("123")) {
	    return false;
	}
	mode = ssNewState.getServiceSystemState();

	return true;
    }

    
    /**
     * Only handles of class "User" are accepted, and anything else fails with code 14.
     * createCredential may then sync the user with an external directory.
     */
    public DSCredential getCredential(String sPassword, DSHandle userHandle)
	throws java.rmi.RemoteException, com.cymelia.docushare.DSException,
	       com.cymelia.docushare.monitor.MonitorException {


	if (!sPassword.equals("123")) {
	    throw new DSException( 16 );
	}
	
	if (!userHandle.getClassName().equals("User")) {
	    throw new DSException( 14, "This handle on 'getCredential' is invalid: "+userHandle );
	}

	return createCredential(userHandle);
    }
    
    /**
     * Hashing and equality both use serverID, so two instances with the same host ID compare
     * equal.
     */
    public int hashCode() {
	return serverID.hashCode();
    }

    public boolean equals( Object obj ) {
	if ( obj instanceof BackendServerImpl ) {
	    return serverID.equals(((BackendServerImpl) obj).serverID);
	}
	else {
	    return false;
	}
    }

    /**
     * The client's API version string must match exactly, or the call fails with code 1120.
     */
    public void assureAPICompatibility(String clientAPIVersion) 
	throws com.cymelia.docushare.DSException 
    {
	// the client must have been built against this API version
	if ( !clientAPIVersion.equals("04.00.01") ) {
	  throw new DSException( 1120,
	                         "DocuShare server was given an API number of "
		                     +clientAPIVersion+
		                     " but it requires an API version of "
	                         +"04.00.01"
	                         +".  You need to recompile your application against the latest API jar files in order to run with this server");
	}
    }
    

    public String getHost() throws DSException {
	try {
	    return InetAddress.getLocalHost().getHostName();
	} catch ( UnknownHostException e ) {
	    throw new DSException( 18, e.getMessage(), e );
        }
    }


    public DSServerID getID() throws DSException {
        return serverID;
    }

    /**
     * Synchronized pre-increment, so IDs start at 1 and are never reused while the process runs.
     * createCredential(handle, sessionID) relies on 0 never being issued.
     */
    private synchronized long generateSessionID() {
	// wrap around in a billion years!
	return ++sessionIDCount;
    }


    private long sessionIDCount = 0;

    /**
     * Gets a database connection.
     */
    DbConnection getConnection( String comment ) throws DSException {
        // Each caller must hand the connection back through releaseConnection, which also runs the
        // periodic database-limit check.
        return db.getConnection( comment );
    }
    
    /**
     * Releases the database connection.
     */
    void releaseConnection( DbConnection connection )
        throws DSException
    {
    	// Trace: calls 1 to 10 see releaseCount values 0 to 9 and skip the check. Call 11 sees 10,
    	// resets the counter and checks the database limit.
    	if (releaseCount++ >= 10) {
	
		releaseCount = 0;
	    
		// Checking to see if we're over our limit.
		if (connection.databaseLimitExceeded() && timesISaidThis++ < 10)
			try {
			
				// The resource event carries fixed codes and the warning text. It is sent through
				// the notification server set up in the constructor.
				DSResourceEvent event = new DSResourceEvent(this.getID(), 
								16777217, 
								8, 
								false, 
								"Your DocuShare database has reached its limits", 
								"The DocuShare database has reached a point where it is at 95% of legally usable space.  It may begin to fail soon.  You will not be warned again."
								);
				notificationServer.emitEvent(event);
			} 
			catch(NotificationException e) {
				throw new DSException(e);
			}
	}

        // Reached after the periodic check on every call where the notification succeeds or is
        // skipped.
        db.releaseConnection(connection);
    }

    public long getConnectionRequestCount()
        throws DSException
    {
        return db.getConnectionRequestCount();
    }

    /**
     * The search server is created on first use with the singleton. serviceRestarted clears it so
     * the next call makes a new one.
     */
    public SearchServer getSearchServer()
	throws DSException
    {
	if (searchServer == null) {
	    // only create that server if we ever need it!
	    searchServer = SearchFactory.createServer(null, theInstance);
	}
	return searchServer;
    }

    public ConversionServer getConversionServer()
	throws DSException
    {
	// The conversion factory's SPI is installed by reflection each time the handle is rebuilt. A
	// ConversionException becomes a DSBadStateException with code 909, and any other failure
	// becomes code 21.
	if (conversionServer == null) {
	    try {
		ConversionFactory.setConversionFactorySpi((ConversionFactory.ConversionFactorySpi)Class.forName("com.cymelia.docushare.conversion.impl.ConversionFactorySpiImpl").newInstance());
	    }
	    catch(Exception e) {
		if (e instanceof ConversionException) {
		    throw new DSBadStateException(909, "conversion", (ConversionException)e);
		}
		throw new DSException(21, 
				      "DS3 can't initialize the Conversion Factory", 
				      e);
	    }
	    conversionServer = ConversionFactory.createServer("localhost");
	}
	return conversionServer;
    }

    
    public MonitorServiceControl getMonitor() 
	throws DSException         
    { 

	// The monitor is looked up once at its operational address and then cached. A lookup failure
	// prints the stack trace and throws code 28.
	if (monitor == null) {
	    try {
		ServiceLocator serviceLocator = ConfigLocatorFactory.createServiceLocator( new Properties() );
		String monitorRMIName = serviceLocator.getAddress("monitor", 0);
		monitor = (MonitorServiceControl)Naming.lookup(monitorRMIName);
	    }
	    catch( Exception e ) {
		e.printStackTrace();
		throw new DSException(28,
				      "Can't connect to monitor.  Is it running?", e );
	    }

	}

	return monitor; 
    }

    

    /**
     * Opens an anonymous guest session. It requires guest site access, uses the license guest
     * limit unless the limit is at least 65535, registers the session, announces the login and
     * exports the session for remote calls.
     */
    public BackendSession createSession()
	throws DSException, DSInvalidLicenseException
    {
        if (logger.isTraceEnabled()) {
	    logger.trace("createSession - guest");
        }

	// a guest session requires guest site access
	if (!commonPropsBean.getSiteAccess().equalsIgnoreCase("guest")) {
		throw new DSException( 5, "Guest access not allowed.");
	}

	// The ID is drawn before the limit check, so a refused guest login still uses up an ID.
	long sessionID = generateSessionID();

	if (guestLimit < 65535) { // limits at or above 65535 are not tracked
	    synchronized(listSynchronizer) {
		// check the guest license limit
		if (!canAddLogin()) {
		    guestLimitExceeded++;
		    logger.error("BackendServerImpl.createSession: Exceeded limit for concurrent Guest logins.");
		    throw new DSInvalidLicenseException(35, "Exceeded limit for concurrent Guest logins.");
		}
		longLivedLogins.add(new LongLivedLogin(DSUser.guest_handle, sessionID));
	    }
	    if (logger.isDebugEnabled())
		logger.debug("BackendServerImpl.createSession: added longLived guest session ("+sessionID+"), total: "+longLivedLogins.size());
	}

        // The new session goes into sessionSet so that changes to site access can find it and drop
        // it.
        BackendSessionImpl bsession = new BackendSessionImpl(this, sessionID, DSUser.guest_handle );	
	sessionSet.add(bsession);

        // Event failures are logged and ignored, so the session is still returned when
        // notification fails.
        try {
	    emitLoginSucceededEvent(DSUser.guest_handle);
	}
	catch(NullPointerException npe) {
	    logger.error("BackendSessionImpl.createSession(): got a null pointer exception from a call to emitLoginSucceededEvent");
	}
	catch(Exception e) {
	    logger.error("BackendSessionImpl.createSession(): got this exception from a call to emitLoginSucceededEvent: "+e.getClass().getName()+" with this message: "+e.getMessage());
	}
    

        // The session is exported so the client can call it remotely, and an export failure
        // becomes code 28.
        try {
	    bsession.exportObject();
	} catch ( RemoteException e ) {
	    throw new DSException( 28, e );
	}

        if (logger.isTraceEnabled()) {
            logger.trace("end createSession");
        }
        return bsession;
    }
    


    /**
     * Switches an open session to a newly authenticated principal. On any DSException, a
     * login-failed event is sent for the given domain and username and the exception is rethrown,
     * leaving the session's principal unchanged if authentication itself failed.
     */
    public DSHandle changeLogin( String domain,
			         String username,
			         String password,
			         BackendSessionImpl bsession)
        throws DSException, DSAuthenticationException,
	       DSInvalidLicenseException
    {

        if (logger.isTraceEnabled()) {
	    logger.trace("changeLogin");
        }
	DSHandle loginPrincipal = null;

	DSHandle origLogin = bsession.getLoginPrincipalHandle();

	try {
	    loginPrincipal=createSessionLogin(domain,username,password);
	
	    bsession.changeLoginPrincipal(loginPrincipal);
	    bsession.updateLastLogin();
		// A session that was a guest loses its guest-list entries. Both lists are searched by
		// session ID only, so the new principal handle plays no part in the match.
		if (origLogin.equals(DSUser.guest_handle)) {
	    // drop them from the short list since they just changed off of the guest account
	    	synchronized(listSynchronizer) {
		    removeExistingShortLivedLogin(loginPrincipal, bsession.getSessionID());
		    removeExistingLongLivedLogin(loginPrincipal, bsession.getSessionID());
		}
	    }

	    try {
		emitLoginSucceededEvent(loginPrincipal);
	    }
	    catch(NullPointerException npe) {
		logger.error("BackendSessionImpl.createSession( ... ): got a null pointer exception from a call to emitLoginSucceededEvent");
	    }
	    catch(Exception e) {
		logger.error("BackendSessionImpl.createSession( ... ): got this exception from a call to emitLoginSucceededEvent: "+e.getClass().getName()+" with this message: "+e.getMessage());
	    }
    
	    // Records the login in the access tracker. Operation code 5 is the same value the password
	    // createSession uses.
	    addAccessData( new DSHandle[] { loginPrincipal }, 5, "", loginPrincipal );

	}
	catch(DSException e) {
	    emitLoginFailedEvent(domain,username);
	    throw e;
	}
        if (logger.isTraceEnabled()) {
            logger.trace("end changeLogin");
        }
        return loginPrincipal;
    }



    /**
     * Opens a session for a named user. These sessions are not counted against the guest limit.
     */
    public BackendSession createSession( String domain,
					 String username,
					 String password ) 
	throws DSException, DSAuthenticationException, DSInvalidLicenseException
    {
        if (logger.isTraceEnabled()) {
	    logger.trace("createSession - login");
        }
        BackendSessionImpl bsession = null;
	DSHandle user = null;

	try {
	    user=createSessionLogin(domain,username,password);
	
	    bsession = new BackendSessionImpl(this, generateSessionID(), user);
	    bsession.updateLastLogin();
	    sessionSet.add(bsession);

	    
	    try {
		emitLoginSucceededEvent(user);
	    }
	    catch(NullPointerException npe) {
		logger.error("BackendSessionImpl.createSession(...): got a null pointer exception from a call to emitLoginSucceededEvent");
	    }
	    catch(Exception e) {
		logger.error("BackendSessionImpl.createSession(...): got this exception from a call to emitLoginSucceededEvent: "+e.getClass().getName()+" with this message: "+e.getMessage());
	    }

	    addAccessData( new DSHandle[] { user }, 5, "", user );

	}
	catch(DSException e) {
	    // The failure event is sent only for errors inside the try. An export failure after it
	    // throws code 28 without a login-failed event.
	    emitLoginFailedEvent(domain,username);
	    throw e;
	}

        try {
	    bsession.exportObject();
	} catch ( RemoteException e ) {
	    throw new DSException( 28, e );
	}

        if (logger.isTraceEnabled()) {
            logger.trace("end createSession");
        }
        return bsession;
    }    
    
    
    /**
     * Authenticates against the domain's authentication server, resolves the username to a user
     * handle, and then applies the site-access rule. It returns the handle, or throws code 15 or
     * 5.
     */
    private DSHandle createSessionLogin(String domain, 
				      String username, 
				      String password) 
    throws DSException, DSAuthenticationException, DSInvalidLicenseException {

	DSHandle user = null;
        DbConnection connection = null;
	// First try authenticating the username and password.
        try {
	    try {
		encodeUtility encoder = new encodeUtility();
		// The incoming password is decoded before authentication, so callers pass it in its
		// encoded form.
		password = encoder.decodeThis(password);
		AuthenticationServer as = AuthenticationFactory.createServer(domain);
		// A missing authentication server fails with code 2, while a false result or an
		// AuthenticationException fails with code 15.
		if (as == null) 
		    throw new DSAuthenticationException(2, "Authentication not available. Maybe config problem?" );
		if (!as.authenticate(domain, username, password))
		    throw new DSAuthenticationException(15, "Login failed 1" );
	    } 
	    catch ( AuthenticationException ae ) {
            throw new DSAuthenticationException(15, "Login failed 2", ae );
	    }
		
	    // I'm going to look up the DSHandle for the username passed in as it will be used all over the place..
	    if (username != null) {
			connection = getConnection( "lookupUser" );
			user = connection.lookupUser(username, domain);
			if (user == null)
				user = connection.lookupUser(username.toLowerCase(), domain);

			// The connection is released and the variable cleared, so the finally block only
			// releases it when an exception stopped the code before this point.
			releaseConnection( connection );
			connection = null;
	    }

	    if (user == null)
		throw new DSAuthenticationException(15, "Login failed 3, looking up username "+username+" in domain "+domain );

	    // Now check site access
	    String access = commonPropsBean.getSiteAccess();
	    if (!access.equalsIgnoreCase("guest")) {
		if (username == null) {
		    throw new DSException( 5,
			"Site is restricted to registered users.");
		} 
		else if (access.equals("admin")) {
		    DbMembership membership = getMembership(user);
		    // Holding any one of the site, content or account admin roles is enough.
		    if (!membership.isSiteAdmin() && !membership.isContentAdmin() && !membership.isAccountAdmin()) {
			throw new DSException( 5,
			    "Site is restricted to admin access.");
		    }
		}
	    }
        }
	finally {
	    if (connection != null) {
		releaseConnection( connection );
	    }
	}
	return user;
    }



    /**
     * Opens a session from a credential this server issued earlier. No password is checked; the
     * credential's principal, its membership and the site access decide.
     */
    public BackendSession createSession(DSCredential credentials ) 
	throws DSException, DSAuthenticationException, DSInvalidLicenseException
    {
        if (logger.isTraceEnabled()) {
	    logger.trace("createSession - credential");
        }
        BackendSessionImpl bsession = null;

        DSHandle login;
	long theTime = System.currentTimeMillis();

	// Foreign credential types, and credentials stamped with another server's ID, both fail with
	// code 16.
	if ( !(credentials instanceof BackendCredential) ) {
	    throw new DSAuthenticationException( 16,
			    "Invalid credentials: "+credentials.getClass().getName()
	    );
	}
	BackendCredential bcredentials = (BackendCredential) credentials;
	if (!bcredentials.validServer(serverID)) {
	    throw new DSAuthenticationException( 16,
		"Invalid credentials"
	    );
	}


	try {
	    login = bcredentials.getLoginPrincipalHandle();
	
	    // Now check site access
	
	    DbMembership membership = null;
		Exception theException = null;
	    // A membership lookup that throws or returns null is treated as a user who no longer
	    // exists, and fails with code 1113 carrying the handle text.
	    try {
	    	membership = getMembership(login);
		}
		catch(Exception e) {
			logger.error("BackendServerImpl.createSession: got this exception trying to get membership: "+e.getClass().getName()+" with this message: "+e.getMessage());
			theException = e;
		}
	    if ( (membership == null) || (theException != null) ) {
			logger.error("BackendServerImpl.createSession: I'm assuming that the user doesn't exist");
			throw new DSException( 1113,
					       login.toString());
	    }
	    String access = commonPropsBean.getSiteAccess();
	    // Only admin-only site access is checked here, since guest and any other value let the
	    // credential through.
	    if (!access.equalsIgnoreCase("guest")) {
		if (access.equalsIgnoreCase("admin")) {
		    if (!membership.isSiteAdmin() && !membership.isContentAdmin() && !membership.isAccountAdmin())
			throw new DSException( 5,
			    "Site is restricted to admin access.");
		}
	    }

	    long sessionID = generateSessionID();
		// A guest credential that already has a short-lived entry, found by its hash, has that
		// entry replaced with the new session ID and takes no new slot. Only a new credential
		// needs room under the limit.
		if (guestLimit < 65535 && DSUser.guest_handle.equals(bcredentials.getLoginPrincipalHandle())) {
			synchronized(listSynchronizer) {
			int index = getExistingShortLivedLogin(bcredentials);
			if (index != -1) {
				shortLivedLogins.set(index, new ShortLivedLogin(bcredentials.getLoginPrincipalHandle(), sessionID, bcredentials.hashCode()));
			}
			else {
				if (!canAddLogin()) {
					guestLimitExceeded++;
		    		logger.error("BackendServerImpl.createSession: Exceeded limit for concurrent Guest logins.");
					throw new DSInvalidLicenseException(35, "Exceeded limit for concurrent Guest logins.");
				}
				shortLivedLogins.add(new ShortLivedLogin(bcredentials.getLoginPrincipalHandle(), sessionID, bcredentials.hashCode()));
			}
		    if (logger.isDebugEnabled())
				logger.debug("BackendServerImpl.createSession: added/reset shortLived guest session ("+sessionID+"), total now: "+shortLivedLogins.size());
			}
	    }
	    bsession = new BackendSessionImpl( this, sessionID, login );
	    sessionSet.add(bsession);

	}
	catch(DSException e) {
	    throw e;
	}

	try {
	    bsession.exportObject();
	} catch ( RemoteException e ) {
	    throw new DSException( 28, e );
	}

        if (logger.isTraceEnabled()) {
            logger.trace("end createSession");
        }
        return (bsession);
    }    
    
    
    
    /**
     * Forgets the session. For guests it also removes the long-lived entry by session ID, and any
     * errors in that step are ignored. Short-lived entries are not removed here; canAddLogin
     * purges them once expired.
     */
    void releaseSession( BackendSession session, boolean unexportNow ) 
	throws DSException 
    {
        if (logger.isTraceEnabled()) {
	    logger.trace("releaseSession");
        }
        sessionSet.remove(session);

		try {
			DSHandle user = session.getLoginPrincipalHandle();
			if (user.equals(DSUser.guest_handle)) {
				synchronized(listSynchronizer) {
					removeExistingLongLivedLogin(user, session.getSessionID());
				}
			}
		} 
		catch (Exception e) {}

	// A non-forced unexport returns false while calls are in progress. The loop yields for up to
	// 300000 ms, which is five minutes, and then a forced unexport runs. NoSuchObjectException
	// covers a session that is already unexported.
	if (unexportNow) {
	    try {
		long yieldStart = System.currentTimeMillis();
		long waitThisLong = 300000;
		// here, yield for a max amount of time
		while ( !UnicastRemoteObject.unexportObject( session, false ) ) {
		    if (System.currentTimeMillis() - yieldStart < waitThisLong) {
			Thread.yield();
		    }
		    else {
			break; // it wasn't gone by then anyway, so let it go
		    }
		} 
		if (System.currentTimeMillis() - yieldStart >= waitThisLong) {
		    // force the unexport
		    UnicastRemoteObject.unexportObject( session, true );
		}
	    }
	    catch (NoSuchObjectException e) {
		// well, i'll just swallow this exception for now.
		if (logger.isDebugEnabled())
		    logger.debug("Got the 'no such object' thang calling unexportObject' on "+session);
	    }
	}
    }
    
    
    /*
     * This call must be synchronized by caller.  It determines if the list size exceeds
     * the my guestLimit value and will return false if the limit as been exceeded.
     * It also purges out expired guest sessions.
     */
     private boolean canAddLogin() {
       	 if (guestLimit > longLivedLogins.size()+shortLivedLogins.size() ) { // should be room for this one
       	      return true;
	 }
	else if (guestLimit <= longLivedLogins.size()) {
        return false;
	}
	// otherwise __really__ check the shortLived logins list
    if (logger.isDebugEnabled())
        logger.debug("Cleaning up shortLivedLogins list.");
    Iterator iter = shortLivedLogins.iterator();
     while( iter.hasNext() ) {
	 if ( ((ShortLivedLogin)iter.next()).isExpired() ) {
	     iter.remove();
	 }
     }
     if (logger.isDebugEnabled())
         logger.debug("After cleanup size is "+shortLivedLogins.size());
     return guestLimit > longLivedLogins.size()+shortLivedLogins.size();
    }

    /**
     * Linear search by credential hash. The index lets createSession replace the entry in place,
     * and -1 means no entry exists.
     */
    private int getExistingShortLivedLogin(BackendCredential credential) {
	for (int i=0; i<shortLivedLogins.size(); i++) {
	    if (((ShortLivedLogin)shortLivedLogins.get(i)).getCredentialHash() == credential.hashCode()) {
		return i;
	    }
	}
	return -1;
      }


    /**
     * Removes at most one entry, the first whose session ID matches.
     */
    private void removeExistingShortLivedLogin(DSHandle userHandle, long sessionID) {
		if (logger.isDebugEnabled())
	    logger.debug("removeExistingShortLivedLogin for "+sessionID);
	Iterator iter = shortLivedLogins.iterator();
	while( iter.hasNext() ) {
	    if ( ((ShortLivedLogin)iter.next()).getSessionID() == sessionID ) {
		iter.remove();
		break;
	    }
	}
    }
    
    /**
     * Removes at most one entry, the first whose session ID matches.
     */
    private void removeExistingLongLivedLogin(DSHandle userHandle, long sessionID) {
		if (logger.isDebugEnabled())
	    logger.debug("removeExistingLongLivedLogin for "+sessionID);

	Iterator iter = longLivedLogins.iterator();
	while( iter.hasNext() ) {
	    if ( ((LongLivedLogin)iter.next()).getSessionID() == sessionID ) {
		iter.remove();
		break;
	    }
	}
    }
			    
   /**
    * Logs the limit and the two list sizes only.
    */
   public void showLoginStats() {
	logger.info("Guest login limit: "+guestLimit);
	logger.info("Current SHORTLived sessions("+shortLivedLogins.size()+"):");
	logger.info("Current LONGLived sessions ("+longLivedLogins.size()+"):");
    }

   /**
    * Get the current number of active guest logins: all long-lived logins
    * plus the short-lived ones that have not expired.
    */
    public int getActiveGuestCount()
    throws DSException {
        int shorts = 0;
	Iterator iter = shortLivedLogins.iterator();
	while( iter.hasNext() ) {
	    if ( !((ShortLivedLogin)iter.next()).isExpired() ) {
	            shorts ++;
	    }
	}
        return longLivedLogins.size()+shorts;
    }
    
    public int getGuestLimitExceededCount()
    throws DSException {
        return guestLimitExceeded;
    }

    /**
     * Does nothing when the access value is unchanged or the new value is "guest". Leaving "guest"
     * for any value drops only guest sessions. For example, guest to admin drops guests but keeps
     * registered non-admins, while a move from another value to "admin" drops the non-admin
     * sessions.
     */
    private void validateExistingSessions(String oldSiteAccess, String newSiteAccess) throws DSException {
	if (oldSiteAccess.equals(newSiteAccess) || newSiteAccess.equals("guest")) {
	    return;
	}
	if (oldSiteAccess.equals("guest")) { //we were Guest, now better not be
	    dropGuestSessions();
	}
	else { // now should only be admins
	    if (newSiteAccess.equals("admin")) {
		dropNonAdminSessions();
	    }
	}
    }

    /**
     * Sessions are collected first because releaseSession removes them from sessionSet. Each
     * release unexports at once and may wait up to five minutes. A RemoteException aborts with
     * code 28 before anything is released.
     */
    private void dropGuestSessions() throws DSException {
	// Drop any guest sessions
	// Since we don't want to modify the sessionSet as we are walking
	// it, we should instead collect them into another list and
	// then release them.
	ArrayList guestSessions = new ArrayList();
	Iterator iter = sessionSet.iterator();
	while( iter.hasNext() ) {
	    BackendSession session = (BackendSession)iter.next();
	    DSHandle login = null;
	    try {
		  login = session.getLoginPrincipalHandle();
	    } catch ( RemoteException e ) {
		throw new DSException( 28, e );
	    }
	    if (login.equals(DSUser.guest_handle)) {
		guestSessions.add(session);
	    }
	}
	for (int i=0; i<guestSessions.size(); i++){
		BackendSession session = (BackendSession)guestSessions.get(i);
	    releaseSession( session, true );
	}
    }

    /**
     * Uses the same collect-then-release pattern with a membership test. Every membership comes
     * from the shared cache, which loads from the database when needed.
     */
    private void dropNonAdminSessions() throws DSException {
	// drop all sessions that don't match
	// Since we don't want to modify the sessionSet as we are walking
	// it, we should instead collect them into another list and
	// then release them.
	ArrayList nonAdminSessions = new ArrayList();
	Iterator iter = sessionSet.iterator();
	while( iter.hasNext() ) {
	    BackendSession session = (BackendSession)iter.next();
	    DbMembership membership = null;
	    try {
		membership = getMembership( session.getLoginPrincipalHandle() );
	    } catch ( RemoteException e ) {
		throw new DSException( 28, e );
	    }
	    if (!membership.isSiteAdmin() && !membership.isContentAdmin() && !membership.isAccountAdmin()) {
		nonAdminSessions.add(session);
	    }
	}
	for (int i=0; i<nonAdminSessions.size(); i++){
		BackendSession session = (BackendSession)nonAdminSessions.get(i);
	    releaseSession( session, true );
	}
    }

    
    /**
     * The cache is read without the lock. On a miss, the membership is loaded under the map's lock
     * using a pooled connection, and that connection is always released.
     */
    public DbMembership getMembership(DSHandle handle)
	    throws DSException {
	DbMembership membership
	    = (DbMembership)memberships.get( handle );
	if ( membership == null ) {
	    // make sure we are not loading the membership twice
	    synchronized ( memberships ) {
		DbConnection connection = null;
		try {
			connection = getConnection( "getMembership" );
	           membership = getMembership(connection, handle);
		}
		finally {
			if (connection != null)
				releaseConnection(connection);
		}
	        memberships.put( handle, membership );
	    }
        }	
        return membership;
    }

    /**
     * Same caching as above, but it uses the caller's connection, which the caller still owns and
     * must release.
     */
    public DbMembership getMembership(DbConnection connection, DSHandle handle)
	    throws DSException {
	DbMembership membership
	    = (DbMembership)memberships.get( handle );
	if ( membership == null ) {
	    // make sure we are not loading the membership twice
	    synchronized ( memberships ) {
                membership = connection.getMembership(handle);
                memberships.put( handle, membership );
            }
        }
        return membership;
    }

    /**
     * Clears all cached memberships so the next lookups reload them from the database.
     */
    public void resetMemberships() {
		memberships.clear();
    }


    /**
     * Returns the domain name that is this server's system domain.
     */
    public String getSystemDomain()
	    throws DSException
    {
		return commonPropsBean.systemDomainName();
    }


    /**
     * Rename the system domain, if the server instance exists.
     */
    public static void renameSystemDomain(String name)
    throws DSException
    {
    	if (theInstance != null) {
	    theInstance.reallyRenameSystemDomain(name);
	} 
    }

    /**
     * Goes through setCommonConfig, so it needs "Running" and read-write mode and emits a "Common"
     * change event. Any failure is wrapped in a DSException.
     */
    private void reallyRenameSystemDomain(String name)
	throws DSException
    {
	commonPropsBean.updateSystemDomainName(name);
	try {
	    this.setCommonConfig(commonPropsBean, "123");
	}
	catch (Exception e) {
	    throw new DSException(e);
	}
    }

    /**
     * Returns the domain names that are configured for this DocuShare
     * system, only the enabled ones if <code>bEnabled</code> is true.
     * @return a String array containing domain names
     * @throws DSException
     */
    public String[] getDomainNames(boolean bEnabled)
	    throws DSException
    {
	DomainTable dt = new DomainTableImpl();
	if (bEnabled) {
	    return dt.listDomainsEnabled();
	}
	else return dt.listDomains();
    }

    public String[] getInternalDomainNames()
	throws DSException
    {
	DomainTable dt = new DomainTableImpl();
	return dt.listDomainsInternal();
    }

    
    /**
     * Resolves the config address (kind 2) for any key, and a locator failure becomes code 19.
     */
    public String getConfigLocation(String key) 
	    throws DSException {
	try {
	    ServiceLocator serviceLocator 
				= ConfigLocatorFactory.createServiceLocator( new Properties() );
	    return serviceLocator.getAddress( key, 2 );
	} catch (Exception e) {
	    throw new DSException(19, e);		
	}
    }
    
    /**
     * Unlike the other lookups, this one builds the locator from the system properties. A locator
     * failure gives code 19 and a missing entry gives code 29.
     */
    public String getRMIAddress(String key) 
	    throws DSException {
	String address = null;
	try {
	    ServiceLocator serviceLocator 
				= ConfigLocatorFactory.createServiceLocator( System.getProperties() );
	    address = serviceLocator.getAddress( key, 0 );
									
		} catch (Exception e) {
	    throw new DSException(19, "Cannot find a service locator entry for the operational interface given this key: "+key, e);		
	}					
	if (address == null)
	    throw new DSException(29, "Missing entry for "+key);
	    
	return address;
    }

    /* Install an event listener with the notification server.
     */
    public void addEventListener(DSEventListener l, int types)
	    throws DSException, DSAdminPrivilegeException, DSInvalidLicenseException{
		// The listener is cast to DSEventAdapter only to log its ID, which happens only at trace
		// level.
		if (logger.isTraceEnabled()) {
			logger.trace("BackendServerImpl.addEventListener() ADD lnstr.id=" +((DSEventAdapter)l).getID());
		}
		notificationServer.addEventListener(l, types);
    }

    public void removeEventListener(DSEventListener l)
	    throws DSException, DSAdminPrivilegeException, DSInvalidLicenseException {
    if (logger.isTraceEnabled()) {
        logger.trace("BackendServerImpl.removeEventListener() REMOVE lnstr.id=" +((DSEventAdapter)l).getID());
    }
    notificationServer.removeEventListener(l);

    }

    /**
     * Returns the current service mode.
     */
    public String getMode() 
    {
	return mode;
    }

    /**
     * When the expired flag is set, licenseExpired always throws, so the mode test below is never
     * reached.
     */
    public boolean adminModeNeeded() throws DSException 
    {
	if (expired) 
	    licenseExpired();
    // This is our sanity check.  Only return if we we Running state, and we're in Admin mode.
	return state.equals("Running") && mode.equals("Admin"); 
    }

    /**
     * Same expiry check. The config setters depend on this method, so config writes fail while the
     * state is not "Running" or the mode is not "ReadWrite".
     */
    public boolean readWriteModeNeeded() throws DSException 
    {
	if (expired) 
	    licenseExpired();
    // This is our sanity check.  Only return true if we're running, and we're in ReadWrite mode
	return state.equals("Running") && mode.equals("ReadWrite");
    }



    /**
     * Returns true if we are in readonly or read-write mode on systems that are both "Running".
     * For example, it would be ok to get the site access properties, a read-only kind of thing, but you
     * can't set it.  Other examples.  Library, gets, and Finds.  Not puts, and not sets.
     */
    public boolean readModeNeeded() 
    {
	// Does not check license expiry, unlike the admin and read-write checks.
	return state.equals("Running") && (mode.equals("ReadWrite") || mode.equals("ReadOnly"));
    }

    /**
     * Always throws DSLicenseException. The message names the end date if it has passed, or the
     * start date if it is still in the future. If now falls inside the range, msg stays null, and
     * a failure reading the dates gives a fixed message.
     */
    private void licenseExpired() throws DSException 
    {
	Date[] effectiveRange;
	String msg=null;
	try {
	    effectiveRange = getEffectiveDate();
	    Date now = new Date();
	    if (now.compareTo(effectiveRange[1]) > 0)
		msg = "License expired "+effectiveRange[1].toString();
	    else if (now.compareTo(effectiveRange[0]) < 0)
		msg = "License not effective until "+effectiveRange[0].toString();
	}
	catch (Exception e) {
	    throw new DSLicenseException("Current time is outside license effective dates.", e);
	}
	throw new DSLicenseException(msg);
    }
    
    /**
     * Sets the flag that adminModeNeeded and readWriteModeNeeded read.
     */
    public void setExpired(boolean val) 
    {
	expired = val;
    }


    /**
     * The capture switch is read from the current server bean on each call, so a change made
     * through setConfig applies to the next call.
     */
    public void addAccessData( DSHandle[] handle, int operation, String commentText, DSHandle userHandle ) 
	{
		if (!b.getEnableAccessDataCapture()) 
			return;

		accessTracker.addAccessData( handle, operation, commentText, userHandle );
    }

    /**
     * Returns the live bean itself, and the credential is not examined.
     */
    public Object getConfig(Object credential) throws Exception {
	return b;
    }

    /**
     * Requires "Running" and read-write mode. The bean is replaced before it is stored, so if
     * storing throws, the new values are already in memory but the log levels and tracker keep
     * their old settings.
     */
    public void setConfig(Object configData, Object credential) throws Exception {
	if (readWriteModeNeeded() == false) {
	    throw new DSBadStateException(24, "Operation failed because system is not in read-write mode");	
	}

	if (logger.isTraceEnabled())
	    logger.trace("BackendServerImpl.setConfig");
	b = (DSServerPropertyBean)configData;
	String configFileName = DSUtil.getConfigLocation("DSServerProperties.properties");
	b.store(configFileName);
	setLogLevel(logger,b.getLogLevel());
	DSCategory loggerAll = (DSCategory)DSCategory.getInstance("com.cymelia.docushare");
	loggerAll.setPriority(Priority.toPriority(b.getLogLevel()));


	// Reset the access tracker settings.
	accessTracker.resetConfigData(b.getAccessFlushEveryMS(),
				      b.getEnabledAccessOps(),
				      b.getNumberOfAccessDaysToKeep(), 
				      b.getEnableAccessDataCapture());

	emitConfigChangedEvent("DSServer");
    }

    /**
     * Returns the live common bean, and the credential is not examined.
     */
    public DSCommonPropsBean getCommonConfig(Object credential) 
	throws DSException  {	return commonPropsBean; }

    /**
     * The old site-access value is read before the swap. The new settings are written to disk,
     * installed, and announced, and only then are existing sessions checked against the new access
     * rule.
     */
    public void setCommonConfig(DSCommonPropsBean configData, Object credential) throws Exception {
	if (readWriteModeNeeded() == false) {
	    throw new DSBadStateException(24, "Operation failed because system is not in read-write mode");	
	}

	if (logger.isTraceEnabled())
	    logger.trace("BackendServerImpl.setCommonConfig");
	String oldSiteAccess = commonPropsBean.getSiteAccess();
	justUpdateCommonConfig(configData);
	commonPropsBean = configData;
	emitConfigChangedEvent("Common");
	validateExistingSessions(oldSiteAccess, commonPropsBean.getSiteAccess());
    }

    /**
     * Writes the same bean to every file getCommonBeanFiles returns. A file that fails is logged
     * and skipped, so a failed write does not stop the others or reach the caller.
     */
    private void justUpdateCommonConfig(DSCommonPropsBean configData) throws Exception {
	String configFileName = DSUtil.getConfigLocation("DSCommon.properties");

	String[] beanFiles = getCommonBeanFiles(configFileName);
	for (int i=0; i < beanFiles.length; i++) {
	    if (this.logger.isDebugEnabled())
		this.logger.info("About to store this common props file: "+beanFiles[i]);
	    try {
		configData.store(beanFiles[i]);
	    }
	    catch (Exception e1) {
		logger.info("Server initialization: Failed storing "+beanFiles[i]+", continuing to remaining files.");
	    }
	}
    }

/**
 * Return the common props files to use.  Without the ASP license this is
 * just the passed in file; with it, every matching .properties file in
 * the same directory.
 */    
private String[] getCommonBeanFiles(String baseFilepath) {
    // A failed license check counts as unlicensed. When licensed, the prefix is the name up to the
    // first dot, so for DSCommon.properties every file in that folder starting with DSCommon and
    // ending in .properties is used. The order follows File.list, which is unspecified.
    boolean asp = false;
    try {
	asp = isLicensed(41L);
    }
    catch(Exception e1) {
    }
    if (!asp) {
	return new String[] { baseFilepath };
    }
    else {
	ArrayList beanFiles = new ArrayList();
	File base = new File(baseFilepath);
	String justName = base.getName();
	String filenamePrefix = justName.substring(0,justName.indexOf("."));
	String dirpath = base.getParent();
	File dir = new File(dirpath);
	String[] dirContents = dir.list();
	for (int i=0; i < dirContents.length; i++) {
	    if (dirContents[i].startsWith(filenamePrefix) &&  dirContents[i].endsWith(".properties")) {
		beanFiles.add(dirpath+File.separator+dirContents[i]);
	    }
	}
	return (String[])beanFiles.toArray(new String[beanFiles.size()]);
    }
}

    public MimeTypesBean getMimeTypesConfig(Object credential) 
	throws Exception  {	return mimeBean; }

    /**
     * Requires read-write mode. The store receives a map with the config path and the bean. The
     * change event is sent before mimeBean is replaced, and if storing throws, mimeBean keeps its
     * old value.
     */
    public void setMimeTypesConfig(MimeTypesBean configData, Object credential) throws Exception {
	if (readWriteModeNeeded() == false) {
	    throw new DSBadStateException(24, "Operation failed because system is not in read-write mode");	
	}

	if (logger.isTraceEnabled())
	    logger.trace("BackendServerImpl.setMimeTypesConfig");
	String className = "com.cymelia.docushare.impl.server.XMLMimeTypesPropertyDatastoreImpl";
	IMimeTypesPropertyDatastore store
	    = (IMimeTypesPropertyDatastore)Class.forName(className).newInstance();
	HashMap map = new HashMap();
	map.put( "configFile", DSUtil.getConfigLocation("MimeTypes.xml"));
	map.put( "mimeTypesBean", configData );
	store.setMimeTypesBean( map );
	emitConfigChangedEvent("mimetypes");
	mimeBean = configData;
    }    

    /**
     * Emit the login succeeded event.
     */
    private void emitLoginSucceededEvent(DSHandle principal) 
	    throws DSException {
        DSEventObj event 
	  = new DSLoginEvent(getID(), 1, principal );
	notificationServer.emitEvent(event);
    }

    /**
     * Emit the login failed event.
     */
    private void emitLoginFailedEvent(String domain, String username)
	    throws DSException {
        DSEventObj event 
	  = new DSLoginEvent(getID(), 2,  domain, username );
	notificationServer.emitEvent(event);
    }
    
    /**
     * Emit an event saying that the config changed
     */
    private void emitConfigChangedEvent(String description)
	    throws DSException {
        // The config event names the admin handle as its actor and carries which settings changed:
        // "DSServer", "Common" or "mimetypes".
        DSEventObj event 
	  = new DSConfigEvent(getID(), 32768,  DSUser.admin_handle, description );
	notificationServer.emitEvent(event);
    }

    /**
     * Determines whether a link descriptor of the given type is
     * installed in the database.
     */
    boolean containsLinkDesc(String linkType) throws DSException {
        DbConnection connection = null;
        try {
            connection = getConnection( "containsLinkDesc" );
            DbLinkDesc[] linkDescs = connection.loadLinkDescs();
            for (int i = 0; i < linkDescs.length; ++i) {
                if (linkType.equals(linkDescs[i].linkType))
                    return true;
            }
            return false;
        }
        catch (DatabaseException e) {
            throw new DSException(e.errorCode, e);
        }
        finally {
            if (connection != null)
                releaseConnection( connection );
        }
    }
    
    /**
     * Gets the types of available link descriptors.
     */
    public DbLinkDesc[] getLinkDescs()
            throws DSException {
        // The static cache is shared across calls and filled on first use, keyed by link type.
        // Later calls return the map's values, whose order HashMap does not define, while the
        // first call returns the database order.
        if (links != null)
            return (DbLinkDesc[])links.values().toArray(new DbLinkDesc[links.size()]);
        DbConnection connection = null;
        try {
            connection = getConnection( "getLinkDescs" );
            DbLinkDesc[] linksArray = connection.loadLinkDescs();
            links = new HashMap();
            for (int i = 0; i < linksArray.length; ++i) {
                links.put(linksArray[i].linkType, linksArray[i]);
            }
            return linksArray;
        } catch (DatabaseException e) {
            throw new DSException( e.errorCode, e );
        } finally {
            if (connection != null)
                releaseConnection( connection );
        }
    }

    /**
     * Returns the descriptor info for the specified relation type.
     */
    public DbLinkDesc getLinkDesc(String linkType)
            throws DSException {
        // Fills the cache if needed. An unknown type returns null.
        if (links == null)
            getLinkDescs();
        return (DbLinkDesc)links.get(linkType);
    }

    /**
     * Returns the link type labels.
     */
    public Map getLinkLabels(Locale locale)
            throws DSException {
        // Labels are not cached and are read from the database on each call.
        if (logger.isDebugEnabled()) {
            logger.debug("BackendServerImpl.getLinkLabels: doing this locale: " + locale);
        }
        DbConnection connection = null;
        try {
            connection = getConnection( "getLinkLabels" );
            return connection.getLinkLabels(locale);
        } catch (DatabaseException e) {
            throw new DSException(e.errorCode, e);
        } finally {
            if (connection != null)
                releaseConnection( connection );
        }
    }

    /**
     * To be called whenever the local class cache becomes invalid due to a lazy
     * update initiated on the database connection.
     */
    public void resetClasses(DbConnection connection)
            throws DSException {
        // Clears the static class cache and reloads it at once with the caller's connection.
        classes = null;
        getDSClasses(connection);
    }

    /** Returns all of the available classes (directly). */
    public DbClass[] getDSClasses()
        throws DSException
    {
        // Uses the cache when it is filled, and otherwise borrows a pooled connection for the load
        // and releases it.
        DbConnection connection = null;
        if (classes != null) {
            return (DbClass[])classes.values().toArray(new DbClass[classes.size()]);
        }
        try {
            connection = getConnection( "getDSClasses" );
            return getDSClasses(connection);
        } finally {
            if (connection != null)
                releaseConnection( connection );
        }			
    }

    /**
     * Builds the class cache and attaches localized labels and help text to each property
     * descriptor. The map holds the same DbClass objects that the loops below label in place.
     */
    public DbClass[] getDSClasses(DbConnection connection)
            throws DSException {
        if (classes != null) {
            return (DbClass[])classes.values().toArray(new DbClass[classes.size()]);
        }
        try {
            // Loading classes all at once is more efficient.
            //
            DbClass[] classArray = connection.loadClasses();
            classes = new HashMap();
            for (int i = 0; i < classArray.length; ++i) {
                classes.put(classArray[i].name, classArray[i]);
            }

            // Loading each class individually makes this scaleable to any
            // number of languages.
            String[] labelLanguages = connection.getLabelLanguages();
            for (int i = 0; i < labelLanguages.length; ++i) {
                String language = null;
                String country = null;
        
                try {
                    // Language codes split on "_" or "-". For example, "fr_CA" gives Locale("fr",
                    // "CA"), and "de" gives Locale("de", ""). A parse error is ignored and leaves
                    // the variables as they were.
                    StringTokenizer token = new StringTokenizer(labelLanguages[i], "_-");
                    language = token.nextToken();
                    if( token.hasMoreTokens() )
                        country = token.nextToken();
                    else
                        country = "";
                } catch (Exception e) {
                }

                Locale nextLocale = new Locale(language, country);
                for (int j = 0; j < classArray.length; ++j) {
                    // Labels are fetched once per class and locale. A missing label is logged at
                    // debug level and skipped, so one gap does not stop loading.
                    DbClassLabels classLabels = connection.getLabels(classArray[j].name, nextLocale);
                    for (int k = 0; k < classArray[j].propDescs.length; ++k) {
                        DSPropDesc nextPropDesc = classArray[j].propDescs[k];
                        
                        try {
                            nextPropDesc.setPropLabel(classLabels.getPropertyLabel(nextPropDesc.getFullName()), nextLocale);
                        } catch (DSException dse) {
                            if( logger.isDebugEnabled() ) {
                                logger.debug("BackendServerImpl.getDSClasses: failed to find property label for property " + nextPropDesc.getFullName()
                                             + " because of this exception: " + dse.getClass().getName() + " with this message: " + dse.getMessage());
                            }
                        }
                        
                        // Type 3 descriptors are cast to DSBooleanPropDesc and labelled with the
                        // keys fullName plus ".true" and fullName plus ".false". For example, a
                        // property named a.b uses a.b.true and a.b.false.
                        if( nextPropDesc.getType() == 3 ) {
                            try {
                                ((DSBooleanPropDesc)nextPropDesc).setTrueLabel(classLabels.getPropertyLabel(nextPropDesc.getFullName()+".true"), nextLocale);
                            } catch (DSException dse) {
                                if( logger.isDebugEnabled() ) {
                                    logger.debug("BackendServerImpl.getDSClasses: failed to find the true label for property " + nextPropDesc.getFullName()
                                                 + " because of this exception: " + dse.getClass().getName() + " with this message: " + dse.getMessage());
                                }
                            }
                            
                            try {
                                ((DSBooleanPropDesc)nextPropDesc).setFalseLabel(classLabels.getPropertyLabel(nextPropDesc.getFullName()+".false"), nextLocale);
                            } catch (DSException dse) {
                                if( logger.isDebugEnabled() ) {
                                    logger.debug("BackendServerImpl.getDSClasses: failed to find the false label for property " + nextPropDesc.getFullName()
                                                 + " because of this exception: " + dse.getClass().getName() + " with this message: " + dse.getMessage());
                                }
                            }
                        }
                        else if( nextPropDesc.getType() == 20 ) {
                            // Type 20 descriptors are menus, and each item's label key is the full
                            // name, a dot and the item. For example, a.b with item x uses a.b.x.
                            DSMenuPropDesc menuDesc = (DSMenuPropDesc)nextPropDesc;
                            String[] menuItems = menuDesc.getMenuItems();
                            
                            for( int item = 0; item < menuItems.length; ++item ) {
                                try {
                                    menuDesc.setMenuDescLabel(menuItems[item], classLabels.getPropertyLabel(menuDesc.getFullName()+"."+menuItems[item]), nextLocale);
                                } catch (DSException dse) {
                                    if( logger.isDebugEnabled() ) {
                                        logger.debug("BackendServerImpl.getDSClasses: failed to find the menu item label for property " + nextPropDesc.getFullName()
                                                     + " because of this exception: " + dse.getClass().getName() + " with this message: " + dse.getMessage());
                                    }
                                }
                            }
                        }
                    }
                    
                    // A second pass attaches help text, with the same skip-on-missing rule as the
                    // labels.
                    for (int k = 0; k < classArray[j].propDescs.length; ++k) {
                        DSPropDesc nextPropDesc = classArray[j].propDescs[k];
                        
                        try {
                            nextPropDesc.setPropHelpText(classLabels.getPropertyHelp(nextPropDesc.getFullName()), nextLocale);
                        } catch (DSException dse) {
                            if( logger.isDebugEnabled() ) {
                                logger.debug("BackendServerImpl.getDSClasses: failed to find property help text for property " + nextPropDesc.getFullName()
                                             + " because of this exception: " + dse.getClass().getName() + " with this message: " + dse.getMessage());
                            }
                        }
                    }
                }
            }

            return classArray;
        } catch (DatabaseException e) {
            throw new DSException( e.errorCode, e );
        }
    }

    
    /**
     * Returns the property labels for the specified class.
     */
    public DbClassLabels getLabels(String className, Locale locale)
            throws DSException {
        if (logger.isDebugEnabled()) {
            logger.debug("BackendServerImpl.getLabels: doing this class: " + className + " with this locale: " + locale);
        }
        DbConnection connection = null;
        try {
            connection = getConnection( "getLabels" );
            return connection.getLabels(className, locale);
        } catch (DatabaseException e) {
            throw new DSException(e.errorCode, e);
        } finally {
            if (connection != null)
                releaseConnection( connection );
        }
    }

    /** Returns the original class name of a class. */
    String getOriginalClassNameOf(String className)
        throws DSException
    {
        // Returns null when the class is unknown, and otherwise the class's originalName field.
        DbConnection connection = null;
        DbClass dc;
        try {
            connection = getConnection( "getOriginalClassNameOf" );
            dc = connection.getClass(className);
        } catch (DatabaseException e) {
            throw new DSException(e.errorCode, e);
        } finally {
            if (connection != null)
                releaseConnection( connection );
        }
        if (dc == null)
            return null;
        return dc.originalName;
    }

    /**
     * Issues a credential tied to serverID. Only when the server is readable and more than one
     * domain is enabled, it loads the user's domain and username first. For an external domain it
     * also syncs that user from the directory.
     */
    public BackendCredential createCredential(DSHandle loginPrincipalHandle)
        throws DSException
    {
	
		// only do this if the server is serving multiple domains
		if (readModeNeeded() && getDomainNames(true).length > 1) {

			DbConnection connection = null;
			DbResultItem resultItem = null;
			DbMembership membership = null;
			try {
				membership = getMembership( loginPrincipalHandle );
				connection = getConnection( "getObject" );
				resultItem = connection.loadProperties(loginPrincipalHandle, 
					   new DSSelectSet(new String[] { "domain" , "username"}),
					   getMembership( connection, loginPrincipalHandle ));
			}
			catch(DSException e) {
				logger.error("BackendServerImpl.createCredential: got this exception fetching user data: "+e.getClass().getName()+" with this message: "+e.getMessage());
				throw e;
			}
			catch(Exception e) {
				logger.error("BackendServerImpl.createCredential: got this exception fetching user data: "+e.getClass().getName()+" with this message: "+e.getMessage());
				throw new DSException(e);
			}
			finally {
				if (connection != null)
            	releaseConnection(connection);
			}
			// The domain is stored, but not in the membership, so it is set here.
			String domain = (String)resultItem.getProperties().get("domain");
			membership.setDomain(domain);
			if (domain != null) {
				DomainTable dt = new DomainTableImpl();
				if (dt.isExternal(domain)) {
					String username = (String)resultItem.getProperties().get("username");
					
					// Synchronize using the domain, username
					DirectoryServer directoryServer = DirectoryFactory.createServer(domain);
					directoryServer.synchronize(domain, username);
				}
			}
		}
	
        return new BackendCredential(loginPrincipalHandle, serverID);
    }


    /**
     * Issues a credential without the directory sync. For a guest with a real session ID (greater
     * than 0), the long-lived entry moves to the short-lived list under this credential's hash,
     * which createSession(DSCredential) later matches. The total count stays the same.
     */
    public BackendCredential createCredential(DSHandle loginPrincipalHandle, long sessionID)
        {
	BackendCredential credential = new BackendCredential(loginPrincipalHandle, serverID);

	// if it is a guest session, promote it to the short lived list.
	if (loginPrincipalHandle.equals(DSUser.guest_handle) && sessionID > 0) {
	    synchronized(listSynchronizer) {
		removeExistingLongLivedLogin(loginPrincipalHandle, sessionID);
		shortLivedLogins.add(new ShortLivedLogin(loginPrincipalHandle, sessionID, credential.hashCode()));
	    }
	    if (logger.isDebugEnabled())
		logger.debug("BackendServerImpl.createCredential: promoted longLived ("+sessionID + " to shortLived guest session, total: "+shortLivedLogins.size());
	}
	return credential;
    }

    /**
     * @see com.cymelia.docushare.impl.BackendServer#getErrorCodeString
     */
    public String getErrorCodeString(int errorCode, Locale locale) 
	throws DSException, RemoteException 
    {
	// The bundle key is "Error_" followed by the code. For example, 35 uses "Error_35", and any
	// lookup failure returns "Error 35".
	String errString=null;
	try {

	    ResourceBundle rb = ResourceBundle.getBundle("com.cymelia.docushare.APIErrorCodeMessages",locale);
	    errString = rb.getString("Error_"+errorCode);

	}
	catch(Exception e) {
	    logger.error("Caught this Exception getting error code string: "+e.getClass().getName()+" with this message: "+e.getMessage());
	    errString = "Error "+errorCode;
	}

	return errString;

    }

    /**
     * License failures of any kind are turned into DSInvalidLicenseException.
     */
    public boolean isLicensed(long moduleCode) throws DSInvalidLicenseException {

	try {
	    DSLicense dslLicense = DSLicense.getLicense();
	    return dslLicense.isLicensed(moduleCode);
	} catch ( Exception e ) {
	    throw new DSInvalidLicenseException( e );
	}
    }

    public int getLimit(long moduleCode) throws DSInvalidLicenseException {

	try {
	    DSLicense dslLicense = DSLicense.getLicense();
	    return dslLicense.getLimit(moduleCode);
	} catch ( Exception e ) {
	    throw new DSInvalidLicenseException( e );
	}
    }

    public Date[] getEffectiveDate() throws DSInvalidLicenseException {

	Date[] dates=null;
	try {
	    DSLicense dslLicense = DSLicense.getLicense();
	    dates = dslLicense.getEffectiveDate();
	} catch ( Exception e ) {
	    // If the license cannot be read, both dates are the epoch, so isExpired finds now after
	    // the end and reports the license expired.
	    dates = new Date[] { new Date(0), new Date(0) }; // absolute expiration
	}
	return dates;
    }

    public String getEffectiveVersion() throws DSInvalidLicenseException {

	try {
	    DSLicense dslLicense = DSLicense.getLicense();
	    return dslLicense.getEffectiveVersion();
	} catch ( Exception e ) {
	    throw new DSInvalidLicenseException( e );
	}
    }

    public boolean isLicenseValid() throws DSException, RemoteException {

	try {
	    DSLicense dslLicense = DSLicense.getLicense();
	    return dslLicense.isValid();
	}
	catch (Exception e) {
	    throw new DSInvalidLicenseException( e );
	}
    }
   /**
     * Pick up changes in the license: the effective date range and the
     * guest login limit.
     */
    public void licenseChanged() {
	// Updates the watcher's range and re-reads the guest limit with the same floor. Guest entries
	// above a lowered limit remain until they are released or expire.
	try {
	    Date[] range = getEffectiveDate();
	    watcher.setRange(range[0],range[1]);
	    guestLimit = getLimit(18L);
	    if (guestLimit < guestMin)
		guestLimit = guestMin;
	}
	catch (Exception e) {
	    logger.error("Caught this Exception updating range in watcher: "+e.getClass().getName()+" with this message: "+e.getMessage());
	}
    }

    /**
     * Returns true if now is outside the given range.  A null range is
     * read from the license.
     */
    public boolean isExpired(Date[] range) {
	// getEffectiveDate handles its own failures, so range is only null if the license itself
	// returned null. The bounds are inclusive: when now equals the end date, compareTo returns 0
	// and the license is not expired.
	if (range == null) {
	    try {
		range = getEffectiveDate();
	    }
	    catch(DSException e) {}
	    if (range == null) {
		return true;
	    }
	}
	Date now = new Date();
	if (now.compareTo(range[0]) < 0 || now.compareTo(range[1]) > 0) {
	    return true;
	}
	return false;
    }

    /**
     * Matching ignores case, so "warn" selects WARN. An unknown name leaves the level unchanged.
     */
    private void setLogLevel(DSLogger logger, String theLogLevel) {

	String logLevel = theLogLevel.toUpperCase();
	
	if (logLevel.equals("DEBUG") == true)
	    logger.setLevel(DSPriority.DEBUG);
	else if (logLevel.equals("TRACE") == true)
	    logger.setLevel(DSPriority.TRACE);
	else if (logLevel.equals("INFO") == true)
	    logger.setLevel(DSPriority.INFO);
	else if (logLevel.equals("WARN") == true)
	    logger.setLevel(DSPriority.WARN);
	else if (logLevel.equals("ERROR") == true)
	    logger.setLevel(DSPriority.ERROR);
	else if (logLevel.equals("FATAL") == true)
	    logger.setLevel(DSPriority.FATAL);
	else if (logLevel.equals("LETHAL") == true)
	    logger.setLevel(DSPriority.LETHAL);
    }

    /**
     * Fills the class cache when needed. An unknown class returns false, and otherwise the
     * original name must match exactly.
     */
    public boolean isTypeOf(String className, String originalName) throws DSException {
        if (classes == null)
            getDSClasses();
        DbClass dbclass = (DbClass) classes.get(className);
        if (dbclass == null) {
            return false;
        }
        return dbclass.originalName.equals(originalName);
    }

  /**
   * Builds the singleton, which binds and starts all services. Any failure prints the stack trace
   * and exits with status 1.
   */
  public static void main(String[] args) {

      try {
	  getInstance();
	  System.out.println("The server is up and running");
      } catch (Exception e) {
	  e.printStackTrace();
	  System.exit(1);
      }
  }

}
