/*
 * Picks a branch uniformly at random for multi-branch tasks, with one block for the asynchronous
 * kind and one for the synchronous kind; a task of any other type is left untouched.
 */
package com.cymelia.docushare.workflow.sample;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.workflow.DSAsyncMultiBranchTask;
import com.cymelia.docushare.workflow.DSMultiBranchCallback;
import com.cymelia.docushare.workflow.DSSyncMultiBranchTask;
import com.cymelia.docushare.workflow.DSTask;

public class SampleRandomDSMultiBranchCallback 
    implements DSMultiBranchCallback
{
    public void evaluate(DSTask task) throws DSException 
    {
        if (task instanceof DSAsyncMultiBranchTask) {
            DSAsyncMultiBranchTask t = (DSAsyncMultiBranchTask)task;
            int number = t.getBranchCount();
            // Math.random() lies in [0,1), so the cast truncates to 0..number-1; with 3 branches,
            // 0.8 gives 2.4, which becomes 2.
            int random = (int)(Math.random() * (double)number);
            t.setSelectedBranch(random);
            // Only the asynchronous kind is marked done here, while the synchronous block below
            // only records the selection.
            t.setDone();            
        }
        
        if (task instanceof DSSyncMultiBranchTask) {
            DSSyncMultiBranchTask t = (DSSyncMultiBranchTask)task;
            int number = t.getBranchCount();
            int random = (int)(Math.random() * (double)number);
            t.setSelectedBranch(random);            
        }
    }
}
