/*
 * Keeps the workflow service's log level in a LOGLEVEL attribute: getLogLevel reads it through
 * getAttribute, and setLogLevel edits the attribute array in place before handing it back to
 * setAttributes.
 */
package com.cymelia.docushare.workflow;

import com.cymelia.docushare.config.LoggingSetter;
import com.cymelia.docushare.impl.server.Attribute;
import com.cymelia.docushare.impl.server.DynamicConfigBean;

import java.io.Serializable;

/**
 *	Configuration bean for the workflow service, with access to its log level attribute.
 */
public abstract class WorkflowConfigBean implements DynamicConfigBean, LoggingSetter, Serializable {

	public abstract void setAttributes(Attribute[] attrs);
	public abstract Attribute getAttribute(String attrName);

	public String getLogLevel() {
		Attribute attr = getAttribute("LOGLEVEL");
		// A missing LOGLEVEL attribute yields null.
		if (attr == null) return null;
		return (String)attr.getValue();
	}

	public void setLogLevel(String logLevel) {
		Attribute[] attrs = getAttributes();
		Attribute attr = null;
		String curr = null;
		boolean setAttributes = false;
		for (int i = 0; i < attrs.length; i++) {
			attr = attrs[i];
			if (attr.getName().equalsIgnoreCase("LOGLEVEL")) {
				curr = (String)attr.getValue();
				// The comparison ignores case, so changing "debug" to "DEBUG" counts as no change
				// and nothing is stored.
				if (!curr.equalsIgnoreCase(logLevel)) {
					attr.setValue(logLevel);
					setAttributes = true;
					break;
				}
			}
		}
		// only store the attributes when the log level changed
		if (setAttributes) {
			setAttributes(attrs);
		}
	}

}
