package com.cymelia.docushare.workflow.impl;

/**
 * Remote interface of a task that the engine completes as soon as it has been performed.
 */
public interface RemoteDSSynchronousTask
    extends RemoteDSTask {
}
