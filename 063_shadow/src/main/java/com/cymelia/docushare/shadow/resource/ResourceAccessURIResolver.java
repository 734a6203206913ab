/*
 * Resolves hrefs from XSLT and XQuery transforms against the shadow application, fetching each as
 * a Stuple through a ResourceAccess taken from the provider on every call. Every fetch is recorded
 * in one shared CacheStatus, so its expiration date and max age cover all resources a transform
 * pulled in. The string form returns a StreamSource for the transform, and the URI, encoding and
 * Configuration form returns a Reader for Saxon. Returning null for other schemes leaves their
 * resolution to the processor's defaults.
 */
package com.cymelia.docushare.shadow.resource;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.name.Named;
import com.cymelia.docushare.pipeline.restlet.CacheStatus;
import com.cymelia.docushare.pipeline.restlet.Stuple;
import com.cymelia.docushare.pipeline.transforms.TransformURIResolver;

import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.Configuration;
import net.sf.saxon.trans.XPathException;

import org.restlet.data.Method;
import org.restlet.representation.Representation;
import org.restlet.resource.ResourceException;

/**
 * {@link URIResolver} implementation for both XSLT and XQuery.
 */
public class ResourceAccessURIResolver implements TransformURIResolver {
    private final CacheStatus cacheStatus;

    private static final long serialVersionUID = -1L;

    private final Provider<ResourceAccess> resourceAccessProvider;

    @Inject
    ResourceAccessURIResolver(Provider<ResourceAccess> resourceAccessProvider,
        @Named("Dynamic") CacheStatus cacheStatus)
    {
        this.cacheStatus = cacheStatus;
        this.resourceAccessProvider = resourceAccessProvider;
    }

    public CacheStatus getCacheStatus() {
        return cacheStatus;
    }

    public Date getExpirationDate() {
        return cacheStatus.getExpirationDate();
    }

    public int getMaxAge() {
        return cacheStatus.getMaxAge();
    }

    public Source resolve(String href, String base)
    throws TransformerException {
        return resolve(href, base, false);
    }

    public Source resolve(String href, String base, boolean nullOnError)
    throws TransformerException {
        // Absolute file, http, https and jar hrefs return null. A shadow: href loses its prefix
        // and ignores base, so shadow:/lib/x.xsl is fetched as /lib/x.xsl. Any other href is
        // resolved against base only when base is null or starts with '/'; otherwise null is
        // returned.
        if (href.startsWith("file:")) {
            return null;
        } else if (href.startsWith("http:")) {
            return null;
        } else if (href.startsWith("https:")) {
            return null;
        } else if (href.startsWith("jar:")) {
            return null;
        } else if (href.startsWith("shadow:")) {
            href = href.substring("shadow:".length());
            base = null;
        } else if ((base != null) && !base.startsWith("/")) {
            return null;
        }
        try {
            URI hrefURI = new URI(href);
            URI uri = (base == null)
                ? hrefURI
                : new URI(base).resolve(hrefURI);
            ResourceAccess resourceAccess = resourceAccessProvider.get();
            Stuple stuple;
            String qs = uri.getRawQuery();
            // An empty query is dropped so the fetched key is the bare path; for example, /a? is
            // fetched as /a.
            if ((qs == null) || qs.isEmpty()) {
                stuple = resourceAccess.getStuple(uri.getRawPath());
            } else {
                stuple = resourceAccess.getStuple(uri.getRawPath() + "?" + uri.getRawQuery());
            }
            cacheStatus.addRestCall(Method.GET, stuple);
            Representation representation = stuple.representation;
            // A null status is treated as success. An error status yields null when nullOnError is
            // set, and otherwise a ResourceException, which the catch below turns into a
            // TransformerException.
            if ((stuple.status != null) && stuple.status.isError()) {
                if (nullOnError) {
                    return null;
                } else {
                    throw new ResourceException(stuple.status,
                        String.format("Unable to resolve: %s (%s)", href, stuple.status.getDescription()),
                        stuple.status.getThrowable()
                    );
                }
            }
            Source result = new StreamSource(representation.getStream());
            // The raw path becomes the system id, so relative hrefs inside the fetched resource
            // come back here with a base that starts with '/'.
            result.setSystemId(uri.getRawPath());
            return result;
        } catch (URISyntaxException | ResourceException | IOException e) {
            throw new TransformerException(e);
        }
    }

    @SuppressWarnings("deprecation")
    public Reader resolve(final URI absoluteURI, String encoding, Configuration configuration)
    throws XPathException {
        // Only shadow-scheme URIs are fetched; any other scheme returns null.
        if (!absoluteURI.getScheme().equals("shadow")) {
            return null;
        }

        if (encoding == null) {
            encoding = "UTF-8";
        }

        try {
            ResourceAccess resourceAccess = resourceAccessProvider.get();
            String q = absoluteURI.getRawQuery();
            Stuple stuple = (q == null)
                ? resourceAccess.getStuple(absoluteURI.getRawPath())
                : resourceAccess.getStuple(absoluteURI.getRawPath() + "?" + absoluteURI.getRawQuery().replace("#", "%23"));
            cacheStatus.addRestCall(Method.GET, stuple);
            Representation representation = stuple.representation;
            // Unlike the Source path, an error status here always yields null rather than an
            // exception.
            if ((stuple.status != null) && stuple.status.isError()) {
                return null;
            } else {
                return representation.getReader();
            }
        } catch (ResourceException | IOException e) {
            throw new XPathException(e);
        }
    }
}
