package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;

/**
 * A DSBranchTask is used to conditionally execute one of its two successors.
 */
public interface DSBranchTask extends DSSynchronousTask
{
    /** 
    * Attribute name for branch callback class that should implement 
    * DSBranchCallback callbacks.
    */
    public static final String CALLBACK_CLASS = "CallbackClass";
    
    
    /**
     * Get the condition variable value of the branch task.
     */
    public boolean getConditionVariable() throws DSException;
    
    /**
     * Get the task ID of the false branch, i.e. the branch taken 
     * if the branch task fails.
     * @return task ID of false success.
     */
    public DSTaskID getFalseTargetId() throws DSException ;
    
    /**
     * Get the task ID of the true branch, i.e. the first branch taken 
     * if the branch task succeeds in the class callback.
     * @return task ID of true success.
     */
    public DSTaskID getTrueTargetId() throws DSException;

    /**
     * Set the name of the branch callback class that must implement 
     * DSBranchCallback callbacks.
     */
    public void setDSBranchCallback(String callback) throws DSException;
    
    /**
     * Get the name of the branch callback class from its setting in 
     * the task's attribute.
     */
    public String getDSBranchCallback() throws DSException;
    
    /**
     * Set the task ID of the false branch, i.e. the branch taken if 
     * the branch task fails.
     */
    public void setFalseTargetId(DSTaskID id) throws DSException;
    
    /**
     * Set the condition variable of the branch task.
     */
    public void setConditionVariable(boolean b) throws DSException;

    /**
     * Set the task ID of the true branch, i.e. the first branch taken 
     * if the branch task succeeds in the class callback.
     */
    public void setTrueTargetId(DSTaskID id) throws DSException;
    
    
}
