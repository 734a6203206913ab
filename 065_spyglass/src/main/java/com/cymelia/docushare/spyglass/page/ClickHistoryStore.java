/*
 * Keeps one ClickHistoryPerUserStore per user handle in a concurrent map and creates each one
 * lazily, with the current maximum, on the first get or add. Changing the maximum throws away all
 * histories so that newly created stores use the new limit.
 */
package com.cymelia.docushare.spyglass.page;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

@Singleton
class ClickHistoryStore {
	private final ConcurrentHashMap<String, ClickHistoryPerUserStore> store = new ConcurrentHashMap<String, ClickHistoryPerUserStore>();
	private int max = 30;

	@Inject
	ClickHistoryStore() {
	}

	List<ClickHistoryItem> get(String userHandle) {
		return getClickHistoryPerUserStore(userHandle).getClickHistory();
	}

	private ClickHistoryPerUserStore getClickHistoryPerUserStore(
			String userHandle) {
		ClickHistoryPerUserStore result = store.get(userHandle);
		if (result == null) {
			result = new ClickHistoryPerUserStore(getMaxSize());
			// If two threads create a store for the same user at once, putIfAbsent keeps the first
			// one and the other thread adopts it, so no add is lost.
			ClickHistoryPerUserStore old = store.putIfAbsent(userHandle, result);
			if (old != null) {
				result = old;
			}
		}
		return result;
	}

	void add(String userHandle, ClickHistoryItem item) {
		getClickHistoryPerUserStore(userHandle).add(item);
	}

	int getMaxSize() {
		return max;
	}

	void setMaxSize(final int max) {
		this.max = max;
		store.clear();
	}
}
