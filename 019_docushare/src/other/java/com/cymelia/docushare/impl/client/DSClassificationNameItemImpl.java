package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.rm.DSClassificationNameItem;

/**
 * <code>
 * DSClassificationNameItemImpl
 * </code>
 *
 * Interface DSClassificationNameIterator returns DSClassificationNameItem objects
 * which represent a single object handle (DSHandle) and the names of all the 
 * classifications on that object.
 *
 * 
 */
public class DSClassificationNameItemImpl implements DSClassificationNameItem
{

    /**
     * Held as given; the names array is shared with the caller, not copied.
     */
    private DSHandle nextHandle;    
    private String[] names;    

    /**
     * The constructor.
     */
    public DSClassificationNameItemImpl (DSHandle nextHandle, String[] names)
    {
        this.nextHandle = nextHandle;
        this.names = names;
    }

    /**
     * Return handle for the object with classifications.
     */
    public DSHandle getHandle ()
    {
        // Returns the handle exactly as passed to the constructor.
        return nextHandle;
    }

    /**
     * Return classification names for this object.
     */
    public String[] getNames ()
    {
        // Returns the same array held by this item, so changes made by the caller show through.
        return names;
    }
}
