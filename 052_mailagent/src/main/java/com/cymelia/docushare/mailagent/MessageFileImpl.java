package com.cymelia.docushare.mailagent;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.DSMainConstants;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSPriority;

import java.io.File;
import java.io.FileInputStream;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 *  Create MessageFileImpl object which holds info for
 *  getting stuff from message files for localization.<br>
 * <p/>
 */
public class MessageFileImpl {

    /**
     * Base name for classpath lookup through ResourceBundle.getBundle; used only when _inJar is
     * set and by list().
     */
    static final String messageBase =
            "com.cymelia.docushare.mailagent.MailagentMessages";

    /**
     * Maps each locale name passed to the constructor or initLMFs to its own localizedMFile, so
     * several locales can be served side by side.
     */
    private HashMap _lmf = new HashMap();

    // Holds the message resource bundle currently in use
    private static ResourceBundle _res = null;
    /**
     * Shared by every instance; constructing an instance for a new locale changes the locale used
     * by all static getMessage calls.
     */
    private static Locale _locale = null;

    /**
     * File-system search path for message files; setMFileBundle tries each base in order and
     * appends "_<locale>.properties", then ".properties", then "_en.properties".
     */
    private static String[] pmessageBase =
            {DSMainConstants.DOCUSHARE_DIR + File.separator + "messages" + File.separator + "emailagent" + File.separator + "MailagentMessages"};

    /**
     * Always false here, so the static block and the jar branch in the constructor never run and
     * bundles come only from the file-system path.
     */
    private static boolean _inJar = false;
    static {
        // If mailagent is running from jar, load the messages from the classpath
        if (_inJar) {
            // The static block runs before any constructor, so the default locale is the only
            // choice available at this point.
            if (_locale == null) {
                _locale = Locale.getDefault();
            }
            _res = ResourceBundle.getBundle(MessageFileImpl.messageBase, _locale);
        }
    }

    /**
     * Built lazily by getSDF and cleared by setLocale so the next call rebuilds it for the new
     * locale.
     */
    static SimpleDateFormat sdf = null;
    /**
     * Static and shared by all instances; resetLabels replaces its whole contents.
     */
    static HashMap labelMap = new HashMap();

    /**
     * MessageFileImpl constructor
     */
    public MessageFileImpl(String localeName) {
        // setLocale also loads the file bundle into _res, unless _res is already set for this same
        // locale name.
        setLocale(localeName); // affects _res
        if (_inJar) {
            _res = ResourceBundle.getBundle(MessageFileImpl.messageBase, _locale);
        }
        // Replaces any earlier entry for the same locale name.
        _lmf.put(localeName, new localizedMFile(localeName));
    }


    /**
     * Adds or replaces the per-locale file for localeName without touching the shared static
     * locale.
     */
    public void initLMFs(String localeName) {
        _lmf.put(localeName, new localizedMFile(localeName));
    }

    public String getLocalizedString(String key, String locale, String def) {
        // lmf is null for a locale never passed to the constructor or initLMFs, and getRes is then
        // called on null.
        localizedMFile lmf = (localizedMFile) _lmf.get(locale);
        ResourceBundle res = lmf.getRes();
        // def is returned only when the locale's bundle is null; a key missing from a loaded
        // bundle throws MissingResourceException instead.
        return (res == null) ? def : parseQuote(res.getString(key));
    }

    public static SimpleDateFormat getSDF() {
        if (sdf == null) {
            setSDF();
        }
        return sdf;
    }

    /**
     * Fallback order: localized date-time key, then the "_en" key, then a fixed English pattern,
     * and finally a pattern built without a locale.
     */
    private static void setSDF() {

        String pattern = null;
        String _p = "+AR14841+";
        // Throws NullPointerException if no locale has been set yet.
        String _l = _locale.toString();
        String datetime_key = "securemail.message.date_time_format";
        try {
            // A bare "en" is widened to en_US, but _l is not read after this point.
            if (_l.equalsIgnoreCase("en")) {
                _l = "en_US";
            }

            // use localized date_format if there's any;
            // Try to use the unlocalized one if one cannot be found.
            String mkey = datetime_key;
            // If the localized key is missing, mkey switches to the "_en" variant for the second
            // attempt below.
            try {
                pattern = getMessage(datetime_key);
            } catch (Exception exp) {
                if (_dscLog.isDebugEnabled()) {
                    _dscLog.warn(_p + "setSDF() use localized datetimeformat, caught " + exp.toString());
                }
                mkey = datetime_key + "_en";
            }
            // pattern is still null only when the first lookup threw, so the "_en" key is tried
            // only in that case.
            if (pattern == null) {
                pattern = getMessage(mkey);
            }
            sdf = new SimpleDateFormat(pattern, getLocale());

            _dscLog.debug(_p + "setSDF() localized sdf pattern is " + sdf.toLocalizedPattern());
        } catch (Exception exp) {
            _dscLog.warn(_p + "setSDF(1) caught " + exp.toString());
            pattern = "EEEE, d MMMM, yyyy hh:mm:ss a z";
        }
        try {
            // sdf is still null here only when the outer try failed before the assignment.
            if (sdf == null) {
                sdf = new SimpleDateFormat(pattern, getLocale());
            }
        } catch (Exception exp) {
            if (_dscLog.isDebugEnabled()) {
                exp.printStackTrace();
            }
            _dscLog.error(_p + "setSDF(2) caught " + exp.toString());
        }
        // Last resort when building with the locale failed; the formatter then uses the JVM
        // default locale.
        if (sdf == null) {
            sdf = new SimpleDateFormat(pattern);
            _dscLog.debug(_p + "setSDF(3) unlocalized date_time pattern is " + pattern);
        }
    }

    /**
     * Reset Label values for java.util.Map "labelMap".
     * "labelMap" holds the mapping for class name to label string.
     * This map is used to map localized string for property names.
     *
     * @param classNames[] array holds class names.
     * @param lbls[]       array holds localized labels.
     */
    protected static void resetLabels(String[] classNames,
                                      String[] lbls) {
        // Clears the map first, so labels from an earlier call never survive.
        labelMap.clear();
        for (int i = 0; i < classNames.length; i++) {
            // lbls must be at least as long as classNames; a null label falls back to the class
            // name itself.
            labelMap.put(classNames[i], (lbls[i] == null) ? classNames[i] : lbls[i]);
        }
    }

    /**
     * Get localized string for the key, according to the class in message files.
     * The localized string from "labelMap".
     *
     * @param key String property name
     * @return A localized property label.
     */
    protected static String getLabel(String key) {
        // Unknown keys come back unchanged, so a missing label never yields null.
        String label = (String) labelMap.get(key);
        return (label == null) ? key : label;
    }

    /**
     * Check if there's a valid label for a given key.
     *
     * @param p property string to check if valid
     * @return boolean indicates if 'p' is a valid property string.
     */
    static boolean validProp(String p) {
        // A key only counts as valid after resetLabels has stored it.
        return (labelMap.get(p) != null);
    }

    /**
     * Get message strings from the resource bundles.
     * <p/>
     *
     * @param key The resource key for the message.
     * @return A localized message
     */
    protected static String getMessage(String key) {
        // Lazily sets the default locale and loads its bundle; a missing key throws
        // MissingResourceException to the caller.
        if (_locale == null)
            setLocale(Locale.getDefault().toString());
        // If setMFileBundle finds no file, _res stays null and the getString call below throws
        // NullPointerException.
        if (_res == null)
            setMFileBundle(_locale);
        return parseQuote(_res.getString(key));

    }

    /**
     * The convenience method for getting message from bundle with
     * the given key and string value.
     *
     * @param key   The msg resource property value such as
     *              mailagent.message.XXXXXXXX
     * @param value The string value shall be replaced the place holder in
     *              the resource property, such as {0} in the above example.
     */
    protected static String getMessage(String key, String value) {
        // Uses the key itself as the default returned when the key is missing.
        return getMessage(key, new Object[]{value}, key);
    }

    /**
     * The convenience method for getting message from bundle with
     * the given key and string value.
     *
     * @param key   The msg resource property value such as
     *              mailagent.message.XXXXXXXX
     * @param value The string value shall be replaced the place holder in
     *              the resource property, such as {0} in the above example.
     *              def The default string to return if there's no value can
     *              be found from the MessageFile for the given key.
     */
    protected static String getMessage(String key, String value, String def) {
        return getMessage(key, new Object[]{value}, def);
    }

    /**
     * Convenience method for getting message from bundle using parameters
     *
     * @param key    - The resource key for the message
     * @param params - Object[] of parameters
     * @return A localized message (if found), else <code>key</code>
     */
    protected static String getMessage(String key, Object[] params) {
        return getMessage(key, params, key);
    }

    /**
     * Initializes the locale on first use from the JVM default, which also loads that locale's
     * bundle.
     */
    protected static Locale getLocale() {
        if (_locale == null)
            setLocale(Locale.getDefault().toString());
        return _locale;
    }

    /**
     * Load the message file for <code>locale</code> as the resource bundle.
     *
     * @param locale
     */
    public static boolean setMFileBundle(Locale locale) {
        // For each base path the lookup order is: full or language-specific file, then the
        // unsuffixed file, then the English file. The first file that exists wins.
        String fn = null;
        File mf = null;
        // If pmessageBase were empty, mf would stay null and mf.exists() below would throw
        // NullPointerException.
        for (int i = 0; i < pmessageBase.length; i++) {
            // Locales with region-specific message files use the full locale name
            if (locale.toString().equalsIgnoreCase("pt_BR") ||
                    locale.toString().equalsIgnoreCase("zh_CN") ||
                    locale.toString().equalsIgnoreCase("zh_TW")) {
                // Only these three locales use language plus country, e.g. "pt_BR" gives
                // MailagentMessages_pt_BR.properties; all others use only the language, so "de_AT"
                // gives MailagentMessages_de.properties.
                fn = pmessageBase[i] + "_" + locale.toString() + ".properties";
            } else {
                fn = pmessageBase[i] + "_" + locale.getLanguage() + ".properties";
            }

            mf = new File(fn);
            if (mf.exists()) {
                _dscLog.debug("mfile.setMFileBundle() found localized mf=" + fn);
                break;
            }
            try {
                // Re-reads the shared logger so a logger assigned after class loading is used; if
                // logging throws, the message goes to stdout.
                _dscLog = MailagentSVC._dscLog;
                _dscLog.debug("mfile.setMFileBundle() failed to locate " + fn + ", try without language specific one");
            } catch (Exception exp) {
                System.out.println("mfile.setMFileBundle(exp) failed to locate " + fn + ", try without language specific one");
            }

            fn = pmessageBase[i] + ".properties";
            mf = new File(fn);
            if (mf.exists()) {
                break;
            }
            // The English fallback is skipped when the locale is exactly "en", because that file
            // was already tried above.
            if (!locale.toString().equalsIgnoreCase("en")) {
                try {
                    _dscLog.debug("mfile.setMFileBundle() failed to locate " + fn + ", try English language one.");
                } catch (Exception exp) {
                    System.out.println("mfile.setMFileBundle(exp) failed to locate " + fn + ", try English language one.");
                }
                fn = pmessageBase[i] + "_en.properties";
                mf = new File(fn);
                if (mf.exists()) {
                    break;
                }
            }
        }
        // mf holds the last path tried, so this is false only when no candidate existed for any
        // base.
        if (mf.exists()) { // found the correct property file as above
            if (MailUtil.isLoggable(DSPriority.TRACE)) {
                _dscLog.trace("getMFileName() find " + fn + " as property resource bundle.");
            }
            try {
                // The stream is not closed here.
                _res = new PropertyResourceBundle(new FileInputStream(fn));
            } catch (Exception e) {
                _dscLog.error("getMFileName() caught " + e.toString());
                return false;
            }
            // Rebuilds the date format from the newly loaded bundle; setSDF itself calls
            // getMessage, which now finds _res non-null.
            setSDF();
            return true;
        }
        _dscLog.error("getMFileName() failed to locate property resource bundle.");
        return false;
    }

    /**
     * Set locale to the <code>localeName</code>, which defines a country
     * code and a language state.
     * For example: "en_US" is for English for United States.
     *
     * @param localeName
     * @return boolean
     */
    protected static boolean setLocale(String localeName) {

        // do nothing if it's set right
        if (_res != null && _locale.toString().equals(localeName)) {
            // Skips reloading when the bundle is already loaded for exactly this locale string;
            // the comparison is case-sensitive.
            return true;
        }

        String countryCode = null;
        // Only the form "ll_CC..." is split. For example "pt_BR" gives Locale("pt","BR"), and
        // anything after the fifth character is dropped; other strings become a language-only
        // Locale.
        if (localeName.length() > 4 &&
                localeName.substring(2, 3).equalsIgnoreCase("_")) {
            countryCode = localeName.substring(3, 5);
            _locale = new Locale(localeName.substring(0, 2), countryCode);
        } else {
            _locale = new Locale(localeName);
        }

        // reset the date format so it is rebuilt for the new locale
        sdf = null;
        // Returns false when no message file could be found, but _locale stays changed anyway.
        return setMFileBundle(_locale);
    }

    /**
     * Convenience method for getting message from bundle using parameters
     *
     * @param key    - The resource key for the message
     * @param params - Object[] of parameters
     * @param def    - A default if key not found in the bundle
     * @return A localized message
     */
    protected static String getMessage(String key, Object[] params, String def) {
        // Handle MissingResourceException

        try {
            // Convert "param" values to String objects before sending to formatter
            Object[] newParams = new Object[params.length];
            // params must not be null; passing it to this loop throws NullPointerException.
            for (int i = 0; i < params.length; i++) // for
            {
                if (params[i] instanceof String) {
                    newParams[i] = params[i].toString();
                } else {
                    newParams[i] = params[i];
                }
            } // for

            // getMessageFormat already catches a missing key and formats the key text itself, so
            // def is returned only if the exception escapes from elsewhere.
            MessageFormat msgFormat = getMessageFormat(key);
            return msgFormat.format(newParams);
        } catch (MissingResourceException e) {
            return def;
        }
    }

    protected static MessageFormat getMessageFormat(String key) {
        try {
            if (_locale == null)
                setLocale(Locale.getDefault().toString());
            if (_res == null)
                setMFileBundle(_locale);
            // parseQuote doubles every apostrophe so MessageFormat prints it literally;
            // MessageFormat would otherwise read it as a quoting character.
            return new MessageFormat(parseQuote(_res.getString(key)));
        } catch (MissingResourceException e) {
            // For a missing key, the key string itself is used as the pattern.
            return new MessageFormat(parseQuote(key));
        }
    }

    public static final String classname = "mailMsgFile";
    private static final String _pfix = classname + "-";
    /**
     * Captured once at class initialization; it is null if MailagentSVC has not set its logger by
     * then.
     */
    protected static DSLogger _dscLog = MailagentSVC._dscLog;

    /**
     * Log every key and value of the message bundle for the current locale.
     */
    protected void list() {
        Enumeration eEnum;
        String key;
        ResourceBundle bundle = null;

        try {
            if (_res == null) {
                setMFileBundle(_locale);
            }
            bundle = _res;
            // Overwrites the file-based bundle with a classpath lookup, so the listing shows the
            // classpath bundle, not _res.
            bundle = ResourceBundle.getBundle(messageBase, _locale);
            if (MailUtil.isLoggable(DSPriority.TRACE)) {
                _dscLog.trace("Resourcebundle = " + bundle.toString() + ", locale=" + bundle.getLocale().getDisplayName());
            }

            eEnum = bundle.getKeys();
            while (eEnum.hasMoreElements()) {
                key = (String) eEnum.nextElement();
                try {
                    // A value that fails to load is logged at trace level and skipped, so the
                    // listing continues.
                    _dscLog.info("msgKey(" + key + ") = [" + bundle.getString(key) + "]");
                } catch (Exception e) {
                    _dscLog.trace("getString(" + key + ") caught " + e.toString());
                    continue;
                }
            }
            if (MailUtil.isLoggable(DSPriority.TRACE)) {
                _dscLog.trace(_pfix + "list() exit now...");
            }
        } catch (Exception exp) {
            _dscLog.trace("list() caught " + exp.toString());
        }
    }

    // Double every single quote so MessageFormat keeps it literally
    protected static String parseQuote(String text) {

        // Fast path: text without an apostrophe is returned as-is. A null text throws
        // NullPointerException.
        int idx = text.indexOf("'");
        if (idx < 0) {
            return text;
        }

        // Returning the delimiters as tokens lets each "'" be appended twice; for example "don't"
        // becomes "don''t", and "''" becomes "''''".
        StringTokenizer tkns = new StringTokenizer(text, "'", true);
        String t, tmp = "";
        while (tkns.hasMoreTokens()) {
            t = tkns.nextToken();
            tmp += t;
            if (t.length() == 1 && t.equals("'")) {
                tmp += t;
            }
        }
        return tmp;
    }


    /**
     * Populate the label map with the localized label of every DocuShare class,
     * keyed by class name.
     */
    protected void tstLabel(DSSession session) throws DSException {

        // A class whose label lookup fails falls back to its name, so the label map covers every
        // class the session returns.
        DSClass[] cs = session.getDSClasses();
        String[] names = new String[cs.length];
        String[] lbls = new String[cs.length];
        for (int i = 0; i < cs.length; i++) {
            names[i] = cs[i].getName();

            try {
                lbls[i] = cs[i].getLabel(getLocale());
            } catch (DSException e) {
                lbls[i] = names[i]; // No label then
            }
        }//for all classes
        resetLabels(names, lbls);
    }


    /**
     * Test entry point: loads the English messages and lists them when tracing.
     *
     * @param args unused
     */
    public static void main(String[] args) {


        try {
            MessageFileImpl mfile = new MessageFileImpl("en");
            if (MailUtil.isLoggable(DSPriority.TRACE)) {
                mfile.list();
            }
        } catch (Exception exp) {
            _dscLog.trace("main() caught " + exp.toString());
        }

        // Exits even after a caught failure, ending the JVM with status 0 either way.
        System.exit(0);
    }

}
