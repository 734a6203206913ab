/*
 * Converts the scope parameter into a search scope on the query bean. It defaults to the site
 * scope when the parameter is missing, and fails with a QueryParseException when
 * DocumentConnectorUtil cannot convert the given text.
 */
package com.cymelia.docushare.documentconnector.query.parsers;

import com.cymelia.docushare.documentconnector.query.DocumentConnectorContext;
import com.cymelia.docushare.documentconnector.query.DocumentConnectorURLParam;
import com.cymelia.docushare.documentconnector.query.DocumentConnectorUtil;
import com.cymelia.docushare.documentconnector.query.QueryParseException;
import com.cymelia.docushare.documentconnector.query.SearchScope;

public class SearchScopeUrlParamParser extends SimpleUrlParamParser {
    
    /**
     * This value is used when no search scope parameter is given.
     */
    public static final SearchScope DEFAULT_SEARCH_SCOPE = SearchScope.Site;
    
    @Override
    protected void process(String paramValue,
            DocumentConnectorContext context) throws QueryParseException {
        
        SearchScope searchScope = null;
        
        if (null == paramValue) {
            searchScope = DEFAULT_SEARCH_SCOPE;
        } else {
            searchScope = DocumentConnectorUtil.toSearchScope(paramValue);
        }
        
        // Only an explicit value that does not convert can reach here, because the default is
        // non-null. Bad input is never replaced by the default.
        if (null == searchScope) {
            throw new QueryParseException("Invalid Search Scope.");
        }
        
        // The bean stores the scope's query value rather than the enum constant.
        context.getQueryBean().setSearchScope(searchScope.getQueryValue());
    }

    @Override
    protected DocumentConnectorURLParam getParamKey() {
        return DocumentConnectorURLParam.scope;
    }

}
