/*
 * Base exception that keeps an optional wrapped cause in the public final detail field, separate
 * from Throwable's own cause. Subclasses supply a locale-specific message and an error page name,
 * and getResourceString lets them look up texts through MessageDB. The printStackTrace overrides
 * print this exception's toString followed by the wrapped cause's full trace, in place of this
 * exception's own frames.
 */
package com.cymelia.docushare.amber.error;

import com.cymelia.docushare.amber.util.MessageDB;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Locale;

/**
 *  Base class for client-side exceptions.
 */
public abstract class WebException extends Exception
{

  final public Throwable detail;

  public WebException(String reason) {
    this(reason, null);
  }

  public WebException(String reason, Throwable ex) {
    super(reason);
    detail = ex;
  }
  public WebException(Throwable ex) {
    // The message becomes an empty string, not null.
    super("");
    detail = ex ;
  }
    
  public Throwable getRootCause() {
    return  detail;
  }
    
  public void printStackTrace(PrintStream ps) {
    if (detail == null) {
      super.printStackTrace(ps);
    }
    else {            
      // Locking the stream keeps the header line and the cause's trace together against other
      // threads that also lock it.
      synchronized (ps) {
        ps.println(this);
        detail.printStackTrace(ps);
      }
    }
  }
    
  /**
   * Passes System.err to the PrintStream overload, so the cause handling there applies.
   */
  public void printStackTrace() {
    printStackTrace(System.err);
  }
    
  public void printStackTrace(PrintWriter pw) {
    if (detail == null) {
      super.printStackTrace(pw);
    }
    else {
      synchronized (pw) {
        pw.println(this);
        detail.printStackTrace(pw);
      }
    }
  }
    
  public abstract String getLocalizedMessage(Locale locale);
    
  public Throwable getDetail() {
    return  detail;
  }

  public abstract String getErrorPageName();

  protected static String getResourceString(String key, Locale locale) 
  {
    return MessageDB.get(key, locale);
  }
  protected static String getResourceString(String key, Object [] args,
                                          Locale locale) 
  {
    return MessageDB.get(key, args, locale);
  }
}
