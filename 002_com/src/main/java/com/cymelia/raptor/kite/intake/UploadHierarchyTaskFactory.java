/*
 * Guice assisted-injection factory for UploadHierarchyTask.
 */
package com.cymelia.raptor.kite.intake;

import com.google.inject.assistedinject.Assisted;

import java.nio.file.Path;

import org.jdom.Element;

public interface UploadHierarchyTaskFactory
{
    public UploadHierarchyTask create(@Assisted("parent") String parent, @Assisted Path source, @Assisted("config") Element config, @Assisted("document") Element document, @Assisted Status status, @Assisted CIMRestartRecovery cimRecovery, @Assisted TaskCompletionObserver completionObserver, @Assisted("token") String token);
}
