/*
 * Search contexts, each with a query value that defaults to its own name; Collection carries
 * "Collection+" instead.
 */
package com.cymelia.docushare.documentconnector.query;

public enum SearchContext {
    Site,
    Collection("Collection+");
    
    private String queryValue = null;
    
    private SearchContext() {
        this(null);
    }

    private SearchContext(String queryValue) {
        if(queryValue == null) {
            queryValue = name();
        }
        this.queryValue = queryValue;
    }

    public String getQueryValue() {
        return queryValue;
    }
    

}
