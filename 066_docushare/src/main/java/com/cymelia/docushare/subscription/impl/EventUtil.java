/*
 * Holds garbage-collection timing for the subscription service in static fields shared by every
 * instance. isGCYet compares the time elapsed since the last recorded run with the gap, setGCTime
 * records a run, and setInterval changes both settings for all instances.
 */
package com.cymelia.docushare.subscription.impl;

import com.cymelia.docushare.DSSession;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class EventUtil {
  public static final String classname = "EventUtil";
  private DSSession session           = null;
  private static Logger _dscLog       = SubscriptionSVC._dscLog;
  private static final String _pfix   = "EventUtil.ds4-";
  private SubscriptionUtil ut         = null;

  // timing
  private static Map _holdQ        = Collections.synchronizedMap(new HashMap());
  private static long _lastGC      = System.currentTimeMillis();
  private static int _interval     = 5*60;
  private static long _qGap        = 10*60*1000; // 10 minutes

  public EventUtil() {
    this(null);
  }
  public EventUtil(DSSession s) {
    if (ut == null) {
      ut = new SubscriptionUtil();
    }
    if (s != null) {
      ut.setSession(s);
      session = s;
    }
    // Rounds the shared timestamp down to a multiple of _interval: 1000 with an interval of 300
    // becomes 900. This runs on every construction.
    _lastGC = _lastGC-(_lastGC % _interval);
  }

  public boolean isGCYet() {
    return ((System.currentTimeMillis() - _lastGC) > _qGap);
  }
  public void setGCTime() {
    _lastGC = System.currentTimeMillis();
  }
  public void setInterval(int t, int gct){
    _interval = t;
    // gct is in minutes and the last multiplication is done in long, so gct=15 gives 900000
    // milliseconds.
    _qGap = (gct*60*1000L);
    if (_dscLog.isDebugEnabled()) {
      _dscLog.debug("**setInterval(): gc_time="+gct+" min.");
    }
  }
  long getlastGCTime() {
    if (_dscLog.isDebugEnabled()) {
      _dscLog.debug("**getlastGCTime(): last GC on "+
        (new Date(_lastGC)).toString());
    }
    return _lastGC;
  }
  public static void main(String[] args) {
  }
}
