/*
 * Configures Guice bindings for the Spyglass resources: an assisted-injection factory that builds
 * SpyglassResource instances, a finder factory named "/spyglass" whose Finder implementation is
 * SpyglassResourceFinder, the individual resource classes registered through bindResource, and the
 * CaptureDetailedStatistics implementation.
 */
package com.cymelia.docushare.spyglass.resources;

import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.google.inject.multibindings.Multibinder;
import com.google.inject.name.Names;
import com.cymelia.docushare.shadow.application.AbstractShadowModule;
import com.cymelia.docushare.shadow.pathway.PathwayResourceFinderFactory;
import com.cymelia.docushare.spyglass.Module;

import org.restlet.resource.Finder;
import org.restlet.resource.ServerResource;

public class ResourcesModule extends AbstractShadowModule implements Module {
	@Override
	public void configure() {
		install(new FactoryModuleBuilder().build(SpyglassResourceFactory.class));
		install(new FactoryModuleBuilder()
					.implement(Finder.class, SpyglassResourceFinder.class)
					.build(Key.get(PathwayResourceFinderFactory.class, Names.named("/spyglass"))));

		bindResource(ActionCSSResource.class);
		bindResource(DependResource.class);

		bindResource(PluginsResource.class);
		bindResource(ObjectPluginsResource.class);
		bindResource(CaptureStatisticsResource.class);
		
		bind(CaptureDetailedStatistics.class).to(CaptureDetailedStatisticsImpl.class);
		
		
		// Declaring the named set with no elements still lets an injector supply the "/spyglass"
		// set of resource classes, which stays empty unless another module adds to it.
		Multibinder.newSetBinder(binder(),
								 new TypeLiteral<Class<? extends ServerResource>>() { },
								 Names.named("/spyglass"));
	}

}
