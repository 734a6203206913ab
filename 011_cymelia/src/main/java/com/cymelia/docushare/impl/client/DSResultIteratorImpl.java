/*
 * Wraps a database result iterator as the client result iterator, turning each database item into
 * a DSResultItemImpl bound to the session. A null database iterator is allowed and acts as an
 * empty result: no items, zero counts and null spelling data. The indexing-in-progress flag is
 * read once at construction, or given by the caller, and is not read again.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSResultItem;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.db.DbResultIterator;

import java.util.Map;

/**
* @see DSResultIterator
*/

public class DSResultIteratorImpl implements DSResultIterator {
    private DbResultIterator dbIterator;
    private DSSessionImpl session;
    /**
     * Fixed at construction; false when there is no database iterator unless the caller passes
     * true.
     */
    private boolean indexingInProgress;
    
    public DSResultIteratorImpl(DSSessionImpl session, DbResultIterator dbIterator) throws DSException {
        this.dbIterator = dbIterator;
        this.session = session;
        if (dbIterator == null){
            indexingInProgress = false;
        } else {
            indexingInProgress = dbIterator.getIndexingInProgress();
        }
    }
    
    /* lets the caller set indexing in progress explicitly */
    public DSResultIteratorImpl(DSSessionImpl session, DbResultIterator dbIterator,
            boolean indexingInProgress) throws DSException {
        this.dbIterator = dbIterator;
        this.session = session;
        this.indexingInProgress = indexingInProgress;
    }
    
    public boolean hasNext() throws DSException {
        if (dbIterator == null) {
            return false;
        }
        return dbIterator.hasNext();
    }
    public DSResultItem nextObject() throws DSException {
        if (dbIterator == null) {
            return null;
        }
        // A new wrapper is made per call around the database item.
        return new DSResultItemImpl(session, dbIterator.next());
    }
    /**
     * Closing has no effect on the database iterator.
     */
    public void close() throws DSException {
    }

    public int size() throws DSException {
        if (dbIterator == null) {
            return 0;
        }
        return dbIterator.size();
    }
    
    public void reset() {
        if (dbIterator != null) {
            // Rewinds the database iterator, so hasNext and nextObject start again from its first
            // item.
            dbIterator.reset();
        }
    }


    public boolean getIndexingInProgress() {
        /* cached on construction of iterator */
        return indexingInProgress;
    }

    public int getTotalCount() {
        if (dbIterator == null) {
            return 0;
        }
        return dbIterator.getTotalCount();
    }

    public long getUnconstrainedTotal() {
       if (dbIterator == null) {
            return 0;
        }
        return dbIterator.getUnconstrainedTotal();
    }

    public String[] getMisspelledWords() {
        if (dbIterator == null){
            return null;
        }
        // The misspelled words are the keys of the suggestions map, in that map's key order.
        final Map suggestions = dbIterator.getSuggestions();
        if (suggestions == null){
            return null;
        }
        final String[] misspellings =
                (String[])suggestions.keySet().toArray(new String[suggestions.size()]);
        return misspellings;
    }

    public String[] getAlternatives(String misspelledWord){
        if (dbIterator == null){
            return null;
        }
        final Map suggestions = dbIterator.getSuggestions();
        if (suggestions == null){
            return null;
        }
        // The alternatives are the map value for that word, so a word that is not a key gives
        // null.
        final String[] alternatives = (String[])suggestions.get(misspelledWord);
        return alternatives;
    }
}
