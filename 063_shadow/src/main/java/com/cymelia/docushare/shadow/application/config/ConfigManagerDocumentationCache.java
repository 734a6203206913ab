/*
 * Loads and caches, per ConfigManager class, the XML document named by that class's Documentation
 * annotation, parsed with the injected SAXBuilder. One cache exists per shadow session scope; it
 * is a plain HashMap with no locking. A class with no annotation or no matching resource is cached
 * as null, so its lookup and its warning happen only once.
 */
package com.cymelia.docushare.shadow.application.config;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.session.ShadowSessionScoped;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

@ShadowSessionScoped
public class ConfigManagerDocumentationCache {

    @Inject
    ConfigManagerDocumentationCache(SAXBuilder saxBuilder) {
        this.saxBuilder = saxBuilder;
    }

    private final SAXBuilder saxBuilder;
    private static final Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");
    private Map<Class<?>, Document> cache = new HashMap<Class<?>, Document>();

    public Document getConfigManagerDocumentation(Class<? extends ConfigManager> klass) {
        Document result = cache.get(klass);
        // The containsKey test stops a cached null from triggering a second lookup.
        if (result == null && !cache.containsKey(klass)) {
            try {
                URL url = getDocumentationURL(klass);
                if (url != null) {
                    // A parse or read failure becomes a WebSystemException before the put, so
                    // nothing is cached and the next call tries again.
                    result = JDOMUtil.jdomParse(saxBuilder, url.openStream());
                }
                cache.put(klass, result);
            } catch (JDOMException | IOException e) {
                throw new WebSystemException(e);
            }
        }
        return result;
    }

    private URL getDocumentationURL(Class<?> klass) {
        Documentation documentationAnnotation = klass.getAnnotation(Documentation.class);
        if (documentationAnnotation != null) {
            // Class.getResource resolves the value against the class's package unless it starts
            // with a slash; a missing resource gives null.
            return klass.getResource(documentationAnnotation.value());
        }
        logger.warn(String.format("Documentation annotation for %s not found", klass.getName()));
        return null;
    }
}
