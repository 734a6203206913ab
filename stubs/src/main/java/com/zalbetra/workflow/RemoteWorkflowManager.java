/*
 * Stand-in for com.zalbetra.workflow.RemoteWorkflowManager, part of the zalbetra workflow engine
 * (outside code that no registry serves).
 */
package com.zalbetra.workflow;

import java.rmi.Remote;

/**
 * The workflow manager as published in an RMI registry.
 */
public interface RemoteWorkflowManager extends Remote {
}
