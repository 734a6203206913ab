/*
 * Wires the transform utilities into Guice: it binds the interfaces to their implementations,
 * declares an empty String-to-SPI map binding and an empty set of URI resolvers that can be filled
 * elsewhere, and registers one TransformScope instance.
 */
package com.cymelia.docushare.pipeline.transforms;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.MapBinder;
import com.google.inject.multibindings.Multibinder;
import com.cymelia.docushare.pipeline.Module;

/**
 * Guice module for the Transform utilities.
 *
*/
public class TransformsModule extends AbstractModule implements Module {
	public void configure() {
		bind(TransformUtil.class).to(TransformUtilImpl.class);
		
		bind(DebugTransforms.class).to(DebugTransformsImpl.class);
		
		// Transformer SPIs by media type or file extension
		MapBinder.newMapBinder(binder(), String.class, SPI.class);				
		Multibinder.newSetBinder(binder(),TransformURIResolver.class);

		// @TransformScoped
		TransformScope transformScope = new TransformScope();
		// That same TransformScope instance serves @TransformScoped bindings and is also bound
		// below, so injected code gets the very object backing the scope.
		bindScope(TransformScoped.class, transformScope);
		bind(TransformScope.class).toInstance(transformScope);
	}

}
