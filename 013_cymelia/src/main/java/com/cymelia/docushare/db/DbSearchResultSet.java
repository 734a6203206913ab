/*
 * Holds the outcome of a search as plain public fields set by the constructor: a count, a key, a
 * total count and total hits, an indexing-in-progress flag and a close notifier.
 */
package com.cymelia.docushare.db;

import java.io.Serializable;

public final class DbSearchResultSet implements Serializable{

	static final long serialVersionUID = -6795146058656837366L;

	public int count;
	public boolean indexingInProgress;
	public int totalCount;
	private ISearchResultCloseNotifier notifier;
	public int key;

	public long totalHits;

	public DbSearchResultSet(int count, int key, ISearchResultCloseNotifier notifier, boolean indexingInProgress, int totalCount, long totalHits ) {
		this.count = count;
		this.key = key;
		this.notifier = notifier;
		this.indexingInProgress = indexingInProgress;
		this.totalCount = totalCount;
		this.totalHits = totalHits;
	}
}
