package com.cymelia.docushare.opencmis.fileshare;

/**
 * DSPropertyType represents a docushare property type.
 */
public enum DSPropertyType
{
    // Simple docushare property types
    BIGDECIMAL, BOOLEAN, DATE, DOCUMENT_TREE, EMAIL, FLOAT, HANDLE_LIST,
    HANDLE_REFERENCE, INTEGER, LICENSE, LONG, MENU, STRING, TEXT, URL,

    // Complex docushare property types
    SCHEMATA, PATHS_TO_ROOT, VERSIONS,
	
    // Falcon property type
    F_REFERENCE,

    // Unsupported property type
    UNSUPPORTED;

    /**
     * Returns the constant's exact name, for example "HANDLE_LIST"; type() reverses it.
     */
    static public String token(DSPropertyType t)
    {
        return t.name();
    }

    /**
     * Throws IllegalArgumentException for an unknown name and NullPointerException for null,
     * unlike DSPropertyTypes.get(), which falls back to UNSUPPORTED.
     */
    static public DSPropertyType type(String name)
    {
        return Enum.valueOf(DSPropertyType.class, name);
    }
}
