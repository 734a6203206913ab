package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.object.DSCollection;

public class DSCollectionImpl extends DSObjectImpl implements DSCollection {
	// Constructor(s)
	public DSCollectionImpl(DSSessionImpl session, DSHandle handle)
			throws DSException {
		super(session, handle);
	}

	public DSCollectionImpl(DSSessionImpl session, DbResultItem dbobj)
			throws DSException {
		super(session, dbobj);
	}

	/**
	 * Get a count of all the child objects in the collection, using the first
	 * container link type of the collection's class.
	 * 
	 * @return The number of child objects in the collection, or 0 if the class
	 *         has no container link type
	 * @exception DSAuthorizationException
	 *                The user does not have permission to get the child objects
	 *                of the collection
	 * @exception DSException
	 *                A general DocuShare server error occurred
	 */
	public int getChildCount() throws DSException, DSAuthorizationException {
		// Looks up the class definition on every call. Only the first container link type is
		// counted.
		String[] stringList = this.session.server.getDSClass(
				this.handle.getClassName()).getContainerSourceFor();
		String type = null;
		if ((stringList != null) && (stringList.length != 0)) {
			type = stringList[0];
		} else {
			// A class with no container link type reports 0 and never queries the server. The
			// other child methods fall back to "containment" instead.
			return 0;
		}
		return getDestinationCount(type, 1);
	}

	/**
	 * Get a selected set of child objects in the collection, using the first
	 * container link type of the collection's class, or 'containment' if it
	 * has none.
	 * 
	 * @param selectSet
	 *            The set of properties to be returned with the results
	 * @return The iterator to access the child objects
	 * @exception DSAuthorizationException
	 *                The user does not have permission to get the child objects
	 *                of the collection
	 * @exception DSException
	 *                A general DocuShare server error occurred
	 */
	public DSObjectIterator children(DSSelectSet selectList)
			throws DSException, DSAuthorizationException {
		// When the class lists no container link type, the fallback is "containment".
		String type = "containment";
		String[] stringList = this.session.server.getDSClass(
				this.handle.getClassName()).getContainerSourceFor();
		if ((stringList != null) && (stringList.length != 0)) {
			type = stringList[0];
		} else {
			type = "containment";
		}
		return getDestinations(type, 1, selectList);
	}
	
	public void addChild(DSObject object)
			throws DSException, DSAuthorizationException {
		String type = "containment";
		
		String[] stringList = this.session.server.getDSClass(
				this.handle.getClassName()).getContainerSourceFor();
		if ((stringList != null) && (stringList.length != 0)) {
			type = stringList[0];
		} else {
			type = "containment";
		}
		addDestination(type, object);
	}
	
	public void removeChild(DSObject object)
	throws DSException, DSAuthorizationException {
		String type = "containment";
		
		String[] stringList = this.session.server.getDSClass(
				this.handle.getClassName()).getContainerSourceFor();
		if ((stringList != null) && (stringList.length != 0)) {
			type = stringList[0];
		} else {
			type = "containment";
		}
		removeDestination(type, object);
	}
	
	// Methods unique to Collection
	public String getLogo() throws DSException, DSAuthorizationException {
		return (String) get("logo");
	}

	public String getBackgroundImage() throws DSException,
			DSAuthorizationException {
		return (String) get("bg_image");
	}

	public String getSortOrder() throws DSException, DSAuthorizationException {
		return (String) get("sort_order");
	}

	public String getViewFormat() throws DSException, DSAuthorizationException {
		return (String) get("view_format");
	}

	public void setLogo(String logoURL) throws DSException,
			DSAuthorizationException {
		set("logo", logoURL);
	}

	public void setBackgroundImage(String bg_imageURL) throws DSException,
			DSAuthorizationException {
		set("bg_image", bg_imageURL);
	}

	public void setSortOrder(String sort_order) throws DSException,
			DSAuthorizationException {
		set("sort_order", sort_order);
	}

	public void setViewFormat(String view_format) throws DSException,
			DSAuthorizationException {
		set("view_format", view_format);
	}

	public boolean getAddAsDraft() throws DSException,
			DSAuthorizationException {
		// The result of get is unboxed right after this call, so a null value would throw
		// NullPointerException.
		checkAuthIfNull("add_as_draft");
		return ((Boolean) get("add_as_draft")).booleanValue();
	}

	public void setAddAsDraft(boolean add_as_draft) throws DSException,
			DSAuthorizationException {
		set("add_as_draft", new Boolean(add_as_draft));
	}

}
