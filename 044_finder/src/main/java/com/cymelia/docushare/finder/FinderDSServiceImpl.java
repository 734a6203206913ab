/*
 * Lets the service monitor control the Finder over RMI. The constructor exports the object, and
 * initService registers it under the name "finder". The three-argument startService opens a server
 * session with the given credential, hands it to the wrapped FinderCFServiceImpl and calls its
 * initOnStartCall. The strings state and mode are the only shared state: the lifecycle methods
 * rewrite them and statusService reports them. initService is expected before startService, and
 * the two-argument startService never starts anything.
 */
package com.cymelia.docushare.finder;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.DSFactorySpiImpl;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.MonitorException;
import com.cymelia.docushare.monitor.ServiceStatus;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import org.apache.log4j.Logger;
import com.cymelia.docushare.config.ServiceLocator;

/**
 * The DSService of the Finder: the monitor starts, stops and asks the state of the Finder
 * through it. initService exports it as "finder" (type 1); when the monitor starts the service
 * with its credential, a session to the DocuShare server is handed to the FinderCFServiceImpl
 * and the Finder interfaces are exported.
 */
public class FinderDSServiceImpl extends UnicastRemoteObject implements DSService {

	private static final long serialVersionUID = 1L;
	private static final String SERVICE_NAME = "finder";
	private static Logger implLogger = Logger.getLogger(FinderDSServiceImpl.class);

	/**
	 * Receives the session on a credentialed start; the result of its initOnStartCall decides
	 * whether that start succeeds.
	 */
	private FinderCFServiceImpl finder;
	/**
	 * Set to "Initialized" after export, to "Running" after a successful start, and back to "Not
	 * Running" on stop or kill; a failed start leaves it as it was.
	 */
	private String state = "Not Running";
	/**
	 * Replaced by the system state of the ServiceStatus given to a successful start or to
	 * changeState; stays "ReadWrite" until then.
	 */
	private String mode = "ReadWrite";

	/**
	 * The UnicastRemoteObject constructor exports this object on an anonymous port, so a
	 * RemoteException here means it could not be exported.
	 */
	public FinderDSServiceImpl(FinderCFServiceImpl finder) throws RemoteException {
		super();
		this.finder = finder;
	}

	/**
	 * Exports this service for the monitor.
	 * 
	 * @return false if it could not be exported
	 */
	public boolean initService() {
		try {
			implLogger.info("Exporting interfaces via DSConnect with values >finder< >1<");
			// Any failure of the export is logged and returned as false, and state keeps its
			// previous value.
			DSConnect.export(SERVICE_NAME, ServiceLocator.DSSERVICE, this);
			state = "Initialized";
			return true;
		} catch (Exception e) {
			implLogger.error("FinderDSServiceImpl.initService: " + e.getMessage());
			return false;
		}
	}

	/**
	 * Always refuses, because no session can be created without a credential; the monitor must use
	 * the three-argument form.
	 */
	public boolean startService(String sPassword, ServiceStatus ssStartState)
			throws RemoteException, DSException, MonitorException {
		// the Finder needs a session, so the monitor must hand a credential
		return false;
	}

	public boolean startService(String sPassword, ServiceStatus ssStartState,
			DSCredential dsCredential) throws RemoteException, DSException,
			MonitorException {
		try {
			// A failure in the lookup, the server creation or the session creation is caught below
			// and returns false before initOnStartCall runs or state changes.
			DSServer server = new DSFactorySpiImpl().createServer(DSConnect
					.lookup("DSServer", 0));
			DSSession session = server.createSession(dsCredential);
			finder.setDSSession(session);
		} catch (Exception e) {
			implLogger.error("FinderDSServiceImpl.startService: could not create a session: "
					+ e.getMessage());
			return false;
		}
		// On failure the session set above stays on the finder, but state and mode keep their old
		// values.
		if (!finder.initOnStartCall()) {
			return false;
		}
		state = "Running";
		mode = ssStartState.getServiceSystemState();
		return true;
	}

	public boolean updateConfig(String sPassword, ServiceStatus ssServiceState,
			String sPreviousConfigDir) throws RemoteException, DSException,
			MonitorException {
		// Delegates to the static updateConfig with only the previous config directory; the
		// password and service state are not passed on.
		return FinderCFServiceImpl.updateConfig(sPreviousConfigDir);
	}

	public boolean stopService(String sPassword) throws RemoteException,
			DSException, MonitorException {
		// Only the reported state changes; the finder and the session it was given are not
		// touched.
		state = "Not Running";
		return true;
	}

	public void killService(String sPassword) throws RemoteException,
			DSException, MonitorException {
		state = "Not Running";
	}

	public boolean pauseService(String sPassword) throws RemoteException,
			DSException, MonitorException {
		return false;
	}

	public ServiceStatus statusService(String sPassword) throws RemoteException,
			DSException, MonitorException {
		// Builds a new status from the current state and mode on every call.
		return new ServiceStatus(SERVICE_NAME, state, mode);
	}

	public boolean canPause(String sPassword) throws RemoteException,
			DSException, MonitorException {
		return false;
	}

	public boolean changeState(String sPassword, ServiceStatus ssNewState)
			throws RemoteException, DSException, MonitorException {
		// Changes only the mode, so whether the service reports itself as running is unaffected.
		mode = ssNewState.getServiceSystemState();
		return true;
	}

	public DSCredential getCredential(String sPassword) throws RemoteException,
			DSException, MonitorException {
		// Always throws, so no caller can obtain a credential through this service.
		throw new DSException(DSException.NOT_IMPLEMENTED, "Not implemented");
	}

	public boolean serviceRestarted(String sPassword, String sServiceName)
			throws RemoteException, DSException, MonitorException {
		return true;
	}
}
