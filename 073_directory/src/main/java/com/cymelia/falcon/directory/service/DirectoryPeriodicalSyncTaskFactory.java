/*
 * Assisted factory; the names "token" and "servername" bind the two String arguments to the
 * constructor.
 */
package com.cymelia.falcon.directory.service;

import com.google.inject.assistedinject.Assisted;

public interface DirectoryPeriodicalSyncTaskFactory
{
    public DirectoryPeriodicalSyncTask create(@Assisted("token") String token, @Assisted("servername") String sServerName);
}
