/*
 * Stand-in for com.verity.search.VFieldHighlightParameters (Verity K2 search client, not served
 * by a registry): how a search marks the query terms in the fields it returns.
 */
package com.verity.search;

import java.util.LinkedHashMap;
import java.util.Map;

public class VFieldHighlightParameters
{
    private String userQueryText;
    private String queryParser;
    /** field name to its start and end tags */
    private Map highlights = new LinkedHashMap();

    public void setUserQueryText(String text)
    {
        userQueryText = text;
    }

    public void setQueryParser(String parser)
    {
        queryParser = parser;
    }

    public void addFieldHighlight(String field, String startTag, String endTag)
    {
        highlights.put(field, new String[] {startTag, endTag});
    }
}
