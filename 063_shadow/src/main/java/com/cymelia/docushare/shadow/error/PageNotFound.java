package com.cymelia.docushare.shadow.error;

import org.jdom.Element;

/**
 * This error condition means that an HTML page GET was requested but
 * not found.
 */
public class PageNotFound extends WebUserException
{
   private static final long serialVersionUID = -1L;
   
   private final String missingPagePath;
   
   /**
    * No message key is supplied; the missing path serves as the friendly message.
    */
   public PageNotFound(String missingPagePath)
   {
      this.missingPagePath = missingPagePath;
   }

   @Override
   public String getFriendlyMessage()
   {
      return missingPagePath ;
   }
   
   @Override
   public void addWebExceptionInfo( Element root ) {
      // Adds the missing path to the error element as pagePath.
      root.addContent(new Element("pagePath").addContent(missingPagePath));
   }
}
