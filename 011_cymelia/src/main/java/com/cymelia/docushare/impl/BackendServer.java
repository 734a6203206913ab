package com.cymelia.docushare.impl;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAdminPrivilegeException;
import com.cymelia.docushare.DSApplicationEventDataDescription;
import com.cymelia.docushare.DSAuthenticationException;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.db.DbClass;
import com.cymelia.docushare.db.DbClassLabels;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbLinkDesc;
import com.cymelia.docushare.db.DbSimpleDocClassHelper;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.federated.DSSiteInfo;
import com.cymelia.docushare.impl.client.DSClientEventListenerProxy;
import com.cymelia.docushare.impl.server.DSLicenseBean;
import com.cymelia.docushare.impl.server.governorDiagnosticReport;
import com.cymelia.docushare.ingester.DSIngesterStats;
import com.cymelia.docushare.property.DSMixinPropset;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSPropSet;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Interface for backend server.
 * <p>
 * Only the backend classes need to be aware of this class.
 */

public interface BackendServer extends Backend, Remote {

    /** 
     * Current version for the API.
     */
    public static final String	APIVersionNumber = "07.00.00";

    
    
    /**
     * Verifies that the local API version is compatible with the backend.
     */
    public void assureAPICompatibility (String apiVersion) throws DSException, RemoteException;    



    /**
     * Gets the backend server's host name.
     */
    public String getHost() throws DSException, RemoteException;



    /**
     * Gets the server's ID.
     *
     * @returns DSServerID == serverName:serverPort
     */
    public DSServerID getID() throws DSException, RemoteException;



    /**
     * Creates a security backendSession as a guest.
     *
     * @throws DSInvalidLicenseException If the license is not valid
     *
     */
    public SessionInfoBean createSession() throws DSException, DSInvalidLicenseException, RemoteException;



    /**
     * Creates a security backendSession from the supplied guest name.
     * Logs in with no password.  To login with a password, use createSession(String, String, String).
     *
     * @throws DSInvalidLicenseException              If the license is not valid
     */
    public SessionInfoBean createSession(String credentialname) throws DSException, DSInvalidLicenseException, RemoteException;



    /**
     * Creates a security backendSession from the supplied credential.
     *
     * @throws DSInvalidLicenseException              If the license is not valid
     */
    public SessionInfoBean createSession (String username, String password, String domain) throws DSException, DSAuthenticationException, DSInvalidLicenseException, RemoteException;



    /**
     * Creates a security backendSession from the supplied credential.
     *
     * @throws DSInvalidLicenseException              If the license is not valid
     */
    public SessionInfoBean createSession (String username, String password, String domain, String licenseKey) throws DSException, DSAuthenticationException, DSInvalidLicenseException, RemoteException;



    /**
     * Creates a security backendSession from the supplied credential bean
     *
     * @throws DSInvalidLicenseException              If the license is not valid
     */
    public SessionInfoBean createSession (DSCredential credential)  throws DSException, DSAuthenticationException, DSInvalidLicenseException, RemoteException;



    /**
     * Creates a security backendSession from the supplied credential bean and
     * locator hint.
     *
     * @throws DSInvalidLicenseException              If the license is not valid
     */
    public SessionInfoBean createSession (DSCredential credential,
					  String locatorHint)  throws DSException, DSAuthenticationException, DSInvalidLicenseException, RemoteException;



    /**
     * Creates a security backendSession with additional actions to
     * force the password change during login
     *
     * @throws DSInvalidLicenseException              If the license is not valid
     */
    public SessionInfoBean createChangePasswordSession(String username, String password, String domain) throws DSException, DSAuthenticationException, DSInvalidLicenseException, RemoteException;



    /**
     * Gets the current active guest count (MTS number).
     */
    public int getActiveGuestCount() throws DSException, RemoteException;



    /**
     * Gets the number of times the guest limit was exceeded.
     */
    public int getGuestLimitExceededCount() throws DSException, RemoteException;



    /**
     * Get the current server connection request counter.
     */
    public long getConnectionRequestCount() throws DSException, RemoteException;



    /**
     * Gets a reading of the server's RAM usage.
     * @params rdg[0] = total memory, rdg[1] = free memory.
     */
    public double[] getMemoryReport() throws DSException, RemoteException;



    /**
     * Schedules gc, but does not wait for it.
     */
    public void scheduleGC() throws DSException, RemoteException;



    /**
     * Gets the system domain on the server.
     */
    public String getSystemDomain() throws DSException, RemoteException;



    /**
     * Gets the list of domain names either internal or external.
     */
    public String[] getDomainNames(boolean external) throws DSException, RemoteException;



    /**
     * Gets the list of internal domain names.
     */
    public String[] getInternalDomainNames() throws DSException, RemoteException;



    /**
     * Gets the list of DocuShare TOM classes that are defined on the server.
     */
    public DbClass[] getDSClasses() throws DSException, RemoteException;



    
    /**
     * Gets the list of DocuShare TOM classes that are defined on the server,
     * using the given database connection.
     */
    public DbClass[] getDSClasses(DbConnection conn) throws DSException, RemoteException;



    /**
     * Gets the class labels from the server for the specified locale.
     */
    public DbClassLabels getLabels(String dsClassName, Locale locale) 
	throws DSException, RemoteException;



    /**
     * Gets the user levels that are licensed on the server.
     */
    public String[] getLicensedUserLevels() throws RemoteException;



    /**
     * Gets the handler for DocuShare simple document classes.
     *
     */
    public DbSimpleDocClassHelper getSimpleDocClassHelper() throws DSException, RemoteException;



    /**
     * Gets the list of DocuShare TOM mixin objects defined on the server.
     */
    public Map<String, DSMixinPropset> getMixins() throws DSException, RemoteException;



    /**
     * Gets the list of DocuShare TOM link descriptions (table definitions)
     * for relationships between documents.
     */
    public DbLinkDesc[] getLinkDescs() throws DSException, RemoteException;



    /**
     * Gets the list of names of link classes with the given locale.
     * @return a Map whose keys are Strings containg link class names and whose values are
     * Strings containing the locarlized labels of the link classes.
     */
    public Map getLinkLabels(Locale locale) throws DSException, RemoteException;



    /**
     * Gets the list of names of operations with the given locale.
     * @return a Map whose keys are Strings containg operation class names and whose values are
     * Strings containing the localized labels of the operation classes.
     */
    public Map getOpLabels(Locale locale) throws DSException, RemoteException;




    /**
     * Finds the error message for this DocuShare error code.
     * @return The localized default error message.
     */
    public String getErrorCodeString(int errorCode, Locale locale) throws DSException, RemoteException;



    /**
     * Finds the error message for this DocuShare error code, trying the
     * given locales in order.
     * @return The localized default error message.
     */
    public String getErrorCodeString(int errorCode, List<Locale> localeList) throws RemoteException;



    /**
     * Tells whether the given feature is licensed.
     */
    public boolean isLicensed(long feature) throws DSException, RemoteException;



    /**
     * Gets the limit for the given feature from the license.
     */
    public int getLimit(long feature) throws DSException, RemoteException;
    
    
    /**
     * Gets the effective range for a DocuShare license.
     * 
     * @return Gets a two-element Date[], with the first element the beginning of the effective range, and the second the end
     */
     public java.util.Date[] getEffectiveDate() throws DSException, RemoteException;
     
     
     /**
      * Gets a human-readable String description of what this server considers its effective version.  
      * This is only for display purposes.
      */
     public String getEffectiveVersion() throws DSException, RemoteException;


    /**
     * Is there a valid license configured for the server?
     */
    public boolean isLicenseValid() throws DSException, RemoteException;



    /**
     * Gets the contents of the license file.
     */
    public DSLicenseBean getLicenseBean() throws DSException, RemoteException;



    /**
     * Gets the value of the config location.
     * @returns the configuration location
     */
    public String getConfigLocation(String key) throws DSException, RemoteException;



    /**
     * Gets the value of the RMI Lookup name for the specified type
     * of service.
     * @param type - type of the service (i.e. BackendServer...)
     */
    public String getRMIAddress(String type) throws DSException, RemoteException;



    /** Returns the server time.
     */
    public Date getMachineTime() throws DSException, RemoteException;



    /**
     * Gets the time of the last schema change.
     */
    public Date getLastSchemaChangeTime() throws DSException, RemoteException;



    /**
     * Gets the time of the last label change.
     */
    public Date getLastLabelChangeTime() throws DSException, RemoteException;



    /**
     * Ping: verify server connectivity.
     * Also sends a client message to the server.
     */
    public void ping(String clientPingMessage) throws DSException, RemoteException;



    /**
     * Creates a named event queue with the suggested size.
     * @param queueName name of the queue to create
     * @param suggestedSize requested maximum number of events to
     * be held in this queue
     */
    public boolean createNamedEventQueue(String queueName, int suggestedSize)
    throws DSException, DSAdminPrivilegeException, DSInvalidLicenseException, RemoteException;



    /**
     * Destroys a named event queue.
     * @param queueName name of the queue to destroy
     */
    public void destroyNamedEventQueue(String queueName)
    throws DSException, DSAdminPrivilegeException, DSInvalidLicenseException, RemoteException;



    /**
     * Adds the specified client event listener to receive specified
     * events for all event types.
     * @param eventProxy
     * @param queueName names the target queue, if <code>null</code>,
     * then the target queue is the session's default queue
     */
    public void addEventListener(DSClientEventListenerProxy eventProxy,
				 String queueName)	
    throws DSException, DSAdminPrivilegeException, DSInvalidLicenseException, RemoteException;



    /**
     * Adds the specified client event listener to receive specified events
     * for the specified event types.
     * @param eventProxy
     * @param mask event mask
     * @param queueName names the target queue, if <code>null</code>,
     * then the target queue is the session's default queue
     */
    public void addEventListener(DSClientEventListenerProxy eventProxy,
				 int mask,
				 String queueName)	
    throws DSException, DSAdminPrivilegeException, DSInvalidLicenseException, RemoteException;



    /**
     * Removes the specified client event listener.
     * @param eventProxy
     */
    public void removeEventListener(DSClientEventListenerProxy eventProxy)
    throws DSException, DSAdminPrivilegeException, DSInvalidLicenseException, RemoteException;



    /**
     * Adds an EventReceiver for this Backend server.
     * @see removeEventReceiver(java.lang.String)
     * @return <code>String</code>, the receiverId for the newly added receiver
     */
    public String addEventReceiver(int mask, String queueName)
    throws DSException, RemoteException;



    /**
     * Removes an EventReceiver from this Backend server.
     * See {@link #addEventReceiver(int, java.lang.String)}
     * @param receiverId id of the EventReceiver to remove
     */
    public void removeEventReceiver(String receiverId)
    throws DSException, RemoteException;



    /**
     * Polls the named event receiver for pending events. The caller bounds the batch with
     * maxEvents and the wait with sleepLimit; goodEventCount is passed through to the server as
     * is. Receiver names come from addEventReceiver, so a receiver must have been added before it
     * can be polled, and polling after removeEventReceiver has no receiver to read from.
     */
    public DSEventObj[] receiveEvents(String eventRecvrName, int maxEvents,
				      int goodEventCount, long sleepLimit)
    throws DSException, RemoteException;



    /**
     * Gets the Server object for a remote backend in a federation.
     */
    public BackendServer getRemoteServer(DSServerID serverID) throws DSException, RemoteException;



    /**
     * Gets the ID of the server running the moderator service for this
     * server.
     * @throws DSException if there was an error getting the server id
     */
    public DSServerID getModeratorID() throws DSException, RemoteException;



    /**
     * Returns whether this server is the moderator for the federation
     * to which this server is a member.
     * @throws DSException if there was an error determining whether
     * this server is a moderator
     */
    public boolean isModerator() throws DSException, RemoteException;



    /**
     * Adds a mapping for a user between the federation
     */
    public void storeUserMapping(DSHandle localUser, DSHandle remoteUser) throws DSException, RemoteException;



    /**
     * Removes a mapping between the federation.
     */
    public void removeUserMapping(DSHandle localUser, DSHandle remoteUser) throws DSException, RemoteException;



    /**
     * Gets users that can be mapped between the moderator and the local site.
     * @param moderatorID id of the moderator server
     * @param localID id of the local server
     * @param criteria lookup criteria, see Backend
     * @return nested key structure: first keys are user, group, guest; values are Maps
     * @throws DSException if there was an error retrieving the users
     */
    public Map getMappableUsers(DSServerID moderatorID, DSServerID localID, Map criteria)
    throws DSException, RemoteException;



    /**
     * For the supplied server_id (example: "server:123"), get the ServerID, Hostname and Port.  
     *  Example output: {ServerID='server:456', Hostname='server.example', Port='1199', VersionInfo='...'}
     @return <String, String>: keys for the map are ServerID, Hostname (may be null), Port (may be null) and VersionInfo (may be null)
     */
    public Map getAdminContact(DSServerID serverID) throws DSException, RemoteException;



    /**
     * Obtains the best available server session on this server for the given DSHandle.
     */
    public SessionInfoBean getBestSession(DSServerID serverID,DSHandle user) throws DSException, RemoteException;



    /**
     * Adds a site to the  federation
     * @throws DSException backend errors
     */
    public void joinFederation(DSServerID moderatorID,String newMemberSite) throws DSException, RemoteException;



    /**
     * Adds a new foreign site (which is not part of the federation) as a member to the corresponding
     *   federation member site's database.
     *
     * @throws DSException backend errors
     * @throws DSAdminPrivilegeException if you don't have these privileges
     */
    public void addForeignMemberSite(DSSiteInfo siteInfo) throws DSException, DSAdminPrivilegeException, RemoteException;



    /**
     * Removes a foreign site (which is not part of the federation) as a member from the corresponding
     *   federation member site's database
     * @throws DSException backend errors
     * @throws DSAdminPrivilegeException if you don't have these privileges
     */
    public void removeForeignMemberSite(String siteName) throws DSException, DSAdminPrivilegeException, RemoteException;


    
    /**
     * Enables a member to  federation
     * @throws DSException backend errors
     */
    public DSServerID[] addEnabledNode(DSServerID moderatorID,String node) throws DSException, RemoteException;



    /**
     * Removes a member from federation
     * @throws DSException backend errors
     */
    public void removeFederationMember(DSServerID moderatorID) throws DSException, RemoteException;



    /**
     * Notifies that the moderator with the given ID is up.
     */
    public void moderatorIsUp(DSServerID newMODServerID) throws DSException, RemoteException;



    /**
     * Notification from the local site to the moderator to tell the moderator that
     * 		a member has added (or removed) a mapping to the federation.
     * @param localUserHandle
     * @param remoteUserHandle
     * @param isAdd if true, then this is intended to add a user.  Otherwise, it
     * 							is intended to remove the user
     */
    public void tellModeratorMemberMappingChange(DSHandle localUserHandle, 
						 DSHandle remoteUserHandle, 
						 boolean isAdd) 
    throws DSException, RemoteException;



    /**
     * Notification from the site to the moderator to tell the moderator that it has
     * 		added a member or changed the enabled state.  
     * @param whichMember The federation member
     */
    public void tellModeratorMemberListChange(DSServerID whichMember, boolean isAdd) throws DSException, RemoteException;



    /**
     * Called to request a federation test process call on an event.
     * @return true if the process call succeeded.
     */
    public boolean fedTestFederationDoProcess(DSEventObj infoObj) throws Exception, RemoteException;



    /**
     * Performs a federation process call on an event.
     * @return true if the process call succeeded.
     */
    public boolean federationDoProcess(DSEventObj infoObj) throws Exception, RemoteException;



    /**
     * Gets the list of next-hop server names to export to.
     * Returns the next-hop server names as a string array.
     */
    public String[] getExportTargetNames() throws Exception,  RemoteException;



    /**
     * Called by an DocuShare application to register an application event
     */
    public void registerApplicationEvent(DSApplicationEventDataDescription ae) 
	throws DSException, RemoteException;



    /**
     * Called by a DocuShare application to unregister an application event
     */
    public void unregisterApplicationEvent(String applicationName, String eventType)
    throws DSException, RemoteException;



    /**
     * Returns an array of application names representing the registered application events on the server
     */
    public String[] getEventApplicationNames() throws RemoteException;
    
	
	
    /**
     * Returns an array of registered application event types for applicationName
     */
    public String[] getEventTypes(String applicationName) throws RemoteException;
    
    
    
    /**
     * Gets a localized name for an application.
     * @param applicationName  the application's name (must be unique)
     * @param locale  the locale used to find the localized name
     * @return the event application's localized name or null 
     */
    public String getEventApplicationLabel(String applicationName, Locale locale)
    throws DSException, RemoteException;



    /**
     * Gets a localized name for an application using 
     * a list of preference of locales 
     * @param applicationName  the application's name (must be unique)
     * @param localePreferences   the preference list defining order 
     * to check for getting locale info
     * @return the application's localized name or null
     */
    public String getEventApplicationLabel(String applicationName, List<Locale> localePreferences)
    throws DSException, RemoteException;



    /**
     * Getter for DSApplication Event DataDescription
     * @param applicationName  the application's name (must be unique)
     * @return the event application's datadescription
     */
    public DSApplicationEventDataDescription getApplicationEventDataDescription(String applicationName)
    throws DSException, RemoteException;



    /**
     * Gets the class names used by spaces, as a map from names to sets of
     * class names.
     * @throws DSException if there was an error
     */
    public HashMap<String, HashSet<String>> getSpacesClassNames() throws DSException, RemoteException;



    /**
     * Does this server care about spaces?
     */
    public boolean careAboutSpaces() throws RemoteException;



    /**
     * Records an access by username at the given access level against each handle in targets, for
     * the document hDoc at accessDate. This is the shortest overload: it carries no property set,
     * attributes or ACL changes, only who touched what and when. Unlike most methods here it
     * declares only RemoteException, so a server-side failure cannot reach the caller as a
     * DSException.
     */
    public void addAccessData(DSHandle[] targets,
			      int                accessLevel,
			      String             username,
			      DSHandle                           hDoc, 
			      java.util.Date                     accessDate) throws RemoteException;



    /**
     * Same as the shorter overload, but also passes the property set the user could access. Like
     * the other overloads it declares only RemoteException, so callers get no DSException back.
     */
    public void addAccessData(DSHandle[] targets,
			      int                accessLevel,
			      String             username,
			      DSPropSet          accessableProps,
			      DSHandle                           hDoc, 
			      java.util.Date                     accessDate) throws RemoteException;



    /**
     * Fullest form of access recording. Besides targets, level, user, document and date it carries
     * free-form attributes keyed by name, the accessible property descriptions, the complete ACL
     * together with the entries added and removed by this access, and the parent handles of the
     * document. The added and removed arrays describe a change, while allAcls is the full list, so
     * callers should keep the three consistent. Only RemoteException is declared.
     */
    public void addAccessData(DSHandle[] targets,
			      int                accessLevel,
			      String             username,
			      Map<String, Object> attributes, 
			      DSPropDesc[] accessableProps, 
			      DSAclEntry[] allAcls,
			      DSAclEntry[] aclsAdded,
			      DSAclEntry[] aclsRemoved,
			      DSHandle[]               parents, 
			      DSHandle                           hDoc, 
			      java.util.Date                     accessDate) throws RemoteException;



    /**
     * Returns the server's governor diagnostic report. The report type is declared in the server
     * implementation package, so a remote caller needs that class available to deserialize the
     * result.
     */
    public governorDiagnosticReport getGovernorDiagnosticReport() throws DSException, RemoteException;
    
    /**
     * Retrieves statistics about the current status of the ingester running
     * on this server.
     * @return      stats about the ingester
     */
    public DSIngesterStats getIngesterStats() throws DSException, RemoteException;
    
} // end public interface BackendServer
