package com.cymelia.docushare.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Abstract class to handle the standard way a date should be checked
 *  as being valid.
 *
 * If the date does not seem valid, based on the current locale, then
 * we parse it again with another locale (English or Thai) to see if that
 * gives a valid date
 *
 */
public abstract class ValidateDateUtil {

    /** Internal method actually used to test validity
     * WARNING - some of this hardcodes specific locales
     *
     * @param date "parsed" date to examine for validity
     * @param simpleDate date in a simple format we can reparse if needed
     * @param dateStr original date string in case we have to re-parse
     */
    public static Date validateDate(Date date, SimpleDateFormat simpleDate, String format,String dateStr) throws ParseException {
        return validateDate(date, simpleDate, format, dateStr, Locale.getDefault());
    }

    private static Date validateDate(Date date, SimpleDateFormat simpleDate, String format,String dateStr, Locale current) throws ParseException {
        // getYear() counts from 1900, so adding 1900 gives the calendar year; 2024 comes back as
        // 124.
        int year = date.getYear() + 1900; // test for valid year

        // if invalid under the th_TH locale, re-parse using english
        if (year < 1900 && current.toString().equals("th_TH")) {
            simpleDate = new SimpleDateFormat(format,Locale.ENGLISH) ;
            date = simpleDate.parse(dateStr);
        } else if (year > 2100 && !current.toString().equals("th_TH")) {

            // year too large outside th_TH, re-parse using the Thai locale.  Note hardcoding!!!
            Locale locale = new Locale("th","TH");
            simpleDate = new SimpleDateFormat(format,locale) ;
            date = simpleDate.parse(dateStr);
        }

        // The second parse is not range-checked again, so an unlikely year can still come back.
        return date;

    }

    /** Given a date and its simple date format object (ie <CODE>new SimpleDateFormat(fmt)</CODE>)
     *  do the final tests
     *
     * @param simpleDate date in a simple format we can reparse if needed
     * @param format format to use for the date
     * @param dateStr original date string in case we have to re-parse
     * @return valid date object
     */
    public static Date validateDate(SimpleDateFormat simpleDate, String format,String dateStr) throws ParseException {
        // The parsed date and format go on to the range check in the method above, which may parse
        // them again in a different locale.
        Date date = simpleDate.parse(dateStr);
        return validateDate(date, simpleDate, format, dateStr);
    }

    /** Check a date that was already parsed in the default locale
     *
     * @param date parsed date to examine for validity
     * @return valid date object
     */
    public static Date validateDate(Date date) throws ParseException {
        return validateDate(date, Locale.getDefault());
    }

    /** Check a date that was already parsed in the given locale. The original string is
     *  gone, so the date is written out again in that locale and that text is re-parsed
     *  when the year is out of range.
     *
     * @param date parsed date to examine for validity
     * @param locale locale the date was parsed in
     * @return valid date object
     */
    public static Date validateDate(Date date, Locale locale) throws ParseException {
        // a bare "th" UI locale is parsed as th_TH (GenericUtil.mapUiLocaleToJava)
        if (locale.toString().equalsIgnoreCase("th")) {
            locale = new Locale("th","TH");
        }
        String format = "yyyy-MM-dd HH:mm:ss.SSS";
        SimpleDateFormat simpleDate = new SimpleDateFormat(format, locale);
        return validateDate(date, simpleDate, format, simpleDate.format(date), locale);
    }

    /** Validate a given simple format date string for a given date format
     *
     * @param format format to use for date
     * @param dateStr date string to be parsed and checked
     * @return valid date object
     */
    public static Date validateDate(String format,String dateStr) throws ParseException {
        SimpleDateFormat   simpleDate = new SimpleDateFormat(format);
        Date date = simpleDate.parse(dateStr);
        return validateDate(date, simpleDate, format, dateStr);
    }
}
