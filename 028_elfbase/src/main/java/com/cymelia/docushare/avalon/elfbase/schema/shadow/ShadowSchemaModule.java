/*
 * Module that registers the five schema REST resources and binds SchemaValidation as the
 * ClassesRNCValidation implementation. It also registers UpgradeManagerImpl, which describes one
 * upgrade step from its config element, through a config manager binder.
 */
package com.cymelia.docushare.avalon.elfbase.schema.shadow;

import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.AbstractShadowModule;
import com.cymelia.docushare.shadow.application.config.ConfigManagerBinder;
import com.cymelia.docushare.shadow.platform.ClassesRNCValidation;

public class ShadowSchemaModule extends AbstractShadowModule implements Module {
    @Override
    public void configure() {
        bindResource(SchemaResource.class);
        bindResource(GenerationResource.class);
        bindResource(UpgradeResource.class);
        bindResource(SchemaResetIndexes.class);
        bindResource(ValidateResource.class);

        // Any injection point asking for ClassesRNCValidation receives a SchemaValidation.
        bind(ClassesRNCValidation.class).to(SchemaValidation.class);

        // Register the upgrade step config manager
        ConfigManagerBinder m = new ConfigManagerBinder(binder());
        // The binder is built on this module's own binder, so the registration joins the same
        // configuration.
        m.def(UpgradeManagerImpl.class);
    }
}
