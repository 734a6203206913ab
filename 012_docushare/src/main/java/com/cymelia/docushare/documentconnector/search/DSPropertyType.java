package com.cymelia.docushare.documentconnector.search;

/**
 * This class defines the types of property values.
 */
public enum DSPropertyType {
    
    /**
     * This Type is for Date Type Properties
     */
    DATE,
    /**
     * This Type is for String Type Properties
     */
    STRING;
}
