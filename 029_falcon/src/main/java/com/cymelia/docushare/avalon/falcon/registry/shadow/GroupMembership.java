/*
 * Serves an XML list of the groups the logged-in user belongs to, either all of them or only those
 * named in an optional comma-separated groupList path segment. A request for any handle other than
 * the current user's is refused. The answer is a groups root element with one group element per
 * match, carrying the group handle.
 */
package com.cymelia.docushare.avalon.falcon.registry.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.ShadowConstants;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.annotations.Paths;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.features.Groups;
import com.cymelia.docushare.shadow.features.elf.UserHandleProvider;
import com.cymelia.docushare.shadow.object.BaseObjectResource;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

/**
 * This class is used to fetch a list of groups to which the current user belongs.
 *
 */
@BaseRoute("/shadow/object")
@Paths(paths = {
	@Path(value = "/{handle}/falcon/groups"),
	@Path(value = "/{handle}/falcon/groups/{groupList}")
})
@Documentation(value = "documentation.xml")
public class GroupMembership extends BaseObjectResource {

	private final UserHandleProvider userHandleProvider;
	private final Groups groups;

	@Inject
	GroupMembership(Groups groups, UserHandleProvider userHandleProvider) {
		this.groups = groups;
		this.userHandleProvider = userHandleProvider;
	}

	@Get("xml")
	public Representation represent() throws ResourceException {
		String thisHandle = this.getHandle();
		String userHandle = userHandleProvider.get();
		// The handle in the path must equal the current user's handle; otherwise a
		// WebSystemException is thrown and nothing is returned.
		if (!thisHandle.equals(userHandle)) {
			throw new WebSystemException("Group membership is only implemented for currently logged in user");
		}

		List<String> membership = groups.groupMembership();
		String groupList = (String) getRequest().getAttributes().get("groupList");
		if (groupList == null) {
			membership = groups.groupMembership();
		} else {
			membership = new ArrayList<>();
			List<String> allGroups = groups.groupMembership();
			// The separator takes a comma plus any following whitespace, and trim removes leading
			// space. For example, groupList "a, b,,c" with membership [a, c] splits to [a, b, "",
			// c]: the empty entry is skipped, b is dropped, and the result is [a, c] in request
			// order. A name repeated in groupList is added once per repeat.
			String[] checkGroups = groupList.split(",\\s*");
			for (int i = 0; i < checkGroups.length; i++) {
				String currGroup = checkGroups[i].trim();
				if (!currGroup.isEmpty() && allGroups.contains(currGroup))
					membership.add(currGroup);
			}
		}

		// Without a filter the elements follow the order of groupMembership(); with a filter they
		// follow the order of groupList.
		Element root = new Element("groups");
		for (String currGroup : membership) {
			Element g = new Element("group").setAttribute(ShadowConstants.HANDLE, currGroup);
			root.addContent(g);
		}
		return createJDOMRepresentation(MediaType.APPLICATION_XML, new Document().addContent(root));
	}
}
