/*
 * Stand-in for UtilStringStream of the utility library of the bundled JDBC drivers (shared by the DB2, SQL Server
 * and Oracle drivers). That library belongs to the drivers' wire-protocol layer, which is not
 * shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.db2util;

import java.io.ByteArrayOutputStream;

/** Collects text as the bytes of the transliterator each piece is written with. */
public class UtilStringStream extends ByteArrayOutputStream {

    public void write(String text, UtilTransliterator transliterator) throws UtilException {
        byte[] b = transliterator.encode(text);
        write(b, 0, b.length);
    }
}
