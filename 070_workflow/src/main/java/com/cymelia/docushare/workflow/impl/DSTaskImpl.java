package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskID;
import com.cymelia.docushare.workflow.DSTaskState;
import com.cymelia.docushare.workflow.DSWorkflow;

import java.awt.Point;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;

/**
 * The DocuShare Task implementation. 
 */
public abstract class DSTaskImpl implements DSTask, java.io.Serializable {
    
    /** Remote Task for this task. */
    protected RemoteDSTask mRemoteTask = null;
    
    /** Check that this task is valid.  
     *
     * @exception DSException Thrown if this task is invalid.
     */
    protected void check() throws DSException {

	// This guard is called only by abort and setDone. Other methods use mRemoteTask directly and
	// throw NullPointerException before setRemoteDSTask has run.
	if (mRemoteTask == null) {

	    // WORKFLOW_MISSING_REMOTE_TASK_INSTANCE reports that no remote task is attached.
	    throw new DSException(DSException.WORKFLOW_MISSING_REMOTE_TASK_INSTANCE);
	}
    }

    /**
	 * Set the remote version of this task.
	 *
	 * @param remoteTask The remote version of this task.
	 */
    public void setRemoteDSTask (RemoteDSTask remoteTask) {
		// This replaces any earlier remote task. Subclasses override it to also keep a typed
		// reference, and must call this method.
		mRemoteTask = remoteTask;
	}

    /**
     * Set an attribute on the Task.  A null value is set without a type; 
     * otherwise the class of the value is passed as the attribute type.
     *
     * @param name The name of the attribute.
     * @param value The attribute of the task.
     */
    @Override
    public void setAttribute (String name, Serializable value) throws DSException {
        try {
            
            // A null value has no class to report, so the call without a type is used.
            if (value == null) {
            
                mRemoteTask.setAttribute(name, value);
            }
            else {
                
                // The runtime class is sent, not the declared type. For example, an Integer value
                // registers as Integer even when stored as Serializable.
                mRemoteTask.setAttribute(name, value, value.getClass());
            }
	} 
        catch (RemoteException ex) {
	    
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
	}
    }

    /**
     * Set an attribute that allows you to explicitly state the the type of the 
     * attribute that needs to be allocated. 
     * 
     * @param name the name of the attribute.
     * @param value the attribute of the task.
     * @param type attribute type name.
     */
    public void setAttribute (String name, Serializable value, Class type) throws DSException {
        try {
            
            // The given type is forwarded as is and is not checked against the value's class.
            mRemoteTask.setAttribute(name, value, type);
	} 
        catch (RemoteException ex) {
	    
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
	}
    }

    /** Abort this task.
     * 
     * @exception DSException
     */
    public void abort() throws DSException {
        
	// abort fails fast with code 3503 when no remote task is attached, before any remote call is
	// made.
	check();
	
        try {
            
	    // The remote side performs the abort. This method keeps no local state.
	    mRemoteTask.abort();
	} 
        catch (RemoteException ex) {
	    
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
	}
    }

    /** Initialization hook; does nothing by default.
     * 
     * @exception DSException
     */
    @Override
    public void initialize() throws DSException {  }

    /** Completion hook; does nothing by default.
     * 
     * @exception DSException
     */
    public void done() throws DSException {  }

    /** Load hook; does nothing by default.
     * 
     * @exception DSException
     */
    public void load() throws DSException {	}

    /** The main entry point for the task.  Implements the task's work.
     * 
     * @exception DSException
     */
    public void perform() throws DSException { }

    /** Exception hook; does nothing by default.
     * 
     * @exception DSException
     */
    public void exception() throws DSException { }

    /**
     * Set the task to done state.
     * 
     * @exception DSException
     */    
    @Override
    public void setDone() throws DSException {

	// Same guard as abort. Other state changes such as forceDone do not check.
	check();
	
        try {
        
            // The transition to done happens on the remote task. This object holds no state of its
            // own.
            mRemoteTask.setDone();
        }
        catch (RemoteException ex) {
            
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }

    /**
     * Set the percentage complete for the task.
     * 
     * @param progress is the percent complete specified to one hundredth of a percent.
     * @exception DSException
     */
    public void setProgress (float progress) throws DSException {
         
        try {
        
            // The value is forwarded unchanged with no range check. Per the comment above, it is a
            // percentage to one hundredth.
            mRemoteTask.setProgress(progress);
        }
        catch (RemoteException ex) {
            
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }

    
    /**
     * Set the scoped id of this task.
     * 
     * @param id The id.
     * @exception DSException thrown
     */
    public void setScopedID(int id) throws DSException {
        try {
            mRemoteTask.setScopedID(id);
        }
        catch (RemoteException ex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }
    
    /**
     * Get an attribute.
     * 
     * @param name An attribute name.
     * @return The attribute value
     * @exception DSException thrown
     */
    @Override
    public Object getAttribute (String name) throws DSException {
        try {
            // Returns the remote value as is, so callers cast it to the type it was stored with.
            return mRemoteTask.getAttribute(name);
        }
        catch (RemoteException ex) {
            
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }
    
    /**
     * Get the unique identifier for this task.
     * 
     * @return The DSTaskID
     * @exception DSException thrown. 
     */
    @Override
    public DSTaskID getDSTaskID() throws DSException {
        
        try {
            return mRemoteTask.getDSTaskID();
        }
        catch (RemoteException ex) {
            
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }
    
    /**
     * Get the scoped id of the task.
     * 
     * @return The scoped id.
     * @exception DSException thrown. 
     */
     public int getScopedID() throws DSException {

        try {
            return mRemoteTask.getScopedID();
        }
        catch (RemoteException ex) {
            
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }
     
    /**
     * Get the human-readable name of the task.
     * 
     * @return The human-readable task name
     * @exception DSException thrown. 
     */
    public String getName() throws DSException {

        try {
            return mRemoteTask.getName();
        }
        catch (RemoteException ex) {
            
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }
     
    /**
     * Set the human-readable name of the task.
     * 
     * @param name The human-readable task name
     * @exception DSException thrown. 
     */    
    public void setName (String name) throws DSException {
        try {
            mRemoteTask.setName(name);
        }
        catch (RemoteException ex) {
            
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }
    
    /**
     * Return the state of the task.
     * 
     * @see DSTaskState
     * @return The DSTaskState 
     * @exception DSException thrown. 
     */    
    public DSTaskState getState () throws DSException {

        try {
            return mRemoteTask.getState();
        }
        catch (RemoteException ex) {
            
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }

    /**
     * Return the workflow interface of which this task is part.
     * 
     * @return The owning DSWorkflow
     * @exception DSException thrown. 
     */    
    @Override
    public DSWorkflow getWorkflow() throws DSException {

        try {
            
            return mRemoteTask.getWorkflow();
        }
        catch (RemoteException ex) {
            
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }

    /**
     * Forwards with no check call, so with no remote task attached this throws
     * NullPointerException instead of code 3503.
     */
    public void forceDone () throws DSException {

        try {
            mRemoteTask.forceDone();
        }
        catch (RemoteException ex) {
            
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }
        
    /**
     * Forwards with no check call, the same as forceDone.
     */
    public void forceReady() throws DSException {

        try {
            mRemoteTask.forceReady();
        }
        catch (RemoteException ex) {
            
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }

    /**
     * Set the resource for the Task.
     * 
     * @param resource Resource for Task.
     * @exception DSException thrown.
     */
    @Override
    public void setResource(DSHandle resource) throws DSException {
        
        try {
            
	    mRemoteTask.setResource(resource);
        }
        catch (RemoteException ex) {
            
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }
    
    /**
     * Get the task resource.
     * 
     * @return DSHandle
     * @exception DSException
     */
    @Override
    public DSHandle getResource() throws DSException {
        
        try {
            
            return mRemoteTask.getResource();
        }
        catch (RemoteException ex) {
            
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }

    /**
     * Add a predecessor Task.
     * 
     * @param predecessor Predecessor for Task.
     * @exception DSException thrown.
     */
    public void addPredecessor (DSTask predecessor) throws DSException {
        
        try {
	    // The predecessor is passed to the remote task as given. No local list is kept.
	    mRemoteTask.addPredecessor(predecessor);
        }
        catch (RemoteException ex) {
            
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }
    
    /**
     * Get the parent task, or null if there is none.
     * 
     * @return Parent or null for Task.
     * @exception DSException thrown.
     */
    public DSTask getParent() throws DSException {
        try {
	    return mRemoteTask.getParent();
        }
        catch (RemoteException ex) {
            
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }

    /**
     * Get the predecessor tasks.
     * 
     * @return ArrayList of DSTask.
     * @exception DSException thrown.
     */
    public ArrayList getPredecessors() throws DSException {
        try {
	    // The list comes from the remote task. Callers should treat its elements as DSTask.
	    return mRemoteTask.getPredecessors();
        }
        catch (RemoteException ex) {
            
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }
    
    /**
     * Get the successor tasks.
     * 
     * @return ArrayList of DSTask.
     * @exception DSException thrown.
     */
    public ArrayList getSuccessors() throws DSException {
        try {
	    return mRemoteTask.getSuccessors();
        }
        catch (RemoteException ex) {
            
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }

    /**
     * Set the group role associated with this task if any.
     * 
     * @param groupHandle Group handle to associate with this task.
     * @exception DSException thrown.
     */    
    public void setDSGroupRole (DSHandle groupHandle) throws DSException {
        
        try {
	    mRemoteTask.setDSGroupRole(groupHandle);
        }
        catch (RemoteException ex) {
            
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }

    /**
     * Get the group role associated with this task if any.
     * 
     * @return The group handle 
     * @exception DSException thrown.
     */        
    public DSHandle getDSGroupRole () throws DSException {
        
        try {
	    return mRemoteTask.getDSGroupRole();
        }
        catch (RemoteException ex) {
            
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }

    /**
     * This task is the root of the task graph of which it is a member.
     * 
     * @return True if this is the root task, false otherwise.
     * @exception DSException thrown.
     */            
    public boolean isRoot () throws DSException {
        
        try {
	    return mRemoteTask.isRoot();
        }
        catch (RemoteException ex) {
            
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }

    /**
     * Set the expected/maximum duration of the task.
     * 
     * @param duration The duration in milliseconds to set. 
     * @exception DSException thrown.
     */                
    public void setDuration (long duration) throws DSException {
        
        try {
      	    // The duration is in milliseconds and is forwarded without validation.
      	    mRemoteTask.setDuration(duration);
        }
        catch (RemoteException ex) {
            
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }

    /**
     * Get the expected/maximum duration of the task.
     * 
     * @return The duration in milliseconds.
     * @exception DSException thrown.
     */                
    public long getDuration () throws DSException {
        
        try {
       	    return mRemoteTask.getDuration();
        }
        catch (RemoteException ex) {
            
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }

    /**
     * Set the earliest task start date as an expected time if the predecessors 
     * are done before then.
     * 
     * @param date the earliest the task can be started if the predecessors are 
     * done before this date.
     * @exception DSException thrown.
     */                    
    public void setEarliestStartDate (Date date) throws DSException {
        
        try {
	    mRemoteTask.setEarliestStartDate(date);
        }
        catch (RemoteException ex) {
            
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }

    /**
     * Get the earliest start date for the task. This is the earliest a task 
     * could have been started if its predecessors were done before the date 
     * specified.
     * 
     * @return The earliest start date as a <code>java.util.Date</code>.
     * @exception DSException thrown.
     */                
    public Date getEarliestStartDate () throws DSException {
        
        try {
	    return mRemoteTask.getEarliestStartDate();
        }
        catch (RemoteException ex) {
            
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }

    /**
     * Get the start date for the task. This is the time the task was actually 
     * started.
     * 
     * @return The actual start date as a <code>java.util.Date</code>.
     * @exception DSException thrown.
     */                
    public Date getStartDate () throws DSException {

        try {
	    return mRemoteTask.getStartDate();
        }
        catch (RemoteException ex) {
            
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }

    /**
     * Get the end date for the task. This is the time the task enters the
     * DONE state.
     * 
     * @return The end date as a <code>java.util.Date</code>.
     * @exception DSException thrown.
     */                
    public Date getEndDate () throws DSException {

        try {
	    return mRemoteTask.getEndDate();
        }
        catch (RemoteException ex) {
            
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }

    /**
     * Get how far along the task is.
     * 
     * @return The value of the percentage complete. 
     * @exception DSException thrown.
     */                
    public float getProgress () throws DSException {

        try {
	    return mRemoteTask.getProgress();
        }
        catch (RemoteException ex) {
            
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }

    /**
     * Set notes to display in the UI about this task.
     *
     * @param notes Notes to display in the UI about this task.
     * @exception DSException thrown.
     */
    public void setNotes (String notes) throws DSException {
        
        try {
	    mRemoteTask.setNotes(notes);
        }
        catch (RemoteException ex) {
            
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }

    /**
     * Gets the notes displayed in the UI about this task.
     *
     * @return The notes displayed in the UI about this task.
     * @exception DSException thrown.
     */
    public String getNotes () throws DSException {
        
        try {
	    return mRemoteTask.getNotes();
        }
        catch (RemoteException ex) {
            
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }
    
    /**
     * Forwards the name unchanged. No check call guards it.
     */
    public void removeAttribute(String name) throws DSException {
        
        try {
	    mRemoteTask.removeAttribute(name);
        }
        catch (RemoteException ex) {
            
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }
    
    /**
     * Forwards to the remote task with no check call.
     */
    public void removePredecessor(DSTask predecessor) throws DSException {
        
        try {
	    mRemoteTask.removePredecessor(predecessor);
        }
        catch (RemoteException ex) {
            
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }
    
    /**
	 * Get the DS id this task was based on if any.
     * 
	 * @return The DS id it was based on if any.
	 * @exception DSException thrown.
	 */
    public String getTemplateUID() throws DSException {
		
        try {
		    
		    return mRemoteTask.getTemplateUID();
        }
        catch (RemoteException ex) {
            
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
	}

    /**
	 * Get the scoped id this task was based on if any.
     * 
	 * @return The scoped id it was based on if any.
	 * @exception DSException thrown.
	 */
    public int getTemplateId() throws DSException {
		
        try {
		    
		    return mRemoteTask.getTemplateId();
        }
        catch (RemoteException ex) {
            
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
	}

    /**
	 * Set the task location in the workflow.  This is for visual manipulation only.
	 * 
	 * @param x X value
	 * @param y Y value
	 * @exception DSException thrown.
	 */
	public void setLocation(int x, int y) throws DSException{
        
        try {
		    
		    // Location is for display only and does not affect task order or execution.
		    mRemoteTask.setLocation(x, y);
        }
        catch (RemoteException ex) {
            
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
	}

    /**
	 * Set the task location in the workflow.  This is for visual manipulation only.
	 * 
	 * @param p Task location.
	 * @exception DSException thrown.
	 */	
	public void setLocation(Point p) throws DSException{
        
        try {
		    
		    // Same display-only location as the int form. The Point is forwarded as given.
		    mRemoteTask.setLocation(p);
        }
        catch (RemoteException ex) {
            
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }		
	}

	/**
	 * Get the task location in the workflow.  This is for visual manipulation only.
	 * 
	 * @return Task location.
	 * @exception DSException thrown.
	 */		
	public Point getLocation() throws DSException{
        
        try {
		    
		    return mRemoteTask.getLocation();
        }
        catch (RemoteException ex) {
            
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }			
	}
}
