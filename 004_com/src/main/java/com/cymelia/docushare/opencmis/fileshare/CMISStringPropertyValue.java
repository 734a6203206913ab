package com.cymelia.docushare.opencmis.fileshare;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CMISStringPropertyValue
{
    private static final Logger log = LoggerFactory.getLogger(CMISStringPropertyValue.class);

    private DSPropertyValue _dsValue;
    private DSPropertyType _dsType;
    private DSPropSchema _propSchema;

    public CMISStringPropertyValue(DSPropertyValue dsValue)
    {
        // Keep private copies of the DS PValue and its DS PType.
        _dsValue = dsValue;
        _dsType = dsValue.getPropertyType();
    }

    /**
     * One string per DS value, in order. Under HANDLE_LIST each element must be a DSHandle and
     * yields its display name.
     */
    public List<String> getValue()
    {
        // Convert one or more DS property values to the CMIS equivalent(s).
        List<Object> values = _dsValue.getPropertyValues();
        List<String> result = new ArrayList<String>(values.size());
        for(Object singleValue : values)
        {
            result.add(convert(singleValue));
        }
        return result;
    }

    private String convert(Object value)
    {
        String result = null;
        // Handle types convert to their display names, menu items to their CMIS
        // values, and the literal string-like types are taken as they are.
        switch(_dsType)
        {
            case HANDLE_LIST:
            case HANDLE_REFERENCE:
 				DSHandle dsHandle = (DSHandle) value;
                result = dsHandle.getDisplayName();
                break;
            case MENU:
                DSMenuItem itemValue = (DSMenuItem) value;
                result = itemValue.getCMISValue();
                break;
            case EMAIL:
            case STRING:
            case TEXT:
            case URL:
                // EMAIL, TEXT and URL values must already be Strings, or a ClassCastException is
                // thrown.
                String s = (String) value;
                result = s;
                break;
            // Any other type, such as DATE or BOOLEAN, throws here. Those types have their own
            // converter classes.
            default:
                throw new RuntimeException("Property value conversion error");
        }
        return result;
    }
}
