/*
 * Builds one cache verdict for a composite response from the REST calls and nested statuses fed to
 * it. Each update can only tighten the result: the expiration date moves earlier and the max age
 * moves lower. Once cacheable turns false, every later call returns at once. GET calls contribute,
 * in order of preference, a Cache-Control max-age, an explicit max age or the representation's
 * expiration date; other methods except OPTIONS force a max age of -1.
 */
package com.cymelia.docushare.pipeline.restlet;

import com.google.inject.Inject;

import java.util.Calendar;
import java.util.Date;

import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.representation.Representation;

public class BaseCacheStatus
implements CacheStatus {
  @Inject
  private CacheControlHeaderParser cacheControlHeaderParser;
  /**
   * Earliest expiration seen so far; it starts a year ahead so that any earlier date replaces it.
   */
  private final Calendar expirationCalendar;
  /**
   * Smallest max age reported so far, or null until the first report.
   */
  private Integer maxAge = null;
  private boolean cacheable = true;

  public BaseCacheStatus() {
    expirationCalendar = Calendar.getInstance();
    // expire one year from now unless a shorter lifetime is reported
    expirationCalendar.add(1, 1);
  }

  @Override
  public boolean isCacheable() {
    return cacheable;
  }

  @Override
  public Date getExpirationDate() {
    return expirationCalendar.getTime();
  }

  @Override
  public int getMaxAge() {
    // A non-cacheable status reports -1, and 0 covers both an explicit max age of 0 and no
    // reported max age.
    if (!isCacheable()) {
      return -1;
    }
    if (maxAge == null) {
      return 0;
    }
    return maxAge;
  }

  @Override
  public void addRestCall(Method method, Stuple stuple) {
    if (!cacheable) {
      return;
    }
    if (method.equals(Method.GET)) {
      String cacheControlHeader = stuple.cacheControl;
      // A stored header wins, then a stored max age (where -1 means absent), then the
      // representation's expiration date.
      if (cacheControlHeader != null)
        updateMaxAge(cacheControlHeaderParser.parseCacheControlMaxAge(cacheControlHeader));
      else if (stuple.maxAge != -1)
        updateMaxAge(stuple.maxAge);
      else {
        addRestCall(stuple.representation);
      }
    } else if (!method.equals(Method.OPTIONS))
      updateMaxAge(-1);
  }

  @Override
  public void addRestCall(Method method, Response response, Representation representation) {
    if (!cacheable) {
      return;
    }
    if (method.equals(Method.GET)) {
      String cacheControlHeader = cacheControlHeaderParser.getCacheControl(response);
      if (cacheControlHeader != null)
        updateMaxAge(cacheControlHeaderParser.parseCacheControlMaxAge(cacheControlHeader));
      else
        addRestCall(representation);
    }
    else if (!method.equals(Method.OPTIONS))
      updateMaxAge(-1);
  }

  @Override
  public void addStatus(CacheStatus cacheStatus) {
    if (!cacheable) {
      return;
    }
    if (cacheStatus == null) {
      return;
    }
    if (!cacheStatus.isCacheable()) {
      cacheable = false;
      // An uncacheable child makes this status uncacheable and expires it now.
      expirationCalendar.setTimeInMillis(System.currentTimeMillis());
    } else {
      Date date = cacheStatus.getExpirationDate();
      if (date.getTime() < expirationCalendar.getTimeInMillis())
        expirationCalendar.setTime(date);
    }
  }

  private void addRestCall(Representation representation) {
    if (!cacheable) {
      return;
    }
    if (representation == null) {
      return;
    }
    Date date = representation.getExpirationDate();
    // A representation without an expiration date is handled like an uncacheable child.
    if (date == null) {
      cacheable = false;
      expirationCalendar.setTimeInMillis(System.currentTimeMillis());
    }
    else if (date.getTime() < expirationCalendar.getTimeInMillis())
      expirationCalendar.setTime(date);
  }

  @Override
  public void updateExpirationDate(Date newExpirationDate) {
    if (!cacheable) {
      return;
    }

    if (newExpirationDate.getTime() < expirationCalendar.getTimeInMillis())
      expirationCalendar.setTime(newExpirationDate);
  }

  @Override
  public void updateMaxAge(int max_age) {
    if (!cacheable) {
      return;
    }

    if (maxAge == null) {
      maxAge = Integer.valueOf(max_age);
    } else {
      // Keeps the smallest value: 300 then 60 leaves 60, and 60 then 300 also leaves 60.
      if (max_age < maxAge.intValue())
        maxAge = Integer.valueOf(max_age);
    }
    int expirationTime = (int)(expirationCalendar.getTimeInMillis() / 1000L);
    int currentTime = (int)(System.currentTimeMillis() / 1000L);
    // Turns the relative max age into absolute seconds. For example, 60 moves expiration to 60
    // seconds from now if that is earlier, while -1 puts it one second in the past.
    int newExpirationTime = currentTime + max_age;
    if (newExpirationTime < expirationTime)
      expirationCalendar.setTimeInMillis(newExpirationTime * 1000L);
  }
}
