/*
 * Hands out the elements of a given list of component/path pairs one at a time, in list order,
 * through a single pass.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.rm.DSRMComponentPathIterator;
import com.cymelia.docushare.rm.DSRMComponentPathPair;

import java.util.ArrayList;
import java.util.Iterator;

public class DSRMComponentPathIteratorImpl implements DSRMComponentPathIterator
	{
	private ArrayList pairs;

	private Iterator iter;

	public DSRMComponentPathIteratorImpl(ArrayList pairs)
		{
		this.pairs = pairs;

		// The iterator is made once here, so the walk cannot be restarted, and changing the list
		// afterwards makes the next call throw ConcurrentModificationException.
		iter = pairs.iterator();
		}

	public boolean hasNext()
		{
		return iter.hasNext();
		}

	public DSRMComponentPathPair next()
		{
		return (DSRMComponentPathPair) iter.next();
		}
	}
