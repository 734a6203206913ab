/*
 * Asynchronous workflow task whose running execution can be stopped with abort().
 */
package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;

public interface DSAsynchronousTask extends DSTask
{
    /**
     * Abort the running task.
     */
    public  void abort() throws DSException; 
}
