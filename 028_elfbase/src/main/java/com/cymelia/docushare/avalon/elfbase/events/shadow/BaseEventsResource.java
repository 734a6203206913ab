/*
 * Serves a GET as one XML document listing events. A subclass supplies the event managers and a
 * comparator. doGet asks each manager to build its event element, drops any that return null,
 * sorts the rest and places them in that order under an events root.
 */
package com.cymelia.docushare.avalon.elfbase.events.shadow;

import com.cymelia.docushare.shadow.events.Events;
import com.cymelia.docushare.shadow.resource.ShadowResource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.ResourceException;

public abstract class BaseEventsResource<T extends Events> extends ShadowResource {

    protected Representation doGet() throws ResourceException {

        Element root = new Element(EventsConstants.EVENTS);

        Collection<T> eventsMgrs = getManagers();

        // A null manager collection is not an error; the reply is then an empty events root.
        if (eventsMgrs != null) {
            List<Element> events = new ArrayList<>();

            for (T e : eventsMgrs) {
                Element eventElement = e.create();

                if (eventElement != null) {
                    events.add(eventElement);
                }
            }

            /*
             * Sort
             */
            Collections.sort(events, getComparator());

            // Elements are appended only after sorting, because the order of the addContent calls
            // is the order in the output.
            for (Element e : events) {
                root.addContent(e);
            }
        }

        return createJDOMRepresentation(MediaType.APPLICATION_XML, new Document().addContent(root));
    }

    protected abstract Collection<T> getManagers();

    protected abstract Comparator<Element> getComparator();
}
