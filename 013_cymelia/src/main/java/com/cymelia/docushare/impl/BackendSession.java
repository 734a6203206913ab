/*
 * Declares a remote interface that extends Backend and java.rmi.Remote, so a caller holding it
 * reaches the implementation through an RMI stub rather than by direct call. Each method declared
 * here declares java.rmi.RemoteException, and each except closeSearchIterator also declares
 * DSException; narrower checked exceptions such as DSAdminPrivilegeException,
 * DSAuthorizationException, DSInvalidLicenseException, DSLockException or DSConversionException
 * appear only on the methods that list them. Several methods hand values to others by type:
 * parseQueryXML yields the DSQuery that the search overloads take, each *Background method yields
 * a DSBackgroundJobID that getBackgroundJobInfo and the destroy methods take, and
 * getDestinationTreeCached yields the DbCachedTreeData that its next-chunk and cleanup methods
 * take. Arguments and results that are not remote objects cross the wire by serialization, so the
 * callee works on copies.
 */
package com.cymelia.docushare.impl;

/**
 * Extending java.rmi.Remote makes this a remote interface, so any method added here must declare
 * RemoteException or one of its supertypes, or export through RMI fails. Methods inherited from
 * Backend join the ones declared below in the full contract an implementation must provide.
 */
public interface BackendSession
	extends
		Backend,
		java.rmi.Remote {
	/**
	 * Returns a BackendServer, the same type that DSFactorySpiImpl gets by RMI registry lookup and
	 * DSFactorySpiLocalImpl gets from BackendServerImpl.getInstance(), so session code can reach a
	 * server-level object from a session.
	 */
	public com.cymelia.docushare.impl.BackendServer getServer()
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Because the query is itself remote, a RemoteException from this call is a failure signal of
	 * its own; a caller cannot treat the boolean result as the only sign that the session is
	 * unusable.
	 */
	public boolean isClosed()
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Returns nothing, so the caller learns of success only from the absence of DSException or
	 * RemoteException.
	 */
	public void close()
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Returns a DSHandle, the handle type that getCredential(DSHandle), changeLoginPrincipal and
	 * many of the object operations below take as input.
	 */
	public com.cymelia.docushare.DSHandle getLoginPrincipalHandle()
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * The identifier is a primitive long, so it crosses RMI by value and needs no object
	 * serialization.
	 */
	public long getSessionID()
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * The no-argument form; the overload below returns the same DSCredential type but adds a
	 * DSHandle argument.
	 */
	public com.cymelia.docushare.DSCredential getCredential()
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Same return type as the no-argument getCredential, chosen by the DSHandle argument p1.
	 */
	public com.cymelia.docushare.DSCredential getCredential(
		com.cymelia.docushare.DSHandle p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	public java.lang.String getDomain()
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Read side of the locale pair; setLocale takes and returns the same java.util.Locale type.
	 */
	public java.util.Locale getLocale()
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Returns a Locale rather than void, so a caller gets a Locale back from the same call that
	 * passes one in; the signature alone does not fix whether it is the earlier or the new value.
	 */
	public java.util.Locale setLocale(
		java.util.Locale p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Reading the int mode declares no DSAdminPrivilegeException, while setSystemMode does, so a
	 * caller may read the mode without handling a privilege refusal.
	 */
	public int getSystemMode()
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Unlike getSystemMode, this declares DSAdminPrivilegeException, so a caller must handle a
	 * privilege refusal besides DSException and RemoteException.
	 */
	public void setSystemMode(
		int p1)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAdminPrivilegeException,
			java.rmi.RemoteException;
	/**
	 * Takes an array of the nested type DbConnection.SchemaChangeElement and returns a
	 * DSModifySchemaReport; both DSAdminPrivilegeException and DSInvalidLicenseException are
	 * declared, so a caller must handle a privilege refusal and a license refusal separately.
	 */
	public com.cymelia.docushare.property.DSModifySchemaReport modifySchema(
		com.cymelia.docushare.db.DbConnection.SchemaChangeElement[] p1)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAdminPrivilegeException,
			com.cymelia.docushare.DSInvalidLicenseException,
			java.rmi.RemoteException;
	/**
	 * Returns void, so progress of the rebuild is read only through rebuildSearchIndexStatus,
	 * which declares the same admin privilege exception.
	 */
	public void rebuildSearchIndex()
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAdminPrivilegeException,
			java.rmi.RemoteException;
	/**
	 * Returns a DSReindexAllStatus object that a caller can poll after rebuildSearchIndex; both
	 * calls declare DSAdminPrivilegeException.
	 */
	public com.cymelia.docushare.DSReindexAllStatus rebuildSearchIndexStatus()
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAdminPrivilegeException,
			java.rmi.RemoteException;
	/**
	 * Takes a String, a Locale and a String; setClassLabelPlural, setPropLabel, setPropHelp and
	 * setLinkTypeLabel share this exact parameter shape and the DSAdminPrivilegeException
	 * declaration.
	 */
	public void setClassLabel(
		java.lang.String p1,
		java.util.Locale p2,
		java.lang.String p3)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAdminPrivilegeException,
			java.rmi.RemoteException;
	/**
	 * Same String, Locale, String shape and exceptions as setClassLabel; a call meant for one
	 * method still compiles against the other, so the method name alone selects the target.
	 */
	public void setClassLabelPlural(
		java.lang.String p1,
		java.util.Locale p2,
		java.lang.String p3)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAdminPrivilegeException,
			java.rmi.RemoteException;
	/**
	 * Shares the String, Locale, String parameter shape with the class label setters and also
	 * declares DSAdminPrivilegeException.
	 */
	public void setPropLabel(
		java.lang.String p1,
		java.util.Locale p2,
		java.lang.String p3)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAdminPrivilegeException,
			java.rmi.RemoteException;
	/**
	 * Same parameter shape and exceptions as setPropLabel, differing only in name.
	 */
	public void setPropHelp(
		java.lang.String p1,
		java.util.Locale p2,
		java.lang.String p3)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAdminPrivilegeException,
			java.rmi.RemoteException;
	/**
	 * Same String, Locale, String shape as the other label setters, with the same admin privilege
	 * exception.
	 */
	public void setLinkTypeLabel(
		java.lang.String p1,
		java.util.Locale p2,
		java.lang.String p3)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAdminPrivilegeException,
			java.rmi.RemoteException;
	/**
	 * Unlike the three-argument label setters, this inserts a boolean p2 between the first String
	 * and the Locale, so argument order differs from setLinkTypeLabel.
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
	/**
	 * Same String, boolean, Locale, String shape as setLinkLabel, with the same declared
	 * exceptions.
	 */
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
	 * Returns String[] rather than Locale[], though the label setters take java.util.Locale, so a
	 * caller converts between the two forms itself.
	 */
	public java.lang.String[] getLabelLanguages()
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a single DSHandle and declares DSAdminPrivilegeException; removeRoot has the same
	 * shape, while rootObjects, getRootObjectCount and isRootObject take a String instead.
	 */
	public void addRoot(
		com.cymelia.docushare.DSHandle p1)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAdminPrivilegeException,
			java.rmi.RemoteException;
	/**
	 * Mirror of addRoot with the same single DSHandle parameter and the same declared exceptions.
	 */
	public void removeRoot(
		com.cymelia.docushare.DSHandle p1)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAdminPrivilegeException,
			java.rmi.RemoteException;
	/**
	 * No-argument count; the overload below narrows it with a String and a String[], the same pair
	 * the orphanObjects overloads take.
	 */
	public int getOrphanObjectCount()
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes the same String and String[] as the three-argument orphanObjects, so a count and a
	 * listing can be requested with matching arguments.
	 */
	public int getOrphanObjectCount(
		java.lang.String p1,
		java.lang.String[] p2)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Returns a DbResultIterator shaped by the DSSelectSet; the overload below adds the String and
	 * String[] that getOrphanObjectCount's second form takes.
	 */
	public com.cymelia.docushare.db.DbResultIterator orphanObjects(
		com.cymelia.docushare.DSSelectSet p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Puts the String and String[] first and the DSSelectSet last, the same order as
	 * getOrphanObjectCount followed by a select set.
	 */
	public com.cymelia.docushare.db.DbResultIterator orphanObjects(
		java.lang.String p1,
		java.lang.String[] p2,
		com.cymelia.docushare.DSSelectSet p3)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Declares no DSAuthorizationException, unlike getObject, so a caller can test for a handle
	 * without handling an authorization refusal.
	 */
	public boolean containsObject(
		com.cymelia.docushare.DSHandle p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Returns a single DbResultItem whose content is shaped by the DSSelectSet; other overloads
	 * take a DSCompoundSelectSet or a DSSelectSet plus a boolean.
	 */
	public com.cymelia.docushare.db.DbResultItem getObject(
		com.cymelia.docushare.DSHandle p1,
		com.cymelia.docushare.DSSelectSet p2)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Batch form of getObject returning a DbResultIterator over the given handles; an overload
	 * takes a DSCompoundSelectSet instead of a DSSelectSet.
	 */
	public com.cymelia.docushare.db.DbResultIterator getObjects(
		com.cymelia.docushare.DSHandle[] p1,
		com.cymelia.docushare.DSSelectSet p2)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Batch form returning a raw java.util.Map, so keys and values carry no generic types and a
	 * caller must cast them; the single-handle overload returns a typed DSAclEntry[].
	 */
	public java.util.Map getAclEntries(
		com.cymelia.docushare.DSHandle[] p1)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Returns a raw Map, so its entries are untyped at compile time; saveProperties takes a raw
	 * Map in turn.
	 */
	public java.util.Map loadProperties(
		com.cymelia.docushare.DSHandle p1,
		com.cymelia.docushare.DSSelectSet p2)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Two-argument form; an overload adds a DbInstancePropertyInfo[], a String[] and a long after
	 * the Map.
	 */
	public void saveProperties(
		com.cymelia.docushare.DSHandle p1,
		java.util.Map p2)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Takes a String and two booleans; an overload with a String, a String and an Object[] returns
	 * the same int.
	 */
	public int getInstanceCount(
		java.lang.String p1,
		boolean p2,
		boolean p3)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Returns a DbInstancesIterator rather than a DbResultIterator; the Object p5 must be
	 * serializable at run time for RMI to marshal it, which the compiler does not check.
	 */
	public com.cymelia.docushare.db.DbInstancesIterator instances(
		java.lang.String p1,
		com.cymelia.docushare.DSSelectSet p2,
		int p3,
		java.lang.String p4,
		java.lang.Object p5)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes two DSHandle arguments and returns a DSPropDesc[]; declares no
	 * DSAuthorizationException.
	 */
	public com.cymelia.docushare.property.DSPropDesc[] getInstancePropDescs(
		com.cymelia.docushare.DSHandle p1,
		com.cymelia.docushare.DSHandle p2)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Lists DSAuthorizationException before DSException; the order of a throws clause has no
	 * effect in Java, so callers catch them as they like.
	 */
	public com.cymelia.docushare.DSHandle[] getPrivateInstancePropUsers(
		com.cymelia.docushare.DSHandle p1)
		throws
			com.cymelia.docushare.DSAuthorizationException,
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Returns the DSHandle of what it creates; takes a DbProperties, a String, two DSHandle
	 * arguments and a DSAclEntry[], a shape that recreateObject repeats after its own leading
	 * DSHandle.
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
	/**
	 * Declares DSInvalidLicenseException in addition to authorization, so creation can be refused
	 * on license grounds as well as on permissions.
	 */
	public com.cymelia.docushare.DSHandle createGroup(
		com.cymelia.docushare.db.DbProperties p1,
		com.cymelia.docushare.DSHandle p2)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			com.cymelia.docushare.DSInvalidLicenseException,
			java.rmi.RemoteException;
	/**
	 * One of the few methods here declaring DSAuthenticationException; the three trailing String
	 * arguments sit between DbProperties and the exception list, so their order must match the
	 * implementation exactly.
	 */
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
	 * Nine arguments: three DbProperties, a DSContentElement[], two Strings, two DSHandles and a
	 * DSAclEntry[]; same-typed arguments sit next to each other, so swapping two of them still
	 * compiles and goes unnoticed.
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
	 * With createRendition, one of only two methods here declaring DSLockException, so creating a
	 * version can be refused because of a lock.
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
	/**
	 * Declares DSLockException like createVersion, but takes no ACL array and only one
	 * DbProperties.
	 */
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
	 * Takes a DSHandle first, then the same DbProperties, String, DSHandle, DSHandle, DSAclEntry[]
	 * sequence that createObject takes.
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
	/**
	 * Leading DSHandle, then DbProperties, one DSHandle and a DSAclEntry[]; declares
	 * DSInvalidLicenseException like createGroup.
	 */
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
	/**
	 * Takes only a DSHandle and DbProperties, with no ACL array, and lists
	 * DSAuthenticationException like createUser.
	 */
	public com.cymelia.docushare.DSHandle recreateUser(
		com.cymelia.docushare.DSHandle p1,
		com.cymelia.docushare.db.DbProperties p2)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthenticationException,
			com.cymelia.docushare.DSAuthorizationException,
			com.cymelia.docushare.DSInvalidLicenseException,
			java.rmi.RemoteException;
	/**
	 * Takes a DSDocumentPrincipalsBundle in place of the DSAclEntry[] that createDocument takes;
	 * the three leading DSHandle arguments share a type, so their order is unchecked by the
	 * compiler.
	 */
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
	/**
	 * Like recreateDocument, this ends in a DSDocumentPrincipalsBundle rather than an ACL array,
	 * and the three leading handles share one type.
	 */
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
	/**
	 * Ends in a DSDocumentPrincipalsBundle and, unlike createRendition, declares no
	 * DSLockException.
	 */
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
	/**
	 * Returns a DSHandle rather than void, so the caller receives a handle from the call instead
	 * of only reusing p1.
	 */
	public com.cymelia.docushare.DSHandle changeObjectClass(
		com.cymelia.docushare.DSHandle p1,
		com.cymelia.docushare.db.DbProperties p2)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Takes a DSHandle, a java.util.Date and a second DSHandle; the Date travels by serialization,
	 * so later changes to the caller's Date do not reach the callee.
	 */
	public void recreateModifyData(
		com.cymelia.docushare.DSHandle p1,
		java.util.Date p2,
		com.cymelia.docushare.DSHandle p3)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Takes an array of handles, an ACL array and one handle, and declares
	 * DSInvalidLicenseException besides authorization.
	 */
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
	 * Takes two DSHandle arguments and returns void; it declares no DSLockException, which appears
	 * only on createVersion and createRendition.
	 */
	public void lock(
		com.cymelia.docushare.DSHandle p1,
		com.cymelia.docushare.DSHandle p2)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Returns a boolean rather than void, and, like lock, declares no DSLockException.
	 */
	public boolean unlock(
		com.cymelia.docushare.DSHandle p1)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Count counterpart to getContentElements; both take one DSHandle and declare
	 * DSAuthorizationException.
	 */
	public int getContentElementCount(
		com.cymelia.docushare.DSHandle p1)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * One-argument form; an overload adds a boolean p2 and returns the same DSContentElement[]
	 * type.
	 */
	public com.cymelia.docushare.DSContentElement[] getContentElements(
		com.cymelia.docushare.DSHandle p1)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Same signature shape as getContentElements but a separate method; an overload adds a
	 * boolean.
	 */
	public com.cymelia.docushare.DSContentElement[] getContentElementsForDoc(
		com.cymelia.docushare.DSHandle p1)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Two DSHandle arguments of the same type, so swapping them compiles.
	 */
	public void setPreferredRendition(
		com.cymelia.docushare.DSHandle p1,
		com.cymelia.docushare.DSHandle p2)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * The Object p3 must be serializable at run time, or RMI marshalling fails before the
	 * implementation runs; the compiler cannot check this.
	 */
	public void updatePropertyInternal(
		com.cymelia.docushare.DSHandle p1,
		java.lang.String p2,
		java.lang.Object p3)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Returns a DbResultIterator shaped by the DSSelectSet for one DSHandle; deleteContaineesCount
	 * takes the same handle alone.
	 */
	public com.cymelia.docushare.db.DbResultIterator getDeleteContainees(
		com.cymelia.docushare.DSHandle p1,
		com.cymelia.docushare.DSSelectSet p2)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Returns an int[] rather than a single count; the signature does not fix the array's length
	 * or the meaning of each slot.
	 */
	public int[] deleteContaineesCount(
		com.cymelia.docushare.DSHandle p1)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Same parameter shape as expungeObjects; deleteObjectsJob adds a DSDeleteObjectsJobState, and
	 * deleteObjectsBackground returns a DSBackgroundJobID instead of a report.
	 */
	public com.cymelia.docushare.db.DbDeleteReport deleteObjects(
		com.cymelia.docushare.DSHandle[] p1,
		com.cymelia.docushare.DSSelectSet p2,
		boolean p3)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Shares deleteObjects' handles, select set and boolean, and its DbDeleteReport result;
	 * expungeObjectsJob and expungeObjectsBackground are its job and background forms.
	 */
	public com.cymelia.docushare.db.DbDeleteReport expungeObjects(
		com.cymelia.docushare.DSHandle[] p1,
		com.cymelia.docushare.DSSelectSet p2,
		boolean p3)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Returns an int; restoreObjectsJob returns int as well and restoreObjectsBackground returns a
	 * DSBackgroundJobID.
	 */
	public int restoreObjects(
		com.cymelia.docushare.DSHandle[] p1)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Declares no DSAuthorizationException, unlike the live-object readers.
	 */
	public boolean isDeletedObject(
		com.cymelia.docushare.DSHandle p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * No-argument count matching the deletedObjects listing below.
	 */
	public int getDeletedObjectCount()
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Listing form of getDeletedObjectCount, shaped by a DSSelectSet.
	 */
	public com.cymelia.docushare.db.DbResultIterator deletedObjects(
		com.cymelia.docushare.DSSelectSet p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Counterpart to getObject for deleted objects, taking the same handle and select set but
	 * declaring no DSAuthorizationException.
	 */
	public com.cymelia.docushare.db.DbResultItem getDeletedObject(
		com.cymelia.docushare.DSHandle p1,
		com.cymelia.docushare.DSSelectSet p2)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a handle, a String[] and a DSSelectSet; getLinkSourcesDeleted has the same shape.
	 */
	public com.cymelia.docushare.db.DbResultIterator getLinkDestinationsDeleted(
		com.cymelia.docushare.DSHandle p1,
		java.lang.String[] p2,
		com.cymelia.docushare.DSSelectSet p3)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Returns a raw Map, untyped at compile time; mirrors getDestinationCounts for deleted
	 * objects.
	 */
	public java.util.Map getDestinationCountsDeleted(
		com.cymelia.docushare.DSHandle[] p1,
		java.lang.String[] p2)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Same handle, String[], DSSelectSet shape as getLinkDestinationsDeleted.
	 */
	public com.cymelia.docushare.db.DbResultIterator getLinkSourcesDeleted(
		com.cymelia.docushare.DSHandle p1,
		java.lang.String[] p2,
		com.cymelia.docushare.DSSelectSet p3)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * The int p3 mirrors the int in getDestinationsLinkPairs, and this adds a boolean p4 that the
	 * live form lacks.
	 */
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
	/**
	 * Its third argument is a boolean where getDestinationsLinkPairsDeleted takes an int, matching
	 * the boolean in getSourcesLinkPairs.
	 */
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
	 * Takes two handles and an int and returns a boolean; getPermissions takes the same two
	 * handles and returns an int instead.
	 */
	public boolean checkPermissions(
		com.cymelia.docushare.DSHandle p1,
		com.cymelia.docushare.DSHandle p2,
		int p3)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Returns an int for the same two-handle pair that checkPermissions takes with an extra int.
	 */
	public int getPermissions(
		com.cymelia.docushare.DSHandle p1,
		com.cymelia.docushare.DSHandle p2)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Single-handle form returning a typed DSAclEntry[]; the batch overload returns a raw Map.
	 */
	public com.cymelia.docushare.DSAclEntry[] getAclEntries(
		com.cymelia.docushare.DSHandle p1)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Two booleans follow the ACL array; replaceAclEntriesBackground and replaceAclEntriesJob keep
	 * them in the same positions and add a String or a job state.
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
	 * Takes DSHandle[] rather than DSAclEntry[] for the entries it affects, with the same two
	 * trailing booleans as replaceAclEntries.
	 */
	public void removeAclEntries(
		com.cymelia.docushare.DSHandle p1,
		com.cymelia.docushare.DSHandle[] p2,
		boolean p3,
		boolean p4)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Takes a DSHandle and an int and returns a boolean; declares no DSAdminPrivilegeException,
	 * since it reports rather than performs.
	 */
	public boolean isAdmin(
		com.cymelia.docushare.DSHandle p1,
		int p2)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Declares DSAuthenticationException as well as authorization, so a credential check can fail
	 * apart from a permission check.
	 */
	public void changeLocalUsername(
		com.cymelia.docushare.DSHandle p1,
		java.lang.String p2,
		java.lang.String p3)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthenticationException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Declares no DSAuthenticationException, unlike changeLocalUsername.
	 */
	public void changeLocalPassword(
		com.cymelia.docushare.DSHandle p1,
		java.lang.String p2)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Takes two DSHandle arguments and declares DSAdminPrivilegeException rather than
	 * DSAuthorizationException.
	 */
	public void changeUser(
		com.cymelia.docushare.DSHandle p1,
		com.cymelia.docushare.DSHandle p2)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAdminPrivilegeException,
			java.rmi.RemoteException;
	/**
	 * Three String arguments after the handle, so their order is unchecked by the compiler;
	 * declares DSAuthenticationException.
	 */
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
	/**
	 * Takes one DSHandle and a String.
	 */
	public void changeGroupDomain(
		com.cymelia.docushare.DSHandle p1,
		java.lang.String p2)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Returns a DbOwnedContentItem for one handle; an overload adds three booleans.
	 */
	public com.cymelia.docushare.db.DbOwnedContentItem ownedContent(
		com.cymelia.docushare.DSHandle p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a String and a DSSelectSet and returns a DbResultIterator; an overload inserts three
	 * booleans between them.
	 */
	public com.cymelia.docushare.db.DbResultIterator ownedContent(
		java.lang.String p1,
		com.cymelia.docushare.DSSelectSet p2)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	public void addDomainForArchiving401(
		java.lang.String p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a DSHandle and a java.util.Date, the Date passed by serialization.
	 */
	public void updateLastWhatsNew(
		com.cymelia.docushare.DSHandle p1,
		java.util.Date p2)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Produces the DSQuery that the search overloads and getHighlightedStream take, and declares
	 * DSInvalidLicenseException.
	 */
	public com.cymelia.docushare.query.DSQuery parseQueryXML(
		java.lang.String p1)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSInvalidLicenseException,
			java.rmi.RemoteException;
	/**
	 * The only search overload here returning a DbSearchResultSet; the others return a
	 * DbResultIterator.
	 */
	public com.cymelia.docushare.db.DbSearchResultSet search(
		com.cymelia.docushare.query.DSQuery p1,
		int p2)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSInvalidLicenseException,
			java.rmi.RemoteException;
	/**
	 * Adds a second int to the two-argument form and returns a DbResultIterator instead of a
	 * DbSearchResultSet.
	 */
	public com.cymelia.docushare.db.DbResultIterator search(
		com.cymelia.docushare.query.DSQuery p1,
		int p2,
		int p3)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSInvalidLicenseException,
			java.rmi.RemoteException;
	/**
	 * Takes one int; closeSearchIterator takes a single int of the same type.
	 */
	public com.cymelia.docushare.db.DbResultIterator searchIterator(
		int p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Three-int form of searchIterator; the first int has the same type as the one
	 * closeSearchIterator takes.
	 */
	public com.cymelia.docushare.db.DbResultIterator searchIterator(
		int p1,
		int p2,
		int p3)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * The only method declared here that omits DSException, so callers need handle only
	 * RemoteException.
	 */
	public void closeSearchIterator(
		int p1)
		throws
			java.rmi.RemoteException;
	/**
	 * Takes a String and declares DSAdminPrivilegeException.
	 */
	public void configChanged(
		java.lang.String p1)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAdminPrivilegeException,
			java.rmi.RemoteException;
	/**
	 * Takes a DSHandle and declares DSAdminPrivilegeException, like configChanged.
	 */
	public void classificationChanged(
		com.cymelia.docushare.DSHandle p1)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAdminPrivilegeException,
			java.rmi.RemoteException;
	/**
	 * Takes a String and two DSHandles of one type, so swapping the handles compiles;
	 * isDestinationFrom has the same shape.
	 */
	public boolean isSourceTo(
		java.lang.String p1,
		com.cymelia.docushare.DSHandle p2,
		com.cymelia.docushare.DSHandle p3)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Same String, DSHandle, DSHandle shape as isSourceTo; an overload taking a Set returns a List
	 * instead of a boolean.
	 */
	public boolean isDestinationFrom(
		java.lang.String p1,
		com.cymelia.docushare.DSHandle p2,
		com.cymelia.docushare.DSHandle p3)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Third argument is a boolean, where getDestinationCount takes an int.
	 */
	public int getSourceCount(
		java.lang.String p1,
		com.cymelia.docushare.DSHandle p2,
		boolean p3)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Third argument is an int, where getSourceCount takes a boolean; an overload takes two
	 * String[] around the handle.
	 */
	public int getDestinationCount(
		java.lang.String p1,
		com.cymelia.docushare.DSHandle p2,
		int p3)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Takes a String[] where the count method takes a single String.
	 */
	public com.cymelia.docushare.db.DbResultIterator getSources(
		java.lang.String[] p1,
		com.cymelia.docushare.DSHandle p2,
		boolean p3,
		com.cymelia.docushare.DSSelectSet p4)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Takes handle and String arrays, a boolean, a second String[] and a select set; the deleted
	 * form adds a second boolean.
	 */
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
	/**
	 * Takes one handle, one String and a DSSelectSet, and returns a DbResultIterator.
	 */
	public com.cymelia.docushare.db.DbResultIterator getAncestorSources(
		com.cymelia.docushare.DSHandle p1,
		java.lang.String p2,
		com.cymelia.docushare.DSSelectSet p3)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Mirrors getSources but with an int in place of the boolean.
	 */
	public com.cymelia.docushare.db.DbResultIterator getDestinations(
		java.lang.String[] p1,
		com.cymelia.docushare.DSHandle p2,
		int p3,
		com.cymelia.docushare.DSSelectSet p4)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Mirrors getSourcesLinkPairs but with an int in place of the boolean.
	 */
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
	/**
	 * Returns a raw Map and declares no DSAuthorizationException, unlike getDestinations.
	 */
	public java.util.Map getDestinationCounts(
		com.cymelia.docushare.DSHandle[] p1,
		java.lang.String[] p2)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a String first and then two DSHandles, whereas addSources and addDestinations take the
	 * handle first and the String second.
	 */
	public void addLink(
		java.lang.String p1,
		com.cymelia.docushare.DSHandle p2,
		com.cymelia.docushare.DSHandle p3)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Same String, DSHandle, DSHandle order as addLink.
	 */
	public void removeLink(
		java.lang.String p1,
		com.cymelia.docushare.DSHandle p2,
		com.cymelia.docushare.DSHandle p3)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Order is DSHandle, String, DSHandle[], unlike addLink's String-first order.
	 */
	public void addSources(
		com.cymelia.docushare.DSHandle p1,
		java.lang.String p2,
		com.cymelia.docushare.DSHandle[] p3)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Same parameter order as addSources.
	 */
	public void removeSources(
		com.cymelia.docushare.DSHandle p1,
		java.lang.String p2,
		com.cymelia.docushare.DSHandle[] p3)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Takes two DSHandles, a String[] and a boolean; replaceOwnerBackground adds a String and
	 * replaceOwnerJob adds a DSChangeOwnerJobState.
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
	/**
	 * Same DSHandle, String, DSHandle[] order as addSources.
	 */
	public void addDestinations(
		com.cymelia.docushare.DSHandle p1,
		java.lang.String p2,
		com.cymelia.docushare.DSHandle[] p3)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Same shape as addDestinations.
	 */
	public void removeDestinations(
		com.cymelia.docushare.DSHandle p1,
		java.lang.String p2,
		com.cymelia.docushare.DSHandle[] p3)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Same shape as addDestinations; replaceSources instead takes two handle arrays and puts the
	 * String last.
	 */
	public void replaceDestinations(
		com.cymelia.docushare.DSHandle p1,
		java.lang.String p2,
		com.cymelia.docushare.DSHandle[] p3)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Takes a DSHandle and a DSSelectSet and returns a DbResultIterator.
	 */
	public com.cymelia.docushare.db.DbResultIterator getGroups(
		com.cymelia.docushare.DSHandle p1,
		com.cymelia.docushare.DSSelectSet p2)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Takes a String and a DSSelectSet; linkDestinationInstances has the same shape.
	 */
	public com.cymelia.docushare.db.DbResultIterator linkSourceInstances(
		java.lang.String p1,
		com.cymelia.docushare.DSSelectSet p2)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Same String and DSSelectSet shape as linkSourceInstances.
	 */
	public com.cymelia.docushare.db.DbResultIterator linkDestinationInstances(
		java.lang.String p1,
		com.cymelia.docushare.DSSelectSet p2)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Declares no DSAuthorizationException, unlike getGroups.
	 */
	public com.cymelia.docushare.db.DbResultIterator getOwnedObjects(
		com.cymelia.docushare.DSHandle p1,
		com.cymelia.docushare.DSSelectSet p2)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Returns one DSHandle for two Strings; lookupUsers takes the same two Strings and returns an
	 * array.
	 */
	public com.cymelia.docushare.DSHandle lookupUser(
		java.lang.String p1,
		java.lang.String p2)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes two Strings and returns nothing.
	 */
	public void synchronize(
		java.lang.String p1,
		java.lang.String p2)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Read side of the key; setLicenseKey takes a String and returns a String.
	 */
	public java.lang.String getLicenseKey()
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a long and returns a boolean; getEnabledLimit takes the same long type and returns an
	 * int.
	 */
	public boolean isEnabled(
		long p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes the same long parameter type as isEnabled.
	 */
	public int getEnabledLimit(
		long p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * One-argument form; the overload adds a boolean.
	 */
	public java.lang.String mimeType(
		com.cymelia.docushare.DSContentElement p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Adds a boolean to the one-argument mimeType.
	 */
	public java.lang.String mimeType(
		com.cymelia.docushare.DSContentElement p1,
		boolean p2)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes an array of handles and an int, and returns a DSHandle[]; the result array is a fresh
	 * deserialized copy, not the caller's array reordered in place.
	 */
	public com.cymelia.docushare.DSHandle[] sortByAccess(
		com.cymelia.docushare.DSHandle[] p1,
		int p2)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Same first five arguments as getAccessDataWithin, which adds an int, a boolean and a
	 * String[]; the two handle arrays share a type, so their order is unchecked by the compiler.
	 */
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
	 * Takes one Date and declares DSAdminPrivilegeException.
	 */
	public void trimAccessBefore(
		java.util.Date p1)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAdminPrivilegeException,
			java.rmi.RemoteException;
	/**
	 * Two long arguments come first, so passing them in the wrong order compiles; declares both
	 * license and admin privilege exceptions.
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
	 * Takes a DSRMComponentID, an int, three booleans and a DSRMRecordType[], and returns a
	 * DSRMETaxonomyIterator; the three booleans sit next to each other, so their order is
	 * unchecked by the compiler.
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
	/**
	 * Takes a DSRMComponentID; getComponentName takes the same type and also returns a String.
	 */
	public java.lang.String getComponentLabel(
		com.cymelia.docushare.rm.DSRMComponentID p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Returns the DSRMRecordType[] type that getTaxonomy takes as its last argument.
	 */
	public com.cymelia.docushare.rm.DSRMRecordType[] getLegalRecordTypes(
		com.cymelia.docushare.rm.DSRMComponentID p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a DSRMComponentID, a DSRMRecordType and two booleans, and returns a DSPropDesc[].
	 */
	public com.cymelia.docushare.property.DSPropDesc[] getPropDescsDeclare(
		com.cymelia.docushare.rm.DSRMComponentID p1,
		com.cymelia.docushare.rm.DSRMRecordType p2,
		boolean p3,
		boolean p4)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Four-argument form returning void; an overload adds a DSHandle and another adds two booleans
	 * and returns a String.
	 */
	public void declareRecord(
		com.cymelia.docushare.DSHandle p1,
		com.cymelia.docushare.rm.DSRMComponentID p2,
		com.cymelia.docushare.rm.DSRMRecordType p3,
		java.util.Map p4)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Adds a trailing DSHandle to the four-argument declareRecord.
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
	/**
	 * Takes a DSHandle and a raw Map.
	 */
	public void registerRMPrincipal(
		com.cymelia.docushare.DSHandle p1,
		java.util.Map p2)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes the single DSHandle that registerRMPrincipal also takes.
	 */
	public void unregisterRMPrincipal(
		com.cymelia.docushare.DSHandle p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a DSRMRecordType and returns a DSRMERecordType.
	 */
	public com.cymelia.docushare.recordsmgmt.DSRMERecordType getRMERecordType(
		com.cymelia.docushare.rm.DSRMRecordType p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes one DSHandle and returns a boolean.
	 */
	public boolean isSpaceEmpty(
		com.cymelia.docushare.DSHandle p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a String and an int, and returns a DSEventObj[].
	 */
	public com.cymelia.docushare.event.DSEventObj[] receiveForwardedEvents(
		java.lang.String p1,
		int p2)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Returns a generic List of DSSubscribedBatch, the same element type that
	 * forwardSubscribedBatches takes.
	 */
	public java.util.List<com.cymelia.docushare.event.DSSubscribedBatch> receiveSubscribedBatches(
		java.lang.String p1,
		int p2,
		boolean p3)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a String, a String[] and an int[]; commitEvent and removeEvents share this exact
	 * shape.
	 */
	public void commitForwardedEvents(
		java.lang.String p1,
		java.lang.String[] p2,
		int[] p3)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a String, a String[] and a boolean.
	 */
	public void commitForwardedBatches(
		java.lang.String p1,
		java.lang.String[] p2,
		boolean p3)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a String and a boolean and returns an int.
	 */
	public int getForwardedEventCount(
		java.lang.String p1,
		boolean p2)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes an int, a DSHandle, a DSPropSet and a String.
	 */
	public void addAccessEntry(
		int p1,
		com.cymelia.docushare.DSHandle p2,
		com.cymelia.docushare.property.DSPropSet p3,
		java.lang.String p4)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Two-argument form; an overload inserts an int between the proxy and the String, and
	 * removeEventListener takes the proxy alone.
	 */
	public void addEventListener(
		com.cymelia.docushare.impl.client.DSClientEventListenerProxy p1,
		java.lang.String p2)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAdminPrivilegeException,
			com.cymelia.docushare.DSInvalidLicenseException,
			java.rmi.RemoteException;
	/**
	 * Inserts an int between the DSClientEventListenerProxy and the String of the two-argument
	 * form.
	 */
	public void addEventListener(
		com.cymelia.docushare.impl.client.DSClientEventListenerProxy p1,
		int p2,
		java.lang.String p3)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAdminPrivilegeException,
			com.cymelia.docushare.DSInvalidLicenseException,
			java.rmi.RemoteException;
	/**
	 * Takes a String and a boolean; closeEventReceiver and getReceiverStatus each take a String.
	 */
	public void addEventReceiver(
		java.lang.String p1,
		boolean p2)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a DSHandle and a DSAclEntry[].
	 */
	public void approveWeblogEntry(
		com.cymelia.docushare.DSHandle p1,
		com.cymelia.docushare.DSAclEntry[] p2)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Three String arguments, so their order is unchecked by the compiler.
	 */
	public boolean canConvert(
		java.lang.String p1,
		java.lang.String p2,
		java.lang.String p3)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Returns a SessionInfoBean, the same type getBestSession returns; declares both
	 * authentication and license exceptions.
	 */
	public com.cymelia.docushare.impl.SessionInfoBean changeLogin(
		java.lang.String p1,
		java.lang.String p2,
		java.lang.String p3)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthenticationException,
			com.cymelia.docushare.DSInvalidLicenseException,
			java.rmi.RemoteException;
	/**
	 * Takes a DSHandle and a String and returns nothing, unlike changeLogin.
	 */
	public void changeLoginPrincipal(
		com.cymelia.docushare.DSHandle p1,
		java.lang.String p2)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a handle array, a String, a handle and a String; the two Strings share a type, so
	 * their order is unchecked by the compiler.
	 */
	public void changeSpace(
		com.cymelia.docushare.DSHandle[] p1,
		java.lang.String p2,
		com.cymelia.docushare.DSHandle p3,
		java.lang.String p4)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a String and returns a String[].
	 */
	public java.lang.String[] checkSufficientSeats(
		java.lang.String p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes the DbCachedTreeData that getDestinationTreeCached and
	 * getDestinationTreeCachedNextChunk return.
	 */
	public void cleanupCachedTree(
		com.cymelia.docushare.db.DbCachedTreeData p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	public void closeEventReceiver(
		java.lang.String p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a List of DSDeferredEventInfo, the element type that receiveDeferredEventInfo returns.
	 */
	public void commitDeferredEvent(
		java.util.List<com.cymelia.docushare.event.DSDeferredEventInfo> p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Same String, String[], int[] shape as commitForwardedEvents and removeEvents.
	 */
	public void commitEvent(
		java.lang.String p1,
		java.lang.String[] p2,
		int[] p3)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a boolean and a DSCreateCommandDesc[] and returns a DSCompoundCreateReport;
	 * createSpace returns the same report type.
	 */
	public com.cymelia.docushare.DSCompoundCreateReport compoundCreateObject(
		boolean p1,
		com.cymelia.docushare.DSCreateCommandDesc[] p2)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes no arguments and declares DSAdminPrivilegeException, like deleteFederation.
	 */
	public void createFederation()
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAdminPrivilegeException,
			java.rmi.RemoteException;
	/**
	 * Returns a boolean rather than void, and declares both admin privilege and license
	 * exceptions.
	 */
	public boolean createNamedEventQueue(
		java.lang.String p1,
		int p2)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAdminPrivilegeException,
			com.cymelia.docushare.DSInvalidLicenseException,
			java.rmi.RemoteException;
	/**
	 * Adds a leading String to the boolean and DSCreateCommandDesc[] of compoundCreateObject, and
	 * declares DSAuthorizationException.
	 */
	public com.cymelia.docushare.DSCompoundCreateReport createSpace(
		java.lang.String p1,
		boolean p2,
		com.cymelia.docushare.DSCreateCommandDesc[] p3)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * The only declareRecord overload returning a String; it adds two booleans to the
	 * four-argument form.
	 */
	public java.lang.String declareRecord(
		com.cymelia.docushare.DSHandle p1,
		com.cymelia.docushare.rm.DSRMComponentID p2,
		com.cymelia.docushare.rm.DSRMRecordType p3,
		java.util.Map p4,
		boolean p5,
		boolean p6)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a String and a DSHandle.
	 */
	public void deferEvent(
		java.lang.String p1,
		com.cymelia.docushare.DSHandle p2)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a String[], a DSHandle, a long and a boolean, and returns a boolean.
	 */
	public boolean deferredPeek(
		java.lang.String[] p1,
		com.cymelia.docushare.DSHandle p2,
		long p3,
		boolean p4)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a List of String; deleteEventsByHandle takes a List of DSHandle.
	 */
	public void deleteEventsByDetail(
		java.util.List<java.lang.String> p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Counterpart to deleteEventsByDetail taking a List of DSHandle.
	 */
	public void deleteEventsByHandle(
		java.util.List<com.cymelia.docushare.DSHandle> p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes no arguments and declares DSAdminPrivilegeException.
	 */
	public void deleteFederation()
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAdminPrivilegeException,
			java.rmi.RemoteException;
	/**
	 * Returns a DSBackgroundJobID that getBackgroundJobInfo and the destroy methods take.
	 */
	public com.cymelia.docushare.DSBackgroundJobID deleteObjectsBackground(
		com.cymelia.docushare.DSHandle[] p1,
		boolean p2,
		java.lang.String p3)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Job form of deleteObjects, adding a DSDeleteObjectsJobState as its last argument.
	 */
	public com.cymelia.docushare.db.DbDeleteReport deleteObjectsJob(
		com.cymelia.docushare.DSHandle[] p1,
		com.cymelia.docushare.DSSelectSet p2,
		boolean p3,
		com.cymelia.docushare.jobservice.DSDeleteObjectsJobState p4)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Returns a DSBackgroundJobID; deleteUserAndObjectsJob takes the same DSHandle without the
	 * String.
	 */
	public com.cymelia.docushare.DSBackgroundJobID deleteUserAndObjectsBackground(
		com.cymelia.docushare.DSHandle p1,
		java.lang.String p2)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Job form taking one DSHandle and returning void.
	 */
	public void deleteUserAndObjectsJob(
		com.cymelia.docushare.DSHandle p1)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Takes two handles and a String; the two handles share a type, so their order is unchecked by
	 * the compiler.
	 */
	public com.cymelia.docushare.DSBackgroundJobID deleteUserAndReassignObjectsBackground(
		com.cymelia.docushare.DSHandle p1,
		com.cymelia.docushare.DSHandle p2,
		java.lang.String p3)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Job form taking the same two handles as deleteUserAndReassignObjectsBackground.
	 */
	public void deleteUserAndReassignObjectsJob(
		com.cymelia.docushare.DSHandle p1,
		com.cymelia.docushare.DSHandle p2)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Takes the DSBackgroundJobID that the *Background methods return.
	 */
	public void destroyBackgroundJob(
		com.cymelia.docushare.DSBackgroundJobID p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Declares admin privilege and license exceptions like createNamedEventQueue.
	 */
	public void destroyNamedEventQueue(
		java.lang.String p1)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAdminPrivilegeException,
			com.cymelia.docushare.DSInvalidLicenseException,
			java.rmi.RemoteException;
	/**
	 * Takes a DSBackgroundJobID, like destroyBackgroundJob.
	 */
	public void destroyUserBackgroundJob(
		com.cymelia.docushare.DSBackgroundJobID p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a String and an int and returns an int.
	 */
	public int dropEvents(
		java.lang.String p1,
		int p2)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes one DSCustomEvent, which must be serializable at run time for RMI to marshal it.
	 */
	public void emitCustomEvent(
		com.cymelia.docushare.event.DSCustomEvent p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes one boolean; getConnectionUsageItems and getConnectionUsageReport take no arguments.
	 */
	public void enableConnectionUsageItems(
		boolean p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a DSServerID and a String and declares DSAdminPrivilegeException.
	 */
	public void enableJoinFederation(
		com.cymelia.docushare.DSServerID p1,
		java.lang.String p2)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAdminPrivilegeException,
			java.rmi.RemoteException;
	/**
	 * Takes a handle array, a String and a boolean, and returns an int.
	 */
	public int exportContent(
		com.cymelia.docushare.DSHandle[] p1,
		java.lang.String p2,
		boolean p3)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Returns a DSBackgroundJobID, like deleteObjectsBackground, for the same handle array,
	 * boolean and String shape.
	 */
	public com.cymelia.docushare.DSBackgroundJobID expungeObjectsBackground(
		com.cymelia.docushare.DSHandle[] p1,
		boolean p2,
		java.lang.String p3)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Job form of expungeObjects with a DSExpungeObjectsJobState last.
	 */
	public com.cymelia.docushare.db.DbDeleteReport expungeObjectsJob(
		com.cymelia.docushare.DSHandle[] p1,
		com.cymelia.docushare.DSSelectSet p2,
		boolean p3,
		com.cymelia.docushare.jobservice.DSExpungeObjectsJobState p4)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Takes a String and a single DSEventObj.
	 */
	public void forwardEvent(
		java.lang.String p1,
		com.cymelia.docushare.event.DSEventObj p2)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a String, a List of DSSubscribedBatch and a boolean.
	 */
	public void forwardSubscribedBatches(
		java.lang.String p1,
		java.util.List<com.cymelia.docushare.event.DSSubscribedBatch> p2,
		boolean p3)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Returns DSAccessItemImpl[], a concrete class from the client package rather than an
	 * interface.
	 */
	public com.cymelia.docushare.impl.client.DSAccessItemImpl[] getAccessDataWithin(
		com.cymelia.docushare.DSHandle[] p1,
		com.cymelia.docushare.DSHandle[] p2,
		int[] p3,
		java.util.Date p4,
		java.util.Date p5,
		int p6,
		boolean p7,
		java.lang.String[] p8)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a DSServerID and returns a raw Map.
	 */
	public java.util.Map getAdminContact(
		com.cymelia.docushare.DSServerID p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Returns DSSiteInfo[], whereas getFederationMembers returns DSServerID[].
	 */
	public com.cymelia.docushare.federated.DSSiteInfo[] getAllFederationMembers()
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes two Lists of DSHandle around a single DSHandle, then an int and a DSSelectSet;
	 * declares DSAdminPrivilegeException.
	 */
	public com.cymelia.docushare.db.DbResultIterator getApplicableSubscriptions(
		java.util.List<com.cymelia.docushare.DSHandle> p1,
		com.cymelia.docushare.DSHandle p2,
		java.util.List<com.cymelia.docushare.DSHandle> p3,
		int p4,
		com.cymelia.docushare.DSSelectSet p5)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAdminPrivilegeException,
			java.rmi.RemoteException;
	/**
	 * Returns DSServerID[], the type removeApplicant takes one of.
	 */
	public com.cymelia.docushare.DSServerID[] getApplicants()
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAdminPrivilegeException,
			java.rmi.RemoteException;
	/**
	 * Takes no arguments and returns an int.
	 */
	public int getBackgroundJobCount()
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a boolean and a DSHandle and returns DSBackgroundJobID[].
	 */
	public com.cymelia.docushare.DSBackgroundJobID[] getBackgroundJobIDs(
		boolean p1,
		com.cymelia.docushare.DSHandle p2)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a DSBackgroundJobID and returns a DSBackgroundJobInfo.
	 */
	public com.cymelia.docushare.DSBackgroundJobInfo getBackgroundJobInfo(
		com.cymelia.docushare.DSBackgroundJobID p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a String, an int and two longs; the two longs share a type, so their order is
	 * unchecked by the compiler.
	 */
	public com.cymelia.docushare.event.DSEventBatch[] getBatches(
		java.lang.String p1,
		int p2,
		long p3,
		long p4)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a DSServerID and returns a SessionInfoBean, the type changeLogin also returns.
	 */
	public com.cymelia.docushare.impl.SessionInfoBean getBestSession(
		com.cymelia.docushare.DSServerID p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a DSRMComponentID, the same argument as getComponentLabel, and also returns a String.
	 */
	public java.lang.String getComponentName(
		com.cymelia.docushare.rm.DSRMComponentID p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes no arguments and returns DbConnectionUsageItem[].
	 */
	public com.cymelia.docushare.db.DbConnectionUsageItem[] getConnectionUsageItems()
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes no arguments and returns a DbConnectionUsageReport.
	 */
	public com.cymelia.docushare.db.DbConnectionUsageReport getConnectionUsageReport()
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Adds a boolean p2 to the one-argument getContentElements.
	 */
	public com.cymelia.docushare.DSContentElement[] getContentElements(
		com.cymelia.docushare.DSHandle p1,
		boolean p2)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Adds a boolean p2 to the one-argument getContentElementsForDoc.
	 */
	public com.cymelia.docushare.DSContentElement[] getContentElementsForDoc(
		com.cymelia.docushare.DSHandle p1,
		boolean p2)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Returns a single String, where getContentStoreStats returns a ContentStoreStats object.
	 */
	public java.lang.String getContentStoreSizes()
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes no arguments and returns a ContentStoreStats object.
	 */
	public com.cymelia.docushare.content.ContentStoreStats getContentStoreStats()
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	public java.lang.String getContentWorkingDir()
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a String and returns a String[].
	 */
	public java.lang.String[] getConverterNames(
		java.lang.String p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	public com.cymelia.docushare.impl.server.DSDocumentCreateTimes getDSDocumentCreateTimes()
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Adds a leading List of String to the long and int of the other overload.
	 */
	public java.util.Map<java.lang.Long, java.util.ArrayList<com.cymelia.docushare.DSHandle>> getDeferredEventDetailHandles(
		java.util.List<java.lang.String> p1,
		long p2,
		int p3)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Returns a Map from Long to ArrayList of DSHandle; concrete ArrayList values cross RMI by
	 * serialization.
	 */
	public java.util.Map<java.lang.Long, java.util.ArrayList<com.cymelia.docushare.DSHandle>> getDeferredEventDetailHandles(
		long p1,
		int p2)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a DSSelectSet, a String[], a String and an int.
	 */
	public com.cymelia.docushare.db.DbResultIterator getDeletedObjectsDeleteList(
		com.cymelia.docushare.DSSelectSet p1,
		java.lang.String[] p2,
		java.lang.String p3,
		int p4)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a String[] before and after the handle, and declares DSAuthorizationException like the
	 * other getDestinationCount.
	 */
	public int getDestinationCount(
		java.lang.String[] p1,
		com.cymelia.docushare.DSHandle p2,
		java.lang.String[] p3)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Returns a raw java.util.HashSet, a concrete class, so its element type is unchecked.
	 */
	public java.util.HashSet getDestinationExistence(
		com.cymelia.docushare.DSHandle p1,
		java.lang.String[] p2,
		java.lang.String p3,
		java.lang.Object[] p4)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a String and returns DSMimeDetail[]; getDestinationMimeTypes returns String[] for the
	 * same argument type.
	 */
	public com.cymelia.docushare.DSMimeDetail[] getDestinationMimeDetails(
		java.lang.String p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a String and returns String[].
	 */
	public java.lang.String[] getDestinationMimeTypes(
		java.lang.String p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Returns the DbCachedTreeData that getDestinationTreeCachedNextChunk and cleanupCachedTree
	 * take.
	 */
	public com.cymelia.docushare.db.DbCachedTreeData getDestinationTreeCached(
		com.cymelia.docushare.DSHandle[] p1,
		java.lang.String[] p2,
		java.lang.String p3)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Takes and returns DbCachedTreeData, so a caller passes each returned value into the next
	 * call.
	 */
	public com.cymelia.docushare.db.DbCachedTreeData getDestinationTreeCachedNextChunk(
		com.cymelia.docushare.db.DbCachedTreeData p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a DSCompoundSelectSet rather than a DSSelectSet, with two ints and DSSortSpec[] in
	 * between.
	 */
	public com.cymelia.docushare.db.DbResultIterator getDestinationsPaged(
		com.cymelia.docushare.DSHandle p1,
		java.lang.String[] p2,
		int p3,
		int p4,
		com.cymelia.docushare.query.DSSortSpec[] p5,
		java.lang.String[] p6,
		com.cymelia.docushare.DSCompoundSelectSet p7)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Ten arguments; the two Dates, the two Strings and the two ints each come in adjacent pairs
	 * of one type, so swapping a pair compiles.
	 */
	public com.cymelia.docushare.db.DbResultIterator getDestinationsSorted(
		com.cymelia.docushare.DSHandle p1,
		java.lang.String[] p2,
		java.util.Date p3,
		java.util.Date p4,
		java.lang.String p5,
		java.lang.String p6,
		int p7,
		int p8,
		com.cymelia.docushare.query.DSSortSpec[] p9,
		com.cymelia.docushare.DSSelectSet p10)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Takes a List of String and returns an int.
	 */
	public int getDetailCount(
		java.util.List<java.lang.String> p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes no arguments and returns a List of String.
	 */
	public java.util.List<java.lang.String> getDetailList()
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes no arguments and returns DSClassCount[], as getInstanceCountsALL does.
	 */
	public com.cymelia.docushare.DSClassCount[] getDomainClassCounts()
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a String and returns a DSEditablePropertyMapping; setPropertyMappings takes that type
	 * and a String.
	 */
	public com.cymelia.docushare.federated.DSEditablePropertyMapping getEditablePropertyMappings(
		java.lang.String p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a String and returns String[]; setEditablePropertyNames takes a String and a String[].
	 */
	public java.lang.String[] getEditablePropertyNames(
		java.lang.String p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a DSHandle and returns a long, while setQuota takes an int.
	 */
	public long getEffectiveContentSizeMBQuota(
		com.cymelia.docushare.DSHandle p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a DSHandle and returns a long, like getEffectiveContentSizeMBQuota.
	 */
	public long getEffectiveDocCountQuota(
		com.cymelia.docushare.DSHandle p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes no arguments and returns DSEventRemainingCapacity[].
	 */
	public com.cymelia.docushare.event.DSEventRemainingCapacity[] getEventRemainingCapacity()
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	public com.cymelia.docushare.DSServerID[] getFederationMembers()
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a DSSelectSet and returns a DbResultIterator.
	 */
	public com.cymelia.docushare.db.DbResultIterator getFileCabinetRoots(
		com.cymelia.docushare.DSSelectSet p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a String and returns DSHandle[].
	 */
	public com.cymelia.docushare.DSHandle[] getHandlesFromRMInstanceHandle(
		java.lang.String p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes the DSQuery type that parseQueryXML returns, plus a DSHandle.
	 */
	public com.cymelia.docushare.DSContentElement getHighlightedStream(
		com.cymelia.docushare.query.DSQuery p1,
		com.cymelia.docushare.DSHandle p2)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a String and returns a String; getPathFromID has the same shape.
	 */
	public java.lang.String getIDFromPath(
		java.lang.String p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes no arguments and returns an IndexStats object.
	 */
	public com.cymelia.docushare.index.IndexStats getIndexStats()
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a String, a String and an Object[], and returns an int; each Object element must be
	 * serializable at run time.
	 */
	public int getInstanceCount(
		java.lang.String p1,
		java.lang.String p2,
		java.lang.Object[] p3)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes no arguments and returns DSClassCount[], like getDomainClassCounts.
	 */
	public com.cymelia.docushare.DSClassCount[] getInstanceCountsALL()
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes no arguments and returns a long; getLastWrittenSequenceNumber has the same shape.
	 */
	public long getLastCommittedSequenceNumber()
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Same no-argument long shape as getLastCommittedSequenceNumber.
	 */
	public long getLastWrittenSequenceNumber()
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Returns a String; setUserLevel takes a String and getUserLevelCount takes a String and a
	 * boolean.
	 */
	public java.lang.String getLoginPrincipalUserLevel()
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a DSServerID and a raw Map and returns a raw Map.
	 */
	public java.util.Map getMappableUsers(
		com.cymelia.docushare.DSServerID p1,
		java.util.Map p2)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a DSHandle and returns DSHandle[].
	 */
	public com.cymelia.docushare.DSHandle[] getMappedHandles(
		com.cymelia.docushare.DSHandle p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a DSCompoundSelectSet and a boolean alongside the handle.
	 */
	public com.cymelia.docushare.db.DbResultItem getObject(
		com.cymelia.docushare.DSHandle p1,
		com.cymelia.docushare.DSCompoundSelectSet p2,
		boolean p3)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Takes a DSSelectSet and a boolean; differs from the two-argument getObject only by the
	 * boolean.
	 */
	public com.cymelia.docushare.db.DbResultItem getObject(
		com.cymelia.docushare.DSHandle p1,
		com.cymelia.docushare.DSSelectSet p2,
		boolean p3)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Same handle array as the other getObjects overload, but with a DSCompoundSelectSet.
	 */
	public com.cymelia.docushare.db.DbResultIterator getObjects(
		com.cymelia.docushare.DSHandle[] p1,
		com.cymelia.docushare.DSCompoundSelectSet p2)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Same String-in, String-out shape as getIDFromPath.
	 */
	public java.lang.String getPathFromID(
		java.lang.String p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a DSHandle and returns String[]; declares DSAuthorizationException.
	 */
	public java.lang.String[] getPreferredFileNames(
		com.cymelia.docushare.DSHandle p1)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Takes two Lists of DSHandle and an int, and returns a List of DSHandle; the two lists share
	 * a type, so their order is unchecked by the compiler.
	 */
	public java.util.List<com.cymelia.docushare.DSHandle> getPrincipalsWithPermission(
		java.util.List<com.cymelia.docushare.DSHandle> p1,
		java.util.List<com.cymelia.docushare.DSHandle> p2,
		int p3)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a DSRMRecordType and returns DSPropDesc[].
	 */
	public com.cymelia.docushare.property.DSPropDesc[] getPropDescs(
		com.cymelia.docushare.rm.DSRMRecordType p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a String and a DSRMRecordType and returns a raw Map.
	 */
	public java.util.Map getPropertyMapping(
		java.lang.String p1,
		com.cymelia.docushare.rm.DSRMRecordType p2)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Returns a concrete ArrayList of DbQueueInfo.
	 */
	public java.util.ArrayList<com.cymelia.docushare.db.DbQueueInfo> getQueueInfo()
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a String and returns an int.
	 */
	public int getQueuedEventCount(
		java.lang.String p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a String and returns an ArrayList of DSEventObj.
	 */
	public java.util.ArrayList<com.cymelia.docushare.event.DSEventObj> getQueuedEvents(
		java.lang.String p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a String and returns a DSRMERecordObject; getRMObjects takes a String[].
	 */
	public com.cymelia.docushare.recordsmgmt.DSRMERecordObject getRMObject(
		java.lang.String p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Array form of getRMObject, returning a DSRMERecordObjectIterator.
	 */
	public com.cymelia.docushare.recordsmgmt.DSRMERecordObjectIterator getRMObjects(
		java.lang.String[] p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a String and returns a DSReceiverStatus.
	 */
	public com.cymelia.docushare.event.DSReceiverStatus getReceiverStatus(
		java.lang.String p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a DSRMRecordType and returns a String.
	 */
	public java.lang.String getRecordTypeLabel(
		com.cymelia.docushare.rm.DSRMRecordType p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes no arguments and returns DSRMRecordType[].
	 */
	public com.cymelia.docushare.rm.DSRMRecordType[] getRecordTypes()
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * With its seven-argument overload, the only method here declaring DSConversionException.
	 */
	public com.cymelia.docushare.db.DbResultItem getRendition(
		com.cymelia.docushare.DSHandle p1,
		java.lang.String p2,
		java.lang.String p3,
		com.cymelia.docushare.DSSelectSet p4)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			com.cymelia.docushare.DSConversionException,
			java.rmi.RemoteException;
	/**
	 * Adds a boolean, a DbProperties and a String to the four-argument getRendition, and also
	 * declares DSConversionException.
	 */
	public com.cymelia.docushare.db.DbResultItem getRendition(
		com.cymelia.docushare.DSHandle p1,
		java.lang.String p2,
		java.lang.String p3,
		com.cymelia.docushare.DSSelectSet p4,
		boolean p5,
		com.cymelia.docushare.db.DbProperties p6,
		java.lang.String p7)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			com.cymelia.docushare.DSConversionException,
			java.rmi.RemoteException;
	/**
	 * Takes a DSRMRecordType and returns an int.
	 */
	public int getRequiredPropDescsCount(
		com.cymelia.docushare.rm.DSRMRecordType p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a String, a String[], a String and a DSSelectSet, and returns a DbResultItem.
	 */
	public com.cymelia.docushare.db.DbResultItem getResolvedObject(
		java.lang.String p1,
		java.lang.String[] p2,
		java.lang.String p3,
		com.cymelia.docushare.DSSelectSet p4)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a String, like rootObjects and isRootObject.
	 */
	public int getRootObjectCount(
		java.lang.String p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Shares getDestinationsSorted's handle, String[], two Dates and sort specs, without its two
	 * Strings, two ints and select set.
	 */
	public int getSortedDestinationCount(
		com.cymelia.docushare.DSHandle p1,
		java.lang.String[] p2,
		java.util.Date p3,
		java.util.Date p4,
		com.cymelia.docushare.query.DSSortSpec[] p5)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a String and returns a DSRMERecordObjectIterator.
	 */
	public com.cymelia.docushare.recordsmgmt.DSRMERecordObjectIterator getSuccessorChain(
		java.lang.String p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Returns a raw ArrayList, so the element type is unchecked at compile time.
	 */
	public java.util.ArrayList getUniqueValues(
		java.lang.String p1,
		java.lang.String p2,
		int p3,
		boolean p4)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a String and a boolean and returns an int.
	 */
	public int getUserLevelCount(
		java.lang.String p1,
		boolean p2)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes no arguments and returns a boolean.
	 */
	public boolean hasClassifications()
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a DSHandle, two Strings and a Date; the two Strings share a type, so their order is
	 * unchecked by the compiler.
	 */
	public void indexRecoveryAdd(
		com.cymelia.docushare.DSHandle p1,
		java.lang.String p2,
		java.lang.String p3,
		java.util.Date p4)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a DSHandle and returns a boolean.
	 */
	public boolean indexRecoveryContainsHandle(
		com.cymelia.docushare.DSHandle p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Returns a List of DSIndexRecoveryData.
	 */
	public java.util.List<com.cymelia.docushare.query.DSIndexRecoveryData> indexRecoveryGet()
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a List of DSHandle; indexRecoveryRemoveAll takes no arguments.
	 */
	public void indexRecoveryRemove(
		java.util.List<com.cymelia.docushare.DSHandle> p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes no arguments and returns nothing.
	 */
	public void indexRecoveryRemoveAll()
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Eight arguments, two Strings first, with an int and a long at the end; the Object[] elements
	 * must be serializable.
	 */
	public com.cymelia.docushare.db.DbInstancesIterator instances(
		java.lang.String p1,
		java.lang.String p2,
		com.cymelia.docushare.DSSelectSet p3,
		int p4,
		java.lang.String p5,
		java.lang.Object[] p6,
		int p7,
		long p8)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Same as the eight-argument instances without the String and Object[] in the middle.
	 */
	public com.cymelia.docushare.db.DbInstancesIterator instances(
		java.lang.String p1,
		java.lang.String p2,
		com.cymelia.docushare.DSSelectSet p3,
		int p4,
		int p5,
		long p6)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a Set of DSHandle and returns a List of DSHandle, where the other isDestinationFrom
	 * returns a boolean.
	 */
	public java.util.List<com.cymelia.docushare.DSHandle> isDestinationFrom(
		java.util.Set<com.cymelia.docushare.DSHandle> p1,
		java.lang.String[] p2,
		int p3,
		com.cymelia.docushare.DSHandle p4)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes no arguments and returns a boolean.
	 */
	public boolean isFederated()
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a DSHandle and a String and returns a boolean.
	 */
	public boolean isRootObject(
		com.cymelia.docushare.DSHandle p1,
		java.lang.String p2)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes no arguments and declares DSAdminPrivilegeException.
	 */
	public void leaveFederation()
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAdminPrivilegeException,
			java.rmi.RemoteException;
	/**
	 * Takes two Strings and returns a DSHandle.
	 */
	public com.cymelia.docushare.DSHandle lookupPrincipalRemoteDN(
		java.lang.String p1,
		java.lang.String p2)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Array form of lookupUser with the same two String arguments.
	 */
	public com.cymelia.docushare.DSHandle[] lookupUsers(
		java.lang.String p1,
		java.lang.String p2)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a DSHandle and returns a String.
	 */
	public java.lang.String makeRecordName(
		com.cymelia.docushare.DSHandle p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes two DSHandles and a DSServerID; unmapUserFrom has the same shape.
	 */
	public void mapUserTo(
		com.cymelia.docushare.DSHandle p1,
		com.cymelia.docushare.DSHandle p2,
		com.cymelia.docushare.DSServerID p3)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAdminPrivilegeException,
			java.rmi.RemoteException;
	/**
	 * Takes two DSAclEntry[] arguments of one type, so swapping them compiles; a handle array and
	 * two booleans follow.
	 */
	public void modifyAclEntries(
		com.cymelia.docushare.DSHandle p1,
		com.cymelia.docushare.DSAclEntry[] p2,
		com.cymelia.docushare.DSAclEntry[] p3,
		com.cymelia.docushare.DSHandle[] p4,
		boolean p5,
		boolean p6)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Same as modifyAclEntries with a trailing String, returning a DSBackgroundJobID.
	 */
	public com.cymelia.docushare.DSBackgroundJobID modifyAclEntriesBackground(
		com.cymelia.docushare.DSHandle p1,
		com.cymelia.docushare.DSAclEntry[] p2,
		com.cymelia.docushare.DSAclEntry[] p3,
		com.cymelia.docushare.DSHandle[] p4,
		boolean p5,
		boolean p6,
		java.lang.String p7)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Same as modifyAclEntries with a trailing DSModifyACLJobState.
	 */
	public void modifyAclEntriesJob2(
		com.cymelia.docushare.DSHandle p1,
		com.cymelia.docushare.DSAclEntry[] p2,
		com.cymelia.docushare.DSAclEntry[] p3,
		com.cymelia.docushare.DSHandle[] p4,
		boolean p5,
		boolean p6,
		com.cymelia.docushare.jobservice.DSModifyACLJobState p7)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Adds three booleans to the one-handle ownedContent.
	 */
	public com.cymelia.docushare.db.DbOwnedContentItem ownedContent(
		com.cymelia.docushare.DSHandle p1,
		boolean p2,
		boolean p3,
		boolean p4)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Inserts three booleans between the String and DSSelectSet of the two-argument ownedContent.
	 */
	public com.cymelia.docushare.db.DbResultIterator ownedContent(
		java.lang.String p1,
		boolean p2,
		boolean p3,
		boolean p4,
		com.cymelia.docushare.DSSelectSet p5)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * The java.lang.Boolean p2 can carry null as well as true or false, unlike the primitive
	 * booleans elsewhere.
	 */
	public void reIndexHandles(
		com.cymelia.docushare.DSHandle[] p1,
		java.lang.Boolean p2)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a handle array and an int and declares DSAdminPrivilegeException; rebuildXMLStatus
	 * declares the same.
	 */
	public void rebuildXMLIndex(
		com.cymelia.docushare.DSHandle[] p1,
		int p2)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAdminPrivilegeException,
			java.rmi.RemoteException;
	/**
	 * Takes no arguments and returns a DSXMLIndexStatus.
	 */
	public com.cymelia.docushare.DSXMLIndexStatus rebuildXMLStatus()
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAdminPrivilegeException,
			java.rmi.RemoteException;
	/**
	 * Returns the List of DSDeferredEventInfo that commitDeferredEvent takes.
	 */
	public java.util.List<com.cymelia.docushare.event.DSDeferredEventInfo> receiveDeferredEventInfo(
		java.lang.String[] p1,
		int p2,
		long p3)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a String, two ints and a long; the two ints share a type, so their order is unchecked
	 * by the compiler.
	 */
	public com.cymelia.docushare.event.DSEventObj[] receiveEvents(
		java.lang.String p1,
		int p2,
		int p3,
		long p4)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Three DSHandles follow the String, so their order is unchecked by the compiler; ends in a
	 * DSAclEntry[].
	 */
	public com.cymelia.docushare.DSHandle recreateWorkspace(
		com.cymelia.docushare.DSHandle p1,
		com.cymelia.docushare.db.DbProperties p2,
		java.lang.String p3,
		com.cymelia.docushare.DSHandle p4,
		com.cymelia.docushare.DSHandle p5,
		com.cymelia.docushare.DSHandle p6,
		com.cymelia.docushare.DSAclEntry[] p7)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Takes a DSServerID of the kind that getApplicants returns.
	 */
	public void removeApplicant(
		com.cymelia.docushare.DSServerID p1)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAdminPrivilegeException,
			java.rmi.RemoteException;
	/**
	 * Takes the proxy type that the addEventListener overloads take.
	 */
	public void removeEventListener(
		com.cymelia.docushare.impl.client.DSClientEventListenerProxy p1)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAdminPrivilegeException,
			com.cymelia.docushare.DSInvalidLicenseException,
			java.rmi.RemoteException;
	/**
	 * Same String, String[], int[] shape as commitEvent.
	 */
	public void removeEvents(
		java.lang.String p1,
		java.lang.String[] p2,
		int[] p3)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a DSServerID and declares DSAdminPrivilegeException.
	 */
	public void removeFederationMember(
		com.cymelia.docushare.DSServerID p1)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAdminPrivilegeException,
			java.rmi.RemoteException;
	/**
	 * Takes a single DSHandle.
	 */
	public void removeUserMapping(
		com.cymelia.docushare.DSHandle p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Same as replaceAclEntries with a trailing String, returning a DSBackgroundJobID.
	 */
	public com.cymelia.docushare.DSBackgroundJobID replaceAclEntriesBackground(
		com.cymelia.docushare.DSHandle p1,
		com.cymelia.docushare.DSAclEntry[] p2,
		boolean p3,
		boolean p4,
		java.lang.String p5)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Same as replaceAclEntries with a trailing DSReplaceAclJobState.
	 */
	public void replaceAclEntriesJob(
		com.cymelia.docushare.DSHandle p1,
		com.cymelia.docushare.DSAclEntry[] p2,
		boolean p3,
		boolean p4,
		com.cymelia.docushare.jobservice.DSReplaceAclJobState p5)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Same as replaceOwner with a trailing String, returning a DSBackgroundJobID.
	 */
	public com.cymelia.docushare.DSBackgroundJobID replaceOwnerBackground(
		com.cymelia.docushare.DSHandle p1,
		com.cymelia.docushare.DSHandle p2,
		java.lang.String[] p3,
		boolean p4,
		java.lang.String p5)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Same as replaceOwner with a trailing DSChangeOwnerJobState.
	 */
	public void replaceOwnerJob(
		com.cymelia.docushare.DSHandle p1,
		com.cymelia.docushare.DSHandle p2,
		java.lang.String[] p3,
		boolean p4,
		com.cymelia.docushare.jobservice.DSChangeOwnerJobState p5)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Takes two DSHandle[] arguments of one type and puts the String last, unlike
	 * replaceDestinations.
	 */
	public void replaceSources(
		com.cymelia.docushare.DSHandle p1,
		com.cymelia.docushare.DSHandle[] p2,
		com.cymelia.docushare.DSHandle[] p3,
		java.lang.String p4)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Takes no arguments and returns nothing.
	 */
	public void resetNextDeferredEvent()
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Returns a DSBackgroundJobID for a handle array and a String.
	 */
	public com.cymelia.docushare.DSBackgroundJobID restoreObjectsBackground(
		com.cymelia.docushare.DSHandle[] p1,
		java.lang.String p2)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Same handle array as restoreObjects plus a DSRestoreObjectsJobState, also returning an int.
	 */
	public int restoreObjectsJob(
		com.cymelia.docushare.DSHandle[] p1,
		com.cymelia.docushare.jobservice.DSRestoreObjectsJobState p2)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Takes a String and a DSSelectSet.
	 */
	public com.cymelia.docushare.db.DbResultIterator rootObjects(
		java.lang.String p1,
		com.cymelia.docushare.DSSelectSet p2)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Same as the five-argument saveProperties without the trailing long.
	 */
	public void saveClassificationProperties(
		com.cymelia.docushare.DSHandle p1,
		java.util.Map p2,
		com.cymelia.docushare.db.DbInstancePropertyInfo[] p3,
		java.lang.String[] p4)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Adds a DbInstancePropertyInfo[], a String[] and a long to the two-argument saveProperties.
	 */
	public void saveProperties(
		com.cymelia.docushare.DSHandle p1,
		java.util.Map p2,
		com.cymelia.docushare.db.DbInstancePropertyInfo[] p3,
		java.lang.String[] p4,
		long p5)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Takes a DSCompoundSelectSet and two ints; searchArchive has the identical parameter list.
	 */
	public com.cymelia.docushare.db.DbResultIterator search(
		com.cymelia.docushare.query.DSQuery p1,
		com.cymelia.docushare.DSCompoundSelectSet p2,
		int p3,
		int p4)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSInvalidLicenseException,
			java.rmi.RemoteException;
	/**
	 * Same parameter list as the compound search, differing only in name.
	 */
	public com.cymelia.docushare.db.DbResultIterator searchArchive(
		com.cymelia.docushare.query.DSQuery p1,
		com.cymelia.docushare.DSCompoundSelectSet p2,
		int p3,
		int p4)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSInvalidLicenseException,
			java.rmi.RemoteException;
	/**
	 * Takes a DSXDBQuery and returns a DbXDBResultIterator; declares DSInvalidLicenseException.
	 */
	public com.cymelia.docushare.db.DbXDBResultIterator searchXDB(
		com.cymelia.docushare.xdb.DSXDBQuery p1)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSInvalidLicenseException,
			java.rmi.RemoteException;
	/**
	 * Takes no arguments and returns a boolean.
	 */
	public boolean searchXDBInstalled()
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a DSHandle and a String.
	 */
	public void setApprovalState(
		com.cymelia.docushare.DSHandle p1,
		java.lang.String p2)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Takes a handle array and a boolean and declares DSAdminPrivilegeException.
	 */
	public void setChangePasswordAtLogin(
		com.cymelia.docushare.DSHandle[] p1,
		boolean p2)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAdminPrivilegeException,
			java.rmi.RemoteException;
	/**
	 * Takes a DSClassLabelsImpl, a concrete client class, and declares DSAdminPrivilegeException.
	 */
	public void setClassLabels(
		com.cymelia.docushare.impl.client.DSClassLabelsImpl p1)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAdminPrivilegeException,
			java.rmi.RemoteException;
	/**
	 * Takes java.io.Serializable explicitly, so the compiler checks that the argument can be
	 * marshalled.
	 */
	public void setContentRuleClientData(
		java.io.Serializable p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a raw Map and a String; unsetDomainPrincipals takes the String alone.
	 */
	public void setDomainPrincipals(
		java.util.Map p1,
		java.lang.String p2)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Takes a String and a String[].
	 */
	public void setEditablePropertyNames(
		java.lang.String p1,
		java.lang.String[] p2)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Declares both license and admin privilege exceptions.
	 */
	public void setIsActive(
		com.cymelia.docushare.DSHandle[] p1,
		boolean p2)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSInvalidLicenseException,
			com.cymelia.docushare.DSAdminPrivilegeException,
			java.rmi.RemoteException;
	/**
	 * Returns a String rather than void.
	 */
	public java.lang.String setLicenseKey(
		java.lang.String p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a handle array and a Date and declares DSAdminPrivilegeException.
	 */
	public void setPasswordExpiration(
		com.cymelia.docushare.DSHandle[] p1,
		java.util.Date p2)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAdminPrivilegeException,
			java.rmi.RemoteException;
	/**
	 * Takes the DSEditablePropertyMapping type that getEditablePropertyMappings returns, plus a
	 * String.
	 */
	public void setPropertyMappings(
		com.cymelia.docushare.federated.DSEditablePropertyMapping p1,
		java.lang.String p2)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes an int where the two quota getters return a long.
	 */
	public void setQuota(
		com.cymelia.docushare.DSHandle[] p1,
		java.lang.String p2,
		int p3)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAdminPrivilegeException,
			java.rmi.RemoteException;
	/**
	 * Takes a String[] and returns nothing.
	 */
	public void setRelatedRecords(
		java.lang.String[] p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a single long and returns nothing.
	 */
	public void setStartupTimeoutMS(
		long p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes two Strings of one type, so their order is unchecked by the compiler.
	 */
	public void setSuccessor(
		java.lang.String p1,
		java.lang.String p2)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Declares license and admin privilege exceptions, like setIsActive.
	 */
	public void setUserContributorDeclareEnable(
		com.cymelia.docushare.DSHandle[] p1,
		boolean p2)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSInvalidLicenseException,
			com.cymelia.docushare.DSAdminPrivilegeException,
			java.rmi.RemoteException;
	/**
	 * Declares license and admin privilege exceptions.
	 */
	public void setUserLevel(
		com.cymelia.docushare.DSHandle[] p1,
		java.lang.String p2)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSInvalidLicenseException,
			com.cymelia.docushare.DSAdminPrivilegeException,
			java.rmi.RemoteException;
	/**
	 * Takes a single DSHandle.
	 */
	public void storeUserMapping(
		com.cymelia.docushare.DSHandle p1)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Takes a DSHandle and a raw Map.
	 */
	public void submitRecordPropertyChange(
		com.cymelia.docushare.DSHandle p1,
		java.util.Map p2)
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
	/**
	 * Same shape as mapUserTo.
	 */
	public void unmapUserFrom(
		com.cymelia.docushare.DSHandle p1,
		com.cymelia.docushare.DSHandle p2,
		com.cymelia.docushare.DSServerID p3)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAdminPrivilegeException,
			java.rmi.RemoteException;
	/**
	 * Takes a String and declares DSAuthorizationException.
	 */
	public void unsetDomainPrincipals(
		java.lang.String p1)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Takes two DSHandles and returns a DSHandle; the two arguments share a type, so their order
	 * is unchecked by the compiler.
	 */
	public com.cymelia.docushare.DSHandle versionify(
		com.cymelia.docushare.DSHandle p1,
		com.cymelia.docushare.DSHandle p2)
		throws
			com.cymelia.docushare.DSException,
			com.cymelia.docushare.DSAuthorizationException,
			java.rmi.RemoteException;
	/**
	 * Name of the index service the monitor runs for this server.
	 */
	public java.lang.String getIndexServiceName()
		throws
			com.cymelia.docushare.DSException,
			java.rmi.RemoteException;
}
