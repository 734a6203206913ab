/*
 * Pairs a source and a target RenditionType to say which conversions are possible. The
 * RenditionType overload delegates matching to isSubTypeOf, so a detail-bearing request can match
 * a broader type. The string overload compares bare mime types only.
 */
package com.cymelia.docushare.conversion;

import java.io.Serializable;

public class ConversionType implements Serializable {
    private static final long serialVersionUID = -1L;
    private final RenditionType sourceRenditionType;
    private final RenditionType targetRenditionType;

    public ConversionType(RenditionType sourceRenditionType, RenditionType targetRenditionType) {
        this.sourceRenditionType = sourceRenditionType;
        this.targetRenditionType = targetRenditionType;
    }

    /**
     * Both checks must pass: from must be a subtype of the source type and to a subtype of the
     * target type; a null argument throws.
     */
    public boolean canConvert(RenditionType from, RenditionType to) {
        // if the given types are subtypes of this converter, can convert
        return from.isSubTypeOf(sourceRenditionType) && to.isSubTypeOf(targetRenditionType);
    }

    /**
     * Exact, case-sensitive comparison that ignores any rendition detail; both sides are always
     * evaluated, so a null in either argument throws.
     */
    public boolean canConvert(String fromMimeType, String toMimeType) {
        // both mime types must match this converter's mime types exactly
        return fromMimeType.equals(sourceRenditionType.getMimeType()) & toMimeType.equals(targetRenditionType.getMimeType());
    }

    /**
     * @return the sourceRenditionType
     */
    public RenditionType getSourceRenditionType() {
        return sourceRenditionType;
    }

    /**
     * @return the targetRenditionType
     */
    public RenditionType getTargetRenditionType() {
        return targetRenditionType;
    }

    public String getSourceRenditionMimeType() {
        return getSourceRenditionType().getMimeType();
    }

    public String getTargetRenditionMimeType() {
        return getTargetRenditionType().getMimeType();
    }

}
