/*
 * Wraps a non-empty property name so it can be used as a set or map key. Equality and hashing
 * follow the wrapped string.
 */
package com.cymelia.docushare.opencmis.fileshare;

// This class wraps the name of an applied property.

public final class AppliedPropertyName
{
	private String _name;

	private AppliedPropertyName(String name)
	{
		_name = name;
	}

	/**
	 * Returns null instead of an instance for a null or empty name, so callers must check the
	 * result.
	 */
	public static AppliedPropertyName create(String name)
	{
		if (name == null || name.length() == 0)
			return null;
		else
			return new AppliedPropertyName(name);
	}

	@Override
	public boolean equals(Object compare)
	{
		if (this == compare)
			return true;
		if (compare instanceof AppliedPropertyName)
			return _name.equals(compare.toString());
		else if (compare instanceof String)
			return _name.equals(compare);
		else
			return false;
	}

	@Override
	public int hashCode()
	{
		return _name.hashCode();
	}

	@Override
	public String toString()
	{
		return _name;
	}
}
