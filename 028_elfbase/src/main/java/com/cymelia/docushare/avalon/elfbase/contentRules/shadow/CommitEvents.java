package com.cymelia.docushare.avalon.elfbase.contentRules.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.assistedinject.Assisted;
import com.cymelia.docushare.shadow.Nullable;
import com.cymelia.docushare.shadow.features.EventFilterHistory;
import com.cymelia.docushare.shadow.features.Events;
import com.cymelia.docushare.shadow.features.elf.WithSessionTransaction;

import org.jdom.Document;

/**
 * Event worker that commits a content rule event without running any action, in its own session
 * transaction. The content rule is put in the event filter history first, so events raised by
 * the commit are not fed back to the same rule.
 */
public class CommitEvents extends WithSessionTransaction {

    private final String token;
    private final Document commitEventDoc;
    private final String crHandle;
    private final Provider<Events> eventsProvider;
    private final Provider<EventFilterHistory> eventFilterHistoryProvider;

    @Inject
    public CommitEvents(
            @Assisted("token") String token,
            @Assisted Document commitEventDoc,
            @Assisted("crHandle") @Nullable String crHandle,

            Provider<Events> eventsProvider,
            Provider<EventFilterHistory> eventFilterHistoryProvider) {
        this.token = token;
        this.commitEventDoc = commitEventDoc;
        this.crHandle = crHandle;
        this.eventsProvider = eventsProvider;
        this.eventFilterHistoryProvider = eventFilterHistoryProvider;
    }

    @Override
    public Object body() throws Exception {
        // Without a rule handle nothing is put in the filter history, but the commit still runs.
        if (crHandle != null) {
            eventFilterHistoryProvider.get().add(crHandle);
        }
        // Only the given document is committed. No action runs here.
        return eventsProvider.get().commitEvents(ContentRuleConstants.CONTENT_RULE_QUEUE, commitEventDoc);
    }

    @Override
    public String getToken() {
        return token;
    }
}
