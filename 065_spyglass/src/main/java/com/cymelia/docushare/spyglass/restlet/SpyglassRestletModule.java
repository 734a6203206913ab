/*
 * Registers SpyglassRestletApplication in the shared string-to-RestletApplication map binding.
 */
package com.cymelia.docushare.spyglass.restlet;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.MapBinder;
import com.cymelia.docushare.shadow.restlet.RestletApplication;
import com.cymelia.docushare.spyglass.Module;

public class SpyglassRestletModule extends AbstractModule implements Module {

	@Override
	public void configure() {
		defApplication(SpyglassRestletApplication.class);
	}

	/**
	 * The key is the fully qualified class name, e.g.
	 * "com.cymelia.docushare.spyglass.restlet.SpyglassRestletApplication", and the value is
	 * resolved through that class's own binding.
	 */
	private void defApplication (Class<? extends RestletApplication> appClass) {
		MapBinder<String,RestletApplication> m = MapBinder.newMapBinder(binder(), String.class, RestletApplication.class);
		m.addBinding(appClass.getName()).to(appClass);
	}

}
