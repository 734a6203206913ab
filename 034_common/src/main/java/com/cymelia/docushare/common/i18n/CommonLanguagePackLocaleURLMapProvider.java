package com.cymelia.docushare.common.i18n;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.net.URL;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;

/**
 * This class retrieves the <code>Map</code> of <code>Locale</code> 
 * to <code>URL</code> collection associated with the resource that provides all of the language packs 
 * for the common package.
 */
@Singleton
public class CommonLanguagePackLocaleURLMapProvider extends LanguagePackLocaleURLMapBase implements Provider<Map<Locale, Collection<URL>>> {

    /**
     * Classpath folder that holds the language packs of the common package; the base class maps
     * each Locale to its URLs from it.
     */
    private static final String MARKER_RESOURCE_PATH = "com/cymelia/docushare/common/l10n/";

    /**
     * Injector constructor.
     */
    @Inject
	CommonLanguagePackLocaleURLMapProvider() {
		// Package-private constructor, so instances come from Guice as a singleton.
		super(MARKER_RESOURCE_PATH);
	}
}
