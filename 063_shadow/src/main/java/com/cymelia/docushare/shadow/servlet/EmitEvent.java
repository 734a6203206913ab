package com.cymelia.docushare.shadow.servlet;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.assistedinject.Assisted;
import com.cymelia.docushare.shadow.features.Events;
import com.cymelia.docushare.shadow.features.elf.WithSessionTransaction;

import org.jdom.Document;

/**
 * Raises one event in its own shadow session and transaction, as the client whose token it was
 * given. Made by {@link EmitEventFactory}; run with {@link #execute()}.
 */
public class EmitEvent extends WithSessionTransaction {

    /**
     * Events is taken from the provider only in body(), when the command runs, not when the
     * factory builds it.
     */
    private final Provider<Events> eventsProvider;
    private final String token;
    private final Document eventDoc;
    private final String eventName;

    @Inject
    public EmitEvent(Provider<Events> eventsProvider, @Assisted("token") String token,
            @Assisted Document eventDoc, @Assisted("eventName") String eventName) {
        this.eventsProvider = eventsProvider;
        this.token = token;
        this.eventDoc = eventDoc;
        this.eventName = eventName;
    }

    @Override
    public Object body() throws Exception {
        eventsProvider.get().triggerEvent(eventName, eventDoc);
        // The event itself is the whole effect; there is no result to return.
        return null;
    }

    @Override
    public String getToken() {
        return token;
    }
}
