/*
 * Stand-in for com.verity.search.Result (Verity K2 search client, not served by a registry): the
 * result of a search, the number of hits found and the page of hits returned.
 */
package com.verity.search;

public class Result
{
    /** The number of documents that matched the query. */
    public int docsFound;

    private Documents documents;

    public Result(int docsFound, Documents documents)
    {
        this.docsFound = docsFound;
        this.documents = documents;
    }

    public Documents documents()
    {
        return documents;
    }
}
