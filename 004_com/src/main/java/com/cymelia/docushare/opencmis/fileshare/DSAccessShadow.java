package com.cymelia.docushare.opencmis.fileshare;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.antlr.runtime.tree.Tree;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.resource.ClientResource;
import org.restlet.resource.ResourceException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * <p>
 * This class implements access to the shadow FALCON server.
 *
 */
public class DSAccessShadow implements DSAccess {
	
	private static final Logger log = LoggerFactory.getLogger(DSAccessShadow.class);

	private String _shadowpath = "2008/shadow/";
	private String _url = null;
	private String _dscgi = "dscgi/ds.py/";
	private Set<String> _canGetThumbnails = null;
	
	/**
	 * Constructor with server URL as parameter.
	 * @param serverURL URL of the FALCON server.
	 */
	public DSAccessShadow(String serverURL)
	{
		if (log.isDebugEnabled()) {
			log.debug("DSAccessShadow()");
		}
		
		_url = serverURL;
		// The URL always ends in "/" so that relative paths such as the shadow path can be added
		// directly.
		if (!_url.endsWith("/")) {
			_url = _url + "/";
		}
	}
	
	/**
	 * This returns if a "thumbnail", reduced size representation, is possible.
	 * @return true to indicate a thumbnail is possible.
	 */
	public boolean canGetThumbnail(
			DSSession session,
			String mimeType)
	{
		boolean canGet =  false;;
		// The MIME type set is built lazily on first use. Without synchronization, two threads
		// could both build it, which does no harm because the contents are the same.
		if (_canGetThumbnails == null) {
			_canGetThumbnails = setCanGetThumbnails();
		}
		// Matching is exact and case-sensitive, so "IMAGE/PNG" or a type with parameters such as
		// "; charset" is not found. A null type gives false, since HashSet accepts a null lookup.
		canGet = _canGetThumbnails.contains(mimeType);
		return canGet;
	}
	
	/**
	 * When you check out a Document object, DocuShare returns a draft
	 * version. This is a version that does not yet have any checked-in properties
	 * and contents. It does, however, lock the entire version series, and is
	 * visible in the CheckedOut list. The draft version is the latest version of
	 * the document and has the same name and extension.
	 * <p>
	 * You can modify the contents and properties of the draft version. When the
	 * check-in occurs, the draft version is released for use by other users and
	 * the newly created version becomes the last version in the version series. 
	 * @param session Handle to per-session data.
	 * @param documentId The versionSeries object that wants to make the draft
	 *   version.
	 * @return objectId The draft version of the checked out document.
	 * @throws DSAuthenticationException
	 * @throws DSInvalidLicenseException
	 * @throws DSException
	 */
	public ObjectId createDraftVersion(
			DSSession session,
			ObjectId documentId,
			InputStream is)
		throws
			DSAuthenticationException,
			DSInvalidLicenseException,
			DSException
	{
		log.trace("DSAccess.createDraftVersion");
		
		DSSelectSet selectSet = new DSSelectSet();
		selectSet.add(DSPropertyID.DISPLAY_NAME);
		selectSet.add(DSPropertyID.DOCUMENT);
		selectSet.add(DSPropertyID.GET_CONTENT_TYPE);
		// The preferred version is queried so that the draft takes its name, filename and content
		// type from that version.
		selectSet.setQueryPreferredVersion(true);
		
		DSObject objectBeingCheckedOut = getObject(session, documentId, selectSet);
		String displayName = (String)objectBeingCheckedOut.getPropValue(DSPropertyID.DISPLAY_NAME.getQueriedProperty());
		String filename = (String)objectBeingCheckedOut.getPropValue(DSPropertyID.DOCUMENT.getQueriedProperty());
		String contentType = (String)objectBeingCheckedOut.getPropValue(DSPropertyID.GET_CONTENT_TYPE.getQueriedProperty());

		// The draft copies these three properties from the preferred version and is posted as a
		// DRAFT_VERSION link under the document's series handle.
		DSApplyUploadHttpXml upload = new DSApplyUploadHttpXml(session);
        
		upload.setDestination(documentId.getHandle());
		upload.setLinkType(DSLinkName.DRAFT_VERSION);

		DSProperties versionProps = new DSProperties();
		
		DSStringPropertyValue displayNameValue =
			new DSStringPropertyValue(DSPropertyName.DISPLAY_NAME, displayName);
		
		versionProps.add(DSPropertyName.DISPLAY_NAME, displayNameValue);
		
		DSStringPropertyValue documentValue =
			new DSStringPropertyValue(DSPropertyName.DOCUMENT, filename);
		
		versionProps.add(DSPropertyName.DOCUMENT, documentValue);
		
		DSStringPropertyValue contentTypeValue =
			new DSStringPropertyValue(DSPropertyName.GET_CONTENT_TYPE, contentType);
		
		versionProps.add(DSPropertyName.GET_CONTENT_TYPE, contentTypeValue);
		
		upload.setProps(versionProps);
		
		DSHandle newVersionHandle = upload.post(is);
		// The result pairs the series handle with the new version's handle.
		return ObjectId.create(documentId.getHandle(), newVersionHandle);
	}
	
	/**
	 * When you create a collection with this operation, if the parent is not
	 * writable, or if you do not supply all of the required properties, the
	 * operation fails.
	 * 
	 * @param session Handle to per-session data.
	 * @param folderId Folder to use as parent
	 * @param targetClass Type of folder to create.
	 * @param dsProps Any initial values for attributes.
	 * @return Unique ID of the newly created folder.
	 */
	public ObjectId createNewCollection(
			DSSession session,
			ObjectId folderId,
			DSClassName targetClass,
			DSProperties dsProps)
		throws
			DSAuthenticationException,
			DSInvalidLicenseException,
			DSException
	{
		log.trace("DSAccess.createNewCollection");
		
		DSMkcolHttpXml mkcol = new DSMkcolHttpXml(session);
		mkcol.setDestination(folderId.getHandle());
		mkcol.setTargetClass(targetClass);
		mkcol.setProps(dsProps);
		DSHandle newCollectionHandle = mkcol.post();
		return ObjectId.create(newCollectionHandle);
	}

	/**
	 * Creates a new document in the given folder. A content location is
	 * requested from the ELF service before the document is created.
	 * @param session Handle to per-session data.
	 * @param folderId Destination of the newly created object.
	 * @param targetClass Class of object to create.
	 * @param dsProps Initial properties.
	 * @return Handle for the new document.
	 */
	public ObjectId createNewDocument(
			DSSession session,
			ObjectId folderId,
			DSClassName targetClass,
			InputStream is,
			DSProperties dsProps)
		throws
			DSAuthenticationException,
			DSInvalidLicenseException,
			DSException
	{
		log.trace("DSAccess.createNewDocument");
		
		ElfContent elfContent = new ElfContent(session);
		
		String uri = elfContent.post();
		URL url = null;
		File target = null;
		
		try
		{
			// A null or malformed location from the ELF service is reported as a DSException with
			// no cause attached.
			url = new URL(uri);
		}
		catch(MalformedURLException e)
		{
			if(log.isDebugEnabled())
				log.debug("MalformedURLException: " + ((uri == null) ? "null" : uri));
			throw new DSException("MalformedURLException");
		}
	
		try
		{
			target = new File(url.toURI());
		}
		catch(URISyntaxException e)
		{
			// If the URL is not a valid URI, for example because it has unescaped spaces, this
			// falls back to the raw path component.
			target = new File(url.getPath());
		}
		
		if (is != null) {
			try {
				Files.copy(is, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				throw new DSException("IOException");
			}
		}
		
		FalconObjectsShadow documentCreator = new FalconObjectsShadow(session);

		documentCreator.setDestination(folderId.getHandle());
		documentCreator.setTargetClass(targetClass);
		documentCreator.setProps(dsProps);
		
		DSHandle newDocumentHandle = documentCreator.post();
		
		// The returned id pairs the new document handle with its original version handle.
		return ObjectId.create(newDocumentHandle, newDocumentHandle.getOriginalVersionHandle());
	}
	
	/**
	 * This is a check-in.
	 * 
	 * @param session Handle to per-session data.
	 * @param documentId Unique ID of the document to check in.
	 * @return View of the new version that was created by the check-in.
	 */
	public ObjectId createNewVersion(
			DSSession session,
			ObjectId documentId,
			InputStream is,
			String checkinComment,
			DSProperties dsProps)
		throws
			DSAuthenticationException,
			DSInvalidLicenseException,
			DSException
	{
		log.trace("DSAccess.createNewVersion");
		
		DSApplyUploadHttpXml upload = new DSApplyUploadHttpXml(session);
        
		upload.setDestination(documentId.getHandle());
		upload.setProps(dsProps);
		
		DSHandle newVersionHandle = upload.post(is);
		return ObjectId.create(documentId.getHandle(), newVersionHandle);
	}
	
    /**
     * Delete an object from repository.
     * 
     * @param session Handle to per-session data.
     * @param objectId Unique ID of item to delete.
     * @param deleteFromWhichParent If the object has more than one
     *    parent, specify null, and the parent link will be deleted, leaving
     *    a reference in other parents. If this value is empty, and the
     *    parent has only one reference, the parent will be completely deleted.
	 * @throws DSAuthenticationException
	 * @throws DSInvalidLicenseException
	 * @throws DSException
     */
    public void deleteObject(
    		DSSession session,
			ObjectId objectId,
			DSHandle deleteFromWhichParent)
		throws
			DSAuthenticationException,
			DSInvalidLicenseException,
			DSException
	{
    	DSDeleteHttpXml delete = new DSDeleteHttpXml(session);
    	
    	// The delete is aimed at the version handle, not the series handle.
    	delete.setFileToDelete(objectId.getVersionHandle());
    	delete.setDeleteFrom(deleteFromWhichParent);
		delete.enableResponseLogging(true);
		delete.post();
	}

	/**
	 * Counting children is not supported; this always returns 0.
	 */
	public int getChildrenCount(
			DSSession session,
			ObjectId objectId)
		throws
			DSAuthenticationException,
			DSInvalidLicenseException,
			DSException
	{
		return 0;
	}

	/**
	 * Returns CMIS license data.
	 * 
	 * @return A DSLicenseData object.
	 * @throws DSException Various DocuShare exceptions.
	 */
	public DSLicenseData getCMISLicense() throws DSException {
		return new DSLicenseData("TODO");
	}

	/**
	 * This operation fetches the byte stream data that is the Content Stream
	 * property for a content item. The stream may be a MIME stream that contains
	 * multiple attachments. For example, when you access the content stream of
	 * an Objectclass object, the result is a MIME stream, which contains a
	 * MIME attachment for each PayloadItem the object contain.
	 * 
	 * <p>
	 * <strong> IMPORTANT:</strong> DocuShare supports range requests. If you are
	 * requested to deliver only 1 MB of a 50 MB document, the only 1 MB of the
	 * document is delivered.
	 * 
	 * @param session Handle to per-session data.
	 * @param objectId Unique ID of the object to fetch.
	 * @param offset Offset, in bytes, where the starting point of the content
	 *   stream will be.
	 * @param length Length, in bytes, of the content stream.
	 */
	public InputStream getContentStream(
			DSSession session,
			ObjectId objectId,
			BigInteger offset,
			BigInteger length)
		throws
			DSAuthenticationException,
			DSInvalidLicenseException,
			DSException
	{
		log.trace("getContentStream");
		
		DSViewHttp dsView = new DSViewHttp(session);
		
		dsView.setContentSource(objectId.getHandle());
		
		return dsView.get(offset, length);
	}
	
	/**
	 * Determines, for each returned item, whether its version series is
	 * checked out, and if requested, its draft version and who checked it out.
	 * The owner of the draft version is fetched individually, only when asked for.
	 * 
	 * @param session Handle to per-session data.
	 * @param linkfind Linkfind
	 * @param selectSet Properties to return.
	 */
	private DSResultIterator getCheckedOutProps(
			DSSession session,
			DSLinkfindHttpXml linkfind,
			DSSelectSet selectSet)
		throws
			DSAuthenticationException,
			DSInvalidLicenseException,
			DSException
	{
		DSResultIterator resultIterator = new DSResultIterator();
		
		linkfind.enableResponseLogging(true);
		linkfind.post(resultIterator);
		
		while (resultIterator.hasNext()) {
			DSResultItem item = resultIterator.next();
			DSPropertyValue dsPropValue = item.getDSPropertyValue(DSPropertyName.DRAFT_VERSION);
			// Items with no DRAFT_VERSION property are left untouched, with none of the
			// checked-out fields set.
			if (dsPropValue == null) {
				continue;
			}
			
			List<Object> draftVersionList = dsPropValue.getPropertyValues();
			// An empty DRAFT_VERSION list means the series is not checked out. If it is not empty,
			// the first entry is taken as the draft version handle.
			boolean isCheckedOut = (draftVersionList.size() > 0);
			DSHandle draftVersionHandle = null;
			
			if (isCheckedOut) {
				draftVersionHandle = (DSHandle)draftVersionList.get(0);
			}
			
			if (selectSet.queryIsVersionSeriesCheckedOut()) {
				item.setIsVersionSeriesCheckedOut(isCheckedOut);
			}
			
			if (selectSet.queryVersionSeriesCheckedOutId()) {
				ObjectId checkedOutId =
					isCheckedOut ? 
						ObjectId.create(DSHandle.create(linkfind.getResource(),null), draftVersionHandle) :
						null;
						
				item.setVersionSeriesCheckedOutId(checkedOutId);
			}
			
			if (selectSet.queryVersionSeriesCheckedOutBy()) {
				String checkedOutBy = null;
				
				if (isCheckedOut) {
					// This makes one extra server round trip for each checked-out item. It happens
					// only when the checked-out user is requested.
					DSPropfindHttpXml propfind = new DSPropfindHttpXml(session, linkfind);
					propfind.setResource(draftVersionHandle.toString());
		
					DSSelectSet ownerSelectSet = new DSSelectSet();
					ownerSelectSet.add(DSPropertyID.OWNER);
					propfind.setProps(ownerSelectSet);
					propfind.enableResponseLogging(true);
					DSResultIterator ownerIterator = propfind.post();
					
					if (ownerIterator.hasNext()) {
						DSResultItem ownerItem = ownerIterator.next();
						DSPropertyValue ownerValue = ownerItem.getDSPropertyValue(DSPropertyName.OWNER);
						// This assumes the OWNER property is present on the returned item. Only a
						// null owner handle is handled.
						DSHandle ownerHandle = (DSHandle)ownerValue.getPropertyValue();
				
						if (ownerHandle != null) {
							checkedOutBy = ownerHandle.getDisplayName();
						}
					}
				}
				
				item.setVersionSeriesCheckedOutBy(checkedOutBy);
				// The raw DRAFT_VERSION property is stripped only on this path, after its value
				// has been turned into the checked-out-by field.
				item.removeProperty(DSPropertyName.DRAFT_VERSION);
			}
		} // while (resultIterator.hasNext())

		// The loop above leaves the iterator at its end. It is rewound here so callers read from
		// the first item.
		resultIterator.reset();
		return resultIterator;
	}
	
	/**
	 * Get all versions of a version series.
	 */
	private DSLinkElement getVersionLinks(
			DSSession session,
			ObjectId objectId)
		throws
			DSAuthenticationException,
			DSInvalidLicenseException,
			DSException
	{
		DSLinkfindHttpXml linkfind = new DSLinkfindHttpXml(session);
		
		linkfind.setResource(objectId.getHandle().toString());
		
		DSSelectSet selectSet = new DSSelectSet();
		selectSet.setQueryVersionLinks(true);
		linkfind.setProps(selectSet);
	
		DSResultIterator resultIterator = new DSResultIterator();
		
		linkfind.enableResponseLogging(true);
		linkfind.post(resultIterator);
		
		// Exactly one result is expected for the single resource. Both none and several are
		// treated as a failure.
		if (resultIterator.size() != 1) {
			throw new DSException("internal error");
		}
		
		DSResultItem item = resultIterator.next();
		DSPropertyValue dsPropValue = item.getDSPropertyValue(DSPropertyName.VERSION);
		// This assumes the VERSION property is present. A missing property gives a null value and
		// fails on the next call.
		List<Object> versionList = dsPropValue.getPropertyValues();
		
		DSLinkElement versionElement = new DSLinkElement("version", "destination");
		
		for (Object version : versionList) {
			versionElement.addHandle((DSHandle)version);
		}
		
		return versionElement;
	}

	private void mergeResults(
			DSResultIterator destinationIterator,
			DSResultIterator sourceIterator)
	{
		while (sourceIterator.hasNext()) {
			DSResultItem sourceItem = sourceIterator.next();

			ObjectId sourceId = sourceItem.getObjectId();
			List<DSResultItem> destinationItemList = destinationIterator.find(sourceId);
			
			// Source items with no matching destination item are skipped without notice. A match
			// with several destination items merges into each of them.
			if (destinationItemList != null) {
				for (DSResultItem destinationItem : destinationItemList) {
					destinationItem.mergeFrom(sourceItem);
				}
			}
		}

		// The source iterator is left rewound so the caller can read it again after the merge.
		sourceIterator.reset();
	}
	
	/**
	 * Builds the set of image MIME types for which thumbnails are offered.
	 */
	private Set<String> setCanGetThumbnails()
	{
		String[] mimeTypes = {
				"image/jpeg",
				"image/gif",
				"image/tiff",
				"image/bmp",
				"image/png"
		};
		HashSet<String> thumbnailsSet = new HashSet<String>();
		
		for (int i = 0 ; i < mimeTypes.length ; ++i) {
			thumbnailsSet.add(mimeTypes[i]);
		}

		return thumbnailsSet;
	}

	/**
	 * Given a DSItem with only an object ID, fetch the remaining properties
	 * of its version.
	 * 
	 * @param item
	 * @param propfind
	 */
	private void updateWithVersionProps(
			DSSession session,
			DSResultItem item,
			DSPropfindHttpXml propfind)
		throws
			DSAuthenticationException,
			DSInvalidLicenseException,
			DSException
	{
		log.trace("updateWithVersionProps");
		
		ObjectId objectId = item.getObjectId();
		
		propfind.setResource(objectId.getVersionHandle().toString());
		propfind.setDepth("0");
		
		// This copies the propfind's current properties so that dropping PARENTS does not change
		// the caller's set. PARENTS comes only from the series-level item, not from each version.
		DSSelectSet selectSet = new DSSelectSet(propfind.getProps());
		selectSet.remove(DSPropertyName.PARENTS);
		
		// If PARENTS was the only property asked for, there is nothing to fetch per version, so
		// the request is skipped.
		if (selectSet.getPropertyCount() == 0) {
			return;
		}

		propfind.setProps(selectSet);
		
		DSResultIterator versionIterator = propfind.post();
		
		if (versionIterator.hasNext() == false) {
			throw new DSException("object not found");
		}
		
		DSResultItem versionItem = versionIterator.next();
		
		item.mergeFrom(versionItem);
	}
	
	/**
	 * Return an iterator of objects linked from a given document.
	 * 
	 * @param session Handle to per-session data.
	 * @param objectId Unique ID of the object to fetch.
	 * @param linkType type of link to search for
	 * @param depth search depth
	 * @param classScope filter to apply to classes returned
	 * @param selectSet Properties to fetch.
	 * @param skipCount Number of items to skip
	 * @param maxCount Maximum number of items to return
	 * @return Iterator of objects returned.
	 */
	public DSObjectIterator getDestinations(
			DSSession session,
			ObjectId objectId,
			String linkType,
			int depth,
			DSClassScope classScope,
			DSSelectSet selectSet,
			Integer skipCount,
			Integer maxCount)
		throws
			DSAuthenticationException,
			DSInvalidLicenseException,
			DSException
	{
		log.trace("DSAccess.getDestinations");

		FalconSparql sparql = new FalconSparql(session);
		
		sparql.setResource(objectId.getHandle().getOrdinal());
		sparql.setClassScope(classScope.toString());
		sparql.setProps(selectSet);
		// Depth "1" returns the direct children of the resource.
		sparql.setDepth("1");
		sparql.setWantLatestVersionOfDocuments(true);
		
		DSResultIterator resultIterator = sparql.post();
		
		if (resultIterator.hasDocuments()) {
		}

		if (selectSet.queryLineage()) {
			DSLineageShadow lineage = new DSLineageShadow(session);
			
			lineage.setHandle(objectId.getHandle());
			lineage.enableResponseLogging(true);
			
			// Lineage is fetched once for the parent, and every child gets the same path.
			String lineagePath = lineage.post();
			
			resultIterator.reset();
			
			while (resultIterator.hasNext()) {
				DSResultItem item = resultIterator.next();
			
				item.setLineage(lineagePath);
			}
		}
		
		return new DSObjectIteratorImpl(session, resultIterator, selectSet);
	}

	public DSObject getObject(
			DSSession session,
			ObjectId objectId,
			DSSelectSet selectSet)
		throws
			DSAuthenticationException,
			DSInvalidLicenseException,
			DSException
	{
		log.trace("DSAccess.getObject(" + objectId.getObjectId() + ")");
		
		DSResultItem item = null;
		
		FalconSparql sparql = new FalconSparql(session);
		
		sparql.setResource(objectId.getHandle().getOrdinal());
		sparql.setProps(selectSet);
		// Depth "0" returns only the resource itself. An empty result is reported as "object not
		// found".
		sparql.setDepth("0");
		sparql.setWantLatestVersionOfDocuments(true);
		
		DSResultIterator resultIterator = sparql.post();

		if (resultIterator.hasNext()) {
			item = resultIterator.next();
		}
		
		if (item == null) {
			throw new DSException("object not found");
		}
		
		item.setObjectId(objectId, session);
		
		if (item.isDocument()) {
		}
		
		if (selectSet.queryLineage()) {
			DSLineageShadow lineage = new DSLineageShadow(session);
			
			lineage.setHandle(objectId.getHandle());
			lineage.enableResponseLogging(true);
			
			String lineagePath = lineage.post();
			if (log.isDebugEnabled()) {
				log.debug("lineagePath: " + lineagePath);
			}
			item.setLineage(lineagePath);
		}
		
		DSObjectIterator iter = new DSObjectIteratorImpl(session, resultIterator, selectSet);
		
		int nItems = iter.size();

		// Anything other than a single result after wrapping is treated as an internal error.
		if (nItems != 1) {
			throw new DSException("internal error");
		}
		
		return iter.nextObject();
	}
	
	public ObjectId getObjectIdOfLatestVersion(
			DSSession session,
			ObjectId versionSeriesId)
		throws
			DSAuthenticationException,
			DSInvalidLicenseException,
			DSException
	{
		log.trace("getObjectIdOfLatestVersion: " + versionSeriesId.getHandle().toString());
		
		DSPropfindHttpXml propfind = new DSPropfindHttpXml(session);

		propfind.setResource(versionSeriesId.getHandle().toString());
		
		DSSelectSet selectSet = new DSSelectSet();
		
		selectSet.setQueryLatestVersion(true);
			
		propfind.setProps(selectSet);
		
		propfind.enableResponseLogging(true);
		
		DSResultIterator resultIterator = propfind.post();
		
		// Exactly one propfind result is expected for the series handle.
		if (resultIterator.size() != 1) {
			throw new DSException("internal error");
		}
		
		DSResultItem item = resultIterator.next();
		
		return ObjectId.create(versionSeriesId.getHandle(), item.getLatestVersionHandle());
	}

	/**
	 * This operation fetches the byte stream data that is the Content Stream
	 * property for a content item. The stream may be a MIME stream that contains
	 * multiple attachments. For example, when you access the content stream of
	 * an Objectclass object, the result is a MIME stream, which contains a
	 * MIME attachment for each PayloadItem the object contain.
	 * 
	 * <p>
	 * <strong> IMPORTANT:</strong> DocuShare supports range requests. If you are
	 * requested to deliver only 1 MB of a 50 MB document, the only 1 MB of the
	 * document is delivered.
	 * 
	 * @param session Handle to per-session data.
	 * @param objectId Unique ID of the object to fetch.
	 * @param streamId ID of the content stream that you want to fetch. This
	 *   corresponds to the properties names in the Objectclass object. If you
	 *   specify null or an empty string, DocuShare returns the only stream it
	 *   has (the default value).
	 * @param offset Offset, in bytes, where the starting point of the content
	 *   stream will be.
	 * @param length Length, in bytes, of the content stream.
	 */
	public InputStream getRenditionStream(
			DSSession session,
			ObjectId objectId,
			String streamId,
			BigInteger offset,
			BigInteger length)
		throws
			DSAuthenticationException,
			DSInvalidLicenseException,
			DSException
	{
		log.trace("getContentStream");
		
		DSViewHttp dsView = new DSViewHttp(session);
		
		dsView.setContentSource(objectId.getHandle());
		
		return dsView.get(offset, length);
	}
	
	public DSObject getRootObject(
			DSSession session,
			DSSelectSet selectSet)
		throws
			DSException
	{
		return new DSObject(session, selectSet);
	}
	
	public DSSchema getSchema(String language) throws DSInvalidLicenseException, DSException {
		String documentClassResource = "com.cymelia.dsbu.avalon.falcon.Document";
		String folderClassResource = "com.cymelia.dsbu.avalon.falcon.Folder";
		FalconSchemaShadow schemaParser = new FalconSchemaShadow(_url);

		List<DSClassSchema> documentClasses = schemaParser.getClassSchemas(documentClassResource);
		List<DSClassSchema> folderClasses = schemaParser.getClassSchemas(folderClassResource);
		DSSchema dsSchema = new DSSchema();

		ArrayList<DSClassName> containableClasses = new ArrayList<DSClassName>();

		// Only containable document classes are added to the schema. Folder classes are added
		// whether or not they are containable.
		for (DSClassSchema documentClass : documentClasses) {
			if (documentClass.isContainable()) {
				containableClasses.add(documentClass.getClassName());
				if (log.isDebugEnabled()) {
					log.debug("Adding class schema for " + documentClass.getClassName());
				}
				dsSchema.addClassSchema(documentClass);
			}
		}

		for (DSClassSchema folderClass : folderClasses) {
			if (folderClass.isContainable()) {
				containableClasses.add(folderClass.getClassName());
			}
		}

		// Every folder class gets every containable document and folder class as a legal child,
		// itself included.
		for (DSClassSchema folderClass : folderClasses) {
			for (DSClassName containableClassName : containableClasses) {
				folderClass.addLegalChild(containableClassName);
			}
			if (log.isDebugEnabled()) {
				log.debug("Adding class schema for " + folderClass.getClassName());
			}
			dsSchema.addClassSchema(folderClass);
		}
		
		return dsSchema;
	}
	
	/**
	 * Get all versions of a document.
	 */
	public DSObjectIterator getVersions(
			DSSession session,
			ObjectId objectId,
			DSSelectSet selectSet)
		throws
			DSAuthenticationException,
			DSInvalidLicenseException,
			DSException
	{
		log.trace("DSAccess.getVersions");
		
		//
		// Add the VERSIONS property to the select set.
		//
		
		DSPropfindHttpXml propfind = new DSPropfindHttpXml(session);
	
		propfind.setResource(objectId.getHandle().toString());
		
		DSSelectSet objectSelectSet = new DSSelectSet(selectSet);
		objectSelectSet.add(DSPropertyID.VERSIONS);
		propfind.setProps(objectSelectSet);
		
		DSResultIterator resultIterator = propfind.post();
		
		// Exactly one item is expected for the object. It serves as the template cloned for each
		// version.
		if (resultIterator.size() != 1) {
			throw new DSException("internal error");
		}
		
		DSResultItem objectItem = resultIterator.next();
		DSPropertyValue prop = objectItem.getDSPropertyValue(DSPropertyID.VERSIONS.getPropertyName());
		List<Object> versionsList = prop.getPropertyValues();
		DSHandle handleOfLatestVersion = ((DSVersionsPropertyValue)prop).getHandleOfLatestVersion();
		
		//
		// Retrieve any CheckedOutId an augment the versionsList if needed.
		//
		
		DSLinkfindHttpXml linkfind = new DSLinkfindHttpXml(session, propfind);
	
		// The linkfind gets its own copy of the caller's select set, so forcing the checked-out id
		// query does not change what propfind or the returned iterator report.
		DSSelectSet linkSelectSet = new DSSelectSet(selectSet);
		linkSelectSet.setQueryVersionSeriesCheckedOutId(true);
		linkfind.setProps(linkSelectSet);
		
		DSResultIterator linkResultIterator = getCheckedOutProps(
				session,
				linkfind,
				linkSelectSet);
		
		if (linkResultIterator.size() != 1) {
			throw new DSException("internal error");
		}
		
		DSResultItem linkItem = linkResultIterator.next();

		// Checked-out properties are merged into the base item before it is cloned, so every
		// version item carries them.
		if (selectSet.queryCheckedOut()) {
			objectItem.mergeFrom(linkItem);
		}
		
		ObjectId pwcId = linkItem.getVersionSeriesCheckedOutId();
		
		if (pwcId != null) {
			// add the draft version to the list of versions
			versionsList.add(pwcId.getVersionHandle().toString());
		}
		
		int nVersions = versionsList.size();
		// The pre-decrement adds one clone fewer than the number of versions, since the item
		// already in the iterator stands for the first version. With 3 versions this adds 2
		// clones, for 3 items in all. With 0 or 1 versions nothing is added.
		while (--nVersions > 0) {
			// the original item already stands for one version
			resultIterator.add(objectItem.cloneItem());
		}
		
		//
		// Fill in all of the properties for each version. This includes adding
		// the CREATION_DATE property so we can sort the results by creation date.
		//

		DSSelectSet versionSelectSet = new DSSelectSet(selectSet);
		// CREATION_DATE is added here even if the caller did not ask for it, because the sort
		// below needs it on every item.
		versionSelectSet.add(DSPropertyID.CREATION_DATE);
		propfind.setProps(versionSelectSet);

		resultIterator.reset();
		
		// Items and versions are paired in order, so the iterator must hold exactly as many items
		// as versionsList has entries. The clone loop above sets that count, and reset() rewinds
		// to the first item before the pairing starts.
		for (Object versionString : versionsList) {
			DSResultItem item = resultIterator.next();
			DSHandle versionHandle = DSHandle.create((String)versionString, null);
			item.setLatestVersionHandle(handleOfLatestVersion);
			item.setObjectId(ObjectId.create(objectId.getHandle(), versionHandle));
			updateWithVersionProps(
					session,
					item,
					propfind);
		}
	
		// Sorting must come after every item has its properties filled in, because CREATION_DATE
		// is fetched by updateWithVersionProps in the loop above.
		resultIterator.sortByCreateDate();
		
		return new DSObjectIteratorImpl(session, resultIterator, selectSet);
	}

	public boolean isReadOnlyUser(DSSession session) {
		return false;
	}

	/**
	 * Provide a session for the CMIS connector to use to access DocuShare.
	 * 
	 * @param domain domain to login as
	 * @param username username
	 * @param password username's password
	 * @param language language (e.g., "en") to get session for
	 * @return Handle which you will provide on any repository method.
	 * @throws DSAuthenticationException
	 * @throws DSInvalidLicenseException
	 * @throws DSException
	 */
	public DSSession login(String domain, String username, String password, String language)
		throws
			DSAuthenticationException,
			DSInvalidLicenseException,
			DSException
	{
		DSSession dsSession = new DSSession(this, username, password);

		return dsSession;
	}

	public DSObjectIterator query(
            DSSession session,
            DSSelectSet selectSet,
            DSClassScope classScope,
            Tree predicateTree,
            BigInteger maxItems,
            BigInteger skipCount)
        throws
			DSAuthorizationException,
    		DSInvalidLicenseException,
    		DSException
	{
		DSSearchAnalyzer searchAnalyzer = new DSSearchAnalyzer(
				session,
				selectSet,
				classScope,
				predicateTree,
				maxItems,
				skipCount);
		
		String searchExpr = searchAnalyzer.getSearchExpression();

		DSSearchHttpXml search = new DSSearchHttpXml(session);
		search.setProps(selectSet);
		search.setSearchExpression(searchExpr);
		search.enableResponseLogging(true);
		DSResultIterator resultIterator = search.post();

		return new DSObjectIteratorImpl(session, resultIterator, selectSet);
	}

	/**
	 * Returns the children of the root folder.
	 * 
	 * @param session Handle to per-session data.
	 */
	public DSObjectIterator rootObjects(
			DSSession session,
			DSClassScope classScope,
			DSSelectSet selectSet,
			Integer skipCount,
			Integer maxCount)
		throws
			DSAuthorizationException,
			DSInvalidLicenseException,
			DSException
	{
		DSHandle rootHandle = getRootFolder();
		
		FalconSparql sparql = new FalconSparql(session);
		
		sparql.setResource(rootHandle.getOrdinal());
		sparql.setClassScope(classScope.toString());
		sparql.setProps(selectSet);
		sparql.setDepth("1");
		sparql.setWantLatestVersionOfDocuments(true);
		
		DSResultIterator resultIterator = sparql.post();
		
		if (resultIterator.hasDocuments()) {
		}

		// Children of the root get the lineage "/" with no server lookup.
		if (selectSet.queryLineage()) {
			resultIterator.reset();
			
			while (resultIterator.hasNext()) {
				DSResultItem item = resultIterator.next();
			
				item.setLineage("/");
			}
		}
		
		return new DSObjectIteratorImpl(session, resultIterator, selectSet);
	}

	public void updateProperties(DSSession session, ObjectId objectId, DSProperties dsProps)
			throws DSAuthorizationException, DSInvalidLicenseException, DSException {
		DSProppatchHttpXml proppatch = new DSProppatchHttpXml(session);
		
		DSHandle dsHandle = objectId.getVersionHandle();
		// A version handle is used when present, so the update goes to that version. Otherwise it
		// goes to the object handle.
		if (dsHandle == null) {
			dsHandle = objectId.getHandle();
		}

		proppatch.setResource(dsHandle.toString());
		proppatch.setProps(dsProps);
		
		proppatch.post();
	}
	
	/**
	 * Fetch the ordinal of the root folder using the falcon/root service.
	 * 
	 * @return Handle of the root folder.
	 * @throws DSException Something went wrong, can't access REST service.
	 */
	public DSHandle getRootFolder()
			throws DSAuthorizationException, DSInvalidLicenseException, DSException {
		Representation entity = null;
		Document responseDoc;

		try {
			String serverURL = _url;
			if (!serverURL.endsWith("/")) {
				serverURL = serverURL + "/";
			}
			String requestURL = serverURL + _shadowpath + "falcon/root";
			ClientResource resource = new ClientResource(requestURL);
		
			entity = resource.get();
		}
		catch(ResourceException e) {
			Status status = e.getStatus();

			// Authentication failures map to DSAuthorizationException, and 402 or 403 map to a
			// license failure. Every other status becomes a plain DSException.
			if (status == Status.CLIENT_ERROR_PROXY_AUTHENTIFICATION_REQUIRED ||
					status == Status.CLIENT_ERROR_UNAUTHORIZED) {
				throw new DSAuthorizationException("");
			}

			if (
					status == Status.CLIENT_ERROR_FORBIDDEN ||
					status == Status.CLIENT_ERROR_PAYMENT_REQUIRED) {
				throw new DSInvalidLicenseException("");
			}
			
			if (log.isErrorEnabled()) {
				log.error("getRootFolder");
			}

			// For almost any errors in the service, throw DSException.
			throw new DSException("Unexpected falcon/root response: " + status.toString());
		}

		// Parse the response document.

		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Turning off DOCTYPE declarations and entity expansion stops the falcon/root reply
			// from pulling in external entities or expanding nested entities while it is parsed.
			// Removing either setting lets a crafted response reach the parser unchecked.
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder docBuilder = dbf.newDocumentBuilder();
			InputSource src = new InputSource(
			        new StringReader(
			        		entity.getText()));
			responseDoc = docBuilder.parse(src);
		}
		
		catch (Exception e) {
			throw new DSException("Unable to parse FALCON/ROOT representation");
		}

		// Extract the root folder ordinal.

		String rootFolder = null;

		XPathFactory xpf = XPathFactory.newInstance();
		XPath xpath = xpf.newXPath();
		
		try {
			// The root element must be rootFolder. If it is missing, this gives an empty string
			// rather than an error.
			rootFolder = xpath.evaluate(
					"/rootFolder/text()",
					responseDoc.getDocumentElement());
		} catch (XPathExpressionException e) {
			throw new DSException("Unexpected error parsing schema");
		}
		
		if (log.isDebugEnabled()) {
			log.debug("rootFolder is " + rootFolder);
		}

		return DSHandle.create(rootFolder, "com.cymelia.dsbu.avalon.falcon.Folder", null);
	}
	
	private void mergeProperties(DSResultItem source, DSResultItem destination) {
		for (DSPropertyName propName : source.getDSPropertyNames()) {
			// Properties that already exist in the destination are kept, and only missing names
			// are copied from the source.
			if (destination.getDSPropertyValue(propName) == null) {
				destination.addProperty(propName, source.getDSPropertyValue(propName));
			}
		}
	}
}
