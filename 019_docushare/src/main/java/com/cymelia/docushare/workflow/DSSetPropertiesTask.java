/*
 * A synchronous task that takes an object handle, any number of named Serializable property values
 * and an append flag.
 */
package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;

import java.io.Serializable;

public abstract interface DSSetPropertiesTask
  extends DSSynchronousTask
{
  public static final String DSOBJECT_HANDLE = "DSObjectHandle";
  public static final String ATTRIBUTE_NAMES = "AttributeNames";
  public static final String IS_APPEND = "IsAppend";
  
  public abstract void setDSObjectHandle(String handle)
    throws DSException;
  
  /**
   * Values must be Serializable, the same bound DSTask.setAttribute puts on task attributes.
   */
  public abstract void setProperty(String name, Serializable value)
    throws DSException;
  
  public abstract void setAppend(boolean append)
    throws DSException;
}
