/*
 * Schedules a DirectoryServerLDAPImpl task on this timer to run at a fixed local time every
 * dayInterval days. It stops the task by detaching it from DirectoryConfigLDAP's change listeners
 * and cancelling the timer.
 */
package com.cymelia.docushare.directory.impl;


import com.cymelia.docushare.impl.util.DSLogger;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class AutoDirectorySynchronization extends Timer{
	
	int dayInterval;
	int hour;
	int minute;
	private static DSLogger _dscLog = DSLogger.getInstance("com.cymelia.docushare.directory");
	private DirectoryServerLDAPImpl mydslp = null;

	public AutoDirectorySynchronization(int idayInterval, int ihour, int iminute) {
		super();
		dayInterval = idayInterval;
		// Out-of-range values fall back to defaults: a day interval outside 1..100 becomes 1, and
		// an hour outside 0..23 or a minute outside 0..59 becomes 0.
		if (dayInterval <= 0 || dayInterval > 100) dayInterval = 1;
		hour = ihour;
		if (hour < 0 || hour >= 24) hour = 0;
		minute = iminute;
		if (minute < 0 || minute >= 60) minute = 0;
	}

	public void startService() {
		try {
			TimerTask tt = new DirectoryServerLDAPImpl();   // define the task to be scheduled here
			mydslp = (DirectoryServerLDAPImpl) tt;			
			Calendar calendar = Calendar.getInstance();
			Calendar current  = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, hour);
			calendar.set(Calendar.MINUTE, minute);
			calendar.set(Calendar.SECOND, 0);
			// A time that has already passed today moves the first run to tomorrow; at 14:00 with
			// hour 2, the first run is 02:00 the next day.
			if (calendar.before(current)) {
				calendar.set(Calendar.DATE, calendar.get(Calendar.DATE)+1);
			}
			Date time = calendar.getTime();
			// The 24L keeps the period in long arithmetic, since 100 days is 8,640,000,000 ms,
			// which is beyond int range.
			scheduleAtFixedRate(tt, time, dayInterval * 24L * 3600 * 1000 ); 
		} catch (Exception e) {
			_dscLog.error("met error during start auto dir sync service");
		}
	}

	
	public void stopService() {
		// unregister
		if (mydslp != null) {
			DirectoryConfigLDAP.removeConfigChangeListener(mydslp);
			mydslp = null;
		}
		// cancel
		this.cancel();
	}

}
