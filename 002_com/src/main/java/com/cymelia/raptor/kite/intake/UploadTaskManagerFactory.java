/*
 * Guice assisted-inject factory whose named arguments must match UploadTaskManager's constructor.
 */
package com.cymelia.raptor.kite.intake;

import com.google.inject.assistedinject.Assisted;

public interface UploadTaskManagerFactory {

    UploadTaskManager create(@Assisted("numThreads") int numThreads, @Assisted("queueSize") int queueSize);

}
