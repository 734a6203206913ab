package com.cymelia.docushare.spyglass.error;

import com.cymelia.docushare.spyglass.page.PageManager;

/**
 * Specialized interface for Spyglass error Pages.
 * 
 */
public interface ErrorPageManager extends PageManager {

    /**
     * Returns null when the page configuration names no exception class.
     */
    String getExceptionClass();

    String forApplication();
}
