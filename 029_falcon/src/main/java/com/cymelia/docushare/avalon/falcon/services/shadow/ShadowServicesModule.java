/*
 * Registers the services resource and declares ServicesGroup and ServiceManagerImpl to a
 * ConfigManagerBinder; these implement the interfaces that ConfigMaster.getManagers is later asked
 * for.
 */
package com.cymelia.docushare.avalon.falcon.services.shadow;

import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.AbstractShadowModule;
import com.cymelia.docushare.shadow.application.config.ConfigManagerBinder;

public class ShadowServicesModule extends AbstractShadowModule implements Module {

    @Override
    public void configure() {
        bindResource(ShadowServicesResource.class);
        ConfigManagerBinder m = new ConfigManagerBinder(binder());
        m.def(ServicesGroup.class);
        m.def(ServiceManagerImpl.class);
    }
}
