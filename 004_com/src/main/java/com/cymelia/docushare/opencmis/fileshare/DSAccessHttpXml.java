package com.cymelia.docushare.opencmis.fileshare;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.antlr.runtime.tree.Tree;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DSAccessHttpXml implements DSAccess
{
	private static final Logger log = LoggerFactory.getLogger(DSAccessHttpXml.class);

	private String _url = null;
	private String _dscgi = "dscgi/ds.py/";
	private boolean _useProxy = false;
	private InetSocketAddress _proxyAddress = null;

	private static final String STREAMID_HTML = "html";
	private static final String STREAMID_THUMBNAIL = "thumb";

	private Set<String> _canGetThumbnails = null;

	
	/**
	 * Constructor of this class
	 *
	 * @param serverURL  the base URL of the server
	 * @param proxyAddress  the proxy address (host and port) or <code>null</code>
	 */
	public DSAccessHttpXml(String serverURL, InetSocketAddress proxyAddress)
	{
		if (log.isDebugEnabled()) log.debug("DSAccessHttpXml()");
		_url = serverURL;
		// Normalise the base URL to end in "/" so paths such as _dscgi + "LOGIN" can be appended
		// directly. For example, a base of "srv" becomes "srv/".
		if (!_url.endsWith("/"))
		{
			_url = _url + "/";
		}
		_proxyAddress = proxyAddress;
	}

	/**
	 * Determine if a certain mime type matches that of a document that supports thumbnails
	 *
	 * @param session  the session
	 * @param mimeType  the mime type
	 * @return <code>true</code> if it can, <code>false</code> if it could not.
	 */
	public boolean canGetThumbnail(DSSession session, String mimeType) {
		
		// The thumbnail MIME set is built on first use and reused for every later call on this
		// instance.
		if (_canGetThumbnails == null) {
			_canGetThumbnails = setCanGetThumbnails();
		}
		
		// This is an exact, case-sensitive match. A null or empty mimeType gives false.
		return _canGetThumbnails.contains(mimeType);
	}
	
	
	/**
	 * Creates a draft version under the document and returns an id pairing the document's handle
	 * with the new version handle. The display name, filename and content type are read first so
	 * the draft carries the same values as the document being checked out.
	 */
	public ObjectId createDraftVersion(DSSession session, ObjectId documentId, InputStream is) throws DSAuthenticationException, DSInvalidLicenseException, DSException
	{
		log.trace("DSAccess.createDraftVersion");
		long start = System.currentTimeMillis();

		// Get display name, filename and content-type of the document being checked out
		// so the draft version keeps them.
		DSSelectSet selectSet = new DSSelectSet();
		selectSet.add(DSPropertyID.DISPLAY_NAME);
		selectSet.add(DSPropertyID.DOCUMENT);
		selectSet.add(DSPropertyID.GET_CONTENT_TYPE);

		DSObject objectBeingCheckedOut = getObject(session, documentId, selectSet);
		String displayName = (String) objectBeingCheckedOut.getPropValue(DSPropertyID.DISPLAY_NAME.getQueriedProperty());
		String filename = (String) objectBeingCheckedOut.getPropValue(DSPropertyID.DOCUMENT.getQueriedProperty());
		String contentType = (String) objectBeingCheckedOut.getPropValue(DSPropertyID.GET_CONTENT_TYPE.getQueriedProperty());

		// Create the draft version of the document
		DSApplyUploadHttpXml upload = new DSApplyUploadHttpXml(session);
		upload.setDestination(documentId.getHandle());
		// The DRAFT_VERSION link type makes the upload become the document's draft rather than a
		// regular new version.
		upload.setLinkType(DSLinkName.DRAFT_VERSION);

		// Add properties to the upload: display-name, filename and content-type
		DSProperties versionProps = new DSProperties();

		// DISPLAY_NAME
		DSStringPropertyValue displayNameValue = new DSStringPropertyValue(DSPropertyName.DISPLAY_NAME, displayName);
		versionProps.add(DSPropertyName.DISPLAY_NAME, displayNameValue);
		
		// DOCUMENT
		DSStringPropertyValue documentValue = new DSStringPropertyValue(DSPropertyName.DOCUMENT, filename);
		versionProps.add(DSPropertyName.DOCUMENT, documentValue);
		
		// GET_CONTENT_TYPE
		DSStringPropertyValue contentTypeValue = new DSStringPropertyValue(DSPropertyName.GET_CONTENT_TYPE, contentType);
		versionProps.add(DSPropertyName.GET_CONTENT_TYPE, contentTypeValue);

		// Finally set the properties
		upload.setProps(versionProps);
			
		upload.setAcceptLanguage(session.getAcceptLanguage());

		// Post the new version of the document
		DSHandle newVersionHandle = upload.post(is);
		// The version-series part of the id stays the original document handle, and only the
		// version part is new.
		ObjectId createdId = ObjectId.create(documentId.getHandle(), newVersionHandle);
		
		if (log.isInfoEnabled())
			log.info("DSAccess.createDraftVersion: " + (System.currentTimeMillis() - start));

		return createdId;
	}
	
	
	/**
	 * Method for creating a new collection (folder) on the server.
	 *
	 * @param session  the session
	 * @param folderId  the ObjectId of the collection in which to create the
	 * collection (folder)
	 * @param targetClass  the type of the collection to create.
	 * @param dsProps  the properties (meta-data) of the collection to create
	 * @return the ObjectId of the newly created collection (folder)
	 */
	public ObjectId createNewCollection(DSSession session, ObjectId folderId, DSClassName targetClass, DSProperties dsProps) throws DSAuthenticationException, DSInvalidLicenseException,DSException
	{
		log.trace("DSAccess.createNewCollection");
		long start = System.currentTimeMillis();
		// The new collection is created inside folderId. The returned id holds only the new
		// collection's handle, with no version part.
		DSMkcolHttpXml mkcol = new DSMkcolHttpXml(session);
		mkcol.setDestination(folderId.getHandle());
		mkcol.setTargetClass(targetClass);
		mkcol.setProps(dsProps);
		mkcol.setAcceptLanguage(session.getAcceptLanguage());
		DSHandle newCollectionHandle = mkcol.post();
		ObjectId createdId = ObjectId.create(newCollectionHandle);
		if (log.isInfoEnabled()) log.info("DSAccess.createNewCollection: " + (System.currentTimeMillis() - start));
		return createdId;
	}

	/**
	 * Method for creating a new document on the server.
	 *
	 * @param session  the session
	 * @param folderId  the ObjectId of the folder that will contain the document
	 * @param targetClass  the type of the document.
	 * @param is  the InputStream of the binary data for the new document
	 * @param dsProps  the properties (meta-data) of the document to create
	 * @return the ObjectId of the newly created document
	 */
	public ObjectId createNewDocument(DSSession session, ObjectId folderId, DSClassName targetClass, InputStream is, DSProperties dsProps) throws DSAuthenticationException, DSInvalidLicenseException,DSException
	{
		log.trace("DSAccess.createNewDocument");
		long start = System.currentTimeMillis();
		DSApplyUploadHttpXml upload = new DSApplyUploadHttpXml(session);
		upload.setDestination(folderId.getHandle());
		upload.setTargetClass(targetClass);
		upload.setProps(dsProps);
		upload.setAcceptLanguage(session.getAcceptLanguage());
		upload.enableResponseLogging(true);            // DEBUG
		DSHandle newDocumentHandle = upload.post(is);
		DSHandle newVersionHandle = null;
		
		// A version handle is attached only when the session does not use preferred versions. It
		// prefers the version handle reported by the upload and falls back to the document's
		// original version handle. Otherwise the id refers to the document alone.
		if (!session.usePreferredVersion()) {
			newVersionHandle = upload.getVersionHandle();
			if (newVersionHandle == null) {
				newVersionHandle = newDocumentHandle.getOriginalVersionHandle();
			}
		}

		ObjectId createdId = ObjectId.create(newDocumentHandle, newVersionHandle);
		
		if (log.isInfoEnabled()) log.info("DSAccess.createNewDocument: " + (System.currentTimeMillis() - start));
		return createdId;
	}
	
	/**
	 * Method for creating a new version on the server.
	 *
	 * @param session  the session
	 * @param documentId  the ObjectId of the document for which the new version
	 * will be created
	 * @param is  the InputStream of the binary data for the new document
	 * @param checkinComment  the comment to associate with the check-in
	 * @param dsProps  the properties (meta-data) of the document to create
	 * @return the ObjectId of the newly created version
	 */
	public ObjectId createNewVersion(DSSession session, ObjectId documentId, InputStream is, String checkinComment, DSProperties dsProps) throws DSAuthenticationException, DSInvalidLicenseException, DSException {

		log.trace("DSAccess.createNewVersion");
		long start = System.currentTimeMillis();
		DSApplyUploadHttpXml upload = new DSApplyUploadHttpXml(session);
		upload.setDestination(documentId.getHandle());
		
		// A null or empty check-in comment adds nothing. Otherwise REVISION_COMMENTS is added to
		// the caller's own dsProps object, so the caller sees that property after the call.
		if (checkinComment != null && checkinComment.length() > 0) {
			dsProps.add(DSPropertyName.REVISION_COMMENTS, new DSStringPropertyValue(DSPropertyName.REVISION_COMMENTS, checkinComment));
		}
		
		upload.setProps(dsProps);
		
		upload.setAcceptLanguage(session.getAcceptLanguage());
		DSHandle newVersionHandle = upload.post(is);
		// As in createDraftVersion, the id keeps the document handle and gains the new version
		// handle.
		ObjectId createdId = ObjectId.create(documentId.getHandle(), newVersionHandle);
		
		if (log.isInfoEnabled()) log.info("DSAccess.createNewVersion: " + (System.currentTimeMillis() - start));
		return createdId;
	}

	/**
	 * Method for deleting an object from the server.
	 *
	 * @param session  the session
	 * @param objectId  the ObjectId of the object to delete
	 * @param deleteFromWhichParent  the handle of the parent that contains the
	 * object
	 */
	public void deleteObject(DSSession session, ObjectId objectId, DSHandle deleteFromWhichParent) throws DSAuthenticationException, DSInvalidLicenseException,DSException
	{
		long start = System.currentTimeMillis();
		DSDeleteHttpXml delete = new DSDeleteHttpXml(session);
		DSHandle versionHandle = objectId.getVersionHandle();
		DSHandle versionSeriesHandle = objectId.getHandle();
		// A specific version is deleted when the id carries one. Otherwise the whole version
		// series is deleted.
		delete.setFileToDelete((versionHandle != null) ? versionHandle : versionSeriesHandle);
		// The parent is passed explicitly because the delete is applied relative to that
		// containing object.
		delete.setDeleteFrom(deleteFromWhichParent);
		delete.setAcceptLanguage(session.getAcceptLanguage());
		delete.enableResponseLogging(true);             // DEBUG
		delete.post();
		if (log.isInfoEnabled()) log.info("DSAccess.deleteObject: " + (System.currentTimeMillis() - start));
		return;
	}

	/**
	 * Method for getting the number of children of a folder
	 *
	 * @param session  the session
	 * @param objectId  the ObjectId of the folder whose number of children are
	 * requested
	 * @return the number of children
	 */
	public int getChildrenCount(DSSession session, ObjectId objectId) throws DSAuthenticationException, DSInvalidLicenseException, DSException {
		
		long start = System.currentTimeMillis();
		DSPropfindHttpXml propfind = new DSPropfindHttpXml(session);
		propfind.setResource(objectId.getHandle().toString());
		DSSelectSet selectSet = new DSSelectSet();
		selectSet.add(DSPropertyID.CHILDREN);
		propfind.setProps(selectSet);
		propfind.enableResponseLogging(true);             // DEBUG
		propfind.setAcceptLanguage(session.getAcceptLanguage());
		DSResultIterator iter = propfind.post();
		// Exactly one result item is expected for a single resource. Zero or several items are
		// treated as an internal error.
		if (iter.size() != 1) {
			throw new DSException("internal error");
		}
			
		DSResultItem item = iter.next(); 
		DSPropertyValue prop = item.getDSPropertyValue(DSPropertyID.CHILDREN.getPropertyName());
		int nHandles = 0;
			
		// If CHILDREN is absent or not a handle list, the count stays 0 rather than failing.
		if (prop instanceof DSHandleListPropertyValue) {
			DSHandleListPropertyValue handlesProp = (DSHandleListPropertyValue) prop;
			nHandles = handlesProp.count();
		}
				
		if (log.isInfoEnabled()) log.info("DSAccess.getChildrenCount: " + (System.currentTimeMillis() - start));

		log.trace("getChildrenCount returning " + Integer.toString(nHandles));

		return nHandles;
	}

	/**
	 * Method for getting the CMIS license data of the server
	 * @return the value of the CMIS license property of the server
	 */
	public DSLicenseData getCMISLicense() throws DSException
	{
		long start = System.currentTimeMillis();
		
		// No session exists yet here, so the request is built from the server URL and proxy alone.
		// The "Server" resource holds server-wide properties.
		DSPropfindHttpXml propfind = new DSPropfindHttpXml(_url, _proxyAddress);
		propfind.setResource("Server");
		DSSelectSet selectSet = new DSSelectSet();
		selectSet.add(DSPropertyID.CMIS_LICENSE);
		propfind.setProps(selectSet);
		propfind.enableResponseLogging(true);             // DEBUG
		DSResultIterator iter = propfind.post();
		if (iter.size() != 1)
		{
			throw new DSException("internal error");
		}
		
		DSResultItem item = iter.next(); 
		DSPropertyValue prop = item.getDSPropertyValue(DSPropertyID.CMIS_LICENSE.getPropertyName());
		DSLicenseData licenseData = null;
		
		// If the license property is missing or of another type, null is returned.
		if (prop instanceof DSLicensePropertyValue)
		{
			DSLicensePropertyValue licenseProp = (DSLicensePropertyValue) prop;
			licenseData = licenseProp.getDSLicenseData();
		}
		
		if (log.isInfoEnabled()) log.info("DSAccess.getCMISLicense: " + (System.currentTimeMillis() - start));
		return licenseData;
	}

	/**
	 * Method for downloading the binary data associated with a document
	 *
	 * @param session  the session
	 * @param objectId  the ObjectId of the object whose binary data will be
	 * downloaded
	 * @return the InputStream associated with the download
	 */
	public InputStream getContentStream(DSSession session, ObjectId objectId, BigInteger offset, BigInteger length) throws DSAuthenticationException, DSInvalidLicenseException, DSException
	{
		log.trace("getContentStream");
		long start = System.currentTimeMillis();
		DSGetHttp dsGet = new DSGetHttp(session);

		DSHandle versionHandle = objectId.getVersionHandle();
		// The specific version is read when the id has one. Otherwise the version-series handle is
		// used.
		dsGet.setContentSource((versionHandle == null) ? objectId.getHandle() : versionHandle);
		dsGet.setAcceptLanguage(session.getAcceptLanguage());

		// offset and length are passed through for partial downloads.
		InputStream is = dsGet.get(offset, length);
		// These three reply headers are stored on the session after the request, so they can be
		// forwarded with the stream. They must be read after get(), once the reply exists.
		session.setCacheControl(dsGet.getCacheControl());
		session.setAcceptRanges(dsGet.getAcceptRanges());
		session.setContentRange(dsGet.getContentRange());

		if (log.isInfoEnabled()) log.info("DSAccess.getContentStream: " + (System.currentTimeMillis() - start));

		return is;
	}

	/**
	 * Method for getting the checked-out properties through a linkfind
	 *
	 * @param session  the session
	 * @param linkfind  the DSLinkfindHttpXml
	 * @param selectSet  the DSSelectSet of properties desired
	 * @return the DSResultIterator that allows the result items to be iterated
	 */
	private DSResultIterator getCheckedOutProps(DSSession session, DSLinkfindHttpXml linkfind, DSSelectSet selectSet) throws DSAuthenticationException, DSInvalidLicenseException,DSException {

		long start = System.currentTimeMillis();
		DSResultIterator resultIterator = new DSResultIterator();
		linkfind.enableResponseLogging(true);           // DEBUG

		linkfind.post(resultIterator);
		while (resultIterator.hasNext()) {
			DSResultItem item = resultIterator.next();
			DSPropertyValue dsPropValue = item.getDSPropertyValue(DSPropertyName.DRAFT_VERSION);
			
			if (dsPropValue == null) {
				continue;
			}
			
			// If there's a draft-version, then the document is checked out and the pwc
			// can be obtained from the draft-version prop.
			List<Object> draftVersionList = dsPropValue.getPropertyValues();
			// An item counts as checked out only when its draft-version list is non-empty. The
			// first entry is taken as the private working copy.
			boolean isCheckedOut = draftVersionList.size() > 0;
			
			DSHandle draftVersionHandle = null;
			
			if (isCheckedOut) {
				draftVersionHandle = (DSHandle) draftVersionList.get(0);
			}
			
			// Each derived property is set only if the select set asked for it, so unrequested
			// values do not appear on the item.
			if (selectSet.queryIsVersionSeriesCheckedOut()) {
				item.setIsVersionSeriesCheckedOut(isCheckedOut);
			}
			
			if (selectSet.queryVersionSeriesCheckedOutId()) {
				// The working-copy id pairs the linkfind's resource handle with the draft version
				// handle.
				ObjectId checkedOutId = isCheckedOut 
					? ObjectId.create(DSHandle.create(linkfind.getResource(), null),
					draftVersionHandle) : null;
				
				item.setVersionSeriesCheckedOutId(checkedOutId);
			}
			
			// versionSeriesCheckedOutBy is a string with the owner of the PWC
			if (selectSet.queryVersionSeriesCheckedOutBy()) {
				String checkedOutBy = null;
				
				if (isCheckedOut) {
					// Finding the owner of the working copy costs one extra propfind per
					// checked-out item. It runs only when versionSeriesCheckedOutBy was requested.
					DSPropfindHttpXml propfind = new DSPropfindHttpXml(session, linkfind);
					propfind.setResource(draftVersionHandle.toString());
					DSSelectSet ownerSelectSet = new DSSelectSet();
					ownerSelectSet.add(DSPropertyID.OWNER);
					propfind.setProps(ownerSelectSet);  // We only need the owner property
					propfind.enableResponseLogging(true);           // DEBUG
					DSResultIterator ownerIterator = propfind.post();
					if (ownerIterator.hasNext()) {
						DSResultItem ownerItem = ownerIterator.next();
						DSPropertyValue ownerValue = ownerItem.getDSPropertyValue(DSPropertyName.OWNER);
						// A missing OWNER handle leaves checkedOutBy as null instead of failing.
						DSHandle ownerHandle = (DSHandle) ownerValue.getPropertyValue();
						if (ownerHandle != null) {
							checkedOutBy = ownerHandle.getDisplayName();
						}
					}

				}
				
				item.setVersionSeriesCheckedOutBy(checkedOutBy);
				// DRAFT_VERSION is removed only inside this branch. When versionSeriesCheckedOutBy
				// was not requested, the raw property stays on the item.
				item.removeProperty(DSPropertyName.DRAFT_VERSION);  
				// The DSPersistentObject class should not show the 
				// draft version prop. It's separate.
			} 
					
		}

		// Rewinds the iterator so callers start reading from the first item, since the loop above
		// has consumed it.
		resultIterator.reset();
		
		if (log.isInfoEnabled()) log.info("DSAccess.getCheckedOutProps: " + (System.currentTimeMillis() - start));
		
		return resultIterator;
	}

	/**
	 * Method for getting the version link elements for an object
	 *
	 * @param session  the session
	 * @param objectId  the ObjectId of the object whose link elements are
	 * returned.
	 * @return the link elements of the object
	 */
	private DSLinkElement getVersionLinks(DSSession session, ObjectId objectId) throws DSAuthenticationException, DSInvalidLicenseException, DSException {
		
		long start = System.currentTimeMillis();

		DSLinkfindHttpXml linkfind = new DSLinkfindHttpXml(session);
		linkfind.setResource(objectId.getHandle().toString());
		
		DSSelectSet selectSet = new DSSelectSet();
		selectSet.setQueryVersionLinks(true);
		linkfind.setProps(selectSet);
		linkfind.setAcceptLanguage(session.getAcceptLanguage());
		DSResultIterator resultIterator = new DSResultIterator();
		linkfind.enableResponseLogging(true);           // DEBUG
		linkfind.post(resultIterator);
		
		if (resultIterator.size() != 1) {
			throw new DSException("internal error");
		}
				
		DSResultItem item = resultIterator.next();
				
		// Place all of the document's version handles in a DSLinkElement
		DSPropertyValue dsPropValue = item.getDSPropertyValue(DSPropertyName.VERSION);
		// Assumes the VERSION property is present on the single result.
		List<Object> versionList = dsPropValue.getPropertyValues();
		DSLinkElement versionElement = new DSLinkElement("version", "destination");
				
		for (Object version : versionList) {
			versionElement.addHandle((DSHandle) version);
		}
		if (log.isInfoEnabled()) {
			log.info("DSAccess.getVersionLinks: " + (System.currentTimeMillis() - start));
		}
		return versionElement;
	}

	/**
	 * Method for merging the properties of the source object items into the
	 * matching destination object items in the DSResultIterator
	 *
	 * @param 	destinationIterator  the destination object items
	 * @param sourceIterator  the source object items
	 */
	private void mergeResults(DSResultIterator destinationIterator, DSResultIterator sourceIterator)
	{

		// Each source item is merged into every destination item with the same ObjectId, since an
		// id can appear more than once. Source items with no match are dropped.
		while (sourceIterator.hasNext()) {
			DSResultItem sourceItem = sourceIterator.next();
			ObjectId sourceId = sourceItem.getObjectId();
			List<DSResultItem> destinationItemList = destinationIterator.find(sourceId);
			
			if (destinationItemList != null) {
				for (DSResultItem destinationItem : destinationItemList) {
					destinationItem.mergeFrom(sourceItem);
				}
			}
		}
		
		// The source is rewound for later reuse. The destination's position is left as find()
		// leaves it.
		sourceIterator.reset();
	}

	/**
	 * Method for updating a single DSResultItem with the properties of its
	 * version object
	 *
	 * @param session  the session
	 * @param   item  the DSResultItem to be updated
	 * @param 	propfind  the DSPropfindHttpXml to issue
	 */
	private void updateWithVersionProps(DSSession session, DSResultItem item, DSPropfindHttpXml propfind) throws DSAuthenticationException, DSInvalidLicenseException, DSException {
		log.trace("updateWithVersionProps");
		long start = System.currentTimeMillis(); 
		ObjectId objectId = item.getObjectId();
		propfind.setResource(objectId.getVersionHandle().toString());
		propfind.setDepth("0");
		// Copying the select set keeps the removal of PARENTS from changing the set that the
		// caller's propfind still refers to.
		DSSelectSet selectSet = new DSSelectSet(propfind.getProps());
		
		// We only want to deal with document-level parents -- the version-level parents aren't
		// useful.
		selectSet.remove(DSPropertyName.PARENTS);
		
		// If PARENTS was the only property requested, there is nothing to ask of the version, so
		// no request is sent.
		if (selectSet.getPropertyCount() == 0) {
			return;
		}

		propfind.setProps(selectSet);
		propfind.setAcceptLanguage(session.getAcceptLanguage());
		DSResultIterator versionIterator = propfind.post();
		// The version must exist. An empty reply is reported as "object not found".
		if (!versionIterator.hasNext()) {
			throw new DSException("object not found");
		}
		
		DSResultItem versionItem = versionIterator.next();
		item.mergeFrom(versionItem);
		if (log.isInfoEnabled()) {
			log.info("DSAccess.updateWithVersionProps: " + (System.currentTimeMillis() - start));
		}
	}
	
	/**
	 * Method for getting the destination objects of a certain link type associated
	 * with a given object.
	 *
	 * @param session  the session
	 * @param objectId  the ObjectId of the folder whose destinations objects will
	 * be returned
	 * @param linkType  <code>null</code> or empty for source with no link type or
	 * the desired link type
	 * @param 	depth  the depth to which destination objects of the specified
	 * link type will be recursed.
	 * @param 	classScope  the DSClassScope of the destination objects to be queried.
	 * @param selectSet  the DSSelectSet of properties to query
	 * @param skipCount  number of items to skip in query results
	 * @param maxCount   count of items to get in sequence
	 * @return an iterator over the item returned from the server and limited by classScope
	 */
	public DSObjectIterator getDestinations(DSSession session, ObjectId objectId, String linkType, int depth, DSClassScope classScope, DSSelectSet selectSet, Integer skipCount, Integer maxCount) throws DSAuthenticationException, DSInvalidLicenseException, DSException {
		
		log.trace("DSAccess.getDestinations");
		long start = System.currentTimeMillis();
		
		DSPropfindHttpXml propfind = new DSPropfindHttpXml(session);
		propfind.setResource(objectId.getHandle().toString());
		propfind.setClassScope(classScope.toString());
		propfind.setProps(selectSet);
		propfind.setDepth("1");
		
		// Paging is applied only when both skipCount and maxCount are given. If only one is given,
		// no limit is set.
		if (skipCount != null && maxCount != null ) {
			propfind.setLimit(skipCount, maxCount);
		}
		
		// When preferred versions are not used, the server is asked to return the latest version
		// of each document.
		propfind.setWantLatestVersionOfDocuments(!session.usePreferredVersion());
		propfind.setAcceptLanguage(session.getAcceptLanguage());
		
		propfind.enableResponseLogging(true);             // DEBUG
		DSResultIterator resultIterator = propfind.post();

		// The linkfind for checked-out state runs only if the listing contains documents and that
		// state was requested.
		if (resultIterator.hasDocuments() && selectSet.queryCheckedOut()) {
			DSLinkfindHttpXml linkfind = new DSLinkfindHttpXml(session, propfind);
			DSResultIterator linkResultIterator = getCheckedOutProps(session, linkfind, selectSet);
			mergeResults(resultIterator, linkResultIterator);   // Merge the two iterators
		}

		if (selectSet.queryLineage()) {
			DSPropfindHttpXml lineage = new DSPropfindHttpXml(session);
			lineage.setResource(objectId.getHandle().toString());
			DSSelectSet pathsToRootOnly = new DSSelectSet();
			pathsToRootOnly.add(DSPropertyID.PATHS_TO_ROOT);
			lineage.setProps(pathsToRootOnly);  
			lineage.setDepth("0");
			lineage.setAcceptLanguage(session.getAcceptLanguage());
			lineage.enableResponseLogging(true);           // DEBUG
			DSResultIterator lineageIterator = lineage.post();
			
			DSResultItem lineageItem = null;
			if (lineageIterator.hasNext()) {
				lineageItem = lineageIterator.next();
			}
			
			// The children share the folder's lineage: the folder's PATHS_TO_ROOT value followed
			// by the folder's own resource and "/". This assumes the lineage propfind returned an
			// item.
			String pathToRoot = lineageItem.getPropertyValue(DSPropertyName.PATHS_TO_ROOT);
			pathToRoot += lineage.getResource() + "/";

			if (log.isDebugEnabled()) log.debug("path to root: " +  pathToRoot);
			
			// The iterator is rewound first because the merge step may have advanced it.
			resultIterator.reset();
			while (resultIterator.hasNext()) {
				DSResultItem item = resultIterator.next();
				item.setLineage(pathToRoot);
			}
		}
		
		DSObjectIterator destinationsIter = new DSObjectIteratorImpl(session, resultIterator, selectSet);
				
		
		if (log.isInfoEnabled()) log.info("DSAccess.getDestinations: " + (System.currentTimeMillis() - start));
		return destinationsIter;
	}

	/**
	 * Method for getting the properties of a certain object
	 *
	 * @param session  the session
	 * @param objectId  the ObjectId of the object
	 * @param selectSet  the DSSelectSet of properties
	 * @return the required properties of the object
	 */
	public DSObject getObject(DSSession session, ObjectId objectId, DSSelectSet selectSet) throws DSAuthenticationException, DSInvalidLicenseException, DSException 
	{
		log.trace("DSAccess.getObject(" + objectId.getObjectId() + ")");
		long start = System.currentTimeMillis();
		boolean getVersionNumberFromVersionsProp = false;
		DSResultItem item = null;

		DSPropfindHttpXml propfind = new DSPropfindHttpXml(session);
		propfind.setResource(objectId.getHandle().toString());
		
		// PATHS_TO_ROOT is needed to compute lineage. It is added only when breadcrumbs did not
		// already ask for it, which is why it is removed again only in that case.
		if (selectSet.queryLineage() && !selectSet.queryBreadcrumbs()) {
			selectSet.add(DSPropertyID.PATHS_TO_ROOT);
		}
		
		// For a version-series id on a document, the version number is not a direct property. It
		// is computed later from VERSIONS. isDocument costs an extra request, so it is evaluated
		// last.
		if (selectSet.getPropertyID(DSPropertyName.VERSION_NUMBER) != null && objectId.getVersionHandle() == null && isDocument(session, objectId)) {
			getVersionNumberFromVersionsProp = true;
			selectSet.add(DSPropertyID.VERSIONS);
		}

		propfind.setProps(selectSet);
		propfind.setDepth("0");
		propfind.setAcceptLanguage(session.getAcceptLanguage());
		propfind.enableResponseLogging(true);             // DEBUG
		DSResultIterator resultIterator = propfind.post();

		// The schema version reported with this reply is passed to the server object for its own
		// tracking.
		session.getServer().postCurrentSchemaVersion(propfind.getSchemaVersion());

		if (resultIterator.hasNext()) {
			item = resultIterator.next();
		}
		
		// This assumes the propfind returned an item for the resource.
		item.setObjectId(objectId, session);

		if (selectSet.queryLineage()) {
			
			String pathToRoot = item.getPropertyValue(DSPropertyName.PATHS_TO_ROOT);
			
			if (log.isDebugEnabled()) log.debug("path to root: " + pathToRoot);
			item.setLineage(pathToRoot);

			if (!selectSet.queryBreadcrumbs()) {
				selectSet.remove(DSPropertyName.PATHS_TO_ROOT);   // This prevents the caller from seeing this prop
															// Should only see it if they asked for it.
				item.removeProperty(DSPropertyName.PATHS_TO_ROOT);  // The DSPersistentObject class should not show this prop
			}
			
		}

		if (item.isDocument()) {
			
			if (selectSet.queryCheckedOut()) {
				DSLinkfindHttpXml linkfind = new DSLinkfindHttpXml(session, propfind);
				DSResultIterator linkResultIterator = getCheckedOutProps(session, linkfind, selectSet);
				
				// A single object gives exactly one linkfind result. Anything else is treated as
				// an internal error.
				if (linkResultIterator.size() != 1) {
					throw new DSException("internal error");
				}
				
				DSResultItem linkItem = linkResultIterator.next(); // from the linkfind
				item.mergeFrom(linkItem);
				
			}
			
			// When the id names a specific version, the version's own property values are merged
			// over the document-level ones.
			if (item.getObjectId().getVersionHandle() != null) {
				updateWithVersionProps(session, item, propfind);
			}

		}
		
		// Get the mime type and file size from the document if the object is a version object
		if (objectId.isVersionObject() && (selectSet.queryContentType() || selectSet.queryContentLength()) ) {
			DSPropfindHttpXml docfind = new DSPropfindHttpXml(session);
			docfind.setResource(objectId.getHandle().toString());
			DSSelectSet docSelectSet = new DSSelectSet();
			
			if (selectSet.queryContentType()) {
				docSelectSet.add(DSPropertyID.DOCUMENT_TREE);
			}
			
			if (selectSet.queryContentLength()) {
				docSelectSet.add(DSPropertyID.VERSIONS);
			}
			
			docfind.setProps(docSelectSet);
			DSResultIterator docIter = docfind.post();
			
			if (docIter.size() != 1) {
				throw new DSException("internal error");
			}
			
			DSResultItem docItem = docIter.next();
			String versionHandleString = objectId.getVersionHandle().toString();
			
			if (selectSet.queryContentType()) {
				DSDocumentTreePropertyValue docTreeProp = (DSDocumentTreePropertyValue) docItem.getDSPropertyValue(DSPropertyID.DOCUMENT_TREE.getPropertyName());
				String contentType = docTreeProp.getContentType(versionHandleString);
				
				// An empty or missing content type keeps whatever value the item already had.
				if (contentType != null && contentType.length() > 0) {
					item.setContentType(contentType);
				
					if (log.isDebugEnabled()) log.debug("contentType for " + versionHandleString + " is " + contentType);
				}
			}
			
			if (selectSet.queryContentLength()) {
				DSVersionsPropertyValue versionsProp = (DSVersionsPropertyValue) docItem.getDSPropertyValue(DSPropertyID.VERSIONS.getPropertyName());
				Long contentLength = versionsProp.getContentLength(versionHandleString);
				if (contentLength != null) {
					item.setContentLength(contentLength);
					
					if (log.isDebugEnabled()) log.debug("contentLength for " + versionHandleString + " is " + contentLength.toString());
				}
			}
			
		}
		
		// If VERSION_NUMBER was asked for and objectId points to a version-series object, get the 
		// preferred version number from the VERSIONS prop and build a VERSION_NUMBER prop.
		if (getVersionNumberFromVersionsProp) {
			DSVersionsPropertyValue versionsProp = (DSVersionsPropertyValue) item.getDSPropertyValue(DSPropertyName.VERSIONS);
			Integer versionNumber = null;
			if (versionsProp != null) {
				versionNumber = versionsProp.getPreferredVersionNumber();
			} 
			if (versionNumber != null) {
				// The preferred version number is exposed as a string VERSION_NUMBER property. If
				// no number is available, the property is not added.
				item.addProperty(DSPropertyName.VERSION_NUMBER, new DSStringPropertyValue(DSPropertyName.VERSION_NUMBER, versionNumber.toString()));
			}
			
			selectSet.remove(DSPropertyName.VERSIONS); // This prevents the caller from seeing this prop
														// Should only see it if they asked for it.
			item.removeProperty(DSPropertyName.VERSIONS);  // The DSPersistentObject class should not show this prop
		}
		
		// The select set passed here is the restored one, so the helper properties are not exposed
		// through the object.
		DSObjectIterator iter = new DSObjectIteratorImpl(session, resultIterator, selectSet);
		int nItems = iter.size();
		
		// The iterator must hold exactly the one object, which is then returned.
		if (nItems != 1) {
			throw new DSException("internal error");
		}
		
		if (log.isInfoEnabled()) {
			log.info("DSAccess.getObject: " + (System.currentTimeMillis() - start));
		}
		
		return iter.nextObject();
	}

	/**
	 * Method for getting the lastest version of the document.
	 *
	 * @param session  the session
	 * @param versionSeriesId  the ObjectId of the document for which its latest
	 * version is returned.
	 * @return the latest version of the document
	 */
	public ObjectId getObjectIdOfLatestVersion(DSSession session, ObjectId versionSeriesId) throws DSAuthenticationException, DSInvalidLicenseException, DSException {

		log.trace("getObjectIdOfLatestVersion: " + versionSeriesId.getHandle().toString());
		long start = System.currentTimeMillis();
		
		DSPropfindHttpXml propfind = new DSPropfindHttpXml(session);
		propfind.setResource(versionSeriesId.getHandle().toString());
		
		DSSelectSet selectSet = new DSSelectSet();
		selectSet.setQueryLatestVersion(true);
		propfind.setProps(selectSet);
		propfind.setAcceptLanguage(session.getAcceptLanguage());
		propfind.enableResponseLogging(true);             // DEBUG
		DSResultIterator resultIterator = propfind.post();

		if (resultIterator.size() != 1) {
			throw new DSException("internal error");
		}
		
		// The id pairs the version series with the latest-version handle reported by the server.
		DSResultItem item = resultIterator.next(); 
		ObjectId createdId = ObjectId.create(versionSeriesId.getHandle(),item.getLatestVersionHandle());
		
		if (log.isInfoEnabled()) {
			log.info("DSAccess.getObjectIdOfLatestVersion: " + (System.currentTimeMillis() - start));
		}

		return createdId;
	}

	/**
	 * Method for downloading the binary data associated with a certain rendition of
	 * a document
	 *
	 * @param session  the session
	 * @param objectId  the ObjectId of the object whose rendition will be
	 * downloaded
	 * @param streamId  the CMIS stream ID of the rendition
	 * @return the InputStream associated with the download
	 */
	public InputStream getRenditionStream(DSSession session, ObjectId objectId, String streamId, BigInteger offset, BigInteger length) throws DSAuthenticationException, DSInvalidLicenseException, DSException
	{
		log.trace("getRenditionStream");
		long start = System.currentTimeMillis();
		DSGetRenditionHttp dsGetRendition = new DSGetRenditionHttp(session);
		DSHandle versionHandle = objectId.getVersionHandle();
		// As with content streams, a specific version is used if present. The stream id selects
		// the rendition, and the reply headers are copied to the session afterwards.
		dsGetRendition.setContentSource((versionHandle == null) ? objectId.getHandle() : versionHandle);
		dsGetRendition.setStreamId(streamId);
		dsGetRendition.setAcceptLanguage(session.getAcceptLanguage());
		InputStream is = dsGetRendition.get(offset, length);
		session.setCacheControl(dsGetRendition.getCacheControl());
		session.setAcceptRanges(dsGetRendition.getAcceptRanges());
		session.setContentRange(dsGetRendition.getContentRange());
		if (log.isInfoEnabled()) log.info("DSAccess.getRenditionStream: " + (System.currentTimeMillis() - start));
		return is;
	}

	/**
	 * Method for getting the root object of the server. This method returns an
	 * item that is not queried from the server
	 *
	 * @param session  the session
	 * @param selectSet  the DSSelectSet of properties.
	 * @return a root object
	 */
	public DSObject getRootObject(DSSession session, DSSelectSet selectSet) throws DSException {
		// The root is built locally, with no server request.
		return new DSObject(session, selectSet);
	}

	/**
	 * Method for getting the schema
	 *
	 * @param language  the accepted language for the server responses.  Examples:
	 * <code>null</code>  => use default (en), "*"  => use server default, "en",
	 * "fr", etc.
	 * @return the DSSchema
	 */
	public DSSchema getSchema(String language) throws DSInvalidLicenseException,DSException
	{
		long start = System.currentTimeMillis();
		// Like getCMISLicense, this request is sent without a session.
		DSPropfindHttpXml propfind = new DSPropfindHttpXml(_url, _proxyAddress);
		propfind.setResource("Server");
		DSSelectSet selectSet = new DSSelectSet();
		selectSet.add(DSPropertyID.SCHEMATA);
		propfind.setProps(selectSet);
		propfind.setAcceptLanguage(language);
		DSResultIterator iter = propfind.post();
		if (iter.size() != 1)
		{
			throw new DSException("internal error");
		}
		Long schemaVersion = propfind.getSchemaVersion();
		DSResultItem item = iter.next();
		DSPropertyValue prop = item.getDSPropertyValue(DSPropertyID.SCHEMATA.getPropertyName());
		DSSchema dsSchema = null;
		
		if (prop instanceof DSSchemataPropertyValue)
		{
			DSSchemataPropertyValue schemaProp = (DSSchemataPropertyValue) prop;
			// The language actually sent is recorded on the schema property before the schema is
			// built from it.
			schemaProp.setLanguage(propfind.getAcceptLanguage());
			dsSchema = schemaProp.getDSSchema();
			// The version is set only when the reply reported one.
			if (schemaVersion != null) {
				dsSchema.setVersion(schemaVersion);
			}
		}
		if (log.isInfoEnabled()) log.info("DSAccess.getSchema: " + (System.currentTimeMillis() - start));
		return dsSchema;
	}

	/**
	 * Method for getting the versions of the specified document
	 *
	 * @param session  the session
	 * @param objectId  the ObjectId of the document whose versions are returned
	 * @param selectSet  the DSSelectSet of properties of the versions to retrieve
	 * @return an iterator over the versions of the document
	 */
	public DSObjectIterator getVersions(DSSession session, ObjectId objectId, DSSelectSet selectSet) throws DSAuthenticationException, DSInvalidLicenseException, DSException {
		
		log.trace("DSAccess.getVersions");
		long start = System.currentTimeMillis();
		
		// Get the document item and the VERSIONS and DOCUMENT_TREE properties.
		DSPropfindHttpXml propfind = new DSPropfindHttpXml(session);
		propfind.setResource(objectId.getHandle().toString());
		DSSelectSet objectSelectSet = new DSSelectSet(selectSet);
		objectSelectSet.add(DSPropertyID.VERSIONS);
		objectSelectSet.add(DSPropertyID.DOCUMENT_TREE);
		propfind.setProps(objectSelectSet);
		propfind.setAcceptLanguage(session.getAcceptLanguage());
		propfind.enableResponseLogging(true);             // DEBUG
		
		DSResultIterator resultIterator = propfind.post();
		
		if (resultIterator.size() != 1) {
			throw new DSException("internal error");
		}
		
		DSResultItem objectItem = resultIterator.next();
		
		// Get the VERSIONS prop.
		DSVersionsPropertyValue versionsProp = (DSVersionsPropertyValue) objectItem.getDSPropertyValue(DSPropertyID.VERSIONS.getPropertyName());
		List<Object> versionsList = versionsProp.getPropertyValues();
		versionsProp.getHandleOfLatestVersion();
		DSHandle handleOfPreferredVersion = versionsProp.getHandleOfPreferredVersion();
		
		// Get the DOCUMENT_TREE. We may need the content-type.
		DSDocumentTreePropertyValue docTreeProp = (DSDocumentTreePropertyValue) objectItem.getDSPropertyValue(DSPropertyID.DOCUMENT_TREE.getPropertyName());
		
		// Check if the Version Series is Checked Out and get the pwc (Private working Copy)
		DSLinkfindHttpXml linkfind = new DSLinkfindHttpXml(session, propfind);
		DSSelectSet linkSelectSet = new DSSelectSet(selectSet);
		// The working-copy id is always requested so the PWC can be added to the version list. The
		// checked-out fields are merged into the items only if the caller asked for them.
		linkSelectSet.setQueryVersionSeriesCheckedOutId(true); // Needed for checked out computation
		linkfind.setProps(linkSelectSet);
		DSResultIterator linkResultIterator = getCheckedOutProps(session, linkfind, linkSelectSet);
		
		if (linkResultIterator.size() != 1) {
			throw new DSException("internal error");
		}
		
		DSResultItem linkItem = linkResultIterator.next();
		
		if (selectSet.queryCheckedOut()) {
			objectItem.mergeFrom(linkItem);
		}
		
		// Since the versionsProp does not contain the PWC
		// We will add it to the iterator when cloning the objectItem leaf elements.
		ObjectId pwcId = linkItem.getVersionSeriesCheckedOutId();
		if (pwcId != null) {
			// The list returned by the VERSIONS property gets the PWC handle string appended, so
			// the PWC is treated like any other version below.
			versionsList.add(pwcId.getVersionHandle().toString());
		}
		
		// Replicate the single doc item, leaf level propery n-1 times
		int nVersions = versionsList.size();
		
		// Decrement ok, since the first element returned from propfind is used in the loop below
		while (--nVersions > 0) {
			resultIterator.add(objectItem.cloneItem());
		}
		
		// Get all version properties. We've added CreationDate to the version properties query.
		DSSelectSet versionSelectSet = new DSSelectSet(selectSet);
		// CREATION_DATE is always fetched for the versions because sortByCreateDate depends on it.
		versionSelectSet.add(DSPropertyID.CREATION_DATE);
		propfind.setProps(versionSelectSet);
		// The iterator is rewound so the k-th item lines up with the k-th entry of versionsList.
		resultIterator.reset();
		
		// Set the ObjectIds of the documents from the versionsList. This is the only thing
		// that differs between leaf nodes.
		for (Object versionString : versionsList) {
			DSResultItem item = resultIterator.next();  // Next version item
			DSHandle versionHandle = DSHandle.create((String)versionString, null);
			// Every version item reports the preferred version as its "latest" version.
			item.setLatestVersionHandle(handleOfPreferredVersion);
			item.setObjectId(ObjectId.create(objectId.getHandle(), versionHandle, objectId.getParent()));
			// The shared propfind is pointed at each version in turn, which costs one request per
			// version.
			updateWithVersionProps(session, item, propfind);
			
			// Set the version attributes from the DOCUMENT_TREE and VERSIONS properties
			String contentType = docTreeProp.getContentType((String) versionString);
			
			if (contentType != null && contentType.length() > 0) {
				item.setContentType(contentType);

				if (log.isDebugEnabled()) {
					log.debug("contentType for " + (String) versionString + " is " + contentType);
				}
			}
			
			Long contentLength = versionsProp.getContentLength((String) versionString);
			
			if (contentLength != null) {
				item.setContentLength(contentLength);
	
				if (log.isDebugEnabled()) {
					log.debug("contentLength for " + (String) versionString + " is " + contentLength.toString());
				}
			}
		}
		
		// The sort happens after all version properties are merged, so creation dates are present.
		resultIterator.sortByCreateDate();
		DSObjectIterator versionsIter = new DSObjectIteratorImpl(session, resultIterator, selectSet);
		
		if (log.isInfoEnabled()) log.info("DSAccess.getVersions: " + (System.currentTimeMillis() - start));
				
		return versionsIter;
	}

	/**
	 * Method for determining if the user is a read-only user
	 *
	 * @param session  the session
	 * @return <code>true</code> if the user is a read-only user, <code>false</code>
	 * otherwise
	 */
	public boolean isReadOnlyUser(DSSession session) throws DSAuthorizationException, DSException 
	{
		long start = System.currentTimeMillis();
		DSPropfindHttpXml propfind = new DSPropfindHttpXml(session);
		// The session's user is the resource whose user level is read.
		propfind.setResource(session.getDSUser());
		DSSelectSet selectSet = new DSSelectSet();
		selectSet.add(DSPropertyID.USER_LEVEL);
		propfind.setProps(selectSet);
		DSResultIterator iter = propfind.post();
		
		if (iter.size() != 1) 
		{
			throw new DSException("internal error");
		}
		
		DSResultItem item = iter.next(); 
		DSPropertyValue prop = item.getDSPropertyValue(DSPropertyID.USER_LEVEL.getPropertyName());
		String userLevelID = null;
		
		if (prop instanceof DSMenuPropertyValue) 
		{
			DSMenuPropertyValue userLevelProp = (DSMenuPropertyValue) prop;
			DSMenuItem userLevel = (DSMenuItem) userLevelProp.getPropertyValue();
			userLevelID = userLevel.getID();
		}
		
		if (log.isInfoEnabled()) log.info("DSAccess.isReadOnlyUser: " + (System.currentTimeMillis() - start));
		// Only the "anonymous" and "minimum" levels count as read-only. A missing or differently
		// typed level gives false.
		return ((userLevelID != null) && (userLevelID.equals("anonymous") || userLevelID.equals("minimum")));
	}

	/**
	 * Method for logging into the server
	 *
	 * @param domain  the domain. If the domain is missing, the server's default
	 * domain is assumed.  Values should be UPPER CASE
	 * @param username  username or user-handle.  If unqualified, then the domain,
	 * if supplied, is added to the username.
	 * @param password  the password
	 * @param language  the accepted language for the server responses.  Examples:
	 * <code>null</code> => use default (en), "*" => use server default, "en", "fr", etc.
	 * @return a session (object) if the login succeeded
	 */
	public DSSession login(String domain, String username, String password, String language) throws DSAuthenticationException, DSInvalidLicenseException, DSException 
	{
		long start = System.currentTimeMillis();
		DSSession dsSession = null;
		URL url = null;
		HttpURLConnection urlc = null;
		int responseCode = 0;
		
		try 
		{
			String loginURL = _url + _dscgi + "LOGIN";
			if (log.isDebugEnabled()) log.debug("LOGIN request: " + loginURL);
			url = new URL(loginURL);
			
			if (_proxyAddress != null) 
			{
				Proxy proxy = new Proxy(Proxy.Type.HTTP, _proxyAddress);                
				urlc = (HttpURLConnection) url.openConnection(proxy);
			}
			else
			{
				urlc = (HttpURLConnection) url.openConnection();
			}
			
			urlc.setRequestMethod("POST");
			urlc.setRequestProperty("Content-Type", "text/xml");
			urlc.setRequestProperty("DocuShare-Version", "5.0");
			urlc.setRequestProperty("User-Agent", "DsAxess/4.0");
			urlc.setRequestProperty("Accept-Language", language);
			urlc.setRequestProperty("Accept", "*/*, text/xml");
			urlc.setRequestProperty("applicationName", "mobileClient");
			urlc.setDoOutput(true);
			
			OutputStream outputStream = urlc.getOutputStream();
			// The domain element is left out entirely when the domain is null or empty, so the
			// server's default domain applies.
			String domainString = ((domain != null) && (domain.length() != 0)) ? String.format("<domain><![CDATA[%s]]></domain>", escapeCdata(domain)) : "";
			String paramsFormat = "<?xml version=\"1.0\" ?><authorization><username><![CDATA[%s]]></username><password><![CDATA[%s]]></password>%s</authorization>";
			// Each value is escaped before being placed in a CDATA section, so a "]]>" in a
			// password cannot end the section early.
			String params = String.format(paramsFormat, escapeCdata(username), escapeCdata(password), domainString);
			// Credentials are sent as UTF-8 bytes.
			byte[] bytes = params.getBytes("UTF-8");
			outputStream.write(bytes);
			outputStream.flush();
			outputStream.close();
			// Reading the response code sends the request. The body must be written and closed
			// before this call.
			responseCode = urlc.getResponseCode();
		}
		catch (MalformedURLException e)
		{
			log.error("MalformedURLException", e);
			// A malformed URL and an I/O failure are turned into DSExceptions built from the
			// numeric codes 28 and 0.
			throw new DSException(28);
		}
		catch (IOException e)
		{
			log.error("IOException", e);
			throw new DSException(0);
		}
		if (log.isDebugEnabled()) log.debug("LOGIN response: " + (new Integer(responseCode)).toString());

		if (responseCode != 200) 
		{
			// 401 means bad credentials. 402 and 403 are both treated as license failures. Any
			// other non-200 code is reported with its value.
			if (responseCode == 401) 
			{
				throw new DSAuthenticationException("unauthorized");
			}
			else if (responseCode == 403 || responseCode == 402) 
			{
				throw new DSInvalidLicenseException("");
			}
			else 
			{
				throw new DSException("Unexpected LOGIN response: " + (new Integer(responseCode)).toString());
			}
		}
		
		String userHandle = urlc.getHeaderField("DocuShare-handle");
		String cookie = urlc.getHeaderField("Set-Cookie");

		// A 200 reply without a cookie cannot yield a usable session, so it is treated as an
		// error.
		if (cookie != null) 
		{
			dsSession = new DSSession(this, userHandle, cookie);
		}
		else 
		{
			throw new DSException("Set-Cookie missing");
		}
		
		if (log.isInfoEnabled()) log.info("DSAccess.login: " + (System.currentTimeMillis() - start));
		return dsSession;
	}

	// Splits any CDATA terminator so the value cannot break out of its CDATA section
	private static String escapeCdata(String value) {
		if (value == null) {
			return null;
		}
		// Each "]]>" is split across two CDATA sections. For example, "a]]>b" becomes
		// "a]]]]><![CDATA[>b", which parses back to "a]]>b". A null value stays null.
		return value.replace("]]>", "]]]]><![CDATA[>");
	}

	/**
	 * Method for querying for objects
	 *
	 * @param    session
	 * @param    selectSet  the DSSelectSet of properties
	 * @param    classScope  the DSClassScope of the destination objects to be
	 * queried.
	 * @param    predicateTree  the predicate tree of the query
	 * @param    maxItems  the maximum of number of items to return
	 * @param    skipCount  the number of items to skip before the server begins
	 * returning
	 * @return the an iterator over the item returned from the server
	 */
	public DSObjectIterator query(DSSession session, DSSelectSet selectSet, DSClassScope classScope, Tree predicateTree, BigInteger maxItems, BigInteger skipCount) throws DSAuthorizationException, DSInvalidLicenseException, DSException {

		long start = System.currentTimeMillis();
		
		if (selectSet.queryLineage()) {
			// PATHS_TO_ROOT is added so lineage can be computed. It is stripped from the select
			// set and the items afterwards unless breadcrumbs were requested.
			selectSet.add(DSPropertyID.PATHS_TO_ROOT);
		}
		
		DSSearchAnalyzer searchAnalyzer = new DSSearchAnalyzer(session, selectSet, classScope, predicateTree, maxItems, skipCount);
		String searchExpr = searchAnalyzer.getSearchExpression();
		
		DSSearchHttpXml search = new DSSearchHttpXml(session);
		search.setProps(selectSet);
		search.setSearchExpression(searchExpr);
		search.setAcceptLanguage(session.getAcceptLanguage());
		search.enableResponseLogging(true);
		DSResultIterator resultIterator = search.post();
		
		if (selectSet.queryLineage()) {
			
			boolean queryBreadcrumbs = selectSet.queryBreadcrumbs();
			
			if (!queryBreadcrumbs) {
				selectSet.remove(DSPropertyName.PATHS_TO_ROOT);  // Remove it so that a leak cannot happen
			}
			
			while (resultIterator.hasNext()) {
				DSResultItem item = resultIterator.next();
				String pathToRoot = item.getPropertyValue(DSPropertyName.PATHS_TO_ROOT);
				
				if (log.isDebugEnabled()) {
					log.debug("path to root: " + pathToRoot);
				}
				
				item.setLineage(pathToRoot);

				if (!queryBreadcrumbs) {
					item.removeProperty(DSPropertyName.PATHS_TO_ROOT);  // The DSPersistentObject class should not show this prop
				}

			}

		}
		
		// See if we need to retrieve an item for the pattern handle:<objectId>[-<versionId>]
		if (searchAnalyzer.possiblySearchingForHandle()) {
			DSPropfindHttpXml propfind = new DSPropfindHttpXml(session);
			propfind.setResource(searchAnalyzer.getPossibleSearchHandle());
			propfind.setProps(selectSet);
			propfind.setDepth("0");
			propfind.setAcceptLanguage(session.getAcceptLanguage());
			propfind.enableResponseLogging(true);
			
			DSResultIterator handleIterator = null;
			
			// A failed lookup here is expected when the term is not a real handle. It is ignored,
			// and the search results are returned on their own.
			try {
				handleIterator = propfind.post();
			} catch (DSException e) {
				// Couldn't perform the propfind -- probably just not a handle
			}
			
			if (handleIterator != null && handleIterator.hasNext()) {
				resultIterator.add(handleIterator.next());
			}
		}
		
		DSObjectIterator itemsIter = new DSObjectIteratorImpl(session, resultIterator, selectSet);
		
		if (log.isInfoEnabled()) log.info("DSAccess.query: " + (System.currentTimeMillis() - start));
		
		return itemsIter;
	}

	/**
	 * Method for retrieving the root objects
	 *
	 * @param session
	 * @param classScope  the DSClassScope of the objects to be queried.
	 * @param selectSet  the DSSelectSet of properties
	 * @param skipCount  number of items to skip in query results
	 * @param maxCount   count of items to get in sequence
	 * @return an iterator over the item returned from the server
	 */
	public DSObjectIterator rootObjects(DSSession session, DSClassScope classScope, DSSelectSet selectSet, Integer skipCount, Integer maxCount) throws DSAuthorizationException, DSInvalidLicenseException, DSException {
		
		log.trace("DSAccess.rootObjects");
		long start = System.currentTimeMillis();
		
		DSPropfindHttpXml propfind = new DSPropfindHttpXml(session);
		propfind.setClassScope(classScope.toString());
		propfind.setProps(selectSet);
		propfind.setDepth("1");
		
		// Paging is applied only when both values are given.
		if (skipCount !=null && maxCount !=null ) {
			propfind.setLimit(skipCount, maxCount);
		}
		
		propfind.setWantLatestVersionOfDocuments(!session.usePreferredVersion());
		propfind.setAcceptLanguage(session.getAcceptLanguage());
		
		DSResultIterator resultIterator = propfind.post();
		
		if (resultIterator.hasDocuments() && selectSet.queryCheckedOut()) {
			DSLinkfindHttpXml linkfind = new DSLinkfindHttpXml(session, propfind);
			DSResultIterator linkResultIterator = getCheckedOutProps(session, linkfind, selectSet);
			mergeResults(resultIterator, linkResultIterator);   // Merge the two iterators
		}

		if (selectSet.queryLineage()) {
			// Root objects all get the lineage "/". The iterator is rewound first because the
			// merge step may have advanced it.
			resultIterator.reset();
			while (resultIterator.hasNext()) {
				DSResultItem item = resultIterator.next();
				item.setLineage("/");
			}
		}
		
		DSObjectIterator objectsIter = new DSObjectIteratorImpl(session, resultIterator, selectSet);
		
		if (log.isInfoEnabled()) log.info("DSAccess.rootObjects: " + (System.currentTimeMillis() - start));
		
		return objectsIter;
	}

	/**
	 * Method for updating the properties (meta-data) of an object
	 *
	 * @param session  the session
	 * @param objectId  the ObjectId of the object to update
	 * @param dsProps  properties to modify
	 */
	public void updateProperties(DSSession session, ObjectId objectId, DSProperties dsProps) throws DSAuthorizationException, DSInvalidLicenseException, DSException
	{
		long start = System.currentTimeMillis();
		DSProppatchHttpXml proppatch = new DSProppatchHttpXml(session);
		// The same properties are patched first on the version series, then on the specific
		// version if the id has one. This takes two requests on one proppatch object, with the
		// resource changed in between.
		DSHandle dsHandle = objectId.getHandle();   // Apply the property changes to the version-series object.
		proppatch.setResource(dsHandle.toString());
		proppatch.setProps(dsProps);
		proppatch.setAcceptLanguage(session.getAcceptLanguage());
		proppatch.post();

		// Apply the property changes to the version object
		dsHandle = objectId.getVersionHandle();
		
		if (dsHandle != null) {
			proppatch.setResource(dsHandle.toString());
			proppatch.post();
		}

		if (log.isInfoEnabled()) log.info("DSAccess.updateProperties: " + (System.currentTimeMillis() - start));
		return;
	}
	
	// Returns whether an objectId's base class is a DSDocument
	private boolean isDocument(DSSession session, ObjectId objectId) {
		boolean baseClassIsDocument = false;
		
		// Check if the object is a DSDocument of some type
		DSClass dsClass = null;
				
		// Any failure to resolve the class means the object is treated as not a document.
		try {
			dsClass = DSClass.create(session, objectId.getHandle());
		} catch (DSException e) {
			// Ignored; the object is then treated as not a document
		}
		
		if (dsClass != null) {
			DSClassName originalClassName = dsClass.getOriginalClassName();
			// The original class name is compared, so subclasses of DSDocument also count as
			// documents.
			baseClassIsDocument = Boolean.valueOf(originalClassName.equals(DSDocument.classname));
		}
		
		return baseClassIsDocument;
	}
	
	// Copy all the properties from source to destination, if prop does not exist in destination.
	private void mergeProperties(DSResultItem source, DSResultItem destination) {
		
		for (DSPropertyName propName : source.getDSPropertyNames()) {
			// Values already on the destination win. Only properties it lacks are copied from the
			// source.
			if (destination.getDSPropertyValue(propName) == null) {
				destination.addProperty(propName, source.getDSPropertyValue(propName));
			}
		}
	}
		
	// Get the set of MIME types that support thumbnails.
	private Set<String> setCanGetThumbnails() {
		
		// The fixed list of MIME types for which thumbnails are offered.
		String[] mimeTypes = { "image/jpeg", "image/gif", "image/tiff", "image/bmp", "image/png" };
		HashSet<String> thumbnailsSet = new HashSet<>();
		
		for(int i = 0; i < mimeTypes.length; i++) {
			thumbnailsSet.add(mimeTypes[i]);
		}
		
		return thumbnailsSet;
	}

}
