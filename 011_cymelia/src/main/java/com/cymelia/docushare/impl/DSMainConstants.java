/*
 * Gathers the string and int constants shared across the server code: service and component names,
 * configuration and log file names, logging categories, system property keys, status labels, and
 * type codes for operating systems, databases, scan modes and packages. Most are literal
 * compile-time constants, so the compiler copies their values into the classes that use them, and
 * changing one means recompiling those callers. The directory paths are different: they are built
 * once, when the class is initialised, from the system property named by DOCUSHARE_HOME_KEY, so
 * that property must be set before anything first touches this class. The private constructor
 * leaves only static access.
 */
package com.cymelia.docushare.impl;

import java.io.File;
import java.io.Serializable;

/**
 * Main constants for DocuShare
 */
public class DSMainConstants implements Serializable
{
    /**
     * The four OS names below pair by name with the int codes further down. The class holds no
     * table linking a name to its code, so callers that convert between them must keep each pair
     * in step themselves.
     */
    public static final String OS_SOLARIS                            = "Solaris";
    public static final String OS_LINUX                              = "Linux";
    public static final String OS_WINDOWS                            = "Windows";
    public static final String OS_UNKNOWN                            = "Unknown";
    public static final String JVM_VENDOR_SUN                        = "sun";
    public static final String JVM_VENDOR_IBM                        = "ibm";
    /**
     * Int codes for the same four OS cases. They are not contiguous, so they cannot be used as
     * array indexes. OS_UNKNOWN_INT stands apart from codes 1 to 3.
     */
    public static final int    OS_SOLARIS_INT                        = 1;
    public static final int    OS_LINUX_INT                          = 2;
    public static final int    OS_WINDOWS_INT                        = 3;
    public static final int    OS_UNKNOWN_INT                        = 9;          
    /**
     * The OS and JDK architecture constants hold the same texts, "32" and "64". Either pair gives
     * the same result in an equals check, but keeping separate names lets the two be told apart
     * where they are used.
     */
    public static final String OS_ARCHITECTURE_32_BITS               = "32"; 
    public static final String OS_ARCHITECTURE_64_BITS               = "64";
    public static final String JDK_ARCHITECTURE_32_BITS              = "32"; 
    public static final String JDK_ARCHITECTURE_64_BITS              = "64";
    public static final String PASSWORD                              = "123";    
    /**
     * Each style key pairs with the display name of the same suffix. For the DS style, the key and
     * the display name have the same text. For CPX, the display name differs from the key.
     */
    public static final String AMBER_STYLE_DS                        = "DocuShare";
    public static final String AMBER_STYLE_CPX                       = "CPX";
    public static final String AMBER_STYLE_IMAGESTORE                = "ImageStore";
    public static final String AMBER_STYLE_NAME_DS                   = "DocuShare";
    public static final String AMBER_STYLE_NAME_CPX                  = "DocuShare CPX";
    public static final String AMBER_STYLE_NAME_IMAGESTORE           = "ImageStore";
    /**
     * Status labels are compared as text. UNKNOWN has the same value as OS_UNKNOWN, so a plain
     * string test cannot tell an unknown status from an unknown OS.
     */
    public static final String UNKNOWN                               = "Unknown";
    public static final String NOT_MONITORED                         = "Not Monitored";
    public static final String EXTERNAL_STARTED                      = "Started External";
    public static final String NOT_RUNNING                           = "Not Running";
    public static final String BOOTING                               = "Booting";
    public static final String INITIALIZED                           = "Initialized";
    public static final String STARTING                              = "Starting";
    public static final String RUNNING                               = "Running";
    public static final String UPDATE_CONFIG                         = "UpdateConfig";
    public static final String FAILED_ON_START                       = "Failed to start";
    public static final String STOPPING                              = "Stopping";
    public static final String KILL                                  = "Kill";
    /**
     * Access-mode labels. Only these two values are defined.
     */
    public static final String READ_WRITE                            = "ReadWrite";
    public static final String READ_ONLY                             = "ReadOnly";
    public static final String ADMIN                                 = "Admin";   
    /**
     * Most components below follow one pattern. A base name is followed by its config file name,
     * log file name, logging category and system property keys that carry a config or log
     * location. When adding a component, keep all its related entries together in the same way.
     */
    public static final String ADMIN_CONFIG                          = "AdminSettings.xml";
    public static final String ADMIN_LOG                             = "Admin.log";    
    public static final String AMBER                                 = "Amber";
    public static final String AMBER_CONFIG                          = "amber.properties";
    public static final String AMBER_UTIL_API                        = "AmberUtilAPI";
    public static final String AMBER_SERVLET_API                     = "amber.servlet.api";
    public static final String AMBER_LONG_LIVED                      = "Amber-Long-Lived";   
    public static final String DIRECTORY                             = "directory";
    public static final String DIRECTORY_ADMIN                       = "directoryServiceAdminFactory";
    public static final String DIRECTORY_LOG                         = "Directory.log";
    /**
     * Logging categories and property keys share the same dotted package-style prefix. Categories
     * end in the component name, and keys add a suffix such as config, log or impl.config.common.
     */
    public static final String DIRECTORY_LOG_CATEGORY                = "com.cymelia.docushare.directory";
    public static final String DIRECTORY_CONFIG_COMMON               = "DirectoryConfigCommon.xml";
    public static final String DIRECTORY_CONFIG_LDAP                 = "DirectoryConfigLDAP.xml";
    public static final String DIRECTORY_CONFIG_COMMON_KEY           = "com.cymelia.docushare.directory.impl.config.common";
    public static final String DIRECTORY_CONFIG_LDAP_KEY             = "com.cymelia.docushare.directory.impl.config.ldap";
    public static final String CONVERSION                            = "conversion";     
    public static final String CONVERSION_CONFIG                     = "Converters.xml"; 
    public static final String CONVERSION_LOG                        = "Converters.log"; 
    public static final String CONVERSION_LOG_CATEGORY               = "com.cymelia.docushare.conversion"; 
    public static final String CONVERSION_CONFIG_KEY                 = "com.cymelia.docushare.conversion.config";
    public static final String CONVERSION_LOG_KEY                    = "com.cymelia.docushare.conversion.log";
    public static final String THUMBNAIL                             = "thumbnail";
    /**
     * Thumbnail has a property file name but no log or category constants of its own.
     */
    public static final String THUMBNAIL_PROPERTY_FILE               = "ThumbnailProperties.xml";     
    public static final String FINDER                                = "finder";
    public static final String FINDER_CONFIG                         = "finder.xml";
    public static final String FINDER_LOG                            = "finder.log";
    public static final String FINDER_LOG_CATEGORY                   = "com.cymelia.docushare.finder";
    public static final String FINDER_CONFIG_KEY                     = "com.cymelia.docushare.finder.config";
    public static final String ADMIN_MENU                            = "adminmenu";
    public static final String CLASSICONS                            = "classicons";
    public static final String LARGE_CLASSICONS                      = "large_classicons";
    /**
     * The normal and large class-icon sets each have their own base name and config file. Code
     * choosing between them must pick both from the same pair.
     */
    public static final String CLASSICONS_CONFIG                     = "ClassIcons.xml";
    public static final String LARGE_CLASSICONS_CONFIG               = "LargeClassIcons.xml";
    public static final String MIMETYPES                             = "mimetypes";
    public static final String MIMETYPES_CONFIG                      = "MimeTypes.xml";
    public static final String CLASSCOMMANDS                         = "ClassCommands";
    public static final String CLASSCOMMANDS_CONFIG                  = "ClassCommands.xml";
    public static final String GRIFFIN                               = "griffin";
    public static final String RMIREGISTRY                           = "rmiserver";
    /**
     * The market string and market name hold identical text but are separate constants, so either
     * can change without affecting the other.
     */
    public static final String DEFAULT_MARKET_STRING                 = "XRX";
    public static final String DEFAULT_MARKET_NAME                   = "XRX";    
    public static final String IMQ                                   = "imq";
    public static final String TOMCAT                                = "tomcat";
    public static final String AUTH                                  = "auth";
    public static final String AUTH_LOG                              = "Auth.log";
    public static final String AUTH_CONFIG_COMMON                    = "AuthConfigCommon.xml";
    public static final String AUTH_CONFIG_COMMON_KEY                = "com.cymelia.docushare.auth.impl.config.common";
    public static final String AUTH_LOG_CATEGORY                     = "com.cymelia.docushare.authentication";
    /**
     * The JDBC settings have two config file names, a .properties form and an .xml form, under one
     * base name. Code reading them has to pick one of the two explicitly.
     */
    public static final String DATABASE_JDBC                         = "Database_JDBC";
    public static final String DATABASE_JDBC_CONFIG                  = "JDBCPropertyBean.properties";
    public static final String DATABASE_JDBC_XML_CONFIG              = "JDBCPropertyBean.xml";
    public static final String DATABASE_JDBC_LOG                     = "Database.log";
    public static final String NX_INDEX_SERVICE                      = "NXIndexService";
    public static final String NX_INDEX_CONFIG                       = "CPXIndexConfigBean.xml";
    public static final String INGESTER_SERVICE                      = "IngesterService";
    public static final String INGESTER_CONFIG                       = "IngesterService.xml";
    public static final String INGESTER_TEMPLATE_CONFIG              = "IngesterTemplates.xml";
    public static final String INGESTER_BINDINGS_CONFIG              = "IngesterBindings.xml";
    public static final String INGESTER_LOCALIZED_PREFIX             = "IngesterLocalized";
    public static final String BACKGROUND_JOB_SERVICE                = "DSBackgroundJobService";
    public static final String BACKGROUND_JOB_CONFIG                 = "BackgroundJobConfigBean.properties";
    public static final String AUTOCLASSIFY_SERVICE                  = "AutoClassifyService";
    public static final String DSSERVER                              = "DSServer";
    public static final String DSSERVER_OTHER_NAME                   = "DocuShare";
    /**
     * DSSERVER and DSSERVER_OTHER_NAME are two names for the server component. The other name has
     * the same text as AMBER_STYLE_DS.
     */
    public static final String DSSERVER_CONFIG                       = "DSServerProperties.properties";
    public static final String DSSERVER_LOG                          = "DSServer.log";
    public static final String DSSERVER_LONG_LIVED                   = "DSServer-Long-Lived";
    public static final String CONTENTSTORE                          = "ContentStore";
    /**
     * ContentStore has both a .properties and an .xml config name, as the JDBC settings do above.
     */
    public static final String CONTENTSTORE_CONFIG                   = "ContentStore.properties";
    public static final String CONTENTSTORE_CONFIG_XML               = "ContentStore.xml";
    public static final String CONTENTSTORE_LOG                      = "ContentStore.log";
    public static final String CONTENT_EXPORTER_CONFIG               = "DSContentExporter.xml";
    public static final String CONTENT_EXPORTER                      = "DSContentExporter";    
    public static final String ARCHIVE_SERVICE                       = "dsarchive";
    public static final String ARCHIVE_SERVICE_CONFIG                = "ArchiveServer.properties";
    public static final String ARCHIVE_SERVICE_LOG                   = "ArchiveServer.log";
    public static final String NOTIFICATION                          = "Notification";
    public static final String NOTIFICATION_CONFIG                   = "Notification.properties";
    public static final String NOTIFICATION_LOG                      = "Notification.log";
    public static final String SUBSCRIPTION                          = "Subscription";
    public static final String SUBSCRIPTION_WORKFLOW_DIR             = "SubscriptionWorkflow";
    public static final String SUBSCRIPTION_CONFIG                   = "Subscription.properties";
    public static final String SUBSCRIPTION_LOG                      = "Subscription.log";
    public static final String MAILAGENT                             = "mailagent";
    public static final String MAILAGENT_CONFIG                      = "mailagent.properties";
    /**
     * The secure-mail config sits beside the mail agent constants but has no matching log
     * constant.
     */
    public static final String SECUREMAIL_CONFIG                     = "securemail.properties";
    public static final String MAILAGENT_LOG                         = "mailagent.log";
    public static final String COMMON                                = "Common";
    public static final String COMMON_CONFIG                         = "DSCommon.properties";
    public static final String MONITOR                               = "monitor";
    public static final String MONITOR_CONFIG                        = "Monitor.xml";
    public static final String MONITOR_LOG                           = "Monitor.log";
    public static final String MONITOR_LOG_CATEGORY                  = "com.cymelia.docushare.monitor";
    public static final String MONITOR_CONFIG_KEY                    = "com.cymelia.docushare.monitor.config";
    public static final String MONITOR_LOG_KEY                       = "com.cymelia.docushare.monitor.log";
    public static final String MONITOR_CONFIG_FORCE_KEY              = "com.cymelia.docushare.monitor.config.force";
    public static final String LICENSE                               = "license";
    public static final String LICENSE_CONFIG                        = "LicenseKey.properties";
    /**
     * The name of the system property that holds the install root. The path constants from IMQ_DIR
     * through JRE_LIB_DIR read it through System.getProperty when the class is initialised.
     */
    public static final String DOCUSHARE_HOME_KEY                    = "com.cymelia.docushare.install";
    public static final String DOCUSHARE_DEBUG_KEY                   = "com.cymelia.docushare.install.debug";
    public static final String DOCUSHARE_REAL_CONTEXT_PATH_KEY       = "com.cymelia.docushare.realcontextpath";
    public static final String DOCUSHARE_CONFIG_KEY                  = "com.cymelia.docushare.config";
    public static final String DOCUSHARE_LOG_KEY                     = "com.cymelia.docushare.log";
    public static final String DOCUSHARE_EXT_KEY                     = "com.cymelia.docushare.extension";
    public static final String DOCUSHARE_SUB_KEY                     = "com.cymelia.docushare.subscription";
    /**
     * CONFIG_DIR ("config") and CONF_DIR ("conf", further down) are different directory names and
     * cannot be swapped.
     */
    public static final String CONFIG_DIR                            = "config";
    public static final String LOCALESETTINGS                        = "LocaleSettings";
    public static final String LOCALESETTINGS_CONFIG                 = "LocaleSettings.xml";
    public static final String LOG_DIR                               = "logs";
    public static final String LOG4J_CONFIG                          = "log4j.config";
    /**
     * Property name for the file setting of the log4j appender called R. It only matches a log4j
     * properties file that defines an appender with that name.
     */
    public static final String LOG4J_APPENDER_PROP                   = "log4j.appender.R.File";
    public static final String SERVICELOCATOR_FILE                   = "ServicesConfig.xml";
    public static final String SERVICELOCATOR_FILE_KEY               = "com.cymelia.docushare.config.servicelocator.file";
    /**
     * Used as a path segment in JDK_DIR, JDK_LIB_DIR, JRE_DIR and JRE_LIB_DIR. Changing it moves
     * all four paths.
     */
    public static final String JDK_VERSION                           = "jdk1.6.0";
    public static final String SERVICELOCATOR_CLASS                  = "com.cymelia.docushare.config.IServiceLocatorDatastore";
    /**
     * Path constants are not compile-time constants. Each is computed once at class
     * initialisation, so later changes to the system property do not affect them. For example,
     * with the property set to /opt/ds on a system whose File.separator is "/", this gives
     * /opt/ds/imq. If the property is unset, getProperty returns null and string concatenation
     * turns it into the text "null", giving null/imq.
     */
    public static final String IMQ_DIR                               = System.getProperty(DOCUSHARE_HOME_KEY)+File.separator+IMQ;
    /**
     * Traced with /opt/ds and "/" as the separator, this gives /opt/ds/imq/var/instances. Only
     * IMQ_DIR, IMQ_VARDIR and IMQ_LIB_DIR reuse the IMQ constant.
     */
    public static final String IMQ_VARDIR                            = System.getProperty(DOCUSHARE_HOME_KEY)+File.separator+IMQ+File.separator+"var"+File.separator+"instances"; 
    public static final String IMQ_LIB_DIR                           = System.getProperty(DOCUSHARE_HOME_KEY)+File.separator+IMQ+File.separator+"lib";
    /**
     * Built from the TOMCAT segment, giving home/tomcat, with home/tomcat/lib for the library
     * directory.
     */
    public static final String TOMCAT_DIR                            = System.getProperty(DOCUSHARE_HOME_KEY)+File.separator+TOMCAT;
    public static final String TOMCAT_LIB_DIR                        = System.getProperty(DOCUSHARE_HOME_KEY)+File.separator+TOMCAT+File.separator+"lib";
    /**
     * Unlike the other paths, this is the raw property value with nothing appended. It is null,
     * not the text "null", when the property is unset.
     */
    public static final String DOCUSHARE_DIR                         = System.getProperty(DOCUSHARE_HOME_KEY);
    public static final String DOCUSHARE_LIB_DIR                     = System.getProperty(DOCUSHARE_HOME_KEY)+File.separator+"lib";
    /**
     * Appends a literal "extension" rather than EXT_DIR. The two currently have the same text, but
     * changing EXT_DIR does not move this path.
     */
    public static final String DOCUSHARE_EXT_DIR                     = System.getProperty(DOCUSHARE_HOME_KEY)+File.separator+"extension";
    public static final String JDK_DIR                               = System.getProperty(DOCUSHARE_HOME_KEY)+File.separator+JDK_VERSION;
    public static final String JDK_LIB_DIR                           = System.getProperty(DOCUSHARE_HOME_KEY)+File.separator+JDK_VERSION+File.separator+"lib";
    /**
     * The JRE paths nest under the JDK directory. With /opt/ds as home, this gives
     * /opt/ds/jdk1.6.0/jre.
     */
    public static final String JRE_DIR                               = System.getProperty(DOCUSHARE_HOME_KEY)+File.separator+JDK_VERSION+File.separator+"jre";
    public static final String JRE_LIB_DIR                           = System.getProperty(DOCUSHARE_HOME_KEY)+File.separator+JDK_VERSION+File.separator+"jre"+File.separator+"lib";
    /**
     * The relative directory names below hold single segments with no separators. Callers join
     * them to a base path themselves.
     */
    public static final String CONF_DIR                              = "conf";
    public static final String BIN_DIR                               = "bin";
    public static final String EXT_DIR                               = "extension";
    public static final String RISER_FIX                             = "DatabaseIndex";   
    public static final String SEARCHSERVER                          = "SearchServer";
    public static final String SEARCHSERVER_CONFIG                   = "SearchServerConfig.xml";
    public static final String SEARCHSERVER_LOG                      = "SearchServer.log";
    /**
     * The search, index and content-index servers each have a config file, a log file and a log
     * key. None of them has a log category constant.
     */
    public static final String SEARCHSERVER_LOG_KEY                  = "com.cymelia.docushare.search.log";
    public static final String IDOL_SERVER_DIR                       = "IDOLServer";
    public static final String IDOL_SERVER                           = "idolserver";
    public static final String IDOL_LICENSE_SERVER                   = "idoldishserver";
    public static final String IDOL_FILE_SYSTEM_FETCH                = "idolfilesystemfetch";
    public static final String INDEXSERVER                           = "IndexServer";
    public static final String INDEXSERVER_CONFIG                    = "IndexServerConfig.xml";
    public static final String INDEXSERVER_LOG                       = "IndexServer.log";
    public static final String INDEXSERVER_LOG_KEY                   = "com.cymelia.docushare.index.log";
    public static final String CONTENTINDEXSERVER                    = "ContentIndexServer";
    public static final String CONTENTINDEXSERVER_CONFIG             = "ContentIndexServerConfig.xml";
    public static final String CONTENTINDEXSERVER_LOG                = "ContentIndexServer.log";
    public static final String CONTENTINDEXSERVER_LOG_KEY            = "com.cymelia.docushare.contentindex.log";
    /**
     * ADD_VERSION_DETAIL extends CONTENT_DETAIL with ".addversion". Code matching keys by prefix
     * will find both under CONTENT_DETAIL.
     */
    public static final String ADD_VERSION_DETAIL                    = "com.cymelia.docushare.contentindex.addversion";
    public static final String CONTENT_DETAIL                        = "com.cymelia.docushare.contentindex";
    public static final String DSWEBSERVLET                          = "DSWebServlet";
    public static final String DSWEBSERVLET_CONFIG                   = "DSWebServlet.properties";
    public static final String DSWEBSERVLET_LOG                      = "DSWebServlet.log";
    public static final String WEBDAV                                = "webdav";
    public static final String WEBDAV_CONFIG                         = "WebDAV.properties";
    /**
     * Unlike the other keys and categories in this class, the WebDAV config key and log category
     * use a different package prefix.
     */
    public static final String WEBDAV_CONFIG_KEY                     = "jp.co.beltelio.docushare.webdav.config";
    public static final String WEBDAV_LOG                            = "WebDAV.log";
    public static final String WEBDAV_LOG_CATEGORY                   = "jp.co.beltelio.docushare.webdav";
    public static final String DSWORKFLOWSERVER                      = "WorkflowServer";
    public static final String DSPROCESSSERVER                       = "ProcessServer";
    /**
     * The workflow config-data key and DSWORKFLOW share the workflow prefix but end differently,
     * configdata and subscription.
     */
    public static final String DSWORKFLOWSERVER_CONFIG_DATA          = "com.cymelia.docushare.workflow.configdata";
    public static final String DSWORKFLOWMANAGER                     = "WorkflowManager";
    public static final String DSWORKFLOW                            = "com.cymelia.docushare.workflow.subscription";
    public static final String ROUTING                               = "Routing";
    public static final String ROUTING_CONFIG                        = "routing.properties";
    public static final String ROUTINGSLIPPROCESSOR                  = "RoutingSlipProcessor";
    public static final String PLUG_ROUTE                            = "DatabaseHash";
    public static final String AWM_SCAN                              = "scan";
    public static final String AWM_SCAN_CONFIG                       = "scan.properties";
    /**
     * The short scan strings, their display labels and the int codes form three parallel sets: ftp
     * with ftpscan for FTP, and watcher with smbscan for the shared folder. Both and none have
     * strings and labels but no service name.
     */
    public static final String SCAN_FTP_STR                          = "ftp";
    public static final String SCAN_FTP_SERVICE                      = "ftpscan";
    public static final String SCAN_WATCHER_STR                      = "watcher";
    public static final String SCAN_WATCHER_SERVICE                  = "smbscan";
    public static final String SCAN_BOTH_STR                         = "both";
    public static final String SCAN_NONE_STR                         = "none";
    public static final String SCAN_FTP_TYPE                         = "Scan via FTP";
    public static final String SCAN_WATCHER_TYPE                     = "Scan via Shared Folder";
    public static final String SCAN_BOTH_TYPE                        = "Scan via Shared Folder and FTP";
    public static final String SCAN_NONE_TYPE                        = "Scan Disabled";
    /**
     * SCAN_DO_NOT_CHANGE_TYPE has a display label but no short string. Its only matching form is
     * the int code SCAN_DONT_CHANGE.
     */
    public static final String SCAN_DO_NOT_CHANGE_TYPE               = "Do not change";
    /**
     * Array position does not equal the scan int code. Element 0 is the shared-folder label while
     * SCAN_FTP is 0, and SCAN_DONT_CHANGE (99) points past the array's five elements. Map between
     * labels and codes explicitly rather than by index.
     */
    public static final String[] SCAN_TYPES                          = {SCAN_WATCHER_TYPE, SCAN_FTP_TYPE, SCAN_BOTH_TYPE, SCAN_NONE_TYPE, SCAN_DO_NOT_CHANGE_TYPE};
    /**
     * The scan codes run from 0 to 3, with a separate 99 for "do not change". Only that last one
     * falls outside the run.
     */
    public static final int    SCAN_FTP                              = 0;
    public static final int    SCAN_WATCHER                          = 1;
    public static final int    SCAN_BOTH                             = 2;
    public static final int    SCAN_NONE                             = 3;
    public static final int    SCAN_DONT_CHANGE                      = 99; 
    public static final String ALLIANCE_SERVER                       = "alliance";
    public static final String SPARROW                               = "Sparrow";
    public static final String TEST_SERVICE                          = "testService";  
    public static final String INTERACT                              = "Interact";    
    public static final String DOCUSHARE_ROOT                        = "docushare";
    public static final String INTERACT_CONFIG                       = "Interact.xml";
    /**
     * Each process-mode int has a string twin equal to its decimal text, so
     * String.valueOf(OUT_OF_PROCESS_SERVER) equals OUT_OF_PROCESS_SERVER_STR ("1"), and the
     * unknown mode gives "-1". Change both of a pair together.
     */
    public static final int     IN_PROCESS_SERVER                    = 0;       
    public static final String  IN_PROCESS_SERVER_STR                = "0";       
    public static final int     OUT_OF_PROCESS_SERVER                = 1;      
    public static final String  OUT_OF_PROCESS_SERVER_STR            = "1";      
    public static final int    UNKNOWN_PROCESS_SERVER                = -1;         
    public static final String UNKNOWN_PROCESS_SERVER_STR            = "-1";  
    public static final String INDEX_CYCLE                           = "DatabaseCycleCount";
    /**
     * Database type codes run from 1 to 9, each with a display string. UNKNOWN_DB_TYPE takes 6,
     * between MSDE_DB_TYPE (5) and POSTGRES_DB_TYPE (7), so the unknown case sits inside the range
     * rather than at its end.
     */
    public static final int ORACLE_DB_TYPE                           = 1;
    public static final String ORACLE_DB_TYPE_STR                    = "Oracle";
    //These are used to correctly load any JDBC driver
    public static final String ORACLE_JDBC_CLASS                     = "com.cymelia.docushare.jdbc.oracle.OracleDriver";
    /**
     * The _DRALA constants hold a second driver class name for the same database type. For the
     * POSTGRES and MYSQL types, both fields hold the same class name.
     */
    public static final String ORACLE_JDBC_CLASS_DRALA               = "oracle.jdbc.driver.OracleDriver";
    /**
     * The ORACLE_8 and ORACLE_9 codes have display strings but no driver class constants of their
     * own, and they are not in DATABASE_TYPES.
     */
    public static final int ORACLE_8_DB_TYPE                         = 2;
    public static final String ORACLE_8_DB_TYPE_STR                  = "Oracle8";
    public static final int ORACLE_9_DB_TYPE                         = 3;
    public static final String ORACLE_9_DB_TYPE_STR                  = "Oracle9";
    public static final int SQLSERVER_DB_TYPE                        = 4;    
    public static final String SQLSERVER_DB_TYPE_STR                 = "SQLServer";    
    public static final int MSDE_DB_TYPE                             = 5;
    public static final String MSDE_DB_TYPE_STR                      = "MSDE";    
    /**
     * The SQLSERVER type has three driver class names (ONE, TWO and _DRALA). MSDE_DB_TYPE has no
     * driver class constants.
     */
    public static final String SQLSERVER_JDBC_CLASS_ONE              = "com.inet.tds.TdsDriver";
    public static final String SQLSERVER_JDBC_CLASS_TWO              = "com.cymelia.docushare.jdbc.sqlserver.SQLServerDriver";
    public static final String SQLSERVER_JDBC_CLASS_DRALA            = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
    public static final int UNKNOWN_DB_TYPE                          = 6 ;            
    /**
     * Match this value only through the constant. Its text differs from UNKNOWN and from
     * HTTP_PROTOCOL_UNKNOWN, so a literal copied from either of those will not match.
     */
    public static final String UNKNOWN_DB_TYPE_STR                   = "UNKOWN" ; 
    public static final String ROUTE_FAST                            = "Database.properties"; 
    public static final int POSTGRES_DB_TYPE                         = 7 ;            
    public static final String POSTGRES_DB_TYPE_STR                  = "PostgreSQL" ; 
    public static final String POSTGRES_JDBC_CLASS                   = "org.postgresql.Driver";
    public static final String POSTGRES_JDBC_CLASS_DRALA             = "org.postgresql.Driver";
    public static final int DB2_DB_TYPE                              = 8 ;
    public static final String DB2_DB_TYPE_STR                       = "DB2";
    public static final String DB2_JDBC_CLASS                        = "com.cymelia.docushare.jdbc.db2.DB2Driver";
    public static final String DB2_JDBC_CLASS_DRALA                  = "com.ibm.db2.jcc.DB2Driver";
    public static final int MYSQL_DB_TYPE                            = 9 ;
    public static final String MYSQL_DB_TYPE_STR                     = "MySQL";
    public static final String MYSQL_JDBC_CLASS                      = "com.mysql.jdbc.Driver";
    public static final String MYSQL_JDBC_CLASS_DRALA                = "com.mysql.jdbc.Driver";
    /**
     * Pack type names share the ds_ prefix. All seven appear, in declaration order, in PACK_TYPES.
     */
    public static final String LANG_PACK                             = "ds_lang_pack";
    public static final String PATCH_PACK                            = "ds_patch";
    public static final String UPGRADE_PACK                          = "ds_upgrade";
    public static final String DOWNGRADE_PACK                        = "ds_downgrade";
    public static final String MAINTAINANCE_PACK                     = "ds_maintainance";
    public static final String WEB_UPGRADE_PACK                      = "ds_web_upgrade";
    public static final String LICENSE_PACK                          = "ds_license";
    // Values returned from objects implementing a notion of HTTP protocol
    public static final String HTTP_PROTOCOL_HTTP                    = "http";
    public static final String HTTP_PROTOCOL_HTTPS                   = "https";
    public static final String HTTP_PROTOCOL_UNKNOWN                 = "UNKNOWN";
    // Values for different dateformats 
    public static final String DATE_FORMAT_US_ENGLISH                = "en_US";
    public static final String DATE_FORMAT_INTER_ENGLISH             = "en";
    
    /**
     * Lists every pack constant, in declaration order, from LANG_PACK to LICENSE_PACK. A new pack
     * type needs adding here as well as being declared above.
     */
    public static final String[] PACK_TYPES                          = {LANG_PACK, PATCH_PACK, UPGRADE_PACK, DOWNGRADE_PACK, MAINTAINANCE_PACK, WEB_UPGRADE_PACK, LICENSE_PACK};
    
    /**
     * Holds six display strings, in the order Oracle, SQL Server, MSDE, Postgres, DB2 and MySQL.
     * Index plus one equals the type code only for the first two entries: MSDE_DB_TYPE_STR sits at
     * index 2 with code 5. The Oracle 8 and 9 strings and the unknown string are not included.
     */
    public static final String[] DATABASE_TYPES                      = {ORACLE_DB_TYPE_STR, SQLSERVER_DB_TYPE_STR, MSDE_DB_TYPE_STR, POSTGRES_DB_TYPE_STR, DB2_DB_TYPE_STR, MYSQL_DB_TYPE_STR};      
    /**
     * listenerID of the DSWebDAVRegServer.
     */
    public static final int WEBDAV_LISTENER_ID                       = 0; 
    
    //Compliance
    public static final String DSRME                                 = "RecordsMgmt";
    /**
     * The records-management constants follow the same pattern of config file, log file, config
     * key and log category used elsewhere in this class, with a host interface name and a
     * record-properties file added.
     */
    public static final String DSRME_LOG                             = "DSRME.log";
    public static final String DSRME_CONFIG                          = "DSRMEConfig.properties";
    public static final String DSRME_CONFIG_KEY                      = "com.cymelia.docushare.recordsmgmt.impl.config";
    public static final String DSRME_LOG_CATEGORY                    = "com.cymelia.docushare.recordsmgmt";
    public static final String DSRME_HOST_INTERFACE                  = "RecordsMgmtHostInterface";
    public static final String DSRME_REC_PROPS                       = "DSRMERecordProperties.xml";
    
    //Compliace associated collection
    public static final String ASSOCIATED_COLLECTION_BEAN            = "AssociatedCollectionBean";
    // Web service related
    public static final String TEMPLATE_SUFFIX                       =".xml";
    public static final String WS_DOCUMENT_STORAGE_TYPE              = "DocumentStoreWS"; 
    public static final String WS_TEAM_PROJECT_TYPE                  = "TeamProjectWS";
    public static final String WS_TEMPLATE_PREFIX                    = "wsTemplate_";
    public static final String  CS_CLASSNAME_PROPERTY                = "DSNameCode.properties";
    public static final String PAPERUI                               = "PaperUI";
    /**
     * The OS version is held as text. Comparing it with another version string by ordering, rather
     * than by equality, requires parsing it first.
     */
    public static final String OS_VERSION_2012                       = "6.2";
    public static final String WS_SERVER_VERSION                     = "Windows Server 2012";
    
    
    
    /**
     * private safety
     */
    private DSMainConstants()
    {
    }
    
       
}
