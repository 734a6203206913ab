/*
 * Stand-in for UtilStringFunctions of the utility library of the bundled JDBC drivers (shared by the DB2, SQL Server
 * and Oracle drivers). That library belongs to the drivers' wire-protocol layer, which is not
 * shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.db2util;

public final class UtilStringFunctions {

    private UtilStringFunctions() {
    }

    /** Doubles each single quote, so the text can stand inside a quoted SQL literal; null stays null. */
    public static String turnSingleQuotesIntoConsecutiveSingleQuotes(String s) {
        return s == null ? null : s.replace("'", "''");
    }
}
