package com.cymelia.docushare.spyglass.ftl;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.name.Named;
import com.cymelia.docushare.common.i18n.LocaleFamilyExpanderFactory;

import freemarker.cache.URLTemplateLoader;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * Provide a template loader that can find localized templates in a language pack.
 *
 */
public class SpyglassLocalizedFTLTemplateLoader extends URLTemplateLoader {
	private static final Logger logger = Logger
			.getLogger("com.cymelia.docushare.spyglass");

	private final LocaleFamilyExpanderFactory localeFamilyExpanderFactory;
	private final URL baseURL;
	private final Locale lpLocale;
	private final Locale locale;
	private final Collection<Locale> localeCollection;
	
	/**
	 * Creates a {@link SpyglassLocalizedFTLTemplateLoader} based on the 
	 * parameters.  baseURL is the URL (really just the Path part) of
	 * the jar in which the FTLs are located.
	 * @param baseURL -- the jar URL
	 * @param lpLocale -- the Locale of the language pack jar which this loader is for
	 * @param locale -- the desired locale for a given http request
	 * @param localeCollection -- used by the {@link LocaleFamilyExpanderFactory} to know 
	 *   which locales are available for use in the application.
	 * @param localeFamilyExpanderFactory -- an instance of the {@link LocaleFamilyExpanderFactory}
	 *   which is used to expand the locale into a series of Locales
	 */

	@Inject
	public SpyglassLocalizedFTLTemplateLoader(@Assisted URL baseURL,
						  @Assisted("lpLocale") Locale lpLocale,
						  @Assisted("locale") Locale locale,
			@Named("com.cymelia.docushare.shadow.i18n.localecollection") Collection<Locale> localeCollection,
			LocaleFamilyExpanderFactory localeFamilyExpanderFactory) {
		// The base becomes a subdirectory named by lpLocale.toString(), e.g. "fr_CA/" under the
		// pack URL.
		this.baseURL = getLocalizedFTLTemplateURL(baseURL, lpLocale);
		this.lpLocale = lpLocale;
		this.locale = locale;
		this.localeCollection = localeCollection;
		this.localeFamilyExpanderFactory = localeFamilyExpanderFactory;
	}

    // Resolves the locale-named directory under the language pack base URL
    private static URL getLocalizedFTLTemplateURL(URL baseURL, Locale locale) {
        try {
            // The trailing slash makes later relative names resolve inside the locale directory.
            return new URL(baseURL, locale.toString() + "/");
        } catch (MalformedURLException e) {
	    throw new RuntimeException("SpyglassLocalizedFTLTemplateLoader", e);
        }
    }



	/*
	 * @see freemarker.cache.URLTemplateLoader#getURL(java.lang.String)
	 */
	@Override
	protected URL getURL(String name) {
	    try {
		// Only bother trying to load stuff names that start with lp/
		if (! name.startsWith("lp/")) {
			return null;
		}
		// Remove the prefix flag
		name = name.substring("lp/".length());				
		if (logger.isDebugEnabled()) {
			logger.debug(String.format("SpyglassLocalizedFTLTemplateLoader.getURL() Looking for %s in %s %s",
					name, baseURL, lpLocale));
		}
		
		URL url = null;
		// try to find the resource using the {@link LocaleFamilyExpanderFactory}
		for (Locale familyLocale : localeFamilyExpanderFactory.create(localeCollection).
				expand(locale)) {
			if (logger.isDebugEnabled()) {
				logger.debug("SpyglassLocalizedFTLTemplateLoader.getURL(): using family locale= "+familyLocale);					
			}
			// A match still needs the stream probe below; on failure null is returned without
			// trying other family locales.
			if (lpLocale.equals(familyLocale)) {
				url = new URL(baseURL, name);
			}
			if (url != null) {
				break;
			}
				
		}
		if (url == null) {
			return null;
		}
		
		try {
		    url.openStream().close();
		    return url;
		} catch (IOException e) {
		}
		return null;
	    } catch (MalformedURLException e) {
		if (logger.isDebugEnabled()) {
		    logger.debug(String.format("SpyglassLocalizedFTLTemplateLoader.getURL() baseUrl=%s name=%s",
					       baseURL, name), e);
		}
		return null;
	    }
	}

	/**
	 * @see freemarker.cache.URLTemplateLoader#toString()
	 */
	@Override
	public String toString() {
		return super.toString() + "; baseUrl=" + baseURL + "; locale="
				+ lpLocale;
	}
}
