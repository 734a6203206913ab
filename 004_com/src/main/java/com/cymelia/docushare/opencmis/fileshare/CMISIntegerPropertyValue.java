package com.cymelia.docushare.opencmis.fileshare;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CMISIntegerPropertyValue
{
    @SuppressWarnings("unused")
    private static final Logger log = LoggerFactory.getLogger(CMISIntegerPropertyValue.class);

    private DSPropertyValue _dsValue;
    private DSPropertyType _dsType;

    public CMISIntegerPropertyValue(DSPropertyValue dsValue)
    {
        // Keep private copies of the DS PValue and its DS PType.
        _dsValue = dsValue;
        _dsType = dsValue.getPropertyType();
    }

    public List<BigInteger> getValue()
    {
        // Convert one or more DS property values to the CMIS equivalent(s).
        List<Object> values = _dsValue.getPropertyValues();
        List<BigInteger> result = new ArrayList<BigInteger>(values.size());
        for(Object singleValue : values)
        {
            result.add(convert(singleValue));
        }
        return result;
    }

    private BigInteger convert(Object value)
    {
        BigInteger result = null;
        // Integer and long property types convert to the same CMIS property type.
        switch(_dsType)
        {
            // A value whose class differs from the declared type throws ClassCastException, for
            // example a Long under INTEGER.
            case INTEGER:
                Integer i = (Integer) value;
                // A null value would throw NullPointerException when it is unboxed. Otherwise it
                // widens exactly, with no overflow.
                result = BigInteger.valueOf(i);
                break;
            case LONG:
                Long l = (Long) value;
                result = BigInteger.valueOf(l);
                break;
            default:
                throw new RuntimeException("Property value conversion error");
        }
        return result;
    }
}
