/*
 * Extends DSSession, redeclaring several of its methods with @Override. It adds
 * changeLocalPassword, which takes a user and a new password but, unlike changeLogin, no current
 * password.
 */
package com.cymelia.docushare;

import com.cymelia.docushare.object.DSUser;

public interface DSChangePasswordSession extends DSSession {
  @Override
  public DSServer getServer() throws DSException;
  @Override
  public boolean isClosed() throws DSException;
  @Override
  public void close() throws DSException;
  @Override
  public DSHandle getLoginPrincipalHandle() throws DSException;
  @Override
  public DSLoginPrincipal getLoginPrincipal() throws DSException;
  /**
   * Can throw DSAuthorizationException as well as DSException.
   */
  public void changeLocalPassword(DSUser ofUser, String password) throws DSException, DSAuthorizationException;
  @Override
  public DSObject getObject(DSHandle handle) throws DSException, DSAuthorizationException;
  @Override
  public void changeLogin(String login, String currentPassword, String newPassword) throws DSException, DSAuthenticationException, DSInvalidLicenseException;
  @Override
  boolean isSimpleDocPlaceholder(DSHandle placeholderHandle) throws DSException;

}
