/*
 * Holds the shared names used across modules: module and service names, configuration and log file
 * names, logging categories, system-property keys, status labels, scan and database type codes,
 * and install paths. Most entries are literal compile-time constants, so the compiler copies their
 * values into any class that uses them, and changing one means recompiling those classes too. The
 * install paths are the exception: they are computed once, when the class is initialized, from a
 * system property. No methods exist, and the private constructor means the class only serves as a
 * namespace for its static fields.
 */
package com.cymelia.docushare.impl;

import java.io.File;
import java.io.Serializable;

/**
  * Static constants common to multiple modules.  
  */
public class DSMainConstants implements Serializable {
	
	/**
	 * The OS name strings have integer counterparts in the group below with the same prefix and an
	 * _INT suffix; nothing in this class maps one form to the other, so callers must keep the
	 * pairs in step.
	 */
	public final static String OS_SOLARIS = "Solaris";
	public final static String OS_LINUX = "Linux";
	public final static String OS_WINDOWS = "Windows";
	public final static String OS_UNKNOWN = "Unknown";
    /**
     * Vendor markers are lower-case, so a caller that matches them against a JVM vendor string has
     * to normalize case itself.
     */
    public final static String JVM_VENDOR_SUN = "sun";
    public final static String JVM_VENDOR_IBM = "ibm";

	/**
	 * The codes 1 to 3 are contiguous, but the unknown code is 9, so a range test over 1..3 does
	 * not include it.
	 */
	public final static int OS_SOLARIS_INT = 1;
	public final static int OS_LINUX_INT = 2;
	public final static int OS_WINDOWS_INT = 3;
	public final static int OS_UNKNOWN_INT = 9;

	public static final String PASSWORD = "123";
	/**
	 * The style keys and display names pair up by suffix; for the first style the key and the
	 * display name are the same text, while for the second they differ ("CPX" vs "DocuShare CPX").
	 */
	public final static String AMBER_STYLE_DS = "DocuShare";	// DocuShare
	public final static String AMBER_STYLE_CPX = "CPX";	// DocuShare CPX
	public final static String AMBER_STYLE_IMAGESTORE = "ImageStore"; // ImageStore
	public final static String AMBER_STYLE_NAME_DS = "DocuShare";
	public final static String AMBER_STYLE_NAME_CPX = "DocuShare CPX";
	public final static String AMBER_STYLE_NAME_IMAGESTORE = "ImageStore";

	/**
	 * These are the lifecycle and access labels, compared as exact strings; "Unknown" is the same
	 * text as OS_UNKNOWN, so string equality alone cannot tell which set a value came from.
	 */
	public final static String UNKNOWN = "Unknown";
	public final static String NOT_MONITORED = "Not Monitored";
	public final static String EXTERNAL_STARTED = "Started External";
	public final static String NOT_RUNNING = "Not Running";
	public final static String BOOTING = "Booting";
	public final static String INITIALIZED = "Initialized";
	public final static String STARTING = "Starting";
	public final static String RUNNING = "Running";
	/**
	 * Unlike the neighbouring labels this one has no space ("UpdateConfig"), which matters for any
	 * case- or space-sensitive comparison.
	 */
	public final static String UPDATE_CONFIG = "UpdateConfig";
	public final static String FAILED_ON_START = "Failed to start";
	public final static String STOPPING = "Stopping";
    public final static String KILL = "Kill";
	/**
	 * The access modes are single tokens without spaces, unlike most status labels above.
	 */
	public final static String READ_WRITE = "ReadWrite";
	public final static String READ_ONLY = "ReadOnly";
	public final static String ADMIN = "Admin";

	public final static String ADMIN_CONFIG = "AdminSettings.xml";
	public final static String ADMIN_LOG = "Admin.log";
	
	public final static String AMBER = "Amber";
	public final static String AMBER_CONFIG = "amber.properties";

	public final static String AMBER_UTIL_API = "AmberUtilAPI";
	public final static String AMBER_SERVLET_API = "amber.servlet.api";

	/**
	 * Most module groups follow the same shape: a short module name, a config file name, a log
	 * file name, a dotted log category, and a dotted system-property key that is distinct from the
	 * file name.
	 */
	public final static String DIRECTORY = "directory";
	public final static String DIRECTORY_ADMIN = "directoryServiceAdminFactory";
	public final static String DIRECTORY_LOG = "Directory.log";
	/**
	 * Log categories are dotted package-style names, so a logger configured for a parent prefix
	 * also covers them.
	 */
	public final static String DIRECTORY_LOG_CATEGORY = "com.cymelia.docushare.directory";
	public final static String DIRECTORY_CONFIG_COMMON = "DirectoryConfigCommon.xml";
	public final static String DIRECTORY_CONFIG_LDAP = "DirectoryConfigLDAP.xml";
	/**
	 * The common and LDAP settings each get both a file name and a property key, so the two files
	 * can be located separately.
	 */
	public final static String DIRECTORY_CONFIG_COMMON_KEY = "com.cymelia.docushare.directory.impl.config.common";
	public final static String DIRECTORY_CONFIG_LDAP_KEY = "com.cymelia.docushare.directory.impl.config.ldap";

	public final static String CONVERSION = "conversion";
	public final static String CONVERSION_CONFIG = "Converters.xml";
	public final static String CONVERSION_LOG = "Converters.log";
	public final static String CONVERSION_LOG_CATEGORY = "com.cymelia.docushare.conversion";
	public final static String CONVERSION_CONFIG_KEY = "com.cymelia.docushare.conversion.config";
	/**
	 * Conversion has separate keys for config and log locations, while the directory group above
	 * has config keys only.
	 */
	public final static String CONVERSION_LOG_KEY = "com.cymelia.docushare.conversion.log";

	public final static String THUMBNAIL = "thumbnail";
	/**
	 * The thumbnail group has a property file but no log or key constants.
	 */
	public final static String THUMBNAIL_PROPERTY_FILE = "ThumbnailProperties.xml";

	public final static String FINDER = "finder";
	public final static String FINDER_CONFIG = "finder.xml";
	public final static String FINDER_LOG = "finder.log";
	public final static String FINDER_LOG_CATEGORY = "com.cymelia.docushare.finder";
	public final static String FINDER_CONFIG_KEY = "com.cymelia.docushare.finder.config";
    
	/**
	 * These names pair a short identifier with an XML config name; the class-icon set comes in
	 * normal and large variants with separate files.
	 */
	public final static String ADMIN_MENU="adminmenu";
	public final static String CLASSICONS="classicons";
	public final static String LARGE_CLASSICONS="large_classicons";
	public final static String CLASSICONS_CONFIG="ClassIcons.xml";
	public final static String LARGE_CLASSICONS_CONFIG="LargeClassIcons.xml";
	public final static String MIMETYPES="mimetypes";
	public final static String MIMETYPES_CONFIG="MimeTypes.xml";
		/**
		 * This identifier starts with a capital letter, unlike the lower-case identifiers around
		 * it, so case-sensitive lookups must use it exactly as written.
		 */
		public final static String CLASSCOMMANDS="ClassCommands";
	public final static String CLASSCOMMANDS_CONFIG="ClassCommands.xml";
	
	public final static String GRIFFIN = "griffin";

	public final static String RMIREGISTRY = "rmiserver";

	public final static String DEFAULT_MARKET_STRING = "XRX";

	public final static String IMQ = "imq";

	public final static String TOMCAT = "tomcat";

	public final static String AUTH = "auth";
	public final static String AUTH_LOG = "Auth.log";
    public final static String AUTH_CONFIG_COMMON = "AuthConfigCommon.xml";
	public final static String AUTH_CONFIG_COMMON_KEY = "com.cymelia.docushare.auth.impl.config.common";
	/**
	 * The log category ends in "authentication" while the config key uses "auth", so the two are
	 * not built from one prefix.
	 */
	public final static String AUTH_LOG_CATEGORY = "com.cymelia.docushare.authentication";

	public final static String DATABASE_JDBC = "Database_JDBC";
    /**
     * The JDBC settings are a .properties file, while several other modules use XML configs; the
     * suffix tells the loader which format to expect.
     */
    public final static String DATABASE_JDBC_CONFIG = "JDBCPropertyBean.properties";
	public final static String DATABASE_JDBC_LOG = "Database.log";

	public final static String NX_INDEX_SERVICE = "NXIndexService";
    public final static String NX_INDEX_CONFIG = "CPXIndexConfigBean.xml";
	
	public final static String INGESTER_SERVICE = "IngesterService";
	public final static String INGESTER_CONFIG = "IngesterService.xml";
	/**
	 * The ingester has one service config and two more XML files; the localized entry is only a
	 * prefix, to be completed by the caller.
	 */
	public final static String INGESTER_TEMPLATE_CONFIG = "IngesterTemplates.xml";
	public final static String INGESTER_BINDINGS_CONFIG = "IngesterBindings.xml";
	public final static String INGESTER_LOCALIZED_PREFIX = "IngesterLocalized";
	
	public final static String BACKGROUND_JOB_SERVICE = "DSBackgroundJobService";
    public final static String BACKGROUND_JOB_CONFIG = "BackgroundJobConfigBean.properties";

	public final static String AUTOCLASSIFY_SERVICE = "AutoClassifyService";

	public final static String DSSERVER = "DSServer";
	public final static String DSSERVER_CONFIG = "DSServerProperties.properties";

	public final static String DSSERVER_LOG = "DSServer.log";

	public final static String CONTENTSTORE = "ContentStore";
	public final static String CONTENTSTORE_CONFIG = "ContentStore.properties";
	public final static String CONTENTSTORE_LOG = "ContentStore.log";

    public final static String CONTENT_EXPORTER_CONFIG = "DSContentExporter.xml";
    public final static String CONTENT_EXPORTER = "DSContentExporter";
	
	/**
	 * The archive service name is lower-case, unlike the capitalized service names around it.
	 */
	public final static String ARCHIVE_SERVICE = "dsarchive";
	public final static String ARCHIVE_SERVICE_CONFIG = "ArchiveServer.properties";
	public final static String ARCHIVE_SERVICE_LOG = "ArchiveServer.log";

	public final static String NOTIFICATION = "Notification";
	public final static String NOTIFICATION_CONFIG = "Notification.properties";
	public final static String NOTIFICATION_LOG = "Notification.log";

	public final static String SUBSCRIPTION = "Subscription";
	/**
	 * The directory name sits apart from the subscription property and log files and is not
	 * combined with them here.
	 */
	public final static String SUBSCRIPTION_WORKFLOW_DIR = "SubscriptionWorkflow";
	public final static String SUBSCRIPTION_CONFIG = "Subscription.properties";
	public final static String SUBSCRIPTION_LOG = "Subscription.log";

	public final static String MAILAGENT = "mailagent";
	public final static String MAILAGENT_CONFIG = "mailagent.properties";
	/**
	 * The secure-mail settings use their own file beside the mail-agent config; both are plain
	 * .properties names.
	 */
	public final static String SECUREMAIL_CONFIG = "securemail.properties";
	public final static String MAILAGENT_LOG = "mailagent.log";

	public final static String COMMON = "Common";
	public final static String COMMON_CONFIG = "DSCommon.properties";

	public final static String MONITOR = "monitor";
	public final static String MONITOR_CONFIG = "Monitor.xml";
	public final static String MONITOR_LOG = "Monitor.log";
	public final static String MONITOR_LOG_CATEGORY = "com.cymelia.docushare.monitor";
	/**
	 * The monitor group adds a third key, a "force" variant of the config key, beside the config
	 * and log keys.
	 */
	public final static String MONITOR_CONFIG_KEY = "com.cymelia.docushare.monitor.config";
	public final static String MONITOR_LOG_KEY = "com.cymelia.docushare.monitor.log";
	public final static String MONITOR_CONFIG_FORCE_KEY = "com.cymelia.docushare.monitor.config.force";

	public final static String LICENSE = "license";
	public final static String LICENSE_CONFIG = "LicenseKey.properties";

	/**
	 * This key holds the same text as the literal that the install-path constants below read;
	 * those paths do not refer to this constant, so renaming it would not move them.
	 */
	public final static String DOCUSHARE_HOME_KEY = "com.cymelia.docushare.install";
	public final static String DOCUSHARE_REAL_CONTEXT_PATH_KEY = "com.cymelia.docushare.realcontextpath";
	public final static String DOCUSHARE_CONFIG_KEY = "com.cymelia.docushare.config";
	public final static String DOCUSHARE_LOG_KEY = "com.cymelia.docushare.log";
	public final static String DOCUSHARE_EXT_KEY = "com.cymelia.docushare.extension";
	public final static String DOCUSHARE_SUB_KEY = "com.cymelia.docushare.subscription";
	/**
	 * CONFIG_DIR and LOG_DIR are bare directory names, not full paths; callers join them to a root
	 * themselves.
	 */
	public final static String CONFIG_DIR = "config";
	public final static String LOCALESETTINGS = "LocaleSettings";
	public final static String LOCALESETTINGS_CONFIG = "LocaleSettings.xml";

	public final static String LOG_DIR = "logs";
	public final static String LOG4J_CONFIG = "log4j.config";
	/**
	 * Names the File property of an appender called "R" in a log4j configuration; it only has an
	 * effect if that appender exists under that name.
	 */
	public final static String LOG4J_APPENDER_PROP = "log4j.appender.R.File";

	public final static String SERVICELOCATOR_FILE = "ServicesConfig.xml";
	/**
	 * The key lets a system property override where the service-locator file is looked up;
	 * SERVICELOCATOR_FILE holds the file name used otherwise.
	 */
	public final static String SERVICELOCATOR_FILE_KEY = "com.cymelia.docushare.config.servicelocator.file";
	
	/**
	 * The JDK and JRE paths below repeat this text as their own literal rather than using this
	 * constant, so changing it here does not move them.
	 */
	public final static String JDK_VERSION = "jdk1.5.0";
	/**
	 * Holds a fully qualified interface name as a string, to be loaded by name rather than
	 * referenced at compile time.
	 */
	public final static String SERVICELOCATOR_CLASS = "com.cymelia.docushare.config.IServiceLocatorDatastore";
	/**
	 * These paths are built once when the class is first loaded, from the
	 * com.cymelia.docushare.install system property read at that moment. If the property is unset,
	 * each path starts with the text "null". Setting the property later has no effect on these
	 * values.
	 */
	public static final String IMQ_DIR = System.getProperty("com.cymelia.docushare.install") + File.separator + "imq";
	public static final String IMQ_VARDIR = System.getProperty("com.cymelia.docushare.install") + File.separator +
			"imq" + File.separator + "var" + File.separator + "instances";
	public static final String IMQ_LIB_DIR = System.getProperty("com.cymelia.docushare.install") + File.separator +
			"imq" + File.separator + "lib";
	public static final String TOMCAT_DIR = System.getProperty("com.cymelia.docushare.install") + File.separator +
			"tomcat";
	public static final String TOMCAT_LIB_DIR = System.getProperty("com.cymelia.docushare.install") + File.separator +
			"tomcat" + File.separator + "lib";
	/**
	 * Unlike the other paths, this one does no concatenation, so if the property is unset it holds
	 * null itself, not text starting with "null".
	 */
	public static final String DOCUSHARE_DIR = System.getProperty("com.cymelia.docushare.install");
	public static final String DOCUSHARE_LIB_DIR = System.getProperty("com.cymelia.docushare.install") + File.separator +
			"lib";
	public static final String DOCUSHARE_EXT_DIR = System.getProperty("com.cymelia.docushare.install") + File.separator +
			"extension";
	/**
	 * Joins the install root with the same directory text as JDK_VERSION; the lib and jre paths
	 * below extend it one level at a time.
	 */
	public static final String JDK_DIR = System.getProperty("com.cymelia.docushare.install") + File.separator + "jdk1.5.0";
	public static final String JDK_LIB_DIR = System.getProperty("com.cymelia.docushare.install") + File.separator +
			"jdk1.5.0" + File.separator + "lib";
	public static final String JRE_DIR = System.getProperty("com.cymelia.docushare.install") + File.separator +
			"jdk1.5.0" + File.separator + "jre";
	/**
	 * Example: with the install property "/opt/ds" on a "/" separator, this yields
	 * "/opt/ds/jdk1.5.0/jre/lib".
	 */
	public static final String JRE_LIB_DIR = System.getProperty("com.cymelia.docushare.install") + File.separator +
			"jdk1.5.0" + File.separator + "jre" + File.separator + "lib";
	/**
	 * These three are relative names with no root; EXT_DIR has the same text as the last segment
	 * of DOCUSHARE_EXT_DIR.
	 */
	public static final String CONF_DIR = "conf";
	public static final String BIN_DIR = "bin";
	public static final String EXT_DIR = "extension";

	
	public final static String SEARCHSERVER = "SearchServer";
	public final static String SEARCHSERVER_CONFIG = "SearchServer.properties";
	public final static String RISER_FIX = "DatabaseIndex";
	public final static String SEARCHSERVER_LOG = "SearchServer.log";
	/**
	 * The search server has a log property key but no config key, unlike several other module
	 * groups.
	 */
	public final static String SEARCHSERVER_LOG_KEY = "com.cymelia.docushare.search.log";
	

	public final static String DSWEBSERVLET = "DSWebServlet";
	public final static String DSWEBSERVLET_CONFIG = "DSWebServlet.properties";
	public final static String DSWEBSERVLET_LOG = "DSWebServlet.log";


	public final static String WEBDAV = "webdav";
	public final static String WEBDAV_CONFIG = "WebDAV.properties";
	/**
	 * The WebDAV key and log category use a package prefix different from the other modules, so
	 * prefix-based logging setup for the other modules does not reach it.
	 */
	public final static String WEBDAV_CONFIG_KEY = "jp.co.beltelio.docushare.webdav.config";
	public final static String WEBDAV_LOG = "WebDAV.log";
	public final static String WEBDAV_LOG_CATEGORY = "jp.co.beltelio.docushare.webdav";

	public final static String DSWORKFLOWSERVER = "WorkflowServer";
	/**
	 * The workflow entries mix a short server name with dotted keys for config data and
	 * subscriptions.
	 */
	public final static String DSWORKFLOWSERVER_CONFIG_DATA = "com.cymelia.docushare.workflow.configdata";
	
	public final static String DSWORKFLOWMANAGER = "WorkflowManager";
	public final static String DSWORKFLOW = "com.cymelia.docushare.workflow.subscription";

	public final static String ROUTING = "Routing";
	public final static String ROUTING_CONFIG = "routing.properties";
	public final static String ROUTINGSLIPPROCESSOR = "RoutingSlipProcessor";
	public final static String PLUG_ROUTE = "DatabaseHash";
	
	public final static String AWM_SCAN= "scan";
	public final static String AWM_SCAN_CONFIG= "scan.properties";
	/**
	 * Each scan mode has a short token and a service name: "ftp" goes with "ftpscan" and "watcher"
	 * with "smbscan"; "both" and "none" have no service of their own.
	 */
	public final static String SCAN_FTP_STR = "ftp";
	public final static String SCAN_FTP_SERVICE = "ftpscan";
	public final static String SCAN_WATCHER_STR = "watcher";
	public final static String SCAN_WATCHER_SERVICE = "smbscan";
	public final static String SCAN_BOTH_STR = "both";
	public final static String SCAN_NONE_STR = "none";
	/**
	 * These display labels fill SCAN_TYPES below; the "Do not change" entry has no short token.
	 */
	public final static String SCAN_FTP_TYPE = "Scan via FTP";
	public final static String SCAN_WATCHER_TYPE = "Scan via Shared Folder";
	public final static String SCAN_BOTH_TYPE = "Scan via Shared Folder and FTP";
	public final static String SCAN_NONE_TYPE = "Scan Disabled";
	public final static String SCAN_DO_NOT_CHANGE_TYPE = "Do not change";	
	
	/**
	 * The array order is watcher, FTP, both, none, do-not-change, while SCAN_FTP is 0 and
	 * SCAN_WATCHER is 1, so an array index is not a scan code: index 0 gives the shared-folder
	 * label, but code 0 means FTP.
	 */
	public final static String[] SCAN_TYPES = { SCAN_WATCHER_TYPE, SCAN_FTP_TYPE, SCAN_BOTH_TYPE,
			SCAN_NONE_TYPE, SCAN_DO_NOT_CHANGE_TYPE};

	public final static int SCAN_FTP = 0;
	public final static int SCAN_WATCHER = 1;
	public final static int SCAN_BOTH = 2;
	public final static int SCAN_NONE = 3;
	/**
	 * The do-not-change code is 99, not the next value after 3, so it falls outside a 0..3 range
	 * check.
	 */
	public final static int SCAN_DONT_CHANGE = 99;
	
	public final static String ALLIANCE_SERVER = "alliance";
	public final static String SPARROW        = "Sparrow";
	public final static String INTERACT       = "Interact";
	public final static String DOCUSHARE_ROOT = "docushare" ;

	public final static String INTERACT_CONFIG = "Interact.xml";

	/**
	 * Each process-mode code has a string twin holding the same digits, for settings stored as
	 * text; unknown is -1 in both forms.
	 */
	public static final int IN_PROCESS_SERVER = 0;
	public static final String IN_PROCESS_SERVER_STR = "0";
	public static final int OUT_OF_PROCESS_SERVER = 1;
	public static final String OUT_OF_PROCESS_SERVER_STR = "1";
	public static final int UNKNOWN_PROCESS_SERVER = -1;
	public static final String UNKNOWN_PROCESS_SERVER_STR = "-1";

	public final static String INDEX_CYCLE = "DatabaseCycleCount";

	/**
	 * Each database type has an int code, a display string, and up to two driver class names; the
	 * codes 1 to 9 are distinct, with the unknown type at 6, between the MSDE and PostgreSQL
	 * codes.
	 */
	public final static int ORACLE_DB_TYPE = 1;
	public final static String ORACLE_DB_TYPE_STR = "Oracle";
	public final static String ORACLE_JDBC_CLASS = "com.cymelia.docushare.jdbc.oracle.OracleDriver";
	/**
	 * The _DRALA name is a second driver class kept beside the first one; for some types, such as
	 * PostgreSQL and MySQL below, both names are the same class.
	 */
	public final static String ORACLE_JDBC_CLASS_DRALA = "oracle.jdbc.driver.OracleDriver";
	public final static int ORACLE_8_DB_TYPE = 2;
	public final static String ORACLE_8_DB_TYPE_STR = "Oracle8";
	public final static int ORACLE_9_DB_TYPE = 3;
	public final static String ORACLE_9_DB_TYPE_STR = "Oracle9";
	public final static int SQLSERVER_DB_TYPE = 4;
	public final static String SQLSERVER_DB_TYPE_STR = "SQLServer";
	public final static int MSDE_DB_TYPE = 5;
	public final static String MSDE_DB_TYPE_STR = "MSDE";
	
	/**
	 * SQL Server has three driver class names (ONE, TWO, DRALA), more than any other type here.
	 */
	public final static String SQLSERVER_JDBC_CLASS_ONE = "com.inet.tds.TdsDriver";
	public final static String SQLSERVER_JDBC_CLASS_TWO = "com.cymelia.docushare.jdbc.sqlserver.SQLServerDriver";
	public final static String SQLSERVER_JDBC_CLASS_DRALA = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
	
	public final static int UNKNOWN_DB_TYPE = 6;
	/**
	 * This is the unknown-type display text; it is matched as an exact string, so it must be
	 * copied as written.
	 */
	public final static String UNKNOWN_DB_TYPE_STR = "UNKOWN";
	
	public final static String ROUTE_FAST = "Database.properties";

	public final static int POSTGRES_DB_TYPE = 7;
	public final static String POSTGRES_DB_TYPE_STR = "PostgreSQL";
	public final static String POSTGRES_JDBC_CLASS = "org.postgresql.Driver";
	public final static String POSTGRES_JDBC_CLASS_DRALA = "org.postgresql.Driver";
	
	public final static int DB2_DB_TYPE = 8;
	public final static String DB2_DB_TYPE_STR = "DB2";
	public final static String DB2_JDBC_CLASS = "com.cymelia.docushare.jdbc.db2.DB2Driver";
	public final static String DB2_JDBC_CLASS_DRALA = "com.ibm.db2.jcc.DB2Driver";
	
	public final static int MYSQL_DB_TYPE = 9;
	public final static String MYSQL_DB_TYPE_STR = "MySQL";
	public final static String MYSQL_JDBC_CLASS = "com.mysql.jdbc.Driver";
	public final static String MYSQL_JDBC_CLASS_DRALA = "com.mysql.jdbc.Driver";
	
	/**
	 * These pack-type prefixes are collected in PACK_TYPES below, in the same order.
	 */
	public final static String LANG_PACK = "ds_lang_pack";
	public final static String PATCH_PACK = "ds_patch";
	public final static String UPGRADE_PACK = "ds_upgrade";
	public final static String DOWNGRADE_PACK = "ds_downgrade";
	public final static String MAINTAINANCE_PACK = "ds_maintainance";
	public final static String WEB_UPGRADE_PACK = "ds_web_upgrade";
	public final static String LICENSE_PACK = "ds_license";
	
    /**
     * The unknown protocol marker is upper-case, while the real protocol names are lower-case.
     */
    public static final String HTTP_PROTOCOL_HTTP = "http";
	public static final String HTTP_PROTOCOL_HTTPS = "https";
	public static final String HTTP_PROTOCOL_UNKNOWN = "UNKNOWN";
	
	/**
	 * Both values are locale tags; the US tag has a region and the international one has only a
	 * language.
	 */
	public static final String DATE_FORMAT_US_ENGLISH = "en_US";
	public static final String DATE_FORMAT_INTER_ENGLISH = "en";
	
	public static final String[] PACK_TYPES = 
		{ 
			LANG_PACK, 
			PATCH_PACK, 
			UPGRADE_PACK, 
			DOWNGRADE_PACK,
			MAINTAINANCE_PACK,
			WEB_UPGRADE_PACK,
			LICENSE_PACK
		};

	/**
	 * The array lists only five display names: the Oracle 8/9, MySQL and unknown names are left
	 * out, and position does not match the int code (Oracle is index 0 but code 1).
	 */
	public static final String[] DATABASE_TYPES = 
		{ 
			ORACLE_DB_TYPE_STR, 
			SQLSERVER_DB_TYPE_STR, 
			MSDE_DB_TYPE_STR,
			POSTGRES_DB_TYPE_STR,
			DB2_DB_TYPE_STR
		};
    
    public static final int WEBDAV_LISTENER_ID=0;

	// Records Management Encasement
	public final static String DSRME="RecordsMgmt";
	public final static String DSRME_LOG="DSRME.log";
	public final static String DSRME_CONFIG="DSRMEConfig.properties";
	public final static String DSRME_CONFIG_KEY = "com.cymelia.docushare.recordsmgmt.impl.config";
	public final static String DSRME_LOG_CATEGORY="com.cymelia.docushare.recordsmgmt";
	public final static String DSRME_HOST_INTERFACE = "RecordsMgmtHostInterface";
	public final static String DSRME_REC_PROPS = "DSRMERecordProperties.xml";

	// associatedCollectionBean constant
	public final static String ASSOCIATED_COLLECTION_BEAN = "AssociatedCollectionBean";
	
	// Template file suffix
	public static final String TEMPLATE_SUFFIX = ".xml";

	public static final String WS_DOCUMENT_STORAGE_TYPE = "DocumentStoreWS";
	public static final String WS_TEAM_PROJECT_TYPE = "TeamProjectWS";
	public static final String WS_TEMPLATE_PREFIX = "wsTemplate_";

	public static final String CS_CLASSNAME_PROPERTY = "DSNameCode.properties";

	/**
	 * The private constructor prevents instances from outside the class; all members are static.
	 */
	private DSMainConstants() {}
}
