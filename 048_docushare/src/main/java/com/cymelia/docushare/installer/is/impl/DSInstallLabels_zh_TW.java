package com.cymelia.docushare.installer.is.impl;

import java.util.ListResourceBundle;

public class DSInstallLabels_zh_TW extends ListResourceBundle {
    static final Object[][] contents = new String[][] {
        {"DO_NOT_EDIT_AND_TRANSLATE_THIS_LINE",

         "Do not edit and translate this line"},

    // dialog descriptions
        {"WelcomeDialog.description", "歡迎使用 DocuShare！"},

        {"DSLangPacksAWTImpl.description", "{0} 的系統升級安裝"},
        { "AdminCheckDialog.description", "DocuShare 安裝程式錯誤"},
        {"DSUpdatePacksDialog.description", "{0} 的系統升級安裝"},
        {"DSInstallCheckDialog.description", "{0} 的系統升級安裝"},
        {"DSInstallSummaryDialog.description", "{0} 的系統升級安裝"},

    // DSUpdatePacksFullInstallerDialogAWTImpl
        {"DSUpdatePacksFullInstallerDialogAWTImpl.languagePackMessage",

         "系統將安裝下列清單中所有選取的語言。"},

    // DSUpdatePacksDialogAWTImpl
        {"DSUpdatePacksDialogAWTImpl.languagePackMessage",

         "系統將安裝下列清單中所有選取的語言。"
          + "  若要新增語言，請瀏覽至語言套件檔"
          + " (*.jar) 所在的位置，然後按一下新增語言。"},

        {"DSUpdatePacksDialogAWTImpl.patchMessage",

         "系統將安裝下列清單中所有選取的更新。"
          + "  若要新增更新，請瀏覽至更新套件檔 (*.jar)"
          + " 所在的位置，然後按一下新增更新。"},

        {"DSUpdatePacksDialogAWTImpl.updateJarFileLabel", "更新 Jar 檔："},
        {"DSUpdatePacksDialogAWTImpl.langPackJarFileLabel", "語言套件 Jar 檔："},
        {"addLanguageLabel", "新增語言"},
        {"addUpdateLabel", "新增更新"},

    // DSUpdatePacksDialogAWTImpl wizard messages
        {"DSUpdatePacksDialogAWTImpl.wizardStatusInfo", "精靈狀態"},
        {"targetJarDefined", "{1} 的目標 {0} jar 已經定義"},
        {"targetJarInvalid", "目標 {0} jar 無效"},

        {"DSUpdatePacksDialogAWTImpl.invalidInstallType", "{0} 是無效的 {1}"},
        {"DSUpdatePacksDialogAWTImpl.languagePackJarFile", "語言套件 Jar 檔："},
        {"CheckDocuShareAction.verifyDSNotRunning", "確認 DocuShare 並未執行"},
        {"CheckDocuShareAction.checkDSDescription",

                                                   "安裝精靈正在檢查 DocuShare 是否正在執行。"},

        {"CheckDocuShareAction.retry", "重試"},
        {"CheckDocuShareAction.quit", "結束"},
        {"CheckDocuShareAction.shutdownDSFirst", "DocuShare 似乎正在執行。  請在 {0} 之前關閉"},
        {"docushareInstallation", "DocuShare 安裝"},
        {"CheckDocuShareAction.docushareRunning", "DocuShare 執行中"},
        {"CheckDocuShareAction.gatherConfigInfo", "正在收集目前的配置資訊"},
        {"CheckDocuShareAction.exit", "結束"},

        {"CheckDocuShareAction.installingLang", "正在安裝語言"},
        {"CheckDocuShareAction.installingUpdate", "正在更新"},

    // status file verification
        {"CheckDocuShareAction.unableStatusVersion", "無法取得版本控制檔的狀態"},

    // DSInstallCheckDialogAWTImpl description screen labels
        {"DSInstallCheckDialogAWTImpl.langPackInstallLocation",

         "DocuShare 語言套件將安裝在下列位置："},
        {"DSInstallCheckDialogAWTImpl.updateInstallLocation",
         "DocuShare 更新將安裝在下列位置："},
        {"DSInstallCheckDialogAWTImpl.langToBeInstall", "將安裝的語言："},
        {"DSInstallCheckDialogAWTImpl.updateToBeInstall", "將安裝的更新："},
        {"DSInstallCheckDialogAWTImpl.overWritten", "現有的檔案將被覆寫"},
                {"DSInstallCheckDialogAWTImpl.overWrittenAndBackup", "現有的檔案將被覆寫並備份"},
        {"DSInstallCheckDialogAWTImpl.notOverWritten", "現有的檔案將不會被覆寫"},

    // Patch installer messages
        {"PatchAction.unableReadPackage",

         "安裝精靈無法讀取任何更新套件。"
          + "  請再試一次或聯絡支援人員"},

        {"PatchAction.nowInstall", "安裝精靈現在正安裝{0}到目前的 DocuShare"},
        {"PatchAction.verifyInstallOrder", "正在確認安裝順序。  這可能需要一些時間。  請稍候。"},
        {"PatchAction.installingStatus", "正在安裝 {0}。  這可能需要一些時間。  請稍候。"},

        {"PatchAction.langPackInstall", "安裝語言套件"},
        {"PatchAction.upgradeInstall", "安裝升級"},
        {"PatchAction.langPackReqNotMet", "不符合語言套件需求。需要：{0}"},
        {"PatchAction.updateReqNotMet", "不符合升級需求。需要：{0}"},
        {"PatchAction.langPackDBConnectionFail", "此語言套件包含 SQL 指令，但精靈無法連線到資料庫"},
        {"PatchAction.updateDBConnectionFail", "此更新包含 SQL 指令，但精靈無法連線到資料庫"},
        {"PatchAction.langPackNotWorkwith", "此語言套件不適用於目前的 DocuShare 安裝"},
        {"PatchAction.updateNotWorkwith", "此升級不適用於目前的 DocuShare 安裝"},
        {"success", "成功"},
        {"failure", "失敗"},

        {"installTypeLangPacks", "語言套件"},
        {"installTypeUpdates", "更新"},

    // DSInstallSummaery screen messages
        {"DSInstallSummaryDialogAWTImpl.installSummary", "DocuShare{0}安裝摘要："},
        {"DSInstallSummaryDialogAWTImpl.installWithError", "安裝完成但發生錯誤，詳情請查看記錄檔 {0}。"},

        {"AdminCheckPanel.description", "DocuShare 安裝程式錯誤"},
        {"UpdateReinstallDialog.description", "DocuShare 安裝維護。"},
        {"DateFormatDialog.description", "預設日期格式"},

        {"K2ConfigPanel.description", "安裝精靈將使用下列參數配置 K2 搜尋引擎。"},
        {"DSAdminPanel.description", "安裝精靈將使用下列參數配置 DocuShare 管理員。"},
        {"DatabaseDialog.description", "DocuShare 資料庫配置"},
        {"IISSetupDialog.description", "安裝精靈將使用下列參數產生 DocuShare 環境。"},
        {"URLSetupDialog.description", "DocuShare Web 伺服器參數。"},

        {"UNIXConfigPanel.description", "DocuShare UNIX 帳戶參數。"},
        {"WindowsServiceSetupDialog.description", "安裝精靈將使用下列參數產生 DocuShare 環境。"},

        {"Docushare_noscanFeature.displayName", "不包含 FTP 掃描功能的 DocuShare 伺服器"},

        {"Docushare_noscanFeature.description", "不包含 FTP 掃描服務的一般 DocuShare 伺服器安裝。 SMB 掃描服務將會自動安裝。"
        },

        {"DocushareFeature.displayName", "包含 FTP 掃描功能的 DocuShare 伺服器"},
        {"DocushareFeature.description", "包含 FTP 掃描服務的一般 DocuShare 伺服器安裝。 由於此選項會安裝內部 FTP 伺服器，請確定您的環境允許使用 FTP 伺服器。 SMB 掃描服務也將會安裝。"
        },

        {"ArchiveFeature.displayName", "DocuShare 封存伺服器"},
        {"ArchiveFeature.description", "安裝指定的 DocuShare 封存伺服器。 這是 DocuShare 網站的外部伺服器，作為封存內容的存放庫使用。"
        },

        {"ImagestoreFeature.displayName", "DocuShare 影像管理程式伺服器"},
        {"ImagestoreFeature.description", "管理所有掃描影像的解決方案"},

    // EnvConfigPanelConsoleImpl / EnvConfigPanelAWTImpl
        {"EnvConfigPanelAWTImpl.tomcatPort", "Tomcat 連接埠："},
        {"EnvConfigPanelAWTImpl.rmiPort", "RMI 連接埠："},
        {"EnvConfigPanelAWTImpl.rmiHost", "RMI 主機："},
        {"EnvConfigPanelAWTImpl.sunMsgPort", "Sun ONE 訊息連接埠："},

        {"EnvConfigPanelAWTImpl.sunMsgHost", "Sun ONE 訊息主機："},

        {"EnvConfigPanelAWTImpl.contentStore", "內容儲存區："},
        {"EnvConfigPanelAWTImpl.smtpServerName", "SMTP 伺服器名稱："},
        {"EnvConfigPanelAWTImpl.smtpPort", "SMTP 埠號："},
        {"EnvConfigPanelAWTImpl.tomcatBridgePort", "Tomcat 橋接器連接埠："},
        {"EnvConfigPanelAWTImpl.tomcatAdminPort", "Tomcat 管理連接埠："},

    // UserAccessDialogAWTImpl / UserAccessPanelAWTImpl
        {"guest", "訪客"},
        {"user", "使用者"},
        {"administrator", "管理員"},

        {"UserAccessDialogAWTImpl.selectAccessLevel", "請選取您的 DocuShare 存取等級"},
        {"UserAccessDialogAWTImpl.guestAccessLevel", "訪客存取等級："},

        {"UserAccessDialogAWTImpl.userAccessLevel", "使用者存取等級："},
        {"UserAccessDialogAWTImpl.administratorAccessLevel", "管理員存取等級："},
        {"UserAccessPanelAWTImpl.selectAccessLevel", "請選取您的 DocuShare 存取等級"},
        {"UserAccessPanelAWTImpl.guestAccessLevel", "訪客存取等級："},

        {"UserAccessPanelAWTImpl.userAccessLevel", "使用者存取等級："},
        {"UserAccessPanelAWTImpl.administratorAccessLevel", "管理員存取等級："},

    // AccountAuthorityDialogAWTImpl
        {"AccountAuthorityDialogAWTImpl.registeredUser", "已註冊的使用者"},

        {"AccountAuthorityDialogAWTImpl.readonlyUser", "唯讀使用者"},

        {"AccountAuthorityDialogAWTImpl.docushareUser", "DocuShare 使用者"},

        {"AccountAuthorityDialogAWTImpl.imageManagerUser", "影像管理程式使用者"},
        {"AccountAuthorityDialogAWTImpl.cpxUser", "CPX 使用者"},
        {"AccountAuthorityDialogAWTImpl.selectWhoCanNewUser", "選取誰可以在您的網站上建立新的使用者帳戶。"},

        {"AccountAuthorityDialogAWTImpl.selectWhoCanNewGroup", "選取誰可以在您的網站上建立新的群組帳戶。"},

        {"AccountAuthorityDialogAWTImpl.selectDefaultUserLevel", "選取指派給新使用者帳戶的預設使用者等級。"},

        {"selectDefaultDateFormat", "請選取您的 DocuShare 預設日期格式"},

        {"dateFormatUSEnglish", "美國英文："},
        {"dateFormatInternationalEnglish", "國際英文："},

    // DSAdminPanelAWTImpl / DSAdminPanelConsoleImpl
        {"DSAdminPanelAWTImpl.adminPassword", "管理員密碼："},
        {"DSAdminPanelAWTImpl.confirmAdminPassword", "確認管理員密碼："},
        {"DSAdminPanelAWTImpl.adminEmail", "管理員電子郵件："},

        {"oracleDB", "Oracle"},
        {"sqlServerDB", "SQLServer"},
        {"msdeDB", "SQLExpress"},
       {"postgreSQLDB", "PostgreSQL"},
       {"DB2DB", "DB2"},

        // "請選取目標資料庫"

        {"selectTargetDatabase", "請選取目標資料庫"},

        {"oracleLabel", "Oracle："},
        {"sqlServerLabel", "SqlServer："},
        {"msdeLabel", "SQLExpress："},
       {"postgreSQLLabel", "PostgreSQL："},
       {"DB2Label", "DB2："},

        {"winDBConfigure", "DocuShare 可配置為使用隨附的其中一個資料庫，或使用外部資料庫，如 Oracle 或 SQLServer。  請參閱安裝指南，取得支援資料庫的清單。"
        },

        // "DocuShare 偵測到這台電腦已安裝 MSDE 1.0。 如果您要使用這個 MSDE 1.0 安裝，請選取 MSDE 選項按鈕。 請注意，這台電腦上只能安裝一個 MSDE 1.0 實例。 如果這個 MSDE 1.0 實例由多個應用程式共用，DocuShare 效能可能會降低。  您也可以選取 MSDE 選項按鈕，安裝新的 MSDE 2000 具名實例。"
        {"msde1Installed", "DocuShare 偵測到這台電腦已安裝 MSDE 1.0。"
         + " 如果您要使用這個 MSDE 1.0 安裝，請選取 MSDE"
         + " 選項按鈕。 請注意，這台電腦上只能安裝一個"
         + " MSDE 1.0 實例。 如果這個"
         + " MSDE 1.0 實例由多個應用程式共用，DocuShare 效能可能會"
         + "降低。  您也可以選取 MSDE 選項按鈕，安裝新的 MSDE 2000 具名實例。"},

        {"msde2kInstalled", "DocuShare 偵測到這台電腦上已安裝 MSDE 2000。"
         + " 如果您要使用這個 MSDE 2000 安裝，或"
         + "安裝新的 MSDE 2000 具名實例，請選取 MSDE"
         + " 選項按鈕。"},

        {"sqlServerInstalled", "DocuShare 偵測到這台電腦上已安裝 SQL Server。"
         + " 如果您要使用 SQL Server 搭配 DocuShare，必須在"
         + "試用期過後取得 Enterprise Database Connector"
         + " 授權。  如果您要使用 MSDE 2000 而非 SQL Server，請選"
         + "取 MSDE 選項按鈕並安裝新的 MSDE 2000"
         + " 具名實例。"},

    // MSDEConfigPanelAWTImpl
        {"MSDEConfigPanelAWTImpl.installMSDE", "安裝 MSDE"},
        {"defaultInstance", "預設實例"},
        {"namedInstance", "具名實例"},

        //  "SQLExpress 配置參數"

        {"MSDEConfigPanelAWTImpl.msdeConfigScreen", "SQLExpress 配置參數"},
        {"databaseUser", "資料庫使用者："},
        {"databaseUserPassword", "資料庫使用者密碼："},
        {"confirmDatabaseUserPassword", "確認資料庫使用者密碼："},
        {"databasePort", "資料庫連接埠："},
        {"tablespaceName", "資料表空間名稱："},
        {"databaseHostName", "資料庫主機名稱："},
        {"databaseInstanceName", "資料庫實例名稱："},
        {"useDefaultInstance", "使用資料庫預設實例："},
        {"useNamedInstance", "使用資料庫具名實例："},
        {"MSDEConfigPanelAWTImpl.installMSDEDB", "安裝 MSDE："},

        // "建立資料表空間"

        {"OracleConfigPanelAWTImpl.createTablespaces", "建立資料表空間"},
        {"createUser", "建立使用者"},

        // "Oracle 配置參數"

        {"OracleConfigPanelAWTImpl.oracleConfigScreen", "Oracle 配置參數"},
        {"OracleConfigPanelAWTImpl.indexspaceName", "索引空間名稱："},
        {"OracleConfigPanelAWTImpl.databaseSID", "資料庫 SID："},
        {"OracleConfigPanelAWTImpl.createTablespacesLabel", "建立資料表空間："},
        {"OracleConfigPanelAWTImpl.createUserLabel", "建立使用者："},
        {"OracleConfigPanelAWTImpl.Oracle12cNotes", "注意：如果 Oracle 版本為 12c 或更高，請在資料庫使用者前加上 c##。 例如，c##myusername。"
        },

        // "建立資料庫"

        {"createDatabase", "建立資料庫"},

        // SQL Server Config Panel

        // "SQLServer 配置參數"
        {"SQLServerConfigPanelAWTImpl.SQLServerConfigScreen", "SQLServer 配置參數"},
        {"databaseName", "資料庫名稱："},
        {"createDatabaseLabel", "建立資料庫："},

        // PostgreSQL Config Panel
        {"PostgresConfigPanelAWTImpl.postgreSQLConfigScreen", "PostgreSQL 配置參數"},

        // DB2 Config Panel
        {"DB2ConfigPanelAWTImpl.DB2ConfigScreen", "DB2 配置參數"},
        {"DB2ConfigPanelAWTImpl.largeTablespaceName", "大型資料表空間名稱："},
        {"DB2ConfigPanelAWTImpl.indexSpaceName", "索引空間名稱："},

        // "SQLServer 資料庫資料表空間配置參數"

        {"sqlserverTablespaceConfig", "SQLServer 資料庫資料表空間配置參數"},
        {"systemAccount", "系統帳戶："},
        {"systemAccountPassword", "系統帳戶密碼："},
        {"confirmPassword", "確認系統帳戶密碼："},
        {"docushareAccount", "DocuShare 帳戶："},
        {"docushareAccountPassword", "DocuShare 帳戶密碼："},

        // CreateOracleDatabasePanelAWTImpl

        // "Oracle 資料庫資料表空間配置參數"

        {"CreateOracleDatabasePanelAWTImpl.oracleDBTablespaceConfig", "Oracle 資料庫資料表空間配置參數"},

        {"adminAccount", "管理員帳戶："},
        {"adminAccountPassword", "管理員帳戶密碼："},
        {"confirmAdminAccountPassword", "確認管理員帳戶密碼："},
        {"CreateOracleDatabasePanelAWTImpl.dbTablespaceLocation", "資料庫資料表空間檔案位置："},
        {"CreateOracleDatabasePanelAWTImpl.dbIndexLocation", "資料庫索引檔案位置："},
        {"CreateOracleDatabasePanelAWTImpl.dbTemporaryLocation", "資料庫暫存檔案位置："},

        {"CreateOracleDatabasePanelAWTImpl.createSmallDB", "建立小型初始資料庫"},
        {"CreateOracleDatabasePanelAWTImpl.createMediumDB", "建立中型初始資料庫"},

        {"CreateOracleDatabasePanelAWTImpl.createLargeDB", "建立大型初始資料庫"},

        {"CreateOracleUserPanelAWTImpl.dbUserConfig", "Oracle 資料庫使用者配置參數"},

        {"webServerInteraction", "Web 伺服器互動"},
        {"tomcat", "Tomcat："},
        {"tomcatIIS", "Tomcat/IIS："},

        {"iisPortNumber", "IIS 埠號："},
        {"tomcatOnly", "僅限 Tomcat"},
        {"tomcatIISLabel", "Tomcat 與 IIS 互動"},

        {"IISToolPanelAWTImpl.enterBridgeConfig", "請輸入配置值"},

        {"IISToolPanelAWTImpl.tomcatBridgePortNumber", "Tomcat 橋接器埠號："},
        {"IISToolPanelAWTImpl.docushareRoot", "DocuShare 根："},

        {"IISToolPanelAWTImpl.hostDNSName", "主機 DNS 名稱："},

        // UninstallConfigPanelAWTImpl
        {"UninstallConfigPanelAWTImpl.docushareWinServicesParameters", "DocuShare Windows 服務參數。"},
        {"UninstallConfigPanelAWTImpl.keepContentStore", "保留內容儲存區："},
        {"UninstallConfigPanelAWTImpl.checkKeepContentStore", "勾選以保留內容儲存區"},
        {"UninstallConfigPanelAWTImpl.preserveMSDE", "保留 MSDE："},
        {"UninstallConfigPanelAWTImpl.checkPreserveMSDE", "勾選以保留 MSDE"},

        {"upgrade", "升級"},
        {"reinstall", "重新安裝"},
        {"addScan", "新增掃描"},
        {"removeScan", "移除掃描"},

        {"selectDocuShareUpdate", "請選取您的 DocuShare 更新"},

        // "升級至"

        {"upgradeTo", "升級至"},

        // "透過 FTP jar 檔案新增掃描："
        {"addScanViaFTPJar", "透過 FTP jar 檔案新增掃描："},

        // "透過 FTP jar 檔案移除掃描："
        {"removeScanViaFTPJar", "透過 FTP jar 檔案移除掃描："},
        {"thisIsDocushareMaintenancePanel",
         "目前安裝的 DocuShare 版本與更新。\n"
         + "DocuShare 的目前版本是 {0}\n"
         + "目前 DocuShare 的更新有 {1}"},

        {"scanViaFTPJarNotInstalled",
         "目前未安裝透過 FTP jar 檔案掃描"},

        {"scanViaFTPJarInstalled",

         "目前已安裝透過 FTP jar 檔案掃描"},

        {"notInstallDocushareWinService", "不安裝 DocuShare Windows 服務："},
        {"installDocushareWinService", "安裝 DocuShare Windows 服務："},
        {"installDocushareWinServiceAutoStart", "安裝 DocuShare Windows 服務自動啟動："},

        {"oneHundredMillion", "100M"},

        // "1G"
        {"oneG", "1G"},

        // "4G"
        {"fourG", "4G"},

        // "主機名稱："
        {"httpHostName", "主機名稱："},

        // "伺服器根："
        {"httpServerRoot", "伺服器根："},

        {"httpLabel", "HTTP："},
        {"httpsLabel", "HTTPS："},

        {"httpString", "HTTP"},
        {"httpsString", "HTTPS"},

        // AdminCheckPanelAWTImpl message
        {"AdminCheckPanelAWTImpl.mustExecFromAdminAccount", "DocuShare 安裝程式必須從系統管理帳戶執行"},

        // IISCheckPanelAWTImpl warnings and screen labels
        {"IISCheckPanelAWTImpl.iisNotInstalled", "未安裝 IIS。  不需要配置 DocuSHare IIS 軟體橋接器。"},

  // K2ConfigPanelAWTImpl
        {"K2ConfigPanelAWTImpl.k2AdminPort", "K2 管理連接埠："},
        {"K2ConfigPanelAWTImpl.k2SearchPort", "K2 搜尋連接埠："},
        {"K2ConfigPanelAWTImpl.k2IndexPort", "K2 索引連接埠："},

        // UnixConfigPanelAWTImpl
        {"UnixConfigPanelAWTImpl.unixAccount", "UNIX 帳戶："},
        {"UnixConfigPanelAWTImpl.unixGroup", "UNIX 群組："},

        // UpgradeConfigPanelAWTImpl
        {"UpgradeConfigPanelAWTImpl.upgradeTargetMachine", "目標電腦升級："},
        {"UpgradeConfigPanelAWTImpl.upgradeTargetPort", "目標連接埠升級："},
        {"UpgradeConfigPanelAWTImpl.upgradeParameters", "安裝程式將為下列參數產生升級指令碼。"},

        {"gatherInformation", "正在收集資訊"},

        // ConfigureAction messages
        {"ConfigureAction.configInstallation", "安裝精靈現在將配置 DocuShare 安裝"},
        {"ConfigureAction.applyInstallation", "正在套用至安裝"},
        {"ConfigureAction.savingConfiguration", "正在儲存配置"},

        { "ConfigureAction.reindexWithOK", "若要啟用搜尋，請在此{0}完成 [確定] 後，為您的 DocuShare 伺服器重編索引"},

        { "ConfigureAction.reindexWithoutOK", "若要啟用搜尋，請在此{0}完成後為您的 DocuShare 伺服器重編索引"},
        {"ConfigureAction.installationMessage", "DocuShare 安裝訊息"},
        {"ConfigureAction.failToConfig", "安裝精靈無法配置網站特定配置"},
        {"installationError", "DocuShare 安裝錯誤"},

        // DSInstallCleanupAction messages
        {"DSInstallCleanupAction.finalCleanupFiles", "安裝精靈現在將對暫存檔案進行最終清除"},
        {"DSInstallCleanupAction.scanningDirectory", "正在掃描目錄 {0}"},
        {"DSInstallCleanupAction.failToCleanup", "解除安裝精靈無法進行最終檔案清除"},
        {"DSInstallCleanupAction.uninstallError", "DocuShare 解除安裝錯誤"},
        {"DSInstallCleanupAction.uninstall", "DocuShare 解除安裝"},

        // IISConfigAction messages
        {"IISConfigAction.startConfigIIS", "安裝精靈現在將配置 IIS"},
        {"IISConfigAction.configIIS", "配置 IIS"},
        {"IISConfigAction.failedToConfigIIS", "安裝精靈無法配置 IIS"},
        // JDBCConfigAction messages
        {"JDBCConfigAction.configDatabaseInstallation", "安裝精靈現在將配置 DocuShare 資料庫安裝"},
        {"JDBCConfigAction.failToCreateConfigDirectory", "無法建立配置目錄"},
        {"JDBCConfigAction.unableToWriteTo", "無法寫入 {0}"},
        {"JDBCConfigAction.applyToInstallation", "正在套用至安裝"},
        {"JDBCConfigAction.saveConfiguration", "正在儲存配置"},
        {"JDBCConfigAction.testTargetDB", "測試目標資料庫"},
        {"JDBCConfigAction.failToConnectTargetDB", "無法連接到目標資料庫"},
        {"JDBCConfigAction.targetDBIsNotSupport", "不支援目標資料庫 {0}"},
        {"JDBCConfigAction.targetDBIsNotSupportUpgrade", "系統不支援目標資料庫 {0}，應升級至最新版本"},
        {"JDBCConfigAction.targetDBShouldUpgrade", "目標資料庫 {0} 應升級至最新版本"},
        {"JDBCConfigAction.installationInformation", "DocuShare 安裝資訊"},
        {"JDBCConfigAction.failDBPreConfig", "安裝精靈進行資料庫預先配置失敗"},

        {"JDBCConfigAction.failDBPreConfigException", "資料庫預先配置失敗"},

        // MSDEInstallAction messages
        {"MSDEInstallAction.installMSDE",
         "安裝精靈現在正安裝 DocuShare 目標資料庫 MSDE"},

        // "正在啟動 MSDE 安裝程式/升級安裝程式 - 請等待完成"

        {"MSDEInstallAction.startMSDEInstaller", "正在啟動 MSDE 安裝程式/升級安裝程式 - 請等待完成"},
        {"MSDEInstallAction.notADirectory", "{0} 存在，但它不是目錄。"},
        {"MSDEInstallAction.failedToCreate", "無法建立 {0}"},
        {"MSDEInstallAction.failedToFindMSDEInstaller", "安裝精靈找不到 MSDE 子安裝程式。  請參閱安裝指南"},

        {"MSDEInstallAction.failedToFindMSDE2KInstaller", "找不到 MSDE 2000 安裝精靈套件"},
        {"MSDEInstallAction.failedToInstallTargetDB", "安裝精靈無法安裝目標資料庫"},

        {"MSDEInstallAction.failedToInstallTargetDBException", "無法連接以安裝目標資料庫 MSDE"},

        {"MSDEInstallAction.startingMSDE", "正在啟動 MSDE"},
        {"MSDEInstallAction.updateSAPassword", "更新 sa 密碼 (如果有需要)"},

        // MSDEUninstallAction messages

        {"MSDEUninstallAction.uninstallMSDE", "安裝精靈現在將解除安裝 MSDE"},

        // SQLExpressInstallAction

        {"SQLExpressInstallAction.failedToCreate", "無法建立 {0}"},

        {"SQLExpressInstallAction.failedToFindSQLExpressInstaller",

        // 安裝精靈找不到 SQLExpress 子安裝程式。  請參閱安裝指南
         "安裝精靈找不到 SQLExpress 子安裝程式。  "
          + "請參閱安裝指南"},

        {"SQLExpressInstallAction.failedToInstallTargetDB",

         "安裝精靈無法安裝目標資料庫"},

        // 無法連接以安裝目標資料庫 SQLExpress
        {"SQLExpressInstallAction.failedToInstallTargetDBException",

         "無法連接以安裝目標資料庫 "
          + "SQLExpress"},

        // 安裝精靈現在正安裝 DocuShare 目標資料庫 SQLExpress
        {"SQLExpressInstallAction.installSQLExpress",

         "安裝精靈現在正安裝 DocuShare 目標資料庫 "
          + "SQLExpress"},
        {"SQLExpressInstallAction.notADirectory", "{0} 存在，但它不是目錄。"},

        // 正在啟動 SQLExpress 安裝程式/升級安裝程式 - 請等待完成
        {"SQLExpressInstallAction.startSQLExpressInstaller",

         "正在啟動 SQLExpress 安裝程式/升級安裝程式 "
          + "- 請等待完成"},

        // 正在啟動 SQLExpress
        {"SQLExpressInstallAction.startingSQLExpress", "正在啟動 SQLExpress"},
  // 更新 sa 密碼 (如果有需要)
        {"SQLExpressInstallAction.updateSAPassword", "更新 sa 密碼 (如果有需要)"},

        // PGSQLInstallAction messages
        {"PGSQLInstallAction.failedToCreate", "無法建立 {0}"},
        {"PGSQLInstallAction.failedToFindPGSQLInstaller", "安裝精靈找不到 PostgreSQL 子安裝程式。  請參閱安裝指南"},

        {"PGSQLInstallAction.failedToInstallTargetDB", "安裝精靈無法安裝目標資料庫"},
        {"PGSQLInstallAction.failedToInstallTargetDBException", "無法連接以安裝目標資料庫 PostgreSQL"},
        {"PGSQLInstallAction.installPGSQL", "安裝精靈現在正安裝 DocuShare 目標資料庫 PostgreSQL"},

        {"PGSQLInstallAction.notADirectory", "{0} 存在，但它不是目錄。"},
        {"PGSQLInstallAction.startPGSQLInstaller", "正在啟動 PostgreSQL 安裝程式/升級安裝程式 - 請等待完成"},

        {"PGSQLInstallAction.startingPGSQL", "正在啟動 PostgreSQL"},
        {"PGSQLInstallAction.updateSAPassword", "更新 sa 密碼 (如果有需要)"},

  // NukeInstallAction messages
      {"NukeInstallAction.finalCleanup", "解除安裝精靈現在將進行最終檔案清除"},
        {"NukeInstallAction.scanDirectory", "正在掃描目錄 {0}"},
        {"uninstallationError", "DocuShare 解除安裝錯誤"},

        // PostDatabase messages
        {"PostDatabaseAction.performPostDBConfig", "安裝精靈現在將執行後置資料庫配置"},
        {"PostDatabaseAction.applyToInstallation", "正在套用至安裝"},
        {"PostDatabaseAction.savingConfigration", "正在儲存配置"},
  // UnconfigureAction messages
        {"UnconfigureAction.configDocushareUninstall", "安裝精靈現在將配置 DocuShare 解除安裝"},
        {"UnconfigureAction.removeWinService", "視需要移除 Windows 服務"},
        {"UnconfigureAction.removeIISConfig", "視需要移除 IIS 配置"},

        {"UnconfigureAction.cycleIIS", "循環 IIS 來確認變更"},
        {"UnconfigureAction.updateSystemRegistry", "更新系統登錄"},
        { "UnconfigureAction.failToConfigSite", "安裝精靈無法配置網站特定配置"},

        // CheckDSRunning messages
        {"CheckDSRunning.runningCheck", "DocuShare 正在執行檢查"},
        {"CheckDSRunning.checkIfRunning", "安裝精靈現在將檢查 DocuShare 是否正在執行"},
        {"CheckDSRunning.docushareRunning", "DocuShare 似乎正在執行。  請關閉再解除安裝"},

        {"CheckDSRunning.docushareRunningException", "DocuShare 執行中"},
        {"DSMSDE2KAction.analyzDBParameter", "正在分析資料庫安裝參數"},
        {"DSMSDE2KAction.configTargetDB", "安裝精靈現在將配置 DocuShare 目標資料庫"},
        {"DSMSDE2KAction.installMSDE2K", "正在安裝 MSDE 2000"},
        { "DSMSDE2KAction.applyMSDE2KSP3", "正在套用 MSDE 2000 Service Pack 3"},

        {"DSMSDE2KAction.checkReboot", "正在進行重新開機時檢查"},

        {"DSMSDE2KAction.updateSAPassword", "正在更新 sa 密碼"},
        {"DSMSDE2KAction.failToLoadMSDE", "無法載入 MSDE 安裝控制檔"},
        {"DSMSDE2KAction.caughtException", "攔截到一般例外狀況"},

        // DSUpgradeChecks messages
        {"DSUpgradeChecks.fileStatusCheck", "升級檔案狀態檢查"},

        // "安裝精靈現在將檢查目前的 DocuShare 檔案結構"

        {"DSUpgradeChecks.verifyDocushareStructure", "安裝精靈現在將檢查目前的 DocuShare 檔案結構"},

        // DSDatabaseAction messages
        {"DatabaseAction.findCorrectSchema", "正在尋找正確的結構描述"},
        {"DatabaseAction.configTargetDB", "安裝精靈現在將配置 DocuShare 目標資料庫"},
        {"DatabaseAction.notSupportOracle8", "DocuShare 不支援 Oracle 8"},
        {"DatabaseAction.failToSchema", "結構描述失敗"},
        { "DatabaseAction.upgradeTargetDB", "正在升級 DocuShare 目標資料庫"},
        {"DatabaseAction.createTablespace", "正在 DocuShare 目標資料庫中建立資料表空間"},
        { "DatabaseAction.failCreateTablespace", "安裝精靈無法為 {0} 建立資料表空間"},
        {"DatabaseAction.failChangeOwner", "安裝精靈無法為 SQLServer 變更資料表空間擁有者"},

        // "安裝精靈無法授與權限給 {0}"
        {"DatabaseAction.failGranted", "安裝精靈無法授與權限給 {0}"},
  // "安裝精靈沒有 Oracle已定義的資料庫大小"
        {"DatabaseAction.notDefineSize", "安裝精靈沒有 Oracle已定義的資料庫大小"},

        // "安裝精靈無法建立 Oracle 的索引空間"
        {"DatabaseAction.failIndexspace", "安裝精靈無法建立 Oracle 的索引空間"},

        // "無法授與 {0} 連接 {1}"
        {"DatabaseAction.failGrantConnect", "無法授與 {0} 連接 {1}"},

        // "安裝精靈發現資料庫已有 DocuShare 資料。 \n要移除嗎 [是/否]？ "
        { "DatabaseAction.foundDataRemoveYN", "安裝精靈發現資料庫已有 DocuShare 資料。 \n要移除嗎 [是/否]？ "},

        // "安裝精靈發現資料庫已有 DocuShare 資料。 \n要移除嗎？"
        { "DatabaseAction.foundDataRemove", "安裝精靈發現資料庫已有 DocuShare 資料。 \n要移除嗎？"},
        {"installationWizard", "DocuShare 安裝精靈"},

        {"DatabaseAction.upgradingTargetDB", "正在升級 DocuShare 目標資料庫"},

        // 資料庫升級可能需要幾小時，視資料庫大小而定... 請等候升級完成。
        {"DatabaseAction.pleaseWaitUpgradeFinish",

         "資料庫升級可能需要幾小時，視資料庫大小而定"
          + "... 請等候升級完成。"},

        // "正在將結構描述載入資料庫"

        { "DatabaseAction.loadingSchema", "正在將結構描述載入資料庫"},

        // "正在更新管理員帳戶參數"

        {"DatabaseAction.updateAdminAccount", "正在更新管理員帳戶參數"},

        // "安裝精靈無法連接到資料庫。 \n請收集資料庫參數，然後重試安裝"

        {"DatabaseAction.failConnectAndRetry", "安裝精靈無法連接到資料庫。 \n請收集資料庫參數，"
          + "然後重試安裝"},

        {"DatabaseAction.failConnectDB", "無法連接到目標資料庫"},

        {"DatabaseAction.failConfigDB", "安裝精靈無法配置目標資料庫"},
        {"DatabaseAction.installationInformation", "DocuShare 安裝資訊"},
        {"DralaAction.workflowDBUpgrade", "工作流程資料庫升級"},

        // "安裝精靈將為工作流程資料庫升級"
        {"DralaAction.upgradeWorkflowDB", "安裝精靈將為工作流程資料庫升級"},

        // SystemUpgradeAction messages
        {"SystemUpgradeAction.docushareNotRunning", "確認 DocuShare 並未執行"},

        {"SystemUpgradeAction.nowInstalldocushare", "安裝精靈現在將{0}目前的 DocuShare"
        },

        {"SystemUpgradeAction.docushareRunningStopIt", "DocuShare 似乎正在執行。  請關閉再進行 {0}"
        },

        {"SystemUpgradeAction.docushareRunning", "DocuShare 執行中"},

        { "SystemUpgradeAction.gatherConfigInformation", "正在收集目前的配置資訊"},

        {"SystemUpgradeAction.verifyStatus", "驗證{0}狀態"},

        { "SystemUpgradeAction.installVersionMismatch", "DocuShare 安裝版本不符"},

        { "SystemUpgradeAction.upgradeVersionMismatch", "升級版本不符"},

        { "docushareInstall", "DocuShare 安裝"},
        // 安裝精靈只能升級下列版本：03.00.00、03.00.01、03.00.02、03.01.00、04.00.00、04.00.01、04.00.02、04.01.00、05.00.00、05.00.01、05.00.02、05.00.03、05.01.00、06.00.00、06.00.01、06.00.02、06.01.00、06.01.01、06.01.02、06.03.00 和 06.05.00
        {"SystemUpgradeAction.onlyUpgradeVersions",

         "安裝精靈只能升級下列版本："
          + "03.00.00、03.00.01、03.00.02、03.01.00、04.00.00、"
          + "04.00.01、04.00.02、04.01.00、05.00.00、05.00.01、"
          + "05.00.02、05.00.03、05.01.00、06.00.00、06.00.01、"
          + "06.00.02、06.01.00、06.01.01、06.01.02、06.03.00 和 "
          + "06.05.00"},

        { "docushareUninstallation", "DocuShare 解除安裝"},

        { "SystemUpgradeAction.backupFiles", "備份必要的檔案"},
        {"SystemUpgradeAction.currentDBSize",

         "您的資料庫目前大小為 {0}（上限 {1}），可能會在"
          + "升級期間造成問題。  您要繼續嗎？"},

        {"SystemUpgradeAction.chooseNotUpgrade", "客戶決定目前不升級"},

        // 您要將 {0} 升級至 SQLServerExpress 嗎？
        {"SystemUpgradeAction.chooseUpgradeToSP3", "您要將 {0} 升級至 SQLServerExpress 嗎？"},

        {"SystemUpgradeAction.sp3CauseRebootConfirm",

         "安裝 SQLServerExpress 可能會使電腦"
          + "重新開機。 重新開機之後，您將需要"
          + "重新啟動安裝精靈。 您要繼續嗎？"},

        {"DestinationPanel.noSpaceInPath", "請不要在 DocuShare 安裝路徑中包含空格"},

        {"hostnameNotFQN", "主機名稱不是完整格式名稱，請再試一次"},

        {"hostnameConfirm", "主機名稱確認檢查"},

        // AdminCheckAction
        {"AdminCheckAction.failGetSecurityService", "安裝精靈無法取得安全性服務"},

        // 安裝精靈無法取得 win32registry 服務
        {"AdminCheckAction.failGetWinRegService", "安裝精靈無法取得 win32registry 服務"},
        {"AdminCheckAction.failGetFileService", "無法取得檔案服務"},
        {"AdminCheckAction.foundMSDEContinue",

         "安裝精靈發現 MSDE 2000 安裝控制檔。 您要繼續安裝到 {0} 嗎？"
        },
        {"AdminCheckAction.continueNormalInstall", "安裝精靈現在將繼續正常安裝"},
        {"AdminCheckAction.continueMSDEInstall", "安裝精靈現在將繼續 MSDE 2000 安裝"},

        // 系統帳戶密碼未確認，請再試一次
        {"systemPasswordNotConfirm", "系統帳戶密碼未確認，請再試一次"},

        // 密碼確認錯誤
        {"passwordConfirmError", "密碼確認錯誤"},

        // 管理員帳戶密碼未確認，請再試一次
        {"adminPasswordNotConfirm", "管理員帳戶密碼未確認，請再試一次"},

        // 資料庫資料表空間檔案的位置不能空白
        {"CreateOracleDatabasePanel.tablespaceLocNotBlank",

         "資料庫資料表空間檔案的位置不能空白"},

        // 資料庫資料表空間暫存檔案的位置不能空白
        {"CreateOracleDatabasePanel.fileCanNotBlank",

         "資料庫資料表空間暫存檔案的位置不能空白"},

        // 資料庫配置錯誤
        {"CreateOracleDatabasePanel.dbConfirError", "資料庫配置錯誤"},

        // 資料庫檔案位置的位置不能相同
        {"CreateOracleDatabasePanel.fileCanNotSame", "資料庫檔案位置的位置不能相同"},

        // 資料庫索引空間檔案的位置不能空白
        {"CreateOracleDatabasePanel.indexCanNotBlank", "資料庫索引空間檔案的位置不能空白"},

  // 資料庫檔案和暫存空間的位置
        {"CreateOracleDatabasePanel.locOfFileAndSpace", "資料庫檔案和暫存空間的位置"},

        // 密碼未確認，請再試一次
        {"passwordNotConfirm", "密碼未確認，請再試一次"},

        // DSAdminPanelAWTImpl / DSAdminPanelConsoleImpl
        {"DSAdminPanel.mustEnterAdminPassword", "您必須輸入管理員密碼"},

        // 您必須輸入管理員的電子郵件
        {"DSAdminPanel.mustEnterAdminEmail", "您必須輸入管理員的電子郵件"},

        // 密碼確認檢查、資料驗證檢查

        {"DSAdminPanel.passwordConfirmCheck", "密碼確認檢查"},
        {"dataVerifyCheck", "資料驗證檢查"},

        // 電子郵件地址似乎無效，請再試一次
        {"DSAdminPanel.emailNotValid", "電子郵件地址似乎無效，請再試一次"},

        // 電子郵件確認檢查

        {"DSAdminPanel.emailConfirmCheck", "電子郵件確認檢查"},

        // 請按下一步安裝到此資料夾，或按瀏覽安裝到其他資料夾
        {"DSDestinationPanel.installToFolder",

         "請按下一步安裝到此資料夾，或按瀏覽安裝到其他資料夾"},

        // 按「下一步」將軟體安裝到下面的目錄，或者按「瀏覽」以選取不同的目錄。
        {"DSDestinationPanel.installToFolderBelow",

         "按「下一步」將軟體安裝到下面的目錄，"
          + "或者按「瀏覽」以選取不同的目錄。"},

        // 目的地目錄
        {"DSDestinationPanel.driveRootDestinationErrorTitle", "目的地目錄"
        },

        // DocuShare 不能安裝在根目錄中。 請指定其他目錄。
        {"DSDestinationPanel.driveRootDestinationErrorMsg",

         "DocuShare 不能安裝在根目錄中。 請指定"
          + "其他目錄。"},

        // 請選取目前的 DocuShare 3 主目錄。
        {"DSDestinationPanel.selectDocushare3Home",

         "請選取目前的 DocuShare 3 主目錄。"},

        {"notIncludeSpace", "請不要在 DocuShare 安裝路徑中包含空格"},

        // 此位置包含 DocuShare 2.x 安裝。  請選取其他目錄
        {"containsDocushare2x",

         "此位置包含 DocuShare 2.x 安裝。  "
          + "請選取其他目錄"},

        // 此位置包含僅供 DocuShare 升級的安裝。  請選取其他目錄
        {"containsUpgradeOnlyInstall", "此位置包含僅供 DocuShare 升級的"
          + "安裝。  "
          + "請選取其他目錄"},

        // 此位置包含 DocuShare 的安裝。  您要升級嗎？
        {"DSDestinationPanel.containsDocushareChooseUpgrade",

         "此位置包含 DocuShare 的安裝。  "
          + "您要升級嗎？"},

        // 請先備份資料庫，再執行 DocuShare 升級
        {"backupDBUpgrad",

         "請先備份資料庫，再執行 DocuShare 升級"},

        // 請先備份資料庫，再執行 DocuShare 升級 [繼續、結束]
        {"DSDestinationPanel.backupDBUpgradContinue",

         "請先備份資料庫，再執行 DocuShare 升級 [繼續、結束]"},

        // 客戶要求結束，以執行資料庫備份
        {"DSDestinationPanel.requestExitToBackupDB",

         "客戶要求結束，以執行資料庫備份"},

        // 此位置包含此版本的 DocuShare，但無掃描。  您要新增掃描嗎？
        {"DSDestinationPanel.noScanAddScan",

         "此位置包含此版本的 DocuShare，但無"
          + "掃描。  您要新增掃描嗎？"},

        // 您要將 DocuShare 重新安裝到 {0} 嗎？ [繼續、結束]
        {"DSDestinationPanel.reinstallDocushareContinue",

         "您要將 DocuShare 重新安裝到 {0} 嗎？ "
          + "[繼續、結束]"},

        // 您要將 DocuShare 重新安裝到 {0} 嗎？
        {"DSDestinationPanel.reinstallDocushare", "您要將 DocuShare 重新安裝到 {0} 嗎？"
        },

        { "requestExitToNotInstall", "客戶要求結束，不重新安裝"},

        // 此位置未包含 DocuShare 的安裝。  請選取 DocuShare 安裝目錄
        { "locNotContainDocushare", "此位置未包含 DocuShare 的安裝。  請選取 DocuShare 安裝目錄"},

        { "DSLangPacks.mustSelectToInstall", "您必須選取 {0}，以安裝或取消此安裝精靈"},

        // EnvConfigPanelAWTImpl messages
        {"EnvConfigPanel.tomcatPortInUse",

        // {0} 的Tomcat 連接埠
         "{0} 的Tomcat 連接埠 "
          + "已在使用中。  您要繼續使用此數值嗎？"},

        // {0} 的Sun ONE 訊息佇列連接埠已在使用中。  您要繼續使用此數值嗎？
        {"EnvConfigPanel.sunOnePortInUse",

         " {0} 的Sun ONE 訊息"
          + "佇列連接埠已在使用中。  您要繼續使用此數值嗎？"},

        // {0} 的 rmi 連接埠已在使用中。  您要繼續使用此數值嗎？
        {"EnvConfigPanel.rmiPortInUse",

         " {0} 的 rmi 連接埠"
          + "已在使用中。  您要繼續使用此數值嗎？"},

        { "EnvConfigPanel.bridgePortInUse", " {0} 的橋接器連接埠已在使用中。  您要繼續使用此數值嗎？"},

        {"EnvConfigPanel.serverAdminPortInUse",

         " {0} 的伺服器管理連接埠"
          + "已在使用中。  您要繼續使用此數值嗎？"},

        {"generateDocushareEnv", "安裝精靈將使用下列參數產生 DocuShare 環境。"},
        {"EnvConfigPanel.licenseKeyValidation", "授權金鑰驗證 - 取自輸入內容"},

        {"docushare22InstalledNoIISBridge",

         "這台電腦已安裝 DocuShare 2.2。  "
          + "您應在沒有 IIS 橋接器的情況下安裝 "
          + "DocuShare。  您要繼續使用 IIS 橋接器嗎？"},

        // 此安裝需要 JVM {0} 版或更新版本
        { "InitInstall.requireJVMHigher", "此安裝需要 JVM {0} 版或更新版本"},
        {"InitInstall.requireJVMHigherButLess", "此安裝需要 JVM {0} 版或更新版本，但不超過 {1}"
        },

        // K2ConfigPanelAWTImpl messages
        {"K2ConfigPanel.adminPortInUse",

        // {0} 的K2 管理連接埠
         " {0} 的K2 管理連接埠"
          + "已在使用中。  您要繼續使用此數值嗎？"},

        // {0} 的K2 搜尋連接埠已在使用中。  您要繼續使用此數值嗎？

        {"K2ConfigPanel.searchPortInUse",

         " {0} 的K2 搜尋連接埠"
          + "已在使用中。  您要繼續使用此數值嗎？"},

        // {0} 的K2 索引連接埠已在使用中。  您要繼續使用此數值嗎？
        {"K2ConfigPanel.indexPortInUse",

         " {0} 的K2 索引連接埠"
          + "已在使用中。  您要繼續使用此數值嗎？"},

        // LicenseKeyPanelAWTImpl messages
        {"LicenseKeyPanel.licenseValidationError", "授權驗證錯誤"},
        {"LicenseKeyPanel.licenseValidation", "授權驗證"},
        {"LicenseKeyPanel.enterUserName", "請輸入使用者名稱"},
        {"LicenseKeyPanel.evaluationInstall", "這將安裝試用版"},
        {"LicenseKeyPanel.enterLicenseKey", "請輸入授權金鑰"},
        {"LicenseKeyPanel.enterLicenseKeyInfor", "請輸入您的名稱授權金鑰資訊。"},

        {"LicenseKeyPanel.obtainLicenseKey",

         "若要安裝取得金鑰，請造訪 "
          + "licensing.example/license"},

        { "LicenseKeyPanel.hostID", "主機 ID"},
        {"LicenseKeyPanel.licenseKey", "授權金鑰"},
        // messages used in validations

        // 密碼不能包含
        {"passwordNotContain", "密碼不能包含"},

        // 您必須提供資料表空間名稱，請再試一次
        {"mustProvideTablespace", "您必須提供資料表空間名稱，請再試一次"},

        // 您必須提供實例名稱，請再試一次
        {"mustProvideInstance", "您必須提供實例名稱，請再試一次"},

        // "請重新輸入強式密碼。 "
// 強式密碼必須：
// [1] 包含大寫字母
// [2] 包含小寫字母
// [3] 包含數字
// [4] 長度至少有 8 個字元
        {"needStrongPassword", "請重新輸入強式密碼。 "
          + "強式密碼必須：\n" + "[1] 包含大寫字母\n" + "[2] 包含小寫字母"
          + "\n" + "[3] 包含數字\n" + "[4] 長度至少有 8 個字元"},

        // 密碼強度錯誤
        {"passwordStrengthError", "密碼強度錯誤"},

        // 選取的資料庫實例已存在，請使用不同的實例名稱
        {"MSDEConfigPanel.dbExistsUseDifferent", "選取的資料庫實例已存在，請使用不同的實例名稱"
        },

        // 選取的資料庫實例不存在，請使用現有的實例名稱
        {"MSDEConfigPanel.dbNotExist", "選取的資料庫實例不存在，請使用現有的實例名稱"
        },

        {"MSDEConfigPanel.dbInstallCauseReboot",

         "安裝 SQLExpress 可能會使電腦"
          + "重新開機。 重新開機之後，您將需要"
          + "重新啟動安裝精靈。 您要繼續嗎？"},


        // 密碼檢查錯誤
        {"passwordCheckError", "密碼檢查錯誤"},

        // 資料表空間名稱錯誤
        {"tablespaceNameError", "資料表空間名稱錯誤"},

        // 實例確認錯誤
        {"MSDEConfigPanel.instanceConfirmError", "實例確認錯誤"},

        // OracleConfigPanelAWTImpl's values

        // 資料庫 SID 檔案的位置不能空白
        {"OracleConfigPanel.sidCanNotBlank", "資料庫 SID 檔案的位置不能空白"},

        // 資料庫配置錯誤
        {"OracleConfigPanel.dbConfigError", "資料庫配置錯誤"},

        {"UninstallConfigPanel.docushareUninstallError", "DocuShare 解除安裝錯誤"},
        {"UninstallConfigPanel.failToStatusUninstall", "安裝精靈無法取得解除安裝的狀態"},

        {"verifyReinstallDocushare", "請確認您要重新安裝 DocuShare"},

    // console strings

    // AccountAuthorityDialogConsoleImpl

        // "DocuShare 帳戶建立授權"
        {"AccountAuthorityDialogConsoleImpl.accountAuthority", "DocuShare 帳戶建立授權"},

        // "選取誰可以在您的網站上建立新的使用者帳戶。"

        {"AccountAuthorityDialogConsoleImpl.whoCreateNewUser", "選取誰可以在您的網站上建立新的使用者帳戶。"},

        // "DocuShare 群組建立授權"
        {"AccountAuthorityDialogConsoleImpl.groupAuthority", "DocuShare 群組建立授權"},

        // "選取誰可以在您的網站上建立新的群組帳戶。"
        {"AccountAuthorityDialogConsoleImpl.whoCreateNewGroup", "選取誰可以在您的網站上建立新的群組帳戶。"},

        // "DocuShare 預設使用者等級"
        {"AccountAuthorityDialogConsoleImpl.defaultUserLevel", "DocuShare 預設使用者等級"},

        // "選取指派給新使用者帳戶的預設使用者等級。"
        {"AccountAuthorityDialogConsoleImpl.selectDefaultUserLevel", "選取指派給新使用者帳戶的預設使用者等級。"},

  // AdminCheckPanelConsoleImpl

        // DocuShare 安裝程式錯誤
        {"AdminCheckPanel.docushare50InstallerError", "DocuShare 安裝程式錯誤"},

        // CDBrowserPanelConsoleImpl

        // "DocuShare 3.0 光碟瀏覽器"
        {"CDBrowserPanel.docushare30CDBrowser", "DocuShare 3.0 光碟瀏覽器"},

        // DSDateFormatConsoleImpl

        // "DocuShare 預設日期格式"
        {"docushareDefaultDateFormat", "DocuShare 預設日期格式"},

        // 請選取您的預設日期格式
        {"DSDateFormatConsoleImpl.selectDefaultDateFormat", "請選取您的預設日期格式"},

        // DSLangPacksAWTImpl / DSLangPacksConsoleImpl

        // "系統升級安裝 - "
        { "systemUpgradeInstallFor", "系統升級安裝 - "},

        // "語言套件安裝 - "
        { "languagePackInstallFor", "語言套件安裝 - "},

        // 目標資料庫
        {"targetDatabase", "目標資料庫"},

        {"IISCheckPanel.iisBridgeCheck", "DocuShare IIS 軟體橋接器 - IIS 檢查"},

        // IISConfigPanelConsoleImpl

        // "DocuShare Web 伺服器參數。"
        {"IISConfigPanel.webServerParameter", "DocuShare Web 伺服器參數。"},

        // IISToolPanelConsoleImpl

        // "DocuShare IIS 軟體橋接器管理工具"
        {"IISToolPanel.iisBridgeManageTool", "DocuShare IIS 軟體橋接器管理工具"},

        // MSDEConfigPanelConsoleImpl

        // 設定 MSDE 資料庫
        {"MSDEConfigPanel.setupMSDEDB", "設定 MSDE 資料庫"},

        // SQLServerCreateDatabaseDialogConsoleImpl

        // 安裝精靈將使用下列參數建立 MSSQLServer 資料庫。
        {"SQLServerCreateDatabaseDialog.createMSSQLDB", "安裝精靈將使用下列參數建立 MSSQLServer 資料庫。"
        },

        // UnixConfigPanelAWTImpl / UnixConfigPanelConsoleImpl

        // "DocuShare UNIX 帳戶參數。"
        { "UnixConfigPanel.unixAccountParameter", "DocuShare UNIX 帳戶參數。"},

        // UpdatePanelAWTImpl / UpdatePanelConsoleImpl

        // "DocuShare 更新"
        { "UpdatePanelConsoleImpl.docushareUpdate", "DocuShare 更新"},

        // 請選取您的 DocuShare 更新
        {"UpdatePanelConsoleImpl.selectDocushareUpdate", "請選取您的 DocuShare 更新"},

        // 重新安裝目前的 DocuShare
        {"UpdatePanelConsoleImpl.reinstallCurrentDocushare", "重新安裝目前的 DocuShare"},

        // 保留目前的 DocuShare 安裝
        {"UpdatePanelConsoleImpl.leaveCurrentDocushareInstall", "保留目前的 DocuShare 安裝"},

        // "透過 FTP 新增掃描"
        {"UpdatePanelConsoleImpl.addScanViaFTP", "透過 FTP 新增掃描"},

        // 請先備份資料庫，再執行 DocuShare 升級 [繼續、結束]

        {"UpdatePanelConsoleImpl.backupDBBeforeUpdageYN",

         "請先備份資料庫，再執行 DocuShare 升級"
          + " [繼續、結束]"},

        // 請確認您要重新安裝 DocuShare [繼續、結束]
        {"UpdatePanelConsoleImpl.verifyReinstallYN",

         "請確認您要重新安裝 DocuShare"
          + " [繼續、結束]"},

        // "升級至 {0}"
        {"UpdatePanelConsoleImpl.upgradeTo", "升級至 {0}"},

        // UserAccessDialogAWTImpl / UserAccessDialogConsoleImpl

        // "DocuShare 使用者存取權限"
        {"UserAccessDialogConsoleImpl.userAccess", "DocuShare 使用者存取權限"},

        // "請選取您的使用者存取權限"
        {"UserAccessDialogConsoleImpl.selectUserAccess", "請選取您的使用者存取權限"},

        // "DocuShare 預設使用者存取權限等級"
        {"UserAccessPanel.defaultUserAccessLevel", "DocuShare 預設使用者存取權限等級"},

        // WebServerPanel

        // IIS Web 伺服器配置
        { "WebServerPanel.iisWebServerConfig", "IIS Web 伺服器配置"},

        // WindowsServicePanel

        // "DocuShare Windows 服務配置"
        { "WindowsServicePanel.winServiceConfig", "DocuShare Windows 服務配置"},

        // MSDEDatabasePanel

        // MSDEDatabasePanel - 取自於初始化
        { "MSDEDatabasePanel.formInit", "MSDEDatabasePanel - 取自於初始化"},

        // PatchInfoPanel

        // "覆寫現有檔案"
        { "PatchInfoPanel.overwriteFile", "覆寫現有檔案"},

        // "備份現有檔案"
        { "PatchInfoPanel.backupFile", "備份現有檔案"},

        // "DocuShare Windows 服務參數"
        {"PatchInfoPanel.winServicesParameter", "DocuShare Windows 服務參數"},

        // MSDEDatabasePanel

        // 資料庫配置參數
        {"MSDEDatabasePanel.dbConfigScreen", "資料庫配置參數"},

        // PatchInfoPanelAWTImpl

        // MSDEDatabasePanel - 取自於初始化
        {"PatchInfoPanel.formInit", "MSDEDatabasePanel - 取自於初始化"},

        // "DocuShare 語言套件檔案屬性。"
        { "PatchInfoPanel.langPackFileAttr", "DocuShare 語言套件檔案屬性。"},

        // "請輸入初始資料庫大小（小、中、大）："
        { "CreateOracleDatabasePanelConsoleImpl.initDBSize", "請輸入初始資料庫大小（小、中、大）："},

        // "資料庫管理員密碼未確認，請再試一次"
        { "CreateOracleDatabasePanelConsoleImpl.adminPasswordNotConfirm", "資料庫管理員密碼未確認，請再試一次"},

        // "系統帳戶配置對話方塊"
        { "CreateOracleDatabasePanelConsoleImpl.systemAccountDialog", "系統帳戶配置對話方塊"},

        // "請輸入資料庫管理員使用者："
        { "CreateOracleDatabasePanelConsoleImpl.enterAdminUser", "請輸入資料庫管理員使用者："},

        // "請輸入資料庫管理員使用者密碼："
        { "CreateOracleDatabasePanelConsoleImpl.enterAdminUserPassword", "請輸入資料庫管理員使用者密碼："},

        // "請確認管理員使用者密碼："
        { "CreateOracleDatabasePanelConsoleImpl.confirmAdminPassword", "請確認管理員使用者密碼："},

        // "請輸入資料庫檔案位置："
        { "CreateOracleDatabasePanelConsoleImpl.enterFileLocation", "請輸入資料庫檔案位置："},

        // "請輸入資料庫索引位置："
        { "CreateOracleDatabasePanelConsoleImpl.enterIndexLocation", "請輸入資料庫索引位置："},

        // "請輸入資料庫暫存位置："
        { "CreateOracleDatabasePanelConsoleImpl.enterTempLocation", "請輸入資料庫暫存位置："},

        // "資料庫檔案位置不能空白，請再試一次"
        { "CreateOracleDatabasePanelConsoleImpl.fileLocCanNotBlank", "資料庫檔案位置不能空白，請再試一次"},

        // "資料庫暫存檔案位置不能空白，請再試一次"
        { "CreateOracleDatabasePanelConsoleImpl.tempLocCanNotBlank", "資料庫暫存檔案位置不能空白，請再試一次"},

        // '資料庫檔案位置不能相同，請再試一次'
        { "CreateOracleDatabasePanelConsoleImpl.fileLocCanNotSame", "資料庫檔案位置不能相同，請再試一次"},

        // '資料庫索引空間檔案位置不能空白，請再試一次'
        { "CreateOracleDatabasePanelConsoleImpl.indexSpaceLocCanNotBlank", "資料庫索引空間檔案位置不能空白，請再試一次"},

        // "MySQL"
        { "mysqlDB", "MySQL"},

        // "MySQL："
        { "mysqlLabel", "MySQL："},

        // "MySQL 配置參數"
        { "MySQLConfigDialogAWTImpl.mysqlConfigScreen", "MySQL 配置參數"},

        // "MySQL 配置對話方塊"
        { "MySQLConfigDialogConsoleImpl.mysqlConfigDialog", "MySQL 配置對話方塊"},

        // "請輸入資料庫使用者"
        { "MySQLConfigDialogConsoleImpl.enterDBUser", "請輸入資料庫使用者"},

        // "DocuShare 的資料庫使用者"
        { "MySQLConfigDialogConsoleImpl.dbUserForDocushare", "DocuShare 的資料庫使用者"},

        // "請輸入資料庫使用者密碼"
        { "MySQLConfigDialogConsoleImpl.enterDBUserPassword", "請輸入資料庫使用者密碼"},

        // "請確認資料庫使用者密碼"
        { "MySQLConfigDialogConsoleImpl.confirmDBUserPassword", "請確認資料庫使用者密碼"},

        // "請輸入資料庫主機"
        { "MySQLConfigDialogConsoleImpl.enterDBHost", "請輸入資料庫主機"},

        // "DocuShare 資料庫主機"
        { "MySQLConfigDialogConsoleImpl.docushareHost", "DocuShare 資料庫主機"},

        // "請輸入資料庫的埠號"
        { "MySQLConfigDialogConsoleImpl.enterDBPortNumber", "請輸入資料庫的埠號"},

        // "DocuShare 資料庫埠號"
        { "MySQLConfigDialogConsoleImpl.dbPortNumber", "DocuShare 資料庫埠號"},

        // "請輸入 DocuShare 的資料庫名稱"
        { "MySQLConfigDialogConsoleImpl.enterDBName", "請輸入 DocuShare 的資料庫名稱"},

        // "DocuShare 資料庫資料表空間"
        { "MySQLConfigDialogConsoleImpl.dbTablespace", "DocuShare 資料庫資料表空間"},

        // "您要安裝精靈建立資料庫嗎？ [否/是]"
        { "MySQLConfigDialogConsoleImpl.autoCreateDBYN", "您要安裝精靈建立資料庫嗎？ [否/是]"},

        // "資料庫密碼未確認，請再試一次"
        { "MySQLConfigDialogConsoleImpl.dbPasswordNorConfirm", "資料庫密碼未確認，請再試一次"},

        // "您必須提供資料庫名稱，請再試一次"
        { "MySQLConfigDialogConsoleImpl.mustProvideDBName", "您必須提供資料庫名稱，請再試一次"},

        // "現有資料庫使用者："
        { "MySQLConfigDialogAWTImpl.existingDBUser", "現有資料庫使用者："},

        // "請確定管理員使用者在 MySQL 伺服器上擁有 GRANT (授與)權限。 例如，"
        { "MySQLConfigDialogAWTImpl.makeSureGrantExample", "請確定管理員使用者在 MySQL 伺服器上擁有 GRANT (授與)權限。 例如，"},

        // "將確定 root (根)使用者有足夠的 GRANT (授與)權限"
        { "MySQLConfigDialogAWTImpl.makeSureGrant", "將確定 root (根)使用者有足夠的 GRANT (授與)權限"},

        // "授與權限"
        { "MySQLConfigDialogAWTImpl.grantPrivilege", "授與權限"},

        // "新資料庫使用者："
        { "MySQLConfigDialogAWTImpl.newDBUser", "新資料庫使用者："},

        // "確認資料庫密碼："
        { "confirmDatabasePassword", "確認資料庫密碼："},

        { "close", "關閉"},
        { "ok", "確定"},
        { "continue", "繼續"},
        { "exit", "結束"},

        { "IISAdminCheckPanel.description", "DocuShare IIS 軟體橋接器 - 管理員檢查"},
        { "IISCheckPanel.description", "DocuShare IIS 軟體橋接器 - IIS 檢查"},
        { "IISToolPanel.description", "DocuShare IIS 軟體橋接器管理工具"},
        { "IISAdminCheckPanel.description", "DocuShare 安裝程式錯誤"},

        { "IISSoftwareBridge", "DocuShare IIS 軟體橋接器"},
        { "coreServer", "核心伺服器"},
        {"scanServer", "掃描伺服器"},

        { "MSDEConfigPanelAWTImpl.installSQLExpress", "安裝 SQLExpress"},
        { "MSDEConfigPanelAWTImpl.installSQLExpressLabel", "安裝 SQLExpress："},
        { "PostgresConfigPanelAWTImpl.installDatabase", "安裝資料庫"},

        { "DSInstallEULADialog.description", "請仔細閱讀下列授權合約。"},
        { "DSInstallEULADialog.agreeEULA", "我接受授權合約的條款。"},
        { "DSInstallEULADialog.disagreeEULA", "我不接受授權合約的條款。"},
        { "DSInstallReleaseNoteDialog.description", "請閱讀以下資訊。"},

        { "DSInstallEULADialogConsoleImpl.EULAQuestion", "您是否接受授權合約的條款？"},
        { "DSInstallEULADialogConsoleImpl.yes", "是"},
        { "DSInstallEULADialogConsoleImpl.no", "否"},

        { "PostgresConfigPanelAWTImpl.passwordError", "密碼錯誤"},
        { "PostgresConfigPanelAWTImpl.passwordEmpty", "PostgreSQL 資料庫使用者和系統帳戶的密碼欄位不能空白，請提供密碼後再試一次。"},

        { "DSDestinationPanel5.renameUninst", "由於檔案已鎖定，DocuShare 安裝程式無法將 {0} 重新命名為 {1}。 請先將它重新命名後再執行 DocuShare 安裝程式。"},

        // for eForms installation
        { "eFormsInstall.Title", "DocuShare eForms 安裝"},
        { "eFormsInstall.ErrorEncountered", "DocuShare eForms 安裝程式發生錯誤。"},
        { "eFormsInstall.CheckLogFile", "請參見 {0} 以取得詳細資訊。"},

        { "Message.MissingFile", "缺少此安裝所需的檔案 {0}。 "
          + "請從 Microsoft 網站下載它們並將它們安裝在 {1} 目錄中。"},

        { "DOTNET.Required", "若要安裝此應用程式，您必須先安裝 "
          + "Microsoft .NET Framework {0} 或更高版本。"},

    { "DSInstallWelcomeDialogAWTImpl.OS2003NotSupport", "目前的 DocuShare 版本不支援 Windows 2003 作業系統。 若要升級，請先將現有的 DocuShare 移轉至 Windows 2008、2012 或更高版本，然後再升級。"
    + " 按一下「取消」以結束安裝程式。"},
    { "DSInstallWelcomeDialogAWTImpl.OS64bitOnly", "目前的 DocuShare 版本不支援 32 位元作業系統。 若要升級，請先將現有 DocuShare 移轉至 64 位元作業系統，然後再升級。"
    + " 按一下「取消」以結束安裝程式。"},

    {"SystemUpgradeAction.needDS661R2Above", "目前的 DocuShare 版本只支援從 DocuShare 6.6.1 R2 版、6.6.1 Update 2 版以及 6.6.1 Update 3 版升級。請將目前版本升級為 6.6.1 R2，或者安裝 6.6.1 Update 2 或 6.6.1 Update 3。按一下「結束」以結束安裝程式。"}

    };

    public Object[][] getContents() {
        return contents;
    }
}
