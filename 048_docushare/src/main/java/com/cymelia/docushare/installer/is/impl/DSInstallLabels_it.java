package com.cymelia.docushare.installer.is.impl;

import java.util.ListResourceBundle;

public class DSInstallLabels_it extends ListResourceBundle {

    static final Object[][] contents = new String[][] {
        { "DO_NOT_EDIT_AND_TRANSLATE_THIS_LINE", "Do not edit and translate this line" },

        { "WelcomeDialog.description", "Benvenuti nel mondo di DocuShare!" },

        { "DSLangPacksAWTImpl.description", "Installazione dell'aggiornamento del sistema per {0}" },

        { "AdminCheckDialog.description", "Errore del programma di installazione di DocuShare" },

        { "DSUpdatePacksDialog.description", "Installazione dell'aggiornamento del sistema per {0}" },

        { "DSInstallCheckDialog.description", "Installazione dell'aggiornamento del sistema per {0}" },

        { "DSInstallSummaryDialog.description", "Installazione dell'aggiornamento del sistema per {0}" },

        { "DSUpdatePacksFullInstallerDialogAWTImpl.languagePackMessage", "Verranno installate tutte le lingue selezionate nel seguente elenco." },

        { "DSUpdatePacksDialogAWTImpl.languagePackMessage", "Verranno installate tutte le lingue selezionate nel seguente elenco.  Per aggiungere una lingua, individuare il file del Language Pack (*.jar) e fare clic su Aggiungi lingua." },
        { "DSUpdatePacksDialogAWTImpl.patchMessage", "Verranno installati tutti gli aggiornamenti selezionati nel seguente elenco.  Per aggiungere un aggiornamento, individuare il file del pacchetto di aggiornamento (*.jar) e fare clic su Aggiungi aggiornamento." },

        { "DSUpdatePacksDialogAWTImpl.updateJarFileLabel", "File JAR di aggiornamento:" },

        { "DSUpdatePacksDialogAWTImpl.langPackJarFileLabel", "File JAR di Language Pack:" },

        { "addLanguageLabel", "Aggiungi lingua" },

        { "addUpdateLabel", "Aggiungi aggiornamento" },

        { "DSUpdatePacksDialogAWTImpl.wizardStatusInfo", "Stato della procedura guidata" },

        { "targetJarDefined", "File JAR {0} di destinazione già definito per {1}" },

        { "targetJarInvalid", "File JAR {0} di destinazione non valido" },

        { "DSUpdatePacksDialogAWTImpl.invalidInstallType", "{0} non valido {1}" },

        { "DSUpdatePacksDialogAWTImpl.languagePackJarFile", "File JAR Language Pack:" },

        { "CheckDocuShareAction.verifyDSNotRunning", "Verificare che DocuShare non sia in esecuzione" },

        { "CheckDocuShareAction.checkDSDescription", "L'installazione guidata sta verificando se DocuShare è in esecuzione." },

        { "CheckDocuShareAction.retry", "Riprova" },

        { "CheckDocuShareAction.quit", "Esci" },

        { "CheckDocuShareAction.shutdownDSFirst", "DocuShare è in esecuzione.  Arrestare l'applicazione prima di {0}" },

        { "docushareInstallation", "Installazione di DocuShare" },

        { "CheckDocuShareAction.docushareRunning", "DocuShare in esecuzione" },

        { "CheckDocuShareAction.gatherConfigInfo", "Raccolta delle informazioni sulla configurazione corrente" },

        { "CheckDocuShareAction.exit", "Esci" },

        { "CheckDocuShareAction.installingLang", "installazione delle lingue" },

        { "CheckDocuShareAction.installingUpdate", "aggiornamento" },

        { "CheckDocuShareAction.unableStatusVersion", "Impossibile determinare lo stato del file di controllo della versione" },

        { "DSInstallCheckDialogAWTImpl.langPackInstallLocation", "I Language Pack di DocuShare verranno installati nel seguente percorso:" },
        { "DSInstallCheckDialogAWTImpl.updateInstallLocation", "Gli aggiornamenti di DocuShare verranno installati nel seguente percorso:" },
        { "DSInstallCheckDialogAWTImpl.langToBeInstall", "Lingue da installare:" },
        { "DSInstallCheckDialogAWTImpl.updateToBeInstall", "Aggiornamenti da installare:" },
        { "DSInstallCheckDialogAWTImpl.overWritten", "I file esistenti verranno sovrascritti" },
        { "DSInstallCheckDialogAWTImpl.overWrittenAndBackup", "I file esistenti verranno sovrascritti e sottoposti a backup" },
        { "DSInstallCheckDialogAWTImpl.notOverWritten", "I file esistenti non verranno sovrascritti" },

        { "PatchAction.unableReadPackage", "Impossibile leggere i pacchetti di aggiornamento.  Riprovare o contattare il supporto" },

        { "PatchAction.nowInstall", "Gli {0} verranno installati nel sistema DocuShare corrente" },

        { "PatchAction.verifyInstallOrder", "Verifica dell'ordine di installazione in corso.  L'operazione potrebbe richiedere alcuni minuti.  Attendere..." },

        { "PatchAction.installingStatus", "Installazione di {0} in corso.  L'operazione potrebbe richiedere alcuni minuti.  Attendere..." },

        { "PatchAction.langPackInstall", "Installazione del Language Pack " },

        { "PatchAction.upgradeInstall", "Installazione dell'aggiornamento" },

        { "PatchAction.langPackReqNotMet", "Requisiti del Language Pack non soddisfatti. Occorre: {0}" },

        { "PatchAction.updateReqNotMet", "Requisiti dell'aggiornamento non soddisfatti. Occorre: {0}" },

        { "PatchAction.langPackDBConnectionFail", "Questo Language Pack contiene comandi SQL e la procedura guidata non può eseguire la connessione al database" },

        { "PatchAction.updateDBConnectionFail", "Questo aggiornamento contiene comandi SQL e la procedura guidata non può eseguire la connessione al database" },

        { "PatchAction.langPackNotWorkwith", "Questo Language Pack non è utilizzabile con l'installazione di DocuShare corrente" },

        { "PatchAction.updateNotWorkwith", "Questo aggiornamento non è utilizzabile con l'installazione di DocuShare corrente" },

        { "success", "Operazione riuscita" },

        { "failure", "Operazione non riuscita" },

        { "installTypeLangPacks", "Language Pack" },

        { "installTypeUpdates", "aggiornamenti" },

        { "DSInstallSummaryDialogAWTImpl.installSummary", "Riepilogo dell'installazione degli {0} di DocuShare:" },
        { "DSInstallSummaryDialogAWTImpl.installWithError", "Installazione completata con un errore. Per informazioni dettagliate, controllare il file di registro {0}." },

        { "AdminCheckPanel.description", "Errore del programma di installazione di DocuShare" },

        { "UpdateReinstallDialog.description", "Manutenzione dell'installazione di DocuShare." },

        { "DateFormatDialog.description", "Formato data predefinito" },

        { "K2ConfigPanel.description", "Il motore di ricerca K2 verrà configurato con i seguenti parametri:" },

        { "DSAdminPanel.description", "L'amministratore di DocuShare verrà configurato con i seguenti parametri:" },

        { "DatabaseDialog.description", "Configurazione del database DocuShare" },

        { "IISSetupDialog.description", "Verrà generato un ambiente DocuShare con i seguenti parametri:" },

        { "URLSetupDialog.description", "Parametri del server Web DocuShare." },

        { "UNIXConfigPanel.description", "Parametri dell'account UNIX DocuShare." },

        { "WindowsServiceSetupDialog.description", "Verrà generato un ambiente DocuShare con i seguenti parametri:" },

        { "Docushare_noscanFeature.displayName", "Server DocuShare senza funzione di scansione FTP" },
        { "Docushare_noscanFeature.description", "Installazione tipica del server DocuShare senza il servizio di scansione FTP. Il servizio di scansione SMB viene installato automaticamente." },

        { "DocushareFeature.displayName", "Server DocuShare con funzione di scansione FTP" },
        { "DocushareFeature.description", "Installazione tipica del server DocuShare con il servizio di scansione FTP. Dal momento che con questa opzione viene installato un server FTP interno, verificare che l'ambiente consenta l'utilizzo di un server FTP. Viene anche installato il servizio di scansione SMB." },

        { "ArchiveFeature.displayName", "Server di archiviazione DocuShare" },
        { "ArchiveFeature.description", "Installazione di un server di archiviazione DocuShare designato. Il server è esterno a un sito DocuShare e viene utilizzato come archivio per il contenuto archiviato." },

        { "ImagestoreFeature.displayName", "Server DocuShare Image Manager" },
        { "ImagestoreFeature.description", "La soluzione ideale per gestire tutte le immagini scansite" },

        { "EnvConfigPanelAWTImpl.tomcatPort", "Porta Tomcat:" },
        { "EnvConfigPanelAWTImpl.rmiPort", "Porta RMI:" },
        { "EnvConfigPanelAWTImpl.rmiHost", "Host RMI:" },
        { "EnvConfigPanelAWTImpl.sunMsgPort", "Porta messaggi Sun ONE:" },
        { "EnvConfigPanelAWTImpl.sunMsgHost", "Host messaggi Sun ONE:" },
        { "EnvConfigPanelAWTImpl.contentStore", "Archivio contenuti:" },
        { "EnvConfigPanelAWTImpl.smtpServerName", "Nome server SMTP:" },
        { "EnvConfigPanelAWTImpl.smtpPort", "Numero porta SMTP:" },
        { "EnvConfigPanelAWTImpl.tomcatBridgePort", "Porta bridge Tomcat:" },
        { "EnvConfigPanelAWTImpl.tomcatAdminPort", "Porta amministrazione Tomcat:" },

        { "guest", "Ospite" },

        { "user", "Utente" },

        { "administrator", "Amministratore" },

        { "UserAccessDialogAWTImpl.selectAccessLevel", "Selezionare il livello di accesso a DocuShare" },
        { "UserAccessDialogAWTImpl.guestAccessLevel", "Livello di accesso Ospite:" },
        { "UserAccessDialogAWTImpl.userAccessLevel", "Livello di accesso Utente:" },
        { "UserAccessDialogAWTImpl.administratorAccessLevel", "Livello di accesso Amministratore:" },

        { "UserAccessPanelAWTImpl.selectAccessLevel", "Selezionare il livello di accesso a DocuShare" },
        { "UserAccessPanelAWTImpl.guestAccessLevel", "Livello di accesso Ospite:" },
        { "UserAccessPanelAWTImpl.userAccessLevel", "Livello di accesso Utente:" },
        { "UserAccessPanelAWTImpl.administratorAccessLevel", "Livello di accesso Amministratore:" },

        { "AccountAuthorityDialogAWTImpl.registeredUser", "Utente registrato" },

        { "AccountAuthorityDialogAWTImpl.readonlyUser", "Utente in sola lettura" },

        { "AccountAuthorityDialogAWTImpl.docushareUser", "Utente DocuShare" },

        { "AccountAuthorityDialogAWTImpl.imageManagerUser", "Utente Image Manager" },
        { "AccountAuthorityDialogAWTImpl.cpxUser", "Utente CPX" },
        { "AccountAuthorityDialogAWTImpl.selectWhoCanNewUser", "Selezionare chi può creare nuovi account utente nel sito." },
        { "AccountAuthorityDialogAWTImpl.selectWhoCanNewGroup", "Selezionare chi può creare nuovi account di gruppo nel sito." },
        { "AccountAuthorityDialogAWTImpl.selectDefaultUserLevel", "Selezionare il livello utente predefinito assegnato ai nuovi account utente." },
        { "selectDefaultDateFormat", "Selezionare il formato data predefinito per DocuShare" },

        { "dateFormatUSEnglish", "Inglese Stati Uniti:" },
        { "dateFormatInternationalEnglish", "Inglese internazionale:" },

        { "DSAdminPanelAWTImpl.adminPassword", "Password amministratore:" },
        { "DSAdminPanelAWTImpl.confirmAdminPassword", "Conferma password amministratore:" },
        { "DSAdminPanelAWTImpl.adminEmail", "E-mail amministratore:" },

        { "oracleDB", "Oracle" },

        { "sqlServerDB", "SQLServer" },

        { "msdeDB", "SQLExpress" },

        { "postgreSQLDB", "PostgreSQL" },

        { "DB2DB", "DB2" },

        { "selectTargetDatabase", "Selezionare il database di destinazione" },

        { "oracleLabel", "Oracle:" },

        { "sqlServerLabel", "SQLServer:" },

        { "msdeLabel", "SQLExpress:" },

        { "postgreSQLLabel", "PostgreSQL:" },

        { "DB2Label", "DB2:" },

        { "winDBConfigure", "DocuShare può essere configurato per utilizzare uno dei database inclusi o un database esterno, ad esempio Oracle o SQL Server.  Per un elenco dei database supportati, consultare la guida all'installazione." },

        { "msde1Installed", "DocuShare ha rilevato che nel computer è già installato MSDE 1.0. Se si desidera utilizzare questa installazione di MSDE 1.0, selezionare il pulsante di opzione MSDE. Tenere presente che nel computer può essere installata una sola istanza di MSDE 1.0. La condivisione di questa istanza di MSDE 1.0 tra diverse applicazioni può compromettere le prestazioni di DocuShare.  È anche possibile installare una nuova istanza denominata di MSDE 2000 selezionando il pulsante di opzione MSDE." },
        { "msde2kInstalled", "DocuShare ha rilevato che nel computer è già installato MSDE 2000. Se si desidera utilizzare questa installazione di MSDE 2000 o installare una nuova istanza denominata di MSDE 2000, selezionare il pulsante di opzione MSDE "},
        { "sqlServerInstalled", "DocuShare ha rilevato che nel computer è già installato SQL Server. Se si desidera utilizzare SQL Server con DocuShare, è necessario ottenere una licenza per il Connettore di database Enterprise dopo la scadenza del periodo di valutazione.  Se si preferisce utilizzare MSDE 2000 invece di SQL Server, selezionare il pulsante di opzione MSDE e installare una nuova istanza denominata di MSDE 2000."},

        { "MSDEConfigPanelAWTImpl.installMSDE", "Installa MSDE" },

        { "defaultInstance", "Istanza predefinita" },

        { "namedInstance", "Istanza denominata" },

        { "MSDEConfigPanelAWTImpl.msdeConfigScreen", "Parametri di configurazione di SQLExpress" },

        { "databaseUser", "Utente database:" },
        { "databaseUserPassword", "Password utente database:" },
        { "confirmDatabaseUserPassword", "Conferma password utente database:" },
        { "databasePort", "Porta database:" },
        { "tablespaceName", "Nome spazio tabelle:" },
        { "databaseHostName", "Nome host database:" },
        { "databaseInstanceName", "Nome istanza database:" },
        { "useDefaultInstance", "Usa istanza database predefinita:" },
        { "useNamedInstance", "Usa istanza database denominata:" },
        { "MSDEConfigPanelAWTImpl.installMSDEDB", "Installa MSDE:" },

        { "OracleConfigPanelAWTImpl.createTablespaces", "Crea spazi tabelle" },

        { "createUser", "Crea utente" },

        { "OracleConfigPanelAWTImpl.oracleConfigScreen", "Parametri di configurazione di Oracle" },

        { "OracleConfigPanelAWTImpl.indexspaceName", "Nome spazio indice:" },
        { "OracleConfigPanelAWTImpl.databaseSID", "SID database:" },
        { "OracleConfigPanelAWTImpl.createTablespacesLabel", "Crea spazi tabelle:" },
        { "OracleConfigPanelAWTImpl.createUserLabel", "Crea utente:" },

        { "OracleConfigPanelAWTImpl.Oracle12cNotes", "Nota: se la versione di Oracle è 12c o una versione successiva, aggiungere c## prima dell'utente del database. Ad esempio, c##nomeutente." },

        { "createDatabase", "Crea database" },

        { "SQLServerConfigPanelAWTImpl.SQLServerConfigScreen", "Parametri di configurazione di SQLServer" },

        { "databaseName", "Nome database:" },
        { "createDatabaseLabel", "Crea database:" },
        { "PostgresConfigPanelAWTImpl.postgreSQLConfigScreen", "Parametri di configurazione di PostgreSQL" },
        { "DB2ConfigPanelAWTImpl.DB2ConfigScreen", "Parametri di configurazione di DB2" },

        { "DB2ConfigPanelAWTImpl.largeTablespaceName", "Nome spazio tabelle grande:" },
        { "DB2ConfigPanelAWTImpl.indexSpaceName", "Nome spazio indice:" },

        { "sqlserverTablespaceConfig", "Parametri di configurazione dello spazio tabelle per il database SQL Server" },

        { "systemAccount", "Account di sistema:" },
        { "systemAccountPassword", "Password account di sistema:" },
        { "confirmPassword", "Conferma password account di sistema:" },
        { "docushareAccount", "Account DocuShare:" },
        { "docushareAccountPassword", "Password account DocuShare:" },

        { "CreateOracleDatabasePanelAWTImpl.oracleDBTablespaceConfig", "Parametri di configurazione dello spazio tabelle per il database Oracle" },

        { "adminAccount", "Account amministratore:" },
        { "adminAccountPassword", "Password account amministratore:" },
        { "confirmAdminAccountPassword", "Conferma password account amministratore:" },
        { "CreateOracleDatabasePanelAWTImpl.dbTablespaceLocation", "Percorso file spazio tabelle database:" },
        { "CreateOracleDatabasePanelAWTImpl.dbIndexLocation", "Percorso file indice database:" },
        { "CreateOracleDatabasePanelAWTImpl.dbTemporaryLocation", "Percorso file temporaneo database:" },
        { "CreateOracleDatabasePanelAWTImpl.createSmallDB", "Crea database iniziale piccolo" },
        { "CreateOracleDatabasePanelAWTImpl.createMediumDB", "Crea database iniziale medio" },
        { "CreateOracleDatabasePanelAWTImpl.createLargeDB", "Crea database iniziale grande" },

        { "CreateOracleUserPanelAWTImpl.dbUserConfig", "Parametri di configurazione dell'utente per il database Oracle" },
        { "webServerInteraction", "Interazione server Web" },

        { "tomcat", "Tomcat:" },

        { "tomcatIIS", "Tomcat/IIS:" },

        { "iisPortNumber", "Numero porta IIS:" },

        { "tomcatOnly", "Solo Tomcat" },

        { "tomcatIISLabel", "Tomcat interagisce con IIS" },

        { "IISToolPanelAWTImpl.enterBridgeConfig", "Immettere i valori di configurazione del bridge" },

        { "IISToolPanelAWTImpl.tomcatBridgePortNumber", "Numero porta bridge Tomcat:" },

        { "IISToolPanelAWTImpl.docushareRoot", "Directory principale DocuShare:" },

        { "IISToolPanelAWTImpl.hostDNSName", "Nome host DNS:" },

        { "UninstallConfigPanelAWTImpl.docushareWinServicesParameters", "Parametri del servizio Windows DocuShare." },

        { "UninstallConfigPanelAWTImpl.keepContentStore", "Mantieni l'archivio contenuti:" },

        { "UninstallConfigPanelAWTImpl.checkKeepContentStore", "Selezionare per mantenere l'archivio contenuti" },

        { "UninstallConfigPanelAWTImpl.preserveMSDE", "Mantieni MSDE:" },

        { "UninstallConfigPanelAWTImpl.checkPreserveMSDE", "Selezionare per mantenere MSDE" },

        { "upgrade", "Aggiorna" },
        { "reinstall", "Reinstalla" },
        { "addScan", "Aggiungi scansione" },
        { "removeScan", "Rimuovi scansione" },
        { "selectDocuShareUpdate", "Selezionare l'aggiornamento di DocuShare" },
        { "upgradeTo", "Aggiorna a" },
        { "addScanViaFTPJar", "Aggiungi scansione tramite file JAR FTP:" },
        { "removeScanViaFTPJar", "Rimuovi scansione tramite file JAR FTP:" },
        { "thisIsDocushareMaintenancePanel", "Versione e aggiornamenti di DocuShare attualmente installati.\nLa versione corrente di DocuShare è {0}\nGli aggiornamenti correnti di DocuShare sono {1}" },
        { "scanViaFTPJarNotInstalled", "La scansione tramite file JAR FTP attualmente non è installata" },
        { "scanViaFTPJarInstalled", "La scansione tramite file JAR FTP attualmente è installata" },

        { "notInstallDocushareWinService", "Non installare il servizio Windows DocuShare:" },

        { "installDocushareWinService", "Installa il servizio Windows DocuShare:" },

        { "installDocushareWinServiceAutoStart", "Installa il modulo di avvio automatico del servizio Windows DocuShare:" },

        { "oneHundredMillion", "100 M" },

        { "oneG", "1 G" },

        { "fourG", "4 G" },

        { "httpHostName", "Nome host:" },

        { "httpServerRoot", "Directory principale server:" },

        { "httpLabel", "HTTP:" },

        { "httpsLabel", "HTTPS:" },

        { "httpString", "HTTP" },

        { "httpsString", "HTTPS" },

        { "AdminCheckPanelAWTImpl.mustExecFromAdminAccount", "Il programma di installazione di DocuShare deve essere eseguito da un account di amministratore di sistema" },

        { "IISCheckPanelAWTImpl.iisNotInstalled", "IIS non è installato.  Non è necessario configurare il bridge software IIS DocuShare." },

        { "K2ConfigPanelAWTImpl.k2AdminPort", "Porta amministrazione K2:" },

        { "K2ConfigPanelAWTImpl.k2SearchPort", "Porta ricerca K2:" },

        { "K2ConfigPanelAWTImpl.k2IndexPort", "Porta indice K2:" },

        { "UnixConfigPanelAWTImpl.unixAccount", "Account UNIX:" },

        { "UnixConfigPanelAWTImpl.unixGroup", "Gruppo UNIX:" },

        { "UpgradeConfigPanelAWTImpl.upgradeTargetMachine", "Computer di destinazione aggiornamento:" },

        { "UpgradeConfigPanelAWTImpl.upgradeTargetPort", "Porta di destinazione aggiornamento:" },

        { "UpgradeConfigPanelAWTImpl.upgradeParameters", "Il programma di installazione genererà gli script di aggiornamento per i seguenti parametri:" },

        { "gatherInformation", "Raccolta delle informazioni" },

        { "ConfigureAction.configInstallation", "Verrà configurata l'installazione di DocuShare" },

        { "ConfigureAction.applyInstallation", "Applicazione all'installazione" },

        { "ConfigureAction.savingConfiguration", "Salvataggio della configurazione" },

        { "ConfigureAction.reindexWithOK", "Per abilitare la ricerca, reindicizzare il server DocuShare al termine di questo {0} [ok] " },

        { "ConfigureAction.reindexWithoutOK", "Per abilitare la ricerca, reindicizzare il server DocuShare al termine di questo {0}" },

        { "ConfigureAction.installationMessage", "Messaggio relativo all'installazione di DocuShare" },

        { "ConfigureAction.failToConfig", "Impossibile impostare la configurazione specifica del sito" },

        { "installationError", "Errore di installazione di DocuShare" },

        { "DSInstallCleanupAction.finalCleanupFiles", "Verrà eseguita una pulizia finale dei file temporanei" },

        { "DSInstallCleanupAction.scanningDirectory", "Scansione della directory {0}" },

        { "DSInstallCleanupAction.failToCleanup", "Impossibile eseguire la pulizia finale dei file" },

        { "DSInstallCleanupAction.uninstallError", "Errore di disinstallazione di DocuShare" },

        { "DSInstallCleanupAction.uninstall", "Disinstallazione di DocuShare" },

        { "IISConfigAction.startConfigIIS", "Verrà configurato IIS" },

        { "IISConfigAction.configIIS", "Configura IIS" },

        { "IISConfigAction.failedToConfigIIS", "Impossibile configurare IIS" },

        { "JDBCConfigAction.configDatabaseInstallation", "Verrà configurata l'installazione del database di DocuShare" },

        { "JDBCConfigAction.failToCreateConfigDirectory", "Impossibile creare la directory di configurazione" },

        { "JDBCConfigAction.unableToWriteTo", "Impossibile scrivere su {0}" },

        { "JDBCConfigAction.applyToInstallation", "Applicazione all'installazione" },

        { "JDBCConfigAction.saveConfiguration", "Salvataggio della configurazione" },

        { "JDBCConfigAction.testTargetDB", "Verifica il database di destinazione" },

        { "JDBCConfigAction.failToConnectTargetDB", "Impossibile connettersi al database di destinazione" },

        { "JDBCConfigAction.targetDBIsNotSupport", "Il database di destinazione {0} non è supportato" },

        { "JDBCConfigAction.targetDBIsNotSupportUpgrade", "Il database di destinazione {0} non è supportato e deve essere aggiornato alla versione più recente" },

        { "JDBCConfigAction.targetDBShouldUpgrade", "Il database di destinazione {0} deve essere aggiornato alla versione più recente" },

        { "JDBCConfigAction.installationInformation", "Informazioni sull'installazione di DocuShare" },

        { "JDBCConfigAction.failDBPreConfig", "Preconfigurazione del database non riuscita" },

        { "JDBCConfigAction.failDBPreConfigException", "Preconfigurazione del database non riuscita" },

        { "MSDEInstallAction.installMSDE", "Verrà eseguita l'installazione del database di destinazione MSDE di DocuShare" },

        { "MSDEInstallAction.startMSDEInstaller", "Avvio del programma di installazione di MSDE o dell'aggiornamento - in attesa del completamento" },

        { "MSDEInstallAction.notADirectory", "{0} esiste già e non è una directory" },

        { "MSDEInstallAction.failedToCreate", "Impossibile creare {0}" },

        { "MSDEInstallAction.failedToFindMSDEInstaller", "Impossibile individuare il programma di installazione secondario di MSDE.  Consultare la guida all'installazione" },

        { "MSDEInstallAction.failedToFindMSDE2KInstaller", "Impossibile individuare il pacchetto dell'Installazione guidata di MSDE 2000" },

        { "MSDEInstallAction.failedToInstallTargetDB", "Impossibile installare il database di destinazione" },

        { "MSDEInstallAction.failedToInstallTargetDBException", "Impossibile connettersi per l'installazione del database di destinazione MSDE" },

        { "MSDEInstallAction.startingMSDE", "Avvio di MSDE" },

        { "MSDEInstallAction.updateSAPassword", "Aggiornare la password dell'account sa, se necessario" },

        { "MSDEUninstallAction.uninstallMSDE", "Verrà disinstallato MSDE" },

        { "SQLExpressInstallAction.failedToCreate", "Impossibile creare {0}" },
        { "SQLExpressInstallAction.failedToFindSQLExpressInstaller", "Impossibile individuare il programma di installazione secondario di SQLExpress.  Consultare la guida all'installazione" },
        { "SQLExpressInstallAction.failedToInstallTargetDB", "Impossibile installare il database di destinazione" },
        { "SQLExpressInstallAction.failedToInstallTargetDBException", "Impossibile connettersi per l'installazione del database di destinazione SQLExpress" },
        { "SQLExpressInstallAction.installSQLExpress", "Verrà eseguita l'installazione del database di destinazione SQLExpress di DocuShare" },
        { "SQLExpressInstallAction.notADirectory", "{0} esiste già e non è una directory" },
        { "SQLExpressInstallAction.startSQLExpressInstaller", "Avvio del programma di installazione di SQLExpress o dell'aggiornamento - in attesa del completamento" },
        { "SQLExpressInstallAction.startingSQLExpress", "Avvio di SQLExpress" },
        { "SQLExpressInstallAction.updateSAPassword", "Aggiornare la password dell'account sa, se necessario" },
        { "PGSQLInstallAction.failedToCreate", "Impossibile creare {0}" },
        { "PGSQLInstallAction.failedToFindPGSQLInstaller", "Impossibile individuare il programma di installazione secondario di PostgreSQL.  Consultare la guida all'installazione" },
        { "PGSQLInstallAction.failedToInstallTargetDB", "Impossibile installare il database di destinazione" },
        { "PGSQLInstallAction.failedToInstallTargetDBException", "Impossibile connettersi per l'installazione del database di destinazione PostgreSQL" },
        { "PGSQLInstallAction.installPGSQL", "Verrà eseguita l'installazione del database di destinazione PostgreSQL di DocuShare" },
        { "PGSQLInstallAction.notADirectory", "{0} esiste già e non è una directory" },
        { "PGSQLInstallAction.startPGSQLInstaller", "Avvio del programma di installazione di PostgreSQL o dell'aggiornamento - in attesa del completamento" },
        { "PGSQLInstallAction.startingPGSQL", "Avvio di PostgreSQL" },
        { "PGSQLInstallAction.updateSAPassword", "Aggiornare la password dell'account sa, se necessario" },

        { "NukeInstallAction.finalCleanup", "Verrà eseguita la pulizia finale dei file" },

        { "NukeInstallAction.scanDirectory", "Scansione della directory {0}" },

        { "uninstallationError", "Errore di disinstallazione di DocuShare" },

        { "PostDatabaseAction.performPostDBConfig", "Verrà eseguita la post-configurazione del database" },

        { "PostDatabaseAction.applyToInstallation", "Applicazione all'installazione" },

        { "PostDatabaseAction.savingConfigration", "Salvataggio della configurazione" },

        { "UnconfigureAction.configDocushareUninstall", "Verrà configurata la disinstallazione di DocuShare" },

        { "UnconfigureAction.removeWinService", "Rimuovere il servizio Windows, se necessario" },

        { "UnconfigureAction.removeIISConfig", "Rimuovere la configurazione di IIS, se necessario" },

        { "UnconfigureAction.cycleIIS", "Arrestare e riavviare IIS per confermare le modifiche" },

        { "UnconfigureAction.updateSystemRegistry", "Aggiorna Registro di sistema" },

        { "UnconfigureAction.failToConfigSite", "Impossibile impostare la configurazione specifica del sito" },

        { "CheckDSRunning.runningCheck", "Controllo esecuzione DocuShare" },

        { "CheckDSRunning.checkIfRunning", "Verrà verificato se DocuShare è in esecuzione" },

        { "CheckDSRunning.docushareRunning", "DocuShare è in esecuzione.  Arrestare l'applicazione prima della disinstallazione" },

        { "CheckDSRunning.docushareRunningException", "DocuShare in esecuzione" },

        { "DSMSDE2KAction.analyzDBParameter", "Analisi dei parametri di installazione del database" },

        { "DSMSDE2KAction.configTargetDB", "Verrà configurato il database di destinazione di DocuShare" },

        { "DSMSDE2KAction.installMSDE2K", "Installazione di MSDE 2000" },

        { "DSMSDE2KAction.applyMSDE2KSP3", "Applicazione di MSDE 2000 Service Pack 3" },

        { "DSMSDE2KAction.checkReboot", "Controllo al riavvio" },

        { "DSMSDE2KAction.updateSAPassword", "Aggiornamento della password sa" },

        { "DSMSDE2KAction.failToLoadMSDE", "Impossibile caricare il file di controllo dell'installazione di MSDE" },

        { "DSMSDE2KAction.caughtException", "rilevata eccezione generale" },

        { "DSUpgradeChecks.fileStatusCheck", "Controllo stato file aggiornamento" },

        { "DSUpgradeChecks.verifyDocushareStructure", "Verrà eseguita la verifica della struttura di file DocuShare corrente" },

        { "DatabaseAction.findCorrectSchema", "Individuazione dello schema corretto" },

        { "DatabaseAction.configTargetDB", "Verrà configurato il database di destinazione di DocuShare" },

        { "DatabaseAction.notSupportOracle8", "DocuShare non supporta Oracle 8" },

        { "DatabaseAction.failToSchema", "errore dello schema" },

        { "DatabaseAction.upgradeTargetDB", "Aggiornamento del database di destinazione di DocuShare" },

        { "DatabaseAction.createTablespace", "Creazione di uno spazio tabelle nel database di destinazione di DocuShare" },

        { "DatabaseAction.failCreateTablespace", "Impossibile creare lo spazio tabelle per {0}" },

        { "DatabaseAction.failChangeOwner", "Impossibile cambiare il proprietario dello spazio tabelle per SQL Server" },

        { "DatabaseAction.failGranted", "Impossibile concedere il privilegio a {0}" },

        { "DatabaseAction.notDefineSize", "Non è stata definita la dimensione del database per Oracle" },

        { "DatabaseAction.failIndexspace", "Impossibile creare lo spazio indice per Oracle" },

        { "DatabaseAction.failGrantConnect", "Impossibile consentire la connessione a {0} per {1}" },

        { "DatabaseAction.foundDataRemoveYN", "Sono stati rilevati dati di DocuShare esistenti nel database.\nRimuoverli [Sì/No]? " },

        { "DatabaseAction.foundDataRemove", "Sono stati rilevati dati di DocuShare esistenti nel database.\nRimuoverli?" },

        { "installationWizard", "Installazione guidata di DocuShare" },

        { "DatabaseAction.upgradingTargetDB", "Aggiornamento del database di destinazione di DocuShare" },

        { "DatabaseAction.pleaseWaitUpgradeFinish", "L'aggiornamento del database può richiedere diverse ore a seconda della dimensione del database... Attendere il completamento dell'aggiornamento." },

        { "DatabaseAction.loadingSchema", "Caricamento dello schema nel database" },

        { "DatabaseAction.updateAdminAccount", "Aggiornamento dei parametri dell'account di amministrazione" },

        { "DatabaseAction.failConnectAndRetry", "Impossibile connettersi al database.\nRaccogliere i parametri del database e riprovare a eseguire l'installazione" },

        { "DatabaseAction.failConnectDB", "Impossibile connettersi al database di destinazione" },

        { "DatabaseAction.failConfigDB", "Impossibile configurare il database di destinazione" },

        { "DatabaseAction.installationInformation", "Informazioni sull'installazione di DocuShare" },

        { "DralaAction.workflowDBUpgrade", "Aggiornamento del database del flusso di lavoro" },

        { "DralaAction.upgradeWorkflowDB", "Verrà eseguito l'aggiornamento del database del flusso di lavoro" },

        { "SystemUpgradeAction.docushareNotRunning", "Verificare che DocuShare non sia in esecuzione" },

        { "SystemUpgradeAction.nowInstalldocushare", "Verrà {0} il sistema DocuShare corrente" },

        { "SystemUpgradeAction.docushareRunningStopIt", "DocuShare è in esecuzione.  Arrestare l'applicazione prima di {0}" },

        { "SystemUpgradeAction.docushareRunning", "DocuShare in esecuzione" },

        { "SystemUpgradeAction.gatherConfigInformation", "Raccolta delle informazioni sulla configurazione corrente" },

        { "SystemUpgradeAction.verifyStatus", "Verificare lo stato di {0}" },

        { "SystemUpgradeAction.installVersionMismatch", "Versione dell'installazione di DocuShare non corrispondente" },

        { "SystemUpgradeAction.upgradeVersionMismatch", "Versione dell'aggiornamento non corrispondente" },

        { "docushareInstall", "Installazione di DocuShare" },

        { "SystemUpgradeAction.onlyUpgradeVersions", "Questa Installazione guidata può eseguire solo l'aggiornamento delle versioni 03.00.00, 03.00.01, 03.00.02, 03.01.00, 04.00.00, 04.00.01, 04.00.02, 04.01.00, 05.00.00, 05.00.01, 05.00.02, 05.00.03, 05.01.00, 06.00.00, 06.00.01, 06.00.02, 06.01.00, 06.01.01, 06.01.02, 06.03.00 e 06.05.00" },

        { "docushareUninstallation", "Disinstallazione di DocuShare" },

        { "SystemUpgradeAction.backupFiles", "Backup dei file necessari" },

        { "SystemUpgradeAction.currentDBSize", "La dimensione corrente del database di {0} (dimensione massima: {1}) può causare problemi durante l'aggiornamento.  Continuare?" },

        { "SystemUpgradeAction.chooseNotUpgrade", "il cliente ha deciso di non eseguire l'aggiornamento in questo momento" },
        { "SystemUpgradeAction.chooseUpgradeToSP3", "Aggiornare {0} a SQLServerExpress?" },
        { "SystemUpgradeAction.sp3CauseRebootConfirm", "L'installazione di SQLServerExpress può causare il riavvio del computer. Sarà necessario avviare nuovamente l'Installazione guidata dopo il riavvio. Continuare?" },


        { "DestinationPanel.noSpaceInPath", "Non includere spazi nel percorso di installazione di DocuShare" },

        { "hostnameNotFQN", "Il nome host non è un nome completo. Riprovare." },

        { "hostnameConfirm", "Verifica conferma nome host" },

        { "AdminCheckAction.failGetSecurityService", "Impossibile ottenere il servizio di protezione" },

        { "AdminCheckAction.failGetWinRegService", "Impossibile ottenere il servizio win32registry" },

        { "AdminCheckAction.failGetFileService", "Impossibile ottenere il servizio file" },

        { "AdminCheckAction.foundMSDEContinue", "È stato rilevato un file di controllo dell'installazione di MSDE 2000. Continuare l'installazione in {0}?;" },

        { "AdminCheckAction.continueNormalInstall", "Verrà eseguita una normale installazione" },

        { "AdminCheckAction.continueMSDEInstall", "Verrà continuata l'installazione di MSDE 2000" },

        { "systemPasswordNotConfirm", "La password dell'account di sistema non è stata confermata. Riprovare." },

        { "passwordConfirmError", "Errore di conferma della password" },

        { "adminPasswordNotConfirm", "La password dell'account amministratore non è stata confermata. Riprovare." },

        { "CreateOracleDatabasePanel.tablespaceLocNotBlank", "Il percorso del file dello spazio tabelle del database non può essere vuoto" },

        { "CreateOracleDatabasePanel.fileCanNotBlank", "Il percorso del file temporaneo dello spazio tabelle del database non può essere vuoto" },

        { "CreateOracleDatabasePanel.dbConfirError", "Errore di configurazione del database" },

        { "CreateOracleDatabasePanel.fileCanNotSame", "I percorsi dei file del database non possono corrispondere" },

        { "CreateOracleDatabasePanel.indexCanNotBlank", "Il percorso del file dello spazio indice del database non può essere vuoto" },

        { "CreateOracleDatabasePanel.locOfFileAndSpace", "Il percorso del file di database e lo spazio temporaneo" },

        { "passwordNotConfirm", "La password non è stata confermata. Riprovare." },

        { "DSAdminPanel.mustEnterAdminPassword", "È necessario immettere una password amministratore" },

        { "DSAdminPanel.mustEnterAdminEmail", "È necessario immettere l'e-mail dell'amministratore" },

        { "DSAdminPanel.passwordConfirmCheck", "Verifica conferma password" },

        { "dataVerifyCheck", "Verifica dati" },

        { "DSAdminPanel.emailNotValid", "L'indirizzo e-mail non è valido. Riprovare." },

        { "DSAdminPanel.emailConfirmCheck", "Verifica conferma e-mail" },

        { "DSDestinationPanel.installToFolder", "Fare clic su Avanti per eseguire l'installazione in questa cartella oppure su Sfoglia per scegliere una cartella differente" },

        { "DSDestinationPanel.installToFolderBelow", "Fare clic su Avanti per installare il software nella directory sottostante o fare clic su Sfoglia per selezionare un'altra directory." },

        { "DSDestinationPanel.driveRootDestinationErrorTitle", "Directory di destinazione" },

        { "DSDestinationPanel.driveRootDestinationErrorMsg", "DocuShare non può essere installato nella directory principale. Specificare un'altra directory." },

        { "DSDestinationPanel.selectDocushare3Home", "Selezionare la directory principale corrente di DocuShare 3." },

        { "notIncludeSpace", "Non includere spazi nel percorso di installazione di DocuShare" },

        { "containsDocushare2x", "Questo percorso contiene un'installazione di DocuShare 2.x.  Selezionare un'altra directory" },

        { "containsUpgradeOnlyInstall", "Questo percorso contiene un'installazione solo per l'aggiornamento di DocuShare.  Selezionare un'altra directory" },

        { "DSDestinationPanel.containsDocushareChooseUpgrade", "Questo percorso contiene un'installazione di DocuShare.  Eseguire l'aggiornamento?" },

        { "DSDestinationPanel.backupDBUpgradContinue", "Eseguire il backup del database prima di aggiornare DocuShare [Continua, Esci]" },

        { "backupDBUpgrad", "Eseguire il backup del database prima di aggiornare DocuShare" },

        { "DSDestinationPanel.requestExitToBackupDB", "Il cliente richiede di uscire per eseguire un backup del database" },

        { "DSDestinationPanel.noScanAddScan", "Questo percorso contiene la stessa versione di DocuShare senza scansione.  Aggiungere la scansione?" },

        { "DSDestinationPanel.reinstallDocushareContinue", "Reinstallare DocuShare in {0}? [Continua, Esci]" },

        { "DSDestinationPanel.reinstallDocushare", "Reinstallare DocuShare in {0}?" },

        { "requestExitToNotInstall", "Il cliente richiede di uscire per non eseguire la reinstallazione" },

        { "locNotContainDocushare", "Questo percorso non contiene un'installazione di DocuShare.  Selezionare una directory di installazione di DocuShare" },

        { "DSLangPacks.mustSelectToInstall", "È necessario selezionare un {0} per eseguire l'installazione o annullare l'Installazione guidata" },

        { "EnvConfigPanel.tomcatPortInUse", "La porta Tomcat di {0} è in uso.  Continuare con questo valore?" },

        { "EnvConfigPanel.sunOnePortInUse", "La porta della coda dei messaggi Sun ONE di {0} è in uso.  Continuare con questo valore?" },

        { "EnvConfigPanel.rmiPortInUse", "La porta RMI di {0} è in uso.  Continuare con questo valore?" },

        { "EnvConfigPanel.bridgePortInUse", "La porta bridge di {0} è in uso.  Continuare con questo valore?" },

        { "EnvConfigPanel.serverAdminPortInUse", "La porta amministrazione server di {0} è in uso.  Continuare con questo valore?" },

        { "generateDocushareEnv", "Verrà generato un ambiente DocuShare con i seguenti parametri:" },

        { "EnvConfigPanel.licenseKeyValidation", "Convalida del codice di licenza - in base al valore immesso" },

        { "docushare22InstalledNoIISBridge", "Nel computer è installato DocuShare 2.2.  È necessario installare DocuShare senza il bridge IIS.  Continuare con il bridge IIS?" },

        { "InitInstall.requireJVMHigher", "L'installazione richiede JVM versione {0} o successiva" },

        { "InitInstall.requireJVMHigherButLess", "L'installazione richiede JVM versione {0} o successiva ma inferiore a {1}" },

        { "K2ConfigPanel.adminPortInUse", "La porta amministrazione K2 di {0} è in uso.  Continuare con questo valore?" },

        { "K2ConfigPanel.searchPortInUse", "La porta ricerca K2 di {0} è in uso.  Continuare con questo valore?" },

        { "K2ConfigPanel.indexPortInUse", "La porta indice K2 di {0} è in uso.  Continuare con questo valore?" },

        { "LicenseKeyPanel.licenseValidationError", "Errore di convalida della licenza" },

        { "LicenseKeyPanel.licenseValidation", "Convalida della licenza" },

        { "LicenseKeyPanel.enterUserName", "Immettere un nome utente" },

        { "LicenseKeyPanel.evaluationInstall", "Verrà eseguita un'installazione di VALUTAZIONE" },

        { "LicenseKeyPanel.enterLicenseKey", "Immettere il codice di licenza" },

        { "LicenseKeyPanel.enterLicenseKeyInfor", "Immettere il nome e le informazioni sul codice di licenza." },

        { "LicenseKeyPanel.obtainLicenseKey", "Per ottenere un codice, visitare il sito portal.example/license" },

        { "LicenseKeyPanel.hostID", "ID host" },

        { "LicenseKeyPanel.licenseKey", "Codice di licenza" },

        { "passwordNotContain", "La password non può contenere" },

        { "mustProvideTablespace", "È necessario specificare un nome di spazio tabelle. Riprovare." },

        { "mustProvideInstance", "È necessario specificare un nome di istanza. Riprovare." },

        { "needStrongPassword", "Provare una password più complessa. Una password complessa deve soddisfare i seguenti criteri:\n[1] Contenere lettere maiuscole\n[2] Contenere lettere minuscole\n[3] Contenere numeri\n[4] Avere una lunghezza di almeno otto caratteri" },

        { "passwordStrengthError", "Errore di complessità della password" },

        { "MSDEConfigPanel.dbExistsUseDifferent", "L'istanza di database selezionata esiste già. Utilizzare un nome di istanza diverso" },

        { "MSDEConfigPanel.dbNotExist", "L'istanza di database selezionata non esiste. Utilizzare un nome di istanza esistente" },

        { "MSDEConfigPanel.dbInstallCauseReboot", "L'installazione di SQLExpress può causare il riavvio del computer. Sarà necessario avviare nuovamente l'Installazione guidata dopo il riavvio. Continuare?" },

        { "passwordCheckError", "Errore di verifica della password" },

        { "tablespaceNameError", "Errore del nome dello spazio tabelle" },

        { "MSDEConfigPanel.instanceConfirmError", "Errore di conferma dell'istanza" },

        { "OracleConfigPanel.sidCanNotBlank", "Il percorso del file SID del database non può essere vuoto" },

        { "OracleConfigPanel.dbConfigError", "Errore di configurazione del database" },

        { "UninstallConfigPanel.docushareUninstallError", "Errore di disinstallazione di DocuShare" },

        { "UninstallConfigPanel.failToStatusUninstall", "Impossibile determinare lo stato della disinstallazione" },

        { "verifyReinstallDocushare", "Confermare che si desidera reinstallare DocuShare" },


        { "AccountAuthorityDialogConsoleImpl.accountAuthority", "Autorizzazione creazione account DocuShare" },

        { "AccountAuthorityDialogConsoleImpl.whoCreateNewUser", "Selezionare chi può creare nuovi account utente nel sito." },

        { "AccountAuthorityDialogConsoleImpl.groupAuthority", "Autorizzazione creazione gruppi DocuShare" },

        { "AccountAuthorityDialogConsoleImpl.whoCreateNewGroup", "Selezionare chi può creare nuovi account di gruppo nel sito." },

        { "AccountAuthorityDialogConsoleImpl.defaultUserLevel", "Livello utente predefinito DocuShare" },

        { "AccountAuthorityDialogConsoleImpl.selectDefaultUserLevel", "Selezionare il livello utente predefinito assegnato ai nuovi account utente." },

        { "AdminCheckPanel.docushare50InstallerError", "Errore del programma di installazione di DocuShare" },

        { "CDBrowserPanel.docushare30CDBrowser", "Browser CD DocuShare 3.0" },

        { "docushareDefaultDateFormat", "Formato data predefinito DocuShare" },

        { "DSDateFormatConsoleImpl.selectDefaultDateFormat", "Selezionare il formato data predefinito" },

        { "systemUpgradeInstallFor", "Installazione dell'aggiornamento del sistema per" },

        { "languagePackInstallFor", "Installazione del Language Pack per" },

        { "targetDatabase", "Database di destinazione" },

        { "IISCheckPanel.iisBridgeCheck", "Bridge software IIS DocuShare - Verifica IIS" },

        { "IISConfigPanel.webServerParameter", "Parametri del server Web DocuShare." },

        { "IISToolPanel.iisBridgeManageTool", "Strumento di gestione bridge software IIS DocuShare" },

        { "MSDEConfigPanel.setupMSDEDB", "Installazione del database MSDE" },

        { "SQLServerCreateDatabaseDialog.createMSSQLDB", "Verrà creato un database MSSQLServer con i seguenti parametri:" },

        { "UnixConfigPanel.unixAccountParameter", "Parametri dell'account UNIX DocuShare." },

        { "UpdatePanelConsoleImpl.docushareUpdate", "Aggiornamento di DocuShare" },

        { "UpdatePanelConsoleImpl.selectDocushareUpdate", "Selezionare l'aggiornamento di DocuShare" },

        { "UpdatePanelConsoleImpl.reinstallCurrentDocushare", "Reinstalla DocuShare corrente" },

        { "UpdatePanelConsoleImpl.leaveCurrentDocushareInstall", "Mantieni l'installazione di DocuShare corrente" },

        { "UpdatePanelConsoleImpl.addScanViaFTP", "Aggiungi scansione tramite FTP" },

        { "UpdatePanelConsoleImpl.backupDBBeforeUpdageYN", "Eseguire il backup del database prima di aggiornare DocuShare [Continua, Esci]" },

        { "UpdatePanelConsoleImpl.verifyReinstallYN", "Confermare che si desidera reinstallare DocuShare [Continua, Esci]" },

        { "UpdatePanelConsoleImpl.upgradeTo", "Aggiorna a {0}" },

        { "UserAccessDialogConsoleImpl.userAccess", "Accesso utente DocuShare" },

        { "UserAccessDialogConsoleImpl.selectUserAccess", "Selezionare l'accesso utente" },


        { "UserAccessPanel.defaultUserAccessLevel", "Livello di accesso utente predefinito DocuShare" },


        { "WebServerPanel.iisWebServerConfig", "Configurazione server Web IIS" },


        { "WindowsServicePanel.winServiceConfig", "Configurazione servizio Windows DocuShare" },


        { "MSDEDatabasePanel.formInit", "MSDEDatabasePanel - in base all'inizializzazione" },


        { "PatchInfoPanel.overwriteFile", "Sovrascrivi file esistenti" },

        { "PatchInfoPanel.backupFile", "Backup dei file esistenti" },

        { "PatchInfoPanel.winServicesParameter", "Parametri del servizio Windows DocuShare" },

        { "MSDEDatabasePanel.dbConfigScreen", "Parametri di configurazione del database" },

        { "PatchInfoPanel.formInit", "PatchInfoPanel - in base all'inizializzazione" },

        { "PatchInfoPanel.langPackFileAttr", "Attributi del file del Language Pack di DocuShare." },

        { "CreateOracleDatabasePanelConsoleImpl.initDBSize", "Immettere la dimensione iniziale del database (piccolo, medio, grande):" },

        { "CreateOracleDatabasePanelConsoleImpl.adminPasswordNotConfirm", "La password di amministratore del database non è stata confermata. Riprovare." },

        { "CreateOracleDatabasePanelConsoleImpl.systemAccountDialog", "Finestra di dialogo di configurazione dell'account di sistema" },

        { "CreateOracleDatabasePanelConsoleImpl.enterAdminUser", "Immettere l'utente amministratore del database:" },

        { "CreateOracleDatabasePanelConsoleImpl.enterAdminUserPassword", "Immettere la password dell'utente amministratore del database:" },

        { "CreateOracleDatabasePanelConsoleImpl.confirmAdminPassword", "Confermare la password dell'utente amministratore del database:" },

        { "CreateOracleDatabasePanelConsoleImpl.enterFileLocation", "Immettere il percorso del file del database:" },

        { "CreateOracleDatabasePanelConsoleImpl.enterIndexLocation", "Immettere il percorso dell'indice del database:" },

        { "CreateOracleDatabasePanelConsoleImpl.enterTempLocation", "Immettere il percorso temporaneo del database:" },

        { "CreateOracleDatabasePanelConsoleImpl.fileLocCanNotBlank", "Il percorso del file del database non può essere vuoto. Riprovare." },

        { "CreateOracleDatabasePanelConsoleImpl.tempLocCanNotBlank", "Il percorso del file temporaneo del database non può essere vuoto. Riprovare." },

        { "CreateOracleDatabasePanelConsoleImpl.fileLocCanNotSame", "I percorsi dei file del database non possono corrispondere. Riprovare." },

        { "CreateOracleDatabasePanelConsoleImpl.indexSpaceLocCanNotBlank", "Il percorso del file dello spazio indice del database non può essere vuoto. Riprovare." },


        { "mysqlDB", "MySQL" },

        { "mysqlLabel", "MySQL:" },

        { "MySQLConfigDialogAWTImpl.mysqlConfigScreen", "Parametri di configurazione di MySQL" },

        { "MySQLConfigDialogConsoleImpl.mysqlConfigDialog", "Finestra di dialogo di configurazione di MySQL" },

        { "MySQLConfigDialogConsoleImpl.enterDBUser", "Immettere l'utente del database" },

        { "MySQLConfigDialogConsoleImpl.dbUserForDocushare", "Utente database per DocuShare" },

        { "MySQLConfigDialogConsoleImpl.enterDBUserPassword", "Immettere la password dell'utente del database" },

        { "MySQLConfigDialogConsoleImpl.confirmDBUserPassword", "Confermare la password dell'utente del database" },

        { "MySQLConfigDialogConsoleImpl.enterDBHost", "Immettere l'host del database" },

        { "MySQLConfigDialogConsoleImpl.docushareHost", "Host database DocuShare" },

        { "MySQLConfigDialogConsoleImpl.enterDBPortNumber", "Immettere il numero di porta del database" },

        { "MySQLConfigDialogConsoleImpl.dbPortNumber", "Numero di porta del database DocuShare" },

        { "MySQLConfigDialogConsoleImpl.enterDBName", "Immettere il nome del database per DocuShare" },

        { "MySQLConfigDialogConsoleImpl.dbTablespace", "Spazio tabelle del database DocuShare" },

        { "MySQLConfigDialogConsoleImpl.autoCreateDBYN", "Creare il database? [No/Sì]" },

        { "MySQLConfigDialogConsoleImpl.dbPasswordNorConfirm", "La password del database non è stata confermata. Riprovare." },

        { "MySQLConfigDialogConsoleImpl.mustProvideDBName", "È necessario specificare un nome di database. Riprovare." },

        { "MySQLConfigDialogAWTImpl.existingDBUser", "Utente database esistente:" },

        { "MySQLConfigDialogAWTImpl.makeSureGrantExample", "Verificare che l'utente amministratore disponga del privilegio GRANT nel server MySQL. Ad esempio," },

        { "MySQLConfigDialogAWTImpl.makeSureGrant", "Assicura che l'utente root disponga di privilegi GRANT sufficienti" },

        { "MySQLConfigDialogAWTImpl.grantPrivilege", "Privilegio Grant" },

        { "MySQLConfigDialogAWTImpl.newDBUser", "Nuovo utente database:" },

        { "confirmDatabasePassword", "Conferma password database:" },

        { "close", "Chiudi" },

        { "ok", "OK" },

        { "continue", "Continua" },

        { "exit", "Esci" },


        { "IISAdminCheckPanel.description", "Bridge software IIS DocuShare - Verifica amministratore" },

        { "IISCheckPanel.description", "Bridge software IIS DocuShare - Verifica IIS" },

        { "IISToolPanel.description", "Strumento di gestione bridge software IIS DocuShare" },

        { "IISAdminCheckPanel.description", "Errore del programma di installazione di DocuShare" },

        { "IISSoftwareBridge", "Bridge software IIS DocuShare" },

        { "coreServer", "Server principale" },

        { "scanServer", "Server di scansione" },

        { "MSDEConfigPanelAWTImpl.installSQLExpress", "Installa SQLExpress" },

        { "MSDEConfigPanelAWTImpl.installSQLExpressLabel", "Installa SQLExpress:" },

        { "PostgresConfigPanelAWTImpl.installDatabase", "Installa database" },


        { "DSInstallEULADialog.description", "Leggere attentamente il contratto di licenza." },

        { "DSInstallEULADialog.agreeEULA", "Accetto i termini del contratto di licenza." },

        { "DSInstallEULADialog.disagreeEULA", "Non accetto i termini del contratto di licenza." },


        { "DSInstallReleaseNoteDialog.description", "Leggere le informazioni seguenti." },

        { "DSInstallEULADialogConsoleImpl.EULAQuestion", "Si accettano i termini del contratto di licenza?" },

        { "DSInstallEULADialogConsoleImpl.yes", "Sì" },

        { "DSInstallEULADialogConsoleImpl.no", "No" },



        { "PostgresConfigPanelAWTImpl.passwordError", "Errore della password" },

        { "PostgresConfigPanelAWTImpl.passwordEmpty", "Non è consentito lasciare vuoto il campo della password per l'utente database e l'account di sistema PostgreSQL. Specificare una password e riprovare." },

        {"DSDestinationPanel5.renameUninst", "Il programma di installazione di DocuShare non può rinominare {0} in {1} a causa del blocco del file. Rinominare il file prima di eseguire il programma di installazione di DocuShare." },


        { "eFormsInstall.Title", "Installazione di DocuShare eForms" },

        { "eFormsInstall.ErrorEncountered", "Errore del programma di installazione di DocuShare eForms." },

        { "eFormsInstall.CheckLogFile", "Per informazioni dettagliate, controllare {0}." },

        { "Message.MissingFile", "I file {0} necessari per l'installazione sono mancanti. Scaricarli dal sito Web di Microsoft e installarli nella directory {1}." },

        { "DOTNET.Required", "Per installare questa applicazione, è necessario prima installare Microsoft .NET Framework versione {0} o superiore." },

        { "DSInstallWelcomeDialogAWTImpl.OS2003NotSupport", "La versione corrente di DocuShare non supporta il sistema operativo Windows 2003. Per gli aggiornamenti, eseguire la migrazione della versione esistente di DocuShare a Windows 2008, 2012 o versioni successive; quindi eseguire l'aggiornamento. Fare clic su Annulla per uscire dal programma di installazione." },

        { "DSInstallWelcomeDialogAWTImpl.OS64bitOnly", "La versione corrente di DocuShare non supporta i sistemi operativi a 32 bit. Per gli aggiornamenti, eseguire la migrazione della versione esistente di DocuShare a un sistema operativo a 64 bit; quindi eseguire l'aggiornamento. Fare clic su Annulla per uscire dal programma di installazione." },

        { "SystemUpgradeAction.needDS661R2Above", "La versione corrente di DocuShare supporta solo gli aggiornamenti dalle versioni di DocuShare 6.6.1 R2, 6.6.1 Update 2 e 6.6.1 Update 3. Aggiornare la versione corrente a 6.6.1 R2 oppure installare 6.6.1 Update 2 o 6.6.1 Update 3. Fare clic su Esci per uscire dal programma di installazione." },

    };

    @Override
    public Object[][] getContents() {
        return contents;
    }

}
