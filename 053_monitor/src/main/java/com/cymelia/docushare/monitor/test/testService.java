/*
 * An RMI-exported DSService that the monitor can drive: most control calls only log and return a
 * fixed value, while the start calls record running status and mode for later status reports. main
 * builds the object, initService installs an RMI security manager and exports it under the service
 * name, then main loops forever, waking every thirty seconds. Once either startService overload
 * has set the static flag, each pass fetches the Common configuration bean through DSConnect and
 * logs the admin email. The first pass that also reaches the monitor keeps its stub, and later
 * passes ask it for system status and log the WorkflowServer state.
 */
package com.cymelia.docushare.monitor.test;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.server.DSCommonPropsBean;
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
import java.rmi.NotBoundException;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Vector;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import com.cymelia.docushare.config.ServiceLocator;

/*
  This is a test program that plugs into the DocuShare monitor program as a service.
  Each service level command issued by the monitor is only logged and answered
  with a fixed result.
  
  Once started by the monitor it periodically looks up the common configuration
  and, when connected to the monitor, logs the current WorkflowServer status.
*/

public class testService extends UnicastRemoteObject implements DSService
{
  /**
   * Obtained at class load; main configures log4j with BasicConfigurator before the first message
   * is written.
   */
  private static Logger _dslLogger = Logger.getLogger(testService.class);
  /**
   * Used both as the export name in initService and as the service name inside every status
   * returned by statusService.
   */
  private static String _sServerName = "testService";
  /**
   * Moves from "Unknown" to "Starting" and "Initialized not started" in initService, then to
   * "Running" when either startService is called.
   */
  private String _sServerStatus = "Unknown";
  /**
   * Copied from the system state of the ServiceStatus passed to startService; changeState does not
   * update it.
   */
  private String _sServerMode = "Unknown";
  private static final long serialVersionUID = 1L;
  /**
   * Static so the static main loop can read what an incoming startService call set; nothing resets
   * it, so polling continues once begun.
   */
  private static boolean _bLookForInterfaces = false;
  /**
   * The UnicastRemoteObject constructor exports the object, which is why construction can throw
   * RemoteException.
   */
  public  testService()  throws RemoteException{}
  
  /**
   * Answers any password with null, so no credential is ever issued.
   */
  public DSCredential getCredential(String sPassword) throws RemoteException
  {
     return(null);
  }
  
  /**
   * Both startService overloads do the same work; the credential argument is ignored. Setting the
   * flag is what lets main start polling on its next wake-up.
   */
  public boolean startService(String sPassword, ServiceStatus ssStartState, DSCredential dsCredential)
                                                                throws RemoteException
  {
    _dslLogger.info("testService.startService: called");
    _sServerStatus = "Running";
    _sServerMode = ssStartState.getServiceSystemState();
    _bLookForInterfaces = true;
    return(true);
  }

  /**
   * Logs both requested states but changes nothing, so statusService keeps reporting the mode
   * given at start.
   */
  public boolean changeState(String sPassword, ServiceStatus ssNewState) throws RemoteException
  {
    _dslLogger.info("testService.changeState: called new state = >" + ssNewState.getServiceSystemState() +
                 "<>" + ssNewState.getServiceState() + "<");
    return(true);
  }

  public boolean adminService(String sPassword) throws RemoteException
  {
    _dslLogger.info("testService.adminService: called");
    return(true);
  }

  public boolean canPause(String sPassword) throws RemoteException
  {
    _dslLogger.info("testService.canPause: called");
    return(true);
  }

  public boolean serviceRestarted(String sPassword, String sServiceName)
  {
     _dslLogger.info("testService.serviceRestarted: called");
     return(true);
  }

  public boolean startService(String sPassword, ServiceStatus ssNewState) throws RemoteException
  {
    _dslLogger.info("testService.startService: called");
    _sServerStatus = "Running";
    _sServerMode = ssNewState.getServiceSystemState();
    _bLookForInterfaces = true;
    return(true);
  }
  
  public boolean updateConfig(String sPassword, ServiceStatus ssServiceState, String sPreviousConfigDir)
                                                throws RemoteException, MonitorException, DSException
  {
    _dslLogger.info("testService.updateConfig: called");
    return(true);
  }
  
  public boolean stopService(String sPassword) throws RemoteException
  {
    _dslLogger.info("testService.stopService: called");
    return(true);
  }

  public void killService(String sPassword) throws RemoteException
  {
    _dslLogger.info("testService.killService: called");
  }

  public boolean pauseService(String sPassword) throws RemoteException
  {
    _dslLogger.info("testService.pauseService: called");
    return(true);
  }

  /**
   * Builds a new status from the current fields on each call. If the local host cannot be
   * resolved, the host name and address are left unset and the status is still returned.
   */
  public ServiceStatus statusService(String sPassword) throws RemoteException
  {
    ServiceStatus ssReturn = new ServiceStatus(_sServerName, _sServerStatus, _sServerMode);
    try
    {
      InetAddress ia = InetAddress.getLocalHost();
      ssReturn.setServiceHostName(ia.getHostName());
      ssReturn.setServiceHostAddress(ia.getHostAddress());
    } 
    catch (UnknownHostException uhe)
    {
    }
    return(ssReturn);
  }
  
  /**
   * Opens a file named "foo" in the working directory and returns null when it does not exist; the
   * stream is handed to the caller, who must close it.
   */
  public InputStream serviceGetConfig(String sPassword) throws RemoteException
  {
    _dslLogger.info("testService.getConfig: called");
    File f = new File("." + File.separator + "foo");
    FileInputStream fis = null;
    try
    {
      fis = new FileInputStream(f);
    } 
    catch (FileNotFoundException e)
    {
    }
    return(fis);
  }

  public boolean serviceVerityConfig(String sPassword) throws RemoteException
  {
    _dslLogger.info("testService.verityConfig: called");
    return(true);
  }
  
  public  boolean  serviceSetConfig(InputStream isConfig)  throws  RemoteException
  {
    _dslLogger.info("testService.setConfig: called");
    return(true);
  }

  public boolean serviceSaveConfig() throws RemoteException
  {
    _dslLogger.info("testService.saveConfig: called");
    return(true);
  }

  public boolean serviceLoadConfig() throws RemoteException
  {
    _dslLogger.info("testService.loadConfig: called");
    return(true);
  }
  
  public boolean canLoadConfig() throws RemoteException
  {
    _dslLogger.info("testService.canLoadConfig: called");
    return(true);
  }
  
  public boolean serviceReset() throws RemoteException
  {
    _dslLogger.info("testService.reset: called");
    return(true);
  }

  public boolean safeMode() throws RemoteException
  {
    _dslLogger.info("testService.safeMode: called");
    return(true);
  }
  
  public boolean canSafeMode() throws RemoteException
  {
    _dslLogger.info("testService.canSafeMode: called");
    return(true);
  }

  /**
   * The security manager is installed before exporting. If the export throws, the status stays
   * "Starting" and false is returned, which makes main exit.
   */
  public boolean initService()
  {
    _sServerStatus = "Starting";
    if (System.getSecurityManager() == null)
    {
      System.setSecurityManager(new RMISecurityManager());
    }
    
    try
    {
      _dslLogger.info("testService.initService: start!");
      
      _dslLogger.info("testService.initService: export to monitor");
      // Registers this object through DSConnect as a DSService under the service name; the monitor
      // reaches the service through this registration.
      DSConnect.exportWrapped(DSService.class, _sServerName, 1, this);

      _dslLogger.info("testService.initServcie: registered for interface to be sent to the monitor");
      _sServerStatus = "Initialized not started";
      _dslLogger.info("testService.initService: _sServerStatus = " + _sServerStatus);
    }
    catch (Exception e)
    {
      _dslLogger.error("testService err: " + e.getMessage());
      e.printStackTrace();
      return(false);
    }
    return(true);
  }

  public static void main(String[] args)
  {
    BasicConfigurator.configure();
    testService ts = null;
    try
    {
      ts = new testService();
    }
    catch (RemoteException e)
    {
    }
    // A false result means the service could not be exported, so the process ends with status -1.
    boolean bStarted = ts.initService();
    _dslLogger.info("testService.main: bStarted = " + new Boolean(bStarted).toString());
    if(bStarted == false)
    {
      System.exit(-1);
    }
    
    //Automated test for monitor
    boolean bUseMonitor = false;
    MonitorServiceControl monitor = null;
    
    // now sleep forever and look for interfaces to be exposed by other running
    // services
    while(true)
    {
      _dslLogger.info("looping and still alive");
      
      // sleep for thirty seconds then look for interfaces
      mySleep(30000);
      if(_bLookForInterfaces)
      {
        try
        {
          _dslLogger.info("look for DSCommonPropsBean!");
          // The Common configuration is looked up again on every pass; any failure here, including
          // the bean cast below, skips the monitor step for this pass and logs only the generic
          // message.
          IConfigurable configurableCommon = (IConfigurable)DSConnect.connect("Common", ServiceLocator.CONFIG);
          _dslLogger.info("got IConfigurable via DSConnect!");
          DSCommonPropsBean commonPropsBean = (DSCommonPropsBean)configurableCommon.getConfig("123");
          _dslLogger.info("got DSCommonPropsBean via IConfigurable object!");
          String sAdminEmail = commonPropsBean.getAdminEmail();
          _dslLogger.info("admin email is >" + sAdminEmail + "<");

          //Automated test for monitor
          if(bUseMonitor)
          {
            getWorkflowStatus(monitor);
          }
          else
          {
            try
            {
              // Connecting and asking for status happen on separate passes: with the flag set
              // before the 30 s wake-up, that pass connects and the 60 s pass logs the first
              // WorkflowServer status. A failed connect is retried on the next pass.
              monitor = connectToMonitor();
              bUseMonitor = true;
            }
            catch(Exception e)
            {
              _dslLogger.info("did not connect to the monitor yet, will try again");
            }
          }
          
        }
        catch (Exception e)
        {
          _dslLogger.info("caught an exception trying to connect to DSCommonPropsBean");
        }
      }
      else
      {
        _dslLogger.info("not looking for interfaces yet");
      }
    }
  }

  /**
   * Method to create an RMI stub connection to the monitor
   * 
   * @return        the monitor control stub
   * @exception     MonitorException
   */
  private static MonitorServiceControl connectToMonitor() throws MonitorException
  {
    // Installs a security manager only if none is set, since initService usually has already done
    // so.
    MonitorServiceControl msc = null;
    if (System.getSecurityManager() == null)
    {
      System.setSecurityManager(new RMISecurityManager());
    }
    
    try
    {
      _dslLogger.info("MonitorConfig.connectToMonitor: binding to: >monitor< >0<");

      // Every failure below is rethrown as a MonitorException whose message carries the cause's
      // text, so main needs only one catch to decide whether to retry.
      msc = (MonitorServiceControl)DSConnect.connect("monitor", ServiceLocator.OPS);
      return(msc);
      // we now have a local reference to the object (stub) which exists on the
      // server
    }
    catch (java.rmi.RemoteException re)
    {
      throw new MonitorException("MonitorControl.connectToMonitor: " + 
                          "failed to connect to monitor -> RemoteException " + re);
    } 
    catch (NotBoundException nbe)
    {
      throw new MonitorException("MonitorControl.connectToMonitor: " + 
                          "failed to connect to monitor -> NotBoundException " + nbe);
    } 
    catch (Exception e)
    {
      throw new MonitorException("MonitorControl.connectToMonitor: " + 
                          "failed to connect to monitor -> Exception " + e);
    }
  }
  
  /**
   * Asks the monitor for system status and scans the subcomponent list, logging the state of each
   * entry named WorkflowServer, compared ignoring case. Remote and monitor errors are logged here
   * rather than thrown, so one failed call does not end the polling loop.
   */
  private static void getWorkflowStatus(MonitorServiceControl msc) throws MonitorException
  {
    ServiceStatus ssSubcomponent = null;
    SystemState ssStatus = null;
    try
    {
      _dslLogger.info("MonitorControl.getWorkflowStatus: calling ");
      ssStatus = msc.statusSystem("123");
      
      Vector<ServiceStatus> vSubcomponents = ssStatus.getStatus();
      // A null list is logged as an error and the pass ends with nothing else logged.
      if (vSubcomponents == null)
      {
        _dslLogger.error("MonitorControl.getWorkflowStatus: " + 
                      "returned a null status structure");
      }
      else
      {
        int iSize = vSubcomponents.size();
        for(int i = 0 ; i < iSize ; i++)
        {
          ssSubcomponent = vSubcomponents.get(i);
          if (ssSubcomponent.getServiceName().equalsIgnoreCase("WorkflowServer"))
          {
            _dslLogger.info("Current WorkflowServer status is " + ssSubcomponent.getServiceState());
          }
        }
      }
      
    }
    catch (RemoteException re)
    {
      _dslLogger.error("MonitorControl.getSystemStatus: " + 
                    "unable to call monitor " + re);
    }
    catch (MonitorException me)
    {
      _dslLogger.error("MonitorControl.getSystemStatus: " + 
                    "monitor exception " + me);
    }
  }
  
  /**
   * Any interruption is swallowed, so a sleep can end early and the loop simply continues with the
   * next pass.
   */
  private static void mySleep( int iTime)
  {
    try
    {
      Thread.sleep(iTime);
    } 
    catch (Exception exc)
    {
    }
  }

}
