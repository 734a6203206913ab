package com.cymelia.docushare.avalon.falcon.editSelected.shadow;

import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.AbstractShadowModule;
import com.cymelia.docushare.shadow.application.config.ConfigManagerBinder;

/**
 * <p>
 * Binds the Edit Selected resources and defines the default group and action managers.
 * </p>
 */

public class ShadowEditSelectedModule extends AbstractShadowModule implements Module {
    public void configure() {
        bindResource(EditSelectedResource.class);
        bindResource(EditSelectedValid.class);
        bindResource(EditSelectedAllResource.class);
        bindResource(IconsResource.class);


        // Registers the default group manager and action manager types, so configuration can
        // define groups and actions without custom classes.
        ConfigManagerBinder m = new ConfigManagerBinder(binder());
        m.def(SimpleGroup.class);
        m.def(SimpleEditSelected.class);
    }

}
