/*
 * Guice module that installs an assisted-inject binding, so injecting
 * RNCSchemaPreferencesValidatorFactory yields a generated factory that builds
 * RNCSchemaPreferencesValidator with its other dependencies injected.
 */
package com.cymelia.docushare.shadow.preferences.validator;

import com.google.inject.AbstractModule;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.cymelia.docushare.shadow.Module;

public class ValidatorModule extends AbstractModule implements Module
{

	@Override
	public void configure()
	{
		install(new FactoryModuleBuilder().build(RNCSchemaPreferencesValidatorFactory.class));
	}

}
