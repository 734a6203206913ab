package com.cymelia.docushare.event;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSServerID;

import java.util.Locale;

/**
 * A <code>DSObjectEvent</code> represents actions that take place on a
 * particular object on the DocuShare Server. The
 * <code>DSObjectEvent</code> contains the handle of the object that
 * relates to the event, the user in whose context the event took place and the
 * event type.
 *
 */
public class DSObjectEvent extends DSEventObj implements DSEventObject {

    /**
     * Never null after construction. The single-info constructor yields a one-element array whose
     * element may be null.
     */
    private DSEventObjectInfo[] info = null;
	private Locale locale;
	private String[] propertyNames;
	
    /**
     * @param serverID  the source of this event notification.
     * @param type      the event that occured.
     * @param info      event object information.
     * @param principal The handle for the user whose actions caused this event.
     * @param l			The event locale.
     *
     * @throws IllegalArgumentException if an invalid type for
     *                                  that class is specified or if one or more of the arguments is
     *                                  not correct for this event type.
     */
	public DSObjectEvent (DSServerID serverID, int type,
                          DSEventObjectInfo info, DSHandle principal,
                          Locale l, String[] propertyNames) {
		super (serverID, type, principal);
		
        // Tests the OBJECT_EVENTS mask, not the type argument. With the base isValidType this
        // never throws.
        if (!this.isValidType (DSEventObj.OBJECT_EVENTS)) {
            throw new IllegalArgumentException ("invalid type: "+type);
        }

		// Wrapped without a null check, so a null info gives an array holding null.
		// getObjectHandle then throws.
		this.info = new DSEventObjectInfo[]{info};
		this.locale = l;
		this.propertyNames = propertyNames;
    }


    /**
     * @param serverID  the source of this event notification.
     * @param type      the event that occured.
     * @param info      event object information.
     * @param principal The handle for the user whose actions caused this event.
     * @param l			The event locale.
     *
     * @throws IllegalArgumentException if an invalid type for
     *                                  that class is specified or if one or more of the arguments is
     *                                  not correct for this event type.
     */
	public DSObjectEvent (DSServerID serverID, int type,
                          DSEventObjectInfo[] info, DSHandle principal,
			              Locale l, String[] propertyNames)
	{
		super (serverID, type, principal);
		
        if (!this.isValidType (DSEventObj.OBJECT_EVENTS)) {
            throw new IllegalArgumentException ("invalid type: "+type);
        }
		// Only the array form rejects null. An empty array is accepted.
		if (info == null) {
			throw new NullPointerException();
		}
		// The caller's array is kept by reference and returned as is by getEventObjectInfo.
		this.info = info;
		this.locale = l;
		this.propertyNames = propertyNames;
    }

    /**
     * @return The handle for the object for which this event occured.
     */
	public DSHandle getObjectHandle() 
	{
		// Only the first entry is used. An empty array gives null.
		if (info.length > 0) {
			return info[0].getHandle();
		}
		return null;
	}
	
	public Locale getLocale() {
		return this.locale;
	}

	public DSHandle[] getObjectHandles()
	{
		// Throws NullPointerException if any entry is null.
		DSHandle[] hands = new DSHandle [info.length];
		for (int i=0; i<info.length; i++) {
			hands[i] = info[i].getHandle();
		}
		return hands;
	}

	public String[] getPropertyNames() 
	{
		return this.propertyNames;
	}
	
	public DSEventObjectInfo[] getEventObjectInfo() 
	{
    	return info;
    }

    /**
     * The string representation of the event includes the event type,
     * the user who caused the event, the timestamp of
     * the event, the handles of the objects that the event occured on,
     * and the batch information.
     */
    public String toString () {
        return this.getClass ().getName ()+
            "[type="+this.parseType (this.type)+
            ",timestamp="+this.parseTime (this.timestamp)+"<"+this.timestamp+">"+
            ", objects=<"+this.listHandles (this.getObjectHandles ())+">"+
            " in "+this.getSequenceNumber ()+"th out of "+this.getEventsCount ()+" of batch="+this.getBatchID ()+
            ",principal="+this.getPrincipal ()+ "]";
    }

}
