/*
 * Builds a ServiceLocator through a datastore class picked at run time. It also reads or writes a
 * named service's configuration through a remote handle that DSConnect returns for the CONFIG
 * type. getConfig and setConfig each fetch a new handle on every call, so no connection is kept
 * between calls.
 */
package com.cymelia.docushare.config;

import com.cymelia.docushare.connect.DSConnect;

import java.util.Properties;

public class ConfigLocatorFactory
{
    
    private static ServiceLocator mLocator = null;

    public static ServiceLocator createServiceLocator(Properties properties)
	throws Exception
    {
        String className = properties.getProperty( "com.cymelia.docushare.config.IServiceLocatorDatastore");
		if ( className == null )
			className = "com.cymelia.docushare.config.XMLServiceLocatorDatastoreImpl";

        // The named class needs a public no-argument constructor and must implement
        // IServiceLocatorDatastore, or the cast throws ClassCastException.
        IServiceLocatorDatastore datastore = (IServiceLocatorDatastore)Class.forName( className ).newInstance();
        return datastore.getServiceLocator( properties );
    }
    
    public static IConfigurable getIConfigurable(String serviceName)
    throws Exception
    {

    	return (IConfigurable) DSConnect.connect(serviceName,
                                                 ServiceLocator.CONFIG);
    }
    
    public static Object getConfig(String serviceName, Object tokenId)
	throws Exception
    {
        
        IConfigurable configInstance = getIConfigurable(serviceName);
        return configInstance.getConfig(tokenId);
    }
    
    public static void setConfig(String serviceName, Object properties, Object tokenId)
    throws Exception
    {
        
        IConfigurable configInstance = getIConfigurable(serviceName);
        configInstance.setConfig(properties, tokenId);
    }
}
