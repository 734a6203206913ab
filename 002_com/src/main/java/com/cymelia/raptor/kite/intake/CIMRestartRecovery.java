/*
 * Callbacks that track a batch and its tasks, so that after a restart the batch can ask whether a
 * task already completed.
 */
package com.cymelia.raptor.kite.intake;

public interface CIMRestartRecovery {

    public String getBatchName();

    public void startedBatch(String batchName) throws Exception;

    public boolean wasTaskCompletedPreviously(String taskName);

    public void startedTask(String taskName) throws Exception;

    public void endedBatch() throws Exception;
}
