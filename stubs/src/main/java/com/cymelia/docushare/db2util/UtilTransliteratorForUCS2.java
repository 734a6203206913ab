/*
 * Stand-in for UtilTransliteratorForUCS2 of the utility library of the bundled JDBC drivers (shared by the DB2, SQL Server
 * and Oracle drivers). That library belongs to the drivers' wire-protocol layer, which is not
 * shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.db2util;

/** UCS-2 (two bytes a char, high byte first). */
public class UtilTransliteratorForUCS2 extends UtilTransliteratorUsingVM {

    public UtilTransliteratorForUCS2() throws UtilException {
        super("UTF-16BE");
    }
}
