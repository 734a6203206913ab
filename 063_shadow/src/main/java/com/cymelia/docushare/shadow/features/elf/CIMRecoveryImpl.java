/*
 * Session-scoped record of which task ids have completed for each CIM batch id. Every call
 * delegates to the injected ElfSession, so the completed sets live there and not in this object.
 */
package com.cymelia.docushare.shadow.features.elf;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.features.CIMRecovery;
import com.cymelia.docushare.shadow.session.ShadowSessionScoped;

import java.util.Set;

@ShadowSessionScoped
public class CIMRecoveryImpl implements CIMRecovery {
  private final ElfSession elfSession;

  @Inject
  public CIMRecoveryImpl(final ElfSession elfSession) {
    this.elfSession = elfSession;
  }

  @Override
  public void addCompleted(final String cimBatchId, final String taskId) {
    elfSession.addCompletedCIMTask(cimBatchId, taskId);
  }

  @Override
  public Set<String> getCompleted(final String cimBatchId) {
    return elfSession.getCompletedCIMTasks(cimBatchId);
  }

  @Override
  public void removeTasks(final String cimBatchId) {
    // Drops the whole batch's record at once; there is no per-task removal.
    elfSession.removeCIMTasks(cimBatchId);
  }
}
