package com.cymelia.docushare.content;

import com.cymelia.docushare.DSException;

/**
 * An exception thrown by the content store; the error codes are the DSException content codes.
 */
public class ContentStoreException extends DSException {

    /**
     * With no code given, the error code is UNSPECIFIED_CONTENT_PROBLEM.
     */
    public ContentStoreException(String s) {
        super(UNSPECIFIED_CONTENT_PROBLEM, s);
    }

    /**
     * code is expected to be one of the DSException content codes.
     */
    public ContentStoreException(int code, String s) {
        super(code, s);
    }

    public ContentStoreException(int code, String s, Throwable th) {
        super(code, s, th);
    }

    public ContentStoreException(int code, Throwable th) {
        super(code, th);
    }
}
