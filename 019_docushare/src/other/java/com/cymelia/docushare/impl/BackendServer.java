/*
 * Remote interface through which the client side reaches a server backend over RMI. Every method
 * declares RemoteException, so any call can fail in transport as well as with a DSException. It
 * covers API version checking, session creation with no login, a password or a credential, server
 * metadata such as domains, classes, labels and license data, event listener registration, and
 * federation exchanges between member servers and the moderator. Arguments and results cross the
 * network, so they travel by serialization or as remote stubs.
 */
package com.cymelia.docushare.impl;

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
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.impl.server.DSLicenseBean;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * RMI interface for the Server class.
 */
public interface BackendServer extends Backend, Remote
{

	/**
	 * A client can send its own copy of this constant to assureAPICompatibility.
	 */
	public static final String APIVersionNumber = "04.00.01";

	public void assureAPICompatibility(String clientAPIVersionNumber) throws DSException, RemoteException;

	public String getHost() throws DSException, RemoteException;

	public DSServerID getID() throws DSException, RemoteException;

	/**
	 * The createSession overloads return a SessionInfoBean rather than a session object. The
	 * no-argument form takes no credentials and declares no DSAuthenticationException, while the
	 * others do.
	 */
	public SessionInfoBean createSession() throws DSException, DSInvalidLicenseException, RemoteException;

	public SessionInfoBean createSession(String username, String password, String domain) throws DSException,
			DSAuthenticationException, DSInvalidLicenseException, RemoteException;

	public SessionInfoBean createSession(DSCredential credential) throws DSException, DSAuthenticationException,
			DSInvalidLicenseException, RemoteException;

	public SessionInfoBean createChangePasswordSession(String username, String oldPassword, String newPassword)
			throws DSException, DSAuthenticationException, DSInvalidLicenseException, RemoteException;

	public int getActiveGuestCount() throws DSException, RemoteException;

	public int getGuestLimitExceededCount() throws DSException, RemoteException;

	public long getConnectionRequestCount() throws DSException, RemoteException;

	public String getSystemDomain() throws DSException, RemoteException;

	public String[] getDomainNames(boolean includeInternal) throws DSException, RemoteException;

	public String[] getInternalDomainNames() throws DSException, RemoteException;

	public DbClass[] getDSClasses() throws DSException, RemoteException;

	public DbClass[] getDSClasses(DbConnection connection) throws DSException, RemoteException;

	public DbClassLabels getLabels(String className, Locale locale) throws DSException, RemoteException;

	/**
	 * Like getEventApplicationNames and getEventTypes, this declares only RemoteException, so
	 * callers need not handle DSException here.
	 */
	public String[] getLicensedUserLevels() throws RemoteException;

	public DbLinkDesc[] getLinkDescs() throws DSException, RemoteException;

	public Map getLinkLabels(Locale locale) throws DSException, RemoteException;

	public Map getOpLabels(Locale locale) throws DSException, RemoteException;

	public String getErrorCodeString(int errorCode, Locale locale) throws DSException, RemoteException;

	/**
	 * isLicensed and getLimit both take the same kind of long license modifier; one returns a
	 * yes/no answer and the other an int limit.
	 */
	public boolean isLicensed(long licenseModifier) throws DSException, RemoteException;

	public int getLimit(long licenseModifier) throws DSException, RemoteException;

	public Date[] getEffectiveDate() throws DSException, RemoteException;

	public String getEffectiveVersion() throws DSException, RemoteException;

	public boolean isLicenseValid() throws DSException, RemoteException;

	public DSLicenseBean getLicenseBean() throws DSException, RemoteException;

	public String getConfigLocation(String propName) throws DSException, RemoteException;

	public String getRMIAddress(String protocol) throws DSException, RemoteException;

	/**
	 * Declares DSAdminPrivilegeException and DSInvalidLicenseException, so registration can be
	 * refused for callers without admin rights or when the license is invalid.
	 */
	public void addEventListener(com.cymelia.docushare.event.impl.DSEventListener listener, int eventMask)
			throws DSException, DSAdminPrivilegeException, DSInvalidLicenseException, RemoteException;

	public void removeEventListener(com.cymelia.docushare.event.impl.DSEventListener listener) throws DSException,
			DSAdminPrivilegeException, DSInvalidLicenseException, RemoteException;

	/**
	 * Unlike addEventListener, this returns an Object array and declares neither admin nor license
	 * exceptions.
	 */
	public Object[] addPersistentListener(com.cymelia.docushare.event.DSListener listener) throws DSException,
			RemoteException;

	public void removePersistentListener(com.cymelia.docushare.event.DSListener listener) throws DSException,
			RemoteException;

	public void ping(String serverID) throws DSException, RemoteException;

	/**
	 * Returns a BackendServer stub for the given server ID, so a caller can keep working with
	 * another member through this same interface.
	 */
	public BackendServer getRemoteServer(DSServerID serverID) throws DSException, RemoteException;

	public DSServerID getModeratorID() throws DSException, RemoteException;

	public boolean isModerator() throws DSException, RemoteException;

	public void storeUserMapping(DSHandle localUser, DSHandle remoteUser) throws DSException, RemoteException;

	public void removeUserMapping(DSHandle localUser, DSHandle remoteUser) throws DSException, RemoteException;

	public Map getMappableUsers(DSServerID agentServerID, DSServerID targetServerID, Map domainNamesConstraint)
			throws DSException, RemoteException;

	public Map getAdminContact(DSServerID serverID) throws DSException, RemoteException;

	public SessionInfoBean getBestSession(DSServerID localUser, DSHandle remoteUser) throws DSException, RemoteException;

	public void joinFederation(DSServerID applicantID, String joinMessage) throws DSException, RemoteException;

	public DSServerID[] addEnabledNode(DSServerID applicantID, String joinMessage) throws DSException, RemoteException;

	public void removeFederationMember(DSServerID badServerID) throws DSException, RemoteException;

	public void moderatorIsUp(DSServerID backendServerID) throws DSException, RemoteException;

	public void tellModeratorMemberMappingChange(DSHandle localUser, DSHandle remoteUser, boolean delete)
			throws DSException, RemoteException;

	public void tellModeratorMemberListChange(DSServerID updatedMemberID, boolean remove) throws DSException,
			RemoteException;

	/**
	 * This method, federationDoProcess and getExportTargetNames declare plain Exception, so
	 * callers must catch broadly rather than only DSException.
	 */
	public boolean fedTestFederationDoProcess(DSEventObj event) throws Exception, RemoteException;

	public boolean federationDoProcess(DSEventObj event) throws Exception, RemoteException;

	public String[] getExportTargetNames() throws Exception, RemoteException;

	public void registerApplicationEvent(DSApplicationEventDataDescription eventDataDescription) throws DSException,
			RemoteException;

	public void unregisterApplicationEvent(String applicationName, String eventType) throws DSException,
			RemoteException;

	public String[] getEventApplicationNames() throws RemoteException;

	public String[] getEventTypes(String applicationName) throws RemoteException;

	public String getEventApplicationLabel(String applicationName, Locale locale) throws DSException, RemoteException;

	/**
	 * Looks up by application name alone, while unregisterApplicationEvent also needs an event
	 * type.
	 */
	public DSApplicationEventDataDescription getApplicationEventDataDescription(String applicationName)
			throws DSException, RemoteException;
}
