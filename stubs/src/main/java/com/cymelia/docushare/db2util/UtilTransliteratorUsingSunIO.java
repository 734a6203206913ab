/*
 * Stand-in for UtilTransliteratorUsingSunIO of the utility library of the bundled JDBC drivers (shared by the DB2, SQL Server
 * and Oracle drivers). That library belongs to the drivers' wire-protocol layer, which is not
 * shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.db2util;

/** The converter for encodings the VM's internal converters handle; the VM charsets do that work here. */
public class UtilTransliteratorUsingSunIO extends UtilTransliteratorUsingVM {

    public UtilTransliteratorUsingSunIO(String encoding) throws UtilException {
        super(encoding);
    }
}
