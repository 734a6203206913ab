/*
 * Wraps a Reader so that calls on it are logged to a SpyLogger under the instance tag Reader[n]
 * before being forwarded. Each forwarding method logs the call and its arguments, calls enter,
 * invokes the wrapped Reader, then calls leave and logs OK with any result. On failure the catch
 * blocks call leave first, log the exception between asterisks, and rethrow it with its stack
 * trace reset. Single-character reads are logged only when logSingleRead is set.
 */
package com.cymelia.docushare.jdbcspydb2;

import java.io.IOException;
import java.io.Reader;

/**
 * Reader wrapper for debugging.
 *
 */
class SpyReader
    extends Reader {

    /**
     * Revision marker of this file.
     */
    private static String footprint = "$Revision:   1.0.2.0  $";

    /**
     * The wrapped Reader to which all real calls are passed.
     */
    private Reader realReader;

    /**
     * Used to log output back to the JDBCSpy client.
     */
    private SpyLogger spyLogger;

    /**
     * This is used for debugging purposes to quickly tell which
     * Reader is doing what.
     */
    private int id;

    /**
     * A counter used for generating the identifiers to go in field
     * <code>id</code>.
     */
    private static int Id = 0;

    /**
     * Constructor for SpyReader.
     * @param realReader Reader to use as a delegate.
     * @param spyLogger SpyLogger for logging.
     */
    SpyReader(Reader realReader, SpyLogger spyLogger) {
	this.realReader = realReader;
	this.spyLogger = spyLogger;
	// The counter is static, so numbering starts at 1 and is shared by all SpyReader instances;
	// the third one created prints as Reader[3].
	id = ++Id;
    }

    public final void close() throws IOException {

	spyLogger.println("\n" + this + ".close()");
	spyLogger.enter();

	try {
	    realReader.close();
	} catch (IOException e) {
	    spyLogger.leave();
	    spyLogger.println("***" + e.toString() + "***");	    
	    // fillInStackTrace replaces the recorded trace with one taken at this point, so the
	    // rethrown exception's trace starts in this wrapper and not where it was raised inside the
	    // wrapped Reader.
	    e.fillInStackTrace();
	    throw e;
	} catch (RuntimeException e) {
	    spyLogger.leave();
	    spyLogger.println("***" + e.toString() + "***");	    
	    e.fillInStackTrace();
	    throw e;
	} catch (Error e) {
	    spyLogger.leave();
	    spyLogger.println("***" + e.toString() + "***");	    
	    e.fillInStackTrace();
	    throw e;
	} catch (Throwable e) {
	    spyLogger.leave();
	    spyLogger.sqlException(e);
	    throw new Error();
	}
	
	// leave runs here only on success, since every catch above has already called it, so there is
	// one leave for each enter.
	spyLogger.leave();
	spyLogger.println("OK");
    }

    public final boolean ready() throws IOException {

	spyLogger.println("\n" + this + ".ready()");
	spyLogger.enter();
	
	boolean result;

	try {
	    result = realReader.ready();
	} catch (IOException e) {
	    spyLogger.leave();
	    spyLogger.println("***" + e.toString() + "***");	    
	    e.fillInStackTrace();
	    throw e;
	} catch (RuntimeException e) {
	    spyLogger.leave();
	    spyLogger.println("***" + e.toString() + "***");	    
	    e.fillInStackTrace();
	    throw e;
	} catch (Error e) {
	    spyLogger.leave();
	    spyLogger.println("***" + e.toString() + "***");	    
	    e.fillInStackTrace();
	    throw e;
	} catch (Throwable e) {
	    spyLogger.leave();
	    spyLogger.sqlException(e);
	    throw new Error();
	}

	spyLogger.leave();
	spyLogger.println("OK" + " (" + result + ")");

	return result;
    }

    public final void mark(int readAheadLimit) throws IOException {

	spyLogger.println("\n" + this + ".mark(int readAheadLimit)");
	spyLogger.println("readAheadLimit = " + readAheadLimit);
	spyLogger.enter();

	try {
	    realReader.mark(readAheadLimit);
	} catch (IOException e) {
	    spyLogger.leave();
	    spyLogger.println("***" + e.toString() + "***");	    
	    e.fillInStackTrace();
	    throw e;
	} catch (RuntimeException e) {
	    spyLogger.leave();
	    spyLogger.println("***" + e.toString() + "***");	    
	    e.fillInStackTrace();
	    throw e;
	} catch (Error e) {
	    spyLogger.leave();
	    spyLogger.println("***" + e.toString() + "***");	    
	    e.fillInStackTrace();
	    throw e;
	} catch (Throwable e) {
	    spyLogger.leave();
	    spyLogger.sqlException(e);
	    throw new Error();
	}
	
	spyLogger.leave();
	spyLogger.println("OK");
    }

    public final boolean markSupported() {

	spyLogger.println("\n" + this + ".markSupported()");
	spyLogger.enter();

	// markSupported declares no checked exception, so it is called without a try block and leave
	// follows it directly.
	boolean result = realReader.markSupported();
	
	spyLogger.leave();
	spyLogger.println("OK" + " (" + result + ")");

	return result;
    }

    /**
     * Single-character read; it is only logged when
     * <code>logSingleRead</code> is set.
     */
    public final int read() throws IOException {

	// With logSingleRead off, per-character calls write no log lines, but enter and leave still
	// run and any exception is still logged in the catch blocks.
	if (spyLogger.logSingleRead)
	    spyLogger.println("\n" + this + ".read()");
	
	spyLogger.enter();
	
	int result;

	try {
	    result = realReader.read();
	} catch (IOException e) {
	    spyLogger.leave();
	    spyLogger.println("***" + e.toString() + "***");	    
	    e.fillInStackTrace();
	    throw e;
	} catch (RuntimeException e) {
	    spyLogger.leave();
	    spyLogger.println("***" + e.toString() + "***");	    
	    e.fillInStackTrace();
	    throw e;
	} catch (Error e) {
	    spyLogger.leave();
	    spyLogger.println("***" + e.toString() + "***");	    
	    e.fillInStackTrace();
	    throw e;
	} catch (Throwable e) {
	    spyLogger.leave();
	    spyLogger.sqlException(e);
	    throw new Error();
	}

	spyLogger.leave();

	// The result is a character code or -1 at end of stream, for example OK (65) for 'A' or OK
	// (-1).
	if (spyLogger.logSingleRead)
	    spyLogger.println("OK (" + result + ")");

	return result;
    }

    /**
     * Wrap the call.
     * @param cbuf Buffer for data.
     * @return Number of characters read.
     */
    public final int read(char[] cbuf) throws IOException {

	spyLogger.println("\n" + this + ".read(char[] cbuf)");
	// Only the array length is logged, not its contents; a null array is noted and still passed
	// on, so the wrapped Reader decides how to fail.
	if (cbuf != null) {
	    spyLogger.println("cbuf.length = " + cbuf.length);
	} else {
	    spyLogger.println("cbuf = null");
	}
	spyLogger.enter();
	
	int result;

	try {
	    result = realReader.read(cbuf);
	} catch (IOException e) {
	    spyLogger.leave();
	    spyLogger.println("***" + e.toString() + "***");	    
	    e.fillInStackTrace();
	    throw e;
	} catch (RuntimeException e) {
	    spyLogger.leave();
	    spyLogger.println("***" + e.toString() + "***");	    
	    e.fillInStackTrace();
	    throw e;
	} catch (Error e) {
	    spyLogger.leave();
	    spyLogger.println("***" + e.toString() + "***");	    
	    e.fillInStackTrace();
	    throw e;
	} catch (Throwable e) {
	    spyLogger.leave();
	    spyLogger.sqlException(e);
	    throw new Error();
	}

	spyLogger.leave();
	// The result is the number of characters read, or -1 at end of stream.
	spyLogger.println("OK" + " (" + result + ")");

	return result;
    }

    public final int read(char[] cbuf, int off, int len) throws IOException {

	spyLogger.println("\n" + this + ".read(char[] cbuf, int off, int len)");
	if (cbuf != null) {
	    spyLogger.println("cbuf.length = " + cbuf.length);
	} else {
	    spyLogger.println("cbuf = null");
	}
	// off and len are logged without checking. A range error thrown by the wrapped Reader as a
	// RuntimeException is logged and rethrown below.
	spyLogger.println("off = " + off);
	spyLogger.println("len = " + len);
	spyLogger.enter();

	int result;

	try { 
	    result = realReader.read(cbuf, off, len);
	} catch (IOException e) {
	    spyLogger.leave();
	    spyLogger.println("***" + e.toString() + "***");	    
	    e.fillInStackTrace();
	    throw e;
	} catch (RuntimeException e) {
	    spyLogger.leave();
	    spyLogger.println("***" + e.toString() + "***");	    
	    e.fillInStackTrace();
	    throw e;
	} catch (Error e) {
	    spyLogger.leave();
	    spyLogger.println("***" + e.toString() + "***");	    
	    e.fillInStackTrace();
	    throw e;
	} catch (Throwable e) {
	    spyLogger.leave();
	    spyLogger.sqlException(e);
	    throw new Error();
	}

	spyLogger.leave();
	spyLogger.println("OK" + " (" + result + ")");

	return result;
    }

    public final void reset() throws IOException {

	spyLogger.println("\n" + this + ".reset()");
	spyLogger.enter();
	
	try { 
	    realReader.reset();
	} catch (IOException e) {
	    spyLogger.leave();
	    spyLogger.println("***" + e.toString() + "***");	    
	    e.fillInStackTrace();
	    throw e;
	} catch (RuntimeException e) {
	    spyLogger.leave();
	    spyLogger.println("***" + e.toString() + "***");	    
	    e.fillInStackTrace();
	    throw e;
	} catch (Error e) {
	    spyLogger.leave();
	    spyLogger.println("***" + e.toString() + "***");	    
	    e.fillInStackTrace();
	    throw e;
	} catch (Throwable e) {
	    spyLogger.leave();
	    spyLogger.sqlException(e);
	    throw new Error();
	}
	
	spyLogger.leave();
	spyLogger.println("OK");
    }

    public final long skip(long n) throws IOException {
	
	spyLogger.println("\n" + this + ".skip(long n)");
	spyLogger.println("n = " + n);
	spyLogger.enter();

	long result;

	try { 
	    // The result is the number of characters actually skipped, which can be less than n.
	    result = realReader.skip(n);
	} catch (IOException e) {
	    spyLogger.leave();
	    spyLogger.println("***" + e.toString() + "***");	    
	    e.fillInStackTrace();
	    throw e;
	} catch (RuntimeException e) {
	    spyLogger.leave();
	    spyLogger.println("***" + e.toString() + "***");	    
	    e.fillInStackTrace();
	    throw e;
	} catch (Error e) {
	    spyLogger.leave();
	    spyLogger.println("***" + e.toString() + "***");	    
	    e.fillInStackTrace();
	    throw e;
	} catch (Throwable e) {
	    spyLogger.leave();
	    spyLogger.sqlException(e);
	    throw new Error();
	}

	spyLogger.leave();
	spyLogger.println("OK" + " (" + result + ")");

	return result;
    }

    /**
     * This is only used for debugging purposes.  It is to be used to
     * figure out which Reader object is doing what.
     */
    public final String toString() {
	return "Reader[" + id + "]";
    }

}
