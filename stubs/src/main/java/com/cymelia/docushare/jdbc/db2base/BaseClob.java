/*
 * Stand-in for BaseClob of the JDBC base layer of the bundled DB2 driver. That layer (it speaks the
 * database servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbc.db2base;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

/** A Clob over the driver's character store (BaseImplClob); positions count from 1. */
public class BaseClob implements Clob {

    public BaseConnection connection;
    protected BaseImplClob implClob;
    protected BaseExceptions exceptions;

    public BaseClob(BaseImplClob implClob, BaseConnection connection, BaseExceptions exceptions) {
        this.implClob = implClob;
        this.connection = connection;
        this.exceptions = exceptions;
    }

    private BaseImplClob impl() throws SQLException {
        if (implClob == null) {
            throw new SQLException("The Clob has been freed", "HY000");
        }
        return implClob;
    }

    public long length() throws SQLException {
        return impl().getLength();
    }

    public String getSubString(long pos, int length) throws SQLException {
        char[] buffer = new char[length];
        int n = impl().readData(buffer, 0, pos, length);
        return new String(buffer, 0, Math.max(n, 0));
    }

    public Reader getCharacterStream() throws SQLException {
        return new BaseClobReader(this, impl(), exceptions);
    }

    public Reader getCharacterStream(long pos, long length) throws SQLException {
        return new BaseClobReader(this, impl(), pos, length, exceptions);
    }

    /** The characters, one byte each (the low eight bits). */
    public InputStream getAsciiStream() throws SQLException {
        final Reader r = getCharacterStream();
        return new InputStream() {
            public int read() throws IOException {
                int c = r.read();
                return c < 0 ? -1 : c & 0xFF;
            }

            public void close() throws IOException {
                r.close();
            }
        };
    }

    public long position(String pattern, long start) throws SQLException {
        if (impl().supportsSearch()) {
            return implClob.find(pattern, start);
        }
        long len = length();
        if (start < 1 || start > len) {
            return -1;
        }
        int i = getSubString(start, (int) (len - start + 1)).indexOf(pattern);
        return i < 0 ? -1 : start + i;
    }

    public long position(Clob pattern, long start) throws SQLException {
        return position(pattern.getSubString(1, (int) pattern.length()), start);
    }

    public int setString(long pos, String str) throws SQLException {
        return setString(pos, str, 0, str.length());
    }

    public int setString(long pos, String str, int offset, int len) throws SQLException {
        return impl().writeData(pos, str.toCharArray(), offset, len);
    }

    public Writer setCharacterStream(long pos) throws SQLException {
        return new BaseClobWriter(this, impl(), pos, this, exceptions);
    }

    /** Each byte written is stored as one character. */
    public OutputStream setAsciiStream(long pos) throws SQLException {
        final Writer w = setCharacterStream(pos);
        return new OutputStream() {
            public void write(int b) throws IOException {
                w.write(b & 0xFF);
            }

            public void flush() throws IOException {
                w.flush();
            }

            public void close() throws IOException {
                w.close();
            }
        };
    }

    public void truncate(long len) throws SQLException {
        impl().truncate(len);
    }

    public void free() throws SQLException {
        if (implClob != null) {
            implClob.close();
            implClob = null;
        }
    }
}
