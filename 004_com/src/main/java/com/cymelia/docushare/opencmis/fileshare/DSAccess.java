/*
 * Declares the operations the CMIS layer needs from a DocuShare server. login is the only method
 * here that returns a DSSession, and most other methods take that session along with ObjectId
 * values naming the objects they work on. A DSSelectSet chooses which properties come back, and
 * listings return a DSObjectIterator with optional paging. Failures are reported as DSException or
 * one of its subtypes for authentication, authorization and licensing. getSchema and
 * getCMISLicense are the only methods that take no session.
 */
package com.cymelia.docushare.opencmis.fileshare;

import java.io.InputStream;
import java.math.BigInteger;

import org.antlr.runtime.tree.Tree;

public interface DSAccess {
	public boolean canGetThumbnail(DSSession session, String string);

	/**
	 * Needs no session, so it can be called before login; only the language is passed.
	 */
	public DSSchema getSchema(String language) throws DSInvalidLicenseException, DSException;

	public ObjectId createDraftVersion(DSSession session, ObjectId objectId, InputStream stream) throws DSAuthenticationException, DSInvalidLicenseException, DSException;

	public ObjectId createNewCollection(DSSession session, ObjectId folderId, DSClassName type, DSProperties properties) throws DSAuthenticationException, DSInvalidLicenseException, DSException;

	public ObjectId createNewDocument(DSSession session, ObjectId folderId, DSClassName type, InputStream stream, DSProperties properties) throws DSAuthenticationException, DSInvalidLicenseException, DSException;

	public ObjectId createNewVersion(DSSession session, ObjectId objectId, InputStream stream, String string, DSProperties properties) throws DSAuthenticationException, DSInvalidLicenseException, DSException;

	public void deleteObject(DSSession session, ObjectId objectId, DSHandle handle) throws DSAuthenticationException, DSInvalidLicenseException, DSException;

	public int getChildrenCount(DSSession session, ObjectId objectId) throws DSAuthenticationException, DSInvalidLicenseException, DSException;

	/**
	 * Offset and length are BigInteger so a byte range past the int limit can be asked for.
	 */
	public InputStream getContentStream(DSSession session, ObjectId objectId, BigInteger offset, BigInteger length) throws DSAuthenticationException, DSInvalidLicenseException, DSException;

	/**
	 * Paging arguments come as Integer in the order maxItems then skipCount, as in rootObjects.
	 */
	public DSObjectIterator getDestinations(DSSession session, ObjectId objectId, String string, int depth,
			DSClassScope classScope, DSSelectSet selectSet, Integer maxItems, Integer skipCount)
			throws DSAuthenticationException, DSInvalidLicenseException, DSException;

	public DSObject getObject(DSSession session, ObjectId objectId, DSSelectSet selectSet) throws DSAuthenticationException, DSInvalidLicenseException, DSException;

	public ObjectId getObjectIdOfLatestVersion(DSSession session, ObjectId objectId)
			throws DSAuthenticationException, DSInvalidLicenseException, DSException;

	public InputStream getRenditionStream(DSSession session, ObjectId objectId, String string, BigInteger offset,
			BigInteger length) throws DSAuthenticationException, DSInvalidLicenseException, DSException;

	public DSObject getRootObject(DSSession session, DSSelectSet selectSet)
			throws DSAuthenticationException, DSInvalidLicenseException, DSException;

	public DSObjectIterator getVersions(DSSession session, ObjectId objectId, DSSelectSet selectSet) throws DSAuthenticationException, DSInvalidLicenseException, DSException;

	/**
	 * The DSSession returned here is the session argument every other session-taking method
	 * expects; nothing else in this interface creates one.
	 */
	public DSSession login(String username, String password, String server, String lang)
			throws DSAuthenticationException, DSInvalidLicenseException, DSException;

	/**
	 * Takes an already parsed ANTLR query tree rather than query text. Paging is BigInteger and in
	 * the order skipCount then maxItems, the reverse of rootObjects and getDestinations, so check
	 * the order when calling.
	 */
	public DSObjectIterator query(DSSession session, DSSelectSet selectSet, DSClassScope classScope, Tree queryTree,
			BigInteger skipCount, BigInteger maxItems) throws DSAuthorizationException, DSInvalidLicenseException, DSException;

	public DSObjectIterator rootObjects(DSSession session, DSClassScope classScope, DSSelectSet selectSet,
			Integer maxItems, Integer skipCount) throws DSAuthorizationException, DSInvalidLicenseException, DSException;

	public boolean isReadOnlyUser(DSSession session) throws DSAuthenticationException, DSInvalidLicenseException, DSException;

	public void updateProperties(DSSession session, ObjectId objectId, DSProperties properties)
			throws DSAuthorizationException, DSInvalidLicenseException, DSException;

	public DSLicenseData getCMISLicense() throws DSException;

}
