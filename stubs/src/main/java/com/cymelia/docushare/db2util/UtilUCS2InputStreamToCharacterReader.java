/*
 * Stand-in for UtilUCS2InputStreamToCharacterReader of the utility library of the bundled JDBC drivers (shared by the DB2, SQL Server
 * and Oracle drivers). That library belongs to the drivers' wire-protocol layer, which is not
 * shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.db2util;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/** The chars of a stream of UCS-2 bytes, high byte first. */
public class UtilUCS2InputStreamToCharacterReader extends Reader {

    private final InputStream in;

    public UtilUCS2InputStreamToCharacterReader(InputStream in) {
        this.in = in;
    }

    public int read(char[] cbuf, int off, int len) throws IOException {
        int n = 0;
        while (n < len) {
            int hi = in.read();
            if (hi == -1) {
                break;
            }
            int lo = in.read();
            if (lo == -1) {
                throw new IOException("UCS-2 stream ends inside a character");
            }
            cbuf[off + n++] = (char) ((hi << 8) | lo);
        }
        return n == 0 && len > 0 ? -1 : n;
    }

    public void close() throws IOException {
        in.close();
    }
}
