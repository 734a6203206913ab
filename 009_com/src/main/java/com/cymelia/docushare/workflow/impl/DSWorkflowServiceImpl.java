package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.authentication.AuthenticationException;
import com.cymelia.docushare.authentication.AuthenticationUtilities;
import com.cymelia.docushare.common.impl.Drala;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSListener;
import com.cymelia.docushare.impl.DSFactorySpiImpl;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.MonitorException;
import com.cymelia.docushare.monitor.ServiceStatus;
import com.cymelia.docushare.workflow.DSWorkflowServer;
import com.cymelia.docushare.workflow.WorkflowConfigBean;
import com.cymelia.docushare.workflow.util.WorkflowUtility;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public final class DSWorkflowServiceImpl extends UnicastRemoteObject implements DSService, DSListener, IConfigurable {

	/* singleton instance of DSWorkflowServiceImpl */
	private static DSWorkflowServiceImpl mInstance = null;

	/* workflow server implementation class */
	private DSWorkflowServer mWorkflowServer = null;

	/** Admin session */
	private DSSession mAdminSession = null;

	/** keep a copy of the admin credential for use later */
	private DSCredential mAdminCredential = null;

	/** The logger */
	private Logger mLogger = null;

	/** A connection to the docushare server */
	private DSServer mDSServer = null;

	/* holds onto service status information */
	private String mMode = "ReadWrite";
	private String mState = "Unknown";

	private boolean _bStarted = false;

	static final long serialVersionUID = 1l;

	private DSWorkflowConfig mConfig = null;

	/**
	 * @throws Exception
	 *             if the service cannot be set up or exported
	 */
	private DSWorkflowServiceImpl() throws Exception {

		System.out.println("DSWorkflowServiceImpl.contructor: start");

		// set security - need to be able to do security stuff in server..
		if (System.getSecurityManager() == null) {

			System.out.println("DSWorkflowServiceImpl.contructor: needed security manager");
			System.setSecurityManager(new RMISecurityManager());
		}

		// load config if there is one if there isn't one carry on as if there
		// were no
		// external classes - (that is no events)

		System.out.println("DSWorkflowServiceImpl.contructor: load the workflow configuration file");
		String sConfigFile = null;

		try {
			// A missing configuration location leaves sConfigFile null; getConfig is then called
			// with null and is expected to fall back to defaults with no external events.
			sConfigFile = DSUtil.getConfigLocation("com.cymelia.docushare.workflow.config", "WorkflowServer.xml");
		} catch (DSException dse) {
			// can't find the wfl config file carry on anyway
			System.out.println("DSWorkflowServiceImpl.contructor: did not find the config file - using default settings which is no external events");
		}

		System.out.println("DSWorkflowServiceImpl.contructor: sConfigFile >" + sConfigFile + "<");

		mConfig = DSWorkflowConfig.getConfig(sConfigFile);

		System.out.println("DSWorkflowServiceImpl.contructor: Loaded configuration from " + mConfig.getConfigFileLocation());
		System.out.println("DSWorkflowServiceImpl.contructor: A little test output");

		String sTempLoc = mConfig.getTempDir();
		System.out.println("DSWorkflowServiceImpl.contructor: sTempLoc " + sTempLoc);

		System.out.println("DSWorkflowServiceImpl.contructor: Done with a little test output");

		// Lookup the location of the Java RMI Registry
		String dsserviceRMIName = DSConnect.lookup("WorkflowServer", ServiceLocator.DSSERVICE);
		System.out.println("DSWorkflowServiceImpl.contructor: dsservicerRMIName = >" + dsserviceRMIName + "<");

		// drop the two leading characters; the rest starts with "host:port/"
		String sTemp = dsserviceRMIName.substring(2);

		int iColon = sTemp.indexOf(":");
		int iSlash = sTemp.indexOf("/");

		// host name is start to colon
		// RMI port is colon to slash
		String sHostName = sTemp.substring(0, iColon);
		// The host name runs up to the first colon and the port from that colon to the first
		// slash; with "//host:1099/WorkflowServer" after the two dropped characters, the host is
		// "host" and the port "1099". A name with no colon or no slash makes indexOf return -1 and
		// substring throw, which aborts construction.
		String sRMIPort = sTemp.substring(iColon + 1, iSlash);

		System.out.println("DSWorkflowServiceImpl.contructor: sHostName         = >" + sHostName + "<");
		System.out.println("DSWorkflowServiceImpl.contructor: sRMIPort          = >" + sRMIPort + "<");

		// ok so set these location system wide for servlets to pick up if need
		// be
		System.setProperty("com.cymelia.docushare.workflow.rmi.host", sHostName);
		System.setProperty("com.cymelia.docushare.workflow.rmi.port", sRMIPort);

		Properties pSystem = System.getProperties();
		Enumeration<Object> eEnum = pSystem.keys();

		String sKey = null;
		String sValue = null;

		System.out.println("DSWorkflowServiceImpl.contructor: **** start of env output ****");
		while (eEnum.hasMoreElements()) {

			sKey = (String) eEnum.nextElement();
			sValue = System.getProperty(sKey);

			System.out.println(sKey + " = >" + sValue + "<");
		}
		System.out.println("DSWorkflowServiceImpl.contructor: **** end of env output ****");

		// export this service over both connection types
		System.out.println("DSWorkflowServiceImpl.contructor: let's try to export this service");

		// Exported while main has not yet set mWorkflowServer or mLogger, so the service reports
		// "Booting" until main has set them, and the monitor waits before starting it.
		mState = "Booting";
		DSConnect.export("WorkflowServer", ServiceLocator.DSSERVICE, this);

		System.out.println("DSWorkflowServiceImpl.contructor: exported this service as >WorkflowServer< >" + ServiceLocator.type(1)
				+ "<");

		DSConnect.export("WorkflowServer", ServiceLocator.CONFIG, this);

		System.out.println("DSWorkflowServiceImpl.contructor: exported this service as >WorkflowServer< >" + ServiceLocator.type(2)
				+ "<");

		System.out.println("DSWorkflowServiceImpl.contructor: end of line");
	}

	/**
	 * start Service
	 */
	public boolean startService(String sPassword, ServiceStatus ssStartState) throws java.rmi.RemoteException, DSException, MonitorException {

		// no DSCredential so not started, return false
		return false;
	}

	/**
	 * start Service - with the admin credential handed to it
	 */
	public boolean startService(String sPassword, ServiceStatus ssStartState, DSCredential dsCredential) throws java.rmi.RemoteException, DSException,
			MonitorException {

		mLogger.info("DSWorkflowServiceImpl.startService: Workflow Service start service called");
		mLogger.info("DSWorkflowServiceImpl.startService:    ==> checking credentials");

		// check credentials
		try {
			// A wrong password and an AuthenticationException both reach the caller as the same
			// RemoteException wrapping "incorrect password", so callers cannot tell the two apart.
			if (AuthenticationUtilities.validateCredential(sPassword) == false) {

				throw new RemoteException("Monitor Control Exception",
						new MonitorException("incorrect password"));
			} else {

				mLogger.info("DSWorkflowServiceImpl.startService:       ==> credentials verified");
				// keep a copy here to give diffrent services at diffrent times

				mAdminCredential = dsCredential;

				// set up the DocuShare connection here for later use
				try {
					// Locate the DocuShare server
					mLogger.info("DSWorkflowServiceImpl.startService:    ==> Look up DocuShare server");
					String serverUrl = DSConnect.lookup("DSServer", ServiceLocator.OPS);
					mLogger.info("DSWorkflowServiceImpl.startService:    ==> Look up DocuShare server serverUrl >" + serverUrl + "<");

					// create connection to DS via factory
					DSFactorySpiImpl factory = new DSFactorySpiImpl();

					mLogger.info("DSWorkflowServiceImpl.startService:    ==> Look up DocuShare factory >" + factory + "<");
					mDSServer = factory.createServer(serverUrl);

					mLogger.info("DSWorkflowServiceImpl.startService:    ==> Look up DocuShare server mDSServer >" + mDSServer + "<");
					// Now log in with the admin credential.
					mLogger.info("DSWorkflowServiceImpl.startService:    ==> DocuShare server found " + mDSServer);
					mAdminSession = mDSServer.createSession(mAdminCredential);

					mLogger.info("DSWorkflowServiceImpl.startService:    ==> DocuShare session established");

					// The started flag is set only once a session exists, so stopService stops the
					// engine only after a successful connection.
					_bStarted = true;

				} catch (Exception e) {
					mLogger.info("DSWorkflowServiceImpl.startService:    ==> caught an exception trying to connect to DocuShare >" + e.getMessage() + "<");
					if (mLogger.isDebugEnabled()) {
						e.printStackTrace();
					}
					// A failed connection returns false without touching mState, which stays at
					// whatever it held before.
					return false;
				}
			}
		} catch (AuthenticationException ae) {
			if (mLogger.isDebugEnabled())
				ae.printStackTrace();
			throw new RemoteException("Monitor Control Exception", new MonitorException("incorrect password"));
		}

		mLogger.info("DSWorkflowServiceImpl.startService:    ==> start workflow engine class");

		// Without an engine instance the session is not handed over, yet startService still starts
		// the thread and returns true; the thread then fails on the null engine.
		if (mInstance == null) {
			mLogger.error("DSWorkflowServiceImpl.startService: mInstance == null");
		} else if (mInstance.mWorkflowServer == null) {
			mLogger.error("DSWorkflowServiceImpl.startService: mInstance.mWorkflowServer == null");
		} else {
			mInstance.mWorkflowServer.setDSSession(mAdminSession);
		}

		// create a use thread to start workflow engine - then if okay set State
		mLogger.info("DSWorkflowServiceImpl.startService:    ==> Setup workflow enging starting thread");
		// The engine starts on its own thread so startService can return to the monitor at once;
		// mState moves to "Running" or "Failed to start" only when that thread finishes.
		Thread thread = new Thread() {
			public void run() {
				try {

					// start the workflow implimentation class so it can set up all its bits and pieces.
					mLogger.info("DSWorkflowServiceImpl.startService:    ==> (Thread) starting >" + mInstance.mWorkflowServer.getClass() + "<");

					mInstance.mWorkflowServer.start();

					mLogger.info("DSWorkflowServiceImpl.startService:        ==> (Thread) workflow engine class started");

					boolean bEvents = mConfig.getEventsEnabled();

					mLogger.info("DSWorkflowServiceImpl.startService:    ==> (Thread) add event listener - events are " + bEvents);
					if (bEvents) {
						mLogger.info("DSWorkflowServiceImpl.startService:    ==> (Thread) add event listener - events are enabled - look for types");
						boolean bAllEvents = mConfig.eventEnabled("ALL_EVENTS");
						if (bAllEvents) {
							mLogger.info("DSWorkflowServiceImpl.startService:    ==> (Thread) add event listener - all events are enabled so adding all events");

							// Registering for ALL_EVENTS hands every event type to doProcess;
							// checkAllEvents is the narrower path, taken when ALL_EVENTS is not
							// enabled.
							mAdminSession.addEventListener(mInstance, DSEventObj.ALL_EVENTS_ARRAY, "Workflow");
							mLogger.info("DSWorkflowServiceImpl.startService:       ==> (Thread) all events listener added");

						} else {
							mLogger.info("DSWorkflowServiceImpl.startService:    ==> (Thread) add event listener - all events are disabled so look for each type");

							checkAllEvents();

							mLogger.info("DSWorkflowServiceImpl.startService:    ==> (Thread) add specific events listener");

						}
					} else {
						mLogger.info("DSWorkflowServiceImpl.startService:    ==> (Thread) add event listener - events are disabled - no external events");
					}

					mLogger.info("DSWorkflowServiceImpl.startService:    ==> (Thread) initialize WorkflowUtility");
					// WorkflowUtility is set up only after the engine has started and the
					// listeners are in place, so anything the engine does while starting cannot
					// rely on it.
					WorkflowUtility.init(mAdminSession.getAdminSession(), mDSServer);
					mLogger.info("DSWorkflowServiceImpl.startService:       ==> (Thread) WorkflowUtility initialized");
					mState = "Running";

				} catch (DSException dse) {
					mState = "Failed to start";
				}
				mLogger.info("DSWorkflowServiceImpl.startService:    ==> (Thread) workflow engine start sequence completed");

			} // - end of Runnable.run
		}; // - end of new Thread definition...
		mLogger.info("DSWorkflowServiceImpl.startService:    ==> start workflow enging starting thread");
		mState = "Starting";
		thread.start();

		mLogger.info("DSWorkflowServiceImpl.startService:    ==> workflow enging starting thread started");

		mMode = ssStartState.getServiceSystemState();

		mLogger.info("DSWorkflowServiceImpl.startService:    ==> DocuShare workflow service start sequence completed");

		return true;
	}

	/**
	 * called to check if yes there are events to turn on if so turn on per event type not all of them as that would not be nice at all for performance.
	 */
	private void checkAllEvents() throws DSException {

		// The array starts empty and grows by one per enabled type, so when no type is enabled no
		// listener is registered at all.
		int[] iEvents = new int[0];

		for (int i = 0; i < DSEventObj.ALL_EVENTS_ARRAY.length; i++) {
			if (mConfig.eventEnabled(DSEventObj.ALL_EVENTS_ARRAY[i])) {
				iEvents = addToArray(iEvents, DSEventObj.ALL_EVENTS_ARRAY[i]);
			}
		}

		if (iEvents.length > 0) {
			mLogger.info("DSWorkflowServiceImpl.checkAllEvents:    ==> " + iEvents.length + " events added");
			mAdminSession.addEventListener(mInstance, iEvents, "Workflow");
		} else {
			mLogger.info("DSWorkflowServiceImpl.checkAllEvents:    ==> no events added ");
		}
	}

	/**
	 * add an event to the event array
	 */
	private int[] addToArray(int[] iArray, int iNew) {
		mLogger.info("DSWorkflowServiceImpl.addToArray:    ==> adding event " + DSEventObj.parseType(iNew) + " to the array");
		// Each call copies into a new array one longer; with n enabled types the total copying is
		// quadratic, which stays small for a fixed event list.
		int[] iNewArray = new int[iArray.length + 1];
		System.arraycopy(iArray, 0, iNewArray, 0, iArray.length);

		iNewArray[iArray.length] = iNew;

		return iNewArray;
	}


    /**
     * update the Drala configuration with items from a previous backed up configuration.
     * 
	 * @param sPassword is the credential information.
	 * @param ssServiceState is the state information for the service.
	 * @param sPreviousConfigDir is the previous configuration directory.
     * 
     * @return the result of the Drala configuration update.
     */
    public boolean updateConfig(String sPassword, ServiceStatus ssServiceState, String sPreviousConfigDir) throws java.rmi.RemoteException, MonitorException,
              DSException {
		
		if (!AuthenticationUtilities.validateCredential(sPassword)) {
			mLogger.warn("DSWorkflowServiceImpl.updateConfig: Invalid access attempted");
			throw new MonitorException("Invalid access");
		}
		return updateDralaConfig(sPreviousConfigDir);
	}

	/**
	 * does the work getting Drala to do it's config merge.
	 */
	boolean updateDralaConfig(String sPreviousConfigDir)
	{
		boolean bResult = true;
		String sCurrentDralaConfig = System.getProperty("com.cymelia.docushare.install") +
			File.separator + "drala" + File.separator + "dwe" + File.separator + "conf";
		// The last two characters of the supplied directory are dropped before it is loaded, so
		// the caller must pass a path ending in two characters that are not part of the previous
		// configuration location; a string shorter than two characters throws.
		String sPreviousDralaConfig = 
			sPreviousConfigDir.substring(0,sPreviousConfigDir.length()- 2);
			
		Drala dralaCurrent = new Drala();
		dralaCurrent.load(sCurrentDralaConfig);
		Drala dralaPrevious = new Drala();
		dralaPrevious.load(sPreviousDralaConfig);
		dralaCurrent.updateConfig(dralaPrevious);
		return bResult;
	}

	/**
	 * stop
	 */
	public boolean stopService(String sPassword) throws java.rmi.RemoteException, DSException, MonitorException {

		mLogger.debug("DSWorkflowServiceImpl.stopService: called");

		// check credentials
		try {
			if (AuthenticationUtilities.validateCredential(sPassword) == false) {

				throw new RemoteException("Monitor Control Exception",
						new MonitorException("incorrect password"));
			} else {

				mLogger.debug("DSWorkflowServiceImpl.stopService: checked credentials");

				if (_bStarted) {

					if (mInstance != null) {

						// mWorkflowServer is not checked for null here; the started flag implies
						// only that a session exists.
						mInstance.mWorkflowServer.stop();
					} else {
						mLogger.debug("DSWorkflowServiceImpl.stopService: mInstance == null - failed system start?");
					}
				} else {
					mLogger.debug("DSWorkflowServiceImpl.stopService: _bStarted == false - failed system start?");
				}
				// The state is set to "Not Running" before cleanup runs, and the cleanup thread is
				// not waited for, so status can report stopped while cleanup is still working.
				mState = "Not Running";

				// ok so stop the workflow engine and then cleanup.

				WorkflowCleanup wc = new WorkflowCleanup();
				Thread tCC = new Thread(wc);
				tCC.start();

			}
		} catch (AuthenticationException ae) {
			throw new RemoteException("Monitor Control Exception", new MonitorException("incorrect password"));
		}

		return true;
	}

	/**
	 * kill
	 */
	public void killService(String sPassword) throws java.rmi.RemoteException, DSException, MonitorException {

		// check credentials
		try {
			if (AuthenticationUtilities.validateCredential(sPassword) == false) {
				throw new RemoteException("Monitor Control Exception",
						new MonitorException("incorrect password"));
			} else {
				mLogger.debug("DSWorkflowServiceImpl.killService: called");

				mState = "Not Running";
				// Exiting ends the whole JVM, so the state set just above is never reported to
				// anyone, and the return below is never reached.
				System.exit(0);
			}
		} catch (AuthenticationException ae) {
			throw new RemoteException("Monitor Control Exception", new MonitorException("incorrect password"));
		}

		return;
	}

	/**
	 * pause
	 */
	public boolean pauseService(String sPassword) throws java.rmi.RemoteException, DSException, MonitorException {

		// check credentials
		try {
			if (AuthenticationUtilities.validateCredential(sPassword) == false) {
				throw new RemoteException("Monitor Control Exception",
						new MonitorException("incorrect password"));
			} else {

				mLogger.debug("DSWorkflowServiceImpl.pauseService: called");
				// the workflow engine itself is not paused here.
			}

		} catch (AuthenticationException ae) {
			throw new RemoteException("Monitor Control Exception", new MonitorException("incorrect password"));
		}

		return true;
	}

	/**
	 * status
	 */
	public ServiceStatus statusService(String sPassword) throws java.rmi.RemoteException, DSException, MonitorException {

		// check credentials
		try {
			if (AuthenticationUtilities.validateCredential(sPassword) == false) {
				throw new RemoteException("Monitor Control Exception",
						new MonitorException("incorrect password"));
			} else {

				// build a return value
				ServiceStatus ssReturn = new ServiceStatus("WorkflowServer", mState, mMode);

				// A host name that cannot be resolved leaves the host name and address unset in
				// the returned status rather than failing the call.
				try {
					// set in some network information
					InetAddress ia = InetAddress.getLocalHost();
					// get the hostname and ip address connected
					ssReturn.setServiceHostName(ia.getHostName());
					ssReturn.setServiceHostAddress(ia.getHostAddress());
				} catch (UnknownHostException e) {
				}

				return ssReturn;
			}
		} catch (AuthenticationException ae) {
			throw new RemoteException("Monitor Control Exception", new MonitorException("incorrect password"));
		}
	}

	/**
	 * canPause
	 */
	public boolean canPause(String sPassword) throws java.rmi.RemoteException, DSException, MonitorException {

		// check credentials
		try {
			if (AuthenticationUtilities.validateCredential(sPassword) == false) {
				throw new RemoteException("Monitor Control Exception",
						new MonitorException("incorrect password"));
			} else {

				mLogger.debug("DSWorkflowServiceImpl.canPause: called");

				return true;
			}
		} catch (AuthenticationException ae) {
			throw new RemoteException("Monitor Control Exception", new MonitorException("incorrect password"));
		}
	}

	/**
	 * changeState
	 */
	public boolean changeState(String sPassword, ServiceStatus ssNewState) throws java.rmi.RemoteException, DSException, MonitorException {

		// check credentials
		try {
			if (AuthenticationUtilities.validateCredential(sPassword) == false) {
				throw new RemoteException("Monitor Control Exception",
						new MonitorException("incorrect password"));
			} else {

				mLogger.debug("DSWorkflowServiceImpl.changeState: called");

				// Only the mode is taken from the new state; mState is left as it is.
				mMode = ssNewState.getServiceSystemState();

				return true;
			}
		} catch (AuthenticationException ae) {
			throw new RemoteException("Monitor Control Exception", new MonitorException("incorrect password"));
		}
	}

	/**
	 * getCredential
	 */
	public DSCredential getCredential(String sPassword) throws java.rmi.RemoteException, DSException, MonitorException {

		// WARNING: THIS SHOULD NEVER BE CALLED AS IT IS AN UNUSED INTERFACE TO
		// THE Monitor/ContentWorkflow Interface

		throw new DSException(DSException.WORKFLOW_ERROR_CREATING_WORKFLOW, "Internal error - DSService.getCredential in content workflow subsystem should never be called");
	}

	/**
	 * serviceRestarted
	 */
	public boolean serviceRestarted(String sPassword, String sServiceName) throws java.rmi.RemoteException, DSException, MonitorException {

		// check credentials
		try {
			if (AuthenticationUtilities.validateCredential(sPassword) == false) {
				throw new RemoteException("Monitor Control Exception",
						new MonitorException("incorrect password"));
			} else {

				mLogger.debug("DSWorkflowServiceImpl.serviceRestarted: called");

				return true;
			}
		} catch (AuthenticationException ae) {
			throw new RemoteException("Monitor Control Exception", new MonitorException("incorrect password"));
		}
	}

	/** returns the configuration */
	public Object getConfig(Object credential) throws Exception {
		if (isValidCredential(credential)) {
			return mWorkflowServer.getConfig();
		} else {
			throw new Exception("Invalid credential");
		}

	}

	/** sets the configuration */
	public void setConfig(Object data, Object credential) throws Exception {
		if (isValidCredential(credential)) {
			mWorkflowServer.setConfig((WorkflowConfigBean) data);
		} else {
			throw new Exception("Invalid credential");
		}
	}

	/**
	 * Tests the supplied configuration
	 * 
	 * @param configData
	 * @param credential
	 * @return always true when the credential is valid
	 * @throws Exception
	 *             if the credential is invalid
	 */
	public boolean testConfig(Object configData, Object credential) throws Exception {
		// Only the credential is checked; the configuration data is not examined and true is
		// returned whenever the credential is valid.
		if (isValidCredential(credential)) {
		} else {
			throw new Exception("Invalid credential");
		}

		return true;
	}

	/**
	 * Tells whether the can test the config
	 * 
	 * @param credential
	 * @return true if the service can test new config data when the service is started, false otherwise
	 * @throws Exception
	 *             if the credential is invalid
	 */
	public boolean canTestConfig(Object credential) throws Exception {
		if (isValidCredential(credential)) {
			// With a valid credential this always answers false, consistent with testConfig not
			// examining the data.
			return false;
		} else {
			throw new Exception("Invalid credential");
		}
	}

	/**
	 * checks a configuration credential against the service password
	 */
	private static boolean isValidCredential(Object credential) {
		// A non-String credential, including null, is rejected before validation, and an
		// authentication failure also counts as invalid instead of propagating.
		if (!(credential instanceof String)) {
			return false;
		}
		try {
			return AuthenticationUtilities.validateCredential((String) credential);
		} catch (AuthenticationException ae) {
			return false;
		}
	}

	/**
	 * take a DSEventObj and process it onto workflow
	 */
	public boolean doProcess(DSEventObj event) throws Exception {

		if (mLogger.isDebugEnabled()) {
			mLogger.debug("DSEventObj " + event);
		}

		// Events are passed straight to the engine; a null engine or an engine failure propagates
		// out of doProcess to the event source.
		mWorkflowServer.processEvent(event);

		return true;
	}

	public static void main(String[] args) {

		// Exactly two arguments are required: "-server" and the name of the engine class, which is
		// loaded by reflection and must implement DSWorkflowServer.
		if (args.length != 2 || !args[0].equals("-server")) {
			System.err.println("Usage: java com.cymelia.docushare.workflow.DSWorkflowServer -server <DSWorkflowServer Implementation>");
			System.exit(1);
		}
		try {

			System.out.println("DSWorkflowServer.main: start of the DocuShare Workflow Service");
			// The instance is created before the workflow server and logger are assigned, so the
			// constructor must not use mLogger or mWorkflowServer; it writes to standard output
			// instead.
			DSWorkflowServiceImpl.mInstance = new DSWorkflowServiceImpl();

			System.out.println("DSWorkflowServer.main: created instance of DSWorkflowServiceImpl >" + DSWorkflowServiceImpl.mInstance + "<");
			// The class must have a public no-argument constructor for newInstance to work; a
			// class that does not implement DSWorkflowServer fails on the cast and exits.
			DSWorkflowServiceImpl.mInstance.mWorkflowServer = (DSWorkflowServer) Class.forName(args[1]).newInstance();
			System.out.println("DSWorkflowServer.main: created instance of >" + args[1] + "< >" + DSWorkflowServiceImpl.mInstance.mWorkflowServer + "<");

			// The logger is set only here, after export; the service reports "Booting" until then.
			DSWorkflowServiceImpl.mInstance.mLogger = Logger.getLogger("com.cymelia.docushare.workflow");
			DSWorkflowServiceImpl.mInstance.mState = "Starting";

			// set to the most verbose level for initial initialization.
			DSWorkflowServiceImpl.mInstance.mLogger.setLevel(Level.DEBUG);

			DSWorkflowServiceImpl.mInstance.mLogger.info("DSWorkflowServer.main: try a INFO level message");
			System.out.println("DSWorkflowServer.main: DSWorkflowServer bound in registry");

		} catch (Exception ex) {

			ex.printStackTrace();
			System.exit(1);
		}

	}

}
