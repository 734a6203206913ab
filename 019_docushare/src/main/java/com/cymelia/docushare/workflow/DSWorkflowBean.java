/*
 * An immutable-field snapshot of one workflow: IDs, template UID, type, name, unique key, state,
 * three status flags and the root resource. It is stamped with the moment it was built. There are
 * no setters, so reflecting a change means building a new bean.
 */
package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSHandle;

import java.io.Serializable;
import java.util.Date;

public class DSWorkflowBean
  implements Serializable
{
  /**
   * These start as null, but the only constructor always assigns both, so the initializers never
   * last.
   */
  private DSWorkflowID mId = null;
  private DSWorkflowID mTemplateId = null;
  private String mType;
  private String mName;
  private String mUniqueKey;
  private DSWorkflowState mState;
  private boolean mIsActivated;
  private boolean mIsTemplate;
  private boolean mHasAbortedTasks;
  private DSHandle mRootResourceId;
  private Date mTimestamp;
  private String mTemplateUID;
  
  /**
   * The argument order matters because several parameters share a type. copyType, copyName and
   * copyUniqueKey are all Strings, and so is copyTemplateUID at the end, so swapped arguments
   * still compile.
   */
  public DSWorkflowBean(DSWorkflowID copyId, DSWorkflowID copyTemplateId, String copyType, String copyName, String copyUniqueKey, DSWorkflowState copyState, boolean isActivated, boolean isTemplate, boolean hasAbortedTasks, DSHandle copyRootResourceId, String copyTemplateUID)
  {
    this.mId = copyId;
    this.mTemplateId = copyTemplateId;
    this.mType = copyType;
    this.mName = copyName;
    this.mUniqueKey = copyUniqueKey;
    this.mState = copyState;
    this.mIsActivated = isActivated;
    this.mIsTemplate = isTemplate;
    this.mHasAbortedTasks = hasAbortedTasks;
    this.mRootResourceId = copyRootResourceId;
    // The timestamp is taken at construction, so it dates the snapshot, not the workflow.
    this.mTimestamp = new Date();
    this.mTemplateUID = copyTemplateUID;
  }
  
  public DSWorkflowID getId()
  {
    return this.mId;
  }
  
  public DSWorkflowID getTemplateId()
  {
    return this.mTemplateId;
  }
  
  public String getTemplateUID()
  {
    return this.mTemplateUID;
  }
  
  public String getType()
  {
    return this.mType;
  }
  
  public String getName()
  {
    return this.mName;
  }
  
  public String getUniqueKey()
  {
    return this.mUniqueKey;
  }
  
  public DSWorkflowState getState()
  {
    return this.mState;
  }
  
  public boolean isActivated()
  {
    return this.mIsActivated;
  }
  
  public boolean isTemplate()
  {
    return this.mIsTemplate;
  }
  
  public boolean hasAbortedTasks()
  {
    return this.mHasAbortedTasks;
  }
  
  /**
   * The getter drops the field's Id suffix but returns the same DSHandle.
   */
  public DSHandle getRootResource()
  {
    return this.mRootResourceId;
  }
  
  public Date getTimestamp()
  {
    return this.mTimestamp;
  }
}
