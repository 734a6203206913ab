/*
 * Names of pipeline elements, children and handler keys for the spyglass pipeline, added to the
 * shared base constants. ElementsModule binds its maps under these strings, and the element
 * handlers read children and attributes by them.
 */
package com.cymelia.docushare.spyglass.pipeline.elements;

public abstract class PipelineConstants
   extends com.cymelia.docushare.pipeline.elements.PipelineConstants {

   public static final int CACHEABLE_TEMPLATE_MAX_AGE = 3600; // 1hr

   public static final String RESULTS = k("results");
   public static final String RESPONSE = k("response");
   public static final String BOOKMARK = k("bookmark");
   public static final String LOAD = k("load");
   public static final String REDIRECT = k("redirect");
   public static final String CLICKHISTORY = k("clickHistory");
   public static final String TEMPLATE = k("template");
   public static final String TEMPLATE_NAME = k("templateName");
   public static final String EXPORT = k("export");
   public static final String FORWARD = k("forward");
   public static final String SERIALIZE = k("serialize");
   public static final String STATUS = k("status");
   public static final String FILTER = k("filter");
   public static final String APPLICATION = k("application");

   /**
    * These media-type strings serve as handler keys, not as element names.
    */
   public static final String XHTML_XBL = k("application/xhtml+xbl+xml");
   public static final String XHTML_XFORMS = k("application/xhtml+xforms+xml");

   /**
    * Returns its argument unchanged, so each constant equals its literal exactly.
    */
   private static String k(String x) {
      return x;
   }
}
