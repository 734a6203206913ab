/*
 * Declares the assisted-injection factory that builds DirectoryWatchService instances, so each
 * watcher receives its directory, configuration, token, queue name and collaborators from the
 * caller.
 */
package com.cymelia.raptor.kite.service;

import com.google.inject.Provider;
import com.google.inject.assistedinject.Assisted;
import com.cymelia.raptor.kite.intake.ContentUploader;
import com.cymelia.raptor.kite.intake.UploadTaskManager;

import java.io.IOException;
import java.util.Map;

import org.jdom.Element;

public interface DirectoryWatchServiceFactory
{
    /**
     * The "dir", "token" and "queueName" names tell the three String arguments apart; a dir that
     * is not an existing directory fails with IllegalArgumentException.
     */
    public DirectoryWatchService create(@Assisted("dir") String dir,
                                        @Assisted Element config,
                                        @Assisted("token") String token,
                                        @Assisted UploadTaskManager uploadTaskManager,
                                        @Assisted Map<String, Provider<ContentUploader>> contentUploaderProviders,
                                        @Assisted("queueName") String queueName,
                                        @Assisted CIMDiags cimDiag) throws IOException, IllegalArgumentException;
}
