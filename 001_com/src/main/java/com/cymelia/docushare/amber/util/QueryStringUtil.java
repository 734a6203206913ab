package com.cymelia.docushare.amber.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * A Utility class for parsing client query strings.
 */
public class QueryStringUtil {

	public static final String QUERY_STRING = "queryString";
	public static final String QUERY_STRING_PATTERN = "?{" + QUERY_STRING + "}";



	/**
	 * Parse a string for name/value pairs.  A query string is a string consisting of
	 * key/value pairs separated by either ";" or "&".
	 * 
	 * @param queryString the query string to parse.
	 * @return a Map of resulting key/value pairs.
	 */
	public static Map<String, Object> parseQueryString(String queryString) {
		// Null or empty input yields an empty, mutable map.
		if (queryString == null || queryString.length() == 0) {
			return new HashMap<String, Object>();
		}
			// both ';' and '&' may be used as delimiters:
			// use '&' if present, else ';'
		if (queryString.indexOf("&") == -1) {
			return parseQueryString(queryString, ";");
			
		} else return parseQueryString(queryString, "&");
	}

	/**
	 * Parse a string for name/value pairs, separated by the given string delimiter.
	 * 
	 * @param queryString the query string to parse.
	 * @param delimiterStr a String used to separate key/value pairs
	 * @return a Map of resulting key/value pairs.
	 */
	public static Map<String, Object> parseQueryString(String queryString, String delimiterStr) {
		// A name seen once maps to a String; a repeated name maps to an unordered Set<String>.
		// Equal values collapse, so "a=1&a=1" gives a set with one element.
		Map<String, Object> map = new HashMap<String, Object>();

			// for each key/pair.
		for (Enumeration en = new StringTokenizer(queryString, delimiterStr); en.hasMoreElements();) {
			String pair = (String) en.nextElement();

			// Only the first '=' splits the pair: "a=b=c" gives a="b=c".
			int split = pair.indexOf('=');
			String name = null;
			String value = null;

			try {
					// if there is no right hand side of the expression
					// then return an empty string as its value.
				if (split == -1) {
					// A bare name maps to the empty string.
					name = URLDecoder.decode(pair, "UTF-8");
					value = "";

				} else {
					name	 = URLDecoder.decode(pair.substring(0, split), "UTF-8");
					// URLDecoder turns '+' into a space and throws IllegalArgumentException on a
					// malformed % escape.
					value	 = URLDecoder.decode(pair.substring(split + 1), "UTF-8");
				}

			} catch (UnsupportedEncodingException e) {
					// really fatal, we're broken.
				throw new RuntimeException("can't happen: UTF-8 unsupported?" + e);
			}

			Object oldValue = map.get(name);
			if (oldValue == null) {
					// if no previous value, simply map name to single string value.
				map.put(name, value);

			} else {
				if (oldValue instanceof String) {

						// previous mapping is singular, create a Set for multiple values.
					Set<String> set = new HashSet<String>();
					set.add((String) oldValue);
					set.add(value);
					map.put(name, set);

				} else if (oldValue instanceof Set) {
						// previous mapping is plural, simply add new value to set.
					Set<String> set = (Set) oldValue;
					set.add(value);

						// no other types should be in the map.
				} else throw new RuntimeException("can't happen: unexpected object " + oldValue + " found in parseQueryString");
			}
		}
		return map;
	}

}
