/*
 * Builds a Restlet Form from the current request's query string, decoding it as UTF-8 and choosing
 * the separator for each query string. An absent query yields an empty Form rather than null.
 */
package com.cymelia.docushare.shadow.resource;

import com.google.inject.Inject;

import org.restlet.Request;
import org.restlet.data.CharacterSet;
import org.restlet.data.Form;

/**
 * Parses request query strings into a Form, using ; as the separator when the
 * query string contains one and &amp; otherwise.
 */
public class QueryStringParser {
    private final Request request;

    @Inject
    public QueryStringParser(Request request) {
        this.request = request;
    }

    /**
     * Returns ';' for null or for any string containing a semicolon, and '&' otherwise. For
     * example, "a=1;b=2" splits on ';' while "a=1&b=2" splits on '&'.
     */
    public char getSeparator(String queryString) {
        if (queryString == null) {
            return ';';
        } else if (queryString.indexOf(";") == -1) {
            return '&';
        } else {
            return ';';
        }
    }

    public Form getQueryAsForm() {
        String queryString = request.getResourceRef().getQuery();
        if (queryString == null) {
            return new Form("");
        }

        final char separator = getSeparator(queryString);
        Form thisForm = new Form(queryString, CharacterSet.UTF_8, separator);
        return thisForm;
    }

    public Form getQueryAsForm(boolean decode) {
        // Unlike the no-argument form, this one lets the caller choose whether the query is
        // decoded before it is parsed and its separator chosen.
        String queryString = request.getResourceRef().getQuery(decode);
        if (queryString == null) {
            return new Form("");
        }

        final char separator = getSeparator(queryString);
        Form thisForm = new Form(queryString, CharacterSet.UTF_8, separator);
        return thisForm;
    }
}
