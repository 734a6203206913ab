/*
 * Holds a date property value, formats it with patterns looked up in MessageDB for the locale, and
 * exposes its calendar fields. Format names pass through gets(String) to getDateString. That
 * method picks a pattern key, switches to its _24 variant when the locale's 24_hour_clock message
 * is "yes", and resolves the key through getDateTimeStringFormat. addToJDOM writes the ISO 8601
 * date-time form with an XForms type attribute.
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

public class AmberDateProperty extends AmberProperty
{
    /**
     * XForms namespace for the type attribute. dataType and _addToJDOM use it here, where the
     * other property types use xsiNamespace.
     */
    Namespace xfNamespace = Namespace.getNamespace("xf", "http://www.w3.org/2002/xforms");

	public AmberDateProperty (DSDatePropDesc propDesc, Object value, Locale locale)
	{
		super (propDesc, value, locale);
		if (value != null) {
			Date dValue = null;
			try {
				dValue = (Date)value;
			} catch (Exception e) {
				try {
					// A non-Date value is cast to String and parsed with the locale. There is no
					// blank check, and any failure, including a non-String value, leaves
					// this.value unreplaced.
					this.value = GenericUtil.stringToDate((String)value, locale);
				} catch (Exception ignored) {}
			}
		}
	}

	public String gets ()
	{
	    return getDateString("date_time_full");
	}

	public String gets (String format) throws DSException
	{
	    // A null format maps to the full form and "short" maps to the short date-time form. Every
	    // other name, including both ISO names, goes to getDateString unchanged, and an
	    // unrecognized name falls back there to the short date-time pattern.
	    if(format == null) {
	        return gets();
	    }
	    else if(format.equals("short")) {
	        return getDateString("date_time_short");
	    }
	    else if(format.equals("date_time_iso_8601")) { 
	        return getDateString(format);
	    }
	    else if(format.equals("date_iso_8601")) { 
	        return getDateString(format);
	    }
	    else {
	        return getDateString(format);
	    }
	}	

	public int year () throws DSException {
	    return getValueOfField (Calendar.YEAR);
	}
	
	public int month () throws DSException {
	    // Calendar.MONTH counts from zero, so a March date gives 2 and this returns 3.
	    return getValueOfField (Calendar.MONTH) + 1;
	}
	
	public int day () throws DSException {
	    return getValueOfField (Calendar.DAY_OF_MONTH);
	}
	
	public int dayofweek () throws DSException {
	    // Uses Calendar numbering, in which Sunday is 1 and Saturday is 7.
	    return getValueOfField (Calendar.DAY_OF_WEEK);
	}
	
	public int hour () throws DSException {
	    return getValueOfField (Calendar.HOUR_OF_DAY);
	}
	
	public int minute () throws DSException {
	    return getValueOfField (Calendar.MINUTE);
	}
	
	public int second () throws DSException {
	    return getValueOfField (Calendar.SECOND);
	}
	
	private int getValueOfField (int field) throws DSException {
	    // When the value is not a Date, the field is read from the current time. The Calendar uses
	    // the default time zone and locale, not this.locale.
	    Date date = (get () instanceof Date) ? (Date)get () : null;
	    Calendar calendar = Calendar.getInstance ();
	    if (date == null) {
	        date = new Date();
	    }
	    calendar.setTime (date);
	    return calendar.get (field);
	}


	/**
	 * Returns null, so getDateTimeStringFormat looks keys up in this.locale directly unless a
	 * subclass overrides this method.
	 */
	public Locale getDateFormatLocale(){
	    Locale dateFormatLocale;
        dateFormatLocale = null;
        return dateFormatLocale;

	}

    private String getDateString(String inFormat){
        boolean im24HourClock = false;
        // The 24-hour variants are chosen only when this message equals "yes", ignoring case. A
        // missing message selects the 12-hour keys.
        String clock = MessageDB.get("24_hour_clock",locale);
        if(clock != null && clock.equalsIgnoreCase("yes")){
            im24HourClock=true;
            }
        String format = null;

        // The ISO names use fixed patterns and do not depend on MessageDB or the clock setting.
        if(inFormat.startsWith("date_time_iso_8601")){
            format = "yyyy-MM-dd'T'HH:mm:ss";
        } else if (inFormat.startsWith("date_iso_8601")){
            format ="yyyy-MM-dd";
        } else if(inFormat.startsWith("date_time_full")){
            if(!im24HourClock){
                format = getDateTimeStringFormat("date_time_full");
            } else {
                format = getDateTimeStringFormat("date_time_full_24");
            }
        } else if(inFormat.startsWith("date_time_long")){
            if(!im24HourClock){
                format = getDateTimeStringFormat("date_time_long");
            } else {
                format = getDateTimeStringFormat("date_time_long_24");
            }
        } else if(inFormat.startsWith("date_time_short")){
            if(!im24HourClock){
                format = getDateTimeStringFormat("date_time_short");
            } else {
                format = getDateTimeStringFormat("date_time_short_24");
            }
        } else if(inFormat.equals("date_short_2")) {
            format = getDateTimeStringFormat("date_short_2");
        } else if(inFormat.equals("date_short_4")) {
            format = getDateTimeStringFormat("date_short_4");
        } else if(inFormat.equals("date_long")) {
            format = getDateTimeStringFormat("date_long");
        } else if(inFormat.equals("date_full")) {
            format = getDateTimeStringFormat("date_full");
        } else if(inFormat.equals("date_medium")) {
            format = getDateTimeStringFormat("date_medium");
        } else if(inFormat.startsWith("time_short")){
            if(!im24HourClock){
                format = getDateTimeStringFormat("time_short");
            } else {
                format = getDateTimeStringFormat("time_short_24");
            }
        } else if(inFormat.startsWith("time")){
            if(!im24HourClock){
                format = getDateTimeStringFormat("time");
            } else {
                format = getDateTimeStringFormat("time_24");
            }
        } else {
            if(!im24HourClock){
                format = getDateTimeStringFormat("date_time_short");
            } else {
                format = getDateTimeStringFormat("date_time_short_24");
            }
        }

        DateFormat df = new SimpleDateFormat(format, locale);
        String value = null;
        // A value that is not a Date, such as a String the constructor could not parse, formats as
        // the empty string.
        if (get() instanceof Date) {
            value = df.format((Date)get());
        }
        if (value == null){
            return "";
        }
        return value;
    }

    private boolean isDateTime(){
        boolean dateTime = true;
    	return dateTime;
    }

    private String getDateTimeStringFormat(String format){
        String dateFormat = null;
        Locale dateFormatLocale = getDateFormatLocale();
        String this_format;
        if (dateFormatLocale == null)
            dateFormat = MessageDB.get(format, locale);

        else if (dateFormatLocale != null && dateFormatLocale.equals(locale)) {
            dateFormat = MessageDB.get(format, locale);
        } else {
                // With a separate format locale, the key gets a locale suffix. A result equal to
                // the suffixed key is treated as a miss, and the plain key is looked up instead.
                this_format = format + "_" + dateFormatLocale.toString();
                dateFormat = MessageDB.get(this_format, locale);
                if(this_format.equals(dateFormat)) {
                    dateFormat = MessageDB.get(format, locale);
                }
        }
        return dateFormat;
    }


    public void dataType(Element element){
    	if (isDateTime()){
	        element.setAttribute("type", "dateTime", xfNamespace);
    	} else {
	        element.setAttribute("type", "date", xfNamespace);
	    }
    }

	private Element _addToJDOM (Element element) {
	    
		// isDateTime returns true, so the element gets type dateTime and the full ISO date-time
		// text.
		if(isDateTime()){
			element.setAttribute("type", "dateTime", xfNamespace);
			String content = getDateString("date_time_iso_8601");
			return element.addContent(content);

		} else {

			element.setAttribute("type", "date", xfNamespace);
			String content = getDateString("date_iso_8601");
			return element.addContent(content);
		}
	}
	
	
	public Element addToJDOM (Element parent)
	throws WebInvalidPropertyException
	{
		// Any exception raised while formatting is printed and rethrown as
		// WebInvalidPropertyException carrying the property name.
		try {
			parent.addContent(this._addToJDOM(new Element (name())));
			parent.addContent("\n");
		} catch(Exception e){
		    e.printStackTrace();
			throw new WebInvalidPropertyException(name());
		}
		return parent;
	}
	

}
