package com.cymelia.docushare.avalon.falcon.properties.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.features.AfterCreateObserver;
import com.cymelia.docushare.shadow.features.AfterSetPropertiesObserver;
import com.cymelia.docushare.shadow.features.EventConstants;
import com.cymelia.docushare.shadow.features.Events;
import com.cymelia.docushare.shadow.features.ObserverResults;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Emit an event with the falcon added event name when
 * a handle is having falcon parents added to it
 *
 */
public class EmitAddedEvent implements AfterSetPropertiesObserver, AfterCreateObserver {

    private static final String ADDED_EVENT = "com.cymelia.dsbu.events.falcon.added";
    /**
     * Matches parent elements under the Containable part of each object, whether it is named in
     * full or by the prefix the request declares for it.
     */
    private static final String PARENT_XPATH =
    "/request/objects/object/*[local-name()=/request/prefixes/prefix[. = 'com.cymelia.xcm.falcon.Containable/']/@name or local-name()='com.cymelia.xcm.falcon.Containable']/parent";

    private final Provider<Events> eventsProvider;

    @Inject
    EmitAddedEvent(Provider<Events> eventsProvider) {
        this.eventsProvider = eventsProvider;
    }

    /**
     * Raises one added event for each matched parent, so an object with two parents yields two
     * events.
     */
    public ObserverResults notify(Document doc) {
        Events events = eventsProvider.get();
        // May be null when the request declares no prefixes; makeEventDoc allows for that.
        Element prefixes = JDOMUtil.selectElement(doc, "/request/prefixes");
        
        // Matches are parent elements, so the object is found by walking up from each one.
        List<Element> parents = JDOMUtil.selectElements(doc, PARENT_XPATH);
        for (Element p : parents) {
            // the object element is two levels above the parent element
            Element o = JDOMUtil.selectElement(p, "../..");
            // Whitespace around the handle is trimmed before it is used as the triggered object.
            String parentHandle = p.getTextTrim();

            events.triggerEvent(ADDED_EVENT, makeEventDoc(o, parentHandle, prefixes));
        }
        return new ObserverResults(ObserverResults.NotificationReturn.COMPLETED);
    }
    
    public String getXPathFilter() {
        // Restricts this observer to requests where the parent XPath has a non-empty value.
        return PARENT_XPATH + " != ''";
    }

    /**
     * Given an object element and a parent handle create an event
     *
     * @param objElement the object element copied into the event
     * @param parentHandle the handle of the triggered object
     * @param prefixes the request prefixes, may be null
     * @return the event document
     */
    private Document makeEventDoc(Element objElement, String parentHandle, Element prefixes) {
        Element root = new Element(EventConstants.EVENT);
        root.setAttribute(EventConstants.VERSION, "1.0");
        Element triggeredObject = new Element(EventConstants.TRIGGERED_OBJECT).setAttribute("handle", parentHandle);
        root.addContent(triggeredObject);

        // Attach a request element holding the prefixes and the object
        Element requestObjects = new Element(EventConstants.OBJECTS);
        Element request = new Element(EventConstants.REQUEST);
        if (prefixes != null) {
            // Cloned because a JDOM element can belong to only one parent; adding the original
            // would fail while it is still attached to the request.
            request.addContent((Element) prefixes.clone());
        }
        Element data = new Element(EventConstants.DATA).addContent(
            request.addContent(requestObjects));

        // Cloned for the same reason; the prefixes sit beside the objects element in the
        // request element.
        requestObjects.addContent((Element) objElement.clone());

        root.addContent(data);


        return new Document(root);

    }
}
