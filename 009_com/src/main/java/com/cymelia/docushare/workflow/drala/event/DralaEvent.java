package com.cymelia.docushare.workflow.drala.event;

import com.zalbetra.workflow.Event;
import com.cymelia.docushare.event.DSEventObj;

/**
 * A DocuShare event handed to the workflow engine, so that external event tasks waiting for
 * events of its kind receive it. The kinds are the subclasses, one per DocuShare event class.
 */
public class DralaEvent extends Event {

    private static final long serialVersionUID = 1L;

    private final DSEventObj mEventObj;

    public DralaEvent(DSEventObj eventObj) {
        // The DocuShare event is kept as given, and getDSEventObj returns that same object; it may
        // be null.
        mEventObj = eventObj;
    }

    public DSEventObj getDSEventObj() {
        return mEventObj;
    }
}
