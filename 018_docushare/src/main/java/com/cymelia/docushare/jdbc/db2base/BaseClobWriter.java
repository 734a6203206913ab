/*
 * Writes characters into a CLOB as a java.io.Writer, passing each write straight to
 * BaseImplClob.writeData at a one-based curPosition that advances by the count written. Every
 * write locks the synchronizer object supplied by the creator, so writers sharing that object do
 * not interleave. close() drops the implementation reference, after which any write fails in
 * validateClosed; flush has nothing to push because nothing is buffered here.
 */
package com.cymelia.docushare.jdbc.db2base;

import java.io.IOException;
import java.io.Writer;
import java.sql.SQLException;

public class BaseClobWriter extends Writer {
    private static String footprint =
        "$Revision:   1.0.3.0  $";
    private BaseClob clob;
    private BaseImplClob implClob;
    private Object synchronizer;
    private BaseExceptions exceptions;
    private long curPosition; 
    private boolean asciiStream; 

    public BaseClobWriter(BaseClob clob,
                          BaseImplClob implClob,
                          long startPosition,
                          Object synchronizer,
                          BaseExceptions exceptions) {
        this.clob = clob;
        this.implClob = implClob;
        this.synchronizer = synchronizer;
        this.exceptions = exceptions;
        // Positions below 1 are clamped to 1, the first character.
        if (startPosition >= 1) 
            this.curPosition = startPosition;
        else 
            this.curPosition = 1;
        asciiStream = false;
    }

    public void write(int argument) throws IOException {
        char thisChar[] = new char[1];
        // The narrowing cast keeps only the low 16 bits of the int.
        thisChar[0] = (char) argument;
        write(thisChar,
              0,
              1);
    }

    public void write(char[] argument) throws IOException {
        write(argument,
              0,
              argument.length);
    }

    public void write(char[] argument,
                      int offset,
                      int length) throws IOException {
        synchronized (synchronizer) {
            // Checked before the zero-length shortcut, so even an empty write on a closed writer
            // fails.
            validateClosed();
            if (length == 0) {
                return;
            }
            // Rejects a slice that starts before the array or runs past its end, passing "write"
            // as the message argument.
            if (offset < 0 || 
                offset + length > argument.length) {
                String argStrings[] = new String[1];
                argStrings[0] = new String("write");
                SQLException e;

                e = exceptions.getException(6069,
                                            argStrings);
                throw new IOException (e.getMessage());
            }

            try {
                int count = implClob.writeData(curPosition,
                                               argument,
                                               offset,
                                               length);
                // curPosition moves by the count actually written before the short-write check, so
                // after a partial write the position sits just past the characters that did land.
                curPosition += count;

                if (count != length) {
                    throw exceptions.getException(6079);
                }
            }
            catch (SQLException e) {
                throw new IOException(e.getMessage());
            }
        }
    }

    public void close() throws IOException {
        implClob = null;
    }

    public void flush() throws IOException {
    }

    void validateClosed() throws IOException {
        if (implClob == null) {
            SQLException e;
            e = exceptions.getException(6009);
            throw new IOException (e.getMessage());
        }
     }
}
