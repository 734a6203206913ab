/*
 * Turns the context URL parameter into a search context on the query bean. When the parameter is
 * missing, the site context is used. A given value is converted by DocumentConnectorUtil, and a
 * value that converts to null stops parsing with a QueryParseException.
 */
package com.cymelia.docushare.documentconnector.query.parsers;

import com.cymelia.docushare.documentconnector.query.DocumentConnectorContext;
import com.cymelia.docushare.documentconnector.query.DocumentConnectorURLParam;
import com.cymelia.docushare.documentconnector.query.DocumentConnectorUtil;
import com.cymelia.docushare.documentconnector.query.QueryParseException;
import com.cymelia.docushare.documentconnector.query.SearchContext;

public class SearchContextUrlParamParser extends SimpleUrlParamParser {
    
    /**
     * This value is used when no search context parameter is given.
     */
    public static final SearchContext DEFAULT_SEARCH_CONTEXT = SearchContext.Site;
    
    @Override
    protected void process(String paramValue,
            DocumentConnectorContext context) throws QueryParseException {
        
        SearchContext searchContext = null;
        
        // A missing parameter reaches process as null, because SimpleUrlParamParser passes null
        // when no value exists.
        if (null == paramValue) {
            searchContext = DEFAULT_SEARCH_CONTEXT;
        } else {
            searchContext = DocumentConnectorUtil.toSearchContext(paramValue);
        }
        
        // Only the conversion can produce null here, because the default is non-null. An
        // unrecognised text such as "foo" fails the whole parse instead of falling back to the
        // site context.
        if (null == searchContext) {
            throw new QueryParseException("Invalid Search Context.");
        }
        
        // The bean receives the context's query value, not the enum constant itself.
        context.getQueryBean().setSearchContext(searchContext.getQueryValue());
    }

    @Override
    protected DocumentConnectorURLParam getParamKey() {
        return DocumentConnectorURLParam.context;
    }

}
