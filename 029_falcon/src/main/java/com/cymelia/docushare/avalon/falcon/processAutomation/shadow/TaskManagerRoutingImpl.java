/*
 * Manager-typed counterpart of RoutingManagerImpl. It builds a queue element marked as a manager
 * whose name child carries a class-type attribute read from configuration.
 */
package com.cymelia.docushare.avalon.falcon.processAutomation.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.util.JDOMUtil;

import org.jdom.Element;

public class TaskManagerRoutingImpl extends BaseQueueManagerImpl implements QueueTaskManager {

    
    @Inject
    public TaskManagerRoutingImpl() {}

    public Element toElement(String userHandle, String socket, boolean validate){
        Element queue = null;
        // Returns null when the socket check fails or, with validate true, when validate() fails.
        if (isAvailableInSocket(socket) && (!validate || validate()) ){
            queue =new Element(QueueConstants.QUEUE);
            queue.setAttribute(QueueConstants.TYPE, QueueConstants.MANAGER);
            queue.addContent(new Element(QueueConstants.NAME).addContent(getQueueName()).setAttribute(QueueConstants.CLASSTYPE, getClassType()));
            fromConfig(queue);
        }
        return queue;
    }
    
    /**
     * Same lookup as RoutingManagerImpl.getClassType, evaluated against this manager's own
     * configuration element.
     */
    private String getClassType(){
        return JDOMUtil.ref(this.getElement(), QueueConstants.CLASS_TYPE_XPATH, "");
    }
    
}
