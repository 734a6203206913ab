/*
 * Keeps a static, process-wide map from link type names to integer link IDs, filled through
 * addLinkMapping before any lookup. Names resolve by direct map lookup and IDs by scanning the
 * entries, and an unknown name or ID raises DatabaseException.
 */
package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.db.DatabaseException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import com.cymelia.docushare.DSException;

/**
 * Class to map between linkNames and integer linkIDs.
 *
 */
public class LinkIDMapper {

    private static HashMap linkIDMap = new HashMap();

    public static void addLinkMapping(String linkType, int linkID) {

        // Registering a name again replaces its ID; if two names share an ID, toLinkName returns
        // whichever the scan meets first.
        linkIDMap.put(linkType, new Integer(linkID));
    }

    public static int fromLinkName(String linkType) throws DatabaseException {
        Integer linkID = (Integer) linkIDMap.get(linkType);
        if (linkID == null) {
            throw new DatabaseException(DSException.NO_SUCH_CLASS, "This linkType does not exist: "
                + linkType);
        }
        return linkID.intValue();
    }

    public static String toLinkName(int linkID) throws DatabaseException {

        Iterator iter = linkIDMap.entrySet().iterator();

        while (iter.hasNext()) {

            Map.Entry nextEntry = (Map.Entry) iter.next();

            Integer nextID = (Integer) nextEntry.getValue();
            if (nextID.intValue() == linkID)
                return (String) nextEntry.getKey();
        }
        throw new DatabaseException(DSException.ILLEGAL_VALUE,
            "Temporary internal error: illegal link ID in toLinkName call: " + linkID);
    }

    public static HashMap getLinkIDMap() {
        // Returns the live map, so changes made by callers affect later lookups.
        return linkIDMap;
    }

}
