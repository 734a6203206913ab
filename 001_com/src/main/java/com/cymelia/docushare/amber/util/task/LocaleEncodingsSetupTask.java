package com.cymelia.docushare.amber.util.task;

import com.cymelia.docushare.amber.jmx.locale.ILocaleSettingsPropertyDatastore;
import com.cymelia.docushare.amber.jmx.locale.LocaleSettingsBean;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.util.DSLogger;

import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import com.cymelia.docushare.config.ServiceLocator;

/**
 * A task used to setup the locale xml and properties.
 */
public class LocaleEncodingsSetupTask implements ISetupTask, IConfigurable {
	

	private DSLogger mLogger;
	private HashMap mAdminProperties;
	private LocaleSettingsBean mBean;
	private AmberUtility mAmberUtility;
	
	public void setup(AmberUtility amberUtility) throws Exception {

		// Get the values from the amberUtility bean.  
        mAmberUtility   = amberUtility;
		mLogger         = mAmberUtility.getLogger();
		// This is cached here, but createBean and setConfig re-read it from the utility, so later
		// changes on the utility are picked up.
		mAdminProperties = mAmberUtility.getAdminProperties();

		// Export this object and register it with DSConnect; the bean is created lazily.  
		UnicastRemoteObject.exportObject( this, 0 );
		// Unlike the large class icons task, no bean is built here. A failing store therefore
		// shows up only on the first getConfig call, not during setup.
		DSConnect.export( "LocaleSettings", ServiceLocator.CONFIG, this ); 
		
	}
	
	
    /**
     * Create the locale settings bean.
     */
    private LocaleSettingsBean createBean() throws Exception {        
        
        // Get the locale settings property data store.
        mAdminProperties = mAmberUtility.getAdminProperties();
        String className = (String)mAdminProperties.get( "com.cymelia.docushare.amber.jmx.locale.ILocaleSettingsPropertyDatastore");            
        if( className == null) className = "com.cymelia.docushare.amber.jmx.locale.XMLLocaleSettingsPropertyDatastoreImpl";            
        ILocaleSettingsPropertyDatastore store = (ILocaleSettingsPropertyDatastore)Class.forName(className).newInstance(); 
        
        // Get the bean from the store.    
        mBean = store.getLocaleSettingsBean( System.getProperties() );      
        
        // Return the bean.
        return mBean;
        
    }



	/**
     * @see IConfigurable#getConfig(Object)
     */
	public Object getConfig(Object credential) throws Exception{     
		if(mBean == null)
			return createBean();
		return mBean;
	}

	/**
     * @see IConfigurable#setConfig(Object, Object)
     */
	public void setConfig(Object data, Object credential) throws Exception{     
		// The credential is checked first. A wrong one throws before the cast, the store lookup or
		// any write.
		testConfig(data, credential);
		LocaleSettingsBean bean = (LocaleSettingsBean) data;
								
		mAdminProperties = mAmberUtility.getAdminProperties();
		String className = (String)mAdminProperties.get( "com.cymelia.docushare.amber.jmx.locale.ILocaleSettingsPropertyDatastore");
		if( className == null) className = "com.cymelia.docushare.amber.jmx.locale.XMLLocaleSettingsPropertyDatastoreImpl";            
		ILocaleSettingsPropertyDatastore store = (ILocaleSettingsPropertyDatastore)Class.forName(className).newInstance();
		
		// Set the bean in the store. 
		store.setLocaleSettingsBean(bean);
		
		// This is replaced only after setLocaleSettingsBean returns, so a store failure keeps the
		// old bean cached.
		mBean = bean;
	}

	/**
     * @see IConfigurable#testConfig(Object, Object)
     */
	public boolean testConfig(Object configData, Object credential) throws Exception {	
		if(!"123".equals(credential))
			throw new Exception("Invalid credential");
		return true;
	}


	/**
     * Checks the credential; config testing is not supported.
     */
	public boolean canTestConfig(Object credential) throws Exception
	{
		if(!"123".equals(credential))
			throw new Exception("Invalid credential");
		return false;
	}


}
