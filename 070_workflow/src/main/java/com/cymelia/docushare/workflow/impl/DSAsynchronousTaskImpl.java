package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.workflow.DSAsynchronousTask;

/**
 * A task that stays active until it is set done or aborted from outside. The calls go to its
 * remote task, as for every DSTaskImpl; the task types based on it add their own.
 */
public class DSAsynchronousTaskImpl extends DSTaskImpl implements DSAsynchronousTask {

    /**
     * No members of its own; the subclasses narrow the remote task in setRemoteDSTask.
     */
    private static final long serialVersionUID = 1L;
}
