/*
 * A four-stage hook for a task: initialize, perform, exception and done each receive the DSTask.
 */
package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;

public abstract interface DSTaskCallback
{
  public abstract void initialize(DSTask task)
    throws DSException;
  
  public abstract void perform(DSTask task)
    throws DSException;
  
  public abstract void exception(DSTask task)
    throws DSException;
  
  public abstract void done(DSTask task)
    throws DSException;
}
