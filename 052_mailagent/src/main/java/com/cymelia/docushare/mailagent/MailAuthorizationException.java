/*
 * A DSMailException subtype; both constructors pass the message, and optionally a wrapped
 * exception, straight to the superclass.
 */
package com.cymelia.docushare.mailagent;

public class MailAuthorizationException extends DSMailException
{
	public MailAuthorizationException(String friendlyMessage)
	{
		super(friendlyMessage);
	}

	public MailAuthorizationException(String friendlyMessage, Exception wrappedException)
	{
		super(friendlyMessage, wrappedException);
	}
}
