package com.cymelia.docushare;

/**
 * One hit of a search: the object found, its relevance score and a snippet
 * of the matching text.
 */
public interface DSResultItem {

    public DSObject getObject() throws DSException;

    /**
     * The relevance of this hit as computed by the search.
     */
    public float getScore();

    public String getSnippet();
}
