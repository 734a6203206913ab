/*
 * Registers the action-icon REST resources and declares SimpleActionIcon and ActionIconsGroup as
 * configuration-managed types through ConfigManagerBinder. It also installs an assisted-injection
 * factory, so that ActionIconComparatorFactory.create(handle) returns comparators whose other
 * constructor arguments are injected.
 */
package com.cymelia.docushare.avalon.falcon.actionIcons.shadow;

import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.AbstractShadowModule;
import com.cymelia.docushare.shadow.application.config.ConfigManagerBinder;

public class ShadowActionIconsModule extends AbstractShadowModule implements Module {

    public void configure() {
        bindResource(ActionIcons.class);
        bindResource(ActionDependencyResource.class);
        bindResource(AllActionsResource.class);
        bindResource(SingleActionResource.class);
        bindResource(ActionIconsByGroup.class);
        bindResource(IconsResource.class);
        ConfigManagerBinder m = new ConfigManagerBinder(binder());
        m.def(SimpleActionIcon.class);
        m.def(ActionIconsGroup.class);

        // FactoryModuleBuilder implements the factory interface at runtime, passing the handle
        // into the @Assisted constructor parameter.
        install(new FactoryModuleBuilder().build(ActionIconComparatorFactory.class));
    }


}
