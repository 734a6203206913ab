package com.cymelia.docushare.authentication;

/**
 *
 * This interface defines how a principal is authenticated against
 * an authentication server.
 *
 */
public interface AuthenticationServer
{

    /**
     * @return true if authenticated, false if unable to authenticate the
     *         specified credentials
     * @exception AuthenticationException if authentication fails with an error
     * @see com.cymelia.docushare.authentication.AuthenticationException
    **/
    public abstract boolean authenticate(
       String sUsername, String sPassword, String sDomain)
           throws AuthenticationException;

}
