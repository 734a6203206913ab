package com.cymelia.docushare.opencmis.fileshare;

/**
 * <code>DSClassName</code> represents a DocuShare class name.
 * <p/>
 * The DocuShare class name is a read only string that represents the uniquely typed class name
 * of a DocuShare object. All DocuShare objects are typed and the DocuShare class name is a short token
 * that represents the object type. DocuShare class names may be like "Document", "TiffImage", "Folder".
 * <p/>
 * See also DSClass.
 * <p/>
 */
public final class DSClassName {
    private String _name;

    private DSClassName(String name) {
        _name = name;
    }

    /**
     * Creates a DSClassName from a String.
     *
     * @param name, this is the DocuShare class name
     * @return DSClassName, this is the DocuShare class name object
     */
    public static DSClassName create(String name) {
        // Null or empty names yield null, so a DSClassName always wraps a non-empty string.
        if (name == null || name.length() == 0) return null;
        return new DSClassName(name);
    }

    @Override
    public boolean equals(Object compare) {
        if (this == compare) return true;
        // Also compares equal to a plain String with the same text, which makes equals asymmetric
        // with String.equals; hashCode still matches the name's.
        if (compare instanceof DSClassName)
            return _name.equals(((DSClassName) compare).toString());
        else if (compare instanceof String)
            return _name.equals((String) compare);
        else
            return false;
    }

    @Override
    public int hashCode() {
        return _name.hashCode();
    }

    public ObjectTypeId getObjectTypeId() {
        return ObjectTypeId.create(this);
    }

    @Override
    public String toString() {
        return _name;
    }
}
