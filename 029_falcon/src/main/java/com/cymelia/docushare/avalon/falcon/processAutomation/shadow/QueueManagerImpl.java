/*
 * Builds a performer-typed queue element for XML responses. toElement checks socket availability
 * and, when asked, validation, then adds a name child and lets the inherited fromConfig fill in
 * the rest.
 */
package com.cymelia.docushare.avalon.falcon.processAutomation.shadow;

import com.google.inject.Inject;

import org.jdom.Element;

public class QueueManagerImpl extends BaseQueueManagerImpl implements QueueTaskPerformer {

    
    @Inject
    public QueueManagerImpl() {}

    public Element toElement(String userHandle, String socket, boolean validate){
        Element queue = null;
        // The check short-circuits: with validate false, validate() is never called; otherwise a
        // failed check leaves queue null, and null is returned.
        if (isAvailableInSocket(socket) && (!validate || validate()) ){
            queue =new Element(QueueConstants.QUEUE);
            queue.setAttribute(QueueConstants.TYPE, QueueConstants.PERFORMER);
            String queueName = getQueueName();
            queue.addContent(new Element(QueueConstants.NAME).addContent(queueName));
            fromConfig(queue);
        }
        return queue;
    }

}
