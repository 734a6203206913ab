package com.cymelia.docushare;

import com.cymelia.docushare.event.DSCustomEventCustomData;
import com.cymelia.docushare.event.DSDeferredEventReceiver;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSEventReceiver;
import com.cymelia.docushare.event.DSListener;
import com.cymelia.docushare.federated.DSMSession;
import com.cymelia.docushare.object.DSCollection;
import com.cymelia.docushare.property.DSPropSet;
import com.cymelia.docushare.property.DSLinkDesc;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.rm.DSRMSession;
import com.cymelia.docushare.workflow.DSWorkflowManager;
import com.cymelia.docushare.xdb.DSXDBQuery;
import com.cymelia.docushare.xdb.DSXDBResultIterator;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Represents the state of the server on which DocuShare resides. Provides 
 * methods to get or change server  information, such as domains, authorities, 
 * server attributes, or license keys.
 *
 * <P>
 * A DSSession object represents one active session on a server. The DSSession 
 * object is obtained through the getSession() 
 * method of a DSConnection object that represents a connection to one 
 * server. While a DSSession object is active, the client must remain 
 * authenticated to the server. 
 *
 * <P>
 * The client does not have to provide an authentication key to begin a 
 * session since a DSSession object has a credential after successful 
 * opening of a session.
 *
 * <h3>Accessing Objects</h3>
 * A DSSession provides access to objects.
 * 
 * @see java.security.acl
 * @see com.cymelia.docushare.DSClass
 * @see com.cymelia.docushare.DSObject
 */
public interface DSSession extends DSPermit {

   //
   // General
   //

   /**
    * Gets the server that is managed by this session.
    *
    * @return
    *  The server
    *
    * @see #close()
    */
    public DSServer getServer() throws DSException;

    /**
     * Gets the administration session for this session. 
     *
     * @return
     *  The administration session
     *
     * @throws DSException
     *    Thrown if the session can't access the admin session
     *
     * @throws DSAuthorizationException
     *    Thrown if the current user doesn't have authorization to create the
     *    admin session
     *
     * @exclude general users cannot use this
     */
    public DSAdminSession getAdminSession() throws DSException;

    /**
     * Gets the records-management session. It declares DSInvalidLicenseException separately from
     * DSException, so callers can tell a licensing refusal apart from other failures.
     */
    public DSRMSession getRMSession()
      throws DSException, DSInvalidLicenseException;

    /**
     * Checks whether the session is closed.
     *
     * @return
     *  <CODE>true</CODE> if the session is closed
     *
     * @see #close()
     */
    public boolean isClosed() throws DSException;

    /**
     * Closes this session. Closed session objects such as DSObjects can 
     * continue to read but not write.
     *
     * @throws DSException
     *    When not able to close the session or this session no longer exists
     *
     * @see #isClosed()
     * @see #getServer()
     */
    public void close() throws DSException;

    //
    // Login/Domain Info
    //

    /**
     * Gets a handle to the logged in principal (user, group, or domain) 
     * associated with this session.
     *
     * @return
     *  The logged in principal
     *
     * @see com.cymelia.docushare.DSPrincipal#getPrincipal(DSSession)
     */
    public DSLoginPrincipal getLoginPrincipal() throws DSException;

    /**
     * Gets a handle to the specified domain principal.
     *
     * @param handle
     *
     * The handle for the specified domain
     *
     * @return
     *     The domain principal
     *
     * @throws DSException
     *    If not able to get the domain  principal
     */
    public DSHandle getDomainPrincipal(DSHandle handle) throws DSException;

    /**
     * Gets the name of the logged in domain (a <TT>String</TT>).
     * The name of the logged in domain is obtained via a call to the login 
     * principal's getDomain method.
     *
     * @return
     *  The name of the logged in domain
     */
    public String getDomain() throws DSException;

    /**
     * Gets the DSCredentialType value of the credential passed to Web 
     * DocuShare's <TT>DSConnection.setupSession</TT>.
     *
     * @return
     *  The credential
     */
    public DSCredential getCredential() throws DSException;

    /**
     * Changes the login and password at run time. The login must exist on the 
     * DocuShare server to which you are connected.
     *
     * @param oldLogin
     *
     * The old login name, for example &quot;user1&quot;
     *
     * @param oldPassword
     *
     * The user's current password
     *
     * @param newLogin The new login name
     *
     * @throws DSAuthenticationException
     *    When the old password is incorrect
     *
     * @throws DSException
     *    For other problems
     *
     */
    public void changeLogin(String oldLogin, String oldPassword,
      String newLogin)
      throws DSException, DSAuthenticationException,
      DSInvalidLicenseException;

    //
    // General Session Info
    //

    /**
     * Gets the current <CODE>java.util.Locale</CODE> object for this 
     * session.
     *
     * @return
     *  The locale object
     *
     * @see #setLocale(Locale)
     */
    public Locale getLocale() throws DSException;

    /**
     * Sets the local for this session.
     *
     * @param locale
     *
     * The locale to use
     *
     * @return
     *  The previous java.util.Locale for this session
     *
     * @see #getLocale()
     */
    public Locale setLocale(Locale locale) throws DSException;

    /**
     * Gets a list of the names of all the server properties.
     *
     * @return
     *  The list
     *
     * @throws DSException
     *    For all other errors
     *
     * @see #getServerProperty(String)
     * @see #setServerProperty(String, java.lang.Object)
     */

    public String[] getServerPropertyNames() throws DSException;

    /**
     * Gets the value of a server property.
     *
     * @param name
     *
     * The name of the server property
     *
     * @return
     *  The value of the server property
     *
     * @throws DSAdminPrivilegeException
     *    When you lack sufficient authorization privileges to access this data.
     *
     * @throws DSException
     *    For all other errors
     *
     * @see #getServerPropertyNames()
     * @see #setServerProperty(String, java.lang.Object)
     */
    public Object getServerProperty(String name)
      throws DSException, DSAdminPrivilegeException;

    /**
     * Sets the value of a server property.
     *
     * @param name
     *
     * The name of the server property
     *
     * @param value
     *
     * The new property  value
     *
     * @throws DSAdminPrivilegeException
     *    When you lack sufficient authorization privileges to access this data
     *
     * @throws DSException
     *    For all other errors
     *
     * @see #getServerPropertyNames()
     * @see #getServerProperty(String)
     */
    public void setServerProperty(String name, Object value)
      throws DSException, DSAdminPrivilegeException;

    //
    // Licensed Features
    //

    /**
     * Tests whether the current session supports the specified feature.
     *
     * @param featureID
     *
     * The feature code, one of the enablement code constants of this
     * interface.
     *
     * @return
     *  <CODE>true</CODE> if the specified feature is enabled
     *
     * @see #getEnabledLimit(long)
     * @see com.cymelia.docushare.rm.DSRMSession
     */
    public boolean isEnabled(long featureID)
      throws DSException;

    /**
     * Gets the current licensed limit for a feature.
     *
     * @param featureID
     *
     * The feature code, one of the enablement code constants of this
     * interface
     *
     * @return
     *  The limit on this feature
     *
     * @see #isEnabled(long)
     */
    public int getEnabledLimit(long featureID)
      throws DSException;

    //
    // System Mode
    //

    /**
     * Used to get the mode of the server from {@link #getSystemMode}.
     */
    public static final int ADMIN_MODE = 1;
    /** @see #getSystemMode() */
    public static final int READ_ONLY_MODE = 2;
    /** @see #getSystemMode() */
    public static final int READ_WRITE_MODE = 3;

    /**
     * Gets the system mode. This may be:
     * <UL>
     * <LI><TT>ADMIN_MODE</TT>
     *    No writing to the server even by administrator.
     * <LI><TT>READ_ONLY_MODE</TT>
     *    Only administrator can make data changes.
     * <LI><TT>READ_WRITE_MODE</TT>
     *    Users and administrator can do anything.
     * </UL>
     *
     * @return one of ADMIN_MODE, READ_WRITE_MODE, READ_ONLY_MODE
     *
     * @see #isReadOnly()
     */
    public int getSystemMode()
      throws DSException;

    /**
     * Tests whether the system is in read-only mode.
     *
     * @return
     *  <CODE>true</CODE> if it's read-only
     *
     * @see #getSystemMode()
     */
    public boolean isReadOnly() throws DSException;

    //
    // DSClasses
    //

    /**
     * Tests whether there is a DSClass for the specified name.
     *
     * @param className
     *
     * The name of the DSClass to check
     *
     * @return
     *  <CODE>true</CODE> if the name has a DSClass
     *
     * @see #getDSClass(String)
     * @see #getDSClasses()
     * @see #getInstanceCount(String)
     * @see #instances(String, DSSelectSet)
     * @see #containsObject(DSHandle)
     */
    public boolean containsDSClass(String className)
      throws DSException;

    /**
     * Gets the DSClass with the specified name, if one exists.
     *
     * @param className
     *
     * Name of the DSClass you wish returned.
     * To obtain the root class, call <TT>getDSClass("")</TT>.
     *
     * @return
     *  The DSClass object, if one exists, for the specified name
     *
     * @see #containsDSClass(String)
     * @see #getDSClasses()
     */
    public DSClass getDSClass(String className)
      throws DSException;

    /**
     * Gets the list of the DSClasses supported.
     *
     * @return
     *    The list of DSClasses
     *
     * @see #containsDSClass(String)
     * @see #getDSClass(String)
     */
    public DSClass[] getDSClasses()
      throws DSException;

    //
    // Instances
    //

    /**
     * Gets the number of instances associated with a DSClass for
     * this DSSession.
     * To get the number of root objects, call <TT>getInstanceCount("")</TT>.
     *
     * @param className
     *
     * The name of the DSClass
     *
     * @return
     *  The number of instances
     *
     * @throws DSException
     *    Invalid name or errors obtaining file descriptors
     *
     * @see #containsDSClass(String)
     * @see #getDSClass(String)
     * @see #getInstanceCount(String)
     * @see #getInstanceCount(String, boolean)
     * @see #instances(String, DSSelectSet, String, java.lang.Object)
     */
    public int getInstanceCount(String className)
      throws DSException;

    /**
     * Gets the number of instances in a DSClass and, optionally, 
     * in any subclasses, for this DSSession.
     * To get the number of root objects, call 
     * <TT>getInstanceCount("", true/false)</TT>.
     *
     * @param className
     *
     * The class name
     *
     * @param includeSubtypes
     *
     * If <CODE>true</CODE> includes subtypes of this class
     *
     * @return
     *  The number of instances
     *
     * @throws DSException
     *    Invalid name or errors obtaining file descriptors
     *
     * @see #containsDSClass(String)
     * @see #getDSClass(String)
     * @see #getInstanceCount(String)
     * @see #getInstanceCount(String, boolean)
     */
    public int getInstanceCount(String className, boolean includeSubtypes)
      throws DSException;

    /**
     * Gets a list of the instances of a DSClass for this DSSession.
     * If you select all instances, this may be a very large list.
     * To get the root objects, call <TT>instances("", ...)</TT>.
     *
     * @param className
     *
     * The class name, such as document
     *
     * @param selectSet
     *
     * Which properties to be prefetched
     *
     * @return
     *  The list of instances
     *
     * @throws DSException
     *    Invalid name or other errors
     *
     * @see #containsDSClass(String)
     * @see #getDSClass(String)
     * @see #getInstanceCount(String)
     * @see #instances(String, DSSelectSet, String, java.lang.Object)
     */
    public DSObjectIterator instances(String className,
      DSSelectSet selectSet)
      throws DSException;

    /**
     * Gets up to the specified number of instances of the specified DSClass.
     * If you select all instances, this may be a very large list.
     * To get the root objects, call <TT>instances("", ...)</TT>.
     *
     * @param className
     *
     * The class name
     *
     * @param selectSet
     *
     * Which properties to be prefetched
     *
     * @param maxPrefetched
     *
     * Maximum number of instances to return
     *
     * @return
     *  The list of instances
     *
     * @throws DSException
     *    Invalid name or other errors
     *
     * @see #instances(String, DSSelectSet)
     * @see #containsDSClass(String)
     * @see #getDSClass(String)
     * @see #getInstanceCount(String)
     * @see #instances(String, DSSelectSet, String, java.lang.Object)
     */
    public DSObjectIterator instances(String className,
      DSSelectSet selectSet, int maxPrefetched)
      throws DSException;

    /**
     * Returns the instances of a DSClass which have specified values in a 
     * specified attribute for this DSSession.
     * If you select all instances, this may be a very large list.
     * To get the root objects, call <TT>instances("", ...)</TT>.
     *
     * @param className
     *
     * The class name
     *
     * @param selectSet
     *
     * Which properties to be prefetched
     *
     * @param attributeName
     *
     * The name of the attribute to check (can be one of the intrinsic 
     * properties)
     *
     * @param value
     *
     * The value of the attribute that is wanted, such a <tt>Integer(25)</tt>
     *
     * @return
     *  The list of instances
     *
     * @throws DSException
     *    Invalid names or various server errors
     *
     * @see #containsDSClass(String)
     * @see #getDSClass(String)
     * @see #getInstanceCount(String)
     * @see #instances(String, DSSelectSet, String, java.lang.Object)
     */
    public DSObjectIterator instances(String className,
      DSSelectSet selectSet, String attributeName, Object value)
      throws DSException;

    //
    // Owned Content (blobs)
    //

    /**
     * Gets the blob data associated with this DSSession.
     * 
     * This may be a very large list depending on the query.
     *
     * @param query
     *
     * Specifies how to limit the blob data that is returned
     *
     * @return
     *    The set of blob data
     *
     * @throws DSException
     *
     * @see #ownedContent(String, DSSelectSet)
     * @see #instances(String, DSSelectSet)
     */
    public DSOwnedContentIterator ownedContent(DSSelectSet query)
      throws DSException;

    /**
     * Gets the set of blob data for a specific class descriptor.
     * 
     * @param rclass
     *
     * The request class (Either "DSContentElement" or "DSPseudoDocument)"
     *
     * @param query
     *
     * What type of  data you want to obtain
     *
     *
     * @return
     *
     * The set of blob data
     *
     * @throws DSException
     * the "type" code is wrong or some other unexpected error occurred
     *
     * @see #ownedContent(DSSelectSet)
     * @see #instances(String, DSSelectSet)
     */
    public DSOwnedContentIterator ownedContent(String rclass,
      DSSelectSet query)
      throws DSException;

    // this represents the session manager on the server that
    // works with the workflow engine in the api.
    /**
     * Gets the workflow manager for this session.
     *
     * @return
     *
     * The specified workflow manager
     *
     * @throws DSException
     *    When you do not have privileges for this workflow 
     *    or it is used incorrectly
     *
     * @throws DSAdminPrivilegeException
     *    When you do not have sufficient privileges to access this method
     */
    public DSWorkflowManager getDSWorkflowManager()
      throws DSException;

    //
    // LinkSourceDescriptors
    //

    /**
     * Tests whether the specified name has a LinkSourceDescriptors.
     *
     * @param linkType
     *
     * The name of the LinkSourceDescriptors
     *
     * @return
     *  <CODE>true</CODE> if such a LinkSourceDescriptors exists
     *
     * @see #getLinkDesc(String)
     * @see #getLinkDescs()
     */
    public boolean containsLinkDesc(String linkType)
      throws DSException;

    /**
     * Gets the LinkSourceDescriptor that exists for the specified link type 
     * name.
     *
     * @param linkType
     *
     * The name of the LinkSourceDescriptor
     *
     * @return
     *  The LinkSourceDescriptor object
     *
     * @see #containsLinkDesc(String)
     * @see #getLinkDescs()
     */
    public DSLinkDesc getLinkDesc(String linkType)
      throws DSException;

    /**
     * Get the list of LinkSourceDescriptors that exist for the specified 
     * session.
     *
     * @return
     *    The list of LinkSourceDescriptors
     *
     * @see #containsLinkDesc(String)
     * @see #getLinkDesc(String)
     */
    public DSLinkDesc[] getLinkDescs()
      throws DSException;

    //
    // labels for link types and drop-down boxes
    //

    public String getLinkTypeLabel(String linkType, Locale locale)
      throws DSException;

    /**
     * Gets the label for one end of a link type in the given locale. sourceEnd chooses between the
     * source end and the destination end.
     */
    public String getLinkLabel(String linkType, boolean sourceEnd, Locale locale)
      throws DSException;

    /**
     * Gets the help text for one end of a link type, chosen by sourceEnd in the same way as
     * getLinkLabel.
     */
    public String getLinkHelp(String linkType, boolean sourceEnd, Locale locale)
      throws DSException;

    //
    // pseudo container links
    //
    public String[] getLabelLanguages() throws DSException;

    //
    // these methods do not check whether a link creates a loop,
    // since that is rare and expensive to check
    //

    /**
     * Get the list of names of the instances of LinkSourceDescriptors that 
     * contain containers in this session.
     *
     * @return
     *  Containers
     *
     * @see #getContainerSourceLinkTypes(String)
     * @see #getContainerSourceLinkTypes(DSHandle[])
     * @see #getContainerDestinationLinkTypes(String)
     */
    public String[] getContainerLinkTypes()
      throws DSException;

    /**
     * Get the list of LinkSourceDescriptors that contain containers,
     * given the class name.
     * 
     * @param className
     *
     * The name of the source class
     *
     * @return
     *  The list (possibly empty), never null
     *
     * @see #getContainerLinkTypes()
     * @see #getContainerSourceLinkTypes(DSHandle[])
     * @see #getContainerDestinationLinkTypes(String)
     */
    public String[] getContainerSourceLinkTypes(String className)
      throws DSException;

    /**
     * Get the list of LinkSourceDescriptors that containers, given a list of 
     * DSHandles.
     * 
     * @param containers
     *
     * The containers which serve as sources
     *
     * @return
     *  The list, possibly empty but never null
     *
     * @see #getContainerLinkTypes()
     * @see #getContainerSourceLinkTypes(String)
     * @see #getContainerDestinationLinkTypes(String)
     */
    public String[] getContainerSourceLinkTypes(DSHandle[] containers)
      throws DSException;

    /**
     * Get the list of LinkSourceDescriptors that contain containers, given a 
     * class name.
     *
     * @param className
     *
     * The name of an existing DocuShare class
     *
     * @return
     *  The list, possibly empty but never null
     *
     * @see #getContainerLinkTypes()
     * @see #getContainerSourceLinkTypes(String)
     * @see #getContainerSourceLinkTypes(DSHandle[])
     */
    public String[] getContainerDestinationLinkTypes(String className)
      throws DSException;

    /**
     * Get the list of LinkSourceDescriptors that contain containers.
     * 
     * @param containers
     *
     * An array of containers
     *
     * @return
     *  The list, possibly empty but never null
     *
     * @see #getContainerLinkTypes()
     * @see #getContainerSourceLinkTypes(String)
     * @see #getContainerDestinationLinkTypes(String)
     */
    public String[] getContainerDestinationLinkTypes(DSHandle[] containers)
      throws DSException;

    //
    // specific link types for a given DSClass
    //

    /**
     * Gets the list of legal source classes for the specified LinkSourceDescriptor.
     *
     * @param linkType
     *
     * The name for the LinkSourceDescriptor
     *
     * @return
     *  The list of LinkSourceDescriptors classes
     *
     * @throws DSClassNotFoundException
     *    Thrown if the specified class does not exist
     *
     * @see #getLegalDestinationClasses(String)
     */
    public String[] getLegalSourceClasses(String linkType)
      throws DSException;

    /**
     * Gets the list of legal LinkSourceDescriptors destination classes for the 
     * specified LinkSourceDescriptors.
     *
     * @param linkType
     *
     * The name of the link type
     *
     * @return
     *
     * The names of the classes for the LinkSourceDescriptors
     *
     * @see #getLegalSourceClasses(String)
     */
    public String[] getLegalDestinationClasses(String linkType)
      throws DSException;

    //
    // Root Objectures
    //
    /**
     * Tests whether the  specified DSObject is a root object.
     *
     * @return
     *  <CODE>true</CODE> if the DSObject is a root object
     *
     * @see #getRootObjectCount()
     * @see #rootObjects(DSSelectSet)
     */
    public boolean isRootObject(DSObject object)
      throws DSException;

    /**
     * Gets the number of root objects in this session.
     *
     * @return
     *  The number
     *
     * @throws DSException
     *
     * @see #instances(String, DSSelectSet, int)
     */
    public int getRootObjectCount()
      throws DSException;

    /**
     * Gets a list of the root objects.
     * 
     * @param selectSet
     * DSSelectSet Which properties to be prefetched
     *
     * This may be a very large list.
     *
     * @return
     * DSObjectIterator The list of objects
     *
     * @throws DSException
     *
     * @see #instances(String, DSSelectSet, String, java.lang.Object)
     * @see #getRootObjectCount()
     * @see #isRootObject(DSObject)
     */
    public DSObjectIterator rootObjects(DSSelectSet selectSet)
      throws DSException;

    //
    // Object Searching
    //

    /**
     * Tests whether the session contains the specified object.
     *
     * @param objHandle
     *
     * Handle identifying the object
     *
     * @return
     *  <CODE>true</CODE> if the object is part of the session
     *
     * @see #getObject(DSHandle)
     * @see #getResolvedObject(String, String[], DSSelectSet)
     */
    public boolean containsObject(DSHandle objHandle)
      throws DSException;

    /**
     * Given a handle, gets the associated object.
     *
     * @param objHandle
     *
     * The handle for the object we are returning
     *
     * @return
     *
     * The object for the specified handle
     *
     * @throws DSAuthorizationException
     *    Can be thrown by the server if you are not authorized to perform this 
     *    operation
     *
     * @throws DSException
     *    Invalid handle or server errors
     *
     * @see #getObject(DSHandle, DSSelectSet)
     * @see #getObjects(DSHandle[], DSSelectSet)
     * @see #getAclEntries(DSHandle[])
     * @see #makeEmptyObject(DSHandle)
     * @see #getResolvedObject(String, String[], DSSelectSet)
     * @see #containsObject(DSHandle)
     */
    public DSObject getObject(DSHandle objHandle)
      throws DSException, DSAuthorizationException;

    /**
     * Gets the set of required object with required properties specified by 
     * the query.
     *
     * @param objHandle
     *
     * The handle to the object that is to be returned
     *
     * @param query
     *
     * Specifies the properties and links to prefetch
     *
     * @return
     *    The object for this handle
     *
     * @throws DSException
     *
     * @see #getObjects(DSHandle[], DSSelectSet)
     * @see #getAclEntries(DSHandle[])
     * @see #makeEmptyObject(DSHandle)
     * @see #getResolvedObject(String, String[], DSSelectSet)
     * @see #containsObject(DSHandle)
     */
    public DSObject getObject(DSHandle objHandle, DSSelectSet query)
      throws DSException, DSAuthorizationException;

    /**
     * Gets a list of objects with the specified values for the specified 
     * properties.
     *
     * @param objects
     *
     * The list of handles for the objects
     *
     * @param selectSet
     *
     * The properties and links to prefetch
     *
     * @return
     *  The list
     *
     * @throws DSException
     *
     * @see #getObject(DSHandle)
     * @see #getObject(DSHandle, DSSelectSet)
     * @see #getAclEntries(DSHandle[])
     * @see #makeEmptyObject(DSHandle)
     * @see #getResolvedObject(String, String[], DSSelectSet)
     * @see #containsObject(DSHandle)
     * @see DSSelectSet
     */
    public DSObjectIterator getObjects(DSHandle[] objects,
      DSSelectSet selectSet)
      throws DSException;


    /**
     * Gets an AclIterator on the Acls for the specified list of handles.
     *
     * @param objHandle
     *
     * An array of handles to the objects to get the Acls for
     *
     * @return
     *  The AclIterator
     *
     * @throws DSException
     *
     * @see #getObject(DSHandle)
     * @see #getObject(DSHandle, DSSelectSet)
     * @see #getObjects(DSHandle[], DSSelectSet)
     * @see #makeEmptyObject(DSHandle)
     * @see #getResolvedObject(String, String[], DSSelectSet)
     * @see #containsObject(DSHandle)
     * @see DSSelectSet
     * @see java.security.acl
     */
    public DSAclIterator getAclEntries(DSHandle[] objHandle)
      throws DSException;

    /**
     * Creates a blank object from the specified handle.
     * This method does not go to the server but just creates a DSObject in 
     * memory.
     *
     * @param objHandle
     *
     * The handle to create an object for
     *
     * @return
     *
     * The object that corresponds to this handle
     *
     * @throws DSException
     *
     * @see #getObject(DSHandle)
     * @see #getObject(DSHandle, DSSelectSet)
     * @see #getAclEntries(DSHandle[])
     * @see #getResolvedObject(String, String[], DSSelectSet)
     * @see #containsObject(DSHandle)
     */
    public DSObject makeEmptyObject(DSHandle objHandle)
      throws DSException;

    /**
     * Creates a blank object from the specified handle and a map of cached 
     * properties.
     * This method does not go to the server but just creates a DSObject in 
     * memory.
     * WARNING:  only those properties necessary to create the object correctly
     * should be cached.  i.e. objectClass and status for DSObjects that are
     * bound to other objects; and objectClass and owner for instances of
     * DSObject and DSContainer.  Any other properties specified in the map of
     * cached properties may result in spurrious ObjectNotFoundExceptions.
     *
     * @param objHandle
     *        The handle to create an object for.
     * @param cachedProperties
     *        The properties of the object that should be cached
     *
     * @return
     *
     * The object that corresponds to this handle
     *
     * @throws DSException
     *
     * @see #getObject(DSHandle)
     * @see #getObject(DSHandle, DSSelectSet)
     * @see #getAclEntries(DSHandle[])
     * @see #getResolvedObject(String, String[], DSSelectSet)
     * @see #containsObject(DSHandle)
     */
    public DSObject makeEmptyObject(DSHandle objHandle, Map cachedProperties)
      throws DSException;

    //
    // Object Creation
    //

    /**
     * Creates an object in this session.
     * 
     * Since this is a destructive operation the desired final owner
     * needs to be supplied.
     *
     * @param properties
     *
     * The properties object which specifies the values to be set
     * in the new object
     *
     * @param className
     *
     * Must be <TT>DSObject</TT>
     *
     * @param parent
     *
     * The parent of the new object
     *
     * @param groupOwner
     *
     * The owner of this object if not the current user
     *
     * @param accessControlList
     *
     * ACL that will be used 
     * to initially set the ACL of the new object
     *
     * @return
     *
     * A handle for the new object
     *
     * @throws DSException
     *    Various errors
     *
     * @throws DSAuthorizationException
     *    When you lack sufficient authorization privileges to access this data
     *
     * @throws DSInvalidLicenseException
     * Invalid license
     *
     * @see com.cymelia.docushare.DSPropertyNames
     * @see com.cymelia.docushare.property.DSProperties
     * @see #createDocument(DSProperties, DSProperties, DSProperties, 
     * DSContentElement[], String, String, DSObject, DSLoginPrincipal, 
     * DSAclEntry[])
     * @see #changeObjectClass(DSHandle, DSProperties)
     * @see #deleteObject(DSHandle, DSSelectSet)
     * @see #expungeObject(DSHandle, DSSelectSet)
     * @see #restoreObject(DSHandle)
     */
    public DSHandle createObject(DSProperties properties,
      String className, DSObject parent,
      DSLoginPrincipal groupOwner,
      DSAclEntry[] accessControlList)
      throws DSException, DSAuthorizationException,
      DSInvalidLicenseException;

    /**
     * Creates a group object in this session.
     * 
     * Since this is a destructive operation the desired final owner
     * needs to be supplied.
     *
     * @param properties
     *
     * The properties objects which specifies the values to be set
     * in the new group object.
     *
     * @param groupOwner
     *
     * The owner of this object if not the current user.
     *
     * @return
     *
     * A handle for the new object.
     *
     * @throws DSException
     *    Various errors
     *
     * @throws DSAuthorizationException
     *    When you lack sufficient authorization privileges to access this data
     *
     * @throws DSInvalidLicenseException
     * Invalid license
     *
     * @see com.cymelia.docushare.DSPropertyNames
     * @see com.cymelia.docushare.property.DSProperties
     * @see #createObject(DSProperties, String, DSObject, DSLoginPrincipal, 
     * DSAclEntry[])
     * @see #createDocument(DSProperties, DSProperties, DSProperties, 
     * DSContentElement[], String, String, DSObject, DSLoginPrincipal, 
     * DSAclEntry[])
     * @see #changeObjectClass(DSHandle, DSProperties)
     * @see #deleteObject(DSHandle, DSSelectSet)
     * @see #expungeObject(DSHandle, DSSelectSet)
     * @see #restoreObject(DSHandle)
     */

    public DSHandle createGroup(DSProperties properties,
      DSLoginPrincipal groupOwner)
      throws DSException, DSAuthorizationException,
      DSInvalidLicenseException;

    /**
     * Creates a user object in this session.
     * 
     * Since this is a destructive operation the desired final owner
     * needs to be supplied.
     *
     * @param properties
     *
     * The properties objects which specifies the values to be set
     * in the new user object.
     *
     * @param login
     *
     * The user's login name
     *
     * @param password
     *
     * The user's password
     *
     * @param domain
     *
     * The login domain
     *
     * @return
     *
     * A handle for the new user object.
     *
     * @throws DSException
     *    Various  errors
     *
     * @throws DSAuthorizationException
     *    When you lack sufficient authorization privileges to access this data
     *
     * @throws DSAuthenticationException
     * Authentication problems
     *
     * @throws DSInvalidLicenseException
     * Invalid license
     *
     * @see com.cymelia.docushare.DSPropertyNames
     * @see com.cymelia.docushare.property.DSProperties
     * @see #createObject(DSProperties, String, DSObject, DSLoginPrincipal, 
     * DSAclEntry[])
     * @see #createDocument(DSProperties, DSProperties, DSProperties, 
     * DSContentElement[], String, String, DSObject, DSLoginPrincipal, 
     * DSAclEntry[])
     * @see #changeObjectClass(DSHandle, DSProperties)
     * @see #deleteObject(DSHandle, DSSelectSet)
     * @see #expungeObject(DSHandle, DSSelectSet)
     * @see #restoreObject(DSHandle)
     */

    public DSHandle createUser(DSProperties properties,
      String login, String password, String domain)
      throws DSException, DSAuthenticationException,
      DSAuthorizationException, DSInvalidLicenseException;

    /**
     * Creates a document object in this session.
     *
     * Since this is a destructive operation the desired final owner 
     * needs to be supplied.
     *
     * @param properties
     *
     * The properties objects that specify
     * the values to be set in the new document object
     *
     * @param contentProperties
     * @param extraProperties
     * @param elements The content of this document
     *
     * @param objectClass The document subclass to instantiate
     *
     * @param languageCode the natural language code associated with the content
     *    This can be <code>null</code> in which case the default language
     * will be assumed.
     *
     * @param parent An optional parent in which to place this object
     *    on creation
     *
     * @param groupOwner The group that should own this object; it
     *    should be determined from the client user interface and the set of
     *    groups to which the user belongs
     *
     * @param acl The AccessControlEntries 
     * that give access to this object
     *
     * @return
     *  A handle for the new document object
     *
     * @see com.cymelia.docushare.DSPropertyNames
     * @see com.cymelia.docushare.property.DSProperties
     * @see #createObject(DSProperties, String, DSObject, DSLoginPrincipal, 
     * DSAclEntry[])
     * @see #changeObjectClass(DSHandle, DSProperties)
     * @see #deleteObject(DSHandle, DSSelectSet)
     * @see #expungeObject(DSHandle, DSSelectSet)
     * @see #restoreObject(DSHandle)
     */
    public DSHandle createDocument(
      DSProperties properties,
      DSProperties contentProperties,
      DSProperties extraProperties,
      DSContentElement[] elements,
      String objectClass,
      String languageCode,
      DSObject parent,
      DSLoginPrincipal groupOwner,
      DSAclEntry[] acl
      )
      throws DSException, DSAuthorizationException,
      DSInvalidLicenseException;

    //
    // Change Object Class
    //

    /**
     * Changes the DSClass of an object.
     *
     * Since this is a destructive operation the desired final owner 
     * needs to be supplied.
     *
     * @param handle
     *
     * The handle of the object to be modified
     *
     * @param properties
     *
     * The properties objects specifying
     * changes to make including the class name
     *
     * @return
     *  A handle for the new object
     *
     * @see #deleteObject(DSHandle, DSSelectSet)
     * @see #expungeObject(DSHandle, DSSelectSet)
     * @see #restoreObject(DSHandle)
     * @see #createDocument(DSProperties, DSProperties, DSProperties, 
     * DSContentElement[], String, String, DSObject, DSLoginPrincipal, 
     * DSAclEntry[])
     */
    public DSHandle changeObjectClass(DSHandle handle,
      DSProperties properties)
      throws DSException, DSAuthorizationException;

    //
    // Object Deletion, Expungement, Restoration
    //

    /**
     * Gets the number of objects 
     * that will get deleted when an object is deleted in a cascading manner.
     * These include subcontainees and links to links, which might be preset 
     * for deletion more than once.
     *
     * @param handle
     *
     * The object to check
     *
     * <BR>
     * <B>WARNING: includes objects which the current user may not be allowed
     * to delete.</B>
     *
     * @return
     *  An array of counts
     *
     * @see #deleteObject(DSHandle, DSSelectSet, boolean)
     * @see #getDeletableContainees(DSHandle, DSSelectSet)
     * @see #deleteObject(DSHandle, DSSelectSet)
     * @see #expungeObject(DSHandle, DSSelectSet)
     * @see #restoreObject(DSHandle)
     */
    public int[] getDeletableContaineesCount(
      DSHandle handle
      )
      throws DSException, DSAuthorizationException;

    /**
     * Gets the set of objects that will get deleted 
     * when an object is deleted in a cascading manner.
     * 
     * These include subcontainees and links to links, which might be preset 
     * for deletion more than once.
     *
     * @param handle
     *
     * The specified handle
     *
     * @param selectSet
     *
     * The set of required object with
     * required properties specified by the query.
     *
     * <P>
     * 
     * <B>WARNING: includes objects which the current user may not be allowed
     * to delete.</B>
     *
     * @return
     *  The list
     *
     * @see #deleteObject(DSHandle, DSSelectSet, boolean)
     * @see #getDeletableContaineesCount(DSHandle)
     * @see #deleteObject(DSHandle, DSSelectSet)
     * @see #expungeObject(DSHandle, DSSelectSet)
     * @see #restoreObject(DSHandle)
     */
    public DSObjectIterator getDeletableContainees(
        DSHandle handle, DSSelectSet selectSet )
        throws DSException, DSAuthorizationException;


    /**
     * Deletes the specified object.
     * Only those objects for which the user has deletePermission will be deleted.
     *
     * @param handle The object to delete
     * @param selectSet
     *
     * The set of required object with
     * required properties specified by the query.
     *
     * <P>
     * 
     * @return DSDeleteReport
     * A report of the deletion
     *
     * @see #deleteObject(DSHandle, DSSelectSet, boolean)
     * @see #getDeletableContaineesCount(DSHandle)
     * @see #getDeletableContainees(DSHandle, DSSelectSet)
     * @see #expungeObject(DSHandle, DSSelectSet)
     * @see #restoreObject(DSHandle)
     *
     */
    public DSDeleteReport deleteObject( DSHandle handle, DSSelectSet selectSet )
      throws DSException, DSAuthorizationException;

    /**
     * Deletes the specified object, optionally including the container itself.
     *
     * @param handle
     *
     * The handle of the object to delete
     *
     */
    public DSDeleteReport deleteObject(DSHandle handle, DSSelectSet selectSet, boolean shouldContainerBeIncluded)
      throws DSException, DSAuthorizationException;

    /**
     * Deletes several objects in one call and returns one combined report. The deleteFromTrash
     * flag is passed alongside the handles.
     */
    public DSDeleteReport deleteObjects(DSHandle[] handles, DSSelectSet selectSet, boolean deleteFromTrash)
      throws DSException, DSAuthorizationException;

    /**
     * Permanently removes from the DocuShare server all links to and from the 
     * specified object.
     *
     * <P>
     * If this object has not been previously deleted it is moved to the trash 
     * before being expunged.
     * The deletion procedure ignores lifecycle controls.
     *
     * <P>
     * This should be used only for temporary or scratch objects.
     *
     * @param handle
     *
     * The object to expunge
     *
     * <br>
     * NOTE: this operation potentially  may dangle large numbers of
     * links and make semantic sense only for <TT>DSContainer</TT> objects.
     *
     * <P>
     * <B>WARNING: includes objects which the current user may not be allowed
     * to expunge.</B>
     *
     * @see #deleteObject(DSHandle, DSSelectSet, boolean)
     * @see #getDeletableContaineesCount(DSHandle)
     * @see #getDeletableContainees(DSHandle, DSSelectSet)
     * @see #expungeObject(DSHandle, DSSelectSet, boolean)
     * @see #restoreObject(DSHandle)
     */
    public DSExpungeReport expungeObject(
        DSHandle handle, DSSelectSet selectSet
        )
      throws DSException, DSAuthorizationException;

    /**
     * Expunges an object, with the container-inclusion flag working as it does in the
     * three-argument deleteObject.
     */
    public DSExpungeReport expungeObject(
        DSHandle handle, DSSelectSet selectSet,
        boolean shouldContainerBeIncluded
        )
      throws DSException, DSAuthorizationException;

    /**
     * The multi-handle form of expungeObject, taking the same deleteFromTrash flag as
     * deleteObjects.
     */
    public DSExpungeReport expungeObjects(
        DSHandle[] handles, DSSelectSet selectSet,
        boolean deleteFromTrash
        )
      throws DSException, DSAuthorizationException;

    /**
     * Restores the object with the specified handle.
     *
     * <br>
     * NOTE: restore (<i>i.e.</i> undelete) brings 
     * the specified objects back into the system.
     * If some of the objects are containers, it is not guaranteed that their 
     * containees will also be restored due to possible access control 
     * restrictions beyond the scope of the current user.
     *
     * @param handle
     *
     * The object to be restored
     *
     * @return int
     * A status code
     *
     * @see #deleteObject(DSHandle, DSSelectSet, boolean)
     * @see #getDeletableContaineesCount(DSHandle)
     * @see #getDeletableContainees(DSHandle, DSSelectSet)
     */
    public int restoreObject( DSHandle handle )
      throws DSException, DSAuthorizationException;

    /**
     * Restores the objects with the specified handle.
     *
     * <BR>
     * NOTE: restore (<i>i.e.</i> undelete) brings 
     * the specified objects back into the system.
     * If some of the objects are containers, it is not guaranteed that their 
     * containees will also be restored due to possible access control 
     * restrictions beyond the scope of the current user.
     *
     * @param handles
     *
     * List of objects to be restored
     *
     * @return int
     * A status code
     *
     * @see #deleteObject(DSHandle, DSSelectSet, boolean)
     * @see #getDeletableContaineesCount(DSHandle)
     * @see #getDeletableContainees(DSHandle, DSSelectSet)
     */
    public int restoreObjects( DSHandle[] handles )
      throws DSException, DSAuthorizationException;

    //
    // deleted objects
    //

    /**
     * Tests whether an object is deleted.
     *
     * @param handle
     *
     * The specified handle
     *
     * @return
     *  <CODE>true</CODE> if the object is deleted
     *
     * @see #getDeletedObjectCount()
     * @see #getDeletedObject(DSHandle, DSSelectSet)
     * @see #getDeletedObjects(DSSelectSet)
     */
    public boolean isDeletedObject( DSHandle handle )
      throws DSException, DSAuthorizationException;

    /**
     * Gets the number of deleted objects in this DSSession.
     * 
     * These objects are not viewable within the context of the current user.
     *
     * @return
     *  The number of deleted objects
     *
     * @see #isDeletedObject(DSHandle)
     * @see #getDeletedObject(DSHandle, DSSelectSet)
     * @see #getDeletedObjects(DSSelectSet)
     */
    public int getDeletedObjectCount()
      throws DSException;

    /**
     * Gets the specified deleted object.
     *
     * @param handle
     *
     * Handle of the object to be returned
     *
     * @param selectSet
     *
     * The set of required object with
     * required properties specified by the query.
     *
     * @return
     *    The deleted object
     *
     * @see #isDeletedObject(DSHandle)
     * @see #getDeletedObjectCount()
     * @see #getDeletedObjects(DSSelectSet)
     */
    public DSDeletedObjectInfo getDeletedObject(
        DSHandle handle, DSSelectSet selectSet )
        throws DSException, DSAuthorizationException;

    /**
     * Gets the list of the required deleted objects.
     * 
     * This may be a very large list.
     *
     * @param selectSet The set of required object with
     *    required properties specified by the query
     *
     * @return The list
     *
     * @see #isDeletedObject(DSHandle)
     * @see #getDeletedObjectCount()
     * @see #getDeletedObject(DSHandle, DSSelectSet)
     */
    public DSDeletedObjectInfoIterator getDeletedObjects( DSSelectSet selectSet )
      throws DSException, DSAuthorizationException;

    //
    // link traversal
    //

    /**
     * Get the list of destination objects which are linked
     * to the specified object of each of the specified link types.
     *
     * @param handle       DSHandle for a single handle to an object,
     *                     for which we need a list of destinations.
     * @param linkType     String array that specified name of LinkDescriptor, which
     *                     the caller is interested in.
     *                     Caller may pass an empty array or a null value,
     *                     which indicates that there is no interest for
     *                     specific link descriptors and thus includes
     *                     all possible link descriptors.
     * @param selectionSet DSSelectSet contains a query which may limit the 
     * deleted destinations to be returned.
     *
     * @return DSDeletedObjectInfoIterator which represents a list of deleted
     *         objects information that represents the list of destinations.
     */
    public DSDeletedObjectInfoIterator getDestinationsDeleted(
      DSHandle handle, String[] linkType, DSSelectSet selectionSet
      )
      throws DSException, DSAuthorizationException;

    /**
     * For each handle in the given array of handles, get the count of deleted
     * destinations for the given link types.  The returned DSCountIterator
     * contains a count for each requested handle.
     *
     */
    public DSCountIterator getDestinationCountsDeleted(DSHandle[] handle,
        String[] linkType)
        throws DSException;

    /**
     * For the given handle, for the specified link type(s), get the list
     * of sources, which are linked to it.
     *
     * @param handle DSHandle for a single document-type object, for which 
     * we need a list of sources.
     * @param linkType String array that specified name of LinkDescriptor(s) to limit sources
     *                 to only sources linked to handle with one of the
     *                 given link descriptor(s).
     *                 Caller may pass an empty array or a null value to remove
     *                 the link descriptor restriction i.e., to include all
     *                 possible link descriptors.
     * @param selectionSet DSSelectSet contains a query which may limit the 
     * deleted sources to be returned
     * @return DSDeletedObjectInfoIterator which represents a list of Deleted
     *         objects information that represents the list of sources.
     */
    public DSDeletedObjectInfoIterator getSourcesDeleted(
            DSHandle handle, String[] linkType, DSSelectSet selectionSet)
        throws DSException, DSAuthorizationException;

    //
    // link iteration methods
    //

    public DSLinkDeletedIterator getDestinationsLinkPairsDeleted(
                            DSHandle[] props,
                            String[] sourceLinks,
                            int cascadeLimit,
                            boolean crossDatastoreLinks,
                            String[] otherLinksToInclude,
                            DSSelectSet pagingQuery
                        )
                        throws DSException, DSAuthorizationException;

    /**
     * Gets the source link pairs for deleted links of the given handles. The two boolean arguments
     * choose whether to cascade and whether to include version sources. pagingQuery limits the
     * pairs returned.
     */
    public DSLinkDeletedIterator getSourcesLinkPairsDeleted(
                            DSHandle[] props,
                            String[] linksToInclude,
                            boolean cascadeLinks,
                            boolean includeVersionSources,
                            String[] srcLinksToInclude,
                            DSSelectSet pagingQuery
                        )
                       throws DSException, DSAuthorizationException;

    /**
     * Gets the destination link pairs for the given handles. cascadeLimit is an int here, while
     * the sources forms take boolean flags instead.
     */
    public DSLinkIterator getDestinationsLinkPairs( DSHandle[] handles,
        String[] destinationLinks,
        int cascadeLimit,
        String[] otherLinksToInclude,
        DSSelectSet request
        )
      throws DSException, DSAuthorizationException;

    /**
     * For each handle in the given array of handles, get the list
     * of sources, which are linked to it.
     * The returned DSLinkIterator contains an list for each requested handle.
     * A list is returned for all handles in handles.  If the handle
     * does not point to an existing document, it is ignored i.e., it is not in the
     * list.

     * There are two additional possible restrictions.  The first is
     * recursive ACL checking, controlled by recurseAcls.
     * The second restriction is the link type restriction.  If srcLinkTypes
     * is non-null, the collection is returned only if it has one of the given
     * link types as its link descriptor.
     *
     *
     */
    public DSLinkIterator getSourcesLinkPairs(DSHandle[] handles,
        String[] srcLinkTypes,  boolean recurseAcls, String[] linkTypes,
        DSSelectSet request)
        throws DSException, DSAuthorizationException;

    /**
     * For each handle in the given array of handles, get the count of destinations
     * for the given link types.  The returned DSCountIterator contains an map
     * for each requested handle.  The keys in the map are the handles, the values
     * are Longs representing the count of destinations for the
     * colleciton.  A count is returned for all handles in handles.  If the handle
     * does not point to an existing collection, it is ignored i.e., it is not in the
     * map.  If a handle does point to an existing collection but that collection
     * does not have linkType as one of its link descriptors, the value is 0.
     * The implementation of this method does explicit security checking.  Note
     * that this count does not include deleted destinations.
     *
     * @param handles String linkTypes
     * @return DSCountIterator
     * @throws DSException
     */

    public DSCountIterator getDestinationCounts(DSHandle[] handles,
        String[] linkType)
        throws DSException;

    //
    // Searching for objects via document-to-document links
    //

    public DSObjectIterator linkSourceInstances(String className,
      DSSelectSet query)
      throws DSException;

    /**
     * The destination-side counterpart of linkSourceInstances, filtered by the same kind of query.
     */
    public DSObjectIterator linkDestinationInstances(String className,
      DSSelectSet query)
      throws DSException;

    //
    // Searching for objects using the indexing service
    //

    public DSQuery parseQueryXML(String query)
      throws DSException, DSInvalidLicenseException;

    /**
     * Runs a search through the indexing service. The query can be built with parseQueryXML.
     */
    public DSSearchResultSet search(DSQuery request)
      throws DSException, DSInvalidLicenseException;

    /**
     * Repeats a search, passing the earlier result set back in as oldid.
     */
    public DSSearchResultSet search(DSQuery request, DSSearchResultSet oldid)
      throws DSException, DSInvalidLicenseException;


    /**
     * Runs a search and returns an iterator rather than a result set. It takes a minimum relevance
     * and a sort code.
     */
    public DSResultIterator search(DSQuery request, int minRelevance,
      int sortBy)
      throws DSException, DSInvalidLicenseException;


    // searching the archives
    //
    public DSResultIterator searchArchive(DSQuery request, int startFrom, int count)
      throws DSException, DSInvalidLicenseException;


    //
    // events
    //
    //
    /**
     * Registers an event listener to either global DocuShare event 
     * notifications or a specific object's event notifications.
     *
     * <P>
     * When an event occurs on an object matching the selection criteria, the 
     * server will send an instance of DSEvent to the client via the listener 
     * object.
     *
     * <P>
     * If need be, the server will create a thread and connect it to the client 
     * via a TCP socket connection.
     *
     * <P>
     * If either administrative or specific object events are to be captured, 
     * they must not be destined
     * to be specific LifeCycle element-related, property-related, 
     * ACL-related, or version-related
     * since any of these may change the data-access sematics of the current 
     * user.
     *
     * <P>
     *
     * NOTE : the object of this call must be of a class that follows 
     * Java Bean design patterns.
     *
     * @param listener
     *
     * the object receiving notifications
     *
     * @param eventMask
     *
     * the type of events to listen for
     *
     * @exception DSException
     *
     * general exception for something not work right
     *
     * @see #removeEventListener(com.cymelia.docushare.event.DSListener)
     * @see #getEventListeners()
     */
    public void addEventListener(DSListener listener, int eventMask)
      throws DSException, DSAdminPrivilegeException, DSInvalidLicenseException ;

    /**
     * Removes an event listener from global DocuShare event notifications.
     * This also works for listeners which have been previously registered for
     * specific object event notifications.
     *
     * @param listener
     *
     * the object receiving notifications
     *
     * @exception DSException
     *
     * general exception detected
     *
     * @see #addEventListener(com.cymelia.docushare.event.DSListener, int)
     * @see #getEventListeners()
     */
    public void removeEventListener(DSListener listener)
      throws DSException, DSAdminPrivilegeException, DSInvalidLicenseException ;

    /**
     * Provides a list of all registered listeners.  This includes listeners 
     * registered for either global or specific object event notifications.
     *
     * @return
     *
     * the list of listeners
     *
     * @exception DSException
     * general exception
     *
     * @see #addEventListener(com.cymelia.docushare.event.DSListener, int)
     * @see #removeEventListener(com.cymelia.docushare.event.DSListener)
     */
    public DSListener[] getEventListeners()
      throws DSException, DSAdminPrivilegeException, DSInvalidLicenseException ;

    /**
     * Gets an object by path. objNames is passed alongside targetObjectPath, and query chooses
     * which properties to prefetch.
     */
    public DSObject getResolvedObject(String targetObjectPath,
      String[] objNames, DSSelectSet query)
      throws DSException;

    //
    // User
    //

    public DSHandle lookupUser(String login, String domain)
      throws DSException;


    //
    // Content Types
    //


    /**
     * Gets the MIME type of the content specified by the contentElement.
     * If the mimetype is not found, <CODE>null</CODE> is returned.
     *
     * @param contentElement
     *
     * The content element
     *
     * @return The MIME type of the content, or <CODE>null</CODE>
     * if it is not supported by this session
     *
     * @throws DSException generally, something bad happpened in our communication with the server
     *
     */
    public String mimeType(DSContentElement contentElement)
      throws DSException;

    /**
     * A version of {@link #mimeType(DSContentElement)} that takes another parameter.
     * @param contentElement A content element.
     * @param searchEntireDatabase If <code>true</code>, then search the whole mime database
     * (the same value that is passed to {@link #mimeType(DSContentElement)}).
     * If <code>false</code>, then search more quickly by looking only for a match in the servers
     * internal cache.  This can be thought of as cheap look vs. a detailed inspection.  Cheap
     * lookups will either return what they find, <em>OR</em> return false.  Deeper inspection
     * on the other hand will always return a value (the "true answer"), but may take a long
     * time (comparable to the size of the mime.types database)
     * @throws DSException generally, communication with the server did not work.
     *
     */
    public String mimeType(DSContentElement contentElement, boolean searchEntireDatabase)
      throws DSException;


    /**
     * Each of these string constants has a value equal to its own name. Renaming a constant does
     * not change the string it carries, so the value must stay as it is.
     */
    final public static String accountAuthority = "accountAuthority";
    final public static String groupAuthority     = "groupAuthority";
    final public static String buildNumberLinux   = "buildNumberLinux";
    final public static String buildNumberSolaris = "buildNumberSolaris";
    final public static String buildNumberWin32   = "buildNumberWin32";
    final public static String ds22Cookies        = "ds22Cookies";
    final public static String trashExpiration    = "trashExpiration";
    final public static String enableUndelete     = "enableUndelete";
    final public static String dsFileOwnerGroup   = "dsFileOwnerGroup";
    final public static String dsFileOwnerUser    = "dsFileOwnerUser";
    final public static String patchesInstalled   = "patchesInstalled";
    final public static String adminEmail         = "adminEmail";
    final public static String siteAccess         = "siteAccess";
    final public static String siteName           = "siteName";
    final public static String enableSubscriptions = "enableSubscriptions";
    final public static String mimeTypes          = "mimeTypes";
    final public static String propsThreshold     = "propsThreshold";
    final public static String edition            = "edition";
    final public static String version            = "version";
    final public static String defaultLocale      = "defaultLocale";
    /**
     * These two keep upper-case names, unlike the camel-case names above. Their values match their
     * names exactly, upper case included.
     */
    final public static String SMTP_HOST          = "SMTP_HOST";
    final public static String SMTP_PORT          = "SMTP_PORT";

    // these are the enablement codes
    public static final long FIRST_ENABLEMENT_CODE = 65;
    /**
     * Feature codes for isEnabled and getEnabledLimit start at FIRST_ENABLEMENT_CODE (65) and run
     * one apart up to 68. FULL_TEXT_SEARCH is defined through the base rather than as a literal,
     * so it always equals the first code.
     */
    public static final long FULL_TEXT_SEARCH = FIRST_ENABLEMENT_CODE;
    /**
     * VERSIONING, WEB_FOLDERS and DISK_QUOTA_LIMIT are written as literals, so moving
     * FIRST_ENABLEMENT_CODE would not move them. They would no longer follow the first code.
     */
    public static final long VERSIONING = 66;
    public static final long WEB_FOLDERS = 67;
    public static final long DISK_QUOTA_LIMIT = 68;

    /**
     * Access operation codes used by the access data methods.
     */
    public static final int accessOpGet = 0;
    /**
     * The access operation codes are those of the '__OpLabels' strings of the database; the
     * access list changes have their own codes in accessOpChangeACL.
     */
    public static final int accessOpPropChange = 1;
    public static final int accessOpViewCollection = 2;
    public static final int accessOpChangeOwner = 3;
    /**
     * The operations recorded for access list changes: modify, replace, link change, owner
     * change, user merge, record declared and record undeclared.
     */
    public static final int[] accessOpChangeACL = {14, 15, 16, 17, 18, 19, 20};
    public static final int accessOpUserLogin = 5;
    public static final int accessOpObjectDeleted = 6;
    public static final int accessOpObjectExpunged = 7;
    public static final int accessOpLock = 8;
    public static final int accessOpAddVersion = 9;

    /**
     * Gets the access records that match the given handles, access rights and operation codes.
     * Each filter is passed as an array, and operation codes come from the accessOp constants
     * above.
     */
    public DSAccessIterator getAccessData(DSHandle[] handle, DSHandle[] accessRight, int[] accessOp)
      throws DSException;
    /**
     * Counts the records that getAccessData would return for the same three filter arrays.
     */
    public int getAccessCount(DSHandle[] handle, DSHandle[] accessRight, int[] accessOp)
      throws DSException;
    /**
     * Same as getAccessData, but limited to the period from fromDate to toDate.
     */
    public DSAccessIterator getAccessDataWithin(DSHandle[] handle, DSHandle[] accessRight, int[] accessOp,
      Date fromDate, Date toDate)
      throws DSException;
    /**
     * Same as the date-bounded form, with an added minCount argument.
     */
    public DSAccessIterator getAccessDataWithin(DSHandle[] handle, DSHandle[] accessRight, int[] accessOp,
      Date fromDate, Date toDate, int minCount)
      throws DSException;
    /**
     * Counts the records that getAccessDataWithin would return for the same filters and dates.
     */
    public int getAccessCountWithin(DSHandle[] handle, DSHandle[] accessRight, int[] accessOp,
      Date fromDate, Date toDate)
      throws DSException;
    /**
     * Sorts the given handles by their access data for the given access
     * operation.
     */
    public DSHandle[] sortByAccess(DSHandle[] handles, int accessOp)
      throws DSException;

    //
    // Login principal, administration and federation
    //

    /**
     * Gets the handle of the principal logged in to this session, without fetching the object.
     */
    public DSHandle getLoginPrincipalHandle() throws DSException;

    /**
     * Gets the handle of a system principal in the session's domain. The code is 1 (guest user),
     * 2 (admin user), 1001 (site administrators), 1002 (all users), 1003 (registered users),
     * 1004 (account administrators), 1005 (content administrators), 1006 (minimum users) or
     * 1007 (all users except read-only users).
     */
    public DSHandle getDomainPrincipal(int principalCode) throws DSException;

    /**
     * Tells whether the login principal belongs to one of the administrator groups that the
     * mask selects (1 site, 2 content, 4 account administrators, further bits as the server
     * defines them).
     */
    public boolean isAdmin(int adminMask) throws DSException;

    /**
     * Tells whether the login principal was told to change the password at this login.
     */
    public boolean mustChangePassword() throws DSException;

    /**
     * Tells whether this server is a member of a federation.
     */
    public boolean isFederated() throws DSException;

    /**
     * Gets the multi-server session that reaches the federation members through this session.
     */
    public DSMSession getMSession() throws DSException;

    /**
     * Sets how long the server waits for its services at startup before calls of this session
     * give up.
     */
    public void setStartupTimeoutMS(long milliseconds) throws DSException;

    //
    // Spaces
    //

    /**
     * Gets the name of the space this session works in, or null.
     */
    public String getSpace();

    /**
     * Sets the space this session works in; null leaves the session without a space.
     */
    public void setSpace(String spaceName) throws DSException;

    /**
     * Gets the handle of the space with the given name, or null if it doesn't exist.
     */
    public DSHandle lookupSpace(String spaceName) throws DSException;

    /**
     * Gets the title of the session's space, or null.
     */
    public String getSpaceTitle() throws DSException;

    /**
     * Gets the title of the named space, or null.
     */
    public String getSpaceTitle(String spaceName) throws DSException;

    /**
     * Moves the objects into another space and links them below the destination.
     */
    public void changeSpace(DSHandle[] targets, String spaceName, DSHandle destination, String linkType)
      throws DSException, DSAuthorizationException;

    //
    // Classes
    //

    /**
     * Gets the classes enabled for the login principal's user level with the given permission
     * (1 read, 2 create, 3 both).
     */
    public DSClass[] getDSClasses(int permission) throws DSException;

    /**
     * Gets the classes enabled for the given user level with the given permission.
     */
    public DSClass[] getDSClasses(int permission, String userLevel) throws DSException;

    /**
     * Gets the classes; with enabledOnly, only those enabled for the login principal.
     */
    public DSClass[] getDSClasses(boolean enabledOnly) throws DSException;

    /**
     * Gets every class of the server, whatever the space or user level.
     */
    public DSClass[] getDSClassesAll() throws DSException;

    /**
     * Tells whether the class (or the class of the handle "Class-n") is the given class or
     * was cloned from it.
     */
    public boolean isTypeOf(String className, String typeName) throws DSException;

    public boolean isTypeOf(String className, DSClass type) throws DSException;

    /**
     * Counts the instances of the class whose property holds one of the values; a null
     * property counts all instances.
     */
    public int getInstanceCount(String className, String propName, Object[] values) throws DSException;

    /**
     * Gets the number of objects of each class in the session's domain.
     */
    public DSClassCount[] getDomainClassCounts() throws DSException;

    /**
     * Gets the number of objects of each class, deleted ones included.
     */
    public DSClassCount[] getInstanceCountsALL() throws DSException;

    /**
     * Gets the instances of the class in the given space for which the login principal has
     * the permissions.
     */
    public DSObjectIterator instances(String className, String spaceName, DSSelectSet selectSet, int permissions)
      throws DSException;

    /**
     * Gets the instances of the class in handle order, in the given space or, for null, in
     * every space.
     */
    public DSObjectIterator instancesOrdered(String className, DSSelectSet selectSet, String spaceName)
      throws DSException;

    //
    // Links and containers
    //

    /**
     * Gets the container link types enabled for the given permission.
     */
    public String[] getContainerLinkTypes(int permission) throws DSException;

    /**
     * Gets the container link types together with the internal (non-exported) link types.
     */
    public String[] getContainerAndInternalLinkTypes() throws DSException;

    /**
     * Gets the container link type that links a child of the class below a parent of the class.
     */
    public String getContainerLinkType(String parentClassName, String childClassName) throws DSException;

    public String getContainerLinkType(DSHandle parent, DSHandle child) throws DSException;

    public String[] getContainerSourceLinkTypes(String className, int permission) throws DSException;

    public String[] getContainerDestinationLinkTypes(String className, boolean enabledOnly) throws DSException;

    public String[] getLegalDestinationClasses(String linkType, int permission) throws DSException;

    public String[] getLegalDestinationClasses(String linkType, boolean enabledOnly) throws DSException;

    /**
     * Gets the classes that may contain objects through the container link type.
     */
    public String[] getLegalContainerSourceClasses(String linkType, int permission) throws DSException;

    /**
     * Gets those of the candidates that are reached from the start object along the link
     * types, down to the depth (0 without limit).
     */
    public List<DSHandle> isDestinationFrom(Set<DSHandle> candidates, String[] linkTypes, int depth, DSHandle start)
      throws DSException;

    /**
     * Replaces sources of the target over the link type: removes the first, adds the second.
     */
    public void replaceSources(DSHandle target, DSHandle[] removeSources, DSHandle[] addSources, String linkType)
      throws DSException, DSAuthorizationException;

    /**
     * Walks the destination tree below the roots in chunks, for the event being processed.
     */
    public DSCachedTreeIterator getDestinationTreeCached(DSHandle[] roots, String[] linkTypes, DSEventObj event)
      throws DSException;

    //
    // Objects
    //

    public DSObject getObject(DSHandle handle, DSCompoundSelectSet selectSet) throws DSException;

    public DSObjectIterator getObjects(DSHandle[] handles, DSCompoundSelectSet selectSet) throws DSException;

    /**
     * Gets the personal collection of the login principal, or null.
     */
    public DSCollection getAssociatedCollection(DSSelectSet selectSet) throws DSException;

    /**
     * Gets the favorites of the login principal.
     */
    public DSObjectIterator getFavorites(DSSelectSet selectSet) throws DSException;

    /**
     * Tells whether the document keeps its content without version objects.
     */
    public boolean isSimpleDoc(DSHandle document) throws DSException;

    /**
     * Whether the handle stands for the version or rendition of a simple document, which has
     * no object of its own until the document is versionified.
     */
    public boolean isSimpleDocPlaceholder(DSHandle handle) throws DSException;

    public int getRootObjectCount(String spaceName) throws DSException;

    public DSObjectIterator rootObjects(String spaceName, DSSelectSet selectSet) throws DSException;

    public DSCompoundCreateList makeCompoundCreateList() throws DSException;

    public DSCompoundCreateList makeCompoundCreateList(boolean doingRecreate) throws DSException;

    /**
     * Creates every object of the list in one call.
     */
    public DSCompoundCreateReport compoundCreateObject(DSCompoundCreateList createList)
      throws DSException, DSAuthorizationException;

    /**
     * Creates a space with the objects of the list as its first content.
     */
    public DSCompoundCreateReport createSpace(String spaceName, DSCompoundCreateList createList)
      throws DSException, DSAuthorizationException;

    //
    // Trash and background jobs
    //

    public DSDeletedObjectInfoIterator getDeletedObjectsDeleteList(DSSelectSet selectSet, String[] classNames)
      throws DSException;

    public DSDeletedObjectInfoIterator getDeletedObjectsDeleteList(DSSelectSet selectSet, String[] classNames,
      String spaceName, int limit)
      throws DSException;

    public DSBackgroundJobID deleteObjectsBackground(DSHandle[] handles, boolean includeChildren, String description)
      throws DSException;

    public DSBackgroundJobID expungeObjectsBackground(DSHandle[] handles, boolean includeChildren, String description)
      throws DSException;

    public DSBackgroundJobID restoreObjectsBackground(DSHandle[] handles, String description)
      throws DSException;

    public DSBackgroundJobID deleteUserAndObjectsBackground(DSHandle user, String description)
      throws DSException;

    public DSBackgroundJobID deleteUserAndReassignObjectsBackground(DSHandle user, DSHandle newOwner, String description)
      throws DSException;

    /**
     * Gets the background jobs of the login principal; paged selects those of the current page.
     */
    public DSBackgroundJobID[] getBackgroundJobIDs(boolean paged) throws DSException;

    public int getBackgroundJobCount() throws DSException;

    public DSBackgroundJobInfo getBackgroundJobInfo(DSBackgroundJobID jobID) throws DSException;

    public void destroyBackgroundJob(DSBackgroundJobID jobID) throws DSException;

    //
    // Events
    //

    /**
     * Adds a listener for the event types through a named event queue.
     */
    public void addEventListener(DSListener listener, int[] eventTypes, String queueName) throws DSException;

    /**
     * Adds a listener to an existing named event queue.
     */
    public void addEventListener(DSListener listener, String queueName) throws DSException;

    public boolean createNamedEventQueue(String queueName, int eventMask) throws DSException;

    public boolean createNamedEventQueue(String queueName, int[] eventTypes) throws DSException;

    public void destroyNamedEventQueue(String queueName) throws DSException;

    public DSEventReceiver addEventReceiver(String queueName) throws DSException;

    /**
     * Like addEventReceiver(String); reload hands out again the events not committed before.
     */
    public DSEventReceiver addEventReceiver(String queueName, boolean reload) throws DSException;

    public DSDeferredEventReceiver getDeferredEventReceiver() throws DSException;

    public void emitCustomEvent(String eventType, DSHandle[] handles, DSCustomEventCustomData data)
      throws DSException;

    /**
     * Emits the events again under the custom event type.
     */
    public void emitCustomEvent(String eventType, Vector events) throws DSException;

    /**
     * Records an access entry of the access operation on the object.
     */
    public void addAccessEntry(int accessOp, DSHandle handle, DSPropSet data, String comment) throws DSException;

    public DSAccessIterator getAccessDataWithin(DSHandle[] handle, DSHandle[] accessRight, int[] accessOp,
      Date fromDate, Date toDate, int minCount, boolean descending, String[] classNames)
      throws DSException;

    public String getAccessOpLabel(int accessOp, Locale locale) throws DSException;

    /**
     * Gets the access operations that apply to objects of the classes (null: all classes).
     */
    public int[] getAccessOpsFromClass(String[] classNames) throws DSException;

    //
    // Search, index and conversion
    //

    public DSResultIterator search(DSQuery request, DSCompoundSelectSet selectSet, int startFrom, int count)
      throws DSException;

    public DSResultIterator searchArchive(DSQuery request, DSCompoundSelectSet selectSet, int startFrom, int count)
      throws DSException;

    public DSContentElement getHighlightedStream(DSQuery query, DSHandle rendition) throws DSException;

    public DSXDBResultIterator searchXDB(DSXDBQuery query) throws DSException;

    public boolean searchXDBInstalled() throws DSException;

    public void reIndexHandles(DSHandle[] handles) throws DSException;

    /**
     * Indexes the objects again; with suppressContent only their properties.
     */
    public void reIndexHandles(DSHandle[] handles, Boolean suppressContent) throws DSException;

    /**
     * Gets the distinct values of the property that start with the text.
     */
    public DSValueIterator getUniqueValues(String propName, String startsWith, int limit, boolean ascending)
      throws DSException;

    public String[] getDestinationMimeTypes(String converterName) throws DSException;

    public String[] getConverterNames(String mimeType) throws DSException;

    public DSMimeDetail[] getDestinationMimeDetails(String converterName) throws DSException;

    public boolean canConvert(String fromType, String toType) throws DSException;

    /**
     * Exports the content of the objects to the export target; returns how many were exported.
     */
    public int exportContent(DSHandle[] handles, String exportTarget, boolean withoutRenditions) throws DSException;

    //
    // Users
    //

    public DSHandle[] lookupUsers(String domain, String userName) throws DSException;

    public int getUserLevelCount(String userLevel, boolean activeOnly) throws DSException;

    public long getEffectiveDocCountQuota(DSHandle user) throws DSException;

    public long getEffectiveContentSizeMBQuota(DSHandle user) throws DSException;

    /**
     * Tells whether records-management classifications exist on the server.
     */
    public boolean hasClassifications() throws DSException;
}
