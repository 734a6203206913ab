/*
 * Exposes a stored mail message: header and body values are read by property name through the
 * inherited get, and related objects are reached through the link types "attachment",
 * "nativeMessage" and "messageThread". Thread order is kept as links: the following messages are
 * destinations of this message's "messageThread" link, and the preceding one is its source. Each
 * add method writes a link from this message to the given object with addDestination.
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

public class DSMailMessageImpl extends DSObjectImpl implements DSMailMessage {
  //=======================================//


  public DSMailMessageImpl(DSSessionImpl session, DSHandle handle) throws DSException {
    super(session, handle);
  }

  public DSMailMessageImpl(DSSessionImpl session, DbResultItem dbobj) throws DSException {
    super(session, dbobj);
  }


  // =======================================================================
  // EXTERNAL API
  // =======================================================================

  public int getAttachmentCount()
          throws DSException, DSAuthorizationException {
    return getDestinationCount("attachment", 1);
  }

  public DSObjectIterator getAttachments(DSSelectSet selectList)
          throws DSException, DSAuthorizationException {

    return getDestinations("attachment", 1, selectList);

  }


  public DSDocument getNativeMessage(DSSelectSet selectList)
          throws DSException, DSAuthorizationException {
    // Only the first "nativeMessage" destination is used; when there is none the method returns
    // null instead of throwing.
    DSObjectIterator iter = getDestinations("nativeMessage", 1, selectList);
    if(iter.size()==0){
      return null;
    }else{
      return (DSDocument) iter.nextObject();
    }
  }

  public DSMailMessage getPreviousThread(DSSelectSet selectList)
          throws DSException, DSAuthorizationException {

    // The previous message is found from the other end of the thread link, as a source of
    // "messageThread" that points at this message; null when none exists.
    DSObjectIterator iter = getSources("messageThread", false, selectList);
    if(iter.size()==0){
      return null;
    }else{
      return (DSMailMessage) iter.nextObject();
    }
  }

  /**
   * Returns every following message, because a message may be linked to several next messages,
   * while the previous thread yields at most one.
   */
  public DSObjectIterator getNextThread(DSSelectSet selectList)
          throws DSException, DSAuthorizationException {
    return getDestinations("messageThread", 1, selectList);
  }

  public void addAttachment(DSObject attachment) throws DSException, DSAuthorizationException {
    // Only documents and mail messages are accepted; any other object raises
    // IllegalArgumentException before a link is written.
    if(attachment.isTypeOf("Document") || attachment.isTypeOf("MailMessage")){
      addDestination("attachment", attachment);
    }else{
      throw new IllegalArgumentException("Attachment must be document or mail message.");
    }
  }

  public void addNativeMessage(DSDocument nativeMessage) throws DSException, DSAuthorizationException {
    addDestination("nativeMessage", nativeMessage);
  }

  public void addNextThreadMessage(DSMailMessage next) throws DSException, DSAuthorizationException {
    // Makes next a destination of this message's thread link, so next.getPreviousThread can then
    // return this message.
    addDestination("messageThread", next);
  }

  public String getFrom() throws DSException, DSAuthorizationException {
    return (String) get("from");
  }

  public String getSubject() throws DSException, DSAuthorizationException {
    return (String) get("subject");
  }

  public String getBody() throws DSException, DSAuthorizationException {
    return (String) get("body");
  }

  public Date getPostedDate() throws DSException, DSAuthorizationException {
    return (Date) get("postedDate");
  }

  public Date getReceived() throws DSException, DSAuthorizationException {
    return (Date) get("received");

  }

  public String getMessageID() throws DSException, DSAuthorizationException {
    return (String) get("messageID");
  }

  public String getContentType() throws DSException, DSAuthorizationException {
    return (String) get("contentType");
  }

  public String[] getTo() throws DSException, DSAuthorizationException {
    // The property value is cast to a String array; a stored value of another type raises
    // ClassCastException.
    return (String[]) get("to");
  }

  public String[] getCc() throws DSException, DSAuthorizationException {
    return (String[]) get("cc");
  }

  public String[] getReferences() throws DSException, DSAuthorizationException {
    return (String[]) get("references");
  }

  public String[] getHeaders() throws DSException, DSAuthorizationException {
    return (String[]) get("headers");
  }

  /***
   *Returns the destination count for the first container-source link type
   *of this message's class, or 0 if the class has none.
   */
  public int getSize() throws DSException, DSAuthorizationException {
    // Looks up this object's class by its handle's class name and takes the first link type that
    // class names as a container source; for example, with types {"a", "b"} only destinations of
    // "a" are counted.
    String[] sourcetypes = session.server.getDSClass(this.handle.getClassName()).getContainerSourceFor();
    if((sourcetypes==null) || sourcetypes.length==0){
      return 0;
    }else{
      return getDestinationCount(sourcetypes[0], 1);
    }

  }

  public String[] getReplyTo() throws DSException, DSAuthorizationException {
    return (String[]) get("replyTo");
  }

  public String[] getInReplyTo() throws DSException, DSAuthorizationException {
    return (String[]) get("inReplyTo");
  }

  public boolean getOriginallyEncrypted() throws DSException, DSAuthorizationException {
    // checkAuthIfNull is called with the property name before the value is unboxed, because
    // unboxing a null value would throw NullPointerException.
    this.checkAuthIfNull("originally_encrypted");
    return ((Boolean) get("originally_encrypted")).booleanValue();
  }

  public boolean getOriginallySigned() throws DSException, DSAuthorizationException {
    this.checkAuthIfNull("originally_signed");
    return ((Boolean) get("originally_signed")).booleanValue();
  }
}
