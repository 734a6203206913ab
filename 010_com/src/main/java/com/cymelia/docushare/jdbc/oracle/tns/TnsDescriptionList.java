/*
 * Top of the parsed connect-string tree: Create parses a DESCRIPTION_LIST, or wraps a single
 * DESCRIPTION, into a list of TnsDescription objects. CollectConnectDescriptors then walks them in
 * ring order from a seed-chosen start, and each description adds its own descriptors to the
 * caller's list. The walk fails with error 7024 when nothing usable was found.
 */
package com.cymelia.docushare.jdbc.oracle.tns;

import com.cymelia.docushare.jdbc.db2base.BaseExceptions;

import java.sql.SQLException;
import java.util.ArrayList;

public class TnsDescriptionList
{
	private static String footprint     = "$Revision:   1.2.7.0  $";

	private boolean 	m_failover = true;
	/**
	 * Load balancing defaults to on here, unlike the address levels. With one description, seed %
	 * 1 is 0, so it has no effect.
	 */
	private boolean 	m_loadBalance = true;
	private boolean 	m_sourceRoute = false;
	private ArrayList 	m_descriptorList  = new ArrayList();

	TnsDescriptionList(TnsDescription description)
	{
		m_descriptorList.add(description);
	}

	TnsDescriptionList(TnsValueInfo info)
	{
		ArrayList valueList;
		int	index;
		int	size;

		valueList = info.getValues();
		size = valueList.size();

		for(index=0; index<size; index++)
		{
			TnsValueInfo valueInfo = 
				new TnsValueInfo((String)valueList.get(index));

			if(valueInfo.Equals("DESCRIPTION"))
			{
				TnsDescription description =
					new TnsDescription(valueInfo);
				m_descriptorList.add(description);
			}
			else if(valueInfo.Equals("FAILOVER"))
			{
				m_failover = valueInfo.getBoolValue();
			}
			else if(valueInfo.Equals("LOAD_BALANCE"))
			{
				m_loadBalance = valueInfo.getBoolValue();
			}
			else if(valueInfo.Equals("SOURCE_ROUTE"))
			{
				m_sourceRoute = valueInfo.getBoolValue();
			}
		}
	}

	public boolean getFailover()
	{
		return m_failover;
	}

	public boolean getLoadBalance()
	{
		return m_loadBalance;
	}

	public ArrayList getDescriptorList()
	{
		return m_descriptorList;
	}

	public boolean getSourceRoute()
	{
		return m_sourceRoute;
	}

	public void CollectConnectDescriptors(int seed,
										  ArrayList    connectDescriptors,
										  String       connectString,
										  BaseExceptions 
										    	baseExceptions)
										  throws SQLException
	{
		// Returns before the empty-result check, so a source-routed list neither collects nor
		// throws.
		if(m_sourceRoute)
			return;

		int 			   i;
		int 			   n;
		TnsDescription description;
		int		size;

		i = 0;
		n = 0;

		// Seed must be non-negative. Example: 3 descriptions and seed 4 give start 1, in the order
		// 1, 2, 0.
		if(m_loadBalance)
			n = seed % m_descriptorList.size();
		
		do
		{
			description = (TnsDescription)m_descriptorList.get(n);
			size = connectDescriptors.size();
			description.CollectConnectDescriptors(
				seed, 
				connectDescriptors);

			if(m_failover || size == connectDescriptors.size())
			{
				if((n+1) == m_descriptorList.size())
					n = 0;
				else
					n++;

				i++;
			}
			else
				break;
		}
		while (i < m_descriptorList.size());

		// When no TCP or TCPS address was collected, error 7024 with SQL state 08001 is thrown,
		// carrying the connect string.
		if(connectDescriptors.size() == 0)
		{
			throw baseExceptions.getException(
				7024, 
				new String[]{connectString},
				"08001");
		}
	}

	/**
	 * Only originalConnectString is parsed; connectString serves only as the error message
	 * argument. Any top-level keyword other than DESCRIPTION_LIST or DESCRIPTION throws 7024.
	 */
	static TnsDescriptionList Create(String			connectString,
									 String			originalConnectString,
									 BaseExceptions	baseExceptions)
									 throws SQLException
	{
		Object o = null;
		TnsValueInfo valueInfo = new TnsValueInfo(originalConnectString);
		
		if(valueInfo.Equals("DESCRIPTION_LIST"))
		{
			return new TnsDescriptionList(valueInfo);
		}
		else if(valueInfo.Equals("DESCRIPTION"))
		{
			return
				new TnsDescriptionList(
					new TnsDescription(valueInfo));
		}
		else
		{
			throw baseExceptions.getException(
				7024,
				new String[]{connectString},
				"08001");
		}
	}
}
