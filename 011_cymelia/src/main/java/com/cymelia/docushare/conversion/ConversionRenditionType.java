package com.cymelia.docushare.conversion;

import java.io.Serializable;

/**
 * Pairs a required mime type with an optional detail string.
 */
public class ConversionRenditionType implements Serializable {
    private static final long serialVersionUID = -2577839800959551611L;

    private String mimeType = null;
    private String subMimeType = null;

    /**
     * Holder class for a renditionType specialization of a mimeType
     * @param mimeType
     * @param subMimeType may be null
     */
    public ConversionRenditionType(String mimeType, String subMimeType) {
        // The mime type is required, so a null fails immediately rather than at first use.
        if (mimeType == null) {
            throw new NullPointerException();
        }
        this.mimeType = mimeType;
        this.subMimeType = subMimeType;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getMimeTypeDetail() {
        return subMimeType;
    }
}
