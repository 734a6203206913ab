package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;

/**
 * A DSDelayTask is a delay task on a synchronous workflow.
 */
public interface DSDelayTask extends DSSynchronousTask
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

}
