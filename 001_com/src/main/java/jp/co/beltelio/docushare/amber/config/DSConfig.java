/*
 * Keeps configuration as a map of maps: one HashMap of settings per lowercased domain name, with
 * "docushare" standing for the system domain that the constructor seeds. setAmberSettingsBean
 * fills a single domain's map. The other bean setters pass their values to updateAllConfigCache,
 * which writes them into every domain map that exists at that moment. Typed getters read values
 * back through the synchronized get methods, from the system domain or from the domain resolved
 * from a session, and substitute defaults when a value is missing or has the wrong type. The
 * nested DSMimeType and DSLocale records are rebuilt from property maps cached under
 * node.mimetypes and node.locales. A domain only receives the broadcast values if its map exists
 * when the bean is applied, so setDSSession and then initDataByDomain should run before those
 * setters.
 */
package jp.co.beltelio.docushare.amber.config;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.jmx.commands.ClassCommand;
import com.cymelia.docushare.amber.jmx.commands.ClassCommandsBean;
import com.cymelia.docushare.amber.jmx.commands.Command;
import com.cymelia.docushare.amber.jmx.display.ClassIconsBean;
import com.cymelia.docushare.amber.jmx.extensions.ExtensionsBean;
import com.cymelia.docushare.amber.jmx.locale.LocaleEntry;
import com.cymelia.docushare.amber.jmx.locale.LocaleSettingsBean;
import com.cymelia.docushare.amber.jmx.settings.AmberSettingsBean;
import com.cymelia.docushare.amber.util.MessageDB;
import com.cymelia.docushare.conversion.ThumbnailPropertyBean;
import com.cymelia.docushare.finder.FinderServiceConfigBean;
import com.cymelia.docushare.impl.server.Attribute;
import com.cymelia.docushare.impl.server.DSCommonPropsBean;
import com.cymelia.docushare.impl.server.DSServerPropertyBean;
import com.cymelia.docushare.impl.server.MimeType;
import com.cymelia.docushare.impl.server.MimeTypesBean;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Access to system configuration settings.
 * Lookups require a key and either a DS domain name string or a session.
 */

public
class DSConfig implements Serializable
{
    /////////////////////////////////////////
    // Fields
    ////////////////////////////////////////

    private static final long serialVersionUID = 1L;

    //Domain name for global config cache, for system information.
    private static final String globalDomain = "docushare";

    // Map of DS configuration cache data organized logically by domain.
    // Key = domain (lowercase); value = Map of config attributes.
    private final Map configCacheByDomain = new HashMap();
    /**
     * Lowercased copy of SAFE_ELEMENTS, filled by the constructor and read only by isSafeElement.
     * It lives on the instance rather than in a domain map, so replacing the html_safe_elements
     * entry of any cache never changes what isSafeElement accepts.
     */
    private Set    safeElementSet = new HashSet();

    /**
     * Each key string below names an entry in a domain's cache map. The value type depends on
     * which setter stores it, for example enable_log is stored as a Boolean and new_period as an
     * Integer. The typed getters cast to that same type, so a setter that stored another type
     * would make them fall back to their defaults.
     */
    public static final String version = "docushare.version";
    public static final String edition = "docushare.edition";
    public static final String build = "docushare.build";
    public static final String buildSolaris = "docushare.build.solaris";
    public static final String buildLinux = "docushare.build.linux";
    public static final String patches = "docushare.patches";
    public static final String EXTENSIONS = "docushare.extensions";
    public static final String home = "docushare.home";
    public static final String access_log = "docushare.access_log";
    public static final String error_log = "docushare.error_log";
    public static final String default_locale_name = "docushare.default_locale_name";
    public static final String dynamic_vdf_update = "docushare.dynamic_update_of_modified_vdf";
    public static final String enable_personal_collection = "docushare.enable_personal_collection";
    public static final String my_home_page_increment = "docushare.my_home_page_increment";
    public static final String clipboard_queue_size = "docushare.clipboard_queue_size";
    public static final String history_queue_size = "docushare.history_queue_size";
    public static final String location_title_length  = "docushare.location_title_length";
    public static final String strip_domain     = "docushare.strip_remote_user_domain";
    public static final String user_msg_queue_size   = "docushare.user_msg_queue_size";
    public static final String date_format_locale = "docushare.date_format_locale";
    public static final String enable_guess_mimetype = "docushare.enable_guess_mimetype";
    public static final String enable_duplicate_finder = "docushare.enable_duplicate_finder";
    public static final String enable_image_store = "docushare.enable_image_store";

    /**
     * Holds a two-element list in the order [width, height], written by setThumbnailPropertyBean
     * into every domain.
     */
    public static final String thumbnail_scale = "docushare.thumbnail_scale";

    /**
     * http_protocol and https_allow_insecure_cookies first receive the defaults from initData,
     * "http" and "0", and are later replaced by setGlobalConfigCache when a settings bean is
     * applied.
     */
    public static final String http_protocol = "docushare.amber.http_protocol";
    public static final String http_host = "docushare.host";
    public static final String http_port = "docushare.amber.http_port";
    public static final String https_allow_insecure_cookies = "docushare.amber.https_allow_insecure_cookies";
    public static final String url_amber_base = "docushare.amber.url_base";
    public static final String url_amber_command = "docushare.amber.url_command";
    public static final String url_amber_admin = "docushare.amber.url_admin";
    /**
     * url_webdav_base is never read from a bean; setGlobalConfigCache derives it by appending
     * "webdav/" to the url_amber_base value.
     */
    public static final String url_webdav_base = "docushare.webdav.url_base";
    public static final String templates_path = "docushare.amber.templates.path";

    /**
     * class_icons and large_class_icons map a class name to an icon path. class_commands maps a
     * class name to a list of String arrays, one array per command.
     */
    public static final String class_icons = "docushare.amber.class_icons";
    public static final String large_class_icons = "docushare.amber.large_class_icons";
    public static final String class_commands = "docushare.amber.class_commands";
    public static final String enable_htmlview = "docushare.amber.enable_htmlview";
    public static final String enable_javascript = "docushare.amber.enable_javascript";
    public static final String enable_wysiwyg = "docushare.amber.enable_wysiwyg";
    public static final String enable_homepage_image = "docushare.amber.enable_homepage_image";
    public static final String homepage_image_url = "docushare.amber.homepage_image_url";
    public static final String enable_routing = "docushare.amber.enable_routing";
    public static final String enable_smb_scanning = "docushare.amber.enable_smb_scanning";
    public static final String enable_ftp_scanning = "docushare.amber.enable_ftp_scanning";
    public static final String enable_persistent_login = "docushare.amber.enable_persistent_login";
    public static final String enable_remote_user = "docushare.amber.enable_remote_user";
    public static final String enable_basic_auth  = "docushare.amber.enable_basic_auth";
    public static final String enable_thumbnail  = "docushare.amber.enable_thumbnail";
    public static final String enable_trashcan = "docushare.amber.enable_trashcan";
    public static final String enable_log = "docushare.amber.enable_log";
    public static final String enable_languages = "docushare.amber.enable_languages";
    public static final String enable_security_icon = "docushare.amber.enable_security_icon";
    public static final String set_home_page = "docushare.amber.set_home_page";
    public static final String enable_multiple_group_managers = "docushare.amber.enable_multiple_group_managers";
    public static final String enable_longName_for_shortName = "docushare.amber.enable_longName_for_shortName";
    public static final String enable_gets_clean = "docushare.amber.enable_gets_clean";
    public static final String show_msg = "docushare.amber.show_msg";
    public static final String admin_msg = "docushare.amber.admin_msg";

    public static final String company_name = "docushare.amber.company_name";
    public static final String company_logo = "docushare.amber.company_logo";
    public static final String company_logo_width = "docushare.amber.company_logo_width";
    public static final String company_logo_height = "docushare.amber.company_logo_height";

    public static final String home_page_welcome_logo = "docushare.amber.home_page_welcome_logo";
    public static final String file_escape_chars = "docushare.amber.file_escape_chars";
    public static final String parse_illegal_characters = "docushare.parseIllegalCharacters";
    public static final String html_safe_elements   = "docushare.amber.html_safe_elements";
    public static final String html_safe_snippet_elements   = "docushare.amber.html_safe_snippet_elements";
    public static final String new_period = "docushare.amber.new_period";
    public static final String site_name = "docushare.amber.site_name";
    public static final String site_style = "docushare.amber.site_style";
    public static final String installed_languages = "docushare.amber.installed_languages";
    public static final String mail_list_delimiter = "docushare.amber.mail_list_delimiter";
    public static final String drag_drop_file_limit = "docushare.amber.drag_drop_file_limit";
    public static final String default_bg_color = "docushare.amber.default_bg_color";
    public static final String default_background = "docushare.amber.default_background";
    public static final String use_external_server = "docushare.amber.use_external_server";
    public static final String temp_directory = "docushare.amber.temp_directory";

    public static final String doc_template_path = "docushare.interact.doc_template_path";
    public static final String server_name = "docushare.interact.server_name";

    /**
     * These four keys lack the "docushare." prefix. registry_access is written per domain by
     * setDomainSpecificConfigCache, and the other three are broadcast by setDSCommonPropsBean.
     */
    public static final String registry_access = "registry_access";
    public static final String account_access = "account_access";
    public static final String group_access = "group_access";
    public static final String site_access = "site_access";
    public static final String retain_all_versions = "docushare.retain_all_record_versions";
    public static final String email_filing_mode = "docushare.default_rm_filling_mode";
    public static final String default_login_domain = "docushare.default_login_domain";

    public static final String _default_templates_dir = "templates";

    /**
     * Filled from the settings bean by setGlobalConfigCache. No getter in this class reads it
     * back, so callers use getObject or getString with this key.
     */
    public static final String default_theme_name = "default_theme_name";

    /**
     * The six WebDAV prefixes and the two office-integration flags are stored exactly as the
     * settings bean returns them, with no conversion.
     */
    public static final String webdav_prefix_edit_ms_word = "docushare.prefix_edit_msword";
    public static final String webdav_prefix_view_ms_word = "docushare.prefix_view_msword";
    public static final String webdav_prefix_edit_ms_excel = "docushare.prefix_edit_msexcel";
    public static final String webdav_prefix_view_ms_excel = "docushare.prefix_view_msexcel";
    public static final String webdav_prefix_edit_ms_powerpoint = "docushare.prefix_edit_mspowerpoint";
    public static final String webdav_prefix_view_ms_powerpoint = "docushare.prefix_view_mspowerpoint";
    public static final String enable_checkout_office_integration = "docushare.enable_checkout_mso";
    public static final String enable_title_view_office_integration = "docushare.enable_title_view_mso";


    // Keys of the cache entries holding the mimetype and locale maps.

    public static final String node_mimetypes = "node.mimetypes";

    /**
     * node_locales maps a locale name such as "en_US" to a property map keyed by the _lc_
     * constants. The name "docushare" is the final fallback entry.
     */
    public static final String node_locales = "node.locales";

    /**
     * Needed by initDataByDomain() and getSessionMimeTypes. It stays null until setDSSession is
     * called: before that, initDataByDomain() only logs and returns, and getSessionMimeTypes fails
     * with a NullPointerException.
     */
    private DSSession adminSession = null;

    /**
     * Kept by setMimeTypesBean. Lookups never read it; they go through the node.mimetypes map that
     * setMimeTypesBean builds from it.
     */
    private MimeTypesBean mMimeTypesBean = null;

    /////////////////////////////////////////
    // Constructor
    ////////////////////////////////////////

    /**
     * Constructor.
     */

    public DSConfig() {
        // The system map is seeded completely before it is registered under "docushare", so the
        // system domain exists from construction on and every global getter has a map to read.
        Map configCache = new HashMap();
        initData( configCache );
        // Initialize the set of safe elements after the config is loaded
        safeElementSet.clear();
        // Storing lowercase names lets isSafeElement compare without regard to case: a tag given
        // as "B" or "b" finds the stored "b".
        for (int i=0; i<this.SAFE_ELEMENTS.length; i++) {
            this.safeElementSet.add(this.SAFE_ELEMENTS[i].toLowerCase());
        }
        configCacheByDomain.put( globalDomain, configCache );
        System.out.println( "Initialized configCache for system domain." );
    }

    /**
     * Builds a cache for every internal domain except the system one. It works only when the admin
     * session reports feature 41 as enabled; otherwise it does nothing and only the "docushare"
     * map exists.
     */
    public void initDataByDomain()
        throws DSException
    {
        // Without an admin session no domain maps are created and no exception is raised. Callers
        // therefore call setDSSession first and only then call this method.
        if ( adminSession == null ) {
            System.out.println("DSConfig.initDataByDomain() failed because adminSession not set yet");
            return;
        }
        if ( adminSession.isEnabled( 41L )) {
            DSServer server = adminSession.getServer();
            String domainNames[] = server.getInternalDomainNames();
            String systemDomain = server.getSystemDomain();
            for (int i = 0; i < domainNames.length; i++) {
                // The system domain is skipped with an exact, case-sensitive comparison, because
                // its settings already live under "docushare" rather than under the server's own
                // name for it.
                if (!domainNames[i].equals(systemDomain)) {
                    initDataByDomain(domainNames[i]);
                }
            }
        }
    }

    /**
     * Creates one domain's map or refreshes an existing one. An existing map is reused, so values
     * written earlier by bean setters survive. However, initData overwrites its own keys: calling
     * this after setAmberSettingsBean for the same domain resets http_protocol to "http" and
     * https_allow_insecure_cookies to "0".
     */
    public void initDataByDomain( String domain )
        throws DSException
    {
        // Lowercasing matches the other lookups: "Sales" is stored as "sales", which is the form
        // both get methods search for.
        domain = domain.toLowerCase();
        Map configCache = (Map)configCacheByDomain.get( domain );
        if ( configCache == null ) {
            configCache = new HashMap();
        }
        initData( configCache );
        // For a reused map this put changes nothing. For a new map, the map becomes visible to get
        // only after initData has seeded it.
        configCacheByDomain.put( domain, configCache);
        System.out.println( "Initialized configCache for domain " + domain );
    }


    /**
     * Writes the defaults that every freshly initialized cache starts with. The SAFE_ELEMENTS and
     * SAFE_SNIPPET_ELEMENTS arrays are stored by reference, so every domain map points at the same
     * two static arrays.
     */
    private void initData(Map configCache) {
        configCache.put( html_safe_elements, SAFE_ELEMENTS );
        configCache.put( html_safe_snippet_elements, SAFE_SNIPPET_ELEMENTS );
        configCache.put( http_protocol, "http");
        // The default is the String "0". getHttpsAllowInsecureCookies casts the entry to Boolean,
        // the cast fails, getBoolean catches the failure and returns its default of false. The
        // result therefore stays false until a Boolean is stored under this key.
        configCache.put( https_allow_insecure_cookies, "0");
        configCache.put( url_amber_command, "dsweb/");
        configCache.put( url_amber_admin, "jsp/admin/Main.jsp");
        // Arrays.asList over the empty custom_web_commands array yields an empty fixed-size list.
        // getWebCommands hands this list out as is.
        configCache.put( WEB_COMMANDS, Arrays.asList( custom_web_commands ));
        // If the com.cymelia.docushare.install property is unset, this passes null to File and the
        // constructor throws.
        configCache.put( home, (new File( System.getProperty( "com.cymelia.docushare.install" ))).getAbsolutePath());
    }

    /**
     Thread-safe lookup of a value in the cache of the given domain.
     Returns the key itself if the domain has no cache.
     @param key string with key containing period delimited location.
     @param domain DocuShare domain.
     */

    public synchronized Object get( String key, String domain ) {
        // The domain name is lowercased before lookup, so "DocuShare" finds the system map. For an
        // unknown domain the key itself is returned. A caller casting to String gets the key text
        // back, while getBoolean and getInteger hit a ClassCastException and fall back to their
        // defaults.
        Map theCache = (Map)configCacheByDomain.get( domain.toLowerCase() );
        if ( theCache == null ) {
            System.out.println("There is no cofiguration by the name, " + domain);
            return key;
        } else {
            // A known domain with no entry for the key yields null, which the typed getters also
            // turn into their defaults.
            return theCache.get(key);
        }
    }

    /**
     Thread-safe lookup of a value in the cache of the session's domain.
     Returns the key itself if the domain has no cache.
     @param key string with key containing period delimited location.
     @param session DocuShare session; the system domain is used unless multiple domains are enabled.
     */

    public synchronized Object get( String key, DSSession session )
        throws DSException
    {
        String domainName = globalDomain; // Default domain = "docushare"
        // When feature 41 is not enabled for the session, every session shares the system map,
        // whatever its own domain is.
        if ( session.isEnabled( 41L )) {
            domainName = session.getDomain();
            // The comparison runs before any lowercasing and must match the server's system domain
            // name exactly. Example: with system domain "DocuShare", a session in "DocuShare"
            // reads the "docushare" map, and a session in "Sales" reads "sales".
            if (domainName.equals(session.getServer().getSystemDomain())) {
                domainName = globalDomain;
            }
            else {
                domainName = domainName.toLowerCase();
            }
        }
        Map theCache = (Map)configCacheByDomain.get( domainName );
        if ( theCache == null ) {
            System.out.println("There is no configuration by the name, " + domainName);
            return key;
        } else {
            return theCache.get(key);
        }
    }

    /**
     Thread-safe means to add to map
     @param key string with key containing period delimited location.
     @param domain DocuShare domain.
     */

    public synchronized Object put( String key, Object value, String domain ) {
        // Writes only into a map that already exists. An unknown domain yields null without
        // creating a map, so this cannot add domains. For a known domain it returns the previous
        // value, which is also null when the key was new.
        Map theCache = (Map)configCacheByDomain.get( domain.toLowerCase() );
        if ( theCache == null ) {
            System.out.println("There is no configuration by the name, " + domain);
            return null;
        } else {
            return theCache.put(key, value);
        }
    }

    /**
     * Utility method to set global properties from bean.
     * @param theCache this is the map.
     * @param bean This has the settings.
     */

    public void setGlobalConfigCache( Map theCache, AmberSettingsBean bean )
    {
        // Copies system-wide settings from the bean into the given map. Primitive flags are boxed
        // as Boolean and numbers as Integer so that the casts in getBoolean and getInteger
        // succeed.
        theCache.put( enable_persistent_login, new Boolean( bean.getEnablePersistentLogin() ));
        theCache.put( file_escape_chars, bean.getFileEscapeCharacters() );
        theCache.put( url_amber_base, bean.getDocumentBase() );
        theCache.put( default_locale_name, bean.getDefaultLocale() );
        theCache.put( enable_log, new Boolean( bean.getEnableLog() ));
        theCache.put( error_log, bean.getErrorLog() );
        theCache.put( access_log, bean.getAccessLog() );
        theCache.put( enable_javascript, new Boolean( bean.getEnableJavaScript() ));
        theCache.put( enable_wysiwyg, new Boolean( bean.getEnableWYSIWYG() ));
        theCache.put( enable_homepage_image, new Boolean( bean.getEnableImageInHomePage() ));
        theCache.put( homepage_image_url, bean.getHomePageImageURL() );
        // Stored as an Integer. getNewPeriod reads it per session and uses 4 when the entry is
        // absent or of another type.
        theCache.put( new_period, new Integer(bean.getNewCache()) );
        theCache.put( mail_list_delimiter, bean.getMailListDelimiter() );
        theCache.put( drag_drop_file_limit, bean.getDragAndDropFileLimit() );
        theCache.put( http_host, bean.getHostname() );
        // Must stay after the url_amber_base put above, since it reads that value back from the
        // same map. Example: a document base of "/docushare/" gives "/docushare/webdav/".
        theCache.put( url_webdav_base, (String)theCache.get( url_amber_base ) + "webdav/" );
        theCache.put( dynamic_vdf_update, new Boolean( bean.getDynamicVdfUpdate() ));
        theCache.put( enable_remote_user, new Boolean( bean.getEnableRemoteUser() ));
        theCache.put( enable_basic_auth, new Boolean( bean.getEnableBasicAuth() ));
        theCache.put( my_home_page_increment, new Integer( bean.getMyHomePageIncrement() ));
        theCache.put( clipboard_queue_size, new Integer( bean.getClipboardQueueSize() ));
        theCache.put( history_queue_size, new Integer( bean.getHistoryQueueSize() ));
        theCache.put( strip_domain, new Boolean( bean.getStripDomain() ));
        theCache.put( installed_languages, bean.getInstalledLanguages() );
        theCache.put( enable_languages, bean.getEnableLanguages() );
        theCache.put( http_port, new Integer(  bean.getHttpPort() ));
        theCache.put( http_protocol, bean.getProtocol() );
        theCache.put( https_allow_insecure_cookies, bean.getHttpsAllowInsecureCookies() );
        theCache.put( parse_illegal_characters, new Boolean( bean.getParseIllegalCharacters() ));
        theCache.put( location_title_length, new Integer( bean.getLocationTitleLength() ));
        theCache.put( date_format_locale, bean.getDateFormatLocales() );
        theCache.put( use_external_server, new Boolean( bean.getUseExternalServer() ));
        theCache.put( temp_directory, bean.getTempDirectory() );
        theCache.put( server_name, bean.getServerName() );
        // The conditional stores one of the two shared Boolean constants. getEnableClean casts
        // this entry without a default, so it returns null until this line has run.
        theCache.put( enable_gets_clean, bean.getEnableGetsClean() ? Boolean.TRUE : Boolean.FALSE );

        boolean imageStore = bean.getEnableImageStore();
        // The flag is read once for the log line, and the getter is called a second time for the
        // value actually stored.
        System.out.println("Put on cache imageStore=" + Boolean.toString(imageStore));
        theCache.put( enable_image_store, bean.getEnableImageStore() ? Boolean.TRUE : Boolean.FALSE );

        theCache.put( default_theme_name, bean.getDefaultThemeName() );

        theCache.put( webdav_prefix_edit_ms_word, bean.getWebdavPrefixEditMSWord() );
        theCache.put( webdav_prefix_view_ms_word, bean.getWebdavPrefixViewMSWord() );
        theCache.put( webdav_prefix_edit_ms_excel, bean.getWebdavPrefixEditMSExcel() );
        theCache.put( webdav_prefix_view_ms_excel, bean.getWebdavPrefixViewMSExcel() );
        theCache.put( webdav_prefix_edit_ms_powerpoint, bean.getWebdavPrefixEditMSPowerpoint() );
        theCache.put( webdav_prefix_view_ms_powerpoint, bean.getWebdavPrefixViewMSPowerpoint() );
        theCache.put( enable_checkout_office_integration, bean.getEnableCheckoutOfficeIntegration() );
        theCache.put( enable_title_view_office_integration, bean.getEnableTitleViewOfficeIntegration() );

    }

    /**
     * Utility method to set domain-specific properties from bean.
     */

    public void setDomainSpecificConfigCache( Map theCache, AmberSettingsBean bean )
    {
        // Copies look-and-feel and per-domain behavior settings. setBean applies both this method
        // and setGlobalConfigCache to the same map, so each domain's map also carries its own copy
        // of the global keys.
        theCache.put( enable_htmlview, new Boolean( bean.getEnableHTMLView() ));
        theCache.put( enable_security_icon, new Boolean( bean.getEnableSecurityIcon() ));
        theCache.put( set_home_page, bean.getHomePage() );
        theCache.put( enable_multiple_group_managers, new Boolean( bean.getEnableMultipleGroupManagers() ));
        theCache.put( enable_longName_for_shortName, new Boolean( bean.getEnableLongNameForShortName() ));
        theCache.put( show_msg, new Boolean( bean.getShowAdminMessage() ));
        theCache.put( admin_msg, bean.getAdminMessage() );
        theCache.put( enable_routing, new Boolean( bean.getEnableRouting() ));
        theCache.put( enable_smb_scanning, new Boolean( bean.getEnableSmbScanning() ));
        theCache.put( enable_ftp_scanning, new Boolean( bean.getEnableFtpScanning() ));
        theCache.put( registry_access, bean.getRegistryAccess() );
        theCache.put( enable_personal_collection, new Boolean( bean.getEnablePersonalCollection() ));
        theCache.put( site_style, bean.getSiteStyle() );
        theCache.put( default_bg_color, bean.getDefaultBGColor() );
        theCache.put( default_background, bean.getDefaultBackground() );
        theCache.put( company_name, bean.getCompanyName() );
        theCache.put( company_logo, bean.getCompanyLogoFileName() );
        theCache.put( company_logo_width, new Integer( bean.getCompanyLogoWidth() ));
        theCache.put( company_logo_height, new Integer( bean.getCompanyLogoHeight() ));
        theCache.put( home_page_welcome_logo, bean.getHomePageWelcomeMessage() );
    }

    /**
     * Set the configuration cache of the system domain from the AmberSettingsBean.
     * @param bean
     */

    public void setAmberSettingsBean( AmberSettingsBean bean ) {
        // Targets the "docushare" map that the global getters read.
        setBean( globalDomain, bean );
    }

    /**
     * Set the configuration cache of the named domain from the AmberSettingsBean.
     * @param bean
     */

    public void setAmberSettingsBean( String domain, AmberSettingsBean bean ) {
        // Lowercases the name so that get, with either a String or a session, finds the map
        // afterwards.
        setBean( domain.toLowerCase(), bean );
    }

    /**
     * Utility method to set the configuration cache from the AmberSettingsBean.
     * @param bean
     */

    private void setBean( String domain, AmberSettingsBean bean )
    {
        // When the domain has no map yet, a new empty one is used. That map lacks the initData
        // defaults such as url_amber_command and html_safe_elements, unless initDataByDomain runs
        // for the domain later.
        Map theCache = (Map)configCacheByDomain.get( domain );
        if ( theCache == null ) {
            theCache = new HashMap();
        }
        // Both passes write into the same map. The map is then registered, or re-registered, under
        // the domain name.
        setGlobalConfigCache( theCache, bean );
        setDomainSpecificConfigCache( theCache, bean );
        configCacheByDomain.put( domain, theCache);
    }

    /**
       Administrative interface to DocuShare (DSSession object pointing to DocuShare server as administrator).
       @param adminSession
       @throws DSException
    */

    public void setDSSession( DSSession adminSession )
        throws DSException
    {
        // Only stores the session. It does not build any domain caches, so initDataByDomain() has
        // to be called afterwards.
        this.adminSession = adminSession;
    }

    ///////////////////////////////////////////////////////////////
    // Queries of global values (different getters to avoid cast)
    //////////////////////////////////////////////////////////////

    public boolean enableJavascript() {
        // Global getters such as this one always read the "docushare" map, whatever domain the
        // current request belongs to.
        return getBoolean( enable_javascript, true, globalDomain );
    }

    public String getTempDirectory() {
        return getString( temp_directory, globalDomain );
    }

    /**
     * Lowercases the argument before the lookup, so "EM" matches "em". A null argument throws a
     * NullPointerException.
     */
    public boolean isSafeElement( String str ) {
        return safeElementSet.contains( str.toLowerCase() );
    }

    /**
     * Returns the list stored by initData, which holds no entries because custom_web_commands is
     * empty.
     */
    public Object getWebCommands()
    {
        return get( WEB_COMMANDS, globalDomain );
    }

    public String getAccessLog() {
        return (String)get( access_log, globalDomain );
    }

    public String getErrorLog() {
        return (String)get( error_log, globalDomain );
    }


    public boolean getDynamicVdfUpdate() {
       return getBoolean( dynamic_vdf_update, true, globalDomain );
    }

    /**
     * Looks in the date_format_locale map, first under the full locale string and then under the
     * language. Example: Locale en_US tries "en_US" and then "en". The result is null when neither
     * key is present or no map has been stored.
     */
    public String getDateFormatLocale( Locale locale ) {
        Map map = (Map)get( date_format_locale, globalDomain );
        if ( map != null ) {
            String format = (String)map.get( locale.toString() );
            if ( format == null ) {
                format = (String)map.get( locale.getLanguage() );
            }
            return format;
        }
        return null;
    }

    /**
     * Example: with no usable configured path and install directory "/opt/ds", the result is
     * "/opt/ds/amber/templates" on a system whose file separator is "/".
     */
    public String getTemplatesPath()
    {
        return getAbsolutePath( templates_path, "amber" + File.separator + "templates" );
    }

    public String getDefaultLocaleName()
    {
        return getString( default_locale_name, globalDomain );
    }


    /**
       Returns the DocuShare installation directory.
    */

    public String getHome()
    {
        // Reads the system property on every call instead of the home entry that initData cached,
        // and returns null when the property is unset.
        return System.getProperty( "com.cymelia.docushare.install" );
    }

    public int getLocationTitleLength()
    {
        // The defaults used here (100 characters, port 8080, and the true/false values in the
        // neighboring getters) apply whenever the entry is missing or holds a value of another
        // type.
        return getInteger( location_title_length, 100, globalDomain );
    }

    public boolean getParseIllegalCharacters()
    {
        return getBoolean( parse_illegal_characters, true, globalDomain );
    }

    public String getHttpProtocol()
    {
        return getString( http_protocol, globalDomain );
    }

    public int getHttpPort()
    {
        return getInteger( http_port, 8080, globalDomain );
    }

    public String getHttpHost()
    {
        return getString( http_host, globalDomain );
    }

    public boolean getHttpsAllowInsecureCookies()
    {
        return getBoolean( https_allow_insecure_cookies, false, globalDomain );
    }

    public String getUrlAmberBase()
    {
        return (String)get( url_amber_base, globalDomain );
    }

    public String getUrlAmberCommand()
    {
        return (String)get( url_amber_command, globalDomain );
    }

    public String getInstalledLanguages()
    {
        return (String)get( installed_languages, globalDomain );
    }

    /**
     * Returns the raw object stored from the bean, with no cast and no default.
     */
    public Object getEnableLanguages() {
        return get( enable_languages, globalDomain );
    }

    /**
     * Casts without a default: the result is null before setGlobalConfigCache has run, and a
     * non-Boolean value would throw a ClassCastException.
     */
    public Boolean getEnableClean() {
        return( (Boolean)get( enable_gets_clean, globalDomain ) );
    }

    public String getFileEscapeChars() {
        return getString( file_escape_chars, globalDomain );
    }

    public boolean getUseExternalServer() {
        return getBoolean( use_external_server, false, globalDomain );
    }

    public boolean enablePersistentLogin() {
        return getBoolean( enable_persistent_login, true, globalDomain);
    }

    public boolean enableRemoteUser() {
        return getBoolean( enable_remote_user, false, globalDomain);
    }

    public boolean getStripDomain() {
        return getBoolean( strip_domain, false, globalDomain);
    }

    public boolean enableLog() {
         return getBoolean( enable_log, false, globalDomain );
    }

    /**
     * The session overloads resolve the domain through get(key, session), so with domains enabled
     * each domain can answer differently.
     */
    public boolean enableLog( DSSession dssession )
        throws DSException
    {
        return getBoolean( enable_log, false, dssession );
    }

    public String getVersion( DSSession dssession )
        throws DSException
    {
        return getString( version, dssession );
    }

    public String getEdition( DSSession dssession )
        throws DSException
    {
        return getString( edition, dssession );
    }

    public String getBuild( DSSession dssession )
        throws DSException
    {
        return getString( build, dssession );
    }

    public String[] getPatches( DSSession dssession )
        throws DSException
    {
        // setDSCommonPropsBean stores the installed patches as a one-element String array, so this
        // cast matches.
        return (String[])get( patches, dssession );
    }

    public List<String> getExtensions( DSSession dssession )
        throws DSException
    {
        // The cast is unchecked. The element type is whatever ExtensionsBean returned when
        // setExtensionsBean ran, and the result is null before that.
        return (List<String>)get( EXTENSIONS, dssession );
    }

    public boolean getPersonalCollection( DSSession dssession )
        throws DSException
    {
        return getBoolean( enable_personal_collection, true, dssession );
    }

    public int getMyHomePageIncrement( DSSession dssession )
        throws DSException
    {
        // Defaults: 5 for the home page increment and for the clipboard queue size, and 200 for
        // the drag-and-drop file limit.
        return getInteger( my_home_page_increment, 5, dssession );
    }

    public int getClipboardQueueSize( DSSession dssession )
        throws DSException
    {
        return getInteger( clipboard_queue_size, 5, dssession );
    }

    public int getDragDropUploadFileLimit( DSSession dssession )
        throws DSException
    {
        return getInteger( drag_drop_file_limit, 200, dssession );
    }

    public boolean enableGuessMimetype( DSSession dssession )
        throws DSException
    {
        return getBoolean( enable_guess_mimetype, false, dssession );
    }

    ///////////////////////////////////////////////////////////////
    // Queries of per-domain values (different getters to avoid cast)
    //////////////////////////////////////////////////////////////

    public String getUrlAmberCommand( DSSession dssession )
        throws DSException
    {
        // Unlike the global getUrlAmberCommand, this one reads the session's domain map, and that
        // map receives "dsweb/" from initData only if initDataByDomain seeded it.
        return getString( url_amber_command, dssession );
    }

    public String getUrlAmberAdmin( DSSession dssession )
        throws DSException
    {
        return getString( url_amber_admin, dssession );
    }

    public String getUrlWebdavBase( DSSession dssession )
        throws DSException
    {
        return getString( url_webdav_base, dssession );
    }


    public Map getClassIcons( DSSession dssession )
        throws DSException
    {
        // Returns the icon map that setClassIconsBean broadcast. Because the same map object is
        // shared by every domain, every domain sees identical entries.
        return (Map)get( class_icons, dssession );
    }

    public Map getLargeClassIcons( DSSession dssession )
        throws DSException
    {
        return (Map)get( large_class_icons, dssession );
    }

    public boolean enableHtmlview( DSSession dssession )
        throws DSException
    {
        return getBoolean( enable_htmlview, false, dssession );
    }

    public boolean enableSecurityIcon( DSLoginPrincipal loginPrincipal, DSSession dssession )
        throws DSException
    {
        // The && short-circuits, so the configuration entry is read only when the principal passes
        // the "cpx" user-level check.
        return loginPrincipal.isUserLevel( "cpx" ) &&
               getBoolean( enable_security_icon, false, dssession );
    }

    public String getHomePage( DSSession dssession )
        throws DSException
    {
        return getString( set_home_page, dssession );
    }

    public boolean enableMultipleGroupManagers( DSLoginPrincipal loginPrincipal, DSSession dssession )
        throws DSException
    {
        return getBoolean( enable_multiple_group_managers, false, dssession );
    }

    public boolean enableJavascript( DSSession dssession )
        throws DSException
    {
        return getBoolean( enable_javascript, true, dssession );
    }

    public boolean enableWYSIWYG( DSSession dssession )
        throws DSException
    {
        return getBoolean( enable_wysiwyg, true, dssession );
    }

    public boolean enableHomepageImage( DSSession dssession )
        throws DSException
    {
        return getBoolean( enable_homepage_image, true, dssession );
    }

    public String getHomePageImageURL( DSSession dssession )
        throws DSException
    {
        return getString( homepage_image_url, dssession );
    }

    public boolean enableLongNameForShortName( DSSession dssession )
        throws DSException
    {
        return getBoolean( enable_longName_for_shortName, false, dssession );
    }

    public int getNewPeriod(DSSession dssession)
        throws DSException
    {
        return getInteger( new_period, 4, dssession );
    }

    public String getSiteName( DSSession dssession )
        throws DSException
    {
        return getString( site_name, dssession );
    }

    public String getSiteStyle( DSSession dssession )
        throws DSException
    {
        return getString( site_style, dssession );
    }

    public String getTempDirectory( DSSession dssession )
        throws DSException
    {
        return getString( temp_directory, dssession  );
    }


    public String getDefaultBGColor( DSSession dssession )
        throws DSException
    {
        return getString( default_bg_color, dssession );
    }

    public String getDefaultBackground( DSSession dssession )
        throws DSException
    {
        return getString( default_background, dssession );
    }

    public boolean getEnableRouting( DSSession dssession )
        throws DSException
    {
        boolean routingLicensed = false;
        try {
            DSServer server = dssession.getServer();
            routingLicensed =  server.isLicensed( 28L );
        }
        catch (DSException e) {
            // Any DSException while reaching the server or checking the license ends the check
            // with false instead of propagating.
            return false; // treat as routing not licensed
        }
        // All three must hold: the server's license check for 28 passes, JavaScript is enabled
        // (default true) and routing is enabled (default false). Example: licensed, with
        // JavaScript on and the routing flag absent, gives false.
        return routingLicensed &&
               getBoolean( enable_javascript, true, dssession ) &&
               getBoolean( enable_routing, false, dssession );
    }

    public boolean getEnableScanning( DSSession dssession )
        throws DSException
    {
        // Short-circuits: the FTP check runs only when SMB scanning reports false.
        return getEnableSmbScanning( dssession ) || getEnableFtpScanning( dssession );
    }

    public boolean getEnableSmbScanning( DSSession dssession )
        throws DSException
    {
        try {
            // Class.forName detects whether the scanning module is on the classpath, loading and
            // initializing the class if it is found. When the class is missing the result is false
            // whatever the configuration says.
            Class.forName( "com.cymelia.docushare.scan.ScanServlet" );
        }
        catch ( ClassNotFoundException e ) {
            return false;
        }
        return getBoolean( enable_smb_scanning, false, dssession );
    }

    public boolean getEnableFtpScanning( DSSession dssession )
        throws DSException
    {

        try {
            // Same presence test for the FTP server class; without it FTP scanning always reports
            // false.
            Class.forName( "ranab.server.ftp.FtpServer" );
        }
        catch ( ClassNotFoundException e ) {
            return false;
        }
        return getBoolean( enable_ftp_scanning, false, dssession );
    }

    public boolean getEnableDuplicateFinder( DSLoginPrincipal loginPrincipal, DSSession dssession )
        throws DSException
    {
        return getBoolean( enable_duplicate_finder, false, dssession );
    }

    /**
     * Decides whether domains are in use. Feature 31 enabled gives true. Otherwise a valid license
     * gives false. Only when the license check returns false, or throws DSInvalidLicenseException,
     * does the method ask the server for domain names, returning true when at least one comes
     * back.
     */
    public boolean isDomainEnabled(
        DSSession dsSession
     ) throws DSException {
        DSServer server = dsSession.getServer();
        try {
            if ( dsSession.isEnabled( 31L )) {
                return true;
            }
            else if ( server.isLicenseValid() ) {
                return false;
            }
            String[] domains = null;
            // Any failure while listing domains is swallowed and leaves domains null, which leads
            // to false.
            try {
                domains = dsSession.getServer().getDomainNames( true );
            }
            catch ( Exception ex ) {
            }
            if ( ( domains != null ) && ( domains.length > 0 )) {
                return true;
            }
            return false;
        }
        catch ( DSInvalidLicenseException e ) {
            System.out.println("DSConfig.isDomainEnabled: I'm running from an invalid license");
            String[]domains = null;
            try {
                domains = dsSession.getServer().getDomainNames( true );
            }
            catch ( Exception ex ) {
            }
            if ( ( domains != null ) && ( domains.length > 0 ) ) {
                return true;
            }
            return false;
        }
    }

    ///////////////////////////////////////////////////////////////
    // MessageDB convenience methods
    //////////////////////////////////////////////////////////////

    /**
     Look up embedded message in database.
     @param key message lookup key.
     @param locale
     */

    public String getMessage( String key, Locale locale )
    {
        // Thin delegates to MessageDB, so callers holding a DSConfig do not need to use MessageDB
        // directly.
        return MessageDB.get( key, locale );
    }

    /**
     Look up embedded message in database.
     @param key message lookup key.
     @param args array of <code>java.lang.Object</code> class arguments to be message embedded.
     @param locale
     */

    public String getMessage( String key, Object[] args, Locale locale )
    {
        return MessageDB.get( key, args, locale );
    }

    public String getClassIconPath(
            String classname,
            DSSession dssession
        )
            throws DSException
    {
        // A missing icon map raises DSException with the key name as its message. A class with no
        // entry falls back to the "Collection" icon, and the result is null when neither entry
        // exists.
        Map map = getClassIcons( dssession );
        if ( map == null ) {
            throw new DSException( class_icons );
        }

        String classLabel = null;
        String icon = (String)map.get( classname );
        if ( icon == null ) {
            icon = (String)map.get( "Collection" );
        }
        return icon;
    }

    /**
       Class to hold DocuShare mimetype and its constituents.
    */

    public static class DSMimeType
    {
        /**
         * The mimetype string, for example "image/gif", and its bare file extensions without dots,
         * for example {"gif"}.
         */
        public String mimetype;
        public String[] extensions;

        /**
         * The flags system, indexed and summarized are copied into the cache map as Boolean values
         * by toMap and read back by the private constructor.
         */
        public boolean system;

        public boolean indexed;

        public boolean summarized;

        /**
         * iconpath1 is the small icon returned by getMimeTypeIcon, and iconpath2 the large icon
         * returned by getLargeMimeTypeIcon.
         */
        public String iconpath1;
        public String iconpath2;

        /**
         * Simplified constructor. a convenience if not setting paths
         */
        public DSMimeType(
            String mimetype,
            String[] extensions,
            boolean system,
            boolean indexed,
            boolean summarized
        ) {
            // Passes empty strings rather than null for both icon paths so that validate accepts
            // the object.
            this( mimetype, extensions, system, indexed, summarized, "", "" );
        }

        /**
           Constructor.
        */

        public DSMimeType(
            String mimetype,
            String[] extensions,
            boolean system,
            boolean indexed,
            boolean summarized,
            String iconpath1,
            String iconpath2
        ) {
            this.mimetype = mimetype;
            this.extensions = extensions;
            this.system = system;
            this.indexed = indexed;
            this. summarized = summarized;
            this.iconpath1 = iconpath1;
            this.iconpath2 = iconpath2;
            // Validation runs at the end of every constructor, so a DSMimeType with a null field
            // or an empty type string cannot be created.
            validate();
        }

        /**
         * Constructor from a property map of the cached mimetype map.
         * @param mimetype mimetype string
         * @param props Map returned from global mimetype lookup.
         */

        private DSMimeType( String mimetype, Map props )
        {
            // Unboxing the three flags throws a NullPointerException when a flag is missing from
            // the map, and a non-Boolean value throws a ClassCastException. Missing icon paths are
            // caught by validate.
            this( mimetype,
                  (String[])props.get( _mime_exts ),
                  ((Boolean)props.get( _mime_system )).booleanValue(),
                  ((Boolean)props.get( _mime_indexed )).booleanValue(),
                  ((Boolean)props.get( _mime_summarized )).booleanValue(),
                  (String)props.get( _mime_iconpath1 ),
                  (String)props.get( _mime_iconpath2 ));
        }

        /**
         * Entry way to allow caller to validate object.
         */

        public void validate()
         {
             // Null checks come first, so a null mimetype raises NullPointerException rather than
             // the IllegalArgumentException used for the empty string.
             if ( ( ( mimetype == null ) || ( extensions == null ) ||
                    ( iconpath1 == null ) || ( iconpath2 == null ) ) ) {
                 throw new NullPointerException();
             }
             if ( mimetype.length() == 0 ) {
                 throw new IllegalArgumentException( "null mimetype" );
             }
         }

       /**
         * Convert to a property map as stored in the config cache.
         */
        private Map toMap()
        {
            // Writes the same six keys that the private map constructor reads. The mimetype itself
            // is left out because it serves as the key in the node.mimetypes map.
            Map map = new HashMap();
            map.put( _mime_exts, extensions );
            map.put( _mime_system, new Boolean( system ));
            map.put( _mime_indexed, new Boolean( indexed ));
            map.put( _mime_summarized, new Boolean( summarized ));
            map.put( _mime_iconpath1, iconpath1 );
            map.put( _mime_iconpath2, iconpath2 );
            return map;
        }

    }

    /**
     * get the small icon for the given mime type
     * @param type
     * @return
     * @throws DSException
     */
    public String getMimeTypeIcon( String type, DSSession dssession )
            throws DSException
    {
        // Every fallback yields "small/unknown.gif": a null type, a type missing from the cache,
        // or an unexpected null path.
        if (type == null) {
            return "small/unknown.gif";
        }
        DSMimeType mimetype = getMimeType( type );
        if (mimetype == null) {
            return "small/unknown.gif";
        }
        if (mimetype.iconpath1 != null) {
            return mimetype.iconpath1;
        }
        return "small/unknown.gif";
    }

    /**
     * get the large icon for the given mime type
     * @param type
     * @return
     * @throws DSException
     */
    public String getLargeMimeTypeIcon(
            String type,
            DSSession dssession )
            throws DSException
    {
        // Same lookup as getMimeTypeIcon but returns iconpath2. Its fallbacks also return
        // "small/unknown.gif".
        if (type == null) {
            return "small/unknown.gif";
        }
        DSMimeType mimetype = getMimeType(type);
        if (    mimetype == null ) {
            return "small/unknown.gif";
        }
        if ( mimetype.iconpath2 != null ) {
            return mimetype.iconpath2;
        }
        return "small/unknown.gif";
    }


    /**
       Get mimetype display built from its label, extensions and type.

       @param mimeType
       @param dsSession
    */

    public String getMimeTypeDisplay(
            com.cymelia.docushare.DSMimeType mimeType,
            DSSession dsSession
    ) throws DSException
    {
        // Chooses one of four message keys, depending on whether extensions exist and whether the
        // label differs from the type. Example: "image/gif" with extensions {"gif"} and label "GIF
        // Image" uses "mimeTypeExtensionsType" with arguments "GIF Image", ".gif", "image/gif".
        String[] extensions = mimeType.getExtensions();
        String type = mimeType.getType();
        String label = getMimeTypeLabel( mimeType, dsSession );
        Locale locale = dsSession.getLocale();
        String fullDisplay = null;
        if ((extensions != null) && (extensions.length > 0)) {
            if (label.equals( type )) {
                fullDisplay = MessageDB.get( "mimeTypeExtensionsNoType", new Object[] {
                    label,
                    getMimeTypeExtensions( extensions )
                }, locale );
            }
            else {
                fullDisplay = MessageDB.get( "mimeTypeExtensionsType", new Object[] {
                    label,
                    getMimeTypeExtensions( extensions ),
                    type
                }, locale );
            }
        }
        else {
            if (label.equals( type )) {
                fullDisplay = MessageDB.get( "mimeTypeNoExtensionsNoType", new Object[] {
                    label
                }, locale );

            }
            else {
                fullDisplay = MessageDB.get( "mimeTypeNoExtensionsType", new Object[] {
                    label,
                    type
                }, locale );
            }
        }
        return fullDisplay;
    }

    /**
     * Prefix of the message keys for mimetype labels. getMimeTypeLabel appends the type with each
     * "/" turned into "_".
     */
    public static final String LABEL_KEY_PREFIX = "config.mimetype.label.";
    /**
       Get mimetype label.
       <UL>
       <li>generated label</li>
       <li>mimetype string</li>
       </UL>
       @param type mimetype
       @param dsSession
    */

    public String getMimeTypeLabel(
            com.cymelia.docushare.DSMimeType type,
            DSSession dsSession
    ) throws DSException
    {
        String label = "";
        if ( type != null ) {
            // Example: "image/gif" becomes the key "config.mimetype.label.image_gif".
            String messageKey = LABEL_KEY_PREFIX + type.getType().replace('/','_');
            label = getMessage( messageKey, dsSession.getLocale() );
            // A null result, the key echoed back, or an empty string all count as "no label", and
            // the raw type string is used instead. A null type yields "".
            if (( label == null ) || ( label.equals( messageKey )) ||
              ( label.length() < 1 )) {
                label = type.getType();
            }
        }
        return label;
    }

    /**
       Get mimetype extensions.
       <UL>
       <li>extension(s) eg. '.gif, .bmp'</li>
       <li>null if there are none</li>
       </UL>
       @param extensions
    */

    public String getMimeTypeExtensions( String[] extensions )
    {
        // Both null and empty arrays return null. getMimeTypeDisplay avoids calling with either by
        // checking the length first.
        if ( extensions == null || extensions.length == 0 ) {
            return null;
        } else {
            StringBuffer ex = new StringBuffer();
            for (int i=0; i<extensions.length; i++) {
                // Each extension gets a leading dot, and ", " follows every entry but the last:
                // {"gif","bmp"} gives ".gif, .bmp".
                ex.append("." + extensions[i]);
                if (i != extensions.length -1) { ex.append(", "); }
            }
            return ex.toString();
        }
    }

    /**
       Get server mimetypes through the administrative session.
    */

    public com.cymelia.docushare.DSMimeType[] getSessionMimeTypes()
            throws DSException
    {
        // Reads the mimetypes live from the server through the admin session instead of from the
        // cache, so setDSSession must have been called first.
        return (com.cymelia.docushare.DSMimeType[])adminSession.getServerProperty( "mimeTypes" );
    }

    /**
     * Looks up a mimetype in the cached mimetype map; thumbnails are looked up as image/jpeg.
     * @param mimetype
     * @return
     */
    private DSMimeType getMimeType( String mimetype )
    {
        // get the cached map of mimetypes.
        Map mimeMap = (Map)get( node_mimetypes, globalDomain );
        // A null result means setMimeTypesBean has not yet stored a map.
        if ( mimeMap == null ) {
            return null;
        }
        // Keys in node.mimetypes were lowercased by setMimeTypesBean, so lowercasing here makes
        // "Image/GIF" find "image/gif".
        String mimetypeForLookup = mimetype.toLowerCase();
        // Thumbnails use the image/jpeg entry, but the returned record keeps the original
        // "docushare/thumbnail" string as its mimetype.
        if ( mimetypeForLookup.equals("docushare/thumbnail") )
            mimetypeForLookup = "image/jpeg";
        Map map = (Map)mimeMap.get(mimetypeForLookup);
        if ( map == null ) {
            return null;
        } else {
            return new DSMimeType( mimetype, map );
        }
    }

    /**
     * Get the configured locale matching the given locale, falling back
     * to its language and then to the "docushare" entry.
     */

    public DSLocale getLocale( Locale locale )
    {
        // Three lookups narrow down: the full locale string, then the language, then the
        // "docushare" entry. Example: fr_CA tries "fr_CA", then "fr", then "docushare".
        DSLocale dslocale = getLocale( locale.toString() );
        if ( dslocale == null ) {
            dslocale = getLocale( locale.getLanguage() );
        }
        if ( dslocale == null ) {
            dslocale = getLocale( globalDomain );
        }
        return dslocale;
    }


    /**
     * Returns the system default locale.
     *
     * 1. procedure is  to attempt
     *    a. docushare locale
     *    b. java default locale
     *    c. hardcoded docushare locale
     */

    public DSLocale getDefaultLocale()
    {
        DSLocale dslocale = null;
        // The configured name is tried first. Then the JVM default locale is tried, which itself
        // falls back through its language and "docushare". Finally "docushare" is tried directly.
        String name = getDefaultLocaleName();
        if ( name != null ) {
            dslocale = getLocale( name );
        }
        if ( dslocale == null ) {
            dslocale = getLocale( Locale.getDefault() );
        }
        if ( dslocale == null ) {
            dslocale = getLocale( globalDomain );
        }
        return dslocale;
    }


    /**
     * Look up a locale by name.
     */
    public DSLocale getLocale( String name )
    {
        // Looks up the exact name, with no case folding. Names come from LocaleEntry.getName as
        // stored by setLocaleSettingsBean. The result is null when the map or the entry is
        // missing.
        Map localeMap = (Map)get( node_locales, globalDomain );
        if ( localeMap == null ) {
            return null;
        }
        Map props = (Map)localeMap.get( name );
        if ( props == null ) {
            return null;
        } else {
            return new DSLocale( name, props );
        }
    }


    /**
     * Value record for one configured locale: its name, two display labels and the character
     * encodings for default, HTML, XML, WebDAV and mail use.
     */
    public static class DSLocale
    {
    /**
       locale name e.g. en_US
    */
        public String name;
        public String label;
        public String label_native;
        public String encoding_default;
        public String encoding_html;
        public String encoding_xml;
        public String encoding_webdav;
        public String encoding_mail;

        /**
         * Uses the one default encoding for all five encoding fields.
         */
        public DSLocale(
                String name,
                String label,
                String label_native,
                String encoding_default
        ) {
            // the default encoding is used for all encoding types

            this(name, label, label_native, encoding_default, encoding_default, encoding_default, encoding_default, encoding_default);
        }

        public DSLocale(
            String name,
            String label,
            String label_native,
            String encoding_default,
            String encoding_html,
            String encoding_xml,
            String encoding_webdav,
            String encoding_mail
        ) {
            this.name = name;
            this.label = label;
            this.label_native = label_native;
            this.encoding_default = encoding_default;
            this.encoding_html = encoding_html;
            this.encoding_xml = encoding_xml;
            this.encoding_webdav = encoding_webdav;
            this.encoding_mail = encoding_mail;
            // Validation runs at the end of construction, so every DSLocale holds eight non-null
            // strings.
            validate();
        }

        /**
         Used by <code>getLocale()</code>.
         */

        private DSLocale( String name, Map props )
        {
            // Missing map entries come through as null and make validate throw a
            // NullPointerException, instead of producing a partly filled locale.
            this( name,
                (String)props.get( _lc_label ),
                (String)props.get( _lc_label_native ),
                (String)props.get( _lc_encoding_default ),
                (String)props.get( _lc_encoding_html ),
                (String)props.get( _lc_encoding_xml ),
                (String)props.get( _lc_encoding_webdav ),
                (String)props.get( _lc_encoding_mail )
            );
        }

        public void validate()
        {
            // Checks only for null. Empty strings and encoding names the platform does not know
            // pass unchanged.
            if (    ( ( name == null ) || ( label == null ) || ( label_native == null ) ||
                      ( encoding_default == null ) || ( encoding_html == null ) ||
                      ( encoding_xml == null ) || ( encoding_webdav == null ) ||
                      ( encoding_mail == null ) ) ) {
                throw new NullPointerException();
            }
        }

        public Locale toLocale()
        {
            // "docushare" names the fallback entry and maps to the JVM default locale. Any other
            // name is passed whole as the language argument with an empty country.
            if ( "docushare".equals( name )) {
                return Locale.getDefault();
            } else {
                return new Locale( name, "" );
            }
        }

        /**
         * Convert to a property map as stored in the config cache.
         */
        private Map toMap()
        {
            // The name is not stored in the map because it is the key under which
            // setLocaleSettingsBean files the map.
            Map map = new HashMap();
            map.put( _lc_label, label );
            map.put( _lc_label_native, label_native );
            map.put( _lc_encoding_default, encoding_default );
            map.put( _lc_encoding_html, encoding_html );
            map.put( _lc_encoding_xml, encoding_xml );
            map.put( _lc_encoding_webdav, encoding_webdav );
            map.put( _lc_encoding_mail, encoding_mail );
            return map;
        }
    }

    /**
     * Broadcasts one value into every domain map that exists at the time of the call. The keys are
     * first copied into a list and then visited. The same object reference goes into each map, so
     * changing a stored HashMap or List afterwards changes it for every domain at once.
     */
    private void updateAllConfigCache( String key, Object obj ) {
        Set keySet = configCacheByDomain.keySet();
        List list = new ArrayList();
        Iterator iter = keySet.iterator();
        while ( iter.hasNext() ) {
            String s = (String) iter.next();
            list.add(s);
        }
        int size = list.size();
        for (int i=0; i<size; i++) {
            // Every key in configCacheByDomain maps to a Map, which is why the cast and put need
            // no null check.
            Map configCache = (Map) configCacheByDomain.get(list.get(i));
            configCache.put(key, obj);
        }
    }

    /**
     * Rebuilds node.mimetypes from the server's MimeType objects, keyed by lowercased type. Each
     * value is MimeType's map form, which DSMimeType's private constructor later reads back.
     */
    public void setMimeTypesBean( MimeTypesBean bean )
    {
        mMimeTypesBean = bean;
        HashMap map = new HashMap();
        MimeType[] mimeTypes = mMimeTypesBean.getMimeTypes();
        // With no mimetypes the bean is still recorded, but every cache keeps its previous
        // node.mimetypes entry.
        if ( mimeTypes == null ) {
            return;
        }
        for ( int x = 0; x < mimeTypes.length; x++ ) {
            map.put( mimeTypes[x].getType().toLowerCase(), mimeTypes[x].toMap() );
        }
        updateAllConfigCache( node_mimetypes, map );
    }

    public void setThumbnailPropertyBean( ThumbnailPropertyBean bean ) {
        ArrayList list = new ArrayList();
        // Width goes first and height second; readers of thumbnail_scale rely on that order.
        list.add( bean.getImageWidth() );
        list.add( bean.getImageHeight() );
        updateAllConfigCache( thumbnail_scale, list );
    }

    /**
     * For each class name known to the bean, turns its commands into a list of String arrays, one
     * per command in the bean's order, and then broadcasts the whole map under class_commands.
     */
    public void setClassCommandsBean( ClassCommandsBean bean ) {
        HashMap map = new HashMap();
        HashMap attributeMap = bean.getAttributeMap();
        Iterator iter = attributeMap.keySet().iterator();
        while ( iter.hasNext() ) {
            String key = (String)iter.next();
            ClassCommand classCommand = bean.getClassCommand( key );
            ArrayList list = new ArrayList();
            // Store each command of the class as its string array form
            Command[] commands = classCommand.getCommands();
            for (int x = 0; x < commands.length; x++ ) {
                list.add( commands[x].toStringArray() );
            }
            map.put( key, list );
        }
        updateAllConfigCache( class_commands, map );
    }


    public void setClassIconsBean( ClassIconsBean bean ) {
        Attribute[] classIcons = bean.getAttributes();
        HashMap map = new HashMap();
        for ( int x = 0; x < classIcons.length; x++ ) {
            // Icon names map to their values as given. A repeated name keeps the last value,
            // because HashMap.put replaces the earlier one.
            map.put( classIcons[x].getName(), classIcons[x].getValue() );
        }
        updateAllConfigCache( class_icons, map );
    }


    public void setLargeClassIconsBean( ClassIconsBean bean ) {
        Attribute[] classIcons = bean.getAttributes();
        HashMap map = new HashMap();
        for ( int x = 0; x < classIcons.length; x++ ) {
            map.put( classIcons[x].getName(), classIcons[x].getValue() );
        }
        // Same map shape as setClassIconsBean, stored under large_class_icons instead.
        updateAllConfigCache( large_class_icons, map );
    }

    public void setLocaleSettingsBean( LocaleSettingsBean bean ) {
        HashMap map = new HashMap();
        Attribute[] locales = bean.getAttributes();
        for (int x = 0; x < locales.length; x++ ) {
            LocaleEntry entry = (LocaleEntry)locales[x].getValue();
            // Building a DSLocale validates the entry: a null field throws a NullPointerException
            // before the broadcast, which leaves every cache's node.locales unchanged.
            DSLocale dsLocale = new DSLocale( entry.getName(),
                entry.getLabel(),
                entry.getLabelNative(),
                entry.getEncodingDefault(), entry.getEncodingHTML(),
                entry.getEncodingXML(), entry.getEncodingWebdav(),
                entry.getEncodingMail());
            map.put( entry.getName(), dsLocale.toMap() );
        }
        updateAllConfigCache( node_locales, map );
    }

    public void setExtensionsBean( ExtensionsBean bean ) {
        // Stores the bean's extension list as is; getExtensions casts it to List<String>.
        updateAllConfigCache( EXTENSIONS, bean.getExtensions() );
    }

    public void setDSServerPropertyBean( DSServerPropertyBean bean ) {
        // Boxed as Boolean so that enableGuessMimetype's getBoolean cast succeeds; that getter's
        // default is false.
        updateAllConfigCache( enable_guess_mimetype, new Boolean( bean.getGuessFileType() ));
    }


    public void setFinderServiceConfigBean( FinderServiceConfigBean bean )
    {
        // A missing finder configuration stores FALSE, so getEnableDuplicateFinder reports false
        // rather than falling back to its default.
        if ( bean == null ) {
            updateAllConfigCache( enable_duplicate_finder, Boolean.FALSE );
        }
        else {
            updateAllConfigCache( enable_duplicate_finder, new Boolean( bean.getStartFinderListener() ) );
        }
    }


    public void setDSCommonPropsBean( DSCommonPropsBean bean ) {
        // The installed-patches string is wrapped in a one-element array because getPatches casts
        // the entry to String[].
        String[] patch = new String[1];
        patch[0] = bean.getPatchesInstalled();
        updateAllConfigCache( patches, patch );
        // The Win32 build number goes under the plain build key that getBuild reads. Solaris and
        // Linux numbers have their own keys.
        updateAllConfigCache( build, bean.getBuildNumberWin32() );
        updateAllConfigCache( buildSolaris, bean.getBuildNumberSolaris() );
        updateAllConfigCache( buildLinux, bean.getBuildNumberLinux() );
        updateAllConfigCache( version, bean.getVersion() );
        updateAllConfigCache( edition, bean.getEdition() );
        updateAllConfigCache( account_access, bean.getAccountAuthority() );
        updateAllConfigCache( group_access, bean.getGroupAuthority() );
        updateAllConfigCache( site_access, bean.getSiteAccess() );
        updateAllConfigCache( DSConfig.retain_all_versions, bean.getRetainAllRecordVersions()  );
        // Boxed as Integer so getInteger can read it back with its cast.
        updateAllConfigCache( DSConfig.email_filing_mode, new Integer( bean.getDefaultRMFilingMode() ) );
        updateAllConfigCache( DSConfig.default_login_domain, bean.getDefaultLoginDomain()  );
        updateAllConfigCache( site_name, bean.getSiteName()  );
    }

    public String registry_access( DSSession dssession ) throws DSException {
        // Reads the per-domain value that setDomainSpecificConfigCache cached.
        return getString( registry_access, dssession );
    }

    public String site_access( DSSession dssession ) throws DSException {
        // Unlike registry_access, these three methods read the server property live on each call
        // instead of the site_access and related entries cached by setDSCommonPropsBean.
        return (String)dssession.getServerProperty( "siteAccess" );
    }

    public String account_authority( DSSession dssession ) throws DSException {
        return (String)dssession.getServerProperty( "accountAuthority" );
    }

    public String group_authority( DSSession dssession ) throws DSException {
        return (String)dssession.getServerProperty( "groupAuthority" );
    }

    public boolean subscriptions_enabled( DSSession dssession ) {
        try {
            // A DSException yields false, so subscriptions count as disabled whenever the property
            // cannot be read.
            Boolean trueFalse = (Boolean)dssession.getServerProperty( "enableSubscriptions" );
            return trueFalse.booleanValue();
        }
        catch ( DSException ex ) {
            return false;
        }
    }

    /**
     * Dumps every domain's map to standard output, one block per key showing the key, the value's
     * class name and a rendering that depends on the value type.
     */
    public void printMap() {

        Set keySet = configCacheByDomain.keySet();
        List list = new ArrayList();
        Iterator iter1 = keySet.iterator();
        while( iter1.hasNext() ) {

            String domain = (String)iter1.next();
            // The system map is printed as "system domain" rather than under its "docushare" key.
            if ( domain.equals( globalDomain )) {
                System.out.println("DSConfig.printMap for system domain.");
            }
            else {
                System.out.println("DSConfig.printMap for domain " + domain);
            }

            Map configCache = (Map)configCacheByDomain.get( domain );

            Set set = configCache.keySet();
            Iterator it = set.iterator();
            while ( it.hasNext() ) {
                Object key = it.next();
                Object value = configCache.get( key );
                try {

                    // A null value makes getClass throw. The catch below prints the error and
                    // continues with the next key.
                    String className = value.getClass().getName();
                    System.out.println("----------------------------------------------->");
                    System.out.println("key = " + key.toString() + " (" + className + ")" );

                    // "[Ljava.lang.String;" is the JVM class name of String[], so this branch
                    // prints string arrays via recursiveArrayValue.
                    if ( className.equals("[Ljava.lang.String;") ) {
                        String[] array = (String[])value;
                        System.out.println( recursiveArrayValue( array, new StringBuffer() ));
                    }

                    else if ( value instanceof String ) {
                        System.out.println( value.toString());
                    }
                    else if ( value instanceof Boolean ) {
                        Boolean b = (Boolean)value;
                        System.out.println( b.toString());
                    }
                    else if ( value instanceof Integer ) {
                        Integer i = (Integer)value;
                        System.out.println( i.toString());
                    }

                    else if ( value instanceof List ) {
                        // Each list element is printed on a tab-indented line. Elements that are
                        // not String arrays first print the marker "not array!" and then their
                        // toString.
                        List alist = (List)value;
                        for ( int x = 0; x < alist.size(); x++ ) {
                            Object obj = alist.get( x );
                            String stringVal = obj.toString();
                            if ( obj.getClass().getName().equals( "[Ljava.lang.String;" )) {
                                stringVal = recursiveArrayValue( (String[])obj, new StringBuffer() );
                            }
                            else {
                                System.out.println("not array!");
                            }
                            System.out.println("\t" + stringVal);
                        }
                    }
                    else if ( value instanceof HashMap ) {

                        // Only a HashMap gets the per-entry listing; other Map types fall through
                        // to the plain toString branch.
                        HashMap aMap = (HashMap)value;
                        Iterator iter = aMap.keySet().iterator();
                        while ( iter.hasNext() ) {
                            Object obj = iter.next();
                            String k = obj.toString();
                            Object v = aMap.get( obj );
                            String val = v.toString();
                            if ( v.getClass().getName().equals( "[Ljava.lang.String;" )) {
                                val = recursiveArrayValue( (String[])v, new StringBuffer() );
                            }
                            else if ( v.getClass().getName().equals( "java.util.ArrayList" )) {
                                // Lists inside a map, such as the class_commands lists, are
                                // flattened through recursiveArrayList.
                                val = recursiveArrayList( (ArrayList)v, new StringBuffer() );
                            }
                            System.out.println("\t" + k + " = " + "(" + v.getClass().getName() + ") " + val + "" );
                        }
                    }
                    else {
                        System.out.println( value.toString());
                    }
                }
                catch ( Exception ex ) {
                    System.out.println("PrintMap error " + ex.getClass().getName() +
                        " with message " + ex.getMessage());
                }
            }
        }
    }



    //
    // Generic configuration setting getters. User responsibility to set to right domain context.
    //

    public boolean getBoolean( String key, boolean defaultValue, String domain ) {
        // Absence and wrong types both become defaultValue. Example: a missing key gives null, so
        // the default is returned. An unknown domain makes get return the key String, the cast to
        // Boolean fails, and the default is returned.
        Boolean b = null;
        try {
            b = (Boolean)get( key, domain );
        }
        catch ( Exception ex ) {
            b = null;
        }
        if ( b == null ) {
            return defaultValue;
        }
        return b.booleanValue();
    }

    public boolean getBoolean( String key, boolean defaultValue, DSSession dssession )
        throws DSException
    {
        // Because Exception is caught, a DSException raised while resolving the session's domain
        // also yields defaultValue instead of propagating.
        Boolean b = null;
        try {
            b = (Boolean)get( key, dssession );
        }
        catch ( Exception ex ) {
            b = null;
        }
        if ( b == null ) {
            return defaultValue;
        }
        return b.booleanValue();
    }

    public String getString( String key, String domain ) {
        // Nothing is caught here: a non-String value throws ClassCastException, and an unknown
        // domain returns the key text itself.
        return (String)get( key, domain );
    }

    public String getString( String key, DSSession dssession )
        throws DSException
    {
        return (String)get( key, dssession );
    }


    public int getInteger( String key, int defaultValue, String domain ) {
        // Same fallback rules as getBoolean, applied to Integer values.
        Integer i = null;
        try {
            i = (Integer)get( key, domain );
        }
        catch ( Exception ex ) {
            i = null;
        }
        if ( i == null ) {
            return defaultValue;
        }
        return i.intValue();
    }

    public int getInteger( String key, int defaultValue, DSSession dssession )
        throws DSException
    {
        // The catch also absorbs DSException from the session lookup, so the default is returned.
        Integer i = null;
        try {
            i = (Integer)get( key, dssession );
        }
        catch ( Exception ex ) {
            i = null;
        }
        if ( i == null ) {
            return defaultValue;
        }
        return i.intValue();
    }


    public Object getObject( String key, String domain ) {
        // Raw access without cast or default; the caller handles the stored type.
        return get( key, domain );
    }

    public Object getObject( String key, DSSession dssession )
        throws DSException
    {
        return get( key, dssession );
    }

    //
    // Utility methods
    //

    private String recursiveArrayValue( String[] array, StringBuffer buf ) {
        for (int x = 0; x < array.length; x++ ) {
            buf.append( x == 0 ? "" : ", " );
            buf.append( "\"" );
            buf.append( array[x] );
            buf.append( "\"" );
        }
        return buf.toString();
    }

    /**
     * Renders String array elements as bracketed quoted lists and other elements by toString, with
     * no separator between elements. Example: [{"x"},{"y","z"}] gives ["x"]["y", "z"], with quotes
     * around each string.
     */
    private String recursiveArrayList( ArrayList arrayList, StringBuffer buf ) {
        for ( int x = 0; x < arrayList.size(); x++ ) {
            Object obj = arrayList.get( x );
            if ( obj.getClass().getName().equals("[Ljava.lang.String;")) {
                buf.append( "[" );
                buf.append( recursiveArrayValue( (String[])obj, new StringBuffer() ));
                buf.append( "]" );
            }
            else {
              buf.append( obj.toString() );
            }
        }
        return buf.toString();
    }

    /**
     * Resolves the configured path for the key to an absolute path. If none is
     * configured or it does not exist, the relative path under the installation
     * directory is used instead.
     *
     * @param key
     * @param relativePath
     * @return
     */
    private String getAbsolutePath( String key, String relativePath )
    {
        // A configured path is made absolute relative to the working directory. When the key is
        // absent, holds a non-String value, or names a path that does not exist, the result is
        // relativePath under getHome(). Example: a missing "/srv/tpl" gives
        // "<install>/amber/templates".
        String path = (String)get( key, globalDomain );
        if (path != null) path = (new File( path)).getAbsolutePath();
        if ( ( path == null ) || ( !( new File( path )).exists() )) {
            path = (new File( getHome(), relativePath )).getAbsolutePath();
        }
        return path;
    }

    /**
     * 43 lowercase tag names. They fill safeElementSet and are stored by reference under
     * html_safe_elements in each initialized domain.
     */
    private static final String[] SAFE_ELEMENTS = new String[] {
            "abbr",
            "acronym",
            "address",
            "b",
            "bdo",
            "big",
            "blink",
            "blockquote",
            "br",
            "center",
            "caption",
            "cite",
            "code",
            "dd",
            "del",
            "dfn",
            "dir",
            "div",
            "dl",
            "dt",
            "em",
            "font",
            "hr",
            "i",
            "ins",
            "kbd",
            "ol",
            "p",
            "pre",
            "q",
            "s",
            "samp",
            "small",
            "span",
            "strike",
            "strong",
            "sub",
            "sup",
            "tt",
            "u",
            "ul",
            "var",
            "a"
    };

    /**
     * The same tags as SAFE_ELEMENTS without "a", 42 names, stored under
     * html_safe_snippet_elements.
     */
    private static final String[] SAFE_SNIPPET_ELEMENTS = new String[] {
            "abbr",
            "acronym",
            "address",
            "b",
            "bdo",
            "big",
            "blink",
            "blockquote",
            "br",
            "center",
            "caption",
            "cite",
            "code",
            "dd",
            "del",
            "dfn",
            "dir",
            "div",
            "dl",
            "dt",
            "em",
            "font",
            "hr",
            "i",
            "ins",
            "kbd",
            "ol",
            "p",
            "pre",
            "q",
            "s",
            "samp",
            "small",
            "span",
            "strike",
            "strong",
            "sub",
            "sup",
            "tt",
            "u",
            "ul",
            "var"
    };


    public static final String WEB_COMMANDS = "docushare.amber.web_commands";
    /**
     * Empty array, so the web commands list stored by initData has no entries.
     */
    private static final String[] custom_web_commands = new String[0];

    public static final String AbstractMimetype = "docushare/abstract";
    /**
     * getMimeType compares against this same string after lowercasing and looks such types up as
     * "image/jpeg".
     */
    public static final String ThumbnailMimetype = "docushare/thumbnail";

    // Property keys of a cached mimetype map
    private static final String _mime_exts = "_exts";
    private static final String _mime_system = "_system";
    private static final String _mime_indexed = "_indexed";
    private static final String _mime_summarized = "_summarized";
    private static final String _mime_iconpath1 = "_iconpath1";
    private static final String _mime_iconpath2 = "_iconpath2";

    // Property keys of a cached locale map
    private static final String _lc_label = "_label";
    private static final String _lc_label_native = "_label_native";
    private static final String _lc_encoding_default = "_encoding_default";
    private static final String _lc_encoding_html = "_encoding_html";
    private static final String _lc_encoding_xml = "_encoding_xml";
    private static final String _lc_encoding_webdav = "_encoding_webdav";
    private static final String _lc_encoding_mail = "_encoding_mail";

}
