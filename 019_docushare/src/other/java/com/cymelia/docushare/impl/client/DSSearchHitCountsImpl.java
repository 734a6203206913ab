/*
 * Reports hit counts from two caller-supplied maps keyed by DSServerID: one maps to Integer hits
 * and the other to DSException failures. Both maps are used as passed, not copied, and a null map
 * makes its methods throw NullPointerException.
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

	public int getTotalHits() {
		int totalHits = 0;
		// Sums every per-server count; for example, hits of 3 and 5 give 8, and servers missing
		// from hitMap add nothing.
		Iterator iter = hitMap.values().iterator();
		while (iter.hasNext()) {
			totalHits += ((Integer)iter.next()).intValue();
		}
		return totalHits;
	}


	public DSServerID[] getServerIDs() {
		return (DSServerID[])hitMap.keySet().toArray(
				new DSServerID[hitMap.size()]);
	}

	public int getHitCount(DSServerID serverID) {
		Object value = hitMap.get(serverID);
		// A server with no entry reports 0 instead of failing on the cast.
		if (value == null) {
			return 0;
		}
		return ((Integer)value).intValue();
	}

	public int getExceptionCount() {
		return exceptionMap.size();
	}

	public DSException getException(DSServerID id) {
		return (DSException)exceptionMap.get(id);
	}

	public DSException[] getExceptions() {
		return (DSException[])exceptionMap.values().toArray(
				new DSException[exceptionMap.size()]);
	}
}
