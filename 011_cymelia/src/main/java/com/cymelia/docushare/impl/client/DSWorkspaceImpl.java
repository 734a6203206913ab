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
 * Client-side view of a workspace; children are reached through the first container link type
 * defined for its class.
 */
public class DSWorkspaceImpl extends DSObjectImpl implements DSWorkspace {

	// CONSTRUCTORS
	public DSWorkspaceImpl(DSSessionImpl oSession, DSHandle oHandle)
			throws DSException {
		super(oSession, oHandle);
	}

	public DSWorkspaceImpl(DSSessionImpl oSession, DbResultItem oDbObject)
			throws DSException {
		super(oSession, oDbObject);
	}


	/**
	 * <code>getChildCount</code> gets the number of children in the workspace.
	 *
	 * @return				number of children in the workspace
	 * @throws DSException	if an error occurs
	 */
	@Override
	public int getChildCount() throws DSException, DSAuthorizationException
	{
		// A class with no container link types reports zero children instead of failing.
		String[] vDestTypes = session.server.getDSClass(handle.getClassName()).getContainerSourceFor();
    	if (vDestTypes == null || vDestTypes.length == 0)
      		return 0;
		return getDestinationCount(vDestTypes[0], 1);
		}

	/**
	 * <code>children</code> returns a DSObjectIterator of children who have been added to the workspace.
	 *
   * @param s the select set indicating which properties the DSObjects should have bound
   * @throws DSException
   * @throws DSAuthorizationException
  **/
	@Override
	public DSObjectIterator children(DSSelectSet s) throws DSException, DSAuthorizationException
	{
		String[] vDestTypes = session.server.getDSClass(handle.getClassName()).getContainerSourceFor();
		String linkType;
    	// The fallback link is "containment" here, while addChild and removeChild fall back to
    	// "workspace"; changing one without the others makes added children invisible to this
    	// listing.
    	if (vDestTypes == null || vDestTypes.length == 0)
      		linkType = "containment";
			else
			linkType = vDestTypes[0];

    	return getDestinations(linkType, 1, s);
	}

	/**
	 * Returning contained objects filtered by type is not implemented;
	 * this method always throws a DSException.
	 *
	 * @param s			a bounded DSSelectSet containing the desired properties of the contained objects.
	 * @param destTypes			Specifies the types of the contained objects to return.
	 * @return			never returns normally
	 * @throws DSException	always
	 * @throws DSAuthorizationException if an authorization exception occurs
	 */
	 @Override
	 public DSObjectIterator children(DSSelectSet s, String[] destTypes)
		throws DSException, DSAuthorizationException {
		// Always throws error 1 regardless of arguments.
		throw new DSException(DSException.NOT_IMPLEMENTED, "Coming soon.");
	}

	/**
	Adds a <code>DSObject</code> child to the workspace.
     *
     * @param object (DSObject) The DSObject to be added as a destination.
     * @return void
	 * @exception DSException If an error occurs.
	 */
	@Override
	public void addChild(DSObject object) throws DSException,
			DSAuthorizationException {
		// The link type is chosen the same way as in removeChild, so a child added here can be
		// removed there.
		String[] vDestTypes = session.server.getDSClass(handle.getClassName()).getContainerSourceFor();
		String linkType;
    	if (vDestTypes == null || vDestTypes.length == 0)
      		linkType = "workspace";
		else
			linkType = vDestTypes[0];

    	addDestination(linkType, object);
		}


    /**
	Removes a child from the workspace.
     *
     * @param object (DSObject) The DSObject to be removed as a destination.
     * @return void
   * @throws DSException If an error occurs.
   * @throws DSAuthorizationException
	 */
	@Override
	public void removeChild(DSObject object) throws DSException,
			DSAuthorizationException {
		String[] vDestTypes = session.server.getDSClass(handle.getClassName()).getContainerSourceFor();
		String linkType;
    	if (vDestTypes == null || vDestTypes.length == 0)
      		linkType = "workspace";
		else
			linkType = vDestTypes[0];

    	removeDestination(linkType, object);
}


  /**
   * Returns the membership <code>DSGroup</code> of the workspace, or null if there is none.
   *
   * @param s the select set indicating which properties the DSObject should have bound to.
   * @return DSGroup
   * @throws DSException
   * @throws DSAuthorizationException
  **/
	@Override
	public DSGroup getMembershipGroup(DSSelectSet s) throws DSException, DSAuthorizationException {
      // Returns the first membership group linked at depth 1, or null when none is linked.
      DSObjectIterator iter = getDestinations("membershipGroup", 1, s);
	  if (iter != null && iter.size() > 0)
        return (DSGroup) iter.nextObject();
	  else
      	return null;
	}


  /**
   * Gets the String of the workspace layout information.
   *
   * @throws DSException
   * @throws DSAuthorizationException
  **/
	@Override
	public  String getLayout() throws DSException,DSAuthorizationException{
		return (String)get("layout");
		}

  /**
   * Sets the String of workspace layout information.

     * @param xmlString The String containing workspace layout information.
	 * @return void
     * @throws DSException, DSAuthorizationException
  **/
	@Override
	public  void setLayout(String xmlString) throws DSException,DSAuthorizationException{
		set("layout", xmlString);
		}

  /**
   * Returns a String representing the email alias associated with this workspace.

   * @throws DSException
  **/
	@Override
	public String getEmailAlias() throws DSException,DSAuthorizationException{
		return (String)get("emailAlias");
		}

  /**
   * Sets the email alias associated with this workspace.
     *
	 * @param emailAlias    The String representing the emailAlias.
	 * @return void
     * @throws DSException, DSAuthorizationException

  **/
	@Override
	public void setEmailAlias(String emailAlias) throws DSException,DSAuthorizationException{
		set("emailAlias", emailAlias);
		}

  /**
   * Gets the DocuShare icon filename.

   * <p>The returned String specifies the file name of the icon associated with this workspace.

   * @throws DSException
  **/
	@Override
	public String getIconFilename() throws DSException,DSAuthorizationException{
		return (String)get("iconFilename");
		}

  /**
   * Sets the DocuShare icon filename to be used for this workspace.

   * <p>The String indicates the name of the file containing the icon information.
     *

	 * @param iconFilename    Filename of the associated icon.
	 * @return void
     * @throws DSException, DSAuthorizationException

  **/
	@Override
	public void setIconFilename(String iconFilename) throws DSException,DSAuthorizationException{
		set("iconFilename", iconFilename);
		}
}
