/*
 * Wraps TLS records in packet headers while writeHeader is on, taking the record type from the
 * first byte of each write. Some records are queued behind one shared 8-byte header; others first
 * emit the queue and then go straight out. Handshake records are queued until a change-cipher
 * record sets encrypted; after that they are sent directly. Alert, application-data and SSLv2
 * hello records are always sent directly. With writeHeader off, bytes pass straight to the wrapped
 * stream.
 */
package com.cymelia.docushare.jdbc.sqlserver.tds;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class TDSHeaderOutputStream extends FilterOutputStream
{
    private static String footprint = "$Revision:   1.0.2.1  $";
    private static final byte TLS_CHANGE_CHIPHER = 20;
    private static final byte TLS_ALERT = 21;
    private static final byte TLS_HANDSHAKE = 22;
    private static final byte TLS_APP_DATA = 23;
    private static final byte SSL_V2_HELLO = -128;
    boolean writeHeader;
    /**
     * Set to true by the first change-cipher record; nothing in this class resets it.
     */
    boolean encrypted;
    /**
     * A single reused array whose first two bytes equal TDS_MESSAGE_TYPE_PRELOGIN and
     * TDS_STATUS_FLAG_ENDOFMESSAGE. Bytes 2 and 3 are rewritten with the length on every write.
     */
    byte[] header;
    /**
     * Pending arrays, header first, which writeBuffers sends in order.
     */
    ArrayList buffers;
    /**
     * Header plus every payload byte queued since the header was added; only its low 16 bits reach
     * the header.
     */
    int totalLength;
    
    public TDSHeaderOutputStream(final OutputStream os) {
        super(os);
        this.writeHeader = false;
        this.encrypted = false;
        this.header = new byte[] { 18, 1, 0, 0, 0, 0, 0, 0 };
        this.buffers = null;
        this.totalLength = 0;
        this.buffers = new ArrayList();
    }
    
    /**
     * Nulls each slot as it is sent, then clears the list, so the next write starts a new header.
     * It does not flush.
     */
    public void writeBuffers() throws IOException {
        if (this.buffers.size() > 0) {
            for (int i = 0; i < this.buffers.size(); ++i) {
                final byte[] bytes = (byte[])this.buffers.get(i);
                this.buffers.set(i, null);
                this.out.write(bytes, 0, bytes.length);
            }
            this.buffers.clear();
        }
    }
    
    public void write(final byte[] b, final int off, final int len) throws IOException {
        if (this.writeHeader) {
            // The header is queued only when the list is empty and is then updated in place, so
            // the queued copy carries the latest length. For example, a 100-byte record followed
            // by a 50-byte one leaves 158, written as bytes 0x00 and 0x9E.
            if (this.buffers.size() == 0) {
                this.totalLength = len + 8;
                this.header[2] = (byte)((this.totalLength & 0xFF00) >> 8);
                this.header[3] = (byte)((this.totalLength & 0xFF) >> 0);
                this.buffers.add(this.header);
            }
            else {
                this.totalLength += len;
                this.header[2] = (byte)((this.totalLength & 0xFF00) >> 8);
                this.header[3] = (byte)((this.totalLength & 0xFF) >> 0);
            }
            // A change-cipher record (20) only sets encrypted, then falls through to the queueing
            // below the switch.
            switch (b[0]) {
                case 20: {
                    this.encrypted = true;
                    break;
                }
                // Before encryption, handshake records pile up behind the shared header; after it,
                // they are sent like application data.
                case 22: {
                    if (this.encrypted) {
                        if (this.buffers.size() > 0) {
                            this.writeBuffers();
                        }
                        this.out.write(b, off, len);
                        this.flush();
                    }
                    else {
                        final byte[] temp = new byte[len];
                        System.arraycopy(b, off, temp, 0, len);
                        this.buffers.add(temp);
                    }
                    return;
                }
                // The header queued above is flushed first, so a lone 40-byte application-data
                // record goes out as a header with length 48 followed by the 40 bytes.
                case -128:
                case 21:
                case 23: {
                    if (this.buffers.size() > 0) {
                        this.writeBuffers();
                    }
                    this.out.write(b, off, len);
                    this.flush();
                    return;
                }
            }
            // Any other first byte, including 20, is copied before queueing, so later changes to b
            // by the caller do not alter queued data.
            final byte[] temp = new byte[len];
            System.arraycopy(b, off, temp, 0, len);
            this.buffers.add(temp);
        }
        else {
            this.out.write(b, off, len);
        }
    }
    
    public void setWriteHeader(final boolean writeHeader) {
        this.writeHeader = writeHeader;
    }
}
