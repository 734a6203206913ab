/*
 * Guice assisted-injection factory that creates a DirectoryServiceSync for a token.
 */
package com.cymelia.falcon.directory.service;

import com.google.inject.assistedinject.Assisted;

public interface DirectoryServiceSyncFactory {
	DirectoryServiceSync create(@Assisted final String token);
}
