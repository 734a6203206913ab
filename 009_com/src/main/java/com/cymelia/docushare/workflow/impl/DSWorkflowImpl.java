package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskID;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.DSWorkflowID;
import com.cymelia.docushare.workflow.DSWorkflowState;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Client-side DSWorkflow that hands every call to a RemoteDSWorkflow; each RemoteException is
 * printed and rethrown as DSException code NETWORK_COMMUNICATION_PROBLEM, so callers see one exception type.
 */
public class DSWorkflowImpl implements DSWorkflow, Serializable {
	/**
	 * Must be set with setRemoteDSWorkflow before any other method; until then each call throws
	 * NullPointerException.
	 */
	RemoteDSWorkflow mRemoteWorkflow = null;
	
    public void setRemoteDSWorkflow(RemoteDSWorkflow remoteWorkflow) {
    	mRemoteWorkflow = remoteWorkflow;
    }

	/**
	 * Returns <code>true</code> if the workflow instance has been
	 * activated and <code>false</code> otherwise.
	 * 
	 * @return true if workflow is activated
	 * 
	 */
	public boolean isActivated() throws DSException {
		try {
			return mRemoteWorkflow.isActivated();
		} catch (RemoteException ex) {
			ex.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex.getLocalizedMessage());
		}
	}
	
	/**
	 * Returns <code>true</code> if the workflow instance has been
	 * completed and <code>false</code> otherwise.
	 * 
	 * @return true if workflow is done
	 */
	public boolean isDone() throws DSException {
		try {
			return mRemoteWorkflow.isDone();
		} catch (RemoteException ex) {
			ex.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex.getLocalizedMessage());
		}
	}
	
	/**
	 * Returns <code>true</code> if the workflow instance is a template.
	 * 
	 * @return true if workflow is a template
	 * 
	 */
	@Override
	public boolean isTemplate() throws DSException {
		try {
			return mRemoteWorkflow.isTemplate();
		} catch (RemoteException ex) {
			ex.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex.getLocalizedMessage());
		}
	}

	/**
	 * Returns <code>true</code> if the workflow instance is considered valid.
	 * 
	 * @return true if workflow instance is valid
	 */
	public boolean isValid() throws DSException {
		try {
			return mRemoteWorkflow.isValid(); 
		} catch (RemoteException ex) {
			ex.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex.getLocalizedMessage());
		}
	}
	
	/**
	 * Returns <code>true</code> if the corresponding workflow instance has one or more aborted tasks. 
	 * @return true if workflow instance has aborted task(s)
	 */
    public boolean hasAbortedTasks() throws DSException {
    	try {
    		return mRemoteWorkflow.hasAbortedTasks(); 
		} catch (RemoteException ex) {
			ex.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex.getLocalizedMessage());
		}
    }
	
    /**
     * Returns an array of the aborted tasks.
     * @return DSTask[] array of aborted tasks
     */
    public DSTask[] getAbortedTasks() throws DSException {
    	try {
    		return mRemoteWorkflow.getAbortedTasks(); 
		} catch (RemoteException ex) {
			ex.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex.getLocalizedMessage());
		}    	
    }
    
	/**
	 * Returns the root task associated with the workflow instance.
	 * 
	 * @return the root DSTask associated with the workflow.
	 */
	@Override
	public DSTask getRootTask() throws DSException {
		try {
			return mRemoteWorkflow.getRootTask(); 
		} catch (RemoteException ex) {
			ex.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex.getLocalizedMessage());
		}
	}
	
	/**
	 * Returns the owner of root task as the String username associated with the workflow instance.
	 * 
	 * @return the String username associated with root task of workflow instance
	 */
	public String getRootTaskOwner() throws DSException {
		try {
			return mRemoteWorkflow.getRootTaskOwner(); 
		} catch (RemoteException ex) {
			ex.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex.getLocalizedMessage());
		}
	}
	
	
	/**
	 * Given a DSTaskID which represents a task within the workflow structure it will return
	 * the associated DSTask.
	 * 
	 * @param taskid
	 * @return the associated DSTask
	 */
	public DSTask getTask(DSTaskID taskid) throws DSException {
		try {
			return mRemoteWorkflow.getTask(taskid); 
		} catch (RemoteException ex) {
			ex.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex.getLocalizedMessage());
		}
	}
	
	/**
	 * Returns the task with the given scoped task id.
	 * 
	 * @param taskid scoped task id
	 * @return the associated DSTask
	 */
	public DSTask getScopedTask(int taskid) throws DSException {
		try {
			return mRemoteWorkflow.getScopedTask(taskid); 
		} catch (RemoteException ex) {
			ex.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex.getLocalizedMessage());
		}
	}
	
	/**
	 * Returns a array tasks that makeup this workflow.
	 * 
	 * @return DSTask[] an array of the DSTasks making up this workflow.
	 */
	@Override
	public DSTask[] getTasks() throws DSException {
		try {
			return mRemoteWorkflow.getTasks(); 
		} catch (RemoteException ex) {
			ex.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex.getLocalizedMessage());
		}
	}
	
	/**
	 * Returns a hashmap whose keys are the Task Ids of the tasks that makeup this workflow and its values are their names.
	 * 
	 * @return map of task ids to task names
	 */
	public HashMap<DSTaskID, String> getTasksIDName() throws DSException {
		try {
			return mRemoteWorkflow.getTasksIDName(); 
		} catch (RemoteException ex) {
			ex.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex.getLocalizedMessage());
		}
	}
	
	
	/**
	 * Returns the workflow ID assigned to the workflow instance.
	 * 
	 * @return DSWorkflowID workflow instance id
	 */
	@Override
	public DSWorkflowID getDSWorkflowID() throws DSException {
		try {
			return mRemoteWorkflow.getDSWorkflowID(); 
		} catch (RemoteException ex) {
			ex.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex.getLocalizedMessage());
		}		
	}
	
	/**
	 * Sets the serializable attribute value of the workflow instance.
	 *  
	 * @param name
	 * @param value
	 * @throws DSException if unable to set value for any reason
	 */
	public void setAttribute(String name, Serializable value) throws DSException {
		try {
			mRemoteWorkflow.setAttribute(name, value);
		} catch (RemoteException ex) {
			ex.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex.getLocalizedMessage());
		}
	}
	
	/**
	 * Returns the serializable attribute value of the workflow instance.
	 *  
	 * @param name of the attribute
	 * @return Value of the attribute
	 */
	@Override
	public Object getAttribute(String name) throws DSException {
		try {
			return mRemoteWorkflow.getAttribute(name);
		} catch (RemoteException ex) {
			ex.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex.getLocalizedMessage());
		}
	}
		
	/**
	 * Sets the DocuShare object identified by the DSHandle with the 
	 * given name/identifier.
	 * 
	 * @param name of the document handle
	 * @param handle to the DSHandle Type that identifies the document
	 * 
	 * @see #getDocument getDocument
	 */
	public void setDocument(String name, DSHandle handle) throws DSException {
		try {
			// Only the handle's string form crosses the remote call; getDocument turns it back
			// into a DSHandle.
			mRemoteWorkflow.setDocument(name, handle.toString());
		} catch (RemoteException ex) {
			ex.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex.getLocalizedMessage());
		}		
	}
	
	/**
	 * Sets the DocuShare object identified by the DSHandle with the 
	 * given name/identifier.  This is similar to the method signature above except that
	 * it includes a type for the document.
	 * 
	 * @param name of the document handle
	 * @param handle to the DSHandle Type that identifies the document
	 * @param type associated with the document handle
	 * 
	 * @see #getDocument getDocument
	 */
	public void setDocument(String name, DSHandle handle, String type) throws DSException {
		try {
			mRemoteWorkflow.setDocument(name, handle.toString(), type);
		} catch (RemoteException ex) {
			ex.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex.getLocalizedMessage());
		}	
	}
	
	/**
	 * Removes the document associated with this named/identifier from 
	 * the workflow.
	 * @param name (of document) to be deleted
	 */
	public void deleteDocument(String name) throws DSException {
		try {
			mRemoteWorkflow.deleteDocument(name);
		} catch (RemoteException ex) {
			ex.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex.getLocalizedMessage());
		}	
	}
	
	/**
	 * Returns the DSHandle associated with the given name/identifier,
	 * or null if there is none.
	 * 
	 * @param name name of the document
	 * @return the DSHandle that identifies the document, or null
	 */
	public DSHandle getDocument(String name) throws DSException {
		try {
			Object objHandle = mRemoteWorkflow.getDocument(name);
			if (objHandle == null) {
				return null;
			}
			// The remote side may return either a DSHandle or its string form, so both are
			// accepted; any other type is reported as null, the same as no document.
			if (objHandle instanceof DSHandle) {
				return (DSHandle)objHandle;
			}
			else if (objHandle instanceof String) {
				return new DSHandle((String)objHandle);
			} else {
				return null;
			}
		} catch (RemoteException ex) {
			ex.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex.getLocalizedMessage());
		}	
	}
	
	/**
	 * Returns the documents associated with the workflow.
	 * @return ArrayList of documents
	 */
	@Override
	public ArrayList getDocuments() throws DSException {
		try {
			return mRemoteWorkflow.getDocuments();
		} catch (RemoteException ex) {
			ex.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex.getLocalizedMessage());
		}	
	}
	
	/**
	 * Returns the type associated with this document.
	 * 
	 * @param name of the document
	 * @return the type of the document
	 */
	public String getDocumentType(String name) throws DSException {
		try {
			return mRemoteWorkflow.getDocumentType(name);
		} catch (RemoteException ex) {
			ex.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex.getLocalizedMessage());
		}	
	}
	
	/**
	 * Retrieves the workflow name
	 * @return name of workflow
	 */
	@Override
	public String getName() throws DSException {
		try {
			return mRemoteWorkflow.getName();
		} catch (RemoteException ex) {
			ex.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex.getLocalizedMessage());
		}		
	}
	
	/**
	 * Sets the workflow name.
	 * @param name of workflow
	 */
	public void setName(String name) throws DSException {
		try {
			mRemoteWorkflow.setName(name);
		} catch (RemoteException ex) {
			ex.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex.getLocalizedMessage());
		}		
	}
	
	/**
	 * Sets the unique key associated with this workflow instance within the 
	 * application. It can be returned by the getUniqueKey() method.
	 *  
	 * @param identifier key string
	 */
	public void setUniqueKey(String identifier) throws DSException {
		try {
			mRemoteWorkflow.setUniqueKey(identifier);
		} catch (RemoteException ex) {
			ex.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex.getLocalizedMessage());
		}		
	}
	
	/**
	 * Returns the unique key (if set) associated with this workflow instance within the 
	 * application.
	 * @return String key
	 */
	public String getUniqueKey() throws DSException {
		try {
			return mRemoteWorkflow.getUniqueKey();
		} catch (RemoteException ex) {
			ex.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex.getLocalizedMessage());
		}		
	}
	
    /**
     * Returns the workflow state as defined by the DSWorkflowState class interface.
	 * 
     * @return DSWorkflowState
     */
    public DSWorkflowState getState() throws DSException {
		try {
			return mRemoteWorkflow.getState();
		} catch (RemoteException ex) {
			ex.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex.getLocalizedMessage());
		}		
    }
    
    /**
     * Returns the template ID associated with the workflow instance.
     * 
     * @return DSWorkflowID
     */
    public com.cymelia.docushare.workflow.DSWorkflowID getTemplateId() throws DSException {
		try {
			return mRemoteWorkflow.getTemplateId();
		} catch (RemoteException ex) {
			ex.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex.getLocalizedMessage());
		}		
    }
    
    /**
     * Returns the template UID associated with the workflow instance.
     * 
     * @return templateUID of workflow instance
     */
    public String getTemplateUID() throws DSException {
		try {
			return mRemoteWorkflow.getTemplateUID();
		} catch (RemoteException ex) {
			ex.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex.getLocalizedMessage());
		}		
    }
    
    /**
     * Sets the template UID associated with the workflow instance.
     * @param uid template UID
     */
    public void setTemplateUID(String uid) throws DSException {
    	try {	
    		mRemoteWorkflow.setTemplateUID(uid);
    	} catch (RemoteException ex) {
    		ex.printStackTrace();
    		throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex.getLocalizedMessage());
    	}
    }
   
    
}
