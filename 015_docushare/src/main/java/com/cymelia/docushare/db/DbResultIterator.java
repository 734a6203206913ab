package com.cymelia.docushare.db;

import com.cymelia.docushare.DSHandle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import com.cymelia.docushare.DSException;

/**
* An iterator for search results from the database implementation.
*
*/
public class DbResultIterator implements Serializable  {

	/**
	 * The fixed UID keeps serialized forms compatible across builds of this class.
	 */
	static final long serialVersionUID = -3128616199874357629L;

	/**
	* The actual results.
	*/
	private HashSet results;

	/**
	* Flag for whether or not the search has been closed.
	*/
	protected boolean isClosed = false;

	/**
	* True if indexing was in progress for the search associated
	* with this iterator - false otherwise.
	*/
	private boolean indexingInProgress = false;

	/**
	* Total number of results from the query
	* ( -1 for undetermined ).
	**/
	private int totalCount = -1;

	/**
	* Total number of results from the query, when unchecked against the permissions ( -1 for undetermined ).
	*/
	private  long unconstrainedTotal = -1;

  // Content Search Suggestions
	private Map suggestions = null;
  // Content Search Suggestions End
  
	/**
	* Constructor.
	*
	**/
	public DbResultIterator() {
		// resultIterator is transient, so after deserialization it is null and is rebuilt lazily
		// from results.
		results = new HashSet();
		resultIterator = null;
	}

	/**
	* Iterator over the results; recreated lazily after the results change.
	**/
	private transient Iterator resultIterator = null;

	/**
	* Checks to see if the iterator has another element.
	* See Javadocs for java.util.Iterator for more info.
	* @throws DatabaseException if called on a closed ResultIterator. 
	*/
	public boolean hasNext() throws DatabaseException {
		if (isClosed) throw new DatabaseException(DSException.ITERATOR_CLOSED_OR_EMPTY, "Accessing DbResultIterator.hasNext() on a DbResultIterator that is closed");
		if (results == null) return false;
		// Lazily created; any add sets it back to null, so iteration restarts from the first
		// element after the set changes.
		if (resultIterator == null) resultIterator = results.iterator();
		return resultIterator.hasNext();
	}

	/**
	* Pass through to the internal Iterator.
	* See Javadocs for java.util.Iterator for more info.
	*@throws DatabaseException if called on a closed ResultIterator or past the end. 
	**/
	public DbResultItem next() throws DatabaseException {
		// Unlike hasNext, a null results set throws here instead of reporting no elements.
		if (isClosed || results == null) {
		  throw new DatabaseException(DSException.ITERATOR_CLOSED_OR_EMPTY
		      , "Accessing DbResultIterator.next() on a DbResultIterator that is closed or empty");
		}
		if (resultIterator == null){
			resultIterator = results.iterator();
		}
		try {
			return (DbResultItem) resultIterator.next();
		} catch (NoSuchElementException e) {
			// Running past the end is reported as a DatabaseException, not NoSuchElementException.
			throw new DatabaseException(DSException.ITERATOR_CLOSED_OR_EMPTY, "Reached the end of the internal data", e);
		}
	}

	/**
	* Pass through to the internal Iterator.
	* See Javadocs for java.util.Iterator for more info.
	*
	**/
	public void remove() {
		// Silently does nothing when no iteration has started yet.
		if (resultIterator != null) resultIterator.remove();
	}

	/**
	* Marks this iterator as closed; later calls to hasNext, close and add fail.
	* @throws DatabaseException if called on a closed ResultIterator. 
	*
	**/
	public void close() throws DatabaseException  {
		// A second close is an error, not a no-op.
		if (isClosed) throw new DatabaseException(DSException.ITERATOR_CLOSED_OR_EMPTY, "Accessing DbResultIterator.close() on a DbResultIterator that is closed");
		isClosed = true;
	}

	/**
	* Adds a result to the list.
	* 
	* @return <code>true</code> if this collection changed as a result of the
	*         call
	*         
	* @throws DatabaseException if called on a closed ResultIterator. 
	*         
	* @see java.util.Collection#add(Object)
	*/
	public boolean add(DbResultItem resultItem) throws DatabaseException {
		if (isClosed) throw new DatabaseException(DSException.ITERATOR_CLOSED_OR_EMPTY, "Called 'add' on an iterator that's closed");
		if (results == null) results = new HashSet();
		// The old iterator would fail on the next step after the set changes, so it is dropped
		// here.
		resultIterator = null;
		// Returns false for a duplicate, as defined by DbResultItem's equals and hashCode.
		return results.add(resultItem);
	}

	/**
	* Adds every item of addFromThis.
	* addFromThis is reset before iterating through it and again afterwards,
	* so that it can be iterated from the start by its next user.
	* 
	* @throws DatabaseException if called on a closed ResultIterator. 
	**/
	public void add(DbResultIterator addFromThis) throws DatabaseException {
		// Resetting first ensures every item is copied, even if the source was partly iterated.
		// The second reset leaves the source at its start again.
		addFromThis.reset();
		while (addFromThis.hasNext()) {
			add(addFromThis.next());
		}
		addFromThis.reset();
		resultIterator = null;
	}

	/**
	* Same thing as the above "add" method, except that the parameter is a list instead of an iterator.
	* @throws DatabaseException if called on a closed ResultIterator. 
	**/
	public void add(ArrayList resultItems) throws DatabaseException {
		if (resultItems == null) {
			return;
		}
		resultIterator = null;
		for (int i = 0; i < resultItems.size(); i++) {
			add((DbResultItem) resultItems.get(i));
		}
	}

	/**
	* Adds the items from newItems and returns a list of the handles
	* that were actually added.
	* @throws DatabaseException if called on a closed ResultIterator. 
	**/
  public ArrayList addUniqueList( DbResultIterator newItems,
      boolean checkLinkedFrom, boolean checkLinkType ) throws DatabaseException {

		ArrayList returnThese = new ArrayList();
		newItems.reset();
		resultIterator = null;
		while (newItems.hasNext()) {
			DbResultItem nextItem = newItems.next();

			if (!checkLinkedFrom) {
				// Clearing these fields changes the item passed in, so duplicates that differ only
				// in these fields collapse into one.
				nextItem.setLinkedFrom(null);
			}
			if (!checkLinkType) {
				nextItem.setLinkType(null);
			}

			if (add(nextItem)) {
				// Only handles of items that were newly added are returned; duplicates are left
				// out.
				returnThese.add(nextItem.getHandle());
			}
		}
		newItems.reset();
		return returnThese;
  }

	/**   
	* Add the unique items from the newItems to this iterator.
	* This function is used when a second results set gets added to this one -
	* but we don't want duplicate items in the set.
	* Returns the handles of the items that were actually added.
	* @throws DatabaseException if newItems is a closed ResultIterator. 
  **/
  public DSHandle[] addUnique(DbResultIterator newItems, boolean checkLinkedFrom, boolean checkLinkType) throws DatabaseException {
		resultIterator = null;
		ArrayList returnThese = addUniqueList(newItems, checkLinkedFrom, checkLinkType);
		return (DSHandle[]) returnThese.toArray(new DSHandle[returnThese.size()]);
  }

	/**
	* Generates an array from the internal set of results.
	*
	**/
	public DbResultItem[] toArray() {
		// Unlike size, this assumes results is not null.
		return (DbResultItem[]) results.toArray(new DbResultItem[results.size()]);
	}

	/**
	* Returns the number of DbResultItems in this ResultIterator.
	* Passes through.
	**/
	public int size() throws DatabaseException {
		if (results == null) return 0;
		return results.size();
	}

	/**
	* Resets the internal Iterator so that it starts its next method from scratch again, for the sake of someone using this like a Java Iterator.
	*
	**/
	public void reset() {
		if (results == null) return;
		resultIterator = results.iterator();
	}

	public boolean getIndexingInProgress() {
		return indexingInProgress;
	}

	public void setIndexingInProgress (boolean partial) {
		this.indexingInProgress = partial;
	}

	/**
	 * -1 means the count is undetermined.
	 */
	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount( int totalCount ) {
		this.totalCount = totalCount;
	}

	/**
	 * -1 means undetermined; this count is taken before permission checks.
	 */
	public long getUnconstrainedTotal() {
		return unconstrainedTotal;
	}

	public void setUnconstrainedTotal( long unconstrainedTotal ) {
		this.unconstrainedTotal = unconstrainedTotal;
	}

  // Content Search Suggestions
	public Map getSuggestions() {
		return suggestions;
  }
  
  public void setSuggestions (Map suggestions) {
    this.suggestions = suggestions;
  }
  // Content Search Suggestions End
}
