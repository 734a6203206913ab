package com.cymelia.docushare.event;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSServerID;

/**
 * Contains the details about an "DSEventObj:SUBSCRIBE_DAILY" or
 * "DSEventObj:SUBSCRIBE_WEEKLY" event.
 */
public class DSTimeEvent extends DSEventObj {
	/**
	 * Label constants for descriptions; the constructor does not check description against them.
	 */
	public static final String DAILY = "Daily";

	public static final String WEEKLY = "Weekly";

	private final String description;

	/**
	 * @param serverID
	 *            The id of the server that submitting the time event.
	 * @param type
	 *            The type of event, should be valid within the DSTimeEvent
	 *            namespace.
	 * @param principal
	 *            the DSHandle representing the principal involved.
	 * @param description
	 *            the name of the time event
	 * @exception IllegalArgumentException
	 *                if the type is not a valid value.
	 */
	public DSTimeEvent(DSServerID serverID, int type, DSHandle principal,
					   String description) {
		super(serverID, type, principal);

		// Assigned before the type check; since isValidType always returns true, the check does
		// not reject anything.
		this.description = description;

		if (!isValidType(DSEventObj.SUBSCRIBE_EVENTS)) {
			throw new IllegalArgumentException("invalid type: " + type);
		}
	}

	/**
	 * This returns the name of this time event.
	 */
	public String getDescription() {
		return description;
	}

	public String toString() {
		return getClass().getName() + "[type=" + parseType(type) +
				",timestamp=" + parseTime(timestamp) + "." + timestamp +
				",description=" + description + ",principal=" + getPrincipal() +
				",server=" + getServerID() + "]";
	}
}
