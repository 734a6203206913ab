/*
 * Walks the handles of a destination tree that the session hands over in chunks, pulling the next
 * chunk from the session whenever the current one runs out. The chunk data and its iterator are
 * swapped together inside hasNext, so callers should call hasNext before each next. close and
 * finalize share a flag so the server-side cleanup runs once.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSCachedTreeIterator;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.db.DbCachedTreeData;

import java.util.Iterator;

public class DSCachedTreeIteratorImpl implements DSCachedTreeIterator
{
    private DSSessionImpl dssession = null;
    private DbCachedTreeData treeData = null;
    private boolean cleanedUp = false;
    
    private Iterator iterator = null;
    
    public DSCachedTreeIteratorImpl(DSSessionImpl dssession,
            						DbCachedTreeData treeData)
    {
        this.dssession = dssession;
        this.treeData = treeData;
        iterator = treeData.handles.iterator();
    }
    
    public boolean hasNext()
    {
        try
        {
            if (iterator.hasNext())
                return true;
            else if (treeData.noMore)
            {
            	// one more call to the server once all chunks have been read.
                dssession.getDestinationTreeCachedNextChunk(treeData);
                return false;
            }
            else
            {
                // A newly fetched chunk with no handles ends iteration at once, even when noMore
                // is still false.
                treeData = dssession.getDestinationTreeCachedNextChunk(treeData);
                iterator = treeData.handles.iterator();
                    
                if (iterator.hasNext())
                    return true;
                else
                    return false;
            }
        }
        catch (DSException e)
        {
			// hasNext cannot throw DSException, so a server error simply ends iteration.
			return false;
		}
    }
    
    public DSHandle next()
    {
    	return (DSHandle)iterator.next();
    }
    
    /**
     * This operation is disallowed.
     */
    public void remove() throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException();
    }
    
    public void close() throws DSException
    {
    	// A null tableName skips the server call, but the iterator is still marked cleaned up.
    	if (!cleanedUp && (treeData.tableName != null))
    	{
    		dssession.cleanupCachedTree(treeData);
    	}
    	cleanedUp = true;
    }

    
    public void finalize()
    {
    	try
        {
	    	if (!cleanedUp && (treeData.tableName != null))
	    	{
	    		dssession.cleanupCachedTree(treeData);
	    	}
	    	cleanedUp = true;
    	}
    	catch (DSException e)
        {
		}
    }
}
