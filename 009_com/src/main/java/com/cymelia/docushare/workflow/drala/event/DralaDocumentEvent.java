package com.cymelia.docushare.workflow.drala.event;

import com.cymelia.docushare.event.DSDocumentEvent;

/**
 * A DSDocumentEvent handed to the workflow engine.
 */
public class DralaDocumentEvent extends DralaEvent {

    private static final long serialVersionUID = 1L;

    /**
     * EventUtility.getDralaEvent makes one for each DSDocumentEvent it is given.
     */
    public DralaDocumentEvent(DSDocumentEvent eventObj) {
        super(eventObj);
    }
}
