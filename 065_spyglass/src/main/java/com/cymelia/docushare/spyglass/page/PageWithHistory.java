package com.cymelia.docushare.spyglass.page;

/**
 * A page that can take part in click history.
 */
public interface PageWithHistory extends PageManager {
    
    /**
     * Returns true if this page should be added to the history
     * @return
     */
    boolean includeInHistory();

    /**
     * Returns item for history
     * @param handle
     * @param resourcePath 
     * @return
     */
    ClickHistoryItem getHistoryData(String handle, String resourcePath);

}
