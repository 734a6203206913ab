/*
 * Exposes the directory service's settings over RMI so a remote caller can read and replace them.
 * getConfig copies the current common and LDAP settings out of the DirectoryConfigCommon and
 * DirectoryConfigLDAP singletons into two property beans, wrapped together in one
 * DirectoryPropertyBean. setConfig takes such a bean back and writes each half that is flagged as
 * updated into the same singletons, then saves it. Both methods validate the caller's credential
 * first and then require the service state to be Initialized, Running or Starting. Saving the
 * common half also re-saves the LDAP config when the LDAP provider row is enabled.
 */
package com.cymelia.docushare.directory.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.authentication.AuthenticationUtilities;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.directory.DirectoryException;
import com.cymelia.docushare.directory.DirectoryService;
import com.cymelia.docushare.impl.util.DSLevel;
import com.cymelia.docushare.impl.util.DSLogger;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class IConfigurableImpl 
	extends UnicastRemoteObject
	implements IConfigurable {
		
		/**
		 * Extending UnicastRemoteObject exports each instance as an RMI remote object when it is
		 * constructed, which is why this empty constructor declares RemoteException.
		 */
		public IConfigurableImpl() throws RemoteException{
		
	}
		/**
	 		* Gets the object implementing the configuration.
	 		* 
	 		*/
	public Object getConfig(Object oCredential) throws Exception {
		// A failed credential check throws before the service state or any configuration is read.
		if (!AuthenticationUtilities.validateCredential(oCredential)){
 			throw new DirectoryException(16, "Invalid credentials");
 		}

		String sState = DirectoryService.getState();
		// Only these three state strings allow reading; any other state throws with the state name
		// in the message.
		if (  !sState.equals("Initialized")
				&& !sState.equals("Running")
				&& !sState.equals("Starting") ){
				throw new DirectoryException(1701, "IConfigurable - Invalid service state: " + sState);
		}
		
		// Fresh beans are built on each call and filled field by field from the live config
		// singletons.
		DirectoryPropertyBeanCommon dpbCommon = new DirectoryPropertyBeanCommon();
		DirectoryPropertyBeanLDAP dpbLdap = new DirectoryPropertyBeanLDAP();
		
		// The SPI factory and log level come from the config instance, while the three tables come
		// from static getters on DirectoryConfigCommon.
		DirectoryConfigCommon dcCommon = DirectoryConfigCommon.getConfig();
		dpbCommon.setSpiFactory(dcCommon.getSpiFactory());
		dpbCommon.setDomainTable(DirectoryConfigCommon.getDomainTable());
		dpbCommon.setProviderTable(DirectoryConfigCommon.getProviderTable());
		dpbCommon.setProviderComboTable(DirectoryConfigCommon.getProviderComboTable());
		// The log level travels as its string form; setConfig turns it back with
		// DSLevel.toDSLevel.
		dpbCommon.setLogLevel(dcCommon.getLogLevel().toString());
		
		DirectoryConfigLDAP dcLdap = DirectoryConfigLDAP.getConfig();
		// Each LDAP getter is paired with the matching setter. A new LDAP setting has to be added
		// here and in the mirror block in setConfig, or it will not round-trip.
		dpbLdap.setAgentDn(dcLdap.getAgentDn());
		dpbLdap.setAgentPassword(dcLdap.getAgentPassword());
		dpbLdap.setAuthLevel(dcLdap.getAuthLevel());
		dpbLdap.setGroupSearchFilter(dcLdap.getGroupSearchFilter());
		dpbLdap.setHosts(dcLdap.getHosts()); 
		dpbLdap.setNamespaceRoot(dcLdap.getNamespaceRoot());
		dpbLdap.setRdnKey(dcLdap.getRdnKey());
		dpbLdap.setUserAccessFilter(dcLdap.getUserAccessFilter());
		dpbLdap.setUserPrivacyFilter(dcLdap.getUserPrivacyFilter());
		dpbLdap.setUserMembershipFilter(dcLdap.getUserMembershipFilter());
		dpbLdap.setAutoSyncDayInterval(dcLdap.getAutoSyncDayInterval());
		dpbLdap.setAutoSyncHour(dcLdap.getAutoSyncHour()); 
		dpbLdap.setAutoSyncMinute(dcLdap.getAutoSyncMinute()); 
		dpbLdap.setAgentType(dcLdap.getAgentType());
		dpbLdap.setAuthMode(dcLdap.getAuthMode());
		dpbLdap.setDnFormat(dcLdap.getDnFormat());
		dpbLdap.setPort(dcLdap.getPort());
		dpbLdap.setSearchScope(dcLdap.getSearchScope());
		dpbLdap.setServerType(dcLdap.getServerType());
		dpbLdap.setSslPort(dcLdap.getSslPort());
		dpbLdap.setVersion(dcLdap.getVersion());
		dpbLdap.setEnableAutoCreateGroup(dcLdap.getEnableAutoCreateGroup());
		dpbLdap.setEnableAutoCreateUser(dcLdap.getEnableAutoCreateUser());
		dpbLdap.setEnableAutoRemoveGroup(dcLdap.getEnableAutoRemoveGroup());
		dpbLdap.setEnableAutoSync(dcLdap.getEnableAutoSync());
		dpbLdap.setEnableAutoRemoveUser(dcLdap.getEnableAutoRemoveUser());
		dpbLdap.setEnableDynamicGroups(dcLdap.getEnableDynamicGroups());
		dpbLdap.setEnableGroupSearchFilter(dcLdap.getEnableGroupSearchFilter());
		dpbLdap.setEnableGroups(dcLdap.getEnableGroups());
		dpbLdap.setEnableLoginSynch(dcLdap.getEnableLoginSynch());
		dpbLdap.setEnableSsl(dcLdap.getEnableSsl());
		dpbLdap.setEnableUserAccessFilter(dcLdap.getEnableUserAccessFilter());
		dpbLdap.setEnableUserPrivacyFilter(dcLdap.getEnableUserPrivacyFilter());
		dpbLdap.setEnableMembershipFilter(dcLdap.getEnableMembershipFilter());
		dpbLdap.setEnableWriteback(dcLdap.getEnableWriteback());
		dpbLdap.setGlobalPropertyMapUsers(dcLdap.getGlobalPropertyMapUsers());
		dpbLdap.setGlobalPropertyMapGroups(dcLdap.getGlobalPropertyMapGroups());
		dpbLdap.setObjectDataUser(dcLdap.getObjectDataUser());
 		dpbLdap.setObjectDataGroup(dcLdap.getObjectDataGroup());

		// Both halves are returned together; setConfig later applies each half only if the bean
		// marks it as updated.
		return new DirectoryPropertyBean(dpbCommon, dpbLdap);
	}
	
	/**
	 * Sets config back & resaves it
	 * @param oConfigData object implementing this interface
	 */
	public void setConfig(Object oConfigData, Object oCredential) throws Exception {
		if (!AuthenticationUtilities.validateCredential(oCredential)){
 			throw new DirectoryException(16, "Invalid credentials");
 		}

		String sState = DirectoryService.getState();
		if (  !sState.equals("Initialized")
				&& !sState.equals("Running")
				&& !sState.equals("Starting") ){
				throw new DirectoryException(1701, "IConfigurable - Invalid service state: " + sState);
		}
		
		// The cast throws ClassCastException for any object that is not a DirectoryPropertyBean,
		// before any config is changed.
		DirectoryPropertyBean dpb = (DirectoryPropertyBean)oConfigData;

		DirectoryPropertyBeanCommon dpbCommon = null;
		DirectoryPropertyBeanLDAP dpbLdap = null;
		
		// The halves are applied and saved independently. A bean that changed only LDAP fields
		// leaves the common config and its save untouched, and an exception in the LDAP half
		// leaves an already saved common half in place.
		if( dpb.isCommonUpdated() ) {

			dpbCommon = dpb.getPropertyBeanCommon();

			// The domain table is copied into a new Hashtable before validation, and that copy is
			// what gets stored.
			Hashtable hDomainTable = new Hashtable(dpbCommon.getDomainTable());

			// Each domain row is a String array whose first element is the domain name. At least
			// one row named System is required; for example, a table whose only row starts with
			// Local fails with 1865 before anything is saved.
			Enumeration iDomainRows = hDomainTable.elements();
			boolean bSystemFound = false;
			while (iDomainRows.hasMoreElements()) {
				String[] saDomain = (String[])iDomainRows.nextElement();
				if (saDomain[0].equals("System")) {
					bSystemFound = true;
				}
			}
			if (!bSystemFound) {
				throw new DirectoryException(1865, "Invalid data: System Domain is missing");
			}
			
			// Changes go into the live config first and are persisted by the save call below.
			DirectoryConfigCommon dcCommon = DirectoryConfigCommon.getConfig();
			dcCommon.setSpiFactory(dpbCommon.getSpiFactory());
			DirectoryConfigCommon.setDomainTable(hDomainTable);
			DirectoryConfigCommon.setProviderTable(new Hashtable(dpbCommon.getProviderTable()));
			dcCommon.setLogLevel(DSLevel.toDSLevel(dpbCommon.getLogLevel()));
			dcCommon.save(); 

			// When the LDAP provider is enabled, updateSchema re-saves the current LDAP config.
			// Its errors are logged, not thrown, so setConfig carries on.
			if (isDirectoryServiceAdminLDAPEnabled()){
				updateSchema();
			}
		}
		
		if( dpb.isLdapUpdated() ) {

			// This half runs after the common half has already been saved, when both are flagged.
			dpbLdap = dpb.getPropertyBeanLdap();
		
			DirectoryConfigLDAP dcLdap = DirectoryConfigLDAP.getConfig();
			dcLdap.setAgentDn(dpbLdap.getAgentDn());
			dcLdap.setAgentPassword(dpbLdap.getAgentPassword());
			dcLdap.setAuthLevel(dpbLdap.getAuthLevel());
			dcLdap.setGroupSearchFilter(dpbLdap.getGroupSearchFilter());
			dcLdap.setHosts(dpbLdap.getHosts());
			dcLdap.setNamespaceRoot(dpbLdap.getNamespaceRoot());
			dcLdap.setRdnKey(dpbLdap.getRdnKey());
			dcLdap.setUserAccessFilter(dpbLdap.getUserAccessFilter());
			dcLdap.setUserPrivacyFilter(dpbLdap.getUserPrivacyFilter());
			dcLdap.setUserMembershipFilter(dpbLdap.getUserMembershipFilter());
			dcLdap.setAutoSyncDayInterval(dpbLdap.getAutoSyncDayInterval());
			dcLdap.setAutoSyncHour(dpbLdap.getAutoSyncHour());
			dcLdap.setAutoSyncMinute(dpbLdap.getAutoSyncMinute());
			dcLdap.setAgentType(dpbLdap.getAgentType());
			dcLdap.setAuthMode(dpbLdap.getAuthMode());
			dcLdap.setDnFormat(dpbLdap.getDnFormat());
			dcLdap.setPort(dpbLdap.getPort());
			dcLdap.setSearchScope(dpbLdap.getSearchScope());
			dcLdap.setServerType(dpbLdap.getServerType());
			dcLdap.setSslPort(dpbLdap.getSslPort());
			dcLdap.setVersion(dpbLdap.getVersion());
			dcLdap.setEnableAutoCreateGroup(dpbLdap.getEnableAutoCreateGroup());
			dcLdap.setEnableAutoCreateUser(dpbLdap.getEnableAutoCreateUser());
			dcLdap.setEnableAutoRemoveGroup(dpbLdap.getEnableAutoRemoveGroup());
			dcLdap.setEnableAutoSync(dpbLdap.getEnableAutoSync());
			dcLdap.setEnableAutoRemoveUser(dpbLdap.getEnableAutoRemoveUser());
			dcLdap.setEnableDynamicGroups(dpbLdap.getEnableDynamicGroups());
			dcLdap.setEnableGroupSearchFilter(dpbLdap.getEnableGroupSearchFilter());
			dcLdap.setEnableGroups(dpbLdap.getEnableGroups());
			dcLdap.setEnableLoginSynch(dpbLdap.getEnableLoginSynch());
			dcLdap.setEnableSsl(dpbLdap.getEnableSsl());
			dcLdap.setEnableUserAccessFilter(dpbLdap.getEnableUserAccessFilter());
			dcLdap.setEnableUserPrivacyFilter(dpbLdap.getEnableUserPrivacyFilter());
			dcLdap.setEnableMembershipFilter(dpbLdap.getEnableMembershipFilter());
			dcLdap.setEnableWriteback(dpbLdap.getEnableWriteback());
			dcLdap.setGlobalPropertyMapUsers(dpbLdap.getGlobalPropertyMapUsers());
			dcLdap.setGlobalPropertyMapGroups(dpbLdap.getGlobalPropertyMapGroups());
			dcLdap.setObjectDataUser(dpbLdap.getObjectDataUser());
			dcLdap.setObjectDataGroup(dpbLdap.getObjectDataGroup());
			// A single save follows all the setters. A setter that throws leaves the earlier
			// fields changed in memory but not persisted.
			dcLdap.save();
		}
	}
	
	/**
	 * One logger is shared by every instance and by the static helper below.
	 */
	private static DSLogger		_dscLog = DSLogger.getInstance( "com.cymelia.docushare.directory" );
	/**
	 * Re-saves the current LDAP config unchanged. DirectoryException and DSException are caught
	 * and produce no exception to the caller; they are logged only when debug logging is on.
	 */
	private void updateSchema()
 	{
 		DirectoryConfigLDAP theDCLdap = null;
		try {
			theDCLdap = DirectoryConfigLDAP.getConfig();
			if( _dscLog.isDebugEnabled() ) {
 				_dscLog.debug("DirectoryConfigBean start save schema change. ");
 			}
			theDCLdap.save();
			if( _dscLog.isDebugEnabled() ) {
				_dscLog.debug("DirectoryConfigBean finish save schema change. ");
			}
		} catch (DirectoryException ex) {
			if( _dscLog.isDebugEnabled() ) {
				_dscLog.error("DirectoryConfigBean met DirectoryException " + ex.getMessage());
			}				
		} catch (DSException e) {
			if( _dscLog.isDebugEnabled() ) {
				_dscLog.debug("DirectoryConfigBean met DSException " + e.getMessage());
			}
		}
	}
	
	/**
	 * Looks only at the row keyed LDAP. With no such row, or an empty one, the result stays true.
	 */
	public static boolean isDirectoryServiceAdminLDAPEnabled(){
 		// check each entry in the provider table for the LDAP row
		Hashtable providerTable = DirectoryConfigCommon.getProviderTable();
		Iterator it = providerTable.keySet().iterator();
		
		// enabled unless the LDAP row says otherwise
		boolean isEnabled = true;
		try{
			while(it.hasNext()){
	 			String label = (String)it.next();
	 			String[] saProviderTableRow = (String[])providerTable.get(label);
	 			if( label.equals("LDAP") ) {
		 			if( saProviderTableRow.length > 0 ) {
		 				// column 3 holds the enabled flag
		 				String value = saProviderTableRow[3];
		 				// Boolean.parseBoolean ignores case and yields false for anything but
		 				// true, including null; for example, a value of Yes counts as disabled.
		 				isEnabled = Boolean.parseBoolean(value);
					}
	 			}
			}
		}catch(Exception e) {
			// Any exception while reading the table ends the scan, and the method returns whatever
			// isEnabled held at that point.
			if( _dscLog.isDebugEnabled() ) {
				_dscLog.error("IConfigurableImpl isDirectoryServiceAdminLDAPEnabled: met exception " + e.getMessage());
			}
		}
		if( _dscLog.isDebugEnabled() ) {
			_dscLog.debug("IConfigurableImpl isDirectoryServiceAdminLDAPEnabled: return=" + isEnabled);
		}
		return isEnabled;
	}
	
	/**
	 * Tests config, should except if anything is wrong
	 * @param configData object implementing this interface
	 * @return true
	 */
	public boolean testConfig(Object configData, Object credential)
		throws Exception
	{
		// Only the credential is validated here; once it passes, the method returns true.
		if (!AuthenticationUtilities.validateCredential(credential)){
	 			throw new DirectoryException(16, "Invalid credentials");
	 	}
		return true;
	}
	
	/**
	 * Determines whether the config is testable.
	 * @param credential caller's credential
	 * @return true if Config is testable, else false
	 */
	public boolean canTestConfig(Object credential)
		throws Exception
	{
		// After a valid credential it always reports false, so callers are told the configuration
		// cannot be tested.
		if (!AuthenticationUtilities.validateCredential(credential)){
	 		throw new DirectoryException(16, "Invalid credentials");
	 	}
		return false;
	}
	
}
