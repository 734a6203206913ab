/*
 * Runs the lifecycle manager as an RMI service that the monitor controls. main constructs the
 * object, exports it through initService and waits 30 seconds. If a startService call has arrived
 * by then, main reads the common configuration, tries to reach the monitor and applies the default
 * group and home page permissions. The three-argument startService checks the password, retries to
 * get a server and admin session, then hands them to LCMServiceFunctionality, which stopService
 * later stops. The status and mode strings set along the way are what statusService reports, and
 * most other monitor callbacks only log and return true.
 */
package com.cymelia.docushare.lifecyclemanager.service;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.authentication.AuthenticationException;
import com.cymelia.docushare.authentication.AuthenticationUtilities;
import com.cymelia.docushare.config.ConfigLocatorFactory;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.DSFactorySpiImpl;
import com.cymelia.docushare.impl.server.DSCommonPropsBean;
import com.cymelia.docushare.lifecyclemanager.constants.LifecycleManagerConstants;
import com.cymelia.docushare.lifecyclemanager.logs.LifecycleManagerLogs;
import com.cymelia.docushare.lifecyclemanager.util.DSUtils;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.MonitorException;
import com.cymelia.docushare.monitor.MonitorServiceControl;
import com.cymelia.docushare.monitor.ServiceStatus;
import com.cymelia.docushare.monitor.SystemState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Vector;

import org.apache.logging.log4j.Logger;

public class ServiceForLCM extends UnicastRemoteObject implements DSService {
  private static Logger _dslLogger = LifecycleManagerLogs.getLogger("LifecycleManagerLog");
  private static String _sServerName = "LifecycleManager";
  /**
   * Reported by statusService. It goes from Unknown to Starting and then Initialized not started
   * in initService, and to Running or Not Running in startService.
   */
  private String _sServerStatus = "Unknown";
  private String _sServerMode = "Unknown";
  private static final long serialVersionUID = 1;
  /**
   * Static flag set by both startService methods and read once by main after its 30-second wait.
   * While it is false, main skips the configuration and monitor steps.
   */
  private static boolean _bLookForInterfaces = false;
  
  private LCMServiceFunctionality lcmThreadObj;
  private DSCredential mAdminCredential = null;
  private DSServer mDSServer;
  /**
   * Public and static so the static main can pass it to the home page permission step. It stays
   * null until startService gets a session.
   */
  public static DSSession mAdminSession = null;
  private ServiceLocator mServiceLocator = null;
  
  public ServiceForLCM() throws RemoteException {
  }
  
  @Override
  public DSCredential getCredential(String sPassword) throws RemoteException {
	// Hands out no credential; every caller gets null.
	return null;
  }
  
  public boolean startService(String sPassword, ServiceStatus ssStartState, DSCredential dsCredential)
      throws RemoteException, MonitorException, DSException {
    _dslLogger.info("ServiceForLCM.startService: called");
    _sServerStatus = "Running";
    _sServerMode = ssStartState.getServiceSystemState();
    _bLookForInterfaces = true;
    
    try {
    // Status, mode and the flag are already set above when the password is checked, so a rejected
    // password throws with those values left in place.
    if (!AuthenticationUtilities.validateCredential(sPassword))
    	      throw new RemoteException("Monitor Control Exception", new MonitorException("incorrect password"));
    	      
    	    _dslLogger.debug("startService getting started in " + this);
    	    mAdminCredential = dsCredential;
    	    _dslLogger.debug("startService about to try to get a server");
    	    int iDone = 5;
    	    boolean bGotDSServer = false;
    	    int iCount = 0;
    	    // Allows up to six attempts. iCount starts at 0, and the post-increment in the catch
    	    // compares the old value, so failures at 0 through 5 each pass, raise it to 1 through
    	    // 6 and sleep 2 seconds. After the sixth failure iCount is 6, and the loop ends with
    	    // bGotDSServer false.
    	    while (!bGotDSServer && iCount <= iDone) {
    	      try {
    	          // The locator and server are rebuilt on every attempt, so each retry reads the
    	          // system properties afresh.
    	          mServiceLocator = ConfigLocatorFactory.createServiceLocator(System.getProperties());
    	          String serverUrl = mServiceLocator.getAddress("DSServer", 0);
    	          com.cymelia.docushare.impl.DSFactorySpiImpl factory = new com.cymelia.docushare.impl.DSFactorySpiImpl();
    	          mDSServer = factory.createServer(serverUrl);
    	          _dslLogger.debug("startService Got a server: " + mDSServer);
    	          
    	          // If this call throws, the attempt counts as failed, because bGotDSServer is set
    	          // only after both the server and the session calls return.
    	          mAdminSession = mDSServer.createSession(mAdminCredential, "LCM");
    	          
    	          _dslLogger.debug("startService Got a session:"
    	        		  + mAdminSession);
    	  
    	          bGotDSServer = true;
    	      } catch (Exception e) {
    	    	  LifecycleManagerLogs.logger.error("Exception while starting LCM service:", e);
    	        _dslLogger.error(e);          
    	      if (iCount++ <= iDone) {
    	        _dslLogger.debug("startService: lets try again! [" + iCount + "]");
    	        mySleep(2000);
    	        }
    	      }
    	    } 
    	    if (bGotDSServer)
    	    {
    	    	
    	    	// Nonzero codes other than the three checked below, such as 1 or the
    	    	// table-creation codes, pass through without changing the status or throwing.
    	    	lcmThreadObj = new LCMServiceFunctionality(mAdminCredential, mDSServer, mAdminSession);
    	    	int returnValue = lcmThreadObj.startLCMFunctionality();
    	    	if (returnValue != 0) {
    		        if (returnValue == LifecycleManagerConstants.EVENT_CREATION_UNSUCCESSFUL) {
    		        	LifecycleManagerLogs.logger.error("LCM Event not created successfully.");
    		        	_sServerStatus = "Not Running";
    		            _sServerMode = "Failed to start";
    		            throw new MonitorException("LCM Event not created successfully");
    		        }else if (returnValue == LifecycleManagerConstants.DB_VERSION_MISMATCH) {
    		        	LifecycleManagerLogs.logger.error("Unknown internal database version: ");
    		        	_sServerStatus = "Not Running";
    		            _sServerMode = "Failed to start";
    		            throw new MonitorException("Unknown internal database version");
    		        }else if (returnValue == LifecycleManagerConstants.URL_NOT_CREATED_SUCCESSFULLY) {
    		        	LifecycleManagerLogs.logger.debug("URL on root is not created successfully.");
    		        	_sServerStatus = "Not Running";
    		            _sServerMode = "Failed to start";
    		            throw new MonitorException("URL on root is not created successfully");
    		        }
    	    	}
    	    }
    	    else
    	    {
    	    	 // When no server was obtained the method does not throw. It marks the service
    	    	 // failed, still goes on to the group and permission steps below with whatever
    	    	 // session is set, and returns true.
    	    	 _sServerStatus = "Not Running";
                 _sServerMode = "Failed to start";
    	    }
    	    // Reached after both branches that did not throw, so it runs both on a successful
    	    // start and when no server could be had.
    	    DSUtils.checkDefaultLCMGroup();
    	    DSUtils.modifyHomePageURLPermission(mAdminSession);
    	    return true;
    } 
    catch (RemoteException ae) {
        throw ae;
      } catch (MonitorException me) {
        throw me;
      } catch (DSException de) {
        throw de;
      } 
  }

   
  public boolean changeState(String sPassword, ServiceStatus ssNewState) throws RemoteException {
    _dslLogger.info("ServiceForLCM.changeState: called new state = >" + ssNewState.getServiceSystemState() + "<>" + ssNewState.getServiceState() + "<");
    return true;
  }

   
  public boolean adminService(String sPassword) throws RemoteException {
    _dslLogger.info("ServiceForLCM.adminService: called");
    return true;
  }

   
  public boolean canPause(String sPassword) throws RemoteException {
    _dslLogger.info("ServiceForLCM.canPause: called");
    return true;
  }

   
  public boolean serviceRestarted(String sPassword, String sServiceName) {
    _dslLogger.info("ServiceForLCM.serviceRestarted: called");
    return true;
  }

  
  /**
   * This overload records the new state and sets the flag read by main, but it checks no password
   * and starts no lifecycle work.
   */
  public boolean startService(String sPassword, ServiceStatus ssNewState) throws RemoteException {
    _dslLogger.info("ServiceForLCM.startService: called");
    _sServerStatus = "Running";
    _sServerMode = ssNewState.getServiceSystemState();
    _bLookForInterfaces = true;
    return true;
  }

  
  public boolean updateConfig(String sPassword, ServiceStatus ssServiceState, String sPreviousConfigDir)
      throws RemoteException, MonitorException, DSException {
    _dslLogger.info("ServiceForLCM.updateConfig: called");
    return true;
  }

  
  public boolean stopService(String sPassword) throws RemoteException {
    _dslLogger.info("ServiceForLCM.stopService: called");
    try {
      // An AuthenticationException from the check is wrapped in a RemoteException, the same type
      // thrown for a wrong password.
      if (!AuthenticationUtilities.validateCredential(sPassword))
        throw new RemoteException("Monitor Control Exception", new MonitorException("incorrect password"));
    } catch (AuthenticationException ae) {
      throw new RemoteException("Monitor Control Exception", ae);
    }
    try{
    // lcmThreadObj is null if startService never got as far as building it. The resulting
    // NullPointerException is caught below and only logged.
    int returnValue = lcmThreadObj.stopLCMFunctionality();
    if (returnValue != 0) {
        _dslLogger.info("ServiceForLCM.stopService: LCM stop unsuccessful");
    }
    else
    {
        _dslLogger.info("ServiceForLCM.stopService: LCM stopped successfully");
    }
    }
    catch(NullPointerException npe)
    {
    	_dslLogger.info("ServiceForLCM.stopService: LCM stopped unsuccessful: " + npe.getMessage());
    }
    // Returns true for any password that passes the check, whether or not the stop worked.
    return true;
  }

  
  public void killService(String sPassword) throws RemoteException {
    _dslLogger.info("ServiceForLCM.killService: called");
  }

  
  public boolean pauseService(String sPassword) throws RemoteException {
    _dslLogger.info("ServiceForLCM.pauseService: called");
    return true;
  }

  
  public ServiceStatus statusService(String sPassword) throws RemoteException {
    // Built from the current fields, so it reflects the last values written by initService or
    // startService.
    ServiceStatus ssReturn = new ServiceStatus(_sServerName, _sServerStatus, _sServerMode);
    
    try {
      InetAddress.getLocalHost();
    } catch (UnknownHostException uhe) {}
    
    return ssReturn;
  }

  
  public InputStream serviceGetConfig(String sPassword) throws RemoteException {
    _dslLogger.info("ServiceForLCM.getConfig: called");
    // Opens a file named foo in the working directory. If it is missing, the exception is
    // swallowed and null is returned; otherwise the caller owns the stream and must close it.
    File f = new File("." + File.separator + "foo");
    FileInputStream fis = null;
    try {
      fis = new FileInputStream(f);
    } catch (FileNotFoundException fnfe) {}
    
    return fis;
  }

  
  public boolean serviceVerityConfig(String sPassword) throws RemoteException {
    _dslLogger.info("ServiceForLCM.verityConfig: called");
    return true;
  }

  
  public boolean serviceSetConfig(InputStream isConfig) throws RemoteException {
    _dslLogger.info("ServiceForLCM.setConfig: called");
    return true;
  }

  
  public boolean serviceSaveConfig() throws RemoteException {
    _dslLogger.info("ServiceForLCM.saveConfig: called");
    return true;
  }

  
  public boolean serviceLoadConfig() throws RemoteException {
    _dslLogger.info("ServiceForLCM.loadConfig: called");
    return true;
  }

   
  public boolean canLoadConfig() throws RemoteException {
    _dslLogger.info("ServiceForLCM.canLoadConfig: called");
    return true;
  }

  
  public boolean serviceReset() throws RemoteException {
    _dslLogger.info("ServiceForLCM.reset: called");
    return true;
  }

  
  public boolean safeMode() throws RemoteException {
    _dslLogger.info("ServiceForLCM.safeMode: called");
    return true;
  }

  
  public boolean canSafeMode() throws RemoteException {
    _dslLogger.info("ServiceForLCM.canSafeMode: called");
    return true;
  }


  public boolean initService() {
    _sServerStatus = "Starting";
    
    // An RMI security manager is installed only if none is set yet. connectToMonitor makes the
    // same check, so either path can run first.
    if (System.getSecurityManager() == null) {
      System.setSecurityManager(new RMISecurityManager());
    }
    try {
      _dslLogger.info("ServiceForLCM.initService: start!");


      _dslLogger.info("ServiceForLCM.initService: export to monitor");
      // Registers this remote object under the service name LifecycleManager as a DSSERVICE, which
      // lets the monitor reach startService and the other callbacks.
      DSConnect.export(_sServerName, ServiceLocator.DSSERVICE, this);

      _dslLogger.info("ServiceForLCM.initServcie: registered for interface to be sent to the monitor");

      _sServerStatus = "Initialized not started";
      _dslLogger.info("ServiceForLCM.initService: _sServerStatus = " + _sServerStatus);

      return true; }
    catch (Exception e) {
      //register an error in the log
      _dslLogger.error("ServiceForLCM err: " + e.getMessage());
      // On failure the status stays Starting, and main exits with -1.
      e.printStackTrace();
      
      return false; 
    } 
  }

  
/**
 * Builds a separate session. The server comes from locator address 0, a service looked up by RMI
 * name at address 1 supplies the credential, and a null session becomes a DSException with
 * CANNOT_GET_SESSION. Every exception is logged and rethrown.
 */
private DSSession getSession(  ) throws Exception
{
    try
    {
         // obtain configuration from system properties
         ServiceLocator serviceLocator = ConfigLocatorFactory.createServiceLocator(System.getProperties());

         // create server
         String rmiName = serviceLocator.getAddress("DSServer",0); //$NON-NLS-1

         DSFactorySpiImpl factory = new DSFactorySpiImpl();
         DSServer server = factory.createServer(rmiName);

         // get the credential to login
         
         String svcName = serviceLocator.getAddress("DSServer",1); //$NON-NLS-1

         DSService svc = (DSService) Naming.lookup(svcName);
         DSCredential cred = svc.getCredential("123");

         // create the session
         DSSession session = server.createSession(cred, "LCM");

         if(session == null)
         {
            LifecycleManagerLogs.logger.debug("Cannot get session.");
            throw new DSException(DSException.CANNOT_GET_SESSION, "Cannot get session.");
         }

         return session;
    }
    catch(Exception e)
    {
        LifecycleManagerLogs.logger.debug("getSession: Caught exception: " + e.getMessage());
        throw e;
    }
}
  
  
  public static void main(String[] args) {
    ServiceForLCM ts = null;
    
    try {
      ts = new ServiceForLCM();
    } catch (Exception e) {
      _dslLogger.error("ServiceForLCM err in main(): " + e.getMessage());
      e.printStackTrace();
    } 
    boolean bStarted = ts.initService();
    _dslLogger.info("ServiceForLCM.main: bStarted = " + new Boolean(bStarted).toString());
    // Exits with -1 when the export failed.
    if (!bStarted) System.exit(-1);
    
    boolean bUseMonitor = false;
    MonitorServiceControl monitor = null;
    
    _dslLogger.info("looping and still alive");
    
    // A single 30-second pause leaves time for the monitor to call startService. main then checks
    // the flag only once and returns.
    mySleep(30000);
    
    if (_bLookForInterfaces) {
      try {
        
        _dslLogger.info("look for DSCommonPropsBean!");
        
        // Fetches the common configuration bean through the connector and uses only its admin
        // email, which is logged.
        IConfigurable configurableCommon = (IConfigurable)DSConnect.connect("Common", ServiceLocator.CONFIG);
        
        _dslLogger.info("got IConfigurable via DSConnect!");
        DSCommonPropsBean commonPropsBean = (DSCommonPropsBean)configurableCommon.getConfig("123");
        
        _dslLogger.info("got DSCommonPropsBean via IConfigurable object!");
        
        String sAdminEmail = commonPropsBean.getAdminEmail();
        _dslLogger.info("admin email is >" + sAdminEmail + "<");
        
        if (bUseMonitor) {
          getWorkflowStatus(monitor);
        }
        else {
          // bUseMonitor is still false here, so this single pass only attempts the connection. A
          // failure is logged and not retried.
          try {
            monitor = connectToMonitor();
            bUseMonitor = true;
          }
          catch (Exception e) {
            _dslLogger.info("did not connect to the monitor yet, will try again");
          }
        }
 
        // Uses the static session set by startService. Any exception here falls to the outer
        // handler and is logged as a configuration connection failure.
        DSUtils.checkDefaultLCMGroup();
	    DSUtils.modifyHomePageURLPermission(mAdminSession);
      }
      catch (Exception e) {
        _dslLogger.info("caught an exception trying to connect to DSCommonPropsBean");
      }
      
    }
    else {
      _dslLogger.info("not looking for interfaces yet");
    }
  }
  
  /**
   * Every failure, whatever its type, becomes a MonitorException whose message names the original
   * exception.
   */
  private static MonitorServiceControl connectToMonitor() throws MonitorException {
    MonitorServiceControl msc = null;
    
    if (System.getSecurityManager() == null) {
      System.setSecurityManager(new RMISecurityManager());
    }
    try {
      _dslLogger.info("MonitorConfig.connectToMonitor: binding to: >monitor< >0<");
      msc = (MonitorServiceControl)DSConnect.connect("monitor", ServiceLocator.OPS);
      return msc;
    }
    catch (RemoteException re) {
      throw new MonitorException("MonitorControl.connectToMonitor: failed to connect to monitor -> RemoteException " + re);
    }
    catch (NotBoundException nbe) {
      throw new MonitorException("MonitorControl.connectToMonitor: failed to connect to monitor -> NotBoundException " + nbe);
    }
    catch (Exception e) {
	      throw new MonitorException("MonitorControl.connectToMonitor: failed to connect to monitor -> Exception " + e);
    }
  }
  
  /**
   * Asks the monitor for the whole system status and logs the state of any entry named
   * WorkflowServer, matched without regard to case. Remote and monitor errors are logged rather
   * than thrown.
   */
  private static void getWorkflowStatus(MonitorServiceControl msc) throws MonitorException {
    ServiceStatus ssSubcomponent = null;
    
    SystemState ssStatus = null;
    try {
      _dslLogger.info("MonitorControl.getWorkflowStatus: calling ");
      ssStatus = msc.statusSystem("123");
      
      Vector<ServiceStatus> vSubcomponents = ssStatus.getStatus();
      
      if (vSubcomponents == null) {
        _dslLogger.error("MonitorControl.getWorkflowStatus: returned a null status structure");
      } else {
        int iSize = vSubcomponents.size();
        for (int i = 0; i < iSize; i++) {
          ssSubcomponent = vSubcomponents.get(i);
          if (ssSubcomponent.getServiceName().equalsIgnoreCase("WorkflowServer")) {
            _dslLogger.info("Current WorkflowServer status is " + ssSubcomponent.getServiceState());
          }

        } 
      } 
    } catch (RemoteException re) {
      _dslLogger.error("MonitorControl.getSystemStatus: unable to call monitor " + re);
    } catch (MonitorException me) {
      _dslLogger.error("MonitorControl.getSystemStatus: monitor exception " + me);
    } 
  }
  
  /**
   * Sleeps for iTime milliseconds. An interrupt ends the sleep early, logs nothing, and leaves the
   * thread's interrupt flag cleared.
   */
  private static void mySleep(int iTime) {
    try {
      Thread.sleep(iTime);
    } catch (Exception sE) {}
  }
}
