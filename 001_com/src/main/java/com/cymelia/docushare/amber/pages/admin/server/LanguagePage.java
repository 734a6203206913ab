/*
 * Renders and saves the per-language settings of an admin page: which installed language is
 * enabled, the site default locale, and the regional locale used for date and time formats.
 * process reads the installedLanguage parameter, falling back to "en", and loads the Amber
 * settings bean. A submit updates that bean and the Common bean, validates, saves both and emits
 * change events. A plain view only reads. Both paths fill the protected select-list strings and a
 * LanguageBean, then pass them to generateXmlWithArgs. The helpers build HTML select markup and
 * work out date-format locales and pattern maps; parsed Locale objects are cached in a static map
 * that all instances share.
 */
package com.cymelia.docushare.amber.pages.admin.server;

import com.cymelia.docushare.amber.jmx.settings.AmberSettingsBean;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.amber.validation.ErrorMessage;
import com.cymelia.docushare.amber.validation.FieldValidator;
import com.cymelia.docushare.amber.validation.LanguageFieldValidator;
import com.cymelia.docushare.amber.validation.ValidationEngine;
import com.cymelia.docushare.amber.validation.ValidationField;
import com.cymelia.docushare.common.impl.LocaleDB;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.impl.server.DSCommonPropsBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.config.DSConfig;

public abstract class LanguagePage extends ServicePage {
    /**
     * Fallback locale string for the installedLanguage parameter and for null selections in
     * getLanguageSelected and getInstalledLanguageIdSelected.
     */
    private static String defaultLocale = "en";
    private ServiceLocator mServiceLocator = null;

    // Holds the default language list for the language page drop-down box
    protected String theDefaultLanguage = defaultLocale;
    // Holds the installed languages list for the language page drop-down box
    protected String displayInstalledLanguages = "";

    // the list of regional locales for the date format drop down box
    protected String regionalDateFormatLocale = defaultLocale;
    // Cache of date formats, keyed by the selected regional locale
    protected HashMap dateFormats = null;

    /**
     * Both branches end in generateXmlWithArgs with the same args map. Any exception inside a
     * branch is rethrown as the redirect built from it, so output is either generated in full or
     * not at all.
     */
    protected void process(HttpServletRequest request, HttpServletResponse response) 
        throws ServletException {
        // Selects which installed language this request shows or edits. The same value is used as
        // the argument of the enable, version and date-format getters and setters below.
        String requestedLocale = request.getParameter("installedLanguage");
        if (requestedLocale == null) {
            requestedLocale = defaultLocale;
        }

        IConfigurable configurable = null;
        try{        
            // If the domain configuration can't be loaded, the page stops here with a redirect,
            // before any bean is read.
            configurable = getAmberIConfigurable(mDSSession.getDomain());
        } catch(Exception ex) {
            throw redirect(ex);
        }

        // Only the submit path reads and writes this Common configuration. The view path uses just
        // the Amber bean.
        IConfigurable commonConfigurable = getIConfigurable("Common", 2);
        AmberSettingsBean bean = null;
        DSCommonPropsBean commonBean = null;
        LanguageBean languageBean = new LanguageBean();
        // Carries the rendering options handed to generateXmlWithArgs: actionPage, renameMethods,
        // ignore and readonly. Later it gets either success or fields and errors.
        HashMap args = new HashMap();
        args.put("actionPage", "LanguagePage.jsp");

        // Relabels the getEnableLanguage property with the enable_language_label key. The _length
        // and _0 entries record a count of one and the requested locale for that getter.
        HashMap renameMethods = new HashMap();
        renameMethods.put("getEnableLanguage", "enable_language_label");
        renameMethods.put("getEnableLanguage_length", "1");
        renameMethods.put("getEnableLanguage_0", requestedLocale);
        args.put("renameMethods", renameMethods);
        
        // Only the keys matter in this map. The null values mark the two language-list getters to
        // be skipped by the XML generator.
        HashMap ignoreMethods = new HashMap();
        ignoreMethods.put("getLanguages", null);
        ignoreMethods.put("getSortedLanguages", null);
        args.put("ignore", ignoreMethods);

        // Same key layout as renameMethods, here marking getVersionLanguage, with the requested
        // locale as its one argument, as read-only.
        HashMap readOnlyMethods = new HashMap();
        readOnlyMethods.put("getVersionLanguage", null);
        readOnlyMethods.put("getVersionLanguage_length", "1");
        readOnlyMethods.put("getVersionLanguage_0", requestedLocale);
        args.put("readonly", readOnlyMethods);
   
        // The presence of Submit_Button selects the save path. A submit made by a select's
        // onchange handler doesn't carry it, so it falls to the view path.
        if(mRequest.getParameter("Submit_Button") != null) {
            try {
                bean = (AmberSettingsBean)configurable.getConfig("123");
                commonBean = (DSCommonPropsBean)commonConfigurable.getConfig("123");

                // Save the Site Default Locale
                String siteDefaultLocale = request.getParameter("defaultLanguage");
                
                String domain = mDSSession.getDomain();
              
                Locale siteDefault = null;
                try {
                    String theLanguage = null;
                    String theCountry = null;
                    // Splits on either '_' or '-'. For example, "ja-jp" gives language "ja" and
                    // country "JP", hence Locale ja_JP, while "fr" gives Locale fr. A null
                    // parameter makes the tokenizer throw, and an empty one leaves theLanguage
                    // null, so toLowerCase throws. Both cases land in the catch below.
                    StringTokenizer theTokens = new StringTokenizer(siteDefaultLocale,"_-");
                    if (theTokens.hasMoreTokens()) {
                        theLanguage = theTokens.nextToken();
                    }

                    if (theTokens.hasMoreTokens()) {
                        theCountry = theTokens.nextToken();
                    }
                                     
                    if(theCountry != null) {
                        siteDefault = new Locale(theLanguage.toLowerCase(),theCountry.toUpperCase());
                    }
                    else {
                        siteDefault = new Locale(theLanguage.toLowerCase());
                    }
                    
                    // The beans keep the raw parameter text, such as "ja-jp", while only
                    // mAmberUtility gets the normalised Locale. All three setters run only after
                    // parsing succeeds.
                    bean.setDefaultLocale(siteDefaultLocale);
                    commonBean.setDefaultLocale(siteDefaultLocale);
                    mAmberUtility.setDefaultLocale(siteDefault);
                 
                } 
                catch(Exception e) {
                    // On a parse failure nothing is set. The current default locale string is used
                    // only so that the default-language select below still shows a selection.
                    siteDefaultLocale = mAmberUtility.getDefaultLocale().toString();
                }

                // Save the enable flag of the selected language
                String s_enable = request.getParameter("EnableLanguage");
                // Only a case-insensitive "true" enables the language. A missing checkbox
                // parameter (null) yields false.
                boolean enableLanguage = Boolean.valueOf(s_enable).booleanValue();
                
                bean.setEnableLanguage(requestedLocale,enableLanguage);
                
                // Save regional date and time format
                String s_dateFormatLocale = request.getParameter("DateFormatLocale");
                // The date-format locale is written to languageBean, for display, and to the
                // settings bean, to persist, and only when the request sends one.
                if (s_dateFormatLocale != null) {
                    languageBean.setDateFormatLocale(requestedLocale, s_dateFormatLocale);
                    bean.setDateFormatLocale(requestedLocale, s_dateFormatLocale);
                }

                // validators runs parallel to validationField. Index i holds the FieldValidator
                // array applied to field i. Here there is one field, EnableLanguage, checked by a
                // LanguageFieldValidator that knows the requested locale.
                ArrayList validators = new ArrayList();
                ArrayList validationField = new ArrayList();
                FieldValidator[] fieldValidator = new FieldValidator[1];
                fieldValidator[0] = new LanguageFieldValidator(enableLanguage,requestedLocale);
                ValidationField rField = new ValidationField("EnableLanguage", new Boolean(enableLanguage));
                validationField.add(rField);
                validators.add(fieldValidator);
                
                // A null result means every field passed. Anything else is the list of messages to
                // show.
                ErrorMessage[] errors = ValidationEngine.verifyMultiple(validationField, validators);
                if(errors == null) {
                    // Both beans were already changed in memory above, but they are written back
                    // only when validation passes.
                    configurable.setConfig(bean, "123");
                    commonConfigurable.setConfig(commonBean, "123");
                    
                    // Emit the AMBER config changed event
                    if (mServer.getSystemDomain().equals(domain)) {
                        System.out.println("++LanguagePage emit DSMainConstants.AMBER event");
                        emitConfigChangedEvent("Amber"); 
                    } else {
                        System.out.println("++LanguagePage emit DSMainConstants.AMBER" + domain + " event");
                        emitConfigChangedEvent("Amber" + domain);
                    }

                    // Emit the COMMON config changed event
                    emitConfigChangedEvent("Common");
                    // Success message shown on the regenerated page after both configs are saved.
                    args.put("success", parseToEntity(getMessage("dscommand.succeed")));
                } else {
                    if (mLogger.isDebugEnabled()) {
                        printErrors(errors);
                    }
                    // On a validation failure the submitted fields and their errors go to the
                    // page, so it can show them beside the inputs.
                    args.put("fields", validationField);
                    args.put("errors", errors);
                }

                // The lists are rebuilt from the in-memory bean, so the page reflects the
                // submitted values whether or not they were saved.
                languageBean.setLanguages(bean.getInstalledLanguages(),mLocale);
                theDefaultLanguage = CreateLanguagesSelectList(languageBean.getSortedLanguages(mLocale, bean),
                                                               siteDefaultLocale, "defaultLanguage");

                displayInstalledLanguages = CreateLanguagesSelectList(languageBean.getSortedLanguages(mLocale, bean),
                                                                      requestedLocale, "installedLanguage");

                // The selected format comes from the value just recorded in languageBean.
                // CreateDateFormatSelectList falls back again if that is null or not in the
                // regional list.
                regionalDateFormatLocale = CreateDateFormatSelectList(
                                               languageBean.getDateFormatLocale(requestedLocale),
                                               requestedLocale, languageBean, request);

                // The version language is copied only when the bean has one for this locale.
                String s_version = bean.getVersionLanguage(requestedLocale);
                if (s_version != null) {
                    languageBean.setVersionLanguage(requestedLocale, s_version);
                }

                boolean b_enable = bean.getEnableLanguage(requestedLocale);
                languageBean.setEnableLanguage(requestedLocale, b_enable);

                generateXmlWithArgs(languageBean, args);
        
            } 
            catch(Exception ex) {
                throw redirect(ex);
            }
        }
        else {
            try {
                // The view path loads only the Amber bean. Nothing is written and no events are
                // emitted.
                bean = (AmberSettingsBean)configurable.getConfig("123");

                languageBean.setLanguages(bean.getInstalledLanguages(),mLocale);
                // Loading the stored date-format map lets CreateDateFormatSelectList fall back to
                // the saved choice when the request has none.
                languageBean.setDateFormatLocaleMap(bean.getDateFormatLocales());
                // On a normal view this parameter is absent, so the selection comes from the
                // current default locale. When the page was re-posted by a select's onchange, the
                // form's pending choice is kept.
                String siteDefaultLocale = request.getParameter("defaultLanguage");
                if (siteDefaultLocale == null) {
                    siteDefaultLocale = mAmberUtility.getDefaultLocale().toString();
                }
                theDefaultLanguage = CreateLanguagesSelectList(languageBean.getSortedLanguages(mLocale, bean),
                                                               siteDefaultLocale, "defaultLanguage");

                displayInstalledLanguages = CreateLanguagesSelectList(languageBean.getSortedLanguages(mLocale, bean),
                                                                      requestedLocale, "installedLanguage");

                // After the date-format select's onchange submit, this carries the new regional
                // choice. It is shown but not saved.
                String s_dateFormatLocale = request.getParameter("DateFormatLocale");
                regionalDateFormatLocale = CreateDateFormatSelectList(s_dateFormatLocale,
                                                requestedLocale, languageBean, request);

                String s_version = bean.getVersionLanguage(requestedLocale);
                if (s_version != null) {
                    languageBean.setVersionLanguage(requestedLocale, s_version);
                }

                boolean b_enable = bean.getEnableLanguage(requestedLocale);
                languageBean.setEnableLanguage(requestedLocale, b_enable);

                generateXmlWithArgs(languageBean, args);
    
            } 
            catch(Exception ex) {
                throw redirect(ex);
            }    
        }   
    }

    /**
     * Builds an HTML select from LanguageAttribute items; any other element type fails the cast.
     * Only the installedLanguage select gets an onchange that submits the form named LanguageBean,
     * so the page reloads for the chosen language.
     */
    protected String CreateLanguagesSelectList(List list, String selected, String name) {
        StringBuffer buf = new StringBuffer("<SELECT name=\"");
        buf.append(name);
        if(name.equals("installedLanguage")) {
            buf.append("\" ONCHANGE=\"document.LanguageBean.submit()\">");
        }
        else {
            buf.append("\">");
        }
        // A null list yields an empty select and skips the debug log.
        if(list == null) {
            buf.append("</SELECT>");
            return buf.toString();
        }        

        Iterator i = list.iterator();
        
        while(i.hasNext()) {
            LanguageAttribute attr = (LanguageAttribute)i.next();        
           
            buf.append("<option value=\"");
            buf.append(attr.getValue());
            buf.append("\"");
            // Selection needs an exact, case-sensitive string match, so "ja_jp" won't select an
            // option whose value is "ja_JP".
            if(selected != null && selected.equals(attr.getValue())) {
                buf.append(" selected=\"true\">");
            }
            else {
                buf.append(">");
            }
            buf.append(attr.getLabel());
            buf.append("</option>");
        }
        
        buf.append("</SELECT>");            

        if (mLogger.isDebugEnabled()) {
            mLogger.debug("LanguagePage Installed Languages=" + buf.toString());
        }

        return buf.toString();
    }
    
 
    /**
     * Reads the comma-separated date_time_format_locales message in the installed language's
     * locale as the option list. The selection is the given value if it is listed, else
     * languageBean's stored value, else the first entry. Exactly one option ends up marked
     * selected. The request argument isn't read.
     */
    protected String CreateDateFormatSelectList(String selectedFormat, String selectedInstalledLanguage, 
                                   LanguageBean languageBean, HttpServletRequest request) {
        // get all regional locales
        String availableLocales = getMessage("date_time_format_locales", 
                                      getNewLocale(selectedInstalledLanguage));
        String[] regionalLocales = null;
        if (availableLocales != null) {
           // The regex drops whitespace around each comma. For example, "en_US, en_GB" gives
           // ["en_US","en_GB"]. Whitespace at the two ends of the whole string is removed by the
           // trim in the loop below.
           regionalLocales = availableLocales.split("\\s*,\\s*");
        }
        // With no message for this locale, the only option is the installed language string
        // itself.
        if (regionalLocales == null) {
            regionalLocales = new String[1];
            regionalLocales[0] = selectedInstalledLanguage;
        }
        // get the selected regional locale
        if (selectedFormat == null || !matchRegionalLocales(selectedFormat, regionalLocales)) {
            // May return null. The loop below then finds no match and the first entry is used.
            selectedFormat = languageBean.getDateFormatLocale(
                                          selectedInstalledLanguage);
        }
        
        boolean found = false;
        for (int j = 0; j < regionalLocales.length; j++) {
            // trim white chars  
            regionalLocales[j] = regionalLocales[j].trim();
            if (regionalLocales[j].equals(selectedFormat)) {
                found = true;
            }
        }
        // For example, with list ["en_US","en_GB"], a requested "fr_FR" and no stored value,
        // "en_US" is selected.
        if (!found) {
           selectedFormat = regionalLocales[0];
        }
        
        // This select also auto-submits the form, which is why process reads DateFormatLocale on
        // the view path.
        StringBuffer buf = new StringBuffer("<select name=\"DateFormatLocale\" onchange=\"document.LanguageBean.submit()\">");
        for(int i = 0; i < regionalLocales.length; i++) {
             buf.append("<option value=\"");
             buf.append(regionalLocales[i]);
             buf.append("\"");
             if (selectedFormat != null &&
                 regionalLocales[i].equals(selectedFormat)) {
                 buf.append(" selected=\"true\">");
             }
             else {
                 buf.append(">");
             }
             
            //add label
            Locale regionalLocale = LocaleDB.getLocale(regionalLocales[i]);
            buf.append(regionalLocale.getDisplayName(mLocale));
            
            buf.append("</option>");             
        }         

        buf.append("</select>");

        if (mLogger.isDebugEnabled()) {
            mLogger.debug("LanguagePage regional locales for date format=" + buf.toString());
        }

        return buf.toString();
    }
    
    
    /**
     * Resolves the date-format locale without building markup. A null selectedFormat becomes the
     * DSConfig value for the installed locale, else the installed locale string. If the result
     * isn't in the regional list, the AmberSettingsBean value is used, else the installed locale
     * string. Unlike CreateDateFormatSelectList, the result need not be one of the listed locales.
     */
    protected String getSelectedFormat(HttpServletRequest request, 
            String selectedFormat, String installedLocaleSelect) {
    	Locale locale = getNewLocale(installedLocaleSelect);
        if (selectedFormat == null) {
        	// Reads the stored value through the ConfigManager singleton rather than the page's
        	// settings bean.
        	DSConfig dsconfig = ConfigManager.getInstance().getDSConfig();
        	selectedFormat = dsconfig.getDateFormatLocale(locale);
            if (selectedFormat == null) {
                selectedFormat = installedLocaleSelect;
            }
        }
        
        // get all regional locales
        String availableLocales = getMessage("date_time_format_locales", 
                                          getNewLocale(installedLocaleSelect));
        String[] regionalLocales = null;
        if (availableLocales != null) {
            regionalLocales = availableLocales.split("\\s*,\\s*");
        }
                                         
        if (regionalLocales == null) {
            regionalLocales = new String[1];
            regionalLocales[0] = installedLocaleSelect;
        }
        
        // get the selected regional locale
        if (selectedFormat == null || !matchRegionalLocales(selectedFormat, regionalLocales)) {
            // Second fallback, through the settings bean that mAmberUtility supplies.
            AmberSettingsBean Bean = mAmberUtility.getAmberSettingsBean();
            selectedFormat = Bean.getDateFormatLocale(
                                              installedLocaleSelect);
            if (selectedFormat == null) {
                selectedFormat = installedLocaleSelect;
            }
        }
        
        return selectedFormat;
        
    }
    
    
    /**
     * Returns pattern strings for five date-time keys and five date keys, caching each map in
     * dateFormats under selectedFormat. installedLocaleSelect is not part of the cache key, so a
     * later call with the same selectedFormat and a different installed language gets the cached
     * map.
     */
    protected HashMap getDateFormats(String selectedFormat,  String installedLocaleSelect) {
        if (selectedFormat == null) {
          selectedFormat = installedLocaleSelect;
        }
        
        if (dateFormats != null) {
            HashMap formats = (HashMap)dateFormats.get(selectedFormat);
            if (formats != null) {
                return formats;
            }
        }
        
        String s24_hour_clock = getMessage("24_hour_clock", 
                                          getNewLocale(installedLocaleSelect));
        boolean s24hour = false;
        // A missing 24_hour_clock message or "no" in any case selects 12-hour patterns. Any other
        // value selects the _24 message keys.
        if (s24_hour_clock == null || s24_hour_clock.equalsIgnoreCase("no")) {
            s24hour = false;
        } else {
            s24hour = true;
        }
        
        
        // The 24-hour patterns are stored under the same keys as the 12-hour ones, so callers read
        // one key set either way.
        HashMap format = new HashMap();        
        if (!s24hour) {
            format.put("date_time_full", getDateTimeStringFormat("date_time_full", selectedFormat, installedLocaleSelect));
            format.put("date_time_long", getDateTimeStringFormat("date_time_long", selectedFormat, installedLocaleSelect));
            format.put("date_time_short", getDateTimeStringFormat("date_time_short", selectedFormat, installedLocaleSelect));
            format.put("time_short", getDateTimeStringFormat("time_short", selectedFormat, installedLocaleSelect));
            format.put("time", getDateTimeStringFormat("time", selectedFormat, installedLocaleSelect));
        } else {
            format.put("date_time_full", getDateTimeStringFormat("date_time_full_24", selectedFormat, installedLocaleSelect));
            format.put("date_time_long", getDateTimeStringFormat("date_time_long_24", selectedFormat, installedLocaleSelect));
            format.put("date_time_short", getDateTimeStringFormat("date_time_short_24", selectedFormat, installedLocaleSelect));
            format.put("time_short", getDateTimeStringFormat("time_short_24", selectedFormat, installedLocaleSelect));
            format.put("time", getDateTimeStringFormat("time_24", selectedFormat, installedLocaleSelect));
        }
     
        // These date-only keys have no 24-hour variant and are looked up the same way in both
        // cases.
        format.put("date_full", getDateTimeStringFormat("date_full", selectedFormat, installedLocaleSelect));
        format.put("date_long", getDateTimeStringFormat("date_long", selectedFormat, installedLocaleSelect));
        format.put("date_short_2", getDateTimeStringFormat("date_short_2", selectedFormat, installedLocaleSelect));
        format.put("date_short_4", getDateTimeStringFormat("date_short_4", selectedFormat, installedLocaleSelect));
        format.put("date_year", getDateTimeStringFormat("date_year", selectedFormat, installedLocaleSelect));
        
        // The cache is created lazily and lives on this page instance. cleanup doesn't clear it.
        if (dateFormats == null) {
            dateFormats = new HashMap();
        }
        dateFormats.put(selectedFormat, format);
        
        return format;
    }

  
    /**
     * Exact string equality against each entry. A null array never matches.
     */
    private boolean matchRegionalLocales(String selectedFormat, String[] regionalLocales) {
        if (regionalLocales == null) {
            return false;
        }
        for (int i = 0; i < regionalLocales.length; i++) {
            if (regionalLocales[i].equals(selectedFormat)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Get localized date/time format strings
     */
    public String getDateTimeStringFormat(String format, String localeStr, String installedLocale) {

        // When localeStr equals the installed locale, the bare key is looked up. Otherwise the key
        // gets "_" plus localeStr appended. For example, format "date_full", localeStr "en_GB" and
        // installed "en" look up "date_full_en_GB" in the "en" locale.
        Locale locale = getNewLocale(installedLocale);            
        String dateFormat = null;
        if (localeStr != null && localeStr.toString().equals(installedLocale)) {
            dateFormat = com.cymelia.docushare.amber.util.MessageDB.get(format, locale);
        } else {
            dateFormat = com.cymelia.docushare.amber.util.MessageDB.get(format + "_" + localeStr, 
                                                    locale);
        }
        return dateFormat;
    }

    /**
     * Process-wide cache from raw locale strings to Locale objects, shared by every instance and
     * thread.
     */
    private static Map localeMap = Collections.synchronizedMap(new HashMap());
    
    /**
     * Splits only on '_' and uses at most two tokens. "en_US" gives Locale("en","US"), "en" gives
     * Locale("en",""), and "en_US_POSIX" drops "POSIX". A string without '_' keeps its whole value
     * as the language. localeStr must be non-null, or the tokenizer throws.
     */
    protected static Locale getNewLocale(String localeStr) { 
        
        Locale locale = (Locale)localeMap.get(localeStr);
        
        if (locale == null) {
            
            String language = localeStr;
            String country = "";
            StringTokenizer token = new StringTokenizer(localeStr, "_");
     
            for(int i = 0; i < 2 && token.hasMoreTokens(); i++) {                
                if (i == 0)
                    language = token.nextToken();
                else if (i == 1)
                    country = token.nextToken();                
            }
            
            locale = new Locale(language, country);
            if (locale == null) {
                locale = Locale.US;
            }
            
            // Two threads missing the cache for the same string can each build a Locale. The
            // values are equal, so whichever put lands last leaves the same mapping.
            synchronized(localeMap) {
                localeMap.put(localeStr, locale);
            }
        
        }
            
        return locale;
             
    }
    
    /**
     * Returns the display name, in siteLocale, of the locale LocaleDB resolves for the selected
     * code. A null selection is treated as "en".
     */
    protected String getLanguageSelected(String selected, Locale siteLocale) {
        if(selected == null) {
            selected = defaultLocale;
        }
        Locale selectedLocale = LocaleDB.getLocale(selected);
        String select = selectedLocale.getDisplayName(siteLocale);

        if(select == null) {
            return "";
        }
        else {
            return select;
        }
    }
    
    /**
     * Returns the selection unchanged, or "en" when it is null.
     */
    protected String getInstalledLanguageIdSelected(String selected) {
        if(selected == null) {
            selected = defaultLocale;
        }
        return selected;
    }

    /** Cleans up and releases all resources used by this page */
    protected void cleanup() {
        // Only the superclass state is released. The select-list strings and the dateFormats cache
        // stay on the instance.
        super.cleanup();
    }
}
