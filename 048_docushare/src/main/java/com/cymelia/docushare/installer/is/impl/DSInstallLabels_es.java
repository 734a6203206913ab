package com.cymelia.docushare.installer.is.impl;

import java.util.ListResourceBundle;

public class DSInstallLabels_es extends ListResourceBundle
{ static final Object[][] contents = new String[][]
  {
    {"DO_NOT_EDIT_AND_TRANSLATE_THIS_LINE",
                                      "Do not edit and translate this line"},

    {"WelcomeDialog.description","Bienvenido al mundo de DocuShare."},

    {"DSLangPacksAWTImpl.description","Instalaci\u00f3n de actualizaci\u00f3n del sistema para {0}"},
    {"AdminCheckDialog.description","Error del instalador de DocuShare"},
    {"DSUpdatePacksDialog.description","Instalaci\u00f3n de actualizaci\u00f3n del sistema para {0}"},
    {"DSInstallCheckDialog.description","Instalaci\u00f3n de actualizaci\u00f3n del sistema para {0}"},
    {"DSInstallSummaryDialog.description","Instalaci\u00f3n de actualizaci\u00f3n del sistema para {0}"},

    {"DSUpdatePacksFullInstallerDialogAWTImpl.languagePackMessage","Se instalar\u00e1n todos los idiomas de la lista siguiente."},

    {"DSUpdatePacksDialogAWTImpl.languagePackMessage","Se instalar\u00e1n todos los idiomas seleccionados en la siguiente lista."
              + "  Para agregar un idioma, vaya a la ubicaci\u00f3n en la que se encuentra el archivo de paquete de idioma (*.jar) y haga clic en Agregar idioma."},
    {"DSUpdatePacksDialogAWTImpl.patchMessage","Se instalar\u00e1n todas las actualizaciones seleccionadas en la siguiente lista."
              + "  Para agregar una actualizaci\u00f3n, vaya a la ubicaci\u00f3n en la que se encuentra el archivo de paquete de actualizaci\u00f3n (*.jar) y haga clic en Agregar actualizaci\u00f3n."},

    {"DSUpdatePacksDialogAWTImpl.updateJarFileLabel","Archivo Jar de actualizaci\u00f3n:"},
    {"DSUpdatePacksDialogAWTImpl.langPackJarFileLabel","Archivo Jar de paquete de idioma:"},
    {"addLanguageLabel","Agregar idioma"},
    {"addUpdateLabel","Agregar actualizaci\u00f3n"},
    {"DSUpdatePacksDialogAWTImpl.wizardStatusInfo","Estado del asistente"},
    {"targetJarDefined","El archivo jar de destino {0} para {1} ya se ha definido"},
    {"targetJarInvalid","El archivo jar de destino {0} no es v\u00e1lido"},
    {"DSUpdatePacksDialogAWTImpl.invalidInstallType","{0} no es v\u00e1lido {1}"},
    {"DSUpdatePacksDialogAWTImpl.languagePackJarFile","Archivo Jar de paquete de idioma:"},

    {"CheckDocuShareAction.verifyDSNotRunning","Comprobar que DocuShare no est\u00e9 en ejecuci\u00f3n"},
    {"CheckDocuShareAction.checkDSDescription","El asistente de instalaci\u00f3n est\u00e1 comprobando si DocuShare se est\u00e1 ejecutando."},
    {"CheckDocuShareAction.retry","Reintentar"},
    {"CheckDocuShareAction.quit","Salir"},
    {"CheckDocuShareAction.shutdownDSFirst","Parece que DocuShare est\u00e1 en ejecuci\u00f3n.  Ci\u00e9rrelo antes de {0}"},
    {"docushareInstallation","Instalaci\u00f3n de DocuShare"},
    {"CheckDocuShareAction.docushareRunning","DocuShare en ejecuci\u00f3n"},
    {"CheckDocuShareAction.gatherConfigInfo","Recopilando la informaci\u00f3n de configuraci\u00f3n actual"},
    {"CheckDocuShareAction.exit","Salir"},
    {"CheckDocuShareAction.installingLang","instalando idiomas"},
    {"CheckDocuShareAction.installingUpdate","actualizando"},
    {"CheckDocuShareAction.unableStatusVersion","No es posible determinar el estado del archivo de control de versi\u00f3n"},

    {"DSInstallCheckDialogAWTImpl.langPackInstallLocation","Los paquetes de idioma de DocuShare se instalar\u00e1n en la siguiente ubicaci\u00f3n:"},
    {"DSInstallCheckDialogAWTImpl.updateInstallLocation","Las actualizaciones de DocuShare se instalar\u00e1n en la siguiente ubicaci\u00f3n:"},

    {"DSInstallCheckDialogAWTImpl.langToBeInstall","Idiomas que se van a instalar:"},
    {"DSInstallCheckDialogAWTImpl.updateToBeInstall","Actualizaciones que se van a instalar:"},
    {"DSInstallCheckDialogAWTImpl.overWritten","Se sobrescribir\u00e1n los archivos existentes"},
    {"DSInstallCheckDialogAWTImpl.overWrittenAndBackup","Los archivos existentes se sobrescribir\u00e1n y se crear\u00e1 una copia de seguridad"},
    {"DSInstallCheckDialogAWTImpl.notOverWritten","Los archivos existentes no se sobrescribir\u00e1n"},

    {"PatchAction.unableReadPackage","El asistente de instalaci\u00f3n no ha podido leer ning\u00fan paquete de actualizaci\u00f3n.  Vuelva a intentarlo o p\u00f3ngase en contacto con el servicio de asistencia"},
    {"PatchAction.nowInstall","A continuaci\u00f3n, el asistente de instalaci\u00f3n instalar\u00e1 {0} en el DocuShare actual"},
    {"PatchAction.verifyInstallOrder","Verificando el orden de instalaci\u00f3n.  Esta operaci\u00f3n puede tardar.  Espere"},
    {"PatchAction.installingStatus","Instalando {0}.  Esta operaci\u00f3n puede tardar.  Espere."},
    {"PatchAction.langPackInstall","Instalaci\u00f3n de paquete de idioma"},
    {"PatchAction.upgradeInstall","Instalaci\u00f3n de actualizaci\u00f3n"},
    {"PatchAction.langPackReqNotMet","No se cumplen los requisitos para el paquete de idioma. Requiere: {0}"},
    {"PatchAction.updateReqNotMet","No se cumplen los requisitos para la actualizaci\u00f3n. Requiere: {0}"},
    {"PatchAction.langPackDBConnectionFail","Este paquete de idioma contiene comandos SQL y el asistente no puede conectar con la base de datos"},
    {"PatchAction.updateDBConnectionFail","Esta actualizaci\u00f3n contiene comandos SQL y el asistente no puede conectar con la base de datos"},
    {"PatchAction.langPackNotWorkwith","Este paquete de idioma no funciona con la instalaci\u00f3n actual de DocuShare"},
    {"PatchAction.updateNotWorkwith","Esta actualizaci\u00f3n no funciona con la instalaci\u00f3n actual de DocuShare"},
    {"success","Correcto"},
    {"failure","Error"},
    {"installTypeLangPacks","paquetes de idioma"},
    {"installTypeUpdates","actualizaciones"},

    {"DSInstallSummaryDialogAWTImpl.installSummary","Resumen de instalaci\u00f3n de DocuShare {0}:"},
    {"DSInstallSummaryDialogAWTImpl.installWithError","La instalaci\u00f3n ha finalizado con errores; consulte el archivo de registro {0} para m\u00e1s detalles."},

    {"AdminCheckPanel.description","Error del instalador de DocuShare"},

    {"UpdateReinstallDialog.description","Mantenimiento de la instalaci\u00f3n de DocuShare."},

    {"DateFormatDialog.description","Formato de fecha prefijado"},

    {"K2ConfigPanel.description","El asistente de instalaci\u00f3n configurar\u00e1 el motor de b\u00fasqueda K2 con los siguientes par\u00e1metros."},

    {"DSAdminPanel.description","El asistente de instalaci\u00f3n configurar\u00e1 el administrador de DocuShare con los siguientes par\u00e1metros."},

    {"DatabaseDialog.description","Configuraci\u00f3n de la base de datos de DocuShare"},

    {"IISSetupDialog.description","El asistente de instalaci\u00f3n generar\u00e1 un entorno de DocuShare utilizando los siguientes par\u00e1metros."},

    {"URLSetupDialog.description","Par\u00e1metros del servidor web de DocuShare."},

    {"UNIXConfigPanel.description","Par\u00e1metros de cuenta UNIX de DocuShare."},

    {"WindowsServiceSetupDialog.description","El asistente de instalaci\u00f3n generar\u00e1 un entorno de DocuShare utilizando los siguientes par\u00e1metros."},

    {"Docushare_noscanFeature.displayName","Servidor de DocuShare sin la funci\u00f3n de escaneado de FTP"},
    {"Docushare_noscanFeature.description","Una instalaci\u00f3n t\u00edpica de servidor de DocuShare sin el servicio de escaneado de FTP. El servicio de escaneado SMB se instala autom\u00e1ticamente."},
    {"DocushareFeature.displayName","Servidor de DocuShare con la funci\u00f3n de escaneado de FTP"},
    {"DocushareFeature.description",
     "Una instalaci\u00f3n t\u00edpica de servidor de DocuShare con el servicio de escaneado de FTP. " +
     "Dado que esta opci\u00f3n instala un servidor FTP interno, " +
     "aseg\u00farese de que su entorno permite el uso de un servidor FTP. " +
     "Tambi\u00e9n se instala el servicio de escaneado SMB."},
    {"ArchiveFeature.displayName","Servidor de archivo de DocuShare"},
    {"ArchiveFeature.description","Instalaci\u00f3n de un servidor de archivo de DocuShare designado. El servidor es externo al sitio de DocuShare y se utiliza como dep\u00f3sito para el contenido archivado."},
    {"ImagestoreFeature.displayName","Servidor de Image Manager de DocuShare"},
    {"ImagestoreFeature.description","Soluci\u00f3n para administrar todas sus im\u00e1genes escaneadas"},

    {"EnvConfigPanelAWTImpl.tomcatPort","Puerto Tomcat:"},
    {"EnvConfigPanelAWTImpl.rmiPort","Puerto RMI:"},
    {"EnvConfigPanelAWTImpl.rmiHost","Host RMI:"},
    {"EnvConfigPanelAWTImpl.sunMsgPort","Puerto de mensajes de Sun ONE:"},
    {"EnvConfigPanelAWTImpl.sunMsgHost","Host de mensajes de Sun ONE:"},
    {"EnvConfigPanelAWTImpl.contentStore","Almac\u00e9n de contenido:"},
    {"EnvConfigPanelAWTImpl.smtpServerName","Nombre de servidor SMTP:"},
    {"EnvConfigPanelAWTImpl.smtpPort","N\u00famero de puerto SMTP:"},
    {"EnvConfigPanelAWTImpl.tomcatBridgePort","Puerto puente de Tomcat:"},
    {"EnvConfigPanelAWTImpl.tomcatAdminPort","Puerto admin de Tomcat:"},

    {"guest","Invitado"},
    {"user","Usuario"},
    {"administrator","Administrador"},

    {"UserAccessDialogAWTImpl.selectAccessLevel","Seleccione su nivel de acceso a DocuShare"},
    {"UserAccessDialogAWTImpl.guestAccessLevel","Nivel de acceso de invitado:"},
    {"UserAccessDialogAWTImpl.userAccessLevel","Nivel de acceso de usuario:"},
    {"UserAccessDialogAWTImpl.administratorAccessLevel","Nivel de acceso de administrador:"},

    {"UserAccessPanelAWTImpl.selectAccessLevel","Seleccione su nivel de acceso a DocuShare"},
    {"UserAccessPanelAWTImpl.guestAccessLevel","Nivel de acceso de invitado:"},
    {"UserAccessPanelAWTImpl.userAccessLevel","Nivel de acceso de usuario:"},
    {"UserAccessPanelAWTImpl.administratorAccessLevel","Nivel de acceso de administrador:"},

    {"AccountAuthorityDialogAWTImpl.registeredUser","Usuario registrado"},
    {"AccountAuthorityDialogAWTImpl.readonlyUser","Usuario de solo lectura"},
    {"AccountAuthorityDialogAWTImpl.docushareUser","Usuario de DocuShare"},
    {"AccountAuthorityDialogAWTImpl.imageManagerUser","Usuario de Image Manager"},
    {"AccountAuthorityDialogAWTImpl.cpxUser","Usuario de CPX"},
    {"AccountAuthorityDialogAWTImpl.selectWhoCanNewUser","Seleccione qui\u00e9n puede crear nuevas cuentas de usuario en el sitio."},
    {"AccountAuthorityDialogAWTImpl.selectWhoCanNewGroup","Seleccione qui\u00e9n puede crear nuevas cuentas de grupo en el sitio."},
    {"AccountAuthorityDialogAWTImpl.selectDefaultUserLevel","Seleccione el nivel de usuario prefijado que se asigna a las nuevas cuentas de usuario."},

    {"selectDefaultDateFormat","Seleccione el formato de fecha prefijado de DocuShare"},
    {"dateFormatUSEnglish","Ingl\u00e9s americano:"},
    {"dateFormatInternationalEnglish","Ingl\u00e9s internacional:"},

    {"DSAdminPanelAWTImpl.adminPassword","Clave de administrador:"},
    {"DSAdminPanelAWTImpl.confirmAdminPassword","Confirmar la clave de administrador:"},
    {"DSAdminPanelAWTImpl.adminEmail","Correo electr\u00f3nico del administrador:"},

    {"oracleDB","Oracle"},
    {"sqlServerDB","SQLServer"},
    {"msdeDB","SQLExpress"},
    {"postgreSQLDB","PostgreSQL"},
    {"DB2DB","DB2"},
    {"selectTargetDatabase","Seleccione la base de datos de destino"},
    {"oracleLabel","Oracle:"},
    {"sqlServerLabel","SqlServer:"},
    {"msdeLabel","SQLExpress:"},
    {"postgreSQLLabel","PostgreSQL:"},
    {"DB2Label","DB2:"},

    {"winDBConfigure","DocuShare se puede configurar para que utilice una de las bases de datos incluidas o para que utilice una base de datos externa, como Oracle o SQLServer.  "
                       +"Consulte la gu\u00eda de instalaci\u00f3n para conocer la lista de bases de datos admitidas."},
    {"msde1Installed","DocuShare ha detectado que MSDE 1.0 ya est\u00e1 instalado en este equipo. Si desea utilizar esta instalaci\u00f3n de MSDE 1.0, seleccione el bot\u00f3n de opci\u00f3n MSDE. "
                       +"Tenga en cuenta que solo se puede instalar una instancia de MSDE 1.0 en este equipo. El rendimiento de DocuShare puede verse afectado si esta instancia de MSDE 1.0 es compartida entre diversas aplicaciones. "
                       +"Tambi\u00e9n puede instalar una nueva instancia con nombre de MSDE 2000 seleccionando el bot\u00f3n de opci\u00f3n MSDE."},
    {"msde2kInstalled","DocuShare ha detectado que MSDE 2000 ya est\u00e1 instalado en este equipo. Si desea utilizar esta instalaci\u00f3n de MSDE 2000 o instalar una nueva instancia con nombre de MSDE 2000, "
                       +"seleccione el bot\u00f3n de opci\u00f3n MSDE. "},                                                                                               
    {"sqlServerInstalled","DocuShare ha detectado que SQL Server est\u00e1 instalado en este equipo. Si desea utilizar SQL Server con DocuShare, deber\u00e1 obtener una licencia "
                       +"para Enterprise Database Connector una vez caducado el per\u00edodo de prueba.  Si desea utilizar MSDE 2000 en lugar de SQL Server, "
                       +"seleccione el bot\u00f3n de opci\u00f3n MSDE e instale una nueva instancia con nombre de MSDE 2000."},
    {"MSDEConfigPanelAWTImpl.installMSDE","Instalar MSDE"},

    {"defaultInstance","Instancia prefijada"},
    {"namedInstance","Instancia con nombre"},
    {"MSDEConfigPanelAWTImpl.msdeConfigScreen","Par\u00e1metros de configuraci\u00f3n de SQLExpress"},
    {"databaseUser","Usuario de la base de datos:"},
    {"databaseUserPassword","Clave del usuario de la base de datos:"},
    {"confirmDatabaseUserPassword","Confirmar la clave del usuario de la base de datos:"},
    {"databasePort","Puerto de la base de datos:"},
    {"tablespaceName","Nombre del espacio de tabla:"},
    {"databaseHostName","Nombre del host de la base de datos:"},
    {"databaseInstanceName","Nombre de la instancia de la base de datos:"},
    {"useDefaultInstance","Utilizar la instancia prefijada de la base de datos:"},
    {"useNamedInstance","Utilizar la instancia con nombre de la base de datos:"},
    {"MSDEConfigPanelAWTImpl.installMSDEDB","Instalar MSDE:"},

    {"OracleConfigPanelAWTImpl.createTablespaces","Crear espacios de tabla"},
    {"createUser","Crear usuario"},
    {"OracleConfigPanelAWTImpl.oracleConfigScreen","Par\u00e1metros de configuraci\u00f3n de Oracle"},
    {"OracleConfigPanelAWTImpl.indexspaceName","Nombre del espacio de \u00edndice:"},
    {"OracleConfigPanelAWTImpl.databaseSID","SID de la base de datos:"},
    {"OracleConfigPanelAWTImpl.createTablespacesLabel","Crear espacios de tabla:"},
    {"OracleConfigPanelAWTImpl.createUserLabel","Crear usuario:"},
    {"OracleConfigPanelAWTImpl.Oracle12cNotes","Nota: si la versi\u00f3n de Oracle es 12c o superior, agregue c## antes del usuario de la base de datos. Por ejemplo, c##nombreusuario."},

    {"createDatabase","Crear base de datos"},
    {"SQLServerConfigPanelAWTImpl.SQLServerConfigScreen","Par\u00e1metros de configuraci\u00f3n de SQLServer"},
    {"databaseName","Nombre de la base de datos:"},
    {"createDatabaseLabel","Crear base de datos:"},
    {"PostgresConfigPanelAWTImpl.postgreSQLConfigScreen","Par\u00e1metros de configuraci\u00f3n de PostgreSQL"},
 
    {"DB2ConfigPanelAWTImpl.DB2ConfigScreen","Par\u00e1metros de configuraci\u00f3n de DB2"},
    {"DB2ConfigPanelAWTImpl.largeTablespaceName","Nombre de espacio de tabla grande:"},
    {"DB2ConfigPanelAWTImpl.indexSpaceName","Nombre del espacio de \u00edndice:"},

    {"sqlserverTablespaceConfig","Par\u00e1metros de configuraci\u00f3n del espacio de tabla de la base de datos SQLServer"},
    {"systemAccount","Cuenta del sistema:"},
    {"systemAccountPassword","Clave de la cuenta del sistema:"},
    {"confirmPassword","Confirmar la clave de la cuenta del sistema:"},
    {"docushareAccount","Cuenta de DocuShare:"},
    {"docushareAccountPassword","Clave de la cuenta de DocuShare:"},

    {"CreateOracleDatabasePanelAWTImpl.oracleDBTablespaceConfig","Par\u00e1metros de configuraci\u00f3n del espacio de tabla de la base de datos Oracle"},
    {"adminAccount","Cuenta de administrador:"},
    {"adminAccountPassword","Clave de la cuenta de administrador:"},
    {"confirmAdminAccountPassword","Confirmar la clave de la cuenta de administrador:"},
    {"CreateOracleDatabasePanelAWTImpl.dbTablespaceLocation","Ubicaci\u00f3n del archivo de espacio de tabla de la base de datos:"},
    {"CreateOracleDatabasePanelAWTImpl.dbIndexLocation","Ubicaci\u00f3n del archivo de \u00edndice de la base de datos:"},
    {"CreateOracleDatabasePanelAWTImpl.dbTemporaryLocation","Ubicaci\u00f3n del archivo temporal de la base de datos:"},
    {"CreateOracleDatabasePanelAWTImpl.createSmallDB","Crear base de datos inicial peque\u00f1a"},
    {"CreateOracleDatabasePanelAWTImpl.createMediumDB","Crear base de datos inicial mediana"},
    {"CreateOracleDatabasePanelAWTImpl.createLargeDB","Crear base de datos inicial grande"},
    {"CreateOracleUserPanelAWTImpl.dbUserConfig","Par\u00e1metros de configuraci\u00f3n del usuario de la base de datos Oracle"},

    {"webServerInteraction","Interacci\u00f3n con el servidor web"},
    {"tomcat","Tomcat:"},
    {"tomcatIIS","Tomcat/IIS:"},
    {"iisPortNumber","N\u00famero de puerto IIS:"},
    {"tomcatOnly","Solo Tomcat"},
    {"tomcatIISLabel","Tomcat interact\u00faa con IIS"},

    {"IISToolPanelAWTImpl.enterBridgeConfig","Introduzca los valores de configuraci\u00f3n del puente"},
    {"IISToolPanelAWTImpl.tomcatBridgePortNumber","N\u00famero del puerto puente de Tomcat:"},
    {"IISToolPanelAWTImpl.docushareRoot","Ra\u00edz de DocuShare:"},
    {"IISToolPanelAWTImpl.hostDNSName","Nombre DNS del host:"},

    {"UninstallConfigPanelAWTImpl.docushareWinServicesParameters","Par\u00e1metros del servicio Windows de DocuShare."},
    {"UninstallConfigPanelAWTImpl.keepContentStore","Mantener el almac\u00e9n de contenidos:"},
    {"UninstallConfigPanelAWTImpl.checkKeepContentStore","Active esta opci\u00f3n para mantener el almac\u00e9n de contenidos"},
    {"UninstallConfigPanelAWTImpl.preserveMSDE","Conservar MSDE:"},
    {"UninstallConfigPanelAWTImpl.checkPreserveMSDE","Active esta opci\u00f3n para conservar MSDE"},

    {"upgrade","Actualizar"},
    {"reinstall","Reinstalar"},
    {"addScan","Agregar escaneado"},
    {"removeScan","Eliminar escaneado"},
    {"selectDocuShareUpdate","Seleccione su actualizaci\u00f3n de DocuShare"},
    {"upgradeTo","Actualizar a"},
    {"addScanViaFTPJar","Agregar escaneado mediante archivo jar de FTP:"},
    {"removeScanViaFTPJar","Eliminar escaneado mediante archivo jar de FTP:"},
    {"thisIsDocushareMaintenancePanel","Versi\u00f3n de DocuShare instalada y actualizaciones.\nLa versi\u00f3n actual de DocuShare es {0}\nLas actualizaciones actuales de DocuShare son {1}"},
    {"scanViaFTPJarNotInstalled","El escaneado mediante archivo jar de FTP no est\u00e1 instalado actualmente"},
    {"scanViaFTPJarInstalled","El escaneado mediante archivo jar de FTP est\u00e1 instalado actualmente"},

    {"notInstallDocushareWinService","No instalar el servicio Windows de DocuShare:"},
    {"installDocushareWinService","Instalar el servicio Windows de DocuShare:"},
    {"installDocushareWinServiceAutoStart","Instalar el inicio autom\u00e1tico del servicio Windows de DocuShare:"},
    {"oneHundredMillion","100M"},
    {"oneG","1G"},
    {"fourG","4G"},

    {"httpHostName","Nombre del host:"},
    {"httpServerRoot","Ra\u00edz del servidor:"},
    {"httpLabel","HTTP:"},
    {"httpsLabel","HTTPS:"},
    {"httpString","HTTP"},
    {"httpsString","HTTPS"},

    {"AdminCheckPanelAWTImpl.mustExecFromAdminAccount","El instalador de DocuShare debe ejecutarse desde una cuenta de administrador del sistema"},

    {"IISCheckPanelAWTImpl.iisNotInstalled","IIS no est\u00e1 instalado.  No es necesario configurar el puente del software DocuShare IIS."},

    {"K2ConfigPanelAWTImpl.k2AdminPort","Puerto de K2 Admin:"},
    {"K2ConfigPanelAWTImpl.k2SearchPort","Puerto de b\u00fasquedas de K2:"},
    {"K2ConfigPanelAWTImpl.k2IndexPort","Puerto de \u00edndices de K2:"},

    {"UnixConfigPanelAWTImpl.unixAccount","Cuenta UNIX:"},
    {"UnixConfigPanelAWTImpl.unixGroup","Grupo UNIX:"},

    {"UpgradeConfigPanelAWTImpl.upgradeTargetMachine","Actualizar el equipo de destino:"},
    {"UpgradeConfigPanelAWTImpl.upgradeTargetPort","Actualizar el puerto de destino:"},
    {"UpgradeConfigPanelAWTImpl.upgradeParameters","El asistente de configuraci\u00f3n generar\u00e1 scripts de actualizaci\u00f3n para los siguientes par\u00e1metros."},

    {"gatherInformation","Recopilando informaci\u00f3n"},

    {"ConfigureAction.configInstallation","El asistente de instalaci\u00f3n configurar\u00e1 a continuaci\u00f3n la instalaci\u00f3n de DocuShare"},
    {"ConfigureAction.applyInstallation","Aplicando a la instalaci\u00f3n"},
    {"ConfigureAction.savingConfiguration","Guardando la configuraci\u00f3n"},
    {"ConfigureAction.reindexWithOK","Para activar las b\u00fasquedas, vuelva a indexar el servidor de DocuShare una vez finalizada correctamente esta {0} "},
    {"ConfigureAction.reindexWithoutOK","Para activar las b\u00fasquedas, vuelva a indexar el servidor de DocuShare una vez finalizada esta {0}"},
    {"ConfigureAction.installationMessage","Mensaje de instalaci\u00f3n de DocuShare"},
    {"ConfigureAction.failToConfig","El asistente de instalaci\u00f3n no ha podido establecer la configuraci\u00f3n espec\u00edfica para el sitio"},
    {"installationError","Error de instalaci\u00f3n de DocuShare"},

    {"DSInstallCleanupAction.finalCleanupFiles","El asistente de instalaci\u00f3n realizar\u00e1 a continuaci\u00f3n una limpieza final de los archivos temporales"},
    {"DSInstallCleanupAction.scanningDirectory","Buscando en el directorio {0}"},
    {"DSInstallCleanupAction.failToCleanup","El asistente de desinstalaci\u00f3n no ha podido realizar la limpieza final de archivos"},
    {"DSInstallCleanupAction.uninstallError","Error de desinstalaci\u00f3n de DocuShare"},
    {"DSInstallCleanupAction.uninstall","Desinstalaci\u00f3n de DocuShare"},

    {"IISConfigAction.startConfigIIS","El asistente de instalaci\u00f3n configurar\u00e1 a continuaci\u00f3n IIS"},
    {"IISConfigAction.configIIS","Configurar IIS"},
    {"IISConfigAction.failedToConfigIIS","El asistente de instalaci\u00f3n no ha podido configurar IIS"},

    {"JDBCConfigAction.configDatabaseInstallation","El asistente de instalaci\u00f3n configurar\u00e1 a continuaci\u00f3n la instalaci\u00f3n de la base de datos de DocuShare"},
    {"JDBCConfigAction.failToCreateConfigDirectory","Error al crear el directorio de configuraci\u00f3n"},
    {"JDBCConfigAction.unableToWriteTo","No se ha podido escribir en {0}"},
    {"JDBCConfigAction.applyToInstallation","Aplicando a la instalaci\u00f3n"},
    {"JDBCConfigAction.saveConfiguration","Guardando la configuraci\u00f3n"},
    {"JDBCConfigAction.testTargetDB","Comprobar la base de datos de destino"},
    {"JDBCConfigAction.failToConnectTargetDB","Error al conectar con la base de datos de destino"},
    {"JDBCConfigAction.targetDBIsNotSupport","La base de datos de destino {0} no es compatible"},
    {"JDBCConfigAction.targetDBIsNotSupportUpgrade","La base de datos de destino {0} no es compatible y debe actualizarse a la versi\u00f3n m\u00e1s reciente"},
    {"JDBCConfigAction.targetDBShouldUpgrade","La base de datos de destino {0} debe actualizarse a la versi\u00f3n m\u00e1s reciente"},
    {"JDBCConfigAction.installationInformation","Informaci\u00f3n de instalaci\u00f3n de DocuShare"},
    {"JDBCConfigAction.failDBPreConfig","El asistente de instalaci\u00f3n no ha podido preconfigurar la base de datos"},
    {"JDBCConfigAction.failDBPreConfigException","Error de preconfiguraci\u00f3n de la base de datos"},

    {"MSDEInstallAction.installMSDE","El asistente de instalaci\u00f3n instalar\u00e1 a continuaci\u00f3n la base de datos de destino MSDE de DocuShare"},
    {"MSDEInstallAction.startMSDEInstaller","Iniciando instalador/instalador de actualizaci\u00f3n de MSDE: esperando a que finalice"},
    {"MSDEInstallAction.notADirectory","{0} ya existe y no es un directorio"},
    {"MSDEInstallAction.failedToCreate","Error al crear {0}"},
    {"MSDEInstallAction.failedToFindMSDEInstaller","El asistente de instalaci\u00f3n no ha encontrado el subinstalador de MSDE.  Consulte la gu\u00eda de instalaci\u00f3n"},
    {"MSDEInstallAction.failedToFindMSDE2KInstaller","No se ha encontrado el paquete de asistente de instalaci\u00f3n de MSDE 2000"},
    {"MSDEInstallAction.failedToInstallTargetDB","El asistente de instalaci\u00f3n no ha podido instalar la base de datos de destino"},
    {"MSDEInstallAction.failedToInstallTargetDBException","Error al conectar con la instalaci\u00f3n de la base de datos de destino MSDE"},
    {"MSDEInstallAction.startingMSDE","Iniciando MSDE"},
    {"MSDEInstallAction.updateSAPassword","Actualizar la clave de administrador del sistema si es preciso"},

    {"MSDEUninstallAction.uninstallMSDE","El asistente de instalaci\u00f3n desinstalar\u00e1 MSDE a continuaci\u00f3n"},

    {"SQLExpressInstallAction.failedToCreate","Error al crear {0}"},
    {"SQLExpressInstallAction.failedToFindSQLExpressInstaller","El asistente de instalaci\u00f3n no ha encontrado el subinstalador de SQLExpress.  Consulte la gu\u00eda de instalaci\u00f3n"},
    {"SQLExpressInstallAction.failedToInstallTargetDB","El asistente de instalaci\u00f3n no ha podido instalar la base de datos de destino"},
    {"SQLExpressInstallAction.failedToInstallTargetDBException","Error al conectar con la instalaci\u00f3n de la base de datos de destino SQLExpress"},
    {"SQLExpressInstallAction.installSQLExpress","El asistente de instalaci\u00f3n instalar\u00e1 a continuaci\u00f3n la base de datos de destino SQLExpress de DocuShare"},
    {"SQLExpressInstallAction.notADirectory","{0} ya existe y no es un directorio"},
    {"SQLExpressInstallAction.startSQLExpressInstaller","Iniciando instalador/instalador de actualizaci\u00f3n de SQLExpress: esperando a que finalice"},
    {"SQLExpressInstallAction.startingSQLExpress","Iniciando SQLExpress"},
    {"SQLExpressInstallAction.updateSAPassword","Actualizar la clave de administrador del sistema si es preciso"},

    {"PGSQLInstallAction.failedToCreate","Error al crear {0}"},
    {"PGSQLInstallAction.failedToFindPGSQLInstaller","El asistente de instalaci\u00f3n no ha encontrado el subinstalador de PostgreSQL.  "
                                           + "Consulte la gu\u00eda de instalaci\u00f3n"},
    {"PGSQLInstallAction.failedToInstallTargetDB","El asistente de instalaci\u00f3n no ha podido instalar la base de datos de destino"},
    {"PGSQLInstallAction.failedToInstallTargetDBException","Error al conectar con la instalaci\u00f3n de la base de datos de destino PostgreSQL"},
    {"PGSQLInstallAction.installPGSQL","El asistente de instalaci\u00f3n instalar\u00e1 a continuaci\u00f3n la base de datos de destino PostgreSQL de DocuShare"},
    {"PGSQLInstallAction.notADirectory","{0} ya existe y no es un directorio"},
    {"PGSQLInstallAction.startPGSQLInstaller","Iniciando instalador/instalador de actualizaci\u00f3n de PostgreSQL: esperando a que finalice"},
    {"PGSQLInstallAction.startingPGSQL","Iniciando PostgreSQL"},
    {"PGSQLInstallAction.updateSAPassword","Actualizar la clave de administrador del sistema si es preciso"},

    {"NukeInstallAction.finalCleanup","El asistente de desinstalaci\u00f3n realizar\u00e1 a continuaci\u00f3n la limpieza final de archivos"},
    {"NukeInstallAction.scanDirectory","Buscando en el directorio {0}"},
    {"uninstallationError","Error de desinstalaci\u00f3n de DocuShare"},

    {"PostDatabaseAction.performPostDBConfig","El asistente de instalaci\u00f3n realizar\u00e1 a continuaci\u00f3n la posconfiguraci\u00f3n de la base de datos"},
    {"PostDatabaseAction.applyToInstallation","Aplicando a la instalaci\u00f3n"},
    {"PostDatabaseAction.savingConfigration","Guardando la configuraci\u00f3n"},

    {"UnconfigureAction.configDocushareUninstall","El asistente de instalaci\u00f3n configurar\u00e1 a continuaci\u00f3n la desinstalaci\u00f3n de DocuShare"},
    {"UnconfigureAction.removeWinService","Eliminar el servicio Windows si es necesario"},
    {"UnconfigureAction.removeIISConfig","Eliminar la configuraci\u00f3n de IIS si es necesario"},
    {"UnconfigureAction.cycleIIS","Detenga y vuelva a iniciar IIS para confirmar los cambios"},
    {"UnconfigureAction.updateSystemRegistry","Actualizar el registro del sistema"},
    {"UnconfigureAction.failToConfigSite","El asistente de instalaci\u00f3n no ha podido establecer la configuraci\u00f3n espec\u00edfica para el sitio"},

    {"CheckDSRunning.runningCheck","Comprobaci\u00f3n de ejecuci\u00f3n de DocuShare"},
    {"CheckDSRunning.checkIfRunning","El asistente de instalaci\u00f3n comprobar\u00e1 a continuaci\u00f3n si DocuShare est\u00e1 en ejecuci\u00f3n"},
    {"CheckDSRunning.docushareRunning","Parece que DocuShare est\u00e1 en ejecuci\u00f3n.  Ci\u00e9rrelo antes de desinstalar"},
    {"CheckDSRunning.docushareRunningException","DocuShare en ejecuci\u00f3n"},

    {"DSMSDE2KAction.analyzDBParameter","Analizando los par\u00e1metros de instalaci\u00f3n de la base de datos"},
    {"DSMSDE2KAction.configTargetDB","El asistente de instalaci\u00f3n configurar\u00e1 a continuaci\u00f3n la base de datos de destino de DocuShare"},
    {"DSMSDE2KAction.installMSDE2K","Instalando MSDE 2000"},
    {"DSMSDE2KAction.applyMSDE2KSP3","Aplicando MSDE 2000 Service Pack 3"},
    {"DSMSDE2KAction.checkReboot","Comprobando al reiniciar"},
    {"DSMSDE2KAction.updateSAPassword","Actualizando clave de administrador del sistema"},
    {"DSMSDE2KAction.failToLoadMSDE","Error al cargar el archivo de control de la instalaci\u00f3n de MSDE"},
    {"DSMSDE2KAction.caughtException","excepci\u00f3n general detectada"},

    {"DSUpgradeChecks.fileStatusCheck","Comprobaci\u00f3n del estado del archivo de actualizaci\u00f3n"},
    {"DSUpgradeChecks.verifyDocushareStructure","El asistente de instalaci\u00f3n comprobar\u00e1 a continuaci\u00f3n la estructura de archivos actual de DocuShare"},

    {"DatabaseAction.findCorrectSchema","Localizando el esquema correcto"},
    {"DatabaseAction.configTargetDB","El asistente de instalaci\u00f3n configurar\u00e1 a continuaci\u00f3n la base de datos de destino de DocuShare"},
    {"DatabaseAction.notSupportOracle8","DocuShare no es compatible con Oracle 8"},
    {"DatabaseAction.failToSchema","error de esquema"},
    {"DatabaseAction.upgradeTargetDB","Actualizando la base de datos de destino de DocuShare"},
    {"DatabaseAction.createTablespace","Creando un espacio de tabla en la base de datos de destino de DocuShare"},
    {"DatabaseAction.failCreateTablespace","El asistente de instalaci\u00f3n no ha podido crear el espacio de tabla para {0}"},
    {"DatabaseAction.failChangeOwner","El asistente de instalaci\u00f3n no ha podido cambiar el propietario del espacio de tabla para SQLServer"},
    {"DatabaseAction.failGranted","El asistente de instalaci\u00f3n no ha podido conceder el privilegio para {0}"},
    {"DatabaseAction.notDefineSize","El asistente de instalaci\u00f3n no tiene definido el tama\u00f1o de base de datos para Oracle"},
    {"DatabaseAction.failIndexspace","El asistente de instalaci\u00f3n no ha podido crear el espacio de \u00edndice para Oracle"},
    {"DatabaseAction.failGrantConnect","Error de conexi\u00f3n concedida de {0} para {1}"},
    {"DatabaseAction.foundDataRemoveYN","El asistente de instalaci\u00f3n ha encontrado los datos existentes de DocuShare en la base de datos. \n\u00bfEliminar [S\u00ed/No]? "},
    {"DatabaseAction.foundDataRemove","El asistente de instalaci\u00f3n ha encontrado los datos existentes de DocuShare en la base de datos. \n\u00bfEliminar?"},
    {"installationWizard","Asistente de instalaci\u00f3n de DocuShare"},
    {"DatabaseAction.upgradingTargetDB","Actualizando la base de datos de destino de DocuShare"},
    {"DatabaseAction.pleaseWaitUpgradeFinish","La actualizaci\u00f3n de la base de datos puede tardar varios minutos, en funci\u00f3n del tama\u00f1o de la base de datos. Espere a que finalice la actualizaci\u00f3n."},
    {"DatabaseAction.loadingSchema","Cargando el esquema en la base de datos"},
    {"DatabaseAction.updateAdminAccount","Actualizando los par\u00e1metros de cuenta de administrador"},
    {"DatabaseAction.failConnectAndRetry","El asistente de instalaci\u00f3n no ha podido conectar con la base de datos. \nRecopile los par\u00e1metros de la base de datos y vuelva a intentar la instalaci\u00f3n"},
    {"DatabaseAction.failConnectDB","Error al conectar con la base de datos de destino"},
    {"DatabaseAction.failConfigDB","El asistente de instalaci\u00f3n no ha podido configurar la base de datos de destino"},
    {"DatabaseAction.installationInformation","Informaci\u00f3n de instalaci\u00f3n de DocuShare"},

    {"DralaAction.workflowDBUpgrade","Actualizaci\u00f3n de la base de datos de flujos de trabajo"},
    {"DralaAction.upgradeWorkflowDB","El asistente de instalaci\u00f3n actualizar\u00e1 la base de datos de flujos de trabajo"},

    {"SystemUpgradeAction.docushareNotRunning","Comprobar que DocuShare no est\u00e9 en ejecuci\u00f3n"},
    {"SystemUpgradeAction.nowInstalldocushare","El asistente de instalaci\u00f3n {0}\u00e1 a continuaci\u00f3n la versi\u00f3n actual de DocuShare"},
    {"SystemUpgradeAction.docushareRunningStopIt","Parece que DocuShare est\u00e1 en ejecuci\u00f3n.  Ci\u00e9rrelo antes de {0}"},
    {"SystemUpgradeAction.docushareRunning","DocuShare en ejecuci\u00f3n"},
    {"SystemUpgradeAction.gatherConfigInformation","Recopilando la informaci\u00f3n de configuraci\u00f3n actual"},
    {"SystemUpgradeAction.verifyStatus","Verificar estado de {0}"},
    {"SystemUpgradeAction.installVersionMismatch","Discrepancia en la versi\u00f3n de instalaci\u00f3n de DocuShare"},
    {"SystemUpgradeAction.upgradeVersionMismatch","Discrepancia en la versi\u00f3n de actualizaci\u00f3n"},
    {"docushareInstall","Instalaci\u00f3n de DocuShare"},
    {"SystemUpgradeAction.onlyUpgradeVersions","Este asistente de instalaci\u00f3n solo puede actualizar las versiones 03.00.00, 03.00.01, 03.00.02, 03.01.00, 04.00.00, 04.00.01, 04.00.02, 04.01.00, 05.00.00, 05.00.01, 05.00.02, 05.00.03, 05.01.00, 06.00.00, 06.00.01, 06.00.02, 06.01.00, 06.01.01, 06.01.02, 06.03.00 y 06.05.00"},
    {"docushareUninstallation","Desinstalaci\u00f3n de DocuShare"},
    {"SystemUpgradeAction.backupFiles","Crear copia de seguridad de los archivos necesarios"},
    {"SystemUpgradeAction.currentDBSize","El tama\u00f1o de la base de datos actual de {0} ({1} m\u00e1ximo) puede provocar problemas durante el paso de actualizaci\u00f3n.  \u00bfDesea continuar?"},
    {"SystemUpgradeAction.chooseNotUpgrade","el cliente ha optado por no actualizar en este momento"},
    {"SystemUpgradeAction.chooseUpgradeToSP3","\u00bfDesea actualizar {0} a SQLServerExpress?"},
    {"SystemUpgradeAction.sp3CauseRebootConfirm","La instalaci\u00f3n de SQLServerExpress puede provocar que se reinicie el equipo. Deber\u00e1 reiniciar el asistente de instalaci\u00f3n tras el reinicio. \u00bfDesea continuar?"},

    {"DestinationPanel.noSpaceInPath","No incluya espacios en la ruta de la instalaci\u00f3n de DocuShare"},
    {"hostnameNotFQN","El nombre del host no es un nombre completo; vuelva a intentarlo."},
    {"hostnameConfirm","Comprobaci\u00f3n de la confirmaci\u00f3n del nombre del host"},

    {"AdminCheckAction.failGetSecurityService","El asistente de instalaci\u00f3n no ha podido obtener el servicio de seguridad"},
    {"AdminCheckAction.failGetWinRegService","El asistente de instalaci\u00f3n no ha podido obtener el servicio win32registry"},
    {"AdminCheckAction.failGetFileService","No se pudo obtener el servicio de archivos"},
    {"AdminCheckAction.foundMSDEContinue","El asistente de instalaci\u00f3n ha encontrado un archivo de control de la instalaci\u00f3n de MSDE 2000. \u00bfDesea continuar con la instalaci\u00f3n en {0}?;"},
    {"AdminCheckAction.continueNormalInstall","A continuaci\u00f3n, el asistente de instalaci\u00f3n proseguir\u00e1 como una instalaci\u00f3n normal"},
    {"AdminCheckAction.continueMSDEInstall","El asistente de instalaci\u00f3n continuar\u00e1 a hora con la instalaci\u00f3n de MSDE 2000"},

    {"systemPasswordNotConfirm","La confirmaci\u00f3n de la clave de la cuenta del sistema no es correcta; int\u00e9ntelo de nuevo"},
    {"passwordConfirmError","Error de confirmaci\u00f3n de clave"},
    {"adminPasswordNotConfirm","La confirmaci\u00f3n de la clave de la cuenta de administrador no es correcta; int\u00e9ntelo de nuevo"},
    {"CreateOracleDatabasePanel.tablespaceLocNotBlank","La ubicaci\u00f3n del archivo de espacio de tabla de la base de datos no puede dejarse en blanco"},
    {"CreateOracleDatabasePanel.fileCanNotBlank","La ubicaci\u00f3n del archivo temporal de espacio de tabla de la base de datos no puede dejarse en blanco"},
    {"CreateOracleDatabasePanel.dbConfirError","Error de configuraci\u00f3n de la base de datos"},
    {"CreateOracleDatabasePanel.fileCanNotSame","La ubicaci\u00f3n de los archivos de la base de datos no puede ser la misma"},
    {"CreateOracleDatabasePanel.indexCanNotBlank","La ubicaci\u00f3n del archivo de espacio de \u00edndice de la base de datos no puede dejarse en blanco"},
    {"CreateOracleDatabasePanel.locOfFileAndSpace","La ubicaci\u00f3n del archivo de base de datos y el espacio temporal"},
    {"passwordNotConfirm","La confirmaci\u00f3n de la clave no es correcta; int\u00e9ntelo de nuevo"},

    {"DSAdminPanel.mustEnterAdminPassword","Debe introducir una clave de administrador"},
    {"DSAdminPanel.mustEnterAdminEmail","Debe introducir el e-mail del administrador"},
    {"DSAdminPanel.passwordConfirmCheck","Comprobaci\u00f3n de la confirmaci\u00f3n de clave"},
    {"dataVerifyCheck","Comprobaci\u00f3n de la verificaci\u00f3n de datos"},
    {"DSAdminPanel.emailNotValid","La direcci\u00f3n de e-mail no parece v\u00e1lida; int\u00e9ntelo de nuevo"},
    {"DSAdminPanel.emailConfirmCheck","Comprobaci\u00f3n de la confirmaci\u00f3n del e-mail"},

    {"DSDestinationPanel.installToFolder","Haga clic en Siguiente para instalar en esta carpeta o haga clic en Examinar para instalar en otra carpeta"},
    {"DSDestinationPanel.installToFolderBelow","Haga clic en Siguiente para instalar el software en el directorio m\u00e1s abajo, o haga clic en Examinar para seleccionar otro directorio."},
    {"DSDestinationPanel.driveRootDestinationErrorTitle","Directorio de destino"},
    {"DSDestinationPanel.driveRootDestinationErrorMsg","DocuShare no se puede instalar en el directorio ra\u00edz. Especifique otro directorio."},
    {"DSDestinationPanel.selectDocushare3Home","Seleccione el directorio principal actual de DocuShare 3."},
    {"notIncludeSpace","No incluya espacios en la ruta de la instalaci\u00f3n de DocuShare"},
    {"containsDocushare2x","Esta ubicaci\u00f3n contiene una instalaci\u00f3n de DocuShare 2.x.  Seleccione otro directorio"},
    {"containsUpgradeOnlyInstall","Esta ubicaci\u00f3n contiene una instalaci\u00f3n exclusivamente de actualizaci\u00f3n de DocuShare.  Seleccione otro directorio"},
    {"DSDestinationPanel.containsDocushareChooseUpgrade","Esta ubicaci\u00f3n contiene una instalaci\u00f3n de DocuShare.  \u00bfDesea llevar a cabo la actualizaci\u00f3n?"},
    {"DSDestinationPanel.backupDBUpgradContinue","Cree una copia de seguridad de la base de datos antes de realizar la actualizaci\u00f3n de DocuShare [Continuar, Salir]"},
    {"backupDBUpgrad","Cree una copia de seguridad de la base de datos antes de realizar la actualizaci\u00f3n de DocuShare"},
    {"DSDestinationPanel.requestExitToBackupDB","El cliente ha solicitado salir para crear una copia de seguridad de la base de datos"},
    {"DSDestinationPanel.noScanAddScan","Esta ubicaci\u00f3n contiene esta versi\u00f3n de DocuShare sin escaneado.  \u00bfDesea agregar escaneado?"},
    {"DSDestinationPanel.reinstallDocushareContinue","\u00bfDesea reinstalar DocuShare en {0}? [Continuar, Salir]"},
    {"DSDestinationPanel.reinstallDocushare","\u00bfDesea reinstalar DocuShare en {0}?"},
    {"requestExitToNotInstall","El cliente ha solicitado salir y no reinstalar"},
    {"locNotContainDocushare","Esta ubicaci\u00f3n no contiene una instalaci\u00f3n de DocuShare.  Seleccione un directorio de instalaci\u00f3n de DocuShare"},
    {"DSLangPacks.mustSelectToInstall","Debe seleccionar un {0} para instalar o cancelar este asistente de instalaci\u00f3n"},

    {"EnvConfigPanel.tomcatPortInUse","El puerto tomcat {0} est\u00e1 en uso.  \u00bfDesea continuar con este valor?"},
    {"EnvConfigPanel.sunOnePortInUse","El puerto {0} de cola de mensajes de Sun ONE est\u00e1 en uso.  \u00bfDesea continuar con este valor?"},
    {"EnvConfigPanel.rmiPortInUse","El puerto rmi {0} est\u00e1 en uso.  \u00bfDesea continuar con este valor?"},
    {"EnvConfigPanel.bridgePortInUse","El puerto puente {0} est\u00e1 en uso.  \u00bfDesea continuar con este valor?"},
    {"EnvConfigPanel.serverAdminPortInUse","El puerto de administraci\u00f3n de servidor {0} est\u00e1 en uso.  \u00bfDesea continuar con este valor?"},
    {"generateDocushareEnv","El asistente de instalaci\u00f3n generar\u00e1 un entorno de DocuShare utilizando los siguientes par\u00e1metros."},
    {"EnvConfigPanel.licenseKeyValidation","Validaci\u00f3n de clave de licencia: a partir de los datos introducidos"},
    {"docushare22InstalledNoIISBridge","DocuShare 2.2 est\u00e1 instalado en este equipo.  Debe instalar DocuShare sin el puente IIS.  \u00bfDesea continuar con el puente IIS?"},

    {"InitInstall.requireJVMHigher","Esta instalaci\u00f3n requiere una versi\u00f3n JVM {0} o superior"},
    {"InitInstall.requireJVMHigherButLess","Esta instalaci\u00f3n requiere una versi\u00f3n JVM {0} o superior pero inferior a {1}"},

    {"K2ConfigPanel.adminPortInUse","El puerto de K2 Admin de {0} est\u00e1 en uso.  \u00bfDesea continuar con este valor?"},
    {"K2ConfigPanel.searchPortInUse","El puerto de b\u00fasquedas de K2 de {0} est\u00e1 en uso.  \u00bfDesea continuar con este valor?"},
    {"K2ConfigPanel.indexPortInUse","El puerto de \u00edndices de K2 de {0} est\u00e1 en uso.  \u00bfDesea continuar con este valor?"},

    {"LicenseKeyPanel.licenseValidationError","Error de validaci\u00f3n de la licencia"},
    {"LicenseKeyPanel.licenseValidation","Validaci\u00f3n de la licencia"},
    {"LicenseKeyPanel.enterUserName","Introduzca nombre de usuario"},
    {"LicenseKeyPanel.evaluationInstall","Esta ser\u00e1 una instalaci\u00f3n de EVALUACI\u00d3N"},
    {"LicenseKeyPanel.enterLicenseKey","Introduzca la clave de licencia"},
    {"LicenseKeyPanel.enterLicenseKeyInfor","Introduzca la informaci\u00f3n sobre su clave de licencia de nombre."},
    {"LicenseKeyPanel.obtainLicenseKey","Para instalar, obtenga una clave; visite products.example/license"},
    {"LicenseKeyPanel.hostID","ID de host"},
    {"LicenseKeyPanel.licenseKey","Clave de licencia"},

    {"passwordNotContain","La clave no puede contener un(a)"},
    {"mustProvideTablespace","Debe proporcionar un nombre de espacio de tabla; int\u00e9ntelo de nuevo"},
    {"mustProvideInstance","Debe proporcionar un nombre de instancia; int\u00e9ntelo de nuevo"}, 
    {"needStrongPassword","Pruebe con una clave m\u00e1s segura. Para que una clave sea m\u00e1s segura, debe cumplir estos requisitos:"
                                       +"\n[1] Contener una o varias letras may\u00fasculas"
                                       +"\n[2] Contener una o varias letras min\u00fasculas"
                                       +"\n[3] Contener uno o varios n\u00fameros"
                                       +"\n[4] Tener una longitud m\u00ednima de 8 caracteres"},
    {"passwordStrengthError","Error de seguridad de la clave"},

    {"MSDEConfigPanel.dbExistsUseDifferent","La instancia de base de datos seleccionada ya existe; utilice un nombre de instancia diferente"},
    {"MSDEConfigPanel.dbNotExist","La instancia de base de datos seleccionada no existe; utilice un nombre de instancia existente"},
    {"MSDEConfigPanel.dbInstallCauseReboot","La instalaci\u00f3n de SQLExpress puede provocar que se reinicie el equipo. Deber\u00e1 reiniciar el asistente de instalaci\u00f3n tras el reinicio. \u00bfDesea continuar?"},
    {"passwordCheckError","Error de comprobaci\u00f3n de la clave"},
    {"tablespaceNameError","Error de nombre del espacio de tabla"},
    {"MSDEConfigPanel.instanceConfirmError","Error de confirmaci\u00f3n de instancia"},

    {"OracleConfigPanel.sidCanNotBlank","La ubicaci\u00f3n del archivo SID de la base de datos no puede dejarse en blanco"},
    {"OracleConfigPanel.dbConfigError","Error de configuraci\u00f3n de la base de datos"},

    {"UninstallConfigPanel.docushareUninstallError","Error de desinstalaci\u00f3n de DocuShare"},
    {"UninstallConfigPanel.failToStatusUninstall","El asistente de instalaci\u00f3n no ha podido establecer el estado de desinstalaci\u00f3n"},

    {"verifyReinstallDocushare","Aseg\u00farese de que desea reinstalar DocuShare"},

    {"AccountAuthorityDialogConsoleImpl.accountAuthority","Autoridad de creaci\u00f3n de cuentas de DocuShare"},
    {"AccountAuthorityDialogConsoleImpl.whoCreateNewUser","Seleccione qui\u00e9n puede crear nuevas cuentas de usuario en el sitio."},
    {"AccountAuthorityDialogConsoleImpl.groupAuthority","Autoridad de creaci\u00f3n de grupos de DocuShare"},
    {"AccountAuthorityDialogConsoleImpl.whoCreateNewGroup","Seleccione qui\u00e9n puede crear nuevas cuentas de grupo en el sitio."},
    {"AccountAuthorityDialogConsoleImpl.defaultUserLevel","Nivel de usuario prefijado de DocuShare"},
    {"AccountAuthorityDialogConsoleImpl.selectDefaultUserLevel","Seleccione el nivel de usuario prefijado que se asigna a las nuevas cuentas de usuario."},

    {"AdminCheckPanel.docushare50InstallerError","Error del instalador de DocuShare"},


    {"CDBrowserPanel.docushare30CDBrowser","El explorador de CD de DocuShare 3.0"},

    {"docushareDefaultDateFormat","Formato de fecha prefijado de DocuShare"},
    {"DSDateFormatConsoleImpl.selectDefaultDateFormat","Seleccione su formato de fecha prefijado"},

    {"systemUpgradeInstallFor","Instalaci\u00f3n de la actualizaci\u00f3n del sistema para"},
    {"languagePackInstallFor","Instalaci\u00f3n del paquete de idioma para"},
    {"targetDatabase","Bases de datos de destino"},

    {"IISCheckPanel.iisBridgeCheck","Puente del software DocuShare IIS: comprobaci\u00f3n de IIS"},

    {"IISConfigPanel.webServerParameter","Par\u00e1metros del servidor web de DocuShare."},

    {"IISToolPanel.iisBridgeManageTool","Herramienta de administraci\u00f3n del puente del software DocuShare IIS"},

    {"MSDEConfigPanel.setupMSDEDB","Instalar la base de datos MSDE"},

    {"SQLServerCreateDatabaseDialog.createMSSQLDB","El asistente de instalaci\u00f3n crear\u00e1 una base de datos de MSSQLServer con los siguientes par\u00e1metros."},

    {"UnixConfigPanel.unixAccountParameter","Par\u00e1metros de cuenta UNIX de DocuShare."},

    {"UpdatePanelConsoleImpl.docushareUpdate","Actualizaci\u00f3n de DocuShare"},
    {"UpdatePanelConsoleImpl.selectDocushareUpdate","Seleccione su actualizaci\u00f3n de DocuShare"},
    {"UpdatePanelConsoleImpl.reinstallCurrentDocushare","Reinstalar la versi\u00f3n actual DocuShare"},
    {"UpdatePanelConsoleImpl.leaveCurrentDocushareInstall","Mantener la instalaci\u00f3n actual de DocuShare"},
    {"UpdatePanelConsoleImpl.addScanViaFTP","Agregar escaneado mediante FTP"},
    {"UpdatePanelConsoleImpl.backupDBBeforeUpdageYN","Cree una copia de seguridad de la base de datos antes de realizar la actualizaci\u00f3n de DocuShare [Continuar, Salir]"},
    {"UpdatePanelConsoleImpl.verifyReinstallYN","Aseg\u00farese de que desea reinstalar DocuShare [Continuar, Salir]"},
    {"UpdatePanelConsoleImpl.upgradeTo","Actualizar a {0}"},

    {"UserAccessDialogConsoleImpl.userAccess","Acceso de usuario de DocuShare"},
    {"UserAccessDialogConsoleImpl.selectUserAccess","Seleccione su acceso de usuario"},

    {"UserAccessPanel.defaultUserAccessLevel","Nivel de acceso de usuario prefijado de DocuShare"},

    {"WebServerPanel.iisWebServerConfig","Configuraci\u00f3n del servidor web de IIS"},

    {"WindowsServicePanel.winServiceConfig","Configuraci\u00f3n del servicio Windows de DocuShare"},

    {"MSDEDatabasePanel.formInit","MSDEDatabasePanel: partiendo de la inicializaci\u00f3n"},

    {"PatchInfoPanel.overwriteFile","Sobrescribir los archivos existentes"},
    {"PatchInfoPanel.backupFile","Crear copia de seguridad de los archivos existentes"},
    {"PatchInfoPanel.winServicesParameter","Par\u00e1metros del servicio Windows de DocuShare"},
    {"MSDEDatabasePanel.dbConfigScreen","Par\u00e1metros de configuraci\u00f3n de la base de datos"},
    {"PatchInfoPanel.formInit","PatchInfoPanel: partiendo de la inicializaci\u00f3n"},
    {"PatchInfoPanel.langPackFileAttr","Atributos de archivo de paquete de idioma de DocuShare."},

    {"CreateOracleDatabasePanelConsoleImpl.initDBSize","Introduzca el tama\u00f1o inicial de la base de datos (peque\u00f1a, mediana, grande):"},
    {"CreateOracleDatabasePanelConsoleImpl.adminPasswordNotConfirm","La confirmaci\u00f3n de la clave de administrador de la base de datos no es correcta; int\u00e9ntelo de nuevo"},
    {"CreateOracleDatabasePanelConsoleImpl.systemAccountDialog","Cuadro de di\u00e1logo de configuraci\u00f3n de la cuenta del sistema"},
    {"CreateOracleDatabasePanelConsoleImpl.enterAdminUser","Introduzca el usuario administrador de la base de datos:"},
    {"CreateOracleDatabasePanelConsoleImpl.enterAdminUserPassword","Introduzca la clave del usuario administrador de la base de datos:"},
    {"CreateOracleDatabasePanelConsoleImpl.confirmAdminPassword","Confirme la clave del usuario administrador:"},
    {"CreateOracleDatabasePanelConsoleImpl.enterFileLocation","Introduzca la ubicaci\u00f3n del archivo de la base de datos:"},
    {"CreateOracleDatabasePanelConsoleImpl.enterIndexLocation","Introduzca la ubicaci\u00f3n del \u00edndice de la base de datos:"},
    {"CreateOracleDatabasePanelConsoleImpl.enterTempLocation","Introduzca la ubicaci\u00f3n temporal de la base de datos:"},
    {"CreateOracleDatabasePanelConsoleImpl.fileLocCanNotBlank","La ubicaci\u00f3n del archivo de la base de datos no se puede dejar en blanco; int\u00e9ntelo de nuevo"},
    {"CreateOracleDatabasePanelConsoleImpl.tempLocCanNotBlank","La ubicaci\u00f3n del archivo temporal de la base de datos no se puede dejar en blanco; int\u00e9ntelo de nuevo"},
    {"CreateOracleDatabasePanelConsoleImpl.fileLocCanNotSame","La ubicaci\u00f3n de los archivos de bases de datos no puede ser la misma; int\u00e9ntelo de nuevo"},
    {"CreateOracleDatabasePanelConsoleImpl.indexSpaceLocCanNotBlank","La ubicaci\u00f3n del archivo de espacio de \u00edndice de la base de datos no se puede dejar en blanco; int\u00e9ntelo de nuevo"},

    {"mysqlDB","MySQL"},
    {"mysqlLabel","MySQL:"},

    {"MySQLConfigDialogAWTImpl.mysqlConfigScreen","Par\u00e1metros de configuraci\u00f3n de MySQL"},

    {"MySQLConfigDialogConsoleImpl.mysqlConfigDialog","Cuadro de di\u00e1logo de configuraci\u00f3n de MySQL"},
    {"MySQLConfigDialogConsoleImpl.enterDBUser","Introduzca el usuario de la base de datos"},
    {"MySQLConfigDialogConsoleImpl.dbUserForDocushare","Usuario de la base de datos para DocuShare"},
    {"MySQLConfigDialogConsoleImpl.enterDBUserPassword","Introduzca la clave del usuario de la base de datos"},
    {"MySQLConfigDialogConsoleImpl.confirmDBUserPassword","Confirme la clave del usuario de la base de datos"},
    {"MySQLConfigDialogConsoleImpl.enterDBHost","Introduzca el host de la base de datos"},
    {"MySQLConfigDialogConsoleImpl.docushareHost","Host de la base de datos de DocuShare"},
    {"MySQLConfigDialogConsoleImpl.enterDBPortNumber","Introduzca el n\u00famero de puerto de la base de datos"},
    {"MySQLConfigDialogConsoleImpl.dbPortNumber","N\u00famero de puerto de la base de datos de DocuShare"},
    {"MySQLConfigDialogConsoleImpl.enterDBName","Introduzca el nombre de la base de datos para DocuShare"},
    {"MySQLConfigDialogConsoleImpl.dbTablespace","Espacio de tabla de la base de datos de DocuShare"},
    {"MySQLConfigDialogConsoleImpl.autoCreateDBYN","\u00bfDesea que el asistente de instalaci\u00f3n cree la base de datos? [No/S\u00ed]"},
    {"MySQLConfigDialogConsoleImpl.dbPasswordNorConfirm","La confirmaci\u00f3n de la clave de la base de datos no es correcta; int\u00e9ntelo de nuevo"},
    {"MySQLConfigDialogConsoleImpl.mustProvideDBName","Debe proporcionar un nombre de base de datos; int\u00e9ntelo de nuevo"},
                                   
    {"MySQLConfigDialogAWTImpl.existingDBUser","Usuario de la base de datos existente:"},
    {"MySQLConfigDialogAWTImpl.makeSureGrantExample","Aseg\u00farese de que el usuario administrador tiene el privilegio GRANT en MySQL Server. Por ejemplo,"},
    {"MySQLConfigDialogAWTImpl.makeSureGrant","Garantiza que el usuario ra\u00edz disponga del privilegio GRANT necesario"},
    {"MySQLConfigDialogAWTImpl.grantPrivilege","Privilegio Grant"},
    {"MySQLConfigDialogAWTImpl.newDBUser","Nuevo usuario de la base de datos:"},

    {"confirmDatabasePassword","Confirmar la clave de la base de datos:"},

    {"close","Cerrar"},
    {"ok","Aceptar"},
    {"continue","Continuar"},
    {"exit","Salir"},

    {"IISAdminCheckPanel.description","Puente del software DocuShare IIS: comprobaci\u00f3n de administraci\u00f3n"},

    {"IISCheckPanel.description","Puente del software DocuShare IIS: comprobaci\u00f3n de IIS"},

    {"IISToolPanel.description","Herramienta de administraci\u00f3n del puente del software DocuShare IIS"},

    {"IISAdminCheckPanel.description","Error del instalador de DocuShare"},

    {"IISSoftwareBridge","Puente del software DocuShare IIS"},
    {"coreServer","Servidor b\u00e1sico"},
    {"scanServer","Servidor de escaneado"},

    {"MSDEConfigPanelAWTImpl.installSQLExpress","Instalar SQLExpress"},
    {"MSDEConfigPanelAWTImpl.installSQLExpressLabel","Instalar SQLExpress:"},

    {"PostgresConfigPanelAWTImpl.installDatabase","Instalar base de datos"},

    {"DSInstallEULADialog.description","Lea con atenci\u00f3n el acuerdo de licencia siguiente."},
    {"DSInstallEULADialog.agreeEULA","Acepto los t\u00e9rminos de este acuerdo de licencia."},
    {"DSInstallEULADialog.disagreeEULA","No acepto los t\u00e9rminos de este acuerdo de licencia."},

    {"DSInstallReleaseNoteDialog.description","Lea la siguiente informaci\u00f3n."},

    {"DSInstallEULADialogConsoleImpl.EULAQuestion","\u00bfAcepta los t\u00e9rminos de este acuerdo de licencia?"},
    {"DSInstallEULADialogConsoleImpl.yes","S\u00ed"},
    {"DSInstallEULADialogConsoleImpl.no","No"},
    
    {"PostgresConfigPanelAWTImpl.passwordError","Error de clave"},
    {"PostgresConfigPanelAWTImpl.passwordEmpty","La clave no puede estar vac\u00eda para la cuenta del sistema y el usuario de la base de datos PostgreSQL. Proporcione una clave y pruebe de nuevo."},

    {"DSDestinationPanel5.renameUninst","El instalador de DocuShare no puede cambiar el nombre de {0} a {1} debido al bloqueo de archivos. C\u00e1mbiele el nombre antes de ejecutar el instalador de DocuShare."},

    {"eFormsInstall.Title", "Instalaci\u00f3n de eForms de DocuShare"},
    {"eFormsInstall.ErrorEncountered", "El instalador de eForms de DocuShare ha detectado un error."},
    {"eFormsInstall.CheckLogFile", "Compruebe {0} para ver detalles."},
    {"Message.MissingFile","Faltan los archivos {0} de instalaci\u00f3n requeridos. Desc\u00e1rguelos del sitio web de Microsoft e inst\u00e1lelos en el directorio {1}."},
    {"DOTNET.Required","Para instalar esta aplicaci\u00f3n, es preciso instalar .NET Framework versi\u00f3n {0} o superior en primer lugar."},

    {"DSInstallWelcomeDialogAWTImpl.OS2003NotSupport", "La versi\u00f3n de DocuShare actual no ofrece compatibilidad con el sistema operativo Windows 2003. Para actualizaciones, migre los datos actuales de DocuShare a Windows 2008, 2012 o superior; a continuaci\u00f3n, realice la actualizaci\u00f3n. Haga clic en Cancelar para salir del instalador."},
    {"DSInstallWelcomeDialogAWTImpl.OS64bitOnly", "La versi\u00f3n de DocuShare actual no ofrece compatibilidad con los sistemas operativos de 32 bits. Para actualizaciones, migre los datos actuales de DocuShare a un sistema operativo de 64 bits; a continuaci\u00f3n, realice la actualizaci\u00f3n. Haga clic en Cancelar para salir del instalador."},
    {"SystemUpgradeAction.needDS661R2Above", "La versi\u00f3n de DocuShare actual solo admite actualizaciones de las versiones de DocuShare 6.6.1 R2, 6.6.1 Actualizaci\u00f3n 2 y 6.6.1 Actualizaci\u00f3n 3. Actualice la versi\u00f3n actual a 6.6.1 R2, o instale 6.6.1 Actualizaci\u00f3n 2 o 6.6.1 Actualizaci\u00f3n 3. Haga clic en Salir para salir del instalador."},
  };

  @Override
  public Object[][] getContents() {
    return contents;
  }
}
