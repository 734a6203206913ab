package com.cymelia.docushare.object;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;

import java.util.Date;

/**
 * The DSMailMessage interface represents mail messages, which may
 * have attachments, that have been received by the DocuShare server.
 */
public interface DSMailMessage extends DSAttachmentHolder
{
  /**
   * The name of the DocuShare class that DSMailMessage represents.
   */
  public static final String classname = "MailMessage";

  /**
   * The name of the
   * <em>from</em>
   * property of DSMailMessage.
   * <p>
   *
   * @see #getFrom
   */
  final static public String from = "from";
    
  /**
   * The name of the
   * <em>subject</em>
   * property of DSMailMessage.
   * <p>
   *
   * @see #getSubject
   */
  final static public String subject = "subject";
    
  /**
   * The name of the
   * <em>body</em>
   * property of DSMailMessage.
   * <p>
   *
   * @see #getBody
   */
  final static public String body = "body";
    
  /**
   * The name of the
   * <em>postedDate</em>
   * property of DSMailMessage.
   * <p>
   *
   * @see #getPostedDate
   */
  final static public String postedDate = "postedDate";
    
  /**
   * The name of the
   * <em>received</em>
   * property of DSMailMessage.
   * <p>
   *
   * @see #getReceived
   */
  final static public String received = "received";
    
  /**
   * The name of the
   * <em>messageID</em>
   * property of DSMailMessage.
   * <p>
   *
   * @see #getMessageID
   */
  final static public String messageId = "messageID";
    
  /**
   * The name of the
   * <em>contentType</em>
   * property of DSMailMessage.
   * <p>
   *
   * @see #getContentType
   */
  final static public String contentType = "contentType";
    
  /**
   * The name of the
   * <em>to</em>
   * property of DSMailMessage.
   * <p>
   *
   * @see #getTo
   */
  final static public String to = "to";
    
  /**
   * The name of the
   * <em>cc</em>
   * property of DSMailMessage.
   * <p>
   *
   * @see #getCc
   */
  final static public String cc = "cc";
    
  /**
   * The name of
   * <em>references</em>
   * property of DSMailMessage.
   * <p>
   *
   * @see #getReferences
   */
  final static public String references = "references";
    
  /**
   * The name of the
   * <em>headers</em>
   * property of DSMailMessage.
   * <p>
   *
   * @see #getHeaders
   */
  final static public String headers = "headers";
    
  /**
   * The name of the
   * <em>size</em>
   * property of DSMailMessage.
   * <p>
   *
   * @see #getSize
   */
  final static public String size = "size";
    
  /**
   * The name of the
   * <em>replyTo</em>
   * property of DSMailMessage.
   * <p>
   *
   * @see #getReplyTo
   */
  final static public String replyTo = "replyTo";
    
  /**
   * The name of the
   * <em>inReplyTo</em>
   * property of DSMailMessage.
   * <p>
   *
   * @see #getInReplyTo
   */
  final static public String inReplyTo = "inReplyTo";

  /**
   * The name of the
   * <em>originally_encrypted</em>
   * property of DSMailMessage.
   * <p>
   *
   * @see #getOriginallyEncrypted
   */
  final static public String originally_encrypted = "originally_encrypted";
    
  /**
   * The name of the
   * <em>originally_signed</em>
   * property of DSMailMessage.
   * <p>
   *
   * @see #getOriginallySigned
   */
  final static public String originally_signed = "originally_signed";

  /** inherited from DSAttachmentHolder */
  @Override
  public int getAttachmentCount()
    throws DSException, DSAuthorizationException;

  /**
   * Returns an iterator over all attachments of this MailMessage.
   * The select set controls what property values are returned.
   * 
   * @param ss the properties to be returned for each attachment.
   * @return A DSObjectIterator.
   */
  @Override
  public DSObjectIterator getAttachments(DSSelectSet ss)
    throws DSException, DSAuthorizationException;

  /**Add the specified DSObject to this DSMailMessage as an attachment
   * 
   * @param item A DSObject to attach to the current object
   * 
   * @see DSObjectIterator
   * @see DSSelectSet
   */
  @Override
  public void addAttachment(DSObject item)
    throws DSException, DSAuthorizationException;

  /**
   * @return the native message of this MailMessage
   */
  public DSDocument getNativeMessage(DSSelectSet ss)
    throws DSException, DSAuthorizationException;

  /**
   * Add a native message to this MailMessage.
   *
   * @param nativeMsg The native message document
   */
  public void addNativeMessage(DSDocument nativeMsg)
    throws DSException, DSAuthorizationException;


  /**
   * @return The DSMailMessage's previous message in the thread to
   * which it belongs.
   */
  public DSMailMessage getPreviousThread(DSSelectSet ss)
    throws DSException, DSAuthorizationException;

  /**
   * Get the next messages of the thread to which this DSMailMessage
   * belongs.  There can be more than one such next message.
   *
   * @return An iterator of DSMailMessages
   */
  public DSObjectIterator getNextThread(DSSelectSet ss)
    throws DSException, DSAuthorizationException;

  /**
   * Add a message as the next message in the thread of this message.
   *
   * @param msg A MailMessage that is to follow this message in the thread
   */
  public void addNextThreadMessage(DSMailMessage msg)
    throws DSException, DSAuthorizationException; 

  /**
   * @return An email address string representing the "from" field of the message
   */
  public String getFrom()
    throws DSException, DSAuthorizationException;

  /**
   * @return The subject line of the message
   */
  public String getSubject()
    throws DSException, DSAuthorizationException;

  /**
   * Gets the actual content of the message.
   *
   * @return The body of the message.
   */
  public String getBody()
    throws DSException, DSAuthorizationException;


  /**
   * @return The date that the message was posted
   */
  public Date getPostedDate()
    throws DSException, DSAuthorizationException;


  /**
   * @return The date the message was received at the mail server
   */
  public Date getReceived()
    throws DSException, DSAuthorizationException;


  /**
   * @return The message ID of the message
   */
  public String getMessageID()
    throws DSException, DSAuthorizationException;


  /**
   * @return The content type of the message
   */
  public String getContentType()
    throws DSException, DSAuthorizationException;

  /**
   * @return A list of email addresses in the "To" field of the message
   */
  public String[] getTo()
    throws DSException, DSAuthorizationException;


  /**
   * @return A list of email addresses in the "CC" field of the message
   */
  public String[] getCc()
    throws DSException, DSAuthorizationException;


  /**
   * @return A list of Message IDs that are mentioned in the "References"
   * field of the message
   */
  public String[] getReferences()
    throws DSException, DSAuthorizationException;


  /**
   * @return A list of headers (as "Headername: Value" strings) that
   * were in the message.
   */
  public String[] getHeaders()
    throws DSException, DSAuthorizationException;


  /**
   * @return The size of the message in bytes
   */
  public int getSize()
    throws DSException, DSAuthorizationException;


  /**
   * @return The "Reply-to" field of the message
   */
  public String[] getReplyTo()
    throws DSException, DSAuthorizationException;

  /**
   * @return The "In-Reply-To" field of the message
   */
  public String[] getInReplyTo()
    throws DSException, DSAuthorizationException;
  
  /**
   * Discover whether this email was originally encrypted
   *
   * @return See if the originally_encrypted property is true
   */
  public boolean getOriginallyEncrypted()
    throws DSException, DSAuthorizationException;

  /**
   * Discover whether this email was originally signed
   *
   * @return See if the originally_signed property is true
   */
  public boolean getOriginallySigned()
    throws DSException, DSAuthorizationException;

}
