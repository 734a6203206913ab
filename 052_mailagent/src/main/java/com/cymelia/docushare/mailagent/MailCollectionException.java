/*
 * A DSMailException subtype whose two constructors forward a message, with or without a wrapped
 * exception, to the superclass.
 */
package com.cymelia.docushare.mailagent;

public class MailCollectionException extends DSMailException 
{
	public MailCollectionException(String friendlyMessage)
	{
		super(friendlyMessage);
	}

	public MailCollectionException(String friendlyMessage, Exception wrappedException)
	{
		super(friendlyMessage, wrappedException);
	}
}
