/*
 * Wires the spyglass page layer. The "/spyglass" named controller resolves through a chain of
 * linked bindings to PageControllerImpl. That controller is registered for config reset,
 * SpyglassPageImpl for config management, and ClickHistoryFeature is bound to its implementation.
 */
package com.cymelia.docushare.spyglass.page;

import com.google.inject.AbstractModule;
import com.google.inject.TypeLiteral;
import com.google.inject.name.Names;
import com.cymelia.docushare.shadow.application.config.ConfigManagerBinder;
import com.cymelia.docushare.shadow.application.config.ConfigResetBinder;
import com.cymelia.docushare.shadow.pathway.PathwayResourceController;
import com.cymelia.docushare.spyglass.Module;

public class PageModule extends AbstractModule implements Module {

	@Override
	public void configure() {

		// The chain runs from the named raw type to the PageManager-typed controller, then to
		// PageController, then to PageControllerImpl. Because PageControllerImpl is a @Singleton,
		// every link yields the same instance.
		bind(PathwayResourceController.class)
				.annotatedWith(Names.named("/spyglass"))
				.to(new TypeLiteral<PathwayResourceController<PageManager>>() {});
		
        bind( new TypeLiteral<PathwayResourceController<PageManager>>() {}).to( PageController.class );

		bind( PageController.class).to( PageControllerImpl.class );
		   
		// Config reset for pages
         {
             final ConfigResetBinder r = new ConfigResetBinder(binder());
             r.def(PageController.class);
         }
 
         // Config manager for pages
         {
             final ConfigManagerBinder m = new ConfigManagerBinder(binder());
             m.def(SpyglassPageImpl.class);
        }

        // The feature itself is unscoped, but the ClickHistoryStore it receives is a @Singleton,
        // so all users of the feature share one history.
        bind(ClickHistoryFeature.class).to(ClickHistoryFeatureImpl.class);
	}

}
