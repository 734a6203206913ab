/*
 * Server side of every workflow task, reached over RMI. The calls cover the task's identity (task
 * ID, scoped ID, template ID and UID), its place in the graph (parent, predecessors, successors,
 * root flag, workflow), scheduling and progress (dates, duration, progress, state), its assignment
 * (resource, group role), its diagram location and free-form attributes. Every call can fail with
 * RemoteException as well as DSException, and each one is a separate network round trip.
 */
package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskID;
import com.cymelia.docushare.workflow.DSTaskState;
import com.cymelia.docushare.workflow.DSWorkflow;

import java.awt.Point;
import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Remote interface of a task running in the workflow engine; the DSTask implementations
 * given to clients forward every call to it.
 */
public interface RemoteDSTask
    extends Remote {

    public void abort()
        throws DSException, RemoteException;

    /**
     * Predecessors are added and removed one at a time as DSTask values. Successors have no setter
     * here, so they can only be read.
     */
    public void addPredecessor(DSTask predecessor)
        throws DSException, RemoteException;

    public void forceDone()
        throws DSException, RemoteException;

    public void forceReady()
        throws DSException, RemoteException;

    public Object getAttribute(String name)
        throws DSException, RemoteException;

    public DSHandle getDSGroupRole()
        throws DSException, RemoteException;

    public DSTaskID getDSTaskID()
        throws DSException, RemoteException;

    public long getDuration()
        throws DSException, RemoteException;

    /**
     * Date and Point are serializable values, so each getter hands back a copy. Changing a
     * returned Date or Point on the client has no effect on the task until the matching setter
     * sends it back.
     */
    public Date getEarliestStartDate()
        throws DSException, RemoteException;

    public Date getEndDate()
        throws DSException, RemoteException;

    public Point getLocation()
        throws DSException, RemoteException;

    public String getName()
        throws DSException, RemoteException;

    public String getNotes()
        throws DSException, RemoteException;

    public DSTask getParent()
        throws DSException, RemoteException;

    /**
     * The predecessor and successor lists come back as raw ArrayLists, so this interface does not
     * fix their element type. Callers must cast each element.
     */
    public ArrayList getPredecessors()
        throws DSException, RemoteException;

    public float getProgress()
        throws DSException, RemoteException;

    public DSHandle getResource()
        throws DSException, RemoteException;

    public int getScopedID()
        throws DSException, RemoteException;

    public Date getStartDate()
        throws DSException, RemoteException;

    public DSTaskState getState()
        throws DSException, RemoteException;

    public ArrayList getSuccessors()
        throws DSException, RemoteException;

    /**
     * The template ID is an int here, whereas RemoteDSWorkflow.getTemplateId returns a
     * DSWorkflowID.
     */
    public int getTemplateId()
        throws DSException, RemoteException;

    public String getTemplateUID()
        throws DSException, RemoteException;

    public DSWorkflow getWorkflow()
        throws DSException, RemoteException;

    public boolean isRoot()
        throws DSException, RemoteException;

    public void removeAttribute(String name)
        throws DSException, RemoteException;

    public void removePredecessor(DSTask predecessor)
        throws DSException, RemoteException;

    /**
     * Attribute values must be Serializable so they can be marshalled over RMI. getAttribute still
     * returns Object, so the reader has to cast.
     */
    public void setAttribute(String name, Serializable value)
        throws DSException, RemoteException;

    /**
     * This overload also sends a Class with the value. Class is itself Serializable, so it can
     * cross RMI.
     */
    public void setAttribute(String name, Serializable value, Class type)
        throws DSException, RemoteException;

    public void setDSGroupRole(DSHandle groupRole)
        throws DSException, RemoteException;

    public void setDone()
        throws DSException, RemoteException;

    public void setDuration(long duration)
        throws DSException, RemoteException;

    public void setEarliestStartDate(Date earliestStartDate)
        throws DSException, RemoteException;

    public void setLocation(Point location)
        throws DSException, RemoteException;

    /**
     * This overload carries the same two coordinates as ints instead of a Point.
     */
    public void setLocation(int x, int y)
        throws DSException, RemoteException;

    public void setName(String name)
        throws DSException, RemoteException;

    public void setNotes(String notes)
        throws DSException, RemoteException;

    public void setProgress(float progress)
        throws DSException, RemoteException;

    public void setResource(DSHandle resource)
        throws DSException, RemoteException;

    /**
     * The scoped ID is an int, the same type that RemoteDSWorkflow.getScopedTask takes as its
     * index.
     */
    public void setScopedID(int scopedId)
        throws DSException, RemoteException;
}
