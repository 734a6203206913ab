package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;

/**
 * The DSGateTask is a synchronous task that has two purposes. The first is to 
 * allow several parallel branches to merge by having the gate be the convergence 
 * point. The second use is to allow for multiple executions of a script.
 */
public interface DSGateTask extends DSSynchronousTask {
    
    /**
     * The DSGateTask executes its successors if and only if the gate task is closed
     * at the time it executes.
     * @return true if this task is currently open
     */
    public boolean isOpen() throws DSException;
    
    /**
     * Opening a DSGateTask causes all successors of the task to execute. 
     * Branches will only be started along first dependency lines. Synchronization 
     * events are not carried over multiple executions. This also means that 
     * dependencies with synchronization events that occur after the gate task 
     * are not counted in any consequtive gate opening.
     */
    public void open() throws DSException;
}
