package com.cymelia.docushare.xdb;

import java.util.Comparator;
import java.util.HashMap;

/**
 * Comparator class that sorts XDB result items (maps, actually)
 * in ascending order based on NodeID.
 */
public class DSXDBResultComparator implements Comparator {
    /**
     * Each item must be a HashMap holding an Integer under "nodeid". A missing key fails with
     * NullPointerException, and a different value type fails with ClassCastException.
     */
    public int compare(Object o1, Object o2) {
        int nodeid1 = ((Integer)((HashMap)o1).get("nodeid")).intValue();
        int nodeid2 = ((Integer)((HashMap)o2).get("nodeid")).intValue();
        
        if (nodeid1 < nodeid2) return -1;
        else if (nodeid1 == nodeid2) return 0;
        else return 1;
    }
}
