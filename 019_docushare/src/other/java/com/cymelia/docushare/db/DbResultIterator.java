package com.cymelia.docushare.db;

import com.cymelia.docushare.DSHandle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

/** The result of DSFolder.getContents().  Holds the results in memory
*   and lets the user iterate through them.
*/
public class DbResultIterator implements Serializable {
  static final long serialVersionUID = -3128616199874357629L;
  protected boolean isClosed = false;
  // this is the list of all raw result data in this iterator
  private HashSet results = null;
  /**
   * Serialized with the results, unlike resultIterator, which is transient and rebuilt lazily
   * after deserialization.
   */
  private boolean indexingInProgress = false;
  /**
   * -1 means the total is unknown; size() reports only what is held here.
   */
  private int totalCount = -1;
  private Map suggestions = null;
  private transient Iterator resultIterator = null;

  /** Constructor.
  */
  public DbResultIterator() {
    results = new HashSet();
    resultIterator = null;
  }

  /** Test if there are any unaccessed results in the list
  * @return true if there are results in the list remaining to be accessed
  */
  public boolean hasNext() throws DatabaseException {
    if (isClosed) {
      throw new DatabaseException(13, "Accessing DbResultIterator.hasNext() on a DbResultIterator that is closed");
    }
    if (results == null) {
      return false;
    }

    if (resultIterator == null) {
      // Created lazily so that an iterator invalidated by add() is rebuilt from the first element
      // again.
      resultIterator = results.iterator();
    }
    return resultIterator.hasNext();
  }

  /** Get a result
  * @return the next result
  */
  public DbResultItem next() throws DatabaseException {
    // Unlike hasNext(), a null result set throws here instead of reporting an empty state.
    if (isClosed || results == null) {
      throw new DatabaseException(13, "Accessing DbResultIterator.next() on a DbResultIterator that is closed or empty");
    }
    if (resultIterator == null) {
      resultIterator = results.iterator();
    }
    try {
      return (DbResultItem)(resultIterator.next());
    } catch (NoSuchElementException e) {
      // Running past the end surfaces as DatabaseException code 13, the same code used for a
      // closed iterator.
      throw new DatabaseException(13, "Reached the end of the internal data", e);
    }
  }

  /** This will remove the element returned by the most recent call to next().  Doesn't
  *   throw an exception if this is closed or not initialized
  */
  public void remove() {
    if (resultIterator != null) {
      // Calling this twice after one next(), or before any next() after a reset, throws
      // IllegalStateException from the set's iterator.
      resultIterator.remove();
    }
  }

  /** Called when the user is done accessing this data.  Closing twice throws an exception.
  */
  public void close() throws DatabaseException {
    if (isClosed) {
      throw new DatabaseException(13, "Accessing DbResultIterator.close() on a DbResultIterator that is closed");
    }
    // Closing only sets the flag; the results stay in memory and toArray() and size() still work
    // afterwards.
    isClosed = true;
  }

  /** Adds a single item to the list
  * @return true if this item was added, otherwise the request was a duplicate
  */
  public boolean add(DbResultItem resultItem) throws DatabaseException {
    if (isClosed) {
      throw new DatabaseException(13, "Called 'add' on an iterator that's closed");
    }
    if (results == null) {
      results = new HashSet();
    }
    // Modifying the HashSet would make an existing iterator throw ConcurrentModificationException,
    // so it is dropped and the next access starts over from the first item.
    resultIterator = null;
    return results.add(resultItem);
  }

  /** Adds all the items in the addFromThis iterator to this iterator.
  */
  public void add(DbResultIterator addFromThis) throws DatabaseException {
    // Both resets leave the source iterator at its start, so the caller's position in addFromThis
    // is lost.
    addFromThis.reset();
    while (addFromThis.hasNext()) {
      add(addFromThis.next());
    }
    addFromThis.reset();
    resultIterator = null;
  }

  /** Adds the items in the list to this iterator.
  */
  public void add(ArrayList resultItems) throws DatabaseException {
    if (resultItems == null) {
      return;
    }
    resultIterator = null;
    for (int i=0; i < resultItems.size(); i++) {
      add((DbResultItem)(resultItems.get(i)));
    }
  }

  /** Adds the items of newItems that are not already in this iterator.
  * @return an ArrayList of handles that were added.
  */
  public ArrayList addUniqueList(DbResultIterator newItems, boolean checkLinkedFrom, boolean checkLinkType) throws DatabaseException {
    ArrayList returnThese = new ArrayList();

    newItems.reset();
    resultIterator = null;
    while (newItems.hasNext()) {
      DbResultItem nextItem = newItems.next();
      // This mutates the caller's items in newItems permanently; afterwards they no longer carry
      // linkedFrom or linkType.
      if (!checkLinkedFrom) { // setting to null makes equals() ignore it
        nextItem.setLinkedFrom(null);
      }
      if (!checkLinkType) { // setting to null makes equals() ignore it
        nextItem.setLinkType(null);
      }

      // only record the handle if it wasn't already there
      if (add(nextItem)) {
        returnThese.add(nextItem.getHandle());
      }
    }
    newItems.reset();
    return returnThese;
  }
  
  /** Adds the items of newItems that are not already in this iterator.
  * @return an array of handles that were added.
  */
  public DSHandle[] addUnique(DbResultIterator newItems, boolean checkLinkedFrom, boolean checkLinkType) throws DatabaseException {
    resultIterator = null;
    ArrayList returnThese = addUniqueList(newItems, checkLinkedFrom, checkLinkType);
    return (DSHandle[])returnThese.toArray(new DSHandle[returnThese.size()]);
  }

  /** Copies all the results into an array.
  * @return the array of results.
  */
  public DbResultItem[] toArray() {
    // Throws NullPointerException if results is null, whereas size() and reset() treat null as
    // empty.
    return (DbResultItem[])results.toArray(new DbResultItem[results.size()]);
  }

  /** Returns the number of results in the list.
  * @return the number of results in the list.
  */
  public int size() throws DatabaseException {
    if (results == null) {
      return 0;
    }
    return results.size();
  }

  /** This will reset this iterator so that next() will return the first item in the set
  */
  public void reset() {
    if (results == null) {
      return;
    }
    // Each reset starts a fresh iterator over the same set; because the set is unordered, the
    // order is not guaranteed to match an earlier pass after items are added.
    resultIterator = results.iterator();
  }

 /** Returns true if one or more of this query's search terms have not yet been indexed.
  */
  public boolean getIndexingInProgress() {
    return indexingInProgress;
  }
  
  /** Sets whether one or more of this query's search terms have not yet been indexed.
  */
  public void setIndexingInProgress(boolean partial) {
    this.indexingInProgress = partial;
  }

  /** Returns the total number of expected results. If unknown returns -1.
  * @return the current known total count of the result iterator
  */
  public int getTotalCount() {
    return totalCount;
  }

 /** Sets the total number of expected results.
  */
  public void setTotalCount(int totalCount) {
    this.totalCount = totalCount;
  }

  /** Returns the map of spelling suggestions, or null if none was set.
  */
  public Map getSuggestions() {
    return suggestions;
  }

 /** Sets the map of spelling suggestions.
  */
  public void setSuggestions(Map suggestions) {
    this.suggestions = suggestions;
  }
}
