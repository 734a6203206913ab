package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.workflow.DSAndTask;

/**
 * An AND task: it joins parallel paths, going on once the flow has reached it along all of them.
 */
public class DSAndTaskImpl extends DSSynchronousTaskImpl implements DSAndTask {

    /**
     * No members of its own; the DSAndTask type is all it adds.
     */
    private static final long serialVersionUID = 1L;
}
