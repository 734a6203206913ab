package com.cymelia.docushare.workflow.drala.event;

import com.cymelia.docushare.event.DSLoginEvent;

/**
 * A DSLoginEvent handed to the workflow engine.
 */
public class DralaLoginEvent extends DralaEvent {

    private static final long serialVersionUID = 1L;

    /**
     * EventUtility.getDralaEvent makes one for each DSLoginEvent it is given.
     */
    public DralaLoginEvent(DSLoginEvent eventObj) {
        super(eventObj);
    }
}
