package com.cymelia.docushare.lifecyclemanager.scheduletask;

/**
 * Outcome of one run of a PolicyJob: whether it succeeded, a message, and the exception that made
 * it fail (null when there was none).
 */
public class PolicyJobResult
{
  /**
   * All fields are final and set once by the constructor, so a result never changes after it is
   * built.
   */
  private final boolean success;
  private final String message;
  private final Throwable exception;
  
  public PolicyJobResult(boolean success, String message, Throwable exception)
  {
    this.success = success;
    this.message = message;
    this.exception = exception;
  }
  
  public boolean isSuccess()
  {
    return this.success;
  }
}
