/*
 * Checks that the InputStream from UtilByteOrderedDataReader turns a provider's UtilException on a
 * single-byte read into an IOException, not a -1 end of stream. The stub provider fails every byte
 * and array read and does nothing on its other calls.
 */
package com.cymelia.docushare.db2util;

import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

public class UtilByteOrderedDataReaderTest {

    @Test
    public void providerFailureInSingleByteReadIsAnError() throws Exception {
        UtilDataProvider failing = new UtilDataProvider() {
            public byte getByte() throws UtilException { throw new UtilException(1018); }
            public int getArrayOfBytes(byte[] target, int offset, int count) throws UtilException { throw new UtilException(1018); }
            public void receive() {}
            public void empty() {}
            public void reset() {}
        };
        InputStream in = new UtilByteOrderedDataReader(failing).getInputStream(4);
        try {
            in.read();
            fail("a provider failure was read as end of stream");
        } catch (IOException expected) {
        }
    }
}
