/*
 * URL object that stores its target address and a new-window flag as properties through the
 * inherited get and set.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.db.DbResultItem;

public class DSURLImpl extends DSObjectImpl
		implements com.cymelia.docushare.object.DSURL

{
	public DSURLImpl(DSSessionImpl session, DSHandle handle)
			throws DSException
	{
		super(session, handle);
	}

    public DSURLImpl(DSSessionImpl session, DbResultItem dbobj)
			throws DSException
	{
		super(session, dbobj);
	}

	public String getURL()
			throws DSException, com.cymelia.docushare.DSAuthorizationException
	{
		// Null passes through when no URL is stored.
		return (String)get("url");
	}

	public void setURL(String url)
			throws DSException, com.cymelia.docushare.DSAuthorizationException
	{
		set("url", url);
	}

	public boolean getDisplayInNewWindow()
			throws DSException, com.cymelia.docushare.DSAuthorizationException
	{
		// The access check runs first. After it, a null value yields false,
		// as in the subscription getters.
		checkAuthIfNull("displayInNewWindow");
		// Boolean.TRUE.equals needs no cast, so a non-Boolean stored value also yields false
		// instead of throwing.
		return Boolean.TRUE.equals(get("displayInNewWindow"));
	}

	/**
	 * Boxing stores a Boolean, the only type the getter can report as true.
	 */
	public void setDisplayInNewWindow(boolean displayInNewWindow)
			throws DSException, com.cymelia.docushare.DSAuthorizationException
	{
		set("displayInNewWindow", new Boolean(displayInNewWindow));
	}
}
