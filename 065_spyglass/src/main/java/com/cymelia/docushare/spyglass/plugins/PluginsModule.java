/*
 * Registers the page, object-page and can-do config managers with Guice through a
 * ConfigManagerBinder created from this module's binder.
 */
package com.cymelia.docushare.spyglass.plugins;

import com.google.inject.AbstractModule;
import com.cymelia.docushare.shadow.application.config.ConfigManagerBinder;
import com.cymelia.docushare.spyglass.Module;

public class PluginsModule extends AbstractModule implements Module {

	public void configure() {
		ConfigManagerBinder m = new ConfigManagerBinder(binder());

		m.def(PagePluginManagerImpl.class);
		m.def(ObjectPagePluginManagerImpl.class);
		m.def(CanDoManagerImpl.class);
	}

}
