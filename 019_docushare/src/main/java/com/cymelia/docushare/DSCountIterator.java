/*
 * A DSIterator yielding DSCountItem entries, with reset to start over.
 */
package com.cymelia.docushare;

public interface DSCountIterator extends DSIterator {

    public DSCountItem nextCountItem() throws DSException;

    public void reset() throws DSException;
}
