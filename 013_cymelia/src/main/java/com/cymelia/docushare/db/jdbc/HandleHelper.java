/*
 * Packs a handle's index and class ID into one long as index * 10000 + classID and splits it back
 * again, so class IDs must stay below 10000 to round-trip; for example, index 42 and class 7 give
 * 420007.
 */
package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.db.DatabaseException;

public class HandleHelper
{
    
    public static DSHandle handleFromID(long handle_id)
	throws DatabaseException
    {
	return new DSHandle(ClassIDMapper.toClassName(getClassID(handle_id)), getIndex(handle_id));
    }

    
    public static long idFromHandle(DSHandle handle)
	throws DatabaseException
    {
	return ((handle.getIndex() * 10000L) + ClassIDMapper.fromClassName(handle.getClassName()));
    }

    
    public static long getIDFromComponents(int handle_class, long handle_index)
    {
	return ((handle_index * 10000) + handle_class);
    }


    
    private static int getClassID(long handle_id)
    {
	// Takes the remainder of division by 10000; for 420007 this is 420007 - 42 * 10000 = 7.
	return (int)(handle_id - (handle_id / 10000) * 10000);
    }

    
    private static long getIndex(long handle_id)
    {
	return (handle_id / 10000);
    }
}
