package com.cymelia.docushare.conversion;

import com.cymelia.docushare.DSContentElement;

import java.util.Properties;

/**
 * Interface for a Document Conversion Service.
 */
public interface ConversionServer {

  /**
   * Get the list of allowable source rendition types for enqueuing.
   */
  String[] getSourceRenditionTypes()
      throws ConversionException;

  /**
   * Get the list of allowable destination rendition types for enqueuing
   * a particular source rendition type.
   * @param  sourceRenditionType  rendition type to convert from
   */
  String[] getDestinationRenditionTypes(String sourceRenditionType)
      throws ConversionException;

  /**
   * Can this server convert from sourceRenditionType to destinationRenditionType?
   * @param  sourceRenditionType  rendition type to convert from
   * @param  destinationRenditionType  rendition type to convert to
   */
  boolean canAccept(String sourceRenditionType, String destinationRenditionType)
      throws ConversionException;
      
  /**
   * Convert a Document to the specified rendition type.
   * @param  content an array of contents to convert.
   * @param  sourceRenditionType the rendition type of content
   * @param  destinationRenditionType the rendition type to convert to
   * @param  params conversion parameters
   */
  DSContentElement[]
    convert(DSContentElement[] content, String sourceRenditionType,
    	String destinationRenditionType, Properties params)
      throws ConversionException;
} // ConversionServer
