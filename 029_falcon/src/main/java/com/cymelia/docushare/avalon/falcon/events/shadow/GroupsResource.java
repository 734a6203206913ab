/*
 * Builds an XML listing of every configured event group on GET. Each EventsGroupManager obtained
 * from ConfigMaster becomes a group element holding its name, label, priority and one class
 * element per class name. The elements are collected in a list and sorted with GroupsComparator.
 * Only then are they attached under an eventGroups root, which is wrapped in a new document and
 * returned as application/xml.
 */
package com.cymelia.docushare.avalon.falcon.events.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.application.config.ConfigMaster;
import com.cymelia.docushare.shadow.resource.ShadowResource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow")
@Path("/falcon/events/groups")
@Documentation(value = "documentation.xml")
public class GroupsResource extends ShadowResource {

	private final ConfigMaster configMaster;
	private final GroupsComparator groupsComparator;
	private final static String EVENT_GROUPS = "eventGroups";
	private static final String NAME = "name";
	private static final String LABEL = "label";
	private static final String PRIORITY = "priority";
	private static final String CLASS = "class";
	private static final String GROUP = "group";

	@Inject
	public GroupsResource(ConfigMaster configMaster, GroupsComparator groupsComparator) {
		this.configMaster = configMaster;
		this.groupsComparator = groupsComparator;
	}

	@Get("xml")
	public Representation represent() throws ResourceException {
		Element root = new Element(EVENT_GROUPS);
		Collection<EventsGroupManager> mgrs = configMaster
				.getManagers(EventsGroupManager.class);
		List<Element> groups = new ArrayList<Element>();
		for (EventsGroupManager m : mgrs) {
			Element group = new Element(GROUP);
			group.addContent(new Element(NAME).addContent(m.getName()));
			group.addContent(new Element(LABEL).addContent(m.getLabel()));
			// Priority is written as a decimal string, and GroupsComparator parses it back with
			// Integer.parseInt.
			group.addContent(new Element(PRIORITY).addContent(String.valueOf(m
					.getGroupPriority())));
			Set<String> classes = m.getClasses();
			// Class elements follow the set's iteration order, so their order within a group is
			// not fixed.
			for (String c : classes) {
				group.addContent(new Element(CLASS).addContent(c));
			}
			groups.add(group);
		}
		// The list is sorted while the elements are still detached, so root receives them in
		// ascending priority order, with ties ordered by label.
		Collections.sort(groups, groupsComparator);
		for (Element g : groups) {
			root.addContent(g);
		}
		return createJDOMRepresentation(MediaType.APPLICATION_XML,
				new Document().addContent(root));
	}

}
