/*
 * Removes the 8-byte packet header from incoming data while stripHeader is on, so read(byte[],
 * int, int) returns only payload bytes. bytesInPacket tracks the payload left in the current
 * packet. When it reaches 0, the next read consumes a fresh header before reading data.
 */
package com.cymelia.docushare.jdbc.sqlserver.tds;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class TDSHeaderInputStream extends FilterInputStream
{
    private static String footprint = "$Revision:   1.0.2.1  $";
    boolean stripHeader;
    int bytesInPacket;
    
    public TDSHeaderInputStream(final InputStream inputStream) {
        super(inputStream);
        this.stripHeader = false;
        this.bytesInPacket = 0;
    }
    
    public int read(final byte[] b, final int off, final int len) throws IOException {
        int bytesRead = 0;
        if (this.stripHeader && this.bytesInPacket == 0) {
            this.in.read();
            this.in.read();
            // Bytes 2 and 3 hold the packet length, high byte first, including the header. For
            // example, 0x02 0x00 is 512, which leaves 504 payload bytes.
            this.bytesInPacket = this.in.read() << 8;
            this.bytesInPacket += this.in.read() << 0;
            this.bytesInPacket -= 8;
            this.in.read();
            this.in.read();
            this.in.read();
            this.in.read();
        }
        bytesRead = this.in.read(b, off, (this.stripHeader && this.bytesInPacket > 0) ? Math.min(len, this.bytesInPacket) : len);
        // The count is clamped at 0; a read stops at the end of the current packet, so the next
        // header is consumed as a header.
        if (this.stripHeader && this.bytesInPacket > 0) {
            this.bytesInPacket -= bytesRead;
            if (this.bytesInPacket < 0) {
                this.bytesInPacket = 0;
            }
        }
        return bytesRead;
    }
    
    /**
     * When switched on while bytesInPacket is 0, the next read treats the following 8 bytes as a
     * header.
     */
    public void setStripHeader(final boolean stripHeader) {
        this.stripHeader = stripHeader;
    }
}
