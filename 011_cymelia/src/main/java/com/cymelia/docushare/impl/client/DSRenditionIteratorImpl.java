package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;

/**
* Iterator over a single proxy rendition.
*/
public class DSRenditionIteratorImpl extends DSSessionObjectImpl implements DSObjectIterator
{
    /**
     * Yields the one proxy rendition, then reports no more. size is always 1.
     */
    private DSRenditionImpl proxyRendition = null;
    boolean returnedIt = false, iterIsClosed= false;
    
    DSRenditionIteratorImpl(DSSessionImpl session,
            DSRenditionImpl proxyRendition) {
        super(session);
        this.proxyRendition = proxyRendition;
    }
    
    /**
     * Returns true if there is at least one more object to
     * retrieve.
     *
     * @return true if more objects can be retrieved.
     */
    public boolean hasNext() throws DSException {
        return !returnedIt;
    }
    
    /**
     * Returns the rendition on the first call, null afterwards.
     *
     * @see DSObject
     */
    public DSObject nextObject() throws DSException {
        if (returnedIt == false) {
            returnedIt = true;
            return proxyRendition;
        }
        // Later calls return null instead of throwing.
        return null;
    }
    
    public Object next() throws DSException {
        return nextObject();
    }
    
    /**
     * True if this iterator was closed explicitly.
     *
     * @return true if this iterator was closed
     */
    public boolean isClosed() {
        return iterIsClosed;
    }
    
   /**
    * Marks this iterator as closed.
    */
    
    public void close() throws DSException {
        // Closing only sets the flag; hasNext and nextObject ignore it.
        iterIsClosed = true;
    }

    public int size() throws DSException {
        return 1;
    }
    
   /**
    * Calls {@link #close} if not already called.
    *
    * @exception Throwable super might throw something
    */
    protected void finalize() throws Throwable {
        try {
            close();
        } finally {
            super.finalize();
        }
    }

    
    public void reset() throws DSException {
        // Lets the single rendition be returned again.
        returnedIt = false;
    }
}
