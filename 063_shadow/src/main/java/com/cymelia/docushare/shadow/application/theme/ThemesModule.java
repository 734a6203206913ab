package com.cymelia.docushare.shadow.application.theme;

import com.cymelia.docushare.shadow.application.AbstractShadowModule;
import com.cymelia.docushare.shadow.application.config.ConfigManagerBinder;

/**
 * Binds local services to interfaces in the context of this module
 */
public class ThemesModule extends AbstractShadowModule
{
	public void configure()
	{
      ConfigManagerBinder configManagerBinder = new ConfigManagerBinder(binder());
      // Registers the implementation so that configMaster.getManager can supply a ThemesManager
      // for each application.
      configManagerBinder.def(ThemesManagerImpl.class);
			
      bindResource(ShadowThemesResource.class);
	}
}
