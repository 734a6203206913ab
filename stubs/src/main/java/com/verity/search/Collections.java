/*
 * Stand-in for com.verity.search.Collections (Verity K2 search client, not served by a registry):
 * the collections a K2 search server offers.
 */
package com.verity.search;

import java.util.ArrayList;
import java.util.List;

public class Collections
{
    private List list;

    public Collections(List collections)
    {
        list = (collections == null) ? new ArrayList() : collections;
    }

    public int size()
    {
        return list.size();
    }

    public int count()
    {
        return list.size();
    }

    public Collection at(int i)
    {
        return (Collection) list.get(i);
    }
}
