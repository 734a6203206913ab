package com.cymelia.docushare.amber.pages.admin.accounts;

import java.util.Comparator;

/**
 * Compares two AccountActivityUser objects by their mName property,
 * ignoring case, in ascending order.
 */
public class UsernameLoginComparator implements Comparator
{

	/**
	 * Orders AccountActivityUser entries by mName, ignoring case. A null mName on the first
	 * argument throws NullPointerException, and non-AccountActivityUser arguments throw
	 * ClassCastException.
	 */
	public int compare(Object o1, Object o2)
	{
		AccountActivityUser user1 = (AccountActivityUser) o1;
		AccountActivityUser user2 = (AccountActivityUser) o2;
		
		return user1.mName.compareToIgnoreCase(user2.mName); 
	}

	public boolean equals(Object obj)
	{
		// Only AccountActivityUser arguments fall through to identity comparison. Any other
		// argument, including another comparator, returns false.
		if(obj instanceof AccountActivityUser)
		{
			return super.equals(obj);
		}
		else
		{
			return false;
		}
	}
}
