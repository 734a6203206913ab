package com.cymelia.docushare.amber.util;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.federated.DSUserIdentityItem;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.property.DSMenuPropDesc;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.servlet.ServletException;

import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.config.DSConfig;

/**
 * This class contains methods that are used throughout the Amber Framework.
 */
public class GenericUtil {

    /** Clear the formatter cache used by dateToStringXXX() functions */
    public static synchronized void clearFormatCache() {
        mFormatMap.clear();
    }

    /**
     * Convert a date string from client to a java Date object
     *
     * @param   theDateString  Date string
     * @param   locale         The Locale to be used for parsing
     * @return  date object converted from a date string
     *
     */
    public static synchronized Date stringToDate(String theDateString, Locale locale) throws ServletException {

        // Each ISO attempt below returns null rather than throwing, so a string that matches none
        // of them falls through to the locale-specific formats. Callers therefore get ISO
        // precedence: a value that parses as ISO is never tried against a locale pattern.
        Date value = null;

        // try the ISO 8601 forms first, then the locale-specific formats

        // check ISO8601_DATETIMETZ
        value = iso8601StringToDate("yyyy-MM-dd'T'HH:mm:ssZ", theDateString);
        // The zone-bearing pattern is tried first because SimpleDateFormat.parse ignores trailing
        // text. Tried later, the plain datetime pattern would accept the same string and drop its
        // offset.
        if (value != null) {
            return value;
        }

        // check ISO8601_DATETIME
        value = iso8601StringToDate("yyyy-MM-dd'T'HH:mm:ss", theDateString);
        // The patterns run from longest to shortest for the same reason. A shorter pattern would
        // accept the prefix of a longer string and silently discard its seconds or time part.
        if (value != null) {
            return value;
        }

        // check ISO8601_DATETIME_MINUTES_ONLY
        value = iso8601StringToDate("yyyy-MM-dd'T'HH:mm", theDateString);
        if (value != null) {
            return value;
        }

        // check ISO8601_DATE
        value = iso8601StringToDate("yyyy-MM-dd", theDateString);
        if (value != null) {
            return value;
        }

        try {
            SimpleDateFormat dFormat = null;
            // The Thai mapping is applied before the cache lookup. This keeps the key consistent
            // with the one dateToStringMedium uses, so both methods share a single cached MEDIUM
            // formatter per locale.
            Locale uiFixedLocale = mapUiLocaleToJava(locale);
            Object val = mFormatMap.get(uiFixedLocale + "_MEDIUM");
            // A cache miss builds the same MEDIUM formatter that dateToStringMedium would build.
            // Parsing therefore first accepts exactly the text that method produces.
            if (val == null) {
                // Parsing a date always starts with the DATE_MEDIUM format
                String format=null;
                String clock = MessageDB.get("24_hour_clock",locale);
                if ((clock != null) && clock.equalsIgnoreCase("yes")) {
                    format = getDateTimeStringFormat("date_medium_24",locale);
                } else {
                    format = getDateTimeStringFormat("date_medium",locale);
                }
                // A result that is empty or still starts with "date" is taken to mean the message
                // key had no translation. In that case the JDK's MEDIUM date-time pattern for the
                // locale is used.
                if (format == null || format.length()==0 || format.startsWith("date")) {
                    format = ((SimpleDateFormat )DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                               DateFormat.MEDIUM,uiFixedLocale)).toLocalizedPattern();
                }

                dFormat = new SimpleDateFormat(format, uiFixedLocale);
                mFormatMap.put(uiFixedLocale + "_MEDIUM", dFormat);
            } else {
                dFormat = (SimpleDateFormat)val;
            }
            // This parse is only the first of several attempts. A ParseException here is not an
            // error, and the catch below goes on to try other patterns.
            try {
                //throws ParseException if no whole match
                value = dFormat.parse(theDateString);
            }catch (ParseException pex)  {
                // The _REGULAR formatter is only present once dateToString has run for this
                // locale. Until then this step is skipped, not filled in.
                SimpleDateFormat dFormatReg = null;
                Object valReg = mFormatMap.get(uiFixedLocale + "_REGULAR");
                if (valReg != null) {
                    dFormatReg = (SimpleDateFormat)valReg;
                    try {
                        //throws ParseException if no whole match
                        value = dFormatReg.parse(theDateString);
                        // Returning here skips the configured format list entirely when the
                        // full-format pattern matches.
                        return value;
                    }catch (ParseException pex1)  {
                        // fall through to the configured parse formats
                    }
                }
                String format=null;
                boolean im24HourClock = false;

                // extra configurable formats, used for parsing only

                String clock = MessageDB.get("24_hour_clock",locale);
                if ((clock != null) && clock.equalsIgnoreCase("yes")) {
                    im24HourClock = true;
                }
                // The 24-hour flag picks which configured list is read. The fallback below treats
                // a value still starting with "form" as an untranslated key.
                if (im24HourClock==false) {
                    format = getDateTimeStringFormat("form.date.formatter",locale);
                } else {
                    format = getDateTimeStringFormat("form.date.formatter_24",locale);
                }
                if (format == null || format.length()==0 || format.startsWith("form")) {
                    format = ((SimpleDateFormat )DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                               DateFormat.MEDIUM,uiFixedLocale)).toLocalizedPattern();
                }
                // The configured value may hold several patterns separated by commas, for example
                // "yyyy/MM/dd,yyyy/MM/dd HH:mm" gives two patterns. They are tried in the order
                // written, and the first that parses wins.
                String[] dateFormat = parseDateFormatString(format);

                DateFormat df = null;
                for(int i=0;i<dateFormat.length;i++) {
                    // These formatters are created fresh on each call and are not cached. Only the
                    // single MEDIUM and REGULAR formatters are kept in mFormatMap.
                    df = new SimpleDateFormat(dateFormat[i], uiFixedLocale);
                      try {
                          value = df.parse(theDateString);
                      } catch (ParseException e) {
                          // A failing pattern just moves on to the next one. If every pattern
                          // fails, value stays null and null is returned rather than an exception.
                          continue;
                      }
                      if (value != null) {
                          return value;
                      }
                }

            }

        } catch (Exception e) {
            // Any other failure, such as a bad pattern string or a ClassCastException from the
            // cache, is rethrown as a ServletException carrying only the message text.
            throw new ServletException(e.getMessage());
        }
        // This is reached with a value only if the MEDIUM parse succeeded. After the fallbacks are
        // exhausted it is reached with null.
        return value;
    }

    // parses the string with the given pattern, null if it does not match
    private static Date iso8601StringToDate(String formatType, String theDateString) {

        try {

            // No Locale is passed, so the default locale is used. A new instance is built per
            // call, so this path shares nothing with the cache.
            SimpleDateFormat iso8601 = new SimpleDateFormat(formatType);

            return iso8601.parse(theDateString);

        } catch (ParseException pex) {
            return null;
        }
    }

    /**
     * Cache generated formatters to improve performance
     */
    private static HashMap mFormatMap = new HashMap();


    /**
     * @param theDate  the Date to format
     * @param locale The Locale to be used for formatting
     * @return unparsedDate   String representation of the date formatted
     *
     */
    public static synchronized String dateToString(Date theDate, Locale locale) {
        SimpleDateFormat dateFormat = null;

        Locale uiFixedLocale = mapUiLocaleToJava(locale);

        // Keys are the locale string plus a style suffix, for example "th_TH_REGULAR". Every
        // formatter in this class shares this one map, so suffixes must stay distinct per style.
        Object val = mFormatMap.get(uiFixedLocale.toString() + "_REGULAR");
        // The check and the put run under the class lock, so only one thread builds a formatter.
        // The cached SimpleDateFormat is then reused across calls, one thread at a time.
        if (val == null) {
            String format=null;
            String clock = MessageDB.get("24_hour_clock",locale);
            if ((clock != null) && clock.equalsIgnoreCase("yes")) {
                format = getDateTimeStringFormat("date_time_full_24",locale);
            } else {
                format = getDateTimeStringFormat("date_time_full",locale);
            }
            // An untranslated key is detected by the "date" prefix. In that case the JDK FULL date
            // and FULL time pattern for the locale is used.
            if (format == null || format.length()==0 || format.startsWith("date")) {
                format = ((SimpleDateFormat )DateFormat.getDateTimeInstance(DateFormat.FULL,
                               DateFormat.FULL,uiFixedLocale)).toLocalizedPattern();
            }
            dateFormat = new SimpleDateFormat(format, uiFixedLocale);
            // stringToDate reads this _REGULAR entry as a second parse attempt. Changing this key
            // or this pattern changes what input text is accepted.
            mFormatMap.put(uiFixedLocale.toString() + "_REGULAR", dateFormat);
        } else {
            dateFormat = (SimpleDateFormat)val;
        }
        return dateFormat.format(theDate);
    }

    /** Maps the UI locale "th" to the Java locale th_TH */
    public static Locale mapUiLocaleToJava(Locale locale) {
         Locale uiFixedLocale = locale;
         // Only the bare "th" locale is remapped, compared case-insensitively. "th_TH" and every
         // other locale pass through unchanged.
         if (locale.toString().equalsIgnoreCase("th")) {
                uiFixedLocale = new Locale("th","TH");
         }
         return uiFixedLocale;
    }

    /**
     * @param theDate  the Date to format
     * @param locale The Locale to be used for formatting
     * @return unparsedDate   String representation of the date formatted (for user messages)
     *
     */
    public static synchronized String dateTimeShortToString(Date theDate, Locale locale) {
        SimpleDateFormat dateFormat = null;

        Locale uiFixedLocale = mapUiLocaleToJava(locale);

        // This method keeps its own _DATETIME_SHORT key, apart from the _SHORT key of
        // dateToStringShort, so the two formatters never overwrite each other.
        Object val = mFormatMap.get(uiFixedLocale.toString() + "_DATETIME_SHORT");
        if (val == null) {
            String format=null;
            String clock = MessageDB.get("24_hour_clock",locale);
            if ((clock != null) && clock.equalsIgnoreCase("yes")) {
                format = getDateTimeStringFormat("date_time_short_24",locale);
            } else {
                format = getDateTimeStringFormat("date_time_short",locale);
            }
            if (format == null || format.length()==0 || format.startsWith("date")) {
                format = ((SimpleDateFormat )DateFormat.getDateTimeInstance(DateFormat.SHORT,
                               DateFormat.SHORT,uiFixedLocale)).toLocalizedPattern();
            }
            dateFormat = new SimpleDateFormat(format, uiFixedLocale);
            mFormatMap.put(uiFixedLocale.toString() + "_DATETIME_SHORT", dateFormat);
        } else {
            dateFormat = (SimpleDateFormat)val;
        }
        return dateFormat.format(theDate);
    }

    /**
     * @param theDate  the Date to format
     * @param locale The Locale to be used for formatting
     * @return unparsedDate   String representation of the date formatted (for user messages)
     *
     */
    public static synchronized String dateToStringMedium(Date theDate, Locale locale) {
        SimpleDateFormat dateFormat = null;

        Locale uiFixedLocale = mapUiLocaleToJava(locale);

        // This shares the _MEDIUM cache entry with stringToDate. Whichever method runs first for a
        // locale fixes the pattern both use until clearFormatCache is called.
        Object val = mFormatMap.get(uiFixedLocale.toString() + "_MEDIUM");
        if (val == null) {
            String format=null;
            String clock = MessageDB.get("24_hour_clock",locale);
            if ((clock != null) && clock.equalsIgnoreCase("yes")) {
                format = getDateTimeStringFormat("date_medium_24",locale);
            } else {
                format = getDateTimeStringFormat("date_medium",locale);
            }
            if (format == null || format.length()==0 || format.startsWith("date")) {
                format = ((SimpleDateFormat )DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                               DateFormat.MEDIUM,uiFixedLocale)).toLocalizedPattern();
            }
            dateFormat = new SimpleDateFormat(format, uiFixedLocale);
            mFormatMap.put(uiFixedLocale.toString() + "_MEDIUM", dateFormat);
        } else {
            dateFormat = (SimpleDateFormat)val;
        }
        return dateFormat.format(theDate);
    }

    /**
     * @param theDate  the Date to format
     * @param locale The Locale to be used for formatting
     * @return unparsedDate   String representation of the date formatted (for user messages)
     *
     */
    public static synchronized String dateToStringShort(Date theDate, Locale locale) {
        SimpleDateFormat dateFormat = null;
        // Unlike the methods above, this one does not apply the Thai locale mapping. A "th" locale
        // is therefore cached and formatted under "th_SHORT", not "th_TH_SHORT".
        Object val = mFormatMap.get(locale.toString() + "_SHORT");
        if (val == null) {
            // The 24-hour flag is not consulted here. The configured pattern is used as is.
            String clock = getDateTimeStringFormat("date_short_4",locale);
            if (clock == null || clock.length()==0 || clock.startsWith("date")) {
                clock = ((SimpleDateFormat )DateFormat.getDateTimeInstance(DateFormat.SHORT,
                               DateFormat.SHORT,locale)).toLocalizedPattern();
            }
            dateFormat = new SimpleDateFormat(clock, locale);
            mFormatMap.put(locale.toString() + "_SHORT", dateFormat);
        } else {
            dateFormat = (SimpleDateFormat)val;
        }
        return dateFormat.format(theDate);
    }

    /**
     * @param theDate  the Date to format
     * @param locale The Locale to be used for formatting
     * @return unparsedDate   String representation of the date formatted (for user messages)
     *
     */
    public static synchronized String dateToStringShort2(Date theDate, Locale locale) {
        SimpleDateFormat dateFormat = null;
        Object val = mFormatMap.get(locale.toString() + "_SHORT2");
        if (val == null) {
            String clock = getDateTimeStringFormat("date_short_2",locale);
            if (clock == null || clock.length()==0 || clock.startsWith("date")) {
                clock = ((SimpleDateFormat )DateFormat.getDateTimeInstance(DateFormat.SHORT,
                               DateFormat.SHORT,locale)).toLocalizedPattern();
            }
            dateFormat = new SimpleDateFormat(clock, locale);
            mFormatMap.put(locale.toString() + "_SHORT2", dateFormat);
        } else {
            dateFormat = (SimpleDateFormat)val;
        }
        return dateFormat.format(theDate);
    }

    /**
     * @param theDate  the Date to format
     * @param locale The Locale to be used for formatting
     * @return unparsedDate   String representation of the date formatted (for user messages)
     *
     */
    public static synchronized String dateToStringLong(Date theDate, Locale locale) {
        SimpleDateFormat dateFormat = null;
        // When the key is untranslated, the fallback is the JDK SHORT pattern, not a long one.
        Object val = mFormatMap.get(locale.toString() + "_LONG");
        if (val == null) {
            String clock = getDateTimeStringFormat("date_long",locale);
            if (clock == null || clock.length()==0 || clock.startsWith("date")) {
                clock = ((SimpleDateFormat )DateFormat.getDateTimeInstance(DateFormat.SHORT,
                               DateFormat.SHORT,locale)).toLocalizedPattern();
            }
            dateFormat = new SimpleDateFormat(clock, locale);
            mFormatMap.put(locale.toString() + "_LONG", dateFormat);
        } else {
            dateFormat = (SimpleDateFormat)val;
        }
        return dateFormat.format(theDate);
    }
    /**
     * Gets string format for date/time objects in given Locale
     * @param format  Format name of the date time string
     * @param locale Requested locale
     * @return  Format string
     *
     */
    public static synchronized String getDateTimeStringFormat(String format, Locale locale) {
        String dateFormat = null;
        // The configured date-format locale decides which message key is read. If it is empty or
        // equal to the requested locale, the plain key is used. Otherwise a suffixed key is read,
        // for example "date_medium" with "en_US" becomes "date_medium_en_US", still looked up in
        // the requested locale.
        DSConfig dsconfig = ConfigManager.getInstance().getDSConfig();
        String dateFormatLocale = dsconfig.getDateFormatLocale(locale);
        if ((dateFormatLocale==null) || dateFormatLocale.length() < 1) {  // check this first
            // A null or empty configured locale has to be checked first, before the equals test
            // below dereferences it.
            dateFormat = MessageDB.get(format, locale);
        } else if (dateFormatLocale.toString().equals(locale.toString())) {
            dateFormat = MessageDB.get(format, locale);

        }else{
            dateFormat = MessageDB.get(format + "_" + dateFormatLocale,locale);
        }

        return dateFormat;
    }
    /**
     * Parses comma delimited format string
     */
    private static String[] parseDateFormatString(String string) {
        // Empty fields between commas are dropped, so ",," yields nothing extra. Spaces are not
        // trimmed and stay part of each pattern.
        StringTokenizer st = new StringTokenizer(string, ",", false);
        List list = new ArrayList();
        while (st.hasMoreTokens()) {
            list.add(st.nextToken());
        }
        return (String[]) list.toArray(new String[list.size()]);
    }

    /**
     * Method to format the exception message string (generic)
     * (same as formatErrorMsg() except that it converts entities)
     * @param e             Exception thrown
     * @param mDSSession    Session reference
     * @return              StringBuffer identifying the exception
     */
    public static synchronized String formatErrorMsgAsXml(Exception e, DSSession mDSSession) throws ServletException {
        StringBuffer buf = new StringBuffer();
        Locale locale = null;
        CharToEntityReference char2Ent = CharToEntityReference.getInstance();

        // An errorCode of 0 takes the plain-message branch, the same as a non-DocuShare exception.
        if (e instanceof DSException && ((DSException) e).errorCode != 0) {
            try {
                locale = mDSSession.getLocale();
                // The server text is converted to entity references so it can sit inside the XML
                // attribute. The numeric code needs no conversion.
                buf.append("<Error message=\"").append(Integer.toString(((DSException) e).errorCode)).append(": ");

                buf.append(char2Ent.parse(mDSSession.getServer().getErrorCodeString(((DSException) e).errorCode,
                                                                                    locale)));
                buf.append("\"></Error>");

            } catch (Exception ex) {
                // If getLocale itself failed, English is used for the fallback message.
                if (locale == null) {
                    locale = Locale.ENGLISH;
                }
                String error = "";
                if (ex instanceof DSException) {
                    // The prefixed code is that of the exception raised while formatting, not the
                    // one originally passed in.
                    error = Integer.toString(((DSException) ex).errorCode) + ": ";
                }
                throw new ServletException(error + MessageDB.get("error.formatErrorString", locale));
            }
        } else {
            // String.valueOf turns a null message into the text "null", so parse never receives
            // null.
            buf.append("<Error message=\"").append(char2Ent.parse(String.valueOf(e.getMessage())));
            buf.append("\"></Error>");
        }

        return buf.toString();
    }

    /**
     * Method to format the exception message string (generic)
     * @param e             Exception thrown
     * @param mDSSession    Session reference
     * @return              StringBuffer identifying the exception
     */
    public static synchronized String formatErrorMsg(Exception e, DSSession mDSSession) throws ServletException {
        StringBuffer buf = new StringBuffer();
        Locale locale = null;

        if (e instanceof DSException && ((DSException) e).errorCode != 0) {
            try {
                locale = mDSSession.getLocale();
                buf.append(Integer.toString(((DSException) e).errorCode)).append(": ");
                buf.append(mDSSession.getServer().getErrorCodeString(((DSException) e).errorCode, locale));

            } catch (Exception ex) {
                if (locale == null) {
                    locale = Locale.ENGLISH;
                }
                String error = "";
                if (ex instanceof DSException) {
                    error = Integer.toString(((DSException) ex).errorCode) + ": ";
                }
                throw new ServletException(error + MessageDB.get("error.formatErrorString", locale));
            }
        } else {
            // A null message is appended as the text "null".
            buf.append(e.getMessage());
        }

        return buf.toString();
    }

    private static String escapeValue(String value) {
        return AmberUtility.escapeValue(value);
    }

    /**
     * Constructs the short Name for the specified DSUser
     * @param dsUser        DSUser reference
     * @param dsSession     Session reference
     * @return  Short Name(user) for the specified DSUser
     */
    public static String getShortName(DSUser dsUser, DSSession dsSession) throws DSException {
	String shortName = null;

	String firstName = null;
        DSConfig dsconfig = ConfigManager.getInstance().getDSConfig();
	// This option switches the short name from the login name to a last/first name form built from
	// the message keys.
	if (dsconfig.enableLongNameForShortName(dsSession)) {
	    firstName = escapeValue(dsUser.getFirstName());
	    // The check runs on the escaped first name, so an empty first name selects the
	    // one-argument "shortName" message.
	    if((firstName == null) || (firstName.length() ==0)) {
        	Object[] args = {escapeValue(dsUser.getLastName())};
        	shortName = MessageDB.get("shortName", args, dsSession.getLocale());
	    } else {
        	Object[] args = {escapeValue(dsUser.getLastName()),
        			 firstName};
        	shortName = MessageDB.get("shortNameAsLongName",args,
        	    dsSession.getLocale());
	    }
	} else {
            Object[] args = {escapeValue(dsUser.getUserName())};
            shortName = MessageDB.get("shortName", args, dsSession.getLocale());

	}
	return shortName;
    }

    /**
     * gets the first and last names without escaping, suitable for JavaScript
     * @param dsUser        DSUser reference
     * @param dsSession     Session reference
     * @return  short Name for the specified DSUser
     */
    public static String getShortNameRaw(DSUser dsUser, DSSession dsSession) throws DSException {
	String shortName = null;

	String firstName = null;
        DSConfig dsconfig = ConfigManager.getInstance().getDSConfig();
	if (dsconfig.enableLongNameForShortName(dsSession)) {
	    firstName = dsUser.getFirstName();
	    // This has the same branching as getShortName but passes the raw values with no escaping.
	    if((firstName == null) || (firstName.length() ==0)) {
        	Object[] args = {dsUser.getLastName()};
        	shortName = MessageDB.get("shortName", args, dsSession.getLocale());
	    } else {
        	Object[] args = {dsUser.getLastName(),
        			 firstName};
        	shortName = MessageDB.get("shortNameAsLongName",args,
        	    dsSession.getLocale());
	    }
	} else {
            Object[] args = {dsUser.getUserName()};
            shortName = MessageDB.get("shortName", args, dsSession.getLocale());
	}
	return shortName;
    }

    /**
     * Constructs the Personal Name for the specified DSUser
     * @param dsUser        DSUser reference
     * @param dsSession     Session reference
     * @return  Personal Name for the specified DSUser
     */
    public static String getPersonalName (DSUser dsUser, DSSession dsSession)  throws DSException {
    	String firstName = escapeValue(dsUser.getFirstName());
	String personalName =null;

	if((firstName == null) || (firstName.length() ==0)) {
            Object[] args = {escapeValue(dsUser.getLastName())};
            personalName = MessageDB.get("personalNameNoFirst", args, dsSession.getLocale());
	} else {
            Object[] args = {escapeValue(dsUser.getLastName()),
    			     firstName};
            personalName = MessageDB.get("personalNameWithFirst",args, dsSession.getLocale());
	}

	return personalName;
    }

    /**
     * gets the first and last names without escaping, suitable for JavaScript
     * @param dsUser        DSUser reference
     * @param dsSession     Session reference
     * @return  Personal Name for the specified DSUser
     */
    public static String getPersonalNameRaw (DSUser dsUser, DSSession dsSession)  throws DSException {
    	String firstName = dsUser.getFirstName();
	String personalName =null;

	if((firstName == null) || (firstName.length() ==0)) {
            Object[] args = {dsUser.getLastName()};
            personalName = MessageDB.get("personalNameNoFirst", args, dsSession.getLocale());
	} else {
            Object[] args = {dsUser.getLastName(),
    			     firstName};
            personalName = MessageDB.get("personalNameWithFirst",args, dsSession.getLocale());
	}
	return personalName;
    }

    /**
     * Constructs the Personal Name from the given last Name and first name
     * @param lastName        Last Name of user
     * @param firstName       firstName of user
     * @param dsSession     Session reference
     * @return  Personal Name for the specified Last Name and First Name
     */
    public static String getPersonalName (String lastName, String firstName, DSSession dsSession)  throws DSException {

	String personalName =null;

	if((firstName == null) || (firstName.length() ==0)) {
            Object[] args = {lastName};
            personalName = MessageDB.get("personalNameNoFirst", args, dsSession.getLocale());
	} else {
            Object[] args = {lastName, firstName};
            personalName = MessageDB.get("personalNameWithFirst",args, dsSession.getLocale());
	}

	return personalName;
    }

    /**
     * Constructs the Long Name for the specified DSUser
     * @param dsUser        DSUser reference
     * @param dsSession     Session reference
     * @return  Long Name(user) for the specified DSUser
     */
    public static String getLongName(DSUser dsUser, DSSession dsSession) throws DSException {
        String firstName = escapeValue(dsUser.getFirstName());
    	String longName =null;
	String userLevel = dsUser.getUserLevel();

        if((firstName == null) || (firstName.length() ==0)) {
            Object[] args = {escapeValue(dsUser.getLastName()),
			     userLevel, getUserLevelSuffix(userLevel, dsSession)};
            longName = MessageDB.get("longNameNoFirst", args, dsSession.getLocale());
        } else {
            Object[] args = {escapeValue(dsUser.getLastName()),
            		     firstName, userLevel,
                             getUserLevelSuffix(userLevel, dsSession)};
            longName = MessageDB.get("longNameWithFirst",args, dsSession.getLocale());
        }

        return longName;
    }

    /**
     * Constructs the Long Name from the given last Name, first name and Userlevel Code
     * @param lastName        Last Name of user
     * @param firstName       firstName of user
     * @param userLevelCode   User Level code
     * @param dsSession     Session reference
     * @return  Long Name(user) for the specified Last Name and First Name
     */
    public static String getLongName(String lastName, String firstName, String userLevelCode, DSSession dsSession) throws DSException {

    	String longName =null;

	if (firstName == null || firstName.length() == 0) {
            Object[] args = {lastName, userLevelCode, getUserLevelSuffix(userLevelCode, dsSession) };
            longName = MessageDB.get("longNameNoFirst", args, dsSession.getLocale());
	} else {
            Object[] args = {lastName, firstName, userLevelCode, getUserLevelSuffix(userLevelCode, dsSession) };
	    longName = MessageDB.get("longNameWithFirst",args, dsSession.getLocale());
	}

        return longName;
    }

    private static HashMap suffixByLocale = new HashMap();

    /**
     * Constructs the localized suffix for the given User Level symbol
     * @param userLevel        Symbol for user level (like NORMAL)
     * @param dsSession     Session reference
     * @return  Localized description for the given userLevel symbol,
     *          or an empty string if userLevel is empty
     */
    public static String getUserLevelSuffix(String userLevel, DSSession dsSession) throws DSException {
    	// An empty level gives an empty suffix without touching the session or the cache.
    	if (userLevel == null || userLevel.length() == 0) {
    	    return "";
    	}
    	DSMenuPropDesc levelPropDesc = null;

        Locale locale = dsSession.getLocale();
        String localeString = locale.toString();

        // The map is read, and built when missing, under the lock; it is filled fully before it
        // is published under the locale key. Entries are never removed.
        HashMap levelSuffixMap;
    	    synchronized (suffixByLocale)
	    {
    	        levelSuffixMap = (HashMap) suffixByLocale.get(localeString);
    		if (levelSuffixMap == null) {
    		    levelSuffixMap = new HashMap();

         	    // Every menu item of the User class's userLevel property is prefetched once per
         	    // locale. Each is translated with MessageDB using the level symbol as the key.
         	    levelPropDesc = (DSMenuPropDesc)dsSession.getDSClass("User").getPropDesc("userLevel");
        	    String[] allLevels = levelPropDesc.getMenuItems();
        	    for (int i = 0; i < allLevels.length; i++) {
            	    String currLevelSuffix = MessageDB.get(allLevels[i], locale);
            	    levelSuffixMap.put(allLevels[i], currLevelSuffix);
    		    }
    		    suffixByLocale.put(localeString, levelSuffixMap);
    		}
    	    }
    	// A null entry means the level is missing from the menu items, or MessageDB returned null
    	// for it.
    	String levelSuffix = (String) levelSuffixMap.get(userLevel);
	if (levelSuffix != null) {
	    return levelSuffix;
	}

    	//	have to actually ask DSMenuPropDesc for this one!
    	if (levelPropDesc == null) {
    	    levelPropDesc = (DSMenuPropDesc)dsSession.getDSClass("User").getPropDesc("userLevel");
    	}
    	return levelPropDesc.getMenuDescLabel(userLevel, dsSession.getLocale());

    }

    /**
     * Constructs the Full Name for the specified DSUser' <br><br>
     * This Method will subject each "unescaped" token to AmberUtility.escapeValue()<br>
     * and substitute the escapted tokens into the unlocalized message string
     * @param dsUser    DSUser reference
     * @param dsSession     Session reference
     * @return  Full Name(user) for the specified DSUser
     */
    public static String getFullName (DSUser dsUser, DSSession dsSession) throws DSException {
      return getFullName(dsUser, dsSession, true, true);
    }

    /**
     * Constructs the Full Name for the specified DSUser' <br><br>
     * The name tokens are escaped only if escape is true
     * @param dsUser    DSUser reference
     * @param dsSession     Session reference
     * @return  Full Name(user) for the specified DSUser
     */
    public static String getFullName (DSUser dsUser, DSSession dsSession, boolean escape) throws DSException {
      return getFullName(dsUser, dsSession, escape, true, true);
    }

    /**
     * Constructs the Full Name for the specified DSUser' <br><br>
     * The name tokens are escaped only if escape is true
     * @param dsUser    DSUser reference
     * @param dsSession     Session reference
     * @return  Full Name(user) for the specified DSUser
     */
    public static String getFullName (DSUser dsUser, DSSession dsSession, boolean escape, boolean levelAsSuperscript) throws DSException {
      return getFullName(dsUser, dsSession, escape, true, levelAsSuperscript);
    }

    /**
     * Constructs the Full Name for the specified DSUser' <br><br>
     * The name tokens are escaped only if escape is true
     * @param dsUser    DSUser reference
     * @param dsSession     Session reference
     * @return  Full Name(user) for the specified DSUser
     */
    public static String getFullName (DSUser dsUser, DSSession dsSession, boolean escape, boolean showUserLevel,  boolean levelAsSuperscript) throws DSException {

        DSConfig dsconfig = ConfigManager.getInstance().getDSConfig();
        String firstName = escape ? escapeValue(dsUser.getFirstName()) : dsUser.getFirstName();
      	String lastName =  escape ? escapeValue(dsUser.getLastName()) : dsUser.getLastName();
      	String userName = escape ? escapeValue(dsUser.getUserName()) : dsUser.getUserName();
      String domainName = escape ? escapeValue(dsUser.getDomain()) : dsUser.getDomain();
      String userLevel = dsUser.getUserLevel();
      String fullName = null;

      String messageSuffix = "";
      // showUserLevel false takes priority. The superscript flag only matters when the level is
      // shown. The suffix picks the message variant, for example "fullNameWithFirstDomainNoSuper".
      if (! showUserLevel)
        messageSuffix = "NoLevel";
      else if (! levelAsSuperscript)
        messageSuffix = "NoSuper";

        if(dsconfig.isDomainEnabled(dsSession)) {
            if((firstName != null) && (firstName.length() !=0)) {
                        // The argument order differs by branch: the domain variant inserts the
                        // domain before the level. Message patterns must use indexes that match
                        // each branch.
                        Object[] args = {lastName, firstName, dsUser.getHandle().toString(),userName, domainName, userLevel, getUserLevelSuffix(userLevel, dsSession) };
                fullName = MessageDB.get("fullNameWithFirstDomain" + messageSuffix,args, dsSession.getLocale());
            } else {
                        Object[] args = {lastName, dsUser.getHandle().toString(),userName, domainName, userLevel, getUserLevelSuffix(userLevel, dsSession) };
                fullName = MessageDB.get("fullNameNoFirstDomain" + messageSuffix,args, dsSession.getLocale());
            }
        }else {
            if((firstName != null) && (firstName.length() !=0)) {
                        Object[] args = {lastName, firstName, dsUser.getHandle().toString(),userName, userLevel, getUserLevelSuffix(userLevel, dsSession) };
                fullName = MessageDB.get("fullNameWithFirstNoDomain" + messageSuffix,args, dsSession.getLocale());
            } else {
                        Object[] args = {lastName, dsUser.getHandle().toString(),userName, userLevel, getUserLevelSuffix(userLevel, dsSession) };
                fullName = MessageDB.get("fullNameNoFirstNoDomain" + messageSuffix,args, dsSession.getLocale());
            }
        }
        return fullName;
    }


    /**
     * Constructs the Full Name for the DSUserIdentity of Federated Object' <br><br>
     * This Method depends on whether domains are enabled and constructs the
     * fullName accordingly.
     * @param userIdentity    DSUserIdentityItem reference
     * @param dsSession     Session reference
     * @return  Full Name(user) for the specified DSUserIdentityItem
     */
    public static String getFullName (DSUserIdentityItem userIdentity, DSSession dsSession) throws DSException {
    DSConfig dsconfig = ConfigManager.getInstance().getDSConfig();
    return getFullName(userIdentity, dsSession, dsconfig.isDomainEnabled(dsSession));
    }

    /**
     * Constructs the Full Name for the DSUserIdentity of federated object' <br><br>
     * This method depends on the value of domainEnabled it constructs the
     * fullName.
     * @param userIdentity    DSUserIdentityItem reference
     * @param dsSession     Session reference
     * @return  Full Name(user) for the specified DSUserIdentityItem
     */
    public static String getFullName (DSUserIdentityItem userIdentity, DSSession dsSession, boolean domainEnabled) throws DSException {
      return getFullName(userIdentity, dsSession, domainEnabled, true);
    }
    /**
     * Constructs the Full Name for the DSUserIdentity of federated object' <br><br>
     * This method depends on the value of domainEnabled it constructs the
     * fullName.
     * @param userIdentity    DSUserIdentityItem reference
     * @param dsSession     Session reference
     * @return  Full Name(user) for the specified DSUserIdentityItem
     */
    public static String getFullName (DSUserIdentityItem userIdentity, DSSession dsSession, boolean domainEnabled, boolean levelAsSuperscript) throws DSException {
	String firstName = escapeValue(userIdentity.getFirstName());
	String userLevel = userIdentity.getUserLevel();
    // Federated identities always show the level. Only the superscript variant is selectable.
    String messageSuffix = levelAsSuperscript ? "" : "NoSuper";

    String fullName = null;
        if(domainEnabled) {
            if((firstName != null) && (firstName.length() !=0)) {
                        Object[] args = {escapeValue(userIdentity.getLastName()), firstName, userIdentity.getHandle().toString(),escapeValue(userIdentity.getUsername()), escapeValue(userIdentity.getDomain()), userLevel, getUserLevelSuffix(userLevel, dsSession) };
                fullName = MessageDB.get("fullNameWithFirstDomain" + messageSuffix,args, dsSession.getLocale());
            } else {
                        Object[] args = {escapeValue(userIdentity.getLastName()), userIdentity.getHandle().toString(),escapeValue(userIdentity.getUsername()), escapeValue(userIdentity.getDomain()), userLevel, getUserLevelSuffix(userLevel, dsSession) };
                fullName = MessageDB.get("fullNameNoFirstDomain" + messageSuffix,args, dsSession.getLocale());
            }
        }else {
            if((firstName != null) && (firstName.length() !=0)) {
                        Object[] args = {escapeValue(userIdentity.getLastName()), firstName, userIdentity.getHandle().toString(),escapeValue(userIdentity.getUsername()), userLevel, getUserLevelSuffix(userLevel, dsSession) };
                fullName = MessageDB.get("fullNameWithFirstNoDomain" + messageSuffix,args, dsSession.getLocale());
            } else {
                        Object[] args = {escapeValue(userIdentity.getLastName()), userIdentity.getHandle().toString(),escapeValue(userIdentity.getUsername()), userLevel, getUserLevelSuffix(userLevel, dsSession) };
                fullName = MessageDB.get("fullNameNoFirstNoDomain" + messageSuffix,args, dsSession.getLocale());
            }
        }

        return fullName;
    }
    /**
     * Constructs the Full Name for the specified DSGroup' <br><br>
     * This Method depends on whether domains are enabled and constructs the
     * fullName accordingly.
     * @param dsGroup   DSGroup reference
     * @param dsSession     Session reference
     * @return  Full Name for the specified DSGroup
     */
    public static String getFullName(DSGroup dsGroup, DSSession dsSession) throws DSException {
        DSConfig dsconfig = ConfigManager.getInstance().getDSConfig();
        String fullName = null;
        if(dsconfig.isDomainEnabled(dsSession)) {
                Object[] args = {escapeValue(dsGroup.getTitle()), dsGroup.getHandle().toString(),escapeValue(dsGroup.getDomain()) };
                fullName = MessageDB.get("groupFullNameWithDomain",args, dsSession.getLocale());
        }else {
                // Without domains, the group title is escaped, as in the domain branch.
                Object[] args = {escapeValue(dsGroup.getTitle()), dsGroup.getHandle().toString() };
                fullName = MessageDB.get("groupFullNameNoDomain",args, dsSession.getLocale());
        }
        return fullName;
    }

    /**
     * Constructs the Long Name and User Name for th specified DSuser' <br><br>
     * @param dsUser    DSUser reference
     * @param dsSession     Session reference
     * @return  Long Name and User Name for the specified DSUser
     */
    public static String getLongAndUserName(DSUser dsUser, DSSession dsSession) throws DSException {
        DSConfig dsconfig = ConfigManager.getInstance().getDSConfig();
        String firstName = escapeValue(dsUser.getFirstName());
        String userLevel = dsUser.getUserLevel();
	String fullName = null;
        if((firstName != null) && (firstName.length() !=0)) {
            Object[] args = {escapeValue(dsUser.getLastName()), firstName, escapeValue(dsUser.getUserName()), userLevel, getUserLevelSuffix(userLevel, dsSession) };
            // These messages come from the DSConfig message source, not MessageDB.
            fullName = dsconfig.getMessage("longAndUserName",args, dsSession.getLocale());
        } else {
            Object[] args = {escapeValue(dsUser.getLastName()), escapeValue(dsUser.getUserName()), userLevel, getUserLevelSuffix(userLevel, dsSession) };
            fullName = dsconfig.getMessage("longAndUserNameNoFirst",args, dsSession.getLocale());
        }
        return fullName;
    }

    /**
     * Constructs the Title(handle) for the specified DSObject' <br><br>
     * @param obj    DSObject reference
     * @param dsSession     Session reference
     * @return  Title with Handle for the specified DSObject
     */
    public static String getTitleAndHandle(DSObject obj, DSSession dsSession) throws DSException {
        DSConfig dsconfig = ConfigManager.getInstance().getDSConfig();
	String titleAndHandle = null;
        Object[] args = {escapeValue(obj.getTitle()), obj.getHandle().toString() };
        titleAndHandle = dsconfig.getMessage("titleAndHandle",args, dsSession.getLocale());

        return titleAndHandle;
    }

  /**
   * Returns a Set containing entry names located in the specified JarFile which have
   * the the specified attribute set.  Optionally it modifies the entry name and
   * strips the trailing suffix and converts the file separationg character to
   * the package separation character.
   * @param file - jar file to query
   * @param attribute - valid attribute
   * @param names - Set object
   * @return java.util.Set
   */
  public static synchronized Set readManifest(File file, String attribute, Set names) throws FileNotFoundException, IOException {
    return readManifest(file, attribute, names, true);
  }

  /**
   * Returns a Set containing entry names located in the specified JarFile which have
   * the the specified attribute set.  Optionally it modifies the entry name and
   * strips the trailing suffix and converts the file separationg character to
   * the package separation character.
   * @param file - jar file to query
   * @param attribute - valid attribute
   * @param names - Set object
   * @param makeEntryChanges - boolean
   * @return java.util.Set
   */
  public static synchronized Set readManifest(File file, String attribute, Set names, boolean makeEntryChanges) throws FileNotFoundException, IOException
  {
    // A null set returns null without opening the jar.
    if (names == null)
        return null;
    JarFile jarFile = new JarFile(file);
    Enumeration  entriesEnum = jarFile.entries();
        

    while (entriesEnum.hasMoreElements())
    {
      JarEntry jarEntry = (JarEntry) entriesEnum.nextElement();       
      // Only entries with a per-entry manifest section have attributes. Entries without one are
      // skipped.
      Attributes attrs = jarEntry.getAttributes();
      if (attrs != null)
      {
        String appl = attrs.getValue(attribute);
        if (appl != null && appl.length() > 0) 
        {
        	String entryName = jarEntry.getName();
        	String className = entryName; // ie com/cymelia/docushare/obj/DSFoofile.
        	if (makeEntryChanges) {
	        	// strip trailing .class and change the '/' to '.'
	        	// IE : Obj/DSFoofile.class becomes Obj.DSFoofile
	            int pos = entryName.lastIndexOf(".");
	            String temp = null;
	            if (pos != -1) {
	                temp = entryName.substring(0,pos);
	            } else {
	                temp = entryName;
	            }
	            className = temp.replace('/', '.');
        	}
            names.add(className);
            // Every match is logged to standard output.
            System.out.println("GenericUtil.readManifest >JarEntry = " + className  + " Attribute: " + attribute + " = " + appl + "<");
        } 
        
      }      
    }  
    // The jar is only closed on normal completion. An IOException thrown while iterating leaves it
    // open.
    jarFile.close();    
    return names;
  }
  
  /**
   * Returns a Set containing entry names located in the specified JarFile which have
   * the the specified attribute set. It returns the entryName without any change to it.
   * @param file - jar file to query
   * @param attribute - valid attribute
   * @param names - Set object
   * @return java.util.Set
   */
  public static synchronized Set readManifestRaw(File file, String attribute, Set names) throws FileNotFoundException, IOException
  {
    if (names == null)
        return null;
    JarFile jarFile = new JarFile(file);
    Enumeration  entriesEnum = jarFile.entries();
        

    while (entriesEnum.hasMoreElements())
    {
      JarEntry jarEntry = (JarEntry) entriesEnum.nextElement();       
      Attributes attrs = jarEntry.getAttributes();
      if (attrs != null)
      {
        String appl = attrs.getValue(attribute);
        if (appl != null && appl.length() > 0) 
        {
	        String entryName = jarEntry.getName();        	
            names.add(entryName);
            System.out.println("GenericUtil.readManifestRaw >JarEntry = " + entryName  + " Attribute: " + attribute + " = " + appl + "<");        	
        } 
        
      }      
    }    
    jarFile.close();
    return names;
  }  
  
  /**
   * Iterates through the specified classnames and passes the class names to the
   * DSSession to get the list of DSClass objects.  These classes are passed into the
   * DSClass to get the supported source link types and are added to the master
   * list of sourceLinkTypes which is returned by this method
   * @param classnames - valid class names
   * @param dsSession - DSSession instance
   * @return java.lang.String[]
   */
  public static String[] getSourceContainerLinkTypes(String[] classnames, DSSession dsSession) throws DSException
  {
    List srcLinks = new ArrayList();
    if(classnames != null)
    {
        for (int i = 0; i < classnames.length; i++) {
            
                // Link types are collected in order, and duplicates across classes are kept. A
                // null classnames array gives an empty array.
                DSClass dsClass =  dsSession.getDSClass (classnames[i]);
                String[] links =  dsClass.getSourceLinkTypes();
                for (int j = 0; j < links.length; j++) {
                    srcLinks.add(links[j]);
                }
        }
    }
        
    return (String[])srcLinks.toArray(new String[srcLinks.size()]);
  }



}
