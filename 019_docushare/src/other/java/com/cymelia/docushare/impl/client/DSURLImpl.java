/*
 * URL object whose address and display flag are the "url" and "displayInNewWindow" properties of
 * DSObjectImpl; getters cast what get returns, and setters pass values to set.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.object.DSURL;

public class DSURLImpl extends DSObjectImpl implements DSURL {

	public DSURLImpl(DSSessionImpl session,DSHandle handle) throws DSException {
		super(session, handle);
	}

	public DSURLImpl(DSSessionImpl session,DbResultItem dbobj)
			throws DSException{
		super(session, dbobj);
	}

	//url
	public String getURL() throws DSException, DSAuthorizationException {
		return (String) get("url");
	}

	public void setURL(String url)
			throws DSException, DSAuthorizationException {
		set("url", url);
	}

	//displayInNewWindow
	public boolean getDisplayInNewWindow()
			throws DSException, DSAuthorizationException {
		// checkAuthIfNull runs first, matching the subscription flag getters.
		checkAuthIfNull("displayInNewWindow");
		// As with the subscription flags, an unset value reads as false.
		return Boolean.TRUE.equals(get("displayInNewWindow"));
	}

	/**
	 * Stored as a Boolean, which the getter compares with Boolean.TRUE.
	 */
	public void setDisplayInNewWindow(boolean displayInNewWindow)
			throws DSException, DSAuthorizationException {
		set("displayInNewWindow", new Boolean(displayInNewWindow));
	}

}
