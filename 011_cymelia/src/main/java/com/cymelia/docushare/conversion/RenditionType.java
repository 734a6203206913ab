package com.cymelia.docushare.conversion;

import java.io.Serializable;

/**
 * This is an immutable MIME type with an optional specialization; equality, hashing and the
 * sub/super type relations all depend on both fields.
 */
public class RenditionType implements Serializable {

	/**
	 * A fixed version id keeps serialized forms compatible as long as the two fields stay
	 * unchanged.
	 */
	private static final long serialVersionUID = -1L;
	
    private final String mimeType;
    
    private final String subMimeType;
    
    /**
     * Constructs a new rendition type instance from the specified MIME type.
     * 
     * @param mimeType  The MIME type in the form "type/subtype".
     * @throws IllegalArgumentException  if the specified MIME type is null.
     */
    public RenditionType(String mimeType) {
        if (mimeType == null) {
            throw new IllegalArgumentException("mimeType");
        }

        this.mimeType = mimeType;
        // With no specialization, this type is a super-type of every type sharing its MIME type.
        this.subMimeType = null;
    }
    
    /**
     * Constructs a new rendition type instance from the specified MIME type and sub-MIME type.
     * 
     * @param mimeType    The MIME type in the form "type/subtype" such as "image/tiff".
     * @param subType     The MIME type in the form "type/subtype" such as "image/tiff-fx".
     * @throws IllegalArgumentException  if the specified MIME type is null.
     */
    public RenditionType(String mimeType, String subType) {
        if (mimeType == null) {
            throw new IllegalArgumentException("mimeType");
        }

        this.mimeType = mimeType;
        this.subMimeType = subType;
    }
    
    /**
     * The MIME type this rendition type represents.
     *
     * @return The MIME type, in the format "type/subtype".
     */
    public String getMimeType() {
        return mimeType;
    }
    
    /**
     * The MIME specialization specified by the "subtype" parameter. For example, if we are an
     * "image/tiff Profile Fax" rendition type, then this property may return "image/tiff-fx".
     *
     * @return The MIME specialization type, in the format "type/subtype".
     * @note this may return null if the specialization is unknown or it does not exist.
     */
    public String getSubMimeType() {
        return subMimeType;
    }
    
    /**
     * Determines whether the specified object is equal to this instance. The MIME type and
     * MIME specialization type must be the same for two rendition types to be considered equal.
     *
     * @param x  The object to be compared to this instance.
     * @return   <code>true</code> if the two instances are of the same type; <code>false</code>
     *           otherwise.
     */
    public boolean equals(Object x) {
        // The null check is redundant because instanceof is false for null; a subclass instance
        // may still compare equal.
        if (x != null && x instanceof RenditionType) {
            RenditionType that = (RenditionType)x;
            // The MIME type is compared exactly, including case, so "image/TIFF" and "image/tiff"
            // differ.
            return this.mimeType.equals(that.mimeType) &&
            	   (this.subMimeType == null ? that.subMimeType == null
            	                             : this.subMimeType.equals(that.subMimeType));
        }
        return false;
    }
    
    /**
     * Hashcode for this class.
     * 
     * @return the hashcode
     */
    public int hashCode() {
        // The hash is built from the same two fields as equals; mimeType is never null, so the
        // first branch always runs.
        int code = 1;
        if (mimeType != null) {
            code = (code * 32) + mimeType.hashCode();       
        }
        if (subMimeType != null) {
            code = (code * 32) + subMimeType.hashCode();       
        }
        return code;
    }
    
    /**
     * Determines whether this rendition type is a sub-type of the specified rendition type. In
     * other words, whether the specified type is more generic (usually by elimination of the
     * MIME specialization type so that only the MIME type remains).
     * 
     * @param that  The rendition type to be compared to this instance.
     * @return      <code>true</code> if this instance is an explicit sub-type of the specified
     *              instance; <code>false</code> otherwise.
     */
    public boolean isSubTypeOf(RenditionType that) {
        if (that != null) {
            // A type with a specialization is a sub-type of the bare MIME type, and every type is
            // a sub-type of itself.
            return (this.mimeType.equals(that.mimeType) &&
                    (that.subMimeType == null || that.subMimeType.equals(this.subMimeType)));
        }
        return false;
    }
        
    /**
     * Determines whether this rendition type is a super-type of the specified rendition type. In
     * other words, whether the specified type is more specialized.
     * 
     * @param that  The rendition type to be compared to this instance.
     * @return      <code>true</code> if this instance is an explicit super-type of the specified
     *              instance; <code>false</code> otherwise.
     */
    public boolean isSuperTypeOf(RenditionType that) {
        if (that != null) {
            // This is the mirror of isSubTypeOf: a.isSuperTypeOf(b) equals b.isSubTypeOf(a) for
            // non-null b.
            return (this.mimeType.equals(that.mimeType) &&
                    (this.subMimeType == null || this.subMimeType.equals(that.subMimeType)));
        }
        return false;
    }
    
    public String toString() {
        if (getSubMimeType() == null) {
            // The output includes Object's class@hash text, so it differs per instance and is not
            // a parsable MIME string.
            return String.format("%s;type=%s", super.toString(), getMimeType());
        }
        return String.format("%s;type=%s+%s", 
                             super.toString(), getMimeType(), getSubMimeType());
    }

}
