package com.cymelia.docushare.spyglass.page;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds one user's recent clicks in insertion order, keeping at most about max entries plus the
 * newest.
 */
class ClickHistoryPerUserStore {
	/**
	 * Age is used to sort the global list as determined by the class function
	 * 'add' in the calling order.
	 */
	private AtomicInteger age = new AtomicInteger(0);
	/**
	 * Entries are ordered and compared only by their counter, so equal items added at different
	 * times are kept as separate entries.
	 */
	private final ConcurrentSkipListSet<ClickHistoryItemWrapper> store = new ConcurrentSkipListSet<ClickHistoryItemWrapper>();
	private final int max;

	ClickHistoryPerUserStore(int max) {
		this.max = max;
	}

	public List<ClickHistoryItem> getClickHistory() {
		List<ClickHistoryItem> result = new ArrayList<ClickHistoryItem>();
		for (ClickHistoryItemWrapper wrapper : store) {
			result.add(wrapper.getItem());
		}
		return result;
	}

	void add(ClickHistoryItem item) {
		try {
			/**
			 * Don't add anything if the latest item is identical to this one.
			 * They may be different objects but they are functionally
			 * identical.
			 */
			if (!store.isEmpty()
					&& store.last().getItem().equals(item)) {
				// Only a repeat of the most recent item is skipped; repeats further back are kept.
				return;
			}
		} catch (NoSuchElementException e) {
			// the store may have been emptied after the isEmpty() check
		}

		// Add the item and remove too old items in the store.
		int counter = age.getAndIncrement();
		store.add(new ClickHistoryItemWrapper(item, counter));

		// With max 30 and counter 35, entries with counters below 5 are removed, leaving counters
		// 5 to 35 (31 entries). Trimming only starts once counter is larger than max.
		if (counter - max > 0) {
			// The probe wrapper holds a null item, which is safe because ordering and equality
			// look only at the counter.
			store.removeAll(store.headSet(new ClickHistoryItemWrapper(null, counter
					- max)));
		}
	}

	static class ClickHistoryItemWrapper implements
			Comparable<ClickHistoryItemWrapper> {
		private final ClickHistoryItem item;
		private final int counter;

		ClickHistoryItemWrapper(ClickHistoryItem item, int counter) {
			this.item = item;
			this.counter = counter;
		}

		public ClickHistoryItem getItem() {
			return item;
		}

		public int getCounter() {
			return counter;
		}

		@Override
		public int hashCode() {
			return counter;
		}

		@Override
		public boolean equals(Object other) {
			if (other == null)
				return false;
			if (this == other)
				return true;
			if (other instanceof ClickHistoryItemWrapper) {
				return counter == ((ClickHistoryItemWrapper) other).counter;
			}
			return false;
		}

		@Override
		public int compareTo(ClickHistoryItemWrapper other) {
			if (counter < other.counter)
				return -1;
			if (counter > other.counter)
				return 1;
			return 0;
		}
	}

}
