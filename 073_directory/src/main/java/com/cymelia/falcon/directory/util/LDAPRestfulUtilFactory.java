/*
 * Assisted-inject factory that builds an LDAPRestfulUtil bound to a single session token.
 */
package com.cymelia.falcon.directory.util;

import com.google.inject.assistedinject.Assisted;

public interface LDAPRestfulUtilFactory {

	public LDAPRestfulUtil create(@Assisted String token);
}
