/*
 * Each Blob method here logs its call as the instance label plus the method signature, then one
 * "name = value" line per argument, through a shared SpyLogger, and forwards the call to a
 * BaseBlob. The delegated call is bracketed by enter() and leave(), and leave() runs on both the
 * normal and the failing path. A failure of any kind is turned into an SQLException by
 * sqlException and rethrown; a success logs "OK" with the result. Only the no-argument
 * getBinaryStream can hand back a SpyInputStream; the other stream methods return the driver's
 * stream unwrapped.
 */
package com.cymelia.docushare.jdbcspydb2;

import com.cymelia.docushare.jdbc.db2base.BaseBlob;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

/**
* Wraps the underlying JDBC object to provide logging of the parameters and return values, thrown exceptions, and nested
* objects.
*/

class SpyBlob implements Blob {
    private static String footprint = "$Revision:   1.0.2.0  $";
    private BaseBlob realBlob;
    private SpyLogger spyLogger;
    /**
     * Label number used by toString; ids begin at 1 and rise by one for each SpyBlob built in the
     * class's lifetime, shared across all instances through nextId.
     */
    private int id;
    private static int nextId = 0;

    /** Wraps the real object and captures parameters provided to the constructor. */
    SpyBlob(Blob b, SpyLogger spyLogger) {
        // The cast means a Blob that is not a BaseBlob fails here with ClassCastException, before
        // any logging happens.
        realBlob = (BaseBlob)b;
        this.spyLogger = spyLogger;
        // Pre-increment, so the first wrapper gets id 1, not 0.
        id = ++nextId;
    }

    public final long length() throws SQLException {
        // The string concatenation calls toString, so the log line reads like "Blob[3].length()".
        spyLogger.println("\n" + this + ".length()");
        long _ret;
        // enter() is paired with exactly one leave() on each path, which is why the catch block
        // calls leave() before rethrowing.
        spyLogger.enter();
        try {
            _ret = realBlob.length();
        } catch (Throwable t) {
            spyLogger.leave();
            throw spyLogger.sqlException(t);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + _ret + ")");
        return _ret;
    }

    public final byte[] getBytes(long pos, int length) throws SQLException {
        spyLogger.println("\n" + this + ".getBytes(long pos, int length)");
        // For example getBytes(1, 4) on Blob[2] logs "Blob[2].getBytes(long pos, int length)",
        // then "pos = 1" and "length = 4", and after the call "OK (...)" with the bytes rendered
        // by bytesToString.
        spyLogger.println("pos = " + pos);
        spyLogger.println("length = " + length);
        byte[] _ret;
        spyLogger.enter();
        try {
            _ret = realBlob.getBytes(pos, length);
        } catch (Throwable t) {
            spyLogger.leave();
            throw spyLogger.sqlException(t);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + spyLogger.bytesToString(_ret) + ")");
        return _ret;
    }

    public final InputStream getBinaryStream() throws SQLException {
        spyLogger.println("\n" + this + ".getBinaryStream()");
        InputStream _ret;
        spyLogger.enter();
        try {
            _ret = realBlob.getBinaryStream();
            // The stream is wrapped only when stream logging is on and the driver returned a
            // stream; a null result is passed back as null.
            if (spyLogger.logIS && _ret != null) {
               _ret = new SpyInputStream(_ret, spyLogger);
            }
        } catch (Throwable t) {
            spyLogger.leave();
            throw spyLogger.sqlException(t);
        }
        spyLogger.leave();
        // When wrapping happened, this logs the SpyInputStream's toString rather than the driver's
        // stream.
        spyLogger.println("OK (" + _ret + ")");
        return _ret;
    }

    public final long position(byte[] pattern, long start) throws SQLException {
        spyLogger.println("\n" + this + ".position(byte[] pattern, long start)");
        spyLogger.println("pattern = " + spyLogger.bytesToString(pattern));
        spyLogger.println("start = " + start);
        long _ret;
        spyLogger.enter();
        try {
            _ret = realBlob.position(pattern, start);
        } catch (Throwable t) {
            spyLogger.leave();
            throw spyLogger.sqlException(t);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + _ret + ")");
        return _ret;
    }

    public final long position(Blob pattern, long start) throws SQLException {
        spyLogger.println("\n" + this + ".position(Blob pattern, long start)");
        // The pattern Blob is logged by its own toString and handed to the real blob as given; a
        // SpyBlob pattern is not unwrapped first.
        spyLogger.println("pattern = " + pattern);
        spyLogger.println("start = " + start);
        long _ret;
        spyLogger.enter();
        try {
            _ret = realBlob.position(pattern, start);
        } catch (Throwable t) {
            spyLogger.leave();
            throw spyLogger.sqlException(t);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + _ret + ")");
        return _ret;
    }

    public final int setBytes(long pos, byte[] bytes) throws SQLException {
        spyLogger.println("\n" + this + ".setBytes(long pos, byte[] bytes)");
        spyLogger.println("pos = " + pos);
        spyLogger.println("bytes = " + spyLogger.bytesToString(bytes));
        int _ret;
        spyLogger.enter();
        try {
            _ret = realBlob.setBytes(pos, bytes);
        } catch (Throwable t) {
            spyLogger.leave();
            throw spyLogger.sqlException(t);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + _ret + ")");
        return _ret;
    }

    public final int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException {
        spyLogger.println("\n" + this + ".setBytes(long pos, byte[] bytes, int offset, int len)");
        spyLogger.println("pos = " + pos);
        // The whole array is logged, not just the offset/len slice that is written.
        spyLogger.println("bytes = " + spyLogger.bytesToString(bytes));
        spyLogger.println("offset = " + offset);
        spyLogger.println("len = " + len);
        int _ret;
        spyLogger.enter();
        try {
            _ret = realBlob.setBytes(pos, bytes, offset, len);
        } catch (Throwable t) {
            spyLogger.leave();
            throw spyLogger.sqlException(t);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + _ret + ")");
        return _ret;
    }

    public final OutputStream setBinaryStream(long pos) throws SQLException {
        spyLogger.println("\n" + this + ".setBinaryStream(long pos)");
        spyLogger.println("pos = " + pos);
        OutputStream _ret;
        spyLogger.enter();
        try {
            // The returned OutputStream is not wrapped, so writes through it are not logged.
            _ret = realBlob.setBinaryStream(pos);
        } catch (Throwable t) {
            spyLogger.leave();
            throw spyLogger.sqlException(t);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + _ret + ")");
        return _ret;
    }

    public final void truncate(long len) throws SQLException {
        spyLogger.println("\n" + this + ".truncate(long len)");
        spyLogger.println("len = " + len);
        spyLogger.enter();
        try {
            realBlob.truncate(len);
        } catch (Throwable t) {
            spyLogger.leave();
            throw spyLogger.sqlException(t);
        }
        spyLogger.leave();
        spyLogger.println("OK");
        return;
    }

    /** Returns the name and id. */
    public final String toString() {
        return "Blob[" + id + "]";
    }

    public void free() throws SQLException {
        spyLogger.println("\n" + this + ".free()");
        spyLogger.enter();
        try {
            realBlob.free();
        } catch (Throwable t) {
            spyLogger.leave();
            throw spyLogger.sqlException(t);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    /**
     * Unlike the no-argument getBinaryStream, this never wraps the result in SpyInputStream, even
     * when stream logging is on.
     */
    public InputStream getBinaryStream(long pos, long length) throws SQLException {
        spyLogger.println("\n" + this + ".getBinaryStream(long pos, long length)");
        spyLogger.println("pos = " + pos);
        spyLogger.println("length = " + length);
        InputStream _ret = null;
        spyLogger.enter();
        try {
            _ret = realBlob.getBinaryStream(pos, length);
        } catch (Throwable t) {
            spyLogger.leave();
            throw spyLogger.sqlException(t);
        }
        spyLogger.leave();
        // Only "OK" is logged here, without the stream's value.
        spyLogger.println("OK");
        return _ret;
    }
}
