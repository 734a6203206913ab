/*
 * Stand-in for com.zalbetra.workflow.interfaces.Workflow, part of the zalbetra workflow engine
 * (outside code that no registry serves).
 */
package com.zalbetra.workflow.interfaces;

import java.io.Serializable;
import java.util.Collection;

/**
 * The client view of a workflow.
 */
public interface Workflow {

    int getId();

    String getName();

    String getTemplateUID();

    String getVersion();

    /** The names of the routed documents. */
    Collection getDocuments();

    Serializable getDocument(String name);

    void setDocument(String name, Serializable document);

    void removeDocument(String name);
}
