/*
 * Parses an ADDRESS_LIST clause into an ordered list of TnsAddress or nested TnsAddressList
 * entries, plus failover, load-balance and source-route flags. The owning description or list
 * calls GetFirstTCPAddress or CollectConnectDescriptors, which walk this tree. The collector turns
 * each TCP or TCPS address into a TnsConnectDescriptor that shares the caller's connect data and
 * SDU.
 */
package com.cymelia.docushare.jdbc.oracle.tns;

import java.util.ArrayList;

public class TnsAddressList
{
	private static String   footprint = "$Revision:   1.3.1.0  $";

	private boolean	  m_failover     = true;
	private boolean	  m_loadBalance  = false;
	private boolean	  m_sourceRoute  = false;
	/**
	 * Holds TnsAddress and TnsAddressList entries in clause order; both walkers tell them apart
	 * with instanceof.
	 */
	private ArrayList m_addressList  = new ArrayList();

	TnsAddressList(TnsValueInfo info)
	{
		ArrayList 	 valueList;
		int		     size;
		int			 i;

		valueList = info.getValues();
		size = valueList.size();

		for(i=0; i<size; i++)
		{
			TnsValueInfo valueInfo = 
				new TnsValueInfo((String)valueList.get(i));

			if(valueInfo.Equals("ADDRESS"))
			{
				TnsAddress address = new TnsAddress(valueInfo);
				m_addressList.add(address);
			}
			else if(valueInfo.Equals("ADDRESS_LIST"))
			{
				TnsAddressList addressList = 
					new TnsAddressList(valueInfo);
				m_addressList.add(addressList);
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

	public ArrayList getAddressList()
	{
		return m_addressList;
	}

	public boolean getSourceRoute()
	{
		return m_sourceRoute;
	}

	/**
	 * Searches depth-first and returns the first TCP or TCPS address in list order, looking inside
	 * nested lists where they stand. Returns null if there is none, and ignores load balancing.
	 */
	TnsAddress GetFirstTCPAddress()
	{
		Object	   o;
		TnsAddress address;
		int		   size;
		int		   i;

		size = m_addressList.size();

		for(i=0; i<size; i++)
		{
			o = m_addressList.get(i);
			
			if(o instanceof TnsAddressList)
			{
				address = ((TnsAddressList)o).GetFirstTCPAddress();
				
				if(address != null)
					return address;
			}
			else
			{
				address = (TnsAddress)o;
				
				if(address.getProtocol() 
					== TnsAddress.TNSPROTOCOL_TCP
				|| address.getProtocol()
					== TnsAddress.TNSPROTOCOL_TCPS)
				{
					return address;
				}
			}
		}
		
		return null;
	}

	
	/**
	 * The list must be non-empty and the seed non-negative, because the loop reads index n before
	 * any count check. A source-routed list adds nothing.
	 */
	void CollectConnectDescriptors(int seed,
								   TnsConnectData  connectData,
								   int             sduSize,
								   ArrayList	   descriptorList)
	{
		if(m_sourceRoute)
			return;

		int 	   i;
		int 	   n;
		TnsAddress address;
		Object     o;
		int		   size;

		n = 0;
		i = 0;

		if(m_loadBalance)			
			n = seed % m_addressList.size();
		
		do
		{
			o = m_addressList.get(n);
			size = descriptorList.size();

			if(o instanceof TnsAddressList)
			{
				((TnsAddressList)o).CollectConnectDescriptors(
					seed, connectData, sduSize, descriptorList);

			}
			else
			{
				address = (TnsAddress)o;
				
				if(address.getProtocol() 
						== TnsAddress.TNSPROTOCOL_TCP
					|| address.getProtocol()
						== TnsAddress.TNSPROTOCOL_TCPS)
				{
					descriptorList.add(
						new TnsConnectDescriptor(
							address, connectData, sduSize));
				}
			}

			// The walk runs as a ring from n. With failover on it visits each entry once. Without
			// failover it stops after the first entry that added a descriptor. Example: 3 entries,
			// seed 7, load balance on gives n=1, so entries are visited in the order 1, 2, 0.
			if(m_failover || size == descriptorList.size())
			{
				if((n+1) == m_addressList.size())
					n = 0;
				else
					n++;
				i++;
			}
			else
				break;

		}
	   	while(i < m_addressList.size());
	}
}
