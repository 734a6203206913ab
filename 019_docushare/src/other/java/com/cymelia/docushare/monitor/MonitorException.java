/*
 * Monitor failure exception carrying an optional cause in the public detail field, free-form
 * details text, and an error key that stays ERROR_NOT_AVAILABLE until setErrorKey is called.
 */
package com.cymelia.docushare.monitor;

import java.io.IOException;

/**
 * A generic Exception for all monitor service issues.
 */
public class MonitorException extends IOException
{
  public final Throwable detail;

	private String details = "";
	private String errorKey = "ERROR_NOT_AVAILABLE";

  public MonitorException (String reason)
  {
    super(reason);
    detail=null;
  }

  public MonitorException (String reason, Throwable ex)
  {
    super(reason);
    detail=ex;
  }

  /**
   * Uses the cause's toString as the message; a null cause throws NullPointerException here.
   */
  public MonitorException (Throwable ex)
  {
    this(ex.toString(), ex);
  }
	public MonitorException (String reason, String _details, String _id)
	{
		super(reason);
    	detail=null;
		details = _details;
	}

	public String getDetails () { return details; }
	public void setErrorKey (String _errorKey) { errorKey = _errorKey; }
	public String getErrorKey () { return errorKey; }
}
