/*
 * Orders DSWorkflowID objects by their integer values, ascending unless constructed with false,
 * using the same scheme as the task comparator but with no catch block, since getValue here throws
 * no checked exception.
 */
package com.cymelia.docushare.workflow.util;

import com.cymelia.docushare.workflow.DSWorkflowID;

import java.util.Comparator;

public class DSWorkflowIDComparator implements Comparator {

    private boolean mAscending = true;

    public DSWorkflowIDComparator() {
    }

    public DSWorkflowIDComparator(boolean ascending) {
        mAscending = ascending;
    }

    /**
     * An argument that is not a DSWorkflowID fails the cast with ClassCastException.
     */
    public int compare(Object o1, Object o2) {
        DSWorkflowID wf1 = (DSWorkflowID) o1;
        DSWorkflowID wf2 = (DSWorkflowID) o2;
        int id1 = wf1.getValue();
        int id2 = wf2.getValue();

        if ( id1 < id2) {
            return mAscending ? -1 : 1;
        } else {
            // With values 2 and 5, the earlier branch returns -1 when ascending and 1 when
            // descending.
            int val = id1 > id2 ? 1 : 0; 
            return mAscending ? val : val * (-1);
        }
    }

    /**
     * For a DSWorkflowID argument this defers to identity equality, while any other argument
     * returns false.
     */
    public boolean equals(Object obj) {
        if (obj instanceof DSWorkflowID)
            return super.equals(obj);
        else
            return false;
    }

}
