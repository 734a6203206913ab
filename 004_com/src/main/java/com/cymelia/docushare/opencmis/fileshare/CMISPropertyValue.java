/*
 * Wraps one string value; only the class itself can construct instances.
 */
package com.cymelia.docushare.opencmis.fileshare;

public class CMISPropertyValue
{
	private String _value;

	private CMISPropertyValue(String value)
	{
		_value = value;
	}
}
