/*
 * A subflow target that can be read as a DSWorkflow or as its DSWorkflowID but set only by ID.
 * This interface does not extend DSTask.
 */
package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;

public abstract interface DSSubflowTask
{
  public abstract DSWorkflow getTargetTemplate()
    throws DSException;
  
  public abstract DSWorkflowID getTargetTemplateId()
    throws DSException;
  
  public abstract void setTargetTemplateId(DSWorkflowID templateId)
    throws DSException;
}
