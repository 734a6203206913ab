/*
 * Answers XML GET requests on the user events route by handing them to the doGet inherited from
 * BaseEventsResource. This class feeds that base through two overrides: getManagers supplies the
 * event sources, and getComparator supplies the injected EventsComparator that orders the
 * elements. The event sources come from two places: the managers ConfigMaster holds for
 * UserEventsManager, and the Set of UserEvents that Guice injects.
 */
package com.cymelia.docushare.avalon.elfbase.events.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.application.config.ConfigMaster;
import com.cymelia.docushare.shadow.events.UserEvents;
import com.cymelia.docushare.shadow.events.UserEventsManager;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import org.jdom.Element;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

@SuppressWarnings("UnusedDeclaration")
@BaseRoute("/shadow")
@Path("/elf/events/user")
@Documentation("documentation.xml")
public class UserEventsResource extends BaseEventsResource {

    private final ConfigMaster configMaster;

    private final EventsComparator eventsComparator;

    private final Set<UserEvents> userEvents;


    @Inject
    public UserEventsResource(ConfigMaster configMaster, Set<UserEvents> userEvents, EventsComparator eventsComparator) {
        this.configMaster = configMaster;
        this.eventsComparator = eventsComparator;
        this.userEvents = userEvents;
    }


    @Get("xml")
    public Representation represent() throws ResourceException {
        return doGet();
    }


    @Override
    protected Collection<UserEvents> getManagers() {
        // A fresh HashSet is built on each call, so merging both sources leaves the injected set
        // unchanged; a source present in both appears only once, as decided by its equals and
        // hashCode.
        Collection<UserEvents> managers = new HashSet<UserEvents>();
        managers.addAll(configMaster.getManagers(UserEventsManager.class));
        managers.addAll(userEvents);
        return managers;
    }


    @Override
    protected Comparator<Element> getComparator() {
        return eventsComparator;
    }
}
