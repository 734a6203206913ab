/*
 * Declares the system-started user event, giving its event name and a label read from the
 * systemStarted key of shadow/events/messages.xml.
 */
package com.cymelia.docushare.shadow.servlet;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.events.UserEventsManager;
import com.cymelia.docushare.shadow.i18n.MessageFileUtil;

public class SystemStartedEvent extends BaseKVServiceEvents implements UserEventsManager
{
    /**
     * A Provider puts off the MessageFileUtil lookup until each getLabel call instead of
     * construction time.
     */
    private final Provider<MessageFileUtil> messageFileUtil;

    @Inject
    public SystemStartedEvent(Provider<MessageFileUtil> messageFileUtil)
    {
        this.messageFileUtil = messageFileUtil;
    }

    @Override
    protected String getEventName()
    {
        return "com.cymelia.xcm.shadow.systemStarted";
    }

    @Override
    protected String getLabel()
    {
        return messageFileUtil.get().getXMLMessage("shadow/events",
            "messages.xml", "systemStarted");
    }
}
