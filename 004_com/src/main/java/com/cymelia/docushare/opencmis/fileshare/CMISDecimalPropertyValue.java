package com.cymelia.docushare.opencmis.fileshare;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CMISDecimalPropertyValue
{
    @SuppressWarnings("unused")
    private static final Logger log = LoggerFactory.getLogger(CMISDecimalPropertyValue.class);

    private DSPropertyValue _dsValue;
    private DSPropertyType _dsType;

    public CMISDecimalPropertyValue(DSPropertyValue dsValue)
    {
        // Keep private copies of the DS PValue and its DS PType for later use.
        _dsValue = dsValue;
        _dsType = dsValue.getPropertyType();
    }

    /**
     * One BigDecimal per DS value, in order. An empty DS list gives an empty list.
     */
    public List<BigDecimal> getValue()
    {
        // Convert one or more DS property values to the CMIS equivalent(s).
        List<Object> values = _dsValue.getPropertyValues();
        List<BigDecimal> result = new ArrayList<BigDecimal>(values.size());
        for(Object singleValue : values)
        {
            result.add(convert(singleValue));
        }
        return result;
    }

    private BigDecimal convert(Object value)
    {
        BigDecimal result = null;
        // FLOAT and BIGDECIMAL values are both held as BigDecimal.
        switch(_dsType)
        {
            case BIGDECIMAL:
            case FLOAT:
                // A value held as another class, such as Double under FLOAT, throws
                // ClassCastException.
                BigDecimal bd = (BigDecimal) value;
                result = bd;
                break;
            default:
                throw new RuntimeException("Property value conversion error");
        }
        return result;
    }
}
