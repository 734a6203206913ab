package com.cymelia.docushare.db.jdbc;

/**
 * Utility Object representing a unique multi-column table key. The key will be unique only if the class is made up of
 * the <locale,stringtype,applicableclass,stringkey> columns
 */

class StringTableEntryPart {

    public String locale = null;

    public String stringType = null;

    public String applicableClass = null;

    public String stringKey = null;

    public String mash = null;

    /*
     * This assumes locale is empty/default
     */
    StringTableEntryPart(String stringType, String applicableClass, String stringKey) {
        // This uses the empty locale, so ("t","c","k") produces the same key as the four-argument
        // constructor with locale "".
        locale = "";
        this.stringType = stringType;
        this.applicableClass = applicableClass;
        this.stringKey = stringKey;
        // Example: ("t","c","k") gives "/t/c/k". A null part becomes "null" through string
        // concatenation.
        mash = locale + '/' + stringType + '/' + applicableClass + '/' + stringKey;
    }

    /*
     * Constructor with an explicit locale. See above constructor without locale.
     * 
     * @param locale The locale
     * 
     * @param stringType The string type
     * 
     * @param applicableClass The applicable class
     * 
     * @param stringKey The string's key
     */
    StringTableEntryPart(String locale, String stringType, String applicableClass, String stringKey) {
        this.locale = locale;
        this.stringType = stringType;
        this.applicableClass = applicableClass;
        this.stringKey = stringKey;
        mash = locale + '/' + stringType + '/' + applicableClass + '/' + stringKey;
    }

    @Override
    public int hashCode() {
        // Hashing and equality use only mash. Changing the public fields after construction does
        // not change how this key compares.
        return mash.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (!(obj instanceof StringTableEntryPart))
            return false;
        StringTableEntryPart otherObject = (StringTableEntryPart) obj;
        // Two parts are equal when their joined strings match, even if their individual fields
        // differ.
        return otherObject.mash.equals(mash);
    }

}
