/*
 * Passes click-history reads and writes through to the shared ClickHistoryStore. It drops adds
 * that have no user handle and keeps the maximum size at 2 or more.
 */
package com.cymelia.docushare.spyglass.page;

import com.google.inject.Inject;

import java.util.List;

public class ClickHistoryFeatureImpl implements ClickHistoryFeature {
	private final ClickHistoryStore clickHistoryStore;

	@Inject
	public ClickHistoryFeatureImpl(ClickHistoryStore clickHistoryStore) {
		super();
		this.clickHistoryStore = clickHistoryStore;
	}

	@Override
	public List<ClickHistoryItem> get(String userHandle) {
		return clickHistoryStore.get(userHandle);
	}

	@Override
	public void add(String userHandle, ClickHistoryItem item) {
		// A null user handle is ignored, so no history is ever kept under a null key, which the
		// store's ConcurrentHashMap would reject.
		if (userHandle == null) {
			return;
		}
		clickHistoryStore.add(userHandle, item);
	}

	@Override
	public void setMaxSize(int size) {
        // Set minimum size of the stack to be 2.
	    int forcedMinSize = size <= 2 ? 2 : size;
		clickHistoryStore.setMaxSize(forcedMinSize);
	}

	@Override
	public int getMaxSize() {
		return clickHistoryStore.getMaxSize();
	}
}
