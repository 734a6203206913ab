package com.cymelia.docushare;

/**
 * Maintains the results of a search and provides an iterator interface on it.
 * This is similar to a {@link DSObjectIterator}, except its {@link #nextObject nextObject()}
 * returns {@link DSResultItem}s.
 *
 * @see DSSearchResultSet
 */
public interface DSResultIterator {

	/**
	 * Whether there are further results to iterate over.
	 * @return true if further results exist
	 */
	public boolean hasNext() throws DSException;
	/**
	 * Returns the next result
	 * @return the next result
	 */
	public DSResultItem nextObject() throws DSException;
	/**
	 * Releases the connection with the server, indicating the search has completed
	 */
	void close() throws DSException;
	/**
	 * Returns number of results
	 * @return number of results
	 */
	public int size() throws DSException;
	/**
	 * Reset to re-iterate over these results
	 */
	public void reset();
	/**
	 * Determine if indexing is in progress.
	 *
	 * @return true if indexing is in progress
	 */
	public boolean getIndexingInProgress();
	/**
	 * Return total number of hits
	 * @return total number of hits
	 */
	public int getTotalCount();
	/**
	 * Returns size of index to search through
	 * @return size of index to search through
	 */
	public long getUnconstrainedTotal();
	/**
	 * Returns an array of mis-spelled search words, if any
	 * @return an array of mis-spelled search words, if any
	 */
	public String[] getMisspelledWords();
	/**
	 * Provides alternative spellings to the search context
	 * @param word search word as entered
	 * @return an array of suggested alternative word spellings
	 */
	public String[] getAlternatives(String word);
}
