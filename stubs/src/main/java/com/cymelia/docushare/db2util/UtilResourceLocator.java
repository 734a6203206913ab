/*
 * Stand-in for UtilResourceLocator of the utility library of the bundled JDBC drivers (shared by the DB2, SQL Server
 * and Oracle drivers). That library belongs to the drivers' wire-protocol layer, which is not
 * shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.db2util;

/** Marks this package as the place of the utility library's resource files (class resources are found next to it). */
public class UtilResourceLocator {
}
