package com.cymelia.docushare.event;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSServerID;

/**
 * A <code>DSFederationUserEvent</code> represents an event relating to the
 * mapping or the removal of mapping for a user in a federation.
 * The <code>DSFederationUserEvent</code> class includes information
 * about the principal (the user causing the event), the
 * from/to handles and the server where such a change occurred. The event
 * type is one of USER_MAPPING_ADDED or USER_MAPPING_DROPPED.
 *
 */

public class DSFederationUserEvent extends DSEventObj {

	/**
	 * Either handle may be null; toString prints "null" for it.
	 */
	private final DSHandle _mapfrom;
	private final DSHandle _mapto;

    /**
	 * @param serverID  the source of this event notification.
     * @param type      the event that occured.
     * @param principal the handle for the user who caused this event.
     * @param _from 	user handle mapped from
     * @param _to  		user handle mapped to
	 * @throws IllegalArgumentException thrown if event type is invalid.
     */
	public DSFederationUserEvent (DSServerID serverID, int type, DSHandle principal,
		DSHandle _from, DSHandle _to) {
		
		super (serverID, type, principal);
		this._mapfrom = _from;
		this._mapto = _to;

        // Tests the constants, not the type argument. With the base isValidType this never throws.
        if (!this.isValidType (USER_MAPPING_ADDED)
            || !this.isValidType (USER_MAPPING_DROPPED))
		{
            throw new IllegalArgumentException ("invalid type: "+type);
        }
	}

    /**
     * get the ID of the federation to which the event refers.
	 * @return ID of the federation.
     */
    public DSServerID getFederationID () {
        // The federation ID is the event source itself; this class stores no separate federation
        // ID.
        return super.getServerID();
    }

    /**
     * @return  the from object in the mapping
     */
    public DSHandle getUserMappedFrom () {
        return this._mapfrom;
    }

    /**
     * @return  the target the object in the mapping
     */
    public DSHandle getUserMappedTo () {
        return this._mapto;
    }

    /**
     * The string representation of the event includes the event type,
     * the user who caused the event, the server ID,
     * the timestamp of the event, the required event information,
     * and any other event specific information.
     */
    public String toString () {
        return this.getClass ().getName ()+
            "[type="+this.parseType (this.type)+
            ",mapFrom="+this._mapfrom+
			",mapto="+this._mapto+
            ",timestamp="+this.parseTime (this.timestamp)+"."+this.timestamp+
            " in "+this.getSequenceNumber ()+"th out of "+this.getEventsCount ()+" of batch="+this.getBatchID ()+
            ",principal="+this.getPrincipal ()+
            ",server="+this.getServerID ()+"]";
    }
}
