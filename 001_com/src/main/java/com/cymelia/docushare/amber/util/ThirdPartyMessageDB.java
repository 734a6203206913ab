/*
 * Loads localized message bundles from .properties files under the install directory's
 * amber/messages folder and looks up messages with locale fallback. The constructor fixes a
 * default locale by loading its bundle, falling back to English and then to null if neither file
 * can be read. Bundles are cached by locale string in a synchronized map and loaded on demand by
 * getBundle. The three-argument get escapes apostrophes and applies MessageFormat, returning the
 * key itself when no message is found.
 */
package com.cymelia.docushare.amber.util;

import java.io.File;
import java.io.FileInputStream;
import java.text.CharacterIterator;
import java.text.MessageFormat;
import java.text.StringCharacterIterator;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class ThirdPartyMessageDB {
    private CharToEntityReference regex = CharToEntityReference.getInstance();
    private String baseName = null;
    /**
     * Maps Locale.toString() values such as "ja_JP" to loaded bundles; both the constructor and
     * getBundle add entries to it.
     */
    private Map cache = Collections.synchronizedMap(new HashMap());
    private Locale defaultLocale = null;

    public ThirdPartyMessageDB(String baseNameStr, Locale theDefaultLocale) {

        String installHomeDirectory = System.getProperty("com.cymelia.docushare.install");
        String amberHome = installHomeDirectory + File.separator
        + "amber" + File.separator;

        // Bundle files are named baseName, then "_", the locale string and ".properties", e.g.
        // <install>/amber/messages/app_fr.properties for base "app" and locale fr.
        this.baseName = amberHome + "messages" + File.separator + baseNameStr;
        this.defaultLocale = theDefaultLocale;

            ResourceBundle res = null;
            try {
                String file = baseName+"_"+defaultLocale.toString()+".properties";
                FileInputStream fstream  = new FileInputStream( file );
                res = new PropertyResourceBundle( fstream );
            } catch (Exception e) {
                System.out.println("MessageDB Error = "+e.getClass().getName()+"."+e.getMessage());
                try {
                    // The default locale is switched to English before the retry, so the cache key
                    // and getDefaultLocale match the bundle that is actually loaded.
                    this.defaultLocale = Locale.ENGLISH;
                    String file = baseName+"_"+this.defaultLocale.toString()+".properties";
                    FileInputStream fstream  = new FileInputStream( file );
                    res = new PropertyResourceBundle( fstream );
                } catch (Exception ex) {
                    System.out.println("MessageDB Error for english language too= "+ex.getClass().getName()+"."+ex.getMessage());
                    this.defaultLocale= null;
                }
            }

            synchronized (cache) {
                if( null != res )
                    cache.put(this.defaultLocale.toString(), res);
            }
    }

    public Locale getDefaultLocale()
    {
        return this.defaultLocale;
    }

    public String get(String key, Object[] args, Locale theLocale)
    {
        String msg = this.get(key, theLocale);
        // The retry uses a reference comparison, so a Locale that is equal to the default but a
        // different object still triggers a second lookup with the default locale.
        if (null == msg && this.defaultLocale != theLocale)
            msg = this.get(key, this.defaultLocale);
        // MessageFormat treats a single quote as a quoting character, so each one is doubled
        // first: "don't {0}" becomes "don''t {0}" and formats to "don't" followed by the argument.
        msg = this.parseForSingleQuotes(msg);

        return (msg != null ? MessageFormat.format(msg,args) : key);
    }

    public synchronized String get(String key, Locale theLocale)
    {
        Locale locale = theLocale;
        ResourceBundle res = (ResourceBundle) cache.get(locale.toString());
        if (res == null)
            res = getBundle(locale);

        String message = null;
        try {
            if (res != null)
                message = res.getString(key);
        } catch (MissingResourceException e) {
        }

        // For a locale with a country, e.g. ja_JP, a miss in the ja_JP bundle is retried in the
        // language-only ja bundle before the default locale is tried.
        if (message == null && !locale.equals(this.defaultLocale) && locale.getCountry().length() > 0) {
            locale = new Locale(locale.getLanguage(), "");
            res = (ResourceBundle) cache.get(locale.toString());
            if (res == null)
                res = getBundle(locale);

            try {
                if (res != null)
                    message = res.getString(key);
            } catch (MissingResourceException e) {
            }
        }
        // The last resort is the default locale's bundle; a key that bundle lacks returns the key
        // itself, while a missing default bundle leaves the result null.
        if (message == null) {
            locale = this.defaultLocale;
            res = (ResourceBundle) cache.get(locale.toString());
            if (res == null)
                res = getBundle(locale);

            try {
                if (res != null)
                    message = res.getString(key);
            } catch (MissingResourceException e) {
                return key;
            }
        }
        return message;
    }


    /**
     * Replaces characters in the text with entity references.
     * 
     * @param text message to parse through
     * @return changed String
     */
     public String parseEntity( String text ) 
     {
         return regex.parse(text);
     }

    private String parseForSingleQuotes(String msg)
    {
        if (msg != null && msg.indexOf('\'') > -1) {
            StringBuffer buf = new StringBuffer();
            StringCharacterIterator iter = new StringCharacterIterator(msg);
            for (char c = iter.first(); c != CharacterIterator.DONE; c = iter.next()) {
                buf.append(c);
                if (c == '\'')
                    buf.append(c);
            }
            return buf.toString();
        } else {
            return msg;
        }
    }

    /**
     * Get a resource bundle for a given locale.
     *
     * @param locale the locale
     *
     * @return ResourceBundle the bundle for the requested locale.
     */
    private ResourceBundle getBundle(Locale locale) {
        ResourceBundle res = null;
        try {
            // Any failure to open or parse the file leaves res null, so nothing is cached and the
            // next lookup for that locale tries the file again.
            String file = baseName+"_"+locale.toString()+".properties";
            FileInputStream fstream  = new FileInputStream( file );
            res = new PropertyResourceBundle( fstream );
        } catch (Exception e) {
        }

        synchronized (cache) {
            if( null != res )
                cache.put(locale.toString(), res);
        }
        return res;
    }
}
