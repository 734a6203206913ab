package com.cymelia.docushare;

import java.util.Date;
import java.util.Locale;

/**
 * Interface representing a runtime DocuShare Server instance.  This interface defines the methods needed to
 * query a DocuShare server for information and make
 * connections to a repository on the server.
 * <p>
 * A session can be instantiated using the {@link #createSession} method.  Most API functions
 * require a valid, existing session to be provided as the context for the call.
 * </p><p>
 * Eventing system API methods:
 * <ul>
 * <li> Server Instance Queries:
 * 	<br>	<code>getEventApplicationNames</code> -- returns a list of the names of all applications registered to issue events
 * 	<br>	<code>getEventTypes</code> -- returns the list of event types for a specific application
 * 	<br>	<code>getEventApplicationLabel</code> -- returns the event type label for a specific application in the given locale
 * </li><li> Server Instance Modification:
 * 	<br>	<code>registerApplicationEvent</code> -- add an application, event, and data structure
 * 	<br>	<code>unregisterApplicationEvent</code> -- remove an application/event combination
 * </li>
 * </ul>
 *
 * @see DSSession
 */
public interface DSServer {
	/** Used to exclude server initiated events from the event log list. */
	public static final String EVENT_CONSUMER = "Event-Consumer";
	/** Used to indicate the event originated from an attended application. */
	public static final String ATTENDED_APP = "AttendedApp";
	/** Excludes all server generated messages from event log query.*/
	public static final int INTERNAL_EVENT_MASK = 268480512;
	/** prefix for error codes that are unresolved.  Returned by <code>getErrorCodeString</code> as <code>prefix+errorCode</code>.*/
	public static final String NO_ERROR_CODE_STRING = "No_error_code_";

	//protocol

	/**
	 * Returns the host name of the server.
	 */
	public String getHost() throws DSException;

	/**
	 * Returns an immutable identifier set for the server.
	 */
	public DSServerID getID() throws DSException;

	/**
	 * Returns a <code>DSHandle</code> to the predefined Admin group
	 */
	public DSHandle admin_handle() throws DSException;

	/**
	 * Returns a <code>DSHandle</code> to the predefined Guest groups
	 */
	public DSHandle guest_handle() throws DSException;

	/**
	 * Returns a <code>DSHandle</code> to the predefined site_admin group.
	 */
	public DSHandle site_admin_handle() throws DSException;

	/**
	 * Returns a <code>DSHandle</code> to the predefined content_admin group.
	 */
	public DSHandle content_admin_handle() throws DSException;

	/**
	 * Returns a <code>DSHandle</code> to the predefined account_admin group.
	 */
	public DSHandle account_admin_handle() throws DSException;

	/**
	 * Returns a <code>DSHandle</code> to the predefined all-user group.
	 */
	public DSHandle all_users_handle() throws DSException;

	/**
	 * Returns a <code>DSHandle</code> to the predefined registered-user group.
	 */
	public DSHandle registered_users_handle() throws DSException;

	/**
	 * Returns a <code>DSHandle</code> to the predefined minimum-user group.
	 */
	public DSHandle minimum_users_handle() throws DSException;

	/**
	 * Returns a <code>DSHandle</code> to the predefined all-but-readonly-user group.
	 */
	public DSHandle all_but_readonly_users_handle() throws DSException;

	/**
	 * Creates a <code>DSSession</code> on the server with only the default user and null password.
	 * The default user identity depends on the Authority Server configuration.
	 * @see DSSession
	 */
	public DSSession createSession() throws DSException, DSInvalidLicenseException;

	/**
	 * Creates a <code>DSSession</code> on the server with only the user name but null password.
	 * @see DSSession
	 * @param loginName The user name.
	 */
	public DSSession createSession(String loginName) throws DSException, DSInvalidLicenseException;

	/**
	 * Creates a <code>DSSession</code> on the server with the specified login credentials.
	 * @see DSSession
	 * @param loginName The user name.
	 * @param password The password.
	 * @param domain The login domain.
	 * @throws DSAuthenticationException if the login fails.
	 */
	public DSSession createSession(String loginName, String password, String domain)
		throws DSException, DSAuthenticationException, DSInvalidLicenseException;

	/**
	 * Creates a <code>DSSession</code> on the server with the specified login credentials.
	 * @see DSSession
	 * @param loginName The user name.
	 * @param password The password.
	 * @param domain The login domain.
	 * @param loginAuthenticatorName The authenticator name.
	 * @throws DSAuthenticationException if the login fails.
	 */
	public DSSession createSession(String loginName, String password, String domain, String loginAuthenticatorName)
		throws DSException, DSAuthenticationException, DSInvalidLicenseException;

	/**
	 * Creates a <code>DSSession</code> on the server with the specified login credentials.
	 * @see DSSession
	 * @param dsLoginCredential the login credential hint.
	 * @throws DSAuthenticationException if the login fails.
	 */
	public DSSession createSession(DSCredential dsLoginCredential)
		throws DSException, DSAuthenticationException, DSInvalidLicenseException;

	/**
	 * Creates a <code>DSSession</code> on the server with the specified login credential and locale if specified.
	 * @param dsLoginCredential the login credential hint.
	 * @param locale the session locale.
	 * @see DSSession
	 * @throws DSAuthenticationException if the login fails.
	 */
	public DSSession createSession(DSCredential dsLoginCredential, String locale)
		throws DSException, DSAuthenticationException, DSInvalidLicenseException;

	/**
	 * Creates a <code>DSChangePasswordSession</code> on the server.
	 * @param loginId The user name.
	 * @param loginPassword The user password.
	 * @param newPassword The new user password.
	 * @throws DSAuthenticationException if the login fails.
	 * @return DSChangePasswordSession The <code>DSChangePasswordSession</code> object.
	 * @see DSChangePasswordSession
	 */
	public DSChangePasswordSession createChangePasswordSession (String loginId, String loginPassword, String newPassword)
		throws DSException, DSAuthenticationException, DSInvalidLicenseException;

	/**
	 * Returns the system domain of the server.
	 */
	public String getSystemDomain() throws DSException;

	/**
	 * Returns the login domain to display by default for the server.
	 */
	public String getDefaultLoginDomain() throws DSException;

	/**
	 * Returns the external or internal domain names available.
	 */
	public String[] getDomainNames(boolean internal) throws DSException;

	/**
	 * Returns the internal domain names available.
	 */
	public String[] getInternalDomainNames() throws DSException;

	/**
	 * Checks whether a feature is licensed.
	 */
	public boolean isLicensed(long feature) throws DSException;

	/**
	 * Returns the number of units of a particular feature that is licensed.
	 */
	public int getLimit(long feature) throws DSException;

	/**
	 * Returns the license effective date and expiration date.
	 * The returned value is an array of 2 dates:
	 * 	<br>{effective date, expiration date}
	 */
	public Date[] getEffectiveDate() throws DSException;

	/**
	 * Returns the required license effective version.
	 */
	public String getEffectiveVersion() throws DSException;

	/**
	 * Checks whether all licenses are in valid date ranges.
	 */
	public boolean isLicenseValid() throws DSException;

	/**
	 * Returns the message text associated with the error code, in the given Locale.
	 *
	 * @param errorCode to get error code string
	 * @param locale language
	 */
	public String getErrorCodeString(int errorCode, Locale locale) throws DSException;

	/**
	 * Get the server site name.
	 * @return The site name.
	 */
	public String getSiteName() throws DSException;

	/**
	 * Get the server site description.
	 * @return The site description.
 	 */
	public String getSiteDescription() throws DSException;

	/**
	 * Get the server site access.
	 * @return The site access.
 	 */
	public String getSiteAccess() throws DSException;

	/**
	 * Get the server site default authority.
	 * @return The site default authority.
	 */
	public String getAccountAuthority() throws DSException;

	/**
	 * Get the server federation name.
	 * @return The federation name.
	 */
	public String getFederationName() throws DSException;

	/**
	 * Get the server federation description.
	 * @return The federation description.
 	 */
	public String getFederationDescription() throws DSException;

	/**
	 * Get the server federation registration access.
	 * @return The federation registration access.
 	 */
	public String getFederatedRegistryAccess() throws DSException;

	/**
	 * Returns an array of the application names allowed to generate events on this server.
	 *
	 */
	public String[] getEventApplicationNames() throws DSException;

	/**
	 * Returns an array of the event types allowed for a given application on this server.
	 *
	 * @param applicationName the application name to return event types for
	 */
	public String[] getEventTypes(String applicationName) throws DSException;

	/**
	 * Returns the label of the event type.
	 *
	 * @param eventDataName the event name to return
	 * @param clientLocale the locale
	 */
	public String getEventApplicationLabel(String eventDataName, java.util.Locale clientLocale) throws DSException;

	/**
	 * Returns details of the data associated with a specific application event type.
	 *
	 * @param eventTypeName the event type name
	 */
	public DSApplicationEventDataDescription getApplicationEventDataDescription(String eventTypeName) throws DSException;

	/**
	 * Register a new event with a server to enable the event log
	 *
	 * @param description data describing event
	 */
	public void registerApplicationEvent(DSApplicationEventDataDescription description) throws DSException;

	/**
	 * Unregister a event with a server to disable the event log
	 *
	 * @param applName the application name of the event
	 * @param eventType the event type name
	 */
	public void unregisterApplicationEvent(String applName, String eventType) throws DSException;

	/**
	 * Quick check to see if spaces are used on this server.
	 *
	 */
	public boolean hasSpaces() throws DSException;

	/**
	 * Get the server machine time.
	 *
	 */
	public Date getMachineTime() throws DSException;

	/**
	 * @return Most recent date that a schema change was made
	 */
	public Date getLastSchemaChangeTime() throws DSException;

	/**
	 * @return Most recent date that a label change was made
	 */
	public Date getLastLabelChangeTime() throws DSException;

	/**
	 * Closes the connection with the server
	 */
	public void close() throws DSException;

}
