package com.cymelia.docushare.workflow.drala.event;

import com.cymelia.docushare.event.DSConfigEvent;

/**
 * A DSConfigEvent handed to the workflow engine.
 */
public class DralaConfigEvent extends DralaEvent {

    private static final long serialVersionUID = 1L;

    /**
     * EventUtility.getDralaEvent makes one for each DSConfigEvent it is given.
     */
    public DralaConfigEvent(DSConfigEvent eventObj) {
        super(eventObj);
    }
}
