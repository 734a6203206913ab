package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSValueItem;
import com.cymelia.docushare.DSValueIterator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Iterates over a list of values held in memory, wrapping each one in a DSValueItemImpl.
 */
public class DSValueIteratorImpl extends DSSessionObjectImpl 
							   implements DSValueIterator, Serializable {

	private ArrayList results = null;
	private Iterator iter;
	private boolean closed = false;

	public DSValueIteratorImpl(DSSessionImpl session, ArrayList results)  { 
		super(session);
		this.results=results;
		// The list is kept so that reset can start a fresh iterator over it.
		iter = results.iterator();
	}

	/**
	 * Does not check closed, so it can still report true after close.
	 */
	public boolean hasNext() throws DSException {
		return iter.hasNext();
	}

	public DSValueItem nextValueItem() throws DSException {
		// Only fetching is blocked by close; the position is kept.
		if(closed)
			throw new DSException(DSException.ITERATOR_CLOSED_OR_EMPTY, "Iterator closed");
		// Past the end, the underlying iterator throws NoSuchElementException.
		return new DSValueItemImpl(iter.next());
	}

	/** Returns the next value item in the set, and advances the
	 * iteration.  Same as <i>nextValueItem</i>.
	 * @exception DSException the iterator is closed.
	 */
	public Object next() throws DSException {
		return nextValueItem();
	}

    /** Checks to determine if the iterator is closed.
     * @return true if the iterator is closed; false otherwise.
     */
	public boolean isClosed() {
		return closed;
	}


    /** Closes the iterator.  Subsequent calls to <i>nextValueItem</i>
     * or <i>next</i> will throw an exception.
     */
	public void close() {
		// Nothing is released; the flag only blocks later fetches.
		closed = true;
	}


    /**
     * Resets the iterator to the top of the result set.
     */
	public void reset() throws DSException {
		// Does not reopen a closed iterator; the closed flag stays set.
		iter = results.iterator();

	}

}
