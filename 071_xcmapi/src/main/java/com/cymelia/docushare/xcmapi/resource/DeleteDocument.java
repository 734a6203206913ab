/*
 * Handles HTTP DELETE for an object handle taken from the request path. The handle is checked, the
 * object is looked up in the session, and it is then deleted by its handle. Repository failures
 * come back as Restlet ResourceExceptions with HTTP statuses rather than as repository exceptions.
 */
package com.cymelia.docushare.xcmapi.resource;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.xcmapi.XCMResource;

import org.restlet.data.Status;
import org.restlet.representation.EmptyRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Delete;
import org.restlet.resource.ResourceException;

@Path("/shadow/object/{handle}/xcmAPI")
public class DeleteDocument extends XCMResource{
	
	public DeleteDocument() {
		super(logger);
	}

	private static final DSLogger logger = (DSLogger) DSLogger.getInstance(DeleteDocument.class);
	
	@Delete
	public Representation deleteDoc() {
		logger.setLevel(this.getLogLevel());
		logger.info("Delete Document method start");
		DSSession dssession = getDSSession();
		
		// A null or empty handle is rejected with 400 before any repository call is made.
		String handle = (String) this.getURIParameterValue("handle");
		logger.debug("deleting document with handle ["+handle+"]");
		if(handle == null || handle.isEmpty()) {
			logger.error("object handle is invalid");
			throw new ResourceException(Status.CLIENT_ERROR_BAD_REQUEST);
		}
		
		try {
			// The lookup comes before the delete, so a failed lookup ends the request with nothing
			// deleted. The delete then uses the loaded object's handle rather than the raw string.
			DSObject object = dssession.getObject(new DSHandle(handle),DSSelectSet.NO_PROPERTIES);
			logger.debug("Deleting Document");
			dssession.deleteObject(object.getHandle(), null);
			logger.info("Delete Document method end. File Deleted");
			return new EmptyRepresentation();
		} catch (DSAuthorizationException e) {
			logger.error("File delete failed with exception ["+e.getMessage()+"]");
			throw new ResourceException(Status.CLIENT_ERROR_UNAUTHORIZED, e.getMessage());
		} catch (DSException e) {
			logger.error("File delete failed with exception ["+e.getMessage()+"]");
			throw new ResourceException(Status.CLIENT_ERROR_NOT_FOUND, e.getMessage());
		}
	}

}
