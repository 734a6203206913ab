/*
 * Conflict (409) user error for an expunge that did not complete, using key incompleteExpunge and
 * wrapping the cause.
 */
package com.cymelia.docushare.shadow.error;

import org.restlet.data.Status;

public class IncompleteExpunge extends WebUserException
{
   private static final long serialVersionUID = -1L;

   public IncompleteExpunge( Exception ex )
   {
       super(
         "shadow/error",
         "messages.xml",
         "incompleteExpunge",
         ex,
         Status.CLIENT_ERROR_CONFLICT
      );
   }
}
