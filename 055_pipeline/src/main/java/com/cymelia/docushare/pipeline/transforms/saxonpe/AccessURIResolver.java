/*
 * Resolves the URIs a running transformation asks for. It first rewrites a shadow: href that has
 * no generation into the current session generation's folder. It then asks each injected
 * TransformURIResolver in turn and falls back to a parent resolver, which must be set beforehand
 * for that fallback to happen. The resolver that answers records its cache status, which the
 * caller reads after the run.
 */
package com.cymelia.docushare.pipeline.transforms.saxonpe;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.SessionGeneration;
import com.cymelia.docushare.pipeline.restlet.CacheStatus;
import com.cymelia.docushare.pipeline.transforms.TransformScoped;
import com.cymelia.docushare.pipeline.transforms.TransformURIResolver;

import java.io.Reader;
import java.net.URI;
import java.util.Set;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;

import net.sf.saxon.Configuration;
import net.sf.saxon.trans.XPathException;

/** Provides access to resources as they are used by the transformations. */
@TransformScoped
class AccessURIResolver implements TransformURIResolver {
	private static final long serialVersionUID = -1l;
	private final Set<TransformURIResolver> resolvers;
	private final SessionGeneration sessionGeneration;
	private URIResolver parentURIResolver;
	/**
	 * Null until a resolver in the set answers an href lookup.
	 */
	private CacheStatus cacheStatus;

	@Inject
	AccessURIResolver(final Set<TransformURIResolver> resolvers,
			final SessionGeneration sessionGeneration) {
		super();
		this.resolvers = resolvers;
		this.sessionGeneration = sessionGeneration;
	}

	/* (non-Javadoc)
	 * @see com.cymelia.docushare.pipeline.transforms.TransformURIResolver#getCacheStatus()
	 */
	@Override
	public CacheStatus getCacheStatus() {
		return this.cacheStatus;
	}

	void setParentURIResolver(URIResolver parentURIResolver) {
		this.parentURIResolver = parentURIResolver;
	}

	@Override
	public Source resolve(String href, String base)
			throws TransformerException {
		// Translate shadow:/<path> URIs to shadow:/generation/<genid>/<path> if necessary
		if (sessionGeneration.getGenerationID() != null
			&& href.startsWith("shadow:")
			&& !href.startsWith("shadow:/generation/")) {
			// With generation "g1", "shadow:/a.xml" becomes "shadow:/generation/g1/a.xml"; hrefs
			// already under /generation/ are skipped so they are not prefixed twice.
			href = "shadow:/generation/" + sessionGeneration.getGenerationID() + href.substring("shadow:".length());
		}
		// The set's iteration order decides which resolver wins when several could answer, since
		// the first non-null Source is returned.
		for (TransformURIResolver r : this.resolvers) {
			Source s = r.resolve(href, base);
			if (s != null) {
				// Only a matching injected resolver updates the status, so a parent-resolved or
				// unresolved href leaves the previous value, possibly null.
				this.cacheStatus = r.getCacheStatus();
				return s;
			}
		}
		if (this.parentURIResolver != null) {
			return this.parentURIResolver.resolve(href, base);
		}
		return null;
	}

	@Override
	public Reader resolve(final URI absoluteURI, final String encoding,
			final Configuration configuration) throws XPathException {
		// Unlike the href lookup, this text lookup neither rewrites shadow URIs, records a cache
		// status nor falls back to the parent.
		for (final TransformURIResolver r : this.resolvers) {
			Reader result = r.resolve(absoluteURI, encoding, configuration);
			if (result != null) {
				return result;
			}
		}

		return null;
	}
}
