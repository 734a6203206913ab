package com.cymelia.docushare.monitor.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSLicenseCodes;
import com.cymelia.docushare.common.impl.IdolToolImpl;
import com.cymelia.docushare.connect.DSConnectRW;
import com.cymelia.docushare.impl.util.DSLevel;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.license.DSLicense;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.MonitorException;
import com.cymelia.docushare.monitor.MonitorServiceControl;
import com.cymelia.docushare.monitor.ServiceStatus;
import com.cymelia.docushare.monitor.SystemState;

import java.io.File;
import java.lang.reflect.Method;
import java.rmi.Naming;
import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

/**
 * The process monitor.  It reads config/Monitor.xml, starts the RMI registry and its control
 * interface (monitor.ops, MonitorServiceControlImpl) and configuration interface (monitor.config),
 * then starts the servers of the start sequence: java servers and native programs as processes of
 * their own, embedded servers inside this process; a server whose commands name nothing to run
 * lives inside an earlier server's process.  A server that registers a DSService is told to start
 * with startService.  The monitor keeps the handles that services export
 * (DSConnect.export), hands them out again (DSConnect.connect), restarts servers that die, and
 * stops them in the stop sequence.  A secondary monitor also reports its handles to the primary.
 *
 * Usage: MonitorServerImpl [verbose] [debug] [config &lt;Monitor.xml&gt;]
 * It runs with the security policy of the install, as the services do:
 * java -Djava.security.policy=HOME/config/java.policy -Dcom.cymelia.docushare.install=HOME ...
 */
public class MonitorServerImpl {

  /** The service password the monitor and its services share. */
  private static final String SERVICE_PASSWORD = "123";
  /** Time after which the deferred license check is made, in milliseconds. */
  private static final int DEFERRED_LICENSE_TIME = 30 * 60 * 1000;
  /** The IDOL tool class, run in this process when a server names it as its stop class. */
  private static final String IDOL_TOOL = IdolToolImpl.class.getName();

  /** Server states, see ControledServer.getServiceState. */
  private static final String STATE_STARTED = "started";
  /**
   * A server is "started" once launched, "running" once its service accepted startService,
   * "restarted" after a restart got it running, "notrunning" after an intended stop, and "dead"
   * when it failed.
   */
  private static final String STATE_RUNNING = "running";
  private static final String STATE_RESTARTED = "restarted";
  private static final String STATE_NOT_RUNNING = "notrunning";
  private static final String STATE_DEAD = "dead";
  /** State a service reports while it is still being built; it is told to start only after. */
  private static final String STATE_BOOTING = "Booting";
  /** System state of a service that exported itself without having been started by the monitor. */
  private static final String STARTED_EXTERNAL = "Started External";

  private static Logger _dslLogger = Logger.getLogger(MonitorServerImpl.class);

  private MonitorConfig _mcConfig = null;
  private boolean _bVerbose = false;
  /** In debug mode the servers are started only after continueMonitor. */
  private boolean _bDebugMode = false;
  /**
   * Sent to every service in startService and changeState; changeServerState replaces it.
   */
  private String _sSystemState = "ReadWrite";
  /**
   * The last checkpoint text, reported by getSystemStatus; null until the first checkpoint.
   */
  private String _sPhase = null;
  private Date _dStart = new Date();
  private MonitorServiceControlImpl _msciControl = null;
  private MonitorIConfigurableImpl _miciConfig = null;
  /** Only for a secondary monitor: passes the handles on to the primary. */
  private MonitorConnectEngine _mceEngine = null;
  /** Exported handles by key(name, type). */
  private final Map<String, Remote> _mHandles = new LinkedHashMap<String, Remote>();
  /** The processes of the servers started by this monitor, by server name. */
  private final Hashtable<String, ProcessRunner> _htProcesses = new Hashtable<String, ProcessRunner>();
  /** The threads running embedded servers, by server name. */
  private final Hashtable<String, Thread> _htEmbedded = new Hashtable<String, Thread>();
  /** Servers being stopped on purpose, whose end is no failure. */
  private final Set<String> _sStopping = new HashSet<String>();
  /**
   * The last instance number handed out per service type.
   */
  private final Hashtable<String, Integer> _htTypeCounts = new Hashtable<String, Integer>();
  /**
   * Restarts of all servers together since the last reset; serverEnded allows at most
   * getRestartNumber of them.
   */
  private int _iRestartCount = 0;
  /**
   * Volatile because killMonitor sets it on a caller's thread while the start loop and the watch
   * threads read it.
   */
  private volatile boolean _bShuttingDown = false;

  private MonitorServerImpl(MonitorConfig mcConfig, boolean bVerbose, boolean bDebugMode) {
    _mcConfig = mcConfig;
    _bVerbose = bVerbose;
    _bDebugMode = bDebugMode;
  }

  public static void main(String[] args) {
    boolean bVerbose = false;
    boolean bDebugMode = false;
    String sConfigFile = null;
    // Unknown arguments are ignored, and so is "config" when no value follows it.
    for (int i = 0; i < args.length; i++) {
      if (args[i].equalsIgnoreCase("verbose")) {
        bVerbose = true;
      } else if (args[i].equalsIgnoreCase("debug")) {
        bDebugMode = true;
      } else if (args[i].equalsIgnoreCase("config") && i + 1 < args.length) {
        sConfigFile = args[++i];
      } else if (args[i].equalsIgnoreCase("h") || args[i].equalsIgnoreCase("help")) {
        System.out.println("Usage: MonitorServerImpl [verbose] [debug] [config <Monitor.xml>]");
        System.exit(0);
      }
    }
    try {
      MonitorConfig mcConfig = loadConfig(sConfigFile);
      startLogging(mcConfig, bVerbose);
      // Embedded servers run in this process and find the registry through these properties.
      System.setProperty("com.cymelia.docushare.rmi.host", mcConfig.getRMIServer());
      System.setProperty("com.cymelia.docushare.rmi.port", mcConfig.getRMIPortNumber());
      // A port that is not a number throws here, and main exits with -1.
      startRegistry(Integer.parseInt(mcConfig.getRMIPortNumber()));

      MonitorServerImpl msi = new MonitorServerImpl(mcConfig, bVerbose, bDebugMode);
      msi.startup();
      System.out.println("The monitor is up and running");
    } catch (Exception e) {
      _dslLogger.fatal("MonitorServerImpl.main: the monitor can not start: " + e.getMessage(), e);
      System.exit(-1);
    }
  }

  /** The given file, else the Monitor.xml found by DSUtil, else a default one written out. */
  private static MonitorConfig loadConfig(String sConfigFile) throws MonitorException {
    String sKey = "com.cymelia.docushare.monitor.config";
    // An explicitly named file gets no fallback: if it can't be read, the monitor does not start.
    if (sConfigFile != null) {
      return MonitorConfig.getConfig(sConfigFile);
    }
    try {
      return MonitorConfig.getConfig(DSUtil.getConfigLocation(sKey, "Monitor.xml"));
    } catch (DSException dse) {
      _dslLogger.warn("Unable to find Monitor.xml, writing an initial version");
    }
    try {
      // initConfig writes a default Monitor.xml; if even that fails, a default is kept in memory
      // only.
      return MonitorConfig.initConfig(DSUtil.checkConfigLocation(sKey, "Monitor.xml"));
    } catch (Exception e) {
      _dslLogger.warn("Unable to write Monitor.xml, the settings are kept in memory only");
      return MonitorConfig.initConfig();
    }
  }

  /** Logs to monitor.log through config/log4j.config when there is one, else to the console. */
  private static void startLogging(MonitorConfig mcConfig, boolean bVerbose) {
    // verbose forces DEBUG, whatever level the configuration names.
    DSLevel dslLevel = bVerbose ? DSLevel.DEBUG : mcConfig.getLoggingLevel();
    try {
      DSUtil.startupLogging("monitor.log", "com.cymelia.docushare.monitor", dslLevel, null);
    } catch (DSException dse) {
      BasicConfigurator.configure();
      Logger.getLogger("com.cymelia.docushare.monitor").setLevel(dslLevel);
    }
  }

  /** Creates the RMI registry on the port unless one answers there already. */
  private static void startRegistry(int iPort) throws Exception {
    try {
      // getRegistry alone makes no remote call, so list() is what proves that a registry answers;
      // any failure leads to creating one, and a port held by something else then throws out of
      // startup.
      LocateRegistry.getRegistry(iPort).list();
      _dslLogger.info("MonitorServerImpl: using the RMI registry running on port " + iPort);
    } catch (Exception e) {
      LocateRegistry.createRegistry(iPort);
      _dslLogger.info("MonitorServerImpl: started the RMI registry on port " + iPort);
    }
  }

  private void startup() throws Exception {
    _msciControl = new MonitorServiceControlImpl(this, _bVerbose);
    // The control interface is bound before any server starts; if binding fails, startup throws
    // and main exits.
    if (!_msciControl.initService()) {
      throw new MonitorException("unable to bind the monitor control interface");
    }
    if (_mcConfig.monitorType() == MonitorConfig.SECONDARY_MONITOR) {
      _mceEngine = MonitorConnectEngine.getMonitorEngine(_mcConfig);
      Thread tEngine = new Thread(_mceEngine, "MonitorConnectEngine");
      // Daemon threads, so they never keep the JVM alive on their own.
      tEngine.setDaemon(true);
      tEngine.start();
    }
    try {
      // The configuration interface is optional: a failure is logged, _miciConfig stays null and
      // startup goes on.
      _miciConfig = new MonitorIConfigurableImpl();
    } catch (Exception e) {
      _dslLogger.error("MonitorServerImpl.startup: unable to export the configuration interface: "
        + e.getMessage());
    }
    RestartCountResetter rcr = new RestartCountResetter(this, _bVerbose);
    rcr.setDaemon(true);
    rcr.start();

    synchronized (this) {
      // Waiting in a loop covers spurious wake-ups; endDebugMode clears the flag under the same
      // lock before notifyAll.
      while (_bDebugMode) {
        _dslLogger.info("MonitorServerImpl.startup: debug mode, waiting for continueMonitor");
        wait();
      }
    }
    // Runs on the main thread, so main reports "up and running" only after the whole start
    // sequence has been worked through.
    startAllServers();

    // The license check runs once the servers are started, 30 * 60 * 1000 = 1,800,000 ms later.
    DeferredLicense dl = new DeferredLicense(this, DEFERRED_LICENSE_TIME, DSLicenseCodes.HIGH_CAPACITY);
    dl.setDaemon(true);
    dl.start();
  }

  // ------------------------------------------------------------------ starting servers

  private void startAllServers() {
    String[] sSequence = _mcConfig.getStartSequence();
    // Stops early once killMonitor has set _bShuttingDown.
    for (int i = 0; i < sSequence.length && !_bShuttingDown; i++) {
      ControledServer cs = _mcConfig.getServer(sSequence[i]);
      if (cs == null) {
        // Template servers may sit in the sequence without a definition, and they are skipped
        // without an error.
        if (!_mcConfig.isTemplateServer(sSequence[i])) {
          _dslLogger.error("MonitorServerImpl: " + sSequence[i] + " is in the start sequence but not defined");
        }
      } else if (!cs.getMonitorStart() || !_mcConfig.isServiceEnabled(cs.getServerName())) {
        _dslLogger.info("MonitorServerImpl: " + cs.getServerName() + " is not started by the monitor");
      } else if (cs.getHost() != null) {
        forwardStart(cs);
      } else {
        startServer(cs);
      }
    }
  }

  /** Starts a server here, or on the monitor of its host when bForward is set and it has one. */
  boolean startServiceViaIF(String sService, boolean bForward) {
    ControledServer cs = _mcConfig.getServer(sService);
    if (cs == null) {
      _dslLogger.error("MonitorServerImpl.startServiceViaIF: no server " + sService);
      return false;
    }
    // With bForward false, a server that has a host is started in this monitor all the same.
    if (bForward && cs.getHost() != null) {
      return forwardStart(cs);
    }
    return startServer(cs);
  }

  private boolean forwardStart(ControledServer cs) {
    try {
      return hostMonitor(cs).startServiceOnSecondary(SERVICE_PASSWORD, cs.getServerName());
    } catch (Exception e) {
      _dslLogger.error("MonitorServerImpl: unable to start " + cs.getServerName() + " on "
        + cs.getHost() + ": " + e.getMessage());
      return false;
    }
  }

  /** The monitor on the host of a server that runs on another machine. */
  private MonitorServiceControl hostMonitor(ControledServer cs) throws Exception {
    // The remote monitor is looked up on the same RMI port as this monitor's own.
    return (MonitorServiceControl) Naming.lookup("//" + cs.getHost() + ":"
      + _mcConfig.getRMIPortNumber() + "/monitor.ops");
  }

  private boolean startServer(ControledServer cs) {
    String sName = cs.getServerName();
    // A server that is alive is left as it is: its state and handle are not touched.
    if (isAlive(sName)) {
      _dslLogger.info("MonitorServerImpl: " + sName + " is running already");
      return true;
    }
    // a server that ran before (stopped, or ended): once it is up, the others drop its old handle
    boolean bAgain = STATE_NOT_RUNNING.equals(cs.getServiceState()) || STATE_DEAD.equals(cs.getServiceState());
    ServerCommands sc = cs.getServerCommand();
    // Only a hosted server may lack commands for this platform.
    if (sc == null && !isHosted(cs)) {
      _dslLogger.error("MonitorServerImpl: " + sName + " has no commands for this platform");
      return false;
    }
    synchronized (_sStopping) {
      // Cleared so that a later end of this run counts as a failure again and can lead to a
      // restart.
      _sStopping.remove(sName);
    }
    // Cleared so finishStartup waits for a fresh handle, retries from zero and sends startService
    // again.
    cs.resetStartServiceCalled();
    cs.setRMIHandle(null);
    cs.setRMIRetryCount(0);
    mySleep(cs.getDelayBefore());
    _dslLogger.info("MonitorServerImpl: starting " + sName);
    try {
      if (isHosted(cs)) {
        _dslLogger.info("MonitorServerImpl: " + sName + " runs inside an earlier server, nothing to launch");
      } else if (cs.getServerType() == ControledServer.EMBEDDED_SERVER) {
        startEmbedded(cs, sc);
      } else if (cs.getServerType() == ControledServer.JAVA_SERVER) {
        startProcess(cs, javaCommand(cs, sc, sc.getStartClass(), sc.getStartClassPath(),
          sc.getStartJVMParams(), sc.getStartParams(), sc.getStart()), replace(sc.getStartDir()));
      } else {
        startProcess(cs, replace(sc.getStart()), replace(sc.getStartDir()));
      }
    } catch (Exception e) {
      _dslLogger.error("MonitorServerImpl: unable to start " + sName + ": " + e.getMessage());
      // No watch thread exists for a launch that failed, so no restart follows it.
      cs.setServiceState(STATE_DEAD);
      return false;
    }
    cs.setServiceState(STATE_STARTED);
    mySleep(cs.getStartWait());
    boolean bStarted = finishStartup(cs);
    if (bStarted && bAgain) {
      // The others are told only when the new run actually came up.
      tellRestarted(sName);
    }
    return bStarted;
  }

  /** Whether a server has no commands, or commands that name nothing to run: it lives in an
   *  earlier server's process. */
  private static boolean isHosted(ControledServer cs) {
    Hashtable<Object, ServerCommands> htCommands = cs.getServerCommands();
    ServerCommands sc = cs.getServerCommand();
    // Commands that exist for other platforms but not for this one do not make a server hosted, so
    // startServer rejects it.
    return htCommands == null || htCommands.isEmpty()
      || (sc != null && sc.getStart() == null && sc.getStartClass() == null);
  }

  /**
   * Waits for the DSService of the server (a hosted server has no process of its own to watch
   * meanwhile) and tells it to start once it no longer reports "Booting"; a service that needs a
   * credential is started with the one of DSServer.
   */
  private boolean finishStartup(ControledServer cs) {
    boolean bHosted = isHosted(cs);
    String sHandle = handleName(cs);
    // With no handle name, the process alone decides, so a hosted server without one ends up dead.
    if (sHandle == null) {
      cs.setServiceState(isAlive(cs.getServerName()) ? STATE_RUNNING : STATE_DEAD);
      return isAlive(cs.getServerName());
    }
    // The larger of the server's and the global retry count bounds the wait, and each wait is at
    // least 1000 ms; for example, delayAfter 300 with 5 retries gives up to 5 waits of 1000 ms.
    int iRetryMax = Math.max(cs.getRMIRetryMax(), _mcConfig.getRetryNumber());
    int iWait = Math.max(cs.getDelayAfter(), 1000);
    Remote r = null;
    // A server with its own process stops being waited for as soon as that process dies; a hosted
    // one is bounded only by the count.
    while (r == null && cs.getRMIRetryCount() < iRetryMax && (bHosted || isAlive(cs.getServerName()))) {
      synchronized (_mHandles) {
        // DSService handles are looked up under type 1.
        r = _mHandles.get(key(sHandle, 1));
        if (r == null) {
          try {
            // wait releases _mHandles so exportService can store the handle and call notifyAll.
            _mHandles.wait(iWait);
          } catch (InterruptedException ie) {
            // An interrupt ends the wait with r still null, so the start fails.
            break;
          }
        }
      }
      // Any export wakes this wait, so one retry can take less than iWait.
      cs.setRMIRetryCount(cs.getRMIRetryCount() + 1);
    }
    // Also false when no handle arrived at all.
    if (!(r instanceof DSService)) {
      _dslLogger.error("MonitorServerImpl: " + cs.getServerName() + " did not register its service");
      // A process that still runs without a service stays "started".
      cs.setServiceState(isAlive(cs.getServerName()) ? STATE_STARTED : STATE_DEAD);
      return false;
    }
    DSService ds = (DSService) r;
    cs.setRMIHandle(ds);
    try {
      // startService is sent at most once per start; startServer and stopServer re-arm it with
      // resetStartServiceCalled.
      if (!cs.hasStartServicebeenCalled()) {
        // At most iRetryMax polls, one remote call each; after that, startService is sent even if
        // the service still reports "Booting".
        for (int i = 0; i < iRetryMax && STATE_BOOTING.equals(ds.statusService(SERVICE_PASSWORD).getServiceState()); i++) {
          mySleep(iWait);
        }
        // Marked before the call, so a refused or failed call is not repeated in this start.
        cs.startServiceCalled();
        ServiceStatus ssStart = new ServiceStatus(cs.getServerName(), "Starting", _sSystemState);
        boolean bStarted;
        if (cs.getNeedsCredential()) {
          DSService dsServer;
          synchronized (_mHandles) {
            // DSServer must already have exported its service, so it has to come earlier in the
            // start sequence than any server that needs a credential.
            dsServer = (DSService) _mHandles.get(key("DSServer", 1));
          }
          if (dsServer == null) {
            _dslLogger.error("MonitorServerImpl: no DSServer to give " + cs.getServerName() + " its credential");
            // The server is left in the "started" state.
            return false;
          }
          bStarted = ds.startService(SERVICE_PASSWORD, ssStart, dsServer.getCredential(SERVICE_PASSWORD));
        } else {
          bStarted = ds.startService(SERVICE_PASSWORD, ssStart);
        }
        if (!bStarted) {
          _dslLogger.error("MonitorServerImpl: " + cs.getServerName() + " refused to start");
          return false;
        }
      }
    } catch (Exception e) {
      _dslLogger.error("MonitorServerImpl: startService of " + cs.getServerName() + " failed: " + e.getMessage());
      return false;
    }
    if (!STATE_RESTARTED.equals(cs.getServiceState())) {
      cs.setServiceState(STATE_RUNNING);
    }
    _dslLogger.info("MonitorServerImpl: " + cs.getServerName() + " is running");
    return true;
  }

  /** The name a server exports its DSService under. */
  private static String handleName(ControledServer cs) {
    // The handle key is used only when its flag is set and a key is given; otherwise the handle
    // name is.
    if (cs.getUseRMIHandleKey() && cs.getRMIHandleKey() != null) {
      return cs.getRMIHandleKey();
    }
    return cs.getRMIHandleName();
  }

  /** The command line of a java program: the JVM of this monitor, or the copy named in sExe. */
  private String javaCommand(ControledServer cs, ServerCommands sc, String sClass, String sClassPath,
                             String sJVMParams, String sParams, String sExe) {
    String sBin = System.getProperty("java.home") + File.separator + "bin" + File.separator;
    String sJava = sBin + "java";
    // sExe is taken only if it is a single word naming a file in this JVM's bin folder, with or
    // without ".exe"; otherwise plain java is used.
    if (sExe != null && sExe.indexOf(' ') == -1
        && (new File(sBin + sExe).isFile() || new File(sBin + sExe + ".exe").isFile())) {
      sJava = sBin + sExe;
    }
    // the services find the registry of this monitor by the port its configuration names
    StringBuilder sbCommand = new StringBuilder(sJava).append(" -Dcom.cymelia.docushare.rmi.port=")
      .append(_mcConfig.getRMIPortNumber());
    if (sJVMParams != null) {
      sbCommand.append(' ').append(replace(sJVMParams));
    }
    if (cs.getNeedsPolicyFile()) {
      // The policy given to this monitor is passed on; failing that, config/java.policy.
      String sPolicy = System.getProperty("java.security.policy",
        _mcConfig.getConfigDir() + File.separator + "java.policy");
      sbCommand.append(" -Djava.security.policy=").append(sPolicy);
    }
    sbCommand.append(" -cp ").append(classPath(cs, sc, sClassPath));
    sbCommand.append(' ').append(sClass);
    if (sParams != null) {
      sbCommand.append(' ').append(replace(sParams));
    }
    return sbCommand.toString();
  }

  /** Pre class path, class path, server entries and post class path, with the platform separator;
   *  the class path of this monitor when none is given. */
  private String classPath(ControledServer cs, ServerCommands sc, String sClassPath) {
    List<String> lEntries = new ArrayList<String>();
    // Entries go in this order: pre class path, class path, server environment values, post class
    // path. For example, "a.jar; ;b.jar" gives a.jar and b.jar, joined with ':' on Unix.
    split(sc.getStartPreClassPath(), lEntries);
    split(sClassPath, lEntries);
    Vector<ServerEnvElem> vEnv = cs.getServerEnv();
    if (vEnv != null) {
      for (ServerEnvElem see : vEnv) {
        split(see.getEnvValue(), lEntries);
      }
    }
    split(sc.getStartPostClassPath(), lEntries);
    if (lEntries.isEmpty()) {
      return System.getProperty("java.class.path");
    }
    return String.join(File.pathSeparator, lEntries);
  }

  private void split(String sPath, List<String> lEntries) {
    if (sPath == null) {
      return;
    }
    // Placeholders are replaced before splitting, so the ';'-joined mib jars of
    // ControledServer.ALL become separate entries.
    StringTokenizer st = new StringTokenizer(replace(sPath), ";");
    while (st.hasMoreTokens()) {
      String s = st.nextToken().trim();
      if (s.length() > 0) {
        lEntries.add(s);
      }
    }
  }

  private void startProcess(ControledServer cs, String sCommand, String sWorkingDir) throws MonitorException {
    if (sCommand == null) {
      throw new MonitorException("no start command");
    }
    String sName = cs.getServerName();
    String sLogDir = logDir();
    // The logs are opened before launch so the first output lines are caught.
    openLog(sName, "stdOut", sLogDir);
    openLog(sName, "stdError", sLogDir);
    final ProcessRunner pr = new ProcessRunner(sCommand, null, sName, _mcConfig.getInstallDir(),
      sWorkingDir, _bVerbose, _mcConfig.getLoggingMaxFileSize(), _mcConfig.getLoggingMaxBackupIndex());
    pr.setLogDir(sLogDir);
    pr.start();
    cs.setThread(pr);
    _htProcesses.put(sName, pr);
    Thread tWatch = new Thread("watch " + sName) {
      @Override
      public void run() {
        try {
          pr.join();
        } catch (InterruptedException ie) {
          // A watcher that is interrupted gives up without calling serverEnded.
          return;
        }
        serverEnded(cs, pr);
      }
    };
    tWatch.setDaemon(true);
    tWatch.start();
  }

  /** Runs the start class and the embedded services (class name + "_emb") in this process. */
  private void startEmbedded(ControledServer cs, ServerCommands sc) throws Exception {
    List<String> lClasses = new ArrayList<String>();
    if (sc.getStartClass() != null) {
      lClasses.add(sc.getStartClass());
    }
    Hashtable<String, String> htEmbedded = cs.getEmbeddedServices();
    if (htEmbedded != null) {
      for (String sService : htEmbedded.keySet()) {
        lClasses.add(sService + "_emb");
      }
    }
    final String[] sArgs = sc.getStartParams() == null ? new String[0]
      : replace(sc.getStartParams()).trim().split("\\s+");
    for (String sClass : lClasses) {
      // A class that can't be found throws here, after the threads for earlier classes have
      // started; startServer then marks the server dead while those threads go on.
      final Method mMain = Class.forName(sClass).getMethod("main", String[].class);
      Thread t = new Thread(cs.getServerName() + " " + sClass) {
        @Override
        public void run() {
          try {
            mMain.invoke(null, (Object) sArgs);
          } catch (Exception e) {
            // The thread just ends, and an embedded server is never restarted: only processes have
            // watch threads.
            _dslLogger.error("MonitorServerImpl: embedded " + getName() + " failed: " + e.getMessage());
          }
        }
      };
      t.start();
      // Each class replaces the entry before it, so only the last thread started is kept for
      // isAlive and stopServer.
      cs.setThread(t);
      _htEmbedded.put(cs.getServerName(), t);
    }
  }

  /** Called when the process of a server has ended: restarts it when it failed and may be. */
  private void serverEnded(ControledServer cs, ProcessRunner pr) {
    String sName = cs.getServerName();
    boolean bWanted;
    synchronized (_sStopping) {
      bWanted = _bShuttingDown || _sStopping.contains(sName);
    }
    // The two-argument remove leaves alone a newer runner that a restart has stored under the same
    // name.
    _htProcesses.remove(sName, pr);
    cs.setRMIHandle(null);
    if (bWanted) {
      cs.setServiceState(STATE_NOT_RUNNING);
      return;
    }
    _dslLogger.error("MonitorServerImpl: " + sName + " ended with " + pr.returnCode());
    cs.setServiceState(STATE_DEAD);
    // Both names are dropped, so connectService waits for the handle of the new run.
    removeHandles(handleName(cs), sName);
    boolean bRestart;
    synchronized (this) {
      // The budget is shared by all servers; with a restart number of 3, the fourth failure is not
      // restarted until the count is reset.
      bRestart = cs.getCanRestart() && _mcConfig.getSystemRestart()
        && _iRestartCount < _mcConfig.getRestartNumber();
      if (bRestart) {
        _iRestartCount++;
      }
    }
    if (!bRestart) {
      _dslLogger.error("MonitorServerImpl: " + sName + " is not restarted");
      return;
    }
    _dslLogger.info("MonitorServerImpl: restarting " + sName);
    // Runs on the watch thread of the old process; the new process gets its own watcher.
    if (startServer(cs)) {
      // Overrides the "running" that finishStartup set.
      cs.setServiceState(STATE_RESTARTED);
    }
  }

  /** Tells the other running services that a server was restarted, so they drop old handles. */
  private void tellRestarted(String sName) {
    for (String sOther : _mcConfig.getServerNames()) {
      ControledServer cs = _mcConfig.getServer(sOther);
      DSService ds = cs.getRMIHandle();
      // Failures are only logged, and the restarted server itself is not told.
      if (ds != null && !sOther.equals(sName)) {
        try {
          ds.serviceRestarted(SERVICE_PASSWORD, sName);
        } catch (Exception e) {
          _dslLogger.warn("MonitorServerImpl: " + sOther + " was not told of the restart: " + e.getMessage());
        }
      }
    }
  }

  private boolean isAlive(String sName) {
    ProcessRunner pr = _htProcesses.get(sName);
    if (pr != null) {
      // The runner thread may still be alive after the process is done.
      return pr.isAlive() && !pr.isDone();
    }
    Thread t = _htEmbedded.get(sName);
    return t != null && t.isAlive();
  }

  /** Sends the stream lines of a server to files name.stdOut and name.stdError in the log folder. */
  private void openLog(String sName, String sType, String sLogDir) {
    Logger lOutput = Logger.getLogger(sName + "." + sType);
    // The appenders are added once per logger, so a restart writes to the same files without
    // duplicating lines.
    if (lOutput.getAllAppenders().hasMoreElements()) {
      return;
    }
    try {
      new File(sLogDir).mkdirs();
      RollingFileAppender rfa = new RollingFileAppender(
        new PatternLayout("%d{dd MMM yyyy HH:mm:ss} - %m%n"),
        sLogDir + File.separator + sName + "." + sType);
      rfa.setMaxFileSize(_mcConfig.getLoggingMaxFileSize());
      rfa.setMaxBackupIndex(_mcConfig.getLoggingMaxBackupIndex());
      lOutput.addAppender(rfa);
    } catch (Exception e) {
      _dslLogger.warn("MonitorServerImpl: no log file for " + sName + "." + sType + ": " + e.getMessage());
    }
  }

  private String logDir() {
    String sLogDir = _mcConfig.getLogDir();
    if (sLogDir == null) {
      sLogDir = System.getProperty("com.cymelia.docushare.log");
    }
    // The configured folder comes first, then the com.cymelia.docushare.log property, then
    // HOME/logs.
    return sLogDir != null ? sLogDir : _mcConfig.getInstallDir() + File.separator + "logs";
  }

  /** Replaces the +XXX+ placeholders of ControledServer in a configured value. */
  String replace(String sValue) {
    // A value without '+' can hold no placeholder and is returned as it is.
    if (sValue == null || sValue.indexOf('+') == -1) {
      return sValue;
    }
    String sHome = _mcConfig.getInstallDir();
    String sJRE = System.getProperty("java.home");
    String sTomcat = placeholder("TCH", sHome + File.separator + "tomcat");
    String sSwift = placeholder("SWH", sHome + File.separator + "swiftmq");
    String sIMQ = placeholder("MQH", sHome + File.separator + "imq");
    String sJDK = placeholder("JDK", sJRE);
    // longer keys first, so +MQVH+ is not taken for +MQ...
    String[][] sKeys = {
      { ControledServer.DOCUSHARE_HOME, sHome },
      { ControledServer.DOCUSHARE_LIB, sHome + File.separator + "lib" },
      { ControledServer.DOCUSHARE_CONFIG, _mcConfig.getConfigDir() },
      { ControledServer.SWIFTMQ_HOME, sSwift },
      { ControledServer.SWIFTMQ_LIB, sSwift + File.separator + "lib" },
      { ControledServer.IMQ_VHOME, placeholder("MQVH", sIMQ + File.separator + "var") },
      { ControledServer.IMQ_HOME, sIMQ },
      { ControledServer.IMQ_LIB, sIMQ + File.separator + "lib" },
      { ControledServer.IMQ_NAME, placeholder("MQN", "imqbroker") },
      { ControledServer.IMQ_PORT, placeholder("MQP", "7676") },
      { ControledServer.IMQ_ADMIN, placeholder("MQU", "admin") },
      { ControledServer.IMQ_PASSWD, placeholder("MQPW", "") },
      { ControledServer.IMQ_HOST, placeholder("MQBH", _mcConfig.getRMIServer()) },
      { ControledServer.TOMCAT_HOME, sTomcat },
      { ControledServer.TOMCAT_LIB, sTomcat + File.separator + "lib" },
      { ControledServer.JDK_HOME, sJDK },
      { ControledServer.JDK_LIB, sJDK + File.separator + "lib" },
      { ControledServer.JRE_HOME, sJRE },
      { ControledServer.JRE_LIB, sJRE + File.separator + "lib" },
      { ControledServer.ALL, mibClassPath() },
      { ControledServer.ALLIANCE_SECURE_PORT, placeholder("ASSP", "") },
      { ControledServer.ALLIANCE_PORT, placeholder("ASP", "") },
      { ControledServer.RMI_PORT, _mcConfig.getRMIPortNumber() },
      { ControledServer.RMI_HOST, _mcConfig.getRMIServer() },
      { ControledServer.OO_HOME, placeholder("OOH", sHome + File.separator + "openoffice") },
    };
    String sResult = sValue;
    for (String[] sPair : sKeys) {
      sResult = sResult.replace(sPair[0], sPair[1]);
    }
    return sResult;
  }

  /** A placeholder value given as system property com.cymelia.docushare.monitor.KEY, else the default. */
  private static String placeholder(String sKey, String sDefault) {
    // For example, -Dcom.cymelia.docushare.monitor.MQP overrides the default 7676 used for
    // ControledServer.IMQ_PORT.
    return System.getProperty("com.cymelia.docushare.monitor." + sKey, sDefault);
  }

  /** The jar files of config/mib, joined with ';'. */
  private String mibClassPath() {
    File[] fJars = new File(_mcConfig.getConfigDir(), "mib").listFiles();
    List<String> lJars = new ArrayList<String>();
    if (fJars != null) {
      // Sorted so the class path comes out in the same order each time; a missing folder gives an
      // empty string.
      Arrays.sort(fJars);
      for (File f : fJars) {
        if (f.getName().endsWith(".jar")) {
          lJars.add(f.getAbsolutePath());
        }
      }
    }
    // Joined with ';' because split cuts on ';' on every platform.
    return String.join(";", lJars);
  }

  // ------------------------------------------------------------------ stopping servers

  /** Stops a server, through the monitor of its host when it runs on another machine. */
  boolean shutdownServiceViaIF(String sService) {
    ControledServer cs = _mcConfig.getServer(sService);
    if (cs == null) {
      _dslLogger.error("MonitorServerImpl.shutdownServiceViaIF: no server " + sService);
      return false;
    }
    if (cs.getHost() != null) {
      try {
        return hostMonitor(cs).stopServiceOnSecondary(SERVICE_PASSWORD, sService);
      } catch (Exception e) {
        _dslLogger.error("MonitorServerImpl: unable to stop " + sService + " on " + cs.getHost() + ": " + e.getMessage());
        return false;
      }
    }
    return stopServer(cs);
  }

  private boolean stopServer(ControledServer cs) {
    String sName = cs.getServerName();
    synchronized (_sStopping) {
      // Added before stopService, so the end of the process that follows is taken as wanted.
      _sStopping.add(sName);
    }
    _dslLogger.info("MonitorServerImpl: stopping " + sName);
    DSService ds = cs.getRMIHandle();
    boolean bStopped = false;
    if (ds != null) {
      try {
        bStopped = ds.stopService(SERVICE_PASSWORD);
      } catch (Exception e) {
        _dslLogger.warn("MonitorServerImpl: stopService of " + sName + " failed: " + e.getMessage());
      }
    }
    ServerCommands sc = cs.getServerCommand();
    // The stop command runs only when the service did not confirm the stop itself.
    if (!bStopped && sc != null) {
      bStopped = runStopCommand(cs, sc);
    }
    ProcessRunner pr = _htProcesses.get(sName);
    if (pr != null) {
      // Waits up to max(retries, 1) * 2000 ms, polling every 500 ms; for example, 5 retries give
      // 10 s.
      long lEnd = System.currentTimeMillis() + Math.max(_mcConfig.getRetryNumber(), 1) * 2000L;
      while (!pr.isDone() && System.currentTimeMillis() < lEnd) {
        mySleep(500);
      }
      if (!pr.isDone() && pr.getProcess() != null) {
        _dslLogger.info("MonitorServerImpl: " + sName + " did not end, destroying it");
        // The watch thread then calls serverEnded, which sees the name in _sStopping and sets
        // "notrunning".
        pr.getProcess().destroy();
      }
    }
    Thread t = _htEmbedded.remove(sName);
    if (t != null) {
      // An embedded server is only interrupted; its main method decides whether it ends.
      t.interrupt();
    }
    removeHandles(handleName(cs), sName);
    cs.setRMIHandle(null);
    cs.resetStartServiceCalled();
    cs.setServiceState(STATE_NOT_RUNNING);
    // Returns true whatever the outcome of the calls above.
    return true;
  }

  /** Runs the stop command of a server: the IDOL tool, a java stop class or a native command. */
  private boolean runStopCommand(ControledServer cs, ServerCommands sc) {
    try {
      if (IDOL_TOOL.equals(sc.getStopClass())) {
        IDOLMakeTheCall imtc = new IDOLMakeTheCall(this, new IdolToolImpl(replace(sc.getStopDir())),
          replace(sc.getStopParams()), _bVerbose);
        imtc.start();
        // Bounded by the same max(retries, 1) * 2000 ms as a process stop; getStatus is read even
        // if the call has not finished.
        imtc.join(Math.max(_mcConfig.getRetryNumber(), 1) * 2000L);
        return imtc.getStatus();
      }
      String sCommand = null;
      if (sc.getStopClass() != null) {
        sCommand = javaCommand(cs, sc, sc.getStopClass(), sc.getStopClassPath(),
          sc.getStopJVMParams(), sc.getStopParams(), null);
      } else if (sc.getStop() != null) {
        sCommand = replace(sc.getStop());
      }
      if (sCommand == null) {
        return false;
      }
      ExecRunnerImpl eri = new ExternalExecImpl(sCommand, cs.getServerName() + ".stop",
        replace(sc.getStopDir())).execCommand();
      // A native or java stop command succeeds only with return code 0.
      return eri.returnCode() == 0;
    } catch (Exception e) {
      _dslLogger.warn("MonitorServerImpl: the stop command of " + cs.getServerName() + " failed: " + e.getMessage());
      return false;
    }
  }

  private void stopAllServers() {
    String[] sSequence = _mcConfig.getStopSequence();
    // An empty stop sequence means the start sequence in reverse.
    if (sSequence.length == 0) {
      List<String> lReverse = new ArrayList<String>(Arrays.asList(_mcConfig.getStartSequence()));
      java.util.Collections.reverse(lReverse);
      sSequence = lReverse.toArray(new String[lReverse.size()]);
    }
    for (String sName : sSequence) {
      ControledServer cs = _mcConfig.getServer(sName);
      // Only local servers that may be stopped by the monitor and that run or hold a handle are
      // stopped.
      if (cs != null && cs.getHost() == null && cs.getMonitorStop()
          && (isAlive(sName) || cs.getRMIHandle() != null)) {
        stopServer(cs);
      }
    }
  }

  // ------------------------------------------------------------------ the monitor itself

  /** Stops all servers and starts them again, in the background. */
  void restartMonitor() {
    new Thread("monitor restart") {
      @Override
      public void run() {
        _dslLogger.info("MonitorServerImpl: restarting all servers");
        stopAllServers();
        // Reset between stop and start, so the new runs get the full restart budget.
        resetRestartCount();
        startAllServers();
      }
    }.start();
  }

  /** Stops all servers, then ends the monitor a moment later so the caller gets its answer. */
  void shutdownMonitor() {
    new Thread("monitor shutdown") {
      @Override
      public void run() {
        stopAllServers();
        // ServiceShutdown ends the monitor after this thread has stopped the servers.
        new ServiceShutdown(MonitorServerImpl.this, _bVerbose).start();
      }
    }.start();
  }

  /** Ends the monitor at once, destroying the processes that still run. */
  void killMonitor() {
    // Set first, so the watch threads take the coming process ends as wanted and the start loop
    // stops.
    _bShuttingDown = true;
    _dslLogger.info("MonitorServerImpl.killMonitor: ending the monitor");
    // A copy, because the watch threads remove entries while this loops.
    for (ProcessRunner pr : new ArrayList<ProcessRunner>(_htProcesses.values())) {
      if (pr.getProcess() != null) {
        pr.getProcess().destroy();
      }
    }
    if (_mceEngine != null) {
      _mceEngine.stopMe();
    }
    // Exits without waiting for the destroyed processes to end.
    System.exit(0);
  }

  /** Lets the monitor go on from debug mode and start its servers. */
  synchronized void endDebugMode() {
    _bDebugMode = false;
    notifyAll();
  }

  /** Writes a checkpoint mark into the stream logs of every server. */
  void checkPoint(String sCheckPointText) {
    _sPhase = sCheckPointText;
    _dslLogger.info("MonitorServerImpl: checkpoint " + sCheckPointText);
    for (ProcessRunner pr : new ArrayList<ProcessRunner>(_htProcesses.values())) {
      try {
        pr.checkPoint(sCheckPointText);
      } catch (Exception e) {
        _dslLogger.debug("MonitorServerImpl.checkPoint: no stream log yet: " + e.getMessage());
      }
    }
  }

  void setSystemRestart(boolean bSystemRestart) {
    _mcConfig.setSystemRestart(bSystemRestart);
    try {
      // If saving fails, the change still holds in memory for this run.
      _mcConfig.save();
    } catch (MonitorException me) {
      _dslLogger.error("MonitorServerImpl.setSystemRestart: " + me.getMessage());
    }
  }

  /** Puts the system and every running service into the new state (ReadWrite, ReadOnly, Admin). */
  void changeServerState(SystemState ssState) throws MonitorException {
    // Set before the services are told, so servers started later get the new state even if some
    // calls below fail.
    _sSystemState = ssState.getSystemState();
    _dslLogger.info("MonitorServerImpl.changeServerState: " + _sSystemState);
    // Every service is tried; only the first failure is thrown, at the end.
    MonitorException meFirst = null;
    for (String sName : _mcConfig.getServerNames()) {
      ControledServer cs = _mcConfig.getServer(sName);
      DSService ds = cs.getRMIHandle();
      if (ds == null) {
        continue;
      }
      try {
        ds.changeState(SERVICE_PASSWORD, new ServiceStatus(sName, cs.getServiceState(), _sSystemState));
      } catch (Exception e) {
        _dslLogger.error("MonitorServerImpl.changeServerState: " + sName + " failed: " + e.getMessage());
        if (meFirst == null) {
          meFirst = new MonitorException("changing the state of " + sName + " failed", e);
        }
      }
    }
    if (meFirst != null) {
      throw meFirst;
    }
  }

  /** The state of the system and of each server; with bAnswer each service is asked itself. */
  SystemState getSystemStatus(boolean bAnswer) {
    SystemState ss = new SystemState(_sSystemState);
    ss.setSystemRestart(_mcConfig.getSystemRestart());
    ss.setRMIPort(_mcConfig.getRMIPortNumber());
    ss.setLoggingLevel(_mcConfig.getLoggingLevel());
    ss.setStartTime(_dStart);
    ss.setPhase(_sPhase);
    // All server and handle names known from the configuration, to tell external exports apart.
    Set<String> sNames = new HashSet<String>();
    for (String sName : _mcConfig.getServerNames()) {
      ControledServer cs = _mcConfig.getServer(sName);
      String sHandle = handleName(cs);
      if (sHandle != null) {
        sNames.add(sHandle);
      }
      sNames.add(sName);
      ServiceStatus ssServer = new ServiceStatus(sName, cs.getServiceState(), _sSystemState);
      DSService ds = cs.getRMIHandle();
      if (bAnswer && ds != null) {
        try {
          ServiceStatus ssAnswer = ds.statusService(SERVICE_PASSWORD);
          ssServer = new ServiceStatus(sName, ssAnswer.getServiceState(), ssAnswer.getServiceSystemState());
        } catch (Exception e) {
          // A service that does not answer is reported dead, without changing the server's stored
          // state.
          ssServer = new ServiceStatus(sName, STATE_DEAD, _sSystemState);
        }
      }
      if (cs.getHost() != null) {
        ssServer.setOnBox(false);
        ssServer.setServiceHostName(cs.getHost());
      }
      // Any server whose name starts with "tomcat" counts.
      if (sName.startsWith("tomcat") && isAlive(sName)) {
        ss.setTomcatRunning(true);
      }
      ss.addSubcomponent(ssServer);
    }
    List<String> lHandles;
    synchronized (_mHandles) {
      lHandles = new ArrayList<String>(_mHandles.keySet());
    }
    Set<String> sExternal = new HashSet<String>();
    for (String sKey : lHandles) {
      // Keys have the form name#type; lastIndexOf keeps a '#' inside the name, so "DSServer#1"
      // gives "DSServer".
      String sName = sKey.substring(0, sKey.lastIndexOf('#'));
      // The monitor's own handles are left out, and each external name is listed once even when it
      // has several types.
      if (!sNames.contains(sName) && !sName.equals("monitor") && sExternal.add(sName)) {
        ss.addSubcomponent(new ServiceStatus(sName, STATE_RUNNING, STARTED_EXTERNAL));
      }
    }
    ss.setHandleMap(lHandles.toArray(new String[lHandles.size()]));
    return ss;
  }

  /** Gives the next instance number of a service type, counting the first instance as 1. */
  synchronized int requestServiceTypeCount(String sServiceType) {
    Integer iCount = _htTypeCounts.get(sServiceType);
    int iNext;
    if (iCount != null) {
      iNext = iCount.intValue() + 1;
    } else {
      // "monitor" always counts as existing, so its first request gives 2. Handles are consulted
      // only on the first request for a type; after that, the stored number goes up by one.
      boolean bExists = sServiceType.equals("monitor");
      synchronized (_mHandles) {
        for (String sKey : _mHandles.keySet()) {
          bExists |= sKey.startsWith(sServiceType + "#");
        }
      }
      iNext = bExists ? 2 : 1;
    }
    _htTypeCounts.put(sServiceType, Integer.valueOf(iNext));
    return iNext;
  }

  void resetRestartCount() {
    synchronized (this) {
      _iRestartCount = 0;
    }
  }

  /** Whether the license holds the module. */
  boolean dsLicenseCheck(long lLicenseCode) {
    try {
      return DSLicense.getLicense().isLicensed(lLicenseCode);
    } catch (Exception e) {
      _dslLogger.error("MonitorServerImpl.dsLicenseCheck: " + e.getMessage());
      return false;
    }
  }

  // ------------------------------------------------------------------ handles

  private static String key(String sName, int iType) {
    return sName + "#" + iType;
  }

  /** Keeps the handle a service exported, and wakes those waiting for it. */
  boolean exportService(String sName, int iType, Remote rHandle) {
    _dslLogger.debug("MonitorServerImpl.exportService: " + sName + " " + iType);
    synchronized (_mHandles) {
      // A new export under the same name and type replaces the old handle.
      _mHandles.put(key(sName, iType), rHandle);
      // Wakes finishStartup and connectService, which wait on _mHandles.
      _mHandles.notifyAll();
    }
    if (_mceEngine != null) {
      _mceEngine.addService(new DSConnectRW(sName, iType, rHandle));
    }
    return true;
  }

  /** The handle of a service, waiting a while for it to be exported; null if it was not. */
  Remote connectService(String sName, int iType) {
    // Waits up to max(retries, 1) * 1000 ms; for example, 3 retries give 3000 ms.
    long lEnd = System.currentTimeMillis() + Math.max(_mcConfig.getRetryNumber(), 1) * 1000L;
    synchronized (_mHandles) {
      Remote r = _mHandles.get(key(sName, iType));
      while (r == null && System.currentTimeMillis() < lEnd) {
        try {
          // At least 1 ms, because wait(0) would wait without end.
          _mHandles.wait(Math.max(lEnd - System.currentTimeMillis(), 1));
        } catch (InterruptedException ie) {
          break;
        }
        r = _mHandles.get(key(sName, iType));
      }
      // The primary is asked only after the local wait, and outside the lock, so its remote call
      // does not hold up exports.
      if (r != null || _mceEngine == null) {
        return r;
      }
    }
    try {
      return _mceEngine.connect(sName, iType);
    } catch (Exception e) {
      _dslLogger.warn("MonitorServerImpl.connectService: the primary monitor has no " + sName + ": " + e.getMessage());
      return null;
    }
  }

  /** Forgets every handle of the service, under both its names. */
  void removeServiceAddresses(String sService, String sServiceName) throws MonitorException {
    removeHandles(sService, sServiceName);
    if (_mceEngine != null) {
      try {
        _mceEngine.removeServiceAddresses(sService, sServiceName);
      } catch (java.rmi.RemoteException re) {
        // The local handles are already gone when the primary fails.
        throw new MonitorException("the primary monitor did not remove " + sService, re);
      }
    }
  }

  private void removeHandles(String sService, String sServiceName) {
    synchronized (_mHandles) {
      _mHandles.keySet().removeIf(sKey -> {
        String sName = sKey.substring(0, sKey.lastIndexOf('#'));
        return sName.equals(sService) || sName.equals(sServiceName);
      });
    }
  }

  private static void mySleep(int iTime) {
    // A zero or negative time does not sleep.
    if (iTime <= 0) {
      return;
    }
    try {
      Thread.sleep(iTime);
    } catch (InterruptedException e) {
      // The interrupt flag is restored, so callers can still see the interrupt.
      Thread.currentThread().interrupt();
    }
  }
}
