package com.cymelia.docushare.avalon.debug.refresh.shadow;

import com.cymelia.docushare.shadow.application.AbstractShadowModule;

/**
 * 
 * Registers the resource that refreshes the config items.
 * 
 */

public class RefreshConfigsModule extends AbstractShadowModule {

    /**
     * Registers the refresh resource so POST to /refreshConfigs reloads config items.
     */
    public void configure() {
        bindResource(ShadowRefreshConfigsResource.class);
    }

}
