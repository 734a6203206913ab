package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.federated.DSBackgroundMonitor;
import com.cymelia.docushare.federated.DSMSearchMonitor;
import com.cymelia.docushare.federated.DSMSession;
import com.cymelia.docushare.query.DSFederationScope;
import com.cymelia.docushare.query.DSQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Runs the federated search on its own thread. Each target server ends up with either a result
 * iterator in allResults or an exception in exceptions, and progress is measured by those two maps
 * together.
 */
public class DSBackgroundMonitorImpl extends Thread implements
		DSBackgroundMonitor, DSMSearchMonitor {

	private String command;
	private DSServerID[] targetIDs;
	private DSMSession msession;
	private DSQuery q = null;
	int offset;
	int numberOfResults;
	private Map allResults = new HashMap();
	Map exceptions = new HashMap();
	boolean isCanceled = false;

	private static DSFederationThreadPool threadPool = new DSFederationThreadPool(
			10);

	public DSBackgroundMonitorImpl(DSQuery q, int offset, int numberOfResults,
			DSMSession msession) throws DSException {
		command = "SEARCH";
		this.q = q;
		this.offset = offset;
		this.numberOfResults = numberOfResults;
		this.msession = msession;
		// When the query's federation scope is missing or empty, the search falls back to the
		// single server behind the local session.
		DSFederationScope fs = q.getFederationScope();
		// If no federation scope is set on the query, we search the current
		// server by default.
		if (fs != null && fs.getServerIDs() != null
				&& fs.getServerIDs().length != 0)
			targetIDs = fs.getServerIDs();
		else
			targetIDs = new DSServerID[] { msession.getLocalSession()
					.getServer().getID() };
	}

	public DSServerID[] getServerIDs() {
		return targetIDs;
	}

	public boolean inProgress() {
		// The search is still in progress until every target has a result or an exception. For
		// example, with 3 targets, 2 results and 1 exception, the sum is 3 and this returns false.
		return ((allResults.size() + exceptions.size()) < targetIDs.length);
	}

	// This is not implemented yet
	public void cancel(DSServerID targetDocuShare) {
	}

	public void cancel() {
		// This only sets a flag. The dispatch loop in searchBackground checks it, so targets not
		// yet started are skipped, but searches already running are not interrupted.
		isCanceled = true;
	}

	public int getExceptionCount() {
		return exceptions.size();
	}

	public DSException getException(DSServerID targetDocuShare) {
		return (DSException) exceptions.get(targetDocuShare);
	}

	public DSException[] getExceptions() {
		return (DSException[]) exceptions.values().toArray(
				new DSException[exceptions.size()]);
	}

	public void run() {
		if (command.equals("SEARCH"))
			searchBackground();
	}

	/**
	 * Dispatches one search per target to a pooled thread, then polls the threads until all of
	 * them finish.
	 */
	private void searchBackground() {
		ArrayList threads = new ArrayList();
		DSFederationPooledThread t;
		DSSession dssession;
		int x = 0;
		while (x < targetIDs.length && isCanceled == false) {
			// The pool is static and holds 10 threads, so it is shared by every monitor. When
			// getThread returns null, this target is searched synchronously on the current thread
			// instead.
			try {
				dssession = msession.getSession(targetIDs[x]);
				t = threadPool.getThread();
				if (t != null) {
					threads.add(t);
					t.startSearch(q, offset, numberOfResults, dssession);
				} else {
					// A synchronous search runs dssession.search(q) without passing offset or
					// numberOfResults, unlike the pooled path.
					allResults.put(targetIDs[x], dssession.search(q)
							.iterator());
				}
			}
			catch (DSException dse) {
				exceptions.put(targetIDs[x], dse);
			} catch (Exception e) {
				// Any non-DocuShare failure is wrapped so that every entry in exceptions is a
				// DSException, which getExceptions relies on when it casts.
				exceptions.put(targetIDs[x], new DSException(
						DSException.UNKNOWN, e));
			}
			x++;
		}
		// Check on each of the running searches every 50ms until they
		// are all complete.
		while (threads.size() > 0) {
			Iterator iter = threads.iterator();
			while (iter.hasNext()) {
				DSFederationPooledThread nextThread = (DSFederationPooledThread) iter
						.next();
				// A finished thread can record a result, an exception, or both. It is then
				// returned to the pool and dropped from the list so it is not read twice.
				if (nextThread.isDone()) {
					DSResultIterator searchIterator = nextThread
							.searchIterator();
					if (searchIterator != null)
						allResults.put(nextThread.getTargetServerID(),
								searchIterator);
					DSException exception = nextThread.getException();
					if (exception != null)
						exceptions.put(nextThread.getTargetServerID(),
								exception);
					threadPool.releaseThread(nextThread);
					iter.remove();
				}
			}
			try {
				// Polls every 50 ms. An interrupt is swallowed, so the loop keeps going until the
				// threads are done.
				Thread.currentThread().sleep(50);
			} catch (InterruptedException ie) {
			}
		}
	}

	public DSResultIterator searchIterator(DSServerID targetDocuShareId)
			throws DSException {
		return (DSResultIterator) allResults.get(targetDocuShareId);
	}

}
