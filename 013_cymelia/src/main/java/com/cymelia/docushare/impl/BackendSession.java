package com.cymelia.docushare.impl;

/**
 * Remote session contract for one login on the backend server. It extends java.rmi.Remote, so
 * every method declares RemoteException and any parameter or return type must be serializable or
 * itself a remote object for calls across the RMI boundary.
 */
public interface BackendSession
	extends
		Backend,
		java.rmi.Remote {
	/**
	 * Returns the server that issued this session, typed as the backend interface so the result
	 * also works across RMI.
	 */
	public com.cymelia.docushare.impl.BackendServer getServer()
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Lets a caller test the session before use, since calls on a closed session are expected to
	 * fail with DSException.
	 */
	public boolean isClosed()
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Ends the session. Iterators or search handles obtained through it should not be relied on
	 * afterwards.
	 */
	public void close()
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Handle of the principal currently logged in. After changeLogin or changeLoginPrincipal this
	 * reflects the new principal.
	 */
	public com.cymelia.docushare.DSHandle getLoginPrincipalHandle()
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Numeric identifier of this session, held as a long.
	 */
	public long getSessionID()
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Credential for the current login principal.
	 */
	public com.cymelia.docushare.DSCredential getCredential()
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Credential for the given principal handle instead of the session's own principal.
	 */
	public com.cymelia.docushare.DSCredential getCredential(
		com.cymelia.docushare.DSHandle p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Domain name string of the current login.
	 */
	public java.lang.String getDomain()
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Re-authenticates this session with three strings and returns the new principal handle. It
	 * declares DSAuthenticationException for rejected credentials and DSInvalidLicenseException
	 * when licensing refuses the login.
	 */
	public com.cymelia.docushare.DSHandle changeLogin(
		java.lang.String p1,
		java.lang.String p2,
		java.lang.String p3)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthenticationException,
			com.cymelia.docushare.DSInvalidLicenseException,
			java.rmi.RemoteException;
	/**
	 * Switches the session's principal to an existing handle without string credentials.
	 */
	public void changeLoginPrincipal(
		com.cymelia.docushare.DSHandle p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Locale used by this session.
	 */
	public java.util.Locale getLocale()
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Replaces the session locale and returns a Locale, declared in the same shape as a swap that
	 * reports the earlier value.
	 */
	public java.util.Locale setLocale(
		java.util.Locale p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * System mode is an int code. setSystemMode takes the same encoding and requires admin rights.
	 */
	public int getSystemMode()
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	public void setSystemMode(
		int p1)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAdminPrivilegeException,
			java.rmi.RemoteException;
	/**
	 * Applies a batch of schema changes in array order and returns a report. Admin-only, and
	 * subject to license checks.
	 */
	public com.cymelia.docushare.property.DSModifySchemaReport modifySchema(
		com.cymelia.docushare.db.DbConnection.SchemaChangeElement[] p1)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAdminPrivilegeException,
			com.cymelia.docushare.DSInvalidLicenseException,
			java.rmi.RemoteException;
	/**
	 * Starts a full search index rebuild. Progress is read back through rebuildSearchIndexStatus,
	 * not from this call.
	 */
	public void rebuildSearchIndex()
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAdminPrivilegeException,
			java.rmi.RemoteException;
	/**
	 * Status of the rebuild begun by rebuildSearchIndex. Admin-only, like the rebuild itself.
	 */
	public com.cymelia.docushare.DSReindexAllStatus rebuildSearchIndexStatus()
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAdminPrivilegeException,
			java.rmi.RemoteException;
	/**
	 * The label and help setters below all take a name, a locale and the text for that locale.
	 * Each is admin-only.
	 */
	public void setClassLabel(
		java.lang.String p1,
		java.util.Locale p2,
		java.lang.String p3)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAdminPrivilegeException,
			java.rmi.RemoteException;
	public void setClassLabelPlural(
		java.lang.String p1,
		java.util.Locale p2,
		java.lang.String p3)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAdminPrivilegeException,
			java.rmi.RemoteException;
	public void setPropLabel(
		java.lang.String p1,
		java.util.Locale p2,
		java.lang.String p3)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAdminPrivilegeException,
			java.rmi.RemoteException;
	public void setPropHelp(
		java.lang.String p1,
		java.util.Locale p2,
		java.lang.String p3)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAdminPrivilegeException,
			java.rmi.RemoteException;
	public void setLinkTypeLabel(
		java.lang.String p1,
		java.util.Locale p2,
		java.lang.String p3)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAdminPrivilegeException,
			java.rmi.RemoteException;
	/**
	 * The boolean picks one of the two sides of the link type before the locale and text are
	 * applied.
	 */
	public void setLinkLabel(
		java.lang.String p1,
		boolean p2,
		java.util.Locale p3,
		java.lang.String p4)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAdminPrivilegeException,
			java.rmi.RemoteException;
	public void setLinkHelp(
		java.lang.String p1,
		boolean p2,
		java.util.Locale p3,
		java.lang.String p4)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAdminPrivilegeException,
			java.rmi.RemoteException;
	/**
	 * Languages for which labels can be stored. Returned as strings, not Locale objects.
	 */
	public java.lang.String[] getLabelLanguages()
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	public boolean isRootObject(
		com.cymelia.docushare.DSHandle p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	public int getRootObjectCount()
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Root-object listing. The select set limits which properties are loaded for each returned
	 * item.
	 */
	public com.cymelia.docushare.db.DbResultIterator rootObjects(
		com.cymelia.docushare.DSSelectSet p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	public void addRoot(
		com.cymelia.docushare.DSHandle p1)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAdminPrivilegeException,
			java.rmi.RemoteException;
	public void removeRoot(
		com.cymelia.docushare.DSHandle p1)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAdminPrivilegeException,
			java.rmi.RemoteException;
	/**
	 * The no-argument count covers every orphan. The overload narrows it by a string and a string
	 * array, and orphanObjects has matching overloads with the same filter.
	 */
	public int getOrphanObjectCount()
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	public int getOrphanObjectCount(
		java.lang.String p1,
		java.lang.String[] p2)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	public com.cymelia.docushare.db.DbResultIterator orphanObjects(
		com.cymelia.docushare.DSSelectSet p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	public com.cymelia.docushare.db.DbResultIterator orphanObjects(
		java.lang.String p1,
		java.lang.String[] p2,
		com.cymelia.docushare.DSSelectSet p3)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	public boolean containsObject(
		com.cymelia.docushare.DSHandle p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Single object lookup. DSAuthorizationException is thrown when the session principal may not
	 * read it.
	 */
	public com.cymelia.docushare.db.DbResultItem getObject(
		com.cymelia.docushare.DSHandle p1,
		com.cymelia.docushare.DSSelectSet p2)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Batch form of getObject taking a handle array, with the same authorization rule.
	 */
	public com.cymelia.docushare.db.DbResultIterator getObjects(
		com.cymelia.docushare.DSHandle[] p1,
		com.cymelia.docushare.DSSelectSet p2)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Batch ACL lookup returning a Map. Not to be confused with getAclEntries(DSHandle), which
	 * returns an array for one object.
	 */
	public java.util.Map getAclEntries(
		com.cymelia.docushare.DSHandle[] p1)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	public java.util.Map loadProperties(
		com.cymelia.docushare.DSHandle p1,
		com.cymelia.docushare.DSSelectSet p2)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Writes the property map. The four-argument form also passes instance property descriptors
	 * and a string array with the map.
	 */
	public void saveProperties(
		com.cymelia.docushare.DSHandle p1,
		java.util.Map p2)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	public void saveProperties(
		com.cymelia.docushare.DSHandle p1,
		java.util.Map p2,
		com.cymelia.docushare.db.DbInstancePropertyInfo[] p3,
		java.lang.String[] p4)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Instance count for a class name, with two boolean switches that change what is counted.
	 */
	public int getInstanceCount(
		java.lang.String p1,
		boolean p2,
		boolean p3)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Three paged-listing overloads. Ints and a long bound the page, and the longer forms add a
	 * property name and value to filter on.
	 */
	public com.cymelia.docushare.db.DbInstancesIterator instances(
		java.lang.String p1,
		com.cymelia.docushare.DSSelectSet p2,
		int p3,
		int p4,
		long p5)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	public com.cymelia.docushare.db.DbInstancesIterator instances(
		java.lang.String p1,
		com.cymelia.docushare.DSSelectSet p2,
		int p3,
		java.lang.String p4,
		java.lang.Object p5,
		int p6,
		long p7)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	public com.cymelia.docushare.db.DbInstancesIterator instances(
		java.lang.String p1,
		com.cymelia.docushare.DSSelectSet p2,
		int p3,
		java.lang.String p4,
		java.lang.Object p5)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	public com.cymelia.docushare.property.DSPropDesc[] getInstancePropDescs(
		com.cymelia.docushare.DSHandle p1,
		com.cymelia.docushare.DSHandle p2)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	public com.cymelia.docushare.DSHandle[] getPrivateInstancePropUsers(
		com.cymelia.docushare.DSHandle p1)
		throws
			com.cymelia.docushare.DSAuthorizationException,
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Creation calls return the new object's handle. The ACL entry array sets initial access, and
	 * the handle arguments place and attribute the object.
	 */
	public com.cymelia.docushare.DSHandle createObject(
		com.cymelia.docushare.db.DbProperties p1,
		java.lang.String p2,
		com.cymelia.docushare.DSHandle p3,
		com.cymelia.docushare.DSHandle p4,
		com.cymelia.docushare.DSAclEntry[] p5)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	public com.cymelia.docushare.DSHandle createGroup(
		com.cymelia.docushare.db.DbProperties p1,
		com.cymelia.docushare.DSHandle p2)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			com.cymelia.docushare.DSInvalidLicenseException,
			java.rmi.RemoteException;
	public com.cymelia.docushare.DSHandle createUser(
		com.cymelia.docushare.db.DbProperties p1,
		java.lang.String p2,
		java.lang.String p3,
		java.lang.String p4)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			com.cymelia.docushare.DSAuthenticationException,
			com.cymelia.docushare.DSInvalidLicenseException,
			java.rmi.RemoteException;
	/**
	 * A document needs three property sets, its content elements and handles. It is checked
	 * against the license like the version and rendition calls.
	 */
	public com.cymelia.docushare.DSHandle createDocument(
		com.cymelia.docushare.db.DbProperties p1,
		com.cymelia.docushare.db.DbProperties p2,
		com.cymelia.docushare.db.DbProperties p3,
		com.cymelia.docushare.DSContentElement[] p4,
		java.lang.String p5,
		java.lang.String p6,
		com.cymelia.docushare.DSHandle p7,
		com.cymelia.docushare.DSHandle p8,
		com.cymelia.docushare.DSAclEntry[] p9)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			com.cymelia.docushare.DSInvalidLicenseException,
			java.rmi.RemoteException;
	/**
	 * Version creation may fail with DSLockException when the target is locked by another
	 * principal.
	 */
	public com.cymelia.docushare.DSHandle createVersion(
		com.cymelia.docushare.db.DbProperties p1,
		com.cymelia.docushare.db.DbProperties p2,
		com.cymelia.docushare.DSContentElement[] p3,
		java.lang.String p4,
		com.cymelia.docushare.DSHandle p5,
		com.cymelia.docushare.DSAclEntry[] p6)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			com.cymelia.docushare.DSLockException,
			com.cymelia.docushare.DSInvalidLicenseException,
			java.rmi.RemoteException;
	public com.cymelia.docushare.DSHandle createRendition(
		com.cymelia.docushare.db.DbProperties p1,
		com.cymelia.docushare.DSContentElement[] p2,
		com.cymelia.docushare.DSHandle p3)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			com.cymelia.docushare.DSLockException,
			com.cymelia.docushare.DSInvalidLicenseException,
			java.rmi.RemoteException;
	/**
	 * The recreate* calls take the original handle first and rebuild an object under it. The
	 * document, version and rendition forms carry principals through a DSDocumentPrincipalsBundle
	 * rather than separate handles.
	 */
	public com.cymelia.docushare.DSHandle recreateObject(
		com.cymelia.docushare.DSHandle p1,
		com.cymelia.docushare.db.DbProperties p2,
		java.lang.String p3,
		com.cymelia.docushare.DSHandle p4,
		com.cymelia.docushare.DSHandle p5,
		com.cymelia.docushare.DSAclEntry[] p6)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	public com.cymelia.docushare.DSHandle recreateGroup(
		com.cymelia.docushare.DSHandle p1,
		com.cymelia.docushare.db.DbProperties p2,
		com.cymelia.docushare.DSHandle p3,
		com.cymelia.docushare.DSAclEntry[] p4)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			com.cymelia.docushare.DSInvalidLicenseException,
			java.rmi.RemoteException;
	public com.cymelia.docushare.DSHandle recreateUser(
		com.cymelia.docushare.DSHandle p1,
		com.cymelia.docushare.db.DbProperties p2)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthenticationException,
			com.cymelia.docushare.DSAuthorizationException,
			com.cymelia.docushare.DSInvalidLicenseException,
			java.rmi.RemoteException;
	public com.cymelia.docushare.DSHandle recreateDocument(
		com.cymelia.docushare.DSHandle p1,
		com.cymelia.docushare.DSHandle p2,
		com.cymelia.docushare.DSHandle p3,
		com.cymelia.docushare.db.DbProperties p4,
		com.cymelia.docushare.db.DbProperties p5,
		com.cymelia.docushare.db.DbProperties p6,
		com.cymelia.docushare.DSContentElement[] p7,
		java.lang.String p8,
		com.cymelia.docushare.DSHandle p9,
		com.cymelia.docushare.impl.DSDocumentPrincipalsBundle p10)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			com.cymelia.docushare.DSInvalidLicenseException,
			java.rmi.RemoteException;
	public com.cymelia.docushare.DSHandle recreateVersion(
		com.cymelia.docushare.DSHandle p1,
		com.cymelia.docushare.DSHandle p2,
		com.cymelia.docushare.DSHandle p3,
		com.cymelia.docushare.db.DbProperties p4,
		com.cymelia.docushare.db.DbProperties p5,
		com.cymelia.docushare.DSContentElement[] p6,
		java.lang.String p7,
		com.cymelia.docushare.impl.DSDocumentPrincipalsBundle p8)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			com.cymelia.docushare.DSInvalidLicenseException,
			java.rmi.RemoteException;
	public com.cymelia.docushare.DSHandle recreateRendition(
		com.cymelia.docushare.DSHandle p1,
		com.cymelia.docushare.DSHandle p2,
		com.cymelia.docushare.db.DbProperties p3,
		com.cymelia.docushare.DSContentElement[] p4,
		com.cymelia.docushare.impl.DSDocumentPrincipalsBundle p5)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			com.cymelia.docushare.DSInvalidLicenseException,
			java.rmi.RemoteException;
	public com.cymelia.docushare.DSHandle changeObjectClass(
		com.cymelia.docushare.DSHandle p1,
		com.cymelia.docushare.db.DbProperties p2)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Sets modification data explicitly to a Date and a modifier handle, for use with recreated
	 * objects.
	 */
	public void recreateModifyData(
		com.cymelia.docushare.DSHandle p1,
		java.util.Date p2,
		com.cymelia.docushare.DSHandle p3)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	public void publish(
		com.cymelia.docushare.DSHandle[] p1,
		com.cymelia.docushare.DSAclEntry[] p2,
		com.cymelia.docushare.DSHandle p3)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			com.cymelia.docushare.DSInvalidLicenseException,
			java.rmi.RemoteException;
	/**
	 * Locks the first handle for the second. unlock returns a boolean result instead of throwing
	 * on that outcome.
	 */
	public void lock(
		com.cymelia.docushare.DSHandle p1,
		com.cymelia.docushare.DSHandle p2)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	public boolean unlock(
		com.cymelia.docushare.DSHandle p1)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	public int getContentElementCount(
		com.cymelia.docushare.DSHandle p1)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	public com.cymelia.docushare.DSContentElement[] getContentElements(
		com.cymelia.docushare.DSHandle p1)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	public com.cymelia.docushare.DSContentElement[] getContentElementsForDoc(
		com.cymelia.docushare.DSHandle p1)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Fetches or produces a rendition of the given type. DSConversionException covers a failed
	 * conversion, and the boolean with the property set control creation.
	 */
	public com.cymelia.docushare.db.DbResultItem getRendition(
		com.cymelia.docushare.DSHandle p1,
		java.lang.String p2,
		com.cymelia.docushare.DSSelectSet p3,
		boolean p4,
		com.cymelia.docushare.db.DbProperties p5)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			com.cymelia.docushare.DSConversionException,
			java.rmi.RemoteException;
	public void setPreferredRendition(
		com.cymelia.docushare.DSHandle p1,
		com.cymelia.docushare.DSHandle p2)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	public void updatePropertyInternal(
		com.cymelia.docushare.DSHandle p1,
		java.lang.String p2,
		java.lang.Object p3)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	public com.cymelia.docushare.db.DbResultIterator getDeleteContainees(
		com.cymelia.docushare.DSHandle p1,
		com.cymelia.docushare.DSSelectSet p2)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Returns counts as an int array, not a single total, for what deleting the object would take
	 * with it.
	 */
	public int[] deleteContaineesCount(
		com.cymelia.docushare.DSHandle p1)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * deleteObjects and expungeObjects share a signature and both return a DbDeleteReport. The
	 * boolean changes how each operation runs.
	 */
	public com.cymelia.docushare.db.DbDeleteReport deleteObjects(
		com.cymelia.docushare.DSHandle[] p1,
		com.cymelia.docushare.DSSelectSet p2,
		boolean p3)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	public com.cymelia.docushare.db.DbDeleteReport expungeObjects(
		com.cymelia.docushare.DSHandle[] p1,
		com.cymelia.docushare.DSSelectSet p2,
		boolean p3)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Brings deleted objects back and returns how many were restored.
	 */
	public int restoreObjects(
		com.cymelia.docushare.DSHandle[] p1)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	public boolean isDeletedObject(
		com.cymelia.docushare.DSHandle p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	public int getDeletedObjectCount()
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	public com.cymelia.docushare.db.DbResultIterator deletedObjects(
		com.cymelia.docushare.DSSelectSet p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	public com.cymelia.docushare.db.DbResultItem getDeletedObject(
		com.cymelia.docushare.DSHandle p1,
		com.cymelia.docushare.DSSelectSet p2)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * The *Deleted link queries read links among deleted objects, mirroring the live link queries
	 * further down.
	 */
	public com.cymelia.docushare.db.DbResultIterator getLinkDestinationsDeleted(
		com.cymelia.docushare.DSHandle p1,
		java.lang.String[] p2,
		com.cymelia.docushare.DSSelectSet p3)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	public java.util.Map getDestinationCountsDeleted(
		com.cymelia.docushare.DSHandle[] p1,
		java.lang.String[] p2)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	public com.cymelia.docushare.db.DbResultIterator getLinkSourcesDeleted(
		com.cymelia.docushare.DSHandle p1,
		java.lang.String[] p2,
		com.cymelia.docushare.DSSelectSet p3)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	public com.cymelia.docushare.db.DbResultIterator getDestinationsLinkPairsDeleted(
		com.cymelia.docushare.DSHandle[] p1,
		java.lang.String[] p2,
		int p3,
		boolean p4,
		java.lang.String[] p5,
		com.cymelia.docushare.DSSelectSet p6)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	public com.cymelia.docushare.db.DbResultIterator getSourcesLinkPairsDeleted(
		com.cymelia.docushare.DSHandle[] p1,
		java.lang.String[] p2,
		boolean p3,
		boolean p4,
		java.lang.String[] p5,
		com.cymelia.docushare.DSSelectSet p6)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Permission checks use an int bit set. checkPermissions tests the given bits, and
	 * getPermissions returns all bits the principal holds on the object.
	 */
	public boolean checkPermissions(
		com.cymelia.docushare.DSHandle p1,
		com.cymelia.docushare.DSHandle p2,
		int p3)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	public int getPermissions(
		com.cymelia.docushare.DSHandle p1,
		com.cymelia.docushare.DSHandle p2)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	public com.cymelia.docushare.DSAclEntry[] getAclEntries(
		com.cymelia.docushare.DSHandle p1)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * The two booleans on the ACL mutators are passed through unchanged and change how the update
	 * is applied.
	 */
	public void replaceAclEntries(
		com.cymelia.docushare.DSHandle p1,
		com.cymelia.docushare.DSAclEntry[] p2,
		boolean p3,
		boolean p4)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Takes entries to add and entries to remove in one call.
	 */
	public void modifyAclEntries(
		com.cymelia.docushare.DSHandle p1,
		com.cymelia.docushare.DSAclEntry[] p2,
		com.cymelia.docushare.DSAclEntry[] p3,
		boolean p4,
		boolean p5)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	public void removeAclEntries(
		com.cymelia.docushare.DSHandle p1,
		com.cymelia.docushare.DSHandle[] p2,
		boolean p3,
		boolean p4)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	public boolean isAdmin(
		com.cymelia.docushare.DSHandle p1,
		int p2)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	public void changeLocalUsername(
		com.cymelia.docushare.DSHandle p1,
		java.lang.String p2,
		java.lang.String p3)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthenticationException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	public void changeLocalPassword(
		com.cymelia.docushare.DSHandle p1,
		java.lang.String p2)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	public void changeUser(
		com.cymelia.docushare.DSHandle p1,
		com.cymelia.docushare.DSHandle p2)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAdminPrivilegeException,
			java.rmi.RemoteException;
	public void changeUserDistinguishedName(
		com.cymelia.docushare.DSHandle p1,
		java.lang.String p2,
		java.lang.String p3,
		java.lang.String p4)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthenticationException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	public void changeGroupDomain(
		com.cymelia.docushare.DSHandle p1,
		java.lang.String p2)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	public com.cymelia.docushare.db.DbOwnedContentItem ownedContent(
		com.cymelia.docushare.DSHandle p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	public com.cymelia.docushare.db.DbResultIterator ownedContent(
		java.lang.String p1,
		com.cymelia.docushare.DSSelectSet p2)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * The numeric suffix is part of the method name and must be kept for remote compatibility.
	 */
	public void addDomainForArchiving401(
		java.lang.String p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	public void updateLastWhatsNew(
		com.cymelia.docushare.DSHandle p1,
		java.util.Date p2)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	public com.cymelia.docushare.query.DSQuery parseQueryXML(
		java.lang.String p1)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSInvalidLicenseException,
			java.rmi.RemoteException;
	/**
	 * The int-returning search forms hand back a result set or iterator. Later pages are fetched
	 * by id through searchIterator.
	 */
	public com.cymelia.docushare.db.DbSearchResultSet search(
		com.cymelia.docushare.query.DSQuery p1,
		int p2)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSInvalidLicenseException,
			java.rmi.RemoteException;
	public com.cymelia.docushare.db.DbResultIterator search(
		com.cymelia.docushare.query.DSQuery p1,
		int p2,
		int p3)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSInvalidLicenseException,
			java.rmi.RemoteException;
	public com.cymelia.docushare.db.DbResultIterator searchArchive(
		com.cymelia.docushare.query.DSQuery p1,
		int p2,
		int p3)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSInvalidLicenseException,
			java.rmi.RemoteException;
	public com.cymelia.docushare.db.DbResultIterator searchIterator(
		int p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	public com.cymelia.docushare.db.DbResultIterator searchIterator(
		int p1,
		int p2,
		int p3)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Declares only RemoteException, so closing an unknown or spent id raises no DSException.
	 */
	public void closeSearchIterator(
		int p1)
		throws
			java.rmi.RemoteException;
	/**
	 * Listener registration is admin-only and license-checked. The int selects which events the
	 * listener receives.
	 */
	public void addEventListener(
		com.cymelia.docushare.event.impl.DSEventListener p1,
		int p2)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAdminPrivilegeException,
			com.cymelia.docushare.DSInvalidLicenseException,
			java.rmi.RemoteException;
	public void removeEventListener(
		com.cymelia.docushare.event.impl.DSEventListener p1)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAdminPrivilegeException,
			com.cymelia.docushare.DSInvalidLicenseException,
			java.rmi.RemoteException;
	public com.cymelia.docushare.event.impl.DSEventListener[] getEventListeners()
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAdminPrivilegeException,
			com.cymelia.docushare.DSInvalidLicenseException,
			java.rmi.RemoteException;
	/**
	 * Tells the server a named configuration changed. Admin-only.
	 */
	public void configChanged(
		java.lang.String p1)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAdminPrivilegeException,
			java.rmi.RemoteException;
	public void classificationChanged(
		com.cymelia.docushare.DSHandle p1)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAdminPrivilegeException,
			java.rmi.RemoteException;
	/**
	 * Resolves an object from a string plus a string array, loading the properties in the select
	 * set.
	 */
	public com.cymelia.docushare.db.DbResultItem getResolvedObject(
		java.lang.String p1,
		java.lang.String[] p2,
		com.cymelia.docushare.DSSelectSet p3)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	public boolean isSourceTo(
		java.lang.String p1,
		com.cymelia.docushare.DSHandle p2,
		com.cymelia.docushare.DSHandle p3)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	public boolean isDestinationFrom(
		java.lang.String p1,
		com.cymelia.docushare.DSHandle p2,
		com.cymelia.docushare.DSHandle p3)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	public int getSourceCount(
		java.lang.String p1,
		com.cymelia.docushare.DSHandle p2,
		boolean p3)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Destination count takes an int where getSourceCount takes a boolean.
	 */
	public int getDestinationCount(
		java.lang.String p1,
		com.cymelia.docushare.DSHandle p2,
		int p3)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	public com.cymelia.docushare.db.DbResultIterator getSources(
		java.lang.String[] p1,
		com.cymelia.docushare.DSHandle p2,
		boolean p3,
		com.cymelia.docushare.DSSelectSet p4)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	public com.cymelia.docushare.db.DbResultIterator getSourcesLinkPairs(
		com.cymelia.docushare.DSHandle[] p1,
		java.lang.String[] p2,
		boolean p3,
		java.lang.String[] p4,
		com.cymelia.docushare.DSSelectSet p5)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	public com.cymelia.docushare.db.DbResultIterator getAncestorSources(
		com.cymelia.docushare.DSHandle p1,
		java.lang.String p2,
		com.cymelia.docushare.DSSelectSet p3)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	public com.cymelia.docushare.db.DbResultIterator getDestinations(
		java.lang.String[] p1,
		com.cymelia.docushare.DSHandle p2,
		int p3,
		com.cymelia.docushare.DSSelectSet p4)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	public com.cymelia.docushare.db.DbResultIterator getDestinationsLinkPairs(
		com.cymelia.docushare.DSHandle[] p1,
		java.lang.String[] p2,
		int p3,
		java.lang.String[] p4,
		com.cymelia.docushare.DSSelectSet p5)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	public java.util.Map getDestinationCounts(
		com.cymelia.docushare.DSHandle[] p1,
		java.lang.String[] p2)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * addLink and removeLink act on one link, named by type, between a source and a destination.
	 * The plural forms apply one link type to an array of handles.
	 */
	public void addLink(
		java.lang.String p1,
		com.cymelia.docushare.DSHandle p2,
		com.cymelia.docushare.DSHandle p3)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	public void removeLink(
		java.lang.String p1,
		com.cymelia.docushare.DSHandle p2,
		com.cymelia.docushare.DSHandle p3)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	public void addSources(
		com.cymelia.docushare.DSHandle p1,
		java.lang.String p2,
		com.cymelia.docushare.DSHandle[] p3)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	public void removeSources(
		com.cymelia.docushare.DSHandle p1,
		java.lang.String p2,
		com.cymelia.docushare.DSHandle[] p3)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Moves ownership from the first principal to the second. The string array and boolean narrow
	 * the change.
	 */
	public void replaceOwner(
		com.cymelia.docushare.DSHandle p1,
		com.cymelia.docushare.DSHandle p2,
		java.lang.String[] p3,
		boolean p4)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	public void addDestinations(
		com.cymelia.docushare.DSHandle p1,
		java.lang.String p2,
		com.cymelia.docushare.DSHandle[] p3)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	public void removeDestinations(
		com.cymelia.docushare.DSHandle p1,
		java.lang.String p2,
		com.cymelia.docushare.DSHandle[] p3)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Replaces the object's whole destination set for the link type with the given array.
	 */
	public void replaceDestinations(
		com.cymelia.docushare.DSHandle p1,
		java.lang.String p2,
		com.cymelia.docushare.DSHandle[] p3)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	public com.cymelia.docushare.db.DbResultIterator getGroups(
		com.cymelia.docushare.DSHandle p1,
		com.cymelia.docushare.DSSelectSet p2)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	public com.cymelia.docushare.db.DbResultIterator linkSourceInstances(
		java.lang.String p1,
		com.cymelia.docushare.DSSelectSet p2)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	public com.cymelia.docushare.db.DbResultIterator linkDestinationInstances(
		java.lang.String p1,
		com.cymelia.docushare.DSSelectSet p2)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	public com.cymelia.docushare.db.DbResultIterator getOwnedObjects(
		com.cymelia.docushare.DSHandle p1,
		com.cymelia.docushare.DSSelectSet p2)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	public com.cymelia.docushare.DSHandle lookupUser(
		java.lang.String p1,
		java.lang.String p2)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	public void synchronize(
		java.lang.String p1,
		java.lang.String p2)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	public java.lang.String getLicenseKey()
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	public void setLicenseKey(
		java.lang.String p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * License feature tests take a long feature code. getEnabledLimit returns the count allowed
	 * for that feature.
	 */
	public boolean isEnabled(
		long p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	public int getEnabledLimit(
		long p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	public java.lang.String mimeType(
		com.cymelia.docushare.DSContentElement p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * The boolean changes how the MIME type is determined for the content element.
	 */
	public java.lang.String mimeType(
		com.cymelia.docushare.DSContentElement p1,
		boolean p2)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Reorders handles by access with an int mode. The reordered array is returned.
	 */
	public com.cymelia.docushare.DSHandle[] sortByAccess(
		com.cymelia.docushare.DSHandle[] p1,
		int p2)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Access history query filtered by object handles, principal handles, int codes and a date
	 * range. The last int limits the result.
	 */
	public com.cymelia.docushare.impl.client.DSAccessItemImpl[] getAccessDataWithin(
		com.cymelia.docushare.DSHandle[] p1,
		com.cymelia.docushare.DSHandle[] p2,
		int[] p3,
		java.util.Date p4,
		java.util.Date p5,
		int p6)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	public int getAccessCountWithin(
		com.cymelia.docushare.DSHandle[] p1,
		com.cymelia.docushare.DSHandle[] p2,
		int[] p3,
		java.util.Date p4,
		java.util.Date p5)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Deletes access records older than the given date. Admin-only.
	 */
	public void trimAccessBefore(
		java.util.Date p1)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAdminPrivilegeException,
			java.rmi.RemoteException;
	/**
	 * Turns licenses for the given principals on or off. The two longs specify which license is
	 * meant.
	 */
	public void setUserLicenseEnable(
		long p1,
		long p2,
		com.cymelia.docushare.DSHandle[] p3,
		boolean p4)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSInvalidLicenseException,
			com.cymelia.docushare.DSAdminPrivilegeException,
			java.rmi.RemoteException;
	/**
	 * The calls from here on work with records-management components and record types.
	 */
	public com.cymelia.docushare.recordsmgmt.DSRMETaxonomyIterator getTaxonomy(
		com.cymelia.docushare.rm.DSRMComponentID p1,
		int p2,
		boolean p3,
		boolean p4,
		boolean p5,
		com.cymelia.docushare.rm.DSRMRecordType[] p6)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	public java.lang.String getComponentLabel(
		com.cymelia.docushare.rm.DSRMComponentID p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	public com.cymelia.docushare.rm.DSRMRecordType[] getLegalRecordTypes(
		com.cymelia.docushare.rm.DSRMComponentID p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	public com.cymelia.docushare.property.DSPropDesc[] getPropDescsDeclare(
		com.cymelia.docushare.rm.DSRMComponentID p1,
		com.cymelia.docushare.rm.DSRMRecordType p2,
		boolean p3,
		boolean p4)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	public void declareRecord(
		com.cymelia.docushare.DSHandle p1,
		com.cymelia.docushare.rm.DSRMComponentID p2,
		com.cymelia.docushare.rm.DSRMRecordType p3,
		java.util.Map p4)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Same as the four-argument declareRecord, plus an extra handle passed with the record.
	 */
	public void declareRecord(
		com.cymelia.docushare.DSHandle p1,
		com.cymelia.docushare.rm.DSRMComponentID p2,
		com.cymelia.docushare.rm.DSRMRecordType p3,
		java.util.Map p4,
		com.cymelia.docushare.DSHandle p5)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	public void registerRMPrincipal(
		com.cymelia.docushare.DSHandle p1,
		java.util.Map p2)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	public void unregisterRMPrincipal(
		com.cymelia.docushare.DSHandle p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	public com.cymelia.docushare.recordsmgmt.DSRMERecordType getRMERecordType(
		java.lang.String p1,
		com.cymelia.docushare.rm.DSRMRecordType p2)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	public com.cymelia.docushare.recordsmgmt.DSRMERecordType getRMERecordType(
		com.cymelia.docushare.rm.DSRMRecordType p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	public boolean isSpaceEmpty(
		com.cymelia.docushare.DSHandle p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	public com.cymelia.docushare.event.DSEventObj[] receiveForwardedEvents(
		java.lang.String p1,
		int p2)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	public java.util.List<com.cymelia.docushare.event.DSSubscribedBatch> receiveSubscribedBatches(
		java.lang.String p1,
		int p2,
		boolean p3)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Forwarded events are committed with the same array shape as commitEvent.
	 */
	public void commitForwardedEvents(
		java.lang.String p1,
		java.lang.String[] p2,
		int[] p3)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Forwarded batches are committed by batch id only. The urgent flag selects which forwarded
	 * stream is meant, matching receiveSubscribedBatches.
	 */
	public void commitForwardedBatches(
		java.lang.String p1,
		java.lang.String[] p2,
		boolean p3)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * The urgent flag matches the one given to forwardSubscribedBatches and
	 * receiveSubscribedBatches.
	 */
	public int getForwardedEventCount(
		java.lang.String p1,
		boolean p2)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
}
