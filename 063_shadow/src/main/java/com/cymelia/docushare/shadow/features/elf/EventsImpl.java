/*
 * Session-scoped Events implementation that forwards queue, commit, timed-event and subtree
 * queries straight to ElfSession. Only triggerEvent does work of its own. It reads the triggered
 * handles from the event document and appends the session's event filter history and any required
 * listener access tokens to that same document. It then passes the handles, name, enriched
 * document and newest filter handle to ElfSession.triggerEvents.
 */
package com.cymelia.docushare.shadow.features.elf;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.ShadowConstants;
import com.cymelia.docushare.shadow.events.EventExecutionToken;
import com.cymelia.docushare.shadow.features.EventConstants;
import com.cymelia.docushare.shadow.features.EventFilterHistory;
import com.cymelia.docushare.shadow.features.Events;
import com.cymelia.docushare.shadow.session.ShadowSessionScoped;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

@ShadowSessionScoped
public class EventsImpl implements Events {

    private final ElfSession elfSession;
    private final EventFilterHistory eventFilterHistory;

    /**
     * Field injection fills this set after the constructor runs, so the constructor must not use
     * it.
     */
    @Inject
    private Set<EventExecutionToken> eventExecutionTokens;

    @Inject
    public EventsImpl(ElfSession elfSession, EventFilterHistory eventFilterHistory) {
        this.elfSession = elfSession;
        this.eventFilterHistory = eventFilterHistory;
    }

    /**
     * Trigger the event on the triggered objects named in the event document.
     *
     * @param eventName
     * @param eventDoc Additional information to attach to the event.
     */
    @Override
    public void triggerEvent(String eventName, Document eventDoc) {
        // Each triggeredObject element under the event root contributes its handle attribute; a
        // document with none yields an empty handle list that is still passed on.
        List<Attribute> triggers = JDOMUtil.selectAttributes(eventDoc, "/event/triggeredObject/@handle");
        List<String> handles = new ArrayList<String>();
        for (Attribute a : triggers) {
            handles.add(a.getValue());
        }
        // For a history of [A, B], the root gains one EVENT_FILTER_HISTORY element holding two
        // EVENT_FILTER children with handles A then B, and getLast passes B as the final argument.
        Element history = new Element(EventConstants.EVENT_FILTER_HISTORY);
        for (String handle : eventFilterHistory.getHistory()) {
            history.addContent(new Element(EventConstants.EVENT_FILTER).setAttribute(ShadowConstants.HANDLE, handle));
        }
        // This mutates the caller's document; calling triggerEvent twice with the same document
        // appends a second history block.
        eventDoc.getRootElement().addContent(history);

        // Tokens are added before the elf call so the document sent to triggerEvents already
        // carries them; an exception here stops the event before ElfSession is reached.
        addTriggeringUserToken(eventName, eventDoc);
        elfSession.triggerEvents(handles, eventName, eventDoc, eventFilterHistory.getLast());
    }

    @Override
    public int commitEvents(String queueName, Document d) {
        return elfSession.commitEvents(queueName, d);
    }

    @Override
    public Document getEvents(String queueName, int numberOfEvents, int highestUncommittedEventId) {
        return elfSession.getEvents(queueName, numberOfEvents, highestUncommittedEventId);
    }

    @Override
    public void simulateTimedEvent(String isoDateTime) {
        elfSession.simulateTimedEvent(isoDateTime);
    }

    @Override
    public void manuallyTriggerTimedEvent(String handle) {
        elfSession.manuallyTriggerTimedEvent(handle);
    }

    @Override
    public boolean haveEventsOnSubtree(String queueName, String handle, Set<String> subtreeEventNames, Set<String> nonSubtreeEventNames) {
        // Delegates to ElfSession.haveEventsOnAncestor with the same arguments.
        return elfSession.haveEventsOnAncestor(queueName, handle, subtreeEventNames, nonSubtreeEventNames);
    }

    private void addTriggeringUserToken(String eventName, Document eventDoc)
    {
            ArrayList<String> listenerAdded = new ArrayList<String>();
            for (EventExecutionToken eventExecutionToken : eventExecutionTokens)
            {
                    try
                    {
                            String listenerIdentifier = eventExecutionToken.getListenerIdentifier();
                            // listenerAdded keeps one token per listener identifier: if two tokens
                            // share listener x and both require the event, only the first met
                            // while iterating the set writes an element.
                            if (eventExecutionToken.requireToken(eventName) && !listenerAdded.contains(listenerIdentifier))
                            {
                                    String token = eventExecutionToken.getToken();
                                    // Each qualifying listener gets its own accessTokens wrapper
                                    // holding a single accessToken, so the root may carry several
                                    // accessTokens siblings.
                                    Element eAccessTokens = new Element("accessTokens");
                                    Element eAccessToken = new Element("accessToken");
                                    eAccessToken.setAttribute("listener", listenerIdentifier);
                                    eAccessToken.addContent(token);
                                    eAccessTokens.addContent(eAccessToken);
                                    eventDoc.getRootElement().addContent(eAccessTokens);
                                    listenerAdded.add(listenerIdentifier);
                            }
                    }
                    catch (Exception e)
                    {
                            // Any failure from a token source, checked or not, is rethrown
                            // unchecked, which aborts triggerEvent.
                            throw new RuntimeException(e);
                    }
            }
    }

}
