/*
 * Guice module that registers DependencyManagerImpl as a config manager through
 * ConfigManagerBinder and binds the DependencyResource route.
 */
package com.cymelia.docushare.shadow.application.dependency;

import com.cymelia.docushare.shadow.application.AbstractShadowModule;
import com.cymelia.docushare.shadow.application.config.ConfigManagerBinder;

public class ShadowDependencyModule extends AbstractShadowModule {
	
	@Override
	public void configure() {
		ConfigManagerBinder m = new ConfigManagerBinder (binder());
		m.def (DependencyManagerImpl.class);
		bindResource (DependencyResource.class);
	}
}
