/*
 * A DSMailException subtype; each constructor only forwards the message, plus an optional wrapped
 * exception, to the superclass.
 */
package com.cymelia.docushare.mailagent;

public class MailDocumentException extends DSMailException 
{
	public MailDocumentException(String friendlyMessage)
	{
		super(friendlyMessage);
	}

	public MailDocumentException(String friendlyMessage, Exception wrappedException)
	{
		super(friendlyMessage, wrappedException);
	}
}
