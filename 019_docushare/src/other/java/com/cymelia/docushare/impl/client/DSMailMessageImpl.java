/*
 * Exposes a stored mail message. Headers and body are read as named properties through the
 * inherited get. Attachments, the native message and thread neighbours are reached as links of
 * types "attachment", "nativeMessage" and "messageThread". Each add method creates a destination
 * link and then clears cached links, so later reads of that link see the change. The size is the
 * count of links of the class's first container-source type.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSMailMessage;

import java.util.Date;

public class DSMailMessageImpl extends DSObjectImpl
  implements DSMailMessage
{

  public DSMailMessageImpl(DSSessionImpl session, DSHandle handle) throws DSException
  {
    super(session, handle);
  }
  
  public DSMailMessageImpl(DSSessionImpl session, DbResultItem dbobj) throws DSException
  {
    super(session, dbobj);
  }

  public int getAttachmentCount() throws DSException, DSAuthorizationException
  {
      return getDestinationCount("attachment", 1);
  }

  public DSObjectIterator getAttachments(DSSelectSet selectList) throws DSException, DSAuthorizationException
  {
    return getDestinations("attachment", 1, selectList);
  }

  public DSDocument getNativeMessage(DSSelectSet selectList) throws DSException, DSAuthorizationException
  {
    DSObjectIterator iter = getDestinations("nativeMessage", 1, selectList);
    // Only the first destination is returned; when none is linked the result is null rather than
    // an exception.
    if (iter.size() == 0) return null;
    return (DSDocument)iter.nextObject();
  }

  public DSMailMessage getPreviousThread(DSSelectSet selectList) throws DSException, DSAuthorizationException
  {
    // The previous message is found as a source of a "messageThread" link pointing at this one,
    // while getNextThread follows destinations, so a thread forms a chain of such links.
    DSObjectIterator iter = getSources("messageThread", false, selectList);
    if (iter.size() == 0) return null;
    return (DSMailMessage)iter.nextObject();
  }

  public DSObjectIterator getNextThread(DSSelectSet selectList) throws DSException, DSAuthorizationException
  {
    return getDestinations("messageThread", 1, selectList);
  }

  public void addAttachment(DSObject attachment) throws DSException, DSAuthorizationException
  {
    // The type check runs before linking, so a rejected object adds nothing; the
    // IllegalArgumentException is unchecked, unlike the declared DSException.
    if ((!attachment.isTypeOf("Document")) && 
        (!attachment.isTypeOf("MailMessage"))) {
      throw new IllegalArgumentException("Attachment must be document or mail message.");
    }
      addDestination("attachment", attachment);
      // Clearing after the add makes getAttachments and getAttachmentCount go back to the store
      // instead of using a cached link list.
      clearCachedLinks();
    }

  public void addNativeMessage(DSDocument nativeMessage) throws DSException, DSAuthorizationException
  {
    addDestination("nativeMessage", nativeMessage);
    clearCachedLinks();
  }

  public void addNextThreadMessage(DSMailMessage next) throws DSException, DSAuthorizationException
  {
    addDestination("messageThread", next);
    clearCachedLinks();
  }

  public String getFrom() throws DSException, DSAuthorizationException
  {
    return (String)get("from");
  }

  public String getSubject() throws DSException, DSAuthorizationException
  {
    return (String)get("subject");
  }

  public String getBody() throws DSException, DSAuthorizationException
  {
    return (String)get("body");
  }

  public java.util.Date getPostedDate() throws DSException, DSAuthorizationException
  {
    return (Date)get("postedDate");
  }

  public java.util.Date getReceived() throws DSException, DSAuthorizationException
  {
    return (Date)get("received");
  }

  public String getMessageID() throws DSException, DSAuthorizationException
  {
    return (String)get("messageID");
  }

  public String getContentType() throws DSException, DSAuthorizationException
  {
    return (String)get("contentType");
  }

  public String[] getTo() throws DSException, DSAuthorizationException
  {
    return (String[])get("to");
  }

  public String[] getCc() throws DSException, DSAuthorizationException
  {
    return (String[])get("cc");
  }

  public String[] getReferences() throws DSException, DSAuthorizationException
  {
    return (String[])get("references");
  }

  public String[] getHeaders() throws DSException, DSAuthorizationException
  {
    return (String[])get("headers");
  }

  public int getSize() throws DSException, DSAuthorizationException
  {
    // The link type counted is the first container-source entry of this object's class; e.g. if
    // that list is ["x", "y"], only "x" links count, and a null or empty list gives 0.
    String[] sourceTypes = session.server.getDSClass(handle.getClassName()).getContainerSourceFor();
    if (sourceTypes == null || sourceTypes.length == 0)
      return 0;
    return getDestinationCount(sourceTypes[0], 1);
  }
  
  public String[] getReplyTo() throws DSException, DSAuthorizationException
  {
    return (String[])get("replyTo");
  }

  public String[] getInReplyTo() throws DSException, DSAuthorizationException
  {
    return (String[])get("inReplyTo");
  }

  public boolean getOriginallyEncrypted() throws DSException, DSAuthorizationException
  {
    // The authorization check runs before the property is read, and an unset value reads as false.
    checkAuthIfNull("originally_encrypted");
    if (get("originally_encrypted") == null) return false;
    return ((Boolean)get("originally_encrypted")).booleanValue();
  }

  public boolean getOriginallySigned() throws DSException, DSAuthorizationException
  {
    // Same rule as getOriginallyEncrypted: the check comes first, then null maps to false.
    checkAuthIfNull("originally_signed");
    if (get("originally_signed") == null) return false;
    return ((Boolean)get("originally_signed")).booleanValue();
  }
  
}
