/*
 * Collects result items in the order they are added and lets callers walk them with a cursor
 * through hasNext, next and reset. It also keeps an index from a document's handle string to every
 * added item for that handle. add always appends an item, but indexes it only when it has an
 * object ID and isDocument() is true. sortByCreateDate puts the newest items first.
 */
package com.cymelia.docushare.opencmis.fileshare;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DSResultIterator
{
    private static final Logger log = LoggerFactory
            .getLogger(DSResultIterator.class);

    private int _iterIndex;

    /**
     * Several items with the same handle string share one list, in the order they were added.
     */
    private HashMap<String, ArrayList<DSResultItem>> _documentMap = null;

    private ArrayList<DSResultItem> _results = null;

    public DSResultIterator() {
        _results = new ArrayList<DSResultItem>();
        _documentMap = new HashMap<String, ArrayList<DSResultItem>>();
        reset();
    }

    /**
     * Returns null when no document item with that handle was added. objectId and its handle must
     * be non-null.
     */
    public List<DSResultItem> find(ObjectId objectId)
    {
        return _documentMap.get(objectId.getHandle().toString());
    }

    public boolean hasDocuments()
    {
        boolean documentsFound = false;
        
        for (DSResultItem item : _results)
        {
            if (log.isDebugEnabled())
            {
                if (item.getObjectId() == null )
                    {
                    log.debug("item.getObjectId() == null" );
                    }
            }
            
            if (item.isDocument())
            {
                documentsFound = true;
                break;
            }
        }

        return documentsFound;
    }

    public boolean hasNext()
    {
        return _iterIndex < _results.size();
    }

    public DSResultItem next()
    {
        // Throws IndexOutOfBoundsException once hasNext() is false.
        return _results.get(_iterIndex++);
    }

    public void add(DSResultItem resultItem) 
    {
        _results.add(resultItem);
        
        ObjectId itemId = resultItem.getObjectId();
        if ( itemId == null )
        {
            return;
        }

        // Items are indexed only when their document flag is already set, so that flag must be
        // determined before add is called.
        if (resultItem.isDocument())
        {
            String documentHandle = itemId.getHandle().toString();
            ArrayList<DSResultItem> itemList = _documentMap.get(documentHandle);
            if (itemList == null)
            {
                itemList = new ArrayList<DSResultItem>();
                _documentMap.put(documentHandle, itemList);
            }
            itemList.add(resultItem);
        }
    }

    public void reset()
    {
        _iterIndex = 0;
    }

    public int size()
    {
        return _results.size();
    }

    /**
     * The sort does not move the cursor, so call reset() before iterating. Items without a
     * creation date sort to the end because they count as the epoch.
     */
    public void sortByCreateDate()
    {
        Collections.sort(_results,
                 Collections.reverseOrder(DSResultItem.CreateDateComparator));
    }
}
