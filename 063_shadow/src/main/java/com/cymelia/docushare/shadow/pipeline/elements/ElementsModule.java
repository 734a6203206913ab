/*
 * Guice module that registers, by name, the handler classes for pipeline elements and for
 * assertions. Element names from PipelineConstants map to PipelineElement implementations in one
 * MapBinder, and assertion names map to AssertionHandler implementations in a second. The pipeline
 * can then look up a handler by the element or assertion name it meets.
 */
package com.cymelia.docushare.shadow.pipeline.elements;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.MapBinder;
import com.google.inject.multibindings.Multibinder;
import com.cymelia.docushare.pipeline.PipelineElement;
import com.cymelia.docushare.pipeline.elements.AssertionHandler;
import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.features.Cache;

public class ElementsModule extends AbstractModule implements Module {

	/**
	 * Binds an assertion name to its handler class; two bindings for one name make injector
	 * creation fail unless the map permits duplicates.
	 */
	private void defassert(MapBinder<String,AssertionHandler> m, String name,
		final Class<? extends AssertionHandler> klass)
	{
		m.addBinding(name).to(klass);
	}

	private void def(MapBinder<String,PipelineElement> m, String elementName,
		final Class<? extends PipelineElement> klass)
	{
		m.addBinding(elementName).to(klass);
	}

	@Override
	public void configure() {

		MapBinder<String,PipelineElement> m =
			MapBinder.newMapBinder(binder(), String.class, PipelineElement.class);

		def(m, PipelineConstants.VALIDATE, Validate.class);
		def(m, PipelineConstants.EVENT, Event.class);
		def(m, PipelineConstants.TRY, Try.class);
		def(m, PipelineConstants.MACRO, Macro.class);
		// Declaring the Set<Cache> binder ensures an injectable set exists, possibly empty, for
		// InvalidateCache even when no module contributes a cache.
		Multibinder.newSetBinder(binder(), Cache.class);
		def(m, PipelineConstants.INVALIDATE_CACHE, InvalidateCache.class);

		MapBinder<String,AssertionHandler> n =
			MapBinder.newMapBinder(binder(), String.class, AssertionHandler.class);

		defassert(n, PipelineConstants.LICENSE, AssertLicense.class);
		defassert(n, PipelineConstants.GROUP_MEMBERSHIP, AssertMembership.class);
	}
}
