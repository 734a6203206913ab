package com.cymelia.docushare.amber.util;

import java.io.File;
import java.io.FileInputStream;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Java messages file loader
 */
public class MessageDB {
    private static CharToEntityReference regex = CharToEntityReference.getInstance();
    private static String baseName = null;
    private static Map cache = new HashMap();
    private static Locale defaultLocale = null;

    /**
     * Constructor
     */
    public MessageDB(String mAmberHome, Locale theDefaultLocale) {
        // mAmberHome must end with a separator, because the path is joined without one.
        baseName = mAmberHome + "messages" + File.separator + "messages";
        defaultLocale = theDefaultLocale;
        String defaultLocaleString = defaultLocale.toString();

        //-- Easy case: loading the default language first
        ResourceBundle res = null;
        try {
            String file = baseName + "_" + defaultLocaleString + ".properties";
            FileInputStream fstream = new FileInputStream (file);
            res = new PropertyResourceBundle(fstream);
        }
        catch (Exception e) {
            // A missing default bundle is only logged; lookups then load it lazily or return the
            // key.
            System.out.println("MessageDB Error = " + e.getClass().getName() + "." + e.getMessage());
        }
        if (res != null) {
            cache.put(defaultLocaleString, res);
        }
    }

    /**
    * @return the default locale of the server 
    */
    public static Locale getDefaultLocale() {
        return defaultLocale;
    }

    /**
     * Gets a message string from the database, and apply it to the object
     *
     * @param key A String identifying the message to fetch
     * @param args Parameters to apply to the string 
     * @param theLocale The locale of the returned string
     */
    public static String get(String key, Object[] args, Locale theLocale) {
        String msg1 = get(key, theLocale);
        if (msg1 == null) {
            // Compares by reference, so an equal but distinct default locale is looked up a second
            // time.
            if (defaultLocale != theLocale) {
                msg1 = get(key, defaultLocale); 
            }
        }
        if (msg1 != null) {
            try {
                // An apostrophe is a quote character in MessageFormat, so each one is doubled
                // before formatting with arguments; for example "it's {0}" becomes "it''s {0}" and
                // keeps its apostrophe.
                if (isSingleQuotes(msg1)  && args != null && args.length > 0) {
                    String msg = parseForSingleQuotes(msg1);
                    return MessageFormat.format(msg, args);
                }
                else {
                    return MessageFormat.format(msg1, args);
                }
            }
            catch (Exception e) {
                // If formatting fails, for example on an unbalanced quote, the apostrophes are
                // doubled and formatting is tried once more, which may throw to the caller.
                String msg = parseForSingleQuotes(msg1);
                return MessageFormat.format(msg, args);
            }
        }
        // An unknown key comes back as the key itself, never null.
        return key;
    }

    /**
     * Gets a message string from the database
     *
     * @param key  A String identifying the message to fetch
     * @param theLocale The locale of the returned string
     */
    public static String get(String key, Locale theLocale) {
        // The lock covers lookups and bundle loads together, so the shared cache is never changed
        // by two threads at once.
        synchronized (cache) {
            Locale locale = theLocale;
            // A null locale throws here; callers must pass one.
            ResourceBundle res = (ResourceBundle) cache.get(locale.toString());
            if (res == null) {
                res = getBundle(locale);
            }

            //-- Firstly, try the specific locale (theLocale)
            String message = null;
            try {
                if (res != null) {
                    message = res.getString(key);
                }
            } catch (MissingResourceException e) {}

            //-- Secondly, try the specific locale without the country specified 
            if (message == null && !locale.equals(defaultLocale) && locale.getCountry().length() > 0) {
                locale = new Locale(locale.getLanguage(), "");
                res = (ResourceBundle) cache.get(locale.toString());
                if (res == null) {
                    res = getBundle(locale);
                }

                //-- Check if that language has the key
                try {
                    if (res != null) {
                        message = res.getString(key);
                    }
                } catch (MissingResourceException e) {}
            }

            //-- Thirdly, Server level, and does not need to store the nulls
            if (message == null) {
                //- Check with the server's locale
                locale = defaultLocale;
                res = (ResourceBundle) cache.get(locale.toString());
                if (res == null) {
                    res = getBundle(locale);
                }

                //-- Check if that language has the key
                try {
                    if (res != null) {
                        message = res.getString(key);
                    }
                } catch (MissingResourceException e) {
                    //-- Give up and return the key
                    return key;
                }
            }
            return message;
        }
    }

    public static String parseEntity(String text) {
        return regex.parse(text);
    }

    private static String parseForSingleQuotes(String msg) {
        if (msg == null || msg.indexOf('\'') == -1) {
            return msg;
        }
        return msg.replace("'", "''");
    }

    private static boolean isSingleQuotes(String msg) {
        if (msg != null && msg.indexOf('\'') != -1) {
            return true;
        }
        return false;
    }

    private static ResourceBundle getBundle(Locale locale) {
        ResourceBundle res = null;
        String localeString = locale.toString();
        try {
            // Bundles are read from plain files named messages_<locale>.properties, not from the
            // classpath.
            String file = baseName + "_" + localeString + ".properties";
            FileInputStream fstream = new FileInputStream(file);
            res = new PropertyResourceBundle(fstream);
        } catch (Exception e) {}
        
        // Failed loads are not cached, so a missing file is looked for again on every call.
        if (res != null) {
            cache.put(localeString, res);
        }
        return res;
    }
}
