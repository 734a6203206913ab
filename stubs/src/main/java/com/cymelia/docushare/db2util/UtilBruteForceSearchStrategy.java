/*
 * Stand-in for UtilBruteForceSearchStrategy of the utility library of the bundled JDBC drivers (shared by the DB2, SQL Server and Oracle drivers). That layer (it speaks the database
 * servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.db2util;

public class UtilBruteForceSearchStrategy implements UtilSearchStrategy {
}
