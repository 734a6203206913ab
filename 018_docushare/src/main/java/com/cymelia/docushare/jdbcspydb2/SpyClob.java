/*
 * Wraps a driver Clob so that each call is written to a SpyLogger before it is passed on. Every
 * public method except toString follows the same pattern: it logs the call name and arguments,
 * calls enter, delegates to the wrapped clob, calls leave, and then logs "OK" with the result. If
 * the delegate throws anything, leave is still called, and the Throwable is rethrown as the
 * SQLException built by spyLogger.sqlException. Character and ASCII read streams can also be
 * wrapped so that reads through them are logged. Each instance gets a sequence number from a
 * static counter, which labels its log lines.
 */
package com.cymelia.docushare.jdbcspydb2;

import com.cymelia.docushare.jdbc.db2base.BaseClob;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

/**
 *   This is a wrapped SQL <code>Clob</code> interface
 *   for the database spy driver.
 *
 */


class SpyClob implements Clob {
    private static String footprint = "$Revision:   1.0.2.0  $";

    /**
     * The constructor casts its argument to BaseClob, so passing a Clob of any other class fails
     * with a ClassCastException when the wrapper is built.
     */
    private BaseClob realClob;
    private SpyLogger spyLogger;
    private int id;
    /**
     * A counter shared by all instances; each constructor pre-increments it, so the first SpyClob
     * gets id 1, the second gets id 2, and so on.
     */
    private static int Id = 0;


    SpyClob (Clob realClob, SpyLogger spyLogger) {
        this.realClob = (BaseClob)realClob;
        this.spyLogger = spyLogger;
        // The id is fixed here and later shows in toString, so the first wrapper logs as
        // "Clob[1]".
        this.id = ++Id;
    }


    public final long length() throws SQLException {
        // The leading newline starts a fresh block in the log for each call; "this" prints through
        // toString as, for example, "Clob[3].length()".
        spyLogger.println("\n" + this + ".length()");
        // enter must be matched by exactly one leave. Both the normal path and the catch block
        // call leave, so the logger's nesting stays balanced even when the driver fails.
        spyLogger.enter();
        long l = 0;
        try
        {
            l = realClob.length();
        }
        catch (Throwable e) {
            // leave runs before the throw. The catch takes any Throwable, including runtime
            // errors, and sqlException turns it into the SQLException this method declares.
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        // The result is logged only after leave, so it appears at the caller's nesting level.
        spyLogger.println("OK (" + l + ")");
        return l;
    }

    public final String getSubString(long pos, int length) throws SQLException 
    {
        spyLogger.println("\n" + this + ".getSubString(long pos, int length)");
        spyLogger.println("pos = " + pos);
        spyLogger.println("length = " + length);
        spyLogger.enter();
        String s = null;
        try
        {
            s = realClob.getSubString(pos, length);
        }
        catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        // The whole returned substring is written to the log. For example, getSubString(1, 5) on
        // "hello world" logs "OK (hello)".
        spyLogger.println("OK (" + s + ")");
        return s;
    }

    public final Reader getCharacterStream() throws SQLException 
    {
        spyLogger.println("\n" + this + ".getCharacterStream()");
        spyLogger.enter();
        Reader r = null;
        try
        {
            r = realClob.getCharacterStream();

            // The reader is wrapped only when the logger's logIS flag is set and the driver
            // returned a non-null reader. Otherwise the driver's reader is handed back as is.
            if (spyLogger.logIS && r != null) {
                r = new SpyReader(r, spyLogger);
            }
        }
        catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + r + ")");
        return r;
    }

    public final InputStream getAsciiStream() throws SQLException 
    {
        spyLogger.println("\n" + this + ".getAsciiStream()");
        spyLogger.enter();
        InputStream i = null;
        try
        {
            i = realClob.getAsciiStream();

            // The same rule as getCharacterStream applies: a SpyInputStream is added only when
            // logIS is set and the stream is non-null.
            if (spyLogger.logIS && i != null) {
                i = new SpyInputStream(i, spyLogger);
            }
        }
        catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + i + ")");
        return i;
    }

    public final long position(String searchstr, long start) throws SQLException 
    {
        spyLogger.println("\n" + this + ".position(String searchstr, long start)");
        spyLogger.println("searchstr = " + searchstr);
        spyLogger.println("start = " + start);
        spyLogger.enter();
        long l = 0;
        try
        {
            l = realClob.position(searchstr, start);
        }
        catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + l + ")");
        return l;
    }

    public final long position(Clob searchstr, long start) throws SQLException 
    {
        spyLogger.println("\n" + this + ".position(Clob searchstr, long start)");
        // The search Clob is logged through its own toString. If it is another SpyClob, this shows
        // as "Clob[n]".
        spyLogger.println("searchstr = " + searchstr);
        spyLogger.println("start = " + start);
        spyLogger.enter();
        long l = 0;
        try
        {
            l = realClob.position(searchstr, start);
        }
        catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + l + ")");
        return l;
    }

    public final int setString(long pos, String str) throws SQLException 
    {
        spyLogger.println("\n" + this + ".setString(long pos, String str)");
        spyLogger.println("pos = " + pos);
        spyLogger.println("str = " + str);
        spyLogger.enter();
        int l = 0;
        try
        {
            // The count of characters written, as returned by the driver, is logged and returned
            // unchanged.
            l = realClob.setString(pos, str);
        }
        catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + l + ")");
        return l;
    }

    public final int setString(long pos, String str, int offset, int len) throws SQLException 
    {
        spyLogger.println("\n" + this + ".setString(long pos, String str, int offset, int len)");
        spyLogger.println("pos = " + pos);
        spyLogger.println("str = " + str);
        spyLogger.println("offset = " + offset);
        spyLogger.println("len = " + len);
        spyLogger.enter();
        int l = 0;
        try
        {
            l = realClob.setString(pos, str, offset, len);
        }
        catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + l + ")");
        return l;
    }

    public final OutputStream setAsciiStream(long pos) throws SQLException 
    {
        spyLogger.println("\n" + this + ".setAsciiStream(long pos)");
        spyLogger.println("pos = " + pos);
        spyLogger.enter();
        OutputStream os = null;
        try
        {
            // The returned stream is not wrapped whatever logIS is, so writes through it are not
            // logged here.
            os = realClob.setAsciiStream(pos);
        }
        catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + os + ")");
        return os;
    }

    public final Writer setCharacterStream(long pos) throws SQLException 
    {
        spyLogger.println("\n" + this + ".setCharacterStream(long pos)");
        spyLogger.println("pos = " + pos);
        spyLogger.enter();
        Writer w = null;
        try
        {
            // As with setAsciiStream, the Writer is passed back as the driver gives it.
            w = realClob.setCharacterStream(pos);
        }
        catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + w + ")");
        return w;
    }

    public final void truncate(long len) throws SQLException 
    {
        spyLogger.println("\n" + this + ".truncate(long len)");
        spyLogger.println("len = " + len);
        spyLogger.enter();
        try
        {
            // truncate returns nothing, so only a plain "OK" is logged after leave.
            realClob.truncate(len);
        }
        catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    public final String toString()
    {
        // This label prefixes every log line this wrapper writes.
        return "Clob[" + id + "]";
    }



    /*
     * This method frees the Clob object and releases the resources that it holds.
     * 
     */
    public void free() throws SQLException {
        spyLogger.println("\n" + this + ".free()");
        spyLogger.enter();
        try
        {
            // The free call is delegated and logged like the others; the wrapper keeps its
            // reference to the delegate afterwards.
            realClob.free();
        }
        catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        spyLogger.println("OK");
        return;
    }



    /*
    * This method returns a Reader object that contains a partial Clob value, 
    * starting with the character specified by pos, which is length characters in 
    * length. 
    * Returns: Reader through which the partial Clob value can be read.
    * 
    */
     public Reader getCharacterStream(long pos, long length) throws SQLException {
            spyLogger.println("\n" + this + ".getCharacterStream(long pos, long length)");
            spyLogger.enter();
            Reader r = null;
            try
            {
                // This reader is returned as the driver gives it whatever logIS is, and the log
                // shows only "OK", not the reader.
                r = realClob.getCharacterStream(pos, length);
            }
            catch (Throwable e) {
                spyLogger.leave();
                throw spyLogger.sqlException(e);
            }
            spyLogger.leave();
            spyLogger.println("OK");
            return r;
            
    } 
    
}
