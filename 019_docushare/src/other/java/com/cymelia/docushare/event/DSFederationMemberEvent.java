package com.cymelia.docushare.event;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSServerID;

/**
 * A <code>DSFederationMemberEvent</code> represents an event relating to the
 * addition or removal of a server from a federation.
 * The <code>DSFederationMemberEvent</code> class includes information
 * about the principal (the user causing the event), the federation and
 * the member server. The event type is one of
 * FEDERATION_MEMBER_ADDED or FEDERATION_MEMBER_DROPPED.
 *
 */
public class DSFederationMemberEvent extends DSEventObj {
	
	private final DSServerID _fedId;
	private final DSServerID _memberId;

    /**
     * @param serverID  the source of this event notification.
     * @param type      the event that occured.
     * @param principal the handle for the user who caused this event.
     * @param fedID     the ID of the federation.
     * @param mbrID       the ID of the federation member.
	 * @throws IllegalArgumentException thrown if event type is invalid.
     */
	public DSFederationMemberEvent (DSServerID serverID, int type, DSHandle principal,
		DSServerID fedID, DSServerID mbrID)
	{
		// The base constructor is called before the type check, so an invalid type still builds
		// the base part first.
		super (serverID, type, principal);
		this._fedId = fedID;
		this._memberId = mbrID;
        // Tests the constants, not the type argument. With the base isValidType this never throws.
        if (!this.isValidType (FEDERATION_MEMBER_ADDED)
            || !this.isValidType (FEDERATION_MEMBER_DROPPED))
		{
            throw new IllegalArgumentException ("invalid type: "+type);
        }
	}

    /**
     * get the ID of the federation to which the event refers.
	 * @return ID of the federation.
     */
    public DSServerID getFederationID () {
        return this._fedId;
    }

    /**
     * @return  the ID of the federation member to which the event refers.
     */
    public DSServerID getMemberID () {
        return this._memberId;
    }

    /**
     * The string representation of the event includes the event type,
     * the user who caused the event, the server ID,
     * the timestamp of the event, the required event information,
     * and any other event specific information.
     */
    public String toString () {
        // Throws NullPointerException if either the federation ID or the member ID is null.
        return this.getClass ().getName ()+
            "[type="+this.parseType (this.type)+
            ",timestamp="+this.parseTime (this.timestamp)+"."+this.timestamp+
            ",FederationId="+this._fedId.toString ()+
            ",memberId="+this._memberId.toString ()+
            " in "+this.getSequenceNumber ()+"th out of "+this.getEventsCount ()+" of batch="+this.getBatchID ()+
            ",principal="+this.getPrincipal ()+
            ",server="+this.getServerID ().toString ()+"]";
    }
}
