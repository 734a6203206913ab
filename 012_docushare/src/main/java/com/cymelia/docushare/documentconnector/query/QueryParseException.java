/*
 * A checked exception thrown by URL parameter parsers, carrying a message and optionally a cause.
 */
package com.cymelia.docushare.documentconnector.query;

public class QueryParseException extends Exception {

    public QueryParseException(String str) {
        super(str);
    }

    public QueryParseException(String msg,Throwable thr) {
        super(msg,thr);
    }
    
}
