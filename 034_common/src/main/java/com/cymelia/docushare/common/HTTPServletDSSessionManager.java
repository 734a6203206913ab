/*
 * Declares the operations a servlet layer uses to create, re-login and remove DSSession objects
 * and to keep session-related maps and a cookie in step through a CookieSetter. It also stores
 * remote authentication documents keyed by a session handle plus a session ID. The create and
 * change methods return an HTTPServletDSSessionAuthData bundling the resulting session, ID and
 * credential.
 */
package com.cymelia.docushare.common;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSession;

import org.jdom.Document;

public interface HTTPServletDSSessionManager {

  ////
  //// Create session methods.
  ////

  public HTTPServletDSSessionAuthData createSessionFromRequest(
      CookieSetter cookieSetter
      )
      throws DSException, Exception;

  /**
   * Takes the login fields directly, unlike the single-argument overload, and declares only
   * DSException.
   */
  public HTTPServletDSSessionAuthData createSessionFromRequest(
      CookieSetter cookieSetter,
      String domain,
      String username,
      String password,
      boolean isLogout
      )
      throws DSException;

  /**
   * Receives the existing session and its ID along with the new login fields and an isLogout flag.
   */
  public HTTPServletDSSessionAuthData changeSessionLogin(
      CookieSetter cookieSetter,
      String domain,
      String username,
      String password,
      boolean isLogout,
      DSSession session,
      String sessionID
      )
      throws DSException;

  ////
  //// Update session and related Maps.
  ////

  public String updateMapsAndCookie(
      CookieSetter cookieSetter,
      DSSession session,
      DSCredential credential,
      boolean isDeletedCookie
      )
      throws DSException, Exception;

  /**
   * Builds a session from a credential and an ID chosen by the caller, with no cookie handling in
   * the signature.
   */
  public DSSession createSession(
      DSCredential credential,
      String sessionID
      )
      throws DSException;

  public void removeSession(
      CookieSetter cookieSetter,
      DSSession session
      )
      throws DSException;

  public boolean isActiveUser(
      DSHandle useHandle
      )
      throws DSException;

  ////
  //// Remote authentication support.
  ////

  public Document getRemoteAuthData(
      DSHandle sessHandle,
      String sessionID
      );

  /**
   * Remote auth data is addressed by both a handle and an ID, and none of these three methods
   * declares a checked exception.
   */
  public void setRemoteAuthData(
      DSHandle sessHandle,
      String sessionID,
      Document authDoc
      );

  public void removeRemoteAuthData(
      DSHandle sessHandle,
      String sessionID
      );

  ////
  //// Cookie modifying methods.
  ////

  public boolean getChallengeState(
      CookieSetter cookieSetter
      );

  /**
   * The cookie-state methods work only through the CookieSetter, with no session argument.
   */
  public void setPreLoginState(
      CookieSetter cookieSetter
      );

  public void setLoggedOutState(
      CookieSetter cookieSetter
      );

  // End of interface.
}
