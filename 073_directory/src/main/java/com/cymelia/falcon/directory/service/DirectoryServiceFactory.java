/*
 * Guice assisted-injection factory that creates a DirectoryService bound to a token.
 */
package com.cymelia.falcon.directory.service;

import com.google.inject.assistedinject.Assisted;

public interface DirectoryServiceFactory {
	DirectoryService create(@Assisted final String token);
}
