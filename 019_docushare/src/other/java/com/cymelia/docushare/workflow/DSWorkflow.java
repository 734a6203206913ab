/*
 * The contract for a workflow instance or template. It exposes status checks, lookups of its
 * tasks, and named Serializable attributes. It also keeps named documents, stored as DSHandle with
 * an optional type string. Each method may throw DSException. Unlike DSTask, this interface does
 * not extend Serializable.
 */
package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;

import java.io.Serializable;
import java.util.ArrayList;

public abstract interface DSWorkflow
{
  /**
   * "DSWorkflow" parallels DSTask.ATTRIBUTE_NAME "DSTask".
   */
  public static final String ATTRIBUTE_NAME = "DSWorkflow";
  public static final String OWNER = "Owner";
  
  public abstract boolean isActivated()
    throws DSException;
  
  public abstract boolean isDone()
    throws DSException;
  
  public abstract boolean isTemplate()
    throws DSException;
  
  public abstract boolean isValid()
    throws DSException;
  
  public abstract boolean hasAbortedTasks()
    throws DSException;
  
  public abstract DSTask[] getAbortedTasks()
    throws DSException;
  
  public abstract DSTask getRootTask()
    throws DSException;
  
  /**
   * Tasks are reachable two ways: by DSTaskID object, or by the plain int scoped ID that
   * DSTask.getScopedID returns.
   */
  public abstract DSTask getTask(DSTaskID taskId)
    throws DSException;
  
  public abstract DSTask getScopedTask(int scopedId)
    throws DSException;
  
  public abstract DSTask[] getTasks()
    throws DSException;
  
  public abstract DSWorkflowID getDSWorkflowID()
    throws DSException;
  
  public abstract void setAttribute(String name, Serializable value)
    throws DSException;
  
  public abstract Object getAttribute(String name)
    throws DSException;
  
  public abstract void setDocument(String name, DSHandle document)
    throws DSException;
  
  /**
   * The two-argument overload gives no document type, and getDocumentType reads back whatever type
   * was stored under the name.
   */
  public abstract void setDocument(String name, DSHandle document, String documentType)
    throws DSException;
  
  public abstract void deleteDocument(String name)
    throws DSException;
  
  public abstract DSHandle getDocument(String name)
    throws DSException;
  
  /**
   * This returns a raw ArrayList, so callers must cast its elements themselves.
   */
  public abstract ArrayList getDocuments()
    throws DSException;
  
  public abstract String getDocumentType(String name)
    throws DSException;
  
  public abstract String getName()
    throws DSException;
  
  public abstract void setName(String name)
    throws DSException;
  
  public abstract void setUniqueKey(String uniqueKey)
    throws DSException;
  
  public abstract String getUniqueKey()
    throws DSException;
  
  public abstract DSWorkflowState getState()
    throws DSException;
  
  public abstract DSWorkflowID getTemplateId()
    throws DSException;
  
  public abstract void setTemplateUID(String templateUID)
    throws DSException;
  
  public abstract String getTemplateUID()
    throws DSException;
}
