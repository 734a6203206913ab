/*
 * Yields one proxy version exactly once, then reports no more elements until reset. size is always
 * 1, and close only records a flag that hasNext and nextObject never check.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;

public class DSVersionIteratorImpl extends DSSessionObjectImpl
    implements DSObjectIterator {


    private DSVersionImpl proxyVersion = null;
    /**
     * True once the single object has been handed out; reset sets it back to false.
     */
    boolean returnedIt = false;

    boolean iterIsClosed = false;

    DSVersionIteratorImpl(DSSessionImpl session,
                          DSVersionImpl proxyVersion) 
    {
        super(session);

        this.proxyVersion = proxyVersion;
    }

    public boolean hasNext() throws DSException 
    {
        return !returnedIt;
    }

    public DSObject nextObject() throws DSException {
        if (!returnedIt) {
            returnedIt = true;
            return proxyVersion;
        } else {
            // Later calls get null instead of an exception.
            return null;
        }
    }

    public Object next() throws DSException {
        return nextObject();
    }

    public boolean isClosed() 
    {
        return iterIsClosed;
    }

    public void close()
        throws DSException
    {
        iterIsClosed = true;
    }

    public int size() throws DSException 
    {
        return 1;
    }

    /**
      Clean up.
    */
    protected void finalize()
                throws Throwable 
    {
        try 
        {
            // When the object is collected, it is marked closed before the superclass finalizer
            // runs.
            close();
        } finally 
        {
            super.finalize();
        }
    }

    public void reset()
        throws DSException
    {
        returnedIt = false;
    }
}
