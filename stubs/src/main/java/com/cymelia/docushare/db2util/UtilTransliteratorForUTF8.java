/*
 * Stand-in for UtilTransliteratorForUTF8 of the utility library of the bundled JDBC drivers (shared by the DB2, SQL Server
 * and Oracle drivers). That library belongs to the drivers' wire-protocol layer, which is not
 * shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.db2util;

public class UtilTransliteratorForUTF8 extends UtilTransliteratorUsingVM {

    public UtilTransliteratorForUTF8() throws UtilException {
        super("UTF-8");
    }
}
