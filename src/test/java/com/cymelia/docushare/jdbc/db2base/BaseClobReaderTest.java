package com.cymelia.docushare.jdbc.db2base;

import static org.junit.Assert.assertEquals;

import java.io.Reader;
import java.io.StringReader;

import org.junit.Test;

/**
 * A reader over a chunked Clob whose requested range runs past the end of the Clob data.
 */
public class BaseClobReaderTest {

    /**
     * The timeout fails the test if reading past the end never returns.
     */
    @Test(timeout = 10000)
    public void readPastTheClobEndReturnsTheDataThenEndOfStream() throws Exception {
        BaseExceptions exceptions = new BaseExceptions();
        BaseImplClob clob = new BaseImplClobChunked(2, new BaseImplClobEmulated(exceptions, new StringReader("abc")), exceptions);
        // From position 1, 10 chars are asked for, but the Clob holds only 3.
        Reader reader = new BaseClobReader(null, clob, 1, 10, exceptions);
        char[] buffer = new char[10];

        // The first read returns the 3 chars there are, and the next gives end of stream.
        assertEquals(3, reader.read(buffer, 0, buffer.length));
        assertEquals("abc", new String(buffer, 0, 3));
        assertEquals(-1, reader.read(buffer, 0, buffer.length));
    }
}
