/*
 * A checked exception for the property store that carries a message and, optionally, the cause it
 * wraps.
 */
package com.cymelia.docushare.impl.server;

public class ContentPropertyStoreException extends Exception
{
	private static final long serialVersionUID = -1L;

    public ContentPropertyStoreException(String  message, Throwable cause)
    {
        super(message, cause);
    }

    public ContentPropertyStoreException(String  message)
    {
        super(message);
    }
}
