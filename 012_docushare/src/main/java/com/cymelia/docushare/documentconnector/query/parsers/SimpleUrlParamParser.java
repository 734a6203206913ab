/*
 * Base for parsers that each handle one named request parameter. parse removes that parameter's
 * entry from the context's processing map and keeps only its first value. It then calls the
 * subclass's process with that value, or with null when the entry is missing or empty. Each
 * subclass supplies the key and stores its result on the query bean.
 */
package com.cymelia.docushare.documentconnector.query.parsers;

import com.cymelia.docushare.documentconnector.query.DocumentConnectorContext;
import com.cymelia.docushare.documentconnector.query.DocumentConnectorURLParam;
import com.cymelia.docushare.documentconnector.query.DocumentConnectorURLParamParser;
import com.cymelia.docushare.documentconnector.query.QueryParseException;

import java.util.Map;

public abstract class SimpleUrlParamParser implements DocumentConnectorURLParamParser {
    
    @Override
    public void parse(DocumentConnectorContext context) throws QueryParseException {
        
        final Map<String, String[]> params = context.getProcessingParameters();
        
        if (null == params) {
            throw new QueryParseException("Null Parameters Map");
        }
        
        String singleValue = null;
        // The entry is removed from the shared map rather than just read, so it is gone from the
        // map once this parser has run.
        String[] parameterValues = params.remove(getParamKey().name());
        
        if (null != parameterValues && parameterValues.length > 0) {
            singleValue = parameterValues[0];
        }
        
        // process is called even when no value exists. Each subclass handles the null with its own
        // default.
        process(singleValue, context);
    }

    protected abstract DocumentConnectorURLParam getParamKey();
    
    protected abstract void process(final String paramValue, 
            DocumentConnectorContext context) throws QueryParseException;
}
