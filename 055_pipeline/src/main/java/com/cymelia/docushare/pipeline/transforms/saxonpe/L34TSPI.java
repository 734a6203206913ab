/*
 * Builds the transform URI for L34T transforms; the transformation itself is inherited from
 * SaxonPEXSLTSPI. The transform's URL, with its query stripped, goes under a
 * shadow:/transforms/L34T/ path, or under the session generation's folder when one exists. The
 * variable names and any original query become the URI's query.
 */
package com.cymelia.docushare.pipeline.transforms.saxonpe;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.pipeline.SessionGeneration;
import com.cymelia.docushare.pipeline.transforms.SPI;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Transform provider for L34T 
 */
public class L34TSPI extends SaxonPEXSLTSPI implements SPI {
	private final Provider<SessionGeneration> sessionGenerationProvider;

	@Inject
	L34TSPI(final Provider<SessionGeneration> sessionGenerationProvider) {
		super();
		this.sessionGenerationProvider = sessionGenerationProvider;
	}

	@Override
	protected URI getTransformURI(final URL transformURL,
			final Map<String, ?> transformVariables) {
		// Only the variable names, not their values, take part in the URI.
		return getTransformURI(transformURL, transformVariables.keySet());
	}

	private URI getTransformURI(final URL transformURL,
			final Set<String> transformVariables)  {
		String scheme = null;
		String host = null;
		String fragment = null;
		final String query = createQueryString(transformVariables, transformURL);
		try {
			final String id = sessionGenerationProvider.get().getGenerationID();
			final String resourceuri;
			if (id == null) {
				resourceuri = "shadow:/transforms/L34T/" + removeExistingQuery(transformURL).toExternalForm();
			} else {
				// Place the transform under the session's generation folder
				resourceuri = "shadow:/generation/" + id + "/transforms/L34T/" + removeExistingQuery(transformURL).toExternalForm();
			}			
			return new URI(scheme, host, resourceuri, query, fragment);
		} catch (URISyntaxException | MalformedURLException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private String createQueryString(final Set<String> keySet, final URL transformURL) {
		final String existingQuery = transformURL.getQuery();
		// With no variables the existing query alone, if any, becomes the URI query.
		if (keySet.isEmpty()) {
			// An empty query is treated like no query, giving a null URI query.
			return existingQuery == null || existingQuery.isEmpty() ? null : existingQuery;
		}
		final StringBuilder sb = new StringBuilder("parameters=");
		final Iterator<String> keys = keySet.iterator();
		// Names are joined with commas in the set's iteration order, so the same names can yield
		// different URIs for differently ordered sets.
		while (keys.hasNext()) {
			String name = keys.next();
			sb.append(name);
			if (keys.hasNext()) {
				sb.append(",");
			}
		}
		if (existingQuery != null && !existingQuery.isEmpty()) {
			sb.append(";");
			sb.append(existingQuery);
		}
		return sb.toString();
	}

	private URL removeExistingQuery(final URL transformURL) throws MalformedURLException {
		String existingQuery = transformURL.getQuery();
		if (existingQuery != null && !existingQuery.isEmpty()) {
			// Only the protocol, host, port and path are kept, so the query is dropped from the
			// path part and appears once, in the built query.
			return new URL(transformURL.getProtocol(), transformURL.getHost(), transformURL.getPort(), transformURL.getPath());
		} else {
			return transformURL;
			
		}
	}

}
