/*
 * Holds an ordered list of membership filters, each pairing a membership property name with a
 * group DN, together with an operator string that starts as "|" and can be replaced through the
 * setter.
 */
package com.cymelia.docushare.directory.impl;

import java.util.ArrayList;

/* Collection of MembershipFilter objects.
 * 
 * Optionally can contain an operator to apply.
 */
public class LDAPMembershipFilters
{
	private String operator = "|";
	private ArrayList MembershipFilters = new ArrayList();
	
	public LDAPMembershipFilters()
	{
	}
	
	public String getOperator()
	{
		return operator;
	}
	public void setOperator(String op)
	{
		operator = op;
	}
	
	/**
	 * Returns the live list rather than a copy, so callers that add or remove items change this
	 * collection.
	 */
	public ArrayList getAllMembershipFilters()
	{
		return MembershipFilters;
	}
	
	public void addMembershipFilter( MembershipFilter mf )
	{
		MembershipFilters.add(mf);
	}
	
	public void addMembershipFilter( String mship, String dn )
	{
		MembershipFilters.add(new MembershipFilter(mship, dn));
	}

	public void dump()
	{
		System.out.println("DUMP start ====");
		System.out.println("operator=["+operator+"]");
		for (int i=0; i < MembershipFilters.size(); i++)
		{
			MembershipFilter mf = (MembershipFilter)MembershipFilters.get(i);
			System.out.println("["+i+"] membership=[" + mf.getMembership() + "] dn=["+mf.getGroupDN()+"]");
		}

		System.out.println("DUMP end =====");
		
	}
}
