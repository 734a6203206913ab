/*
 * Stand-in for DB2ImplBlob of the bundled DB2 driver's implementation layer. That layer (it speaks the database
 * servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbc.db2;

public class DB2ImplBlob {
}
