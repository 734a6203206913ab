package com.cymelia.docushare;

import com.cymelia.docushare.object.DSOwnedContentItem;

/**
 * An iterator over the per-owner content counts (DSOwnedContentItem).
 */
public interface DSOwnedContentIterator extends DSIterator {

    /**
     * Returns the current item and moves the cursor forward.
     */
    public DSOwnedContentItem nextContentItem() throws DSException;

    public int size() throws DSException;

    public void reset() throws DSException;
}
