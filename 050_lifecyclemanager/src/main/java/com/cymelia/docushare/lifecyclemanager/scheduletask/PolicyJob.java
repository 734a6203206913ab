/*
 * Base class for one scheduled unit of work. run() opens an admin session and waits while the
 * repository reports read-only mode. It then passes the session to the subclass's execute and
 * records the status, the result and the start and end times. The scheduler and the job monitor
 * read these values after run() returns. Status moves from NOT_STARTED through DS_CHECK and
 * RUNNING to SUCCESSFUL or ERROR.
 */
package com.cymelia.docushare.lifecyclemanager.scheduletask;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.lifecyclemanager.constants.LifecycleManagerConstants;
import com.cymelia.docushare.lifecyclemanager.logs.LifecycleManagerLogs;

import java.util.Date;

public abstract class PolicyJob
  implements Runnable
{
  /**
   * Wall-clock milliseconds; the scheduler subtracts start from end to decide whether the last job
   * ran longer than one day.
   */
  private long startTime;
  private long endTime;
  private PolicyJobStatus status = PolicyJobStatus.NOT_STARTED;
  /**
   * Stays null until execute returns, an exception is caught, or the read-only check records a
   * failure.
   */
  private PolicyJobResult result = null;
  
  private final DSCredential adminCredential;
  private final DSServer dsServer;
  
  public PolicyJob(DSCredential adminCredential, DSServer dsServer)
  {
    this.adminCredential = adminCredential;
    this.dsServer = dsServer;
  }
  
  public void run()
  {
    this.startTime = System.currentTimeMillis();
    LifecycleManagerLogs.logger.debug("Start Time in Policy Job: "+new Date());
    try
    {
      DSSession dsSession = this.dsServer.createSession(this.adminCredential, "LCM");
      checkDocushareForReadOnlyMode(dsSession);
      this.status = PolicyJobStatus.RUNNING;
      // An exception thrown by execute, or by isSuccess on a null result, is caught below and
      // recorded as an ERROR result.
      this.result = execute(dsSession, this.dsServer);
      if (this.result.isSuccess()) {
        this.status = PolicyJobStatus.SUCCESSFUL;
      } else {
        this.status = PolicyJobStatus.ERROR;
      }
    }
    catch (Exception ex)
    {
      this.status = PolicyJobStatus.ERROR;
      this.result = new PolicyJobResult(false, "Got Exception while executing job.", ex);
    }
    finally
    {
      // Set in finally, so a duration exists even when the job failed.
      this.endTime = System.currentTimeMillis();
      LifecycleManagerLogs.logger.debug("End Time in Policy Job: "+new Date());
    }
  }
  
  protected abstract PolicyJobResult execute(DSSession paramDSSession, DSServer paramDSServer);
  
  /**
   * Polls isReadOnly every SLEEP_TIME_4_DOCUSHARE_NOT_READY ms. With numOfRetries4DSNotReady = 3,
   * retryCount++ < 3 passes for 0, 1 and 2, giving three sleeps and re-checks before the exception
   * is thrown. The exception is caught here and stored as an ERROR status and result rather than
   * thrown to run().
   */
  private void checkDocushareForReadOnlyMode(DSSession dsSession)
  {
    try
    {
      this.status = PolicyJobStatus.DS_CHECK;
      boolean isDSReadOnlyMode = dsSession.isReadOnly();
      
      int retryCount = 0;
      // A non-positive retry count means waiting until DocuShare leaves read only mode
      while ((isDSReadOnlyMode) && ((LifecycleManagerConstants.numOfRetries4DSNotReady <= 0) || 
        (retryCount++ < LifecycleManagerConstants.numOfRetries4DSNotReady))) {
        try
        {
          Thread.sleep(LifecycleManagerConstants.SLEEP_TIME_4_DOCUSHARE_NOT_READY);
        }
        catch (InterruptedException e)
        {
          // An interrupted sleep is only logged, and polling goes on.
          LifecycleManagerLogs.logger.error("Exception in checkDocushareForReadOnlyMode: ", e);
        }
        isDSReadOnlyMode = dsSession.isReadOnly();
      }
      if (isDSReadOnlyMode) {
        throw new RuntimeException("Docushare is not ready after " + 
          LifecycleManagerConstants.numOfRetries4DSNotReady + " tries.");
      }
    }
    catch (Exception ex)
    {
      this.status = PolicyJobStatus.ERROR;
      this.result = new PolicyJobResult(false, "Got Exception while checking if docushare is in read only mode or not.", ex);
    }
  }
  
  public long getStartTime()
  {
    return this.startTime;
  }
  
  public long getEndTime()
  {
    return this.endTime;
  }
  
  public PolicyJobStatus getStatus()
  {
    return this.status;
  }
  
  public PolicyJobResult getResult()
  {
    return this.result;
  }
}
