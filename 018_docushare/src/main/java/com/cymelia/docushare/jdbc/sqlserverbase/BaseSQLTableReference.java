/*
 * Holds a table reference as its tokens in order, plus an optional correlation name; the getters
 * pick catalog, schema and table by position in that token list, and getFullReference joins the
 * tokens back into one string.
 */
package com.cymelia.docushare.jdbc.sqlserverbase;

import com.cymelia.docushare.db2util.UtilVectorUnsynced;

public final class BaseSQLTableReference
{
    private static String footprint = "$Revision:   1.2.4.1  $"; 

    //  Array to hold parts of a table reference.  These can be
    //  identifers, comment tokens, or "." separators for the individual
    //  parts of the entire table reference.
	  
	UtilVectorUnsynced parts = new UtilVectorUnsynced();
    private int dots = 0;
    String correlation = "";

	void addPart(String s)
	{		
	    if (s.equalsIgnoreCase("."))
	        dots++;
	               
		parts.add(s);
	}
    
    void setCorrelation(String c)
    {
        correlation = c;   
    }
    
    public String getCorrelation()
    {
        return correlation;   
    }
    
    /**
     * With parts cat . sch . tbl (size 5) the catalog is cat; a three-part sch . tbl gives an
     * empty string.
     */
    public String getCatalog()
    {
        if (parts.size() >= 4)
            return (String)parts.elementAt(0);
        
        return "";    
    }

    /**
     * Five parts (cat . sch . tbl) put the schema at index 2, three parts (sch . tbl) at index 0;
     * any other count gives an empty string.
     */
    public String getSchema()
    {
        int size = parts.size();
        if (size == 5)
            return (String)parts.elementAt(2);
        else if (size == 3)
            return (String)parts.elementAt(0);           
        
        return ""; 
    }
	   
    /**
     * The table is the last part, whatever the count.
     */
    public String getTable() 
    {
        return (String)parts.elementAt(parts.size()-1);
    }
    
    String getFullReference()
    {
        int size = parts.size();
        StringBuffer temp = new StringBuffer(parts.size());
                
        for (int i = 0; i< size; i++)
        {
          temp.append((String)parts.elementAt(i));
        }	      
        
        return temp.toString();	
    }
}
