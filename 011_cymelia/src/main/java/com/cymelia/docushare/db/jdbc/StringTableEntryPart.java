/*
 * Holds the four parts of a string-table key and joins them into one slash-separated string, mash,
 * on which equality and hashing rest. Two entries built from the same parts therefore match as map
 * or set keys.
 */
package com.cymelia.docushare.db.jdbc;

class StringTableEntryPart {

	public String locale = null;
	public String stringType = null;
	public String applicableClass = null;
	public String stringKey = null;
	// combined key used for equality and hashing
	public String mash = null;

	StringTableEntryPart(String locale, String stringType, String applicableClass, String stringKey) {
		this.locale = locale;
		this.stringType = stringType;
		this.applicableClass = applicableClass;
		this.stringKey = stringKey;
		// Null parts are joined as the text "null" by string concatenation, so a null part does
		// not stop the mash from being built.
		this.mash = locale + "/" + stringType + "/" + applicableClass + "/" + stringKey;
	}

	/**
	 * This form sets locale to the empty string, so its mash starts with a slash.
	 */
	StringTableEntryPart(String stringType, String applicableClass, String stringKey) {
		this.locale = "";
		this.stringType = stringType;
		this.applicableClass = applicableClass;
		this.stringKey = stringKey;
		this.mash = locale + "/" + stringType + "/" + applicableClass + "/" + stringKey;
	}

	public int hashCode() {
		return mash.hashCode();
	}

	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (! (obj instanceof StringTableEntryPart)){
			return false;
		}
		StringTableEntryPart otherObject = (StringTableEntryPart)obj;
		return otherObject.mash.equals(mash);
	}

}
