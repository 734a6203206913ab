package com.cymelia.docushare.finder;

import com.cymelia.docushare.DSException;

/**
 * This object represents a copy find exception.
 *
 */
public class FinderException extends DSException {

    /**
     * Create an FinderException with the specified reason and error code 0. 
     * @param reason The reason the exception is thrown.
     */
    public FinderException(String reason) {
      // With only a reason, the error code is 0.
      super(0, reason);
    }

    /**
     * Create an FinderException with the specified error code and reason. 
     * @param errCode The error code associated with the exception.
     * @param reason The reason the exception is thrown.
     */
    public FinderException(int errCode, String reason) {
            // Both values are passed straight through to DSException.
            super(errCode, reason);
    }

    /**
     * Create an FinderException with the specified error code, reason, and throwable.
     * @param errCode The error code associated with the exception.
     * @param reason The reason the exception is thrown.
     * @param ex Should be a derived class of the Internal Services Exception class.
     */
    public FinderException(int errCode, String reason, Throwable ex) {
            // The cause is kept on DSException for chained reporting.
            super(errCode, reason, ex);
    }

    /**
     * Create a FinderException with the specified error code and throwable.
     * @param errCode The error code associated with the exception.
     * @param ex Should be a derived class of the Internal Services Exception class.
     */
    public FinderException(int errCode, Throwable ex) {
            // No reason is given; the message comes from how DSException handles the cause.
            super(errCode, ex);
    }

}
