/*
 * Wires the /shadow pathway classes into Guice: the "/shadow"-named PathwayResourceController
 * follows linked bindings down to the singleton ShadowPathwayResourceControllerImpl,
 * assisted-inject factories produce a finder and a resource per route, and the manager and
 * controller implementations are handed to the configuration binders.
 */
package com.cymelia.docushare.shadow.pathway;

import com.google.inject.AbstractModule;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.google.inject.name.Names;
import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.config.ConfigManagerBinder;
import com.cymelia.docushare.shadow.application.config.ConfigResetBinder;

import org.restlet.resource.Finder;

public class PathwayModule extends AbstractModule implements Module {
	@Override
	public void configure() {
		
		// The TypeLiteral subclasses keep the generic type argument, which a plain class literal
		// would erase.
		bind(PathwayResourceController.class).annotatedWith(Names.named("/shadow")).to(new TypeLiteral<PathwayResourceController<ShadowPathwayManager>>() {});

		bind(new TypeLiteral<PathwayResourceController<ShadowPathwayManager>>() {}).to(ShadowPathwayResourceController.class);
		bind(ShadowPathwayResourceController.class).to(ShadowPathwayResourceControllerImpl.class);

		// This factory is keyed by the "/shadow" name that ShadowPathwayResourceControllerImpl
		// requests; its Finder return type is built as a ShadowPathwayResourceFinder.
		install(new FactoryModuleBuilder()
			.implement(Finder.class, ShadowPathwayResourceFinder.class)
			.build(Key.get(PathwayResourceFinderFactory.class, Names.named("/shadow"))));
		install(new FactoryModuleBuilder()
			.build(ShadowPathwayResourceFactory.class));

		ConfigManagerBinder configManagerBinder = new ConfigManagerBinder(binder());
		configManagerBinder.def(ShadowPathwayResourceManagerImpl.class);
		
		ConfigResetBinder configResetBinder = new ConfigResetBinder(binder());
		configResetBinder.def(ShadowPathwayResourceControllerImpl.class);		
	}
}
