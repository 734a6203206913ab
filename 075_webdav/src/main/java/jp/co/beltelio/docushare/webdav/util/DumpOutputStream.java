package jp.co.beltelio.docushare.webdav.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * An output stream that copies every byte written to a print stream (the protocol trace of the
 * responses, see AbstractWebdavMethod.createOutputStream).
 */
public class DumpOutputStream extends FilterOutputStream {

    private final PrintStream dump;

    public DumpOutputStream(OutputStream out, PrintStream dump) {
        super(out);
        this.dump = dump;
    }

    public void write(int b) throws IOException {
        // Written to the real stream first, so a failed write is not traced. This override skips
        // FilterOutputStream's byte-by-byte block write.
        out.write(b);
        dump.write(b);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        dump.write(b, off, len);
    }

    public void flush() throws IOException {
        out.flush();
        // close() flushes through here and closes only out; the dump stream stays open.
        dump.flush();
    }
}
