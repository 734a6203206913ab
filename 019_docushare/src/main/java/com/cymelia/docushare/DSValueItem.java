package com.cymelia.docushare;

/**
 * A single value returned by the server, such as one distinct property value.
 */
public interface DSValueItem {

    /**
     * The value as the server returned it, with no conversion.
     */
    public Object getValue();
}
