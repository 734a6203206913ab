/*
 * Orders DSTask objects by the integer value of their task IDs, ascending by default or descending
 * when built with false, through the raw Comparator interface.
 */
package com.cymelia.docushare.workflow.util;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.workflow.DSTask;

import java.util.Comparator;

public class DSTaskComparator implements Comparator {

    private boolean mAscending = true;

    public DSTaskComparator() {
    }

    public DSTaskComparator(boolean ascending) {
        mAscending = ascending;
    }

    public int compare(Object o1, Object o2) {
        DSTask task1 = (DSTask) o1;
        DSTask task2 = (DSTask) o2;
        int id1 = 0;
        int id2 = 0;
        // If an ID lookup throws, the trace is printed and the IDs not yet read stay 0, so that
        // comparison proceeds as if those IDs were 0.
        try {
            id1 = task1.getDSTaskID().getValue();
            id2 = task2.getDSTaskID().getValue();
        } catch (DSException ex) {
            ex.printStackTrace();
        }   
        if ( id1 < id2) {
            return mAscending ? -1 : 1;
        } else {
            // Equal IDs give 0 in both directions, and negation only flips 1 to -1; IDs 7 and 3
            // sorted descending yield -1.
            int val = id1 > id2 ? 1 : 0; 
            return mAscending ? val : val * (-1);
        }
    }

    /**
     * equals defers to Object identity for a DSTask argument and returns false for anything else.
     */
    public boolean equals(Object obj) {
        if (obj instanceof DSTask)
            return super.equals(obj);
        else
            return false;
    }

}
