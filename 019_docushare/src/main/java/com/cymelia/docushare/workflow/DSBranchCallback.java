package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;

/**
 * Callback interface for a branch task.
 * 
 */
public interface DSBranchCallback {
    
    /**
     * Determines whether a task should execute or not.
     * @param task task for the callback
     * @return false if the task should not execute
     */
    public boolean evaluate(DSTask task) throws DSException;

}
