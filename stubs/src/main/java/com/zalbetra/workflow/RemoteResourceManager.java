/*
 * Stand-in for com.zalbetra.workflow.RemoteResourceManager, part of the zalbetra workflow engine
 * (outside code that no registry serves).
 */
package com.zalbetra.workflow;

import java.rmi.Remote;

/**
 * The resource manager as published in an RMI registry.
 */
public interface RemoteResourceManager extends Remote {
}
