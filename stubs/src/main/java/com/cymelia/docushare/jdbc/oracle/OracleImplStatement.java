/*
 * Stand-in for OracleImplStatement of the bundled Oracle driver's implementation layer. That layer (it speaks the database
 * servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbc.oracle;

public class OracleImplStatement {
}
