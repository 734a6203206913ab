package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;

/**
 * Holds the target task together with its ID. Either setter can be used to identify the target.
 */
public interface DSExceptionTask extends DSSynchronousTask
{

    /**
     * Get the target task
     */
    public DSTask getTarget() throws DSException;

    /**
     * Get the ID of the target task
     */
    public DSTaskID getTargetId() throws DSException;

    /**
     * Set the target task
     */
    public void setTarget(DSTask theTask) throws DSException;
        
    /**
     * Set the ID of the target task
     */
    public void setTargetId(DSTaskID id) throws DSException;

}
