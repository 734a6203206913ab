/*
 * Formats and takes apart the Date value of a date attribute, fetching it with attribute.get() on
 * each call. gets and getDateString map a format keyword to a SimpleDateFormat pattern, mostly
 * taken from the session and switched to a 24-hour variant when the locale's messages ask for it;
 * the field accessors read Calendar fields; addToJDOM writes an XML Schema dateTime. A missing
 * date renders as an empty string, counts as not past, and is replaced by the current time in the
 * field accessors.
 */
package jp.co.beltelio.docushare.amber.object.attribute;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.amber.util.MessageDB;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import jp.co.beltelio.docushare.amber.VDFSession;

import org.jdom.Element;
import org.jdom.Namespace;

public class VDFDateAttributeImpl
{
    private VDFDateAttribute attribute;
    private Locale locale;
    private VDFSession session;

    /**
     * This constructor leaves session null, so only the two ISO keywords, which need no session,
     * can be formatted; every other keyword reads its pattern from the session.
     */
    public VDFDateAttributeImpl(VDFDateAttribute attribute, Locale locale)
    {
        this.attribute = attribute;
        this.locale = locale;
    }

    public VDFDateAttributeImpl(VDFDateAttribute attribute, VDFSession session)
    {
        this(attribute, session.getLocale());
        this.session = session;
    }

    public String gets() throws DSException
    {
        return getDateString(0); // 0 == full
    }

    public String gets(Map argsmap) throws DSException
    {
        String format = (String)argsmap.get("format");

        if (format == null) {
            return gets();
        } else if (format.equals("short")) {
            // "short" maps to code 3, which getDateString(int) turns into date_time_short.
            return getDateString(3); // 3 = short
        } else if (format.equals("date_time_iso_8601")) {
            return getDateString(format);
        } else if (format.equals("date_iso_8601")) {
            return getDateString(format);
        } else {
            // Any other keyword, the two ISO names included, is passed on unchanged; unknown ones
            // end up as the short date-time pattern.
            return getDateString(format);
        }
    }

    public int year() throws DSException
    {
        return getValueOfField(Calendar.YEAR);
    }
    public int month() throws DSException
    {
        // Calendar months count from zero, so January gives 0 and is returned as 1.
        return getValueOfField(Calendar.MONTH) + 1;
    }
    public int day() throws DSException
    {
        return getValueOfField(Calendar.DAY_OF_MONTH);
    }
    public int dayofweek() throws DSException
    {
        // Returned as Calendar numbers days, Sunday 1 through Saturday 7.
        return getValueOfField(Calendar.DAY_OF_WEEK);
    }
    public int hour() throws DSException
    {
        return getValueOfField(Calendar.HOUR_OF_DAY);
    }
    public int minute() throws DSException
    {
        return getValueOfField(Calendar.MINUTE);
    }
    public int second() throws DSException
    {
        return getValueOfField(Calendar.SECOND);
    }

    // Falls back to the current time when the attribute has no value
    private int getValueOfField(int field) throws DSException
    {
        Date date = (Date)attribute.get();
        // Calendar.getInstance uses the default time zone and locale, not the locale held here, so
        // fields follow the default time zone.
        Calendar calendar = java.util.Calendar.getInstance();

        if (date == null) {
            date = new Date();
        }

        calendar.setTime(date);

        return calendar.get(field);
    }

    private String getDateString(int inFormat) throws DSException
    {
        // Only 0 selects the full format; every other code, such as 3, gives date_time_short.
        if (inFormat == 0) return getDateString("date_time_full"); // full

        return getDateString("date_time_short");
    }

    /*
     * @param inFormat The desired output format of the date value
     * @return A String representation of the date value
    */
    private String getDateString(String inFormat) throws DSException
    {

        String format_string = null;
        boolean im24HourClock = false;

        // The 24-hour variants are used only when the locale's 24_hour_clock message equals "yes"
        // in any case; a missing message keeps the 12-hour patterns.
        String clock = MessageDB.get("24_hour_clock", locale);
        if(clock!= null){
            if(clock.equalsIgnoreCase("yes")){
                im24HourClock = true;
            }
        }

        // The date_time and time keywords match by prefix, the date_ keywords exactly, so order
        // matters: time_short is tested before time, since "time_short" also starts with "time".
        if (inFormat.startsWith("date_time_iso_8601")) {
            // The ISO pattern has no zone designator, so the output is in the formatter's default
            // time zone.
            format_string = "yyyy-MM-dd'T'HH:mm:ss";
        } else if (inFormat.startsWith("date_iso_8601")) {
            format_string = "yyyy-MM-dd";
        } else if (inFormat.startsWith("date_time_full")) {
            if(!im24HourClock) {
                                format_string = session.getDateTimeStringFormat("date_time_full");
            }else{
                                format_string = session.getDateTimeStringFormat("date_time_full_24");
            }
        } else if (inFormat.startsWith("date_time_long")) {
            if(!im24HourClock) {
                format_string = session.getDateTimeStringFormat("date_time_long");
            }else {
                format_string = session.getDateTimeStringFormat("date_time_long_24");
            }
        } else if (inFormat.startsWith("date_time_short")) {
            if(!im24HourClock) {
                format_string = session.getDateTimeStringFormat("date_time_short");
            }else {
                format_string = session.getDateTimeStringFormat("date_time_short_24");
            }
        } else if (inFormat.equals("date_short_2")) {
            format_string = session.getDateTimeStringFormat("date_short_2");
        } else if (inFormat.equals("date_short_4")) {
            format_string = session.getDateTimeStringFormat("date_short_4");
        } else if (inFormat.equals("date_long")) {
            format_string = session.getDateTimeStringFormat("date_long");
        } else if (inFormat.equals("date_full")) {
            format_string = session.getDateTimeStringFormat("date_full");
        } else if (inFormat.equals("date_medium")) {
            format_string = session.getDateTimeStringFormat("date_medium");
        }
        else if (inFormat.startsWith("time_short")) {
            if(!im24HourClock) {
                format_string = session.getDateTimeStringFormat("time_short");
            } else {
                format_string = session.getDateTimeStringFormat("time_short_24");
            }
        }
        else if (inFormat.startsWith("time")) {
            if(!im24HourClock) {
                format_string = session.getDateTimeStringFormat("time");
            } else {
                format_string = session.getDateTimeStringFormat("time_24");
            }
        }
        else {		// short as default
        // An unrecognized keyword such as "medium" falls back to the short date-time pattern.
        if(!im24HourClock) {
                        format_string = session.getDateTimeStringFormat("date_time_short");
        }else {
                        format_string = session.getDateTimeStringFormat("date_time_short_24");
        }

        }


        // The held locale sets the language of month and weekday names; a null date leaves value
        // null, which becomes an empty string.
        DateFormat df = new SimpleDateFormat(format_string, locale);
        String value = null;
        if ( ((Date)attribute.get()) != null) {
            value = df.format((Date)attribute.get());
        }

        if (value == null) {
            value = "";
        }

        return value;
    }

    public boolean isPast() throws DSException
    {
        Date theDate = (Date)attribute.get();
        // A missing date counts as not past; otherwise it is compared with the current instant.
        if (theDate != null)
            return theDate.before(new Date());
        else
            return false;
    }

    private boolean isDateTime()
    {
        return true;
    }

    public Element addToJDOM(Element element) throws DSException
    {
        Namespace xsiNamespace = Namespace.getNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");

        if (isDateTime())
        {
            // The type attribute is put in the XML Schema instance namespace, so it reads as
            // xsi:type="dateTime".
            element.setAttribute("type", "dateTime", xsiNamespace);
            String content = getDateString("date_time_iso_8601");
            // An empty result means no date; the element is then marked xsi:nil="true" and left
            // with empty content.
            if ("".equals(content))
            {
                element.setAttribute("nil", "true", xsiNamespace);
            }
            return element.addContent(content);
        }
        else
        {
            element.setAttribute("type", "date", xsiNamespace);
            String content = getDateString("date_iso_8601");
            if ("".equals(content))
            {
                element.setAttribute("nil", "true", xsiNamespace);
            }
            return element.addContent(content);
        }
    }

}
