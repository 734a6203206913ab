package com.cymelia.docushare.shadow.servlet;

import com.cymelia.docushare.shadow.application.config.BaseConfigManager;
import com.cymelia.docushare.shadow.features.EventConstants;

import org.jdom.Element;

/**
 * Base of the user events that the platform itself raises around its Kolvir services (system
 * started, system shutdown). They are bound in code (ServletModule) rather than read from an
 * event configuration, so the subclass supplies the event name and its label.
 */
public abstract class BaseKVServiceEvents extends BaseConfigManager
{
    /**
     * @return the event name, e.g. "com.cymelia.xcm.shadow.systemStarted"
     */
    protected abstract String getEventName();

    /**
     * @return the label shown for the event, in the current locale
     */
    protected abstract String getLabel();

    /**
     * The event frame listed with the user events: its name, label, and the fact that an
     * object in the trash never triggers it.
     */
    public Element create()
    {
        // Children are added in order: name, label, then the trash trigger flag.
        Element event = new Element(EventConstants.EVENT);
        event.addContent(new Element(EventConstants.NAME).addContent(getEventName()));
        event.addContent(new Element(EventConstants.LABEL).addContent(getLabel()));
        // Always "false", whatever the subclass.
        event.addContent(new Element(EventConstants.TRIGGER_OBJECT_IN_TRASH).addContent("false"));
        return event;
    }

    /**
     * Not initialised from a configuration, so the manager is named after its event.
     */
    @Override
    public String getName()
    {
        // A name set from configuration wins. The event name is only the fallback.
        return (super.getName() != null) ? super.getName() : getEventName();
    }
}
