/*
 * Reads the collection parameter as the root collection of the search. Without the parameter, the
 * name of the site scope is stored. Otherwise the value is parsed as a handle and fetched through
 * the session, and it is accepted only when the fetched object is a collection. Any other object,
 * and any failure to parse or fetch, ends in a QueryParseException.
 */
package com.cymelia.docushare.documentconnector.query.parsers;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.documentconnector.query.DocumentConnectorContext;
import com.cymelia.docushare.documentconnector.query.DocumentConnectorURLParam;
import com.cymelia.docushare.documentconnector.query.QueryParseException;
import com.cymelia.docushare.documentconnector.query.SearchScope;
import com.cymelia.docushare.object.DSCollection;

public class SearchRootCollectionUrlParamParser extends SimpleUrlParamParser {
    
    public static final String DEFAULT_SEARCH_COLLECTION = SearchScope.Site.name();
    
    @Override
    protected void process(String paramValue,
            DocumentConnectorContext context) throws QueryParseException {
        
        String rootCollection = null;
        
        if (null == paramValue) {
            rootCollection = DEFAULT_SEARCH_COLLECTION;
        } else {
            rootCollection = toRootCollection(paramValue, context);
        }
        
        // Null here means the given handle did not denote a collection. There is no fallback to
        // the site default for bad input.
        if (null == rootCollection) {
            throw new QueryParseException("Invalid Search Root Collection.");
        }
        
        context.getQueryBean().setSearchRootCollection(rootCollection);
    }
    
    /**
     * Returns the handle string if it denotes a collection, otherwise null.
     */
    private String toRootCollection(final String paramValue,
            final DocumentConnectorContext context) throws QueryParseException {
        
        String rootColl = null;
        
        try {
            // Handle parsing and the object lookup share one try block, so a malformed handle and
            // a missing object are treated alike.
            final DSHandle dsHandle = new DSHandle(paramValue);
            Object dsObject = context.getDsSession().getObject(dsHandle);
            
            if (dsObject instanceof DSCollection) {
                // The bean receives the caller's text exactly as given, once the object behind it
                // has proved to be a DSCollection.
                rootColl = paramValue;
            }
        } catch (Exception e) {
            // Errors are logged and become null, which process reports as an invalid root
            // collection.
            e.printStackTrace();
            return rootColl;
        }
        
        return rootColl;
    }

    @Override
    protected DocumentConnectorURLParam getParamKey() {
        return DocumentConnectorURLParam.collection;
    }

}
