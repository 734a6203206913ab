/*
 * Assisted-inject factory; the named String keys must match the @Assisted names on
 * DisasterLogging's constructor.
 */
package com.cymelia.falcon.directory.util;

import com.google.inject.assistedinject.Assisted;

public interface DisasterLoggingFactory {

	public DisasterLogging create(
			@Assisted("token") String token, @Assisted("serverName") String serverName,
			@Assisted("rdn") String rdn,@Assisted Exception ex);	
	

}
