/*
 * Exception for failures in the server layer that carries a numeric error code next to its
 * message; UNKNOWN is the code when only a reason is given.
 */
package com.cymelia.docushare.opencmis.fileshare;

import java.io.IOException;

public class DSException extends IOException
{
   public static final int UNKNOWN = 0;
   public static final int INVALID_CREDENTIALS = 16;
   public static final int NETWORK_COMMUNICATION_PROBLEM = 28;
   public static final int INVALID_LICENSE = 34;

   private int _errorCode = UNKNOWN;

   public DSException(String reason)
   {
      this(UNKNOWN, reason, null);
   }

   public DSException(int errorCode)
   {
      this(errorCode, null, null);
   }

   public DSException(int errorCode, String reason)
   {
      this(errorCode, reason, null);
   }

   /**
    * All other constructors delegate here, passing null for whatever they omit.
    */
   public DSException(int errorCode, String reason, Throwable ex)
   {
      super(reason);
      _errorCode = errorCode;
   }

   public int getErrorCode()
   {
      return _errorCode;
   }
}
