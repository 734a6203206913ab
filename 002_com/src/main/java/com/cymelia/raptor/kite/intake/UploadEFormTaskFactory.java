/*
 * Guice assisted-inject factory for UploadEFormTask; the named keys parent, config, documents and
 * token tell apart the arguments that share the String and Element types.
 */
package com.cymelia.raptor.kite.intake;

import com.google.inject.assistedinject.Assisted;

import java.nio.file.Path;

import org.jdom.Element;

public interface UploadEFormTaskFactory {

	UploadEFormTask create(@Assisted("parent") String parentTaskId, 
			@Assisted Path source,
			@Assisted("config") Element config, 
			@Assisted("documents") Element documents,
			@Assisted CIMRestartRecovery cimRecovery, 
			@Assisted TaskCompletionObserver completionObserver,
			@Assisted("token") String token);
}
