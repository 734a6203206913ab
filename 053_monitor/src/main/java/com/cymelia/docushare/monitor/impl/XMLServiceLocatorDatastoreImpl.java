/*
 * Serves the service-locator datastore interface without reading any store: lookups ignore the
 * given properties and return a new default ServiceLocator on every call.
 */
package com.cymelia.docushare.monitor.impl;

import com.cymelia.docushare.config.IServiceLocatorDatastore;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.util.XMLBaseDatastore;

import java.util.Properties;

public class XMLServiceLocatorDatastoreImpl
extends XMLBaseDatastore
implements IServiceLocatorDatastore
{
    public ServiceLocator getServiceLocator(Properties p)
    throws Exception
    {
        return( new ServiceLocator() );
    }
    
    public void saveServiceLocator(ServiceLocator dc,Properties p)
    throws Exception
    {
        throw new RuntimeException("not implemented");
    }
}
