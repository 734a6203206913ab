/*
 * Singleton Guice provider of the available locales. All of its behaviour, including get(), comes
 * from LocaleCollectionBase, configured here only with the language pack resource path.
 */
package com.cymelia.docushare.shadow.i18n;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.cymelia.docushare.common.i18n.LocaleCollectionBase;

import java.util.Collection;
import java.util.Locale;

import org.restlet.resource.ResourceException;

@Singleton
public class LocaleCollectionProvider extends LocaleCollectionBase implements Provider<Collection<Locale>> {
    private static final String LANGUAGE_PACK_RESOURCE = "com/cymelia/docushare/spyglass/l10n/";
    
    @Inject
    public LocaleCollectionProvider() throws ResourceException{
        // Construction fails with a Restlet ResourceException if the base constructor throws one.
        super(LANGUAGE_PACK_RESOURCE);
    }
}
