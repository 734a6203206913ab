/*
 * Guice assisted-injection factory that builds UploadEmailTask instances from per-mail values.
 */
package com.cymelia.raptor.kite.intake;

import com.google.inject.assistedinject.Assisted;

import java.nio.file.Path;

import org.jdom.Document;
import org.jdom.Element;

public interface UploadEmailTaskFactory
{
    public UploadEmailTask create(@Assisted("parent") String parent, @Assisted Path source, @Assisted("config") Element config, @Assisted("documents") Element document, @Assisted CIMRestartRecovery cimRecovery, @Assisted TaskCompletionObserver completionObserver, @Assisted("token") String token, @Assisted("folderDoc") Document folderDoc);
}
