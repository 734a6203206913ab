/*
 * Resolves a DocuShare type name string to its DSPropertyType through one enum instance. That
 * instance holds a case-sensitive lookup table built in the constructor, and unknown names resolve
 * to UNSUPPORTED instead of null.
 */
package com.cymelia.docushare.opencmis.fileshare;

import java.util.HashMap;

public enum DSPropertyTypes
{
    INSTANCE;

    private HashMap<String,DSPropertyType> _typesMap =
                    new HashMap<String,DSPropertyType>();

    private DSPropertyTypes()
    {
        _typesMap.put("BigDecimal",DSPropertyType.BIGDECIMAL);
        _typesMap.put("Boolean",DSPropertyType.BOOLEAN);
        _typesMap.put("Date",DSPropertyType.DATE);
        _typesMap.put("Email",DSPropertyType.EMAIL);
        _typesMap.put("Float",DSPropertyType.FLOAT);
        _typesMap.put("HandleList",DSPropertyType.HANDLE_LIST);
        _typesMap.put("HandleReference",DSPropertyType.HANDLE_REFERENCE);
        _typesMap.put("Integer",DSPropertyType.INTEGER);
        _typesMap.put("Long",DSPropertyType.LONG);
        _typesMap.put("Menu",DSPropertyType.MENU);
        _typesMap.put("String",DSPropertyType.STRING);
        _typesMap.put("Text",DSPropertyType.TEXT);
        _typesMap.put("URL",DSPropertyType.URL);

        //
        // Lowercase type names
        //
        _typesMap.put("boolean",DSPropertyType.BOOLEAN);
        _typesMap.put("date",DSPropertyType.DATE);
        _typesMap.put("integer",DSPropertyType.INTEGER);
        _typesMap.put("long",DSPropertyType.LONG);
        // The lowercase "reference" maps to HANDLE_REFERENCE, the same type as "HandleReference".
        // Lowercase names not listed here, such as "email" or "float", are not found.
        _typesMap.put("reference",DSPropertyType.HANDLE_REFERENCE);
        _typesMap.put("string",DSPropertyType.STRING);
        _typesMap.put("text",DSPropertyType.TEXT);
    }

    public DSPropertyType get(String dsPropTypeName)
    {
        DSPropertyType propType = _typesMap.get(dsPropTypeName);
        // Never returns null: a missing key, including a null argument, becomes UNSUPPORTED. For
        // example "Email" gives EMAIL but "EMAIL" gives UNSUPPORTED, which DSPropertyTypeMap then
        // maps to STRING.
        if(propType==null) propType = DSPropertyType.UNSUPPORTED;
        return propType;
    }
}
