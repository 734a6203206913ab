/*
 * Handles GET and DELETE on the elf view of several objects whose handles arrive in one path
 * segment. GET returns the combined search result as XML. DELETE refuses consumers and any batch
 * containing a User object, then sorts each handle by its class's directExpungeEligible capability
 * into direct expunge or ExpungePending marking, dropping handles already pending. One ELF
 * transaction deletes the direct ones one at a time, posts a single properties request marking the
 * rest, and raises one expungeInitiated event listing the marked handles.
 */
package com.cymelia.docushare.avalon.elfbase.object.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.avalon.elfbase.governanceGroups.shadow.GovernanceGroupConstants;
import com.cymelia.docushare.pipeline.restlet.Stuple;
import com.cymelia.docushare.shadow.ShadowConstants;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.features.EventConstants;
import com.cymelia.docushare.shadow.features.Events;
import com.cymelia.docushare.shadow.features.elf.ElfSession;
import com.cymelia.docushare.shadow.features.elf.WithTransaction;
import com.cymelia.docushare.shadow.platform.UserAccess;
import com.cymelia.docushare.shadow.resource.ResourceAccess;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.EmptyRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Delete;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

/**
 * Shadow for a set of objects
 */
@BaseRoute(value = "/shadow/objects")
@Path(value = "/{handles}/elf")
@Documentation(value = "documentation.xml")
public class ShadowObjects extends ShadowResource{

	private final ShadowAccess shadowAccess;
	private final ResourceAccess resourceAccess;
	private final ElfSession elfSession;
	private final UserAccess userAccess;
	private final Events events;

	@Inject
	public ShadowObjects(ElfSession elfSession, ShadowAccess shadowAccess,
						 ResourceAccess resourceAccess, UserAccess userAccess, Events events) {
		this.resourceAccess = resourceAccess;
		this.elfSession = elfSession;
		this.shadowAccess = shadowAccess;
		this.userAccess = userAccess;
		this.events = events;
	}

	@Get("xml")
	public Representation represent() throws ResourceException {
		// The raw handles string from the path, passed unchanged into the search query.
		final String handles = (String) getRequest().getAttributes().get(ShadowConstants.HANDLES);

		Boolean usePrefixes = getBooleanParameter("usePrefixes",Boolean.TRUE);
		Document searchResults =
				shadowAccess.get(String.format("/elf/search?query=/objects/%s/elf/query;usePrefixes=%s",
						handles,usePrefixes));
		return createJDOMRepresentation(MediaType.APPLICATION_XML, searchResults);
	}

	@Delete("xml")
	public Representation removeRepresentations() throws ResourceException {
		if (userAccess.governanceGroupMember(GovernanceGroupConstants.CONSUMERS)) {
			setStatus(Status.CLIENT_ERROR_FORBIDDEN);
			return new EmptyRepresentation();
		}

		final String handles = (String) getRequest().getAttributes().get(ShadowConstants.HANDLES);

		Document objsDoc = shadowAccess.get(String.format("/elf/search?query=/objects/%s/elf/query;usePrefixes=false", handles));
		// A single User object anywhere in the result blocks the whole request with 403; no handle
		// is processed.
		List<Element> userObjs = JDOMUtil.selectElements(objsDoc, "/found/objects[1]/object[@class='com.cymelia.xcm.elf.User']");
		if (userObjs != null && !userObjs.isEmpty()) {
			setStatus(Status.CLIENT_ERROR_FORBIDDEN);
		} else {
			Document schema = shadowAccess.get("/elf/schema/classes");
			// Splits on runs of whitespace or commas, so "a, b  c" gives a, b and c; a leading
			// separator yields an empty first element, skipped below.
			String[] split = handles.split("[\\s,]+");
			List<String> handlesList = Arrays.asList(split);
			final List<String> directExpunge = new ArrayList<String>();
			final List<String> needsWalker = new ArrayList<String>();
			String directExpungeEligible;
			for (String handle : handlesList) {
				if (handle.isEmpty()) {
					continue;
				}
				// When the handle is absent from the search result ref returns null, and
				// String.format writes it as null into the schema query.
				String objClass = JDOMUtil.ref(objsDoc,
						String.format("/found/objects/object[@handle=%s]/@class", xpathLiteral(handle)), null);
				// Without a matching capability the default "false" sends the handle toward the
				// pending path.
				directExpungeEligible = JDOMUtil.ref(schema,
						String.format("/classes/class[@name='%s']/capabilities/directExpungeEligible", objClass),
						"false");
				if (Boolean.parseBoolean(directExpungeEligible)) {
					directExpunge.add(handle);
				} else if (JDOMUtil.selectElement(objsDoc, String.format("/found/objects/object[@handle=%s]/com.cymelia.xcm.elf.ExpungePending", xpathLiteral(handle))) == null) {
					// Handles already carrying ExpungePending land in neither list and are left
					// alone.
					needsWalker.add(handle);
				}
			}
			try {
				// The body returns the first error representation it meets, or null when every
				// step succeeded.
				Representation expungeResponse = (Representation) new WithTransaction() {
					@Override
					public Object body() throws Exception {
						for(String handle : directExpunge) {
							// Each direct handle goes through a DELETE on the single-object elf
							// resource; the first error ends the body, skipping later handles, the
							// marking POST and the event.
							Stuple response = resourceAccess.deleteStuple(String.format("/object/%s/elf", handle));
							if (response.status.isError()) {
								return response.representation;
							}
						}
						if (!needsWalker.isEmpty()) {
							Element requestRoot = new Element("request");
							Element requestObjects = new Element("objects");
							requestRoot.addContent(requestObjects);
							for (String handle : needsWalker) {
								Element requestObject = new Element("object").setAttribute("handle", handle);
								requestObjects.addContent(requestObject);
								Element expungePendingMixin = new Element("com.cymelia.xcm.elf.ExpungePending");
								requestObject.addContent(expungePendingMixin);
							}
							// One POST marks all pending handles together, each object element
							// holding an ExpungePending child.
							Stuple response = resourceAccess.postStuple("/elf/properties", new Document(requestRoot));
							if (response.status.isError()) {
								return response.representation;
							}
						}
						// Only marked handles appear in the event; directly expunged ones are not
						// listed in it.
						triggerEvent(needsWalker, "com.cymelia.dsbu.events.elf.expungeInitiated");
						return null;
					}
				}.execute(elfSession);
				if (expungeResponse != null) {
					// A returned error representation is always sent with 500, whatever status the
					// failing call itself had.
					setStatus(Status.SERVER_ERROR_INTERNAL);
					return expungeResponse;
				}
			} catch (Exception e) {
				throw new WebSystemException(e);
			}
			// Also reached when both lists are empty, for example when every handle was already
			// pending.
			setStatus(Status.SUCCESS_NO_CONTENT);
		}
		return new EmptyRepresentation();
	}

	/**
	 * Same quoting as in PropertyRNCSchemaResource; a plain handle such as h1 becomes 'h1'.
	 */
	private static String xpathLiteral(String value) {
		String text = String.valueOf(value);
		if (text.indexOf('\'') < 0) {
			return "'" + text + "'";
		}
		if (text.indexOf('"') < 0) {
			return "\"" + text + "\"";
		}
		StringBuilder sb = new StringBuilder("concat(");
		String[] parts = text.split("'", -1);
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				sb.append(", \"'\", ");
			}
			sb.append('\'').append(parts[i]).append('\'');
		}
		return sb.append(')').toString();
	}

	/**
	 * An empty list raises nothing; otherwise one version 1.0 event document holds a
	 * triggered-object element per handle, in list order.
	 */
	private void triggerEvent(List<String> handles, String eventName) {
		if (handles.isEmpty()) {
			return;
		}
		Element root = new Element(EventConstants.EVENT);
		root.setAttribute(EventConstants.VERSION, "1.0");
		for (String handle : handles) {
			Element triggeredObject = new Element(EventConstants.TRIGGERED_OBJECT).setAttribute("handle", handle);
			root.addContent(triggeredObject);
		}
		events.triggerEvent(eventName, new Document(root));
	}

}
