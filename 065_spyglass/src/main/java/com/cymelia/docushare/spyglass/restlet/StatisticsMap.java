/*
 * Per-session store of individual Statistics entries keyed by a UUID string, bounded to 100
 * entries in a concurrent map that evicts when full, unlike the URI-aggregating singleton.
 */
package com.cymelia.docushare.spyglass.restlet;

import com.google.inject.servlet.SessionScoped;
import com.googlecode.concurrentlinkedhashmap.ConcurrentLinkedHashMap;
import com.cymelia.docushare.shadow.restlet.Statistics;

import java.util.Collection;

@SessionScoped
public class StatisticsMap {

	private static final int MAX_ENTRIES = 100;
	private static final int CONCURRENCY_LEVEL = 16;

	private final ConcurrentLinkedHashMap<String, Statistics> map;

	public StatisticsMap() {
		map = new ConcurrentLinkedHashMap.Builder<String, Statistics>()
				.concurrencyLevel(CONCURRENCY_LEVEL)
				.maximumWeightedCapacity(MAX_ENTRIES)
				.build();
	}

	public Statistics get (String uuid) {
		return map.get(uuid);
	}

	/**
	 * put replaces any entry already stored under the same uuid.
	 */
	public void put (String uuid, Statistics statistics) {
		map.put(uuid, statistics);
	}

	public Collection<Statistics> values () {
		return map.values();
	}

	public void clear () {
		map.clear();
	}

}
