/*
 * Holds per-server search results for a federated search: hit counts keyed by DSServerID, and the
 * DSException raised by each server that failed. Totals and lookups are computed from these two
 * maps on every call. Both maps must be non-null.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.federated.DSSearchHitCounts;

import java.util.Iterator;
import java.util.Map;

public class DSSearchHitCountsImpl implements DSSearchHitCounts {
	Map hitMap = null;
	Map exceptionMap = null;

	public DSSearchHitCountsImpl(Map hitMap, Map exceptionMap) {
		this.hitMap = hitMap;
		this.exceptionMap = exceptionMap;
	}

	/**
	 * Adds up every Integer value, so hits of 3 and 4 give 7. The sum is an int and wraps on
	 * overflow.
	 */
	public int getTotalHits() {
		int totalHits = 0;

		Iterator iter = hitMap.values().iterator();
		while (iter.hasNext()) {
			totalHits += ((Integer) iter.next()).intValue();
		}

		return totalHits;
	}

	public DSServerID[] getServerIDs() {
		return (DSServerID[]) hitMap.keySet().toArray(new DSServerID[hitMap.size()]);
	}

	/**
	 * A server that is not in the map gives 0, the same as a server that reported no hits.
	 */
	public int getHitCount(DSServerID serverID) {
		Object value = hitMap.get(serverID);

		if (value == null) {
			return 0;
		} else {
			return ((Integer) value).intValue();
		}
	}

	public int getExceptionCount() {
		return exceptionMap.size();
	}

	/**
	 * Returns null for a server that did not fail.
	 */
	public DSException getException(DSServerID id) {
		return (DSException) exceptionMap.get(id);
	}

	public DSException[] getExceptions() {
		return (DSException[]) exceptionMap.values().toArray(new DSException[exceptionMap.size()]);
	}
}
