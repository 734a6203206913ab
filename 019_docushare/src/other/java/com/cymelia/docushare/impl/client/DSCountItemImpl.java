package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSCountItem;
import com.cymelia.docushare.DSHandle;

/**
 * <code>
 * DSCountItemImpl
 * </code>
 *
 * Interface DSCountIterator returns DSCountItem objects which represent a 
 * single object or document handle (DSHandle) and a count of the number of 
 * links to that object.
 *
 * <p/>DSCountItemImpl implements the DSCountItem.
 *
 * 
 */
public class DSCountItemImpl implements DSCountItem
{

    /**
     * The object or document handle that this link count refers to.
     */
    DSHandle handle;
    /**
     * The number of links, stored as given with no range check.
     */
    int count;

    /**
     * The constructor.
     */
    public DSCountItemImpl (DSHandle handle, int count)
    {
        this.handle = handle;
        this.count = count;
    }

    /**
     * Return handle for this link count item.
     */
    public DSHandle getHandle ()
    {
        return handle;
    }

    /**
     * Return count of links for this link count item.
     */
    public int getCount ()
    {
        return count;
    }

}
