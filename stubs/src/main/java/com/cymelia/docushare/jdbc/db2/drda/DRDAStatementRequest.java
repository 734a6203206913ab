/*
 * Stand-in for DRDAStatementRequest of the bundled DB2 driver's DRDA wire protocol. That layer (it speaks the database
 * servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbc.db2.drda;

public class DRDAStatementRequest extends DRDARequest {
}
