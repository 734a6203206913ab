package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.rm.DSClassificationNameItem;
import com.cymelia.docushare.rm.DSClassificationNameIterator;

import java.util.Iterator;
import java.util.Map;

/**
 * <code>
 * DSClassificationNameIteratorImpl
 * </code>
 *
 * Interface DSClassificationNameIterator returns DSClassificationNameItem objects
 * which represent a single object handle (DSHandle) and the names of all the 
 * classifications on that object.
 *
 * 
 */
public class DSClassificationNameIteratorImpl implements DSClassificationNameIterator
{

    /**
     * Keys are DSHandle and values are String arrays. Iteration order follows the map's key set.
     */
    private Map namePairs; 
    private Iterator iter;

    /**
     * The constructor.
     * 
     * @param namePairsParam Map of name pairs, with DSHandle as key and
     * array of names as value.
     */
    public DSClassificationNameIteratorImpl (Map namePairsParam)
    {
        namePairs = namePairsParam;
        // The key iterator is taken once here, so changing the map afterwards may make later calls
        // fail.
        iter = namePairs.keySet().iterator();
    }

    /**
     * Return true if more elements exist.
     */
    public boolean hasNext ()
    {
        return iter.hasNext();
    }

    /**
     * Return the next element name pair.
     */
    public DSClassificationNameItem next ()
    {
        // Throws NoSuchElementException when exhausted; call hasNext first.
        DSHandle nextHandle = (DSHandle)iter.next();
        return new DSClassificationNameItemImpl(
                nextHandle,
                (String [])namePairs.get(nextHandle));
    }
}
