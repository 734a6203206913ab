/*
 * Reads the maxNumResults parameter into the query bean's result limit. It uses 100 when the
 * parameter is missing or is not an integer.
 */
package com.cymelia.docushare.documentconnector.query.parsers;

import com.cymelia.docushare.documentconnector.query.DocumentConnectorContext;
import com.cymelia.docushare.documentconnector.query.DocumentConnectorURLParam;
import com.cymelia.docushare.documentconnector.query.QueryParseException;

public class SearchMaxResultsUrlParamParser extends SimpleUrlParamParser {
    
    public static final int DEFAULT_MAX_NUM_RESULTS = 100;
    
    @Override
    protected void process(String paramValue,
            DocumentConnectorContext context) throws QueryParseException {
        
        int maxNumResults;
        
        if (null == paramValue) {
            maxNumResults = DEFAULT_MAX_NUM_RESULTS;
        } else {
            maxNumResults = toMaxNumResults(paramValue);
        }
        
        // Zero and negative counts, such as "-5", are rejected with an exception. Non-numeric text
        // such as "abc" has already become 100 and passes.
        if (maxNumResults <= 0) {
            throw new QueryParseException("Invalid Max Number Of Results.");
        }
        
        context.getQueryBean().setMaxNumberOfResults(maxNumResults);
    }
    
    /**
     * Parses the text as a decimal int. Text like "12.5", or a number beyond the int range, also
     * throws NumberFormatException, which is logged and yields the default of 100.
     */
    private int toMaxNumResults(final String inputString) {
        try {
            return Integer.parseInt(inputString);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            return DEFAULT_MAX_NUM_RESULTS;
        }
    }
    

    @Override
    protected DocumentConnectorURLParam getParamKey() {
        return DocumentConnectorURLParam.maxNumResults;
    }

}
