package com.cymelia.docushare.workflow.drala.event;

import com.cymelia.docushare.event.DSClassEvent;
import com.cymelia.docushare.event.DSConfigEvent;
import com.cymelia.docushare.event.DSDeleteEvent;
import com.cymelia.docushare.event.DSDocumentEvent;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSLinkEvent;
import com.cymelia.docushare.event.DSLoginEvent;
import com.cymelia.docushare.event.DSObjectEvent;

/**
 * Turns DocuShare events into the engine events that external event tasks wait for.
 */
public final class EventUtility {

    private EventUtility() {
    }

    /** The engine event for a DocuShare event, or null for a kind that no task can wait for. */
    public static DralaEvent getDralaEvent(DSEventObj event) {
        // The first matching check wins, so if one DocuShare event class extends another, the more
        // specific one must be tested first. A null event matches none of the checks and gives
        // null.
        Object e = event;
        if (e instanceof DSClassEvent) return new DralaClassEvent((DSClassEvent) e);
        if (e instanceof DSConfigEvent) return new DralaConfigEvent((DSConfigEvent) e);
        if (e instanceof DSDeleteEvent) return new DralaDeleteEvent((DSDeleteEvent) e);
        if (e instanceof DSDocumentEvent) return new DralaDocumentEvent((DSDocumentEvent) e);
        if (e instanceof DSLinkEvent) return new DralaLinkEvent((DSLinkEvent) e);
        if (e instanceof DSLoginEvent) return new DralaLoginEvent((DSLoginEvent) e);
        if (e instanceof DSObjectEvent) return new DralaObjectEvent((DSObjectEvent) e);
        return null;
    }
}
