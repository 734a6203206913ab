/*
 * Checks an export target configuration that is posted as XML, without using the stored site
 * preferences. Query parameters pick a command (validateConfig when absent), a source class type
 * and a uniqueness flag. The posted exportConfigTarget element is turned into a repository bean,
 * and a DocuShare repository is obtained for it. Each command runs one or two checks on that
 * repository and answers <data><command>true|false</command></data>. The exception is getSchema,
 * which returns the repository's schema document as is.
 */
package com.cymelia.docushare.avalon.falcon.export.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.avalon.falcon.export.bean.ExportRepositoryBean;
import com.cymelia.docushare.avalon.falcon.export.config.ExportRepositoryConfig;
import com.cymelia.docushare.avalon.falcon.export.repository.ExportDocuShareRepository;
import com.cymelia.docushare.avalon.falcon.export.repository.ExportRepositoryChooser;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.resource.ShadowResource;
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

@BaseRoute("/shadow")
@Path("/falcon/export/config")
@Documentation("ShadowExportConfigDocumentation.xml")
public class ShadowExportConfig extends ShadowResource {

	/**
	 * Lower-case enum whose constant names are the exact accepted values of the command query
	 * parameter.
	 */
	public static enum shadowCommands {
		testConnection, getSchema, validateObjectMappingBaseTypes, validateExportObject, validateConfig
	}

	private final ExportRepositoryConfig exportRepositoryConfig;
	private static final Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");

	@Inject
	private ExportRepositoryChooser exportRepositoryChooser;

	@Inject
	public ShadowExportConfig(final ExportRepositoryConfig exportRepositoryConfig) {
		this.exportRepositoryConfig = exportRepositoryConfig;
	}

	@Post("xml")
	public Representation acceptRepresentation(Representation entity) throws ResourceException {
		// validateConfig is the default command
		String command = getQueryParameter("command") != null ? getQueryParameter("command") : "validateConfig";
		String sourceObjectClassType = getQueryParameter("sourceObjectClassType");
		// Boolean.valueOf is true only for "true" in any letter case. So "TRUE" gives true, while
		// "yes" or "1" give false, and an absent parameter is false.
		boolean checkUniqueness = getQueryParameter("checkUniqueness") != null
				? Boolean.valueOf(getQueryParameter("checkUniqueness")) : false;
		Document exportConfigTargetDoc = getValidatedEntityAsDocument(entity);
		Document postResult = doPost(exportConfigTargetDoc, command, sourceObjectClassType, checkUniqueness);

		// The null check covers getSchema, the one command whose returned document is not built in
		// this class.
		if (postResult != null && postResult.getContentSize() > 0) {
			return createJDOMRepresentation(MediaType.APPLICATION_XML, postResult);
		} else {
			return new EmptyRepresentation();
		}
	}

	private Document doPost(final Document exportConfigTargetDoc, final String command,
			final String sourceObjectClassType, boolean checkUniqueness) {
		logger.debug("ShadowExportConfig.doPost: command " + command);
		logger.debug("ShadowExportConfig.doPost: received document --> " + JDOMUtil.jdomToString(exportConfigTargetDoc));
		logger.debug("ShadowExportConfig.doPost: sourceObjectClassType " + sourceObjectClassType + ", checkUniqueness "
				+ checkUniqueness);

		// The repository is built from the posted target, not from the site preferences, so what
		// gets tested is exactly what the client sent.
		final Element exportConfigTarget = JDOMUtil.selectElement(exportConfigTargetDoc, "exportConfigTarget");
		final ExportRepositoryBean exportRepositoryBean = exportRepositoryConfig
				.createRepositoryBean(exportConfigTarget);

		// Requested by bean plus the name "validationBean" rather than by a configured location
		// name. The result is cast, so the posted target has to yield a DocuShare repository.
		final ExportDocuShareRepository exportDocushareRepository = (ExportDocuShareRepository) exportRepositoryChooser
				.getExportRepository(exportRepositoryBean, "validationBean");

		// Enum valueOf matches constant names exactly and case-sensitively; any other command
		// string throws IllegalArgumentException.
		switch (shadowCommands.valueOf(command)) {
		case testConnection:
			final String cookie = exportDocushareRepository.testConnection();

			// A non-null cookie from testConnection counts as a working connection.
			if (cookie != null) {
				return getSuccessDocument(command);
			}
			// Each break leads to the shared failure document at the end of the method.
			break;
		case getSchema:
			return exportDocushareRepository.getSchema();
		case validateObjectMappingBaseTypes:
			if (sourceObjectClassType == null) {
				// Both mapping commands need the source class type; without it they answer 400
				// instead of a false result.
				throw new ResourceException(Status.CLIENT_ERROR_BAD_REQUEST, "sourceObjectClassType is null ");
			}
			final boolean isValidDestinationObject = exportDocushareRepository
					.validateObjectMappingTypes(sourceObjectClassType, checkUniqueness);

			if (isValidDestinationObject) {
				return getSuccessDocument(command);
			}

			break;
		case validateExportObject:
			if (sourceObjectClassType == null) {
				throw new ResourceException(Status.CLIENT_ERROR_BAD_REQUEST, "sourceObjectClassType is null ");
			}
			final boolean isValidObjectMapping = exportDocushareRepository.
							validateObjectMapping(sourceObjectClassType, true, false, false, true);

			if (isValidObjectMapping) {
				return getSuccessDocument(command);
			}

			break;
		case validateConfig:

			// Both checks run even when the connection test fails, and validateConfig succeeds
			// only when the cookie is non-null and the mapping check passes.
			final String validateConfig_cookie = exportDocushareRepository.testConnection();
			final boolean validateConfig_validObjectMappings = exportDocushareRepository
					.validateObjectMappings(true, true, true, true);

			if (validateConfig_cookie != null && validateConfig_validObjectMappings) {
				return getSuccessDocument(command);
			}

			break;
		}

		return getFailureDocument(command);
	}

	private Document getSuccessDocument(final String command) {
		// For command testConnection this yields
		// <data><testConnection>true</testConnection></data>. The failure document differs only in
		// the text false.
		final Element resultData = new Element("data").addContent(new Element(command).addContent("true"));
		return new Document(resultData);
	}

	private Document getFailureDocument(final String command) {
		final Element resultData = new Element("data").addContent(new Element(command).addContent("false"));
		return new Document(resultData);
	}

}
