/*
 * Guice assisted-inject factory that builds an ApacheDS from a token and server name.
 */
package com.cymelia.falcon.directory.DSServer;

import com.google.inject.assistedinject.Assisted;

public interface ApacheDSFactory {

    ApacheDS create(@Assisted(value="token") String token,
                    @Assisted(value="servername")String serverName);
}
