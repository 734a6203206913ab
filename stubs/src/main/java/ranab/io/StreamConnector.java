/*
 * Stand-in for the stream connector of the Ranab embedded FTP server, which no package registry
 * serves; the FTP work is handed on to Apache FtpServer (see ranab.server.ftp.FtpServer).
 */
package ranab.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies an input stream to an output stream, then closes both. Subclasses hook in after the
 * copy (handleAfterRun, before the streams are closed) and at the very end (handleAfterRunFinalize).
 */
public class StreamConnector implements Runnable {

    private static final int BUFFER_SIZE = 4096;

    private final InputStream in;
    private final OutputStream out;
    private volatile long transferredSize = 0;
    private volatile IOException exception = null;
    private Thread thread = null;

    public StreamConnector(InputStream in, OutputStream out) {
        this.in = in;
        this.out = out;
    }

    /**
     * Starts copying in a thread of its own.
     */
    public synchronized void connect() {
        if (thread == null) {
            thread = new Thread(this, "StreamConnector");
            thread.start();
        }
    }

    /**
     * Copies the streams in the calling thread.
     */
    public void run() {
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                transferredSize += n;
            }
            out.flush();
        } catch (IOException e) {
            exception = e;
        }
        try {
            handleAfterRun();
        } finally {
            close(in);
            close(out);
            handleAfterRunFinalize();
        }
    }

    /**
     * Waits until a connect() copy has finished.
     */
    public void join() throws InterruptedException {
        Thread t;
        synchronized (this) {
            t = thread;
        }
        if (t != null) {
            t.join();
        }
    }

    public long getTransferredSize() {
        return transferredSize;
    }

    /**
     * The failure of the copy, or null.
     */
    public IOException getException() {
        return exception;
    }

    /** Called after the copy, before the streams are closed. */
    protected void handleAfterRun() {
    }

    /** Called last, after the streams are closed. */
    protected void handleAfterRunFinalize() {
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // already closed by the other side
            }
        }
    }
}
