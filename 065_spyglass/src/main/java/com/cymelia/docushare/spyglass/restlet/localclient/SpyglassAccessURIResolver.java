/*
 * Resolves "spyglass:" references for XSLT (JAXP Source) and Saxon (Reader) lookups. Both paths
 * fetch a Stuple through a fresh SpyglassResourceAccess taken from the provider, reject an error
 * status, record the GET on the shared dynamic CacheStatus, and then expose the representation's
 * content. Any other scheme returns null so that other resolvers or the default can handle it.
 */
package com.cymelia.docushare.spyglass.restlet.localclient;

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

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.Configuration;
import net.sf.saxon.trans.XPathException;

import org.restlet.data.Method;
import org.restlet.resource.ResourceException;

/**
 * A URIResolver implementation that resolves "spyglass:" URIs through
 * {@link SpyglassResourceAccess}.
 */
public class SpyglassAccessURIResolver implements TransformURIResolver {

    private static final long serialVersionUID = -1L;
    /**
     * Injected as the "Dynamic" CacheStatus; every successful resolve records a GET call on it.
     */
    private final CacheStatus cacheStatus;
    final Provider<SpyglassResourceAccess> spyglassResourceAccessProvider;

    @Inject
    public SpyglassAccessURIResolver(
        Provider<SpyglassResourceAccess> spyglassResourceAccessProvider,
        @Named("Dynamic") CacheStatus cacheStatus) {
        this.spyglassResourceAccessProvider = spyglassResourceAccessProvider;
        this.cacheStatus = cacheStatus;
    }

    @Override
    public CacheStatus getCacheStatus() {
        return cacheStatus;
    }

    @Override
    public Source resolve(String href, String base)
    throws TransformerException {
        return resolve(href, base, false);
    }

    /**
     * A worked case: "spyglass:/docs/a?x=1" becomes "/docs/a?x=1", giving path "/docs/a", query
     * "x=1" and the request "/docs/a?x=1". Without a query only the path is requested.
     * URISyntaxException, ResourceException and IOException are all wrapped in
     * TransformerException.
     */
    public Source resolve(String href, String base, boolean nullOnError)
    throws TransformerException {
        if (!href.startsWith("spyglass:")) {
            return null;
        }

        href = href.substring("spyglass:".length());
        try {
            final URI uri = new URI(href);
            // A new provider lookup on each call, so the access object follows whatever scope
            // Guice binds it in.
            final SpyglassResourceAccess spyglassResourceAccess = spyglassResourceAccessProvider.get();
            final Stuple stuple = uri.getQuery() == null ? 
                    spyglassResourceAccess.getStuple(uri.getPath()) :
                    spyglassResourceAccess.getStuple(uri.getPath() + "?" + uri.getQuery());
            // A null status is treated as success; only a status reporting an error is thrown,
            // carrying its throwable as the cause.
            if (null != stuple.status && stuple.status.isError()) {
                throw new ResourceException(stuple.status, stuple.status.getThrowable());
            }
            // The call is recorded only after the error check, so failed fetches never reach the
            // cache status.
            cacheStatus.addRestCall(Method.GET, stuple);

            final Source result = new StreamSource(
             stuple.representation.getStream());
            // The raw path becomes the system id, which the XSLT processor uses as the base for
            // relative references inside the fetched document.
            result.setSystemId(uri.getRawPath());
            return result;
        }
        catch (URISyntaxException | ResourceException | IOException e) {
            throw new TransformerException(e);
        }
    }

    /**
     * Works like the Source variant but takes an already absolute URI and compares only the
     * scheme, without the colon. IOException and ResourceException are wrapped in XPathException.
     */
    @Override
    public Reader resolve(URI absoluteURI, String encoding,
            Configuration configuration) throws XPathException {
        if (!absoluteURI.getScheme().equals("spyglass")) {
            return null;
        }
        if (encoding == null) {
          encoding = "UTF-8";
        }

        Stuple stuple;
        try {
            SpyglassResourceAccess spyglassResourceAccess = spyglassResourceAccessProvider.get();
            stuple = absoluteURI.getQuery() == null ? 
                spyglassResourceAccess.getStuple(absoluteURI.getPath()) :
                spyglassResourceAccess.getStuple(absoluteURI.getPath() + "?" + absoluteURI.getQuery());
            // As in the Source variant, an error status is rejected before recording and reading.
            if (null != stuple.status && stuple.status.isError()) {
                throw new ResourceException(stuple.status, stuple.status.getThrowable());
            }
            cacheStatus.addRestCall(Method.GET, stuple);
            return stuple.representation.getReader();
        } catch (IOException | ResourceException e) {
            throw new XPathException(e);
        }
    }

}
