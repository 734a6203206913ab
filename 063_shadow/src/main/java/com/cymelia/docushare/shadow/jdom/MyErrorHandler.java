/*
 * Collects SAX parse problems as formatted text and logs each one at error level. The error and
 * fatalError callbacks also set hadError, which callers read directly after parsing. The warning
 * callback records and logs its message without setting the flag. getErrorMessages joins
 * everything recorded so far.
 */
package com.cymelia.docushare.shadow.jdom;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * RNCSchema Error Handler
 * 
 */
class MyErrorHandler implements ErrorHandler {

    private static final Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");
    private final URI schemaURI;
    boolean hadError = false;
    private List<String> errors;

    /** Constructor */
    MyErrorHandler() {
        // There is no schema URI here, so messages omit the RNC part.
        this.schemaURI = null;
    }

    /** Constructor */
    MyErrorHandler(final URI schemaURI) {
        this.schemaURI = schemaURI;
    }

    /**
     * Common exception handling.
     * 
     * @param e exception to process
     */
    private void common(final SAXParseException e) {
        final String systemID = e.getSystemId();
        // The list is created on the first problem; until then getErrorMessages returns an empty
        // string.
        if (errors == null) {
            errors = new ArrayList<String>();
        }

        final int lineNumber = e.getLineNumber();
        final int columnNumber = e.getColumnNumber();
        final String filename = (systemID == null ? "" : "File:" + systemID);
        final String rncSchema = "RNC: " + schemaURI;
        final String message =
                e.getMessage() + " " + filename + " "
                        + ((lineNumber == -1) && (columnNumber == -1) ? "" : lineNumber + ":"
                                + columnNumber + " ") + (schemaURI == null ? "" : rncSchema);
        errors.add(message);

        logger.error("RNC Validation Error: " + message);

    }

    public String getErrorMessages() {
        final StringBuilder sb = new StringBuilder();
        if (errors != null) {
            for (final String m : errors) {
                sb.append(m);
                sb.append("\n");
            }
        }
        return sb.toString();
    }
    
    public void fatalError(final SAXParseException e) throws SAXException {
        hadError = true;
        common(e);
    }

    public void error(final SAXParseException e) throws SAXException {
        hadError = true;
        common(e);
    }

    public void warning(final SAXParseException e) throws SAXException {
        common(e);
    }

}
