/*
 * Exposes a monitor server's control operations as an RMI remote object and forwards each
 * authorised call to a MonitorServerImpl held from construction. Most control methods first
 * validate the caller's password with AuthenticationUtilities, then delegate to the server object;
 * a failed check or an AuthenticationException both surface as a RemoteException wrapping a
 * MonitorException with the same message. initService must be called after construction to export
 * the object and bind it in the RMI registry, using the MonitorConfig loaded by the constructor.
 * The second group of methods fulfils the DSService contract, and most of them only validate the
 * password and report success. Static fields hold the logger, the exported stub and a
 * name-to-handle table shared by every instance.
 */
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

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.Naming;
import java.rmi.RMISecurityManager;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Serves two roles: the remote MonitorServiceControl API used by administrators, and a DSService
 * so the monitor can report itself like any other service.
 */
public class MonitorServiceControlImpl implements MonitorServiceControl,
    DSService {
	
	/**
	 * Shared by all instances, so the level set in the most recently run constructor applies
	 * class-wide.
	 */
	private static DSLogger _dslLogger = 
	    DSLogger.getInstance(MonitorServiceControlImpl.class);
	/**
	 * Lifecycle label that moves from Unknown to Starting and then to "Initialized not started"
	 * when initService succeeds; it is left at Starting if initService fails.
	 */
	private String _sServerStatus = "Unknown";
	/**
	 * Stays null if the constructor could not load the configuration.
	 */
	private MonitorConfig _mcConfig = null;
	/**
	 * Target of every delegating call; it is never checked for null before use.
	 */
	private MonitorServerImpl _msiControl = null;
	/**
	 * Static table of exported remote handles keyed by name; initService stores this object's stub
	 * under its class name.
	 */
	private static Hashtable<String,Remote> _htHandles = new Hashtable<String,Remote>();
	/**
	 * Stub produced by exporting this object, which is also the value bound in the registry.
	 */
	private static Remote _rMonitor = null;
	
	private static final long serialVersionUID = 1L;

/** simple constructor for doing a basic admin process
 */
	public MonitorServiceControlImpl(MonitorServerImpl msiControl, 
	                                 boolean bVerbose)
	            	throws RemoteException {
		// Verbose mode enables debug output such as the per-subcomponent lines logged by
		// statusSystem.
		if (bVerbose)
		    _dslLogger.setLevel(DSLevel.DEBUG);
		else
		    _dslLogger.setLevel(DSLevel.INFO);
		
		// A MonitorException here is only logged, so construction still succeeds; a later
		// initService then fails when it reads the null config and returns false.
		try {
			_msiControl = msiControl;
			_mcConfig = MonitorConfig.getConfig();
			_dslLogger.debug("MonitorServiceControlImpl.constructor: success");
		} 
		catch(MonitorException ce) {
			_dslLogger.error("MonitorServiceControlImpl.constructor: failed to get config");
        }

		return;
	}// end constructor
	
    /**
     * Starts the named service through the server, passing true as the second argument, and
     * returns the server's boolean result.
     */
    public boolean startService(String sPassword, String sService)
          throws RemoteException {
        
        boolean bResult = false;
        
		try {
			// Validation can fail in two ways: a false result or an AuthenticationException. The
			// RemoteException thrown here is not caught by the handler below, and the handler maps
			// the other case to an identical exception, so callers cannot tell the two apart.
			if (AuthenticationUtilities.validateCredential(sPassword) != true) {
				throw new RemoteException("Monitor Control Exception", 
				        new MonitorException("incorrect password"));
			}
			bResult = _msiControl.startServiceViaIF(sService, true);
			return(bResult);
	     }
		catch (AuthenticationException ae) {
		    throw new RemoteException("Monitor Control Exception", new MonitorException("incorrect password")); 
		}
	}
    
    /**
     * Same flow as startService, but passes false to startServiceViaIF.
     */
    public boolean startServiceOnSecondary(String sPassword, String sService)
			throws RemoteException {
		_dslLogger.debug("MonitorServiceControlImpl.startServiceOnSecondary: start");
	    boolean bResult = false;
		try {
			if (AuthenticationUtilities.validateCredential(sPassword) != true) {
				throw new RemoteException("Monitor Control Exception", 
				        new MonitorException("incorrect password"));
			}
			
			_dslLogger.debug("MonitorServiceControlImpl.startServiceOnSecondary: call startServcieViaIF with false");
			bResult = _msiControl.startServiceViaIF(sService, false);
			_dslLogger.debug("MonitorServiceControlImpl.startServiceOnSecondary: end of line");
			return(bResult);
	     }
		catch (AuthenticationException ae) {
		    throw new RemoteException("Monitor Control Exception", new MonitorException("incorrect password")); 
		}
	}// end startServiceOnSecondary
	
	/**
	 * Asks the server to restart the monitor and returns true unless the password check throws.
	 */
	public boolean restartMonitor(String sPassword) 
	        throws RemoteException {
		
		try {
			if (AuthenticationUtilities.validateCredential(sPassword) != true) {
				throw new RemoteException("Monitor Control Exception", 
				        new MonitorException("incorrect password"));
			}
			_msiControl.restartMonitor();
			return(true);
     	 }
		catch (AuthenticationException ae) {
		    throw new RemoteException("Monitor Control Exception", new MonitorException("incorrect password")); 
	     }
	}// end restartMonitor
	
	/**
	 * Returns whatever shutdownServiceViaIF reports for the named service.
	 */
	public boolean stopService(String sPassword, String sService) throws RemoteException 
	{
		boolean bResult = false;
		try {
			if (AuthenticationUtilities.validateCredential(sPassword) != true) {
				throw new RemoteException("Monitor Control Exception", 
				        new MonitorException("incorrect password"));
			}
			bResult = _msiControl.shutdownServiceViaIF(sService);
			return (bResult);
     	 }
		catch (AuthenticationException ae){
		    throw new RemoteException("Monitor Control Exception", new MonitorException("incorrect password")); 
	     }
	}// end stopService	
   
	/**
	 * Makes the same shutdownServiceViaIF call as stopService; only the debug logging differs.
	 */
	public boolean stopServiceOnSecondary(String sPassword, String sService)
			throws RemoteException {
		_dslLogger.debug("MonitorServiceControlImpl.stopServiceOnSecondary: start");
		boolean bResult = false;
		try {
			if (AuthenticationUtilities.validateCredential(sPassword) != true) {
				throw new RemoteException("Monitor Control Exception",
						new MonitorException("incorrect password"));
			}

			bResult = _msiControl.shutdownServiceViaIF(sService);

			return (bResult);
		} catch (AuthenticationException ae) {
			throw new RemoteException("Monitor Control Exception",
					new MonitorException("incorrect password"));
		}
	}// end stopServiceOnSecondary
	
	/**
	 * Stop then start, in that order. If the stop returns false the start is skipped and false is
	 * returned; for example, a failed shutdown of service "x" never reaches startServiceViaIF.
	 */
	public boolean restartService(String sPassword, String sService)
	        throws RemoteException {
		
	    boolean bResult = false;
	    	   
		try {
			if (AuthenticationUtilities.validateCredential(sPassword) != true) {
				throw new RemoteException("Monitor Control Exception", 
				        new MonitorException("incorrect password"));
			}
	       
			bResult = _msiControl.shutdownServiceViaIF(sService);
			if (bResult) bResult = _msiControl.startServiceViaIF(sService, true);
			return(bResult);
     	 }// end try
		catch (AuthenticationException ae){
		    throw new RemoteException("Monitor Control Exception", new MonitorException("incorrect password")); 
	     }
	}
   
	/**
	 * Passes the caller's checkpoint text to the server and logs at info level that a checkpoint
	 * was requested.
	 */
	public boolean checkPoint(String sPassword, String sCheckPointText) 
	        throws RemoteException {
		
		try {
			if (AuthenticationUtilities.validateCredential(sPassword) != true) {
				throw new RemoteException("Monitor Control Exception", 
				        new MonitorException("incorrect password"));
			}
			_dslLogger.info("MonitorServiceControlImpl.checkPoint: checkpoint logs called");
			_msiControl.checkPoint(sCheckPointText);
			return(true);
    	}// end try
		catch (AuthenticationException ae){
		    throw new RemoteException("Monitor Control Exception", new MonitorException("incorrect password")); 
	     }
	}// end checkPoint
	
	/**
	 * Delegates to shutdownMonitor and returns true once it returns.
	 */
	public boolean stopMonitor(String sPassword) 
	        throws RemoteException {
	    
		try {
			if (AuthenticationUtilities.validateCredential(sPassword) != true) {
				throw new RemoteException("Monitor Control Exception", 
				        new MonitorException("incorrect password"));
			}
			_dslLogger.info("MonitorServiceControlImpl.stopMonitor: system shutdown called");
			_msiControl.shutdownMonitor();
			return(true);
    	}// end try
		catch (AuthenticationException ae){
		    throw new RemoteException("Monitor Control Exception", new MonitorException("incorrect password")); 
	     }
	}// end StopMonitor
	
	/**
	 * Resumes the monitor by ending the server's debug mode.
	 */
	public boolean continueMonitor(String sPassword) 
	        throws RemoteException {
	    
		try {
			if (AuthenticationUtilities.validateCredential(sPassword) != true) {
				throw new RemoteException("Monitor Control Exception", 
				        new MonitorException("incorrect password"));
			}
			_dslLogger.info("MonitorServiceControlImpl.continueMonitor: called");
			_msiControl.endDebugMode();
			return(true);
     	 }// end try
		catch (AuthenticationException ae){
		    throw new RemoteException("Monitor Control Exception", new MonitorException("incorrect password")); 
	     }
	}// end continueMonitor
	
	/**
	 * Unlike the other control methods it returns nothing; success is the absence of an exception.
	 */
	public void killMonitor(String sPassword) 
	        throws RemoteException {
		
		try {
			if (AuthenticationUtilities.validateCredential(sPassword) != true) {
				throw new RemoteException("Monitor Control Exception", 
				        new MonitorException("incorrect password"));
			}
			_dslLogger.info("MonitorServiceControlImpl.killMonitor: called");
			_msiControl.killMonitor();
			return;
     	 }// end try
		catch (AuthenticationException ae){
		    throw new RemoteException("Monitor Control Exception", new MonitorException("incorrect password")); 
	     }
	}// end killMonitor
	
	/**
	 * Applies a whole SystemState to the server, or just its restart setting, depending on the
	 * requested state name.
	 */
	public boolean changeState(String sPassword, SystemState ssState) 
	        throws RemoteException, MonitorException {
	    _dslLogger.info("MonitorServiceControlImpl.changeState: called");
	    
	    try {
            if (AuthenticationUtilities.validateCredential(sPassword) != true) {
                throw new RemoteException("Monitor Control Exception", 
                        new MonitorException("incorrect password"));
            }
            
			_dslLogger.debug("MonitorServiceControlImpl.changeState: passed password");
			_dslLogger.debug("MonitorServiceControlImpl.changeState: calling changeServerState with ssState.getSystemState = >"
					+ ssState.getSystemState() + "<");
			// a state of "Unknown" means only the system restart
			// attribute is applied
			if (ssState.getSystemState().equals("Unknown")) {
				_msiControl.setSystemRestart(ssState.getSystemRestart());
			} else {
				_msiControl.changeServerState(ssState);
			}
			return(true);
     	 }// end try
		catch (AuthenticationException ae){
		    throw new RemoteException("Monitor Control Exception", new MonitorException("incorrect password")); 
	     }
	}// end changeState
	
	/**
	 * Fetches the system status from the server with the given flag and returns that same object,
	 * after logging it in detail when debug output is on.
	 */
	public SystemState statusSystem(String sPassword, boolean bAnswer) 
	        throws RemoteException, MonitorException {
	    
	    SystemState ssReturn = null;
	    ServiceStatus ssSubcomponent = null;
	    _dslLogger.info("MonitorServiceControlImpl.statusSystem: called");
	    
	    try {
            if (AuthenticationUtilities.validateCredential(sPassword) != true) {
                throw new RemoteException("Monitor Control Exception", 
                        new MonitorException("incorrect password"));
            }
            
			ssReturn = _msiControl.getSystemStatus(bAnswer);
			_dslLogger.debug("");
			_dslLogger.debug("The current state of the DocuShare system is " + ssReturn.getSystemState());
			Vector<ServiceStatus> vSubcomponents = ssReturn.getStatus();
			// A null subcomponent vector is logged as an error, but the SystemState is still
			// returned to the caller.
			if (vSubcomponents == null)
			    _dslLogger.error("MonitorServiceControlImpl.statusSystem: returned a null status structure");
			else {
			    int iSize = vSubcomponents.size();
				for (int i = 0; i < iSize; i ++){
					ssSubcomponent = vSubcomponents.get(i);
					_dslLogger.debug("   subcomponent " + ssSubcomponent.getServiceName() + " is in "
							+ ssSubcomponent.getServiceSystemState() + "/"
							+ ssSubcomponent.getServiceState() + " state");
				}
			}
			return(ssReturn);
    	}// end try
		catch (AuthenticationException ae){
		    throw new RemoteException("Monitor Control Exception", new MonitorException("incorrect password")); 
	     }
	}// end statusSystem
	
	/**
	 * Convenience form that always asks the server with false.
	 */
	public SystemState statusSystem(String sPassword) 
	        throws RemoteException, MonitorException {
		return statusSystem(sPassword, false);
	}// end statusSystem
	
	/**
	 * Confirms that the remote object is reachable and that the password validates; it does not
	 * contact the server.
	 */
	public boolean pingMonitor(String sPassword) 
	        throws RemoteException, MonitorException {
	    
		try {
			if (AuthenticationUtilities.validateCredential(sPassword) != true) {
				throw new RemoteException("Monitor Control Exception", 
				        new MonitorException("incorrect password"));
			}
			_dslLogger.debug("MonitorServerControlImpl.pingMonitor: called");
            return(true);
    	 }// end try
		catch (AuthenticationException ae){
		    throw new RemoteException("Monitor Control Exception", new MonitorException("incorrect password")); 
	     }
	}// end pingMonitor
	
	/**
	 * Returns the server's count for the given service type; the type is logged at info level
	 * before the credential check.
	 */
	public int requestServiceTypeCount(String sPassword, String sServiceType) 
	    throws RemoteException, DSException, MonitorException 
	    {
	    
	    _dslLogger.info("MonitorServiceControlImpl.requestServiceTypeCount: called >"
	            + sServiceType + "<");
	    int iCount = 0;
	    
		try {
			if (AuthenticationUtilities.validateCredential(sPassword) != true) {
				throw new RemoteException("Monitor Control Exception", 
				        new MonitorException("incorrect password"));
			}
			iCount = _msiControl.requestServiceTypeCount(sServiceType);
			return (iCount);
     	 }// end try
		catch (AuthenticationException ae){
		    throw new RemoteException("Monitor Control Exception", new MonitorException("incorrect password")); 
	     }
	}// end requestServiceTypeCount
		
 	/**
 	 * Takes no password. It forwards the name, type and handle straight to the server and returns
 	 * its result.
 	 */
 	public boolean exportService(String sName, int iType, Remote rHandle)
	    throws RemoteException,
	        MonitorException {
	    
	    boolean bResult = false;
	    
	    _dslLogger.debug("MonitorServiceControlImpl.exportService: called >"
	            + sName + "< >" + iType + "< >" + rHandle + "<");
	    
		bResult = _msiControl.exportService(sName, iType, rHandle);
	    _dslLogger.debug("MonitorServiceControlImpl.exportService: MonitorServerImpl returned >"
	            + bResult + "<");
	    
	    return(bResult);
	}// end exportService
	
 	/**
 	 * Also takes no password. It returns the handle the server reports for the name and type,
 	 * which may be null.
 	 */
 	public Remote connectService(String sName, int iType)
 	    throws RemoteException,
 	            MonitorException {
 	    	
 	    Remote rHandle = null;
 	    
 	    _dslLogger.debug("MonitorServiceControlImpl.connectService: called >"
 	            + sName + "< >" + iType + "<");
 	    
 	    rHandle = _msiControl.connectService(sName, iType);
 		_dslLogger.debug("MonitorServiceControlImpl.exportService: MonitorServerImpl returned >"
 				+ rHandle + "<");
 	    	
 	    return(rHandle);
 	}// end connectService
		
 	/**
 	 * Removes the recorded addresses for the service through the server; there is no credential
 	 * check and no return value.
 	 */
 	public void removeServiceAddresses(String sService, String sServiceName) 
 	        throws RemoteException,
 	            MonitorException {
 	    
 	    _dslLogger.info("MonitorServiceControlImpl.removeServiceAddresses: called >"
 	            + sService + "< >" + sServiceName + "<");
 	    
 	    _msiControl.removeServiceAddresses(sService, sServiceName);
 	    return;
 	}// end removeServiceAddresses
		
	// exports this object over RMI and binds it in the registry
	public boolean initService() {
	    
	    // Starting is visible in the status field until export and binding succeed.
	    _dslLogger.info("MonitorServiceControlImpl.initService: start");
	    _sServerStatus = "Starting";
	    
		String sRMIServerName = null;
		_dslLogger.info("MonitorServiceControlImpl.initService: get security manager if necessary");
		// A security manager is installed only when none exists, so an existing one is kept as is.
		if (System.getSecurityManager() != null) {
		}// end if
		else {
			System.setSecurityManager(new RMISecurityManager());
		}// end else
		
		_dslLogger.info("MonitorServiceControlImpl.initService: register with RMI");
		// get the RMI server name from the config
		try {
		    // A configured name is used as given. Otherwise one is built from the host and port;
		    // for example, host h1 and port 1099 give "//h1:1099/monitor.ops".
		    sRMIServerName = _mcConfig.getRMIServerName();
			_dslLogger
					.info("MonitorServiceControlImpl.initService: sRMIServerName from system property = >"
							+ sRMIServerName + "<");

			if (sRMIServerName == null) {
			    sRMIServerName = "//" + _mcConfig.getRMIServer() + ":" + 
				        _mcConfig.getRMIPortNumber() + "/monitor.ops";
			} 
            
            // in firewall mode export on the configured proxy port
			String sFirewall = System.getProperty("com.cymelia.docushare.rmi.firewall");
			// Firewall mode needs the proxy-port property. If it is missing or not numeric,
			// parseInt throws, and the catch below makes initService return false.
			if (sFirewall != null && sFirewall.equalsIgnoreCase("true")) {
			    String sPort = System.getProperty("com.cymelia.docushare.rmi.proxyport.monitor");
			    int iPort = Integer.parseInt(sPort);
			    _dslLogger.info("MonitorServiceControlImpl.initService: monitor firewall mode - " + iPort);
			    _rMonitor = UnicastRemoteObject.exportObject(this,
			            iPort);
			} else {
			    _dslLogger.info("MonitorServiceControlImpl.initService: monitor normal mode");
			    // Port 0 lets the RMI runtime choose any free port.
			    _rMonitor = UnicastRemoteObject.exportObject(this, 0);
			}
			// rebind replaces any object already bound under this name rather than failing.
			Naming.rebind(sRMIServerName, _rMonitor);
			_htHandles.put("MonitorServiceControlImpl", _rMonitor);
			_dslLogger.info("MonitorServiceControlImpl.initServices: bound in registry");
            
			_dslLogger.info("Monitor interface ready for service");
			_sServerStatus = "Initialized not started";
			_dslLogger.info("MonitorServiceControlImpl.initService: _sServerStatus = "
					+ _sServerStatus);

		} catch (Exception e) {
			// Any failure, including a null config, a bad port or a registry error, is logged and
			// reported as false rather than thrown.
			_dslLogger.error("MonitorServiceControlImpl err: " + e.getMessage());
			e.printStackTrace();
			_dslLogger.info("MonitorServiceControlImpl.initService: end of line - return false");
			return (false);
		}

		_dslLogger.info("MonitorServiceControlImpl.initService: end of line - return true");
		return (true);
	}//end service initialize 

/* implementations of the DSService interface */	
	public boolean startService(String sPassword, ServiceStatus ssStartState) 
	        throws RemoteException, DSException, MonitorException {
	    // A valid password returns true without asking the server to do anything.
	    if (AuthenticationUtilities.validateCredential(sPassword) == true) return(true);
	    else throw new RemoteException("Monitor Control Exception", new MonitorException("incorrect password"));
	}// end startService
	
	public boolean startService(String sPassword, ServiceStatus startState,
			DSCredential dsCredential) throws RemoteException, DSException,
			MonitorException {
		// Ignores the start state and the credential object and behaves exactly like the
		// two-argument form.
		if (AuthenticationUtilities.validateCredential(sPassword) == true)
			return (true);
		else
			throw new RemoteException("Monitor Control Exception",
					new MonitorException("incorrect password"));

	}//end startService
	
	public boolean updateConfig(String sPassword, ServiceStatus ssServiceState, 
	        String sPreviousConfigDir) 
	        throws RemoteException, DSException, MonitorException {
	    // Reports success without applying any configuration change.
	    if (AuthenticationUtilities.validateCredential(sPassword) == true) return(true);
	    else throw new RemoteException("Monitor Control Exception", new MonitorException("incorrect password"));
	}// end updateConfig
	
	/**
	 * Unlike the other DSService methods here, this one takes real action and shuts down the
	 * monitor through the server.
	 */
	public boolean stopService(String sPassword) 
	        throws RemoteException, DSException, MonitorException {
	    	    
	    if (AuthenticationUtilities.validateCredential(sPassword) == true) {
	        _msiControl.shutdownMonitor();
	        return(true);
	    } else throw new RemoteException("Monitor Control Exception", new MonitorException("incorrect password"));
	    
	}// end stopService
	
	/**
	 * Returns on a valid password without stopping anything.
	 */
	public void killService(String sPassword) 
	        throws RemoteException, DSException, MonitorException {
	   
	    if (AuthenticationUtilities.validateCredential(sPassword) == true) return;
	    else throw new RemoteException("Monitor Control Exception", new MonitorException("incorrect password"));
		
	}// end killService
	
	public boolean pauseService(String sPassword) 
	        throws RemoteException, DSException, MonitorException {
	    if (AuthenticationUtilities.validateCredential(sPassword) == true) return(true);
	    else throw new RemoteException("Monitor Control Exception", new MonitorException("incorrect password"));
	}// end pauseService
	
	/**
	 * Describes the monitor itself as a running, read-only service on the local host. Every
	 * subcomponent the server reports as "Started External" is attached as a native service
	 * carrying the monitor's host name and address.
	 */
	public ServiceStatus statusService(String sPassword) 
	        throws RemoteException, DSException, MonitorException {
	    
	    ServiceStatus ssTemp;
	    ServiceStatus ssSubcomponent;
	    
	    ServiceStatus ssResult = new ServiceStatus("monitor", "ReadOnly", "Running");
	    try {
	        // If the local host cannot be resolved, the remaining steps are skipped and the
	        // monitor entry is returned without host details or native services.
	        InetAddress ia = InetAddress.getLocalHost();
	        ssResult.setServiceHostName(ia.getHostName());
	        ssResult.setServiceHostAddress(ia.getHostAddress());
	        
	        // add every externally started service reported by the
	        // monitor server as a native service
	        SystemState ssCurrent = _msiControl.getSystemStatus(true);
			Vector<ServiceStatus> vSubcomponents = ssCurrent.getStatus();
			if (vSubcomponents == null)
			    _dslLogger.error("MonitorServiceControlImpl.statusSystem: returned a null status structure");
			else {
			    int iSize = vSubcomponents.size();
				for (int i = 0; i < iSize; i ++){
					ssSubcomponent = vSubcomponents.get(i);
					if (ssSubcomponent.getServiceSystemState().equals("Started External")){
						ssTemp = new ServiceStatus(ssSubcomponent.getServiceName(),
								ssSubcomponent.getServiceState(),
								ssSubcomponent.getServiceSystemState());
						ssTemp.setServiceHostName(ssResult.getServiceHostName());
						ssTemp.setServiceHostAddress(ssResult.getServiceHostAddress());
						ssResult.addNativeService(ssTemp);
					}
				}
			}
		} catch (UnknownHostException e) {
		    // non-fatal exception
		}
	    
	    // The credential is checked only after the status is built; on failure the assembled
	    // result is discarded and a RemoteException is thrown.
	    if (AuthenticationUtilities.validateCredential(sPassword) == true) return(ssResult);
	    else throw new RemoteException("Monitor Control Exception", new MonitorException("incorrect password"));
	    	}
	
	/**
	 * Answers true for any valid password, whatever the monitor's state.
	 */
	public boolean canPause(String sPassword) 
	        throws RemoteException, DSException, MonitorException {
	    if (AuthenticationUtilities.validateCredential(sPassword) == true) return(true);
	    else throw new RemoteException("Monitor Control Exception", new MonitorException("incorrect password"));
	}// end canPause

	/**
	 * The requested ServiceStatus is not applied; only the password is checked.
	 */
	public boolean changeState(String sPassword, ServiceStatus ssNewState) 
	        throws RemoteException, DSException, MonitorException 
	        {
	    if (AuthenticationUtilities.validateCredential(sPassword) == true) return(true);
	    else throw new RemoteException("Monitor Control Exception", new MonitorException("incorrect password"));
	}// end changeState

	/**
	 * Throws for every call without reading the password, so no credential is ever returned.
	 */
	public DSCredential getCredential(String sPassword) 
	        throws RemoteException, DSException, MonitorException 
            {
        throw new RemoteException("Monitor Control Exception",
                new MonitorException("not implemented"));
    }// end getCredential
    
    /**
     * Acknowledges the restart notification with true on a valid password, without recording the
     * service name.
     */
    public boolean serviceRestarted(String sPassword, String sServiceName)
            throws RemoteException, DSException, MonitorException {
        if (AuthenticationUtilities.validateCredential(sPassword) == true)
            return (true);
        else
            throw new RemoteException("Monitor Control Exception",
                    new MonitorException("incorrect password"));
    }// end serviceRestarted

}// end MonitorServiceControlImpl
