package com.zalbetra.workflow;

import java.util.EventListener;

/**
 * Stand-in for the zalbetra workflow engine (outside code, served by no registry): told
 * of every change of a workflow's state.
 */
public interface WorkflowListener extends EventListener {

    void inform(WorkflowEvent event);
}
