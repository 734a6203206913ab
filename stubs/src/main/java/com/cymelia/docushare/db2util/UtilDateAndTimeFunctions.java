/*
 * Stand-in for UtilDateAndTimeFunctions of the utility library of the bundled JDBC drivers (shared by the DB2, SQL Server
 * and Oracle drivers). That library belongs to the drivers' wire-protocol layer, which is not
 * shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.db2util;

public final class UtilDateAndTimeFunctions {

    /** Days in the year before the first day of each month (1-based; index 0 unused), non-leap year. */
    public static final int[] JulianDays = { 0, 0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334 };

    private UtilDateAndTimeFunctions() {
    }

    public static boolean isLeapYear(int year) {
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }

    /** The number of leap years among the first given number of years from 1753 (the DATETIME base year). */
    public static int leapCount(int years) {
        int count = 0;
        for (int y = 1753; y < 1753 + years; y++) {
            if (isLeapYear(y)) {
                count++;
            }
        }
        return count;
    }
}
