/*
 * Iterates the values of a map of DbResultItem records, turning each into a user identity item
 * built from its handle and six named properties. Keys are ignored, and order follows the map's
 * values iterator.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.federated.DSUserIdentityItem;
import com.cymelia.docushare.federated.DSUserIdentityIterator;

import java.util.Iterator;
import java.util.Map;

public class DSUserIdentityIteratorImpl implements DSUserIdentityIterator
{

    Map theMap;
    Iterator iter = null;

    public DSUserIdentityIteratorImpl(Map theMap)
    {
        this.theMap = theMap;
        // A null map leaves iter null, so hasNext reports false and nextItem returns null instead
        // of failing.
        if (theMap != null)
            this.iter = theMap.values().iterator();
    }

    public boolean hasNext()
    {
        if (iter == null)
            return false;
        else
            return iter.hasNext();
    }

    public DSUserIdentityItem nextItem()
    {
        if (iter == null)
            return null;
        else
        {
            // Each map value must be a DbResultItem; past the end, iter.next throws
            // NoSuchElementException.
            DbResultItem nextItem = (DbResultItem)iter.next();
            return new DSUserIdentityItemImpl(nextItem.getHandle(), (String)nextItem.getProperties().get("username"), (String)nextItem.getProperties().get("domain"), (String)nextItem.getProperties().get("email"), (String)nextItem.getProperties().get("first_name"), (String)nextItem.getProperties().get("last_name"), (String)nextItem.getProperties().get("userLevel"));
        }
    }


}
