/*
 * Supplies the site's default Locale by reading /site/defaultLocale from the configuration
 * document and parsing it as a language tag; for example, en-GB gives English (United Kingdom).
 */
package com.cymelia.docushare.avalon.elfbase.site.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.Locale;

import org.jdom.Document;

@Singleton
public class DefaultLocaleProvider 
    extends BaseConfigurationProvider<Locale> 
    implements Provider<Locale> 
{
    private final String DEFAULT_LOCALE_XPATH = "/site/defaultLocale";
    /**
     * Read during construction, before the constructor body runs, so every get() reuses this one
     * document.
     */
    Document config = getConfig();
    @Inject
    public DefaultLocaleProvider() {}
    @Override 
    public Locale get() {
        return Locale.forLanguageTag(JDOMUtil.ref(config, DEFAULT_LOCALE_XPATH, "en"));
    }
}
