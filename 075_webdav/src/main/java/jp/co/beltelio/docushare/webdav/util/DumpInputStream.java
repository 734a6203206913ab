package jp.co.beltelio.docushare.webdav.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

/**
 * An input stream that copies every byte read to a print stream (the protocol trace of the
 * requests, see AbstractWebdavMethod.createInputStream).
 */
public class DumpInputStream extends FilterInputStream {

    private final PrintStream dump;

    public DumpInputStream(InputStream in, PrintStream dump) {
        super(in);
        this.dump = dump;
    }

    public int read() throws IOException {
        int b = super.read();
        // End of stream (-1) is not written to the trace.
        if (b >= 0) {
            dump.write(b);
            // Flushed on every read, so the trace is complete even if the request stops midway.
            dump.flush();
        }
        return b;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        int n = super.read(b, off, len);
        // n may be 0 or -1; only the bytes actually read are copied. read(byte[]) comes through
        // here too.
        if (n > 0) {
            dump.write(b, off, n);
            dump.flush();
        }
        return n;
    }
}
