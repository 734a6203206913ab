/*
 * Resolves template names against a base URL, first requiring and stripping an optional path
 * prefix, and hands URLTemplateLoader only URLs whose stream can actually be opened.
 * SpyglassFreemarkerConfiguration builds one of these per include-only FTL manager.
 */
package com.cymelia.docushare.spyglass.ftl;

import freemarker.cache.URLTemplateLoader;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.Logger;

class SpyglassFTLTemplateLoader extends URLTemplateLoader {
    
    private static final Logger logger = Logger.getLogger("com.cymelia.docushare.spyglass");
    private final URL baseURL;
    private final String part;
		
    SpyglassFTLTemplateLoader(URL baseURL, String part) {
	this.baseURL = baseURL;
	// An empty part becomes null, meaning no prefix filter; "inc" becomes "inc/".
	this.part = endsWithSlashOrBust(part);
    }
		
    private String endsWithSlashOrBust(String path) {
	if (path.length() == 0)
	    return null;
	if (path.endsWith("/"))
	    return path;
	return path + "/";
    }
		
    /*
     * @see freemarker.cache.URLTemplateLoader#getURL(java.lang.String)
     */
    protected URL getURL(String name) {
	try {
	    if (logger.isDebugEnabled()) {
		logger.debug(String.format("Looking for %s in %s %s",
					   name, baseURL, part));
	    }
	    if (null != part) {
		// With part "inc/", the name "inc/a.ftl" resolves "a.ftl" against baseURL, while
		// "other/a.ftl" returns null for another loader to try.
		if (! name.startsWith(part)) {
		    return null;
		}
		name = name.substring(part.length());
	    }
	    if (logger.isDebugEnabled()) {
		logger.debug(String.format("Maybe it's here; now checking for baseURL=%s name=%s", baseURL, name));
	    }
	    // Resolution is relative, so a baseURL without a trailing slash has its last path segment
	    // replaced by the name.
	    URL url = new URL(baseURL, name);
				
	    // Only return the URL if it can actually be opened
	    try {
		// Opening and closing the stream probes for existence; any IOException is treated as not
		// found.
		url.openStream().close();
		return url;
	    } catch (IOException e) {
				}
	    return null;
	} catch (MalformedURLException e) {
	    if (logger.isDebugEnabled()) {
		logger.debug(String.format("SpyglassFTLTemplateLoader.getURL baseUrl=%s name=%s",
					   baseURL, name), e);
	    }
	    return null;
	}
    }
		
    /**
     * Returns the default description followed by the base URL.
     */
    public String toString() {
	return super.toString() + "; baseUrl=" + baseURL;
    }

}
