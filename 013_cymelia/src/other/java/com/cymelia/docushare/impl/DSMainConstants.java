/*
 * Holds the shared names the server uses: component names with their config file, log file, log
 * category and dotted key, plus status labels, scan and process modes, database type codes and
 * driver class names, pack names and install paths. Every member is static and final, and the
 * private constructor leaves no way to create an instance from outside, so code reads the values
 * through the class name. The literal strings and ints are compile-time constants that javac
 * copies into each class that reads them, so a changed literal reaches callers only after they are
 * recompiled. The install paths are built once, when the class is first initialised, from the
 * system property named by DOCUSHARE_HOME_KEY, so that property must be set before anything first
 * touches this class.
 */
package com.cymelia.docushare.impl;

import java.io.File;
import java.io.Serializable;

/**
 * This defines all Strings supported by our system
 */
public class DSMainConstants
    implements Serializable

{
  /**
   * Private so no instance can be made outside the class; every member is static and needs no
   * instance.
   */
  private DSMainConstants() {
	  super();
  }

  public static final String PASSWORD =  "123";

  /**
   * These states are plain strings with no numeric code, so matching one takes equals with exact
   * case and spacing; for example "Not Running" does not equal "Not running".
   */
  public static final String UNKNOWN                       = "Unknown";
  public static final String NOT_MONITORED                 = "Not Monitored";
  public static final String EXTERNAL_STARTED              = "Started External";
  public static final String NOT_RUNNING                   = "Not Running";
  public static final String BOOTING                       = "Booting";
  public static final String INITIALIZED                   = "Initialized";
  public static final String STARTING                      = "Starting";
  public static final String RUNNING                       = "Running";
  public static final String FAILED_ON_START               = "Failed to start";
  public static final String STOPPING                      = "Stopping";
  public static final String KILL                          = "Kill";

  /**
   * Access modes are the bare words "ReadWrite" and "ReadOnly", with no space or separator.
   */
  public static final String READ_WRITE                   = "ReadWrite";
  public static final String READ_ONLY                    = "ReadOnly";

  /**
   * From here on, most components repeat one pattern: a short name, a config file name, a log file
   * name and sometimes a log category or a dotted key. The file names carry no directory part.
   */
  public static final String ADMIN                        = "Admin";
  public static final String ADMIN_CONFIG                 = "AdminSettings.xml";
  public static final String ADMIN_LOG                    = "Admin.log";

  public static final String AMBER                        = "Amber";
  public static final String AMBER_CONFIG                 = "amber.properties";
  public static final String AMBER_SERVLET_API            = "amber.servlet.api";

  public static final String DIRECTORY                    = "directory";
  public static final String DIRECTORY_ADMIN              = "directoryServiceAdminFactory";
  public static final String DIRECTORY_LOG                = "Directory.log";
  /**
   * The two keys below begin with this category text plus ".impl.config", so a prefix match on the
   * category also matches both keys.
   */
  public static final String DIRECTORY_LOG_CATEGORY       = "com.cymelia.docushare.directory";
  public static final String DIRECTORY_CONFIG_COMMON      = "DirectoryConfigCommon.xml";
  public static final String DIRECTORY_CONFIG_LDAP        = "DirectoryConfigLDAP.xml";
  public static final String DIRECTORY_CONFIG_COMMON_KEY  = "com.cymelia.docushare.directory.impl.config.common";
  public static final String DIRECTORY_CONFIG_LDAP_KEY    = "com.cymelia.docushare.directory.impl.config.ldap";

  public static final String CONVERSION                    = "conversion";
  public static final String CONVERSION_CONFIG            = "Converters.xml";
  public static final String CONVERSION_LOG               = "Converters.log";  // TODO: Do we want to
                                                                               // combine this with
                                                                               // Directory.log
                                                                               // under Admin.log?
  public static final String CONVERSION_LOG_CATEGORY      = "com.cymelia.docushare.conversion";
  /**
   * The config and log keys differ only in their last segment, "config" versus "log".
   */
  public static final String CONVERSION_CONFIG_KEY        = "com.cymelia.docushare.conversion.config";
  public static final String CONVERSION_LOG_KEY           = "com.cymelia.docushare.conversion.log";
  public static final String THUMBNAIL                    = "thumbnail";
  public static final String THUMBNAIL_PROPERTY_FILE      = "ThumbnailProperties.xml";
  public static final String ADMIN_MENU 				  = "adminmenu";
  
  
  /*
   * Icon/mime type/classcommands
   */
  public static final String  CLASSICONS               = "classicons";
  /**
   * Each icon, mime type and command name is paired with the XML file name that sits just below
   * it.
   */
  public static final String  LARGE_CLASSICONS         = "large_classicons";
  public static final String  CLASSICONS_CONFIG        = "ClassIcons.xml";
  public static final String  LARGE_CLASSICONS_CONFIG  = "LargeClassIcons.xml";
  public static final String  MIMETYPES                = "mimetypes";
  public static final String  MIMETYPES_CONFIG         = "MimeTypes.xml";
  /**
   * Unlike "classicons" and "mimetypes", this name is mixed case, so a case-sensitive lookup must
   * use the constant rather than a lowercase literal.
   */
  public static final String  CLASSCOMMANDS            = "ClassCommands";
  public static final String  CLASSCOMMANDS_CONFIG     = "ClassCommands.xml";
  
  /**
   * These four names have no config file or log file declared beside them.
   */
  public static final String GRIFFIN                       = "griffin";
  public static final String RMIREGISTRY                   = "rmiserver";
  public static final String IMQ                           = "imq";
  public static final String TOMCAT                        = "tomcat";

  public static final String AUTH                          = "auth";
  public static final String AUTH_LOG                      = "Auth.log";
  public static final String AUTH_CONFIG_COMMON            = "AuthConfigCommon.xml";
  public static final String AUTH_CONFIG_COMMON_KEY        = "com.cymelia.docushare.auth.impl.config.common";
  public static final String AUTH_LOG_CATEGORY             = "com.cymelia.docushare.authentication";

  public static final String DATABASE_JDBC                 = "Database_JDBC";
  public static final String DATABASE_JDBC_CONFIG          = "JDBCPropertyBean.properties";
  public static final String DATABASE_JDBC_LOG             = "Database.log";

  public static final String DSSERVER                      = "DSServer";
  public static final String DSSERVER_CONFIG               = "DSServerProperties.properties";
  public static final String DSSERVER_LOG                  = "DSServer.log";

  public static final String CONTENTSTORE                  = "ContentStore";
  public static final String CONTENTSTORE_CONFIG           = "ContentStore.properties";
  public static final String CONTENTSTORE_LOG              = "ContentStore.log";

  public static final String ARCHIVE_SERVICE               = "dsarchive";
  public static final String ARCHIVE_SERVICE_CONFIG        = "ArchiveServer.properties";
  public static final String ARCHIVE_SERVICE_LOG           = "ArchiveServer.log";

  public static final String NOTIFICATION                  = "Notification";
  public static final String NOTIFICATION_CONFIG           = "Notification.properties";
  public static final String NOTIFICATION_LOG              = "Notification.log";

  public static final String SUBSCRIPTION                  = "Subscription";
  public static final String SUBSCRIPTION_CONFIG           = "Subscription.properties";
  public static final String SUBSCRIPTION_LOG              = "Subscription.log";

  public static final String MAILAGENT                     = "mailagent";
  public static final String MAILAGENT_CONFIG              = "mailagent.properties";
  /**
   * The secure mail config belongs to the mail agent group but has no name or log of its own.
   */
  public static final String SECUREMAIL_CONFIG             = "securemail.properties";
  public static final String MAILAGENT_LOG                 = "mailagent.log";

  /**
   * The common group has a config file but no log file.
   */
  public static final String COMMON                        = "Common";
  public static final String COMMON_CONFIG                 = "DSCommon.properties";

  public static final String MONITOR                       = "monitor";
  public static final String MONITOR_CONFIG                = "Monitor.xml";
  public static final String MONITOR_LOG                   = "Monitor.log";
  public static final String MONITOR_LOG_CATEGORY          = "com.cymelia.docushare.monitor";

  public static final String MONITOR_CONFIG_KEY            = "com.cymelia.docushare.monitor.config";
  public static final String MONITOR_LOG_KEY               = "com.cymelia.docushare.monitor.log";
  /**
   * This key is MONITOR_CONFIG_KEY with ".force" appended, so it shares that key's whole prefix.
   */
  public static final String MONITOR_CONFIG_FORCE_KEY      = "com.cymelia.docushare.monitor.config.force";

  public static final String LICENSE                       = "license";
  public static final String LICENSE_CONFIG                = "LicenseKey.properties";

  /**
   * This is the system property read by System.getProperty in the install path fields below, at
   * class initialisation only.
   */
  public static final String DOCUSHARE_HOME_KEY            = "com.cymelia.docushare.install";
  public static final String DOCUSHARE_REAL_CONTEXT_PATH_KEY = "com.cymelia.docushare.realcontextpath";
  public static final String DOCUSHARE_CONFIG_KEY          = "com.cymelia.docushare.config";
  public static final String DOCUSHARE_LOG_KEY             = "com.cymelia.docushare.log";
  public static final String DOCUSHARE_EXT_KEY 			   = "com.cymelia.docushare.extension";

  /**
   * CONFIG_DIR is "config" while CONF_DIR further down is "conf". They name different folders and
   * cannot be swapped.
   */
  public static final String CONFIG_DIR                    = "config";
  public static final String LOCALESETTINGS                = "LocaleSettings";
  public static final String LOCALESETTINGS_CONFIG         = "LocaleSettings.xml";
  public static final String LOG_DIR                       = "logs";
  public static final String LOG4J_CONFIG                  = "log4j.config";
  /**
   * In log4j property syntax this key addresses the File option of the appender named R, so a
   * value stored under it sets that appender's log file path.
   */
  public static final String LOG4J_APPENDER_PROP           = "log4j.appender.R.File";

  public static final String SERVICELOCATOR_FILE           = "ServicesConfig.xml";
  /**
   * The dotted key is a separate value from the file name above it and does not contain that name.
   */
  public static final String SERVICELOCATOR_FILE_KEY       = "com.cymelia.docushare.config.servicelocator.file";
  /**
   * The same text is written out again in the JDK and JRE path fields below instead of being read
   * from this constant. Changing it alone leaves those paths as they are.
   */
  public static final String JDK_VERSION                   = "jdk1.4.2";

  // set up default service locator class to load
  public static final String SERVICELOCATOR_CLASS          = "com.cymelia.docushare.config.IServiceLocatorDatastore";

  // directory defaults, relative to the install directory system property
  public static final String IMQ_DIR                       = System.getProperty(DOCUSHARE_HOME_KEY) + File.separator + "imq";
  /**
   * Each path is the install directory from the system property joined with File.separator. With
   * the property set to /opt/app on a system where the separator is "/", this gives
   * /opt/app/imq/lib. If the property is unset, getProperty returns null and the concatenation
   * yields "null/imq/lib". Setting the property after the class is loaded has no effect.
   */
  public static final String IMQ_LIB_DIR                   = System.getProperty(DOCUSHARE_HOME_KEY) + File.separator + "imq" + File.separator + "lib";
  public static final String TOMCAT_DIR                    = System.getProperty(DOCUSHARE_HOME_KEY) + File.separator + "tomcat";
  public static final String TOMCAT_LIB_DIR                = System.getProperty(DOCUSHARE_HOME_KEY) + File.separator + "tomcat" +  File.separator + "lib";
  /**
   * This is the raw property value with nothing appended, so it is null, not the text "null", when
   * the property is unset.
   */
  public static final String DOCUSHARE_DIR                 = System.getProperty(DOCUSHARE_HOME_KEY);
  public static final String DOCUSHARE_LIB_DIR             = System.getProperty(DOCUSHARE_HOME_KEY) + File.separator + "lib";
  public static final String DOCUSHARE_EXT_DIR 			   = System.getProperty(DOCUSHARE_HOME_KEY) + File.separator + "extension";
  /**
   * The JDK and JRE paths repeat the same literal as JDK_VERSION and nest jre/lib under it, for
   * example /opt/app/jdk1.4.2/jre/lib for a home of /opt/app.
   */
  public static final String JDK_DIR                       = System.getProperty(DOCUSHARE_HOME_KEY) + File.separator + "jdk1.4.2";
  public static final String JDK_LIB_DIR                   = System.getProperty(DOCUSHARE_HOME_KEY) + File.separator + "jdk1.4.2" + File.separator + "lib";
  public static final String JRE_DIR                       = System.getProperty(DOCUSHARE_HOME_KEY) + File.separator + "jdk1.4.2" + File.separator + "jre";
  public static final String JRE_LIB_DIR                   = System.getProperty(DOCUSHARE_HOME_KEY) + File.separator + "jdk1.4.2" + File.separator + "jre" + File.separator + "lib";
  /**
   * These three are bare relative folder names, unlike the absolute paths above. EXT_DIR has the
   * same text as the last segment of DOCUSHARE_EXT_DIR.
   */
  public static final String CONF_DIR                      = "conf";
  public static final String BIN_DIR                       = "bin";
  public static final String EXT_DIR                       = "extension";

  public static final String SEARCHSERVER                  = "SearchServer";
  public static final String SEARCHSERVER_CONFIG           = "SearchServer.properties";
  public static final String RISER_FIX                     = "DatabaseIndex";
  public static final String SEARCHSERVER_LOG              = "SearchServer.log";
  public static final String SEARCHSERVER_LOG_KEY          = "com.cymelia.docushare.search.log";

  public static final String DSWEBSERVLET                  = "DSWebServlet";
  public static final String DSWEBSERVLET_CONFIG           = "DSWebServlet.properties";
  public static final String DSWEBSERVLET_LOG              = "DSWebServlet.log";

  public static final String WEBDAV                       = "webdav";
  public static final String WEBDAV_CONFIG                = "WebDAV.properties";
  /**
   * This key and the log category below sit under a different package prefix from every other key
   * here, so a search on the shared prefix does not find them.
   */
  public static final String WEBDAV_CONFIG_KEY            = "jp.co.beltelio.docushare.webdav.config";
  public static final String WEBDAV_LOG                   = "WebDAV.log";
  public static final String WEBDAV_LOG_CATEGORY          = "jp.co.beltelio.docushare.webdav";

  public static final String DSWORKFLOWSERVER              = "WorkflowServer";
  /**
   * This is a dotted key name, not a file name, even though it sits with the workflow names.
   */
  public static final String DSWORKFLOWSERVER_CONFIG_DATA  = "com.cymelia.docushare.workflow.configdata";

  public static final String DSWORKFLOWMANAGER             = "WorkflowManager";

  public static final String ROUTING                       = "Routing";
  public static final String ROUTING_CONFIG                = "routing.properties";
  public static final String ROUTINGSLIPPROCESSOR          = "RoutingSlipProcessor";
  public static final String PLUG_ROUTE                    = "DatabaseHash";

  public static final String AWM_SCAN                      = "scan";
  public static final String AWM_SCAN_CONFIG               = "scan.properties";
  public static final String SCAN_FTP_STR                  = "ftp";
  public static final String SCAN_WATCHER_STR              = "watcher";
  /**
   * The FTP and shared folder labels are display text. The short forms "ftp" and "watcher" above
   * are separate values.
   */
  public static final String SCAN_FTP_TYPE                 = "Scan via FTP";
  public static final String SCAN_WATCHER_TYPE             = "Scan via Shared Folder";
  public static final String [] SCAN_TYPES                 = { SCAN_WATCHER_TYPE, SCAN_FTP_TYPE };
  public static final int SCAN_FTP                         = 0;
  public static final int SCAN_WATCHER                     = 1;
  /**
   * 99 differs from both scan codes, 0 and 1, so it cannot be mistaken for a real scan type.
   */
  public static final int SCAN_DONT_CHANGE                 = 99;

  public static final String ALLIANCE_SERVER               = "alliance";
  
  public static final String SPARROW                       = "Sparrow";
  public static final String INTERACT                      = "Interact";
  public static final String DOCUSHARE_ROOT                = "docushare";
  public static final String INTERACT_CONFIG               = "Interact.xml";

  /**
   * Each process-server int has a string twin holding its decimal text. For example,
   * Integer.parseInt("-1") gives -1, which equals UNKNOWN_PROCESS_SERVER.
   */
  public static final int IN_PROCESS_SERVER             = 0;
  public static final String IN_PROCESS_SERVER_STR      = "0";
  public static final int OUT_OF_PROCESS_SERVER         = 1;
  public static final String OUT_OF_PROCESS_SERVER_STR  = "1";
  public static final int UNKNOWN_PROCESS_SERVER        = -1;
  public static final String UNKNOWN_PROCESS_SERVER_STR = "-1";

  public static final String INDEX_CYCLE                = "DatabaseCycleCount";

  /**
   * Database type codes run from 1 to 7. The unknown code, 6, falls between MSDE (5) and
   * PostgreSQL (7), so a test such as code < UNKNOWN_DB_TYPE would leave out PostgreSQL.
   */
  public static final int ORACLE_DB_TYPE             = 1;
  public static final String ORACLE_DB_TYPE_STR      = "Oracle";
  public static final String ORACLE_JDBC_CLASS       = "com.cymelia.docushare.jdbc.oracle.OracleDriver";
  public static final String ORACLE_JDBC_CLASS_DRALA = "oracle.jdbc.driver.OracleDriver";

  public static final int ORACLE_8_DB_TYPE          = 2;
  public static final String ORACLE_8_DB_TYPE_STR   = "Oracle8";
  public static final int ORACLE_9_DB_TYPE          = 3;
  public static final String ORACLE_9_DB_TYPE_STR   = "Oracle9";
  public static final int SQLSERVER_DB_TYPE         = 4;
  public static final String SQLSERVER_DB_TYPE_STR  = "SQLServer";
  public static final int MSDE_DB_TYPE              = 5;
  public static final String MSDE_DB_TYPE_STR       = "MSDE";
  /**
   * SQL Server has two driver class names, told apart only by the ONE and TWO suffixes. Nothing
   * here picks between them.
   */
  public static final String SQLSERVER_JDBC_CLASS_ONE = "com.inet.tds.TdsDriver";
  public static final String SQLSERVER_JDBC_CLASS_TWO = "com.cymelia.docushare.jdbc.sqlserver.SQLServerDriver";
  public static final String SQLSERVER_JDBC_CLASS_DRALA = "com.microsoft.jdbc.sqlserver.SQLServerDriver";

  public static final int UNKNOWN_DB_TYPE           = 6;
  public static final String UNKNOWN_DB_TYPE_STR    = "UNKOWN";

  public static final String ROUTE_FAST             = "Database.properties";

  public static final int POSTGRES_DB_TYPE          = 7;
  public static final String POSTGRES_DB_TYPE_STR   = "PostgreSQL";
  /**
   * Both PostgreSQL driver constants hold the same class name, so either one gives
   * org.postgresql.Driver.
   */
  public static final String POSTGRES_JDBC_CLASS    = "org.postgresql.Driver";
  public static final String POSTGRES_JDBC_CLASS_DRALA = "org.postgresql.Driver";

  /**
   * Every pack name starts with "ds_".
   */
  public static final String LANG_PACK             = "ds_lang_pack";
  public static final String PATCH_PACK            = "ds_patch";
  public static final String UPGRADE_PACK          = "ds_upgrade";
  public static final String DOWNGRADE_PACK        = "ds_downgrade";
  public static final String MAINTAINANCE_PACK     = "ds_maintainance";
  public static final String WEB_UPGRADE_PACK      = "ds_web_upgrade";
  public static final String LICENSE_PACK          = "ds_license";

  /**
   * These are locale tags in the form Locale.toString produces: language plus country ("en_US"),
   * or language alone ("en").
   */
  public static final String DATE_FORMAT_US_ENGLISH     = "en_US";
  public static final String DATE_FORMAT_INTER_ENGLISH   = "en";

  /**
   * Lists the seven pack names in the order they are declared. final fixes only the array
   * reference, so a write to an element would be seen by every later reader.
   */
  public static final String [] PACK_TYPES    = { LANG_PACK, PATCH_PACK, UPGRADE_PACK,
                                                  DOWNGRADE_PACK, MAINTAINANCE_PACK,
                                                  WEB_UPGRADE_PACK, LICENSE_PACK };

  /**
   * Holds only four display names; Oracle8, Oracle9 and the unknown type are not included. A
   * name's position in this array is not its type code: "SQLServer" is at index 1 but its code is
   * 4.
   */
  public static final String  [] DATABASE_TYPES = { ORACLE_DB_TYPE_STR, SQLSERVER_DB_TYPE_STR,
                                                    MSDE_DB_TYPE_STR, POSTGRES_DB_TYPE_STR
                                                  };
  /**
   * An int identifier of 0 with no string twin, unlike the process-server values.
   */
  public static final int WEBDAV_LISTENER_ID = 0;

  public static final String DSRME = "RecordsMgmt";
  public static final String DSRME_LOG = "DSRME.log";
  public static final String DSRME_CONFIG = "DSRMEConfig.properties";
  /**
   * The config key and the log category share the same prefix; the key adds ".impl.config" to it.
   */
  public static final String DSRME_CONFIG_KEY = "com.cymelia.docushare.recordsmgmt.impl.config";
  public static final String DSRME_LOG_CATEGORY = "com.cymelia.docushare.recordsmgmt";


  /**
   * These two names follow the records group but have no config file, log file or key of their
   * own.
   */
  public static final String DSRME_HOST_INTERFACE = "RecordsMgmtHostInterface";
  public static final String ASSOCIATED_COLLECTION_BEAN = "AssociatedCollectionBean";
}
// End DSMainConstants
