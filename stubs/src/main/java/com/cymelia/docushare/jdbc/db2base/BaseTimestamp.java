/*
 * Stand-in for BaseTimestamp of the JDBC base layer of the bundled DB2 driver. That layer (it speaks the
 * database servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbc.db2base;

import java.sql.Timestamp;
import java.util.Calendar;

/** A timestamp with nanoseconds, read in a given calendar (the default time zone when none is given). */
public class BaseTimestamp {

    private final Calendar calendar;
    private final int nanos;

    public BaseTimestamp(Timestamp value, Calendar cal) {
        calendar = cal == null ? Calendar.getInstance() : (Calendar) cal.clone();
        calendar.setTimeInMillis(value.getTime());
        nanos = value.getNanos();
    }

    public BaseTimestamp(int year, int month, int day, int hour, int minute, int second, int nanos, Calendar cal) {
        calendar = cal == null ? Calendar.getInstance() : (Calendar) cal.clone();
        calendar.clear();
        calendar.set(year, month, day, hour, minute, second);
        calendar.set(Calendar.MILLISECOND, nanos / 1000000);
        this.nanos = nanos;
    }

    public Timestamp getTimestamp() {
        Timestamp t = new Timestamp(calendar.getTimeInMillis());
        t.setNanos(nanos);
        return t;
    }

    public long getMillis() {
        return calendar.getTimeInMillis();
    }

    public int getYear() {
        return calendar.get(Calendar.YEAR);
    }

    /** The month, 0 for January. */
    public int getMonth() {
        return calendar.get(Calendar.MONTH);
    }

    public int getDate() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public int getHours() {
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public int getMinutes() {
        return calendar.get(Calendar.MINUTE);
    }

    public int getSeconds() {
        return calendar.get(Calendar.SECOND);
    }

    public int getNanos() {
        return nanos;
    }

    public String toString() {
        return getTimestamp().toString();
    }
}
