/*
 * Stand-in for TDSConnection of the bundled SQL Server driver's TDS wire protocol. That layer (it speaks the database
 * servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbc.sqlserver.tds;

public class TDSConnection {
}
