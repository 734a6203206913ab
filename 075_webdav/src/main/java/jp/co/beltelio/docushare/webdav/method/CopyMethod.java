package jp.co.beltelio.docushare.webdav.method;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSCollection;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSRendition;
import com.cymelia.docushare.object.DSVersion;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.util.DOMUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import jp.co.beltelio.docushare.webdav.DSWebdavException;
import jp.co.beltelio.docushare.webdav.resource.ObjectResourceIterator;
import jp.co.beltelio.docushare.webdav.resource.ResourceException;
import jp.co.beltelio.docushare.webdav.resource.WebdavResource;
import jp.co.beltelio.docushare.webdav.util.WebdavUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Handles the WebDAV COPY request by recreating the source object, and for containers its
 * descendants, under the destination; every object created is reachable from rootObject so a
 * failure can expunge the whole partial copy.
 */
public class CopyMethod extends PropertyBehaviorMethod {

    /** The DSObject for the root object of the copy/move process */
    protected DSObject rootObject = null;

    private static DSLogger _dscLog = (DSLogger) DSLogger.getInstance("jp.co.beltelio.docushare.webdav");
    
    private static final String LOG_CLASS_NAME = "CopyMethod.";

    /**
     * Contructor
     * 
     * @param manager WebdavMethodManager.
     */
    public CopyMethod(final WebdavMethodManager manager) {
        super(manager);
    }

    /**
     * @see jp.co.beltelio.docushare.webdav.method.WebdavMethod#execute()
     */
    public Document execute() throws DSAuthorizationException, DSWebdavException, DSException {
        String requestUrl = resourceManager.getURL(request);

        // get the requested resource
        String srcUri = WebdavUtils.getPathInfo(request);
        WebdavResource src = resourceManager.getResource(session, srcUri, requestUrl);

        // get the address destination
        String destUri = getDestination(request);

        // A missing Destination header is answered with 404 before any object is looked up or
        // created.
        if (destUri == null) {
            throw new DSWebdavException(404);
        }

        // if the destination is already exist and the overwrite parameter
        // is false, then throw #412 (Preconditon failed)
        if (resourceManager.isExist(session, destUri) && !isOverwrite) {
            throw new DSWebdavException(412);
        }

        // if source is equal to destination,
        // returns #403 (Forbidden)
        if (srcUri.equals(destUri)) {
            throw new DSWebdavException(403);
        }

        // copy the source resources to the destination resources recursively

        // case:1 source is collection(endsWith("/")) and destination is
        // collection
        if (srcUri.charAt(srcUri.length() - 1) == '/' &&
                destUri.charAt(destUri.length() - 1) == '/' &&
                isEquals(WebdavUtils.parsePathInfo(srcUri), WebdavUtils.parsePathInfo(destUri), false)) {
            // For a collection destination the trailing slash leaves the last split element as the
            // final segment, e.g. "/a/b/c/" splits to [, a, b, c] and gives "c" as the new title.
            String[] path = destUri.split("/");
            String newTitle = path[path.length - 1];
            // lastIndexOf finds the last occurrence of the title, so "/a/c/c/" becomes "/a/c/"; an
            // earlier segment with the same text is not matched.
            destUri = destUri.substring(0, destUri.lastIndexOf(newTitle));

            try {
                WebdavResource dest = resourceManager.getResource(session,
                                                                  destUri,
                                                                  requestUrl);
                copy(src, dest, newTitle);
            } catch (ResourceException ex) {
                // Resource-level failures are reported as a 207 multistatus body naming the
                // failing resource rather than as a plain error status.
                Document doc = DOMUtil.newDocument();
                Element multistatus = doc.createElement("multistatus");
                if (resourceManager.isSupportedNamespace()) {
                    multistatus.setAttribute("xmlns", "DAV:");
                }
                doc.appendChild(multistatus);
                createErrorResponse(ex, doc, multistatus);
                setStatus(207);
                // Rollback runs after the response body is built, so an expunge failure surfaces
                // as 500 instead of the multistatus.
                rollback();
                return doc;
                
            } catch (DSWebdavException ex) {
                // we'll handle these seperately...
                // 404: Not Found - The incoming destination URL is actually
                //                  invalid. Correct response is 409.
                if (ex.getErrorCode() == 404) {
                    throw new DSWebdavException(409,
                                                "The destionation of copy is not exist.");
                }
                throw ex;
            } catch (DSException ex) {
                rollback();
                // quota exceeded
                if (ex.errorCode == 1157) {
                    throw new DSWebdavException(430, "Usage quota exceeded. You cannot add any more content because you have exceeded your usage quota.");
                }
                throw ex;
            } catch (Exception ex) {
                rollback();
                throw new DSException(ex);
            }
            
        }

        // case:2 destination is not a collection; its last path segment
        // becomes the title of the copy
        else if (destUri.charAt(destUri.length() - 1) != '/' &&
                 isEquals(WebdavUtils.parsePathInfo(srcUri), WebdavUtils.parsePathInfo(destUri), false)) {
            
            // Takes the text after the last slash as the new title, e.g. "/a/b/report.txt" gives
            // "report.txt" and leaves "/a/b/" as the parent.
            String newTitle = destUri.substring(destUri.lastIndexOf('/') + 1, destUri.length());
            destUri = destUri.substring(0, destUri.lastIndexOf(newTitle));
            
            try {
                WebdavResource dest = resourceManager.getResource(session,
                                                                  destUri,
                                                                  requestUrl);
                copy(src, dest, newTitle);
            } catch (ResourceException ex) {
                Document doc = DOMUtil.newDocument();
                Element multistatus = doc.createElement("multistatus");
                if (resourceManager.isSupportedNamespace()) {
                    multistatus.setAttribute("xmlns", "DAV:");
                }
                doc.appendChild(multistatus);
                createErrorResponse(ex, doc, multistatus);
                setStatus(207);
                rollback();
                return doc;
                
            } catch (DSWebdavException ex) {
                // we'll handle these seperately...
                // 404: Not Found - The incoming destination URL is actually
                //                  invalid. Correct response is 409.
                if (ex.getErrorCode() == 404) {
                    throw new DSWebdavException(409,
                                                "The destionation of copy is not exist.");
                }
                throw ex;
            } catch (DSException ex) {
                rollback();
                throw ex;
            } catch (Exception ex) {
                rollback();
                throw new DSException(ex);
            }
         }

        // case:3 otherwise copy the source into the destination collection
        else {
            // Strips the last segment so the copy goes into its parent collection, keeping the
            // source's own title.
            if (destUri.charAt(destUri.length() - 1) != '/') {
                destUri = destUri.substring(0, destUri.lastIndexOf('/'));
            }
            try {
                WebdavResource dest = resourceManager.getResource(session,
                                                                  destUri,
                                                                  requestUrl);
                copy(src, dest);
            } catch (ResourceException ex) {
                Document doc = DOMUtil.newDocument();
                Element multistatus = doc.createElement("multistatus");
                if (resourceManager.isSupportedNamespace()) {
                    multistatus.setAttribute("xmlns", "DAV:");
                }
                doc.appendChild(multistatus);
                createErrorResponse(ex, doc, multistatus);
                setStatus(207);
                rollback();
                return doc;
                
            } catch (DSWebdavException ex) {
                // we'll handle these seperately...
                // 404: Not Found - The incoming destination URL is actually
                //                  invalid. Correct response is 409.
                if (ex.getErrorCode() == 404) {
                    throw new DSWebdavException(409,
                                                "The destionation of copy is not exist.");
                }
                throw ex;
            } catch (DSException ex) {
                rollback();
                throw ex;
            } catch (Exception ex) {
                rollback();
                throw new DSException(ex);
            }
        }
        // A null document with the default status means success with no response body.
        return null;
    }

    /**
     * Expunges the root object created by the copy process, if any.
     */
    protected void rollback() throws DSException, DSWebdavException {
        DSHandle handle = null;
        if (rootObject != null) {
            try {
                handle = rootObject.getHandle();
                session.expungeObject(handle, new DSSelectSet());
            } catch (DSAuthorizationException ex2) {
                throw new DSWebdavException(500);
            } catch (DSException ex2) {
                throw new DSWebdavException(500);
            }
        }
    }

    /**
     * Copy a WebdavResource(-collection) to another WebdavResource(-collection).
     * 
     * @param srcResource WebdavResource the source of copy request
     * @param destResource WebdavResource the destination of copy request
     * @throws DSWebdavException
     * @throws ResourceException
     * @throws DSException
     * @throws DSAuthorizationException
     */
    protected void copy(WebdavResource srcResource, WebdavResource destResource)
            throws ResourceException, DSWebdavException, DSException, DSAuthorizationException {

        final String LOG_HEADER = LOG_CLASS_NAME + "copy (WebdavResource, WebdavResource): ";
        // Passing true makes this level create its own copy of srcResource under destResource
        // before descending.
        copy(srcResource, destResource, true);
    }

    /**
     * Copy a WebdavResource(-collection) to another WebdavResource(-collection).
     * 
     * @param srcResource WebdavResource the source of copy request
     * @param destResource WebdavResource the destination of copy request
     * @param isSourceContainer boolean the flag whether the source resource
     * 		is a Container or not.
     * @throws DSWebdavException
     * @throws ResourceException
     * @throws DSException
     * @throws DSAuthorizationException
     */
    protected void copy(WebdavResource srcResource, WebdavResource destResource,
            boolean isSourceContainer)
            throws ResourceException, DSWebdavException, DSException, DSAuthorizationException {

        final String LOG_HEADER = LOG_CLASS_NAME + "copy (WebdavResource, WebdavResource, boolean): ";
        DSObject dest = destResource.getInnerObject();
        DSObject src = srcResource.getInnerObject();
        WebdavResource newDest = null;
        ObjectResourceIterator children = null;
        WebdavResource child = null;

        if (isSourceContainer) {
            children = destResource.destinations();
            if (children != null) {
                try {
                    // Scans the destination's existing children for one whose title matches the
                    // source; with overwrite off this fails with 412 before anything is created.
                    while (children.hasNext()) {
                        child = children.nextResource();
                        // a conflicting file is exists in the
                        // destination container
                        if (srcResource.getInnerObject().getTitle().equals(child.getInnerObject().getTitle())) {
                            if (!isOverwrite) {
                                throw new ResourceException(412, child);
                            }
                        }
                    }
                } finally {
                    // Closes the iterator even when the 412 is thrown.
                    children.close();
                }
            }

            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER + "No conflict with copying new file to destintion");
            }

            // create a new object or container in the destination
            DSObject obj = createObject(src, dest);
            // A null result stops recursion for this branch without error.
            if (obj == null) {
                return;
            }
            // the root object of the copying process is set.
            if (rootObject == null) {
                rootObject = obj;
            }
            // create the destination resource
            newDest = resourceManager.getResource(obj, destResource.getUrl());
        } else {
            newDest = destResource;
        }

        // copy the children of the source container to the destination container.
        children = srcResource.destinations();
        if (children != null) {
            try {
                while (children.hasNext()) {
                    child = children.nextResource();
                    // Each child goes through the two-argument copy, so it gets its own conflict check
                    // and new object.
                    copy(child, newDest);
                }
            } finally {
                children.close();
            }
        }
    }

    /**
     * Copy a WebdavResource(-collection) to another WebdavResource(-collection).
     * 
     * @param srcResource WebdavResource the source of copy request
     * @param destResource WebdavResource the destination of copy request
     * @param newTitle String the title of new object.
     * @throws DSWebdavException
     * @throws ResourceException
     * @throws DSException
     * @throws DSAuthorizationException
     */
    protected void copy(WebdavResource srcResource, WebdavResource destResource, String newTitle)
            throws ResourceException, DSWebdavException, DSException, DSAuthorizationException {

        final String LOG_HEADER = LOG_CLASS_NAME + "copy (WebdavResource, WebdavResource, String): ";
        DSObject src = srcResource.getInnerObject();
        StringBuffer newUrl = new StringBuffer();
        String destUrl = destResource.getUrl();
        // Builds the new resource URL, adding a slash only if the parent URL lacks one, e.g.
        // "/a/b" plus "x" gives "/a/b/x".
        if (destUrl.charAt(destUrl.length() - 1) != '/') {
            newUrl.append(destUrl).append('/');
        } else {
            newUrl.append(destUrl);
        }
        newUrl.append(newTitle);

        // create a copy of the source in the destination collection
        DSObject newSrc = createObject(src, (DSCollection) destResource.getInnerObject());
        // The copy is created with the source title first, then renamed and saved.
        newSrc.setTitle(newTitle);
        newSrc.save();

        // the root object of the copying process is set.
        if (rootObject == null) {
            rootObject = newSrc;
        }

        // create the destination resource
        WebdavResource newResource = resourceManager.getResource(newSrc, newUrl.toString());
        // copy the container recursively
        copy(srcResource, newResource, false);

    }

    /**
     * Create an DSObject
     * 
     * @param src DSObject the source object to create
     * @param parent DSObject the destination object (must be a DSContainer)
     * @return DSObject the new DSObject instance
     * @throws DSException
     * @throws DSAuthorizationException
     */
    protected DSObject createObject(DSObject src, DSObject parent)
            throws DSException, DSAuthorizationException {
        final String LOG_HEADER = LOG_CLASS_NAME + "createObject (DSObject, DSObject): ";
        DSObject newObj = null;
        // Documents need their versions and renditions copied; every other type is recreated from
        // its properties only.
        if (src.isTypeOf("Document")) {
            // create a new document with its versions and renditions
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER + "Creating a new document");
            }
            newObj = createDocument((DSDocument) src, (DSCollection) parent);
        } else {
            // Create a new object not copy
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER + "Creating a new object");
            }

            String linkType = WebdavUtils.getLinkType(parent, src.getDSClass(), null);

            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER + "LinkType: " + linkType);
            }

            newObj = createObject(linkType, src, parent);
        }
        return newObj;
    }

    /**
     * Create a new object.
     * 
     * @param linkType String linktype
     * @param src DSObject the source object
     * @param parent DSObject the parent container
     * @return DSObject the created object
     * @throws DSAuthorizationException
     * @throws DSException
     */
    protected DSObject createObject(String linkType, DSObject src, DSObject parent)
            throws DSAuthorizationException, DSException {
        final String LOG_HEADER = LOG_CLASS_NAME + "createObject(s, DSObject, DSObject): ";

        // Instantiate a non-document object. Setup the properties
        DSProperties props = src.toProperties(true);
        // Setup owner
        DSLoginPrincipal owner = src.getOwner();
        // Setup aclEntries
        DSAclEntry[] aclEntries = src.getAclEntries();

        // Create a new object as the child of the destination
        DSHandle handle = session.createObject(props, linkType, parent, owner, aclEntries);
        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug(LOG_HEADER + "New object created: " + handle);
        }
        // Reloads the new object so callers get it with all properties populated.
        return session.getObject(handle, DSSelectSet.ALL_PROPERTIES);
    }

    /**
     * Creates a copy of a document, with its versions and renditions, in the
     * given collection.
     * 
     * @see com.cymelia.docushare.DSSession#createDocument(DSProperties, DSProperties, DSProperties, DSContentElement[], DSLoginPrincipal, String, DSCollection, DSEventInfo, DSAclEntry[])
     * 
     * @param sourceDocument the document to copy
     * @param parent the collection to create the copy in
     * @return com.cymelia.docushare.object.DSDocument
     */
    protected DSDocument createDocument(DSDocument sourceDocument, DSCollection parent)
            throws DSAuthorizationException, DSException {
        
        final String LOG_HEADER = LOG_CLASS_NAME + "createDocument: ";
        DSDocument destinationDocument = null;
        boolean isInitialDocCreated = false;

        // store handles for the source version and rendition that have the
        // prefer flag set on the source(so we can assure it in the destination)
        String preferredVersionHandle = (sourceDocument.getPreferredVersion(DSSelectSet.NO_PROPERTIES)).getHandle().toExternalForm();
        DSProperties doc_props = sourceDocument.toProperties(true);
        
        DSObjectIterator sourceVersions = sourceDocument.getVersions(null);
        if (sourceVersions != null) {
            try {
                
                // place the versions in ascending order of version number and process them in that order
                ArrayList orderedSourceVersions = new ArrayList(sourceVersions.size());
                while (sourceVersions.hasNext()) {
                    DSVersion next = (DSVersion) sourceVersions.nextObject();
                    orderedSourceVersions.add(next);
                }
                // Versions are sorted by version number so the copy receives them in the same
                // order; a lookup error makes the pair compare as equal.
                Collections.sort(orderedSourceVersions, new Comparator() {
                    public int compare(Object o1, Object o2) {
                        try {
                            DSVersion first = (DSVersion) o1;
                            DSVersion second = (DSVersion) o2;
                            int difference = first.getVersionNumber() - second.getVersionNumber();
                            if (difference < 0) {
                                return -1;
                            } else if (difference <= 0) {
                                return 0;
                            } else {
                                return 1;
                            }
                        } catch (DSException dse) {
                            return 0;
                        }
                    }
                });
                
                // Build source document renditionsfor each version
                Iterator iter = orderedSourceVersions.iterator();
                while (iter.hasNext()) {
                    DSVersion currentSourceVersion = (DSVersion) iter.next();
                    // This is the source version's preferred rendition handle; it is compared
                    // against handles of the source renditions being copied.
                    String destPreferedRenditionHandle = (currentSourceVersion.getPreferredRendition(DSSelectSet.NO_PROPERTIES)).getHandle().toExternalForm();
                    
                    if (_dscLog.isDebugEnabled()) {
                        _dscLog.debug(LOG_HEADER + "Processing source version: " + currentSourceVersion.getHandle());
                    }
                    
                    DSVersion currentDestinationVersion = null;
                    DSRendition currentOriginalSourceRendition = null;
                    if (!isInitialDocCreated) {
     
                        // pass all version properties of the source on to the new document
                        DSProperties ver_props = currentSourceVersion.toProperties(true);
                        
                        // the first version added to the [new, copied] doc should be the original rendition of this initial source document version
                        // therefore we must CREATE the document with the original rendition
                        currentOriginalSourceRendition = currentSourceVersion.getOriginalRendition(DSSelectSet.ALL_PROPERTIES);
                       
                        // the content type is taken from the original rendition
                        doc_props.setPropValue("content_type", currentOriginalSourceRendition.getRenditionType());
                        
                        // ...same for rendition props so we can retain/use original info if we have it, and apply default info if we don't
                        DSProperties ren_props = currentOriginalSourceRendition.toProperties(true);
                        
                        DSContentElement[] contents = currentOriginalSourceRendition.getContentElements();

                        // copy the ACL entries of the source document
                        DSAclEntry[] aclEntries = sourceDocument.getAclEntries();
                        
                        // create document using the ORIGINAL RENDITION of this version as the initial rendition
                        DSHandle handle = session.createDocument(doc_props, ver_props, ren_props, contents, null, "containment", parent, null, aclEntries);
                        destinationDocument = (DSDocument) session.getObject(handle, DSSelectSet.ALL_PROPERTIES);
                        
                        // Right after creation the only version is the preferred one, so this is
                        // the destination counterpart of the first source version.
                        currentDestinationVersion = destinationDocument.getPreferredVersion(DSSelectSet.ALL_PROPERTIES);
                        
                        if (_dscLog.isDebugEnabled()) {
                            _dscLog.debug(LOG_HEADER + "Initial Document Created with source rendition: " + currentOriginalSourceRendition.getHandle());
                        }
                        isInitialDocCreated = true;
                        
                    } else {
                        
                        // create a new version of the intial dest doc created for the orig (dest) source document
                        currentDestinationVersion = addVersion(currentSourceVersion, destinationDocument);
                 
                        if ((currentSourceVersion.getHandle().toExternalForm()).equals(preferredVersionHandle)) {
                            destinationDocument.setPreferredVersion(currentDestinationVersion);
                        }
                        
                        // get the current *source* version's ORIGINAL rendition so we can exclude it from the list to
                        // be added to the dest version (we do not allow a duplicate ORIGINAL rendition)
                        currentOriginalSourceRendition = (DSRendition) currentSourceVersion.getOriginalRendition(DSSelectSet.NO_PROPERTIES);
                    }
                    
                    if (_dscLog.isDebugEnabled()) {
                        _dscLog.debug(LOG_HEADER + "Processing non-original renditions");
                    }
                     
                    // create the remaining renditions in the current source version (excepting any ALREADY used original rendition)
                    DSObjectIterator currentSourceRenditions = currentSourceVersion.getRenditions(null);
                    if (currentSourceRenditions != null) {
                        try {
                            if (_dscLog.isDebugEnabled()) {
                                _dscLog.debug(LOG_HEADER + "Current Original Source Rendition: " + currentOriginalSourceRendition.getHandle());
                            } 
                            
                            while (currentSourceRenditions.hasNext()) {
                                DSRendition currentSourceRendition = (DSRendition) currentSourceRenditions.nextObject();
                                
                                if (_dscLog.isDebugEnabled()) {
                                    _dscLog.debug(LOG_HEADER + "Processing Source Rendition: " + currentSourceRendition.getHandle());
                                } 
                                
                                // skip the original rendition, which has already been used
                                if (!(currentSourceRendition.getHandle()).toExternalForm().equals(currentOriginalSourceRendition.getHandle().toExternalForm())) {       
                                    DSRendition currentDestRendition = addRendition(currentSourceRendition, currentDestinationVersion);
                                  
                                    // establish the perfered rendition of the destination version
                                    if ((currentSourceRendition.getHandle()).toExternalForm().equals(destPreferedRenditionHandle)) {
                                        currentDestinationVersion.setPreferredRendition(currentDestRendition);
                                    }
                                }
                            } 
                        } finally {
                            currentSourceRenditions.close();
                        }
                    }
                    if (_dscLog.isDebugEnabled()) {
                        _dscLog.debug(LOG_HEADER + "Establishing preferred rendition");
                    }
                    
                }
            } finally {
                sourceVersions.close();
            }    
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER + "Establishing preferred version");
            }
            
        }
        
        return destinationDocument;
    }

    /**
     * Creates a new destination version using the relevant (original) source version properties and associted source rendition.
     * 
     * @param src DSVersion
     * @param parent DSDocument
     * @return com.cymelia.docushare.object.DSVersion as a new version account to the to be saved parent Document
     * @throws DSAuthorizationException
     * @throws DSException
     */
    protected DSVersion addVersion(DSVersion src, DSDocument parent) throws DSAuthorizationException, DSException {

        final String LOG_HEADER = LOG_CLASS_NAME + "createVersion: ";
        
        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug(LOG_HEADER + "Adding copy of source version [" + src.getHandle() + "] to destination document [" + parent.getHandle() + "]");
        }
        
        parent.toProperties(true);
        DSProperties ver_props = src.toProperties(true);
    
        // Falls back to the preferred rendition when the version has no original one.
        DSRendition rendition = src.getOriginalRendition(null);
        if (rendition == null) {
            rendition = src.getPreferredRendition(null);
        }
        DSProperties ren_props = rendition.toProperties(true);
        DSContentElement[] contents = rendition.getContentElements();
        DSHandle handle = parent.addVersion(ver_props, ren_props, contents);
        if (handle != null) {
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER + "Version created: " + handle.toExternalForm());
            }  
        } else {
            _dscLog.error(LOG_HEADER + "Handle is null. Failed to create additional version.");
        }
       
        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug(LOG_HEADER + "Version added with source rendition: " + rendition.getHandle());
        }
          
        // A null handle is logged above but still passed here.
        return (DSVersion) session.getObject(handle, DSSelectSet.ALL_PROPERTIES);  
    }

    /**
     * Adds a copy of the source rendition to the destination version.
     * 
     * @param src DSRendition
     * @param parent DSVersion
     * @return com.cymelia.docushare.object.DSRendition as a new [non-primary] rendition account to the to be saved parent Version
     * @throws DSAuthorizationException
     * @throws DSException
     */
    protected DSRendition addRendition(DSRendition src, DSVersion parent) throws DSAuthorizationException, DSException {
        
        final String LOG_HEADER = LOG_CLASS_NAME + "createRendition: ";
        
        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug(LOG_HEADER + "Adding copy of source rendition [" + src.getHandle() + "] to destination version [" + parent.getHandle() + "]");
        }
        
       
        DSProperties ren_props = null;
        DSContentElement[] contents = src.getContentElements();
        DSHandle handle = null;
        DSSelectSet selectSet = null; 
        
        
        // get the title of the source document and set it as the title of the destination rendition
        selectSet = new DSSelectSet("title");
        DSDocument doc = src.getVersion(selectSet).getDocument(selectSet);

        ren_props = src.toProperties(true);
        // Each added rendition takes the title of the source document it belongs to.
        ren_props.setPropValue("title", doc.getTitle());
        handle = parent.addRendition(ren_props, contents);
    
        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug(LOG_HEADER + "Rendition added");
        }
        
        return (DSRendition) session.getObject(handle, DSSelectSet.ALL_PROPERTIES);

    }
}
