package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.db.DbInstancesIterator;
import com.cymelia.docushare.db.DbResultIterator;

import java.rmi.RemoteException;

// Iterates over all instances of a class, fetching further chunks from the
// server as earlier ones run out.
public class DSInstanceIteratorImpl
	extends DSObjectIteratorImpl
{
	// size of iterator is actual number of Java objects it can produce
	// (which may be less than or equal to the number of database rows it
	// currently contains.)
	private boolean sizeIsKnown = false;
	/**
	 * Cached once computed and never cleared by reset().
	 */
	private int size = 0;
	
	// set once the server has no more rows for this iterator; a filtered
	// iterator stops after its first result set.
	private boolean reallyAtEnd = false;
	
	DSInstanceIteratorImpl(DSSessionImpl session, DbInstancesIterator dbIterator)
	{
		super(session,dbIterator);
	}
	
	public boolean hasNext()
		throws DSException
	{
		// A null dbIterator means closed, so the later null check never triggers.
		if (dbIterator == null) {
			throw new DSException(13, "Iterator closed");
		}

		if (reallyAtEnd) {
			return false;
		}

		if (dbIterator == null) {
			return false;
		}
		
		// Current chunk first; the server is queried only when it runs out.
		if (super.hasNext()) {
			return true;
		} else {
			// check whether the server has more rows
			
			DbInstancesIterator iterResults = (DbInstancesIterator)dbIterator;
			DbResultIterator nextResults = null;
			
			// there is a filter
			if (iterResults.filterPropname != null &&
				iterResults.filterPropname.length() > 0) {
				// Filtered results are not fetched in chunks; one result set is all there is.
				reallyAtEnd = true;
				return false;
			}
			
			// really hit the server
			// we exit this loop when there is at least 1 row OR we know for
			// sure that the server really is at the end of the set.
			while (true) {
				try {				
					nextResults = session.getbsession().instances(
						iterResults.classname, iterResults.selectList,
						iterResults.permissions, iterResults.filterPropname,
						iterResults.filterValue, 0/*skip*/, iterResults.highestHandle);
				} catch (RemoteException ex) {
					throw new DSException(28, ex);
				}
				// Empty chunks are skipped, so true is returned only when a row can actually be
				// read.
				if (nextResults.hasNext()) {
					// use these and return true
					dbIterator = nextResults;
					return true;
				} else {
					// if the result is empty and the query window is already
					// at the end (highestHandle>=classNextID), stop here
					// rather than loop forever
					if (iterResults.highestHandle >= 
													iterResults.classNextID-1) {
						//it is really at the end
						reallyAtEnd = true;
						return false;
					}
					
					// no data in this chunk, so advance to the next chunk
					iterResults.highestHandle +=
						iterResults.instancesChunkSize;
				}
			}
		}
	}

	public int size()
		throws DSException
	{
		if (dbIterator == null) return 0;
		if (sizeIsKnown) return size;
		
		// no filter: ask the server for the instance count
		DbInstancesIterator iterResults = (DbInstancesIterator)dbIterator;
		// An empty filter name counts as a filter here but not in hasNext, which also checks
		// length.
		if (iterResults.filterPropname == null) {
			try {
				size = session.getbsession().getInstanceCount(
					iterResults.classname, true, true);
			} catch (RemoteException ex) {
				throw new DSException(28, ex);
			}
			sizeIsKnown = true;
			return size;
		}

		// with a filter, use the size of the current result set
		size = dbIterator.size();
		sizeIsKnown = true;
		return size; 
    }

	// refetches the first chunk from the server.
	public void reset()
		throws DSException
	{
		if (dbIterator == null) return;
		DbInstancesIterator iterResults = (DbInstancesIterator)dbIterator;
		try {
			// Starts again from handle 0; the cached size is kept.
			dbIterator = session.getbsession().instances(
				iterResults.classname, iterResults.selectList,
				iterResults.permissions, iterResults.filterPropname,
				iterResults.filterValue, 0/*skip*/, 0L);
		} catch (RemoteException ex) {
			throw new DSException(28, ex);
		}
		reallyAtEnd = false;
	}
}
