/*
 * Forwards requests to create, edit and delete directory users to a directory server chosen by
 * name. Each method asks DSServerChooser for the DirectoryServer, passing the token fixed at
 * construction. It logs the request and returns the server's String result. Create and both edits
 * log a WebUserException and rethrow it, while delete turns any exception into a returned
 * "[ERROR]" string. Instances come from DirectoryLdapUserManagementServiceFactory, which supplies
 * the token; Guice injects the other dependencies.
 */
package com.cymelia.falcon.directory.service;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.cymelia.docushare.shadow.error.WebUserException;
import com.cymelia.falcon.directory.DSServer.DSServerChooser;
import com.cymelia.falcon.directory.DSServer.DirectoryServer;
import com.cymelia.falcon.directory.util.LDAPRestfulUtil;
import com.cymelia.falcon.directory.util.LDAPRestfulUtilFactory;

import org.apache.log4j.Logger;

/**
 * The service creates, edits and deletes users on the directory server (LDAP)
 */
public class DirectoryLdapUserManagementService
{
    private static Logger       cat            = Logger.getLogger("com.cymelia.falcon.directory.service.KVServiceImpl");
    private final LDAPRestfulUtil restfulUtil;
    private final String token;
    private final DSServerChooser serverChooser;
    private final DirectoryServiceConfig ldapConfig;

    /**
     * The token is the only assisted argument; it is stored for server lookups and also used to
     * build this instance's LDAPRestfulUtil.
     */
    @Inject
    public DirectoryLdapUserManagementService(@Assisted String token, DirectoryServiceConfig ldapConfig, LDAPRestfulUtilFactory restfulUtilFactory, DSServerChooser serverChooser)
             
    {
        this.token = token;
        this.ldapConfig = ldapConfig;
        this.restfulUtil = restfulUtilFactory.create(token);
        this.serverChooser = serverChooser;
    }
    
    /**
     * The log line records every argument except the password.
     */
    public String createLdapUser(String serverName, String userName, String givenName, String lastName, String email, String password)
    {
        cat.info("DirectoryLdapUserManagementService.createLdapUser: serverName="+serverName+" userName="+userName+" givenName="+givenName+" lastName="+lastName+" email="+email);
        try 
        {
            // The server is looked up again on every call rather than cached, so changes to the
            // chooser's servers take effect on the next request.
            DirectoryServer dsServer = this.serverChooser.getServer(this.token, serverName);
            cat.info("DirectoryLdapUserManagementService.createLdapUser: serverName="+serverName+" dsServer="+dsServer);
            return dsServer.createLdapUser(userName, givenName, lastName, email, password);
        } catch (WebUserException e)
        {
            cat.error("DirectoryLdapUserManagementService.createLdapUser: createLdapUser met error: "+e.getMessage());
            // Only WebUserException gets the error log before rethrowing; other runtime exceptions
            // propagate without it.
            throw e;
        }
    }
    
    /**
     * Overload with three arguments that changes only the password of the named user.
     */
    public String editLdapUser(String serverName, String userName, String password)
    {
        cat.info("DirectoryLdapUserManagementService.editLdapUser: serverName="+serverName+" userName="+userName);
        try 
        {
            DirectoryServer dsServer = this.serverChooser.getServer(this.token, serverName);
            cat.info("DirectoryLdapUserManagementService.editLdapUser: serverName="+serverName+" dsServer="+dsServer);
            return dsServer.editLdapUser(userName, password);
        } catch (WebUserException e)
        {
            cat.error("DirectoryLdapUserManagementService.editLdapUser: editLdapUser met error: "+e.getMessage());
            throw e;
        }
    }
    
    /**
     * Overload with five arguments that changes name and email fields and leaves the password
     * alone.
     */
    public String editLdapUser(String serverName, String userName, String givenName, String lastName, String email)
    {
        cat.info("DirectoryLdapUserManagementService.editLdapUser: serverName="+serverName+" userName="+userName+" givenName="+givenName+" lastName="+lastName+" email="+email);
        try 
        {
            DirectoryServer dsServer = this.serverChooser.getServer(this.token, serverName);
            cat.info("DirectoryLdapUserManagementService.editLdapUser: serverName="+serverName+" dsServer="+dsServer);
            return dsServer.editLdapUser(userName, givenName, lastName, email);
        } catch (WebUserException e)
        {
            cat.error("DirectoryLdapUserManagementService.editLdapUser: editLdapUser met error: "+e.getMessage());
            throw e;
        }
    }

    /**
     * Unlike the other methods, this one never throws a checked or runtime exception to the
     * caller: failures come back as "[ERROR]" followed by the exception message, e.g.
     * "[ERROR]null" when the message is null, so callers must inspect the prefix.
     */
    public String deleteLdapUser(String serverName, String userName)
    {
        cat.info("DirectoryLdapUserManagementService.deleteLdapUser: serverName="+serverName+" userName="+userName);
        try 
        {
            DirectoryServer dsServer = this.serverChooser.getServer(this.token, serverName);
            cat.info("DirectoryLdapUserManagementService.deleteLdapUser: serverName="+serverName+" dsServer="+dsServer);
            return dsServer.deleteLdapUser(userName);
        } catch (Exception e)
        {
            cat.error("DirectoryLdapUserManagementService.deleteLdapUser: editLdapUser met error: "+e.getMessage());
            return "[ERROR]"+e.getMessage();
        }
    }
}
