package jp.co.beltelio.docushare.amber.object.attribute;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.amber.util.GenericUtil;
import com.cymelia.docushare.property.DSDatePropDesc;

import java.util.Date;
import java.util.Locale;
import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebInvalidPropertyException;
import jp.co.beltelio.docushare.amber.VDFSession;

import org.jdom.Element;

/**
 * Date property that hands every date member to a shared VDFDateAttributeImpl built on itself.
 */
public class VDFDateProperty extends VDFPropertyImpl implements VDFDateAttribute {
    
    private VDFDateAttributeImpl impl;
    
    protected VDFDateProperty(DSDatePropDesc propDesc, Object value, VDFSession session)
    throws DSWebException, DSException {
        super(propDesc, value, session);
        if (value != null) {
            Date dValue = null;
            try {
                // A failed cast here throws ClassCastException, which the catch uses to detect a
                // string value.
                dValue = (Date)value;
            }
            catch (Exception e) {
                // Not a Date.  Try parsing a string.
                try {
                    // The string is parsed with the session locale, with "th" widened as in
                    // VDFDateAttributeImpl; if parsing fails, this.value keeps whatever the
                    // superclass set.
                    this.value = GenericUtil.stringToDate((String)value,
                        (session.getLocale().toString().equalsIgnoreCase("th")) ?
                        new Locale("th", "TH")  : session.getLocale());
                }
                catch (Exception e1) {
                    // Disregard.
                }
            }
        }
        // Built last so the helper sees the converted value through get().
        impl = new VDFDateAttributeImpl(this, session);
    }
    
    /**
    * A string representation of the date.
    *
    * @return The date/time attribute as a string.
    */
    public String gets() throws DSException {
        return impl.gets();
    }
    
    /**
    * A string representation of the date.
    *
    * @param argsmap Argument map which contains a "format" key.
    * @return The date/time attribute as a string.
    */
    public String gets(Map argsmap) throws DSException {
        return impl.gets(argsmap);
    }

    /**
    * The year portion of the date.
    *
    * @return The year portion of the date.
    */
    public int year() throws DSException {
        return impl.year();
    }

    /**
    * The month portion of the date.
    *
    * @return The month portion of the date.
    */
    public int month() throws DSException {
        return impl.month();
    }

    /**
    * The day portion of the date.
    *
    * @return The day portion of the date.
    */
    public int day() throws DSException {
        return impl.day();
    }

    /**
    * The day of the week portion of the date.
    *
    * Sunday = 1 to Saturday = 7.
    *
    * @return The day of the week portion of the date.
    */
    public int dayofweek() throws DSException {
        return impl.dayofweek();
    }

    /**
    * The hour portion of the date.
    *
    * @return The hour portion of the date.
    */
    public int hour() throws DSException {
        return impl.hour();
    }

    /**
    * The minute portion of the date.
    *
    * @return The minute portion of the date.
    */
    public int minute() throws DSException {
        return impl.minute();
    }

    /**
    * The second portion of the date.
    *
    * @return The second portion of the date.
    */
    public int second() throws DSException {
        return impl.second();
    }

    /**
    * Tells whether or not the date attribute is in the past.
    *
    * @return true for past, false otherwise
    */
    public boolean isPast() throws DSException{
        return impl.isPast();
    }
    
    /**
    * Adds an element with a schema instance dateTime type and a string containing the iso/xml Schema
    * representation of the date-attribute to the parent
    *
    * @param parent element to add the date-attribute to
    * @return parent with the date-attribute as a child
    */
    public Element addToJDOM(Element parent) throws DSWebInvalidPropertyException {
        try {
            parent.addContent(impl.addToJDOM(new Element(this.name())));
            // A newline follows each property element so successive properties land on separate
            // lines.
            return parent.addContent("\n");
        }
        catch (DSException e) {
            e.printStackTrace();
            // Any date lookup failure is reported as an invalid property under this property's
            // name.
            throw new DSWebInvalidPropertyException(this.name());
        }
    }
    
}
