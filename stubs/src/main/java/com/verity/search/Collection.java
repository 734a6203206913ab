/*
 * Stand-in for com.verity.search.Collection (Verity K2 search client, not served by a registry):
 * one collection that a K2 search server offers.
 */
package com.verity.search;

public class Collection
{
    /** The state the server reports for the collection. */
    public int state;

    private String alias;
    private String name;

    public Collection(String alias, String name, int state)
    {
        this.alias = alias;
        this.name = name;
        this.state = state;
    }

    public String getAlias()
    {
        return alias;
    }

    public String getName()
    {
        return name;
    }
}
