/*
 * Stand-in for the image codec classes of the Java Advanced Imaging codec package, which no
 * package registry serves; decoding and encoding are handed on to javax.imageio.
 */
package com.sun.media.jai.codec;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * A seekable stream over a stream that can only be read forward: what is read from it is kept in
 * a temporary file, so that the stream can be moved back over it.
 */
public class FileCacheSeekableStream extends SeekableStream {

    private final InputStream source;
    private final File cacheFile;
    private final RandomAccessFile cache;
    private long pointer = 0;
    private long cached = 0;
    private boolean sourceDone = false;

    public FileCacheSeekableStream(InputStream source) throws IOException {
        this.source = source;
        this.cacheFile = File.createTempFile("jai-codec", ".cache");
        this.cacheFile.deleteOnExit();
        this.cache = new RandomAccessFile(cacheFile, "rw");
    }

    /** Reads from the source into the cache until it holds the position, or the source ends. */
    private void cacheUpTo(long pos) throws IOException {
        byte[] buffer = new byte[8192];
        while (!sourceDone && cached < pos) {
            int n = source.read(buffer);
            if (n < 0) {
                sourceDone = true;
                break;
            }
            cache.seek(cached);
            cache.write(buffer, 0, n);
            cached += n;
        }
    }

    @Override
    public int read() throws IOException {
        cacheUpTo(pointer + 1);
        if (pointer >= cached) {
            return -1;
        }
        cache.seek(pointer++);
        return cache.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        cacheUpTo(pointer + len);
        if (pointer >= cached) {
            return -1;
        }
        cache.seek(pointer);
        int n = cache.read(b, off, (int) Math.min(len, cached - pointer));
        pointer += n;
        return n;
    }

    @Override
    public long getFilePointer() {
        return pointer;
    }

    @Override
    public void seek(long pos) throws IOException {
        // A negative position is taken here without a check, unlike JAI, which throws IOException
        // for it.
        pointer = pos;
    }

    @Override
    public long length() throws IOException {
        return sourceDone ? cached : -1L;
    }

    @Override
    public void close() throws IOException {
        cache.close();
        cacheFile.delete();
    }
}
