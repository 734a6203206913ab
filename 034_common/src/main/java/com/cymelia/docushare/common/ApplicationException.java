package com.cymelia.docushare.common;

/**
 * Checked exception of the web applications (forms, action scripts): a
 * definition or transform could not be read or applied.
 */
public class ApplicationException extends Exception
{
    private static final long serialVersionUID = 1L;

    public ApplicationException( final String s )
    {
        super( s );
    }

    public ApplicationException( final String s, final Throwable ex )
    {
        super( s, ex );
    }

    public ApplicationException( final Throwable cause )
    {
        super( cause );
    }
}
