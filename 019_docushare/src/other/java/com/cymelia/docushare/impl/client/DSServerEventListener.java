/*
 * Forwards three server event types to matching DSServerImpl callbacks; the config event is cast
 * to DSConfigEvent to pass on its description.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.event.DSConfigEvent;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSListener;

public class DSServerEventListener implements DSListener {

	private DSServerImpl theServer = null;

	public DSServerEventListener(DSServerImpl theServer) {
		this.theServer = theServer;
	}

	public boolean doProcess(DSEventObj object) {
		switch (object.getType()) {
			case 4096:
				theServer.onClassesChanged();
				break;
			case 8192:
				theServer.onClassStringsChanged();
				break;
			case 32768:
				theServer.onConfigChanged(
						((DSConfigEvent)object).getDescription());
				break;
			default:
		}
		// Any other type is ignored, and every event returns true.
		return true;
	}
}
