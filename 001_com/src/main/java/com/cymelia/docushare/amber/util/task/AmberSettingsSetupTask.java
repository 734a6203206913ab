/*
 * Loads site settings from amber.properties into a settings bean and can overlay a per-domain file
 * named amber_<domain>.properties. It then exports itself over RMI so the settings can be read and
 * changed remotely. setDomain must run before setup, because setup builds the bean at once and
 * createBean reads the domain field to choose between the system path and the overlay path. Remote
 * callers use getConfig to fetch the cached bean and setConfig to persist an edited one. Writes
 * always rewrite amber.properties, also rewrite the domain file when a domain is set, and then
 * replace the cached bean.
 */
package com.cymelia.docushare.amber.util.task;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.amber.jmx.settings.AmberSettingsBean;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.config.ConfigLocatorFactory;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Serves one domain per instance: the system domain when domain is null, otherwise the lowercased
 * domain name chosen by setDomain.
 */
public class AmberSettingsSetupTask implements ISetupTask, IConfigurable
{

    /**
     * Current settings, filled by createBean and replaced by setConfig; getConfig builds it lazily
     * when still null.
     */
    private AmberSettingsBean mBean;
    private AmberUtility mAmberUtility;
    private DSLogger mLogger;

    /**
     * Key prefixes for per-language entries; getLanguageData and setLanguageData append a language
     * code, so "enable_" plus "fr" reads or writes the key enable_fr.
     */
    private static String version    = "version_";
    private static String enable     = "enable_";
    private static String date_format= "date_format_";

    /**
     * Null means the system domain, both for the file used and for the RMI bind name; a non-null
     * value is always lowercase, because setDomain stores it that way.
     */
    private String domain = null;
    
    public static final String SYSTEM_DOMAIN = "docushare";
    public static final String CLASSIC_DOCUSHARE = "classicDS";
    public static final String MY_DOCUSHARE = "myDS";
    public static final String QUICK_SEARCH = "quickSearch";

    
    /**
     * Stores the utility and its logger before createBean, because LoadAmberProps logs through
     * mLogger and createBean hands the bean to mAmberUtility.
     */
    public void setup(AmberUtility amberUtility) throws Exception
    {
        mAmberUtility = amberUtility;
        mLogger = mAmberUtility.getLogger();
        // now initialize
        createBean();
        
    }
    
    /**
     * Checks the name against the server and sets domain. A null or blank name, or a
     * case-insensitive match of the system domain, selects the system domain (null). A match among
     * getDomainNames(true) stores the lowercased name. Any other name throws INVALID_DATA, and so
     * does any non-blank name when the utility has no server.
     */
    public void setDomain(AmberUtility amberUtility, String domainName) throws DSException {
        if (domainName == null || domainName.trim().length() == 0) {
            this.domain = null;
            return;
        }
        
        DSServer dsserver = amberUtility.getDSServer();
        if (dsserver != null) {
            String systemDomain = dsserver.getSystemDomain();
            // The system domain is stored as null so that it uses amber.properties and the plain
            // bind name, not a suffixed file or name.
            if (systemDomain.equalsIgnoreCase(domainName)) {
                this.domain = null;
                return;
            }
            String [] domains = dsserver.getDomainNames(true);
            for (int i = 0; i < domains.length; i++) {
                if (domains[i].equalsIgnoreCase(domainName)) {
                    // Lowercasing keeps the file name and the bind name stable whatever case the
                    // caller used, for example "Sales" becomes "sales".
                    this.domain = domainName.toLowerCase();
                    return;
                }
            }
        }
        throw new DSException(DSException.INVALID_DATA, "Invalid domain");
    }
    
    /**
     * Takes the base name before the first dot and joins the lowercased domain to it, so "Sales"
     * gives "amber_sales". Callers append ".properties" themselves.
     */
    private String makeFilenameFromDomain(String domainName) {
        String filename = "amber.properties";
        String filenamePrefix = filename.substring(0, filename.indexOf(".")); 
        
        filename = filenamePrefix + "_" + domainName.toLowerCase();
        return filename;
    }
    
    /**
     * Builds the RMI bind name from the locator's "Amber" address. A non-system domain adds a
     * lowercased suffix: if the address were X and the domain "Sales", the result is "X_sales".
     * Returns null if the locator or the lookup throws.
     */
    public static String getAmberRMIAdressFromDomain(String domain, DSServer dsserver) {
        String bindName = null;
        
        try {
            ServiceLocator serviceLocator = 
                ConfigLocatorFactory.createServiceLocator(System.getProperties());
            
            // With no server to compare against, any domain is treated as the system domain, so
            // the unsuffixed name is returned.
            if (domain != null) {
                if (dsserver != null) {
                    String systemDomain = dsserver.getSystemDomain();
                    if (systemDomain.equalsIgnoreCase(domain)) {
                        domain = null;
                    }
                } else {
                    domain = null;
                }
            }
        
            // Modify the bind name to differentiate for the domain (if
            //  the domain is not the system domain).
            if (domain == null || domain.trim().length() == 0) 
                bindName = serviceLocator.getAddress("Amber", 2);
            else 
                bindName = serviceLocator.getAddress("Amber", 2) +
                "_" + domain.toLowerCase();
                
            return bindName;
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Loads the system file first, because every field comes from it. For a domain it then
     * overlays the domain fields, and writes a domain file if none exists. Last it exports this
     * object over RMI under the domain's bind name. An exception from either file load step or
     * from the export reaches the caller.
     */
    private AmberSettingsBean createBean() throws Exception
    {
        mBean = new AmberSettingsBean();
        
        String filename = DSUtil.getConfigLocation("amber.properties");

        Properties props = new Properties();
        // The system file is required here; if it cannot be opened, the exception aborts setup
        // before any bean is registered or exported.
        props.load(new FileInputStream(filename));
System.out.println("+++Load amber.properties filename = " + filename);
        LoadAmberProps(props, mBean);

        // The domain branch does not pass the bean to mAmberUtility. Only the system domain's bean
        // becomes the utility's shared bean.
        if (this.domain != null) {
           boolean fileExists = true;
           String domainFilename = makeFilenameFromDomain(this.domain);
           // Cleared so that system keys cannot leak into the domain overlay when the domain file
           // is missing or partial.
           props.clear();
           
           try {
           
               filename = DSUtil.getConfigLocation(domainFilename + ".properties");

               props.load(new FileInputStream(filename));
           } catch (Exception e) {
               // A missing or unreadable domain file is not an error; it only leads to the file
               // being created below.
               fileExists = false;
           }
           
           // When the file was missing, props is empty, so every overlaid field takes its built-in
           // default (for example bgcolor "#FFFFFF") rather than the system value.
           LoadDomainSpecificProps(props, mBean);
           
           // Didn't exist, so let's write it out
           if (!fileExists) {
               // Copies the domain-level fields from the bean into the empty props, so the new
               // file holds exactly the values just applied.
               setConfig(mBean, props);
   
               filename = DSUtil.checkConfigLocation(domainFilename+ ".properties");
      
               props.store(new FileOutputStream(filename), "amber.properties_" + this.domain);
               
           }
        }
        else {
           mAmberUtility.setAmberSettingsBean(mBean);
        }

        
      
      try {
          // Port 0 lets RMI pick an anonymous port. Export must come before DSConnect.export, so
          // that a stub exists to bind.
          UnicastRemoteObject.exportObject(this, 0);
          String bindName = getAmberRMIAdressFromDomain(this.domain, mAmberUtility.getDSServer());
          DSConnect.export(bindName, this); 
          System.out.println("!! Bind AmberSettingsSetupTask to " + bindName);


      } catch(Exception e) { 
          System.out.println("Error in AmberSettingsSetupTask bind with this message, " + 
                  e.getMessage() + ", and this exception, " + e.getClass().getName());

          // Rethrown after logging, so that a bind failure fails setup or getConfig instead of
          // leaving an unreachable task.
          throw e;
      }

      
      return mBean;
    }    
    
    /**
     * Fills every bean field from the system properties. Flags are true only when the value is
     * exactly "1". Numeric keys go through Integer.parseInt, so a non-numeric value throws
     * NumberFormatException and stops the load.
     */
    private void LoadAmberProps(Properties props, AmberSettingsBean bean) throws Exception 
    {
      bean.setDefaultBGColor(props.getProperty("bgcolor", "#FFFFFF"));
      bean.setDefaultBackground(props.getProperty("background", ""));
      bean.setShowAdminMessage(props.getProperty("show_msg", "0").equals("1"));
      bean.setAdminMessage(props.getProperty("admin_msg", ""));
      bean.setEnableJavaScript(props.getProperty("enable_javascript", "1").equals("1"));
      bean.setEnablePersistentLogin(props.getProperty("enable_persistent_login", "0").equals("1"));
      bean.setMailListDelimiter(props.getProperty("mail_list_delimiter", ","));
      // Example: with no drag_drop_file_limit key, the limit is 200; with "abc", parsing throws.
      bean.setDragAndDropFileLimit(Integer.parseInt(props.getProperty("drag_drop_file_limit", "200")));
      bean.setDefaultLocale(props.getProperty("locale_default", "en"));
      bean.setDynamicVdfUpdate(props.getProperty("dynamic_update_of_modified_vdf", "0").equals("1"));
      bean.setStripDomain(props.getProperty("strip_remote_user_domain", "0").equals("1"));
      bean.setNewCache(Integer.parseInt(props.getProperty("new_cache", "3")));
      bean.setMyHomePageIncrement(Integer.parseInt(props.getProperty("my_home_page_increment", "5")));
      bean.setClipboardQueueSize(Integer.parseInt(props.getProperty("clipboard_queue_size", "20")));
      bean.setHistoryQueueSize(Integer.parseInt(props.getProperty("history_queue_size", "20")));
      bean.setUseExternalServer(props.getProperty("use_external_server", "1").equals("1"));

      bean.setSiteName(props.getProperty("site_name", "DocuShare"));
      bean.setSiteStyle(props.getProperty("site_style", ""));
      
      bean.setInstalledLanguages(props.getProperty("installed_languages", "en"));
      bean.setEnablePersonalCollection(props.getProperty("enable_personal_collection", "0").equals("1"));
      bean.setEnableImageStore(props.getProperty("enable_image_store", "0").equals("1"));
	  bean.setServerName(props.getProperty("server_name",""));
      
	  bean.setEnableCheckoutOfficeIntegration(props.getProperty("enable_checkout_office_integration", "0").equals("1"));
	  bean.setEnableTitleViewOfficeIntegration(props.getProperty("enable_title_view_office_integration", "0").equals("1"));
	  bean.setWebdavPrefixEditMSWord(props.getProperty("webdav_prefix_edit_ms_word", "ms-word:ofe|u|"));
	  bean.setWebdavPrefixViewMSWord(props.getProperty("webdav_prefix_view_ms_word", "ms-word:ofv|u|"));
	  bean.setWebdavPrefixEditMSExcel(props.getProperty("webdav_prefix_edit_ms_excel", "ms-excel:ofe|u|"));
	  bean.setWebdavPrefixViewMSExcel(props.getProperty("webdav_prefix_view_ms_excel", "ms-excel:ofv|u|"));
	  bean.setWebdavPrefixEditMSPowerpoint(props.getProperty("webdav_prefix_edit_ms_powerpoint", "ms-powerpoint:ofe|u|"));
	  bean.setWebdavPrefixViewMSPowerpoint(props.getProperty("webdav_prefix_view_ms_powerpoint", "ms-powerpoint:ofv|u|"));
			
      bean.setListOrphansPageSize(Integer.parseInt(props.getProperty("orphan_page_size", "100")));
      bean.setEnableListOrphansPaging(props.getProperty("enable_orphan_paging", "0").equals("1"));

      getLanguageData(bean, props);
      
      // temp_directory, error_log, access_log and http_port have no default, so the system file is
      // expected to supply them; new File and Integer.parseInt do not accept a missing value.
      String dir = props.getProperty("temp_directory");
      
      if (mLogger.isDebugEnabled()) mLogger.debug("temp_directory = " + dir);
      
      File tmpDir = new File(dir);
      
      // A configured path is kept only if it exists and is a directory. Otherwise the bean gets
      // <install>/tmp, built from the com.cymelia.docushare.install system property.
      if (tmpDir.exists() && tmpDir.isDirectory()) {
          bean.setTempDirectory(dir);
      }
      else {
          // Error - invalid tmp directory location
          mLogger.error(dir + " is invalid, creating tmp directory location manually");
          String homeDir = System.getProperty("com.cymelia.docushare.install")+File.separator+"tmp";

          bean.setTempDirectory(homeDir);
      }
      if (mLogger.isDebugEnabled()) mLogger.debug("temp_directory = " + bean.getTempDirectory());
      bean.setEnableLog(props.getProperty("enable_log", "1").equals("1"));
      bean.setEnableRemoteUser(props.getProperty("enable_remote_user", "0").equals("1"));
      bean.setEnableBasicAuth(props.getProperty("enable_basic_auth", "0").equals("1"));
      bean.setEnableHTMLView(props.getProperty("enable_htmlview", "0").equals("1"));
      bean.setEnableSecurityIcon(props.getProperty("enable_security_icon", "0").equals("1"));
      bean.setHomePage(props.getProperty("set_home_page", "classicDS"));
      bean.setEnableMultipleGroupManagers(props.getProperty("enable_multiple_group_managers", "0").equals("1"));
      bean.setEnableLongNameForShortName(props.getProperty("enable_longName_for_shortName", "0").equals("1"));
      bean.setFileEscapeCharacters(props.getProperty("file_escape_chars"));
      bean.setParseIllegalCharacters(props.getProperty("parseIllegalCharacters", "0").equals("1"));
      bean.setTrashcanPageSize(Integer.parseInt(props.getProperty("trashcan_page_size", "100")));
      bean.setEnableTrashcanPaging(props.getProperty("enable_trashcan_paging", "0").equals("1"));
      bean.setDocumentBase(props.getProperty("doc_base"));
      bean.setErrorLogMaxSize(props.getProperty("error_log_max_size"));
      bean.setAccessLogMaxSize(props.getProperty("access_log_max_size"));
      bean.setRegistryAccess(props.getProperty("registry_access", "guest"));
      
      // Error log: fall back to the default location if the configured file is missing
      String sErrorLog = DSUtil.checkLogLocation("error.csv");
      // The configured log file is used only if it already exists as a regular file; otherwise the
      // path from checkLogLocation for error.csv is used.
      String eLog = props.getProperty("error_log");
      File errorLog = new File(eLog);
      if (errorLog.exists() && errorLog.isFile()) {
          bean.setErrorLog(props.getProperty("error_log"));
      }
      else {
          bean.setErrorLog(sErrorLog);
      }
      
      // Access log
      String sAccessLog = DSUtil.checkLogLocation("access.csv");
      String aLog = props.getProperty("access_log");
      File accessLog = new File(aLog);
      // Same rule as the error log, with access.csv as the fallback.
      if (accessLog.exists() && accessLog.isFile()) {
          bean.setAccessLog(aLog);
      }
      else {
          bean.setAccessLog(sAccessLog);
      }
      
      bean.setEnableRouting(props.getProperty("enable_routing", "0").equals("1"));
            
      bean.setEnableWYSIWYG(props.getProperty("enable_wysiwyg", "0").equals("1"));
      bean.setEnableImageInHomePage(props.getProperty("enable_homepage_image", "0").equals("1"));
      bean.setHomePageImageURL(props.getProperty("homepage_image_url", ""));
      bean.setEnableSmbScanning(props.getProperty("enable_smb_scanning", "0").equals("1"));
      bean.setEnableFtpScanning(props.getProperty("enable_ftp_scanning", "0").equals("1"));
      bean.setHostname(props.getProperty("http_host"));
      bean.setLoggingLevel(props.getProperty("logging_level"));
      bean.setProtocol(props.getProperty("http_protocol"));
      bean.setHttpsAllowInsecureCookies(props.getProperty("https_allow_insecure_cookies", "0").equals("1"));
      // Port, protocol and host are read without defaults, unlike most keys here.
      bean.setHttpPort(Integer.parseInt(props.getProperty("http_port")));
      bean.setAccessLogRollingIndex(Integer.parseInt(props.getProperty("access_log_rolling_index", "1")));
      bean.setErrorLogRollingIndex(Integer.parseInt(props.getProperty("error_log_rolling_index", "1")));
      bean.setLoggingLayout(props.getProperty("logging_layout", "%d{dd MMM yyyy HH:mm:ss} (%M:%L) - %m%n"));
      bean.setLocationTitleLength(Integer.parseInt(props.getProperty("location_title_length", "75")));
      bean.setEnableGetsClean(props.getProperty("enable_gets_clean", "0").equals("1"));
      bean.setEnableTranToken(props.getProperty("enable_tran_token", "0").equals("1"));
      
      // Sets the JVM-wide license.URL system property, not a bean field, so it applies to the
      // whole process; a built-in address is used when the key is absent.
      String licenseURL = props.getProperty("license_generator_URL");
      if (licenseURL == null) licenseURL = "http://licensing.example/eval/trial-request.htm";
        System.setProperty("license.URL", licenseURL);      


      bean.setDefaultThemeName(props.getProperty("default_theme_name", "blue"));
    }
   
    /**
     * Overlays only the fields a domain may override; every other field keeps the value
     * LoadAmberProps set from the system file. The key set matches what the setConfig(bean, props)
     * overload writes, plus company_name, company_logo, home_page_welcome_message and the orphan
     * and trashcan keys.
     */
    private void LoadDomainSpecificProps(Properties props, AmberSettingsBean bean) throws Exception 
    {
        bean.setDefaultBGColor(props.getProperty("bgcolor", "#FFFFFF"));
        bean.setDefaultBackground(props.getProperty("background", ""));
        bean.setShowAdminMessage(props.getProperty("show_msg", "0").equals("1"));
        bean.setAdminMessage(props.getProperty("admin_msg", ""));
        bean.setSiteName(props.getProperty("site_name", "DocuShare"));
        bean.setSiteStyle(props.getProperty("site_style", ""));
        bean.setEnablePersonalCollection(props.getProperty("enable_personal_collection", "0").equals("1"));
        bean.setEnableHTMLView(props.getProperty("enable_htmlview", "0").equals("1"));
        bean.setEnableSecurityIcon(props.getProperty("enable_security_icon", "0").equals("1"));
        bean.setHomePage(props.getProperty("set_home_page", "classicDS"));
        bean.setEnableMultipleGroupManagers(props.getProperty("enable_multiple_group_managers", "0").equals("1"));
        bean.setEnableLongNameForShortName(props.getProperty("enable_longName_for_shortName", "0").equals("1"));
        bean.setRegistryAccess(props.getProperty("registry_access", "guest"));
        bean.setEnableRouting(props.getProperty("enable_routing", "0").equals("1"));
        bean.setEnableWYSIWYG(props.getProperty("enable_wysiwyg", "0").equals("1"));
        bean.setEnableImageInHomePage(props.getProperty("enable_homepage_image", "0").equals("1"));
        bean.setHomePageImageURL(props.getProperty("homepage_image_url", ""));
        bean.setEnableSmbScanning(props.getProperty("enable_smb_scanning", "0").equals("1"));
        bean.setEnableFtpScanning(props.getProperty("enable_ftp_scanning", "0").equals("1"));
        bean.setCompanyName(props.getProperty("company_name", ""));
        bean.setCompanyLogoFileName(props.getProperty("company_logo", ""));
        bean.setCompanyLogoWidth(Integer.parseInt(props.getProperty("company_logo_width", "120")));
        bean.setCompanyLogoHeight(Integer.parseInt(props.getProperty("company_logo_height", "30")));
        bean.setHomePageWelcomeMessage(props.getProperty("home_page_welcome_message", ""));
        bean.setTrashcanPageSize(Integer.parseInt(props.getProperty("trashcan_page_size", "100")));
        bean.setEnableTrashcanPaging(props.getProperty("enable_trashcan_paging", "0").equals("1"));
        bean.setListOrphansPageSize(Integer.parseInt(props.getProperty("orphan_page_size", "100")));
        bean.setEnableListOrphansPaging(props.getProperty("enable_orphan_paging", "0").equals("1"));
    }

	/**
	 * Returns the cached bean, building it on first use; the credential is not checked here.
	 */
	public Object getConfig(Object credential) throws Exception
	{
        return (mBean == null) ? createBean() : mBean;
	}
	
	/**
	 * Checks the credential, then rewrites amber.properties from the bean's system-wide fields.
	 * The domain-level fields go to the domain file when a domain is set, and otherwise into
	 * amber.properties too. The bean is cached only after both files are stored, so a failure
	 * leaves mBean unchanged.
	 */
	public void setConfig(Object data, Object credential) throws Exception
	{
        // testConfig throws on a wrong credential, so nothing is read or written in that case.
        testConfig(data, credential);
        AmberSettingsBean bean = (AmberSettingsBean) data;
        String filename = DSUtil.getConfigLocation("amber.properties");

        Properties props = new Properties();
        // Starting from the current file keeps keys the bean does not model, such as version_
        // entries and installed_languages.
        props.load(new FileInputStream(filename));
        
        props.setProperty("enable_javascript", bean.getEnableJavaScript() ? "1" : "0");
        props.setProperty("enable_persistent_login", bean.getEnablePersistentLogin() ? "1" : "0");
        props.setProperty("mail_list_delimiter", bean.getMailListDelimiter());
        props.setProperty("drag_drop_file_limit", Integer.toString(bean.getDragAndDropFileLimit()));
        props.setProperty("locale_default", bean.getDefaultLocale());
        props.setProperty("dynamic_update_of_modified_vdf", bean.getDynamicVdfUpdate() ? "1" : "0");
        props.setProperty("strip_remote_user_domain", bean.getStripDomain() ? "1" : "0");
        props.setProperty("new_cache", Integer.toString(bean.getNewCache()));
        props.setProperty("my_home_page_increment", Integer.toString(bean.getMyHomePageIncrement()));
        props.setProperty("clipboard_queue_size", Integer.toString(bean.getClipboardQueueSize()));
        props.setProperty("history_queue_size", Integer.toString(bean.getHistoryQueueSize()));
        props.setProperty("use_external_server", bean.getUseExternalServer() ? "1" : "0");

        props.setProperty("temp_directory", bean.getTempDirectory());

        props.setProperty("enable_log", bean.getEnableLog() ? "1" : "0");
        props.setProperty("enable_remote_user", bean.getEnableRemoteUser() ? "1" : "0");
        
        props.setProperty("file_escape_chars", bean.getFileEscapeCharacters());
        
        props.setProperty("doc_base", bean.getDocumentBase());
        
        props.setProperty("error_log", bean.getErrorLog());
        props.setProperty("access_log", bean.getAccessLog());
        props.setProperty("error_log_max_size", bean.getErrorLogMaxSize());
        props.setProperty("access_log_max_size", bean.getAccessLogMaxSize());
        
        props.setProperty("logging_level", bean.getLoggingLevel());
        props.setProperty("https_allow_insecure_cookies", bean.getHttpsAllowInsecureCookies() ? "1" : "0");
        props.setProperty("http_protocol", bean.getProtocol());
        props.setProperty("http_port", Integer.toString(bean.getHttpPort()));
        
        props.setProperty("parseIllegalCharacters", bean.getParseIllegalCharacters() ? "1" : "0");
        props.setProperty("access_log_rolling_index", Integer.toString(bean.getAccessLogRollingIndex()));
        props.setProperty("error_log_rolling_index", Integer.toString(bean.getErrorLogRollingIndex()));
        props.setProperty("logging_level", bean.getLoggingLevel());
        props.setProperty("location_title_length",  Integer.toString(bean.getLocationTitleLength()));
        props.setProperty("enable_gets_clean", bean.getEnableGetsClean() ? "1" : "0");
        props.setProperty("enable_tran_token", bean.getEnableTranToken() ? "1" : "0");
		props.setProperty("enable_image_store", bean.getEnableImageStore() ? "1" : "0");
        props.setProperty("default_theme_name", bean.getDefaultThemeName());
        props.setProperty("enable_checkout_office_integration", bean.getEnableCheckoutOfficeIntegration() ? "1" : "0");
        props.setProperty("enable_title_view_office_integration", bean.getEnableTitleViewOfficeIntegration() ? "1" : "0");
        
        String serverName = bean.getServerName();
        // server_name is written only when set, so a null never replaces the stored value.
        if (serverName != null) props.setProperty("server_name", serverName);       
        
        // Language data always goes to the system file, even when a domain is selected.
        setLanguageData(bean, props);

        // Write out the domain-specific property file
        if (this.domain != null) {
            String domainFilename = null;
            String fileString = makeFilenameFromDomain(this.domain);
            
            // Unlike createBean, this path uses getConfigLocation, not checkConfigLocation, to
            // locate the domain file for writing.
            domainFilename = DSUtil.getConfigLocation(fileString + ".properties");

            Properties domainProps = new Properties();
            
            try {
                domainProps.load(new FileInputStream(domainFilename));
            } catch (Exception e) {
                // Start from empty domain properties.
            }
            
            // Only the domain-level keys are written into the domain file; existing unrelated keys
            // in it are kept.
            setConfig(bean, domainProps);
            
            domainProps.store(new FileOutputStream(domainFilename), "amber.properties_" + this.domain);
        }
        else {
            // For the system domain the same domain-level keys land in amber.properties, next to
            // the system-wide ones.
            setConfig(bean, props);
        }

        // Stored last, after the domain file, so both files reflect the same bean.
        props.store(new FileOutputStream(filename), "amber.properties");
        
        // Replaces the cache so later getConfig calls return the saved bean without reading the
        // files again.
        mBean = bean;
        
        // Keep mAmberUtility in sync with the updated bean
        if (this.domain == null)
            mAmberUtility.setAmberSettingsBean(mBean);
        
	}

    /**
     * Returns true only when the credential equals the fixed string; any other value, including
     * null, throws "Invalid credential". The config data is not examined.
     */
    public boolean testConfig(Object configData, Object credential) throws Exception
    {
        if ("123".equals(credential))
            return true;
        else
        {
            throw new Exception("Invalid credential");
        }
    }

    /**
     * With the matching credential it reports false, meaning config testing is not offered; any
     * other credential throws.
     */
    public boolean canTestConfig(Object credential) throws Exception
    {
        if("123".equals(credential))
        {
            return false;   // can test config? - NO
        }
        else
        {
            throw new Exception("Invalid credential");
        }
    }

    /**
     * Writes the domain-level subset of the bean into the given properties; booleans become "1" or
     * "0". Used both when creating a missing domain file and when saving.
     */
    public void setConfig(AmberSettingsBean bean, Properties props) throws Exception {
        props.setProperty("bgcolor", bean.getDefaultBGColor());
        props.setProperty("background", bean.getDefaultBackground());
        props.setProperty("show_msg", bean.getShowAdminMessage() ? "1" : "0");
        props.setProperty("admin_msg", bean.getAdminMessage());
        props.setProperty("enable_htmlview", bean.getEnableHTMLView() ? "1" : "0");
        props.setProperty("enable_security_icon", bean.getEnableSecurityIcon() ? "1" : "0");
        props.setProperty("set_home_page", bean.getHomePage());
        props.setProperty("enable_multiple_group_managers", bean.getEnableMultipleGroupManagers() ? "1" : "0");
        props.setProperty("enable_longName_for_shortName", bean.getEnableLongNameForShortName() ? "1" : "0");
        props.setProperty("registry_access", bean.getRegistryAccess());
        props.setProperty("enable_routing", bean.getEnableRouting() ? "1" : "0");
        props.setProperty("enable_homepage_image", bean.getEnableImageInHomePage() ? "1" : "0");
        props.setProperty("homepage_image_url", bean.getHomePageImageURL());
        props.setProperty("enable_wysiwyg", bean.getEnableWYSIWYG() ? "1" : "0");
        props.setProperty("enable_smb_scanning", bean.getEnableSmbScanning() ? "1" : "0");
        props.setProperty("enable_ftp_scanning", bean.getEnableFtpScanning() ? "1" : "0");
        props.setProperty("site_name", bean.getSiteName());
        props.setProperty("site_style", bean.getSiteStyle());
        props.setProperty("enable_personal_collection", bean.getEnablePersonalCollection() ? "1" : "0");
        props.setProperty("enable_image_store", bean.getEnableImageStore() ? "1" : "0");
        props.setProperty("enable_gets_clean", bean.getEnableGetsClean() ? "1" : "0");
        
        String companyName = bean.getCompanyName();
        String companyLogo = bean.getCompanyLogoFileName();
        String homePageWelcomeMessage = bean.getHomePageWelcomeMessage();
        
        // Company name, logo and welcome message are written only when non-blank, so an empty bean
        // value leaves any existing key untouched instead of clearing it.
        if (companyName != null && companyName.trim().length() > 0) {
            props.setProperty("company_name", companyName);
        }
        if (companyLogo != null && companyLogo.trim().length() > 0) {
          props.setProperty("company_logo", companyLogo);
        }
        if (homePageWelcomeMessage != null && homePageWelcomeMessage.trim().length() > 0) {
          props.setProperty("home_page_welcome_message", homePageWelcomeMessage);
        }
        // Width and height are always written, with whatever int the bean holds.
        props.setProperty("company_logo_width",  Integer.toString(bean.getCompanyLogoWidth()));
        props.setProperty("company_logo_height", Integer.toString(bean.getCompanyLogoHeight()));
        
        props.setProperty("trashcan_page_size", Integer.toString(bean.getTrashcanPageSize()));
        props.setProperty("enable_trashcan_paging", bean.getEnableTrashcanPaging() ? "1" : "0");
        
        props.setProperty("orphan_page_size", Integer.toString(bean.getListOrphansPageSize()));
        props.setProperty("enable_orphan_paging", bean.getEnableListOrphansPaging() ? "1" : "0");
        
    }
    
    /**
     * Builds three maps keyed by language code from installed_languages, which defaults to "en". A
     * language missing a given key is simply absent from that map. For example, with "en,fr",
     * enable_fr=1 and no enable_en, the enable map is {fr: "true"}.
     */
    private void getLanguageData(AmberSettingsBean bean, Properties props)
    {
        HashMap versionMap = new HashMap();
        HashMap enableMap = new HashMap();
        HashMap dateFormatMap = new HashMap();

        String installed_languages = props.getProperty("installed_languages", "en");
        // Tokens are split on commas without trimming, so "en, fr" yields the code " fr" and looks
        // up keys such as "enable_ fr".
        StringTokenizer token = new StringTokenizer(installed_languages, ",");

        while (token.hasMoreTokens())
        {
            String language = token.nextToken();
            String data = props.getProperty(version+language);
            if (data != null)
               versionMap.put(language, data);
            data = props.getProperty(enable+language);
            if (data != null)
               enableMap.put(language, data.equals("1") ? "true" : "false");
            data = props.getProperty(date_format+language);
            if (data != null)
               dateFormatMap.put(language, data);
        }
        bean.setVersionLanguages(versionMap);
        bean.setEnableLanguages(enableMap);
        bean.setDateFormatLocales(dateFormatMap);
    }

    /**
     * Writes the enable and date-format maps back as enable_<code> and date_format_<code> keys;
     * version entries are only read, never written. Keys for languages no longer in a map stay in
     * the file.
     */
    private void setLanguageData(AmberSettingsBean bean, Properties props)
    {
        HashMap enableMap = bean.getEnableLanguages();
        Set keySet = enableMap.keySet();
        Iterator i = keySet.iterator();
        while (i.hasNext())
        {
            String language = (String) i.next();
            String enableLanguage = (String) enableMap.get(language);
            // Only the string "true" maps to "1"; any other value maps to "0".
            props.setProperty(enable+language,enableLanguage.equals("true") ? "1" : "0");
        }
        
        HashMap dateFormatMap = bean.getDateFormatLocales();
        keySet = dateFormatMap.keySet();
        i = keySet.iterator();
        while (i.hasNext()) {
           String language = (String) i.next();
           String dateFormatLanguage = (String) dateFormatMap.get(language);
           props.setProperty(date_format+language, dateFormatLanguage);
        }
    }
}
