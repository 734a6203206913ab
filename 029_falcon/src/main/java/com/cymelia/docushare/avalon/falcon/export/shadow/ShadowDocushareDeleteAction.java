/*
 * Handles an XML DELETE that removes the object with the given DocuShare handle from a named
 * DocuShare export repository. Both values come from the URL path, and the repository name is
 * URL-decoded just as in the add-version action. The site export preferences are stored into
 * ExportRepositoryConfig and the chooser supplies the repository. The result of its delete call
 * sets the response status and XML body.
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
import org.restlet.resource.Delete;

@BaseRoute("/shadow")
@Path("/falcon/docushareObj/{repositoryName}/delete/{docushareHandle}")
@Documentation("ShadowDocushareDeleteActionDocumentation.xml")
public class ShadowDocushareDeleteAction extends ShadowResource {

	private final String EXPORT_CONFIG_URL = "/elf/preferences/falcon.export/locations/site";
	private final ExportRepositoryConfig exportRepositoryConfig;
	private final ShadowAccess shadowAccess;

	@Inject
	private ExportRepositoryChooser exportRepositoryChooser;

	private static final Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");

	@Inject
	public ShadowDocushareDeleteAction(final ShadowAccess shadowAccess,
			final ExportRepositoryConfig exportRepositoryConfig) {
		this.shadowAccess = shadowAccess;
		this.exportRepositoryConfig = exportRepositoryConfig;
	}

	@Delete("xml")
	public Representation represent() throws Exception {

		String repositoryName = (String) getRequest().getAttributes().get("repositoryName");
		String docushareHandle = (String) getRequest().getAttributes().get("docushareHandle");
		logger.info("ShadowDocushareDeleteAction.represent  start... repositoryName " + repositoryName
				+ ", docushareHandle " + docushareHandle);

		try {
			// Decodes percent-escapes in the repository name only, so "Site%20Store" becomes "Site
			// Store". Should UTF-8 be reported unsupported, the raw name is kept.
			repositoryName = URLDecoder.decode(repositoryName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			logger.debug("ShadowDocushareDeleteAction.represent expcetion while trying to decode repository name. Skip decoding "
					+ repositoryName);
		}

		logger.debug("ShadowDocushareDeleteAction.represent repositoryName (decoded) --> " + repositoryName);

		return createJDOMRepresentation(MediaType.APPLICATION_XML, doDelete(repositoryName, docushareHandle));

	}

	private Document doDelete(final String repositoryName, final String docushareHandle) throws Exception {

		// Here the preferences are fetched and stored before the null check, so a request missing
		// a path value still reads the site configuration before failing with 400.
		final Document exportConfigDocument = this.shadowAccess.get(EXPORT_CONFIG_URL);
		exportRepositoryConfig.setConfig(exportConfigDocument);

		if (repositoryName != null && docushareHandle != null) {

			ExportResult exportResult = new ExportResult();
			// The cast requires the named repository to be a DocuShare one; any other type throws
			// ClassCastException instead of giving a 400.
			final ExportDocuShareRepository exportDocushareRepository = (ExportDocuShareRepository) exportRepositoryChooser
					.getExportRepository(repositoryName);

			logger.info("ShadowDocushareDeleteAction.doDelete Repository initialised. Calling delete...");
			// The handle is used exactly as taken from the path, without URL decoding.
			exportResult = exportDocushareRepository.delete(docushareHandle);

			logger.info("ShadowDocushareDeleteAction.doDelete: exportResult " + exportResult);
			logger.info("ShadowDocushareDeleteAction.doDelete: " + JDOMUtil.jdomToString(exportResult.getResponseDoc()));

			// The HTTP status follows the delete result, so the client sees the repository's own
			// outcome code alongside its response document.
			getResponse().setStatus(new Status(exportResult.getStatus()));

			return exportResult.getResponseDoc();
		}

		throw new WebUserException("falcon/export", "messages.xml", "error_addVersion_repositoryName_or_DShandle_null",
				ImmutableMap.of("repositoryName", repositoryName, "docushareHandle", docushareHandle),
				Status.CLIENT_ERROR_BAD_REQUEST);
	}
}
