package com.cymelia.docushare.ingester;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSCompoundCreateList;
import com.cymelia.docushare.DSCompoundCreateReport;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.property.DSProperties;

/**
 * This interface provides Ingester plugins with access to relevant
 * DocuShare services (such as logging) as well as the ability to
 * import or export content into a DocuShare collection.
 *
 */
public interface IngesterPluginServices {
	/**
	 * Gets the log4j-based Ingester logger.
	 *
	 *
	 * @return the log4j-based Ingester logger.
	 */
	public DSLogger getLogger();

	/**
	 * Creates a new session for working with DocuShare.
	 *
	 * @param handle a session handle.
	 * @throws DSException
	 */
	public DSSession createSession(DSHandle handle) throws DSException;


	/**
	 * Destroys a session handle.
	 *
	 * @param session the session to release.
	 * @throws DSException
	 */
	public void releaseSession(DSSession session) throws DSException;

	/**
	 * Gets a new session for working with DocuShare
	 *
	 * @param localHandle
	 * @param authToken
	 * @param maxRetries maximum number of retries.
	 * @throws DSException
	 */
	public DSSession createSession(String localHandle, String authToken, String maxRetries) throws DSException;

	/**
	 * Maps the property names for the given prototype, if necessary. Returns the
	 * new prototype object. The mapping component is responsible for holding onto
	 * additional information that subsequent components, such as the importing
	 * component, may use for mapping property values within property objects.
	 *
	 * @param proto the prototype on which the property names are mapped.
	 * @param mappingComponentClassName the class name of a component that performs the mapping.
	 * @return the prototype with the mapped property names (may be the same prototype
	 * whose property names are beingmapped).
	 * @throws DSException
	 */
	public DSIngesterProto mapPropertyNames(DSIngesterProto proto, String mappingComponentClassName)
	throws DSException;
	/**
	 * Creates a document in DocuShare using the given prototype information.
	 *
	 * @param proto
	 * @param lister
	 * @param topCollection
	 * @param createdObjectHandle
	 * @throws DSException
	 * @throws DSAuthorizationException
	 * @throws DSInvalidLicenseException
	 */
	public void createDocument(DSIngesterProto proto, DSIngesterProtoLister lister,
		DSHandle topCollection, DSHandle createdObjectHandle)
	throws DSException, DSAuthorizationException, DSInvalidLicenseException;

	/**
	 * Adds a document version in DocuShare using the given prototype information.
	 *
	 * @param proto the prototype with the information about the new version to add.
	 * @param lister the lister implementation performing the work, if it is needed
	 * to let it know that it may (or may not) proceed (such as when using a toss-queue
	 * lister). Can be null if not relevant to the lister.
	 * @param document a handle to the document to which a version will be added.
	 * @throws DSException
	 * @throws DSAuthorizationException
	 * @throws DSInvalidLicenseException
	 */
	public void addVersion(DSIngesterProto proto, DSIngesterProtoLister lister,
		DSHandle document) throws DSException, DSAuthorizationException, DSInvalidLicenseException;

	/**
	 * Creates a document in DocuShare.
	 *
	 * @param properties the properties to set or change on the object.
	 * @param systemProperties the system properties to set or change on the object.
	 * @param customProperties the custom properties to set or change on the object.
	 * @param contentElements the content elements to check in to the repository.
	 * @param mainContentElementName the name of the main content element whose
	 * contents represent the main content of the new document.
	 * @param mainContentElementMimeType the MIME type of the main content element.
	 * @param topCollection the top collection of all the object and all of the
	 * object's content elements, of which to add the new document.
	 * @param createdObjectHandle a handle to the lister implementation performing the
	 * work (if the lister needs it, such as the toss-queue lister). Can be null
	 * when a handle is not needed by the lister.
	 * @param acl the access control list for the new document. If this value is
	 * null, the users's session will apply the access control list for the new
	 * Document, provided that the collection to which the Document will be added
	 * uses the policy of 'inherit new objects' (see the
	 * DSSession.collectionUsesInheritAcl method), and that the owner of the
	 * operation (in this session) has the
	 * provilege (see the DSSession.getMaxCreateDocumentAction method).
	 * @return the handle of the new document.
	 * @throws DSException
	 * @throws DSAuthorizationException
	 * @throws DSInvalidLicenseException
	 */
	public DSHandle createDocument(DSProperties properties, DSProperties systemProperties, DSProperties customProperties,
		DSContentElement[] contentElements, String mainContentElementName, String mainContentElementMimeType,
		DSHandle topCollection, DSHandle createdObjectHandle, DSAclEntry acl[])
	throws DSException, DSAuthorizationException, DSInvalidLicenseException;

	/**
	 * Creates a collection of objects using the given list of objects handled by the create report.
	 *
	 * @param createList describes the objects to create within DocuShare.
	 * @return the outcome of the creation of objects.
	 */
	public DSCompoundCreateReport compoundCreateObject(DSCompoundCreateList createList) throws DSException;

	/**
	 * Gets the DSIngesterBatchRecovery implementation for use when the importing
	 * component is asked to manage the batch recovery. This should be
	 * returned by the importing component's implementation of the
	 * DSIngesterPlugin.getBatchRecovery method.
	 *
	 * returns the DSIngesterBatchRecovery implementation.
	 */
	public DSIngesterBatchRecovery getBatchRecovery();


}
