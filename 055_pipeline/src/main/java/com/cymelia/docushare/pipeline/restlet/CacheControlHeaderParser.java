package com.cymelia.docushare.pipeline.restlet;

import com.google.inject.Inject;

import java.util.List;

import org.apache.log4j.Logger;
import org.restlet.Response;
import org.restlet.data.CacheDirective;

/**
 * Interface to get a cache-control header from a Cache Control plus parse it
 * to an MaxAgeTime plus, when possible, an ExpirationTime.
 *
 */
public class CacheControlHeaderParser {
	private static final Logger logger = Logger.getLogger("com.cymelia.docushare.pipeline");
	
	@Inject
	CacheControlHeaderParser() {
		
	}
	
	/**
	 * Get the max-age cache control directive from the response if it has
	 * caching information.
	 * 
	 * @param response
	 * @return A cache directive if it is available or null otherwise.
	 */
	public CacheDirective getCacheControl(Response response) {
		if (response == null) {
			return(null);
		}
		List<CacheDirective> directives = response.getCacheDirectives();
		// Only the first max-age directive is returned. If there are several, the later ones are
		// ignored.
		for (CacheDirective d : directives) {
			if (!"max-age".equalsIgnoreCase(d.getName())) {
				continue;
			}
			return(d);
		}
		return(null);
	}
	
	/**
	 * Parse a cache control header to determine if it has a max-age number that
	 * is relevant for cache constraints.
	 * 
	 * @param directive
	 * @return -1 for no maximum
	 */
	public int parseCacheControlMaxAge(CacheDirective directive) {
		if (directive == null) {
			return(-1);
		} else if (!"max-age".equalsIgnoreCase(directive.getName())) {
			return(-1);
		} else {
			try {
				return(Integer.parseInt(directive.getValue()));
			} catch (NumberFormatException e) {
				// A malformed max-age value is treated as 0, which means already expired, rather
				// than as -1, which means no limit.
				logger.error(String.format("CacheControlHeaderParser.parseCacheControlMaxAge treating unparseable value as 0: %s", directive), e);
				return(0);
			}
		}
	}
}
