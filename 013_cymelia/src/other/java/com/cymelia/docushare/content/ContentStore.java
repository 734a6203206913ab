package com.cymelia.docushare.content;

import com.cymelia.docushare.DSBadStateException;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSContentElementException;

import java.io.File;

/**
 * The basic ContentStore interface.
 * 
 */
public interface ContentStore {
  
  /**
   * Returns a DSContentElement backed by an InputStream that is reading
   * the content specified by the given id.
   * 
   * @param id
   *          the content id
   * @return the content DSContentElement with InputStream
   * @throws ContentStoreException
   *           for general exceptions
   * @throws ContentNotFoundException
   *           if the content could not be found
   */
  public DSContentElement getContent (String id) throws ContentStoreException, DSBadStateException;

  /**
   * Attempts to put the data available behind the provided InputStream into
   * the location specified by the id. If an InputStream
   * is specified, it will be opened if not already opened.
   * 
   * @param id
   *          the content id
   * @param is
   *          the data 's InputStream
   * @return the real length of content
   * @throws ContentStoreException
   *           if the content could not be added
   */
  public int addContent (String id, DSContentElement is) throws ContentStoreException, DSBadStateException,
      DSContentElementException;

  /**
   * Removes the content specified by the given id.
   * 
   * @param id
   *          the content id
   * @return true, if the content was removed
   * @throws ContentStoreException
   *           if the content could not be removed
   */
  public boolean removeContent (String id) throws ContentStoreException, DSBadStateException;

  /**
   * Gets the content from the given content id and puts it into the
   * destination File. 
   * 
   * @param id
   *          the content id
   * @param destinationFile
   *          the destination File
   * @return true, if the requested content data was found and saved, false,
   *         otherwise
   * @throws ContentStoreException
   *           if there is a problem
   */
  public boolean getContentInto (String id, File destinationFile) throws ContentStoreException, DSBadStateException;

  /**
   * Tests whether the content store has the document with the specified id.
   * 
   * @param id
   *          the content id
   * @return true, if the content exists
   * @throws ContentStoreException
   *           for any unexpected exception
   */
  public boolean containsId (String id) throws ContentStoreException, DSBadStateException;

  /**
   * Gets the size of the content.
   * 
   * @param id
   *          the id
   * @return the value that the ContentStore has recorded as the length of that
   *         bytestream
   * @throws ContentStoreException
   *           various reasons, including the document no longer being in the
   *           content store
   */
  public long getContentLength (String id) throws ContentStoreException, DSBadStateException;
}
