/*
 * Guice module that installs an assisted-inject binding, so injecting PreferencesUpgraderFactory
 * yields a generated implementation that constructs PreferencesUpgrader instances.
 */
package com.cymelia.docushare.shadow.preferences.upgrader;

import com.google.inject.AbstractModule;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.cymelia.docushare.shadow.Module;

public class UpgraderModule extends AbstractModule implements Module
{

	@Override
	public void configure()
	{
		install(new FactoryModuleBuilder().build(PreferencesUpgraderFactory.class));
	}

}
