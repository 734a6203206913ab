package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.DSSearchResultSet;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.db.DbSearchResultSet;

import java.rmi.RemoteException;

/**
 * An implementation of DSSearchResultSet.
 * 
 */
public class DSSearchResultSetImpl implements DSSearchResultSet {

	private DbSearchResultSet bset;
	private DSSessionImpl session;

	/**
	 * Wraps a backend search result set for the given session.
	 */
	DSSearchResultSetImpl(DSSessionImpl session, DbSearchResultSet bset) {
		// A null bset represents a closed or empty result set. Every accessor below treats null as
		// zero results.
		this.session = session;
		this.bset = bset;
	}

	public DSResultIterator iterator() throws DSException {
		// The session check comes first, so a closed session fails even when bset is null.
		if (session.isClosed()) {
			throw new DSException("session is closed.  Cannot proceed");
		}
		try {
			DbResultIterator ri;
			if (bset == null) {
				ri = null;
			} else {
				ri = session.getbsession().searchIterator(bset.key);
			}
			// When bset is null, a null backend iterator is passed on, giving an iterator over no
			// results.
			return new DSResultIteratorImpl(session, ri, indexingInProgress());
		} catch (RemoteException e) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
		}
	}

	public DSResultIterator iterator(int offset, int size) throws DSException {
		if (session.isClosed()) {
			throw new DSException("session is closed.  Cannot proceed");
		}
		int count;
		if (bset == null) {
			count = 0;
		} else {
			count = bset.count;
		}
		// Negative values are rejected even when bset is null. The count computed above is not
		// used in this check.
		if (offset < 0 || size < 0) {
			throw new IllegalArgumentException("illegal offset or size parameters");
		}
		try {
			DbResultIterator ri;
			if (bset == null) {
				ri = null;
			} else {
				ri = session.getbsession().searchIterator(bset.key, offset, size);
			}
			return new DSResultIteratorImpl(session, ri, indexingInProgress());
		} catch (RemoteException e) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
		}
	}

	/**
	 * @return key for backend search result set
	 */
	public int getKey() {
		// 0 stands for "no backend result set"; callers cannot tell it apart from a real key of 0.
		if (bset == null) {
			return 0;
		} else {
			return bset.key;
		}
	}

	public boolean indexingInProgress() throws DSException {
		if (bset == null) {
			return false;
		} else {
			return bset.indexingInProgress;
		}
	}

	public int getTotalCount() {
		if (bset == null) {
			return 0;
		} else {
			return bset.totalCount;
		}
	}

	/**
	 * @see com.cymelia.docushare.DSSearchResultSet#getUnconstrainedTotal()
	 */
	public long getUnconstrainedTotal() {
		if (bset == null) {
			return 0;
		}
		return bset.totalHits;
	}

	public boolean isClosed() {
		// whether DbSearchResultSet exists or not is whether this DSSearchResultSet is closed.
		return bset == null;		
	}

	/**
	 * Closing an already empty set is a no-op, but it still requires an open session. bset is
	 * set to null here, so isClosed returns true after close.
	 */
	public void close() throws DSException {
		if (session.isClosed()) {
			throw new DSException("session is closed.  Cannot proceed");
		}
		if (bset == null) {
			return;
		}
		try {
			session.getbsession().closeSearchIterator(bset.key);
			bset = null;
		} catch (RemoteException e) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
		}
	}
}
