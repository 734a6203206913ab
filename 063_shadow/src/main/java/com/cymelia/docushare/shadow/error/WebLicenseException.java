package com.cymelia.docushare.shadow.error;

/**
 * This is an unchecked exception to
 * be thrown if an unlicensed user attempts to access.
 *
 */
public class WebLicenseException extends WebException
{
   private static final long serialVersionUID = 1L;
   private final String remoteUser;
   
   public WebLicenseException( final String remoteUser )
   {
      // A null user is formatted as the text "null".
      super(String.format("%s is unable to access the server because the license is invalid", 
            remoteUser ));
      this.remoteUser = remoteUser;
   }
 
   public String getUser() {
      return remoteUser;
   }
}
