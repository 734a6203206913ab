/*
 * Declares access-control operations on one object: reading and setting its owner, reading its ACL
 * entries, replacing, modifying or removing them, and testing or reading permission masks. Each
 * change comes in a form with recursive and ignoreErrors flags. Replace and modify also come as
 * background forms that return a DSBackgroundJobID and take testMode and a hashedDigest string in
 * place of recursive.
 */
package com.cymelia.docushare;

public interface DSAcl {
  public boolean isOwner(DSLoginPrincipal user) throws DSException;

  public boolean isOwner() throws DSException;

  public DSLoginPrincipal getOwner()
      throws DSException, DSAuthorizationException;

  public void setOwner(DSLoginPrincipal owner)
      throws DSException, DSAuthorizationException;

  /**
   * Adds a property-name array and a recursive flag to the one-argument setOwner.
   */
  public void setOwner(DSLoginPrincipal owner, String[] extactIncludeProps,
      boolean recursive) throws DSException, DSAuthorizationException;

  public DSAclEntry[] getAclEntries()
      throws DSException, DSAuthorizationException;

  public void replaceAclEntries(DSAclEntry[] acl, boolean recursive,
      boolean ignoreErrors)
      throws DSException, DSAuthorizationException;

  public DSBackgroundJobID replaceAclEntriesBackground(DSAclEntry[] acl, 
      boolean ignoreErrors, boolean testMode, String hashedDigest)
      throws DSException, DSAuthorizationException;

  public void modifyAclEntries(DSAclEntry[] addEntries, DSAclEntry[] changeAcl,
      boolean recursive, boolean ignoreErrors)
      throws DSException, DSAuthorizationException;

  public DSBackgroundJobID modifyAclEntriesBackground(
      DSAclEntry[] addEntries, DSAclEntry[] changeAcl, 
      DSHandle[] removeListPrincipals, boolean ignoreErrors, 
      boolean testMode, String hashedDigest)
      throws DSException, DSAuthorizationException;

  /**
   * Unlike the four-argument overload, this form also takes an array of principal handles to
   * remove in the same call.
   */
  public void modifyAclEntries(
      DSAclEntry[] addEntries, DSAclEntry[] changeAcl,
    DSHandle[] removeListPrincipals, boolean recursive, boolean ignoreErrors)
    throws DSException, DSAuthorizationException;

  public void removeAclEntries(DSHandle[] list, boolean recursive, boolean ignoreErrors)
    throws DSException, DSAuthorizationException;

  public boolean checkPermissions(DSPrincipal user, int permMask) throws DSException;

  public boolean checkPermissions(int permMask) throws DSException;

  public boolean canManage() throws DSException;

  public boolean canWrite() throws DSException;

  public boolean canRead() throws DSException;
  
  public boolean canSearch() throws DSException;

  public int getPermissions(DSPrincipal user) throws DSException;
  
  public int getPermissions(DSHandle prinHandle) throws DSException;

  public int getPermissions() throws DSException;
}
