package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSWorkspace;

/**
 * Client-side workspace. Child links use the first container link type of the class. Each method
 * has its own fallback, "containment" or "workspace", for when the class defines none.
 */
public class DSWorkspaceImpl extends DSObjectImpl implements DSWorkspace
{
	public DSWorkspaceImpl(DSSessionImpl session, DSHandle handle) throws DSException
	{
		super(session, handle);
	}

	public DSWorkspaceImpl(DSSessionImpl session, DbResultItem dbobj) throws DSException {
		super(session, dbobj);
	}

	/**
	 * get the number of children in this workspace.
	 * @return The number of children in this workspace.
	 * @exception com.cymelia.docushare.DSException
	 * @exception com.cymelia.docushare.DSAuthorizationException
	 */
	public int getChildCount() throws DSException, DSAuthorizationException
	{
		String[] allLinkTypes = session.server.getDSClass(handle.getClassName()).getContainerSourceFor();
		if (allLinkTypes != null && allLinkTypes.length != 0) {
			String linkType = allLinkTypes[0];
			// Only the first container link type is counted, at depth 1.
			return getDestinationCount(linkType, 1);
		}
		else {
			return 0;
		}
	}

	/**
	 * get all children in this workspace.
	 * @param props the property names to retrieve for each object
	 * @return the iterator with the children of this workspace.
	 * @see com.cymelia.docushare.DSSelectSet
	 * @exception com.cymelia.docushare.DSException
	 * @exception com.cymelia.docushare.DSAuthorizationException
	 */
	public DSObjectIterator children(DSSelectSet props) throws DSException, DSAuthorizationException
	{
		String[] allLinkTypes = session.server.getDSClass(handle.getClassName()).getContainerSourceFor();
		// This fallback is "containment", while addChild and removeChild fall back to "workspace".
		// On a class with no container link types, children() can therefore miss items added
		// through addChild.
		String linkType = "containment";
		if (allLinkTypes != null && allLinkTypes.length != 0) {
			linkType = allLinkTypes[0];
		}
		return getDestinations(linkType, 1, props);
	}

	/**
	 * get all children of the given classes in this workspace.  Not supported yet; always throws.
	 * @param props the property names to retrieve for each object
	 * @param classes the array of class names to list
	 * @return the iterator with the children of this folder
	 * @see com.cymelia.docushare.DSSelectSet
	 * @exception com.cymelia.docushare.DSException
	 * @exception com.cymelia.docushare.DSAuthorizationException
	 */
	public DSObjectIterator children(DSSelectSet props, String[] classes) throws DSException, DSAuthorizationException
	{
		throw new DSException(1, "Coming soon.") ;
	}

	/**
	 * Add a child item to this workspace.
	 * @param obj	the item to add
	 * @exception	DSException
	 */
	public void addChild(DSObject obj) throws DSException, DSAuthorizationException
	{
		String[] allLinkTypes = session.server.getDSClass(handle.getClassName()).getContainerSourceFor();
		String linkType = "workspace" ;
		if (allLinkTypes != null && allLinkTypes.length != 0) {
			// This must pick the same link type as removeChild, or a removal would target a
			// different link than the one added.
			linkType = allLinkTypes[0];
		}
		addDestination(linkType, obj) ;
	}

	/**
	 * Remove a child item from this workspace.
	 * @param obj	the item to remove
	 * @exception	DSException
	 */
	public void removeChild(DSObject obj) throws DSException, DSAuthorizationException
	{
		String[] allLinkTypes = session.server.getDSClass(handle.getClassName()).getContainerSourceFor();
		String linkType = "workspace" ;
		if (allLinkTypes != null && allLinkTypes.length != 0) {
			linkType = allLinkTypes[0];
		}
		removeDestination(linkType, obj) ;
	}

	/**
	 * Return the membership group.
	 * @param props the property names to retrieve for the group
	 * @return the membership group, or null if there is none
	 * @exception com.cymelia.docushare.DSException
	 * @exception com.cymelia.docushare.DSAuthorizationException
	 * @see com.cymelia.docushare.DSSelectSet
	 */
	public DSGroup getMembershipGroup(DSSelectSet props) throws DSException, DSAuthorizationException
	{
		// Only the first group object is returned
		DSObjectIterator objIt = getDestinations("membershipGroup", 1, props);
		// The null and size checks make a workspace without a membership group return null instead
		// of throwing.
		if(objIt != null && objIt.size() > 0)
			return (DSGroup)objIt.nextObject();

		return null;
	}

	/**
	 * Returns the workspace layout in xml.
	 * @return	the xml string
	 * @exception	DSException
	 */
	public String getLayout() throws DSException, DSAuthorizationException
	{
		return (String) get("layout") ;
	}

   	/**
     * Set the xml string representing this object's layout
     * @param	xmlString
     * @exception	DSException
    */
	public void setLayout(String xmlString) throws DSException, DSAuthorizationException
	{
		set("layout", xmlString) ;
	}

	/**
	 * Get the e-mail alias, if any, for the workspace.
	 * @return  The e-mail alias, if any, for the workspace.
	 * @exception com.cymelia.docushare.DSException
	 * @exception com.cymelia.docushare.DSAuthorizationException
	 */
	public String getEmailAlias() throws DSException, DSAuthorizationException
	{
		return (String) get("emailAlias");
	}

	/**
	 * Set the e-mail alias, if any, for the workspace.
	 * @param emailAlias The e-mail alias.
	 * @exception com.cymelia.docushare.DSException
	 * @exception com.cymelia.docushare.DSAuthorizationException
	 */
	public void setEmailAlias(String emailAlias) throws DSException, DSAuthorizationException
	{
		set("emailAlias", emailAlias) ;
	}

	/**
	 * Get the icon filename for the workspace..
	 * @return  The filename for the workspace.
	 * @exception com.cymelia.docushare.DSException
	 * @exception com.cymelia.docushare.DSAuthorizationException
	 */
	public String getIconFilename() throws DSException, DSAuthorizationException
	{
		return (String) get("iconFilename");
	}

	/**
	 * Set the icon filename for the workspace.
	 * @param iconFilename The filename for the workspace.
	 * @exception com.cymelia.docushare.DSException
	 * @exception com.cymelia.docushare.DSAuthorizationException
	 */
	public void setIconFilename(String iconFilename) throws DSException, DSAuthorizationException
	{
		set("iconFilename", iconFilename) ;
	}

}
