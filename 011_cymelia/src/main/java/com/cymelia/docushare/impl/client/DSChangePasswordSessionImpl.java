package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAuthenticationException;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSChangePasswordSession;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.impl.SessionInfoBean;
import com.cymelia.docushare.object.DSUser;

/**
 * Exposes a restricted subset of the DSSessionImpl operations through the DSChangePasswordSession
 * interface. Each method below simply delegates to the superclass.
 */
public class DSChangePasswordSessionImpl extends DSSessionImpl implements DSChangePasswordSession
{
    /**
     * The constructor is package-private, so these sessions can only be created from inside this
     * package.
     */
    DSChangePasswordSessionImpl( DSServerImpl server, SessionInfoBean sessionInfo )
        throws DSException
    {
	super( server, sessionInfo );
    }


    /** Get the server that created this session. */
    public DSServer getServer()
        throws DSException
    {
	return super.getServer();
    }


    /** 
     * Check if session is closed.
     * @return  is session is closed.
     * @throws DSException  if an error occurs.
     */
    public boolean isClosed()
    	throws DSException
    {
    	return super.isClosed();
    }
    
    /**
     *  Close the session.
     *  @exception DSException  if a serious error occurs that could impact the integrity of the repository or server.
     *
     */
    public void close()
        throws DSException
    {
	super.close();
    }


    /**  
     * Get the handle to the DSLoginPrincipal associated with this Session.
     * 
     * @return  the handle to the DSLoginPrincipal associated with this Session.
     * @exception DSException  a general error.
     * @see #getLoginPrincipal()
     */
    public DSHandle getLoginPrincipalHandle() throws DSException
    {
       	return super.getLoginPrincipalHandle();
    }

    /** 
     * Get the DSLoginPrincipal associated with this Session.
     * @exception DSException  if an error occurs retrieving property data.
     * @return DSLoginPrincipal for this session.
     * @see #getLoginPrincipalHandle()
     */
    public DSLoginPrincipal getLoginPrincipal() throws DSException
    {
		return super.getLoginPrincipal();
    }
    
    /**
     * Change local password.
     * @param user              The user whose password will be changed.
     * @param newPassword       The new password value.
     * @exception DSException  a general error.
     * @exception DSAuthorizationException  thrown if the user has insufficient
     *            privileges.
     */
	public void changeLocalPassword (DSUser user, String newPassword)
			throws DSException, DSAuthorizationException
	{
		// Authorization and password rules are enforced by the superclass implementation.
		super.changeLocalPassword(user, newPassword);
	}
    
    /**
     *  Get persistent DSObject given handle.
     *  @exception DSException  if a serious error occurs that could impact the integrity of the repository or server.
     *  @exception DSAuthorizationException   if the user is not authorized to perform this operation.
     *
     */

    public DSObject getObject( DSHandle handle )
        throws DSException, DSAuthorizationException
    {
	return super.getObject( handle );
    }

   /**
	 * Changes the login to authenticate as the given user.
	 * @param domain					The user's domain.
	 * @param userName					The user's userName.
	 * @param password					The user's password.
	 * @exception DSException	a general error.
	 * @exception DSAuthenticationException This exception is thrown if changing the login failed because the 
	 * 									user could not be	authenticated.
	 */
    public void changeLogin(String domain, String userName, String password) throws DSException,
    		DSAuthenticationException, DSInvalidLicenseException
    {
    	// On failure, DSAuthenticationException or DSInvalidLicenseException from the superclass
    	// propagates unchanged.
    	super.changeLogin(domain, userName, password);    			
    }

	/**
	 * This is a public override that delegates to the superclass.
	 */
	public boolean isSimpleDocPlaceholder(DSHandle handle) throws DSException { 
		return super.isSimpleDocPlaceholder(handle);
	}
}
