package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSServerID;

import java.io.Serializable;

/**
 * An immutable class for storing all information needed to identify
 * a caller for authentication.
 *
 * At present, this
 * means just the principal.
 */
public final class BackendCredential implements DSCredential, Serializable {

  /**
   * Fixed so serialized credentials stay compatible across builds of this class.
   */
  static final long serialVersionUID = -4178853801623754244L;

  /**
   * The handle of the principal we are impersonating.
   */
  private DSHandle loginPrincipalHandle;

  /**
   * an identifier for the server that created this credential,
   * so the BackendServer can reject all credentials that are not
   * created on itself.
   */
  private DSServerID serverID;

  private String domain;

  private boolean internalUse;
      
  /**
   * The cached hash code for this credential.
   */
  private int hash;

  /**
   * Shared by all instances; getNextHash is an instance method, so synchronized locks only the new
   * object and does not guard this static counter.
   */
  private static int hashSource = 0;

  private synchronized int getNextHash() {
    hashSource++;
    return hashSource;
  }

  /**
   * Create the credential.
   * @param loginPrincipalHandle The handle of the user
   *        requesting authentication
   * @param serverID the identifier of the server creating
   *        this credential.
   */
  BackendCredential(DSHandle loginPrincipalHandle, DSServerID serverID) {
    // Rejected here so getLoginPrincipalHandle never returns null.
    if (loginPrincipalHandle == null)
      throw new NullPointerException();
    this.loginPrincipalHandle = loginPrincipalHandle;
    this.serverID = serverID;
    this.hash = getNextHash();
  }

  /**
   * @return The handle of the principal we are impersonating.
   */
  BackendCredential(DSHandle loginPrincipalHandle, String domain, DSServerID serverID) {
    this(loginPrincipalHandle, domain, serverID, false);
  }

  BackendCredential(DSHandle loginPrincipalHandle, String domain, DSServerID serverID, boolean forInternalUse) {
    this(loginPrincipalHandle, serverID);
    this.domain = domain;
    this.internalUse = forInternalUse;
  }

  public String getDomain() {
    return domain;
  }

  public boolean forInternalUse() {
    return internalUse;
  }

  public DSHandle getLoginPrincipalHandle() {
    return loginPrincipalHandle;
  }

  /**
   * A Single-Sign-On credential is a credential that should be honored even
   * if the user cannot be authenticated against a password in the repository.
   */
  public boolean isSSO() {
    return false;
  }

  /**
   * @return TRUE if this credential was created by the server
   *         with the given identifier.
   */
  boolean validServer (DSServerID serverID) {
				// A null stored serverID makes this throw NullPointerException.
				return this.serverID.equals (serverID);
  }

  /**
   * The hash code is taken from a counter that resets each time
   * the JVM is restarted, so it is not necessarily unique across
   * restarts or machines.
   */
  public int hashCode() {
               // Two credentials built for the same principal get different hash codes; equals is
               // not overridden, so each credential equals only itself.
               return hash;
  }
}
