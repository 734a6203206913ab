/*
 * Checks a user's password by binding to the directory server that provides that user. It asks the
 * REST helper for the user's provider name and RDN. It then reads that server's host, port,
 * fallback hosts, RDN key, namespace root and SSL flag from the config, and builds a bind
 * principal. A test connection made through the server chooser decides the outcome. The result is
 * the string "success", or a message starting with "[ERROR]" for an unknown user, a rejected bind
 * or an exception.
 */
package com.cymelia.falcon.directory.service;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.cymelia.falcon.directory.DSServer.DSServerChooser;
import com.cymelia.falcon.directory.DSServer.DirectoryServer;
import com.cymelia.falcon.directory.bean.ServerBean;
import com.cymelia.falcon.directory.util.LDAPRestfulUtil;
import com.cymelia.falcon.directory.util.LDAPRestfulUtilFactory;

import org.apache.log4j.Logger;

public class DirectoryUserValidationService {
    private static Logger cat = Logger.getLogger("com.cymelia.falcon.directory.service.KVServiceImpl");
    private final LDAPRestfulUtil restfulUtil;
    private final String token;
    private final DSServerChooser serverChooser;
    private final DirectoryServiceConfig ldapConfig;

    @Inject
    public DirectoryUserValidationService( @Assisted String token,  DirectoryServiceConfig ldapConfig, LDAPRestfulUtilFactory restfulUtilFactory, DSServerChooser serverChooser) {
        this.token = token;
        this.ldapConfig = ldapConfig;
        // The REST helper is created once here with the assisted token, so every lookup made by
        // this instance runs under that token.
        this.restfulUtil = restfulUtilFactory.create(token);
        this.serverChooser = serverChooser;
    }

    //validate user info with the same server as user's provider
    public String  validateUser(String userHandle, String password) {
        cat.info("DirectoryUserValidationService.validateUser: start");

        String serverName = restfulUtil.getUsersProvider(userHandle);

        // An empty provider name is read as an unknown user, and the method returns before any
        // config lookup or connection attempt.
        if("".equals(serverName))
        {
            return "[ERROR]No such user";
        }

        ServerBean providerServerBean = ldapConfig.getServerBean(serverName);
        String sHost = providerServerBean.get_sHosts();
        int iPort = providerServerBean.get_iPort();
        String sFallbackHosts = providerServerBean.get_sFallbackHost();
        String sUserRdnKey = providerServerBean.get_sUserRdnKey();
        String sNamespaceRoot = providerServerBean.get_sNamespaceRoot();

        String sUserName =  restfulUtil.getUsersRDN(userHandle);

        cat.info("DirectoryUserValidationService.validateUser: serverName: " +
                 serverName + "sUserName: " + sUserName);


        // Example: RDN key "uid", user name "jdoe" and root "ou=people,o=corp" give the principal
        // "uid=jdoe,ou=people,o=corp".
        String sPrincipal = sUserRdnKey + "=" + sUserName + "," + sNamespaceRoot;
        cat.info("DirectoryUserValidationService.validateUser: sPrincipal" +
                 sPrincipal);

        String sCredentials = password;

        boolean bSSL = providerServerBean.is_bEnableSSL();
        try {
            // Validation always binds with the built principal and the given password, whatever the
            // agent type, so the test server is never anonymous.
            DirectoryServer dsServer = serverChooser.getTestServer(sHost, iPort, sFallbackHosts, sPrincipal, sCredentials, false, bSSL);
            cat.info("DirectoryUserValidationService.validateUser: " + sHost +
                     ":" + iPort + "/" + sPrincipal);
            int iResult = dsServer.connect();
            cat.info("DirectoryUserValidationService.validateUser: test result: " +
                     iResult);
            // A result of 0 means the bind succeeded. Any other value is reported as a bad user
            // name or password, with no detail from the server.
            if (iResult == 0) {
                dsServer.close();
                return "success";
            } else {

                return "[ERROR]Invalid username or password.";
            }
        } catch (Exception e) {
            cat.error("DirectoryUserValidationService: validateUser error: " +
                      e);
            // Errors from choosing or connecting to the server come back as "[ERROR]" followed by
            // the exception message rather than being thrown, so callers must check the returned
            // string.
            return "[ERROR]"+e.getMessage();
        }


    }

}
