package com.cymelia.docushare.authentication.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.authentication.AuthenticationException;
import com.cymelia.docushare.authentication.AuthenticationServer;
import com.cymelia.docushare.authentication.AuthenticationUtilities;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.impl.BackendSession;
import com.cymelia.docushare.impl.server.BackendCredential;
import com.cymelia.docushare.impl.server.BackendServerImpl;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSUser;

import java.rmi.RemoteException;

/**
 * This class authenticates users against the internal DocuShare user store.
 */
final
public class AuthenticationServerImpl implements AuthenticationServer
{
  /**
   * The DocuShare logger.
   */
  private static DSLogger _dscLog =
    (DSLogger) DSLogger.getInstance("com.cymelia.docushare.authentication");
  /**
   * The log class name.
   */
  private static final String LOG_CLASS_NAME = "";
  /**
   * Opened lazily by openSession and closed after a lookup that completes. A session left open by
   * an exception is reused by the next call.
   */
  private BackendSession _besBackendSession = null;
  
  /**
   * Constructor.
   */
  AuthenticationServerImpl() {
  }

  /**
   * tries to internally authenticate the <code>sUsername</code> and
   * <code>sPassword</code> pair.
   *
   * @param sDomain the domain
   * @param sUsername the username
   * @param sPassword the password
   * @return true if authenticated, false otherwise
   * @exception AuthenticationException Authentication service error.
   *            Returns error code
   *            <li>504 - This username has no entry in DocuShare.
   *            <li>505 - Suspended user, cannot log in.
   *            <li>510 - unable to open a backend session.
   *            <li>2   - Unexpected Authentication service error with backend.
   */
  public boolean authenticate(String sDomain, String sUsername, String sPassword) throws AuthenticationException
  {
    final String LOG_HEADER = LOG_CLASS_NAME+"authenticate: ";

    _dscLog.debug(LOG_HEADER+"Authenticating internally");

    String sEncodedPassword = null;
    String sUserPassword = null;
    DSHandle dshUserHandle = null;
    // A null username throws NullPointerException here, before any lookup.
    sUsername = sUsername.trim();
    boolean bValid = false;

    // If no session can be created, nothing is checked and the method returns false without an
    // exception.
    if (openSession()) {
      // If username is in db, get assoc. password
      try {
        dshUserHandle = _besBackendSession.lookupUser(sDomain, sUsername);
        if (dshUserHandle == null)
        {
          _dscLog.warn(LOG_HEADER+"Failed to find "+sUsername+
              "in the "+sDomain+"domain.");
          // An unknown user is reported as an exception with code 504, not as a false return.
          throw new AuthenticationException(504,
              "User does not exist");
        }      

        String[] saSet = {
          "username",
          "password",
          "isActive"
          };
        
        DbResultItem dbriUserProps =
          _besBackendSession.getObject(dshUserHandle, new DSSelectSet(saSet));
        
        // Assumes isActive comes back as a Boolean; a missing value throws NullPointerException.
        boolean bUserIsActive =
          ((Boolean) dbriUserProps.getProperties().get("isActive")).booleanValue();
        
        // Inactive users cannot log in (true = active)
        if (!bUserIsActive)
        {
          _dscLog.warn(LOG_HEADER+"Inactive user:  "+sUsername);
          throw new AuthenticationException(505,
              "Inactive User denied access");
        }
        
        // The hash is first compared using the stored spelling of the username, then using the
        // spelling as typed. A login typed in different case therefore matches a hash made with
        // either spelling.
        String sCaseSensitiveUsername = (String)dbriUserProps.getProperties().get("username");
        sUserPassword = (String)dbriUserProps.getProperties().get("password");
        sEncodedPassword = AuthenticationUtilities.encodePassword(sCaseSensitiveUsername, sPassword);
        // Does passwords match?
        if ((sUserPassword != null) && (sUserPassword.equals(sEncodedPassword)))
        {
          bValid = true;
        }
        else
        {
          // try the password encoded with the username as it was given
          if ((sUserPassword != null) && ((AuthenticationUtilities.encodePassword(sUsername, sPassword)).equals(sUserPassword)))
          {
            bValid = true;
          }
        }

        // Reached only when no exception was thrown above.
        closeSession();
      }
      catch (DSException dse) {
        _dscLog.error(LOG_HEADER+"DSException: "+dse.getMessage());
        throw new AuthenticationException(2, dse);    
      }
      catch (RemoteException re) {
        _dscLog.error(LOG_HEADER+"RemoteException: "+re.getMessage());
        throw new AuthenticationException(2, re);
      }
    }    
    
    if (bValid)
    {
      _dscLog.info(LOG_HEADER+"User granted access: "+sUsername+":"+sDomain);
    }
    else
    {
      _dscLog.warn(LOG_HEADER+"User denied access: "+sUsername+":"+sDomain);
    }

    return bValid;
  }
  
  /**
   * Closes a session still held when the object is collected; close errors are ignored.
   */
  protected void finalize() {
    // Close the backend session if still open
    if (_besBackendSession != null) {
      try {
        _besBackendSession.close();
        _besBackendSession = null;
      }
      catch (DSException dse) {}
      catch (RemoteException re) {}
    }
  }
  
  private boolean openSession() throws AuthenticationException {
    final String LOG_HEADER = LOG_CLASS_NAME+"openSession: ";
    
    try {
      if (_besBackendSession != null) {
        return true;
      }
      BackendServerImpl bsiServer = BackendServerImpl.getInstance();
      
      // The lookup runs under the admin credential, not the user's.
      BackendCredential bcDsAdminCredential =
        bsiServer.createCredential(DSUser.admin_handle);
      _besBackendSession = bsiServer.createSession(bcDsAdminCredential);
      if (_besBackendSession == null) {
        return false;
      }
      else {
        _dscLog.debug(LOG_HEADER+"BackendSession open");
        return true;
      }
    } catch (DSException dse) {
      _dscLog.error(LOG_HEADER+"DSException: "+dse.getMessage());
      throw new AuthenticationException(510, dse);
    }
  }
  
  private void closeSession() {
    final String LOG_HEADER = LOG_CLASS_NAME+"closeSession: ";
    
    // Close errors are logged, not thrown, so they never change the authentication result.
    if (_besBackendSession != null) {
      try {
        _besBackendSession.close();
        _besBackendSession = null;
        _dscLog.debug(LOG_HEADER+"BackendSession closed");
      } catch (DSException dse) {
        _dscLog.error(LOG_HEADER+"DSException: "+dse.getMessage());
      } catch (RemoteException re) {
        _dscLog.error(LOG_HEADER+"RemoteException: "+re.getMessage());
      }
    }
  }
}
