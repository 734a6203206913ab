/*
 * Registers the admin-menu XML resource with the shadow framework when this module is configured.
 */
package com.cymelia.docushare.avalon.falcon.admin.menu.shadow;

import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.AbstractShadowModule;

public class ShadowAdminMenuModule extends AbstractShadowModule implements Module {
    @Override
    public void configure() {
        bindResource(ShadowAdminMenuResource.class);
    }
}
