/*
 * Emits one event per created object after a create request. notify reads the optional prefixes
 * and every /request/objects/object element. For each object it passes a fixed objectCreated event
 * name and a newly built event document to the Events service. The event document names the object
 * by its handle and carries a minimal request holding only the prefixes and that one object, both
 * copied from the request.
 */
package com.cymelia.docushare.avalon.elfbase.events.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.features.AfterCreateObserver;
import com.cymelia.docushare.shadow.features.EventConstants;
import com.cymelia.docushare.shadow.features.Events;
import com.cymelia.docushare.shadow.features.ObserverResults;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class EmitObjectCreatedEvents implements AfterCreateObserver {

    private final Provider<Events> eventsProvider;

    @Inject
    EmitObjectCreatedEvents(Provider<Events> eventsProvider) {
        this.eventsProvider = eventsProvider;
    }

    /*
     * Expects request document /request/objects/
     */
    @Override
    public ObserverResults notify(Document doc) {

        // The Events instance is taken from the provider on every notification rather than held
        // from construction.
        Events events = eventsProvider.get();

        Element prefixes = JDOMUtil.selectElement(doc, "/request/prefixes");
        List<Element> objects = JDOMUtil.selectElements(doc, EventsConstants.OBJECT_XPATH);

        for (Element o : objects) {
            String handle = o.getAttributeValue("handle");

            events.triggerEvent("com.cymelia.dsbu.events.elf.objectCreated", makeEventDoc(o, prefixes, handle));
        }

        return new ObserverResults(ObserverResults.NotificationReturn.COMPLETED);
    }

    @Override
    public String getXPathFilter() {
        // An XPath expression that always evaluates to true, so this observer's filter matches any
        // request.
        return "true()";
    }

    private Document makeEventDoc(Element objElement, Element prefixes, String handle) {

        Element root = new Element(EventConstants.EVENT);
        root.setAttribute(EventConstants.VERSION, "1.0");

        /*
         * <triggeredObject handle='x'>
         */
        Element triggeredObject = new Element(EventConstants.TRIGGERED_OBJECT).setAttribute("handle", handle);

        root.addContent(triggeredObject);

        /*
         * Minimal added objects document
         */
        Element requestObjects = new Element(EventConstants.OBJECTS);

        if (prefixes != null) {
            // Clones are added because each JDOM element can have only one parent, and the
            // originals still belong to the request document.
            requestObjects.addContent((Element) prefixes.clone());
        }

        /*
         * Only the created object this event is about is added
         */
        requestObjects.addContent((Element) objElement.clone());

        Element data = new Element(EventConstants.DATA).addContent(new Element(EventConstants.REQUEST).addContent(requestObjects));

        root.addContent(data);

        Document eventDoc = new Document(root);

        return eventDoc;
    }

}
