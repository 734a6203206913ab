/*
 * Stand-in for com.verity.search.Document (Verity K2 search client, not served by a registry):
 * one hit of a search, holding the fields that the search asked for.
 */
package com.verity.search;

import java.util.Map;

public class Document
{
    private Map fields;

    public Document(Map fields)
    {
        this.fields = fields;
    }

    /**
     * The value of the named field, or null when the hit does not hold it.
     */
    public Object field(String name)
    {
        return fields.get(name);
    }

    public String getPassageBasedSummary()
    {
        return (String) fields.get("VdkPBSummary");
    }

    public Object getScore()
    {
        return fields.get("SCORE");
    }
}
