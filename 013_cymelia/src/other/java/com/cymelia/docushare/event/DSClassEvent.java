/*
 * Records a schema change on a server as one of two kinds of event. The constructor that takes
 * only a principal builds a label-change event: it has no change list, no old classes, no details
 * and an empty lost-index list. The constructor that takes a change list builds a classes-changed
 * event and keeps every value it is given. The kind is fixed at construction, and the accessors
 * only read it back.
 */
package com.cymelia.docushare.event;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSchemaChangeList;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.db.DbClass;
import com.cymelia.docushare.impl.client.DSClassImpl;
import com.cymelia.docushare.impl.client.DSServerImpl;
import com.cymelia.docushare.property.DSModifySchemaDetails;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Contains the details about a "DSEventObj:CLASSES_CHANGED" or
 * "DSEventObj:CLASS_LABEL_CHANGED" event.
 */
public class DSClassEvent extends DSEventObj {
	/**
	 * Set only by the constructors: false in the principal-only one and true in the one with a
	 * change list. stringsChanged and classesChanged both read it, so exactly one of them is true.
	 */
	private final boolean thisIsAClassesChangedEvent;

	private final DSSchemaChangeList changeList;

	private final String[] lostIndexNames;

	private final boolean dataChanged;

	private final Map oldClasses; // string,dbclass key is className

	private DSModifySchemaDetails[] details;

	public DSClassEvent(DSServerID serverID, int type,
						DSHandle principal) {
		super(serverID, type, principal);
		if (!isValidType(DSEventObj.CLASS_EVENTS))
			throw new IllegalArgumentException("invalid type: " + type);
		thisIsAClassesChangedEvent = false;
		changeList = null;
		oldClasses = null;
		// An empty array rather than null, so callers of getLostIndexNames can loop over the
		// result without a null check.
		lostIndexNames = (new String[0]);
		dataChanged = false;
		details = null;
	}

	public DSClassEvent(DSServerID serverID, int type, DSSchemaChangeList changeList, String[] lostIndexNames, boolean dataChanged, Map oldClasses, DSHandle principal, DSModifySchemaDetails[] details) {
		super(serverID, type, principal);
		thisIsAClassesChangedEvent = true;
		this.changeList = changeList;
		this.lostIndexNames = lostIndexNames;
		this.dataChanged = dataChanged;
		this.oldClasses = oldClasses;
		this.details = details;
		if (!isValidType(DSEventObj.CLASS_EVENTS))
			throw new IllegalArgumentException("invalid type: " + type);
	}

	public String getClassName() {
		// Always an empty string for both kinds of event, because no class name is stored.
		return "";
	}

	public boolean stringsChanged() {
		return !thisIsAClassesChangedEvent;
	}

	public boolean classesChanged() {
		return thisIsAClassesChangedEvent;
	}

	public DSSchemaChangeList getChangeList() {
		return changeList;
	}

	public String[] getLostIndexNames() {
		return lostIndexNames;
	}

	public boolean dataChanged() {
		return dataChanged;
	}

	/**
	 * Builds a new map on each call by wrapping every stored DbClass in a DSClassImpl bound to the
	 * session's server, keyed by class name. Call it only on events made by the change-list
	 * constructor, because oldClasses is null otherwise and keySet throws NullPointerException.
	 */
	public Map getOriginalClasses(DSSession session)
			throws DSException {
		Map finalMap = new HashMap();
		DSServerImpl server = (DSServerImpl) session.getServer();
		Iterator iter = oldClasses.keySet().iterator();
		while (iter.hasNext()) {
			String key = (String) iter.next();
			DbClass dbClass = (DbClass) oldClasses.get(key);
			finalMap.put(key, new DSClassImpl(server, dbClass));
		}

		return finalMap;
	}

	public DSModifySchemaDetails[] getInstanceDetails() {
		return details;
	}

	public String toString() {
		return getClass().getName() + "[type=" + parseType(type) +
				",timestamp=" + parseTime(timestamp) + "." + timestamp +
				",principal=" + getPrincipal() +
				",changeList=" + changeList +
				",server=" + getServerID() + "]";
	}
}
