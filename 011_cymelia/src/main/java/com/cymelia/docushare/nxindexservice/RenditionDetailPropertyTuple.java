package com.cymelia.docushare.nxindexservice;

import java.io.Serializable;

/*-- This is the glue between a rendition_detail and the property associated with it.
     Some rendition detail's can be associated with 2 properties e.g. fulltext <-FullText & fulltext <- FullTextUnfiltered
     in our world, we dont really care about the order of these properties.
     Primary use of this class is to provide a common representation for any property that needs
     to be associated with rendition_detail, so that these need not be hardcoded at different places.
     ---*/
public class RenditionDetailPropertyTuple implements java.io.Serializable
{
   /**
    * Public mutable fields. Order between tuples that share a rendition_detail does not matter, so
    * one rendition detail may appear in two tuples with different properties.
    */
   public String propertyName;
   public String propertyValue;
   public String rendition_detail;
   /**
    * Set when a reindex or annotation change should keep the existing conversion instead of
    * redoing it.
    */
   public boolean keepConversion; // when we are reindexing,
                                  // keeping conversion / modifying conversion on an annotation change.


   public RenditionDetailPropertyTuple(String propertyName, String propertyValue, String rendition_detail, boolean keepConversion)
   {
      this.propertyName = propertyName;
      this.propertyValue = propertyValue;
      this.rendition_detail = rendition_detail;
      this.keepConversion = keepConversion;
   }

}
