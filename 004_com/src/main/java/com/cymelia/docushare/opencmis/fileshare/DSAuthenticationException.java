package com.cymelia.docushare.opencmis.fileshare;

/**
 * DSAuthenticationException
 * This exception is thrown when there is a problem with the username/password combination.
 * <p/>
 */
public class DSAuthenticationException extends DSException {

    /**
     * Uses error code 0 when only a reason is known.
     */
    public DSAuthenticationException(String reason) {
        super(0, reason);
    }

    public DSAuthenticationException(int errorCode, String reason) {
        super(errorCode, reason);
    }
}
