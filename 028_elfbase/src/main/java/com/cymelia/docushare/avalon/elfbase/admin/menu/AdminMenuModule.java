/*
 * Binds AdminMenuBuilder, builds MenuFactory with assisted inject so that create() yields an
 * injected MenuImpl, and defines AdminMenuManagerImpl as a config manager.
 */
package com.cymelia.docushare.avalon.elfbase.admin.menu;

import com.google.inject.AbstractModule;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.config.ConfigManagerBinder;

public class AdminMenuModule extends AbstractModule implements Module {
  public void configure() {
    bind(AdminMenuBuilder.class);

    install(new FactoryModuleBuilder().implement(Menu.class, MenuImpl.class)
        .build(MenuFactory.class));
    ConfigManagerBinder m = new ConfigManagerBinder(binder());
    m.def(AdminMenuManagerImpl.class);
  }
}
