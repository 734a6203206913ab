/*
 * Runs the workflow engine as a standalone RMI service that a monitor controls by password-checked
 * calls. main builds the single instance, whose constructor loads the workflow configuration,
 * takes this service's RMI host and port from the service locator and exports itself under the
 * service and config types; main then loads the engine class named on the command line and sets up
 * the logger. A later startService opens an admin session on the content server and hands it to
 * the engine. A background thread then starts the engine, registers the event listener and sets up
 * WorkflowUtility, while a second thread runs the customer content rule script once. The other
 * monitor calls read or change the shared mState and mMode strings, stop the engine or end the
 * JVM, and events from the session arrive in doProcess.
 */
package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.common.impl.Drala;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSListener;
import com.cymelia.docushare.impl.DSFactorySpiImpl;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.MonitorException;
import com.cymelia.docushare.monitor.ServiceStatus;
import com.cymelia.docushare.workflow.DSWorkflowServer;
import com.cymelia.docushare.workflow.WorkflowConfigBean;
import com.cymelia.docushare.workflow.util.WorkflowUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Enumeration;
import java.util.Properties;

/**
*	Workflow service hosting a
*	<code>DSWorkflowServer</code> implementation.
*/
public final class DSWorkflowServiceImpl extends UnicastRemoteObject implements DSService, DSListener,IConfigurable {

  /**
   * The single instance, set only by main; startService, its start thread and stopService reach
   * the engine through this static field rather than through this.
   */
  private static DSWorkflowServiceImpl mInstance = null;
  /**
   * Engine object created reflectively in main from the class named on the command line; every
   * engine call in this class goes through it.
   */
  private DSWorkflowServer mWorkflowServer = null;
  private ServiceLocator mServiceLocator = null;
  private DSSession mAdminSession = null;
  private DSCredential mAdminCredential = null;
  /**
   * Stays null until main assigns it after the constructor returns, so the constructor writes only
   * to standard output and every logging method depends on main having run first.
   */
  private com.cymelia.docushare.impl.util.DSLogger mLogger = null;
  private DSServer mDSServer = null;
  /**
   * Reported by statusService; replaced by the start state's system state in startService and by
   * the new state in changeState.
   */
  private String mMode="ReadWrite";
  /**
   * Moves from Unknown to Starting (constructor and startService), then Running or Failed to start
   * (start thread), and Not Running (stopService, killService).
   */
  private String mState="Unknown";

  /**
   * Set only after the admin session is created in startService; stopService calls the engine's
   * stop only when it is true.
   */
  private boolean _bStarted = false;

  static final long serialVersionUID = 1L;

  /**
   * Loaded once in the constructor; the start thread reads it to decide which events to subscribe
   * to.
   */
  private DSWorkflowConfig mConfig  = null;

  /**
   * Private, so the only instance comes from main; any exception here ends the process through
   * main's catch.
   */
  private DSWorkflowServiceImpl() throws Exception {
    System.out.println("DSWorkflowServiceImpl.contructor: start");

    // RMI needs a security manager to load remote classes, so one is installed only when none is
    // set yet.
    if (System.getSecurityManager() == null) {
      System.out.println("DSWorkflowServiceImpl.contructor: needed security manager");
      System.setSecurityManager(new RMISecurityManager());
    }

    System.out.println("DSWorkflowServiceImpl.contructor: load the workflow configuration file");
    String sConfigFile = null;
    try {
      // A DSException from the lookup is caught and only printed, so sConfigFile stays null and
      // that null is passed on to DSWorkflowConfig.getConfig.
      sConfigFile = com.cymelia.docushare.impl.util.DSUtil.getConfigLocation("com.cymelia.docushare.workflow.config","WorkflowServer.xml");
    }
    catch (com.cymelia.docushare.DSException dse) {
      System.out.println("DSWorkflowServiceImpl.contructor: did not find the config file - using default settings which is no external events");
    }

    System.out.println("DSWorkflowServiceImpl.contructor: sConfigFile >" + sConfigFile + "<");
    mConfig = DSWorkflowConfig.getConfig(sConfigFile);
    System.out.println("DSWorkflowServiceImpl.contructor: Loaded configuration from " + mConfig.getConfigFileLocation());

    System.out.println("DSWorkflowServiceImpl.contructor: A little test output");
    String sTempLoc = mConfig.getTempDir();
    System.out.println("DSWorkflowServiceImpl.contructor: sTempLoc " + sTempLoc);
    System.out.println("DSWorkflowServiceImpl.contructor: Done with a little test output");

    Properties p = new Properties();
    // The datastore class is set both in the local properties given to the factory and as a JVM
    // system property, so either lookup path finds the XML-backed implementation.
    p.setProperty("com.cymelia.docushare.config.IServiceLocatorDatastore","com.cymelia.docushare.workflow.impl.XMLServiceLocatorDatastoreImpl");
    System.setProperty("com.cymelia.docushare.config.IServiceLocatorDatastore","com.cymelia.docushare.workflow.impl.XMLServiceLocatorDatastoreImpl");
    mServiceLocator = com.cymelia.docushare.config.ConfigLocatorFactory.createServiceLocator(p);


    // The DSSERVICE address doubles as this service's RMI name; without it the host and port below
    // cannot be derived, so construction fails.
    String dsserviceRMIName = mServiceLocator.getAddress("WorkflowServer", com.cymelia.docushare.config.ServiceLocator.DSSERVICE);
    if (dsserviceRMIName == null) {
      throw new DSException(29,
                  "Missing ServiceLocator.DSSERVICE entry for WorkflowServer");
    }
    System.out.println("DSWorkflowServiceImpl.contructor: dsservicerRMIName = >" + dsserviceRMIName + "<");

    // the rmi name looks like this
    // <//rmi's hostname or IP address:><rmi's port >/<rmi's name>
    // extract the hostname and port and populate the system properties
    String sTemp = dsserviceRMIName.substring(2);
    System.out.println("DSWorkflowServiceImpl.contructor: sTemp             = >" + sTemp + "<");
    int iColon = sTemp.indexOf(":");
    System.out.println("DSWorkflowServiceImpl.contructor: iColon            = >" + Integer.toString(iColon) + "<");
    int iSlash = sTemp.indexOf("/");
    System.out.println("DSWorkflowServiceImpl.contructor: iSlash            = >" + Integer.toString(iSlash) + "<");
    // For a name such as //wfhost:1099/WorkflowServer, dropping the leading two characters gives
    // wfhost:1099/WorkflowServer, iColon is 6 and iSlash is 11, so the host is wfhost and the port
    // is 1099. The name must have a colon before its first slash, or these substring calls throw.
    String sHostName = sTemp.substring(0,iColon);
    String sRMIPort = sTemp.substring((iColon+1),iSlash);
    System.out.println("DSWorkflowServiceImpl.contructor: sHostName         = >" + sHostName + "<");
    System.out.println("DSWorkflowServiceImpl.contructor: sRMIPort          = >" + sRMIPort + "<");

    // set the system properties for the RMI address of this service
    System.setProperty("com.cymelia.docushare.workflow.rmi.host",sHostName);
    // These system properties hold the host and port of this service, set before the export calls
    // below run.
    System.setProperty("com.cymelia.docushare.workflow.rmi.port",sRMIPort);

    // print out all the system properties
    Properties pSystem = System.getProperties();
    // Dumps every system property, including the two just set; the cast assumes every key is a
    // String.
    Enumeration<Object> eEnum = pSystem.keys();
    String sKey = null;
    String sValue = null;
    System.out.println("DSWorkflowServiceImpl.contructor: **** start of env output ****");
    while (eEnum.hasMoreElements()) {
      sKey = (String)eEnum.nextElement();
      sValue = System.getProperty(sKey);
      System.out.println(sKey+" = >" + sValue + "<");
    }
    System.out.println("DSWorkflowServiceImpl.contructor: **** end of env output ****");

    System.out.println("DSWorkflowServiceImpl.contructor: let's try to export this service");
    // The same object is exported under two locator types, the monitor interface here and the
    // config interface below.
    com.cymelia.docushare.connect.DSConnect.export("WorkflowServer", com.cymelia.docushare.config.ServiceLocator.DSSERVICE, this);
    System.out.println("DSWorkflowServiceImpl.contructor: exported this service as >WorkflowServer< >" + com.cymelia.docushare.config.ServiceLocator.type(com.cymelia.docushare.config.ServiceLocator.DSSERVICE) + "<");

    String configRMIName = mServiceLocator.getAddress("WorkflowServer", com.cymelia.docushare.config.ServiceLocator.CONFIG);
    // A missing CONFIG entry aborts construction after the DSSERVICE export has already happened.
    if (configRMIName == null) {
      throw new DSException(29,
                  "Missing ServiceLocator.CONFIG entry for WorkflowServer");
    }

    com.cymelia.docushare.connect.DSConnect.export("WorkflowServer", com.cymelia.docushare.config.ServiceLocator.CONFIG, this);
    System.out.println("DSWorkflowServiceImpl.contructor: exported this service as >WorkflowServer< >" + com.cymelia.docushare.config.ServiceLocator.type(com.cymelia.docushare.config.ServiceLocator.CONFIG) + "<");

    // Only marks the service as Starting; the engine itself is not started until a monitor calls
    // startService with a credential.
    mState="Starting";
    System.out.println("DSWorkflowServiceImpl.contructor: end of line");
  }

  /**
   * Not supported without a credential; always returns false
   * @param sPassword
   *               monitor password
   * @throws DSException a DocuShare exception occurred
   */
  public boolean startService(String sPassword, ServiceStatus ssStartState)
            throws RemoteException, DSException, MonitorException {
                // Nothing is connected or started here and no state changes; the monitor must use
                // the overload taking a credential.
                return false;
  }

  /**
   * Checks the monitor password, opens the admin session on the content server and then returns
   * while the engine starts on its own thread. A failed connection returns false before any thread
   * starts and leaves _bStarted false. A bad password becomes a RemoteException wrapping a
   * MonitorException.
   */
  public boolean startService(String sPassword, ServiceStatus ssStartState, DSCredential dsCredential)
            throws RemoteException, DSException, MonitorException {
    mLogger.info("DSWorkflowServiceImpl.startService: Workflow Service start service called");
    mLogger.info("DSWorkflowServiceImpl.startService:    ==> checking credentials");

    try {
      // Both a false result and an AuthenticationException from the check end up as the same
      // incorrect password RemoteException.
      if (!com.cymelia.docushare.authentication.AuthenticationUtilities.validateCredential(sPassword)) {
        throw new RemoteException("Monitor Control Exception",new MonitorException("incorrect password"));
      }

      mLogger.info("DSWorkflowServiceImpl.startService:       ==> credentials verified");

      // The credential is kept in a field so the session below and later calls use the same admin
      // identity.
      mAdminCredential = dsCredential;

      try {
         mLogger.info("DSWorkflowServiceImpl.startService:    ==> Look up DocuShare server");
         // The content server address is looked up under the name DSServer with type 0, then
         // turned into a server object by the factory.
         String serverUrl = mServiceLocator.getAddress("DSServer", 0);
         mLogger.info("DSWorkflowServiceImpl.startService:    ==> Look up DocuShare server serverUrl >"+serverUrl+"<");

         DSFactorySpiImpl factory = new DSFactorySpiImpl();
         mLogger.info("DSWorkflowServiceImpl.startService:    ==> Look up DocuShare factory >"+factory+"<");

         mDSServer = factory.createServer(serverUrl);
         mLogger.info("DSWorkflowServiceImpl.startService:    ==> Look up DocuShare server mDSServer >"+mDSServer+"<");

         mLogger.info("DSWorkflowServiceImpl.startService:    ==> DocuShare server found "+mDSServer);

          mAdminSession = mDSServer.createSession(mAdminCredential);
         mLogger.info("DSWorkflowServiceImpl.startService:    ==> DocuShare session established");

         // Set only after server and session both succeed, so stopService skips the engine stop
         // when startup never got this far.
         _bStarted = true;
      }
      catch (Exception e) {
         mLogger.info("DSWorkflowServiceImpl.startService:    ==> caught an exception trying to connect to DocuShare >"+e.getMessage()+"<");
         if (mLogger.isDebugEnabled()) {
           e.printStackTrace();
         }
         // Any connection failure, including a null address or a failed session, is logged and
         // reported as false rather than thrown.
         return false;
      }
    }
    catch (com.cymelia.docushare.authentication.AuthenticationException ae) {
      if (mLogger.isDebugEnabled()) {
        ae.printStackTrace();
      }
      throw new RemoteException("Monitor Control Exception",new MonitorException("incorrect password"));
    }

    mLogger.info("DSWorkflowServiceImpl.startService:    ==> start workflow engine class");
    Thread thread;
    // The session is handed over only when main has created both the instance and the engine;
    // otherwise an error is logged and the thread below still runs.
    if ( mInstance == null ) {
      mLogger.error("DSWorkflowServiceImpl.startService: mInstance == null");
    }
    else if (mInstance.mWorkflowServer == null) {
      mLogger.error("DSWorkflowServiceImpl.startService: mInstance.mWorkflowServer == null");
    }
    else {
      mInstance.mWorkflowServer.setDSSession(mAdminSession);
    }

    mLogger.info("DSWorkflowServiceImpl.startService:    ==> Setup workflow enging starting thread");
    // Engine start, listener registration and utility setup run here so the monitor call can
    // return at once; mState becomes Running only if every step completes.
    thread = new Thread() {
          public void run() {
            try {
              mLogger.info("DSWorkflowServiceImpl.startService:    ==> (Thread) starting >"+mInstance.mWorkflowServer.getClass()+"<");
              // The engine starts before any listener is added, so events reach an engine that is
              // already running.
              mInstance.mWorkflowServer.start();          // starting the workflow engine class
              mLogger.info("DSWorkflowServiceImpl.startService:        ==> (Thread) workflow engine class started");

              // Events disabled means no listener is added and the engine gets no external events;
              // otherwise ALL_EVENTS picks the full array in one call, else checkAllEvents picks
              // each enabled type.
              boolean bEvents = mConfig.getEventsEnabled();

              mLogger.info("DSWorkflowServiceImpl.startService:    ==> (Thread) add event listener - events are "+bEvents);

              if (bEvents) {
                mLogger.info("DSWorkflowServiceImpl.startService:    ==> (Thread) add event listener - events are enabled - look for types");
                // cases
                // 1) ALL_EVENTS enabled - add all events at once
                // 2) check each type and add only the enabled ones

                // case 1 - ALL_EVENTS enabled
                boolean bAllEvents = mConfig.eventEnabled("ALL_EVENTS");
                if (bAllEvents) {
                  mLogger.info("DSWorkflowServiceImpl.startService:    ==> (Thread) add event listener - all events are enabled so adding all events");
                  mAdminSession.addEventListener(mInstance, com.cymelia.docushare.event.DSEventObj.ALL_EVENTS_ARRAY, "Workflow");
                  mLogger.info("DSWorkflowServiceImpl.startService:       ==> (Thread) all events listener added");
                }
                else {     // case 2
                  mLogger.info("DSWorkflowServiceImpl.startService:    ==> (Thread) add event listener - all events are disabled so look for each type");
                  DSWorkflowServiceImpl.this.checkAllEvents();
                  mLogger.info("DSWorkflowServiceImpl.startService:    ==> (Thread) add specific events listener");
                }
              }
              else {
                // no events are configured to execute
                mLogger.info("DSWorkflowServiceImpl.startService:    ==> (Thread) add event listener - events are disabled - no external events");
              }

              mLogger.info("DSWorkflowServiceImpl.startService:    ==> (Thread) initialize WorkflowUtility");
              // WorkflowUtility gets the admin session of mAdminSession and the server; it is set
              // up only after the engine started and listeners were added.
              WorkflowUtility.init(mAdminSession.getAdminSession(), mDSServer);
              mLogger.info("DSWorkflowServiceImpl.startService:       ==> (Thread) WorkflowUtility initialized");
              mState = "Running";

            }  catch (com.cymelia.docushare.DSException dse) {
                // Only DSException is caught; other exceptions end the thread without changing
                // mState from what it held.
                mState = "Failed to start";
            }
            mLogger.info("DSWorkflowServiceImpl.startService:    ==> (Thread) workflow engine start sequence completed");
          }
        };

    mLogger.info("DSWorkflowServiceImpl.startService:    ==> start workflow enging starting thread");
    thread.start();

    mLogger.info("DSWorkflowServiceImpl.startService:    ==> workflow enging starting thread started");

    // Set on the calling thread after the start thread has been launched.
    mState = "Starting";
    // Mode comes from the caller's start state and is what statusService reports next to mState.
    mMode = ssStartState.getServiceSystemState();
    mLogger.info("DSWorkflowServiceImpl.startService:    ==> DocuShare workflow service start sequence completed");

    // patch the customer content rule in the background
     Thread   thread_patchCustomerContentRule = new Thread() {
          // Runs the one-time rule script apart from engine startup; any exception is only logged,
          // so it never affects the start result.
          public void run() {
            try {
            	patchCustomerContentRule();
				     	mLogger.info(" *** Thread for patchCustomerContentRule completed!");
            } catch (Exception e) {
            	mLogger.error("patchCustomerContentRule met exception:"+e.getMessage());
            }
          }
    };
    mLogger.info(" *** start thread for patchCustomerContentRule ...");
    // The method returns true once both threads are launched, whatever either of them later does.
    thread_patchCustomerContentRule.start();
    
    return true;
  }


  /**
  *  We should add only the events that we have been asked to add so
  *  let's load an array of ints with those types and add that array
  */
  private void checkAllEvents() throws com.cymelia.docushare.DSException {
    // Starts empty and grows by one per enabled type, in the order of ALL_EVENTS_ARRAY.
    int [] iEvents = new int[0];
    for (int i=0; i<com.cymelia.docushare.event.DSEventObj.ALL_EVENTS_ARRAY.length; i++) {
      if (mConfig.eventEnabled(com.cymelia.docushare.event.DSEventObj.ALL_EVENTS_ARRAY[i])) {
        iEvents = addToArray(iEvents,com.cymelia.docushare.event.DSEventObj.ALL_EVENTS_ARRAY[i]);
      }
    }
    // When no type is enabled no listener is registered at all, since an empty array would
    // subscribe to nothing.
    if (iEvents.length > 0) {
      mLogger.info("DSWorkflowServiceImpl.checkAllEvents:    ==> " + iEvents.length + " events added");
      mAdminSession.addEventListener(mInstance, iEvents, "Workflow");
    }
    else {
      mLogger.info("DSWorkflowServiceImpl.checkAllEvents:    ==> no events added ");
    }
  }

  /**
  *  Just adds one element to an array and returns the resulting array
  */
  private int[] addToArray(int[] iArray, int iNew) {
    mLogger.info("DSWorkflowServiceImpl.addToArray:    ==> adding event " + com.cymelia.docushare.event.DSEventObj.parseType(iNew) + " to the array");
    // Copies into an array one longer and puts the new value last; for example [3, 7] plus 9 gives
    // [3, 7, 9]. Each call allocates a new array, so building n entries copies about n squared
    // over 2 values.
    int[] iNewArray = new int[iArray.length+1];
    System.arraycopy(iArray,0,iNewArray,0,iArray.length);

    iNewArray[iArray.length] = iNew;

    return iNewArray;
  }

  /**
   * Updates the config for the DS Service
   * @param sPassword monitor password
   * @param ssServiceState Current status of the service
   * @param sPreviousConfigDir Previous configuration directory
   * @throws DSException a DocuShare exception occurred
   */
  public boolean updateConfig(String sPassword, ServiceStatus ssServiceState,
      String sPreviousConfigDir) throws RemoteException, MonitorException,
      DSException {

    // A failed check throws MonitorException directly, not wrapped in RemoteException as the other
    // monitor methods do.
    if (!com.cymelia.docushare.authentication.AuthenticationUtilities.validateCredential(sPassword)) {
      mLogger.warn("DSWorkflowServiceImpl.updateConfig: Invalid access attempted");
      throw new MonitorException("Invalid access");
    }

    // The result always comes from updateDralaConfig, which returns true unless it throws.
    boolean bResult = updateDralaConfig(sPreviousConfigDir);
    return bResult;
  }

  /**
   * Loads the current Drala config from drala/dwe/conf under the install directory and the
   * previous one from the given directory, then merges the previous into the current. bResult is
   * never changed, so the method returns true or throws.
   */
  boolean updateDralaConfig(String sPreviousConfigDir) {
     boolean bResult = true;
     String sCurrentDralaConfig = System.getProperty("com.cymelia.docushare.install") +
       File.separator + "drala"+ File.separator + "dwe" + File.separator + "conf";
     // Drops the last two characters of the previous directory: a 20-character path becomes its
     // first 18 characters, and a path shorter than two characters throws
     // StringIndexOutOfBoundsException.
     String sPreviousDralaConfig = sPreviousConfigDir.substring(0,
       sPreviousConfigDir.length()-2);
     Drala dralaCurrent = new Drala();
     dralaCurrent.load(sCurrentDralaConfig);
     Drala dralaPrevious = new Drala();
     dralaPrevious.load(sPreviousDralaConfig);
     dralaCurrent.updateConfig(dralaPrevious);
     return bResult;
  }

  /**
  * Stops the Workflow Service
  * @param sPassword
  *      monitor password
  * @throws  DSException a DocuShare exception occurred
  */
  public boolean stopService(String sPassword)
            throws RemoteException, DSException, MonitorException {

    mLogger.debug("DSWorkflowServiceImpl.stopService: called");

    try {
      if (!com.cymelia.docushare.authentication.AuthenticationUtilities.validateCredential(sPassword)) {
        throw new RemoteException("Monitor Control Exception",new MonitorException("incorrect password"));
      }

      mLogger.debug("DSWorkflowServiceImpl.stopService: checked credentials");

      // The engine is stopped only when startService got as far as creating the admin session and
      // main set the instance.
      if (_bStarted == true) {
        if (mInstance != null) {
          mInstance.mWorkflowServer.stop();
        }
        else {
          mLogger.debug("DSWorkflowServiceImpl.stopService: mInstance == null - failed system start?");
        }
      }
      else {
        mLogger.debug("DSWorkflowServiceImpl.stopService: _bStarted == false - failed system start?");
      }

      // Set whether or not the engine was stopped, so status reads Not Running even after a failed
      // start.
      mState = "Not Running";

      /** run the workflow cleanup utility in its own thread */
      WorkflowCleanup wc = new WorkflowCleanup();
      // Cleanup runs on its own thread, so this call returns true without waiting for it.
      Thread tCC = new Thread(wc);
      tCC.start();

      return true;
    }
    catch (com.cymelia.docushare.authentication.AuthenticationException ae) {
      throw new RemoteException("Monitor Control Exception",new MonitorException("incorrect password"));
    }
  }

  /**
  * Kills the Workflow Service
  * @param sPassword
  *                monitor password
  * @throws  DSException a DocuShare exception occurred
  */
  public void killService(String sPassword)
            throws RemoteException, DSException, MonitorException {

    try {
      if (!com.cymelia.docushare.authentication.AuthenticationUtilities.validateCredential(sPassword)) {
        throw new RemoteException("Monitor Control Exception",new MonitorException("incorrect password"));
      }

      mLogger.debug("DSWorkflowServiceImpl.killService: called");
      mState = "Not Running";
      // Ends the JVM inside this call, so the caller gets no normal return and the mState change
      // above is lost with the process.
      System.exit(0);
    }
    catch (com.cymelia.docushare.authentication.AuthenticationException ae) {
      throw new RemoteException("Monitor Control Exception",new MonitorException("incorrect password"));
    }
  }

  /**
  * Pauses the Workflow Service
  * @param sPassword
  *			monitor password
  * @throws  DSException a DocuShare exception occurred
  */
  public boolean pauseService(String sPassword)
            throws RemoteException, DSException, MonitorException {

    try {
      if (!com.cymelia.docushare.authentication.AuthenticationUtilities.validateCredential(sPassword)) {
        throw new RemoteException("Monitor Control Exception",new MonitorException("incorrect password"));
      }

      mLogger.debug("DSWorkflowServiceImpl.pauseService: called");
      // Only checks the password; neither mState nor mMode changes, yet true is returned.
      return true;
    }
    catch (com.cymelia.docushare.authentication.AuthenticationException ae) {
      throw new RemoteException("Monitor Control Exception",new MonitorException("incorrect password"));
    }
  }


  /**
  * Reports the status of the Workflow Service
  * @param sPassword
  *				monitor password
  * @throws  DSException a DocuShare exception occurred
  */
  public ServiceStatus statusService(String sPassword)
      throws RemoteException, DSException, MonitorException {

    try {
      if (!com.cymelia.docushare.authentication.AuthenticationUtilities.validateCredential(sPassword)) {
        throw new RemoteException("Monitor Control Exception",new MonitorException("incorrect password"));
      }

      // Builds a fresh status each call from the current mState and mMode strings.
      return new ServiceStatus("WorkflowServer",mState,mMode);
    }
    catch (com.cymelia.docushare.authentication.AuthenticationException ae) {
      throw new RemoteException("Monitor Control Exception",new MonitorException("incorrect password"));
    }
  }


  /**
  * Tests whether or not the Workflow Service can pause
  * @param sPassword
  *				monitor password
  * @throws  DSException a DocuShare exception occurred
  */
  public boolean canPause(String sPassword)
      throws RemoteException, DSException, MonitorException {

    try {
      if (!com.cymelia.docushare.authentication.AuthenticationUtilities.validateCredential(sPassword)) {
        throw new RemoteException("Monitor Control Exception",new MonitorException("incorrect password"));
      }

      mLogger.debug("DSWorkflowServiceImpl.canPause: called");
      // Always reports that pausing is possible once the password is accepted.
      return true;
    }
    catch (com.cymelia.docushare.authentication.AuthenticationException ae) {
      throw new RemoteException("Monitor Control Exception",new MonitorException("incorrect password"));
    }
  }


  /**
  * Changes the state of the Workflow Service
  * (for example, from running to paused)
  * @param sPassword
  *				monitor password
  * @throws DSException a DocuShare exception occurred
  */
  public boolean changeState(String sPassword, ServiceStatus ssNewState)
      throws RemoteException, DSException, MonitorException {

    try {
      if (!com.cymelia.docushare.authentication.AuthenticationUtilities.validateCredential(sPassword)) {
        throw new RemoteException("Monitor Control Exception",new MonitorException("incorrect password"));
      }

      mLogger.debug("DSWorkflowServiceImpl.changeState: called");
      // Only the mode changes; mState, and the engine, stay as they were.
      mMode = ssNewState.getServiceSystemState();

      return true;
    }
    catch (com.cymelia.docushare.authentication.AuthenticationException ae) {
      throw new RemoteException("Monitor Control Exception",new MonitorException("incorrect password"));
    }
  }


  /**
  * Not supported by this service; always throws
  * @param sPassword
  *				monitor password
  * @throws DSException a DocuShare exception occurred
  */
  public com.cymelia.docushare.DSCredential getCredential(String sPassword)
      throws RemoteException, DSException, MonitorException {
    // Throws without checking the password, so every caller gets the same DSException.
    throw new DSException(3504,"Internal error - DSService.getCredential in content workflow subsystem should never be called");
  }


  /**
  * Informs the Workflow Service that another Service it depends on has
  * been stopped and restarted.
  *
  * @param sServiceName	the name of the service which has restarted
  * @throws DSException a DocuShare exception occurred
  */
  public boolean serviceRestarted(String sPassword, String sServiceName)
      throws RemoteException, DSException, MonitorException {

    try {
      if (!com.cymelia.docushare.authentication.AuthenticationUtilities.validateCredential(sPassword)) {
        throw new RemoteException("Monitor Control Exception",new MonitorException("incorrect password"));
      }

      mLogger.debug("DSWorkflowServiceImpl.serviceRestarted: called");
      // Only checks the password and returns true; nothing is reconnected after the named service
      // restarts.
      return true;
    }
    catch (com.cymelia.docushare.authentication.AuthenticationException ae) {
      throw new RemoteException("Monitor Control Exception",new MonitorException("incorrect password"));
    }
  }


  public Object getConfig(Object credential) throws Exception {
    // The credential must equal a fixed string literal; equals is called on the argument, so a
    // null credential raises NullPointerException rather than the Invalid credential exception.
    if (credential.equals("123")) {
      return mWorkflowServer.getConfig();
    }
    else {
      throw new Exception("Invalid credential");
    }

  }

  /**
   * Uses the same fixed-literal check as getConfig; data must be a WorkflowConfigBean or the cast
   * throws ClassCastException.
   */
  public void setConfig(Object data, Object credential) throws Exception {
     if (credential.equals("123")) {
        mWorkflowServer.setConfig((WorkflowConfigBean)data);
      }
      else {
        throw new Exception("Invalid credential");
      }
  }


  public boolean testConfig(Object configData,Object credential) throws Exception {
      // The literal is the receiver here, so a null credential counts as invalid; configData is
      // never looked at and any valid call returns true.
      if (!("123").equals(credential)) {
        throw new Exception("Invalid credential");
      }
      return true;
  }

  public boolean canTestConfig(Object credential) throws Exception{
    // A valid credential still returns false, meaning config testing is reported as not available.
    if (!("123").equals(credential)) {
        throw new Exception("Invalid credential");
     }
     return false;

  }


  /**
   * Listener callback for events registered in the start thread; each event is passed straight to
   * the engine and any exception it throws reaches the caller.
   */
  public boolean doProcess(DSEventObj event) throws Exception
  {
    if (mLogger.isDebugEnabled())
    {
      mLogger.debug("DSEventObj " + event);
    }

    mWorkflowServer.processEvent(event);
    return true;
  }


  public static void main(String args[]) {
    // Needs exactly two arguments, -server and the engine class name; anything else prints usage
    // and exits with status 1.
    if (args.length != 2 || !args[0].equals("-server")) {
      System.err.println("Usage: java com.cymelia.docushare.workflow.DSWorkflowServer -server <DSWorkflowServer Implementation>");
      System.exit(1);
    }

    try {
      System.out.println("DSWorkflowServer.main: start of the DocuShare Workflow Service");
      // The constructor exports the RMI interfaces before the engine exists, so mWorkflowServer is
      // null until the next line completes.
      mInstance = new DSWorkflowServiceImpl();

      System.out.println("DSWorkflowServer.main: created instance of DSWorkflowServiceImpl >"+mInstance+"<");

      // The engine class needs a public no-argument constructor and must implement
      // DSWorkflowServer, or the exception ends the process.
      mInstance.mWorkflowServer = (DSWorkflowServer)Class.forName(args[1]).newInstance();

      System.out.println("DSWorkflowServer.main: created instance of >"+args[1]+"< >" + mInstance.mWorkflowServer+"<");

      // The logger is set only here, after construction, and is forced to DEBUG, so the debug-only
      // stack traces and event logs elsewhere are printed.
      mInstance.mLogger =(com.cymelia.docushare.impl.util.DSLogger) com.cymelia.docushare.impl.util.DSLogger.getInstance("com.cymelia.docushare.workflow");
      mInstance.mLogger.setLevel(com.cymelia.docushare.impl.util.DSLevel.DEBUG);
      mInstance.mLogger.info("DSWorkflowServer.main: try a INFO level message");

      System.out.println("DSWorkflowServer.main: DSWorkflowServer bound in registry");
    }
    catch (Exception ex) {
      ex.printStackTrace();
      System.exit(1);
                }
        }

        /**
         *  Patch method for a rule fail problem.
         *  Runs the patch script once, marked done by renaming the tmp flag file.
         */
        public static boolean patchCustomerContentRule ()
        {
              boolean bExist   = false ;
              boolean bRemoved = false ;
              try
              {
                   String dshome   = System.getProperty("com.cymelia.docushare.install");                   
                   String tmpFile_CustomerContentRule  = dshome + File.separator + "config" + File.separator + "patchCustomerContentRule.tmp";
                   String doneFile_CustomerContentRule = dshome + File.separator + "config" + File.separator + "patchCustomerContentRule.done";
                   String binPath  = dshome + File.separator + "bin"    + File.separator ;

                   File tmpfile  = new File( tmpFile_CustomerContentRule ) ;
                   File donefile = new File( doneFile_CustomerContentRule ) ;
                   // The tmp flag file asks for the script to run; the done file records that it
                   // already ran.
                   bExist = tmpfile.isFile();
                   
                   // A done file wins even if a tmp file exists too, and the method returns false.
                   if ( donefile.exists() ){
                       // the patch is done already.
                       System.out.println("[patchCustomerContentRule] do not need to patch CustomerContentRule. ");
                        return bRemoved ; 
                   }

                   if( bExist ){                             //  patchCustomerContentRule.tmp is there. do patch.                     
                       System.out.println("[patchCustomerContentRule] Start. ");
                       // The command depends on the OS name: any name containing win runs the
                       // batch file through cmd, everything else runs the shell script through sh.
                       String  operSys = System.getProperty("os.name").toLowerCase();
                       // On Windows "os.name" contains "win"
                       if( operSys.contains("win") ){
                              // On Windows the process is started and not waited for, so the
                              // rename below may happen before the batch file finishes.
                              Runtime.getRuntime().exec( new String[] { "cmd", "/c", binPath + "CustomerContentRulePatchAPI.bat" } );
                       }else{
                              // The script name is relative to the JVM working directory, and the
                              // bin path is passed to it as its only argument.
                              String [] cmd =  { "sh", "CustomerContentRulePatchAPI.sh", binPath };
                              Process cmdProc = Runtime.getRuntime().exec(cmd);
                              BufferedReader stdoutReader = new BufferedReader(new InputStreamReader(cmdProc.getInputStream()));
                              String line;
                              // Output is read and thrown away so the child process is not blocked
                              // by a full pipe; stdout is drained fully before stderr.
                              while ((line = stdoutReader.readLine()) != null){
                              }
                              BufferedReader stderrReader = new BufferedReader(new InputStreamReader(cmdProc.getErrorStream()));
                              while((line = stderrReader.readLine()) != null) {
                              }
                              // Waits for the script to end; its exit value is read but not
                              // checked, so a failing script still leads to the rename.
                              cmdProc.waitFor();
                              cmdProc.exitValue();
                       }
                       
                       // Rename patchCustomerContentRule.tmp to patchCustomerContentRule.done
                       // so the next start of workflow finds there's no need to patch again
                       if( tmpfile.renameTo( donefile ) )
                       {
                            System.out.println("[patchCustomerContentRule] " + tmpfile.getName() +  " is deleted!");
                       }
                       else
                       {
                            System.out.println("[patchCustomerContentRule] Delete operation is failed.");
                       }
                       // Set to true once the script was launched, whether or not the rename
                       // succeeded.
                       bRemoved = true ;
               }else{
                     System.out.println("[patchCustomerContentRule] do not need to patch CustomerContentRule. ");
               }
             }catch( Exception e ) {
                  System.out.println("[patchCustomerContentRule] met exception: " + e.getMessage() );
             }
             // True only when the tmp file existed and the script launched with no exception; an
             // exception before that point leaves it false.
             return bRemoved ;
        }

}
