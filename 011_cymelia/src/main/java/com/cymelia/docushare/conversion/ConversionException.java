/*
 * Signals a failed content conversion, carrying an integer code up to DSException; every
 * constructor that takes no code passes 0.
 */
package com.cymelia.docushare.conversion;

import com.cymelia.docushare.DSException;

/**
 * An exception thrown during content conversion.
 */
public class ConversionException extends DSException {
    public ConversionException(String s) {
        super(0, s);
    }

    public ConversionException(String s, Throwable th) {
        super(0, s, th);
    }

    public ConversionException(int code, String s) {
        super(code, s);
    }

    public ConversionException(int code, String s, Throwable th) {
        super(code, s, th);
    }

    public ConversionException(int code, Throwable th) {
        super(code, th);
    }

    public ConversionException(Throwable th) {
        // The message is read from the cause, so th must not be null or this throws a
        // NullPointerException.
        this(0, th.getMessage(), th);
    }
}
