/*
 * Stand-in for UtilCharacterReaderToUCS2InputStream of the utility library of the bundled JDBC drivers (shared by the DB2, SQL Server
 * and Oracle drivers). That library belongs to the drivers' wire-protocol layer, which is not
 * shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.db2util;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/** The chars of a reader as UCS-2 bytes, high byte first. */
public class UtilCharacterReaderToUCS2InputStream extends InputStream {

    private final Reader reader;
    private int low = -1;

    public UtilCharacterReaderToUCS2InputStream(Reader reader) {
        this.reader = reader;
    }

    public int read() throws IOException {
        if (low >= 0) {
            int b = low;
            low = -1;
            return b;
        }
        int c = reader.read();
        if (c == -1) {
            return -1;
        }
        low = c & 0xFF;
        return (c >> 8) & 0xFF;
    }

    public void close() throws IOException {
        reader.close();
    }
}
