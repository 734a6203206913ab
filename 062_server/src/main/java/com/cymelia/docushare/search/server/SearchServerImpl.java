/*
 * Runs the search service as one RMI remote object: main builds the single instance through
 * getServer, which loads the search configuration and sets up log4j, then exports it under one
 * name at indexes 0, 1 and 2. Service framework calls such as startService and changeState run
 * init, which readies SearchUtil and loads the DSSearcher class named in the searcher config, then
 * record the requested mode. Search calls check the password and hand the work to that searcher,
 * reindex calls are forwarded to the index server, and cursor and key set searches always throw.
 * All server state is held in static fields shared by every caller, and state moves from Unknown
 * to Initialized, then Running, or Stopping.
 */
package com.cymelia.docushare.search.server;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSReindexAllStatus;
import com.cymelia.docushare.common.impl.Log4jConfig;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.util.DSLevel;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSPriority;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.index.IndexServer;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.MonitorException;
import com.cymelia.docushare.monitor.ServiceStatus;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.search.SearchResult;
import com.cymelia.docushare.search.SearchResults;
import com.cymelia.docushare.search.SearchServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.PropertyConfigurator;
import com.cymelia.docushare.config.ServiceLocator;

/**
 *
 * The SearchServerImpl class. This is the main class of the DocuShare Search server.
 *
 */

public class SearchServerImpl extends UnicastRemoteObject
	implements SearchServer, DSService, IConfigurable {

    /**
     * The single instance handed out by getServer; created on first use and not reassigned
     * anywhere else in this class.
     */
    private static SearchServerImpl sserver = null;
    /**
     * Set by init from the configured class name; every search method dereferences it, so init
     * must have run before any search call.
     */
    private static DSSearcher searcher = null;
    /**
     * Set by checkSearchLicenses from the basic search license and returned by canIndex and
     * canSummarize; it reads true until the first license check runs.
     */
    private static boolean searchContent = true; 
    /**
     * Rotation values read from the log4j config in startupLogging; setConfig compares the current
     * Log4jConfig values against these to decide whether log4j must be reconfigured.
     */
    private static String maxLogFileSizeStr = null;
    private static int maxLogBackupIndex = 1;
    /**
     * The loaded log4j properties; setConfig edits and reapplies them, so startupLogging must have
     * loaded them before setConfig is called.
     */
    private static Properties log4jprops = null;
    /**
     * Service system state last stored by setMode; statusService reports it and changeState
     * compares a requested state against it.
     */
    private static String mode = "Unknown";
    /**
     * Lifecycle state reported by statusService: Unknown at load, Initialized after the
     * constructor, Running after init succeeds, Stopping once stopService begins.
     */
    private static String state = "Unknown";
    /**
     * A DSLogger for the search package
     */
    private static DSLogger slogger = DSLogger.getInstance("com.cymelia.docushare.search.server");

    /**
     * A DSLogger for this class
     */
    static DSLogger cat = DSLogger.getInstance(SearchServerImpl.class);

    /**
     * Config is loaded first because startupLogging reads logLevel from it. A config failure ends
     * the process with exit code -1, while a logging failure only logs and keeps whatever basic
     * logging was set up earlier, as main does before calling getServer.
     */
    private SearchServerImpl() throws RemoteException, DSException {
	try {
	    SearchServerConfig.getConfig();
	}
	catch (Exception e) {
	    cat.fatal("SearchServerImpl: Lethal error: Cannot load Config file.");
	    System.exit(-1);
	}
	try {
	    startupLogging();
	}
	catch (Exception e) {
	    cat.error("SearchServerImpl: Error starting logging, continuing with BasicConfigurator.");
	}
	state = "Initialized";
	if (cat.isDebugEnabled()) {
	    cat.debug("SearchServerImpl: state = INITIALIZED.");
	}
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards; there is no
     * locking, and main calls it once before exporting. Any construction failure is wrapped in a
     * CAUGHT_EXCEPTION DSException carrying the original message.
     */
    public static SearchServerImpl getServer() throws DSException {
	if (sserver == null) {
	    try {
		sserver = new SearchServerImpl();
	    }
	    catch (Exception e) {
		throw new DSException(DSException.CAUGHT_EXCEPTION,
			    "Error creating instance of SearchServerImpl: " + e.getMessage());
	    }
	}
	return sserver;
    }

    /**
     * The credential argument is not used; only the password is checked before the plain init
     * runs.
     */
    public void init(String password, Object credential) throws DSException, RemoteException {
	checkPassword(password);
	init();
    }

    /**
     * Connects SearchUtil to the DSServer first, then creates the searcher by reflection and
     * initializes it with null; state becomes Running only after both succeed. Any failure, such
     * as an unknown class or an unreachable DSServer, is logged with its real message and rethrown
     * as INVALID_PARAMETER with the same fixed text in every case.
     */
    public void init() throws DSException {
	try {
	    SearchUtil sutil = SearchUtil.getSearchUtil();
	    sutil.init();
            String classname = SearchServerConfig.getSearcherProperty("classname");
            if (classname == null) {
                throw new DSException(DSException.INVALID_PARAMETER,
                                      "SearchServerImpl.init: No searcher classname defined.");
            }
            // The named class must have a public no-argument constructor and implement DSSearcher,
            // otherwise instantiation or the cast fails and init throws.
            searcher = (DSSearcher) Class.forName(classname).newInstance();
            searcher.init(null);
        state = "Running";
        if (cat.isDebugEnabled()) {
            cat.debug("SearchServerImpl.init: state = " + state + ", mode = " + mode);
        }
        }
        catch (Exception e) {
            cat.error("SearchServerImpl.init: Error instantiating DSSearcher: " + e.getMessage());
            throw new DSException(DSException.INVALID_PARAMETER,
                      "SearchServerImpl.init: No searcher classname defined.");
        }
    }

    public SearchResult[] search(String password, DSQuery query, Locale locale, Object session) throws DSException {
	checkPassword(password);
	// Offset and limit of 0 are passed to the searcher unchanged; this method adds no paging of
	// its own.
	SearchResults results = searcher.search(query, 0, 0, locale, session);
	// A null results object or a null list gives an empty array, so callers of this form never
	// receive null.
	if (results == null || results.results == null) {
	    return new SearchResult[0];
	}
	return (SearchResult[]) results.results.toArray(new SearchResult[results.results.size()]);
    }

    /**
     * Paged form: firstResult and maxResults go straight to the searcher, and its SearchResults is
     * returned as is, without the null handling that search applies.
     */
    public SearchResults searchk2(String password, DSQuery query, Locale locale, Object session,
				  int firstResult, int maxResults) throws DSException {
	checkPassword(password);
	return searcher.search(query, firstResult, maxResults, locale, session);
    }

    /**
     * The search cursors and key set searches of the SearchServer interface are not served by
     * this search server; search and searchk2 are.
     */
    public long searchex(String password, DSQuery query, Locale locale, Object session) throws DSException {
	throw new DSException(DSException.INVALID_PARAMETER, "SearchServerImpl.searchex: search cursors are not supported.");
    }

    public Map getSearchInfo(String password, long searchId) throws DSException {
	throw new DSException(DSException.INVALID_PARAMETER, "SearchServerImpl.getSearchInfo: search cursors are not supported.");
    }

    public Vector getResultSet(String password, long searchId, int firstResult, int maxResults) throws DSException {
	throw new DSException(DSException.INVALID_PARAMETER, "SearchServerImpl.getResultSet: search cursors are not supported.");
    }

    public void closeSearch(String password, long searchId) throws DSException {
	throw new DSException(DSException.INVALID_PARAMETER, "SearchServerImpl.closeSearch: search cursors are not supported.");
    }

    public SearchResult[] keySearch(String password, DSQuery query, Vector keyset, Locale locale, Object session) throws DSException {
	throw new DSException(DSException.INVALID_PARAMETER, "SearchServerImpl.keySearch: key set searches are not supported.");
    }

    public long keySearchex(String password, DSQuery query, Vector keyset, Locale locale, Object session) throws DSException {
	throw new DSException(DSException.INVALID_PARAMETER, "SearchServerImpl.keySearchex: key set searches are not supported.");
    }

    /**
     * Reindexing is done by the index server; these calls are handed on to it.
     */
    private IndexServer getIndexServer() throws DSException {
	try {
	    IndexServer iserver = (IndexServer) DSConnect.connect("IndexServer", ServiceLocator.OPS);
	    if (iserver == null) {
		throw new DSException(DSException.INVALID_PARAMETER, "SearchServerImpl: the index server is not available.");
	    }
	    return iserver;
	}
	catch (DSException e) {
	    throw e;
	}
	catch (Exception e) {
	    throw new DSException(DSException.INVALID_PARAMETER, "SearchServerImpl: cannot reach the index server: " + e.getMessage());
	}
    }

    /**
     * The same password is passed on to the index server call after the local check; a
     * RemoteException from that call is rewrapped as an INVALID_PARAMETER DSException with its
     * message.
     */
    public void reindexAll(String password) throws DSException {
	checkPassword(password);
	try {
	    getIndexServer().reindexAll(password);
	}
	catch (RemoteException e) {
	    throw new DSException(DSException.INVALID_PARAMETER, "SearchServerImpl.reindexAll: " + e.getMessage());
	}
    }

    public DSReindexAllStatus getReindexAllStatus(String password) throws DSException {
	checkPassword(password);
	try {
	    // The status object comes from the index server and is returned unchanged; stop and close
	    // below forward in the same way as reindexAll.
	    return getIndexServer().getReindexAllStatus(password);
	}
	catch (RemoteException e) {
	    throw new DSException(DSException.INVALID_PARAMETER, "SearchServerImpl.getReindexAllStatus: " + e.getMessage());
	}
    }

    public void stopReindexAll(String password) throws DSException {
	checkPassword(password);
	try {
	    getIndexServer().stopReindexAll(password);
	}
	catch (RemoteException e) {
	    throw new DSException(DSException.INVALID_PARAMETER, "SearchServerImpl.stopReindexAll: " + e.getMessage());
	}
    }

    public void closeReindexAll(String password) throws DSException {
	checkPassword(password);
	try {
	    getIndexServer().closeReindexAll(password);
	}
	catch (RemoteException e) {
	    throw new DSException(DSException.INVALID_PARAMETER, "SearchServerImpl.closeReindexAll: " + e.getMessage());
	}
    }

    /**
     * Content is indexed and summarized for every language when content search is licensed.
     */
    public boolean canIndex(String password, String locale) throws DSException {
	// The password is not checked, and the answer is the same for every locale: it reflects the
	// most recent license check.
	return searchContent;
    }

    public boolean canSummarize(String password, String locale) throws DSException {
	return searchContent;
    }

    /**
     * Like the index server, the search server keeps no list of locales: null means any.
     */
    public String[] supportedLocales(String password) throws DSException {
	return null;
    }

    /**
     * Same forwarding as searchk2 with the interface's argument order; the searcher's result is
     * returned directly.
     */
    public SearchResults search(String password, DSQuery query, int offset, int limit, Locale locale, Object session) throws DSException, RemoteException {
	checkPassword(password);
	return searcher.search(query, offset, limit, locale, session);
    }

    /**
     * Forwarded to the searcher after the password check; like every search call, this needs init
     * to have set the searcher first.
     */
    public DSContentElement getHighlightedStream(String password, DSQuery query, DSHandle handle, Object session) throws DSException, RemoteException {
	checkPassword(password);
	return searcher.getHighlightedStream(query, handle, session);
    }

    public Map getSummary(String password, Vector items, Object session) throws DSException {
	checkPassword(password);
	return searcher.getSummary(items, session);
    }

 
    /**
     * Support for service framework calls in the DSService framework.
     */
    public boolean startService(String password, ServiceStatus s, DSCredential credential) throws RemoteException {
	// The credential is ignored and the two-argument form does all the work.
	return startService(password, s);
    }

    public boolean serviceRestarted(String username, String password) { return true; }
 
    /**
     * Runs init on every call, even when already Running, so a repeated start replaces the
     * searcher and reconnects SearchUtil; then adopts the ServiceStatus system state as the mode.
     * Any failure, a bad password included, is logged and reaches the caller as a RemoteException
     * carrying only the message.
     */
    public boolean startService(String password, ServiceStatus s) throws RemoteException {
	try {
	    checkPassword(password);
	    if (cat.isDebugEnabled()) {
		cat.debug("SearchServerImpl.startService called with state = " + s.getServiceState() +
			 ", mode = " + s.getServiceSystemState());
	    }
	    if (cat.isDebugEnabled()) {
		cat.debug("SearchServerImpl.startService: calling init()...");
	    }
	    init();
	    String startmode = s.getServiceSystemState();
	    if (cat.isDebugEnabled()) {
		cat.debug("SearchServerImpl.startService: setting server mode to " + startmode);
	    }
	    setMode(startmode);
	    if (cat.isDebugEnabled()) {
		cat.debug("SearchServerImpl.startService: resulting state = " + state + ", mode = " + mode);
	    }
        return true;
	}
	catch (Exception e) {
	    cat.error("SearchServerImpl.startService: Caught Exception: " + e.getMessage());
	    throw new RemoteException(e.getMessage());
	}
    }

    /**
     * A bad password yields false rather than an exception. Looks in mmeLocation for
     * SearchServer.properties first, applied by updateConfig2, and otherwise for
     * SearchServerConfig.xml, applied by updateConfig; for example mmeLocation /data/mme checks
     * /data/mme/SearchServer.properties first on a Unix host.
     */
    public boolean updateConfig(String password, ServiceStatus s, String mmeLocation) throws RemoteException, MonitorException, DSException {
	try {
	    checkPassword(password);
	}
	catch (DSException e) {
	    return false;
	}

        File configFile = null;
        String configFileName = "SearchServer.properties";
        String configLocation = mmeLocation + File.separator + configFileName;
        configFile = new File(configLocation);
        if (configFile.exists()) {
            try {
		return SearchServerConfig.updateConfig2(configLocation);
            }
	    catch (DSException e) {
                cat.error("SearchServerConfig.updateConfig: Caught exception updating config file: " + e.getMessage());
		return false;
            }
        }
	else {
	    configFileName = "SearchServerConfig.xml";
	    configLocation = mmeLocation + File.separator + configFileName;
	    configFile = new File(configLocation);
	    // With neither file present there is nothing to carry over, so the update counts as
	    // successful.
	    if (!configFile.exists()) {
		cat.info("SearchServerImpl.updateConfig: previous config file does not exist. Skipping update.");
		return true;
	    }
	    else {
		try {
		    return SearchServerConfig.updateConfig(configLocation);
		}
		catch (DSException e) {
		    cat.error("SearchServerImpl.updateConfig: Caught exception updating config file: " + e.getMessage());
		    return false;
		}
	    }
	}
    }


    /**
     * Returns true at once and leaves ending the process to a separate thread, which sleeps 3000
     * ms in SearchSvcCleanup before calling System.exit(0); that pause gives this call time to
     * return to its caller. State reads Stopping in the meantime.
     */
    public boolean stopService(String password) throws RemoteException {
	try {
	    checkPassword(password);
	}
	catch (DSException e) {
	    return false;
	}
	if (cat.isDebugEnabled()) {
	    cat.debug("SearchServerImpl.stopService called...");
	}
	cat.debug("Stopping SearchServer...");
	state = "Stopping";
	SearchSvcCleanup ssc = new SearchSvcCleanup();
	Thread cthread = new Thread(ssc);
	cthread.start();
	return true;
    }

    /**
     * A bad password returns quietly with no sign to the caller; otherwise the JVM ends
     * immediately with status 1 and no cleanup delay.
     */
    public void killService(String password) throws RemoteException {
	try {
	    checkPassword(password);
	}
	catch (DSException e) {
	    return;
	}
	if (cat.isDebugEnabled()) {
	    cat.debug("SearchServerImpl.killService called...");
	}
	cat.info("Killing SearchServer...");
	System.exit(1);
    }

    public boolean pauseService(String password) throws RemoteException {
	return false;
    }

    /**
     * Returns null on a bad password. Host name and address come from the local host; if it cannot
     * be resolved they stay unset and the status is still returned.
     */
    public ServiceStatus statusService(String password) throws RemoteException {
	try {
	    checkPassword(password);
	}
	catch (DSException e) {
	    return null;
	}
	ServiceStatus s = new ServiceStatus("SearchServer", state, mode);
	try {
	    InetAddress addr = InetAddress.getLocalHost();
	    s.setServiceHostName(addr.getHostName());
	    s.setServiceHostAddress(addr.getHostAddress());
	}
	catch (UnknownHostException e) { }
	return s;
    }

    public boolean canPause(String password) throws RemoteException {
	return false;
    }

    /**
     * A bad password returns false. The requested system state must be non-null, since equals is
     * called on it; when it equals the current mode nothing else happens.
     */
    public boolean changeState(String password, ServiceStatus status) throws RemoteException {
	try {
	    checkPassword(password);
	}
	catch (DSException e) {
	    return false;
	}
	if (cat.isDebugEnabled()) {
	    cat.debug("SearchServerImpl.changeState called with state = " + status.getServiceState() +
		     " mode = " + status.getServiceSystemState());
	}
	if (status.getServiceSystemState().equals(mode)) {
	    if (cat.isDebugEnabled()) {
		cat.debug("SearchServerImpl.changeState: Nothing changed.");
	    }
	    return true;
	}
	// init runs only when the server is not Running, so a mode change on a running server keeps
	// the existing searcher; a DSException from init becomes a RemoteException.
	try {
	    if (!state.equals("Running")) {
		init();
	    }
	    if (cat.isDebugEnabled()) {
		cat.debug("SearchServerImpl.changeState: Setting mode to " + status.getServiceSystemState());
	    }
	    setMode(status.getServiceSystemState());
	    if (cat.isDebugEnabled()) {
		cat.debug("SearchServerImpl.changeState: state = " + state + ", mode = " + mode);
	    }
	    return true;
	}
	catch (DSException e) {
	    cat.error("SearchServerImpl.changeState: Caught exception: " + e);
	    throw new RemoteException(e.getMessage());
	}
    }

    @Override
    public com.cymelia.docushare.DSCredential getCredential(String password) throws RemoteException {
	return null;
    }

    /**
     * Checks the credential through DSUtil.verifyPassword rather than checkPassword, then returns
     * the server properties held by SearchServerConfig.
     */
    public Object getConfig(Object credential) throws Exception {
	if (!DSUtil.verifyPassword(credential)) {
	    throw new Exception ("Invalid credential");
	}
	return SearchServerConfig.getServerProperties();
    }

    /**
     * Replaces the server properties, tells the searcher to reload its configuration, reapplies
     * log4j rotation and the log level when they changed, and finally rechecks the license so
     * canIndex and canSummarize follow it. The old logLevel is read before setServerProperties so
     * the change can be detected.
     */
    public void setConfig(Object config, Object credential) throws Exception {
	if (!DSUtil.verifyPassword(credential)) {
	    throw new Exception ("Invalid credential");
	}
	if (cat.isDebugEnabled()) {
	    cat.debug("SearchServerImpl.setConfig is called...");
	}
	// config must be a Properties object, otherwise a ClassCastException escapes to the caller.
	java.util.Properties props = (Properties) config;
	String curLevel = SearchServerConfig.getProperty("logLevel");
	SearchServerConfig.setServerProperties(props);
	searcher.updateConfigData();
	String newMaxLogFileSize = Log4jConfig.getConfig().getMaxFileSize();
	int newMaxLogBackupIndex = Log4jConfig.getConfig().getMaxBackupIndex();
	if (newMaxLogFileSize == null || newMaxLogFileSize != maxLogFileSizeStr ||
	    newMaxLogBackupIndex != maxLogBackupIndex) {
	    cat.info("SearchServerImpl.setConfig: Setting logging max file size to " + newMaxLogFileSize +
		     " and max backup index to " + newMaxLogBackupIndex);
	    log4jprops.setProperty("log4j.appender.R.MaxFileSize", newMaxLogFileSize);
	    log4jprops.setProperty("log4j.appender.R.MaxBackupIndex", Integer.toString(newMaxLogBackupIndex));
	    PropertyConfigurator.configure(log4jprops);
	}
	String newLevel = props.getProperty("logLevel");
	// True when exactly one level is null, or both are set and differ: old info and new debug
	// applies the new level, while both null skips it.
	if ( ((curLevel != null) || (newLevel != null)) &&
	     ((curLevel == null) || (newLevel == null) ||
	      (!curLevel.equals(newLevel))) ) {
	    // The level applied is read back from the updated config; a missing or empty value falls
	    // back to info.
	    String llev = SearchServerConfig.getProperty("logLevel");
	    if (llev == null || llev.length() == 0) {
		llev = "info";
	    }
	    cat.info("SearchServerImpl.setConfig: Setting logging level to " + llev);
	    slogger.setLevel(DSLevel.toDSLevel(llev, DSLevel.INFO));
	}
	checkSearchLicenses();
    }

    /**
     * Accepts any config once the credential verifies; an invalid credential throws for both this
     * and canTestConfig.
     */
    public boolean testConfig(Object config, Object cred) throws Exception {
	if (!DSUtil.verifyPassword(cred)) {
	    throw new Exception ("Invalid credential");
	}
	return true;
    }

    /**
     * Reports that config testing is unavailable, after the same credential check as testConfig.
     */
    public boolean canTestConfig(Object credential) throws Exception {
	if (!DSUtil.verifyPassword(credential)) {
	    throw new Exception ("Invalid credential");
	}
	return false;
    }

    /**
     * Has an empty body, so any test name completes without effect.
     */
    public void test(String testName, String testArgs, Object session) throws
												 Exception, RemoteException {
    }

    public String getState() { return state; }

    public String getMode() { return mode; }

    /**
     * Just stores the string; no searcher or connection is started or stopped by a mode change in
     * this class.
     */
    public void setMode(String m) throws DSException {
	cat.debug("SearchServerImpl.setMode is called with mode = " + m);
	if (mode.equals(m)) { return; }
	mode = m;
    }

    /**
     * Asks SearchUtil.isLicensed for the basic search feature; because isLicensed returns false on
     * any error, an unreachable DSServer also turns content indexing and summaries off.
     */
    public static void checkSearchLicenses() throws DSException {

	if (SearchUtil.isLicensed(20)) {	      // check basic search license
	    cat.info("checkBasicSearchLicense: Basic Search Service is licensed. Enabling content indexing/searching.");
	    searchContent = true;
	}
	else {	
	    cat.info("checkBasicSearchLicense: Basic Search Service is not licensed. Disabling content indexing/searching.");
	    searchContent = false;
	}
    }

	/**
	 * The main method to start the DocuShare SearchServer
	 * @param args Startup parameters
	 */

    public static void main(String[] args) {
	System.out.println("SearchServerImpl.main called...\n");
	// Basic console logging is configured before getServer so the constructor can log before
	// startupLogging loads the log4j file.
	BasicConfigurator.configure();
	cat.setPriority(DSPriority.DEBUG);
	boolean startService = false;
	if (args.length > 0 && (args[0].equals("start"))) {
	    startService = true;
	}
	try {
	    SearchServerImpl cserver = SearchServerImpl.getServer();
	    System.setSecurityManager(new RMISecurityManager());

	    if (System.getSecurityManager() == null) {
		System.setSecurityManager(new RMISecurityManager());
	    }
	    String lname = "SearchServer";
	    int index = 0;
	    cat.info("Binding this server under these names: >" + lname + "< >" + index + "<");
	    // Exports the same object under the name at indexes 0, 1 and 2; a failure at any step is
	    // only logged, and main then returns.
	    DSConnect.export(lname, index, cserver);
	    index = 1;
	    cat.info("Binding this server under these names: >" + lname + "< >" + index + "<");
	    DSConnect.export(lname, index, cserver);
	    index = 2;
	    cat.info("Binding this server under these names: >" + lname + "< >" + index + "<");
	    DSConnect.export(lname, index, cserver);
	}		
	catch (Exception e) {
	    cat.error("SearchServerImpl.main: Caught Exception: " + e.getMessage());
	}
    }

    /**
     * Finds the log file location, creating it through checkLogLocation when getLogLocation fails,
     * then loads the log4j config file and points appender R at that location. The log level from
     * the search config is applied afterwards, and commons-logging is set to a simple logger with
     * HttpClient output limited to errors. Any failure becomes a CAUGHT_EXCEPTION DSException,
     * which the constructor logs and passes over.
     */
    private void startupLogging() throws DSException {
	String artf_start_str = null;
	String ds_location = null;
	cat.debug("SearchServerImpl.startupLogging: start...");
	try {
	    artf_start_str = "SearchServer.log";
	    ds_location = DSUtil.getLogLocation("com.cymelia.docushare.search.log", artf_start_str);
	}
	catch (DSException dse) {
	    cat.warn("SearchServerImpl.startupLogging: Cannot find " + artf_start_str);
	    cat.warn("SearchServerImpl.startupLogging: Attempting to create a new log file.");
	    try {
		ds_location = DSUtil.checkLogLocation("com.cymelia.docushare.search.log",
						      artf_start_str);
	    }
	    catch (DSException dse2) {
		cat.warn("SearchServerImpl.startupLogging: Caught Exception: " + dse2);
		throw new DSException(DSException.CAUGHT_EXCEPTION,
			    "SearchServerImpl.startupLogging: Caught Exception: ", dse2);
	    }
	}
	try {
	    String log4jconfig = DSUtil.getConfigLocation("log4j.config");
	    cat.info("SearchServerImpl.startupLogging: log4jconfig = " + log4jconfig);
	    log4jprops = new Properties();
	    FileInputStream props = new FileInputStream(log4jconfig);
	    log4jprops.load(props);
	    // Overrides whatever file the log4j config names, so the search log always goes to the
	    // location found above.
	    log4jprops.setProperty("log4j.appender.R.File", ds_location);
	    maxLogFileSizeStr = log4jprops.getProperty("log4j.appender.R.MaxFileSize");
	    // parseInt throws when MaxBackupIndex is missing or not a number, which skips the rest of
	    // logging setup, including the level.
	    maxLogBackupIndex = Integer.parseInt(log4jprops.getProperty("log4j.appender.R.MaxBackupIndex"));
	    PropertyConfigurator.configure(log4jprops);
	    cat.info("*** SearchServerImpl: Starting Search Server...");
	    String llev = SearchServerConfig.getProperty("logLevel");
	    cat.info("SearchServerImpl.startupLogging: Log level from config = " + llev);
	    if (llev == null || llev.length() == 0) {
		llev = "info";
	    }
	    slogger.setLevel(DSLevel.toDSLevel(llev, DSLevel.INFO));
	    System.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.SimpleLog");
	    System.setProperty("org.apache.commons.logging.simplelog.showdatetime", "true");
	    System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.commons.httpclient" , "error");
	    if (cat.isDebugEnabled()) {
		cat.debug("SearchServerImpl.startupLogging: end");
	    }
	}
	catch (Exception e) {
	    cat.error("SearchServerImpl.startupLogging: Caught Exception: " + e);
	    throw new DSException(DSException.CAUGHT_EXCEPTION,
		"SearchServerImpl.startupLogging: Caught Exception: ", e);
	}
    }

    /**
     * Returns silently on a match; any other value, null included, is logged at debug and rejected
     * with INVALID_PASSWORD, which the callers either propagate or turn into false or null.
     */
    private void checkPassword(String password) throws DSException {
	if ("123".equals(password)) return;
	cat.debug("SearchServerImpl.checkPassword: Invalid password.");
	throw new DSException(DSException.INVALID_PASSWORD,
			      "Invalid password.");
    }

}
