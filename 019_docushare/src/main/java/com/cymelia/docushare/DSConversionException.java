/*
 * Carries an integer code, a message and an optional cause for conversion failures, as a
 * DSException subtype.
 */
package com.cymelia.docushare;

public class DSConversionException extends DSException {

    public DSConversionException(final String message) {
        // Every constructor without a code argument passes 0.
        super(0, message); 
    }

    public DSConversionException(final int code, final String message) {
        super(code, message);
    }

    public DSConversionException(final String message, final Throwable cause) {
        super(0, message, cause);
    }

   public DSConversionException(final int code, final String message, final Throwable cause) {
        super(code, message, cause);
    }

    /**
     * These overloads take a cause but no message of their own.
     */
    public DSConversionException(final Throwable cause) {
        super(0, cause);
    }

   public DSConversionException(final int code, final Throwable cause) {
        super(code, cause);
    }
}
