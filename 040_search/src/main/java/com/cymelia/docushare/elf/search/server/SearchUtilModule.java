/*
 * Guice module that installs an assisted-inject factory binding for
 * ShadowSessionSearchUtilFactory, so Guice generates the factory implementation.
 */
package com.cymelia.docushare.elf.search.server;

import com.google.inject.AbstractModule;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.cymelia.docushare.common.Module;

public class SearchUtilModule extends AbstractModule implements Module {
	
	public void configure() {
		install(new FactoryModuleBuilder().build(ShadowSessionSearchUtilFactory.class));
	} 	
}
