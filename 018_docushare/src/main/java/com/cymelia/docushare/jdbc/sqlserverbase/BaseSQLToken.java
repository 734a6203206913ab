/*
 * Plain holder pairing a token's text with its type code.
 */
package com.cymelia.docushare.jdbc.sqlserverbase;

public class BaseSQLToken 
{
    private static String footprint = "$Revision:   3.0.9.0  $"; 
    
	public String value;
	public int    type;
}
