/*
 * Registers the licensed-components resource and defines LicensedComponentManagerImpl as a config
 * manager through a ConfigManagerBinder over this module's binder.
 */
package com.cymelia.docushare.avalon.elfbase.admin;

import com.cymelia.docushare.shadow.application.AbstractShadowModule;
import com.cymelia.docushare.shadow.application.config.ConfigManagerBinder;

public class AdminModule extends AbstractShadowModule {

  @Override
  public void configure() {
    bindResource(ShadowLicensedComponentsResource.class);

    ConfigManagerBinder m = new ConfigManagerBinder(binder());
    m.def(LicensedComponentManagerImpl.class);

  }
}
