/*
 * Checks that writing an empty PLP body from a stream places as many bytes in the request buffer
 * as writing an empty byte array.
 */
package com.cymelia.docushare.jdbc.sqlserver;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/**
 * PLP bodies laid into the request buffer.
 */
public class SQLServerByteOrderedDataWriterTest {

    @Test
    public void emptyBinaryStreamSendsTheTotalLengthLikeAnEmptyArray() throws Exception {
        SQLServerByteOrderedDataWriter fromArray = new SQLServerByteOrderedDataWriter(null, null, false, false);
        fromArray.writePLPBody(new byte[0], 0, false);
        SQLServerByteOrderedDataWriter fromStream = new SQLServerByteOrderedDataWriter(null, null, false, false);
        fromStream.writePLPBody(new ByteArrayInputStream(new byte[0]), 0, false);
        // Equal counts mean the stream path writes the same total-length framing for zero bytes
        // that the array path writes.
        assertEquals(fromArray.numBytesPlacedInBuffer, fromStream.numBytesPlacedInBuffer);
    }
}
