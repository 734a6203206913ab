/*
 * Assisted-injection factory for language-pack loaders; its two Locale parameters share a type, so
 * their "lpLocale" and "locale" names must match the constructor's @Assisted names.
 */
package com.cymelia.docushare.spyglass.ftl;

import com.google.inject.assistedinject.Assisted;

import java.net.URL;
import java.util.Locale;

/**
 * Provide a way to get a SpyglassLocalizedFTLTemplateLoader.
 *
 */
public interface SpyglassLocalizedFTLTemplateLoaderFactory {

	SpyglassLocalizedFTLTemplateLoader create(
			URL baseURL,
			@Assisted("lpLocale") Locale lpLocale,
			@Assisted("locale") Locale locale);

}
