/*
 * Authorization failure as a WebException, built from a reason, a cause, or both. Each is passed
 * straight to the superclass.
 */
package com.cymelia.docushare.shadow.error;

public class WebAuthorizationException extends WebException
{
   private static final long serialVersionUID = 1L;

   public WebAuthorizationException( final Throwable ex )
   {
	  super(ex);
   }
   
   public WebAuthorizationException( final String reason )
   {
	  super(reason);
   }
   
   public WebAuthorizationException( final String reason, final Throwable ex )
   {
	  super(reason, ex);
   }
   
}
