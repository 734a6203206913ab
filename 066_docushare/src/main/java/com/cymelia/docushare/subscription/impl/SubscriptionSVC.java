/*
 * Runs the subscription service as an RMI-exported object that both the monitor and the
 * configuration tools call. main builds the instance, which loads Subscription.properties and
 * exports itself, and wraps it in thread t; startService later looks up the server, checks the
 * license and starts t, whose run() opens the shared session, builds message files and registers
 * this object as listener on the subscription event queue. Events then flow through doProcess to
 * SubscriptionImpl. statusService, polled by the monitor, flushes caches, clears batches and
 * launches the daily and weekly summary threads. Most state (session, sconfig, csv, message files,
 * label fields) is static and shared.
 */
package com.cymelia.docushare.subscription.impl;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLicenseCodes;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSListener;
import com.cymelia.docushare.event.impl.NotifConstants;
import com.cymelia.docushare.impl.DSFactorySpiImpl;
import com.cymelia.docushare.impl.server.DSCommonPropsBean;
import com.cymelia.docushare.impl.util.DSURLInfo;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.MonitorException;
import com.cymelia.docushare.monitor.ServiceStatus;
import com.cymelia.docushare.object.DSSubscription;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.subscription.SubscriptionBean;
import com.cymelia.docushare.subscription.SubscriptionConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
*	Subscription Service
*/
public class SubscriptionSVC extends UnicastRemoteObject
	implements com.cymelia.docushare.config.IConfigurable, DSListener, Runnable,DSService
{

	/**
	 * Shared by every method here; setLoggers changes its level and the levels of the helper
	 * classes together.
	 */
	public static Logger	_dscLog = Logger.getLogger("Subscription");
	/**
	 * Set by startService before thread t starts; checkLicense and run() both read it, so neither
	 * works until startService has run.
	 */
	private static DSServer server = null;
	
	/**
	 * Shared batch store, emptied by statusService whenever svcImpl.eu reports its
	 * garbage-collection time has come.
	 */
	static Filters2			batches = new Filters2();

	private String			name 		 = null;
	private DSCredential 	dsCredential = null; 
	/**
	 * Shared helper for skip types, SMTP authentication, timers and the template-property
	 * existence check.
	 */
	private static SubscriptionUtil ut = new SubscriptionUtil();
	/**
	 * Loaded from Subscription.properties in the constructor, reloaded by getConfig and replaced
	 * wholesale by setConfig.
	 */
	static SubscriptionBean	sconfig = new SubscriptionBean();
	private String[] props = null;
	private String userProps = null;
	/**
	 * Created once by run(); run() returns at once when it is already set, and most other methods
	 * dereference it without a null check.
	 */
	static DSSession session = null;

	/**
	 * Built by initSVC, or lazily by doProcess if an event arrives first; statusService and
	 * setConfig rely on it.
	 */
	SubscriptionImpl svcImpl = null;
	/**
	 * Event type mask handed to createNamedEventQueue for the subscription queue; set in initSVC
	 * before startListener uses it.
	 */
	private int	types; 
	private int	svcID; 
	/**
	 * True only after startListener has added this listener, so removeEventListener is called only
	 * for a registration that exists.
	 */
	private boolean	bListenerUp = false;

	/**
	 * Created by the first constructor call only; later instances reuse it.
	 */
	private static CSVSImpl csv = null;
	static boolean en_logsent = false;
	static boolean _printDbgTime = false;
	static boolean _spamOK  = true;
	static boolean _logevent= false;
	/**
	 * Maps a language code string to its MessageFileImpl; filled by initMessageFiles, and
	 * setConfig may add a second key for the same file.
	 */
	static HashMap	_mfs = new HashMap();
	static Locale   sess_locale = null;
	static String sitename = "";
	static boolean _abstract = true;
	static boolean _printBody = false;
	/**
	 * Values from here down are refreshed from sconfig by the constructor and by setConfig.
	 */
	static int	_maxCacheCount = 1000;
	static long _gcTime = 600000;
	static String _propTpl = "emailTemplate";
	static boolean _enTpl = true;
	static boolean	_tplDefined = false;
	static int _maxHdlsCnt = 999999;
	

	/**
	 * Worker threads of the last daily and weekly summary runs, kept so they can be interrupted
	 * before a new run or on stop.
	 */
	private Thread	_daySubs = null;
	private Thread	_weekSubs = null;
	/**
	 * Latches that make forkTimeSubscription fire at most once during the matching minute, however
	 * often statusService is polled in it.
	 */
	private boolean _dailyRun = false;
	private boolean _weeklyRun = false;

	/**
	 * state and mode are what statusService reports; state moves through Booting, Initialized,
	 * Running and Stopping.
	 */
	private String state = "Unknown";
	private String mode = "ReadWrite";

    /**
     * Descriptors and display labels of the MailMessage properties, filled once by initPropDesc;
     * each label ends in ": ".
     */
    static DSPropDesc pd_from = null;
    static DSPropDesc pd_to = null;
    static DSPropDesc pd_subj = null;
    static DSPropDesc pd_postedDate = null;

    static String l_from = null;
    static String l_to = null;
    static String l_subj = null;
    static String l_postedDate = null;

	/**
	 * Codes for the svc argument of isQuitEvent.
	 */
	static final int IMMED = 0;
	static final int DAILY = 1;
	static final int WEEKLY = 2;

	/**
	 * Compared by checkPassword, testConfig and canTestConfig against the caller's value.
	 */
	private static final String SUBSCRIPTION_PASSWORD = "123";

	public static CSVSImpl getCsv()
	{
		return csv;
	}

	/**
	 * Returns false for every queue name.
	 */
	public static boolean isTrack(String qn)
	{
		return false;
	}

	/**
	 * Only raises the flag; the cache rebuild itself happens in the next statusService call, under
	 * the instance lock.
	 */
	public void goFlush()
	{
		_flush = true;
	}

	public static Logger getLogger()
	{
		return _dscLog;
	}

	/**
	 * Delegates with null extra properties.
	 */
	public SubscriptionSVC( String name ) throws DSException, RemoteException
	{
		this(name, null);
	}
	
	public static boolean getTestTag( String tag )
	{
		// Missing or non-boolean tags read as false.
		return sconfig.getBoolean(tag, false);
	}

	static Filters2 getBatches()
	{
		return batches;
	}
	
	/**
	 * Loop guard for content rules: keeps the recorded start times that fall inside the last
	 * getMaxRunPeriod() seconds, adds now, and disables the rule when the count exceeds
	 * getMaxRuns(). Example: maxRuns 3, period 60, with three starts in the last minute gives four
	 * entries, 4 > 3, so the rule is disabled and true is returned; with two, the three times are
	 * saved back and false is returned. maxRuns 0 turns the check off, period 0 never disables,
	 * and a DSException returns true, the same as a detected loop.
	 */
	boolean loopTest( DSSubscription sub )
	{
		try {
			if ( sconfig.getMaxRuns() == 0 )
				return false;

			Date[] last  = sub.getRulesStarts();
			ArrayList temp = new ArrayList();
			int period = sconfig.getMaxRunPeriod();
			// Starts older than this cut-off are dropped, so the stored list never grows beyond
			// one window.
			long oldest = System.currentTimeMillis() - period * 1000;

			if ( last != null ) {
				for ( int i=0; i<last.length; i++ ) {
					long runTime = last[i].getTime();
					if ( runTime >= oldest )
						temp.add( last[i] );
				}
			}

			temp.add( new Date() );
			if ( temp.size() > sconfig.getMaxRuns() && sconfig.getMaxRunPeriod() != 0 ) {
				disable( sub );
				return true;
			}
			else {
				Date val[] = new Date[temp.size()];
				temp.toArray(val);
				sub.setRulesStarts( val );
				sub.save();
				return false;
			}
		} catch ( DSException dse ) {
			_dscLog.error( "While checking for possible loops", dse );
			return true;
		}
	}

	/**
	 * Turns the content rules off and saves; a failure is only logged, so callers cannot tell
	 * whether it took effect.
	 */
	void disable( DSSubscription sub )
	{
		try {
			sub.setRulesEnabled( false );
			sub.save();
		} catch ( DSException dse ) {
			_dscLog.error( "While disabling content rule", dse );
		}
	}

	/**
	 * Recreates an empty bean if sconfig was set to null, so callers always receive an object.
	 */
	public static SubscriptionBean getBean()
	{
		if ( sconfig == null ) {
			sconfig = new SubscriptionBean();
		}
		return sconfig;
	}	

	/**
	 * Called at the end of run(), once the session exists; it fixes the queue type mask and
	 * service id, notes whether the template property is defined, builds SubscriptionImpl and then
	 * registers the listener, which needs types already set.
	 */
	private void initSVC( DSHandle principal, int applId ) throws Exception
	{
		types = 34541564;
		svcID = applId;

		if ( _dscLog.isDebugEnabled())
			_dscLog.debug( "initSVC() : types = " + DSEventObj.parseType(types) );

		if ( _dscLog.isDebugEnabled())
			_dscLog.debug( "initSVC() Start initiate subscription instance....");

		_tplDefined = ut.exists("Subscription", _propTpl, session);

		svcImpl = new SubscriptionImpl( this );
		 
		if ( _dscLog.isDebugEnabled())
			_dscLog.debug( "initSVC() done with initiate....");
			

		if (  _dscLog.isDebugEnabled())
			_dscLog.debug( "initSVC() : after svcImpl().");

		 
		if (  _dscLog.isDebugEnabled())
			_dscLog.debug( "initSVC() : start startListener().");

		startListener();

		if (  _dscLog.isDebugEnabled())
			_dscLog.debug( "initSVC() : done with startListener() now.");
	}

	/**
	 * Scans the MailMessage class once for the from, to, subject and postedDate descriptors and
	 * their labels in the session locale. The null test on pd_postedDate is the guard, so if
	 * postedDate is never found the scan repeats on every call. A failure on one descriptor is
	 * printed and the scan goes on.
	 */
	static void initPropDesc()
	{
		if (pd_postedDate==null) {
			try {
				_dscLog.trace("enter initPropDesc()");
				DSClass m = session.getDSClass( "MailMessage" );
				DSPropDesc[] pds = m.getPropDescs();

				for (int i=0; i < pds.length; i++) {
					try {
						if (pds[i].getName().equals("from")) {
							pd_from = pds[i];
							l_from = pds[i].getPropLabel(sess_locale) +": ";
						}
						else if (pds[i].getName().equals("to")) {
							pd_to  = pds[i];
							l_to = pds[i].getPropLabel(sess_locale) +": ";
						}
						else if (pds[i].getName().equals("subject")) {
							pd_subj = pds[i];
							l_subj = pds[i].getPropLabel(sess_locale) +": ";
						}
						else if (pds[i].getName().equals("postedDate")) {
							pd_postedDate = pds[i];
							l_postedDate = pds[i].getPropLabel(sess_locale) +": ";
						}
					}
					catch (Exception exp1) {
						exp1.printStackTrace();
					}
				}
				_dscLog.trace("initPropDesc() is done...");
			}
			catch (Exception exp) {
				exp.printStackTrace();
			}
		}
	}

	/**
	 * Gate in front of SubscriptionImpl.doEvent: skips events when Basic Subscription is not
	 * licensed or the server's enableSubscriptions property is false, and ignores the daily and
	 * weekly time events, because summaries are launched from statusService. Every skip and every
	 * exception returns true, so the caller never sees a failure from here.
	 */
	public final boolean doProcess(DSEventObj event) throws Exception
	{
		DSHandle	dsobj	= null;
		boolean		rtn		= true;
		if ( _dscLog.isTraceEnabled())
			_dscLog.trace( "doProcess(): starts...." + Integer.toHexString(event.getType()) );

		try {
			if ( !isBasicSubscription( ) ) {
				if ( _dscLog.isTraceEnabled())
					_dscLog.trace( "doProcess(): Basic Subscription is not licensed, skip event.");
				return true;
			}

			boolean noSubs = false;
			// A missing property makes this cast throw NullPointerException, which the catch below
			// turns into a skipped event.
			boolean enables = ((Boolean)session.getServerProperty("enableSubscriptions")).booleanValue();
			if (!enables) {
				if ( _dscLog.isTraceEnabled())
					_dscLog.trace( "doProcess(): subscription is disabled. ignore events.");
				return true;
			}

			// Any event that passes the license and enable checks marks the service as Running.
			state = "Running";

			if (event.getType() == DSEventObj.SUBSCRIBE_DAILY) {
				if ( _dscLog.isTraceEnabled())
					_dscLog.trace( "doProcess(): ***disabled*** received daily time event");
				return true;
			}
			
			if (event.getType() == DSEventObj.SUBSCRIBE_WEEKLY) {
				if ( _dscLog.isTraceEnabled())
					_dscLog.trace( "doProcess(): ***disabled*** received weekly time event ");
				return true;
			}

			if (  _dscLog.isDebugEnabled())
				_dscLog.debug( "\n\ndoProcess() : processing received event.");

			
			// Covers events that arrive before initSVC has built the implementation.
			if ( svcImpl == null ) {
			_dscLog.info( "Start instanciate subscription instance....");
				svcImpl = new SubscriptionImpl( this );
			_dscLog.info( "done with instaniation...");
			}

			rtn = svcImpl.doEvent(event);

			if (  _dscLog.isDebugEnabled())
				_dscLog.debug( "doProcess(): done with doEvent().");

			return rtn;
		}
		catch (Exception e) {
			e.fillInStackTrace();
			_dscLog.error("doProcess(): skip event="+ event.toString() +" that caught "+ e.toString());
			return true;
		}
	}


	/**
	 * Creates the shared CSV log on first use, loads Subscription.properties, copies its values
	 * into the static fields and helpers, then exports this object under the name Subscription as
	 * IConfigurable (id 2) and as DSService (id 1).
	 */
	public SubscriptionSVC( String name, String[] props) throws DSException, RemoteException
	{
		this.name = name;
		this.props = props;
		 
		if (csv == null ) { 
			csv = new CSVSImpl("subscription.csv");
			csv.setHeader(new String[] {"Log Time", "From", "To", "Subject", "Sent Time"});
			// en_logsent still holds its earlier value here; it is set again below once the
			// configuration has been read.
			csv.enableCsv(en_logsent);
			csv.setLogCSV(getlogCSV());
		}

		try {		
			String configFileName = DSUtil.getConfigLocation("Subscription.properties");
			sconfig.load( configFileName ); 

			// A NullPointerException from absent keys is only traced and leaves the remaining
			// fields at their defaults; any other exception, such as a NumberFormatException from
			// the parseInt calls, reaches the outer catch and becomes CONFIG_NOT_ACCESSIBLE.
			try {
				setLoggers( Level.toLevel( sconfig.getLogLevel()) );
				ut.setSkipTypes( sconfig.getSkipTypes());
				
				if (  _dscLog.isDebugEnabled())
					_dscLog.debug("constructor: logPriority="+ sconfig.getLogLevel());

				_abstract = sconfig.getBoolean("displayAbstract", true);
				_printBody = sconfig.getBoolean("printMessageBody", false);
				_propTpl = sconfig.getTemplateProperty();
				_enTpl = sconfig.getEnableTemplate();
				_maxHdlsCnt = Integer.parseInt(sconfig.getNonNullProp("_maxHandlesCount", "999999"));
				SubscriptionConstants.setConstants(sconfig);
				  
				_printDbgTime = getPrintDebugTime();
				_spamOK = getSpamOK();
				_logevent= getlogevent();
				en_logsent= getlogSent();
				if (csv != null) {
					csv.enableCsv(en_logsent);
				}
				_maxCacheCount = Integer.parseInt(sconfig.get("maxCacheCount", "1000"));
			    
				// A non-empty decoded key switches mail to an authenticated SMTP session for the
				// admin email, which falls back to the server's adminEmail property.
				String adminPswd = sconfig.decodeKey();
			    if (adminPswd.length() > 0 ) {
			        String email = sconfig.getSubscriptionAdminEmail();
				    if (email == null || email.length() ==0) {
						email = (String) session.getServerProperty("adminEmail");
					}
					if (_dscLog.isTraceEnabled())
						_dscLog.trace("SubscriptionSVC() ***use authenticated SMTP seesion.");
			        ut.setAuthenticator(email, adminPswd);
			    }

				 

				if (_dscLog.isTraceEnabled())
				{
					String pcl = sconfig.get("printChangeLogs", "no");
					if ( pcl.equals("yes"))
						_dscLog.trace("Subscription logs = [pixie]");
				}
							
				
			}
			catch ( NullPointerException e ) {
				if ( _dscLog.isTraceEnabled())
					_dscLog.trace("constructor: failed to load "+ configFileName);
			} 
		}
		catch ( Exception e ) {
			throw new DSException( DSException.CONFIG_NOT_ACCESSIBLE, "Subscription couldn\'t find config file \'"+"Subscription.properties"+"\'",e);
		}

		// State reads Booting during export and Initialized only when both exports succeed; either
		// failure becomes INTERNAL_ERROR.
		try {
			state = "Booting";
			_dscLog.info("Binding the subscripion service\'s IConfigurable under this name: >Subscription< >2<");
			DSConnect.exportWrapped(IConfigurable.class, "Subscription", 2, this);
			_dscLog.info("Binding the subscripion service\'s DSService impl under this name: >Subscription< >1<");
			DSConnect.exportWrapped(DSService.class, "Subscription", 1, this);			
			state = "Initialized";
		} 
		catch ( Exception e ) {
			throw new DSException( DSException.INTERNAL_ERROR,
				"Subscription Service couldn\'t bind its IConfigurable or "+ 
				"DSService implementation with RMI", e );
		}
		
	}
	
	/**
	 * Returns the session opened by run() and creates nothing; null until run() has succeeded.
	 */
	public static DSSession createSession()
	{
		return session;
	}

	/**
	 * Only validates the password; an invalid one throws, a valid one returns true with no other
	 * effect.
	 */
	public boolean serviceRestarted(String sPassword, String sServiceName)
		throws RemoteException, DSException, MonitorException
	{
		if (!checkPassword(sPassword))
			throw new DSException(DSException.ERROR_GETTING_SERVER, "serviceRestarted(Subscription) has invalid password.");

		 return true;
	}	

	/**
	 * Order matters here: the server lookup must come first because the license checks call
	 * server, and thread t is started last so that run() finds server set. An unlicensed service
	 * with a valid password goes to Stopping, an invalid password leaves the state unchanged, and
	 * in every case the mode, credential and timers are updated and t is started.
	 */
	public boolean startService(String sPassword, ServiceStatus ssStartState, DSCredential dsCredential)
		throws RemoteException, DSException, MonitorException
	{
		if (_dscLog.isDebugEnabled())
			_dscLog.debug( "startService(): start of method");
		 
		ServiceLocator serviceLocator = null; 
		try {
			server = (DSServer) new DSFactorySpiImpl().createServer( DSConnect.lookup( "DSServer", ServiceLocator.DSSERVICE ) );
		} catch (Exception e) {
			_dscLog.error("startService(DSSERVER)", e);
		} 

		try {
			// When this lookup fails, urlInfo stays null and getDateFormatLocale later makes no
			// change.
			urlInfo = ((DSURLInfo)com.cymelia.docushare.connect.DSConnect.connect("DSWebServlet", ServiceLocator.OPS));
			SubscriptionConstants.setHttpHost((String) session.getServerProperty("siteName"));
			SubscriptionConstants.initWeb();
			if (_dscLog.isDebugEnabled())
				_dscLog.debug("startService(): set URLInfo in SubscriptionConstants.");
		} catch (Exception e) {
			if (_dscLog.isTraceEnabled())
				_dscLog.trace("startService(DSWEBSERVLET): WARNING - failed to get DSWEBSERVLET, use default for now", e);
		}
		
		if (_dscLog.isDebugEnabled())
			_dscLog.debug("startService() : starts license()");
		 

		if ( !license(sPassword) ) {
			if ( checkPassword(sPassword) ) {
				state = "Stopping";
				_dscLog.error("startService(): Subscription service is not licensed and in STOPPING mode");
			}
			else
				_dscLog.error("startService(): Invalid password, keep original mode");
		} else {
			state = "Running";
			if (_dscLog.isTraceEnabled()) {
				_dscLog.trace("startService() : Subscription service is licensed in "+ 
					(( isFullSubscription( ) ) ? "Full." : "Basic."));
			}
		}

		mode = ssStartState.getServiceSystemState();
		this.dsCredential = dsCredential;
		ut.cleantimers();
		
		t.start( );

		if (_dscLog.isTraceEnabled())
			_dscLog.trace("startService() : starts service = "+ name);

		return true;
	}

	/**
	 * @return true if there is a Full Subscription service license
	 */
	public static boolean isFullSubscription( ) {
		if ( b_full_subscription )
			return true;

		if ( !checkLicense( DSLicenseCodes.FULL_SUBSCRIPTION_SERVICE ) )
			return false;

		b_full_subscription = true;
		return true;
	}

	/**
	 * @return true if there is a basic Subscription service license
	 */
	public static boolean isBasicSubscription( ) {
		if ( b_basic_subscription )
			return true;

		if ( !checkLicense( DSLicenseCodes.BASIC_SUBSCRIPTION_SERVICE ) )
			return false;

		b_basic_subscription = true;
		return true;
	}

	/**
	 * Refreshes the <b>b_full_subscription</b> flag and checks the password
	 * and the Basic Subscription license.
	 *
	 * @return <b>true</b> if the password is valid and the Subscription is licensed. <b>false</b> otherwise
	 */
	public boolean license(String sPassword) throws RemoteException, DSException, MonitorException
	{
		b_full_subscription = isFullSubscription( );
		return ( checkPassword(sPassword) && SubscriptionSVC.isBasicSubscription( ) );
	}

	public boolean checkPassword(String sPassword)
	{
		// Calling equals on the constant makes a null password simply false.
		return SUBSCRIPTION_PASSWORD.equals(sPassword);
	}

	public static boolean checkLicense(long l)
	{
		// A DSException counts as not licensed and is only traced.
		try {
			return server.isLicensed(l);
		} catch ( DSException e ) {
			if ( _dscLog.isTraceEnabled())
				_dscLog.trace("checkLicense(): ***WARN*** check " + ((l == DSLicenseCodes.FULL_SUBSCRIPTION_SERVICE )?"FullSubscription ":"BasicSubscription ") +
					"caught "+ e.toString());
		}
		return false;
	}

	public boolean startService(String sPassword, ServiceStatus ssStartState)
		throws RemoteException, DSException, MonitorException
	{
		// This variant never starts the service.
		return false;
	}

	public boolean updateConfig(String sPassword, ServiceStatus ssServiceState, String sPreviousConfigDir)
		throws RemoteException, MonitorException, DSException
	{
		// A wrong password returns false without touching the configuration.
		if (!checkPassword(sPassword))
		{
			_dscLog.error("updateConfig(): Invalid password - " + sPassword);
			return false;
		}
		upgradeBean( sPreviousConfigDir);
		return true;
	}

	/**
	 * Merges a previous installation's settings from prevDir into sconfig and stores the result.
	 * The five schedule keys are taken first from the old Notification.properties; then each key
	 * of the old Subscription.properties is copied, except Daily and Weekly keys, which keep the
	 * notification value unless it differs from the subscription value and is not a default.
	 * Example: old subscription WeeklyDay 3 and notification WeeklyDay 1 hit the default branch,
	 * so WeeklyDay stays 1 from the first pass. Errors are reported only at trace level.
	 */
	private void upgradeBean( String prevDir )
	{
		_dscLog.info("upgradeBean() start upgradeBean. prevDir="+ prevDir);

		String oldConfigN = prevDir + File.separator+"Notification.properties";
		String oldConfig = prevDir + File.separator+"Subscription.properties";

		try {
			File oldfileN = new File(oldConfigN);
			File oldfile = new File(oldConfig);
			// Only the existence of the old Subscription.properties decides this early return.
			if ( !oldfile.exists() && !oldfile.exists()) {
				_dscLog.warn("upgradeBean() old config("+ oldConfig +") is not existed. skip upgradeBean");
				return;
			}

			_dscLog.info("upgradeBean() new settings before reset.");
			String[] ps = sconfig.getPropNames();
			// Dumps the current settings before overwriting; a failing key is skipped silently.
			for (int i=0; i<ps.length ; i++) {
				try {
				_dscLog.debug("upgradeBean() "+ ps[i] +"="+ sconfig.get(ps[i], "-NULL-"));
				} catch (Exception exp0) {
				}
			}
			_dscLog.info("upgradeBean() ...done, start reset to old settings.");

			// get the sd day/week settings from old notification
			SubscriptionBean oldBeanN = new SubscriptionBean();
			oldBeanN.load( oldConfigN );

			String ov1 = oldBeanN.get("DailyHour", "");
			String nv1 = sconfig.set("DailyHour", ov1);
			_dscLog.debug("upgradeBean() replace DailyHour=["+ nv1+ "] with old setting["+ ov1 +"]");

			ov1 = oldBeanN.get("DailyMinute", "");
			nv1 = sconfig.set("DailyMinute", ov1);
			_dscLog.debug("upgradeBean() replace DailyMinute=["+ nv1+ "] with old setting["+ ov1 +"]");

			ov1 = oldBeanN.get("WeeklyDay", "");
			nv1 = sconfig.set("WeeklyDay", ov1);
			_dscLog.debug("upgradeBean() replace WeeklyDay=["+ nv1+ "] with old setting["+ ov1 +"]");

			ov1 = oldBeanN.get("WeeklyHour", "");
			nv1 = sconfig.set("WeeklyHour", ov1);
			_dscLog.debug("upgradeBean() replace WeeklyHour=["+ nv1+ "] with old setting["+ ov1 +"]");

			ov1 = oldBeanN.get("WeeklyMinute", "");
			nv1 = sconfig.set("WeeklyMinute", ov1);
			_dscLog.debug("upgradeBean() replace WeeklyMinute=["+ nv1+ "] with old setting["+ ov1 +"]");

			// get the old beans except the day/week summary settings
			SubscriptionBean oldBean = new SubscriptionBean();
			oldBean.load( oldConfig );
			String[] oprops = oldBean.getPropNames();

			for (int i=0;  i<oprops.length; i++) {

				String ov = oldBean.get( oprops[i], "");
				// Keys not starting with Weekly or Daily are copied from the old subscription file
				// as they are.
				if (!oprops[i].startsWith("Weekly") && !oprops[i].startsWith("Daily")) {
					String nv = sconfig.set(oprops[i], ov);
					_dscLog.info("upgradeBean() replace property="+ oprops[i] +"["+ nv+ "] with old Subscription setting["+ ov +"]");
				}
				else {
					String ovN = oldBeanN.get( oprops[i], "");
					// Equal values need nothing more, since the first pass already put the
					// notification value in place.
					if (ovN.equals(ov)) {
						_dscLog.debug("upgradeBean() NOT replace property="+ oprops[i] +"["+ sconfig.get(oprops[i], "")+ "] with old Notifiction setting["+ ov +"],ovn="+ ovN );
					}
					else if (ovN.equals("0") || (ovN.equals("1") && oprops[i].equals("WeeklyDay"))) {
						// do nothing, keep default values
					}
					else {
						// The set call is made inside the log message, so this line itself
						// performs the replacement.
						_dscLog.info("upgradeBean() replace property="+ oprops[i] +"["+  sconfig.set(oprops[i], ovN)+ "] with old Notifiction setting["+ ovN +"]."+ ov );
					}
				}
			}

			// Persists the merged settings to the current installation's config file.
			sconfig.store(DSUtil.getConfigLocation("Subscription.properties"));

			_dscLog.info("upgradeBean() reset is done....");

		}
		catch (Exception  exp) {
			if (_dscLog.isDebugEnabled())
				exp.printStackTrace();
			if (_dscLog.isTraceEnabled())
				_dscLog.trace("upgradeBean() **ERROR** old="+ oldConfig +", caught "+ exp.toString() );
		}

	}	

	/**
	 * After the password check, moves to Stopping, removes the listener, interrupts the summary
	 * threads, closes the CSV log and starts the cleanup on its own thread; it returns true
	 * without waiting for that cleanup.
	 */
	public boolean stopService(String sPassword)
		throws RemoteException, DSException, MonitorException
	{
		if (!checkPassword(sPassword))
		{
			_dscLog.error("stopService(): Invalid password - " + sPassword);
			return false;
		} 

		state = "Stopping";
		stopListener( );
		
		if ( _daySubs != null || _weekSubs != null ) {
			_dscLog.debug("stopService(): stop daily/weekly summary process!");
			if ( _daySubs != null) {
				stopSummary( _daySubs, "Daily");
			}
 
			if ( _weekSubs != null)
			{
				stopSummary( _weekSubs, "Weekly");
			}
			
			_weekSubs = null;
			_daySubs = null;
		}

		if ( csv != null)
			csv.close();

		SubscriptionSVCCleanup ssc = new SubscriptionSVCCleanup( );
		Thread tSSC = new Thread(ssc);
		tSSC.start();
 
		return true;
	}

	/**
	 * Same teardown as stopService minus the listener removal, then ends the JVM with status -1,
	 * so the return below is never reached.
	 */
	public void killService(String sPassword)
		throws RemoteException, DSException, MonitorException
	{
		if (!checkPassword(sPassword))
		{
			_dscLog.error("killService(): Invalid password - " + sPassword);
			return;
		}

		if ( _daySubs != null || _weekSubs != null ) {
			_dscLog.debug("killService(): stop daily/weekly summary process!");
			if ( _daySubs != null) {
				stopSummary( _daySubs, "Daily");
			}
 
			if ( _weekSubs != null)
			{
				stopSummary( _weekSubs, "Weekly");
			}
			
			_weekSubs = null;
			_daySubs = null;
		}

		if ( csv != null)
			csv.close();

		System.exit( -1 );
		return;
	} //end killService

	public boolean pauseService(String sPassword) throws RemoteException, DSException, MonitorException
	{
		return false;
	}

	/**
	 * Polled by the monitor and used as the service's heartbeat: it performs a pending cache
	 * flush, garbage-collects batches when due, and gives the summary scheduler its chance to
	 * fire. The flush block runs before the password check.
	 */
	public ServiceStatus statusService(String sPassword) throws RemoteException, MonitorException
	{
		
		synchronized( this ) {
			if (_flush) {
				if (_dscLog.isTraceEnabled())
					_dscLog.trace("do flush cache");

				ut.starttimer("flushCache");
				try {
					svcImpl.initCaches();
				} catch (Exception exp) {
					_dscLog.warn("flush.initCache() caught "+ exp.toString());
				}
				ut.stoptimer("flushCache");
				_flush = false;
			}
		}

		if (!checkPassword(sPassword)) {
			_dscLog.error("statusService(): Invalid password - " + sPassword);
			throw new MonitorException("statusService(): Invalid password - " + sPassword);
		}

		try {
			// setGCTime restarts the interval, so batches are cleared once per interval rather
			// than on every poll.
			if ( svcImpl != null && svcImpl.eu.isGCYet() ) {
				 
				batches.clear();
				svcImpl.eu.setGCTime();
			}
		}
		catch (Exception exp) {
			_dscLog.error("statusService(): fail to call gcEvents() or gcEvents()."+ exp.toString());
		}
		
		ServiceStatus ssReturn = new ServiceStatus("Subscription", state, mode);
		try {
			// If the local host cannot be resolved, the status is returned without host name or
			// address.
			InetAddress ia = InetAddress.getLocalHost();
			ssReturn.setServiceHostName(ia.getHostName());
			ssReturn.setServiceHostAddress(ia.getHostAddress());
		} catch (UnknownHostException e) {}

		// Summaries are only scheduled once svcImpl exists, that is after initSVC or the first
		// processed event.
		if ( svcImpl != null )
		{
			try {
				forkTimeSubscription();
			}
			catch (Exception exp) { 
				exp.printStackTrace();
				_dscLog.error("statusService(): fail to call forkTimeSubscription()."+ exp.toString());
			} 
		}

		return ssReturn;
	} // statusService

	/**
	 * Compares the current local hour and minute (and weekday for weekly) with the configured
	 * values and starts a summary on the first poll inside the matching minute. Example: DailyHour
	 * 7 and DailyMinute 30; a poll at 07:30:10 starts the daily run and sets the latch, a poll at
	 * 07:30:40 does nothing, and the first poll after 07:30 clears the latch. With no poll during
	 * 07:30, no daily summary starts that day.
	 */
	private void forkTimeSubscription()
		throws Exception
	{
		Calendar _now = java.util.Calendar.getInstance();
		_now.setTimeInMillis(System.currentTimeMillis( ));

		// Calendar numbers weekdays from Sunday as 1 to Saturday as 7, so WeeklyDay must use the
		// same scale.
		int _day = _now.get( java.util.Calendar.DAY_OF_WEEK );
		int _hour  = _now.get( _now.HOUR_OF_DAY );
		int _min  = _now.get( _now.MINUTE );
		 
		if ( SubscriptionBean.getInt(sconfig.getDailyHour()) == _hour &&
			SubscriptionBean.getInt(sconfig.getDailyMinute()) == _min) {
			if ( !_dailyRun ) {

				if (  _dscLog.isTraceEnabled())
					_dscLog.trace("forkTimeSubscription(daily): trigger on "+ _now.getTime().toString() );

				_dailyRun = true;
				_daySubs = triggerSummary(_daySubs, "Daily");
			}
		}
		else {
			_dailyRun = false;
		}
		
		if ( SubscriptionBean.getInt(sconfig.getWeeklyDay()) == _day &&
			 SubscriptionBean.getInt(sconfig.getWeeklyHour() ) == _hour &&
			 SubscriptionBean.getInt(sconfig.getWeeklyMinute()) == _min
		   ) {
			if ( !_weeklyRun ) {

				if (  _dscLog.isTraceEnabled())
					_dscLog.trace("forkTimeSubscription(weekly): trigger on "+ _now.getTime().toString() );

				_weeklyRun = true;
				_weekSubs = triggerSummary(_weekSubs, "Weekly");
			}
		}
		else {
			_weeklyRun = false;
		}
	}

	/**
	 * Interrupts the previous run of the same kind and waits up to one second, then starts a new
	 * TimeSubscription thread whether or not the old one has ended.
	 */
	private Thread triggerSummary( Thread t, String tag )
		throws Exception
	{
		if ( t != null) {
			if ( _dscLog.isTraceEnabled())
				_dscLog.trace("triggerSummary(): ***interrupt previous "+ tag +" thread!");
			t.interrupt();
			try {
				t.join(1000);
			} catch (InterruptedException e1) { }
		}
		t = new Thread( new TimeSubscription(this, tag) );
		t.start();
		if ( _dscLog.isTraceEnabled())
			_dscLog.trace("triggerSummary(): ***back from " + tag+ " forking!");

		return t;
	}

	/**
	 * Waits at most one second; a thread that ignores the interrupt keeps running after the
	 * reference is dropped.
	 */
	private void stopSummary( Thread t, String tag )
	{
		if ( _dscLog.isTraceEnabled())
			_dscLog.trace("stopSummary(): ***interrupt previous "+ tag +" thread!");

		t.interrupt();
		try {
			t.join(1000);
		} catch (InterruptedException e1) { } 
		catch (Exception e) { }
	}

	public boolean canPause(String sPassword)
		throws RemoteException, DSException, MonitorException
	{
		return false;
	}

	/**
	 * Maps the server's new system state onto the service: ReadWrite or ReadOnly with a Basic
	 * license restarts the listener after rechecking the template property; without a license the
	 * mode and state become Stopping and the summary threads are stopped. Any other mode stops the
	 * listener (when licensed), sets Stopping and stops the summaries. It returns true unless the
	 * password check throws.
	 */
	public boolean changeState(String sPassword, ServiceStatus ssNewState) 
		throws RemoteException, DSException, MonitorException
	{
		try
		{
			String oldmode = mode;  
			mode = ssNewState.getServiceSystemState();

			if (!checkPassword(sPassword))
				throw new DSException( DSException.INVALID_PASSWORD, "Invalid password.");

        
			if ( mode.equals("ReadWrite")   || mode.equals("ReadOnly") ) { 
				if ( _dscLog.isTraceEnabled())
					_dscLog.trace("changeState(): server in >"+ mode +"<");

				if ( checkLicense(DSLicenseCodes.BASIC_SUBSCRIPTION_SERVICE) ) {
					if ( mode.equals("Running") || mode.equals("ReadWrite") || mode.equals("ReadOnly") ) {
						if ( _dscLog.isTraceEnabled())
							_dscLog.trace("changeState(): start listener, server in >"+ mode+ "<,old="+ oldmode);
						_tplDefined = ut.exists("Subscription", _propTpl, session);

						if (_dscLog.isDebugEnabled())
							_dscLog.debug("changeState(15399) tpl property defined="+ (_tplDefined?"T":"F")+ ",_enTpl="+ (_enTpl?"T":"F")+
								",maxHdlsCnt="+ _maxHdlsCnt);
						startListener( );
					}
					else {
						if ( _dscLog.isTraceEnabled())
							_dscLog.trace("changeState(): stop listener, server in >"+ mode +"<,old="+ oldmode);
						stopListener( );

						if ( _daySubs != null || _weekSubs != null ) {
							_dscLog.debug("changeState(111): stop daily/weekly summary process!");
							if ( _daySubs != null) {
								stopSummary( _daySubs, "Daily");
							}
 
							if ( _weekSubs != null)
							{
								stopSummary( _weekSubs, "Weekly");
							}
							
							_weekSubs = null;
							_daySubs = null;
						}
					}
				}
				else {
					// Forced to Stopping so that the assignment to state below reports the
					// unlicensed service as stopped.
					mode = "Stopping";
					if ( _daySubs != null || _weekSubs != null ) {
						_dscLog.debug("changeState(222): stop daily/weekly summary process!");
						if ( _daySubs != null) {
							stopSummary( _daySubs, "Daily");
						}
	 
						if ( _weekSubs != null)
						{
							stopSummary( _weekSubs, "Weekly");
						}
						
						_weekSubs = null;
						_daySubs = null;
					}
				}
					 
				if ( _dscLog.isTraceEnabled())
					_dscLog.trace("changeState(): change Subscription to >" + mode +"<");
				state = mode;
			}
			else {
				if ( _dscLog.isTraceEnabled())
					_dscLog.trace("changeState(): server in >"+ mode+ "<, put Subscription in >"+"Stopping"+ "<old="+ oldmode);
				if ( checkLicense(DSLicenseCodes.BASIC_SUBSCRIPTION_SERVICE) ) {
					stopListener( );
				}

				state = "Stopping";
				if ( _daySubs != null || _weekSubs != null ) {
					_dscLog.debug("changeState(): stop daily/weekly summary process!");
					if ( _daySubs != null) {
						stopSummary( _daySubs, "Daily");
					}
 
					if ( _weekSubs != null)
					{
						stopSummary( _weekSubs, "Weekly");
					}
					
					_weekSubs = null;
					_daySubs = null;
				}
				
			}
		} catch (NullPointerException ne) {
            if (_dscLog.isTraceEnabled())
                ne.printStackTrace();

            System.out.println("changeState() mode="+ mode +", caught "+ ne.toString());
		}
		 return true;
	}

	public DSCredential getCredential(String sPassword)
		throws RemoteException, DSException, MonitorException
	{
		// Always throws; this service hands out no credential.
		throw new DSException( DSException.NOT_IMPLEMENTED, "Not implemented" );
	}

	/**
	 * Builds the message files on first use, then looks up the one for lc; an unknown code falls
	 * back to the file for the session locale, and if that is missing too, null is returned after
	 * an error is logged.
	 */
	public static MessageFileImpl getMessageFile( String lc)
		throws DSException
	{
		if ( _mfs == null || _mfs.isEmpty())
			initMessageFiles( );

        MessageFileImpl mf = (MessageFileImpl)_mfs.get(lc);
        if (_dscLog.isDebugEnabled())
            _dscLog.debug("(getMessageFile) after _mfs.get, lc="+ (mf == null ? "null" : mf.getLocale().toString()));

		if (mf == null) {
            _dscLog.warn("***ERROR*** can not find the message file of locale="+ lc + ", use default session_locale="+  sess_locale);
			mf = (MessageFileImpl)_mfs.get(String.valueOf(sess_locale));
			if (mf == null)
				_dscLog.error("***FATAL*** can not find default message file of locale=SubscriptionMessages_"+  sess_locale);
		}
		return mf;
	}
	
	/**
	 * True when the installed_languages list held more than one entry.
	 */
	static boolean isMultiLanguages( ) { return b_multiLanguage; }
	static Iterator getAllLanguages( )
	{
		return _mfs.keySet().iterator();
	}
	
	/**
	 * Reads the comma-separated installed_languages list from amber.properties (default "en") and
	 * builds one MessageFileImpl per code, each holding the class labels in its locale. Example:
	 * "en,fr" yields two entries and sets b_multiLanguage. English also gets its date format from
	 * date_format_en. Nothing is rebuilt while the map is non-empty.
	 */
	private static void initMessageFiles( )
		throws DSException
	{
		if ( _mfs.isEmpty()) {

			String allLanguages = "en";
			Properties props = new Properties( );
			try { 
				String filename = DSUtil.getConfigLocation("amber.properties");
				props.load(new FileInputStream(filename));
				allLanguages = props.getProperty("installed_languages", "en");
				if (_dscLog.isDebugEnabled())
					_dscLog.debug(" (initMessageFiles) amber's installed_languages="+ allLanguages);
			}
			catch (Exception exp) {
				if ( _dscLog.isDebugEnabled())
					exp.printStackTrace();

				_dscLog.error("initMessageFiles() read amber config caught "+ exp.toString());
			}

			if (_dscLog.isDebugEnabled())
				_dscLog.debug("initMessageFiles() amber has installed_languages="+ allLanguages);

			// Needs the session, so this may only run after run() has created it.
			DSClass[] cs = session.getDSClasses();
			StringTokenizer tkns = new StringTokenizer(allLanguages, ",");
			b_multiLanguage = tkns.countTokens() > 1;
			while (tkns.hasMoreTokens()) {
				
				String lc = tkns.nextToken();
				if (_dscLog.isDebugEnabled())
					_dscLog.debug("(initMessageFiles)  init message file="+ lc);

				MessageFileImpl mf = new MessageFileImpl(lc); 
				setLabels(cs, mf);

				if ( lc.equalsIgnoreCase("en") || lc.equalsIgnoreCase("en_US")) {
					IConfigurable iconf = lookUp("Common");
					try {

						String _lc = props.getProperty("date_format_en", "en");
						if (_lc == null) {
							_lc = ((DSCommonPropsBean) iconf.getConfig("123")).getDefaultLocale();
							if (_dscLog.isDebugEnabled())
								_dscLog.debug( "common's getDefaultLocale="+ _lc );
						}
						else { 
							if (_dscLog.isDebugEnabled())
								_dscLog.debug("amber's date_format_en="+ _lc);
						}

						mf.setSDF(_lc);
						if (_dscLog.isTraceEnabled())
							_dscLog.trace("initMessageFiles("+ lc +") date format to "+ mf.getMessage("intro.text.date_short_format"));
						
					} catch (Exception exp) {
						_dscLog.trace("initMessageFiles("+ lc +") skip alter dater format due to catch "+ exp.toString() );
					}
				}
				
				_mfs.put(lc, mf);
				if (_dscLog.isTraceEnabled())
					_dscLog.trace("initMessageFiles() save messagefile with locale="+ lc );
			}
		}
		else {
			_dscLog.debug("initMessageFiles() has been done before, skip it now.");
		}
	}
	
	/**
	 * One-time start-up run on thread t: opens the session with a credential from the DSServer
	 * service, loads locale and site name, builds message files and MailMessage descriptors, sets
	 * the sender address and web constants, then calls initSVC. Because session is assigned before
	 * the later steps, a failure after that point is logged and a later call returns at once
	 * without retrying.
	 */
	public void run()
	{
		if ( session != null )
			return;
		try {
			if ( _dscLog.isDebugEnabled() )
				_dscLog.debug("create server now");
			DSService dssvc = (DSService) DSConnect.connect("DSServer", ServiceLocator.DSSERVICE);
			DSCredential cred = dssvc.getCredential("123");
			session = server.createSession( cred, "Subscription" );

			lookUp("Common");
			sess_locale = session.getLocale();
			sitename = (String) session.getServerProperty("siteName");

			if (_dscLog.isDebugEnabled()) 
				_dscLog.debug("run() session_locale="+ sess_locale );

			initMessageFiles();
            initPropDesc();
			// The web servlet may map the session locale to another date-format locale; a null
			// answer keeps the default format.
			String l = getDateFormatLocale( session.getLocale().toString());
			if ( l != null) {
				MessageFileImpl mf = (MessageFileImpl)_mfs.get(l);
				mf.setSDF(l);
				_dscLog.trace("change SDF(l):  datetime_format="+ l );
			}
			_dscLog.trace("after datetime_format="+ l );


			if ( _dscLog.isTraceEnabled() )
				_dscLog.trace("create DSNamedEventManager.");

			if (_dscLog.isDebugEnabled()) {
				_dscLog.debug("after create DSNamedEventManager.");
			}

			String email = sconfig.getSubscriptionAdminEmail();
			if ( email == null || email.length() == 0 )
				email = (String) session.getServerProperty("adminEmail");

			// The sender is the site name in double quotes followed by the admin address in angle
			// brackets.
			SubscriptionConstants.fromEmail = "\"" + (String) session.getServerProperty("siteName")
				+ "\" <" + email + ">";

			if (_dscLog.isDebugEnabled())
				_dscLog.debug("notifConst, EM_FROM=>"+ SubscriptionConstants.fromEmail+ "<");

			SubscriptionConstants.setHttpHost((String) session.getServerProperty("siteName"));

			if (_dscLog.isDebugEnabled())
				_dscLog.debug( "Subscription templates got initialized");

			// Skipped when startService has already initialized the web constants.
			if ( !SubscriptionConstants.initialized ) {
				try {
					SubscriptionConstants.setHttpHost((String) session.getServerProperty("siteName"));
					SubscriptionConstants.initWeb();
				} catch (Exception exp1) {
					if (_dscLog.isTraceEnabled())
						_dscLog.trace("run(): WARNING - failed to get DSWEBSERVLET, use default for now."+ exp1.toString());
				}
			} 

			if (_dscLog.isDebugEnabled())
				_dscLog.debug( "done w/ create session and initialization, session = "+ session);

			// The service id is the hash code of a fixed string, so it is the same on every start.
			initSVC( session.getLoginPrincipalHandle(), "subscriptionsvc".hashCode());
		}
		catch (Exception exp) {
			if (_dscLog.isDebugEnabled())
				exp.printStackTrace();
			_dscLog.error("run() - 1 : " + exp.toString());
		} 
	}

	/**
	 * Removes the listener only if it was registered and always clears the flag; failures are only
	 * warned about.
	 */
	private void stopListener( )
	{
		try {

			if ( session != null) { 

				if ( bListenerUp) {
					session.removeEventListener(this);
				}
				else {
					if (_dscLog.isDebugEnabled())
						_dscLog.debug("stopListener() listener was not up. skip removeEventListener().");
				}
				bListenerUp = false;
			}
		}
		catch (Exception e) {
			_dscLog.warn("stopListener(SubSVC) : exception = "+ e.toString());
		}
	}

	/**
	 * Refreshes the web constants and the SMTP host and port from the Common configuration, then
	 * re-registers this listener on the subscription queue with the types mask and makes sure the
	 * day and week queues exist. bListenerUp becomes true only when every required step has
	 * succeeded.
	 */
	private void startListener( )
	{
		  
		try {
			try {
				SubscriptionConstants.setHttpHost((String) session.getServerProperty("siteName"));
				SubscriptionConstants.initWeb();
				if (_dscLog.isTraceEnabled())
					_dscLog.trace("startListener(): set URLInfo in SubscriptionConstants.");
			} catch (Exception e) {
				if (_dscLog.isTraceEnabled())
					_dscLog.trace("failed to get DSWEBSERVLET.ops, use default for now."+ e.toString());
			}

			IConfigurable iconf = lookUp("Common");
			if (iconf != null) {

				NotifConstants.setConstants( (DSCommonPropsBean) iconf.getConfig("123"));

				SubscriptionConstants.ds_smtp_host  = NotifConstants.SMTP_HOST;
				SubscriptionConstants.ds_smtp_port = NotifConstants.SMTP_PORT;

				if (_dscLog.isTraceEnabled())
					_dscLog.trace("startListener(cbean) ***set NotifConstants .nf.smtp=["+ NotifConstants.SMTP_HOST+
						 "],su.smtp=["+ SubscriptionConstants.ds_smtp_host + "]");
			}

			// remove an existing listener before registering again
			if ( bListenerUp) {
				if ( _dscLog.isTraceEnabled())
					_dscLog.trace("***newEvent***startListener("+ NotifConstants.QNAME_SUBS +") : call session.removeEventListener_2()");
				session.removeEventListener(this);
				bListenerUp = false;
			}


			if ( _dscLog.isTraceEnabled())
				_dscLog.trace("***newEvent***startListener("+ NotifConstants.QNAME_SUBS +") : call session.createNamedEventQueue_2 then addEventListener_2()");

	 		session.createNamedEventQueue(NotifConstants.QNAME_SUBS, types); 
			session.addEventListener(this, NotifConstants.QNAME_SUBS);

		
			if ( _dscLog.isTraceEnabled())
				_dscLog.trace("***newEvent***startListener("+ NotifConstants.QNAME_DAY +") : call session.createNamedEventQueue_2");

			// The day and week queues are created with type 0, and any error here, such as a queue
			// that already exists, is ignored.
			try {
				session.createNamedEventQueue(NotifConstants.QNAME_DAY, 0);
			}
			catch (Exception eq) {
			}

			if ( _dscLog.isTraceEnabled())
				_dscLog.trace("***newEvent***startListener("+ NotifConstants.QNAME_WEEK +") : call session.createNamedEventQueue_2");

			try {
				session.createNamedEventQueue(NotifConstants.QNAME_WEEK, 0);
			}
			catch (Exception eq) {
			}

			bListenerUp = true;

			if ( _dscLog.isTraceEnabled())
				_dscLog.trace("startListener() : after dsem.addEventListener()");
		}
		catch (Exception e) {
			if ( _dscLog.isTraceEnabled())
				e.printStackTrace();
			_dscLog.error("startListener() : exception = "+ e.toString());
		}
	}
	
	/**
	 * Returns null when the lookup fails, so callers test for null before use.
	 */
	private static IConfigurable lookUp(String name)
	{
		try
		{
			IConfigurable iconf = (IConfigurable) DSConnect.connect(name, ServiceLocator.CONFIG);

			if (_dscLog.isTraceEnabled())
				_dscLog.trace("lookUp() name="+ name);

			return iconf;
		}
		catch (Exception e)
		{
			_dscLog.warn("lookUp() : fail to get "+ name +".");
		}

		return (IConfigurable) null;
	}

	/**
	 * Reloads the shared bean from disk on every call and returns that same object; the credential
	 * is not checked, and a load failure is logged and rethrown.
	 */
	public Object getConfig(Object credential) throws Exception
	{
		if ( _dscLog.isTraceEnabled())
			_dscLog.trace("getConfig() .... ");

		try {
			sconfig.load(  DSUtil.getConfigLocation("Subscription.properties")  );

		} catch ( Exception e ) {
			_dscLog.error( "getConfig() Subscription couldn\'t find config file. caught "+ e.toString());
			throw e;
		}

		return sconfig;
	}

	/**
	 * True only for "yes" in any case; null or anything else is false.
	 */
	private boolean getPrintDebugTime()
	{
		String pdt =sconfig.getprintDebugTime();
		if (pdt == null || !pdt.equalsIgnoreCase("yes"))
			return false;
		return true;
	} 

	/**
	 * Only "no" in any case turns spam off; null or any other value keeps it on.
	 */
	private boolean getSpamOK()
	{
		String spam =sconfig.getSpamOK();
		if (spam != null && spam.equalsIgnoreCase("no"))
			return false;
		return true;
	} 

	/**
	 * Any value other than "no", such as "maybe", enables event logging.
	 */
	private boolean getlogevent()
	{
		String val = sconfig.get("logevent", "no"); 
		if (val == null || val.equalsIgnoreCase("no"))
			return false;
		return true;
	} 

	private boolean getlogSent()
	{
		String val = sconfig.get("enable_sentlog", "no"); 
		if (val == null || val.equalsIgnoreCase("no"))
			return false;
		return true;
	} 

	/**
	 * Only "true" or "yes" (any case) turn on detailed CSV logging.
	 */
	private boolean getlogCSV()
	{
		String val = sconfig.getNonNullProp("csvlogDetail", "false"); 
		if (val.equalsIgnoreCase("true")|| val.equalsIgnoreCase("yes"))
			return true;

		return false;
	} 

	/**
	 * Test hook that stops processing at a chosen point: if the quit flag for the svc kind is set
	 * and testQuitEvent is 0 or equals reqCode, the flag is reset to false in the stored config
	 * and true is returned, so each quit fires once. Example: testQuitEvent 5 with reqCode 3
	 * returns false and leaves the flag set; reqCode 5 returns true. An unknown svc is logged and
	 * returns false.
	 */
	public static boolean isQuitEvent(int svc, int reqCode, DSEventObj evt)
		throws DSException
	{
		String pname = "";
		String evtCat = "";
		boolean quit = false;

		switch (svc) {
			case IMMED:
				evtCat = "Immediate ";
				pname = "quitEvent";
				quit = sconfig.getQuitEvent();
				break;
			case DAILY:
				evtCat = "Daily ";
				pname = "quitDailyEvent";
				quit = sconfig.getQuitDailyEvent();
				break;
			case WEEKLY:
				evtCat = "Weekly ";
				pname = "quitWeeklyEvent";
				quit = sconfig.getQuitWeeklyEvent();
				break;
			default:
				_dscLog.warn("isQuitEvent() ignore - invalid svc="+ svc +", request at="+ reqCode );
		} 

		try {

			if ( quit ) {
				// for automation, skip quit if needed
				String test = sconfig.get( "testQuitEvent", "0");
				// Writing the file here makes the one-shot reset survive a restart; a write error
				// turns the result back to false.
				if (Integer.parseInt(test) == 0 || Integer.parseInt(test) == reqCode ) {
					_dscLog.warn("isQuitEvent() quit processing "+ evtCat +"event at specified location - "+ reqCode +", event="+ (evt==null ? "NULL" : evt.toString() ));
					sconfig.set(pname, "false");
					String confname  = DSUtil.getConfigLocation("Subscription.properties");
					sconfig.store( confname );
				}
				else {
					_dscLog.debug("isQuitEvent() FOR FET - skip quit from "+ reqCode );
					quit = false;
				}
			}
		}
		catch (FileNotFoundException nexp) {
			_dscLog.error("isQuitEvent() caught "+ nexp.toString() );
			quit = false;
		}
		catch (IOException iexp) {
			_dscLog.error("isQuitEvent() caught "+ iexp.toString() );
			quit = false;
		}

		return quit;
	}

	/**
	 * Installs the bean from the configuration tool as the shared sconfig, fills in the admin
	 * email from the server when empty, stores it, then refreshes every derived static, the
	 * loggers, the CSV log, the svcImpl interval, the template and SMTP settings, and the
	 * date-format locale from the Common configuration.
	 */
	public void setConfig(Object configData, Object credential) throws Exception
	{
		if ( _dscLog.isDebugEnabled())
			_dscLog.debug("setConfig(sbean) ...");

		sconfig = (SubscriptionBean)configData;

		String confname  = DSUtil.getConfigLocation("Subscription.properties");
		sconfig.updateSupportProps(confname);

		String email = sconfig.getSubscriptionAdminEmail();
		if ( email == null || email.length() == 0 ) {
			email = (String) session.getServerProperty("adminEmail");
			sconfig.setSubscriptionAdminEmail(email);
		}


		sconfig.store( confname );

		if (_dscLog.isTraceEnabled())
		{
			String pcl = sconfig.get("printChangeLogs", "no");
			if ( pcl.equals("yes"))
				_dscLog.trace("Subscription change logs = [pixie]");
		}
				
		_abstract = sconfig.getBoolean("displayAbstract", true);
		_printBody = sconfig.getBoolean("printMessageBody", false);

		SubscriptionConstants.setConstants(sconfig);
		setLoggers( Level.toLevel( sconfig.getLogLevel()) );
		ut.setSkipTypes( sconfig.getSkipTypes() );

		IConfigurable iconf = lookUp("Common");

		_printDbgTime = getPrintDebugTime();
		_spamOK = getSpamOK();
		_logevent= getlogevent();

		en_logsent= getlogSent();
		if (csv != null) {
			csv.enableCsv(en_logsent);
			csv.setLogCSV(getlogCSV());
		}

		_maxCacheCount = Integer.parseInt(sconfig.get("maxCacheCount", "1000"));
        // Requires svcImpl, so this method expects initSVC to have run or an event to have been
        // processed.
        svcImpl.setInterval( sconfig );

		_propTpl = sconfig.getTemplateProperty();
		_tplDefined = ut.exists("Subscription", _propTpl, session);
		_enTpl = sconfig.getEnableTemplate();
		_maxHdlsCnt = Integer.parseInt(sconfig.getNonNullProp("_maxHandlesCount", "999999"));

		if (_dscLog.isDebugEnabled())
			_dscLog.debug("setConfig: objprops="+  sconfig.getTplObjProps()+ ", skiptypes="+ sconfig.getSkipTypes()+
					", _spamOK="+ (_spamOK?"T":"F")+ ", _printDbgTime="+ (_printDbgTime?"T":"F")+
					", smtp_host="+ SubscriptionConstants.getSmtpHost() + ", subscriptionAdminEmail=" +sconfig.getSubscriptionAdminEmail()+
					", displayAbstract="+(_abstract ? "T" : "F")+ ", printMessageBody="+(_printBody ? "T" : "F")+
					", enable_template="+ (_enTpl?"T":"F")+ ", maxCacheCount="+ _maxCacheCount+
					", maxHandlesCount="+ _maxHdlsCnt+ ", propertyTemplate="+_propTpl);
		
		 
        String adminPswd = sconfig.decodeKey();
	    if (adminPswd.length() > 0 ) {
			if (_dscLog.isTraceEnabled())
				_dscLog.trace("setConfig(): use authenticated SMTP seesion.");
	        ut.setAuthenticator(email, adminPswd);
	    }

		checkLicense(DSLicenseCodes.FULL_SUBSCRIPTION_SERVICE);
		
		if (iconf != null) {
			String l = ((DSCommonPropsBean) iconf.getConfig("123")).getDefaultLocale();
			String _dtfl =l;
			_dscLog.debug("setConfig() before mf_locale="+ l +", datetime_format="+ _dtfl );

			// When the servlet maps the default locale to another date-format locale, that file's
			// format is set and it is also registered under the default locale's key.
			_dtfl = getDateFormatLocale( l);
			if ( _dtfl != null) { 
				MessageFileImpl mf = (MessageFileImpl)_mfs.get(_dtfl);
				mf.setSDF(_dtfl);
				_mfs.put(l, mf);
				_dscLog.trace("change SDF(_dtfl):  mf_locale="+ l +", datetime_format="+ _dtfl );
			} 
			_dscLog.debug("setConfig() after mf_locale="+ l +", datetime_format="+ _dtfl );

			if (_dscLog.isDebugEnabled())
			_dscLog.debug("msgfile.setLocale(cbean)*** locale="+ l +
				", datetime_format="+ _dtfl +
				", msgBase="+ MessageFileImpl.messageBase+ "\n"+
				"\tnf.smtp=["+ NotifConstants.SMTP_HOST+ "],su.smtp=["+ SubscriptionConstants.getSmtpHost()+ "]");

			NotifConstants.setConstants( (DSCommonPropsBean) iconf.getConfig("123"));
				
			// take over the SMTP host and port from the common settings when they differ
			if (!NotifConstants.SMTP_HOST.equals(SubscriptionConstants.getSmtpHost()) ||
				!NotifConstants.SMTP_PORT.equals(SubscriptionConstants.getSmtpPort()) )
			{
				SubscriptionConstants.setSmtpHost(NotifConstants.SMTP_HOST);
				SubscriptionConstants.setSmtpPort(NotifConstants.SMTP_PORT);
			}

			if (_dscLog.isDebugEnabled())
				_dscLog.debug("setConfig(cbean)  ***nf.smtp=["+ NotifConstants.SMTP_HOST+
					 "],su.smtp=["+ SubscriptionConstants.getSmtpHost() + "]");

		}


		if ( _dscLog.isTraceEnabled())
			_dscLog.trace("setConfig() exiting ..EM_FROM=" + SubscriptionConstants.fromEmail + ", SMTP="+ NotifConstants.SMTP_HOST );
	}

	/**
	 * Only validates the credential; the configuration itself is not examined.
	 */
	public boolean testConfig(Object configData, Object credential) throws Exception
	{
		if (!SUBSCRIPTION_PASSWORD.equals(credential))
			throw new Exception("Invalid credential");

		return true;
	}

	/**
	 * After the same credential check it reports that configuration testing is not offered.
	 */
	public boolean canTestConfig(Object credential)
		throws Exception
	{
		if (!SUBSCRIPTION_PASSWORD.equals(credential))
			throw new Exception("Invalid credential");

		return false;
	}

	/**
	 * Returns null, meaning keep the current format, when urlInfo was never obtained or the remote
	 * call fails.
	 */
	private String getDateFormatLocale(String l)
	{
		if (urlInfo == null) {
			_dscLog.debug("getDateFormatLocale(" + l + ") null urlInfo, don't make any change.");
			return null;
		}

		String newDateFormatLocale;
		try {
			newDateFormatLocale = urlInfo.getDateFormatLocale(l);
		} catch (RemoteException r) {
			_dscLog.debug("getDateFormatLocale() Got remote exception, don't make any change, accessing urlInfo: " +
				r.getClass().getName() + " with this message: " + r.getMessage());
			return null;
		}

		return newDateFormatLocale;
	}

	/**
	 * Builds parallel arrays of class names and their labels in the file's locale, using the class
	 * name when no label can be read, and hands both to the message file.
	 */
	private static void setLabels(DSClass[] cs, MessageFileImpl mf)
		throws DSException
	{
		if (_dscLog.isDebugEnabled())
			_dscLog.debug("SVC.setLabels() ****locale="+ mf.getLocale().toString());

		String[] names = new String[cs.length];
		String[] lbls = new String[cs.length];

		for (int i = 0; i < cs.length; i++)
		{
			names[i] = cs[i].getName();
			try {
				lbls[i] = cs[i].getLabel(mf.getLocale());
			} catch (DSException e) {
				if (_dscLog.isDebugEnabled())
					_dscLog.debug("setLabels() failed to get label of "+ names[i]+ ", use classname instead.");

				lbls[i] = names[i];
			}
		}
		mf.resetLabels(names, lbls);
	}

	/**
	 * Level.toLevel gives DEBUG for an unrecognized name, and the chosen level is passed on to the
	 * constants, message and message-file loggers.
	 */
	private static void setLoggers( Level p )
	{
		_dscLog.setLevel( p );
		_dscLog.log( p, "loglevel set to "+ p.toString() + "." );

		SubscriptionConstants.setLogLevel( p );
		SubscriptionMessageImpl.setLogger( p );
		MessageFileImpl.setLogger( p );
	}
	
	/**
	 * Thread running this service's run(); created by main and started by startService.
	 */
	private static Thread t = null;
	
	private static boolean b_basic_subscription = false;
	private static boolean b_full_subscription = false;
	private static boolean b_multiLanguage = false;
	/**
	 * Raised by goFlush and cleared by statusService after it rebuilds the caches.
	 */
	private boolean	_flush = false;
	private static final String _pfix = "";
	private static final String _chgLogs ="pixie";
	private static boolean standalone = false;
	/**
	 * Set by startService from the DSWebServlet lookup; getDateFormatLocale depends on it.
	 */
	private DSURLInfo urlInfo = null;

	/**
	 * Configures basic log4j output and builds the service, whose constructor exports it; the
	 * thread is only created here and stays idle until startService starts it. If construction
	 * fails, t stays null.
	 */
	public static void main(String[] args)
	{
		standalone = (args.length > 0 && args[0].equals("standalone"));

		try
		{
			BasicConfigurator.configure(); 
			String[] props = new String[0];
			SubscriptionSVC svc = new SubscriptionSVC("SubsSvc", props);
			t = new Thread( svc );

		}
		catch (Exception e)
		{
			System.err.println("Couldn't initialize SubscriptionSVC because of this exception: "+
					e.getClass().getName()+
					" with this message: "+
					e.toString());
		}
	}
}
