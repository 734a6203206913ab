/*
 * A synchronous task that keeps an ordered list of DSTaskID branch options, addressable by ID or
 * by index. One selected branch number picks a successor, and the callback is named by a String.
 */
package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;

public abstract interface DSSyncMultiBranchTask
  extends DSSynchronousTask
{
  public abstract void addBranchOption(DSTaskID taskId)
    throws DSException;
  
  public abstract int getBranchCount()
    throws DSException;
  
  public abstract int getBranchNumber(DSTaskID taskId)
    throws DSException;
  
  public abstract DSTaskID[] getBranchOptions()
    throws DSException;
  
  public abstract int getSelectedBranch()
    throws DSException;
  
  public abstract DSTaskID getSuccessorId(int branch)
    throws DSException;
  
  public abstract boolean hasBranchOption(DSTaskID taskId)
    throws DSException;
  
  /**
   * The index-based insert and remove shift the positions that getBranchNumber and getSuccessorId
   * work from.
   */
  public abstract void insertBranchOption(DSTaskID taskId, int index)
    throws DSException;
  
  public abstract void removeBranchOption(DSTaskID taskId)
    throws DSException;
  
  public abstract void removeBranchOptionAt(int index)
    throws DSException;
  
  public abstract void setSelectedBranch(int branch)
    throws DSException;
  
  /**
   * This takes a String, not a DSMultiBranchCallback object, and the getter returns that same
   * String form.
   */
  public abstract void setDSMultiBranchCallback(String callbackClass)
    throws DSException;
  
  public abstract String getDSMultiBranchCallback()
    throws DSException;
}
