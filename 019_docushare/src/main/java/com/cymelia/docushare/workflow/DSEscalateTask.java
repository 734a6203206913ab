package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;

/**
 * A DSEscalateTask is used to set a delay and a target task to be executed
 * once the delay elapses.
 */
public interface DSEscalateTask  extends DSSynchronousTask
{
    /**
     * Set the amount of time (in minutes) to delay this task before it is 
     * executed.
     */
    public void setDelay(long delay) throws DSException;

    /**
     * Get the delay in minutes. 
     */
    public long getDelay() throws DSException;
        
    /**
     * Set the task that must be executed after the given delay
     */
    public void setTarget(DSTask theTask) throws DSException;
        
    /**
     * Get the task that must be executed after the given delay
     */
    public DSTask getTarget() throws DSException;
    
    /**
     * Set the ID of the task that must be executed after the given delay
     */
    public void setTargetId(DSTaskID id) throws DSException;
        
    /**
     * Get the ID of the task that must be executed after the given delay
     */
    public DSTaskID getTargetId() throws DSException;
}
