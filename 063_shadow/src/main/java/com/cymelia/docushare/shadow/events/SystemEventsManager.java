package com.cymelia.docushare.shadow.events;

/**
 *  A System Events Manager handles system event requests. This includes ensuring the implementation 
 *  implements 'SystemEvents', loading events from the database, and other support items.
 */
public interface SystemEventsManager
    extends SystemEvents,
            EventsManager
{
	// no events yet
}
