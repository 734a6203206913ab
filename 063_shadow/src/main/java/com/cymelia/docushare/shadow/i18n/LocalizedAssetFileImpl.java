/*
 * Finds the URL of a localized asset file by delegating to LocalizedFileUtilBase. The base class
 * gets the injected language pack URL table, the available locale collection and the locale family
 * expander. The locale is read from a Provider on each call, not fixed at construction. A
 * FileNotFoundException from the base lookup passes straight through to the caller.
 */
package com.cymelia.docushare.shadow.i18n;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.name.Named;
import com.cymelia.docushare.common.i18n.LocaleFamilyExpanderFactory;
import com.cymelia.docushare.common.i18n.LocalizedFileUtilBase;
import com.cymelia.docushare.shadow.session.ShadowSessionScoped;

import java.io.FileNotFoundException;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

@ShadowSessionScoped
public class LocalizedAssetFileImpl extends LocalizedFileUtilBase implements LocalizedAssetFile {
    /**
     * Kept as a Provider so each lookup takes whatever locale it yields at call time.
     */
    private Provider<Locale> localeProvider;
    private final static String ASSETS_DEFAULT_DIR = "l10nassets";
    
    private static final Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");    
    
    @Inject
    public LocalizedAssetFileImpl(@Named("com.cymelia.docushare.spyglass.i18n") Map<Locale,Collection<URL>> languagePackLocaleURLTable,
                                  @Named("com.cymelia.docushare.shadow.i18n.localecollection") Collection<Locale> localeCollection,
                                  LocaleFamilyExpanderFactory localeFamilyExpanderFactory,
                                  Provider<Locale> localeProvider) { 
        super(languagePackLocaleURLTable, localeCollection, localeFamilyExpanderFactory);
        this.localeProvider = localeProvider;
    }
    
    @Override
    public URL getAssetFileURL(String path, String subdir, String filename) throws FileNotFoundException {
        // A null subdir falls back to l10nassets, so (path, null, "a.png") looks in l10nassets,
        // while (path, "translations", "a.png") looks in translations.
        return getLocalizedFileURL(path, (subdir != null ? subdir : ASSETS_DEFAULT_DIR), filename, localeProvider.get());
    }
    
    /**
     * Gives out the logger named for the shadow package, the same name the other classes here log
     * under.
     */
    protected Logger getLogger() {
        return(logger);
    }
}
