package com.cymelia.docushare.monitor.impl;

import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.MonitorException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Server description class.
 */
public class ControledServer {

  /** Unknown server type.  
   *  This server has not yet been converted to one of the known types. */
  public static final int UNKNOWN_SERVER = 0;
  /** Java server. */
  public static final int JAVA_SERVER = 1;
  /** Command line native executable server. */
  public static final int COMMAND_LINE_SERVER = 2;
  /** Embedded java server */
  public static final int EMBEDDED_SERVER = 3;

  /** Label for unknown server */
  public static final String UNKNOWN_SERVER_STR = "unknown";
  /** Label for java server */
  public static final String JAVA_SERVER_STR = "java";
  /** Label for native server */
  public static final String COMMAND_LINE_SERVER_STR = "native";
  /** Label for embedded java server */
  public static final String EMBEDDED_SERVER_STR = "embedded";

  /** Label for platform dependant commands, windows */
  public static final String PLATFORM_WINDOWS = "windows";
  /** Label for platform dependant commands, linux */
  public static final String PLATFORM_LINUX = "linux";
  /** Label for platform dependant commands, solaris */
  public static final String PLATFORM_SOLARIS = "solaris";
  /** Label for all platforms, used for default */
  public static final String PLATFORM_ALL = "all";
  /** Platform is unknown */
  public static final String PLATFORM_UNKNOWN = "unknown";

  /** +DSH+, value in config.xml is replaced by path to the DocuShare home
   *  directory */
  public static final String DOCUSHARE_HOME = "+DSH+";
  /** +DSL+, value in config.xml is replaced by path to the DocuShare lib
   *  directory, %DocuShare Home%/lib */
  public static final String DOCUSHARE_LIB = "+DSL+";
  /** +DSC+, value in config.xml is replaced by path to the DocuShare config 
   *  directory, %DocuShare Home%/config */
  public static final String DOCUSHARE_CONFIG = "+DSC+";
  /** +SWH+, value in config.xml is replaced by path to the SwiftMQ home
   *  directory */
  public static final String SWIFTMQ_HOME = "+SWH+";
  /** +SWL+, value in config.xml is replaced by path to the SwiftMQ lib
   *  directory, +SWH+/lib */
  public static final String SWIFTMQ_LIB = "+SWL+";
  /** +MQH+, value in config.xml is replaced by path to the SunMQ home
   *  directory, i.e. /opt/SUNWimq */
  public static final String IMQ_HOME = "+MQH+";
  /** +MQVH+, value in config.xml is replaced by path to the SunMQ var home
   *  directory, i.e. /var/opt/SUNWimq */
  public static final String IMQ_VHOME = "+MQVH+";
  /** +MQL+, value in config.xml is replaced by path to the SunMQ lib directory,
   *  i.e. +MQH+/lib */
  public static final String IMQ_LIB = "+MQL+";
  /** +MQN+, value in config.xml is replaced by the SunMQ instance name */
  public static final String IMQ_NAME = "+MQN+";
  /** +MQP+, value in config.xml is replaced by the SunMQ instance port */
  public static final String IMQ_PORT = "+MQP+";
  /** +MQU+, value in config.xml is replaced by the SunMQ admin user name */
  public static final String IMQ_ADMIN = "+MQU+";
  /** +MQPW+, value in config.xml is replaced by the SunMQ passwordadmin user.  */
  public static final String IMQ_PASSWD = "+MQPW+";
  /** +MQBH+, value in config.xml is replaced by the SunMQ broker host. */
  public static final String IMQ_HOST = "+MQBH+";
  /** +TCH+, value in config.xml is replaced by path to the tomcat home 
   *  directory, %DocuShare Home%/jakarta-tomcat */
  public static final String TOMCAT_HOME = "+TCH+";
  /** +TCL+, value in config.xml is replaced by path to the tomcat lib
   *  directory, +TCH+/lib */
  public static final String TOMCAT_LIB = "+TCL+";
  /** +JDK+, value in config.xml is replaced by path to the JDK install 
   *  directory */
  public static final String JDK_HOME = "+JDK+";
  /** +JDL+, value in config.xml is replaced by path to the JDK lib
   *  directory, +JDK+\lib */
  public static final String JDK_LIB = "+JDL+";
  /** +JRE+, value in config.xml is replaced by path to the JRE home 
   *  directory, %DocuShare Home%/jre */
  public static final String JRE_HOME = "+JRE+";
  /** +JRL+, value in config.xml is replaced by path to the JRE lib
   *  directory, +JRH+/lib */
  public static final String JRE_LIB = "+JRL+";
  /** +ALL+, value in config.xml is replaced by concatenated classpath
   *  for MIB config files, +DSC+/mib/*.jar */
  public static final String ALL = "+ALL+";
  /** +ASP+, value in config.xml is replaced by the applet server port */
  public static final String ALLIANCE_PORT = "+ASP+";
  /** +ASSP+, value in config.xml is replaced by the applet server secure port */
  public static final String ALLIANCE_SECURE_PORT = "+ASSP+";
  /** +RMIP+, value in config.xml is replaced by the dynamic RMI registry port */
  public static final String RMI_PORT = "+RMIP+";
  /** +RMIH+, value in config.xml is replaced by the dynamic RMI registry host */
  public static final String RMI_HOST = "+RMIH+";
  /** +OOH+, value in config.xml is replaced by the OpenOffice home */
  public static final String OO_HOME = "+OOH+";

 

  /** Name of the server out of the server_controler.xml file.  Used to 
   *  identify the server */
  private String _sServerName = null;
  /** Length of time to wait before retrying a connection.  In milliseconds.*/
  private int _iDelayAfter = 0;
  /** Start sequence number.  Lower numbers are started before the higher
   *  numbers. */
  private int _iStartSequenceNumber = 0;
  /** Stop sequence number, the order in which the servers are stopped. */
  private int _iStopSequenceNumber = 0;
  /** Time to sleep before establishing a connection.  In milliseconds.*/
  private int _iDelayBefore = 0;
  /** Time to sleep after starting a server.  This wait must be done when 
   *  server is starting before the attempt to connect. */
  private int _iStartWait = 0;
  /** Full RMI handle of the server.  This is used to connect to the server */
  private String _sRMIHandle = null;
  /** If the name in the RMI handle does not correspond with the real name that
   *  name is contained in this field. */
  private String _sRMIHandleKey = null;
  /** If _bUseRMIHandleKey is false then _sRMIHandleKey is not used. */
  private boolean _bUseRMIHandleKey = false;
  /** Flag to indicate if we were able to restart a server when it died.  True
   *  indicates that it was restarted. */
  private boolean _bCanRestart = false;
  /** Maximum number of times to retry to connect to this servicer */
  private int _iRMIRetryMax = 0;
  /** Current count of the number of times to retry to connect to this servicer*/
  private int _iRMIRetryCount = 0;
  /** If the copy of the server_controler.xml in memory does not have this
   *  server and the file version does then we will update the file.
   *  To update the file the memory copy of the server_controler.xml file needs
   *  to be updated. */
  private boolean _bMustExist = false;
  /** If after an update there is a server all ready in the server list then
   *  check this flag.  But to update it the memory copy needs to be updated. */
  private boolean _bInMemoryMustExist = false;
  /** Used to indicate is we can reload the configuration files on a running
   *  server process.  It is prefered to shutdown and restart the process
   *  instead. */
  private boolean _bCanReload = false;
  /** Server type defines the command line arguments for starting and stopping
   *  servers.  The server types are....
   *  <ul>
   *    <li>0 - Unknown</li>
   *    <li>1 - Java</li>
   *    <li>2 - native Command line</li>
   *    <li>3 - Embedded java server</li>
   *  </ul> */
  private int _iServerType = UNKNOWN_SERVER;
  /** Should this server be controled as part of the MonitorServerImpl.  This 
   *  take general precidence over both MonitorStart and MonitorStop. */
  private boolean _bMonitorControl = false;
  /** Should this server be controled for start as part of the MonitorServerImpl. */
  private boolean _bMonitorStart = false;
  /** Should this server be controled for stop as part of the MonitorServerImpl. */
  private boolean _bMonitorStop = false;
  /** Should this server be status control, is it available, or not.  This flag
   * is for total control of servers, if it is not set then it is ignored. */
  private boolean _bMonitorStatus = false;
  /** Thread that is started for this server.  This thread is used to wait for 
   *  the server to die.  Once it dies this thread is the one that calls 
   *  wakeup. */
  private Thread _tThread = null;
  /** Thread that is reading the standard output stream and printing it to the 
   *  standard out of this program.  This is used on servers that are started 
   *  with command line arguments. */
  private Thread _tStdOut = null;
  /** Thread that is reading the standard error stream and printing it to the 
   *  standard error of this program.  This is used on servers that are started 
   *  with command line arguments. */
  private Thread _tStdError = null;
  /** Needs the java.security.policy behavior. */
  private boolean _bNeedsPolicyFile = false;
  /** Needs the credentual manager behavior. */
  private boolean _bNeedsCredential = false;
  /** The Dynamic RMI handle to the server.  This maybe null if the server can
   *  not be contacted.  Otherwise it is null and is filled in with a call
   *  to finishStartup().  All Dynamic RMI calls must make sure the
   *  _dsRMIHandle is not null before attempting to use. */
  private DSService _dsRMIHandle = null;
  /** Service can be in a failed state, not running or running.
   *  <ul>
   *    <li>Unknown - before starting for the first time.</li>
   *    <li>dead - running the the Dynamic RMI handle is null but not stoped.</li>
   *    <li>notrunning - not started or not running after a start.</li>
   *    <li>started - waiting to be fully started.</li>
   *    <li>running - fully up and running.</li>
   *    <li>restarted - failed once and restarted, but currently running.</li>
   *  </ul> */
  private String _sServiceState = "Unknown";
  /** Get and save the platform, when needing the command line for this server
   *  use _htServerCommands.get(_sPlatform) to get the command line. */
  private String _sPlatform = null;
  /** Was startService called on this server.  Used to not call startService
   *  more that once. */
  private boolean _bStartServiceCalled = false;
  /** Instance number of this server, changed by calling updateServerEnv when
   *  a new port is being constructed. */
  private int _iInstance = 1;
  /** Was this service configured form a template? */
  private boolean _bFromTemplate = false;

  /** THe following is used to indicate that the server is not on the same
   * host as this monitor app.  All start, stop and get status commands must
   * be sent to the monitor on that host. Also if this is set then _bMonitorStart
   * _bMonitorStop, _bMonitorControl, _bNeedsPolicyFile, _bUseRMIHandleKey, 
   * _bNeedsCredential and _bCanRestart must all be false. */
  private String _sHost = null;

  /** If _sHost is not null then it is possible that the host is not on line
   * when we are. If _bWaitForHost is true then we need to wait for this host
   * to be available. */
  private boolean _bWaitForHost = false;

  /** For any command line java servers there maybe some classes the server
   *  needs to access that are not available from the same classpath as
   *  the monitor classpath.  These server specific classes are used in setting
   *  the classpath of this servers specific classpath.  This vector of
   *  ServerEnvElem defines this list. */
  private Vector<ServerEnvElem> _vServerEnv = null;

  /** For each platform we may have specific commands for use when starting
   *  and stoping servers.  This hashtable holds the ServerCommands given in 
   *  the config/server_controller.xml file, one for each platform type used
    * by this server. */
  private Hashtable<Object, ServerCommands> _htServerCommands = null;

  /** List of the embedded services for this java monitor.  This is used to 
   * cross check which classes were found in the JAR files. */
  private Hashtable<String, String> _htEmbeddedServices = null;

  /** Constructor, set all of the defaults and get the platform information. 
   */
  public ControledServer() {
    // If the config cannot be loaded the exception is swallowed and _sPlatform stays null, so
    // getServerCommand() finds no platform-specific entry and falls back to the "all" commands.
    try {
      MonitorConfig mcConfig = MonitorConfig.getConfig();
      _sPlatform = mcConfig.findPlatform();
    } catch (MonitorException me) {
    }
  }

  /** Set the host name for this server and thus needs to be accessed by
   * a controler app on that host.  Note: there must also be a MonitorServerImpl 
   * running on that host.
   *
   * @param sHost String that contians the host name or IP address of the host
   *  where this service runs. */
  public void setHost(String sHost) {
    _sHost = sHost;
  }
  /** Get the host name for this server and thus needs to be accessed by
   * a controller app on that host.  Note: there must also be a MonitorServerImpl
   * running on that host.
   *
   * @return String that contians the host name or IP address of the host
   *  where this service runs. */
  public String getHost() {
    return _sHost;
  }

  /** Flag that if we should die and leave this server running in memory
    * while waiting for the host for this server to come back on line. */
  public void setWaitForHost(boolean bWaitForHost) {
    _bWaitForHost = bWaitForHost;
  }

  /** Get the flag to see if we must die, and leave this servier running in
    * memory while waiting for the host to come back on line. */
  public boolean getWaitForHost() {
    return _bWaitForHost;
  }

  /** Create the vector if not already created, then create a new
   *  ServerEnvElem.  This is the assoication between the server name and the
   *  server location.  If the server is another program then this is the
   *  path to the other program jar file, and if the server is a java class 
   *  within this program then the name of the java class.  Then add it to the 
   *  vector. */
  public void addServerEnv(String sEnvName,
                           String sEnvValue) {

    // The vector is created lazily, so getServerEnv() returns null, not an empty vector, until the
    // first call here.
    if (_vServerEnv == null) {
      _vServerEnv = new Vector<>();
    }
    
    // Entries are appended in call order and duplicates are kept, so the order of addServerEnv
    // calls is the order callers see in getServerEnv().
    ServerEnvElem see = new ServerEnvElem(sEnvName,
                                          sEnvValue);

    _vServerEnv.add(see);

  }
  
  /** Save a java server command line arguments for any particular platform that
   *  is defined.  There maybe a different one for Windows, Linux and Solaris
   *  and these get paired to the string defenition of that platform.  This
   *  string is used by the getStart/StopClassPath and getStartJVMParams and 
   *  getStartParams. */
  public void addServerCommand(ServerCommands sc) {

    // The table is created lazily, so getServerCommands() returns null until a command has been
    // added.
    if (_htServerCommands == null) {
      _htServerCommands = new Hashtable<>();
    }
    // Every field is copied into a fresh ServerCommands so that later changes to the caller's
    // object do not alter the stored commands. A field added to ServerCommands must also be copied
    // here, or it will be lost.
    ServerCommands local_sc = new ServerCommands();
    local_sc.setPlatform(sc.getPlatform());
    local_sc.setStart(sc.getStart());
    local_sc.setStop(sc.getStop());
    local_sc.setStartDir(sc.getStartDir());
    local_sc.setStopDir(sc.getStopDir());
    local_sc.setStartClass(sc.getStartClass());
    local_sc.setStartClassPath(sc.getStartClassPath());
    local_sc.setStartPreClassPath(sc.getStartPreClassPath());
    local_sc.setStartPostClassPath(sc.getStartPostClassPath());
    local_sc.setStartJVMParams(sc.getStartJVMParams());
    local_sc.setJVMVendor(sc.getJVMVendor());
    local_sc.setStartParams(sc.getStartParams());
    local_sc.setStopClass(sc.getStopClass());
    local_sc.setStopClassPath(sc.getStopClassPath());
    local_sc.setStopJVMParams(sc.getStopJVMParams());
    local_sc.setStopParams(sc.getStopParams());
    local_sc.setDSBUStartPreClassPath(sc.getDSBUStartPreClassPath());
    local_sc.setDSBUStartPostClassPath(sc.getDSBUStartPostClassPath());
    local_sc.setDSBUStopPreClassPath(sc.getDSBUStopPreClassPath());
    local_sc.setDSBUStopPostClassPath(sc.getDSBUStopPostClassPath());
    // The key is the platform label, so a second command for the same platform replaces the first.
    // A null platform makes Hashtable.put throw NullPointerException.
    _htServerCommands.put(sc.getPlatform(), local_sc);
  }

  /** For any java svrvers that needs to be put into the call to this servers
    * main java class.  There must be a java class in the classpath called
    * sEmbeddedService + "_emb".  */
  public void addEmbeddedService(String sService) {
    // A null service is logged and ignored, because a Hashtable key cannot be null.
    if (sService == null) {
      System.out.println("ControledServer.addEmbeddedService: " +
                         "why is sService " + sService);
      return;
    }
    if (_htEmbeddedServices == null) {
      _htEmbeddedServices = new Hashtable<>();
    } 

    // Key and value are the same name, so adding a service twice leaves a single entry.
    _htEmbeddedServices.put(sService, sService);
  }

  /** Get the list of embedded service indervidual java classes.
    * This hashtable has a key which is the lable name of the embedded server
    * and an object that is the same name. */
  public Hashtable<String, String> getEmbeddedServices() {
    
    // Returns null if no embedded service was ever added, and returns the live table, not a copy.
    return _htEmbeddedServices;
  }

  /** Set the specific integer instance number of this service.  If no 
    * integer instances are defined then set the value to -1, minus one. */
  public void setInstance(int iInstance) {
    // The default is 1. Per the comment on getInstance, -1 marks a server with no integer
    // instances.
    _iInstance = iInstance;
  }
  
  /** Get the specific integer instance number of this service.  If no 
    * integer instances are defined then set the value to -1, minus one. */
  public int getInstance() {
    return _iInstance;
  }

  /** Set the flag which indicated this server was configured by a template
    * server configuration. */
  public void setFromTemplate(boolean bFromTemplate) {
    _bFromTemplate = bFromTemplate;
  }

  /** Get the flag indicating this server was configured by a template
    * server configuration. */
  public boolean getFromTemplate() {
    return _bFromTemplate;
  }

  /** Set the service state, used when this server is started. */
  public void setServiceState(String sServiceState) {
    _sServiceState = sServiceState;
  }
  /** Good to know if startService has been called. */
  public boolean hasStartServicebeenCalled() {
    return _bStartServiceCalled;
  }

  /** Tag it that the startService for this server was called. */
  public void startServiceCalled() {
    _bStartServiceCalled = true;
  }

  /** Tag it that the startService for this server was NOT called. */
  public void resetStartServiceCalled() {
    _bStartServiceCalled = false;
  }
  /** Get the service state. */
  public String getServiceState() {
    return _sServiceState;
  }

  /** Set the name of this server. */
  public void setServerName(String sServerName) {
    _sServerName = sServerName;
  }
  /** Set the delay after time in milliseconds to wait for connecting to 
    * this server. */
  public void setDelayAfter(int iDelayAfter) {
    _iDelayAfter = iDelayAfter;
  }
  /** Set the delay before time in milliseconds to wait between servers. */
  public void setDelayBefore(int iDelayBefore) {
    _iDelayBefore = iDelayBefore;
  }
  /** Set the wait time in milliseconds before trying to connect after calling
    * startService. */
  public void setStartWait(int iStartWait) {
    _iStartWait = iStartWait;
  }
  /** Set the RMI handle for this server. */
  public void setRMIHandleName(String sRMIHandle) {
    _sRMIHandle = sRMIHandle;
  }
  /** Also if the get name in the handle is not the true name then we need to
    * store the real name here as well. */
  public void setRMIHandleKey(String sRMIHandleKey) {
    _sRMIHandleKey = sRMIHandleKey;
  }
  /** Set the Dynamic RMI handle to this server. */
  public void setRMIHandle(DSService dsRMIHandle) {
    _dsRMIHandle = dsRMIHandle;
  }

  /** Tell if this server was restarted are not. */
  public void setCanRestart(boolean bCanRestart) {
    _bCanRestart = bCanRestart;
  }
  /** Flag it if you can restart this server by sending a hup signal. */
  public void setCanReload(boolean bCanReload) {
    _bCanReload = bCanReload;
  }
  /** Set the server type, aka java, native, or embedded. */
  public void setServerType(int iServerType) {
    _iServerType = iServerType;
  }
  /** Set the sequence number in which the servers are started. */
  public void setStartSequenceNumber(int iStartSequenceNumber) {
    _iStartSequenceNumber = iStartSequenceNumber;
  }

  /** Set the sequence number in which the servers are stopped. */
  public void setStopSequenceNumber(int iStopSequenceNumber) {
    _iStopSequenceNumber = iStopSequenceNumber;
  }

  /** Flag it if you want to MonitorStart/StopServer to control and monitor
    * this server. */
  public void setMonitorControl(boolean bMonitorControl) {
    _bMonitorControl = bMonitorControl;
  }
 /** Flag it if you want to MonitorStartServer to start and monitor
    * this server. */
  public void setMonitorStart(boolean bMonitorStart) {
    _bMonitorStart = bMonitorStart;
  }
  /** Flag it if you want to MonitorStopServer to stop and monitor
    * this server. */
  public void setMonitorStop(boolean bMonitorStop) {
    _bMonitorStop = bMonitorStop;
  }
  /** Flag it if you want this server monitored as part of the server monitor
    * process. */
  public void setMonitorStatus(boolean bMonitorStatus) {
    _bMonitorStatus = bMonitorStatus;
  }
  /** Flag it if you want the server to be started with a defined 
    * java.securit.policy file. */
  public void setNeedsPolicyFile(boolean bNeedsPolicyFile) {
    _bNeedsPolicyFile = bNeedsPolicyFile;
  }
  /** Flag it if the server is to be started with the credential manager 
    * behavor, calls setSecurityManager. */
  public void setNeedsCredential(boolean bNeedsCredential) {
    _bNeedsCredential = bNeedsCredential;
  }
  /** Set a flag if to use a different name then the RMI Handle name. */
  public void setUseRMIHandleKey(boolean bUseRMIHandleKey) {
    _bUseRMIHandleKey = bUseRMIHandleKey;
  }
  /** Set the thread for stdout processing. */
  public void setStdOutThread(Thread tThread) {
    _tStdOut = tThread;
  }
  /** Set the thread for stderror processing. */
  public void setStdErrorThread(Thread tThread) {
    _tStdError = tThread;
  }
  /** Set the wait on death thread. */
  public void setThread(Thread tThread) {
    _tThread = tThread;
  }
  public boolean getUseRMIHandleKey() {
    return _bUseRMIHandleKey;
  }
  public Vector<ServerEnvElem> getServerEnv() {
    return _vServerEnv;
  }

  /** Get the flag the indicates if this server uses the java.security.policy
    * on startup. */
  public boolean getNeedsPolicyFile() {
    return _bNeedsPolicyFile;
  }
  public Thread getThread() {
    return _tThread;
  }
  public Thread getStdOutThread() {
    return _tStdOut;
  }
  public Thread getStdErrorThread() {
    return _tStdError;
  }
  public boolean getNeedsCredential() {
    return _bNeedsCredential;
  }
  public String getServerName() {
    return _sServerName;
  }
  public int getDelayAfter() {
    return _iDelayAfter;
  }
  public int getDelayBefore() {
    return _iDelayBefore;
  }
  public int getStartWait() {
    return _iStartWait;
  }
  public String getRMIHandleName() {
    return _sRMIHandle;
  }
  public DSService getRMIHandle() {
    return _dsRMIHandle;
  }

  /**
    * Return the real name of the server, used when _bUseRMIHandleKey is true.
    */
  public String getRMIHandleKey() {
    return _sRMIHandleKey;
  }

  public boolean getCanRestart() {
    return _bCanRestart;
  }

  public boolean getCanReload() {
    return _bCanReload;
  }

  public int getServerType() {
    return _iServerType;
  }

  /**
    * Get a particular instance of the ServerCommands for a particular platform.
    */
  public ServerCommands getServerCommand(String sPlatform) {

    ServerCommands local_sc = null;
    if (_htServerCommands != null) {
      // Keys are compared with equals one at a time, which gives the same result as a direct get.
      // The cast to String means a non-String key would throw ClassCastException.
      Enumeration<Object> eEnum = _htServerCommands.keys();
      String sTest = null;
      while (eEnum.hasMoreElements()) {
        sTest = (String) eEnum.nextElement();
        
        // A null sPlatform never matches, because equals(null) is false, so the result is null
        // rather than an exception.
        if (sTest.equals(sPlatform)) {
          local_sc = _htServerCommands.get(sTest);
          break;
        }
      }
    }
    return local_sc;
  }
  
  /**
    * No platform was given so get the default platform for this platform.
    * If there is no specific platform for this platform then try for "all".
    */
  public ServerCommands getServerCommand() {
    // Lookup order is the detected platform first, then "all". For example, a server with only
    // "linux" and "all" entries that runs on windows gets the "all" commands.
    ServerCommands local_sc = getServerCommand(_sPlatform);
    if (local_sc == null) {
      local_sc = getServerCommand(PLATFORM_ALL);
    }
    // This is null when neither the platform nor "all" was configured, so callers must check
    // before use.
    return local_sc;
  }

  /** Get the list of platform depdent java server command lines. */
  public Hashtable<Object, ServerCommands> getServerCommands() {
    return _htServerCommands;
  }

  /** Must this service exist, or die. */
  public boolean getMustExist() {
    return _bMustExist;
  }
  
  public void setMustExist(boolean bMustExist) {
    _bMustExist = bMustExist;
  }

  public boolean getInMemoryMustExist() {
    return _bInMemoryMustExist;
  }

  /** Set the maximum number of retrys for this server before quitting. */
  public void setRMIRetryMax(int iRMIRetryMax) {
    _iRMIRetryMax = iRMIRetryMax;
  }
  /** Get the maximum number of retrys for this server before quitting. */
  public int getRMIRetryMax() {
    return _iRMIRetryMax;
  }

  /** The current count of retry number. */  
  public void setRMIRetryCount(int iRMIRetryCount) {
    _iRMIRetryCount = iRMIRetryCount;
  }
  public int getRMIRetryCount() {
    return _iRMIRetryCount;
  }

  public void setInMemoryMustExist(boolean bMustExist) {
    _bInMemoryMustExist = bMustExist;
  }
  public int getStartSequenceNumber() {
    return _iStartSequenceNumber;
  }
  public int getStopSequenceNumber() {
    return _iStopSequenceNumber;
  }
  public boolean getMonitorControl() {
    return _bMonitorControl;
  }
  /** Should this server be started by the MonitorStartServer program. */
  public boolean getMonitorStart() {
    return _bMonitorStart;
  }
  /** Should this server be stopped by the MonitorStopServer program. */
  public boolean getMonitorStop() {
    return _bMonitorStop;
  }
  /** Should this server be monitored to make sure its status is up. */
  public boolean getMonitorStatus() {
    return _bMonitorStatus;
  }

}
