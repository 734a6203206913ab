package com.cymelia.docushare.content;

/**
 * Thrown when the specified content could not be found.
 *
 */
public class ContentNotFoundException extends ContentStoreException {
  
    /**
     * Basic constructor.
     *
     * @param message the explanatory message
     */
    public ContentNotFoundException(String message) {
        // Constructors without an error code always pass 0, so callers can't tell these apart from
        // an explicit code of 0.
        super(0, message);
    }
    
    /**
     * Basic constructor with error code.
     *
     * @param errorCode the error code
     * @param message   the explanatory message
     */
    public ContentNotFoundException(int errorCode, String message) {
        super(errorCode, message);
    }

    /**
     * Basic constructor.
     *
     * @param message   the explanatory message
     * @param throwable the underlying cause
     */
    public ContentNotFoundException(String message, Throwable throwable) {
        super(0, message, throwable);
    }

    /**
     * Basic constructor with error code.
     *
     * @param errorCode the error code
     * @param message   the explanatory message
     * @param throwable the underlying cause
     */
    public ContentNotFoundException(int errorCode, String message,
                                    Throwable throwable) {
        super(errorCode, message, throwable);
    }

    /**
     * Basic constructor.
     *
     * @param throwable the underlying cause
     */
    public ContentNotFoundException(Throwable throwable) {
        // With only a cause, the message is left to the superclass to derive.
        super(0, throwable);
    }

    /**
     * Basic constructor with error code.
     *
     * @param errorCode the error code
     * @param throwable the underlying cause
     */
    public ContentNotFoundException(int errorCode, Throwable throwable) {
        super(errorCode, throwable);
    }
}
