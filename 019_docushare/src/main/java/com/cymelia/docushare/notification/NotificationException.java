package com.cymelia.docushare.notification;

import com.cymelia.docushare.DSException;

/**
 * Docushare exceptions raised by the Notification Client JavaBean API.
 */
public class NotificationException extends DSException
{
  /**
   * The error code is passed through unchanged to DSException.
   */
  public NotificationException(int err, String msg)
  {
    super(err, msg);
  }

  public NotificationException(int err, String msg, Throwable ex)
  {
    super(err, msg, ex);
  }

  public NotificationException(int err, Throwable ex)
  {
    super(err, ex);
  }
}
