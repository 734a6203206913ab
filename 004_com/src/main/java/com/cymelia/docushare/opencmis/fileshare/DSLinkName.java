package com.cymelia.docushare.opencmis.fileshare;

public final class DSLinkName {
    private String _name;
    
    private DSLinkName(String name) {
        _name = name;
    }
    
    public static DSLinkName create(String name) {
        // Null input gives null instead of an instance, so callers must check.
        if (name == null) {
            return null;
        }
        return new DSLinkName(name);
    }
    
    public static final DSLinkName DRAFT_VERSION = create("draftVersion");
    public static final DSLinkName VERSION = create("version");
    
    /**
     * Indicates whether some other linkname is equal to this one.
     * The method returns true if both linknames are the same object or if they
     * represent the same linkname.
     * @param    compare     the obj to compare to. 
     * @return   true if this linkname is equal to the
     *           specified linkname; false otherwise.
     */
    @Override
    public boolean equals(Object compare) {
        if (this == compare) {
            return true;
        }

        if (compare instanceof DSLinkName) {
            return _name.equals(((DSLinkName)compare)._name);
        }
        // Also equal to a plain String with the same text, but String.equals never returns true
        // for a DSLinkName, so the relation is not symmetric.
        if (compare instanceof String) {
            return _name.equals((String)compare);
        }
        return false;
    }
       
    @Override
    public int hashCode() {
        // Uses the same name hash as the matching String, consistent with the equals above.
        return _name.hashCode();
    }
    
    @Override
    public String toString() {
        return _name;
    }
}
