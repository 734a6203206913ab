/*
 * Handles an XML POST that adds a new version to an existing object in a DocuShare export
 * repository. The repository name and the DocuShare handle come from the URL path, and the
 * repository name is URL-decoded first. The Falcon handle of the source object comes from the
 * posted /data/falconHandle element. The site export preferences are loaded into
 * ExportRepositoryConfig and the chooser supplies the repository by name. Its exportVersion result
 * then sets the response status and body.
 */
package com.cymelia.docushare.avalon.falcon.export.shadow;

import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.cymelia.docushare.avalon.falcon.export.config.ExportRepositoryConfig;
import com.cymelia.docushare.avalon.falcon.export.repository.ExportDocuShareRepository;
import com.cymelia.docushare.avalon.falcon.export.repository.ExportRepositoryChooser;
import com.cymelia.docushare.avalon.falcon.export.util.ExportResult;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.error.WebUserException;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.resource.Post;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow")
@Path("/falcon/docushareObj/{repositoryName}/addVersion/{docushareHandle}")
@Documentation("ShadowDocushareAddVersionActionDocumentation.xml")
public class ShadowDocushareAddVersionAction extends ShadowResource {

	private final String EXPORT_CONFIG_URL = "/elf/preferences/falcon.export/locations/site";
	private final ExportRepositoryConfig exportRepositoryConfig;
	private final ShadowAccess shadowAccess;

	@Inject
	private ExportRepositoryChooser exportRepositoryChooser;

	private static final Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");

	@Inject
	public ShadowDocushareAddVersionAction(final ShadowAccess shadowAccess,
			final ExportRepositoryConfig exportRepositoryConfig) {
		this.shadowAccess = shadowAccess;
		this.exportRepositoryConfig = exportRepositoryConfig;
	}

	@Post("xml")
	public Representation represent(Representation entity) throws ResourceException {

		// Request attributes hold the raw path segments matched by the {repositoryName} and
		// {docushareHandle} placeholders of the route.
		String repositoryName = (String) getRequest().getAttributes().get("repositoryName");
		String docushareHandle = (String) getRequest().getAttributes().get("docushareHandle");
		final Document document = getValidatedEntityAsDocument(entity);
		logger.debug("ShadowDocushareAddVersionAction.represent  start... repositoryName " + repositoryName
				+ ", docushareHandle " + docushareHandle + ", and posted doc is " + JDOMUtil.jdomToString(document));

		try {
			// Path segments arrive still percent-encoded, so "My%20Archive" becomes "My Archive",
			// and URLDecoder also turns '+' into a space. Only the repository name is decoded; the
			// DocuShare handle is passed on as received.
			repositoryName = URLDecoder.decode(repositoryName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			logger.debug(
					"ShadowDocushareAddVersionAction.represent expcetion while trying to decode repository name. Skip decoding "
							+ repositoryName);
		}

		logger.debug("ShadowDocushareAddVersionAction.represent repositoryName (decoded) --> " + repositoryName);

		return createJDOMRepresentation(MediaType.APPLICATION_XML, doPost(document, repositoryName, docushareHandle));

	}

	private Document doPost(final Document document, final String repositoryName, final String docushareHandle) {

		if (repositoryName != null && docushareHandle != null) {

			// A missing falconHandle element and an empty one both become "" and are rejected
			// alike with 400 just below.
			final String falconObjectHandle = JDOMUtil.selectElement(document, "/data/falconHandle") != null
					? JDOMUtil.selectElement(document, "/data/falconHandle").getText() : "";
			
			if(falconObjectHandle.isEmpty()) {
				throw new WebUserException("falcon/export", "messages.xml", "error_addVersion_no_falcon_handle",
						Status.CLIENT_ERROR_BAD_REQUEST);				
			}

			// The preferences are fetched and stored only after both path values and the Falcon
			// handle have passed their checks.
			final Document exportConfigDocument = this.shadowAccess.get(EXPORT_CONFIG_URL);
			exportRepositoryConfig.setConfig(exportConfigDocument);
			logger.debug("ShadowDocushareAddVersionAction.doPost: updating beans complete");
			
			final ExportDocuShareRepository exportDocushareRepository;
			ExportResult exportResult = new ExportResult();

			// The chosen repository has to be an ExportDocuShareRepository because exportVersion
			// is called on that type; any other repository type fails this cast with
			// ClassCastException.
			exportDocushareRepository = (ExportDocuShareRepository) exportRepositoryChooser
					.getExportRepository(repositoryName);

			logger.debug("ShadowDocushareAddVersionAction.doPost: start to export version...object Handle --> "
					+ falconObjectHandle + " to repository  --> " + repositoryName);

			// Both handles are passed on: the Falcon handle identifies the source object and the
			// DocuShare handle the target that receives the version.
			exportResult = exportDocushareRepository.exportVersion(falconObjectHandle, docushareHandle);

			logger.debug("ShadowDocushareAddVersionAction.doPost: exportResult " + exportResult);
			logger.debug("ShadowDocushareAddVersionAction.doPost: response "
					+ JDOMUtil.jdomToString(exportResult.getResponseDoc()));

			// The status reported by exportVersion becomes the response status; its response
			// document is returned for represent to send as XML.
			getResponse().setStatus(new Status(exportResult.getStatus()));

			return exportResult.getResponseDoc();
		}

		throw new WebUserException("falcon/export", "messages.xml", "error_addVersion_repositoryName_or_DShandle_null",
				ImmutableMap.of("repositoryName", repositoryName, "docushareHandle", docushareHandle),
				Status.CLIENT_ERROR_BAD_REQUEST);
	}
}
