/*
 * Chooses the DirectoryServer implementation for a server type, creates it through its assisted
 * factory and connects it before returning it.
 */
package com.cymelia.falcon.directory.DSServer;

import com.google.inject.Inject;
import com.cymelia.falcon.directory.service.DirectoryServiceConfig;

public class DSServerChooser {
    private final DirectoryServerFactory defaultServerFactory;
    private final ActiveDirectoryFactory adFactory;
    private final ApacheDSFactory apacheFactory;
    private final OracleDSFactory oracleDSFactory;
    private final DirectoryServiceConfig ldapConfig;

    @Inject
    public DSServerChooser(DirectoryServerFactory defaultServerFactory,
                           ActiveDirectoryFactory adFactory,
                           ApacheDSFactory apacheFactory,
                           OracleDSFactory oracleDSFactory,
                           DirectoryServiceConfig ldapConfig) {
        this.defaultServerFactory = defaultServerFactory;
        this.adFactory = adFactory;
        this.apacheFactory = apacheFactory;
        this.oracleDSFactory = oracleDSFactory;
        this.ldapConfig = ldapConfig;
    }

    /**
     * Types 0, 1 and 2 map to dedicated classes, and any other value uses the default factory.
     * Callers must handle a null return.
     */
    public DirectoryServer getServer(String token, int serverType, String serverName){
        DirectoryServer ds;
        switch(serverType) {
            case 0 : // Active Directory
                ds = adFactory.create(token, serverName);
                break;
            case 1 : // Apache DS
                ds = apacheFactory.create(token, serverName);
                break;
            case 2: // Oracle
                ds = oracleDSFactory.create(token, serverName);
                break;
            default:
                ds = defaultServerFactory.create(token, serverName);
        }
        // Any nonzero connect result counts as failure, and the instance is dropped and null is
        // returned.
        if(ds.connect() != 0)
            return null;
        return ds;
    }

    public DirectoryServer getServer(String token, String serverName){
        // The server type comes from the configuration entry for serverName and is then dispatched
        // as above.
        int serverType = ldapConfig.getServerBean(serverName).get_iServerType();
        return getServer(token, serverType, serverName);
    }

    public DirectoryServer getTestServer(String sHost,
                                    int iPort,
                                    String sFallbackHosts,
                                    String sPrincipal,
                                    String sCredentials,
                                    boolean bAnonymous,
                                    boolean bSSL){
        // Unlike getServer, this returns the instance built from explicit connection settings
        // without calling connect().
        return defaultServerFactory.create(sHost, iPort, sFallbackHosts, sPrincipal, sCredentials, bAnonymous, bSSL);
    }
}
