package com.cymelia.docushare.opencmis.fileshare;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CMISDatePropertyValue
{
    @SuppressWarnings("unused")
    private static final Logger log = LoggerFactory.getLogger(CMISDatePropertyValue.class);

    private DSPropertyValue _dsValue;
    private DSPropertyType _dsType;

    public CMISDatePropertyValue(DSPropertyValue dsValue)
    {
        // Keep private copies of the DS PValue and its DS PType for later use.
        _dsValue = dsValue;
        _dsType = dsValue.getPropertyType();
    }

    /**
     * One calendar per DS value, in the same order. An empty DS list gives an empty list, and any
     * non-DATE type throws on the first value.
     */
    public List<GregorianCalendar> getValue()
    {
        // Convert one or more DS property values to the CMIS equivalent(s).
        List<Object> values = _dsValue.getPropertyValues();
        List<GregorianCalendar> result = new ArrayList<GregorianCalendar>(values.size());
        for(Object singleValue : values)
        {
            result.add(convert(singleValue));
        }
        return result;
    }

    private GregorianCalendar convert(Object value)
    {
        GregorianCalendar result = null;
        // Only DATE values convert; any other type is an error.
        switch(_dsType)
        {
            case DATE:
                Date d = (Date) value;
                // A new calendar is made for each value, in the default time zone and locale, at
                // the same instant as the Date.
                result = new GregorianCalendar();
                result.setTime(d);
                break;
            default:
                throw new RuntimeException("Property value conversion error");
        }
        return result;
    }
}
