package com.cymelia.docushare.amber.util;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.dexss.DeXSS;
import com.cymelia.docushare.amber.dexss.DeXSSChangeListener;
import com.cymelia.docushare.amber.dexss.DeXSSParser;
import com.cymelia.docushare.amber.jmx.admin.AdminSettingsBean;
import com.cymelia.docushare.amber.jmx.settings.AmberSettingsBean;
import com.cymelia.docushare.amber.util.task.AdminMenuSetupTask;
import com.cymelia.docushare.amber.util.task.ISetupTask;
import com.cymelia.docushare.common.concurrent.Computable;
import com.cymelia.docushare.common.concurrent.Memoizer;
import com.cymelia.docushare.common.impl.LocaleDB;
import com.cymelia.docushare.shadow.servlet.LocaleTokenizer;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.config.DSConfig;
import jp.co.beltelio.docushare.amber.vdf.VDFManager;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * This class is a place to store global value.
 * A place to put common API.
 * This class should be only one per an application
 */
public class AmberUtility {
    
/**
 * <p>Constant naming the Locale in request attribute for format of Dates</p>
 */    
public static final String DATE_FORMAT_LOCALE = "com.cymelia.docushare.date_format_locale"; 
/**
 * Singleton instance of this class. 
 */
private static AmberUtility mInstance = null;


/**
 * Reference of DocuShare server.
 */
private DSServer mServer = null;

/**
 * Servlet webapp configuration.
 * Singletonish -- allow multiple reads but not multiple writes.
 */
private volatile ServletConfig mConfig = null;

/**
 * refer DSServer log mechanism.
 */
private static DSLogger mLogger = null;

/**
 * refer the administration log mechanism.
 */
private DSLogger mAdminLogger = null;

/**
 * Map of the Docushare admin properties.
 */
private HashMap mAdminProperties = null;


/**
 * Map of the admin groups.
 */
private HashMap mAdminGroups = null;

/**
 * Map of the LDAP sections.
 */
private HashMap mLdapSections = null;

/**
 * Map of the Sparrow sections.
 */
private HashMap mSparrowSections = null;

/**
 * Map of the domain content sections.
 */
private HashMap mDomainContentSections = null;

/**
 * Map of static menus to respective categories in this map.
 */
private HashMap mMenuToCategory = null;

/**
 * List of static menu nodes.
 */
private ArrayList mMenuNodes = null;

/**
 * path of Docushare config directory.
 */
private String mConfigDirectory = null;

/**
 * path of Docushare home directory.
 */
private String mHomeDirectory = null;

/**
 * Full path of the Amber home directory.
 */
private String mAmberHome = null;

/**
 * Full path of the Amber config directory.
 */
private String mAmberHomeConf = null;

/**
 * Full path of the Amber temp directory.
 */
private String mAmberHomeTemp = null;

/**
 * Full path of the menu resources datastore.
 */
private String mMenuNodeDataStore = null;

/**
 * Locale of default language
 */
private Locale mDefaultLocale = null;

/**
 * Reference to the underlying DocuShare Service Locator.
 */
private ServiceLocator mServiceLocator = null;

/**
 * true if LDAP is licensed
 */
private boolean mLDAPLicensed = false;

/**
 * map language to license code.
 */
private HashMap mLanguageToLicenseMap = null;

/**
 * Manager that maps services to actual classes.
 */
private VDFManager mVDFManager = null;

/**
 * bean for all Amber settings with Domain.
 */
private AmberSettingsBean mAmberSettingsBean = null;

/**
 * DSSession for administration.
 */
private DSSession mAdminSession = null;

/**
 * bean for all Admin settings.
 */
private AdminSettingsBean mAdminSettingsBean = null;

/**
 * Key of the license code used for languages that have no entry of their own.
 */
public static String otherLanguage = "Other";

/**
 * Directory clean up thread.
 */
private static DirectoryCleanup mDirectoryCleanup = null;

/**
 * XSS change handler (logs all discards)
 */
private static DeXSSChangeListener xssChangeListener;

/**
 * Admin menu configuration from the AdminMenuSetupTask.
 */
private Object mBeanAdminMenu = null;

/** setup tasks by class name */
private Map tasks = new HashMap();

public synchronized void setServletConfig(ServletConfig aConfig) throws ServletException
{
    this.mConfig = aConfig;

    init();
}

public void checkInitialized()
{
    if (mConfig == null)
        throw new RuntimeException("AmberUtility not initialized yet");
}

private synchronized void init()
throws ServletException
{
    // Init-parameters
    Enumeration e = mConfig.getInitParameterNames();
    while (e.hasMoreElements()) 
    {
        String propName = (String) e.nextElement();
        String propValue = mConfig.getInitParameter(propName);
        System.setProperty(propName, propValue);
    }

    //DocuShare relationships
    mHomeDirectory = System.getProperty("com.cymelia.docushare.install");
    mConfigDirectory = mHomeDirectory + File.separator + "config" + File.separator;
    System.setProperty("com.cymelia.docushare.config", mConfigDirectory); 

    String logsDir = System.getProperty("logs");
    // if logs directory is not specified, then set it to default
    if (logsDir == null)
    {
      System.setProperty("logs", mHomeDirectory + File.separator + "logs" + File.separator);
    }

    // Amber relationships
    mAmberHome = mHomeDirectory + File.separator + "amber" + File.separator;
    mAmberHomeConf = mAmberHome + "conf" + File.separator;
    mAmberHomeTemp = mAmberHome + "temp" + File.separator;
    System.setProperty("amber.home.temp", mAmberHomeTemp);
    System.setProperty("amber.conf.dir", mAmberHomeConf);

    Vector vec = new Vector();
    vec.addElement("com.cymelia.docushare.amber.util.task.AdminSettingsSetupTask");
    vec.addElement("com.cymelia.docushare.amber.util.task.LoggerSetupTask");
    vec.addElement("com.cymelia.docushare.amber.util.task.ServiceLocatorSetupTask");
    vec.addElement("com.cymelia.docushare.amber.util.task.LocaleEncodingsSetupTask");
    vec.addElement("com.cymelia.docushare.amber.util.task.SystemPropertiesSetupTask");
    vec.addElement("com.cymelia.docushare.amber.util.task.DSServerSetupTask");
    vec.addElement("com.cymelia.docushare.amber.util.task.ClassIconsSetupTask");
    vec.addElement("com.cymelia.docushare.amber.util.task.LargeClassIconsSetupTask");
    vec.addElement("com.cymelia.docushare.amber.util.task.RoutingSettingsSetupTask");
    vec.addElement("com.cymelia.docushare.amber.util.task.AdminMenuSetupTask");
    vec.addElement("com.cymelia.docushare.amber.util.task.AmberSettingsSetupTask");
    vec.addElement("com.cymelia.docushare.amber.util.task.ACLSetupTask");
    vec.addElement("com.cymelia.docushare.amber.util.task.ExtensionsBeanSetupTask");

    for (int x=0; x< vec.size(); x++)
    {
        try
        {       
            System.out.println("Now executing SetupTask........" + (String)vec.elementAt(x));
            if (((String)vec.elementAt(x)).equals("com.cymelia.docushare.amber.util.task.AdminMenuSetupTask"))
            {
                AdminMenuSetupTask menuTask = (AdminMenuSetupTask)Class.forName((String)vec.elementAt(x)).newInstance();
                menuTask.setup(this);
                mBeanAdminMenu = menuTask.getConfig("123");
                tasks.put("com.cymelia.docushare.amber.util.task.AdminMenuSetupTask", menuTask);
            } else
            {
                ISetupTask task = (ISetupTask)Class.forName((String)vec.elementAt(x)).newInstance();
                task.setup(this);
                tasks.put((String)vec.elementAt(x), task);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            if (mLogger != null && mLogger.isDebugEnabled())
                mLogger.error(ex.getMessage());
            throw new ServletException(ex.getMessage());
        }
    }

    String defaultLocaleStr = mAmberSettingsBean.getDefaultLocale();
    String language = defaultLocaleStr;
    String country = "";
    StringTokenizer token = new StringTokenizer(defaultLocaleStr, "_-");
    for (int i=0; i<2 && token.hasMoreTokens(); i++)
    {
        if (i == 0)
            language = token.nextToken();
        else if (i == 1)
            country = token.nextToken();
    }
    mDefaultLocale = new Locale(language, country);
    // initialize message DB
    new MessageDB(mAmberHome, mDefaultLocale);

    XSLTMessage.setDocumentBase(mAmberSettingsBean.getDocumentBase());

    // initialize DocTemplatesI18N
    ServletContext servletContext = mConfig.getServletContext();
    if (! DocTemplatesI18N.initialized()) {
        new DocTemplatesI18N( servletContext.getRealPath("/"), mDefaultLocale );
    }

    String imagePath = null;
    try
    {
        String realPath = servletContext.getRealPath("/index.html");
        imagePath = realPath.substring(0, realPath.lastIndexOf(File.separator)+1) + "images";
    }
    catch (Exception e1)
    {
        imagePath = System.getProperty("com.cymelia.docushare.realcontextpath") + "/images";
    }

    if (imagePath != null)
    {
        mDirectoryCleanup = new DirectoryCleanup(imagePath);
        mDirectoryCleanup.start();
    }
}

// maps a requested locale to the closest installed and enabled locale
static class LocaleCache
{
    Locale mDefaultLocale;

    // computer for cache
    private final Computable<Locale, Locale> computer = new Computable<Locale, Locale>()
    {
        public Locale compute(Locale clientLocale)
        {
            if (! isLocaleEnabled(clientLocale))
            {
                return null; // no matching locale
            }
            Locale locale = verifyInstalledLocale(clientLocale);
            if (locale == null)
            {
                return null;
            }
            if (mLogger != null && mLogger.isDebugEnabled())
            {
                mLogger.debug("createLocaleCache(): add locale to cache = " + locale);
            }
            return locale;
         }
    };
    private final Computable<Locale, Locale> cache = new Memoizer<Locale, Locale>(computer);

    LocaleCache(Locale aDefaultLocale)
    {
        this.mDefaultLocale = aDefaultLocale;
        initInstalledLanguages();
        initDefaultLocale();
    }

    Locale get(final Locale locale)
    {
        try
        {
            return cache.compute(locale);
        }
        catch (InterruptedException ex)
        {
            return null;
        }
    }

    /**
    * Checks whether the locale is enabled. A locale without an entry in the enabled
    * languages map counts as enabled.
    * @param locale - the locale to check
    * @return Whether this locale is enabled.
    */
    private boolean isLocaleEnabled(Locale locale)
    {
        DSConfig config = ConfigManager.getInstance().getDSConfig();
        Map map = (Map) config.getEnableLanguages();
        if (map == null) return true;
        String data = (String)map.get(locale.toString());
        if (data != null) return Boolean.valueOf(data);
        return true;
    }

    private Locale verifyInstalledLocale(Locale locale)
    {
        DSConfig config = ConfigManager.getInstance().getDSConfig();

        File basePath = new File(config.getTemplatesPath());

        // Match in order of specificity: lang_country_variant, lang_country, lang
        File fullDir = new File(basePath, locale.toString());

        if ( fullDir.isDirectory() )
            return locale;
        else
        {
            String variant = locale.getVariant();
            if ( (variant.length() > 0) )
            {
                Locale c = new Locale(locale.getLanguage(), locale.getCountry());
                File countryDir = new File(basePath, c.toString());
                if ( countryDir.isDirectory() )
                    return c;
            }

            String country = locale.getCountry();
            if ( country.length() > 0 )
            {
                Locale l = new Locale(locale.getLanguage());
                File languageDir = new File(basePath, l.toString());
                if ( languageDir.isDirectory() )
                    return l;
            }
        }
        return null;
    }


    private void initInstalledLanguages()
    {
        DSConfig config = ConfigManager.getInstance().getDSConfig();
        String installedLanguages = config.getInstalledLanguages();
        if (installedLanguages != null)
        {
            StringTokenizer token = new StringTokenizer (installedLanguages, ",");
            while (token.hasMoreTokens())
            {
                get( LocaleDB.getLocale(token.nextToken()) );
            }
        }
    }

    private void initDefaultLocale()
    {
        if (mDefaultLocale == null) mDefaultLocale = Locale.ENGLISH;
        Locale requestedLocale = mDefaultLocale;
        mDefaultLocale = get(mDefaultLocale);    // in cache
        if (mDefaultLocale == null)
        {
            if (mLogger != null)
            {
                mLogger.warn("Default Locale " + requestedLocale + " not found so using " + Locale.ENGLISH);
            }
            mDefaultLocale = Locale.ENGLISH;
            mDefaultLocale = get(mDefaultLocale);    // in cache
            if (mDefaultLocale == null)
            {
                throw new IllegalStateException("AmberUtility: cannot start: English locale is default and is not enabled.");
            }
        }
    }
}

static class LocalePair
{
    final Locale locale;
    final Locale dateFormatLocale;

    LocalePair(Locale locale,
    Locale dateFormatLocale)
    {
        this.locale = locale;
        this.dateFormatLocale = dateFormatLocale;
    }

    Locale getLocale()
    {
        return locale;
    }

    Locale getDateFormatLocale()
    {
        return dateFormatLocale;
    }
}

// mapping for Accept-Language header -> locale and date format locale, resolved on each call;
// results are not kept per header, so no header value can grow memory
static class AcceptLanguageLocaleCache
{
    private final Locale            mDefaultLocale;
    private final LocaleCache       mLocaleMap;

    AcceptLanguageLocaleCache(Locale aDefaultLocale,
    LocaleCache aLocaleMap)
    {
        this.mDefaultLocale = aDefaultLocale;
        this.mLocaleMap = aLocaleMap;
    }

    /*
    * LocaleTokenizer returns the locales of the header in order.
    * For each locale in the list:
    *   1. if locale is US, the date format locale becomes Locale.US.
    *   2. look the locale up in the cache; if not found
    *      2.1 try language_country in the cache
    *      2.2 if 2.1 failed use language to find locale in cache
    *   3. stop at the first locale found.
    * If none is found, use the default locale and its date format locale from config.
    */
    private LocalePair createLocalePair(String acceptLanguageHeader)
    {
        Locale locale = null;
        Locale dateFormatLocale = null;

        for (Locale acceptLocale : new LocaleTokenizer(acceptLanguageHeader))
        {
            if (acceptLocale.equals(Locale.US))
            {
                locale = Locale.ENGLISH;
                dateFormatLocale = Locale.US;
            }
            locale = mLocaleMap.get(acceptLocale);
            if (locale == null)
            {
                String language = acceptLocale.getLanguage();
                String country = acceptLocale.getCountry();
                if (country != null)
                {
                    locale = mLocaleMap.get(new Locale(language, country));
                    if (locale != null) break;
                }
                locale = mLocaleMap.get(new Locale(language));
            }
            
            if (locale != null) break;
        }
        if ( locale == null )
        {
            locale = mDefaultLocale;
            DSConfig config = ConfigManager.getInstance().getDSConfig();
            String s = config.getDateFormatLocale(locale);
            if (s != null)
            {
                dateFormatLocale = LocaleDB.getLocale( s );
            }
        }
        if (mLogger != null && mLogger.isDebugEnabled())
        {
            mLogger.debug("This request will use locale = " + locale);
        }
        return new LocalePair(locale, dateFormatLocale);
    }
}

/**
* Create Locale cache.
*/
public void createLocaleCache()
throws ServletException
{
    mLocaleMap = new LocaleCache(mDefaultLocale);
    mAcceptLanguageLocaleCache = new AcceptLanguageLocaleCache(mDefaultLocale, mLocaleMap);
}

// Map of locales.
private LocaleCache mLocaleMap = null;

// cache mapping of locales
private AcceptLanguageLocaleCache mAcceptLanguageLocaleCache = null;

public Locale getLocale(HttpServletRequest request)
throws ServletException
{
    if (mAcceptLanguageLocaleCache == null) return mDefaultLocale;

    String acceptLanguageHeader = request.getHeader("accept-language");
    Locale locale = null;
    Locale dateFormatLocale = null;

    if (acceptLanguageHeader == null)     // no Accept-Language header in the request
    {
        locale = mDefaultLocale;
        DSConfig config = ConfigManager.getInstance().getDSConfig();
        if (locale != null)
        {
            String s = config.getDateFormatLocale(locale);
            if (s != null)
            {
                dateFormatLocale = LocaleDB.getLocale( s );
            }
        }
    }

    // if locale still null, resolve it from the header
    if ( locale == null )
    {
        LocalePair localePair = mAcceptLanguageLocaleCache.createLocalePair(acceptLanguageHeader);
        locale = localePair.getLocale();
        if (localePair.getDateFormatLocale() != null)
        {
            dateFormatLocale = localePair.getDateFormatLocale();
        }
    }
    if (dateFormatLocale != null)
    {
        request.setAttribute(DATE_FORMAT_LOCALE, dateFormatLocale);
    }

    return locale;
}

public IConfigurable getTask(String className)
{
    return (IConfigurable) tasks.get(className);
}

public Object getAdminMenuConfig()
{
    return mBeanAdminMenu;
}

public void reload(ServletConfig conf)
throws ServletException
{
    setServletConfig(conf);
}

public void initDomainIConfigurables()
throws ServletException
{
    if (mServer == null)
    {
        return;
    }

    try
    {
        String []subDomains = mServer.getInternalDomainNames();
        String domain = mServer.getSystemDomain();

        if (subDomains == null || domain == null)
            return;

        for (int i=0; i<subDomains.length; i++)
        {
            if (subDomains[i].equalsIgnoreCase(domain))
                continue;

        createIConfigurable(subDomains[i]);
        }
    }
    catch (ServletException se)
    {
        throw se;
    }
    catch (Exception e)
    {
        throw new ServletException(e);
    }
}

public boolean createIConfigurable(String domain) throws ServletException
{
    boolean successful = true;
    try
    {
        //get extension configuration
        Class xClass = Class.forName("com.cymelia.docushare.amber.util.task.AmberSettingsSetupTask");
        if (xClass != null)
        {
            ISetupTask task = (ISetupTask) xClass.newInstance(); 

            Method xMethod = xClass.getMethod("setDomain", new Class[] { AmberUtility.class, String.class });
            if (xMethod == null || task == null)
                return !successful;

            Object[] rgs = new Object[ 2 ];
            rgs[0] = this;
            rgs[1] = domain;
            xMethod.invoke(task, rgs);

            task.setup(this);
            return successful;
        }
    }
    catch(Exception e)
    {
        throw new ServletException(e);
    }

    return !successful;
}

/**
 * Returns an instance of global values.
 * This is a singleton class since we create only once per an application.
 * 
 * @return An instance of this class.
 */
public static final synchronized AmberUtility getInstance()
throws ServletException
{
    if (mInstance == null)
    {
        // create a single instance
        mInstance = new AmberUtility();
    }
    return mInstance;
}

public static void log(String message)
{
    if (mLogger != null)
    {
        mLogger.debug(message);
    }
}

public static void trace(String message)
{
    if (mLogger != null)
    {
        mLogger.trace(message);
    }
}

public static void error(String message, Throwable t)
{
    if (mLogger != null)
    {
        mLogger.error(message, t);
    }
}

public static boolean isTraceEnabled()
{
    return mLogger != null && mLogger.isTraceEnabled();
}

public final void setDSServer(DSServer aServer)
{
    mServer = aServer;

    try
    {
        mLDAPLicensed = mServer.isLicensed(31L); // LDAP license
    }
    catch(Exception ex)
    {
        ex.printStackTrace();
    }
}

public final DSServer getDSServer()
{
    return mServer;
}

public final ServletConfig getConfig()
{
    return mConfig;
}

public final void setLogger(DSLogger aLogger)
{
    mLogger = aLogger;
}

public final DSLogger getLogger()
{
    return mLogger;
}

public final Locale getDefaultLocale()
{
    return mDefaultLocale;
}
public final void setDefaultLocale(Locale aLocale)
{
    mDefaultLocale = aLocale;
}

public final void setDefaultLocale(String aLocaleStr)
{
    mDefaultLocale = LocaleDB.getLocale(aLocaleStr);
}

public final void setAdminProperties(HashMap aAmberProperties)
{
    mAdminProperties = aAmberProperties;
}

public final HashMap getAdminProperties()
{
    return mAdminProperties;
}

public final void setAdminGroups(HashMap aAdminGroups)
{
    mAdminGroups = aAdminGroups;
}

public final HashMap getAdminGroups()
{
    return mAdminGroups;
}

public final void setMenuToCategoryMap(HashMap aMenuToCategory)
{
    mMenuToCategory = aMenuToCategory;
}
public final HashMap getMenuToCategoryMap()
{
    return mMenuToCategory;
}

public final String getAmberHomeDirectory()
{
    return mAmberHome;
}

public final String getAmberConfigDirectory()
{
    return mAmberHomeConf;
}

public final String getConfigDirectory()
{
    return mConfigDirectory;
}

public final String getHomeDirectory()
{
    return mHomeDirectory;
}

public final void setMenuNodeDataStore(String aDataStore)
{
    mMenuNodeDataStore = aDataStore;
}

public final String getMenuNodeDataStore()
{
    return mMenuNodeDataStore;
}

public final void setServiceLocator(ServiceLocator aLocator)
{
    mServiceLocator = aLocator;
}

public final ServiceLocator getServiceLocator()
{
    return mServiceLocator;
}

public final ServletConfig getServletConfig()
{
    return mConfig;
}

public final String getTempDir()
{
    return mAmberHomeTemp;
}

public final void setLDAPSections(HashMap ldapSections)
{
    mLdapSections = ldapSections;
}

public final HashMap getLDAPSections()
{
    return mLdapSections;
}

public final void setSparrowSections(HashMap sparrowSections)
{
    mSparrowSections = sparrowSections;
}

public final HashMap getSparrowSections()
{
    return mSparrowSections;
}

public final void setDomainContentSections(HashMap domainContentSections)
{
    mDomainContentSections = domainContentSections;
}

public final HashMap getDomainContentSections()
{
    return mDomainContentSections;
}

public final void setAmberSettingsBean(AmberSettingsBean amberBean)
{
    mAmberSettingsBean = amberBean;
    ConfigManager.getInstance().getDSConfig().setAmberSettingsBean(amberBean);
}

public final AmberSettingsBean getAmberSettingsBean()
{
    return mAmberSettingsBean;
}

public final void setAdminSettingsBean(AdminSettingsBean adminBean)
{
    mAdminSettingsBean = adminBean;
}

public final AdminSettingsBean getAdminSettingsBean()
{
    return mAdminSettingsBean;
}

public final void setAdminLogger(DSLogger aAdminLogger)
{
    mAdminLogger = aAdminLogger;
}

public final DSLogger getAdminLogger()
{
    return mAdminLogger;
}

public final boolean isLDAPLicensed()
{
    return mLDAPLicensed;
}

public final long getLanguageLicenseCode(String langStr)
{
    if (! mLanguageToLicenseMap.containsKey(langStr))
    {
	return ((Long)mLanguageToLicenseMap.get(otherLanguage)).longValue();
    }

    return ((Long)mLanguageToLicenseMap.get(langStr)).longValue();
}

public final VDFManager getVDFManager()
{
    return mVDFManager;
}
public final void setVDFManager(VDFManager aVDFManager)
{
    mVDFManager = aVDFManager;
}

public final void setAdminDSSession(DSSession session)
throws DSException
{
    mAdminSession = session;
}

public final DSSession getAdminDSSession()
throws DSException
{
    return mAdminSession;
}

public final DSObject getObject(DSHandle aHandle, DSSelectSet selSet)
throws DSException
{
    DSObject dsobject = null;

    dsobject = mAdminSession.getObject(aHandle, selSet);

    return dsobject;

}

static Pattern untagifyPattern = Pattern.compile("<(.|\n)*?>");

/**
 * Strips HTML tags from the XSS-cleaned input string and returns the result.
 */
public static String untagify(String instr) {
  return untagifyPattern.matcher(xss_safe_value(instr)).replaceAll("");
}

/**
 * Strips HTML tags and entity-quoted tags from the XSS-cleaned input string
 * and returns the result.
 */
public static String untagify_entity(String instr) {
  Pattern untagifyEntityPattern = Pattern.compile("<(.|\n)*?>|&lt;(.|\n)*?&gt;");
  return untagifyEntityPattern.matcher(xss_safe_value(instr)).replaceAll("");
}

/**
 * Use to check a string for cross scripting (<SCRIPT>, OnLoad,...) and return that string with all
 * the cross script related strings removed.
 *
 * @param thesession: Session to access settings of the XSS parser.
 * @param input:      Input string to be checked for XSS.
 *
 * @return String:    String with XSS scripting removed.
 */
public static String xss_safe_value(DSSession thesession, String input)
{
    if (input == null || input.length() == 0)
    {
        return "";
    }

    if (xssChangeListener == null)
    {
        xssChangeListener = new AmberXSSChangeListener();
    }

    return xss_safe_value(thesession, xssChangeListener, input);
}

/**
 * Use to check a string for cross scripting (<SCRIPT>, OnLoad,...) and return that
 * string with all the cross script related strings removed.
 *
 * @param input: Input string that needs to be checked for XSS.
 *
 * @return String: String with cross scripting stuff removed.
 */
public static String xss_safe_value(String input)
{
    if (input == null || input.length() == 0)
    {
        return "";
    }

    if (xssChangeListener == null)
    {
        xssChangeListener = new AmberXSSChangeListener();
    }

    return xss_safe_value(xssChangeListener, input);
}

/**
 * Use to check a string for cross scripting (<SCRIPT>, OnLoad,...) and return that string with all
 * the cross script related strings removed, unless gets-clean is disabled for the session,
 * in which case only tags not known to be safe are escaped.
 *
 * @param thesession:     Session to access settings of the XSS parser.
 * @param changeListener: Listener to log the XSS activities.
 * @param input:          Input string to be checked for XSS.
 *
 * @return String: String with XSS scripting removed.
 */
public static String xss_safe_value(DSSession thesession, DeXSSChangeListener changeListener, String input)
{
    if (input == null)  return "";

    if (! getEnableGetsClean(thesession))
    {
        return escape( input );
    }
    return xss_safe_value(changeListener, input);
}

/**
 * Cleans the input with a new DeXSS instance, reporting changes to the given listener.
 * Falls back to escapeValue if parsing fails.
 */
public static String xss_safe_value(DeXSSChangeListener changeListener, String input)
{
    try
    {
        if (input == null || input.length() == 0)
        {
            return "";
        }

        if (xss_not_necessary(input))
        {
            return input;
        }

        StringWriter sw = null;

        // if parsing fails for whatever reason we fall back to the old escape of the text.
        sw = new StringWriter();
        DeXSS xss = DeXSS.createInstance( changeListener, sw );
        xss.process( input );
        sw.close();
        return xss_fixup(sw.toString());
    }
    catch (Exception ex)
    {
        error( "XSS parse failure; fallback to escapeValue: " + input, ex );
        return escapeValue(input);
    }
}

/**
 * Attempt to construct an XSS-safe Document from the input String.
 */
public static Document xss_safe_document( DeXSSChangeListener changeListener, String input )
{
    try
    {
        SAXBuilder builder = new SAXBuilder( DeXSSParser.class.getName() );
        builder.setProperty( "http://www.adoc.cymelia.com/2007/dsbu/dexss/dexss-change-listener", changeListener );
        return builder.build( new StringReader( input ) );
    }
    catch (Exception e)
    {
        error( "XSS parse failure: " + input, e );
        throw new RuntimeException( "XSS Parse failure" );
    }
}

/**
 * Attempt to construct an XSS-safe Document from the input String,
 * reporting changes to private change-listener.
 */
public static Document xss_safe_document( String input )
{
    if (xssChangeListener == null)
    {
        xssChangeListener = new AmberXSSChangeListener();
    }
    return xss_safe_document( xssChangeListener, input );
}

private static boolean xss_not_necessary(String input)
{
    boolean ok = true;
    for (int i = 0; i < input.length(); i++)
    {
        char c = input.charAt(i);
        // Select from among 'obvious' non-special characters
        if (!Character.isLetterOrDigit(c) && !Character.isWhitespace(c))
        {
            ok = false;
            break;
        }
    }
    return ok;
}

/**
 * Trim trailing line breaks.
 */
private static String xss_fixup( String result )
{
    int i = result.length();
    while ( --i >= 0 )
    {
        char c = result.charAt( i );
        if ( c != '\r' && c != '\n' )
            break;
    }
    if ( i + 1 == result.length() )
        return result;
    else
        return result.substring(0, i + 1);
}

/**
 * @return true if gets-clean is enabled in the configuration
 */
public static boolean getEnableGetsClean()
{
    DSConfig config = ConfigManager.getInstance().getDSConfig();
    Boolean enableGetsClean = config.getEnableClean();
    return enableGetsClean.booleanValue();
}

private static boolean getEnableGetsClean(DSSession thesession)
{
    try
    {
        DSConfig config = ConfigManager.getInstance().getDSConfig();
        Boolean enableGetsClean = (Boolean) config.get("docushare.amber.enable_gets_clean", thesession);
        return enableGetsClean.booleanValue();
    }
    catch (DSException ex)
    {
        error( "can't get DSConfig.enable_gets_clean; assuming true", ex );
        return true;
    }
}

/**
 * Logs all XSS activities in this application.
 */
static class AmberXSSChangeListener implements DeXSSChangeListener
{
    public void logXSSChange( String msg )
    {
        if (AmberUtility.isTraceEnabled()) AmberUtility.trace( msg );
    }

    public void logXSSChange( String msg, String orig )
    {
        if (AmberUtility.isTraceEnabled()) AmberUtility.trace( msg + " " + orig );
    }

    public void logXSSChange( String msg, String orig, String news  )
    {
        if (AmberUtility.isTraceEnabled()) AmberUtility.trace( msg + " " + orig + " " + news );
    }
}

/**
 * Escapes '&amp;', '&lt;', '"' and '\'' characters.
 * Does NOT consider quoted text contexts.
 */
public static String escapeValue(String str)
{
    try
    {
        if (str == null) return "";
        StringReader r = new StringReader(str);
        StringBuffer sb = new StringBuffer(str.length());
        for (;;)
        {
            int ic = r.read();
            if (ic < 0) break;
            char c = (char) ic;
            switch (c)
            {
            case '&':
                sb.append("&amp;");
                break;
            case '<':
                sb.append("&lt;");
                break;
            case '"':
                sb.append("&#34;");
                break;
            case '\'':
                sb.append("&#39;");
                break;
            default:
                sb.append(c);
            }
        }
        return sb.toString();
    }
    catch (IOException ioe)
    {
        throw new RuntimeException("Can't happen: IOException in StringReader" + ioe.getMessage());
    }
}

/**
 * Get the CKeditor XML schema.
 */
public static Document getCKEditorSchema()
{
    Document mDocument = null;
    try
    {
        String fileName = System.getProperty("com.cymelia.docushare.config") + "schema_ckeditor_basic.xml";
        File mFile = new File(fileName);
        mDocument = JDOMUtil.jdomParse(mFile);
    }
    catch (IOException ioe)
    {
        throw new RuntimeException("IOException in getCKEditorSchema " + ioe.getMessage());
    }
    catch (JDOMException ioe)
    {
        throw new RuntimeException("JDOMException in getCKEditorSchema " + ioe.getMessage());
    }

    return mDocument;
}


/**
 * Get the advanced CKeditor XML schema.
 */
public static Document getCKEditorSchemaAdv()
{
    Document mDocument = null;
    try
    {
        String fileName = System.getProperty("com.cymelia.docushare.config") + "schema_ckeditor.xml";
        File mFile = new File(fileName);
        mDocument = JDOMUtil.jdomParse(mFile);
    }
    catch (IOException ioe)
    {
        throw new RuntimeException("IOException in getCKEditorSchemaAdv " + ioe.getMessage());
    }
    catch (JDOMException ioe)
    {
        throw new RuntimeException("JDOMException in getCKEditorSchemaAdv " + ioe.getMessage());
    }

    return mDocument;
}

/**
 * get any configuration file as a JDOM Document
 * take the filename as a string
 */
public static Document getConfigFileAsDocument(String filename)
{
    Document mDocument = null;
    try
    {
        String fileName = System.getProperty("com.cymelia.docushare.config") + filename;
        File mFile = new File(fileName);
        mDocument = JDOMUtil.jdomParse(mFile);
    }
    catch (IOException ioe)
    {
        throw new RuntimeException("IOException in getFileAsDocument " + ioe.getMessage());
    }
    catch (JDOMException ioe)
    {
        throw new RuntimeException("JDOMException in getFileAsDocument " + ioe.getMessage());
    }

    return mDocument;
}

// code for escaping tags that are not known to be safe

private static Set<String> safeElementSet = null;

/** The list of HTML elements whose tags are left unescaped. */
private static final String[] SAFE_ELEMENTS = 
{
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

private static final int CONTENT = 0;
private static final int TAG = 1;
private static final int ATTRIBUTE = 2;

/** Escapes the '<' of every tag whose element is not in SAFE_ELEMENTS. */
public static String escape(String astring)
{
    if (astring == null)
    {
        throw new RuntimeException("astring", null);
    }

    // Put the HTML elements into a set for faster lookup.
    if (safeElementSet == null)
    {
        safeElementSet = new HashSet<String>();
        safeElementSet.clear();
        for (int i = 0; i < SAFE_ELEMENTS.length; i++)
        {
            safeElementSet.add(SAFE_ELEMENTS[i].toLowerCase());
        }
    }

    StringReader reader = new StringReader(astring);
    StringBuffer buffer = new StringBuffer(astring.length());
    int status = CONTENT;

    int ic;
    char c;
    String elementName;
    try
    {
        while ((ic = reader.read()) >= 0)
        {
            c = (char) ic;
            switch (status)
            {
                case CONTENT:
                    if (c == '<')
                    {
                        reader.mark(Integer.MAX_VALUE);
                        elementName = getElementName(reader);
                        if (safeElementSet.contains(elementName.toLowerCase()))
                        {
                            // Start of a safe element
                            buffer.append('<');
                            status = TAG;
                        }
                        else
                        {
                            buffer.append("&lt;");
                        }
                        reader.reset();
                    }
                    else
                    {
                        buffer.append(c);
                    }
                    break;

                case TAG:
                    if (c == '"')
                    {
                        status = ATTRIBUTE;
                    }
                    if (c == '>')
                    {
                        status = CONTENT;
                    }
                    buffer.append(c);
                    break;

                case ATTRIBUTE:
                    if (c == '"')
                    {
                        status = TAG;
                    }
                    buffer.append(c);
                    break;

                default:
                    buffer.append(c);
            }
        }
    }
    catch (IOException e)
    {
        throw new RuntimeException(e.getMessage(), e);
    }
    return buffer.toString();
}

private static boolean isWhiteSpace(char achar)
{
    return ( (achar == ' ')
                || (achar == '\t')
                || (achar == '\f')
                || (achar == '\n')
                || (achar == '\r'));
}

private static String getElementName(Reader reader) throws IOException
{
    int ic = reader.read();
    if (ic < 0)
    {
        return "";
    }

    char c = (char) ic;
    if ( isWhiteSpace(c) || (c == '>'))
    {
        return "";
    }

    StringBuffer buffer = new StringBuffer();
    if (c != '/')
    {
        buffer.append(c);
    }

    while ((ic = reader.read()) >= 0)
    {
        c = (char) ic;
        if (isWhiteSpace(c) || (c == '>'))
        {
            break;
        }
        buffer.append(c);
    }
    return buffer.toString();
}

}
