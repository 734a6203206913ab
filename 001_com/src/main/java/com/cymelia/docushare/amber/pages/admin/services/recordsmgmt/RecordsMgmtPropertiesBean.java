/*
 * Holds an array of Attribute values behind the DynamicConfigBean getter and setter, starting as
 * null until setAttributes is called.
 */
package com.cymelia.docushare.amber.pages.admin.services.recordsmgmt;

import com.cymelia.docushare.impl.server.Attribute;
import com.cymelia.docushare.impl.server.DynamicConfigBean;

public class RecordsMgmtPropertiesBean implements DynamicConfigBean {

    private Attribute[] props = null;

    public void setAttributes(Attribute[] attr) { props = attr; }

    public Attribute[] getAttributes() { return props; }
}
