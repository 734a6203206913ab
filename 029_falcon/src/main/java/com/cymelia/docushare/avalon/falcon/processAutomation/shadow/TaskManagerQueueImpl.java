/*
 * Builds a manager-typed queue element. After the socket check and the optional validation check
 * pass, it adds a name child and lets the inherited fromConfig append configured content.
 */
package com.cymelia.docushare.avalon.falcon.processAutomation.shadow;

import com.google.inject.Inject;

import org.jdom.Element;

public class TaskManagerQueueImpl extends BaseQueueManagerImpl implements QueueTaskManager {

    
    @Inject
    public TaskManagerQueueImpl() {}
    
    public Element toElement(String userHandle, String socket, boolean validate){
        Element queue = null;
        if (isAvailableInSocket(socket) && (!validate || validate()) ){
            queue =new Element(QueueConstants.QUEUE);
            // MANAGER here, in place of PERFORMER in QueueManagerImpl, is the only difference
            // between the two classes' toElement bodies.
            queue.setAttribute(QueueConstants.TYPE, QueueConstants.MANAGER);
            String queueName = getQueueName();
            queue.addContent(new Element(QueueConstants.NAME).addContent(queueName));
            fromConfig(queue);
        }
        return queue;
    }
    
}
