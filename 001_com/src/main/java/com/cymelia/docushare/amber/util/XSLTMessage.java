/*
 * Looks up localized message strings from MessageDB and post-processes them with
 * CharToEntityReference. It also formats dates with patterns that are themselves message entries.
 * Callers pass the locale as a string such as "ja_JP", which getNewLocale turns into a cached
 * Locale. Arguments arrive as one delimited string, which parseInputString splits before the
 * lookup. The escape mode chooses the post-processing: entity conversion by default,
 * backslash-escaped single quotes plus parsePoisonXSLTChars for no_escape, or the raw MessageDB
 * text for url_no_escape. Date strings are parsed by calling GenericUtil.stringToDate
 * reflectively.
 */
package com.cymelia.docushare.amber.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.text.StringCharacterIterator;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletException;

import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.config.DSConfig;

/**
 * Wrapper to retrieve messages for a locale using MessageDB.
 * 
 */
public class XSLTMessage {

	/**
	 * Only stored and returned through its accessors; nothing else in this class reads it.
	 */
	private static String mDocumentBase = null;
	/**
	 * Default separator for the three-argument getMessage; it is static, so setDelim changes it
	 * for every later caller in the JVM.
	 */
	private static String mDelim = ",";
	private static CharToEntityReference mCharToEntity = CharToEntityReference
			.getInstance();
	/**
	 * Cache from locale string to Locale, filled by getNewLocale; it is synchronized so concurrent
	 * lookups and inserts share one consistent map.
	 */
	private static Map localeMap = Collections
			.synchronizedMap(new HashMap());
	
	/**
	 * Escape-mode values for the five-argument getMessage; NO_ESCAPE is matched case-sensitively,
	 * URL_NO_ESCAPE ignoring case.
	 */
	public static String NO_ESCAPE="no_escape";
	public static String URL_NO_ESCAPE="url_no_escape";

	/**
	 * Get delimitter for a String of arguments
	 */
	public static String getDelim() {
		return mDelim;
	}

	/**
	 * Set delimitter for a String of arguments
	 */
	public static void setDelim(String delim) {
		mDelim = delim;
	}

	/**
	 * Set Document base path
	 */
	public static void setDocumentBase(String path) {
		mDocumentBase = path;
	}

	/**
	 * Retrieve the Document base string
	 */
	public static String getDocumentBase() {
		return mDocumentBase;
	}


	public static String getMessage(String key, String tokenString,
			String localeStr) {
		String[] theArgs = parseInputString(tokenString, mDelim);
		Locale locale = getNewLocale(localeStr);
		return getMessage(key, theArgs, locale);
	}

	public static String getMessage(String key, String tokenString,
			String localeStr, String delim) {
		String[] theArgs;
		// A null or empty delim makes the whole token string a single argument, so "a,b" stays
		// ["a,b"].
		if (delim != null && delim.length() > 0)
			theArgs = parseInputString(tokenString, delim);
		else
			theArgs = new String[] { tokenString };
		Locale locale = getNewLocale(localeStr);
		return getMessage(key, theArgs, locale);
	}
	
	public static String getMessage(String key, String tokenString,
			String localeStr, String delim, String escape) {
		// escape must not be null, since equals is called on it; any value other than the two
		// modes falls through to the entity-converting four-argument path.
		if(escape.equals(NO_ESCAPE)){
			String[] theArgs;
			if (delim != null && delim.length() > 0)
				theArgs = parseInputString(tokenString, delim);
			else
				theArgs = new String[] { tokenString };
			Locale locale = getNewLocale(localeStr);
			return getMessageForNoEscapeAttribute(key, theArgs, locale);
		}
		else if(escape.equalsIgnoreCase(URL_NO_ESCAPE)){
			String[] theArgs;
			if (delim != null && delim.length() > 0)
				theArgs = parseInputString(tokenString, delim);
			else
				theArgs = new String[] { tokenString };
			Locale locale = getNewLocale(localeStr);
			// Returned exactly as MessageDB produced it, with neither entity conversion nor quote
			// escaping, unlike the other two branches.
			String msg=MessageDB.get(key, theArgs, locale);
			return msg;
		}
		else
			return getMessage(key, tokenString, localeStr, delim);
	}

	/**
	 * parse the tokenstring and build array of inputs based on delim.
	 */
	private static String[] parseInputString(String tokenString, String delim) {
		String[] theArgs = null;
		// The whole delim must occur as a substring before any split happens, but StringTokenizer
		// then treats each character of delim as a separator and drops empty tokens: "a,,b" with
		// "," gives ["a","b"], and a string without delim gives a one-element array.
		if (tokenString.indexOf(delim) > -1) {
			StringTokenizer tokenizer = new StringTokenizer(tokenString, delim,
					false);
			theArgs = new String[tokenizer.countTokens()];
			int i = 0;
			while (tokenizer.hasMoreTokens()) {
				theArgs[i++] = tokenizer.nextToken();
			}
		} else {
			theArgs = new String[1];
			theArgs[0] = tokenString;
		}
		return theArgs;
	}

	public static String getMessage(String key, Object[] args, Locale theLocale) {
		String msg = MessageDB.get(key, args, theLocale);
		// The MessageDB text passes through CharToEntityReference.parse here, while the
		// two-argument getMessage overloads return it without this step.
		String finalMsg = mCharToEntity.parse(msg);
		return finalMsg;
	}
	
	private static String getMessageForNoEscapeAttribute(String key, Object[] args, Locale theLocale) {
		String msg = MessageDB.get(key, args, theLocale);
		// Single quotes are escaped before parsePoisonXSLTChars runs, and
		// CharToEntityReference.parse is not applied on this path.
		String interim=JSEscapeForSingleQuotes(msg);
		String finalMsg = mCharToEntity.parsePoisonXSLTChars(interim);
		return finalMsg;
	}

	public static String getMessage(String key, Locale theLocale) {
		return MessageDB.get(key, theLocale);
	}

	public static String getMessage(String key, String localeStr) {
		Locale locale = getNewLocale(localeStr);
		return MessageDB.get(key, locale);
	}

	public static String replaceSpaces(String s) {
		// The regex needs \\+ because a bare + is a quantifier; "a+b" becomes "a%20b".
		return s.replaceAll("\\+", "%20");	
	}
	
	private static String JSEscapeForSingleQuotes(String msg){
		// 39 is the char code of the single quote; null or quote-free strings come back unchanged,
		// otherwise each quote is prefixed with a backslash, so "it's" becomes "it\'s".
		if(msg!=null && msg.indexOf(39)>-1){
			StringBuffer buf=new StringBuffer();
			StringCharacterIterator iter=new StringCharacterIterator(msg);
			for(char c=iter.first();c!=StringCharacterIterator.DONE;c=iter.next()){
				if(c==39){
					buf.append("\\'");
				}
				else{
					buf.append(c);
				} 
			}
			return buf.toString();
		}
		else
			return msg;
	}
	
	public static String formatSpaces(String s) {
		StringBuffer buf = new StringBuffer();
		for(int x=0;x<s.length();x++){
			// Each space becomes %2520, the percent-encoding of "%20", so one round of URL
			// decoding leaves "%20": "a b" gives "a%2520b".
			buf.append( s.charAt(x)==' ' ? "%2520" : String.valueOf(s.charAt(x)));
		}
		return buf.toString();
	}

	public static String parseEntity(String string) {
		return mCharToEntity.parse(string);
	}

	/**
	 * format string date based on key.
	 */
	public static String formatDateTime(String key, Date dateTime, String locale) {
		if (dateTime == null)
			return "";

		// The pattern is itself a message entry chosen by getDateTimeStringFormat, and the same
		// locale string drives both that lookup and the formatter's locale.
		SimpleDateFormat dateFormat = new SimpleDateFormat(getDateTimeStringFormat(key, locale),getNewLocale(locale));
		return dateFormat.format(dateTime);
	}
	
	public static String formatDateTime(String key, String dateTime, String locale) {
		if( dateTime ==null || dateTime.trim().equals("") )
			return "" ;
		try {
			// use this special version of stringToDate to always parse as US locale 
			return formatDateTime(key, stringToDate(dateTime,Locale.US), locale);
		} catch (ServletException e) {
			// Input that GenericUtil cannot parse, signalled by ServletException, is returned
			// unchanged rather than propagated.
			return dateTime;
		}
	}

	/**
	 * Resolved on the first stringToDate call and reused afterwards, so the reflective lookup
	 * happens once rather than per call.
	 */
	static Class genericUtilClass = null;
	static Method genericUtilStringToDate = null;

	/**
	 * Calls GenericUtil.stringToDate() reflectively with the given locale.
	 */
	private static Date stringToDate(String theDateString, Locale locale) throws ServletException{
		try {
			if( genericUtilClass == null )
				genericUtilClass = Class.forName("com.cymelia.docushare.amber.util.GenericUtil");
			if( genericUtilStringToDate == null )
				genericUtilStringToDate = genericUtilClass.getMethod("stringToDate", new Class[]{String.class, Locale.class});
			// The null target means stringToDate is invoked as a static method.
			return (Date) genericUtilStringToDate.invoke(null,new Object[] {theDateString, locale});
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (IllegalArgumentException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			// A ServletException thrown inside stringToDate is unwrapped so formatDateTime can
			// catch it and fall back; every other reflective failure becomes an unchecked
			// RuntimeException.
			if (e.getTargetException() instanceof ServletException)
				throw (ServletException) e.getTargetException();
			throw new RuntimeException(e);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * If DSConfig has no date-format locale for this locale, or it equals the locale's own string,
	 * the key is used as is; otherwise the configured locale is appended. For example, key "fmt",
	 * locale "ja_JP" and configured "en_US" look up "fmt_en_US" in the ja_JP messages.
	 */
	public static String getDateTimeStringFormat(String format, String localeStr) {
		Locale locale = getNewLocale(localeStr);
		String dateFormat = null;
		DSConfig dsconfig = ConfigManager.getInstance().getDSConfig();
		String dateFormatLocale = dsconfig.getDateFormatLocale(locale);
		if (dateFormatLocale == null) {
			dateFormat = MessageDB.get(format, locale);
		} else if (dateFormatLocale.toString().equals(locale.toString())) {
			dateFormat = MessageDB.get(format, locale);
		} else {
			dateFormat = MessageDB.get(format + "_" + dateFormatLocale, locale);
		}
		return dateFormat;
	}

	/**
	 * Chooses the key the same way as getDateTimeStringFormat, but returns the chosen key itself
	 * instead of looking it up.
	 */
	public static String getDateExtension(String format, String localeStr) {
		Locale locale = getNewLocale(localeStr);
		String dateFormat = null;
		DSConfig dsconfig = ConfigManager.getInstance().getDSConfig();
		String dateFormatLocale = dsconfig.getDateFormatLocale(locale);
		if (dateFormatLocale == null) {
			return format;
		} else if (dateFormatLocale.toString().equals(locale.toString())) {
			return format;
		} else {
			return format + "_" + dateFormatLocale;
		}
	}
	
	/**
	 * Splits on "_" and uses at most two tokens: "ja_JP" gives language "ja" and country "JP",
	 * "en" gives country "", and "en_US_POSIX" drops the third part. Results are cached per exact
	 * input string.
	 */
	private static Locale getNewLocale(String localeStr) {
		Locale locale = (Locale) localeMap.get(localeStr);
		if (locale == null) {
			String language = localeStr;
			String country = "";
			StringTokenizer token = new StringTokenizer(localeStr, "_");
			for (int i = 0; i < 2 && token.hasMoreTokens(); i++) {
				if (i == 0) {
					language = token.nextToken();
				} else if (i == 1) {
					country = token.nextToken();
				}
			}
			locale = new Locale(language, country);
            if (locale == null)
            	locale = Locale.US;
			synchronized (localeMap) {
				localeMap.put(localeStr, locale);
			}
		}
		return locale;
	}


}
