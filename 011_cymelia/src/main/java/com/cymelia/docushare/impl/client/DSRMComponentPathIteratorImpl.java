/*
 * Hands out the elements of a list of pairs one at a time, in list order, through one iterator
 * made at construction, so it cannot be restarted.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.rm.DSRMComponentPathIterator;
import com.cymelia.docushare.rm.DSRMComponentPathPair;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Iterate thru component path pair
 * @see DSRMComponentPathPair
 */
public class DSRMComponentPathIteratorImpl implements DSRMComponentPathIterator
{
	private ArrayList pairs;
	private Iterator iter;
	
	public DSRMComponentPathIteratorImpl(ArrayList pairs)
	{
		this.pairs = pairs;
		iter = pairs.iterator();
	}

	/**
	 * @see com.cymelia.docushare.rm.DSRMComponentPathIterator#hasNext()
	 */
	@Override
	public boolean hasNext() {
		return iter.hasNext();
	}

	/**
	 * @see com.cymelia.docushare.rm.DSRMComponentPathIterator#next()
	 */
	@Override
	public DSRMComponentPathPair next() {
		// Casts each element, so a list holding any other type fails here with ClassCastException.
		return (DSRMComponentPathPair) iter.next();
	}

}
