/*
 * Serves a REST resource for the children of a collection, addressed by the handle in its URI. A
 * GET reads paging and sort parameters and counts the child collections. It then fetches one page
 * that lists collections before documents, turns it into XML through the inherited processObjects
 * helper and returns it. A POST adds a child: a multipart body becomes a new document from the
 * uploaded file, which is written first to its own temp directory and removed afterwards, and any
 * other body is read as a form and becomes a new collection. Both paths map API property and class
 * names to repository names through propertyManager and answer with XML giving the new object's
 * handle and class.
 */
package com.cymelia.docushare.xcmapi.resource;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSCompoundSelectSet;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectLinkInfo;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.FileContentElement;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSCollection;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.query.DSSortSpec;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.xcmapi.XCMResource;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.restlet.Request;
import org.restlet.data.Form;
import org.restlet.data.MediaType;
import org.restlet.data.Parameter;
import org.restlet.data.Status;
import org.restlet.ext.fileupload.RestletFileUpload;
import org.restlet.representation.BufferingRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ResourceException;

/**
 * Bound to the children path of one object; both request methods read the {handle} segment back
 * with getURIParameterValue.
 */
@Path("/shadow/object/{handle}/xcmAPI/children")
public class GetChildren extends XCMResource {

	/**
	 * One logger is shared by all instances and passed to the base class; each request sets its
	 * level from getLogLevel before it logs anything.
	 */
	private static final DSLogger logger = (DSLogger) DSLogger.getInstance(GetChildren.class);
	public GetChildren() {
		super(logger);
	}

	/**
	 * Handles GET: checks that the target is a collection, fetches one page of children and
	 * renders it as XML. A ResourceException passes through unchanged, a DSException becomes 404
	 * and any other failure becomes 500, so the 400 for a non-collection object keeps its status.
	 */
	@Get
	public Representation represent() throws ResourceException {
		try {
			logger.setLevel(getLogLevel());
			logger.info("GetChildern: represent method start");
			
			DSSession dssession = getDSSession();

			String handle = getURIParameterValue("handle");
			
			logger.trace("Processing childern of handle [" + handle
					+ "]");
			
			List<String> propertiesListInURL = getPropertyListInUrl();			
			
			int size = getSize();			
			logger.debug("Size is ["+size+"]");
			
			int start = getStart();			
			logger.debug("start is ["+start+"]");
						
			// The sort1, order1, sort2 and order2 entries of this map are read later by
			// getSortForGetDestinationPaged, and a missing sort1 is rejected only there.
			Map<String, String> sort = getSort();
			logger.debug("sort is ["+sort+"]");
			
			// mappedDSPropertiesArray only feeds the trace log below; processObjects receives the
			// map itself.
			HashMap<String, String> propertyMappings = getPropertyMap(propertiesListInURL);
			String[] mappedDSPropertiesArray = propertyMappings.values().toArray(new String[propertyMappings.size()]);
			
			DSObject object = dssession.getObject(new DSHandle(handle));
			// A handle of any other type gets 400 before any children are searched.
			if (!object.isTypeOf("Collection")) {
				logger.error("Reqested Object is not of type [Folder]");
				throw new ResourceException(Status.CLIENT_ERROR_BAD_REQUEST,
						"NOT COLLECTION OBJECT");
			}
			logger.trace("GetChildern: mappedDSPropertiesArray "
					+ Arrays.toString(mappedDSPropertiesArray));
			DSCollection col = (DSCollection) object;
			// start and size come straight from the request; a size of -1 means no page limit, and
			// searchChildernPaged treats it that way.
			List<DSObject> rootElements = searchChildernPaged( size, start, sort, col, dssession);
			
			// A null list comes only from the first two branches of searchChildernPaged, when
			// getDestinationsPaged returns null.
			if (rootElements == null) {
				logger.info("GetChildern: No child objects found");
				Element found = generateEmptyFoundElement();
				logger.info("GetChildern: represent method end. creating response model");
				return createJDOMRepresentation(MediaType.APPLICATION_XML, new Document(found));
			}
			
			Element found = createFoundElement();

			// Only the debug line below uses the rewritten size; the list is already paged at this
			// point.
			if(size == -1){
				size = rootElements.size();
			}
			logger.debug("processing the list of object with size ["+rootElements.size()+"] for values from ["+start+"] to ["+(start+size)+"]");		
			List<Element> processedObjects = processObjects(rootElements,propertyMappings);
			// An empty result still gets an empty top-level objects element, so the response has
			// the same shape as in the non-empty case.
			if(processedObjects == null || processedObjects.size() == 0){
				found.addContent(createTopLevelObjects());
			}else{
				for (Element e : processedObjects) {
					found.addContent(e);
				}
			}

			logger.info("GetChildern: represent method end. creating response model");
			return createJDOMRepresentation(MediaType.APPLICATION_XML, new Document(found));
					
		} catch (ResourceException e) {
			logger.error("GetChildern: Exception " + e.getMessage());
			throw e;
		} catch (DSException e) {
			logger.error("GetChildern: Exception " + e.getMessage());
			// Any repository error, such as an unknown handle, is reported as 404.
			throw new ResourceException(Status.CLIENT_ERROR_NOT_FOUND,
					e.getMessage());
		} catch (Exception e) {
			logger.error("GetChildern: Exception " + e.getMessage());
			throw new ResourceException(Status.SERVER_ERROR_INTERNAL,
					e.getMessage());
		}		
	}
	
	
	/**
	 * Pages over a collection's children as if every child collection came first and every
	 * document after them. It counts the child collections and then picks a branch by where the
	 * window from start to start+size falls: wholly after the collections, wholly inside them, or
	 * across the boundary. Both kinds are fetched with the same sort and select set, restricted by
	 * the class lists from getSelectionClasses.
	 */
	protected List<DSObject> searchChildernPaged(int size,int start, Map<String, String> sortProperty, DSCollection col, DSSession dsSession) throws DSException, DSAuthorizationException{
		// The inner select set carries no properties and is reached through containment links at
		// depth 1, while the outer one asks for all properties of each returned object.
		DSCompoundSelectSet ss = new DSCompoundSelectSet(DSSelectSet.NO_PROPERTIES, false, false, false, null, null);
		String[] types = { "containment" };
		DSSelectLinkInfo destinationLink = new DSSelectLinkInfo(types, 1, ss);
		DSCompoundSelectSet selectSet =  new DSCompoundSelectSet(DSSelectSet.ALL_PROPERTIES, true, false, false, new DSSelectLinkInfo[] {destinationLink}, null);
		selectSet.addLinkInfo(destinationLink);
		DSSortSpec[] sort = getSortForGetDestinationPaged(sortProperty);	
		String[] childArrayCollections = getSelectionClassesForCollection(dsSession);
		String[] childArrayDocuments = getSelectionClassesForDocument(dsSession);
		int collectionCount = getNumberOfChildrenCollection(col, childArrayCollections);
		// Example: 5 child collections, start 7, size 4. Since 5 < 8, documentStart is 2 and
		// documents are asked for from position 3 with page size 4, which skips the two documents
		// already covered by positions 5 and 6 after the collections.
		if(collectionCount < start+1){
			logger.debug("Start is ["+start+"] and number of collections avaialble is ["+collectionCount+"]. searching for the documents");
			int documentStart = start - collectionCount;
			DSObjectIterator objIter = (DSObjectIterator)col.getDestinationsPaged(
					new String[] {"containment"}, documentStart+1, size, sort, childArrayDocuments, selectSet);
			if(objIter == null){
				return null;
			}
			return convertIteratorToList(objIter, false, null);
			
		}else if(size != -1 && collectionCount >= start+size){
			logger.info("Number of collections ["+collectionCount+"] grater than start + size ["+(start+size)+"]. searching for collections");
			DSObjectIterator objIter = (DSObjectIterator)col.getDestinationsPaged(
					new String[] {"containment"}, start+1, size, sort, childArrayCollections, selectSet);
			if(objIter == null){
				return null;
			}
			return convertIteratorToList(objIter, false, null);
		}else{
			// Example: 5 collections, start 3, size 4. Collections are asked for from position 4
			// with page size 4, and at most two remain there, so includedCollection is 2 and
			// requiredDocuments is 2, taken from the first document on. When size is -1,
			// requiredDocuments stays -1 and neither list is limited.
			int includedCollection = collectionCount - start;
			int requiredDocuments = size == -1 ? -1 : size - includedCollection;
			DSObjectIterator colObjIter =(DSObjectIterator)col.getDestinationsPaged(
					new String[] {"containment"}, start+1, size, sort, childArrayCollections, selectSet);
			List<DSObject> collections = convertIteratorToList(colObjIter, false, null);
			DSObjectIterator docObjIter = (DSObjectIterator)col.getDestinationsPaged(
					new String[] {"containment"}, 1, requiredDocuments, sort, childArrayDocuments, selectSet);
			List<DSObject> documents = convertIteratorToList(docObjIter, false, null);
			
			// Collections are appended before documents so that the combined page keeps the order
			// the counting above assumes.
			List<DSObject> objects = new ArrayList<DSObject>();
			objects.addAll(collections);
			objects.addAll(documents);
			return objects;
		}

	}
	
	/**
	 * Counts only the children reached through containment whose class is in childArray, the same
	 * list used to fetch collections, so the count matches the pages.
	 */
	private int getNumberOfChildrenCollection(DSCollection col,String[] childArray) throws DSAuthorizationException, DSException {
		String[] types = {"containment"};
		logger.info("Trying to search the number of collections in the parent collection");
		int count = col.getDestinationCount(types, childArray);
		logger.info("Found ["+count+"] number of child collections");
		return count;
	}

	private String[] getSelectionClassesForCollection(DSSession dssession){
		return getSelectionClasses(dssession, "Collection");
	}
	private String[] getSelectionClassesForDocument(DSSession dssession){
		return getSelectionClasses(dssession, "Document");
	}
	
	/**
	 * Builds the class filter for a base class: the base name itself plus each class whose
	 * original class name equals it, ignoring case, except a class named Object. This picks up
	 * custom classes derived from the base. A HashSet merges duplicates, so the order of the array
	 * is not fixed. If listing the classes fails, only the base name is returned.
	 */
	private String[] getSelectionClasses(DSSession dssession, String dsclass){
		Set<String> classesSet = new HashSet<String>();
		classesSet.add(dsclass);
		DSClass[] classes;
		try {
			classes = dssession.getDSClasses();
			if (classes != null) {
				for (DSClass dsClass : classes) {
					if (!"Object".equalsIgnoreCase(dsClass.getName())) {
						if (dsclass.equalsIgnoreCase(dsClass.getOriginalClassName())) {
							classesSet.add(dsClass.getName());
						}
					}
				}
			}
		} catch (DSException e) {
			logger.warn("generating restriction list failed. defaulting to Document and Collection: Exception "+e.getMessage());
		}
		return classesSet.toArray(new String[classesSet.size()]);
	}

	/**
	 * Turns sort1/order1 and the optional sort2/order2 into DSSortSpec entries, in that order.
	 * Each API name is mapped to a repository name. An unmapped name is accepted only if it is
	 * handle or classType, and any other unmapped name gives 400. Example: a sort1 that maps to
	 * title, with no order and no sort2, yields title ascending followed by a classType ascending
	 * tail.
	 */
	private DSSortSpec[] getSortForGetDestinationPaged(Map<String, String> sortMap){
		DSSortSpec[] sortSpec = null;
		List<DSSortSpec> sordSpecs = new ArrayList<DSSortSpec>();
		boolean containsHandle = false;

		String sortOn = sortMap.get("sort1");
		if(sortOn != null && !sortOn.isEmpty()){
			sortOn = propertyManager.getDSPropertyNameFromAPIPropertyName(sortOn);
			if(sortOn == null || sortOn.isEmpty()){
				// Unmapped properties that are still sortable: handle and classType
				if(sortMap.get("sort1").equalsIgnoreCase("handle")){
					sortOn = "handle";
					containsHandle = true;
				}else if(sortMap.get("sort1").equalsIgnoreCase("classType")){
					sortOn = "classType";
					containsHandle = true;
				}else{
					String msg = "Sort Property ["+sortMap.get("sort1")+"] is not mapped";
					logger.error(msg);
					throw new ResourceException(Status.CLIENT_ERROR_BAD_REQUEST, msg);
				}
			}
			int sortOrder = getSortOrder(sortMap, "order1");
			logger.debug("Sorting primeraly on ["+sortOn+"] in order ["+sortOrder+"]");
			sordSpecs.add(getSpec(sortOn, sortOrder));
		}else{
			// Without sort1 the request is rejected, so getDestinationsPaged always gets at least
			// one key.
			String msg = "First sort property is a mandatory";
			logger.error(msg);
			throw new ResourceException(Status.CLIENT_ERROR_BAD_REQUEST, msg);
		}
					
		sortOn = sortMap.get("sort2");
		if(sortOn != null && !sortOn.isEmpty()){
			sortOn = propertyManager.getDSPropertyNameFromAPIPropertyName(sortOn);
			if(sortOn == null || sortOn.isEmpty()){
				// Unmapped properties that are still sortable: handle and classType
				if(sortMap.get("sort2").equalsIgnoreCase("handle")){
					sortOn = "handle";
					containsHandle = true;
				}else if(sortMap.get("sort2").equalsIgnoreCase("classType")){
					sortOn = "classType";
					containsHandle = true;
				}else{
					String msg = "Sort Property ["+sortMap.get("sort2")+"] is not mapped";
					logger.error(msg);
					throw new ResourceException(Status.CLIENT_ERROR_BAD_REQUEST, msg);
				}
			}
			int sortOrder = getSortOrder(sortMap, "order2");
			logger.debug("Sorting secondaryly on ["+sortOn+"] in order ["+sortOrder+"]");
			sordSpecs.add(getSpec(sortOn, sortOrder));
		}else{
			logger.debug("No Secandary sorting defined");
		}

		// Add classType sorting last when neither handle nor classType is sorted on.
		if(!containsHandle){
			logger.debug("Handle/classType is not a part of the sorting. Adding handle/classType based sorting as last resort");
			sordSpecs.add(getSpec("classType", 0));			
		}
		sortSpec = sordSpecs.toArray(new DSSortSpec[sordSpecs.size()]);
		return sortSpec;
	}
	
	/**
	 * Maps the order value to the code DSSortSpec takes: 0 for ascending and 1 for descending. A
	 * key that is absent or empty also gives 0, and any other value gives 400.
	 */
	private int getSortOrder(Map<String, String> propMap, String key){
		String value = propMap.get(key);
		if(value != null && !value.isEmpty()){
			if(value.equals("ascending")){
				return 0;
			}else if(value.equalsIgnoreCase("descending")){
				return 1;
			}else{
				String msg = "Provided sort order is invalid ["+value+"]";
				logger.error(msg);
				throw new ResourceException(Status.CLIENT_ERROR_BAD_REQUEST, msg);
			}
		}else{
			return 0;
		}
	}
	
	/**
	 * Accepts only a fixed set of property names and turns each into the field the sort runs on.
	 * Any other name gives 400, even one that propertyManager mapped successfully in
	 * getSortForGetDestinationPaged.
	 */
	private DSSortSpec getSpec(String property, int order){
		DSSortSpec sortSpec = null;
		if("classType".equalsIgnoreCase(property)){
			sortSpec = new DSSortSpec("classname", order);
		} else if("title".equalsIgnoreCase(property)){
			sortSpec = new DSSortSpec("Object.title", order);
		} else if("handle".equalsIgnoreCase(property)){
			sortSpec = new DSSortSpec("classname", order);
		} else if("summary".equalsIgnoreCase(property)){
			sortSpec = new DSSortSpec("Object.summary", order);
		} else if("owner".equalsIgnoreCase(property)){
			sortSpec = new DSSortSpec("owner", order);
		} else if("modified_date".equalsIgnoreCase(property)){
			sortSpec = new DSSortSpec("Object.modified_date", order);
		} else if("create_date".equalsIgnoreCase(property)){
			sortSpec = new DSSortSpec("Object.create_date", order);
		} else {
			String msg = "Cannot sort on property ["+property+"]";
			logger.error(msg);
			throw new ResourceException(Status.CLIENT_ERROR_BAD_REQUEST, msg);
		}
		return sortSpec;
	}
	

	/**
	 * returns a basic XML low level representation for added object
	 */
	@Post("*/*")
	public Representation acceptRepresentation(Representation entity)
			throws ResourceException, DSException {
		// Handles POST: the handle must name an existing collection, and then a multipart body
		// creates a document while any other body creates a collection. Each field name must map
		// to a repository property or be a system property, or the request gets 400.
		logger.setLevel(getLogLevel());
		logger.info("add Object: method start");
		
		DSSession dssession = getDSSession();
		
		String colHandle = getURIParameterValue("handle");
		
		logger.trace("Adding object to collection ["+colHandle+"]");

		// Runs before the body is read, so a bad parent handle fails with 400 or 404 before any
		// upload is handled.
		validateColHandle(colHandle, dssession);
		
		if (MediaType.MULTIPART_FORM_DATA.equals(entity.getMediaType(), true)) {
			logger.info("add Document: method start");
			File file = null;
			DiskFileItemFactory factory = new DiskFileItemFactory();
			// Parts up to this many bytes stay in memory; larger ones are spilled to disk by the
			// factory.
			factory.setSizeThreshold(1000240);
			RestletFileUpload upload = new RestletFileUpload(factory);
			List<FileItem> items;
			Request request;
			try {
				request = getRequest();
				// The entity is buffered so that the body can be parsed here and then read again
				// as text by fixEncoding.
				request.setEntity(new BufferingRepresentation(request.getEntity()));
				items = upload.parseRequest(request);
						
			} catch (Exception e) {
				// Any parse failure, including an empty body, is reported as 400.
				throw new ResourceException(Status.CLIENT_ERROR_BAD_REQUEST,
						"Multi part request with no content.");
			}
			try {
				Map<String, String> props = new HashMap<String, String>();
				
				String filename = null;
				
				for (Iterator<FileItem> it = items.iterator(); it.hasNext();){
					FileItem fi = it.next();
					String name = fi.getName();					
					// A part without a file name is a form field; its bytes are read as UTF-8 and
					// stored under the repository property name.
					if (name == null) {
						String dsPropName = propertyManager.getDSPropertyNameFromAPIPropertyName(fi.getFieldName());
						if(dsPropName == null || dsPropName.isEmpty()){
							if(!isSystemProperty(fi.getFieldName())){
								throw new ResourceException(
										Status.CLIENT_ERROR_BAD_REQUEST,
										"Only Mapped properties are supported. ["+fi.getFieldName()+"] is not mapped");								
							}else{
								dsPropName = fi.getFieldName();
							}
						}
						props.put(dsPropName, new String(fi.get(),
								"UTF-8"));
						continue;
					}
					
					
					
					// Each file part replaces file, so the last one in the body is the one that
					// gets uploaded.
					filename = fixEncoding(name,request);
					file =  createTempFile(filename);
					
					fi.getInputStream();
					fi.write(file);					
				}				
				
				if (file == null) {
					throw new ResourceException(Status.CLIENT_ERROR_BAD_REQUEST,
							"A file part must be provided.");
				}
				logger.trace("File upload success. creating Document");
				
				// For this branch props holds repository property names, with system property
				// names kept as sent.
				String docHandle = createDocument(colHandle, file, props,dssession);
				
				
				logger.trace("File upload success. Document created successfully");
				
				Element eFound = createXmlResponse(docHandle, dssession);
				logger.info("add Document: method end");
				return createJDOMRepresentation(MediaType.APPLICATION_XML, new Document(eFound));

			} catch (ResourceException re) {
				logger.error("Adding document failed with resouse exception ["+re.getMessage()+"]");
				throw re;
			} catch (Exception e) {
				logger.error("Adding document failed with exception ["+e.getMessage()+"]");
				throw new ResourceException(Status.SERVER_ERROR_INTERNAL, e.getMessage());
			} finally{
				// Runs on success and on failure; deleteTempFile ignores a null file, so a failure
				// before any file part needs no cleanup.
				deleteTempFile(file);				
			}
		}else{
			logger.info("add Collection: method start");
			// A body that is not multipart is read as a form, and its names are checked against
			// the mapping in the loop.
			Form form = new Form(entity);
			Map<String, String> props = new HashMap<String, String>();
			for (Parameter parameter : form) {
				String dsPropName = propertyManager.getDSPropertyNameFromAPIPropertyName(parameter.getName());
				if (dsPropName == null || dsPropName.isEmpty()) {
					if (!isSystemProperty(parameter.getName())) {
						throw new ResourceException(Status.CLIENT_ERROR_BAD_REQUEST,
								"Only Mapped properties are supported. [" + parameter.getName() + "] is not mapped");
					} else {
						dsPropName = parameter.getName();
					}
				}
				props.put(parameter.getName(), parameter.getValue());
			}
			try {
				logger.trace("Creating collection under ["+colHandle+"]");
				// Title, class and classType are validated inside createCollection.
				String collectionHandle = createCollection(colHandle, props,dssession);
				logger.trace("Collection created successfully");
				Element eFound = createXmlResponse(collectionHandle, dssession);
				logger.info("add Collection: method end");
				return createJDOMRepresentation(MediaType.APPLICATION_XML, new Document(eFound));
			} catch (ResourceException re) {
				logger.error("Adding Collection failed with resouse exception ["+re.getMessage()+"]");
				throw re;
			} catch (Exception e) {
				logger.error("Adding Collection failed with exception ["+e.getMessage()+"]");
				throw new ResourceException(Status.SERVER_ERROR_INTERNAL, e.getMessage());
			}
		}
			
	}
	/**
	 * Returns the name to use on disk. A name that starts with the utf-8 marker is taken as Base64
	 * after its first ten characters and decoded as UTF-8. If the marker appears past the very
	 * start of the raw body, the same number of characters is first copied from there, so the body
	 * text is decoded instead of the parsed name. On Windows hosts the result then goes through
	 * cleanFileName. Null and empty names are returned unchanged.
	 */
	private String fixEncoding(String fileName, Request request){
		if(fileName != null && !fileName.isEmpty()){
			String str = "=?utf-8?";
			if(fileName.startsWith(str)){
				logger.debug("File name is utf-8 encoded. Decoding...");
				String requestBody = request.getEntityAsText();
				int startIdx = requestBody.indexOf(str);
				
				if(startIdx > 0){
					fileName = requestBody.substring(startIdx, startIdx+fileName.length());
				}

				fileName = fileName.substring(10);
	            // Base64 here comes from commons-codec; if the UTF-8 decoding fails, the warning
	            // path keeps the encoded name.
	            byte[] decoded = Base64.decodeBase64(fileName.getBytes());
				try {
					fileName = new String(decoded, "UTF-8");
					logger.debug("UTF-8 decoded file name is ["+fileName+"]");
				} catch (UnsupportedEncodingException e) {
					logger.warn("Encrypted file name found but failed to decode. using the excrypted file name as is.");
				}
			}
			
			//If windows than remove invalid chars
			if(isWindows()){
				logger.debug("Clearing any unsupported characters for windows deployements");
				fileName = cleanFileName(fileName);
			}            	
		}		
		return fileName;
	}
	
	/**
	 * Read on each call from the os.name system property.
	 */
	private boolean isWindows(){
    	return System.getProperty("os.name").startsWith("Windows");		
	}
	
    /**
     * Drops each code point listed in illegalChars. It walks by code point, so surrogate pairs
     * stay whole. binarySearch needs illegalChars sorted ascending, which it is. A name left
     * empty, or left as only an extension, gets a random xcm_file_ name.
     */
    public static String cleanFileName(String badFileName) {
        int[] illegalChars = {0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,
                21,22,23,24,25,26,27,28,29,30,31,34,42,47,58,60,62,63,92,124};

        StringBuilder cleanName = new StringBuilder();

        int len = badFileName.length();
        for (int i=0; i<len; ) {
            int c = badFileName.codePointAt(i);
            if (Arrays.binarySearch(illegalChars, c) < 0) {
                cleanName.appendCodePoint(c);
            }
            i += Character.charCount(c);
        }
        
        String name = cleanName.toString();
        // split drops trailing empty strings, so .txt. also gives an empty part and txt, and only
        // the endsWith check below keeps it out of the extension case.
        String[] fileParts = name.split("\\.");
        
        if (cleanName.length() == 0) {
            // File Name was made up of only illegal chars or was a blank string
            cleanName = new StringBuilder().append("xcm_file_").append(UUID.randomUUID().toString());
        } else if (fileParts.length == 2 && fileParts[0].length() == 0 && !name.endsWith(".")){
        	// File Name was in the form '.ex', where 'ex' would be a file extention
        	String ext = fileParts[1];
        	// Example: .txt splits into an empty part and txt and does not end with a dot, so it
        	// becomes xcm_file_ plus a random UUID plus .txt. A name such as a.txt has a non-empty
        	// first part and is kept.
        	cleanName = new StringBuilder().append("xcm_file_").append(UUID.randomUUID().toString()).append(".").append(ext);
        }
        return cleanName.toString();
    }	

	/**
	 * Builds found, then objects, then object for one new item, with its handle and its API class
	 * name. The class comes from the object's original class name mapped through propertyManager;
	 * if that lookup fails, the class part of the handle is used.
	 */
	private Element createXmlResponse(String docHandle, DSSession dssession) {
		Element eFound = createFoundElement();
		Element eObjects = createTopLevelObjects();
		Element eObject = createObject();
		eObject.setAttribute("handle", docHandle);
		String klass;
		try {
			String localClassName = dssession.getObject(new DSHandle(docHandle)).getDSClass().getOriginalClassName();
			klass = propertyManager.getAPIClassNameFromDSClassName(localClassName);
		} catch (Exception e) {
			logger.warn("Getting the original class name failed. using the class name");
			klass = new DSHandle(docHandle).getClassName();
		}
		eObject.setAttribute("class", klass);
		eObjects.addContent(eObject);
		eFound.addContent(eObjects);
		return eFound;
	}

	/**
	 * The cast is the check: an object of another type throws ClassCastException and gives 400,
	 * and any other failure, such as an unknown handle, gives 404. No properties are loaded.
	 */
	private void validateColHandle(String colHandle, DSSession dssession) {
		try {
			logger.trace("validating column handle [+"+colHandle+"]");
			DSCollection col = (DSCollection) dssession
					.getObject(new DSHandle(colHandle),
							DSSelectSet.NO_PROPERTIES);
			logger.trace("validating column handle [+"+colHandle+"]. success");
		} catch (ClassCastException e) {
			logger.trace("validating column handle [+"+colHandle+"]. failed");
			throw new ResourceException(
					Status.CLIENT_ERROR_BAD_REQUEST, "The supplied handle does not belong to Collection type");
		} catch (Exception e) {
			logger.trace("validating column handle [+"+colHandle+"]. failed");
			throw new ResourceException(
					Status.CLIENT_ERROR_NOT_FOUND,
					"The supplied handle does not belong to Collection object");
		}
	}


	/**
	 * Creates a fresh directory named XCMAPI plus the current milliseconds under the tmp folder of
	 * the install home, looping until the name is unused. It returns a File for filename inside
	 * that directory without creating the file. deleteTempFile relies on the XCMAPI name to remove
	 * the whole directory. A missing install home property gives 500.
	 */
	private File createTempFile(String filename){
		String installHome = System.getProperty("com.cymelia.docushare.install");
		if(installHome != null && !installHome.isEmpty()){
			File tmpDir = new File(installHome + File.separator + "tmp");
			if(!tmpDir.exists()){
				tmpDir.mkdir();
			}
			File tmpFileDir;
			do {
				tmpFileDir = new File(tmpDir + File.separator + "XCMAPI" +System.currentTimeMillis());
			} while ( tmpFileDir.exists() );
			tmpFileDir.mkdir();
			
			File tmpFile = new File(tmpFileDir.getAbsolutePath()+File.separator+filename);
			try {
				// Canonical paths resolve any .. segments and separators in filename. A name that
				// would land outside the new directory, such as ../x, which resolves into tmp
				// itself, removes the directory and gives 400.
				String dirPath = tmpFileDir.getCanonicalPath() + File.separator;
				if(!tmpFile.getCanonicalPath().startsWith(dirPath)){
					removeDir(tmpFileDir);
					throw new ResourceException(
							Status.CLIENT_ERROR_BAD_REQUEST, "Invalid file name ["+filename+"]");
				}
			} catch (IOException e) {
				removeDir(tmpFileDir);
				throw new ResourceException(
						Status.SERVER_ERROR_INTERNAL, e.getMessage());
			}
			return tmpFile;
		}else{
			throw new ResourceException(
					Status.SERVER_ERROR_INTERNAL, "Unable to get DocuShare Install Home Path");
		}
	}
	


	/**
	 * Validates and then creates a folder under colHandle. The API class must be the API name of
	 * Collection and must map back to Collection. classType is mapped when a mapping exists, must
	 * name a server class whose original class is Collection, and may not be the literal
	 * Collection. class and classType are removed from props before the remaining values are
	 * injected into a prototype.
	 */
	private String createCollection(String colHandle,
			Map<String, String> props,DSSession dssession) throws Exception {
		validateTitle(props);
		String klass = validateAndGetClass(props);
	
		if(!klass.equalsIgnoreCase(propertyManager.getAPIClassNameFromDSClassName("Collection"))){
			throw new ResourceException(
					Status.CLIENT_ERROR_BAD_REQUEST,"When creating Folder class must be of a Folder.");				
		}		
		String classType = validateAndGetClassType(props);
		// reject the system class name "Collection" as classType
		if(classType.equalsIgnoreCase("Collection")){
			throw new ResourceException(
					Status.CLIENT_ERROR_BAD_REQUEST,"When creating Folder class type must be of a Folder.");				
		}

		// An empty mapping result means classType has no API mapping, so the name is used as sent,
		// for example a custom folder class known only by its server name.
		classType = propertyManager.getDSClassNameFromAPIClassName(classType).isEmpty()?classType:propertyManager.getDSClassNameFromAPIClassName(classType);
		klass = propertyManager.getDSClassNameFromAPIClassName(klass);
		
		// the class parameter must map to Collection
		if(!klass.equalsIgnoreCase("Collection")){
			throw new ResourceException(
					Status.CLIENT_ERROR_BAD_REQUEST,"When creating Folder class must be of a Folder.");								
		}
		
		// Check if the class type is indeed a type of a Folder and not something with
		// same name but different structure
		DSClass dsclass = dssession.getDSClass(classType);
		if(dsclass == null){
			throw new ResourceException(
					Status.CLIENT_ERROR_BAD_REQUEST,"When creating a Folder classType must be of a Folder.");
		}
		String originalClassName = dsclass.getOriginalClassName();
		if(!originalClassName.equalsIgnoreCase("Collection")){
			throw new ResourceException(
					Status.CLIENT_ERROR_BAD_REQUEST,"When creating a Folder classType must be of a Folder.");				
		}		
		
		// Validations ended. creating the folder.
		try{
			// The owner is resolved from the owner value before the object is created; DS error
			// code 63 inside this block is reported as 403.
			DSLoginPrincipal owner = extractUser(dssession, props.get("owner"));			
			DSProperties colProto = dsclass.createPrototype();
			injectProperties(props, colProto, dsclass);
			DSCollection parent = (DSCollection)dssession.getObject(new DSHandle(colHandle), DSSelectSet.NO_PROPERTIES);
			DSHandle handle = dssession.createObject(colProto, "containment", parent, owner, null);
			return handle.toString();
		}catch(DSException de){
			if(de.getErrorCode() == 63){
				throw new ResourceException(
						Status.CLIENT_ERROR_FORBIDDEN, "The Provided Owner does not have permission to create this Collection");			
			}else{
				throw de;
			}
		}catch (ResourceException re) {
			throw re;
		} catch (Exception e) {
			throw new ResourceException(
					Status.SERVER_ERROR_INTERNAL, e.getMessage());
		}

	}

	/**
	 * Creates a document in colHandle from the uploaded file. class must map to Document, and that
	 * class must exist with Document as its original class. classType is mapped when a mapping
	 * exists and selects the class the prototype is built from; it must exist on the server or the
	 * request gets 400. The file is attached as a FileContentElement on its absolute path.
	 */
	private String createDocument(String colHandle, File file,
			Map<String, String> props,DSSession dssession)
			throws Exception {
		validateTitle(props);
		String klass = validateAndGetClass(props);
		String classType = validateAndGetClassType(props);
		klass = propertyManager.getDSClassNameFromAPIClassName(klass);
		classType = propertyManager.getDSClassNameFromAPIClassName(classType).isEmpty()?classType:propertyManager.getDSClassNameFromAPIClassName(classType);
		
		if(!klass.equalsIgnoreCase("Document")){
			throw new ResourceException(
					Status.CLIENT_ERROR_BAD_REQUEST,"uploading file is only supported for Document and its clones");			
		}
		DSClass dsclass =  dssession.getDSClass(klass);
		if(dsclass == null){
			throw new ResourceException(
					Status.CLIENT_ERROR_BAD_REQUEST,"when creating Document class must be of a Document");			
		}
		String originalClassName = dsclass.getOriginalClassName();
		if(!originalClassName.equalsIgnoreCase("Document")){
			throw new ResourceException(
					Status.CLIENT_ERROR_BAD_REQUEST,"when creating Document class must be of a Document");				
		}
		
		// Resolved outside the try, so a DSException from the owner lookup is not turned into 403
		// here.
		DSLoginPrincipal owner = extractUser(dssession, props.get("owner"));
		
		try{
			DSClass docClass = dssession.getDSClass(classType);
			if (docClass == null) {
				logger.error("Provided custom class ["+classType+"] is not found on the server");
				throw new ResourceException(Status.CLIENT_ERROR_BAD_REQUEST,
						"Provided custom class ["+classType+"] is not found on the server");
			}
			
			DSProperties docProto = docClass.createPrototype();
			injectProperties(props, docProto, docClass);
	
			DSContentElement[] content = { new FileContentElement(
					file.getAbsolutePath(), false) };
			DSCollection parent = (DSCollection)dssession.getObject(new DSHandle(colHandle), DSSelectSet.NO_PROPERTIES);
			
			DSHandle dshDoc = dssession.createDocument(docProto,
					null, null, content, null, "containment", parent, owner, null);
			return dshDoc.toString();
		}catch(ResourceException e){
			// A ResourceException is rethrown first so that the 400 for an unknown class keeps its
			// status; other DS errors reach acceptRepresentation, which answers 500.
			throw e;
		} catch(DSException de){
			if(de.getErrorCode() == 63){
				throw new ResourceException(
						Status.CLIENT_ERROR_FORBIDDEN, "The Provided Owner does not have permission to create this document");			
			}else{
				throw de;
			}
		} catch (Exception e) {
			throw e;
		}
	}

	private String validateAndGetClassType(Map<String, String> props) {
		// Requires a non-empty classType and removes it from props, so the map later passed to
		// injectProperties no longer holds it. The key lookup is case sensitive.
		String classType = props.get("classType");
		if (classType == null || classType.isEmpty()) {
			throw new ResourceException(
					Status.CLIENT_ERROR_BAD_REQUEST,
					"\"classType\" parameter must be provided. Please note this value is case sensitive  ");

		}
		props.remove("classType");
		return classType;
	}

	private String validateAndGetClass(Map<String, String> props) {
		// Requires a non-empty class and removes it from props, so it is not injected as a
		// property of the new object.
		String klass = props.get("class");
		if (klass == null || klass.isEmpty()) {
			throw new ResourceException(
					Status.CLIENT_ERROR_BAD_REQUEST,
					"\"class\" parameter must be provided. Please note this value is case sensitive  ");

		}
		props.remove("class");
		return klass;
	}

	private void validateTitle(Map<String, String> props) {
		// title is only checked and stays in props, so it is injected with the other properties.
		String title = props.get("title");
		if (title == null || title.isEmpty()) {
			throw new ResourceException(
					Status.CLIENT_ERROR_BAD_REQUEST,
					"\"title\" parameter must be provided. Please note this value is case sensitive  ");

		}
	}
		
	private void deleteTempFile(File file) {
		// Deletes the whole parent directory when its name contains XCMAPI, as those made by
		// createTempFile do; otherwise it deletes only the file. Null and missing files are
		// ignored.
		if(file == null || !file.exists()){
			return;
		}
		File parent = file.getParentFile();
		if(parent.getName().contains("XCMAPI")){
			removeDir(parent);
		}else{
			
			file.delete();
		}
	}
	
	private void removeDir(File file){
		// Deletes depth first, because File.delete does not remove a non-empty directory. Delete
		// failures are not reported.
		if(file.isDirectory()){
			for(File f : file.listFiles()){
				removeDir(f);
			}
		}
		file.delete();
	}
}
