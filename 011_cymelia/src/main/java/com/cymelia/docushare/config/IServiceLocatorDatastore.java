package com.cymelia.docushare.config;

import java.util.Properties;

/**
 * Where the service locator (the addresses of the services) is kept; ConfigLocatorFactory loads
 * the implementation named by the property com.cymelia.docushare.config.IServiceLocatorDatastore.
 */
public interface IServiceLocatorDatastore {

    /**
     * Reads the locator with the given properties; failures are thrown to the caller.
     */
    public ServiceLocator getServiceLocator(Properties properties) throws Exception;

    public void saveServiceLocator(ServiceLocator instance, Properties properties) throws Exception;
}
