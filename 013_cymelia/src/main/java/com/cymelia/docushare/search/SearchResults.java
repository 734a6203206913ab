/*
 * Serializable holder for one search reply: a Vector of results plus counts and a flag telling the
 * caller the set is only partly returned.
 */
package com.cymelia.docushare.search;

import java.io.Serializable;
import java.util.Vector;

/**
 * A simple container for a search results
 * @hidden
 */
public class SearchResults implements Serializable
{
	public Vector results =null;
	public int totalCount=0;
	public boolean partial=false;
	public long totalHits=0;

	public SearchResults()
	{
	}

	public SearchResults(Vector results, int totalCount, boolean partial)
	{
		this.results=results;
		this.totalCount=totalCount;
		this.partial=partial;
	}

	public SearchResults(Vector results, int totalCount, long totalHits, boolean partial)
	{
		// Reuses the three-argument constructor, then sets totalHits, which stays 0 when the other
		// constructors are used.
		this(results, totalCount, partial);
		this.totalHits=totalHits;
	}
}
