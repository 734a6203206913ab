package com.cymelia.docushare.opencmis.fileshare;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CMISBooleanPropertyValue
{
    @SuppressWarnings("unused")
    private static final Logger log = LoggerFactory.getLogger(CMISBooleanPropertyValue.class);

    private DSPropertyValue _dsValue;
    private DSPropertyType _dsType;

    /**
     * dsValue must not be null. Its type is read once here, and every later conversion uses that
     * type.
     */
    public CMISBooleanPropertyValue(DSPropertyValue dsValue)
    {
        // Keep private copies of the DS PValue and its DS PType for later use.
        _dsValue = dsValue;
        _dsType = dsValue.getPropertyType();
    }

    /**
     * One entry per DS value, in the same order. An empty DS list gives an empty list.
     */
    public List<Boolean> getValue()
    {
        // Convert one or more DS property values to the CMIS equivalent(s).
        List<Object> values = _dsValue.getPropertyValues();
        List<Boolean> result = new ArrayList<Boolean>(values.size());
        for(Object singleValue : values)
        {
            result.add(convert(singleValue));
        }
        return result;
    }

    private Boolean convert(Object value)
    {
        Boolean result = null;
        // Only BOOLEAN values convert; any other type is an error.
        switch(_dsType)
        {
            case BOOLEAN:
                // A value of any other class throws ClassCastException. A null value passes
                // through as null.
                Boolean b = (Boolean) value;
                result = b;
                break;
            default:
                throw new RuntimeException("Property value conversion error");
        }
        return result;
    }
}
