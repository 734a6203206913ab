/*
 * Guice module wiring the localization message service. L10nMessageFile resolves to
 * L10nMessageFileImpl, and the named locale map and locale collection that its constructor asks
 * for come from the common language-pack providers.
 */
package com.cymelia.docushare.common.i18n;

import com.google.inject.AbstractModule;
import com.google.inject.TypeLiteral;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.google.inject.name.Names;
import com.cymelia.docushare.common.Module;

import java.net.URL;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;

/**
 * This class provides bindings for the Internationalization service.
 */
public class I18NModule extends AbstractModule implements Module {

    /*
     * (non-Javadoc)
     * 
     * @see com.google.inject.AbstractModule#configure()
     */
    @Override
	public void configure() {
		// Bindings
		bind(L10nMessageFile.class).to(L10nMessageFileImpl.class);
		// L10nMessages gets its static fields filled once the injector is built.
		requestStaticInjection(L10nMessages.class);

		// Generates the LocaleFamilyExpanderFactory implementation that L10nMessageFileImpl takes.
		install(new FactoryModuleBuilder().build(LocaleFamilyExpanderFactory.class));

		// The name string must equal the @Named qualifier on the L10nMessageFileImpl constructor,
		// or that parameter has no binding.
		bind(new TypeLiteral<Map<Locale, Collection<URL>>>() {
		}).annotatedWith(Names.named("com.cymelia.docushare.common.i18n")).toProvider(CommonLanguagePackLocaleURLMapProvider.class);

		bind(new TypeLiteral<Collection<Locale>>() {
		}).annotatedWith(Names.named("com.cymelia.docushare.common.i18n.localecollection")).toProvider(CommonLocaleCollectionProvider.class);
	}
}
