/*
 * Serves the versions of a single document over REST. A POST with a multipart body adds a new
 * version, and a GET returns the existing versions as paged XML. On POST, the document handle is
 * checked first. Form fields are then sorted into document properties, version properties and a
 * preferred-version flag, and the file part is written to a private temporary directory.
 * createDocumentVersion then updates the document, adds the version with a rendition, adjusts the
 * preferred version and assigns the owner. On GET, only the requested properties are loaded, and
 * the sorted list is sliced by start and size. The overridden hook processSpciealCases appends the
 * version number and comment to each rendered element.
 */
package com.cymelia.docushare.xcmapi.resource;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSIterator;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.FileContentElement;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSVersion;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.xcmapi.XCMResource;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.ext.fileupload.RestletFileUpload;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ResourceException;

/**
 * The {handle} template segment is read by both handlers through getURIParameterValue("handle"),
 * and it must name a document.
 */
@Path("/shadow/object/{handle}/xcmAPI/version")
public class VersionHandler extends XCMResource {
    /**
     * The logger is static and so shared by every request, and each handler sets its level from
     * getLogLevel() before it logs anything.
     */
    private static final DSLogger logger = (DSLogger) DSLogger
            .getInstance(VersionHandler.class);

    /**
     * Hands the shared logger to XCMResource, so that base-class logging goes to the same
     * category.
     */
    public VersionHandler() {
        super(logger);
    }

    /**
     * Accepts any media type at the routing level, but the body must be multipart/form-data.
     * Returns an XML found/objects/object tree that carries the new version handle.
     */
    @Post("*/*")
    public Representation acceptRepresentation(Representation entity)
            throws ResourceException, DSException {
        logger.setLevel(getLogLevel());
        logger.info("getVersion: represent method start");

        DSSession dssession = getDSSession();

        // The true argument makes the comparison ignore media-type parameters, so a header such as
        // multipart/form-data with a boundary parameter still matches.
        if (!MediaType.MULTIPART_FORM_DATA.equals(entity.getMediaType(), true)) {
            throw new ResourceException(Status.CLIENT_ERROR_UNSUPPORTED_MEDIA_TYPE,
                    "Provided Media type is not supported. Only multipart form data is supported.");
        }
        File file = null;
        String docHandle = getURIParameterValue("handle");
        logger.trace("Downloading Document with handle [" + docHandle + "]");
        // The handle is checked before the body is parsed, so a bad handle fails without reading
        // the upload. The returned class name becomes the prefix for document fields: for class
        // "Document", the field "Document/title" targets the document's title.
        String className = validateDocuHandle(docHandle, dssession);
        DiskFileItemFactory factory = new DiskFileItemFactory();
        // Parts up to 1000240 bytes are held in memory, and larger parts are buffered to disk by
        // the factory.
        factory.setSizeThreshold(1000240);
        RestletFileUpload upload = new RestletFileUpload(factory);
        String filename = null;
        try {
            List<FileItem> items = upload.parseRequest(getRequest());
            // Extrct File item from multi part request
            // Extract Required properties
            Map<String, String> documentProps = new HashMap<String, String>();
            Map<String, String> versionProps = new HashMap<String, String>();
            // Default preference values: updatePreferred starts true, and updatedPreferredExisit
            // records whether the request supplied any preferred-version field at all.
            // createDocumentVersion only touches the preferred version when that flag is set.
            boolean updatedPreferredExisit = false;
            boolean updatePreferred = true;
            // extract properties and file content. Make sure all correct information is availble
            for (FileItem fi : items) {
                String name = fi.getName();
                // commons-fileupload reports a null name for ordinary form fields, so this branch
                // handles properties and the file part is handled below.
                if (name == null) {

                    String property = fi.getFieldName();
                    if(property != null && property.startsWith(className + "/")) {
                    		// Only the second path segment is kept, so "Document/a/b" becomes "a".
                    		// A bare "Document/" has no second element, so the indexing throws and
                    		// the outer catch answers 500.
                    		property = property.split("/")[1];
	                    	// API property names are translated to repository names. An unmapped
	                    	// name is rejected with 400 unless isSystemProperty accepts it, in
	                    	// which case the name is used unchanged.
	                    	String dsPropName = propertyManager.getDSPropertyNameFromAPIPropertyName(property);
	                		if(dsPropName == null || dsPropName.isEmpty()) {
	                			if(!isSystemProperty(property)) {
	                				throw new ResourceException(Status.CLIENT_ERROR_BAD_REQUEST,
	                						"Only Mapped properties are supported. ["+fi.getFieldName() + "] is not mapped");
	                			}
	                			dsPropName = property;
	                		}
	                    	// Values are decoded as UTF-8. A repeated field name replaces the
	                    	// earlier value, because this is a plain map put.
	                    	documentProps.put(dsPropName, new String(fi.get(),"UTF-8"));
	                    	continue;
                    }
                    // Fields under "Version/" go to versionProps using the same mapping rule. The
                    // preferred-version flag is peeled off first, and any name starting with
                    // "preferredVersion" counts as that flag.
                    if (property != null && property.startsWith("Version/")) {

                    		property = property.split("/")[1];
	                		if (property.startsWith("preferredVersion")) {
	                			String proValue = new String(fi.get(),"UTF-8");
	                			try {
	                				// Boolean.valueOf yields true only for "true" in any letter
	                				// case, so "yes" or "1" is read as false rather than rejected.
	                				updatePreferred = Boolean.valueOf(proValue);
	                				updatedPreferredExisit = true;
	                				continue;
	                			} catch (Exception e) {
	                				throw new ResourceException(Status.CLIENT_ERROR_BAD_REQUEST,
	                						"Value for preferred version updated property [" + proValue + "] is not valid.");
	                			}
	                		}
	                		String dsPropName = propertyManager.getDSPropertyNameFromAPIPropertyName(property);
	                		if(dsPropName == null || dsPropName.isEmpty()) {
	                				if(!isSystemProperty(property)) {
	                					throw new ResourceException(Status.CLIENT_ERROR_BAD_REQUEST,
	                						"Only Mapped properties are supported. ["+fi.getFieldName() + "] is not mapped.");
	                				}
	                				dsPropName = property;
	                			}
	                		versionProps.put(dsPropName, new String(fi.get(),"UTF-8"));
	                    	continue;
                    }
                    // The bare "preferredVersion" field only applies when no flag was seen
                    // earlier. A later "Version/preferredVersion" field always overwrites it, so
                    // the Version-prefixed form wins whatever the order of the parts.
                    if (property != null && property.startsWith("preferredVersion")) {
        				String proValue = new String(fi.get(),"UTF-8");
        				try {
        					if (!updatedPreferredExisit) {
        						updatePreferred = Boolean.valueOf(proValue);
        						updatedPreferredExisit = true;
        					}
        				} catch (Exception e) {
        					throw new ResourceException(Status.CLIENT_ERROR_BAD_REQUEST,
        							"Value for preferred version updated property [" + proValue + "] is not valid.");
        				}
        			}
                    // Form fields without a recognised prefix are ignored without error.
                    continue;
                } // File items end

                // Each file part gets its own fresh temporary directory. With several file parts,
                // the last one becomes the version content.
                filename = name;
                file = createTempFile(filename);
                fi.getInputStream();
                // The temp file does not exist until this write creates it inside the directory
                // made by createTempFile.
                fi.write(file); // writes the uploaded content to the temporary file
            }

            /**
             * creating Version on documents
             */
            if (file == null) {
                // A request made only of form fields is rejected here, before any repository
                // change is made.
                throw new ResourceException(Status.CLIENT_ERROR_BAD_REQUEST,
                        "A file part must be provided.");
            }
            logger.trace("File upload success. creating Version");
            // Property validation, document updates and the version creation itself all happen
            // inside this call. Its ResourceExceptions pass through unchanged.
            String verHandle  = createDocumentVersion(docHandle , file,
            					versionProps, documentProps, dssession, updatePreferred, updatedPreferredExisit);
            logger.trace("File upload success. Version created successfully");
            Element eFound = createFoundElement();
            Element eObjects = createTopLevelObjects();
            Element eObject = createObject();
            // The response carries only the new handle and the fixed class "Version", with no
            // other properties.
            eObject.setAttribute("handle", verHandle);
            eObject.setAttribute("class", "Version");
            eObjects.addContent(eObject);
            eFound.addContent(eObjects);
            logger.info("add Version: method end");
            return createJDOMRepresentation(
                    MediaType.APPLICATION_XML, new Document(eFound));

        } catch (ResourceException e) {
            // Client errors raised above keep their status. Only unexpected exceptions are
            // converted to 500 below.
            logger.error("Adding document failed with exception [" + e.getMessage() + "].");
            throw e;
        } catch (Exception e) {
            logger.error("Adding document failed with exception [" + e.getMessage() + "].");
            throw new ResourceException(Status.SERVER_ERROR_INTERNAL, e.getMessage());
        } finally {
        	// Runs on success and on failure alike. A null file, meaning no file part was reached,
        	// makes this a no-op.
        	deleteTempFile(file);
        }
    }

    /**
     * Lists the document's versions using the property list, start, size and sort parameters taken
     * from the request.
     */
    @Get
    public Representation represent() throws ResourceException,
            DSAuthorizationException, DSException {
        logger.setLevel(getLogLevel());
        logger.info("getVersions list method start");

        DSSession dssession = getDSSession();

        String handle = getURIParameterValue("handle");
        logger.trace("processing object with handle [" + handle + "]");
        // Paging and sort values are read before the handle is checked, so a failure while reading
        // them takes precedence over the missing-handle error.
        List<String> propertiesListInURL = getPropertyListInUrl();
        int size = getSize();
        logger.trace("Size is [" + size + "]");
        int start = getStart();
        logger.trace("start is [" + start + "]");
        Map<String, String> sort = getSort();

        if (handle == null || handle.isEmpty()) {
            logger.error("object handle is invalid");
            throw new ResourceException(Status.CLIENT_ERROR_BAD_REQUEST);
        }
        try {
            // Read the properties information from the URL
            HashMap<String, String> propertyMappings = getPropertyMap(propertiesListInURL);
            String[] mappedDSPropertiesArray = propertyMappings.values().toArray(
                    new String[propertyMappings.size()]);

            logger.trace("getVersion: mappedDSPropertiesArray "
                    +Arrays.toString(mappedDSPropertiesArray));


            DSObject object = dssession.getObject(new DSHandle(handle));
            // The object must be a Document. Any other type is a 400.
            if (!object.isTypeOf("Document")) {
                logger.error("Reqested Doccument is not of type [Document]");
                throw new ResourceException(Status.CLIENT_ERROR_BAD_REQUEST, "NOT DOCUMENT OBJECT");
            }

            DSDocument doc = (DSDocument) object;
            DSSelectSet selectPropertySet =  new DSSelectSet(mappedDSPropertiesArray);
            DSObjectIterator objIter = doc.getVersions(selectPropertySet);

            if (objIter == null) {
                logger.error("GetVersions list: No version objects found");
                throw new ResourceException(Status.CLIENT_ERROR_NOT_FOUND, "No version objects found.");
            }

            Element found = createFoundElement();

            // The iterator is materialised and sorted into a list so that it can be sliced by
            // index.
            List<DSObject> rootElements = convertIteratorToList(objIter,true,sort);

            // In case size is -1 get all the objects in the list
            if (size == -1) {
                size = rootElements.size();
            }
            if(start>=rootElements.size()){
                start = rootElements.size();
            }
            int processSize = start + size>rootElements.size()?rootElements.size():start+size;
            logger.trace("processing the list of object with size ["+rootElements.size()+
                    "] for values from [" +start +"] to ["+processSize + "]");


            List<Element> processedObjects = processObjects(rootElements.subList(start, processSize),propertyMappings);

            // An empty page still returns an empty objects element, so clients always receive the
            // same XML shape.
            if (processedObjects == null || processedObjects.size() == 0) {
                found.addContent(createTopLevelObjects());
            } else {
                for (Element e : processedObjects) {
                    found.addContent(e);
                }
            }

            logger.info("getVersions list method end");
            return createJDOMRepresentation(
                    MediaType.APPLICATION_XML, new Document(found));

        } catch (ResourceException e) {
            logger.error("Get versions list failed with Exception [" + e.getMessage() + "]");
            throw e;
        } catch (DSAuthorizationException e) {
            logger.error("Get versions list failed with Exception [" + e.getMessage() + "]");
            throw new ResourceException(
                    Status.CLIENT_ERROR_UNAUTHORIZED, e.getMessage());
        } catch (DSException e) {
            logger.error("Get versions list failed with Exception [" + e.getMessage() + "]");
            throw new ResourceException(
                    Status.CLIENT_ERROR_NOT_FOUND, e.getMessage());
        } catch (Exception e) {
            logger.error("Get versions list failed with Exception [" + e.getMessage() + "]");
            throw new ResourceException(
                    Status.CLIENT_ERROR_NOT_FOUND, e.getMessage());
        }
    }
    /**
     * Expects obj to be a DSVersion, because it casts without checking. Each of the two extra
     * elements is fetched in its own try block, so failing to read the version number does not
     * prevent the description from being added, and the reverse also holds.
     */
    @Override
    protected void processSpciealCases(DSObject obj, Element element) {
        DSVersion version = (DSVersion) obj;
        try {
            Element property = new Element("versionNumber");
            property.setText(String.valueOf(version.getVersionNumber()));
            element.addContent(property);
        } catch (DSAuthorizationException e) {
            logger.warn("Version number picking failed. ignoring ["
                    + e.getMessage() + "]");
        } catch (DSException e) {
            logger.warn("Version number picking failed. ignoring ["
                    + e.getMessage() + "]");
        }

        try {
            Element property = new Element("versionDescription");
            // Reads revision_comments, which the POST path fills from the "versionComment" value.
            property.setText(version.getRevisionComments());
            element.addContent(property);
        } catch (DSAuthorizationException e) {
            logger.warn("Version number picking failed. ignoring ["
                    + e.getMessage() + "]");
        } catch (DSException e) {
            logger.warn("Version number picking failed. ignoring ["
                    + e.getMessage() + "]");
        }
        return;
    }

    /**
     * Loads the object with no properties, only to check its type and read its class name. The
     * catch also wraps the non-document 400 thrown inside, so every failure here reaches the
     * client as 404 with the inner message.
     */
    private String validateDocuHandle(String colHandle, DSSession dssession) {
		try {
			logger.trace("validating document handle");
            DSObject obj = dssession.getObject(new DSHandle(colHandle),DSSelectSet.NO_PROPERTIES);
            if ( !(obj instanceof DSDocument)) {
            	throw new ResourceException(Status.CLIENT_ERROR_BAD_REQUEST, "Versions can be added to Documents or its cloned items only");
            }
			DSDocument col = (DSDocument) obj;
			logger.trace("validating document handle. success");
			if (col == null) {
				throw new ResourceException(Status.CLIENT_ERROR_BAD_REQUEST, "Supplied Handle is invalid");
			}

			return col.getDSClass().getName();
		} catch (Exception e) {
			logger.trace("validating document handle. failed");
			throw new ResourceException(Status.CLIENT_ERROR_NOT_FOUND, e.getMessage());
		}
	}

    /**
     * Builds a unique directory path as <install>/tmp/XCMAPI<millis>/<name>. Only the directories
     * are created here, not the file. deleteTempFile relies on the "XCMAPI" marker in the
     * directory name to remove the whole directory.
     */
    private File createTempFile(String filename) {
        String installHome = System.getProperty("com.cymelia.docushare.install");
        if (installHome == null || installHome.isEmpty()) {
            throw new ResourceException(Status.SERVER_ERROR_INTERNAL, "Unable to get DocuShare Install Home Path");
        }
        // The temp directory lives under the install home given by the com.cymelia.docushare.install
        // system property. Without that property, the upload fails with 500.
        File tmpDir = new File(installHome + File.separator + "tmp");
        if (!tmpDir.exists()) {
            // mkdir creates only the last level, so the install home itself must already exist.
            tmpDir.mkdir();
        }
        File tmpFileDir;
        // Retries with a new timestamp while a directory for the current millisecond already
        // exists, for example when two uploads start in the same millisecond.
        do {
            tmpFileDir = new File(tmpDir + File.separator + "XCMAPI" + System.currentTimeMillis());
        } while (tmpFileDir.exists());

        tmpFileDir.mkdir();
        // keep only the last path segment so the client name cannot leave the temp directory
        return new File(tmpFileDir.getAbsolutePath() + File.separator + new File(filename).getName());

    }

	/**
	 * Order of work: check the mandatory values, apply document changes and save, vet the version
	 * owner, add the version with its rendition, then fix the preferred version and the owner. The
	 * document is saved before the version is added, so document changes remain even if a later
	 * step fails.
	 */
	private String createDocumentVersion(String docHandle, File file, Map<String, String> versionProps,
											Map<String, String> documentProps, DSSession dssession,
											boolean updatePreferred, boolean updatedPreferredExisit)
											throws Exception {
		DSObject parentDoc;
		try {

			// These lookups use the repository-side keys stored by the parsing loop. They find a
			// value only when mapping or the system-property fallback produced exactly "title",
			// "owner" or "versionComment".
			String verTitle 			= versionProps.get("title");
			String versionOwnerString 	= versionProps.get("owner");
			String verComment			= versionProps.get("versionComment");
			validateMandatoryParameters(verTitle,verComment);
			try{
        		parentDoc = dssession.getObject(new DSHandle(docHandle));
			} catch (Exception e) {
				logger.error("upload version method failed with message [" + e.getMessage() + "]");
	            throw new ResourceException(Status.CLIENT_ERROR_NOT_FOUND, "provided object is not found in the server");
			}
        	boolean modified = false;
			// The boolean result of injectProperties seeds modified, and the owner change below
			// can also set it, so the document is saved at most once.
			modified = injectProperties(documentProps,parentDoc, parentDoc.getDSClass());
			if (documentProps.get("owner") != null) {
        		DSLoginPrincipal newOwner = extractUser(dssession , documentProps.get("owner"));


	        	// The owner is only reassigned when the handles differ. A repository error whose
	        	// message contains "Not allowed" becomes 403, and any other error becomes 400.
	        	if (!parentDoc.getOwner().getHandle().equals(newOwner.getHandle())) {
	    			try {
	    				parentDoc.setOwner(newOwner);
	    				modified = true;
	    	        } catch (DSAuthorizationException dae) {
	    	            throw new ResourceException(Status.CLIENT_ERROR_FORBIDDEN,
	    	                    "No Permission to update owner");
	    	        } catch (DSException e) {
	    	        	if (e.getMessage().contains("Not allowed")) {
	    	        		 throw new ResourceException(Status.CLIENT_ERROR_FORBIDDEN,
	         	                    "No Permission to update owner");
	    	        	}
	    	            throw new ResourceException(Status.CLIENT_ERROR_BAD_REQUEST,
	    	                    "owner update failed");
	    	        }
	        	}
        	}
	        if (modified) parentDoc.save();
	        DSLoginPrincipal versionOwner = null;
	        // The version owner is optional and is checked before any version exists. A user at
	        // level "dsLimited" is refused with 403, so nothing is created.
	        versionOwner = extractUser(dssession, versionOwnerString);
	        if (versionOwner != null) {
	        	if (versionOwner.isUserLevel("dsLimited")) {
	        		throw new ResourceException(Status.CLIENT_ERROR_FORBIDDEN,
            				"Version owner does not have proper permissions");
	        	}
	        }
        	DSClass versionClass = dssession.getDSClass("Version");
        	DSProperties versionProto = versionClass.createPrototype();

        	// Title and revision comments are set explicitly on the prototype. The remaining
        	// version properties are then injected on top of them.
        	versionProto.setPropValue("title", verTitle);
        	versionProto.setPropValue("revision_comments", verComment);
        	injectProperties(versionProps, versionProto,versionClass);

        	/**
        	 * Setting Rendition and adding version
        	 */
        	DSClass renditionClass = dssession.getDSClass("Rendition");
        	DSProperties renditionProto = renditionClass.createPrototype();
        	renditionProto.setPropValue("title", verTitle);
        	DSContentElement[] content = new DSContentElement[] {new FileContentElement(file.getAbsolutePath(),false) };

			// The current preferred version is captured before addVersion, so it can be restored
			// after the version is added or if the owner assignment fails.
			DSVersion currentPreferredVersion =((DSDocument) parentDoc).getPreferredVersion(DSSelectSet.NO_PROPERTIES);
			DSHandle newVersionHandle =((DSDocument) parentDoc).addVersion(
					versionProto, renditionProto, content);
			DSVersion version = (DSVersion) dssession.getObject(newVersionHandle);
			// No flag means the preferred version is left as addVersion set it. With true, the new
			// version is made preferred. With false and a current handle starting "v_", the older
			// of the first two listed versions is chosen. Otherwise the previous preferred version
			// is restored.
			if (updatedPreferredExisit) {
				if (updatePreferred) {
					((DSDocument) parentDoc).setPreferredVersion(version);
				} else if (currentPreferredVersion.getHandle().toString().startsWith("v_")) {
					DSIterator itr = ((DSDocument) parentDoc).getVersions(
							DSSelectSet.NO_PROPERTIES);

					if(itr != null){
						// getting first value
						DSVersion version1 = itr.hasNext() ? (DSVersion) itr
								.next() : null;
						// getting second value
						DSVersion version2 = itr.hasNext() ? (DSVersion) itr
								.next() : null;

						// Select the older version between version1 and
						// version2
						((DSDocument) parentDoc).setPreferredVersion(getOlderVersion(
							version1, version2));
					}
				} else {
					((DSDocument) parentDoc).setPreferredVersion(currentPreferredVersion);
				}
			}
            // The owner is assigned after the version exists. If that fails, the finally block
            // restores the old preferred version and detaches the new version. Cleanup errors are
            // printed and swallowed so that the 401 or 403 reaches the client.
            if (versionOwner != null) {
            	boolean success = false;
            	try {
            		version.setOwner(versionOwner);
            		success = true;
            	} catch (DSAuthorizationException dae) {
		             throw new ResourceException(Status.CLIENT_ERROR_UNAUTHORIZED,
		                                "No Permission to update owner or the provided owner does not have enough privilage to own this object");
        	   	} catch (DSException e) {
        	   		throw new ResourceException(Status.CLIENT_ERROR_FORBIDDEN,
        	   				"No Permission to update owner or the provided owner does not have enough privilage to own this object");
        	   	} finally {
        	   		if (!success) {
        	   			try {
        	   				((DSDocument) parentDoc).setPreferredVersion(currentPreferredVersion);
                        parentDoc.removeDestination("version", version);
        	   			} catch (Exception e) {
        	   				 // ignore further as original operation is  failed
        	   				e.printStackTrace();
        	   			}
        	   		}
        	   	}
            }

        	// The caller writes this string into the response's handle attribute.
        	return  newVersionHandle.toString();
		} catch (Exception e) {
			throw e;
		}



	}

	/**
	 * The title is checked first, so when both values are missing only the title error is
	 * reported. An empty string counts as missing.
	 */
	private void validateMandatoryParameters(String verTitle, String verComment) {
		if (verTitle == null || verTitle.isEmpty()) {
			throw new ResourceException(Status.CLIENT_ERROR_BAD_REQUEST,
				"\"Version/title\" parameter must be provided. Please " +
				"note this value is case sensitive  ");

		}
		if (verComment == null || verComment.isEmpty()) {
			throw new ResourceException(Status.CLIENT_ERROR_BAD_REQUEST,
				"\"Version/versionComment\" parameter must be provided. Please " +
				"note this value is case sensitive ");
		}
	}

	/**
	 * If one version is null, the other is returned. Otherwise the handle strings are compared
	 * lexicographically and the smaller one wins: "v_12" against "v_13" returns v_12.
	 */
	private DSVersion getOlderVersion(DSVersion version1, DSVersion version2) {
		if(version1 == null && version2 == null) {
			return null;
		}
		if(version1 == null && version2 != null) {
			return version2;
		}
		if(version1 != null && version2 == null) {
			return version1;
		}
		int compareResult = version1.getHandle().toString()
				.compareTo(version2.getHandle().toString());
		if(compareResult < 0) {
			return version1;
		} else {
			return version2;
		}
	}

	/**
	 * When the parent directory carries the XCMAPI marker, the whole per-upload directory is
	 * removed. Otherwise only the file is deleted. Nothing is done when the file does not exist.
	 */
	private void deleteTempFile(File file) {
		if (file != null && file.exists()) {

			File parent = file.getParentFile();
			if(parent.getName().contains("XCMAPI"))
				removeDir(parent);
			else
				file.delete();
		}
	}

	/**
	 * Deletes depth-first, because File.delete fails on a directory that still has entries.
	 * Children must go before their parent.
	 */
	private void removeDir(File file) {
		if (file.isDirectory()) {

			for (File child : file.listFiles()) {
				removeDir(child);
			}
		}
		file.delete();
	}
}
