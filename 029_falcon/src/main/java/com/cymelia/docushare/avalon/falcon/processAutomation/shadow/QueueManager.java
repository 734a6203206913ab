package com.cymelia.docushare.avalon.falcon.processAutomation.shadow;

import com.cymelia.docushare.shadow.application.config.ConfigManager;

import org.jdom.Element;

/**
 * Every resource that defines process automation queues should implement this
 * interface.
 */
public interface QueueManager extends ConfigManager {
    /**
     * Builds the queue element for one user and socket; implementations return null when the queue
     * is not offered there.
     */
    public Element toElement(String userHandle, String socket);
    public Element toElement(String userHandle, String socket, boolean validate);
}
