/*
 * Singleton that aggregates Statistics entries by request URI into StatisticsAggregate totals,
 * held in a concurrent map bounded to 1000 entries that the library evicts from when full.
 */
package com.cymelia.docushare.spyglass.restlet;

import com.google.inject.Singleton;
import com.googlecode.concurrentlinkedhashmap.ConcurrentLinkedHashMap;
import com.cymelia.docushare.shadow.restlet.Statistics;

import java.util.Collection;

@Singleton
public class StatisticsAggregateMap {

	private static final int MAX_ENTRIES = 1000;
	private static final int CONCURRENCY_LEVEL = 16;

	private final ConcurrentLinkedHashMap<String, StatisticsAggregate> aggregateMap;

	public StatisticsAggregateMap () {
		aggregateMap = new ConcurrentLinkedHashMap.Builder<String, StatisticsAggregate>()
				.concurrencyLevel(CONCURRENCY_LEVEL)
				.maximumWeightedCapacity(MAX_ENTRIES)
				.build();
	}

	/**
	 * @param statistics a single Statistics entry
	 */
	public void put (Statistics statistics) {
		StatisticsAggregate totals = new StatisticsAggregate(statistics.getRequestURI());
		// putIfAbsent makes concurrent first puts for one URI share a single aggregate: the losing
		// thread drops its new instance and adds to the stored one.
		StatisticsAggregate old = aggregateMap.putIfAbsent(statistics.getRequestURI(), totals);
		totals = (old != null) ? old : totals;
		totals.add(getDuration(statistics));
	}

	public StatisticsAggregate get (String requestURI) {
		return aggregateMap.get(requestURI);
	}

	public Collection<StatisticsAggregate> getAll () {
		return aggregateMap.values();
	}

	public void clear (String requestURI) {
		aggregateMap.remove(requestURI);
	}

	public void clearAll () {
		aggregateMap.clear();
	}

	/**
	 * Start 1000 and end 1250 give 250; an end equal to or before the start counts as 0 rather
	 * than a negative duration.
	 */
	private long getDuration (Statistics statistics) {
		long startTime = statistics.getStartTime();
		long endTime = statistics.getEndTime();
		return (endTime > startTime) ? endTime - startTime : 0;
	}

}
