package com.cymelia.docushare.shadow.events;

/**
 *  A User Events Manager handles user event request. This includes ensuring the implementation 
 *  implements 'UserEvents', loading events from the database, and other support items.
 */
public interface UserEventsManager
    extends UserEvents,
            EventsManager
{
	// no events yet
}
