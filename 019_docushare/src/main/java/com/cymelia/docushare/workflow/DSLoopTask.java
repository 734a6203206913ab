/*
 * A synchronous task with a boolean conditional flag and a target DSTaskID, each with a getter and
 * a setter. It declares no string key constants.
 */
package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;

public interface DSLoopTask
  extends DSSynchronousTask
{
  public abstract boolean getConditional()
    throws DSException;
  
  public abstract void setConditional(boolean conditional)
    throws DSException;
  
  public abstract DSTaskID getTarget()
    throws DSException;
  
  public abstract void setTarget(DSTaskID target)
    throws DSException;
}
