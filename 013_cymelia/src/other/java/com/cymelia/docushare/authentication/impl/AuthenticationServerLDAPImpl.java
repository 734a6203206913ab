/*
 * Checks a username and password against the external directory server that serves the domain, and
 * returns whether they matched. Directory codes 504 and 505 keep their meaning, and other
 * authentication failures become 509. After a successful check the user may be synchronized into
 * the local store, depending on the LDAP config and the service mode. The directory connection is
 * closed in a finally block, and the outcome is logged with the user's formatted DN.
 */
package com.cymelia.docushare.authentication.impl;

import com.cymelia.docushare.authentication.AuthenticationException;
import com.cymelia.docushare.authentication.AuthenticationServer;
import com.cymelia.docushare.authentication.AuthenticationService;
import com.cymelia.docushare.directory.DirectoryException;
import com.cymelia.docushare.directory.DirectoryFactory;
import com.cymelia.docushare.directory.DirectoryServer;
import com.cymelia.docushare.directory.impl.DirectoryConfigLDAP;
import com.cymelia.docushare.directory.impl.DirectoryUtils;
import com.cymelia.docushare.impl.util.DSLogger;

final
public class AuthenticationServerLDAPImpl implements AuthenticationServer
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

  public boolean authenticate(String sDomain, String sUsername, String sPassword) throws AuthenticationException
  {
    final String LOG_HEADER = LOG_CLASS_NAME+"authenticate: ";
    
    DirectoryServer dsServer = null;
    boolean bValid = false;
    
    try
    {
      // authenticate the user account
      _dscLog.debug(LOG_HEADER+"Authenticating via external LDAP service");
      // The factory picks the directory server for the given domain; a null result is reported as
      // code 508.
      dsServer = DirectoryFactory.createServer(sDomain);
      if (dsServer == null)
      {
        throw new AuthenticationException(
          508, "Unable to obtain external provider service");
      }
      try
      {
        bValid = dsServer.authenticate(sDomain, sUsername, sPassword);
      }
      catch (DirectoryException de)
      {
        // Only directory codes 504 and 505 keep their meaning; any other directory failure during
        // the check becomes 509.
        if(de.errorCode == 504)
        {
          throw new AuthenticationException(
            504, "User does not exist", de);
        }
        else if(de.errorCode == 505)
        {
          throw new AuthenticationException(
            505, "Inactive User denied access", de);
        }
        throw new AuthenticationException(
          509, "Unable to authenticate user account", de);
      }
      
      // Synchronization runs only after a successful check, only when login synch is enabled in
      // the LDAP config, and only when the mode is not exactly "ReadOnly"; a synch failure turns a
      // matched login into an exception with code 506.
      if(bValid)
      {
        // synchronize the user account (as needed)
        DirectoryConfigLDAP dcLdap = DirectoryConfigLDAP.getConfig();
        if (dcLdap.getEnableLoginSynch())
        {
          if (AuthenticationService.getMode().equals("ReadOnly"))
          {
            _dscLog.warn(LOG_HEADER+"Server is READ_ONLY, user data will not be synchronized.");
          }
          else
          {
            if (_dscLog.isDebugEnabled()) 
            {
              _dscLog.debug(LOG_HEADER+"Synchronizing the user during login");
            }
            try
            {
              dsServer.synchronize(sDomain, sUsername);
            }
            catch (DirectoryException de)
            {
              throw new AuthenticationException(
                506,
                "Unable to authenticate user account", de);
            }
          }
        }
        else
        {
          if (_dscLog.isDebugEnabled()) 
          {
            _dscLog.debug(LOG_HEADER+"User synchronization is disabled");
          }
        }
      }
    } 
    catch (DirectoryException de)
    {
      // Only DirectoryExceptions that the inner catches do not handle reach here, for example from
      // the factory or the config lookup; they become code 2.
      _dscLog.error(LOG_HEADER+"DirectoryException: "+de.getMessage());
      throw new AuthenticationException(2, "Unable to authenticate or synchronize user account", de);
    }
    finally
    {
      // Runs on success and on every thrown exception, so a created server's connection is always
      // closed.
      if (dsServer != null)
      {
        // close connection
        _dscLog.debug(LOG_HEADER+"Closing external connection");
        dsServer.close();
      }
    }
    
    // The formatted user DN is used only in the log lines.
    DirectoryUtils du = new DirectoryUtils();
    if (bValid)
    {
      _dscLog.info(LOG_HEADER+"User granted access: "+du.formatDsUserDn(sDomain, sUsername));
    }
    else
    {
      _dscLog.warn(LOG_HEADER+"User denied access: "+du.formatDsUserDn(sDomain, sUsername));
    }
    return bValid;
  }
}
