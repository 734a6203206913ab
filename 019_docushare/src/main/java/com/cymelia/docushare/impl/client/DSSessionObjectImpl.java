/*
 * Base for objects tied to one client session; the constructor rejects a null session, so
 * getSession returns it unchanged.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.DSSessionObject;

public class DSSessionObjectImpl implements DSSessionObject {

	protected DSSessionImpl session;

	DSSessionObjectImpl(DSSessionImpl session) {
		if (session == null) {
			throw new NullPointerException();
		}
		this.session = session;
	}

	public DSSession getSession() throws DSException {
		return session;
	}

}
