/*
 * The concrete job that the scheduler launches: it logs the running thread and calls
 * LCMActionInService.notificationActionInService with the job's session and server.
 */
package com.cymelia.docushare.lifecyclemanager.scheduletask;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.lifecyclemanager.action.LCMActionInService;
import com.cymelia.docushare.lifecyclemanager.logs.LifecycleManagerLogs;

public class TestPolicyJob
  extends PolicyJob
{
  public TestPolicyJob(DSCredential adminCredential, DSServer dsServer)
  {
    super(adminCredential, dsServer);
  }
  
  protected PolicyJobResult execute(DSSession dsSession, DSServer dsServer)
  {
	  LifecycleManagerLogs.logger.debug(Thread.currentThread().getName() + "-" + Thread.currentThread().getId() + ":Executing Actual Work...");
    LCMActionInService.notificationActionInService(dsSession, null, dsServer);
    // Reports success whatever the action did; only an exception thrown out of that call turns the
    // job into ERROR, through PolicyJob.run.
    return new PolicyJobResult(true, "Completed Successfully!", null);
  }
}
