package com.cymelia.docushare.event;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSServerID;

import java.util.Locale;

/**
 * Contains the details about an "DSEventObj:LINK_CHANGED" event.
 */
public class DSLinkEvent
    extends DSEventObj
{
    /**
     * The destination of a link was added.
     */
    public static final int LINK_DESTINATION_WAS_ADDED = 0;
    /**
     * The destination of a link was removed.
     */
    public static final int LINK_DESTINATION_WAS_REMOVED = 1;
    /**
     * The destination of a link was replaced.
     */
    public static final int LINK_DESTINATION_WAS_REPLACED = 2;
    /**
     * The source of a link was added.
     */
    public static final int LINK_SOURCE_WAS_ADDED = 3;
    /**
     * The source of a link was removed.
     */
    public static final int LINK_SOURCE_WAS_REMOVED = 4;
    /**
     * The source of a link was replaced.
     */
    public static final int LINK_SOURCE_WAS_REPLACED = 5;

    /**
     * The arrays are stored and returned without copying, so callers share them with the event.
     */
    private final String[] linkTypes;

    private final DSHandle[] sources;

    private final DSHandle[] destinations;

    /**
     * Taken as given; it is not checked against the LINK_* range 0 to 5.
     */
    private int changeType;

    private Locale locale;

    /**
     * @param serverID The id of the server where this event occured.
     * @param type The type of event, should be valid within the DSLinkEvent
     * namespace.
     * @param linkTypes the types of links being change.
     * @param sources   the handles of the objects that are the source of the Link.
     * @param destinations  the handles of the objects that are the destinations of the Link.
     * @param principal The DSHandle representing the principal involved.
     * @param locale the Locale of the session that requested the link event.
     * @param changeType   one of the LINK_* constants defined in this class.
     * @exception IllegalArgumentException if the type is not a valid value.
     */
    public DSLinkEvent(DSServerID serverID, int type, String[] linkTypes,
	    DSHandle[] sources, DSHandle[] destinations, DSHandle principal,
	    Locale locale, int changeType)
    {
        super(serverID, type, principal);
        // isValidType always returns true in DSEventObj, so the LINK_EVENTS mask is not enforced.
        if (!isValidType(DSEventObj.LINK_EVENTS)) {
            throw new IllegalArgumentException("invalid type: "+type);
        }

        this.linkTypes = linkTypes;
        this.sources = sources;
        this.destinations = destinations;
        this.locale = locale;
        this.changeType = changeType;
    }

    /**
     * @return one of the LINK_* constants defined in this class.
     */
    public int getChangeType() {
        return changeType;
    }

    /**
     * This returns locale
     */
    public Locale getLocale() {
        return locale;
    }

    /**
     * This returns the link types that are associated to this event.
     */
    public String[] getLinkTypes() {
        return linkTypes;
    }

    /**
     * This returns the handles of the source link that is associated to this
     * event.
     */
    public DSHandle[] getSourceHandles() {
        return sources;
    }

    /**
     * This returns the handles of the destination of the link that is
     * associated to this event.
     */
    public DSHandle[] getDestinationHandles() {
        return destinations;
    }

    /**
     * @return a String descriptions of type, timestamp, sources, linkTypes,
     * destinations, principal
     */
    public String toString() {
        // listHandles throws NullPointerException if sources, linkTypes or destinations is null.
        return getClass().getName()+"[type="+parseType(type)+", timestamp="
            +parseTime(timestamp)+"."+timestamp+", source=<"
            +listHandles(sources)+">, linkType=<"+listHandles(linkTypes)
            +">, destination=<"+listHandles(destinations)+">, principal="
            +getPrincipal()+"]";
    }
}
