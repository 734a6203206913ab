/*
 * Holds the workflow service settings as an array of named attributes. The array itself is kept
 * non-null, and attributes are looked up by name.
 */
package com.cymelia.docushare.workflow.drala;

import com.cymelia.docushare.impl.server.Attribute;
import com.cymelia.docushare.workflow.WorkflowConfigBean;

/**
 * The workflow service configuration kept by XMLWorkflowConfigDatastore: a list of named
 * attributes.
 */
public class DralaWorkflowConfigBean extends WorkflowConfigBean {

    private static final long serialVersionUID = 1L;

    private Attribute[] mAttributes = new Attribute[0];

    public Attribute[] getAttributes() {
        return mAttributes;
    }

    public void setAttributes(Attribute[] attrs) {
        // A null argument becomes an empty array, so getAttribute and callers of getAttributes can
        // loop without a null check.
        mAttributes = (attrs == null) ? new Attribute[0] : attrs;
    }

    public Attribute getAttribute(String attrName) {
        for (int i = 0; i < mAttributes.length; i++) {
            // The name comparison is case-sensitive and the first match wins when names repeat; if
            // nothing matches, the method returns null.
            if (mAttributes[i].getName().equals(attrName)) {
                return mAttributes[i];
            }
        }
        return null;
    }
}
