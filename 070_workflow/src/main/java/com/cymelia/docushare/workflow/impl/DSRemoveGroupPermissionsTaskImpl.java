/*
 * Removes permissions that one or more groups hold in a single object's ACL, as a synchronous
 * workflow task. The setters forward the object handle, the group list and the permission codes to
 * the remote task. perform reads these back as the attributes dsHandle, removeACLGroup and
 * permissions. The server's threePermissionMode setting picks the scheme. If every code of that
 * scheme is requested, perform drops the groups' whole ACL entries; otherwise it removes entries
 * built from a combined permission mask.
 */
package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.workflow.DSRemoveGroupPermissionsTask;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.util.WorkflowUtility;

import java.io.Serializable;
import java.rmi.RemoteException;

public class DSRemoveGroupPermissionsTaskImpl extends DSSynchronousTaskImpl
    implements DSRemoveGroupPermissionsTask, Serializable {

    /**
     * Cast copy of the remote task; perform returns without changes when it is null.
     */
    private RemoteDSRemoveGroupPermissionsTask tTask = null;

    public void setRemoteDSTask(RemoteDSTask remoteTask) {
        super.setRemoteDSTask(remoteTask);
        tTask = (RemoteDSRemoveGroupPermissionsTask) remoteTask;
    }

    /**
     * Each setter forwards one value and turns a RemoteException into a network-problem
     * DSException.
     */
    public void setDSObjectHandle(String dshandle)
        throws DSException {
        try {
            tTask.setDSObjectHandle( dshandle );
        } catch ( RemoteException ex )  {
            throw new DSException( DSException.NETWORK_COMMUNICATION_PROBLEM, ex );
        }
    }

    public void setGroupsToRemove(String removegroups)
        throws DSException {
        try {
            tTask.setGroupsToRemove( removegroups );
        } catch ( RemoteException ex )  {
            throw new DSException( DSException.NETWORK_COMMUNICATION_PROBLEM, ex );
        }
    }

    public void setPermissionsToRemove(String permissions)
        throws DSException {
        try {
            tTask.setPermissionsToRemove( permissions );
        } catch ( RemoteException ex )  {
            throw new DSException( DSException.NETWORK_COMMUNICATION_PROBLEM, ex );
        }
    }

    /**
     * Nothing to load; inputs are read from task attributes in perform.
     */
    public final void load() throws DSException {
    }

    public final void perform() throws DSException {

    	try {
    		String objectHandle = null;
    		objectHandle = (String) getAttribute("dsHandle");
    		// Missing inputs throw here, and the catch below wraps them in a further DSException.
    		if (objectHandle == null) {
    			throw new DSException("Missing target dsobject handle");
    		}

    		String groupToRemove = null;
    		groupToRemove = (String) getAttribute("removeACLGroup");
    		if (groupToRemove == null) { 
    			throw new DSException("Missing target groupToRemove!");
    		}
    		
    		String permissions = null;
    		permissions = (String) getAttribute("permissions");
    		if (permissions == null) { 
    			throw new DSException("Missing target permissions!");
    		}

    		// Checked only after the three attributes, so missing input fails even when no remote
    		// task is set.
    		if (tTask==null) {
    			return;
    		}
      
    		// The session comes from the workflow of the remote task.
    		DSWorkflow workflow = tTask.getWorkflow();
    		DSSession session = WorkflowUtility.getDSSession(workflow);
    		System.out.println("DSRemoveGroupPermissionsTaskImpl.perform(): DEBUG: Remove to Group Permissions.");

    		// get the basic information to process this object.
    		DSObject objectWhoseAclHasToBeModified = session.getObject(
		    		new DSHandle(objectHandle), DSSelectSet.NO_PROPERTIES);

    		// Group handles are separated by any run of whitespace, e.g. "g1  g2" gives two
    		// groups.
    		String[] strHandleArray = groupToRemove.toString().split("\\s+"); 
    		// Chooses between the three-letter scheme and the six-code scheme.
    		boolean is3bit = (Boolean)session.getServerProperty("threePermissionMode");

    		// base permission value
    		int myPermission = 8;

    		// for 3 bit mode
    		if (is3bit) {
    			//
    			// set the permission values based on the permissions
    			//
    			if(permissions.toUpperCase().contains("R") &&
    					permissions.toUpperCase().contains("W") &&
    					permissions.toUpperCase().contains("M")) {
    				// R, W and M all present (case-insensitive, e.g. "rwm"): the groups' handles
    				// go in the third argument, so their whole entries are removed.
    				DSHandle[] principalToRemove = new DSHandle[strHandleArray.length];
    				for (int k = 0; k < strHandleArray.length; k++) { 
    					principalToRemove[k] = new DSHandle(strHandleArray[k]);
    				}	    		
    				objectWhoseAclHasToBeModified.modifyAclEntries(null, null, principalToRemove, true, false);
    				
    			}else {
    				// Otherwise each letter found ORs its flag into the base mask, and one entry
    				// with that mask per group goes in the second argument.
    				if(permissions.toUpperCase().contains("R")) {
    					myPermission |= 100;
    				}
      	
    				if(permissions.toUpperCase().contains("W")) {
    					myPermission |= 18;
    				}

    				if(permissions.toUpperCase().contains("M")) {
    					myPermission |= 001;
    				}

    				DSAclEntry[] entriesToRmv = new DSAclEntry[strHandleArray.length];
    				for (int j = 0; j < strHandleArray.length; j++) {
    					String strHandle = strHandleArray[j];
    					DSAclEntry thisEntry = new DSAclEntry((new DSHandle(strHandle)), myPermission);
    					entriesToRmv[j] = thisEntry;
    				}
        	
    				objectWhoseAclHasToBeModified.modifyAclEntries(null, entriesToRmv, null, true, false);
      	
    			}
    		}

    		// For 6 bit mode
    		else {
    			// Whole-entry removal needs all six codes; matching is by substring, so
    			// "RPRCRHWPWCM" qualifies.
    			if(permissions.toUpperCase().contains("RP") &&
    					permissions.toUpperCase().contains("RC") &&
    					permissions.toUpperCase().contains("RH") &&
    					permissions.toUpperCase().contains("WP") &&
    					permissions.toUpperCase().contains("WC") &&
    					permissions.toUpperCase().contains("M")) {
    				DSHandle[] principalToRemove = new DSHandle[strHandleArray.length];
    				for (int k = 0; k < strHandleArray.length; k++) { 
    					principalToRemove[k] = new DSHandle(strHandleArray[k]);
    				}

    				objectWhoseAclHasToBeModified.modifyAclEntries(null, null, principalToRemove, true, false);

    			}else {
    				// Otherwise each code found ORs its octal flag into the same base mask.
    				if(permissions.toUpperCase().contains("RP")) 
    					myPermission |= 004;
    				if(permissions.toUpperCase().contains("RC")) 
    					myPermission |= 040;
    				if(permissions.toUpperCase().contains("RH")) 
    					myPermission |= 0100;
    				if(permissions.toUpperCase().contains("WP")) 
    					myPermission |= 002;
    				if(permissions.toUpperCase().contains("WC")) 
    					myPermission |= 020;
    				if(permissions.toUpperCase().contains("M")) 
    					myPermission |= 001;

    				DSAclEntry[] entriesToRmv = new DSAclEntry[strHandleArray.length];
    				for (int j = 0; j < strHandleArray.length; j++) {
    					String strHandle = strHandleArray[j];
    					DSAclEntry thisEntry = new DSAclEntry((new DSHandle(strHandle)), myPermission);
    					entriesToRmv[j] = thisEntry;
    				}
    				objectWhoseAclHasToBeModified.modifyAclEntries(null, entriesToRmv, null, true, false);

    			}

    		}

    		System.out.println("DSRemoveGroupPermissionsTaskImpl.perform(): Remove Permissions: DONE");

    	}catch (Exception e) {
    		// Every exception is printed and rethrown wrapped in a DSException.
    		System.out.println("DSRemoveGroupPermissionsTaskImpl.perform(): " + e);
    		throw new DSException(e);
    	}
    }

}
