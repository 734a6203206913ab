package com.cymelia.docushare;

/**
 * The <code>DSResultIterator</code> interface is a generic interface for
 * result iterators from the server.
 *
 * When indexing, this object can be returning objects as the index process is
 * running. To make accurate progress indicators, you can poll the
 * methods getIndexingInProgress() or getTotalCount() (after it stops changing)
 * to create progress indicators.
 * <ul>
 * <li>
 * <code>getIndexingInProgress()</code> indicates whether indexing is still
 * running.
 * <li>
 * <code>getTotalCount()</code> is an estimate of the number of objects
 * that should be fetched. However, it is just a hint; it does not
 * indicate the existence of any particular object. The value returned by
 * <code>size()</code> might not match it exactly.
 * </ul>
 */
public interface DSResultIterator {
    /**
     * Results may still be arriving while indexing runs, so a false answer during indexing may not
     * be final.
     */
    boolean hasNext() throws DSException;

    DSResultItem nextObject() throws DSException;

    void close() throws DSException;

    /**
     * This may differ from getTotalCount, which is only an estimate.
     */
    int size() throws DSException;

    void reset();

    boolean getIndexingInProgress();

    /**
     * This is only a hint. Poll it until it stops changing before using it for a progress
     * indicator.
     */
    int getTotalCount();
}
