package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.query.DSQuery;

public class DSFederationPooledThread extends Thread {
	// to ask this thread to do work, call the method "startSearch"
	private String command = null;

	// guard variable for isDone()
	private volatile boolean i_am_done = false;
	
	// everything that "startSearch" needs
	private DSSession s = null;
	private DSServerID targetServerID = null;
	private DSQuery q = null;
	int offset;
	int numberOfResults;

	// how to remember what it returned, or the exception if one was thrown
	private Object myResults = null;
	private volatile DSException theException = null;

	public DSFederationPooledThread() {
		super();
		// do nothing
	}

	/**
	 * start() is called at the end, so a thread object can run only one search; a second call
	 * throws IllegalThreadStateException.
	 */
	public void startSearch (DSQuery query, int startAt, int maxResults, DSSession session) throws DSException {
		i_am_done = false;
		command = "SEARCH";
		q = query;
		offset = startAt;
		numberOfResults = maxResults;
		s = session;
		// The target server ID is fixed when the search starts, so callers can match results to
		// servers even after a failure.
		targetServerID = session.getServer().getID();

		this.start();
	}

	// isDone()
	public boolean isDone() {
		return i_am_done;
	}

	// return value
	public DSResultIterator searchIterator() {
		return (DSResultIterator)myResults;
	}

	// exception value
	public DSException getException() {
		return theException;
	}

	public DSServerID getTargetServerID() {
		return targetServerID;
	}

	@Override
	public void run() {
		// i_am_done is set only on success, so after an exception isDone stays false and callers
		// must check getException.
		try {
			if (command.equals("SEARCH")) {
				myResults = s.search(q, offset, numberOfResults);
				i_am_done = true;
			}
		} catch (DSException e) {
			theException = e;
		} catch (Exception e) {
			// Any other exception is wrapped so callers only ever see a DSException.
			theException = new DSException(DSException.UNKNOWN,e);
		}
	}
}
