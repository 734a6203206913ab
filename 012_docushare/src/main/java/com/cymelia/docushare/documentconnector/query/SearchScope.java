/*
 * Search scopes, each with a query value that defaults to its own name; Collection carries
 * "Collection+" instead.
 */
package com.cymelia.docushare.documentconnector.query;

/**
 * Search Scope enumeration
 * 
 */
public enum SearchScope {
    Site,
    Collection("Collection+");
    
    private String queryValue = null;

    private SearchScope() {
        this(null);
    }

    private SearchScope(String queryValue) {
        // The no-arg constructor cannot pass name() through this(...), so it passes null and the
        // name is read here.
        if(queryValue == null) {
            queryValue = name();
        }
        this.queryValue = queryValue;
    }

    public String getQueryValue() {
        return queryValue;
    }
    

}
