/*
 * A synchronous task configured by setters for recipients, sender, subject, message, content type
 * and sender name, each a plain String.
 */
package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;

public abstract interface DSNotificationTask
  extends DSSynchronousTask
{
  public static final String TO_EMAIL = "TO_EMAIL";
  public static final String CC_EMAIL = "CC_EMAIL";
  public static final String FROM_EMAIL = "FROM_EMAIL";
  public static final String MESSAGE = "MESSAGE";
  public static final String SUBJECT = "SUBJECT";
  public static final String CONTENT = "CONTENT";
  /**
   * HTML and PLAIN_TEXT are full MIME type strings with a UTF-8 charset, unlike the upper-case
   * keys around them. They are the value forms that setContentType can take, while CONTENT is the
   * key.
   */
  public static final String HTML = "text/html;charset=UTF-8";
  public static final String PLAIN_TEXT = "text/plain;charset=UTF-8";
  public static final String SENDER_NAME = "SENDER_NAME";
  
  public abstract void setToEmail(String toEmail)
    throws DSException;
  
  public abstract void setCcEmail(String ccEmail)
    throws DSException;
  
  public abstract void setFromEmail(String fromEmail)
    throws DSException;
  
  public abstract void setSubject(String subject)
    throws DSException;
  
  public abstract void setMessage(String message)
    throws DSException;
  
  public abstract void setContentType(String contentType)
    throws DSException;
  
  public abstract void setSenderName(String senderName)
    throws DSException;
}
