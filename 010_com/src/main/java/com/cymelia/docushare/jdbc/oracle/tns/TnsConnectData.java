/*
 * Holds the CONNECT_DATA part of a connect descriptor: service name or SID, server type, optional
 * failover mode and other names. It is filled either by parsing a CONNECT_DATA clause or from
 * explicit connection properties. toString writes back only the fields that are set, and
 * TnsConnectDescriptor places that text between the address and the CID.
 */
package com.cymelia.docushare.jdbc.oracle.tns;

import com.cymelia.docushare.jdbc.db2base.BaseExceptions;

import java.sql.SQLException;
import java.util.ArrayList;

public class TnsConnectData
{
	private static String   footprint = "$Revision:   1.4.1.0  $";

	/**
	 * Server type codes; with DEFAULT, toString writes no SERVER entry.
	 */
	public static int TNSSERVERTYPE_SHARED    = 0;
	public static int TNSSERVERTYPE_DEDICATED = 1;
	public static int TNSSERVERTYPE_DEFAULT   = 2;

	private String	           m_serviceName			= "";
	private String	           m_sid					= "";
	private int		           m_serverType         = TNSSERVERTYPE_DEFAULT;
	/**
	 * Null unless a FAILOVER_MODE clause was parsed.
	 */
	private	TnsFailoverMode	   m_failoverMode;
	private String	           m_globalName			= "";
	private boolean	           m_hs;
	private String	 	       m_instanceName		= "";
	private String	           m_rdbDatabase		= "";

	/**
	 * Unknown keywords are skipped and repeats overwrite. An unrecognised SERVER value keeps
	 * DEFAULT, and HS is true only for the value OK.
	 */
	TnsConnectData(TnsValueInfo info)
	{
		ArrayList	 valueList;
		int			 size;
		int			 i;

		valueList = info.getValues();
		size = valueList.size();

		for(i=0; i<size; i++)
		{
			TnsValueInfo valueInfo = 
				new TnsValueInfo((String)valueList.get(i));

			if(valueInfo.Equals("SID"))
			{
				m_sid = valueInfo.getValue();
			}
			else if(valueInfo.Equals("SERVICE_NAME"))
			{
				m_serviceName = valueInfo.getValue();
			}
			else if(valueInfo.Equals("SERVER"))
			{
				if(valueInfo.ValueEquals("SHARED"))
					m_serverType = TNSSERVERTYPE_SHARED;
				else if(valueInfo.ValueEquals("DEDICATED"))
					m_serverType = TNSSERVERTYPE_DEDICATED;
			}
			else if(valueInfo.Equals("FAILOVER_MODE"))
			{
				m_failoverMode = new TnsFailoverMode(valueInfo);
			}
			else if(valueInfo.Equals("GLOBAL_NAME"))
			{
				m_globalName = valueInfo.getValue();
			}
			else if(valueInfo.Equals("RDB_DATABASE"))
			{
				m_rdbDatabase = valueInfo.getValue();
			}
			else if(valueInfo.Equals("INSTANCE_NAME"))
			{
				m_instanceName = valueInfo.getValue();
			}
			else if(valueInfo.Equals("HS"))
			{
				m_hs = valueInfo.ValueEquals("OK");
			}
		}
	}

	/**
	 * Service name wins over SID when both are given, and with neither the SID defaults to ORCL,
	 * so exactly one of the two is non-empty afterwards.
	 */
	public TnsConnectData(String		   serviceName,
						  String		   sid,
						  String		   serverType,
						  BaseExceptions   baseExceptions)
						  throws SQLException
	{
		if(serverType == null || serverType.length() == 0)
		{	
			m_serverType = TNSSERVERTYPE_DEFAULT;
		}
		else
		{	
			if(serverType.equalsIgnoreCase("DEDICATED"))
			{
				m_serverType = TNSSERVERTYPE_DEDICATED;
			}
			else if(serverType.equalsIgnoreCase("SHARED"))
			{
				m_serverType = TNSSERVERTYPE_SHARED;
			}
			else
			{
				// Any server type other than DEDICATED or SHARED, compared without case, is
				// rejected with error 7020 and SQL state 08001.
				throw baseExceptions.getException(
					7020,
					"08001");
			}
		}

		if((sid == null || sid.length() == 0)
			&& (serviceName == null || serviceName.length() == 0))
		{
			m_sid = "ORCL";
		}
		else if(serviceName != null && serviceName.length() > 0)
		{
			m_serviceName = serviceName;
		}
		else
		{
			m_sid = sid; 		
		}
	}

	public String getServiceName()
	{
		return m_serviceName;
	}

	public String getSID()
	{
		return m_sid;
	}

	public int getServerType()
	{
		return m_serverType;
	}

	public TnsFailoverMode getFailoverMode()
	{
		return m_failoverMode;
	}

	public String getGlobalName()
	{
		return m_globalName;
	}

	public boolean getHS()
	{
		return m_hs;
	}

	public String getInstanceName()
	{
		return m_instanceName;
	}

	public String getRdbDatabase()
	{
		return m_rdbDatabase;
	}

	public String toString()
	{
		StringBuffer stringBuffer;

		stringBuffer = new StringBuffer();
		// The clause is left open: the TnsCID text that getConnectString appends after it supplies
		// the closing paren. Example: with only SID ORCL this yields (CONNECT_DATA=(SID=ORCL).
		stringBuffer.append("(CONNECT_DATA=");

		if(m_serviceName.length() != 0)
			stringBuffer.append("(SERVICE_NAME="+m_serviceName+")");

		if(m_sid.length() != 0)
			stringBuffer.append("(SID="+m_sid+")");

		if(m_globalName.length() != 0)
			stringBuffer.append("(GLOBAL_NAME="+m_globalName+")");

		if(m_instanceName.length() != 0)
			stringBuffer.append("(INSTANCE_NAME="+m_instanceName+")");

		if(m_rdbDatabase.length() != 0)
			stringBuffer.append("(RDB_DATABASE="+m_rdbDatabase+")");

		if(m_hs)
			stringBuffer.append("(HS=ok)");

		// Only SHARED and DEDICATED reach this point, so any value that is not DEDICATED prints
		// SHARED.
		if(m_serverType != TNSSERVERTYPE_DEFAULT)
			stringBuffer.append(
				"(SERVER="
				+ (m_serverType == TNSSERVERTYPE_DEDICATED 
					? "DEDICATED" 
					: "SHARED")
				+ ")");

		return stringBuffer.toString();
	}
}
