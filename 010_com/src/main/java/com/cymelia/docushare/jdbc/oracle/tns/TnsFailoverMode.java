/*
 * Holds the FAILOVER_MODE settings of a CONNECT_DATA clause, parsed from its sub-entries, and
 * renders them back through toString. Each setting has a default value that means unset, and
 * toString writes only the entries that differ from it.
 */
package com.cymelia.docushare.jdbc.oracle.tns;

import java.util.ArrayList;

public class TnsFailoverMode
{
	private static String   footprint = "$Revision:   1.1.2.0  $";

	/**
	 * Type codes; DEFAULT means TYPE was absent or unrecognised.
	 */
	public static final int TNSFAILOVERTYPE_DEFAULT = 0;
	public static final int TNSFAILOVERTYPE_NONE = 1;
	public static final int TNSFAILOVERTYPE_SESSION = 2;
	public static final int TNSFAILOVERTYPE_SELECT = 3;

	public static final int TNSFAILOVERMETHOD_DEFAULT = 0;
	public static final int TNSFAILOVERMETHOD_PRECONNECT = 1;
	public static final int TNSFAILOVERMETHOD_BASIC = 2;

	private String m_backup                   = "";
	private int m_type                        = TNSFAILOVERTYPE_DEFAULT;
	private int m_method                      = TNSFAILOVERMETHOD_DEFAULT;
	/**
	 * Integer.MAX_VALUE marks retries and delay as unset, so toString does not write an explicit
	 * value equal to it.
	 */
	private int m_retries                     = Integer.MAX_VALUE;
	private int m_delay                       = Integer.MAX_VALUE;

	/**
	 * Unknown keywords and unrecognised TYPE or METHOD values are ignored and leave the defaults;
	 * repeats overwrite. A non-numeric RETRIES or DELAY makes parseInt throw
	 * NumberFormatException.
	 */
	TnsFailoverMode(TnsValueInfo info)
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
			
			if(valueInfo.Equals("BACKUP"))
			{
				m_backup = valueInfo.getValue();
			}
			else if(valueInfo.Equals("TYPE"))
			{
				if(valueInfo.ValueEquals("SESSION"))
					m_type = TNSFAILOVERTYPE_SESSION;
				else if(valueInfo.ValueEquals("SELECT"))
					m_type = TNSFAILOVERTYPE_SELECT;
				else if(valueInfo.ValueEquals("NONE"))
					m_type = TNSFAILOVERTYPE_NONE;
			}
			else if(valueInfo.Equals("METHOD"))
			{
				if(valueInfo.ValueEquals("PRECONNECT"))
					m_method = TNSFAILOVERMETHOD_PRECONNECT;
				else if(valueInfo.ValueEquals("BASIC"))
					m_method = TNSFAILOVERMETHOD_BASIC;
			}
			else if(valueInfo.Equals("RETRIES"))
			{
				m_retries = Integer.parseInt(valueInfo.getValue());
			}
			else if(valueInfo.Equals("DELAY"))
			{
				m_delay = Integer.parseInt(valueInfo.getValue());
			}
		}
	}

	public String getBackup()
	{
		return m_backup;
	}

	public int getFailoverType()
	{
		return m_type;
	}

	public int getMethod()
	{
		return m_method;
	}

	public int getDelay()
	{
		return m_delay;
	}

	public int getRetries()
	{
		return m_retries;
	}

	public String toString()
	{
		StringBuffer stringBuffer;

		stringBuffer = new StringBuffer();
		stringBuffer.append("(FAILOVER_MODE=");

		if(m_type != TNSFAILOVERTYPE_DEFAULT)
		{
			stringBuffer.append("(TYPE=");

			// Besides DEFAULT, only NONE, SESSION or SELECT can be stored, so the three cases
			// cover every reachable value.
			switch(m_type)
			{
			case TNSFAILOVERTYPE_NONE:
				stringBuffer.append("none");
				break;
			case TNSFAILOVERTYPE_SESSION:
				stringBuffer.append("session");
				break;
			case TNSFAILOVERTYPE_SELECT:
				stringBuffer.append("select");
				break;
			}

			stringBuffer.append(")");
		}

		// Once it is not DEFAULT, the method is PRECONNECT or BASIC, so the else branch prints
		// basic.
		if(m_method != TNSFAILOVERMETHOD_DEFAULT)
			stringBuffer.append(
				"(METHOD="
				+ (m_method == TNSFAILOVERMETHOD_PRECONNECT
					? "preconnect" 
					: "basic")
				+ ")");
	
		if(m_backup.length() != 0)
			stringBuffer.append("(BACKUP="+m_backup+")");

		if(m_retries != Integer.MAX_VALUE)
			stringBuffer.append("(RETRIES="+m_retries+")");

		if(m_delay != Integer.MAX_VALUE)
			stringBuffer.append("(DELAY="+m_delay+")");

		// This clause closes itself, unlike CONNECT_DATA. Example: TYPE select with RETRIES 3
		// gives (FAILOVER_MODE=(TYPE=select)(RETRIES=3)).
		stringBuffer.append(")");

		return stringBuffer.toString();
	}
}
