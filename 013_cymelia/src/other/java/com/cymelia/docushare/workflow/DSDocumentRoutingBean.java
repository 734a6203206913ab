/*
 * Serializable holder of document-routing data, returned by DSWorkflowManager.getDocRoutingBean.
 */
package com.cymelia.docushare.workflow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class DSDocumentRoutingBean implements Serializable{
    public ArrayList stepInfos = null;
    public HashMap routingInfo = new HashMap();
}
