/*
 * Carries an integer code, a message and an optional cause for DSContentElement failures.
 */
package com.cymelia.docushare;

/** 
 * Encapsulates an exception raised by a DSContentElement. */

public class DSContentElementException extends DSException {

    public DSContentElementException(final String message) {
        // Constructors without a code argument pass 0 to DSException.
        super(0, message); 
    }

    public DSContentElementException(final int code, final String message) {
        super(code, message);
    }

    public DSContentElementException(final String message, final Throwable cause) {
        super(0, message, cause);
    }

   public DSContentElementException(final int code, final String message, final Throwable cause) {
        super(code, message, cause);
    }
}
