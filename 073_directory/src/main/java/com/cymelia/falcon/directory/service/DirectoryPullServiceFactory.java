/*
 * Assisted factory that supplies the token for DirectoryPullService.
 */
package com.cymelia.falcon.directory.service;

import com.google.inject.assistedinject.Assisted;

public interface DirectoryPullServiceFactory
{
    public DirectoryPullService create(@Assisted String token);
}
