/*
 * A DSMailException subtype adding no state; its constructors hand the message and any wrapped
 * exception to the superclass.
 */
package com.cymelia.docushare.mailagent;

public class MailDecryptionException extends DSMailException
{
	public MailDecryptionException(String friendlyMessage)
	{
		super(friendlyMessage);
	}

	public MailDecryptionException(String friendlyMessage, Exception wrappedException)
	{
		super(friendlyMessage, wrappedException);
	}
}
