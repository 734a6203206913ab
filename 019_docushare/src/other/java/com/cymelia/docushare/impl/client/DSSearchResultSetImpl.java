/*
 * Client handle for a server-side search result identified by bset.key. Iterators and close go
 * through the session's back-end session, and each refuses to run once the session is closed. A
 * null bset marks the result set closed, and the getters then fall back to 0 or false.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.DSSearchResultSet;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.db.DbSearchResultSet;

import java.rmi.RemoteException;

public class DSSearchResultSetImpl implements DSSearchResultSet {

	private DbSearchResultSet bset;
	private DSSessionImpl session;

	DSSearchResultSetImpl(DSSessionImpl session, DbSearchResultSet bset) {
		this.session = session;
		this.bset = bset;
	}

	public DSResultIterator iterator() throws DSException {
		if(session.isClosed()) {
			throw new DSException("session is closed.  Cannot proceed");
		}
		try {
			// When already closed, a null back-end iterator is handed to DSResultIteratorImpl
			// instead of an exception being thrown.
			DbResultIterator ri = (bset == null) ? null
					: session.getbsession().searchIterator(bset.key);
			return new DSResultIteratorImpl(session, ri, indexingInProgress());
		} catch (RemoteException e) {
			// Remote failures are wrapped as DSException code 28.
			throw new DSException(28, e);
		}
	}

	public DSResultIterator iterator(int offset, int size) throws DSException {
		if(session.isClosed()) {
			throw new DSException("session is closed.  Cannot proceed");
		}
		int count = (bset == null) ? 0 : bset.count;
		// Negative values are rejected only after the session check, so a closed session reports
		// its own error first.
		if ((offset < 0) || (size < 0)) {
			throw new IllegalArgumentException("illegal offset or size " +
					"parameters");
		}

		try {
			DbResultIterator ri = (bset == null) ? null
					: session.getbsession().searchIterator(bset.key, offset,
							size);
			return new DSResultIteratorImpl(session, ri, indexingInProgress());
		} catch (RemoteException e) {
			throw new DSException(28, e);
		}
	}

	public int getKey() {
		return (bset == null) ? 0 : bset.key;
	}

	public boolean indexingInProgress() throws DSException {
		return (bset == null) ? false : bset.indexingInProgress;
	}

	public int getTotalCount() {
		return (bset == null) ? 0 : bset.totalCount;
	}

	public boolean isClosed() {
		return (bset == null);
	}

	/**
	 * Closing an already closed result set returns quietly, but a closed session still throws.
	 * bset is cleared here, so isClosed returns true after close.
	 */
	public void close() throws DSException {
		if(session.isClosed()) {
			throw new DSException("session is closed.  Cannot proceed");
		}
		if (bset == null) {
			return;
		}
		try {
			// bset is cleared only after the remote close returns, so after a RemoteException the
			// set stays open and close can be called again.
			session.getbsession().closeSearchIterator(bset.key);
			bset = null;
		} catch (RemoteException e) {
			throw new DSException(28, e);
		}
	}
}
