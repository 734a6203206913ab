/*
 * Exception raised by search operations; each constructor passes its error code, reason and cause
 * on to DSException unchanged.
 */
package com.cymelia.docushare.search;

import com.cymelia.docushare.DSException;

/**
 * SearchException thrown by search operations.
 */
public class SearchException extends DSException
{
   public SearchException(int errCode, String reason)
   {
      super(errCode, reason);
   }

   public SearchException(int errCode, String reason, Throwable ex)
   {
      super(errCode, reason, ex);
   }

   public SearchException(int errCode, Throwable ex)
   {
      super(errCode, ex);
   }
}
