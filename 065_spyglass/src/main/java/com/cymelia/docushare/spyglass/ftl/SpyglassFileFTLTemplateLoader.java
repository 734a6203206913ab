/*
 * Accepts only template names that are themselves file: URLs and returns them parsed as given,
 * leaving the reading to URLTemplateLoader. Any other name returns null so the MultiTemplateLoader
 * tries its next loader.
 */
package com.cymelia.docushare.spyglass.ftl;

import com.google.inject.Inject;

import freemarker.cache.URLTemplateLoader;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.Logger;

/**
 * Resolve template names that are file: URLs.
 *
 */
class SpyglassFileFTLTemplateLoader extends URLTemplateLoader {

	private static final Logger logger = Logger.getLogger("com.cymelia.docushare.spyglass");
		
    @Inject
    SpyglassFileFTLTemplateLoader() {
    }
    
	/*
	 * @see freemarker.cache.URLTemplateLoader#getURL(java.lang.String)
	 */
	protected URL getURL(String name) {
		try {
			if (! name.startsWith("file:")) {
				return null;
			}
			if (logger.isDebugEnabled()) {
				logger.debug(String.format("SpyglassFileFTLTemplateLoader: Looking for %s as file:",
						name));
			}
			// No existence probe is made here, unlike the base-URL loader.
			return new URL(name);
		} catch (MalformedURLException e) {
			// A malformed file: name is logged at error level and treated as not found.
			logger.error(String.format("SpyglassFileFTLTemplateLoader.getURL name=%s", name), e);
			return null;
		}
	}

	/*
	 * @see freemarker.cache.URLTemplateLoader#toString()
	 */
	public String toString() {
		return super.toString();
	}
}
