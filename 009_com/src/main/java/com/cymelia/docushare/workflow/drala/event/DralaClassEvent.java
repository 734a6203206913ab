package com.cymelia.docushare.workflow.drala.event;

import com.cymelia.docushare.event.DSClassEvent;

/**
 * A DSClassEvent handed to the workflow engine.
 */
public class DralaClassEvent extends DralaEvent {

    private static final long serialVersionUID = 1L;

    /**
     * EventUtility.getDralaEvent makes one for each DSClassEvent it is given.
     */
    public DralaClassEvent(DSClassEvent eventObj) {
        super(eventObj);
    }
}
