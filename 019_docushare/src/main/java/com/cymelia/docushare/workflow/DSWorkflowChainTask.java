/*
 * Points at a target workflow that can be set and read either as a DSWorkflow object or by
 * DSWorkflowID. It also holds a blocking flag. It does not extend DSTask.
 */
package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;

public abstract interface DSWorkflowChainTask
{
  public abstract DSWorkflow getTargetWorkflow()
    throws DSException;
  
  public abstract DSWorkflowID getTargetWorkflowId()
    throws DSException;
  
  public abstract void setBlocking(boolean blocking)
    throws DSException;
  
  public abstract boolean isBlocking()
    throws DSException;
  
  public abstract void setTargetWorkflow(DSWorkflow workflow)
    throws DSException;
  
  public abstract void setTargetWorkflowId(DSWorkflowID workflowId)
    throws DSException;
}
