package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.workflow.DSSynchronousTask;

/**
 * A task that the workflow engine ends as soon as it has been performed. The calls go to its
 * remote task, as for every DSTaskImpl; the task types based on it add their own.
 */
public class DSSynchronousTaskImpl extends DSTaskImpl implements DSSynchronousTask {

    /**
     * No members of its own; the subclasses narrow the remote task in setRemoteDSTask.
     */
    private static final long serialVersionUID = 1L;
}
