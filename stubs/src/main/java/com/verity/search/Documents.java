/*
 * Stand-in for com.verity.search.Documents (Verity K2 search client, not served by a registry):
 * the page of hits that a search returned.
 */
package com.verity.search;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Documents
{
    private List docs;

    public Documents(List docs)
    {
        this.docs = (docs == null) ? new ArrayList() : docs;
    }

    public int getCount()
    {
        return docs.size();
    }

    public Iterator iterator()
    {
        return docs.iterator();
    }
}
