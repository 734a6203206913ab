/*
 * Holds what a session manager returns after creating or changing a servlet session: the
 * DSSession, its ID string, the DSCredential, and optionally a JDOM document of remote
 * authentication data. Each field starts null and changes only through its setter, which stores
 * the argument as given with no checks.
 */
package com.cymelia.docushare.common;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSSession;

import org.jdom.Document;

public class HTTPServletDSSessionAuthData {

  ////
  //// Data members.
  ////

  private DSSession session = null;
  /**
   * The ID is kept apart from the session object, and nothing here ties the two together.
   */
  private String sessionID = null;
  private DSCredential credential = null;
  private Document authDoc = null;

  ////
  //// Configuring methods.
  ////

  public void setSession(DSSession session) {
    this.session = session;
  }

  public void setSessionId(String sessionID) {
    this.sessionID = sessionID;
  }

  public void setCredential(DSCredential credential) {
    this.credential = credential;
  }

  ////
  //// Accessing methods.
  ////

  public DSSession getSession() {
    return session;
  }

  public String getSessionId() {
    return sessionID;
  }

  public DSCredential getCredential() {
    return credential;
  }

  ////
  //// Methods supported for remote authentication.
  ////

  public Document getRemoteAuthData() {
    return authDoc;
  }

  public void setRemoteAuthData(Document authDoc) {
    this.authDoc = authDoc;
  }

  // End of class.
}
