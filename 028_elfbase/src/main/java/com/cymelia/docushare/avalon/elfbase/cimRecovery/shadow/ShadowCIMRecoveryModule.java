package com.cymelia.docushare.avalon.elfbase.cimRecovery.shadow;

import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.AbstractShadowModule;

/**
 * Registers the cimRecovery resource with the shadow application.
 */
public class ShadowCIMRecoveryModule extends AbstractShadowModule implements Module {

    @Override
    public void configure() {
        // register this plugin to handle the resources below
        bindResource(CIMRecoveryResource.class);
    }

}
