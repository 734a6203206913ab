/*
 * Answers WebDAV property requests for the server-level resource by building DOM elements that
 * describe the site: its domains, licenses, password rules, class and link schemas, record schemas
 * and spaces. get() is the dispatcher: it matches the requested property name against a fixed set
 * and either builds the element inline or hands off to the schema builders. The schema path runs
 * createSchemata, then createClassSchema for each class, which calls createPropSchema,
 * createLinkSchema, createLegalChildren and the display-sequence builders. children() lists the
 * site's root objects plus the user's personal collection. setScheme, setClientVersion,
 * setPropertyAttributes and setAddLinkSchemaVisible store per-request state that get() later
 * reads, so they must be called before the matching properties are requested.
 */
package jp.co.beltelio.docushare.webdav.amber.resource;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.common.AmberAPI;
import com.cymelia.docushare.common.impl.LocaleDB;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.server.DSCommonPropsBean;
import com.cymelia.docushare.impl.server.DSServerPropertyBean;
import com.cymelia.docushare.impl.util.DSLevel;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.object.DSSpace;
import com.cymelia.docushare.property.DSBigDecimalPropDesc;
import com.cymelia.docushare.property.DSBooleanPropDesc;
import com.cymelia.docushare.property.DSDisplaySequence;
import com.cymelia.docushare.property.DSFloatPropDesc;
import com.cymelia.docushare.property.DSIntegerPropDesc;
import com.cymelia.docushare.property.DSLinkDesc;
import com.cymelia.docushare.property.DSLongIntegerPropDesc;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSStringPropDesc;
import com.cymelia.docushare.rm.DSRMRecordType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import jp.co.beltelio.docushare.webdav.DSWebdavException;
import jp.co.beltelio.docushare.webdav.resource.ObjectResourceIterator;
import jp.co.beltelio.docushare.webdav.resource.ResourceManager;
import jp.co.beltelio.docushare.webdav.resource.ServerResource;
import jp.co.beltelio.docushare.webdav.servlet.DSWebdavConfig;
import jp.co.beltelio.docushare.webdav.util.PropertyQualifier;
import jp.co.beltelio.docushare.webdav.util.WebdavUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import com.cymelia.docushare.config.ServiceLocator;

public class HttpXmlServerResource extends AbstractHttpXmlResource {
    /**
     * Values written into the "format" attribute of a property schema's default element: RFC1123
     * is used for modified_date and ISO8601 for other date-typed properties.
     */
    public static final String ISO8601 = "iso8601";
    public static final String RFC1123 = "rfc1123";

    private DSSession session;
    private String scheme;
    /**
     * Passed as the visible flag to the entityowner, modified_by and lockdiscovery link schemas
     * built by createClassSchema; changed only through setAddLinkSchemaVisible.
     */
    private boolean addLinkSchemaVisible = false;  // Don't add linkschema visible property by default
    /**
     * Built lazily on the first call to getLanguageLicenseCode; keys are Locale.toString()
     * language strings such as "fr", values are Long license module codes, plus an "otherLanguage"
     * catch-all.
     */
    private HashMap _mLanguageToLicenseMap = null;
    /**
     * Compared against 4.1 in createPropSchema to decide how a single-valued menu default is
     * written; the default of 0.0 selects the legacy form unless setClientVersion is called.
     */
    private float _clientVersion = 0.0F;
    /**
     * Maps a property name to its request attributes; the getrecordschema branch expects each
     * value to be a Map whose entries are String arrays.
     */
    protected Map _propertyAttributes = null;
    /**
     * Static, so the cached value and file timestamp are shared by every instance; the value is
     * the string "true" or "false" and is refreshed only when the properties file's modification
     * time moves past the recorded one.
     */
    private static String persistent_login_session_setting = "false";
    private static long Amber_config_lastModified = 0;
    /**
     * Monitors taken around the writes to the two static fields above in the
     * persistent_login_sessions branch.
     */
    private final Object lock_setting = new Object();
    private final Object lock_config = new Object();

    private static DSLogger _dscLog = (DSLogger) DSLogger.getInstance("jp.co.beltelio.docushare.webdav");
    private static final String LOG_CLASS_NAME = "HttpXmlServerResource.";

    /**
     * Stays null if DSWebdavConfig.getConfig throws in the constructor; children() tests for null
     * and then treats bulk data as disabled.
     */
    private DSWebdavConfig config;

    /**
     * Wraps a new ServerResource for the superclass and also keeps the session, base URL and
     * manager in this object's own fields. A failure to load the WebDAV config is logged at debug
     * level only, so construction always completes, with config possibly null.
     */
    public HttpXmlServerResource(DSSession dssession, String baseUrl, ResourceManager resourceManager) {
        super(new ServerResource(dssession, baseUrl, resourceManager));
        String LOG_HEADER = LOG_CLASS_NAME + "HttpXmlServerResource: ";

        this.session = dssession;
        this.baseUrl = baseUrl;
        this.manager = resourceManager;
        try{
            this.config = DSWebdavConfig.getConfig();
        }catch (DSWebdavException dswe){
            _dscLog.debug(LOG_HEADER + "ERROR: exception while getting config");
        }
    }

    public String getBaseClassname() {
        return "Server";
    }

    /**
     * Chooses the branch by exact, case-sensitive match on the property name; each branch creates
     * its element in doc and returns it without attaching it to anything. Names that match no
     * branch fall through to the superclass. The getrecordschema branch can return null or throw,
     * so callers must handle both.
     */
    public Element get(String name, Document doc) throws DSException {
        String LOG_HEADER = LOG_CLASS_NAME + "get: ";
        // Loaded before the dispatch; only site_access and time_interval_for_inactive_sessions
        // read it, and both handle a null bean with a fallback.
        DSCommonPropsBean commonPropsBean = WebdavUtils.getDSCommonConfig();
        Element element = null;

        if ("schemata".equals(name)) {
            element = createSchemata(doc);
            return element;
        } else if ("linkschema".equals(name)) {
            element = createLinkDescSchema(doc);
            return element;
        } else if ("read_only".equals(name)) {
            element = doc.createElement(name);
            String readOnlyFlag = "0";
            // Any mode other than 2 yields "0".
            if (session.getSystemMode() == 2) {  // read-only system mode
                readOnlyFlag = "1";
            }
            element.appendChild(doc.createTextNode(readOnlyFlag));
            return element;
        } else if ("site_access".equals(name)) {
            element = doc.createElement(name);
            String site_access = null;
            // When no common config bean is available the access level is reported as the literal
            // "guest".
            if(commonPropsBean != null){
            	site_access = commonPropsBean.getSiteAccess();
            }else{
            	site_access = "guest";
            }
            element.appendChild(doc.createTextNode(site_access));
            return element;
        } else if ("http_protocol".equals(name)) {
            element = doc.createElement(name);
            // The text is whatever setScheme last stored on this instance.
            element.appendChild(doc.createTextNode(scheme));
            return element;
        } else if ("acl".equals(name)) {
            // Both acl and resourcetype return an element holding only an empty CDATA section, so
            // the property exists but carries no content.
            element = doc.createElement(name);
            element.appendChild(doc.createCDATASection(""));
            return element;
        } else if ("resourcetype".equals(name)) {
            element = doc.createElement(name);
            element.appendChild(doc.createCDATASection(""));
            return element;
        } else if ("domains".equals(name)){  // List of "enabled" domains
            // Each enabled domain is tagged internal if its name appears in the internal list and
            // external otherwise, and the default login domain also gets logindefault="1".
            // Example: enabled {A, B}, internal {A}, default B gives A type="internal", B
            // type="external" logindefault="1". A null or empty enabled list is replaced by one
            // fixed name.
            String e_domains[] = session.getServer().getDomainNames(true);  // enabled domains
            String[] i_domains = session.getServer().getInternalDomainNames();  // internal domains
            if( (e_domains == null) || (e_domains.length < 1)){
            	e_domains = new String[]{"DocuShare"};
            }
            
            String defaultDomain = session.getServer().getDefaultLoginDomain();
            
            Element domains = doc.createElement(name);
            for(int i=0; i<e_domains.length; i++){
                Element domain = doc.createElement("domain");
                
                boolean isEx = true;
                for(int j=0; j<i_domains.length; j++){  // Check if the domain is in the list of internal domains
                    if(e_domains[i].equals(i_domains[j])){
                        isEx = false;
                        break;
                    }                    
                }
                if(isEx){
                    domain.setAttribute("type","external");
                }else{
                    domain.setAttribute("type","internal");
                }
                
                if(e_domains[i].equals(defaultDomain)){
                    domain.setAttribute("logindefault","1");
                }
                
                // The domain name goes into a CDATA section, so any markup characters in it reach
                // the client unchanged.
                Node value = doc.createCDATASection(e_domains[i]);
                domain.appendChild(value);
                domains.appendChild(domain);
            }            
            return domains;
        } else if ("auto_login".equals(name)){  
            element = doc.createElement(name);
            
            // The properties file is read on every request for this property; a missing or
            // unreadable file is ignored, leaving props empty.
            Properties props = new Properties();
            String filename = DSUtil.getConfigLocation("amber.properties");
            
            try (FileInputStream in = new FileInputStream(filename)) {
				props.load(in);
			} catch (java.io.FileNotFoundException fnfe) {
			} catch (java.io.IOException ioe) {
			}
            // The value is passed through exactly as written in the file, with no conversion to
            // "0" or "1".
            String autologinflag = props.getProperty("enable_remote_user");
            element.appendChild(doc.createTextNode(autologinflag));            
            return element;
        } else if ("version".equals(name)) {
            element = doc.createElement(name);
            // version, edition, buildnumber and patchesinstalled are each copied straight from a
            // server property cast to String.
            String version = (String) session.getServerProperty("version");
            element.appendChild(doc.createTextNode(version));
            return element;
        } else if ("edition".equals(name)) {
            element = doc.createElement(name);
            String edition = (String) session.getServerProperty("edition");
            element.appendChild(doc.createTextNode(edition));
            return element;
        } else if ("buildnumber".equals(name)) {
            element = doc.createElement(name);
            String buildNumberWin32 = 
                (String) session.getServerProperty("buildNumberWin32");
            element.appendChild(doc.createTextNode(buildNumberWin32));
            return element;
        } else if ("patchesinstalled".equals(name)) {
            element = doc.createElement(name);
            String patchesInstalled = 
                (String) session.getServerProperty("patchesInstalled");
            element.appendChild(doc.createTextNode(patchesInstalled));
            return element;
        } else if ("localeslicense".equals(name)) {
            // Produces an effectivedates element followed by one license element per installed
            // language, each with tag, displayname and islicensed children.
            if (_dscLog.isDebugEnabled()) _dscLog.debug(LOG_HEADER + "Processing " + name);
            String sLocale = null;
            Element localesElement = doc.createElement(name);
            Element effectiveDatesElement = doc.createElement("effectivedates");

            // Get two effective dates
            Date[] effective_dates = session.getServer().getEffectiveDate();
            // Start and end are written only when the server returns exactly two dates; any other
            // count leaves effectivedates empty and logs a debug warning.
            if(effective_dates.length == 2){
                Element startElement = doc.createElement("start");
                String valueString = isoDateFormatter.format(effective_dates[0]);
                startElement.appendChild(doc.createTextNode(valueString));
                effectiveDatesElement.appendChild(startElement);

                Element endElement = doc.createElement("end");
                valueString = isoDateFormatter.format(effective_dates[1]);
                endElement.appendChild(doc.createTextNode(valueString));
                effectiveDatesElement.appendChild(endElement);
            }else{
                if(_dscLog.isDebugEnabled()){
                    _dscLog.debug(LOG_HEADER + "WARNING: There are not two effective dates: " + effective_dates.length);
                }
            }
            localesElement.appendChild(effectiveDatesElement);

            if (_dscLog.isDebugEnabled()) _dscLog.debug(LOG_HEADER + "Got effective dates...processing locales");

            // Missing or unreadable properties leave props empty, which sends the code to the "en"
            // default below.
            Properties props = new Properties();
            try (FileInputStream in = new FileInputStream(DSUtil.getConfigLocation("amber.properties"))) {
				props.load(in);
			}catch (java.io.FileNotFoundException fnfe) {
				// Missing properties fall back to the defaults below
			}catch (java.io.IOException ioe) {
				// Missing properties fall back to the defaults below
			}

            if (_dscLog.isDebugEnabled()) _dscLog.debug(LOG_HEADER + "Got the Amber Props");
            
            String sInstalledLocales = props.getProperty("installed_languages");

            // In case we don't have any installed locales, we'll get English.
            if (sInstalledLocales == null || sInstalledLocales.length() == 0)
                sInstalledLocales = "en";
            
            if (_dscLog.isDebugEnabled()) _dscLog.debug(LOG_HEADER + "Adding the locale elements");
            // Tags are split on commas; StringTokenizer skips empty tokens, so "en,,ja" gives the
            // two tags "en" and "ja", and each becomes one license element in that order.
            StringTokenizer stInstalledLocales = new StringTokenizer(sInstalledLocales, ",");

            // Loop through installed locales, creating a "license" element for each one.
            Element licenseElement;
            Element langTagElement;
            Element displayNameElement;
            Element isLicensedElement;
            String sLicensed;

            // For the display name, get it in the client's locale, or US English
            Locale userLocale = session.getLocale();
            Locale lLocale;
            while (stInstalledLocales.hasMoreTokens()) {
                sLocale = stInstalledLocales.nextToken();
                if (_dscLog.isDebugEnabled()) _dscLog.debug(LOG_HEADER + "Processing Locale: " + sLocale);
                // The Locale found for the tag supplies the language code that keys the license
                // lookup further down.
                lLocale = LocaleDB.getLocale(sLocale);
                if (_dscLog.isDebugEnabled()) _dscLog.debug(LOG_HEADER + "Locale Object Language: " + lLocale.getLanguage());
                
                // Create a license element
                licenseElement = doc.createElement("license");

                // Create and add language tag element
                langTagElement = doc.createElement("tag");
                langTagElement.appendChild(doc.createTextNode(sLocale));
                licenseElement.appendChild(langTagElement);

                // Create display name
                displayNameElement = doc.createElement("displayname");
                // The session's locale, named in its own language, is tried first; the installed
                // locale's own name and then US English are used only when the earlier call
                // returns null.
                String displayname = userLocale.getDisplayName(userLocale);
                if(displayname == null){
                    displayname = lLocale.getDisplayName(lLocale);
                }
                if(displayname == null){
                    displayname = Locale.US.getDisplayName(Locale.US);
                }
                
                displayNameElement.appendChild(doc.createTextNode(displayname));
                licenseElement.appendChild(displayNameElement);

                // Create and add "islicensed" element
                isLicensedElement = doc.createElement("islicensed");

                // Starts as unlicensed and becomes "1" only when the session reports the module
                // enabled.
                sLicensed = "0";

                if (_dscLog.isDebugEnabled()) {
                    _dscLog.debug(LOG_HEADER + "Checking if language is licensed, moduleCode: " + this.getLanguageLicenseCode(lLocale.getLanguage()));
                }
                
                // getLanguageLicenseCode turns the language into a module code, and any language
                // not in the map uses the otherLanguage code. Example: tag "ja" has language "ja",
                // which maps to 9, so islicensed is "1" only if session.isEnabled(9) is true.
                if (session.isEnabled(this.getLanguageLicenseCode(lLocale.getLanguage())))
                    sLicensed = "1";
                if (_dscLog.isDebugEnabled()) _dscLog.debug(LOG_HEADER + "Locale licensed? -- " + sLicensed);
                isLicensedElement.appendChild(doc.createTextNode(sLicensed));
                licenseElement.appendChild(isLicensedElement);

                // Add the license element to localesElement.
                localesElement.appendChild(licenseElement);
                if (_dscLog.isDebugEnabled()) _dscLog.debug(LOG_HEADER + "Element added for this locale");

            }

            return localesElement;
        } else if ("cmislicense".equals(name)){
        	// Same effectivedates block as localeslicense, followed by two fixed license entries
        	// whose islicensed values come from two separate module checks.
        	element = doc.createElement(name);
            Element effectiveDatesElement = doc.createElement("effectivedates");

            // Get two effective dates
            Date[] effective_dates = session.getServer().getEffectiveDate();

            if(effective_dates.length == 2){
                Element startElement = doc.createElement("start");
                String valueString = isoDateFormatter.format(effective_dates[0]);
                startElement.appendChild(doc.createTextNode(valueString));
                effectiveDatesElement.appendChild(startElement);

                Element endElement = doc.createElement("end");
                valueString = isoDateFormatter.format(effective_dates[1]);
                endElement.appendChild(doc.createTextNode(valueString));
                effectiveDatesElement.appendChild(endElement);
            }else{
                if(_dscLog.isDebugEnabled()){
                    _dscLog.debug(LOG_HEADER + "WARNING: There are not two effective dates: " + effective_dates.length);
                }
            }

            element.appendChild(effectiveDatesElement);

            // Create a license element
            Element licenseElement = doc.createElement("license");

            // Create and add language tag element
            Element langTagElement = doc.createElement("tag");
            langTagElement.appendChild(doc.createTextNode("basiccmis"));
            licenseElement.appendChild(langTagElement);

            // Create display name
            Element displayNameElement = doc.createElement("displayname");
            displayNameElement.appendChild(doc.createTextNode("DocuShare Basic CMIS"));
            licenseElement.appendChild(displayNameElement);

            // Create and add "islicensed" element
            String sLicensed = "0";
            Element isLicensedElement = doc.createElement("islicensed");

            if (session.isEnabled(109L)){  // basic CMIS module
                sLicensed = "1";
            }

            isLicensedElement.appendChild(doc.createTextNode(sLicensed));
            licenseElement.appendChild(isLicensedElement);

            // Add the license element to element.
            element.appendChild(licenseElement);
            
            // Create a license element
            licenseElement = doc.createElement("license");

            // Create and add language tag element
            langTagElement = doc.createElement("tag");
            langTagElement.appendChild(doc.createTextNode("advancedcmis"));
            licenseElement.appendChild(langTagElement);

            // Create display name
            displayNameElement = doc.createElement("displayname");
            displayNameElement.appendChild(doc.createTextNode("DocuShare Advanced CMIS"));
            licenseElement.appendChild(displayNameElement);

            // Create and add "islicensed" element
            sLicensed = "0";
            isLicensedElement = doc.createElement("islicensed");

            if (session.isEnabled(110L)){  // advanced CMIS module
                sLicensed = "1";
            }

            isLicensedElement.appendChild(doc.createTextNode(sLicensed));
            licenseElement.appendChild(isLicensedElement);

            // Add the license element to element.
            element.appendChild(licenseElement);
            
            return element;
        } else if("clientlicense".equals(name)){
            // Same structure as cmislicense but with a single fixed license entry checked against
            // one module code.
            element = doc.createElement(name);
            Element effectiveDatesElement = doc.createElement("effectivedates");

            // Get two effective dates
            Date[] effective_dates = session.getServer().getEffectiveDate();

            if(effective_dates.length == 2){
                Element startElement = doc.createElement("start");
                String valueString = isoDateFormatter.format(effective_dates[0]);
                startElement.appendChild(doc.createTextNode(valueString));
                effectiveDatesElement.appendChild(startElement);

                Element endElement = doc.createElement("end");
                valueString = isoDateFormatter.format(effective_dates[1]);
                endElement.appendChild(doc.createTextNode(valueString));
                effectiveDatesElement.appendChild(endElement);
            }else{
                if(_dscLog.isDebugEnabled()){
                    _dscLog.debug(LOG_HEADER + "WARNING: There are not two effective dates: " + effective_dates.length);
                }
            }

            element.appendChild(effectiveDatesElement);

            // Create a license element
            Element licenseElement = doc.createElement("license");

            // Create and add language tag element
            Element langTagElement = doc.createElement("tag");
            langTagElement.appendChild(doc.createTextNode("outlookclient"));
            licenseElement.appendChild(langTagElement);

            // Create display name
            Element displayNameElement = doc.createElement("displayname");
            displayNameElement.appendChild(doc.createTextNode("DocuShare Outlook Client"));
            licenseElement.appendChild(displayNameElement);

            // Create and add "islicensed" element
            String sLicensed = "0";
            Element isLicensedElement = doc.createElement("islicensed");

            if (session.isEnabled(54L)){  // client module
                sLicensed = "1";
            }

            isLicensedElement.appendChild(doc.createTextNode(sLicensed));
            licenseElement.appendChild(isLicensedElement);

            // Add the license element to element.
            element.appendChild(licenseElement);

            return element;
        } else if("advancedclientlicense".equals(name)){
            // Same structure as clientlicense, with its own tag, display name and module check.
            element = doc.createElement(name);
            Element effectiveDatesElement = doc.createElement("effectivedates");

            // Get two effective dates
            Date[] effective_dates = session.getServer().getEffectiveDate();

            if(effective_dates.length == 2){
                Element startElement = doc.createElement("start");
                String valueString = isoDateFormatter.format(effective_dates[0]);
                startElement.appendChild(doc.createTextNode(valueString));
                effectiveDatesElement.appendChild(startElement);

                Element endElement = doc.createElement("end");
                valueString = isoDateFormatter.format(effective_dates[1]);
                endElement.appendChild(doc.createTextNode(valueString));
                effectiveDatesElement.appendChild(endElement);
            }else{
                if(_dscLog.isDebugEnabled()){
                    _dscLog.debug(LOG_HEADER + "WARNING: There are not two effective dates: " + effective_dates.length);
                }
            }

            element.appendChild(effectiveDatesElement);

            // Create a license element
            Element licenseElement = doc.createElement("license");

            // Create and add language tag element
            Element langTagElement = doc.createElement("tag");
            langTagElement.appendChild(doc.createTextNode("advancedclientlicense"));
            licenseElement.appendChild(langTagElement);

            // Create display name
            Element displayNameElement = doc.createElement("displayname");
            displayNameElement.appendChild(doc.createTextNode("DocuShare Advanced Client"));
            licenseElement.appendChild(displayNameElement);

            // Create and add "islicensed" element
            String sLicensed = "0";
            Element isLicensedElement = doc.createElement("islicensed");

            if (session.isEnabled(101L)){  // advanced client module
                sLicensed = "1";
            }

            isLicensedElement.appendChild(doc.createTextNode(sLicensed));
            licenseElement.appendChild(isLicensedElement);

            // Add the license element to element.
            element.appendChild(licenseElement);

            return element;
        }else if("serverinfo".equals(name)){
            // Reports two fixed millisecond timestamps, formatted with isoDateFormatter, as
            // earliestdate and lastdate; they do not depend on the session or on server state.
            element = doc.createElement(name);

            long earliestDate = -6847804799953L;
            String valueString = isoDateFormatter.format(new Date(earliestDate));
            Element earliestElement = doc.createElement("earliestdate");
            earliestElement.appendChild(doc.createTextNode(valueString));
            element.appendChild(earliestElement);

            long lastDate = 32503766400000L;
            valueString = isoDateFormatter.format(new Date(lastDate));
            Element lastElement = doc.createElement("lastdate");
            lastElement.appendChild(doc.createTextNode(valueString));
            element.appendChild(lastElement);
            
            return element;
        } else if ("password_constraints".equals(name)) {
            // Numeric limits are written as decimal text and each boolean rule as "1" or "0";
            // every child is always present, in a fixed order.
            DSServerPropertyBean serverPropsBean = WebdavUtils.getDSServerConfig();
            element = doc.createElement(name);

            String sValue = null;
            Element minimumLength = doc.createElement("minimum_password_length");
            minimumLength.appendChild(doc.createTextNode("" + serverPropsBean.getMinimumPasswordLength()));
            element.appendChild(minimumLength);

            Element mustAlpha = doc.createElement("must_contain_alpha");
            sValue = "0";
            if (serverPropsBean.getMustContainAlpha())
                sValue = "1";
            mustAlpha.appendChild(doc.createTextNode(sValue));
            element.appendChild(mustAlpha);

            Element mustNumeric = doc.createElement("must_contain_numeric");
            sValue = "0";
            if (serverPropsBean.getMustContainNumeric())
                sValue = "1";
            mustNumeric.appendChild(doc.createTextNode(sValue));
            element.appendChild(mustNumeric);

            Element mustPunctuation = doc.createElement("must_contain_punctuation");
            sValue = "0";
            if (serverPropsBean.getMustContainPunctuation())
                sValue = "1";
            mustPunctuation.appendChild(doc.createTextNode(sValue));
            element.appendChild(mustPunctuation);

            Element mustMixCase = doc.createElement("must_contain_mixed_case");
            sValue = "0";
            if (serverPropsBean.getMustContainMixedCase())
                sValue = "1";
            mustMixCase.appendChild(doc.createTextNode(sValue));
            element.appendChild(mustMixCase);

            Element mayReuse = doc.createElement("may_reuse_current_password");
            sValue = "0";
            if (serverPropsBean.getMayReuseCurrentPassword())
                sValue = "1";
            mayReuse.appendChild(doc.createTextNode(sValue));
            element.appendChild(mayReuse);

            Element mayUsernameVariants = doc.createElement("may_use_username_variants");
            sValue = "0";
            if (serverPropsBean.getMayUseUsernameVariants())
                sValue = "1";
            mayUsernameVariants.appendChild(doc.createTextNode(sValue));
            element.appendChild(mayUsernameVariants);

            Element passwordAging = doc.createElement("password_aging_interval");
            passwordAging.appendChild(doc.createTextNode("" + serverPropsBean.getPasswordAgeInterval()));
            element.appendChild(passwordAging);

            return element;
        } else if ("time_interval_for_inactive_sessions".equals(name)) {
            element = doc.createElement(name);
            // An empty element text is returned when the common config bean is unavailable.
            String setting = ((commonPropsBean == null)
                              ? ""
                              : String.valueOf(commonPropsBean.getTimeIntervalForInactiveSessions()));
            element.appendChild(doc.createTextNode(setting));
            return element;
        } else if ("persistent_login_sessions".equals(name)) {
            // Re-reads the properties file only when its modification time is later than the
            // cached static timestamp. File.lastModified returns 0 for a missing file, which is
            // never greater than the initial 0, so a missing file causes no read and the cached
            // value is kept. Example: entry "1" gives "true", while "yes" or no entry gives
            // "false".
            element = doc.createElement(name);
            try{
                Properties props = new Properties();
                String filename = DSUtil.getConfigLocation("amber.properties");
                Long current_lastModified = new File(filename).lastModified();
                if (current_lastModified > Amber_config_lastModified) {
                    // The stream is closed in the finally block, so a failing load does not leave
                    // the file open.
                    FileInputStream in = new FileInputStream(filename);
                    try {
                        props.load(in);
                    } finally {
                        in.close();
                    }
                    String value = props.getProperty("enable_persistent_login");
                    synchronized (lock_setting) {
                        // Unlike the other flags in this method, the text written here is "true"
                        // or "false", not "1" or "0".
                        persistent_login_session_setting = String.valueOf("1".equals(value));
                    }
                    synchronized (lock_config) {
                        Amber_config_lastModified = current_lastModified;
                    }
                }
            } catch (FileNotFoundException e) {
              _dscLog.error(LOG_HEADER + "persistent_login_sessions FileNotFoundException: " + e.getMessage());
            } catch (IOException e) {
              _dscLog.error(LOG_HEADER + "persistent_login_sessions IOException: " + e.getMessage());
            }
            // The element always gets the current cached value, even when reading the file failed
            // and only an error was logged.
            element.appendChild(doc.createTextNode(persistent_login_session_setting));
            return element;
        } else if ("getrecordschema".equals(name)) {
	        // The license check comes first and yields a null result with no exception; only a
	        // licensed site with a user lacking an RM role raises error 3161.
	        if(!this.isRMLicensed()){
	            _dscLog.warn(LOG_HEADER + "RM is not licensed.  Not processing getrecordschema property.");
	            return null;
	        }
	        if(!this.isRMUser()){  // User is not an RM user/officer
	            _dscLog.error(LOG_HEADER + "User does not have an RM role. Not processing getrecordschema property. Throwing exception...");
	            throw new DSWebdavException(3161, 
                                            "User must have an RM role to access this property");
	        }
	
	        element = doc.createElement(name);
	
	        Map propertyAttributes = this.getPropertyAttributes();
	        Map attributes;
	        DSRMRecordType[] recordTypes;
	        String rmDefID = null;
	        boolean isProfiled = false;
	        
	        // Only the first rmdefid value is used, and the isprofiled attribute is looked at only
	        // when an rmdefid is present; its value is ignored and only its presence counts.
	        // Example: {getrecordschema: {rmdefid: ["X"], isprofiled: [...]}} requests a profiled
	        // schema for record type X.
	        if((propertyAttributes != null) && propertyAttributes.containsKey("getrecordschema")){
	            attributes = (Map)propertyAttributes.get("getrecordschema");
	            if(attributes.containsKey("rmdefid")){
	                // Only one RM definition ID (if any) permitted
	                rmDefID = ((String[])attributes.get("rmdefid"))[0];
	                isProfiled = attributes.containsKey("isprofiled");
	            }
	        }
	
	        // With an rmdefid, the result holds at most one recordschema child; when
	        // getRecordSchema returns null the element comes back empty.
	        if(rmDefID != null){  // Single rmdefID
	            // get record type from rmdefid
	            DSRMRecordType recordType = new DSRMRecordType(rmDefID);
	
	            Element recordSchema = this.getRecordSchema(recordType, doc, isProfiled);
	
	            if(recordSchema != null){
	                element.appendChild(recordSchema);
	            }
	        }else{  // No RMDefID passed
	            recordTypes = null;
	            if(recordTypes != null){
	                for(int i=0; i<recordTypes.length; i++){
	                    Element recordSchema = this.getRecordSchema(recordTypes[i], doc, false);
	                    if(recordSchema != null){
	                        element.appendChild(recordSchema);
	                    }
	                }
	            }
	        }
	        return element;
        } else if ("workspacetypes".equals(name)) {
            // The list of workspace types is fixed and does not depend on the session.
            element = doc.createElement(name);

            Element type = doc.createElement("type");
            type.appendChild(doc.createTextNode("DocumentStoreWS"));
            element.appendChild(type);

            type = doc.createElement("type");
            type.appendChild(doc.createTextNode("TeamProjectWS"));
            element.appendChild(type);

            return element;
        } else if ("spaces".equals(name)) {
            element = doc.createElement(name);
            // Spaces are listed only when the server reports having them; otherwise an empty
            // spaces element is returned.
            if (session.getServer().hasSpaces()) {
                // Only title and spaceName are selected, which is what createDSRef and
                // getSpaceName read below; each object is cast to DSSpace, which relies on the
                // "Space" class yielding DSSpace instances.
                DSObjectIterator iter = session.instances("Space", new DSSelectSet(new String[]{"title", "spaceName"}));
                while (iter.hasNext()) {
                    DSObject dsobject = iter.nextObject();
                    Element space = doc.createElement("space");
                    space.appendChild(this.createDSRef(dsobject, doc));

                    Element spacename = doc.createElement("spacename");
                    spacename.appendChild(doc.createTextNode(((DSSpace) dsobject).getSpaceName()));
                    space.appendChild(spacename);

                    element.appendChild(space);
                }
            }
            return element;
        } else if ("isthreepermissionmode".equals(name)) {
            element = doc.createElement(name);
            String isThreePermissionMode = "0";
            // The server property is cast straight to Boolean and unboxed.
            Boolean isThreeMode = (Boolean)session.getServerProperty("threePermissionMode");
            if (isThreeMode.booleanValue()) {
                isThreePermissionMode = "1";
            }
            element.appendChild(doc.createTextNode(isThreePermissionMode));
            return element;
        }else if ("advancedwindowsclientlimit".equals(name)){
            element = doc.createElement(name);
            DSServer server = session.getServer();
            // The limit is written as the decimal text of the long the server returns.
            String limit = Long.toString(server.getLimit(76L));  // advanced Windows client limit
            if(_dscLog.isDebugEnabled()){
                _dscLog.debug(LOG_HEADER + "INFO: Advanced Windows Client Limit: " + limit);
            }
            element.appendChild(doc.createTextNode(limit));
            return element;
        }
        // Any property not handled above is resolved by the superclass.
        return super.get(name, doc);
    }

    /**
     * Server properties cannot be changed through this resource: the element is ignored and false
     * is returned.
     */
    public boolean set(Element property) throws DSException, IllegalArgumentException, DSAuthorizationException {
        return false;
    }

    /**
     * Nothing is ever staged by set, so there is nothing to persist.
     */
    public void save() throws DSException, DSAuthorizationException {}

    /**
     * Produces <name> wrapping whatever createEncodedElement builds for the value, so the value
     * sits one level below the named element.
     */
    private void appendSimpleElement(Document doc, Element parent, String name, String value) {
        Element element = doc.createElement(name);
        element.appendChild(this.createEncodedElement(doc, name, value));
        parent.appendChild(element);
    }

    private void appendItemListElement(Document doc, Element propSchema, String[] itemList) {
        appendItemListElement(doc, propSchema, itemList, null, null);
    }

    /**
     * When itemIDs or displayPositions are given they must be at least as long as itemList,
     * because they are indexed in step with it. Example: items {"Low","High"}, ids {"l","h"},
     * positions {"0","1"} gives two item elements with id="l" position="0" and id="h"
     * position="1".
     */
    private void appendItemListElement(Document doc, Element propSchema, String[] itemList, String[] itemIDs, String[] displayPositions) {
        Element items = doc.createElement("items");
        for (int i=0; i<itemList.length; i++) {
            Element item = doc.createElement("item");
            if( itemIDs != null){
                item.setAttribute("id",itemIDs[i]);
            }
            if( displayPositions != null){
                item.setAttribute("position",displayPositions[i]);
            }
            item.appendChild(this.createEncodedElement(doc, "item", itemList[i]));
            items.appendChild(item);
        }
        propSchema.appendChild(items);
    }

    /**
     * Paging and class scope do not apply here, so this overload always returns the same full
     * listing as children(selectList).
     */
    public ObjectResourceIterator children(DSSelectSet selectList, String[] classScope, int pageOffset, int pageResults) throws DSException {
        String LOG_HEADER = LOG_CLASS_NAME + "children(classScope): ";

        if(_dscLog.isDebugEnabled()) _dscLog.debug(LOG_HEADER + "Warning: Paging and class scoping does not apply to server resource. Returning all children.");
        // Ignore paging and classScope and call normal children method
        return children(selectList);
    }

    /**
     * Class scope is dropped in the same way as the paging overload.
     */
    public ObjectResourceIterator children(DSSelectSet selectList, String[] classScope) throws DSException {
        String LOG_HEADER = LOG_CLASS_NAME + "children(classScope): ";

        if(_dscLog.isDebugEnabled()) _dscLog.debug(LOG_HEADER + "Warning: Class scope does not apply to server resource. Returning all children.");
        // Ignore classScope and call normal children method.
        return children(selectList);
    }

      /**
       * Root objects come first; if there are none, null is returned before the personal
       * collection is looked at. If the user has no associated collection, one creation attempt is
       * made through a remote lookup, and any exception is logged so the listing goes on without
       * it. The personal collection, when present, is handed to getChildrenBulkData as an extra
       * child next to the root objects.
       */
      public ObjectResourceIterator children(DSSelectSet selectList) throws DSException {

        String LOG_HEADER = LOG_CLASS_NAME + "children: ";

        DSObjectIterator children = session.rootObjects(selectList);
        if (children == null) {
            _dscLog.debug(LOG_HEADER + "No root objects on this site!");
            return null;
        }else{
            DSObject personalCollection = session.getAssociatedCollection(DSSelectSet.NO_PROPERTIES);
            if(personalCollection == null){  // Let's create a personal collection for the user
                try{
                    if(_dscLog.isDebugEnabled()) _dscLog.debug(LOG_HEADER + "Creating personal collections for " + session.getLoginPrincipalHandle());
                    AmberAPI amberAPI = (com.cymelia.docushare.common.AmberAPI) DSConnect.connect("AssociatedCollectionBean", ServiceLocator.INTERFACE);
                    DSHandle personalCollectionHandle = amberAPI.createAssociatedCollection(session.getCredential(), session.getSpace());
                    if(personalCollectionHandle != null){
                        personalCollection = session.getObject(personalCollectionHandle);
                    }
                }catch(Exception e){
                    _dscLog.error(LOG_HEADER + "Exception thrown while trying to create personal collection. Reason: " + e.getMessage());
                }
            }
            ArrayList otherChildren = null;
            if(personalCollection != null){
                otherChildren = new ArrayList();
                otherChildren.add(personalCollection);
            }

            // Bulk data is off whenever the constructor could not load the config.
            boolean enableBulkData = (config != null) ? config.getEnableBulkData() : false;
            
            ObjectResourceIterator iter = WebdavUtils.getChildrenBulkData(this, null, children, otherChildren, selectList, null, false, enableBulkData, this.manager, this.getBaseUrl());

            return iter;
        }
    }


    /**
     * Builds one classschema element. The class name Document is shown as File, the label falls
     * back to the raw class name, and isroot is added to every class. Display sequences are
     * attached when present, and one propschema is added per property except webdav_title. Four
     * fixed link schemas always follow, plus lockdiscovery only for classes whose original class
     * name is exactly "Document".
     */
    private Element createClassSchema(DSClass dsclass, Document doc) throws DSException {
        String LOG_HEADER = LOG_CLASS_NAME + "createClassSchema: ";
        if(_dscLog.isDebugEnabled()) _dscLog.debug(LOG_HEADER + "creating class schema: " + dsclass.getName());
        if(_dscLog.isDebugEnabled()) _dscLog.debug(LOG_HEADER + "addLinkSchemaVisible: " + addLinkSchemaVisible);

        Element classSchema = doc.createElement("classschema");

        String name = dsclass.getName();
        if ("Document".equalsIgnoreCase(name)) // special case, amber user should see File, not Document
            name = "File";
        classSchema.setAttribute("name", name);

        Locale locale = session.getLocale();
        // This fallback uses the raw class name, so a Document class without a localized label
        // gets name="File" but label "Document".
        String label = dsclass.getName(); // In case we don't find a localized version
        try {
            if(_dscLog.isDebugEnabled()) _dscLog.debug(LOG_HEADER + "Getting class schema label for [ " + name + " ] with locale: "+ locale.getDisplayName());
            label = dsclass.getLabel(locale);
        } catch (DSException dse) {
            _dscLog.error(LOG_HEADER + "Unable to get label for class: " + name +  " with locale: " + locale + ". Sending name instead");
        }
        this.appendSimpleElement(doc, classSchema, "label", label);
        Element element = doc.createElement("base_class");
        String baseClassName = dsclass.getOriginalClassName();
        // The Document-to-File substitution is case-insensitive here and in the name attribute,
        // while the lockdiscovery test further down matches "Document" exactly.
        if ("Document".equalsIgnoreCase(baseClassName)) // special case, amber user should see File, not Document
            baseClassName = "File";
        element.appendChild(doc.createTextNode(baseClassName));
        classSchema.appendChild(element);

        if (dsclass.isInstantiable())
            classSchema.appendChild(doc.createElement("isInstantiable"));

        // legal_children is always appended, even when it is empty.
        element = this.createLegalChildren(dsclass, doc);
        classSchema.appendChild(element);

        classSchema.appendChild(doc.createElement("isroot"));

        element = this.createDisplaySequence(dsclass, doc);
        if (element != null)
            classSchema.appendChild(element);

        element = this.createDisplaySequenceAll(dsclass, doc);
        if (element != null)
            classSchema.appendChild(element);

        DSPropDesc[] propDescs = dsclass.getPropDescs();

        // When the class reports no property descriptors, the result has no property or link
        // schemas at all.
        if (propDescs == null)
            return classSchema;

        for (int i=0; i<propDescs.length; i++) {

            if(_dscLog.isDebugEnabled()) _dscLog.debug(LOG_HEADER + "Processing property: " + propDescs[i].getFullName());

            if (!"webdav_title".equals(propDescs[i].getName())) {
                Element propSchema = createPropSchema(propDescs[i], doc);
                classSchema.appendChild(propSchema);
            }
        }

        // Calls the overload that takes an explicit visible flag; with relation "source" the label
        // comes from the link's destination label. The default is a fixed user reference, and the
        // flags mark the schema as system and required but not read-only.
        DSLinkDesc linkDesc = session.getLinkDesc("owner");
        Element propSchema = createLinkSchema(linkDesc, "source", doc, "entityowner", 
                                              "HandleReference", 
                                              "User-2", 
                                              null, null, false, true, true, addLinkSchemaVisible);
        classSchema.appendChild(propSchema);

        // Containment appears twice, as mirror images: parents uses the destination side with
        // distal property children, and children uses the source side with distal property
        // parents. Both are HandleList, linked to DSObject, and go through the overload that sets
        // visible to false.
        linkDesc = session.getLinkDesc("containment");
        propSchema = createLinkSchema(linkDesc, "destination", doc, "parents", 
                                      "HandleList", 
                                      null, 
                                      "children", 
                                      "DSObject", false, true, false);
        classSchema.appendChild(propSchema);

        linkDesc = session.getLinkDesc("containment");
        propSchema = createLinkSchema(linkDesc, "source", doc, "children", 
                                      "HandleList", 
                                      null, 
                                      "parents", 
                                      "DSObject", false, true, false);
        classSchema.appendChild(propSchema);        

        // modified_by is read-only and system but not required, and it takes the shared visible
        // flag.
        linkDesc = session.getLinkDesc("modifiedBy");
        propSchema = createLinkSchema(linkDesc, "destination", doc, "modified_by", "HandleReference", 
                                      null, null, null, true, true, false, addLinkSchemaVisible);
        classSchema.appendChild(propSchema);
        
        if(dsclass.getOriginalClassName().equals("Document")){
            linkDesc = session.getLinkDesc("lockedBy");
            propSchema = createLinkSchema(linkDesc, "destination", doc, "lockdiscovery", 
                                          "HandleReference", 
                                          null, 
                                          null, null, true, true, false, addLinkSchemaVisible);
            classSchema.appendChild(propSchema);
            
        }
        return classSchema;
    }

    /**
     * Serializes a link description. type and the four integer values (auto-inherit, add-to-source
     * ACL, source and destination permissions) are always written as decimal text. Each boolean
     * trait becomes an empty marker element only when true, and each indexable property name gets
     * its own element.
     */
    private Element createLinkDescElement(DSLinkDesc ld, Document doc) {

        Element linkdesc = doc.createElement("linkdesc");

        Element type = doc.createElement("type");
        type.appendChild(doc.createTextNode(ld.getType()));
        linkdesc.appendChild(type);

        if (ld.isSystem()) {
            Element isSystem = doc.createElement("isSystem");
            linkdesc.appendChild(isSystem);
        }

        if (ld.isReadOnly()) {
            Element readonly = doc.createElement("readOnly");
            linkdesc.appendChild(readonly);
        }

        if (ld.isRequiredBySource()) { // optional
            Element requiredBySource = doc.createElement("requiredBySource");
            linkdesc.appendChild(requiredBySource);
        }

        if (ld.hasMultiSources()) { // optional
            Element multiSources = doc.createElement("multiSources");
            linkdesc.appendChild(multiSources);
        }

        if (ld.hasMultiDestinations()) { // optional
            Element multiDestinations = doc.createElement("multiDestinations");
            linkdesc.appendChild(multiDestinations);
        }

        if (ld.isCascadeTraverse()) { // optional
            Element cascadeTraverse = doc.createElement("cascadeTraverse");
            linkdesc.appendChild(cascadeTraverse);
        }

        String[] propnames = ld.getIndexablePropNames();
        for (int i=0; i<propnames.length; i++) {
            Element indexablePropname = doc.createElement("indexablePropName");
            indexablePropname.appendChild(doc.createTextNode(propnames[i]));
            linkdesc.appendChild(indexablePropname);
        }

        Element autoInheritPerm = doc.createElement("autoInheritPermissions");
        autoInheritPerm.appendChild(doc.createTextNode(Integer.toString(ld.getAutoInheritPermissions())));
        linkdesc.appendChild(autoInheritPerm);

        Element addToSourceACL = doc.createElement("addToSourceACL");
        addToSourceACL.appendChild(doc.createTextNode(Integer.toString(ld.getAddToSourceACL())));
        linkdesc.appendChild(addToSourceACL);

        if (ld.isExported()) {  // optional
            Element export = doc.createElement("export");
            linkdesc.appendChild(export);
        }

        Element sourcePerms = doc.createElement("sourcePermissions");
        sourcePerms.appendChild(doc.createTextNode(Integer.toString(ld.getSourcePermissions())));
        linkdesc.appendChild(sourcePerms);

        Element destPerms = doc.createElement("destinationPermissions");
        destPerms.appendChild(doc.createTextNode(Integer.toString(ld.getDestinationPermissions())));
        linkdesc.appendChild(destPerms);

        if (ld.getIncludeInRecord()) { // optional
            Element includeInRecord = doc.createElement("includeInRecord");
            linkdesc.appendChild(includeInRecord);
        }

        if (ld.isAutoDeleteDestinations()) { // optional
            Element autoDelDest = doc.createElement("autoDeleteDestination");
            linkdesc.appendChild(autoDelDest);
        }

        if (ld.setsModified()) { // optional
            Element setsModified = doc.createElement("setsModified");
            linkdesc.appendChild(setsModified);
        }

        return linkdesc;
    }

    /**
     * Renames the four known link types to their WebDAV property names and skips any other link
     * entry without using up a position, so positions stay consecutive. The container is created
     * at the first kept entry, so null is returned when nothing is kept. Example: [title,
     * containment as destination, unknown link, owner] gives title 1, parents 2, entityowner 3.
     */
    private Element createDisplaySequence(DSClass dsclass, Document doc) throws DSException {
        Element displaySequenceElement = null;
        DSDisplaySequence[] displaySequence = dsclass.getDisplaySequence();
        if (displaySequence != null) {
            Element displayItemElement = null;
            Element displayItemNameElement = null;
            Element displayItemPositionElement = null;

            int position = 1;

            for (int i=0; i<displaySequence.length; i++) {

                displayItemElement = doc.createElement("display_item");
                String name = displaySequence[i].getName();
                if(displaySequence[i].isLinkType()) {
                    if("containment".equals(name)) {
                        if(displaySequence[i].isDestination()) {
                            name = "parents";
                        } else {
                            name = "children";
                        }
                    } else if ("owner".equals(name)){
                        name = "entityowner";
                    } else if ("modifiedBy".equals(name)){
                        name = "modified_by";
                    } else if ("lockedBy".equals(name)){
                        name = "lockdiscovery";
                    } else {
                        continue;
                    }
                }

                // position still being 1 means nothing has been kept yet, which is what creates
                // the container lazily.
                if (position == 1) {
                    displaySequenceElement = doc.createElement("display_sequence");
                }

                displayItemNameElement = doc.createElement("name");
                displayItemNameElement.appendChild(doc.createCDATASection(name));

                displayItemPositionElement = doc.createElement("position");
                displayItemPositionElement.appendChild(doc.createTextNode(Integer.toString(position++)));

                displayItemElement.appendChild(displayItemNameElement);
                displayItemElement.appendChild(displayItemPositionElement);
                displaySequenceElement.appendChild(displayItemElement);
            }
        }
        return displaySequenceElement;
    }

    /**
     * Unlike createDisplaySequence, link entries with unknown types are kept under their raw name,
     * and each item also carries the name after convertToWebdavPropname. Every entry takes a
     * position, so null is returned only when the class has no display sequence or an empty one.
     */
    private Element createDisplaySequenceAll(DSClass dsclass, Document doc) throws DSException {
        Element displaySequenceElement = null;
        DSDisplaySequence[] displaySequence = dsclass.getDisplaySequence();
        if (displaySequence != null) {
            Element displayItemElement = null;
            Element displayItemNameElement = null;
            Element displayItemWebDAVNameElement = null;
            Element displayItemPositionElement = null;

            int position = 1;

            for (int i=0; i<displaySequence.length; i++) {

                displayItemElement = doc.createElement("display_item");
                String name = displaySequence[i].getName();
                if(displaySequence[i].isLinkType()) {
                    if("containment".equals(name)) {
                        if(displaySequence[i].isDestination()) {
                            name = "parents";
                        } else {
                            name = "children";
                        }
                    } else if ("owner".equals(name)){
                        name = "entityowner";
                    } else if ("modifiedBy".equals(name)){
                        name = "modified_by";
                    } else if ("lockedBy".equals(name)){
                        name = "lockdiscovery";
                    }
                }

                String webdavName = WebdavUtils.convertToWebdavPropname(name);

                if (position == 1) {
                    displaySequenceElement = doc.createElement("display_sequence_all");
                }

                displayItemNameElement = doc.createElement("name");
                displayItemNameElement.appendChild(doc.createCDATASection(name));

                displayItemWebDAVNameElement = doc.createElement("webDAVName");
                displayItemWebDAVNameElement.appendChild(doc.createCDATASection(webdavName));

                displayItemPositionElement = doc.createElement("position");
                displayItemPositionElement.appendChild(doc.createTextNode(Integer.toString(position++)));

                displayItemElement.appendChild(displayItemNameElement);
                displayItemElement.appendChild(displayItemWebDAVNameElement);
                displayItemElement.appendChild(displayItemPositionElement);
                displaySequenceElement.appendChild(displayItemElement);
            }
        }
        return displaySequenceElement;
    }

    /**
     * Overload used for links whose visibility is never flagged: it passes visible as false.
     */
    private Element createLinkSchema(DSLinkDesc linkDesc, String linkRelation,
                                     Document doc, String name,
                                     String dataType, String defaultValue,
                                     String distalProp, String distalClass,
                                     boolean readOnly, boolean system,
                                     boolean required) throws DSException{
        return createLinkSchema(linkDesc,linkRelation,doc,name,dataType,
                                defaultValue,distalProp,distalClass,readOnly,
                                system,required, false);
    }

    /**
     * For relation "source" the label is the link's destination label, and for any other relation
     * it is the source label; any exception leaves the link type as the label. Emits name, label,
     * type, an empty help element and a default (with the value or empty), then flag markers. A
     * link/linkpair block is added only when distalProp is non-null, and then distalClass is
     * expected to be set too.
     */
    private Element createLinkSchema(DSLinkDesc linkDesc, String linkRelation,
                                     Document doc, String name,
                                     String dataType, String defaultValue,
                                     String distalProp, String distalClass,
                                     boolean readOnly, boolean system,
                                     boolean required, boolean visible) throws DSException {

      String LOG_HEADER = LOG_CLASS_NAME + "createLinkSchema: ";

        Element propSchema = doc.createElement("propschema");

        // Get the link label for the locale
        Locale locale = session.getLocale();
        String label = linkDesc.getLinkType(); // In case we don't find a localized version

        try{
            if("source".equals(linkRelation)){
                label = linkDesc.getDestinationLabel(session, locale);
            }else{
                label = linkDesc.getSourceLabel(session, locale);
            }
        }catch (Exception e){
            _dscLog.debug(LOG_HEADER + "Exception while getting link label for locale: " + locale + ". Returning link type instead");
        }

        // Child order is fixed: name, label, type, help, default, then markers, matching the order
        // createPropSchema uses for the first four.
        appendSimpleElement(doc, propSchema, "name", name);
        appendSimpleElement(doc, propSchema, "label", label);

        appendSimpleElement(doc, propSchema, "type", dataType);

        Element help = doc.createElement("help");
        
        propSchema.appendChild(help);

        if (defaultValue != null) {
            appendSimpleElement(doc, propSchema, "default", defaultValue);
        } else {
            Element default_ = doc.createElement("default");
            propSchema.appendChild(default_);
        }

        if (readOnly)
            propSchema.appendChild(doc.createElement("read_only"));

        if (system)
            propSchema.appendChild(doc.createElement("system"));

        if(required){
            propSchema.appendChild(doc.createElement("required"));
        }

        if(visible){
            propSchema.appendChild(doc.createElement("visible"));
        }
        if (distalProp != null) {
            Element link = doc.createElement("link");
            // The link element is named after the descriptor's type, not the WebDAV property name
            // passed in.
            link.setAttribute("name", linkDesc.getType());
            Element linkpair = doc.createElement("linkpair");
            appendSimpleElement(doc, linkpair, "linkprop", distalProp);
            appendSimpleElement(doc, linkpair, "linkclass", distalClass);
            link.appendChild(linkpair);
            propSchema.appendChild(link);
        }
        return propSchema;
    }

    /**
     * For every link type this class can be the container source of, scans all classes for one
     * whose destination link types include it and collects that class's original name, with
     * Document shown as File. The set removes duplicates, so a class reachable through several
     * link types appears once. HashSet iteration means the legal_child order is unspecified.
     */
    private Element createLegalChildren(DSClass dsclass, Document doc) throws DSException{
        Element legalChildren = doc.createElement("legal_children");

        HashSet legalChildrenNames = new HashSet();

        String[] sourceLinkTypes = dsclass.getContainerSourceFor();

        DSClass[] dsclasses = session.getDSClasses();

        for (int i=0; i<sourceLinkTypes.length; i++) {
            for (int j=0; j<dsclasses.length; j++) {
                DSClass c = dsclasses[j];
                String className = c.getOriginalClassName();
                String[] destinationLinkTypes = c.getDestinationLinkTypes();
                for (int k=0; k<destinationLinkTypes.length; k++) {
                    if (sourceLinkTypes[i].equals(destinationLinkTypes[k])) {
                        if (!legalChildrenNames.contains(className)) {
                            if ("Document".equalsIgnoreCase(className)) // special case, amber user should see File, not Document
                                className = "File";
                            legalChildrenNames.add(className);
                        }
                    }
                }
            }
        }

        Iterator iter = legalChildrenNames.iterator();

        String legalChildName;
        Element legalChild;
        Node value;
        while (iter.hasNext()) {
            legalChildName = (String) iter.next();
            legalChild = doc.createElement("legal_child");
            value = doc.createTextNode(legalChildName);
            legalChild.appendChild(value);
            legalChildren.appendChild(legalChild);
        }
        return legalChildren;
    }

    /**
     * Builds one propschema. The raw name is checked for modified_date before it is converted to
     * its WebDAV name, and the label and help text fall back to the full name and to "". Then come
     * type, flag markers, a default element whose shape depends on the property kind, and
     * kind-specific extras: numeric bounds, decimal precision and scale, or item lists for
     * booleans and menus.
     */
    private Element createPropSchema(DSPropDesc propDesc, Document doc) throws DSException {

        String LOG_HEADER = LOG_CLASS_NAME + "createPropSchema: ";

        if(_dscLog.isDebugEnabled()) _dscLog.debug(LOG_HEADER + "Processing property: " + propDesc.getFullName());
        Element propSchema = doc.createElement("propschema");

        boolean isModifiedDate = false;

        // Override default date formatting if modified_date.
        Locale locale = session.getLocale();

        String name = propDesc.getName();

        if ("modified_date".equals(name))
            isModifiedDate = true;

        // The modified_date test must come before this conversion, because it compares against the
        // raw property name.
        name = WebdavUtils.convertToWebdavPropname(name);

        int typeID = propDesc.getType();

        String labelName = propDesc.getFullName(); // Default if we don't have a translation for this label
        
        if(_dscLog.isDebugEnabled()) _dscLog.debug(LOG_HEADER + "LabelName: " + labelName);

        String label = labelName;
        try{
            label = propDesc.getPropLabel(locale);
        }catch (DSException dse){
            _dscLog.debug(LOG_HEADER + "EXCEPTION while getting label for " + labelName + " with locale: " + locale + ". Reason: " + dse.getMessage());
        }

        if(_dscLog.isDebugEnabled()) _dscLog.debug(LOG_HEADER + "label: " + label);

        String type = this.getPropTypeNotation(typeID);

        if(_dscLog.isDebugEnabled()) _dscLog.debug(LOG_HEADER + "Type: " + type);

        String help = "";
        try{
            help = propDesc.getPropHelpText(locale);
        }catch (DSException dse){
            if(_dscLog.isDebugEnabled()){
                _dscLog.debug(LOG_HEADER + "EXCEPTION while getting help text, reason: " + dse.getMessage());
            }
        }

        if(_dscLog.isDebugEnabled()) _dscLog.debug(LOG_HEADER + "help: " + help);

        appendSimpleElement(doc, propSchema, "name", name);
        appendSimpleElement(doc, propSchema, "label", label);

        appendSimpleElement(doc, propSchema, "type", type);

        appendSimpleElement(doc, propSchema, "help", help);

        if (propDesc.isReadOnly()){
            propSchema.appendChild(doc.createElement("read_only"));
        }

        if (propDesc.isSystem()){
            propSchema.appendChild(doc.createElement("system"));
        }

        if(propDesc.isVisible()){
            propSchema.appendChild(doc.createElement("visible"));
        }
        if(propDesc.isRequired()){
            propSchema.appendChild(doc.createElement("required"));
        }

        if (propDesc instanceof DSStringPropDesc) {
            DSStringPropDesc spd = (DSStringPropDesc) propDesc;
            int length;
            try {
                length = spd.size();
                // A length element is written only for a positive size; zero or a failing size
                // call leaves it out.
                if (length > 0) {
                    appendSimpleElement(doc, propSchema, "length", Integer.toString(length));
                }
            } catch (Exception e) {
                // Just don't add a "length" element to this propSchema.
                _dscLog.error(LOG_HEADER + "Exception while attempting to get the size from a string propdesc. No size will be included in propSchema.");
            }
        }

        boolean isMultivalued = propDesc.isMultiValued();

        if (isMultivalued) {
            propSchema.appendChild(doc.createElement("multivalued"));
        }

        boolean isMenu = propDesc instanceof DSMenuPropDesc;
        // Labels are sorted for multivalued and menu properties unless the descriptor asks for its
        // defined order.
        if ((isMultivalued || isMenu) && !propDesc.useDefinedOrder()){
            propSchema.appendChild(doc.createElement("sort_by_label"));
        }

        if (propDesc.isSearchable()){
            propSchema.appendChild(doc.createElement("searchable"));
        }

        //isGlobal property
        if (propDesc.getDeclaredClassName().equals("Object")){
            propSchema.appendChild(doc.createElement("global"));
        }
        
        Element defaultElement = doc.createElement("default");
        Object defaultValue = propDesc.getDefaultValue();
        String valueString;
        String[] defaultValues = null;
        // If the multivalued default is not a String array, defaultValues stays null; for non-menu
        // properties this leaves the default element empty, because the multivalued path writes no
        // CDATA.
        if (isMultivalued) {
            try {
                defaultValues = (String[]) defaultValue;
            } catch (java.lang.ClassCastException cce) {
                if (_dscLog.isEnabledFor(DSLevel.WARN))
                  _dscLog.warn(LOG_HEADER + "WARNING: multivalued default failed to cast to string array");
            }
        }

        // The format attribute is set from the property kind alone, even when there is no default
        // value.
        if (isModifiedDate) {
            defaultElement.setAttribute("format", this.RFC1123);
        } else if (typeID == 4) {  // date type
            defaultElement.setAttribute("format", this.ISO8601);
        }

        boolean skipAppend = false;
        if (defaultValue != null) {
            valueString = "";
            // modified_date defaults use dateFormatter, and every other date default uses
            // isoDateFormatter.
            if (defaultValue instanceof Date) {
                Date dateValue = (Date) defaultValue;
                if (isModifiedDate) {
                    valueString = this.dateFormatter.format(dateValue);
                } else {
                    valueString = this.isoDateFormatter.format(dateValue);
                }
            } else if (defaultValue instanceof Boolean) {
                boolean booleanValue = ((Boolean) defaultValue).booleanValue();
                if (booleanValue)
                    valueString = "1";
                else
                    valueString = "0";
            } else if (isMenu) {
                // Menu defaults are held as item IDs but written as the index of the matching
                // item. Example: items ["low","med","high"] with default "med" gives "1". A client
                // at 4.1 or later gets a value element with id="med" and text 1; an older client
                // gets a bare CDATA "1". With no match the text stays "".
                valueString = "";
                DSMenuPropDesc menu = (DSMenuPropDesc) propDesc;
                String[] items = menu.getMenuItems();
                if (isMultivalued && (defaultValues != null)) {
                  for (int i=0; i<defaultValues.length; i++) {
                    String menuString = (String) defaultValues[i];
                    Element valueElement = doc.createElement("value");
                    // Each multivalued default gets its own value element carrying the matched
                    // index as text and the item ID in its id attribute.
                    for (int j=0; j<items.length; j++) {
                        if (items[j].equals(menuString)) {
                            valueString = Integer.toString(j);  // always return the index
                            valueElement.setAttribute( "id", items[j]);
                        }
                    }
                    valueElement.appendChild(doc.createTextNode(valueString));
                    defaultElement.appendChild(valueElement);
                  }
                }
                else {

                String idString = null;
                for (int i=0; i<items.length; i++) {
                        // If the default matches more than one item, the last match wins, because
                        // the loop does not stop.
                        if (items[i].equals(defaultValue)) {
                            valueString = Integer.toString(i);  // always return the index
                            idString = items[i];
                        }
                }
				// From client version 4.1, the client handles the "id" attribute for a menu item value.
                 if(_clientVersion >= 4.1f){
                   if(_dscLog.isDebugEnabled()){
                      _dscLog.debug(LOG_HEADER + "CLIENT VERSION ["+_clientVersion+"], Threshold [4.1], Adding value with ID to single value menu item" );
                   }  	          
	     		   Element valueElement = doc.createElement("value");
		     	   valueElement.setAttribute("id", idString);
			       valueElement.appendChild(doc.createTextNode(valueString));
		     	   defaultElement.appendChild(valueElement);
				   // skipAppend keeps the generic CDATA append below from adding a second copy of
				   // the value next to the value element.
				   skipAppend = true;  // keep the CDATA section separate from the value element
                  }
				else{
                   if(_dscLog.isDebugEnabled()){
                      _dscLog.debug(LOG_HEADER + "CLIENT VERSION ["+_clientVersion+"], Threshold [4.1], using legacy client single value menu item, i.e. no value element and no ID" );
                   } 	
				}

                }
            } else if (isMultivalued && (defaultValues != null)) {
                // Non-menu multivalued defaults are written one value element per string, in array
                // order.
                for (int i=0; i<defaultValues.length; i++) {
                    valueString = (String) defaultValues[i];
                    Element valueElement = doc.createElement("value");
                    valueElement.appendChild(doc.createTextNode(valueString));
                    defaultElement.appendChild(valueElement);
                }
            } else {
                valueString = defaultValue.toString();
            }
            // Only single-valued defaults get a CDATA section; multivalued ones are carried
            // entirely by their value elements.
            if (!isMultivalued && !skipAppend) {  // a single value menu with id and value is already appended above
                _dscLog.debug(LOG_HEADER + "Wrapping default string value in CDATA: " + valueString);
                defaultElement.appendChild(doc.createCDATASection(valueString));
            }
        }

        propSchema.appendChild(defaultElement);

        // Integer, long and float properties all report their bounds under the same minimum and
        // maximum names, so clients read range limits in one way whatever the numeric width.
        if (propDesc instanceof DSIntegerPropDesc) {
            DSIntegerPropDesc intPropDesc = (DSIntegerPropDesc) propDesc;
            appendSimpleElement(doc, propSchema, "minimum", String.valueOf(intPropDesc.getMinValue()));
            appendSimpleElement(doc, propSchema, "maximum", String.valueOf(intPropDesc.getMaxValue()));
        }

        if(propDesc instanceof DSLongIntegerPropDesc){
            DSLongIntegerPropDesc longPropDesc = (DSLongIntegerPropDesc)propDesc;
            appendSimpleElement(doc, propSchema, "minimum", String.valueOf(longPropDesc.getMinValue()));
            appendSimpleElement(doc, propSchema, "maximum", String.valueOf(longPropDesc.getMaxValue()));
        }

        if (propDesc instanceof DSFloatPropDesc) {
            DSFloatPropDesc floatPropDesc = (DSFloatPropDesc) propDesc;
            appendSimpleElement(doc, propSchema, "minimum", String.valueOf(floatPropDesc.getMinValue()));
            appendSimpleElement(doc, propSchema, "maximum", String.valueOf(floatPropDesc.getMaxValue()));
        }

        if (propDesc instanceof DSBigDecimalPropDesc) {
            DSBigDecimalPropDesc bigDPropDesc = (DSBigDecimalPropDesc) propDesc;
            appendSimpleElement(doc, propSchema, "precision", String.valueOf(bigDPropDesc.getPrecision()));
            appendSimpleElement(doc, propSchema, "scale", String.valueOf(bigDPropDesc.getScale()));
        }

        // The false label comes first, so item index 0 matches the "0" and index 1 matches the "1"
        // used for boolean defaults; the plain "False"/"True" labels are used when the localized
        // lookup throws.
        if (propDesc instanceof DSBooleanPropDesc) {
            // Boolean properties have true and false labels
            DSBooleanPropDesc boolPropDesc = (DSBooleanPropDesc) propDesc;
            String[] items = new String[2];
            try{
                items[0] = boolPropDesc.getFalseLabel(locale);
                items[1] = boolPropDesc.getTrueLabel(locale);
            }catch (DSException dse){
                _dscLog.debug(LOG_HEADER + "EXCEPTION: unable to get boolean labels, reason: " + dse.getMessage());
                items[0] = "False";
                items[1] = "True";
            }
            appendItemListElement(doc, propSchema, items);
        }

        // Item IDs and positions are both emitted, and position i is just the item's index, which
        // is the same index menu defaults are written as. A label that is null, empty or throws
        // falls back to the item ID, so every slot in items gets filled.
        if (propDesc instanceof DSMenuPropDesc) {
            DSMenuPropDesc menuPropDesc = (DSMenuPropDesc) propDesc;
            String[] items = null;

            String[] menuIDs = menuPropDesc.getMenuItems();
            String[] displayPositions = new String[menuIDs.length];

            //Set length.
            appendSimpleElement(doc, propSchema, "length", Integer.toString(menuIDs.length));
            items = new String[menuIDs.length];
            String item = null;

            for (int i=0; i<menuIDs.length; i++) {
                displayPositions[i] = Integer.toString(i);
                try{
                    item = menuPropDesc.getMenuDescLabel(menuIDs[i], locale);
                    if(item == null || item.length() == 0){
                        _dscLog.debug(LOG_HEADER + "WARNING: Sending item ID instead of label");
                        items[i] = menuIDs[i]; // fall back to the item ID
                    } else {
                        items[i] = item;
                    }
                }catch (DSException e){
                    _dscLog.error(LOG_HEADER + "Exception while getting menu label for " + menuPropDesc.getFullName()
                                  + " on item: " + i
                                  + ". Sending item ID instead. ");
                    items[i] = menuIDs[i]; // fall back to the item ID
                }
            }
            appendItemListElement(doc, propSchema, items, menuIDs, displayPositions);
        }
        return propSchema;
    }


    /**
     * Writes one linkdesc per link descriptor the session returns, in the order returned.
     */
    private Element createLinkDescSchema(Document doc) throws DSException {
        Element linkSchema = doc.createElement("linkschema");

        DSLinkDesc[] linkDescs = session.getLinkDescs();

        DSLinkDesc ld;
        for (int i=0; i<linkDescs.length; i++) {
            ld = linkDescs[i];
            linkSchema.appendChild(createLinkDescElement(ld, doc));
        }
        return linkSchema;
    }

    /**
     * The schema version is read from a fresh config lookup rather than the instance field. The
     * space element appears only when the session has a space, and linkschema is appended after
     * all classschema elements.
     */
    private Element createSchemata(Document doc) throws DSException {
        String LOG_HEADER = LOG_CLASS_NAME + "createSchemata: ";

        Element schemata = doc.createElement("schemata");

        Element schemataVersionElement = doc.createElement("schemata_version");
        DSWebdavConfig config = DSWebdavConfig.getConfig();
        String schemataVersion = Long.toString(config.getSchemaVersion());
        schemataVersionElement.appendChild(doc.createTextNode(schemataVersion));

        schemata.appendChild(schemataVersionElement);

        String spaceName = session.getSpace();
        if(_dscLog.isDebugEnabled()) _dscLog.debug(LOG_HEADER + "Current Space: " + spaceName);
        if(spaceName != null){
            Element space = doc.createElement("space");
            space.appendChild(doc.createTextNode(spaceName));
            schemata.appendChild(space);
        }

        DSClass[] classes = session.getDSClasses();

        for (int i=0; i<classes.length; i++) {
            // Create an element for the classschema element
            Element classSchema = createClassSchema(classes[i], doc);
            schemata.appendChild(classSchema);
        }

        // Process linkschemas
        schemata.appendChild( createLinkDescSchema(doc));

        return schemata;
    }

    /**
     * The server resource has no result iterator, so return null.
     *
     * @param iterator  The result iterator returned from the server.
     * @param requestPropNames  List of Name objects containing properties to be returned in
     *    the response.
     * @return  Always null.
     * @throws DSException  DSException related to the session.
     */
    public HttpXmlResultResourceIterator getResultIterator(DSResultIterator iterator, List requestPropNames) throws DSException {
        String LOG_HEADER = LOG_CLASS_NAME + "getResultIterator: ";
        if(_dscLog.isDebugEnabled()) _dscLog.debug(LOG_HEADER + "Returning NULL HttpXmlResultResourceIterator");
        return null;
    }

    public DSSelectSet processRequestList(List requestPropNames, 
                                          boolean createSelectSet, 
                                          PropertyQualifier propQualifier) 
                        throws DSException {

        // Delegates to WebdavUtils, passing this resource and its session so the select set is
        // built against the server context.
        DSSelectSet dsSelectSet = WebdavUtils.processRequestList(this, this.session, requestPropNames, 
                                                                 createSelectSet, propQualifier);
        return dsSelectSet;
    }

    /**
     * These accessors store and read link, destination and bulk-data state on the inherited
     * webdavResource, so a getter returns whatever that object holds, not a copy kept here.
     */
    public void setLinkProps(HashSet hsLinkProps) {
        webdavResource.setLinkProps(hsLinkProps);
    }

    public HashSet getLinkProps() {
        return webdavResource.getLinkProps();
    }

    public void setDestCountTypes(HashSet hsDestCountTypes) {
        webdavResource.setDestCountTypes(hsDestCountTypes);
    }

    public HashSet getDestCountTypes() {
        return webdavResource.getDestCountTypes();
    }

    public void setDestLinkTypes(HashSet hsDestLinkTypes) {
        webdavResource.setDestLinkTypes(hsDestLinkTypes);
    }

    public HashSet getDestLinkTypes() {
        return webdavResource.getDestLinkTypes();
    }

    public void setBulkHandles(DSHandle[] dshaBulkHandles) {
        webdavResource.setBulkHandles(dshaBulkHandles);
    }

    public DSHandle[] getBulkHandles() {
        return webdavResource.getBulkHandles();
    }

    public void setBulkData(HashMap hmBulkData) {
        String LOG_HEADER = LOG_CLASS_NAME + "setBulkData: ";
        if(_dscLog.isDebugEnabled()) _dscLog.debug(LOG_HEADER + "Setting Bulkdata");
        webdavResource.setBulkData(hmBulkData);
    }

    public HashMap getBulkData() {
        String LOG_HEADER = LOG_CLASS_NAME + "getBulkData: ";
        if(_dscLog.isDebugEnabled()) _dscLog.debug(LOG_HEADER + "Getting Bulkdata");
        return webdavResource.getBulkData();
    }
    public void setInnerObject(DSObject dsoObj) {
        webdavResource.setInnerObject(dsoObj);
    }

    /**
     * Affects only how single-valued menu defaults are rendered in createPropSchema.
     */
    public void setClientVersion(float clientVersion){
        this._clientVersion = clientVersion;
    }

    public float getClientVersion(){
        return this._clientVersion;
    }

    /**
     * Stored by reference and read later by the getrecordschema branch of get.
     */
    public void setPropertyAttributes(Map propertyAttributes){
        this._propertyAttributes = propertyAttributes;
    }

    public Map getPropertyAttributes(){
        return this._propertyAttributes;
    }

    public DSObject getInnerObject() {
        return webdavResource.getInnerObject();
    }

    /**
     * Converts the advertised property-name set into an array, returning an empty array rather
     * than null if makePropNames yields null.
     */
    public String[] getPropNames(boolean excludeInstanceProperties) {
        Set propNames = this.makePropNames(excludeInstanceProperties);
        if (propNames == null) {
            return new String[0];
        }
        return (String[]) propNames.toArray(new String[propNames.size()]);
    }

    public void setPropDescs(DSPropDesc[] propdescs) {
        webdavResource.setPropDescs(propdescs);
    }

    /**
     * Maps the numeric property type to the label written in a propschema type element. Example: 4
     * gives "Date", 23 gives "Long", and any id not listed, such as 7, gives "UNSUPPORTED".
     */
    private String getPropTypeNotation(int type) {
        switch (type) {
            case 1 :
                return "Integer";
            case 2 :
                return "Float";
            case 3 :
                return "Boolean";
            case 4 :
                return "Date";
            case 10 :
                return "String";
            case 11 :
                return "Text";
            case 14 :
                return "Email";
            case 15 :
                return "URL";
            case 16 :
                return "Ldap";
            case 20 :
                return "Menu";
            case 22 :
                return "BigDecimal";
            case 23 :
                return "Long";
            default :
                return "UNSUPPORTED";
        }
    }

    /**
     * The URL is fixed at the base URL given to the constructor; this setter ignores its argument.
     */
    public void setUrl(String sUrl) {}

    public String getUrl() {
        return this.baseUrl;
    }

    /**
     * The server resource is always reported as a collection, so clients can list its children.
     */
    public boolean isCollection() {
        return true;
    }
    
    public boolean isMailMessage() {
    	return false;
    }

    /**
     * License and role checks all delegate to WebdavUtils with this resource's session.
     */
    public boolean isRMLicensed(){
        return WebdavUtils.isRMLicensed(this.session);
    }



    public boolean isSpacesLicensed() {
        return WebdavUtils.isSpacesLicensed(this.session);
    }

    /**
     * Indicates whether the current user is an RM User/Officer
     * @return  True if the current user is an RM User/Officer
     */
    public boolean isRMUser(){
        return WebdavUtils.isRMUser(session);
    }

    public boolean isWorkspace() {
        return false;
    }

    /**
     * Adds the server-level names to whatever the superclass lists; getrecordschema is added only
     * when RM is licensed and spaces only when spaces are licensed. get also answers acl,
     * cmislicense and persistent_login_sessions, which are not added here.
     */
    public Set makePropNames(boolean excludeInstanceProperties) {
        Set propNameSet = super.makePropNames(excludeInstanceProperties);
        if (propNameSet == null) {
            propNameSet = new HashSet();
        }
        propNameSet.add("schemata");
        propNameSet.add("read_only");
        propNameSet.add("site_access");
        propNameSet.add("http_protocol");
        propNameSet.add("resourcetype");
        propNameSet.add("domains");
        propNameSet.add("auto_login");
        propNameSet.add("version");
        propNameSet.add("edition");
        propNameSet.add("buildnumber");
        propNameSet.add("patchesinstalled");
        propNameSet.add("localeslicense");
        propNameSet.add("clientlicense");
        propNameSet.add("advancedclientlicense");
        propNameSet.add("serverinfo");
        propNameSet.add("password_constraints");
        propNameSet.add("time_interval_for_inactive_sessions");
        if (this.isRMLicensed()) {
            propNameSet.add("getrecordschema");
        }
        propNameSet.add("workspacetypes");
        if (this.isSpacesLicensed()) {
            propNameSet.add("spaces");
        }
        propNameSet.add("isthreepermissionmode");
        propNameSet.add("advancedwindowsclientlimit");
        return propNameSet;
    }

    /**
     * Supplies the text returned for the http_protocol property.
     */
    public final void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public final void setAddLinkSchemaVisible(boolean value){
        this.addLinkSchemaVisible = value;
    }

    /**
     * Runs its body once per instance: later calls return at once because the map is already
     * built. Keys come from Locale.toString() on language-only locales, so they are bare codes
     * such as "es" or "ja".
     */
    private final void setupLanguageToLicenseMap() {
        // Map the ISO-639 language code to the
        // license module code of that language.
        if (_mLanguageToLicenseMap != null)
            return;

        // The Locale constructor's arguments are language and country (not both language)
        String spanish = (new Locale("es", "")).toString();
        String portuguese = (new Locale("pt", "")).toString();
        String polish = (new Locale("pl", "")).toString();
        String swedish = (new Locale("sv", "")).toString();
        String dutch = (new Locale("nl", "")).toString();
        String finnish = (new Locale("fi", "")).toString();
        String norwegian = (new Locale("no", "")).toString();

        // Fifteen entries: fourteen languages plus the otherLanguage fallback that
        // getLanguageLicenseCode relies on.
        _mLanguageToLicenseMap = new HashMap(15);
        _mLanguageToLicenseMap.put(Locale.ENGLISH.toString(), new Long(1L));
        _mLanguageToLicenseMap.put(Locale.FRENCH.toString(), new Long(3L));
        _mLanguageToLicenseMap.put(Locale.GERMAN.toString(), new Long(6L));
        _mLanguageToLicenseMap.put(spanish, new Long(7L));
        _mLanguageToLicenseMap.put(Locale.ITALIAN.toString(), new Long(5L));
        _mLanguageToLicenseMap.put(portuguese, new Long(8L));
        _mLanguageToLicenseMap.put(Locale.JAPANESE.toString(), new Long(9L));
        _mLanguageToLicenseMap.put(Locale.KOREAN.toString(), new Long(2L));
        _mLanguageToLicenseMap.put(Locale.CHINESE.toString(), new Long(4L));
        _mLanguageToLicenseMap.put(polish, new Long(10L));
        _mLanguageToLicenseMap.put(swedish, new Long(11L));
        _mLanguageToLicenseMap.put(dutch, new Long(12L));
        _mLanguageToLicenseMap.put(finnish, new Long(13L));
        _mLanguageToLicenseMap.put(norwegian, new Long(14L));
        _mLanguageToLicenseMap.put("otherLanguage", new Long(15L));

    }

    /**
     * Unknown languages fall back to the otherLanguage entry rather than failing. Example: "fr"
     * returns 3, while "ru" is not a key and returns 15.
     */
    private final long getLanguageLicenseCode(String key) {
        setupLanguageToLicenseMap();
        if (!_mLanguageToLicenseMap.containsKey(key))  {
            Long l = (Long)_mLanguageToLicenseMap.get("otherLanguage");
            return l.longValue();
        }
        Long l = (Long)_mLanguageToLicenseMap.get(key);
        return l.longValue();
   }

   /**
    * Asks the RM session for the record type's declared properties, passing isProfiled for both
    * flags; a null answer means the type does not exist and null is returned. Otherwise the result
    * holds a recordtype element (rmdefid text and, when available, a CDATA label) followed by one
    * propschema per property, built the same way as class properties.
    */
   private final Element getRecordSchema(DSRMRecordType rmDefID, Document doc, boolean isProfiled) throws DSException{
        Element recordSchema = null;
        if(rmDefID != null){
            DSPropDesc[] propDescs = session.getRMSession().getPropDescsDeclare(null, rmDefID, isProfiled, isProfiled);
            if(propDescs != null){  // Given RM type may not exist, so there is no error path
                recordSchema = doc.createElement("recordschema");

                // Create and add recordtype element
                Element recordtype = doc.createElement("recordtype");
                    Element defid = doc.createElement("rmdefid");
                    defid.appendChild(doc.createTextNode(rmDefID.toString()));
                recordtype.appendChild(defid);

                    Element label = doc.createElement("label");
                    String l  = session.getRMSession().getRecordTypeLabel(rmDefID);
                    System.out.println("DEBUG: RECORD TYPE LABEL: " + l);
                    // The label element is appended even when no label text is found, in which
                    // case it is empty.
                    if(l != null){
                        label.appendChild(doc.createCDATASection(l));
                    }
                recordtype.appendChild(label);
                recordSchema.appendChild(recordtype);

                // Create elements for each record property prop schema
                Element p;
                for(int i=0; i<propDescs.length; i++){
                    p = createPropSchema(propDescs[i], doc);
                    if (p != null){
                        recordSchema.appendChild(p);
                    }
                }
            }
        }
        return recordSchema;
   }

}
