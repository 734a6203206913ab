package com.cymelia.docushare.shadow.events;

import com.cymelia.docushare.shadow.application.config.ConfigManager;

/**
 * An Events Manager manages events generally.
 * Both user and system events specify an event context; aka an event location.
 * Both user and system events specify an event name -- the two events namespaces share both
 * event names and context.
 *
 * @see UserEvents
 * @see SystemEvents
 */
public interface EventsManager
    extends Events,
            ConfigManager
{
}
