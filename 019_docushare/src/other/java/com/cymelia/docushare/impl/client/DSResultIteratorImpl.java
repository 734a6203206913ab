/*
 * Wraps a database search-result iterator as a DSResultIterator, turning each raw result into a
 * DSResultItemImpl bound to the session. A null database iterator is allowed and acts as an empty
 * result. Every method that reads it checks for null first and then returns false, null or zero,
 * or does nothing. Spelling suggestions come from the underlying iterator's map, which links each
 * misspelled word to an array of alternatives.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSResultItem;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.db.DbResultIterator;

import java.util.Map;

public class DSResultIteratorImpl implements DSResultIterator {

  private DbResultIterator dbIterator;
  private DSSessionImpl session;
  private boolean indexingInProgress;

  public DSResultIteratorImpl(DSSessionImpl session,
                              DbResultIterator dbIterator)
          throws DSException
  {
    this.dbIterator = dbIterator;
    this.session = session;
    if (dbIterator == null) {
      indexingInProgress = false;
    }
    else {
      // When the flag is not given explicitly, it is read once here and never refreshed
      // afterwards.
      indexingInProgress = dbIterator.getIndexingInProgress();
    }
  }

  public DSResultIteratorImpl(DSSessionImpl session,
                              DbResultIterator dbIterator,
                              boolean indexingInProgress)
          throws DSException
  {
    this.dbIterator = dbIterator;
    this.session = session;
    this.indexingInProgress = indexingInProgress;
  }

  public boolean hasNext() throws DSException {
    return ((dbIterator == null) ? (false) : (dbIterator.hasNext()));
  }

  public DSResultItem nextObject() throws DSException {
    return ((dbIterator == null) ? (null) :
                    (new DSResultItemImpl(session, dbIterator.next())));
  }

  public void close() throws DSException {
    // Nothing is released here; the database iterator stays usable.
    return ;
  }

  public int size() throws DSException {
    return ((dbIterator == null) ? (0) : (dbIterator.size()));
  }

  /**
   * Brings the cursor back to its initial state.
   */
  public void reset() {
    if (dbIterator != null) {
      dbIterator.reset();
    }
  }

  public boolean getIndexingInProgress() {
    return indexingInProgress;
  }

  /**
   * Total result count
   *
   * @return the total number of items returned in the search.
   */
  public int getTotalCount() {
    // If this is an empty iterator, then totalCount must be 0.
    if (dbIterator == null) {
      return 0;
    }
    return dbIterator.getTotalCount();
  }

  /**
   * Misspelled words
   *
   * @return the words that have spelling suggestions.
   */
  public String[] getMisspelledWords() {
    if (dbIterator == null) {
      return null;
    }
    Map suggestions = dbIterator.getSuggestions();
    if (suggestions == null) {
      return null;
    }
    // The suggestion map's keys are the misspelled words, and the array is sized to the map, which
    // matches the key count.
    return (String[])suggestions.keySet().toArray(new String[suggestions.size()]);
  }

  /**
   * Suggested alternatives for a misspelled word
   */
  public String[] getAlternatives(String misspelledWord) {
    if (dbIterator == null) {
      return null;
    }
    Map suggestions = dbIterator.getSuggestions();
    if (suggestions == null) {
      return null;
    }
    // Returns null when the word has no entry; a value that is not a String array would throw
    // ClassCastException.
    return (String[])suggestions.get(misspelledWord);
  }

}
