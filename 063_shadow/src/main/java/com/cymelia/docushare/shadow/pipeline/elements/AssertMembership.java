/*
 * Assertion handler that requires the current user to belong to at least one listed group. The
 * candidate groups come from the element's own text, split on spaces, or, when a resource
 * attribute is set, from the /groups/group elements of that fetched resource. The fetch is
 * recorded in the cache status as a GET. Both paths compare against the same membership list from
 * Groups and throw WebSystemException when nothing matches.
 */
package com.cymelia.docushare.shadow.pipeline.elements;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.PipelineCacheStatus;
import com.cymelia.docushare.pipeline.PipelineOps;
import com.cymelia.docushare.pipeline.PipelineScoped;
import com.cymelia.docushare.pipeline.elements.AssertionHandler;
import com.cymelia.docushare.pipeline.resource.PipelineResourceAccess;
import com.cymelia.docushare.pipeline.restlet.CacheStatus;
import com.cymelia.docushare.pipeline.restlet.RepresentationConvert;
import com.cymelia.docushare.pipeline.restlet.Stuple;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.features.Groups;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.List;

import org.jdom.Element;
import org.restlet.data.Method;
import org.restlet.resource.ResourceException;

/**
 * Determine membership.
 */
@PipelineScoped
public class AssertMembership implements AssertionHandler {

	private final PipelineResourceAccess resourceAccess;
	private final CacheStatus cacheStatus;
	private final RepresentationConvert representationConvert;
	private final Groups groups;

	@Inject
	protected AssertMembership(PipelineResourceAccess resourceAccess, 
			PipelineCacheStatus cacheStatus, RepresentationConvert representationConvert,
			Groups groups) {
		this.resourceAccess = resourceAccess;
		this.cacheStatus = cacheStatus;
		this.representationConvert = representationConvert;
		this.groups = groups;
	}

	@Override
	public void handle(Element membershipElement, PipelineOps pipeline)
		throws ResourceException
	{
		String resource =
			membershipElement.getAttributeValue(
				com.cymelia.docushare.pipeline.elements.PipelineConstants.RESOURCE);
		List<String> membership = groups.groupMembership();
		// A missing or empty resource attribute selects the inline form, so the element's trimmed
		// text must name the groups.
		if (resource == null || resource.isEmpty()) {
			check(membershipElement.getTextTrim(), membership);
		}
		else {
			Stuple stuple = resourceAccess.getStuple(resource);
			// Recording the GET ties this response's cache status to the group resource it
			// depended on.
			cacheStatus.addRestCall(Method.GET, stuple);
			// This local list shadows the groups field; the field is only used above to read
			// membership.
			List<Element> groups = JDOMUtil.selectElements(
				representationConvert.toDocument(stuple.representation), "/groups/group");
			check(groups, membership, resource);
		}
	}

	private void check(String groups, List<String> membership) {
		// Returns at the first token found in membership: with the text "sales staff", a user in
		// staff passes. Consecutive spaces yield empty tokens, which are compared like any other
		// token.
		for (String group : groups.split(" ")) {
			if (" ".equals(group)) continue;
			if (membership.contains(group)) {
				return;
			}
		}
		// The message quotes the whole text, not a single group.
		throw new WebSystemException(String.format("Not a member of group %s", groups));
	}

	/**
	 * Compares each group element's trimmed text; an empty list of groups always throws.
	 */
	private void check(List<Element> groups, List<String> membership, String resource) {
		for (Element e : groups) {
			if (membership.contains(e.getTextTrim())) {
				return;
			}
		}
		throw new WebSystemException(String.format("Not a member of group from %s", resource));
	}
	
}
