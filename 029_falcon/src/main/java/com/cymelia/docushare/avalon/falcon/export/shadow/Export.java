/*
 * Handles an XML POST that exports the object named by the {handle} path segment to a configured
 * export location. The posted document's root text names the location. The site export preferences
 * are fetched through ShadowAccess and checked for a target of that name. They are then stored
 * into ExportRepositoryConfig before ExportRepositoryChooser picks the repository. The export
 * result supplies both the response status and body, and an audit event carrying the posted XML is
 * raised once the export returns.
 */
package com.cymelia.docushare.avalon.falcon.export.shadow;

import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.cymelia.docushare.avalon.falcon.export.config.ExportRepositoryConfig;
import com.cymelia.docushare.avalon.falcon.export.repository.ExportRepository;
import com.cymelia.docushare.avalon.falcon.export.repository.ExportRepositoryChooser;
import com.cymelia.docushare.avalon.falcon.export.util.ExportResult;
import com.cymelia.docushare.avalon.falcon.export.util.ExportUtil;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.error.WebUserException;
import com.cymelia.docushare.shadow.features.EventConstants;
import com.cymelia.docushare.shadow.features.Events;
import com.cymelia.docushare.shadow.object.BaseObjectResource;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.EmptyRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Post;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow/object")
@Path("/{handle}/falcon/export")
@Documentation("ExportDocumentation.xml")
public class Export extends BaseObjectResource {

	private final ShadowAccess shadowAccess;
	private final ExportRepositoryConfig exportRepositoryConfig;
	/**
	 * Site-level export preferences, fetched anew on every POST so the name check and the export
	 * both see the configuration current at request time.
	 */
	private final String EXPORT_CONFIG_URL = "/elf/preferences/falcon.export/locations/site";
	/**
	 * Selects the exportConfigTarget whose name child matches the %s value. doPost fills %s with
	 * ExportUtil.concatQuotesForXpath(repositoryName), not the raw name. No match means the
	 * location is not configured and the request is rejected with 400.
	 */
	private final String XPATH_EXPORT_TARGET = "preferences/exportConfigTargets/exportConfigTarget[name=%s]";
	private static final String EVENT_NAME = "com.cymelia.dsbu.events.falcon.export";
	private final Events events;

	private static final Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");

	/**
	 * Field-injected, so Guice sets it only after the constructor returns; it cannot be used from
	 * the constructor.
	 */
	@Inject
	private ExportRepositoryChooser exportRepositoryChooser;

	@Inject
	public Export(final ShadowAccess shadowAccess, final ExportRepositoryConfig exportRepositoryConfig,
			final Events events) {
		this.shadowAccess = shadowAccess;
		this.exportRepositoryConfig = exportRepositoryConfig;
		this.events = events;

	}

	/**
	 * Results with content are sent as application/xml. A result whose getContentSize() is 0, that
	 * is, one with no root at all, becomes an empty body instead.
	 */
	@Post("xml")
	public Representation acceptRepresentation(Representation entity) throws ResourceException {
		Document document = getValidatedEntityAsDocument(entity);
		Document postResult = doPost(document);

		if (postResult.getContentSize() > 0) {
			return createJDOMRepresentation(MediaType.APPLICATION_XML, postResult);
		} else {
			return new EmptyRepresentation();
		}
	}

	private Document doPost(Document document) {
		logger.debug("Export.doPost: start");
		logger.debug("Export.doPost: received document --> " + JDOMUtil.jdomToString(document));

		String objectHandle = getHandle();
		// The location name is the text of the posted root element, which has to be
		// exportLocation.
		String repositoryName = JDOMUtil.selectElement(document, "/exportLocation").getText();

		if (objectHandle != null && repositoryName != null) {
			logger.debug("Export.doPost: start to export object Handle --> " + objectHandle + ", repositoryName --> "
					+ repositoryName);

			final Document exportConfigDocument = this.shadowAccess.get(EXPORT_CONFIG_URL);
			// check if worker config offers a export location with this name
			if (JDOMUtil.selectElement(exportConfigDocument,
					String.format(this.XPATH_EXPORT_TARGET, ExportUtil.concatQuotesForXpath(repositoryName))) == null) {
				// A location absent from the site preferences gives a 400 naming the location.
				// This happens before any config is stored or any repository is chosen.
				throw new WebUserException("falcon/export", "messages.xml", "error_no_configuration",
						ImmutableMap.of("repositoryName", repositoryName), Status.CLIENT_ERROR_BAD_REQUEST);
			}

			// Stored before the repository is chosen and the export is run, so both steps happen
			// with this request's configuration in place.
			exportRepositoryConfig.setConfig(exportConfigDocument);

			logger.debug("Export.doPost: updating beans complete");

			final ExportRepository exportRepository = exportRepositoryChooser.getExportRepository(repositoryName);
			final ExportResult exportResult = exportRepository.export(objectHandle);

			logger.debug("Export.doPost: exportResult " + exportResult);
			logger.debug("Export.doPost: response " + JDOMUtil.jdomToString(exportResult.getResponseDoc()));

			// Raised only once the export call returns, whatever status it reports; an exception
			// earlier skips the event. The event carries the posted document, not the export
			// result.
			this.triggerEvent(document);

			// The numeric status from the export result replaces the resource's default status, so
			// the client sees the repository's outcome code with its response document.
			getResponse().setStatus(new Status(exportResult.getStatus()));
			return exportResult.getResponseDoc();
		}

		logger.debug("Export.doPost: Either object handle was null or repository name was null. objectHandle --> "
				+ objectHandle + ", repositoryName --> " + repositoryName);

		throw new WebUserException("falcon/export", "messages.xml", "error_repositoryName_or_objectHandle_null",
				ImmutableMap.of("repositoryName", repositoryName, "objectHandle", objectHandle),
				Status.CLIENT_ERROR_BAD_REQUEST);
	}

	
	/**
	 * This function triggers an event
	 * 
	 * @param document
	 */
	public void triggerEvent(final Document document) {
		// Event layout: an EVENT root at version 1.0, then a TRIGGERED_OBJECT child holding this
		// resource's handle, then a DATA child wrapping the posted XML.
		Element eventDocRoot = new Element(EventConstants.EVENT);
		eventDocRoot.setAttribute(EventConstants.VERSION, "1.0");

		final Element triggeredObject = new Element(EventConstants.TRIGGERED_OBJECT)
				.setAttribute("handle", this.getHandle());
		eventDocRoot.addContent(triggeredObject);

		final Element dataElement = new Element(EventConstants.DATA);
		// A JDOM element can have only one parent, and the posted root is still attached to its
		// document, so a clone is added instead.
		dataElement.addContent((Element) document.getRootElement().clone());
		eventDocRoot.addContent(dataElement);

		final String eventDocStr = JDOMUtil.jdomToString(eventDocRoot);
		logger.debug("Event Name: " + EVENT_NAME);
		logger.debug("Triggering Audit Event, event doc: " + eventDocStr);
		this.events.triggerEvent(EVENT_NAME, new Document(eventDocRoot));
	}
	
}
