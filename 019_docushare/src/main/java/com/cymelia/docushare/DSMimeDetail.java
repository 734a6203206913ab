package com.cymelia.docushare;

import java.io.Serializable;

/**
 * Names a rendition format: a mime type, an optional detail that tells
 * apart several renditions of one mime type, and the converter that makes it.
 * Two details are equal when all three parts are equal.
 */
public class DSMimeDetail implements Serializable {

    private String mimeType;
    private String mimeTypeDetail;
    private String converterName;

    /**
     * The converter is left null, so this detail never equals one that names a converter.
     */
    public DSMimeDetail(String mimeType, String mimeTypeDetail) {
        this(mimeType, mimeTypeDetail, null);
    }

    public DSMimeDetail(String mimeType, String mimeTypeDetail, String converterName) {
        this.mimeType = mimeType;
        this.mimeTypeDetail = mimeTypeDetail;
        this.converterName = converterName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getMimeTypeDetail() {
        return mimeTypeDetail;
    }

    public String getConverterName() {
        return converterName;
    }

    /**
     * Equality is null-safe on each of the three parts and must stay consistent with hashCode.
     */
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof DSMimeDetail)) return false;
        DSMimeDetail d = (DSMimeDetail) o;
        return same(mimeType, d.mimeType) && same(mimeTypeDetail, d.mimeTypeDetail)
            && same(converterName, d.converterName);
    }

    /**
     * A null part adds 0 to the XOR, matching equals, where two nulls count as equal.
     */
    public int hashCode() {
        return (mimeType == null ? 0 : mimeType.hashCode())
            ^ (mimeTypeDetail == null ? 0 : mimeTypeDetail.hashCode())
            ^ (converterName == null ? 0 : converterName.hashCode());
    }

    public String toString() {
        // A missing part prints as "null", for example "text/html;null;null".
        return mimeType + ";" + mimeTypeDetail + ";" + converterName;
    }

    private static boolean same(String a, String b) {
        return (a == null) ? (b == null) : a.equals(b);
    }
}
