/*
 * Adds access entries for one or more groups to a DocuShare object's ACL as a synchronous workflow
 * step. The setters forward values to the remote task installed by setRemoteDSTask, so that call
 * must come first. perform does not use those setters; it reads dsHandle, addACLGroup and
 * permissions from the task's attribute map. It then gets a session from the remote task's
 * workflow and checks a license feature on that session. Next it builds a permission bit mask
 * according to the server's permission mode, and applies one entry per group handle in a single
 * ACL update.
 */
package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.workflow.DSAddGroupPermissionsTask;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.util.WorkflowUtility;

import java.io.Serializable;
import java.rmi.RemoteException;

// ************************************************************************************************************************
// 														DSAddGroupPermissionsTaskImpl
//* *********************************************************************************************************************
//************************************************************************
// Valid Attributes (options) that get passed from xml to the Java class.
// These can be declared here and validated up in the xml.
//
// 			<Target name="AddGroupPermissionsTask" Class="com.cymelia.docushare.workflow.impl.DSAddGroupPermissionsTaskImpl">
//				<Attributes>
//					<Attr name="dsHandle">"dsobjectHandle of the object whose perms need to be modified"</Attr>
//					<Attr name="addACLGroup">"list of groups"</Attr>				
//			 		<Attr name="permissions">"M,W,R"</Attr>	
//				</Attributes>
//		    </Target>
//************************************************************************
public class DSAddGroupPermissionsTaskImpl extends DSSynchronousTaskImpl
		implements DSAddGroupPermissionsTask, Serializable {
	/**
	 * Typed view of the remote task that the superclass also holds; null until setRemoteDSTask
	 * runs.
	 */
	private RemoteDSAddGroupPermissionsTask tTask = null;

	public void setRemoteDSTask(RemoteDSTask remoteTask) {
		// The superclass copy is stored before the cast, so a remote task of another type is kept
		// there and then the cast throws ClassCastException.
		super.setRemoteDSTask(remoteTask);
		this.tTask = (RemoteDSAddGroupPermissionsTask) remoteTask;
	}

	/**
	 * Setters forward to the remote task and turn a RemoteException into a network communication
	 * DSException; called before setRemoteDSTask they throw NullPointerException.
	 */
	public void setDSObjectHandle(String dshandle) throws DSException {
		try {
			this.tTask.setDSObjectHandle(dshandle);
		} catch (RemoteException ex) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
		}
	}

	public void setGroupsToAdd(String groups) throws DSException {
		try {
			this.tTask.setGroupsToAdd(groups);
		} catch (RemoteException ex) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
		}
	}

	public void setPermissionsToAdd(String permissions) throws DSException {
		try {
			this.tTask.setPermissionsToAdd(permissions);
		} catch (RemoteException ex) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
		}
	}

	public final void load() throws DSException {
	}

	public final void perform() throws DSException {
		try {
			String objectHandle = null;
			String groupToAdd = null;
			String permissions = null;

			// Deal with object handle
			objectHandle = (String) getAttribute("dsHandle");
			if (objectHandle == null) {
				throw new DSException("Missing target dsobject handle");
			}

			// Deal with group(s) to be added
			groupToAdd = (String) getAttribute("addACLGroup");
			if (groupToAdd == null) {
				throw new DSException("Missing target groupToAdd!");
			}

			// Deal with Permissions
			permissions = (String) getAttribute("permissions");
			if (permissions == null) {
				throw new DSException("Missing target permissions!");
			}

			// Reached only after all three attributes exist; with no remote task the step then
			// ends without error and without changing anything.
			if (this.tTask == null) {
				return;
			}

			DSWorkflow workflow = this.tTask.getWorkflow();
			DSSession session = WorkflowUtility.getDSSession(workflow);
			System.out
					.println("DSAddGroupPermissionsTaskImpl.perform(): DEBUG: Add to Group Permissions.");

			try {
				// A disabled feature, or any error while checking it, prints a message and returns
				// normally, leaving the ACL unchanged.
				boolean isWFALicensed = session.isEnabled(0x7BL);

				if (!isWFALicensed) {
					System.out
							.println("DocuShare is NOT licensed for 'Add ACL Content Rule Package of WFA'. Please contact your administrator.");
					return;
				}
			} catch (Exception ex) {
				System.out
						.println("Exception 0 in DSAddGroupPermissionsTaskImpl():"
								+ ex.getMessage());
				return;
			}

			// Get the DSObject whose ACL has to be modified
			DSObject objectWhoseAclHasToBeModified = session.getObject(new DSHandle(
					objectHandle), DSSelectSet.NO_PROPERTIES);

			// The server property decides how the permission string is read: single letters R, W
			// and M in three-permission mode, or the codes RP, RC, RH, WP, WC and M otherwise.
			// Matching is a case-insensitive substring search, so commas and unknown letters add
			// nothing. For example, "R,W" in three-permission mode gives 8 | 0x64 | 0x12 = 0x7E
			// (126), and "rp,m" in the other mode gives 8 | 4 | 1 = 13.
			boolean is3bit = ((Boolean) session.getServerProperty("threePermissionMode"))
					.booleanValue();
			// Bit 8 is always granted; the others follow the requested permission letters
			int myPermission = 8;
			if (is3bit) {
				if(permissions.toUpperCase().contains("R"))
					myPermission |= 0x64;
				if(permissions.toUpperCase().contains("W"))
					myPermission |= 0x12;
				if(permissions.toUpperCase().contains("M"))
					myPermission |= 1;
			} else {
				if(permissions.toUpperCase().contains("RP"))
					myPermission |= 4;
				if(permissions.toUpperCase().contains("RC"))
					myPermission |= 0x20;
				if(permissions.toUpperCase().contains("RH"))
					myPermission |= 0x40;
				if(permissions.toUpperCase().contains("WP"))
					myPermission |= 2;
				if(permissions.toUpperCase().contains("WC"))
					myPermission |= 0x10;
				if(permissions.toUpperCase().contains("M"))
					myPermission |= 1;
			}

			// Build one ACL entry per group handle
			String[] strHandleArray = groupToAdd.toString().split("\\s+"); // split the string on whitespace into array
			// Every group handle gets the same mask, and the single modifyAclEntries call below
			// applies all the entries at once.
			DSAclEntry[] entriesToAdd = new DSAclEntry[strHandleArray.length];
			for (int j = 0; j < strHandleArray.length; j++) {
				String strHandle = strHandleArray[j];
				DSAclEntry thisEntry = new DSAclEntry(new DSHandle(strHandle), myPermission);
				entriesToAdd[j] = thisEntry;
			}
			objectWhoseAclHasToBeModified.modifyAclEntries(entriesToAdd, null, null, true, true);
			System.out
					.println("DSAddGroupPermissionsTaskImpl.perform(): Add Permissions: DONE");
		} catch (Exception e) {
			// Any failure, including the DSExceptions thrown above for missing attributes, is
			// printed and then rethrown wrapped in a new DSException.
			System.out
					.println("DSAddGroupPermissionsTaskImpl.perform(): " + e);
			throw new DSException(e);
		}
	}
}
