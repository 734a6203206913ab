/*
 * Runs two ForwardedEventProcessor tasks, "daily" and "weekly", on one java.util.Timer, and times
 * their first runs from the hour, minute and weekday in the subscription config.
 * getTimeScheduleManager keeps a single shared instance and calls scheduleTasks on every call.
 * That call cancels the previous timer and processors and builds fresh ones. The status getters
 * pick one of the current processors by their string argument and pass the call through.
 */
package com.cymelia.docushare.subscription.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.subscription.SubscriptionBean;
import com.cymelia.docushare.subscription.SubscriptionUtils;

import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;

class TimeScheduleManager {

        private static TimeScheduleManager scheduleMgr = null;
        private SubscriptionUtils utils = null;
        private DSLogger logger = SubscriptionSvc.getLogger();
        private Timer timer = null;
        private ForwardedEventProcessor daily = null;
        private ForwardedEventProcessor weekly = null;
     

        /**
         * Returns a <code>TimeScheduleManager</code>.
         * @param utils a SubscriptionUtils.
         * @return a TimeScheduleManager.
         * @exception DSException if problems.
         * @exception RemoteException if problems.
         */
        public static TimeScheduleManager getTimeScheduleManager(SubscriptionUtils utils) throws DSException, RemoteException
        {
                // Only the first call's utils is kept; later calls reuse it but still reschedule.
                if (scheduleMgr == null) {
                        scheduleMgr = new TimeScheduleManager(utils);
                }
                scheduleMgr.scheduleTasks();
                return scheduleMgr;
        }

        private TimeScheduleManager(SubscriptionUtils utils) {
                this.utils = utils;
        }

        /**
         * Starts the event processors and schedules them to run when required by the config.
         */
        public void scheduleTasks() {
                //cancel any previous timer and processors, then re-create them
                shutdownTasks();
                // New Timer and tasks each time, because java.util.Timer rejects a cancelled timer
                // or an already scheduled TimerTask with IllegalStateException.
                timer = new Timer();
                daily = new ForwardedEventProcessor("daily",utils);
                weekly = new ForwardedEventProcessor("weekly",utils);
                SubscriptionBean b = utils.getConfig();

                long oneDay = 1000L*60*60*24; // 24 hours in ms.
                long twoMinutes = 1000L*60*2;

                // calculate time for right now + 2 minutes
                Calendar calNow = Calendar.getInstance();
                // The comparison point is two minutes ahead, so a slot due within the next two
                // minutes moves to the next day or week instead of firing almost at once.
                calNow.setTimeInMillis(System.currentTimeMillis() + twoMinutes);

                // create Calendar and set it for daily task.  first time should be hour/minute.
                Calendar calFirstTime = Calendar.getInstance();
                // Only hour and minute are replaced; seconds and milliseconds stay as of now.
                // Example: at 09:59 a daily time of 10:00 is before 10:01, so the first run is
                // 10:00 tomorrow.
                calFirstTime.setTimeInMillis(System.currentTimeMillis());
                calFirstTime.set(Calendar.MINUTE, new Integer(b.getDailyMinute()).intValue());
                calFirstTime.set(Calendar.HOUR_OF_DAY, new Integer(b.getDailyHour()).intValue());
                if (calFirstTime.before(calNow)) {
                        // Adding to DAY_OF_WEEK advances the date one day, rolling into the next
                        // month or year as needed.
                        calFirstTime.add(Calendar.DAY_OF_WEEK, 1);
                }
                if (logger.isTraceEnabled()) {
                        logger.trace("TimeScheduleManager: scheduling daily processing for (base 0) hour/min "+b.getDailyHour()+"/"+b.getDailyMinute()+", first time "+calFirstTime.getTime());
                }
                // A fixed period in milliseconds follows elapsed time, not the wall clock, across
                // daylight-saving changes; fixed-rate scheduling also runs late executions back to
                // back to catch up.
                timer.scheduleAtFixedRate(daily,calFirstTime.getTime(),oneDay);

                // create second Calendar and set it for weekly task.  first time should be day, hour/minute.
                int weeklyMin = new Integer(b.getWeeklyMinute());
                int weeklyHour = new Integer(b.getWeeklyHour());
                int weeklyDay = new Integer(b.getWeeklyDay());

                // When both jobs share hour and minute, weekly moves 5 minutes later, carrying
                // into hour and day: 23:57 on day 7 (Saturday) becomes 00:02 on day 1.
                if (b.getWeeklyMinute().equals(b.getDailyMinute()) &&
                    b.getWeeklyHour().equals(b.getDailyHour()))
                {
                        logger.info("TimeScheduleManager: Duplicate daily/weekly times.  Moving weekly 5 minutes later.");
                        // Example without carry: 10:50 becomes 10:55; at 10:55 the minute wraps
                        // and 11:00 results.
                        if (weeklyMin < 55) {
                                weeklyMin += 5;
                        } else {
                                weeklyMin = (weeklyMin + 5) % 60;
                                if (weeklyHour < 23) {
                                        weeklyHour++;
                                } else {
                                        weeklyHour = 0;
                                        if (weeklyDay < 7) {
                                                weeklyDay++;
                                        } else {
                                                weeklyDay = 1;
                                        }
                                }
                        }
                }

                // calFirstTime still holds the daily first-run date, so the weekly slot is placed
                // in that date's week.
                calFirstTime.set(Calendar.MINUTE, weeklyMin);
                calFirstTime.set(Calendar.HOUR_OF_DAY, weeklyHour);
                // Config days run from 1 (Sunday) to 7 (Saturday), as the admin page stores them,
                // the same numbering as Calendar.DAY_OF_WEEK, so the value passes through unchanged.
                calFirstTime.set(Calendar.DAY_OF_WEEK, weeklyDay);
                // Setting the weekday can move the date back before now, which this check catches.
                if (calFirstTime.before(calNow)) {
                        // Adding one WEEK_OF_MONTH moves the date seven days ahead.
                        calFirstTime.add(Calendar.WEEK_OF_MONTH, 1);
                }
                if (logger.isTraceEnabled()) {
                        logger.trace("TimeScheduleManager: scheduling weekly processing for weekday (Sunday 1)/hour/min "+weeklyDay+"/"+weeklyHour+"/"+weeklyMin+", first time "+calFirstTime.getTime());
                }
                timer.scheduleAtFixedRate(weekly,calFirstTime.getTime(),oneDay*7L);

        }

        /**
         * Cancels the processors.
         */
        public void shutdownTasks() {
                // Processors are shut down before the timer is cancelled; Timer.cancel discards
                // pending runs but lets a running task finish. The processor fields are kept, so
                // the getters still report on the old ones.
                if (daily != null) {
                        daily.shutdown();
                }
                if (weekly != null) {
                        weekly.shutdown();
                }
                if (timer != null) {
                        timer.cancel();
                        timer = null;
                }
        }

        public boolean isRunningDaily() { return daily.isRunningDaily(); }
        public boolean isRunningWeekly() { return weekly.isRunningWeekly(); }

        /**
         * Any argument other than exactly "daily" selects weekly, and null throws
         * NullPointerException; every getter below makes the same choice.
         */
        public Date lastRan(String dailyOrWeekly) {
                return dailyOrWeekly.equals("daily") ? daily.lastRan() : weekly.lastRan();
        }

        public int getBatchesReceived(String dailyOrWeekly) {
                return dailyOrWeekly.equals("daily") ? daily.getBatchesReceived() : weekly.getBatchesReceived();
        }

        public int getBatchesCommitted(String dailyOrWeekly) {
                return dailyOrWeekly.equals("daily") ? daily.getBatchesCommitted() : weekly.getBatchesCommitted();
        }

        public int getContentRulesInitiated(String dailyOrWeekly) {
                return dailyOrWeekly.equals("daily") ? daily.getContentRulesInitiated() : weekly.getContentRulesInitiated();
        }

        public int getContentRulesFinished(String dailyOrWeekly) {
                return dailyOrWeekly.equals("daily") ? daily.getContentRulesFinished() : weekly.getContentRulesFinished();
        }

        /**
         * Email batch counts come from the processor's email-subscription counters.
         */
        public int getEmailBatchesInitiated(String dailyOrWeekly) {
                return dailyOrWeekly.equals("daily") ? daily.getEmailSubsInitiated() : weekly.getEmailSubsInitiated();
        }

        public int getEmailBatchesFinished(String dailyOrWeekly) {
                return dailyOrWeekly.equals("daily") ? daily.getEmailSubsFinished() : weekly.getEmailSubsFinished();
        }
	
	public long getTotalProcessingTime(String dailyOrWeekly) {
                return dailyOrWeekly.equals("daily") ? daily.getTotalProcessingTime() : weekly.getTotalProcessingTime();
	}

	public long[] getMaxProcessingTimes(String dailyOrWeekly) {
                return dailyOrWeekly.equals("daily") ? daily.getMaxProcessingTimes() : weekly.getMaxProcessingTimes();
	}	

	public long[] getMinProcessingTimes(String dailyOrWeekly) {
                return dailyOrWeekly.equals("daily") ? daily.getMinProcessingTimes() : weekly.getMinProcessingTimes();
	}

}
