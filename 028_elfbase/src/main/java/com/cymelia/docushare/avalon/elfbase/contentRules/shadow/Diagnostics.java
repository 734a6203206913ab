/*
 * A singleton that gathers counters shared by the service and its worker threads. The four event
 * counters are AtomicIntegers updated without locking. Per-action total time and call count are
 * kept in two HashMaps guarded by this object's monitor, and averages are computed from them by
 * integer division.
 */
package com.cymelia.docushare.avalon.elfbase.contentRules.shadow;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@Singleton
public class Diagnostics {
	
	/**
	 * These count the events retrieved, the events committed, and the runs that completed with
	 * success or failure.
	 */
	private AtomicInteger numEventsRetrieved = new AtomicInteger(0);
	private AtomicInteger numEventsCommitted = new AtomicInteger(0);
	private AtomicInteger numSuccessful = new AtomicInteger(0);
	private AtomicInteger numFailure = new AtomicInteger(0);
	
	private HashMap<String, Long> actionTimes = new HashMap<String, Long>();
	private HashMap<String, Long> actionCounts = new HashMap<String, Long>();
	
	@Inject
	public Diagnostics() {
	}
	
	protected void eventsRetrieved(int numRetrieved) {
		numEventsRetrieved.getAndAdd(numRetrieved);
	}
	
	protected int getNumEventsRetrieved() {
		return numEventsRetrieved.get();
	}
	
	protected void eventCommitted() {
		numEventsCommitted.incrementAndGet();
	}
	
	protected int getNumEventsCommitted() {
		return numEventsCommitted.get();
	}
	
	protected void completion(boolean success) {
		if (success) {
			numSuccessful.incrementAndGet();
		} else {
			numFailure.incrementAndGet();
		}
	}
	
	protected int getNumSuccessful() {
		return numSuccessful.get();
	}
	
	protected int getNumFailed() {
		return numFailure.get();
	}
	
	/**
	 * The first call for a name stores the time with a count of 1. Both maps change in the same
	 * synchronized block, so every key in actionTimes has a count, which getActionAverages depends
	 * on.
	 */
	protected synchronized void actionExecutionTime(String actionName, long time) {
		if(actionTimes.get(actionName) != null) {
			actionTimes.put(actionName, actionTimes.get(actionName)+time);
			actionCounts.put(actionName,  actionCounts.get(actionName)+1);
		} else {
			actionTimes.put(actionName, time);
			actionCounts.put(actionName, new Long(1));
		}
	}
	
	/**
	 * Returns a new map, so the caller can iterate it without holding the lock. For example, times
	 * 10 and 15 for "walker" give a total of 25, a count of 2 and an average of 12.
	 */
	protected synchronized Map<String, Long> getActionAverages() {
		HashMap<String, Long> avgs = new HashMap<String, Long>();
		for(String actionName : actionTimes.keySet()) {
			avgs.put(actionName, actionTimes.get(actionName)/actionCounts.get(actionName));
		}
		return avgs;
	}

}
