package com.cymelia.docushare.mailagent;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * An exception which should be thrown when the program makes an assumption
 * about local state which results in a bug.  This exception provides a way
 * to construct a friendly error message for the would-be exception as well as
 * a way to wrap a detailed exception in order to report the stack trace related
 * to the programmed logic.
 */
public class ProgramLogicException extends Exception
{
  
    private String friendlyMessage = null;
    private Exception wrappedException = null;

    public ProgramLogicException(
        String friendlyMessage) {

      super(friendlyMessage);

      this.friendlyMessage = friendlyMessage;
    }
    
    public ProgramLogicException(
        String friendlyMessage,
        Exception wrappedException) {

      // The wrapped exception must not be null here, because toString() is called on it.
      super( friendlyMessage +
          " with wrapped Exception: " + wrappedException.toString() );

      this.friendlyMessage = friendlyMessage;
      this.wrappedException = wrappedException;
    }
    
    public void setFriendlyMessage( String friendlyMessage ) {
      this.friendlyMessage = friendlyMessage;
    }
    
    public String getFriendlyMessage() {
      return friendlyMessage;
    }
    
    public Exception getWrappedException() {
      return wrappedException;
    }
    
    /**
     * Overrides the standard handler to provide a stack trace which includes
     * a friendly message and the wrapped (more detailed) exception.
     */
    @Override
    public void printStackTrace()
    {
      printStackTrace(System.err);
    }
    
    /**
     * Overrides the standard handler to provide a stack trace which includes
     * a friendly message and the wrapped (more detailed) exception.
     */
    @Override
    public void printStackTrace( PrintStream ps )
    {
      printStackTrace(new PrintWriter(ps, true));
    }
    
    /**
     * Overrides the standard handler to provide a stack trace which includes
     * a friendly message and the wrapped (more detailed) exception.
     */
    @Override
    public void printStackTrace( PrintWriter pw )
    {
      if( wrappedException == null ) {

        super.printStackTrace(pw);

      } else {
        
        String msg = toString();
        // Removes the wrapped text that the constructor added to the message, so the output below
        // shows it only once, followed by the full wrapped stack trace.
        msg = msg.substring( 0, msg.lastIndexOf(" with wrapped Exception:") );
        
        StringWriter sw = new StringWriter();
        PrintWriter spw = new PrintWriter(sw);
        spw.print( msg + " with wrapped Exception: " );

        // Only the wrapped exception's own stack trace is printed; the frames of this exception
        // are left out.
        wrappedException.printStackTrace( spw );

        try { sw.close(); } catch (IOException ex) {}
        spw.close();

        pw.print( sw.toString() );
        pw.flush();
      }
    }

} // end of ProgramLogicException
