/*
 * Session-scoped, append-only record of event filter handles. add appends and keeps duplicates,
 * getHistory gives a read-only view in insertion order, and getLast returns the newest entry, or
 * null when nothing has been added.
 */
package com.cymelia.docushare.shadow.features.elf;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.features.EventFilterHistory;
import com.cymelia.docushare.shadow.session.ShadowSessionScoped;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@ShadowSessionScoped
public class EventFilterHistoryImpl implements EventFilterHistory {
    List<String> eventFilters = new ArrayList<String>();
    
    @Inject
    public EventFilterHistoryImpl() {
    }

    @Override
    public void add(String handle) {
        eventFilters.add(handle);
    }

    @Override
    public List<String> getHistory() {
        // The unmodifiable wrapper is a view, so a list already returned also shows later add
        // calls.
        return Collections.unmodifiableList(eventFilters);
    }

    @Override
    public String getLast() {
        return (eventFilters.size() > 0) ? eventFilters.get(eventFilters.size() - 1) : null;
    }

}
