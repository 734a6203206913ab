/*
 * Holds one handle with its integer count; DSCountIteratorImpl builds one of these for each map
 * entry it returns.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSCountItem;
import com.cymelia.docushare.DSHandle;

public class DSCountItemImpl implements DSCountItem
{
    DSHandle handle;
    int count;

    public DSCountItemImpl (DSHandle handle, int count) {
        this.handle = handle;
        this.count = count;
    }

    // Interface DSCountItem
    public DSHandle getHandle () {
        return this.handle;
    }

    // Interface DSCountItem
    public int getCount () {
        return this.count;
    }
}
