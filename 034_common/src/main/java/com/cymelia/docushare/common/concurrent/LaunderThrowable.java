package com.cymelia.docushare.common.concurrent;

/**
 * Turns the cause of a failed computation into an unchecked exception that
 * can be rethrown.
 */
public class LaunderThrowable {

    private LaunderThrowable() {
    }

    /**
     * Returns a RuntimeException as it is, throws an Error, and wraps any other
     * throwable (a checked exception) in an IllegalStateException.
     */
    public static RuntimeException launderThrowable(Throwable t) {
        if (t instanceof RuntimeException) {
            return (RuntimeException) t;
        } else if (t instanceof Error) {
            throw (Error) t;
        } else {
            return new IllegalStateException("Not unchecked", t);
        }
    }
}
