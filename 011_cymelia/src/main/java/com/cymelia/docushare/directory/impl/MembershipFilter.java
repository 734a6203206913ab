package com.cymelia.docushare.directory.impl;

// Holds the name of the membership property and DN value.
// Designed to be included in a larger object collection.

public class MembershipFilter
{
	private String membership;
	private String groupDN;
	/**
	 * Values are stored as given; null is allowed for either.
	 */
	public MembershipFilter( String m, String dn)
	{
		membership = m;
		groupDN = dn;
	}
	public String getMembership()
	{
		return membership;
	}
	
	/**
	 * Mutable, so a filter shared between collections changes in all of them.
	 */
	public void setMembership(String m)
	{
		membership = m;
	}

	public String getGroupDN()
	{
		return groupDN;
	}
	
	public void setGroupDN(String dn)
	{
		groupDN = dn;
	}
}
