/*
 * Guice module for preferences. It generates the ApplicationPreferencesFactory implementation,
 * passes SimplePreferences to the config-manager binder and passes InitialPreferenceCache to the
 * config-reset binder.
 */
package com.cymelia.docushare.shadow.preferences;

import com.google.inject.AbstractModule;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.config.ConfigManagerBinder;
import com.cymelia.docushare.shadow.application.config.ConfigResetBinder;

public class PreferencesModule extends AbstractModule implements Module {

	@Override
	public void configure() {
        // The generated factory combines the injected cache provider with the per-call factory
        // arguments.
        install(new FactoryModuleBuilder()
        		.build(ApplicationPreferencesFactory.class));
		
		ConfigManagerBinder managerBinder = new ConfigManagerBinder(binder());
		managerBinder.def(SimplePreferences.class);
		ConfigResetBinder resetBinder  = new ConfigResetBinder(binder());
		resetBinder.def(InitialPreferenceCache.class);
	}
}
