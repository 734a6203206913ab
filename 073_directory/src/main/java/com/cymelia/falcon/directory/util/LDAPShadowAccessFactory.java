/*
 * Assisted-inject factory that pairs a session token with the command map LDAPShadowAccess reads.
 */
package com.cymelia.falcon.directory.util;

import com.google.inject.assistedinject.Assisted;

import java.util.Map;

public interface LDAPShadowAccessFactory {

	public LDAPShadowAccess create(@Assisted String token,@Assisted Map map);
	
	

}
