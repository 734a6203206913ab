/*
 * Two-level documentation registry: a concurrent sorted map from base route to a map from path
 * suffix to documentation tuple. addResourceDocumentationURL fills it per base route.
 * getResourceDocumentationURI splits a full URI pattern into base route and suffix and returns the
 * documentation URL with the suffix as its encoded fragment. Keys are ordered longest first, so a
 * longer base route is tried before a shorter one that it extends.
 */
package com.cymelia.docushare.shadow.application.doc;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.cymelia.docushare.shadow.error.WebSystemException;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import org.restlet.data.Method;

@Singleton
public class ResourceDocumentationMapImpl 
extends ConcurrentSkipListMap<String, Map<String,ResourceDocumentationMapTuple>> 
implements ResourceDocumentationMap {
	
	private static final long serialVersionUID = -1L;

	private static class LongestKeyFirstComparator implements Comparator<String> {

		/**
		 * Orders by length descending, then lexically; for /shadow/doc (11) against /shadow (7),
		 * sgn gives 1, and the negation makes /shadow/doc sort first.
		 */
		public int compare(String key1, String key2) {
			int len1 = (key1 == null)?0:key1.length();
			int len2 = (key2 == null)?0:key2.length();
			int result = - sgn(len1,len2); /* Longer strings sort first */
			if (result == 0 && key1 != null && key2 != null) {
				return key1.compareTo(key2);
			}
			return result;
		}

		private int sgn(int i, int j) {
			if (i == j) return 0;
			return (i < j)?(-1):1;
		}
	}

	@Inject
	ResourceDocumentationMapImpl(LongestKeyFirstComparator comparator) {
		super(comparator);
	}

	public void addResourceDocumentationURL(String baseRouteName, String pattern, URL url, String hint) {
		Map<String, ResourceDocumentationMapTuple> map = this.getBaseRouteMap(baseRouteName);
		map.put(pattern, new ResourceDocumentationMapTuple(url, hint));
	}

	public URI getResourceDocumentationURI(Method method, String requestOrResponse, String uriPattern) {
		for (Map.Entry<String, Map<String,ResourceDocumentationMapTuple>> entry : this.entrySet()) {
			// Only the first base route, longest first, that the pattern extends with a slash is
			// tried; if its suffix map lacks the suffix, the result is null without trying shorter
			// routes. Method and requestOrResponse play no part in the lookup.
			if (uriPattern.startsWith(entry.getKey()+"/")) {
				String suffix = uriPattern.substring(entry.getKey().length());
				// A pattern equal to the base route plus a lone slash maps to the empty suffix, so
				// /shadow/ gives "".
				if (suffix.equals("/")) {
					suffix = "";
				}
				ResourceDocumentationMapTuple tuple = entry.getValue().get(suffix);
				if (tuple == null) {
					return null;
				}
				URL url = tuple.getURL();
				if (url == null) {
					return null;
				} 
				try {
                    // The suffix becomes the URL-encoded fragment: /dependencies/{id} under
                    // doc.xml resolves to doc.xml#%2Fdependencies%2F%7Bid%7D, which
                    // ResourceRNCGeneratorImpl decodes back.
                    return new URL(url, "#"+URLEncoder.encode(suffix, "UTF-8")).toURI();
                } catch (URISyntaxException|UnsupportedEncodingException|MalformedURLException e) {
                    throw new WebSystemException(e);
                }
			}
		}
		return null;
	}
	
	/**
	 * Returns the suffix map for a base route, creating and storing an empty HashMap on first use;
	 * a later add with the same pattern replaces the earlier tuple.
	 */
	private Map<String,ResourceDocumentationMapTuple> getBaseRouteMap(String baseRouteName) {
		@SuppressWarnings("unchecked")
		Map<String,ResourceDocumentationMapTuple> map = (Map<String,ResourceDocumentationMapTuple>) this.get(baseRouteName);
		if (map == null) {
			map = new HashMap<String,ResourceDocumentationMapTuple>();
			this.put(baseRouteName, map);
		}
		return map;
	}

}
