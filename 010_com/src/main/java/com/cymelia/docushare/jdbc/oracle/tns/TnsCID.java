/*
 * Renders a CID clause with USER from the user.name property; its last paren closes the
 * CONNECT_DATA clause written before it.
 */
package com.cymelia.docushare.jdbc.oracle.tns;

public class TnsCID
{
	private static String   footprint = "$Revision:   1.1.6.0  $";

	private String m_program = "";
	private String m_host    = "__jdbc__";
	private String m_user    = System.getProperty("user.name");

	public String toString()
	{
		return "(CID=(PROGRAM="
			+ m_program 
			+ ")(HOST=" 
			+ m_host 
			+ ")(USER=" 
			+ m_user 
			+ ")))";
	}
}
