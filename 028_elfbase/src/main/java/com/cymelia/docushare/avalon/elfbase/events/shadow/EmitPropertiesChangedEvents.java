/*
 * Turns a completed property update into user-defined events. notify loads the user event
 * definitions from /elf/events/user and checks each propertyChanged entry against every object in
 * the request. It fires the entry's named event when a selected property element passes the action
 * test, and for reference-typed properties with an action it also names the referenced object. It
 * then fires each mixinDisabled entry's event for every object whose matching mixin element has
 * enabled='false'.
 */
package com.cymelia.docushare.avalon.elfbase.events.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.features.AfterSetPropertiesObserver;
import com.cymelia.docushare.shadow.features.EventConstants;
import com.cymelia.docushare.shadow.features.Events;
import com.cymelia.docushare.shadow.features.ObserverResults;
import com.cymelia.docushare.shadow.features.Schema;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class EmitPropertiesChangedEvents implements AfterSetPropertiesObserver {

    /**
     * Path of the events document whose propertyChanged and mixinDisabled entries drive both loops
     * in notify.
     */
    private static final String EVENTS_RESOURCE = "/elf/events/user";
    private static final String TYPE_FORMAT_XPATH = "/classes/*[@name='%s']/property[@name='%s']/type/@dstype";

    private final Provider<ShadowAccess> shadowAccessProvider;
    private final Provider<Events> eventsProvider;
    private final Provider<Schema> schemaProvider;

    @Inject
    EmitPropertiesChangedEvents(Provider<ShadowAccess> shadowAccessProvider, Provider<Events> eventsProvider,
            Provider<Schema> schemaProvider) {

        this.shadowAccessProvider = shadowAccessProvider;
        this.eventsProvider = eventsProvider;
        this.schemaProvider = schemaProvider;
    }

    /*
     * Expects request document /request/objects/
     */
    @Override
    public ObserverResults notify(Document doc) {

        Document allEvents = shadowAccessProvider.get().get(EVENTS_RESOURCE);

        Element prefixes = JDOMUtil.selectElement(doc, "/request/prefixes");

        Events events = eventsProvider.get();

        Document schema = schemaProvider.get().getSchema();

        List<Element> propertyChangedEvents = JDOMUtil.selectElements(allEvents, EventsConstants.PROPERTY_CHANGED_XPATH);

        /*
         * Walk all the documents with events in them and test for propertyChanged =
         * longPropName;
         */
        for (Element propEvent : propertyChangedEvents) {
            // The entry's text is the property to watch, in the form classOrMixin/prop; without
            // prefixes that text is used directly as the XPath relative to each object.
            String longPropName = propEvent.getTextTrim();
            String action = propEvent.getAttributeValue(EventsConstants.PROPERTY_CHANGED_ACTION);
            /*
             * A null or empty action means any change to this property will trigger. If
             * action is present, then we must test inside for the 'append' or 'remove'
             * attributes.
             */

            boolean overwriteValue = action == null || action.isEmpty();

            /*
             * Name of the event
             */
            String eventName = JDOMUtil.ref(propEvent, "../name", "");

            List<Element> objects = JDOMUtil.selectElements(doc, EventsConstants.OBJECT_XPATH);

            /*
             * Walk all the objects that had properties changed
             */
            for (Element obj : objects) {
                // Selects this object's property elements, matched by the plain path or, when
                // prefixes exist, by the prefix-aware XPath from getPropertyXPath.
                List<Element> changed = JDOMUtil.selectElements(obj, getPropertyXPath(prefixes, longPropName));

                for (Element c : changed) {

                    /*
                     * The property has been added/modified. Check for a predicate against a
                     * property name of append='true'|'false' or remove='true'|'false'
                     */

                    if (correctAction(c, action)) {

                        if (overwriteValue) {
                            events.triggerEvent(eventName, makeEventDoc(obj, prefixes, null));
                        }
                        else {
                            /*
                             * Section off the class or mixin name from a longPropName. <mixin-name>/<prop>
                             * Note: if prefixes != null, ns:mixin-name/ns:prop
                             */
                            int slashIndex = longPropName.indexOf("/");
                            // Splits at the first slash: 'm/owner' gives classOrMixin 'm' and
                            // propertyName 'owner'.
                            String classOrMixin = longPropName.substring(0, slashIndex);
                            String propertyName = longPropName.substring(slashIndex + 1);

                            /*
                             * Find the type definition for classOrMixin/propertyName
                             */
                            String dstype = JDOMUtil.ref(schema, String.format(TYPE_FORMAT_XPATH, classOrMixin, propertyName), "");
                            // The changed element's trimmed text becomes the associated object's
                            // handle only when the schema types the property as 'reference'. Any
                            // other or missing type gives null, so no associatedObject element is
                            // written.
                            events.triggerEvent(eventName, makeEventDoc(obj, prefixes, "reference".equals(dstype) ? c.getTextTrim() : null));
                        }
                    }
                    // This break runs whether or not correctAction passed. With no action, only
                    // the first selected element of each object is ever tested, and at most one
                    // event per object and entry is fired.
                    if (overwriteValue) {

                        /*
                         * Since we have a trigger for all conditions and we have overwritten a
                         * property, do not process further conditional checks for this property
                         */
                        break;
                    }
                }
            }
        }

        /*
         * Handle mixinDisabled
         */
        List<Element> mixinsDisabledEvents = JDOMUtil.selectElements(allEvents, EventsConstants.MIXIN_DISABLED_XPATH);

        for (Element disabledEvent : mixinsDisabledEvents) {
            // The entry's text names the mixin; the sibling name element of the same event
            // supplies the event name.
            String mixinName = disabledEvent.getTextTrim();

            /*
             * Name of the event
             */
            String eventName = JDOMUtil.ref(disabledEvent, "../name", "");

            // Without prefixes, mixin 'm' gives /request/objects/object/m[@enabled='false']; each
            // match is a disabled mixin element under some object.
            List<Element> disabled = JDOMUtil.selectElements(doc, getMixinDisabledXPath(prefixes, mixinName));

            for (Element d : disabled) {
                // The parent of the disabled mixin element is the object it belongs to, and that
                // object becomes the triggered object.
                Element objElement = JDOMUtil.selectElement(d, "..");

                events.triggerEvent(eventName, makeEventDoc(objElement, prefixes, null));
            }
        }

        return new ObserverResults(ObserverResults.NotificationReturn.COMPLETED);
    }

    @Override
    public String getXPathFilter() {
        // An XPath expression that is always true, so the filter excludes no request.
        return "true()";
    }

    private String getMixinDisabledXPath(Element prefixes, String mixinName) {

        // With prefixes, the mixin name fills both placeholders, so an element matches either by
        // the prefix name registered for 'mixin/' or by its plain name.
        return prefixes == null ? String.format(EventsConstants.MIXIN_XPATH, mixinName) : String.format(EventsConstants.MIXIN_PREFIXES_XPATH, mixinName,
                mixinName);
    }

    /**
     * Decides whether a changed element counts for the entry's action. With no action it is true
     * only when the element has neither an append nor a remove attribute. For ADD it is true only
     * when append parses as true (case-insensitive), so a missing append gives false; REMOVE
     * applies the same test to remove. Any other action is always true. For example, action 'add'
     * with append='TRUE' gives true, and with append='yes' gives false.
     */
    private boolean correctAction(Element c, String action) {
        String appendAttribute = JDOMUtil.ref(c, "@append", null);
        String removeAttribute = JDOMUtil.ref(c, "@remove", null);

        if (action == null || action.isEmpty()) {

            /*
             * If append and remove are not present, then return true, else false
             */
            return appendAttribute == null && removeAttribute == null;
        }
        else
            if (EventsConstants.ADD.equals(action)) {

                /*
                 * return the boolean value of append
                 */
                return Boolean.parseBoolean(c.getAttributeValue("append"));
            }
            else
                if (EventsConstants.REMOVE.equals(action)) {

                    /*
                     * return the boolean value of remove
                     */
                    return Boolean.parseBoolean(c.getAttributeValue("remove"));
                }

        /*
         * Any other action
         */
        return true;
    }

    private Document makeEventDoc(Element objElement, Element prefixes, String associatedObject) {

        Element root = new Element(EventConstants.EVENT);
        root.setAttribute(EventConstants.VERSION, "1.0");

        String handle = JDOMUtil.ref(objElement, "@handle", null);

        /*
         * <triggeredObject handle='x'>
         */
        Element triggeredObject = new Element(EventConstants.TRIGGERED_OBJECT).setAttribute("handle", handle);

        root.addContent(triggeredObject);

        /*
         * <associatedObject handle='x'/>
         */
        if (associatedObject != null) {
            Element associated = new Element(EventConstants.ASSOCIATED_OBJECT).setAttribute("handle", associatedObject);
            root.addContent(associated);
        }

        Element requestObjects = new Element(EventConstants.OBJECTS);

        if (prefixes != null) {
            // The prefixes and the object are cloned because a JDOM element can have only one
            // parent, and the originals stay in the request document.
            requestObjects.addContent((Element) prefixes.clone());
        }

        Element data = new Element(EventConstants.DATA).addContent(new Element(EventConstants.REQUEST).addContent(requestObjects));

        // requestObjects is already attached under data, so adding the object afterwards still
        // places it inside the data/request/objects subtree.
        requestObjects.addContent((Element) objElement.clone());

        root.addContent(data);

        Document eventDoc = new Document(root);

        return eventDoc;
    }

    private String getPropertyXPath(Element prefixes, String longPropName) {
        if (prefixes == null) {

            /*
             * The prop without prefix, hence longPropName==prop
             */
            return longPropName;
        }

        String[] classProp = longPropName.split("/");

        return getPropertyXPath(prefixes, classProp[0], classProp[1]);
    }

    private String getPropertyXPath(Element prefixes, String classOrMixin, String propName) {
        if (prefixes == null) {
            return classOrMixin + "/" + propName;
        }

        return String.format(EventsConstants.PROPERTY_PREFIXES_XPATH, classOrMixin, classOrMixin, propName);
    }
}
