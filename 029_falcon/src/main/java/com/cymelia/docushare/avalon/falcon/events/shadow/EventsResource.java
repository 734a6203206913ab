/*
 * Serves the merged list of user events as XML under the shadow route. GET is delegated to the
 * base resource's doGet, and this class supplies only two things: which event sources to include
 * and the comparator used to order the resulting elements.
 */
package com.cymelia.docushare.avalon.falcon.events.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.avalon.elfbase.events.shadow.BaseEventsResource;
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

@BaseRoute("/shadow")
@Path("/falcon/events")
@Documentation(value = "documentation.xml")
public class EventsResource extends BaseEventsResource {

	private final ConfigMaster configMaster;
	private final EventsComparator eventsComparator;
	private final Set<UserEvents> userEvents;

	@Inject
	public EventsResource(final ConfigMaster configMaster, Set<UserEvents> userEvents,
			EventsComparator eventsComparator) {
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
		// Combines the UserEventsManager instances registered with ConfigMaster and the injected
		// UserEvents set; the HashSet drops an instance found in both sources, judged by its
		// equals and hashCode.
		Collection<UserEvents> m = new HashSet<UserEvents>();
		m.addAll(configMaster.getManagers(UserEventsManager.class));
		m.addAll(userEvents);
		return m;
	}

	@Override
	protected Comparator<Element> getComparator() {
		// Hands the base class the label-based, locale-aware EventsComparator for ordering event
		// elements.
		return eventsComparator;
	}
}
