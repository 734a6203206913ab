package com.cymelia.docushare.workflow.drala.event;

import com.cymelia.docushare.event.DSObjectEvent;

/**
 * A DSObjectEvent handed to the workflow engine.
 */
public class DralaObjectEvent extends DralaEvent {

    private static final long serialVersionUID = 1L;

    /**
     * EventUtility.getDralaEvent makes one for each DSObjectEvent it is given.
     */
    public DralaObjectEvent(DSObjectEvent eventObj) {
        super(eventObj);
    }
}
