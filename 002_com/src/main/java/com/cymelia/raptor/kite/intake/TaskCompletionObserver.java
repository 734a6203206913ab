/*
 * Callbacks a task uses to report success, failure, and source cleanup.
 */
package com.cymelia.raptor.kite.intake;

import java.nio.file.Path;

public interface TaskCompletionObserver {
	void taskComplete(String id, long size);
	void taskFailure(String id, Exception e);
	void cleanupContent(Path source);
}
