/*
 * Picks the default first launch time from the current clock, moving to a half-hour boundary:
 * 10:12 gives 10:30, and 10:45 gives 11:00.
 */
package com.cymelia.docushare.lifecyclemanager.scheduletask;

import java.util.Calendar;

public class PolicyJobConfig
{
  private int startHour;
  private int startMinute;
  
  public PolicyJobConfig()
  {
    Calendar cal = Calendar.getInstance();
    this.startHour = cal.get(Calendar.HOUR_OF_DAY);
    int currentMin = cal.get(Calendar.MINUTE);
    // On :00 or :30 this returns early with startMinute still 0.
    if ((currentMin == 0) || (currentMin == 30)) {
      return;
    }
    if (currentMin <= 30)
    {
      this.startMinute = 30;
    }
    else
    {
      this.startMinute = 0;
      // At 23:45 this yields hour 24, which the lenient Calendar in the scheduler rolls over to
      // midnight.
      this.startHour += 1;
    }
  }
  
  public int getStartHour()
  {
    return this.startHour;
  }
  
  public int getStartMinute()
  {
    return this.startMinute;
  }
}
