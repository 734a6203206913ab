package com.cymelia.docushare.workflow.impl;

/**
 * Remote interface of the server process of the xor task (served by DralaXorTaskImpl).
 */
public interface RemoteDSXorTask
    extends RemoteDSSynchronousTask {
}
