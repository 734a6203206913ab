package com.cymelia.docushare.common;

/**
 * Checked exception for this package; callers must catch or declare it.
 */
public class CommonException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * The className argument is accepted but never stored; only key becomes the message.
     */
    public CommonException( String className, String key )
    {
        super( key );
    }

    /**
     * As above, className is dropped; key becomes the message and ex the cause.
     */
    public CommonException( String className, String key, Throwable ex )
    {
        super( key, ex );
    }

    /*
     * Constructs a CommonException with the specified detail message.
     */
    public CommonException( final String s )
    {
        super( s );
    }

    /*
     * Constructs a CommonException with the specified detail message
     * and the exception that caused it.
     */
    public CommonException( final String s, final Throwable ex )
    {
        super( s, ex );
    }

    /**
     * The message comes from the cause, per Throwable's own rule for this constructor.
     */
    public CommonException( final Throwable cause )
    {
        super( cause );
    }
}
