/*
 * Stand-in for the image codec classes of the Java Advanced Imaging codec package, which no
 * package registry serves; decoding and encoding are handed on to javax.imageio.
 */
package com.sun.media.jai.codec;

import java.io.IOException;
import java.io.InputStream;

/** An input stream that can be moved back and forth. */
public abstract class SeekableStream extends InputStream {

    /** The position of the next byte read. */
    public abstract long getFilePointer() throws IOException;

    /** Moves to the position; the next read starts there. */
    public abstract void seek(long pos) throws IOException;

    /** The length of the stream, or -1 when it is not known yet. */
    public long length() throws IOException {
        return -1L;
    }
}
