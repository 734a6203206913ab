package com.cymelia.docushare.monitor.impl;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.authentication.AuthenticationException;
import com.cymelia.docushare.authentication.AuthenticationUtilities;
import com.cymelia.docushare.impl.util.DSLevel;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.MonitorException;
import com.cymelia.docushare.monitor.MonitorServiceControl;
import com.cymelia.docushare.monitor.ServiceStatus;
import com.cymelia.docushare.monitor.SystemState;

import java.rmi.Naming;
import java.rmi.RMISecurityManager;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Vector;

/**
 * This is the monitor service implementation for controlling the Monitor and
 * otherservices. This class is bound with RMI.
 * 
 */
public class MonitorServiceControlImpl extends UnicastRemoteObject implements
		MonitorServiceControl, DSService {


/**
 * Fixed so the serialized form of this remote object stays stable across rebuilds.
 */
private static final long serialVersionUID = 1L;

	/**
	 * Setup the logger.
	 */
	private static DSLogger _dslLogger = DSLogger
			.getInstance(MonitorServiceControlImpl.class);

	/** Status of the operation */
	private String _sServerStatus = "Unknown";

	/** Configuration for the Monitor */
	private MonitorConfig _mcConfig = null;

	/**
	 * Reference to the Monitor server implementation
	 */
	private MonitorServerImpl _msiControl = null;

	/**
	 * Constructor for MonitorServiceControlImpl
	 * 
	 * @throws RemoteException
	 *             on error
	 * @param msiControl
	 *            Handle to the MonitorServerImpl
	 * @param bVerbose
	 *            Set tracing to debug level if true or info level is false
	 */
	public MonitorServiceControlImpl(MonitorServerImpl msiControl,
			boolean bVerbose) throws RemoteException {

		// Must initialize the debug level...
		if (bVerbose) {
			// The logger is static, so this level applies to every instance, and the last instance
			// constructed decides it.
			_dslLogger.setLevel(DSLevel.DEBUG);
		} else {
			_dslLogger.setLevel(DSLevel.INFO);
		}

		// A config failure is only logged. The object is still built with _mcConfig null, and
		// initService then fails inside its try and returns false.
		try {
			_msiControl = msiControl;
			_mcConfig = MonitorConfig.getConfig();
			_dslLogger
					.debug("MonitorServiceControlImpl.constructor: success");

		} catch (MonitorException ce) {
			// couldn't get the configuration
			_dslLogger
					.error("MonitorServiceControlImpl.constructor: failed to get config");
		}
	}

	/**
	 * Start a service
	 * 
	 * @throws RemoteException
	 *             on error
	 * @param sPassword
	 *            The password
	 * @param sService
	 *            service to start
	 * @return boolean True if success
	 */
	public boolean startService(String sPassword, String sService)
			throws RemoteException {

		boolean bResult = false;

		try {
			// A false result and an AuthenticationException both end as the same RemoteException
			// wrapping "incorrect password", so callers cannot tell them apart. Every control
			// method below follows this pattern.
			if (!AuthenticationUtilities.validateCredential(sPassword)) {
				throw new RemoteException("Monitor Control Exception",
						new MonitorException("incorrect password"));
			}

			// start the service and then return...
			bResult = _msiControl.startServiceViaIF(sService);
			return bResult;
		} catch (AuthenticationException ae) {
			throw new RemoteException("Monitor Control Exception",
					new MonitorException("incorrect password"));
		}

	}

	/**
	 * Restart Monitor
	 * 
	 * @throws RemoteException
	 *             on error
	 * @param sPassword
	 *            The password
	 * @return boolean restart of monitor started?
	 */
	public boolean restartMonitor(String sPassword) throws RemoteException {

		// True only means that restartMonitor returned without throwing.
		try {
			if (!AuthenticationUtilities.validateCredential(sPassword)) {
				throw new RemoteException("Monitor Control Exception",
						new MonitorException("incorrect password"));
			}

			// restart monitor and then return...
			_msiControl.restartMonitor();

			// Return
			return true;

		} catch (AuthenticationException ae) {
			throw new RemoteException("Monitor Control Exception",
					new MonitorException("incorrect password"));
		}

	}

    /**
	 * Stop a service
	 * 
	 * @throws RemoteException
	 *             on error
	 * @param sPassword
	 *            The password
	 * @param sService
	 *            service to stop
	 * @return boolean True if success
	 */
	public boolean stopService(String sPassword,String sService) throws RemoteException {


		boolean bResult = false;

		try {
			if (!AuthenticationUtilities.validateCredential(sPassword)) {
				throw new RemoteException("Monitor Control Exception",
						new MonitorException("incorrect password"));
			}

			// stop the service and then return...
			bResult = _msiControl.shutdownServiceViaIF(sService);

			// Return
			return bResult;

		} catch (AuthenticationException ae) {
			throw new RemoteException("Monitor Control Exception",
					new MonitorException("incorrect password"));
		}

	}

	/**
	 * Write a checkpoint to the logs
	 * 
	 * @throws RemoteException
	 *             on error
	 * @param sPassword
	 *            The password
	 * @param sCheckPointText
	 *            The checkpoint text
	 * @return boolean True if success
	 */
	public boolean checkPoint(String sPassword, String sCheckPointText) throws RemoteException {

		try {
			if (!AuthenticationUtilities.validateCredential(sPassword)) {
				throw new RemoteException("Monitor Control Exception",
						new MonitorException("incorrect password"));
			}

			_dslLogger
			        .info("MonitorServiceControlImpl.stopMonitor: checkpoint logs called");
                        // The checkpoint text is passed on exactly as given.
                        _msiControl.checkPoint(sCheckPointText);

                        // Return
			return true;
			
       } catch (AuthenticationException ae) {
			throw new RemoteException("Monitor Control Exception",
					new MonitorException("incorrect password"));
		}

	}

	public boolean stopMonitor(String sPassword) throws RemoteException {

		try {
			if (!AuthenticationUtilities.validateCredential(sPassword)) {
				throw new RemoteException("Monitor Control Exception",
						new MonitorException("incorrect password"));
			}

			_dslLogger
					.info("MonitorServiceControlImpl.stopMonitor: system shutown called");

			// shut down monitor and then return...
			_msiControl.shutdownMonitor();

			// Return
			return true;

		} catch (AuthenticationException ae) {
			throw new RemoteException("Monitor Control Exception",
					new MonitorException("incorrect password"));
		}

	}

	/**
	 * Continue
	 * 
	 * @throws RemoteException
	 *             on error
	 * @param sPassword
	 *            The password
	 * @return boolean True if success
	 */
	public boolean continueMonitor(String sPassword) throws RemoteException {


		try {
			if (!AuthenticationUtilities.validateCredential(sPassword)) {
				throw new RemoteException("Monitor Control Exception",
						new MonitorException("incorrect password"));
			}

			// Continuing means leaving debug mode on the server object.
			_dslLogger
					.info("MonitorServiceControlImpl.continueMonitor: called");
			// end debug mode...
			_msiControl.endDebugMode();
			// Return
			return true;

		} catch (AuthenticationException ae) {
			throw new RemoteException("Monitor Control Exception",
					new MonitorException("incorrect password"));
		}

	}

	/**
	 * Kill the Monitor
	 * 
	 * @throws RemoteException
	 *             on error
	 * @param sPassword
	 *            The password
	 */
	public void killMonitor(String sPassword) throws RemoteException {


		try {
			if (!AuthenticationUtilities.validateCredential(sPassword)) {
				throw new RemoteException("Monitor Control Exception",
						new MonitorException("incorrect password"));
			}

			// Nothing is returned to the caller, so only an exception signals failure.
			_dslLogger.info("MonitorServiceControlImpl.killMonitor: called");
			// do harsh shutdown and return
			_msiControl.killMonitor();

		} catch (AuthenticationException ae) {
			throw new RemoteException("Monitor Control Exception",
					new MonitorException("incorrect password"));
		}
	}

	/**
	 * Drive system into new state
	 * 
	 * @throws RemoteException
	 *             on error
	 * @throws MonitorException
	 *             on error
	 * @param sPassword
	 *            The password
	 * @param ssState
	 *            The new state into which to drive the system
	 * @return True if operation succeeded; otherwise, false
	 */
	public boolean changeState(String sPassword, SystemState ssState)
			throws RemoteException, MonitorException {

		// This is logged before the password check, so rejected calls are logged too.
		_dslLogger.info("MonitorServiceControlImpl.changeState: called");

		try {
			if (!AuthenticationUtilities.validateCredential(sPassword)) {
				throw new RemoteException("Monitor Control Exception",
						new MonitorException("incorrect password"));
			}

			_dslLogger
					.debug("MonitorServiceControlImpl.changeState: passed password");
			_dslLogger
					.debug("MonitorServiceControlImpl.changeState: calling changeServerState with ssState.getSystemState = >"
							+ ssState.getSystemState() + "<");

			// ssState and its system state must be non-null. A null here fails with
			// NullPointerException, which is not converted to the RemoteException above. "Unknown"
			// acts as a marker: only the restart flag is passed on and the server state is left as
			// it is.
			if (ssState.getSystemState().equals("Unknown")) {
				// tell monitor system restart status is changing
				_msiControl.setSystemRestart(ssState.getSystemRestart());
			} else {
				// otherwise change actual state
				_msiControl.changeServerState(ssState);
			}
			return true;

		} catch (AuthenticationException ae) {
			throw new RemoteException("Monitor Control Exception",
					new MonitorException("incorrect password"));
		}
	}

	/**
	 * Get the current system status
	 * 
	 * @throws RemoteException
	 *             on error
	 * @throws MonitorException
	 *             on error
	 * @param sPassword
	 *            The password
	 * @return SystemState the current system state
	 */
	public SystemState statusSystem(String sPassword) throws RemoteException,
			MonitorException {

		SystemState ssReturn = null;
		ServiceStatus ssSubcomponent = null;

		_dslLogger.info("MonitorServiceControlImpl.statusSystem: called");

		try {
			if (!AuthenticationUtilities.validateCredential(sPassword)) {
				throw new RemoteException("Monitor Control Exception",
						new MonitorException("incorrect password"));
			}

			// pass system status back, logging subcomponent info
			ssReturn = _msiControl.getSystemStatus();

			// The empty debug line sets the status dump apart in the log.
			_dslLogger.debug("");
			// ssReturn is dereferenced here, so getSystemStatus must not return null.
			_dslLogger.debug("The current state of the DocuShare system is "
					+ ssReturn.getSystemState());

			Vector<ServiceStatus> vSubcomponents = ssReturn.getStatus();

			// A missing subcomponent list is logged as an error, but the system state is still
			// returned.
			if (vSubcomponents == null) {
				_dslLogger
						.error("MonitorServiceControlImpl.statusSystem: returned a null status structure");
			} else {
				int iSize = vSubcomponents.size();

				for (int i = 0; i < iSize; i++) {
					ssSubcomponent = vSubcomponents.get(i);
					_dslLogger.debug("   subcomponent "
							+ ssSubcomponent.getServiceName() + " is in "
							+ ssSubcomponent.getServiceSystemState() + "/"
							+ ssSubcomponent.getServiceState() + " state");
				}
			}
		} catch (AuthenticationException ae) {
			throw new RemoteException("Monitor Control Exception",
					new MonitorException("incorrect password"));
		}
		return ssReturn;

	}

	/**
	 * ping monitor ; return true if still alive
	 * 
	 * @throws RemoteException
	 *             on error
	 * @throws MonitorException
	 *             on error
	 * @param sPassword
	 *            The password
	 * @return if alive
	 */
	public boolean pingMonitor(String sPassword) throws RemoteException,
			MonitorException {
		try {
			if (!AuthenticationUtilities.validateCredential(sPassword)) {
				throw new RemoteException("Monitor Control Exception",
						new MonitorException("incorrect password"));
			}
			// Liveness is shown by the call arriving at all. A valid password is the only check.
			_dslLogger.debug("MonitorServerControlImpl.pingMonitor: called");
			return true;

		} catch (AuthenticationException ae) {
			throw new RemoteException("Monitor Control Exception",
					new MonitorException("incorrect password"));
		}

	}

	/**
	 * Count the registered services of a service type.
	 * 
	 * @throws RemoteException
	 *             on error
	 * @throws MonitorException
	 *             on error
	 * @param sPassword
	 *            The password
	 * @param sServiceType
	 *            The service type to count
	 * @return Matching service type count
	 */

	public int requestServiceTypeCount(String sPassword, String sServiceType)
			throws RemoteException, DSException, MonitorException {

		// This is logged before authentication, including the requested type as given.
		_dslLogger
				.info("MonitorServiceControlImpl.requestServiceTypeCount: called >"
						+ sServiceType + "<");
		int iCount = 0;

		try {
			if (!AuthenticationUtilities.validateCredential(sPassword)) {
				throw new RemoteException("Monitor Control Exception",
						new MonitorException("incorrect password"));
			}

			// sServiceType goes through unchecked, so a null or unknown type is left for
			// MonitorServerImpl to handle.
			iCount = _msiControl.requestServiceTypeCount(sServiceType);
			return iCount;

		} catch (AuthenticationException ae) {
			throw new RemoteException("Monitor Control Exception",
					new MonitorException("incorrect password"));
		}

	}

	/*
	 * the next exports allow monitored services to be connected with the RMI
	 * service which handles remote calls.
	 */

	/**
	 * Export a monitored Remote object
	 * 
	 * @throws RemoteException
	 *             on error
	 * @throws MonitorException
	 *             on error
	 * @param sServiceName
	 *            Name of the service. Must match a name passed in to
	 *            the Monitor.
	 * @param iType
	 *            Directive for type of object
	 * @param rServiceHandle
	 *            Handle to running monitored service
	 * @return boolean indicating success
	 */
	public boolean exportService(String sServiceName, int iType,
			Remote rServiceHandle) throws RemoteException, MonitorException {

		// No credential is checked for export or connect. The arguments go straight to
		// MonitorServerImpl, and its result is returned as-is.
		_dslLogger
				.debug("MonitorServiceControlImpl.exportService: called >"
						+ sServiceName + "< >" + iType + "< >"
						+ rServiceHandle + "<");

		boolean bResult = _msiControl.exportService(sServiceName, iType,
				rServiceHandle);

		_dslLogger
				.debug("MonitorServiceControlImpl.exportService: MonitorServerImpl returned >"
						+ bResult + "<");

		return bResult;

	}

	/**
	 * Connect with remote Services
	 * 
	 * @throws RemoteException
	 *             on error
	 * @throws MonitorException
	 *             on error
	 * @param sServiceName
	 *            Name of the service. Must match a name passed in to
	 *            the Monitor.
	 * @param iType
	 *            Directive for type of object
	 * @return Remote Remote handle to running monitored service
	 */
	public Remote connectService(String sServiceName, int iType)
			throws RemoteException, MonitorException {

		_dslLogger
				.debug("MonitorServiceControlImpl.connectService: called >"
						+ sServiceName + "< >" + iType + "<");

		// The handle from MonitorServerImpl is returned without a null check.
		Remote rHandle = _msiControl.connectService(sServiceName, iType);

		_dslLogger
				.debug("MonitorServiceControlImpl.exportService: MonitorServerImpl returned >"
						+ rHandle + "<");

		return rHandle;
	}

	// -----------------------------------------------------------------------------------------
	// -----------------------------------------------------------------------------------------
	// DSService interface methods.
	// -----------------------------------------------------------------------------------------
	// -----------------------------------------------------------------------------------------

	public boolean initService() {
		boolean bRet = true;
		_dslLogger.info("MonitorServiceControlImpl.initService: start");
		// init status
		_sServerStatus = "Starting";

		// create security manager if necessary
		_dslLogger
				.info("MonitorServiceControlImpl.initService: get security manager if necessary");
		// An existing security manager is kept. One is installed only when none is set, and it
		// then applies to the whole JVM.
		if (System.getSecurityManager() == null) {
			System.setSecurityManager(new RMISecurityManager());
		}

		// bind rmi service to reach the Monitor
		_dslLogger
				.info("MonitorServiceControlImpl.initService: register with RMI");

		try {
			// sets or creates rmi server name
			String sRMIServerName = _mcConfig.getRMIServerName();

			_dslLogger
					.info("MonitorServiceControlImpl.initService: sRMIServerName from system property = >"
							+ sRMIServerName + "<");

			// A configured RMI name takes precedence. Otherwise it is built from host and port;
			// for example, host "localhost" and port 1099 give "//localhost:1099/monitor.ops".
			if (sRMIServerName == null) {
				sRMIServerName = "//" + _mcConfig.getRMIServer() + ":"
						+ _mcConfig.getRMIPortNumber() + "/monitor.ops";
			}

			// rebind replaces any object already bound under this name instead of failing, so a
			// restarted Monitor takes over the existing entry.
			Naming.rebind(sRMIServerName, this);
			_dslLogger
					.info("MonitorServiceControlImpl.initServices: bound in registry");

			_dslLogger.info("Monitor interface ready for service");

			// Status moves past "Starting" only after a successful bind. On failure it stays
			// "Starting".
			_sServerStatus = "Initialized not started";
			_dslLogger
					.info("MonitorServiceControlImpl.initService: _sServerStatus = "
							+ _sServerStatus);

		} catch (Exception e) {
			_dslLogger.error("MonitorServiceControlImpl err: " + e.getMessage());
			e.printStackTrace();
			bRet = false;
		}

		_dslLogger
				.info("MonitorServiceControlImpl.initService: end of line - return "
						+ bRet);
		return bRet;

	}

	// -------------------------------------------------------------
	// DSI startup methods. not implemented.
	// -------------------------------------------------------------

	/**
	 * Start a remote DS server.
	 * 
	 * This method is not implemented; it only validates the password.
	 * 
	 * @param sPassword
	 *            The password
	 * @param ssStartState
	 *            The subservice state
	 * @return True if the password is valid
	 */
	public boolean startService(String sPassword, ServiceStatus ssStartState)
			throws RemoteException, DSException, MonitorException {

		// An AuthenticationException from validateCredential is not caught here. It reaches the
		// caller as-is, not as the wrapped RemoteException used by the control methods. The same
		// holds for the other password-only methods below.
		if (AuthenticationUtilities.validateCredential(sPassword)) {
			return true;
		}

		throw new RemoteException("Monitor Control Exception",
				new MonitorException("incorrect password"));

	}

	/**
	 * Start a remote DS server.
	 * 
	 * This method is not implemented; it only validates the password.
	 * 
	 * @param sPassword
	 *            The password
	 * @param ssStartState
	 *            The subservice state
	 * @param dsCredential
	 *            The credentials
	 * @return True if the password is valid
	 * @throws RemoteException
	 *             on error
	 * @throws DSException
	 *             on error
	 * @throws MonitorException
	 *             on error
	 */
	public boolean startService(String sPassword, ServiceStatus ssStartState,
			DSCredential dsCredential) throws RemoteException, DSException,
			MonitorException {
		// This behaves like the two-argument form; ssStartState and dsCredential are not used.
		if (AuthenticationUtilities.validateCredential(sPassword)) {
			return true;
		}

		throw new RemoteException("Monitor Control Exception",
				new MonitorException("incorrect password"));

	}

	// -------------------------------------------------------------
	// startup methods.
	// -------------------------------------------------------------

	/**
	 * Update the configuration of a remote DS service
	 * 
	 * This method is not implemented; it only validates the password.
	 * 
	 * @param sPassword
	 *            The password
	 * @param ssServiceState
	 *            The new config
	 * @param sPreviousConfigDir
	 *            The old config
	 * @return True if the password is valid
	 * @throws RemoteException
	 * @throws DSException
	 * @throws MonitorException
	 */
	public boolean updateConfig(String sPassword,
			ServiceStatus ssServiceState, String sPreviousConfigDir)
			throws RemoteException, DSException, MonitorException {

		// Neither the new status nor the previous directory is looked at; only the password
		// decides the result.
		if (AuthenticationUtilities.validateCredential(sPassword)) {
			return true;
		}

		throw new RemoteException("Monitor Control Exception",
				new MonitorException("incorrect password"));
	}

	/**
	 * Stop the remote DS service
	 * 
	 * This method is not implemented; it only validates the password.
	 * 
	 * @param sPassword
	 *            The password
	 * @return True if the password is valid
	 * @throws RemoteException
	 * @throws DSException
	 * @throws MonitorException
	 */
	public boolean stopService(String sPassword) throws RemoteException,
			DSException, MonitorException {

		if (AuthenticationUtilities.validateCredential(sPassword)) {
			return true;
		}

		throw new RemoteException("Monitor Control Exception",
				new MonitorException("incorrect password"));

	}

	/**
	 * Kill the remote DS service.
	 * 
	 * This method is not implemented; it only validates the password.
	 * 
	 * @param sPassword
	 *            The password
	 * @throws RemoteException
	 * @throws DSException
	 * @throws MonitorException
	 */
	public void killService(String sPassword) throws RemoteException,
			DSException, MonitorException {

		// A valid password returns silently, and no service is touched.
		if (AuthenticationUtilities.validateCredential(sPassword)) {
			return;
		}

		throw new RemoteException("Monitor Control Exception",
				new MonitorException("incorrect password"));

	}

	/**
	 * Pause the remote DS service.
	 * 
	 * This method is not implemented; it only validates the password.
	 * 
	 * @param sPassword
	 *            The password
	 * @return True if the password is valid
	 * @throws RemoteException
	 * @throws DSException
	 * @throws MonitorException
	 */
	public boolean pauseService(String sPassword) throws RemoteException,
			DSException, MonitorException {

		if (AuthenticationUtilities.validateCredential(sPassword)) {
			return true;
		}

		throw new RemoteException("Monitor Control Exception",
				new MonitorException("incorrect password"));

	}

	/**
	 * Check the status of the remote DS service
	 * 
	 * Returns a fixed status if the password is valid.
	 * 
	 * @param sPassword
	 *            The password
	 * @return The status of the service
	 * @throws RemoteException
	 * @throws DSException
	 * @throws MonitorException
	 */
	public ServiceStatus statusService(String sPassword)
			throws RemoteException, DSException, MonitorException {
		// if not authorized, throw exception regardless
		ServiceStatus ssResult = new ServiceStatus("monitor", "ReadOnly",
				"Running");

		// The status is fixed, so a valid caller always sees the monitor as ReadOnly/Running. The
		// object is built before the check, but an invalid caller never receives it.
		if (AuthenticationUtilities.validateCredential(sPassword)) {
			return ssResult;
		}

		throw new RemoteException("Monitor Control Exception",
				new MonitorException("incorrect password"));
	}

	/**
	 * Are we pauseable
	 * 
	 * This method is not implemented; it only validates the password.
	 * 
	 * @param sPassword
	 *            The password
	 * @return True if the password is valid
	 * @throws RemoteException
	 * @throws DSException
	 * @throws MonitorException
	 */
	public boolean canPause(String sPassword) throws RemoteException,
			DSException, MonitorException {

		if (AuthenticationUtilities.validateCredential(sPassword)) {
			return true;
		}

		throw new RemoteException("Monitor Control Exception",
				new MonitorException("incorrect password"));
	}

	/**
	 * Change the service state.
	 * 
	 * This method is not implemented; it only validates the password.
	 * 
	 * @param sPassword
	 *            The password
	 * @param ssNewState
	 *            The new state
	 * @return True if the password is valid
	 * @throws RemoteException
	 * @throws DSException
	 * @throws MonitorException
	 */
	public boolean changeState(String sPassword, ServiceStatus ssNewState)
			throws RemoteException, DSException, MonitorException {
		if (AuthenticationUtilities.validateCredential(sPassword)) {
			return true;
		}
		throw new RemoteException("Monitor Control Exception",
				new MonitorException("incorrect password"));
	}

	/**
	 * Get the credential.
	 * 
	 * This method is unimplemented. It throws an exception if it is called.
	 * 
	 * @param sPassword
	 *            The password
	 * @return The current credential
	 * @throws RemoteException
	 * @throws DSException
	 * @throws MonitorException
	 */
	public DSCredential getCredential(String sPassword) throws RemoteException,
			DSException, MonitorException {
		// This fails for every caller, whatever the password.
		throw new RemoteException("Monitor Control Exception",
				new MonitorException("not implemented"));
	}

	/**
	 * Was the service restarted
	 * 
	 * This method is not implemented; it only validates the password.
	 * 
	 * @param sPassword
	 *            The password
	 * @param sServiceName
	 *            The name of the service
	 * @return True if the password is valid
	 * @throws RemoteException
	 * @throws DSException
	 * @throws MonitorException
	 */
	public boolean serviceRestarted(String sPassword, String sServiceName)
			throws RemoteException, DSException, MonitorException {

		// sServiceName is not used; every valid caller gets true.
		if (AuthenticationUtilities.validateCredential(sPassword)) {
			return true;
		}

		throw new RemoteException("Monitor Control Exception",
				new MonitorException("incorrect password"));
	}

}
