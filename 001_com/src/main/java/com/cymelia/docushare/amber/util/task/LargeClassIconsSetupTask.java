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

/**
 * A task used to setup the XML for the large class icons.
 */
public class LargeClassIconsSetupTask implements ISetupTask, IConfigurable {
	
	private DSLogger mLogger;
	private HashMap mAdminProperties;
	private ClassIconsBean mBean;
	private AmberUtility mAmberUtility;
	
	public void setup(AmberUtility amberUtility) throws Exception {
		
		// Get the values from the amberUtility bean.  
        mAmberUtility   = amberUtility;
		mLogger         = mAmberUtility.getLogger();
		
		// Create the bean, then export this object and register it with DSConnect.  
        createBean();
		// createBean runs before the export, so a failing store aborts setup and this object is
		// never registered with DSConnect. Port 0 lets RMI choose the port.
		UnicastRemoteObject.exportObject( this, 0 );
		DSConnect.export( "large_classicons", ServiceLocator.CONFIG, this ); 
		
	}
	
	
    /**
     * Create the class icons bean.
     */
    private ClassIconsBean createBean() throws Exception {        
        
        // Get the class icons property data store.
        mAdminProperties = mAmberUtility.getAdminProperties();
        // The admin properties may name the store class under the interface's fully qualified
        // name. Otherwise the XML implementation is used. newInstance needs a public no-argument
        // constructor.
        String className = (String)mAdminProperties.get( "com.cymelia.docushare.amber.jmx.display.IClassIconsPropertyDatastore");            
        if( className == null) className = "com.cymelia.docushare.amber.jmx.display.XMLClassIconsPropertyDatastoreImpl";            
        IClassIconsPropertyDatastore store = (IClassIconsPropertyDatastore)Class.forName(className).newInstance(); 
        
        // Get the bean from the store.    
        HashMap map = new HashMap();
        // setConfig passes the same file name, so reads and writes go to the same file.
        map.put( "CLASSICONS_CONFIG", "LargeClassIcons.xml" );
        mBean = store.getClassIconsBean( map );      
        
        // Return the bean.
        return mBean;
        
    }



	/**
     * @see IConfigurable#getConfig(Object)
     */
	public Object getConfig(Object credential) throws Exception{     
		// This rebuilds the bean from the store if setup has not created one.
		if(mBean == null)
			return createBean();
		return mBean;
	}

	/**
     * @see IConfigurable#setConfig(Object, Object)
     */
	public void setConfig(Object data, Object credential) throws Exception{     
		// testConfig throws on a wrong credential before anything is cast or written. A
		// non-ClassIconsBean fails the cast before the store is touched.
		testConfig(data, credential);
		ClassIconsBean bean = (ClassIconsBean) data;
								
		mAdminProperties = mAmberUtility.getAdminProperties();
		String className = (String)mAdminProperties.get( "com.cymelia.docushare.amber.jmx.display.IClassIconsPropertyDatastore");
		if( className == null) className = "com.cymelia.docushare.amber.jmx.display.XMLClassIconsPropertyDatastoreImpl";            
		IClassIconsPropertyDatastore store = (IClassIconsPropertyDatastore)Class.forName(className).newInstance();
		
		// Set the bean in the store. 
        HashMap map = new HashMap();   
        map.put( "CLASSICONS_CONFIG", "LargeClassIcons.xml" );
        map.put( "properties", System.getProperties() );
        map.put( "classIconBean", data );
		store.setClassIconsBean(map);
		
		// The cache is updated only after the store accepted the bean, so a failed write leaves
		// the previous bean in place.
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
