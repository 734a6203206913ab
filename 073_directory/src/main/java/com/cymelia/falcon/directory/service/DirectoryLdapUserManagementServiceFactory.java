/*
 * Guice assisted-inject factory that supplies the token for DirectoryLdapUserManagementService.
 */
package com.cymelia.falcon.directory.service;

import com.google.inject.assistedinject.Assisted;

public interface DirectoryLdapUserManagementServiceFactory
{
    public DirectoryLdapUserManagementService create(@Assisted String token);
}
