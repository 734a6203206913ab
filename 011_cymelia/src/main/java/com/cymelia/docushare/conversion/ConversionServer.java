package com.cymelia.docushare.conversion;

import com.cymelia.docushare.DSContentElement;

import java.util.Locale;

/**
 * Interface for server content conversion services.
 */
public interface ConversionServer {
    /**
     * Mime types this server accepts as conversion input.
     */
    public String[] getSourceRenditionTypes();

    /**
     * Mime types that the given source type can be converted to.
     */
    public String[] getDestinationRenditionTypes(String sourceRenditionType);

    /**
     * Destination mime types offered by the named converter, as strings.
     */
    public String[] getNamedConverterDestinationRenditionTypes(String namedConverter);

    /**
     * Like the string form, but each entry carries the mime type together with its optional
     * detail.
     */
    public ConversionRenditionType[] getNamedConverterTargetRenditionTypes(String namedConverterName);

    /**
     * Checks by mime type and optional detail. The request overload below also carries docType and
     * a converter name.
     */
    public boolean canAccept(String sourceMimeType, String sourceSubMimeType);


    /**
     * Convert content to a new content of the specified rendition.
     * @param content To be converted.
     * @param destinationMimeType The mime type of the converted content.
     * @param destinationRenditionDetail The rendition detail of the converted content.
     * @return The newly converted content.
     * @exception ConversionException If conversion failed.
     */
    public DSContentElement[] convert(DSContentElement[] content, String destinationMimeType, String destinationRenditionDetail) throws ConversionException;

    /**
     * Indicates whether the converter can accept a rendition.
     * @param request The content conversion request information
     * @return True if the converter can accept the specified conversion.
     */
    public boolean canAccept(ConversionRequest request);

    /**
     * Convert content as described by a conversion request.
     * @param content To be converted.
     * @param request The content conversion request information
     * @return The newly converted content.
     * @exception ConversionException If conversion failed.
     */
    public DSContentElement[] convert(DSContentElement[] content, ConversionRequest request) throws ConversionException;

    /**
     * Get list of converter names available for a source mimetype
     */
    public String[] getConverterNames(String sourceMimeType);

    /**
     * @return the friendly name for the given converterName, suitable for client's presentation
     * Locale specifies the desired language encoding.
     **/
    public String getFriendlyConverterName(String converterName, Locale desiredlangauge);
}
