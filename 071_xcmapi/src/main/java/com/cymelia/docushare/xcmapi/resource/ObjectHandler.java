/*
 * Returns the properties of one repository object for HTTP GET, as XML. The handle from the path
 * is checked, and the object is loaded with all its properties. The property names requested in
 * the URL are mapped, and the object is rendered as a one-element list through the inherited
 * processObjects into the found root.
 */
package com.cymelia.docushare.xcmapi.resource;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.xcmapi.XCMResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

@Path("/shadow/object/{handle}/xcmAPI/properties")
public class ObjectHandler extends XCMResource{

	public ObjectHandler() {
		super(logger);
	}

	private static final DSLogger logger = (DSLogger) DSLogger.getInstance(ObjectHandler.class);
	
	@Get
	public Representation getDocumentProperties() {
		logger.setLevel(this.getLogLevel());
		logger.info("GetDocumentProperties: represent method start");
		DSSession dssession = getDSSession();
		
		String handle = (String) this.getURIParameterValue("handle");
		logger.trace("Processing properties of handle ["+handle+"]");
		if(handle == null || handle.isEmpty()) {
			logger.error("object handle is invalid");
			throw new ResourceException(Status.CLIENT_ERROR_BAD_REQUEST);
		}
		
		// Runs outside the try below, so its own 404 ResourceException reaches the caller
		// directly.
		DSObject object = validateAndGetObject(handle, dssession);
		
		List<String> propertiesListInURL = getPropertyListInUrl();
		HashMap<String, String> propertyMappings = getPropertyMap(propertiesListInURL);
		
		// processObjects takes a list, so the single object is wrapped in one.
		List<DSObject> dsObjectList = new ArrayList<DSObject>();
		dsObjectList.add(object);
		
		try {
			Element found = createFoundElement();
			List<Element> processedObjects = processObjects(dsObjectList,propertyMappings);
			// If rendering yields nothing, an empty top-level objects element keeps the response
			// shape.
			if(processedObjects == null || processedObjects.size() == 0) {
				found.addContent(createTopLevelObjects());
			} else {
				for(Element e : processedObjects) {
					found.addContent(e);
				}
			}
			
			logger.info("GetDocumentProperties: represent method end. creating response model");
			return createJDOMRepresentation(MediaType.APPLICATION_XML, new Document(found));
		} catch(DSException e){
			logger.error("GetDocumentProperties: Exception "+e.getMessage());
			throw new ResourceException(Status.CLIENT_ERROR_NOT_FOUND, e.getMessage());
		}
	}
	
	/**
	 * Validates the handle and loads the object with all its properties
	 * @param handle
	 * @param dssession
	 * @return the object for the handle
	 */
	private DSObject validateAndGetObject(String handle, DSSession dssession) {
		// Every exception from the lookup, whatever its kind, becomes a 404 carrying the
		// exception's message; no check is made beyond the lookup succeeding.
		try {
			logger.trace("validating object handle");
			return dssession.getObject(new DSHandle(handle),DSSelectSet.ALL_PROPERTIES);
		} catch(Exception e) {
			logger.trace("validating object handle. failed");
			throw new ResourceException(Status.CLIENT_ERROR_NOT_FOUND, e.getMessage());
		}
	}
}
