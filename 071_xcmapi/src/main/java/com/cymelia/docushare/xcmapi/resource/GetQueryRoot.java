/*
 * Answers HTTP GET with a paged XML listing of the session's root objects. Inherited helpers read
 * the requested properties, the page start and size, and the sort from the request. The properties
 * are mapped to repository names, and the root objects are fetched with only those. They are then
 * turned into a sorted list, joined by the session's associated collection if there is one, cut to
 * a window and rendered through processObjects. A missing iterator becomes a 404, and any other
 * failure becomes a 500.
 */
package com.cymelia.docushare.xcmapi.resource;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSCollection;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.xcmapi.XCMResource;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

@Path("/shadow/xcmAPI/root")
public class GetQueryRoot extends XCMResource {

	private static final DSLogger logger = (DSLogger) DSLogger.getInstance("com.cymelia.docushare.log");

	public GetQueryRoot() {
		super(logger);
	}
	
	/**
	 * Return a list of all top level objects
	 */
	@Get
	public Representation represent() throws ResourceException, DSAuthorizationException, DSException {
		try {
			logger.setLevel(this.getLogLevel());
			logger.info("GetQueryRoot: represent method start");
			DSSession dssession = getDSSession();

			List<String> propertiesListInURL = getPropertyListInUrl();
			int size = getSize();
			logger.debug("Size is [" + size + "]");
			int start = getStart();
			logger.debug("start is [" + start + "]");

			Map<String, String> sort = getSort();

			HashMap<String, String> propertyMappings = getPropertyMap(propertiesListInURL);
			// Only the mapped repository names form the select set; the map itself is kept for
			// rendering the fetched values.
			String[] mappedDSPropertiesArray = propertyMappings.values().toArray(new String[propertyMappings.size()]);
			logger.trace("GetQueryRoot: mappedDSPropertiesArray " + Arrays.toString(mappedDSPropertiesArray));
			DSObjectIterator objIter = dssession.rootObjects(new DSSelectSet(mappedDSPropertiesArray));
			if (objIter == null) {
				logger.warn("GetQueryRoot: No root objects found");
				throw new ResourceException(Status.CLIENT_ERROR_NOT_FOUND, "No root objects found");
			}
			logger.trace("GetQueryRoot: root objects found");
			
			Element found = createFoundElement();
			List<DSObject> rootElements = convertIteratorToList(objIter,true,sort);
			// Called with a null argument. When a collection comes back, it is appended and the
			// list is sorted again with the same sort map.
			DSCollection col = dssession.getAssociatedCollection(null);
			if(col != null) {
				logger.trace("processing collection ["+col.getHandle().toString()+"]");
				rootElements.add(col);
				sortUsingHandle(rootElements,sort);
			}
			if(rootElements != null && rootElements.size() > 0) {
				// Runs before the window is cut, so whatever it does to the list applies to the
				// whole list, not just one page.
				seperateSortedUsingType(rootElements);
			}
			// A size of -1 means no page limit, so the whole list is returned.
			if(size == -1) {
				size = rootElements.size();
			}
			if(start >= rootElements.size()) {
				// setting to end
				start = rootElements.size();
			}
			// The window end is clamped to the list length. Example: with 12 objects, start 5 and
			// size 10 give 5 to 12, seven objects. A start of 20 is first clamped to 12, giving an
			// empty window and an empty top-level objects element.
			int processSize = 
					(((start+size) > rootElements.size()) ? rootElements.size() : (start+size));
			logger.debug("processing the list of object with size ["+rootElements.size()
					+"] for values from ["+start+"] to ["+(processSize)+"]");
			List<Element> processedObjects = processObjects(rootElements.subList(start, processSize),propertyMappings);
			
			if(processedObjects == null || processedObjects.size() == 0) {
				found.addContent(createTopLevelObjects());
			} else {
				for(Element e : processedObjects) {
					found.addContent(e);
				}
			}
			
			logger.info("GetQueryRoot: represent method end. creating object model");
			return createJDOMRepresentation(MediaType.APPLICATION_XML, new Document(found));
		} catch(ResourceException e) {
			logger.error("GetQueryRoot: Exception "+e.getMessage());
			throw e;
		}  catch(Exception e) {
			logger.error("GetQueryRoot: Exception "+e.getMessage());
			throw new ResourceException(Status.SERVER_ERROR_INTERNAL, e.getMessage());
		}
	}
}
