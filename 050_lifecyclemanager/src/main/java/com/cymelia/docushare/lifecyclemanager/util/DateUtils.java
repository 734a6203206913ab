package com.cymelia.docushare.lifecyclemanager.util;

import com.cymelia.docushare.amber.util.GenericUtil;
import com.cymelia.docushare.amber.util.MessageDB;
import com.cymelia.docushare.lifecyclemanager.logs.LifecycleManagerLogs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

/**
 * This is Utility class which holds all the methods to support in converting Dates from String to Date/Timestamp
 * and getting today's date and also used for other purposes.
 * 
 */
public class DateUtils {

    /**
     * Holds the last-modified time of amber.properties that was loaded, so initAmberMessageDB
     * rereads the file only when it is newer; zero forces the first load.
     */
    private static long lastLoadLocaleTimeStamp = 0;
    /**
     * Value of date_format_en from amber.properties, refreshed by initAmberMessageDB; null when
     * the key is absent, which the format lookups treat like empty.
     */
    private static String dateFormat = "";

    /**
     * This method will get the string representation of date in a specific format according to locale.
     * 
     * @param objDate
     * @return String
     */
    public static String getStringFromDate(Object objDate, HttpServletRequest request) {
        String strDate = "";
        try {
            // Null, an empty string and the literal text "null" all yield an empty result instead
            // of an error.
            if (objDate != null && !objDate.equals("") && !objDate.equals("null")) {
                SimpleDateFormat datesdf = new SimpleDateFormat("MM/dd/yyyy");
                if (request != null) {
                    // A bare "th" locale is widened to th_TH before formatting, and the same rule
                    // is repeated in every formatter this class builds; keep them in step.
                    datesdf = new SimpleDateFormat(getDateFormatFromLocaleForJava(Localized.getRequestLocale(request)),
                            Localized.getRequestLocale(request).toString().equalsIgnoreCase("th") ? new Locale("th",
                                    "TH") : Localized.getRequestLocale(request));
                }
                // A non-Date argument throws ClassCastException here, which is logged and turns
                // into an empty string.
                strDate = datesdf.format((Date) objDate);
            }
        } catch (Exception ex) {
            LifecycleManagerLogs.logger.error("Exception in getStringFromDate: ", ex);
        }
        return strDate;
    }

    /**
     * This method will get the string representation of date in a specific format according to locale.
     * This is a variant that uses the dssession locale when no http request is given.
     * @param objDate
     * @return String
     */
    public static String getStringFromDate(Object objDate, HttpServletRequest request, Locale dssessionLocale) {
        String strDate = "";
        try {
            if (objDate != null && !objDate.equals("") && !objDate.equals("null")) {
                // Without a request or session locale this variant falls back to "MMM dd, yyyy",
                // unlike the MM/dd/yyyy fallback of the request-only overload.
                SimpleDateFormat datesdf = new SimpleDateFormat("MMM dd, yyyy");
                if (request != null) {
                    // The request locale wins over the session locale whenever a request is given.
                    datesdf = new SimpleDateFormat(getDateFormatFromLocaleForJava(Localized.getRequestLocale(request)),
                            Localized.getRequestLocale(request).toString().equalsIgnoreCase("th") ? new Locale("th",
                                    "TH") : Localized.getRequestLocale(request));

                } else if (dssessionLocale != null) {
                    datesdf = new SimpleDateFormat(getDateFormatFromLocaleForJava(dssessionLocale),
                            dssessionLocale.toString().equalsIgnoreCase("th") ? new Locale("th", "TH")
                                    : dssessionLocale);
                }
                strDate = datesdf.format((Date) objDate);
            }
        } catch (Exception ex) {
            LifecycleManagerLogs.logger.error("Exception in getStringFromDate: ", ex);
        }
        return strDate;
    }

    /**
     * This method will get the string representation of date in the fixed MM/dd/yyyy format.
     * 
     * @param objDate
     * @return String
     */
    public static String getStringFromDate(Object objDate) {
        String strDate = "";
        try {
            if (objDate != null && !objDate.equals("") && !objDate.equals("null")) {
                SimpleDateFormat datesdf = new SimpleDateFormat("MM/dd/yyyy");
                strDate = datesdf.format((Date) objDate);
            }
        } catch (Exception ex) {
            LifecycleManagerLogs.logger.error("Exception in getStringFromDate: ", ex);
        }
        return strDate;
    }

    /**
     * This method will convert string to date with the specified format.
     * 
     * @param dateToConvert
     *            The date which needs to be converted.
     * @param format
     *            the format by which the date is converted.
     * @return Date
     * @see Date
     */
    public static Date convertStringToDate(String dateToConvert, String format) {
        return convertStringToDate(dateToConvert, format, Locale.getDefault());
    }

    /**
     * This method will convert string to date with the specified format for the specified locale.
     * 
     * @param dateToConvert
     *            The date which needs to be converted.
     * @param format
     *            the format by which the date is converted.
     * @param currentLocale
     *            current user locale or default locale.
     * @return Date
     * @see Date
     */
    public static Date convertStringToDate(String dateToConvert, String format, Locale currentLocale) {

        Date parsedDate = null;
        try {
            // Callers must check for null: any parse failure, including a null input or format, is
            // logged and returns null.
            SimpleDateFormat dateFormat = new SimpleDateFormat(format, currentLocale.toString()
                    .equalsIgnoreCase("th") ? new Locale("th", "TH") : currentLocale);
            parsedDate = dateFormat.parse(dateToConvert);
        } catch (Exception ex) {

            LifecycleManagerLogs.logger
                    .error("ERROR!! Exception while changing the string to date : " + dateToConvert, ex);
        }
        return parsedDate;
    }

    /**
     * This method will convert string to Timestamp.
     * 
     * @param dateToConvert
     *            The date which needs to be converted.
     * @param format
     *            the format by which the date is converted.
     * @return Timestamp
     * @see Timestamp
     */
    public static Timestamp convertStringToTimestamp(String dateToConvert, String format) {
        return convertStringToTimestamp(dateToConvert, format, Locale.getDefault());
    }

    /**
     * This method will convert string to Timestamp.
     * 
     * @param dateToConvert
     *            The date which needs to be converted.
     * @param format
     *            the format by which the date is converted.
     * @param currentLocale
     *            current user locale or default locale.
     * @return Timestamp
     * @see Timestamp
     */
    public static Timestamp convertStringToTimestamp(String dateToConvert, String format, Locale currentLocale) {

        // On failure this method returns the fixed timestamp 2000-01-01 10:10:10.0 rather than
        // null, and logs only at debug level, so a bad input is hard to tell from a real value.
        Timestamp dateToConvertTS = Timestamp.valueOf("2000-01-01 10:10:10.0");
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(format, currentLocale.toString().equalsIgnoreCase("th") ? new Locale(
                    "th", "TH") : currentLocale);

            Date parsedDate = dateFormat.parse(dateToConvert);
            dateToConvertTS = new java.sql.Timestamp(parsedDate.getTime());
        } catch (Exception ex) {
            LifecycleManagerLogs.logger.debug("ERROR!! Exception while changing the string to Timestamp"
                    + dateToConvert, ex);
        }
        return dateToConvertTS;
    }

    /**
     * This method will get today's date in a specific format
     * 
     * @param format
     *            format of date
     * @return String representation of date in a specific format
     */
    public static String getTodaysDateInString(String format) {
        return getTodaysDateInString(format, Locale.getDefault());
    }

    /**
     * This method will get today's date in a specific format
     * 
     * @param format
     *            format of date
     * @param currentLocale
     *            current user locale
     * @return String representation of date in a specific format
     */
    public static String getTodaysDateInString(String format, Locale currentLocale) {

        String todaysDate = "";
        Calendar calendar = Calendar.getInstance();
        // There is no try block here, so a null or invalid format pattern propagates to the caller
        // as an exception.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, currentLocale.toString().equalsIgnoreCase("th") ? new Locale(
                "th", "TH") : currentLocale);
        todaysDate = dateFormat.format(calendar.getTime());
        return todaysDate;
    }

    /**
     * This method will get today's date
     * 
     * @return Timestamp
     * @see Timestamp
     */
    public static Timestamp getTodaysDate() {
        Calendar currentcal = Calendar.getInstance();
        Timestamp currentDate = new Timestamp(currentcal.getTimeInMillis());
        return currentDate;
    }

    /**
     * This method will get today's date
     * 
     * @return Date
     * @see Date
     */
    public static Date getCurrentDate() {
        Calendar currentcal = Calendar.getInstance();
        Date currentDate = currentcal.getTime();
        return currentDate;
    }

    /**
     * This method will add next 7 days to the date object passed to it.
     * 
     * @param dateObj
     *            Date object.
     * @return Date object.
     * @see Date
     */
    public static Date getDateAfterAWeek(Date dateObj) {

        Date weeklyRunDate = null;
        try {
            Calendar weeklyCalendar = Calendar.getInstance();
            weeklyCalendar.setTime(dateObj);
            // Adding to DAY_OF_MONTH rolls over month and year, so 28 Dec plus 7 gives 4 Jan of
            // the next year.
            weeklyCalendar.add(Calendar.DAY_OF_MONTH, 7);
            weeklyRunDate = new Date(weeklyCalendar.getTimeInMillis());
        } catch (Exception ex) {
            LifecycleManagerLogs.logger.error("EXception in getDateAfterAWeek(): ", ex);
        }

        return weeklyRunDate;
    }

    /**
     * This method will add one day to the date object passed to it.
     * 
     * @param dateObj
     *            Date object.
     * @return Date object.
     */
    public static Date getTomorrowsDate(Date dateObj) {
        Date dailyRunDate = null;
        try {
            Calendar dailyCalendar = Calendar.getInstance();
            dailyCalendar.setTime(dateObj);
            // Adds one calendar day, not 24 hours, so the wall-clock time is kept across a
            // daylight-saving change.
            dailyCalendar.add(Calendar.DAY_OF_YEAR, 1);
            dailyRunDate = new Date(dailyCalendar.getTimeInMillis());
        } catch (Exception ex) {
            LifecycleManagerLogs.logger.error("EXception in getTomorrowsDate(): ", ex);
        }
        return dailyRunDate;
    }

    /**
     * This method will add one month to the date object passed to it.
     * 
     * @param dateObj
     *            Date object.
     * @return Date object.
     * @see Date
     */
    public static Date getDateAfterAMonth(Date dateObj) {
        Date monthlyRunDate = null;
        try {
            Calendar monthlyCalendar = Calendar.getInstance();
            monthlyCalendar.setTime(dateObj);
            // Calendar clamps to the last day of the shorter month: 31 Jan plus one month gives 28
            // or 29 Feb.
            monthlyCalendar.add(Calendar.MONTH, 1);
            monthlyRunDate = new Date(monthlyCalendar.getTimeInMillis());
        } catch (Exception ex) {
            LifecycleManagerLogs.logger.error("EXception in getDateAfterAMonth(): ", ex);
        }
        return monthlyRunDate;
    }

    /**
     * Method is used to get the display date format for the given locale from the Amber message database.
     * 
     * @param currentLocale
     * @return
     */
    public static String getDateFormatFromLocaleForUI(Locale currentLocale) {

        String dateFormat = MessageDB.get(GenericUtil.getDateTimeStringFormat("form.date.formatter.forDisplay",
                currentLocale), currentLocale);
        return dateFormat;
    }

    /**
     * Method is used to get the date format from the Amber message database for use with jquery. The month pattern
     * "MM" is rewritten to jquery's "mm".
     * 
     * @param currentLocale
     * @return
     */
    public static String getDateFormatFromLocaleForJquery(Locale currentLocale) {

        String dateFormat = MessageDB.get(GenericUtil.getDateTimeStringFormat("date_short_2", currentLocale),
                currentLocale);
        // The test is case-insensitive but the replacement is not, so an existing lowercase "mm"
        // stays unchanged and only uppercase "MM" is rewritten.
        int mmLocation = dateFormat.toUpperCase().indexOf("MM");
        if (mmLocation != -1) {
            dateFormat = dateFormat.replaceAll("MM", "mm");
        }
        return dateFormat;

    }

    /**
     * Method is used to get the date_short_4 date format for the given locale from the Amber message database.
     * 
     * @param currentLocale
     * @return
     */
    public static String getDateFormatFromLocaleForJava(Locale currentLocale) {
        // Must run first so DateUtils.dateFormat reflects the current amber.properties before it
        // is read below.
        initAmberMessageDB();
        String dateFormatLocale = DateUtils.dateFormat;
        String format = "date_short_4";
        String dateFormatStr = "";

        if (dateFormatLocale != null && dateFormatLocale.length() >= 1) {
            // The "_en_US" suffixed key is used only when date_format_en is exactly en_US and the
            // requested locale contains "en"; otherwise the plain key is used.
            if (dateFormatLocale.equals("en_US") && currentLocale.toString().contains("en")) {
                dateFormatStr = MessageDB.get(format + "_" + dateFormatLocale, currentLocale);
            } else {
                dateFormatStr = MessageDB.get(format, currentLocale);
            }
        } else {
            dateFormatStr = MessageDB.get(format, currentLocale);
        }

        return dateFormatStr;
    }

    /**
     * Method is used to get the date format for the given message key and locale from the Amber message database.
     * 
     * @param format
     * @param currentLocale
     * @return
     */
    public static String getDateFormatFromLocaleForJava(String format, Locale currentLocale) {
        initAmberMessageDB();
        String dateFormatLocale = DateUtils.dateFormat;

        String dateFormatStr = "";
        if (dateFormatLocale != null && dateFormatLocale.length() >= 1) {
            if (dateFormatLocale.equals("en_US") && currentLocale.toString().contains("en")) {
                dateFormatStr = MessageDB.get(format + "_" + dateFormatLocale, currentLocale);
            } else {
                dateFormatStr = MessageDB.get(format, currentLocale);
            }
            // For zh_TW and date_time_long3 only, the day-first pattern is replaced with a
            // year-first one.
            if (currentLocale.toString().equalsIgnoreCase("zh_TW") && dateFormatStr.equals("dd/MM/yyyy hh:mm a")
                    && format.equals("date_time_long3")) {
                dateFormatStr = "yyyy/MM/dd hh:mm a";
            }
        } else {
            dateFormatStr = MessageDB.get(format, currentLocale);
        }

        return dateFormatStr;
    }

    /**
     * Reloads amber.properties when it has changed and initializes the Amber message database with its default locale.
     */
    private static void initAmberMessageDB() {

        String amberFileName = "amber.properties";
        String mHomeDirectory = System.getProperty("com.cymelia.docushare.install");
        String mAmberHome = mHomeDirectory + File.separator + "amber" + File.separator;
        String mAmberConf = mHomeDirectory + File.separator + "config" + File.separator + amberFileName;
        String filename = mAmberConf;
        String language = "";
        String country = "";
        Properties props = new Properties();
        InputStream is = null;
        try {
            File file = new File(filename);
            long lastdate = file.lastModified();
            // A file that does not exist reports lastModified 0, which never exceeds the stored
            // stamp, so the method returns early; after the first load it also returns early until
            // the file changes.
            if (DateUtils.lastLoadLocaleTimeStamp >= lastdate) {
                return;
            }
            // The stamp is updated before the read, so a failed load is not retried until the file
            // is modified again.
            DateUtils.lastLoadLocaleTimeStamp = lastdate;
            is = new FileInputStream(filename);
            // Try loading properties from the file (if found)
            props.load(is);
        } catch (FileNotFoundException e) {
            System.err.println("DateUtils.initAmberMessageDB: FileNotFoundException: fail to load amber.properties. filename="
                    + filename + "\n" + e.getMessage());
        } catch (IOException e) {
            System.err.println("DateUtils.initAmberMessageDB: IOException fail to load amber.properties. filename=" + filename
                    + "\n" + e.getMessage());
        }
        String defaultLocaleStr = "en";

        // props is never null, so after a failed load dateFormat becomes null and the default
        // locale becomes "en".
        if (props != null) {
            defaultLocaleStr = props.getProperty("locale_default", defaultLocaleStr);
            DateUtils.dateFormat = props.getProperty("date_format_en");
        }
        language = defaultLocaleStr;
        country = "";
        // The locale string may use either "_" or "-" as separator; only the language and country
        // parts are used, so "en_US_x" gives en_US.
        StringTokenizer token = new StringTokenizer(defaultLocaleStr, "_-");
        for (int i = 0; i < 2 && token.hasMoreTokens(); i++) {
            if (i == 0) {
                language = token.nextToken();
            } else if (i == 1) {
                country = token.nextToken();
            }
        }

        Locale mDefaultLocale = new Locale(language, country);
        // The MessageDB instance is discarded; the call is made for its effect of setting up the
        // message database with this home and default locale.
        new MessageDB(mAmberHome, mDefaultLocale);

    }

}
