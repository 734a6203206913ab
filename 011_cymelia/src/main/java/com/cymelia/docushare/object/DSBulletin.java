package com.cymelia.docushare.object;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;

/**
 * The DSBulletin interface represents bulletins which are sent to users.
 *
 * @see DSObjectIterator
 */
public interface DSBulletin extends DSAttachmentHolder
{
  /**
   * The name of the DocuShare class that DSBulletin represents.
   */
  public static final String classname = "Bulletin";

  /**
   * Returns the bulletin boards associated with this bulletin.
   * 
   * @param selectset A DSSelectSet that denotes which properties to
   *                    be returned.
   * @return A DSObjectIterator for the set of 
   *                    associated bulletin boards.
   */
  public DSObjectIterator getBulletinBoards(DSSelectSet selectset)
    throws DSException, DSAuthorizationException;


  /**
   * Returns a count of the associated bulletin boards.
   * 
   * @return A count of associated bulletin boards.
   */
  public int getBulletinBoardCount()
    throws DSException, DSAuthorizationException;


  /**
   * Gets the bulletins of this object.
   * 
   * @param selects A DS select set for filtering which properties
   *                   are fetched.
   * @return An iterator over the bulletins
   */
  public DSObjectIterator getBulletins(DSSelectSet selects)
    throws DSException;

  /**
   * Returns a count of the bulletins of this object.
   * 
   * @return A count Bulletins
   */
  public int getBulletinCount()
    throws DSException, DSAuthorizationException;

}
