/*
 * Files a document through a content rule as an asynchronous workflow step. perform requires the
 * docHnd, Owner, TargetCollectionHandle and Path attributes and gets a session from the remote
 * task's workflow. It then passes all four values to MoveObjectCR.applyContentRule, and marks the
 * remote task done only when that call returns without error. The getters read from the remote
 * task installed by setRemoteDSTask, which must be called first; perform does not use them.
 */
package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.autofile.MoveObjectCR;
import com.cymelia.docushare.workflow.DSAutoFileTask;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.util.WorkflowUtility;

import java.io.Serializable;
import java.rmi.RemoteException;

// ************************************************************************************************************************
// 														DSAutoFileTaskImpl 
// *********************************************************************************************************************	
//************************************************************************
// Valid Attributes (options) that get passed from xml to the Java class. 
// These can be declared here and validated up in the xml. 
//
// 			<Target Class="com.cymelia.docushare.workflow.impl.DSAutoFileTaskImpl" name="PostDocRCRTask">
//				<Attributes>
//					<Attr name="docHnd">"DSDocument handle"</Attr>
//					<Attr name="Owner">"Owner of the Document"</Attr>
//					<Attr name="TargetCollectionHandle">"List of Collection Handles to which the document has to be filed"</Attr>	    		
//			 		<Attr name="Path">"Collection tree path separated by a '/' "</Attr>	
//				</Attributes>
//		    </Target>		
//************************************************************************
public class DSAutoFileTaskImpl extends DSAsynchronousTaskImpl implements
		DSAutoFileTask, Serializable {

	/**
	 * Typed reference to the remote task; while it is null, perform validates the attributes and
	 * then returns without filing anything.
	 */
	private RemoteDSAutoFileTask tTask = null;

	public void setRemoteDSTask(RemoteDSTask remoteTask) {
		super.setRemoteDSTask(remoteTask);
		// Cast after the superclass call; a remote task of another type throws ClassCastException
		// here.
		this.tTask = (RemoteDSAutoFileTask) remoteTask;
	}

	public void setDSObjectHandle(String dshandle) throws DSException {
		try {
			this.tTask.setDSObjectHandle(dshandle);
		} catch (RemoteException ex) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
		}
	}

	/**
	 * Each getter forwards to the remote task and turns a RemoteException into a network
	 * communication DSException.
	 */
	public String getOwner() throws DSException {
		try {
			return this.tTask.getOwner();
		} catch (RemoteException ex) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
		}
	}

	public String getTargetCollectionHandle() throws DSException {
		try {
			return this.tTask.getTargetCollectionHandle();
		} catch (RemoteException ex) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
		}
	}

	public String getPath() throws DSException {
		try {
			return this.tTask.getPath();
		} catch (RemoteException ex) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
		}
	}

	public final void load() throws DSException {
	}

	public final void perform() throws DSException {
		try {
			String objectHandle = null;
			String owner = null;
			String targetCollectionHandle = null;
			String path = null;

			// Deal with Document Handle
			objectHandle = (String) getAttribute("docHnd");
			if (objectHandle == null) {
				throw new DSException("Missing target dsobject handle");
			}

			// Deal with Owner
			owner = (String) getAttribute("Owner");
			if (owner == null) {
				throw new DSException("Missing target owner!");
			}

			// Deal with Target Collection Handle[s]
			targetCollectionHandle = (String) getAttribute("TargetCollectionHandle");
			if (targetCollectionHandle == null) {
				throw new DSException("Missing target targetCollectionHandle!");
			}

			// Deal with Path
			path = (String) getAttribute("Path");
			if (path == null) {
				throw new DSException("Missing target path!");
			}

			if (this.tTask == null) {
				return;
			}

			DSWorkflow workflow = this.tTask.getWorkflow();
			DSSession dssession = WorkflowUtility.getDSSession(workflow);
			System.out
					.println("DSAutoFileTaskImpl.perform(): DEBUG: Auto file starts.");

			System.out.println("Jorun WF Collection Path: " + path);

			// Arguments go in applyContentRule's order: session, path, owner, target collection
			// handle(s), then document handle. The strings pass through unparsed.
			MoveObjectCR.applyContentRule(dssession, path, owner,
					targetCollectionHandle, objectHandle);
			// Reached only after the content rule succeeds; on any exception setDone is skipped
			// and the error goes to the outer catch.
			this.tTask.setDone();
		} catch (Exception e) {
			// Printed and then wrapped in a new DSException, including the DSExceptions thrown for
			// missing attributes.
			System.out.println("DSAutoFileTaskImpl.perform(): " + e);
			throw new DSException(e);
		}
	}
}
