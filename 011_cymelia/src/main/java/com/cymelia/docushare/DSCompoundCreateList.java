package com.cymelia.docushare;

import com.cymelia.docushare.property.DSProperties;

 /**
  * A compound create list is a list of modifications to the objects in a
  * ds where the list contains objects which
  * depend on one another and thus have handles which will later be created
  * as a result of the commands. Such handles are represented by proxies.
  *
  * List addition commands cannot conflict.  For example, if
  * Replace destinations a ---> [A B C], a ---> [C B A] are entered into
  * the compound cmd list, no ordering will be guaranteed. Unpredictable
  * results will occur.
  */
public interface DSCompoundCreateList
{
	/**
	 * Each proxy stands for a handle that will exist only after the list runs. Later commands can
	 * then refer to objects that earlier commands create.
	 */
	public DSHandleProxy makeHandleProxy(DSHandle theHandle);
	public DSAclEntryProxy[] makeAclEntryProxy(DSAclEntry[] entries);
	public DSAclEntryProxy makeAclEntryProxy(DSHandleProxy handleProxy, 
			int permissions);

	/**
	 * The returned proxy can be used as the container or owner in later commands of the same list.
	 */
	public DSHandleProxy addCreateObject(DSProperties properties, 
		String className, DSHandleProxy containerHandle,
			DSHandleProxy ownerHandle, DSAclEntryProxy[] acls) 
					throws DSException;

	public DSHandleProxy addCreateGroup(DSProperties properties, 
		DSHandleProxy containerHandle) 
			throws DSException;

	public DSHandleProxy addCreateUser(DSProperties properties, String password,
		String entryPassword, String newFavoriteName) 
			throws DSException;

	/**
	 * Returns several proxies, one for each object that the document creation produces.
	 */
	public DSHandleProxy[] addCreateDocument(DSProperties properties, 
			DSProperties contProperties,
			DSProperties versionProperties, 
			DSContentElement[] contentElements, String filePath, String mimeType,
			DSHandleProxy containerHandle, DSHandleProxy ownerHandle,
			DSAclEntryProxy[] acls) 
					throws DSException;

	/**
	 * Recreates a document and its parts. The ws* proxies and the separate ACL arrays secure the
	 * parts, the version and the publication one by one.
	 */
	public DSHandleProxy[] addRecreateDocument(DSHandleProxy docProxy, 
			DSHandleProxy linkedHandleProxy,
			DSHandleProxy containerHandle,
			DSProperties pDocProperties, 
			DSProperties pContentProperties,
			DSProperties pVersionProperties, 
			DSContentElement[] pClaimedParts, 
			String filePath, String pMimeType,
			DSHandleProxy parentProxy, DSHandleProxy wsParent,
			DSHandleProxy wsGroupOfUser, DSHandleProxy wsClassEnt,
			DSAclEntryProxy[] secureParts, 
			DSAclEntryProxy[] pSecureVersion,
			DSAclEntryProxy[] pSecurePublication) 
					throws DSException;

	public DSHandleProxy[] addAddVersion(DSHandleProxy docHandle, 
			DSProperties pVersionProperties,
			DSProperties pContentProperties,
			DSContentElement[] pClaimedParts, DSAclEntryProxy[] pSecureParts)
					throws DSException;

	public DSHandleProxy[] addRecreateVersion(DSHandleProxy proxyHandle,
			DSHandleProxy parentHandle, DSHandleProxy previousHandle,
			DSProperties pVersionProperties,
			DSProperties pContentProperties,
			DSContentElement[] pVersionContentElements, 
			DSHandleProxy secureUserHandle,
			DSHandleProxy secureGroupHandle, DSAclEntryProxy[] pSecureParts,
			DSAclEntryProxy[] pSecureVersion) 
	throws DSException;

	public DSHandleProxy addAddRendition(DSHandleProxy parentHandle,
			DSProperties props, DSContentElement[] contentElements) 
					throws DSException;

	public DSHandleProxy addRecreateRendition(DSHandleProxy recreateHandle,
			DSHandleProxy parentRenditionHandle, DSProperties properties,
			DSContentElement[] pRenditionContentElements, 
			DSHandleProxy parentHandle,
			DSAclEntryProxy[] parts) 
					throws DSException;

	public DSHandleProxy addCreateWorkspace(DSProperties properties, 
		String name, DSHandleProxy parentHandle,
			DSHandleProxy ownerHandle, DSHandleProxy workspaceClassHandle, 
			DSAclEntryProxy[] aclHandles) 
					throws DSException;

	/**
	 * Two replace commands on the same source and link type may run in any order, as the type
	 * comment says. Enter each such target only once.
	 */
	public void addReplaceDestinations(DSHandleProxy sourceHandle, 
		String linkTypeName, DSHandleProxy[] destinationProxies)
			throws DSException;

	/**
	 * Adds to the destinations the link already has instead of replacing them.
	 */
	public void addAddDestinations(DSHandleProxy sourceHandle, 
		String linkTypeName, DSHandleProxy[] destinationProxies)
			throws DSException;

	/**
	 * Removes the queued command tied to this proxy. Later commands that use the proxy will then
	 * have nothing to refer to.
	 */
	public void removeCommand(DSHandleProxy handle) 
			throws DSException;

	public DSCreateCommandDesc[] getCommands()
			throws DSException;


}
