package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSResultItem;
import com.cymelia.docushare.db.DbResultItem;

/**
 * A DSResultItem is the member of a DSResultIterator found
 * when conducting a search operation.  It gives access to the DSObject
 * returned by the search, the score assigned to it and a snippet.
 */
public class DSResultItemImpl implements DSResultItem {

  private DbResultItem dbItem;
  private DSSessionImpl session;

  public DSResultItemImpl(DSSessionImpl session, DbResultItem dbItem) {
    this.dbItem = dbItem;
    this.session = session;
  }

  /**
   * Gets the DSObject in this DSResultItem.
   *
   * @return a DSObject object
   */
  public DSObject getObject() throws DSException {
     // A new Java object is built from the result item on each call.
     return session.server.createJavaObject(session, dbItem);
  }

  /**
   * Represents the relative score assigned to the object
   * by the search.
   *
   * @return score value
   */
  public float getScore() {
    // The score is relative to the other results of the same search.
    return dbItem.getScore();
  }

  /**
   * The excerpt from the document that matched the search.
   *
   * @return snippet
   */
  public String getSnippet() {
    return dbItem.getSnippet();
  }

}
