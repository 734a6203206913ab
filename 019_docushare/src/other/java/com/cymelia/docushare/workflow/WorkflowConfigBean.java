/*
 * Abstract serializable config bean exchanged by DSWorkflowServer's getConfig and setConfig;
 * subclasses supply attribute storage and lookup by name.
 */
package com.cymelia.docushare.workflow;

import com.cymelia.docushare.impl.server.Attribute;
import com.cymelia.docushare.impl.server.DynamicConfigBean;

import java.io.Serializable;

public abstract class WorkflowConfigBean implements DynamicConfigBean, Serializable {
    public abstract void setAttributes(Attribute[] attr);
    public abstract Attribute getAttribute(String name);
}
