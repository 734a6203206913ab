package com.cymelia.docushare.conversion;

import java.io.Serializable;

/**
 *
 * Bean to capture request for transform
 *
 */
public class ConversionRequest implements Serializable {
    private static final long serialVersionUID = -1L;
    private String converterName = null;
    private RenditionType sourceRenditionType = null;
    private RenditionType targetRenditionType = null;
    private String docType = null;

    public ConversionRequest() {
    }

    /**
     * Maps both null and "" to null, so that "no option" has only one representation.
     */
    private static String clean(String string) {
        if (string == null || string.isEmpty()) {
            return null;
        }
        return string;
    }

    /**
     * Create a ConversionRequest bean using the given rendition types, docType and converterName
     */
    public ConversionRequest(RenditionType sourceRenditionType, RenditionType targetRenditionType, String docType, String converterName) {
        // The rendition types are stored as given, and the getters and setters below dereference
        // them. A null here makes those calls throw NullPointerException.
        this.sourceRenditionType = sourceRenditionType;
        this.targetRenditionType = targetRenditionType;
        this.docType = docType;
        this.converterName = converterName;
    }

    /**
     * Create a ConversionRequest bean using the given mimeTypes, docType and converterName
     */
    public ConversionRequest(String sourceMimeType, String destMimeType, String sourceRenditionType, String destRenditionType, String docType,
        String converterName) {
        // Empty detail strings, docType and converterName become null, which noOptions relies on.
        // For example, ("image/tiff", "application/pdf", "", "", "", "") gives noOptions() ==
        // true. The mime types themselves are passed through unchanged.
        this(new RenditionType(sourceMimeType, clean(sourceRenditionType)), new RenditionType(destMimeType, clean(destRenditionType)),
            clean(docType), clean(converterName));
    }

    /** Set the renditionType for the source of the conversion (eg "image/x-multitiff" in "image/x-multitiff;1" */
    public void setSourceRenditionType(String mimeType) {
        // RenditionType is rebuilt rather than mutated, keeping the existing detail, if any.
        sourceRenditionType = new RenditionType(mimeType, sourceRenditionType == null ? null : sourceRenditionType.getSubMimeType());
    }

    /** Set the detail of the source rendition of the conversion (eg "1" in "image/x-multitiff;1" */
    public void setSourceSubRendtionType(String subRenditionType) {
        // Keeps the existing mime type and replaces only the detail. An empty string is stored as
        // is, not cleaned to null.
        sourceRenditionType = new RenditionType(sourceRenditionType.getMimeType(), subRenditionType);

    }

    /** Set the renditionType for the target of the conversion (eg "image/svg+xml" in "image/svg+xml;AutoFrame" */
    public void setTargetRenditionType(String mimeType) {
        targetRenditionType = new RenditionType(mimeType, targetRenditionType == null ? null : targetRenditionType.getSubMimeType());
    }

    /** Set the detail of the target rendition of the conversion (eg "AutoFrame" in "image/svg+xml;AutoFrame" */
    public void setTargetSubRebditionType(String subRenditionType) {
        targetRenditionType = new RenditionType(targetRenditionType.getMimeType(), subRenditionType);
    }

    /** @param doc the desired doc type */
    public void setDocType(String doc) {
        // Unlike the string constructor, this does not clean the value, so "" leaves noOptions()
        // false.
        docType = doc;
    }

    /** @param name the desired name of the converter */
    public void setConverterName(String name) {
        converterName = name;
    }

    /**
     * @return String The mimeType of the Source Rendition that has been requested.
     */
    public String getSourceRenditionMimeType() {
        return sourceRenditionType.getMimeType();
    }

    /**
     * @return String The mimeType of the Target Rendition that has been requested.
     */
    public String getTargetRenditionMimeType() {
        return targetRenditionType.getMimeType();
    }

    /**
     * @return RenditionType The requested source rendition type
     */
    public RenditionType getSourceRenditionType() {
        return sourceRenditionType;
    }

    /**
     * @return RenditionType The requested target rendition type
     */
    public RenditionType getTargetRenditionType() {
        return targetRenditionType;
    }

    /**
     * @return the detail of the source rendition type.
     */
    public String getSourceSubRenditionType() {
        return sourceRenditionType.getSubMimeType();
    }

    /**
     * @return the detail of the target rendition type.
     */
    public String getTargetSubRenditionType() {
        return targetRenditionType.getSubMimeType();
    }

    /**
     * @return the desired doc type
     */
    public String getDocType() {
        return docType;
    }

    /**
     * @return the name of the converter that has been requested.  May return null!.
     */
    public String getConverterName() {
        return converterName;
    }

    /**
     * True only when docType and both rendition details are null. converterName and the mime types
     * are not considered.
     */
    public boolean noOptions() {
        return getDocType() == null && getSourceSubRenditionType() == null && getTargetSubRenditionType() == null;
    }
}
