package com.cymelia.docushare.avalon.debug.configs.shadow;

import com.cymelia.docushare.shadow.application.AbstractShadowModule;

/**
 * Guice Module used to assist in injecting this module into the base module.
 *
 */
public class Module extends AbstractShadowModule implements com.cymelia.docushare.shadow.Module
{

    /**
     * Guice bindings for this module.
     */
    @Override
    public void configure()
    {
        // All three resources need binding. NoConfigsResource answers the bare /configs/ path,
        // which the ConfigsResource routes do not list.
        bindResource(ConfigsResource.class);
        bindResource(NoConfigsResource.class);
        bindResource(ManagersResource.class);
    }

}
