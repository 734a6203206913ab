package com.cymelia.docushare.object;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;

/**
 * The DSAttachmentHolder interface is implemented by DSObjects which can
 * hold other DSObjects as attachments, and provides functionality to look
 * at all the DSObjects that are attached to a given object.
 *
 * @see DSMailMessage
 * @see DSBulletin
 */
public interface DSAttachmentHolder extends DSObject
{
  /**
   * Returns the number of attachments associated with this object,
   * 
   * @return The number of attachments of this AttachmentHolder.
   */
  public int getAttachmentCount()
    throws DSException, DSAuthorizationException;

  /**
   * Returns an iterator over all attachments of this AttachmentHolder.
   * The select set controls what property values are returned.
   * 
   * @param selectset the properties to be returned for each attachment.
   * @return A DSObjectIterator.
   */
  public DSObjectIterator getAttachments(DSSelectSet selectset)
    throws DSException, DSAuthorizationException;

  /**
   * Add the specified DSObject as an attachment to this AttachmentHolder.
   * 
   * @param item The new attached DSObject.
   */
  public void addAttachment(DSObject item)
    throws DSException, DSAuthorizationException;

}
