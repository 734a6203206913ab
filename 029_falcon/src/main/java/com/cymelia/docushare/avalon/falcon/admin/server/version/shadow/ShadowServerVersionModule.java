/*
 * Registers the server-version XML resource with the shadow framework when this module is
 * configured.
 */
package com.cymelia.docushare.avalon.falcon.admin.server.version.shadow;

import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.AbstractShadowModule;

public class ShadowServerVersionModule extends AbstractShadowModule implements Module {
    @Override
    public void configure() {
        bindResource(ShadowServerVersionResource.class);
    }
}
