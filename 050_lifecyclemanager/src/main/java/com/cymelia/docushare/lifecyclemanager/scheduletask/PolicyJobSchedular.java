/*
 * Runs policy jobs off one daemon Timer through a chain of one-shot tasks. When a task fires, it
 * either launches a job, registering it with PolicyJobMonitor and running it on the timer thread,
 * or logs the time left. Either way it then calls reschedule to queue the next task. The next fire
 * time comes from PolicyJobScheduleTimer, which keeps a launch slot that moves in 30-minute steps
 * and a launchJob flag that tells the next task what to do. stop() breaks the chain by clearing
 * scheduleTimer.
 */
package com.cymelia.docushare.lifecyclemanager.scheduletask;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.lifecyclemanager.logs.LifecycleManagerLogs;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class PolicyJobSchedular
{
  private Timer timer = new Timer("Policy Timer", true); //Timer run daemon is set to true...
  private final DSCredential adminCredential;
  private final DSServer dsServer;
  private volatile boolean running = false;
  /**
   * Static, so the first slot is fixed when the class loads, not when start() is called, and all
   * instances share it.
   */
  private static PolicyJobConfig config = new PolicyJobConfig();
  private PolicyJobScheduleTimer scheduleTimer = null;
  private PolicyJobTimerTask timerTask = null;
  
  public PolicyJobSchedular(DSCredential adminCredential, DSServer dsServer) {
    this.adminCredential = adminCredential;
    this.dsServer = dsServer;
  }
  
  /*
   * start() and stop() as synchronized functions. reschedule() is already a synchronized function.
   */
  public synchronized void start()
  {
    if (this.running) {
      return;
    }
    this.scheduleTimer = new PolicyJobScheduleTimer(config);
    reschedule();
    this.running = true;
  }
  
  public synchronized void stop()
  {
    if (!this.running) {
      return;
    }
    if (this.timerTask != null)
    {
      this.timerTask.cancel();
      this.timerTask = null;
    }
    // With this null, a task that is still running ends the chain: its finally calls reschedule,
    // which returns early.
    this.scheduleTimer = null;
    this.running = false;
  }
  
  /**
   * nextCheckTime sets the launchJob flag that the new task reads when it fires, so the flag and
   * the date are computed together.
   */
  private synchronized void reschedule()
  {
    if (this.scheduleTimer == null) {
      return;
    }
    this.timerTask = new PolicyJobTimerTask();
    Date nextCheckTime = this.scheduleTimer.nextCheckTime();
    if (this.scheduleTimer.isLaunchJob()) {
    	LifecycleManagerLogs.logger.debug("Next job launch time is " + nextCheckTime);
    } else {
    	LifecycleManagerLogs.logger.debug("Next check time is " + nextCheckTime);
    }
    this.timer.schedule(this.timerTask, nextCheckTime);
  }
  
  class PolicyJobScheduleTimer
  {
    private PolicyJobConfig config;
    /**
     * The next launch slot; it only ever moves forward.
     */
    private volatile Calendar scheduleTime = Calendar.getInstance();
    private volatile boolean launchJob = false;
    
    PolicyJobScheduleTimer(PolicyJobConfig config)
    {
      this.config = config;
      init();
    }
    
    private void init()
    {
      this.scheduleTime.set(Calendar.HOUR_OF_DAY, this.config.getStartHour());
      this.scheduleTime.set(Calendar.MINUTE, this.config.getStartMinute());
      this.scheduleTime.set(Calendar.SECOND, 0);
      this.scheduleTime.set(Calendar.MILLISECOND, 0);
    }
    
    /*
     * Its a synchronized function, so other synchronized functions cannot be called while this is executing and vice-versa.
     * next check time is calculated here.
     * If the last job took more than one day, the next job is launched immediately.
     */
    public synchronized Date nextCheckTime()
    {
      Calendar now = Calendar.getInstance();
      PolicyJob job = PolicyJobMonitor.getInstance().getLatestJob();
      if (job != null)
      {
        long timeTaken = job.getEndTime() - job.getStartTime();
        // 86400000 ms is 24 hours; a job that ran longer is followed by an immediate launch.
        if (timeTaken > 86400000L)
        {
        	LifecycleManagerLogs.logger.debug("Last job took more than one day to finish. So Launching the next job immediately.");
          this.launchJob = true;
          return now.getTime();
        }
      }
      return getNextCheckTime(now, this.scheduleTime);
    }
    
    /**
     * After a launch, moves the slot ahead by 30 minutes once. Otherwise, it steps the slot
     * forward by 30 minutes until it is no longer before now. For example, slot 10:00 and now
     * 11:10 give 10:30, 11:00 and then 11:30.
     */
    private void fixScheduleTime(Calendar now)
    {
      if (isLaunchJob())
      {
        this.launchJob = false;
        this.scheduleTime.add(Calendar.MINUTE, 30);
        LifecycleManagerLogs.logger.debug("Just finished job. Moving the next Launch Schedule Time to "+this.scheduleTime.getTime());
      }
      else
      {
        if (this.scheduleTime.before(now))
        {
          this.scheduleTime.add(Calendar.MINUTE, 30);
          LifecycleManagerLogs.logger.debug("Launch Schedule Time is before current time. Fixing it to "+this.scheduleTime.getTime());
          fixScheduleTime(now);
        }
      }
    }
    
    /**
     * The scheduleTime argument is the same Calendar as the field. If the slot is more than 30
     * minutes away, it returns now plus 30 minutes as a plain check with launchJob false.
     * Otherwise it returns the slot itself as a launch. Example: at 09:00 with slot 10:00 it
     * returns a check at 09:30; at 09:30 the gap is exactly 1800000, not greater, so the launch is
     * set for 10:00.
     */
    private Date getNextCheckTime(Calendar now, Calendar scheduleTime)
    {
      fixScheduleTime(now);
      long timeDiff = scheduleTime.getTimeInMillis() - now.getTimeInMillis();
      if (timeDiff > 1800000L)
      {
        this.launchJob = false;
        now.add(Calendar.MINUTE, 30);
        return now.getTime();
      }
      this.launchJob = true;
      return scheduleTime.getTime();
    }
    
    public synchronized boolean isLaunchJob()
    {
      return this.launchJob;
    }
    
    /**
     * Splits the milliseconds until the slot into unpadded h:m:s; 5430000 ms gives 1:30:30.
     */
    public String getTimeToLaunch()
    {
      long timeDiff = this.scheduleTime.getTimeInMillis() - System.currentTimeMillis();
      long hours = timeDiff / 3600000L;
      timeDiff %= 3600000L;
      long mins = timeDiff / 60000L;
      timeDiff %= 60000L;
      long secs = timeDiff / 1000L;
      return hours + ":" + mins + ":" + secs;
    }
  }
  
  class PolicyJobTimerTask
    extends TimerTask
  {
    PolicyJobTimerTask() {}
    
    public void run()
    {
      try
      {
        if (PolicyJobSchedular.this.scheduleTimer.isLaunchJob())
        {
        	LifecycleManagerLogs.logger.debug("Launching policy work job.");
          PolicyJob job = new TestPolicyJob(PolicyJobSchedular.this.adminCredential, PolicyJobSchedular.this.dsServer);
          PolicyJobMonitor.getInstance().addJob(job);
          // The job runs on the timer thread, so the next task is queued only after it returns;
          // this is why a long job's duration reaches nextCheckTime.
          job.run();
        }
        else
        {
        	LifecycleManagerLogs.logger.debug("Remaining time to launch policy work job " + PolicyJobSchedular.this.scheduleTimer.getTimeToLaunch());
        }
      }
      finally
      {
        // In finally, so an exception from the job or from logging does not end the chain.
        PolicyJobSchedular.this.reschedule();
      }
    }
  }
}
