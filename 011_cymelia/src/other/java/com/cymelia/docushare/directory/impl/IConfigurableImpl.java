/*
 * Lets an authorized caller read and replace the directory service configuration remotely over
 * RMI. getConfig copies the settings of the common and LDAP config objects into two property beans
 * and returns them wrapped in one DirectoryPropertyBean; setConfig takes such a bean back, copies
 * each updated half into the matching config object and saves it. Both check the credential first,
 * then require the service state to be Initialized, Running or Starting. testConfig and
 * canTestConfig only check the credential and return fixed answers.
 */
package com.cymelia.docushare.directory.impl;

import com.cymelia.docushare.authentication.AuthenticationUtilities;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.directory.DirectoryException;
import com.cymelia.docushare.directory.DirectoryService;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class implements the IConfigurable interface.
 *
 */
public class IConfigurableImpl extends UnicastRemoteObject implements IConfigurable {

    public IConfigurableImpl() throws RemoteException {
    }
    
    @Override
    public Object getConfig(Object oCredential) throws Exception {
        // The credential check comes before the state check, so a bad credential gives code 16
        // whatever the service state.
        if (!AuthenticationUtilities.validateCredential(oCredential)) {
            throw new DirectoryException(16,"Invalid credentials");
        }

        String sState = DirectoryService.getState();
        // Any other state fails with code 1701; the same set of allowed states is repeated in
        // setConfig, so a change must touch both.
        if (!sState.equals("Initialized") &&
            !sState.equals("Running") &&
            !sState.equals("Starting")) {
            throw new DirectoryException(1701,"IConfigurable - Invalid service state: " + sState);
        }
        
        DirectoryPropertyBeanCommon dpbCommon = new DirectoryPropertyBeanCommon();
        DirectoryPropertyBeanLDAP dpbLdap = new DirectoryPropertyBeanLDAP();

        // The common bean takes the domain, provider and provider combo tables from static
        // accessors, but the SPI factory and log level from the config instance.
        DirectoryConfigCommon dcCommon = DirectoryConfigCommon.getConfig();
        dpbCommon.setSpiFactory(dcCommon.getSpiFactory());
        dpbCommon.setDomainTable(DirectoryConfigCommon.getDomainTable());
        dpbCommon.setProviderTable(DirectoryConfigCommon.getProviderTable());
        dpbCommon.setProviderComboTable(DirectoryConfigCommon.getProviderComboTable());
        dpbCommon.setLogLevel(dcCommon.getLogLevel().toString());

        // The LDAP bean receives each LDAP setting through matching getter and setter pairs; a new
        // LDAP setting must be added here and in the mirror block of setConfig to travel both
        // ways.
        DirectoryConfigLDAP dcLdap = DirectoryConfigLDAP.getConfig();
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

        // Returned as a plain Object; setConfig casts back to this same type, so callers hand this
        // bean, edited, to setConfig.
        DirectoryPropertyBean dpb = new DirectoryPropertyBean(dpbCommon, dpbLdap);
        return dpb;
    }

    @Override
    public void setConfig(Object oConfigData, Object oCredential) throws Exception {
        if (!AuthenticationUtilities.validateCredential(oCredential)) {
            throw new DirectoryException(16,"Invalid credentials");
        }

        String sState = DirectoryService.getState();
        if (!sState.equals("Initialized") &&
            !sState.equals("Running") &&
            !sState.equals("Starting")) {
            throw new DirectoryException(1701,"IConfigurable - Invalid service state: " + sState);
        }

        // A value of any other type fails the cast with ClassCastException, which the method lets
        // propagate.
        DirectoryPropertyBean dpb = (DirectoryPropertyBean)oConfigData;
        DirectoryPropertyBeanCommon dpbCommon = null;
        DirectoryPropertyBeanLDAP dpbLdap = null;

        // Each half is written only when the bean flags it as updated, so an unflagged half keeps
        // its stored values even if the bean's copy was changed.
        if (dpb.isCommonUpdated()) {
            dpbCommon = dpb.getPropertyBeanCommon();
            
            // Integrity check
            Hashtable hDomainTable = dpbCommon.getDomainTable();
            // Example: rows whose first columns are "System" and "Sales" pass, while rows for
            // "Sales" alone reach the throw below. The check runs before anything is written, so a
            // rejected table leaves the common config unchanged.
            Enumeration iDomainRows = hDomainTable.elements();
            boolean bSystemFound = false;
            while (iDomainRows.hasMoreElements())
            {
            	String []saDomain = (String[])iDomainRows.nextElement();
            	// Matching is exact and case-sensitive through equals, and one matching row is
            	// enough.
            	if (saDomain[0].equals("System"))
            		bSystemFound = true;
            }
            
            if (!bSystemFound)
            {
                throw new DirectoryException(1865, "Invalid data: System Domain is missing");
            }
            
            // No integrity issues, save the info
            DirectoryConfigCommon dcCommon = DirectoryConfigCommon.getConfig();
            dcCommon.setSpiFactory(dpbCommon.getSpiFactory());
            DirectoryConfigCommon.setDomainTable(hDomainTable);
            DirectoryConfigCommon.setProviderTable(dpbCommon.getProviderTable());
            dcCommon.setLogLevel(dpbCommon.getLogLevel());
            dcCommon.save();
        }        
        // The LDAP half mirrors getConfig field for field and ends with its own save.
        if (dpb.isLdapUpdated()) {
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
            dcLdap.save();
        }
    }

    @Override
    public boolean testConfig(Object configData, Object credential) throws Exception {

        if (!AuthenticationUtilities.validateCredential(credential)) {
            throw new DirectoryException(16,"Invalid credentials");
        }

    	// Returns true for any valid credential without looking at configData.
    	return true;
    }

    @Override
    public boolean canTestConfig(Object credential) throws Exception {
        if (!AuthenticationUtilities.validateCredential(credential)) {
            throw new DirectoryException(16,"Invalid credentials");
        }
        // Returns false for any valid credential, while an invalid one still throws code 16.
        return false;
    }

}
