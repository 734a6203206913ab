/*
 * Adds a typed nextValueItem and reset to DSIterator, but no size.
 */
package com.cymelia.docushare;

/**
 * An iterator over DSValueItems.
 */
public interface DSValueIterator extends DSIterator {

    public DSValueItem nextValueItem() throws DSException;

    public void reset() throws DSException;
}
