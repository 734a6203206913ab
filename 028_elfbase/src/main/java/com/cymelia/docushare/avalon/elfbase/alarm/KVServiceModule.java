/*
 * Guice module that generates the AlarmTaskFactory implementation, so AlarmService's injected
 * factory can build AlarmTask instances with their Events provider.
 */
package com.cymelia.docushare.avalon.elfbase.alarm;

import com.google.inject.AbstractModule;
import com.google.inject.Module;
import com.google.inject.assistedinject.FactoryModuleBuilder;

public class KVServiceModule extends AbstractModule implements
		Module {

	public void configure() {
		install(new FactoryModuleBuilder().build(AlarmTaskFactory.class));
	}
}
