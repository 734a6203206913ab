/*
 * A synchronous workflow task configured only by a String object handle, which pairs with
 * DSOBJECT_HANDLE.
 */
package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;

public abstract interface DSLockContentTask
  extends DSSynchronousTask
{
  public static final String DSOBJECT_HANDLE = "DSObjectHandle";
  
  public abstract void setDSObjectHandle(String handle)
    throws DSException;
}
