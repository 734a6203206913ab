package com.cymelia.docushare.workflow.impl;

/**
 * Remote interface of the server process of the or task (served by DralaOrTaskImpl).
 */
public interface RemoteDSOrTask
    extends RemoteDSSynchronousTask {
}
