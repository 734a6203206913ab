/*
 * Holds one network address (protocol, host, port) of a TNS connect string, built either from a
 * parsed ADDRESS clause or from a plain host and port. The descriptor and list classes read it
 * through the getters and put its toString text into a connect string.
 */
package com.cymelia.docushare.jdbc.oracle.tns;

import java.util.ArrayList;

public class TnsAddress
{
	private static String 	footprint = "$Revision:   1.2.1.0  $";

	/**
	 * Protocol codes kept in m_protocol; the descriptor collectors and toString act only on TCP
	 * and TCPS.
	 */
	public static int TNSPROTOCOL_TCP 	= 0;
	public static int TNSPROTOCOL_TCPS	= 1;
	public static int TNSPROTOCOL_IPC	= 2;
	public static int TNSPROTOCOL_NMP 	= 3;
	public static int TNSPROTOCOL_NONE  = 4;

	private int	m_protocol = TNSPROTOCOL_NONE;
	private int	m_port = 1521;
	private String	m_host = "";

	/**
	 * Unknown keywords are skipped, and a repeated keyword overwrites the earlier value. An
	 * unrecognised PROTOCOL leaves NONE, and a non-numeric PORT makes parseInt throw
	 * NumberFormatException.
	 */
	TnsAddress(TnsValueInfo info)
	{
		ArrayList  	 valueList;
		int			 size;
		int			 i;
		TnsValueInfo valueInfo;

		valueList = info.getValues();
		size = valueList.size();

		for(i=0; i<size; i++)
		{
			valueInfo = new TnsValueInfo((String)valueList.get(i));

			if(valueInfo.Equals("PROTOCOL"))
			{
				if(valueInfo.ValueEquals("TCP"))
					m_protocol = TNSPROTOCOL_TCP;
				else if (valueInfo.ValueEquals("TCPS"))
					m_protocol = TNSPROTOCOL_TCPS;
				else if (valueInfo.ValueEquals("IPC"))
					m_protocol = TNSPROTOCOL_IPC;
				else if (valueInfo.ValueEquals("NMP"))
					m_protocol = TNSPROTOCOL_NMP;
			}
			else if(valueInfo.Equals("PORT"))
			{
				m_port = Integer.parseInt(valueInfo.getValue());
			}
			else if(valueInfo.Equals("HOST"))
			{
				m_host = valueInfo.getValue();
			}
		}
	}

	/**
	 * Null or empty arguments fall back to localhost and 1521, and this constructor always sets
	 * TCP.
	 */
	TnsAddress(String hostName, String portNumber)
	{
		m_host = (hostName != null && hostName.length() != 0) 
			   ? hostName
			   : "localhost";

		m_port = (portNumber != null && portNumber.length() != 0) 
			   ? Integer.parseInt(portNumber) 
			   : 1521; 

		m_protocol = TNSPROTOCOL_TCP;
	}

	public int getPort()
	{
		return m_port;
	}

	public String getHost()
	{
		return m_host;
	}

	public int getProtocol()
	{
		return m_protocol;
	}

	public String toString()
	{
		StringBuffer stringBuffer;

		stringBuffer = new StringBuffer();

		if(m_protocol == TNSPROTOCOL_TCP || m_protocol == TNSPROTOCOL_TCPS)
		{
			stringBuffer.append("(ADDRESS=(PROTOCOL=tcp)(PORT="
				+ m_port + ")(HOST=" + m_host + "))");
		}
		return stringBuffer.toString();
	}
}
