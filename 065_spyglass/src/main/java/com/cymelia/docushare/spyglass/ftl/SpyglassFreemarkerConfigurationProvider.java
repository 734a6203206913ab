/*
 * Singleton that hands out one SpyglassFreemarkerConfiguration per locale. get reads the current
 * locale, and a Memoizer keyed by that locale builds a configuration through the injected provider
 * the first time the locale is seen and returns the cached one afterwards. reset rebuilds only the
 * configuration cached for the current locale, and the others keep their loaders.
 */
package com.cymelia.docushare.spyglass.ftl;

import com.google.inject.Inject;
import com.google.inject.OutOfScopeException;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.cymelia.docushare.common.concurrent.Computable;
import com.cymelia.docushare.common.concurrent.LaunderThrowable;
import com.cymelia.docushare.common.concurrent.Memoizer;
import com.cymelia.docushare.shadow.application.config.ConfigReset;

import freemarker.template.Configuration;

import java.util.Locale;

@Singleton
class SpyglassFreemarkerConfigurationProvider implements Provider<Configuration>, ConfigReset {
    
	
    private final Computable<Locale, SpyglassFreemarkerConfiguration> computer = new Computable<Locale, SpyglassFreemarkerConfiguration>() {
	public SpyglassFreemarkerConfiguration compute(Locale arg) {
            // The locale argument is unused; the new configuration gets its locale through its own
            // injection.
            return creator.get();
        }
    };
    private final Computable<Locale, SpyglassFreemarkerConfiguration> perLocaleCache = new Memoizer<Locale, SpyglassFreemarkerConfiguration>(computer);
    private Provider<Locale> localeProvider;
    private Provider<SpyglassFreemarkerConfiguration> creator;
    
    @Inject
    SpyglassFreemarkerConfigurationProvider(Provider<Locale> localeProvider,
    		                       Provider<SpyglassFreemarkerConfiguration> creator) {
        this.localeProvider = localeProvider;
    	this.creator = creator;
    }
    
    public void reset() {
    	get().reset();
	}
        
    public SpyglassFreemarkerConfiguration get() {
        try {
        	return perLocaleCache.compute(getLocale());
        } catch (InterruptedException e) {
        	throw LaunderThrowable.launderThrowable(e.getCause());
        }
    }
    
    private Locale getLocale() {
    	Locale locale = localeProvider.get();
    	if (locale == null) {
    		// Without a locale in scope, this fails with OutOfScopeException rather than caching
    		// under a null key.
    		throw new OutOfScopeException("There is no Locale available for the SpyglassFreemarkerConfigurationProvider");
    	}
    	return locale;
	}
}
