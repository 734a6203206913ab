package com.cymelia.docushare;

/**
 * An iterator over DSAclItems.
 */
public interface DSAclIterator extends DSIterator {

  /**
   * Retrieve the next DSAclItem from the iterator.
   */
  public DSAclItem nextAclItem() throws DSException;

  /**
   * Retrieve the size of the iterator.
   */
  public int size() throws DSException;

  /**
   * Rewind the iterator to the first item.
   */
  public void reset() throws DSException;

}
