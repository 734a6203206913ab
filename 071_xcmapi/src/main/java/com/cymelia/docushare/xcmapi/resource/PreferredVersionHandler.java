/*
 * Reads and changes which version of a document is preferred. GET takes a Document handle, loads
 * that document's preferred version with only the properties named in the URL, and renders it as
 * XML through processObjects. PUT takes a Version handle, finds the document that owns the version
 * and makes this version its preferred one. Both map failures to HTTP statuses: 400 for a bad
 * handle or wrong type, 404 for a missing object, 403 for an authorization failure and 500 for
 * anything else.
 */
package com.cymelia.docushare.xcmapi.resource;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.db.DbNoSuchObjectException;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSVersion;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.xcmapi.XCMResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.EmptyRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.Put;
import org.restlet.resource.ResourceException;

@Path("/shadow/object/{handle}/xcmAPI/preferredVersion")
public class PreferredVersionHandler extends XCMResource{

	public PreferredVersionHandler() {
		super(logger);
	}
	
	private static final DSLogger logger = (DSLogger) DSLogger.getInstance(PreferredVersionHandler.class);
	
	@Get
	public Representation represent() throws ResourceException{
		try {
			logger.setLevel(this.getLogLevel());
			logger.info("getPreferredVersion  method start");
			DSSession dssession = getDSSession();
			String handle = (String) this.getURIParameterValue("handle");
			logger.trace("processing object with handle ["+handle+"]");
			// The property list is read before the handle check, but a missing handle still ends
			// in 400 before any repository call.
			List<String> propertiesListInURL = getPropertyListInUrl();
			if (handle == null || handle.isEmpty()) {
				logger.error("object handle is invalid");
				throw new ResourceException(Status.CLIENT_ERROR_BAD_REQUEST);
			}
			
			HashMap<String, String> propertyMappings = getPropertyMap(propertiesListInURL);
			String[] mappedDSPropertiesArray = propertyMappings.values().toArray(new String[propertyMappings.size()]);
			logger.trace("getVersion: mappedDSPropertiesArray " + Arrays.toString(mappedDSPropertiesArray));
			
			DSObject object;
			// Only a DbNoSuchObjectException becomes a 404 here; other lookup failures fall
			// through to the outer catches.
			try {
				object = dssession.getObject(new DSHandle(handle));
			} catch(DbNoSuchObjectException e) {
				logger.error("setPreferredVersion method failed with message ["+e.getMessage()+"]");
				throw new ResourceException(Status.CLIENT_ERROR_NOT_FOUND,
						"provided object is not found in the server");
			}
			if (!(object.isTypeOf("Document"))) {
				logger.error("Reqested Doccument is not of type [Document]");
				throw new ResourceException(Status.CLIENT_ERROR_BAD_REQUEST,"NOT DOCUMENT OBJECT");
			}
			
			DSDocument doc = ((DSDocument) object);
			// The mapped repository names limit which properties of the preferred version are
			// loaded; the mapping itself still goes to processObjects for rendering.
			DSSelectSet selectPropertySet = new DSSelectSet(mappedDSPropertiesArray);
			DSVersion version = doc.getPreferredVersion(selectPropertySet);
			Element found = createFoundElement();
			List<DSObject> rootElements = new ArrayList<DSObject>();
			rootElements.add(version);
			List<Element> processedObjects = processObjects(rootElements,propertyMappings);
			if(processedObjects == null || processedObjects.size() == 0) {
				found.addContent(createTopLevelObjects());
			} else {
				for(Element e : processedObjects) {
					found.addContent(e);
				}
			}
			logger.info("getPreferredVersion method end");
			return createJDOMRepresentation(MediaType.APPLICATION_XML, new Document(found));
		} catch(ResourceException e) {
			logger.error("getPreferredVersion method failed with message ["+e.getMessage()+"]");
			throw e;
		} catch(DSAuthorizationException e) {
			logger.error("getPreferredVersion method failed with message ["+e.getMessage()+"]");
			throw new ResourceException(Status.CLIENT_ERROR_FORBIDDEN,"Logged in user is not allowed to view this object");
		} catch(Exception e) {
			logger.error("getPreferredVersion method failed with message ["+e.getMessage()+"]");
			throw new ResourceException(Status.SERVER_ERROR_INTERNAL,"Operation failed with ["+e.getMessage()+"]");
		}
	}
	
	@Put
	public Representation store(Representation entity) {
		try {
			logger.setLevel(this.getLogLevel());
			logger.info("getPreferredVersion  method start");
			DSSession dssession = getDSSession();
			String handle = (String) this.getURIParameterValue("handle");
			if (handle == null || handle.isEmpty()) {
				logger.error("object handle is invalid");
				throw new ResourceException(Status.CLIENT_ERROR_BAD_REQUEST);
			}
			logger.trace("processing object with handle ["+handle+"]");
			
			DSObject object;
			// Unlike GET, any exception from this lookup, including an authorization failure,
			// becomes a 404.
			try {
				object = dssession.getObject(new DSHandle(handle));
			} catch(Exception e) {
				logger.error("setPreferredVersion method failed with message ["+e.getMessage()+"]");
				throw new ResourceException(Status.CLIENT_ERROR_NOT_FOUND,
						"provided object is not found in the server");
			}
			if (!(object.isTypeOf("Version"))) {
				logger.error("Reqested Version is not of type [Version]");
				throw new ResourceException(Status.CLIENT_ERROR_BAD_REQUEST,"NOT A VERSION OBJECT");
			}
			
			DSVersion version = ((DSVersion) object);
			// The owning document is loaded with NO_PROPERTIES, since only the setter is called on
			// it.
			DSDocument doc = version.getDocument(DSSelectSet.NO_PROPERTIES);
			doc.setPreferredVersion(version);
			// On success, an empty representation is returned with no body.
			return new EmptyRepresentation();
		} catch(ResourceException e) {
			logger.error("setPreferredVersion method failed with message ["+e.getMessage()+"]");
			throw e;
		} catch(DSAuthorizationException e) {
			logger.error("setPreferredVersion method failed with message ["+e.getMessage()+"]");
			throw new ResourceException(Status.CLIENT_ERROR_FORBIDDEN,"Logged in user is not allowed to view this object");
		} catch (DbNoSuchObjectException e) {
			logger.error("setPreferredVersion method failed with message ["+e.getMessage()+"]");
			throw new ResourceException(Status.CLIENT_ERROR_NOT_FOUND,
					"provided object is not found in the server");
		} catch (Exception e) {
			logger.error("setPreferredVersion method failed with message ["+e.getMessage()+"]");
			throw new ResourceException(Status.SERVER_ERROR_INTERNAL,
					"Operation failed with ["+e.getMessage()+"]");
		}
	}
}
