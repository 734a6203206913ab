package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSValueItem;

import java.io.Serializable;

/**
 * DSValueItemImpl is the implementation class for the DSValueItem interface.
 *
 *
 * @see DSValueItem
 */
public class DSValueItemImpl implements DSValueItem, Serializable {
    /**
     * Holds whatever the iterator produced, including null; it is never copied.
     */
    Object value = null;
    
    //-----------------------------------------
    // Construction/initialization
    //-----------------------------------------
    
    public DSValueItemImpl(Object value) {
        this.value = value;
    }
    

    //-----------------------------------------
    // DSValueItem methods
    //-----------------------------------------

    /**
     * Return the value for this item.
     *
     * @return The value for this item.
     */
    public Object getValue() {
        return value;
    }
}
