/*
 * Parses one DESCRIPTION clause: its addresses and nested address lists, its CONNECT_DATA, its SDU
 * and its routing flags. TnsDescriptionList drives CollectConnectDescriptors, which walks the
 * address entries. Each TCP or TCPS address gets this description's connect data and SDU, and
 * nested address lists are walked with the same values. TnsConnectDescriptor reads the address
 * list when it resolves a redirect.
 */
package com.cymelia.docushare.jdbc.oracle.tns;

import java.util.ArrayList;

public class TnsDescription
{
	private static String 	footprint     = "$Revision:   1.3.1.0  $";

	private boolean	        m_failover = true;
	private boolean	        m_loadBalance = false;
	private boolean	        m_sourceRoute = false;
	/**
	 * SDU used when the clause gives no valid SDU entry.
	 */
	private int		        m_sdu    = 8192;
	private ArrayList		m_addressList = new ArrayList();
	/**
	 * Null when the clause has no CONNECT_DATA entry, and then passed on as null to every
	 * descriptor built here.
	 */
	private TnsConnectData	m_connectData;
	private String			m_typeOfService;
	
	TnsDescription(TnsValueInfo info)
	{
		ArrayList  valueList;
		int		   size;
		int		   i;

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
			else if(valueInfo.Equals("CONNECT_DATA"))
			{
				m_connectData = new TnsConnectData(valueInfo);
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
			else if(valueInfo.Equals("SDU"))
			{
				try
				{
					int sdu = Integer.parseInt(
						valueInfo.getValue());

					// Values outside 512 to 32767 are ignored, and so are non-numeric ones caught
					// below, so the earlier value stays. For example, SDU=65535 leaves 8192.
					if (sdu >= 0x200 && sdu <= 0x7fff)
						m_sdu = sdu;
				}
				catch(Exception e)
				{
				}
			}
			else if(valueInfo.Equals("TYPE_OF_SERVICE"))
			{
				m_typeOfService = valueInfo.getValue();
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

	public TnsConnectData getConnectData()
	{
		return m_connectData;		
	}

	public int getSDU()
	{
		return m_sdu;
	}

	public String getTypeOfService()
	{
		return m_typeOfService;
	}

	/**
	 * Runs the same depth-first search as TnsAddressList.GetFirstTCPAddress over this
	 * description's top-level entries.
	 */
	public TnsAddress getFirstTCPAddress()
	{
		int			index;
		Object 		o;
		TnsAddress	address;

		for(index=0; index<m_addressList.size(); index++)
		{
			o = m_addressList.get(index);
			
			if(o instanceof TnsAddressList)
			{
				address = 
					((TnsAddressList)o).GetFirstTCPAddress();
				
				if(address != null)
					return address;
			}
			else
			{
				address = (TnsAddress)o;
				
				if(address.getProtocol() 
					== TnsAddress.TNSPROTOCOL_TCP
				|| 	address.getProtocol()
					== TnsAddress.TNSPROTOCOL_TCPS)
				{
					return address;
				}
			}
		}
		
		return null;
	}

	
	/**
	 * Requires a non-empty address list and a non-negative seed, because the first get uses n
	 * unchecked. A source-routed description adds nothing.
	 */
	void CollectConnectDescriptors(int 	   seed,
								   ArrayList   descriptorList)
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
					seed, 
					m_connectData, 
					m_sdu, 
					descriptorList);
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
							address, 
							m_connectData, 
							m_sdu));
				}
			}

			// The walk moves on when failover is on or the entry added nothing. Without failover
			// it ends at the first entry that produced descriptors, so later addresses are
			// skipped. Example: 2 entries, failover off, load balance on, seed 5: it starts at
			// entry 1 and stops there if entry 1 is TCP.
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
