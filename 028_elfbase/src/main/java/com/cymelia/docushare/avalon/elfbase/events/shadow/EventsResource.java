/*
 * Exposes the system events as XML at /elf/events/system under the /shadow base route. A GET
 * delegates to the shared doGet, which collects the managers from here, builds their event
 * elements and sorts them by label with the injected EventsComparator.
 */
package com.cymelia.docushare.avalon.elfbase.events.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.application.config.ConfigMaster;
import com.cymelia.docushare.shadow.events.SystemEvents;
import com.cymelia.docushare.shadow.events.SystemEventsManager;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import org.jdom.Element;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow")
@Path("/elf/events/system")
@Documentation("documentation.xml")
public class EventsResource extends BaseEventsResource {
    private final ConfigMaster configMaster;
    private final EventsComparator eventsComparator;
    private final Set<SystemEvents> systemEvents;

    @Inject
    public EventsResource(ConfigMaster configMaster, Set<SystemEvents> systemEvents, EventsComparator eventsComparator) {
        this.configMaster = configMaster;
        this.eventsComparator = eventsComparator;
        this.systemEvents = systemEvents;
    }

    /**
     * Handles the GET verb
     *
     * @return representation of SystemEvents
     * @throws ResourceException if the representation could not be returned
     */
    @Get("xml")
    public Representation represent() throws ResourceException {
        return doGet();
    }

    @Override
    protected Collection<SystemEvents> getManagers() {
        // Managers come from two sources: those registered with ConfigMaster for
        // SystemEventsManager, and the injected SystemEvents set. A HashSet merges them and drops
        // any that are equal; its order does not matter because doGet sorts afterwards.
        Collection<SystemEvents> m = new HashSet<>();
        m.addAll(configMaster.getManagers(SystemEventsManager.class));
        m.addAll(systemEvents);
        return m;
    }

    @Override
    protected Comparator<Element> getComparator() {
        // The same comparator instance is returned on every call.
        return eventsComparator;
    }

}
