package com.cymelia.docushare.event;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSServerID;

import java.util.Locale;

/**
 * Contains the details about a "DSEventObj:DOCUMENT_LOCKED" or
 * "DSEventObj:DOCUMENT_UNLOCKED" event.
 */
public class DSDocumentEvent extends DSEventObj
    implements DSEventObject
{
    private final DSHandle document;
    private Locale locale;

    /**
     * @param serverID The id of the server where this event occured.
     * @param type The type of event, should be valid within the DSDocumentEvent
     * namespace.
     * @param document the DSHandle of the document being accessed.
     * @param principal the DSHandle representing the principal involved.
     * @param locale the Locale of the session that requested the document event.
     * @exception IllegalArgumentException if the type is not a valid value.
     */
    public DSDocumentEvent(DSServerID serverID, int type, DSHandle document, DSHandle principal,
			    Locale locale)
    {
        super(serverID, type, principal);

        // isValidType ignores the mask, so any type is accepted in practice.
        if (!isValidType(DSEventObj.DOCUMENT_EVENTS)) {
            throw new IllegalArgumentException("invalid type: "+type);
        }

        this.document = document;
        this.locale = locale;
    }

    /**
     * This returns the document that is associated with this event.
     */
    public DSHandle getDocumentHandle() {
        return document;
    }

    /**
     * This returns locale
     */
    public Locale getLocale() {
         return locale;
    }

    public String toString() {
	return getClass().getName()+"[type="+parseType(type)+", document="+document+",timestamp="+parseTime(timestamp)+"."+timestamp+",principal="+getPrincipal()+"]";
    }

    // DSEventObject interface
    /**
     * Returns the DSHandle of the object upon which this event occured.
     */
    public DSHandle getObjectHandle() {
	// Same handle as getDocumentHandle; it is needed for the DSEventObject interface.
	return document;
    }
}
