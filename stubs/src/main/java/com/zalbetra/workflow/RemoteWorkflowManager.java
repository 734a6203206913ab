package com.zalbetra.workflow;

import java.rmi.Remote;

/**
 * Stand-in for the zalbetra workflow engine (outside code, served by no registry): the
 * workflow manager as published in an RMI registry.
 */
public interface RemoteWorkflowManager extends Remote {
}
