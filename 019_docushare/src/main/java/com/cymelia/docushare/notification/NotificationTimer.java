package com.cymelia.docushare.notification;

import com.cymelia.docushare.DSException;

import java.util.Date;

/**
 * This interface allows an application to execute a callback
 * method on relative time interval. 
 */
public interface NotificationTimer
{
  public void setDayTimer (int hour, int minute)
    throws DSException;

  /**
   * The valid ranges and numbering of day, hour and minute are left to the implementation.
   */
  public void setWeekTimer (int day, int hour, int minute)
    throws DSException;

  /**
   * Unlike the other getters, this one may throw.
   */
  public int getDay()
    throws Exception;
  
  public int getHour();

  public int getMinute();
  
  public Date getLastTriggerTime();

}
