package com.cymelia.docushare.documentconnector.query;

/**
 * A URL parameter parser. Each implementation is responsible for processing a single parameter.
 */
public interface DocumentConnectorURLParamParser {
   
    /**
     * Reads its parameter from the context and writes the result into the context's query bean.
     */
    public void parse(DocumentConnectorContext dcContext) throws QueryParseException;
}
