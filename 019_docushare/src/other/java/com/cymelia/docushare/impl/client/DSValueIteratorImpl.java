package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSValueItem;
import com.cymelia.docushare.DSValueIterator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * DSValueIteratorImpl is a concrete implementation of the DSValueIterator interface
 * 
 * @see DSValueIterator
 */

public class DSValueIteratorImpl extends DSSessionObjectImpl implements DSValueIterator, Serializable {
	
	//-----------------------------------------
	// Data members
	//-----------------------------------------
	private ArrayList results = null;
	/**
	 * Cursor over results; replaced by reset, so it always walks the list given at construction.
	 */
	private Iterator       iter;
	private boolean        closed = false;

	//-----------------------------------------
	// Construction
	//-----------------------------------------
	public DSValueIteratorImpl(DSSessionImpl session, ArrayList results) {
		super(session);
		this.results = results;
		this.iter = results.iterator();
	}
	
	//-----------------------------------------
	// DSValueIterator methods
	//-----------------------------------------

	/**
	 * Determine whether there are more DSValueItems available in the result list.
	 * @return true if there are more; nextValueItem() can be called to get the next item.
	 * @see #nextValueItem()
	 */
	public boolean hasNext() throws DSException {
		return iter.hasNext();
	}
	
	/**
	 * Returns the DSValueItem at the current position of the iterator.  This should be
	 * called repeatedly in order to retrieve the all the DSValueItems in the iterator.
	 *
	 * @return The DSValueItem
	 */
	public DSValueItem nextValueItem() throws DSException {
		// Only nextValueItem checks closed; hasNext and reset keep working after close.
		if(closed)
			throw new DSException(13, "Iterator closed");
		// Each call wraps the next element in a new item, and past the end throws
		// NoSuchElementException rather than DSException.
		return new DSValueItemImpl(iter.next());
	}
	
	/**
	 * Returns the next item as an object for the DSValueIteratorImpl. 
	 * @return The next item in the iterator.
	 * @see #nextValueItem() for how this is obtained.
	 */
	public Object next() throws DSException {
		return nextValueItem();
	}
	/**
	 * The <code>isClosed</code> method determines if close() has been called on
	 * an iterator.
	 *
	 * @return True if the iterator was closed, false if it is still open.
	 */
	public boolean isClosed() {
		return closed;
	}
	
	/**
	 * The <code>close</code> method marks an iterator as closed.
	 *
	 * After this method is called nextValueItem() throws a DSException.
	 */
	public void close() {
		closed = true;
	}
	
	/**
	 * Resets the iterator to the start of the list.
	 */
	public void reset() throws DSException  {
		// Reset does not reopen a closed iterator; closed stays true.
		iter = results.iterator();
	}
	
	
}
