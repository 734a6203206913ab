/*
 * Stand-in for the image codec classes of the Java Advanced Imaging codec package, which no
 * package registry serves; decoding and encoding are handed on to javax.imageio.
 */
package com.sun.media.jai.codec;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/** An output stream over a file that can be moved back and forth. */
public class SeekableOutputStream extends OutputStream {

    private final RandomAccessFile file;

    /**
     * No seek or getFilePointer here, unlike JAI's SeekableOutputStream.
     */
    public SeekableOutputStream(RandomAccessFile file) {
        this.file = file;
    }

    @Override
    public void write(int b) throws IOException {
        file.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        file.write(b, off, len);
    }

    @Override
    public void close() throws IOException {
        file.close();
    }
}
