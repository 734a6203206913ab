package com.cymelia.docushare.object;

/**
 * Keeps track of a User DSObject and the files, documents and content
 * size it owns. A client can use these fields to estimate the impact of
 * indexing a given user:
 *   - the number of Files held by the entity of type User it represents.
 *   - the total number of DSDocument held by the User owning the content.
 *   - the total content size (in bytes) of the content held by the User.
 */
public interface DSOwnedContentItem
{
  /**
   * The number of File held by the entity of type User represented by this.
   * @return the number of files held by this user
   */
  public int getFileCount();

  /**
   * The total content size (in bytes) of the content held by the User.
   * @return the size (in bytes) of the content held by this user
   */
  public long getByteCount();

  /**
   * The total number of DSDocument held by the User owning the content.
   * @return the number of DSDocuments held by this user
   */
  public int getDocCount();

  /**
   * @return the DSUser held by this
   */
  public DSUser getUser();
}
