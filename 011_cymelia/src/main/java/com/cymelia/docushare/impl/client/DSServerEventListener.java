/*
 * Forwards server events to the owning DSServerImpl: class-set changes, class label changes,
 * config changes with their description, and space changes each go to a matching handler, and any
 * other event type is ignored.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.event.DSConfigEvent;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSListener;
import com.cymelia.docushare.event.DSSpacesChangedEvent;

/*
 * Listen for DSEventObj's from a DSServer
 */
public class DSServerEventListener implements DSListener {
	private DSServerImpl theServer = null;

	public DSServerEventListener(DSServerImpl theServer) {
		this.theServer = theServer;
	}

	public boolean doProcess(DSEventObj event) {
		switch (event.getType()) {
		case DSEventObj.CLASSES_CHANGED:
			theServer.onClassesChanged();
			break;
		case DSEventObj.CLASS_LABEL_CHANGED:
			theServer.onClassStringsChanged();
			break;
		case DSEventObj.CONFIG_CHANGED:
			// This cast assumes every CONFIG_CHANGED event is a DSConfigEvent. Any other class
			// throws ClassCastException.
			theServer.onConfigChanged(((DSConfigEvent) event).getDescription());
			break;
		case DSEventObj.SPACES_CHANGED:
			theServer.onSpacesChanged((DSSpacesChangedEvent) event);
			break;
		default:
			break;
		}
		// Returns true for every event, including the types it ignores.
		return true;
	}
}
