/*
 * Reports and updates log levels and log-file rotation sizes at /shadow/elf/logging. GET reads
 * maxIndex and maxSize from the LoggingUtil singleton. It adds a web element for the web log and
 * one element per service known to kvServiceProcessor, each with its current level and, when
 * labels=true, a localized label. POST accepts the same shape: a child named after a known service
 * sets that service's level, and any other child sets the web log level. It then updates the
 * rotation sizes and returns 204 No Content.
 */
package com.cymelia.docushare.avalon.elfbase.logging.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.shadow.servlet.KVServiceProcessor;
import com.cymelia.docushare.shadow.servlet.LoggingUtil;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.List;
import java.util.Set;

import org.apache.log4j.Level;
import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.EmptyRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow")
@Path("/elf/logging")
@Documentation("documentation.xml")
public class LoggingResource extends ShadowResource {

	private final KVServiceProcessor kvServiceProcessor;
	private final ShadowAccess shadowAccess;

	private static final String webLog = "web"; //$NON-NLS-1$
	/**
	 * This resource is fetched through shadowAccess only when labels are requested, and it
	 * supplies the web log's label.
	 */
	private static final String webLogResourceUri = "/l10n/messages/falcon.logging.servicesLog/messages.xml?key=" + webLog; //$NON-NLS-1$

	@Inject
	public LoggingResource(final KVServiceProcessor kvServiceProcessor, final ShadowAccess shadowAccess) {
		this.kvServiceProcessor = kvServiceProcessor;
		this.shadowAccess = shadowAccess;
	}

	@Get("xml")
	@SuppressWarnings("unchecked")
	public Representation represent() throws ResourceException {
		// Process query string parameters
		String labels = getQueryParameter("labels", "false");
		// Get all services known to the service processor
		Set<String> services = kvServiceProcessor.listServices();
		Element root = new Element("logging");
		root.setAttribute("maxIndex", String.valueOf(LoggingUtil.getInstance().getMaxIndex()));
		root.setAttribute("maxSize", String.valueOf(LoggingUtil.getInstance().getMaxSize()));
		Element web = new Element(webLog).setAttribute("level", LoggingUtil.getInstance().getWebLogLevel().toString());
		// Only the exact string true enables labels; any other value, including the default false,
		// leaves them out.
		if (labels.equals("true")) {
			Element labelElement = new Element("label")
					.addContent(JDOMUtil.ref(shadowAccess.get(webLogResourceUri), "labels/web", "web"));
			web.addContent(labelElement);
		}
		root.addContent(web);
		// Element names are taken directly from service names, so each service name must be a
		// legal XML element name for JDOM to accept it.
		for (String service : services) {
			Element thisService = new Element(service)
					.setAttribute("level", kvServiceProcessor.getLogLevel(service).toString());
			if (labels.equals("true")) {
				Element labelElement = new Element("label").addContent(kvServiceProcessor.getServiceLabel(service));
				thisService.addContent(labelElement);
			}
			root.addContent(thisService);
		}
		return createJDOMRepresentation(MediaType.APPLICATION_XML, root);
	}

	@Post("xml")
	public Representation acceptRepresentation(final Representation entity) throws ResourceException {
		Document loggingDoc = getValidatedEntityAsDocument(entity);
		// get all services known to the service processor
		Set<String> services = kvServiceProcessor.listServices(); 
		// iterate over Elements in the logging document
		List<Element> logs = JDOMUtil.selectElements(loggingDoc, "/logging/*"); 
		for (Element e : logs) {
			// Get relative information for logger from Element
			String logName = e.getName();
			// log4j's Level.toLevel falls back to DEBUG when the level attribute is absent or not
			// recognised.
			Level newLevel = Level.toLevel(e.getAttributeValue("level"));
			if (services.contains(logName))
			{
				Level oldLevel = kvServiceProcessor.getLogLevel(logName);
				// A level is written only when it differs, so resubmitting the GET output leaves
				// the loggers untouched.
				if (!oldLevel.equals(newLevel)) {
					kvServiceProcessor.setLogLevel(logName, newLevel);
				}
			} 
			else
			{
				// Any name that is not a service is treated as the web log.
				Level oldLevel = LoggingUtil.getInstance().getWebLogLevel();
				// When several non-service elements appear, each one overwrites the web level in
				// document order, so the last one wins.
				if (!oldLevel.equals(newLevel)) {
					LoggingUtil.getInstance().setWebLogLevel(newLevel);
				}
			}
		}
		// get the value of max index and max size and update if necessary
		int oldMaxSize = LoggingUtil.getInstance().getMaxSize();
		int oldMaxIndex = LoggingUtil.getInstance().getMaxIndex();
		// Both size attributes are required. A missing or non-numeric value makes Integer.parseInt
		// throw NumberFormatException, and by then the level changes above have already been
		// applied.
		int newMaxIndex = Integer.parseInt(loggingDoc.getRootElement().getAttributeValue("maxIndex"));
		int newMaxSize = Integer.parseInt(loggingDoc.getRootElement().getAttributeValue("maxSize"));
		// A change in either value sends both values. For example, a maxIndex that stays 10 while
		// maxSize goes from 5 to 8 calls setLoggingSizes(10, 8).
		if (oldMaxSize != newMaxSize || oldMaxIndex != newMaxIndex) {
			LoggingUtil.getInstance().setLoggingSizes(newMaxIndex, newMaxSize);
		}
		setStatus(Status.SUCCESS_NO_CONTENT);
		return new EmptyRepresentation();
	}
}
