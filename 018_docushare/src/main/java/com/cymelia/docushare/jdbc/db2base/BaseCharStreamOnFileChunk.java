/*
 * Reads two-byte characters from a byte region of a RandomAccessFile, starting at a given offset
 * and ending after a given number of bytes. The first single-character read seeks to the region
 * start, and the bulk read is built from repeated single reads. Mark and reset are not supported.
 */
package com.cymelia.docushare.jdbc.db2base;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Reader;

/** 
 *
 * This class provides a reader over a chunk of a file, reading two-byte
 * characters starting at a given offset
 */
 
class BaseCharStreamOnFileChunk  extends Reader implements BaseLongData {
    
    private static String footprint="$Revision:   3.1.9.0  $";
    
    RandomAccessFile file;
    long length;
    /**
     * Counts bytes consumed, not characters, so length is also a byte count.
     */
    long position;
    long offset;

    protected BaseCharStreamOnFileChunk (RandomAccessFile file, long offset, long length) {
        this.file = file;
        this.offset = offset;
        this.length = length;
        this.position = 0;
    }


    public int available() throws IOException {

        // Gives remaining bytes, e.g. length 10 after one character read gives 8.
        return (int) (length - position);

    }

    /**
     *
     * Does nothing
     */

    public void close() throws IOException {

    }


    public synchronized void mark(int readAheadLimit) {
    }

    public boolean markSupported() {
        return false;
    }


    /**
     *  Read next charachter from underlying stream
     */

    public int read() throws IOException {

        // Seeks only before the first character; later reads continue from the file's current
        // pointer.
        if (position == 0) {
            file.seek(offset);
        }

        int ich  = -1;

        if (position == length) {
            ich = -1;
        }
        else {
            ich = file.readChar();
            position += 2;
        }

        return ich;

    }


    /**
     *  Read character into array
     */

    public  int read(char[] cbuf, int off, int len) throws IOException {

        int ich=0;
        int read=0;

        for (int i=0; i < len && ich > -1; i++) {
            ich = read();
            if (ich != -1) {
                cbuf[off + i] = (char) ich;
                read++;
            }
        }

        // Any call that stores nothing returns -1, including one with len 0.
        return read == 0 ? -1 : read;

    }

    /**
     *
     * Does nothing
     */

    public synchronized void reset() throws IOException {

    }
}
