/*
 * An immutable-field snapshot of one task's identity, type, state, shape flags, resource and role,
 * stamped with the moment it was built. There are no setters, so a changed task needs a new bean.
 */
package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSHandle;

import java.io.Serializable;
import java.util.Date;

public class DSTaskBean
  implements Serializable
{
  /**
   * These start as null, but the only constructor always assigns both, so the initializers never
   * last.
   */
  private DSTaskID mId = null;
  private DSTaskID mTemplateId = null;
  private String mType;
  private String mName;
  private DSTaskState mState;
  private boolean mIsAsynchronous;
  private boolean mIsLeafTask;
  private boolean mIsRootTask;
  private DSHandle mResource;
  private DSHandle mRole;
  private Date mTimestamp;
  
  public DSTaskBean(DSTaskID copyId, DSTaskID copyTemplateId, String copyType, String copyName, DSTaskState copyState, boolean isAsynchronous, boolean isLeafTask, boolean isRootTask, DSHandle copyResource, DSHandle copyRole)
  {
    this.mId = copyId;
    this.mTemplateId = copyTemplateId;
    this.mType = copyType;
    this.mName = copyName;
    this.mState = copyState;
    this.mIsAsynchronous = isAsynchronous;
    this.mIsLeafTask = isLeafTask;
    this.mIsRootTask = isRootTask;
    this.mResource = copyResource;
    this.mRole = copyRole;
    // The timestamp is taken here, so it records when this snapshot was built, not any time stored
    // on the task.
    this.mTimestamp = new Date();
  }
  
  public DSTaskID getId()
  {
    return this.mId;
  }
  
  public DSTaskID getTemplateId()
  {
    return this.mTemplateId;
  }
  
  public String getType()
  {
    return this.mType;
  }
  
  public String getName()
  {
    return this.mName;
  }
  
  public DSTaskState getState()
  {
    return this.mState;
  }
  
  public boolean isAsynchronous()
  {
    return this.mIsAsynchronous;
  }
  
  /**
   * This derives from the same flag as isAsynchronous, so the two always return opposite values.
   */
  public boolean isSynchronous()
  {
    return !this.mIsAsynchronous;
  }
  
  public boolean isLeaf()
  {
    return this.mIsLeafTask;
  }
  
  public boolean isRoot()
  {
    return this.mIsRootTask;
  }
  
  public DSHandle getResource()
  {
    return this.mResource;
  }
  
  public DSHandle getRole()
  {
    return this.mRole;
  }
  
  public Date getTimestamp()
  {
    return this.mTimestamp;
  }
}
