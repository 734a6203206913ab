/*
 * Fires a callback on a fixed daily or weekly schedule, for a timer type of 65536 (daily) or
 * 131072 (weekly). The constructor validates the time and computes the milliseconds until the next
 * matching minute. run() then loops on its own thread: it sleeps that long, calls doTimer(type) on
 * the registered server, and switches to a fixed 24-hour or 7-day sleep. The type is fixed at
 * construction, so later setters can only change the time within that type.
 */
package com.cymelia.docushare.notification.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSPriority;
import com.cymelia.docushare.notification.NotificationException;
import com.cymelia.docushare.notification.NotificationFactory;
import com.cymelia.docushare.notification.NotificationLoggingConstants;
import com.cymelia.docushare.notification.NotificationTimer;

import java.util.Calendar;
import java.util.Date;

/**
 *  Notification Day-Timer Implementation.
 *
 *
 */
public
class NotificationTimerImpl
   implements Runnable, NotificationTimer {

  /**
   * Indices into the timer array; for daily timers the DAY slot always holds 1.
   */
  private static final int MINUTE = 0, HOUR = 1, DAY = 2;
  /**
   * Milliseconds in a day: 86,400,000.
   */
  private static final long DAY_INTERVAL = 24*60*60*1000;
  private int[] timer = { 0, 0, 0 };
                  //  0=minute, 1=hour, 2=day

  private long interval;
  private int type;
  /**
   * Zero means the timer has not fired yet, which getString and the debug log show as "-null-".
   */
  private long last_trigger = 0;

  //-- referring object
  private NotificationServerImpl ns_trigger = null;

  /**
   * Label such as "DAY timer(30)", used as the log prefix and at the start of getString.
   */
  private String heading;

  static Class classNotificationTimerImpl;

  //-- DSLogger class for debuging
  private static DSLogger _dscLog =
             DSLogger.getInstance(classNotificationTimerImpl == null ? (classNotificationTimerImpl = classForName("com.cymelia.docushare.notification.impl.NotificationTimerImpl")) : classNotificationTimerImpl);

  /**
   *  Constructor.
   *  @param  type of timer: daily(65536) or weekly(131072).
   *  @param  day of the week, 1=Sunday, 7=Saturday.
   *  @param  hour of the day, 0..23.
   *  @param  minute of the hour, 0..59.
   *  @exception  DSException  caught on invalid parameters.
   */

  public
  NotificationTimerImpl (int timer_type, int day, int hour, int min)
     throws DSException
  {
    _dscLog.setLevel(NotificationLoggingConstants.LogPriority);
    type = timer_type;
    setTimer(type, day, hour, min);
  } // NotificationTimerImpl() //

  private boolean
  isLoggable (DSPriority p) {
    return NotificationFactory.isLoggable(p);
  } // can messages of priority p get logged?  //

  private void
  setTimer (int timer_type, int day, int hour, int min)
     throws DSException
  {
    // The constructor sets type first, so the constructor always passes this check. A later
    // setDayTimer on a weekly timer, or the reverse, throws here.
    if ( type != timer_type )
      throw new DSException(DSException.INVALID_PARAMETER, "**Error** invalid timer type.");

    type = timer_type;
    // All three values must be in range; otherwise control falls through to the exception below
    // and the earlier settings stay unchanged.
    if ( day >= 1 && day <= 7 &&
         hour <= 23 && hour >= 0 &&
         min >= 0 && min <= 59 ) {

      timer[MINUTE] = min;
      timer[HOUR] = hour;
      timer[DAY] = (type==131072) ? day : 1;

      heading = new StringBuffer().append(
                        timer_type == 65536 ? "DAY" : "WEEK").
                  append(" timer(").append(min).append(")").toString();
      // The first sleep is measured from now to the next match. The run loop uses this value only
      // when it starts its first sleep.
      interval = initInterval();

      if ( isLoggable(DSPriority.TRACE) )
        _dscLog.trace(
             new StringBuffer().append(heading).append(" settings - ").
             append((type == 65536) ? "" : "day="+Integer.toString(timer[DAY])+",").
             append("hr=").append(timer[HOUR]).append(",min=").append(timer[MINUTE]).toString());

      return;
    } // validate time params //

    throw new DSException(
                      new StringBuffer().append("**Error** invalid time params - ").
                      append("day_of_week=").append(day).append(", ").
                      append("hour_of_day=").append(hour).append(", ").
                      append("minute=").append(min).toString());
  } // setTimer() //

  /**
   *  methods to set timer for Weekly or Daily.
   */

  public void
  setTrigger (NotificationServerImpl ns) {
      // Without a trigger target, the timer still wakes and records the time, but notifies no one.
      ns_trigger = ns;
  } // setTrigger() //

  public void
  setDayTimer (int hour, int min) throws DSException
  {
    setTimer(65536, 1, hour, min);
  } // setDayTimer() //

  public void
  setWeekTimer (int day, int hour, int min) throws DSException
  {
    setTimer(131072, day, hour, min);
  } // setWeekTimer() //

  /**
   *  Get Day_of_Week from the timer.
   */

  public int
  getDay () throws Exception
  {
    if (type == 131072)
      return timer[DAY];
    throw new NotificationException(DSException.ILLEGAL_VALUE, "**ERROR** Day is illegal on day_type timer.");
  } // getDay() //

  /**
   *  Get Hour_of_Day from the timer.
   */

  public int
  getHour () {
    return timer[HOUR];
  } // getHour() //

  /**
   *  Get Minute in the hour from this timer.
   */

  public int
  getMinute () {
    return timer[MINUTE];
  } // getMinute() //

  /**
   *  Timing loop;  should be started to make the SLEEP call.
   */

  public void
  run () {
    try {
      while (true) { // timing loop //
        // Thread.sleep is static, so this always sleeps the calling thread. Interrupting it ends
        // the loop through the catch below.
        Thread.currentThread().sleep(interval);
        Calendar d = Calendar.getInstance();
        trigger(d);
      } // timing loop //
    } catch (InterruptedException e) {
      return;
    }
  } // run() [Threading] //

  public Date
  getLastTriggerTime () {
    return new Date(last_trigger);
  } // getLastTriggerTime() //

  private void
  trigger (Calendar d) {
    if ( isLoggable(DSPriority.DEBUG) )
        _dscLog.debug(
                 new StringBuffer().append(heading).
                      append(" : wakeup at ").append(d.getTime().toString()).
                      append(", last woke up at ").
                      append(last_trigger == 0 ? "-null-" : new Date(last_trigger).toString()).
                      toString());

    if (ns_trigger != null)
      ns_trigger.doTimer(type);  // call back the class which sets the time trigger //

    // This records the time after the callback returns, so a slow doTimer pushes this stamp later.
    last_trigger = System.currentTimeMillis();
    // After the first wakeup, sleeps are a fixed day or week and are not realigned to the
    // configured minute, so time spent in the callback accumulates.
    interval = resetInterval();

  } // trigger() [Threading] //

  private long
  initInterval () {
    Calendar c =   Calendar.getInstance();
    // Calendar.DAY_OF_WEEK uses 1=Sunday to 7=Saturday, matching the range accepted by setTimer.
    int delta_d = (type == 131072) ?
                  (timer[DAY] - c.get(Calendar.DAY_OF_WEEK)) : 0,
        delta_h = timer[HOUR] - c.get(Calendar.HOUR_OF_DAY),
        delta_m = timer[MINUTE] - c.get(Calendar.MINUTE);

    if ( isLoggable(DSPriority.DEBUG) )
      _dscLog.debug(
                  new StringBuffer().append(heading).append(" : initInterval-timer(dow:h:m)=>").
                  append(timer[DAY]).append(":").append(timer[HOUR]).append(":").append(timer[MINUTE]).
                  append(", now at(dow:h:m)=>").
                  append(c.get(Calendar.DAY_OF_WEEK)).append(":").
                  append(c.get(Calendar.HOUR_OF_DAY)).append(":").
                  append(c.get(Calendar.MINUTE)).
                  append("<").toString());

    // A negative day delta, or today with the time already past, moves the target to next week.
    // For example, a Monday (2) 09:30 target seen on Wednesday (4) at 10:00 gives deltas -2+7=5
    // days, -1 hour and +30 minutes.
    if (type == 131072) {
      if ( delta_d < 0 ) {
        delta_d += 7;
      } else if ( delta_d == 0 ) {
        if ( delta_h < 0 ) {
          delta_d += 7;
        } else if ( delta_h == 0 && delta_m < 0 ) {
          delta_d += 7;
        }
      }
    } else {
      // For a daily timer, a time already passed today moves to tomorrow. For example, an 08:15
      // target seen at 09:40 gives -1+24=23 hours and -25 minutes.
      delta_d = 0;
      if ( delta_h < 0 ) {
        delta_h += 24;
      } else if ( delta_h == 0 && delta_m < 0 ) {
        delta_h += 24;
      }
    }

    // The deltas may be negative individually, but their weighted sum is the true gap. The weekly
    // example gives (5*24-1)*60+30 = 7170 minutes and the daily one gives 23*60-25 = 1355. Seconds
    // are ignored, and an exact match of the current minute yields 0, so the first sleep returns
    // at once.
    long tt = (delta_d * 24 + delta_h) * 60 + delta_m;
    if ( isLoggable(DSPriority.DEBUG) )
      _dscLog.debug(new StringBuffer().append(heading).
                      append("   trigger interval=>").append(tt).
                      append(" min, ").
                      append(delta_d).append("D:").append(delta_h).append("H:").
                      append(delta_m).append("M<").toString());

    return (tt*60*1000);
  } // initInterval() [Threading] //

  private long
  resetInterval () {
    // A type of 65536 gives one day; any other value gives seven.
    long t = DAY_INTERVAL * (type == 65536 ? 1 : 7);
    if ( isLoggable(DSPriority.DEBUG) )
        _dscLog.debug(
                 new StringBuffer().append("Timer(").append(timer[MINUTE]).
                       append(") : interval reset to >").
                       append(t/(60*1000)).append("< min.").
                       toString());

    return t;
  } // resetInterval() [Threading] //

  public String
  getString () {
    return
           new StringBuffer().
                 append(heading).
                 append(type == 65536 ? "" : "day="+Integer.toString(timer[DAY])+",").
                 append("hour=").append(timer[HOUR]).
                 append(", min=").append(timer[MINUTE]).
                 append(", last triggered on ").
                 append((last_trigger == 0) ? "-null-" : (new Date(last_trigger)).toString()).toString();
  } // getString() //

  /**
   * Turns a missing class into an error so that the static logger initializer above can call it
   * without a checked exception.
   */
  static Class
  classForName(String className) {
      try {
          return Class.forName(className);
      } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
      }
  }

} // class NotificationTimerImpl //
