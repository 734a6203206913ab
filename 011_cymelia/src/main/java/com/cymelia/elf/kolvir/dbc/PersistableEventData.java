package com.cymelia.elf.kolvir.dbc;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Item containing top-level data to persist when triggering events. Contains
 * one or more PersistableEventItems as well as the set of their queue names.
 * 
 */
public class PersistableEventData
{
    /**
     * Distinct queue names across all added items, kept for a quick per-queue lookup.
     */
    private HashSet<String> queueNames;
    
    private ArrayList<PersistableEventItem> eventItems;
    
    public PersistableEventData()
    {
        queueNames = new HashSet<String>();
        eventItems = new ArrayList<PersistableEventItem>();
    }
    
    /**
     * Duplicate items are both kept in the list, while their queue name is recorded only once.
     */
    public void addEventItem (PersistableEventItem eventItem)
    {
        queueNames.add (eventItem.queueName);
        eventItems.add (eventItem);        
    }
    
    /**
     * Exposes the internal set without copying it.
     */
    public Set getQueueSet()
    {
        return queueNames;
    }

    public ArrayList<PersistableEventItem> getEventItems ()
    {
        return eventItems;
    }    
}
