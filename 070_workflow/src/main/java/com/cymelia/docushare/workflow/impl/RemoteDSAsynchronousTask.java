package com.cymelia.docushare.workflow.impl;

/**
 * Remote interface of a task that stays active until it is set done from outside.
 */
public interface RemoteDSAsynchronousTask
    extends RemoteDSTask {
}
