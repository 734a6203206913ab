package com.cymelia.docushare.shadow.error;

/** 
 * Exception for resources that are expected to be found but are not found.
 */
public class ResourceNotFound extends WebSystemException
{
   private static final long serialVersionUID = -1L;

   private final String missingResource;

   public ResourceNotFound(String missingResource)
   {
      // The message is built here, while the path is also kept for getMissingResource.
      super("Unable to find: " + missingResource);
      this.missingResource = missingResource;
   }
   
   public String getMissingResource() {
      return missingResource;
   }
}
