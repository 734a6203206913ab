/*
 * Reads and writes a single WorkflowConfigBean. Both methods throw plain Exception rather than
 * DSException.
 */
package com.cymelia.docushare.workflow;

public abstract interface DSWorkflowConfigDatastore
{
  public abstract WorkflowConfigBean getWorkflowConfigBean()
    throws Exception;
  
  public abstract void setWorkflowConfigBean(WorkflowConfigBean configBean)
    throws Exception;
}
