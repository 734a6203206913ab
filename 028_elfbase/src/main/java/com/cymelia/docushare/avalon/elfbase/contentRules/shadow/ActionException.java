/*
 * A WebSystemException that also carries an error Representation beside its message and cause;
 * constructor and getter are protected, so only this package or subclasses create or read it.
 */
package com.cymelia.docushare.avalon.elfbase.contentRules.shadow;

import com.cymelia.docushare.shadow.error.WebSystemException;

import org.restlet.representation.Representation;

@SuppressWarnings("serial")
public class ActionException
    extends WebSystemException {

    private final Representation errorDoc;

    protected ActionException(String msg, Throwable responseThrowable, Representation errorDoc) {
        super(msg, responseThrowable);
        this.errorDoc = errorDoc;
    }

    protected Representation getErrorDoc() {
        return errorDoc;
    }
}
