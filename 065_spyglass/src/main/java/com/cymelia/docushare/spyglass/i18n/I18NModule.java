package com.cymelia.docushare.spyglass.i18n;

import com.google.inject.AbstractModule;
import com.google.inject.TypeLiteral;
import com.google.inject.name.Names;
import com.cymelia.docushare.spyglass.Module;

import java.net.URL;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;

/**
 * Binds the locale-to-URL map under a fixed name, so injection points must use that exact name to
 * receive it; the provider builds the map.
 */
public class I18NModule extends AbstractModule implements Module {

	/**
	 * Provide bindings for this project
	 * 
	 * Subclasses can override if they do not want default implementation found
	 * in this project.
	 */
	@Override
	public void configure() {
		// Provide I18N support
		bind(new TypeLiteral<Map<Locale, Collection<URL>>>() {
		}).annotatedWith(Names.named("com.cymelia.docushare.spyglass.i18n"))
				.toProvider(LanguagePackLocaleURLMapProvider.class);
	}
}
