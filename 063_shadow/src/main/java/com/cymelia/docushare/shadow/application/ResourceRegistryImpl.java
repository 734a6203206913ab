package com.cymelia.docushare.shadow.application;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.application.doc.ResourceDocumentationMap;

import java.net.URI;
import java.net.URL;

import org.apache.log4j.Logger;
import org.restlet.data.Method;
import org.restlet.resource.ServerResource;

/**
 * Configure a registry where we can find documentation that
 * describes the resources.
 * <p>
 * Documentation is linked to ServerResource classes through their
 * {@link Documentation} annotation.
 * </p>
 */
@Singleton
public class ResourceRegistryImpl implements ResourceRegistry {
    
    /**
     * Shares the logger name with PathAnnotationProcessor.
     */
    private static final Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");

    private final ResourceDocumentationMap resourceDocumentationMap;
    
    @Inject
    public ResourceRegistryImpl(ResourceDocumentationMap resourceDocumentationMap) {
        this.resourceDocumentationMap = resourceDocumentationMap;
    }

    
    @Override
    public void addResourceClass(String baseRoute, String pattern, Class<? extends ServerResource> klass) {
        // Throws if the @Documentation path cannot be resolved, so a bad path stops route
        // registration.
        URL url = getClassDocumentationAnnotationURL(klass);
        // A class with no @Documentation is only logged, not rejected.
        if (url == null) {
            if (logger.isInfoEnabled()) {
                logger.info(String.format("ResourceRegistryImpl: No documentation for %s %s %s", baseRoute, pattern, klass.getName()));
            }
        } else {
            if (logger.isInfoEnabled()) {
                logger.info(String.format("ResourceRegistryImpl: Documentation for %s %s %s at %s", baseRoute, pattern, klass.getName(), url));
            }
            resourceDocumentationMap.addResourceDocumentationURL(baseRoute, pattern, url, klass.getName());
        }
    }
    
    /**
     * Get the documentation annotation from the ServerResource class
     * @param klass - this should be the class of the ServerResource
     * @return not null if the klass has a documentation annotation
     */
    private URL getClassDocumentationAnnotationURL(Class<? extends ServerResource> klass) {
        Documentation x = klass.getAnnotation(Documentation.class);
        if (x == null) {
            return null;
        } else {
            // Resolved relative to the class's package unless the value starts with "/".
            URL result = klass.getResource(x.value());
            if (result == null) {
                throw new IllegalArgumentException(String.format("@Documentation annotation for %s is %s which is unreadable", klass.getName(), x.value()));
            } else {
                return result;
            }
        }
    }


    @Override
    public URI getDocumentationURI(Method method, String requestOrResponse, String uriPattern) {
        // May return null when nothing matches, depending on the map.
        return resourceDocumentationMap.getResourceDocumentationURI(method, requestOrResponse, uriPattern);
    }


}
