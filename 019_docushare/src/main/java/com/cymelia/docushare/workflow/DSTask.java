/*
 * The base contract for every workflow task. A task is Serializable and carries named Serializable
 * attributes, two identifiers, a name, a state and its owning DSWorkflow. It also exposes links to
 * a parent, predecessors and successors, a resource and a group role, along with scheduling dates,
 * duration, progress, notes and a canvas location. Every method may throw DSException. Lifecycle
 * calls such as initialize, setDone, forceDone, forceReady and abort sit beside the data
 * accessors.
 */
package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;

import java.awt.Point;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public abstract interface DSTask
  extends Serializable
{
  public static final String ATTRIBUTE_NAME = "DSTask";
  public static final String CALLBACK_CLASS = "CallbackClass";
  public static final String INITIALIZED = "Task_Initialized";
  /**
   * The *_TYPE values are fully qualified java.lang class names held as text, while the
   * three-argument setAttribute takes a Class object.
   */
  public static final String STRING_TYPE = "java.lang.String";
  public static final String BOOLEAN_TYPE = "java.lang.Boolean";
  public static final String OBJECT_TYPE = "java.lang.Object";
  public static final String INTEGER_TYPE = "java.lang.Integer";
  
  public abstract void setAttribute(String name, Serializable value)
    throws DSException;
  
  public abstract void setAttribute(String name, Serializable value, Class type)
    throws DSException;
  
  public abstract void setDone()
    throws DSException;
  
  public abstract void abort()
    throws DSException;
  
  public abstract Object getAttribute(String name)
    throws DSException;
  
  public abstract DSTaskID getDSTaskID()
    throws DSException;
  
  /**
   * There are two identifiers: getDSTaskID returns a DSTaskID object, while the scoped ID is a
   * plain int, the form DSWorkflow.getScopedTask takes.
   */
  public abstract int getScopedID()
    throws DSException;
  
  public abstract void setScopedID(int scopedId)
    throws DSException;
  
  public abstract String getName()
    throws DSException;
  
  public abstract void setName(String name)
    throws DSException;
  
  public abstract DSTaskState getState()
    throws DSException;
  
  public abstract DSWorkflow getWorkflow()
    throws DSException;
  
  public abstract void forceDone()
    throws DSException;
  
  public abstract void forceReady()
    throws DSException;
  
  public abstract void initialize()
    throws DSException;
  
  public abstract void setResource(DSHandle resource)
    throws DSException;
  
  public abstract DSHandle getResource()
    throws DSException;
  
  /**
   * Only predecessors have add and remove methods here. Successors can be read but not edited
   * through this interface.
   */
  public abstract void addPredecessor(DSTask predecessor)
    throws DSException;
  
  public abstract DSTask getParent()
    throws DSException;
  
  /**
   * Both lists come back as raw ArrayLists, so the compiler does not check their element type.
   */
  public abstract ArrayList getPredecessors()
    throws DSException;
  
  public abstract ArrayList getSuccessors()
    throws DSException;
  
  public abstract DSHandle getDSGroupRole()
    throws DSException;
  
  public abstract void setDSGroupRole(DSHandle groupRole)
    throws DSException;
  
  public abstract boolean isRoot()
    throws DSException;
  
  /**
   * Duration is a bare long with no unit declared, and earliest start, start and end are separate
   * Date values.
   */
  public abstract void setDuration(long duration)
    throws DSException;
  
  public abstract long getDuration()
    throws DSException;
  
  public abstract void setEarliestStartDate(Date earliestStartDate)
    throws DSException;
  
  public abstract Date getEarliestStartDate()
    throws DSException;
  
  public abstract Date getStartDate()
    throws DSException;
  
  public abstract Date getEndDate()
    throws DSException;
  
  public abstract String getNotes()
    throws DSException;
  
  public abstract float getProgress()
    throws DSException;
  
  public abstract void setNotes(String notes)
    throws DSException;
  
  public abstract void setProgress(float progress)
    throws DSException;
  
  public abstract void removeAttribute(String name)
    throws DSException;
  
  public abstract void removePredecessor(DSTask predecessor)
    throws DSException;
  
  public abstract int getTemplateId()
    throws DSException;
  
  public abstract String getTemplateUID()
    throws DSException;
  
  public abstract void setLocation(int x, int y)
    throws DSException;
  
  /**
   * This overload takes a java.awt.Point, and the int pair overload sets the same location.
   */
  public abstract void setLocation(Point location)
    throws DSException;
  
  public abstract Point getLocation()
    throws DSException;
}
