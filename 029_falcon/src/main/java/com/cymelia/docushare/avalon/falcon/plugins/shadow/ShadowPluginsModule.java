/*
 * Registers the two canDo REST resources, CanDoResource and CanDoPermissionsResource, with the
 * shadow application when the module is configured.
 */
package com.cymelia.docushare.avalon.falcon.plugins.shadow;

import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.AbstractShadowModule;

public class ShadowPluginsModule extends AbstractShadowModule implements Module {

  @Override
  public void configure() {
    bindResource(CanDoResource.class);
    bindResource(CanDoPermissionsResource.class);
  }

}
