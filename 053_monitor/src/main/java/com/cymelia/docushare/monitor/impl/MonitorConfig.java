/*
 * Keeps one configuration per process in a static field, created only by getConfig or initConfig,
 * never by the caller. load() parses the XML through JDOMUtil into fields, keeping a default
 * wherever an element is missing or blank; save() rebuilds the whole document from those fields
 * and writes it over the file. Servers and templates go through readServer/writeServer and
 * readTemplate/writeTemplate, where element(), value() and set() map each setting name to a
 * capitalized child element. Servers and templates sit in name-keyed, insertion-ordered maps, so a
 * save keeps their order and the start and stop sequences refer to them by name.
 */
package com.cymelia.docushare.monitor.impl;

import com.cymelia.docushare.impl.util.DSHostID;
import com.cymelia.docushare.impl.util.DSLevel;
import com.cymelia.docushare.monitor.MonitorException;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

/**
 * The configuration of the monitor, read from and saved to config/Monitor.xml: logging, the RMI
 * registry, the restart policy, the servers the monitor controls (with their commands for each
 * platform), the server templates and the order in which the servers are started and stopped.
 * One configuration is held per process; getConfig(String) loads another file in its place.
 *
 * <pre>
 * &lt;Monitor&gt;
 *   &lt;RMIServer&gt;localhost&lt;/RMIServer&gt; &lt;RMIPortNumber&gt;1099&lt;/RMIPortNumber&gt; ...
 *   &lt;ServiceStatus name="smbscan" enabled="false"/&gt;
 *   &lt;StartSequence&gt;&lt;Server&gt;DSServer&lt;/Server&gt;&lt;/StartSequence&gt;
 *   &lt;StopSequence&gt;&lt;Server&gt;DSServer&lt;/Server&gt;&lt;/StopSequence&gt;
 *   &lt;Server&gt;
 *     &lt;Name&gt;DSServer&lt;/Name&gt; &lt;Type&gt;java&lt;/Type&gt; &lt;MonitorStart&gt;true&lt;/MonitorStart&gt; ...
 *     &lt;Commands&gt;&lt;Platform&gt;all&lt;/Platform&gt; &lt;StartClass&gt;...&lt;/StartClass&gt;
 *       &lt;StartJVMParams&gt;...&lt;/StartJVMParams&gt;&lt;/Commands&gt;
 *     &lt;Env&gt;&lt;Name&gt;...&lt;/Name&gt;&lt;Value&gt;...&lt;/Value&gt;&lt;/Env&gt;
 *     &lt;Embedded&gt;&lt;Name&gt;...&lt;/Name&gt;&lt;/Embedded&gt;
 *   &lt;/Server&gt;
 *   &lt;Template&gt;&lt;Name&gt;...&lt;/Name&gt; ...&lt;/Template&gt;
 * &lt;/Monitor&gt;
 * </pre>
 * Each setting of a server is an element of its own, one to a line, as the patch programs that
 * edit Monitor.xml line by line (MonitorTCHeadless) expect; an attribute of the same name
 * (lower-case first letter) is read too.
 */
public class MonitorConfig {

  /** The type number of a primary monitor. */
  public static final int PRIMARY_MONITOR = 0;
  /** The type number of a secondary monitor, which reports to a primary one. */
  public static final int SECONDARY_MONITOR = 1;
  /** DSServer runs inside the web application. */
  public static final int DSSERVER_IN_PROCESS = 0;
  /** DSServer runs as its own process, started by the monitor. */
  public static final int DSSERVER_SEPARATE = 1;
  /** Scan types: FTP scanning only, SMB scanning only, both. */
  public static final int SCAN_FTP = 0;
  public static final int SCAN_SMB = 1;
  /**
   * SCAN_BOTH is also the default scan type when the file gives none.
   */
  public static final int SCAN_BOTH = 2;

  /**
   * Written as the root by save(); load() takes the root element whatever its name.
   */
  private static final String ROOT = "Monitor";
  /**
   * Warnings from save() and getHostID(), and the level change made by iconfigurableUpdated, are
   * logged here.
   */
  private static Logger _dslLogger = Logger.getLogger(MonitorConfig.class);

  /** The configuration of this process. */
  private static MonitorConfig _mcConfig = null;

  /**
   * Absolute path of the backing file, or null for a configuration held in memory only, in which
   * case save() writes nothing and returns false.
   */
  private String _sConfigFile = null;
  private String _sConfigDir = null;
  private String _sLogDir = null;
  private String _sHostID = null;
  private String _sLicenseKey = null;
  /**
   * These initial values are the defaults: load() passes most of them as fallbacks, so a file
   * without an element keeps the value shown.
   */
  private DSLevel _dslLoggingLevel = DSLevel.INFO;
  private String _sLoggingMaxFileSize = "1MB";
  private int _iLoggingMaxBackupIndex = 5;
  private boolean _bDebug = false;
  private String _sPlatform = null;
  private String _sRMIServer = "localhost";
  /**
   * Held as a string, both when read from the file and when written back.
   */
  private String _sRMIPortNumber = "1099";
  private String _sRMIServerName = null;
  private int _iMonitorType = PRIMARY_MONITOR;
  private String _sPrimaryRMIHost = null;
  private String _sPrimaryRMIPort = "1099";
  private boolean _bSystemRestart = true;
  /**
   * Three restarts allowed unless RestartNumber gives another number.
   */
  private int _iRestartNumber = 3;
  private int _iRetryNumber = 5;
  /**
   * Any number other than DSSERVER_IN_PROCESS counts as a separate process in
   * getDSServerInProcess().
   */
  private int _iDSServerType = DSSERVER_SEPARATE;
  private String _sPIDQueryTool = null;
  private boolean _bUpgradeConfig = false;
  private int _iScanType = SCAN_BOTH;
  /** Services switched on or off by name (smbscan, ftpscan, sparrow); absent means on. */
  private Map<String, Boolean> _mServiceStatus = new LinkedHashMap<String, Boolean>();
  /**
   * Empty arrays rather than null, so save() can write an empty sequence before load() or
   * setDefaults() fills them.
   */
  private String[] _sStartSequence = new String[0];
  private String[] _sStopSequence = new String[0];
  /**
   * Keyed by server name; a second server with an existing name replaces the first but keeps its
   * place in the order.
   */
  private Map<String, ControledServer> _mServers = new LinkedHashMap<String, ControledServer>();
  /**
   * Kept apart from the servers, so the same name may appear as both a server and a template.
   */
  private Map<String, ControledServerTemplate> _mTemplates =
    new LinkedHashMap<String, ControledServerTemplate>();

  /**
   * Private, so configurations come only from getConfig and initConfig.
   */
  private MonitorConfig() {
  }

  /** The configuration of this process, loaded from the Monitor.xml found by DSUtil on first use. */
  public static synchronized MonitorConfig getConfig() throws MonitorException {
    // Only the first call looks up the file location; later calls return the held configuration,
    // even one loaded from another file.
    if (_mcConfig == null) {
      try {
        return getConfig(com.cymelia.docushare.impl.util.DSUtil.getConfigLocation(
          "com.cymelia.docushare.monitor.config", "Monitor.xml"));
      } catch (com.cymelia.docushare.DSException dse) {
        // The DSException from the location lookup is rethrown as a MonitorException with the same
        // message.
        throw new MonitorException(dse.getMessage(), dse);
      }
    }
    return _mcConfig;
  }

  /** The configuration read from the given file; the file is read again if another one was held. */
  public static synchronized MonitorConfig getConfig(String sConfigFile) throws MonitorException {
    if (sConfigFile == null) {
      throw new MonitorException("no monitor configuration file given");
    }
    // Paths are compared as absolute path strings, so a relative and an absolute name that resolve
    // to the same string count as the same file.
    String sPath = new File(sConfigFile).getAbsolutePath();
    // Same file as the one held: it is not read again, so edits made to it on disk are not picked
    // up here.
    if (_mcConfig != null && sPath.equals(_mcConfig._sConfigFile)) {
      return _mcConfig;
    }
    // Kept so that a failed load leaves the configuration held before it in place.
    MonitorConfig mcPrevious = _mcConfig;
    MonitorConfig mcConfig = new MonitorConfig();
    mcConfig._sConfigFile = sPath;
    // held while loading: each ControledServer built asks for the configuration of the process
    _mcConfig = mcConfig;
    try {
      mcConfig.load();
    } catch (MonitorException me) {
      // Restores the previous configuration, which may be null, before the error reaches the
      // caller.
      _mcConfig = mcPrevious;
      throw me;
    }
    return _mcConfig;
  }

  /** A default configuration held in memory only; save() has no file to write to. */
  public static synchronized MonitorConfig initConfig() throws MonitorException {
    // Replaces the held configuration with one that has no file, so a later save() only logs a
    // warning.
    _mcConfig = new MonitorConfig();
    _mcConfig.setDefaults();
    return _mcConfig;
  }

  /** A default configuration, written at once to the given file. */
  public static synchronized MonitorConfig initConfig(String sConfigFile) throws MonitorException {
    MonitorConfig mcConfig = new MonitorConfig();
    mcConfig._sConfigFile = new File(sConfigFile).getAbsolutePath();
    // As in getConfig(String), the new configuration is held before setDefaults builds its
    // ControledServer.
    _mcConfig = mcConfig;
    mcConfig.setDefaults();
    // The file is written before returning; a write failure comes out as a MonitorException.
    mcConfig.save();
    return _mcConfig;
  }

  /**
   * The plainest working setup: the core server as its own java process, started with the class
   * path of the monitor, and registered under its own name.
   */
  private void setDefaults() {
    ControledServer cs = new ControledServer();
    cs.setServerName("DSServer");
    cs.setServerType(ControledServer.JAVA_SERVER);
    cs.setRMIHandleName("DSServer");
    cs.setMonitorControl(true);
    cs.setMonitorStart(true);
    cs.setMonitorStop(true);
    cs.setMonitorStatus(true);
    cs.setCanRestart(true);
    cs.setMustExist(true);
    // Allows up to 60 RMI retries for DSServer, where a server read from a file without
    // rmiRetryMax gets 0.
    cs.setRMIRetryMax(60);
    cs.setDelayAfter(2000);
    cs.setStartWait(5000);
    cs.setStartSequenceNumber(1);
    cs.setStopSequenceNumber(1);
    ServerCommands sc = new ServerCommands();
    sc.setPlatform(ControledServer.PLATFORM_ALL);
    sc.setStart("java");
    sc.setStartClass("com.cymelia.docushare.impl.server.BackendServerImpl");
    // The JVM parameters carry the ControledServer constants DOCUSHARE_HOME, RMI_HOST and RMI_PORT
    // as written, not resolved values.
    sc.setStartJVMParams("-Dcom.cymelia.docushare.install=" + ControledServer.DOCUSHARE_HOME
      + " -Dcom.cymelia.docushare.rmi.host=" + ControledServer.RMI_HOST
      + " -Dcom.cymelia.docushare.rmi.port=" + ControledServer.RMI_PORT);
    cs.addServerCommand(sc);
    addServer(cs);
    // DSServer is the only server in both sequences, matching its start and stop sequence numbers
    // of 1.
    _sStartSequence = new String[] { "DSServer" };
    _sStopSequence = new String[] { "DSServer" };
  }

  // ------------------------------------------------------------------ reading and writing

  private void load() throws MonitorException {
    File fConfig = new File(_sConfigFile);
    // A missing path, or a directory, fails here before any parsing.
    if (!fConfig.isFile()) {
      throw new MonitorException("monitor configuration " + _sConfigFile + " does not exist");
    }
    Element eRoot;
    try {
      // Any parse error is wrapped in a MonitorException that names the file.
      eRoot = JDOMUtil.jdomParse(fConfig).getRootElement();
    } catch (Exception e) {
      throw new MonitorException("unable to read the monitor configuration " + _sConfigFile, e);
    }
    // Settings with a null default, such as ConfigDir, stay null when their element is missing or
    // blank.
    _sConfigDir = text(eRoot, "ConfigDir", null);
    _sLogDir = text(eRoot, "LogDir", null);
    _sHostID = text(eRoot, "HostID", null);
    _sLicenseKey = text(eRoot, "LicenseKey", null);
    // A missing or unknown level name gives INFO.
    _dslLoggingLevel = DSLevel.toDSLevel(text(eRoot, "LoggingLevel", null), DSLevel.INFO);
    _sLoggingMaxFileSize = text(eRoot, "LoggingMaxFileSize", _sLoggingMaxFileSize);
    // A non-numeric value keeps the default; for example, "five" leaves the index at 5.
    _iLoggingMaxBackupIndex = number(text(eRoot, "LoggingMaxBackupIndex", null), _iLoggingMaxBackupIndex);
    // parseBoolean is true only for "true", in any case, so "yes" or "1" reads as false.
    _bDebug = Boolean.parseBoolean(text(eRoot, "Debug", "false"));
    _sPlatform = text(eRoot, "Platform", null);
    _sRMIServer = text(eRoot, "RMIServer", _sRMIServer);
    _sRMIPortNumber = text(eRoot, "RMIPortNumber", _sRMIPortNumber);
    _sRMIServerName = text(eRoot, "RMIServerName", null);
    // Only "secondary", in any case, makes a secondary monitor; a missing or other value gives
    // primary.
    _iMonitorType = "secondary".equalsIgnoreCase(text(eRoot, "MonitorType", null))
      ? SECONDARY_MONITOR : PRIMARY_MONITOR;
    _sPrimaryRMIHost = text(eRoot, "PrimaryRMIHost", null);
    _sPrimaryRMIPort = text(eRoot, "PrimaryRMIPort", _sPrimaryRMIPort);
    // Absent means true, but any text other than "true" switches restarts off.
    _bSystemRestart = Boolean.parseBoolean(text(eRoot, "SystemRestart", "true"));
    _iRestartNumber = number(text(eRoot, "RestartNumber", null), _iRestartNumber);
    _iRetryNumber = number(text(eRoot, "RetryNumber", null), _iRetryNumber);
    _iDSServerType = number(text(eRoot, "DSServerType", null), _iDSServerType);
    _sPIDQueryTool = text(eRoot, "PIDQueryTool", null);
    _bUpgradeConfig = Boolean.parseBoolean(text(eRoot, "UpgradeConfig", "false"));
    _iScanType = number(text(eRoot, "ScanType", null), _iScanType);
    // An entry without an enabled attribute counts as switched off, since Boolean.valueOf(null) is
    // false.
    for (Object o : eRoot.getChildren("ServiceStatus")) {
      Element e = (Element) o;
      _mServiceStatus.put(e.getAttributeValue("name"),
        Boolean.valueOf(e.getAttributeValue("enabled")));
    }
    // A missing sequence element gives an empty array, not null.
    _sStartSequence = sequence(eRoot.getChild("StartSequence"));
    _sStopSequence = sequence(eRoot.getChild("StopSequence"));
    // Servers with the same name: the one listed last wins.
    for (Object o : eRoot.getChildren("Server")) {
      addServer(readServer((Element) o));
    }
    for (Object o : eRoot.getChildren("Template")) {
      ControledServerTemplate cst = readTemplate((Element) o);
      // Templates are keyed by their name the same way, and the last duplicate wins.
      _mTemplates.put(cst.getServerName(), cst);
    }
  }

  /** Writes the configuration to its file; false when it is held in memory only. */
  public synchronized boolean save() throws MonitorException {
    if (_sConfigFile == null) {
      _dslLogger.warn("MonitorConfig.save: no configuration file, the settings are kept in memory only");
      return false;
    }
    // The document is built from scratch, so elements or comments in the old file that this class
    // does not know are lost on save.
    Element eRoot = new Element(ROOT);
    add(eRoot, "ConfigDir", _sConfigDir);
    add(eRoot, "LogDir", _sLogDir);
    // Writes the stored field, not getHostID(), so the host id of this machine is not written when
    // none was set.
    add(eRoot, "HostID", _sHostID);
    add(eRoot, "LicenseKey", _sLicenseKey);
    // Written as the level's string and read back by toDSLevel in load().
    add(eRoot, "LoggingLevel", _dslLoggingLevel.toString());
    add(eRoot, "LoggingMaxFileSize", _sLoggingMaxFileSize);
    add(eRoot, "LoggingMaxBackupIndex", Integer.toString(_iLoggingMaxBackupIndex));
    add(eRoot, "Debug", Boolean.toString(_bDebug));
    add(eRoot, "Platform", _sPlatform);
    add(eRoot, "RMIServer", _sRMIServer);
    add(eRoot, "RMIPortNumber", _sRMIPortNumber);
    add(eRoot, "RMIServerName", _sRMIServerName);
    // Written as the label "primary" or "secondary", which is what load() compares against.
    add(eRoot, "MonitorType", monitorType(_iMonitorType));
    add(eRoot, "PrimaryRMIHost", _sPrimaryRMIHost);
    add(eRoot, "PrimaryRMIPort", _sPrimaryRMIPort);
    add(eRoot, "SystemRestart", Boolean.toString(_bSystemRestart));
    add(eRoot, "RestartNumber", Integer.toString(_iRestartNumber));
    add(eRoot, "RetryNumber", Integer.toString(_iRetryNumber));
    add(eRoot, "DSServerType", Integer.toString(_iDSServerType));
    add(eRoot, "PIDQueryTool", _sPIDQueryTool);
    add(eRoot, "UpgradeConfig", Boolean.toString(_bUpgradeConfig));
    add(eRoot, "ScanType", Integer.toString(_iScanType));
    // Unlike the other settings, service switches are written as attributes, which is how load()
    // reads them.
    for (Map.Entry<String, Boolean> me : _mServiceStatus.entrySet()) {
      eRoot.addContent(new Element("ServiceStatus").setAttribute("name", me.getKey())
        .setAttribute("enabled", me.getValue().toString()));
    }
    eRoot.addContent(sequence("StartSequence", _sStartSequence));
    eRoot.addContent(sequence("StopSequence", _sStopSequence));
    // Servers and templates are written in the order they were added.
    for (ControledServer cs : _mServers.values()) {
      eRoot.addContent(writeServer(cs));
    }
    for (ControledServerTemplate cst : _mTemplates.values()) {
      eRoot.addContent(writeTemplate(cst));
    }
    try {
      File fParent = new File(_sConfigFile).getParentFile();
      // Creates any missing parent directories before writing.
      if (fParent != null && !fParent.exists()) {
        fParent.mkdirs();
      }
      JDOMUtil.jdomToFile(new Document(eRoot), _sConfigFile, true);
      return true;
    } catch (Exception e) {
      throw new MonitorException("unable to write the monitor configuration " + _sConfigFile, e);
    }
  }

  /**
   * Each setting is read as a child element first, then as an attribute; missing numbers give 0
   * except instance, which gives 1, and missing flags give false.
   */
  private static ControledServer readServer(Element e) {
    ControledServer cs = new ControledServer();
    cs.setServerName(value(e, "name"));
    // A missing or unrecognised type gives UNKNOWN_SERVER.
    cs.setServerType(serverType(value(e, "type")));
    cs.setHost(value(e, "host"));
    cs.setWaitForHost(flag(e, "waitForHost"));
    cs.setRMIHandleName(value(e, "rmiHandle"));
    cs.setRMIHandleKey(value(e, "rmiHandleKey"));
    cs.setUseRMIHandleKey(flag(e, "useRMIHandleKey"));
    cs.setRMIRetryMax(number(value(e, "rmiRetryMax"), 0));
    cs.setDelayBefore(number(value(e, "delayBefore"), 0));
    cs.setDelayAfter(number(value(e, "delayAfter"), 0));
    cs.setStartWait(number(value(e, "startWait"), 0));
    cs.setStartSequenceNumber(number(value(e, "startSequence"), 0));
    cs.setStopSequenceNumber(number(value(e, "stopSequence"), 0));
    cs.setInstance(number(value(e, "instance"), 1));
    cs.setFromTemplate(flag(e, "fromTemplate"));
    cs.setCanRestart(flag(e, "canRestart"));
    cs.setCanReload(flag(e, "canReload"));
    cs.setMustExist(flag(e, "mustExist"));
    cs.setMonitorControl(flag(e, "monitorControl"));
    cs.setMonitorStart(flag(e, "monitorStart"));
    cs.setMonitorStop(flag(e, "monitorStop"));
    cs.setMonitorStatus(flag(e, "monitorStatus"));
    cs.setNeedsPolicyFile(flag(e, "needsPolicyFile"));
    cs.setNeedsCredential(flag(e, "needsCredential"));
    for (Object o : e.getChildren("Commands")) {
      Element ec = (Element) o;
      ServerCommands sc = new ServerCommands();
      // A Commands block with neither a Platform element nor a platform attribute applies to every
      // platform.
      sc.setPlatform(attribute(ec, "platform", ControledServer.PLATFORM_ALL));
      sc.setStart(value(ec, "start"));
      sc.setStop(value(ec, "stop"));
      sc.setStartDir(value(ec, "startDir"));
      sc.setStopDir(value(ec, "stopDir"));
      sc.setStartClass(value(ec, "startClass"));
      sc.setStartClassPath(value(ec, "startClassPath"));
      sc.setStartPreClassPath(value(ec, "startPreClassPath"));
      sc.setStartPostClassPath(value(ec, "startPostClassPath"));
      sc.setStartJVMParams(value(ec, "startJVMParams"));
      sc.setJVMVendor(value(ec, "jvmVendor"));
      sc.setStartParams(value(ec, "startParams"));
      sc.setStopClass(value(ec, "stopClass"));
      sc.setStopClassPath(value(ec, "stopClassPath"));
      sc.setStopJVMParams(value(ec, "stopJVMParams"));
      sc.setStopParams(value(ec, "stopParams"));
      sc.setDSBUStartPreClassPath(value(ec, "dsbuStartPreClassPath"));
      sc.setDSBUStartPostClassPath(value(ec, "dsbuStartPostClassPath"));
      sc.setDSBUStopPreClassPath(value(ec, "dsbuStopPreClassPath"));
      sc.setDSBUStopPostClassPath(value(ec, "dsbuStopPostClassPath"));
      cs.addServerCommand(sc);
    }
    // Each Env entry adds one name and value pair, in file order.
    for (Object o : e.getChildren("Env")) {
      Element ee = (Element) o;
      cs.addServerEnv(value(ee, "name"), value(ee, "value"));
    }
    // Only the Name of each Embedded entry is kept.
    for (Object o : e.getChildren("Embedded")) {
      cs.addEmbeddedService(value((Element) o, "name"));
    }
    return cs;
  }

  /**
   * Null strings are left out, while every flag is written as "true" or "false"; the element names
   * match what readServer reads back.
   */
  private static Element writeServer(ControledServer cs) {
    Element e = new Element("Server");
    set(e, "name", cs.getServerName());
    set(e, "type", serverType(cs.getServerType()));
    set(e, "host", cs.getHost());
    set(e, "waitForHost", cs.getWaitForHost());
    set(e, "rmiHandle", cs.getRMIHandleName());
    set(e, "rmiHandleKey", cs.getRMIHandleKey());
    set(e, "useRMIHandleKey", cs.getUseRMIHandleKey());
    set(e, "rmiRetryMax", Integer.toString(cs.getRMIRetryMax()));
    set(e, "delayBefore", Integer.toString(cs.getDelayBefore()));
    set(e, "delayAfter", Integer.toString(cs.getDelayAfter()));
    set(e, "startWait", Integer.toString(cs.getStartWait()));
    set(e, "startSequence", Integer.toString(cs.getStartSequenceNumber()));
    set(e, "stopSequence", Integer.toString(cs.getStopSequenceNumber()));
    set(e, "instance", Integer.toString(cs.getInstance()));
    set(e, "fromTemplate", cs.getFromTemplate());
    set(e, "canRestart", cs.getCanRestart());
    set(e, "canReload", cs.getCanReload());
    set(e, "mustExist", cs.getMustExist());
    set(e, "monitorControl", cs.getMonitorControl());
    set(e, "monitorStart", cs.getMonitorStart());
    set(e, "monitorStop", cs.getMonitorStop());
    set(e, "monitorStatus", cs.getMonitorStatus());
    set(e, "needsPolicyFile", cs.getNeedsPolicyFile());
    set(e, "needsCredential", cs.getNeedsCredential());
    // Iterates a Hashtable, so the Commands blocks may come out in a different order from the one
    // they were read in.
    Hashtable<Object, ServerCommands> htCommands = cs.getServerCommands();
    if (htCommands != null) {
      for (ServerCommands sc : htCommands.values()) {
        Element ec = new Element("Commands");
        set(ec, "platform", sc.getPlatform());
        set(ec, "start", sc.getStart());
        set(ec, "stop", sc.getStop());
        set(ec, "startDir", sc.getStartDir());
        set(ec, "stopDir", sc.getStopDir());
        set(ec, "startClass", sc.getStartClass());
        set(ec, "startClassPath", sc.getStartClassPath());
        set(ec, "startPreClassPath", sc.getStartPreClassPath());
        set(ec, "startPostClassPath", sc.getStartPostClassPath());
        set(ec, "startJVMParams", sc.getStartJVMParams());
        set(ec, "jvmVendor", sc.getJVMVendor());
        set(ec, "startParams", sc.getStartParams());
        set(ec, "stopClass", sc.getStopClass());
        set(ec, "stopClassPath", sc.getStopClassPath());
        set(ec, "stopJVMParams", sc.getStopJVMParams());
        set(ec, "stopParams", sc.getStopParams());
        set(ec, "dsbuStartPreClassPath", sc.getDSBUStartPreClassPath());
        set(ec, "dsbuStartPostClassPath", sc.getDSBUStartPostClassPath());
        set(ec, "dsbuStopPreClassPath", sc.getDSBUStopPreClassPath());
        set(ec, "dsbuStopPostClassPath", sc.getDSBUStopPostClassPath());
        e.addContent(ec);
      }
    }
    Vector<ServerEnvElem> vEnv = cs.getServerEnv();
    if (vEnv != null) {
      for (ServerEnvElem see : vEnv) {
        Element ee = new Element("Env");
        set(ee, "name", see.getEnvName());
        set(ee, "value", see.getEnvValue());
        e.addContent(ee);
      }
    }
    // Only the names of embedded services are written, which is all readServer reads back.
    Hashtable<String, String> htEmbedded = cs.getEmbeddedServices();
    if (htEmbedded != null) {
      for (String sName : htEmbedded.keySet()) {
        e.addContent(new Element("Embedded").addContent(new Element("Name").setText(sName)));
      }
    }
    return e;
  }

  /**
   * A template carries only the timing and flag settings: no type, host, RMI handle or commands.
   */
  private static ControledServerTemplate readTemplate(Element e) {
    ControledServerTemplate cst = new ControledServerTemplate();
    cst.setServerName(value(e, "name"));
    cst.setRMIRetryMax(number(value(e, "rmiRetryMax"), 0));
    cst.setDelayBefore(number(value(e, "delayBefore"), 0));
    cst.setDelayAfter(number(value(e, "delayAfter"), 0));
    cst.setStartWait(number(value(e, "startWait"), 0));
    cst.setCanRestart(flag(e, "canRestart"));
    cst.setCanReload(flag(e, "canReload"));
    cst.setMustExist(flag(e, "mustExist"));
    cst.setMonitorControl(flag(e, "monitorControl"));
    cst.setMonitorStart(flag(e, "monitorStart"));
    cst.setMonitorStop(flag(e, "monitorStop"));
    cst.setMonitorStatus(flag(e, "monitorStatus"));
    cst.setNeedsPolicyFile(flag(e, "needsPolicyFile"));
    cst.setNeedsCredential(flag(e, "needsCredential"));
    return cst;
  }

  private static Element writeTemplate(ControledServerTemplate cst) {
    Element e = new Element("Template");
    set(e, "name", cst.getServerName());
    set(e, "rmiRetryMax", Integer.toString(cst.getRMIRetryMax()));
    set(e, "delayBefore", Integer.toString(cst.getDelayBefore()));
    set(e, "delayAfter", Integer.toString(cst.getDelayAfter()));
    set(e, "startWait", Integer.toString(cst.getStartWait()));
    set(e, "canRestart", cst.getCanRestart());
    set(e, "canReload", cst.getCanReload());
    set(e, "mustExist", cst.getMustExist());
    set(e, "monitorControl", cst.getMonitorControl());
    set(e, "monitorStart", cst.getMonitorStart());
    set(e, "monitorStop", cst.getMonitorStop());
    set(e, "monitorStatus", cst.getMonitorStatus());
    set(e, "needsPolicyFile", cst.getNeedsPolicyFile());
    set(e, "needsCredential", cst.getNeedsCredential());
    return e;
  }

  /**
   * Text is trimmed, and blank text counts as missing, so a whitespace-only element gives the
   * default.
   */
  private static String text(Element eParent, String sName, String sDefault) {
    String sValue = eParent.getChildTextTrim(sName);
    return (sValue == null || sValue.length() == 0) ? sDefault : sValue;
  }

  /**
   * A null value writes no element at all, so load() falls back to its default for it.
   */
  private static void add(Element eParent, String sName, String sValue) {
    if (sValue != null) {
      eParent.addContent(new Element(sName).setText(sValue));
    }
  }

  /**
   * Falls back to sDefault only when neither an element nor an attribute exists; an empty element
   * gives "" instead.
   */
  private static String attribute(Element e, String sName, String sDefault) {
    String sValue = value(e, sName);
    return sValue == null ? sDefault : sValue;
  }

  /**
   * Absent counts as false.
   */
  private static boolean flag(Element e, String sName) {
    return Boolean.parseBoolean(value(e, sName));
  }

  /** A setting of a server is a child element named like it, capitalized (name: &lt;Name&gt;). */
  private static String element(String sName) {
    // For example, "rmiHandleKey" becomes "RmiHandleKey"; sName must not be empty.
    return Character.toUpperCase(sName.charAt(0)) + sName.substring(1);
  }

  /** The text of the setting's element, else an attribute of that name. */
  private static String value(Element e, String sName) {
    // Element text is trimmed, so " 5000 " gives "5000"; an attribute value is returned as it
    // stands.
    String sValue = e.getChildText(element(sName));
    return sValue != null ? sValue.trim() : e.getAttributeValue(sName);
  }

  /**
   * Writes only the element form, so a file that used attributes is rewritten with elements on the
   * next save.
   */
  private static void set(Element e, String sName, String sValue) {
    if (sValue != null) {
      e.addContent(new Element(element(sName)).setText(sValue));
    }
  }

  private static void set(Element e, String sName, boolean bValue) {
    set(e, sName, Boolean.toString(bValue));
  }

  /**
   * Trims before parsing; a number too large for an int, such as "99999999999", gives the default
   * like any other bad value.
   */
  private static int number(String sValue, int iDefault) {
    try {
      return sValue == null ? iDefault : Integer.parseInt(sValue.trim());
    } catch (NumberFormatException nfe) {
      return iDefault;
    }
  }

  /**
   * Keeps the order of the Server children; an empty Server element adds an empty name.
   */
  private static String[] sequence(Element e) {
    List<String> lNames = new ArrayList<String>();
    if (e != null) {
      for (Object o : e.getChildren("Server")) {
        lNames.add(((Element) o).getTextTrim());
      }
    }
    return lNames.toArray(new String[lNames.size()]);
  }

  private static Element sequence(String sName, String[] sNames) {
    Element e = new Element(sName);
    for (String s : sNames) {
      e.addContent(new Element("Server").setText(s));
    }
    return e;
  }

  private static int serverType(String sType) {
    // Matching ignores case; a null type matches nothing and falls through to UNKNOWN_SERVER.
    if (ControledServer.JAVA_SERVER_STR.equalsIgnoreCase(sType)) {
      return ControledServer.JAVA_SERVER;
    }
    if (ControledServer.COMMAND_LINE_SERVER_STR.equalsIgnoreCase(sType)) {
      return ControledServer.COMMAND_LINE_SERVER;
    }
    if (ControledServer.EMBEDDED_SERVER_STR.equalsIgnoreCase(sType)) {
      return ControledServer.EMBEDDED_SERVER;
    }
    return ControledServer.UNKNOWN_SERVER;
  }

  /**
   * The reverse of serverType(String); any number it does not list gives the unknown label.
   */
  private static String serverType(int iType) {
    switch (iType) {
      case ControledServer.JAVA_SERVER:
        return ControledServer.JAVA_SERVER_STR;
      case ControledServer.COMMAND_LINE_SERVER:
        return ControledServer.COMMAND_LINE_SERVER_STR;
      case ControledServer.EMBEDDED_SERVER:
        return ControledServer.EMBEDDED_SERVER_STR;
      default:
        return ControledServer.UNKNOWN_SERVER_STR;
    }
  }

  // ------------------------------------------------------------------ settings

  /** The absolute path of the file this configuration is read from and saved to. */
  public String getConfigFileLocation() {
    return _sConfigFile;
  }

  /** The install directory: the install property, else the parent of the configuration's folder. */
  public String getInstallDir() {
    // The install property wins; without it, the grandparent of the configuration file is used,
    // for example /x from /x/config/Monitor.xml.
    String sInstall = System.getProperty("com.cymelia.docushare.install");
    if (sInstall == null && _sConfigFile != null) {
      File fParent = new File(_sConfigFile).getParentFile();
      if (fParent != null && fParent.getParentFile() != null) {
        sInstall = fParent.getParentFile().getAbsolutePath();
      }
    }
    // A configuration without a file, and without the property, falls back to the absolute current
    // directory.
    return sInstall == null ? new File(".").getAbsolutePath() : sInstall;
  }

  public String getConfigDir() {
    // A ConfigDir from the file comes first, then the config property, then the install
    // directory's config folder.
    if (_sConfigDir != null) {
      return _sConfigDir;
    }
    String sConfig = System.getProperty("com.cymelia.docushare.config");
    return sConfig != null ? sConfig : getInstallDir() + File.separator + "config";
  }
  public void setConfigDir(String sConfigDir) {
    _sConfigDir = sConfigDir;
  }

  /** The log directory, or null when the default (install/logs) is used. */
  public String getLogDir() {
    return _sLogDir;
  }
  public void setLogDir(String sLogDir) {
    _sLogDir = sLogDir;
  }

  /** The host id kept in the configuration, else the one of this machine. */
  public String getHostID() {
    // Not cached: while no host id is stored, every call reads the machine's id again.
    if (_sHostID == null) {
      try {
        return new DSHostID().getHostID();
      } catch (Throwable t) {
        // When reading fails, the warning is logged and the stored value, null, is returned.
        _dslLogger.warn("MonitorConfig.getHostID: unable to read the host id: " + t.getMessage());
      }
    }
    return _sHostID;
  }

  public String getLicenseKey() {
    return _sLicenseKey;
  }
  public void setLicenseKey(String sLicenseKey) {
    _sLicenseKey = sLicenseKey;
  }

  public DSLevel getLoggingLevel() {
    return _dslLoggingLevel;
  }
  public void setLoggingLevel(Level lLevel) {
    // The log4j level is matched by its name; null gives INFO.
    _dslLoggingLevel = DSLevel.toDSLevel(lLevel == null ? null : lLevel.toString(), DSLevel.INFO);
  }
  /** Takes a level name such as "DEBUG"; an unknown name gives INFO. */
  public void setLoggingLevel(String sLevel) {
    _dslLoggingLevel = DSLevel.toDSLevel(sLevel, DSLevel.INFO);
  }

  public String getLoggingMaxFileSize() {
    return _sLoggingMaxFileSize;
  }
  public void setLoggingMaxFileSize(String sLoggingMaxFileSize) {
    _sLoggingMaxFileSize = sLoggingMaxFileSize;
  }
  public int getLoggingMaxBackupIndex() {
    return _iLoggingMaxBackupIndex;
  }
  public void setLoggingMaxBackupIndex(int iLoggingMaxBackupIndex) {
    _iLoggingMaxBackupIndex = iLoggingMaxBackupIndex;
  }

  /** Applies the settings changed through MonitorIConfigurableImpl to this process. */
  public void iconfigurableUpdated() {
    // Sets the level on the monitor's package logger, which log4j passes down to child loggers
    // that have no level of their own.
    Logger.getLogger("com.cymelia.docushare.monitor").setLevel(_dslLoggingLevel);
    _dslLogger.info("MonitorConfig.iconfigurableUpdated: logging level now " + _dslLoggingLevel);
  }

  public boolean getDebug() {
    return _bDebug;
  }

  /** The platform named in the configuration, else the one this process runs on. */
  public String getPlatform() {
    // A Platform element in the file overrides detection, which lets one file name the platform of
    // a machine.
    return _sPlatform != null ? _sPlatform : findPlatform();
  }

  /** The platform label of the operating system this process runs on. */
  public String findPlatform() {
    // os.name is lowercased and matched by prefix, for example "SunOS" gives Solaris; a missing
    // property gives "" and so the unknown platform.
    String sOS = System.getProperty("os.name", "").toLowerCase();
    if (sOS.startsWith("windows")) {
      return ControledServer.PLATFORM_WINDOWS;
    }
    if (sOS.startsWith("linux")) {
      return ControledServer.PLATFORM_LINUX;
    }
    if (sOS.startsWith("sunos") || sOS.startsWith("solaris")) {
      return ControledServer.PLATFORM_SOLARIS;
    }
    return ControledServer.PLATFORM_UNKNOWN;
  }

  public String getRMIServer() {
    return _sRMIServer;
  }
  public void setRMIServer(String sRMIServer) {
    _sRMIServer = sRMIServer;
  }
  public String getRMIPortNumber() {
    return _sRMIPortNumber;
  }
  public void setRMIPortNumber(String sRMIPortNumber) {
    _sRMIPortNumber = sRMIPortNumber;
  }
  /** A full RMI name to bind the monitor under, or null for //server:port/monitor.ops. */
  public String getRMIServerName() {
    return _sRMIServerName;
  }

  /** PRIMARY_MONITOR or SECONDARY_MONITOR. */
  public int monitorType() {
    return _iMonitorType;
  }
  /** The label of a monitor type number. */
  public String monitorType(int iMonitorType) {
    // Any number other than SECONDARY_MONITOR gives "primary".
    return iMonitorType == SECONDARY_MONITOR ? "secondary" : "primary";
  }
  public String getPrimaryRMIHost() {
    return _sPrimaryRMIHost;
  }
  public String getPrimaryRMIPort() {
    return _sPrimaryRMIPort;
  }

  /** Whether a failed server is restarted. */
  public boolean getSystemRestart() {
    return _bSystemRestart;
  }
  public void setSystemRestart(boolean bSystemRestart) {
    _bSystemRestart = bSystemRestart;
  }
  /** How many restarts are allowed in one restart window. */
  public int getRestartNumber() {
    return _iRestartNumber;
  }
  public void setRestartNumber(Integer iRestartNumber) {
    // The Integer is unboxed, so it must not be null.
    _iRestartNumber = iRestartNumber.intValue();
  }
  /** How many times a connection or a stream is tried again. */
  public int getRetryNumber() {
    return _iRetryNumber;
  }
  public void setRetryNumber(Integer iRetryNumber) {
    _iRetryNumber = iRetryNumber.intValue();
  }

  /** DSSERVER_IN_PROCESS or DSSERVER_SEPARATE. */
  public void setDSServerType(int iDSServerType) {
    _iDSServerType = iDSServerType;
  }
  /** Whether DSServer runs inside the web application, so the monitor does not start it. */
  public boolean getDSServerInProcess() {
    // True only for the exact value DSSERVER_IN_PROCESS.
    return _iDSServerType == DSSERVER_IN_PROCESS;
  }

  public String getPIDQueryTool() {
    return _sPIDQueryTool;
  }
  public void setPIDQueryTool(String sPIDQueryTool) {
    _sPIDQueryTool = sPIDQueryTool;
  }
  public boolean getUpgradeConfig() {
    return _bUpgradeConfig;
  }
  public void setUpgradeConfig(boolean bUpgradeConfig) {
    _bUpgradeConfig = bUpgradeConfig;
  }

  /**
   * Switches scanning on or off: with bScan, SCAN_FTP starts only ftpscan, SCAN_SMB only smbscan
   * and SCAN_BOTH both; without it neither is started.
   */
  public void setScanStatus(int iScanType, boolean bScan) {
    _iScanType = iScanType;
    // For example, SCAN_SMB with bScan true stores ftpscan false and smbscan true; bScan false
    // stores both false.
    _mServiceStatus.put("ftpscan", Boolean.valueOf(bScan && (iScanType == SCAN_FTP || iScanType == SCAN_BOTH)));
    _mServiceStatus.put("smbscan", Boolean.valueOf(bScan && (iScanType == SCAN_SMB || iScanType == SCAN_BOTH)));
  }
  /** Whether the scan server of that name ("smbscan", "ftpscan") is switched on. */
  public boolean getScanStatus(String sScanServer) {
    // Unlike isServiceEnabled, a scan server with no entry counts as off here.
    Boolean bStatus = _mServiceStatus.get(sScanServer);
    return bStatus != null && bStatus.booleanValue();
  }
  public int getScanType() {
    return _iScanType;
  }
  public boolean getSparrowStatus() {
    Boolean bStatus = _mServiceStatus.get("sparrow");
    return bStatus != null && bStatus.booleanValue();
  }
  public void setSparrowStatus(boolean bSparrow) {
    _mServiceStatus.put("sparrow", Boolean.valueOf(bSparrow));
  }
  /** Whether a server may be started: false when it was switched off by name, or when it is
   *  DSServer and DSServer runs inside the web application. */
  public boolean isServiceEnabled(String sServerName) {
    // Checked before the switches, so an entry enabling DSServer does not matter while it runs in
    // process.
    if ("DSServer".equals(sServerName) && getDSServerInProcess()) {
      return false;
    }
    Boolean bStatus = _mServiceStatus.get(sServerName);
    // A server with no entry counts as enabled, so only an explicit enabled="false" switches it
    // off.
    return bStatus == null || bStatus.booleanValue();
  }

  // ------------------------------------------------------------------ servers

  public String[] getStartSequence() {
    // Returns the held array, not a copy, so changing an element changes the configuration.
    return _sStartSequence;
  }
  public void setStartSequence(String[] sStartSequence) {
    _sStartSequence = sStartSequence;
  }
  public String[] getStopSequence() {
    return _sStopSequence;
  }
  public void setStopSequence(String[] sStopSequence) {
    _sStopSequence = sStopSequence;
  }

  /** The server of that name, or null. */
  public synchronized ControledServer getServer(String sServerName) {
    return _mServers.get(sServerName);
  }
  /** Adds a server, replacing one of the same name. */
  public synchronized void addServer(ControledServer cs) {
    // The key is the server's name at the time it is added; renaming the server afterwards does
    // not move it.
    _mServers.put(cs.getServerName(), cs);
  }
  /** The names of all servers, in the order they were added. */
  public synchronized String[] getServerNames() {
    // A new array each call, so changing it does not change the map.
    return _mServers.keySet().toArray(new String[_mServers.size()]);
  }

  /** Whether the name is that of a server template rather than of a server. */
  public synchronized boolean isTemplateServer(String sServerName) {
    // Only the templates are checked, so a name that is also a server's still returns true.
    return _mTemplates.containsKey(sServerName);
  }
}
