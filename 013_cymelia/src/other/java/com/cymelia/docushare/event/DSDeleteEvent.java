/*
 * Carries a delete, restore or expunge notification as an array of per-object
 * DSDeletedObjectEventInfo records plus the locale of the requesting session. getObjectHandles and
 * toString both take their handles from those records.
 */
package com.cymelia.docushare.event;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSServerID;

import java.util.Locale;

/**
 * Contains the details about the deleting objects.
 *
 */
public class DSDeleteEvent extends DSEventObj {
	private DSDeletedObjectEventInfo[] deletedInfo = null;
	private Locale locale;

	public DSDeleteEvent(DSServerID serverID, int type, DSHandle principal, DSDeletedObjectEventInfo[] deletedInfo, Locale locale) {
		super(serverID, type, principal);
		if (!isValidType(DSEventObj.OBJECT_DELETED | DSEventObj.OBJECT_RESTORED | DSEventObj.OBJECT_EXPUNGED))
			throw new IllegalArgumentException("invalid type: " + type);
		this.deletedInfo = deletedInfo;
		this.locale = locale;
	}

	public DSDeletedObjectEventInfo[] getDeleteObjectInfo() {
		return deletedInfo;
	}

	public Locale getLocale() {
		return locale;
	}

	/**
	 * Copies each record's handle in order, so index i matches getDeleteObjectInfo()[i]. An empty
	 * array gives an empty result, and a null array throws NullPointerException.
	 */
	public DSHandle[] getObjectHandles() {
		DSHandle[] hdls = new DSHandle[deletedInfo.length];
		for (int i = 0; i < hdls.length; i++)
			hdls[i] = deletedInfo[i].getHandle();
		return hdls;
	}

	public String toString() {
		// Because the handle list comes from getObjectHandles, deletedInfo must not be null here;
		// listHandles joins the handles with commas.
		return (new StringBuffer()).append(getClass().getName()).append("[type=").append(parseType(type)).append(", timestamp=").append(parseTime(timestamp)).append(".").append(timestamp).append(",principal=").append(getPrincipal()).append(", deletedInfo=[").append(listHandles(getObjectHandles())).append("]").toString();
	}
}
