package com.cymelia.docushare.shadow.error;

import org.jdom.Element;
import org.restlet.data.Status;

/**
 * Base of the unchecked exceptions that the shadow web layer reports to its clients.
 * It may carry the Restlet {@link Status} to answer with (ShadowStatusService reads it);
 * without one the error is answered as an internal server error.
 */
public abstract class WebException extends RuntimeException
{
   /**
    * The status is transient, so a deserialized copy carries none and is answered as an internal
    * server error.
    */
   private static final long serialVersionUID = -1L;

   /** Response status for this error, or null to leave it to the status service. */
   protected transient Status status;

   protected WebException()
   {
   }

   protected WebException( String reason )
   {
      super(reason);
   }

   protected WebException( String reason, Throwable ex )
   {
      super(reason, ex);
   }

   protected WebException( Throwable ex )
   {
      super(ex);
   }

   /**
    * Carries a status but no message.
    */
   protected WebException( Status status )
   {
      this.status = status;
   }

   protected WebException( String reason, Status status )
   {
      super(reason);
      this.status = status;
   }

   protected WebException( Throwable ex, Status status )
   {
      super(ex);
      this.status = status;
   }

   /**
    * Null when the exception was built without a status.
    */
   public Status getStatus()
   {
      return status;
   }

   /**
    * Adds the details particular to this error to the error element that ExceptionFormatter
    * builds (which already holds its name, message and stack trace). Subclasses that carry
    * details override it; the base error has none of its own to add.
    */
   public void addWebExceptionInfo( Element root )
   {
   }
}
