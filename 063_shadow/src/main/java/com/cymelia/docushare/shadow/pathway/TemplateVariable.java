/*
 * Enumerates template variable kinds, each with a numeric code and a type name, and offers lookup
 * from the type name to the constant.
 */
package com.cymelia.docushare.shadow.pathway;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Defines well known variables used in a URITemplate.
 * 
 */
public enum TemplateVariable {
	ALL(1, "all"),
	ALPHA(2, "alpha"),
	ALPHA_DIGIT(3, "alphaDigit"),
	COMMENT(4, "comment"),
	COMMENT_ATTRIBUTE(5, "commentAttribute"),
	DIGIT(6, "digit"),
	TOKEN(7, "token"),
	URI_ALL(8, "uriAll"),
	URI_FRAGMENT(9, "uriFragment"),
	URI_PATH(10, "uriPath"),
	URI_QUERY(11, "uriQuery"),
	URI_SCHEME(13, "uriScheme"),
	URI_SEGMENT(14, "uriSegment"),
	URI_UNRESERVED(15, "uriUnreserved"),
	WORD(16, "word");

	private final int code;
	private final String type;

	TemplateVariable(int code, String type) {
		this.code = code;
		this.type = type;
	}

	public int getCode() {
		return code;
	}

	public String getType() {
		return type;
	}

	/**
	 * Build the lookup table.
	 */
	static Map<String, TemplateVariable> createLookup() {
		// Maps each constant's type string to the constant and wraps the result unmodifiable so
		// callers of forType cannot alter it.
		Map<String, TemplateVariable> map = new HashMap<String, TemplateVariable>();
		for (TemplateVariable tvar : EnumSet.allOf(TemplateVariable.class)) {
            map.put(tvar.getType(), tvar);
        }
		return Collections.unmodifiableMap(map);
	}

	/**
	 * Declared after the constants, so when this initializer runs every enum value already exists
	 * and allOf sees them all.
	 */
	private static final Map<String, TemplateVariable> lookup = createLookup();

	/**
	 * Matching is exact and case-sensitive: "uriPath" gives URI_PATH, while "uripath", an unknown
	 * name or null gives null.
	 */
	public static TemplateVariable forType(String type) {
		return lookup.get(type);
	}
}
