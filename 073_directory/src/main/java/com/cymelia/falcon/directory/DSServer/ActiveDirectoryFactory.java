/*
 * Guice assisted-inject factory building an ActiveDirectory from a token and server name.
 */
package com.cymelia.falcon.directory.DSServer;

import com.google.inject.assistedinject.Assisted;

public interface ActiveDirectoryFactory {
    ActiveDirectory create(@Assisted(value="token") String token,
                           @Assisted(value="servername")String serverName);
}
