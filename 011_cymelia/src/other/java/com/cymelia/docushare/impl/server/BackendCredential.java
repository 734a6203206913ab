package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSServerID;

import java.io.Serializable;

/** 
 * <p>Concrete implementation of <code>DSCredential</code></p>
 *
 */
public final class BackendCredential implements DSCredential, Serializable
{
    static final long serialVersionUID = -4178853801623754244L;

    /**
     * Counter behind per-instance hash values. Each new credential takes the next number.
     */
    private static int hashSource = 0;

    private DSHandle loginPrincipalHandle;
    private String domain;
    private DSServerID serverID;
    private int hash;
    private boolean internalUseOnly;

    private synchronized int getNextHash()
    { return ++hashSource; }

    /**
     * <p>Construct a BackendCredential.</p>
     *
     * @param loginPrincipalHandle <p>A non-null <code>DSHandle</code></p>.
     * @param domain <p>A String containing domain name.</p>
     * @exception NullPointerException <p>If <code>loginPrincipalHandle</code> is a null
     * pointer.</p>
     */
    BackendCredential(DSHandle loginPrincipalHandle, String domain, DSServerID serverID)
    {
	this (loginPrincipalHandle, domain, serverID, false);
    }

    /**
     * <p>Construct additional BackendCredential arguments.</p>
     *
     * @param loginPrincipalHandle <p>A non-null <code>DSHandle</code></p>.
     * @param domain <p>A String containing domain name.</p>
     * @param serverID <p>The server ID for this credential.</p>
     * @param internalUseOnly <p>true for use in calls into members, etc, within the server.</p>
     * @exception NullPointerException <p>If <code>loginPrincipalHandle</code> is a null
     * pointer.</p>
     */
    BackendCredential(DSHandle loginPrincipalHandle, String domain, DSServerID serverID, boolean internalUseOnly)
    {
	// A null principal is rejected at construction, so getLoginPrincipalHandle never returns null.
	if (loginPrincipalHandle == null)
	    throw new NullPointerException();

	this.loginPrincipalHandle = loginPrincipalHandle;
	this.domain = domain;
	this.serverID = serverID;
	// The hash is a sequence number, not derived from the fields, so two credentials with the same
	// principal and domain have different hash codes. The hash is stored in a field and serialized
	// with the credential.
	this.hash = getNextHash();
	this.internalUseOnly = internalUseOnly;
    }

    /**
     * <p>Returns the login principal handle.</p>
     *
     * @return a <code>DSHandle</code> value of the login principal handle.
     */
    public DSHandle getLoginPrincipalHandle()
    { return loginPrincipalHandle; }

    public String getDomain()
    { return domain; }

    /** Method isSSO always returns false. */
    public boolean isSSO()
    { return false; }

    /**
     * Throws NullPointerException if this credential was built with a null serverID.
     */
    boolean validServer (DSServerID id)
    {
	return serverID.equals(id);
    }

    public boolean forInternalUse()
    {
	return this.internalUseOnly;
    }
	
    public int hashCode()
    {
	return hash;
    }
}
