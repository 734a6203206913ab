package com.cymelia.docushare.workflow.impl;

/**
 * Remote interface of the server process of the and task (served by DralaAndTaskImpl).
 */
public interface RemoteDSAndTask
    extends RemoteDSSynchronousTask {
}
