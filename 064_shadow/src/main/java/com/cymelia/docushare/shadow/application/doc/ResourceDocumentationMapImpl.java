package com.cymelia.docushare.shadow.application.doc;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.cymelia.docushare.shadow.error.WebSystemException;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import org.apache.log4j.Logger;
import org.restlet.data.Method;

/**
 * A Map of base route+pattern to URL of
 * documentation for that resource
 */
@Singleton
public class ResourceDocumentationMapImpl extends ConcurrentSkipListMap<String, Map<String, ResourceDocumentationMapTuple>> implements ResourceDocumentationMap
{
	private static final long serialVersionUID = -1L;

	private static final Logger logger = Logger
			.getLogger("com.cymelia.docushare.shadow");

	@Inject
	ResourceDocumentationMapImpl(LongestKeyFirstComparator comparator)
	{
		super(comparator);
	}

	@Override
	public void addResourceDocumentationURL(String baseRouteName, String pattern, URL url, String implementation)
	{
		// The per-route map is created on first use and stored, so later calls for the same base
		// route add to one shared map.
		Map<String, ResourceDocumentationMapTuple> map = getBaseRouteMap(baseRouteName);
		map.put(pattern, new ResourceDocumentationMapTuple(url, implementation));
	}

	@Override
	public URI getResourceDocumentationURI(Method method,
			String requestOrResponse, String uriPattern)
	{
		// The comparator sorts keys in descending length order, so the
		// longest matching base route is found first.
		for (Map.Entry<String, Map<String, ResourceDocumentationMapTuple>> entry : this
				.entrySet())
		{
			// only match keys that are followed by a slash in uriPattern.
			if (uriPattern.startsWith(entry.getKey() + "/"))
			{
				try
				{
					// The suffix keeps its leading slash, e.g. key "/a" and pattern "/a/b%20c"
					// give "/b%20c", decoded to "/b c".
					String suffix = uriPattern.substring(entry.getKey().length());

					// decode uriPattern in order to compare it with the RNC Doc Name
					suffix = URLDecoder.decode(suffix, "UTF-8");

					// A suffix of "/" is looked up as the empty pattern
					if (suffix.equals("/"))
					{
						suffix = "";
					}

					ResourceDocumentationMapTuple tuple = entry.getValue().get(suffix);

					// Only the longest matching base route is consulted; a miss there returns null
					// without trying shorter routes.
					if (tuple == null) return null;

					URL url = tuple.getURL();

					if (url == null) return null;

					logger.debug("Found url for " + suffix + ": " + url);
					// URLEncoder.encode escapes all but alphanumeric, "*", "-", ".", and "_" characters
					// URLEncoder.encode escapes "#" as "%23" so our fragment matches it
					return new URL(url, "#" + URLEncoder.encode(suffix, "UTF-8")).toURI();
				}
				catch (URISyntaxException | UnsupportedEncodingException
						| MalformedURLException e)
				{
					// Checked URL and encoding failures surface as an unchecked
					// WebSystemException.
					throw new WebSystemException(e);
				}
			}
		}
		return null;
	}

	private Map<String, ResourceDocumentationMapTuple> getBaseRouteMap(
			String baseRouteName)
	{
		Map<String, ResourceDocumentationMapTuple> map = get(baseRouteName);

		if (map == null)
		{
			map = new HashMap<String, ResourceDocumentationMapTuple>();
			// Putting the new map here is not atomic with the get above, so two concurrent first
			// adds for one route can each store a map and one of them is kept.
			put(baseRouteName, map);
		}
		return map;
	}

	static private class LongestKeyFirstComparator implements Comparator<String>
	{
		LongestKeyFirstComparator()
		{
		}

		@Override
		public int compare(String key1, String key2)
		{
			// A null key counts as length zero, so it sorts after every non-empty key.
			int len1 = (key1 == null) ? 0 : key1.length();
			int len2 = (key2 == null) ? 0 : key2.length();
			// Negated so longer keys sort first, e.g. "/shadow/x" before "/shadow".
			int result = -sgn(len1, len2);
			// keys of equal length are ordered by content so distinct keys stay distinct
			if (result == 0 && key1 != null && key2 != null)
			{
				// Without this, two different keys of equal length would compare equal and one
				// would overwrite the other in the skip-list map.
				return key1.compareTo(key2);
			}
			return result;
		}

		private int sgn(int i, int j)
		{
			if (i == j)
			{
				return 0;
			}
			else
			{
				if (i < j)
					return -1;
				return 1;
			}
		}

	}

}
