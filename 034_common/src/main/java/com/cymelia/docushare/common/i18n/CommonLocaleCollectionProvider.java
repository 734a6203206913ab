package com.cymelia.docushare.common.i18n;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.Collection;
import java.util.Locale;

import org.restlet.resource.ResourceException;

/**
 * This class retrieves the <code>Collection</code> of <code>Locale</code>s
 * associated with the resources that provide all of the language packs for
 * the common package.
 */
@Singleton
public class CommonLocaleCollectionProvider extends LocaleCollectionBase implements Provider<Collection<Locale>> {

    /**
     * Same l10n folder as the URL map provider, so the locale list matches the packs that exist.
     */
    private static final String LANGUAGE_PACK_RESOURCE = "com/cymelia/docushare/common/l10n/";

    /**
     * Injector constructor.
     */
    @Inject
	CommonLocaleCollectionProvider() throws ResourceException {
		// The base constructor may throw ResourceException while it scans the packs, and that
		// makes injection fail.
		super(LANGUAGE_PACK_RESOURCE);
	}
}
