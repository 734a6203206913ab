package com.cymelia.docushare.shadow.servlet;

import com.google.inject.assistedinject.Assisted;

import org.jdom.Document;

/**
 * Builds (through Guice assisted injection, see ServletModule) the task that raises one event
 * on behalf of a Kolvir client.
 */
public interface EmitEventFactory {

    /**
     * @param token the client token the event is raised for
     * @param eventDoc the event document, root element "event"
     * @param eventName name of the event, e.g. "com.cymelia.xcm.shadow.systemStarted"
     */
    public EmitEvent create(@Assisted("token") String token, @Assisted Document eventDoc,
            @Assisted("eventName") String eventName);
}
