package com.cymelia.docushare.workflow.drala.event;

import com.cymelia.docushare.event.DSLinkEvent;

/**
 * A DSLinkEvent handed to the workflow engine.
 */
public class DralaLinkEvent extends DralaEvent {

    private static final long serialVersionUID = 1L;

    /**
     * EventUtility.getDralaEvent makes one for each DSLinkEvent it is given.
     */
    public DralaLinkEvent(DSLinkEvent eventObj) {
        super(eventObj);
    }
}
