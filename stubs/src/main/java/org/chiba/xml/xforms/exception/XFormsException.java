/*
 * Stand-in for org.chiba.xml.xforms.exception.XFormsException of the Chiba XForms engine,
 * which no public registry serves: the exception its connectors and processor throw.
 */
package org.chiba.xml.xforms.exception;

public class XFormsException extends Exception {

    public XFormsException(String message) {
        super(message);
    }

    public XFormsException(Exception cause) {
        super(cause);
    }

    public XFormsException(String message, Exception cause) {
        super(message, cause);
    }
}
