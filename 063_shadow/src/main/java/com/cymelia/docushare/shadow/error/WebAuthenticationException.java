package com.cymelia.docushare.shadow.error;

/**
 * This is an unchecked exception to
 * be thrown if a user cannot be authenticated.
 *
 */
public class WebAuthenticationException extends WebException
{
   private static final long serialVersionUID = 1L;

   public WebAuthenticationException( final String remoteUser )
   {
      // A null user gives the same message as the no-argument constructor.
      super((remoteUser == null) ? "Unknown user" : String.format("Unknown user: %s", remoteUser));
   }
   
   public WebAuthenticationException()
   {
      super("Unknown user");
   }
}
