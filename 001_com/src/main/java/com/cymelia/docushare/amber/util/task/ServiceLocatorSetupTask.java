/*
 * Copies the configured IServiceLocatorDatastore class name from the admin properties into the
 * JVM-wide system properties. It then builds a ServiceLocator from those properties and stores it
 * on the AmberUtility for later tasks.
 */
package com.cymelia.docushare.amber.util.task;

import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.config.ConfigLocatorFactory;
import com.cymelia.docushare.config.ServiceLocator;

import java.util.HashMap;
import java.util.Properties;

public class ServiceLocatorSetupTask implements ISetupTask {
    public void setup(AmberUtility amberUtility) throws Exception {
    	amberUtility.getLogger();
    	HashMap amberProperties = amberUtility.getAdminProperties();
        // If the key is absent this is null, and Properties.setProperty then throws
        // NullPointerException.
        String iServiceLocatorClass = (String) amberProperties
            .get("com.cymelia.docushare.config.IServiceLocatorDatastore");
        Properties prop = System.getProperties();

        // Pass the configured datastore class to the service locator
        // through the system properties.
        prop.setProperty("com.cymelia.docushare.config.IServiceLocatorDatastore", iServiceLocatorClass);
        ServiceLocator instance = ConfigLocatorFactory.createServiceLocator(prop);
        amberUtility.setServiceLocator(instance);
    }
}
