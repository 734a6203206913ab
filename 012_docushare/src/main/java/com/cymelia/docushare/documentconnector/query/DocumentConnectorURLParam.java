/*
 * Binds each recognized URL parameter name to the parser that handles it, reached through
 * getParser. Each constant creates its parser once, when the enum loads, so every caller of a
 * constant shares that one instance. A parser has a single parse method that takes the request
 * context and may throw QueryParseException.
 */
package com.cymelia.docushare.documentconnector.query;

import com.cymelia.docushare.documentconnector.query.parsers.SearchContextUrlParamParser;
import com.cymelia.docushare.documentconnector.query.parsers.SearchMaxResultsUrlParamParser;
import com.cymelia.docushare.documentconnector.query.parsers.SearchObjectTypeUrlParamParser;
import com.cymelia.docushare.documentconnector.query.parsers.SearchPropertyUrlParamParser;
import com.cymelia.docushare.documentconnector.query.parsers.SearchRootCollectionUrlParamParser;
import com.cymelia.docushare.documentconnector.query.parsers.SearchScopeUrlParamParser;
import com.cymelia.docushare.documentconnector.query.parsers.SearchSortSpecUrlParamParser;

public enum DocumentConnectorURLParam {
    scope(new SearchScopeUrlParamParser()),
    context(new SearchContextUrlParamParser()),
    collection(new SearchRootCollectionUrlParamParser()),
    objectType(new SearchObjectTypeUrlParamParser()),
    sortKeys(new SearchSortSpecUrlParamParser()), 
    maxNumResults(new SearchMaxResultsUrlParamParser()), 
    
    property(new SearchPropertyUrlParamParser());
    
    /**
     * One shared instance per constant, used for every request that reaches this constant.
     */
    private DocumentConnectorURLParamParser parser = null;

    private DocumentConnectorURLParam(DocumentConnectorURLParamParser parser) {
        this.parser = parser;
    }
    
    public DocumentConnectorURLParamParser getParser() {
        return parser;
    }
}
