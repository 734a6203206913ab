package com.cymelia.docushare.avalon.falcon.export.util;

/**
 * How the export authenticates to the destination server. The configuration names a scheme in
 * any letter case; ExportBasicConfig upper-cases it to find the constant.
 */
public enum ExportAuthenticationScheme {
	NONE("none"),
	ANONYMOUS("anonymous"),
	BASIC("basic"),
	WINDOWS("windows");

	private final String name;

	private ExportAuthenticationScheme(String name) {
		this.name = name;
	}

	public boolean equalsName(String otherName) {
		// The comparison is case-sensitive, so "Basic" does not match BASIC. Null never matches.
		return (otherName == null) ? false : name.equals(otherName);
	}

	@Override
	public String toString() {
		// Returns the lower-case name, not the constant name, so valueOf(toString()) throws.
		return this.name;
	}
}
