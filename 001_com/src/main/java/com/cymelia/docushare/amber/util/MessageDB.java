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
 * A simple MessageDB
 */

public class MessageDB {
	// Converter for character entities.
	private static CharToEntityReference regex  = CharToEntityReference.getInstance();
	// -------- static variables --------
	private static String baseName				= null;
	// Cache of Locales -> resource bundles
	private static Map cache					= new HashMap();  
	// The default Locale
	private static Locale defaultLocale			= null;  

	
	/**
	 * Constructor
     * 
	 * @param mAmberHome the amber home path; the message files are
	 *        located in its "messages" subdirectory.
	 * @param theDefaultLocale The system default Locale
	 *        Will be used if a message is not found for other Locales
	 */
	public MessageDB(String mAmberHome,Locale theDefaultLocale) {
		// mAmberHome must end with a separator, because "messages" is appended directly. Files are
		// named like messages_en_US.properties.
		baseName 		= mAmberHome + "messages" + File.separator + "messages";
		defaultLocale 	= theDefaultLocale;
		// Preloads the default locale's bundle. A failure is only printed, and later lookups try
		// to load it again.
		String defaultLocaleString 	= defaultLocale.toString();
		ResourceBundle res 	= null;
		try {
			String file 	= baseName + "_" + defaultLocaleString + ".properties";
			FileInputStream fstream 	= new FileInputStream(file);			
   			res 			= new PropertyResourceBundle(fstream);
   		} catch (Exception e) {
   			System.out.println("MessageDB Error = " + e.getClass().getName() + "."+
   				e.getMessage());
    	}
		if (res != null) {
			cache.put(defaultLocaleString, res);
		}
	}
	
	/**
	 * getDefaultLocale
	 * 
	 */
	public static Locale getDefaultLocale()
	{
		return defaultLocale;
	}
	
	/**
	 * Falls back from theLocale to its language-only locale, then to the default locale. If no
	 * text is found anywhere, the key itself is returned.
	 */
	public static String get(String key, Object[] args, Locale theLocale)
	{
	
		// Look up the message text language in the appropriate locale
		// If there is not text for key, look in default locale
		String msg1  = get(key, theLocale);
		
		if ((msg1 == null) && (defaultLocale != theLocale))
			msg1 = get(key, defaultLocale);
			
		if ((msg1 != null)) {
			// MessageFormat treats a single quote as an escape, so quotes are doubled to print
			// them literally. A format that throws is retried once with its quotes doubled.
			try {
				// first check for no args, if there are no args just us the message
				// but we still have to replace all "'" with "''", then do the replace
				if (isSingleQuotes(msg1)) {
					String msg 	 = parseForSingleQuotes(msg1);
					return MessageFormat.format(msg, args);
				}
				else {
					return MessageFormat.format(msg1, args);
				}
			} catch (Exception e) {
				String msg 	 = parseForSingleQuotes(msg1);
				return MessageFormat.format(msg, args);				
			}				
		}
		else {
			// No message for the key in the files
			return key;
		}	
		
	}
	
	/**
	 * Synchronized on the cache so that concurrent lookups do not load or insert bundles at the
	 * same time. Returns null if the default bundle cannot be loaded, and the key if that bundle
	 * lacks it.
	 */
	public static String get(String key, Locale theLocale)
	{
		synchronized (cache) {
			Locale locale 		= theLocale; 				
			ResourceBundle res 	= (ResourceBundle)cache.get(locale.toString());
			if (res == null) {
				res = getBundle(locale);
			}
			String message = null;
			try {
				if (null != res) {
					message = res.getString(key);
				}
			} catch (MissingResourceException e) {}
			
			// Also look in the language-only locale
			//
			if ((message == null) && (!locale.equals(defaultLocale)) && (locale.getCountry().length() > 0)) {
				// For example, fr_CA falls back to fr.
				locale 		= new Locale(locale.getLanguage(), "");
				res = (ResourceBundle)cache.get(locale.toString());
				if (res == null) {
					res = getBundle(locale);
				}
				try {
					if (null != res) {
						message = res.getString(key);
					}
				} catch (MissingResourceException e) {}
			}
			if (message == null) {
				locale 		= defaultLocale; 				
				res 		= (ResourceBundle)cache.get(locale.toString());
				if (res == null) {
					res 	= getBundle(locale);
				}
				try {
					if (null != res) {
						message = res.getString(key);
					}
				} catch (MissingResourceException e) {
					return key;
				}	
			}	
			return message;		
		}	
	}

	// Converting Character Entities in the text.
	public static String parseEntity(String text) {
		return regex.parse(text);
	}
	
	// if we find a "'" then replace it with "''"
	// to escape it
	private static String parseForSingleQuotes(String msg) {
		if (msg == null) { 
			return "";
		}
		else if (msg.indexOf('\'') != -1) {
			return msg.replace("'","''");
		}
		else {
			return msg;
		}
	}
	
	private static boolean isSingleQuotes(String msg) {
		if ((msg != null) && (msg.indexOf('\'') != -1)) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * A missing or unreadable file yields null and nothing is cached, so the next lookup tries
	 * again.
	 */
	private static ResourceBundle getBundle(Locale locale) {
		ResourceBundle res	= null;
		String localeString = locale.toString(); 
		try {
			String file 	= baseName + "_" + localeString + ".properties";	
			FileInputStream fstream 	= new FileInputStream(file);			
    		res 			= new PropertyResourceBundle(fstream);  
    	} catch (Exception e) {}
		if (res != null) {
			cache.put(localeString, res);
		}
		return res;
	}
};
