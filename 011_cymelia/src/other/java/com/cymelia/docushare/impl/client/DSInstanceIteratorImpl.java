/*
 * Iterates the instances of a class in a given space, fetched from the remote session in chunks,
 * returning each chunk in ascending handle-index order. sort copies a chunk into a TreeMap keyed
 * by handle index, and nextObject walks its keys through it. When a chunk runs out, hasNext
 * queries again, raising the highestHandle bound by instancesChunkSize until results arrive or the
 * bound reaches classNextID - 1; filtered queries fetch no further chunks.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.db.DbInstancesIterator;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

public class DSInstanceIteratorImpl extends DSObjectIteratorImpl {
	/**
	 * sizeIsKnown and size cache the first result of size(); neither reset nor a new chunk clears
	 * them.
	 */
	private boolean sizeIsKnown = false;
	private int size = 0;
	/**
	 * Latched once no further chunk can be fetched; only reset clears it.
	 */
	private boolean reallyAtEnd = false;
	private String space = null;
	/**
	 * Current chunk keyed by handle index; if two items share an index, the one put last is kept.
	 */
	private TreeMap<Long, DbResultItem> sortList;
	private Iterator<Long> it;

	DSInstanceIteratorImpl(DSSessionImpl session, String space,
			com.cymelia.docushare.db.DbInstancesIterator dbIterator) {
		super(session, dbIterator);
		this.space = space;
		// sort drains dbIterator into sortList here, so the DbInstancesIterator's results are
		// consumed at construction, while its query fields remain readable for later chunk
		// requests.
		sort(dbIterator);
	}

	@Override
	public boolean hasNext() throws DSException {
		if (dbIterator == null) {
			// A null dbIterator counts as closed and throws rather than returning false.
			throw new DSException(13, "Iterator closed");
		}
		if (reallyAtEnd)
			return false;
		if (dbIterator == null)
			return false;

		// Items left in the current sorted chunk are served before any new query.
		if (it.hasNext())
			return true;

		DbInstancesIterator iterResults = (DbInstancesIterator) dbIterator;
		DbResultIterator nextResults = null;
		if (iterResults.filterPropname != null
				&& iterResults.filterPropname.length() > 0) {
			reallyAtEnd = true; // we've already returned all matching objects
								// (not 100% sure)
			return false;
		}
		// A highestHandle of Integer.MAX_VALUE means no bounded chunk remains to ask for.
		if (iterResults.highestHandle == Integer.MAX_VALUE) {
			reallyAtEnd = true;
			return false;
		}

		while (true) {
			try {
				// Requests the chunk up to highestHandle with the same class, space, select list,
				// permissions and filter as the current results.
				nextResults = session.getbsession().instances(
						iterResults.classname, space, iterResults.selectList,
						iterResults.permissions, iterResults.filterPropname,
						iterResults.filterValues, 0, iterResults.highestHandle);
			} catch (RemoteException e) {
				throw new DSException(28, e);
			}

			if (nextResults.hasNext()) {
				dbIterator = nextResults;
				sort(dbIterator);
				return true;
			}

			// Example: with classNextID 500 and highestHandle 499, an empty chunk ends iteration;
			// at 400 with chunk size 50, the bound grows to 450 and the query repeats.
			if (iterResults.highestHandle >= iterResults.classNextID - 1) {
				reallyAtEnd = true;
				return false;
			}

			// Updates the field on the current DbInstancesIterator, so the raised bound is used by
			// the next query in this loop.
			iterResults.highestHandle += (long) iterResults.instancesChunkSize;
		}
	}

	@Override
	public int size() throws DSException {
		if (dbIterator == null) {
			return 0;
		}
		if (sizeIsKnown)
			return size;

		DbInstancesIterator iterResults = (DbInstancesIterator) dbIterator;
		// Without a filter, the count is the server's instance count for the class; with a filter,
		// it is the size of the current results.
		if (iterResults.filterPropname == null) {
			try {
				size = session.getbsession().getInstanceCount(
						iterResults.classname, true, true);
			} catch (RemoteException e) {
				throw new DSException(28, e);
			}
			sizeIsKnown = true;
			return size;
		} else {
			size = iterResults.size();
			sizeIsKnown = true;
			return size;
		}
	}

	@Override
	public void reset() throws DSException {
		if (dbIterator == null)
			return;

		DbInstancesIterator iterResults = (DbInstancesIterator) dbIterator;

		try {
			// Starts over with highestHandle 0 and the same query parameters; the cached size is
			// kept.
			dbIterator = session.getbsession().instances(iterResults.classname,
					space, iterResults.selectList, iterResults.permissions,
					iterResults.filterPropname, iterResults.filterValues, 0, 0);
		} catch (RemoteException e) {
			throw new DSException(28, e);
		}
		sort(dbIterator);
		reallyAtEnd = false;
	}

	private void sort(DbResultIterator dbIterator) {
	    DbResultItem dbobj;

	    try{
	        // Calls size() first, which fills the size cache the first time it runs; a DSException
	        // from it or from reading is rethrown as IllegalStateException.
	        this.size();
	        if (dbIterator == null )  
	            return;
	        sortList = new TreeMap<Long, DbResultItem>();
	        while (dbIterator.hasNext()) {
	       
	            dbobj = (DbResultItem) dbIterator.next();
	            // Null results are skipped rather than stored.
	            if (dbobj == null) {
	                continue;
	            }     
	            // Keying by getIndex() orders items by ascending handle index, whatever order the
	            // server returned.
	            sortList.put(dbobj.getHandle().getIndex(), dbobj);
	        }
	        
	        Set<Long> keys = sortList.keySet();
	 
	        // The key iterator always starts at the smallest index of the new chunk.
	        it = keys.iterator();
	    } catch(DSException de) {
	        // Errors are rethrown unchecked, since this method declares no exceptions.
	        throw new IllegalStateException(de);
	    }
	}

	/**
	 * Returns the next object in handle index order. An object whose handle is
	 * mapped to a different proxy handle is returned as a version or a
	 * rendition, depending on the proxy's class.
	 */
	@Override
	public DSObject nextObject() throws DSException {
		if (it == null)
			throw new DSException(13, "Iterator closed");

		// The key iterator throws NoSuchElementException once the chunk is used up, so callers
		// should check hasNext first.
		Long handleIndex = (Long) it.next();
		// need to get the matched object , with handle index
		DbResultItem dbobj = sortList.get(handleIndex);
		if (dbobj == null) {
			// Closes the iterator, then throws.
			close();

			throw new DSException(13, "No such element");
		}

		DSHandle possibleProxyHandle = realMap.get(dbobj.getHandle());
		if (possibleProxyHandle != null
				&& !dbobj.getHandle().equals(possibleProxyHandle)) {
			// The proxy's class name is resolved through getRealClassName before the comparison
			// with "Version"; any other real class yields a DSRenditionImpl wrapping the created
			// document.
			if (session.server.getSimpleDocClassHelper()
					.getRealClassName(possibleProxyHandle.getClassName())
					.equals("Version")) {
				return new DSVersionImpl(session, (DSDocumentImpl) session.server
						.createJavaObject(session, dbobj));
			} else
				return new DSRenditionImpl(session, (DSDocumentImpl) session.server
						.createJavaObject(session, dbobj));
		} else {
			// When there is no mapping, or the handle maps to itself, the plain object from the
			// server's factory is returned.
			return session.server.createJavaObject(session, dbobj);
		}
	}

}
