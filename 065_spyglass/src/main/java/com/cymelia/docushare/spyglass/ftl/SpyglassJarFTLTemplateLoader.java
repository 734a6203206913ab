/*
 * Accepts only template names that are themselves jar: URLs and returns them parsed as given,
 * leaving the reading to URLTemplateLoader. Any other name returns null so the next loader is
 * tried.
 */
package com.cymelia.docushare.spyglass.ftl;

import com.google.inject.Inject;

import freemarker.cache.URLTemplateLoader;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.Logger;

class SpyglassJarFTLTemplateLoader extends URLTemplateLoader {

	private static final Logger logger = Logger.getLogger("com.cymelia.docushare.spyglass");
		
    @Inject
    SpyglassJarFTLTemplateLoader() {
    }
    
	/*
	 * @see freemarker.cache.URLTemplateLoader#getURL(java.lang.String)
	 */
	protected URL getURL(String name) {
		try {
			if (! name.startsWith("jar:")) {
				return null;
			}
			if (logger.isDebugEnabled()) {
				logger.debug(String.format("SpyglassJarFTLTemplateLoader: Looking for %s as jar:",
						name));
			}
			// No existence probe is made here; a jar: URL that cannot be opened fails later, when
			// the template is read.
			return new URL(name);
		} catch (MalformedURLException e) {
			// A malformed jar: name is logged at error level and treated as not found.
			logger.error(String.format("SpyglassJarFTLTemplateLoader.getURL name=%s", name), e);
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
