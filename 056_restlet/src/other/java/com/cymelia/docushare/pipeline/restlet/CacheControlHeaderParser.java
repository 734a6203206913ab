/*
 * Reads a Restlet response's Cache-Control header and extracts its max-age directive as whole
 * seconds, returning -1 when the header or directive is absent.
 */
package com.cymelia.docushare.pipeline.restlet;

import com.google.inject.Inject;

import java.util.Map;

import org.apache.log4j.Logger;
import org.restlet.Response;
import org.restlet.data.Form;

public class CacheControlHeaderParser {
  private static final Logger logger = Logger.getLogger("com.cymelia.docushare.pipeline");

  @Inject
  CacheControlHeaderParser() {
  }

  public String getCacheControl(Response response) {
    if (response == null) {
      return null;
    }
    Map<String, Object> attributes = response.getAttributes();
    // Restlet keeps raw HTTP headers as a Form in the response attributes under this key; only the
    // first Cache-Control value is read.
    Form headers = (Form)attributes.get("org.restlet.http.headers");
    if (headers == null) {
      return null;
    }
    return headers.getFirstValue("Cache-Control");
  }

  public int parseCacheControlMaxAge(String cacheControl) {
    if (cacheControl == null) {
      return -1;
    }
    int maxAge = cacheControl.indexOf("max-age");
    if (maxAge == -1) {
      return -1;
    }
    int equals = cacheControl.indexOf('=', maxAge);
    // The value ends at the next comma or the end of the string, so "max-age=60, private" parses
    // "60".
    int comma = cacheControl.indexOf(',', equals);

    int max_age = 0;
    try {
      if (comma == -1) {
        max_age = Integer.parseInt(cacheControl.substring(equals + 1));
      }
      else max_age = Integer.parseInt(cacheControl.substring(equals + 1, comma));
    }
    catch (NumberFormatException e) {
      // Text that is not a plain integer, such as a space after '=', yields 0, which
      // BaseCacheStatus treats as expiring now.
      logger.error(String.format("CacheControlHeaderParser.parseCacheControlMaxAge treating unparseable value as 0: %s", new Object[] { cacheControl }), e);
      max_age = 0;
    }
    return max_age;
  }
}
