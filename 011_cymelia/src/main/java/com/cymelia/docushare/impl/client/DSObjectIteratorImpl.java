package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;

import java.util.HashMap;
import java.util.Map;

/**
 * This is the client side implementation of the DSObjectIterator interface.
 */
public class DSObjectIteratorImpl extends DSSessionObjectImpl
	implements DSObjectIterator {

	/**
	 * null means closed. close() sets it, and after that nextObject throws, hasNext returns false
	 * and size throws.
	 */
	protected DbResultIterator dbIterator;
	// Map<DSHandle,DSHandle> which maps a virtualHandleToRealHandle
	protected Map<DSHandle,DSHandle> realMap = new HashMap<DSHandle,DSHandle>();
	
	DSObjectIteratorImpl(DSSessionImpl session, DbResultIterator dbIterator) {
		super(session);
		if (dbIterator == null)
			throw new NullPointerException();
		this.dbIterator = dbIterator;
	}
	DSObjectIteratorImpl(DSSessionImpl session, DbResultIterator dbIterator,
		Map<DSHandle,DSHandle> realMap) {
		this(session,dbIterator);
		this.realMap = realMap;
	}

	/**
     * @see com.cymelia.docushare.DSObjectIterator#hasNext()
	 */
	public boolean hasNext() throws DSException {
		if (dbIterator == null)
			return false;

		return dbIterator.hasNext();
	}

	/**
	 * Returns the current object and moves the cursor forward.
	 * 
	 * @return a DSObject
	 * @exception DSException a system-level error occurred.
     */
	public DSObject nextObject() throws DSException {
		if (dbIterator == null)
			throw new DSException(DSException.ITERATOR_CLOSED_OR_EMPTY, "Iterator closed");
		DbResultItem dbobj = dbIterator.next();
		
		// A null item marks the end of the results. The iterator is closed before throwing so the
		// database resources are released.
		if (dbobj == null) {
			close();
			throw new DSException(DSException.ITERATOR_CLOSED_OR_EMPTY,
				"No such element");
		}
		// Version and rendition proxies are detected as in DSLinkItemImpl.getLinkedObject; a
		// handle that maps to itself is returned as an ordinary object.
		DSHandle possibleProxyHandle = realMap.get(dbobj.getHandle());
		if (possibleProxyHandle != null && 
			!(dbobj.getHandle().equals(possibleProxyHandle))) {
			// need to deal with the fact that this proxy handle maps to a rendition or
			// a version
			if ((session.server.getSimpleDocClassHelper()).getRealClassName(possibleProxyHandle.getClassName()).equals("Version")) {
				return (new DSVersionImpl(session,(DSDocumentImpl)session.server.createJavaObject(session,dbobj)));
			} else {
				System.out.println("DSObjectIteratorImpl.nextObject:  I'm returning a proxy rendition with this handle: " + dbobj.getHandle());
				return (new DSRenditionImpl(session,(DSDocumentImpl)session.server.createJavaObject(session,dbobj)));
			}
		}
        return (session.server.createJavaObject(session, dbobj));
    }

	/**
	 * For compatibility with java.util.Iterator. Returns the current object and
	 * moves the cursor forward.
	 * 
	 * @return a DSObject
	 * @exception DSException
	 *                a system-level error occurred.
	 */
	public Object next() throws DSException {
		return nextObject();
	}


	/**
     * @see com.cymelia.docushare.DSObjectIterator#isClosed()
	 */
	public boolean isClosed() {
		return (dbIterator == null);
	}

	/**
	 * Unless it is already closed, closes the underlying result iterator.
     *
     * @throws DSException a system-level error occurred.
     * @see com.cymelia.docushare.DSObjectIterator#close()
	 */
	public void close() throws DSException {
		if (dbIterator == null)
			return;

		try {
			dbIterator.close();
		} finally {
			// Cleared in finally, so the iterator counts as closed even when the underlying close
			// throws; a second close is then a no-op.
			dbIterator = null;
		}
	}



	/**
     * @see com.cymelia.docushare.DSObjectIterator#size()
	 */
	public int size() throws DSException {
		if (dbIterator == null)
			throw new NullPointerException();
		return dbIterator.size();
	}

	// Call close() if the iterator was forgotten to save DB resources.
	protected void finalize() throws Throwable {
		try {
			close();
		} finally {
			super.finalize();
		}
	}

    /**
     * @see com.cymelia.docushare.DSObjectIterator#reset()
     */  
    public void reset() throws DSException {
        // Not guarded against closed: after close() this throws NullPointerException.
        dbIterator.reset();
    }
	

}
