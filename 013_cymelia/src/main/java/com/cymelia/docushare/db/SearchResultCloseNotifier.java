package com.cymelia.docushare.db;

import com.cymelia.docushare.impl.server.BackendSessionImpl;

/**
 * Close notifier of one search: closing removes the results kept under
 * the search's key.
 */
public class SearchResultCloseNotifier implements ISearchResultCloseNotifier
{
    private int key;

    public SearchResultCloseNotifier(int key)
    {
        this.key = key;
    }

    public void close()
    {
        // removeSearchResult is static, so this acts on the results kept in the JVM where close
        // runs.
        BackendSessionImpl.removeSearchResult(key);
    }
}
