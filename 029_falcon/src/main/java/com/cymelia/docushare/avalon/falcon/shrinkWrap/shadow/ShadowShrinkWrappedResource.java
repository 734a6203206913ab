/*
 * Dispatches shrink-wrap commands by HTTP method. Represent handles the read commands and falls
 * back to exportStatus, while accept requires a command and handles the state-changing ones; each
 * method rejects the other's commands with 400. Export commands answer with the export status
 * document and deploy commands with the deploy status, except download, which streams its own
 * representation. Bad input becomes a 400 ResourceException, and any other failure is logged and
 * rethrown as WebSystemException.
 */
package com.cymelia.docushare.avalon.falcon.shrinkWrap.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.resource.ShadowResource;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ResourceException;

/**
 * The shrink-wrap endpoint: exports the objects reachable from a tagged object into a signed zip
 * file and deploys such a zip file on another site. The command query parameter selects the step;
 * GET reads (status, download, unmapped objects), POST changes state.
 *
 * Export: tagObject (handle) as often as needed, then export, then download; abortExport drops the
 * tags. Deploy: startDeploy (dir, the server folder holding the zip file and its signature), the
 * getUnmapped... and map... steps for the objects (the posted document is the objects element),
 * mapAllObjects, deploy; resetDeploy starts over.
 */
@BaseRoute("/shadow")
@Path("/falcon/shrinkWrap")
public class ShadowShrinkWrappedResource extends ShadowResource {

	/**
	 * Names must match the command query parameter exactly.
	 */
	public static enum shadowCommands {
		/**
		 * The first six constants, through getUnmappedPlaceHolderObjects, are served by GET and
		 * the other ten by POST. A new constant needs a case in one of the switches, or it falls
		 * to that switch's 400 default.
		 */
		exportStatus, download, deployStatus,
		getUnmappedSystemObjects, getUnmappedUserObjects, getUnmappedPlaceHolderObjects,
		tagObject, abortExport, export,
		startDeploy, resetDeploy, mapSystemObjects, mapUserObjects, mapPlaceHolderObjects, mapAllObjects, deploy
	}

	private static Logger logger = Logger.getLogger("com.cymelia.docushare.avalon.falcon.shrinkWrap");

	private final ShadowShrinkWrappedExport shrinkWrappedExport;
	private final ShadowShrinkWrappedExportStatic exportStatic;
	private final ShadowShrinkWrappedPreDeploy shrinkWrappedPreDeploy;
	private final ShadowShrinkWrappedDeploy shrinkWrappedDeploy;
	private final ShadowShrinkWrappedDeployStatic deployStatic;

	@Inject
	public ShadowShrinkWrappedResource(ShadowShrinkWrappedExport shrinkWrappedExport,
			ShadowShrinkWrappedExportStatic exportStatic, ShadowShrinkWrappedPreDeploy shrinkWrappedPreDeploy,
			ShadowShrinkWrappedDeploy shrinkWrappedDeploy, ShadowShrinkWrappedDeployStatic deployStatic) {
		this.shrinkWrappedExport = shrinkWrappedExport;
		this.exportStatic = exportStatic;
		this.shrinkWrappedPreDeploy = shrinkWrappedPreDeploy;
		this.shrinkWrappedDeploy = shrinkWrappedDeploy;
		this.deployStatic = deployStatic;
	}

	@Get("xml")
	public Representation represent() throws ResourceException {
		// A GET with no command parameter reads the export status.
		shadowCommands command = getCommand("exportStatus");
		// Start and size are read on every GET, but only the three getUnmapped commands pass them
		// on, defaulting to 1 and 100.
		int start = getIntegerParameter("start", 1);
		int size = getIntegerParameter("size", 100);
		try {
			switch (command) {
			case exportStatus:
				// Called before the status is read, so the reply shows the status as
				// updateStartStatus leaves it.
				shrinkWrappedExport.updateStartStatus();
				return createJDOMRepresentation(MediaType.APPLICATION_XML, getExportStatus());
			case download:
				// Download returns its own representation instead of a status document.
				return shrinkWrappedExport.download();
			case deployStatus:
				return createJDOMRepresentation(MediaType.APPLICATION_XML, getDeployStatus());
			case getUnmappedSystemObjects:
				return createJDOMRepresentation(MediaType.APPLICATION_XML,
						new Document(shrinkWrappedPreDeploy.getUnmappedSystemObjects(start, size)));
			case getUnmappedUserObjects:
				return createJDOMRepresentation(MediaType.APPLICATION_XML,
						new Document(shrinkWrappedPreDeploy.getUnmappedUserObjects(start, size)));
			case getUnmappedPlaceHolderObjects:
				return createJDOMRepresentation(MediaType.APPLICATION_XML,
						new Document(shrinkWrappedPreDeploy.getUnmappedPlaceHolderObjects(start, size)));
			// Every POST-only command reaches this case and is refused with 400 rather than run on
			// a GET.
			default:
				throw new ResourceException(Status.CLIENT_ERROR_BAD_REQUEST, "Command needs POST: " + command);
			}
		} catch (ResourceException e) {
			// ResourceException is a RuntimeException, so without this rethrow the catch below
			// would turn every 400 into a WebSystemException.
			throw e;
		} catch (Exception e) {
			logger.error("ShadowShrinkWrappedResource " + command + " failed", e);
			throw new WebSystemException(e);
		}
	}

	@Post("xml")
	public Representation accept(Representation entity) throws ResourceException {
		// POST has no default command, so a request without one gets 400 from getCommand.
		shadowCommands command = getCommand(null);
		try {
			switch (command) {
			case tagObject:
				// The three export commands return the export status at once; every deploy command
				// breaks out of the switch to the shared deploy status reply.
				shrinkWrappedExport.tagObject(getRequiredParameter("handle"));
				return createJDOMRepresentation(MediaType.APPLICATION_XML, getExportStatus());
			case abortExport:
				shrinkWrappedExport.abortExport();
				return createJDOMRepresentation(MediaType.APPLICATION_XML, getExportStatus());
			case export:
				shrinkWrappedExport.doExport();
				return createJDOMRepresentation(MediaType.APPLICATION_XML, getExportStatus());
			case startDeploy:
				shrinkWrappedPreDeploy.startDeploy(getRequiredParameter("dir"));
				break;
			case resetDeploy:
				shrinkWrappedPreDeploy.resetDeploy();
				break;
			case mapSystemObjects:
				shrinkWrappedPreDeploy.mapSystemObjects(getPostedObjects(entity));
				break;
			case mapUserObjects:
				shrinkWrappedPreDeploy.mapUserObjects(getPostedObjects(entity));
				break;
			case mapPlaceHolderObjects:
				shrinkWrappedPreDeploy.mapPlaceHolderObjects(getPostedObjects(entity));
				break;
			case mapAllObjects:
				shrinkWrappedPreDeploy.mapAllObjects();
				break;
			case deploy:
				shrinkWrappedDeploy.deploy();
				break;
			default:
				throw new ResourceException(Status.CLIENT_ERROR_BAD_REQUEST, "Command needs GET: " + command);
			}
			// Reached only by the deploy commands, since the export commands have already
			// returned.
			return createJDOMRepresentation(MediaType.APPLICATION_XML, getDeployStatus());
		} catch (ResourceException e) {
			throw e;
		} catch (Exception e) {
			// The stack trace goes to the log, and the client gets the failure wrapped in
			// WebSystemException.
			logger.error("ShadowShrinkWrappedResource " + command + " failed", e);
			throw new WebSystemException(e);
		}
	}

	/**
	 * A null defaultCommand makes the parameter mandatory. valueOf is case-sensitive, so
	 * command=ExportStatus is answered with "Unknown command: ExportStatus".
	 */
	private shadowCommands getCommand(String defaultCommand) {
		String command = getQueryParameter("command", defaultCommand);
		if (command == null) {
			throw new ResourceException(Status.CLIENT_ERROR_BAD_REQUEST, "command is missing");
		}
		try {
			return shadowCommands.valueOf(command);
		} catch (IllegalArgumentException e) {
			throw new ResourceException(Status.CLIENT_ERROR_BAD_REQUEST, "Unknown command: " + command);
		}
	}

	private String getRequiredParameter(String name) {
		String value = getQueryParameter(name);
		// An empty value counts as absent; for example, handle= with no value gives "handle is
		// missing".
		if (value == null || value.isEmpty()) {
			throw new ResourceException(Status.CLIENT_ERROR_BAD_REQUEST, name + " is missing");
		}
		return value;
	}

	/**
	 * The posted objects element, as the root of its own document, since the mapping steps select
	 * "/objects/object" from it.
	 */
	private Element getPostedObjects(Representation entity) {
		Document document = getValidatedEntityAsDocument(entity);
		// A null document, or one without a root element, is refused with 400 before any mapping
		// starts.
		if (document == null || !document.hasRootElement()) {
			throw new ResourceException(Status.CLIENT_ERROR_BAD_REQUEST, "objects document is missing");
		}
		return document.getRootElement();
	}

	private Document getExportStatus() {
		Element eExport = new Element("export");
		eExport.addContent(new Element("status").setText(exportStatic.getStatus().toString()));
		// The error element is empty when no error is recorded; otherwise it holds the messages of
		// the exception and its causes joined by ": ", for example "A: B" for A caused by B.
		eExport.addContent(new Element("error").setText(exportStatic.getErrorMsg()));
		return new Document(eExport);
	}

	private Document getDeployStatus() {
		Element eDeploy = new Element("deploy");
		// Same shape as the export status, with root deploy and both values read from
		// deployStatic.
		eDeploy.addContent(new Element("status").setText(deployStatic.getStatus().toString()));
		eDeploy.addContent(new Element("error").setText(deployStatic.getErrorMsg()));
		return new Document(eDeploy);
	}
}
