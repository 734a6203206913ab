/*
 * Builds the description of one system event from its configuration element. create returns an
 * event element holding the configured name and a label looked up through ShadowAccess.
 */
package com.cymelia.docushare.avalon.elfbase.events.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.application.config.BaseConfigManager;
import com.cymelia.docushare.shadow.events.SystemEventsManager;
import com.cymelia.docushare.shadow.features.EventConstants;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;

import org.jdom.Document;
import org.jdom.Element;

/**
 * EventsManagerImpl is an implementation of SystemEventsManager, built from an event
 * configuration element.
 */
public class EventsManagerImpl extends BaseConfigManager implements SystemEventsManager {

    private Provider<ShadowAccess> shadowAccessProvider;

    /**
     * Basic SystemEventsManager implementation.
     *
     * @param shadowAccessProvider provider used to look up the event label
     */
    @Inject
    public EventsManagerImpl(Provider<ShadowAccess> shadowAccessProvider) {
        this.shadowAccessProvider = shadowAccessProvider;
    }

    /**
     * Unlike the user-event manager, this never returns null, because there is no license check.
     */
    public Element create() {
        Element event = new Element(EventConstants.EVENT);
        event.addContent(new Element(EventConstants.NAME).addContent(getEventName()));
        event.addContent(new Element(EventConstants.LABEL).addContent(getLabel()));
        return event;
    }

    private String getEventName() {
        return JDOMUtil.ref(getElement(), EventsConstants.NAME_XPATH, null);
    }

    private String getLabel() {
        // The config's label/@resource value is a resource path; the label is the text of the
        // first child of the labels root in the document fetched from that path.
        Document labels = shadowAccessProvider.get().get(JDOMUtil.ref(getElement(), EventsConstants.LABEL_XPATH, null));

        return JDOMUtil.ref(labels, "/labels/*[1]", null);
    }
}
