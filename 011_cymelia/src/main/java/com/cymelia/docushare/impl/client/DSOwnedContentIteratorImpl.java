package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSOwnedContentIterator;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.object.DSOwnedContentItem;
import com.cymelia.docushare.object.DSUser;

/**
 * This is the client side implementation of the DSOwnedContentIterator interface.
 */
public class DSOwnedContentIteratorImpl extends DSSessionObjectImpl
	implements DSOwnedContentIterator {

	protected DbResultIterator dbIterator;

	public DSOwnedContentIteratorImpl(DSSessionImpl session, DbResultIterator dbIterator) {
		super(session);
		if (dbIterator == null)
			throw new NullPointerException();
		this.dbIterator = dbIterator;
	}

    /**
     * @see com.cymelia.docushare.DSOwnedContentIterator#hasNext()
	 */
	public boolean hasNext() throws DSException {
		if (dbIterator == null)
			return false;

		return dbIterator.hasNext();
	}

	/**
	 * Returns the current content item and moves the cursor forward.
	 * 
	 * @return a DSOwnedContentItem
	 * @exception DSException a system-level error occurred.
     */
	public DSOwnedContentItem nextContentItem() throws DSException {
		if (dbIterator == null)
			throw new DSException(DSException.ITERATOR_CLOSED_OR_EMPTY, "Iterator closed");
		// A null item means no more results; the iterator is closed before the error is raised.
		DbResultItem dbobj = dbIterator.next();
		
		if (dbobj == null) {
			close();
			throw new DSException(DSException.ITERATOR_CLOSED_OR_EMPTY,
				"No such element");
		}

        // The result row supplies both the user object and the three counts, so one row makes one
        // item.
        DSUser dsUser = (DSUser) session.server.createJavaObject(session, dbobj); 
        return new DSOwnedContentItemImpl(dbobj.getFileCount(), dbobj.getByteCount(), dbobj.getDocCount(), dsUser);
    }

	/**
	 * For compatibility with java.util.Iterator. Returns the current content item and
	 * moves the cursor forward.
	 * 
	 * @return a DSOwnedContentItem
	 * @exception DSException
	 *                a system-level error occurred.
	 */
	public Object next() throws DSException {
		return nextContentItem();
	}


	/**
     * @see com.cymelia.docushare.DSOwnedContentIterator#isClosed()
	 */
	public boolean isClosed() {
		return (dbIterator == null);
	}

	/**
	 * Unless it is already closed, closes the underlying result iterator.
     *
     * @throws DSException a system-level error occurred.
     * @see com.cymelia.docushare.DSOwnedContentIterator#close()
	 */
	public void close() throws DSException {
		if (dbIterator == null)
			return;

		try {
			dbIterator.close();
		} finally {
			// Nulled in finally, so a failed underlying close still leaves this iterator closed.
			dbIterator = null;
		}
	}



	/**
     * @see com.cymelia.docushare.DSOwnedContentIterator#size()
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
     * @see com.cymelia.docushare.DSOwnedContentIterator#reset()
     */  
    public void reset() throws DSException {
        // Throws NullPointerException once closed, unlike hasNext, which returns false.
        dbIterator.reset();
    }
	

}
