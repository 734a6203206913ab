/*
 * User error for an invalid generation ID, using message key invalidGenerationID.
 */
package com.cymelia.docushare.shadow.error;

public class GenerationIDInvalid extends WebUserException
{
	private static final long serialVersionUID = -1L;

	public GenerationIDInvalid()
	{
		super("shadow/error", "messages.xml", "invalidGenerationID");
	}
}
