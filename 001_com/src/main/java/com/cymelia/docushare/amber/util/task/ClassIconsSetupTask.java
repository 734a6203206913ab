/*
 * Loads class-icon display settings from ClassIcons.xml through a pluggable datastore and
 * publishes this task over RMI as "classicons", so remote clients can fetch and replace the
 * ClassIconsBean. The datastore class name is read from the shared admin properties on every load
 * and save, so those properties must be set on the AmberUtility before setup. getConfig returns
 * the cached bean. setConfig writes a new bean through a fresh datastore and then caches it.
 */
package com.cymelia.docushare.amber.util.task;

import com.cymelia.docushare.amber.jmx.display.ClassIconsBean;
import com.cymelia.docushare.amber.jmx.display.IClassIconsPropertyDatastore;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.util.DSLogger;

import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import com.cymelia.docushare.config.ServiceLocator;

 public class ClassIconsSetupTask implements ISetupTask, IConfigurable
{
	private DSLogger mLogger;
	private HashMap mAdminProperties;
	private ClassIconsBean mBean; 
	private AmberUtility mAmberUtility;
	
	@Override
	public void setup(AmberUtility amberUtility) throws Exception {
		mAmberUtility = amberUtility;
		mLogger = mAmberUtility.getLogger();
		
		mBean = createBean();
		UnicastRemoteObject.exportObject(this, 0); 
		DSConnect.export("classicons", ServiceLocator.CONFIG, this);// register/bind
	}
	
	private ClassIconsBean createBean() throws Exception {
		mAdminProperties = mAmberUtility.getAdminProperties();
		// A missing entry falls back to the XML datastore; reflection errors are not wrapped and
		// propagate to the caller.
		String  classIconClass =(String) mAdminProperties.get("com.cymelia.docushare.amber.jmx.display.IClassIconsPropertyDatastore");
		if ( classIconClass == null) 
			classIconClass = "com.cymelia.docushare.amber.jmx.display.XMLClassIconsPropertyDatastoreImpl";
		IClassIconsPropertyDatastore dataStore = (IClassIconsPropertyDatastore) Class.forName(classIconClass).newInstance();
		HashMap args = new HashMap();
		args.put("CLASSICONS_CONFIG", "ClassIcons.xml");
		// set ClassIconsBean
		mBean = dataStore.getClassIconsBean(args);
		
		return mBean;
	}
	
	/** IConfigurable methods */

	@Override
	public Object getConfig(Object credential) throws Exception {
		// The return value is ignored because createBean assigns mBean itself.
		if(mBean == null) 	 createBean();
		return mBean;
	}
	
	/**
	 * Set the ClassIcons.xml properties
	 */
	@Override
	public void setConfig(Object data, Object credential) throws Exception {
		// A wrong credential is rejected by exception before anything is written.
		testConfig(data, credential);
		
		ClassIconsBean bean = (ClassIconsBean) data;
		
		mAdminProperties = mAmberUtility.getAdminProperties();
		String  classIconClass =(String) mAdminProperties.get("com.cymelia.docushare.amber.jmx.display.IClassIconsPropertyDatastore");
		if ( classIconClass == null) 
			classIconClass = "com.cymelia.docushare.amber.jmx.display.XMLClassIconsPropertyDatastoreImpl";
		IClassIconsPropertyDatastore dataStore = (IClassIconsPropertyDatastore) Class.forName(classIconClass).newInstance();
		HashMap args = new HashMap();
		// The write receives the system properties, the bean and the file name, while the read in
		// createBean gets only the file name.
		args.put("properties", System.getProperties());
		args.put("classIconBean", data );
		args.put("CLASSICONS_CONFIG", "ClassIcons.xml");
		dataStore.setClassIconsBean(args);
		// The cache is updated only after setClassIconsBean returns, so a failed write leaves the
		// previous bean in place.
		mBean = bean; 
	}
    
	@Override
	public boolean testConfig(Object configData, Object credential) throws Exception{
		if ("123".equals(credential))
		   return true;
		else
			throw new Exception("Invalid credential");
	}
	
	public boolean canTestConfig(Object credential) throws Exception{
		if ("123".equals(credential))
		   return false;
		else
			throw new Exception("Invalid credential");
	}
 
}
