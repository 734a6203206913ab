/*
 * Builds a performer-typed queue element in the same way as QueueManagerImpl, but also tags the
 * name element with a class type read from this manager's configuration.
 */
package com.cymelia.docushare.avalon.falcon.processAutomation.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.util.JDOMUtil;

import org.jdom.Element;

public class RoutingManagerImpl extends BaseQueueManagerImpl implements QueueTaskPerformer {

    
    @Inject
    public RoutingManagerImpl() {}

    public Element toElement(String userHandle, String socket, boolean validate){
        Element queue = null;
        if (isAvailableInSocket(socket) && (!validate || validate()) ){
            queue =new Element(QueueConstants.QUEUE);
            queue.setAttribute(QueueConstants.TYPE, QueueConstants.PERFORMER);
            // The class-type attribute is set on the name child, not on the queue element itself.
            queue.addContent(new Element(QueueConstants.NAME).addContent(getQueueName()).setAttribute(QueueConstants.CLASSTYPE, getClassType()));

            fromConfig(queue);
        }
        return queue;
    }

    /**
     * Evaluates QueueConstants.CLASS_TYPE_XPATH against this manager's getElement(); it is called
     * once per toElement call.
     */
    private String getClassType(){
        return JDOMUtil.ref(this.getElement(), QueueConstants.CLASS_TYPE_XPATH, "");
    }
}
