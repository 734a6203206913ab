package com.cymelia.docushare.event;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSServerID;

import java.util.Locale;

/**
 * A <code>DSLinkEvent</code> represents an event relating to the
 * creation or removal of a link relationship.
 * The <code>DSLinkEvent</code> class includes information
 * about the principal (the user causing the event) and the source and
 * destination handles of the relationship. The event type is one of
 * LINK_CHANGED.
 *
 */
public class DSLinkEvent extends DSEventObj {

	/**
	 * Values for changeType. These are plain ordinals, not event bits, and the constructor does
	 * not check them.
	 */
	public static final int LINK_DESTINATION_WAS_ADDED		= 0;
	public static final int LINK_DESTINATION_WAS_REMOVED	= 1;
	public static final int LINK_DESTINATION_WAS_REPLACED	= 2;
	public static final int LINK_SOURCE_WAS_ADDED		= 3;
	public static final int LINK_SOURCE_WAS_REMOVED		= 4;
	public static final int LINK_SOURCE_WAS_REPLACED	= 5;

    private final String[] linkTypes;
    private final DSHandle[] sources,
        destinations;
    private int changeType;
	private Locale locale;

    /**
     * @param serverID  the source of this event notification.
     * @param type      the event that occured.
     * @param linkTypes array containing the link type strings..
     * @param sources   array containing the DSHandle for the source objects.
     * @param destinations array containing the DSHandle for the destination objects.
     * @param principal The handle for the user whose actions caused this event.
     */
    public DSLinkEvent (DSServerID serverID, int type, String[] linkTypes,
        DSHandle[] sources, DSHandle[] destinations, DSHandle principal, Locale l, int changeType)
    {
        super (serverID, type, principal);
        // Checked after super, before any field is set.
        if (!this.isValidType (LINK_CHANGED)) {
            throw new IllegalArgumentException ("invalid type: "+type);
        }
        // The three arrays are kept by reference. The class does not require them to have equal
        // lengths.
        this.linkTypes = linkTypes;
        this.sources = sources;
        this.destinations = destinations;
		locale = l;
		this.changeType = changeType;
    }

    /**
     * returns the type of change made, e.g. destination added, destination removed, etc
     * 
     */
    
    public int getChangeType()
    {
        return this.changeType;
    }

	public Locale getLocale() {
		return this.locale;
	}

    /**
     * returns the array of link type strings that define the links
     * referred to by this event.
     */
    public String[] getLinkTypes () {
        return this.linkTypes;
    }

    /**
     * returns the array of source handles that define the links
     * referred to by this event.
     */
    public DSHandle[] getSourceHandles () {
        return this.sources;
    }

    /**
     * returns the array of destination handles that define the links
     * referred to by this event.
     */
    public DSHandle[] getDestinationHandles () {
        return this.destinations;
    }

    /**
     * The string representation of the event includes the event type,
     * the user who caused the event, the timestamp of the event,
     * the sources, link types and destinations, and the batch information.
     */
    public String toString () {
        // listHandles throws NullPointerException if any of the three arrays is null.
        return this.getClass ().getName ()+
            "[type="+this.parseType (this.type)+
            ", timestamp="+this.parseTime (this.timestamp)+"."+this.timestamp+
            ", source=<"+this.listHandles (this.sources)+">"+
            ", linkType=<"+this.listHandles (this.linkTypes)+">"+
            ", destination=<"+this.listHandles (this.destinations)+">"+
            ", in "+this.getSequenceNumber ()+"th out of "+this.getEventsCount ()+" of batch="+this.getBatchID ()+
            ",principal="+this.getPrincipal ()+"]";
    }
}
