package com.cymelia.docushare.spyglass.page;

import java.util.List;

/**
 * Per-user click history; the user handle is the key for both reads and writes.
 */
public interface ClickHistoryFeature {
    
    /**
     * Returns the history oldest first, creating an empty history for an unknown user.
     */
    List<ClickHistoryItem> get(String userHandle);
    
    /**
     * Add the history item
     * @param userHandle
     * @param item
     */
    void add(String userHandle, ClickHistoryItem item);
    
    /**
     * Set the max length of the click history
     * @param size
     */
    void setMaxSize(int size);
    
    /**
     * Returns the size of the history 
     * @return
     */
    int getMaxSize();

}
