/*
 * Loads the admin menu as a list of MenuNode objects from a pluggable datastore and publishes this
 * task over RMI as "adminmenu", so remote clients can read and replace the menu. setup reads the
 * logger and admin properties from the AmberUtility, so these must already be set there;
 * AdminSettingsSetupTask is what stores the properties. getConfig returns the cached list.
 * setConfig saves a new list through a fresh datastore instance and rebuilds the link-to-category
 * map.
 */
package com.cymelia.docushare.amber.util.task;

import com.cymelia.docushare.amber.jmx.menu.IMenuNodeDatastore;
import com.cymelia.docushare.amber.jmx.menu.MenuNode;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.util.DSLogger;

import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.HashMap;
import com.cymelia.docushare.config.ServiceLocator;

 public class AdminMenuSetupTask implements ISetupTask, IConfigurable
{
	private DSLogger mLogger;
	private HashMap mAdminProperties;
	private AmberUtility mAmberUtility;
	private String mMenuNodeDataStore; //implementation
	private ArrayList mBean; //ArrayList of MenuNode objects
	
	@Override
	public void setup(AmberUtility amberUtility) throws Exception {
		mAmberUtility = amberUtility;
		mLogger = mAmberUtility.getLogger();
		mAdminProperties = mAmberUtility.getAdminProperties();

		// The datastore class name comes from the admin properties; if it is null, createBean
		// substitutes the XML implementation.
		mMenuNodeDataStore = (String) mAdminProperties.get("com.cymelia.docushare.amber.jmx.menu.IMenuNodeDatastoreImpl");
		mAmberUtility.setMenuNodeDataStore(mMenuNodeDataStore);
		
		mBean = createBean();
		// Exporting on port 0 lets RMI choose a free port; the exported object is then registered
		// with DSConnect.
		UnicastRemoteObject.exportObject(this, 0);
		DSConnect.export("adminmenu", ServiceLocator.CONFIG,this); // register/bind
	}
	
	private ArrayList createBean() throws Exception {
		if ( mMenuNodeDataStore == null) 
			mMenuNodeDataStore = "com.cymelia.docushare.amber.jmx.menu.XMLMenuNodeDatastoreImpl";
		if(mLogger.isDebugEnabled()){
			mLogger.debug("mMenuNodeDataStore = " + mMenuNodeDataStore);
		}
		
		try {
			IMenuNodeDatastore datastore = (IMenuNodeDatastore) Class.forName(mMenuNodeDataStore).newInstance();
			mBean = datastore.createMenuNodes();
			mAmberUtility.setMenuNodeDataStore(mMenuNodeDataStore);
			}
    
		catch (Exception ex) {
			// Any failure, from an unknown class name to a datastore error, is reported with this
			// one message.
			throw new Exception("AdministrationMenuError");
		}
    	return mBean;
	}
	
	private void setMenuToCategoryMap() {
		HashMap menuToCategoryMap = new HashMap();
		for(int x=0; x<mBean.size(); x++){					
			MenuNode node = (MenuNode) mBean.get(x);
			String category = node.getCategory();			
			// A node whose category is the string "null" is filed under its own id instead.
			if(category.equals("null"))
				category =  node.getId();
			menuToCategoryMap.put(node.getLink(),category);
		}
		mAmberUtility.setMenuToCategoryMap(menuToCategoryMap);
	}
	
	/** IConfigurable methods */

	@Override
	public Object getConfig(Object credential) throws Exception {
		if(mBean == null) 	mBean = createBean();
		return mBean;
	}
	
	@Override
	public void setConfig(Object data, Object credential) throws Exception {
		// testConfig throws on a wrong credential, so nothing is saved unless it passes.
		testConfig(data, credential);
		IMenuNodeDatastore store =  (IMenuNodeDatastore) Class.forName(mMenuNodeDataStore).newInstance(); 
		ArrayList bean = (ArrayList) data;
		store.saveMenuNodes(bean);
		setMenuToCategoryMap();
		mBean= bean; 
	}
    
	@Override
	public boolean testConfig(Object configData, Object credential) throws Exception{
		if ("123".equals(credential))
		   return true;
		else
			throw new Exception("Invalid credential");
	}
	
	/**
	 * Returns false for the accepted credential and throws for any other, so it never returns
	 * true.
	 */
	public boolean canTestConfig(Object credential) throws Exception{
		if ("123".equals(credential))
		   return false;
		else
			throw new Exception("Invalid credential");
	}
 
}
