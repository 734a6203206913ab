/*
 * Returns the file behind a repository object for HTTP GET. A Document yields its own content
 * elements and content type, and a Version yields the content elements and rendition type of its
 * preferred rendition; any other type is a 400. The first element that is a FileContentElement is
 * passed with that type to the inherited file representation helper. Repository errors are mapped
 * to HTTP statuses.
 */
package com.cymelia.docushare.xcmapi.resource;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.FileContentElement;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSRendition;
import com.cymelia.docushare.object.DSVersion;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.xcmapi.XCMResource;

import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

@Path("/shadow/object/{handle}/xcmAPI/content")
public class DownloadDoc extends XCMResource {

	private static final DSLogger logger = (DSLogger) DSLogger
			.getInstance(DownloadDoc.class);

	public DownloadDoc() {
		super(logger);
	}
	
	/**
	 * Returns the file content of a Document, or of the preferred rendition
	 * of a Version; other object types are rejected.
	 * 
	 * @return the file representation of the first file content element
	 */
	@Get
	public Representation represent() throws ResourceException {
		logger.setLevel(this.getLogLevel());
		logger.info("Download Version list method start");
		DSSession dssession = getDSSession();

		String handle = (String) this.getURIParameterValue("handle");
		logger.trace("Downloading object with handle ["+handle+"]");
		if (handle == null || handle.isEmpty()) {
			logger.error("object handle is invalid");
			throw new ResourceException(Status.CLIENT_ERROR_BAD_REQUEST);
		}

		try {
			DSObject object = dssession.getObject(new DSHandle(handle));

			DSContentElement[] contents = null;
			String type = null;
			// Types are tested by name; the Version test runs only when the object is not a
			// Document.
			if (object.isTypeOf("Document")) {
				logger.trace("processing Document");
				DSDocument doc = ((DSDocument) object);
				contents = doc.getContentElements();
				type = doc.getContentType();
			} else if (object.isTypeOf("Version")) {
				logger.trace("Processing version");
				DSVersion version = (DSVersion) object;
				DSRendition rendition = version
						.getPreferredRendition(DSSelectSet.NO_PROPERTIES);
				contents = rendition.getContentElements();
				// The preferred rendition is requested a second time just to read its type; both
				// calls use NO_PROPERTIES.
				type = version.getPreferredRendition(DSSelectSet.NO_PROPERTIES)
						.getRenditionType();
			} else {
				logger.error("Download Version : Invalid Object type");
				throw new ResourceException(Status.CLIENT_ERROR_BAD_REQUEST,
						"NOT DOCUMENT OBJECT");
			}
			// An empty content array is a client error (400), distinct from the 500 below, where
			// elements exist but none is a file.
			if (contents.length == 0) {
				logger.error("Download Version : No Content avaialble for download");
				throw new ResourceException(Status.CLIENT_ERROR_BAD_REQUEST, "NO CONTENT");
			}
			// Elements are scanned in array order and the first file element wins; for example,
			// [non-file, file A, file B] returns file A.
			for (DSContentElement content : contents) {
				if (content instanceof FileContentElement) {
					logger.info("Download Version method end");
					return createFileRepresentation((FileContentElement) content,  type);
				}
			}
			logger.error("Download Version : No File Found");
			throw new ResourceException(Status.SERVER_ERROR_INTERNAL, "NOT FILE FOUND");
		} catch (ResourceException e) {
			logger.error("Download Version failed with error [" + e.getMessage()
					+ "]");
			throw e;
		} catch (DSAuthorizationException e) {
			logger.error("Download Version failed with error [" + e.getMessage()
					+ "]");
			throw new ResourceException(Status.CLIENT_ERROR_UNAUTHORIZED, e.getMessage());
		} catch (DSException e) {
			logger.error("Download Version failed with error [" + e.getMessage()
					+ "]");
			throw new ResourceException(Status.CLIENT_ERROR_NOT_FOUND, e.getMessage());
		}
	}
}
