package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.DSSessionObject;

/**
 * <p>
 * A convenience class that can be extended by any DS interface implementation
 * class that belongs to a session. The getSession method returns the session
 * that the interface object belongs to.
 * 
 * 
 */

public class DSSessionObjectImpl implements DSSessionObject {

	protected DSSessionImpl session;

	DSSessionObjectImpl(DSSessionImpl session) {
		// Fails at construction time so getSession never returns null.
		if (session == null) {
			throw new NullPointerException();
		}
		this.session = session;
	}

	public DSSession getSession() throws DSException {
		return session;
	}
}
