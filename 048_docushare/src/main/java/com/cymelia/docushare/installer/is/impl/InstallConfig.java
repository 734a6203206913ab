/*
 * Holds the settings of one installer run in a single process-wide instance that getConfig creates
 * on first call, so every step that calls it reads and writes the same fields. Almost every member
 * is a plain getter or setter over a private field. Fields stay at their Java defaults (null,
 * false, 0), or Boolean.FALSE for the wrapper flags, until a caller sets them, so a value must be
 * set before a later step reads it. Two members compute instead of store: getPlatform turns the
 * operating system name into a numeric code, and getDatabaseTypeStr maps the database code to a
 * name through a fixed table. The full-installer jar table is static, and getTempDir and
 * findOpenPort ask the system on each call.
 */
package com.cymelia.docushare.installer.is.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.common.impl.TomcatConfig;
import com.cymelia.docushare.impl.util.DSUtil;
import com.installshield.wizard.service.log.LogService;

import java.util.Hashtable;

/**
 * The settings one run of the installer collects and shares between its wizard beans: what is
 * installed (install type, server, language pack, patch, bundled databases), where (home
 * directory, DocuShare root, temp directory), the platform and its software already installed,
 * the database, RMI and Tomcat settings of the DocuShare found or installed, the user interface
 * mode and the results of the run.  There is one configuration a process.
 */
public class InstallConfig {

  /** Database type codes, as PatchEngineImpl numbers them. */
  private static final String[] DATABASE_TYPES =
    { null, "Oracle", "Oracle8", "Oracle9", "SQLServer", "MSDE", null, "PostgreSQL", "DB2" };

  /** Platform codes of getPlatform: the Windows releases in the order they came out. */
  private static final String[] WINDOWS_RELEASES =
    { "Windows NT", "Windows 2000", "Windows XP", "Windows 2003", "Windows Vista", "Windows 2008", "Windows 7" };

  /**
   * Created lazily by getConfig and never replaced, so it lives as long as the process.
   */
  private static InstallConfig _icConfig = null;
  /** The language packs of the full installer the user chose, by display name; each value a
   *  HashMap whose "Selected" entry is "true" or "false". */
  private static Hashtable _htFullInstallerJars = null;

  /**
   * Each field below is written only by its setter and keeps its Java default until then. Ports
   * and versions are held as text and never parsed here, so a caller that needs a number, for
   * example for findOpenPort, must convert it.
   */
  private String _sAccountCreation;
  private String _sAdmimPassword;
  private String _sAdminEmail;
  private String _sAlliancePort;
  private String _sAllianceSecurePort;
  private String _sAmberStyle;
  private String _sContentStore;
  private String _sCurrentVersion;
  private String _sDSUpdateLogPath;
  private String _sDSUpdateSummary;
  private String _sDatabaseHost;
  private String _sDatabaseInstance;
  private String _sDatabaseName;
  private String _sDatabasePassword;
  private String _sDatabasePort;
  private String _sDatabaseSID;
  private String _sDatabaseUser;
  private String _sDefaultDateFormat;
  private String _sDocuShareRoot;
  private String _sEULAContent;
  private String _sGroupCreation;
  private String _sHomeDir;
  private String _sHostName;
  private String _sIISArchitecture;
  private String _sIISPortNumber;
  private String _sInstallType;
  private String _sInstallerVersion;
  private String _sK2AdminPort;
  private String _sK2IndexAlias;
  private String _sK2IndexPort;
  private String _sK2SearchAlias;
  private String _sK2SearchPort;
  private String _sOSArchitecture;
  private String _sOSName;
  private String _sOSVersion;
  /**
   * Held as text like the other string settings, not as a flag, and returned exactly as set.
   */
  private String _sPre611JDBCWorkaround;
  private String _sRMIHost;
  private String _sRMIPort;
  private String _sReleaseNotesContent;
  private String _sSMTPPort;
  private String _sSMTPServer;
  private String _sSetupType;
  private String _sSiteAccess;
  private String _sSwiftmqHost;
  private String _sSwiftmqPort;
  private String _sUnixGroup;
  private String _sUnixUser;
  private String _sWelcomeContent;
  private String _sWin32SystemRoot;
  private boolean _bAWT;
  private boolean _bBackup;
  private boolean _bCleanupInstall;
  private boolean _bConsole;
  private boolean _bDebug;
  private boolean _bDoc22Installed;
  private boolean _bDocuShareChecked;
  private boolean _bDocuShareInstall;
  private boolean _bDocuShareUninstall;
  private boolean _bDotNetInstalled;
  private boolean _bDotNetInstaller;
  private boolean _bForceStdOut;
  private boolean _bFullInstLangPackEnable;
  private boolean _bIISBridgeInstall;
  private boolean _bIISBridgeUninstall;
  private boolean _bIISInstalled;
  private boolean _bInstallMSDE;
  private boolean _bInstallPGSQL;
  private boolean _bInstallSQLExpress;
  private boolean _bLanguageInstall;
  private boolean _bMSDE1Installed;
  private boolean _bMSDE2Installed;
  private boolean _bMSDEContinueInstall;
  private boolean _bMSDEInstaller;
  private boolean _bOverWrite;
  private boolean _bPGSQL81Installed;
  private boolean _bPGSQL82Installed;
  private boolean _bPGSQL83Installed;
  private boolean _bPGSQL84Installed;
  private boolean _bPGSQL90Installed;
  private boolean _bPGSQLInstaller;
  private boolean _bPatchInstall;
  private boolean _bSMBInstall;
  private boolean _bSQLExpressInstaller;
  private boolean _bSQLServer6Installed;
  private boolean _bSQLServer7Installed;
  private boolean _bSQLServer8Installed;
  private boolean _bSQLServer9Installed;
  private boolean _bSQLServerInstalled;
  private boolean _bServerInstall;
  private boolean _bSilent;
  private boolean _bSkipAdminCheck;
  private boolean _bSparrowEnabled;
  private boolean _bStatus;
  private boolean _bSubscriptions;
  private boolean _bSwing;
  private boolean _bUpgraderPatch;
  private boolean _bVCLibInstaller;
  /**
   * Zero until setIISVersion is called.
   */
  private int _iIISVersion;

  /**
   * Set by callers and not derived from getPlatform or the operating system name, so these flags
   * can disagree with it unless callers keep them in step.
   */
  private boolean _bIsWindows;
  private boolean _bIsLinux;
  private boolean _bIsSolaris;
  private boolean _bUserAdmin;
  /**
   * Zero until set, and getDatabaseTypeStr returns null for zero.
   */
  private int _iDatabaseType;
  /**
   * These start as Boolean.FALSE so that the boolean getters below can unbox them before any
   * setter runs.
   */
  private Boolean _bInstallService = Boolean.FALSE;
  private Boolean _bServiceAutoStart = Boolean.FALSE;
  private Boolean _bSetupIIS = Boolean.FALSE;
  /**
   * Stores the caller's array itself, not a copy.
   */
  private String[] _sSQLInstances;
  /**
   * The log service shared by every caller of getConfig through the one instance; null until
   * setLogService.
   */
  private LogService _lsLogService;
  private Hashtable _htPatchJars;
  private TomcatConfig _tcTomcatConfig;

  /**
   * Private, so getConfig is the only way to obtain an instance.
   */
  private InstallConfig() {
  }

  /**
   * Synchronized so that two threads calling it first at the same time still share one instance;
   * none of the accessors below is synchronized.
   */
  public static synchronized InstallConfig getConfig() {
    if (_icConfig == null) {
      _icConfig = new InstallConfig();
    }
    return _icConfig;
  }

  /**
   * Static like the singleton, so it is shared across the process apart from the instance fields;
   * null until setFullInstallerJars.
   */
  public static Hashtable getFullInstallerJars() {
    return _htFullInstallerJars;
  }
  public static void setFullInstallerJars(Hashtable htFullInstallerJars) {
    _htFullInstallerJars = htFullInstallerJars;
  }

  /** The first free port from iPort on. */
  public int findOpenPort(int iPort) throws DSException {
    // Delegates to DSUtil.findOpenPort, and a DSException from it reaches the caller unchanged.
    return DSUtil.findOpenPort(iPort);
  }

  /** The folder for the installer's own files: the system temp folder. */
  public String getTempDir() {
    // Reads the java.io.tmpdir system property on every call instead of storing it, so it follows
    // any change to that property; setHomeDir does not affect it.
    return System.getProperty("java.io.tmpdir");
  }

  public boolean isWindows() {
    return _bIsWindows;
  }
  public void setIsWindows(boolean bIsWindows) {
    _bIsWindows = bIsWindows;
  }
  public boolean isLinux() {
    return _bIsLinux;
  }
  public void setIsLinux(boolean bIsLinux) {
    _bIsLinux = bIsLinux;
  }
  public boolean isSolaris() {
    return _bIsSolaris;
  }
  public void setIsSolaris(boolean bIsSolaris) {
    _bIsSolaris = bIsSolaris;
  }

  /**
   * The platform code of the operating system named by setOSName (else os.name): 1 Solaris,
   * 2 Linux, 4 to 10 the Windows releases from NT to 7 (5 Windows 2000, 7 Windows 2003), 11 a
   * later Windows, 0 any other.
   */
  public int getPlatform() {
    // A name given through setOSName takes precedence over os.name. With neither, the empty string
    // fails every test below and the result is 0.
    String sOS = _sOSName != null ? _sOSName : System.getProperty("os.name", "");
    // Solaris and Linux are tested before the Windows table, and every test is a prefix match on
    // the name.
    if (sOS.startsWith("SunOS") || sOS.startsWith("Solaris")) {
      return 1;
    }
    if (sOS.startsWith("Linux")) {
      return 2;
    }
    // The code is the table index plus 4. For example, "Windows XP" is index 2 and gives 6, and
    // "Windows 2008 R2" matches "Windows 2008" at index 5 and gives 9. Code 3 is never produced.
    for (int i = 0; i < WINDOWS_RELEASES.length; i++) {
      if (sOS.startsWith(WINDOWS_RELEASES[i])) {
        return i + 4;
      }
    }
    // A Windows name that matches no table entry, such as "Windows 10", gives 7 + 4 = 11; a name
    // that does not start with "Windows" gives 0.
    return sOS.startsWith("Windows") ? WINDOWS_RELEASES.length + 4 : 0;
  }

  /** Whether the user running the installer is an administrator. */
  public boolean userAdmin() {
    return _bUserAdmin;
  }
  public void setUserAdmin(boolean bUserAdmin) {
    _bUserAdmin = bUserAdmin;
  }

  /** 1 Oracle, 2 Oracle8, 3 Oracle9, 4 SQLServer, 5 MSDE, 7 PostgreSQL, 8 DB2. */
  public int getDatabaseType() {
    return _iDatabaseType;
  }
  public void setDatabaseType(int iDatabaseType) {
    _iDatabaseType = iDatabaseType;
  }
  /** The name of the database type, as the patch engine knows it; null when not known. */
  public String getDatabaseTypeStr() {
    // Codes of 0 or below, or of 9 and above, give null. Code 6 also gives null because its table
    // slot is null. Code 7 returns the name at index 7.
    return _iDatabaseType > 0 && _iDatabaseType < DATABASE_TYPES.length ? DATABASE_TYPES[_iDatabaseType] : null;
  }

  /**
   * Unboxes the stored value, so setInstallService must not be given null.
   */
  public boolean getInstallService() {
    return _bInstallService.booleanValue();
  }
  public void setInstallService(Boolean bInstallService) {
    _bInstallService = bInstallService;
  }
  public boolean getServiceAutoStart() {
    return _bServiceAutoStart.booleanValue();
  }
  public void setServiceAutoStart(Boolean bServiceAutoStart) {
    _bServiceAutoStart = bServiceAutoStart;
  }
  public boolean getSetupIIS() {
    return _bSetupIIS.booleanValue();
  }
  public void setSetupIIS(Boolean bSetupIIS) {
    _bSetupIIS = bSetupIIS;
  }
  /**
   * Wraps the primitive so that both overloads store the same Boolean that getSetupIIS unboxes.
   */
  public void setSetupIIS(boolean bSetupIIS) {
    _bSetupIIS = Boolean.valueOf(bSetupIIS);
  }

  public void setSQLInstances(String[] sSQLInstances) {
    _sSQLInstances = sSQLInstances;
  }

  public LogService getLogService() {
    return _lsLogService;
  }
  public void setLogService(LogService lsLogService) {
    _lsLogService = lsLogService;
  }

  /** The update and language pack jars found, by display name (PatchEngineImplWrapper values). */
  public Hashtable getPatchJars() {
    // Returns the stored table itself, so a change one caller makes to it is seen by every other
    // caller.
    return _htPatchJars;
  }
  public void setPatchJars(Hashtable htPatchJars) {
    _htPatchJars = htPatchJars;
  }

  /**
   * Returns the same TomcatConfig object that was set, not a copy.
   */
  public TomcatConfig getTomcatConfig() {
    return _tcTomcatConfig;
  }
  public void setTomcatConfig(TomcatConfig tcTomcatConfig) {
    _tcTomcatConfig = tcTomcatConfig;
  }

  public void setAccountCreation(String sAccountCreation) {
    _sAccountCreation = sAccountCreation;
  }

  public void setAdmimPassword(String sAdmimPassword) {
    _sAdmimPassword = sAdmimPassword;
  }

  public String getAdminEmail() {
    return _sAdminEmail;
  }

  public void setAdminEmail(String sAdminEmail) {
    _sAdminEmail = sAdminEmail;
  }

  public void setAlliancePort(String sAlliancePort) {
    _sAlliancePort = sAlliancePort;
  }

  public void setAllianceSecurePort(String sAllianceSecurePort) {
    _sAllianceSecurePort = sAllianceSecurePort;
  }

  public String getAmberStyle() {
    return _sAmberStyle;
  }

  public void setAmberStyle(String sAmberStyle) {
    _sAmberStyle = sAmberStyle;
  }

  public void setContentStore(String sContentStore) {
    _sContentStore = sContentStore;
  }

  public String getCurrentVersion() {
    return _sCurrentVersion;
  }

  public void setCurrentVersion(String sCurrentVersion) {
    _sCurrentVersion = sCurrentVersion;
  }

  public String getDSUpdateLogPath() {
    return _sDSUpdateLogPath;
  }

  public void setDSUpdateLogPath(String sDSUpdateLogPath) {
    _sDSUpdateLogPath = sDSUpdateLogPath;
  }

  /**
   * Returned as the text that was stored; the log path is held separately in getDSUpdateLogPath.
   */
  public String getDSUpdateSummary() {
    return _sDSUpdateSummary;
  }

  public void setDSUpdateSummary(String sDSUpdateSummary) {
    _sDSUpdateSummary = sDSUpdateSummary;
  }

  public String getDatabaseHost() {
    return _sDatabaseHost;
  }

  public void setDatabaseHost(String sDatabaseHost) {
    _sDatabaseHost = sDatabaseHost;
  }

  public void setDatabaseInstance(String sDatabaseInstance) {
    _sDatabaseInstance = sDatabaseInstance;
  }

  public String getDatabaseName() {
    return _sDatabaseName;
  }

  public void setDatabaseName(String sDatabaseName) {
    _sDatabaseName = sDatabaseName;
  }

  public void setDatabasePassword(String sDatabasePassword) {
    _sDatabasePassword = sDatabasePassword;
  }

  /**
   * Returned as the text that was set; nothing here checks that it is a number.
   */
  public String getDatabasePort() {
    return _sDatabasePort;
  }

  public void setDatabasePort(String sDatabasePort) {
    _sDatabasePort = sDatabasePort;
  }

  public String getDatabaseSID() {
    return _sDatabaseSID;
  }

  public void setDatabaseSID(String sDatabaseSID) {
    _sDatabaseSID = sDatabaseSID;
  }

  public String getDatabaseUser() {
    return _sDatabaseUser;
  }

  public void setDatabaseUser(String sDatabaseUser) {
    _sDatabaseUser = sDatabaseUser;
  }

  public void setDefaultDateFormat(String sDefaultDateFormat) {
    _sDefaultDateFormat = sDefaultDateFormat;
  }

  /**
   * Set independently of getHomeDir and getTempDir; none of the three is derived from another
   * here.
   */
  public String getDocuShareRoot() {
    return _sDocuShareRoot;
  }

  public void setDocuShareRoot(String sDocuShareRoot) {
    _sDocuShareRoot = sDocuShareRoot;
  }

  public String getEULAContent() {
    return _sEULAContent;
  }

  public void setEULAContent(String sEULAContent) {
    _sEULAContent = sEULAContent;
  }

  public void setGroupCreation(String sGroupCreation) {
    _sGroupCreation = sGroupCreation;
  }

  /**
   * Null until set; getTempDir never uses it.
   */
  public String getHomeDir() {
    return _sHomeDir;
  }

  public void setHomeDir(String sHomeDir) {
    _sHomeDir = sHomeDir;
  }

  public String getHostName() {
    return _sHostName;
  }

  public void setHostName(String sHostName) {
    _sHostName = sHostName;
  }

  public String getIISArchitecture() {
    return _sIISArchitecture;
  }

  public void setIISArchitecture(String sIISArchitecture) {
    _sIISArchitecture = sIISArchitecture;
  }

  public void setIISPortNumber(String sIISPortNumber) {
    _sIISPortNumber = sIISPortNumber;
  }

  public String getInstallType() {
    return _sInstallType;
  }

  public void setInstallType(String sInstallType) {
    _sInstallType = sInstallType;
  }

  public void setInstallerVersion(String sInstallerVersion) {
    _sInstallerVersion = sInstallerVersion;
  }

  public void setK2AdminPort(String sK2AdminPort) {
    _sK2AdminPort = sK2AdminPort;
  }

  public void setK2IndexAlias(String sK2IndexAlias) {
    _sK2IndexAlias = sK2IndexAlias;
  }

  public void setK2IndexPort(String sK2IndexPort) {
    _sK2IndexPort = sK2IndexPort;
  }

  public void setK2SearchAlias(String sK2SearchAlias) {
    _sK2SearchAlias = sK2SearchAlias;
  }

  public void setK2SearchPort(String sK2SearchPort) {
    _sK2SearchPort = sK2SearchPort;
  }

  public String getOSArchitecture() {
    return _sOSArchitecture;
  }

  public void setOSArchitecture(String sOSArchitecture) {
    _sOSArchitecture = sOSArchitecture;
  }

  /**
   * Overrides os.name for getPlatform, and passing null makes getPlatform read os.name again.
   */
  public void setOSName(String sOSName) {
    _sOSName = sOSName;
  }

  public String getOSVersion() {
    return _sOSVersion;
  }

  public void setOSVersion(String sOSVersion) {
    _sOSVersion = sOSVersion;
  }

  public String getPre611JDBCWorkaround() {
    return _sPre611JDBCWorkaround;
  }

  public void setPre611JDBCWorkaround(String sPre611JDBCWorkaround) {
    _sPre611JDBCWorkaround = sPre611JDBCWorkaround;
  }

  /**
   * Host and port are kept as two separate strings, both null until set; nothing here combines
   * them into an address.
   */
  public String getRMIHost() {
    return _sRMIHost;
  }

  public void setRMIHost(String sRMIHost) {
    _sRMIHost = sRMIHost;
  }

  public String getRMIPort() {
    return _sRMIPort;
  }

  public void setRMIPort(String sRMIPort) {
    _sRMIPort = sRMIPort;
  }

  public void setReleaseNotesContent(String sReleaseNotesContent) {
    _sReleaseNotesContent = sReleaseNotesContent;
  }

  public void setSMTPPort(String sSMTPPort) {
    _sSMTPPort = sSMTPPort;
  }

  public void setSMTPServer(String sSMTPServer) {
    _sSMTPServer = sSMTPServer;
  }

  public String getSetupType() {
    return _sSetupType;
  }

  public void setSetupType(String sSetupType) {
    _sSetupType = sSetupType;
  }

  public String getSiteAccess() {
    return _sSiteAccess;
  }

  public void setSiteAccess(String sSiteAccess) {
    _sSiteAccess = sSiteAccess;
  }

  public String getSwiftmqHost() {
    return _sSwiftmqHost;
  }

  public void setSwiftmqHost(String sSwiftmqHost) {
    _sSwiftmqHost = sSwiftmqHost;
  }

  public String getSwiftmqPort() {
    return _sSwiftmqPort;
  }

  public void setSwiftmqPort(String sSwiftmqPort) {
    _sSwiftmqPort = sSwiftmqPort;
  }

  public String getUnixGroup() {
    return _sUnixGroup;
  }

  public void setUnixGroup(String sUnixGroup) {
    _sUnixGroup = sUnixGroup;
  }

  public String getUnixUser() {
    return _sUnixUser;
  }

  public void setUnixUser(String sUnixUser) {
    _sUnixUser = sUnixUser;
  }

  public void setWelcomeContent(String sWelcomeContent) {
    _sWelcomeContent = sWelcomeContent;
  }

  public String getWin32SystemRoot() {
    return _sWin32SystemRoot;
  }

  public void setWin32SystemRoot(String sWin32SystemRoot) {
    _sWin32SystemRoot = sWin32SystemRoot;
  }

  /**
   * The AWT, console and Swing flags are set separately, and nothing in this class keeps exactly
   * one of them true.
   */
  public boolean getAWT() {
    return _bAWT;
  }

  public void setAWT(boolean bAWT) {
    _bAWT = bAWT;
  }

  public boolean getBackup() {
    return _bBackup;
  }

  public void setBackup(boolean bBackup) {
    _bBackup = bBackup;
  }

  public void setCleanupInstall(boolean bCleanupInstall) {
    _bCleanupInstall = bCleanupInstall;
  }

  public boolean getConsole() {
    return _bConsole;
  }

  public void setConsole(boolean bConsole) {
    _bConsole = bConsole;
  }

  public boolean getDebug() {
    return _bDebug;
  }

  public void setDebug(boolean bDebug) {
    _bDebug = bDebug;
  }

  public boolean getDoc22Installed() {
    return _bDoc22Installed;
  }

  public void setDoc22Installed(boolean bDoc22Installed) {
    _bDoc22Installed = bDoc22Installed;
  }

  public boolean getDocuShareChecked() {
    return _bDocuShareChecked;
  }

  public void setDocuShareChecked(boolean bDocuShareChecked) {
    _bDocuShareChecked = bDocuShareChecked;
  }

  public void setDocuShareInstall(boolean bDocuShareInstall) {
    _bDocuShareInstall = bDocuShareInstall;
  }

  public void setDocuShareUninstall(boolean bDocuShareUninstall) {
    _bDocuShareUninstall = bDocuShareUninstall;
  }

  public void setDotNetInstalled(boolean bDotNetInstalled) {
    _bDotNetInstalled = bDotNetInstalled;
  }

  public boolean getDotNetInstaller() {
    return _bDotNetInstaller;
  }

  public void setDotNetInstaller(boolean bDotNetInstaller) {
    _bDotNetInstaller = bDotNetInstaller;
  }

  public boolean getForceStdOut() {
    return _bForceStdOut;
  }

  public void setForceStdOut(boolean bForceStdOut) {
    _bForceStdOut = bForceStdOut;
  }

  public boolean getFullInstLangPackEnable() {
    return _bFullInstLangPackEnable;
  }

  public void setFullInstLangPackEnable(boolean bFullInstLangPackEnable) {
    _bFullInstLangPackEnable = bFullInstLangPackEnable;
  }

  public boolean getIISBridgeInstall() {
    return _bIISBridgeInstall;
  }

  public void setIISBridgeInstall(boolean bIISBridgeInstall) {
    _bIISBridgeInstall = bIISBridgeInstall;
  }

  public void setIISBridgeUninstall(boolean bIISBridgeUninstall) {
    _bIISBridgeUninstall = bIISBridgeUninstall;
  }

  public boolean getIISInstalled() {
    return _bIISInstalled;
  }

  public void setIISInstalled(boolean bIISInstalled) {
    _bIISInstalled = bIISInstalled;
  }

  public boolean getInstallMSDE() {
    return _bInstallMSDE;
  }

  public void setInstallMSDE(boolean bInstallMSDE) {
    _bInstallMSDE = bInstallMSDE;
  }

  public boolean getInstallPGSQL() {
    return _bInstallPGSQL;
  }

  public void setInstallPGSQL(boolean bInstallPGSQL) {
    _bInstallPGSQL = bInstallPGSQL;
  }

  public boolean getInstallSQLExpress() {
    return _bInstallSQLExpress;
  }

  public void setInstallSQLExpress(boolean bInstallSQLExpress) {
    _bInstallSQLExpress = bInstallSQLExpress;
  }

  public boolean getLanguageInstall() {
    return _bLanguageInstall;
  }

  public void setLanguageInstall(boolean bLanguageInstall) {
    _bLanguageInstall = bLanguageInstall;
  }

  /**
   * Each detected database release has its own flag. The flags are independent, so several can be
   * true in one run.
   */
  public boolean getMSDE1Installed() {
    return _bMSDE1Installed;
  }

  public void setMSDE1Installed(boolean bMSDE1Installed) {
    _bMSDE1Installed = bMSDE1Installed;
  }

  public boolean getMSDE2Installed() {
    return _bMSDE2Installed;
  }

  public void setMSDE2Installed(boolean bMSDE2Installed) {
    _bMSDE2Installed = bMSDE2Installed;
  }

  public void setMSDEContinueInstall(boolean bMSDEContinueInstall) {
    _bMSDEContinueInstall = bMSDEContinueInstall;
  }

  public boolean getMSDEInstaller() {
    return _bMSDEInstaller;
  }

  public void setMSDEInstaller(boolean bMSDEInstaller) {
    _bMSDEInstaller = bMSDEInstaller;
  }

  public boolean getOverWrite() {
    return _bOverWrite;
  }

  public void setOverWrite(boolean bOverWrite) {
    _bOverWrite = bOverWrite;
  }

  public boolean getPGSQL81Installed() {
    return _bPGSQL81Installed;
  }

  public void setPGSQL81Installed(boolean bPGSQL81Installed) {
    _bPGSQL81Installed = bPGSQL81Installed;
  }

  public boolean getPGSQL82Installed() {
    return _bPGSQL82Installed;
  }

  public void setPGSQL82Installed(boolean bPGSQL82Installed) {
    _bPGSQL82Installed = bPGSQL82Installed;
  }

  public boolean getPGSQL83Installed() {
    return _bPGSQL83Installed;
  }

  public void setPGSQL83Installed(boolean bPGSQL83Installed) {
    _bPGSQL83Installed = bPGSQL83Installed;
  }

  public void setPGSQL84Installed(boolean bPGSQL84Installed) {
    _bPGSQL84Installed = bPGSQL84Installed;
  }

  public void setPGSQL90Installed(boolean bPGSQL90Installed) {
    _bPGSQL90Installed = bPGSQL90Installed;
  }

  public boolean getPGSQLInstaller() {
    return _bPGSQLInstaller;
  }

  public void setPGSQLInstaller(boolean bPGSQLInstaller) {
    _bPGSQLInstaller = bPGSQLInstaller;
  }

  /**
   * Separate from the upgrader-patch and language-install flags; a caller must set each flag it
   * relies on.
   */
  public boolean getPatchInstall() {
    return _bPatchInstall;
  }

  public void setPatchInstall(boolean bPatchInstall) {
    _bPatchInstall = bPatchInstall;
  }

  public boolean getSMBInstall() {
    return _bSMBInstall;
  }

  public void setSMBInstall(boolean bSMBInstall) {
    _bSMBInstall = bSMBInstall;
  }

  public boolean getSQLExpressInstaller() {
    return _bSQLExpressInstaller;
  }

  public void setSQLExpressInstaller(boolean bSQLExpressInstaller) {
    _bSQLExpressInstaller = bSQLExpressInstaller;
  }

  public boolean getSQLServer6Installed() {
    return _bSQLServer6Installed;
  }

  public void setSQLServer6Installed(boolean bSQLServer6Installed) {
    _bSQLServer6Installed = bSQLServer6Installed;
  }

  public boolean getSQLServer7Installed() {
    return _bSQLServer7Installed;
  }

  public void setSQLServer7Installed(boolean bSQLServer7Installed) {
    _bSQLServer7Installed = bSQLServer7Installed;
  }

  public boolean getSQLServer8Installed() {
    return _bSQLServer8Installed;
  }

  public void setSQLServer8Installed(boolean bSQLServer8Installed) {
    _bSQLServer8Installed = bSQLServer8Installed;
  }

  public boolean getSQLServer9Installed() {
    return _bSQLServer9Installed;
  }

  public void setSQLServer9Installed(boolean bSQLServer9Installed) {
    _bSQLServer9Installed = bSQLServer9Installed;
  }

  /**
   * Set on its own; it is not computed from the per-release flags above.
   */
  public boolean getSQLServerInstalled() {
    return _bSQLServerInstalled;
  }

  public void setSQLServerInstalled(boolean bSQLServerInstalled) {
    _bSQLServerInstalled = bSQLServerInstalled;
  }

  public boolean getServerInstall() {
    return _bServerInstall;
  }

  public void setServerInstall(boolean bServerInstall) {
    _bServerInstall = bServerInstall;
  }

  /**
   * False until setSilent is called; like every flag here, it holds only what a caller stored.
   */
  public boolean getSilent() {
    return _bSilent;
  }

  public void setSilent(boolean bSilent) {
    _bSilent = bSilent;
  }

  public boolean getSkipAdminCheck() {
    return _bSkipAdminCheck;
  }

  public void setSkipAdminCheck(boolean bSkipAdminCheck) {
    _bSkipAdminCheck = bSkipAdminCheck;
  }

  public void setSparrowEnabled(boolean bSparrowEnabled) {
    _bSparrowEnabled = bSparrowEnabled;
  }

  public boolean getStatus() {
    return _bStatus;
  }

  public void setStatus(boolean bStatus) {
    _bStatus = bStatus;
  }

  public boolean getSubscriptions() {
    return _bSubscriptions;
  }

  public void setSubscriptions(boolean bSubscriptions) {
    _bSubscriptions = bSubscriptions;
  }

  public boolean getSwing() {
    return _bSwing;
  }

  public void setSwing(boolean bSwing) {
    _bSwing = bSwing;
  }

  public boolean getUpgraderPatch() {
    return _bUpgraderPatch;
  }

  public void setUpgraderPatch(boolean bUpgraderPatch) {
    _bUpgraderPatch = bUpgraderPatch;
  }

  public void setVCLibInstaller(boolean bVCLibInstaller) {
    _bVCLibInstaller = bVCLibInstaller;
  }

  /**
   * Zero until setIISVersion is called, and the stored number is returned with no range check.
   */
  public int getIISVersion() {
    return _iIISVersion;
  }

  public void setIISVersion(int iIISVersion) {
    _iIISVersion = iIISVersion;
  }
}
