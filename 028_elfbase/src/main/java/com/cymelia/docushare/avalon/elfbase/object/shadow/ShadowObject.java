/*
 * Handles GET and DELETE on the elf view of one object addressed by its handle. GET returns the
 * object's search result as XML. DELETE refuses members of the consumers governance group and
 * objects of the User class, then reads the class's directExpungeEligible capability from the
 * schema. Eligible objects are expunged at once inside an ELF transaction after every
 * BeforeExpungeObserver has agreed; others receive the ExpungePending mixin through a properties
 * POST, and each path raises its own event.
 */
package com.cymelia.docushare.avalon.elfbase.object.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.avalon.elfbase.governanceGroups.shadow.GovernanceGroupConstants;
import com.cymelia.docushare.pipeline.restlet.Stuple;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.error.WebUserException;
import com.cymelia.docushare.shadow.features.BeforeExpungeObserver;
import com.cymelia.docushare.shadow.features.EventConstants;
import com.cymelia.docushare.shadow.features.Events;
import com.cymelia.docushare.shadow.features.ObjectOperations;
import com.cymelia.docushare.shadow.features.ObserverResults;
import com.cymelia.docushare.shadow.features.elf.ElfSession;
import com.cymelia.docushare.shadow.features.elf.WithTransaction;
import com.cymelia.docushare.shadow.object.BaseObjectResource;
import com.cymelia.docushare.shadow.platform.UserAccess;
import com.cymelia.docushare.shadow.resource.ResourceAccess;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.Collections;
import java.util.Set;

import org.apache.log4j.Logger;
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
 * Shadow for an object
 */
@BaseRoute(value = "/shadow/object")
@Path(value = "/{handle}/elf")
@Documentation(value = "documentation.xml")
public class ShadowObject extends BaseObjectResource{
	public static Logger logger = Logger.getLogger("com.cymelia.docushare.avalon");

	private final ShadowAccess shadowAccess;
	private final ResourceAccess resourceAccess;
	private final Events events;
	private final ElfSession elfSession;
	private final ObjectOperations objectOperations;
	private final UserAccess userAccess;
	/**
	 * Injected as a set; each member must report COMPLETED before a direct expunge proceeds.
	 */
	private final Set<BeforeExpungeObserver> beforeObservers;

	@Inject
	public ShadowObject(ElfSession elfSession,
						ShadowAccess shadowAccess, ResourceAccess resourceAccess,
						ObjectOperations objectOperations, Events events, UserAccess userAccess,
						Set<BeforeExpungeObserver> beforeObservers) {
		this.shadowAccess = shadowAccess;
		this.resourceAccess = resourceAccess;
		this.events = events;
		this.elfSession = elfSession;
		this.objectOperations = objectOperations;
		this.userAccess = userAccess;
		this.beforeObservers = beforeObservers;
	}

	@Get("xml")
	public Representation represent() throws ResourceException {
		// The usePrefixes query parameter defaults to true and is written into the search query
		// text.
		Boolean usePrefixes = getBooleanParameter("usePrefixes", Boolean.TRUE);
		Document searchResults =
				shadowAccess.get(String.format("/elf/search?query=/elf/object/%s/query;usePrefixes=%s",
						getHandle(), usePrefixes.toString()));
		return createJDOMRepresentation(MediaType.APPLICATION_XML, searchResults);
	}

	@Delete("xml")
	public Representation removeRepresentations() throws ResourceException {
		// Consumers get 403 with an empty body before any lookup is made.
		if (userAccess.governanceGroupMember(GovernanceGroupConstants.CONSUMERS)) {
			setStatus(Status.CLIENT_ERROR_FORBIDDEN);
			return new EmptyRepresentation();
		}

		// Store the handle so we can use it inside the transaction
		final String handle = getHandle();

		final Document schema = shadowAccess.get("/elf/schema/classes");
		final Document objDoc = shadowAccess.get(String.format("/elf/search?query=/elf/object/%s/query;usePrefixes=false", handle));
		// The class comes from the first objects block of the search, or null when nothing
		// matches.
		final String objClass = JDOMUtil.ref(objDoc, "/found/objects[1]/object/@class", null);

		if ("com.cymelia.xcm.elf.User".equals(objClass)) {
			// User objects are not removed here: status 403 and the empty representation at the
			// end.
			setStatus(Status.CLIENT_ERROR_FORBIDDEN);
		} else {
			// A missing capability element falls back to "false", so classes without the flag take
			// the pending path.
			final String directExpungeEligible = JDOMUtil.ref(schema,
					String.format("/classes/class[@name='%s']/capabilities/directExpungeEligible", objClass), "false");

			if (Boolean.parseBoolean(directExpungeEligible)) {
				// Observers run before the transaction and outside the try, so a refusal surfaces
				// as a WebUserException with the observer's message rather than a wrapped system
				// error, and nothing is expunged.
				for (BeforeExpungeObserver o : beforeObservers) {

					final ObserverResults results = o.notify(handle);
					if (results.getReturnCode() != ObserverResults.NotificationReturn.COMPLETED) {
						logger.info("BeforeExpungeObserver: " + results.getErrorMessage());
						throw new WebUserException(results.getErrorMessage());
					}

				}

				try {
					new WithTransaction() {
						@Override
						public Object body() throws Exception {
							// The expunged event is raised inside the same transaction, before
							// directExpunge is called.
							triggerEvent(handle, "com.cymelia.dsbu.events.elf.objectExpunged");
							objectOperations.directExpunge(Collections.singletonList(handle));
							return null;
						}
					}.execute(elfSession);
				} catch (Exception e) {
					// Any failure in the transaction, from the event or the expunge, is wrapped as
					// a WebSystemException.
					throw new WebSystemException(e);
				}
			} else if (JDOMUtil.selectElement(objDoc, "/found/objects[1]/object/com.cymelia.xcm.elf.ExpungePending") == null) {
				// Reached only when the object lacks ExpungePending; an object already carrying it
				// falls through to 204 with no request sent.
				try {
					Stuple expungeStuple = (Stuple) new WithTransaction() {
						@Override
						public Object body() throws Exception {
							Element requestRoot = new Element("request");
							Element requestObjects = new Element("objects");
							requestRoot.addContent(requestObjects);
							Element requestObject = new Element("object").setAttribute("handle", handle);
							requestObjects.addContent(requestObject);
							Element expungePendingMixin = new Element("com.cymelia.xcm.elf.ExpungePending");
							requestObject.addContent(expungePendingMixin);
							Document requestDoc = new Document(requestRoot);
							// Posts a request that adds the ExpungePending mixin to this one
							// object: request, objects, object with the handle, and an empty
							// ExpungePending child.
							Stuple response = resourceAccess.postStuple("/elf/properties", requestDoc);
							if (!response.status.isError()) {
								// The expungeInitiated event fires only when the properties POST
								// did not fail.
								triggerEvent(handle, "com.cymelia.dsbu.events.elf.expungeInitiated");
							}
							return response;
						}
					}.execute(elfSession);
					// An error from the POST is passed on with its own status and representation.
					if (expungeStuple.status.isError()) {
						setStatus(expungeStuple.status);
						return expungeStuple.representation;
					}
				} catch (Exception e) {
					throw new WebSystemException(e);
				}
			}
			// Reached after a direct expunge, a new pending mark, or for an object that was
			// already pending.
			setStatus(Status.SUCCESS_NO_CONTENT);
		}
		return new EmptyRepresentation();
	}

	/**
	 * Builds a version 1.0 event document with one triggered-object element for the handle and
	 * hands it to events under the given name.
	 */
	private void triggerEvent(String handle, String eventName) {
		Element root = new Element(EventConstants.EVENT);
		root.setAttribute(EventConstants.VERSION, "1.0");
		Element triggeredObject = new Element(EventConstants.TRIGGERED_OBJECT).setAttribute("handle", handle);
		root.addContent(triggeredObject);
		events.triggerEvent(eventName, new Document(root));
	}
}
