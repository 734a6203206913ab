package com.cymelia.docushare.db;

import java.io.Serializable;

/**
 * Travels with a DbSearchResultSet and frees the server-side results of
 * the search when the set is closed.
 */
public interface ISearchResultCloseNotifier extends Serializable
{
    /**
     * Extends Serializable so the notifier can travel inside the result set.
     */
    public void close();
}
