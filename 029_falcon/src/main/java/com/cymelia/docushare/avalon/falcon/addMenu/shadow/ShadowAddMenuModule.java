/*
 * Registers the four add-menu resources and the three configurable add-menu managers with Guice.
 */
package com.cymelia.docushare.avalon.falcon.addMenu.shadow;

import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.AbstractShadowModule;
import com.cymelia.docushare.shadow.application.config.ConfigManagerBinder;

public class ShadowAddMenuModule extends AbstractShadowModule implements Module {

    public void configure() {
        bindResource(AddResource.class);
        bindResource(AllAddResource.class);
        bindResource(IconsResource.class);
        bindResource(GroupsResource.class);

        // ObjectAdd, SubTypeAdd and AddMenuGroup are defined through a ConfigManagerBinder
        // wrapping this module's own binder.
        ConfigManagerBinder m = new ConfigManagerBinder(binder());
        m.def(ObjectAdd.class);
        m.def(SubTypeAdd.class);
        m.def(AddMenuGroup.class);
    }
}
