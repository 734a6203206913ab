package com.cymelia.docushare.installer.is.impl;

import java.util.ListResourceBundle;

public class DSInstallLabels_pt_BR extends ListResourceBundle
{
    static final Object[][] contents = new String[][] {
        { "DO_NOT_EDIT_AND_TRANSLATE_THIS_LINE", "Do not edit and translate this line"},
        { "WelcomeDialog.description", "Bem-vindo ao mundo do DocuShare!"},

        { "DSLangPacksAWTImpl.description", "Instalação de atualização do sistema para {0}"},
        { "AdminCheckDialog.description", "Erro do instalador do DocuShare"},
        { "DSUpdatePacksDialog.description", "Instalação de atualização do sistema para {0}"},
        { "DSInstallCheckDialog.description", "Instalação de atualização do sistema para {0}"},
        { "DSInstallSummaryDialog.description", "Instalação de atualização do sistema para {0}"},
        { "DSUpdatePacksFullInstallerDialogAWTImpl.languagePackMessage", "Todos os idiomas selecionados nesta lista serão instalados."},
        { "DSUpdatePacksDialogAWTImpl.languagePackMessage", "Todos os idiomas selecionados na lista a seguir serão instalados. Para adicionar um idioma, navegue até o local em que se encontra o arquivo de pacote de idiomas (*.jar) e clique em Adicionar idioma."},
        { "DSUpdatePacksDialogAWTImpl.patchMessage", "Todas as atualizações selecionadas na lista a seguir serão instaladas. Para adicionar uma atualização, navegue até o local em que se encontra o arquivo de pacote de atualizações (*.jar) e clique em Adicionar atualização."},
        { "DSUpdatePacksDialogAWTImpl.updateJarFileLabel", "Atualizar arquivo Jar:"},
        { "DSUpdatePacksDialogAWTImpl.langPackJarFileLabel", "Arquivo Jar do pacote de idiomas:"},
        { "addLanguageLabel", "Adicionar idioma"},
        { "addUpdateLabel", "Adicionar atualização"},
        { "DSUpdatePacksDialogAWTImpl.wizardStatusInfo", "Status do assistente"},
        { "targetJarDefined", "O jar {0} de destino para {1} já foi definido"},
        { "targetJarInvalid", "O jar {0} de destino não é válido"},
        { "DSUpdatePacksDialogAWTImpl.invalidInstallType", "{0} não é válido {1}"},
        { "DSUpdatePacksDialogAWTImpl.languagePackJarFile", "Arquivo Jar do pacote de idiomas:"},
        { "CheckDocuShareAction.verifyDSNotRunning", "Verifique se o DocuShare não está em execução"},
        { "CheckDocuShareAction.checkDSDescription", "O assistente de instalação está verificando se o DocuShare está em execução ou não."},
        { "CheckDocuShareAction.retry", "Tentar novamente"},
        { "CheckDocuShareAction.quit", "Sair"},
        { "CheckDocuShareAction.shutdownDSFirst", "O DocuShare parece estar em execução.  Desligue antes de {0}"},
        { "docushareInstallation", "Instalação do DocuShare"},
        { "CheckDocuShareAction.docushareRunning", "DocuShare em execução"},
        { "CheckDocuShareAction.gatherConfigInfo", "Reunindo informações de configuração atuais"},
        { "CheckDocuShareAction.exit", "Sair"},
        { "CheckDocuShareAction.installingLang", "instalando idiomas"},
        { "CheckDocuShareAction.installingUpdate", "atualizando"},
        { "CheckDocuShareAction.unableStatusVersion", "Impossível verificar o status do arquivo de controle de versão"},
        { "DSInstallCheckDialogAWTImpl.langPackInstallLocation", "Os pacotes de idiomas do DocuShare serão instalados no seguinte local:"},
        { "DSInstallCheckDialogAWTImpl.updateInstallLocation", "As atualizações do DocuShare serão instaladas no seguinte local:"},
        { "DSInstallCheckDialogAWTImpl.langToBeInstall", "Idiomas a serem instalados:"},
        { "DSInstallCheckDialogAWTImpl.updateToBeInstall", "Atualizações a serem instaladas:"},
        { "DSInstallCheckDialogAWTImpl.overWritten", "Os arquivos existentes serão substituídos"},
        { "DSInstallCheckDialogAWTImpl.overWrittenAndBackup", "Os arquivos existentes serão substituídos, e será criada uma cópia de backup"},
        { "DSInstallCheckDialogAWTImpl.notOverWritten", "Os arquivos existentes não serão substituídos"},

        { "PatchAction.unableReadPackage", "O assistente de instalação não pôde ler os pacotes de atualização. Tente novamente ou entre em contato com o suporte"},
        { "PatchAction.nowInstall", "O assistente de instalação irá agora instalar {0} no DocuShare atual"},
        { "PatchAction.verifyInstallOrder", "Verificando a ordem de instalação.  Isso pode levar algum tempo.  Por favor, aguarde."},
        { "PatchAction.installingStatus", "Instalando {0}. Isso pode levar algum tempo. Por favor, aguarde"},
        { "PatchAction.langPackInstall", "Instalação do pacote de idiomas"},
        { "PatchAction.upgradeInstall", "Instalação da atualização"},
        { "PatchAction.langPackReqNotMet", "Os requisitos do pacote de idiomas não foram atendidos. É necessário: {0}"},
        { "PatchAction.updateReqNotMet", "Os requisitos de atualização não foram atendidos. É necessário: {0}"},
        { "PatchAction.langPackDBConnectionFail", "Este pacote de idiomas contém comandos SQL e o assistente não pode se conectar ao banco de dados"},
        { "PatchAction.updateDBConnectionFail", "Esta atualização contém comandos SQL e o assistente não pode se conectar ao banco de dados"},
        { "PatchAction.langPackNotWorkwith", "Este pacote de idiomas não funciona com a instalação do DocuShare atual"},
        { "PatchAction.updateNotWorkwith", "Esta atualização não funciona com a instalação do DocuShare atual"},
        { "success", "Sucesso"},
        { "failure", "Falha"},
        { "installTypeLangPacks", "pacotes de idiomas"},
        { "installTypeUpdates", "atualizações"},
        { "DSInstallSummaryDialogAWTImpl.installSummary", "Resumo de instalação de {0} do DocuShare:"},
        { "DSInstallSummaryDialogAWTImpl.installWithError", "Instalação concluída com erro; verifique os detalhes no arquivo de log {0}."},

        { "AdminCheckPanel.description", "Erro do instalador do DocuShare"},
        { "UpdateReinstallDialog.description", "Manutenção de instalação do DocuShare."},
        { "DateFormatDialog.description", "Formato de data padrão"},
        { "K2ConfigPanel.description", "O assistente de instalação irá configurar o Mecanismo de pesquisa K2 com os parâmetros a seguir."},
        { "DSAdminPanel.description", "O assistente de instalação irá configurar o admin do DocuShare com os parâmetros a seguir."},
        { "DatabaseDialog.description", "Configuração do banco de dados do DocuShare"},
        { "IISSetupDialog.description", "O assistente de instalação gerará o ambiente do DocuShare usando os parâmetros a seguir."},
        { "URLSetupDialog.description", "Parâmetros do servidor da Web do DocuShare."},
        { "UNIXConfigPanel.description", "Parâmetros da conta do UNIX do DocuShare."},
        { "WindowsServiceSetupDialog.description", "O assistente de instalação gerará o ambiente do DocuShare usando os parâmetros a seguir."},


        { "Docushare_noscanFeature.displayName", "Servidor do DocuShare sem o recurso de digitalização via FTP"},

        { "Docushare_noscanFeature.description", "Uma instalação típica do servidor do DocuShare sem o serviço de digitalização via FTP. O serviço de digitalização via SMB é instalado automaticamente."},

        { "DocushareFeature.displayName", "Servidor do DocuShare com o recurso de digitalização via FTP"},

        { "DocushareFeature.description", "Uma instalação típica do servidor do DocuShare com o serviço de digitalização via FTP. Como a opção instala um servidor de FTP interno, verifique se o ambiente permite o uso do servidor. O serviço de digitalização via SMB também é instalado."},

        { "ArchiveFeature.displayName", "DocuShare Archive Server"},

        { "ArchiveFeature.description", "Instalação de um DocuShare Archive Server designado. O servidor é externo ao site do DocuShare e é usado como um repositório de conteúdo arquivado."},

        { "ImagestoreFeature.displayName", "Servidor do DocuShare Image Manager"},

        { "ImagestoreFeature.description", "A solução para gerenciar todas as suas imagens digitalizadas"},


        { "EnvConfigPanelAWTImpl.tomcatPort", "Porta Tomcat:"},
        { "EnvConfigPanelAWTImpl.rmiPort", "Porta RMI:"},
        { "EnvConfigPanelAWTImpl.rmiHost", "Host RMI:"},
        { "EnvConfigPanelAWTImpl.sunMsgPort", "Porta de mensagens Sun ONE:"},
        { "EnvConfigPanelAWTImpl.sunMsgHost", "Host de mensagens Sun ONE:"},
        { "EnvConfigPanelAWTImpl.contentStore", "Armazenamento de conteúdo:"},
        { "EnvConfigPanelAWTImpl.smtpServerName", "Nome do servidor SMTP:"},
        { "EnvConfigPanelAWTImpl.smtpPort", "Número da porta SMTP:"},
        { "EnvConfigPanelAWTImpl.tomcatBridgePort", "Porta de bridge do Tomcat:"},
        { "EnvConfigPanelAWTImpl.tomcatAdminPort", "Porta de admin do Tomcat:"},

        { "guest", "Convidado"},
        { "user", "Usuário"},
        { "administrator", "Administrador"},

        { "UserAccessDialogAWTImpl.selectAccessLevel", "Selecione seu nível de acesso ao DocuShare"},
        { "UserAccessDialogAWTImpl.guestAccessLevel", "Nível de acesso do convidado:"},
        { "UserAccessDialogAWTImpl.userAccessLevel", "Nível de acesso do usuário:"},
        { "UserAccessDialogAWTImpl.administratorAccessLevel", "Nível de acesso do administrador:"},

        { "UserAccessPanelAWTImpl.selectAccessLevel", "Selecione seu nível de acesso ao DocuShare"},
        { "UserAccessPanelAWTImpl.guestAccessLevel", "Nível de acesso do convidado:"},
        { "UserAccessPanelAWTImpl.userAccessLevel", "Nível de acesso do usuário:"},
        { "UserAccessPanelAWTImpl.administratorAccessLevel", "Nível de acesso do administrador:"},

        { "AccountAuthorityDialogAWTImpl.registeredUser", "Usuário registrado"},
        { "AccountAuthorityDialogAWTImpl.readonlyUser", "Usuário somente leitura"},
        { "AccountAuthorityDialogAWTImpl.docushareUser", "Usuário do DocuShare"},
        { "AccountAuthorityDialogAWTImpl.imageManagerUser", "Usuário do Image Manager"},
        { "AccountAuthorityDialogAWTImpl.cpxUser", "Usuário do CPX"},
        { "AccountAuthorityDialogAWTImpl.selectWhoCanNewUser", "Selecione quem pode criar novas contas de usuário em seu site."},
        { "AccountAuthorityDialogAWTImpl.selectWhoCanNewGroup", "Selecione quem pode criar novas contas de grupo em seu site."},
        { "AccountAuthorityDialogAWTImpl.selectDefaultUserLevel", "Selecione o nível padrão do usuário atribuído às novas contas de usuário."},

        { "selectDefaultDateFormat", "Selecione o formato de data padrão do DocuShare"},
        { "dateFormatUSEnglish", "Inglês dos EUA:"},
        { "dateFormatInternationalEnglish", "Inglês internacional:"},

        { "DSAdminPanelAWTImpl.adminPassword", "Senha do admin:"},
        { "DSAdminPanelAWTImpl.confirmAdminPassword", "Confirmar senha do admin:"},
        { "DSAdminPanelAWTImpl.adminEmail", "Email do admin:"},

        { "oracleDB", "Oracle"},
        { "sqlServerDB", "SQLServer"},
        { "msdeDB", "SQLExpress"},
        { "postgreSQLDB", "PostgreSQL"},
        { "DB2DB", "DB2"},

        { "selectTargetDatabase", "Selecione o banco de dados de destino"},
        { "oracleLabel", "Oracle:"},
        { "sqlServerLabel", "SqlServer:"},
        { "msdeLabel", "SQLExpress:"},
        { "postgreSQLLabel", "PostgreSQL:"},
        { "DB2Label", "DB2:"},
        { "winDBConfigure", "O DocuShare pode ser configurado para usar um dos bancos de dados incluídos ou um banco de dados externo, como Oracle ou SQLServer.  Consulte o guia de instalação para obter uma lista dos bancos de dados compatíveis."},
        { "msde1Installed", "O DocuShare detectou que o MSDE 1.0 já está instalado neste computador. Para usar essa instalação do MSDE 1.0, selecione o botão de opção MSDE. Observe que apenas uma instância do MSDE 1.0 pode ser instalada nesta máquina. O desempenho do DocuShare poderá diminuir se essa instância do MSDE 1.0 for compartilhada entre aplicativos. Você também pode instalar uma nova instância nomeada do MSDE 2000, selecionando o botão de opção MSDE."},
        { "msde2kInstalled", "O DocuShare detectou que o MSDE 2000 já está instalado neste computador. Para usar essa instalação do MSDE 2000 ou instalar uma nova instância nomeada do MSDE 2000, selecione o botão de opção MSDE "},
        { "sqlServerInstalled", "O DocuShare detectou que o SQL Server já está instalado neste computador. Para usar o servidor SQL com o DocuShare, você precisa obter uma licença para o Enterprise Database Connector após o término do período de avaliação.  Para usar o MSDE 2000 em vez do SQL Server, selecione o botão de opção MSDE e instale uma nova instância nomeada do MSDE 2000."},

        { "MSDEConfigPanelAWTImpl.installMSDE", "Instalar o MSDE"},
        { "defaultInstance", "Instância padrão"},
        { "namedInstance", "Instância nomeada"},
        { "MSDEConfigPanelAWTImpl.msdeConfigScreen", "Parâmetros de configuração SQLExpress"},
        { "databaseUser", "Usuário do banco de dados:"},
        { "databaseUserPassword", "Senha de usuário do banco de dados:"},
        { "confirmDatabaseUserPassword", "Confirmar senha de usuário do banco de dados:"},
        { "databasePort", "Porta do banco de dados:"},
        { "tablespaceName", "Nome do espaço para tabela:"},
        { "databaseHostName", "Nome de host do banco de dados:"},
        { "databaseInstanceName", "Nome da instância do banco de dados:"},
        { "useDefaultInstance", "Usar instância padrão do banco de dados:"},
        { "useNamedInstance", "Usar instância nomeada do banco de dados:"},
        { "MSDEConfigPanelAWTImpl.installMSDEDB", "Instalar o MSDE:"},

        { "OracleConfigPanelAWTImpl.createTablespaces", "Criar espaços para tabelas"},
        { "createUser", "Criar usuário"},
        { "OracleConfigPanelAWTImpl.oracleConfigScreen", "Parâmetros de configuração Oracle"},
        { "OracleConfigPanelAWTImpl.indexspaceName", "Nome do espaço de índice:"},
        { "OracleConfigPanelAWTImpl.databaseSID", "SID do banco de dados:"},
        { "OracleConfigPanelAWTImpl.createTablespacesLabel", "Criar espaços para tabelas:"},
        { "OracleConfigPanelAWTImpl.createUserLabel", "Criar usuário:"},
        { "OracleConfigPanelAWTImpl.Oracle12cNotes", "Nota: Se a versão Oracle for 12c ou posterior, adicione c## antes do usuário do banco de dados. Por exemplo: c##meunomedeusuário."},
        { "createDatabase", "Criar banco de dados"},

        { "SQLServerConfigPanelAWTImpl.SQLServerConfigScreen", "Parâmetros de configuração SQLServer"},
        { "databaseName", "Nome do banco de dados:"},
        { "createDatabaseLabel", "Criar banco de dados:"},


        { "PostgresConfigPanelAWTImpl.postgreSQLConfigScreen", "Parâmetros de configuração PostgreSQL"},


        { "DB2ConfigPanelAWTImpl.DB2ConfigScreen", "Parâmetros de configuração DB2"},
        { "DB2ConfigPanelAWTImpl.largeTablespaceName", "Nome extenso do espaço para tabela:"},
        { "DB2ConfigPanelAWTImpl.indexSpaceName", "Nome do espaço de índice:"},


        { "sqlserverTablespaceConfig", "Parâmetros de configuração de espaço para tabela do banco de dados SQLServer"},
        { "systemAccount", "Conta do sistema:"},
        { "systemAccountPassword", "Senha da conta do sistema:"},
        { "confirmPassword", "Confirmar senha da conta do sistema:"},
        { "docushareAccount", "Conta do DocuShare:"},
        { "docushareAccountPassword", "Senha da conta do DocuShare:"},


        { "CreateOracleDatabasePanelAWTImpl.oracleDBTablespaceConfig", "Parâmetros de configuração de espaço para tabela do banco de dados Oracle "},
        { "adminAccount", "Conta do admin:"},
        { "adminAccountPassword", "Senha da conta do admin:"},
        { "confirmAdminAccountPassword", "Confirmar senha da conta do admin:"},

        { "CreateOracleDatabasePanelAWTImpl.dbTablespaceLocation", "Local do arquivo de espaço para tabela do banco de dados:"},
        { "CreateOracleDatabasePanelAWTImpl.dbIndexLocation", "Local do arquivo de índice do banco de dados:"},
        { "CreateOracleDatabasePanelAWTImpl.dbTemporaryLocation", "Local de arquivo temporário do banco de dados:"},

        { "CreateOracleDatabasePanelAWTImpl.createSmallDB", "Criar banco de dados inicial pequeno"},
        { "CreateOracleDatabasePanelAWTImpl.createMediumDB", "Criar banco de dados inicial médio"},
        { "CreateOracleDatabasePanelAWTImpl.createLargeDB", "Criar banco de dados inicial grande"},


        { "CreateOracleUserPanelAWTImpl.dbUserConfig", "Parâmetros de configuração de usuário do banco de dados Oracle "},


        { "webServerInteraction", "Interação com o servidor da Web"},
        { "tomcat", "Tomcat:"},
        { "tomcatIIS", "Tomcat/IIS:"},
        { "iisPortNumber", "Número da porta IIS:"},
        { "tomcatOnly", "Somente Tomcat"},
        { "tomcatIISLabel", "Tomcat interage com IIS"},

        { "IISToolPanelAWTImpl.enterBridgeConfig", "Insira os valores de configuração de bridge"},
        { "IISToolPanelAWTImpl.tomcatBridgePortNumber", "Número de porta de bridge do Tomcat:"},
        { "IISToolPanelAWTImpl.docushareRoot", "Raiz do DocuShare:"},
        { "IISToolPanelAWTImpl.hostDNSName", "Nome de DNS do host:"},


        { "UninstallConfigPanelAWTImpl.docushareWinServicesParameters", "Parâmetros do Windows Service do DocuShare."},
        { "UninstallConfigPanelAWTImpl.keepContentStore", "Manter o armazenamento de conteúdo:"},
        { "UninstallConfigPanelAWTImpl.checkKeepContentStore", "Marque para manter o armazenamento de conteúdo"},
        { "UninstallConfigPanelAWTImpl.preserveMSDE", "Preservar MSDE:"},
        { "UninstallConfigPanelAWTImpl.checkPreserveMSDE", "Marque para preservar o MSDE"},


        { "upgrade", "Atualizar"},
        { "reinstall", "Reinstalar"},
        { "addScan", "Adicionar digitalização"},
        { "removeScan", "Remover digitalização"},
        { "selectDocuShareUpdate", "Selecione sua atualização do DocuShare"},
        { "upgradeTo", "Atualizar para"},
        { "addScanViaFTPJar", "Adicionar arquivo jar de Digitalização via FTP:"},
        { "removeScanViaFTPJar", "Remover arquivo jar de Digitalização via FTP:"},
        { "thisIsDocushareMaintenancePanel", "Versão e atualizações atuais instaladas do DocuShare.\nA versão atual do DocuShare é {0}\nAs atualizações atuais do DocuShare são {1}"},
        { "scanViaFTPJarNotInstalled", "Arquivo jar de Digitalização via FTP não instalado atualmente"},
        { "scanViaFTPJarInstalled", "Arquivo jar de Digitalização via FTP instalado atualmente"},

        { "notInstallDocushareWinService", "Não instalar o Windows Service do DocuShare:"},
        { "installDocushareWinService", "Instalar o Windows Service do DocuShare:"},
        { "installDocushareWinServiceAutoStart", "Instalar a inicialização automática do Windows Service do DocuShare:"},
        { "oneHundredMillion", "100M"},
        { "oneG", "1G"},
        { "fourG", "4G"},

        { "httpHostName", "Nome do host:"},
        { "httpServerRoot", "Raiz do servidor:"},
        { "httpLabel", "HTTP:"},
        { "httpsLabel", "HTTPS:"},
        { "httpString", "HTTP"},
        { "httpsString", "HTTPS"},
        { "AdminCheckPanelAWTImpl.mustExecFromAdminAccount", "O instalador do DocuShare deve ser executado a partir de uma conta de administração do sistema"},

        {"IISCheckPanelAWTImpl.iisNotInstalled", "O IIS não está instalado.  Não há necessidade de configurar o bridge de software IIS do DocuShare."},

        {"K2ConfigPanelAWTImpl.k2AdminPort", "Porta do admin K2:"},
        {"K2ConfigPanelAWTImpl.k2SearchPort", "Porta de pesquisa K2:"},
        {"K2ConfigPanelAWTImpl.k2IndexPort", "Porta de índice K2:"},

        { "UnixConfigPanelAWTImpl.unixAccount", "Conta UNIX:"},
        { "UnixConfigPanelAWTImpl.unixGroup", "Grupo UNIX:"},

        { "UpgradeConfigPanelAWTImpl.upgradeTargetMachine", "Atualizar máquina de destino:"},
        { "UpgradeConfigPanelAWTImpl.upgradeTargetPort", "Atualizar porta de destino:"},
        { "UpgradeConfigPanelAWTImpl.upgradeParameters", "O programa de instalação irá gerar scripts de atualização para os parâmetros a seguir."},

        { "gatherInformation", "Reunindo informações"},

        { "ConfigureAction.configInstallation", "O assistente de instalação irá configurar agora a instalação do DocuShare"},


        { "ConfigureAction.applyInstallation", "Aplicando à instalação"},


        { "ConfigureAction.savingConfiguration", "Salvando a configuração"},


        { "ConfigureAction.reindexWithOK", "Para habilitar a pesquisa, reindexe o servidor do DocuShare após a conclusão de {0} [ok] "},

        { "ConfigureAction.reindexWithoutOK", "Para habilitar a pesquisa, reindexe o servidor do DocuShare após a conclusão de {0}"},


        { "ConfigureAction.installationMessage", "Mensagem de instalação do DocuShare"},


        { "ConfigureAction.failToConfig", "Falha do assistente de instalação ao definir a configuração específica do site"},


        { "installationError", "Erro de instalação do DocuShare"},


        { "DSInstallCleanupAction.finalCleanupFiles", "O assistente de instalação fará agora uma limpeza final dos arquivos temporários"},


        { "DSInstallCleanupAction.scanningDirectory", "Digitalizando o diretório {0}"},


        { "DSInstallCleanupAction.failToCleanup", "Falha do assistente de desinstalação ao fazer a limpeza final do arquivo"},


        { "DSInstallCleanupAction.uninstallError", "Erro de desinstalação do DocuShare"},


        { "DSInstallCleanupAction.uninstall", "Desinstalação do DocuShare"},


        { "IISConfigAction.startConfigIIS", "O assistente de instalação irá agora configurar o IIS"},

        { "IISConfigAction.configIIS", "Configurar IIS"},


        { "IISConfigAction.failedToConfigIIS", "Falha do assistente de instalação ao configurar o IIS"},


        { "JDBCConfigAction.configDatabaseInstallation", "O assistente de instalação irá configurar agora a instalação do banco de dados do DocuShare"},


        { "JDBCConfigAction.failToCreateConfigDirectory", "Falha ao criar o diretório de configuração"},


        { "JDBCConfigAction.unableToWriteTo", "Não foi possível gravar em {0}"},

        { "JDBCConfigAction.applyToInstallation", "Aplicando à instalação"},

        { "JDBCConfigAction.saveConfiguration", "Salvando a configuração"},

        { "JDBCConfigAction.testTargetDB", "Testar banco de dados de destino"},


        { "JDBCConfigAction.failToConnectTargetDB", "Falha ao conectar ao banco de dados de destino"},


        { "JDBCConfigAction.targetDBIsNotSupport", "O banco de dados de destino {0} não é compatível"},


        { "JDBCConfigAction.targetDBIsNotSupportUpgrade", "O banco de dados de destino {0} não é compatível e deve ser atualizado para a versão mais recente"},

        { "JDBCConfigAction.targetDBShouldUpgrade", "O banco de dados de destino {0} deve ser atualizado para a versão mais recente"},


        { "JDBCConfigAction.installationInformation", "Informações sobre a instalação do DocuShare"},

        { "JDBCConfigAction.failDBPreConfig", "Falha do assistente de instalação ao pré-configurar o banco de dados"},

        { "JDBCConfigAction.failDBPreConfigException", "Falha na pré-configuração do banco de dados"},

        { "MSDEInstallAction.installMSDE", "O assistente de instalação instalará agora o MSDE do banco de dados de destino do DocuShare"},

        { "MSDEInstallAction.startMSDEInstaller", "Iniciando o instalador do MSDE/instalador de atualização – aguardando conclusão"},


        { "MSDEInstallAction.notADirectory", "{0} existe e não é um diretório"},


        { "MSDEInstallAction.failedToCreate", "Falha ao criar {0}"},

        { "MSDEInstallAction.failedToFindMSDEInstaller", "Falha do assistente de instalação em localizar o subinstalador do MSDE. Consulte o guia de instalação"},

        { "MSDEInstallAction.failedToFindMSDE2KInstaller", "Falha em localizar o pacote do assistente de instalação do MSDE 2000"},


        { "MSDEInstallAction.failedToInstallTargetDB", "Falha do assistente de instalação ao instalar o banco de dados de destino"},


        { "MSDEInstallAction.failedToInstallTargetDBException", "Falha ao conectar para instalar o MSDE do banco de dados de destino"},


        { "MSDEInstallAction.startingMSDE", "Iniciando o MSDE"},

        { "MSDEInstallAction.updateSAPassword", "Atualize a senha SA, se necessário"},


        { "MSDEUninstallAction.uninstallMSDE", "O assistente de instalação irá agora desinstalar o MSDE"},


        { "SQLExpressInstallAction.failedToCreate", "Falha ao criar {0}"},

        { "SQLExpressInstallAction.failedToFindSQLExpressInstaller", "Falha do assistente de instalação em localizar o subinstalador do SQLExpress. Consulte o guia de instalação"},


        { "SQLExpressInstallAction.failedToInstallTargetDB", "Falha do assistente de instalação ao instalar o banco de dados de destino"},


        { "SQLExpressInstallAction.failedToInstallTargetDBException", "Falha ao conectar para instalar o SQLExpress do banco de dados de destino"},


        { "SQLExpressInstallAction.installSQLExpress", "O assistente de instalação irá instalar agora o SQLExpress do banco de dados de destino do DocuShare"},


        { "SQLExpressInstallAction.notADirectory", "{0} existe e não é um diretório"},

        { "SQLExpressInstallAction.startSQLExpressInstaller", "Iniciando o instalador do SQLExpress/instalador de atualização – aguardando conclusão"},


        { "SQLExpressInstallAction.startingSQLExpress", "Iniciando o SQLExpress"},


        { "SQLExpressInstallAction.updateSAPassword", "Atualize a senha SA, se necessário"},


        { "PGSQLInstallAction.failedToCreate", "Falha ao criar {0}"},

        { "PGSQLInstallAction.failedToFindPGSQLInstaller", "Falha do assistente de instalação em localizar o subinstalador do PostgreSQL. Consulte o guia de instalação"},


        { "PGSQLInstallAction.failedToInstallTargetDB", "Falha do assistente de instalação ao instalar o banco de dados de destino"},


        { "PGSQLInstallAction.failedToInstallTargetDBException", "Falha ao conectar para instalar o PostgreSQL do banco de dados de destino"},


        { "PGSQLInstallAction.installPGSQL", "O assistente de instalação instalará agora o PostgreSQL do banco de dados de destino do DocuShare"},


        { "PGSQLInstallAction.notADirectory", "{0} existe e não é um diretório"},

        { "PGSQLInstallAction.startPGSQLInstaller", "Iniciando o instalador do PostgreSQL/instalador de atualização – aguardando conclusão"},


        { "PGSQLInstallAction.startingPGSQL", "Iniciando o PostgreSQL"},


        { "PGSQLInstallAction.updateSAPassword", "Atualize a senha SA, se necessário"},


        { "NukeInstallAction.finalCleanup", "O assistente de desinstalação fará agora uma limpeza final do arquivo"},


        { "NukeInstallAction.scanDirectory", "Digitalizando o diretório {0}"},


        { "uninstallationError", "Erro de desinstalação do DocuShare"},


        { "PostDatabaseAction.performPostDBConfig", "O assistente de instalação realizará agora a pós-configuração do banco de dados"},


        { "PostDatabaseAction.applyToInstallation", "Aplicando à instalação"},


        { "PostDatabaseAction.savingConfigration", "Salvando a configuração"},


        { "UnconfigureAction.configDocushareUninstall", "O assistente de instalação irá configurar agora a desinstalação do DocuShare"},


        { "UnconfigureAction.removeWinService", "Remova o Windows Service, se necessário"},


        { "UnconfigureAction.removeIISConfig", "Remova a configuração IIS, se necessário"},


        { "UnconfigureAction.cycleIIS", "Processe o IIS para confirmar as alterações"},


        { "UnconfigureAction.updateSystemRegistry", "Atualize o Registro do sistema"},


        { "UnconfigureAction.failToConfigSite", "Falha do assistente de instalação ao definir a configuração específica do site"},


        { "CheckDSRunning.runningCheck", "Verificação de execução do DocuShare"},


        { "CheckDSRunning.checkIfRunning", "O assistente de instalação verificará agora se o DocuShare está em execução"},


        { "CheckDSRunning.docushareRunning", "O DocuShare parece estar em execução. Desligue antes de desinstalar"},


        { "CheckDSRunning.docushareRunningException", "DocuShare em execução"},


        { "DSMSDE2KAction.analyzDBParameter", "Analisando parâmetros de instalação do banco de dados"},

        { "DSMSDE2KAction.configTargetDB", "O assistente de instalação irá configurar agora o banco de dados de destino do DocuShare"},


        { "DSMSDE2KAction.installMSDE2K", "Instalando o MSDE 2000"},


        { "DSMSDE2KAction.applyMSDE2KSP3", "Aplicando o MSDE 2000 Service Pack 3"},


        { "DSMSDE2KAction.checkReboot", "Verificando na reinicialização "},


        { "DSMSDE2KAction.updateSAPassword", "Atualizando senha SA"},


        { "DSMSDE2KAction.failToLoadMSDE", "Falha ao carregar o arquivo de controle de instalação do MSDE"},


        { "DSMSDE2KAction.caughtException", "exceção geral obtida"},


        { "DSUpgradeChecks.fileStatusCheck", "Atualizar verificação de status do arquivo"},


        { "DSUpgradeChecks.verifyDocushareStructure", "O assistente de instalação verificará agora a estrutura de arquivos atual do DocuShare"},


        { "DatabaseAction.findCorrectSchema", "Localizando o esquema correto"},

        { "DatabaseAction.configTargetDB", "O assistente de instalação irá configurar agora o banco de dados de destino do DocuShare"},


        { "DatabaseAction.notSupportOracle8", "O DocuShare não é compatível com Oracle 8"},


        { "DatabaseAction.failToSchema", "falha no esquema"},


        { "DatabaseAction.upgradeTargetDB", "Atualizando banco de dados de destino do DocuShare"},


        { "DatabaseAction.createTablespace", "Criando um espaço para tabela no banco de dados de destino do DocuShare"},


        { "DatabaseAction.failCreateTablespace", "Falha do assistente de instalação ao criar espaço para tabela para {0}"},


        { "DatabaseAction.failChangeOwner", "Falha do assistente de instalação ao alterar o proprietário do espaço para tabela para o SQLServer"},


        { "DatabaseAction.failGranted", "Falha do assistente de instalação ao conceder privilégio para {0}"},


        { "DatabaseAction.notDefineSize", "O assistente de instalação não tem um tamanho de banco de dados definido para o Oracle"},


        { "DatabaseAction.failIndexspace", "Falha do assistente de instalação ao criar espaço de índice para o Oracle"},

        { "DatabaseAction.failGrantConnect", "Falha ao conceder conexão a {0} para {1}"},

        { "DatabaseAction.foundDataRemoveYN",
          "O assistente de instalação localizou os dados existentes do DocuShare no banco de dados.\nRemover [Sim/" +
          "Não]? " },

        { "DatabaseAction.foundDataRemove",
          "O assistente de instalação localizou os dados existentes do DocuShare no banco de dados.\nRemover?" },       { "installationWizard", "Assistente de instalação do DocuShare"},
        { "DatabaseAction.upgradingTargetDB", "Atualizando banco de dados de destino do DocuShare"},
        { "DatabaseAction.pleaseWaitUpgradeFinish", "A atualização do banco de dados pode demorar algumas horas, dependendo do tamanho do banco de dados... Por favor, aguarde a conclusão da atualização."},
        { "DatabaseAction.loadingSchema", "Carregando esquema no banco de dados"},
        { "DatabaseAction.updateAdminAccount", "Atualizando parâmetros da conta do admin"},
        { "DatabaseAction.failConnectAndRetry", "O assistente de instalação não conseguiu se conectar ao banco de dados.\nReúna os parâmetros do banco de dados e tente instalar novamente"},
        { "DatabaseAction.failConnectDB", "Falha ao conectar ao banco de dados de destino"},
        { "DatabaseAction.failConfigDB", "Falha do assistente de instalação ao configurar o banco de dados de destino"},
        { "DatabaseAction.installationInformation", "Informações sobre a instalação do DocuShare"},


        { "DralaAction.workflowDBUpgrade", "Atualização do banco de dados de fluxo de trabalho"},


        { "DralaAction.upgradeWorkflowDB", "O assistente de instalação atualizará o banco de dados de fluxo de trabalho"},


        { "SystemUpgradeAction.docushareNotRunning", "Verifique se o DocuShare não está em execução"},


        { "SystemUpgradeAction.nowInstalldocushare", "O assistente de instalação irá agora {0} o DocuShare atual"},


        { "SystemUpgradeAction.docushareRunningStopIt", "O DocuShare parece estar em execução. Desligue antes de {0}"},


        { "SystemUpgradeAction.docushareRunning", "DocuShare em execução"},


        { "SystemUpgradeAction.gatherConfigInformation", "Reunindo informações de configuração atuais"},


        { "SystemUpgradeAction.verifyStatus", "Verificar status de {0}"},


        { "SystemUpgradeAction.installVersionMismatch", "Incompatibilidade de versão de instalação do DocuShare "},


        { "SystemUpgradeAction.upgradeVersionMismatch", "Incompatibilidade de versão de atualização"},

        { "docushareInstall", "Instalação do DocuShare"},


        { "SystemUpgradeAction.onlyUpgradeVersions", "Este assistente de instalação só pode atualizar as versões 03.00.00, 03.00.01, 03.00.02, 03.01.00, 04.00.00, 04.00.01, 04.00.02, 04.01.00, 05.00.00, 05.00.01, 05.00.02, 05.00.03, 05.01.00, 06.00.00, 06.00.01, 06.00.02, 06.01.00, 06.01.01, 06.01.02, 06.03.00 e 06.05.00"},


        { "docushareUninstallation", "Desinstalação do DocuShare"},


        { "SystemUpgradeAction.backupFiles", "Fazer backup dos arquivos necessários"},


        { "SystemUpgradeAction.currentDBSize", "O tamanho do banco de dados atual de {0} (máximo {1}) pode causar problemas durante a etapa de atualização. Deseja continuar?"},


        { "SystemUpgradeAction.chooseNotUpgrade", "cliente decidiu não atualizar neste momento"},


        { "SystemUpgradeAction.chooseUpgradeToSP3", "Gostaria de atualizar o {0} para o SQLServerExpress?"},


        { "SystemUpgradeAction.sp3CauseRebootConfirm", "A instalação do SQLServerExpress pode causar a reinicialização da máquina. Você deverá reiniciar o assistente de instalação após a reinicialização. Deseja continuar?"},


        { "DestinationPanel.noSpaceInPath", "Não inclua espaços no caminho de instalação do DocuShare"},


        { "hostnameNotFQN", "O nome do host não é um nome totalmente qualificado; tente novamente"},


        { "hostnameConfirm", "Marca de confirmação do nome do host"},


        { "AdminCheckAction.failGetSecurityService", "Falha do assistente de instalação ao obter o serviço de segurança"},


        { "AdminCheckAction.failGetWinRegService", "Falha do assistente de instalação ao obter o serviço win32registry"},


        { "AdminCheckAction.failGetFileService", "Falha ao obter o serviço de arquivo"},


        { "AdminCheckAction.foundMSDEContinue", "O assistente de instalação localizou um arquivo de controle de instalação do MSDE 2000. Deseja continuar a instalação em {0}?;"},


        { "AdminCheckAction.continueNormalInstall", "O assistente de instalação continuará agora como uma instalação normal"},


        { "AdminCheckAction.continueMSDEInstall", "O assistente de instalação continuará agora a instalação do MSDE 2000"},

        { "systemPasswordNotConfirm", "A senha da Conta do sistema não foi confirmada; tente novamente"},


        { "passwordConfirmError", "Erro de confirmação de senha"},

        { "adminPasswordNotConfirm", "A senha da Conta do admin não foi confirmada; tente novamente"},

        { "CreateOracleDatabasePanel.tablespaceLocNotBlank", "O local do arquivo de espaço para tabela do banco de dados não pode ficar em branco"},


        { "CreateOracleDatabasePanel.fileCanNotBlank", "O local do arquivo temporário de espaço para tabela do banco de dados não pode ficar em branco"},


        { "CreateOracleDatabasePanel.dbConfirError", "Erro de configuração do banco de dados"},


        { "CreateOracleDatabasePanel.fileCanNotSame", "Os locais dos arquivos de banco de dados não podem ser os mesmos"},


        { "CreateOracleDatabasePanel.indexCanNotBlank", "O local do arquivo de espaço para índice do banco de dados não pode ficar em branco"},


        { "CreateOracleDatabasePanel.locOfFileAndSpace", "O local do arquivo e espaço temporário do banco de dados"},


        { "passwordNotConfirm", "A senha não foi confirmada; tente novamente"},


        { "DSAdminPanel.mustEnterAdminPassword", "É necessário inserir a senha do admin"},


        { "DSAdminPanel.mustEnterAdminEmail", "É necessário inserir o email do admin"},


        { "DSAdminPanel.passwordConfirmCheck", "Marca de confirmação de senha"},


        { "dataVerifyCheck", "Marca de verificação de dados"},


        { "DSAdminPanel.emailNotValid", "O endereço de email parece não ser válido; tente novamente"},


        { "DSAdminPanel.emailConfirmCheck", "Marca de confirmação de email"},


        { "DSDestinationPanel.installToFolder", "Clique em Avançar para instalar nesta pasta ou clique em Procurar para instalar em uma pasta diferente"},

        { "DSDestinationPanel.installToFolderBelow", "Clique em Avançar para instalar o software no diretório abaixo, ou clique em Procurar para selecionar um diretório diferente."},

        { "DSDestinationPanel.driveRootDestinationErrorTitle", "Diretório de destino"},

        { "DSDestinationPanel.driveRootDestinationErrorMsg", "O DocuShare não pode ser instalado no diretório raiz. Especifique outro diretório."},

        { "DSDestinationPanel.selectDocushare3Home", "Selecione o diretório home do DocuShare 3."},

        { "notIncludeSpace", "Não inclua espaços no caminho de instalação do DocuShare"},


        { "containsDocushare2x", "Este local contém uma instalação do DocuShare 2.x. Selecione outro diretório"},


        { "containsUpgradeOnlyInstall", "Este local contém uma instalação de atualização do DocuShare. Selecione outro diretório"},


        { "DSDestinationPanel.containsDocushareChooseUpgrade", "Este local contém uma instalação do DocuShare. Deseja atualizar?"},


        { "DSDestinationPanel.backupDBUpgradContinue", "Faça backup do banco de dados antes de atualizar o DocuShare [Continuar, Sair]"},


        { "backupDBUpgrad", "Faça backup do banco de dados antes de atualizar o DocuShare"},


        { "DSDestinationPanel.requestExitToBackupDB", "Cliente solicita sair para realizar um backup do banco de dados"},


        { "DSDestinationPanel.noScanAddScan", "Este local contém esta versão do DocuShare sem digitalização. Deseja adicionar uma digitalização?"},


        { "DSDestinationPanel.reinstallDocushareContinue", "Deseja reinstalar o DocuShare em {0}? [Continuar, Sair]"},


        { "DSDestinationPanel.reinstallDocushare", "Deseja reinstalar o DocuShare em {0}?"},


        { "requestExitToNotInstall", "Cliente solicita sair para não reinstalar"},


        { "locNotContainDocushare", "Este local não contém uma instalação do DocuShare. Selecione um diretório de instalação do DocuShare"},

        { "DSLangPacks.mustSelectToInstall", "É necessário selecionar um {0} para instalar ou cancelar o assistente de instalação"},

        { "EnvConfigPanel.tomcatPortInUse", "A porta de tomcat do {0} está em uso. Deseja continuar com esse valor?"},
        { "EnvConfigPanel.sunOnePortInUse", "A porta de fila de mensagens Sun ONE do {0} está em uso. Deseja continuar com esse valor?"},
        { "EnvConfigPanel.rmiPortInUse", "A porta de rmi do {0} está em uso. Deseja continuar com esse valor?"},
        { "EnvConfigPanel.bridgePortInUse", "A porta de bridge do {0} está em uso. Deseja continuar com esse valor?"},
        { "EnvConfigPanel.serverAdminPortInUse", "A porta de admin do servidor do {0} está em uso. Deseja continuar com esse valor?"},
        { "generateDocushareEnv", "O assistente de instalação gerará o ambiente do DocuShare usando os parâmetros a seguir."},
        { "EnvConfigPanel.licenseKeyValidation", "Validação de chave de licença – de entrada"},

        { "docushare22InstalledNoIISBridge", "O DocuShare 2.2 está instalado nesta máquina. Você deve instalar o DocuShare sem o bridge IIS. Deseja continuar com o bridge IIS?"},

        { "InitInstall.requireJVMHigher", "Esta instalação requer uma versão JVM {0} ou superior"},


        { "InitInstall.requireJVMHigherButLess", "Esta instalação requer uma versão JVM {0} ou superior, mas inferior a {1}"},

        { "K2ConfigPanel.adminPortInUse", "A porta do Admin K2 do {0} está em uso. Deseja continuar com esse valor?"},
        { "K2ConfigPanel.searchPortInUse", "A porta de Pesquisa K2 do {0} está em uso. Deseja continuar com esse valor?"},
        { "K2ConfigPanel.indexPortInUse", "A porta de Índice K2 do {0} está em uso. Deseja continuar com esse valor?"},

        { "LicenseKeyPanel.licenseValidationError", "Erro de validação de licença"},


        { "LicenseKeyPanel.licenseValidation", "Validação da licença"},


        { "LicenseKeyPanel.enterUserName", "Insira um nome de usuário."},


        { "LicenseKeyPanel.evaluationInstall", "Esta será uma instalação de AVALIAÇÃO"},

        { "LicenseKeyPanel.enterLicenseKey", "Insira a chave da licença"},
        { "LicenseKeyPanel.enterLicenseKeyInfor", "Insira as informações de nome da chave de licença"},
        { "LicenseKeyPanel.obtainLicenseKey", "Para obter uma chave para instalação, visite licensing.example/license"},
        { "LicenseKeyPanel.hostID", "ID do Host"},
        { "LicenseKeyPanel.licenseKey", "Chave de licença"},

        { "passwordNotContain", "A senha não pode conter"},


        { "mustProvideTablespace", "Você deve fornecer um nome de espaço para tabela; tente novamente"},


        { "mustProvideInstance", "Você deve fornecer um nome de instância, tente novamente"},


        { "needStrongPassword", "Tente uma senha mais forte. A senha forte deve:\n[1] Conter letras maiúsculas\n[2] Conter letras minúsculas \n[3] Conter números\n[4] Ter pelo menos oito caracteres de comprimento"},


        { "passwordStrengthError", "Erro de senha forte"},


        { "MSDEConfigPanel.dbExistsUseDifferent", "A instância do banco de dados selecionado já existe, use um nome de instância diferente"},


        { "MSDEConfigPanel.dbNotExist", "A instância do banco de dados selecionado não existe, use um nome de instância existente"},


        { "MSDEConfigPanel.dbInstallCauseReboot", "A instalação do SQLExpress pode causar a reinicialização da máquina. Você deverá reiniciar o assistente de instalação após a reinicialização. Deseja continuar?"},


        { "passwordCheckError", "Erro de verificação de senha"},


        { "tablespaceNameError", "Erro de nome de espaço para tabela"},

        { "MSDEConfigPanel.instanceConfirmError", "Erro de confirmação de instância"},

        { "OracleConfigPanel.sidCanNotBlank", "O local do arquivo SID do banco de dados não pode ficar em branco"},


        { "OracleConfigPanel.dbConfigError", "Erro de configuração do banco de dados"},


        { "UninstallConfigPanel.docushareUninstallError", "Erro de desinstalação do DocuShare"},


        { "UninstallConfigPanel.failToStatusUninstall", "O assistente de instalação não conseguiu o status de desinstalação"},


        { "verifyReinstallDocushare", "Verifique se deseja reinstalar DocuShare"},


        { "AccountAuthorityDialogConsoleImpl.accountAuthority", "Autoridade de criação de conta do DocuShare"},


        { "AccountAuthorityDialogConsoleImpl.whoCreateNewUser", "Selecione quem pode criar novas contas de usuário em seu site."},


        { "AccountAuthorityDialogConsoleImpl.groupAuthority", "Autoridade de criação de grupo do DocuShare"},


        { "AccountAuthorityDialogConsoleImpl.whoCreateNewGroup", "Selecione quem pode criar novas contas de grupo em seu site."},


        { "AccountAuthorityDialogConsoleImpl.defaultUserLevel", "Nível de usuário padrão do DocuShare"},


        { "AccountAuthorityDialogConsoleImpl.selectDefaultUserLevel", "Selecione o nível padrão do usuário atribuído às novas contas de usuário."},


        { "AdminCheckPanel.docushare50InstallerError", "Erro do instalador do DocuShare"},


        { "CDBrowserPanel.docushare30CDBrowser", "Navegador de CD do DocuShare 3.0"},


        { "docushareDefaultDateFormat", "Formato de data padrão do DocuShare"},


        { "DSDateFormatConsoleImpl.selectDefaultDateFormat", "Selecione o formato de data padrão."},


        { "systemUpgradeInstallFor", "Instalação de atualização do sistema para "},


        { "languagePackInstallFor", "Instalação do pacote de idiomas para"},

        { "targetDatabase", "Bancos de dados de destino"},

        { "IISCheckPanel.iisBridgeCheck", "Bridge de software de IIS do DocuShare – Verificação do IIS"},
        { "IISConfigPanel.webServerParameter", "Parâmetros do servidor da Web do DocuShare."},
        { "IISToolPanel.iisBridgeManageTool", "Ferramenta de gerenciamento de bridge de software IIS do DocuShare"},
        { "MSDEConfigPanel.setupMSDEDB", "Configurar o banco de dados MSDE"},
        { "SQLServerCreateDatabaseDialog.createMSSQLDB", "O assistente de instalação criará um banco de dados MSSQLServer usando os parâmetros a seguir."},
        { "UnixConfigPanel.unixAccountParameter", "Parâmetros da conta do UNIX do DocuShare."},
        { "UpdatePanelConsoleImpl.docushareUpdate", "Atualização do DocuShare "},
        { "UpdatePanelConsoleImpl.selectDocushareUpdate", "Selecione sua atualização do DocuShare"},
        { "UpdatePanelConsoleImpl.reinstallCurrentDocushare", "Reinstalar o DocuShare atual"},
        { "UpdatePanelConsoleImpl.leaveCurrentDocushareInstall", "Permitir que o DocuShare atual seja instalado"},
        { "UpdatePanelConsoleImpl.addScanViaFTP", "Adicionar Digitalização via FTP"},
        { "UpdatePanelConsoleImpl.backupDBBeforeUpdageYN", "Faça backup do banco de dados antes de atualizar o DocuShare [Continuar, Sair]"},
        { "UpdatePanelConsoleImpl.verifyReinstallYN", "Verifique se deseja reinstalar DocuShare [Continuar, Sair]"},
        { "UpdatePanelConsoleImpl.upgradeTo", "Atualizar para {0}"},
        { "UserAccessDialogConsoleImpl.userAccess", "Acesso do usuário do DocuShare"},
        { "UserAccessDialogConsoleImpl.selectUserAccess", "Selecione o acesso do usuário"},
        { "UserAccessPanel.defaultUserAccessLevel", "Nível de acesso do usuário padrão do DocuShare"},
        { "WebServerPanel.iisWebServerConfig", "Configuração do servidor da Web IIS"},
        { "WindowsServicePanel.winServiceConfig", "Configuração do Windows Service do DocuShare"},

        { "MSDEDatabasePanel.formInit", "MSDEDatabasePanel – da inicialização"},
        { "PatchInfoPanel.overwriteFile", "Substituir arquivos existentes"},
        { "PatchInfoPanel.backupFile", "Fazer backup dos arquivos existentes"},
        { "PatchInfoPanel.winServicesParameter", "Parâmetros do Windows Service do DocuShare"},
        { "MSDEDatabasePanel.dbConfigScreen", "Parâmetros de configuração do banco de dados"},
        { "PatchInfoPanel.formInit", "PatchInfoPanel – da inicialização"},
        { "PatchInfoPanel.langPackFileAttr", "Atributos do arquivo de pacote de idiomas do DocuShare"},

        { "CreateOracleDatabasePanelConsoleImpl.initDBSize", "Insira o tamanho do banco de dados inicial (pequeno, médio, grande):"},
        { "CreateOracleDatabasePanelConsoleImpl.adminPasswordNotConfirm", "A senha do admin do banco de dados não foi confirmada, tente novamente"},
        { "CreateOracleDatabasePanelConsoleImpl.systemAccountDialog", "Diálogo de configuração de conta do sistema"},
        { "CreateOracleDatabasePanelConsoleImpl.enterAdminUser", "Insira o usuário admin do banco de dados:"},
        { "CreateOracleDatabasePanelConsoleImpl.enterAdminUserPassword", "Insira a senha do usuário admin do banco de dados:"},
        { "CreateOracleDatabasePanelConsoleImpl.confirmAdminPassword", "Confirme a senha do usuário admin do banco de dados:"},
        { "CreateOracleDatabasePanelConsoleImpl.enterFileLocation", "Insira o local do arquivo do banco de dados:"},
        { "CreateOracleDatabasePanelConsoleImpl.enterIndexLocation", "Insira o local do índice do banco de dados:"},
        { "CreateOracleDatabasePanelConsoleImpl.enterTempLocation", "Insira o local temporário do banco de dados:"},
        { "CreateOracleDatabasePanelConsoleImpl.fileLocCanNotBlank", "O local do arquivo de banco de dados não pode ficar em branco; tente novamente"},
        { "CreateOracleDatabasePanelConsoleImpl.tempLocCanNotBlank", "O local do arquivo temporário de banco de dados não pode ficar em branco; tente novamente"},
        { "CreateOracleDatabasePanelConsoleImpl.fileLocCanNotSame", "Os locais dos arquivos de banco de dados não podem ser os mesmos; tente novamente"},
        { "CreateOracleDatabasePanelConsoleImpl.indexSpaceLocCanNotBlank", "O local do arquivo de espaço para índice do banco de dados não pode ficar em branco; tente novamente"},

        { "mysqlDB", "MySQL"},
        { "mysqlLabel", "MySQL:"},
        { "MySQLConfigDialogAWTImpl.mysqlConfigScreen", "Parâmetros de configuração MySQL"},
        { "MySQLConfigDialogConsoleImpl.mysqlConfigDialog", "Diálogo de configuração do MySQL"},
        { "MySQLConfigDialogConsoleImpl.enterDBUser", "Insira o usuário do banco de dados"},
        { "MySQLConfigDialogConsoleImpl.dbUserForDocushare", "Usuário de banco de dados para DocuShare"},
        { "MySQLConfigDialogConsoleImpl.enterDBUserPassword", "Insira a senha do usuário do banco de dados"},
        { "MySQLConfigDialogConsoleImpl.confirmDBUserPassword", "Confirme a senha do usuário do banco de dados"},
        { "MySQLConfigDialogConsoleImpl.enterDBHost", "Insira o host do banco de dados"},
        { "MySQLConfigDialogConsoleImpl.docushareHost", "Host do banco de dados do DocuShare"},
        { "MySQLConfigDialogConsoleImpl.enterDBPortNumber", "Insira o número da porta do banco de dados"},
        { "MySQLConfigDialogConsoleImpl.dbPortNumber", "Número da porta do banco de dados do DocuShare"},
        { "MySQLConfigDialogConsoleImpl.enterDBName", "Insira o nome do banco de dados para DocuShare"},
        { "MySQLConfigDialogConsoleImpl.dbTablespace", "Espaço para tabela do banco de dados do DocuShare"},
        { "MySQLConfigDialogConsoleImpl.autoCreateDBYN", "Você gostaria que o assistente de instalação criasse o banco de dados? [Não/Sim]"},
        { "MySQLConfigDialogConsoleImpl.dbPasswordNorConfirm", "A senha do banco de dados não foi confirmada; tente novamente"},
        { "MySQLConfigDialogConsoleImpl.mustProvideDBName", "Você deve fornecer um nome de banco de dados; tente novamente"},
        { "MySQLConfigDialogAWTImpl.existingDBUser", "Usuário do banco de dados existente:"},
        { "MySQLConfigDialogAWTImpl.makeSureGrantExample", "Verifique se o usuário admin tem o privilégio GRANT no servidor MySQL. Por exemplo,"},
        { "MySQLConfigDialogAWTImpl.makeSureGrant", "Irá verificar se o usuário raiz tem privilégio GRANT suficiente"},
        { "MySQLConfigDialogAWTImpl.grantPrivilege", "Privilégio Grant"},
        { "MySQLConfigDialogAWTImpl.newDBUser", "Novo usuário do banco de dados:"},



        { "confirmDatabasePassword", "Confirmar senha do banco de dados:"},

        { "close", "Fechar"},
        { "ok", "OK"},
        { "continue", "Continuar"},
        { "exit", "Sair"},

        { "IISAdminCheckPanel.description", "Bridge de software de IIS do DocuShare – Verificação do admin"},

        { "IISCheckPanel.description", "Bridge de software de IIS do DocuShare – Verificação do IIS"},

        { "IISToolPanel.description", "Ferramenta de gerenciamento de bridge de software IIS do DocuShare"},

        { "IISAdminCheckPanel.description", "Erro do instalador do DocuShare"},
        { "IISSoftwareBridge", "Bridge de software IIS do DocuShare"},

        { "coreServer", "Servidor principal"},
        { "scanServer", "Servidor de digitalização"},


        { "MSDEConfigPanelAWTImpl.installSQLExpress", "Instalar o SQLExpress"},
        { "MSDEConfigPanelAWTImpl.installSQLExpressLabel", "Instalar o SQLExpress:"},

        { "PostgresConfigPanelAWTImpl.installDatabase", "Instalar o banco de dados"},

        { "DSInstallEULADialog.description", "Leia o seguinte contrato de licença cuidadosamente."},
        { "DSInstallEULADialog.agreeEULA", "Eu aceito os termos do contrato de licença."},
        { "DSInstallEULADialog.disagreeEULA", "Eu não aceito os termos do contrato de licença."},
        { "DSInstallReleaseNoteDialog.description", "Leia as informações abaixo."},
        { "DSInstallEULADialogConsoleImpl.EULAQuestion", "Você aceita os termos do contrato de licença?"},
        { "DSInstallEULADialogConsoleImpl.yes", "Sim"},
        { "DSInstallEULADialogConsoleImpl.no", "Não"},

        { "PostgresConfigPanelAWTImpl.passwordError", "Erro de senha"},
        { "PostgresConfigPanelAWTImpl.passwordEmpty", "Não é permitido senha em branco para usuário do banco de dados PostgreSQL e conta do sistema; forneça uma senha e tente novamente."},
        { "DSDestinationPanel5.renameUninst", "O instalador do DocuShare não pôde ser renomeado {0} para {1} por causa do bloqueio de arquivo. Renomeie-o antes de executar o instalador do DocuShare."},

        { "eFormsInstall.Title", "Instalação de formulários eletrônicos do DocuShare"},
        { "eFormsInstall.ErrorEncountered", "O instalador de formulários eletrônicos do DocuShare encontrou um erro."},
        { "eFormsInstall.CheckLogFile", "Verifique os detalhes em {0}."},

        { "Message.MissingFile", "Os arquivos necessários {0} para esta instalação estão ausentes. Baixe-os do site da Microsoft e instale-os no diretório {1}."},

        { "DOTNET.Required", "Para instalar este aplicativo, é necessário primeiro instalar o Microsoft .NET Framework versão {0} ou superior."},

        {"DSInstallWelcomeDialogAWTImpl.OS2003NotSupport", "A versão atual do DocuShare não oferece suporte ao sistema operacional Windows 2003. Para obter atualizações, é necessário migrar o DocuShare existente para Windows 2008, 2012 ou posterior; depois, atualize-o. Clique em Cancelar para sair do instalador."},
        {"DSInstallWelcomeDialogAWTImpl.OS64bitOnly", "A versão atual do DocuShare não oferece suporte a sistemas operacionais de 32 bits. Para obter atualizações, é necessário migrar o DocuShare existente para um SO 64 bits; depois, atualize-o. Clique em Cancelar para sair do instalador."},
        {"SystemUpgradeAction.needDS661R2Above", "A versão atual do DocuShare oferece suporte apenas a atualizações do DocuShare versões 6.6.1 R2, 6.6.1 Atualização 2 e 6.6.1 Atualização 3. Atualize a versão atual para 6.6.1 R2, ou instale 6.6.1 Atualização 2 ou 6.6.1 Atualização 3. Clique em Sair para sair do instalador."},
        };

    public Object[][] getContents()
    {
      return contents;
    }
}
