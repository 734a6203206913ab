/*
 * Represents a date property: at construction a string value is converted to a Date using the
 * session locale, and afterwards all formatting and field access go through a VDFDateAttributeImpl
 * that reads the value back from this object. The impl is created last, after the conversion.
 */
package jp.co.beltelio.docushare.amber.object.attribute;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.amber.util.GenericUtil;
import com.cymelia.docushare.property.DSDatePropDesc;

import java.util.Date;
import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebInvalidPropertyException;
import jp.co.beltelio.docushare.amber.VDFSession;

import org.jdom.Element;

/** VDFDateProperty Implementation Cladding.
 * Date property that delegates its date handling to VDFDateAttributeImpl.
 */
public class VDFDateProperty
    extends VDFPropertyImpl
    implements VDFDateAttribute
{
    private VDFDateAttributeImpl impl;

    protected VDFDateProperty(DSDatePropDesc propDesc, Object value, VDFSession session)
        throws DSWebException, DSException
    {
        super(propDesc, value, session);

        if (value != null) {
            // check for String value

            Date dValue = null;
            try {
            	// The cast only tests the type: a Date is kept, anything else goes to the string
            	// conversion.
            	dValue = (Date)value;

            } catch (Exception e) {

            	try {
            		// If the value is not a String or cannot be parsed in the session locale, the
            		// exception is swallowed and the original value stays.
            		this.value = GenericUtil.stringToDate((String)value, session.getLocale());
                }
            	catch (Exception e1) {
                     // ignore
                }
            }

        }

        impl = new VDFDateAttributeImpl(this, session);
    }

    public String gets() throws DSException
    {
        return impl.gets();
    }

    public String gets(Map argsmap) throws DSException
    {
        return impl.gets(argsmap);
    }

    public int year() throws DSException
    {
        return impl.year();
    }
    public int month() throws DSException
    {
        return impl.month();
    }
    public int day() throws DSException
    {
        return impl.day();
    }
    public int dayofweek() throws DSException
    {
        return impl.dayofweek();
    }
    public int hour() throws DSException
    {
        return impl.hour();
    }
    public int minute() throws DSException
    {
        return impl.minute();
    }
    public int second() throws DSException
    {
        return impl.second();
    }

    public boolean isPast() throws DSException
    {
        return impl.isPast();
    }

    public Element addToJDOM(Element parent) throws DSWebInvalidPropertyException
    {
        try
        {
        	// The child is named after the property and carries xsi:type and ISO content from the
        	// impl; a newline follows it.
        	parent.addContent(impl.addToJDOM(new Element(name())));
            return parent.addContent("\n");
        }
        catch (DSException e)
        {
        	e.printStackTrace();
            // A DSException from formatting is printed and reported as an invalid property under
            // the property's name.
            throw new DSWebInvalidPropertyException(name());
        }
    }

}
