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

/**
 * Date attribute implementation.  Takes a VDFDateAttribute as constructor
 * argument and provides the common implementation for its VDF methods.
 */
public class VDFDateAttributeImpl
{
    private VDFDateAttribute attribute;
    private Locale            locale;
    private VDFSession        session;

    /**
     * The "type" attribute written by addToJDOM is placed in this XForms namespace.
     */
    private Namespace xfNamespace = Namespace.getNamespace("xf", "http://www.w3.org/2002/xforms");

    /**
    * Constructor that takes the date attribute to interface with and the locale.
    *
    */
    public VDFDateAttributeImpl(VDFDateAttribute attribute, Locale locale)
    {
        this.attribute = attribute;
        this.locale = locale;
    }

    /**
    * Constructor that takes the date attribute to interface with and the session.
    *
    */
    public VDFDateAttributeImpl(VDFDateAttribute attribute, VDFSession session)
    {
        // The session's locale is fixed at construction, so a later locale change in the session
        // is not picked up here.
        this(attribute, session.getLocale());
        this.session = session;
    }

    
    /**
    * A string representation of the date.
    *
    * @return The date/time attribute as a string.
    */
    public String gets() throws DSException {
        // Format 0 selects the full date-time format; any other number selects the short one.
        return getDateString(0);
    }
    
    /**
    * A string representation of the date.
    *
    * @param argsmap Argument map which contains a "format" key.
    * @return The date/time attribute as a string.
    */
    public String gets(Map argsmap) throws DSException {
        String format = (String)argsmap.get("format");
        if (format == null) {
            return gets();
        } else if (format.equals("short")) {
            // "short" maps to the numbered short format, i.e. date_time_short.
            return getDateString(3);
        } else if (format.equals("date_time_iso_8601")) {
            return getDateString(format);
        } else if (format.equals("date_iso_8601")) {
            return getDateString(format);
        } else {
            // Treat it as a named format.
            return getDateString(format);
        }
    }

    /**
    * The year portion of the date.
    *
    * @return The year portion of the date.
    */
    public int year() throws DSException {
        // All field accessors read the date in the default time zone of Calendar.getInstance().
        return getValueOfField(Calendar.YEAR);
    }

    /**
    * The month portion of the date.
    *
    * @return The month portion of the date.
    */
    public int month() throws DSException {
        // Java months are zero-based; this one is not.
        return getValueOfField(Calendar.MONTH) + 1;
    }

    /**
    * The day portion of the date.
    *
    * @return The day portion of the date.
    */
    public int day() throws DSException {
        return getValueOfField(Calendar.DAY_OF_MONTH);
    }

    /**
    * The day of the week portion of the date.
    *
    * Sunday = 1 to Saturday = 7.
    *
    * @return The day of the week portion of the date.
    */
    public int dayofweek() throws DSException {
        return getValueOfField(Calendar.DAY_OF_WEEK);
    }

    /**
    * The hour portion of the date.
    *
    * @return The hour portion of the date.
    */
    public int hour() throws DSException {
        return getValueOfField(Calendar.HOUR_OF_DAY);
    }

    /**
    * The minute portion of the date.
    *
    * @return The minute portion of the date.
    */
    public int minute() throws DSException {
        return getValueOfField(Calendar.MINUTE);
    }

    /**
    * The second portion of the date.
    *
    * @return The second portion of the date.
    */
    public int second() throws DSException {
        return getValueOfField(Calendar.SECOND);
    }

    /**
    * Common utility object for date field accessor members.
    * Returns the value of the calendar field 'field' for the
    * date.
    * 
    */
    private int getValueOfField(int field) throws DSException {
        // With no stored date the fields describe the current moment, unlike gets, which returns
        // an empty string.
        Date date = (Date)attribute.get();
        Calendar calendar = Calendar.getInstance();
        if (date == null) {
            // No date set; use the current time.
            date = new Date();
        }
        calendar.setTime(date);
        return calendar.get(field);
    }
    
    /**
    * Given format number, return the associated date string.
    * 
    * @param inFormat numbered format
    * @return the formatted date string
    */
    private String getDateString(int inFormat) throws DSException
    {
        if (inFormat == 0) {
            return getDateString("date_time_full");
        }
        return getDateString("date_time_short");
    }


    /**
    * Given a format name, return the associated date string.
    * 
    * @param inFormat named format
    * @return the formatted date string
    */
    private String getDateString(String inFormat) throws DSException
    {
        //
        // See if they want 24-hr clock or AM/PM
        // 
        boolean im24HourClock = false;
        // The 24-hour choice comes from the message catalogue of this locale; only a
        // case-insensitive "yes" enables it.
        String clock = MessageDB.get("24_hour_clock", locale);
        if (clock != null && clock.equalsIgnoreCase("yes")) {
            im24HourClock = true;
        }
    
        String format = null;
        
        // 
        // Look at supplied formats first before Session formats.
        //
        
        if (inFormat.startsWith("date_time_iso_8601")) {
            
            // The fixed ISO pattern has no zone offset, so the output is local time, e.g.
            // 2020-03-04T05:06:07.
            format = "yyyy-MM-dd'T'HH:mm:ss";
        }
        else if (inFormat.startsWith("date_iso_8601")) {
            format = "yyyy-MM-dd";
        }
        else if (inFormat.startsWith("date_time_full")) {
            if (!im24HourClock) {
                // Session formats are needed only from here on; a date attribute built from a
                // locale alone has no session and reads them from the locale's messages.
                format = getDateTimeStringFormat("date_time_full");
            } else {
                format = getDateTimeStringFormat("date_time_full_24");
            }
        }
        else if (inFormat.startsWith("date_time_long")) {
            if (!im24HourClock) {
                format = getDateTimeStringFormat("date_time_long");
            } else {
                format = getDateTimeStringFormat("date_time_long_24");
            }
        }
        else if (inFormat.startsWith("date_time_short")) {
            if (!im24HourClock) {
                format = getDateTimeStringFormat("date_time_short");
            } else {
                format = getDateTimeStringFormat("date_time_short_24");
            }
        }
        else if (inFormat.equals("date_short_2")) {
            format = getDateTimeStringFormat("date_short_2");
        }
        else if (inFormat.equals("date_short_4")) {
            format = getDateTimeStringFormat("date_short_4");
        }
        else if (inFormat.equals("date_long")) {
            format = getDateTimeStringFormat("date_long");
        }
        else if (inFormat.equals("date_full")) {
            format = getDateTimeStringFormat("date_full");
        }
        else if (inFormat.equals("date_medium")) {
            format = getDateTimeStringFormat("date_medium");
        }
        else if (inFormat.startsWith("time_short")) {         
            if (!im24HourClock) {
                format = getDateTimeStringFormat("time_short");
            } else {
                format = getDateTimeStringFormat("time_short_24");
            }
        } else if (inFormat.startsWith("time")) {         
            if (!im24HourClock) {
                format = getDateTimeStringFormat("time");
            } else {
                format = getDateTimeStringFormat("time_24");
            }
        }
        else {
            //
            // Look at Session formats last.
            //
            if (!im24HourClock) {
                // An unknown format name falls back to the short date-time format rather than
                // failing.
                format = getDateTimeStringFormat("date_time_short");
            } else {
                format = getDateTimeStringFormat("date_time_short_24");
            }
        }
    
        // A plain "th" locale is widened to th_TH so SimpleDateFormat picks the calendar used in
        // that country.
        DateFormat df = new SimpleDateFormat(format,
        (locale.toString().equalsIgnoreCase("th")) ?  new Locale("th", "TH") : locale );
        String value = null;
        // A null date gives an empty string, not null.
        if ((Date)attribute.get() != null) {
            value = df.format((Date)attribute.get());
        }
        if(value == null){
          return "";
        }else{
          return value;
        }
    }


    /**
    * The named format from the session, or from the locale's messages when there is no session.
    */
    private String getDateTimeStringFormat(String name) throws DSException
    {
        if (session == null) {
            return MessageDB.get(name, locale);
        }
        return session.getDateTimeStringFormat(name);
    }

    
    /**
    * Tells whether or not the date is in the past.
    *
    * @return true for past, false otherwise
    */
    public boolean isPast() throws DSException{
        Date theDate = (Date)attribute.get();
        if(theDate != null){
            // A null date counts as not in the past.
            return theDate.before(new Date());
        }else{
            return false;
        }
    }
    
    /**
    * Tells if it supports time also
    *
    * @return true if it does , false if not
    */
    private boolean isDateTime() {
        return true;
    }

    /**
    * Return the Element with a schema instance dateTime type and a string containing the iso/xml Schema
    * representation of the date
    *
    * @param element to add the date-attribute to
    * @return element with the date-attribute as a child
    */
    public Element addToJDOM(Element element) throws DSException {
        // isDateTime always returns true, so the element is always typed dateTime with the full
        // ISO timestamp.
        if (isDateTime()) {
            element.setAttribute("type", "dateTime", xfNamespace);
            String content = getDateString("date_time_iso_8601");
            return element.addContent(content);
        } else {
            element.setAttribute("type", "date", xfNamespace);
            String content = getDateString("date_iso_8601");
            return element.addContent(content);
        }
    }

}
