/*
 * Declares a session limited to server access, open or closed state, the logged-in principal,
 * changing a local user's password and fetching objects by handle, with each call able to throw
 * DSException.
 */
package com.cymelia.docushare;

import com.cymelia.docushare.object.DSUser;

public interface DSChangePasswordSession {
  public DSServer getServer()
      throws DSException;

  public boolean isClosed()
      throws DSException;

  public void close()
      throws DSException;

  public DSHandle getLoginPrincipalHandle()
      throws DSException;

  public DSLoginPrincipal getLoginPrincipal()
      throws DSException;

  public void changeLocalPassword(DSUser loginUser, String newPassword)
      throws DSException, DSAuthorizationException;

  public DSObject getObject(DSHandle objHandle)
      throws DSException, DSAuthorizationException;
}
