package com.cymelia.docushare.event;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSServerID;

import java.util.Locale;

/**
 * Contains the details about an "DSEventObject:Object events".
 */
public class DSObjectEvent extends DSEventObj implements DSEventObject {

	private DSEventObjectInfo[] info = null;
	private Locale locale;
	private String[] propertyNames;

	/**
	 * @param serverID
	 *            The id of the server where this event occurred.
	 * @param type
	 *            The type of event, should be valid within the DSObjectEvent
	 *            namespace.
	 * @param info
	 *            the info object for the affected object.
	 * @param principal
	 *            The DSHandle representing the principal involved.
	 * @param locale
	 *            the Locale of the session that requested the object event.
	 * @param propertyNames
	 *            the name of properties that had their values set to null prior
	 *            to publishing the items to the Web.
	 * @exception IllegalArgumentException
	 *                if the type is not a valid value.
	 */
	public DSObjectEvent(DSServerID serverID, int type,
						 DSEventObjectInfo info, DSHandle principal,
						 Locale locale, String[] propertyNames) {
		super(serverID, type, principal);

		if (!isValidType(DSEventObj.OBJECT_EVENTS)) {
			throw new IllegalArgumentException("invalid type: " + type);
		}
		// Wraps a single info in a one-element array; a null info becomes {null}, and
		// getObjectHandle then throws.
		this.info = new DSEventObjectInfo[]{info};
		this.locale = locale;
		this.propertyNames = propertyNames;
	}

	/**
	 * @param serverID
	 *            The id of the server where this event occured.
	 * @param type
	 *            The type of event, should be valid within the DSObjectEvent
	 *            namespace.
	 * @param info
	 *            an array of info objects for the affected objects.
	 * @param principal
	 *            The DSHandle representing the principal involved.
	 * @param locale
	 *            the Locale of the session that requested the object event.
	 * @param propertyNames
	 *            the name of properties that had their values set to null prior
	 *            to publishing the items to the Web.
	 * @exception IllegalArgumentException
	 *                if the type is not a valid value.
	 * @exception NullPointerException
	 *                if the info object is null.
	 */
	public DSObjectEvent(DSServerID serverID, int type,
						 DSEventObjectInfo[] info, DSHandle principal,
						 Locale locale, String[] propertyNames) {
		super(serverID, type, principal);
		if (!isValidType(DSEventObj.OBJECT_EVENTS)) {
			throw new IllegalArgumentException("invalid type: " + type);
		}
		// Only the array form checks for null. An empty array is allowed, and getObjectHandle then
		// returns null.
		if (info == null) {
			throw new NullPointerException();
		}
		this.info = info;
		this.locale = locale;
		this.propertyNames = propertyNames;
	}

	/**
	 * This returns the handle of the object that is associated with this event.
	 * If there are more than one objects associated to this event, use the
	 * <code>getObjectHandles()</code> method.
	 */
	public DSHandle getObjectHandle() {
		// Returns only the first object's handle when several are present.
		if (info.length > 0)
			return info[0].getHandle();
		return null;
	}

	/**
	 * This returns locale.
	 */
	public Locale getLocale() {
		return locale;
	}

	/**
	 * This returns the handle of the objects that are associated to this event.
	 */
	public DSHandle[] getObjectHandles() {
		DSHandle[] handles = new DSHandle[info.length];
		for (int i = 0; i < info.length; i++) {
			handles[i] = info[i].getHandle();
		}
		return handles;
	}

	/**
	 * This returns the property names that had their values set to null prior
	 * to publishing the item to the web.
	 *
	 * @return property names that had their values set to null prior to
	 *         publishing the item to the web
	 */
	public String[] getPropertyNames() {
		return propertyNames;
	}

	/**
	 * This returns the array of <code>DSEventObjectInfo</code> items that are
	 * associated to this event.
	 */
	public DSEventObjectInfo[] getEventObjectInfo() {
		return info;
	}

	/**
	 * @return a String descriptions of type, timestamp, objects, and
	 *         principal
	 */
	public String toString() {
		// This class frames the raw milliseconds with <...>, where the other events use a dot.
		return getClass().getName() + "[type=" + parseType(type) +
				",timestamp=" + parseTime(timestamp) + "<" + timestamp +
				">, objects=<" + listHandles(getObjectHandles()) + ">" +
				",principal=" + getPrincipal() + "]";
	}
}
