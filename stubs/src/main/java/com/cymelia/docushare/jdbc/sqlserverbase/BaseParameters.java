/*
 * Stand-in for BaseParameters of the JDBC base layer of the bundled SQL Server driver. That layer (it speaks the database
 * servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbc.sqlserverbase;

public class BaseParameters {
}
