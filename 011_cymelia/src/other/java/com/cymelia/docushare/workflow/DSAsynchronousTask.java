package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;

/**
 * An asynchronous task runs its callback outside the caller's thread, so it can be cancelled while
 * running through abort().
 */
public interface DSAsynchronousTask extends DSTask {
    /**
     * This method cancels a running callback and puts the task into the ABORTED state. It does not
     * abort the Workflow.
     *
     * @exception DSException if specific DocuShare exceptions occur
     */
    public void abort() throws DSException;
}
