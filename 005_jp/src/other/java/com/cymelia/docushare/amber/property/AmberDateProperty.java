/*
 * Holds a date property whose value the constructor turns into a Date, or clears to null. The gets
 * methods and the XML methods all format through getDateString. getDateString maps a format name
 * to a message key, reads the user's 24-hour clock setting from MessageDB, and formats with a
 * SimpleDateFormat pattern that MessageDB returns for that key. The calendar accessors read single
 * fields instead, and addToJDOM writes the value as an xsi-typed ISO 8601 element.
 */
package com.cymelia.docushare.amber.property;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.amber.error.WebInvalidPropertyException;
import com.cymelia.docushare.amber.util.GenericUtil;
import com.cymelia.docushare.amber.util.MessageDB;
import com.cymelia.docushare.property.DSDatePropDesc;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Used to represent a date property
 */
public class AmberDateProperty extends AmberProperty {
    /**
     * Constructor
     * @param value a Date value, or a String that is parsed into one
     */
    public AmberDateProperty(DSDatePropDesc pd, Object value, Locale locale) {
        super(pd, value, locale);
        if (value != null) {
            Date dValue = null;
            try {
                // The cast succeeds only for a Date, and then the value stays as super stored it;
                // any other type throws ClassCastException and goes to the string-parsing path
                // below.
                dValue = (Date)value;
            }
            catch (Exception e) {
                try {
                    // A failed parse, or a value that is neither Date nor String, is swallowed and
                    // the value is cleared, so the property reads as having no date.
                    this.value = (Object)GenericUtil.stringToDate((String)value, locale);
                }
                catch (Exception e1) {
                    this.value = null;
                }
            }
        }
    }

    /**
     * Get the string representation of a property
     */
    public String gets() {
        return getDateString("date_time_full");
    }

    public String gets(String display_as) throws DSException {
        // A little fuzzy here: default will return date_time_full
        if (display_as == null) {
            // A null format gives the full date and time, with the 12- or 24-hour pattern chosen
            // in getDateString.
            return gets();
        }
        // A little fuzzy here: This will return date_time_short
        else if (display_as.equals("short")) {
            return getDateString("date_time_short");
        }
        else if (display_as.equals("date_time_iso_8601")) {
            // This branch, the next one and the fallback all pass the name through unchanged, so
            // any name getDateString does not know ends up as the short date and time.
            return getDateString(display_as);
        }
        else if (display_as.equals("date_iso_8601")) {
            return getDateString(display_as);
        }
        else {
            //-- Maybe it is a date / time value
            return getDateString(display_as);
        }
    }

    public int year() throws DSException {
        return getValueOfField(Calendar.YEAR);
    }

    public int month() throws DSException {
        // Calendar.MONTH counts from zero, so January gives 0 + 1 = 1.
        return (1 + getValueOfField(Calendar.MONTH));
    }

    public int day() throws DSException {
        return getValueOfField(Calendar.DATE);
    }

    public int dayofweek() throws DSException {
        // Calendar numbers the days from Sunday = 1 to Saturday = 7.
        return getValueOfField(Calendar.DAY_OF_WEEK);
    }

    public int hour() throws DSException {
        return getValueOfField(Calendar.HOUR_OF_DAY);
    }

    public int minute() throws DSException {
        return getValueOfField(Calendar.MINUTE);
    }

    public int second() throws DSException {
        return getValueOfField(Calendar.SECOND);
    }

    private int getValueOfField(int field) throws DSException {
        Date date = (Date)get();
        Calendar calendar = Calendar.getInstance();
        // An empty property reads as the current time, so year() then returns this year rather
        // than failing.
        if (date == null) {
            date = new Date();
        }
        calendar.setTime(date);
        return calendar.get(field);
    }

    /**
     * The result is null, so getDateTimeStringFormat always looks up the plain key in the
     * property's own locale.
     */
    public Locale getDateFormatLocale() {
        Locale dateFormatLocale = null;
        return dateFormatLocale;
    }

    private String getDateString(String in_format) {
        boolean im24HourClock = false;
        String clock = MessageDB.get("24_hour_clock", locale);
        // Only a "24_hour_clock" message equal to "yes", ignoring case, selects the keys ending in
        // "_24".
        if (clock != null && clock.equalsIgnoreCase("yes")) {
            im24HourClock = true;
        }
        String format = null;
        // Most names here are matched by prefix, so "date_time_full_x" still picks the full
        // pattern. The order of the tests matters: "time_short" must come before "time", or every
        // "time_short..." name would take the plain time pattern.
        if (in_format.startsWith("date_time_iso_8601")) {
            format = "yyyy-MM-dd'T'HH:mm:ss";
        }
        else if (in_format.startsWith("date_iso_8601")) {
            format = "yyyy-MM-dd";
        } 
        else if (in_format.startsWith("date_time_full")) {
            if (!im24HourClock) {
                format = getDateTimeStringFormat("date_time_full");
            } else {
                format = getDateTimeStringFormat("date_time_full_24");
            }
        }
        else if (in_format.startsWith("date_time_long")) {
            if (!im24HourClock) {
                format = getDateTimeStringFormat("date_time_long");
            } else {
                format = getDateTimeStringFormat("date_time_long_24");
            }
        }
        else if (in_format.startsWith("date_time_short")) {
            if (!im24HourClock) {
                format = getDateTimeStringFormat("date_time_short");
            } else {
                format = getDateTimeStringFormat("date_time_short_24");
            }
        }
        else if (in_format.equals("date_short_2")) {
            format = getDateTimeStringFormat("date_short_2");
        }
        else if (in_format.equals("date_short_4")) {
            format = getDateTimeStringFormat("date_short_4");
        }
        else if (in_format.equals("date_long")) {
            format = getDateTimeStringFormat("date_long");
        }
        else if (in_format.equals("date_full")) {
            format = getDateTimeStringFormat("date_full");
        }
        else if (in_format.equals("date_medium")) {
            format = getDateTimeStringFormat("date_medium");
        }
        else if (in_format.startsWith("time_short")) {
            if (!im24HourClock) {
                format = getDateTimeStringFormat("time_short");
            } else {
                format = getDateTimeStringFormat("time_short_24");
            }
        }
        else if (in_format.startsWith("time")) {
            if (!im24HourClock) {
                format = getDateTimeStringFormat("time");
            } else {
                format = getDateTimeStringFormat("time_24");
            }
        } else {
            //-- Unknown formats fall back to the short date and time
            if (!im24HourClock) {
                format = getDateTimeStringFormat("date_time_short");
            } else {
                format = getDateTimeStringFormat("date_time_short_24");
            }
        }
        // The pattern comes from the messages file; a null pattern makes SimpleDateFormat throw
        // NullPointerException.
        DateFormat df = new SimpleDateFormat(format, locale);
        String value = null;
        if ((Date)get() != null) {
            value = df.format((Date)get());
        }
        // The value is null only when there is no date, and callers get "" in that case.
        if (value == null) {
            return "";
        }
        return value;
    }

    private boolean isDateTime() {
        // Always treated as a date with time
        return true;
    }

    private String getDateTimeStringFormat(String format) 
    {
        String dateFormat = null;
        Locale dateFormatLocale = getDateFormatLocale();
        if (dateFormatLocale == null) {
            dateFormat = MessageDB.get(format, locale);
        }
        else if (dateFormatLocale != null && dateFormatLocale.equals(locale)) {
            dateFormat = MessageDB.get(format, locale);
        }
        else {
            // With another locale set, this builds a key such as "date_long_en_US" first.
            // MessageDB hands back the key itself when no bundle has it, which the equality test
            // below detects before falling back to the plain key.
            String this_format = format + '_' + dateFormatLocale.toString();
            dateFormat = MessageDB.get(this_format, locale);
            if (this_format.equals(dateFormat)) {
                dateFormat = MessageDB.get(format, locale);
            }
        }
        return dateFormat;
    }

    public void dataType(Element element) {
        // isDateTime always returns true, so only the "dateTime" branch runs.
        if (isDateTime())
            element.setAttribute("type", "dateTime", xsiNamespace);
        else
            element.setAttribute("type", "date", xsiNamespace);
    }

    private Element _addToJDOM(Element element) {
        Namespace xsiNamespace = Namespace.getNamespace("xsi",
        "http://www.w3.org/2001/XMLSchema-instance");
        String content;
        if (isDateTime()) {
            element.setAttribute("type", "dateTime", xsiNamespace);
            // The ISO pattern has no time zone and no fraction of a second, for example
            // 2000-01-31T13:05:09.
            content = getDateString("date_time_iso_8601");
            if ("".equals(content)) {
                // A missing date still adds empty text, but marks the element xsi:nil="true" so
                // schema readers treat it as absent.
                element.setAttribute("nil", "true", xsiNamespace);
            }
            return element.addContent(content);
        }
        else {
            element.setAttribute("type", "date", xsiNamespace);
            content = getDateString("date_iso_8601");
            if ("".equals(content)) {
                element.setAttribute("nil", "true", xsiNamespace);
            }
            return element.addContent(content);
        }
    }

    /**
     * add a result node as a child of element into the result jdom element
     */
    public Element addToJDOM(Element element) throws WebInvalidPropertyException {
        try {
            // The child is named after the property and filled before it is attached, so the
            // parent never holds a half-built child.
            Element child = new Element(name());
            _addToJDOM(child);
            element.addContent(child);
            // JDOM's addContent returns the element it was called on, so this returns the parent
            // after adding a newline after the child.
            return element.addContent("\n");
        }
        catch (Exception e) {
            e.printStackTrace();
            // Any failure while building or attaching the child is printed and reported as an
            // invalid property carrying the property's name.
            throw new WebInvalidPropertyException(name());
        }
    }
}
