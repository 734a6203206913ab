/*
 * Binds the assisted factory for ShadowURLConnection and registers ShadowHandler in a Guice map of
 * URL stream handlers keyed by scheme name.
 */
package com.cymelia.docushare.shadow.protocols;

import com.google.inject.AbstractModule;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.google.inject.multibindings.MapBinder;
import com.cymelia.docushare.shadow.Module;

import java.net.URLStreamHandler;

public class ProtocolsModule extends AbstractModule implements Module
{

	@Override
	public void configure()
	{

		install(new FactoryModuleBuilder().build(ShadowURLConnectionFactory.class));

		MapBinder<String, URLStreamHandler> handlerBinder = MapBinder.newMapBinder(binder(), String.class,
				URLStreamHandler.class);
		// The key shadow is the URL scheme that ShadowHandler serves.
		handlerBinder.addBinding("shadow").to(ShadowHandler.class);

	}

}
