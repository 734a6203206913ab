package com.cymelia.docushare.workflow.drala.event;

import com.cymelia.docushare.event.DSDeleteEvent;

/**
 * A DSDeleteEvent handed to the workflow engine.
 */
public class DralaDeleteEvent extends DralaEvent {

    private static final long serialVersionUID = 1L;

    /**
     * EventUtility.getDralaEvent makes one for each DSDeleteEvent it is given.
     */
    public DralaDeleteEvent(DSDeleteEvent eventObj) {
        super(eventObj);
    }
}
