/*
 * Stand-in for BaseTimestamp of the JDBC base layer of the bundled SQL Server driver. That layer (it speaks the
 * database servers' wire protocols) is not shipped; this holds only the members the driver calls.
 * It shares the DB2 driver's stand-in of the same base class.
 */
package com.cymelia.docushare.jdbc.sqlserverbase;

import java.sql.Timestamp;
import java.util.Calendar;

/** A timestamp with nanoseconds, read in a given calendar. */
public class BaseTimestamp extends com.cymelia.docushare.jdbc.db2base.BaseTimestamp {

    public BaseTimestamp(Timestamp value, Calendar cal) {
        super(value, cal);
    }

    public BaseTimestamp(int year, int month, int day, int hour, int minute, int second, int nanos, Calendar cal) {
        super(year, month, day, hour, minute, second, nanos, cal);
    }
}
