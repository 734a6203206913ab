/*
 * Stand-in for UtilBufferedDataQueue of the utility library of the bundled JDBC drivers (shared by the DB2, SQL Server
 * and Oracle drivers). That library belongs to the drivers' wire-protocol layer, which is not
 * shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.db2util;

/** A first-in first-out queue of bytes read ahead from the wire. */
public class UtilBufferedDataQueue {

    private byte[] data;
    private int start;
    private int end;

    public UtilBufferedDataQueue(int initialSize) {
        data = new byte[Math.max(initialSize, 64)];
    }

    /** A queue holding the first count bytes of buffer. */
    public UtilBufferedDataQueue(UtilPagedTempBuffer buffer, int count) throws UtilException {
        this(count);
        byte[] b = new byte[count];
        int n = count > 0 ? buffer.read(0L, b, 0, count) : 0;
        write(b, 0, Math.max(n, 0));
    }

    public int numBufferedBytes() {
        return end - start;
    }

    public void write(byte[] b, int off, int len) {
        if (end + len > data.length) {
            byte[] d = new byte[Math.max(2 * data.length, end - start + len)];
            System.arraycopy(data, start, d, 0, end - start);
            end -= start;
            start = 0;
            data = d;
        }
        System.arraycopy(b, off, data, end, len);
        end += len;
    }

    /** Takes up to len bytes; returns the number taken. */
    public int read(byte[] b, int off, int len) {
        int n = Math.min(len, end - start);
        System.arraycopy(data, start, b, off, n);
        start += n;
        if (start == end) {
            start = end = 0;
        }
        return n;
    }

    public void empty() {
        start = end = 0;
    }

    public void close() {
        empty();
        data = new byte[0];
    }
}
