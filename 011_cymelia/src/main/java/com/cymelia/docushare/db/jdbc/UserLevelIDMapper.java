/*
 * Maps six user level names to the IDs 1 to 6 and back, using one static map filled once when the
 * class loads. idFromLevel looks a name up directly, and levelFromID scans the entries for a
 * matching value. Both throw DatabaseException for unknown input.
 */
package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.db.DatabaseException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import com.cymelia.docushare.DSException;

public class UserLevelIDMapper {

	/**
	 * With capacity 6 and load factor 1.0, the six entries fit without a resize.
	 */
	private static HashMap levelMap = new HashMap(6, (float)1.0);

	static {
		levelMap.put("anonymous", new Integer(1));
		levelMap.put("minimum", new Integer(2));
		levelMap.put("dsLimited", new Integer(3));
		levelMap.put("imageManager", new Integer(4));
		levelMap.put("dsFull", new Integer(5));
		levelMap.put("cpx", new Integer(6));
	}


	public static int idFromLevel(String level) throws DatabaseException {
		Integer levelID = (Integer) levelMap.get(level);
		if (levelID == null) {
			// Code ILLEGAL_VALUE is shared with levelFromID for any unknown level, including null.
			throw new DatabaseException(DSException.ILLEGAL_VALUE, "This user level does not exist: " + level);
		}
		return levelID.intValue();
	}


	public static String levelFromID(int id) throws DatabaseException {
		// Searches the entries one by one: id 4 returns "imageManager", while 0 or 7 finds no
		// match and reaches the exception.
		Iterator iter = levelMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry nextEntry = (Map.Entry)iter.next();
			Integer nextID = (Integer)nextEntry.getValue();
			if (nextID.intValue() == id) {
				return (String)nextEntry.getKey();
			}
		}
		throw new DatabaseException(DSException.ILLEGAL_VALUE, "This user level id does not exist: " + id);
	}

}
