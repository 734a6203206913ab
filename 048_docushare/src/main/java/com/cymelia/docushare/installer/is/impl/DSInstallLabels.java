package com.cymelia.docushare.installer.is.impl;

import java.util.ListResourceBundle;

public class DSInstallLabels extends ListResourceBundle
{
  static final Object[][] contents = new String[][]
  {
    {
      "DO_NOT_EDIT_AND_TRANSLATE_THIS_LINE",
      "Do not edit and translate this line"
    },

    {
      "WelcomeDialog.description", "Welcome to the world of DocuShare!"
    },
    {
      "DSLangPacksAWTImpl.description", "System upgrade installation for {0}"
    },

    { "AdminCheckDialog.description", "The DocuShare installer error" },

    {
      "DSUpdatePacksDialog.description", "System upgrade installation for {0}"
    },

    {
      "DSInstallCheckDialog.description",
      "System upgrade installation for {0}"
    },

    {
      "DSInstallSummaryDialog.description",
      "System upgrade installation for {0}"
    },

    { "DSUpdatePacksFullInstallerDialogAWTImpl.languagePackMessage",
        "All selected languages in the following list will be installed." },

    { "DSUpdatePacksDialogAWTImpl.languagePackMessage",
        "All selected languages in the following list will be installed.  "
      + "To add a language, browse to where the language pack file (*.jar) "
      + "is located and click Add Language." },

    { "DSUpdatePacksDialogAWTImpl.patchMessage",
        "All selected updates in the following list will be installed.  "
      + "To add an update, browse to where the update pack file (*.jar) "
      + "is located and click Add Update." },

    { "DSUpdatePacksDialogAWTImpl.updateJarFileLabel", "Update Jar File:" },

    { "DSUpdatePacksDialogAWTImpl.langPackJarFileLabel",
        "Language Pack Jar File:" },

    { "addLanguageLabel", "Add Language" },

    { "addUpdateLabel", "Add Update" },

    { "DSUpdatePacksDialogAWTImpl.wizardStatusInfo", "Wizard Status" },

    { "targetJarDefined", "Target {0} jar for {1} is already defined" },

    { "targetJarInvalid", "Target {0} jar is not valid" },

    { "DSUpdatePacksDialogAWTImpl.invalidInstallType",
        "{0} is not a valid {1}" },

    { "DSUpdatePacksDialogAWTImpl.languagePackJarFile",
        "Language Pack Jar File:" },

    { "CheckDocuShareAction.verifyDSNotRunning",
        "Verify that DocuShare is not running" },

    { "CheckDocuShareAction.checkDSDescription",
        "The installation wizard is checking whether or not"
      + " DocuShare is running." },

    { "CheckDocuShareAction.retry", "Retry" },

    { "CheckDocuShareAction.quit", "Quit" },

    { "CheckDocuShareAction.shutdownDSFirst",
        "DocuShare appears to be running.  Please shut down before {0}" },

    { "docushareInstallation", "DocuShare Installation" },

    { "CheckDocuShareAction.docushareRunning", "DocuShare Running" },

    { "CheckDocuShareAction.gatherConfigInfo",
        "Gathering current configuration information" },

    { "CheckDocuShareAction.exit", "Exit" },

    { "CheckDocuShareAction.installingLang", "installing languages" },

    { "CheckDocuShareAction.installingUpdate", "updating" },

    {
      "CheckDocuShareAction.unableStatusVersion",
      "Unable to status version control file"
    },

    {
      "DSInstallCheckDialogAWTImpl.langPackInstallLocation",
      "DocuShare language packs will be installed in the following location:"
    },

    {
      "DSInstallCheckDialogAWTImpl.updateInstallLocation",
      "DocuShare updates will be installed in the following location:"
    },

    {
      "DSInstallCheckDialogAWTImpl.langToBeInstall",
      "Languages to be installed:"
    },

    {
      "DSInstallCheckDialogAWTImpl.updateToBeInstall",
      "Updates to be installed:"
    },

    {
      "DSInstallCheckDialogAWTImpl.overWritten",
      "The existing files will be overwritten"
    },

    {
      "DSInstallCheckDialogAWTImpl.overWrittenAndBackup",
      "The existing files will be overwritten and backed up"
    },

    {
      "DSInstallCheckDialogAWTImpl.notOverWritten",
      "The existing files will not be overwritten"
    },

    {
      "PatchAction.unableReadPackage",
      "The installation wizard was unable to read any update packages.  "
      + "Please retry or contact support"
    },

    {
      "PatchAction.nowInstall",
      "The installation wizard will now install {0} into the current DocuShare"
    },

    {
      "PatchAction.verifyInstallOrder",
      "Verifying installation order.  This may take a while.  Please be "
      + "patient"
    },

    {
      "PatchAction.installingStatus",
      "Installing {0}.  This may take a while.  Please be patient"
    },

    { "PatchAction.langPackInstall", "Language Pack Installation" },

    { "PatchAction.upgradeInstall", "Upgrade Installation" },

    {
      "PatchAction.langPackReqNotMet",
      "The language pack requirements are not met. needs: {0}"
    },

    {
      "PatchAction.updateReqNotMet",
      "The upgrade requirements are not met. needs: {0}"
    },

    {
      "PatchAction.langPackDBConnectionFail",
      "This language pack contains SQL commands and the wizard "
      + "cannot connect to the database"
    },

    {
      "PatchAction.updateDBConnectionFail",
      "This update contains SQL commands and the wizard "
      + "cannot connect to the database"
    },

    {
      "PatchAction.langPackNotWorkwith",
      "This language pack does not work with the current DocuShare "
      + "Installation"
    },

    {
      "PatchAction.updateNotWorkwith",
      "This upgrade does not work with the current DocuShare Installation"
    },

    {
      "success", "Success"
    },

    {
      "failure", "Failure"
    },

    {
      "installTypeLangPacks", "language packs"
    },

    {
      "installTypeUpdates", "updates"
    },

    {
      "DSInstallSummaryDialogAWTImpl.installSummary",
      "DocuShare {0} installation summary:"
    },

    {
      "DSInstallSummaryDialogAWTImpl.installWithError",
      "Installation finished with error, please check log file {0} for "
      + "details."
    },

    { "AdminCheckPanel.description", "The DocuShare installer error" },

    { "UpdateReinstallDialog.description", "DocuShare installation maintenance." },

    { "DateFormatDialog.description", "Default Date Format" },

    {
      "K2ConfigPanel.description",
      "The installation wizard will configure the K2 Search Engine "
      + "with the following parameters."
    },

    {
      "DSAdminPanel.description",
      "The installation wizard will configure the DocuShare admin "
      + "with the following parameters."
    },

    { "DatabaseDialog.description", "DocuShare database configuration" },

    {
      "IISSetupDialog.description",
      "The install wizard will generate a DocuShare environment "
      + "using the following parameters."
    },

    { "URLSetupDialog.description", "DocuShare Web Server parameters." },

    { "UNIXConfigPanel.description", "DocuShare UNIX Account parameters." },

    {
      "WindowsServiceSetupDialog.description",
      "The install wizard will generate a DocuShare environment "
      + "using the following parameters."
    },

    {
      "Docushare_noscanFeature.displayName",
      "DocuShare server without the FTP scan feature"
    },
    {
      "Docushare_noscanFeature.description",
      "A typical DocuShare server installation without the FTP scan service. "
      + "The SMB scan service is installed automatically."
    },

    {
      "DocushareFeature.displayName", "DocuShare server with the FTP scan feature"
    },
    {
      "DocushareFeature.description",
      "A typical DocuShare server installation with the FTP scan service. "
      + "Since this option installs an internal FTP server, make "
      + "sure your environment allows use of an FTP server. The "
      + "SMB scan service also is installed."
    },

    {
      "ArchiveFeature.displayName", "DocuShare Archive Server"
    },
    {
      "ArchiveFeature.description",
      "Installation of a designated DocuShare Archive Server. The server is"
      + " external to a DocuShare site and is used as a repository for "
      + "archived content."
    },

    {
      "ImagestoreFeature.displayName", "DocuShare Image Manager server"
    },
    {
      "ImagestoreFeature.description",
      "The solution to manage all your scanned images"
    },

    { "EnvConfigPanelAWTImpl.tomcatPort", "Tomcat Port:" },

    { "EnvConfigPanelAWTImpl.rmiPort", "RMI Port:" },

    { "EnvConfigPanelAWTImpl.rmiHost", "RMI Host:" },

    { "EnvConfigPanelAWTImpl.sunMsgPort", "Sun ONE Msg Port:" },

    { "EnvConfigPanelAWTImpl.sunMsgHost", "Sun ONE Msg Host:" },

    { "EnvConfigPanelAWTImpl.contentStore", "Content Store:" },

    { "EnvConfigPanelAWTImpl.smtpServerName", "SMTP Server Name:" },

    { "EnvConfigPanelAWTImpl.smtpPort", "SMTP Port Number:" },

    { "EnvConfigPanelAWTImpl.tomcatBridgePort", "Tomcat Bridge Port:" },

    { "EnvConfigPanelAWTImpl.tomcatAdminPort", "Tomcat Admin Port:" },

    { "guest", "Guest" },
    { "user", "User" },
    { "administrator", "Administrator" },

    { "UserAccessDialogAWTImpl.selectAccessLevel",
        "Please select your DocuShare access level" },

    { "UserAccessDialogAWTImpl.guestAccessLevel",
        "Guest access level:" },

    { "UserAccessDialogAWTImpl.userAccessLevel",
        "User access level:" },

    { "UserAccessDialogAWTImpl.administratorAccessLevel",
        "Administrator access level:" },

    { "UserAccessPanelAWTImpl.selectAccessLevel",
        "Please select your DocuShare access level" },

    { "UserAccessPanelAWTImpl.guestAccessLevel",
        "Guest access level:" },

    { "UserAccessPanelAWTImpl.userAccessLevel",
        "User access level:" },

    { "UserAccessPanelAWTImpl.administratorAccessLevel",
        "Administrator access level:" },

    { "AccountAuthorityDialogAWTImpl.registeredUser", "Registered User" },

    { "AccountAuthorityDialogAWTImpl.readonlyUser", "Read-Only User" },

    { "AccountAuthorityDialogAWTImpl.docushareUser", "DocuShare User" },

    { "AccountAuthorityDialogAWTImpl.imageManagerUser", "Image Manager User" },

    { "AccountAuthorityDialogAWTImpl.cpxUser", "CPX User" },

    { "AccountAuthorityDialogAWTImpl.selectWhoCanNewUser",
        "Select who can create new user accounts on your site." },

    { "AccountAuthorityDialogAWTImpl.selectWhoCanNewGroup",
        "Select who can create new group accounts on your site." },

    { "AccountAuthorityDialogAWTImpl.selectDefaultUserLevel",
        "Select the default user level assigned to new user accounts." },

    { "selectDefaultDateFormat", "Please select your DocuShare default date format" },

    { "dateFormatUSEnglish", "U.S. English:" },

    { "dateFormatInternationalEnglish", "International English:" },

    { "DSAdminPanelAWTImpl.adminPassword", "Admin Password:" },

    { "DSAdminPanelAWTImpl.confirmAdminPassword", "Confirm Admin Password:" },
    { "DSAdminPanelAWTImpl.adminEmail", "Admin email:" },

    { "oracleDB", "Oracle" },

    { "sqlServerDB", "SQLServer" },

    { "msdeDB", "SQLExpress" },

    { "postgreSQLDB", "PostgreSQL" },

    { "DB2DB", "DB2" },

    { "selectTargetDatabase", "Please select the target database" },

    { "oracleLabel", "Oracle:" },

    { "sqlServerLabel", "SqlServer:" },

    { "msdeLabel", "SQLExpress:" },

    { "postgreSQLLabel", "PostgreSQL:" },

    { "DB2Label", "DB2:" },

    { "winDBConfigure",
        "DocuShare can be configured to use the one of the included databases,"
      + " or to use an external database such as Oracle or SQLServer.  "
      + "Please consult the installation guide for a list of the supported "
      + "databases." },

    { "msde1Installed",
        "DocuShare has detected that MSDE 1.0 is already installed on this "
      + "computer. If you wish to use this MSDE 1.0 installation "
      + "select the MSDE radio button. Note only one instance of MSDE 1.0 "
      + "can be installed on this machine. DocuShare performance "
      + "may suffer if this MSDE 1.0 instance is shared across applications.  "
      + "You can also install a new MSDE 2000 named instance by selecting the "
      + "MSDE radio button." },

    { "msde2kInstalled",
        "DocuShare has detected that MSDE 2000 is already installed on this "
      + "computer. If you wish to use this MSDE 2000 installation or install a "
      + "new MSDE 2000 named instance, select the MSDE radio button "
    },

    { "sqlServerInstalled",
        "DocuShare has detected that SQL Server is installed on this computer. "
      + "If you wish to use SQL server with DocuShare you must obtain a "
      + "license for the Enterprise Database Connector after your trial "
      + "period expires.  If you wish to use MSDE 2000 instead of SQL Server, "
      + "select the MSDE radio button and install a new MSDE 2000 "
      + "named instance."
    },

    { "MSDEConfigPanelAWTImpl.installMSDE", "Install MSDE" },

    { "defaultInstance", "Default Instance" },

    { "namedInstance", "Named Instance" },

    { "MSDEConfigPanelAWTImpl.msdeConfigScreen",
        "SQLExpress Configuration Parameters" },

    { "databaseUser", "Database User:" },

    { "databaseUserPassword", "Database User Password:" },

    { "confirmDatabaseUserPassword", "Confirm Database User Password:" },

    { "databasePort", "Database Port:" },

    { "tablespaceName", "Tablespace  Name:" },

    { "databaseHostName", "Database Host Name:" },

    { "databaseInstanceName", "Database Instance Name:" },

    { "useDefaultInstance", "Use Database Default Instance:" },

    { "useNamedInstance", "Use Database Named Instance:" },

    { "MSDEConfigPanelAWTImpl.installMSDEDB", "Install MSDE:" },

    { "OracleConfigPanelAWTImpl.createTablespaces", "Create Tablespaces" },

    { "createUser", "Create User" },

    { "OracleConfigPanelAWTImpl.oracleConfigScreen",
        "Oracle Configuration Parameters" },

    { "OracleConfigPanelAWTImpl.indexspaceName", "Indexspace Name:" },

    { "OracleConfigPanelAWTImpl.databaseSID", "Database SID:" },

    { "OracleConfigPanelAWTImpl.createTablespacesLabel", "Create Tablespaces:" },

    { "OracleConfigPanelAWTImpl.createUserLabel", "Create User:" },

    { "OracleConfigPanelAWTImpl.Oracle12cNotes", "Note: If the Oracle version is 12c or higher, "
        + "please add c## before the database user. For example, c##myusername." },

    { "createDatabase", "Create Database" },

    { "SQLServerConfigPanelAWTImpl.SQLServerConfigScreen",
        "SQLServer Configuration Parameters"
    },

    { "databaseName", "Database Name:" },

    { "createDatabaseLabel", "Create Database:" },

    { "PostgresConfigPanelAWTImpl.postgreSQLConfigScreen",
        "PostgreSQL Configuration Parameters"
    },

    { "DB2ConfigPanelAWTImpl.DB2ConfigScreen", "DB2 Configuration Parameters" },

    { "DB2ConfigPanelAWTImpl.largeTablespaceName", "Large Tablespace Name:" },

    { "DB2ConfigPanelAWTImpl.indexSpaceName", "Index Space Name:" },

    { "sqlserverTablespaceConfig",
        "SQLServer Database Tablespace Configuration Parameters"
    },

    { "systemAccount", "System Account:" },

    { "systemAccountPassword", "System Account Password:" },

    { "confirmPassword", "Confirm System Account Password:" },

    { "docushareAccount", "DocuShare Account:" },

    { "docushareAccountPassword", "DocuShare Account Password:" },

    { "CreateOracleDatabasePanelAWTImpl.oracleDBTablespaceConfig",
        "Oracle Database Tablespace Configuration Parameters"
    },

    { "adminAccount", "Admin Account:" },

    { "adminAccountPassword", "Admin Account Password:" },

    { "confirmAdminAccountPassword", "Confirm Admin Account Password:" },

    {
      "CreateOracleDatabasePanelAWTImpl.dbTablespaceLocation",
      "Database Tablespace File Location:"
    },

    { "CreateOracleDatabasePanelAWTImpl.dbIndexLocation",
        "Database Index File Location:"
    },

    {
      "CreateOracleDatabasePanelAWTImpl.dbTemporaryLocation",
      "Database Temporary File Location:"
    },

    {
      "CreateOracleDatabasePanelAWTImpl.createSmallDB",
      "Create Small Initial Database"
    },

    {
      "CreateOracleDatabasePanelAWTImpl.createMediumDB",
      "Create Medium Initial Database"
    },

    {
      "CreateOracleDatabasePanelAWTImpl.createLargeDB",
      "Create Large Initial Database"
    },

    { "CreateOracleUserPanelAWTImpl.dbUserConfig",
        "Oracle Database User Configuration Parameters"
    },

    { "webServerInteraction", "Web Server Interaction" },

    { "tomcat", "Tomcat:" },

    { "tomcatIIS", "Tomcat/IIS:" },

    { "iisPortNumber", "IIS Port Number:" },

    { "tomcatOnly", "Tomcat only" },

    { "tomcatIISLabel", "Tomcat interacts with IIS" },

    { "IISToolPanelAWTImpl.enterBridgeConfig",
        "Please enter the bridge configuration values"
    },

    { "IISToolPanelAWTImpl.tomcatBridgePortNumber",
        "Tomcat Bridge Port Number:"
    },

    { "IISToolPanelAWTImpl.docushareRoot", "DocuShare Root:" },

    { "IISToolPanelAWTImpl.hostDNSName", "Host DNS Name:" },

    { "UninstallConfigPanelAWTImpl.docushareWinServicesParameters",
        "DocuShare Windows Service parameters."
    },

    { "UninstallConfigPanelAWTImpl.keepContentStore", "Keep the Content Store:" },

    {
      "UninstallConfigPanelAWTImpl.checkKeepContentStore",
      "Check to keep the Content Store"
    },

    { "UninstallConfigPanelAWTImpl.preserveMSDE", "Preserve MSDE:" },

    {
      "UninstallConfigPanelAWTImpl.checkPreserveMSDE", "Check to preserve MSDE"
    },

    { "upgrade", "Upgrade" },

    { "reinstall", "Reinstall" },

    { "addScan", "Add Scan" },

    { "removeScan", "Remove Scan" },

    { "selectDocuShareUpdate", "Please select your DocuShare update" },

    { "upgradeTo", "Upgrade to" },

    { "addScanViaFTPJar", "Add Scan via FTP jar file:" },

    { "removeScanViaFTPJar", "Remove Scan via FTP jar file:" },

    {
      "thisIsDocushareMaintenancePanel",
      "Currently installed DocuShare version and updates.\n"
      + "Current version of DocuShare is {0}\n"
      + "Current updates of DocuShare are {1}"
    },

    {
      "scanViaFTPJarNotInstalled", "Scan via FTP jar file is not currently installed"
    },

    { "scanViaFTPJarInstalled", "Scan via FTP jar file is currently installed" },

    {
      "notInstallDocushareWinService",
      "Do not install the DocuShare Windows Service:"
    },

    {
      "installDocushareWinService",
      "Install the DocuShare Windows Service:"
    },

    {
      "installDocushareWinServiceAutoStart",
      "Install the DocuShare Windows Service Auto Start:"
    },

    { "oneHundredMillion", "100M" },

    { "oneG", "1G" },

    { "fourG", "4G" },

    { "httpHostName", "Host Name:" },

    { "httpServerRoot", "Server Root:" },

    { "httpLabel", "HTTP:" },

    { "httpsLabel", "HTTPS:" },

    { "httpString", "HTTP" },

    { "httpsString", "HTTPS" },

    {
      "AdminCheckPanelAWTImpl.mustExecFromAdminAccount",
      "The DocuShare installer must be executed from a system administration account"
    },

    {
      "IISCheckPanelAWTImpl.iisNotInstalled",
      "IIS is not installed.  No need to configure the DocuShare IIS Software Bridge."
    },

    {
      "K2ConfigPanelAWTImpl.k2AdminPort", "K2 Admin port:"
    },

    {
      "K2ConfigPanelAWTImpl.k2SearchPort", "K2 Search port:"
    },

    {
      "K2ConfigPanelAWTImpl.k2IndexPort", "K2 Index port:"
    },

    {
      "UnixConfigPanelAWTImpl.unixAccount", "UNIX Account:"
    },

    {
      "UnixConfigPanelAWTImpl.unixGroup", "UNIX Group:"
    },

    {
      "UpgradeConfigPanelAWTImpl.upgradeTargetMachine",
      "Upgrade Target Machine:"
    },

    {
      "UpgradeConfigPanelAWTImpl.upgradeTargetPort", "Upgrade Target Port:"
    },

    {
      "UpgradeConfigPanelAWTImpl.upgradeParameters",
      "The setup program will generate upgrade scripts for the following parameters."
    },

    {
      "gatherInformation", "Gathering information"
    },

    {
      "ConfigureAction.configInstallation",
      "The installation wizard will now configure the DocuShare installation"
    },

    { "ConfigureAction.applyInstallation", "Applying to installation" },

    { "ConfigureAction.savingConfiguration", "Saving configuration" },

    {
      "ConfigureAction.reindexWithOK",
      "To enable Search, please reindex your DocuShare server after this {0}"
      + " completes [ok] "
    },

    {
      "ConfigureAction.reindexWithoutOK",
      "To enable Search, please reindex your DocuShare server "
      + "after this {0} completes"
    },

    {
      "ConfigureAction.installationMessage",
      "DocuShare Installation Message"
    },

    {
      "ConfigureAction.failToConfig",
      "The installation wizard failed to configure the site specific "
      + "configuration"
    },

    {
      "installationError",
      "DocuShare Installation Error"
    },

    {
      "DSInstallCleanupAction.finalCleanupFiles",
      "The installation wizard will now do a final cleanup of temporary files"
    },

    {
      "DSInstallCleanupAction.scanningDirectory",
      "Scanning Directory {0}"
    },

    {
      "DSInstallCleanupAction.failToCleanup",
      "The uninstall wizard failed to do the final file cleanup"
    },

    { "DSInstallCleanupAction.uninstallError",
        "DocuShare Uninstallation Error"
    },

    { "DSInstallCleanupAction.uninstall", "DocuShare uninstall" },

    {
      "IISConfigAction.startConfigIIS",
      "The installation wizard will now configure IIS"
    },

    {
      "IISConfigAction.configIIS",
      "Configure IIS"
    },

    {
      "IISConfigAction.failedToConfigIIS",
      "The installation wizard failed to configure IIS"
    },

    {
      "JDBCConfigAction.configDatabaseInstallation",
      "The installation wizard will now configure the DocuShare database installation"
    },

    { "JDBCConfigAction.failToCreateConfigDirectory",
        "Failed to create config directory"
    },

    { "JDBCConfigAction.unableToWriteTo", "Unable to write to {0}" },

    { "JDBCConfigAction.applyToInstallation", "Applying to installation" },

    { "JDBCConfigAction.saveConfiguration", "Saving configuration" },

    { "JDBCConfigAction.testTargetDB", "Test the target database" },

    { "JDBCConfigAction.failToConnectTargetDB", "Failed to connect to target database" },

    { "JDBCConfigAction.targetDBIsNotSupport",
        "The target database {0} is not supported"
    },

    { "JDBCConfigAction.targetDBIsNotSupportUpgrade",
        "The target database {0} is not supported "
      + "and should be upgraded to the latest version"
    },

    { "JDBCConfigAction.targetDBShouldUpgrade",
        "The target database {0} should be upgraded to the latest version"
    },

    { "JDBCConfigAction.installationInformation",
        "DocuShare Installation Information"
    },

    {
      "JDBCConfigAction.failDBPreConfig",
      "The installation wizard failed Database pre-configuration"
    },

    { "JDBCConfigAction.failDBPreConfigException", "Failed Database pre-configuration" },

    {
      "MSDEInstallAction.installMSDE",
      "The installation wizard will now install the DocuShare target database MSDE"
    },

    {
      "MSDEInstallAction.startMSDEInstaller",
      "Starting the MSDE installer/upgrade installer - waiting for completion"
    },

    { "MSDEInstallAction.notADirectory",
        "{0} exists and is not a directory"
    },

    { "MSDEInstallAction.failedToCreate", "Failed to create {0}" },

    {
      "MSDEInstallAction.failedToFindMSDEInstaller",
      "The installation wizard failed to find the MSDE subinstaller.  Please "
      + "consult the installation guide"
    },

    {
      "MSDEInstallAction.failedToFindMSDE2KInstaller",
      "Failed to find MSDE 2000 installation wizard package"
    },

    {
      "MSDEInstallAction.failedToInstallTargetDB",
      "The installation wizard failed to install target database"
    },

    { "MSDEInstallAction.failedToInstallTargetDBException",
        "Failed to connect to install target database MSDE"
    },

    { "MSDEInstallAction.startingMSDE", "Starting MSDE" },

    {
      "MSDEInstallAction.updateSAPassword",
      "Update sa password if required"
    },

    {
      "MSDEUninstallAction.uninstallMSDE", "The installation wizard will now uninstall MSDE"
    },

    {
      "SQLExpressInstallAction.failedToCreate",
      "Failed to create {0}"
    },

    {
      "SQLExpressInstallAction.failedToFindSQLExpressInstaller",
      "The installation wizard failed to find the SQLExpress "
      + "subinstaller.  Please consult the installation guide"
    },

    {
      "SQLExpressInstallAction.failedToInstallTargetDB",
      "The installation wizard failed to install target database"
    },

    { "SQLExpressInstallAction.failedToInstallTargetDBException",
        "Failed to connect to install target database SQLExpress"
    },

    {
      "SQLExpressInstallAction.installSQLExpress",
      "The installation wizard will now install the DocuShare target database SQLExpress"
    },

    {
      "SQLExpressInstallAction.notADirectory",
      "{0} exists and is not a directory"
    },

    {
      "SQLExpressInstallAction.startSQLExpressInstaller",
      "Starting the SQLExpress installer/upgrade installer - waiting for completion"
    },

    {
      "SQLExpressInstallAction.startingSQLExpress",
      "Starting SQLExpress"
    },

    {
      "SQLExpressInstallAction.updateSAPassword",
      "Update sa password if required"
    },

    {
      "PGSQLInstallAction.failedToCreate",
      "Failed to create {0}"
    },

    {
      "PGSQLInstallAction.failedToFindPGSQLInstaller",
      "The installation wizard failed to find the PostgreSQL "
      + "subinstaller.  Please consult the installation guide"
    },

    {
      "PGSQLInstallAction.failedToInstallTargetDB",
      "The installation wizard failed to install target database"
    },

    { "PGSQLInstallAction.failedToInstallTargetDBException",
        "Failed to connect to install target database PostgreSQL"
    },

    {
      "PGSQLInstallAction.installPGSQL",
      "The installation wizard will now install the DocuShare "
      + "target database PostgreSQL"
    },

    {
      "PGSQLInstallAction.notADirectory",
      "{0} exists and is not a directory"
    },

    {
      "PGSQLInstallAction.startPGSQLInstaller",
      "Starting the PostgreSQL installer/upgrade installer - waiting for completion"
    },

    { "PGSQLInstallAction.startingPGSQL", "Starting PostgreSQL" },

    {
      "PGSQLInstallAction.updateSAPassword",
      "Update sa password if required"
    },

    {
      "NukeInstallAction.finalCleanup",
      "The uninstall wizard will now do a final file cleanup"
    },

    {
      "NukeInstallAction.scanDirectory",
      "Scanning Directory {0}"
    },

    {
      "uninstallationError",
      "DocuShare Uninstallation Error"
    },

    {
      "PostDatabaseAction.performPostDBConfig",
      "The installation wizard will now perform post database configuration"
    },

    { "PostDatabaseAction.applyToInstallation", "Applying to installation" },

    { "PostDatabaseAction.savingConfigration", "Saving configuration" },

    {
      "UnconfigureAction.configDocushareUninstall",
      "The installation wizard will now configure the DocuShare uninstall"
    },

    { "UnconfigureAction.removeWinService", "Remove Windows Service if necessary" },

    { "UnconfigureAction.removeIISConfig", "Remove IIS configuration if necessary" },

    { "UnconfigureAction.cycleIIS", "Cycle IIS to confirm changes" },

    { "UnconfigureAction.updateSystemRegistry", "Update system registry" },

    {
      "UnconfigureAction.failToConfigSite",
      "The installation wizard failed to configure the site specific "
      + "configuration"
    },

    { "CheckDSRunning.runningCheck", "DocuShare Running Check" },

    {
      "CheckDSRunning.checkIfRunning",
      "The installation wizard will now check if DocuShare is running"
    },

    {
      "CheckDSRunning.docushareRunning",
      "DocuShare appears to be running.  Please shutdown before uninstalling"
    },

    { "CheckDSRunning.docushareRunningException", "DocuShare Running" },

    {
      "DSMSDE2KAction.analyzDBParameter",
      "Analyzing database installation parameters"
    },

    {
      "DSMSDE2KAction.configTargetDB",
      "The installation wizard will now configure the DocuShare target database"
    },

    { "DSMSDE2KAction.installMSDE2K", "Installing MSDE 2000" },

    { "DSMSDE2KAction.applyMSDE2KSP3", "Applying MSDE 2000 Service Pack 3" },

    { "DSMSDE2KAction.checkReboot", "Checking on reboot" },

    { "DSMSDE2KAction.updateSAPassword", "Updating sa password" },

    {
      "DSMSDE2KAction.failToLoadMSDE",
      "Failed to load MSDE installation control file"
    },

    { "DSMSDE2KAction.caughtException", "caught general exception" },

    { "DSUpgradeChecks.fileStatusCheck", "Upgrade File Status Check" },

    {
      "DSUpgradeChecks.verifyDocushareStructure",
      "The installation wizard will now verify the current DocuShare file structure"
    },

    { "DatabaseAction.findCorrectSchema", "Finding correct schema" },

    {
      "DatabaseAction.configTargetDB",
      "The installation wizard will now configure the DocuShare target database"
    },

    { "DatabaseAction.notSupportOracle8",
        "DocuShare does not support Oracle 8"
    },

    { "DatabaseAction.failToSchema", "failed to the schema" },

    {
      "DatabaseAction.upgradeTargetDB",
      "Upgrading DocuShare target database"
    },

    { "DatabaseAction.createTablespace",
        "Creating a tablespace in the DocuShare target database"
    },

    {
      "DatabaseAction.failCreateTablespace",
      "The installation wizard failed to create tablespace for {0}"
    },

    {
      "DatabaseAction.failChangeOwner",
      "The installation wizard failed to change tablespace "
      + "owner for SQLServer"
    },

    {
      "DatabaseAction.failGranted",
      "The installation wizard failed to grant privilege to {0}"
    },

    {
      "DatabaseAction.notDefineSize",
      "The installation wizard does not have a defined database size for Oracle"
    },

    {
      "DatabaseAction.failIndexspace",
      "The installation wizard failed to create index space for Oracle"
    },

    {
      "DatabaseAction.failGrantConnect",
      "Failed to grant connect for {0} for {1}"
    },

    {
      "DatabaseAction.foundDataRemoveYN",
      "The installation wizard has found the existing DocuShare data in the "
      + "database.\nRemove [Yes/No] ? "
    },

    {
      "DatabaseAction.foundDataRemove",
      "The installation wizard has found the existing DocuShare data "
      + "in the database.\nRemove?"
    },

    {
      "installationWizard", "DocuShare Installation Wizard"
    },

    { "DatabaseAction.upgradingTargetDB",
        "Upgrading DocuShare target database"
    },

    {
      "DatabaseAction.pleaseWaitUpgradeFinish",
      "Database upgrade may take several hours depending on the Database size..."
      + " Please wait until the upgrade completes."
    },

    { "DatabaseAction.loadingSchema", "Loading schema into database" },

    {
      "DatabaseAction.updateAdminAccount",
      "Updating admin account parameters"
    },

    {
      "DatabaseAction.failConnectAndRetry",
      "The installation wizard failed to connect to the database.\nPlease "
      + "gather database parameters and retry installation"
    },

    {
      "DatabaseAction.failConnectDB",
      "Failed to connect to the target database"
    },

    {
      "DatabaseAction.failConfigDB",
      "The installation wizard failed to configure target database"
    },

    {
      "DatabaseAction.installationInformation",
      "DocuShare Installation Information"
    },

    { "DralaAction.workflowDBUpgrade", "Workflow Database Upgrade" },

    {
      "DralaAction.upgradeWorkflowDB",
      "The installation wizard will upgrade the Workflow database"
    },

    {
      "SystemUpgradeAction.docushareNotRunning", "Verify that DocuShare is not running"
    },

    {
      "SystemUpgradeAction.nowInstalldocushare",
      "The installation wizard will now {0} the current DocuShare"
    },

    { "SystemUpgradeAction.docushareRunningStopIt",
        "DocuShare appears to be running.  Please shutdown before {0}"
    },

    { "SystemUpgradeAction.docushareRunning", "DocuShare Running" },

    { "SystemUpgradeAction.gatherConfigInformation",
        "Gathering current configuration information"
    },

    {
      "SystemUpgradeAction.verifyStatus", "Verify {0} status"
    },

    {
      "SystemUpgradeAction.installVersionMismatch",
      "DocuShare install version mismatch"
    },

    {
      "SystemUpgradeAction.upgradeVersionMismatch", "Upgrade version mismatch"
    },

    { "docushareInstall", "DocuShare Install" },

    {
      "SystemUpgradeAction.onlyUpgradeVersions",
      "This installation wizard can only upgrade versions 03.00.00, 03.00.01, "
      + "03.00.02, 03.01.00, 04.00.00, 04.00.01, 04.00.02, 04.01.00, "
      + "05.00.00, 05.00.01, 05.00.02, 05.00.03, 05.01.00, 06.00.00, 06.00.01,"
      + " 06.00.02, 06.01.00, 06.01.01, 06.01.02, 06.03.00 and 06.05.00"
    },

    { "docushareUninstallation", "DocuShare Uninstallation" },

    {
      "SystemUpgradeAction.backupFiles",
      "Back up necessary files"
    },

    {
      "SystemUpgradeAction.currentDBSize",
      "Your current database size of {0} ( max {1} ) could cause problems "
      + "during the upgrade step.  Would you like to continue?"
    },

    { "SystemUpgradeAction.chooseNotUpgrade",
        "customer decided to not upgrade at this time"
    },

    { "SystemUpgradeAction.chooseUpgradeToSP3",
        "Would you like to upgrade {0} to SQLServerExpress?"
    },

    { "SystemUpgradeAction.sp3CauseRebootConfirm",
        "The installation of SQLServerExpress may cause the "
      + "machine to reboot. You will need to restart the install "
      + "wizard after the reboot. Would you like to continue?"
    },

    {
      "DestinationPanel.noSpaceInPath",
      "Please do not include spaces in the DocuShare installation path"
    },

    {
      "hostnameNotFQN", "The hostname is not a fully qualified name, please try again"
    },

    { "hostnameConfirm", "Host Name Confirmation Check" },

    { "AdminCheckAction.failGetSecurityService",
        "The installation wizard failed get the security service"
    },

    { "AdminCheckAction.failGetWinRegService",
        "The installation wizard failed get the win32registry service"
    },

    { "AdminCheckAction.failGetFileService", "Failed to get the file service" },

    { "AdminCheckAction.foundMSDEContinue",
        "The installation wizard has found a MSDE 2000 installation control"
      + " file. Would you like to continue the install to {0} ?;"
    },

    { "AdminCheckAction.continueNormalInstall",
        "The installation wizard will now continue as a normal install"
    },

    { "AdminCheckAction.continueMSDEInstall",
        "The installation wizard will now continue the MSDE 2000 installation"
    },

    { "systemPasswordNotConfirm",
        "The System Account password did not confirm, please try again"
    },

    { "passwordConfirmError", "Password Confirm Error" },

    { "adminPasswordNotConfirm",
        "The Admin Account password did not confirm, please try again"
    },

    { "CreateOracleDatabasePanel.tablespaceLocNotBlank",
        "The location of the database tablespace file cannot be blank"
    },

    {
      "CreateOracleDatabasePanel.fileCanNotBlank",
      "The location of the database tablespace temporary file cannot be blank"
    },

    { "CreateOracleDatabasePanel.dbConfirError", "Database Configuration Error" },

    {
      "CreateOracleDatabasePanel.fileCanNotSame",
      "The location of the database file locations cannot be the same"
    },

    {
      "CreateOracleDatabasePanel.indexCanNotBlank",
      "The location of the database indexspace file cannot be blank"
    },

    { "CreateOracleDatabasePanel.locOfFileAndSpace",
        "The location of the database file and temporary space"
    },

    {
      "passwordNotConfirm",
      "The password did not confirm, please try again"
    },

    { "DSAdminPanel.mustEnterAdminPassword",
        "You must enter an admin password"
    },

    { "DSAdminPanel.mustEnterAdminEmail",
        "You must enter the admin's email"
    },

    { "DSAdminPanel.passwordConfirmCheck", "Password Confirmation Check" },

    { "dataVerifyCheck", "Data Verification Check" },

    { "DSAdminPanel.emailNotValid",
        "The email address does not appear valid, please try again"
    },

    { "DSAdminPanel.emailConfirmCheck", "Email Confirmation Check" },

    {
      "DSDestinationPanel.installToFolder",
      "Click Next to install to this folder or click Browse to install to a different folder"
    },

    {
      "DSDestinationPanel.installToFolderBelow",
      "Click Next to install the software to the directory below, or click "
      + "Browse to select a different directory."
    },

    {
      "DSDestinationPanel.driveRootDestinationErrorTitle",
      "Destination Directory"
    },

    { "DSDestinationPanel.driveRootDestinationErrorMsg",
        "DocuShare cannot be installed in the root directory. "
      + "Please specify another directory."
    },

    {
      "DSDestinationPanel.selectDocushare3Home",
      "Please select the current DocuShare 3 home directory."
    },

    {
      "notIncludeSpace", "Please do not include spaces in the DocuShare installation path"
    },

    {
      "containsDocushare2x",
      "This location contains a DocuShare 2.x installation.  Please select another directory"
    },

    {
      "containsUpgradeOnlyInstall",
      "This location contains an upgrade only installation of DocuShare.  Please select another directory"
    },

    {
      "DSDestinationPanel.containsDocushareChooseUpgrade",
      "This location contains an installation of DocuShare.  Would you like to upgrade?"
    },

    {
      "DSDestinationPanel.backupDBUpgradContinue",
      "Please back up your database before performing the DocuShare upgrade [Continue, Exit]"
    },

    {
      "backupDBUpgrad", "Please back up your database before performing the DocuShare upgrade"
    },

    { "DSDestinationPanel.requestExitToBackupDB",
        "Customer requests exit to perform a database backup"
    },

    {
      "DSDestinationPanel.noScanAddScan",
      "This location contains this version of DocuShare without scan.  Would you like add scan?"
    },

    {
      "DSDestinationPanel.reinstallDocushareContinue",
      "Do you wish to reinstall DocuShare into {0}? [Continue, Exit]"
    },

    {
      "DSDestinationPanel.reinstallDocushare",
      "Do you wish to reinstall DocuShare into {0}?"
    },

    { "requestExitToNotInstall", "Customer requests exit to not reinstall" },

    {
      "locNotContainDocushare",
      "This location does not contain an installation of DocuShare.  Please select a DocuShare install directory"
    },

    {
      "DSLangPacks.mustSelectToInstall",
      "You must select a {0} to install or cancel this installation wizard"
    },

    { "EnvConfigPanel.tomcatPortInUse",
        "The tomcat port of {0} is in use.  Would you like to continue with this value?"
    },

    { "EnvConfigPanel.sunOnePortInUse",
        "The Sun ONE Message Queue port of {0} is in use.  Would you like to continue with this value?"
    },

    { "EnvConfigPanel.rmiPortInUse",
        "The rmi port of {0} is in use.  Would you like to continue with this value?"
    },

    { "EnvConfigPanel.bridgePortInUse",
        "The bridge port of {0} is in use.  Would you like to continue with this value?"
    },

    { "EnvConfigPanel.serverAdminPortInUse",
        "The server admin port of {0} is in use.  Would you like to continue with this value?"
    },

    {
      "generateDocushareEnv",
      "The install wizard will generate a DocuShare environment using the following parameters."
    },

    {
      "EnvConfigPanel.licenseKeyValidation",
      "License Key Validation - from entered"
    },

    {
      "docushare22InstalledNoIISBridge",
      "DocuShare 2.2 is installed on this machine.  You should install DocuShare without the IIS bridge.  Would you like to continue with the IIS bridge?"
    },

    {
      "InitInstall.requireJVMHigher",
      "This install requires a JVM version {0} or greater"
    },

    { "InitInstall.requireJVMHigherButLess",
        "This install requires a JVM version {0} or greater but less than {1}"
    },

    {
      "K2ConfigPanel.adminPortInUse",
      "The K2 Admin port of {0} is in use.  Would you like to continue with this value?"
    },

    {
      "K2ConfigPanel.searchPortInUse",
      "The K2 Search port of {0} is in use.  Would you like to continue with this value?"
    },

    {
      "K2ConfigPanel.indexPortInUse",
      "The K2 Index port of {0} is in use.  Would you like to continue with this value?"
    },

    { "LicenseKeyPanel.licenseValidationError", "License Validation Error" },

    { "LicenseKeyPanel.licenseValidation", "License Validation" },

    {
      "LicenseKeyPanel.enterUserName",
      "Please enter a User Name"
    },

    {
      "LicenseKeyPanel.evaluationInstall",
      "This will be an EVALUATION installation"
    },

    {
      "LicenseKeyPanel.enterLicenseKey",
      "Please enter the license key"
    },

    { "LicenseKeyPanel.enterLicenseKeyInfor",
        "Please enter your name license key information."
    },

    { "LicenseKeyPanel.obtainLicenseKey",
        "To install obtain a key, visit licensing.example/license"
    },

    { "LicenseKeyPanel.hostID", "Host ID" },

    { "LicenseKeyPanel.licenseKey", "License key" },

    { "passwordNotContain", "The password may not contain a" },

    { "mustProvideTablespace",
        "You must provide a tablespace name, please try again"
    },

    { "mustProvideInstance",
        "You must provide an instance name, please try again"
    },

    {
      "needStrongPassword",
      "Please try a stronger password. The strong password must satisfy:\n"
      + "[1] It contains uppercase letter(s)\n"
      + "[2] It contains lowercase letter(s)\n"
      + "[3] It contains number(s)\n"
      + "[4] It is at least eight characters long"
    },

    { "passwordStrengthError", "Password Strength Error" },

    { "MSDEConfigPanel.dbExistsUseDifferent",
        "The selected database instance already exists, please use a different instance name"
    },

    { "MSDEConfigPanel.dbNotExist",
        "The selected database instance does not exist, please use a existing instance name"
    },

    { "MSDEConfigPanel.dbInstallCauseReboot",
        "The installation of SQLExpress may cause the "
      + "machine to reboot. You will need to restart the install "
      + "wizard after the reboot. Would you like to continue?"
    },

    { "passwordCheckError", "Password Check Error" },

    { "tablespaceNameError", "Tablespace Name Error" },

    { "MSDEConfigPanel.instanceConfirmError", "Instance Confirm Error" },

    { "OracleConfigPanel.sidCanNotBlank",
        "The location of the database SID file cannot be blank"
    },

    { "OracleConfigPanel.dbConfigError", "Database Configuration Error" },

    {
      "UninstallConfigPanel.docushareUninstallError", "DocuShare Uninstall Error"
    },

    {
      "UninstallConfigPanel.failToStatusUninstall",
      "The installation wizard failed to status the uninstall"
    },

    {
      "verifyReinstallDocushare", "Please verify that you would like to reinstall DocuShare"
    },

    { "AccountAuthorityDialogConsoleImpl.accountAuthority",
        "DocuShare account creation authority"
    },

    { "AccountAuthorityDialogConsoleImpl.whoCreateNewUser",
        "Select who can create new user accounts on your site."
    },

    { "AccountAuthorityDialogConsoleImpl.groupAuthority",
        "DocuShare group creation authority"
    },

    { "AccountAuthorityDialogConsoleImpl.whoCreateNewGroup",
        "Select who can create new group accounts on your site."
    },

    { "AccountAuthorityDialogConsoleImpl.defaultUserLevel",
        "DocuShare default user level"
    },

    { "AccountAuthorityDialogConsoleImpl.selectDefaultUserLevel",
        "Select the default user level assigned to new user accounts."
    },

    { "AdminCheckPanel.docushare50InstallerError", "The DocuShare installer error" },

    { "CDBrowserPanel.docushare30CDBrowser", "The DocuShare 3.0 CD Browser" },

    { "docushareDefaultDateFormat", "DocuShare default date format" },

    {
      "DSDateFormatConsoleImpl.selectDefaultDateFormat",
      "Please select your default date format"
    },

    { "systemUpgradeInstallFor", "System upgrade installation for" },

    { "languagePackInstallFor", "Language Pack installation for" },

    { "targetDatabase", "Target Databases" },

    { "IISCheckPanel.iisBridgeCheck",
        "The DocuShare IIS Software Bridge - IIS Check"
    },

    { "IISConfigPanel.webServerParameter", "DocuShare Web Server parameters." },

    { "IISToolPanel.iisBridgeManageTool",
        "DocuShare IIS Software Bridge Management Tool"
    },

    { "MSDEConfigPanel.setupMSDEDB", "Setup the MSDE Database" },

    { "SQLServerCreateDatabaseDialog.createMSSQLDB",
        "The install wizard will create a MSSQLServer Database with "
      + "the following parameters."
    },
    { "UnixConfigPanel.unixAccountParameter", "DocuShare UNIX Account parameters." },

    { "UpdatePanelConsoleImpl.docushareUpdate", "DocuShare Update" },

    { "UpdatePanelConsoleImpl.selectDocushareUpdate", "Please select your DocuShare update" },

    { "UpdatePanelConsoleImpl.reinstallCurrentDocushare",
        "Reinstall current DocuShare"
    },

    { "UpdatePanelConsoleImpl.leaveCurrentDocushareInstall",
        "Leave the current DocuShare install"
    },

    { "UpdatePanelConsoleImpl.addScanViaFTP", "Add Scan via FTP" },

    { "UpdatePanelConsoleImpl.backupDBBeforeUpdageYN",
        "Please back up your database before performing the DocuShare "
      + "upgrade [Continue, Exit]"
    },

    { "UpdatePanelConsoleImpl.verifyReinstallYN",
        "Please verify that you would like to reinstall DocuShare "
      + "[Continue, Exit]"
    },

    { "UpdatePanelConsoleImpl.upgradeTo", "Upgrade to {0}" },

    { "UserAccessDialogConsoleImpl.userAccess", "DocuShare user access" },

    { "UserAccessDialogConsoleImpl.selectUserAccess",
        "Please select your user access"
    },

    { "UserAccessPanel.defaultUserAccessLevel",
        "DocuShare default user access level"
    },

    { "WebServerPanel.iisWebServerConfig",
        "The IIS Web Server configuration"
    },

    { "WindowsServicePanel.winServiceConfig",
        "The DocuShare Windows Service configuration"
    },

    { "MSDEDatabasePanel.formInit", "MSDEDatabasePanel - from initialize" },

    {
      "PatchInfoPanel.overwriteFile", "Overwrite existing files"
    },

    {
      "PatchInfoPanel.backupFile", "Back up existing files"
    },

    { "PatchInfoPanel.winServicesParameter",
        "DocuShare Windows Service parameters"
    },

    { "MSDEDatabasePanel.dbConfigScreen", "Database Configuration Parameters" },

    {
      "PatchInfoPanel.formInit", "PatchInfoPanel - from initialize"
    },

    {
      "PatchInfoPanel.langPackFileAttr", "DocuShare Language Pack File Attributes."
    },

    { "CreateOracleDatabasePanelConsoleImpl.initDBSize",
        "Please enter the initial database size (small, medium, large):"
    },

    { "CreateOracleDatabasePanelConsoleImpl.adminPasswordNotConfirm",
        "The database admin password did not confirm, please try again"
    },

    { "CreateOracleDatabasePanelConsoleImpl.systemAccountDialog",
        "System Account Configuration Dialog"
    },

    { "CreateOracleDatabasePanelConsoleImpl.enterAdminUser",
        "Please enter the database admin user:"
    },

    { "CreateOracleDatabasePanelConsoleImpl.enterAdminUserPassword",
        "Please enter the database admin user password:"
    },

    { "CreateOracleDatabasePanelConsoleImpl.confirmAdminPassword",
        "Please confirm the admin user password:"
    },

    { "CreateOracleDatabasePanelConsoleImpl.enterFileLocation",
        "Please enter the database file location:"
    },

    { "CreateOracleDatabasePanelConsoleImpl.enterIndexLocation",
        "Please enter the database index location:"
    },

    { "CreateOracleDatabasePanelConsoleImpl.enterTempLocation",
        "Please enter the database temp location:"
    },

    { "CreateOracleDatabasePanelConsoleImpl.fileLocCanNotBlank",
        "The database file location cannot be blank, please try again"
    },

    {
      "CreateOracleDatabasePanelConsoleImpl.tempLocCanNotBlank",
      "The database temporary file location cannot be blank, please try again"
    },

    {
      "CreateOracleDatabasePanelConsoleImpl.fileLocCanNotSame",
      "The database file locations cannot be the same, please try again"
    },

    {
      "CreateOracleDatabasePanelConsoleImpl.indexSpaceLocCanNotBlank",
      "The database indexspace file location cannot be blank, please try again"
    },

    { "mysqlDB", "MySQL" },

    { "mysqlLabel", "MySQL:" },

    { "MySQLConfigDialogAWTImpl.mysqlConfigScreen",
        "MySQL Configuration Parameters"
    },

    { "MySQLConfigDialogConsoleImpl.mysqlConfigDialog",
        "MySQL configuration dialog"
    },

    { "MySQLConfigDialogConsoleImpl.enterDBUser",
        "Please enter the database user"
    },

    { "MySQLConfigDialogConsoleImpl.dbUserForDocushare",
        "Database user for DocuShare"
    },

    { "MySQLConfigDialogConsoleImpl.enterDBUserPassword",
        "Please enter the database user password"
    },

    { "MySQLConfigDialogConsoleImpl.confirmDBUserPassword",
        "Please confirm the database user password"
    },

    { "MySQLConfigDialogConsoleImpl.enterDBHost",
        "Please enter database host"
    },

    { "MySQLConfigDialogConsoleImpl.docushareHost",
        "DocuShare database host"
    },

    { "MySQLConfigDialogConsoleImpl.enterDBPortNumber",
        "Please enter the port number of the database"
    },

    { "MySQLConfigDialogConsoleImpl.dbPortNumber",
        "DocuShare database port number"
    },

    { "MySQLConfigDialogConsoleImpl.enterDBName",
        "Please enter database name for DocuShare"
    },

    { "MySQLConfigDialogConsoleImpl.dbTablespace",
        "DocuShare database tablespace"
    },

    { "MySQLConfigDialogConsoleImpl.autoCreateDBYN",
        "Would you like the installation wizard to create the "
      + "database? [No/Yes]"
    },

    { "MySQLConfigDialogConsoleImpl.dbPasswordNorConfirm",
        "The database password did not confirm, please try again"
    },

    { "MySQLConfigDialogConsoleImpl.mustProvideDBName",
        "You must provide a database name, please try again"
    },

    { "MySQLConfigDialogAWTImpl.existingDBUser",
        "Existing Database User:"
    },

    { "MySQLConfigDialogAWTImpl.makeSureGrantExample",
        "Please make sure the admin user has GRANT privilege on MySQL "
      + "server. For example,"
    },

    { "MySQLConfigDialogAWTImpl.makeSureGrant",
        "Will make sure the root user has enough GRANT privilege"
    },

    { "MySQLConfigDialogAWTImpl.grantPrivilege",
        "Grant privilege"
    },

    { "MySQLConfigDialogAWTImpl.newDBUser", "New Database User:" },

    { "confirmDatabasePassword", "Confirm Database Password:" },

    { "close", "Close" },

    { "ok", "OK" },

    { "continue", "Continue" },

    { "exit", "Exit" },

    { "IISAdminCheckPanel.description",
        "The DocuShare IIS Software Bridge - Admin Check"
    },

    { "IISCheckPanel.description", "The DocuShare IIS Software Bridge - IIS Check" },

    { "IISToolPanel.description",
        "DocuShare IIS Software Bridge Management Tool"
    },

    { "IISAdminCheckPanel.description", "The DocuShare installer error" },

    { "IISSoftwareBridge", "DocuShare IIS Software Bridge" },

    { "coreServer", "Core Server" },

    { "scanServer", "Scan Server" },

    { "MSDEConfigPanelAWTImpl.installSQLExpress", "Install SQLExpress" },

    { "MSDEConfigPanelAWTImpl.installSQLExpressLabel", "Install SQLExpress:" },

    { "PostgresConfigPanelAWTImpl.installDatabase",
        "Install Database"
    },

    { "DSInstallEULADialog.description",
        "Please read the following license agreement carefully."
    },

    { "DSInstallEULADialog.agreeEULA",
        "I accept the terms of the license agreement."
    },

    { "DSInstallEULADialog.disagreeEULA",
        "I do not accept the terms of the license agreement."
    },

    { "DSInstallReleaseNoteDialog.description",
        "Please read the information below."
    },

    { "DSInstallEULADialogConsoleImpl.EULAQuestion",
        "Do you accept the terms of the license agreement?"
    },

    { "DSInstallEULADialogConsoleImpl.yes", "Yes" },

    { "DSInstallEULADialogConsoleImpl.no", "No" },

    { "PostgresConfigPanelAWTImpl.passwordError",
        "Password Error"
    },

    { "PostgresConfigPanelAWTImpl.passwordEmpty",
        "Empty password is not allowed for PostgreSQL database user and"
      + " system account, please supply a password and try again."
    },

    { "DSDestinationPanel5.renameUninst", "DocuShare installer can't rename {0} to {1} due to file locking. Please rename it before running DocuShare installer." },

    { "eFormsInstall.Title", "DocuShare eForms Installation" },
    { "eFormsInstall.ErrorEncountered", "The DocuShare eForms installer encountered an error." },
    { "eFormsInstall.CheckLogFile", "Please check {0} for details." },
    { "Message.MissingFile", "The required files {0} for this installation are missing. Please download them from the Microsoft website and install them in the {1} directory." },
    { "DOTNET.Required", "To install this application, you first must install Microsoft .NET Framework version {0} or higher." },

    { "DSInstallWelcomeDialogAWTImpl.OS2003NotSupport", "Current DocuShare version does not support the Windows 2003 Operating System. For upgrades, please migrate existing DocuShare to Windows 2008, 2012 or higher; then upgrade. Click Cancel to exit the installer."},
    { "DSInstallWelcomeDialogAWTImpl.OS64bitOnly", "Current DocuShare version does not support 32-bit Operating Systems. For upgrades, please migrate existing DocuShare to a 64-bit OS; then upgrade. Click Cancel to exit the installer."},
    { "SystemUpgradeAction.needDS661R2Above", "Current DocuShare version only supports upgrades from DocuShare versions 6.6.1 R2, 6.6.1 Update 2 and 6.6.1 Update 3. Please upgrade the current version to 6.6.1 R2, or install 6.6.1 Update 2 or 6.6.1 Update 3. Click Exit to exit the installer."},

  };

  @Override
  public Object[][] getContents() { return contents; }
}
