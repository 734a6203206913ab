package com.cymelia.docushare.eip.util;

/**
 * A general unchecked exception that can be thrown by methods in the container. 
 *
 */

public class EIPException extends RuntimeException
{
    /**
     * Unchecked, so the parsers wrap every failure, I/O and parsing included, without declaring
     * it.
     */
    private static final long serialVersionUID = -1L;

	/**
     * Constructor of the EIPException.
     */
    public EIPException()
    {
        super();
    }
    
    /**
     * Constructor of the EIPException.
     * @param message - a detail message
     */
    public EIPException(String message)
    {
        super(message);
    }
    
    /**
     * Constructor of the EIPException.
     * @param message - a detail message
     * @param cause - cause of the exception
     */
    public EIPException(String message, Throwable cause)
    {
        super(message, cause);
    }
    
    /**
     * Constructor of the EIPException.
     * @param cause - cause of the exception
     */
    public EIPException(Throwable cause)
    {
        // Used by the parsers to wrap the original exception with its message and stack kept.
        super(cause);
    }

}
