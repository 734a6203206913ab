package com.cymelia.docushare.impl.server;

import java.util.Date;

/**
 * Thread that periodically re-checks whether we have expired.
 *
 */
class ExpirationWatcher
    extends Thread
{

  Date start = null;
  Date end = null;
  BackendServerImpl parent = null;
  boolean keepGoing;
  Runtime myRuntime = Runtime.getRuntime();


  ExpirationWatcher (final Date start, final Date end,
					 final BackendServerImpl parent) {
	this.start = start;
	this.end = end;
	this.parent = parent;
	keepGoing = true;
  }

  public void setRange (final Date start, final Date end) {
	this.start = start;
	this.end = end;
	// Wake up early
	this.interrupt();
  }

  public void shutdown () {
	keepGoing = false;
	// Wake up early
	this.interrupt();
  }

  /**
   * Checks expiry once at start, then hourly; setRange and shutdown interrupt the sleep so the new
   * range or stop takes effect at once.
   */
  public void run () {
	while (keepGoing) {
	  try {
		parent.setExpired (parent.isExpired (new Date[] {start, end}));
	  }
	  catch (Exception e) {
		// If the check fails for any reason, the parent is marked expired.
		parent.setExpired (true);
	  }
	  // Interval between expiration checks, in milliseconds: once an hour.
	  long sleepTime = 60*60*1000;
	  // An interrupt only ends this sleep early; the loop then rechecks keepGoing and the current
	  // range.
	  try {Thread.currentThread().sleep(sleepTime);} catch (Exception ignore) {}
	}
  }

}
