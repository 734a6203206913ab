package com.cymelia.docushare;

/**
 * Maintains the results of a search and
 * provides an interface for iterating over the results.
 * <p>
 * This is similar to a {@link DSObjectIterator}, except that its {@link #iterator}
 * returns {@link DSResultIterator}.
 * </p>
 * @see DSResultIterator
 */
public interface DSSearchResultSet {

	/**
	 * Returns iterator over search result Objects
	 * starting from the first result
	 * @return iterator over search result objects
	 */
	public DSResultIterator iterator() throws DSException;

	/**
	 * Returns iterator over a range of search results
	 * @param startIndex index of the first result
	 * @param range from start
	 * @return iterator over search result objects
	 */
	public DSResultIterator iterator(int startIndex, int range) throws DSException;

	/**
	 * Determine if indexing is in progress for the search.
	 *
	 * @return indexing status
	 */
	public boolean indexingInProgress() throws DSException;

	/**
	 * Return number of hits for search
	 * @return number of hits for search
	 */
	public int getTotalCount();

	/**
	 * Return size of index to search through
	 * @return size of index
	 */
	public long getUnconstrainedTotal();

	/**
	 * Returns true if ResultSet is closed, false if still processing.
	 * @return true if ResultSet has closed
	 */
	public boolean isClosed() throws DSException;

	/**
	 * Closes ResultSet
	 */
	public void close() throws DSException;
}
