/*
 * Keeps one process-wide table from class names to integer class IDs, filled through
 * addClassMapping and read in both directions; a lookup of an unknown name or ID throws
 * DatabaseException.
 */
package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.db.DatabaseException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import com.cymelia.docushare.DSException;

public class ClassIDMapper
{
    
    private static HashMap classIDMap = new HashMap();

    
    public static void addClassMapping(String className, int classID)
    {
	// A repeated name replaces its earlier ID, and two names may share one ID, in which case
	// toClassName returns whichever the HashMap iteration reaches first.
	classIDMap.put(className, new Integer(classID));
    }

    
    public static int fromClassName(String className)
	throws DatabaseException
    {
	Integer classID = (Integer)classIDMap.get(className);
	if (classID == null)
	{
	    throw new DatabaseException(DSException.NO_SUCH_CLASS, "This class does not exist: " + className);
	}
	return classID.intValue();
    }

    public static String toClassName(int classID)
	throws DatabaseException
    {
	// The map is keyed by name only, so the reverse lookup scans every entry.
	Iterator iter = classIDMap.entrySet().iterator();
	while (iter.hasNext())
	{
	    Map.Entry nextEntry = (Map.Entry)iter.next();
	    Integer nextID = (Integer)nextEntry.getValue();
	    if (nextID.intValue() == classID)
	    {
		return (String)nextEntry.getKey();
	    }
	}
	throw new DatabaseException(DSException.ILLEGAL_VALUE, "Temporary internal error: illegal class ID in toClassName call: " + classID);
    }

    public static HashMap getClassIDMap()
    {
	// Returns the live map rather than a copy, so changes made through it affect every later
	// lookup.
	return classIDMap;
    }
}
