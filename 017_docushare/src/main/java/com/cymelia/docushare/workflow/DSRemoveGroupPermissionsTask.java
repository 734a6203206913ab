package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;

/**
 * Synchronous counterpart of the add-permissions task that removes workflow permissions for groups
 * from one DocuShare object.
 */
public interface DSRemoveGroupPermissionsTask
    extends DSSynchronousTask
{
    /**
     * Same "dsHandle" key and "permissions" key as the add task; only the groups key differs.
     */
    public static final String DSOBJECT_HANDLE = "dsHandle";
    public static final String GROUPS_TO_REMOVE = "removeACLGroup";
    public static final String PERMISSIONS = "permissions";
    
    /**
     * Set the DocuShare DSObject Handle for this workflow.
     * 
     * @param goid The DocuShare handle in the form "Document-###".
     * @throws DSException 
	 */
    public void setDSObjectHandle(String goid) throws DSException;
    
    /**
     * Set the DocuShare groups to remove Workflow Permissions from this document.
     * 
     * @param groups The DocuShare group identifiers delimited by comma.
     * @throws DSException 
	 */
    public void setGroupsToRemove(String groups) throws DSException;

    /**
     * Set the DocuShare Permissions to be removed from Workflow Permissions for this document.
     * 
     * @param permissions The DocuShare Permissions to remove delimited by comma.
     * @throws DSException 
	 */
    public void setPermissionsToRemove(String permissions) throws DSException;
}
