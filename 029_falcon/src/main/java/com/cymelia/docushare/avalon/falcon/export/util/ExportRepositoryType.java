package com.cymelia.docushare.avalon.falcon.export.util;

/**
 * The kinds of export target. The name of each is the text of a target's "type" element in the
 * export configuration, and the key under which its bean and repository providers are bound.
 */
public enum ExportRepositoryType {
	DOCUSHARE("docushare"),
	DIRECTORY("directory");

	private final String name;

	private ExportRepositoryType(String name) {
		this.name = name;
	}

	public boolean equalsName(String otherName) {
		// Case-sensitive: only the exact text "docushare" or "directory" matches. Null never
		// matches.
		return (otherName == null) ? false : name.equals(otherName);
	}

	@Override
	public String toString() {
		// Returns the lower-case name, so valueOf(toString()) throws. Bindings keyed on this text
		// depend on it staying unchanged.
		return this.name;
	}
}
