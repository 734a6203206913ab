package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;

/**
 * Synchronous task that adds workflow permissions for groups on one DocuShare object. Its
 * constants are parameter keys, so changing a value breaks every caller using the old key.
 */
public interface DSAddGroupPermissionsTask
    extends DSSynchronousTask
{
    /**
     * This key is "dsHandle", while the asynchronous tasks use "docHnd" for the same handle, so
     * the keys are not interchangeable.
     */
    public static final String DSOBJECT_HANDLE = "dsHandle";
    public static final String GROUPS_TO_ADD = "addACLGroup";
    public static final String PERMISSIONS = "permissions";
    
    /**
     * Set the DocuShare DSObject Handle for this workflow.
     * 
     * @param goid The DocuShare handle in the form "Document-###".
     * @throws DSException 
	 */
    public void setDSObjectHandle(String goid) throws DSException;
    
    /**
     * Set the DocuShare groups to add Workflow Permissions for this document.
     * 
     * @param groups The DocuShare group identifiers delimited by comma.
     * @throws DSException 
	 */
    public void setGroupsToAdd(String groups) throws DSException;

    /**
     * Set the DocuShare Permissions to be added to Workflow Permissions for this document.
     * 
     * @param permissions The DocuShare Permissions to add delimited by comma.
     * @throws DSException 
	 */
    public void setPermissionsToAdd(String permissions) throws DSException;
}
