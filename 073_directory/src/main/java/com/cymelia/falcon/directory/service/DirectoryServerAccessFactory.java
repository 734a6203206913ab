/*
 * Guice assisted-injection factory for DirectoryServerAccess, with a supplied token or with none.
 */
package com.cymelia.falcon.directory.service;

import com.google.inject.assistedinject.Assisted;

public interface DirectoryServerAccessFactory {
    DirectoryServerAccess create(@Assisted String token);
    DirectoryServerAccess create();
}
