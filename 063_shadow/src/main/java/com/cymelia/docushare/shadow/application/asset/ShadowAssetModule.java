/*
 * Guice module that wires the asset subsystem: it registers both configuration-backed asset
 * managers, a named stream filter, an assisted-inject factory for session scoped asset managers,
 * and three asset resources.
 */
package com.cymelia.docushare.shadow.application.asset;

import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.google.inject.multibindings.MapBinder;
import com.cymelia.docushare.shadow.application.AbstractShadowModule;
import com.cymelia.docushare.shadow.application.config.ConfigManagerBinder;

public class ShadowAssetModule extends AbstractShadowModule {

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.google.inject.AbstractModule#configure()
	 */
	@Override
	public void configure() {
		final ConfigManagerBinder configManagerBinder = new ConfigManagerBinder(
				binder());
		configManagerBinder.def(AssetManagerImpl.class);
		configManagerBinder.def(LocalizedAssetManagerImpl.class);
		
		// for "jsmin" filter to handle javascript
		MapBinder<String, RepresentationStreamFilter> filterBinder = MapBinder.newMapBinder(
				binder(), String.class, RepresentationStreamFilter.class);
		// The key "jsmin" is the name under which code that injects the filter map picks this
		// filter.
		filterBinder.addBinding("jsmin").to(RepresentationStreamFilterJSMIN.class);
		
		// factory for session scoped asset managers
		install(new FactoryModuleBuilder().build(
				ShadowSessionScopedAssetManagerFactory.class));

		bindResource(ShadowAssetResource.class);
		bindResource(ShadowLocalizedAssetResource.class);
		bindResource(ShadowSessionScopedAssetResource.class);
	}
}
