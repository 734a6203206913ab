/*
 * Guice assisted-inject factory for the default DirectoryServer. It has one overload for a
 * configured server (token plus name) and one for explicit connection settings.
 */
package com.cymelia.falcon.directory.DSServer;

import com.google.inject.assistedinject.Assisted;

public interface DirectoryServerFactory {

    DirectoryServer create(@Assisted(value="token") String token,
                    @Assisted(value="servername")String serverName);

    DirectoryServer create(@Assisted(value="host") String sHost,
                    @Assisted int iPort,
                 @Assisted(value="fallbackhost") String sFallbackHosts,
                 @Assisted(value="principal") String sPrincipal,
                 @Assisted(value="credential") String sCredentials,
                 @Assisted(value="anonymous") boolean bAnonymous,
                 @Assisted(value="ssl") boolean bSSL);
}
