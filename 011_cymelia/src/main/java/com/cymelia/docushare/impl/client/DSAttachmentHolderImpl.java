package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.object.DSAttachmentHolder;

/**
 * Attachments are the destination links of one link type, which the subclass chooses.
 */
public abstract class DSAttachmentHolderImpl extends DSObjectImpl
                                             implements DSAttachmentHolder {
  private String attachmentLinkType;

  public DSAttachmentHolderImpl(DSSessionImpl session, DSHandle handle,
                                String attachmentLinkType)
                    throws DSException {
    super(session, handle);
    this.attachmentLinkType = attachmentLinkType;
  }

  public DSAttachmentHolderImpl(DSSessionImpl session, DbResultItem item,
                                String attachmentLinkType)
                                throws DSException {
    super(session, item);
    this.attachmentLinkType = attachmentLinkType;
  }

  /**
   *  Return the number of attachments for this object.
   */
  public int getAttachmentCount() throws DSException, DSAuthorizationException {
    // Counts at link depth 1, that is, direct attachments only.
    return getDestinationCount(attachmentLinkType, 1);
  }

  /*
   * Return a list of the attachments belonging to this object.
   * @param selectSet The set of properties to return on this object.
   */
  public DSObjectIterator getAttachments(DSSelectSet selectSet)
                throws DSException, DSAuthorizationException {
    return getDestinations(attachmentLinkType, 1, selectSet);
  }

  protected abstract void checkAttachmentType(DSObject attachment)
                     throws DSException, IllegalArgumentException;

  /**
   * Add an attachment to this object.
   */
  public void addAttachment(DSObject attachment) throws DSException,
                                 DSAuthorizationException {
    // The type is checked before the link is added, so a rejected attachment leaves no link
    // behind.
    checkAttachmentType(attachment);
    addDestination(attachmentLinkType, attachment);
    // Clears the cached links so that later counts and lists include the new attachment.
    clearCachedLinks();
  }

  /**
   * Return the number of direct children of this object,
   * summed over the container link types of its class.
   * @return The number of children.
   */
  public int getSize() throws DSException, DSAuthorizationException {
    // The class may define no container link types; the size is then 0.
    String linkTypes[] = session.server.getDSClass(handle.getClassName())
                         .getContainerSourceFor();
    int size = 0;
    if (linkTypes != null)
      for (int i = 0; i < linkTypes.length; i++)
        size += getDestinationCount(linkTypes[i], 1);
    return size;
  }
}
