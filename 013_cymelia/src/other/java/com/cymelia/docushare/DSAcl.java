package com.cymelia.docushare;

/**
 *	Interface to a DocuShare ACL.  An ACL is a list of entries.
 *	Each entry is a group or user principal and an integer containing the
 *	permission bits.  Also has an owner.
 */
public interface DSAcl {

    /**
     *	Returns whether the passed principal is the owner.
     *
     *	@param principal the principal
     *	@return	true if the principal is the owner
     *	@throws DSException	operation failed
     */
    public boolean isOwner(DSLoginPrincipal principal)
            throws DSException;

    /**
     *	Returns whether the logged in user is the owner.
     *
     *	@return	true if the logged in user is the owner
     *	@exception DSException	operation failed
     */
    public boolean isOwner()
            throws DSException;

    /**
     *	Returns the current owner.
     *
     *	@return	the current owner
     *	@exception DSAuthorizationException	is not the owner
     *	@exception DSException	operation failed
     */
    public DSLoginPrincipal getOwner()
            throws DSAuthorizationException, DSException;

    /**
     *	Sets the current owner.
     *
     *	@param owner	the new owner
     *	@exception DSAuthorizationException	is not the owner
     *	@exception DSException	operation failed
     */
    public void setOwner(DSLoginPrincipal owner)
            throws DSAuthorizationException, DSException;

    /**
     *	Sets the current owner.
     *
     *	@param owner        the new owner
     *  @param appliedTo	one of:<br>
     *		-null if the change should be applied to all attached objects
     *		-non-empty array if the change should be applied to subobjects
     *        of all attached container objects with matching object names
     *  @param recursive	true to change descendant ACLs
     *	@exception DSAuthorizationException	is not the owner
     *	@exception DSException	operation failed
     */
    public void setOwner(DSLoginPrincipal owner,
                         String[] appliedTo,
                         boolean recursive)
            throws DSAuthorizationException, DSException;

    /**
     *	Returns all of the ACL entries.
     *
     *	@return An array with all the ACL entries, empty if no entries
     *	@exception DSAuthorizationException	no manage permission on object
     *	@exception DSException	operation failed
     */
    public DSAclEntry[] getAclEntries()
            throws DSAuthorizationException, DSException;

    /**
     *	Replaces the ACL entries with the passed in entries.
     *
     *	@param AclEntries	new entries
     *  @param appliedTo	flag selecting the objects the change applies to
     *  @param recursive	true to change descendant ACLs
     *	@exception DSAuthorizationException	no manage permission on object
     *	@exception DSAuthorizationException	can't add manage permissions unless
     *		you have them yourself
     *	@exception DSAuthorizationException	can't remove your own manage
     *		permissions
     *	@exception DSException	operation failed or principal doesn't exist
     */
    public void replaceAclEntries(DSAclEntry[] AclEntries,
                                  boolean appliedTo,
                                  boolean recursive)
            throws DSAuthorizationException, DSException;

    /**
     *  Modifies the ACL entries by adding and removing entries to/from the
     *  existing entries.
     *
     *  @param add          entries to be added
     *  @param remove	    entries to be removed
     *  @param appliedTo	flag selecting the objects the change applies to
     *  @param recursive	true to change descendant ACLs
     *	@exception DSAuthorizationException	no manage permission on object
     *	@exception DSAuthorizationException	can't add manage permissions unless
     *		you have them yourself
     *	@exception DSAuthorizationException	can't remove your own manage
     *		permissions
     *	@exception DSException	operation failed or principal doesn't exist
     */
    public void modifyAclEntries(DSAclEntry[] add,
                                 DSAclEntry[] remove,
                                 boolean appliedTo,
                                 boolean recursive)
            throws DSAuthorizationException, DSException;

    /**
     *	Removes the ACL entries for the passed principals.
     *
     *	@param principals	the principals to be removed
     *  @param appliedTo	flag selecting the objects the change applies to
     *  @param recursive	true to change descendant ACLs
     *	@exception DSAuthorizationException	no manage permission on object
     *	@exception DSAuthorizationException	can't remove if unlimited
     *	@exception DSAuthorizationException	can't remove your own manage
     *		permissions
     *	@exception DSException	operation failed
     *	@exception DSException	owner attempted to remove them self
     */
    public void removeAclEntries(DSHandle[] principals,
                                 boolean appliedTo,
                                 boolean recursive)
            throws DSAuthorizationException, DSException;

    /**
     *	Returns whether the passed principal has the passed
     *	permissions.
     *
     *	@param principal	the principal to check permissions for
     *  @param permissions	the requested operations, one or
     *		more DSObject permissions
     *	@return true	if the principal has the requested
     *		operations
     *	@exception DSException	operation failed or principal doesn't exist
     */
    public boolean checkPermissions(DSPrincipal principal, int permissions)
            throws DSException;

    /**
     *	Returns whether the logged in user has all passed
     *	permissions.
     *
     *  @param permissions	the requested operations, one or
     *		more DSObject permissions
     *	@return true	if the current user has all requested operations
     *	@exception DSException	operation failed
     */
    public boolean checkPermissions(int permissions)
            throws DSException;

    /**
     *	Returns whether the logged in user has any manage permission
     *  for this object.
     *
     *	@return true	if the current user has any manage permission
     *		for this object
     *	@exception DSException	operation failed
     */
    public boolean canManage()
            throws DSException;

    /**
     *	Returns whether the logged in user has any write permission
     *  for this object.
     *
     *	@return true	if the current user has any write permission
     *		for this object
     *	@exception DSException	operation failed
     */
    public boolean canWrite()
            throws DSException;

    /**
     *	Returns whether the logged in user has any read permission
     *  for this object.
     *
     *	@return true	if the current user has any read permission
     *		for this object
     *	@exception DSException	operation failed
     */
    public boolean canRead()
            throws DSException;

    /**
     *	Returns whether the logged in user has any search permission
     *  for this object.
     *
     *	@return true	if the current user has any search permission
     *		for this object
     *	@exception DSException	operation failed
     */
    public boolean canSearch()
            throws DSException;

    /**
     *	Returns that portion of the permissions granted to the passed
     *	principal.
     *
     *	@param principal	the principal to check permissions for
     *	@return	The first principal ACE in the ACL is returned.
     *		If there are no ACEs for the passed principal, zero
     *	@exception DSException	operation failed or not logged in
     */
    public int getPermissions(DSPrincipal principal)
            throws DSException;

    /**
     *	Returns the permissions granted to the logged in user.
     *
     *	@return	The first user ACE in the ACL is returned.  If there are
     *		no user ACEs, the first group ACE is returned.  If there
     *		are no group ACEs, zero.
     *	@exception DSException	operation failed or not logged in
     */
    public int getPermissions()
            throws DSException;
}
