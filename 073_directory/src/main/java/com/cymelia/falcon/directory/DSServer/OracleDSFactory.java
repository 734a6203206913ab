/*
 * Guice assisted-inject factory; the key names must match OracleDS's constructor.
 */
package com.cymelia.falcon.directory.DSServer;

import com.google.inject.assistedinject.Assisted;

public interface OracleDSFactory {
	OracleDS create(@Assisted("token") String token,@Assisted("servername") String serverName);
}
