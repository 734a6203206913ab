/*
 * Pairs one TnsAddress with a TnsConnectData and an SDU size, the unit that one connection attempt
 * uses. It is built from explicit properties, by the address collectors, or from an existing
 * descriptor. The last form copies that descriptor's connect data and SDU and takes a new address
 * from a redirect string. getConnectString then renders the full DESCRIPTION clause.
 */
package com.cymelia.docushare.jdbc.oracle.tns;

import com.cymelia.docushare.jdbc.db2base.BaseExceptions;
import com.cymelia.docushare.db2util.UtilDebug;

import java.sql.SQLException;
import java.util.ArrayList;

public class TnsConnectDescriptor
{
	private static String 		 footprint = "$Revision:   1.3.1.0  $";

	private	TnsAddress           m_address;
	private	TnsConnectData       m_connectData;
	private	int                  m_SDUSize;


	public TnsConnectDescriptor(String           host,
								String           port,
								String			 serviceName,
								String 			 sid,
								String	         serverType,
								int              sduSize,
								BaseExceptions    	baseExceptions)
								throws SQLException
	{
		m_address 	  = new TnsAddress(host, port);
		m_connectData = new TnsConnectData(serviceName, sid, 
				serverType, baseExceptions);
		m_SDUSize     = sduSize;
	}

	TnsConnectDescriptor(TnsAddress	    m_address,
						 TnsConnectData m_connectData,
						 int	    m_SDUSize)
	{
		this.m_address = m_address;
		this.m_connectData = m_connectData;
		this.m_SDUSize = m_SDUSize;
	}

	/**
	 * Only an ADDRESS or DESCRIPTION string sets an address; for any other keyword m_address stays
	 * unset.
	 */
	public TnsConnectDescriptor(TnsConnectDescriptor connectDescriptor,
			             String connectionString)
	{
		ArrayList addressList;

		/*  Take connect data from original descriptor */
		m_connectData = connectDescriptor.getConnectData();
		m_SDUSize = connectDescriptor.m_SDUSize;

		/*  Take address from constructor param
		 */
		TnsValueInfo valueInfo = new TnsValueInfo(
				TnsValueInfo.StripParens(connectionString));

		if (valueInfo.Equals("ADDRESS"))
		{
			m_address = new TnsAddress(valueInfo);
		}
		else if (valueInfo.Equals("DESCRIPTION"))
		{
			TnsDescription description = new TnsDescription(valueInfo);
			addressList = description.getAddressList();
			// only one address expected
			UtilDebug.ElleFen_assert("Only one address expected in DESCRIPTION",
			        addressList.size() == 1);
			// The single entry is cast, so it must be a plain ADDRESS, not an ADDRESS_LIST.
			m_address = (TnsAddress) addressList.get(0);

		}
		else
		{
			// report an error
			UtilDebug.ElleFen_assert("Unexpected redirect connect string",
			        false);
		}
	}

	public int getSDUSize()
	{
		return m_SDUSize;
	}

	public TnsAddress getAddress()
	{
		return m_address;
	}

	public TnsConnectData getConnectData()
	{
		return m_connectData;
	}

	public String getConnectString(TnsCID cid)
	{
		// Example: host db1, port 1521 and SID ORCL give
		// (DESCRIPTION=(ADDRESS=(PROTOCOL=tcp)(PORT=1521)(HOST=db1))(CONNECT_DATA=(SID=ORCL)(CID=(PROGRAM=)(HOST=__jdbc__)(USER=...)))).
		return "(DESCRIPTION=" + m_address + m_connectData + cid + ")";
	}
}
