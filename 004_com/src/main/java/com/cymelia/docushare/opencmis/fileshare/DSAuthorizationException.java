package com.cymelia.docushare.opencmis.fileshare;

/**
 * DSAuthorizationException
 * This exception is thrown when the user isn't allowed to do something they want.
 * <p/>
 */
public class DSAuthorizationException extends DSException {

    /**
     * Uses error code 0 when only a reason is known.
     */
    public DSAuthorizationException(String reason) {
        super(0, reason);
    }

    public DSAuthorizationException(int errorCode, String reason) {
        super(errorCode, reason);
    }
}
