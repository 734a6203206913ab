/*
 * Stand-in for SpyInputStream of the DB2 driver's spy layer (JDBC call logging), which is not shipped with
 * the drivers' wire-protocol layer; this holds only the members the spy wrappers call.
 */
package com.cymelia.docushare.jdbcspydb2;

import java.io.IOException;
import java.io.InputStream;

/** An input stream whose reads are logged. */
public class SpyInputStream extends InputStream {

    private final InputStream in;
    private final SpyLogger spyLogger;

    public SpyInputStream(InputStream in, SpyLogger spyLogger) {
        this.in = in;
        this.spyLogger = spyLogger;
    }

    public int read() throws IOException {
        int b = in.read();
        if (spyLogger.logSingleRead) {
            spyLogger.println(this + ".read() = " + b);
        }
        return b;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        int n = in.read(b, off, len);
        spyLogger.println(this + ".read(byte[], " + off + ", " + len + ") = " + n);
        return n;
    }

    public void close() throws IOException {
        spyLogger.println(this + ".close()");
        in.close();
    }
}
