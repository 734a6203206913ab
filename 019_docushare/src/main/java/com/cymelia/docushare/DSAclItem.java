package com.cymelia.docushare;

/**
* ACL entries for a single DSObject
*/
public interface DSAclItem {

  /**
   * Pairs one object handle with its ACL entries.
   */
  public DSHandle getHandle() throws DSException;
  public DSAclEntry[] getAclEntries() throws DSException;
}
