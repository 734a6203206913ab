/*
 * Holds the service's XML configuration and a map of server beans keyed by server name, built from
 * that document. setConfig must run before any lookup. It stores the document, reads the log
 * level, parses the server rows, and then initializes the sync signals for the loaded server
 * names. The deletion checks use an LDAPRestfulUtil created with the token from setToken. They
 * fetch the admin group, take its handle, and ask per server whether any admin users would remain,
 * and they refuse everything while a sync is running.
 */
package com.cymelia.falcon.directory.service;

import com.google.inject.Inject;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.falcon.directory.bean.ServerBean;
import com.cymelia.falcon.directory.bean.ServerBeanFactory;
import com.cymelia.falcon.directory.util.LDAPRestfulUtil;
import com.cymelia.falcon.directory.util.LDAPRestfulUtilFactory;
import com.cymelia.falcon.directory.util.LDAPSignal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

public class DirectoryServiceConfig
{
	private Document doc = null;
    private HashMap<String, ServerBean> _hmServerBeans;
    /**
     * INFO stays the value whenever the LogLevel element cannot be read, because initialLogLevel
     * logs the exception and leaves this field unchanged.
     */
    private String sLogLevel = "INFO";
    private final ServerBeanFactory serverBeanFactory;
    private final LDAPSignal ldapSignal;
    private final LDAPRestfulUtilFactory restfulUtilFactory;
    /**
     * Passed as is to restfulUtilFactory.create, so it is null unless setToken was called first.
     */
    private String token;
    private HashMap<String, String> hmLastSync = new HashMap<String, String>();
    private static Logger cat = Logger.getLogger("com.cymelia.falcon.directory.service.KVServiceImpl");

    @Inject
    public DirectoryServiceConfig(final ServerBeanFactory serverBeanFactory, final LDAPSignal ldapSignal, final LDAPRestfulUtilFactory restfulUtilFactory) {
    	this.serverBeanFactory = serverBeanFactory;
    	this.ldapSignal = ldapSignal;
    	this.restfulUtilFactory = restfulUtilFactory;
    }
    
    public void setToken(final String token) {
        this.token = token;
    }
    
    public synchronized void updateLastSyncTime(final String serverName) {
    }

    /**
     * A server counts as deletable only when found/objects in the reply has at least one child.
     * For example, two admin-user objects give true and zero give false. A missing found/objects
     * element is logged and also gives false.
     */
    private boolean isDeletable(String serverName, LDAPRestfulUtil restfulUtil, String adminGroupHandle) {
        Document adminUsersDoc = restfulUtil.getRemainingAdminUsers(serverName, adminGroupHandle);
        Element eAdminUsers = JDOMUtil.selectElement(adminUsersDoc,
                "found/objects");
        if (eAdminUsers != null)
            return eAdminUsers.getChildren().size() > 0 ? true : false;
        else {
        	DirectoryServiceConfig.cat.info("DirectoryServiceConfig: isDeletable eAdminUsers is null");
            return false;
        }
    }
    
    public boolean isDeletable(String serverName) {
        
        // This uses the argument-less isSyncing, so the check does not consider serverName itself.
        if (this.ldapSignal.isSyncing()) {
            return false; // during syncing, can't delete, cause admin group user could be deleted 
        }
        else {
    		LDAPRestfulUtil restfulUtil = this.restfulUtilFactory.create(this.token);
            Document adminGroupDoc = restfulUtil.getAdminGroup();
            // Only the first object in the admin-group reply is used; its handle attribute
            // identifies the group for the remaining-admin query.
            Element eAdminGroup = JDOMUtil.selectElement(adminGroupDoc,
                    "found/objects/object[1]");
        	if (eAdminGroup != null) {
        		String adminGroupHandle = eAdminGroup.getAttributeValue("handle");
        		return this.isDeletable(serverName, restfulUtil, adminGroupHandle);
        	}
            else {
            	DirectoryServiceConfig.cat.info("DirectoryServiceConfig: isDeletable eAdminGroup is null");
                return false;
            }
        }
        
    }

	public ArrayList<String> getDeletableServer() {
		ArrayList<String> deletableServers = new ArrayList<String>();
		// During a sync this returns an empty list, not null, so callers can iterate it directly.
		if (this.ldapSignal.isSyncing()) {
			return deletableServers; // during syncing, can't delete, cause
										// admin group user could be deleted
		} else {
			LDAPRestfulUtil restfulUtil = this.restfulUtilFactory
					.create(this.token);
			Document adminGroupDoc = restfulUtil.getAdminGroup();
			Element eAdminGroup = JDOMUtil.selectElement(adminGroupDoc,
					"found/objects/object[1]");
			if (eAdminGroup != null) {
				String adminGroupHandle = eAdminGroup.getAttributeValue(
						"handle");
				
				// The same restfulUtil and admin handle are reused for every server, so the admin
				// group is fetched once per call. The iteration needs the map that setConfig
				// builds.
				for (String serverName : this._hmServerBeans.keySet()) {
					if (this.isDeletable(serverName, restfulUtil, adminGroupHandle)) {
						deletableServers.add(serverName);
					}
				}
			} else {
				DirectoryServiceConfig.cat
						.info("DirectoryServiceConfig: getDeletableServer eAdminGroup is null");
			}

			return deletableServers;
		}
	}
    
	/**
	 * The map is replaced before parsing, so a second call discards the beans from the first. The
	 * signals are initialized last because they are built from the map's keys.
	 */
	public void setConfig(final Document document) {
		this.doc = document;

		this._hmServerBeans = new HashMap<String, ServerBean>();
		this.initialLogLevel();
		this.getServerTable();
		// only set sync singals in LDAP config
		DirectoryServiceConfig.cat
				.debug("LDAP Config is going to init sync singal");
		this.ldapSignal.initSyncSignals(this._hmServerBeans.keySet());
	}

    private void initialLogLevel()
	{
		try
		{
			Element eLogLevel = JDOMUtil.selectElement(this.doc,
                    "config/DirectoryServiceConfig/LogLevel");
			this.sLogLevel = eLogLevel.getText();
		}
		catch (Exception e)
		{
            DirectoryServiceConfig.cat.error("DirectoryServiceConfig.initialLogLevel met an exception", e);
		}
	}
	
	/**
	 * Entire XML document of this service.
	 * @return
	 */
	public Document getConfig()
	{
		return this.doc;
	}
	
    public ServerBean getServerBean(final String sServerName)
    {
        // Returns null both before setConfig has run and when no server has that name.
        if (this._hmServerBeans != null)
            return this._hmServerBeans.get(sServerName);

        return null;
    }
    
	public Collection<ServerBean> getAllServerBeans() {
		if (this._hmServerBeans != null)
			return this._hmServerBeans.values();

		return null;
	}
	
	public String getLogLevel() {
		return this.sLogLevel;
	}

	private void getServerTable()
	{
		try
		{
			// The table element is cloned, so the clear at the end of this method empties only the
			// copy's children and leaves the stored document intact.
			Element eServerTable = (Element) JDOMUtil.selectElement(this.doc,
                    "config/DirectoryServiceConfig/DirConfigLDAPServers").clone();
			List<Element> lElements = eServerTable.getChildren();
			ServerBean serverRow;
			for (Element element : lElements)
			{
                // Each row has its own try, so a malformed server entry is logged with its XML and
                // skipped while the other rows still load.
                try
                {
                	serverRow = this.serverBeanFactory.create(element.getChild("Config"));
                	// If two rows share a server name, the later row replaces the earlier bean.
                	this._hmServerBeans.put(serverRow.get_sServerName(), serverRow);
                }
                catch (Exception e)
                {
                    DirectoryServiceConfig.cat
                            .info("DirectoryServiceConfig: getServerTable: failed to initiate server config "
                                    + JDOMUtil.jdomToString(element));
                    DirectoryServiceConfig.cat.error("DirectoryServiceConfig: getServerTable met an exception", e);
                }
			}
			lElements.clear();
		}
		catch (Exception e)
		{
            // If the DirConfigLDAPServers element cannot be read at all, the map stays empty and
            // no sync signals get server names.
            DirectoryServiceConfig.cat.error("DirectoryServiceConfig: getServerTable catch an exception", e);
		}
	}
	
	public void close()
	{

		// The map is cleared but kept non-null, so after close getServerBean returns null and
		// getAllServerBeans returns an empty collection.
		if (this._hmServerBeans != null)
			this._hmServerBeans.clear();

	}
}
